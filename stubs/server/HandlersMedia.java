// Stands in for the app's server: handlers of the functions that the Media jobs call.
package server;

/** Handlers added by the Media jobs; registered by StandInServer. */
final class HandlersMedia {

    private HandlersMedia() {
    }

    static void register(StandInServer s) {
    }
}
