/*
 * One gallery page. The "caption@@@url" argument decides whether a VideoView plays an mp4 or a
 * WebView shows the image inside a small HTML page. onCreateView sets up both views and Load fills
 * whichever one is used. The pager adapter calls setMenuVisibility when a page becomes current or
 * stops being current, and that starts or pauses the video. A download button opens the Downloader
 * screen and queues the URL, and onDestroy tears the WebView down through destroyWebView, which
 * leaves v null.
 */
package in.prirero.messenger.ui.result;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ui.download.Downloader;
import in.prirero.messenger.ui.download.FRAGShowDownload;

import java.util.Calendar;

public class fragimage extends Fragment {




    /**
     * STATE is stored even before the view exists, so onCreateView can start the video if the page
     * is already current. Only an mp4 URL is played or paused here.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        STATE = menuVisible;
        if (v!=null) {
            if (!menuVisible) {
                if (URL.indexOf( ".mp4", 0 ) >= 0) {
                    if (mc!=null) {
                        mc.hide();
                    }
                    Video.pause();
                }
            } else {
                if (URL.indexOf( ".mp4", 0 ) >= 0) {
                    Video.start();
                    if (mc!=null) {
                        // Shows the controller for 4 seconds when the page becomes current.
                        mc.show(4000);
                    }
                }
            }
        }
        super.setMenuVisibility(menuVisible);
    }

    VideoView Video;
    Runnable runnable;
    ImageView txtMore;
    String URL="";
    String Txtdl="";
    boolean STATE=false;
    boolean Ch=true;

    /**
     * Leaves v null, which is why setMenuVisibility checks v and skips the video calls once the
     * view is gone.
     */
    public void destroyWebView(){
        v.removeAllViews();
        v.clearHistory();
        v.clearCache(true);
        v.loadUrl("about:blank");
        v.onPause();
        v.removeAllViews();
        v.destroyDrawingCache();
        v.destroy();v=null;
    }
    boolean EnableChe=true;
    String Message="-";
    WebView v=null;
    LinearLayout fullscreen_content_controls;


    @Override
    public View onCreateView( final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment


        View view = inflater.inflate(R.layout.fragment_f_r_a_g_show_multi22, container, false);
        // Setup any handles to view objects here

        v=view.findViewById(R.id.WebLarge);
         Video=view.findViewById(R.id.VideoPlay);
        // Reset so that a recreated view gets a fresh controller bound to the new VideoView.
        mc=null;

        try {
            P=view.findViewById(R.id.progressMain);
            // Empty click listeners make these views clickable, so taps on them are consumed and
            // do not reach the views behind them.
            Video.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            } );



            fullscreen_content_controls=view.findViewById(R.id.fullscreen_content_controls);


            fullscreen_content_controls.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            } );


        }catch (Exception e){}

        // DOM storage and database are turned on, and zoom is supported without on-screen
        // controls. The transparent background lets the layout behind show around the image.
        v.getSettings().setDomStorageEnabled( true );
        v.getSettings().setDatabaseEnabled( true );
        v.getSettings().setSupportZoom( true );
        v.getSettings().setDisplayZoomControls(false);
        v.setBackgroundColor(Color.TRANSPARENT);


        // The message must contain "@@@", or index 1 throws. The text before the first "@@@" is
        // the caption; the text after it, up to any next "@@@", is the URL.
        Txtdl=getArguments().getString("msg").split("@@@")[0];
        URL=getArguments().getString("msg").split("@@@")[1];


        try {
            if (URL.indexOf( ".mp4", 0 ) == -1) {
                // A tap shorter than MAX_CLICK_DURATION has its up event consumed, so the WebView
                // does not get it. Longer presses and every other action return false and reach
                // the WebView, which keeps pinch zoom and scrolling working.
                v.setOnTouchListener( new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                startClickTime = Calendar.getInstance().getTimeInMillis();
                                break;
                            }
                            // With no break, an up event of 200 ms or more leaves the switch and
                            // returns false.
                            case MotionEvent.ACTION_UP: {
                                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                                if (clickDuration < MAX_CLICK_DURATION) {
                                    //click event has occurred
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                } );
            }
        } catch (Exception e) {

        }
        // The ".mp4" test matches the substring anywhere in the URL, not only at its end.
        if (URL.indexOf( ".mp4", 0 ) >= 0) {
            v.setVisibility( View.GONE );
            Video.setVisibility( View.VISIBLE );
            Video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    P.setVisibility(View.GONE);

                    // The controller is created once per view, and its plain show() lasts 8 seconds instead
                    // of the default.
                    if (mc==null) {
                    mc = new MediaController(getActivity()) {
                        @Override
                        public void show() {
                            super.show(8000);
                        }
                    };



                    Video.setMediaController(mc);
                    mc.setAnchorView(Video);
                }
                }
            });
            Load();
            // If the page was made current before its view existed, playback is started here.
            if (STATE)
            Video.start();
        } else {
            v.setVisibility( View.VISIBLE );
            Video.setVisibility( View.GONE );
            Load();


        }

        ImageButton download=view.findViewById(R.id.download);

        download.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Downloader.class);
                startActivity(intent);

                // The file name is the last "/" segment of the URL, for instance "clip.mp4" for a
                // URL ending in "/media/clip.mp4".
                String[]ss=URL.split("/");
                FRAGShowDownload.RequestDownload(Txtdl, URL, ss[ss.length-1]);

            }
        } );
        return view;
    }

    boolean Show=true;
    boolean LoadData=false;
    ProgressBar P;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        // Clears the shared forward flag and message in Sync each time this page resumes.
        Sync.Forward=false;
        Sync.MessageForward="";
        super.onResume();
    }
    @Override
    public void onDestroy() {
        // v must not be null here; destroyWebView pauses it again and then destroys it.
        v.onResume();
        destroyWebView();

        super.onDestroy();
    }

    MediaController mc=null;
    boolean FAV=false;
    void Load()
    {

        LoadData=true;
        // Returning true from shouldOverrideUrlLoading keeps the WebView on the loaded page when a
        // link inside it is followed. The progress bar is hidden once that page finishes.
        v.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                P.setVisibility(View.GONE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });

        // Anything but mp4 is wrapped in HTML as an image at full width and centred vertically.
        // mp4 goes to the VideoView.
        if (URL.indexOf( ".mp4",0 )==-1) {
            String html = "<html><meta name=\"viewport\" content=\"target-densitydpi=device-dpi,width=device-width\">" +
                    "<body><div style=\"position:relative;top:50%;transform: translateY(-50%);\">" +
                    "<image id=\"myImage\" src=\"" + URL + "\" width=\"100%\" />" +
                    "</div>" +
                    "</body></html>";

            v.loadData(html, "text/html", "UTF-8");
            // Pinch zoom is enabled, while setDisplayZoomControls(false) in onCreateView keeps the
            // on-screen buttons hidden.
            v.getSettings().setBuiltInZoomControls(true);
        }
        else {
            // For an mp4 the progress bar stays until the OnPreparedListener hides it.
            Video.setVideoURI( Uri.parse(URL) );

        }
    }



    // use a factory pattern to create a new fragment with the given text to be displayed
    public static fragimage newInstance(String msg) {
        // The single "msg" argument is what onCreateView splits on "@@@".
        fragimage f = new fragimage();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        f.setArguments(bundle);
        return f;
    }

    private long startClickTime;
    /**
     * Touches shorter than this many milliseconds count as taps in the WebView's touch listener.
     */
    private static final int MAX_CLICK_DURATION = 200;
}
