// Stands in for the app's server: handlers of the functions that the Account jobs call.
package server;

/** Handlers added by the Account jobs; registered by StandInServer. */
final class HandlersAccount {

    private HandlersAccount() {
    }

    static void register(StandInServer s) {
    }
}
