package in.prirero.messenger.ui.contact;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import in.prirero.messenger.DataBase;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.REQPermtion;
import in.prirero.messenger.ShowListContact;
import in.prirero.messenger.Sync;
import in.prirero.messenger.opener;
import in.prirero.messenger.ui.ManagmentFRAG;

/**
 * Contacts tab. The phone's contacts (ContactsContract) are copied into table TContact3 of
 * Main.db by getContactList and shown from there with ShowListContact rows. AC points at the live
 * instance; MyApp refreshes the list through it while the tab is active and no search is set.
 */
public class HomeFragmentContact extends Fragment {
    public static HomeFragmentContact AC = null;

    ConstraintLayout CL;
    public ListView Lv = null;
    public ProgressBar Load;
    TextView TEmpty;

    public List<ListAD.ListContact> LiContact = new ArrayList<>();
    public ShowListContact Ar = null;
    public boolean Active = false;
    /**
     * Text of the current search; empty when no search is active.
     */
    public String Search = "";

    /**
     * Request code used when the contacts permission is asked for.
     */
    static final int REQCONTACT = 8;

    void NightCheck() {
        if (CL == null) return;
        if (Sync.Night)
            CL.setBackgroundColor(Color.BLACK);
        else
            CL.setBackgroundColor(Color.WHITE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_contact, container, false);
        this.Ar = null;
        this.LiContact.clear();
        try {
            CL = root.findViewById(R.id.contactfrag);
            NightCheck();
            Lv = root.findViewById(R.id.listContact);
            Load = root.findViewById(R.id.progressContact);
            TEmpty = root.findViewById(R.id.txtEmptyContact);

            try {
                ManagmentFRAG.DeActiveAll();
            } catch (Exception ignored) {
            }
            AC = this;
            Active = true;

            Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        ListAD.ListContact C = LiContact.get(position);
                        // A contact that is a user of the app opens its profile, any other one
                        // opens the dialer with its number.
                        if (C.IDSeter != null && C.IDSeter.length() > 0) {
                            opener.OpenProfile(C.IDSeter);
                        } else {
                            Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + C.Number));
                            startActivity(dial);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            ListContact();
        } catch (Exception ignored) {
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            ManagmentFRAG.DeActiveAll();
        } catch (Exception ignored) {
        }
        AC = this;
        Active = true;
        try {
            ManagmentFRAG.TitleShow("مخاطبین");
        } catch (Exception ignored) {
        }
        NightCheck();
        if (!HasPermission(getContext())) {
            // Without the permission the stored rows are still shown; the request is made once per
            // resume and its answer arrives at the host activity.
            ListContact();
            try {
                REQPermtion.ShowMessage(requireActivity(), REQCONTACT, REQCONTACT);
            } catch (Exception ignored) {
            }
            return;
        }
        if (Load != null) Load.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                getContactList(true);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (AC != null && Search.equals("")) AC.ListContact();
                            else if (AC != null) AC.Search(Search);
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onPause() {
        Active = false;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        try {
            if (Lv != null) {
                Lv.setOnItemClickListener(null);
                Lv.setAdapter(null);
            }
        } catch (Exception ignored) {
        }
        Lv = null;
        Ar = null;
        CL = null;
        Active = false;
        if (AC == this) AC = null;
        super.onDestroyView();
    }

    static boolean HasPermission(Context c) {
        try {
            return ContextCompat.checkSelfPermission(c, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Handle on Main.db, where TContact3 lives. It is opened here so values can be bound as
     * parameters; the caller closes it.
     */
    static SQLiteDatabase MainDB() {
        return SQLiteDatabase.openDatabase(DataBase.PathSQLUSERS.replace("[IDUSER]", "Main"), null, SQLiteDatabase.CREATE_IF_NECESSARY);
    }

    /**
     * Copies the phone's contacts into TContact3. With Full the table is emptied first and every
     * number is written again; otherwise only numbers that are not stored yet are added, and the
     * user id and image kept with a stored number stay as they are. Does nothing without the
     * contacts permission.
     */
    public static synchronized void getContactList(boolean Full) {
        Context c = Sync.C;
        if (c == null && AC != null) c = AC.getContext();
        if (c == null || !HasPermission(c)) return;
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            DataBase.CreateTablesMain();
            db = MainDB();
            Set<String> Stored = new HashSet<>();
            if (Full) {
                db.execSQL("delete from TContact3");
            } else {
                Cursor old = db.rawQuery("select Number from TContact3", null);
                try {
                    while (old.moveToNext()) Stored.add(old.getString(0));
                } finally {
                    old.close();
                }
            }
            ContentResolver cr = c.getContentResolver();
            cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            if (cur == null) return;
            db.beginTransaction();
            try {
                while (cur.moveToNext()) {
                    String Name = cur.getString(0);
                    String Number = cur.getString(1);
                    if (Number == null) continue;
                    Number = Number.replace(" ", "").replace("-", "").replace("(", "").replace(")", "");
                    if (Number.length() == 0 || Stored.contains(Number)) continue;
                    Stored.add(Number);
                    if (Name == null) Name = Number;
                    db.execSQL("insert into TContact3 values(?,?,?,?,?)", new Object[]{Number, "", "", Number, Name});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (cur != null) cur.close();
            } catch (Exception ignored) {
            }
            try {
                if (db != null) db.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads TContact3 (all rows, or the rows whose saved name or number contains Search) into
     * LiContact and shows them.
     */
    public void ListContact() {
        LiContact.clear();
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = MainDB();
            if (Search.equals(""))
                cur = db.rawQuery("select Number,Iduser,ImageUser,Name,NameSave from TContact3 order by NameSave", null);
            else
                cur = db.rawQuery("select Number,Iduser,ImageUser,Name,NameSave from TContact3 where NameSave like ? or Number like ? order by NameSave",
                        new String[]{"%" + Search + "%", "%" + Search + "%"});
            while (cur.moveToNext()) {
                ListAD.ListContact C = new ListAD.ListContact();
                C.Number = cur.getString(0);
                C.IDSeter = cur.getString(1) == null ? "" : cur.getString(1);
                String Image = cur.getString(2);
                // An empty image leaves the letter avatar of ShowListContact.
                C.Image = (Image == null || Image.trim().equals("")) ? null : Image;
                C.Name = cur.getString(3);
                C.NameSave = cur.getString(4);
                LiContact.add(C);
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (cur != null) cur.close();
            } catch (Exception ignored) {
            }
            try {
                if (db != null) db.close();
            } catch (Exception ignored) {
            }
        }
        try {
            if (Load != null) Load.setVisibility(View.GONE);
            if (TEmpty != null) TEmpty.setVisibility(LiContact.size() == 0 ? View.VISIBLE : View.GONE);
            if (Lv == null) return;
            if (Ar == null) {
                Ar = new ShowListContact(getContext() != null ? getContext() : Sync.C, R.layout.rowcontact, LiContact);
                Lv.setAdapter(Ar);
            } else {
                Ar.setList(LiContact);
                Ar.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Filters the list by the given text; an empty text shows every contact.
     */
    public void Search(String sr) {
        Search = sr == null ? "" : sr;
        ListContact();
    }
}
