/*
 * Renders social feed posts as rows of a ListView-style list, reusing one ViewHolder per recycled
 * row. Each getView call first hides every optional part, then binds the header, text, follow
 * button, menu, like control and one media section chosen by TypeMedia (audio, video, gif or
 * image). Audio and inline video use players held in static Sync fields, so starting one post's
 * playback stops the previous player first. Background threads and a main-thread Handler poll
 * those players to show progress and remaining time. Async callbacks compare the post ID against
 * the holder's boundIdQr and drop results for rows that were rebound to another post.
 */
package in.prirero.messenger.ui.socialResult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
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
import in.prirero.messenger.HiperLink;
import in.prirero.messenger.ImageDownload;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.PlayerCheck;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.opener;
import in.prirero.messenger.ui.result.AdapterALL;
import in.prirero.messenger.ui.result.PagerViewImage;
import in.prirero.messenger.ui.social.Invate;
import in.prirero.messenger.ui.social.MainQ;
import in.prirero.messenger.ui.social.ShowAllPost;
import in.prirero.messenger.ui.story.StoryView;
import in.prirero.messenger.ui.story.VideoDownload;

import java.util.ArrayList;
import java.util.List;

public class AdapterList extends ArrayAdapter<ListAD.SocialDataR> {

    /**
     * Set when an inline video starts and cleared by stopInlineVideoPlayer; because it is static,
     * every adapter instance sees the same value.
     */
    public static String currentPlayingVideoId = "";
    /**
     * Adapter position of the row whose inline video was last started, or -1 when none is.
     */
    public static int currentPlayingVideoPosition = -1;
    /**
     * True while the inline video plays; the VIDEO countdown loop keeps running only while it
     * stays true.
     */
    public static boolean videoPlay = false;
    /**
     * Listener that onAudioClicked attaches to Sync.mediaPlayer; it is kept here so
     * stopMusicPlayer can detach it before releasing that player.
     */
    public Player.Listener EV = null;

    private final Context c;
    private final LayoutInflater inflater;
    /**
     * The list that is actually shown; it may be the caller's own list object, so Clear and Remove
     * change the caller's data too.
     */
    private List<ListAD.SocialDataR> items;
    /**
     * When false, the menu button is hidden and long presses on the row body do nothing.
     */
    private final boolean enableClick;

    /**
     * tf is used for names, counts, dates, dialogs and the avatar fallback letters; tf2 only for
     * the audio title.
     */
    private final Typeface tf;
    /**
     * Loaded from an asset file in the constructor together with tf.
     */
    private final Typeface tf2;

    /**
     * A single rounded, outlined drawable shared by every follow button, with the stroke colour
     * chosen from Sync.Night when the adapter is built.
     */
    private final Drawable followDrawable;
    /**
     * Screen width in pixels, captured once and used to scale image heights to the full row width.
     */
    private final int width;

    /**
     * Runs the audio progress loop on the main thread so it can touch views directly.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The fixed ObjectKey signature is part of Glide's cache key, so every load of the same URL
     * with these options reuses one disk cache entry.
     */
    private final RequestOptions circleCropUserOptions = new RequestOptions()
            .circleCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .signature(new ObjectKey("1"));

    /**
     * Used for audio cover art; RoundedCorners(100) rounds the corners with a 100 px radius.
     */
    private final RequestOptions rounded100Options = new RequestOptions()
            .transform(new RoundedCorners(100))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .signature(new ObjectKey("1"));

    /**
     * Disk caching and the same fixed signature, with no transform, for post images, GIFs and
     * their confirmed downloads.
     */
    private final RequestOptions defaultMediaOptions = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .signature(new ObjectKey("1"));

    /**
     * Maximum gap in milliseconds between two taps for DobleclickCheck to treat them as a double
     * tap.
     */
    private static final int DOUBLE_CLICK_INTERVAL = 400;
    /**
     * Static, so it is shared by every row and every adapter: the first of two taps can be on one
     * row and the second on another.
     */
    private static long LAST_CLICK_TIME;

    /**
     * When true, bindAudio does not request waveform data; setList turns it off.
     */
    private boolean isOffline;

    private long pos = 0;
    /**
     * True while a VIDEO countdown thread for runPlayer is live.
     */
    private boolean run = false;
    /**
     * The player polled by the running countdown, and a counter that tells each countdown thread
     * whether a newer one has replaced it.
     */
    private ExoPlayer runPlayer = null;
    private volatile int runId = 0;

    /**
     * Builds the shared fonts and follow drawable once, so getView only applies them.
     */
    public AdapterList(final Context context, int resLayout, List<ListAD.SocialDataR> list, boolean enableClick, boolean isOffline) {
        // getCount and getItem are overridden to read items, so the list passed to super is
        // not used for display.
        super(context, resLayout, list != null ? list : new ArrayList<ListAD.SocialDataR>());

        // A null list becomes an empty one, so getCount, Remove and the loops over items never
        // meet null.
        this.items = list == null ? new ArrayList<ListAD.SocialDataR>() : list;
        this.c = context;
        this.inflater = LayoutInflater.from(context);
        this.enableClick = enableClick;
        this.isOffline = isOffline;
        // Read from system resources, so it is the device display width and not the width of the
        // parent view.
        this.width = getScreenWidth();

        // Sync.Night is read only here; changing it later does not rebuild the follow drawable.
        this.followDrawable = Sync.Night
                ? CreateTheme.CCREATEStory(null, "Radius-30-30-30-30-30-30-30-30-30~Stroke-1-#ffffff-0-0")
                : CreateTheme.CCREATEStory(null, "Radius-30-30-30-30-30-30-30-30-30~Stroke-1-#000000-0-0");

        // Typeface.createFromAsset throws if the font file is missing, which would fail the
        // adapter's construction.
        this.tf = Typeface.createFromAsset(context.getAssets(), "Fonts/BHoma.ttf");
        this.tf2 = Typeface.createFromAsset(context.getAssets(), "Fonts/3.ttf");
    }

    private long duration = 0;

    /**
     * Uses Resources.getSystem, so the result does not depend on the context or window the adapter
     * runs in.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * The cast truncates: 5 dp at density 2.75 gives 13.75, which becomes 13 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        // Counts items, not the list passed to super, matching getItem below.
        return items != null ? items.size() : 0;
    }

    /**
     * Returns null for any index that fails, such as one beyond the end, instead of throwing;
     * callers check for null.
     */
    @Override
    public ListAD.SocialDataR getItem(int position) {
        try {
            return items.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Empties the list object in place, so a list passed in by the caller is emptied as well.
     */
    public void Clear() {
        if (this.items != null) this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference rather than copying it, and turns offline mode off so waveform
     * requests resume on the next bind.
     */
    public void setList(List<ListAD.SocialDataR> newList) {
        this.items = (newList == null) ? new ArrayList<ListAD.SocialDataR>() : newList;
        this.isOffline = false;
        notifyDataSetChanged();
    }

    /**
     * Removes by index; an index out of range is swallowed and leaves the list and the view
     * unchanged.
     */
    public void Remove(int pos) {
        try {
            items.remove(pos);
            notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    /**
     * Closes only an open cursor and ignores errors, so it can be called from a finally block with
     * null.
     */
    private static void closeCursor(Cursor c) {
        try {
            if (c != null && !c.isClosed()) c.close();
        } catch (Exception ignored) {
        }
    }

    // Escapes a value for use inside a single-quoted SQL literal
    private static String escapeSql(String value) {
        // String.valueOf turns null into the text null; each quote is doubled, so O'Neil becomes
        // O''Neil.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * A 10 ms buzz used as feedback on menu taps and long presses; from API 26 it goes through
     * VibrationEffect.
     */
    private void vibrateSmall() {
        try {
            Vibrator v = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
            if (v == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(10);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Stop and release are wrapped separately so a failing stop still lets release run, and the
     * field is then nulled.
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
                // Nulling the shared player also ends the VIDEO countdown loop, whose condition
                // checks that this field is not null.
                Sync.playerMEDIA = null;
            }
        } catch (Exception ignored) {
        }

        pos = Long.MAX_VALUE;
        // Clearing videoPlay ends the countdown loop even when another player has been created in
        // the meantime.
        videoPlay = false;

        currentPlayingVideoPosition = -1;
        currentPlayingVideoId = "";
    }

    /**
     * Tears down the shared audio player and leaves Sync.mediaPlayer null so the next play builds
     * a fresh one.
     */
    private void stopMusicPlayer() {
        try {
            if (EV != null && Sync.mediaPlayer != null) {
                // The listener is detached before stop and release so it does not react to the
                // state changes those calls cause.
                Sync.mediaPlayer.removeListener(EV);
            }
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

        // Reset so the next player's first READY or BUFFERING callback differs from the stored
        // state and is handled.
        Sync.LastStateMEDIA = -1;
    }

    /**
     * Asks PlayerCheck to update the player UI for MainQR.AC; any failure is ignored.
     */
    private void refreshPlayerUi() {
        try {
            PlayerCheck.Checkplayer(MainQR.AC);
        } catch (Exception ignored) {
        }
    }

    @SuppressWarnings("RedundantCast")
    private void styleDialog(AlertDialog dialog) {
        try {
            TextView textView = dialog.findViewById(android.R.id.message);
            TextView alertTitle = dialog.findViewById(R.id.alertTitle);
            Button button1 = dialog.findViewById(android.R.id.button1);
            Button button2 = dialog.findViewById(android.R.id.button2);
            Button button3 = dialog.findViewById(android.R.id.button3);

            if (textView != null) textView.setTypeface(tf);
            if (alertTitle != null) alertTitle.setTypeface(tf);
            if (button1 != null) button1.setTypeface(tf);
            if (button2 != null) button2.setTypeface(tf);
            if (button3 != null) button3.setTypeface(tf);

            // In night mode the dialog gets a dark background and white message text; the title
            // and buttons keep their colours.
            if (Sync.Night && dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                if (textView != null) textView.setTextColor(Color.WHITE);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rowmainsocialr, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ListAD.SocialDataR data = getItem(position);
        // A missing item leaves the recycled view exactly as it was last bound.
        if (data == null) return convertView;

        // Remember which post this recycled row shows, so async callbacks can skip stale rows
        holder.boundIdQr = data.IDQR;

        // Must run before the binders, since each binder only makes visible the parts its post
        // needs and relies on everything else already being hidden.
        resetHolderFast(holder);
        bindStaticFonts(holder);
        bindTheme(holder, data);
        bindFollow(holder, data);
        bindProfileFast(holder, data, position);
        bindTextFast(holder, data, position);
        bindMenu(holder, data, position);
        bindLike(holder, data);
        bindMediaFast(holder, data, position);

        // The ticker view animates from its previous text, so a recycled row counts from the last
        // post's like count to this one's.
        holder.countlike.setText(data.CountLike);
        holder.dateTimeCreate.setText(data.DateTimeCreate);

        return convertView;
    }

    /**
     * Applied on every bind because bindVideo and other paths may have changed typefaces on the
     * recycled views.
     */
    private void bindStaticFonts(ViewHolder h) {
        h.nameuser1.setTypeface(tf);
        h.cityuser1.setTypeface(tf);
        h.countlike.setTypeface(tf);
        h.dateTimeCreate.setTypeface(tf);
        h.textMb.setTypeface(tf);
        h.followerButton.setTypeface(tf);
        h.textMus.setTypeface(tf2);
    }

    /**
     * Puts every optional part back to hidden or empty so nothing from the previous post shows
     * through.
     */
    private void resetHolderFast(ViewHolder h) {
        h.textMb.setVisibility(View.GONE);
        h.btnMb.setVisibility(View.GONE);
        h.progressVideo.setVisibility(View.GONE);
        h.backImage.setVisibility(View.GONE);
        h.isNew.setVisibility(View.GONE);

        h.imagePost.setVisibility(View.GONE);
        h.lineVideo.setVisibility(View.GONE);
        h.lineMusic.setVisibility(View.GONE);

        h.playVideo.setVisibility(View.GONE);
        h.thumbVideo.setVisibility(View.VISIBLE);
        h.thumbVideo.setAlpha(1.0f);

        // Stops a heart animation that may still be running from the previous post on this row.
        h.imageLikeLarge.clearAnimation();
        h.imageLikeLarge.setAlpha(0f);

        h.imagePost.setImageDrawable(null);
        h.backImage.setImageDrawable(null);
        h.thumbVideo.setImageDrawable(null);

        // Detaches any player from this row's PlayerView so a recycled row does not keep showing
        // another post's video.
        h.videoView.setPlayer(null);

        // Zero progress and zero max keep the waveform empty until bindAudio sets real values.
        h.sw.setProgress(0);
        h.sw.setMaxProgress(0);
        h.mus.setImageResource(R.drawable.play);

        h.followerButton.setVisibility(View.GONE);
    }

    /**
     * Night mode forces white text and a white menu icon; day mode only sets the post text to the
     * post's own colour.
     */
    private void bindTheme(ViewHolder h, ListAD.SocialDataR d) {
        if (Sync.Night) {
            h.nameuser1.setTextColor(Color.WHITE);
            h.cityuser1.setTextColor(Color.WHITE);
            h.textData.setTextColor(Color.WHITE);
            h.countlike.setTextColor(Color.WHITE);
            h.dateTimeCreate.setTextColor(Color.WHITE);
            h.menu.setImageResource(R.drawable.dotmenuwhite);
        } else {
            try {
                // Color.parseColor throws for null or malformed values; the error is ignored and
                // the previous colour stays.
                h.textData.setTextColor(Color.parseColor(d.Color));
            } catch (Exception ignored) {
            }
        }

        // Tick 1 shows only arm, 2 only vip, 3 both, and any other value neither.
        h.arm.setVisibility(d.Tick == 1 || d.Tick == 3 ? View.VISIBLE : View.GONE);
        h.vip.setVisibility(d.Tick == 2 || d.Tick == 3 ? View.VISIBLE : View.GONE);
        h.isNew.setVisibility(d.NEW ? View.VISIBLE : View.GONE);
    }

    /**
     * Only rows with TypeFriend 1 get a follow button; the click handler checks the local TFriend
     * table to choose between following and unfollowing.
     */
    private void bindFollow(final ViewHolder h, final ListAD.SocialDataR r) {
        try {
            if (r.TypeFriend != 1) {
                h.followerButton.setVisibility(View.GONE);
                return;
            }

            h.followerButton.setVisibility(View.VISIBLE);
            h.followerButton.setBackground(followDrawable);
            h.followerButton.setText("Follow");
            h.followerButton.setTextColor(Color.parseColor(Sync.Night ? "#B4D4FF" : "#0056CB"));

            h.followerButton.setOnClickListener(v -> {
                Cursor friendRow = null;
                try {
                    // Looks up a local friendship row for this poster by IDSeter.
                    friendRow = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TFriend where IDSeter='" + escapeSql(r.IDUser) + "'");

                    // No row means not yet followed: the ID is added to MainQ.Friend, a request is
                    // sent, and a local row is inserted whose sixth column is '1'.
                    if (friendRow == null || friendRow.getCount() == 0) {
                        // MainQ.Friend is a comma-terminated ID list, for example 12,34, so each
                        // entry is appended with its trailing comma.
                        MainQ.Friend += r.IDUser + ",";
                        Sync.Send("REQFriend~" + r.IDUser);
                        DataBase.RunQuery(Sync.RUNIDUSER, "insert into TFriend VALUES('-1','" + escapeSql(r.IDUser) + "',' ',' ',' ','1')");
                        h.followerButton.setBackground(followDrawable);
                        h.followerButton.setText("Requested...");
                        h.followerButton.setTextColor(Color.parseColor(Sync.Night ? "#B4D4FF" : "#0056CB"));
                        return;
                    }

                    friendRow.moveToFirst();
                    // Column index 5 is the sixth column, the one the insert above sets to '1';
                    // rows holding any other value get no action.
                    if (!"1".equals(friendRow.getString(5))) {
                        return;
                    }

                    final AlertDialog dialog = new AlertDialog.Builder(getContext())
                            .setTitle("سوال")
                            .setCancelable(false)
                            .setMessage("آیا میخواهید Unfollow کنید ؟")
                            .setPositiveButton("Unfollow", (dialog12, which) -> {
                                Sync.Send("RemoveFriend~" + r.IDUser + "~1~");
                                // Prepending a comma lets the first entry match too: with Friend
                                // 12,34, and IDUser 12 the text ,12,34, becomes ,34, and
                                // substring(1) leaves 34,.
                                MainQ.Friend = ("," + MainQ.Friend).replace("," + r.IDUser + ",", ",").substring(1);
                                DataBase.RunQuery(Sync.RUNIDUSER, "delete from TFriend where IDSeter='" + escapeSql(r.IDUser) + "'");
                                h.followerButton.setBackground(followDrawable);
                                h.followerButton.setText("Follow");
                                h.followerButton.setTextColor(Color.parseColor(Sync.Night ? "#B4D4FF" : "#0056CB"));
                            })
                            .setNegativeButton("لغو", (dialog1, which) -> {
                            })
                            .setIcon(R.drawable.informaion)
                            .show();

                    // Styled only after show(), when the dialog's views exist.
                    styleDialog(dialog);
                } catch (Exception ignored) {
                } finally {
                    // Runs on every path, including the early returns, so the cursor is always
                    // closed.
                    closeCursor(friendRow);
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Binds name, city, avatar, story ring and degree badge, and wires profile, story and
     * long-press clicks.
     */
    private void bindProfileFast(final ViewHolder h, final ListAD.SocialDataR data, final int position) {
        h.nameuser1.setText(data.Name);
        h.cityuser1.setText(data.City);

        // A rounded letter tile built from the name, used only as the error image when the avatar
        // URL fails to load.
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .useFont(tf)
                .fontSize(55)
                .withBorder(4)
                .bold()
                .endConfig()
                .buildRoundRect(DataBase.NAME3(data.Name), GetColor.ColorSet(data.Name), 50);

        // Glide ties the request to the view, so binding a recycled row cancels the load still
        // pending for the previous post.
        Glide.with(h.imageuser1)
                .load(data.ImageUser)
                .apply(circleCropUserOptions)
                .error(drawable)
                .into(h.imageuser1);

        int dp5 = dpToPx(5);
        // Story 1 gets an animated ring, 0 a static ring, and any other value no ring and no
        // padding.
        if (data.Story == 1) {
            h.imageuser1.setPadding(dp5, dp5, dp5, dp5);
            h.imageuser1.setBackgroundResource(R.drawable.storyd);
            Drawable bg = h.imageuser1.getBackground();
            // The background is started only when it really is an AnimationDrawable.
            if (bg instanceof AnimationDrawable) ((AnimationDrawable) bg).start();
        } else if (data.Story == 0) {
            h.imageuser1.setPadding(dp5, dp5, dp5, dp5);
            h.imageuser1.setBackgroundResource(R.drawable.storyd100);
        } else {
            h.imageuser1.setPadding(0, 0, 0, 0);
            h.imageuser1.setBackground(null);
        }

        h.nameuser1.setOnClickListener(v -> opener.OpenProfile(data.IDUser));
        h.nameuser1.setOnLongClickListener(v -> {
            try {
                MainQR.AC.MessageClickLong(data, position);
                vibrateSmall();
            } catch (Exception ignored) {
            }
            return true;
        });

        // Posters with Story 0 or 1 open StoryView for that user; any other value opens the
        // profile.
        h.imageuser1.setOnClickListener(v -> {
            if (data.Story != 0 && data.Story != 1) {
                opener.OpenProfile(data.IDUser);
                return;
            }

            final Intent intent = new Intent(MainQR.AC, StoryView.class);
            intent.putExtra("ID", "" + data.IDUser);
            MainQR.AC.startActivity(intent);

            // After opening an unseen story, that user's posts are switched to seen so their rings
            // change.
            if (data.Story == 1) {
                // Mark this user's story as seen in this list and in the main social list
                for (int i2 = 0; i2 < items.size(); i2++) {
                    ListAD.SocialDataR dd = items.get(i2);
                    // Every post by the same user is updated, not only the tapped one.
                    if (dd.IDUser.equals(data.IDUser)) dd.Story = 0;
                }
                notifyDataSetChanged();

                try {
                    if (MainQ.AC != null && MainQ.AC.Ar != null && MainQ.AC.Ar.items != null) {
                        // Each row of that list holds two users, so both ID and story pairs are
                        // checked.
                        for (ListAD.SocialData j : MainQ.AC.Ar.items) {
                            if (data.IDUser.equals(j.IDUser1)) j.Story1 = 0;
                            if (data.IDUser.equals(j.IDUser2)) j.Story2 = 0;
                        }
                        MainQ.AC.Ar.notifyDataSetChanged();
                    }
                } catch (Exception ignored) {
                }

                // Sets the seen ring at once on this row instead of waiting for the rebind
                // triggered above.
                h.imageuser1.setPadding(dp5, dp5, dp5, dp5);
                h.imageuser1.setBackgroundResource(R.drawable.storyd100);
            }
        });

        String imageDegreeUser = "Supervisor".equals(data.City)
                ? "file:///android_asset/Image/c15.png"
                : "Controller".equals(data.City)
                ? "file:///android_asset/Image/c16.png"
                : "DataCenter".equals(data.City)
                ? "file:///android_asset/Image/c17.png"
                : "file:///android_asset/Image/" + data.DegreeImageURL + ".png";

        Glide.with(h.degreeuser1)
                .load(Uri.parse(imageDegreeUser))
                .into(h.degreeuser1);
    }

    /**
     * Applies font, size and text, then routes taps to the double-tap check and long presses to
     * the message action.
     */
    private void bindTextFast(ViewHolder h, final ListAD.SocialDataR data, final int position) {
        try {
            // A post without its own font falls back to tf.
            h.textData.setTypeface(data.Font != null ? data.Font : tf);
        } catch (Exception ignored) {
            h.textData.setTypeface(tf);
        }

        // setTextSize(float) uses sp units, so Size is taken as scaled pixels.
        h.textData.setTextSize(data.Size);

        // A prepared span is preferred; otherwise HiperLink.STR builds the text from Command.
        if (data.SPAN != null) h.textData.setText(data.SPAN);
        else h.textData.setText(HiperLink.STR(MainQR.AC, data.Command));

        // The text block is hidden when Command is null or empty, even if a span was set above.
        h.lineTxt.setVisibility(data.Command == null || data.Command.isEmpty() ? View.GONE : View.VISIBLE);

        // Single taps are passed to DobleclickCheck, which only acts on a second tap within the
        // interval.
        h.textData.setOnClickListener(v -> DobleclickCheck(h.imageLikeLarge, data));
        // Returns true, so the long press is consumed here.
        h.textData.setOnLongClickListener(v -> {
            try {
                MainQR.AC.MessageClickLong(data, position);
                vibrateSmall();
            } catch (Exception ignored) {
            }
            return true;
        });
    }

    /**
     * With clicks enabled, the menu button and long presses on the row body call MainQR.AC with
     * the post and its position.
     */
    private void bindMenu(ViewHolder h, final ListAD.SocialDataR data, final int position) {
        if (enableClick) {
            h.menu.setVisibility(View.VISIBLE);
            h.menu.setOnClickListener(v -> {
                try {
                    MainQR.AC.MessageClick(data, position);
                    vibrateSmall();
                } catch (Exception ignored) {
                }
            });

            h.linerMain.setOnLongClickListener(v -> {
                try {
                    MainQR.AC.MessageClickLong(data, position);
                    vibrateSmall();
                } catch (Exception ignored) {
                }
                // Returns false, so the long press is reported as unhandled.
                return false;
            });
        } else {
            h.menu.setVisibility(View.GONE);
            // Clears a long-press listener that a recycled row may still hold from an earlier
            // bind.
            h.linerMain.setOnLongClickListener(null);
        }

        // Set in both modes, so double-tap to like always works on the row body.
        h.linerMain.setOnClickListener(v -> DobleclickCheck(h.imageLikeLarge, data));
    }

    /**
     * The icon reflects data.Liked at bind time; a tap only swaps the icon and calls Like or
     * DisLike with the post ID, leaving data.Liked unchanged here.
     */
    private void bindLike(final ViewHolder h, final ListAD.SocialDataR data) {
        h.imageLike.setImageResource(data.Liked ? R.drawable.like : R.drawable.unlike);
        h.imageLikeLarge.setAlpha(0f);

        h.imageLike.setOnClickListener(v -> {
            if (data.Liked) {
                h.imageLike.setImageResource(R.drawable.unlike);
                MainQR.AC.DisLike(data.IDQR);
            } else {
                h.imageLike.setImageResource(R.drawable.like);
                // The large heart is made visible before the animation so it is drawn.
                h.imageLikeLarge.setAlpha(1f);
                MainQR.AC.Like(data.IDQR);
                animateHeart(h.imageLikeLarge);
            }
        });
    }

    /**
     * ImagePost 0 means the post has no media; otherwise TypeMedia picks the binder, and any
     * unknown type hides all media parts.
     */
    private void bindMediaFast(final ViewHolder h, final ListAD.SocialDataR data, final int position) {
        if ("0".equals(data.ImagePost)) {
            h.imagePost.setVisibility(View.GONE);
            h.lineVideo.setVisibility(View.GONE);
            h.lineMusic.setVisibility(View.GONE);
            return;
        }

        if ("mp3".equals(data.TypeMedia) || "3gp".equals(data.TypeMedia)) bindAudio(h, data);
        else if ("mp4".equals(data.TypeMedia)) bindVideo(h, data, position);
        else if ("gif".equals(data.TypeMedia)) bindGif(h, data);
        else if ("jpg".equals(data.TypeMedia) || "png".equals(data.TypeMedia) || "jpeg".equals(data.TypeMedia)) bindImageFast(h, data);
        else {
            h.imagePost.setVisibility(View.GONE);
            h.lineVideo.setVisibility(View.GONE);
            h.lineMusic.setVisibility(View.GONE);
        }
    }

    /**
     * Shows an audio post with its size, a cover or the poster's avatar, the waveform seek bar and
     * a play button.
     */
    private void bindAudio(final ViewHolder h, final ListAD.SocialDataR data) {
        h.textMb.setVisibility(View.VISIBLE);
        h.textMb.setText(ImageDownload.GETSIZETEXT(data.SizeMedia));

        h.imagePost.setVisibility(View.GONE);
        h.lineVideo.setVisibility(View.GONE);
        h.lineMusic.setVisibility(View.VISIBLE);

        if ("mp3".equals(data.TypeMedia)) {
            h.backImage.setVisibility(View.VISIBLE);
            // The cover URL comes from the audio URL by swapping the extension, so .../a.mp3 loads
            // .../a.jpg.
            Glide.with(h.backImage)
                    .load(data.ImagePost.replace(".mp3", ".jpg"))
                    .apply(rounded100Options)
                    .placeholder(R.drawable.defmu)
                    .into(h.backImage);
            h.textMus.setText(data.NameFile);
        } else {
            // Voice posts (3gp) use the poster's avatar as the image and the fixed label VOICE.
            h.backImage.setVisibility(View.VISIBLE);
            h.textMus.setText("VOICE");
            Glide.with(h.backImage)
                    .load(data.ImageUser)
                    .apply(rounded100Options)
                    .placeholder(R.drawable.defmu)
                    .into(h.backImage);
        }

        // Request the waveform samples once, or show them if already loaded
        try {
            if (!isOffline) {
                // The post's index in items is found by identity; -1 or a missing item skips the
                // waveform step.
                int maxIndex = getPositionFor(data);
                if (maxIndex >= 0 && getItem(maxIndex) != null) {
                    if (getItem(maxIndex).wav == null) {
                        // Requested with the key GetWavQR and the payload ImagePost, a backtick,
                        // then IDQR; a later bind shows wav once it is no longer null.
                        Data.DownloadStringOfflineAccespt("GetWavQR", getItem(maxIndex).ImagePost + "`" + getItem(maxIndex).IDQR);
                    } else {
                        h.sw.setSampleFrom(getItem(maxIndex).wav);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // The stored progress is shown and the bar is tagged with the post ID; the not-playing
        // branch below resets the progress to zero.
        h.sw.setProgress(data.ProgressMusic);
        h.sw.setTag(data.IDQR);

        // True only when the shared player is playing this post's audio URL.
        boolean samePlaying = false;
        try {
            samePlaying = Sync.mediaPlayer != null
                    && Sync.PATHPLAYMEDIA != null
                    && Sync.PATHPLAYMEDIA.equals(data.ImagePost)
                    && Sync.mediaPlayer.isPlaying();
        } catch (Exception ignored) {
        }

        if (samePlaying) {
            try {
                Sync.Wave = data.wav;
                // Progress is kept in whole seconds, so a duration of 185,400 ms gives a maximum
                // of 185.
                h.sw.setMaxProgress((int) (Sync.mediaPlayer.getDuration() / 1000));
                h.mus.setImageResource(R.drawable.pause);
                // Restarts the progress loop for a row that was rebound while its audio kept
                // playing.
                startAudioProgressLoop(h, data);
            } catch (Exception ignored) {
            }
        } else {
            h.sw.setProgress(0);
            h.mus.setImageResource("3gp".equals(data.TypeMedia) ? R.drawable.voiceplay : R.drawable.play);
        }

        h.sw.setOnProgressChanged(new SeekBarOnProgressChanged() {
            @Override
            public void onProgressChanged(@NonNull WaveformSeekBar waveformSeekBar, float progress, boolean fromUser) {
                // Only drags by the user seek, and only for the post whose audio is loaded in the
                // shared player.
                if (fromUser
                        && Sync.PATHPLAYMEDIA != null
                        && Sync.PATHPLAYMEDIA.equals(data.ImagePost)
                        && Sync.mediaPlayer != null) {
                    try {
                        // The float is truncated before scaling, so 12.7 seeks to 12,000 ms.
                        Sync.mediaPlayer.seekTo((int) progress * 1000L);
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        h.mus.setOnClickListener(v -> onAudioClicked(h, data));
    }

    /**
     * Compares references, so an equal but separate object is not found and gives -1.
     */
    private int getPositionFor(ListAD.SocialDataR data) {
        if (items == null) return -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == data) return i;
        }
        return -1;
    }

    // Polls the shared player every 300 ms while this post is playing and stores its progress
    private void startAudioProgressLoop(final ViewHolder h, final ListAD.SocialDataR data) {
        // A one-element array lets the anonymous Runnable reach itself and schedule its next run.
        final Runnable[] ref = new Runnable[1];
        ref[0] = new Runnable() {
            @Override
            public void run() {
                try {
                    if (Sync.mediaPlayer != null
                            && Sync.PATHPLAYMEDIA != null
                            && Sync.PATHPLAYMEDIA.equals(data.ImagePost)) {

                        // Stops without rescheduling once the row has been rebound to another
                        // post.
                        if (!data.IDQR.equals(h.boundIdQr)) return;

                        // Sync.Wave is filled as soon as the waveform arrives, and the player UI
                        // is refreshed to show it.
                        if (Sync.Wave == null) {
                            Sync.Wave = data.wav;
                            if (Sync.Wave != null) {
                                PlayerCheck.Checkplayer(MainQR.AC);
                            }
                        }

                        // Current position in whole seconds, the same unit as the seek bar.
                        int cur = (int) (Sync.mediaPlayer.getCurrentPosition() / 1000);
                        // The list is notified only when the second changes, not on every 300 ms
                        // tick.
                        if (data.ProgressMusic != cur) {
                            data.ProgressMusic = cur;
                            if (MainQR.AC != null && MainQR.AC.Ar != null) {
                                MainQR.AC.Ar.notifyDataSetChanged();
                            }
                        }

                        // Reschedules itself; the loop ends only through the branches that return
                        // without posting.
                        mainHandler.postDelayed(ref[0], 300);
                    } else {
                        // The player no longer holds this post's audio, so the play icon comes
                        // back and the loop stops.
                        h.mus.setImageResource("3gp".equals(data.TypeMedia) ? R.drawable.voiceplay : R.drawable.play);
                    }
                } catch (Exception ignored) {
                }
            }
        };
        // The first run is posted at once, later ones every 300 ms.
        mainHandler.post(ref[0]);
    }

    /**
     * A tap on the post that is playing stops it; any other tap replaces whatever plays with a new
     * player for this post.
     */
    private void onAudioClicked(final ViewHolder h, final ListAD.SocialDataR data) {
        if (Sync.mediaPlayer != null && isMediaPlayerPlaying() && data.ImagePost.equals(Sync.PATHPLAYMEDIA)) {
            h.mus.setImageResource("3gp".equals(data.TypeMedia) ? R.drawable.voiceplay : R.drawable.play);
            stopMusicPlayer();
            refreshPlayerUi();
            return;
        }

        // The extension is the text after the first dot of the last path segment: .../song.mp3
        // gives song@@@mp3 and then mp3.
        String tmpNameExpended = data.ImagePost.split("/")[data.ImagePost.split("/").length - 1].replace(".", "@@@");
        tmpNameExpended = tmpNameExpended.split("@@@")[1];

        if ("mp3".equals(data.TypeMedia)) {
            Sync.ImageMEDIA = data.ImagePost.replace(".mp3", ".jpg");
            Sync.NameMEDIA = data.NameFile;
            // For NameFile Song, IDQR 77 and extension mp3 the save name is Song-77-Social.mp3.
            Sync.NameSaveMEDIA = Sync.NameMEDIA + "-" + data.IDQR + "-Social." + tmpNameExpended;
        } else {
            Sync.ImageMEDIA = data.ImageUser;
            Sync.NameMEDIA = "Voice " + data.Name;
            // Voice posts are saved under the post ID only, for example 77-Social.3gp.
            Sync.NameSaveMEDIA = data.IDQR + "-Social." + tmpNameExpended;
        }

        // The queue is rebuilt from this adapter's list before each new playback.
        buildMusicQueue();

        // The previous player is released before a new one is built, so only one audio player
        // exists at a time.
        stopMusicPlayer();

        DefaultTrackSelector tracks = new DefaultTrackSelector(c);
        Sync.mediaPlayer = new ExoPlayer.Builder(c).setTrackSelector(tracks).build();

        // The audio is streamed straight from the ImagePost URL.
        MediaItem modele = new MediaItem.Builder().setUri(data.ImagePost).build();
        Sync.mediaPlayer.setMediaItem(modele);
        Sync.Wave = data.wav;

        // Reset so the first READY or BUFFERING callback of the new player passes the state check.
        Sync.LastStateMEDIA = -1;
        Sync.PATHPLAYMEDIA = data.ImagePost;
        h.mus.setImageResource(R.drawable.pause);

        // On each change into READY or BUFFERING that differs from the stored state, it plays if
        // audio focus is granted and sets the bar's maximum in seconds.
        EV = new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if ((playbackState == ExoPlayer.STATE_READY || playbackState == ExoPlayer.STATE_BUFFERING)
                        && Sync.LastStateMEDIA != playbackState) {

                    Sync.LastStateMEDIA = playbackState;

                    if (PlayerCheck.requestAudioFocus()) {
                        Sync.mediaPlayer.play();
                    }

                    h.sw.setMaxProgress((int) (Sync.mediaPlayer.getDuration() / 1000));
                    h.mus.setImageResource(R.drawable.pause);

                    try {
                        PlayerCheck.Checkplayer(MainQR.AC);
                    } catch (Exception ignored) {
                    }
                }

                // At the end of playback the player is released and the list is notified so rows
                // redraw without it.
                if (playbackState == Player.STATE_ENDED) {
                    try {
                        stopMusicPlayer();
                        if (MainQR.AC != null && MainQR.AC.Ar != null) {
                            MainQR.AC.Ar.notifyDataSetChanged();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        };

        Sync.mediaPlayer.addListener(EV);
        // prepare runs last, after the listener is attached, so its first state changes are
        // observed.
        Sync.PauseMusic = false;
        Sync.mediaPlayer.prepare();
    }

    /**
     * Fills Sync.ListMusic with every mp3 and 3gp post in list order; other media types are
     * skipped.
     */
    private void buildMusicQueue() {
        try {
            Sync.ListMusic.clear();
            if (items == null) return;

            for (ListAD.SocialDataR item : items) {
                if (!"3gp".equals(item.TypeMedia) && !"mp3".equals(item.TypeMedia)) continue;

                ListAD.LSMusic musi = new ListAD.LSMusic();
                musi.Link = item.ImagePost;
                // The title is a fixed prefix followed by the poster's name.
                musi.Title = "شبکه " + item.Name;

                String tmpNameExpended = item.ImagePost.split("/")[item.ImagePost.split("/").length - 1].replace(".", "@@@");
                tmpNameExpended = tmpNameExpended.split("@@@")[1];

                musi.Image = item.ImageUser;
                musi.Name = item.Command.length() >= 1 ? item.Command : "شبکه " + item.IDQR;

                // Names, images and save names follow the same rules as onAudioClicked, so queued
                // entries match the track being played.
                if ("mp3".equals(item.TypeMedia)) {
                    musi.Name = item.NameFile;
                    musi.Image = item.ImagePost.replace(".mp3", ".jpg");
                    musi.NameSave = musi.Name + "-" + item.IDQR + "-Social." + tmpNameExpended;
                } else {
                    musi.Name = "Voice " + item.Name;
                    musi.Image = item.ImageUser;
                    musi.NameSave = item.IDQR + "-Social." + tmpNameExpended;
                }

                Sync.ListMusic.add(musi);
            }
        } catch (Exception ignored) {
        }
    }

    private boolean isMediaPlayerPlaying() {
        try {
            return Sync.mediaPlayer != null && Sync.mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows the thumbnail and size; the player is built only when the play button is tapped.
     */
    private void bindVideo(final ViewHolder h, final ListAD.SocialDataR data, final int position) {
        h.textMb.setVisibility(View.VISIBLE);
        h.textMb.setText(data.NameFile + "\n" + ImageDownload.GETSIZETEXT(data.SizeMedia));
        h.textMb.setTypeface(tf);

        h.playVideo.setVisibility(View.VISIBLE);
        h.thumbVideo.setVisibility(View.VISIBLE);
        h.thumbVideo.setAlpha(1.0f);
        h.thumbVideo.clearAnimation();

        h.lineMusic.setVisibility(View.GONE);
        h.lineVideo.setVisibility(View.VISIBLE);
        h.imagePost.setVisibility(View.GONE);

        // The thumbnail URL swaps .mp4 for .jpg, and the same loading image serves as placeholder
        // and error image.
        Glide.with(c)
                .asBitmap()
                .load(data.ImagePost.replace(".mp4", ".jpg"))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .signature(new ObjectKey("1"))
                .placeholder(AdapterALL.Loading())
                .error(AdapterALL.Loading())
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, @NonNull Object model, Target<Bitmap> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                        try {
                            // The PlayerView is sized to the thumbnail's pixel dimensions;
                            // returning false still lets Glide set the bitmap into thumbVideo.
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(resource.getWidth(), resource.getHeight());
                            h.videoView.setLayoutParams(layoutParams);
                        } catch (Exception ignored) {
                        }
                        return false;
                    }
                })
                .into(h.thumbVideo);

        // Pauses shared music first and refreshes the player UI on the first open screen, checked
        // in the order ShowAllPost, Invate, PagerViewImage, then MainFirst.
        h.playVideo.setOnClickListener(v -> {
            try {
                if (Sync.mediaPlayer != null && isMediaPlayerPlaying()) {
                    try {
                        Sync.mediaPlayer.pause();
                    } catch (Exception ignored) {
                    }

                    if (ShowAllPost.AC != null) PlayerCheck.Checkplayer(ShowAllPost.AC);
                    else if (Invate.AC != null) PlayerCheck.Checkplayer(Invate.AC);
                    else if (PagerViewImage.AC != null) PlayerCheck.Checkplayer(PagerViewImage.AC);
                    else PlayerCheck.Checkplayer(MainFirst.AC);
                }
            } catch (Exception ignored) {
            }

            // Releases any earlier inline video so at most one video player exists.
            stopInlineVideoPlayer();

            currentPlayingVideoPosition = position;
            currentPlayingVideoId = data.IDQR;

            // PATHPLAYMEDIA is shared with audio; findPlayingVideoPosition and
            // isPlayingVideoAtPosition match only mp4 rows against it.
            Sync.PATHPLAYMEDIA = data.ImagePost;

            h.videoView.setVisibility(View.VISIBLE);
            h.playVideo.setVisibility(View.GONE);

            // Adaptive track selection lets the player choose among the stream's tracks.
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(c, new AdaptiveTrackSelection.Factory());
            Sync.playerMEDIA = new ExoPlayer.Builder(c).setTrackSelector(trackSelector).build();
            h.videoView.setPlayer(Sync.playerMEDIA);
            h.textMb.setText("Loading ...");

            // READY starts playback and the countdown, ENDED or IDLE brings the thumbnail and play
            // button back, and BUFFERING shows the progress bar.
            Sync.playerMEDIA.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    try {
                        if (playbackState == ExoPlayer.STATE_READY) {
                            Sync.playerMEDIA.play();
                            AdapterList.videoPlay = true;

                            h.progressVideo.setVisibility(View.GONE);
                            h.playVideo.setVisibility(View.GONE);

                            h.thumbVideo.clearAnimation();
                            h.thumbVideo.setAlpha(0f);
                            h.thumbVideo.setVisibility(View.GONE);

                            // VIDEO ignores repeat calls for the same player while its countdown
                            // runs, so repeated READY callbacks start no extra threads.
                            VIDEO(Sync.playerMEDIA, h.textMb, data, h.thumbVideo, h.playVideo, h);
                        } else if (playbackState == ExoPlayer.STATE_ENDED || playbackState == ExoPlayer.STATE_IDLE) {
                            h.playVideo.setVisibility(View.VISIBLE);

                            h.thumbVideo.clearAnimation();
                            h.thumbVideo.setVisibility(View.VISIBLE);
                            h.thumbVideo.setAlpha(1.0f);

                            h.progressVideo.setVisibility(View.GONE);
                            h.textMb.setText(data.NameFile + "\n" + ImageDownload.GETSIZETEXT(data.SizeMedia));

                            AdapterList.videoPlay = false;
                        } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                            h.progressVideo.setVisibility(View.VISIBLE);
                            h.textMb.setText("Loading ...");
                        }
                    } catch (Exception ignored) {
                    }
                }
            });

            // RequestPlay gives either a playable address or download progress as text;
            // DOWNLOADANDSHOWVIDEO tells them apart by length.
            final String playAnswer = VideoDownload.RequestPlay(data.ImagePost, data.IDUser);
            DOWNLOADANDSHOWVIDEO(h.progressVideo, data.ImagePost, playAnswer, data.IDUser);

            // Taps on the video toggle pause and play, updating the thumbnail, button and text to
            // match.
            h.videoView.setOnClickListener(vv -> {
                try {
                    if (Sync.playerMEDIA != null && Sync.playerMEDIA.isPlaying()) {
                        AdapterList.videoPlay = false;
                        Sync.playerMEDIA.pause();
                        pos = Long.MAX_VALUE;

                        h.playVideo.setVisibility(View.VISIBLE);
                        h.thumbVideo.clearAnimation();
                        h.thumbVideo.setVisibility(View.VISIBLE);
                        h.thumbVideo.setAlpha(1.0f);
                        h.textMb.setText(data.NameFile + "\n" + ImageDownload.GETSIZETEXT(data.SizeMedia));
                    } else if (Sync.playerMEDIA != null) {
                        h.playVideo.setVisibility(View.GONE);
                        h.thumbVideo.clearAnimation();
                        h.thumbVideo.setAlpha(0f);
                        h.thumbVideo.setVisibility(View.GONE);

                        // Resuming restarts the countdown, which ended when videoPlay was cleared
                        // on pause.
                        Sync.playerMEDIA.play();
                        AdapterList.videoPlay = true;
                        VIDEO(Sync.playerMEDIA, h.textMb, data, h.thumbVideo, h.playVideo, h);
                    }
                } catch (Exception ignored) {
                }
            });
        });
    }

    /**
     * Sizes and loads a GIF post; when the URL needs confirmation, a download button fetches the
     * full file.
     */
    private void bindGif(final ViewHolder h, final ListAD.SocialDataR data) {
        h.imagePost.setVisibility(View.VISIBLE);
        h.lineVideo.setVisibility(View.GONE);
        h.lineMusic.setVisibility(View.GONE);

        // The second argument is 1 here and 2 in bindImageFast.
        final String url = ImageDownload.EnableLoad(data.ImagePost, 1, data.SizeMedia);
        // "x=" marks a URL that needs the user's confirmation before the full download
        if (url.indexOf("x=", 0) >= 0) {
            ViewGroup.LayoutParams params = h.imagePost.getLayoutParams();
            // Wide GIFs get half their height: Wight 1600 with Hight 900 gives a row 450 px high.
            if (data.Wight > 1200) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = data.Hight / 2;
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = data.Hight;
            }
            h.imagePost.setLayoutParams(params);

            h.textMb.setVisibility(View.VISIBLE);
            h.textMb.setText("GIF " + ImageDownload.GETSIZETEXT(data.SizeMedia));

            h.btnMb.setImageResource(R.drawable.downloadicon);
            h.btnMb.setVisibility(View.VISIBLE);

            h.btnMb.setOnClickListener(v -> {
                // Turns the confirmation URL into the address to download.
                final String UrlLoad = ImageDownload.AcceptLoad(url);

                // The button shows a loading image while the full file is fetched.
                Glide.with(h.btnMb).load(AdapterALL.LoadingLoad(c)).into(h.btnMb);

                // The file is first fetched as a bitmap; on success the same URL is loaded into
                // imagePost without asBitmap, so Glide can decode it as an animated GIF.
                Glide.with(h.btnMb)
                        .asBitmap()
                        .load(UrlLoad)
                        .apply(defaultMediaOptions)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                h.imagePost.setImageResource(R.drawable.load);
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                // Drops the result if the row now shows another post.
                                if (!data.IDQR.equals(h.boundIdQr)) return;
                                try {
                                    h.btnMb.setVisibility(View.GONE);
                                    h.textMb.setVisibility(View.GONE);

                                    Glide.with(h.btnMb).load(UrlLoad).apply(defaultMediaOptions).into(h.imagePost);

                                    // A Wight of -1 stands for unknown size and becomes 1000 by
                                    // 1000 px, stored back on the post.
                                    if (data.Wight == -1) {
                                        data.Wight = 1000;
                                        data.Hight = 1000;
                                    }

                                    ViewGroup.LayoutParams params = h.imagePost.getLayoutParams();
                                    // Sizes above 1200 px wide are halved: 2000 by 1500 becomes
                                    // 1000 by 750.
                                    if (data.Wight > 1200) {
                                        params.width = data.Wight / 2;
                                        params.height = data.Hight / 2;
                                    } else {
                                        params.width = data.Wight;
                                        params.height = data.Hight;
                                    }
                                    h.imagePost.setLayoutParams(params);
                                } catch (Exception ignored) {
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
            });
        } else {
            // The same defaults and halving apply when no confirmation is needed.
            if (data.Wight == -1) {
                data.Wight = 1000;
                data.Hight = 1000;
            }

            final ViewGroup.LayoutParams params = h.imagePost.getLayoutParams();
            if (data.Wight > 1200) {
                params.width = data.Wight / 2;
                params.height = data.Hight / 2;
            } else {
                params.width = data.Wight;
                params.height = data.Hight;
            }
            h.imagePost.setLayoutParams(params);
        }

        // Runs in both branches, so imagePost first shows whatever EnableLoad returned; in the
        // confirmation case the later accepted load replaces it.
        Glide.with(h.imagePost)
                .load(url)
                .apply(defaultMediaOptions)
                .placeholder(AdapterALL.Loading())
                .error(AdapterALL.Loading())
                .into(h.imagePost);
    }

    /**
     * Hight 0 keeps the current size, Hight 1 gives a fixed 450 by 450 px box, and any other value
     * sets full width at that height.
     */
    private void bindImageFast(final ViewHolder h, final ListAD.SocialDataR data) {
        h.imagePost.setAdjustViewBounds(true);
        h.imagePost.setVisibility(View.VISIBLE);
        h.lineVideo.setVisibility(View.GONE);
        h.lineMusic.setVisibility(View.GONE);

        if (data.Hight != 0) {
            ViewGroup.LayoutParams params = h.imagePost.getLayoutParams();
            if (data.Hight == 1) {
                // Layout params are set only when they differ, which avoids a layout pass on every
                // bind.
                if (params.width != 450 || params.height != 450) {
                    params.width = 450;
                    params.height = 450;
                    h.imagePost.setLayoutParams(params);
                }
            } else {
                if (params.width != ViewGroup.LayoutParams.MATCH_PARENT || params.height != data.Hight) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = data.Hight;
                    h.imagePost.setLayoutParams(params);
                }
            }
        }

        // A URL containing x= needs the user to confirm before the full image loads.
        final String url = ImageDownload.EnableLoad(data.ImagePost, 2, data.SizeMedia);
        if (url.indexOf("x=", 0) >= 0) {
            h.textMb.setVisibility(View.VISIBLE);
            h.textMb.setText("Image " + ImageDownload.GETSIZETEXT(data.SizeMedia));

            h.btnMb.setVisibility(View.VISIBLE);
            h.btnMb.setOnClickListener(v -> {
                final String UrlLoad = ImageDownload.AcceptLoad(url);

                // Hight 1 posts load straight into the 450 px box; others fetch a bitmap first to
                // compute the row height.
                if (data.Hight == 1) {
                    Glide.with(h.imagePost)
                            .load(UrlLoad)
                            .apply(defaultMediaOptions)
                            .placeholder(AdapterALL.Loading())
                            .error(AdapterALL.Loading())
                            .into(h.imagePost);
                } else {
                    Glide.with(h.btnMb).load(AdapterALL.LoadingLoad(c)).into(h.btnMb);

                    Glide.with(h.btnMb)
                            .asBitmap()
                            .load(UrlLoad)
                            .apply(defaultMediaOptions)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    h.imagePost.setImageResource(R.drawable.load);
                                }

                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                    if (!data.IDQR.equals(h.boundIdQr)) return;
                                    try {
                                        h.btnMb.setVisibility(View.GONE);
                                        h.textMb.setVisibility(View.GONE);

                                        h.imagePost.setImageBitmap(resource);

                                        int newImageWidth = resource.getWidth();
                                        int newImageHight = resource.getHeight();
                                        if (newImageWidth > 0) {
                                            // Height is scaled to the full screen width: a 1080 px
                                            // screen and an 800 by 600 bitmap give 1080 * 600 /
                                            // 800 = 810 px.
                                            int newImageMaxHight = (AdapterList.this.width * newImageHight) / newImageWidth;
                                            // The computed height is stored on the post so later
                                            // binds size the row before the image arrives.
                                            data.Hight = newImageMaxHight;
                                            ViewGroup.LayoutParams para = h.imagePost.getLayoutParams();
                                            if (para.height != newImageMaxHight || para.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                                                para.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                                para.height = newImageMaxHight;
                                                h.imagePost.setLayoutParams(para);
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

        // Hight 1 loads without measuring; every other post measures the loaded bitmap to set its
        // row height.
        if (data.Hight == 1) {
            Glide.with(h.imagePost)
                    .load(url)
                    .apply(defaultMediaOptions)
                    .placeholder(AdapterALL.Loading())
                    .error(AdapterALL.Loading())
                    .into(h.imagePost);
        } else {
            Glide.with(h.imagePost)
                    .asBitmap()
                    .load(url)
                    .apply(defaultMediaOptions)
                    .placeholder(AdapterALL.Loading())
                    .error(AdapterALL.Loading())
                    .addListener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(@NonNull Bitmap resource, @NonNull Object model, Target<Bitmap> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                            try {
                                int newImageWidth = resource.getWidth();
                                int newImageHight = resource.getHeight();
                                if (newImageWidth > 0) {
                                    // Same scaling as the confirmed download path; integer
                                    // division drops the fraction.
                                    int newImageMaxHight = (width * newImageHight) / newImageWidth;
                                    data.Hight = newImageMaxHight;
                                    ViewGroup.LayoutParams para = h.imagePost.getLayoutParams();
                                    if (para.height != newImageMaxHight || para.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                                        para.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        para.height = newImageMaxHight;
                                        h.imagePost.setLayoutParams(para);
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                            // Returning false lets Glide still put the bitmap into imagePost.
                            return false;
                        }
                    })
                    .into(h.imagePost);
        }
    }

    /**
     * Scales the heart from nothing to full size around its centre while fading it in; both
     * children share one 500 ms duration.
     */
    public void animateHeart(final ImageView view) {
        final ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        prepareAnimation(scaleAnimation);

        final AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        prepareAnimation(alphaAnimation);

        final AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        // AnimationSet pushes this duration down to both child animations.
        animationSet.setDuration(500);
        // fillAfter keeps the final frame of the set on screen after it ends.
        animationSet.setFillAfter(true);

        view.startAnimation(animationSet);
    }

    /**
     * Each child is set to play once more in reverse after its first run.
     */
    private Animation prepareAnimation(Animation animation) {
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

    /**
     * Only a second tap within 400 ms shows the heart and sends a like, and only if the post is
     * not liked yet.
     */
    void DobleclickCheck(ImageView imageLikeLarge, ListAD.SocialDataR data) {
        try {
            long clickTime = System.currentTimeMillis();

            // Taps at 1000 and 1300 ms are 300 ms apart and count as a double; the time is not
            // updated then, so a tap at 1350 counts again against 1000.
            if (clickTime - LAST_CLICK_TIME <= DOUBLE_CLICK_INTERVAL) {
                imageLikeLarge.setAlpha(1f);
                animateHeart(imageLikeLarge);

                if (!data.Liked && MainQR.AC != null) {
                    MainQR.AC.Like(data.IDQR);
                }
            } else {
                // Only a first or late tap records its time.
                LAST_CLICK_TIME = clickTime;
            }
        } catch (Exception ignored) {
        }
    }

    // Shows the remaining seconds of the inline video every 500 ms until it stops
    void VIDEO(final ExoPlayer p, final TextView t, final ListAD.SocialDataR data, final ImageView thumbVideo, final ImageView btn, final ViewHolder holder) {
        // run is per adapter, so only one countdown thread runs for it at a time. A second call
        // for the same player while one is running does nothing; a call for another player
        // replaces the running countdown.
        if (run && p == runPlayer) return;
        // A new run ID makes any older countdown thread see a mismatch and stop after its current
        // sleep.
        run = true;
        runPlayer = p;
        final int myRunId = ++runId;
        videoPlay = true;

        // Polls on a plain thread and posts every text change to the TextView's thread.
        new Thread(() -> {
            try {
                // The loop ends when the shared video player is released, when videoPlay is
                // cleared by a pause or stop, when playback reaches STATE_ENDED, or when a newer
                // countdown replaces this one.
                while (Sync.playerMEDIA != null && videoPlay && myRunId == runId) {
                    t.post(() -> {
                        try {
                            // Skips updates once the row shows another post.
                            if (!data.IDQR.equals(holder.boundIdQr)) return;
                            if (Sync.playerMEDIA == null) return;

                            long duration = p.getDuration();
                            long position = p.getCurrentPosition();

                            // Until the player reports a positive duration, the text shows
                            // Loading.
                            if (duration <= 0) {
                                t.setText("Loading ...");
                                return;
                            }

                            // A duration of 95,000 ms at position 40,500 ms leaves 54 seconds, and
                            // negative results are clamped to 0.
                            long remaining = (duration - position) / 1000;
                            if (remaining < 0) remaining = 0;

                            t.setText(String.valueOf(remaining));
                        } catch (Exception ignored) {
                        }
                    });

                    try {
                        // One update every 500 ms.
                        Thread.sleep(500);
                    } catch (InterruptedException ignored) {
                    }

                    try {
                        // Playback reaching its end also ends the loop.
                        if (p.getPlaybackState() == Player.STATE_ENDED) break;
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception ignored) {
            }

            // Only the newest thread clears run, so an older thread exiting late does not stop a
            // newer countdown from being tracked.
            if (myRunId == runId) run = false;
            // After the loop, the thumbnail, play button and size text come back unless the video
            // is playing again.
            t.post(() -> {
                try {
                    if (!data.IDQR.equals(holder.boundIdQr)) return;
                    if (Sync.playerMEDIA != null && Sync.playerMEDIA.isPlaying()) return;

                    btn.setVisibility(View.VISIBLE);
                    thumbVideo.clearAnimation();
                    thumbVideo.setVisibility(View.VISIBLE);
                    thumbVideo.setAlpha(1.0f);
                    t.setText(data.NameFile + "\n" + ImageDownload.GETSIZETEXT(data.SizeMedia));
                } catch (Exception ignored) {
                }
            });
        }).start();
    }

    /**
     * Returns the list object itself, so changes made through it affect what the adapter shows.
     */
    public List<ListAD.SocialDataR> getItems() { return items; }

    /**
     * True while a download polling thread runs; at most one runs per adapter.
     */
    private boolean threadRunVideoCheck = false;
    /**
     * Address the poller waits for; an empty string tells it to stop.
     */
    private String link = "";

    // Plays the video at once if a playable address is ready, else polls the download progress until it is
    void DOWNLOADANDSHOWVIDEO(final ProgressBar progressVideo, final String linkM, final String startPlay, final String iduser) {
        try {
            // The activity used for runOnUiThread is the first open one, in the order MainQR,
            // ShowAllPost, Invate, PagerViewImage; with none open nothing happens.
            Activity activity = null;
            if (MainQR.AC != null) activity = MainQR.AC;
            else if (ShowAllPost.AC != null) activity = ShowAllPost.AC;
            else if (Invate.AC != null) activity = Invate.AC;
            else if (PagerViewImage.AC != null) activity = PagerViewImage.AC;

            if (activity == null) return;

            final Activity acf = activity;

            // Answers longer than five characters are taken as a playable address, shorter ones
            // such as 42 as download progress.
            if (startPlay.length() > 5) {
                link = "";
                MediaItem ModelSend = MediaItem.fromUri(startPlay);
                progressVideo.setVisibility(View.GONE);
                // Sync.playerMEDIA was built by bindVideo just before this call.
                Sync.playerMEDIA.setMediaItem(ModelSend);
                Sync.playerMEDIA.prepare();
            } else {
                progressVideo.setVisibility(View.VISIBLE);

                try {
                    // A progress answer that is not a number leaves the bar unchanged.
                    progressVideo.setProgress(Integer.parseInt(startPlay));
                } catch (Exception ignored) {
                }

                // Sets the address the poller checks; a poller already running picks it up on its
                // next round.
                link = linkM;

                if (!threadRunVideoCheck) {
                    threadRunVideoCheck = true;
                    new Thread(() -> {
                        try {
                            while (true) {
                                try {
                                    // Checks every 1.5 seconds.
                                    Thread.sleep(1500);
                                } catch (InterruptedException ignored) {
                                }

                                // An empty link, set when a direct address arrives, ends the
                                // poller.
                                if (link.equals("")) return;

                                final String Check = VideoDownload.RequestPlay(link, iduser);
                                if (Check.length() > 5) {
                                    // Cleared before handing the address to the UI thread, so the
                                    // next round does not request it again.
                                    link = "";
                                    acf.runOnUiThread(() -> {
                                        try {
                                            progressVideo.setVisibility(View.GONE);
                                            MediaItem ModelSend = MediaItem.fromUri(Check);
                                            Sync.playerMEDIA.setMediaItem(ModelSend);
                                            Sync.playerMEDIA.prepare();
                                        } catch (Exception ignored) {
                                        }
                                    });
                                    return;
                                } else {
                                    acf.runOnUiThread(() -> {
                                        try {
                                            progressVideo.setProgress(Integer.parseInt(Check));
                                        } catch (Exception ignored) {
                                        }
                                    });
                                }
                            }
                        } catch (Exception ignored) {
                        } finally {
                            // Cleared on every exit so a later call can start a new poller.
                            threadRunVideoCheck = false;
                        }
                    }).start();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the first mp4 row whose URL matches PATHPLAYMEDIA, or -1; audio rows are skipped
     * because they share that field.
     */
    public int findPlayingVideoPosition() {
        if (items == null || Sync.PATHPLAYMEDIA == null) return -1;
        for (int i = 0; i < items.size(); i++) {
            ListAD.SocialDataR r = items.get(i);
            if (r != null && "mp4".equals(r.TypeMedia) && Sync.PATHPLAYMEDIA.equals(r.ImagePost)) return i;
        }
        return -1;
    }

    /**
     * True means the row is an mp4 whose URL matches PATHPLAYMEDIA; it does not check that
     * playback is active.
     */
    public boolean isPlayingVideoAtPosition(int position) {
        if (position < 0 || position >= getCount()) return false;
        final ListAD.SocialDataR r = getItem(position);
        if (r == null) return false;
        return "mp4".equals(r.TypeMedia)
                && Sync.PATHPLAYMEDIA != null
                && Sync.PATHPLAYMEDIA.equals(r.ImagePost);
    }

    /**
     * Caches every view lookup for one row so recycled rows skip findViewById.
     */
    private static final class ViewHolder {
        final TextView nameuser1;
        final TextView textMus;
        final ImageView degreeuser1;
        final ImageView imageuser1;
        final TextView cityuser1;
        final ImageView imagePost;
        final EmojiTextView textData;
        final TickerView countlike;
        final ImageButton btnMb;
        final TextView textMb;
        final ProgressBar progressVideo;
        final ImageView backImage;
        final ImageView isNew;
        final RelativeLayout linerMain;
        final LinearLayout lineTxt;
        final ImageView imageLike;
        final ImageView imageLikeLarge;
        final ImageView arm;
        final ImageView vip;
        final PlayerView videoView;
        final RelativeLayout lineVideo;
        final ImageButton menu;
        final TextView followerButton;
        final LinearLayout lineMusic;
        final TextView dateTimeCreate;
        final WaveformSeekBar sw;
        final ImageButton mus;
        final ImageButton playVideo;
        final ImageView thumbVideo;

        /**
         * ID of the post this row shows now; async callbacks compare against it to drop stale
         * results.
         */
        String boundIdQr = "";

        ViewHolder(View v) {
            nameuser1 = v.findViewById(R.id.nameuser1);
            textMus = v.findViewById(R.id.TEXTMUS);
            degreeuser1 = v.findViewById(R.id.degreeuser1);
            imageuser1 = v.findViewById(R.id.imageuser1);
            cityuser1 = v.findViewById(R.id.cityuser1);
            imagePost = v.findViewById(R.id.ImagePost);
            textData = v.findViewById(R.id.TextData);
            countlike = v.findViewById(R.id.countlike);
            btnMb = v.findViewById(R.id.BTNMB);
            textMb = v.findViewById(R.id.TEXTMB);
            progressVideo = v.findViewById(R.id.PROGRESSVIDEO);
            backImage = v.findViewById(R.id.BackImage);
            isNew = v.findViewById(R.id.ISNew);
            linerMain = v.findViewById(R.id.LinerMain);
            lineTxt = v.findViewById(R.id.linetxt);
            imageLike = v.findViewById(R.id.imageLike);
            imageLikeLarge = v.findViewById(R.id.imageLikelarge);
            arm = v.findViewById(R.id.arm);
            vip = v.findViewById(R.id.Vip);
            videoView = v.findViewById(R.id.VideoPost);
            lineVideo = v.findViewById(R.id.lineVideo);
            menu = v.findViewById(R.id.Menu);
            followerButton = v.findViewById(R.id.FollowerBotton);
            lineMusic = v.findViewById(R.id.LineMusic);
            dateTimeCreate = v.findViewById(R.id.dateTimeCreate);
            sw = v.findViewById(R.id.waveformSeekBar3);
            mus = v.findViewById(R.id.PlayRec3);
            playVideo = v.findViewById(R.id.PlayVideo);
            thumbVideo = v.findViewById(R.id.thumbVideo);

            // A number character list lets the like count animate digit by digit.
            countlike.setCharacterLists(TickerUtils.provideNumberList());

            // Makes links inside the post text respond to taps.
            textData.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
