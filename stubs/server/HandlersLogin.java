// Stands in for the app's server: handlers of the functions that the Login jobs call.
package server;

/** Handlers added by the Login jobs; registered by StandInServer. */
final class HandlersLogin {

    private HandlersLogin() {
    }

    static void register(StandInServer s) {
    }
}
