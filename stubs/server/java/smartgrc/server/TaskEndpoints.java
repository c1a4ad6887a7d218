package smartgrc.server;

/** Stand-in server endpoints (see StandInServer). */
class TaskEndpoints {

    static void register(StandInServer s) {
    }
}
