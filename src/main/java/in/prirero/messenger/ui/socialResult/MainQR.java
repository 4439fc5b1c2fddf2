package in.prirero.messenger.ui.socialResult;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.FileExplorer;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.ShowListReaction;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.opener;
import in.prirero.messenger.ui.social.MainQ;
import in.prirero.messenger.ui.story.StoryLoader;

/**
 * A social post with its comments. The post (CodeQ, extra "IDQ") is shown as the list header by
 * the feed's row adapter (LineHeaerPost, header mode) and the comments below it by AdapterList.
 * Comments are sent with text, a file, a sticker or a GIF (ReciveQR), liked, disliked, removed,
 * edited and reported from here. AC points at the open screen; Data.Process hands the server
 * answers to it.
 * <p>
 * Answers of getPostDataFirst / getPostData / getPostDataUpdate / getPostDataNewCom: records
 * separated by '`', fields by '~'. With getPostDataFirst record 0 is the post in the feed's
 * format (MainQ.GenrateRow). A comment record is: 0 IDQR, 1 IDUser, 2 Name, 3 City, 4 ImageUser
 * (may end in "#STORY-n"), 5 account age in days, 6 Tick, 7 media "url?size" or "0", 8
 * TypeMedia, 9 Hight, 10 Wight, 11 NameFile, 12 Command, 13 font code, 14 CountLike, 15 Liked
 * (1/0), 16 DateTimeCreate. Newest comment first.
 */
public class MainQR extends AppCompatActivity implements RecycleViewSticker.ItemClickListener {
    public static MainQR AC = null;

    /**
     * Post id.
     */
    public String CodeQ = "";
    /**
     * Font chosen in the post editor ("" or "®code"), appended to every comment.
     */
    public String FontSelect = "";
    public List<ListAD.SocialDataR> Li = new ArrayList<>();
    public AdapterList Ar = null;
    /**
     * Adapter of the post shown as header, and the header row it drew.
     */
    public in.prirero.messenger.ui.social.AdapterList LineHeaerPost = null;
    public View LastHeader = null;
    /**
     * Users mentioned in the text box: their names are replaced by their ids when sending.
     */
    public List<ListAD.ListUserGroup> UserAdd = new ArrayList<>();
    public EditText txtText;
    public ProgressBar PRogress2;
    /**
     * True from sending a sticker or GIF until its answer, which then uploads no file.
     */
    public boolean SendGifSticker = false;
    public boolean EndActivty = false;
    /**
     * Set when the post changed elsewhere; onResume then reloads the comments.
     */
    public boolean UpdateList = false;

    ListView Lv;
    LinearLayout HeaderBox;
    Button BSend;
    TextView TFile;
    public LinearLayout mDynamicLayoutsContainer;
    public View secondLayout;
    public boolean ShowSticker = false;
    ImageView gifselect, stickerselect;
    RecyclerView recyclerView, recyclerGif;
    ViewPager VP = null;
    RecycleViewSticker adapter;
    AdapterGif adaptergif = null;
    adapterSticker ppSTICKER = null;
    List<ListAD.ListMainStiker> stick = new ArrayList<>();
    Typeface tf;

    String FileSelect = "";
    boolean FileManagerSEL = false;
    /**
     * "goto": after loading, the list scrolls to comment GotoCode.
     */
    String GotoCode = "";
    boolean Loading = false;
    boolean EndList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AC = this;
        EndActivty = false;
        try {
            setContentView(R.layout.activity_main_qr);
            tf = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            CodeQ = getIntent().getStringExtra("IDQ");
            if (CodeQ == null) CodeQ = "";
            if ("goto".equals(getIntent().getStringExtra("type"))) {
                GotoCode = getIntent().getStringExtra("code");
                if (GotoCode == null) GotoCode = "";
            }
            String savedFont = DataBase.TSettingReturn("FontSelect");
            if (savedFont != null) FontSelect = savedFont;

            Lv = findViewById(R.id.listQR);
            PRogress2 = findViewById(R.id.PRLoadQR);
            txtText = findViewById(R.id.txtMessageQR);
            BSend = findViewById(R.id.btnSendQR);
            TFile = findViewById(R.id.txtFileQR);
            mDynamicLayoutsContainer = findViewById(R.id.RowStickerQR);
            mDynamicLayoutsContainer.setVisibility(View.GONE);
            TFile.setVisibility(View.GONE);
            txtText.setTypeface(tf);
            BSend.setTypeface(tf);
            TFile.setTypeface(tf);
            if (Sync.Night) {
                findViewById(R.id.mainQRRoot).setBackgroundColor(Color.BLACK);
                txtText.setTextColor(Color.WHITE);
                TFile.setTextColor(Color.WHITE);
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("نظرات");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            HeaderBox = new LinearLayout(this);
            HeaderBox.setOrientation(LinearLayout.VERTICAL);
            Lv.addHeaderView(HeaderBox, null, false);
            Lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    // Near the end of the list the next (older) page is asked for.
                    if (!Loading && !EndList && Li.size() > 0 && first + visible >= total - 2) {
                        Loading = true;
                        Data.DownloadString("getPostData", false, CodeQ + "`" + Li.get(Li.size() - 1).IDQR);
                    }
                }
            });

            BSend.setOnClickListener(v -> SendText());
            ShowDegreeSend("ارسال کامنت");
            ImageButton attach = findViewById(R.id.btnAttachQR);
            attach.setOnClickListener(v -> SelectFile());
            ImageButton sticker = findViewById(R.id.btnStickerQR);
            sticker.setOnClickListener(v -> StickerButton());
            txtText.setOnClickListener(v -> ClickTextBox());
            txtText.setOnFocusChangeListener((v, f) -> {
                if (f) ClickTextBox();
            });
            txtText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    CheckMention(s.toString());
                }
            });

            LayoutInflater mInflater = LayoutInflater.from(this);
            secondLayout = mInflater.inflate(R.layout.framesticker, null, false);
            if (Sync.Night) secondLayout.setBackgroundColor(Color.parseColor("#1E1E1E"));
            gifselect = secondLayout.findViewById(R.id.gifselect);
            stickerselect = secondLayout.findViewById(R.id.stickerselect);
            try {
                secondLayout.findViewById(R.id.NewGifStiker).setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
            gifselect.setOnClickListener(v -> GifSelect());
            stickerselect.setOnClickListener(v -> StickerSelect());
        } catch (Exception ignored) {
        }
        UpdateFrist();
    }

    /**
     * Reloads the post and its first page of comments.
     */
    public void UpdateFrist() {
        try {
            Loading = true;
            EndList = false;
            PRogress2.setVisibility(View.VISIBLE);
            MainQ.BLOCKLoad();
            MainQ.FriendLoad();
            Data.DownloadString("getPostDataFirst", true, CodeQ + "`" + (GotoCode.equals("") ? "0" : GotoCode));
        } catch (Exception ignored) {
        }
    }

    /**
     * After a comment was sent (or its sending ended): the send button is free again and the
     * comments newer than the first one shown are asked for.
     */
    public void UpdateSend() {
        try {
            BSend.setEnabled(true);
            PRogress2.setVisibility(View.GONE);
            Data.DownloadString("getPostDataNewCom", false, CodeQ + "`" + (Li.size() > 0 ? Li.get(0).IDQR : "0"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Text of the send button: its label, or the upload progress.
     */
    public void ShowDegreeSend(String s) {
        try {
            BSend.setText(s);
        } catch (Exception ignored) {
        }
    }

    /**
     * One answer with post and/or comments (format in the class comment). Update replaces the
     * comments, First also rebuilds the header, NewCom puts new comments on top and marks them
     * NEW; otherwise the rows are an older page added at the end.
     */
    public void SocialListMain(String Data, boolean Offline, boolean Update, boolean First, boolean NewCom) {
        try {
            PRogress2.setVisibility(View.GONE);
            if (Data.equals("-100")) {
                Loading = false;
                ToastC.ToastShow(MainQR.this, "اتصال به سرور برقرار نشد");
                return;
            }
            String[] Box = Data.split("`");
            int start = 0;
            if (First) {
                String[] Part = Box[0].split("~");
                ListAD.SocialData SD = Part.length > 30 ? MainQ.GenrateRow(Part, false) : null;
                if (SD == null) {
                    if (Data.equals("-200") || Part.length > 30) {
                        ToastC.ToastShow(MainQR.this, "پست در دسترس نیست");
                        finish();
                    }
                    Loading = false;
                    return;
                }
                List<ListAD.SocialData> head = new ArrayList<>();
                head.add(SD);
                LineHeaerPost = new in.prirero.messenger.ui.social.AdapterList(this, R.layout.rowmainsocial, head, false, 0, Offline, true);
                HeaderBox.removeAllViews();
                LastHeader = LineHeaerPost.getView(0, null, HeaderBox);
                HeaderBox.addView(LastHeader);
                start = 1;
                if (!Offline) Li.clear();
            }
            if (Data.equals("-200")) {
                EndList = true;
                Loading = false;
                ShowList();
                return;
            }
            if (Update) Li.clear();
            List<ListAD.SocialDataR> New = new ArrayList<>();
            for (int i = start; i < Box.length; i++) {
                try {
                    ListAD.SocialDataR R1 = GenrateRowR(Box[i].split("~"));
                    if (R1 == null) continue;
                    boolean have = false;
                    for (ListAD.SocialDataR o : Li) {
                        if (o.IDQR.equals(R1.IDQR)) {
                            have = true;
                            break;
                        }
                    }
                    if (have) continue;
                    if (NewCom) R1.NEW = true;
                    New.add(R1);
                } catch (Exception ignored) {
                }
            }
            if (NewCom) Li.addAll(0, New);
            else Li.addAll(New);
            ShowList();
            if (!GotoCode.equals("")) {
                for (int i = 0; i < Li.size(); i++) {
                    if (Li.get(i).IDQR.equals(GotoCode)) {
                        final int p = i + Lv.getHeaderViewsCount();
                        Lv.post(() -> Lv.setSelection(p));
                        GotoCode = "";
                        break;
                    }
                }
            }
            if (NewCom && New.size() > 0) Lv.post(() -> Lv.setSelection(0));
            Loading = false;
        } catch (Exception ignored) {
            Loading = false;
        }
    }

    void ShowList() {
        if (Ar == null) {
            Ar = new AdapterList(this, R.layout.rowmainsocialr, Li, true, false);
            Lv.setAdapter(Ar);
        } else {
            Ar.setList(Li);
            Ar.notifyDataSetChanged();
        }
    }

    /**
     * One comment record; null when its writer is blocked.
     */
    static ListAD.SocialDataR GenrateRowR(String[] P) {
        ListAD.SocialDataR R1 = new ListAD.SocialDataR();
        R1.IDQR = P[0];
        R1.IDUser = P[1];
        if (MainQ.InList(MainQ.BLOCK, R1.IDUser)) return null;
        if (!R1.IDUser.equals(Sync.RUNIDUSER) && !MainQ.InList(MainQ.Friend, R1.IDUser))
            R1.TypeFriend = 1;
        R1.Name = P[2];
        R1.City = P[3];
        R1.ImageUser = P[4];
        if (R1.ImageUser.indexOf("#STORY", 0) >= 0) {
            int Code = StoryLoader.RetCode(R1.IDUser);
            R1.Story = Code == 0 ? 1 : (Code < Integer.parseInt(R1.ImageUser.split("#STORY-")[1])) ? 1 : 0;
            R1.ImageUser = R1.ImageUser.split("#STORY")[0];
        }
        R1.DegreeImageURL = Degree(P[5]);
        R1.Tick = Integer.parseInt(P[6]);
        String[] M = P[7].split("[?]");
        R1.ImagePost = M[0];
        try {
            R1.SizeMedia = Integer.parseInt(M[1]);
        } catch (Exception ignored) {
        }
        R1.TypeMedia = P[8];
        R1.Hight = Integer.parseInt(P[9]);
        R1.Wight = Integer.parseInt(P[10]);
        R1.NameFile = P[11];
        R1.Command = P[12];
        R1.FontCode = P[13];
        R1.Size = 15;
        try {
            for (ListAD.CatchFont F : MainQ.CFont) {
                if (F.ID.equals(R1.FontCode)) {
                    R1.Size = F.Size;
                    R1.Color = F.Color;
                    R1.Font = F.TP;
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        R1.CountLike = P[14];
        R1.Liked = P[15].equals("1");
        R1.DateTimeCreate = P[16];
        return R1;
    }

    /**
     * Badge key of an account age in days: one band a year, "c1" to "c11".
     */
    static String Degree(String Day) {
        int days = Integer.parseInt(Day);
        if (days >= 8999999) return "";
        int band = days / 365 + 1;
        return "c" + Math.min(band, 11);
    }

    ListAD.SocialDataR Find(String IDQR) {
        for (ListAD.SocialDataR r : Li) if (r.IDQR.equals(IDQR)) return r;
        return null;
    }

    public void Like(String IDQR) {
        Data.DownloadString("likeCommand", false, IDQR);
    }

    public void DisLike(String IDQR) {
        Data.DownloadString("DislikeCommand", false, IDQR);
    }

    /**
     * Answer "IDQR~count" marks the comment liked; anything else is a message.
     */
    public void ReturnLike(String Data) {
        SetLike(Data, true);
    }

    public void ReturnDisLike(String Data) {
        SetLike(Data, false);
    }

    void SetLike(String Data, boolean liked) {
        try {
            String[] P = Data.split("~");
            ListAD.SocialDataR r = P.length > 1 ? Find(P[0]) : null;
            if (r == null) {
                if (Data.length() > 1) ToastC.ToastShow(MainQR.this, Data);
                return;
            }
            r.Liked = liked;
            r.CountLike = P[1];
            Ar.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    /**
     * Users who liked comment MD5: records '`', fields iduser~name~image~text.
     */
    public void ListUserlike(String MD5, String Data) {
        try {
            List<ListAD.ListUserGroup> Q = ParseUsers(Data);
            if (Q.size() == 0) {
                ToastC.ToastShow(MainQR.this, "لیست خالی است");
                return;
            }
            View vv = getLayoutInflater().inflate(R.layout.selectmessage, null);
            ListView LV = vv.findViewById(R.id.selectMessage);
            LV.setAdapter(new ShowListReaction(getApplicationContext(), R.layout.rowyoutext2, Q));
            if (Sync.Night) LV.setBackgroundColor(Color.parseColor("#404040"));
            final AlertDialog d = new AlertDialog.Builder(this).setView(vv).show();
            LV.setOnItemClickListener((p, v, i, id) -> {
                d.dismiss();
                opener.OpenProfile(Q.get(i).iduser);
            });
        } catch (Exception ignored) {
        }
    }

    static List<ListAD.ListUserGroup> ParseUsers(String Data) {
        List<ListAD.ListUserGroup> Q = new ArrayList<>();
        for (String T : Data.split("`")) {
            if (T.equals("")) continue;
            String[] S = T.split("~");
            if (S.length < 2) continue;
            ListAD.ListUserGroup U = new ListAD.ListUserGroup();
            U.iduser = S[0];
            U.Name = S[1];
            if (S.length > 2) U.Image = S[2];
            if (S.length > 3) U.Message = S[3];
            Q.add(U);
        }
        return Q;
    }

    /**
     * Comment MD5 was removed; Data is the server's message.
     */
    public void RemoveQuestion(String MD5, String Data) {
        try {
            if (Data.length() > 1) ToastC.ToastShow(MainQR.this, Data);
            ListAD.SocialDataR r = Find(MD5);
            if (r != null) {
                Li.remove(r);
                Ar.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The writer of a comment was blocked here (request "IDQR`IDUser"): all their comments go.
     */
    public void RemoveQuestionAll(String MD5, String Data) {
        try {
            if (Data.length() > 1) ToastC.ToastShow(MainQR.this, Data);
            String[] P = MD5.split("`");
            String user = P[P.length - 1];
            for (int i = Li.size() - 1; i >= 0; i--)
                if (Li.get(i).IDUser.equals(user)) Li.remove(i);
            Ar.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    /**
     * A comment was edited: the message is shown and the comments are reloaded.
     */
    public void EditQr(String MD5, String Data) {
        try {
            if (Data.length() > 1) ToastC.ToastShow(MainQR.this, Data);
            PRogress2.setVisibility(View.VISIBLE);
            in.prirero.messenger.Data.DownloadString("getPostDataUpdate", false, CodeQ + "`0");
        } catch (Exception ignored) {
        }
    }

    /**
     * Link to the post: shared as text.
     */
    public void LinkREQ(String Data) {
        try {
            PRogress2.setVisibility(View.GONE);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, Data);
            startActivity(Intent.createChooser(share, "اشتراک"));
        } catch (Exception ignored) {
        }
    }

    /**
     * A name typed as "@name " was found: "iduser~Name" becomes a mention.
     */
    public void getNameUser(String Data) {
        try {
            String[] S = Data.split("~");
            if (S.length < 2) {
                if (Data.length() > 1) ToastC.ToastShow(MainQR.this, Data);
                return;
            }
            AddMention(S[0], S[1], false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Users who commented on the post (same record format as ListUserlike): one is picked to be
     * mentioned.
     */
    public void getAllUserQ(String Data) {
        try {
            PRogress2.setVisibility(View.GONE);
            final List<ListAD.ListUserGroup> Q = ParseUsers(Data);
            if (Q.size() == 0) {
                ToastC.ToastShow(MainQR.this, "لیست خالی است");
                return;
            }
            View vv = getLayoutInflater().inflate(R.layout.selectmessage, null);
            ListView LV = vv.findViewById(R.id.selectMessage);
            LV.setAdapter(new ShowListReaction(getApplicationContext(), R.layout.rowyoutext2, Q));
            if (Sync.Night) LV.setBackgroundColor(Color.parseColor("#404040"));
            final AlertDialog d = new AlertDialog.Builder(this).setView(vv).show();
            LV.setOnItemClickListener((p, v, i, id) -> {
                d.dismiss();
                AddMention(Q.get(i).iduser, Q.get(i).Name, true);
            });
        } catch (Exception ignored) {
        }
    }

    String LastAsked = "";

    /**
     * A word "@x" followed by a space that is not a known mention is looked up (getNameUser).
     */
    void CheckMention(String s) {
        if (!s.endsWith(" ")) return;
        String t = s.trim();
        int at = t.lastIndexOf('@');
        if (at < 0 || t.indexOf(' ', at) >= 0) return;
        String word = t.substring(at + 1);
        if (word.length() < 2 || word.equals(LastAsked)) return;
        for (ListAD.ListUserGroup u : UserAdd) if (u.Name.equals("@" + word)) return;
        LastAsked = word;
        Data.DownloadString("getNameUser", false, word);
    }

    /**
     * Adds a mention: "@Name" stands in the text and is replaced by the id when sending.
     */
    void AddMention(String iduser, String Name, boolean Insert) {
        ListAD.ListUserGroup U = new ListAD.ListUserGroup();
        U.iduser = iduser;
        U.Name = "@" + Name;
        boolean have = false;
        for (ListAD.ListUserGroup u : UserAdd) if (u.iduser.equals(iduser)) have = true;
        if (!have) UserAdd.add(U);
        if (Insert) {
            txtText.append(U.Name + " ");
            txtText.requestFocus();
        }
    }

    /**
     * Long press on a comment: its writer is mentioned in the reply box.
     */
    public void MessageClickLong(ListAD.SocialDataR data, int position) {
        AddMention(data.IDUser, data.Name, true);
    }

    /**
     * Menu of a comment: reply, copy, likes, link, and remove / edit for one's own comment (remove
     * and block for the post's writer).
     */
    public void MessageClick(final ListAD.SocialDataR data, int position) {
        try {
            final List<String> items = new ArrayList<>();
            items.add("پاسخ");
            items.add("کپی متن");
            items.add("لیست لایک ها");
            boolean mine = data.IDUser.equals(Sync.RUNIDUSER);
            boolean owner = false;
            try {
                owner = LineHeaerPost != null && LineHeaerPost.items.get(0).IDUser1.equals(Sync.RUNIDUSER);
            } catch (Exception ignored) {
            }
            if (mine) items.add("ویرایش");
            if (mine || owner) items.add("حذف");
            if (owner && !mine) items.add("مسدود کردن کاربر");
            new AlertDialog.Builder(this)
                    .setItems(items.toArray(new String[0]), (d, which) -> {
                        String it = items.get(which);
                        switch (it) {
                            case "پاسخ":
                                AddMention(data.IDUser, data.Name, true);
                                break;
                            case "کپی متن":
                                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                cm.setPrimaryClip(ClipData.newPlainText("text", data.Command));
                                ToastC.ToastShow(MainQR.this, "کپی شد");
                                break;
                            case "لیست لایک ها":
                                Data.DownloadString("ListLikeCommand", false, data.IDQR);
                                break;
                            case "ویرایش":
                                EditDialog(data);
                                break;
                            case "حذف":
                                Data.DownloadString("RemoveCommandPost", false, data.IDQR);
                                break;
                            case "مسدود کردن کاربر":
                                Data.DownloadString("BlockSocialComment", false, data.IDQR + "`" + data.IDUser);
                                break;
                        }
                    }).show();
        } catch (Exception ignored) {
        }
    }

    void EditDialog(final ListAD.SocialDataR data) {
        final EditText ed = new EditText(this);
        ed.setTypeface(tf);
        ed.setText(data.Command);
        new AlertDialog.Builder(this)
                .setTitle("ویرایش")
                .setView(ed)
                .setPositiveButton("ثبت", (d, w) -> {
                    String T = ed.getText().toString().replace("ی", "ي").replace("ک", "ك").replace("'", "");
                    Data.DownloadString("EditQR", false, data.IDQR + "`" + T + FontSelect);
                })
                .setNegativeButton("لغو", null)
                .show();
    }

    /**
     * Sends the text box (and the chosen file, uploaded after the answer) as a comment.
     */
    void SendText() {
        if (!Sync.Online) {
            ToastC.ToastShow(MainQR.this, "اکانت شما آفلاین است");
            return;
        }
        String BodyText = txtText.getText().toString();
        if (BodyText.trim().equals("") && FileSelect.equals("")) return;
        for (int x = 0; x < UserAdd.size(); x++) {
            BodyText = BodyText.replace(UserAdd.get(x).Name, UserAdd.get(x).iduser);
        }
        BodyText = BodyText.replace("ی", "ي").replace("ک", "ك").replace("'", "");
        ClickTextBox();
        SendGifSticker = false;
        BSend.setEnabled(false);
        PRogress2.setVisibility(View.VISIBLE);
        Data.DownloadString("ReciveQR", false, CodeQ + "`" + (FileSelect.equals("") ? "" : "FILE") + "-!!" + BodyText + FontSelect);
        txtText.setText("");
        UserAdd.clear();
    }

    /**
     * Answer of ReciveQR: a short code is the new comment's id (then the chosen file is uploaded
     * as "QR" with it), a longer text is a message.
     */
    public void SendFileIDRecive(String Data) {
        try {
            if (Data.length() < 10) {
                if (SendGifSticker || FileSelect.equals("")) {
                    SendGifSticker = false;
                    UpdateSend();
                } else {
                    String F = FileSelect;
                    FileSelect = "";
                    TFile.setVisibility(View.GONE);
                    in.prirero.messenger.Data.SendMessageAndFile("QR", Data, F, false);
                }
            } else {
                SendGifSticker = false;
                BSend.setEnabled(true);
                PRogress2.setVisibility(View.GONE);
                ToastC.ToastShow(MainQR.this, Data);
            }
        } catch (Exception ignored) {
        }
    }

    void SelectFile() {
        FileManagerSEL = true;
        Intent intent = new Intent(this, FileExplorer.class);
        intent.putExtra("EnableAnySelect", false);
        startActivity(intent);
    }

    /**
     * Closes the sticker panel (the text box was tapped, or a sticker / GIF was sent).
     */
    public void ClickTextBox() {
        try {
            mDynamicLayoutsContainer.setVisibility(View.GONE);
            mDynamicLayoutsContainer.removeView(secondLayout);
        } catch (Exception ignored) {
        }
        ShowSticker = false;
    }

    void StickerButton() {
        if (ShowSticker) {
            ClickTextBox();
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(txtText.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
        ShowSticker = true;
        mDynamicLayoutsContainer.setVisibility(View.VISIBLE);
        mDynamicLayoutsContainer.addView(secondLayout);
        RUNStiker();
        String gifSetting = DataBase.TSettingReturn("GIFM");
        if (gifSetting != null && gifSetting.equals("1")) GifSelect();
        else StickerSelect();
    }

    void GifSelect() {
        DataBase.UpdateTSetting("GIFM", "1");
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        stickerselect.setColorFilter(new ColorMatrixColorFilter(matrix));
        gifselect.setColorFilter(null);
        secondLayout.findViewById(R.id.viewPager2).setVisibility(View.GONE);
        secondLayout.findViewById(R.id.rvAnimals).setVisibility(View.GONE);
        recyclerGif = secondLayout.findViewById(R.id.userPhotos_recycler);
        recyclerGif.setVisibility(View.VISIBLE);
        FlexboxLayoutManager fbl = new FlexboxLayoutManager(getApplicationContext());
        fbl.setFlexWrap(FlexWrap.WRAP);
        fbl.setFlexDirection(FlexDirection.ROW);
        fbl.setAlignItems(AlignItems.STRETCH);
        recyclerGif.setLayoutManager(fbl);
        SetGif();
    }

    void StickerSelect() {
        DataBase.UpdateTSetting("GIFM", "0");
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        gifselect.setColorFilter(new ColorMatrixColorFilter(matrix));
        stickerselect.setColorFilter(null);
        secondLayout.findViewById(R.id.viewPager2).setVisibility(View.VISIBLE);
        secondLayout.findViewById(R.id.userPhotos_recycler).setVisibility(View.GONE);
        secondLayout.findViewById(R.id.rvAnimals).setVisibility(View.VISIBLE);
    }

    /**
     * GIFs of TGifN, most recently used first; an empty table asks the server for the list.
     */
    public void SetGif() {
        if (recyclerGif == null) return;
        List<ListAD.GIF> gifItems = new ArrayList<>();
        Cursor R1 = null;
        try {
            R1 = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TGifN order by Sort desc");
            if (R1 != null && R1.getCount() != 0) {
                R1.moveToFirst();
                for (int I = 0; I < R1.getCount(); I++) {
                    ListAD.GIF G = new ListAD.GIF();
                    G.ID = R1.getString(0);
                    G.Image = R1.getString(1);
                    G.w = R1.getInt(2);
                    G.h = R1.getInt(3);
                    G.SIZE = R1.getString(5);
                    G.Accept = R1.getInt(6);
                    gifItems.add(G);
                    R1.moveToNext();
                }
            } else {
                Sync.Send("ListGif");
                ToastC.ToastShow(MainQR.this, "در حال دریافت گیف ها");
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (R1 != null) R1.close();
            } catch (Exception ignored) {
            }
        }
        if (adaptergif == null) {
            adaptergif = new AdapterGif(gifItems, this);
            recyclerGif.setAdapter(adaptergif);
        } else {
            adaptergif.RefList(gifItems);
            adaptergif.notifyDataSetChanged();
        }
    }

    boolean FirstSTICKER = true;
    int LASTPS = 1;

    /**
     * Tab of the sticker strip chosen by a tap (view set: the pager follows) or by the pager
     * (view null: the strip scrolls).
     */
    @Override
    public void onItemClick(View view, int position) {
        if (position == LASTPS) return;
        try {
            stick.get(LASTPS).Active = false;
            stick.get(position).Active = true;
        } catch (Exception ignored) {
        }
        try {
            if (FirstSTICKER) {
                FirstSTICKER = false;
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(stick);
                adapter.notifyDataSetChanged();
            }
            if (view != null) VP.setCurrentItem(position);
            else recyclerView.scrollToPosition(position);
        } catch (Exception ignored) {
        }
        LASTPS = position;
    }

    /**
     * Builds the sticker strip and pages from TSticker (tab 0 = favourites); an empty table asks
     * the server for the stickers.
     */
    public void RUNStiker() {
        try {
            FirstSTICKER = true;
            adapterSticker.CDS = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TSticker order by Sort DESC");
            if (adapterSticker.CDS != null && adapterSticker.CDS.getCount() != 0) {
                adapterSticker.CDS.moveToFirst();
                stick.clear();
                ListAD.ListMainStiker r = new ListAD.ListMainStiker();
                r.ImageURL = in.prirero.messenger.Data.URLSERVER + "/Sticker/" + "favs.png";
                r.Active = true;
                r.ID = "";
                stick.add(r);
                for (int I = 0; I < adapterSticker.CDS.getCount(); I++) {
                    ListAD.ListMainStiker s = new ListAD.ListMainStiker();
                    s.ImageURL = in.prirero.messenger.Data.URLSERVER + "/Sticker/" + adapterSticker.CDS.getString(0) + "/top." + adapterSticker.CDS.getString(2);
                    s.ID = adapterSticker.CDS.getString(0);
                    s.Active = false;
                    stick.add(s);
                    adapterSticker.CDS.moveToNext();
                }
                recyclerView = secondLayout.findViewById(R.id.rvAnimals);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                adapter = new RecycleViewSticker(this, stick);
                recyclerView.setAdapter(adapter);
                adapter.setClickListener(this);
                VP = secondLayout.findViewById(R.id.viewPager2);
                ppSTICKER = new adapterSticker(getSupportFragmentManager());
                VP.setOffscreenPageLimit(1);
                VP.setAdapter(ppSTICKER);
                Cursor fav = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TFAVSTICKER");
                try {
                    if (fav == null || fav.getCount() == 0) {
                        LASTPS = 0;
                        onItemClick(null, 1);
                        VP.setCurrentItem(1);
                    } else {
                        LASTPS = 1;
                        onItemClick(null, 0);
                    }
                } finally {
                    if (fav != null) fav.close();
                }
            } else {
                Sync.Send("getSticker");
                ToastC.ToastShow(MainQR.this, "در حال دریافت استیکرها");
                adapterSticker.CDS = null;
            }
        } catch (Exception ignored) {
        }
    }

    static final int MENU_NOTIFY = 1, MENU_LINK = 2, MENU_USERS = 3, MENU_REFRESH = 4;

    /**
     * The notification item reads whether the post is in TNotficQ.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean on = false;
        Cursor c = null;
        try {
            c = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TNotficQ");
            while (c != null && c.moveToNext()) {
                if (CodeQ.equals(c.getString(0))) {
                    on = true;
                    break;
                }
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (c != null) c.close();
            } catch (Exception ignored) {
            }
        }
        menu.add(0, MENU_NOTIFY, 0, on ? "خاموش کردن اعلان" : "روشن کردن اعلان");
        menu.add(0, MENU_LINK, 1, "لینک پست");
        menu.add(0, MENU_USERS, 2, "منشن کاربران");
        menu.add(0, MENU_REFRESH, 3, "بروزرسانی");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case MENU_NOTIFY:
                PRogress2.setVisibility(View.VISIBLE);
                Data.DownloadString("PostNotfic", false, CodeQ);
                return true;
            case MENU_LINK:
                PRogress2.setVisibility(View.VISIBLE);
                Data.DownloadString("RequestLinkQ", false, CodeQ);
                return true;
            case MENU_USERS:
                PRogress2.setVisibility(View.VISIBLE);
                Data.DownloadString("getAllUserQ", false, CodeQ);
                return true;
            case MENU_REFRESH:
                UpdateFrist();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AC = this;
        EndActivty = false;
        if (FileManagerSEL) {
            FileManagerSEL = false;
            try {
                if (!FileExplorer.Result.equals("")) {
                    FileSelect = FileExplorer.Result;
                    TFile.setText(new File(FileSelect).getName());
                    TFile.setVisibility(View.VISIBLE);
                    TFile.setOnClickListener(v -> {
                        FileSelect = "";
                        TFile.setVisibility(View.GONE);
                    });
                }
            } catch (Exception ignored) {
            }
        }
        if (UpdateList) {
            UpdateList = false;
            UpdateFrist();
        }
    }

    @Override
    public void onBackPressed() {
        if (ShowSticker) {
            ClickTextBox();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        EndActivty = true;
        if (AC == this) AC = null;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        EndActivty = true;
        if (AC == this) AC = null;
        super.onDestroy();
    }
}
