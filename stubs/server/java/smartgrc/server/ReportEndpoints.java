package smartgrc.server;

/** Stand-in server endpoints (see StandInServer). */
class ReportEndpoints {

    static void register(StandInServer s) {
    }
}
