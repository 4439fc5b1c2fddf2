package in.prirero.messenger.billing;

/**
 * Stand-in for the app store's in-app billing service, which is not part of this build. Every
 * purchase is answered as not paid; only a test's own call to setPaid(true) changes that.
 */
public class BillingStandIn {

    private static boolean paid = false;

    /** For tests only. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** Asks to buy the product; true only when the payment went through. */
    public static boolean purchase(String product) {
        return paid;
    }
}
