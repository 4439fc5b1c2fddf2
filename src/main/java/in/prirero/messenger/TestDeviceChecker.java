package in.prirero.messenger;

import android.content.Context;
import android.os.Build;

/**
 * Estimates how likely the device is an emulator or test device, from its build properties. The
 * device report (IP.CHECK) sends the estimate, 0 to 100.
 */
public class TestDeviceChecker {

    private final Context context;

    public TestDeviceChecker(Context context) {
        this.context = context;
    }

    public int getTestProbability() {
        int score = 0;
        String fingerprint = s(Build.FINGERPRINT);
        String model = s(Build.MODEL);
        String manufacturer = s(Build.MANUFACTURER);
        String brand = s(Build.BRAND);
        String device = s(Build.DEVICE);
        String product = s(Build.PRODUCT);
        String hardware = s(Build.HARDWARE);

        if (fingerprint.startsWith("generic") || fingerprint.startsWith("unknown") || fingerprint.contains("test-keys"))
            score += 25;
        if (model.contains("google_sdk") || model.contains("emulator") || model.contains("android sdk built for"))
            score += 25;
        if (manufacturer.contains("genymotion"))
            score += 25;
        if (brand.startsWith("generic") && device.startsWith("generic"))
            score += 20;
        if (product.contains("sdk") || product.contains("emulator") || product.contains("simulator") || product.contains("vbox"))
            score += 20;
        if (hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox"))
            score += 20;
        if (fingerprint.contains("robolectric") || device.contains("robolectric") || product.contains("robolectric"))
            score += 50;
        try {
            if (context != null && context.getPackageManager() != null
                    && !context.getPackageManager().hasSystemFeature("android.hardware.telephony"))
                score += 5;
        } catch (Exception ignored) {
        }
        return Math.min(100, score);
    }

    private static String s(String v) {
        return v == null ? "" : v.toLowerCase();
    }
}
