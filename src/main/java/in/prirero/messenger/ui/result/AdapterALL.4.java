package in.prirero.messenger.ui.result;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.app.NotificationManagerCompat;
import in.prirero.messenger.AutoStartHelper;
import in.prirero.messenger.CreateTheme;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.INFOAPP;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.PlayerCheck;
import in.prirero.messenger.R;
import in.prirero.messenger.REQPermtion;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import java.util.Arrays;
import java.util.List;

public class AdapterALL  extends ArrayAdapter<ListAD.MenuResult> {
    Context c;
    public Handler handler;
    public static View Perminssion = null;
    public static  boolean ShowPer=true;
  public static boolean FirstPER=false;


// Builds the permission panel; it stays visible and re-checks itself while any permission is still missing.
public static View PERMISION(View GI, boolean CHECKALL) {
    try {
        if (!ShowPer) {
            GI.setVisibility(View.GONE);
            return GI;
        }

        ImageView imgp1 = GI.findViewById(R.id.imagesetting1);
        ImageView imgp2 = GI.findViewById(R.id.imagesetting2);
        ImageView imgp3 = GI.findViewById(R.id.imagesetting3);
        ImageView imgp4 = GI.findViewById(R.id.imagesetting4);
        ImageView imgp5 = GI.findViewById(R.id.imagesetting5);

        final Typeface iranSans = Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf");

        Button btn1 = GI.findViewById(R.id.btnsetting1);
        btn1.setTypeface(iranSans);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                INFOAPP.showInstalledAppDetails(MainFirst.AC, "in.prirero.messenger");
            }
        });

        Button btn2 = GI.findViewById(R.id.btnsetting2);
        btn2.setTypeface(iranSans);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ExistBackgroudn is true, a message is shown instead of the system
                // battery-optimization request.
                if (AutoStartHelper.ExistBackgroudn(Sync.C)) {
                    REQPermtion.ShowMessage(MainFirst.AC, 31, 0);
                } else {
                    String packageName = Sync.C.getPackageName();
                    PowerManager pm = (PowerManager) Sync.C.getSystemService(Context.POWER_SERVICE);
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    // Started from MainFirst.AC rather than Sync.C so the settings screen opens as
                    // part of the activity task.
                    MainFirst.AC.startActivity(intent);
                    ToastC.ToastShow("گزینه Allow یا اجازه را انتخاب کنید");
                }
            }
        });

        Button btn3 = GI.findViewById(R.id.btnsetting3);
        btn3.setTypeface(iranSans);
        boolean NextPer = false;

        try {
            if (AutoStartHelper.ExistBackgroudn(Sync.C)) {
                // The app cannot read the vendor auto-start state, so a TSettingApp row written
                // when btn3 is clicked stands in for granted. No row means the row still counts as
                // missing.
                Cursor cur = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='AutoStart'");
                if (cur.getCount() < 1) {
                    NextPer = true;
                } else {
                    imgp3.setImageResource(R.drawable.pers);
                }
            } else {
                // On devices without an auto-start screen, row 3 and its divider are hidden, and
                // the row never counts as missing.
                LinearLayout ldf = GI.findViewById(R.id.setting3);
                View line = GI.findViewById(R.id.linesetting3);
                ldf.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            NextPer = false;
        }

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cursor cur = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='AutoStart'");
                if (cur.getCount() == 0) {
                    // The row is inserted only when absent, so repeated clicks leave a single
                    // AutoStart row.
                    DataBase.RunQueryMain("insert into TSettingApp values('AutoStart','1')");
                }

                ToastC.ToastShow("ZeebInfo Pro فعال کنید");
                AutoStartHelper.getInstance().getAutoStartPermission(MainFirst.AC);
            }
        });

        Button btn4 = GI.findViewById(R.id.btnsetting4);
        btn4.setTypeface(iranSans);
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + Sync.C.getPackageName()));
                // The result comes back to MainFirst.AC.onActivityResult with request code 700.
                MainFirst.AC.startActivityForResult(intent, 700);
            }
        });

        Button btn5 = GI.findViewById(R.id.btnsetting5);
        btn5.setTypeface(iranSans);
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addShortcut();
            }
        });

        TextView tp1 = GI.findViewById(R.id.titlehelp1);
        tp1.setTypeface(iranSans);
        TextView tp2 = GI.findViewById(R.id.titlehelp2);
        tp2.setTypeface(iranSans);

        TextView p1 = GI.findViewById(R.id.titlesetting1);
        TextView p2 = GI.findViewById(R.id.titlesetting2);
        TextView p3 = GI.findViewById(R.id.titlesetting3);
        TextView p4 = GI.findViewById(R.id.titlesetting4);
        TextView p5 = GI.findViewById(R.id.titlesetting5);

        TextView dp1 = GI.findViewById(R.id.dissetting1);
        TextView dp2 = GI.findViewById(R.id.dissetting2);
        TextView dp3 = GI.findViewById(R.id.dissetting3);
        TextView dp4 = GI.findViewById(R.id.dissetting4);
        TextView dp5 = GI.findViewById(R.id.dissetting5);

        if (Sync.Night) {
            CreateTheme.Themes t1 = CreateTheme.getTheme("b46n");
            p1.setTextColor(t1.color); p1.setTextSize(t1.Size); p1.setTypeface(t1.font);
            p2.setTextColor(t1.color); p2.setTextSize(t1.Size); p2.setTypeface(t1.font);
            p3.setTextColor(t1.color); p3.setTextSize(t1.Size); p3.setTypeface(t1.font);
            p4.setTextColor(t1.color); p4.setTextSize(t1.Size); p4.setTypeface(t1.font);
            p5.setTextColor(t1.color); p5.setTextSize(t1.Size); p5.setTypeface(t1.font);

            CreateTheme.Themes t2 = CreateTheme.getTheme("b47n");
            dp1.setTextColor(t2.color); dp1.setTextSize(t2.Size); dp1.setTypeface(t2.font);
            dp2.setTextColor(t2.color); dp2.setTextSize(t2.Size); dp2.setTypeface(t2.font);
            dp3.setTextColor(t2.color); dp3.setTextSize(t2.Size); dp3.setTypeface(t2.font);
            dp4.setTextColor(t2.color); dp4.setTextSize(t2.Size); dp4.setTypeface(t2.font);
            dp5.setTextColor(t2.color); dp5.setTextSize(t2.Size); dp5.setTypeface(t2.font);
        } else {
            CreateTheme.Themes t1 = CreateTheme.getTheme("b46");
            p1.setTextColor(t1.color); p1.setTextSize(t1.Size); p1.setTypeface(t1.font);
            p2.setTextColor(t1.color); p2.setTextSize(t1.Size); p2.setTypeface(t1.font);
            p3.setTextColor(t1.color); p3.setTextSize(t1.Size); p3.setTypeface(t1.font);
            p4.setTextColor(t1.color); p4.setTextSize(t1.Size); p4.setTypeface(t1.font);
            p5.setTextColor(t1.color); p5.setTextSize(t1.Size); p5.setTypeface(t1.font);

            CreateTheme.Themes t2 = CreateTheme.getTheme("b47");
            dp1.setTextColor(t2.color); dp1.setTextSize(t2.Size); dp1.setTypeface(t2.font);
            dp2.setTextColor(t2.color); dp2.setTextSize(t2.Size); dp2.setTypeface(t2.font);
            dp3.setTextColor(t2.color); dp3.setTextSize(t2.Size); dp3.setTypeface(t2.font);
            dp4.setTextColor(t2.color); dp4.setTextSize(t2.Size); dp4.setTypeface(t2.font);
            dp5.setTextColor(t2.color); dp5.setTextSize(t2.Size); dp5.setTypeface(t2.font);
        }

        try {
            String pkg = Sync.C.getPackageName();

            // Notification state is checked only on Q and later. On older versions row 1 is never
            // counted as missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (NotificationManagerCompat.from(Sync.C).areNotificationsEnabled()) {
                    btn1.setEnabled(false);
                    btn1.setText("فعال");
                    btn1.setBackgroundResource(R.drawable.ripelogin44);
                    imgp1.setImageResource(R.drawable.pers);
                } else NextPer = true;
            }

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PowerManager pm = (PowerManager) Sync.C.getSystemService(Context.POWER_SERVICE);
                    if (pm.isIgnoringBatteryOptimizations(pkg)) {
                        btn2.setEnabled(false);
                        btn2.setText("فعال");
                        btn2.setBackgroundResource(R.drawable.ripelogin44);
                        imgp2.setImageResource(R.drawable.pers);
                    } else NextPer = true;
                }
            } catch (Exception ignored) {}
        } catch (Exception ignored) {}

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ShortcutManager s = Sync.C.getSystemService(ShortcutManager.class);
                List<ShortcutInfo> pinnedShortcuts = s.getPinnedShortcuts();
                if (pinnedShortcuts != null) {
                    for (int i = 0; i < pinnedShortcuts.size(); i++) {
                        // This id must match the one used in addShortcut, or row 5 is never
                        // marked.
                        if (pinnedShortcuts.get(i).getId().toString().equals(("EXIST2"))) {
                            imgp5.setImageResource(R.drawable.pers);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) {}

        try {
            // Below M the overlay permission is granted at install, so the row is shown as
            // enabled.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(MainFirst.AC)) {
                btn4.setEnabled(false);
                btn4.setBackgroundResource(R.drawable.ripelogin44);
                btn4.setText("فعال");
                imgp4.setImageResource(R.drawable.pers);
            } else NextPer = true;
        } catch (Exception ignored) {}

        // When nothing is missing, ShowPer is latched to false, so every later call hides the
        // panel at once. If the panel was already shown in this process (FirstPER), it stays
        // visible for this pass so the user sees every row marked, and the next call hides it.
        if (!NextPer) {
            if (!FirstPER) GI.setVisibility(View.GONE);
            ShowPer = false;
            return GI;
        }

        FirstPER = true;
        // The delayed re-check passes CHECKALL=true, so it never schedules another one. Only a
        // call with false starts a new round.
        if (!CHECKALL) {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the UI thread.
            final Handler handler = new Handler();
            Runnable runnableCode = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (AdapterALL.Perminssion != null) AdapterALL.PERMISION(AdapterALL.Perminssion, true);
                    } catch (Exception e) {
                    }
                }
            };
            // The same runnable is posted twice. Rebuilding the panel can be repeated, so a second
            // run only refreshes the marks.
            handler.postAtTime(runnableCode, System.currentTimeMillis() + 2000L);
            handler.postDelayed(runnableCode, 2000L);
        }

        return GI;
    } catch (Exception e) {
        return GI;
    }
}

@Override
public View getView(final int position, View convertView, ViewGroup parent) {
    ListAD.MenuResult cmn;
    try {
        cmn = getItem(position);
    } catch (Exception e) {
        // A failed or null item yields the recycled view or an empty View, so one bad row never
        // breaks the whole list.
        return (convertView == null) ? new View(c) : convertView;
    }
    if (cmn == null) {
        return (convertView == null) ? new View(c) : convertView;
    }

    try {
        // Both branches currently use the same renderer; the switch only chooses the entry point.
        switch (cmn.Type) {
            case -1:
            case 0:
            case 1:
            case 2:
            case 7:
            case 60:
                return renderHotType(position, convertView, parent);

            default:
                return renderStandardType(position, convertView, parent);
        }
    } catch (Throwable thr) {
        // اگر یک رندر خطا داد، حداقل اصلا کل آداپتر نخوابه
        try {
            // After a render failure the standard path is tried once more before falling back to
            // an empty view.
            return renderStandardType(position, convertView, parent);
        } catch (Throwable ex) {
            return (convertView == null) ? new View(c) : convertView;
        }
    }
}

private View renderHotType(final int position, View convertView, ViewGroup parent) {
    return renderViewByType(position, convertView, parent);
}

private View renderStandardType(final int position, View convertView, ViewGroup parent) {
    return renderViewByType(position, convertView, parent);
}

private void stopInlineVideoSafely() {
try {
if (Sync.playerMEDIA != null) {
// stop and release are caught separately, so release still runs when stop throws.
try { Sync.playerMEDIA.stop(); } catch (Exception ignored) {}
try { Sync.playerMEDIA.release(); } catch (Exception ignored) {}
// Cleared so no caller reuses a released player.
Sync.playerMEDIA = null;
}

} catch (Exception ignored) {
}
// Reset even when there was no player, so the media state always reads as idle afterwards.
Sync.LastStateMEDIA = -1;
}

private void pauseMusicIfNeeded() {
try {
if (Sync.mediaPlayer != null && Sync.mediaPlayer.isPlaying()) {
PlayerCheck.PausePlay(PlayerCheck.ImagePlay);
}
} catch (Exception ignored) {
}
}

/**
 * Returns null on any failure; callers must null-check and close the cursor with
 * closeCursorSafely.
 */
private Cursor runUserCursor(String sql) {
try {
return DataBase.RunQueryWithResult(Sync.RUNIDUSER, sql);
} catch (Exception e) {
return null;
}
}

private static void closeCursorSafely(Cursor cursor) {
// Tolerates null and already-closed cursors, so it can run in every finally path.
if (cursor == null) return;
try {
if (!cursor.isClosed()) cursor.close();
} catch (Exception ignored) {
}
}

public static void addShortcut(){
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            ShortcutManager s = MainFirst.AC.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> pinnedShortcuts = s.getPinnedShortcuts();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                Intent intent = new Intent(MainFirst.AC, MainFirst.class);
                intent.setAction(Intent.ACTION_CREATE_SHORTCUT);

                ShortcutInfo pin = new ShortcutInfo.Builder(MainFirst.AC, "EXIST2").setShortLabel("Zeebinfo")
                        .setLongLabel("Zeebinfo+").setIcon(Icon.createWithResource(MainFirst.AC, R.drawable.ic_launcher))
                        .setIntent(intent).build();

                ShortcutManager shortcutManager = s;
                // setDynamicShortcuts replaces all existing dynamic shortcuts with this single
                // one.
                shortcutManager.setDynamicShortcuts(Arrays.asList(pin));
                // With a null callback the app is not told whether the user accepted the pin; the
                // re-check below picks up the result instead.
                shortcutManager.requestPinShortcut(pin, null);


                final Handler handler = new Handler();
                Runnable runnableCode = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (Perminssion != null) AdapterALL.PERMISION(Perminssion, true);
                        } catch (Exception e) {

                        }

                    }
                };
                // After 5 seconds the panel is rebuilt, so row 5 shows its mark once the pin
                // dialog has been answered.
                handler.postAtTime(runnableCode, System.currentTimeMillis() + 5000);
                handler.postDelayed(runnableCode, 5000);

            }
        }
    } catch (Exception ignored){}



}

public void applyFocusEffect(final View view) {
if (view == null) return;


// Only on TV is focus enabled and the view enlarged by 8% over 120 ms. On other devices no
// listener is set.
if (Sync.ISTV()) {
view.setFocusable(true);
view.setFocusableInTouchMode(true);


view.setOnFocusChangeListener((v, hasFocus) ->
v.animate()
.scaleX(hasFocus ? 1.08f : 1f)
.scaleY(hasFocus ? 1.08f : 1f)
.setDuration(120)
.start()
);
}
}





}
