/*
 * Full-screen gallery that pages through numbered images described by a backtick-separated string
 * from the launching intent. onCreate builds one entry per image and may ask Data for the
 * favourite state. Update then attaches a FragmentPagerAdapter of fragimage pages and a listener
 * that keeps the "n / total" counter in step. FavCheckImage takes a "favourite`enabled" status,
 * shows the bookmark button and sets EnableUser; while EnableUser is false the pager refuses the
 * fourth page onward. The activity and its counter are published in static fields.
 */
package in.prirero.messenger.ui.result;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import in.prirero.messenger.Data;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.TaggedExceptionHandler;
import in.prirero.messenger.ui.main.HomeList;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity  extends FragmentActivity  {



    public static GalleryActivity AC;
    public static TextView T;


    ViewPager pager;



    List<ListAD.GalleyView> li =new ArrayList<>();
    int position=0;
    public static String data="";
    ImageButton IFav;
    ImageView Imageuser;
    TextView TNameUser;
    int Fav=0;
    Typeface tf;
    /**
     * Replaces the adapter and the listener on each call, then jumps back to the stored position;
     * the argument is not read.
     */
    public int Update(boolean bbbb)
    {
        T.setText((position+1)+" / "+li.size() );
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        try {
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


                }

                @Override
                public void onPageSelected(int position) {

                try {
                    // When the user is not enabled, reaching index 3 or beyond opens HomeList with
                    // the renewal extras, shows a toast and sends the pager back to index 2. This
                    // happens before the counter or position is updated.
                    if (EnableUser==false)
                    if (position>=3)
                    {

                        Intent intent = new Intent(GalleryActivity.this, HomeList.class);

                        intent.putExtra("Fun", "TamdidMainNoSearchUpdate");
                        intent.putExtra("Data","");
                        intent.putExtra("Title","تمدید اشتراک");
                        startActivity(intent);

                        ToastC.ToastShow(getApplicationContext(),"اشتراک شما به پایان رسیده است");
                        pager.setCurrentItem(2);

                        return;
                    }

                    // position is 0-based, so page index 0 of 12 shows "1 / 12".
                    T.setVisibility(View.VISIBLE);
                    T.setText((position+1)+" / "+li.size());
                    GalleryActivity.this.position=position;
                    ListAD.GalleyView g=li.get(position);
                } catch (Exception e) {
                    Log.e("GalleryActivity", "onPageSelected failed for page " + position, e);
                }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } catch (Exception e) {
        }

        pager.setCurrentItem(position);

        return 0;

    }

    /**
     * Stays true until FavCheckImage reads something other than "1" in the second status field.
     */
    boolean EnableUser=true;
    @Override
    protected void onDestroy() {

        super.onDestroy();
        // T is static, so it is cleared here; AC is cleared in finish instead.
        T=null;
    }

    @Override
    public void finish( ) {

        AC=null;
        super.finish();
    }

    String ID="";
    String IDUSER="";
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Passes the caption and the link as one string joined by "@@@", which fragimage
            // splits apart again.
            return fragimage.newInstance(li.get(pos).Textdl + "@@@" +li.get(pos).Link);
        }

        @Override
        public int getCount() {
            return li.size();
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        // Installs the handler for every thread in the process, not just for this activity.
        Thread.setDefaultUncaughtExceptionHandler(new TaggedExceptionHandler( "GaleryACT"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_s_h_o_w22);
        AC = this;

        IFav = findViewById(R.id.bookmark);


        IFav.setVisibility(View.GONE);


        Intent intent = getIntent();

        String txts="";
        try {
            ID = intent.getStringExtra("Fun");
            data = intent.getStringExtra("Data");

             txts= intent.getStringExtra("Title");

        } catch (Exception e) {

        }


        // The fields are: 0 the item id, 1 to 3 the link prefix, name and suffix, 4 the image
        // count, 5 the 1-based start page. For example, "A`B`C`.D`3`2" gives the links "BC-1.D",
        // "BC-2.D" and "BC-3.D" and starts at index 1. Fewer than six fields, or a non-number in
        // field 4 or 5, throws.
        String s[]=ID.split( "`" );

        for (int i=1;i<=Integer.parseInt(s[4]);i++)
        {
            ListAD.GalleyView g=new ListAD.GalleyView();
            g.Textdl=txts+" عکس "+i;
            g.Link= s[1]+s[2]+"-"+i+s[3];
            li.add(g);

        }
        // The favourite check is requested only when the first field does not contain "app".
        if (s[0].indexOf( "app",0 )==-1)
        Data.DownloadString( "CheckFavG", false,ID);

        position = Integer.parseInt(s[5])-1;

        T = findViewById(R.id.countgallery);
        tf= Typeface.createFromAsset( T.getContext().getAssets(), "Fonts/BHoma.ttf" );
        T.setTypeface( tf  );
        pager = findViewById(R.id.viewPager);
        // Keeps up to five pages on each side of the current one alive.
        pager.setOffscreenPageLimit(5);
        Update(true);



    }



    /**
     * Rebinds the click listener on every call. Each tap flips Fav and the icon, then sends a
     * "FAV" request made of the first and third fields of ID and the new state, 1 or 0.
     */
    public void FavCheckImage(  String status) {

            IFav.setVisibility(View.VISIBLE);
            IFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (Fav == 1) {
                        IFav.setImageResource(R.drawable.unbookmark);
                        Fav = 0;
                        Data.DownloadString("FAV", false,ID.split("`")[0] + "`" +  ID.split("`")[2] + "`" + "0");

                    } else {
                        IFav.setImageResource(R.drawable.bookmark);
                        Fav = 1;
                        Data.DownloadString("FAV", false, ID.split("`")[0] + "`" +  ID.split("`")[2] + "`" + "1");
                    }

                }
            });

        String ss[]=status.split( "`" );

        // Any value other than "1" disables the user, so the page limit in Update applies.
        if (ss[1].equals( "1" ))
            EnableUser=true;
        else
            EnableUser=false;

        if (ss[0].equals( "1" ))
        {
            Fav=1;
            IFav.setImageResource(R.drawable.bookmark);
        }
        else
        {
            Fav=0;
            IFav.setImageResource(R.drawable.unbookmark);
        }
    }


}
