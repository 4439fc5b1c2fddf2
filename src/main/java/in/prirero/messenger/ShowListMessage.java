/*
 * Renders chat messages as list rows. getView recycles one row layout through a ViewHolder and
 * hides every optional view in resetHolder. It then draws a day separator, styles the bubble by
 * sender and hands the row to a media binder chosen by the message's Type code. Rows come from
 * shownMessages, which delete, setList and setWavById change on the main thread under a lock
 * before notifying the list. Audio rows share one player and its state through static Sync fields,
 * so starting a different track releases the previous player. Inline video rows each own a muted
 * looping player listed in videoPlayers, and reactions and links are parsed from message strings
 * into small views or clickable spans.
 */
package in.prirero.messenger;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.masoudss.lib.WaveformSeekBar;
import com.vanniktech.emoji.EmojiTextView;

import in.prirero.messenger.ListAD.ListMessage;
import in.prirero.messenger.ui.download.Downloader;
import in.prirero.messenger.ui.download.FRAGShowDownload;
import in.prirero.messenger.ui.result.AdapterALL;

import java.util.ArrayList;
import java.util.List;

/**
 * The resource id given to the constructor goes only to the superclass; getView inflates
 * R.layout.rowyoutext2 for every row, so that layout must hold every id that createViewHolder
 * looks up.
 */
public class ShowListMessage extends ArrayAdapter<ListMessage> {

    /**
     * Backing list for getCount, getItem and every binder that looks at a neighbouring row. Reads
     * and writes lock on the list itself. Writes are made inside runOnMain, so they happen on the
     * main thread, where the following notify also runs.
     */
    private final List<ListMessage> shownMessages = new ArrayList<>();
    /**
     * Posts runnables to the main looper when runOnMain is called from another thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    int SizePAD = 0;
    int sameSenderGap = 0;
    int senderChangeGap = 0;
    int Sticker = 0;
    /**
     * Listener on the shared Sync.mediaPlayer, installed by the most recent play tap in this
     * adapter. The play handler removes it before the player is replaced, so rows bound earlier
     * stop receiving that player's state changes.
     */
    public Player.Listener EV = null;
    /**
     * The rows' inline video players, kept paused for their rows; Message releases them when it is
     * destroyed.
     */
    final List<ExoPlayer> videoPlayers = new ArrayList<>();
    /**
     * Static, so it outlives any one adapter. It holds the Hight field of the audio message most
     * recently started, and the play handler reads it when it swaps the previous row's icon.
     */
    public static float LastMusicFormat;
    /**
     * Color string for the background of Type 7 rows. Color.parseColor throws on a string it
     * cannot read; getView catches that, so such a row comes back with its text set but no
     * background.
     */
    String Col = "";
    /**
     * Fixed for the adapter's lifetime. When false, the binders skip their profile, reply, media,
     * zoom and long-click listeners. The bubble and text listeners set in getView are still
     * attached, and the app row's handler checks this flag itself.
     */
    boolean EnableClick = true;
    private LayoutInflater inflater;

    /**
     * Layout params shared by every row's lineerrrtxt container. Type 0 rows use the wrap-width
     * version and all other types use the match-parent version; both are right-aligned.
     */
    private final TableRow.LayoutParams lpWrap;

    private final TableRow.LayoutParams lpMatch;

    /**
     * Text colors applied only in night mode, by bindMeMessage and bindOtherMessage alike;
     * colorRed also marks search matches in bindMessageText.
     */
    private final int colorWhite = Color.WHITE;
    private final int colorDateText = Color.parseColor("#B6B6B6");
    private final int colorOtherText = Color.parseColor("#FFE0CC");
    private final int colorReplayText = Color.parseColor("#C4D9F5");
    private final int colorProgressText = Color.parseColor("#EEFAC8");

    private final int colorTransparent = Color.TRANSPARENT;
    private final int colorRed = Color.RED;
    private final int colorGreen = Color.GREEN;

    /**
     * Used to inflate views, load drawables, build players and start activities. Every intent
     * started with it carries FLAG_ACTIVITY_NEW_TASK, so a non-activity context also works there.
     */
    private final Context ctx;

    public ShowListMessage(Context Ctx, int SimpleManItemID, List<ListMessage> items, String col, boolean enableClick) {
        // The superclass gets its own copy, but rows are served from shownMessages because getCount
        // and getItem are overridden. Changes must go through delete, setList or setWavById;
        // ArrayAdapter's own add and remove change a list this adapter never reads.
        super(Ctx, SimpleManItemID, items == null ? new ArrayList<>() : new ArrayList<>(items));
        this.ctx = Ctx;
        this.Col = col;
        this.EnableClick = enableClick;

        inflater = LayoutInflater.from(Ctx);

        // A null list yields an empty adapter instead of an exception.
        if (items != null) {
            shownMessages.addAll(items);
        }

        // Sizes in px, rounded by +0.5. At density 2.0, SizePAD is 180, sameSenderGap 6, senderChangeGap 20 and Sticker
        // 400.
        scale = Ctx.getResources().getDisplayMetrics().density;
        SizePAD = (int) ((90 * scale) + 0.5f);
        sameSenderGap = (int) ((3 * scale) + 0.5f);
        senderChangeGap = (int) ((10 * scale) + 0.5f);
        Sticker = (int) ((200 * scale) + 0.5f);
        // Sync.Theme is split on '~' twice. Part 0 colors the date separator and part 1 is the
        // background of Active rows. If either part is missing or cannot be parsed, the
        // constructor throws.
        ColorDate = Color.parseColor(Sync.Theme.split("~")[0]);
        colorActiveBg = Color.parseColor(Sync.Theme.split("~")[1]);

        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        minWidthSmall = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metrics);
        minWidthLarge = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, metrics);
        // Both param objects are built once and set on many rows, so changing one here changes it
        // on every row that uses it.
        lpWrap = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        lpWrap.gravity = Gravity.RIGHT;

        lpMatch = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        lpMatch.gravity = Gravity.RIGHT;

        // The rounded date chip is built only on API 29 and later. Below that, gd stays null and
        // getView leaves the flat ColorDate background in place. One drawable instance is shared
        // by every visible date separator.
        try {
            gd = new GradientDrawable();
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                gd.setPadding(10, 10, 10, 10);
                gd.setCornerRadius(15);
                gd.setColor(ColorDate);
                gd.setStroke(5, ColorDate);
            } else
                gd = null;
        } catch (Exception ex) {
            gd = null;
        }
        // Loaded once and set on the holder's text views in createViewHolder. If the font asset is
        // missing, createFromAsset throws and the adapter is never built.
        typeface = Typeface.createFromAsset(ctx.getAssets(), "Fonts/BHoma.ttf");
    }

    /**
     * Counts shownMessages rather than the superclass list, so the list view sees the same rows
     * that getItem serves.
     */
    @Override
    public int getCount() {
        synchronized (shownMessages) {
            return shownMessages.size();
        }
    }

    /**
     * Returns null instead of throwing for an out-of-range index. getView returns the bare row in
     * that case, which can happen if the list shrinks between getCount and getView.
     */
    @Override
    public ListMessage getItem(int position) {
        synchronized (shownMessages) {
            if (position < 0 || position >= shownMessages.size()) return null;
            return shownMessages.get(position);
        }
    }


    /**
     * The index is checked against the list as it is when the runnable runs, not when delete is
     * called. When called off the main thread, the removal is posted, so an index that is out of
     * range by then is silently ignored.
     */
    public void delete(final int index) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                synchronized (shownMessages) {
                    if (index >= 0 && index < shownMessages.size()) {
                        shownMessages.remove(index);
                    }
                }
                notifyDataSetChangedSafe();
            }
        });
    }

    /**
     * A null list is ignored. The elements are copied into shownMessages, so later changes to the
     * caller's list are not seen.
     */
    public void setList(final List<ListMessage> objects) {
        if (objects == null) return;

        runOnMain(new Runnable() {
            @Override
            public void run() {
                synchronized (shownMessages) {
                    shownMessages.clear();
                    shownMessages.addAll(objects);
                }
                notifyDataSetChangedSafe();
            }
        });
    }


    /**
     * Always notifies on the main thread and swallows any exception from the superclass. When
     * delete, setList or setWavById call it, they are already on the main thread, so the notify
     * runs at once.
     */
    public void notifyDataSetChangedSafe() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    ShowListMessage.super.notifyDataSetChanged();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Runs inline on the main looper and posts otherwise. A background caller therefore returns
     * before the change has happened.
     */
    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /**
     * Display density captured in the constructor. normalizeImageSize and the video binders
     * multiply stored sizes by it once per message.
     */
    float scale;

    /**
     * Divides by density; for example, 300 px at density 2.0 gives 150 dp.
     */
    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Formats as [h:]m:ss. Seconds and minutes wrap at 60, hours are not bounded and minutes are
     * not zero-padded. For 3725000 ms: seconds 5, minutes 2, hours 1, giving 1:2:05. For 65000 ms:
     * seconds 5, minutes 1, no hours, giving 1:05.
     */
    public static String formateMilliSeccond(long milliseconds) {
        int seconds = (int) (milliseconds / 1000) % 60;
        int minutes = (int) ((milliseconds / (1000 * 60)) % 60);
        int hours = (int) ((milliseconds / (1000 * 60 * 60)));

        String str = "";

        if (hours > 0) {
            str += (str.equals("")) ? "" : ":";
            str += hours + ":";
        }

        str += minutes;
        str += ":";

        if (seconds < 10) {
            str += "0" + seconds;
        } else
            str += "" + seconds;
        // A negative input makes the parts negative and puts a minus sign in the text. Any such
        // text is replaced by Loading.
        if (str.indexOf("-", 0) >= 0) {
            str = "Loading";
        }
        return str;
    }

    /**
     * Stores waveform samples on the first message whose ID matches and stops there. The list is
     * notified even when nothing matched. The audio binder draws these samples through
     * setSampleFrom on the next bind and requests them while wav is still null.
     */
    public void setWavById(final int ID, final int[] wav) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                synchronized (shownMessages) {
                    for (int i = 0; i < shownMessages.size(); i++) {
                        ListMessage it = shownMessages.get(i);
                        if (it != null && it.ID == ID) {
                            it.wav = wav;
                            break;
                        }
                    }
                }
                notifyDataSetChangedSafe();
            }
        });
    }

    GradientDrawable gd;
    Typeface typeface;

    int ColorDate = 0;
    private int colorActiveBg = 0;
    private final int minWidthSmall;
    private final int minWidthLarge;


    /**
     * Looks up every view once per inflated row and sets the shared typeface on the text views. A
     * missing text view id throws on its setTypeface call. getView catches that, so the row is
     * returned without a holder or any bound content.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder h = new ViewHolder();
        h.LinerMain = v.findViewById(R.id.LinerMain);
        h.LinerNext = v.findViewById(R.id.LinerNext);
        h.lineReplay = v.findViewById(R.id.lineReplay);
        h.MainTwo = v.findViewById(R.id.MainTwo);
        h.linerMusic = v.findViewById(R.id.linerMusic);
        h.VideoLayer = v.findViewById(R.id.VideoLayer);
        h.lineerrrtxt = v.findViewById(R.id.lineerrrtxt);

        h.RELIMAGE = v.findViewById(R.id.RELIMAGE);
        h.LinerText = v.findViewById(R.id.LinerText);
        h.RECATION = v.findViewById(R.id.RECATION);

        h.replay = v.findViewById(R.id.replay);
        h.txtComYou = v.findViewById(R.id.txtComYou);
        h.txtDateYou = v.findViewById(R.id.txtDateYou);
        h.txtOther = v.findViewById(R.id.txtOther);
        h.TextDATE = v.findViewById(R.id.TextDATE);
        h.TEXTMB = v.findViewById(R.id.TEXTMB);
        h.txtprogress = v.findViewById(R.id.txtprogress);
        h.txtline = v.findViewById(R.id.txtline);
        h.txtinfo = v.findViewById(R.id.txtinfo);
        h.txtPos1 = v.findViewById(R.id.txtPos1);
        h.txtEnd1 = v.findViewById(R.id.txtEnd1);

        h.imageText = v.findViewById(R.id.imageText);
        h.ImageReading = v.findViewById(R.id.ImageReading);
        h.ImageEdit = v.findViewById(R.id.ImageEdit);
        h.playVideo = v.findViewById(R.id.playVideo);
        h.ImageYour = v.findViewById(R.id.ImageYour);
        h.BackImage = v.findViewById(R.id.BackImage);
        h.OnlineState = v.findViewById(R.id.OnlineState);

        h.BTNMB = v.findViewById(R.id.BTNMB);
        h.PlayRec1 = v.findViewById(R.id.PlayRec1);

        h.ZoomButton = v.findViewById(R.id.ZoomButton);
        h.progressUpload = v.findViewById(R.id.progressUpload);
        h.playvideomessage = v.findViewById(R.id.playvideomessage);
        h.seekBar = v.findViewById(R.id.seekBar);

        h.replay.setTypeface(typeface);
        h.txtComYou.setTypeface(typeface);
        h.txtDateYou.setTypeface(typeface);
        h.txtOther.setTypeface(typeface);
        h.TextDATE.setTypeface(typeface);
        h.TEXTMB.setTypeface(typeface);
        h.txtprogress.setTypeface(typeface);
        h.txtline.setTypeface(typeface);
        h.txtinfo.setTypeface(typeface);
        h.txtPos1.setTypeface(typeface);
        h.txtEnd1.setTypeface(typeface);

        h.ZoomButton.setTypeface(typeface);

        return h;
    }

    /**
     * Rows are recycled, so every optional view is hidden here before the type binders show what
     * they need. Any view a binder makes visible must also be hidden here, or it shows on
     * unrelated rows. Text colors and most click listeners are not reset here; imageText's is
     * cleared.
     */
    private void resetHolder(ViewHolder h) {
        h.LinerMain.setVisibility(View.VISIBLE);
        h.lineReplay.setVisibility(View.GONE);
        h.MainTwo.setVisibility(View.GONE);
        h.replay.setVisibility(View.GONE);

        h.imageText.setVisibility(View.GONE);
        h.imageText.setScaleType(ScaleType.FIT_CENTER);
        h.imageText.setOnClickListener(null);
        h.imageText.setClickable(false);

        h.BTNMB.setVisibility(View.GONE);
        h.TEXTMB.setVisibility(View.GONE);
        h.VideoLayer.setVisibility(View.GONE);
        h.PlayRec1.setVisibility(View.GONE);
        h.linerMusic.setVisibility(View.GONE);
        h.progressUpload.setVisibility(View.GONE);
        h.ImageReading.setVisibility(View.GONE);
        h.ZoomButton.setVisibility(View.GONE);
        h.txtComYou.setVisibility(View.GONE);
        h.ImageEdit.setVisibility(View.GONE);
        h.playVideo.setVisibility(View.GONE);
        h.txtprogress.setVisibility(View.GONE);
        h.RELIMAGE.setVisibility(View.GONE);
        h.ImageYour.setVisibility(View.GONE);
        h.BackImage.setVisibility(View.GONE);
        h.OnlineState.setVisibility(View.GONE);
        h.LinerText.setVisibility(View.GONE);
        h.txtinfo.setVisibility(View.GONE);
        h.seekBar.setVisibility(View.GONE);

        h.txtOther.setText("");

        // Clearing the tag makes getView's tag comparison fail on every bind, so the reaction
        // strip is rebuilt for each message shown in this row.
        h.RECATION.setTag(null);
        // The inline video player is only paused here, and released when the chat is destroyed. Its
        // tag still holds the last path, so bindInlineVideoType can resume it when the same video
        // returns to this row.
        try {
            if (h.playvideomessage.getPlayer() != null)
                h.playvideomessage.getPlayer().setPlayWhenReady(false);
        } catch (Exception ex) {
        }
        // Detaches the waveform's seek callback. Without this, dragging a recycled row could seek
        // the shared player on behalf of a message that row no longer shows.
        h.seekBar.setOnProgressChanged(null);
    }

    /**
     * Binds one row in a fixed order: reset, date separator, alpha and background, then either the
     * short Type 7 path or the bubble path. The bubble path covers sender styling, clicks, text,
     * edit mark, reply and forward header, and media. An exception anywhere is swallowed, and the
     * row is returned as far as it was bound.
     */
    @Override
    public View getView(int position, View row, ViewGroup parent) {

        ViewHolder d = null;

        try {
            // A recycled view without a holder in its tag gets a fresh one. This assumes it was
            // inflated from the same row layout.
            if (row == null) {

                row = inflater.inflate(R.layout.rowyoutext2, parent, false);
                d = createViewHolder(row);
                row.setTag(d);
            } else {
                d = (ViewHolder) row.getTag();
                if (d == null) {
                    d = createViewHolder(row);
                    row.setTag(d);
                }
            }

            resetHolder(d);

            final ListMessage Data;
            Data = getItem(position);
            // A null item means the position no longer exists; the freshly reset row is returned
            // with no content.
            if (Data == null) return row;
            // Messages with Show false keep their space in the list but are drawn fully
            // transparent.
            if (!Data.Show) {
                d.LinerMain.setAlpha((float) 0.0);
            } else {
                d.LinerMain.setAlpha((float) 1.0);
            }

            // A date chip appears only when this row's DayMouth is non-empty and differs from the
            // previous row's non-empty DayMouth. For rows dated A, A, B, only the third row shows
            // B. Position 0 never shows a chip.
            if (position == 0) {
                d.TextDATE.setVisibility(View.GONE);
            } else {
                ListMessage prev = getItem(position - 1);
                String PreviousDayMouth = (prev != null) ? prev.DayMouth : "";

                if (Data.DayMouth.equals("") || PreviousDayMouth.equals("")) {
                    d.TextDATE.setVisibility(View.GONE);
                } else if (!PreviousDayMouth.equals(Data.DayMouth)) {
                    d.TextDATE.setVisibility(View.VISIBLE);
                    d.TextDATE.setText(Data.DayMouth);

                    // The flat color is set first so it remains if setBackground with the shared
                    // chip drawable throws.
                    try {
                        d.TextDATE.setBackgroundColor(ColorDate);
                        if (gd != null) d.TextDATE.setBackground(gd);
                    } catch (Exception ex) {
                        d.TextDATE.setBackgroundColor(ColorDate);
                    }
                } else {
                    d.TextDATE.setVisibility(View.GONE);
                }
            }

            d.LinerMain.setPadding(0, 0, 0, 0);
            // Rows that are not Active are set transparent explicitly, so a recycled row does not
            // keep another message's highlight.
            if (Data.Active) {
                d.LinerMain.setBackgroundColor(colorActiveBg);
            } else d.LinerMain.setBackgroundColor(colorTransparent);

            // Type 7 is a plain line of text with no bubble. It shows only LinerText with the Col
            // background and returns before sender styling, clicks, text binding and media.
            // MainTwo stays hidden from the reset.
            if (Data.Type == 7) {
                d.LinerText.setVisibility(View.VISIBLE);
                d.txtline.setText(Data.Message);

                d.txtline.setBackgroundColor(Color.parseColor(Col));


                return row;
            }
            d.MainTwo.setVisibility(View.VISIBLE);

            if (!Data.OptionText.equals("")) {
                d.txtOther.setText(Data.OptionText);
            } else
                d.txtOther.setText("");

            // The tag stores the reaction string last drawn. Because resetHolder nulls it, this
            // branch runs on every bind, and bindReactions also hides the strip when the string is
            // null.
            Object rel = d.RECATION.getTag();
            if (rel == null || !rel.equals(Data.Reation)) {
                d.RECATION.setTag(Data.Reation);
                bindReactions(d.RECATION, Data.Reation);
            }

            // Own messages, and every message when Message.MAC.Types is "1", get the 100dp minimum
            // bubble width; the rest get 160dp. At density 2.0 these are 200 and 320 px.
            if (
                    (Message.MAC.Types.equals("1") || Data.ME.equals("ME"))
            ) {
                d.LinerNext.setMinimumWidth(minWidthSmall);
            } else {
                d.LinerNext.setMinimumWidth(minWidthLarge);
            }


            // Own messages get no reaction popup. The empty bubble listener and the null text
            // listener replace any listener left from an incoming message that this row showed
            // before.
            if (Data.ME.equals("ME")) {
                bindMeMessage(position, Data, d);
                d.txtComYou.setOnClickListener(null);
                d.LinerNext.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });

            } else {
                // For incoming messages, tapping either the bubble or the text opens the reaction
                // popup for this message's ID.
                bindOtherMessage(position, Data, d);
                d.LinerNext.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showReation(inflater, v, Data.ID);
                    }
                });

                d.txtComYou.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showReation(inflater, v, Data.ID);
                    }
                });
            }

            // ------------------------------ Common click handlers ------------------------------
            bindCommonClicks(position, Data, d);

            // DateTime is shown as stored, with no formatting here.
            d.txtDateYou.setText(Data.DateTime);

            bindMessageText(position, Data, d);

            // The edit mark is only ever turned on here; resetHolder hides it for the next
            // message.
            if (Data.Edit) {
                d.ImageEdit.setVisibility(View.VISIBLE);
            }

            // Runs after the sender binders. For a forwarded message, ImageYour's visibility,
            // image and click therefore come from here rather than from the sender avatar set in
            // bindOtherMessage.
            bindReplayAndForward(Data, d);

            // ------------------------------ Specific Type Handling ------------------------------
            bindTypeSpecific(position, Data, d, row);

        } catch (Exception ignored) {
        }
        return row;
    }

    /**
     * Own messages always show a status icon. A Read value of -1 shows the sending icon, 1 the
     * read icon, and any other value the sent icon.
     */
    private void bindMeMessage(int position, ListMessage Data, ViewHolder d) {
        d.ImageReading.setVisibility(View.VISIBLE);
        if (Data.Read == -1) d.ImageReading.setImageResource(R.drawable.sending);
        else if (Data.Read == 1) d.ImageReading.setImageResource(R.drawable.read);
        else d.ImageReading.setImageResource(R.drawable.send);

        // Spacing is sameSenderGap between consecutive own messages and senderChangeGap otherwise, split evenly top and
        // bottom. At density 2.0 that is 3 px or 10 px each. The 90dp left pad pushes own bubbles
        // to the right.
        int gap = senderChangeGap;
        if (position != 0) {
            ListMessage prev = getItem(position - 1);
            if (prev != null && prev.ME.equals("ME"))
                gap = sameSenderGap;
        }
        d.LinerMain.setPadding(SizePAD, gap / 2, 0, gap / 2);
        d.MainTwo.setGravity(Gravity.RIGHT);

        if (Sync.Night) {
            d.txtComYou.setTextColor(colorWhite);
            d.txtDateYou.setTextColor(colorDateText);
            d.txtOther.setTextColor(colorOtherText);
            d.replay.setTextColor(colorReplayText);
            d.txtprogress.setTextColor(colorProgressText);
            if ((sdk < android.os.Build.VERSION_CODES.JELLY_BEAN)) {
                // Below API 16 the older setBackgroundDrawable is used; both branches apply the
                // same bubble drawable, chosen by Sync.Night.
                d.LinerNext.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.bordern));
            } else {
                d.LinerNext.setBackground(ContextCompat.getDrawable(ctx, R.drawable.bordern));
            }
        } else {
            if ((sdk < android.os.Build.VERSION_CODES.JELLY_BEAN)) {
                d.LinerNext.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.border));
            } else {
                d.LinerNext.setBackground(ContextCompat.getDrawable(ctx, R.drawable.border));
            }
        }
    }

    /**
     * Read once per adapter; used to pick between the two background setters.
     */
    final int sdk = android.os.Build.VERSION.SDK_INT;

    private void bindOtherMessage(int position, ListMessage Data, ViewHolder d) {

        // Only messages with Setting true show the sender's avatar and presence. Online 1 shows
        // the online icon, -1 the lastly icon, and any other value the offline icon.
        if (Data.Setting) {
            d.ImageYour.setVisibility(View.VISIBLE);
            d.OnlineState.setVisibility(View.VISIBLE);

            if (Data.Online == 1) {
                d.OnlineState.setImageResource(R.drawable.online);
            } else if (Data.Online == -1) {
                d.OnlineState.setImageResource(R.drawable.lastly);
            } else
                d.OnlineState.setImageResource(R.drawable.offline);

            // The letter tile uses up to three characters of OptionText, or of Message when
            // OptionText is empty. For example, "Alexander" gives "Ale".
            String nameOther = Data.OptionText;
            if (nameOther.equals("")) nameOther = Data.Message;
            if (nameOther.length() > 3) nameOther = nameOther.substring(0, 3);

            // A real avatar is loaded only when ImageSetting is non-empty and does not contain
            // "_0."; otherwise a rounded letter tile with the shared font is drawn and loaded
            // through Glide.
            if ((!Data.ImageSetting.equals("")) && Data.ImageSetting.indexOf("_0.", 0) == -1) {
                AdapterALL.SETImage(ctx, d.ImageYour, Data.ImageSetting, null, 50);
            } else {
                TextDrawable textDrawableBuilder = TextDrawable.builder()
                        .beginConfig()
                        .useFont(typeface)
                        .fontSize(55)
                        .withBorder(4)
                        .bold()
                        .endConfig()
                        .buildRoundRect(nameOther, GetColor.ColorSet("Load"), 50);

                Glide.with(d.ImageYour)
                        .load(textDrawableBuilder)
                        .into(d.ImageYour);
            }

            // The profile click uses IDSetting, not the message ID.
            if (EnableClick)
                d.ImageYour.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        opener.OpenProfile(Data.IDSetting);
                    }
                });
        }

        // Same spacing rule as bindMeMessage, mirrored. Consecutive incoming messages get the
        // small gap, and the 90dp pad sits on the right, pushing incoming bubbles to the left.
        int gap = senderChangeGap;
        if (position != 0) {
            ListMessage prev = getItem(position - 1);
            if (prev != null && !prev.ME.equals("ME"))
                gap = sameSenderGap;
        }

        d.LinerMain.setPadding(0, gap / 2, SizePAD, gap / 2);
        d.MainTwo.setGravity(Gravity.LEFT);

        if (Sync.Night) {
            d.txtComYou.setTextColor(colorWhite);
            d.txtDateYou.setTextColor(colorDateText);
            d.txtOther.setTextColor(colorOtherText);
            d.replay.setTextColor(colorReplayText);
            d.txtprogress.setTextColor(colorProgressText);
            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                d.LinerNext.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.borderwn));
            } else
                d.LinerNext.setBackground(ContextCompat.getDrawable(ctx, R.drawable.borderwn));
        } else {
            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                d.LinerNext.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.borderw));
            } else
                d.LinerNext.setBackground(ContextCompat.getDrawable(ctx, R.drawable.borderw));
        }
    }

    /**
     * With clicks enabled, a tap is passed to Message.MAC.MessageClick with the message and its
     * position.
     */
    private void bindCommonClicks(int position, ListMessage Data, ViewHolder d) {
        if (!EnableClick) return;

        d.LinerMain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (Message.MAC != null)
                        Message.MAC.MessageClick(Data, position);
                } catch (Exception ignored) {
                }
            }
        });
        // The long-press action runs 700 ms later on a handler registered in Message.MAC.HAND. It
        // is skipped if Message.MAC is gone or REPLAYS is true by then. Returning true consumes
        // the long press, so Android does not also deliver a tap.
        d.LinerMain.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Handler mHandler = new Handler(Looper.getMainLooper());
                if (Message.MAC != null)
                    Message.MAC.HAND.add(mHandler);
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            if (Message.MAC != null && !Message.MAC.REPLAYS)
                                Message.MAC.LongClickItem(Data);
                        } catch (Exception err) {
                        }
                    }
                }, 700);
                return true;
            }

        });
    }

    /**
     * An empty Message hides the text view. Otherwise the stored text is stripped of <br/> (turned
     * into newlines), anchor and small tags, href= and double quotes. The result is either handed
     * to HiperLink.STR or, when a search term is set and found, shown with the match colored
     * instead.
     */
    private void bindMessageText(int position, ListMessage Data, ViewHolder d) {
        if (Data.Message.equals("")) {
            d.txtComYou.setVisibility(View.GONE);
            return;
        }

        d.txtComYou.setVisibility(View.VISIBLE);

        // Only Type 0 rows wrap their text container; media types stretch it to the bubble width
        // so the text lines up under the media.
        if (Data.Type == 0)
            d.lineerrrtxt.setLayoutParams(lpWrap);
        else d.lineerrrtxt.setLayoutParams(lpMatch);

        try {
            // LinkMovementMethod is set before the text so that spans from HiperLink.STR respond
            // to taps; the view is made focusable along with it.
            d.txtComYou.setMovementMethod(LinkMovementMethod.getInstance());
            d.txtComYou.setFocusable(true);
            d.txtComYou.setFocusableInTouchMode(true);

            String plainText = Data.Message.replace("<br/>", "\n");
            plainText = plainText.replace("<a", "");
            plainText = plainText.replace("</a>", "");
            plainText = plainText.replace("href=", "");
            plainText = plainText.replace("\"", "");
            plainText = plainText.replace("<small>", "");
            plainText = plainText.replace("</small>", "");
            if (Message.SEARCHTITLE.equals("")) {
                d.txtComYou.setText(HiperLink.STR(Message.MAC, plainText));
            } else {
                // Only the first occurrence is colored, and the search is case-sensitive. For text
                // "hello world" with term "wor", the span covers indexes 6 to 9. This branch shows
                // the plain text without HiperLink.STR's processing.
                int matchStart = plainText.indexOf(Message.SEARCHTITLE, 0);
                if (matchStart == -1)
                    d.txtComYou.setText(HiperLink.STR(Message.MAC, plainText));
                else {
                    int newColorEnd;
                    SpannableString str = new SpannableString(plainText);
                    newColorEnd = (matchStart + Message.SEARCHTITLE.length());
                    str.setSpan(new ForegroundColorSpan(colorRed), matchStart, newColorEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    d.txtComYou.setText(str);
                }
            }

        } catch (Exception ignored) {
        }
    }

    private void bindReplayAndForward(ListMessage Data, ViewHolder d) {
        // A ReplayID above 0 shows the quoted text in italics at 12sp. If the message is also
        // forwarded, the forward block below runs second, so its bold 15sp styling wins.
        if (Data.ReplayID > 0) {
            d.lineReplay.setVisibility(View.VISIBLE);
            d.replay.setVisibility(View.VISIBLE);
            d.replay.setTypeface(typeface, Typeface.ITALIC);
            d.replay.setText(" " + Data.ReplayMessage);
            d.replay.setTextSize(12);
            if (EnableClick)
                d.lineReplay.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While Message.MAC.Load is true, a wait toast is shown and the jump to
                        // the quoted message runs 700 ms later on a handler registered in HAND;
                        // otherwise it jumps at once.
                        try {
                            if (Message.MAC.Load) {
                                ToastC.ToastShow(ctx, "لطفا صبر کنید ...");
                                Handler mHandler = new Handler(Looper.getMainLooper());
                                if (Message.MAC != null)
                                    Message.MAC.HAND.add(mHandler);
                                mHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        Message.MAC.GoToRow(Data.ReplayID, true);
                                    }
                                }, 700);

                            } else
                                Message.MAC.GoToRow(Data.ReplayID, true);
                        } catch (Exception err) {
                        }
                    }
                });
        }

        // Any Forward value other than "0" shows the header, and the same value is later passed to
        // OpenProfile when the avatar is tapped.
        if (!Data.Forward.equals("0")) {
            d.lineReplay.setVisibility(View.VISIBLE);
            d.replay.setVisibility(View.VISIBLE);
            d.replay.setTypeface(typeface, Typeface.BOLD);
            d.replay.setTextSize(15);
            d.replay.setText(" " + Data.ReplayMessage);

            d.ImageYour.setVisibility(View.VISIBLE);

            String nameOther = "";
            if (!Data.ReplayMessage.equals("")) {
                // The name is the text after the first split marker in ReplayMessage. With no
                // marker, element 1 does not exist, the exception is caught and Message is used
                // instead.
                try {
                    nameOther = Data.ReplayMessage.split("از طرف")[1].trim();
                } catch (Exception ex) {
                    nameOther = Data.Message;
                }
            } else nameOther = Data.Message;

            nameOther.length();

            // Only an ImageSetting longer than five characters is loaded as the forwarder's
            // avatar; anything shorter hides ImageYour even if bindOtherMessage had shown it.
            if (Data.ImageSetting.length() > 5) {

                AdapterALL.SETImage(ctx, d.ImageYour, Data.ImageSetting, null, 50);
            } else {
                d.ImageYour.setVisibility(View.GONE);
            }

            if (EnableClick)
                d.ImageYour.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        opener.OpenProfile(Data.Forward);
                    }
                });
        }
    }

    /**
     * Picks a binder by Type: 1 image, 2 image with a zoom button, 3 sticker, 8 audio, 9 video
     * preview with a play overlay, 12 inline video, 98 package download. Other codes get no media
     * views. Exceptions are swallowed, so a failed media bind still leaves the text bubble.
     */
    private void bindTypeSpecific(int position, ListMessage Data, ViewHolder d, View row) {
        try {

            if (Data.Type == 1) {
                bindImageType(position, Data, d);
            } else if (Data.Type == 2) {
                bindFileImageType(position, Data, d);
            } else if (Data.Type == 3) {
                bindStickerType(Data, d);
            } else if (Data.Type == 8) {
                bindAudioType(position, Data, d);
            } else if (Data.Type == 9) {
                bindVideoThumbType(position, Data, d);
            } else if (Data.Type == 12) {
                bindInlineVideoType(position, Data, d);
            } else if (Data.Type == 98) {
                bindAppType(Data, d);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Progress 0 shows nothing. -1 shows an empty bar with a checking label. Any other value is
     * rounded for both bar and label, so 42.6 shows 43%. Both visible cases set SizeMedia to 0
     * before the binders pass it to LoadImage.
     */
    private void bindProgress(ListMessage Data, ViewHolder d) {
        if (Data.Progress != 0) {
            d.progressUpload.setVisibility(View.VISIBLE);
            d.txtprogress.setVisibility(View.VISIBLE);
            if (Data.Progress == -1) {
                d.progressUpload.setProgress(0);
                d.txtprogress.setText("در حال بررسی ...");
                Data.SizeMedia = 0;
            } else {
                d.progressUpload.setProgress(Math.round(Data.Progress));
                d.txtprogress.setText(Math.round(Data.Progress) + "%");
                Data.SizeMedia = 0;
            }
        }
    }

    /**
     * Caps the longer side at 350 with integer division, keeping the ratio, then converts to px.
     * CheckSizeImage stops a second pass from scaling the already-converted values again. For
     * example, 700x400 becomes 350x200, then 700x400 px at density 2.0. With both sides at 0,
     * nothing is divided and the size stays 0.
     */
    private void normalizeImageSize(ListMessage Data) {
        if (Data.CheckSizeImage == false) {
            if (Data.Width > Data.Hight) {
                if (Data.Width > 350) {
                    Data.Hight = (Data.Hight * 350) / Data.Width;
                    Data.Width = 350;
                }
            } else {

                if (Data.Hight > 350) {
                    Data.Width = (Data.Width * 350) / Data.Hight;
                    Data.Hight = 350;
                }
            }
            Data.Hight = (int) (Data.Hight * scale + 0.5f);
            Data.Width = (int) (Data.Width * scale + 0.5f);

            Data.CheckSizeImage = true;
        }
    }

    /**
     * The image and its overlay take the normalized size, with the overlay 40dp narrower; at
     * density 2.0 that is 80 px less.
     */
    private void bindImageType(int position, ListMessage Data, ViewHolder d) {
        bindProgress(Data, d);
        d.imageText.setAdjustViewBounds(true);
        d.imageText.setVisibility(View.VISIBLE);

        normalizeImageSize(Data);

        d.imageText.getLayoutParams().height = Data.Hight;
        d.imageText.getLayoutParams().width = Data.Width;
        d.RELIMAGE.setVisibility(View.VISIBLE);
        d.RELIMAGE.getLayoutParams().height = Data.Hight;
        d.RELIMAGE.getLayoutParams().width = Data.Width - ((int) (40 * scale + 0.5f));


        // The last argument tells LoadImage whether the size label is centered, which happens when
        // ImageSetting has at least two characters; otherwise it is left-aligned.
        LoadImage(Data.PathMulti, Data.SizeMedia, d.imageText, Data.SECURE, d.BTNMB, d.TEXTMB, (Data.ImageSetting.length() >= 2));

        // Labels for SECURE values 1 and -1 differ by sender. Own messages are labelled by Read (1
        // red, 0 green); incoming ones are labelled by SECURE. Text colors set here persist on the
        // recycled view.
        if ((Data.SECURE == 1 || Data.SECURE == -1) && (Data.ME.equals("ME"))) {
            if (Data.Read == 1) {
                d.txtOther.setTextColor(Color.RED);
                d.txtOther.setText("حذف شده برای کاربر");
            } else if (Data.Read == 0) {
                d.txtOther.setTextColor(Color.GREEN);
                d.txtOther.setText("مشاهده فقط 1 بار");
            }
        } else if ((Data.SECURE == 1) && (!Data.ME.equals("ME"))) {
            d.txtOther.setTextColor(Color.RED);
            d.txtOther.setText("مشاهده فقط 1 بار");
        } else if ((Data.SECURE == -1) && (!Data.ME.equals("ME"))) {
            d.txtOther.setTextColor(Color.RED);
            d.txtOther.setText("حذف شده");
        }
        if (EnableClick)
            d.imageText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Own secure images: Read 1, or SECURE -1, only shows a toast. Otherwise
                    // SecureShow opens and SECURE becomes -1 in memory, so a second tap only shows
                    // a toast.
                    if ((Data.SECURE == -1 || Data.SECURE == 1) && (Data.ME.equals("ME"))) {
                        if (Data.Read == 1) {
                            ToastC.ToastShow(getContext(), "این عکس حذف شده است");
                        } else if (Data.SECURE == -1) ToastC.ToastShow(getContext(), "شما یک بار مشاهده کرده اید");
                        else {
                            Intent t = new Intent(ctx, SecureShow.class);
                            t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            t.putExtra("Path", Data.PathMulti);
                            t.putExtra("ID", Data.ID);
                            ctx.startActivity(t);
                            Data.SECURE = -1;
                            d.txtOther.setTextColor(Color.RED);
                            d.txtOther.setText("حذف شده");
                        }
                    } else {
                        try {
                            // For an incoming image, SECURE is set to -1 and the label changes
                            // before the activity starts, so this in-memory row cannot open it a
                            // second time.
                            if ((Data.SECURE == 1) && (!Data.ME.equals("ME"))) {
                                Data.SECURE = -1;
                                d.txtOther.setTextColor(Color.RED);
                                d.txtOther.setText("حذف شده");
                                Intent t = new Intent(ctx, SecureShow.class);
                                t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                t.putExtra("Path", Data.PathMulti);
                                t.putExtra("ID", Data.ID);
                                ctx.startActivity(t);
                                return;
                            }
                        } catch (Exception err) {
                        }

                        // Non-secure images open the gallery only when no transfer is running.
                        // Paths containing .gif go to MessageClick instead, and a SECURE of -1
                        // only shows a toast.
                        if (Data.SECURE == -1) ToastC.ToastShow(getContext(), "حذف شده");
                        else if ((Data.Progress == 0) && (Data.SECURE == 0)) {
                            if (Data.PathMulti.indexOf(".gif", 0) == -1) {
                                Intent t = new Intent(ctx, GallerySHOW.class);
                                t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                t.putExtra("User", Message.MAC.IDUser);
                                t.putExtra("IDMessage", "" + Data.ID);
                                ctx.startActivity(t);
                            } else {
                                try {
                                    Message.MAC.MessageClick(Data, position);
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
            });
    }

    /**
     * Same loading as the image type, but with no overlay sizing. A zoom button opens the gallery,
     * and only when no transfer is running and SECURE is 0.
     */
    private void bindFileImageType(int position, ListMessage Data, ViewHolder d) {
        bindProgress(Data, d);
        d.imageText.setVisibility(View.VISIBLE);
        LoadImage(Data.PathMulti, Data.SizeMedia, d.imageText, Data.SECURE, d.BTNMB, d.TEXTMB, (Data.ImageSetting.length() >= 2));
        normalizeImageSize(Data);

        d.imageText.getLayoutParams().height = Data.Hight;
        d.imageText.getLayoutParams().width = Data.Width;

        d.ZoomButton.setVisibility(View.VISIBLE);
        if (EnableClick)
            d.ZoomButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((Data.Progress == 0) && (Data.SECURE == 0)) {
                        Intent t = new Intent(ctx, GallerySHOW.class);
                        t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        t.putExtra("User", Message.MAC.IDUser);
                        t.putExtra("IDMessage", "" + Data.ID);
                        ctx.startActivity(t);
                    }
                }
            });
    }

    /**
     * Stickers are a fixed 200dp square, 400 px at density 2.0, whatever the stored size.
     */
    private void bindStickerType(ListMessage Data, ViewHolder d) {
        d.imageText.setAdjustViewBounds(true);
        d.imageText.setVisibility(View.VISIBLE);
        int stickerHeight = Sticker;
        int stickerWidth = Sticker;
        LoadImage(Data.PathMulti, Data.SizeMedia, d.imageText, Data.SECURE, d.BTNMB, d.TEXTMB, (Data.ImageSetting.length() >= 2));

        d.imageText.getLayoutParams().height = stickerHeight;
        d.imageText.getLayoutParams().width = stickerWidth;
        d.RELIMAGE.setVisibility(View.VISIBLE);
        d.RELIMAGE.getLayoutParams().height = stickerHeight;
        d.RELIMAGE.getLayoutParams().width = stickerWidth;
        // Replaces the sender bubble set earlier with the NOCOLOR resource, so the sticker has no
        // frame. This call runs on every API level.
        d.LinerNext.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.color.NOCOLOR));
        if (EnableClick)
            d.imageText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Starts RR with a URL extra built from Data.URLSERVER, Process.KEY() and the
                    // sticker path.
                    Intent t = new Intent(ctx, RR.class);
                    t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    t.putExtra("URL", in.prirero.messenger.Data.URLSERVER + "/Sticker.aspx?x=" + Process.KEY() + "&j=" + Data.PathMulti);
                    ctx.startActivity(t);
                }
            });

    }

    /**
     * Reuses the music layout without the waveform. Tapping the icon or the info text opens
     * Downloader and queues the path when no transfer is running.
     */
    private void bindAppType(ListMessage Data, ViewHolder d) {
        bindProgress(Data, d);

        d.txtinfo.setVisibility(View.VISIBLE);
        d.txtinfo.setText(Data.OptionText + "\n" + "Application Android .apk");

        d.linerMusic.setVisibility(View.VISIBLE);
        if (Sync.Night) d.txtinfo.setTextColor(Color.WHITE);
        d.PlayRec1.setVisibility(View.VISIBLE);
        d.BackImage.setVisibility(View.VISIBLE);
        d.seekBar.setVisibility(View.GONE);

        // Paths containing a particular host name show the app's launcher icon. Any other path
        // gets the package icon and a download icon on the button.
        if (Data.PathMulti.toLowerCase().contains("appinfo.example")) {

            d.BackImage.setImageResource(R.drawable.ic_launcher);
        } else {
            d.BackImage.setImageResource(R.drawable.apk2);

            d.PlayRec1.setImageResource(R.drawable.downloadicon);
        }

        View.OnClickListener screen_click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (EnableClick && Data.Progress == 0) {

                    Intent t = new Intent(ctx, Downloader.class);
                    t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(t);

                    // The saved name is the last path segment with every dot replaced. For
                    // example, my.app.apk becomes my-Messenger.app-Messenger.apk.
                    String[] segments = Data.PathMulti.split("/");
                    String Name = segments[segments.length - 1];
                    FRAGShowDownload.RequestDownload("دانلود برنامه " + Data.OptionText, Data.PathMulti, Name.replace(".", "-Messenger."));
                }
            }
        };
        d.PlayRec1.setOnClickListener(screen_click);
        d.txtinfo.setOnClickListener(screen_click);

    }

    /**
     * Binds a .3gp or other audio row: artwork, a duration read from Data.Width, waveform samples
     * and, when this row's path is Sync.PATHPLAYMEDIA, the live position plus a 300 ms poll. The
     * play button drives the single shared Sync.mediaPlayer.
     */
    private void bindAudioType(int position, ListMessage Data, ViewHolder d) {
        bindProgress(Data, d);

        d.seekBar.setProgress(0);
        d.txtinfo.setVisibility(View.GONE);
        d.PlayRec1.setVisibility(View.VISIBLE);
        d.seekBar.setVisibility(View.VISIBLE);
        d.linerMusic.setVisibility(View.VISIBLE);
        d.BackImage.setVisibility(View.VISIBLE);

        // .3gp paths show an avatar instead of artwork. The avatar is ImageSetting when Forward is
        // longer than two characters, the user's own image for own messages, or Message.MAC.Image
        // otherwise.
        if (Data.PathMulti.indexOf(".3gp", 0) >= 0) {

            d.PlayRec1.setImageResource(R.drawable.voiceplay);
            if (Data.Forward.length() > 2) {

                Glide.with(d.BackImage).load(Data.ImageSetting).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).apply(RequestOptions.bitmapTransform(new RoundedCorners(100))).into(d.BackImage);
            } else if (Data.ME.equals("ME")) {
                if (MainFirst.AC != null)
                    if (!MainFirst.AC.ImageUser.equals("")) {

                        Glide.with(d.BackImage).load(MainFirst.AC.ImageUser).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).apply(RequestOptions.bitmapTransform(new RoundedCorners(100))).into(d.BackImage);
                    }
            } else

                Glide.with(d.BackImage).load(Message.MAC.Image).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).apply(RequestOptions.bitmapTransform(new RoundedCorners(100))).into(d.BackImage);
        } else {

            // Other paths show a size label. http paths load artwork from the same URL with .mp3
            // replaced by .jpg, falling back to the placeholder; local paths show the placeholder
            // alone.
            d.txtOther.setText(ImageDownload.GETSIZETEXT(Data.SizeMedia));

            d.PlayRec1.setImageResource(R.drawable.play);
            if (Data.PathMulti.indexOf("http", 0) >= 0) {
                Glide.with(d.BackImage).load(Data.PathMulti.replace(".mp3", ".jpg")).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).placeholder(R.drawable.musicselect).apply(RequestOptions.bitmapTransform(new RoundedCorners(100))).into(d.BackImage);
            } else
                Glide.with(d.BackImage).load(R.drawable.musicselect).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).apply(RequestOptions.bitmapTransform(new RoundedCorners(100))).into(d.BackImage);
        }
        d.txtPos1.setText("0:00");
        if (Sync.Night) {
            d.txtPos1.setTextColor(Color.WHITE);
            d.txtEnd1.setTextColor(Color.WHITE);
        }
        // Data.Width is read here as a length in milliseconds. For example, 65000 shows 1:05.
        long totalDuration = Data.Width;
        d.txtEnd1.setText(formateMilliSeccond(totalDuration));

        // With no samples yet, a GetWavMessage request carrying "path`ID" is queued. Once wav is
        // set, for example through setWavById, the next bind draws it.
        if (getItem(position).wav == null)
            in.prirero.messenger.Data.DownloadStringOfflineAccespt("GetWavMessage", getItem(position).PathMulti + "`" + getItem(position).ID);
        else d.seekBar.setSampleFrom(getItem(position).wav);

        // Only the row showing the current path restores saved progress, sets the waveform maximum
        // to the duration in whole seconds and becomes Sync.LastPlaye. The shared button reference
        // therefore follows whichever view now shows that message.
        if (Sync.PATHPLAYMEDIA.equals(getItem(position).PathMulti)) {
            try {
                if (Sync.mediaPlayer != null)
                    d.seekBar.setMaxProgress((int) Sync.mediaPlayer.getDuration() / (1000));
            } catch (Exception e) {
            }

            if (EnableClick)
                Sync.LastPlaye = d.PlayRec1;
            final WaveformSeekBar waveSeek = d.seekBar;
            final TextView txtPas2 = d.txtPos1;

            final Handler mHandler = new Handler(Looper.getMainLooper());
            if (Message.MAC != null)
                Message.MAC.HAND.add(mHandler);


            waveSeek.setProgress(Data.ProgressMusic);
            if ((Data.ProgressMusicTime.length() < 8)) txtPas2.setText(Data.ProgressMusicTime);

            try {
                if ((Sync.PATHPLAYMEDIA.equals(getItem(position).PathMulti)) && (Sync.mediaPlayer != null) && (Sync.mediaPlayer.isPlaying()))
                    d.PlayRec1.setImageResource(R.drawable.pause);
                else if (Data.PathMulti.indexOf(".3gp", 0) >= 0)
                    d.PlayRec1.setImageResource(R.drawable.voiceplay);
                else
                    d.PlayRec1.setImageResource(R.drawable.play);
            } catch (Exception ex) {
            }
            // Starts a loop that reposts itself every 300 ms and stops once another path becomes
            // current or an exception occurs. It writes only to the message and flags
            // Message.MAC.UpdateList, not to this row's views, which may by then show another
            // message.
            if ((Sync.PATHPLAYMEDIA.equals(getItem(position).PathMulti)) && (Message.MAC != null))
                Message.MAC.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (!Sync.PATHPLAYMEDIA.equals(getItem(position).PathMulti))
                                return;

                            if ((Sync.mediaPlayer != null) && (Sync.mediaPlayer.isPlaying())) {
                                Data.ProgressMusic = ((int) Sync.mediaPlayer.getCurrentPosition() / (1000));
                                Data.ProgressMusicTime = formateMilliSeccond(Long.parseLong(Sync.mediaPlayer.getCurrentPosition() + ""));
                                Message.MAC.UpdateList = true;
                            }

                            mHandler.postDelayed(this, 300);
                        } catch (Exception ex) {
                        }
                    }
                });
            // User drags seek in whole seconds; progress 12 seeks to 12000 ms. Changes that do not
            // come from the user are ignored.
            waveSeek.setOnProgressChanged((seekBar, progress, fromUser) -> {
                if ((Sync.mediaPlayer != null) && (fromUser)) {
                    Sync.mediaPlayer.seekTo(((int) progress) * 1000);
                }
            });
        } else {
            d.seekBar.setOnProgressChanged(null);
            d.seekBar.setProgress(0);
        }
        final WaveformSeekBar waveSeek = d.seekBar;
        final TextView endText = d.txtEnd1;
        final TextView txtPas2 = d.txtPos1;
        final ImageButton playBut2 = d.PlayRec1;
        // A tap builds a playlist in Sync.ListMusic from every message in this chat whose text
        // starts with "[src=@http" and contains the same extension. It then either stops the
        // playback running from this button or starts this path on a new player.
        if (EnableClick)
            playBut2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (EV != null)
                            if (Sync.mediaPlayer != null)
                                Sync.mediaPlayer.removeListener(EV);
                    } catch (Exception ex) {
                    }


                    Sync.PATHPLAYMEDIA = Data.PathMulti;
                    Sync.ImageMEDIA = "";

                    // The extension follows the last dot. For example, song.mp3 gives .mp3. A path
                    // with no dot makes format the whole path after a leading dot.
                    String[] names = getItem(position).PathMulti.replace(".", "@").split("@");
                    String format = "." + names[names.length - 1];

                    Sync.ListMusic.clear();
                    try {
                        Cursor c;

                        // Single quotes in the user ID and the extension are doubled before being
                        // placed in the SQL text. Rows are read by index: column 0 names saved
                        // files, column 1 is compared with ME, column 2 is checked for length over
                        // two, and column 3 is the message text.
                        c = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TMessages where IDUser='"
                                + String.valueOf(Message.MAC.IDUser).replace("'", "''") + "' and Message like '[src=@http%'and (Message like '%" + format.replace("'", "''") + "%') order by ID");
                        c.moveToFirst();

                        String name = "موزیک";
                        if (Data.PathMulti.indexOf(".3gp", 0) >= 0) name = "صدا";

                        for (int i = 0; i < c.getCount(); i++) {
                            ListAD.LSMusic n = new ListAD.LSMusic();
                            // The link is the text between "src=@" and the next '@', cut at any
                            // '?'. For example, "[src=@P?q@rest" gives P.
                            n.Link = c.getString(3).split("src=@")[1].split("@")[0].split("[?]")[0];
                            n.Name = name + " " + (i + 1) + " از " + c.getCount() + " پیامرسان";

                            if (n.Link.indexOf(".3gp", 0) >= 0) {
                                if (c.getString(2).length() > 2)//Forword
                                    n.Image = "";
                                else if (!c.getString(1).equals("ME")) {

                                    n.Image = Message.MAC.Image;
                                } else {
                                    if (MainFirst.AC != null)
                                        if (!MainFirst.AC.ImageUser.equals("")) {

                                            n.Image = MainFirst.AC.ImageUser;
                                        }
                                }
                                // .3gp entries are saved as the row's column 0 value followed by
                                // "-Messenger" and the extension without its dot.
                                n.NameSave = c.getString(0) + "-Messenger." + format.replace(".", "");
                            } else {
                                n.Image = n.Link.replace(".mp3", ".jpg");
                                try {
                                    // Non-.3gp entries may carry a display name and a file name
                                    // after '!!' separators. If the file name is missing, the
                                    // column-0-based name is used, while a display name already
                                    // read is kept.
                                    n.Name = c.getString(3).split("!!")[1];
                                    n.NameSave = c.getString(3).split("!!")[2].replace(".", "-Messenger.");
                                } catch (Exception ex) {
                                    n.NameSave = c.getString(0) + "-Messenger." + format.replace(".", "");
                                }
                            }

                            // A display name shorter than three characters also falls back to the
                            // column-0-based file name.
                            if (n.Name.length() < 3)
                                n.NameSave = c.getString(0) + "-Messenger." + format.replace(".", "");
                            Sync.ListMusic.add(n);
                            // The entry matching the tapped message provides the now-playing names
                            // and path.
                            if (n.Link.equals(Data.PathMulti)) {
                                Sync.NameMEDIA = n.Name;
                                Sync.NameSaveMEDIA = n.NameSave;
                                Sync.PATHPLAYMEDIA = n.Link;
                            }
                            c.moveToNext();
                        }
                        c.close();
                    } catch (Exception Ex) {
                    }

                    // Artwork for the now-playing display: .mp3 paths use the .jpg beside them;
                    // otherwise the same avatar rules as the row's artwork apply.
                    try {
                        if (Message.MAC != null) {
                            if ((Sync.PATHPLAYMEDIA.indexOf(".mp3", 0) >= 0))
                                Sync.ImageMEDIA = Sync.PATHPLAYMEDIA.replace(".mp3", ".jpg");
                            else if (Data.Forward.length() > 2) {
                                Sync.ImageMEDIA = Data.ImageSetting;
                            } else if (!Data.ME.equals("ME")) {

                                Sync.ImageMEDIA = Message.MAC.Image;
                            } else {
                                if (MainFirst.AC != null)
                                    if (!MainFirst.AC.ImageUser.equals("")) {

                                        Sync.ImageMEDIA = MainFirst.AC.ImageUser;
                                    }
                            }
                        }
                    } catch (Exception ex) {
                    }

                    // A tap on a different row than the one that last started playback releases
                    // the shared player first. The check below then falls through to starting this
                    // path. A tap on the same row while it is playing stops it.
                    try {
                        if ((Sync.LastPlaye != playBut2) && (Sync.mediaPlayer != null)) {
                            Sync.mediaPlayer.stop();
                            Sync.mediaPlayer.release();
                            Sync.mediaPlayer = null;
                        }
                    } catch (Exception ex) {
                    }

                    if ((Sync.mediaPlayer != null) && (Sync.mediaPlayer.isPlaying())) {
                        Sync.mediaPlayer.stop();
                        Sync.mediaPlayer.release();
                        Sync.mediaPlayer = null;
                        try {
                            PlayerCheck.Checkplayer(Message.MAC);
                        } catch (Exception ex) {
                        }

                        if (Data.PathMulti.indexOf(".3gp", 0) >= 0)
                            playBut2.setImageResource(R.drawable.voiceplay);
                        else
                            playBut2.setImageResource(R.drawable.play);
                    } else {
                        try {
                            // The previous row's button is reset to the play icon before this
                            // button is recorded as the current one.
                            if (Sync.LastPlaye != null && Sync.LastPlaye != playBut2) {
                                Sync.LastPlaye.setImageResource(R.drawable.play);
                                if (LastMusicFormat == 220) playBut2.setImageResource(R.drawable.voiceplay);
                                else Sync.LastPlaye.setImageResource(R.drawable.play);
                            }
                            Sync.LastPlaye = playBut2;
                            LastMusicFormat = Data.Hight;

                            // Each start builds a fresh player. LastStateMEDIA is set to -1 so the
                            // first READY or BUFFERING state passes the change check in EV.
                            DefaultTrackSelector trackSelector = new DefaultTrackSelector(ctx);
                            if (Sync.mediaPlayer != null) {
                                if (EV != null) Sync.mediaPlayer.removeListener(EV);
                                Sync.mediaPlayer.stop();
                                Sync.mediaPlayer.release();
                                Sync.mediaPlayer = null;
                            }
                            Sync.mediaPlayer = new ExoPlayer.Builder(ctx).setTrackSelector(trackSelector).build();
                            Sync.LastStateMEDIA = -1;
                            if (EV != null) Sync.mediaPlayer.removeListener(EV);

                            // Acts each time the state changes to READY or BUFFERING. It plays if
                            // audio focus is granted, shows the pause icon, sets the end time and
                            // waveform maximum, and starts the same 300 ms position loop as the
                            // bind path. On ENDED it releases the shared player and restores the
                            // play or voice icon.
                            EV = new Player.Listener() {
                                @Override
                                public void onPlaybackStateChanged(int playbackState) {

                                    if ((playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING) && (Sync.LastStateMEDIA != playbackState)) {
                                        Sync.LastStateMEDIA = playbackState;

                                        if (PlayerCheck.requestAudioFocus()) //پخش
                                            Sync.mediaPlayer.play();
                                        try {
                                            PlayerCheck.Checkplayer(Message.MAC);

                                            playBut2.setImageResource(R.drawable.pause);
                                            endText.setText(formateMilliSeccond(Long.parseLong("" + Sync.mediaPlayer.getDuration())));
                                            waveSeek.setMaxProgress((int) Sync.mediaPlayer.getDuration() / (1000));
                                            final Handler mHandler = new Handler(Looper.getMainLooper());
                                            if (Message.MAC != null)
                                                Message.MAC.HAND.add(mHandler);
                                            Message.MAC.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    try {
                                                        if (!Data.PathMulti.equals(Sync.PATHPLAYMEDIA)) return;
                                                        if ((Sync.mediaPlayer != null) && (Sync.mediaPlayer.isPlaying())) {
                                                            Data.ProgressMusic = ((int) Sync.mediaPlayer.getCurrentPosition() / (1000));
                                                            Data.ProgressMusicTime = formateMilliSeccond(Long.parseLong(Sync.mediaPlayer.getCurrentPosition() + ""));
                                                            Message.MAC.UpdateList = true;
                                                        }
                                                        mHandler.postDelayed(this, 300);
                                                    } catch (Exception ex) {
                                                    }
                                                }
                                            });

                                            // The seek callback goes on the waveform captured at
                                            // tap time, which may by then belong to a recycled row
                                            // showing another message.
                                            waveSeek.setOnProgressChanged((seekBar, progress, fromUser) -> {
                                                if ((Sync.mediaPlayer != null) && (fromUser)) {
                                                    Sync.mediaPlayer.seekTo(((int) progress) * 1000);

                                                }
                                            });

                                        } catch (Exception ex) {
                                        }
                                    }
                                    if ((playbackState == Player.STATE_ENDED) && (Sync.LastStateMEDIA != playbackState)) {
                                        Sync.mediaPlayer.stop();
                                        Sync.mediaPlayer.release();
                                        Sync.mediaPlayer = null;
                                        if (Data.PathMulti.indexOf(".3gp", 0) >= 0)
                                            playBut2.setImageResource(R.drawable.voiceplay);
                                        else
                                            playBut2.setImageResource(R.drawable.play);
                                    }
                                }
                            };
                            Sync.mediaPlayer.addListener(EV);

                            // prepare does not block, so the button shows the loading icon until
                            // EV sees READY or BUFFERING. Sync.Wave is cleared and a fresh GetWav
                            // request is queued for this path.
                            MediaItem mi = new MediaItem.Builder().setUri(Data.PathMulti).build();
                            Sync.mediaPlayer.setMediaItem(mi);
                            Sync.mediaPlayer.prepare();
                            Sync.Wave = null;
                            in.prirero.messenger.Data.DownloadStringOfflineAccespt("GetWav", Data.PathMulti);
                            playBut2.setImageResource(R.drawable.cload);

                        } catch (
                                Exception e) {
                        }


                    }

                }
            });

    }

    /**
     * Draws a video preview the same way bindImageType draws an image, with the same SECURE labels
     * plus a play overlay. Only the overlay is clickable; it opens the gallery when no transfer is
     * running and SECURE is 0.
     */
    private void bindVideoThumbType(int position, ListMessage Data, ViewHolder d) {
        bindProgress(Data, d);

        d.imageText.setAdjustViewBounds(true);
        d.imageText.setVisibility(View.VISIBLE);
        normalizeImageSize(Data);

        d.imageText.getLayoutParams().height = Data.Hight;
        d.imageText.getLayoutParams().width = Data.Width;
        d.RELIMAGE.setVisibility(View.VISIBLE);
        d.RELIMAGE.getLayoutParams().height = Data.Hight;
        d.RELIMAGE.getLayoutParams().width = Data.Width - ((int) (40 * scale + 0.5f));

        LoadImage(Data.PathMulti, Data.SizeMedia, d.imageText, Data.SECURE, d.BTNMB, d.TEXTMB, (Data.ImageSetting.length() >= 2));

        d.playVideo.setVisibility(View.VISIBLE);
        if ((Data.SECURE == 1 || Data.SECURE == -1) && (Data.ME.equals("ME"))) {
            if (Data.Read == 1) {
                d.txtOther.setTextColor(Color.RED);
                d.txtOther.setText("حذف شده برای کاربر");
            } else if (Data.Read == 0) {
                d.txtOther.setTextColor(Color.GREEN);
                d.txtOther.setText("مشاهده فقط 1 بار");
            }
        } else if ((Data.SECURE == 1) && (!Data.ME.equals("ME"))) {
            d.txtOther.setTextColor(Color.RED);
            d.txtOther.setText("مشاهده فقط 1 بار");
        } else if ((Data.SECURE == -1) && (!Data.ME.equals("ME"))) {
            d.txtOther.setTextColor(Color.RED);
            d.txtOther.setText("حذف شده");
        }

        if (EnableClick)
            d.playVideo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((Data.Progress == 0) && (Data.SECURE == 0)) {
                        Intent t = new Intent(ctx, GallerySHOW.class);
                        t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        t.putExtra("User", Message.MAC.IDUser);
                        t.putExtra("IDMessage", "" + Data.ID);
                        ctx.startActivity(t);
                    }
                }
            });
    }

    private void bindInlineVideoType(int position, ListMessage Data, ViewHolder d) {
        bindProgress(Data, d);

        // Same capping and px conversion as normalizeImageSize, done inline. For example, 300x600
        // becomes 175x350, then 350x700 px at density 2.0.
        if ((Data.CheckSizeImage == false)) {
            if (Data.Width > Data.Hight) {
                if (Data.Width > 350) {
                    Data.Hight = (Data.Hight * 350) / Data.Width;
                    Data.Width = 350;
                }
            } else {

                if (Data.Hight > 350) {
                    Data.Width = (Data.Width * 350) / Data.Hight;
                    Data.Hight = 350;
                }
            }
            Data.Hight = (int) (Data.Hight * scale + 0.5f);
            Data.Width = (int) (Data.Width * scale + 0.5f);
            Data.CheckSizeImage = true;
        }


        d.playvideomessage.getLayoutParams().height = Data.Hight;
        d.playvideomessage.getLayoutParams().width = Data.Width;
        d.VideoLayer.setVisibility(View.VISIBLE);
        // The PlayerView's tag holds the path its current player was built for. If the path
        // matches and a player is attached, that player resumes. Otherwise the old player is
        // stopped, released and removed from videoPlayers, and a new one is created.
        Object OldData = d.playvideomessage.getTag();
        if (OldData != null && OldData.equals(Data.PathMulti) && (d.playvideomessage.getPlayer() != null))
            try {
                d.playvideomessage.getPlayer().setPlayWhenReady(true);
            } catch (Exception ex) {
            }
        else {
            try {
                if (d.playvideomessage.getPlayer() != null) {
                    d.playvideomessage.getPlayer().stop();
                    d.playvideomessage.getPlayer().release();
                    videoPlayers.remove(d.playvideomessage.getPlayer());
                }
            } catch (Exception ex) {
            }
            // Each new player goes into videoPlayers. Volume 0 and REPEAT_MODE_ONE make it a
            // silent loop that starts as soon as it is ready.
            ExoPlayer player = new ExoPlayer.Builder(ctx).build();
            videoPlayers.add(player);
            d.playvideomessage.setPlayer(player);
            d.playvideomessage.setTag(Data.PathMulti);
            MediaItem mi = new MediaItem.Builder().setUri(Data.PathMulti).build();
            player.setMediaItem(mi);
            player.prepare();
            player.setVolume(0);
            player.setPlayWhenReady(true);
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
        }

        // Tapping the video opens the gallery only when no transfer is running and SECURE is 0.
        if (EnableClick)
            d.VideoLayer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((Data.Progress == 0) && (Data.SECURE == 0)) {
                        Intent t = new Intent(ctx, GallerySHOW.class);
                        t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        t.putExtra("User", Message.MAC.IDUser);
                        t.putExtra("IDMessage", "" + Data.ID);
                        ctx.startActivity(t);
                    }
                }
            });
    }

    /**
     * Caches a row's child views so binding does not repeat findViewById. There is one instance
     * per inflated row, stored in that row's tag.
     */
    static class ViewHolder {
        LinearLayout LinerMain, LinerNext, lineReplay, MainTwo, linerMusic, VideoLayer, lineerrrtxt;
        TextView TextDATE, txtDateYou, txtOther, txtline, txtprogress, txtinfo, TEXTMB, txtPos1, txtEnd1;
        EmojiTextView replay, txtComYou;
        ProgressBar progressUpload;
        WaveformSeekBar seekBar;
        ImageView OnlineState, ImageEdit, imageText, ImageReading, playVideo, ImageYour, BackImage;
        Button ZoomButton;
        ImageButton PlayRec1, BTNMB;
        RelativeLayout LinerText, RELIMAGE, RECATION;
        PlayerView playvideomessage;
    }

    /**
     * The nine reaction views in popup_char; each view's own text is the reaction that gets sent.
     */
    int[] r_ids = {
            R.id.r1,
            R.id.r2,
            R.id.r3,
            R.id.r4,
            R.id.r5,
            R.id.r6,
            R.id.r7,
            R.id.r8,
            R.id.r9
    };

    /**
     * Chooses how an image or preview is fetched. SECURE 1 or -1 decodes at only 5x5 px. Paths
     * containing both .gif and VIDEO load directly with a size label. Other paths go through
     * ImageDownload.EnableLoad, and a result containing "x=" adds a size label and a download
     * button before the final load.
     */
    void LoadImage(String Url, int Size, ImageView imageText, int SECURE, ImageButton BTNMB, TextView TEXTMB, boolean ISIMAGE) {
        try {
            if ((SECURE == 1) || (SECURE == -1)) {

                // The 5x5 override means secure media never show their full picture in the row.
                Glide.with(imageText).load(Url).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).apply(new RequestOptions().override(5, 5)).error(AdapterALL.Loading()).placeholder(AdapterALL.Loading()).into(imageText);
            } else {

                if (Url.indexOf(".gif", 0) >= 0 && Url.indexOf("VIDEO", 0) >= 0) {
                    TEXTMB.setVisibility(View.VISIBLE);
                    TEXTMB.setText(ImageDownload.GETSIZETEXT(Size));

                    // With ISIMAGE the label is centered horizontally; otherwise it is aligned to
                    // the parent's left edge. Each rule is cleared before the other is added,
                    // because the params object persists across recycled rows.
                    if (ISIMAGE) {
                        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) TEXTMB.getLayoutParams();
                        imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        TEXTMB.setLayoutParams(imageParams);
                    } else {
                        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) TEXTMB.getLayoutParams();
                        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                        imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        TEXTMB.setLayoutParams(imageParams);
                    }
                    Glide.with(imageText).load(Url).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).error(AdapterALL.Loading()).placeholder(AdapterALL.Loading()).into(imageText);

                } else {
                    // GIFs are passed to EnableLoad with mode 1 and other images with mode 2,
                    // along with the byte size.
                    if (Url.indexOf(".gif", 0) >= 0)
                        Url = ImageDownload.EnableLoad(Url, 1, Size);
                    else
                        Url = ImageDownload.EnableLoad(Url, 2, Size);

                    if (Url.indexOf("x=", 0) >= 0) {

                        if (Size == 99999999) TEXTMB.setVisibility(View.GONE);
                        else {
                            TEXTMB.setVisibility(View.VISIBLE);
                            TEXTMB.setText(ImageDownload.GETSIZETEXT(Size));

                            if (ISIMAGE) {
                                RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) TEXTMB.getLayoutParams();
                                imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                                imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                TEXTMB.setLayoutParams(imageParams);
                            } else {
                                RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) TEXTMB.getLayoutParams();
                                imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                                imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                TEXTMB.setLayoutParams(imageParams);
                            }
                        }
                        // FIT_XY stretches the picture to the fixed row size while the download
                        // button is shown; resetHolder restores FIT_CENTER on the next bind.
                        imageText.setScaleType(ScaleType.FIT_XY);

                        BTNMB.setVisibility(View.VISIBLE);
                        BTNMB.setImageResource(R.drawable.downloadicon);
                        String finalURL = Url;
                        BTNMB.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String IURL = ImageDownload.AcceptLoad(finalURL);
                                Glide.with(BTNMB).load(AdapterALL.LoadingLoad(ctx)).into(BTNMB);
                                imageText.setScaleType(ScaleType.FIT_XY);
                                // The first load goes into a CustomTarget only to learn when the
                                // image is ready. The second load into imageText can then be
                                // served from the disk cache the first one filled, and the button
                                // and label are hidden at that point.
                                Glide.with(imageText).asBitmap().load(IURL).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).placeholder(AdapterALL.Loading()).into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        try {

                                            BTNMB.setVisibility(View.GONE);
                                            TEXTMB.setVisibility(View.GONE);
                                            Glide.with(imageText).load(IURL).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).into(imageText);

                                        } catch (Exception ex) {
                                        }
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                    }
                                });

                            }
                        });

                    }
                }
                // Every non-secure path ends here, using the URL as rewritten by EnableLoad, or
                // unchanged on the .gif and VIDEO branch.
                Glide.with(imageText).load(Url).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).error(AdapterALL.Loading()).placeholder(AdapterALL.Loading()).into(imageText);

            }
        } catch (Exception ex) {

        }
    }

    /**
     * Parses HTML and replaces each URLSpan with the handler from makeLinkClickable, keeping the
     * span's range and flags.
     */
    protected void setTextViewHTML(TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Routes a tapped link. URLs containing DataSecreat go to Downloader with a label chosen by
     * extension (image, music, video, otherwise file). Links to the app's known hosts or
     * Data.URLSERVER start RR with %KEY replaced by Process.KEY(). Anything else opens with
     * ACTION_VIEW, and if routing throws, ACTION_VIEW is tried once more.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        try {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan() {
                public void onClick(View view) {
                    try {
                        if (span.getURL().indexOf("DataSecreat", 0) >= 0) {

                            String text = "";
                            String MIME = span.getURL();

                            if (MIME.indexOf(".jpg", 0) >= 0 || MIME.indexOf(".png", 0) >= 0 || MIME.indexOf(".gif", 0) >= 0)
                                text = "دانلود عکس از پیامرسان";
                            else if (MIME.indexOf(".mp3", 0) >= 0)
                                text = "دانلود موزیک از پیامرسان";
                            else if (MIME.indexOf(".mp4", 0) >= 0 || (MIME.indexOf(".gif", 0) >= 0 && MIME.indexOf("VIDEO", 0) >= 0))
                                text = "دانلود ویدئو از پیامرسان";
                            else text = "دانلود فایل از پیامرسان";

                            Intent t = new Intent(ctx, Downloader.class);
                            t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(t);
                            // As in the app row, the saved name is the last URL segment with every
                            // dot replaced by "-Messenger.".
                            String[] segments = MIME.split("/");
                            String Name = segments[segments.length - 1];

                            FRAGShowDownload.RequestDownload(text, MIME, Name.replace(".", "-Messenger."));
                        } else if (span.getURL().indexOf("http://appinfo.example", 0) >= 0 || span.getURL().indexOf("https://messenger.example", 0) >= 0 || span.getURL().indexOf("https://www.messenger.example", 0) >= 0 || span.getURL().indexOf(Data.URLSERVER + "", 0) >= 0) {
                            Intent t = new Intent(Sync.C, RR.class);
                            t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            t.putExtra("URL", span.getURL().replace("%KEY", Process.KEY()));
                            Sync.C.startActivity(t);
                        } else {
                            Intent myIntent = new Intent(Intent.ACTION_VIEW);
                            myIntent.setData(Uri.parse(span.getURL()));
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Sync.C.startActivity(myIntent);
                        }
                    } catch (Exception t) {
                        try {
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL()));
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Sync.C.startActivity(myIntent);
                        } catch (Exception ex) {
                        }
                    }

                }
            };
            strBuilder.setSpan(clickable, start, end, flags);
            // The clickable span replaces the URLSpan, so LinkMovementMethod dispatches taps only
            // to this handler.
            strBuilder.removeSpan(span);
        } catch (Exception ignored) {
        }
    }

    // ------------------------------ emoji Reaction Popup ------------------------------
    void showReation(LayoutInflater inflater, View v, final int ID) {
        // Opens a focusable popup anchored to the tapped view, offset 10 px left and 120 px up.
        // Tapping any choice sends "[src=@LIKE@<ID>@<text>]" for the current chat through
        // Sync.Send and closes the popup.
        View contentView = inflater.inflate(R.layout.popup_char, null);
        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) popup.setElevation(10f);

        for (int id : r_ids) {
            TextView t = contentView.findViewById(id);
            t.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tt = (TextView) v;
                    String save = "[src=@LIKE@" + ID + "@" + tt.getText() + "]";
                    Sync.Send("SendMessage~" + Message.MAC.MD5 + "~" + save + "~0~0~");
                    popup.dismiss();
                }
            });
        }

        popup.showAsDropDown(v, -10, -120);
    }
    public static void bindReactions(RelativeLayout container, String reactionMessage) {

        if (container == null) return;

        // Locate or create inner LinearLayout
        LinearLayout reactionLayout;
        // Reuses the container's first child when it is a LinearLayout. Otherwise the container is
        // cleared and a new horizontal strip is added, so the container must hold only this strip.
        View potential = container.getChildCount() > 0 ? container.getChildAt(0) : null;

        if (potential instanceof LinearLayout) {
            reactionLayout = (LinearLayout) potential;
        } else {
            container.removeAllViews();
            reactionLayout = new LinearLayout(container.getContext());
            reactionLayout.setOrientation(LinearLayout.HORIZONTAL);
            container.addView(reactionLayout);
        }

        reactionLayout.removeAllViews();

        if (reactionMessage == null || reactionMessage.isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }

        String key = "@LIKE@";
        int startIndex = reactionMessage.indexOf(key);

        if (startIndex == -1) {
            container.setVisibility(View.GONE);
            return;
        }

        String payload = reactionMessage.substring(startIndex + key.length());
        if (payload.trim().isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }

        String[] reactions = payload.split("@");
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        for (String r : reactions) {

            if (r == null || r.trim().isEmpty()) continue;

            // Entries without a '-' are skipped. The emoji is everything before the first '-', and
            // the rest is the list of users.
            int dash = r.indexOf("-");
            if (dash == -1) continue;

            String emoji = r.substring(0, dash).trim();
            String usersPart = r.substring(dash + 1).trim();

            if (emoji.isEmpty()) continue;

            // شمارش کاربران فقط وقتی usersPart معتبره
            int count = 0;

            if (!usersPart.isEmpty()) {
                String[] users = usersPart.split("-");
                for (String u : users) {
                    if (u == null) continue;
                    u = u.trim();
                    if (!u.isEmpty() && !u.equals("0")) {
                        count++;
                    }
                }
            }

            // اگر هیچ کاربر معتبری نبود، این ریکشن را نساز
            if (count <= 0) continue;

            // ساخت ویجت ریکشن
            View item = inflater.inflate(R.layout.item_reaction, reactionLayout, false);

            TextView txtEmoji = item.findViewById(R.id.emoji);
            TextView txtCount = item.findViewById(R.id.count);

            txtEmoji.setText(emoji);

            if (count == 1) {
                txtCount.setText("");
                txtCount.setVisibility(View.GONE);
            } else {
                txtCount.setText(String.valueOf(count));
                txtCount.setVisibility(View.VISIBLE);
            }

            reactionLayout.addView(item);
        }

        // The container is hidden when parsing drew nothing, for example when every entry has only
        // "0" users.
        container.setVisibility(
                reactionLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE
        );
    }

}
