/*
 * Shows a paged list of image entries in a wrapping Flexbox RecyclerView. onCreate sends the first
 * request through Data.DownloadString, using the Fun and Data extras and the Last cursor. Reciver
 * parses each reply into gifs. It then either creates the adapter and a scroll listener or
 * refreshes the existing adapter. Reaching the end of the list requests the next page from the id
 * of the last record received, and the SendRequest flag holds back further requests until Reciver
 * runs.
 */
package in.prirero.messenger;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class GifStore extends AppCompatActivity {
    /**
     * Set in onCreate; onDestroy clears it only if it still refers to that instance.
     */
    public static GifStore AC = null;

    /**
     * Request name from the Fun extra; Reciver handles only replies that carry the same name.
     */
    public String Funection = "";
    public String Code = "";
    /**
     * Paging cursor sent as Code`Last. It starts at 999999999 and afterwards holds the id of the
     * last record parsed.
     */
    public String Last = "999999999";
    List<ListAD.GIFStore> gifs = new ArrayList<>();
    RecyclerView recyclerGif;
    fetchPhotoStore_Adapter adapter = null;
    FlexboxLayoutManager layoutManager;
    /**
     * True while a page request started by the scroll listener awaits its reply.
     */
    boolean SendRequest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("GifStore"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gifstore);

        Intent intent = getIntent();
        Funection = intent.getStringExtra("Fun");
        Code = intent.getStringExtra("Data");
        String Title = intent.getStringExtra("Title");
        // Must follow setContentView because it looks up the toolbar. This setTheme(String) is an
        // overload, separate from Activity.setTheme(int).
        setTheme(Title);
        AC = this;

        recyclerGif = findViewById(R.id.userPhotos_recycler);
        recyclerGif.setVisibility(View.VISIBLE);
        // Rows wrap horizontally, and items stretch to the height of their row, so entries of
        // different sizes share rows.
        layoutManager = new FlexboxLayoutManager(getApplicationContext());
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setAlignItems(AlignItems.STRETCH);
        recyclerGif.setLayoutManager(layoutManager);
        // The first page is requested directly, without setting SendRequest.
        Data.DownloadString(Funection, false, Code + "`" + Last);


    }

    public void Reciver(String Funection, String Code, String StringData, boolean AsFile) {
        // Replies for other request names are ignored, and SendRequest stays set.
        if (this.Funection.equals(Funection)){
            SendRequest=false;
            // Records are split on backticks and fields on ~. Each record needs eight fields, with
            // integer width and height at indexes 2 and 3. Records are appended, so pages
            // accumulate in gifs.
            String[] all = StringData.split("`");
            for (int c = 0; c < all.length; c++) {
                ListAD.GIFStore x = new ListAD.GIFStore();

                String[] gifFields = all[c].split("~");
                x.ID = gifFields[0];
                x.Image = gifFields[1];
                x.w = Integer.parseInt(gifFields[2]);
                x.h = Integer.parseInt(gifFields[3]);
                x.Action = gifFields[4];
                x.Funectin = gifFields[5];
                x.Data = gifFields[6];
                x.SIZE = gifFields[7];
                gifs.add(x);
                // Last ends at the id of the final record, which the next page request sends.
                Last = gifFields[0];
            }

            // The scroll listener is attached only together with the first adapter, and adapter is
            // never reset, so it is added once.
            if (adapter == null) {

                adapter = new fetchPhotoStore_Adapter(gifs, getApplicationContext());
                recyclerGif.setAdapter(adapter);

                recyclerGif.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                        // در انتهای لیست صفحه بعد درخواست می‌شود
                        if (!recyclerView.canScrollVertically(1) || (pastVisibleItems + visibleItemCount) >= totalItemCount) {
                            if (SendRequest==false) {
                                SendRequest=true;
                                Data.DownloadString(GifStore.this.Funection, false, GifStore.this.Code + "`" + Last);
                            }
                        }
                    }
                });


            } else {
                // Later pages reuse the adapter: RefList receives the grown list, and
                // notifyDataSetChanged redraws it.
                adapter.RefList(gifs);
                adapter.notifyDataSetChanged();
            }


        }
    }

    /**
     * Sync.Theme is read as ~-separated colors: index 0 colors the toolbar, index 1 the status and
     * navigation bars. Each block swallows its errors, so a missing or malformed theme leaves the
     * default look.
     */
    public void setTheme(String Title) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception ex) {

        }


        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            Typeface typeface = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            TextView toolbarMessage = toolbar.findViewById(R.id.toolbarMessage);
            toolbarMessage.setText(Title);
            toolbarMessage.setTypeface(typeface);

            Window window = getWindow();
            // Clearing translucent status and enabling system bar backgrounds is required for
            // setStatusBarColor to take effect.
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }

        } catch (Exception ex) {

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Leaves AC alone if a newer instance has already replaced it.
        if (AC == this) {
            AC = null;
        }
        super.onDestroy();
    }
}
