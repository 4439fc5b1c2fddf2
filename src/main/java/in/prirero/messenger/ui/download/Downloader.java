/*
 * Shows the download manager screen, a two-tab host whose tabs both use FRAGShowDownload with
 * argument VAL 1 or 2. On create it copies TDownload rows from the per-user database into the main
 * database, counts unfinished rows for FRAGShowDownload.countDown and re-requests every row in
 * state -2. It then resolves the shared Theme string and styles the bars, toolbar, tab titles and
 * dialogs from it. The static AC, AC2 and FRAGShowDownload's handlers link this activity to its
 * fragments, and they are released in finish and onDestroy.
 */
package in.prirero.messenger.ui.download;

import static in.prirero.messenger.Sync.Night;
import static in.prirero.messenger.Sync.RUNIDUSER;
import static in.prirero.messenger.Sync.Theme;
import static in.prirero.messenger.Sync.ThemeNight;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentTabHost;

import in.prirero.messenger.DataBase;
import in.prirero.messenger.FileExplorer;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.Process;
import in.prirero.messenger.R;
import in.prirero.messenger.REQPermtion;
import in.prirero.messenger.Sync;
import in.prirero.messenger.TaggedExceptionHandler;
import in.prirero.messenger.ui.result.PagerViewImage;

public class Downloader extends AppCompatActivity {
    /**
     * AC and AC2 both hold the running instance; finish clears AC and onDestroy clears AC2, so for
     * a short while only AC2 may still be set.
     */
    public static Activity AC;
    public static Downloader AC2;
    /**
     * Holds the asset font after the first successful load; it stays null while loading fails.
     */
    private Typeface cachedFont;
    /**
     * Assigned in SHOWING; the delete dialog and SHOWING reach it through AC2.
     */
    public FragmentTabHost mTabHost;

    /**
     * Escapes and quotes a value as an SQL literal; a null column value becomes the string "null"
     * through String.valueOf, so it is stored as 'null' text rather than SQL NULL.
     */
    private static String sqlText(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Loads the font lazily; a failed load is swallowed and returns null, and the next call tries
     * again because the cache is still empty.
     */
    private Typeface appFont() {
        if (cachedFont == null) {
            try {
                cachedFont = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            } catch (Exception ignored) {}
        }
        return cachedFont;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate so that failures during the rest of creation also reach
        // the tagged handler.
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("Downloader"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloader);
        AC = this;
        AC2 = this;
        if (Night) {
            LinearLayout backdownload = findViewById(R.id.backdownload);
            backdownload.setBackgroundColor(Color.BLACK);
        }

        try {
            // If KEY throws, the Sync service is not started and creation goes on.
            Process.KEY();
            startService(new Intent(this, Sync.class));
        } catch (Exception ignored) {
        }

        //انتقال دانلود های فعلی به پایگاه داده اصلی
        Cursor cResult = DataBase.RunQueryWithResult(RUNIDUSER, "Select * from TDownload");
        if (cResult.getCount() != 0) {
            cResult.moveToFirst();
            for (int i = 0; i < cResult.getCount(); i++) {
                // Copies exactly ten columns per row, so the per-user table must have at least
                // ten, or getString throws and stops onCreate.
                DataBase.RunQueryMain("Insert into TDownload values(" + sqlText(cResult.getString(0)) + "," + sqlText(cResult.getString(1)) + "," + sqlText(cResult.getString(2)) + "," + sqlText(cResult.getString(3)) + "," + sqlText(cResult.getString(4)) + "," + sqlText(cResult.getString(5)) + "," + sqlText(cResult.getString(6)) + "," + sqlText(cResult.getString(7)) + "," + sqlText(cResult.getString(8)) + "," + sqlText(cResult.getString(9)) + ")");
                cResult.moveToNext();
            }
            // Rows are cleared only after all of them are copied, so the next launch does not
            // insert them into the main table a second time.
            DataBase.RunQuery(RUNIDUSER, "delete from TDownload");
        }
        cResult.close();

        Cursor C = DataBase.RunQueryWithResultMain("select * from TDownload where State='1' or State='0'");
        // Counts rows in state 1 or 0, for example 2 and 1 rows give 3.
        FRAGShowDownload.countDown = C.getCount();
        C.close();

        //دانلود هایی که متوقف شده بود فعال می شود
        Cursor queued = DataBase.RunQueryWithResultMain("select * from TDownload where State='-2'");
        if (queued.getCount() != 0) {
            queued.moveToFirst();
            // Arguments are columns 1, 9 and 0, taken from each state -2 row.
            for (int i = 0; i < queued.getCount(); i++) {
                FRAGShowDownload.RequestDownload(queued.getString(1), queued.getString(9), queued.getString(0));
                queued.moveToNext();
            }
        }
        queued.close();

        // Theme is resolved only while empty; it has the form "toolbarColor~barColor", split on
        // "~" wherever it is used.
        if (Theme.equals("")) {
            if (!Night) {
                Cursor cursor = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='Theme'");
                if (cursor.getCount() == 0) {
                    // Default when no setting exists: the toolbar gets #075E54 and the status bar,
                    // navigation bar and tab titles get #03352F.
                    Theme = "#075E54~#03352F";
                } else {
                    cursor.moveToFirst();
                    Theme = cursor.getString(1);
                }
                cursor.close();
            } else
                Theme = ThemeNight;
        }
        setTheme("مدیریت دانلود ها");
        try {
            NotificationManagerCompat.from(this).cancel(1);
        } catch (Exception ignored) {
        }

        // The first pass is called with false so that SHOWING can retry itself once.
        SHOWING(false);
    }

    /**
     * Builds the two tabs, labels them with counts, picks the opening tab and styles the titles;
     * any exception triggers exactly one more attempt with Reload true.
     */
    public void SHOWING(boolean Reload) {
        try {
            Bundle arg1 = new Bundle();
            arg1.putInt("VAL", 1);
            Bundle arg2 = new Bundle();
            arg2.putInt("VAL", 2);
            Cursor CODectVal = DataBase.RunQueryWithResultMain("Select * from TDownload where state='100'");
            Cursor CDeciding = DataBase.RunQueryWithResultMain("Select * from TDownload where state='1'");
            String CODectVal2 = "";
            if (CODectVal.getCount() != 0)
                CODectVal2 = " (" + CODectVal.getCount() + ")";
            CODectVal.close();
            String CDeciding2 = "";
            if (CDeciding.getCount() != 0)
                CDeciding2 = " (" + CDeciding.getCount() + ")";
            CDeciding.close();
            mTabHost = findViewById(android.R.id.tabhost);
            mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
            // Tabs are added only into an empty widget, so a retry does not duplicate them, but
            // their counts are not refreshed on later calls.
            if (mTabHost.getTabWidget().getTabCount() == 0) {
                mTabHost.addTab(mTabHost.newTabSpec("در حال دانلود").setIndicator("در حال دانلود" + CDeciding2), FRAGShowDownload.class, arg1);
                mTabHost.addTab(mTabHost.newTabSpec("دانلود شده").setIndicator("دانلود شده" + CODectVal2), FRAGShowDownload.class, arg2);
            }

            Cursor NoDownload = DataBase.RunQueryWithResultMain("Select * from TDownload where state!='100'");
            // When every row is in state 100, the second tab opens first.
            if (NoDownload.getCount() == 0)
                AC2.mTabHost.setCurrentTab(1);
            NoDownload.close();
            TabWidget tw2 = mTabHost.findViewById(android.R.id.tabs);
            View tabView2 = tw2.getChildTabViewAt(0);
            TextView tv2 = tabView2.findViewById(android.R.id.title);
            Typeface numbersfonts = appFont();
            tv2.setTypeface(numbersfonts);
            // Index 1 of the Theme string colours the tab text; in night mode white overrides it.
            tv2.setTextColor(Color.parseColor(Theme.split("~")[1]));
            if (Night)
                tv2.setTextColor(Color.WHITE);
            View tabView2new = tw2.getChildTabViewAt(1);
            TextView tv2new = tabView2new.findViewById(android.R.id.title);
            tv2new.setTextColor(Color.parseColor(Theme.split("~")[1]));
            tv2new.setTypeface(numbersfonts);
            if (Night) {
                tv2new.setTextColor(Color.WHITE);
            }
        } catch (Exception e) {
            // Only the first call retries, which stops the recursion after two attempts.
            if (!Reload)
                SHOWING(true);
        }
    }

    /**
     * Overloads setTheme with a title string; it applies the colours of the Theme string and is
     * not the framework's theme-resource method.
     */
    public void setTheme(String Title) {
        // *********** رنگ بنر ***************************
        try {
            // Kept in its own try so that a failure here does not skip the toolbar setup below.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.parseColor(Theme.split("~")[1]));
            }
        } catch (Exception ignored) {
        }
        // *********** تولبار ***************************
        try {
            Toolbar tool;
            tool = findViewById(R.id.toolbar);
            setSupportActionBar(tool);
            // Index 0 is the toolbar colour; a Theme without "~" throws at index 1 below and
            // leaves the status bar uncoloured.
            tool.setBackgroundColor(Color.parseColor(Theme.split("~")[0]));
            setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Typeface numbersfonts = appFont();
            TextView tv = tool.findViewById(R.id.toolbarMessage);
            tv.setText(Title);
            tv.setTextSize(12);
            tv.setTypeface(numbersfonts);
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                window.setStatusBarColor(Color.parseColor(Theme.split("~")[1]));
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items are added without ids, so onOptionsItemSelected tells them apart by their
        // visible titles.
        MenuItem helpItem = menu.add("Help");
        {
            helpItem.setIcon(R.drawable.helpmenu);
            helpItem.setTitle("کمک");
            helpItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        MenuItem removeItem = menu.add("Remove");
        {
            removeItem.setIcon(R.drawable.delete);
            removeItem.setTitle("حذف");
            removeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        MenuItem fileManagerItem = menu.add("FileManager");
        {
            fileManagerItem.setIcon(R.drawable.folder);
            fileManagerItem.setTitle("منیجر فایل");
            fileManagerItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            // Matching is on the title text, so renaming an item in onCreateOptionsMenu must be
            // done here as well.
            if (item.getTitle().equals("کمک")) {
                Intent intent = new Intent(this, PagerViewImage.class);
                intent.putExtra("Fun", "HelpShow");
                intent.putExtra("Data", "40");
                intent.putExtra("Title", "راهنما");
                intent.putExtra("Action", "ShowRN");
                intent.putExtra("Image", "0");
                intent.putExtra("w", 0);
                intent.putExtra("h", 0);
                startActivity(intent);
            } else if (item.getTitle().equals("حذف")) {
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setCancelable(false);
                String Msg = "آیا موافق با حذف تمام دانلود ها از لیست هستید ؟\n" +
                        "فایل های دانلودی در داخل کارت حافظه شما به صورت ذخیره باقی خواهد ماند\n\n";
                alertDialog.setMessage(Msg);
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        Typeface numbersfonts = appFont();
                        Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setTextSize(13);
                        b.setBackgroundColor(Color.parseColor("#462500"));
                        b.setTextColor(Color.parseColor("#FFFFFF"));
                        b.setTypeface(numbersfonts);
                        b = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        b.setTextSize(13);
                        b.setTextColor(Color.parseColor("#E1163C"));
                        b.setTypeface(numbersfonts);
                    }
                });

                // Deletes only finished rows (state 100), then reloads the list, the tab names and
                // the fragment UI; any error is ignored.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "حذف", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            DataBase.RunQueryMain("delete from TDownload where state='100'");
                            FRAGShowDownload.ListFil();
                            FRAGShowDownload.ACc.RefreshNameTAB(false);
                            FRAGShowDownload.refreshUI();
                        } catch (Exception ignored) {
                        }
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "بازگشت", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // The dialog views exist only after show, so fonts and night colours are applied
                // afterwards.
                alertDialog.show();
                TextView l = alertDialog.findViewById(android.R.id.message);
                TextView l2 = alertDialog.findViewById(R.id.alertTitle);
                Button l3 = alertDialog.findViewById(android.R.id.button1);
                Button l4 = alertDialog.findViewById(android.R.id.button2);
                Button l5 = alertDialog.findViewById(android.R.id.button3);
                Typeface numbersfonts = appFont();
                l.setTypeface(numbersfonts);
                l2.setTypeface(numbersfonts);
                l3.setTypeface(numbersfonts);
                l4.setTypeface(numbersfonts);
                l5.setTypeface(numbersfonts);

                if (Night) {
                    alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                    l.setTextColor(Color.WHITE);
                }
            } else {
                // Any other title, the file manager item among them, opens the file explorer at
                // the save folder without selection.
                Intent intent = new Intent(this, FileExplorer.class);
                intent.putExtra("EnableAnySelect", false);
                intent.putExtra("FirstPath", Process.PathSave(this) + "/ZeebInfo+");
                intent.putExtra("FileManager", true);
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the shared file-access flag whenever the screen comes back to the foreground.
        if (REQPermtion.StartAccessFile30)
            REQPermtion.StartAccessFile30 = false;
    }

    @Override
    public void finish() {
        // Cleared here, before destruction, while AC2 lives on until onDestroy.
        Downloader.AC = null;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        try {
            Downloader.AC2 = null;
            // Removes pending callbacks from the fragment's shared handler and from each listed
            // handler, so none runs after the activity is gone.
            FRAGShowDownload.handler.removeCallbacksAndMessages(null);
            for (int i = 0; i < FRAGShowDownload.HAND.size(); i++)
                FRAGShowDownload.HAND.get(i).removeCallbacksAndMessages(null);
            FRAGShowDownload.HAND.clear();
            FRAGShowDownload.ACc = null;
        } catch (Exception ignored) {
        }
        MainFirst.RemRam(this);
        super.onDestroy();
    }
}
