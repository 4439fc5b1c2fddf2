/*
 * Binds social-feed posts to RecyclerView rows and runs each row's actions: follow and unfollow,
 * opening stories, inline image, audio and video playback, multi-select for deletion, and a
 * per-post action menu. onBindViewHolder resets every reused view, fills it from one
 * ListAD.SocialData entry, and wires click handlers that call the helpers below. Audio and video
 * go through the shared players in Sync.mediaPlayer and Sync.playerMEDIA, so one track and one
 * inline video play at a time. Progress loops run on a main-thread Handler and are cancelled
 * whenever a holder is rebound, detached or recycled.
 */
package in.prirero.messenger.ui.social;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import androidx.recyclerview.widget.RecyclerView;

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
import in.prirero.messenger.ui.story.StoryView;
import in.prirero.messenger.ui.story.VideoDownload;

import java.util.ArrayList;
import java.util.List;

/**
 * One adapter class serves both the full feed and compact lists. isList shrinks images to 200 px
 * and hides the menu button. inv == 1 turns on the greyed styling for entries whose View field is
 * 1. isOffline together with isHeader and inv decides whether waveforms are requested.
 * MessageClick also builds a second instance with isList true.
 */
public class AdapterR extends RecyclerView.Adapter<AdapterR.ViewHolder> {

    /**
     * Set to true by ListUser when the local TFriend table has no type '1' rows, just before it
     * sends the Follower request to the server. It is public and static, and nothing in this class
     * resets it to false.
     */
    public static boolean REQFriend;
    /**
     * Static hand-off between menu choice 6 and the static ListUser. The menu stores the post id
     * here, and the confirm button later reads it to send "JoinPost" as IDPostSelect`iduser.
     */
    static String IDPostSelect;
    /**
     * Screen width in pixels, read once when the adapter is built. When an image's stored height
     * is 0, it is used to scale that height to full width.
     */
    private final int width = AdapterR.getScreenWidth();
    private final LayoutInflater mInflater;
    /**
     * All progress loops and every UI update coming from the video poller thread go through this
     * main-looper handler, because views may only be touched on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Listener attached to the current Sync.mediaPlayer. Each play click replaces it.
     * stopMusicPlayback removes it before releasing the player, so an old listener is not left on
     * a released player.
     */
    public Player.Listener EV = null;
    /**
     * Backing list, held by reference. Rows read from it, buildMusicQueue scans it, and story
     * clicks edit entries in it in place.
     */
    public List<ListAD.SocialData> items = new ArrayList<>();
    private Context context;
    private boolean isOffline = false;
    private boolean isHeader = false;
    private boolean isList = false;
    /**
     * Mode flag. Value 1 applies the grey, desaturated look to entries whose View is 1. Value 0,
     * together with isOffline true and isHeader false, skips waveform requests.
     */
    private int inv = 0;
    /**
     * Rounded, stroked background built once per adapter and set on every follow button. Its
     * stroke colour follows Sync.Night at construction time.
     */
    private Drawable followDrawable;
    private Typeface font;
    private Typeface musicFont;
    /**
     * The video playback state is adapter-wide rather than per row, because only one inline
     * ExoPlayer (Sync.playerMEDIA) exists at a time. startVideoCountdown keeps polling while
     * VideoPlay is true, and VideoPos holds the last position it read.
     */
    private boolean VideoPlay = false;
    private long VideoDuration = 0, VideoPos = 0;
    /**
     * Guards the video download poller. The thread sets it back to false in its finally block, so
     * at most one poller from this adapter runs at a time.
     */
    private volatile boolean RunThreadVideo = false;
    /**
     * Shared with the poller thread, hence volatile. LINKRENDER is the media link still waiting
     * for download; clearing it ends the poller on its next tick. IDPOST carries the user id
     * passed to DOWNLOADANDSHOWVIDEO.
     */
    private volatile String LINKRENDER = "", IDPOST = "";

    // data is passed into the constructor
    public AdapterR(Context context, List<ListAD.SocialData> posts, boolean isList, int inv, boolean isOffline, boolean isHeader) {
        this.mInflater = LayoutInflater.from(context);
        // A null list becomes an empty list, so getItemCount, buildMusicQueue and the loops over
        // items never meet null.
        if (posts == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = posts;
        }
        this.context = context;
        this.isOffline = isOffline;
        this.isHeader = isHeader;
        this.isList = isList;
        this.inv = inv;
        // The stroke is white in night mode and black in day mode, so the outline contrasts with
        // the background. The value is fixed here and does not change when Sync.Night changes
        // later.
        if (Sync.Night) followDrawable = CreateTheme.CCREATEStory(null, "Radius-30-30-30-30-30-30-30-30-30~Stroke-1-#ffffff-0-0");
        else followDrawable = CreateTheme.CCREATEStory(null, "Radius-30-30-30-30-30-30-30-30-30~Stroke-1-#000000-0-0");

        // Both typefaces are read from assets once per adapter. Row labels and dialogs use the
        // first; music titles use the second.
        font = Typeface.createFromAsset(context.getAssets(), "Fonts/BHoma.ttf");
        musicFont = Typeface.createFromAsset(context.getAssets(), "Fonts/3.ttf");

        // getItemId still returns the position, but with stable ids off RecyclerView does not use
        // those ids to match rows across changes.
        setHasStableIds(false);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        // Called when a row scrolls off screen. It stops the shared inline video only when this
        // row owns it, and it cancels the progress loop so no Runnable keeps writing into a view
        // that is off screen.
        stopInlineVideoIfNeeded(holder);
        holder.cancelProgressLoop();
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // Recycling detaches the PlayerView from the shared player, so a reused row does not keep
        // showing or holding the previous row's video.
        holder.cancelProgressLoop();
        clearMediaViews(holder);
        super.onViewRecycled(holder);
    }

    // inflates the row layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rowmainsocial, parent, false);
        return new AdapterR.ViewHolder(view);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // A null list counts as zero rows, even though setItems and the constructor already
        // replace null with an empty list.
        return items != null ? items.size() : 0;
    }
    public void setItems(List<ListAD.SocialData> mItems) {
        // This only swaps the list reference. Callers must call a notify method themselves for the
        // RecyclerView to rebind rows.
        this.items = mItems == null ? new ArrayList<>() : mItems;
    }

    // convenience method for getting data at click position
    public ListAD.SocialData getItem(int id) {
        // No bounds check here. An out-of-range index throws, and inside onBindViewHolder the
        // surrounding try swallows that exception.
        return items.get(id);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The whole bind sits in one try block. If a step throws, the row stays partly bound and
        // the remaining steps are skipped. The pagination check after the block still runs.
        try {
            ListAD.SocialData val = getItem(position);
            // Stored so that late Glide callbacks can compare it with getBindingAdapterPosition
            // and drop results that belong to an earlier binding of this holder.
            holder.bindPosition = position;

            // Stops any audio or video progress loop left from the post this holder showed before,
            // so it cannot overwrite the new row's wave bar or label.
            holder.cancelProgressLoop();

            // Holders are reused, so every optional part is hidden first and each branch below
            // shows only what its post needs. Without this, an image row reused for a text post
            // would keep its video or music line visible.
            holder.TEXTMB.setVisibility(View.GONE);
            holder.BTNMB.setVisibility(View.GONE);
            holder.LineMusic.setVisibility(View.GONE);
            holder.BackImage.setVisibility(View.GONE);
            holder.checked.setVisibility(View.GONE);
            holder.ImagePost.setVisibility(View.GONE);
            holder.lineVideo.setVisibility(View.GONE);
            holder.PlayVideo.setVisibility(View.GONE);
            holder.PROGRESSVIDEO.setVisibility(View.GONE);
            holder.LineUser2.setVisibility(View.GONE);

            holder.FollowerBotton.setVisibility(View.GONE);
            holder.FollowerBotton2.setVisibility(View.GONE);

            holder.closeFriend.setVisibility(View.GONE);
            holder.closeFriendTXT.setVisibility(View.GONE);
            holder.ISNew.setVisibility(View.GONE);
            holder.TOP.setVisibility(View.GONE);

            // Resets the alpha that a previous video row may have faded to 0, and drops old
            // bitmaps so they do not flash before the new loads finish.
            holder.thumbVideo.setAlpha(1f);
            holder.thumbVideo.setImageDrawable(null);
            holder.ImagePost.setImageDrawable(null);
            holder.BackImage.setImageDrawable(null);

            // The waveform is zeroed and given a minimal two-sample array. This sits in its own
            // try so a failure here does not abort the rest of the bind.
            holder.waveSeekBar.setProgress(0f);
            holder.waveSeekBar.setMaxProgress(0f);
            try { holder.waveSeekBar.setSampleFrom(new int[]{0, 0}); } catch (Exception ignored) {}
            holder.waveSeekBar.setTag(null);
            holder.playButton.setImageResource(R.drawable.play);

            // Clearing cancels Glide requests still aimed at these views, so a slow load started
            // for the previous post cannot land in the reused row.
            Glide.with(holder.itemView).clear(holder.imageuser1);
            Glide.with(holder.itemView).clear(holder.imageuser2);
            Glide.with(holder.itemView).clear(holder.ImagePost);
            Glide.with(holder.itemView).clear(holder.thumbVideo);
            Glide.with(holder.itemView).clear(holder.BackImage);
            Glide.with(holder.itemView).clear(holder.degreeuser1);
            Glide.with(holder.itemView).clear(holder.degreeuser2);

            // The tickers get a digits-only character list, so a count change scrolls through
            // numbers.
            holder.countlike.setCharacterLists(TickerUtils.provideNumberList());
            holder.countcommand.setCharacterLists(TickerUtils.provideNumberList());
            holder.countView.setCharacterLists(TickerUtils.provideNumberList());

            // Night mode forces white text and the white menu icon. Day mode touches only
            // TextData, whose colour comes from the post itself.
            if (Sync.Night) {
                holder.countlike.setTextColor(Color.WHITE);
                holder.countcommand.setTextColor(Color.WHITE);
                holder.countView.setTextColor(Color.WHITE);

                holder.dateTimeUpdate.setTextColor(Color.WHITE);
                holder.dateTimeCreate.setTextColor(Color.WHITE);
                holder.TextData.setTextColor(Color.WHITE);
                holder.cityuser1.setTextColor(Color.WHITE);
                holder.cityuser2.setTextColor(Color.WHITE);
                holder.nameuser1.setTextColor(Color.WHITE);
                holder.nameuser2.setTextColor(Color.WHITE);
                holder.TextTag.setTextColor(Color.WHITE);
                holder.Menu.setImageResource(R.drawable.dotmenuwhite);
            } else {
                // val.Color is parsed as a colour string. A null or malformed value throws, the
                // exception is ignored, and TextData keeps its previous colour.
                try {
                    holder.TextData.setTextColor(Color.parseColor(val.Color));
                } catch (Exception e) { }
            }

            // HidePost "1" shows the hide icon, and any other value shows the normal view icon.
            // IView and iconview are looked up by the same id, so both names refer to this one
            // ImageView.
            if ("1".equals(val.HidePost))
                holder.IView.setImageResource(R.drawable.hideview);
            else
                holder.IView.setImageResource(R.drawable.view);

            // With inv == 1, an entry whose View is 1 gets grey text, the check mark and a
            // desaturated filter on its icons. Other entries have those filters cleared, so a
            // recycled grey row returns to full colour.
            if (inv == 1) {
                boolean isUnseen = val.View == 1;
                if (isUnseen) {
                    holder.nameuser1.setTextColor(Color.parseColor("#B9B9B9"));
                    holder.nameuser2.setTextColor(Color.parseColor("#B9B9B9"));
                    holder.cityuser1.setTextColor(Color.parseColor("#B9B9B9"));
                    holder.cityuser2.setTextColor(Color.parseColor("#B9B9B9"));
                    holder.TextData.setTextColor(Color.parseColor("#B9B9B9"));
                    holder.dateTimeUpdate.setTextColor(Color.parseColor("#B9B9B9"));
                    holder.dateTimeCreate.setTextColor(Color.parseColor("#B9B9B9"));
                    holder.TextTag.setTextColor(Color.parseColor("#B9B9B9"));
                    holder.closeFriendTXT.setTextColor(Color.parseColor("#B9B9B9"));

                    holder.checked.setVisibility(View.VISIBLE);
                    holder.waveSeekBar.setWaveBackgroundColor(Color.parseColor("#030303"));
                    holder.playButton.setColorFilter(Color.parseColor("#030303"));

                    // setSaturation(0) turns the matrix into a greyscale filter. One filter
                    // instance is shared by every image view in the row.
                    ColorMatrix colorMatrix = new ColorMatrix();
                    colorMatrix.setSaturation(0);
                    ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
                    holder.imageuser1.setColorFilter(colorFilter);
                    holder.imageuser2.setColorFilter(colorFilter);
                    holder.Arm1.setColorFilter(colorFilter);
                    holder.VIP1.setColorFilter(colorFilter);
                    holder.VIP2.setColorFilter(colorFilter);
                    holder.degreeuser1.setColorFilter(colorFilter);
                    holder.degreeuser2.setColorFilter(colorFilter);
                    holder.Arm2.setColorFilter(colorFilter);
                    holder.TOP.setColorFilter(colorFilter);
                    holder.BTNMB.setColorFilter(colorFilter);
                    holder.ISNew.setColorFilter(colorFilter);
                    holder.ImagePost.setColorFilter(colorFilter);
                    holder.Likeimage.setColorFilter(colorFilter);

                    holder.iconview.setColorFilter(colorFilter);
                    holder.imageCount.setColorFilter(colorFilter);

                    holder.iconUpdate.setColorFilter(colorFilter);
                    holder.imagecreate.setColorFilter(colorFilter);

                    holder.closeFriend.setColorFilter(colorFilter);

                } else {
                    holder.checked.setVisibility(View.GONE);
                    holder.playButton.setColorFilter(null);
                    holder.imageuser1.setColorFilter(null);
                    holder.imageuser2.setColorFilter(null);
                    holder.Arm1.setColorFilter(null);
                    holder.VIP1.setColorFilter(null);
                    holder.VIP2.setColorFilter(null);
                    holder.degreeuser1.setColorFilter(null);
                    holder.degreeuser2.setColorFilter(null);
                    holder.Arm2.setColorFilter(null);
                    holder.TOP.setColorFilter(null);
                    holder.BTNMB.setColorFilter(null);
                    holder.ISNew.setColorFilter(null);
                    holder.ImagePost.setColorFilter(null);
                    holder.Likeimage.setColorFilter(null);

                    holder.iconview.setColorFilter(null);
                    holder.imageCount.setColorFilter(null);

                    holder.iconUpdate.setColorFilter(null);
                    holder.imagecreate.setColorFilter(null);

                    holder.closeFriend.setColorFilter(null);

                    // Only the non-grey case sets these two colours. Grey rows override them with
                    // the #B9B9B9 and #030303 values above.
                    holder.closeFriendTXT.setTextColor(Color.parseColor("#07A857"));
                    holder.waveSeekBar.setWaveBackgroundColor(Color.parseColor("#FFD14E"));
                }
            } else {
                // Outside inv mode the check mark is hidden and all filters are removed. This
                // undoes greyscale left by a holder last used in an inv == 1 list.
                holder.checked.setVisibility(View.GONE);
                holder.playButton.setColorFilter(null);
                holder.imageuser1.setColorFilter(null);
                holder.imageuser2.setColorFilter(null);
                holder.Arm1.setColorFilter(null);
                holder.VIP1.setColorFilter(null);
                holder.VIP2.setColorFilter(null);
                holder.degreeuser1.setColorFilter(null);
                holder.degreeuser2.setColorFilter(null);
                holder.Arm2.setColorFilter(null);
                holder.TOP.setColorFilter(null);
                holder.BTNMB.setColorFilter(null);
                holder.ISNew.setColorFilter(null);
                holder.ImagePost.setColorFilter(null);
                holder.Likeimage.setColorFilter(null);

                holder.iconview.setColorFilter(null);
                holder.imageCount.setColorFilter(null);

                holder.iconUpdate.setColorFilter(null);
                holder.imagecreate.setColorFilter(null);

                holder.closeFriend.setColorFilter(null);
            }

            try {
                // TOP posts get a ripple background picked by the author's role: Supervisor,
                // Controller and DataCenter each have one, Arm1 2 or 3 uses the VIP one, Arm1 1
                // the tick one, and any other value the plain one. Every choice has a night
                // variant.
                if (val.TOP) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if ("Supervisor".equals(val.City1))
                            holder.LinerMain.setBackgroundResource(Sync.Night ? R.drawable.ripesupern : R.drawable.ripesuper);
                        else if ("Controller".equals(val.City1))
                            holder.LinerMain.setBackgroundResource(Sync.Night ? R.drawable.ripecontorlern : R.drawable.ripecontorler);
                        else if ("DataCenter".equals(val.City1))
                            holder.LinerMain.setBackgroundResource(Sync.Night ? R.drawable.ripedatecentern : R.drawable.ripedatecenter);
                        else if (val.Arm1 == 3 || val.Arm1 == 2)
                            holder.LinerMain.setBackgroundResource(Sync.Night ? R.drawable.ripevipn : R.drawable.ripevip);
                        else if (val.Arm1 == 1)
                            holder.LinerMain.setBackgroundResource(Sync.Night ? R.drawable.ripetickn : R.drawable.ripetick);
                        else
                            holder.LinerMain.setBackgroundResource(Sync.Night ? R.drawable.ripeqn : R.drawable.ripeq);
                    } else {
                        // Below API 22 a flat colour is used, taken from field 4 of the
                        // "~"-separated Sync.Theme in day mode. If Sync.Theme has fewer than five
                        // fields, the exception is swallowed and the background is left as it was.
                        holder.LinerMain.setBackgroundColor(Sync.Night ? Color.parseColor("#7D7D7D") : Color.parseColor(Sync.Theme.split("~")[4]));
                    }
                } else {
                    // Non-TOP posts get the default ripple, or no colour on old APIs, which
                    // replaces any TOP or red selection background left from a previous binding.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                        holder.LinerMain.setBackgroundResource(Sync.Night ? R.drawable.ripeqdefaultn : R.drawable.ripeqdefault);
                    else
                        holder.LinerMain.setBackgroundResource(R.color.NOCOLOR);
                }
            } catch (Exception e) { }

            // The follow button is shown only when TypeFriend1 is 1. It was hidden at the start of
            // the bind, so a listener left from an earlier post stays unreachable when this
            // condition fails.
            if (val.TypeFriend1 == 1) {
                holder.FollowerBotton.setVisibility(View.VISIBLE);
                holder.FollowerBotton.setTypeface(font);
                holder.FollowerBotton.setBackground(followDrawable);

                holder.FollowerBotton.setText("Follow");
                holder.FollowerBotton.setTextColor(Color.parseColor(Sync.Night ? "#B4D4FF" : "#0056CB"));

                // The click looks up the local TFriend row for this user. No row means a follow
                // request is sent. A row whose column 5 is "1" opens an unfollow confirmation. A
                // row with any other value does nothing.
                holder.FollowerBotton.setOnClickListener(v -> {
                    Cursor cur = null;
                    try {
                        // The id is escaped because it is pasted into a single-quoted SQL literal.
                        cur = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TFriend where IDSeter='" + escapeSql(val.IDUser1) + "'");

                        if (cur.getCount() != 0) {

                            cur.moveToFirst();

                            if ("1".equals(cur.getString(5))) {
                                try {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(context)
                                            .setTitle("سوال").setCancelable(false)
                                            .setMessage("آیا میخواهید Unfollow کنید ؟")
                                            .setPositiveButton("Unfollow", (dialog, j) -> {
                                                // Unfollow sends RemoveFriend to the server, removes
                                                // the id from the comma list MainQ.Friend, and
                                                // deletes the local row, so the next click takes the
                                                // follow path again.
                                                Sync.Send("RemoveFriend~" + val.IDUser1 + "~1~");
                                                // A comma is added in front so that every id is
                                                // wrapped in commas before replacing. Example:
                                                // Friend "5,7,9," with id 7 becomes ",5,7,9,", then
                                                // ",5,9,", and substring(1) gives "5,9,". An id of 5
                                                // cannot match inside 15.
                                                MainQ.Friend = ("," + MainQ.Friend).replace("," + val.IDUser1 + ",", ",").substring(1);
                                                DataBase.RunQuery(Sync.RUNIDUSER, "delete from TFriend where IDSeter='" + escapeSql(val.IDUser1) + "'");

                                                holder.FollowerBotton.setBackground(followDrawable);
                                                holder.FollowerBotton.setText("Follow");
                                                holder.FollowerBotton.setTextColor(Color.parseColor(Sync.Night ? "#B4D4FF" : "#0056CB"));

                                            })
                                            .setNegativeButton("لغو", (dialog, j) -> {
                                            })
                                            .setIcon(R.drawable.informaion);
                                    // The dialog's inner views exist only after show, so the font
                                    // and night styling are applied to the AlertDialog it returns.
                                    // Views that are not found are skipped by the null checks.
                                    AlertDialog alertDialog = alert.show();

                                    TextView messageText = alertDialog.findViewById(android.R.id.message);
                                    TextView titleText = alertDialog.findViewById(R.id.alertTitle);
                                    Button button1 = alertDialog.findViewById(android.R.id.button1);
                                    Button button2 = alertDialog.findViewById(android.R.id.button2);
                                    Button button3 = alertDialog.findViewById(android.R.id.button3);
                                    if (messageText != null) messageText.setTypeface(font);
                                    if (titleText != null) titleText.setTypeface(font);
                                    if (button1 != null) button1.setTypeface(font);
                                    if (button2 != null) button2.setTypeface(font);
                                    if (button3 != null) button3.setTypeface(font);

                                    if (Sync.Night) {
                                        Window window = alertDialog.getWindow();
                                        if (window != null) {
                                            window.setBackgroundDrawableResource(R.color.blackmin);
                                            if (messageText != null) messageText.setTextColor(Color.WHITE);
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        } else {
                            // Follow appends the id with a trailing comma, keeping MainQ.Friend in
                            // its "a,b," form. It then inserts a local row with ID '-1' and column
                            // 5 '1', so the very next click finds that row and offers unfollow.
                            MainQ.Friend += val.IDUser1 + ",";
                            Sync.Send("REQFriend~" + val.IDUser1);
                            DataBase.RunQuery(Sync.RUNIDUSER, "insert into TFriend VALUES('-1','" + escapeSql(val.IDUser1) + "',' ',' ',' ','1')");
                            holder.FollowerBotton.setBackground(followDrawable);
                            holder.FollowerBotton.setText("Requested...");
                            holder.FollowerBotton.setTextColor(Color.parseColor(Sync.Night ? "#B4D4FF" : "#0056CB"));
                        }
                    } catch (Exception ignored) {
                    } finally {
                        // Runs after the query, the dialog or any exception, so the cursor is
                        // never left open by this handler.
                        closeCursor(cur);
                    }
                });
            }

            // Same flow as the first follow button, applied to the second author (IDUser2) and to
            // FollowerBotton2.
            if (val.TypeFriend2 == 1) {
                holder.FollowerBotton2.setVisibility(View.VISIBLE);
                holder.FollowerBotton2.setTypeface(font);
                holder.FollowerBotton2.setBackground(followDrawable);

                holder.FollowerBotton2.setText("Follow");
                holder.FollowerBotton2.setTextColor(Color.parseColor(Sync.Night ? "#B4D4FF" : "#0056CB"));

                holder.FollowerBotton2.setOnClickListener(v -> {
                    Cursor cur = null;
                    try {
                        cur = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TFriend where IDSeter='" + escapeSql(val.IDUser2) + "'");
                        if (cur.getCount() != 0) {

                            cur.moveToFirst();

                            if ("1".equals(cur.getString(5))) {
                                try {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(context)
                                            .setTitle("سوال").setCancelable(false)
                                            .setMessage("آیا میخواهید Unfollow کنید ؟")
                                            .setPositiveButton("Unfollow", (dialog, j) -> {
                                                Sync.Send("RemoveFriend~" + val.IDUser2 + "~1~");
                                                MainQ.Friend = ("," + MainQ.Friend).replace("," + val.IDUser2 + ",", ",").substring(1);
                                                DataBase.RunQuery(Sync.RUNIDUSER, "delete from TFriend where IDSeter='" + escapeSql(val.IDUser2) + "'");

                                                holder.FollowerBotton2.setBackground(followDrawable);
                                                holder.FollowerBotton2.setText("Follow");
                                                holder.FollowerBotton2.setTextColor(Color.parseColor(Sync.Night ? "#B4D4FF" : "#0056CB"));

                                            })
                                            .setNegativeButton("لغو", (dialog, j) -> {
                                            })
                                            .setIcon(R.drawable.informaion);

                                    AlertDialog alertDialog = alert.show();

                                    TextView messageText = alertDialog.findViewById(android.R.id.message);
                                    TextView titleText = alertDialog.findViewById(R.id.alertTitle);
                                    Button button1 = alertDialog.findViewById(android.R.id.button1);
                                    Button button2 = alertDialog.findViewById(android.R.id.button2);
                                    Button button3 = alertDialog.findViewById(android.R.id.button3);

                                    if (messageText != null) messageText.setTypeface(font);
                                    if (titleText != null) titleText.setTypeface(font);
                                    if (button1 != null) button1.setTypeface(font);
                                    if (button2 != null) button2.setTypeface(font);
                                    if (button3 != null) button3.setTypeface(font);

                                    if (Sync.Night) {
                                        Window window = alertDialog.getWindow();
                                        if (window != null) {
                                            window.setBackgroundDrawableResource(R.color.blackmin);
                                            if (messageText != null) messageText.setTextColor(Color.WHITE);
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            }

                        } else {
                            MainQ.Friend += val.IDUser2 + ",";
                            Sync.Send("REQFriend~" + val.IDUser2);
                            DataBase.RunQuery(Sync.RUNIDUSER, "insert into TFriend VALUES('-1','" + escapeSql(val.IDUser2) + "',' ',' ',' ','1')");

                            holder.FollowerBotton2.setBackground(followDrawable);
                            holder.FollowerBotton2.setText("Requested...");
                            holder.FollowerBotton2.setTextColor(Color.parseColor(Sync.Night ? "#B4D4FF" : "#0056CB"));
                        }
                    } catch (Exception ignored) {
                    } finally {
                        closeCursor(cur);
                    }

                });
            }

            // ================================================================
            // بخش اطلاعات کاربر ۱ (صاحب اصلی پست)
            // ================================================================
            holder.nameuser1.setText(val.Name1);
            holder.nameuser1.setTypeface(font);

            holder.cityuser1.setText(val.City1);
            holder.cityuser1.setTypeface(font);

            // The fallback avatar is a rounded tile showing DataBase.NAME3 of the name, coloured
            // by GetColor.ColorSet. The same name always gives the same tile, and it is used only
            // when the picture fails to load.
            TextDrawable drawableTeacher1 = TextDrawable.builder()
                    .beginConfig()
                    .useFont(font)
                    .fontSize(55)
                    .withBorder(4)
                    .bold()
                    .endConfig()
                    .buildRoundRect(DataBase.NAME3(val.Name1), GetColor.ColorSet(val.Name1), 50);

            // The constant signature "1" means the cache key depends only on the URL. A changed
            // picture at the same URL keeps showing the cached one until the disk cache is
            // cleared.
            RequestBuilder<Drawable> avatarRequest1 = Glide
                    .with(holder.imageuser1)
                    .load(val.ImageUser1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey("1"))
                    .error(drawableTeacher1);

            avatarRequest1.circleCrop().into(holder.imageuser1);

            // story ring: 1 = unseen (animated), 0 = seen, otherwise none
            int pd5 = dpToPx(5);
            // Story1 1 draws the animated ring and starts it if the background is an
            // AnimationDrawable, 0 draws the still ring, and any other value removes both. The
            // ring shows in the padding: dpToPx(5) at density 2.75 gives (int) 13.75 = 13 px on
            // each side.
            if (val.Story1 == 1) {
                holder.imageuser1.setPadding(pd5, pd5, pd5, pd5);
                holder.imageuser1.setBackgroundResource(R.drawable.storyd);
                Drawable bg = holder.imageuser1.getBackground();
                if (bg instanceof AnimationDrawable) {
                    ((AnimationDrawable) bg).start();
                }
            } else if (val.Story1 == 0) {
                holder.imageuser1.setPadding(pd5, pd5, pd5, pd5);
                holder.imageuser1.setBackgroundResource(R.drawable.storyd100);
            } else {
                holder.imageuser1.setPadding(0, 0, 0, 0);
                holder.imageuser1.setBackground(null);
            }


            // The three named roles use fixed asset images. Every other author loads "Image/" +
            // DegreeImageURL1 + ".png" from assets, so that field must name an asset file without
            // its extension.
            if ("Supervisor".equals(val.City1)) {
                Glide.with(holder.degreeuser1).load(Uri.parse("file:///android_asset/Image/c15.png")).into(holder.degreeuser1);
            } else if ("Controller".equals(val.City1)) {
                Glide.with(holder.degreeuser1).load(Uri.parse("file:///android_asset/Image/c16.png")).into(holder.degreeuser1);
            } else if ("DataCenter".equals(val.City1)) {
                Glide.with(holder.degreeuser1).load(Uri.parse("file:///android_asset/Image/c17.png")).into(holder.degreeuser1);
            } else {
                Glide.with(holder.degreeuser1).load(Uri.parse("file:///android_asset/Image/" + val.DegreeImageURL1 + ".png")).into(holder.degreeuser1);
            }


            // Arm1 works as two bits: 1 shows the Arm badge, 2 shows VIP, 3 shows both, and any
            // other value hides both.
            if (val.Arm1 == 1 || val.Arm1 == 3)
                holder.Arm1.setVisibility(View.VISIBLE);
            else
                holder.Arm1.setVisibility(View.GONE);

            if (val.Arm1 == 2 || val.Arm1 == 3)
                holder.VIP1.setVisibility(View.VISIBLE);
            else
                holder.VIP1.setVisibility(View.GONE);

            holder.nameuser1.setOnClickListener(v -> opener.OpenProfile(val.IDUser1));

            // With a story (Story1 0 or 1) the avatar opens StoryView for this user; otherwise it
            // opens the profile. MainQ.AC.EnableRefreshResume is cleared first whenever MainQ.AC
            // exists.
            holder.imageuser1.setOnClickListener(v -> {
                try {
                    if (MainQ.AC != null) MainQ.AC.EnableRefreshResume = false;
                    if (val.Story1 == 0 || val.Story1 == 1) {
                        Intent story = new Intent(context, StoryView.class);
                        story.putExtra("ID", val.IDUser1);
                        context.startActivity(story);
                        // After opening the story, that user's Story flag is set to 0 in this
                        // list, in MainQ.AC's adapter and in MainQR.AC's adapter, whether the user
                        // is first or second author there. No notify is sent, so rows show the
                        // still ring when they are next bound.
                        String selectedUserId = val.IDUser1;
                        try {
                            for (ListAD.SocialData socialData : items) {
                                if (selectedUserId.equals(socialData.IDUser1)) socialData.Story1 = 0;
                                if (selectedUserId.equals(socialData.IDUser2)) socialData.Story2 = 0;
                            }
                            if (MainQ.AC != null) {
                                for (ListAD.SocialData m : MainQ.AC.Ar.items) {
                                    if (selectedUserId.equals(m.IDUser1)) m.Story1 = 0;
                                    if (selectedUserId.equals(m.IDUser2)) m.Story2 = 0;
                                }
                            }
                            if (MainQR.AC != null) {
                                for (ListAD.SocialDataR socialDataR : MainQR.AC.Ar.getItems()) {
                                    if (selectedUserId.equals(socialDataR.IDUser)) {
                                        socialDataR.Story = 0;
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    } else {
                        opener.OpenProfile(val.IDUser1);
                    }
                } catch (Exception ignored) {
                }
            });

            // ================================================================
            // بخش اطلاعات کاربر ۲
            // ================================================================
            if ("0".equals(val.IDUser2)) {
                // IDUser2 "0" means the post has no second author, and the whole second-user line
                // stays hidden.
                holder.LineUser2.setVisibility(View.GONE);
            } else {
                holder.LineUser2.setVisibility(View.VISIBLE);

                // The second author's block repeats user 1's steps: name and city, fallback
                // avatar, story ring, role image, Arm and VIP badges, and the same avatar click
                // that marks that user's stories seen.
                holder.nameuser2.setText(val.Name2);
                holder.nameuser2.setTypeface(font);

                holder.cityuser2.setText(val.City2);
                holder.cityuser2.setTypeface(font);

                TextDrawable drawableTeacher2 = TextDrawable.builder()
                        .beginConfig()
                        .useFont(font)
                        .fontSize(55)
                        .withBorder(4)
                        .bold()
                        .endConfig()
                        .buildRoundRect(DataBase.NAME3(val.Name2), GetColor.ColorSet(val.Name2), 50);

                RequestBuilder<Drawable> avatarRequest2 = Glide
                        .with(holder.imageuser2)
                        .load(val.ImageUser2)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(new ObjectKey("1"))
                        .error(drawableTeacher2);

                avatarRequest2.circleCrop().into(holder.imageuser2);

                if (val.Story2 == 1) {
                    holder.imageuser2.setPadding(pd5, pd5, pd5, pd5);
                    holder.imageuser2.setBackgroundResource(R.drawable.storyd);
                    Drawable bg2 = holder.imageuser2.getBackground();
                    if (bg2 instanceof AnimationDrawable) {
                        ((AnimationDrawable) bg2).start();
                    }
                } else if (val.Story2 == 0) {
                    holder.imageuser2.setPadding(pd5, pd5, pd5, pd5);
                    holder.imageuser2.setBackgroundResource(R.drawable.storyd100);
                } else {
                    holder.imageuser2.setPadding(0, 0, 0, 0);
                    holder.imageuser2.setBackground(null);
                }

                if ("Supervisor".equals(val.City2)) {
                    Glide.with(holder.degreeuser2).load(Uri.parse("file:///android_asset/Image/c15.png")).into(holder.degreeuser2);
                } else if ("Controller".equals(val.City2)) {
                    Glide.with(holder.degreeuser2).load(Uri.parse("file:///android_asset/Image/c16.png")).into(holder.degreeuser2);
                } else if ("DataCenter".equals(val.City2)) {
                    Glide.with(holder.degreeuser2).load(Uri.parse("file:///android_asset/Image/c17.png")).into(holder.degreeuser2);
                } else {
                    Glide.with(holder.degreeuser2).load(Uri.parse("file:///android_asset/Image/" + val.DegreeImageURL2 + ".png")).into(holder.degreeuser2);
                }

                if (val.Arm2 == 1 || val.Arm2 == 3)
                    holder.Arm2.setVisibility(View.VISIBLE);
                else
                    holder.Arm2.setVisibility(View.GONE);

                if (val.Arm2 == 2 || val.Arm2 == 3)
                    holder.VIP2.setVisibility(View.VISIBLE);
                else
                    holder.VIP2.setVisibility(View.GONE);

                holder.nameuser2.setOnClickListener(v -> opener.OpenProfile(val.IDUser2));

                holder.imageuser2.setOnClickListener(v -> {
                    try {
                        if (MainQ.AC != null) MainQ.AC.EnableRefreshResume = false;
                        if (val.Story2 == 0 || val.Story2 == 1) {
                            Intent story = new Intent(context, StoryView.class);
                            story.putExtra("ID", val.IDUser2);
                            context.startActivity(story);
                            String selectedUserId = val.IDUser2;

                            try {
                                for (ListAD.SocialData socialData : items) {
                                    if (selectedUserId.equals(socialData.IDUser1)) socialData.Story1 = 0;
                                    if (selectedUserId.equals(socialData.IDUser2)) socialData.Story2 = 0;
                                }

                                if (MainQ.AC != null) {
                                    for (ListAD.SocialData m : MainQ.AC.Ar.items) {
                                        if (selectedUserId.equals(m.IDUser1)) m.Story1 = 0;
                                        if (selectedUserId.equals(m.IDUser2)) m.Story2 = 0;
                                    }
                                }

                                if (MainQR.AC != null) {
                                    for (ListAD.SocialDataR socialDataR : MainQR.AC.Ar.getItems()) {
                                        if (selectedUserId.equals(socialDataR.IDUser)) {
                                            socialDataR.Story = 0;
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        } else {
                            opener.OpenProfile(val.IDUser2);
                        }
                    } catch (Exception ignored) {
                    }
                });
            }

            // ================================================================
            // پردازش محتوا و زیرنویس‌ها
            // ================================================================
            holder.TextData.setText(val.Command);
            // Text size and typeface come from the post. A bad Font value is ignored and the
            // previous typeface stays.
            holder.TextData.setTextSize(val.Size);
            try {
                holder.TextData.setTypeface(val.Font);
            } catch (Exception e) { }

            holder.TextTag.setText(val.TAG);
            holder.TextTag.setTypeface(font);


            // Private posts show the close-friend icon and label, and public posts hide both.
            if (val.Private) {
                holder.closeFriend.setVisibility(View.VISIBLE);
                holder.closeFriendTXT.setVisibility(View.VISIBLE);
                holder.closeFriendTXT.setTypeface(font);
            } else {
                holder.closeFriend.setVisibility(View.GONE);
                holder.closeFriendTXT.setVisibility(View.GONE);
            }

            holder.countlike.setText(String.valueOf(val.CountLike));
            holder.countlike.setTypeface(font);

            holder.countcommand.setText(String.valueOf(val.CountCommand));
            holder.countcommand.setTypeface(font);

            holder.countView.setText(String.valueOf(val.CountView));
            holder.countView.setTypeface(font);

            // Equal create and update times show the "new" badge, TOP as its own icon, and only
            // the create date. Otherwise a TOP post shows the topost image in ISNew instead, the
            // update line appears, and LineLIKE gets 20 px of top padding to make room.
            if (val.DateTimeUpdate.equals(val.DateTimeCreate)) {
                holder.ISNew.setVisibility(View.VISIBLE);
                holder.ISNew.setImageResource(R.drawable.newpost);

                if (val.TOP)
                    holder.TOP.setVisibility(View.VISIBLE);
                else
                    holder.TOP.setVisibility(View.GONE);

                holder.dateTimeCreate.setText(val.DateTimeCreate);
                holder.dateTimeCreate.setTypeface(font);
                holder.LineUpdate.setVisibility(View.GONE);
                holder.LineLIKE.setPadding(0, 0, 0, 0);
            } else {
                if (val.TOP) {
                    holder.TOP.setVisibility(View.GONE);
                    holder.ISNew.setVisibility(View.VISIBLE);
                    holder.ISNew.setImageResource(R.drawable.topost);
                } else {
                    holder.ISNew.setVisibility(View.GONE);
                    holder.TOP.setVisibility(View.GONE);
                }

                holder.LineUpdate.setVisibility(View.VISIBLE);

                holder.dateTimeUpdate.setText(val.DateTimeUpdate);
                holder.dateTimeUpdate.setTypeface(font);
                holder.dateTimeCreate.setText(val.DateTimeCreate);
                holder.dateTimeCreate.setTypeface(font);

                holder.LineLIKE.setPadding(0, 20, 0, 0);
            }

            // In delete-selection mode, selected entries get the check mark and a red background,
            // which replaces the role background set above. Unselected entries keep that
            // background.
            if (MainQ.ModeRemoveAll) {
                if (val.select) {
                    holder.checked.setVisibility(View.VISIBLE);
                    holder.LinerMain.setBackgroundColor(Color.RED);
                } else {
                    holder.checked.setVisibility(View.GONE);
                }
            }

            // ImagePost "0" means the post has no media. Any other value is routed by the
            // lower-cased TypeMedia; unknown types hide all media views.
            if ("0".equals(val.ImagePost)) {
                holder.lineVideo.setVisibility(View.GONE);
                holder.ImagePost.setVisibility(View.GONE);
                holder.LineMusic.setVisibility(View.GONE);
            } else {
                // safeLower turns a null type into "", so such a post falls through to the final
                // else and shows no media.
                String wav = safeLower(val.TypeMedia);
                if ("jpg".equals(wav) || "png".equals(wav) || "jpeg".equals(wav)) {
                    holder.ImagePost.setVisibility(View.VISIBLE);
                    holder.ImagePost.setAdjustViewBounds(true);
                    holder.lineVideo.setVisibility(View.GONE);
                    holder.LineMusic.setVisibility(View.GONE);
                    // bindPosition is re-read from RecyclerView here, so the Glide callbacks below
                    // compare against the adapter's own view of this row.
                    holder.bindPosition = holder.getBindingAdapterPosition();
                    holder.TEXTMB.setVisibility(View.GONE);
                    holder.BTNMB.setVisibility(View.GONE);
                    holder.ImagePost.setImageDrawable(null);
                    holder.ImagePost.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ViewGroup.LayoutParams params = holder.ImagePost.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    // Height rule: WRAP_CONTENT by default, the stored Hight only when the list
                    // has exactly one item, and a fixed 200 px in compact lists. Example: a 3-item
                    // feed with Hight 810 still wraps, while a single-post screen gets 810.
                    if (val.Hight != 0 && items.size() == 1)
                        params.height = val.Hight;

                    if (isList) {

                        params.height = 200;
                        holder.ImagePost.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        holder.TextData.setTextSize(13);
                    }

                    holder.ImagePost.setLayoutParams(params);

                    //  بازسازی ImagePost تا ترتیب صفحه درست محاسبه شود
                    holder.ImagePost.requestLayout();

                    // EnableLoad with mode 2 and the media size may rewrite the URL. The result is
                    // stored back into val.ImagePost, so later binds, the music queue and the
                    // download menu all see the rewritten value.
                    val.ImagePost = ImageDownload.EnableLoad(val.ImagePost, 2, val.SizeMedia);
                    String imageURL = val.ImagePost;
                    // A URL containing "x=" is treated as not yet loaded. The size label and
                    // download button appear, and the full image is fetched only when the button
                    // is tapped.
                    if (imageURL.contains("x=")) {
                        holder.TEXTMB.setVisibility(View.VISIBLE);
                        holder.TEXTMB.setText(ImageDownload.GETSIZETEXT(val.SizeMedia));
                        holder.TEXTMB.setTypeface(font);
                        holder.ImagePost.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.BTNMB.setVisibility(View.VISIBLE);


                        holder.BTNMB.setImageResource(R.drawable.downloadicon);
                        holder.BTNMB.setOnClickListener(v -> {
                            // AcceptLoad turns the pending URL into the one to fetch. The button
                            // shows the loading animation until the bitmap arrives, and on success
                            // both button and label are hidden.
                            String acceptedURL = ImageDownload.AcceptLoad(imageURL);
                            holder.ImagePost.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            Glide.with(holder.itemView)
                                    .load(AdapterALL.LoadingLoad(context))
                                    .into(holder.BTNMB);
                            Glide.with(holder.itemView)
                                    .asBitmap()
                                    .load(acceptedURL)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .signature(new ObjectKey("1"))
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            // If the holder was rebound to another position while
                                            // loading, the bitmap is dropped so it never shows on
                                            // the wrong post.
                                            if (holder.bindPosition != holder.getBindingAdapterPosition()) {
                                                return;
                                            }
                                            holder.BTNMB.setVisibility(View.GONE);
                                            holder.TEXTMB.setVisibility(View.GONE);

                                            holder.ImagePost.setImageBitmap(resource);

                                            try {
                                                // With no stored height, the height is scaled to
                                                // screen width and saved on the entry. Example:
                                                // width 1080 and a 800 x 600 bitmap give 1080 * 600
                                                // / 800 = 810. The layout is changed only when the
                                                // list holds a single item.
                                                if (!isList && val.Hight == 0) {
                                                    int iw = resource.getWidth();
                                                    int ih = resource.getHeight();

                                                    val.Hight = AdapterR.this.width * ih / iw;
                                                    if (items.size() == 1) {
                                                        holder.ImagePost.getLayoutParams().height = val.Hight;
                                                        holder.ImagePost.requestLayout();
                                                    }
                                                }
                                            } catch (Exception ignored) {
                                            }

                                            //  بازسازی بعد از تنظیم bitmap
                                            holder.ImagePost.requestLayout();
                                        }

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            if (holder.bindPosition != holder.getBindingAdapterPosition()) {
                                                return;
                                            }
                                            holder.ImagePost.setImageResource(R.drawable.load);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                        });
                    } else {
                        // Rows whose URL needs no confirmation get their click listener cleared,
                        // so a listener left from a reused holder cannot start an old download.
                        holder.BTNMB.setOnClickListener(null);
                    }

                    // Clearing again right before the request makes sure the new load replaces
                    // anything still pending on ImagePost.
                    Glide.with(holder.itemView).clear(holder.ImagePost);

                    Glide.with(holder.itemView)
                            .asBitmap()
                            .load(imageURL)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .signature(new ObjectKey("1"))
                            .placeholder(AdapterALL.Loading())
                            .error(AdapterALL.Loading())
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    if (holder.bindPosition != holder.getBindingAdapterPosition()) {
                                        return true;
                                    }
                                    holder.ImagePost.setImageResource(R.drawable.load);
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    if (holder.bindPosition != holder.getBindingAdapterPosition()) {
                                        return true;
                                    }


                                    try {
                                        if (!isList && val.Hight == 0) {
                                            int iw = resource.getWidth();
                                            int ih = resource.getHeight();

                                            val.Hight = AdapterR.this.width * ih / iw;
                                            if (items.size() == 1) {
                                                holder.ImagePost.getLayoutParams().height = val.Hight;
                                                holder.ImagePost.requestLayout();
                                            }
                                        }
                                    } catch (Exception ignored) {
                                    }

                                    // بازسازی ImagePost تا ترتیب صفحه درست محاسبه شود
                                    holder.ImagePost.requestLayout();
                                    return false;
                                }
                            })
                            .into(holder.ImagePost);

                } else if ("mp3".equals(wav) || "3gp".equals(wav)) {

                    // mp3 and 3gp posts use the music line: size label, file name in the music
                    // font, and a round-cornered cover whose URL is the media path with ".mp3"
                    // replaced by ".jpg".
                    holder.ImagePost.setVisibility(View.GONE);
                    holder.lineVideo.setVisibility(View.GONE);

                    holder.LineMusic.setVisibility(View.VISIBLE);
                    holder.TEXTMB.setVisibility(View.VISIBLE);
                    holder.TEXTMB.setText(ImageDownload.GETSIZETEXT(val.SizeMedia));
                    holder.TEXTMB.setTypeface(font);
                    holder.TEXTMUS.setText(val.NameFile);
                    holder.TEXTMUS.setTypeface(musicFont);
                    holder.BackImage.setVisibility(View.VISIBLE);

                    String imgMu = val.ImagePost.replace(".mp3", ".jpg");

                    Glide.with(holder.itemView)
                            .load(imgMu)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .signature(new ObjectKey("1"))
                            .placeholder(R.drawable.defmu)
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(100)))
                            .into(holder.BackImage);

                    // the waveform is requested unless this is an offline, non-header list
                    try {
                        // If val.wav is missing, a GetWavQ request is sent with
                        // ImagePost`IDPost%%flag, where the flag is 1 for header lists. If val.wav
                        // is present, the samples are drawn at once.
                        if (isOffline && !isHeader && inv == 0) {

                        } else {
                            if (val.wav == null) {
                                Data.DownloadStringOfflineAccespt("GetWavQ", val.ImagePost + "`" + val.IDPost + "%%" + (isHeader ? "1" : "0"));
                            } else {
                                holder.waveSeekBar.setSampleFrom(val.wav);
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    // The wave bar's tag holds the post id. A play click later replaces it with
                    // the media path.
                    holder.waveSeekBar.setTag(val.IDPost);

                    // A row counts as the current track when a player exists and its path equals
                    // Sync.PATHPLAYMEDIA. isPlaying is read in its own try so a failing player is
                    // treated as not playing.
                    boolean isCurrentMusic = (Sync.mediaPlayer != null) && val.ImagePost.equals(Sync.PATHPLAYMEDIA);
                    boolean isActuallyPlaying = false;
                    try {
                        isActuallyPlaying = isCurrentMusic &&
                                (Sync.mediaPlayer != null) &&
                                Sync.mediaPlayer.isPlaying();
                    } catch (Exception ignored) {
                    }

                    if (isActuallyPlaying) {
                        try {
                            // Progress works in whole seconds. Example: a 215,000 ms duration
                            // gives a maximum of 215, and the loop started next keeps the bar
                            // moving.
                            holder.waveSeekBar.setMaxProgress(
                                    (int) (Sync.mediaPlayer.getDuration() / 1000L));
                            holder.playButton.setImageResource(R.drawable.pause);
                        } catch (Exception ignored) {
                        }
                        startAudioProgressLoop(holder, val);
                    } else {
                        // When not playing, 3gp posts show the microphone icon and others the play
                        // icon. The bar goes back to the saved ProgressMusic if this track is
                        // loaded, or to 0 if not.
                        holder.playButton.setImageResource(
                                "3gp".equals(wav)
                                        ? R.drawable.microphone
                                        : R.drawable.play);
                        holder.waveSeekBar.setProgress(isCurrentMusic ? val.ProgressMusic : 0);
                    }

                    holder.waveSeekBar.setOnProgressChanged(new SeekBarOnProgressChanged() {
                        @Override
                        public void onProgressChanged(@NonNull WaveformSeekBar waveformSeekBar, float v, boolean b) {
                            // Only user drags (b true) on the loaded track seek the player. The
                            // float is cut to whole seconds before it is turned into milliseconds:
                            // 30.7 becomes 30, then 30000.
                            if (b && Sync.mediaPlayer != null && val.ImagePost.equals(Sync.PATHPLAYMEDIA)) {
                                try {
                                    Sync.mediaPlayer.seekTo((int) v * 1000L);
                                } catch (Exception ignored) { }
                            }
                        }
                    });

                    holder.playButton.setOnClickListener(v -> {
                        try {
                            // Tapping the track that is playing stops it, fully releasing the
                            // player, resets the icon, cancels the progress loop and refreshes the
                            // player bar. It does not pause.
                            if (Sync.mediaPlayer != null && Sync.mediaPlayer.isPlaying()
                                    && val.ImagePost.equals(Sync.PATHPLAYMEDIA)) {
                                stopMusicPlayback();
                                holder.playButton.setImageResource(
                                        "3gp".equals(safeLower(val.TypeMedia))
                                                ? R.drawable.microphone
                                                : R.drawable.play);
                                holder.cancelProgressLoop();
                                refreshPlayerUi();
                                return;
                            }

                            // Sets the player-bar data: cover, name, and a save name of
                            // Name-IDPost-Social.ext. Example: ".../song.mp3" becomes
                            // "song@@@mp3", and element [1] gives "mp3".
                            Sync.ImageMEDIA = val.ImagePost.replace(".mp3", ".jpg");
                            Sync.NameMEDIA = val.NameFile;
                            String[] DD = val.ImagePost.split("/");
                            String D1 = DD[DD.length - 1].replace(".", "@@@");
                            String[] DD2 = D1.split("@@@");
                            D1 = DD2[1];
                            Sync.NameSaveMEDIA = Sync.NameMEDIA + "-" + val.IDPost + "-Social." + D1;

                            // The queue is rebuilt from this adapter's mp3 entries before a new
                            // player is prepared for the tapped entry. The old player is released
                            // inside prepareMusicPlayerFor.
                            buildMusicQueue();
                            prepareMusicPlayerFor(val);

                            holder.playButton.setImageResource(R.drawable.pause);
                            holder.waveSeekBar.setTag(val.ImagePost);

                            EV = new Player.Listener() {
                                @Override
                                public void onPlaybackStateChanged(int state) {
                                    try {
                                        // The listener acts only when the state moves into READY
                                        // or BUFFERING from a different state.
                                        // prepareMusicPlayerFor resets LastStateMEDIA to -1, so
                                        // the first such change passes; repeated callbacks in the
                                        // same state are ignored.
                                        if ((state == Player.STATE_READY || state == Player.STATE_BUFFERING)
                                                && Sync.LastStateMEDIA != state) {
                                            Sync.LastStateMEDIA = state;
                                            // Playback starts only when
                                            // PlayerCheck.requestAudioFocus returns true. The
                                            // duration is set as the bar maximum, PauseMusic
                                            // becomes true, and the progress loop starts for this
                                            // holder.
                                            if (PlayerCheck.requestAudioFocus())
                                                Sync.mediaPlayer.play();
                                            holder.waveSeekBar.setMaxProgress(
                                                    (int) (Sync.mediaPlayer.getDuration() / 1000));
                                            holder.playButton.setImageResource(R.drawable.pause);
                                            Sync.PauseMusic = true;
                                            refreshPlayerUi();
                                            startAudioProgressLoop(holder, val);
                                        }
                                        // At STATE_ENDED the player is released and the bar
                                        // refreshed. Because the player is now null, the running
                                        // progress loop resets this row to the play icon on its
                                        // next tick.
                                        if (state == Player.STATE_ENDED) {
                                            stopMusicPlayback();
                                            refreshPlayerUi();
                                        }
                                    } catch (Exception ignored) { }
                                }
                            };
                            // The listener is attached before prepare, so the first state change
                            // is seen. PauseMusic stays false until the listener reports the
                            // player ready.
                            Sync.mediaPlayer.addListener(EV);
                            Sync.PauseMusic = false;
                            Sync.mediaPlayer.prepare();
                            refreshPlayerUi();
                        } catch (Exception ignored) { }
                    });

                } else if ("mp4".equals(wav)) {

                    // Video rows show the name and size, the video box with the play button, and a
                    // thumbnail whose URL is the media path with ".mp4" replaced by ".jpg".
                    holder.TEXTMB.setVisibility(View.VISIBLE);
                    holder.TEXTMB.setText(val.NameFile + "\n" + ImageDownload.GETSIZETEXT(val.SizeMedia));
                    holder.TEXTMB.setTypeface(font);

                    holder.lineVideo.setVisibility(View.VISIBLE);
                    holder.ImagePost.setVisibility(View.GONE);
                    holder.PlayVideo.setVisibility(View.VISIBLE);



                    // thumbnail is the post path with .jpg instead of .mp4
                    String img = val.ImagePost.replace(".mp4", ".jpg");

                    Glide.with(holder.itemView)
                            .asBitmap()
                            .load(img)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .signature(new ObjectKey("1"))
                            .placeholder(AdapterALL.Loading())
                            .error(AdapterALL.Loading())
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    try {
                                        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(resource.getWidth(), resource.getHeight());
                                        holder.videoView.setLayoutParams(p);
                                    } catch (Exception ignored) {
                                    }

                                    return false;
                                }
                            })
                            .into(holder.thumbVideo);

                    holder.PlayVideo.setOnClickListener(v -> {
                        try {
                            // Any playing audio is closed first, so music and inline video never
                            // play together.
                            if (Sync.mediaPlayer != null && Sync.mediaPlayer.isPlaying()) {
                                PlayerCheck.Close();
                                refreshPlayerUi();
                            }
                        } catch (Exception ignored) {
                        }

                        try {
                            // The previous inline player is stopped and released before a new one
                            // is built and stored in Sync.playerMEDIA. The new one uses adaptive
                            // track selection and is attached to this row's PlayerView.
                            stopInlineVideoPlayer();

                            holder.PlayVideo.setVisibility(View.GONE);
                            holder.thumbVideo.animate().alpha(0f).setDuration(300L);

                            DefaultTrackSelector loadC = new DefaultTrackSelector(context, new AdaptiveTrackSelection.Factory());
                            Sync.playerMEDIA = new ExoPlayer.Builder(context).setTrackSelector(loadC).build();

                            holder.videoView.setPlayer(Sync.playerMEDIA);

                            holder.TEXTMB.setText("Loading ...");
                            Sync.playerMEDIA.addListener(new Player.Listener() {
                                @Override
                                public void onPlaybackStateChanged(int state) {
                                    try {
                                        // Once ready or buffering, the video plays, the thumbnail
                                        // fades out and the countdown starts. IDLE or ENDED fades
                                        // the thumbnail back in, shows the play button and
                                        // restores the name and size label.
                                        if (state == Player.STATE_READY || state == Player.STATE_BUFFERING) {

                                            Sync.playerMEDIA.play();
                                            holder.PROGRESSVIDEO.setVisibility(View.GONE);
                                            VideoPlay = true;
                                            startVideoCountdown(holder, val);
                                            holder.PlayVideo.setVisibility(View.GONE);

                                            holder.thumbVideo.animate().alpha(0f).setDuration(300L);

                                        }
                                        if (state == Player.STATE_IDLE || state == Player.STATE_ENDED) {

                                            holder.PlayVideo.setVisibility(View.VISIBLE);

                                            holder.thumbVideo.animate().alpha(1f).setDuration(300L);

                                            VideoPlay = false;
                                            holder.TEXTMB.setText(val.NameFile + "\n" + ImageDownload.GETSIZETEXT(val.SizeMedia));
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            });

                            // RequestPlay gives either a short progress value or a playable link.
                            // DOWNLOADANDSHOWVIDEO tells the two apart by length.
                            String L = VideoDownload.RequestPlay(val.ImagePost, val.IDUser1);
                            DOWNLOADANDSHOWVIDEO(holder, val.ImagePost, L, val.IDUser1);


                        } catch (Exception ignored) {
                        }


                    });

                    holder.videoView.setOnClickListener(v -> {
                        try {
                            // Tapping the video toggles pause and play on the shared player. It
                            // does nothing when no player exists yet.
                            if (Sync.playerMEDIA == null) return;


                            if (Sync.playerMEDIA.isPlaying()) {

                                Sync.playerMEDIA.pause();
                                VideoPlay = false;
                                // Pausing sets VideoPlay false, so the countdown's next tick takes
                                // its else branch and restores the name, play button and
                                // thumbnail.
                                VideoPos = Long.MAX_VALUE;
                                holder.PlayVideo.setVisibility(View.VISIBLE);

                                holder.thumbVideo.animate().alpha(1f).setDuration(300L);

                            } else {

                                holder.PlayVideo.setVisibility(View.GONE);
                                holder.thumbVideo.animate().alpha(0f).setDuration(300L);

                                Sync.playerMEDIA.play();
                                VideoPlay = true;
                                startVideoCountdown(holder, val);
                            }

                        } catch (Exception ignored) {
                        }
                    });


                } else {
                    holder.lineVideo.setVisibility(View.GONE);
                    holder.ImagePost.setVisibility(View.GONE);
                    holder.LineMusic.setVisibility(View.GONE);
                }
            }

            // Compact lists hide the menu button. Elsewhere it opens MessageClick and gives a 10
            // ms vibration, using VibrationEffect on API 26 and later.
            if (!isList) {
                holder.Menu.setVisibility(View.VISIBLE);

                holder.Menu.setOnClickListener(v -> {
                    try {
                        MessageClick(val, position);
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(10);
                        }
                    } catch (Exception ignored) {
                    }
                });
            } else
                holder.Menu.setVisibility(View.GONE);

            holder.LinerMain.setOnLongClickListener(v -> {
                try {
                    // A long press on a post where the current user is either author turns on
                    // delete-selection mode with this entry selected, swaps the send icon to
                    // delete, and rebinds all rows.
                    if (val.IDUser1.equals(Sync.RUNIDUSER) || (val.IDUser2.equals(Sync.RUNIDUSER))) {
                        val.select = true;
                        MainQ.ModeRemoveAll = true;
                        MainQ.AC.ModeRemoveAllFirst = true;
                        MainQ.AC.Send.setImageResource(R.drawable.delete);
                        MainQ.AC.Vibrate(100);
                        notifyDataSetChanged();
                    }
                } catch (Exception ignored) {
                }

                // Returning false leaves the long press unconsumed, so Android also delivers a
                // click on release. ModeRemoveAllFirst lets the click handler ignore that one
                // click.
                return false;
            });

            holder.LinerMain.setOnClickListener(v -> {

                // In selection mode a click toggles the entry. Deselecting the last selected entry
                // switches the icon back to edit and leaves the mode after 200 ms. Entries the
                // user does not own cannot be selected and show a toast.
                if (MainQ.ModeRemoveAll) {
                    if (MainQ.AC.ModeRemoveAllFirst) {
                        MainQ.AC.ModeRemoveAllFirst = false;
                        return;
                    }

                    if (val.select) {

                        MainQ.AC.Vibrate(30);

                        val.select = false;
                        notifyDataSetChanged();
                        int Cn = 0;
                        // The selection count comes from MainQ.AC.Li, not from this adapter's
                        // items, so the mode ends according to that list.
                        for (ListAD.SocialData s : MainQ.AC.Li) {
                            if (s.select) Cn++;
                        }
                        if (Cn == 0) {
                            MainQ.AC.Send.setImageResource(R.drawable.edit);

                            MainQ.AC.handler = new Handler();
                            MainQ.AC.handler.postDelayed(() -> {

                                        MainQ.ModeRemoveAll = false;
                                        MainQ.AC.Vibrate(15);

                                    }, 200L
                            );
                        }

                    } else if (val.IDUser1.equals(Sync.RUNIDUSER) || (val.IDUser2.equals(Sync.RUNIDUSER))) {

                        val.select = true;
                        notifyDataSetChanged();
                        MainQ.AC.Vibrate(80);

                    } else {
                        ToastC.ToastShow("این پست مطعلق به شما نیست امکان انتخاب برای حذف وجود ندارد");
                    }

                } else {
                    // Outside selection mode a click hands the row position to
                    // MainQ.AC.SelectItem.
                    MainQ.AC.SelectItem(position);
                }
            });
        } catch (Exception ignored) {
        }

        // load the next page when the list is close to its end
        int threshold = 5;
        // Pagination trigger. With 20 items, binding position 16 gives 21 > 20 and calls Load,
        // while position 15 gives 20 and does not. Load itself returns early while a request is
        // pending or the list is short.
        if (position + threshold > items.size()) {
            Load();
        }
    }

    // توابع مربوط به پخش موزیک
    private void startAudioProgressLoop(@NonNull ViewHolder holder, ListAD.SocialData val) {
        // Polls the shared audio player every 500 ms and writes the position in seconds to the
        // wave bar. The loop ends on its own when the player stops playing, is released or
        // switches to another track.
        holder.cancelProgressLoop();
        holder.progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // A holder no longer bound to any position stops the loop without touching its
                    // views.
                    if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // If the player is gone or now plays another path, this row resets to the play
                    // icon and zero progress, and the loop ends.
                    if (Sync.mediaPlayer == null ||
                            Sync.PATHPLAYMEDIA == null ||
                            !Sync.PATHPLAYMEDIA.equals(val.ImagePost)) {
                        holder.playButton.setImageResource(R.drawable.play);
                        holder.waveSeekBar.setProgress(0);
                        return;
                    }

                    int progress = (int) (Sync.mediaPlayer.getCurrentPosition() / 1000L);
                    holder.waveSeekBar.setProgress(progress);
                    // The position is saved on the entry, so a later bind of this row restores the
                    // bar through ProgressMusic.
                    val.ProgressMusic = progress;

                    if (Sync.mediaPlayer.isPlaying()) {
                        // The next tick is posted only while playing. After a pause the loop stops
                        // and a new play must start it again.
                        holder.progressRunnable = this;
                        mainHandler.postDelayed(this, 500);
                    }
                } catch (Exception ignored) { }
            }
        };


        mainHandler.post(holder.progressRunnable);
    }

    /**
     * Sync.ListMusic is rebuilt from every mp3 entry in this adapter; 3gp voice posts are left
     * out. Title is a fixed prefix plus the post id.
     */
    private void buildMusicQueue() {
        Sync.ListMusic.clear();

        for (ListAD.SocialData social : items) {
            if (!"mp3".equals(safeLower(social.TypeMedia))) continue;

            ListAD.LSMusic music = new ListAD.LSMusic();
            music.Link = social.ImagePost;
            music.Title = "شبکه " + social.IDPost;

            String[] splitCover = social.ImagePost.split("/");
            String last = splitCover[splitCover.length - 1];
            // The extension is the text after the first dot of the last path part. Example: "Song"
            // with IDPost 42 and ".../a.mp3" gives the save name "Song-42-Social.mp3".
            String ext = last.replace(".", "@@@").split("@@@")[1];

            music.Name = social.NameFile;
            music.Image = social.ImagePost.replace(".mp3", ".jpg");
            music.NameSave = music.Name + "-" + social.IDPost + "-Social." + ext;
            Sync.ListMusic.add(music);
        }
    }

    private void prepareMusicPlayerFor(@NonNull ListAD.SocialData val) {
        DefaultTrackSelector load = new DefaultTrackSelector(context);
        // The old player is released before Sync.mediaPlayer is replaced, so two players never sit
        // in the shared slot. The new path is recorded last, and the loops and isCurrentMusic
        // checks match against it.
        stopMusicPlayback();
        Sync.mediaPlayer = new ExoPlayer.Builder(context).setTrackSelector(load).build();
        MediaItem mediaItem = new MediaItem.Builder().setUri(val.ImagePost).build();
        Sync.mediaPlayer.setMediaItem(mediaItem);

        Sync.Wave = val.wav;

        // -1 matches no player state, so the listener's first READY or BUFFERING event is acted
        // on.
        Sync.LastStateMEDIA = -1;
        Sync.PATHPLAYMEDIA = val.ImagePost;
    }

    /**
     * Updates the player bar of the first screen found: MainQR.AC for header lists, otherwise
     * ShowAllPost, Invate and PagerViewImage in that order, and MainFirst.AC as the fallback.
     */
    private void refreshPlayerUi() {
        try {
            if (isHeader)
                PlayerCheck.Checkplayer(MainQR.AC);
            else if (ShowAllPost.AC != null)
                PlayerCheck.Checkplayer(ShowAllPost.AC);
            else if (Invate.AC != null)
                PlayerCheck.Checkplayer(Invate.AC);
            else if (PagerViewImage.AC != null)
                PlayerCheck.Checkplayer(PagerViewImage.AC);
            else
                PlayerCheck.Checkplayer(MainFirst.AC);
        } catch (Exception ignored) {
        }
    }

    /**
     * Detaches EV, stops and releases the shared audio player, and clears Sync.mediaPlayer. Every
     * later null check then treats music as stopped, and LastStateMEDIA goes back to -1.
     */
    private void stopMusicPlayback() {
        try {
            if (EV != null && Sync.mediaPlayer != null)
                Sync.mediaPlayer.removeListener(EV);
        } catch (Exception ignored) {
        }
        try {
            if (Sync.mediaPlayer != null) {
                try {
                    Sync.mediaPlayer.stop();
                } catch (Exception ignored) {
                }
                try {
                    Sync.mediaPlayer.release();
                } catch (Exception ignored) {
                }
                Sync.mediaPlayer = null;
            }
        } catch (Exception ignored) {
        }
        Sync.LastStateMEDIA = -1;
    }

    // توابع مربوط به پخش ویدئو
    void DOWNLOADANDSHOWVIDEO(@NonNull ViewHolder holder, String link, String L, String IDUser) {
        // L of five characters or fewer, or null, is a download progress value such as "42", and a
        // background poller waits for the file. A longer L is a playable link, loaded into the
        // shared player right away.
        try {
            // not ready yet: L holds the download progress
            if (L == null || L.length() <= 5) {
                holder.PROGRESSVIDEO.setVisibility(View.VISIBLE);
                try {
                    // The progress bar gets L as an integer. A null or non-numeric value throws,
                    // is ignored, and the bar stays where it was.
                    holder.PROGRESSVIDEO.setProgress(Integer.parseInt(L));
                } catch (Exception ignored) {
                }
                // Put Data For Thread And Run
                LINKRENDER = link;
                IDPOST = IDUser;

                // A second call while the poller runs only overwrites LINKRENDER and IDPOST, and
                // the running thread picks up the new link on its next tick.
                if (!RunThreadVideo) {
                    RunThreadVideo = true;
                    new Thread(() -> {
                        try {
                            do {
                                try {
                                    Thread.sleep(1000L);
                                } catch (InterruptedException ignored) {
                                }
                                // Every second the poller reads the latest link. An empty link,
                                // set when another call received a ready link, ends the thread.
                                String pendingLink = LINKRENDER;
                                if (pendingLink == null || pendingLink.length() <= 0) {
                                    return;
                                }
                                String playAnswer = VideoDownload.RequestPlay(pendingLink, IDPOST);

                                // Downloaded
                                if (playAnswer != null && playAnswer.length() > 5) {
                                    // LINKRENDER is cleared before the main-thread load is posted,
                                    // so another call made meanwhile sees no pending link.
                                    LINKRENDER = "";

                                    mainHandler.post(() -> {
                                        try {
                                            holder.PROGRESSVIDEO.setVisibility(View.GONE);
                                            // By the time the file is ready the player may have
                                            // been released, so the item is set only if
                                            // Sync.playerMEDIA still exists.
                                            if (Sync.playerMEDIA != null) {
                                                MediaItem mediaItem = MediaItem.fromUri(playAnswer);
                                                Sync.playerMEDIA.setMediaItem(mediaItem);
                                                Sync.playerMEDIA.prepare();
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    });
                                    return;
                                }
                                // A short answer is the progress, shown on the main thread, and
                                // the loop goes on.
                                String progressText = playAnswer;
                                mainHandler.post(() -> {
                                    try {
                                        holder.PROGRESSVIDEO.setProgress(Integer.parseInt(progressText));
                                    } catch (Exception ignored) {
                                    }
                                });
                            } while (true);
                        } catch (Exception ignored) {
                        } finally {
                            // The flag is reset in finally, even after an exception, so a later
                            // request can start a fresh poller.
                            RunThreadVideo = false;
                        }
                    }).start();
                }
            } else {
                // L is the playable link. A running poller is stopped, so it does not later load
                // an earlier video into this player.
                LINKRENDER = "";
                MediaItem mediaItem = MediaItem.fromUri(L);
                holder.PROGRESSVIDEO.setVisibility(View.GONE);
                // Sync.playerMEDIA is used without a null check. If it is null the exception is
                // swallowed by the outer try.
                Sync.playerMEDIA.setMediaItem(mediaItem);
                Sync.playerMEDIA.prepare();
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Shows the seconds left of the inline video on TEXTMB every 500 ms while VideoPlay is true.
     * When VideoPlay turns false it restores the label, play button and thumbnail once and stops.
     */
    private void startVideoCountdown(@NonNull ViewHolder holder, ListAD.SocialData val) {
        VideoPlay = true;

        try {
            VideoDuration = Sync.playerMEDIA != null ? Sync.playerMEDIA.getDuration() : 0;
        } catch (Exception e) {
            VideoDuration = 0;
        }
        VideoPos = 0;

        holder.cancelProgressLoop();

        holder.progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (VideoPlay && Sync.playerMEDIA != null) {
                        VideoPos = Sync.playerMEDIA.getCurrentPosition();
                        // Remaining whole seconds. Example: duration 95,000 ms at position 12,000
                        // ms shows 83.
                        long remaining = (VideoDuration - VideoPos) / 1000L;

                        String L = remaining + "";
                        // A remaining value of five or more characters, such as 10000 or -1234, is
                        // taken as an unknown duration: the duration is read again and "Loading
                        // ..." is shown until a usable value arrives.
                        if (L.length() > 4) {
                            VideoDuration = Sync.playerMEDIA.getDuration();
                            holder.TEXTMB.setText("Loading ...");
                        } else {
                            holder.TEXTMB.setText(String.valueOf((remaining)));
                        }

                        if (VideoPlay && Sync.playerMEDIA != null) {
                            holder.progressRunnable = this;
                            mainHandler.postDelayed(this, 500);
                        }
                    } else {
                        holder.TEXTMB.setText(val.NameFile + "\n" + ImageDownload.GETSIZETEXT(val.SizeMedia));
                        holder.PlayVideo.setVisibility(View.VISIBLE);

                        holder.thumbVideo.setVisibility(View.VISIBLE);
                        holder.thumbVideo.animate().alpha(1f).setDuration(300L);
                    }
                } catch (Exception ignored) {
                }
            }
        };
        mainHandler.post(holder.progressRunnable);
    }

    /**
     * Runs only on detach, and stops the shared inline player just when all three conditions below
     * show this row is the one using it.
     */
    private void stopInlineVideoIfNeeded(@NonNull ViewHolder holder) {
        try {
            // A hidden PlayVideo button means this row started playback or loading. Detaching a
            // row whose button is still visible leaves the shared player alone, because it may
            // belong to another row. Rows not showing the shared player are also left alone.
            if (Sync.playerMEDIA != null && holder.PlayVideo.getVisibility() == View.GONE
                    && holder.lineVideo.getVisibility() == View.VISIBLE
                    && holder.videoView.getPlayer() == Sync.playerMEDIA) {
                stopInlineVideoPlayer();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Stops and releases the shared inline player and clears the slot. Setting VideoPlay false
     * makes any running countdown restore its row on the next tick.
     */
    private void stopInlineVideoPlayer() {
        try {
            if (Sync.playerMEDIA != null) {
                try {
                    Sync.playerMEDIA.stop();
                } catch (Exception ignored) {
                }
                try {
                    Sync.playerMEDIA.release();
                } catch (Exception ignored) {
                }
                Sync.playerMEDIA = null;
            }
        } catch (Exception ignored) {
        }
        VideoPos = Long.MAX_VALUE;
        VideoPlay = false;
    }

    /**
     * Only the PlayerView link is cleared here. The shared player keeps running unless
     * stopInlineVideoIfNeeded already stopped it on detach.
     */
    private void clearMediaViews(@NonNull ViewHolder holder) {
        try {
            holder.videoView.setPlayer(null);
        } catch (Exception ignored) {
        }
    }


    /**
     * Requests the next page of the main feed. It returns while MainQ.AC.Loading is set or while
     * this list has fewer than 10 items, and otherwise sets Loading, shows the loading line and
     * records the request before sending.
     */
    public void Load() {
        try {
            if (MainQ.AC.Loading) return;

            if (items.size() < 10) return;

            MainQ.AC.Loading = true;
            MainQ.AC.LoadLine.setVisibility(View.VISIBLE);
            // The request key is PartShow`LastItem, for example "X`120" for part X after item 120.
            // It is saved in LastRequest and sent as the SocialListMain argument.
            String TAG = MainQ.AC.PartShow + "`" + MainQ.LastItem;
            MainQ.AC.LastRequest = TAG;
            MainQ.BLOCKLoad();
            Data.DownloadString("SocialListMain", false, MainQ.AC.PartShow + "`" + MainQ.LastItem);
        } catch (Exception ignored) {
        }
    }

    // id is needed to distinguish different each row in a button grid
    @Override
    public long getItemId(int position) {
        // Returns the position itself as the id. Since stable ids are off, RecyclerView does not
        // use it to match rows.
        return position;
    }

    /**
     * Safe to call with null or an already closed cursor, and any close failure is swallowed. That
     * is why every query here closes its cursor through this method in finally.
     */
    private static void closeCursor(@Nullable Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception ignored) {
        }
    }

    // quotes a value for use inside a single-quoted SQL literal
    private static String escapeSql(@Nullable String value) {
        // Single quotes are doubled: O'Brien becomes O''Brien. String.valueOf turns null into the
        // text "null", so a null id is searched as that word.
        return String.valueOf(value).replace("'", "''");
    }

    private static int dpToPx(int dp) {
        // Converts with the system display density and truncates. Example: 5 dp at density 2.75
        // gives 13.75, which becomes 13.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private static String safeLower(@Nullable String value) {
        // Null becomes "", so media-type comparisons simply fail to match instead of throwing.
        return value == null ? "" : value.toLowerCase();
    }

    /**
     * Builds the long-menu for one post as a list of SelectItem entries. The entries depend on
     * ownership, privacy, co-authorship and the open screen, and each item's ID chooses the action
     * in the click switch below.
     */
    public void MessageClick(@NonNull ListAD.SocialData val, int position) {
        try {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View promptsView = li.inflate(R.layout.selectmessage, null);
            List<ListAD.SelectItem> socialList = new ArrayList<>();

            // Owner menu, shown when the current user is either author. A visible post offers hide
            // and boost (ID 2); a hidden post offers show, which also uses ID 2 and so sends
            // UpdatePost as well.
            if (val.IDUser1.equals(Sync.RUNIDUSER) || val.IDUser2.equals(Sync.RUNIDUSER)) {

                if ("0".equals(val.HidePost)) {
                    ListAD.SelectItem S2 = new ListAD.SelectItem();
                    S2.ID = 1;
                    S2.Image = "hide";
                    S2.Name = "پنهان سازی پست";
                    socialList.add(S2);

                    ListAD.SelectItem S3 = new ListAD.SelectItem();
                    S3.ID = 2;
                    S3.Image = "updatepost";
                    S3.Name = "بالابر پست - بروز رسانی";
                    socialList.add(S3);
                } else {
                    ListAD.SelectItem S2 = new ListAD.SelectItem();
                    S2.ID = 2;
                    S2.Image = "viewlarge";
                    S2.Name = "نمایش پست";
                    socialList.add(S2);
                }

                // Pinning, post info, adding to story and copying the link are offered only for
                // non-private posts.
                if (!val.Private) {
                    ListAD.SelectItem S1 = new ListAD.SelectItem();
                    S1.ID = 3;
                    S1.Image = "top";
                    S1.Name = "پست ثابت اول لیست";
                    socialList.add(S1);
                }


                ListAD.SelectItem S4 = new ListAD.SelectItem();
                S4.ID = 4;
                S4.Image = "barg";
                S4.Name = "برجسته سازی همیشگی این پست";
                socialList.add(S4);

                ListAD.SelectItem S22 = new ListAD.SelectItem();
                S22.ID = 14;
                S22.Image = "edit";
                S22.Name = "ویرایش پست";
                socialList.add(S22);


                ListAD.SelectItem S40 = new ListAD.SelectItem();
                S40.ID = 26;
                S40.Image = "gallerymin";
                S40.Name = "پس زمینه پست";
                socialList.add(S40);


                if (!val.Private) {
                    ListAD.SelectItem S17 = new ListAD.SelectItem();
                    S17.ID = 8;
                    S17.Image = "info";
                    S17.Name = "مشاهده اطلاعات پست";
                    socialList.add(S17);
                }


                ListAD.SelectItem S15 = new ListAD.SelectItem();
                S15.ID = 5;
                S15.Image = "invate";
                S15.Name = "دعوت کل Following";
                socialList.add(S15);

                // Converting to a shared post (ID 6) is offered only while the post has no second
                // author.
                if ("0".equals(val.IDUser2)) {
                    ListAD.SelectItem S16 = new ListAD.SelectItem();
                    S16.ID = 6;
                    S16.Image = "shairfirend";
                    S16.Name = "تبدیل پست مشترک";
                    socialList.add(S16);
                }

                if (!val.Private) {
                    ListAD.SelectItem S24 = new ListAD.SelectItem();
                    S24.ID = 200;
                    S24.Image = "storyadd";
                    S24.Name = "اضافه کردن به استوری";
                    socialList.add(S24);


                    ListAD.SelectItem S146 = new ListAD.SelectItem();
                    S146.ID = 20;
                    S146.Image = "upmenu";
                    S146.Name = "لینک پست";
                    socialList.add(S146);
                }


                ListAD.SelectItem S6 = new ListAD.SelectItem();
                S6.ID = 7;
                S6.Image = "delete";
                S6.Name = "حذف کامل پست";
                socialList.add(S6);
            } else {

                if (!val.Private) {
                    ListAD.SelectItem S17 = new ListAD.SelectItem();
                    S17.ID = 8;
                    S17.Image = "info";
                    S17.Name = "مشاهده اطلاعات پست";
                    socialList.add(S17);
                }

                // Others' single-author posts. Profile and all-posts entries appear only when
                // neither PagerViewImage nor ShowAllPost is open, and all-posts also needs
                // MainQ.AC not already showing a "QYou`" part.
                if ("0".equals(val.IDUser2)) {

                    if (PagerViewImage.AC == null && ShowAllPost.AC == null && !val.IDUser1.equals(Sync.RUNIDUSER)) {
                        ListAD.SelectItem S21 = new ListAD.SelectItem();
                        S21.ID = 11;
                        S21.Image = "laugh";
                        S21.Name = "مشاهده پروفایل";
                        socialList.add(S21);
                        if (MainQR.AC == null && MainQ.AC != null) {
                            if (MainQ.AC.PartShow.indexOf("QYou`", 0) == -1) {
                                ListAD.SelectItem Svv = new ListAD.SelectItem();
                                Svv.ID = 110;
                                Svv.Image = "listallpost";
                                Svv.Name = "مشاهده تمام پست ها ";
                                socialList.add(Svv);
                            }

                        }

                        // Follow (ID 10) is offered only when TFriend has no row for this author,
                        // whatever that row's state.
                        Cursor cur = null;
                        try {
                            cur = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TFriend where IDSeter='" + escapeSql(val.IDUser1) + "'");
                            if (cur.getCount() == 0) {
                                ListAD.SelectItem S20 = new ListAD.SelectItem();
                                S20.ID = 10;
                                S20.Image = "people";
                                S20.Name = "Follow";
                                socialList.add(S20);
                            }
                        } finally {
                            closeCursor(cur);
                        }
                    }

                } else {

                    // Co-authored posts give separate profile, all-posts and follow entries for
                    // each author who is not the current user. IDs 11, 110 and 10 refer to user 1;
                    // 12, 111 and 13 to user 2.
                    if (!val.IDUser1.equals(Sync.RUNIDUSER)) {

                        if (PagerViewImage.AC == null && ShowAllPost.AC == null) {
                            ListAD.SelectItem S21 = new ListAD.SelectItem();
                            S21.ID = 11;
                            S21.Image = "laugh";
                            S21.Name = "مشاهده پروفایل کاربر " + val.Name1;
                            socialList.add(S21);

                            if (MainQR.AC == null && MainQ.AC != null) {
                                if (MainQ.AC.PartShow.indexOf("QYou`", 0) == -1) {
                                    ListAD.SelectItem Svv = new ListAD.SelectItem();
                                    Svv.ID = 110;
                                    Svv.Image = "listallpost";
                                    Svv.Name = "مشاهده تمام پست های " + val.Name1;
                                    socialList.add(Svv);
                                }

                            }
                        }

                        Cursor cur = null;
                        try {
                            cur = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TFriend where IDSeter='" + escapeSql(val.IDUser1) + "'");
                            if (cur.getCount() == 0) {
                                ListAD.SelectItem S20 = new ListAD.SelectItem();
                                S20.ID = 10;
                                S20.Image = "people";
                                S20.Name = " Follow " + val.Name1;
                                socialList.add(S20);
                            }
                        } finally {
                            closeCursor(cur);
                        }
                    }

                    if (!val.IDUser2.equals(Sync.RUNIDUSER)) {
                        if (PagerViewImage.AC == null && ShowAllPost.AC == null) {
                            ListAD.SelectItem S23 = new ListAD.SelectItem();
                            S23.ID = 12;
                            S23.Image = "laugh";
                            S23.Name = "مشاهده پروفایل کاربر " + val.Name2;
                            socialList.add(S23);

                            // Unlike the user-1 block, this check reads MainQ.AC.PartShow without
                            // testing MainQ.AC for null; a null there throws and the outer catch
                            // stops the menu.
                            if (MainQR.AC == null && MainQ.AC.PartShow.indexOf("QYou`", 0) == -1) {
                                ListAD.SelectItem Svv = new ListAD.SelectItem();
                                Svv.ID = 111;
                                Svv.Image = "listallpost";
                                Svv.Name = "مشاهده تمام پست های " + val.Name2;
                                socialList.add(Svv);
                            }

                        }

                        Cursor cur = null;
                        try {
                            cur = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TFriend where IDSeter='" + escapeSql(val.IDUser2) + "'");
                            if (cur.getCount() == 0) {
                                ListAD.SelectItem S26 = new ListAD.SelectItem();
                                S26.ID = 13;
                                S26.Image = "people";
                                S26.Name = "Follow " + val.Name2;
                                socialList.add(S26);
                            }
                        } finally {
                            closeCursor(cur);
                        }
                    }

                }

                // Download (ID 15) needs both media and a public post. Copying text (ID 16) needs
                // a public post with at least 3 characters of text.
                if (!"0".equals(val.ImagePost) && !val.Private) {
                    ListAD.SelectItem S29 = new ListAD.SelectItem();
                    S29.ID = 15;
                    S29.Image = "downloadicon";
                    S29.Name = "دانلود فایل";
                    socialList.add(S29);
                }

                if (!val.Private) {
                    ListAD.SelectItem S24 = new ListAD.SelectItem();
                    S24.ID = 200;
                    S24.Image = "storyadd";
                    S24.Name = "اضافه کردن به استوری";
                    socialList.add(S24);

                    ListAD.SelectItem S146 = new ListAD.SelectItem();
                    S146.ID = 20;
                    S146.Image = "upmenu";
                    S146.Name = "لینک پست";
                    socialList.add(S146);

                    if (val.Command != null && val.Command.length() >= 3) {
                        ListAD.SelectItem S19 = new ListAD.SelectItem();
                        S19.ID = 16;
                        S19.Image = "copy";
                        S19.Name = "کپی متن";
                        socialList.add(S19);
                    }
                }

                // Blocking is offered unless City1 contains one of the three role names; this is a
                // substring test, so "DataCenter2" also hides it.
                if (val.City1.indexOf("DataCenter", 0) == -1 &&
                        val.City1.indexOf("Controller", 0) == -1 &&
                        val.City1.indexOf("Supervisor", 0) == -1) {
                    ListAD.SelectItem S13 = new ListAD.SelectItem();
                    S13.ID = 38;
                    S13.Image = "blockmessage";
                    S13.Name = "بلاک کاربر";
                    socialList.add(S13);
                }

                ListAD.SelectItem S14 = new ListAD.SelectItem();
                S14.ID = 9;
                S14.Image = "report";
                S14.Name = "گزارش تخلف";
                socialList.add(S14);

            }


            // The menu reuses the selectmessage layout. In night mode its list gets a dark grey
            // background.
            ListView lv = promptsView.findViewById(R.id.selectMessage);
            if (Sync.Night)
                lv.setBackgroundColor(Color.parseColor("#404040"));


            ShowItemSelectAlert listAdapter = new ShowItemSelectAlert(context, R.layout.rowyoutext2, socialList);
            AlertDialog.Builder alertDialog2;

            AdapterR adapter = new AdapterR(
                    context,
                    items,
                    true,
                    0,
                    false,
                    false);


            // inflates a throwaway row; the result is not used
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ViewGroup f = new FrameLayoutShim(context);
                RecyclerView.ViewHolder y = adapter.onCreateViewHolder(f, 0);
                View fdf = y.itemView;
            }

            // The dialog is built on the first screen that exists, in the order MainQR, Invate,
            // ShowAllPost, PagerViewImage, and falls back to MainQ.AC's activity.
            if (MainQR.AC != null) alertDialog2 = new AlertDialog.Builder(MainQR.AC);
            else if (Invate.AC != null) alertDialog2 = new AlertDialog.Builder(Invate.AC);
            else if (ShowAllPost.AC != null) alertDialog2 = new AlertDialog.Builder(ShowAllPost.AC);
            else if (PagerViewImage.AC != null) alertDialog2 = new AlertDialog.Builder(PagerViewImage.AC);
            else alertDialog2 = new AlertDialog.Builder(MainQ.AC.getActivity());

            alertDialog2.setView(promptsView);

            final AlertDialog alertDialog = alertDialog2.create();
            lv.setAdapter(listAdapter);

            lv.setOnItemClickListener((parent, viewChild, p, id) -> {

                // The dialog is closed before the action runs, so any confirmation or new screen
                // opened by the action appears alone.
                alertDialog.hide();
                alertDialog.dismiss();
                ListAD.SelectItem yS = socialList.get(p);

                // Actions that need confirmation go through ShowMessage with their own mode
                // numbers. The rest send a server command, open a screen or copy text directly.
                // Menu ID 38 maps to mode 10, which is separate from menu ID 10.
                switch (yS.ID) {
                    case 1:
                        Data.DownloadString("HidePost", false, val.IDPost);
                        refreshMyPostList();
                        if (MainQR.AC != null)
                            MainQR.AC.UpdateFrist();
                        break;
                    case 2:
                        Data.DownloadString("UpdatePost", false, val.IDPost);
                        refreshMyPostList();
                        break;
                    case 3:
                        ShowMessage("تایید عملیات", "آیا میخواهید پست مورد نظر را به مدت 5 ساعت ثابت کنید ؟", 3, val.IDPost);
                        break;
                    case 4:
                        ShowMessage("تایید عملیات", "آیا میخواهید پست مورد نظر را به صورت همیشگی برجسته کنید ؟", 4, val.IDPost);
                        break;
                    case 5:
                        ShowMessage("تایید عملیات", "آیا میخواهید برای Following خود دعوت نامه ارسال کنید ؟", 5, val.IDPost);
                        break;
                    case 6:
                        // The post id is passed to the static ListUser through IDPostSelect,
                        // because ListUser takes no arguments.
                        IDPostSelect = val.IDPost;
                        ListUser();
                        break;
                    case 7:
                        ShowMessage("تایید عملیات", "آیا میخواهید پست مورد نظر را حذف کنید ؟\nدر صورت حذف امکان بازگشت وجود نخواهد داشت", 7, val.IDPost);
                        break;
                    case 8:
                        Data.DownloadString("getDataPost", false, val.IDPost);
                        break;
                    case 9:
                        try {
                            // The report screen gets a text line naming the author and post, the
                            // type "Social" and the post id. It is started from this adapter's
                            // context.
                            Intent intent = new Intent(Sync.C, Report.class);
                            try {
                                MainQ.AC.EnableRefreshResume = false;
                            } catch (Exception ignored) {
                            }
                            intent.putExtra("data", "گزارش تخلف کاربر : " + val.Name1 + " کد پست : " + val.IDPost);
                            intent.putExtra("Type", "Social");
                            intent.putExtra("ID", val.IDPost);
                            context.startActivity(intent);
                        } catch (Exception ignored) {
                        }
                        break;
                    case 10:
                        Sync.Send("REQFriend~" + val.IDUser1);
                        break;
                    case 11: //Open Profile 1
                        opener.OpenProfile(val.IDUser1);
                        break;

                    case 12: //Open Profile 2
                        opener.OpenProfile(val.IDUser2);
                        break;

                    case 13: //Follow user 2
                        Sync.Send("REQFriend~" + val.IDUser2);

                        break;
                    case 14: //Edit
                        Data.DownloadString("EditPostGet", false, val.IDPost);
                        break;
                    case 15: //Download
                        downloadSocialMedia(val);
                        break;
                    case 16:
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("", val.Command);
                        clipboard.setPrimaryClip(clip);
                        ToastC.ToastShow(context.getApplicationContext(), "کپی شد");
                        break;

                    case 26: //Background

                        if (MainQ.AC != null) MainQ.AC.SelectFileUpload(val.IDPost);
                        break;

                    case 110: // only user1

                        // The current part is saved as LastViewPart only when it is not already a
                        // per-user view. Example: part "X" opens "QYou`42" and saves "X";
                        // switching on to "QYou`77" keeps "X".
                        if (MainQ.AC.PartShow.indexOf("QYou`", 0) == -1) {
                            MainQ.AC.LastViewPart = MainQ.AC.PartShow;
                        }
                        MainQ.AC.PartShow = "QYou`" + val.IDUser1;
                        MainQ.AC.UpdateList(false);
                        break;
                    case 111: //only user 2

                        if (MainQ.AC.PartShow.indexOf("QYou`", 0) == -1) {
                            MainQ.AC.LastViewPart = MainQ.AC.PartShow;
                        }
                        MainQ.AC.PartShow = "QYou`" + val.IDUser2;
                        MainQ.AC.UpdateList(false);
                        break;

                    case 200: //Story

                        // Opens the story composer with TYPE 2 and the post's public link as DATA.
                        // The same link is what ID 20 copies to the clipboard.
                        Intent Intent = new Intent(context, in.prirero.messenger.ui.story.Story.class);

                        Intent.putExtra("TYPE", 2);
                        Intent.putExtra("DATA", "https://messenger.example/post/" + val.IDPost);
                        context.startActivity(Intent);
                        break;

                    case 20:
                        ClipboardManager clipboard2 = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip2 = ClipData.newPlainText("", "https://messenger.example/post/" + val.IDPost);
                        clipboard2.setPrimaryClip(clip2);
                        ToastC.ToastShow(context.getApplicationContext(), "لینک پست کپی شد");
                        break;

                    case 38: // BLOCK User
                        ShowMessage("پرسش", "آیا میخواهید کاربر مورد نظر را در بلک لیست خود قرار دهید ؟", 10, val.IDPost);

                        break;

                }
            });
            alertDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Switches MainQ.AC to the "MYPOST`10" part, restores its saved tag and reloads, so owner
     * actions show their result in the user's own post list.
     */
    private void refreshMyPostList() {
        try {
            MainQ.AC.PartShow = "MYPOST`10";
            MainQ.AC.setTag(MainQ.AC.BackupSelectTag, 1);
            MainQ.AC.UpdateList(false);
        } catch (Exception ignored) {
        }
    }

    private void downloadSocialMedia(@NonNull ListAD.SocialData val) {
        try {
            String Command;
            // The download label is chosen by the first matching substring, tested in the order
            // images, mp3, mp4, 3gp, anything else. A path that contains ".jpg" anywhere therefore
            // counts as an image.
            if (val.ImagePost.indexOf(".jpg", 0) >= 0 ||
                    val.ImagePost.indexOf(".gif", 0) >= 0 ||
                    val.ImagePost.indexOf(".jpeg", 0) >= 0 ||
                    val.ImagePost.indexOf(".png", 0) >= 0) {
                Command = "دانلود عکس از شبکه";
            } else if (val.ImagePost.indexOf(".mp3", 0) >= 0) {
                Command = "دانلود موزیک از شبکه";
            } else if (val.ImagePost.indexOf(".mp4", 0) >= 0) {
                Command = "دانلود ویدئو از شبکه";
            } else if (val.ImagePost.indexOf(".3gp", 0) >= 0) {
                Command = "دانلود ویس از شبکه";
            } else {
                Command = "دانلود فایل از شبکه";
            }
            // The downloader screen is opened before the request is queued. The save name is
            // IDPost-Social.ext, for example "42-Social.mp4".
            Intent intent = new Intent(context, Downloader.class);
            context.startActivity(intent);

            String[] DD = val.ImagePost.split("/");
            String D1 = DD[DD.length - 1].replace(".", "@@@");
            String[] DD2 = D1.split("@@@");
            D1 = DD2[1];

            FRAGShowDownload.RequestDownload(Command, val.ImagePost, val.IDPost + "-Social." + D1);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a confirmation and runs the server command for Mode only when the user accepts. Cancel
     * does nothing, and modes without a case, including 6 and 14, send nothing.
     */
    public void ShowMessage(String title, String message, int Mode, String id) {
        try {
            AlertDialog.Builder alert;

            if (MainQR.AC != null) alert = new AlertDialog.Builder(MainQR.AC);
            else if (Invate.AC != null) alert = new AlertDialog.Builder(Invate.AC);
            else if (ShowAllPost.AC != null) alert = new AlertDialog.Builder(ShowAllPost.AC);
            else if (PagerViewImage.AC != null) alert = new AlertDialog.Builder(PagerViewImage.AC);
            else alert = new AlertDialog.Builder(MainQ.AC.getActivity());

            alert.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("تایید", (dialog, w) -> {
                        // Mode 3 pins, 4 highlights, 5 sends invitations, 7 deletes, and 10 blocks
                        // with id + "`0". Pin, highlight and delete also reload the user's post
                        // list.
                        switch (Mode) {
                            case 3:
                                Data.DownloadString("TopPost", false, id);
                                refreshMyPostList();
                                if (MainQR.AC != null) MainQR.AC.UpdateFrist();
                                break;
                            case 4:
                                Data.DownloadString("ColorPost", false, id);
                                refreshMyPostList();
                                if (MainQR.AC != null) MainQR.AC.UpdateFrist();
                                break;
                            case 5:
                                Data.DownloadString("InvFriend", false, id);
                                break;
                            case 7:
                                Data.DownloadString("RemovePost", false, id);
                                refreshMyPostList();
                                // After a delete, an open MainQR screen is finished, so it is not
                                // left showing the removed post.
                                if (MainQR.AC != null) MainQR.AC.finish();
                                break;

                            case 10:
                                Data.DownloadString("BlockSocialQ", false, id + "`0");
                                break;
                        }
                    })
                    .setNegativeButton("انصراف", (dialog, w) -> {
                    })
                    .setIcon(R.drawable.informaion);

            // As in the follow dialogs, the font and night styling are applied only after show,
            // when the dialog's views exist.
            AlertDialog alertDialog = alert.show();
            TextView messageText = alertDialog.findViewById(android.R.id.message);
            TextView titleText = alertDialog.findViewById(R.id.alertTitle);
            Button button1 = alertDialog.findViewById(android.R.id.button1);
            Button button2 = alertDialog.findViewById(android.R.id.button2);
            Button button3 = alertDialog.findViewById(android.R.id.button3);
            if (messageText != null) messageText.setTypeface(font);
            if (titleText != null) titleText.setTypeface(font);
            if (button1 != null) button1.setTypeface(font);
            if (button2 != null) button2.setTypeface(font);
            if (button3 != null) button3.setTypeface(font);

            if (Sync.Night) {
                Window window = alertDialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(R.color.blackmin);
                    if (messageText != null) messageText.setTextColor(Color.WHITE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A static, message-only dialog with one dismiss button. Its host is MainQR, then Invate, then
     * MainQ.AC's activity.
     */
    public static void ShowData(String Message) {
        try {
            AlertDialog.Builder alert;

            if (MainQR.AC != null) alert = new AlertDialog.Builder(MainQR.AC);
            else if (Invate.AC != null) alert = new AlertDialog.Builder(Invate.AC);
            else alert = new AlertDialog.Builder(MainQ.AC.getActivity());

            alert.setTitle("")
                    .setMessage(Message)
                    .setNegativeButton("تایید", (dialog, w) -> {
                    })
                    .setIcon(R.drawable.informaion);

            AlertDialog alertDialog = alert.show();

            // Being static, this method has no adapter font and loads the typeface from Sync.C on
            // every call.
            Typeface font = Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf");

            TextView messageText = alertDialog.findViewById(android.R.id.message);
            TextView titleText = alertDialog.findViewById(R.id.alertTitle);
            Button button1 = alertDialog.findViewById(android.R.id.button1);
            Button button2 = alertDialog.findViewById(android.R.id.button2);
            Button button3 = alertDialog.findViewById(android.R.id.button3);
            if (messageText != null) messageText.setTypeface(font);
            if (titleText != null) titleText.setTypeface(font);
            if (button1 != null) button1.setTypeface(font);
            if (button2 != null) button2.setTypeface(font);
            if (button3 != null) button3.setTypeface(font);

            if (Sync.Night) {
                Window window = alertDialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(R.color.blackmin);
                    if (messageText != null) messageText.setTextColor(Color.WHITE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Lists followed users (TFriend rows with type '1', newest first). Picking one asks for
     * confirmation and then sends JoinPost with IDPostSelect and that user's id.
     */
    public static void ListUser() {
        try {
            List<ListAD.ListUserGroup> groups = new ArrayList<>();
            Cursor q = null;
            try {
                q = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TFriend where type='1' order by ID desc");
                // With no local rows it fetches the following list from the server, shows a toast
                // and returns without a dialog. The user has to pick the menu item again once the
                // data has arrived.
                if (q.getCount() == 0) {
                    REQFriend = true;
                    Sync.Send("Follower~" + Data.TokenFriend());
                    ToastC.ToastShow(Sync.C, "در حال دریافت لیست Following");
                    return;
                }
                q.moveToFirst();
                for (int i = 0; i < q.getCount(); i++) {
                    ListAD.ListUserGroup listUserGroup = new ListAD.ListUserGroup();
                    // Column 1 is read as the user id, column 3 as the name and column 2 as the
                    // image.
                    listUserGroup.iduser = q.getString(1);
                    listUserGroup.Name = q.getString(3);
                    listUserGroup.Image = q.getString(2);
                    groups.add(listUserGroup);
                    q.moveToNext();
                }
            } finally {
                closeCursor(q);
            }

            LayoutInflater li;
            if (PagerViewImage.AC != null) li = PagerViewImage.AC.getLayoutInflater();
            else li = MainQ.AC.getLayoutInflater();
            View promptsView = li.inflate(R.layout.selectmessage, null);

            ListView lv = promptsView.findViewById(R.id.selectMessage);

            ShowListGroup listAdapter = new ShowListGroup(Sync.C, R.layout.rowyoutext2, groups);
            lv.setAdapter(listAdapter);
            AlertDialog.Builder alertDialog, alertDialog2;

            // Two builders are set up: the first shows the user list, and the second is kept for
            // confirmation and reused on every pick. Their host screens are chosen in slightly
            // different orders.
            if (ShowAllPost.AC != null)
                alertDialog = new AlertDialog.Builder(ShowAllPost.AC);
            else if (PagerViewImage.AC != null)
                alertDialog = new AlertDialog.Builder(PagerViewImage.AC);
            else if (MainQR.AC == null)
                alertDialog = new AlertDialog.Builder(MainQ.AC.getActivity());
            else alertDialog = new AlertDialog.Builder(MainQR.AC);

            if (ShowAllPost.AC != null) alertDialog2 = new AlertDialog.Builder(ShowAllPost.AC);
            else if (PagerViewImage.AC != null) alertDialog2 = new AlertDialog.Builder(PagerViewImage.AC);
            else if (MainQ.AC != null) alertDialog2 = new AlertDialog.Builder(MainQ.AC.getActivity());
            else alertDialog2 = new AlertDialog.Builder(MainQR.AC);

            alertDialog2
                    .setNegativeButton("انصراف", (dialog, w) -> {
                    })
                    .setIcon(R.drawable.informaion);

            alertDialog.setView(promptsView);

            if (Sync.Night)
                lv.setBackgroundColor(Color.parseColor("#404040"));

            final AlertDialog alertD = alertDialog.show();
            lv.setOnItemClickListener((parent, view, position, id) -> {
                // Each pick replaces the confirm builder's positive action and message before
                // showing it again, so only the latest picked user is joined. Confirming also
                // dismisses the user list.
                alertDialog2.setPositiveButton("تایید", (dialog, j) -> {
                    Data.DownloadString("JoinPost", false, IDPostSelect + "`" + groups.get(position).iduser);
                    alertD.dismiss();
                });
                alertDialog2.setMessage("آیا میخواید کاربر " + groups.get(position).Name + " با پست مورد نظر مشترک کنید ؟");
                AlertDialog confirmDialog = alertDialog2.show();

                try {
                    Typeface font = Typeface.createFromAsset(confirmDialog.getContext().getAssets(), "Fonts/BHoma.ttf");
                    TextView messageText = confirmDialog.findViewById(android.R.id.message);
                    TextView titleText = confirmDialog.findViewById(R.id.alertTitle);
                    Button button1 = confirmDialog.findViewById(android.R.id.button1);
                    Button button2 = confirmDialog.findViewById(android.R.id.button2);
                    Button button3 = confirmDialog.findViewById(android.R.id.button3);
                    if (messageText != null) messageText.setTypeface(font);
                    if (titleText != null) titleText.setTypeface(font);
                    if (button1 != null) button1.setTypeface(font);
                    if (button2 != null) button2.setTypeface(font);
                    if (button3 != null) button3.setTypeface(font);

                    if (Sync.Night) {
                        Window window = confirmDialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawableResource(R.color.blackmin);
                            if (messageText != null) messageText.setTextColor(Color.WHITE);
                        }
                    }
                } catch (Exception ignored) {
                }
            });
        } catch (Exception ignored) {
        }
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final int DP = dpToPx(5);
        /**
         * Position recorded at bind time. Asynchronous image callbacks drop their result when it
         * no longer equals getBindingAdapterPosition.
         */
        int bindPosition = RecyclerView.NO_POSITION;
        /**
         * The audio or video loop currently posted for this holder. Each start replaces it, and
         * cancelProgressLoop removes it from mainHandler.
         */
        Runnable progressRunnable;
        TextView FollowerBotton, FollowerBotton2;

        TextView nameuser1, nameuser2;
        ImageButton BTNMB;
        TextView TEXTMB;
        ImageView degreeuser1, degreeuser2;
        ImageView imageuser1;
        ImageView imageuser2;
        TextView cityuser1, cityuser2;
        ImageView closeFriend;
        TextView closeFriendTXT;

        PlayerView videoView;
        RelativeLayout lineVideo;
        LinearLayout LineUser2;
        ImageView ImagePost;
        EmojiTextView TextData;
        ImageView Arm1, Arm2;
        ImageView VIP1, VIP2;
        ImageView TOP;
        TextView TextTag;
        LinearLayout LineLIKE;
        TickerView countlike, countcommand, countView;
        TextView dateTimeUpdate;
        TextView dateTimeCreate;
        ImageView IView;
        ImageView ISNew;
        RelativeLayout LinerMain;
        LinearLayout LineUpdate;
        ImageView iconUpdate;
        ImageView thumbVideo;

        LinearLayout LineMusic;
        TextView TEXTMUS;
        ImageView BackImage;
        WaveformSeekBar waveSeekBar;
        ImageButton playButton;

        ImageButton PlayVideo;

        ImageButton Menu;
        ImageView Likeimage;

        ImageView iconview;
        ImageView imageCount;

        ImageView imagecreate;

        ProgressBar PROGRESSVIDEO;

        ImageView checked;

        ViewHolder(View itemView) {
            super(itemView);
            FollowerBotton = itemView.findViewById(R.id.FollowerBotton);
            FollowerBotton2 = itemView.findViewById(R.id.FollowerBotton2);

            nameuser1 = itemView.findViewById(R.id.nameuser1);
            BTNMB = itemView.findViewById(R.id.BTNMB);
            TEXTMB = itemView.findViewById(R.id.TEXTMB);

            checked = itemView.findViewById(R.id.checked);

            PlayVideo = itemView.findViewById(R.id.PlayVideo);
            nameuser2 = itemView.findViewById(R.id.nameuser2);
            degreeuser1 = itemView.findViewById(R.id.degreeuser1);
            degreeuser2 = itemView.findViewById(R.id.degreeuser2);


            imageuser1 = itemView.findViewById(R.id.imageuser1);
            imageuser2 = itemView.findViewById(R.id.imageuser2);
            cityuser1 = itemView.findViewById(R.id.cityuser1);
            cityuser2 = itemView.findViewById(R.id.cityuser2);
            closeFriend = itemView.findViewById(R.id.closeFriend);
            closeFriendTXT = itemView.findViewById(R.id.closeFriendTXT);
            // The PlayerView is found by the id VideoPost and the post text by TextData5; the
            // field names do not match these ids.
            videoView = itemView.findViewById(R.id.VideoPost);
            lineVideo = itemView.findViewById(R.id.lineVideo);
            LineUser2 = itemView.findViewById(R.id.LineUser2);
            ImagePost = itemView.findViewById(R.id.ImagePost);
            TextData = itemView.findViewById(R.id.TextData5);
            Arm1 = itemView.findViewById(R.id.Arm1);
            Arm2 = itemView.findViewById(R.id.Arm2);
            VIP1 = itemView.findViewById(R.id.Vip1);
            VIP2 = itemView.findViewById(R.id.Vip2);
            TOP = itemView.findViewById(R.id.TopPost);
            TextTag = itemView.findViewById(R.id.TextTag);
            LineLIKE = itemView.findViewById(R.id.LineLIKE);
            countlike = itemView.findViewById(R.id.countlike);
            countcommand = itemView.findViewById(R.id.countcommand);
            countView = itemView.findViewById(R.id.countView);
            dateTimeUpdate = itemView.findViewById(R.id.dateTimeUpdate);
            dateTimeCreate = itemView.findViewById(R.id.dateTimeCreate);
            IView = itemView.findViewById(R.id.iconview);
            ISNew = itemView.findViewById(R.id.ISNew);
            LinerMain = itemView.findViewById(R.id.LinerMain);
            LineUpdate = itemView.findViewById(R.id.LineUpdate);
            iconUpdate = itemView.findViewById(R.id.iconUpdate);
            thumbVideo = itemView.findViewById(R.id.thumbVideo);
            LineMusic = itemView.findViewById(R.id.LineMusic);
            TEXTMUS = itemView.findViewById(R.id.TEXTMUS);
            BackImage = itemView.findViewById(R.id.BackImage);
            Likeimage = itemView.findViewById(R.id.likeimage);

            iconview = itemView.findViewById(R.id.iconview);
            imageCount = itemView.findViewById(R.id.imageCount);
            imagecreate = itemView.findViewById(R.id.imagecreate);

            PROGRESSVIDEO = itemView.findViewById(R.id.PROGRESSVIDEO);

            waveSeekBar = itemView.findViewById(R.id.waveformSeekBar1);
            playButton = itemView.findViewById(R.id.PlayRec1);
            Menu = itemView.findViewById(R.id.Menu);
        }

        @Override
        public void onClick(View view) {
        }

        /**
         * Removes pending posts of the stored Runnable and forgets it. A loop that posts itself
         * again after this call needs a holder whose field still points to it, which is why both
         * start methods call this before creating a new one.
         */
        void cancelProgressLoop() {
            try {
                if (progressRunnable != null) {
                    mainHandler.removeCallbacks(progressRunnable);
                    progressRunnable = null;
                }
            } catch (Exception ignored) {
            }
        }

    }

    // bare parent view used only to inflate a row outside a RecyclerView
    private static class FrameLayoutShim extends ViewGroup {
        FrameLayoutShim(Context context) {
            super(context);
        }

        /**
         * Left empty because this parent only serves as the inflate parent and is never attached
         * or laid out.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        }
    }
}
