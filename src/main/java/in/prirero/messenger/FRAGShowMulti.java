/*
 * Shows one gallery item, either an image or an mp4 video loaded from a URL, with an optional
 * scrollable caption, all built from one "msg" argument passed through newInstance. onCreateView
 * first parses that argument into URL, ID and Message_2, then sets up the caption, the
 * tap-to-toggle overlay, the action buttons and the favorite icon, and finally setupContent picks
 * video or image display, both of which go through Load. setMenuVisibility keeps the page-visible
 * flag in STATE, so video plays only on the shown page; playback is paused in onPause and stopped
 * in onDestroyView. The buttons jump to the message in the chat, forward it through Sync flags,
 * save it to the TFAV table while sending a copy, or hand the URL to the download screen.
 */
package in.prirero.messenger;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import in.prirero.messenger.ui.download.Downloader;
import in.prirero.messenger.ui.download.FRAGShowDownload;

public class FRAGShowMulti extends Fragment {


    private String URL="";
    private String ID="";
    /**
     * "-" marks an item with no caption; initTextSection and ToogleTEXT both test for it, and
     * parseArguments turns a blank caption into it.
     */
    private String Message_2="-";
    private MediaController mc = null;
    /**
     * Holds the last value passed to setMenuVisibility, so showVideo can start playback at once
     * only when this page is already the visible one.
     */
    private boolean STATE = false;
    /**
     * True while the overlay controls are shown; ToogleTEXT flips it on each tap.
     */
    private boolean Show = true;
    private boolean LoadData = false;
    private VideoView Video;
    private ScrollView TextLayout;
    private ZoomableImageView imageView;
    private ProgressBar progressBar;
    private LinearLayout fullscreen_content_controls;
    private ImageView txtMore;
    private TextView Tv;
    private Handler blinkHandler;
    private Runnable blinkRunnable;
    /**
     * Selects the phase of the next blink step: true means the indicator is opaque and fades out
     * next.
     */
    private boolean blinkVisible = true;
    /**
     * Cleared by the first touch on the caption; the blink runnable then returns without
     * reposting, so the indicator stays hidden for the rest of this fragment's life.
     */
    private boolean EnableChe = true;
    /**
     * Mirrors whether ID has a row in TFAV; initFavoriteState sets it at start and a successful
     * save sets it to true.
     */
    private boolean FAV = false;


    /**
     * The menu-visibility flag serves as the page-visible signal. Before the views exist, only
     * STATE is recorded and showVideo reads it later. After that, a hidden page pauses its video
     * and hides the controller, and a shown page resumes it.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        STATE = menuVisible;
        if (imageView != null || Video != null) {
            try {
                if (!menuVisible) {
                    if (isVideoUrl(URL)) {
                        if (mc != null) {
                            mc.hide();
                        }
                        if (Video != null && Video.isPlaying()) {
                            Video.pause();
                        }
                    }
                } else {
                    if (isVideoUrl(URL)) {
                        if (Video != null) {
                            try {
                                Video.start();
                            } catch (Exception e) {
                            }
                        }
                        if (mc != null) {
                            // The subclass below overrides only the no-argument show(), so this
                            // call keeps its own 4 second timeout.
                            mc.show(4000);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        super.setMenuVisibility(menuVisible);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_f_r_a_g_show_multi, container, false);

        imageView = v.findViewById(R.id.WebLarge);
        Video = v.findViewById(R.id.VideoPlay);
        TextLayout = v.findViewById(R.id.TextLayout);
        progressBar = v.findViewById(R.id.progressMain);
        txtMore = v.findViewById(R.id.txtMore);
        Tv = v.findViewById(R.id.textShow);
        fullscreen_content_controls = v.findViewById(R.id.fullscreen_content_controls);

        // parseArguments must run first, because every later step reads URL, ID or Message_2. For
        // example, initMainClicks uses URL to decide whether the image view gets the toggle
        // listener.
        parseArguments();
        initTextSection();
        initMainClicks();
        initActionButtons(v);
        initFavoriteState(v);
        setupContent();

        return v;
    }


    // The "msg" argument has the form URL~~ID~~text
    private void parseArguments() {
        try {
            Bundle bundle = getArguments();
            if (bundle == null) {
                return;
            }

            String msg = bundle.getString("msg", "");
            // The -1 limit keeps trailing empty fields, so "u~~5~~" yields three elements and its
            // empty caption later becomes "-".
            String[] tMsg = msg.split("~~", -1);

            if (tMsg.length > 0) {
                // Rewrites the two VIDEO gif name forms into an mp4 name, so "x/aVIDEO-com.gif"
                // becomes "x/a.mp4" and isVideoUrl treats it as a video. The second replace is
                // needed because "VIDEO-com-com.gif" does not contain "VIDEO-com.gif".
                URL = tMsg[0].replace("VIDEO-com.gif", ".mp4").replace("VIDEO-com-com.gif", ".mp4");
                // The split pattern is a regex character class, so the URL is cut before its first
                // '?' when it contains one.
                if (URL.contains("?")) {
                    URL = URL.split("[?]")[0];
                }
            }

            if (tMsg.length > 1) {
                ID = tMsg[1];
            }

            if (tMsg.length > 2) {
                Message_2 = tMsg[2];
                if (Message_2 == null || Message_2.trim().equals("")) {
                    Message_2 = "-";
                }
            }
        } catch (Exception e) {
            // Any exception while parsing resets all three fields, which later leads to the
            // invalid-content view and a hidden caption.
            URL = "";
            ID = "";
            Message_2 = "-";
        }
    }

    private void initTextSection() {
        try {
            if (Message_2.equals("-")) {
                TextLayout.setVisibility(View.GONE);
                return;
            }

            // Loads the font from assets each time a view is created.
            Typeface typeface = Typeface.createFromAsset(requireContext().getAssets(), "Fonts/BHoma.ttf");
            Tv.setTypeface(typeface);
            Tv.setText(Message_2);
            Tv.setMovementMethod(ScrollingMovementMethod.getInstance());

            // Returns false so the touch still reaches the scrolling movement method; the only
            // side effect is stopping the "more" indicator for good.
            Tv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    EnableChe = false;

                    if (txtMore != null) {
                        txtMore.animate().alpha(0f).setDuration(0);
                    }

                    return false;
                }
            });

            // Deferred with post because getLineCount is only valid after layout. A caption of 7
            // or more lines starts the blink; shorter captions hide the indicator.
            Tv.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Tv.getLineCount() > 6) {
                            startMoreBlink();
                        } else {
                            txtMore.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    private void initMainClicks() {
        // One listener is shared by all the surfaces below, so a tap anywhere on the item toggles
        // the overlay.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToogleTEXT();
            }
        };

        try {
            Video.setOnClickListener(clickListener);
        } catch (Exception e) {
        }

        try {
            TextLayout.setOnClickListener(clickListener);
        } catch (Exception e) {
        }

        try {
            Tv.setOnClickListener(clickListener);
        } catch (Exception e) {
        }

        try {
            fullscreen_content_controls.setOnClickListener(clickListener);
        } catch (Exception e) {
        }

        try {
            // For video items the image view is hidden, so only non-video items need the listener
            // here.
            if (!isVideoUrl(URL)) {
                imageView.setOnClickListener(clickListener);
            }
        } catch (Exception e) {
        }
    }

    private void setupContent() {
        try {
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

        // Video is tested first, so a URL that contains both ".mp4" and ".png" is shown as video.
        // A URL with neither extension falls through to the empty view.
        if (isVideoUrl(URL)) {
            showVideo();
        } else if (isImageUrl(URL)) {
            showImage();
        } else {
            showInvalidContent();
        }
    }

    private void showVideo() {
        try {
            imageView.setVisibility(View.GONE);
            Video.setVisibility(View.VISIBLE);

            // The spinner stays visible until the player is prepared. The controller is created
            // only once per view; onDestroyView resets mc to null, so a recreated view gets a
            // fresh controller.
            Video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }

                    try {
                        if (mc == null && getActivity() != null) {
                            // VideoView calls the no-argument show() when the video is touched, so
                            // this override keeps the controls up for 8 seconds instead of the
                            // default timeout.
                            mc = new MediaController(getActivity()) {
                                @Override
                                public void show() {
                                    super.show(8000);
                                }
                            };

                            Video.setMediaController(mc);
                            mc.setAnchorView(Video);
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // Returning true marks the error as handled, so VideoView neither shows its own error
            // dialog nor calls a completion listener. The only visible effect is that the spinner
            // goes away.
            Video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    try {
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }

                    return true;
                }
            });

            // Load only sets the URI here. Playback starts now only if STATE says the page is
            // visible; otherwise setMenuVisibility(true) starts it later.
            Load();

            if (STATE) {
                try {
                    Video.start();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            showInvalidContent();
        }
    }

    private void showImage() {
        try {
            imageView.setVisibility(View.VISIBLE);
            Video.setVisibility(View.GONE);
            Load();
        } catch (Exception e) {
            showInvalidContent();
        }
    }

    /**
     * Leaves an empty image area in place of the content and stops the spinner. Each step has its
     * own try, so a missing view does not stop the others.
     */
    private void showInvalidContent() {
        try {
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
        }

        try {
            Video.setVisibility(View.GONE);
        } catch (Exception e) {
        }

        try {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(null);
        } catch (Exception e) {
        }
    }

    private boolean isImageUrl(String url) {
        if (url == null) {
            return false;
        }

        String lower = url.toLowerCase();

        // This is a plain substring test, so an extension anywhere in the URL counts; for example
        // "a.png.txt" is treated as an image.
        return lower.contains(".jpg")
                || lower.contains(".jpeg")
                || lower.contains(".png");
    }

    private boolean isVideoUrl(String url) {
        if (url == null) {
            return false;
        }

        return url.toLowerCase().contains(".mp4");
    }

    private void startMoreBlink() {
        // Cancels any earlier cycle first, so two runnables never repost at the same time.
        stopMoreBlink();

        blinkHandler = new Handler();
        // Each step reposts itself after the same delay as the animation it starts. It fades out
        // over 1000 ms, then back in over 1800 ms, so one full cycle takes 2.8 s, and the first
        // step runs after 180 ms.
        blinkRunnable = new Runnable() {
            @Override
            public void run() {
                if (!EnableChe || txtMore == null) {
                    return;
                }

                try {
                    if (blinkVisible) {
                        txtMore.animate().alpha(0f).setDuration(1000);
                        blinkVisible = false;
                        blinkHandler.postDelayed(this, 1000);
                    } else {
                        blinkVisible = true;
                        txtMore.animate().alpha(1f).setDuration(1800);
                        blinkHandler.postDelayed(this, 1800);
                    }
                } catch (Exception e) {
                }
            }
        };

        blinkHandler.postDelayed(blinkRunnable, 180);
    }

    private void stopMoreBlink() {
        try {
            if (blinkHandler != null && blinkRunnable != null) {
                blinkHandler.removeCallbacks(blinkRunnable);
            }
        } catch (Exception e) {
        }
    }

    private void initActionButtons(View v) {
        final ImageButton GoToRow = v.findViewById(R.id.GoToRow);
        final ImageButton Shairbb = v.findViewById(R.id.Shairbb);
        final ImageButton save = v.findViewById(R.id.save);
        final ImageButton download = v.findViewById(R.id.download);

        GoToRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (Message.MAC != null) {
                        // parseInt throws on a non-numeric ID. The catch then swallows it before
                        // the gallery activity is finished, so the screen stays open.
                        Message.MAC.GoToRow(Integer.parseInt(ID), true);
                    }

                    if (GallerySHOW.AC != null) {
                        GallerySHOW.AC.finish();
                        GallerySHOW.AC = null;
                    }
                } catch (Exception e) {
                }
            }
        });

        Shairbb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Forwarding goes through static Sync fields that MainFirst reads. onResume
                    // clears them again when this fragment comes back to the front.
                    Sync.Forward = true;
                    Sync.MessageForward = ID + "";
                    Intent intent2 = new Intent(getActivity(), MainFirst.class);
                    startActivity(intent2);
                } catch (Exception e) {
                }
            }
        });

        try {
            // The save button is hidden when the current user's IDUser equals the same group ID
            // that the save handler looks up in TProfile.
            if (Message.MAC != null && Message.MAC.IDUser.equals("2169362")) {
                save.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Cursor profileCursor = null;
                Cursor messageCursor = null;

                try {
                    // An item already marked as favorite only shows a toast; nothing is queried,
                    // sent or inserted.
                    if (FAV) {
                        ToastC.ToastShow(getActivity(), "قبلا ذخیره شده است");
                        return;
                    }

                    profileCursor = DataBase.RunQueryWithResult(
                            Sync.RUNIDUSER,
                            "select * from TProfile where idGroup='2169362'"
                    );

                    messageCursor = DataBase.RunQueryWithResult(
                            Sync.RUNIDUSER,
                            "select * from TMessages where ID='" + ID.replace("'", "''") + "'"
                    );

                    // Both queries need a first row. Column 1 of the profile row and column 3 of
                    // the message row are joined into the command, e.g. "SendMessage~P~T~0~0~".
                    // The ID is then inserted into TFAV, which initFavoriteState reads the next
                    // time the view is built.
                    if (profileCursor != null && profileCursor.moveToFirst() && messageCursor != null && messageCursor.moveToFirst()) {
                        Sync.Send(
                                "SendMessage~"
                                        + profileCursor.getString(1)
                                        + "~"
                                        + messageCursor.getString(3)
                                        + "~0~0~"
                        );

                        DataBase.RunQuery(
                                Sync.RUNIDUSER,
                                "Insert into TFAV values('" + ID.replace("'", "''") + "')"
                        );

                        FAV = true;

                        save.setImageResource(R.drawable.favorit);

                        ToastC.ToastShow(
                                getActivity(),
                                "در بخش پیام های ذخیره شده صفحه اصلی ذخیره شد"
                        );

                    } else {
                        ToastC.ToastShow(getActivity(), "خطا در ذخیره سازی");
                    }
                } catch (Exception e) {
                    ToastC.ToastShow(getActivity(), "خطا در ذخیره سازی");
                }

                // The cursors are closed after the try. On the early FAV return they are still
                // null, so no cursor is left open on that path.
                try {
                    if (profileCursor != null) {
                        profileCursor.close();
                    }
                } catch (Exception e) {
                }

                try {
                    if (messageCursor != null) {
                        messageCursor.close();
                    }
                } catch (Exception e) {
                }
            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (URL == null || URL.trim().equals("")) {
                        return;
                    }

                    Intent intent2 = new Intent(getActivity(), Downloader.class);
                    startActivity(intent2);

                    // The file name is the last path segment. The extension is the part after its
                    // first dot: "a.png" gives "png", "a.v2.jpg" gives "v2", and a name without a
                    // dot throws in the inner try, which leaves "dat".
                    String[] ext = URL.split("/");
                    String s = ext[ext.length - 1];
                    String DText = "دانلود عکس از پیامرسان";
                    String Ext = "dat";

                    // The VIDEO gif test must come before the generic ".gif" test; otherwise such
                    // names would be labeled as images.
                    if (URL.contains(".gif") && URL.contains("VIDEO")) {
                        DText = "دانلود ویدئو از پیامرسان";
                    } else if (URL.contains(".jpg")
                            || URL.contains(".gif")
                            || URL.contains(".jpeg")
                            || URL.contains(".png")) {
                        DText = "دانلود عکس از پیامرسان";
                    } else if (URL.contains(".mp3")) {
                        DText = "دانلود موزیک از پیامرسان";
                    } else if (URL.contains(".mp4")) {
                        DText = "دانلود ویدئو از پیامرسان";
                    } else {
                        DText = "دانلود فایل از پیامرسان";
                    }

                    try {
                        String[] eext = s.replace(".", "@@@").split("@@@");
                        Ext = eext[1] + "";
                    } catch (Exception e) {
                    }

                    // The saved name is built from ID, so ID 42 with "a.png" becomes
                    // "42-Messenger.png". The Downloader activity is started before the request is
                    // queued.
                    FRAGShowDownload.RequestDownload(
                            DText,
                            URL,
                            ID + "-Messenger." + Ext
                    );
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * An empty TFAV result marks the item as not favorite. A null cursor falls into the else
     * branch, so it shows the filled icon and sets FAV to true.
     */
    private void initFavoriteState(View v) {
        try {
            final ImageButton save = v.findViewById(R.id.save);

            Cursor c = DataBase.RunQueryWithResult(
                    Sync.RUNIDUSER,
                    "select * from TFAV where ID='" + ID.replace("'", "''") + "'"
            );

            if (c != null && c.getCount() == 0) {
                save.setImageResource(R.drawable.favoritdis);
                FAV = false;
            } else {
                save.setImageResource(R.drawable.favorit);
                FAV = true;
            }

            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Images load through Glide as a bitmap with full disk caching. The constant ObjectKey
     * signature keeps the same cache key for a URL on every load. For video, only the URI is set,
     * and the prepared and error listeners in showVideo hide the spinner.
     */
    void Load() {
        LoadData = true;

        if (URL == null || URL.trim().equals("")) {
            showInvalidContent();
            return;
        }

        if (isImageUrl(URL)) {
            RequestBuilder<Bitmap> requestBuilder = Glide
                    .with(this)
                    .asBitmap()
                    .load(URL)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            requestBuilder
                    .signature(new ObjectKey("1"))
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(
                                Bitmap resource,
                                Transition<? super Bitmap> transition
                        ) {
                            try {
                                // The spinner is hidden only on success; a failed image load
                                // leaves it visible.
                                imageView.setImageBitmap(resource);
                                progressBar.setVisibility(View.GONE);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });

        } else if (isVideoUrl(URL)) {
            try {
                Video.setVideoURI(Uri.parse(URL));
            } catch (Exception e) {
                showInvalidContent();
            }
        } else {
            showInvalidContent();
        }
    }

    /**
     * Hiding the overlay also hides the caption and the gallery counter in GallerySHOW. Showing it
     * again restores the caption only when one exists, so a caption-less item never shows an empty
     * text area.
     */
    void ToogleTEXT() {
        if (Show) {
            fullscreen_content_controls.setVisibility(View.GONE);
            TextLayout.setVisibility(View.GONE);

            if (GallerySHOW.AC != null) {
                View countView = GallerySHOW.AC.findViewById(R.id.countgallery);

                if (countView != null) {
                    countView.setVisibility(View.GONE);
                }
            }

            Show = false;
        } else {
            fullscreen_content_controls.setVisibility(View.VISIBLE);

            if (GallerySHOW.AC != null) {
                View countView = GallerySHOW.AC.findViewById(R.id.countgallery);

                if (countView != null) {
                    countView.setVisibility(View.VISIBLE);
                }
            }

            if (!Message_2.equals("-")) {
                TextLayout.setVisibility(View.VISIBLE);
            }

            Show = true;
        }
    }


    /**
     * Stores the raw "URL~~ID~~text" string as the "msg" argument, which parseArguments splits
     * when the view is created.
     */
    public static FRAGShowMulti newInstance(String msg) {
        FRAGShowMulti f = new FRAGShowMulti();

        Bundle args = new Bundle();
        args.putString("msg", msg);

        f.setArguments(args);

        return f;
    }

    /**
     * Pauses a playing video when the host pauses. setMenuVisibility only reacts to page changes,
     * not to the whole screen going to the background.
     */
    @Override
    public void onPause() {
        try {
            if (Video != null && Video.isPlaying()) {
                Video.pause();
            }
        } catch (Exception e) {
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // Resets the forward request that the share button set before opening MainFirst, so
        // returning here does not leave a forward pending.
        Sync.Forward=false;
        Sync.MessageForward="";
        super.onResume();
    }

    /**
     * Stops the blink and playback together with the view. mc is dropped because it is anchored to
     * the old VideoView, and onPrepared builds a new one for the next view.
     */
    @Override
    public void onDestroyView() {
        stopMoreBlink();

        try {
            if (Video != null) {
                Video.stopPlayback();
            }
        } catch (Exception e) {
        }

        mc = null;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Calling this again after onDestroyView is harmless, because removeCallbacks on a
        // runnable with no pending posts has no effect.
        stopMoreBlink();
        super.onDestroy();
    }
}
