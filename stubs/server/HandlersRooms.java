// Stands in for the app's server: handlers of the functions that the Rooms jobs call.
package server;

/** Handlers added by the Rooms jobs; registered by StandInServer. */
final class HandlersRooms {

    private HandlersRooms() {
    }

    static void register(StandInServer s) {
    }
}
