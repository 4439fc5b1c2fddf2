package in.prirero.messenger;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import in.prirero.messenger.ui.call.HomeFragmentCall;
import in.prirero.messenger.ui.gallery.GalleryFragment;
import in.prirero.messenger.ui.home.HomeFragment;
import in.prirero.messenger.ui.slideshow.SlideshowFragment;

/**
 * Account and app-wide helpers: the active account's key, digests, the app lock, the save folder,
 * and the dispatcher of the message socket's pushes.
 */
public class Process {

    //region Account

    /**
     * The active account's key: column MD5 (stored Base64-encoded) of the TUser row whose Run is
     * "1". Empty when no account is active.
     */
    public static String KEY() {
        Cursor c = null;
        try {
            c = DataBase.RunQueryWithResultMain("select * from TUser where Run='1'");
            if (c == null || !c.moveToFirst())
                return "";
            String v = c.getString(1);
            return v == null ? "" : Sync.DeCode(v);
        } catch (Exception e) {
            return "";
        } finally {
            try {
                if (c != null) c.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Takes an account that was set offline back online: its TOFFLINE row goes, and the server is
     * sent the accounts that stay offline, in the form the Offline request uses ("md5@md5@").
     */
    public static void BackOnline(String iduser, String md5) {
        try {
            DataBase.execMain("delete from TOFFLINE where ID=?", new Object[]{iduser});
            String offline = "";
            Cursor c = DataBase.RunQueryWithResultMain("select * from TUser where ID in (select ID from TOFFLINE)");
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        offline += Sync.DeCode(c.getString(1)) + "@";
                    } while (c.moveToNext());
                }
                c.close();
            }
            Sync.Send2(iduser, "Offline~" + offline);
            if (Sync.RUNIDUSER.equals(iduser)) {
                Sync.Online = true;
                Data.RUNMDSocket = "1";
            }
            if (MainFirst.AC != null)
                MainFirst.AC.setTitles("");
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks the server (GetZeebLand) for the backup code that restores every account on this
     * device. The request carries the accounts as "id@key!" records, the form SetZeebLand answers
     * with; the code comes back to NewLogin.ReciveCode.
     */
    public static void BackUPCodeZeebLand(Context context) {
        try {
            String list = "";
            Cursor c = DataBase.RunQueryWithResultMain("select * from TUser");
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        list += c.getString(0) + "@" + Sync.DeCode(c.getString(1)) + "!";
                    } while (c.moveToNext());
                }
                c.close();
            }
            if (list.equals(""))
                return;
            Data.DownloadString("GetZeebLand", false, list);
        } catch (Exception ignored) {
        }
    }

    /**
     * The push-service token of this device. The build has no push service, so there is none.
     */
    public static String GetTocken(Context context) {
        return "";
    }

    //endregion

    //region Digest

    /** Lower-case hex MD5 of the UTF-8 bytes; "" on failure. */
    public static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    //endregion

    //region App lock

    /**
     * The app lock. Returns true when the app may go on; false when it opened the Pattern screen
     * (type 0) instead, or that screen is already open. With no pattern stored (setting PAT) the
     * lock is off. With CheckTime 1 the pattern is asked only when more seconds than the lock
     * time (setting TPAT, 60 by default) have passed since the last activity or unlock (LASTV).
     * Return is handed to the Pattern screen as its "MD5" extra ("" when there is none: after the
     * unlock the screen then opens MainFirst only if no main screen is up).
     */
    public static boolean PATTERN(String Return, int CheckTime) {
        try {
            // Without an active account there are no settings to read, so there is no lock.
            if (Sync.RUNIDUSER == null || Sync.RUNIDUSER.equals(""))
                return true;
            String pat = DataBase.TSettingReturn("PAT");
            if (pat == null || pat.equals(""))
                return true;
            if (Pattern.AC != null)
                return false;
            if (CheckTime == 1) {
                int timeout = 60;
                try {
                    String t = DataBase.TSettingReturn("TPAT");
                    if (t != null && !t.equals(""))
                        timeout = Integer.parseInt(t);
                } catch (Exception ignored) {
                }
                String last = DataBase.TSettingReturn("LASTV");
                if (last != null && !last.equals("")) {
                    long passed = DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(), last);
                    if (passed >= 0 && passed <= timeout)
                        return true;
                }
            }
            Context c = appContext();
            if (c == null)
                return true;
            Pattern.Type = 0;
            Pattern.Md5 = pat;
            Intent i = new Intent(c, Pattern.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("MD5", Return == null ? "" : Return);
            c.startActivity(i);
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    //endregion

    //region Files

    /** The app's own folder for saved files (external if available, else internal). */
    public static String PathSave(Context context) {
        Context c = context != null ? context : appContext();
        if (c == null)
            return "";
        File f = null;
        try {
            f = c.getExternalFilesDir(null);
        } catch (Exception ignored) {
        }
        if (f == null)
            f = c.getFilesDir();
        if (!f.exists())
            f.mkdirs();
        return f.getAbsolutePath();
    }

    //endregion

    //region Messages

    /**
     * Turns a conversation's last message (TProfile.Command, which may hold markup) into the one
     * line of plain text shown in the conversation list.
     */
    public static String REPLACEINGMESSAGE(String text) {
        if (text == null)
            return "";
        return text.replace("<br/>", " ").replace("<br>", " ").replace("\n", " ")
                .replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&")
                .trim();
    }

    /**
     * Called when the GIF list is shown. While any of the account's GIFs still waits for approval
     * (TGifN.Accept 0), or when Force is set, the list is asked for again (ListGif) so their
     * approval state is brought up to date.
     */
    public static void AcceptGif(String iduser, boolean Force) {
        try {
            boolean waiting = Force;
            if (!waiting) {
                Cursor c = DataBase.RunQueryWithResult(iduser, "select * from TGifN where Accept=0");
                if (c != null) {
                    waiting = c.getCount() != 0;
                    c.close();
                }
            }
            if (waiting)
                Sync.Send2(iduser, "ListGif");
        } catch (Exception ignored) {
        }
    }

    /**
     * Dispatches a push of the message socket ("token~Cmd~payload": Cmd, payload) to the screen
     * that handles it. Runs on Sync's worker thread; screen work is posted to the main thread.
     * Pushes without a receiver are dropped.
     */
    public static void RecviveMessage(final String Cmd, final String data) {
        if (Cmd == null)
            return;
        final String D = data == null ? "" : data;
        switch (Cmd) {
            // Group settings: "level~description" and the privacy state.
            case "getInfoGroup":
                main(new Runnable() {
                    public void run() {
                        if (SettingGroup.AC != null) SettingGroup.AC.getInfoGroup(D);
                    }
                });
                break;
            case "getPrivateGroup":
                main(new Runnable() {
                    public void run() {
                        if (SettingGroup.AC != null) SettingGroup.AC.getPrivateGroup(D);
                    }
                });
                break;
            // A group's members for its settings: "id``uid~name~role~image``…".
            case "getListGroup":
                main(new Runnable() {
                    public void run() {
                        if (SettingGroup.AC != null) SettingGroup.AC.ListUser(D);
                    }
                });
                break;
            // A group's settings changed (or were refused): the text to show.
            case "AddToGroup":
            case "RemoveUserGroup":
            case "SetAdmin":
            case "RemoveAdmin":
            case "setPrivateGroup":
                main(new Runnable() {
                    public void run() {
                        ToastC.ToastShow(appContext(), D);
                    }
                });
                break;
            // A group's invite link: copied, as LinkFriend copies mine.
            case "getLinkGroup":
            case "newLinkGroup":
                main(new Runnable() {
                    public void run() {
                        if (D.startsWith("http")) {
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) appContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setPrimaryClip(android.content.ClipData.newPlainText("label", D));
                        }
                        ToastC.ToastShow(appContext(), D);
                    }
                });
                break;
            // A group deleted, left or that I was removed from: "id~md5".
            case "RemoveGroup":
            case "RemoveMEGroup": {
                final String[] g = D.split("~");
                if (g.length < 2)
                    break;
                DataBase.execUser(Sync.RUNIDUSER, "delete from TGroup where ID=?", new Object[]{g[0]});
                DataBase.execUser(Sync.RUNIDUSER, "delete from TProfile where MD5=?", new Object[]{g[1]});
                RefreshChats();
                main(new Runnable() {
                    public void run() {
                        if (SettingGroup.AC != null && SettingGroup.AC.IDGroup.equals(g[0])) SettingGroup.AC.finish();
                        if (Message.MAC != null && Message.MAC.MD5.equals(g[1])) Message.MAC.finish();
                        if (SlideshowFragment.AC != null) SlideshowFragment.AC.ListGroup(false, true, false);
                    }
                });
                break;
            }
            // A group invitation: "ID~image~name~manager~text~count", or "0".
            case "getProfileGroup":
                main(new Runnable() {
                    public void run() {
                        if (CommanderGroup.AC != null) CommanderGroup.AC.SetProfile(D);
                    }
                });
                break;
            // My groups, a page: "from`ID~Name~Comand~Manager~Image~Type~count`…"; the first page
            // (from 999999999) replaces TGroup.
            case "listGroup": {
                String[] rows = D.split("`");
                if (rows[0].equals("999999999"))
                    DataBase.execUser(Sync.RUNIDUSER, "delete from TGroup", new Object[]{});
                for (int i = 1; i < rows.length; i++)
                    SaveRow(rows[i], "TGroup", 7);
                main(new Runnable() {
                    public void run() {
                        if (SlideshowFragment.AC != null) SlideshowFragment.AC.ListGroup(false, true, false);
                    }
                });
                break;
            }
            // A group's members: "ID`uid~name~image`…".
            case "GetListGroupFirst":
                main(new Runnable() {
                    public void run() {
                        if (CommanderGroup.AC != null) CommanderGroup.AC.ListUser(D.split("`"));
                    }
                });
                break;
            // Joining a group: "1~<TGroup row>" once a member, "-1" a wrong password, "0" no such group.
            case "JoinGroup":
                if (D.startsWith("1~"))
                    SaveRow(D.substring(2), "TGroup", 7);
                main(new Runnable() {
                    public void run() {
                        if (D.startsWith("1~")) {
                            ToastC.ToastShow(appContext(), "عضو گروه شدید");
                            if (CommanderGroup.AC != null) CommanderGroup.AC.finish();
                            if (SlideshowFragment.AC != null) SlideshowFragment.AC.ListGroup(false, true, false);
                        } else if (D.equals("-1")) {
                            ToastC.ToastShow(appContext(), "رمز ورود اشتباه است");
                        } else {
                            ToastC.ToastShow(appContext(), "لینک ورود تغییر کرده است");
                        }
                    }
                });
                break;
            // Whom I follow: "token`ID~IDSeter~Pic~Name~ON~type`…" replaces TFriend; the token is
            // sent with the next request ("." comes back while it is current).
            case "Follower": {
                String[] rows = D.split("`");
                DataBase.execUser(Sync.RUNIDUSER, "delete from TFriend", new Object[]{});
                for (int i = 1; i < rows.length; i++)
                    SaveRow(rows[i], "TFriend", 6);
                DataBase.UpdateTSetting("FriendToken", rows[0]);
                main(new Runnable() {
                    public void run() {
                        if (GalleryFragment.AC != null) GalleryFragment.AC.ListFriend(true, false, false);
                    }
                });
                break;
            }
            // Unfollowed: the user's id.
            case "RemoveFriend":
                DataBase.execUser(Sync.RUNIDUSER, "delete from TFriend where IDSeter=?", new Object[]{D});
                main(new Runnable() {
                    public void run() {
                        if (GalleryFragment.AC != null) GalleryFragment.AC.ListFriend(true, false, false);
                    }
                });
                break;
            // The call log, a page: "from`ID~ME~IDUser~Name~Image~Date~Type~Counter`…"; the first
            // page (from 999999999) replaces TCALL.
            case "ListCall": {
                String[] rows = D.split("`");
                if (rows[0].equals("999999999"))
                    DataBase.execUser(Sync.RUNIDUSER, "delete from TCALL", new Object[]{});
                for (int i = 1; i < rows.length; i++)
                    SaveRow(rows[i], "TCALL", 8);
                main(new Runnable() {
                    public void run() {
                        if (HomeFragmentCall.AC != null) HomeFragmentCall.AC.ListMain(true);
                    }
                });
                break;
            }
            // A call: the answer to my Ring is the call's id ("0": no such account); a Ring pushed
            // to me is "callid~uid~name~image" and opens the call screen unless a call is up.
            case "Ring": {
                final String[] r = D.split("~", -1);
                main(new Runnable() {
                    public void run() {
                        if (r.length == 1) {
                            CALL2.IDCALL = r[0];
                            if (CALL2.AC != null) CALL2.AC.Ringing(r[0]);
                        } else if (r.length >= 4 && !CALL2.BUSY) {
                            CALL2.IDCALL = r[0];
                            Intent i = new Intent(appContext(), CALL2.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("HOST", false);
                            i.putExtra("USER", r[1]);
                            i.putExtra("Name", r[2]);
                            i.putExtra("Image", r[3]);
                            i.putExtra("UserID", "کد کاربری : " + r[1]);
                            appContext().startActivity(i);
                        }
                    }
                });
                break;
            }
            // Server search results: "x`<search text>`<entry>`<entry>…", or one field for none.
            case "SearchUser":
                main(new Runnable() {
                    public void run() {
                        if (GalleryFragment.AC != null) GalleryFragment.AC.SearchGlobal(D.split("`"));
                    }
                });
                break;
            case "SearchGroup":
                main(new Runnable() {
                    public void run() {
                        if (SlideshowFragment.AC != null) SlideshowFragment.AC.SearchGlobal(D.split("`"));
                    }
                });
                break;
            // A call-log entry was removed: its id.
            case "ClearCall":
                DataBase.execUser(Sync.RUNIDUSER, "delete from TCALL where ID=?", new Object[]{D});
                main(new Runnable() {
                    public void run() {
                        if (HomeFragmentCall.AC != null) HomeFragmentCall.AC.ClearCall(D);
                    }
                });
                break;
            // Remote control between my devices: the command ("Name!@arg…") goes to the player,
            // and the player's answer goes back to the remote control screen.
            case "MyDeviceControll":
                main(new Runnable() {
                    public void run() {
                        VideoPlay.Controller(D);
                    }
                });
                break;
            case "MyDeviceControllACK":
                main(new Runnable() {
                    public void run() {
                        if (Controll.AC != null) Controll.AC.Controller(D);
                    }
                });
                break;
            // The account's app-lock pattern: "md5~seconds", or empty/"0" for none.
            case "getPattern": {
                String[] p = D.split("~");
                if (D.equals("") || D.equals("0") || p[0].equals("")) {
                    DataBase.DeleteTSetting("PAT");
                    DataBase.DeleteTSetting("TPAT");
                } else {
                    DataBase.UpdateTSetting("PAT", p[0]);
                    if (p.length > 1 && !p[1].equals(""))
                        DataBase.UpdateTSetting("TPAT", p[1]);
                }
                DataBase.UpdateTSetting("CHPAT", "1");
                break;
            }
            // A new pattern was saved: "md5~recovery link".
            case "SetPattern": {
                final String[] p = D.split("~", 2);
                if (!p[0].equals("")) {
                    DataBase.UpdateTSetting("PAT", p[0]);
                    DataBase.UpdateTSetting("CHPAT", "1");
                    DataBase.UpdateTSetting("LASTV", DateTimeCAL.getNowDateTime());
                }
                if (p.length > 1) {
                    main(new Runnable() {
                        public void run() {
                            if (PatternStart.AC != null) PatternStart.AC.SetLink(p[1]);
                        }
                    });
                }
                break;
            }
            // The lock time was saved: its seconds.
            case "SetTimePattern":
                if (!D.equals(""))
                    DataBase.UpdateTSetting("TPAT", D);
                break;
            // The pattern removal: "1" removed on the server, anything else refused (kept).
            case "RemPattern":
                if (D.equals("1")) {
                    DataBase.DeleteTSetting("PAT");
                    DataBase.DeleteTSetting("TPAT");
                }
                break;
            // The chat settings and the notification mode the server saved, as Setting sent them:
            // kept for Setting's dialogs.
            case "SettingChat":
                if (!D.equals(""))
                    DataBase.UpdateTSetting("SettingChat", D);
                break;
            case "SettingNotfic":
                if (!D.equals(""))
                    DataBase.UpdateTSetting("Notfic", D);
                break;
            // The account's password: "0" none yet (the first one is set without an old one), "1" set.
            case "getPass":
                main(new Runnable() {
                    public void run() {
                        Intent i = new Intent(appContext(), setPassword.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (D.equals("0")) i.putExtra("First", "1");
                        appContext().startActivity(i);
                    }
                });
                break;
            // The password was saved ("1~text") or refused ("0~text").
            case "setPass": {
                final String[] p = D.split("~", 2);
                main(new Runnable() {
                    public void run() {
                        if (p.length > 1) ToastC.ToastShow(appContext(), p[1]);
                        if (p[0].equals("1") && setPassword.C != null) setPassword.C.finish();
                    }
                });
                break;
            }
            // Conversations: TProfile rows (ID~MD5~idGroup~TypeGroup~Name~Command~Imageurl~
            // CountNoRead~LastIDMessage~DateEdit~PinOnTheMessageid~Silent~Pin~BackGround), "`"
            // between rows; each replaces the stored row of its MD5.
            case "ListMain":
                for (String row : D.split("`")) {
                    String[] f = row.split("~", -1);
                    if (f.length < 14)
                        continue;
                    Object[] v = new Object[14];
                    System.arraycopy(f, 0, v, 0, 14);
                    DataBase.execUser(Sync.RUNIDUSER, "delete from TProfile where MD5=?", new Object[]{f[1]});
                    DataBase.execUser(Sync.RUNIDUSER, "insert into TProfile values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)", v);
                }
                RefreshChats();
                break;
            // Messages of one conversation: "MD5``row``row", a row being the TMessages columns
            // joined by "@^@"; the open chat of that conversation shows the new rows.
            case "ListMessage":
            case "ListMessageAfter":
            case "ListMessageAfterTO":
            case "SendMessage": {
                String[] rows = D.split("``");
                final String md5 = rows[0];
                for (int i = 1; i < rows.length; i++) {
                    String[] f = rows[i].split("@\\^@", -1);
                    if (f.length < 10)
                        continue;
                    Object[] v = new Object[10];
                    System.arraycopy(f, 0, v, 0, 10);
                    DataBase.execUser(Sync.RUNIDUSER, "delete from TMessages where ID=?", new Object[]{f[0]});
                    DataBase.execUser(Sync.RUNIDUSER, "insert into TMessages values(?,?,?,?,?,?,?,?,?,?)", v);
                }
                if (rows.length > 1)
                    main(new Runnable() {
                        public void run() {
                            if (Message.MAC != null && Message.MAC.MD5.equals(md5)) {
                                Message.MAC.LoadNew();
                                // the rows asked for as the chat opened may stand before ones it shows
                                if (Cmd.equals("ListMessageAfter")) Message.MAC.Reload();
                            }
                        }
                    });
                break;
            }
            // The name was changed: the menu answer brings it (MainFirst.MENU keeps it in TUser).
            case "ChangeName":
                Data.DownloadString("Menuapp", true, in.prirero.messenger.ui.main.Home.IDDevice());
                break;
            // My rows of a conversation up to an id were read: "MD5~id".
            case "readedMessage": {
                final String[] r = D.split("~");
                if (r.length < 2)
                    break;
                DataBase.execUser(Sync.RUNIDUSER, "update TMessages set Readed='1' where ME='ME' and ID<=? and IDUser in (select idGroup from TProfile where MD5=?)", new Object[]{r[1], r[0]});
                main(new Runnable() {
                    public void run() {
                        if (Message.MAC != null && Message.MAC.MD5.equals(r[0])) Message.MAC.Reload();
                    }
                });
                break;
            }
            // The other side is typing: "uid~text".
            case "Typing": {
                final String[] r = D.split("~", 2);
                if (r.length > 1 && Message.MAC != null && Message.MAC.IDUser.equals(r[0]))
                    Message.MAC.Typing(r[1]);
                break;
            }
            // A conversation left, blocked or taken out of the list: its MD5.
            case "RemoveInList":
            case "RemoveChanel":
            case "BLOCK":
                DataBase.execUser(Sync.RUNIDUSER, "delete from TProfile where MD5=?", new Object[]{D});
                RefreshChats();
                break;
            // Sticker packs: "ID~Count~Type~Sort`…" replace TSticker.
            case "getSticker":
                DataBase.execUser(Sync.RUNIDUSER, "delete from TSticker", new Object[]{});
                for (String row : D.split("`"))
                    SaveRow(row, "TSticker", 4);
                main(new Runnable() {
                    public void run() {
                        if (Message.MAC != null && Message.MAC.panelSticker.getVisibility() == android.view.View.VISIBLE) Message.MAC.ShowStickers();
                    }
                });
                break;
            // My GIFs: "ID~Link~W~H~Sort~Size~Accept`…" replace TGifN.
            case "ListGif":
                DataBase.execUser(Sync.RUNIDUSER, "delete from TGifN", new Object[]{});
                for (String row : D.split("`"))
                    SaveRow(row, "TGifN", 7);
                main(new Runnable() {
                    public void run() {
                        if (Message.MAC != null && Message.MAC.panelGif.getVisibility() == android.view.View.VISIBLE) Message.MAC.LoadGifs();
                    }
                });
                break;
            // The server logged this account out ("LogOut~36085"): Data's error handler removes it.
            case "LogOut":
                Data.myHandleERRRROR.sendMessage(Data.myHandleERRRROR.obtainMessage(0, "LogOut " + D));
                break;
            default:
                break;
        }
    }

    /** Shows the conversations again in the Messenger tab, unless a search is showing. */
    private static void RefreshChats() {
        main(new Runnable() {
            public void run() {
                HomeFragment h = HomeFragment.AC;
                if (h == null || !h.Search.equals(""))
                    return;
                h.ListMain(true, true, false);
                if (HomeFragment.PartShow == 1)
                    h.ListMain(false, false, false);
                h.SETTAG();
            }
        });
    }

    //endregion

    /** Writes one "~" row of an answer into the table (a row of the same ID is replaced); rows with too few fields are skipped. */
    private static void SaveRow(String row, String table, int fields) {
        String[] f = row.split("~", -1);
        if (f.length < fields)
            return;
        Object[] v = new Object[fields];
        System.arraycopy(f, 0, v, 0, fields);
        DataBase.execUser(Sync.RUNIDUSER, "delete from " + table + " where ID=?", new Object[]{f[0]});
        DataBase.execUser(Sync.RUNIDUSER, "insert into " + table + " values(" + "?,?,?,?,?,?,?,?".substring(0, fields * 2 - 1) + ")", v);
    }

    private static void main(final Runnable r) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } catch (Exception ignored) {
                }
            }
        });
    }

    static Context appContext() {
        if (Sync.C != null)
            return Sync.C;
        return ToastC.AppContext;
    }
}
