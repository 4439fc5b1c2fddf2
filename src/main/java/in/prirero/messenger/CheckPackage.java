package in.prirero.messenger;

import android.content.Context;
import android.content.pm.PackageManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

public class CheckPackage {

    /**
     * This posts the app version. The reply is a '~'-separated list of package names, and each
     * name's installed state is saved in the TSettingApp row AppPackage.
     */
    public static void Run(final Context context) {
        AndroidNetworking.post(Data.URLSERVER + "/Setting/GetAppCheck.ashx?x=" + BuildConfig.VERSION_NAME).setPriority(Priority.HIGH)
                .build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                String[] Val = response.split("~");
                String Result = "";
                PackageManager packageManager = context.getPackageManager();
                for (int i = 0; i < Val.length; i++) {
                    // Entries under 2 characters are skipped, such as the empty piece after a
                    // trailing '~'.
                    if (Val[i].length() < 2)
                        continue;
                    boolean isInstalled = isAppAvailable(packageManager, Val[i]);
                    // The result builds up like "a.b~T^c.d~F^".
                    Result += Val[i] + "~" + (isInstalled ? "T" : "F") + "^";
                }
                // Escape quotes so server text cannot break out of the SQL literal
                Result = Result.replace("'", "''");
                // Insert when the row is missing, otherwise update, so only one AppPackage row
                // exists.
                if (DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='AppPackage'").getCount() == 0) {
                    DataBase.RunQueryMain("insert into TSettingApp values('AppPackage','" + Result + "')");
                } else {
                    DataBase.RunQueryMain("update TSettingApp set VAL='" + Result + "' where ID='AppPackage'");
                }

            }

            // On failure the stored value is left unchanged.
            @Override
            public void onError(ANError anError) {

            }
        });
    }

    /**
     * Any exception from getPackageInfo, such as a package that is not installed, counts as false.
     */
    public static boolean isAppAvailable(PackageManager packageManager, String name) {
        try {
            packageManager.getPackageInfo(name, 0);
            return true;
        } catch (Exception ignored) {

        }
        return false;
    }
}
