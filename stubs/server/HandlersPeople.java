// Stands in for the app's server: handlers of the functions that the People jobs call.
package server;

/** Handlers added by the People jobs; registered by StandInServer. */
final class HandlersPeople {

    private HandlersPeople() {
    }

    static void register(StandInServer s) {
    }
}
