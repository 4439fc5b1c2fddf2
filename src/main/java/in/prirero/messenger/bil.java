package in.prirero.messenger;

import in.prirero.messenger.billing.BillingStandIn;

/**
 * Subscription renewal through the app store's billing.
 */
public class bil {

    public static void StartPay(String product) {
        boolean paid = false;
        try {
            paid = BillingStandIn.purchase(product);
        } catch (Exception ignored) {
        }
        if (paid) {
            ToastC.ToastShow("پرداخت با موفقیت انجام شد");
        } else {
            ToastC.ToastShow("پرداخت انجام نشد");
        }
    }
}
