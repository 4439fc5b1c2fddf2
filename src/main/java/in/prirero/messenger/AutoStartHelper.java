package in.prirero.messenger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Finds and opens the vendor screen (on some phone brands) where an app is allowed to start in
 * the background.
 */
public class AutoStartHelper {

    private static AutoStartHelper instance;

    /** Known vendor auto-start screens: package, activity. */
    private static final String[][] SCREENS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"},
            {"com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"},
            {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"},
            {"com.evenwell.powersaving.g3", "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity"},
    };

    public static AutoStartHelper getInstance() {
        if (instance == null)
            instance = new AutoStartHelper();
        return instance;
    }

    /** True when this device has one of the vendor auto-start screens. */
    public static boolean ExistBackgroudn(Context context) {
        return findScreen(context) != null;
    }

    /** Opens the vendor auto-start screen, if the device has one. */
    public void getAutoStartPermission(Context context) {
        Intent intent = findScreen(context);
        if (intent == null)
            return;
        try {
            if (!(context instanceof android.app.Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    private static Intent findScreen(Context context) {
        if (context == null)
            return null;
        try {
            PackageManager pm = context.getPackageManager();
            for (String[] s : SCREENS) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(s[0], s[1]));
                if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null)
                    return intent;
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
