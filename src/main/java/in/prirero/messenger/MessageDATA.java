package in.prirero.messenger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversation's media in three tabs: images and videos (0), music (1) and voice (2). Each tab
 * is a FRAGShowMessageDATA page that reads TMessages for iduser. Extras: "iduser" (the
 * conversation's IDUser in TMessages), "image" (its avatar, used for voice rows) and "name".
 */
public class MessageDATA extends AppCompatActivity implements MyRecyclerMessageDATA.ItemClickListener {

    /**
     * The running instance, read by FRAGShowMessageDATA, WWWMessageDATA and WWW2MessageDATA.
     */
    public static MessageDATA AC = null;

    public String iduser = "";
    public String imageuser = "";

    ViewPager VP = null;
    RecyclerView RV = null;
    MyRecyclerMessageDATA adapterTab = null;
    List<ListAD.ListMainMessageData> Tabs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AC = this;
        setContentView(R.layout.activity_message_data);

        Intent intent = getIntent();
        try {
            if (intent.getStringExtra("iduser") != null) iduser = intent.getStringExtra("iduser");
            if (intent.getStringExtra("image") != null) imageuser = intent.getStringExtra("image");
            if (getSupportActionBar() != null) {
                String name = intent.getStringExtra("name");
                getSupportActionBar().setTitle(name == null || name.equals("") ? "رسانه ها" : name);
            }
        } catch (Exception ignored) {
        }

        // The tab strip: one item per page, the active one highlighted by the adapter.
        String[] names = new String[]{"عکس و ویدئو", "موزیک", "صدا"};
        int[] icons = new int[]{R.drawable.videoplay, R.drawable.play, R.drawable.voiceplay};
        for (int i = 0; i < names.length; i++) {
            ListAD.ListMainMessageData tab = new ListAD.ListMainMessageData();
            tab.ID = "" + i;
            tab.Name = names[i];
            tab.ImageURL = "android.resource://" + getPackageName() + "/" + icons[i];
            tab.Active = (i == 0);
            Tabs.add(tab);
        }
        RV = findViewById(R.id.recyclerMessageDATA);
        RV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapterTab = new MyRecyclerMessageDATA(this, Tabs);
        adapterTab.setClickListener(this);
        RV.setAdapter(adapterTab);

        VP = findViewById(R.id.pagerMessageDATA);
        VP.setOffscreenPageLimit(2);
        VP.setAdapter(new PagerData(getSupportFragmentManager()));
    }

    /**
     * Called by a tab tap (view set) and by a page that became visible (view null): marks the tab
     * active and, for a tap, turns the pager to it.
     */
    @Override
    public void onItemClick(View view, int position) {
        try {
            if (position < 0 || position >= Tabs.size()) return;
            for (int i = 0; i < Tabs.size(); i++) Tabs.get(i).Active = (i == position);
            adapterTab.setItems(Tabs);
            adapterTab.notifyDataSetChanged();
            RV.smoothScrollToPosition(position);
            if (view != null && VP.getCurrentItem() != position) VP.setCurrentItem(position);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        if (AC == this) AC = null;
        super.onDestroy();
    }

    class PagerData extends FragmentStatePagerAdapter {
        PagerData(FragmentManager fm) {
            super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @Override
        public Fragment getItem(int position) {
            return FRAGShowMessageDATA.newInstance("" + position);
        }

        @Override
        public int getCount() {
            return Tabs.size();
        }
    }
}
