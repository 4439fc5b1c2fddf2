package in.prirero.messenger;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system's app-details screen, where the user can grant permissions by hand.
 */
public class INFOAPP {

    public static void showInstalledAppDetails(Activity activity, String packageName) {
        if (activity == null)
            return;
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", packageName, null));
            activity.startActivity(intent);
        } catch (Exception ex) {
            ToastC.ToastShow(activity, "صفحه تنظیمات برنامه باز نشد");
        }
    }
}
