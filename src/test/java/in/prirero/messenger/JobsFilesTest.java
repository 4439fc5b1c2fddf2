package in.prirero.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import in.prirero.messenger.ui.download.Downloader;

/** Browse the app's storage, pick a file for a caller, manage files. */
@RunWith(RobolectricTestRunner.class)
public class JobsFilesTest extends AppHarness {

    private static File make(File dir, String name, int size, long modified) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(new byte[size]);
        }
        f.setLastModified(modified);
        return f;
    }

    private static List<String> names(FileExplorer ex) {
        List<String> l = new ArrayList<>();
        for (ListAD.FileExplrer f : ex.ListNow) l.add(f.Name);
        return l;
    }

    private static MenuItem menuItem(Activity a, int order) {
        Menu menu = shadowOf(a).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).getOrder() == order) return menu.getItem(i);
        throw new AssertionError("no menu item of order " + order);
    }

    private static void clickRow(ListView list, int position) {
        list.performItemClick(null, position, position);
        idle(100);
    }

    @Test
    public void thePickerListsMediaSortsSearchesAndReturnsThePickedPath() throws IOException {
        loggedIn("09120000301", "Nika");
        File root = new File(Process.PathSave(app), "pick");
        make(root, "beta.mp3", 3000, 1_000_000_000L);
        make(root, "alpha.jpg", 2048, 3_000_000_000L);
        make(root, "notes.txt", 10, 4_000_000_000L);
        File sub = new File(root, "Camera");
        make(sub, "clip.mp4", 5000, 2_000_000_000L);
        sub.setLastModified(2_500_000_000L);

        start(MainFirst.class, null);
        Intent i = new Intent(app, FileExplorer.class);
        i.putExtra("FirstPath", root.getPath());
        FileExplorer ex = start(FileExplorer.class, i);

        // not a media file: left out of the picker; newest first by default
        assertEquals(List.of("alpha.jpg", "Camera", "beta.mp3"), names(ex));
        assertTrue(ex.ListNow.get(0).info.endsWith("2.00 KB"));

        // sort A to Z through the menu; the choice is kept in TSettingApp
        ex.onOptionsItemSelected(menuItem(ex, 2));
        ListView sortList = ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage);
        clickRow(sortList, 1);
        assertEquals(List.of("alpha.jpg", "beta.mp3", "Camera"), names(ex));
        assertEquals(1, DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='SortExplor' and VAL='1'").getCount());

        // search filters by part of the name, case-insensitive
        ex.onOptionsItemSelected(menuItem(ex, 1));
        ((EditText) ex.findViewById(R.id.TextSearch)).setText("ALP");
        assertEquals(List.of("alpha.jpg"), names(ex));
        ((EditText) ex.findViewById(R.id.TextSearch)).setText("");
        assertEquals(List.of("alpha.jpg", "beta.mp3", "Camera"), names(ex));
        ex.onBackPressed(); // closes the search, not the screen
        assertFalse(ex.isFinishing());

        // into the folder and back up
        clickRow(ex.listviewexplorer, 2);
        assertEquals(sub.getPath(), ex.PathNow);
        assertEquals(List.of("clip.mp4"), names(ex));
        ex.onBackPressed();
        assertEquals(root.getPath(), ex.PathNow);

        // a file asks to confirm; yes returns its path to the caller
        clickRow(ex.listviewexplorer, 1);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(new File(root, "beta.mp3").getPath(), FileExplorer.Result);
        assertTrue(ex.isFinishing());
    }

    @Test
    public void theManagerFromTheDownloadsListsEveryFileAndDeletesOne() throws IOException {
        loggedIn("09120000302", "Nika");
        File dir = new File(Process.PathSave(app) + "/ZeebInfo+");
        File doc = make(dir, "report.pdf", 100, 2_000_000_000L);
        File song = make(dir, "song.mp3", 100, 1_000_000_000L);

        start(MainFirst.class, null);
        Downloader d = start(Downloader.class, null);
        d.onOptionsItemSelected(menuItemTitled(d, "منیجر فایل"));
        FileExplorer ex = (FileExplorer) follow(d);
        // manager mode lists every file
        assertEquals(List.of("report.pdf", "song.mp3"), names(ex));

        // long press: delete, confirmed
        ex.listviewexplorer.getOnItemLongClickListener().onItemLongClick(ex.listviewexplorer, null, 1, 1);
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage), 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(song.exists());
        assertTrue(doc.exists());
        assertEquals(List.of("report.pdf"), names(ex));
    }

    private static MenuItem menuItemTitled(Activity a, String title) {
        Menu menu = shadowOf(a).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        throw new AssertionError("no menu item " + title);
    }
}
