/*
 * Shows download records from the TDownload table in a tab and runs the downloads behind them.
 * RequestDownload inserts or updates a row, allows three active downloads through countDown and
 * starts a DownloadTask thread. The task's callbacks write state and progress to the table, mirror
 * them into the shared list Li, update a progress notification and call refreshUI, which refilters
 * LiSET for the adapter on the main thread. Whenever a task stops, the first row waiting in state
 * "-2" is started, and a finished file is copied into public Downloads storage. The tap menu
 * opens, pauses, resumes or deletes downloads.
 */
package in.prirero.messenger.ui.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.DateTimeCAL;
import in.prirero.messenger.FileExplorer;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.Process;
import in.prirero.messenger.R;
import in.prirero.messenger.REQPermtion;
import in.prirero.messenger.ShowItemSelectAlert;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.VideoPlay;
import in.prirero.messenger.ui.main.Redirect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FRAGShowDownload extends Fragment {
    ListView listView;
    /**
     * Tab filter read from the "VAL" argument: 2 shows only completed rows (state "100"), and any
     * other value shows all the rest. The adapter also receives STATE != 1 as its flag.
     */
    int STATE = 0;
    /**
     * Every TDownload row as loaded by ListFil, shared by all instances and by the static task
     * callbacks, which find their entry by ID and update its fields in place.
     */
    static List<ListAD.Download> Li = new ArrayList<>();
    /**
     * Subset of Li that backs the adapter; it is cleared and refilled in place so the adapter
     * keeps holding the same list object.
     */
    static List<ListAD.Download> LiSET = new ArrayList<>();
    AdapterDownload adapter;
    /**
     * Read by CheckDistroy: while it is null nothing is cancelled; otherwise its callbacks and
     * those of every handler in HAND are removed once no unfinished row remains.
     */
    static Handler handler = null;
    static List<Handler> HAND = new ArrayList<>();
    /**
     * Live DownloadTask objects, matched by TAG or getTag in RequestDownload, Remove and pause; an
     * entry leaves the list only through Remove. While it is empty, ListFil shows every unfinished
     * row as paused ("-1").
     */
    public static List<DownloadTask> taskList = new ArrayList<>();
    /**
     * Assigned each time notification() runs; the progress callback posts through it, and if it is
     * still null there, the exception path in onProgress builds a notification, which sets it.
     */
    static NotificationManager notificationManager = null;
    /**
     * Latest fragment whose view was created; static callbacks reach the list, tab titles and
     * open_file through it, and only the instance it points to clears it.
     */
    public static FRAGShowDownload ACc;

      /**
       * Main-thread handler used to move list and table updates from the download callbacks onto
       * the UI thread.
       */
      private static final Handler UI_HANDLER =
        new Handler(Looper.getMainLooper());

    /**
     * Count of downloads treated as active for the limit of three; RequestDownload increments it
     * before starting a task, and the stop callbacks and Remove reset it from the table with
     * countRunning or the same query.
     */
    public static int countDown = 0;
    /**
     * Time of the latest start or progress update, in the format returned by
     * DateTimeCAL.getNowDateTime.
     */
    public static String LastDateTimeDownload = "";
    Runnable runnable;
    boolean End = false;

    /**
     * Font loaded once from the assets and reused by every dialog styled here.
     */
    private static Typeface cachedFont;

    /**
     * Loads the asset font on first use; if loading throws, the cache stays null and the next call
     * tries again, and with a null context and an empty cache it returns null.
     */
    private static Typeface appFont(Context ctx) {
        if (cachedFont == null && ctx != null) {
            try {
                cachedFont = Typeface.createFromAsset(ctx.getAssets(), "Fonts/BHoma.ttf");
            } catch (Exception ignored) {
            }
        }
        return cachedFont;
    }

    /**
     * Turns any value into a quoted SQL literal with inner quotes doubled, e.g. it's becomes
     * 'it''s'; a null value becomes the literal 'null' through String.valueOf. IDs, titles, paths
     * and URLs pass through it before being concatenated into the queries.
     */
    private static String sqlText(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Inflates the tab, loads Li from the table only when it is empty, then filters it into LiSET
     * for this tab. getArguments() must be non-null because the "VAL" read is not guarded. Since
     * Li is static, a second tab reuses the rows the first one loaded instead of querying again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_download, container, false);
        Bundle args = getArguments();
        STATE = args.getInt("VAL", 0);
        if (Li.size() == 0) {
            ListFil();
        }

        // Registered before the list is filled, so static callbacks arriving from now on refresh
        // this instance.
        ACc = this;
        listView = view.findViewById(R.id.ListViewDownload);
        // Same filter as rebuildList; both must change together if the state codes change.
        LiSET.clear();
        for (ListAD.Download down : Li) {

            if (STATE == 2) {
                if (down.state.equals("100"))
                    LiSET.add(down);
            } else {
                if (!down.state.equals("100"))
                    LiSET.add(down);
            }
        }
        // The last argument is false only on the tab created with STATE 1.
        adapter = new AdapterDownload(getActivity(), R.layout.fragment_tab_download, LiSET, STATE != 1);


        listView.setAdapter(adapter);


        // A tap opens the action menu for the tapped position in LiSET.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageClick(position);

            }
        });

        return view;
    }

    /**
     * Called from download callbacks as well as from the UI; it does nothing while no registered
     * fragment has an activity, and otherwise posts the rebuild to the main thread, where views
     * may be touched.
     */
    public static void refreshUI() {
        try {
            if (ACc == null) return;
            if (ACc.getActivity() == null) return;

            // ACc is read again inside the posted task because the fragment can be destroyed
            // between posting and running; any failure there, such as a null adapter after
            // onDestroyView, is swallowed.
            UI_HANDLER.post(() -> {
                try {
                    if (ACc == null) return;
                    ACc.rebuildList();
                    ACc.adapter.notifyDataSetChanged();
                } catch (Exception ignored) {
                }
            });

        } catch (Exception ignored) {
        }
    }

    /**
     * Refills LiSET from Li with this tab's filter: state "100" for STATE 2, everything else
     * otherwise. It mutates the list the adapter holds, so callers follow it with
     * notifyDataSetChanged on the main thread.
     */
    public void rebuildList() {
        LiSET.clear();
        for (ListAD.Download down : Li) {
            if (STATE == 2) {
                if (down.state.equals("100"))
                    LiSET.add(down);
            } else {
                if (!down.state.equals("100"))
                    LiSET.add(down);
            }
        }
    }

    /**
     * Detaches the adapter and listener and drops the view references; ACc is cleared only if it
     * still points here, so a newer instance that registered itself stays registered.
     */
    @Override
    public void onDestroyView() {
        End = true;

        try {
            if (listView != null) {
                listView.setOnItemClickListener(null);
                listView.setAdapter(null);
            }

            adapter = null;
            listView = null;

            if (ACc == this)
                ACc = null;

        } catch (Exception ignored) {
        }

        super.onDestroyView();
    }

    /**
     * Repeats the guarded clear so that ACc does not keep pointing at this instance after
     * destruction.
     */
    @Override
    public void onDestroy() {
        End = true;

        if (ACc == this)
            ACc = null;

        super.onDestroy();
    }

    /**
     * When the table has no row in a state other than "100", removes pending callbacks and
     * messages from handler and from every handler in HAND and empties HAND. Nothing happens while
     * unfinished rows remain, while handler is null, or when the query throws.
     */
    static void CheckDistroy() {
        try {
            Cursor CDa = DataBase.RunQueryWithResultMain("Select * from TDownload where state<>'100'");
            if (CDa.getCount() == 0) {
                if (handler == null) return;
                for (int i = 0; i < HAND.size(); i++) {
                    HAND.get(i).removeCallbacksAndMessages(null);
                }
                HAND.clear();
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reloads Li from TDownload, newest Date first, mapping the ten columns in insert order: ID,
     * Title, sizeall, sizerecive, progress, state, Date, idapp, PathSave, URL. A row that fails to
     * map, for example one whose progress column is not an integer, is deleted from the table
     * instead of being listed.
     */
    public static void ListFil() {
        Cursor rows = DataBase.RunQueryWithResultMain("Select * from TDownload order by Date desc");

        Li.clear();
        if (rows.getCount() != 0) {
            rows.moveToFirst();
            for (int ik = 0; ik < rows.getCount(); ik++) {
                try {
                    ListAD.Download down = new ListAD.Download();
                    down.ID = rows.getString(0);
                    down.Title = rows.getString(1);
                    down.sizeall = rows.getString(2);
                    down.sizerecive = rows.getString(3);
                    down.progress = Integer.parseInt(rows.getString(4));
                    down.state = rows.getString(5);
                    // With no task objects alive, an unfinished row cannot be progressing, so it
                    // is listed as paused ("-1"); the table keeps its stored state.
                    if (taskList.size() == 0 && !down.state.equals("100")) {
                        down.state = "-1";
                    }
                    down.Date = rows.getString(6);
                    down.idapp = rows.getString(7);
                    down.PathSave = rows.getString(8);
                    down.URL = rows.getString(9);
                    Li.add(down);

                } catch (Exception e) {
                    DataBase.RunQueryMain("delete from TDownload where ID=" + sqlText(rows.getString(0)));
                }

                rows.moveToNext();
            }
        }
        rows.close();
    }

    /** The number of downloads running or starting (state 1 or 0). */
    private static int countRunning() {
        // Callers assign the result to countDown whenever a task stops, so the limit follows the
        // table rather than a running tally of increments.
        Cursor CR = DataBase.RunQueryWithResultMain("select * from TDownload where State='1' or State='0'");
        int count = CR.getCount();
        CR.close();
        return count;
    }

    /**
     * Builds, but does not post, an ongoing low-priority notification with a 0-of-100 progress bar
     * whose tap opens Downloader. The PendingIntent request code is the task id, so each download
     * gets its own intent. The context is Sync.C when set, else MainFirst.AC; one of them must be
     * non-null.
     */
    public static NotificationCompat.Builder notification(String Title, int arg) {
        Context ApC;
        if (Sync.C != null) {
            ApC = Sync.C;
        } else {
            ApC = MainFirst.AC;
        }
        notificationManager = (NotificationManager) ApC.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26; registering the same channel id again on later calls does
        // not create a duplicate channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "download_channel",
                    "پروسه دانلود زیب اینفو",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("دانلود فایل");
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }


        // FLAG_IMMUTABLE is needed on recent API levels; since the intents are otherwise equal,
        // the differing request codes are what keep one PendingIntent per task.
        PendingIntent contentIntent = PendingIntent.getActivity(
                ApC,
                arg,
                new Intent(ApC, Downloader.class),
                PendingIntent.FLAG_IMMUTABLE
        );

        // setOnlyAlertOnce keeps repeated progress posts from alerting again, and setOngoing keeps
        // the notification from being swiped away.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ApC, "download_channel")
                .setContentTitle(Title)
                .setContentText("پروسه دانلود")
                .setSmallIcon(R.drawable.downloadicon)
                .setPriority(NotificationCompat.PRIORITY_LOW) // بدون صدا
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true)
                .setOngoing(true) // غیر قابل حذف
                .setProgress(100, 0, false);


        return builder;

    }

    /**
     * Starts, resumes, queues or reopens the download identified by ID, which is also the file
     * name used to build its save path. A missing row is inserted in state "-2"; if three
     * downloads are counted, the request stays queued. An already completed row opens its file
     * instead. Otherwise a paused task for the ID is resumed, or a new DownloadTask starts on its
     * own thread, and a progress notification is posted. Every exception is swallowed.
     */
    public static void RequestDownload(String Title, String UrlFile, String ID) {
        try {
            // Callbacks and notifications use Sync.C as their context, so it is filled from the
            // running activity when unset.
            if (Sync.C == null) {
                Sync.C = Redirect.ActivityRun;
            }
            // Anything after "?" is dropped, e.g. "clip.mp4?t=1" becomes "clip.mp4", so the ID
            // doubles as a plain file name.
            if (ID.indexOf("?", 0) >= 0) {
                String[] PartID = ID.split("\\?");
                ID = PartID[0];
            }
            // Computed before the lookup; getPathSave also creates the target directories.
            String PathSave = getPathSave(ID);
            boolean NewDownload = false;
            Cursor Cd = DataBase.RunQueryWithResultMain("Select * from TDownload where ID=" + sqlText(ID));
            // A new row gets empty sizes, progress "0", state "-2" and the current time; idapp is
            // filled once a task exists.
            if (Cd.getCount() == 0) {
                NewDownload = true;
                DataBase.RunQueryMain("Insert into TDownload values(" + sqlText(ID) + "," + sqlText(Title) + ",'','','0','-2'," + sqlText(DateTimeCAL.getNowDateTime()) + ",''," + sqlText(PathSave) + "," + sqlText(UrlFile) + ")");
            }
            // At most three downloads run at once; others wait in state -2
            if (countDown >= 3) {
                // With countDown at 3, a fourth request ends here: an existing row is pushed back
                // to "-2" so a stop callback can start it later, while a new row already has that
                // state. ListFil refreshes Li so the queued row appears in the list.
                if (!NewDownload) {
                    DataBase.RunQueryMain("Update TDownload set state='-2' where ID=" + sqlText(ID));
                }
                ListFil();

                return;
            }

            // An existing row that is not finished is marked "0" before its task is resumed or
            // started.
            if (Cd.getCount() != 0) {
                Cd.moveToFirst();
                if (Cd.getString(5).equals("100")) {

                    // Completed download: after 500 ms on the main thread the tab titles are
                    // refreshed with automatic tab switching and the stored path is opened;
                    // without a registered fragment the exception is swallowed.
                    final String Path = Cd.getString(8);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                ACc.RefreshNameTAB(true);
                                ACc.open_file(Path);
                            } catch (Exception e) {

                            }
                        }
                    }, 500);


                    return;
                } else {
                    DataBase.RunQueryMain("Update TDownload set state='0' where ID=" + sqlText(ID));

                }
            }
            // Counted before the task runs, so a burst of requests sees the slot as taken; the
            // branch below that finds a task already running recounts from the table, which undoes
            // this increment.
            countDown++;
            MediaStore.Files.getContentUri("external");

            // Reloads Li so the new or updated row has an entry before the callbacks and the
            // notification code look it up by ID.
            ListFil();
            LastDateTimeDownload = DateTimeCAL.getNowDateTime();
            boolean ExistTAG = false;
            int IDTask = 0;
            // The first task whose TAG equals the ID decides: a paused one is resumed under the
            // same task id and its row gets that id, the URL and the title.
            for (DownloadTask c : taskList) {
                if (c.TAG.equals(ID)) {
                    ExistTAG = true;
                    if (c.isPaused()) {
                        c.resume();
                        IDTask = c.getId();
                        DataBase.RunQueryMain("Update TDownload set idapp='" + c.getId() + "',URL=" + sqlText(UrlFile) + ",Title=" + sqlText(Title) + " where ID=" + sqlText(ID));
                        try {
                            ACc.RefreshNameTAB(false);
                        } catch (Exception e) {

                        }
                    } else {
                        // The task is already running, so countDown is recounted from the table
                        // and neither a second thread nor a notification is created.
                        countDown = countRunning();
                        return;
                    }

                    break;
                }
            }

            if (!ExistTAG) {
                // New task: each callback below finds its Li entry by comparing the ID with
                // task.getTag(), writes the new state to TDownload, and hands list updates to
                // refreshUI or the main-thread handler.
                DownloadTask downloadTask = new DownloadTask(UrlFile, PathSave, ID) {
                    // onStarted: marks the entry running ("1") and stores the formatted total size
                    // in both Li and the table.
                    @Override
                    protected void onStarted(DownloadTask task) {
                        System.out.println("Download started: " + task.getFileUrl());
                        for (int xx = 0; xx < Li.size(); xx++) {
                            if (Li.get(xx).ID.equals(task.getTag())) {
                                Li.get(xx).state = "1";
                                Li.get(xx).sizeall = Utils.getDownloadSpeedString(Sync.C, task.getTotal());
                                DataBase.RunQueryMain("Update TDownload set state='1',sizeall=" + sqlText(Li.get(xx).sizeall) + " where ID=" + sqlText(task.getTag()));

                                break;
                            }
                        }
                        refreshUI();
                    }

                    // onProgress: records the time, writes progress to the table and the
                    // notification only when the percentage changed, then refreshes the
                    // remaining-time text, the received size and, if still empty, the total size.
                    @Override
                    protected void onProgress(DownloadTask task, int progress, String downloadedSize) {
                        System.out.println("Progress: " + progress + "%, Speed: " + downloadedSize);
                        LastDateTimeDownload = DateTimeCAL.getNowDateTime();
                        for (int xx = 0; xx < Li.size(); xx++) {
                            if (Li.get(xx).ID.equals(task.getTag())) {
                                // Repeated callbacks at the same percentage skip the table write
                                // and the notification post.
                                if (Li.get(xx).progress != progress) {
                                    DataBase.RunQueryMain("Update TDownload set progress='" + task.getProgress() + "' where ID=" + sqlText(task.getTag()));

                                    try {
                                        // Posted under the task id, the same id used when the
                                        // notification was first shown and when it is cancelled.
                                        Li.get(xx).builder.setProgress(100, progress, false);
                                        notificationManager.notify(task.getId(), Li.get(xx).builder.build());
                                        // At 100% the bar is removed and the text set to size and
                                        // percent, and that version is posted under notification
                                        // id 1.
                                        if (progress == 100) {
                                            Li.get(xx).builder.setContentText("اتمام دانلود").setProgress(0, 0, false);
                                            Li.get(xx).builder.setContentText(downloadedSize + " - " + progress + "%");
                                            notificationManager.notify(1, Li.get(xx).builder.build());
                                        }

                                    } catch (Exception e) {
                                        // Reached when the entry has no builder yet or the manager
                                        // is null; a fresh builder is stored, which also sets
                                        // notificationManager, so the next change can be posted.
                                        NotificationCompat.Builder buildernew = notification(Li.get(xx).Title, task.getId());
                                        Li.get(xx).builder = buildernew;
                                    }
                                }

                                Li.get(xx).progress = progress;
                                // Remaining time and received bytes are formatted by Utils with
                                // Sync.C as context.
                                long eta = task.getEstimatedTimeRemainingMillis();
                                String Left = Utils.getETAString(Sync.C, eta);
                                Li.get(xx).TimeLeft = Left;

                                Li.get(xx).sizerecive = Utils.getDownloadSpeedString(Sync.C, task.getDownloadedBytes());
                                // Fills the total size while it is still empty, and marks the row
                                // running at the same time.
                                if (Li.get(xx).sizeall.equals("")) {
                                    Li.get(xx).sizeall = Utils.getDownloadSpeedString(Sync.C, task.getTotal());
                                    DataBase.RunQueryMain("Update TDownload set state='1',sizeall=" + sqlText(Li.get(xx).sizeall) + " where ID=" + sqlText(task.getTag()));

                                }


                                break;
                            }
                        }
                        refreshUI();
                    }

                    @Override
                    protected void onPaused(DownloadTask task) {
                        System.out.println("Paused");
                        DataBase.RunQueryMain("Update TDownload set state='-1',progress='" + task.getProgress() + "' where ID=" + sqlText(task.getTag()));
                        countDown = countRunning();
                        // The first "-2" row in cursor order takes the free slot; RequestDownload
                        // applies the limit of three again, so if the recount is still three the
                        // row simply stays queued.
                        Cursor queued = DataBase.RunQueryWithResultMain("select * from TDownload where State='-2'");
                        if (queued.getCount() != 0) {
                            queued.moveToFirst();
                            RequestDownload(queued.getString(1), queued.getString(9), queued.getString(0));
                        }
                        queued.close();
                        try {
                            NotificationManagerCompat
                                    .from(Sync.C)
                                    .cancel(task.getId());


                        } catch (Exception e) {

                        }

                        for (int xx = 0; xx < Li.size(); xx++) {
                            if (Li.get(xx).ID.equals(task.getTag())) {

                                Li.get(xx).state = "-1";


                                break;
                            }
                        }
                        try {
                            NotificationManagerCompat
                                    .from(Sync.C)
                                    .cancel(task.getId());


                        } catch (Exception e) {

                        }
                        refreshUI();
                    }

                    @Override
                    protected void onResumed(DownloadTask task) {
                        System.out.println("Resumed");
                        DataBase.RunQueryMain("Update TDownload set state='1',progress='" + task.getProgress() + "' where ID=" + sqlText(task.getTag()));

                        for (int xx = 0; xx < Li.size(); xx++) {
                            if (Li.get(xx).ID.equals(task.getTag())) {

                                Li.get(xx).state = "1";
                                Li.get(xx).sizeall = Utils.getDownloadSpeedString(Sync.C, task.getTotal());
                                break;
                            }
                        }
                        try {
                            refreshUI();

                            ACc.RefreshNameTAB(false);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    protected void onCompleted(DownloadTask task) {
                        System.out.println("Completed");
                        new Handler(Looper.getMainLooper()).postDelayed(() -> new Thread(() -> {
                            String copyPath = task.getSavePath();

                            try {
                                String publicPath = moveFileToMediaStore(
                                        Sync.C,
                                        new File(task.getSavePath()),
                                        task.getNameFile()
                                );

                                // Only a non-blank result replaces the private path.
                                if (publicPath != null && !publicPath.trim().equals("")) {
                                    copyPath = publicPath;
                                }

                            } catch (Exception e) {
                                copyPath = task.getSavePath();
                            }
                            final String finalPath = copyPath;
                            // List, table, queue and notification updates for the finished task
                            // all run on the main thread.
                            UI_HANDLER.post(() -> {
                            for (int xx = 0; xx < Li.size(); xx++) {
                                if (Li.get(xx).ID.equals(task.getTag())) {
                                    Li.get(xx).state = "100";
                                    Li.get(xx).progress = 100;
                                    Li.get(xx).PathSave = finalPath;
                                    break;
                                }
                            }

                            // Path, state "100" and progress 100 are written together, so the row
                            // moves to the completed tab in one step.
                            DataBase.RunQueryMain("Update TDownload set PathSave=" + sqlText(finalPath) + ", state='100',progress='100' where ID=" + sqlText(task.getTag()));

                            try {
                                // A waiting row is started if there is one; otherwise, when no
                                // other download is running, the finished file is opened in the
                                // registered fragment.
                                countDown = countRunning();
                                Cursor queued = DataBase.RunQueryWithResultMain("select * from TDownload where State='-2'");
                                if (queued.getCount() != 0) {
                                    queued.moveToFirst();
                                    RequestDownload(queued.getString(1), queued.getString(9), queued.getString(0));
                                } else {
                                    if (ACc != null) {
                                        if (countDown == 0) {
                                            ACc.open_file(finalPath);
                                        }
                                    }
                                }
                                queued.close();
                            } catch (Exception e) {
                            }


                            try {


                                // The task id is the id the progress notification was posted
                                // under.
                                NotificationManagerCompat
                                        .from(Sync.C)
                                        .cancel(task.getId());


                            } catch (Exception e) {

                            }

                            try {

                                for (int xx = 0; xx < Li.size(); xx++) {
                                    if (Li.get(xx).ID.equals(task.getTag())) {
                                        Li.get(xx).state = "100";
                                        try {
                                            // A finished URL containing ".srt" while VideoPlay has
                                            // an activity shows a toast on the UI thread.
                                            if (Li.get(xx).URL.indexOf(".srt", 0) >= 0 && VideoPlay.AC != null) {
                                                if (ACc != null) {
                                                    if (ACc.getActivity() != null) {
                                                        ACc.getActivity().runOnUiThread(() -> ToastC.ToastShow(Sync.C, "زیرنویس متصل شد"));
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                        // The media scanner needs a context, so
                                        // Redirect.ActivityRun falls back to MainFirst.AC.
                                        if (Redirect.ActivityRun == null) {
                                            Redirect.ActivityRun = MainFirst.AC;
                                        }
                                        MediaScannerConnection.scanFile(
                                                Redirect.ActivityRun,
                                                new String[]{Li.get(xx).PathSave},
                                                new String[]{"*/*"},
                                                null
                                        );
                                        break;
                                    }
                                }
                            } catch (Exception e) {

                            }
                            try {
                                // A 50 ms vibration on completion: VibrationEffect from API 26,
                                // the plain millisecond call before it; errors are ignored.
                                Vibrator v = (Vibrator) Sync.C.getSystemService(Context.VIBRATOR_SERVICE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE)); // حتی حداقل ویبره
                                } else {
                                    v.vibrate(50);
                                }
                            } catch (Exception e) {

                            }
                            try {
                                refreshUI();
                                // The completed tab is selected automatically only when no
                                // download is left running.
                                if (ACc != null) {
                                    ACc.RefreshNameTAB(countDown == 0);
                                }
                            } catch (Exception e) {

                            }

                            // Clears handler callbacks once nothing unfinished remains in the
                            // table.
                            CheckDistroy();
                            });
                        }).start(), 1000);


                    }

                    @Override
                    protected void onCancelled(DownloadTask task) {
                        System.out.println("Cancelled");
                        countDown = countRunning();
                        Cursor queued = DataBase.RunQueryWithResultMain("select * from TDownload where State='-2'");
                        if (queued.getCount() != 0) {
                            queued.moveToFirst();
                            RequestDownload(queued.getString(1), queued.getString(9), queued.getString(0));
                        }
                        queued.close();
                        DataBase.RunQueryMain("Update TDownload set state='-1',progress='" + task.getProgress() + "' where ID=" + sqlText(task.getTag()));
                        for (int xx = 0; xx < Li.size(); xx++) {
                            if (Li.get(xx).ID.equals(task.getTag())) {

                                Li.get(xx).state = "-1";


                                break;
                            }
                        }
                        try {
                            refreshUI();
                            ACc.RefreshNameTAB(false);
                        } catch (Exception e) {

                        }
                        try {
                            NotificationManagerCompat
                                    .from(Sync.C)
                                    .cancel(task.getId());


                        } catch (Exception e) {

                        }
                    }

                    @Override
                    protected void onError(DownloadTask task, Exception e) {
                        DataBase.RunQueryMain("Update TDownload set state='-10',progress='" + task.getProgress() + "' where ID=" + sqlText(task.getTag()));
                        countDown = countRunning();
                        Cursor queued = DataBase.RunQueryWithResultMain("select * from TDownload where State='-2'");
                        if (queued.getCount() != 0) {
                            queued.moveToFirst();
                            RequestDownload(queued.getString(1), queued.getString(9), queued.getString(0));
                        }
                        queued.close();
                        try {


                            NotificationManagerCompat
                                    .from(Sync.C)
                                    .cancel(task.getId());


                        } catch (Exception e1) {

                        }
                        for (int xx = 0; xx < Li.size(); xx++) {
                            if (Li.get(xx).ID.equals(task.getTag())) {

                                Li.get(xx).state = "-10";

                                break;
                            }
                        }
                        try {


                            NotificationManagerCompat
                                    .from(Sync.C)
                                    .cancel(task.getId());


                        } catch (Exception e1) {

                        }
                        refreshUI();
                    }
                };
                // The tag ties the task to its row and its Li entry; every lookup compares it with
                // the ID.
                downloadTask.TAG = ID;
                // idapp records the task id, which is also the notification id and the
                // PendingIntent request code.
                DataBase.RunQueryMain("Update TDownload set idapp='" + downloadTask.getId() + "',URL=" + sqlText(UrlFile) + ",Title=" + sqlText(Title) + " where ID=" + sqlText(ID));
                IDTask = downloadTask.getId();
                taskList.add(downloadTask);
                // Each task runs on its own thread named after its ID.
                Thread thread = new Thread(downloadTask, "download-" + ID);
                thread.start();

            }

            // Built for both the resumed and the new task and attached to the Li entry, so
            // onProgress can update the same builder.
            NotificationCompat.Builder builder = notification(Title, IDTask);
            for (int i = 0; i < Li.size(); i++) {
                if (Li.get(i).ID.equals(ID)) {

                    Li.get(i).builder = builder;
                    Li.get(i).builder.setProgress(100, Li.get(i).progress, false);
                    notificationManager.notify(IDTask, Li.get(i).builder.build());
                    break;
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Cancels and forgets every task with this tag, deletes its file and the ".temp" file beside
     * it, recounts running rows, starts the first other waiting row, deletes the table row,
     * updates the tab titles, cancels the notification and refreshes the list.
     */
    static void Remove(String TAG) {
        String pathfile = "";
        int IDTask = 0;
        // Walking backwards keeps the remaining indexes valid while entries are removed.
        for (int i = taskList.size() - 1; i >= 0; i--) {
            DownloadTask c = taskList.get(i);
            if (c.getTag().equals(TAG)) {
                IDTask = c.getId();
                pathfile = c.getSavePath();
                c.cancel();
                taskList.remove(i);

            }

        }

        // Without a live task the path comes from the Li entry; with several matching entries the
        // last one wins.
        if (pathfile.equals("")) {
            for (ListAD.Download down : Li) {
                if (down.ID.equals(TAG)) {
                    pathfile = down.PathSave;
                }
            }
        }
        File F = new File(pathfile);
        if (F.exists()) {
            F.delete();
        }
        // A file named like the save path plus ".temp" is deleted too; nothing more is done for an
        // empty path.
        if (!pathfile.equals("")) {
            new File(pathfile + ".temp").delete();
        }
        countDown = DataBase.RunQueryWithResultMain("select * from TDownload where State='1' or State='0'").getCount();
        // The removed ID is excluded so its own row, still present until the delete below, is not
        // restarted.
        Cursor queued = DataBase.RunQueryWithResultMain("select * from TDownload where State='-2' and ID<>" + sqlText(TAG));
        if (queued.getCount() != 0) {
            queued.moveToFirst();
            RequestDownload(queued.getString(1), queued.getString(9), queued.getString(0));
        }
        // Deleted after the queue is served; Li drops the entry on the next ListFil.
        DataBase.RunQueryMain("Delete from TDownload where ID=" + sqlText(TAG));
        try {
            ACc.RefreshNameTAB(false);
        } catch (Exception e) {

        }
        try {
            NotificationManagerCompat
                    .from(Sync.C)
                    .cancel(IDTask);


        } catch (Exception e) {

        }
        refreshUI();

    }

    /**
     * Maps a file extension to a MIME type, ignoring case: "Clip.3GP" gives "video/3gpp" and
     * "a.jpeg" gives "image/jpeg".
     */
    public static String getMimeTypeFromName(String fileName) {
        String fileNameTmp = fileName.toLowerCase();

        if (fileNameTmp.endsWith(".mkv")) {
            return "video/x-matroska";
        }

        if (fileNameTmp.endsWith(".mp4") || fileNameTmp.endsWith(".3gp")) {
            return "video/" + (fileNameTmp.endsWith(".3gp") ? "3gpp" : "mp4");
        }

        if (fileNameTmp.endsWith(".mp3")) {
            return "audio/mpeg";
        }

        if (fileNameTmp.endsWith(".jpg") || fileNameTmp.endsWith(".jpeg")) {
            return "image/jpeg";
        }

        if (fileNameTmp.endsWith(".png")) {
            return "image/png";
        }

        if (fileNameTmp.endsWith(".pdf")) {
            return "application/pdf";
        }

        if (fileNameTmp.endsWith(".srt")) {
            return "application/x-subrip";
        }

        if (fileNameTmp.endsWith(".txt")) {
            return "text/plain";
        }

        if (fileNameTmp.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }

        if (fileNameTmp.endsWith(".zip")) {
            return "application/zip";
        }

        return "*/*";
    }

    /**
     * "-Messenger" is checked first, so a name carrying both markers lands in Messenger.
     */
    private static String getMessengerFolderSuffix(String fileName) {
        if (fileName != null && fileName.indexOf("-Messenger", 0) >= 0) {
            return "/Messenger";
        }

        if (fileName != null && fileName.indexOf("-Social", 0) >= 0) {
            return "/Social";
        }

        return "";
    }

    /**
     * Picks the MediaStore relative folder: Download/ZeebInfo, plus Messenger or Social from the
     * name, plus a category chosen by MIME type and name markers, first match winning. Examples:
     * "talk.3gp" gives Download/ZeebInfo/Audio, "show-720.mp4" gives Download/ZeebInfo/Film,
     * "clip-Social.mp4" gives Download/ZeebInfo/Social/Video, "tone-Ring.mp3" gives
     * Download/ZeebInfo/Ringtone.
     */
    private static String buildRelativeDownloadPath(String fileName, String mimeType) {
        String suffix = getMessengerFolderSuffix(fileName);
        String path = Environment.DIRECTORY_DOWNLOADS + "/ZeebInfo" + suffix;

        // "video/3gpp" contains "3gp" past index 0, so 3gp files go to Audio before the video
        // rules are reached.
        if (mimeType.indexOf("3gp", 0) > 0) {
            return path + "/Audio";
        }

        // Any video whose name contains 480, 720, 1080 or mkv counts as a film; other videos go to
        // Video.
        if (mimeType.startsWith("video/") && (
                fileName.indexOf("480", 0) >= 0
                        || fileName.indexOf("720", 0) >= 0
                        || fileName.indexOf("1080", 0) >= 0
                        || fileName.indexOf("mkv", 0) >= 0)) {
            return path + "/Film";
        }

        if (mimeType.startsWith("video/")) {
            return path + "/Video";
        }

        if (mimeType.startsWith("audio/") && fileName.indexOf("-Ring", 0) >= 0) {
            return path + "/Ringtone";
        }

        if (mimeType.startsWith("audio/")) {
            return path + "/Music";
        }

        if (mimeType.startsWith("image/")) {
            return path + "/Image";
        }

        if (mimeType.equals("application/pdf")) {
            return path + "/PDF";
        }

        if (mimeType.equals("application/x-subrip")) {
            return path + "/SubTitle";
        }

        if (mimeType.equals("application/zip")) {
            return path + "/DATA";
        }

        // Update packages are recognised by "ZeebInfo_" in the name; other APKs go to APK.
        if (mimeType.equals("application/vnd.android.package-archive") && fileName.indexOf("ZeebInfo_", 0) >= 0) {
            return path + "/Update ZeebInfo";
        }

        if (mimeType.equals("application/vnd.android.package-archive")) {
            return path + "/APK";
        }

        return path + "/Other";
    }

    /**
     * Copies a downloaded file into public Downloads storage and returns the stored file name, not
     * a full path. From API 29 it inserts a MediaStore.Downloads entry with name, MIME type and
     * relative folder, then streams the bytes into it; earlier versions write into the public
     * Download folder tree, replacing a same-named file. Throws IOException for a null context, a
     * missing source, or a failed insert, folder creation or replacement. The source is deleted
     * afterwards unless its name contains ".srt".
     */
    public static String moveFileToMediaStore(Context context, File sourceFile, String fileName) throws IOException {
        if (context == null) {
            throw new IOException("Context is null");
        }

        if (sourceFile == null || !sourceFile.exists()) {
            throw new IOException("Source file not found");
        }

        // A blank name falls back to the source file's own name.
        if (fileName == null || fileName.trim().equals("")) {
            fileName = sourceFile.getName();
        }

        String mimeType = getMimeTypeFromName(fileName);

        // MediaStore.Downloads and RELATIVE_PATH are available from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
            values.put(MediaStore.Downloads.MIME_TYPE, mimeType);
            values.put(MediaStore.Downloads.RELATIVE_PATH, buildRelativeDownloadPath(fileName, mimeType));

            Uri targetUri = context.getContentResolver().insert(
                    MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                    values
            );

            // insert returns null when the provider refuses the row.
            if (targetUri == null) {
                throw new IOException("Cannot create target uri in MediaStore");
            }

            return copyFileToUri(context, sourceFile, targetUri);
        }

        // The same relative folder is used without its "Download/" prefix because it is resolved
        // against the public Downloads directory, e.g. Download/ZeebInfo/Video becomes
        // ZeebInfo/Video.
        File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String relativePath = buildRelativeDownloadPath(fileName, mimeType)
                .replace(Environment.DIRECTORY_DOWNLOADS + "/", "");

        File targetDir = new File(baseDir, relativePath);

        if (!targetDir.exists() && !targetDir.mkdirs()) {
            throw new IOException("Cannot create target folder: " + targetDir.getAbsolutePath());
        }

        File targetFile = new File(targetDir, fileName);

        if (targetFile.exists() && !targetFile.delete()) {
            throw new IOException("Cannot replace existing file: " + targetFile.getAbsolutePath());
        }

        copyFileDirect(sourceFile, targetFile);
        // The ".srt" test uses the source name, so a subtitle stays in private storage as well as
        // being copied.
        if (sourceFile.getName().indexOf(".srt", 0) == -1) {
            if (sourceFile.exists()) {
                sourceFile.delete();
            }
        }
        // Returns just the name, matching the API 29 branch, so callers store the same kind of
        // value either way.
        return targetFile.getName();
    }

    /**
     * Byte copy in 8 KB chunks after creating the parent folder; both streams close even when a
     * read or write throws.
     */
    private static void copyFileDirect(File source, File target) throws IOException {
        if (source == null || !source.exists()) {
            throw new IOException("Source file not found");
        }

        File parent = target.getParentFile();
        // The exists check first keeps mkdirs from being treated as failed for a folder that is
        // already there.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create parent folder");
        }

        try (InputStream input = new FileInputStream(source);
             OutputStream output = new FileOutputStream(target)) {

            byte[] buffer = new byte[8192];
            int length;

            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }

            output.flush();
        }
    }

    /**
     * Streams the file into the MediaStore item, deletes the source unless its name contains
     * ".srt", and returns the DISPLAY_NAME read back from the provider, which can differ from the
     * requested name; if no row comes back, the source file's name is returned.
     */
    private static String copyFileToUri(Context context, File sourceFile, Uri targetUri) throws IOException {
        if (targetUri == null) {
            throw new IOException("Target uri is null");
        }

        try (InputStream input = new FileInputStream(sourceFile);
             OutputStream output = context.getContentResolver().openOutputStream(targetUri)) {

            // openOutputStream can return null; the try-with-resources still closes the input
            // stream as the exception leaves.
            if (output == null) {
                throw new IOException("Cannot open output stream");
            }

            byte[] buffer = new byte[8192];
            int length;

            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }

            output.flush();
        }

        if (sourceFile.getName().indexOf(".srt", 0) == -1) {
            if (sourceFile.exists()) {
                sourceFile.delete();
            }
        }


        // getName works on the File object alone, so it still yields the name after the delete
        // above.
        String finalName = sourceFile.getName();

        try (Cursor cursor = context.getContentResolver().query(
                targetUri,
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME},
                null,
                null,
                null
        )) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                finalName = cursor.getString(index);
            }
        }

        return finalName;
    }
    /**
     * Pre-API-29 helper: creates Download/folder in public storage if needed and returns a file
     * Uri for the name inside it; the file itself is not created.
     */
    private static Uri legacyDownloadUri(String folder, String fileN) {
        File publicDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folder);
        publicDir.mkdirs();
        return Uri.fromFile(new File(publicDir, fileN));
    }

    /**
     * Returns a target Uri for a new file named fileN. Below API 29 it is a file Uri under
     * Download/ZeebInfo and a category folder, created on the way; from API 29 a
     * MediaStore.Downloads row is inserted with name, MIME type and a ZeebInfo relative path
     * chosen by extension, and its Uri, or null if the insert fails, is returned. Extension checks
     * are case-sensitive, so "A.MP4" goes to Other.
     */
    public Uri createFileInMyApp(String fileN, Context context) {
        String MimeT = "";
        Uri collection;

        ContentValues contentValues = new ContentValues();

        // Each branch returns its file Uri below API 29 before any ContentValues are used.
        if (fileN.endsWith(".mp4") || fileN.endsWith(".mkv") || fileN.endsWith(".3gp")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return legacyDownloadUri("ZeebInfo/Video", fileN);
            }
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            contentValues.put(MediaStore.Video.Media.RELATIVE_PATH,Environment.DIRECTORY_DOWNLOADS + "/ZeebInfo/Video");
            MimeT = "video/*";
        }
        else if (fileN.endsWith(".mp3")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return legacyDownloadUri("ZeebInfo/Music", fileN);
            }
            collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            contentValues.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/ZeebInfo/Music");
            MimeT = "audio/*";
        }
        else if (fileN.endsWith(".jpg") || fileN.endsWith(".png")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return legacyDownloadUri("ZeebInfo/Image", fileN);
            }
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/ZeebInfo/Image");
            MimeT = "image/*";
        }
        else if (fileN.endsWith(".pdf")) {
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
                File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File publicDir = new File(baseDir, "ZeebInfo/PDF"); // مسیر نهایی
                publicDir.mkdirs(); // از قبل ساختش

                File targetFile = new File(publicDir, fileN);
                return Uri.fromFile(targetFile);


            }else{

                MimeT = "application/pdf";
                contentValues.put(MediaStore.Downloads.DISPLAY_NAME, fileN);
                contentValues.put(MediaStore.Downloads.MIME_TYPE, "application/pdf");
                contentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/ZeebInfo/PDF");

            }
        }else if (fileN.endsWith(".srt")) {
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
                File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File publicDir = new File(baseDir, "ZeebInfo/SRT"); // مسیر نهایی
                publicDir.mkdirs(); // از قبل ساختش

                File targetFile = new File(publicDir, fileN);
                return Uri.fromFile(targetFile);


            }else{
                MimeT = "application/octet-stream";
                contentValues.put(MediaStore.Downloads.DISPLAY_NAME, fileN);
                contentValues.put(MediaStore.Downloads.MIME_TYPE, "application/octet-stream");
                contentValues.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/ZeebInfo/SRT");
            }

        }else if (fileN.endsWith(".apk")) {
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
                File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File publicDir = new File(baseDir, "ZeebInfo/APK"); // مسیر نهایی
                publicDir.mkdirs(); // از قبل ساختش

                File targetFile = new File(publicDir, fileN);
                return Uri.fromFile(targetFile);


            }else{
                MimeT = "application/vnd.android.package-archive";
                contentValues.put(MediaStore.Downloads.DISPLAY_NAME, fileN);
                contentValues.put(MediaStore.Downloads.MIME_TYPE, "application/vnd.android.package-archive");
                contentValues.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/ZeebInfo/APK");
            }

        } else {
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
                File baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File publicDir = new File(baseDir, "ZeebInfo/Other"); // مسیر نهایی
                publicDir.mkdirs(); // از قبل ساختش

                File targetFile = new File(publicDir, fileN);
                return Uri.fromFile(targetFile);


            }else{
                MimeT = "*/*";
                contentValues.put(MediaStore.Downloads.DISPLAY_NAME, fileN);
                contentValues.put(MediaStore.Downloads.MIME_TYPE, "*/*");
                contentValues.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/ZeebInfo/Other");
            }

        }

        // Set last, so these overwrite the name and MIME values put in the branches; the insert
        // target is MediaStore.Downloads for every type.
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileN);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, MimeT);
        return context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

    }


    /**
     * Asks every task with the tag to pause; the row state changes later, in onPaused.
     */
    static void pause(String TAG) {
        for (DownloadTask c : taskList) {
            if (c.getTag().equals(TAG)) {
                c.pause();
            }
        }


    }

    /**
     * Resumes by task id, the value stored in the idapp column.
     */
    static void resume(int ID) {
        for (DownloadTask c : taskList) {
            if (c.getId() == ID) {
                c.resume();
            }
        }
    }

    /**
     * Builds the private save path for a download named FileName under
     * Process.PathSave(Sync.C)/ZeebInfo+/, creating folders on the way. Name markers are checked
     * before the extension: Ring with mp3, 480 or 720 with mp4, SRT with zip, ZeebInfo_ with apk,
     * then the Messenger and Social subfolders, then the extension alone. E.g. "news-720.mp4"
     * gives .../ZeebInfo+/Film/news-720.mp4 and "a.rar" gives .../ZeebInfo+/Data/a.rar.
     */
    static String getPathSave(String FileName) {
        new File(Process.PathSave(Sync.C) + "/ZeebInfo+/").mkdirs();
        // The extension is the text after the last dot of the lower-cased name; dots are swapped
        // for a marker first because String.split takes a regex. A name without a dot yields the
        // whole lower-cased name as its extension.
        String[] Partfile = FileName.toLowerCase().replace(".", "@@@@").split("@@@@");
        String FileNameE = Partfile[Partfile.length - 1];


        // Markers are matched against the original case while the extension is lower case, so
        // "Ring" and "SRT" must appear exactly as written.
        if ((FileName.indexOf("Ring", 0) >= 0) && (FileNameE.equals("mp3"))) {
            new File(Process.PathSave(Sync.C) + "/ZeebInfo+/RingTone").mkdirs();
            return Process.PathSave(Sync.C) + "/ZeebInfo+/RingTone/" + FileName;
        } else if (((FileName.indexOf("480", 0) >= 0) || (FileName.indexOf("720", 0) >= 0)) && (FileNameE.equals("mp4"))) {
            new File(Process.PathSave(Sync.C) + "/ZeebInfo+/Film").mkdirs();
            return Process.PathSave(Sync.C) + "/ZeebInfo+/Film/" + FileName;
        } else if ((FileName.indexOf("SRT", 0) >= 0) && (FileNameE.equals("zip"))) {
            new File(Process.PathSave(Sync.C) + "/ZeebInfo+/SubTitle").mkdirs();
            return Process.PathSave(Sync.C) + "/ZeebInfo+/SubTitle/" + FileName;
        } else if ((FileName.indexOf("ZeebInfo_", 0) >= 0) && (FileNameE.equals("apk"))) {
            new File(Process.PathSave(Sync.C) + "/ZeebInfo+/UpdateZeebInfo").mkdirs();
            return Process.PathSave(Sync.C) + "/ZeebInfo+/UpdateZeebInfo/" + FileName;
        } else if ((FileName.indexOf("Messenger", 0) >= 0)) {
            new File(Process.PathSave(Sync.C) + "/ZeebInfo+/Messenger").mkdirs();
            new File(Process.PathSave(Sync.C) + "/ZeebInfo+/Messenger/Image").mkdirs();
            new File(Process.PathSave(Sync.C) + "/ZeebInfo+/Messenger/Video").mkdirs();
            new File(Process.PathSave(Sync.C) + "/ZeebInfo+/Messenger/Music").mkdirs();
            new File(Process.PathSave(Sync.C) + "/ZeebInfo+/Messenger/Voice").mkdirs();
            new File(Process.PathSave(Sync.C) + "/ZeebInfo+/Messenger/Other").mkdirs();
            if ((FileName.indexOf(".3gp", 0) >= 0)) {
                return Process.PathSave(Sync.C) + "/ZeebInfo+/Messenger/Voice/" + FileName;
            } else if ((FileName.indexOf(".jpg", 0) >= 0) || (FileName.indexOf(".png", 0) >= 0) || (FileName.indexOf(".jpeg", 0) >= 0)) {
                return Process.PathSave(Sync.C) + "/ZeebInfo+/Messenger/Image/" + FileName;
            } else if ((FileName.indexOf(".mp3", 0) >= 0)) {
                return Process.PathSave(Sync.C) + "/ZeebInfo+/Messenger/Music/" + FileName;
            } else if ((FileName.indexOf(".mp4", 0) >= 0) || (FileName.indexOf(".gif", 0) >= 0 && FileName.indexOf("VIDEO", 0) >= 0)) {
                return Process.PathSave(Sync.C) + "/ZeebInfo+/Messenger/Video/" + FileName;
            } else {
                return Process.PathSave(Sync.C) + "/ZeebInfo+/Messenger/Other/" + FileName;
            }
        } else if ((FileName.indexOf("Social", 0) >= 0)) {
            new File(Process.PathSave(Sync.C) + "/ZeebInfo+/Social").mkdirs();
            new File(Process.PathSave(Sync.C) + "/ZeebInfo+/Social/Image").mkdirs();
            new File(Process.PathSave(Sync.C) + "/ZeebInfo+/Social/Video").mkdirs();
            new File(Process.PathSave(Sync.C) + "/ZeebInfo+/Social/Music").mkdirs();
            new File(Process.PathSave(Sync.C) + "/ZeebInfo+/Social/Voice").mkdirs();
            new File(Process.PathSave(Sync.C) + "/ZeebInfo+/Social/Other").mkdirs();
            if ((FileName.indexOf(".3gp", 0) >= 0)) {
                return Process.PathSave(Sync.C) + "/ZeebInfo+/Social/Voice/" + FileName;
            } else if ((FileName.indexOf(".jpg", 0) >= 0) || (FileName.indexOf(".png", 0) >= 0)) {
                return Process.PathSave(Sync.C) + "/ZeebInfo+/Social/Image/" + FileName;
            } else if ((FileName.indexOf(".mp3", 0) >= 0)) {
                return Process.PathSave(Sync.C) + "/ZeebInfo+/Social/Music/" + FileName;
            } else if ((FileName.indexOf(".mp4", 0) >= 0) || (FileName.indexOf(".gif", 0) >= 0 && FileName.indexOf("VIDEO", 0) >= 0)) {
                return Process.PathSave(Sync.C) + "/ZeebInfo+/Social/Video/" + FileName;
            } else {
                return Process.PathSave(Sync.C) + "/ZeebInfo+/Social/Other/" + FileName;
            }
        } else {
            // Fallback by extension alone: mkv goes to Film, zip and rar to Data, unknown
            // extensions to other.
            switch (FileNameE) {
                case "mp3":
                    new File(Process.PathSave(Sync.C) + "/ZeebInfo+/Music").mkdirs();
                    return Process.PathSave(Sync.C) + "/ZeebInfo+/Music/" + FileName;
                case "mp4":
                    new File(Process.PathSave(Sync.C) + "/ZeebInfo+/Video").mkdirs();
                    return Process.PathSave(Sync.C) + "/ZeebInfo+/Video/" + FileName;
                case "jpg":
                case "png":
                case "jpeg":
                case "gif":
                    new File(Process.PathSave(Sync.C) + "/ZeebInfo+/Image").mkdirs();
                    return Process.PathSave(Sync.C) + "/ZeebInfo+/Image/" + FileName;
                case "3gp":
                    new File(Process.PathSave(Sync.C) + "/ZeebInfo+/Voice").mkdirs();
                    return Process.PathSave(Sync.C) + "/ZeebInfo+/Voice/" + FileName;
                case "srt":
                    new File(Process.PathSave(Sync.C) + "/ZeebInfo+/SubTitle").mkdirs();
                    return Process.PathSave(Sync.C) + "/ZeebInfo+/SubTitle/" + FileName;
                case "zip":
                case "rar":
                    new File(Process.PathSave(Sync.C) + "/ZeebInfo+/Data").mkdirs();
                    return Process.PathSave(Sync.C) + "/ZeebInfo+/Data/" + FileName;
                case "mkv":
                    new File(Process.PathSave(Sync.C) + "/ZeebInfo+/Film").mkdirs();
                    return Process.PathSave(Sync.C) + "/ZeebInfo+/Film/" + FileName;
                case "apk":
                    new File(Process.PathSave(Sync.C) + "/ZeebInfo+/App").mkdirs();
                    return Process.PathSave(Sync.C) + "/ZeebInfo+/App/" + FileName;
                case "pdf":
                    new File(Process.PathSave(Sync.C) + "/ZeebInfo+/PDF").mkdirs();
                    return Process.PathSave(Sync.C) + "/ZeebInfo+/PDF/" + FileName;
                default:
                    new File(Process.PathSave(Sync.C) + "/ZeebInfo+/other").mkdirs();
                    return Process.PathSave(Sync.C) + "/ZeebInfo+/other/" + FileName;
            }
        }

    }

    /**
     * Shows an action list for the tapped row, built from its state: "100" offers open (0) and
     * remove from list (5); "0" and "1" offer pause (1); "-1" offers resume (3); "-10" offers
     * resume and pause; every unfinished state also gets full delete (2). A "-2" row therefore
     * gets only delete. The chosen action runs after the dialog closes, and refreshUI follows
     * every choice.
     */
    public void MessageClick(int position) {

        try {
            LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View promptsView = li.inflate(R.layout.selectmessage, null);
            final List<ListAD.SelectItem> options = new ArrayList<ListAD.SelectItem>();
            // position indexes LiSET, the list the adapter shows, so the menu reads the row the
            // user tapped.
            String State = FRAGShowDownload.LiSET.get(position).state;
            ListAD.SelectItem option = new ListAD.SelectItem();
            if (State.equals("100")) {
                option.ID = 0;
                option.Image = "start";
                option.Name = "اجرای فایل";
                options.add(option);
                option = new ListAD.SelectItem();
                option.ID = 5;
                option.Image = "delete";
                option.Name = "حذف از لیست";
                options.add(option);
            }
            // For "0", "1", "-1" and the first entry of "-10", the option object created above is
            // filled and added; every further option is a new object.
            if (State.equals("0")) {
                option.ID = 1;
                option.Image = "pause";
                option.Name = "توقف دانلود";
                options.add(option);

            }
            if (State.equals("1")) {
                option.ID = 1;
                option.Image = "pause";
                option.Name = "توقف دانلود";
                options.add(option);

            }
            if (State.equals("-10")) {
                option.ID = 3;
                option.Image = "downloadicon";
                option.Name = "ادامه دانلود";
                options.add(option);
                option = new ListAD.SelectItem();
                option.ID = 1;
                option.Image = "pause";
                option.Name = "توقف ادامه دانلود";
                options.add(option);
            }
            if (State.equals("-1")) {
                option.ID = 3;
                option.Image = "downloadicon";
                option.Name = "ادامه دانلود";
                options.add(option);

            }
            // Added after any state-specific entries, so delete is the last entry for unfinished
            // rows.
            if (!State.equals("100")) {

                option = new ListAD.SelectItem();
                option.ID = 2;
                option.Image = "delete";
                option.Name = "حذف کامل فایل و پروسه دانلود";
                options.add(option);

            }

            ListView lsv = promptsView.findViewById(R.id.selectMessage);
            if (Sync.Night) {
                lsv.setBackgroundColor(Color.parseColor("#404040"));
            }
            ShowItemSelectAlert listAdapter = new ShowItemSelectAlert(getActivity(), R.layout.rowyoutext2, options);
            lsv.setAdapter(listAdapter);

            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            alertDialogBuilder.setView(promptsView);
            final androidx.appcompat.app.AlertDialog dialog = alertDialogBuilder.create();
            lsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    dialog.hide();
                    dialog.dismiss();
                    // Action ids: 0 open file, 1 pause, 2 delete file and download, 3 resume, 5
                    // delete the record only, 7 share through FileProvider, 8 browse the folder in
                    // FileExplorer.
                    switch (options.get(arg2).ID) {
                        case 0:
                            open_file(FRAGShowDownload.LiSET.get(position).PathSave);
                            break;
                        case 1:
                            try {
                                pause(FRAGShowDownload.LiSET.get(position).ID);
                                RefreshNameTAB(false);

                            } catch (Exception e) {
                            }
                            break;
                        case 3:

                            // countDown is resynced from the table first, so the limit in
                            // RequestDownload reflects the rows now running or starting.
                            countDown = DataBase.RunQueryWithResultMain("select * from TDownload where State='1' or State='0'").getCount();
                            try {
                                // For an unfinished row PathSave ends with the ID, because
                                // getPathSave appends it, so the last segment is passed as the ID
                                // together with the stored title and URL.
                                String[] strSort = FRAGShowDownload.LiSET.get(position).PathSave.split("/");
                                RequestDownload(FRAGShowDownload.LiSET.get(position).Title, FRAGShowDownload.LiSET.get(position).URL, strSort[strSort.length - 1]);
                                RefreshNameTAB(false);
                            } catch (Exception e) {

                            }
                            break;
                        case 2:
                            // A completed row asks for confirmation; confirming deletes the row,
                            // reloads Li and updates the tab titles before calling Remove for the
                            // same ID.
                            if (FRAGShowDownload.LiSET.get(position).state.equals("100")) {
                                // The confirmation dialogs are built on Downloader.AC, so that
                                // activity must exist.
                                final androidx.appcompat.app.AlertDialog alertDialog4 = new androidx.appcompat.app.AlertDialog.Builder(Downloader.AC).create();
                                alertDialog4.setCancelable(false);

                                alertDialog4.setMessage("آیا میخواهید فایل مورد نظر را به طور کامل پاک کنید ؟");

                                // Styling runs in onShow because the dialog's buttons exist only
                                // once it is shown.
                                alertDialog4.setOnShowListener(new AlertDialog.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialog) {
                                        Typeface tf = appFont(Sync.C);
                                        Button btnPos = alertDialog4.getButton(DialogInterface.BUTTON_POSITIVE);
                                        btnPos.setTextSize(13);
                                        btnPos.setBackgroundColor(Color.parseColor("#462500"));
                                        btnPos.setTextColor(Color.parseColor("#FFFFFF"));
                                        btnPos.setTypeface(tf);

                                        Button btnNetu = alertDialog4.getButton(DialogInterface.BUTTON_NEGATIVE);
                                        btnNetu.setTextSize(13);
                                        btnNetu.setTextColor(Color.parseColor("#E1163C"));
                                        btnNetu.setTypeface(tf);
                                    }
                                });

                                alertDialog4.setButton(DialogInterface.BUTTON_POSITIVE, "حذف", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        DataBase.RunQueryMain("Delete from TDownload where ID=" + sqlText(FRAGShowDownload.LiSET.get(position).ID));
                                        ListFil();
                                        RefreshNameTAB(false);
                                        try {
                                            Remove(FRAGShowDownload.LiSET.get(position).ID);

                                        } catch (Exception e) {

                                        }

                                    }

                                });
                                alertDialog4.setButton(DialogInterface.BUTTON_NEGATIVE, "بازگشت", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                alertDialog4.show();
                                // After show the message, title and button views exist, and the
                                // font is applied to each of them.
                                TextView messageText1 = alertDialog4.findViewById(android.R.id.message);
                                TextView title1 = alertDialog4.findViewById(R.id.alertTitle);
                                Button bt1 = alertDialog4.findViewById(android.R.id.button1);
                                Button bt2 = alertDialog4.findViewById(android.R.id.button2);
                                Button bt3 = alertDialog4.findViewById(android.R.id.button3);
                                Typeface tf = appFont(messageText1.getContext());
                                messageText1.setTypeface(tf);
                                title1.setTypeface(tf);
                                bt1.setTypeface(tf);
                                bt2.setTypeface(tf);
                                bt3.setTypeface(tf);
                            } else {
                                try {
                                    // An unfinished row goes through Remove first, which cancels
                                    // its task and deletes files at its save path; then the row is
                                    // deleted and Li reloaded.
                                    Remove(FRAGShowDownload.LiSET.get(position).ID);

                                } catch (Exception e) {

                                }
                                DataBase.RunQueryMain("Delete from TDownload where ID=" + sqlText(FRAGShowDownload.LiSET.get(position).ID));
                                ListFil();
                                RefreshNameTAB(false);
                            }
                            refreshUI();
                            break;
                        // Deletes only the record after confirmation; the downloaded file stays
                        // where it is.
                        case 5: {
                            final androidx.appcompat.app.AlertDialog alertDialog4 = new androidx.appcompat.app.AlertDialog.Builder(Downloader.AC).create();
                            alertDialog4.setCancelable(false);

                            alertDialog4.setMessage("آیا میخواهید این رکورد را پاک کنید ؟ با پاک کردن این رکورد فایل مورد نظر داخل کارت حافظه شما به صورت ذخیره باقی خواهد ماند");

                            alertDialog4.setOnShowListener(new AlertDialog.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    Typeface tf = appFont(Sync.C);
                                    Button btnPos = alertDialog4.getButton(DialogInterface.BUTTON_POSITIVE);
                                    btnPos.setTextSize(13);
                                    btnPos.setBackgroundColor(Color.parseColor("#462500"));
                                    btnPos.setTextColor(Color.parseColor("#FFFFFF"));
                                    btnPos.setTypeface(tf);

                                    Button btnNetu = alertDialog4.getButton(DialogInterface.BUTTON_NEGATIVE);
                                    btnNetu.setTextSize(13);
                                    btnNetu.setTextColor(Color.parseColor("#E1163C"));
                                    btnNetu.setTypeface(tf);
                                }
                            });

                            alertDialog4.setButton(DialogInterface.BUTTON_POSITIVE, "حذف", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    DataBase.RunQueryMain("Delete from TDownload where ID=" + sqlText(FRAGShowDownload.LiSET.get(position).ID));
                                    ListFil();
                                    RefreshNameTAB(false);
                                    refreshUI();

                                }

                            });
                            alertDialog4.setButton(DialogInterface.BUTTON_NEGATIVE, "بازگشت", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog4.show();
                            TextView messageText1 = alertDialog4.findViewById(android.R.id.message);
                            TextView title1 = alertDialog4.findViewById(R.id.alertTitle);
                            Button bt1 = alertDialog4.findViewById(android.R.id.button1);
                            Button bt2 = alertDialog4.findViewById(android.R.id.button2);
                            Button bt3 = alertDialog4.findViewById(android.R.id.button3);
                            Typeface tf = appFont(messageText1.getContext());
                            messageText1.setTypeface(tf);
                            title1.setTypeface(tf);
                            bt1.setTypeface(tf);
                            bt2.setTypeface(tf);
                            bt3.setTypeface(tf);
                            break;
                        }
                        case 7:
                            try {

                                // Shares the file at PathSave through the app's FileProvider
                                // authority with the MIME type the resolver reports; nothing
                                // happens if the file is missing.
                                Intent share = new Intent(Intent.ACTION_SEND);
                                File F = new File(FRAGShowDownload.LiSET.get(position).PathSave);
                                if (F.exists()) {
                                    File F1 = new File(FRAGShowDownload.LiSET.get(position).PathSave);
                                    Uri contentUri = FileProvider.getUriForFile(getActivity(), "in.prirero.messenger.ui.download.provider", F1);
                                    String mimeType = getActivity().getContentResolver().getType(contentUri);
                                    share.setType(mimeType);
                                    share.putExtra(Intent.EXTRA_STREAM, contentUri);
                                    startActivity(Intent.createChooser(share, "Share File"));
                                }
                            } catch (Exception e) {

                            }
                            break;
                        case 8:
                            // Opens FileExplorer in file-manager mode at the folder holding
                            // PathSave, found by cutting "/" plus the last segment out of the
                            // path.
                            String[] strSort = FRAGShowDownload.LiSET.get(position).PathSave.split("/");
                            Intent intent = new Intent(Sync.C, FileExplorer.class);
                            intent.putExtra("EnableAnySelect", false);
                            intent.putExtra("FirstPath", FRAGShowDownload.LiSET.get(position).PathSave.replace("/" + strSort[strSort.length - 1], ""));
                            intent.putExtra("FileManager", true);
                            startActivity(intent);

                            break;
                    }
                    // Runs after every choice; deletions made in a confirmation dialog refresh
                    // again when confirmed.
                    refreshUI();


                }
            });

            dialog.show();
        } catch (Exception e) {

        }

    }

    /**
     * Finds a file by exact display name in MediaStore, searching video, audio, images and, from
     * API 29, Downloads, and opens the first match. APKs go through the install checks and return
     * true even when the install could not start; other files open with ACTION_VIEW and a read
     * grant. Returns false when nothing matches, no app handles the file or anything throws, so
     * the caller can try the path instead.
     */
    public boolean openDownloadedFileByName(Context context, String fileName) {
        String mimeType = "*/*";
        Uri uri = null;
        Intent intent = null;
        try {
            ContentResolver resolver = context.getContentResolver();

            // آرایه پروژکشن برای ستون‌های مدیا استور
            String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE};
            // The name is bound as a selection argument, so it needs no escaping.
            String selection = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
            String[] selectionArgs = {fileName};

            // بررسی در مدیا ویدئو
            try (Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                    mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                    uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                }
            }

            // اگر پیدا نشد، بررسی در مدیا موزیک
            if (uri == null) {
                try (Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                        mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                        uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                    }
                }
            }

            // اگر پیدا نشد، بررسی در مدیا تصاویر
            if (uri == null) {
                try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                        mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                        uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    }
                }
            }

            // اگر هنوز پیدا نشده، بررسی در مدیا دانلود (Android 10+)
            if (uri == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try (Cursor cursor = resolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                        mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                        uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                ? ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id)
                                : null;
                    }
                }
            }

            if (uri == null) return false; // فایل پیدا نشد

            // اگر فایل APK است، نصب باید انجام شود
            if (fileName.indexOf(".apk", 0) >= 0) {
                // When installs are blocked or a permission must be granted first, the user has
                // already been redirected, so true keeps the caller from retrying by path.
                if (!prepareApkInstall(context, fileName)) {
                    return true;
                }

                if (!startApkInstallIntent(context, uri)) {
                    Toast.makeText(context, "خطا در نصب APK", Toast.LENGTH_SHORT).show();
                }

                return true;
            }

            // ساخت Intent برای باز کردن فایل
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // شروع اکتیویتی
            context.startActivity(intent);
            return true;

        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "هیچ برنامه‌ای برای باز کردن این فایل نصب نیست", Toast.LENGTH_SHORT).show();
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens a downloaded file by name or path. The last path segment is first looked up in
     * MediaStore; if that fails, an APK is resolved from the path or its Download/ZeebInfo
     * location and handed to the installer, and any other file is resolved the same way and opened
     * through the FileProvider with the resolver's MIME type. Errors are swallowed apart from the
     * install toasts.
     */
    public void open_file(String path) {
        try {

            String[] strSort = path.split("/");
            String fileName = strSort[strSort.length - 1];
            // Completed copies are registered in MediaStore under their file name, which is why
            // this lookup uses only the last segment.
            if (openDownloadedFileByName(Sync.C, fileName)) {
                return;
            }


            // Downloader.AC must exist for the permission check and message.
            if (!checkAndRequestStoragePermission(Downloader.AC)) {
                REQPermtion.ShowMessage(Downloader.AC, 1, 100);
                return;
            }


            String FileName = strSort[strSort.length - 1];

            // The APK branch tries the raw path first, then the public location GetDownload
            // computes relative to external storage.
            if (FileName.indexOf(".apk", 0) >= 0) {
                File apkFile = new File(path);

                if (!apkFile.exists()) {
                    apkFile = new File(Environment.getExternalStorageDirectory(), GetDownload(path));
                }

                if (!prepareApkInstall(getActivity(), FileName)) {
                    return;
                }

                try {
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // From API 24 a file Uri cannot be handed to another app, so a
                        // FileProvider content Uri is used there.
                        uri = FileProvider.getUriForFile(
                                getActivity(),
                                "in.prirero.messenger.ui.download.provider", apkFile);
                    } else {
                        uri = Uri.fromFile(apkFile);
                    }

                    if (!startApkInstallIntent(getActivity(), uri)) {
                        Toast.makeText(getActivity(), "خطا در نصب APK", Toast.LENGTH_SHORT).show();
                    }

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "هیچ برنامه‌ای برای نصب APK پیدا نشد", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "خطا در نصب APK: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            } else {
                String FilePath = GetDownload(path);
                File file;

                // An existing path is used directly; otherwise the GetDownload result counts as
                // absolute when it contains the package name and as relative to external storage
                // otherwise.
                if (new File(path).exists()) {

                    file = new File(path);

                } else {
                    if (FilePath.indexOf("in.prirero.messenger", 0) >= 0) {
                        file = new File(FilePath);
                    } else {


                        file = new File(Environment.getExternalStorageDirectory(), FilePath);
                    }
                }

                // getUriForFile throws for a file outside the provider's configured folders, and
                // the open is then skipped by the outer catch.
                Uri URI = FileProvider.getUriForFile(Downloader.AC, "in.prirero.messenger.ui.download.provider", file);
                String mimeType = Downloader.AC.getContentResolver().getType(URI);

                Intent install = new Intent(Intent.ACTION_VIEW);

                install.setDataAndType(URI, mimeType);
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(install);

            }


        } catch (Exception e) {

        }
    }

    /**
     * Returns true only when an APK install may proceed. The context falls back through the given
     * one, the fragment's activity, Downloader.AC and Sync.C. When canInstall forbids installs it
     * shows manual instructions; on API 26+ without the unknown-sources permission it opens that
     * settings page for this package with a toast, or the security settings if that fails; both
     * cases return false.
     */
    private boolean prepareApkInstall(Context context, String fileName) {
        if (context == null) {
            context = getActivity();
        }

        if (context == null) {
            context = Downloader.AC;
        }

        if (context == null) {
            context = Sync.C;
        }

        if (!canInstall()) {
            showManualApkInstallDialog(fileName);
            return false;
        }

        // canRequestPackageInstalls exists from API 26; below it there is no per-app permission to
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !context.getPackageManager().canRequestPackageInstalls()) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                Toast.makeText(context,
                        "اجازه نصب از این برنامه را فعال کنید و دوباره فایل را اجرا کنید",
                        Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                try {
                    Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception ignored) {
                }
            }

            return false;
        }

        return true;
    }

    /**
     * Tries ACTION_VIEW with the APK MIME type, then ACTION_INSTALL_PACKAGE, each with a read
     * grant; returns false for a null argument or when both launches throw.
     */
    private boolean startApkInstallIntent(Context context, Uri uri) {
        if (context == null || uri == null) {
            return false;
        }

        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            context.startActivity(install);
            return true;
        } catch (Exception e) {

        }

        try {
            Intent fallback = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            fallback.setData(uri);
            fallback.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            fallback.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fallback.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(fallback);
            return true;
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Tells the user where the APK sits so it can be installed from a file manager. The context
     * falls back through the activity, Downloader.AC and Sync.C, and nothing is shown if all are
     * null; views missing from the dialog are skipped when applying the font.
     */
    private void showManualApkInstallDialog(String fileName) {
        try {
            Context context = getActivity();

            if (context == null) {
                context = Downloader.AC;
            }

            if (context == null) {
                context = Sync.C;
            }

            if (context == null) {
                return;
            }

            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setCancelable(false);

            String message = " " +
                    "برای نصب به لیست برنامه های گوشی مراجعه کنید و برنامه مدیریت فایل انتخاب کنید\n" +
                    "->پوشه Download\n" +
                    "->پوشه Zeebinfo\n" +
                    "->پوشه APK\n" +
                    "فایل ->" + fileName + "\n\n" +
                    "Download/ZeebInfo/Apk/" + fileName;

            // Update packages named with "ZeebInfo_" point to the Update ZeebInfo folder instead.
            if (fileName != null && fileName.indexOf("ZeebInfo_", 0) >= 0) {
                message = " " +
                        "برای نصب به لیست برنامه های گوشی مراجعه کنید و برنامه مدیریت فایل انتخاب کنید\n" +
                        "->پوشه Download\n" +
                        "->پوشه Zeebinfo\n" +
                        "->پوشه Update ZeebInfo\n" +
                        "فایل ->" + fileName + "\n\n" +
                        "Download/Zeebinfo/Update ZeebInfo/" + fileName;
            }

            alertDialog.setMessage(message);

            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "بازگشت",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            alertDialog.show();

            TextView messageText = alertDialog.findViewById(android.R.id.message);
            TextView title = alertDialog.findViewById(R.id.alertTitle);

            Button bt = alertDialog.findViewById(android.R.id.button1);
            Button bt2 = alertDialog.findViewById(android.R.id.button2);
            Button bt3 = alertDialog.findViewById(android.R.id.button3);

            Typeface tf = appFont(context);

            if (messageText != null) {
                messageText.setTypeface(tf);
            }

            if (title != null) {
                title.setTypeface(tf);
            }

            if (bt != null) {
                bt.setTypeface(tf);
            }

            if (bt2 != null) {
                bt2.setTypeface(tf);
            }

            if (bt3 != null) {
                bt3.setTypeface(tf);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Maps a path to where the completion copy stored the file, relative to external storage. An
     * existing non-APK path comes back unchanged; otherwise the result is Download/ZeebInfo, the
     * Messenger or Social folder, the category folder and the last path segment. It mirrors
     * buildRelativeDownloadPath but searches the markers in the whole path; e.g.
     * "/x/tone-Ring.mp3" gives Download/ZeebInfo/Ringtone/tone-Ring.mp3.
     */
    public String GetDownload(String path) {
        // APK paths are rebuilt even when the file exists.
        if (new File(path).exists() && path.indexOf(".apk", 0) == -1) {
            return path;
        }
        String[] strSort = path.split("/");

        String mimeType = getMimeTypeFromName(path);
        String suffix = "";

        if (path.indexOf("-Messenger", 0) >= 0) {
            suffix = "/Messenger";
        } else if (path.indexOf("-Social", 0) >= 0) {
            suffix = "/Social";
        }

        // As in buildRelativeDownloadPath, a 3gp file's "video/3gpp" type sends it to Audio.
        if (mimeType.indexOf("3gp", 0) > 0) {
            return Environment.DIRECTORY_DOWNLOADS
                    + "/ZeebInfo"
                    + suffix
                    + "/Audio/"
                    + strSort[strSort.length - 1];
        }

        if (mimeType.startsWith("video/") && (
                path.indexOf("480", 0) >= 0
                        || path.indexOf("720", 0) >= 0
                        || path.indexOf("1080", 0) >= 0
                        || path.indexOf("mkv", 0) >= 0)) {
            return Environment.DIRECTORY_DOWNLOADS
                    + "/ZeebInfo"
                    + suffix
                    + "/Film/"
                    + strSort[strSort.length - 1];
        }

        if (mimeType.startsWith("video/")) {
            return Environment.DIRECTORY_DOWNLOADS
                    + "/ZeebInfo"
                    + suffix
                    + "/Video/"
                    + strSort[strSort.length - 1];
        }

        if (mimeType.startsWith("audio/") && path.indexOf("-Ring", 0) >= 0) {
            return Environment.DIRECTORY_DOWNLOADS
                    + "/ZeebInfo"
                    + suffix
                    + "/Ringtone/"
                    + strSort[strSort.length - 1];
        }

        if (mimeType.startsWith("audio/")) {
            return Environment.DIRECTORY_DOWNLOADS
                    + "/ZeebInfo"
                    + suffix
                    + "/Music/"
                    + strSort[strSort.length - 1];
        }

        if (mimeType.startsWith("image/")) {
            return Environment.DIRECTORY_DOWNLOADS
                    + "/ZeebInfo"
                    + suffix
                    + "/Image/"
                    + strSort[strSort.length - 1];
        }

        if (mimeType.equals("application/pdf")) {
            return Environment.DIRECTORY_DOWNLOADS
                    + "/ZeebInfo"
                    + suffix
                    + "/PDF/"
                    + strSort[strSort.length - 1];
        }

        if (mimeType.equals("application/vnd.android.package-archive")
                && path.indexOf("ZeebInfo_", 0) >= 0) {
            return Environment.DIRECTORY_DOWNLOADS
                    + "/ZeebInfo"
                    + suffix
                    + "/Update ZeebInfo/"
                    + strSort[strSort.length - 1];
        }

        if (mimeType.equals("application/vnd.android.package-archive")) {
            return Environment.DIRECTORY_DOWNLOADS
                    + "/ZeebInfo"
                    + suffix
                    + "/APK/"
                    + strSort[strSort.length - 1];
        }

        if (mimeType.equals("application/x-subrip")) {
            return Environment.DIRECTORY_DOWNLOADS
                    + "/ZeebInfo"
                    + suffix
                    + "/SubTitle/"
                    + strSort[strSort.length - 1];
        }

        if (mimeType.equals("application/zip")) {
            return Environment.DIRECTORY_DOWNLOADS
                    + "/ZeebInfo"
                    + suffix
                    + "/DATA/"
                    + strSort[strSort.length - 1];
        }

        return Environment.DIRECTORY_DOWNLOADS
                + "/ZeebInfo"
                + suffix
                + "/Other/"
                + strSort[strSort.length - 1];
    }


    /**
     * Tries to show a folder in the device's own file manager, chosen by the lower-cased
     * Build.BRAND with manufacturer-specific activity names and path extras; other brands get a
     * plain ACTION_VIEW on the folder's file Uri. If no such activity exists, the system folder
     * picker opens instead, starting at the folder on API 26+, which requires the context to be an
     * Activity.
     */
    public void openFolderInFileManager(Context context, File folder) {
        if (!folder.exists()) {
            Toast.makeText(context, "Folder does not exist", Toast.LENGTH_SHORT).show();
            return;
        }

        // Lower-cased so the switch matches however the brand string is capitalised.
        String brand = Build.BRAND.toLowerCase();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            switch (brand) {
                case "samsung":
                    intent.setClassName(
                            "com.sec.android.app.myfiles",
                            "com.sec.android.app.myfiles.folderlist.FolderListActivity"
                    );
                    intent.putExtra("home", folder.getAbsolutePath());
                    break;

                case "xiaomi":
                    intent.setClassName(
                            "com.mi.android.globalFileexplorer",
                            "com.mi.android.globalFileexplorer.activity.FileExplorerActivity"
                    );
                    intent.putExtra("path", folder.getAbsolutePath());
                    break;

                case "huawei":
                    intent.setClassName(
                            "com.huawei.filemanager",
                            "com.huawei.filemanager.activity.MainActivity"
                    );
                    intent.putExtra("path", folder.getAbsolutePath());
                    break;

                case "oppo":
                case "realme":
                    intent.setClassName(
                            "com.coloros.filemanager",
                            "com.coloros.filemanager.activity.FileExplorerActivity"
                    );
                    intent.putExtra("path", folder.getAbsolutePath());
                    break;

                case "vivo":
                    intent.setClassName(
                            "com.vivo.filemanager",
                            "com.vivo.filemanager.activity.FileManagerActivity"
                    );
                    intent.putExtra("path", folder.getAbsolutePath());
                    break;

                case "oneplus":
                    intent.setClassName(
                            "com.oneplus.filemanager",
                            "com.oneplus.filemanager.activity.FileManagerActivity"
                    );
                    intent.putExtra("path", folder.getAbsolutePath());
                    break;

                // Brands without their own entry fall back to a generic view intent.
                default:
                    intent.setDataAndType(Uri.fromFile(folder), "*/*");
                    break;
            }

            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // fallback: SAF DocumentsUI
            Intent safIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

            // Android 8+ (API 26+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                safIntent.putExtra(
                        DocumentsContract.EXTRA_INITIAL_URI,
                        Uri.fromFile(folder)
                );
            }

            // Request code 1234 identifies the picker result in the activity; a failure shows a
            // toast.
            try {
                // باز کردن DocumentsUI با startActivityForResult
                ((Activity) context).startActivityForResult(safIntent, 1234);
            } catch (Exception ex) {
                Toast.makeText(context, "Cannot open folder", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes any file at NameDown, queues a DownloadManager request whose destination is NameDown
     * parsed as a Uri, and registers a receiver that, on a download-complete broadcast, opens that
     * Uri with the MIME type DownloadManager reports and then unregisters itself. Needs an
     * attached activity; errors are swallowed.
     */
    void StartAPK(String NameDown) {

        try {
            Uri uri = Uri.parse(NameDown);
            File F = new File(NameDown);
            if (F.exists()) {
                F.delete();
            }

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(""));
            request.setDescription("نصب نرم افزار");
            request.setTitle("نصب");

            request.setDestinationUri(uri);


            // get download service and enqueue file
            final DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            long downloadId = manager.enqueue(request);


            BroadcastReceiver onComplete = new BroadcastReceiver() {
                public void onReceive(Context ctxt, Intent intent) {


                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    install.setDataAndType(uri,
                            manager.getMimeTypeForDownloadedFile(downloadId));
                    startActivity(install);
                    getActivity().unregisterReceiver(this);

                }
            };

            // register receiver for when the download is complete
            getActivity().registerReceiver(onComplete,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


        } catch (Exception e) {
        }
    }


    /**
     * Sets the two tab titles of Downloader.AC2 with counts: the first shows rows in state "1",
     * the second rows in "100", each as " (n)", e.g. three finished rows add " (3)". With
     * activeAutoTab and no running row, the completed tab is selected. Rows in state "0" are not
     * counted as running here.
     */
    void RefreshNameTAB(boolean activeAutoTab) {
        try {

            Cursor CDa = DataBase.RunQueryWithResultMain("Select * from TDownload where state='100'");

            Cursor CDone = DataBase.RunQueryWithResultMain("Select * from TDownload where state='1'");

            String sizeDon = "";
            // The count suffix is left out at zero.
            if (CDa.getCount() != 0) {
                sizeDon = " (" + CDa.getCount() + ")";
            }
            String sizeLoad = "";
            if (CDone.getCount() != 0) {
                sizeLoad = " (" + CDone.getCount() + ")";
            }
            CDa.close();
            CDone.close();
            // Titles change only once Downloader.AC2 has its tab host; otherwise they stay as they
            // are.
            if (Downloader.AC2 != null && Downloader.AC2.mTabHost != null) {
                TabWidget widget = Downloader.AC2.mTabHost.findViewById(android.R.id.tabs);
                View tabView = widget.getChildTabViewAt(0);
                TextView tv = tabView.findViewById(android.R.id.title);
                tv.setText("در حال دانلود" + sizeLoad);
                View tabView1 = widget.getChildTabViewAt(1);
                TextView tv1 = tabView1.findViewById(android.R.id.title);
                tv1.setText("دانلود شده" + sizeDon);
                if (activeAutoTab) {
                    if (Downloader.AC2 != null && Downloader.AC2.mTabHost != null) {
                        if (sizeLoad.equals("")) {
                            Downloader.AC2.mTabHost.setCurrentTab(1);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }


    }

    /**
     * Installs are offered unless Data.Source is "Cafe", in which case prepareApkInstall shows the
     * manual instructions instead.
     */
    private boolean canInstall() {


            switch (Data.Source
            ) {
                case "Cafe":

                    return false;

            }
            return true;




    }

    /**
     * open_file treats true as permission granted; false makes it show the permission message and
     * stop.
     */
    public static boolean checkAndRequestStoragePermission(Activity activity) {
        return true;
    }


}
