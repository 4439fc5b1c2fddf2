/*
 * Decides whether the device's network address has changed and, if so, posts a report to the
 * server and stores the integer reply. GETTypeZeebinfo classifies the connection with
 * getConnectionType and resets ImageDownload's cached settings so they reload for the new
 * connection label. It caches the Wi-Fi gateway and compares the current address with the
 * "mylocalip" row in TSettingApp. An unchanged address skips the report unless the call passed
 * "LOGIN". CHECK builds an "@^@"-separated body from settings rows and posts it; its handler
 * stores the reply under "TYPEZEEBINFO30.9", records the address, updates Data.GETTYPE and
 * finishes NumberLogin.AC when set. The static flags GET, Load and LoadAgain keep one request in
 * flight and queue at most one repeat.
 */
package in.prirero.messenger;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.Formatter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.util.Random;

public class IP {
    /**
     * Holds the last result of getConnectionType; it is set by GETTypeZeebinfo before CHECK runs
     * and is sent as the first field of the report body.
     */
    static int ConnectionType;
    /**
     * Re-entrancy guard for GETTypeZeebinfo: while it is true, a further call only records Fun and
     * Data_2 and returns true.
     */
    public static boolean GET = false;
    public static String ID = "";
    /**
     * Holds "000" on mobile or the dotted Wi-Fi address otherwise. It is written to "mylocalip"
     * only after a successful response, so a failed report keeps the old stored value and the next
     * call sees a change again.
     */
    static String ipAddress = "0";
    /**
     * Fun and Data_2 are passed to Data.DownloadString after each successful response; this class
     * never clears them, so they are passed again on later successes.
     */
    static String Fun = "";
    static String Data_2 = "";

    /**
     * Passes the XOR of both arguments to Sync.mixHash; for example, 5 and 3 give mixHash(6).
     */
    static int xorAndMap(int value, int other) {
        return Sync.mixHash(value ^ other);
    }

    // 0 = none, 1 = mobile, 2 = wifi, 3 = vpn
    public static int getConnectionType(Context context) {


        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (cm == null) return 0;

            NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (nc == null) return 0;

            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return 2;
            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return 1;
            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) return 3;

            return 0;

        } else {

            if (cm == null) return 0;

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null) return 0;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) return 2;
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) return 1;
            if (activeNetwork.getType() == ConnectivityManager.TYPE_VPN) return 3;

            return 0;
        }
    }

    /**
     * Same as addAndMap: passes the sum to Sync.mixHash, e.g. 5 and 3 give mixHash(8).
     */
    static int sumAndMap(int value, int other) {
        return Sync.mixHash(value + other);
    }

    /**
     * The empty string means "not read yet"; the Android ID is fetched once and reused for later
     * reports.
     */
    public static String getDeviceID() {
        if (ID.equals(""))
            ID = Settings.Secure.getString(Sync.C.getContentResolver(), Settings.Secure.ANDROID_ID);
        return ID;
    }

    /**
     * XORs the value with Data.magicMarker() before passing it to Sync.mixHash.
     */
    static int xorWithKeyAndMap(int value) {
        return Sync.mixHash(value ^ Data.magicMarker());
    }


    /**
     * Returns true on every early exit and false after falling through to the final CHECK, since
     * Result[0] is never changed.
     */
    public static boolean GETTypeZeebinfo(String data, String Data_2_) {
        final boolean[] Result = {false};
        try {

            // "LOGIN" forces a report even when the address is unchanged, and it is not stored as
            // the pending Fun.
            boolean Load = data.equals("LOGIN");
            if (Load) data = "";

            if (!data.equals(""))
            {
                Fun = data;
                Data_2 = Data_2_;
            }

            if (GET) return true;
            GET = true;


            ConnectionType = IP.getConnectionType(Sync.C);
            // A mobile address is not read here; "000" stands for it. If the last reported value
            // was already "000", the call returns without reporting unless it is a login.
            // Resetting TYPEImage and TYPEGif makes EnableLoad reload its settings under the "MOB"
            // key.
            if (ConnectionType == 1) {
                //MOB
                ImageDownload.TYPEImage = -1;
                ImageDownload.TYPEGif = -1;

                // On a mobile connection with this flag set, the flag and both connection flags
                // are cleared before createwebSocketMessage is called with Data.PathServer.
                if (Sync.BLOCKBYSERVIER) {
                    Sync.BLOCKBYSERVIER = false;
                    Sync.InConnect = false;
                    Sync.Connect = false;
                    Sync.createwebSocketMessage(Data.PathServer);
                }
                ImageDownload.TYPECONNECTION = "MOB";

                Cursor curs = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='" + "mylocalip" + "'");
                if (curs.getCount() != 0) {
                    curs.moveToFirst();
                    String val = curs.getString(1);
                    curs.close();
                    if (val.equals("000")) {
                        GET = false;
                        if (!Load) return true;
                    }
                } else
                    curs.close();
                ipAddress = "000";
                IP.CHECK();
                GET = false;
                return true;
            } else {
                //WIFI
                ImageDownload.TYPEImage = -1;
                ImageDownload.TYPEGif = -1;
                ImageDownload.TYPECONNECTION = "WIFI";

                if (Sync.C != null) {
                    ConnectivityManager connManager = (ConnectivityManager) Sync.C.getSystemService(Context.CONNECTIVITY_SERVICE);
                    connManager.getActiveNetworkInfo();
                    WifiManager wm = (WifiManager) Sync.C.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    ipAddress = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
                    DhcpInfo wifiInfo = wm.getDhcpInfo();
                    String ip = Formatter.formatIpAddress(wifiInfo.gateway);
                    if (!ip.equals("0.0.0.0")) {
                        Cursor curs = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='ipgetway'");
                        if (curs.getCount() == 0) {
                            DataBase.RunQueryMain("Insert into TSettingApp values('ipgetway','" + Formatter.formatIpAddress(wifiInfo.gateway) + "')");
                        } else {
                            DataBase.RunQueryMain("update TSettingApp set VAL='" + Formatter.formatIpAddress(wifiInfo.gateway) + "' where ID='ipgetway'");
                        }
                        curs.close();

                    }

                    Cursor curs = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='" + "mylocalip" + "'");
                    if (curs.getCount() != 0) {
                        curs.moveToFirst();
                        String val = curs.getString(1);
                        curs.close();
                        if (ipAddress.equals(val)) {
                            GET = false;
                            if (!Load) return true;
                        }
                    } else
                        curs.close();
                }
            }
        } catch (Exception err) {
        }

        // Reached when the address changed, a login forced the report, the first branch found no
        // usable settings, or an exception was swallowed.
        IP.CHECK();
        GET = false;
        return Result[0];
    }

    /**
     * Load marks a request in flight and LoadAgain records that CHECK was called meanwhile.
     * countError counts failed responses for the life of the process and is never reset.
     */
    static boolean Load = false;
    static boolean LoadAgain = false;
    static int countError = 0;

    /**
     * Does nothing while RUNIDUSER is empty or "22". A call made during a request only sets
     * LoadAgain, so any number of such calls produce a single follow-up request.
     */
    public static void CHECK() {
        if (Sync.RUNIDUSER.equals("")) return;
        if (Sync.RUNIDUSER.equals("22")) return;
        if (Load) {
            LoadAgain = true;
            return;
        }

        Load = true;
        try {

            String UIDM = getDeviceID();

            String UA = Data.Market;
            if (UA.equals("")) UA = "0";

            // Fields in order: connection type, "30.9", market ("0" if empty), device ID,
            // mylocalip, ipgetway, InstallAPP, AppPackage, test probability, application ID and
            // three blanks. A missing row is sent as a single space so positions stay fixed, e.g.
            // "2@^@30.9@^@0@^@…".
            String body = "";
            body += ConnectionType + "@^@";
            body += 30.9 + "@^@";
            body += UA + "@^@";
            body += UIDM + "@^@";


            Cursor curs = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='" + "mylocalip" + "'");
            if (curs.getCount() != 0) {
                curs.moveToFirst();
                String val = curs.getString(1);
                body += val + "@^@";
            } else
                body += " @^@";
            curs.close();


            curs = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='" + "ipgetway" + "'");
            if (curs.getCount() != 0) {
                curs.moveToFirst();
                String val = curs.getString(1);
                body += val + "@^@";
            } else
                body += " @^@";
            curs.close();

            curs = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='" + "InstallAPP" + "'");
            if (curs.getCount() != 0) {
                curs.moveToFirst();
                String val = curs.getString(1);
                body += val + "@^@";
            } else
                body += " @^@";
            curs.close();

            curs = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='" + "AppPackage" + "'");
            if (curs.getCount() != 0) {
                curs.moveToFirst();
                String val = curs.getString(1);
                body += val + "@^@";
            } else
                body += " @^@";
            curs.close();


            body += new TestDeviceChecker(Sync.C).getTestProbability() + "@^@";

            body += Data.ApplicationID + "@^@";

            body += " @^@";
            body += " @^@";
            body += " @^@";

            String URL = Data.URLSERVER + "/Messenger/Token.ashx?iduser=" + Sync.RUNIDUSER;
            // A random tag gives each request its own tag in AndroidNetworking.
            AndroidNetworking.post(URL).setTag("" + new Random().nextInt()).setPriority(Priority.HIGH).addBodyParameter("data", body).build().getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    try {

                        // An empty reply counts as "1" unless Market is "-1". In that case
                        // parseInt("") throws, and control goes to the retry path.
                        if (response.equals("") && (!Data.Market.equals("-1")))
                            response = "1";

                        // A non-integer reply throws here, before anything is stored.
                        int VALI = Integer.parseInt(response);
                        Cursor curs = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='" + "TYPEZEEBINFO30.9" + "'");
                        if (curs.getCount() == 0) {
                            DataBase.RunQueryMain("Insert into TSettingApp values('" + "TYPEZEEBINFO30.9" + "','" + response + "')");
                        } else {
                            DataBase.RunQueryMain("update TSettingApp set VAL='" + response + "' where ID='" + "TYPEZEEBINFO30.9" + "'");
                        }
                        curs.close();


                        Cursor curs2 = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='" + "mylocalip" + "'");
                        if (curs2.getCount() == 0) {
                            DataBase.RunQueryMain("Insert into TSettingApp values('" + "mylocalip" + "','" + ipAddress + "')");
                        } else {
                            DataBase.RunQueryMain("update TSettingApp set VAL='" + ipAddress + "' where ID='" + "mylocalip" + "'");
                        }
                        curs2.close();

                        // When the stored type was 0 and the reply is 1 or more, the process
                        // exits. The reply and the address have already been saved, so they are in
                        // place on the next start.
                        if ((Data.GETTYPE == 0) && (VALI >= 1))
                            Runtime.getRuntime().exit(0);
                        Data.GETTYPE = VALI;

                        if (!Fun.equals("")) {
                            Data.DownloadString(Fun, true, Data_2);
                        }

                    } catch (Exception err) {
                        // Only the first failure retries at once. With countError at 1 the retry
                        // runs; a second failure makes it 2, and the handler then falls through to
                        // normal completion.
                        countError++;
                        if (countError < 2) {
                            Load = false;
                            IP.CHECK();
                            return;
                        }
                    }

                    Load = false;

                    // A pending repeat runs before any screen handling, so the login screen is
                    // closed only after the last queued request.
                    if (LoadAgain) {
                        LoadAgain = false;
                        IP.CHECK();
                    } else {
                        // When NumberLogin.AC is set, it is marked complete and MainFirst is
                        // opened if MainFirst.AC is null. The toast text depends on whether any
                        // failure occurred (countError 0 or not), and NumberLogin.AC is finished
                        // in either case.
                        if (NumberLogin.AC != null) {
                            try {
                                NumberLogin.AC.COUNT = 101;
                                NumberLogin.AC.setProgress(100);
                                NumberLogin.AC.PRLOADFIRST.hide();
                                NumberLogin.AC.PRLOADFIRST.dismiss();
                            } catch (Exception err) {
                            }

                            if (MainFirst.AC == null) {
                                try {
                                    Intent i = new Intent(NumberLogin.AC, MainFirst.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    NumberLogin.AC.startActivity(i);
                                    if (countError == 0)
                                        ToastC.ToastShow("خوش آمدید");
                                    else
                                        ToastC.ToastShow("خوش آمدید ...");
                                } catch (Exception ignored) {
                                    // If MainFirst cannot be started, RESTART.RESTART is called
                                    // with NumberLogin.AC.
                                    RESTART.RESTART(NumberLogin.AC);
                                }

                            }
                            NumberLogin.AC.finish();
                        }
                    }
                }

                @Override
                public void onError(ANError anError) {
                    // When Market is not "-1", the stored type is seeded with "1", but only if no
                    // value exists yet; an existing reply is never overwritten on error.
                    if (!Data.Market.equals("-1")) {
                        Cursor curs2 = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='" + "TYPEZEEBINFO30.9" + "'");
                        if (curs2.getCount() == 0) {
                            DataBase.RunQueryMain("Insert into TSettingApp values('" + "TYPEZEEBINFO30.9" + "','" + "1" + "')");
                        }
                        curs2.close();
                    }

                    // new Handler() binds to the calling thread's Looper, and the retry runs there
                    // after 2000 ms.
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {

                            // LoadAgain is cleared because this retry already covers any request
                            // queued meanwhile.
                            Load = false;
                            LoadAgain = false;
                            IP.CHECK();
                        }
                    };
                    handler.postDelayed(r, 2000);

                }
            });
        } catch (Exception err) {
            // A failure before the request is sent clears Load so later calls can run; no retry is
            // scheduled here.
            Load = false;
        }
    }

    /**
     * Passes the sum to Sync.mixHash; it behaves the same as sumAndMap.
     */
    static int addAndMap(int value, int other) {
        return Sync.mixHash(value + other);
    }
}
