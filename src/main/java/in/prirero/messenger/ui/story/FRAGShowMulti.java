/*
 * Plays one user's stories inside a pager owned by the StoryView activity, which this code reaches
 * through the static StoryView.AC and its shared Users list, player, timing values and selected
 * page. Start picks the story index from the user's stored Start value and builds one progress bar
 * per story. It then either hands that story's encoded text to RunStory, which decodes it into
 * views on three layers, or moves the pager to a neighbouring user. Time runs a polling loop on
 * the single-thread executor that advances TimeShowing, or follows the video player's position,
 * until host().Time is reached, and it obeys the Pause, BACK and Next flags set by touches,
 * dialogs and reply input. Video stories share one ExoPlayer kept on the host, images and videos
 * of upcoming users are prefetched, and onDestroy stops the executor, the video polling thread and
 * the tracked handlers.
 */
package in.prirero.messenger.ui.story;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import androidx.fragment.app.Fragment;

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
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

import in.prirero.messenger.CreateTheme;
import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.GetColor;
import in.prirero.messenger.ImageDownload;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.Message;
import in.prirero.messenger.PlayerCheck;
import in.prirero.messenger.R;
import in.prirero.messenger.ShowItemSelectAlert;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.opener;
import in.prirero.messenger.ui.main.Redirect;
import in.prirero.messenger.ui.result.AdapterALL;
import in.prirero.messenger.ui.result.PagerViewImage;
import in.prirero.messenger.ui.social.MainQ;
import in.prirero.messenger.ui.social.Report;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Created through newInstance with the pager position as a string. Most fields are plain flags
 * that both the UI thread and the Time loop on the executor thread read and write; only destroyed
 * and timeLoopRunning are declared volatile.
 */
public class FRAGShowMulti extends Fragment {
    TextView viewCountStroy,Folder;
    ProgressBar PROGRESSVIDEO;
    LinearLayout VIEWST;
    PlayerView video;
    ImageButton likestory;
    LinearLayout Left,Right;
    /**
     * RunStory places generated views into lay, lay2 or layBack. layHide is the dimmed overlay
     * used by the reply box and the question answer sheet, and laySendMessage is the reply bar
     * whose opacity follows the like state.
     */
    RelativeLayout lay,lay2,layBack,layHide,laySendMessage;
    TextView TimeUserT,TEXTMB;
    TextView NameUserT;
    RelativeLayout Emoji;
    ImageView Win;
    public ImageView BACKLOAD;
    ImageView ImageUserT,SoundStory;
    /**
     * Addresses of story images that are still loading. While the list is non-empty the Time loop
     * leaves TimeShowing unchanged, so a story's timer does not run before its images appear.
     * Entries are added before a Glide request and removed in its ready callback.
     */
    List<String> IMAGEDOWN=new ArrayList<>();
    /**
     * WS and HS are the design width and height the story was laid out for, read from its WS and
     * HS properties. The TANASOB helpers scale coordinates from them to the screen, and a zero
     * leaves values unscaled. Pause freezes the timer without ending the loop.
     */
    int WS=0,HS=0; boolean Pause=false;
    /**
     * P is the progress bar of the story now showing, chosen in Start; ESEND and btnSend form the
     * reply box.
     */
    public ProgressBar P; EditText ESEND;Button btnSend;
    /**
     * Single-thread executor: while the Time loop runs it holds the one thread, so tasks queued
     * after it, such as the prefetch queued in RELOAD, wait until the loop returns.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Every handler made by newLocalHandler, kept so onDestroy can drop their pending callbacks.
     */
    private final List<Handler> localHandlers = new ArrayList<>();
    /**
     * Set only in onDestroy. It is volatile because the Time loop and the video polling thread
     * read it from other threads to know when to stop.
     */
    private volatile boolean destroyed = false;
    /**
     * Guards Time so that a call made while a loop is active returns at once. It is set in Time
     * and cleared in the loop's finally block or in onDestroy.
     */
    private volatile boolean timeLoopRunning = false;
    /**
     * True while the reply box is open. The first touch on ESEND sets it, CloseSendMessage clears
     * it, and BACKPress reads it.
     */
    boolean ESENFOCUSE=false;
    /**
     * usernumer and POS both hold this fragment's pager position, parsed from the msg argument.
     * usernumer indexes host().Users, and POS is compared with host().SELECTED to know whether
     * this page is on screen.
     */
    public int usernumer=-1;
    public int POS=0;
    /**
     * When true, a newly shown story stops the previous video, may start its own video and is
     * reported through StoryLoader.UpdateCode. RELOAD clears it, while RELOAD2 and the BACK and
     * Next taps set it.
     */
    Boolean ISVIEW=true;
    /**
     * Set when a finger moves farther than the AddDrag threshold from where it went down, so the
     * release counts as a drag and not as a tap.
     */
    boolean CreateAction=false;
    /**
     * X coordinate recorded on ACTION_DOWN, despite the name; move events are measured against it.
     */
    float Y=0;
    int AddDrag=70;
    /**
     * Index into the story list split from DATA. Start adds one before showing, so callers set it
     * to one less than the story they want: -1 shows the first story, and going back subtracts 2
     * so the net step is -1.
     */
    int StoryNumber=-1;
    /**
     * BACK and Next are requests set by the right and left touch areas; the Time loop consumes
     * them and calls Start.
     */
    boolean BACK=false;
    boolean Next=false;
    /**
     * True while the loop is counting or holding on pause. Start launches Time only when it is
     * false.
     */
    boolean RunTime=false;
    /**
     * Elapsed units of the current story. Without video each loop pass adds 5; with video it
     * mirrors the player position in milliseconds. The story ends when it reaches host().Time.
     */
    public int TimeShowing=0;
    /**
     * The inline question card that is hidden while its answer copy is shown in layHide, and
     * restored when that sheet closes.
     */
    View Old;
    /**
     * Arguments of the last Start call, kept so the Time loop and Time2 can call Start again for
     * the next or previous story.
     */
    String IDUSERTIME,NameTIME,ImageTIME,dataTIME;
    /**
     * Story ID from the last ID property RunStory read. Replies, likes, quizzes, folders, links
     * and deletion all refer to it.
     */
    public String IDStory ="";
    public String NameUser ="";
    public String ImageUser ="";
    /**
     * True when the current story is a video. The Time loop then follows the shared player's
     * position instead of counting, and pauses the player while Pause is set.
     */
    public Boolean Runplayer =false;

    @Override
    public void onDestroyView() {
        // Cleared because the view it belongs to is gone; CloseSendMessage checks it for null.
        Emoji=null;
        super.onDestroyView();
    }

    /**
     * True only while the fragment is attached, onDestroy has not run and the StoryView host is
     * reachable. Background loops and posted work check it before touching views or host state.
     */
    private boolean alive() {
        return isAdded() && getActivity() != null && !destroyed && StoryView.AC != null;
    }

    /**
     * Returns the static StoryView.AC, which may be null; each caller either checks it or relies
     * on its surrounding catch.
     */
    private StoryView host() {
        return StoryView.AC;
    }

    /**
     * Posts r to the UI thread and checks alive() both before posting and again when it runs,
     * because the fragment may detach in between. Exceptions thrown by r are swallowed.
     */
    private void runUi(Runnable r) {
        if (!alive()) return;
        try {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!alive()) return;
                    try {
                        r.run();
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Handlers are tracked so onDestroy can cancel them. Every call adds one more, and the list is
     * emptied only in onDestroy.
     */
    private Handler newLocalHandler() {
        Handler h = new Handler(Looper.getMainLooper());
        localHandlers.add(h);
        return h;
    }

   /**
    * Turns story sound on, but only while SoundStory is visible, which AddVideo does only for
    * videos marked as having sound. It sets the shared StoryView.VolOn flag, raises the shared
    * player's volume to 1, requests audio focus and, if Sync.mediaPlayer is playing, pauses it
    * through PlayerCheck.
    */
   public void RunAudio()
   {
       try {
           if(SoundStory==null || SoundStory.getVisibility()==View.GONE)
               return ;

           if (host() == null) return;
           StoryView.VolOn=true;
           SoundStory.setImageResource(R.drawable.storyspeakon);
           if(host().PLAYER!=null)
           {
               host().PLAYER.setVolume(1);

               PlayerCheck.requestAudioFocus();
               if(Sync.mediaPlayer!=null && Sync.mediaPlayer.isPlaying())
               {
                   PlayerCheck.PausePlay(PlayerCheck.ImagePlay);
               }
           }
       }catch (Exception ignored){}
   }


    /**
     * Parses the pager position from the msg argument, binds every view and listener, queues a
     * one-time StoryView request for this user and shows the story recorded in the user's Start
     * value. Any exception during setup finishes the host activity.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmentstory, container, false);

        try {
            // newInstance stores the position as a string. A missing or non-numeric argument
            // throws, and the outer catch then finishes the activity.
            int pos = Integer.parseInt(getArguments().getString("msg"));

            usernumer = pos;

            POS = pos;

            lay = view.findViewById(R.id.LAY);
            lay2 = view.findViewById(R.id.LAY2);
            layBack = view.findViewById(R.id.LAYBACK);
            layHide = view.findViewById(R.id.HideBack);
            VIEWST = view.findViewById(R.id.VIEWST);
            Left = view.findViewById(R.id.left);
            Right = view.findViewById(R.id.right);
            ImageUserT = view.findViewById(R.id.ImageUser);
            NameUserT = view.findViewById(R.id.NameUser);
            TimeUserT = view.findViewById(R.id.TimeUser);
            likestory = view.findViewById(R.id.likestory);
            PlayVideo = view.findViewById(R.id.PlayVideo);
            TEXTMB = view.findViewById(R.id.TEXTMB);
            // host().tf is the app font; each typeface assignment is skipped when the host or the
            // font is missing.
            if(host()!=null && host().tf!=null)
            {
                NameUserT.setTypeface(host().tf);
                TimeUserT.setTypeface(host().tf);
            }
            SoundStory = view.findViewById(R.id.SoundStory);
            // Stays hidden until AddVideo shows a video whose data marks it as having sound.
            SoundStory.setVisibility(View.GONE);
            // The emoji row stays hidden until reply mode opens. Each of its six buttons gets a
            // listener from EMOJI() that sends the button's own label as the reply.
            Emoji = view.findViewById(R.id.Emoji);

            ((Button)view.findViewById(R.id.emoj1)).setOnClickListener(EMOJI());
            ((Button)view.findViewById(R.id.emoj2)).setOnClickListener(EMOJI());
            ((Button)view.findViewById(R.id.emoj3)).setOnClickListener(EMOJI());
            ((Button)view.findViewById(R.id.emoj4)).setOnClickListener(EMOJI());
            ((Button)view.findViewById(R.id.emoj5)).setOnClickListener(EMOJI());
            ((Button)view.findViewById(R.id.emoj6)).setOnClickListener(EMOJI());

            viewCountStroy = view.findViewById(R.id.viewCountStroy);
            if(host()!=null && host().tf!=null)
            {
                viewCountStroy.setTypeface(host().tf);
            }
            viewCountStroy.setVisibility(View.GONE);

            Folder = view.findViewById(R.id.Folder);
            if(host()!=null && host().tf!=null)
            {
                Folder.setTypeface(host().tf);
            }


            Folder.setVisibility(View.GONE);

            Win = view.findViewById(R.id.Win);

            ESEND= view.findViewById(R.id.EditSend);
            if(host()!=null && host().tf!=null)
            {
                ESEND.setTypeface(host().tf);
            }
            btnSend= view.findViewById(R.id.SendCom);
            if(host()!=null && host().tf!=null)
            {
                btnSend.setTypeface(host().tf);
            }
            // Toggles the shared StoryView.VolOn flag. Turning it off mutes the shared player;
            // turning it on goes through RunAudio so audio focus is taken.
            SoundStory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if(StoryView.VolOn)
                        {
                            StoryView.VolOn=false;
                            SoundStory.setImageResource(R.drawable.storyspeakoff);
                            if(host()!=null && host().PLAYER!=null)
                            {
                                host().PLAYER.setVolume(0);
                            }
                        }else{
                            RunAudio();
                        }
                    }catch (Exception ignored){}

                }
            });

            laySendMessage = view.findViewById(R.id.laySendMessage);

            // Opens the story information screen for IDStory, the story currently shown.
            viewCountStroy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Vibrate(10);
                        Log.d("vibreate" ,"vibre 12");
                        Intent i = new Intent(getActivity(), PagerViewImage.class);
                        i.putExtra("Fun", "GetAllViewUpdateOFFShow");
                        i.putExtra("Data", IDStory);
                        i.putExtra("Title", "اطلاعات استوری");
                        i.putExtra("Action", "ShowRN");
                        i.putExtra("Image", "0");
                        i.putExtra("w", 0);
                        i.putExtra("h", 0);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }catch (Exception ignored){}

                }
            });

            ImageButton Option=view.findViewById(R.id.Option);
            Option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Option();
                }
            });


            // Rounded black reply bar with a thin white stroke, built from a
            // CreateTheme.CCREATEStory spec string.
            laySendMessage.setBackground(CreateTheme.CCREATEStory(getActivity(),"back-#000000~Radius-40-40-40-40-40-40-40-40-40~Stroke-1-#FFFFFF-0-0"));


            // Reloads the block list first and refuses to send to a user listed in MainQ.BLOCK.
            // Text of one or more characters is sent as StoryReplayBot, with the story ID and the
            // text joined by a backquote. An empty box just closes.
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                    MainQ.BLOCKLoad();
                    if(host()!=null && host().Users!=null && usernumer>=0 && usernumer<host().Users.size()) {

                        if(MainQ.InList(MainQ.BLOCK, host().Users.get(usernumer).IDUSER))
                        {
                            ToastC.ToastShow("امکان ارسال پیام به این کاربر وجود ندارد");
                            return ;
                        }

                        if(ESEND!=null && ESEND.getText().length()>=1) {
                            Data.DownloadString("StoryReplayBot", false, IDStory + "`" + ESEND.getText().toString());
                            Vibrate(5);
                            Log.d("vibreate" ,"vibre 13");
                        }
                        CloseSendMessage();

                    }
                    }catch (Exception ignored){}
                }
            });

            ESEND.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Greys the send button while the box is empty and makes it white once it has
                // text.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                    if(ESEND.getText().toString().equals(""))
                        btnSend.setTextColor(Color.parseColor("#A4A4A4"));
                    else
                        btnSend.setTextColor(Color.parseColor("#FFFFFF"));
                    }catch (Exception ignored){}
                }
            });
            // The first touch opens reply mode. The bar becomes opaque, the emoji row and a dimmed
            // overlay appear, a tap on the overlay closes the box, the keyboard is requested and
            // Pause holds the story timer. ESENFOCUSE keeps later touches from repeating this.
            ESEND.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                    if(!ESENFOCUSE) {
                        laySendMessage.setAlpha(1F);
                        ESENFOCUSE=true;
                        Emoji.setVisibility(View.VISIBLE);
                        layHide.removeAllViews();
                        // The colour already carries an alpha value, and setAlpha(200) on the
                        // resulting drawable then sets the final transparency.
                        layHide.setBackgroundColor(Color.parseColor("#E6000000"));
                        if(layHide.getBackground()!=null) {
                            layHide.getBackground().setAlpha(200);
                        }
                        layHide.setVisibility(View.VISIBLE);
                        Vibrate(5);
                        Log.d("vibreate" ,"vibre 141");
                        layHide.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CloseSendMessage();
                            }
                        });
                        ESEND.selectAll();
                        InputMethodManager imm = (InputMethodManager) Sync.C.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(ESEND, InputMethodManager.SHOW_IMPLICIT);
                        }
                         Pause = true;


                    }
                    }catch (Exception ignored){}

                    // Returning false lets the EditText still handle the touch itself, so it gains
                    // focus and the cursor moves.
                    return false;
                }
            });

        // Runs once per user: the Request flag on the Users entry keeps the StoryView request from
        // being sent again when another fragment is created for the same position. The task waits
        // behind any Time loop already holding the executor.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!alive() || host() == null || host().Users == null) return;
                    if (pos >= 0 && pos < host().Users.size() && !host().Users.get(pos).Request) {
                        host().Users.get(pos).Request = true;
                        Data.DownloadString("StoryView", false, host().Users.get(pos).IDUSER);
                    }
                } catch (Exception ignored) {
                }
            }
        });

        try {
            if (host() != null && host().Users != null && pos >= 0 && pos < host().Users.size()) {

                // Start adds one before showing, so subtracting one here makes the stored Start
                // value the index of the story shown. For example, Start "0" gives StoryNumber -1,
                // and Start then shows index 0.
                StoryNumber = Integer.parseInt(host().Users.get(usernumer).Start) - 1;
                Start(host().Users.get(usernumer).IDUSER, host().Users.get(usernumer).Name, host().Users.get(usernumer).Image, host().Users.get(usernumer).DATA, host().Users.get(usernumer).isOFF);
            }
        } catch (Exception ee) {
        }
            /*********************************************
             touch event
             *********************************************/
            Right.setOnTouchListener(new View.OnTouchListener() {
                // The right area goes back. ACTION_DOWN pauses the timer and records the time and
                // the X position. On release the timer resumes, and BACK is set only when there
                // was no drag and the press was shorter than host().TIME_INTERVAL, so holding a
                // finger down only pauses the story.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            Pause=false;

                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            Pause=false;
                            if (CreateAction) {
                                CreateAction = false;
                                return true;
                            }

                            // mBackPressed holds the press start. If more than TIME_INTERVAL has
                            // passed since then, the press was a hold and no navigation happens.
                            if (mBackPressed + host().TIME_INTERVAL < System.currentTimeMillis())
                                return true;

                            if (!CreateAction)
                                BACK = true;
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            mBackPressed = System.currentTimeMillis();
                            Pause=true;
                            Y = event.getX();
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                            float x = event.getX();

                            // A move more than Message.dp(AddDrag) to either side of the down X
                            // marks the gesture as a drag, so the release does not navigate.
                            if (x < Y - Message.dp(AddDrag) || x > Y + Message.dp(AddDrag))
                                CreateAction = true;
                        }
                    } catch (Exception ignored) {
                    }

                    // Always consumes the event, because a view must accept ACTION_DOWN to go on
                    // receiving the move and up events of that gesture.
                    return true;
                }
            });

            // Same gesture rules as the right area, but a short tap sets Next to move forward.
            Left.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            Pause=false;

                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            Pause=false;
                            if (CreateAction) {
                                CreateAction = false;
                                return true;
                            }

                            if (mBackPressed + host().TIME_INTERVAL < System.currentTimeMillis())
                                return true;

                            if (!CreateAction)
                                Next = true;
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            mBackPressed = System.currentTimeMillis();
                            Pause=true;
                            Y = event.getX();
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                            float x = event.getX();

                            if (x < Y - Message.dp(AddDrag) || x > Y + Message.dp(AddDrag))
                                CreateAction = true;

                        }
                    } catch (Exception ignored) {
                    }

                    return true;
                }
            });
        } catch (Exception ignored) {
            // A setup failure ends the whole story activity instead of leaving a half-built page.
            try {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } catch (Exception ignored2) {
            }
        }

        return view;
    }

    /**
     * Leaves reply mode. It hides the keyboard, sets the reply bar back to half opacity, hides the
     * overlay and the emoji row, clears the text and focus, and lets the timer run again. Each
     * view is null-checked because this may be called after onDestroyView.
     */
    public void CloseSendMessage()
    {
        try {
        ESENFOCUSE=false;
        hideKeyboard(getActivity());
        if(laySendMessage!=null)
            laySendMessage.setAlpha(0.5f);

        if(layHide!=null)
            layHide.setVisibility(View.GONE);
        if(ESEND!=null)
        {
            ESEND.setText("");
            ESEND.clearFocus();
        }
        if(Emoji!=null)
            Emoji.setVisibility(View.GONE);

        Pause=false;
        }catch (Exception ignored){}

    }
    /**
     * Builds the shared listener for the six emoji buttons. After the same block-list check as the
     * send button, the tapped button's text is sent as a StoryReplayBot reply, exactly like typed
     * text.
     */
    View.OnClickListener EMOJI()
    {
        return new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    MainQ.BLOCKLoad();
                    if(host()!=null && host().Users!=null && usernumer>=0 && usernumer<host().Users.size()) {

                        if(MainQ.InList(MainQ.BLOCK, host().Users.get(usernumer).IDUSER))
                        {
                            ToastC.ToastShow("امکان ارسال پیام به این کاربر وجود ندارد");
                            return ;
                        }


                        Button b = (Button) v;
                        final String str = b.getText().toString();

                        Vibrate(5);
                        Log.d("vibreate" ,"vibre 14");

                        Data.DownloadString("StoryReplayBot", false, IDStory + "`" + str);
                        CloseSendMessage();
                    }
                } catch (Exception ignored) {
                }
            }
        };
    }

    /**
     * Reloads this page's current story without counting a view. ISVIEW is cleared so RunStory
     * neither stops the playing video nor reports the view, and the prefetch for the selected page
     * and the three users after it is queued on the executor. Start touches views, so this must be
     * called on the UI thread.
     */
    public void RELOAD()
    {
        // RunTime false lets Start launch the Time loop again.
        RunTime=false;
        ISVIEW=false;
        executor.execute(new Runnable() {
            public void run() {
                try {
                    if (alive()) {
                        DownloadPishPish(host().SELECTED);
                    }
                } catch (Exception ignored) {
                }
            }
        });

        ISVIEW=false;

        try
        {
            // Clamps a stale Start to the last story: with three stories and Start "5",
            // StoryNumber 4 is at least 2, so it becomes 1 and Start then shows index 2. A value
            // of -2 comes only from an empty split or a stored Start of -1, and it is raised to -1
            // so the first story is shown.
            StoryNumber = Integer.parseInt(host().Users.get(usernumer).Start) - 1;
            String[]SPLIT = (host().Users.get(usernumer).DATA).split("##");
            if((SPLIT.length-1)<=StoryNumber)
                StoryNumber=SPLIT.length-2;
            if(StoryNumber==-2)
                StoryNumber=-1;
            }catch (Exception ignored){}

            TimeShowing = 0;
            try {
                Start(host().Users.get(usernumer).IDUSER, host().Users.get(usernumer).Name, host().Users.get(usernumer).Image, host().Users.get(usernumer).DATA,host().Users.get(usernumer).isOFF);
            } catch (Exception ignored) {
            }

    }
    /**
     * Reloads the current story and counts the view. ISVIEW is set, the prefetch runs inline,
     * stale Start values are clamped, the timer and navigation flags are reset and Start shows the
     * story. The work is posted to host().P's queue, or sent through runUi when that view is
     * missing, so it runs on the UI thread.
     */
    public void RELOAD2()
    {
        Runnable reload = new Runnable() {
            @Override
            public void run() {
                try {
                    RunTime = false;
                    ISVIEW = true;

                    DownloadPishPish(host().SELECTED);
                    StoryNumber = Integer.parseInt(host().Users.get(usernumer).Start) - 1;
                    String[] SPLIT = (host().Users.get(usernumer).DATA).split("##");

                    // Clamp worked through: with three stories max is 2, and a Start of "7" gives
                    // StoryNumber 6. Since 2 <= 7, StoryNumber becomes 1 and Start shows index 2,
                    // the last story. With zero or one story, the first is shown.
                    int max = SPLIT.length - 1;
                    if (max <= 0) {
                        StoryNumber = -1;
                    } else {
                        if (max <= (StoryNumber + 1)) {
                            StoryNumber = max - 1;
                        }
                        if (StoryNumber == -2) {
                            StoryNumber = -1;

                        }
                    }


                    TimeShowing = 0;
                    Next = false;
                    BACK = false;
                    Pause=false;
                    Start(host().Users.get(usernumer).IDUSER, host().Users.get(usernumer).Name, host().Users.get(usernumer).Image, host().Users.get(usernumer).DATA, host().Users.get(usernumer).isOFF);
                } catch (Exception ignored) {
                }
            }
        };

        // اجرای امن
        if (host() != null && host().P != null) {
            host().P.post(reload);
        } else {
            runUi(reload);
        }
    }
    /**
     * Holds the timer. The loop keeps running but stops advancing, and it pauses any playing
     * video.
     */
    @Override
    public void onPause() {
        Pause=true;
        super.onPause();
    }

    /**
     * After a folder has been created (SELECTFolderStory is set in StoryGetFolder), coming back
     * here re-requests the folder list with the timer held, instead of restarting the story.
     * Otherwise the current story restarts from zero time, and Time launches the loop unless one
     * is already running.
     */
    @Override
    public void onResume() {
       super.onResume();

        try {
            if (host() != null && host().SELECTFolderStory) {
                host().SELECTFolderStory = false;

                Pause = true;
                Data.DownloadString("StoryGetFolder", false, "");
                return;
            }
        } catch (Exception ignored) {
        }

        Next = false;
        BACK = false;
        TimeShowing = 0;
        Pause = false;
        Time();
    }

    /**
     * Stops all work. destroyed ends the Time loop and the video polling thread. shutdownNow
     * interrupts the executor thread, so a sleeping loop wakes with an exception and returns.
     * Every tracked handler loses its queued callbacks.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        timeLoopRunning = false;

        Pause = true;
        Link = "";
        ThreadRunVideoCheck = false;

        // cancel everything fast
        try {
            executor.shutdownNow();
        } catch (Exception ignored) {
        }
        for (Handler h : localHandlers) {
            try {
                h.removeCallbacksAndMessages(null);
            } catch (Exception ignored) {
            }
        }
        localHandlers.clear();
        mainHandler.removeCallbacksAndMessages(null);

        // Uses a fresh handler that is not in localHandlers, so this delayed call survives the
        // cleanup above. After 400 ms it passes the activity to MainFirst.RemRam if one is still
        // attached.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() != null) MainFirst.RemRam(getActivity());
                } catch (Exception ignored) {
                }
            }
        }, 400);

        super.onDestroy();
    }
    /**
     * The position travels as a string in the msg argument, which onCreateView parses back to an
     * int, so the fragment can be rebuilt from its arguments.
     */
    public static FRAGShowMulti newInstance(String msg) {
        FRAGShowMulti fragment = new FRAGShowMulti();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        fragment.setArguments(args);
        return fragment;
    }



    /**
     * Prefetches media for the selected user and the three users at lower indices, which are the
     * pages Start moves to after a user's last story. DPS ignores indices outside the list, so
     * SELECT 1 prefetches only users 1 and 0.
     */
    void DownloadPishPish(int SELECT)
    {
        try {
            DPS(SELECT, " in");
            DPS(SELECT - 1," next");
            DPS(SELECT - 2, " 2 next");
            DPS(SELECT - 3, " 3 next");
        }catch (Exception ignored){}
    }

    /**
     * Prefetches one user's media only once: the DownloadPish flag marks the user as done, and
     * users whose DATA is three characters or shorter are skipped. Stories are scanned from the
     * stored Start index onward, and that index is reset to 0 when it is negative or past the end.
     */
    public void DPS(int INDEX,String TXT)
    {
        try {
            if (!alive() || host() == null || host().Users == null) return;
            if (INDEX < 0 || INDEX >= host().Users.size()) return;
            if (!host().Users.get(INDEX).DownloadPish && host().Users.get(INDEX).DATA.length() > 3) {
                host().Users.get(INDEX).DownloadPish = true;

                String[] SPLIT = host().Users.get(INDEX).DATA.split("##");

                int START = 0;
                try { START = Integer.parseInt(host().Users.get(INDEX).Start); } catch (Exception ignored) {}
                if (START < 0) START = 0;
                if (START >= SPLIT.length) START = 0; // اگر پایان بود از اول

                for (int i = START; i < SPLIT.length; i++) {
                    // Splitting a story on "http" leaves each URL's tail at the start of the
                    // following piece. The URL is rebuilt with the prefix and cut at the first
                    // comma, and its size is the FSize value in the preceding piece, or 0 when
                    // none parses. For a piece ending in FSize=2048,tag=, the next URL gets size
                    // 2048.
                    String[] SPLIT2 = SPLIT[i].split("http", 0);

                    for (int i2 = 1; i2 < SPLIT2.length; i2++) {
                        String pieceUrl = "http" + SPLIT2[i2].split(",", 0)[0];
                        int pieceSize = 0;
                        try { pieceSize = Integer.parseInt(SPLIT2[i2 - 1].split("FSize=", 0)[1].split(",", 0)[0]); } catch (Exception ignored) {}

                        // Videos and images go through ImageDownload.EnableLoad in modes 3 and 2;
                        // a returned address that contains x= is not prefetched here. For videos,
                        // only the part before the first ^ is handed to VideoDownload.
                        if (pieceUrl.indexOf(".mp4", 0) >= 0) {
                            String Address = ImageDownload.EnableLoad(pieceUrl, 3, pieceSize);
                            if (Address.indexOf("x=", 0) == -1) {
                                VideoDownload.DownloadPishPish(Address.split("\\^")[0], false, host().Users.get(INDEX).IDUSER);
                            }
                        } else {
                            String Address = ImageDownload.EnableLoad(pieceUrl, 2, pieceSize);
                            if (Address.indexOf("x=", 0) == -1) {
                                // Glide only downloads the image into its disk cache. Using the
                                // same ObjectKey signature as the display requests in RunStory
                                // lets those requests find the cached source.
                                Glide.with(this).downloadOnly().load(Address).override(700, 700)
                                        .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .signature(new ObjectKey("1"))
                                        .submit();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
    }
    @Override
    public void onStop() {
        Pause=true;
        super.onStop();
    }

    /**
     * Shows story StoryNumber + 1 of one user and advances StoryNumber. An empty DATA means the
     * stories are not loaded yet, and it only reveals host().P when this page is selected. The new
     * index is saved to the user's Start, the header and the progress bars are rebuilt, and the
     * index then picks the branch: run the story, page to a neighbouring user, or close.
     */
    void Start(String ID,String NAME,String IMAGE,String DATA,boolean isOFF)
    {

        try {
            if (getActivity() == null || host() == null) return;
            if (DATA.equals("")) {
                if (host().SELECTED == usernumer) {
                    if (host().P != null)
                        host().P.setVisibility(View.VISIBLE);
                }
                return;
            }

            String[] SPLIT = DATA.split("##");

            StoryNumber += 1;

            try {
                // Saving the index lets a later fragment or a reload resume this user at the same
                // story.
                host().Users.get(usernumer).Start = "" + StoryNumber;
            } catch (Exception ignored) {
            }

            NameUser = NAME;
            ImageUser = IMAGE;
            try {
                NameUserT.setText(NAME);
                NameUserT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        opener.OpenProfile(ID);
                    }
                });
                String ts = NameUser;
                // Names shorter than four characters are padded with five spaces before the letter
                // placeholder and its colour are built from them.
                if (ts.length() < 4) ts += "     ";

                TextDrawable.IShapeBuilder textD = TextDrawable.builder().beginConfig().useFont(host().tf).fontSize(55).withBorder(4).bold().endConfig();
                TextDrawable done = textD.buildRoundRect(DataBase.NAME3(ts), GetColor.ColorSet(ts), 50);

                // The letter placeholder shows while the avatar loads and stays in place if the
                // load fails.
                Glide.with(this).load(ImageUser).error(done)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(new ObjectKey("1"))
                        .placeholder(done)
                        .circleCrop().into(ImageUserT);

                ImageUserT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        opener.OpenProfile(ID);
                    }
                });
            } catch (Exception ignored) {
            }

            try {
                VIEWST.removeAllViews();
            } catch (Exception ignored) {
            }

            try {


                DisplayMetrics metrics = new DisplayMetrics();
                requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // Each bar gets an equal share of the screen width. A 1080-pixel screen at
                // densityDpi 420 is about 411 dp, so three stories give about 137 dp per bar,
                // which converts back to about 360 pixels.
                float barWidthDp = convertPixelsToDp(metrics.widthPixels) / SPLIT.length;

                for (int i = 0; i < SPLIT.length; i++) {
                    final View progressBar = getLayoutInflater().inflate(R.layout.timestory, null);
                    ProgressBar p = progressBar.findViewById(R.id.progressSTORY);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(convertDpToPixel(barWidthDp), convertDpToPixel(10));
                    p.setLayoutParams(layoutParams);
                    p.setPadding(1, 0, 1, 0);
                    // Bars before the current story are full, the current one becomes P and starts
                    // at 0, and later ones are empty.
                    if (StoryNumber > i)
                        p.setProgress(100);
                    else if (StoryNumber == i) {
                        P = p;
                        p.setProgress(0);
                    } else
                        p.setProgress(0);

                    p.setTag("" + i);
                    VIEWST.addView(p);

                }
                // Rotating the row by -180 degrees puts bar 0 at the right end and makes every bar
                // fill from the right.
                VIEWST.setRotation(-180);
            } catch (Exception ignored) {
            }

            // -1 here means going back from the first story (StoryNumber was -2). This user's
            // Start is set to SPLIT.length - 2, and if this page is selected the pager moves to
            // usernumer + 1, or the activity closes in ONShot mode. The last user returns early,
            // and the Time loop drops BACK in that case.
            if (StoryNumber == -1) {
                if (usernumer + 1 >= host().Users.size())
                    return;

                StoryNumber = SPLIT.length - 2;
                host().Users.get(usernumer).Start = "" + StoryNumber;


                if (host().SELECTED == POS) {
                    if (host().ONShot) {
                        getActivity().finish();
                    } else {
                        host().pager.setCurrentItem(usernumer + 1);
                    }
                }
                return;

            } else if (StoryNumber < SPLIT.length) {
                // In range: the story's encoded text goes to RunStory.
                RunStory(SPLIT[StoryNumber], isOFF);
            } else {
                // Past the last story, the user at usernumer - 1 comes next, paging only when this
                // page is selected or closing in ONShot mode. At position 0 the activity closes.
                if (usernumer - 1 != -1) {
                    if (host().SELECTED == POS) {
                        if (host().ONShot) {
                            getActivity().finish();
                        } else {
                            host().pager.setCurrentItem(usernumer - 1);
                        }
                    }
                } else {
                    try {
                        getActivity().finish();
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
        }catch (Exception ignored){}

        // Reached after every branch that does not return, and also after an exception inside the
        // try above. The arguments are kept for the loop, which is launched only when this page is
        // selected, no loop is counting and isOFF is not set.
        TimeShowing = 0;
        IDUSERTIME = ID;
        NameTIME = NAME;
        ImageTIME = IMAGE;
        dataTIME = DATA;
        if (host().SELECTED == usernumer && !RunTime && !isOFF)
            Time();

    }

   /**
    * Starts the story timer loop on the executor unless one is already active. Each pass, about
    * every 5 ms, it exits when the fragment is gone or another page is selected. It serves BACK
    * and Next by calling Start on the UI thread, holds while Pause is set, waits while images load
    * and otherwise advances TimeShowing. On reaching host().Time it calls Start for the next story
    * and ends.
    */
   public void Time() {
    if (timeLoopRunning) return;
    timeLoopRunning = true;

    executor.execute(new Runnable() {
        @Override
        public void run() {
            try {
                while (!destroyed) {
                    try {
                        // آپدیت Max progress (روی UI)
                        if (P != null && host() != null) {
                            // P's maximum is refreshed every pass because a TimeS property or the
                            // player listener may change host().Time after the loop has started.
                            runUi(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (Runplayer)
                                            P.setMax(host().Time);
                                        else
                                            P.setMax(host().Time);
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        }

                        // An interrupt from executor.shutdownNow in onDestroy makes this sleep
                        // throw, and the catch below then ends the loop.
                        Thread.sleep(5);

                        if (!alive()) {
                            ISVIEW=false;
                            RunTime = false;
                            return;

                        }
                        // Leaving the page ends this loop. ISVIEW false keeps a later reload on
                        // this page from counting a view until BACK, Next or RELOAD2 sets it
                        // again.
                        if (host().SELECTED != POS) {
                            ISVIEW=false;
                            RunTime = false;
                            return;
                        }

                        if (BACK) {
                            // Going back from the first story of the last user has nowhere to go,
                            // so the request is dropped and the story's time restarts.
                            if (StoryNumber <= 0 && usernumer == host().Users.size() - 1) {
                                BACK = false;
                                TimeShowing = 0;
                                continue;
                            }
                            ISVIEW=true;

                            BACK = false;
                            // Subtracting 2 here and adding 1 in Start gives one step back: from
                            // index 3, Start shows index 2.
                            StoryNumber = StoryNumber - 2;
                            RunTime = false;
                            runUi(new Runnable() {
                                @Override
                                public void run() {
                                    Start(IDUSERTIME, NameTIME, ImageTIME, dataTIME, false);
                                }
                            });
                            return;
                        }

                        if (Next) {
                            ISVIEW=true;

                            Next = false;
                            RunTime = false;
                            runUi(new Runnable() {
                                @Override
                                public void run() {
                                    Start(IDUSERTIME, NameTIME, ImageTIME, dataTIME, false);
                                }
                            });
                            return;
                        }

                        // A held story keeps the loop alive but frozen, and a playing video is
                        // paused on the UI thread on each pass.
                        if (Pause) {

                            if(Runplayer)
                            {
                                runUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if(host()!=null && host().PLAYER!=null && host().PLAYER.isPlaying())
                                                host().PLAYER.pause();
                                        }catch (Exception ignored){}
                                    }
                                });
                            }
                            RunTime = true; // تا کی طول بکشه هیچ کاری نکن
                            continue;
                        }

                        // Images still loading hold the timer without counting as a pause.
                        if (IMAGEDOWN.size() != 0) {
                            // هیچ کاری نکن، ادامه لوپ
                        } else {
                            // For video, the bar's maximum becomes host().TimeVideo, and both the
                            // bar and TimeShowing follow the player position in milliseconds. A
                            // player that is not playing is prepared and started again.
                            if (Runplayer) {
                                runUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (host() != null && host().PLAYER != null) {
                                                if (!host().PLAYER.isPlaying()) {
                                                    host().PLAYER.prepare();
                                                    host().PLAYER.play();
                                                }
                                                // sync کردن Progress با Player
                                                P.setMax(host().TimeVideo);
                                                int currentPosition = (int) host().PLAYER.getCurrentPosition();
                                                P.setProgress(currentPosition);
                                                TimeShowing = currentPosition;

                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                            } else {
                                // Without video each pass adds 5. With host().Time 5000 the story
                                // ends after 1000 passes, which takes at least 5 seconds because
                                // each pass sleeps 5 ms.
                                TimeShowing += 5;
                                runUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (P != null) P.setProgress(TimeShowing);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                            }
                        }

                        // Reaching host().Time shows the next story; for videos the player
                        // listener sets Time to the video's duration.
                        if (host() != null && TimeShowing >= host().Time) {
                            RunTime = false;
                            runUi(new Runnable() {
                                @Override
                                public void run() {
                                    Start(IDUSERTIME, NameTIME, ImageTIME, dataTIME, false);
                                }
                            });
                            return;
                        }

                        RunTime = true;

                    } catch (Exception ignored) {
                        RunTime = false;
                        return;
                    }
                }
            } finally {
                // The flag is cleared here however the loop ends, so the next Time call can start
                // a new loop.
                timeLoopRunning = false;
            }
        }
    });
}

   /**
    * A handler-based tick of 50 ms that serves the same flags as Time but shows progress as a
    * percentage: host().Time 5000 and TimeShowing 2500 give 50. While paused or still counting it
    * calls Time(), which returns at once if a loop is already active.
    */
   public void Time2() {
        newLocalHandler().postDelayed(new Runnable() {
            public void run() {
                try {
                    if (!alive() || host().SELECTED != POS) {
                        RunTime = false;
                        return;
                    }

                    if (Pause) {
                        Time();
                        RunTime = true;
                        return;
                    }

                    if (BACK) {
                        BACK = false;
                        StoryNumber = StoryNumber - 2;
                        RunTime = false;
                        Start(IDUSERTIME, NameTIME, ImageTIME, dataTIME, false);
                        return;
                    }
                    if (Next) {
                        Next = false;
                        RunTime = false;
                        Start(IDUSERTIME, NameTIME, ImageTIME, dataTIME, false);
                        return;
                    }

                    if (IMAGEDOWN.size() != 0) {
                        // wait
                    } else {
                        TimeShowing += 50;
                        if (P != null && host()!=null) {

                                P.setProgress((int) ((100.0 / host().Time) * TimeShowing));

                        }
                    }

                    if (host()!=null && TimeShowing >= host().Time) {
                        RunTime = false;
                        Start(IDUSERTIME, NameTIME, ImageTIME, dataTIME, false);
                    } else {
                        RunTime = true;
                        Time();
                    }
                } catch (Exception ignored) {
                }
            }
        }, 50);
    }

    /**
     * Decodes one story and builds its views. Unless ISOFF is set or views are not being counted,
     * the shared player is stopped first and the pending video download for Link is paused. The
     * views are built 10 ms later on the main thread.
     */
    public void RunStory(String DATA,boolean ISOFF)
    {
        try {
            if (host()!=null && host().PLAYER!=null && !ISOFF && ISVIEW)
            {
                host().PLAYER.stop();
                Runplayer=false;
                VideoDownload.PauseDown(Link);
            }
        }catch (Exception ignored){}

        try {
            if (PlayVideo!=null)
                PlayVideo.setVisibility(View.GONE);
            if (TEXTMB!=null)
                TEXTMB.setVisibility(View.GONE);
            if (SoundStory!=null)
                SoundStory.setVisibility(View.GONE);


            // Items are separated by [, and each item is a comma-separated list of key=value
            // properties applied in order. T must therefore come before the properties that change
            // the view it creates, and FSize and Round must come before the tag or video type that
            // uses them.
            final String[] SPLIT = DATA.split("\\[");
            if (lay!=null)
                lay.removeAllViews();
            if (layBack!=null)
                layBack.removeAllViews();
            if (lay2!=null)
                lay2.removeAllViews();

            // The layers are cleared before this delayed rebuild, so the old story's views
            // disappear at once.
            newLocalHandler().postDelayed(



                    new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < SPLIT.length; i++) {


                                if (!SPLIT[i].equals("")) {
                                    String[] SPLIT2 = SPLIT[i].split("\\,");
                                    View CREATE = null;
                                    // true: layBack, false: lay
                                    boolean back = false;
                                    // true: the view goes into lay2
                                    boolean bol = false;
                                    int lengroundX = 1;
                                    int FSIZEDOWN = 0;
                                    for (int i2 = 0; i2 < SPLIT2.length; i2++) {
                                        // a bad property is skipped, the rest of the item still loads
                                        try {
                                            if (SPLIT2[i2].equals("")) continue;
                                            // Only the text before a second = is kept, so values
                                            // cannot contain = or commas. Button tags write = as !
                                            // and write @ as ATS, and both are restored below.
                                            String[] SPLIT3 = SPLIT2[i2].split("=");
                                            if (SPLIT3.length == 1) continue;
                                            String DATAT = SPLIT3[0];
                                            String DATAS = SPLIT3[1];

                                            switch (DATAT) {
                                                // The local TLiked table holds a row of T plus the
                                                // story ID for each liked story; the like icon and
                                                // the reply bar's opacity follow that row.
                                                case "ID":
                                                    IDStory = DATAS;
                                                    Cursor likedRow = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TLiked where ID='T" + sqlText(IDStory) + "'");
                                                    if (likedRow.getCount() != 0) {
                                                        likestory.setImageResource(R.drawable.like);
                                                        laySendMessage.setAlpha(1f);
                                                    } else {
                                                        likestory.setImageResource(R.drawable.unlike);
                                                        laySendMessage.setAlpha(0.5f);
                                                    }

                                                    try {
                                                        likedRow.close();
                                                    } catch (Exception ignored) {
                                                    }

                                                    try {
                                                        // Each tap reads the table again and flips the
                                                        // state. It sends StoryLiked with the ID and 0 or 1,
                                                        // and updates the local row to match.
                                                        likestory.setOnClickListener(new View.OnClickListener() {
                                                            public void onClick(View v) {
                                                                try {
                                                                    Cursor likedRow = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TLiked where ID='T" + sqlText(IDStory) + "'");
                                                                    if (likedRow.getCount() != 0) {
                                                                        Data.DownloadString("StoryLiked", false, IDStory + "`0");
                                                                        likestory.setImageResource(R.drawable.unlike);

                                                                        laySendMessage.setAlpha(0.5f);
                                                                        DataBase.RunQuery(Sync.RUNIDUSER, "delete from TLiked where ID='T" + sqlText(IDStory) + "'");

                                                                    } else {
                                                                        DataBase.RunQuery(Sync.RUNIDUSER, "insert into TLiked values('T" + sqlText(IDStory) + "')");
                                                                        Data.DownloadString("StoryLiked", false, IDStory + "`1");
                                                                        likestory.setImageResource(R.drawable.like);
                                                                        laySendMessage.setAlpha(1f);
                                                                    }
                                                                    try {
                                                                        likedRow.close();
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                    Vibrate(5);
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                        });
                                                    } catch (Exception ignored) {
                                                    }
                                                    break;
                                                // Overrides the host's story duration used by the
                                                // Time loop.
                                                case "TimeS":
                                                    if(host()!=null)
                                                        host().Time = Integer.parseInt(DATAS);
                                                    break;
                                                case "VIEW": {
                                                    viewCountStroy.setText(DATAS);
                                                    viewCountStroy.setVisibility(View.VISIBLE);
                                                }
                                                break;
                                                case "Folder": {
                                                    Folder.setText(DATAS);
                                                    Folder.setVisibility(View.VISIBLE);
                                                }
                                                break;
                                                case "Create": {
                                                    TimeUserT.setText(DATAS);
                                                }
                                                break;
                                                // Design size of the story, used by TANASOBX and
                                                // TANASOBY to scale positions and sizes to this
                                                // screen. It must be set before the coordinates it
                                                // scales.
                                                case "WS":
                                                    WS = Integer.parseInt(DATAS);
                                                    break;
                                                case "HS":
                                                    HS = Integer.parseInt(DATAS);
                                                    break;
                                                // Size of the media file, read by the video and tag
                                                // properties that come after it.
                                                case "FSize":
                                                    FSIZEDOWN = Integer.parseInt(DATAS);
                                                    break;
                                                // Creates the item's view. Types i, t and video go
                                                // to the normal layers, while buttons, questions and
                                                // quizzes set bol so they land in lay2. Text padding
                                                // is 10 units scaled by the design size and then
                                                // treated as dp.
                                                case "T":
                                                    if (DATAS.equals("i")) {
                                                        CREATE = new ImageView(getActivity());
                                                        ImageView newImage = (ImageView) CREATE;
                                                        newImage.setAdjustViewBounds(true);
                                                        bol = false;
                                                    } else if (DATAS.equals("t")) {
                                                        CREATE = new TextView(getActivity());
                                                        CREATE.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                                        CREATE.setPadding(convertDpToPixel(TANASOBX(10)), convertDpToPixel(TANASOBY(10)), convertDpToPixel(TANASOBX(10)), convertDpToPixel(TANASOBY(10)));
                                                        bol = false;
                                                    } else if (DATAS.equals("b")) {
                                                        CREATE = new Button(getActivity());
                                                        CREATE.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                                        Button BUTTON = (Button) CREATE;
                                                        BUTTON.setTypeface(host().tf);
                                                        try {
                                                            CREATE.setBackground(CreateTheme.CCREATEStory(getActivity(),"back-#FFFFFF~Radius-40-40-40-40-40-40-40-40-40"));
                                                        }catch (Exception ignored){}
                                                        bol = true;
                                                    } else if (DATAS.indexOf("video", 0) >= 0) {
                                                        CREATE = AddVideo(DATAS, ISOFF,FSIZEDOWN);
                                                        bol = false;
                                                    } else if (DATAS.indexOf("QUESTION", 0) >= 0) {
                                                        CREATE = AddQuestion(DATAS, NameUser, ImageUser, false);
                                                        bol = true;
                                                    } else if (DATAS.indexOf("QUIZE", 0) >= 0) {
                                                        CREATE = AddQuize(DATAS);
                                                        bol = true;
                                                    }
                                                    break;
                                                // S=b places the item on layBack; any other
                                                // placement keeps it on lay.
                                                case "S":
                                                    if (DATAS.equals("b"))
                                                        back = true;
                                                    if (DATAS.equals("l"))
                                                        back = false;
                                                    break;
                                                // WH is width-height in design units. TextView and
                                                // its subclasses such as Button get only the width
                                                // and wrap their height; other views get both,
                                                // scaled by TANASOBX2 and TANASOBY2.
                                                case "WH":
                                                    if (CREATE != null)
                                                        CREATE.setLayoutParams(CREATE instanceof TextView ? new RelativeLayout.LayoutParams(TANASOBX2(Float.parseFloat(DATAS.split("-")[0])), ViewGroup.LayoutParams.WRAP_CONTENT) : new RelativeLayout.LayoutParams(TANASOBX2(Float.parseFloat(DATAS.split("-")[0])), TANASOBY2(Float.parseFloat(DATAS.split("-")[1]))));
                                                    break;
                                                case "XS":
                                                    if (CREATE != null)
                                                        CREATE.setScaleX(Float.parseFloat(DATAS));
                                                    break;
                                                case "YS":
                                                    if (CREATE != null)
                                                        CREATE.setScaleY(Float.parseFloat(DATAS));
                                                    break;
                                                // Positions in design units are scaled to pixels;
                                                // without WS or HS the raw value is used.
                                                case "X":
                                                    if (CREATE != null)
                                                        CREATE.setX(TANASOBX(Float.parseFloat(DATAS)));
                                                    break;
                                                case "Y":
                                                    if (CREATE != null)
                                                        CREATE.setY(TANASOBY(Float.parseFloat(DATAS)));
                                                    break;
                                                case "Alpha":
                                                    if (CREATE != null)
                                                        CREATE.setAlpha(Float.parseFloat(DATAS));
                                                    break;
                                                // Corner radius in pixels for images loaded by a
                                                // later tag; it defaults to 1.
                                                case "Round": {
                                                    lengroundX = Integer.parseInt(DATAS);
                                                }
                                                break;
                                                case "R":
                                                    if (CREATE != null)
                                                        CREATE.setRotation(Float.parseFloat(DATAS));
                                                    break;
                                                // ATS in the text stands for @.
                                                case "Text":
                                                    if (CREATE instanceof TextView) {
                                                        TextView textElement = (TextView) CREATE;
                                                        textElement.setText(DATAS.replace("ATS", "@"));
                                                    }
                                                    break;
                                                case "Color":
                                                    if (CREATE instanceof TextView) {
                                                        TextView textElement = (TextView) CREATE;
                                                        // Color is a packed ARGB integer and Grav is a
                                                        // Gravity bit mask, both written in decimal.
                                                        textElement.setTextColor(Integer.parseInt(DATAS));
                                                    }
                                                    break;
                                                case "Grav":
                                                    if (CREATE instanceof TextView) {
                                                        TextView textElement = (TextView) CREATE;
                                                        textElement.setGravity(Integer.parseInt(DATAS));
                                                    }
                                                    break;
                                                // Text size is in design units, scaled by the height
                                                // ratio and applied as pixels.
                                                case "Size":
                                                    if (CREATE instanceof TextView) {
                                                        TextView textElement = (TextView) CREATE;
                                                        float f = TANASOBY(Float.parseFloat(DATAS));
                                                        textElement.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
                                                    }
                                                    break;
                                                // Loads a .ttf file named by the value from the
                                                // app's data directory.
                                                case "Font":
                                                    if (CREATE instanceof TextView) {
                                                        TextView textElement = (TextView) CREATE;
                                                        textElement.setTypeface(Typeface.createFromFile("/data/data/in.prirero.messenger/" + DATAS + ".ttf"));
                                                    }
                                                    break;
                                                // tag means something different for each view type:
                                                // on a Button it is an action, on an ImageView with
                                                // an http address it is the picture, and otherwise
                                                // it is a CreateTheme background spec.
                                                case "tag":
                                                    if (CREATE instanceof Button) {
                                                        Button BUTTON = (Button) CREATE;
                                                        final String finalVal1 = DATAS;
                                                        BUTTON.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                try {
                                                                    // An InputText action holds the timer for 10
                                                                    // seconds, giving time to type.
                                                                    if (finalVal1.split("-")[0].indexOf("InputText", 0) >= 0) {
                                                                        Pause = true;

                                                                        newLocalHandler().postDelayed(new Runnable() {
                                                                            public void run() {
                                                                                Pause = false;
                                                                            }
                                                                        }, 10000);
                                                                    }
                                                                    Log.d("vibreate" ,"vibre 15");
                                                                    Vibrate(5);
                                                                    Redirect.ActivityRun = requireActivity();
                                                                    // The value splits on - into four fields for
                                                                    // Redirect.slector: the action, an argument, a value
                                                                    // with ! restored to =, and text with ATS restored
                                                                    // to @. Fewer than four fields throws, and the tap
                                                                    // then does nothing.
                                                                    Redirect.slector(finalVal1.split("-")[0], finalVal1.split("-")[1], finalVal1.split("-")[2].replace("!", "="), finalVal1.split("-")[3].replace("ATS", "@"), "", null, 0, 0);
                                                                } catch (Exception ignored) {
                                                                }
                                                            }
                                                        });

                                                    } else if (
                                                            DATAS.indexOf("http", 0) >= 0) {
                                                        boolean show = true;
                                                        // With a known file size the address goes through
                                                        // ImageDownload.EnableLoad. An address containing x=
                                                        // is shown behind a download button instead of
                                                        // directly, and the returned address replaces the
                                                        // original either way. Without FSize the address is
                                                        // loaded as it is.
                                                        if (FSIZEDOWN != 0) {

                                                            String loadAddress = ImageDownload.EnableLoad(DATAS, 2, FSIZEDOWN);

                                                            if (loadAddress.indexOf("x=", 0) == -1)
                                                                show = true;
                                                            else
                                                                show = false;
                                                            DATAS = loadAddress;

                                                        }
                                                        if (show) {
                                                            // Listing the address holds the Time loop until the
                                                            // bitmap arrives; meanwhile the loading animation
                                                            // shows on a black background.
                                                            IMAGEDOWN.add(DATAS);
                                                            CREATE.setBackgroundColor(Color.parseColor("#ff000000"));
                                                            ImageView imageView = (ImageView) CREATE;
                                                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                                            Glide.with(getActivity())
                                                                    .load(AdapterALL.LoadingLoad(getActivity())).into((ImageView) CREATE);

                                                            String finalDATAS = DATAS;
                                                            int finalLengroundX = lengroundX;
                                                            View finalCREATE = CREATE;

                                                            Glide.with(getActivity())
                                                                    .asBitmap().load(DATAS).skipMemoryCache(true).override(700, 700)
                                                                    .diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1"))
                                                                    .into(new CustomTarget<Bitmap>() {
                                                                        @Override
                                                                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                                                            try {
                                                                                if (!alive()) return;
                                                                                // Once the bitmap is cached, the view loads it again
                                                                                // with rounded corners. The address is then removed
                                                                                // from IMAGEDOWN so the timer may run.
                                                                                Glide.with(requireActivity()).load(finalDATAS).skipMemoryCache(true).override(700, 700).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).apply(RequestOptions.bitmapTransform(new RoundedCorners(finalLengroundX))).into((ImageView) finalCREATE);

                                                                                ImageView imageView = (ImageView) finalCREATE;
                                                                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                                                finalCREATE.setBackground(null);
                                                                                IMAGEDOWN.remove(finalDATAS);
                                                                            } catch (Exception ignored) {
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onLoadCleared(@Nullable Drawable placeholder) {
                                                                        }
                                                                    });
                                                        } else {
                                                            try {
                                                                // The story's duration is doubled when the image
                                                                // sits behind a download button.
                                                                if (host() != null)
                                                                    host().Time = host().Time * 2;
                                                            } catch (Exception ignored) {
                                                            }

                                                            // The button view reuses the layout size already set
                                                            // by WH, and bol moves it to lay2.
                                                            CREATE = CreateImageWithButtonDownload(DATAS, (RelativeLayout.LayoutParams) CREATE.getLayoutParams(), FSIZEDOWN, lengroundX);
                                                            bol = true;
                                                        }

                                                    } else if (CREATE instanceof ImageView) {
                                                        ((ImageView) CREATE).setBackground(CreateTheme.CCREATEStory(requireActivity(), DATAS));
                                                    } else if (CREATE instanceof TextView) {
                                                        ((TextView) CREATE).setBackground(CreateTheme.CCREATEStory(requireActivity(), DATAS));
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    // Buttons, questions, quizzes and download-button images go to
                                    // lay2; other items go to layBack when S=b, and otherwise to
                                    // lay.
                                    if (CREATE != null) {
                                        try {
                                            if (bol)
                                                lay2.addView(CREATE);
                                            else if (back)
                                                layBack.addView(CREATE);
                                            else
                                                lay.addView(CREATE);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }


                            /*****************
                             * Story View
                             *****************/
                            try {
                                // Reports the last story ID read to StoryLoader for this page's
                                // user, but only while views are being counted.
                                if (ISVIEW)
                                    StoryLoader.UpdateCode(host().Users.get(POS).IDUSER, Integer.parseInt(IDStory));
                            } catch (Exception ignored) {
                            }
                        }
                    },10);


        }catch (Exception ignored){}


    }

    /**
     * Doubles single quotes so a value can sit inside a quoted SQL literal: a'b becomes a''b. A
     * null becomes the text null.
     */
    private static String sqlText(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, and adding 0.5 before
     * truncating gives 26.
     */
    public int convertDpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float px = dp * metrics.density;
        return (int) (px + 0.5f);
    }
    /**
     * Divides by densityDpi over the 160 dpi baseline: 1080 px at 420 dpi is about 411 dp.
     */
    public float convertPixelsToDp(float px){
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        float dp = px / ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }

    /**
     * Scales a design X value to the screen width: with WS 1080 on a 720-pixel screen, 540 becomes
     * 360. WS 0 leaves the value unchanged.
     */
    public float TANASOBX(float Number)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int WidthDPIS=metrics.widthPixels;
        if(WS==0)
            return Number;
        else return (Number*WidthDPIS)/ WS;
    }
    /**
     * The same scaling for Y, against the screen height and HS.
     */
    public float TANASOBY(float Number)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int WidthDPIS=metrics.heightPixels;
        if(HS==0)
            return Number;
        else
            return (Number*WidthDPIS)/ HS;
    }

    /**
     * Integer form used for layout sizes; the product is truncated before the division, so 100 at
     * WS 1080 on 720 pixels gives 72000 / 1080 = 66.
     */
    public int TANASOBX2(float Number)
    {

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int WidthDPIS=metrics.widthPixels;

        if(WS==0)
            return (int) Number;
        else return ((int)(Number*WidthDPIS)/ WS);
    }
    /**
     * Integer height form, scaled against the screen height and HS.
     */
    public int TANASOBY2(float Number)
    {

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int WidthDPIS=metrics.heightPixels;
        if(HS==0)
            return (int) Number;
        else return ((int)(Number*WidthDPIS)/HS);
    }

    /**
     * Address whose pending video download RunStory pauses when a new story starts; onDestroy
     * clears it.
     */
    public String Link="";
    /**
     * Shown when EnableLoad's address for a video contains x=; tapping it accepts the load and
     * starts the video.
     */
    ImageButton PlayVideo;
    /**
     * Returns the video layout at once and wires the player 100 ms later. DATA splits on ^ into
     * host().xx, where index 1 is the video address and an index 2 of 1 shows the sound button.
     * When this page is not selected, ISRUNTIME is set or views are not counted, it shows only the
     * poster for host().xx[1], with .mp4 replaced by .jpg, and leaves the player alone.
     */
    View AddVideo(String DATA,boolean ISRUNTIME,int SIZEVideo)
    {
        final View dialoglayout = getLayoutInflater().inflate(R.layout.storyvideo,null);
        BACKLOAD = dialoglayout.findViewById(R.id.BACKLOAD);

        try {
            if(host().SELECTED!=POS || ISRUNTIME || !ISVIEW) {

                BACKLOAD.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(host().xx[1].replace(".mp4", ".jpg")).skipMemoryCache(true).override(700, 700).into(BACKLOAD);

                return dialoglayout;
            }
        }catch (Exception ignored){return dialoglayout;}

        try {
        host().xx=DATA.split("\\^");
        }catch (Exception ignored){}

        newLocalHandler().postDelayed(new Runnable() {
            public void run() {
                try {
                    // Detaching the previous PlayerView first keeps the shared player attached to
                    // one surface.
                    if (video != null) {
                        video.setPlayer(null);
                    }
                    video = dialoglayout.findViewById(R.id.Video);
                    ImageView buttonStop = dialoglayout.findViewById(R.id.Sound);
                    buttonStop.setVisibility(View.GONE);

                    // host().PLAYER is shared by all pages. An existing player is stopped and
                    // emptied; otherwise one is built with adaptive track selection and this
                    // fragment's listener.
                    if (host().PLAYER != null) {
                        host().PLAYER.stop();

                        try {
                            if (host().PLAYER.getMediaItemCount() > 0)
                                host().PLAYER.removeMediaItem(0);
                        } catch (Exception ignored) {
                        }
                    } else {
                        DefaultTrackSelector trackSelector = new DefaultTrackSelector(requireActivity(),
                                new AdaptiveTrackSelection.Factory());

                        host().PLAYER = new ExoPlayer.Builder(getActivity()).setTrackSelector(trackSelector).build();
                        host().PLAYER.addListener(playerListener);

                    }

                    video.setPlayer(host().PLAYER);
                    if (P != null)
                        P.setMax(host().TimeVideo);
                    PROGRESSVIDEO = dialoglayout.findViewById(R.id.PROGRESSVIDEO);
                    host().progressLoadVideo = dialoglayout.findViewById(R.id.progressLoadVideo);

                    // An address without x= plays straight away; one containing x= waits behind
                    // the play button.
                    String loadAddress = ImageDownload.EnableLoad(host().xx[1], 3, SIZEVideo);

                    if (loadAddress.indexOf("x=", 0) == -1) {
                        // Pause holds the timer until DOWNLOADANDSHOWVIDEO starts playback and
                        // clears it.
                        Pause = true;
                        Runplayer = true; // اجرای لوپ Video ظاهر شود
                        BACKLOAD.setVisibility(View.VISIBLE);
                        host().URLVIDEO = host().xx[1];
                        // RequestPlay returns either a playable path or a short progress number. A
                        // result under five characters means the file is not ready, so the poster
                        // is shown meanwhile.
                        String FilePlay2 = VideoDownload.RequestPlay(host().xx[1],
                                host().Users.get(usernumer).IDUSER);
                        if(FilePlay2.length()<5)
                        {
                            Glide.with(getActivity()).load(host().xx[1].replace(".mp4",".jpg")).skipMemoryCache(true).override(700,700).into(BACKLOAD);

                        }

                        DOWNLOADANDSHOWVIDEO(POS, host().xx[1], FilePlay2);
                        host().progressLoadVideo.setVisibility(View.VISIBLE);

                        TextView txtvideoLoad = dialoglayout.findViewById(R.id.txtvideoLoad);
                        if(host().tf!=null)
                        {
                            txtvideoLoad.setTypeface(host().tf);
                        }



                    }
                    else
                    {
                        Runplayer = false;
                        Pause=false;
                        PlayVideo.setVisibility(View.VISIBLE);
                        TEXTMB.setVisibility(View.VISIBLE);
                        if(host().tf!=null)
                        {
                            TEXTMB.setTypeface(host().tf);
                        }
                        // Shows the file size from FSize beside the play button.
                        TEXTMB.setText(ImageDownload.GETSIZETEXT(SIZEVideo));

                        Glide.with(getActivity()).load(host().xx[1].replace(".mp4",".jpg")).skipMemoryCache(true)
                                .override(700,700).into(BACKLOAD);
                        BACKLOAD.setVisibility(View.VISIBLE);
                        PlayVideo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    Pause = true;
                                    Runplayer = true; // اجرای لوپ Video ظاهر شود
                                    ImageDownload.AcceptLoad(loadAddress);
                                    PlayVideo.setVisibility(View.GONE);
                                    TEXTMB.setVisibility(View.GONE);

                                    host().URLVIDEO = host().xx[1];
                                    String FilePlay2 = VideoDownload.RequestPlay(host().xx[1],
                                            host().Users.get(usernumer).IDUSER);
                                    DOWNLOADANDSHOWVIDEO(POS, host().xx[1], FilePlay2);
                                    host().progressLoadVideo.setVisibility(View.VISIBLE);

                                    TextView txtvideoLoad = dialoglayout.findViewById(R.id.txtvideoLoad);
                                    if(host().tf!=null)
                                    {
                                        txtvideoLoad.setTypeface(host().tf);
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        });

                    }


                    // Only videos flagged as having sound get the speaker button and follow
                    // StoryView.VolOn; all other videos are muted.
                    if (host().xx != null && host().xx.length > 2 && host().xx[2].equals("1")) {
                        SoundStory.setVisibility(View.VISIBLE);

                        if (StoryView.VolOn) {
                            SoundStory.setImageResource(R.drawable.storyspeakon);
                            host().PLAYER.setVolume(1);
                        } else {
                            SoundStory.setImageResource(R.drawable.storyspeakoff);
                            host().PLAYER.setVolume(0);
                        }
                    } else {
                        host().PLAYER.setVolume(0);
                        SoundStory.setVisibility(View.GONE);
                    }


                } catch (Exception ignored) {
                }
            }
        }, 100);

        return dialoglayout;
    }

    /**
     * Listener on the shared player. Every state change counts toward host().CountLoad, which a
     * READY state resets; more than ten changes without READY trigger VideoDownload.Redownload and
     * reload host().URLVIDEO from scratch. On READY, playback starts, audio focus is taken for
     * videos with sound while volume is on, and the duration becomes both TimeVideo and Time, so
     * the Time loop ends the story when the video ends.
     */
    public Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            if (host() == null) return;

            try {
                host().CountLoad += 1;
                if (host().CountLoad > 10) {
                    host().CountLoad = 0;
                    VideoDownload.Redownload(host().URLVIDEO);

                    MediaItem VideoITEM = MediaItem.fromUri(host().URLVIDEO);
                    host().PLAYER.stop();
                    host().PLAYER.clearMediaItems();
                    host().PLAYER.setMediaItem(VideoITEM, true);
                    host().PLAYER.prepare();
                    host().PLAYER.play();
                }

                if (state == Player.STATE_READY) {
                    host().PLAYER.play();
                    host().CountLoad = 0;


                    if (host().xx != null && host().xx.length > 2 && host().xx[2].equals("1")) {
                        if (StoryView.VolOn) {
                            PlayerCheck.requestAudioFocus();
                            if (Sync.mediaPlayer != null && Sync.mediaPlayer.isPlaying()) {
                                PlayerCheck.PausePlay(PlayerCheck.ImagePlay);
                            }
                        }
                    }

                    host().TimeVideo = (int) host().PLAYER.getDuration();
                    host().Time = (int) host().PLAYER.getDuration();


                    if(host().progressLoadVideo!=null)
                        host().progressLoadVideo.setVisibility(View.GONE);
                }
            }catch (Exception ignored){}
        }
    };
    /**
     * Story index chosen for deletion in the Option menu.
     */
    public int REMOVEID=-1;
    /**
     * Checked before starting a video polling thread, and set by that thread while it runs.
     */
    public Boolean ThreadRunVideoCheck =false;
    /**
     * A PATH longer than five characters is taken as a playable file and played at once. Otherwise
     * PATH is a download percentage shown on PROGRESSVIDEO, and a thread polls
     * VideoDownload.RequestPlay every 100 ms, updating the percentage until the file is ready.
     */
    void DOWNLOADANDSHOWVIDEO(int POOS,String URL,String PATH)
    {
        try {
            if (!alive() || host() == null || host().PLAYER == null) return;

            if (PATH.length() > 5) {
                MediaItem VideoITEM = MediaItem.fromUri(PATH);
                host().PLAYER.stop();
                host().PLAYER.clearMediaItems();

                Pause = false;
                Runplayer = true;
                host().PLAYER.setMediaItem(VideoITEM, true);
                host().PLAYER.prepare();
                host().PLAYER.play();

            } else {
                PROGRESSVIDEO.setMax(100);
                PROGRESSVIDEO.setProgress(Integer.parseInt(PATH));

                if (!ThreadRunVideoCheck) {
                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            try {
                                ThreadRunVideoCheck = true;
                                while (!destroyed) {
                                    try {
                                        Thread.sleep(100L);

                                        // The poller stops when the fragment is gone, another page
                                        // is selected or host().URLVIDEO names a different video,
                                        // so an old poll does not play over the current video.
                                        if (URL.equals("")) return;
                                        if (!alive()) return;
                                        if (host() == null) return;
                                        if (host().SELECTED != POOS) return;
                                        if (!URL.equals(host().URLVIDEO)) return;

                                        String FilePlay = VideoDownload.RequestPlay(URL,
                                                host().Users.get(usernumer).IDUSER);

                                        // A ready path replaces the poster with playback and
                                        // clears Pause so the timer follows the player.
                                        if (FilePlay.length() > 5) {
                                            runUi(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Pause = false;
                                                        MediaItem VideoITEM = MediaItem.fromUri(FilePlay);
                                                        if (BACKLOAD != null)
                                                            BACKLOAD.setVisibility(View.GONE);
                                                        host().PLAYER.stop();
                                                        host().PLAYER.clearMediaItems();
                                                        Runplayer = true;
                                                        host().PLAYER.setMediaItem(VideoITEM, true);
                                                        host().PLAYER.prepare();
                                                        host().PLAYER.play();
                                                        Runplayer = true;
                                                        Pause = false;
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            });
                                            return;
                                        } else {
                                            runUi(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Pause = false;
                                                        if (host().progressLoadVideo != null)
                                                            host().progressLoadVideo.setVisibility(View.VISIBLE);

                                                        if (PROGRESSVIDEO != null) {
                                                            PROGRESSVIDEO.setProgress(Integer.parseInt(FilePlay));
                                                        }
                                                        if (BACKLOAD != null && BACKLOAD.getVisibility() == View.GONE)
                                                            BACKLOAD.setVisibility(View.VISIBLE);

                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            });
                                        }
                                    } catch (Exception ignored) {
                                    }

                                }
                            } finally {
                                // Cleared however the poller ends, so a later call can start
                                // another one.
                                ThreadRunVideoCheck = false;
                            }
                        }
                    });
                    t.start();
                }
            }
        }catch (Exception ignored){}

    }

    /**
     * Builds a question card from ^-separated data, where index 1 is the question. With ModeSEND
     * false the card is inline and read-only; focusing its answer field hides it and opens a
     * send-mode copy in the layHide overlay, with send and close buttons, while the timer is held.
     * Sending requires text and is refused for blocked users.
     */
    View AddQuestion(String Data,String NameUser,String ImageUser,boolean ModeSEND)
    {
        final String [] SPILT_DATA = Data.split("\\^");
        final View dialoglayout = getLayoutInflater().inflate(R.layout.questionstory,null);
        dialoglayout.setTag("QUESTION");
        LinearLayout linQ = dialoglayout.findViewById(R.id.linQ);
        linQ.setBackground(CreateTheme.CCREATEStory(requireActivity(),"back-#FFFFFF~Radius-40-40-40-40-40-40-40-40-40"));
        ImageView userImage = dialoglayout.findViewById(R.id.ImageUSER);
        try {
            TextDrawable.IShapeBuilder textD = TextDrawable.builder().beginConfig().useFont(host().tf).fontSize(55).withBorder(4).bold().endConfig();
            TextDrawable done = textD.buildRoundRect(DataBase.NAME3(NameUser), GetColor.ColorSet(NameUser), 50);


            Glide.with(this).load(ImageUser).skipMemoryCache(true).override(700, 700).error(done)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1"))
                    .placeholder(done)
                    .circleCrop().into(userImage);

        }catch (Exception ignored){
            // When the letter placeholder cannot be built, the loading animation stands in for the
            // avatar.
            Glide.with(this).load(AdapterALL.LoadingLoad(requireActivity())).skipMemoryCache(true).override(700,700).into(userImage);
        }

        EditText txt1 = dialoglayout.findViewById(R.id.txt1Qstory);
        txt1.setEnabled(false);
        EditText txt2 = dialoglayout.findViewById(R.id.txt2Qstory);
        txt2.setBackground(null);
        txt1.setText(SPILT_DATA[1]);
        txt2.setBackground(CreateTheme.CCREATEStory(requireActivity(),"back-#E5E5E5~Radius-30-30-30-30-30-30-30-30-30"));

        if(host()!=null && host().tf!=null)
        {
            txt1.setTypeface(host().tf);
        }

        txt2.setBackgroundColor(Color.parseColor("#FFFFE9"));
        txt2.setHint("بنویس ...");
        txt1.setHintTextColor(Color.parseColor("#000065"));
        txt1.setTextColor(Color.parseColor("#000065"));
        txt2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus && !ModeSEND) {


                    Old=dialoglayout;
                    Old.setVisibility(View.GONE);

                    Log.d("vibreate" ,"vibre 16");
                    Vibrate(5);
                    View questionView=AddQuestion(Data, NameUser, ImageUser, true);

                    layHide.removeAllViews();

                    layHide.addView(questionView);
                    layHide.setBackgroundColor(Color.parseColor("#E6000000"));
                    if(layHide.getBackground()!=null) {
                        layHide.getBackground().setAlpha(200);
                    }
                    layHide.setVisibility(View.VISIBLE);

                    EditText txt2= questionView.findViewById(R.id.txt2Qstory);
                    Button SendBtn= questionView.findViewById(R.id.SendBtn);
                    SendBtn.setVisibility(View.VISIBLE);

                    if(host()!=null && host().tf!=null)
                    {
                        SendBtn.setTypeface(host().tf);
                    }
                    SendBtn.setBackground(CreateTheme.CCREATEStory(requireActivity(),"back-#007AFF~Radius-0-0-0-0-30-30-30-30-30"));


                    SendBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                            MainQ.BLOCKLoad();
                            if(host()!=null && host().Users!=null && usernumer>=0 && usernumer<host().Users.size()) {

                                if(MainQ.InList(MainQ.BLOCK, host().Users.get(usernumer).IDUSER))
                                {
                                    ToastC.ToastShow("امکان ارسال پیام به این کاربر وجود ندارد");
                                    return ;
                                }


                                if (txt2.getText().toString().equals("")) {
                                    ToastC.ToastShow(Sync.C,"چیزی بنویسید ...");
                                } else {
                                    // Sends StoryResponse as the story ID, the constant 1 and the
                                    // answer joined by backquotes, then closes the sheet, restores
                                    // the inline card and releases the timer.
                                    in.prirero.messenger.Data.DownloadString("StoryResponse", false, IDStory + "`" + 1 + "`" + txt2.getText().toString());
                                    Log.d("vibreate" ,"vibre 17");
                                    Vibrate(5);
                                    hideKeyboard(requireActivity());
                                    if (Old != null)
                                        Old.setVisibility(View.VISIBLE);
                                    layHide.setVisibility(View.GONE);
                                    Pause=false;
                                }

                            }
                            }catch (Exception ignored){}

                        }
                    });
                    layHide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard(requireActivity());
                            if (Old != null)
                                Old.setVisibility(View.VISIBLE);
                            layHide.setVisibility(View.GONE);
                            Pause=false;
                        }
                    });
                    ImageButton BTNc= questionView.findViewById(R.id.CloseBtn);
                    BTNc.setVisibility(View.VISIBLE);
                    BTNc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard(requireActivity());
                            if (Old != null)
                                Old.setVisibility(View.VISIBLE);
                            layHide.setVisibility(View.GONE);
                            Pause=false;
                        }
                    });

                    txt2.selectAll();
                    txt2.requestFocus();
                    InputMethodManager imm = (InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm != null){
                        imm.showSoftInput(txt2,InputMethodManager.SHOW_IMPLICIT);
                    }
                    Pause=true;

                }

            }
        });


        if(host()!=null && host().tf!=null)
        {
            txt2.setTypeface(host().tf);
        }

        return dialoglayout;
    }
    /**
     * Needs a window token; when no view has focus, a new unattached View is used instead, and its
     * token is null.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            if (view == null) {
                view = new View(activity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }catch (Exception ignored){}
    }
    /**
     * Builds a read-only quiz card from ^-separated data: index 1 is the question, indices 2 to 5
     * are the four options and index 6 is the letter of the correct one. Fewer than seven fields
     * throws, and RunStory's per-property catch absorbs it, so the item keeps whatever view it
     * had, normally none.
     */
    View AddQuize(String Data)
    {
        final String [] SPILT_DATA = Data.split("\\^");
        final View dialoglayout = getLayoutInflater().inflate(R.layout.quizstroy,null);
        dialoglayout.setTag("QUIZE");
        LinearLayout quizCard = dialoglayout.findViewById(R.id.LayQuize);
        LinearLayout questionHeader = dialoglayout.findViewById(R.id.LayQuize2);
        quizCard.setBackground(CreateTheme.CCREATEStory(requireActivity(),"back-#FFFFFF~Radius-40-40-40-40-40-40-40-40-40"));
        questionHeader.setBackground(CreateTheme.CCREATEStory(requireActivity(),"back-#000000~Radius-40-40-40-40-0-0-0-0-0"));

        EditText txtUpQuizestory = dialoglayout.findViewById(R.id.txtUpQuizestory);
        EditText quizeOptionstory1 = dialoglayout.findViewById(R.id.quizeOptionstory1);
        EditText quizeOptionstory2 = dialoglayout.findViewById(R.id.quizeOptionstory2);
        EditText quizeOptionstory3 = dialoglayout.findViewById(R.id.quizeOptionstory3);
        EditText quizeOptionstory4 = dialoglayout.findViewById(R.id.quizeOptionstory4);
        Button ADDQuize = dialoglayout.findViewById(R.id.ADDQuize);
        ADDQuize.setVisibility(View.GONE);

        if(host()!=null && host().tf!=null)
        {
            txtUpQuizestory.setTypeface(host().tf);
            quizeOptionstory1.setTypeface(host().tf);
            quizeOptionstory2.setTypeface(host().tf);
            quizeOptionstory3.setTypeface(host().tf);
            quizeOptionstory4.setTypeface(host().tf);
            ADDQuize.setTypeface(host().tf);

        }
        txtUpQuizestory.setEnabled(false);
        quizeOptionstory1.setEnabled(false);
        quizeOptionstory2.setEnabled(false);
        quizeOptionstory3.setEnabled(false);
        quizeOptionstory4.setEnabled(false);


        quizeOptionstory1.setTextColor(Color.parseColor("#414141"));
        quizeOptionstory2.setTextColor(Color.parseColor("#414141"));
        quizeOptionstory3.setTextColor(Color.parseColor("#414141"));
        quizeOptionstory4.setTextColor(Color.parseColor("#414141"));
        txtUpQuizestory.setText(SPILT_DATA[1]);
        quizeOptionstory1.setText(SPILT_DATA[2]);
        quizeOptionstory2.setText(SPILT_DATA[3]);
        quizeOptionstory3.setText(SPILT_DATA[4]);
        quizeOptionstory4.setText(SPILT_DATA[5]);
        Button SA= dialoglayout.findViewById(R.id.SA);
        Button SB= dialoglayout.findViewById(R.id.SB);
        Button SC= dialoglayout.findViewById(R.id.SC);
        Button SD= dialoglayout.findViewById(R.id.SD);

        // An option value of 0 in field 4 or 5 hides that option and its button, leaving a quiz
        // with fewer than four choices.
        if(!SPILT_DATA[4].equals("0"))
            quizeOptionstory3.setVisibility(View.VISIBLE);
        else {
            quizeOptionstory3.setVisibility(View.GONE);
            SC.setVisibility(View.GONE);
        }


        if(!SPILT_DATA[5].equals("0"))
            quizeOptionstory4.setVisibility(View.VISIBLE);
        else {
            quizeOptionstory4.setVisibility(View.GONE);
            SD.setVisibility(View.GONE);
        }


        quizeOptionstory1.setBackground(CreateTheme.CCREATEStory(requireActivity(),"back-#FFFFFF~Radius-60-60-60-60-60-60-60-60-60~Stroke-1-#001F1F-0-0"));
        quizeOptionstory2.setBackground(CreateTheme.CCREATEStory(requireActivity(),"back-#FFFFFF~Radius-60-60-60-60-60-60-60-60-60~Stroke-1-#001F1F-0-0"));
        quizeOptionstory3.setBackground(CreateTheme.CCREATEStory(requireActivity(),"back-#FFFFFF~Radius-60-60-60-60-60-60-60-60-60~Stroke-1-#001F1F-0-0"));
        quizeOptionstory4.setBackground(CreateTheme.CCREATEStory(requireActivity(),"back-#FFFFFF~Radius-60-60-60-60-60-60-60-60-60~Stroke-1-#001F1F-0-0"));
        ADDQuize.setBackground(CreateTheme.CCREATEStory(requireActivity(),"back-#FFFFFF~Radius-60-60-60-60-60-60-60-60-60~Stroke-1-#001F1F-0-0"));

        // Each listener gets its letter, its option text and its own button first, then the other
        // three buttons.
        SA.setOnClickListener(new QuizClickListener(
                "A",
                quizeOptionstory1,
                SA,
                SB,
                SC,
                SD,
                SPILT_DATA[6]
        ));

        SB.setOnClickListener(new QuizClickListener(
                "B",
                quizeOptionstory2,
                SB,
                SA,
                SC,
                SD,
                SPILT_DATA[6]
        ));

        SC.setOnClickListener(new QuizClickListener(
                "C",
                quizeOptionstory3,
                SC,
                SA,
                SB,
                SD,
                SPILT_DATA[6]
        ));

        SD.setOnClickListener(new QuizClickListener(
                "D",
                quizeOptionstory4,
                SD,
                SA,
                SB,
                SC,
                SPILT_DATA[6]
        ));

        return dialoglayout;
    }

    /**
     * Answers the quiz once: all four buttons are disabled, the other three are restyled as
     * unchosen, and the choice is reported as QuizeStory with the chosen option's text. A correct
     * choice gets the correct style and the win animation; a wrong choice gets the wrong style and
     * the correct button is highlighted.
     */
    private class QuizClickListener implements View.OnClickListener {

        private final String option;
        private final EditText text;
        private final Button o1, o2, o3;
        private final Button selected;
        private final String correct;

        QuizClickListener(
                String option,
                EditText text,
                Button selected,
                Button o1,
                Button o2,
                Button o3,
                String correct
        ) {
            this.option = option;
            this.text = text;
            this.selected = selected;
            this.o1 = o1;
            this.o2 = o2;
            this.o3 = o3;
            this.correct = correct;
        }

        public void onClick(View v) {

            try {
                // Resetting the story time gives a full story length to see the result.
                TimeShowing = 0;


                selected.setEnabled(false);
                o1.setEnabled(false);
                o2.setEnabled(false);
                o3.setEnabled(false);


                resetQuizButton(o1);
                resetQuizButton(o2);
                resetQuizButton(o3);


                if (correct.equals(option)) {
                    selected.setTextColor(Color.WHITE);
                    selected.setBackgroundResource(R.drawable.circle_shape_quize2);

                    WinShow();

                    Data.DownloadString("QuizeStory", false,
                            IDStory + "`" + text.getText().toString());

                    Log.d("vibreate", "vibre 18");
                    Vibrate(50);

                } else {
                    selected.setTextColor(Color.WHITE);
                    selected.setBackgroundResource(R.drawable.circle_shape_quize3);

                    Data.DownloadString("QuizeStory", false,
                            IDStory + "`" + text.getText().toString());

                    Log.d("vibreate", "vibre 18");
                    Vibrate(10);

                    highlightCorrect(correct);
                }

            } catch (Exception ignored) {
            }
        }


        private void resetQuizButton(Button b) {
            try {
                b.setTextColor(Color.BLACK);
                b.setBackgroundResource(R.drawable.circle_shape_quize1);
            } catch (Exception ignored) {}
        }
        /**
         * Looks the correct button up by ID in the fragment's root view, because the listener
         * holds the buttons without their letters.
         */
        private void highlightCorrect(String correct) {
            try {
                View root = getView();
                if (root == null) return;

                Button cb = null;
                if ("A".equals(correct)) cb = root.findViewById(R.id.SA);
                else if ("B".equals(correct)) cb = root.findViewById(R.id.SB);
                else if ("C".equals(correct)) cb = root.findViewById(R.id.SC);
                else if ("D".equals(correct)) cb = root.findViewById(R.id.SD);

                if (cb != null) {
                    cb.setTextColor(Color.WHITE);
                    cb.setBackgroundResource(R.drawable.circle_shape_quize2);
                }
            } catch (Exception ignored) {}
        }
    }


    /**
     * Vibration is on unless the main database's TSettingApp table has a GameVibr row. API 26 and
     * later take a VibrationEffect; older versions take the plain duration in milliseconds.
     */
    public void Vibrate(int time) {
        if (getActivity() == null) return;
        try {
            Cursor vibrationSetting = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='GameVibr'");
            boolean vibrationAllowed=vibrationSetting.getCount()==0;

            try {
                vibrationSetting.close();
            } catch (Exception ignored) {
            }


            if (vibrationAllowed) {
                Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    v.vibrate(time);
                }
            }
        } catch (Exception ignored) {}
    }
    /**
     * Time of the last ACTION_DOWN on either touch area, used to tell a tap from a hold.
     */
    private long mBackPressed;
    /**
     * Shows the win animation over the story and hides it 2 seconds after it has loaded. The first
     * request only fetches the animation, and a second request fills the view once the first is
     * ready.
     */
    void WinShow() {
        try {
        Win.setVisibility(View.VISIBLE);

        Glide.with(this)
                .load("https://app.messenger.example/Game/Gif/Winer.gif")
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .signature(new ObjectKey("1"))
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource,
                                                @Nullable Transition<? super Drawable> transition) {
                        try {
                            if (!alive()) return;

                            Glide.with(requireActivity())
                                    .load("https://app.messenger.example/Game/Gif/Winer.gif")
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .signature(new ObjectKey("1"))
                                    .into(Win);

                            newLocalHandler().postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        if (Win != null) Win.setVisibility(View.GONE);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }, 2000);

                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

        }catch (Exception ignored){}

    }

  /**
   * Returns true when reply mode was open and has now been closed, so the caller can tell whether
   * the back press was used.
   */
  boolean BACKPress()
  {
      boolean BACK2 = false;
      try {


          if (ESENFOCUSE) {
              BACK2 = true;
              CloseSendMessage();
          }
      }catch (Exception ignored){}
      return BACK2;
  }
/**
 * Holds the timer and opens the story menu. The story's owner gets viewers, folder, direct link
 * and delete; others get Follow, profile, link, block and report; everyone also gets help and
 * exit. Cancelling resumes the timer, but tapping an item dismisses the dialog without firing the
 * cancel listener, so Pause stays set unless the chosen action clears it.
 */
public void Option()
{
    Log.d("vibreate" ,"vibre 19");
    Vibrate(5);


    Pause=true;
    try {
        View view = getLayoutInflater().inflate(R.layout.selectmessage, null);


        final List<ListAD.SelectItem> li = new ArrayList<>();


        if((IDUSERTIME.equals(Sync.RUNIDUSER) || IDUSERTIME.equals(Sync.RUNIDUSER))) {
            ListAD.SelectItem item = new ListAD.SelectItem();
            item.ID=1;
            item.Image="view";
            item.Name="مشاهده بازدید کننده ها";
            li.add(item);

            item = new ListAD.SelectItem();
            item.ID=7;
            item.Image="folder";
            item.Name="دسته بندی برای پروفایل";
            li.add(item);

            item = new ListAD.SelectItem();
            item.ID=5;
            item.Image="upmenu";
            item.Name="لینک مستقیم";
            li.add(item);

            item = new ListAD.SelectItem();
            item.ID=2;
            item.Image="delete";
            item.Name="حذف استوری";
            li.add(item);
        }
        else
        {
            // Follow is offered only when the local TFriend table has no row with this user as
            // IDSeter.
            Cursor friendRow = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TFriend where IDSeter='" + sqlText(IDUSERTIME) + "'");
            if (friendRow.getCount() == 0) {
                ListAD.SelectItem item = new ListAD.SelectItem();
                item.ID=3;
                item.Image="people";
                item.Name="Follow";
                li.add(item);
            }

            try {
                friendRow.close();
            } catch (Exception ignored) {
            }

            ListAD.SelectItem item = new ListAD.SelectItem();
            item.ID=4;
            item.Image="laugh";
            item.Name="مشاهده پروفایل";
            li.add(item);

            item = new ListAD.SelectItem();
            item.ID=5;
            item.Image="upmenu";
            item.Name="لینک مستقیم";
            li.add(item);

            item = new ListAD.SelectItem();
            item.ID=8;
            item.Image="block";
            item.Name="بلاک کاربر";
            li.add(item);


            item = new ListAD.SelectItem();
            item.ID=6;
            item.Image="report";
            item.Name="گزارش تخلف";
            li.add(item);
        }

        ListAD.SelectItem item = new ListAD.SelectItem();
        item.ID=15;
        item.Image="helpmenu";
        item.Name="راهنمای استوری ها";
        li.add(item);

        item = new ListAD.SelectItem();
        item.ID=16;
        item.Image="exit";
        item.Name="خروج";
        li.add(item);


        final ListView lv = view.findViewById(R.id.selectMessage);
        if(Sync.Night)
           lv.setBackgroundColor(Color.parseColor("#404040"));

        ShowItemSelectAlert AS = new ShowItemSelectAlert(getActivity(), R.layout.rowyoutext2, li);
        lv.setAdapter(AS);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Pause = false;
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

                dialog.hide();
                dialog.dismiss();

                // Items are dispatched by their ID rather than their position, because the list
                // contents differ between owner and others.
                int ID =li.get(position).ID;
                        switch (ID) {
                    case 15:
                        Intent i = new Intent(requireActivity(), PagerViewImage.class);
                        i.putExtra("Fun", "HelpShow");
                        i.putExtra("Data", "85");
                        i.putExtra("Title", "راهنما");

                        i.putExtra("Action", "ShowRN");
                        i.putExtra("Image", "0");
                        i.putExtra("w", 0);
                        i.putExtra("h", 0);

                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        break;
                    case 16:
                        requireActivity().finish();
                        break;
                    case 1:
                        Intent i2 = new Intent(getActivity(), PagerViewImage.class);
                        i2.putExtra("Fun", "GetAllViewUpdateOFFShow");
                        i2.putExtra("Data", IDStory);
                        i2.putExtra("Title", "اطلاعات استوری");

                        i2.putExtra("Action", "ShowRN");
                        i2.putExtra("Image", "0");
                        i2.putExtra("w", 0);
                        i2.putExtra("h", 0);

                        i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i2);


                        break;
                    case 2:
                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                        builderSingle.setMessage("آیا میخواهید استوری مورد نظر را حذف کنید ؟");
                        builderSingle.setTitle("پرسش");

                        builderSingle.setPositiveButton(
                                "حذف",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deleting resets host().SELECTED to 0 and stores the
                                        // story index in REMOVEID before sending RemoveStory with
                                        // the story ID.
                                        if(host()!=null)
                                            host().SELECTED=0;
                                        REMOVEID=StoryNumber;
                                        Data.DownloadString("RemoveStory",false,IDStory);
                                    }
                                });
                        builderSingle.setNegativeButton(
                                "انصراف",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Pause = false;
                                    }
                                });
                        builderSingle.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Pause = false;
                            }
                        });

                        // The typefaces are applied after show() because the dialog's views exist
                        // only from then on.
                        AlertDialog dialog = builderSingle.show();
                        TextView textView = dialog.findViewById(android.R.id.message);
                        TextView tv2 = dialog.findViewById(R.id.alertTitle);
                        // Must call show() prior to fetching text view
                        Button btn1 = dialog.findViewById(android.R.id.button1);
                        Button btn2 = dialog.findViewById(android.R.id.button2);
                        Button btn3 = dialog.findViewById(android.R.id.button3);


                        if(host()!=null && host().tf!=null)
                        {
                            if (textView != null)
                                textView.setTypeface(host().tf);
                            if (tv2 != null)
                                tv2.setTypeface(host().tf);
                            if (btn1 != null)
                                btn1.setTypeface(host().tf);
                            if (btn2 != null)
                                btn2.setTypeface(host().tf);
                            if (btn3 != null)
                                btn3.setTypeface(host().tf);
                        }

                                if (Sync.Night) {
                                    dialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                                    if (textView != null) {
                                            textView.setTextColor(Color.parseColor("#FFFFFF"));
                                    }
                                }


                        break;

                    case 3:
                        Sync.Send("REQFriend~" + IDUSERTIME);
                        break;
                    case 4:
                        opener.OpenProfile(IDUSERTIME);
                        break;
                    case 5:

                        // Copies a story link built from the owner's ID and the story ID to the
                        // clipboard.
                        String link = "https://messenger.example/story/" + IDUSERTIME + "/" + IDStory;
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(PagerViewImage.AC.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", link);
                        clipboard.setPrimaryClip(clip);

                        ToastC.ToastShow(getActivity(), "کپی شد !");
                        break;


                    case 6:
                        Intent intent4 = new Intent(Sync.C, Report.class);
                        intent4.putExtra("data", "گزارش تخلف کاربر : " + NameUserT.getText() + " کد استوری : " + IDStory);
                        intent4.putExtra("Type", "story");
                        intent4.putExtra("ID", IDStory);
                        intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent4);

                        break;


                    case 7:
                        Data.DownloadString("StoryGetFolder", false, IDStory);
                        break;

                    case 8:
                        if(host()!=null && host().Users!=null && usernumer>=0 && usernumer<host().Users.size()) {
                            ShowMessage("پرسش", "آیا میخواهید کاربر مورد نظر را در بلک لیست خود قرار دهید ؟", 10, host().Users.get(usernumer).IDUSER);
                        }
                        break;
                }
            }
        });

        dialog.show();
    }catch (Exception ignored){}

}
    /**
     * Shows a folder picker from backquote-separated entries, each made of id~name~image; entries
     * with fewer than three fields are skipped, and an add-folder entry with ID -1 is always last.
     * Picking a folder sends StorySetFolder with the story and folder IDs and resumes the timer.
     * Picking -1 opens the folder creation screen and sets host().SELECTFolderStory, which
     * onResume uses to request the list again.
     */
    public void StoryGetFolder(String DATA)
    {



        final List<ListAD.ListUserGroup> li = new ArrayList<>();
        String[] folderEntries = DATA.split("`");


        for (int i = 0; i < folderEntries.length; i++) {
            try {
                String[] folderFields = folderEntries[i].split("~");
                ListAD.ListUserGroup item = new ListAD.ListUserGroup();
                item.iduser=folderFields[0];
                item.Name=folderFields[1];
                item.Image=folderFields[2];
                li.add(item);

            } catch (Exception ignored) {
            }
        }
        ListAD.ListUserGroup item = new ListAD.ListUserGroup();
        item.iduser="-1";
        item.Name="اضافه کردن پوشه";
        item.Image="https://app.messenger.example/Image/add.png";
        li.add(item);


        View view = requireActivity().getLayoutInflater().inflate(R.layout.selectmessage, null);
        final ListView lv = view.findViewById(R.id.selectMessage);
        final ShowListFolder AS=new ShowListFolder(requireActivity(), R.layout.rowyoutext2, li);
        lv.setAdapter(AS);
        if(Sync.Night) {
            lv.setBackgroundColor(Color.parseColor("#404040"));
        }


        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        builder.setView(view);
        // builder.show() returns the dialog already displayed. Five seconds later the adapter is
        // told its data changed, so the rows are drawn again.
        final AlertDialog folderDialog = builder.show();

        // REFRESH
        newLocalHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AS.notifyDataSetChanged();
                } catch (Exception ignored) {
                }
            }
        }, 5_000);

        folderDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                TimeShowing = 0;
                Pause=false;
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                String CHAT = li.get(position).iduser;
                    folderDialog.hide();
                    folderDialog.dismiss();

                    if (CHAT.equals("-1")) {
                        Pause = true;
                        if (host() != null)
                            host().SELECTFolderStory = true;
                        Intent i = new Intent(requireActivity(), PagerViewImage.class);
                        i.putExtra("Fun", "StoryAddFolderShow");
                        i.putExtra("Data", "");
                        i.putExtra("Title", "ساخت پوشه استوری");
                        i.putExtra("Action", "ShowRN");
                        i.putExtra("Image", "0");
                        i.putExtra("w", 0);
                        i.putExtra("h", 0);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        requireActivity().startActivity(i);
                    } else {
                        Data.DownloadString("StorySetFolder", false, IDStory + "`" + li.get(position).iduser);
                        Pause = false;
                        TimeShowing = 0;
                    }
            }
        });

    }

    /**
     * Builds an image behind a download button for an address EnableLoad did not release. The
     * address is added to IMAGEDOWN at once, holding the timer, and a first load tries it anyway;
     * if that succeeds the image is shown rounded and the hold is removed. The button calls
     * ImageDownload.AcceptLoad, shows a loading animation in its place and loads the accepted
     * address, falling back to the original, and on success it hides the button and size text.
     */
    public View CreateImageWithButtonDownload(final String URL, RelativeLayout.LayoutParams PARAM, int SIZE, final int Round)
    {
        final View view = getLayoutInflater().inflate(R.layout.storyimageshow,null);
        RelativeLayout sizeimage = view.findViewById(R.id.sizeimage);

        sizeimage.setLayoutParams(PARAM);

        IMAGEDOWN.add(URL);
        final ImageView urlimage = view.findViewById(R.id.urlimage);
        Glide.with(this).load(URL).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).override(700,700).signature(new ObjectKey("1")).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                try {
                    if (!alive()) return;

                    Glide.with(requireActivity()).load(URL).skipMemoryCache(true).override(700, 700).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).apply(RequestOptions.bitmapTransform(new RoundedCorners(Round))).into(urlimage);

                    sizeimage.setBackground(null);
                    urlimage.setScaleType(ImageView.ScaleType.FIT_XY);
                    IMAGEDOWN.remove(URL);
                }catch (Exception ignored){}
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) { }
        });



        final ImageButton btn = view.findViewById(R.id.BTNMB);
        final TextView TEXTMB = view.findViewById(R.id.TEXTMB);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String loadAddress = ImageDownload.AcceptLoad(URL);
                Glide.with(requireActivity()).load(AdapterALL.LoadingLoad(requireActivity())).skipMemoryCache(true).into(btn);
                IMAGEDOWN.add(URL);
                Glide.with(requireActivity()).asBitmap().load(loadAddress).error(URL).skipMemoryCache(true).override(700,700).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, Transition<? super Bitmap> transition) {

                        try {
                            btn.setVisibility(View.GONE);
                            TEXTMB.setVisibility(View.GONE);

                            Glide.with(requireActivity()).load(loadAddress).skipMemoryCache(true).override(700, 700).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).apply(RequestOptions.bitmapTransform(new RoundedCorners(Round))).into(urlimage);
                            IMAGEDOWN.remove(URL);
                        } catch (Exception ignored) {

                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        });


        // Size label from FSize, shown next to the download button.
        TEXTMB.setText(ImageDownload.GETSIZETEXT(SIZE));
        if(host()!=null && host().tf!=null)
        {
        TEXTMB.setTypeface(host().tf);
        }



        urlimage.setScaleType(ImageView.ScaleType.FIT_XY);

        return view;
    }


/**
 * Confirmation dialog in which only IDFUN 10 has an action: it sends BlockStory with the user ID
 * and 0. The bundled BHoma font is applied after show(), and only when the message view is found.
 */
public void ShowMessage(String title, String TEXT, final int IDFUN, final String idpost)
{
    try {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(TEXT);

        builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (IDFUN == 10) {
                    Data.DownloadString("BlockStory", false, idpost + "`0");
                }
            }
        });

        builder.setNegativeButton("انصراف", null);
        builder.setIcon(R.drawable.informaion);

        AlertDialog dialog = builder.show();
        TextView textView = dialog.findViewById(android.R.id.message);
        TextView tv2 = dialog.findViewById(R.id.alertTitle);

        // Must call show() prior to fetching text view
        Button btn1 = dialog.findViewById(android.R.id.button1);
        Button btn2 = dialog.findViewById(android.R.id.button2);
        Button btn3 = dialog.findViewById(android.R.id.button3);

        if (textView != null) {
            Typeface typeFace = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
            textView.setTypeface(typeFace);
            if (tv2 != null)
                tv2.setTypeface(typeFace);
            if (btn1 != null)
                btn1.setTypeface(typeFace);
            if (btn2 != null)
                btn2.setTypeface(typeFace);
            if (btn3 != null)
                btn3.setTypeface(typeFace);
        }

    }catch (Exception ignored){}
}
}
