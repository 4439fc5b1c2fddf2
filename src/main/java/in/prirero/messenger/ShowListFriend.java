/*
 * Binds a list of friend records into rows of the rowfriend layout, showing the name, the relation
 * text (with its tick icon) and the online-status icon, and loading the avatar with Glide. The
 * avatar gets a story ring from a per-user story state that getView asks GETStory for. Ids with no
 * known state are queued in static strings, and one delayed Handler task sends them together
 * through Data.DownloadString. STORYMakzan caches the fetched states. Tapping an avatar either
 * opens StoryView, then marks the story viewed through SETViewStory and a redraw, or opens the
 * profile.
 */
package in.prirero.messenger;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

import in.prirero.messenger.ui.gallery.GalleryFragment;
import in.prirero.messenger.ui.story.StoryView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over items; getCount and getItem read that list, so Clear, Remove, SetImage and
 * setList change what is drawn once notifyDataSetChanged is called.
 */
public class ShowListFriend extends ArrayAdapter<ListAD.ListFriend> {
    /**
     * Static cache of story states keyed by IDUSER, shared by every instance of this adapter;
     * GETStory reads it, SETViewStory sets entries to 0, and the five-minute expiry in GETStory
     * clears it.
     */
    public static List<ShowListMain.AddST> STORYMakzan = new ArrayList<>();
    /**
     * The only list the adapter reads, because getCount and getItem are overridden; the list
     * passed to super is not consulted after setList swaps this one.
     */
    private List<ListAD.ListFriend> items = new ArrayList<>();
    Context c;
    /**
     * Ids queued for the next story request, each followed by a backtick; emptied once the delayed
     * task sends them.
     */
    public static String RS = "";
    /**
     * Every id already requested, backtick-terminated, so GETStory queues an id at most once until
     * the five-minute reset.
     */
    public static String RSAll = "";
    /**
     * Time of the first story request; GETStory compares the current time against it to decide
     * when to reset the caches.
     */
    public static String DATE = "";
    /**
     * Number of ids queued since the last send; only the transition to 1 posts the delayed task,
     * so a burst of rows produces one request.
     */
    public static int Count=0;
    /**
     * Avatar padding that leaves room for the story ring; with density 2.0 this is 10 px.
     */
    int DP = dpToPx(5);
    public int getCount()
    {
        return this.items.size();
    }

    public ListAD.ListFriend getItem(int index)
    {
        return this.items.get(index);
    }

    public void Clear()
    {
        items.clear();
    }
    public void setList(List<ListAD.ListFriend> newList)
    {
        items= newList;
    }

    public void Remove(int index)
    {
        items.remove(index);
    }

    public void SetImage(int index,String newimage)
    {
        items.get(index).Image=newimage;
    }
    public ShowListFriend(Context context, int textViewResourceId, List<ListAD.ListFriend> objects) {
        super(context, textViewResourceId, objects);
        c = context;
        items = objects;
    }
    /**
     * Multiplies by the system display density and truncates toward zero; for example 5 dp at
     * density 1.5 gives 7.5, stored as 7.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
    /**
     * Sets the first cached entry with this id to 0 (viewed); does nothing if the id is not
     * cached.
     */
    public void SETViewStory(String IDUSER)
    {
        for (int i=0;i<STORYMakzan.size();i++)
        {
            if (STORYMakzan.get(i).IDUSER.equals(IDUSER))
            {
                STORYMakzan.get(i).TYPE=0;
                break;
            }
        }
    }
    /**
     * Returns -1 for the one fixed id, the cached TYPE when the id is in STORYMakzan, and
     * otherwise -2 after queueing the id for a batched fetch, so callers keep -2 and ask again on
     * a later bind.
     */
    public int GETStory(String IDUSER)
    {
        if (IDUSER.equals("1015182"))
            return -1;
        for (int i=0;i<STORYMakzan.size();i++)
        {
            if (STORYMakzan.get(i).IDUSER.equals(IDUSER))
            {
                return STORYMakzan.get(i).TYPE;
            }
        }
        // Both sides are wrapped in backticks so only whole ids match: with RSAll "117`" the
        // search text is "`117`", which does not contain "`17`", so id 17 is still queued.
        if (("`"+RSAll).indexOf("`"+IDUSER+"`",0)==-1)
        {
            RSAll += IDUSER+'`';
            RS += IDUSER+'`';
            Count++;
            if (Count==1)
            {
                // Batch the queued ids into one request after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run () {
                        if (!RS.equals(""))
                        {
                            if(DATE.equals(""))
                            {
                                DATE = DateTimeCAL.getNowDateTime();
                            }
                           else if (DateTimeCAL.CompareMinuts(DateTimeCAL.getNowDateTime(),DATE)>5)
                            {
                                RSAll=RS;
                                STORYMakzan.clear();
                            }
                            Data.DownloadString("StoryListFriend",false,RS);
                            // Resetting RS and Count lets the next unknown id post a fresh delayed
                            // task.
                            RS="";
                            Count=0;
                        }
                    }
                }, 1200);
            }
        }
        return -2;
    }
    //Story=1 -> story not yet viewed (animated ring)
    //Story=0 -> story viewed
    //Story=-2 -> not loaded yet, other values -> no story
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        // Reuses the recycled row when the list supplies one; otherwise inflates rowfriend without
        // attaching it to parent.
        View rowView=convertView;
        try
        {
            if (rowView== null) {
                LayoutInflater inflater =  (LayoutInflater)this.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                rowView = inflater.inflate(R.layout.rowfriend, parent, false);
            }

            ListAD.ListFriend Data = getItem(position);
            TextView name = rowView.findViewById(R.id.txtName);
            TextView txtCommand = rowView.findViewById(R.id.txtCommand);
            ImageView IMGUSER = rowView.findViewById(R.id.imageUser);
            if (Sync.Night==true)
            {
                name.setTextColor(Color.WHITE);
            }
            RelativeLayout global=rowView.findViewById(R.id.SearchGloble);
            // Hidden by default so a recycled row does not keep the banner from an earlier item;
            // shown again below only when ShowGlobal is set.
            global.setVisibility(View.GONE);
            Typeface tf = Typeface.createFromAsset(name.getContext().getAssets(), "Fonts/BHoma.ttf");
            if (Data.ShowGlobal)
            {
                global.setVisibility(View.VISIBLE);
                TextView showglobal=rowView.findViewById(R.id.txtgloble);
                showglobal.setTypeface(tf);
                try
                {
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    // The themed background is applied only on API 29 and above; the color is the
                    // part of Sync.Theme before the first "~", and a parse failure is swallowed,
                    // leaving the banner unstyled.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        gradientDrawable.setPadding(10, 10, 10, 10);
                        gradientDrawable.setCornerRadius(15F);
                        gradientDrawable.setColor(Color.parseColor(Sync.Theme.split("~")[0]));
                        gradientDrawable.setStroke(5, Color.parseColor(Sync.Theme.split("~")[0]));
                        showglobal.setBackground(gradientDrawable);
                    }
                }
                catch (Exception ex)
                {

                }
            }


            txtCommand.setTypeface(tf);
            // Rows for the fixed id show ON alone; other rows append a label chosen by Type: "3"
            // request, "2" follower, "1" following.
            if (!Data.IDSeter.equals("1015182"))
            {
                if (Data.Type.equals("3"))
                {
                    txtCommand.setText(Data.ON+" Request Follow");
                }
                else if (Data.Type.equals("2"))
                {
                    txtCommand.setText(Data.ON+" Follower");
                }
                else if (Data.Type.equals("1"))
                {
                    txtCommand.setText(Data.ON+" Following ");
                }

            }
            else
            {
                txtCommand.setText(Data.ON);
            }
            ImageView Tick= rowView.findViewById(R.id.tickk);
            if (Data.Type.equals("1"))
            {
                Tick.setImageResource(R.drawable.dtick);
            }
            else if (Data.Type.equals("2"))
            {
                Tick.setImageResource(R.drawable.wait);

            }
            else if (Data.Type.equals("3"))
            {
                Tick.setImageResource(R.drawable.wait);

            }
            else
            {
                Tick.setImageResource(R.drawable.search);

            }
            // Story rings appear only while the search text is empty; during a search every avatar
            // is drawn plain.
            if (GalleryFragment.AC.Search.equals(""))
            {
                // The lookup runs only while the state is still -2, so once a row has a real state
                // it stops calling GETStory.
                if (Data.Story==-2)
                {
                    Data.Story = GETStory(Data.IDSeter);
                }
                if (Data.Story==1)
                {
                    IMGUSER.setPadding(DP,DP,DP,DP);
                    IMGUSER.setBackgroundResource(R.drawable.storyd);
                    ((AnimationDrawable)IMGUSER.getBackground()).start();
                }
                else if (Data.Story==0)
                {
                    IMGUSER.setPadding(DP,DP,DP,DP);
                    IMGUSER.setBackgroundResource(R.drawable.storyd100);
                }
                else
                {
                    IMGUSER.setPadding(0,0,0,0);
                    IMGUSER.setBackground(null);
                }
            }
            else
            {
                IMGUSER.setPadding(0,0,0,0);
                IMGUSER.setBackground(null);
            }

            if (Data.SearchGlobal==true) {
                // Global search names carry a note in parentheses: for "abc (xyz)" the row shows
                // "abc " and the status line ends with a grey "xyz". If the name has no "(", index
                // 1 throws and the shared catch leaves the row as bound so far.
                String shownName=Data.Name.split("[(]")[0];
                name.setText(shownName);
                 name.setTypeface(tf);
                ImageView OnorOff = rowView.findViewById(R.id.OnorOFF);
                // The status icon and color are chosen by which marker word ON contains, checked
                // in order, with offline as the default.
                if (Data.ON.indexOf("آنلاین",0)>=0) {
                    OnorOff.setImageResource(R.drawable.online);
                    txtCommand.setText(Html.fromHtml("<font color='#007A00'>"+Data.ON+"</font>" + " <font color='#8A8A8A'>" + Data.Name.split("[(]")[1].replace(")","</font>")));
                }
                else if (Data.ON.indexOf("اخیر",0)>=0)
                {
                    OnorOff.setImageResource(R.drawable.lastly);
                    txtCommand.setText(Html.fromHtml("<font color='#FE4917'>"+Data.ON+"</font>" + " <font color='#8A8A8A'>" + Data.Name.split("[(]")[1].replace(")","</font>")));
                }
                else
                {
                    OnorOff.setImageResource(R.drawable.offline);
                    txtCommand.setText(Html.fromHtml("<font color='#980000'>"+Data.ON+"</font>" + " <font color='#8A8A8A'>" + Data.Name.split("[(]")[1].replace(")","</font>")));
                }
            }
            else {
                name.setText(Data.Name);
                name.setTypeface(tf);
                ImageView OnorOff = rowView.findViewById(R.id.OnorOFF);
                if (Data.ON.indexOf("آنلاین",0)>=0) {
                    OnorOff.setImageResource(R.drawable.online);
                    txtCommand.setTextColor(Color.parseColor("#007A00"));
                }
                else if (Data.ON.indexOf("اخیر",0)>=0)
                {
                    OnorOff.setImageResource(R.drawable.lastly);
                    txtCommand.setTextColor(Color.parseColor("#FE4917"));
                }
                else
                {
                    OnorOff.setImageResource(R.drawable.offline);
                    txtCommand.setTextColor(Color.parseColor("#980000"));
                }
            }
            IMGUSER.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                // A story exists only for states 0 and 1; FLAG_ACTIVITY_NEW_TASK lets
                // startActivity run from the stored Context even when it is not an Activity.
                if (Data.Story==0 || Data.Story==1)
                {
                    Intent intent = new Intent(c, StoryView.class);
                    intent.putExtra("ID",""+Data.IDSeter);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    c.startActivity(intent);
                    // Marking the row and the cache as viewed before notifyDataSetChanged turns
                    // the animated ring into the still one on the redraw.
                    Data.Story=0;
                    SETViewStory(Data.IDSeter);
                    notifyDataSetChanged();
                }
                else
                {
                    opener.OpenProfile(Data.IDSeter);
                }
                }
            });
            if (Data.Image != null) {
                // The text drawable, built from DataBase.NAME3 and a color from GetColor.ColorSet
                // for the name, serves as both placeholder and error image while the avatar loads
                // or if it fails.
                TextDrawable drawable = TextDrawable.builder()
                        .beginConfig()
                        .useFont(tf)
                        .fontSize(55)
                        .withBorder(4).bold()
                        .endConfig()
                        .buildRoundRect(DataBase.NAME3(Data.Name), GetColor.ColorSet(Data.Name), 50);
                // The fixed ObjectKey signature is folded into Glide's cache key, and
                // DiskCacheStrategy.ALL keeps both source and transformed images on disk.
                Glide.with(IMGUSER)
                        .load(Data.Image)
                        .error(drawable).placeholder(drawable)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(new ObjectKey("1"))
                        .circleCrop().into(IMGUSER);
            }
            else {
                // Image is null here, and a null model with no fallback set makes Glide show the
                // error drawable.
                Glide.with(IMGUSER)
                        .load(Data.Image)
                        .error(R.drawable.error)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(new ObjectKey("1"))
                        .circleCrop()
                        .into(IMGUSER);
            }
        }
        catch (Exception ex)
        {

        }
        return rowView;
    }
    /**
     * Pairs a user id with a story state using the same codes as the getView comment above: 1
     * unviewed, 0 viewed.
     */
    public static class AddST
    {
        public String IDUSER;
        public int TYPE;
        public AddST(String idUser,int type)
        {
            this.IDUSER=idUser;
            this.TYPE=type;
        }

    }
}
