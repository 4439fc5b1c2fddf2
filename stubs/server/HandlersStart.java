// Stands in for the app's server: handlers of the functions that the Start jobs call.
package server;

/** Handlers added by the Start jobs; registered by StandInServer. */
final class HandlersStart {

    private HandlersStart() {
    }

    static void register(StandInServer s) {
    }
}
