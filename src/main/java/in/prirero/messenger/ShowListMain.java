/*
 * Binds the main conversation list rows. Each ListAD.ListMain item becomes a row with a name, a
 * time, an unread badge, a pin and theme colours, and an avatar that may carry a story ring. The
 * message line shows the last message, a typing notice, or a search match drawn in red. A row's
 * story state starts at -2 and is resolved through GETStory, which answers from the static
 * STORYMakzan cache or queues the user ID into a backtick-separated batch that a delayed task
 * sends with Data.DownloadString. The static batch fields are shared by every instance of this
 * adapter. Tapping an avatar either opens StoryView and marks the story seen through SETViewStory,
 * or opens the profile.
 */
package in.prirero.messenger;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import in.prirero.messenger.ui.home.HomeFragment;
import in.prirero.messenger.ui.story.StoryView;

import java.util.ArrayList;
import java.util.List;

public class ShowListMain extends ArrayAdapter<ListAD.ListMain> {
    private static final int COLOR_COMMAND_SEARCH = Color.RED;
    private static final int COLOR_WHITE = Color.WHITE;

    private static final int COLOR_DATE_NIGHT = Color.parseColor("#8EEB8E");
    private static final int COLOR_COMMAND_NIGHT = Color.parseColor("#B5B5B5");
    private static final int COLOR_ROW_PIN_NIGHT = Color.parseColor("#404040");
    private static final int COLOR_ROW_NORMAL_NIGHT = Color.parseColor("#000000");

    private static final int COLOR_ROW_PIN_DAY = Color.parseColor("#F2F2F2");
    private static final int COLOR_ROW_NORMAL_DAY = Color.parseColor("#FFFFFF");
    private static final int COLOR_REMOVE = Color.parseColor("#FF9C9C");

    private static final int COLOR_COMMAND_TYPING = Color.parseColor("#990000");
    private static final int COLOR_COMMAND_NORMAL = Color.parseColor("#757575");

    /**
     * Every user ID already queued for a story lookup, each followed by a backtick, for example
     * "5`7`". GETStory searches it with a leading backtick added so that one ID cannot match
     * inside another.
     */
    public static String RSAll = "";
    /**
     * IDs queued since the last flush, in the same backtick-terminated format; the delayed task
     * sends this string and then empties it.
     */
    public static String RS = "";
    /**
     * Number of IDs queued since the last flush. Only the ID that makes it 1 schedules the delayed
     * task, and the task sets it back to 0.
     */
    public static int Count = 0;
    /**
     * Time of the first flush, set once from DateTimeCAL.getNowDateTime(). Later flushes measure
     * their five-minute check against this value.
     */
    public static String DATE = "";

    /**
     * Per-user story state read by GETStory. TYPE becomes the row's Story value, where getView
     * draws 1 as the animated ring and 0 as the static ring.
     */
    public static List<AddST> STORYMakzan = new ArrayList<>();

    public static class AddST {
        public String IDUSER;
        public int TYPE;

        public AddST(String ID, int type) {
            IDUSER = ID;
            TYPE = type;
        }
    }

    private final Context context;
    /**
     * Holds the caller's list itself, so Clear and Remove also change that list. getCount and
     * getItem read this field rather than the base adapter's list, which is why setList changes
     * what is shown.
     */
    private List<ListAD.ListMain> items = new ArrayList<>();
    private final LayoutInflater inflater;
    private final Typeface typeface;

    public ShowListMain(Context context, int resourceId, List<ListAD.ListMain> items) {
        super(context, resourceId, items);
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.typeface = Typeface.createFromAsset(context.getAssets(), "Fonts/BHoma.ttf");
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public ListAD.ListMain getItem(int position) {
        return this.items.get(position);
    }

    public void Clear() {
        items.clear();
    }

    /**
     * Only swaps the reference; the rows redraw after notifyDataSetChanged.
     */
    public void setList(List<ListAD.ListMain> List) {
        items = List;
    }

    /**
     * Removes by index through List.remove(int); an index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public void Remove(int Loc) {
        items.remove(Loc);
    }

    public void SetImage(int Loc, String path) {
        items.get(Loc).Image = path;
    }

    /**
     * Keeps a row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    private static class ViewHolder {
        TextView Count;
        RelativeLayout SearchGloble;
        TextView Comand;
        TextView Name;
        TextView DateT;
        ImageView Pin, image;
        LinearLayout LR;
        TextView TS;
    }

    /**
     * Padding around the avatar when a story ring is drawn, computed once per adapter.
     */
    int DP = dpToPx(5);

    /**
     * Multiplies by the system display density and truncates; at density 2.75, an input of 5 gives
     * 13.
     */
    public static int dpToPx(int pixelValue) {
        return (int) (((float) pixelValue) * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Sets the first cache entry for ID to seen (TYPE 0); does nothing when the ID is not cached.
     */
    public void SETViewStory(String ID) {
        for (int i = 0; i < STORYMakzan.size(); i++) {
            if (STORYMakzan.get(i).IDUSER.equals(ID)) {
                STORYMakzan.get(i).TYPE = 0;
                return;
            }
        }
    }

    /**
     * Returns the cached TYPE when there is one. Otherwise it returns -2, so the row stays
     * unresolved and asks again on its next bind. An unknown ID is queued once: both strings gain
     * it, and only the first ID of a batch arms the 1200 ms task. For example, IDs 5 and 7 bound
     * in the same window leave RS as "5`7`" and Count as 2, and go out in one request.
     */
    public int GETStory(String ID) {
        for (int i = 0; i < STORYMakzan.size(); i++) {
            if (STORYMakzan.get(i).IDUSER.equals(ID)) {
                return STORYMakzan.get(i).TYPE;
            }
        }

        // Wrapping the ID in backticks makes this a whole-ID match. With RSAll "15`", ID 5
        // searches for "`5`" in "`15`", finds nothing, and is queued.
        if (("`" + RSAll).indexOf("`" + ID + "`", 0) == -1) {
            RSAll += ID + "`";
            RS += ID + "`";

            Count++;
            if (Count == 1) {
                // Batch the requested IDs and fetch their story state after a short delay
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!RS.equals("")) {
                            if (DATE.equals("")) {
                                DATE = DateTimeCAL.getNowDateTime();
                            } else {
                                String nowDateTime = DateTimeCAL.getNowDateTime();
                                long minutesSince = DateTimeCAL.CompareMinuts(nowDateTime, DATE);
                                // More than five minutes after DATE, the known list shrinks to
                                // this batch and the cache is emptied, so IDs outside this batch
                                // are queued again when their rows ask.
                                if (minutesSince > 5) {
                                    RSAll = RS;
                                    STORYMakzan.clear();
                                }

                            }
                            // Data here is the class, not a row item. The batch string is sent as
                            // it is, including its trailing backtick.
                            Data.DownloadString("StoryMessage", false, RS);
                            RS = "";
                            Count = 0;
                        }
                    }
                }, 1200);
            }
        }
        return -2;
    }


    /**
     * Reuses convertView when one is given. Each bind rewrites every view state it changes
     * (visibility, colour, text, padding, background), because a recycled row still holds the
     * previous item's values.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.rowmain, parent, false);
                holder = new ViewHolder();
                holder.Name = convertView.findViewById(R.id.txtName);
                holder.Count = convertView.findViewById(R.id.txtCount);
                holder.Comand = convertView.findViewById(R.id.txtCommand);
                holder.DateT = convertView.findViewById(R.id.dateTime);

                holder.image = convertView.findViewById(R.id.imageUser);
                holder.SearchGloble = convertView.findViewById(R.id.SearchGloble);
                holder.Pin = convertView.findViewById(R.id.pinmain);
                holder.LR = convertView.findViewById(R.id.relmain);
                holder.TS = convertView.findViewById(R.id.txtgloble);

                holder.Name.setTypeface(typeface);
                holder.Count.setTypeface(typeface);
                holder.Comand.setTypeface(typeface);
                holder.DateT.setTypeface(typeface);
                holder.TS.setTypeface(typeface);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Declared final so the click listener below can read and change this item.
            final ListAD.ListMain Data = getItem(position);
            if (Data == null) {
                return convertView;
            } else {
                if (Data.ShowMess) {
                    holder.SearchGloble.setVisibility(View.VISIBLE);
                } else {
                    holder.SearchGloble.setVisibility(View.GONE);
                }

                if (Sync.Night) {
                    holder.Name.setTextColor(COLOR_WHITE);
                    holder.DateT.setTextColor(COLOR_DATE_NIGHT);
                    holder.Comand.setTextColor(COLOR_COMMAND_NIGHT);

                    // Pinned rows show the pin icon and use the pinned background for the current
                    // theme.
                    if (Data.Pin) {
                        holder.Pin.setVisibility(View.VISIBLE);
                        holder.LR.setBackgroundColor(COLOR_ROW_PIN_NIGHT);
                    } else {
                        holder.Pin.setVisibility(View.GONE);
                        holder.LR.setBackgroundColor(COLOR_ROW_NORMAL_NIGHT);
                    }
                } else {
                    if (Data.Pin) {
                        holder.Pin.setVisibility(View.VISIBLE);
                        holder.LR.setBackgroundColor(COLOR_ROW_PIN_DAY);
                    } else {
                        holder.Pin.setVisibility(View.GONE);
                        holder.LR.setBackgroundColor(COLOR_ROW_NORMAL_DAY);
                    }
                }
                // In remove mode this runs after the theme background above and replaces it.
                if (HomeFragment.ModeRemoveAll) {
                    if (Data.select) {
                        holder.LR.setBackgroundColor(COLOR_REMOVE);
                    } else {
                        // Unselected rows in remove mode get the NOCOLOR resource instead of the
                        // theme background.
                        holder.LR.setBackgroundResource(R.color.NOCOLOR);
                    }
                }

                // An unread count of 0 hides the badge.
                if (Data.NoRead == 0) {
                    holder.Count.setVisibility(View.GONE);
                } else {
                    holder.Count.setVisibility(View.VISIBLE);
                    holder.Count.setText(String.valueOf(Data.NoRead));
                }

                if (!HomeFragment.AC.Search.equals("")) {
                    // Strips the link, line-break and small markup so the search runs on plain
                    // text. idx and matchEnd are positions in plainCommand, not in Comand. For example,
                    // Comand "hi<br/>there" with search "there" gives plainCommand "hi\nthere", idx 3 and
                    // matchEnd 8.
                    String plainCommand = Data.Comand.replace("<br/>", "\n").replace("<a", "").replace("</a>", "").replace("href=", "").replace("\"", "").replace("<small>", "").replace("</small>", "");
                    holder.Comand.setTextColor(Sync.Night ? COLOR_COMMAND_NIGHT : COLOR_COMMAND_NORMAL);
                    int idx = -1;
                    idx = plainCommand.indexOf(HomeFragment.AC.Search, 0);
                    if (idx == -1) {
                        // With no match, the original Comand is shown unhighlighted, with its
                        // markup still in it.
                        holder.Comand.setText(Data.Comand);
                    } else {
                        int matchEnd = idx + HomeFragment.AC.Search.length();

                        SpannableString ss = new SpannableString(plainCommand);
                        // matchEnd is exclusive, so the red span covers exactly the search text.
                        ss.setSpan(new ForegroundColorSpan(COLOR_COMMAND_SEARCH), idx, matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.Comand.setText(ss);
                    }

                } else if (!Data.TypeComand.equals("")) {
                    // The typing text stays for up to 7 seconds after LastTypeComand. After that,
                    // TypeComand is cleared on the item itself, so later binds take the plain
                    // branch.
                    long secondsSinceTyping = DateTimeCAL.CompareSecound(DateTimeCAL.getNowDateTime(), Data.LastTypeComand);
                    if (secondsSinceTyping > 7) {
                        Data.TypeComand = "";
                        holder.Comand.setText(Data.Comand);

                        holder.Comand.setTextColor(COLOR_COMMAND_NORMAL);
                    } else {
                        holder.Comand.setTextColor(COLOR_COMMAND_TYPING);
                        holder.Comand.setText(Data.TypeComand);
                    }
                } else {
                    holder.Comand.setTextColor(COLOR_COMMAND_NORMAL);
                    holder.Comand.setText(Data.Comand);
                }

                holder.DateT.setText(Data.DateTime);
                holder.Name.setText(Data.Name);


                // -2 means not resolved yet. IDs starting with 9999, and items whose TypeG is not
                // 1, get -1 (no ring) without a lookup. The rest ask GETStory, which can keep
                // returning -2 until its cache holds the ID.
                if (Data.Story == -2) {
                    if (Data.IDSeter.indexOf("9999", 0) == 0) {
                        Data.Story = -1;
                    } else if (Data.TypeG == 1) {
                        Data.Story = GETStory(Data.IDSeter);
                    } else {
                        Data.Story = -1;
                    }
                }
                // Story 1 sets the animated storyd background and starts it, and 0 sets the static
                // storyd100 ring. Any other value removes the padding and the background, so a
                // recycled row loses its ring.
                if (Data.Story == 1) {
                    holder.image.setPadding(DP, DP, DP, DP);
                    holder.image.setBackgroundResource(R.drawable.storyd);
                    AnimationDrawable an = (AnimationDrawable) holder.image.getBackground();
                    if (an != null) {
                        an.start();
                    }
                } else if (Data.Story == 0) {
                    holder.image.setPadding(DP, DP, DP, DP);
                    holder.image.setBackgroundResource(R.drawable.storyd100);
                } else {
                    holder.image.setPadding(0, 0, 0, 0);
                    holder.image.setBackground(null);
                }

                // A new listener on each bind, tied to this row's item.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (Data.Story == 0 || Data.Story == 1) {
                            Intent i = new Intent(context, StoryView.class);
                            i.putExtra("ID", "" + Data.IDSeter);
                            // NEW_TASK lets startActivity work when context is not an Activity.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);

                            // Marks the story seen on the item and in the cache, then redraws so
                            // this row switches to the static ring.
                            Data.Story = 0;
                            SETViewStory(Data.IDSeter);
                            notifyDataSetChanged();
                        } else {
                            opener.OpenProfile(Data.IDSeter);
                        }
                    }
                });

                try {
                    // An initials tile from DataBase.NAME3, coloured by GetColor.ColorSet for the
                    // name. It serves as both the placeholder and the error image for Glide's
                    // circle-cropped load.
                    TextDrawable drawable1 = TextDrawable.builder().beginConfig().useFont(typeface)
                            .fontSize(55).withBorder(4).bold().endConfig().buildRoundRect(DataBase.NAME3(Data.Name), GetColor.ColorSet(Data.Name), 50);
                    Glide.with(holder.image).load(Data.Image).error(drawable1).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(drawable1).circleCrop().skipMemoryCache(false).into(holder.image);
                } catch (Exception e) {
                    // If building the tile throws, the avatar resource becomes the error image and
                    // no placeholder is set.
                    Glide.with(holder.image).load(Data.Image).error(R.drawable.avatar).diskCacheStrategy(DiskCacheStrategy.ALL).circleCrop().into(holder.image);
                }
            }
        } catch (Exception e) {
        }
        return convertView;
    }
}
