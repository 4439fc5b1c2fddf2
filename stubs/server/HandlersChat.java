// Stands in for the app's server: handlers of the functions that the Chat jobs call.
package server;

/** Handlers added by the Chat jobs; registered by StandInServer. */
final class HandlersChat {

    private HandlersChat() {
    }

    static void register(StandInServer s) {
    }
}
