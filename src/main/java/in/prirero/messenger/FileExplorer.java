/*
 * Browses a device directory and lists its folders and supported media, or every file in
 * file-manager mode. The user can preview one file or several and confirm them as the result.
 * Getting is the single entry for loading a directory: it reads the folder through GetDirAndFile,
 * orders it with Sort, and binds a fresh adapter to either the list or the grid view. Taps go
 * through SelectPath and SelectPathLong, which descend into folders, toggle multi-select, or hand
 * one path (or several joined with "~") to PlayAndSendFile; its confirm button stores that string
 * in the static Result and finishes. Search, sort and layout state live in fields these methods
 * share, and the sort and layout choices are saved in the settings table. onActivityResult takes
 * picks from the system pickers, turns them into file paths and feeds them into the same confirm
 * dialog.
 */
package in.prirero.messenger;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the browsing state for one screen. AC points at the live instance from onCreate until
 * onDestroy. Result carries the confirmed selection and is public static, so it can still be read
 * after finish().
 */
public class FileExplorer extends AppCompatActivity {
   public static FileExplorer AC = null;
    /**
     * Current order: 0 is newest first by modification time, 1 is A to Z and 2 is Z to A by first
     * letter. The value is loaded from the settings row and equals the row position picked in the
     * sort dialog.
     */
    int SORT = 0;
    /**
     * 0 shows entries in the list view and 1 in the grid view. Getting switches visibility to
     * match and builds each new adapter with this value.
     */
    int LAYOUT = 0;
    /**
     * Directory currently shown. onBackPressed derives the parent from it, and the layout toggle
     * reloads it.
     */
    String PathNow = "";
    /**
     * Root of browsing: back navigation stops here and closes the activity instead of going
     * further up.
     */
    String FirstPath = "";
    /**
     * When true, every file is listed and file taps open the open/share/delete actions instead of
     * the send dialog.
     */
    boolean FileManager = false;
    /**
     * Allows long-press multi-select of files when not in file-manager mode.
     */
    boolean EnableAnySelect = false;
    /**
     * Confirmed selection: one full path or several joined with "~". It is reset to empty in
     * onCreate and written only when the user accepts the send dialog.
     */
    public static String Result = "";
    /**
     * Entries currently given to the adapter. A search refills this same list in place with
     * matches taken from BackupList.
     */
    List<ListAD.FileExplrer> ListNow = new ArrayList<ListAD.FileExplrer>();
    /**
     * One entry per folder entered, holding the parent path and the index tapped there. Getting
     * consumes the entry when that parent is shown again, so the view scrolls back to the folder
     * the user came from.
     */
    List<ListAD.ScrollExplorer> ScrollSave = new ArrayList<ListAD.ScrollExplorer>();
    /**
     * Unfiltered copy of the directory listing used by search. Each Getting empties it, so the
     * next search takes a snapshot of the new directory.
     */
    List<ListAD.FileExplrer> BackupList = new ArrayList<ListAD.FileExplrer>();
    GridView gridviewexplorer;
    ListView listviewexplorer;
    ShowListFileExplorer adapter;
    /**
     * True while multi-select is on. Folder taps are then ignored and file taps toggle a mark
     * instead of opening the dialog.
     */
    boolean StateLong = false;
    /**
     * True while the search bar replaces the toolbar title. Back and menu taps close it first.
     */
    boolean ShowSearch = false;
    int countStep = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before anything else so crashes during setup reach the tagged handler.
        // Thread.setDefaultUncaughtExceptionHandler applies to every thread of the process, not
        // only to this activity.
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("explorer"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_explorer);
        // Clearing here keeps a value left from an earlier session from being taken as this
        // session's selection.
        Result = "";
        AC = this;
        Intent mIntent = getIntent();
        if (mIntent != null){
            EnableAnySelect = mIntent.getBooleanExtra("EnableAnySelect", false);
            FileManager = mIntent.getBooleanExtra("FileManager", false);
            // The extra may be absent, which leaves FirstPath null. The start-folder logic below
            // replaces null or empty with the default save path.
            try {
                FirstPath = mIntent.getStringExtra("FirstPath");
            }catch (Exception ignored){

            }
        }


        final FloatingActionButton fab = findViewById(R.id.btnFileManager1);

        final FloatingActionButton fab2 = findViewById(R.id.btnFileManager2);


        // Second button opens the gallery picker for images and videos. Its result reaches
        // onActivityResult with request code 22, which takes the generic handling there.
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkWriteExternalPermission() == false) {
                    REQPermtion.ShowMessage(FileExplorer.this, 1, 19);
                } else {
                    MyApp.SELECTFILE = true;
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/* video/*");
                    startActivityForResult(intent, 22);
                }
            }
        });
        // First button opens the document picker for one file of any type and asks for persistable
        // read access. The result returns with request code 100 and goes through the same generic
        // handling as the gallery pick.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (checkWriteExternalPermission() == false) {
                    REQPermtion.ShowMessage(FileExplorer.this, 1, 19);
                } else {
                    MyApp.SELECTFILE = true;
                    Intent chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
                    chooseFile.setType("*/*");
                    chooseFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    chooseFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                    chooseFile.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    startActivityForResult(chooseFile, 100);
                }

            }
        });

        TextView txt1 = findViewById(R.id.txt1);
        TextView txt2 = findViewById(R.id.txt2);

        // File-manager mode hides both picker buttons and their captions, so only the in-app
        // listing is offered.
        if (FileManager == true){
            txt1.setVisibility(View.GONE);
            txt2.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
            fab2.setVisibility(View.GONE);
        }else {
            // If the font asset cannot be loaded, the captions keep the default typeface.
            try {
                Typeface ARIAL = Typeface.createFromAsset(getAssets(),"Fonts/" + "BHoma.ttf");
                txt1.setTypeface(ARIAL);
                txt2.setTypeface(ARIAL);
            }catch (Exception ignored){}

        }


        listviewexplorer = findViewById(R.id.listviewexplorer);
        gridviewexplorer = findViewById(R.id.gridviewexplorer);

        // Saved layout: the row keyed LayerExplor holds the value in column 1. A missing row or an
        // unparsable value leaves LAYOUT at 0 (list).
        Cursor cursor = null;
        try {

            cursor = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='LayerExplor'");

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                LAYOUT = Integer.parseInt(cursor.getString(1));
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {

                }
            }
        }

        // Saved sort order, read the same way from the SortExplor row. Any failure leaves SORT at
        // 0 (newest first).
        try {

            cursor = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='SortExplor'");

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                SORT = Integer.parseInt(cursor.getString(1));
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {

                }
            }
        }

        // Background follows the night-mode flag, dark grey at night and white otherwise.
        LinearLayout L1 = findViewById(R.id.Linback);
        if (Sync.Night == true) {
            L1.setBackgroundColor(Color.parseColor("#303030"));
        } else {
            L1.setBackgroundColor(Color.parseColor("#FFFFFF"));

        }

        // Styles the toolbar and system bars before the first listing. The empty title is replaced
        // by the directory path once Getting runs.
        setTheme("");
        // List and grid use the same handlers, so in both views the position passed in indexes
        // ListNow.
        listviewexplorer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                SelectPath(i);
            }
        });

        listviewexplorer.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                SelectPathLong(i);
                return true;
            }
        });

        gridviewexplorer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                SelectPath(i);
            }
        });

        gridviewexplorer.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                SelectPathLong(i);
                return true;
            }
        });
        // Start folder: a fixed subfolder of the public Downloads directory is used when it
        // exists, even over a FirstPath passed in the intent. Otherwise the intent value is kept,
        // and only when it is missing or empty does Process.PathSave supply the default.
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File RealPath = new File(file, "ZeebInfo");
        if (RealPath.exists()){
            FirstPath = RealPath.getPath();
        }else {
            if (FirstPath == null || FirstPath.equals("")) {
                FirstPath = Process.PathSave(this);
            }
        }

        if (checkWriteExternalPermission() == false) {
            REQPermtion.ShowMessage(this, 6, 19);
        } else {
            Getting(FirstPath);
        }
    }



 @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Loads Path as the current directory. It frees the old adapter's data, closes any open
     * search, puts the path in the toolbar title, lists and sorts the entries, and binds a new
     * adapter to whichever view LAYOUT selects. It touches views, so it runs on the UI thread like
     * every caller here.
     */
    void Getting(String Path) {
        try {
            // The previous adapter's CH collection is cleared before a new adapter replaces it
            // below.
            if (adapter != null && adapter.CH != null) {
                adapter.CH.clear();
            }
            // Before each load the database connection is closed and garbage collection is
            // requested several times; onLowMemory is called directly on this activity.
            DataBase.CloseDataBase();
            Runtime.getRuntime().gc();
            Runtime.getRuntime().freeMemory();
            onLowMemory();
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();

        } catch (Exception ignored) {
        }
        // PathNow is set before Sort runs, because Sort reads PathNow to decide whether the folder
        // marker forces newest-first order.
        PathNow = Path;
        // Dropping the backup makes the next SearchShow take its snapshot from this directory, not
        // the previous one. DisableShow closes any open search bar for the same reason.
        BackupList.clear();
        DisableShow();
        setTheme(Path);

        ListNow = Sort(GetDirAndFile(Path));
        // A new adapter is created for each directory with the current LAYOUT, which is why a
        // layout toggle reloads through Getting.
        adapter = new ShowListFileExplorer(this, 0, ListNow, LAYOUT);

        if (LAYOUT == 0) {
            gridviewexplorer.setVisibility(View.GONE);
            listviewexplorer.setVisibility(View.VISIBLE);
            listviewexplorer.setAdapter(adapter);
        } else {
            listviewexplorer.setVisibility(View.GONE);
            gridviewexplorer.setVisibility(View.VISIBLE);
            gridviewexplorer.setAdapter(adapter);
        }
        // Restores the position saved when the user left this directory for a subfolder. For
        // example, tapping item 12 in /a pushes (/a, 12); returning to /a selects row 12 and
        // removes that entry. Only the first matching entry is used.
        for (int i = 0; i < ScrollSave.size(); i++) {
            if (ScrollSave.get(i).path.equals(Path)) {
                if (LAYOUT == 0) {
                    listviewexplorer.setSelection(ScrollSave.get(i).Scroll);
                } else {
                    gridviewexplorer.setSelection(ScrollSave.get(i).Scroll);
                }
                ScrollSave.remove(i);
                break;
            }
        }

    }

    /**
     * Handles a tap at position i of ListNow; positions out of range are ignored. Cases are
     * checked in order: a file in file-manager mode goes to Run; a folder is entered unless
     * multi-select is on; a file in multi-select has its mark toggled; any other file opens the
     * send dialog.
     */
    void SelectPath(int i) {

        if (ListNow == null || i < 0 || i >= ListNow.size()) {
            return;
        }

        if (FileManager == true && ListNow.get(i).Directory == false) {
            Run(i);
        } else if (ListNow.get(i).Directory == true) {
            if (StateLong == true) {
                return;
            }
            // Records where the user was so Getting can scroll back when this directory is shown
            // again.
            ListAD.ScrollExplorer scrollEntry = new ListAD.ScrollExplorer();
            scrollEntry.path = PathNow;
            scrollEntry.Scroll = i;
            ScrollSave.add(scrollEntry);
            Getting(ListNow.get(i).PathFull);
        } else {
            if (StateLong == true) {
                ListNow.get(i).Active = !ListNow.get(i).Active;
                // Marks are counted after the toggle. When the last mark is removed, onBackPressed
                // sees StateLong set, leaves multi-select and hides the send menu item.
                int Count = 0;
                for (int x = 0; x < ListNow.size(); x++) {
                    if (ListNow.get(x).Active == true) {
                        Count++;
                    }
                }
                if (Count == 0) {
                    onBackPressed();
                }
                if (adapter != null) {
                    adapter.setList(ListNow);
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            PlayAndSendFile(ListNow.get(i).PathFull);
        }

    }

    /**
     * Long press: in file-manager mode a file opens the open/share/delete menu. Otherwise it
     * starts multi-select with the pressed file marked, but only when EnableAnySelect is set, the
     * item is a file and multi-select is not already on.
     */
    void SelectPathLong(int i) {

        if (ListNow == null || i < 0 || i >= ListNow.size()) {
            return;
        }

        if (FileManager == true && ListNow.get(i).Directory == false) {
            RunItem(i);
        } else {
            if (StateLong == true) {
                return;
            }
            if (EnableAnySelect == false || ListNow.get(i).Directory == true) {
                return;
            }

            StateLong = true;
           // Rebuilds the options menu so onCreateOptionsMenu shows the order-4 send item now that
           // StateLong is true.
           supportInvalidateOptionsMenu();
            ListNow.get(i).Active = true;
            if (adapter != null) {
                adapter.setList(ListNow);
                adapter.notifyDataSetChanged();
            }


        }
    }


    public void open_file(String url) {
        try {
            File file = new File(url);

            Uri path;
            path = FileProvider.getUriForFile(this, "in.prirero.messenger.ui.download.provider", file);
            String mimeType = this.getContentResolver().getType(path);
            if (mimeType == null || mimeType.trim().isEmpty()) {
                mimeType = "*/*";
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.startActivity(intent);
        }catch (Exception ignored){

        }
    }


    /**
     * Back is checked in layers, in order: close the search bar; otherwise leave multi-select and
     * clear all marks; otherwise go up one directory. At FirstPath the activity closes normally,
     * leaving Result empty unless it was already set.
     */
    @Override
    public void onBackPressed() {
        if (ShowSearch == true) {
            DisableShow();
            return;
        }

        // Leaving multi-select clears every mark, redraws the list and hides the send item again.
        if (StateLong == true) {
            StateLong = false;

            if (ListNow != null) {
                for (int x = 0; x < ListNow.size(); x++) {
                    ListNow.get(x).Active = false;
                }
            }

            if (adapter != null) {
                adapter.setList(ListNow);
                adapter.notifyDataSetChanged();
            }

            supportInvalidateOptionsMenu();
        } else {
            // If either path is null, or the user is already at the root, the else branch closes
            // the activity.
            if (PathNow != null && FirstPath != null && PathNow.equals(FirstPath) == false) {
                countStep = countStep - 2;
                // The parent path is built by dropping the last "/" segment. Example:
                // "/storage/emulated/0/Download" splits into "", storage, emulated, 0 and
                // Download; the loop rejoins the first four, adding "/" after each except the
                // last, which gives "/storage/emulated/0".
                String[] Dirs = PathNow.split("/");
                String Path = "";
                for (int i = 0; i < Dirs.length - 1; i++) {
                    if (i + 1 >= Dirs.length - 1) {
                        Path = Path + Dirs[i];
                    } else {
                        Path = Path + Dirs[i] + "/";
                    }
                }
                Getting(Path);

            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Reorders ListSort in place and returns the same list. It uses an exchange sort that steps
     * back after each swap: i = i - 2 plus the loop's i++ moves one slot left, so a moved item
     * keeps sinking until it is in order. Example by date, newest first: [5, 9, 7] swaps at 0 to
     * [9, 5, 7], then at 1 to [9, 7, 5]; it steps back to 0, finds no more swaps and ends.
     */
    List<ListAD.FileExplrer> Sort(List<ListAD.FileExplrer> ListSort) {
        int Sort = SORT;
        // Inside any path containing this fixed marker the list is always newest first, whatever
        // the user chose.
        if (PathNow != null && PathNow.indexOf("UpdateZeeb", 0) >= 0) {
            Sort = 0;
        }
        if (Sort == 0) {
            for (int i = 0; i < ListSort.size() - 1; i++) {
                if (ListSort.get(i).DateModfiy < ListSort.get(i + 1).DateModfiy) {
                    ListAD.FileExplrer Obj = ListSort.get(i);
                    ListSort.set(i, ListSort.get(i + 1));
                    ListSort.set(i + 1, Obj);
                    if (i != 0) {
                        i = i - 2;
                    }
                }
            }
        } else if (Sort == 1) {
            for (int i = 0; i < ListSort.size() - 1; i++) {
                // A to Z: compareName returns -1 when the left name's first letter is greater, so
                // the pair is swapped. Names with the same first letter keep their listed order.
                if (compareName(ListSort.get(i).Name, ListSort.get(i + 1).Name) == -1) {
                    ListAD.FileExplrer Obj = ListSort.get(i);
                    ListSort.set(i, ListSort.get(i + 1));
                    ListSort.set(i + 1, Obj);
                    if (i != 0) {
                        i = i - 2;
                    }
                }
            }
        } else if (Sort == 2) {
            for (int i = 0; i < ListSort.size() - 1; i++) {
                // Z to A: swap when compareName returns 1, the mirror of the case above.
                if (compareName(ListSort.get(i).Name, ListSort.get(i + 1).Name) == 1) {
                    ListAD.FileExplrer Obj = ListSort.get(i);
                    ListSort.set(i, ListSort.get(i + 1));
                    ListSort.set(i + 1, Obj);
                    if (i != 0) {
                        i = i - 2;
                    }
                }
            }
        }

        return ListSort;
    }

    /**
     * Compares two names by their lower-cased first character only. It returns -1 if the first
     * sorts after the second, 1 if before and 0 if equal. Null counts as empty: an empty first
     * name gives 1 and an empty second gives -1, so empty names stay ahead in A to Z and move to
     * the end in Z to A. Example: "beta" against "Alpha" compares 'b' with 'a' and returns -1.
     */
    int compareName(String NameFirst, String NameTwo) {
        if (NameTwo == null) {
            NameTwo = "";
        }
        if (NameFirst == null) {
            NameFirst = "";
        }
        NameFirst = NameFirst.toLowerCase();
        NameTwo = NameTwo.toLowerCase();

        if (NameFirst.length() == 0 && NameTwo.length() == 0) {
            return 0;
        } else if (NameFirst.length() == 0) {
            return 1;
        } else if (NameTwo.length() == 0) {
            return -1;
        } else {
            if ((int) NameFirst.charAt(0) > (int) NameTwo.charAt(0)) {
                return -1;
            } else if ((int) NameFirst.charAt(0) ==
                    (int) NameTwo.charAt(0)) {
                return 0;
            } else {
                return 1;
            }
        }

    }

    /**
     * Lists the direct children of Path as new entries holding full path, name, directory flag and
     * modification time, plus a "type / size" caption for files. Returns an empty list when the
     * folder cannot be read (listFiles gives null) or anything throws.
     */
    List<ListAD.FileExplrer> GetDirAndFile(String Path) {
        countStep++;
        List<ListAD.FileExplrer> ListFile = new ArrayList<ListAD.FileExplrer>();
        try {
            File[] file = new File(Path).listFiles();
            if (file != null) {
                for (int ii = 0; ii < file.length; ii++) {
                    ListAD.FileExplrer FileAdd = new ListAD.FileExplrer();
                    // The full path is built by joining with "/", the form onBackPressed later
                    // splits to find the parent.
                    FileAdd.PathFull = Path + "/" + file[ii].getName();
                    FileAdd.Name = file[ii].getName();
                    FileAdd.Directory = file[ii].isDirectory();
                    FileAdd.DateModfiy = file[ii].lastModified();

                    // In file manager mode every file is listed; otherwise only supported media
                    if (FileManager == true ||
                            FileAdd.Directory == true ||
                            FileAdd.Name.toLowerCase().indexOf(".apk", 0) != -1 ||
                            FileAdd.Name.toLowerCase().indexOf(".mp4", 0) != -1 ||
                            FileAdd.Name.toLowerCase().indexOf(".mp3", 0) != -1 ||
                            FileAdd.Name.toLowerCase().indexOf(".jpg", 0) != -1 ||
                            FileAdd.Name.toLowerCase().indexOf(".jpeg", 0) != -1 ||
                            FileAdd.Name.toLowerCase().indexOf(".png", 0) != -1 ||
                            FileAdd.Name.toLowerCase().indexOf(".gif", 0) != -1) {

                    }else {
                          // Outside file-manager mode, files without one of the listed extensions
                          // are skipped; folders always pass so navigation still works. Extensions
                          // match anywhere in the lower-cased name, so "clip.mp4.part" also
                          // passes.
                          continue;
                    }
                    if (FileAdd.Directory == false) {

                        // The first extension matched in this order picks the type label, then the
                        // size is appended. For example, a 1,572,864-byte "trip.mp4" gets the
                        // video label followed by "1.50 MB".
                        if (FileAdd.Name.toLowerCase().indexOf(".jpg", 0) >= 0 ||
                                FileAdd.Name.toLowerCase().indexOf(".jpeg", 0) >= 0 ||
                                FileAdd.Name.toLowerCase().indexOf(".png", 0) >= 0)
                            FileAdd.info = "عکس / ";
                        else if (FileAdd.Name.toLowerCase().indexOf(".mp4", 0) >= 0)
                            FileAdd.info = "ویدئو / ";
                        else if (FileAdd.Name.toLowerCase().indexOf(".mp3", 0) >= 0)
                            FileAdd.info = "موزیک / ";
                        else if (FileAdd.Name.toLowerCase().indexOf(".gif", 0) >= 0)
                            FileAdd.info = "گیف / ";
                        else if (FileAdd.Name.toLowerCase().indexOf(".srt", 0) >= 0)
                            FileAdd.info = "فایل زیرنویس / ";
                        else if (FileAdd.Name.toLowerCase().indexOf(".pdf", 0) >= 0)
                            FileAdd.info = "PDF / ";
                        else if (FileAdd.Name.toLowerCase().indexOf(".zip", 0) >= 0)
                            FileAdd.info = "فایل فشرده / ";
                        else if (FileAdd.Name.toLowerCase().indexOf(".apk", 0) >= 0)
                            FileAdd.info = "برنامه و بازی / ";
                        else if (FileAdd.Name.toLowerCase().indexOf(".3gp", 0) >= 0)
                            FileAdd.info = "ویس / ";
                        else
                            FileAdd.info = "فایل / ";

                        FileAdd.info = FileAdd.info + getStringSizeLengthFile(file[ii].length());
                    }
                    ListFile.add(FileAdd);
                }

            }
        } catch (Exception ignored) {
        }
        return ListFile;

    }

    /**
     * Formats a byte count with two decimals in binary units: under 1,048,576 bytes as KB, under
     * 1024 MB as MB, and under 1024 GB as GB. Examples: 0 gives "0.00 KB", 1536 gives "1.50 KB"
     * and 5,242,880 gives "5.00 MB". Sizes of 1024 GB or more return an empty string.
     */
    public static String getStringSizeLengthFile(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;

        if (size < sizeMb) {
            return df.format(size / sizeKb) + " KB";
        } else if (size < sizeGb) {
            return df.format(size / sizeMb) + " MB";
        } else if (size < sizeTerra) {
            return df.format(size / sizeGb) + " GB";
        }
        return "";
    }

    /**
     * Applies Sync.Theme split on "~": part 0 colors the toolbar and part 1 the navigation and
     * status bars. It also installs the toolbar as the action bar with an up arrow and puts Title
     * in the custom title view. A malformed theme string or a missing font stops the styling at
     * that point without an error.
     */
    public void setTheme(String Title) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception ex) {
        }
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            setTitle("");
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            Typeface ARIAL = Typeface.createFromAsset(getAssets(), "Fonts/" + "BHoma.ttf");
            TextView txt = toolbar.findViewById(R.id.toolbar_title);
            if (txt != null) {
                txt.setText(Title);
                txt.setTypeface(ARIAL);
            }
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception e) {
        }
    }


    /**
     * Inflates the menu and tells items apart by their order value, not their id. The order-4 send
     * item is visible only while multi-select is on, and the invalidate calls elsewhere rerun this
     * method to refresh it.
     */
    @Override

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.explorer, menu);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.getOrder() == 4) {
                menuItem.setVisible(StateLong);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Dispatches on item order: 1 toggles search, 2 opens the sort chooser, 3 switches list and
     * grid, and 4 sends the marked files. The toolbar up arrow acts as back. Any other item first
     * closes an open search and only otherwise falls to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

        }

        int selected = item.getOrder();
        if (selected == 1) {
            // Order 1 is a toggle: if the search bar was open, DisableShow closes it and the tap
            // ends there.
            if (DisableShow() == true) {
                return true;
            }
            SearchShow();
            return true;
        } else if (selected == 2) {

            LayoutInflater layoutInflater = this.getLayoutInflater();
            View inflatedView = layoutInflater.inflate(R.layout.selectmessage, null);
            List<ListAD.SelectItem> list = new ArrayList<ListAD.SelectItem>();

            // The row matching the current SORT gets a different font to mark the active choice.
            // Row positions 0, 1 and 2 equal the SORT values they set.
            ListAD.SelectItem select = new ListAD.SelectItem();
            select.Image = "newimage";
            select.Name = "جدیدترین ها";
            if (SORT == 0) {
                select.Font = "katibeh";
            }
            list.add(select);

            select = new ListAD.SelectItem();
            select.Image = "a";
            select.Name = "از A تا Z";
            if (SORT == 1) {
                select.Font = "katibeh";
            }
            list.add(select);

            select = new ListAD.SelectItem();
            select.Image = "z";
            select.Name = "از Z تا A";
            if (SORT == 2) {
                select.Font = "katibeh";
            }
            list.add(select);

            final ListView viewnumber = inflatedView.findViewById(R.id.selectMessage);

            ShowItemSelectAlert s = new ShowItemSelectAlert(getApplicationContext(), R.layout.rowyoutext2, list);
            viewnumber.setAdapter(s);

            if (Sync.Night == true) {
                viewnumber.setBackgroundColor(Color.parseColor("#404040"));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(inflatedView);
            final AlertDialog dialog = builder.create();
            viewnumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.hide();
                    dialog.dismiss();
                    // The clicked row position becomes SORT directly, so the row order built above
                    // must stay in line with the cases in Sort.
                    SORT = position;
                    Cursor cursor = null;
                    // Saves the choice by updating the SortExplor row when it exists and inserting
                    // it otherwise, so onCreate reads it back next time.
                    try {

                        cursor = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='SortExplor'");

                        if (cursor != null && cursor.getCount() != 0) {

                            DataBase.RunQueryMain("Update TSettingApp set VAL='" + SORT + "' where ID='SortExplor'");

                        } else {
                            DataBase.RunQueryMain("Insert into TSettingApp values('SortExplor','" + SORT + "')");
                        }

                    } catch (Exception e) {

                    } finally {
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Exception e) {

                            }
                        }
                    }
                    // Sorts only the list currently shown. While a search filter is active, only
                    // the matches are reordered and BackupList keeps its order.
                    ListNow = Sort(ListNow);
                    if (adapter != null) {
                        adapter.setList(ListNow);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            dialog.show();
            return true;
        } else if (selected == 3) {
            // Switches between list (0) and grid (1) and saves the value like the sort choice. It
            // then reloads the directory so a new adapter is built for the new layout; the reload
            // also closes any open search.
            if (LAYOUT == 1) {
                LAYOUT = 0;
            } else {
                LAYOUT = 1;
            }
            Cursor cursor = null;
            try {

                cursor = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='LayerExplor'");

                if (cursor != null && cursor.getCount() != 0) {

                    DataBase.RunQueryMain("Update TSettingApp set VAL='" + LAYOUT + "' where ID='LayerExplor'");

                } else {
                    DataBase.RunQueryMain("Insert into TSettingApp values('LayerExplor','" + LAYOUT + "')");
                }

            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {

                    }
                }
            }
            Getting(PathNow);
            return true;

        }
        else if (selected == 4){
            // Joins the full paths of marked entries with "~". For example, two marked files give
            // "/a/x.jpg~/a/y.mp4", and PlayAndSendFile then asks about sending 2 files. With
            // exactly one mark the string has no "~", so the single-file preview is shown.
            String List = "";
            for (int i=0; i < ListNow.size(); i++){
                if (ListNow.get(i).Active == true){
                    if (List.equals("")){
                        List = ListNow.get(i).PathFull;
                    }else {
                        List = List + "~" + ListNow.get(i).PathFull;
                    }
                }
            }
            PlayAndSendFile(List);
            return true;
        }


        // Any other item closes the search bar first, and counts as handled when one was open.
        if (DisableShow() == true) {

            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the search bar in place of the title and filters the current directory live as the
     * user types. It restyles the toolbar and up arrow for night or day and replaces any earlier
     * text watcher so only one filter runs. Finally it focuses the field and asks for the soft
     * keyboard.
     */
    void SearchShow() {

        // The snapshot is taken only when empty. After an earlier search in the same directory
        // ListNow may still hold filtered rows; keeping the first snapshot means a new search
        // starts from the full listing.
        if (BackupList.size() == 0) {
            BackupList.addAll(ListNow);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        Typeface ARIAL = null;

        try {
            ARIAL = Typeface.createFromAsset(getAssets(), "Fonts/" + "BHoma.ttf");
        } catch (Exception ignored) {
        }

        ShowSearch = true;
        LinearLayout LineSearch = findViewById(R.id.LineSearch);
        LineSearch.setVisibility(View.VISIBLE);
        TextView txt = toolbar.findViewById(R.id.toolbar_title);
        if (txt != null) {
            txt.setVisibility(View.GONE);
        }


        final EditText YourEditText = findViewById(R.id.TextSearch);
        // Kept in a field so DisableShow and onDestroy can detach the watcher later.
        searchEditText = YourEditText;

        if (Sync.Night == true) {
            YourEditText.setTextColor(Color.parseColor("#FFC4D2"));
            LineSearch.setBackgroundColor(Color.parseColor("#404040"));

            if (toolbar.getNavigationIcon() != null) {
                toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }

            Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.arrow_backn, getTheme());
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        } else {

            if (toolbar.getNavigationIcon() != null) {
                toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
            }
            toolbar.setBackgroundColor(Color.parseColor("#FFFFFF"));
            Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.arrow_back, getTheme());
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }
        if (ARIAL != null) YourEditText.setTypeface(ARIAL);
        YourEditText.setText("");

        // Removing the earlier watcher keeps two filters from running on each keystroke when
        // search is opened again.
        if (searchWatcher != null) {
            YourEditText.removeTextChangedListener(searchWatcher);
        }
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed, lower-cased query must occur anywhere in the lower-cased name; for
                // example, "img" matches "IMG_01.jpg". An empty query restores the whole snapshot.
                // ListNow is emptied and refilled in place, then handed back to the adapter.
                String SearchWord = YourEditText.getText().toString().trim();
                SearchWord = SearchWord.toLowerCase();
                ListNow.clear();
                if (SearchWord.equals("") == false) {
                    for (int i = 0; i < BackupList.size(); i++) {
                        if (BackupList.get(i).Name.toLowerCase().indexOf(SearchWord, 0) >= 0) {
                            ListNow.add(BackupList.get(i));
                        }
                    }
                } else {
                    ListNow.addAll(BackupList);
                }
                if (adapter != null) {
                    adapter.setList(ListNow);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };


        YourEditText.addTextChangedListener(searchWatcher);
        // The keyboard's search action only closes the bar; the filtered rows stay in the list.
        YourEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Identifier of the action. This will be either the identifier you supplied,
                // or EditorInfo.IME_NULL if being called due to the enter key being pressed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    DisableShow();
                    return true;
                }
                return false;
            }
        });

        invalidateOptionsMenu();
        YourEditText.setFocusable(true);
        YourEditText.requestFocus();

        showKeyboard(YourEditText);
    }

    private TextWatcher searchWatcher;
    private EditText searchEditText;

    /**
     * Hides the soft keyboard for the given activity. When no view has focus, a new View supplies
     * the window token so the call still goes ahead. A null activity, a missing service or any
     * error returns quietly.
     */
    public void hideKeyboard(Activity activity) {
        try {
            if (activity == null) {
                return;
            }
            InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (input == null) {
                return;
            }
            View focusedView = activity.getCurrentFocus();
            if (focusedView == null) {
                focusedView = new View(activity);
            }
            input.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        } catch (Exception ex) {
        }
    }

    /**
     * Asks for the soft keyboard on view with SHOW_IMPLICIT, a request the system may decline;
     * errors are ignored.
     */
    public void showKeyboard(View view) {
        try {
            if (view == null) return;
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Closes the search bar if it is open and returns true; otherwise it does nothing and returns
     * false. Callers use the result to decide whether a menu tap or back press was consumed. It
     * detaches the watcher so further edits stop filtering, restores the title, toolbar color and
     * up arrow, and leaves ListNow as filtered until the next Getting or a new search.
     */
    public boolean DisableShow() {
        if (ShowSearch == true) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            hideKeyboard(this);
            ShowSearch = false;
            LinearLayout LineSearch = findViewById(R.id.LineSearch);
            LineSearch.setVisibility(View.GONE);

            TextView txt = toolbar.findViewById(R.id.toolbar_title);
            if (txt != null) {
                txt.setVisibility(View.VISIBLE);
            }

            if (searchEditText != null && searchWatcher != null) {
                try {
                    searchEditText.removeTextChangedListener(searchWatcher);
                } catch (Exception ignored) {
                }
            }

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));

            if (Sync.Night == true) {

                Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.arrow_backn, getTheme());
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setHomeAsUpIndicator(upArrow);
                }
                if (toolbar.getNavigationIcon() != null) {
                    toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            } else {

                Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.arrow_back, getTheme());
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setHomeAsUpIndicator(upArrow);
                }

                if (toolbar.getNavigationIcon() != null) {
                    toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
            invalidateOptionsMenu();
            return true;
        }
        return false;
    }

    /**
     * Returns false for one particular distribution source value; Run then shows an instruction
     * dialog after its install attempts.
     */
    private boolean canInstall() {
        return !Data.Source.equals("Cafe");
    }


    /**
     * Shows the send confirmation dialog. A single path (no "~") gets an inline preview chosen by
     * extension; a "~"-joined list gets only a count message. Accepting stores Path in Result and
     * finishes the activity, while declining just closes the dialog. The dialog cannot be
     * cancelled, so one of the two buttons always runs and releases the MediaPlayer.
     */
    void PlayAndSendFile(final String Path) {

        MediaPlayer mediaPlayer = null;

        // A MediaPlayer is prepared for every single path but used only by the mp3 play button;
        // both dialog buttons release it. If creation throws, the method returns and no dialog
        // appears. MediaPlayer.create returns null for a file it cannot play, which the handlers
        // check.
        if (Path != null && Path.indexOf("~", 0) == -1) {
            try {
                 mediaPlayer = MediaPlayer.create(getApplicationContext(), Uri.fromFile(new File(Path)));
            } catch (Exception ex) {
                return;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String Message = "";

        if (Path != null && Path.indexOf("~", 0) == -1) {

            LayoutInflater layoutInflater = this.getLayoutInflater();
            View inflatedView = layoutInflater.inflate(R.layout.selectfileandplay, null);
            builder.setView(inflatedView);
            ImageView image = inflatedView.findViewById(R.id.imageshowselect);
            final VideoView video = inflatedView.findViewById(R.id.videoshowselect);
            final ImageView play = inflatedView.findViewById(R.id.playv);
            // Images and GIFs get a 200 px preview with memory and disk caching off and a
            // time-based signature. Each opening therefore decodes the file again instead of
            // reusing an older image cached for the same path.
            if (Path.toLowerCase().indexOf(".jpg", 0) >= 0 ||
                    Path.toLowerCase().indexOf(".gif", 0) >= 0 ||
                    Path.toLowerCase().indexOf(".jpeg", 0) >= 0 ||
                    Path.toLowerCase().indexOf(".png", 0) >= 0) {

                try {
                    image.setVisibility(View.VISIBLE);
                    Glide.with(this)
                            .load(Path)
                            .apply(new RequestOptions().override(200, 200))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .signature(new ObjectKey(System.currentTimeMillis())).apply(new RequestOptions().transform(new RoundedCorners(5)))
                            .into(image);
                } catch (Exception ex) {

                }

            } else if (Path.toLowerCase().indexOf(".mp4", 0) >= 0) {

                // Video shows the thumbnail and play button first. Tapping play swaps them for the
                // VideoView and starts playback with the attached controller.
                try {
                    MediaController mediacontroller = new MediaController(this);
                    mediacontroller.setMediaPlayer(video);
                    video.setMediaController(mediacontroller);
                    video.setVideoPath(Path);
                    play.setVisibility(View.VISIBLE);
                    image.setVisibility(View.VISIBLE);
                    Glide.with(this)
                            .load(Path)
                            .apply(new RequestOptions().override(200, 200))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .signature(new ObjectKey(System.currentTimeMillis())).apply(new RequestOptions().transform(new RoundedCorners(5)))
                            .into(image);
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                video.setVisibility(View.VISIBLE);
                                image.setVisibility(View.GONE);
                                play.setVisibility(View.GONE);
                                video.start();
                            } catch (Exception ex) {
                            }
                        }
                    });
                } catch (Exception ex) {

                }
            } else if (Path.toLowerCase().indexOf(".mp3", 0) >= 0) {
                // Audio shows the embedded album art when there is one. When getAlbumImage returns
                // null, Glide shows the music fallback drawable instead.
                image.setVisibility(View.VISIBLE);
                Bitmap bitmap = getAlbumImage(Path);
                Glide.with(this)
                        .load(bitmap)
                        .error(R.drawable.musicselect)
                        .apply(new RequestOptions().override(200, 200))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .signature(new ObjectKey(System.currentTimeMillis())).apply(new RequestOptions().transform(new RoundedCorners(5)))
                        .into(image);

                // Copied into a final local so the anonymous click listener can capture it.
                final MediaPlayer finalMediaPlayer = mediaPlayer;
                play.setVisibility(View.VISIBLE);
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            play.setVisibility(View.GONE);
                            if (finalMediaPlayer != null) {
                                finalMediaPlayer.start();

                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            } else if (Path.toLowerCase().indexOf(".apk", 0) >= 0) {
                // APK: the archive's own icon is loaded by pointing its ApplicationInfo source
                // paths at the file, which loadIcon needs to read resources from a package that is
                // not installed. A null PackageInfo or any error shows the generic apk drawable.
                image.setVisibility(View.VISIBLE);
                try {
                    PackageManager pm = Sync.C.getPackageManager();
                    PackageInfo pi = pm.getPackageArchiveInfo(Path, 0);
                    if (pi == null || pi.applicationInfo == null) {
                        image.setImageResource(R.drawable.apk);
                    }else {
                        pi.applicationInfo.sourceDir = Path;
                        pi.applicationInfo.publicSourceDir = Path;
                        Drawable apkIcon = pi.applicationInfo.loadIcon(pm);
                        Glide.with(this)
                                .load(apkIcon)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .apply(new RequestOptions().override(200, 200))
                                .signature(new ObjectKey(System.currentTimeMillis())).error(R.drawable.apk)
                                .into(image);
                    }
                } catch (Exception ex) {
                    image.setImageResource(R.drawable.apk);
                }
                play.setVisibility(View.GONE);
            }

            Message = "آیا میخواهید این فایل را ارسال کنید ؟";
        } else {
            // The count comes from splitting on "~": "a~b~c" gives 3, and a null path gives 0.
            Message = "آیا میخواهید " + (Path != null ? Path.split("~") : new String[0]).length + " فایل را ارسال نمایید ؟";
        }
        final MediaPlayer finalMediaPlayer1 = mediaPlayer;
        AlertDialog Exit = builder
                .setTitle("سوال").setCancelable(false).setMessage(Message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (finalMediaPlayer1 != null) {
                                if (finalMediaPlayer1.isPlaying()) {
                                    finalMediaPlayer1.stop();
                                }
                                finalMediaPlayer1.release();
                            }
                        } catch (Exception ignored) {

                        }

                        // Result is set before finish(), so the selection is in place by the time
                        // the activity ends.
                        Result = Path;
                        finish();
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (finalMediaPlayer1 != null) {
                                if (finalMediaPlayer1.isPlaying()) {
                                    finalMediaPlayer1.stop();
                                }
                                finalMediaPlayer1.release();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }).setIcon(R.drawable.informaion).show();

        // Fonts and night colors are applied after show(), because the dialog's message, title and
        // button views exist only once it is displayed.
        try {
            TextView messageText = Exit.findViewById(android.R.id.message);
            TextView titleText = Exit.findViewById(R.id.alertTitle);

            Button btn1 = Exit.findViewById(android.R.id.button1);
            Button btn2 = Exit.findViewById(android.R.id.button2);
            Button btn3 = Exit.findViewById(android.R.id.button3);
            Typeface ARIAL = Typeface.createFromAsset(getAssets(), "Fonts/" + "BHoma.ttf");
            if (messageText != null)
                messageText.setTypeface(ARIAL);
            if (titleText != null)
                titleText.setTypeface(ARIAL);

            if (btn1 != null)
                btn1.setTypeface(ARIAL);
            if (btn2 != null)
                btn2.setTypeface(ARIAL);
            if (btn3 != null)
                btn3.setTypeface(ARIAL);

            if (Sync.Night == true) {
                if (Exit.getWindow() != null) {
                    Exit.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                }
                if (messageText != null) {
                    messageText.setTextColor(Color.WHITE);
                }
            }

        } catch (Exception ignored) {
        }


    }

    /**
     * Returns the embedded cover picture of an audio file as a Bitmap. It returns null when there
     * is none, when the source cannot be opened, or when BitmapFactory cannot decode the bytes.
     * The finally block releases the retriever in every case.
     */
    private Bitmap getAlbumImage(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        byte[] rawArt;
        Bitmap art = null;

        try {
            mmr.setDataSource(path);
            rawArt = mmr.getEmbeddedPicture();

            if (rawArt != null) {
                art = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
        return art;
    }

    /**
     * File-manager action menu for entry Id: open, share or delete. Actions are chosen by each
     * row's ID field, which here equals its position. Id is captured when the menu opens and used
     * again when an action runs.
     */
    void RunItem(final int Id) {
        if (ListNow == null || Id < 0 || Id >= ListNow.size()) {
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        View inflatedView = layoutInflater.inflate(R.layout.selectmessage, null);

        final List<ListAD.SelectItem> list = new ArrayList<ListAD.SelectItem>();

        ListAD.SelectItem select = new ListAD.SelectItem();
        select.ID = 0;
        select.Image = "start";
        select.Name = "اجرای فایل";
        list.add(select);

        select = new ListAD.SelectItem();
        select.ID = 1;
        select.Image = "share";
        select.Name = "اشتراک گذاری فایل";
        list.add(select);

        select = new ListAD.SelectItem();
        select.ID = 2;
        select.Image = "rem2";
        select.Name = "حذف کامل فایل";
        list.add(select);


        final ListView viewnumber = inflatedView.findViewById(R.id.selectMessage);
        if (Sync.Night == true) {
            viewnumber.setBackgroundColor(Color.parseColor("#404040"));
        }
        ShowItemSelectAlert s = new ShowItemSelectAlert(this, R.layout.rowyoutext2, list);
        viewnumber.setAdapter(s);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(inflatedView);
        final AlertDialog dialog = builder.create();
        viewnumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.hide();
                dialog.dismiss();
                // The action is read from the clicked row's ID rather than its position, so rows
                // can be reordered as long as their IDs stay the same.
                int NowSelect = list.get(position).ID;

                if (NowSelect == 0) {
                    Run(Id);
                } else if (NowSelect == 1) {
                    try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // Share sends a content URI from the app's FileProvider with read
                        // permission through a chooser. A file that no longer exists is silently
                        // skipped.
                        File file = new File(ListNow.get(Id).PathFull);
                        if (file.exists()) {
                            file = new File(ListNow.get(Id).PathFull);
                            Uri path;

                            path = FileProvider.getUriForFile(FileExplorer.this, "in.prirero.messenger.ui.download.provider", file);
                            String mimeType = getContentResolver().getType(path);
                            if (mimeType == null || mimeType.trim().isEmpty()) {
                                mimeType = "*/*";
                            }
                            // Set the correct MIME type for your file's extension
                            sendIntent.setType(mimeType);

                            sendIntent.putExtra(Intent.EXTRA_STREAM, path);

                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(sendIntent, "Share File"));
                        }
                    } catch (Exception ignored) {

                    }
                } else if (NowSelect == 2) {
                    // Delete asks for confirmation in a second dialog. Its buttons are styled in
                    // onShow because getButton returns them only after the dialog is shown.
                    final AlertDialog alertDialog2 = new AlertDialog.Builder(FileExplorer.this).create();
                    alertDialog2.setCancelable(true);
                    alertDialog2.setMessage("آیا میخواهید فایل مورد نظر را به طور کامل پاک کنید ؟");

                    alertDialog2.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Typeface fontForAlert;
                            try {
                                fontForAlert = Typeface.createFromAsset(getAssets(), "Fonts/" + "BHoma.ttf");

                                Button yesBtn = alertDialog2.getButton(DialogInterface.BUTTON_POSITIVE);
                                if (yesBtn != null) {
                                    yesBtn.setTextSize(13);
                                    yesBtn.setBackgroundColor(Color.parseColor("#462500"));
                                    yesBtn.setTextColor(Color.parseColor("#FFFFFF"));
                                    yesBtn.setTypeface(fontForAlert);

                                }

                                Button noBtn = alertDialog2.getButton(DialogInterface.BUTTON_NEGATIVE);
                                if (noBtn != null) {
                                    noBtn.setTextSize(13);
                                    noBtn.setTextColor(Color.parseColor("#E1163C"));
                                    noBtn.setTypeface(fontForAlert);

                                }
                            } catch (Exception ignored) {

                            }
                        }
                    });
                    alertDialog2.setButton(DialogInterface.BUTTON_POSITIVE, "حذف", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The row at Id is removed from ListNow once delete has
                                // succeeded.
                                if (new File(ListNow.get(Id).PathFull).delete()) {
                                    ListNow.remove(Id);
                                    if (adapter != null) {
                                        adapter.setList(ListNow);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (Exception ignored) {

                            }
                        }
                    });
                    alertDialog2.setButton(DialogInterface.BUTTON_NEGATIVE, "بازگشت", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog2.show();
                    try {
                        TextView messageText = alertDialog2.findViewById(android.R.id.message);
                        TextView titleText = alertDialog2.findViewById(R.id.alertTitle);

                        Button btn1 = alertDialog2.findViewById(android.R.id.button1);
                        Button btn2 = alertDialog2.findViewById(android.R.id.button2);
                        Button btn3 = alertDialog2.findViewById(android.R.id.button3);
                        Typeface ARIAL = Typeface.createFromAsset(getAssets(), "Fonts/" + "BHoma.ttf");
                        if (messageText != null)
                            messageText.setTypeface(ARIAL);
                        if (titleText != null)
                            titleText.setTypeface(ARIAL);

                        if (btn1 != null)
                            btn1.setTypeface(ARIAL);
                        if (btn2 != null)
                            btn2.setTypeface(ARIAL);
                        if (btn3 != null)
                            btn3.setTypeface(ARIAL);


                    } catch (Exception ignored) {
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Opens entry Id. For an apk, two install requests are tried in turn: first a view intent on a
     * file URI, then an install intent on a FileProvider content URI, each failure ignored on its
     * own. When canInstall is false, an instruction dialog follows, worded by whether the path
     * contains a fixed update marker. Any other file goes to open_file.
     */
    void Run(int Id) {
        if (ListNow == null || Id < 0 || Id >= ListNow.size()) {
            return;

        }
        // This apk test is case-sensitive, unlike the lower-cased checks elsewhere, so "App.APK"
        // goes to open_file instead.
        if (ListNow.get(Id).PathFull.indexOf(".apk", 0) >= 0) {
            try {
                File fileReal = new File(ListNow.get(Id).PathFull);
                Uri apkUri = Uri.fromFile(fileReal);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(apkUri, "application/vnd.android.package-archive");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (Exception ignored) {

            }
            try {
                File fileReal = new File(ListNow.get(Id).PathFull);

                Uri uri;
                uri = FileProvider.getUriForFile(getApplicationContext(), "in.prirero.messenger.ui.download.provider", fileReal);
                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (Exception ignored) {

            }
            if (canInstall() == false) {
                AlertDialog alertDialog2 = new AlertDialog.Builder(FileExplorer.this).create();
                alertDialog2.setCancelable(false);
                if (ListNow.get(Id).PathFull.toLowerCase().indexOf("updatez", 0) >= 0) {
                    alertDialog2.setMessage("برای آپدیت برنامه زیب اینفو ، به فایل منیجر گوشی مراجعه نمایید کارت حافظه را انتخاب نمایید سپس پوشه Zeebinfo+ را انتخاب و در پوشه UpdateZeebinfo نسخه جدید را نصب نمایید");
                } else {
                    alertDialog2.setMessage("برای نصب این برنامه در فایل منیجر گوشی خود به بخش کارت حافظه مراجعه کنید سپس پوشه Zeebinfo+ را انتخاب و در پوشه App برنامه مورد نظر را نصب کنید");
                }
                alertDialog2.setButton(DialogInterface.BUTTON_POSITIVE, "بازگشت", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog2.show();
                try {
                    TextView messageText = alertDialog2.findViewById(android.R.id.message);
                    TextView titleText = alertDialog2.findViewById(R.id.alertTitle);

                    Button btn1 = alertDialog2.findViewById(android.R.id.button1);
                    Button btn2 = alertDialog2.findViewById(android.R.id.button2);
                    Button btn3 = alertDialog2.findViewById(android.R.id.button3);
                    Typeface ARIAL = Typeface.createFromAsset(getAssets(), "Fonts/" + "BHoma.ttf");
                    if (messageText != null)
                        messageText.setTypeface(ARIAL);
                    if (titleText != null)
                        titleText.setTypeface(ARIAL);

                    if (btn1 != null)
                        btn1.setTypeface(ARIAL);
                    if (btn2 != null)
                        btn2.setTypeface(ARIAL);
                    if (btn3 != null)
                        btn3.setTypeface(ARIAL);

                } catch (Exception ignored) {
                }
            }
        } else {
            try {
                open_file(ListNow.get(Id).PathFull);
            } catch (Exception ignored) {

            }
        }

    }

    /**
     * Request 19 comes back from the permission prompt and only loads the start folder. Every
     * other code, including the picker codes 22 and 100, is handled alike: on success the picked
     * items become a path, or several paths joined with "~", for PlayAndSendFile; on cancel the
     * start folder is reloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 19) {
            try {
                if (FirstPath == null || FirstPath.equals("")) {
                    FirstPath = Process.PathSave(this);
                }
                Getting(FirstPath);
                return;
            } catch (Exception ex) {
            }
        }


        Uri picUri = null;
        try {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    super.onActivityResult(requestCode, resultCode, null);
                    return;
                }
                String picturePath = "";
                // With several picks, each URI is turned into a file path and kept only if it has
                // a supported extension. For example, picks that resolve to x.jpg, y.txt and z.mp4
                // give "x.jpg~z.mp4" once the trailing "~" is trimmed.
                ClipData clipData = data.getClipData();
                if (data.getClipData() != null) {
                    for (int s = 0; s < clipData.getItemCount(); s++) {

                        String itemPath = getImageFilePath(clipData.getItemAt(s).getUri());
                        if (itemPath != null &&
                                (itemPath.toLowerCase().indexOf(".gif", 0) >= 0 ||
                                        itemPath.toLowerCase().indexOf(".mp3", 0) >= 0 ||
                                        itemPath.toLowerCase().indexOf(".jpg", 0) >= 0 ||
                                        itemPath.toLowerCase().indexOf(".jpeg", 0) >= 0 ||
                                        itemPath.toLowerCase().indexOf(".png", 0) >= 0 ||
                                        itemPath.toLowerCase().indexOf(".mp4", 0) >= 0 ||
                                        itemPath.toLowerCase().indexOf(".apk", 0) >= 0)) {
                            picturePath = picturePath + itemPath + "~";
                        }
                    }
                    if (picturePath.endsWith("~")) {
                        picturePath = picturePath.substring(0, picturePath.length() - 1);
                    }
                } else {
                    picUri = data.getData();
                    if (picUri == null) {
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    }
                    // A single pick is first copied into the cache, so a real file path exists
                    // even for providers that expose none. Only if the copy throws is the path
                    // looked up through MediaStore.
                    try {
                        File fileReal = copyUriToCache(getApplicationContext(), picUri);

                        picturePath = fileReal.getPath();
                    } catch (Exception ex) {
                        picturePath = getImageFilePath(picUri);
                    }
                    if (picturePath == null) {
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    }

                    // The cache copy's name ends with the extension of the provider's display
                    // name, so this check sees the real type. Unsupported types show a
                    // right-to-left snackbar and stop here.
                    if (picturePath.toLowerCase().indexOf(".gif", 0) >= 0 ||
                            picturePath.toLowerCase().indexOf(".mp3", 0) >= 0 ||
                            picturePath.toLowerCase().indexOf(".jpg", 0) >= 0 ||
                            picturePath.toLowerCase().indexOf(".jpeg", 0) >= 0 ||
                            picturePath.toLowerCase().indexOf(".png", 0) >= 0 ||
                            picturePath.toLowerCase().indexOf(".mp4", 0) >= 0 ||
                            picturePath.toLowerCase().indexOf(".apk", 0) >= 0) {

                    } else {
                        Snackbar snackbar = Snackbar
                                .make(this.getWindow().getDecorView().getRootView(), "\n jpg png jpeg mp4 mp3 apk gifفرمت های زیر پشتیبانی میشود", 0)
                                .setAction("Action", null);

                        View view = snackbar.getView();
                        TextView txt = view.findViewById(com.google.android.material.R.id.snackbar_text);
                        try {

                            Typeface ARIAL = Typeface.createFromAsset(getAssets(), "Fonts/" + "BHoma.ttf");
                            if (txt != null)
                                txt.setTypeface(ARIAL);

                        } catch (Exception ignored) {

                        }
                        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                        snackbar.show();
                        return;
                    }
                }
                // An empty result, such as a multi-pick with no supported files, reloads the start
                // folder instead of opening the dialog.
                if (picturePath == null || picturePath.trim().isEmpty()) {
                    if (FirstPath == null || FirstPath.equals("")) {
                        FirstPath = Process.PathSave(this);
                    }
                    Getting(FirstPath);
                } else {
                    PlayAndSendFile(picturePath);
                }
            } else {
                if (FirstPath == null || FirstPath.equals("")) {
                    FirstPath = Process.PathSave(this);
                }
                Getting(FirstPath);
            }
        } catch (Exception ex) {
            // Any failure is shown to the user as a toast with the exception message.
            ToastC.ToastShow(this.getApplication(), ex.getMessage());
        }
        super.onActivityResult(requestCode, resultCode, data);

    }



    /**
     * Clears the static instance reference, detaches the search watcher, empties the adapter's CH
     * collection and closes the database before the framework teardown.
     */
    @Override
    protected void onDestroy() {
        AC = null;
        try {
            if (searchEditText != null && searchWatcher != null) {
                searchEditText.removeTextChangedListener(searchWatcher);
            }
        } catch (Exception ignored) {
        }
        try {
            if (adapter != null && adapter.CH != null) {
                adapter.CH.clear();
            }
        } catch (Exception ignored) {
        }
        try {
            DataBase.CloseDataBase();
            Runtime.getRuntime().gc();
            Runtime.getRuntime().freeMemory();
            onLowMemory();
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception ignored) {
        }

        super.onDestroy();
        MainFirst.RemRam(FileExplorer.this);
    }


    /**
     * Turns a picker URI into a file path by treating the text after the last ":" in its path as a
     * MediaStore image _id. For example, a path ending "image:42" queries _id 42 and returns its
     * DATA column. When no image row matches or anything throws, it falls back to getPath; a null
     * URI gives null.
     */
    public String getImageFilePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String picturePath = "";
        Cursor cursor = null;
        try {

            String[] dirs = new File(uri.getPath() != null ? uri.getPath() : "").getPath().split(":");
            String photoId = dirs[dirs.length - 1];

            try {
                cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_id = ? ", new String[]{photoId}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    picturePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                } else {
                    return getPath(this.getApplicationContext(), uri);
                }
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception ex) {
            return getPath(this.getApplicationContext(), uri);
        }
        return picturePath;
    }

    /**
     * General URI-to-path lookup. Content URIs yield the DATA column of the first row, file URIs
     * return their own path, and any other scheme gives null.
     */
    public String getPath(final Context context, Uri uri) {

        if (uri == null) {
            return null;
        }

        // Document URIs and DocumentsContract exist only from KitKat on, so older versions skip
        // the document branch.
        final boolean needToCheckUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        String selection = null;
        String[] selectionArgs = null;

        // For a document URI the id is split on ":". An image, video or audio prefix switches the
        // query to that MediaStore collection. When a second part exists it becomes the _id
        // selection, even for other prefixes, where the document URI itself is queried.
        if (needToCheckUri && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            final String[] docId = DocumentsContract.getDocumentId(uri).split(":");
            final String type = docId[0];

            if ("image".equals(type)) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            if (docId.length > 1) {
                selection = "_id=?";
                selectionArgs = new String[]{
                        docId[1]
                };
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {

            final String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver()
                        .query(uri, projection, selection, selectionArgs, null);
                if (cursor != null) {
                    final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        return cursor.getString(column_index);
                    }
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }


    /**
     * Copies the content behind sourceUri into the app cache as "cached_file.<ext>" and returns
     * that file. The extension comes from the provider's display name, or "tmp" when none is
     * found. Each call deletes and rewrites that file, so a later copy with the same extension
     * replaces an earlier one. Read and write failures propagate as IOException.
     */
    public static File copyUriToCache(Context context, Uri sourceUri) throws IOException {
        String fileName = "cached_file";
        String extension = "tmp"; // fallback default
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(sourceUri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            // A provider may return no row or no DISPLAY_NAME column; in both cases the "tmp"
            // extension is kept.
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    String originalName = cursor.getString(nameIndex);
                    int dotIndex = originalName.lastIndexOf('.');
                    if (dotIndex >= 0) {
                        extension = originalName.substring(dotIndex + 1);
                    }
                }
            }
        } finally {
            if (cursor != null) try {
                cursor.close();
            } catch (Exception ignored) {
            }
        }

        File cacheFile = new File(context.getCacheDir(), fileName + "." + extension);
        if (cacheFile.exists()) {
            cacheFile.delete();
        }

        // The input stream is opened outside the try-with-resources and closed in the finally
        // block, while the output stream closes itself. A null stream from the resolver raises
        // IOException.
        InputStream inputStream = context.getContentResolver().openInputStream(sourceUri);
        try (OutputStream outputStream = new FileOutputStream(cacheFile)) {
            if (inputStream == null) {
                throw new IOException("InputStream is null");
            }
            // Copies in 16 KiB chunks until read returns -1.
            byte[] buffer = new byte[16 * 1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return cacheFile;
    }
    private static boolean checkWriteExternalPermission() {
        return true;
    }
}
