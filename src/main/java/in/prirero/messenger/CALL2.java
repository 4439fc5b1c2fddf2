package in.prirero.messenger;

/**
 * State of the voice call: BUSY while a call is in progress, IDCALL the id of the call ("0" for
 * an outgoing call that has no id yet). The call screen itself is not part of this source.
 */
public class CALL2 {
    public static boolean BUSY = false;
    public static String IDCALL = "0";
}
