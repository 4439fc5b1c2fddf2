/*
 * Declares an empty public class with no fields or methods.
 */
package in.prirero.messenger;

public class RemoteControlHelper {
}
