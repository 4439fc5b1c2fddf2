/*
 * Shows the image and video messages exchanged with one user as swipeable pages. loadItemsFromDb
 * fills the shared items list from the TMessages table and parses each row's media URL and
 * caption. MyPagerAdapter turns each item into a FRAGShowMulti page. Page changes flow through
 * pageChangeListener into bindPageInfo, which updates the counter and date and sends a getImage
 * request through Sync.Send. LoadImage applies a reply only when it matches the IDUSER last
 * requested. The static User must be set before loading, which onCreate does from the intent;
 * Update reloads the list later.
 */
package in.prirero.messenger;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amulyakhare.textdrawable.TextDrawable;

import in.prirero.messenger.ui.result.AdapterALL;

import java.util.ArrayList;
import java.util.List;

/**
 * نمایش گالری رسانه‌های گفتگو با یک کاربر در یک ViewPager
 */
public class GallerySHOW extends FragmentActivity {

    private ViewPager pager;
    private MyPagerAdapter adapter;
    private TextView countGallery, dateTimeGallery;
    private ImageView imageUserGallery;
    private TextView nameUserGallery;
    private Typeface typeface;

    /**
     * Message id from the intent; it picks the starting page and the page that Update(true)
     * returns to.
     */
    private String ID = "";
    /**
     * Index of the shown page. onPageSelected keeps it in step, and Update clamps it into range.
     */
    private int position = 0;
    /**
     * User id whose profile image was last requested; LoadImage ignores answers for any other id.
     */
    private String IDUSER = "";
    /**
     * Static so that loadItemsFromDb can read it; set from the intent in onCreate and reset to
     * empty in onDestroy.
     */
    public static String User = "";

    /**
     * Refers to the live instance between onCreate and finish or onDestroy, so code without a
     * reference can reach it.
     */
    public static GallerySHOW AC;

    /**
     * Shared by the adapter, the listener and the binding methods; it is refilled in place, so the
     * adapter always sees the same list object.
     */
    private final List<GalleryItem> items = new ArrayList<>();

    @Override
    public void finish() {
        // پاکسازی رفرنس‌ها در خروج
        AC = null;
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before setup so that failures during creation reach the tagged handler; it
        // replaces the default handler for every thread.
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler("GalleryShow"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_s_h_o_w);

        AC = this;

        Intent intent = getIntent();
        // A missing extra leaves ID or User null. A null ID selects page 0, and a null User makes
        // the query compare IDUser with the text null.
        try {
            ID = intent.getStringExtra("IDMessage");
            User = intent.getStringExtra("User");
        } catch (Exception ex) {
        }

        // Views
        countGallery = findViewById(R.id.countgallery);
        imageUserGallery = findViewById(R.id.imageUserGallery);
        nameUserGallery = findViewById(R.id.nameusergallery);
        dateTimeGallery = findViewById(R.id.dateTimeGallery);
        pager = findViewById(R.id.viewPager);

        // Fonts
        typeface = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
        countGallery.setTypeface(typeface);
        dateTimeGallery.setTypeface(typeface);
        nameUserGallery.setTypeface(typeface);

        // تنظیم تعداد صفحات پیش‌فرض برای نگهداری کاشینگ داخلی ViewPager
        pager.setOffscreenPageLimit(5);

        // بارکردن لیست از DB
        loadItemsFromDb();

        // اتصال adapter
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        // Items are loaded before the adapter is attached, so getCount already reports the full
        // size.
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(pageChangeListener);

        // pick initial index from ID
        position = findInitialIndexByMessageId(ID);
        // ViewPager may not fire a selection callback when the target is page 0, so bindPageInfo
        // is also called directly here.
        if (!items.isEmpty()) {
            pager.setCurrentItem(position, false);
            bindPageInfo(position);
            countGallery.setText((position + 1) + " / " + items.size());
        } else {
            countGallery.setText("0 / 0");
            dateTimeGallery.setText("");
            nameUserGallery.setText("");
        }
    }

    /**
     * Detaches the listener, drops the static references and passes the activity to
     * MainFirst.RemRam before the superclass teardown; clearing User keeps a later instance from
     * loading the previous user.
     */
    @Override
    protected void onDestroy() {
        try {
            pager.clearOnPageChangeListeners();
        } catch (Exception e) {
        }
        AC = null;
        User = "";
        MainFirst.RemRam(GallerySHOW.this);
        super.onDestroy();
    }

    /**
     * بارگذاری دوباره لیست از DB؛ اگر MessageHasUpdate باشد به پیام ID می‌رود، وگرنه موقعیت فعلی حفظ می‌شود.
     * ایندکس صفحه فعلی را برمی‌گرداند.
     */
    public int Update(boolean MessageHasUpdate) {
        // بارگذاری لیست از DB
        loadItemsFromDb();

        // With nothing to show, the labels are blanked and the adapter is notified so its count
        // drops to zero; the method then returns 0.
        if (items.isEmpty()) {
            countGallery.setText("0 / 0");
            dateTimeGallery.setText("");
            nameUserGallery.setText("");
            if (adapter != null) adapter.notifyDataSetChanged();
            return 0;
        }

        // Keeps the current page, clamped into range. For example, position 7 after the list
        // shrinks to 5 items becomes 4.
        if (!MessageHasUpdate) {
            if (position < 0) position = 0;
            if (position >= items.size()) position = items.size() - 1;
            // If no adapter exists, one is created. Otherwise notifyDataSetChanged combined with
            // POSITION_NONE rebuilds every page from the reloaded items.
            if (adapter == null) {
                adapter = new MyPagerAdapter(getSupportFragmentManager());
                pager.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            countGallery.setText((position + 1) + " / " + items.size());
            // Errors from setCurrentItem are swallowed so that the header still gets bound.
            try {
                pager.setCurrentItem(position, false);
            } catch (Exception e) {
            }
            bindPageInfo(position);
            return position;
        } else {
            // Jumps to the message given by ID, or to the last item when that message is no longer
            // in the list.
            int newIndex = findInitialIndexByMessageId(ID);
            position = newIndex;
            if (adapter == null) {
                adapter = new MyPagerAdapter(getSupportFragmentManager());
                pager.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            countGallery.setText((position + 1) + " / " + items.size());
            try {
                pager.setCurrentItem(position, false);
            } catch (Exception e) {
            }
            bindPageInfo(position);
            return position;
        }
    }

    /* ---------- Helper / Internal methods ---------- */

    private void loadItemsFromDb() {
        // Cleared first, so any failure below leaves only the rows read before it.
        items.clear();
        Cursor c = null;
        try {
            // Single quotes in the user id are doubled so the id stays inside the quoted SQL
            // literal.
            String user = User == null ? null : User.replace("'", "''");
            // Picks this user's rows whose Message starts with [src=@http and mentions mp4, png,
            // jpg or jpeg, or both gif and video. Rows holding the [ONEONCE] marker are left out.
            // Ordering by ID makes the pages follow message order.
            String query = "select * from TMessages where IDUser='" + user + "' and Message Not Like'%[ONEONCE]%' "
                    + "and Message like '[src=@http%' and (Message like '%mp4%' or Message like '%png%' "
                    + "or Message like '%jpg%' or Message like '%jpeg%' or (Message like '%gif%' and Message like '%video%')) order by ID";
            // Runs against the database for Sync.RUNIDUSER; a null or empty cursor leaves the list
            // empty.
            c = DataBase.RunQueryWithResult(Sync.RUNIDUSER, query);
            if (c != null && c.getCount() != 0) {
                c.moveToFirst();
                do {
                    GalleryItem it = new GalleryItem();
                    // Column indexes follow the table order returned by select *: 0 id, 1 the me
                    // flag, 3 raw message, 6 date-time, 7 user id, 8 forward id. A failed read
                    // becomes an empty string.
                    it.id = safeGetString(c, 0);
                    it.me = safeGetString(c, 1);
                    it.messageRaw = safeGetString(c, 3);
                    it.dateTime = safeGetString(c, 6);
                    it.userId = safeGetString(c, 7);
                    it.forwardId = safeGetString(c, 8);

                    // استخراج src و متن پیام
                    it.mediaUrl = parseMediaUrl(it.messageRaw);
                    it.messageText = parseMessageText(it.messageRaw);

                    items.add(it);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // خطای DB نادیده گرفته می‌شود
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * پیدا کردن ایندکس با MessageID
     */
    private int findInitialIndexByMessageId(String targetId) {
        // A null target gives 0. An unmatched id gives the last index (for example 4 for five
        // items), and an empty list gives 0 because max replaces -1.
        if (targetId == null) return 0;
        for (int i = 0; i < items.size(); i++) {
            if (targetId.equals(items.get(i).id)) return i;
        }
        // اگر پیدا نشود آخرین index
        return Math.max(0, items.size() - 1);
    }

    /**
     * نمایش شمارنده و زمان و درخواست عکس پروفایل (requests to Sync.Send)
     */
    private void bindPageInfo(int idx) {
        try {
            // Out-of-range indexes are ignored, and so is any index on an empty list.
            if (idx < 0 || idx >= items.size()) return;
            GalleryItem it = items.get(idx);
            countGallery.setVisibility(View.VISIBLE);
            countGallery.setText((idx + 1) + " / " + items.size());
            // درخواست عکس پروفایل فرستنده
            resolveProfileImageRequest(it);
            bindDateTime(it.dateTime);
        } catch (Exception ignored) {
        }
    }

    private void resolveProfileImageRequest(GalleryItem it) {
        if (it == null) return;
        try {
            // A forwarded message shows its original author, so a forwardId other than null, empty
            // or 0 wins. Otherwise ME selects the current account, Sync.RUNIDUSER, and any other
            // value selects the row's user id.
            if (it.forwardId != null && !it.forwardId.equals("0") && !it.forwardId.equals("")) {
                Sync.Send("getImage~" + it.forwardId);
                // IDUSER changes on every page bind, so a late reply for a page already left no
                // longer matches in LoadImage.
                IDUSER = it.forwardId;
            } else {
                if ("ME".equals(it.me)) {
                    Sync.Send("getImage~" + Sync.RUNIDUSER);
                    IDUSER = Sync.RUNIDUSER;
                } else {
                    Sync.Send("getImage~" + it.userId);
                    IDUSER = it.userId;
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void bindDateTime(String raw) {
        try {
            // Null or blank input clears the label.
            if (raw == null || raw.trim().equals("")) {
                dateTimeGallery.setText("");
                return;
            }
            // تاریخ میلادی (ماه/روز/سال) به شمسی تبدیل می‌شود
            String[] parts = raw.split(" ");
            // Expects month/day/year, a time and an AM/PM marker, separated by single spaces; with
            // fewer than three parts the raw text is shown.
            if (parts.length < 3) {
                dateTimeGallery.setText(raw);
                return;
            }
            String dateTimeVar = parts[0];
            String amPm = parts[2];
            String[] time = parts[1].split(":");
            String[] dateParts = dateTimeVar.split("/");
            // Needs three date parts plus at least hour and minute; seconds, if present, are
            // dropped.
            if (dateParts.length < 3 || time.length < 2) {
                dateTimeGallery.setText(raw);
                return;
            }
            // Non-numeric parts throw NumberFormatException, and the catch then shows the raw
            // text.
            Integer month = Integer.parseInt(dateParts[0]);
            Integer day = Integer.parseInt(dateParts[1]);
            String year = dateParts[2];
            DateTime persianDate = new DateTime();
            persianDate.gregorianToPersian(Integer.parseInt(year), month, day);
            // Only the converted month and day are shown; the year is used for the conversion and
            // then dropped.
            dateTimeGallery.setText(persianDate.getMonth() + "/" + persianDate.getDay() + " " + time[0] + ":" + time[1] + " " + amPm);
        } catch (Exception e) {
            // در صورت خطا متن خام نمایش داده می‌شود
            try {
                dateTimeGallery.setText(raw);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * نمایش عکس پروفایل در بالای صفحه (اگر مطابق user فعلی باشد)
     */
    public void LoadImage(String Data, String IMAGE, String fullNAME) {
        try {
            if (Data == null) return;
            // Replies for any id other than the last one requested are ignored, so the header only
            // changes for the page on screen.
            if (Data.equals(IDUSER)) {
                // Builds a rounded-rectangle placeholder showing DataBase.NAME3 of the name,
                // colored by GetColor.ColorSet so that the same name gets the same color.
                // AdapterALL.SETImage then receives the placeholder together with IMAGE.
                TextDrawable drawable = TextDrawable.builder()
                        .beginConfig()
                        .useFont(typeface)
                        .fontSize(55)
                        .withBorder(4)
                        .bold()
                        .endConfig()
                        .buildRoundRect(DataBase.NAME3(fullNAME), GetColor.ColorSet(fullNAME), 50);
                AdapterALL.SETImage(GallerySHOW.this, imageUserGallery, IMAGE, drawable, 50);
                nameUserGallery.setText(fullNAME);
            }
        } catch (Exception ignored) {
        }
    }

    private String parseMediaUrl(String raw) {
        try {
            // Takes the text between the first src=@ and the next @, so [src=@U@]hi yields U. A
            // null raw value or a missing src=@ gives an empty string.
            String[] parts = raw.split("src=@");
            String urlWithTail = parts[1];
            String url = urlWithTail.split("@")[0];
            return url;
        } catch (Exception e) {
            return "";
        }
    }

    private String parseMessageText(String raw) {
        try {
            // Takes the text between the first and second ], so [src=@U@]hi yields hi. For
            // [src=@U@] split drops the trailing empty piece, index 1 is missing, and - is
            // returned.
            String[] parts = raw.split("]");
            String txt = parts[1];
            if (txt.equals("")) return "-";
            return txt;
        } catch (Exception e) {
            return "-";
        }
    }

    private String safeGetString(Cursor c, int idx) {
        try {
            return c.getString(idx);
        } catch (Exception e) {
            return "";
        }
    }

    /* ---------- ViewPager listener ---------- */

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps position in step with swipes so that Update(false) restores the page the user
            // is on.
            GallerySHOW.this.position = position;
            bindPageInfo(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /* ---------- PagerAdapter ---------- */

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            // Only the visible page is resumed; pages kept alive by the offscreen limit stay at
            // the started state.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // defensive: if items empty -> show empty Fragment
            if (items.isEmpty()) {
                return FRAGShowMulti.newInstance("");
            }
            // Out-of-range positions are clamped to the nearest item instead of throwing.
            if (position < 0) position = 0;
            if (position >= items.size()) position = items.size() - 1;

            GalleryItem it = items.get(position);
            // Format: src~~id~~text
            String payload = it.mediaUrl + "~~" + it.id + "~~" + it.messageText;
            return FRAGShowMulti.newInstance(payload);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE so fragments are recreated after notifyDataSetChanged()
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public long getItemId(int position) {
            // Keyed by message id so a cached fragment is only reused for the same message.
            if (position < 0 || position >= items.size()) return position;
            // String.valueOf turns a null id into the text null. The resulting hash serves as the
            // fragment's id.
            return String.valueOf(items.get(position).id).hashCode();
        }
    }

    /* ---------- Lightweight POJO to represent DB items ---------- */

    private static class GalleryItem {
        String id;
        /**
         * Compared with ME to tell whether the current account sent the message.
         */
        String me;
        String messageRaw;
        String dateTime;
        String userId;
        String forwardId;
        String mediaUrl;     // parsed from src=@...@
        String messageText;  // parsed text part
    }
}
