/*
 * Keeps an in-memory cache of the last story code seen for each user, read from the TStory table
 * of the current account (Sync.RUNIDUSER). RetCode reloads the cache first if it was never loaded
 * or if the account has changed since the last load. UpdateCode writes to TStory and tells the
 * server only when the code is new or higher than the stored one. After that write it also updates
 * the cached entry, or adds one.
 */
package in.prirero.messenger.ui.story;

import android.database.Cursor;

import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.Sync;

import java.util.ArrayList;
import java.util.List;

public class StoryLoader {
    static List<item> entries = new ArrayList<>();
    static boolean Load =false;
    static String IDUSER="";
    public static int RetCode(String Idus)
    {
        // For example, if account A was loaded and Sync.RUNIDUSER is now B, the cache is rebuilt
        // from B's table before the lookup.
        if(Load ==false || !IDUSER.equals(Sync.RUNIDUSER))
        {
            Loader();
        }
        for (item temp : entries) {
            if(temp.IDUSER.equals(Idus))
            {
                return  temp.Last;
            }
        }
        // Users with no cached entry return 0.
        return  0;

    }
    public static void UpdateCode(String idus,int Code)
    {
        boolean changed=false;
        // quotes are doubled so the id cannot break out of the SQL string literal
        String safeId = idus == null ? null : idus.replace("'", "''");
        Cursor cursor = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TStory where IDUser='" + safeId + "'");
        // The first view of a user inserts a row with Last=Code and Co=1.
        if(cursor.getCount()==0)
        {
            changed=true;
            DataBase.RunQuery(Sync.RUNIDUSER, "Insert into TStory values('" +safeId + "','" + Code + "','" + 1 + "')");
            Data.DownloadString("StoryPlasView",false,""+Code);
        }
        else
        {

            cursor.moveToFirst();
            int CurrentCode=cursor.getInt(1);
            int Co=cursor.getInt(2);
            // The stored code only ever goes up. With a stored 5, a Code of 7 sets Last to 7 and
            // adds one to Co, while a Code of 5 or 3 changes nothing and sends nothing.
            if(CurrentCode<Code) {
                DataBase.RunQuery(Sync.RUNIDUSER, "Update TStory set Last='" + Code + "',Co='" + (Co+1) + "' where IDUser='" + safeId + "'");
                Data.DownloadString("StoryPlasView",false,""+Code);
                changed=true;
            }
        }
        cursor.close();
        // The cache follows the table only when a write happened, which keeps it equal to the
        // stored Last values.
        if(changed) {
            boolean found=false;
            for (item temp : entries) {
                if(temp.IDUSER.equals(idus))
                {
                      temp.Last=Code;
                      found=true;
                      break;
                }
            }
            if(!found)
            {
                StoryLoader.item entry=new StoryLoader.item();
                entry.IDUSER=idus;
                entry.Last=Code;
                entries.add(entry);
            }
        }
    }
    public static void Loader()
    {
        // Records which account the cache belongs to, so that RetCode can spot a switch of
        // account.
        IDUSER=Sync.RUNIDUSER;
        entries.clear();
        Cursor cursor = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TStory");
        cursor.moveToFirst();
        // Takes column 0 as the user id and column 1 as Last. A row that fails to read is skipped,
        // and the cursor still moves on to the next row.
        for (int i = 0; i < cursor.getCount(); i++) {
            try {
                item item=new item();
                item.IDUSER= cursor.getString(0);
                item.Last= cursor.getInt(1);
                entries.add(item);
            }
            catch (Exception ex)
            {

            }
            cursor.moveToNext();
        }
        cursor.close();
        Load=true;
    }
    static class item{
        public  String IDUSER="";
        public int Last=0;

    }


}
