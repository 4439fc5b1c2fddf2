/*
 * Binds ListAD.SocialData posts into rowmainsocial rows for a ListView and runs the actions
 * offered on them. getView fills one or two author headers with follow buttons, story rings and
 * role badges. It then adds the post text and one media block chosen by TypeMedia: an image with
 * optional tap-to-download, an mp3 row seeking on the shared Sync.mediaPlayer, or an mp4 thumbnail
 * that starts Sync.playerMEDIA, fed by the DOWNLOADANDSHOWVIDEO poller and timed by VIDEO. The
 * menu button calls MessageClick, whose numbered entries send server requests directly or after a
 * ShowMessage confirmation; entry 6 stores IDPostSelect before ListUser opens a follower picker.
 * Players, Sync fields and the open-screen statics are shared across rows, so callbacks compare
 * Sync.PATHPLAYMEDIA and item IDs before touching a view.
 */
package in.prirero.messenger.ui.social;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.masoudss.lib.SeekBarOnProgressChanged;
import com.masoudss.lib.WaveformSeekBar;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.vanniktech.emoji.EmojiTextView;

import in.prirero.messenger.CreateTheme;
import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.GetColor;
import in.prirero.messenger.ImageDownload;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.PlayerCheck;
import in.prirero.messenger.R;
import in.prirero.messenger.RR;
import in.prirero.messenger.ShowItemSelectAlert;
import in.prirero.messenger.ShowListGroup;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.opener;
import in.prirero.messenger.ui.download.Downloader;
import in.prirero.messenger.ui.download.FRAGShowDownload;
import in.prirero.messenger.ui.result.AdapterALL;
import in.prirero.messenger.ui.result.PagerViewImage;
import in.prirero.messenger.ui.socialResult.MainQR;
import in.prirero.messenger.ui.story.Story;
import in.prirero.messenger.ui.story.StoryView;
import in.prirero.messenger.ui.story.VideoDownload;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends ArrayAdapter but overrides getCount and getItem to read items. ArrayAdapter keeps its
 * own reference to the list given to super, which is the same object as items until setList swaps
 * items. After that, ArrayAdapter's own add, remove and filter helpers change a list the ListView
 * no longer reads.
 */
public class AdapterList extends ArrayAdapter<ListAD.SocialData> {
    /**
     * Player.Listener created by the most recent play tap on an mp3 row of this adapter. The next
     * play tap calls removeListener(EV) on the player it has just built, then replaces EV with a
     * listener tied to that row's play button and waveform, and adds it to Sync.mediaPlayer.
     */
    public Player.Listener EV = null;
    /**
     * Context from the constructor. It inflates the menu layout, starts activities, builds both
     * ExoPlayers and reads system services, so intents started with it get FLAG_ACTIVITY_NEW_TASK
     * whenever it is not an Activity.
     */
    Context c;
    /**
     * The constructor points this at the caller's list rather than a copy, so Clear, Remove and
     * the Story flags written in the avatar click handlers change the caller's data as well, and
     * the caller's changes show up here once the ListView is notified.
     */
    public List<ListAD.SocialData> items = new ArrayList<>();
    /**
     * Together with isHeader and inv, decides whether an mp3 row requests waveform samples at bind
     * time: a request is made only when this is false, or isHeader is true, or inv is non-zero.
     * setList sets it to false.
     */
    boolean isOffline;
    /**
     * Written by the VIDEO display runnable every 500 ms with the player's current position. Pause
     * taps and a new play tap set it to 999999999 so it exceeds any realistic duration for the
     * exit test in the countdown loop.
     */
    long videoPosition = 0;

    /**
     * Screen width in pixels, read once from the system display metrics when the adapter is built.
     * It is the target width when deriving a post image's height, not the width of the ListView.
     */
    int Width = getScreenWidth();
    /**
     * When 1, getView greys out rows whose Data.View is 1 and restores normal colours otherwise.
     * Any non-zero value also lets mp3 rows fetch waveform samples even in offline mode.
     * MessageClick's header adapter passes 0.
     */
    int inv = 0;
    /**
     * Rounded outline drawable built once per adapter, with a white stroke in night mode and black
     * otherwise. The same Drawable object is set as the background of every follow button this
     * adapter binds.
     */
    Drawable DFollow;
    Typeface tf, tf2;
    /**
     * Static flag that ListUser sets to true when no followed users are stored locally, just
     * before it sends the follower request. Nothing in this class resets it.
     */
    public static boolean REQFriend = false;

    /**
     * isList selects compact mode (no menu button, 200 px images, 13 sp text); inv and isHeader
     * are stored for the greying and audio logic in getView. The night-mode choice for DFollow is
     * fixed here, so switching Sync.Night later does not restyle follow buttons of this adapter.
     * Both typefaces are loaded from assets for every new adapter, including the one MessageClick
     * builds.
     */
    public AdapterList(Context context, int textViewResourceId, List<ListAD.SocialData> objects, boolean isList, int inv, boolean isOffline, boolean isHeader) {
        super(context, textViewResourceId, objects);
        items = objects;
        c = context;
        this.isOffline = isOffline;
        this.isHeader = isHeader;
        if (Sync.Night) {
            DFollow = CreateTheme.CCREATEStory(null, "Radius-30-30-30-30-30-30-30-30-30~Stroke-1-#ffffff-0-0");
        } else {
            DFollow = CreateTheme.CCREATEStory(null, "Radius-30-30-30-30-30-30-30-30-30~Stroke-1-#000000-0-0");
        }
        this.isList = isList;
        this.inv = inv;
        tf = Typeface.createFromAsset(c.getAssets(), "Fonts/BHoma.ttf");
        tf2 = Typeface.createFromAsset(c.getAssets(), "Fonts/3.ttf");
    }

    /**
     * Field rather than local: each getView call overwrites it with the like counter of the row
     * being bound. PlasHeart and MinesHeart therefore change whichever row was bound last, which
     * after scrolling may not be the row the user tapped.
     */
    TickerView countlike;

    /**
     * Reads items rather than ArrayAdapter's list, so a list given to setList is what the
     * ListView sees.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Reads items directly; an index outside 0..size-1 throws IndexOutOfBoundsException, which
     * getView's first try block catches by returning the unbound view.
     */
    @Override
    public ListAD.SocialData getItem(int i) {
        return items.get(i);
    }

    /**
     * Empties items in place. Unless setList has replaced it, this is the list passed to the
     * constructor, so the caller's list is emptied too. No change notification is sent.
     */
    public void Clear() {
        items.clear();
    }

    /**
     * Swaps the list reference without notifying the ListView; callers need notifyDataSetChanged
     * for the new list to be drawn. Clearing isOffline means mp3 rows bound afterwards request
     * waveform samples even when the adapter was built in offline mode.
     */
    public void setList(List<ListAD.SocialData> list) {
        isOffline = false;
        items = list;
    }

    /**
     * Removes by index from items (and so from the caller's list while they are the same object)
     * without a change notification.
     */
    public void Remove(int i)
    {
        items.remove(i);
    }

    /**
     * Uses the system Resources, so it reports the full physical display width in pixels
     * regardless of window size or split-screen, for example 1080 on a 1080×2400 screen.
     */
    public static int getScreenWidth() {
        return android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * True for the compact adapter MessageClick uses to render the selected post: hides the menu
     * button, fixes image height to 200 px with FIT_CENTER and shrinks the text to 13.
     */
    boolean isList = false;
    /**
     * Marks rows shown as the header of the MainQR screen. Header rows pass
     * PlayerCheck.Checkplayer MainQR.AC and push audio progress into MainQR.AC.LastHeader's
     * waveform instead of this row's.
     */
    boolean isHeader = false;

    /**
     * Binds in stages, each in its own try block. A failure in the view lookup, colour, author or
     * media stage returns the partly bound view at once, while failures in the follow buttons,
     * font, and counter stages are swallowed and binding continues. Because convertView may come
     * from another post, each stage sets visibility, colours and listeners for both outcomes
     * rather than relying on the layout's defaults.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // Inflates only when no recycled view is passed. If inflation throws, v is still null and
        // null is returned to the ListView.
        if (v == null) {
            try {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.rowmainsocial, parent, false);
            } catch (Exception ignored) {
                return v;
            }
        }

        // Local named Data shadows the imported in.prirero.messenger.Data class for the rest of
        // getView, which is why the waveform request further down uses the fully qualified class
        // name.
        final ListAD.SocialData Data;
        TextView nameuser1;
        final ProgressBar PROGRESSVIDEO;
        TextView nameuser2;
        ImageView degreeuser1;
        ImageView degreeuser2;
        ImageView imageuser1;
        ImageView imageuser2;
        final TextView cityuser1;
        final TextView cityuser2;
        final ImageView closeFriend;
        final TextView closeFriendTXT;
        final PlayerView VideoPost;
        final RelativeLayout lineVideo;
        LinearLayout LineUser2;
        ImageView ImagePost;
        EmojiTextView TextData;
        ImageView Arm1;
        ImageView Arm2;
        ImageView Vip1;
        ImageView Vip2;
        ImageView TopPost;
        TextView TextTag;
        LinearLayout LineLIKE;
        TickerView countcommand;
        TickerView countView;
        TextView dateTimeUpdate;
        TextView dateTimeCreate;
        ImageView viewicon;
        ImageView ISNew;
        final RelativeLayout LinerMain;
        LinearLayout LineUpdate;
        ImageView update;
        ImageView thumbVideo;
        LinearLayout LineMusic;
        TextView TEXTMUSIC;
        ImageView ImageMusica;
        final WaveformSeekBar waveformSeekBar1;
        final ImageButton MUSICPLA;
        ImageButton MENU;
        final ImageButton BTNMBG;
        final TextView TEXTMBG;

        // All view lookups sit in one try so a layout missing any id makes getView return the
        // inflated row unbound instead of failing later.
        try {
            Data = getItem(position);
            nameuser1 = v.findViewById(R.id.nameuser1);
            PROGRESSVIDEO = v.findViewById(R.id.PROGRESSVIDEO);
            nameuser2 = v.findViewById(R.id.nameuser2);
            degreeuser1 = v.findViewById(R.id.degreeuser1);
            degreeuser2 = v.findViewById(R.id.degreeuser2);
            imageuser1 = v.findViewById(R.id.imageuser1);
            imageuser2 = v.findViewById(R.id.imageuser2);
            cityuser1 = v.findViewById(R.id.cityuser1);
            cityuser2 = v.findViewById(R.id.cityuser2);
            closeFriend = v.findViewById(R.id.closeFriend);
            closeFriendTXT = v.findViewById(R.id.closeFriendTXT);
            VideoPost = v.findViewById(R.id.VideoPost);
            lineVideo = v.findViewById(R.id.lineVideo);
            LineUser2 = v.findViewById(R.id.LineUser2);
            ImagePost = v.findViewById(R.id.ImagePost);
            TextData = v.findViewById(R.id.TextData5);
            Arm1 = v.findViewById(R.id.Arm1);
            Arm2 = v.findViewById(R.id.Arm2);
            Vip1 = v.findViewById(R.id.Vip1);
            Vip2 = v.findViewById(R.id.Vip2);
            TopPost = v.findViewById(R.id.TopPost);
            TextTag = v.findViewById(R.id.TextTag);
            LineLIKE = v.findViewById(R.id.LineLIKE);
            countlike = v.findViewById(R.id.countlike);
            // Assigns the shared countlike field to this row's counter before any other binding,
            // so PlasHeart and MinesHeart act on this row from here on.
            countlike.setCharacterLists(TickerUtils.provideNumberList());
            countcommand = v.findViewById(R.id.countcommand);
            countView = v.findViewById(R.id.countView);
            dateTimeUpdate = v.findViewById(R.id.dateTimeUpdate);
            dateTimeCreate = v.findViewById(R.id.dateTimeCreate);
            viewicon = v.findViewById(R.id.iconview);
            ISNew = v.findViewById(R.id.ISNew);
            LinerMain = v.findViewById(R.id.LinerMain);
            LineUpdate = v.findViewById(R.id.LineUpdate);
            update = v.findViewById(R.id.iconUpdate);
            thumbVideo = v.findViewById(R.id.thumbVideo);

            // The music line, cover image, size label and download button are hidden here on every
            // bind so a row recycled from an audio or download-pending post starts clean; the
            // media stage shows only the parts its type needs.
            LineMusic = v.findViewById(R.id.LineMusic);
            LineMusic.setVisibility(View.GONE);
            TEXTMUSIC = v.findViewById(R.id.TEXTMUS);
            ImageMusica = v.findViewById(R.id.BackImage);
            ImageMusica.setVisibility(View.GONE);

            waveformSeekBar1 = v.findViewById(R.id.waveformSeekBar1);

            MUSICPLA = v.findViewById(R.id.PlayRec1);
            MENU = v.findViewById(R.id.Menu);

            BTNMBG = v.findViewById(R.id.BTNMB);
            TEXTMBG = v.findViewById(R.id.TEXTMB);
            TEXTMBG.setVisibility(View.GONE);
            BTNMBG.setVisibility(View.GONE);
        } catch (Exception e) {
            return v;
        }

        // First author's follow button, shown only when TypeFriend1 is 1. The click handler reads
        // the TFriend table at tap time, so the button's label is not consulted; only the stored
        // row decides between following and unfollowing.
        try {
            TextView FollowerBotton = v.findViewById(R.id.FollowerBotton);
            if (Data.TypeFriend1 == 1) {
                FollowerBotton.setVisibility(View.VISIBLE);
                FollowerBotton.setTypeface(tf);
                FollowerBotton.setBackground(DFollow);
                FollowerBotton.setText("Follow");
                if (Sync.Night) {
                    FollowerBotton.setTextColor(Color.parseColor("#B4D4FF"));
                } else {
                    FollowerBotton.setTextColor(Color.parseColor("#0056CB"));
                }
                FollowerBotton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Looks up the first author in TFriend with single quotes doubled inside
                        // the literal. A row whose sixth column (index 5) is "1" leads to the
                        // unfollow dialog; a row with another value closes the cursor and does
                        // nothing; no row sends a follow request.
                        Cursor cursor = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TFriend where IDSeter='" + String.valueOf(Data.IDUser1).replace("'", "''") + "'");
                        if (cursor.getCount() != 0) {
                            cursor.moveToFirst();
                            boolean following = cursor.getString(5).equals("1");
                            cursor.close();
                            if (following) {
                                // Built with setCancelable(false), so only the Unfollow or cancel
                                // button closes it; cancel has an empty handler.
                                AlertDialog unfollowDialog = new AlertDialog.Builder(getContext())
                                        .setTitle("سوال")
                                        .setCancelable(false)
                                        .setMessage("آیا میخواهید Unfollow کنید ؟")
                                        .setPositiveButton("Unfollow", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Unfollow sends RemoveFriend with the trailing
                                                // "~1~" field, strips the ID from MainQ.Friend,
                                                // deletes the TFriend row and puts the button back
                                                // to Follow with the night or day colour.
                                                Sync.Send("RemoveFriend~" + Data.IDUser1 + "~1~");
                                                // MainQ.Friend is a comma-terminated ID list.
                                                // Prepending a comma lets the first entry match
                                                // ",id," like any other, and substring(1) drops it
                                                // again. With Friend "5,12," and ID 12: ",5,12,"
                                                // becomes ",5," and then "5,"; with ID 5 it becomes
                                                // ",12," and then "12,".
                                                MainQ.Friend = ("," + MainQ.Friend).replace("," + Data.IDUser1 + ",", ",").substring(1);
                                                DataBase.RunQuery(Sync.RUNIDUSER, "delete from TFriend where IDSeter='" + String.valueOf(Data.IDUser1).replace("'", "''") + "'");
                                                FollowerBotton.setBackground(DFollow);
                                                FollowerBotton.setText("Follow");
                                                if (Sync.Night) {
                                                    FollowerBotton.setTextColor(Color.parseColor("#B4D4FF"));
                                                } else {
                                                    FollowerBotton.setTextColor(Color.parseColor("#0056CB"));
                                                }
                                            }
                                        }).setNegativeButton("لغو", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        }).setIcon(R.drawable.informaion)
                                        .show();
                                // The message, title and button views exist only after show(), so
                                // they are looked up on the shown dialog and given the BHoma
                                // typeface; night mode also darkens the window and whitens the
                                // message.
                                TextView textView = unfollowDialog.findViewById(android.R.id.message);
                                TextView title = unfollowDialog.findViewById(R.id.alertTitle);
                                Button btnPositive = unfollowDialog.findViewById(android.R.id.button1);
                                Button btnNegative = unfollowDialog.findViewById(android.R.id.button2);
                                Button btnNetro = unfollowDialog.findViewById(android.R.id.button3);

                                Typeface face = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");

                                textView.setTypeface(face);
                                title.setTypeface(face);
                                btnPositive.setTypeface(face);
                                btnNegative.setTypeface(face);
                                btnNetro.setTypeface(face);
                                if (Sync.Night) {
                                    unfollowDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                                    textView.setTextColor(Color.WHITE);
                                }

                            }
                        } else {
                            cursor.close();
                            // Appending "id," keeps the comma-terminated format that the removal
                            // in the unfollow branch relies on.
                            MainQ.Friend += Data.IDUser1 + ",";
                            Sync.Send("REQFriend~" + Data.IDUser1);
                            // Records the request locally at once with index 0 set to -1, blank
                            // name and image columns, and "1" in the last column, so a second tap
                            // on this button reaches the unfollow branch even before the server
                            // answers.
                            DataBase.RunQuery(Sync.RUNIDUSER, "insert into TFriend VALUES('-1','" + String.valueOf(Data.IDUser1).replace("'", "''") + "',' ',' ',' ','1')");
                            FollowerBotton.setBackground(DFollow);
                            FollowerBotton.setText("Requested...");
                            if (Sync.Night) {
                                FollowerBotton.setTextColor(Color.parseColor("#B4D4FF"));
                            } else {
                                FollowerBotton.setTextColor(Color.parseColor("#0056CB"));
                            }
                        }
                    }
                });
            } else {
                FollowerBotton.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }

        // Second author's follow button. Same flow as the first author, keyed on TypeFriend2 and
        // IDUser2, except its text colour stays #0056CB in both night and day modes.
        try {
            final TextView FollowerBotton = v.findViewById(R.id.FollowerBotton2);
            if (Data.TypeFriend2 == 1) {
                FollowerBotton.setVisibility(View.VISIBLE);
                FollowerBotton.setTypeface(tf);
                FollowerBotton.setBackground(DFollow);
                FollowerBotton.setText("Follow");
                FollowerBotton.setTextColor(Color.parseColor("#0056CB"));
                FollowerBotton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Cursor cursor = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TFriend where IDSeter='" + String.valueOf(Data.IDUser2).replace("'", "''") + "'");
                        if (cursor.getCount() != 0) {
                            cursor.moveToFirst();
                            boolean following = cursor.getString(5).equals("1");
                            cursor.close();
                            if (following) {
                                AlertDialog unfollowDialog = new AlertDialog.Builder(getContext())
                                        .setTitle("سوال")
                                        .setCancelable(false)
                                        .setMessage("آیا میخواهید Unfollow کنید ؟")
                                        .setPositiveButton("Unfollow", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Sync.Send("RemoveFriend~" + Data.IDUser2 + "~1~");
                                                // Deletes the TFriend row before updating
                                                // MainQ.Friend; the first author's handler does
                                                // these two steps in the opposite order.
                                                DataBase.RunQuery(Sync.RUNIDUSER, "delete from TFriend where IDSeter='" + String.valueOf(Data.IDUser2).replace("'", "''") + "'");
                                                MainQ.Friend = ("," + MainQ.Friend).replace("," + Data.IDUser2 + ",", ",").substring(1);
                                                FollowerBotton.setBackground(DFollow);
                                                FollowerBotton.setText("Follow");
                                                FollowerBotton.setTextColor(Color.parseColor("#0056CB"));
                                            }
                                        }).setNegativeButton("لغو", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        }).setIcon(R.drawable.informaion)
                                        .show();
                                TextView textView = unfollowDialog.findViewById(android.R.id.message);
                                TextView title = unfollowDialog.findViewById(R.id.alertTitle);
                                Button btnPositive = unfollowDialog.findViewById(android.R.id.button1);
                                Button btnNegative = unfollowDialog.findViewById(android.R.id.button2);
                                Button btnNetro = unfollowDialog.findViewById(android.R.id.button3);

                                Typeface face = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");

                                textView.setTypeface(face);
                                title.setTypeface(face);
                                btnPositive.setTypeface(face);
                                btnNegative.setTypeface(face);
                                btnNetro.setTypeface(face);
                                if (Sync.Night) {
                                    unfollowDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                                    textView.setTextColor(Color.WHITE);
                                }

                            }
                        } else {
                            cursor.close();
                            MainQ.Friend += Data.IDUser2 + ",";
                            Sync.Send("REQFriend~" + Data.IDUser2);
                            DataBase.RunQuery(Sync.RUNIDUSER, "insert into TFriend VALUES('-1','" + String.valueOf(Data.IDUser2).replace("'", "''") + "',' ',' ',' ','1')");
                            FollowerBotton.setBackground(DFollow);
                            FollowerBotton.setText("Requested...");
                            FollowerBotton.setTextColor(Color.parseColor("#0056CB"));
                        }
                    }
                });
            } else {
                FollowerBotton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        // Night mode forces white text and the white menu icon; day mode instead colours only the
        // post text from Data.Color. An unparsable colour string makes parseColor throw, and this
        // stage then returns the row with no author, media or counter data bound.
        try {
            if (Sync.Night) {
                countlike.setTextColor(Color.WHITE);
                countcommand.setTextColor(Color.WHITE);
                countView.setTextColor(Color.WHITE);
                dateTimeUpdate.setTextColor(Color.WHITE);
                dateTimeCreate.setTextColor(Color.WHITE);
                TextData.setTextColor(Color.WHITE);
                cityuser1.setTextColor(Color.WHITE);
                cityuser2.setTextColor(Color.WHITE);
                nameuser1.setTextColor(Color.WHITE);
                nameuser2.setTextColor(Color.WHITE);
                cityuser1.setTextColor(Color.WHITE);
                cityuser2.setTextColor(Color.WHITE);
                TextTag.setTextColor(Color.WHITE);
                MENU.setImageResource(R.drawable.dotmenuwhite);
            } else {
                TextData.setTextColor(Color.parseColor(Data.Color));
            }

            // All three tickers get the digit character list so they animate number changes;
            // countlike already received it during the lookup stage.
            countlike.setCharacterLists(TickerUtils.provideNumberList());
            countcommand.setCharacterLists(TickerUtils.provideNumberList());
            countView.setCharacterLists(TickerUtils.provideNumberList());


            // HidePost "1" marks a post hidden by its owner and shows the crossed-out view icon;
            // any other value shows the normal one.
            if (Data.HidePost.equals("1")) {
                viewicon.setImageResource(R.drawable.hideview);
            } else {
                viewicon.setImageResource(R.drawable.view);
            }
        } catch (Exception ignored) {
            return v;
        }


        // Only in inv == 1 adapters. Posts with View == 1 are drawn grey and checked; all other
        // posts get explicit normal colours and null filters, which clears the grey a recycled row
        // may carry from an earlier viewed post.
        if (inv == 1) {
            try {
                ImageView LikeIC = v.findViewById(R.id.likeimage);
                ImageView icVIEW = v.findViewById(R.id.iconview);
                ImageView ImageCountCommand = v.findViewById(R.id.imageCount);
                ImageView IMageCreateInv = v.findViewById(R.id.imagecreate);
                ImageView checked = v.findViewById(R.id.checked);
                if (Data.View == 1) {
                    int greyColor = Color.parseColor("#B9B9B9");

                    nameuser1.setTextColor(greyColor);
                    nameuser2.setTextColor(greyColor);
                    cityuser1.setTextColor(greyColor);
                    cityuser2.setTextColor(greyColor);
                    TextData.setTextColor(greyColor);
                    dateTimeUpdate.setTextColor(greyColor);
                    dateTimeCreate.setTextColor(greyColor);
                    TextTag.setTextColor(greyColor);
                    closeFriendTXT.setTextColor(greyColor);


                    checked.setVisibility(View.VISIBLE);
                    MUSICPLA.setColorFilter(Color.parseColor("#030303"));
                    waveformSeekBar1.setWaveBackgroundColor(Color.parseColor("#030303"));
                    // A ColorMatrix with saturation 0 turns every image it filters into greyscale
                    // while keeping brightness, so avatars, badges and the post image all fade to
                    // grey together.
                    ColorMatrix ma = new ColorMatrix();
                    ma.setSaturation(0);
                    ColorMatrixColorFilter greyFilter = new ColorMatrixColorFilter(ma);

                    imageuser1.setColorFilter(greyFilter);
                    imageuser2.setColorFilter(greyFilter);
                    Arm1.setColorFilter(greyFilter);
                    Vip1.setColorFilter(greyFilter);
                    Vip2.setColorFilter(greyFilter);
                    degreeuser1.setColorFilter(greyFilter);
                    degreeuser2.setColorFilter(greyFilter);
                    Arm2.setColorFilter(greyFilter);
                    TopPost.setColorFilter(greyFilter);
                    BTNMBG.setColorFilter(greyFilter);
                    ISNew.setColorFilter(greyFilter);
                    ImagePost.setColorFilter(greyFilter);
                    LikeIC.setColorFilter(greyFilter);
                    icVIEW.setColorFilter(greyFilter);
                    ImageCountCommand.setColorFilter(greyFilter);
                    update.setColorFilter(greyFilter);
                    IMageCreateInv.setColorFilter(greyFilter);
                    closeFriend.setColorFilter(greyFilter);
                } else {
                    // Restores fixed day colours (#030303 text, green private label, yellow
                    // waveform) even in night mode, so in inv == 1 adapters these override the
                    // white set in the night-mode block.
                    nameuser1.setTextColor(Color.parseColor("#030303"));
                    nameuser2.setTextColor(Color.parseColor("#030303"));
                    cityuser1.setTextColor(Color.parseColor("#030303"));
                    cityuser2.setTextColor(Color.parseColor("#030303"));
                    closeFriendTXT.setTextColor(Color.parseColor("#07A857"));
                    dateTimeUpdate.setTextColor(Color.parseColor("#030303"));
                    dateTimeCreate.setTextColor(Color.parseColor("#030303"));
                    TextTag.setTextColor(Color.parseColor("#030303"));
                    checked.setVisibility(View.GONE);
                    waveformSeekBar1.setWaveBackgroundColor(Color.parseColor("#FFD14E"));
                    MUSICPLA.setColorFilter(null);
                    imageuser1.setColorFilter(null);
                    imageuser2.setColorFilter(null);
                    Arm1.setColorFilter(null);
                    Vip1.setColorFilter(null);
                    Vip2.setColorFilter(null);
                    degreeuser1.setColorFilter(null);
                    degreeuser2.setColorFilter(null);
                    Arm2.setColorFilter(null);
                    TopPost.setColorFilter(null);
                    ISNew.setColorFilter(null);
                    ImagePost.setColorFilter(null);
                    LikeIC.setColorFilter(null);
                    BTNMBG.setColorFilter(null);
                    icVIEW.setColorFilter(null);
                    ImageCountCommand.setColorFilter(null);
                    update.setColorFilter(null);
                    IMageCreateInv.setColorFilter(null);
                    closeFriend.setColorFilter(null);
                }
            } catch (Exception e) {
                return v;
            }
        }

        try {
            // Arm1 acts as a two-bit badge code: 1 shows Arm1 only, 2 shows Vip1 only, 3 shows
            // both, any other value shows neither. The second author's Arm2 follows the same
            // scheme further down.
            if (Data.Arm1 == 1 || Data.Arm1 == 3) {
                Arm1.setVisibility(View.VISIBLE);
            } else {
                Arm1.setVisibility(View.GONE);
            }

            if (Data.Arm1 == 2 || Data.Arm1 == 3) {
                Vip1.setVisibility(View.VISIBLE);
            } else {
                Vip1.setVisibility(View.GONE);
            }

            // Private posts show the close-friend icon and label; the post menu also drops pin,
            // info, story, link, download and copy entries for them.
            if (Data.Private) {
                closeFriend.setVisibility(View.VISIBLE);
                closeFriendTXT.setVisibility(View.VISIBLE);
                closeFriendTXT.setTypeface(tf);
            } else {
                closeFriend.setVisibility(View.GONE);
                closeFriendTXT.setVisibility(View.GONE);
            }

            // Compact adapters hide the menu button. Otherwise a tap opens MessageClick for this
            // post and position, then gives a 10 ms vibration: a one-shot VibrationEffect on API
            // 26 and above, the older vibrate(long) below that. Errors in either step are
            // swallowed.
            if (isList == false) {
                final ListAD.SocialData Data2 = Data;
                MENU.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            MessageClick(Data2, position);
                            Vibrator v = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                v.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
                            } else {
                                v.vibrate(10);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                MENU.setVisibility(View.GONE);
            }

            // Background choice. Non-top posts get the default ripple, or a plain colour before
            // API 22. Top posts on API 22+ check the role names in City1 first, then Arm1 (2 or 3
            // for vip, 1 for tick, else the plain top ripple), each with a night variant.
            if (Data.TOP == false) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (Sync.Night) {
                        LinerMain.setBackgroundResource(R.drawable.ripeqdefaultn);
                    } else {
                        LinerMain.setBackgroundResource(R.drawable.ripeqdefault);
                    }
                } else {
                    LinerMain.setBackgroundResource(R.color.NOCOLOR);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    try {
                        if (Data.City1.equals("Supervisor")) {
                            if (Sync.Night) {
                                LinerMain.setBackgroundResource(R.drawable.ripesupern);
                            } else {
                                LinerMain.setBackgroundResource(R.drawable.ripesuper);
                            }
                        } else if (Data.City1.equals("Controller")) {
                            if (Sync.Night) {
                                LinerMain.setBackgroundResource(R.drawable.ripecontorlern);
                            } else {
                                LinerMain.setBackgroundResource(R.drawable.ripecontorler);
                            }
                        } else if (Data.City1.equals("DataCenter")) {
                            if (Sync.Night) {
                                LinerMain.setBackgroundResource(R.drawable.ripedatecentern);
                            } else {
                                LinerMain.setBackgroundResource(R.drawable.ripedatecenter);
                            }
                        } else {

                            try {
                                if (Data.Arm1 == 3 || Data.Arm1 == 2) {
                                    if (Sync.Night) {
                                        LinerMain.setBackgroundResource(R.drawable.ripevipn);
                                    } else {
                                        LinerMain.setBackgroundResource(R.drawable.ripevip);
                                    }
                                } else {
                                    try {
                                        if (Data.Arm1 == 1) {
                                            if (Sync.Night) {
                                                LinerMain.setBackgroundResource(R.drawable.ripetickn);
                                            } else {
                                                LinerMain.setBackgroundResource(R.drawable.ripetick);

                                            }
                                        } else {
                                            if (Sync.Night) {
                                                LinerMain.setBackgroundResource(R.drawable.ripeqn);
                                            } else {
                                                LinerMain.setBackgroundResource(R.drawable.ripeq);
                                            }
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }

                            } catch (Exception ignored) {

                            }
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    // Before API 22 top posts get a flat colour: grey in night mode, otherwise the
                    // fifth "~" field of Sync.Theme. For a theme string "a~b~c~d~#FFEEDD" that
                    // field is "#FFEEDD"; fewer fields or a bad colour throw and are ignored.
                    try {
                        if (Sync.Night) {
                            LinerMain.setBackgroundColor(Color.parseColor("#7D7D7D"));
                        } else {
                            LinerMain.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[4]));
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            nameuser1.setText(Data.Name1);
            nameuser1.setTypeface(tf);
            cityuser1.setText(Data.City1);
            cityuser1.setTypeface(tf);

            // Fallback avatar shown only when the Glide load fails: a rounded square with
            // DataBase.NAME3's text for the name, coloured by GetColor.ColorSet of the same name,
            // with corner radius 50.
            TextDrawable fallbackAvatar = TextDrawable.builder().beginConfig().useFont(tf).fontSize(55).withBorder(4).bold().endConfig()
                    .buildRoundRect(DataBase.NAME3(Data.Name1), GetColor.ColorSet(Data.Name1), 50);

            // The constant ObjectKey("1") signature adds the same value to every cache key, so a
            // new picture served under an unchanged URL keeps loading from the disk cache.
            // circleCrop makes the avatar round inside the story ring padding.
            Glide.with(imageuser1).load(Data.ImageUser1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey("1"))
                    .error(fallbackAvatar)
                    .circleCrop()
                    .into(imageuser1);

            // Story1 1 shows the animated ring and starts its AnimationDrawable, 0 shows the
            // static ring, any other value removes padding and background. Padding is DP (5 dp) so
            // the ring shows around the cropped avatar.
            if (Data.Story1 == 1) {
                imageuser1.setPadding(DP, DP, DP, DP);
                imageuser1.setBackgroundResource(R.drawable.storyd);
                AnimationDrawable frameAnimation = (AnimationDrawable) imageuser1.getBackground();
                frameAnimation.start();
            } else if (Data.Story1 == 0) {
                imageuser1.setPadding(DP, DP, DP, DP);
                imageuser1.setBackgroundResource(R.drawable.storyd100);
            } else {
                imageuser1.setPadding(0, 0, 0, 0);
                imageuser1.setBackground(null);
            }

            final ListAD.SocialData Data2 = Data;
            // Tapping the first author's name always opens the profile; tapping the avatar opens
            // stories when there are any.
            nameuser1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    opener.OpenProfile(Data2.IDUser1);
                }
            });
            final ImageView imageuser11 = imageuser1;
            imageuser1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disables MainQ.AC's resume refresh before leaving for StoryView, when that
                    // screen exists.
                    if (MainQ.AC != null) {
                        MainQ.AC.EnableRefreshResume = false;
                    }
                    // Story1 0 opens StoryView for the author without changing any flags.
                    if (Data2.Story1 == 0) {
                        Intent intent = new Intent(c, StoryView.class);
                        intent.putExtra("ID", Data2.IDUser1 + "");
                        if (!(c instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        c.startActivity(intent);
                    } else if (Data2.Story1 == 1) {
                        Intent intent = new Intent(c, StoryView.class);
                        intent.putExtra("ID", Data2.IDUser1 + "");
                        if (!(c instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        c.startActivity(intent);
                        // With more than one item, the flags are cleared in this adapter's items.
                        // With exactly one item, this adapter renders a single post, so the flags
                        // are cleared in MainQ.AC.Ar.items and in MainQR.AC.Ar.getItems() instead,
                        // and this adapter's own item keeps Story1 1 until it is rebound.
                        if (items.size() != 1) {
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i).IDUser1.equals(Data2.IDUser1)) {
                                    items.get(i).Story1 = 0;
                                }
                                if (items.get(i).IDUser2.equals(Data2.IDUser1)) {
                                    items.get(i).Story2 = 0;
                                }
                            }
                        } else {
                            try {
                                if (MainQ.AC != null) {
                                    for (int i = 0; i < MainQ.AC.Ar.items.size(); i++) {
                                        if (MainQ.AC.Ar.items.get(i).IDUser1.equals(Data2.IDUser1)) {
                                            MainQ.AC.Ar.items.get(i).Story1 = 0;
                                        }
                                        if (MainQ.AC.Ar.items.get(i).IDUser2.equals(Data2.IDUser1)) {
                                            MainQ.AC.Ar.items.get(i).Story2 = 0;
                                        }
                                    }
                                }
                                if (MainQR.AC != null) {
                                    for (int i = 0; i < MainQR.AC.Ar.getItems().size(); i++) {
                                        if (MainQR.AC.Ar.getItems().get(i).IDUser.equals(Data2.IDUser1)) {
                                            MainQR.AC.Ar.getItems().get(i).Story = 0;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Switches the tapped avatar to the static ring immediately, without
                        // waiting for a rebind.
                        imageuser11.setPadding(13, 13, 13, 13);
                        imageuser11.setBackgroundResource(R.drawable.storyd100);
                    } else {
                        opener.OpenProfile(Data2.IDUser1);
                    }
                }
            });

            // Role accounts named in City1 get fixed badge images from the assets folder; everyone
            // else gets the asset file named by DegreeImageURL1 with ".png" appended.
            if (Data.City1.equals("Supervisor")) {
                Glide.with(degreeuser1).load(Uri.parse("file:///android_asset/Image/c15.png")).into(degreeuser1);
            } else if (Data.City1.equals("Controller")) {
                Glide.with(degreeuser1).load(Uri.parse("file:///android_asset/Image/c16.png")).into(degreeuser1);
            } else if (Data.City1.equals("DataCenter")) {
                Glide.with(degreeuser1).load(Uri.parse("file:///android_asset/Image/c17.png")).into(degreeuser1);
            } else {
                Glide.with(degreeuser1).load(Uri.parse("file:///android_asset/Image/" + Data.DegreeImageURL1 + ".png")).into(degreeuser1);
            }

            // IDUser2 "0" marks a single-author post and hides the whole second-author block;
            // otherwise the block is shown and bound like the first author.
            if (Data.IDUser2.equals("0")) {
                LineUser2.setVisibility(View.GONE);
            } else {
                nameuser2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        opener.OpenProfile(Data2.IDUser2);
                    }
                });
                final ImageView imageuser22 = imageuser2;
                // Same story logic as the first avatar, for IDUser2 and Story2.
                imageuser2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MainQ.AC != null) {
                            MainQ.AC.EnableRefreshResume = false;
                        }
                        if (Data2.Story2 == 0) {
                            Intent intent = new Intent(c, StoryView.class);
                            intent.putExtra("ID", Data2.IDUser2 + "");
                            if (!(c instanceof Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            c.startActivity(intent);
                        } else if (Data2.Story2 == 1) {
                            Intent intent = new Intent(c, StoryView.class);
                            intent.putExtra("ID", Data2.IDUser2 + "");
                            if (!(c instanceof Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            c.startActivity(intent);
                            // With more than one item, clears this author's flags in items and
                            // removes the ring at once; with one item it updates MainQ.AC and
                            // MainQR.AC lists instead.
                            if (items.size() != 1) {
                                for (int i = 0; i < items.size(); i++) {
                                    if (items.get(i).IDUser1.equals(Data2.IDUser2)) {
                                        items.get(i).Story1 = 0;
                                    }
                                    if (items.get(i).IDUser2.equals(Data2.IDUser2)) {
                                        items.get(i).Story2 = 0;
                                    }
                                }
                                imageuser22.setPadding(0, 0, 0, 0);
                                imageuser22.setBackground(null);
                            } else {
                                try {
                                    if (MainQ.AC != null) {
                                        for (int i = 0; i < MainQ.AC.Ar.items.size(); i++) {
                                            if (MainQ.AC.Ar.items.get(i).IDUser1.equals(Data2.IDUser2)) {
                                                MainQ.AC.Ar.items.get(i).Story1 = 0;
                                            }
                                            if (MainQ.AC.Ar.items.get(i).IDUser2.equals(Data2.IDUser2)) {
                                                MainQ.AC.Ar.items.get(i).Story2 = 0;
                                            }
                                        }
                                        // Removes the ring when MainQ.AC was updated; if MainQR.AC
                                        // is also open, the static ring is set afterwards and is
                                        // what remains.
                                        imageuser22.setPadding(0, 0, 0, 0);
                                        imageuser22.setBackground(null);
                                    }
                                    if (MainQR.AC != null) {
                                        for (int i = 0; i < MainQR.AC.Ar.getItems().size(); i++) {
                                            if (MainQR.AC.Ar.getItems().get(i).IDUser.equals(Data2.IDUser2)) {
                                                MainQR.AC.Ar.getItems().get(i).Story = 0;
                                            }
                                        }
                                        imageuser22.setPadding(13, 13, 13, 13);
                                        imageuser22.setBackgroundResource(R.drawable.storyd100);
                                    }
                                } catch (Exception e) {
                                }

                            }
                        } else {
                            opener.OpenProfile(Data2.IDUser2);
                        }
                    }
                });

                LineUser2.setVisibility(View.VISIBLE);
                nameuser2.setText(Data.Name2);
                nameuser2.setTypeface(tf);
                cityuser2.setText(Data.City2);
                cityuser2.setTypeface(tf);

                if (Data.Arm2 == 1 || Data.Arm2 == 3) {
                    Arm2.setVisibility(View.VISIBLE);
                } else {
                    Arm2.setVisibility(View.GONE);
                }

                if (Data.Arm2 == 2 || Data.Arm2 == 3) {
                    Vip2.setVisibility(View.VISIBLE);
                } else {
                    Vip2.setVisibility(View.GONE);
                }


                // Reuses the fallbackAvatar variable for the second author's initials and colour.
                fallbackAvatar = TextDrawable.builder().beginConfig().useFont(tf).fontSize(55).withBorder(4).bold().endConfig()
                        .buildRoundRect(DataBase.NAME3(Data.Name2), GetColor.ColorSet(Data.Name2), 50);

                Glide.with(imageuser2).load(Data.ImageUser2)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(new ObjectKey("1"))
                        .error(fallbackAvatar)
                        .circleCrop()
                        .into(imageuser2);


                if (Data.Story2 == 1) {
                    imageuser2.setPadding(DP, DP, DP, DP);
                    imageuser2.setBackgroundResource(R.drawable.storyd);
                    AnimationDrawable frameAnimation = (AnimationDrawable) imageuser2.getBackground();
                    frameAnimation.start();
                } else if (Data.Story2 == 0) {
                    imageuser2.setPadding(DP, DP, DP, DP);
                    imageuser2.setBackgroundResource(R.drawable.storyd100);
                } else {
                    imageuser2.setPadding(0, 0, 0, 0);
                    imageuser2.setBackground(null);
                }

                if (Data.City2.equals("Supervisor")) {
                    Glide.with(degreeuser2).load(Uri.parse("file:///android_asset/Image/c15.png")).into(degreeuser2);
                } else if (Data.City2.equals("Controller")) {
                    Glide.with(degreeuser2).load(Uri.parse("file:///android_asset/Image/c16.png")).into(degreeuser2);
                } else if (Data.City2.equals("DataCenter")) {
                    Glide.with(degreeuser2).load(Uri.parse("file:///android_asset/Image/c17.png")).into(degreeuser2);
                } else {
                    // Non-role second authors get their badge from DegreeImageURL1, the same field
                    // the first author's badge uses.
                    Glide.with(degreeuser2).load(Uri.parse("file:///android_asset/Image/" + Data.DegreeImageURL1 + ".png")).into(degreeuser2);
                }
            }


            // Data.Size is passed to setTextSize, so it is read as scaled pixels.
            TextData.setText(Data.Command);
            TextData.setTextSize(Data.Size);
        } catch (Exception ignored) {
            return v;
        }

        // Separate try so a null or failed Font does not abort the rest of the bind.
        try {
            TextData.setTypeface(Data.Font);
        } catch (Exception ignored) {
        }


        // ImagePost "0" means no media; then both media containers are hidden. Otherwise TypeMedia
        // picks the block: jpg, png or jpeg for images, mp3 for audio, mp4 for video, any other
        // value hides both containers.
        try {
            if (!Data.ImagePost.equals("0")) {
                if (Data.TypeMedia.equals("jpg") || Data.TypeMedia.equals("png") || Data.TypeMedia.equals("jpeg")) {
                    ImagePost.setVisibility(View.VISIBLE);
                    ImagePost.setAdjustViewBounds(true);
                    lineVideo.setVisibility(View.GONE);
                    // A height learned from an earlier load is applied only when this adapter
                    // shows a single post; in lists the image keeps its layout height and
                    // adjustViewBounds.
                    if (Data.Hight != 0 && items.size() == 1) {
                        ImagePost.getLayoutParams().height = Data.Hight;
                    }
                    // Compact mode fixes the image to 200 px and fits it inside, overriding any
                    // height set just above.
                    if (isList) {
                        ImagePost.getLayoutParams().height = 200;
                        ImagePost.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        TextData.setTextSize(13);
                    }

                    // The rewritten value is stored back on the item, so every later bind and the
                    // menu's download entry see the rewritten address. If it contains "x=", the
                    // row shows the size label and a download button and stretches the image with
                    // FIT_XY until the user accepts.
                    Data.ImagePost = ImageDownload.EnableLoad(Data.ImagePost, 2, Data.SizeMedia);

                    if (Data.ImagePost.indexOf("x=", 0) >= 0) {
                        TEXTMBG.setVisibility(View.VISIBLE);
                        TEXTMBG.setText(ImageDownload.GETSIZETEXT(Data.SizeMedia));
                        TEXTMBG.setTypeface(tf);
                        ImagePost.setScaleType(ImageView.ScaleType.FIT_XY);
                        BTNMBG.setVisibility(View.VISIBLE);
                        BTNMBG.setImageResource(R.drawable.downloadicon);

                        final ImageView ImagePost2 = ImagePost;
                        BTNMBG.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // On tap, AcceptLoad rewrites the address again and a loading
                                // animation replaces the download icon; when the bitmap arrives
                                // the button and label are hidden and the image is shown.
                                String gt = Data.ImagePost;
                                Data.ImagePost = ImageDownload.AcceptLoad(Data.ImagePost);

                                ImagePost2.setScaleType(ImageView.ScaleType.FIT_CENTER);

                                Glide.with(BTNMBG).load(AdapterALL.LoadingLoad(c)).into(BTNMBG);

                                Glide.with(BTNMBG)
                                        .asBitmap()
                                        .load(Data.ImagePost)
                                        .error(Data.ImagePost)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .signature(new ObjectKey("1"))
                                        .into(new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                try {
                                                    BTNMBG.setVisibility(View.GONE);
                                                    TEXTMBG.setVisibility(View.GONE);
                                                    Glide.with(ImagePost2).load(resource).into(ImagePost2);

                                                    if (!isList) {
                                                        if (Data.Hight == 0) {
                                                            int bitmapWidth = resource.getWidth();
                                                            int bitmapHeight = resource.getHeight();

                                                            // Scales the bitmap to the screen width keeping its
                                                            // aspect ratio. With Width 1080 and an 800×600
                                                            // bitmap: 1080 × 600 / 800 = 810 px. Integer
                                                            // division truncates, and a zero width throws and is
                                                            // swallowed.
                                                            int scaledHeight = (Width * bitmapHeight) / bitmapWidth;

                                                            // Stored on the item so the next bind of a
                                                            // single-post adapter can size the image before the
                                                            // load finishes.
                                                            Data.Hight = scaledHeight;

                                                            if (items.size() == 1) {
                                                                ImagePost2.getLayoutParams().height = Data.Hight;
                                                            }
                                                        }
                                                    }

                                                } catch (Exception ignored) {
                                                }
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {

                                            }
                                        });
                            }
                        });
                    }

                    // Main image load, shared by all image posts whether or not they wait for
                    // acceptance. error() retries the same address, and the constant signature
                    // keeps one cache entry per address.
                    RequestBuilder<Bitmap> imageRequest =
                            Glide.with(ImagePost)
                                    .asBitmap()
                                    .load(Data.ImagePost)
                                    .error(Data.ImagePost)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .signature(new ObjectKey("1"))
                            ;


                    final ImageView ImagePost3 = ImagePost;
                    imageRequest.placeholder(AdapterALL.Loading())
                            .addListener(new RequestListener<Bitmap>() {

                                // Returning false lets Glide show its error drawable as usual.
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    return false;
                                }

                                // Records the width-scaled height on the item every time the
                                // bitmap loads and resizes the view only in single-post adapters.
                                // Returning false lets Glide still set the bitmap into ImagePost.
                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    try {
                                        int bitmapWidth = resource.getWidth();
                                        int bitmapHeight = resource.getHeight();

                                        int scaledHeight = (Width * bitmapHeight) / bitmapWidth;

                                        Data.Hight = scaledHeight;

                                        if (items.size() == 1) {
                                            ImagePost3.getLayoutParams().height = Data.Hight;
                                        }
                                    } catch (Exception ignored) {
                                    }
                                    return false;
                                }
                            }).into(ImagePost);

                } else if (Data.TypeMedia.equals("mp3")) {
                    // Audio posts show the size label, the music line with the file name in the
                    // second typeface, and a cover whose address is the mp3 address with ".mp3"
                    // replaced by ".jpg", rounded with radius 100.
                    TEXTMBG.setVisibility(View.VISIBLE);
                    TEXTMBG.setText(ImageDownload.GETSIZETEXT(Data.SizeMedia));
                    TEXTMBG.setTypeface(tf);
                    ImagePost.setVisibility(View.GONE);
                    lineVideo.setVisibility(View.GONE);
                    LineMusic.setVisibility(View.VISIBLE);
                    TEXTMUSIC.setText(Data.NameFile);
                    TEXTMUSIC.setTypeface(tf2);
                    ImageMusica.setVisibility(View.VISIBLE);
                    String coverUrl = Data.ImagePost.replace(".mp3", ".jpg");
                    Glide.with(ImageMusica)
                            .load(coverUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .signature(new ObjectKey("1"))
                            .placeholder(R.drawable.defmu)
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(100)))
                            .into(ImageMusica);

                    try {
                        // Waveform samples are fetched only when online, in header rows or in inv
                        // adapters. A missing wav sends GetWavQ with "address`IDPost%%flag", where
                        // flag is 1 for header rows and 0 otherwise; a loaded wav is drawn at
                        // once.
                        if (isOffline == false || isHeader || inv != 0) {
                            if (getItem(position).wav == null) {
                                in.prirero.messenger.Data.DownloadStringOfflineAccespt("GetWavQ", getItem(position).ImagePost + "`" + getItem(position).IDPost + "%%" + ((isHeader) ? "1" : "0"));
                            } else {
                                waveformSeekBar1.setSampleFrom(getItem(position).wav);
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    try {
                        // The waveform is tagged with the post ID so the per-second updater below
                        // can tell whether this recycled view still belongs to this post.
                        Data.ImagePost.equals(Sync.PATHPLAYMEDIA);
                        waveformSeekBar1.setTag(Data.IDPost);

                        // If the shared player is playing this row's address, the waveform gets
                        // the duration in whole seconds as its maximum, the button shows pause,
                        // Sync.Wave takes this post's samples, and the updater starts. Otherwise
                        // the row is reset to play at progress 0.
                        if (Sync.mediaPlayer != null && Sync.mediaPlayer.isPlaying()) {
                            if (Sync.PATHPLAYMEDIA.equals(Data.ImagePost)) {
                                waveformSeekBar1.setMaxProgress((int) (Sync.mediaPlayer.getDuration()) / 1000);
                                MUSICPLA.setImageResource(R.drawable.pause);
                                Sync.Wave = Data.wav;
                                // The handler belongs to the thread running getView, so the
                                // reposted updater keeps running on the UI thread.
                                final Handler mHandler = new Handler();
                                final WaveformSeekBar seekBar = waveformSeekBar1;
                                // Refreshes the waveform progress every second while this track plays
                                MainFirst.AC.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Outside MainQR, the updater stops once the view's
                                            // tag no longer equals this post's ID, which happens
                                            // when the row is rebound to another post.
                                            if (MainQR.AC == null) {
                                                if (!seekBar.getTag().equals(Data.IDPost)) {
                                                    return;
                                                }
                                            }

                                            // Another track became current: reset this row and
                                            // stop rescheduling.
                                            if (!Sync.PATHPLAYMEDIA.equals(Data.ImagePost)) {
                                                seekBar.setProgress(0);
                                                MUSICPLA.setImageResource(R.drawable.play);
                                                return;
                                            }

                                            // When Sync.Wave is still empty and this post's
                                            // samples have arrived, they are published and
                                            // PlayerCheck.Checkplayer is called with the first
                                            // open screen, in the order MainQR (header rows),
                                            // ShowAllPost, Invate, PagerViewImage, MainFirst.
                                            if (Sync.Wave == null) {
                                                Sync.Wave = Data.wav;
                                                if (Sync.Wave != null) {
                                                    if (isHeader) {
                                                        PlayerCheck.Checkplayer(MainQR.AC);
                                                    } else if (ShowAllPost.AC != null) {
                                                        PlayerCheck.Checkplayer(ShowAllPost.AC);
                                                    } else if (Invate.AC != null) {
                                                        PlayerCheck.Checkplayer(Invate.AC);
                                                    } else if (PagerViewImage.AC != null) {
                                                        PlayerCheck.Checkplayer(PagerViewImage.AC);
                                                    } else {
                                                        PlayerCheck.Checkplayer(MainFirst.AC);
                                                    }
                                                }
                                            }
                                            if (Sync.mediaPlayer != null) {
                                                if (Data.ImagePost.equals(Sync.PATHPLAYMEDIA)) {
                                                    // Whole seconds; 45,300 ms gives 45. Integer
                                                    // division drops the fraction, matching the
                                                    // waveform's seconds scale.
                                                    int currentPosition = (int) (Sync.mediaPlayer.getCurrentPosition()) / 1000;
                                                    if (!isHeader) {
                                                        seekBar.setProgress(currentPosition);

                                                        // The item's ProgressMusic changes once per second,
                                                        // and only then are the lists of MainQ.AC or else
                                                        // ShowAllPost.AC, and also Invate.AC, notified so
                                                        // other rows of the same post redraw.
                                                        if (Data.ProgressMusic != currentPosition) {
                                                            Data.ProgressMusic = currentPosition;

                                                            if (MainQ.AC != null) {
                                                                MainQ.AC.Ar.notifyDataSetChanged();
                                                            } else if (ShowAllPost.AC != null) {
                                                                ShowAllPost.AC.Ar.notifyDataSetChanged();
                                                            }

                                                            if (Invate.AC != null) {
                                                                Invate.AC.Ar.notifyDataSetChanged();
                                                            }
                                                        }
                                                    } else {
                                                        // Header rows write the progress to the waveform in
                                                        // MainQR.AC.LastHeader rather than this row's seek
                                                        // bar.
                                                        try {
                                                            WaveformSeekBar X = MainQR.AC.LastHeader.findViewById(R.id.waveformSeekBar1);
                                                            X.setProgress(currentPosition);
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                } else {
                                                    seekBar.setProgress(0);
                                                }
                                            }
                                            // Reschedules itself one second later only while this
                                            // track is still current, so the updater ends on its
                                            // own when another track starts.
                                            if (Sync.PATHPLAYMEDIA.equals(Data.ImagePost)) {
                                                mHandler.postDelayed(this, 1000);
                                            }
                                        } catch (Exception ignored) {

                                        }
                                    }
                                });

                            } else {
                                MUSICPLA.setImageResource(R.drawable.play);
                                waveformSeekBar1.setProgress(0);
                            }
                        } else {
                            MUSICPLA.setImageResource(R.drawable.play);
                            waveformSeekBar1.setProgress(0);
                        }

                    } catch (Exception ignored) {
                        return v;
                    }

                    // A user drag seeks the shared player, but only when this row's track is
                    // current. The float is cast to int before multiplying, so 12.7 seeks to
                    // 12,000 ms.
                    waveformSeekBar1.setOnProgressChanged(new SeekBarOnProgressChanged() {
                        @Override
                        public void onProgressChanged(@NonNull WaveformSeekBar waveformSeekBar, float progress, boolean fromUser) {

                            if (Sync.PATHPLAYMEDIA.equals(Data.ImagePost)) {
                                if (Sync.mediaPlayer != null && fromUser) {

                                    Sync.mediaPlayer.seekTo((int) progress * 1000);
                                }
                            }
                        }
                    });


                    final ListAD.SocialData Data2 = Data;
                    MUSICPLA.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // A tap while this track plays stops and releases the shared player
                            // instead of pausing it, so the next tap starts from the beginning.
                            // Voice posts (3gp) show the microphone icon, others the play icon.
                            if (Sync.mediaPlayer != null && Sync.mediaPlayer.isPlaying() && Sync.PATHPLAYMEDIA.equals(Data2.ImagePost)) {
                                if (Data2.TypeMedia.equals("3gp")) {
                                    MUSICPLA.setImageResource(R.drawable.microphone);
                                } else {
                                    MUSICPLA.setImageResource(R.drawable.play);
                                }
                                Sync.mediaPlayer.stop();
                                Sync.mediaPlayer.release();
                                Sync.mediaPlayer = null;
                                // -1 matches no player state, so the next READY or BUFFERING
                                // callback is handled as new.
                                Sync.LastStateMEDIA = -1;
                                try {
                                    if (isHeader) {
                                        PlayerCheck.Checkplayer(MainQR.AC);
                                    } else if (ShowAllPost.AC != null) {
                                        PlayerCheck.Checkplayer(ShowAllPost.AC);
                                    } else if (Invate.AC != null) {
                                        PlayerCheck.Checkplayer(Invate.AC);
                                    } else if (PagerViewImage.AC != null) {
                                        PlayerCheck.Checkplayer(PagerViewImage.AC);
                                    } else {
                                        PlayerCheck.Checkplayer(MainFirst.AC);
                                    }
                                } catch (Exception ignored) {

                                }
                            } else {
                                // A tap when this track is not playing starts it. The cover, name
                                // and save name are published in Sync fields first.
                                Sync.ImageMEDIA = Data2.ImagePost.replace(".mp3", ".jpg");
                                Sync.NameMEDIA = Data2.NameFile;
                                // The extension is the text after the first dot of the last path
                                // segment. "a/b/song.mp3" gives "song.mp3", then "song@@@mp3",
                                // then Type[1] "mp3"; "my.song.mp3" would give "song". The save
                                // name becomes "name-IDPost-Social.mp3".
                                String[] Type = Data2.ImagePost.split("/");
                                Type = Type[Type.length - 1].replace(".", "@@@").split("@@@");
                                String StringType2 = Type[1];
                                Sync.NameSaveMEDIA = Sync.NameMEDIA + "-" + Data2.IDPost + "-Social." + StringType2;

                                try {
                                    // Resets the play icon of the button Sync.LastPlaye refers to,
                                    // if any.
                                    if (Sync.LastPlaye != null) {
                                        Sync.LastPlaye.setImageResource(R.drawable.play);
                                    }

                                } catch (Exception ignored) {
                                }
                                // Rebuilds the shared playlist from every mp3 item of this adapter
                                // in list order, each with the same title, cover and save-name
                                // scheme as the tapped track.
                                Sync.ListMusic.clear();

                                for (int i = 0; i < items.size(); i++) {
                                    if (items.get(i).TypeMedia.equals("mp3")) {
                                        ListAD.LSMusic queuedTrack = new ListAD.LSMusic();
                                        queuedTrack.Link = items.get(i).ImagePost;
                                        queuedTrack.Title = "شبکه " + items.get(i).IDPost;
                                        String[] Type2 = items.get(i).ImagePost.split("/");
                                        Type2 = Type2[Type2.length - 1].replace(".", "@@@").split("@@@");

                                        String StringType3 = Type2[1];
                                        queuedTrack.Name = items.get(i).NameFile;
                                        queuedTrack.Image = items.get(i).ImagePost.replace(".mp3", ".jpg");
                                        queuedTrack.NameSave = queuedTrack.Name + "-" + items.get(i).IDPost + "-Social." + StringType3;
                                        Sync.ListMusic.add(queuedTrack);
                                    }
                                }

                                // Releases a playing player first; the following check also
                                // releases one that exists but is paused or stopped, so at most
                                // one player object remains referenced by Sync.mediaPlayer.
                                if (Sync.mediaPlayer != null && Sync.mediaPlayer.isPlaying()) {
                                    Sync.mediaPlayer.stop();
                                    Sync.mediaPlayer.release();
                                    Sync.mediaPlayer = null;
                                }

                                DefaultTrackSelector trackSelector = new DefaultTrackSelector(c);
                                if (Sync.mediaPlayer != null) {
                                    Sync.mediaPlayer.stop();
                                    Sync.mediaPlayer.release();
                                    Sync.mediaPlayer = null;
                                }
                                // A new ExoPlayer is built for each play tap, with this adapter's
                                // context.
                                Sync.mediaPlayer = new ExoPlayer.Builder(c).setTrackSelector(trackSelector).build();
                                MediaItem mediaItem = new MediaItem.Builder()
                                        .setUri(Data2.ImagePost)
                                        .build();
                                Sync.mediaPlayer.setMediaItem(mediaItem);
                                // Publishes this post's samples, which may still be null if the
                                // waveform request has not finished.
                                Sync.Wave = Data2.wav;

                                Sync.LastStateMEDIA = -1;
                                if (EV != null) {
                                    Sync.mediaPlayer.removeListener(EV);
                                }
                                // From here on this address is the current track; updaters and
                                // click handlers of other rows compare against it.
                                Sync.PATHPLAYMEDIA = Data2.ImagePost;
                                MUSICPLA.setImageResource(R.drawable.pause);
                                // Tags the waveform with the address, where binding tags it with
                                // the post ID.
                                waveformSeekBar1.setTag(Data2.ImagePost);
                                // Reacts to each distinct READY or BUFFERING state: plays if audio
                                // focus is granted, sets the waveform maximum in seconds and shows
                                // pause, then calls PlayerCheck.Checkplayer with the first open
                                // screen. Non-header rows set Sync.PauseMusic to true before that
                                // call.
                                EV = new Player.Listener() {
                                    @Override
                                    public void onPlaybackStateChanged(int i) {
                                        if (i == Player.STATE_READY || i == Player.STATE_BUFFERING) {
                                            if (Sync.LastStateMEDIA != i) {
                                                Sync.LastStateMEDIA = i;
                                                if (PlayerCheck.requestAudioFocus()) {
                                                    Sync.mediaPlayer.play();
                                                }
                                                waveformSeekBar1.setMaxProgress((int) (Sync.mediaPlayer.getDuration()) / 1000);

                                                MUSICPLA.setImageResource(R.drawable.pause);
                                                try {
                                                    if (isHeader) {
                                                        PlayerCheck.Checkplayer(MainQR.AC);
                                                    } else {
                                                        Sync.PauseMusic = true;
                                                        if (ShowAllPost.AC != null) {
                                                            PlayerCheck.Checkplayer(ShowAllPost.AC);
                                                        } else if (Invate.AC != null) {
                                                            PlayerCheck.Checkplayer(Invate.AC);
                                                        } else if (PagerViewImage.AC != null) {
                                                            PlayerCheck.Checkplayer(PagerViewImage.AC);
                                                        } else {
                                                            PlayerCheck.Checkplayer(MainFirst.AC);
                                                        }
                                                    }
                                                } catch (Exception ignored) {

                                                }

                                                // A per-second progress updater is started from here
                                                // only while PagerViewImage.AC is open, and it stops
                                                // once that screen is gone.
                                                try {
                                                    final Handler mHandler = new Handler();
                                                    if (PagerViewImage.AC != null) {
                                                        MainFirst.AC.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    if (PagerViewImage.AC == null) {
                                                                        return;
                                                                    }

                                                                    if (!Sync.PATHPLAYMEDIA.equals(Data2.ImagePost)) {
                                                                        waveformSeekBar1.setProgress(0);
                                                                        MUSICPLA.setImageResource(R.drawable.play);
                                                                        return;
                                                                    }

                                                                    if (Sync.Wave == null) {
                                                                        Sync.Wave = Data2.wav;
                                                                        if (Sync.Wave != null) {
                                                                            if (isHeader) {
                                                                                PlayerCheck.Checkplayer(MainQR.AC);
                                                                            } else if (ShowAllPost.AC != null) {
                                                                                PlayerCheck.Checkplayer(ShowAllPost.AC);
                                                                            } else if (Invate.AC != null) {
                                                                                PlayerCheck.Checkplayer(Invate.AC);
                                                                            } else if (PagerViewImage.AC != null) {
                                                                                PlayerCheck.Checkplayer(PagerViewImage.AC);
                                                                            } else {
                                                                                PlayerCheck.Checkplayer(MainFirst.AC);
                                                                            }
                                                                        }
                                                                    }

                                                                    if (Sync.mediaPlayer != null) {
                                                                        if (Data2.ImagePost.equals(Sync.PATHPLAYMEDIA)) {
                                                                            int currentPosition = (int) (Sync.mediaPlayer.getCurrentPosition()) / 1000;
                                                                            if (!isHeader) {
                                                                                waveformSeekBar1.setProgress(currentPosition);

                                                                                if (Data2.ProgressMusic != currentPosition) {
                                                                                    Data2.ProgressMusic = currentPosition;

                                                                                    if (MainQ.AC != null) {
                                                                                        MainQ.AC.Ar.notifyDataSetChanged();
                                                                                    } else if (ShowAllPost.AC != null) {
                                                                                        ShowAllPost.AC.Ar.notifyDataSetChanged();
                                                                                    }

                                                                                    if (Invate.AC != null) {
                                                                                        Invate.AC.Ar.notifyDataSetChanged();
                                                                                    }
                                                                                }
                                                                            } else {
                                                                                try {
                                                                                    WaveformSeekBar X = MainQR.AC.LastHeader.findViewById(R.id.waveformSeekBar1);
                                                                                    X.setProgress(currentPosition);
                                                                                } catch (Exception ignored) {
                                                                                }
                                                                            }

                                                                        } else {
                                                                            waveformSeekBar1.setProgress(0);
                                                                        }
                                                                    }

                                                                    if (Sync.PATHPLAYMEDIA.equals(Data2.ImagePost)) {
                                                                        mHandler.postDelayed(this, 1000);
                                                                    }
                                                                } catch (Exception ignored) {

                                                                }
                                                            }
                                                        });
                                                    }

                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }
                                        // At the end of playback the player is released and
                                        // nulled, and the MainQR header adapter and MainQ.AC's
                                        // adapter are notified so their rows redraw with the play
                                        // icon.
                                        if (i == Player.STATE_ENDED) {
                                            if (Sync.LastStateMEDIA != i) {
                                                Sync.mediaPlayer.stop();
                                                Sync.mediaPlayer.release();
                                                Sync.mediaPlayer = null;
                                                try {
                                                    if (isHeader) {
                                                        MainQR.AC.Ar.notifyDataSetChanged();
                                                    }
                                                    if (MainQ.AC != null) {
                                                        MainQ.AC.Ar.notifyDataSetChanged();
                                                    }
                                                } catch (Exception ignored) {

                                                }
                                            }
                                        }
                                    }
                                };
                                // The listener is attached before prepare, so the first state
                                // change after preparing reaches it.
                                Sync.mediaPlayer.addListener(EV);
                                Sync.PauseMusic = false;
                                Sync.mediaPlayer.prepare();
                            }
                        }
                    });
                } else if (Data.TypeMedia.equals("mp4")) {
                    // Video posts show name and size, the video container and play button, and a
                    // thumbnail whose address swaps ".mp4" for ".jpg". The request uses the
                    // adapter context rather than the view, so its lifetime follows that context.
                    final ImageButton PlayVideo = v.findViewById(R.id.PlayVideo);

                    TEXTMBG.setVisibility(View.VISIBLE);
                    TEXTMBG.setText(Data.NameFile + "\n" + ImageDownload.GETSIZETEXT(Data.SizeMedia));
                    TEXTMBG.setTypeface(tf);
                    lineVideo.setVisibility(View.VISIBLE);
                    ImagePost.setVisibility(View.GONE);
                    PlayVideo.setVisibility(View.VISIBLE);
                    String thumbUrl = Data.ImagePost.replace(".mp4", ".jpg");

                    RequestBuilder<Bitmap> thumbRequest = Glide.with(c)
                            .asBitmap()
                            .load(thumbUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .signature(new ObjectKey("1"))
                            .placeholder(AdapterALL.Loading())
                            .error(AdapterALL.Loading());

                    final PlayerView VideoPost1 = VideoPost;
                    final TextView TEXTMBG1 = TEXTMBG;
                    final ListAD.SocialData postData = Data;
                    final ImageView videoThumb = thumbVideo;
                    thumbRequest.listener(new RequestListener<Bitmap>() {

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        // Sizes the player view to the thumbnail's pixel dimensions, for example
                        // 640×360, and returns false so Glide still draws the thumbnail.
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            try {

                                RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(
                                        new LinearLayout.LayoutParams(
                                                resource.getWidth(),
                                                resource.getHeight()));

                                VideoPost1.setLayoutParams(playerParams);
                            } catch (Exception ignored) {

                            }
                            return false;
                        }
                    }).into(thumbVideo);

                    PlayVideo.setVisibility(View.VISIBLE);
                    thumbVideo.setVisibility(View.VISIBLE);
                    PlayVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Starting a video first closes audio playback if the shared audio
                            // player is playing.
                            try {
                                if (Sync.mediaPlayer != null && Sync.mediaPlayer.isPlaying()) {
                                    PlayerCheck.Close();
                                }
                            } catch (Exception ignored) {

                            }

                            // Any previous video player is stopped, released and nulled. The stop
                            // call has its own try so a failing stop does not prevent the release.
                            try {
                                if (Sync.playerMEDIA != null) {
                                    videoPosition = 999999999;
                                    try {
                                        Sync.playerMEDIA.stop();
                                    } catch (Exception ignored) {
                                    }
                                    Sync.playerMEDIA.release();
                                    Sync.playerMEDIA = null;
                                }
                                PlayVideo.setVisibility(View.GONE);
                                videoThumb.animate().alpha(0.0f).setDuration(1300);

                                // Adaptive track selection lets ExoPlayer switch stream variants
                                // on bandwidth changes.
                                DefaultTrackSelector trackSelector = new DefaultTrackSelector(c, new AdaptiveTrackSelection.Factory());
                                Sync.playerMEDIA = new ExoPlayer.Builder(c).setTrackSelector(trackSelector).build();
                                VideoPost1.setVisibility(View.VISIBLE);
                                VideoPost1.setPlayer(Sync.playerMEDIA);
                                TEXTMBG1.setText("Loading ...");
                                // IDLE and ENDED bring back the play button and thumbnail and
                                // clear videoPlay, which ends the countdown loop on its next pass.
                                // READY and BUFFERING start playback, hide the progress bar and
                                // call VIDEO, which returns at once if a countdown is already
                                // running.
                                Sync.playerMEDIA.addListener(new Player.Listener() {
                                    @Override
                                    public void onPlaybackStateChanged(int i) {
                                        Player.Listener.super.onPlaybackStateChanged(i);
                                        try {
                                            if (i == Player.STATE_IDLE) {
                                                PlayVideo.setVisibility(View.VISIBLE);
                                                videoThumb.animate().alpha(1.0f).setDuration(2000);
                                                videoPlay = false;

                                            } else if (i == Player.STATE_ENDED) {
                                                PlayVideo.setVisibility(View.VISIBLE);
                                                videoThumb.animate().alpha(1.0f).setDuration(2000);
                                                videoPlay = false;
                                            } else if (i == Player.STATE_READY || i == Player.STATE_BUFFERING) {
                                                Sync.playerMEDIA.play();
                                                videoPlay = true;
                                                PROGRESSVIDEO.setVisibility(View.GONE);
                                                VIDEO(Sync.playerMEDIA, TEXTMBG1, postData, videoThumb, PlayVideo);
                                                PlayVideo.setVisibility(View.GONE);
                                                videoThumb.animate().alpha(0.0f).setDuration(300);
                                            }
                                        } catch (Exception ignored) {

                                        }
                                    }
                                });

                                // RequestPlay's result is either a playable address longer than
                                // five characters or a download progress number;
                                // DOWNLOADANDSHOWVIDEO tells them apart by length.
                                String mediaURI = VideoDownload.RequestPlay(Data.ImagePost, Data.IDUser1);

                                DOWNLOADANDSHOWVIDEO(PROGRESSVIDEO, Data.ImagePost, mediaURI, Data.IDUser1);

                                // A tap on the video toggles pause and play. On pause the position
                                // field is pushed past any duration; on play the thumbnail fades
                                // out and VIDEO is called again. Both branches of the MainQR.AC
                                // check do the same.
                                VideoPost1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            if (MainQR.AC == null) {
                                                if (Sync.playerMEDIA.isPlaying()) {
                                                    Sync.playerMEDIA.pause();
                                                    videoPlay = false;
                                                    videoPosition = 999999999;
                                                } else {
                                                    PlayVideo.setVisibility(View.GONE);
                                                    videoThumb.animate().alpha(0.0f).setDuration(1300);
                                                    Sync.playerMEDIA.play();
                                                    videoPlay = true;
                                                    VIDEO(Sync.playerMEDIA, TEXTMBG1, postData, videoThumb, PlayVideo);
                                                }
                                            } else {
                                                if (Sync.playerMEDIA.isPlaying()) {
                                                    videoPlay = false;
                                                    Sync.playerMEDIA.pause();
                                                    videoPosition = 999999999;
                                                } else {
                                                    PlayVideo.setVisibility(View.GONE);
                                                    videoThumb.animate().alpha(0.0f).setDuration(1300);
                                                    Sync.playerMEDIA.play();
                                                    videoPlay = true;
                                                    VIDEO(Sync.playerMEDIA, TEXTMBG1, postData, videoThumb, PlayVideo);
                                                }
                                            }
                                        } catch (Exception ex) {

                                        }
                                    }
                                });
                            } catch (Exception ignored) {

                            }
                        }
                    });
                } else {
                    lineVideo.setVisibility(View.GONE);
                    ImagePost.setVisibility(View.GONE);
                }
            } else {
                lineVideo.setVisibility(View.GONE);
                ImagePost.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
            return v;
        }

        // The tickers animate from their old text to the new counts; the remaining views show
        // dates, the top badge and the tag.
        try {
            countlike.setText(Data.CountLike + "");
            countlike.setTypeface(tf);
            countcommand.setText(Data.CountCommand + "");
            countcommand.setTypeface(tf);
            countView.setText(Data.CountView + "");
            countView.setTypeface(tf);

            // Equal dates mean the post was never bumped: the "new" icon, the top badge when TOP,
            // only the creation date, and no padding above the counters. Otherwise ISNew shows the
            // top icon for TOP posts, the update line appears, and 20 px of padding separates the
            // counters.
            if (Data.DateTimeUpdate.equals(Data.DateTimeCreate)) {
                ISNew.setVisibility(View.VISIBLE);
                ISNew.setImageResource(R.drawable.newpost);
                if (Data.TOP) {
                    TopPost.setVisibility(View.VISIBLE);
                } else {
                    TopPost.setVisibility(View.GONE);
                }
                dateTimeCreate.setText(Data.DateTimeCreate);
                dateTimeCreate.setTypeface(tf);
                LineUpdate.setVisibility(View.GONE);
                LineLIKE.setPadding(0, 0, 0, 0);
            } else {
                if (Data.TOP) {
                    TopPost.setVisibility(View.GONE);
                    ISNew.setVisibility(View.VISIBLE);
                    ISNew.setImageResource(R.drawable.topost);
                } else {
                    ISNew.setVisibility(View.GONE);
                    TopPost.setVisibility(View.GONE);
                }
                LineUpdate.setVisibility(View.VISIBLE);
                dateTimeUpdate.setText(Data.DateTimeUpdate);
                dateTimeUpdate.setTypeface(tf);
                dateTimeCreate.setText(Data.DateTimeCreate);
                dateTimeCreate.setTypeface(tf);
                LineLIKE.setPadding(0, 20, 0, 0);

            }

            TextTag.setText(Data.TAG);
            TextTag.setTypeface(tf);

            // Only in MainQ's remove-all mode: selected posts get a red background and a check
            // mark; unselected ones are cleared. Outside that mode the background set earlier is
            // kept.
            if (MainQ.ModeRemoveAll) {
                if (Data.select == true) {
                    ImageView IMRemove = v.findViewById(R.id.checked);
                    IMRemove.setVisibility(View.VISIBLE);
                    v.setBackgroundColor(Color.RED);
                } else {
                    ImageView IMRemove = v.findViewById(R.id.checked);
                    IMRemove.setVisibility(View.GONE);
                    v.setBackgroundResource(R.color.NOCOLOR);
                }
            }
        } catch (Exception ignored) {
        }


        return v;
    }

    /**
     * Parses the last-bound like counter, adds one and writes it back: "12" becomes "13". Text
     * that is not an integer throws NumberFormatException to the caller.
     */
    public void PlasHeart() {
        int likes = Integer.parseInt(countlike.getText().toString());
        likes++;
        countlike.setText(likes + "");
    }

    /**
     * Same as PlasHeart but subtracts one with no lower bound: "0" becomes "-1".
     */
    public void MinesHeart() {
        int likes = Integer.parseInt(countlike.getText().toString());
        likes--;
        countlike.setText(likes + "");
    }

    /**
     * Static so the static ListUser picker can read it; set by menu entry 6 just before ListUser
     * is called.
     */
    static String IDPostSelect;

    /**
     * Builds a menu whose item IDs drive the switch in the click handler. Owners (either author
     * equal to Sync.RUNIDUSER) get post management entries; other users get profile, follow,
     * download, copy, block and report entries. Entries appear in the order added, below a header
     * that renders the post itself.
     */
    public void MessageClick(ListAD.SocialData Data, int POSITION) {
        try {
            LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.selectmessage, null);
            List<ListAD.SelectItem> menuItems = new ArrayList<>();
            ListAD.SelectItem selectItem = new ListAD.SelectItem();

            if (Data.IDUser1.equals(Sync.RUNIDUSER) || Data.IDUser2.equals(Sync.RUNIDUSER)) {
                // A visible post offers hide (1) and bump (2). A hidden post offers only an entry
                // with ID 2 and the view icon, so it triggers the same UpdatePost request.
                if (Data.HidePost.equals("0")) {
                    ListAD.SelectItem s1 = new ListAD.SelectItem();
                    s1.ID = 1;
                    s1.Image = "hide";
                    s1.Name = "پنهان سازی پست";
                    menuItems.add(s1);

                    ListAD.SelectItem s12 = new ListAD.SelectItem();
                    s12.ID = 2;
                    s12.Image = "updatepost";
                    s12.Name = "بالابر پست - بروز رسانی";
                    menuItems.add(s12);

                } else {

                    ListAD.SelectItem s12 = new ListAD.SelectItem();
                    s12.ID = 2;
                    s12.Image = "viewlarge";
                    s12.Name = "نمایش پست";
                    menuItems.add(s12);

                }

                // Pin (3), info (8), story (200) and link (20) are offered only for non-private
                // posts; edit (14), background (26), invite (5) and delete (7) are offered to
                // owners regardless.
                if (Data.Private == false) {
                    ListAD.SelectItem s2 = new ListAD.SelectItem();
                    s2.ID = 3;
                    s2.Image = "top";
                    s2.Name = "پست ثابت اول لیست";
                    menuItems.add(s2);
                }

                ListAD.SelectItem s3 = new ListAD.SelectItem();
                s3.ID = 4;
                s3.Image = "barg";
                s3.Name = "برجسته سازی همیشگی این پست";
                menuItems.add(s3);


                ListAD.SelectItem s112 = new ListAD.SelectItem();
                s112.ID = 14;
                s112.Image = "edit";
                s112.Name = "ویرایش پست";
                menuItems.add(s112);


                ListAD.SelectItem s1112 = new ListAD.SelectItem();
                s1112.ID = 26;
                s1112.Image = "gallerymin";
                s1112.Name = "پس زمینه پست";
                menuItems.add(s1112);


                if (Data.Private == false) {
                    ListAD.SelectItem s11 = new ListAD.SelectItem();
                    s11.ID = 8;
                    s11.Image = "info";
                    s11.Name = "مشاهده اطلاعات پست";
                    menuItems.add(s11);
                }

                ListAD.SelectItem s23 = new ListAD.SelectItem();
                s23.ID = 5;
                s23.Image = "invate";
                s23.Name = "دعوت کل Following";
                menuItems.add(s23);


                // Converting to a shared post (6) is offered only while the post has a single
                // author.
                if (Data.IDUser2.equals("0")) {
                    ListAD.SelectItem s232 = new ListAD.SelectItem();
                    s232.ID = 6;
                    s232.Image = "shairfirend";
                    s232.Name = "تبدیل پست مشترک";
                    menuItems.add(s232);
                }


                if (Data.Private == false) {
                    ListAD.SelectItem storyItem = new ListAD.SelectItem();
                    storyItem.ID = 200;
                    storyItem.Image = "storyadd";
                    storyItem.Name = "اضافه کردن به استوری";
                    menuItems.add(storyItem);

                    ListAD.SelectItem linkItem = new ListAD.SelectItem();
                    linkItem.ID = 20;
                    linkItem.Image = "upmenu";
                    linkItem.Name = "لینک پست";
                    menuItems.add(linkItem);
                }

                ListAD.SelectItem s24 = new ListAD.SelectItem();
                s24.ID = 7;
                s24.Image = "delete";
                s24.Name = "حذف کامل پست";
                menuItems.add(s24);
            } else {
                if (Data.Private == false) {
                    ListAD.SelectItem s11 = new ListAD.SelectItem();
                    s11.ID = 8;
                    s11.Image = "info";
                    s11.Name = "مشاهده اطلاعات پست";
                    menuItems.add(s11);
                }


                if (Data.IDUser2.equals("0")) {
                    // Profile, all-posts and follow entries for a single-author post appear only
                    // when neither PagerViewImage.AC nor ShowAllPost.AC is open.
                    if (PagerViewImage.AC == null && ShowAllPost.AC == null) {
                        if (!Data.IDUser1.equals(Sync.RUNIDUSER)) {

                            ListAD.SelectItem selectItem2 = new ListAD.SelectItem();
                            selectItem2.ID = 11;
                            selectItem2.Image = "laugh";
                            selectItem2.Name = "مشاهده پروفایل";
                            menuItems.add(selectItem2);

                            if (MainQR.AC == null) {
                                if (MainQ.AC != null) {
                                    // A PartShow containing "QYou`" means MainQ is already showing
                                    // one user's posts, so the all-posts entry is left out.
                                    if (MainQ.AC.PartShow.indexOf("QYou`", 0) == -1) {

                                        ListAD.SelectItem allPostsItem = new ListAD.SelectItem();
                                        allPostsItem.ID = 110;
                                        allPostsItem.Image = "listallpost";
                                        allPostsItem.Name = "مشاهده تمام پست ها ";
                                        menuItems.add(allPostsItem);
                                    }
                                }
                            }


                            // The follow entry (10) is offered only when TFriend has no row for
                            // this author, whatever that row's status column holds.
                            Cursor cursor = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TFriend where IDSeter='" + String.valueOf(Data.IDUser1).replace("'", "''") + "'");
                            if (cursor.getCount() == 0) {
                                ListAD.SelectItem s126 = new ListAD.SelectItem();
                                s126.ID = 10;
                                s126.Image = "people";
                                s126.Name = "Follow";
                                menuItems.add(s126);
                            }
                            cursor.close();
                        }
                    }

                } else {
                    // Two-author posts get per-author entries: 11, 110 and 10 for the first author
                    // and 12, 111 and 13 for the second, each skipped when that author is the
                    // current user.
                    if (!Data.IDUser1.equals(Sync.RUNIDUSER)) {
                        if (PagerViewImage.AC == null && ShowAllPost.AC == null) {
                            ListAD.SelectItem selectItem2 = new ListAD.SelectItem();
                            selectItem2.ID = 11;
                            selectItem2.Image = "laugh";
                            selectItem2.Name = "مشاهده پروفایل کاربر " + Data.Name1;
                            menuItems.add(selectItem2);

                            if (MainQR.AC == null) {
                                if (MainQ.AC != null) {
                                    if (MainQ.AC.PartShow.indexOf("QYou`", 0) == -1) {

                                        ListAD.SelectItem allPostsItem = new ListAD.SelectItem();
                                        allPostsItem.ID = 110;
                                        allPostsItem.Image = "listallpost";
                                        allPostsItem.Name = "مشاهده تمام پست های " + Data.Name1;
                                        menuItems.add(allPostsItem);
                                    }
                                }
                            }
                        }
                        Cursor cursor = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TFriend where IDSeter='" + String.valueOf(Data.IDUser1).replace("'", "''") + "'");

                        if (cursor.getCount() == 0) {
                            ListAD.SelectItem selectItemdf = new ListAD.SelectItem();
                            selectItemdf.ID = 10;
                            selectItemdf.Image = "people";
                            selectItemdf.Name = " Follow " + Data.Name1;
                            menuItems.add(selectItemdf);
                        }
                        cursor.close();
                    }


                    if (!Data.IDUser2.equals(Sync.RUNIDUSER)) {
                        if (PagerViewImage.AC == null && ShowAllPost.AC == null) {
                            ListAD.SelectItem selectItem2 = new ListAD.SelectItem();
                            selectItem2.ID = 12;
                            selectItem2.Image = "laugh";
                            selectItem2.Name = "مشاهده پروفایل کاربر " + Data.Name2;
                            menuItems.add(selectItem2);

                            if (MainQR.AC == null) {
                                if (MainQ.AC.PartShow.indexOf("QYou`", 0) == -1) {

                                    ListAD.SelectItem allPostsItem = new ListAD.SelectItem();
                                    allPostsItem.ID = 111;
                                    allPostsItem.Image = "listallpost";
                                    allPostsItem.Name = "مشاهده تمام پست های " + Data.Name2;
                                    menuItems.add(allPostsItem);
                                }
                            }
                        }
                        Cursor cursor = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TFriend where IDSeter='" + String.valueOf(Data.IDUser2).replace("'", "''") + "'");

                        if (cursor.getCount() == 0) {
                            ListAD.SelectItem s126 = new ListAD.SelectItem();
                            s126.ID = 13;
                            s126.Image = "people";
                            s126.Name = "Follow " + Data.Name2;
                            menuItems.add(s126);
                        }
                        cursor.close();
                    }
                }

                // Download (15) needs media and a non-private post; story, link and copy follow
                // the same privacy rule, and copy (16) also needs at least three characters of
                // text.
                if (Data.ImagePost.equals("0") == false) {
                    if (Data.Private == false) {
                        ListAD.SelectItem downloadItem = new ListAD.SelectItem();
                        downloadItem.ID = 15;
                        downloadItem.Image = "downloadicon";
                        downloadItem.Name = "دانلود فایل";
                        menuItems.add(downloadItem);
                    }
                }

                if (Data.Private == false) {
                    ListAD.SelectItem storyItem = new ListAD.SelectItem();
                    storyItem.ID = 200;
                    storyItem.Image = "storyadd";
                    storyItem.Name = "اضافه کردن به استوری";
                    menuItems.add(storyItem);

                    ListAD.SelectItem s22 = new ListAD.SelectItem();
                    s22.ID = 20;
                    s22.Image = "upmenu";
                    s22.Name = "لینک پست";
                    menuItems.add(s22);

                    if (Data.Command.length() >= 3) {
                        ListAD.SelectItem s13 = new ListAD.SelectItem();
                        s13.ID = 16;
                        s13.Image = "copy";
                        s13.Name = "کپی متن";
                        menuItems.add(s13);
                    }
                }

                // Blocking (38) is not offered when City1 contains any of the three role names (a
                // substring match); report (9) is always added for non-owners.
                if (Data.City1.indexOf("DataCenter", 0) == -1 && Data.City1.indexOf("Controller", 0) == -1 && Data.City1.indexOf("Supervisor", 0) == -1) {
                    ListAD.SelectItem s33 = new ListAD.SelectItem();
                    s33.ID = 38;
                    s33.Image = "blockmessage";
                    s33.Name = "بلاک کاربر";
                    menuItems.add(s33);
                }
                ListAD.SelectItem s32 = new ListAD.SelectItem();
                s32.ID = 9;
                s32.Image = "report";
                s32.Name = "گزارش تخلف";
                menuItems.add(s32);

            }

            ListView listView = convertView.findViewById(R.id.selectMessage);
            if (Sync.Night) {
                listView.setBackgroundColor(Color.parseColor("#404040"));
            }

            // A compact AdapterList over the same items renders the tapped post as the list
            // header; isList true hides its menu button and fixes its image height. The header
            // occupies list position 0, which the click listener ignores.
            AdapterList headerAdapter = new AdapterList(c, R.layout.rowyoutext2, items, true, 0, false, false);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // The selected post is shown as the list header above the menu items
                View item = headerAdapter.getView(POSITION, null, null);
                RelativeLayout LinerMain = item.findViewById(R.id.LinerMain);
                listView.addHeaderView(item);

                ShowItemSelectAlert menuAdapter = new ShowItemSelectAlert(c, R.layout.rowyoutext2, menuItems);
                listView.setAdapter(menuAdapter);
            } else {
                ShowItemSelectAlert menuAdapter = new ShowItemSelectAlert(c, R.layout.rowyoutext2, menuItems);
                listView.setAdapter(menuAdapter);
            }

            // Dialog owner: MainQR.AC while it is open and not ending, otherwise PagerViewImage,
            // Invate, ShowAllPost and finally MainQ.AC's activity, checked in that order.
            AlertDialog.Builder builder;
            if (MainQR.AC != null) {
                if (MainQR.AC.EndActivty == false) {
                    builder = new AlertDialog.Builder(MainQR.AC);
                    builder.setView(convertView);
                } else {
                    if (PagerViewImage.AC != null) {
                        builder = new AlertDialog.Builder(PagerViewImage.AC);
                        builder.setView(convertView);
                    } else if (Invate.AC != null) {
                        builder = new AlertDialog.Builder(Invate.AC);
                        builder.setView(convertView);
                    } else if (ShowAllPost.AC != null) {
                        builder = new AlertDialog.Builder(ShowAllPost.AC);
                        builder.setView(convertView);
                    } else {
                        builder = new AlertDialog.Builder(MainQ.AC.getActivity());
                        builder.setView(convertView);
                    }
                }
            } else {
                if (PagerViewImage.AC != null) {
                    builder = new AlertDialog.Builder(PagerViewImage.AC);
                    builder.setView(convertView);
                } else if (Invate.AC != null) {
                    builder = new AlertDialog.Builder(Invate.AC);
                    builder.setView(convertView);
                } else if (ShowAllPost.AC != null) {
                    builder = new AlertDialog.Builder(ShowAllPost.AC);
                    builder.setView(convertView);
                } else {
                    builder = new AlertDialog.Builder(MainQ.AC.getActivity());
                    builder.setView(convertView);
                }
            }
            final AlertDialog dialog = builder.create();

            if (Sync.Night) {
                listView.setBackgroundColor(Color.parseColor("#404040"));
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i == 0) {
                        return;
                    }
                    // The dialog is closed before the action runs, so any confirmation dialog
                    // opened by the action appears on its own.
                    dialog.hide();
                    dialog.dismiss();
                    // Menu entries start after the header, so list position i maps to menuItems.get(i
                    // - 1).
                    final ListAD.SelectItem s1 = menuItems.get(i - 1);
                    // Entries 3, 4, 5, 7 and 38 only open a ShowMessage confirmation; the number
                    // passed there (10 for block) picks the request sent on confirm. The other
                    // entries act immediately.
                    switch (s1.ID) {
                        case 1:
                            // The parameter Data shadows the imported class here, hence the fully
                            // qualified call. After the request, MainQ.AC switches to the
                            // "MYPOST`10" view and reloads; MainQR.AC refreshes if open.
                            in.prirero.messenger.Data.DownloadString("HidePost", false, Data.IDPost);
                            try {
                                MainQ.AC.PartShow = "MYPOST`10";
                                MainQ.AC.setTag(MainQ.AC.BackupSelectTag, 1);
                                MainQ.AC.UpdateList(false);
                            } catch (Exception ignored) {

                            }
                            if (MainQR.AC != null) {
                                MainQR.AC.UpdateFrist();
                            }
                            break;
                        case 2:
                            in.prirero.messenger.Data.DownloadString("UpdatePost", false, Data.IDPost);
                            try {
                                MainQ.AC.PartShow = "MYPOST`10";
                                MainQ.AC.setTag(MainQ.AC.BackupSelectTag, 1);
                                MainQ.AC.UpdateList(false);
                            } catch (Exception ignored) {

                            }
                            break;

                        case 3:
                            ShowMessage("تایید عملیات", "آیا میخواهید پست مورد نظر را به مدت 5 ساعت ثابت کنید ؟", 3, Data.IDPost);
                            break;
                        case 4:
                            ShowMessage("تایید عملیات", "آیا میخواهید پست مورد نظر را به صورت همیشگی برجسته کنید ؟", 4, Data.IDPost);
                            break;
                        case 5:
                            ShowMessage("تایید عملیات", "آیا میخواهید برای Following خود دعوت نامه ارسال کنید ؟", 5, Data.IDPost);
                            break;
                        case 6:
                            // Stores the post ID for the static ListUser picker, which joins the
                            // chosen follower to this post.
                            IDPostSelect = Data.IDPost;
                            ListUser();
                            break;
                        case 7:
                            ShowMessage("تایید عملیات", "آیا میخواهید پست مورد نظر را حذف کنید ؟\n" + "در صورت حذف امکان بازگشت وجود نخواهد داشت", 7, Data.IDPost);
                            break;
                        case 8:
                            in.prirero.messenger.Data.DownloadString("getDataPost", false, Data.IDPost);
                            break;
                        case 9: {
                            try {
                                // Opens the report screen with a descriptive text, the type
                                // "Social" and the post ID as extras, after disabling MainQ.AC's
                                // resume refresh when possible.
                                Intent intent = new Intent(Sync.C, Report.class);
                                try {

                                    MainQ.AC.EnableRefreshResume = false;
                                } catch (Exception ignored) {
                                }
                                intent.putExtra("data", "گزارش تخلف کاربر : " + Data.Name1 + " کد پست : " + Data.IDPost);
                                intent.putExtra("Type", "Social");
                                intent.putExtra("ID", Data.IDPost);
                                if (!(c instanceof Activity)) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                c.startActivity(intent);
                            } catch (Exception ignored) {

                            }
                        }
                        break;
                        case 10:
                            // Only sends the follow request; unlike the follow button, it writes
                            // no TFriend row and does not update MainQ.Friend.
                            Sync.Send("REQFriend~" + Data.IDUser1);
                            break;
                        case 26:
                            if (MainQ.AC != null) {
                                MainQ.AC.SelectFileUpload(Data.IDPost);
                            }
                            break;
                        case 11:
                            opener.OpenProfile(Data.IDUser1);
                            break;
                        // Remembers the current view in LastViewPart unless it is already a
                        // single-user view, then shows this author's posts. From "MYPOST`10" with
                        // author 42: LastViewPart becomes "MYPOST`10" and PartShow "QYou`42".
                        case 110:
                            if (MainQ.AC.PartShow.indexOf("QYou`", 0) == -1) {
                                MainQ.AC.LastViewPart = MainQ.AC.PartShow;
                            }
                            MainQ.AC.PartShow = "QYou`" + Data.IDUser1;
                            MainQ.AC.UpdateList(false);
                            break;
                        case 111:
                            if (MainQ.AC.PartShow.indexOf("QYou`", 0) == -1) {
                                MainQ.AC.LastViewPart = MainQ.AC.PartShow;
                            }
                            MainQ.AC.PartShow = "QYou`" + Data.IDUser2;
                            MainQ.AC.UpdateList(false);
                            break;
                        // Opens the second author's profile after disabling MainQ.AC's resume
                        // refresh.
                        case 12: {
                            Intent iis = new Intent(c, RR.class);
                            try {

                                MainQ.AC.EnableRefreshResume = false;
                            } catch (Exception ignored) {
                            }
                            opener.OpenProfile(Data.IDUser2);
                        }
                        break;
                        case 14:
                            in.prirero.messenger.Data.DownloadString("EditPostGet", false, Data.IDPost);

                            break;
                        case 38:
                            ShowMessage("پرسش", "آیا میخواهید کاربر مورد نظر را در بلک لیست خود قرار دهید ؟", 10, Data.IDPost);
                            break;
                        // Opens the story composer with type 2 and a link built from the post ID.
                        case 200:
                            Intent storyIntent = new Intent(c, Story.class);
                            storyIntent.putExtra("TYPE", 2);
                            storyIntent.putExtra("DATA", "https://messenger.example/post/" + Data.IDPost);

                            if (!(c instanceof Activity)) {
                                storyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            c.startActivity(storyIntent);
                            break;
                        case 20:
                            // Copies the same post link to the clipboard and shows a confirmation
                            // toast.
                            ClipboardManager linkClipboard = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData linkClip = ClipData.newPlainText("", "https://messenger.example/post/" + Data.IDPost);
                            linkClipboard.setPrimaryClip(linkClip);
                            ToastC.ToastShow(c.getApplicationContext(), "لینک پست کپی شد");
                            break;
                        case 13:
                            Sync.Send("REQFriend~" + Data.IDUser2);
                            break;
                        case 15: {

                            // The title is picked by the first test that matches, so any address
                            // containing ".gif" gets the picture title even when it also contains
                            // "VIDEO".
                            String downloadTitle = "";
                            if (Data.ImagePost.indexOf(".jpg", 0) >= 0 || Data.ImagePost.indexOf(".gif", 0) >= 0 || Data.ImagePost.indexOf(".jpeg", 0) >= 0 || Data.ImagePost.indexOf(".png", 0) >= 0) {
                                downloadTitle = "دانلود عکس از شبکه";
                            } else if (Data.ImagePost.indexOf(".mp3", 0) >= 0) {
                                downloadTitle = "دانلود موزیک از شبکه";
                            } else if (Data.ImagePost.indexOf(".mp4", 0) >= 0 || (Data.ImagePost.indexOf(".gif", 0) >= 0 && Data.ImagePost.indexOf("VIDEO", 0) >= 0)) {
                                downloadTitle = "دانلود ویدئو از شبکه";
                            } else if (Data.ImagePost.indexOf(".3gp", 0) >= 0) {
                                downloadTitle = "دانلود ویس از شبکه";
                            } else {
                                downloadTitle = "دانلود فایل از شبکه";
                            }
                            Intent downloaderIntent = new Intent(c, Downloader.class);
                            if (!(c instanceof Activity)) {
                                downloaderIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            c.startActivity(downloaderIntent);
                            // The saved file name is the post ID plus "-Social." and the extension
                            // after the first dot of the last path segment: "x/y/abc.jpg" with
                            // post 123 becomes "123-Social.jpg". The download screen is started
                            // before the request is queued.
                            String[] Type = Data.ImagePost.split("/");
                            Type = Type[Type.length - 1].replace(".", "@@@").split("@@@");

                            String StringType = Type[1];
                            FRAGShowDownload.RequestDownload(downloadTitle, Data.ImagePost, Data.IDPost + "-Social." + StringType);
                        }
                        break;
                        case 16:
                            ClipboardManager clipboard = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("", Data.Command);
                            clipboard.setPrimaryClip(clip);
                            ToastC.ToastShow(c.getApplicationContext(), "کپی شد");
                            break;
                    }
                }
            });
            dialog.show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Asks for confirmation and, on confirm, sends the request chosen by IDFUN for idpost: 3 pins,
     * 4 highlights, 5 invites followers, 10 blocks with "`0" appended, 7 deletes. The owner
     * activity is picked in the same order as MessageClick's.
     */
    public void ShowMessage(String Title, String Message, final int IDFUN, final String idpost) {
        try {
            AlertDialog.Builder builder;
            if (MainQR.AC != null) {
                if (MainQR.AC.EndActivty == false) {
                    builder = new AlertDialog.Builder(MainQR.AC)
                            .setTitle(Title)
                            .setMessage(Message);
                } else {
                    if (PagerViewImage.AC != null) {
                        builder = new AlertDialog.Builder(PagerViewImage.AC)
                                .setTitle(Title)
                                .setMessage(Message);
                    } else if (Invate.AC != null) {
                        builder = new AlertDialog.Builder(Invate.AC)
                                .setTitle(Title)
                                .setMessage(Message);
                    } else if (ShowAllPost.AC != null) {
                        builder = new AlertDialog.Builder(ShowAllPost.AC)
                                .setTitle(Title)
                                .setMessage(Message);
                    } else {
                        builder = new AlertDialog.Builder(MainQ.AC.getActivity())
                                .setTitle(Title)
                                .setMessage(Message);
                    }
                }
            } else {
                if (PagerViewImage.AC != null) {
                    builder = new AlertDialog.Builder(PagerViewImage.AC)
                            .setTitle(Title)
                            .setMessage(Message);
                } else if (Invate.AC != null) {
                    builder = new AlertDialog.Builder(Invate.AC)
                            .setTitle(Title)
                            .setMessage(Message);
                } else if (ShowAllPost.AC != null) {
                    builder = new AlertDialog.Builder(ShowAllPost.AC)
                            .setTitle(Title)
                            .setMessage(Message);
                } else {
                    builder = new AlertDialog.Builder(MainQ.AC.getActivity())
                            .setTitle(Title)
                            .setMessage(Message);
                }
            }

            builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (IDFUN) {
                        case 3:
                            // This method has no local or parameter named Data, so Data here is
                            // the in.prirero.messenger.Data class itself.
                            Data.DownloadString("TopPost", false, idpost);
                            try {

                                MainQ.AC.PartShow = "MYPOST`10";
                                MainQ.AC.setTag(MainQ.AC.BackupSelectTag, 1);
                                MainQ.AC.UpdateList(false);
                            } catch (Exception ignored) {

                            }
                            if (MainQR.AC != null) {
                                MainQR.AC.UpdateFrist();
                            }

                            break;
                        case 4:
                            // After highlighting, MainQ.AC reloads its "MYPOST`10" view and
                            // MainQR.AC refreshes, as after pinning.
                            Data.DownloadString("ColorPost", false, idpost);
                            try {
                                MainQ.AC.PartShow = "MYPOST`10";
                                MainQ.AC.setTag(MainQ.AC.BackupSelectTag, 1);
                                MainQ.AC.UpdateList(false);
                            } catch (Exception ignored) {

                            }
                            if (MainQR.AC != null) {
                                MainQR.AC.UpdateFrist();
                            }

                            break;
                        case 5:
                            Data.DownloadString("InvFriend", false, idpost);
                            break;
                        case 10: {
                            // The block request carries the post ID with "`0" appended, for
                            // example "900`0" for post 900.
                            Data.DownloadString("BlockSocialQ", false, idpost + "`0");
                        }
                        break;
                        case 7: {
                            // After deleting, MainQ.AC reloads the owner's posts and an open
                            // MainQR.AC is finished, since the post it shows no longer exists.
                            Data.DownloadString("RemovePost", false, idpost);
                            try {
                                MainQ.AC.PartShow = "MYPOST`10";
                                MainQ.AC.setTag(MainQ.AC.BackupSelectTag, 1);
                                MainQ.AC.UpdateList(false);
                            } catch (Exception ignored) {
                            }
                            if (MainQR.AC != null) {
                                MainQR.AC.finish();
                            }
                        }
                        break;
                    }
                }
            });

            builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.setIcon(R.drawable.informaion);

            // The dialog is shown first because its message, title and button views exist only
            // after show().
            AlertDialog dialog = builder.show();

            TextView textView = dialog.findViewById(android.R.id.message);
            TextView title = dialog.findViewById(R.id.alertTitle);
            Button btnPositive = dialog.findViewById(android.R.id.button1);
            Button btnNegative = dialog.findViewById(android.R.id.button2);
            Button btnNetro = dialog.findViewById(android.R.id.button3);

            Typeface face = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");

            textView.setTypeface(face);
            title.setTypeface(face);
            btnPositive.setTypeface(face);
            btnNegative.setTypeface(face);
            btnNetro.setTypeface(face);

        } catch (Exception e) {
        }
    }

    /**
     * Shows an informational dialog with a single confirming button placed in the negative slot,
     * owned by MainQR.AC, Invate.AC or MainQ.AC's activity in that order. Night mode darkens the
     * window and whitens the message.
     */
    public static void ShowData(String Message) {
        try {
            LayoutInflater inflater = (LayoutInflater) Sync.C.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.selectmessage, null);

            AlertDialog.Builder builder;
            if (MainQR.AC != null) {
                builder = new AlertDialog.Builder(MainQR.AC)
                        .setTitle("")
                        .setMessage(Message);
            } else if (Invate.AC != null) {
                builder = new AlertDialog.Builder(Invate.AC)
                        .setTitle("")
                        .setMessage(Message);
            } else {
                builder = new AlertDialog.Builder(MainQ.AC.getActivity())
                        .setTitle("")
                        .setMessage(Message);
            }

            builder.setNegativeButton("تایید", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            builder.setIcon(R.drawable.informaion);

            AlertDialog dialog = builder.show();

            TextView textView = dialog.findViewById(android.R.id.message);
            TextView title = dialog.findViewById(R.id.alertTitle);
            Button btnPositive = dialog.findViewById(android.R.id.button1);
            Button btnNegative = dialog.findViewById(android.R.id.button2);
            Button btnNetro = dialog.findViewById(android.R.id.button3);

            Typeface face = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");

            textView.setTypeface(face);
            title.setTypeface(face);
            btnPositive.setTypeface(face);
            btnNegative.setTypeface(face);
            btnNetro.setTypeface(face);

            if (Sync.Night) {
                dialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                textView.setTextColor(Color.WHITE);
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * Truncates dp × density to whole pixels: at density 2.75, 5 dp gives 13.75 and returns 13.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * android.content.res.Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Story-ring padding computed once per adapter from the system density.
     */
    int DP = dpToPx(5);
    /**
     * The address the video poller keeps asking about. An empty value stops the poll loop on its
     * next pass, and the next call of DOWNLOADANDSHOWVIDEO replaces it, so a running poller
     * follows the newest request.
     */
    String Link = "";

    /**
     * mediaFile is either a playable address or a download progress number from
     * VideoDownload.RequestPlay. Addresses are queued on Sync.playerMEDIA at once; progress values
     * show the progress bar and, unless a poller is already running, start one that asks again
     * every 1.5 seconds until an address comes back.
     */
    void DOWNLOADANDSHOWVIDEO(final ProgressBar PROGRESSVIDEO, String RequestURL, String mediaFile, String IDUSER) {
        try {
            // Activity for UI callbacks from the poller: the first one open among MainQR,
            // ShowAllPost, Invate and PagerViewImage, otherwise MainFirst.
            Activity uiActivity = null;
            if (MainQR.AC != null) {
                uiActivity = MainQR.AC;
            } else if (ShowAllPost.AC != null) {
                uiActivity = ShowAllPost.AC;
            } else if (Invate.AC != null) {
                uiActivity = Invate.AC;
            } else if (PagerViewImage.AC != null) {
                uiActivity = PagerViewImage.AC;
            } else {
                uiActivity = MainFirst.AC;
            }


            // Length decides the kind: "100" has three characters and is a progress value, while
            // any path longer than five characters is played. A short value that is not a number
            // throws in parseInt and is swallowed.
            if (mediaFile.length() > 5) {
                // Clearing Link ends any poller from an earlier request before this address is
                // played.
                Link = "";
                MediaItem mediaItem = MediaItem.fromUri(mediaFile);
                PROGRESSVIDEO.setVisibility(View.GONE);
                Sync.playerMEDIA.addMediaItem(mediaItem);
                Sync.playerMEDIA.prepare();
            } else {
                PROGRESSVIDEO.setVisibility(View.VISIBLE);
                PROGRESSVIDEO.setProgress(Integer.parseInt(mediaFile));
                Link = RequestURL;
                if (ThreadRunVideoCheck == false) {
                    final Activity finalUiActivity = uiActivity;
                    // Polls the download state until a playable path (longer than a progress value) is returned
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean keepPolling = true;
                            while (keepPolling) {
                                try {
                                    // Set on each pass so the guard holds while the loop runs; it
                                    // is cleared only after the loop ends.
                                    ThreadRunVideoCheck = true;
                                    try {
                                        Thread.sleep(1500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // RequestPlay runs on this background thread; only view and
                                    // player calls are posted to the UI activity.
                                    if (!Link.equals("")) {
                                        String playResult = VideoDownload.RequestPlay(Link, IDUSER);
                                        if (playResult.length() > 5) {
                                            keepPolling = false;
                                            Link = "";
                                            // The address is added to whatever Sync.playerMEDIA is
                                            // at that moment, which may be the player of a newer
                                            // video tap.
                                            finalUiActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        PROGRESSVIDEO.setVisibility(View.GONE);
                                                        MediaItem mediaItem = MediaItem.fromUri(playResult);
                                                        Sync.playerMEDIA.addMediaItem(mediaItem);
                                                        Sync.playerMEDIA.prepare();
                                                    } catch (Exception ignored) {

                                                    }
                                                }
                                            });

                                        } else {
                                            // Intermediate results update the progress bar; a
                                            // non-numeric result is ignored on the UI thread.
                                            finalUiActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        PROGRESSVIDEO.setProgress(Integer.parseInt(playResult));
                                                    } catch (Exception ignored) {

                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        keepPolling = false;
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                            // Cleared once the loop ends, allowing the next short result to start
                            // a new poller.
                            ThreadRunVideoCheck = false;
                        }
                    }).start();
                }
            }


        } catch (Exception ignored) {
        }

    }

    /**
     * Guards against starting a second poller thread while one is looping; shared by every row of
     * this adapter.
     */
    boolean ThreadRunVideoCheck = false;

    /**
     * True while a video is meant to be playing; the countdown loop exits on the first pass that
     * finds it false and restores the name and size label.
     */
    boolean videoPlay = false;
    boolean countdownRunning = false;
    /**
     * Player duration in milliseconds taken when the countdown starts and re-read while the
     * remaining-time text is too long to be valid.
     */
    long duration = 0;

    /**
     * Runs one countdown thread that every 500 ms posts the remaining seconds to TEXTMB, then,
     * when the loop ends, restores the play button, fades the thumbnail in and puts back the name
     * and size label.
     */
    void VIDEO(final ExoPlayer videoView, final TextView TEXTMB, final ListAD.SocialData Data, final ImageView THOMB, final ImageView SHOWPLAYE) {
        // countdownRunning keeps a single countdown thread per adapter. Repeated READY or BUFFERING callbacks
        // and play taps return here while one is running.
        if (countdownRunning) {
            return;
        }

        countdownRunning = true;
        videoPlay = true;


        // Read on the calling thread before the loop starts; before the media is prepared this is
        // ExoPlayer's unset time.
        duration = videoView.getDuration();
        // videoPosition starts at 0 for this run. The display runnable overwrites it with the current
        // position every half second.
        videoPosition = 0;
        // Shows the remaining seconds while the video plays
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        TEXTMB.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    videoPosition = videoView.getCurrentPosition();
                                    // secondsLeft is the remaining time in whole seconds. At a duration of
                                    // 90,000 ms and a position of 30,500 ms it is (90000 - 30500)
                                    // / 1000 = 59. While ExoPlayer does not yet know the duration
                                    // it reports C.TIME_UNSET, a large negative value, so secondsLeft gets
                                    // many digits.
                                    long secondsLeft = (duration - videoView.getCurrentPosition()) / 1000;
                                    // Five or more characters means the value is not a plausible
                                    // countdown, for example "-1234" while the duration is
                                    // unknown; the duration is re-read and "Loading ..." shown
                                    // instead. A value such as 59 is shown as "59".
                                    if (("" + secondsLeft).length() > 4) {
                                        duration = videoView.getDuration();
                                        TEXTMB.setText("Loading ...");
                                    } else {
                                        TEXTMB.setText("" + secondsLeft);
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                        });

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // A cleared videoPlay restores the label immediately and ends the loop;
                        // the final UI post then shows the play button again.
                        if (!videoPlay) {
                            TEXTMB.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        TEXTMB.setText(Data.NameFile + "\n" + ImageDownload.GETSIZETEXT(Data.SizeMedia));
                                    } catch (Exception ignored) {

                                    }
                                }
                            });
                            break;
                        }

                        // Also ends once the stored position has reached the duration and no video
                        // player exists any more, which is the state left after a new play tap
                        // releases the old player.
                        if (videoPosition >= duration && Sync.playerMEDIA == null) {
                            break;
                        }
                    }
                } catch (Exception ignored) {

                }

                // countdownRunning is reset before the final UI post, so a later play can start a new
                // countdown.
                countdownRunning = false;
                TEXTMB.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SHOWPLAYE.setVisibility(View.VISIBLE);
                            THOMB.setVisibility(View.VISIBLE);
                            THOMB.animate().alpha(1.0f).setDuration(1300);
                            TEXTMB.setText(Data.NameFile + "\n" + ImageDownload.GETSIZETEXT(Data.SizeMedia));
                        } catch (Exception ignored) {

                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Static picker for menu entry 6. It reads followed users from TFriend (type '1', newest ID
     * first) and lists them; tapping one asks for confirmation and sends JoinPost for
     * IDPostSelect. With no rows it sets REQFriend, requests the follower list from the server,
     * shows a toast and opens nothing.
     */
    public static void ListUser() {
        try {
            List<ListAD.ListUserGroup> ListUser = new ArrayList<>();
            Cursor cursor = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TFriend where type='1' order by ID desc");

            if (cursor.getCount() == 0) {
                cursor.close();
                REQFriend = true;
                // No local named Data exists in this static method, so this is the imported Data
                // class providing the token.
                Sync.Send("Follower~" + Data.TokenFriend());
                ToastC.ToastShow(Sync.C, "در حال دریافت لیست Following");
                return;
            }

            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                ListAD.ListUserGroup user = new ListAD.ListUserGroup();
                // Column 1 holds the user ID, column 2 the image and column 3 the name, matching
                // the column order written by the follow button's insert.
                user.iduser = cursor.getString(1);
                user.Name = cursor.getString(3);
                user.Image = cursor.getString(2);
                ListUser.add(user);
                cursor.moveToNext();
            }
            cursor.close();


            // Inflates with PagerViewImage.AC's inflater when that screen is open, otherwise
            // MainQ.AC's.
            LayoutInflater inflater = (PagerViewImage.AC != null) ? PagerViewImage.AC.getLayoutInflater() : MainQ.AC.getLayoutInflater();
            View convertView = inflater.inflate(R.layout.selectmessage, null);
            ListView listView = convertView.findViewById(R.id.selectMessage);
            ShowListGroup userAdapter = new ShowListGroup(Sync.C, R.layout.rowyoutext2, ListUser);
            listView.setAdapter(userAdapter);
            if (Sync.Night) {
                listView.setBackgroundColor(Color.parseColor("#404040"));
            }

            AlertDialog.Builder builder;
            // Picker owner: ShowAllPost, then PagerViewImage, then MainQ.AC's activity when
            // MainQR.AC is closed, otherwise MainQR.AC.
            if (ShowAllPost.AC != null) {
                builder = new AlertDialog.Builder(ShowAllPost.AC);
            } else if (PagerViewImage.AC != null) {
                builder = new AlertDialog.Builder(PagerViewImage.AC);
            } else {
                if (MainQR.AC == null) {
                    builder = new AlertDialog.Builder(MainQ.AC.getActivity());
                } else {
                    builder = new AlertDialog.Builder(MainQR.AC);
                }
            }

            // confirmBuilder is a single builder reused for every confirmation in this picker.
            final AlertDialog.Builder confirmBuilder = (ShowAllPost.AC != null) ? new AlertDialog.Builder(ShowAllPost.AC) : (PagerViewImage.AC != null) ? new AlertDialog.Builder(PagerViewImage.AC) : (MainQ.AC != null) ? new AlertDialog.Builder(MainQ.AC.getActivity()) : new AlertDialog.Builder(MainQR.AC);

            confirmBuilder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).setIcon(R.drawable.informaion);

            builder.setView(convertView);

            final AlertDialog userDialog = builder.show();


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                    // The positive button is replaced on every tap, so the confirmation shown
                    // joins the user tapped last. The payload is "post`user", for example "900`42"
                    // for post 900 and user 42.
                    confirmBuilder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i2) {
                            Data.DownloadString("JoinPost", false, IDPostSelect + "`" + ListUser.get(i).iduser);
                            // Closes the user picker after the join request; the confirmation
                            // dialog closes through its own button.
                            userDialog.dismiss();
                        }
                    });

                    confirmBuilder.setMessage("آیا میخواید کاربر " + ListUser.get(i).Name + " با پست مورد نظر مشترک کنید ؟");
                    AlertDialog dialog = confirmBuilder.show();

                    // Applies the BHoma typeface to the confirmation's views after show(), and
                    // night-mode colours when Sync.Night is set.
                    TextView textView = dialog.findViewById(android.R.id.message);
                    TextView title = dialog.findViewById(R.id.alertTitle);
                    Button btnPositive = dialog.findViewById(android.R.id.button1);
                    Button btnNegative = dialog.findViewById(android.R.id.button2);
                    Button btnNetro = dialog.findViewById(android.R.id.button3);

                    Typeface face = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");

                    textView.setTypeface(face);
                    title.setTypeface(face);
                    btnPositive.setTypeface(face);
                    btnNegative.setTypeface(face);
                    btnNetro.setTypeface(face);

                    if (Sync.Night) {
                        dialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                        textView.setTextColor(Color.WHITE);
                    }
                }
            });
        } catch (Exception ignored) {

        }

    }

}
