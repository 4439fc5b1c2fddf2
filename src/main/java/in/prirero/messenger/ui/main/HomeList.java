package in.prirero.messenger.ui.main;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.ui.result.AdapterALL;

/**
 * The generic list page of the server: every answer whose Fun holds "Main" or "List" comes here
 * (Data.Process), and so does the subscription renewal page (TamdidMainNoSearchUpdate). Extras:
 * Fun, Data, Title. The rows are server rows (Redirect.GenrateRow) drawn by AdapterALL. A Fun
 * holding "List" is paged: the request data ends in "`999999999" for the first page and
 * "`<ID of the last row>" for the next one, until "-200" (end of list). A Fun without "NoSearch"
 * has a search bar: the query rides in the request data as "<Data>^<query>", and the tag
 * suggestions come from TagSearchList plus the search history (SearchH).
 * Open pages are stacked in mypage; AC is the one on top.
 */
public class HomeList extends AppCompatActivity {

    public static HomeList AC = null;
    public static List<PAGE> mypage = new ArrayList<>();

    public static class PAGE {
        public HomeList AC = null;
        public String Fun = "";
        public String Code = "";
    }

    public String Fun = "";
    public String Code = "";
    public String Title = "";
    /** Count label beside the search bar (SearchCountFilm / CountAllFilm answers). */
    public TextView btnN;

    String Search = "";
    String LastRequest = "";
    String LastID = "999999999";
    boolean Loading = false;
    boolean End = false;
    boolean Append = false;
    RecyclerView recyclerView;
    AdapterR adapter;
    AdapterALL allAdapter;
    final List<View> rowViews = new ArrayList<>();
    ProgressBar Load;
    TextView emptyView;
    TextView titleView;
    EditText searchText;
    ListView tagList;
    adapterSearchTag tagAdapter;
    final List<ListAD.SearchTag> tags = new ArrayList<>();
    final List<ListAD.SearchTag> serverTags = new ArrayList<>();
    ImageView back1, back2;
    final Handler reloadHandler = new Handler(Looper.getMainLooper());
    Runnable reloadRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home_list);

        Intent intent = getIntent();
        Fun = intent.getStringExtra("Fun");
        Code = intent.getStringExtra("Data");
        Title = intent.getStringExtra("Title");
        if (Fun == null) Fun = "";
        if (Code == null) Code = "";
        if (Title == null) Title = "";

        PAGE page = new PAGE();
        page.AC = this;
        page.Fun = Fun;
        page.Code = Code;
        mypage.add(page);
        AC = this;
        Redirect.ActivityRun = this;

        titleView = findViewById(R.id.titleHomeList);
        recyclerView = findViewById(R.id.listHomeList);
        Load = findViewById(R.id.progressHomeList);
        emptyView = findViewById(R.id.emptyHomeList);
        searchText = findViewById(R.id.searchHomeList);
        tagList = findViewById(R.id.tagsHomeList);
        btnN = findViewById(R.id.btnNHomeList);
        back1 = findViewById(R.id.back1HomeList);
        back2 = findViewById(R.id.back2HomeList);

        setTheme(Title);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new AdapterR(this, rowViews);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dy > 0 && !rv.canScrollVertically(1))
                    NextPage();
            }
        });

        if (Fun.indexOf("NoSearch", 0) >= 0) {
            findViewById(R.id.searchBarHomeList).setVisibility(View.GONE);
        } else {
            tagAdapter = new adapterSearchTag(this, R.layout.rowsearchtag, tags);
            tagList.setAdapter(tagAdapter);
            tagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ListAD.SearchTag t = tags.get(position);
                    searchText.setText(t.Text + t.AddSearch);
                    DoSearch(t.Text + t.AddSearch);
                }
            });
            searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        RefreshTagHistory();
                        Data.DownloadString("TagSearchList", false, Fun);
                    }
                }
            });
            searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        DoSearch(searchText.getText().toString());
                        return true;
                    }
                    return false;
                }
            });
            Button btnSearch = findViewById(R.id.btnSearchHomeList);
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoSearch(searchText.getText().toString());
                }
            });
        }
        if (Sync.Night)
            findViewById(R.id.backHomeList).setBackgroundColor(Color.BLACK);

        UpdateData(true);
    }

    public void setTheme(String title) {
        try {
            Toolbar toolbar = findViewById(R.id.toolbarHomeList);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            titleView.setText(title);
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            getWindow().setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
        } catch (Exception ignored) {
        }
    }

    boolean IsList() {
        return Fun.indexOf("List", 0) >= 0;
    }

    String RequestData(String last) {
        String d = Code;
        if (!Search.equals(""))
            d += "^" + Search.replace("`", "").replace("~", "").replace("^", "");
        if (IsList())
            d += "`" + last;
        return d;
    }

    /** Loads the page again from its first page (Offline: a cached answer may show first). */
    public void UpdateData(boolean Offline) {
        End = false;
        Append = false;
        Loading = true;
        LastID = "999999999";
        if (Load != null) Load.setVisibility(View.VISIBLE);
        LastRequest = RequestData(LastID);
        Data.DownloadString(Fun, Offline, LastRequest);
    }

    void NextPage() {
        if (Loading || End || !IsList() || LastID.equals("") || LastID.equals("999999999"))
            return;
        Loading = true;
        Append = true;
        if (Load != null) Load.setVisibility(View.VISIBLE);
        LastRequest = RequestData(LastID);
        Data.DownloadString(Fun, false, LastRequest);
    }

    /**
     * An answer for this page. Answers to an older request (another echo) are dropped unless
     * Force. "-100" no connection, "-200" end of the list, "-300" no subscription.
     */
    public void LoadData(final String Fun_, final String MD5, final String Data, final boolean Offline, final boolean Force) {
        if (isFinishing() || recyclerView == null) return;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                if (!Force && MD5 != null && !MD5.equals(LastRequest)) return;
                if (!Offline) Loading = false;
                if (Load != null) Load.setVisibility(View.GONE);
                if (Data == null) return;
                if (Data.equals("-100")) {
                    ToastC.ToastShow(getApplicationContext(), "اتصال به سرور برقرار نشد");
                    return;
                }
                if (Data.equals("-200")) {
                    End = true;
                    ShowEmpty();
                    return;
                }
                if (Data.equals("-300")) {
                    End = true;
                    if (Fun.indexOf("Tamdid", 0) < 0) {
                        Intent intent = new Intent(HomeList.this, HomeList.class);
                        intent.putExtra("Fun", "TamdidMainNoSearchUpdate");
                        intent.putExtra("Data", "");
                        intent.putExtra("Title", "تمدید اشتراک");
                        startActivity(intent);
                    }
                    ShowEmpty();
                    return;
                }
                if (Data.equals("") || Data.equals("0")) {
                    if (!Append) rowViews.clear();
                    End = true;
                    adapter.notifyDataSetChanged();
                    ShowEmpty();
                    return;
                }
                Build(Data, Offline);
            }
        });
    }

    void ShowEmpty() {
        emptyView.setVisibility(rowViews.size() == 0 ? View.VISIBLE : View.GONE);
    }

    void Build(String data, boolean offline) {
        try {
            AdapterALL.KEYS = new Random().nextInt();
            List<ListAD.MenuResult> rall = Redirect.GenrateRow(data, new ArrayList<ListAD.MenuResult>(), false);
            if (!Append)
                rowViews.clear();
            Append = false;
            allAdapter = new AdapterALL(this, R.layout.t1, rall, offline, back1, back2, false);
            android.widget.LinearLayout box = null;
            boolean scroll = true;
            String last = "";
            for (int i = 0; i < rall.size(); i++) {
                ListAD.MenuResult item = rall.get(i);
                switch (item.Type) {
                    case 500:
                        box = new android.widget.LinearLayout(this);
                        box.setOrientation("0".equals(item.obj1) ? android.widget.LinearLayout.HORIZONTAL : android.widget.LinearLayout.VERTICAL);
                        scroll = "0".equals(item.obj1);
                        break;
                    case 501:
                        if (box != null) {
                            if (scroll) {
                                android.widget.HorizontalScrollView hs = new android.widget.HorizontalScrollView(this);
                                hs.setHorizontalScrollBarEnabled(false);
                                hs.addView(box);
                                rowViews.add(hs);
                            } else
                                rowViews.add(box);
                        }
                        box = null;
                        break;
                    case 599:
                        ScheduleReload(item.obj1);
                        break;
                    case 600:
                        Code = item.obj1;
                        break;
                    case 601:
                        Title = item.obj1;
                        titleView.setText(Title);
                        break;
                    default:
                        if (item.Type == 100 || item.Type == 101 || item.Type == 2000)
                            break;
                        View v = allAdapter.getView(i, null, null);
                        if (v != null) {
                            if (box == null) rowViews.add(v);
                            else box.addView(v);
                        }
                        if (item.ID != null && !item.ID.equals(""))
                            last = item.ID;
                        break;
                }
            }
            if (!last.equals(""))
                LastID = last;
            else if (IsList())
                End = true;
            adapter.setItems(rowViews);
            adapter.notifyDataSetChanged();
            ShowEmpty();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void ScheduleReload(String sec) {
        int delay;
        try {
            delay = Integer.parseInt(sec) * 1000;
        } catch (Exception e) {
            return;
        }
        if (reloadRunnable != null)
            reloadHandler.removeCallbacks(reloadRunnable);
        reloadRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    UpdateData(false);
            }
        };
        reloadHandler.postDelayed(reloadRunnable, delay);
    }

    void DoSearch(String text) {
        Search = text == null ? "" : text.trim();
        tagList.setVisibility(View.GONE);
        if (!Search.equals("")) {
            DataBase.execUser(Sync.RUNIDUSER, "Delete from SearchH where Fun=? and Txt=?", new Object[]{Fun, Search});
            DataBase.execUser(Sync.RUNIDUSER, "Insert into SearchH values(?,?)", new Object[]{Fun, Search});
        }
        NumberHide();
        UpdateData(false);
    }

    void NumberHide() {
        try {
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    /** Tag suggestions of the server (TagSearchList): records "`", fields "Text~Count". */
    public void ReciveTaglist(String data) {
        serverTags.clear();
        if (data != null && !data.equals("0") && !data.equals("-100")) {
            for (String rec : data.split("`")) {
                if (rec.equals("")) continue;
                String[] F = rec.split("~");
                ListAD.SearchTag t = new ListAD.SearchTag();
                t.Text = F[0];
                t.Count = F.length > 1 ? F[1] : "";
                serverTags.add(t);
            }
        }
        RefreshTagHistory();
    }

    /** The suggestion list again: this page's search history (removable) and the server's tags. */
    public void RefreshTagHistory() {
        if (tagAdapter == null) return;
        tags.clear();
        Cursor c = null;
        try {
            c = DataBase.queryUser(Sync.RUNIDUSER, "select * from SearchH where Fun=?", new String[]{Fun});
            if (c != null && c.moveToLast()) {
                do {
                    ListAD.SearchTag t = new ListAD.SearchTag();
                    t.Text = c.getString(1);
                    t.Count = "";
                    t.EnableRemove = true;
                    tags.add(t);
                } while (c.moveToPrevious() && tags.size() < 10);
            }
        } catch (Exception ignored) {
        } finally {
            if (c != null) c.close();
        }
        tags.addAll(serverTags);
        tagAdapter.notifyDataSetChanged();
        tagList.setVisibility(tags.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /** "0" hides the count label beside the search bar; anything else shows it. */
    public void CheckSpil(String s) {
        if (btnN == null) return;
        btnN.setVisibility("0".equals(s) || btnN.getText().toString().equals("") ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AC = this;
        Redirect.ActivityRun = this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (tagList != null && tagList.getVisibility() == View.VISIBLE) {
            tagList.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /** Leaves the page stack; AC falls back to the page below, if any. */
    @Override
    public void finish() {
        try {
            for (int i = mypage.size() - 1; i >= 0; i--) {
                if (mypage.get(i).AC == this) {
                    mypage.get(i).AC = null;
                    mypage.remove(i);
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        if (AC == this)
            AC = mypage.size() > 0 ? mypage.get(mypage.size() - 1).AC : null;
        try {
            reloadHandler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AC == this)
            AC = null;
        for (int i = mypage.size() - 1; i >= 0; i--) {
            if (mypage.get(i).AC == this) {
                mypage.remove(i);
                break;
            }
        }
        reloadHandler.removeCallbacksAndMessages(null);
        MainFirst.RemRam(this);
    }
}
