/*
 * Gives the messenger its SQLite storage: one shared database named "Main" plus one database file
 * per user id, each opened through a cached static handle. Every query helper opens the handle it
 * needs, and on any error closes it, recreates the schema with CreateTablesMain or CreateTables,
 * and retries once, so failures end silently or as a null cursor. Settings, TUser rows and
 * MenuCount rows are also mirrored in in-memory lists that load lazily on first lookup and are
 * patched in place by the update and delete methods. Only one user database is held in DBUser at a
 * time, and IDUSERLogin records whose it is.
 */
package in.prirero.messenger;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataBase {
    /**
     * Cached handle to Main.db, opened lazily by openMainDb and set to null by the retry paths so
     * that the next call reopens it.
     */
    static SQLiteDatabase DBMain;
    /**
     * Cached handle to the database of the user in IDUSERLogin; openUserDb replaces it when a
     * different id is requested.
     */
    static SQLiteDatabase DBUser;
    /**
     * Id that DBUser belongs to; openUserDb and CreateTables compare against it to decide whether
     * the current handle must be closed first.
     */
    static String IDUSERLogin = "";
    /**
     * [IDUSER] is replaced by a user id, or by "Main" for the shared database. For example, id 42
     * gives /data/data/in.prirero.messenger/42.db.
     */
    public static String PathSQLUSERS = "/data/data/in.prirero.messenger/[IDUSER].db";
    /**
     * False until LoaderSetting has run once; TSettingReturn checks it so the settings table is
     * read at most once unless reloaded explicitly.
     */
    static boolean LoadSetting;

    /**
     * One TSettingApp row: ID comes from column 0 and Val from column 1, matching the table's
     * column order.
     */
    static class itemSetting {
        public String ID = "";
        public String Val = "";
    }

    /**
     * Cache of TSettingApp for the user Sync.RUNIDUSER; the single-argument setting methods read
     * and patch it.
     */
    private static List<itemSetting> makhzanSetting = new ArrayList<itemSetting>();
    /**
     * Set by LoaderTuser, including when the table is empty, so TUserReturn does not query again.
     */
    static boolean LoadUser = false;

    /**
     * One TUser row; the fields follow the table's column order ID, MD5, Name, Image, Run.
     */
    static class itemUser {
        public String ID = "";
        public String MD5 = "";
        public String Name = "";
        public String Image = "";
        public String Run = "";
    }

    /**
     * Cache of every TUser row from the main database, in query order.
     */
    private static List<itemUser> makhzanUser = new ArrayList<itemUser>();

    /**
     * Swallows any error so it can sit in finally blocks without masking the method's return
     * value; null and already closed cursors are skipped.
     */
    private static void closeCursor(Cursor cur) {
        try {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same guard as closeCursor, for database handles.
     */
    private static void closeDb(SQLiteDatabase db) {
        try {
            if (db != null && db.isOpen()) {
                db.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reopens only when the handle is missing or closed, so repeated calls share one connection.
     * CREATE_IF_NECESSARY creates an empty file, for example
     * /data/data/in.prirero.messenger/Main.db, but no tables.
     */
    private static SQLiteDatabase openMainDb() {
        if (DBMain == null || !DBMain.isOpen()) {
            DBMain = SQLiteDatabase.openDatabase(PathSQLUSERS.replace("[IDUSER]", "Main"), null, SQLiteDatabase.CREATE_IF_NECESSARY);
        }

        return DBMain;
    }

    /**
     * Switching ids closes the old handle first: with "42" open, a call for "7" closes 42.db, sets
     * IDUSERLogin to "7" and opens 7.db. A repeated call for "7" reuses the open handle.
     */
    private static SQLiteDatabase openUserDb(String iduser) {
        if (!IDUSERLogin.equals(iduser)) {
            closeDb(DBUser);
            DBUser = null;
            IDUSERLogin = iduser;
        }

        if (DBUser == null || !DBUser.isOpen()) {
            DBUser = SQLiteDatabase.openDatabase(PathSQLUSERS.replace("[IDUSER]", iduser), null, SQLiteDatabase.CREATE_IF_NECESSARY);
        }

        return DBUser;
    }

    /**
     * Closes only the user handle; DBMain stays open and IDUSERLogin is kept, so the next
     * openUserDb for the same id simply reopens the file.
     */
    public static void CloseDataBase() {
        try {
            closeDb(DBUser);
            DBUser = null;
        } catch (Exception e) {
        }
    }

    /**
     * Uses its own handle instead of DBUser, so counting another user's unread messages leaves
     * IDUSERLogin and DBUser untouched; both are closed in finally.
     */
    public static String getCountNoReadDataBASE(String id) {
        SQLiteDatabase db = null;
        Cursor dt = null;
        try {
            db = SQLiteDatabase.openDatabase(PathSQLUSERS.replace("[IDUSER]", id), null, SQLiteDatabase.CREATE_IF_NECESSARY);
            dt = db.rawQuery("select SUM(CountNoRead) from TProfile", null);
            // An empty result, a SUM over zero rows (which yields null) and any error such as a
            // missing TProfile table all give "0".
            if (dt == null || !dt.moveToFirst()) {
                return "0";
            }

            String count = dt.getString(0);
            if (count == null) {
                count = "0";
            }
            return count;
        } catch (Exception ex) {
            return "0";
        } finally {
            closeCursor(dt);
            closeDb(db);
        }
    }

    /**
     * Each CREATE TABLE has its own try, so a table that already exists fails only its own
     * statement and the rest still run; calling this repeatedly is how missing tables get added.
     */
    public static void CreateTablesMain() {
        try {
            SQLiteDatabase db = openMainDb();
            try {
                db.execSQL("CREATE TABLE [TVideoStory] ([URL] NVARCHAR,[State] INT,[PathSave] NVARCHAR,[DateTime] NVARCHAR,[IDUSER] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TContact3] ([Number] NVARCHAR,[Iduser] NVARCHAR,[ImageUser] NVARCHAR,[Name] NVARCHAR,[NameSave] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TOffImport] ([Send] NVARCHAR,[URL] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TImageAccept] ([URL] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TSizeFile] ([URL] NVARCHAR,[Size] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TOFFLINE] ([ID] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TFont2] ([Code] NVARCHAR,[Name] NVARCHAR,[Address] NVARCHAR,[Downloaded] INT,[Sort] INT,[Size] INT,[Color] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TDownload] ([ID] NVARCHAR,[Title] NVARCHAR,[sizeall] NVARCHAR,[sizerecive] NVARCHAR,[progress] NVARCHAR,[state] NVARCHAR,[Date] NVARCHAR,[idapp] NVARCHAR,[PathSave] NVARCHAR,[URL] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TCALENDER] ([DayIR] NVARCHAR,[Year] NVARCHAR,[Mounth] NVARCHAR,[Day] NVARCHAR,[Color] NVARCHAR,[Title1] NVARCHAR,[Title2] NVARCHAR,[Image] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TUser] ([ID] NVARCHAR,[MD5] NVARCHAR,[Name] NVARCHAR,[Image] NVARCHAR,[Run] NVARCHAR)");
            } catch (Exception e) {
            }
            try {
                db.execSQL("CREATE TABLE [TUserInfo] ([ID] NVARCHAR,[Mobile] NVARCHAR,[data1] NVARCHAR,[data2] NVARCHAR,[data3] NVARCHAR)");
            } catch (Exception e) {
            }

            // The two seed rows sit in the same try as the CREATE, so they are inserted only when
            // the table is first created; on later runs the CREATE throws and the original
            // timestamps stay.
            try {
                db.execSQL("CREATE TABLE [TSettingApp] ([ID] NVARCHAR, [VAL] NVARCHAR)");
                db.execSQL("Insert into TSettingApp values('InstallAPP','" + DateTimeCAL.getNowDateTime() + "')");
                db.execSQL("Insert into TSettingApp values('FirstInstall','" + DateTimeCAL.getNowDateTime() + "')");
            } catch (Exception e) {
            }

            // This CREATE has no inner try; once the table exists it throws into the outer catch,
            // which skips nothing because it is the last statement.
            db.execSQL("CREATE TABLE [TZang] ([ID] NVARCHAR)");
        } catch (Exception e) {
        }
    }

    /**
     * On any failure the main handle is dropped, the schema is recreated and the statement is run
     * once more; a second failure is ignored, so callers get no signal either way.
     */
    public static void RunQueryMain(String query) {
        try {
            SQLiteDatabase db = openMainDb();
            db.execSQL(query);
        } catch (Exception e) {
            try {
                closeDb(DBMain);
                DBMain = null;
                CreateTablesMain();
                SQLiteDatabase db = openMainDb();
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The returned cursor belongs to the caller, who must close it; null means the retry after
     * schema recreation also failed.
     */
    public static Cursor RunQueryWithResultMain(String query) {
        try {
            SQLiteDatabase db = openMainDb();
            return db.rawQuery(query, null);
        } catch (Exception e) {
            try {
                closeDb(DBMain);
                DBMain = null;
                CreateTablesMain();
                SQLiteDatabase db = openMainDb();
                return db.rawQuery(query, null);
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    /**
     * Same retry pattern as RunQueryMain, but against the database of user id, rebuilt with
     * CreateTables(id).
     */
    public static void RunQuery(String id, String query) {
        try {
            SQLiteDatabase db = openUserDb(id);
            db.execSQL(query);
        } catch (Exception e) {
            try {
                closeDb(DBUser);
                DBUser = null;
                CreateTables(id);
                SQLiteDatabase db = openUserDb(id);
                db.execSQL(query);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Cursor from the user database, or null when the retry fails; the caller closes it.
     */
    public static Cursor RunQueryWithResult(String id, String query) {
        try {
            SQLiteDatabase db = openUserDb(id);
            return db.rawQuery(query, null);
        } catch (Exception e) {
            try {
                closeDb(DBUser);
                DBUser = null;
                CreateTables(id);
                SQLiteDatabase db = openUserDb(id);
                return db.rawQuery(query, null);
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    /**
     * Like RunQueryMain but binds args to the ? placeholders instead of taking a fully built
     * statement.
     */
    static void execMain(String query, Object[] args) {
        try {
            openMainDb().execSQL(query, args);
        } catch (Exception e) {
            try {
                closeDb(DBMain);
                DBMain = null;
                CreateTablesMain();
                openMainDb().execSQL(query, args);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Parameterised write to the user database, retried once after CreateTables(id); failures are
     * ignored.
     */
    public static void execUser(String id, String query, Object[] args) {
        try {
            openUserDb(id).execSQL(query, args);
        } catch (Exception e) {
            try {
                closeDb(DBUser);
                DBUser = null;
                CreateTables(id);
                openUserDb(id).execSQL(query, args);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Parameterised read from the user database; returns null when the retry fails, and the caller
     * closes the cursor.
     */
    public static Cursor queryUser(String id, String query, String[] args) {
        try {
            return openUserDb(id).rawQuery(query, args);
        } catch (Exception e) {
            try {
                closeDb(DBUser);
                DBUser = null;
                CreateTables(id);
                return openUserDb(id).rawQuery(query, args);
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    /**
     * Builds the per-user schema through a separate handle that is closed in finally. It first
     * does the same id switch as openUserDb, so DBUser is closed when id differs from IDUSERLogin
     * and the next openUserDb opens the right file.
     */
    public static void CreateTables(String id) {

        SQLiteDatabase db = null;
        try {
            if (!IDUSERLogin.equals(id)) {
                closeDb(DBUser);
                DBUser = null;
                IDUSERLogin = id;
            }
            db = SQLiteDatabase.openDatabase(PathSQLUSERS.replace("[IDUSER]", id), null, SQLiteDatabase.CREATE_IF_NECESSARY);
            try {
                db.execSQL("CREATE TABLE [TNotficQ] ([ID] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TBLOCKP] ([ID] INT,[IDUser] NVARCHAR,[TYPE] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TOnOff] ([IDUser] NVARCHAR,[Image] NVARCHAR,[Name] NVARCHAR,[Online] NVARCHAR,[DateSave] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TAlarm1] ([ID] NVARCHAR,[Y] NVARCHAR,[M] NVARCHAR,[D] NVARCHAR,[H] NVARCHAR,[min] NVARCHAR,[Title]  NVARCHAR,[Comand]  NVARCHAR,[TitleDate]  NVARCHAR,[Type]  NVARCHAR,[Level]  NVARCHAR,[TF]  NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TGifN] ([ID] NVARCHAR,[Link] NVARCHAR,[W] INT,[H] INT,[Sort] NVARCHAR,[Size] NVARCHAR,[Accept] INT)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [SearchH] ([Fun] NVARCHAR,[Txt] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [MenuCount] ([Funection] NVARCHAR,[Day] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TStory] ([IDUser] NVARCHAR,[Last] INT,[Co] INT)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [bookmarkgallery] ([ID] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TDownload] ([ID] NVARCHAR,[Title] NVARCHAR,[sizeall] NVARCHAR,[sizerecive] NVARCHAR,[progress] NVARCHAR,[state] NVARCHAR,[Date] NVARCHAR,[idapp] NVARCHAR,[PathSave] NVARCHAR,[URL] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TCountcheck] ([ID] NVARCHAR,[idlast] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TStar] ([ID] NVARCHAR,[PART] NVARCHAR,[C] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TLiked] ([ID] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TSortSocial2] ([ID] NVARCHAR,[Sort] NVARCHAR,[LastRead] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TOfflineMode] ([Fun] NVARCHAR,[Data] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TCALL] ([ID] INT,[ME] NVARCHAR,[IDUser] NVARCHAR,[Name] NVARCHAR,[Image] NVARCHAR,[Date] NVARCHAR,[Type] NVARCHAR,[Counter] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TEndMessage] ([IDUser] NVARCHAR,[IDMessage] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TFAVSTICKER] ([Data] NVARCHAR,[Image] NVARCHAR,[Date] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TFAV] ([ID] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TGO] ([ID] NVARCHAR,[GO] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TProfile] ([ID] NVARCHAR,[MD5] NVARCHAR, [idGroup] NVARCHAR, [TypeGroup] NVARCHAR, [Name] NVARCHAR, [Command] NVARCHAR, [Imageurl] NVARCHAR, [CountNoRead] INT, [LastIDMessage] INT, [DateEdit] NVARCHAR, [PinOnTheMessageid] INT, [Silent] NVARCHAR, [Pin] NVARCHAR, [BackGround] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TSettingApp] ([ID] NVARCHAR, [VAL] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TMessages] ([ID] INT, [ME] NVARCHAR ,[MessageForward] NVARCHAR,[Message] NVARCHAR,[Readed] NVARCHAR,[Replayid] NVARCHAR,[DateIN] NVARCHAR,[IDUser] NVARCHAR,[Setting] NVARCHAR,[Edit] INT)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TGroup] ([ID] NVARCHAR,[Name] NVARCHAR,[Comand] NVARCHAR,[Manager] NVARCHAR, [Image] NVARCHAR, [Type] INT, [count] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TCAT] ([ID] NVARCHAR,[REQ] NVARCHAR, [RES] NVARCHAR, [DATE] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TFriend] ([ID] NVARCHAR, [IDSeter] NVARCHAR, [Pic] NVARCHAR, [Name] NVARCHAR, [ON] NVARCHAR, [type] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TREQ] ([ID] NVARCHAR, [VAL] NVARCHAR, [DATE] NVARCHAR)");
            } catch (Exception e) {
            }

            try {
                db.execSQL("CREATE TABLE [TUpload] ([IDGEN] NVARCHAR, [MD5User] NVARCHAR, [Path] NVARCHAR,[Width] NVARCHAR,[Hight] NVARCHAR, [DateTime] NVARCHAR,[Message] NVARCHAR,[replay] NVARCHAR)");
            } catch (Exception e) {
            }

            // Last statement, outside an inner try; when TSticker already exists the outer catch
            // takes the exception and finally still closes db.
            db.execSQL("CREATE TABLE [TSticker] ([ID] NVARCHAR, [Count] NVARCHAR, [Type] NVARCHAR, [Sort] NVARCHAR)");
        } catch (Exception e) {
        } finally {
            closeDb(db);
        }
    }

    /**
     * Clears the cache before reading, so a reload reflects only what is on disk. LoadSetting
     * becomes true even on a null or empty result, and a row that cannot be read is skipped rather
     * than aborting the load.
     */
    public static void LoaderSetting() {
        makhzanSetting.clear();
        Cursor dt = null;
        try {
            dt = RunQueryWithResult(Sync.RUNIDUSER, "Select * from TSettingApp");
            if (dt == null || !dt.moveToFirst()) {
                LoadSetting = true;
                return;
            }
            do {
                try {
                    itemSetting item = new itemSetting();
                    item.ID = dt.getString(0);
                    item.Val = dt.getString(1);
                    makhzanSetting.add(item);
                } catch (Exception e) {
                }
            } while (dt.moveToNext());
            LoadSetting = true;
        } finally {
            closeCursor(dt);
        }
    }

    /**
     * Requests for the current user are served from the cache; any other user's database is
     * queried directly, giving column 1 of the first matching row or null when none matches.
     */
    public static String TSettingReturn(String iduser, String id) {
        if (iduser.equals(Sync.RUNIDUSER)) {
            return TSettingReturn(id);
        }
        Cursor dt = null;
        try {
            dt = queryUser(iduser, "Select * from TSettingApp where ID=?", new String[]{id});
            if (dt == null || dt.getCount() == 0) {
                return null;
            }
            dt.moveToFirst();
            return dt.getString(1);
        } finally {
            closeCursor(dt);
        }
    }

    /**
     * Linear search of the cache, returning the first entry whose ID matches. Rows written through
     * RunQuery or execUser directly are not seen here until LoaderSetting runs again.
     */
    public static String TSettingReturn(String id) {
        if (!LoadSetting) {
            LoaderSetting();
        }
        for (int i = 0; i < makhzanSetting.size(); i++) {
            itemSetting item = makhzanSetting.get(i);
            if (item.ID.equals(id)) {
                return item.Val;
            }
        }
        return null;
    }

    /**
     * Upsert: a select decides between insert and update. A null cursor counts as no row, so the
     * value is inserted.
     */
    public static void UpdateTSetting(String iduser, String id, String val) {
        if (iduser.equals(Sync.RUNIDUSER)) {
            UpdateTSetting(id, val);
            return;
        }
        Cursor dt = null;
        try {
            dt = queryUser(iduser, "Select * from TSettingApp where ID=?", new String[]{id});
            if (dt == null || dt.getCount() == 0) {
                execUser(iduser, "Insert into TSettingApp values(?,?)", new Object[]{id, val});
            } else {
                execUser(iduser, "Update TSettingApp set VAL=? where ID=?", new Object[]{val, id});
            }
        } finally {
            closeCursor(dt);
        }
    }

    /**
     * Writes to the current user's database, then mirrors the change into the cache by editing the
     * matching entry or appending one. An entry appended before the first load is harmless,
     * because LoaderSetting clears the list and rereads the table.
     */
    public static void UpdateTSetting(String id, String val) {
        boolean ISID = false;
        Cursor dt = null;
        try {
            dt = queryUser(Sync.RUNIDUSER, "Select * from TSettingApp where ID=?", new String[]{id});
            if (dt == null || dt.getCount() == 0) {
                execUser(Sync.RUNIDUSER, "Insert into TSettingApp values(?,?)", new Object[]{id, val});
            } else {
                execUser(Sync.RUNIDUSER, "Update TSettingApp set VAL=? where ID=?", new Object[]{val, id});
            }
        } finally {
            closeCursor(dt);
        }

        for (int i = 0; i < makhzanSetting.size(); i++) {
            itemSetting item = makhzanSetting.get(i);
            if (item.ID.equals(id)) {
                ISID = true;
                item.Val = val;
                break;
            }
        }

        if (ISID == false) {
            itemSetting item = new itemSetting();
            item.ID = id;
            item.Val = val;
            makhzanSetting.add(item);
        }

    }

    /**
     * For the current user this delegates so that the cache is kept in step; for other users only
     * the database row is deleted.
     */
    public static void DeleteTSetting(String iduser, String id) {
        if (iduser.equals(Sync.RUNIDUSER)) {
            DeleteTSetting(id);
            return;
        }
        execUser(iduser, "delete from TSettingApp where ID=?", new Object[]{id});
    }

    /**
     * The SQL removes every row with this ID, while the loop drops only the first matching cache
     * entry.
     */
    public static void DeleteTSetting(String id) {
        execUser(Sync.RUNIDUSER, "delete from TSettingApp where ID=?", new Object[]{id});
        for (int i = 0; i < makhzanSetting.size(); i++) {
            itemSetting item = makhzanSetting.get(i);
            if (item.ID.equals(id)) {
                makhzanSetting.remove(i);
                break;
            }
        }
    }


    /**
     * Reads the NIGHT mode from the main database: "0" follows the system dark mode, "1" uses the
     * clock, "2" forces night, "3" forces day, and a missing row means day. Any other value leaves
     * Sync.Night as it was.
     */
    public static void CheckNight(Context context) {
        Cursor m = null;
        Cursor t = null;
        try {
            Process.KEY();
            m = RunQueryWithResultMain("Select * from TSettingApp where ID='NIGHT'");
            String nightSetting = null;
            if (m != null && m.getCount() != 0) {
                m.moveToFirst();
                nightSetting = m.getString(1);
            }

            if (nightSetting != null) {
                if (nightSetting.equals("0")) {
                    Sync.Night = isDarkThemeOn(context);
                } else {
                    if (nightSetting.equals("1")) {
                        Date date = new Date();
                        int h = date.getHours();
                        // Night runs from 21:00 through 08:59; for example hour 22 or 8 gives
                        // night, while hour 9 or 20 gives day.
                        if (h >= 21 || h <= 8) {
                            Sync.Night = true;
                        } else {
                            Sync.Night = false;
                        }
                    } else if (nightSetting.equals("2")) {
                        Sync.Night = true;
                    } else if (nightSetting.equals("3")) {
                        Sync.Night = false;
                    }
                }
            } else {
                Sync.Night = false;
            }

            // Night uses Sync.ThemeNight. Otherwise the stored Theme value is used, or the fixed
            // default string when no such row exists, and the catch falls back to that same
            // default.
            if (Sync.Night) {
                Sync.Theme = Sync.ThemeNight;
            } else {
                t = RunQueryWithResultMain("select * from TSettingApp where ID='Theme'");
                if (t != null && t.getCount() != 0) {
                    t.moveToFirst();
                    Sync.Theme = t.getString(1);
                } else {
                    Sync.Theme = "#075E54~#03352F";
                }
            }
        } catch (Exception e) {
            Sync.Theme = "#075E54~#03352F";
        } finally {
            closeCursor(m);
            closeCursor(t);
        }
    }

    /**
     * Masks uiMode down to its night bits and compares them with UI_MODE_NIGHT_YES; any error
     * counts as not dark.
     */
    static boolean isDarkThemeOn(Context context) {
        try {
            if ((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Loads TUser from the main database, not from a user database, with the same clear-then-fill
     * and mark-loaded-even-if-empty rules as LoaderSetting.
     */
    public static void LoaderTuser() {
        makhzanUser.clear();
        Cursor dt = null;
        try {
            dt = RunQueryWithResultMain("Select * from TUser");
            if (dt == null || !dt.moveToFirst()) {
                LoadUser = true;
                return;
            }
            do {
                try {
                    itemUser item = new itemUser();
                    item.ID = dt.getString(0);
                    item.MD5 = dt.getString(1);
                    item.Name = dt.getString(2);
                    item.Image = dt.getString(3);
                    item.Run = dt.getString(4);
                    makhzanUser.add(item);
                } catch (Exception e) {
                }
            } while (dt.moveToNext());
            LoadUser = true;
        } finally {
            closeCursor(dt);
        }
    }

    /**
     * Returns the cached object itself, so a caller that changes its fields changes the cache but
     * not the table.
     */
    public static itemUser TUserReturn(String id) {
        if (!LoadUser) {
            LoaderTuser();
        }

        for (int i = 0; i < makhzanUser.size(); i++) {
            itemUser item = makhzanUser.get(i);
            if (item.ID.equals(id)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Matches rows by ID and updates the name and image both in the table and in the first
     * matching cache entry.
     */
    public static void UpdateTUser(String id, String name, String image) {
        execMain("Update TUser set Name=?,Image=? where ID=?", new Object[]{name, image, id});
        for (int i = 0; i < makhzanUser.size(); i++) {
            itemUser item = makhzanUser.get(i);
            if (item.ID.equals(id)) {
                item.Name = name;
                item.Image = image;
                break;
            }
        }
    }

    /**
     * Same as UpdateTUser, but changes only the name.
     */
    public static void UpdateTUserName(String id, String name) {
        execMain("Update TUser set Name=? where ID=?", new Object[]{name, id});
        for (int i = 0; i < makhzanUser.size(); i++) {
            itemUser item = makhzanUser.get(i);
            if (item.ID.equals(id)) {
                item.Name = name;
                break;
            }
        }
    }

    /**
     * Same as UpdateTUser, but changes only the image.
     */
    public static void UpdateTUserImage(String id, String img) {
        execMain("Update TUser set Image=? where ID=?", new Object[]{img, id});
        for (int i = 0; i < makhzanUser.size(); i++) {
            itemUser item = makhzanUser.get(i);
            if (item.ID.equals(id)) {
                item.Image = img;
                break;
            }
        }
    }

    /**
     * Has no WHERE clause: every TUser row and every cached item gets the same Run value.
     */
    public static void UpdateTUserRun(String run) {
        execMain("Update TUser set Run=?", new Object[]{run});
        for (int i = 0; i < makhzanUser.size(); i++) {
            itemUser item = makhzanUser.get(i);
            item.Run = run;
        }
    }

    /**
     * Despite the parameter name, this overload matches on the MD5 column, in both the SQL and the
     * cache loop.
     */
    public static void UpdateTUser(String id, String run) {
        execMain("Update TUser set Run=? where MD5=?", new Object[]{run, id});
        for (int i = 0; i < makhzanUser.size(); i++) {
            itemUser item = makhzanUser.get(i);
            if (item.MD5.equals(id)) {
                item.Run = run;
                break;
            }
        }
    }

    /**
     * Deletes by ID, then removes the first cache entry with that ID.
     */
    public static void DeleteTUser(String id) {
        execMain("delete from TUser where ID=?", new Object[]{id});
        for (int i = 0; i < makhzanUser.size(); i++) {
            itemUser item = makhzanUser.get(i);
            if (item.ID.equals(id)) {
                makhzanUser.remove(i);
                break;
            }
        }
    }

    /**
     * One MenuCount row: Fun comes from column 0 and Day from column 1.
     */
    static class itemMenu {
        public String Fun = "";
        public String Day = "";
    }

    /**
     * Lazy-load flag and cache for MenuCount rows of the current user, handled like the settings
     * cache.
     */
    static boolean LoadTMenu = false;
    private static List<itemMenu> makhzanMenu = new ArrayList<itemMenu>();

    /**
     * Reads MenuCount from the database of Sync.RUNIDUSER; an empty or failed read still sets
     * LoadTMenu.
     */
    public static void LoaderTMenu() {
        makhzanMenu.clear();
        Cursor dt = null;
        try {
            dt = RunQueryWithResult(Sync.RUNIDUSER, "Select * from MenuCount");
            if (dt == null || !dt.moveToFirst()) {
                LoadTMenu = true;
                return;
            }
            do {
                try {
                    itemMenu item = new itemMenu();
                    item.Fun = dt.getString(0);
                    item.Day = dt.getString(1);
                    makhzanMenu.add(item);
                } catch (Exception e) {
                }
            } while (dt.moveToNext());
            LoadTMenu = true;
        } finally {
            closeCursor(dt);
        }
    }

    /**
     * Returns the Day of the first cached entry for this function, or null when it has none.
     */
    public static String TMenuReturn(String Fun) {
        if (!LoadTMenu) {
            LoaderTMenu();
        }

        for (int i = 0; i < makhzanMenu.size(); i++) {
            itemMenu item = makhzanMenu.get(i);
            if (item.Fun.equals(Fun)) {
                return item.Day;
            }
        }

        return null;
    }

    /**
     * Runs only an UPDATE, so a function with no existing row gets no row in either the table or
     * the cache.
     */
    public static void UpdateTMenu(String fun, String day) {
        // MenuCount keys its rows by the [Funection] column
        execUser(Sync.RUNIDUSER, "Update  MenuCount set Day=? where Funection=?", new Object[]{day, fun});
        for (int i = 0; i < makhzanMenu.size(); i++) {
            itemMenu item = makhzanMenu.get(i);
            if (item.Fun.equals(fun)) {
                item.Day = day;
                break;
            }
        }
    }

    /**
     * Keeps at most the first three characters: "abcdef" gives "abc", while "ab" comes back
     * unchanged.
     */
    public static String NAME3(String f) {
        if (f.length() <= 3) return f;
        return f.substring(0, 3);
    }
}
