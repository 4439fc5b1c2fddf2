// Stands in for the app's server: handlers of the functions that the Social jobs call.
package server;

/** Handlers added by the Social jobs; registered by StandInServer. */
final class HandlersSocial {

    private HandlersSocial() {
    }

    static void register(StandInServer s) {
    }
}
