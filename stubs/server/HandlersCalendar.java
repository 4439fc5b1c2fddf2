// Stands in for the app's server: handlers of the functions that the Calendar jobs call.
package server;

/** Handlers added by the Calendar jobs; registered by StandInServer. */
final class HandlersCalendar {

    private HandlersCalendar() {
    }

    static void register(StandInServer s) {
    }
}
