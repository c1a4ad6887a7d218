package smartgrc.server;

/** Stand-in server endpoints (see StandInServer). */
class ReviewEndpoints {

    static void register(StandInServer s) {
    }
}
