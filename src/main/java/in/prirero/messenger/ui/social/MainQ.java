/*
 * Runs the social feed screen: a horizontal tag bar, a horizontal story bar and a vertical post
 * list, each filled from text replies to Data.DownloadString requests. Replies come back through
 * setTag, setStory, setStoryNEXT, setStoryME and SocialListMain, which split rows on a backtick
 * and fields on a tilde. The static lists BLOCK and Friend are shared with the static GenrateRow
 * and must be loaded (BLOCKLoad, FriendLoad) before rows are parsed. Every list request first
 * records LastRequest and resets the paging fields, so SocialListMain can drop replies to requests
 * that are no longer current. onResume chooses between a full and a light refresh, and it also
 * finishes a background-image pick begun by SelectFileUpload.
 */
package in.prirero.messenger.ui.social;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.theartofdev.edmodo.cropper.CropImage;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.FileExplorer;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.MyRecyclerScroll;
import in.prirero.messenger.R;
import in.prirero.messenger.REQPermtion;
import in.prirero.messenger.RESTART;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.ui.ManagmentFRAG;
import in.prirero.messenger.ui.socialResult.MainQR;
import in.prirero.messenger.ui.socialSend.socialsend;
import in.prirero.messenger.ui.story.StoryLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose live instance is published in the static AC, so static helpers such as GenrateRow
 * can reach its font.
 */
public class MainQ extends Fragment {
    /**
     * Set in onCreateView, UpdateList and onResume, and cleared in onDestroyView and onDestroy
     * only while it still points at this instance.
     */
    public static MainQ AC;
    /**
     * While true, the Send button opens the delete-selected dialog instead of the new-post screen.
     */
    public static boolean ModeRemoveAll = false;
    /**
     * Static font cache that GenrateRow searches by the font id in field 16 of each row; onDestroy
     * empties it.
     */
    public static List<ListAD.CatchFont> CFont = new ArrayList();
    /**
     * Comma-joined blocked user ids; "" means not loaded yet and "-" means loaded with no entries,
     * so BLOCKLoad does not query again.
     */
    public static String BLOCK = "";
    /**
     * Paging cursor sent after the part name in each list request; GenrateRow moves it to the
     * Radif of the last row it keeps.
     */
    static String LastItem = "999999999";
    /**
     * Id of the user whose block list BLOCK holds; if the running user changes, BLOCKLoad reloads.
     */
    public static String STARTUSERBLOCK = "";
    /**
     * Comma-joined friend ids; "-" means not loaded, and FriendLoad replaces it with the list or
     * with "" for an empty table.
     */
    public static String Friend = "-";
    public RecyclerView recyclerView;
    TextView txtInvate;
    FloatingActionButton btnInvate;
    Typeface font;
    boolean ModeRemoveAllFirst = true;
    TAG adapter = null;
    Story storyAdapter = null;
    RecyclerView recyclerViewStory = null;
    boolean AddStory = false;
    RelativeLayout Linvate;
    LinearLayout LinStor;
    ProgressBar Load;
    ProgressBar LoadLine;
    Runnable Run;
    public String BackupSelectTag = "";
    /**
     * Set to false in onCreateView when a VibreChat row exists in TSettingApp; the scroll
     * listener's show() vibrates only while this is true.
     */
    boolean EnableVibre = true;
    public FloatingActionButton Send;
    public boolean Active = false;

    /**
     * Closes the cursor and swallows any error, so finally blocks that call it cannot throw.
     */
    private static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception ignored) {
            // Ignore cursor cleanup errors.
        }
    }
    /**
     * Highest story ID seen by setStory; onResume sends it with getStorySocialNEXT, and UpdateMain
     * resets it to 0.
     */
    public int LAST = 0;
    /**
     * Last raw story text given to setStory; setStoryNEXT puts new rows in front of it so the bar
     * can be rebuilt with them.
     */
    public String FIRSTSTORY = "";
    public RecyclerView Lv = null;
    Handler handler = null;
    private final android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
    private CustomTarget<Drawable> backgroundTarget;
    private RecyclerView.OnScrollListener listScrollListener;
    RelativeLayout backgroundLayout;

    /**
     * Stops and releases the shared Sync.playerMEDIA, then nulls it; every path that leaves for
     * another screen calls this.
     */
    private void stopInlineVideoIfAny() {
        try {
            if (Sync.playerMEDIA != null) {
                try { Sync.playerMEDIA.stop(); } catch (Exception ignored) {}
                try { Sync.playerMEDIA.release(); } catch (Exception ignored) {}
                Sync.playerMEDIA = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * True only while the fragment is attached and has an activity; the code checks it before
     * requireActivity() so that call cannot throw.
     */
    private boolean isAlive() {
        return isAdded() && getActivity() != null;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        try {
            // Installing the emoji provider again on each view creation can fail, and that error
            // is ignored.
            EmojiManager.install(new GoogleEmojiProvider());
        } catch (Exception e) {
        }
        View root = inflater.inflate(R.layout.fragment_social, container, false);
        AC = MainQ.this;
        RESTART.SOCIAL = true;
        Data.FontReciver("");

        Linvate = root.findViewById(R.id.LineInvate);
        btnInvate = root.findViewById(R.id.btnInvate);
        txtInvate = root.findViewById(R.id.txtInvate);
        Lv = root.findViewById(R.id.listMain);
        LinStor = root.findViewById(R.id.LinStory);
        Cursor vibreSetting = null;
        try {
            try {
                // Only the presence of the row matters; any row at all turns vibration off.
                vibreSetting = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='VibreChat'");
                if (vibreSetting.getCount() != 0) {
                    EnableVibre = false;
                }
            } catch (Exception e) {
            }
        } finally {
            closeCursor(vibreSetting);
        }
        // Shows or hides the story bar LinStor as the list scrolls, and keeps the list's top
        // padding equal to the bar's visible height so posts are not covered.
        listScrollListener = new MyRecyclerScroll() {
            @Override
            public void show() {
                // In search mode the story bar is hidden (see Search), so both callbacks do
                // nothing.
                if (PartShow.indexOf("Search`", 0) >= 0)
                    return;
                if (LinStor == null || Lv == null)
                    return;
                // The bar is already down and the padding already set, so the animation is
                // skipped.
                if (LinStor.getTranslationY() == 0 && Lv.getPaddingTop() != 0)
                    return;
                // hide() shrinks the bar to 0x0, so its size is put back before it slides in.
                LinStor.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                LinStor.animate().translationY(0).setInterpolator(new DecelerateInterpolator(1)).setListener(new android.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(android.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        try {
                            if (Lv != null && LinStor != null) {
                                // The padding can only be set once the animation ends and the bar
                                // has its height; the list then scrolls to the top when it is
                                // within 600 px of it.
                                Lv.setPadding(0, LinStor.getHeight(), 0, 0);
                                if (Lv.computeVerticalScrollOffset() <= 600)
                                    Lv.scrollToPosition(0);
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onAnimationCancel(android.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(android.animation.Animator animation) {
                    }
                }).start();


                // Vibrates in both branches, but only near the top (offset at most 600 px) does it
                // also jump to the first item.
                if (Lv.computeVerticalScrollOffset() <= 600) {
                    if (EnableVibre)
                        Vibrate(10);
                    Lv.scrollToPosition(0);
                } else {
                    if (EnableVibre)
                        Vibrate(10);
                    Log.d("vibreate", "vibre 10");
                }
            }

            @Override
            public void hide() {
                if (PartShow.indexOf("Search`", 0) >= 0)
                    return;
                if (LinStor == null || Lv == null)
                    return;
                // Slides the bar up by its own height, then collapses it to 0x0 so it takes no
                // layout space.
                LinStor.animate().translationY(LinStor.getHeight() * -1).setInterpolator(new AccelerateInterpolator(1)).setListener(new android.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(android.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        try {
                            if (LinStor != null)
                                LinStor.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onAnimationCancel(android.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(android.animation.Animator animation) {
                    }
                }).start();

                // Animates the list's top padding from the bar's height down to 0 over 300 ms,
                // alongside the slide. For example, with a 240 px bar the padding steps 240 to 0.
                ValueAnimator va = ValueAnimator.ofInt(LinStor.getHeight(), 0);
                va.addUpdateListener(animation -> {
                    try {
                        if (Lv != null) {
                            Lv.setPadding(0, (Integer) animation.getAnimatedValue(), 0, 0);
                        }
                    } catch (Exception ignored) {
                    }
                });
                va.setDuration(300);
                va.start();
            }
        };
        Lv.addOnScrollListener(listScrollListener);
        recyclerViewStory = root.findViewById(R.id.rvStory);
        if (Sync.Night) {
            recyclerViewStory.setBackgroundColor(Color.BLACK);
        }


        font = Typeface.createFromAsset(requireActivity().getAssets(), "Fonts/BHoma.ttf");
        Load = root.findViewById(R.id.progressMain);
        recyclerView = root.findViewById(R.id.rvTAG);
        // Sync.Theme holds tilde-separated fields, and the first is used as the tag bar colour.
        recyclerView.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
        Send = root.findViewById(R.id.btnSendSocial);
        // Send does one of three things: delete mode opens the remove dialog, offline opens the
        // go-online dialog, and otherwise it opens the post editor.
        Send.setOnClickListener(v -> {
                    if (ModeRemoveAll) {
                        showRemoveAllDialog();
                        return;
                    }
                    if (!Sync.Online) {
                        showOfflineDialog();
                        return;
                    }
                    // Rebuilds the tag bar from the last tag text with index 1 active and switches
                    // PartShow to the user's own posts, so that feed shows on return.
                    setTag(BackupSelectTag, 1);
                    PartShow = "MYPOST`10";
                    Intent INTENT = new Intent(getActivity(), socialsend.class);
                    INTENT.putExtra("Type", "New");
                    INTENT.putExtra("Fun", "PostSend");
                    INTENT.putExtra("Title", "ارسال پست جدید");
                    startActivity(INTENT);
                    stopInlineVideoIfAny();

                }
        );

        LoadLine = root.findViewById(R.id.prgressline);
        RefreshTag = true;
        ManagmentFRAG.DeActiveAll();
        AC = MainQ.this;
        Active = true;
        // Runs once per MainFirst session: MainFirst.CheckBlock is set afterwards, so later view
        // creations skip the block-list download.
        if (MainFirst.AC != null && !MainFirst.CheckBlock) {
            Cursor CC = null;
            String BTitle = "0";
            try {
                // Takes column 0 of the newest TBLOCKP row (ordered by ID descending) as the
                // marker sent with GetListBlock; with no rows or a failed query it stays "0".
                CC = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TBLOCKP order by ID desc");
                if (CC.getCount() != 0) {
                    CC.moveToFirst();
                    BTitle = CC.getString(0);
                }
            } catch (Exception e) {
            } finally {
                closeCursor(CC);
            }
            Data.DownloadString("GetListBlock", false, BTitle);
            Sync.Send("Follower~" + Data.TokenFriend());
            MainFirst.CheckBlock = true;
        }
        // Sends the first page request for the current PartShow, showing progress because the
        // argument is true.
        UpdateList(true);

        backgroundLayout = root.findViewById(R.id.qbck);
        // The plain day or night colour is set first, so a background image loaded by Glide
        // replaces it when it arrives.
        NightCheck();
        if (!Sync.URLBackImage.equals("") && isAlive()) {
            backgroundTarget = new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                    try {
                        if (backgroundLayout != null)
                            backgroundLayout.setBackground(drawable);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            };
            // The image is loaded into a CustomTarget, not an ImageView, so it can become the
            // layout background; onDestroyView clears this target.
            Glide.with(requireActivity())
                    .load(Sync.URLBackImage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey("1"))
                    .into(backgroundTarget);
        }


        return root;
    }

    private void showRemoveAllDialog() {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(MainFirst.AC)
                    .setTitle("حذف")
                    .setCancelable(true)
                    .setIcon(R.drawable.delete)
                    .setMessage("آیا میخواهید موارد انتخابی را حذف کنید ؟")
                    .setNegativeButton("بازگشت", (dialog12, which) -> {
                    })
                    .setPositiveButton("حذف", (dialog1, which) -> {
                        // Builds a backtick-terminated list of selected post ids. For example,
                        // posts 12 and 40 selected give "12`40`", and no selection gives "".
                        StringBuilder ListID = new StringBuilder();
                        for (ListAD.SocialData L : Li) {
                            if (L.select) {
                                ListID.append(L.IDPost).append("`");
                            }
                        }
                        // Delete mode is turned off and the button icon is restored as soon as the
                        // request is sent; the list is not changed here.
                        Data.DownloadString("RemoveSocialAll", false, ListID.toString());
                        ModeRemoveAll = false;
                        Send.setImageResource(R.drawable.edit);
                    }).setIcon(R.drawable.informaion);
            // The dialog's views exist only after show(), so styling has to happen on the shown
            // dialog.
            styleDialog(dialog.show());
        } catch (Exception ignored) {
        }
    }

    private void showOfflineDialog() {
        try {
            AlertDialog.Builder AD = new AlertDialog.Builder(MainFirst.AC)
                    .setTitle("آفلاین")
                    .setCancelable(true)
                    .setMessage(" اکانت شما آفلاین است در هنگام آفلاین بودن امکان ارسال پست امکان پذیر نمیباشد")
                    .setPositiveButton("بازگشت", (dialog, which) -> {
                    })
                    .setNegativeButton("آنلاین شم !", (dialog, which) -> {
                        // Switches the account online, then takes the same path as Send in online
                        // mode, and also requests the user's own stories.
                        in.prirero.messenger.Process.BackOnline(Sync.RUNIDUSER, Sync.RUNMD5);
                        setTag(BackupSelectTag, 1);
                        PartShow = "MYPOST`10";
                        Data.DownloadString("getStorySocialME", true, "");
                        Intent INTENT = new Intent(getActivity(), socialsend.class);
                        INTENT.putExtra("Type", "New");
                        INTENT.putExtra("Fun", "PostSend");
                        INTENT.putExtra("Title", "ارسال پست جدید");
                        startActivity(INTENT);
                        stopInlineVideoIfAny();
                    }).setIcon(R.drawable.informaion);
            styleDialog(AD.show());
        } catch (Exception ignored) {
        }
    }

    /**
     * Applies the asset font to every standard dialog text view it finds, and in night mode
     * darkens the window and whitens the message. Views that are missing are skipped.
     */
    private void styleDialog(AlertDialog dialog) {
        try {
            TextView message = dialog.findViewById(android.R.id.message);
            TextView title = dialog.findViewById(R.id.alertTitle);
            Button yes = dialog.findViewById(android.R.id.button1);
            Button no = dialog.findViewById(android.R.id.button2);
            Button cancel = dialog.findViewById(android.R.id.button3);
            Typeface font = Typeface.createFromAsset(requireContext().getAssets(), "Fonts/BHoma.ttf");
            if (message != null) message.setTypeface(font);
            if (title != null) title.setTypeface(font);
            if (yes != null) yes.setTypeface(font);
            if (no != null) no.setTypeface(font);
            if (cancel != null) cancel.setTypeface(font);
            if (Sync.Night && dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                if (message != null) message.setTextColor(Color.WHITE);
            }
        } catch (Exception ignored) {
        }
    }

    public void Vibrate(int Time) {
        try {
            if (!isAlive()) return;
            Vibrator oVibrator = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
            // VibrationEffect needs API 26 (O) or later; older devices use the plain duration
            // call.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                oVibrator.vibrate(VibrationEffect.createOneShot(Time, VibrationEffect.DEFAULT_AMPLITUDE));
            } else
                oVibrator.vibrate(Time);
        } catch (Exception ignored) {
        }
    }

    /**
     * Needs backgroundLayout to be set; it is called only after that view has been found.
     */
    void NightCheck() {
        if (Sync.Night)
            backgroundLayout.setBackgroundColor(Color.BLACK);
        else
            backgroundLayout.setBackgroundColor(Color.WHITE);
    }

    /**
     * Opens the post detail screen for row pos. EnableRefreshResume is turned off so the next
     * onResume does the light refresh.
     */
    void SelectItem(int pos) {
        ListAD.SocialData SD = Li.get(pos);
        EnableRefreshResume = false;
        Intent intent = new Intent(getActivity(), MainQR.class);
        // A command that contains a newline followed by "..." makes the detail screen open with
        // its "Open" flag set.
        if (SD.Command.indexOf("\n...", 0) >= 0)
            intent.putExtra("Open", true);
        intent.putExtra("IDQ", SD.IDPost);
        startActivity(intent);
        stopInlineVideoIfAny();
    }

    /**
     * When true, the next onResume requests the tag list once and clears the flag.
     */
    public boolean RefreshTag = false;

    public void setTag(String Qry, int Counter) {
        try {
            // "-100" leaves the tag bar and BackupSelectTag unchanged.
            if (Qry.equals("-100"))
                return;
            BackupSelectTag = Qry;
            // With no "@@@" in the text, ns[1] throws and the catch leaves the bar as it was.
            String[] ns = Qry.split("@@@");
            if (!ns[1].equals("0")) {
                Linvate.setVisibility(View.VISIBLE);
                txtInvate.setText(ns[1]);
                txtInvate.setTypeface(font);
                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                btnInvate.startAnimation(shake);
                // Old callbacks are removed before a new handler is made, so repeated calls do not
                // stack shake loops.
                if (handler != null)
                    handler.removeCallbacksAndMessages(null);
                handler = new Handler(Looper.getMainLooper());
                // Shakes the invite button every 7000 ms for as long as it stays visible; once it
                // is hidden, the runnable stops re-posting itself.
                Run = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (btnInvate.getVisibility() == View.VISIBLE) {
                                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                                btnInvate.startAnimation(shake);
                                handler.postDelayed(Run, 7000);
                            }
                        } catch (Exception e) {
                        }
                    }
                };
                handler.postDelayed(Run, 7000);
                btnInvate.setOnClickListener(v -> {
                    EnableRefreshResume = false;
                    RefreshTag = true;
                    startActivity(new Intent(getActivity(), Invate.class));
                    stopInlineVideoIfAny();
                });
            } else {
                Linvate.setVisibility(View.GONE);
            }

            int TagActive = -1;
            // With Counter -1, the first tag with Active set becomes the active index, and index 0
            // is used if none is. For example, tags "A~a``B~b" with B active keep index 1.
            if (Counter == -1) {
                if (adapter != null) {
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        if (adapter.getItem(i).Active) {
                            TagActive = i;
                            break;
                        }
                    }
                }
                if (TagActive == -1)
                    TagActive = 0;
            } else
                TagActive = Counter;
            // A row without a tilde makes Cols[1] throw, and the catch leaves the adapter as it
            // was.
            String[] Box = ns[0].split("``");
            ArrayList<ListAD.ListTagSocial> ListTag = new ArrayList<>();
            int i = 0;
            for (String Row : Box) {
                String[] Cols = Row.split("~");
                ListAD.ListTagSocial LT = new ListAD.ListTagSocial();
                LT.Active = i == TagActive;
                LT.Show = Cols[0];
                LT.Command = Cols[1];
                ListTag.add(LT);
                i += 1;
            }

            // The first call creates the reversed horizontal adapter, and later calls only swap
            // its items.
            if (adapter == null) {
                LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                recyclerView.setLayoutManager(linearLayoutManager2);
                adapter = new TAG(getActivity(), ListTag);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(ListTag);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    public String LastViewPart = "";

    /**
     * "-100" redraws the stored stories, and any other text is put in front of them. Because
     * setStory keeps the first row per user, newer rows win.
     */
    public void setStoryNEXT(String Qry) {
        if (Qry.equals("-100")) {
            setStory(FIRSTSTORY);
        } else
            setStory(Qry + FIRSTSTORY);
    }

    /**
     * Rows are "userId~name~image#STORY-n~storyId". Stories are deduplicated per user and ordered
     * as the user's own story, then type 1, then the rest.
     */
    public void setStory(String Qry) {
        try {
            // The Thread is only used as a Runnable: Lv.post runs its run() on the main thread,
            // and the thread itself is never started.
            Thread thread = new Thread(() -> {
                try {
                    if (Qry.equals("-100"))
                        return;
                    // Stored before parsing, so setStoryNEXT can add to the exact text last
                    // received.
                    FIRSTSTORY = Qry;
                    String[] ListStory = Qry.split("`");
                    String Read = "";
                    ArrayList<ListAD.ListStoryQM> ListStoryQMS = new ArrayList<>();
                    ArrayList<ListAD.ListStoryQM> ListStoryQMSBot = new ArrayList<>();
                    ListAD.ListStoryQM ME = null;
                    ListAD.ListStoryQM ListStoryQM;

                    for (String Row : ListStory) {
                        try {
                            String[] TRow = Row.split("~");
                            String[] Pro = TRow[2].split("#STORY-");
                            ListStoryQM = new ListAD.ListStoryQM();
                            ListStoryQM.IDUSER = TRow[0];
                            // Read is a comma-joined list of user ids already taken, so only the
                            // first row for each user is kept.
                            if (InList(Read, ListStoryQM.IDUSER))
                                continue;
                            Read = Read + ListStoryQM.IDUSER + ",";
                            // A non-numeric ID throws, and the row is skipped by the inner catch.
                            ListStoryQM.ID = Integer.parseInt(TRow[3]);
                            if (ListStoryQM.ID > LAST) {
                                LAST = ListStoryQM.ID;
                            }
                            ListStoryQM.ImageUser = Pro[0];
                            ListStoryQM.NameUser = TRow[1];
                            if (ListStoryQM.NameUser.length() > 10)
                                ListStoryQM.NameUser = TRow[1].substring(0, 10) + " ...";
                            // Type -1 marks n = 0. Otherwise Type is 1 when StoryLoader's code for
                            // the user is 0 or below n, and 0 if not. For example, n 5 with code 3
                            // gives 1, and code 5 gives 0.
                            int ProfileCheck = Integer.parseInt(Pro[1]);
                            if (ProfileCheck == 0)
                                ListStoryQM.Type = -1;
                            else {
                                int Code = StoryLoader.RetCode(ListStoryQM.IDUSER);
                                ListStoryQM.Type = (Code == 0 || Code < ProfileCheck) ? 1 : 0;
                            }
                            // The user's own story gets a fixed label, is kept apart from the
                            // others, and is inserted at the front after the loop.
                            if (ListStoryQM.IDUSER.equals(Sync.RUNIDUSER)) {
                                ME = ListStoryQM;
                                try {
                                    ME.NameUser = "استوری شما";
                                } catch (Exception ignored) {
                                }
                                continue;
                            }
                            // Blocked users are dropped after the own-story check, so the user's
                            // own story is never filtered out.
                            if (InList(BLOCK, ListStoryQM.IDUSER)) {
                                continue;
                            }
                            if (ListStoryQM.Type == 1)
                                ListStoryQMS.add(ListStoryQM);
                            else
                                ListStoryQMSBot.add(ListStoryQM);
                        } catch (Exception ignored) {
                        }
                    }
                    // Type 1 entries come first, followed by all the others in the order they
                    // arrived.
                    ListStoryQMS.addAll(ListStoryQMSBot);
                    if (ME != null)
                        ListStoryQMS.add(0, ME);
                    // If MainFirst.AC is null, the adapter is not updated, but AddStory is still
                    // set.
                    if (MainFirst.AC != null) {
                        MainFirst.AC.runOnUiThread(() -> {
                            try {
                                if (storyAdapter == null) {
                                    LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                                    recyclerViewStory.setLayoutManager(linearLayoutManager2);
                                    storyAdapter = new Story(getActivity(), ListStoryQMS);
                                    recyclerViewStory.setAdapter(storyAdapter);
                                } else {
                                    storyAdapter.setItems(ListStoryQMS);
                                }
                                storyAdapter.StoryUPDATE(ListStoryQMS);
                                storyAdapter.notifyDataSetChanged();
                            } catch (Exception ignored) {
                            }
                        });
                    }
                    AddStory = true;
                    recyclerViewStory.animate().translationY(0);
                } catch (Exception ignored) {
                }
            });
            // Posting to Lv queues the work behind pending layout passes; Lv must not be null
            // here, or the outer catch swallows the failure.
            Lv.post(thread);
        } catch (Exception ignored) {
        }
    }

    /**
     * Rows are "userId~name~image" and all get Type 4. A new adapter is created on every call
     * instead of reusing storyAdapter.
     */
    public void setStoryME(String Qry) {
        Thread thread = new Thread(() -> {
            try {
                if (Qry.equals("-100"))
                    return;
                String[] ListStory = Qry.split("`");
                ListAD.ListStoryQM ListStoryQM;
                ArrayList<ListAD.ListStoryQM> ListStoryQMS = new ArrayList<>();
                for (String Row : ListStory) {
                    try {
                        String[] TRow = Row.split("~");
                        ListStoryQM = new ListAD.ListStoryQM();
                        ListStoryQM.IDUSER = TRow[0];
                        ListStoryQM.NameUser = TRow[1];
                        ListStoryQM.ImageUser = TRow[2];
                        ListStoryQM.Type = 4;
                        ListStoryQMS.add(ListStoryQM);
                    } catch (Exception ignored) {
                    }
                }
                // Stops before touching views if the fragment has detached while the runnable was
                // queued.
                if (!isAlive()) return;
                LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
                recyclerViewStory.setLayoutManager(linearLayoutManager2);
                storyAdapter = new Story(getActivity(), ListStoryQMS);
                recyclerViewStory.setAdapter(storyAdapter);
                storyAdapter.StoryUPDATE(ListStoryQMS);
                storyAdapter.notifyDataSetChanged();
                AddStory = true;
            } catch (Exception ignored) {
            }
        });
        Lv.post(thread);
    }

    /**
     * Switches the list to part Qry: clears the rows and paging state, blanks the adapter, and
     * requests the first page.
     */
    public void SelectTAG(String Qry) {
        Thread thread = new Thread(() -> {
            PartShow = Qry;
            if (MainFirst.AC != null) {
                MainFirst.AC.DisableShow();
            }
            // Because Li is cleared, the new part's first reply starts from an empty list.
            Li.clear();
            LastItem = "999999999";
            First = true;
            LastRecive = "";
            // LastRequest must match the key sent below, or SocialListMain treats the reply as
            // stale.
            LastRequest = PartShow + "`" + LastItem;
            try {
                Ar.setItems(Li);
                Ar.notifyDataSetChanged();
                BLOCKLoad();
            } catch (Exception ignored) {
            }
            Data.DownloadString("SocialListMain", true, PartShow + "`" + LastItem);
        });
        Lv.post(thread);
    }

    /**
     * Finishes a pending image pick, refreshes the tags when asked to, then chooses a full or
     * light refresh based on EnableRefreshResume.
     */
    @Override
    public void onResume() {
        try {
            if (FileManagerSEL) {
                FileManagerSEL = false;
                if (!FileExplorer.Result.equals("")) {
                    String InputPath = FileExplorer.Result;
                    // The extension is the text after the last dot, lower-cased. For example,
                    // "/x/Photo.JPG" gives "jpg"; a path with no dot yields the whole path and is
                    // rejected.
                    String[] Part = InputPath.toLowerCase().split("[.]");
                    String Type = InputPath.toLowerCase().split("[.]")[Part.length - 1];
                    if (Type.equals("jpg") || Type.equals("png") || Type.equals("jpeg")) {
                        FileSelect = InputPath;
                        Intent intent = CropImage.activity(Uri.fromFile(new File(InputPath)))
                                .setActivityMenuIconColor(Color.parseColor("#CF540E"))
                                .setCropMenuCropButtonIcon(R.drawable.success2)
                                .setAspectRatio(9, 16)
                                .getIntent(getActivity());
                        // Crops at a 9:16 ratio; the result returns to onActivityResult under
                        // request code 101.
                        startActivityForResult(intent, 101);
                    } else
                        ToastC.ToastShow(getActivity(), "فایل پشتیبانی نمیشود");

                }
            }
            ManagmentFRAG.TitleShow("شبکه اجتماعی");

            // Set in onCreateView and by the invite button, so the tag list is fetched on the
            // first resume and after the invite screen.
            if (RefreshTag) {
                RefreshTag = false;
                Data.DownloadString("getTagSocial", true, "");
            }

            // Full refresh: in the user's own-posts mode, reload the list and the user's stories;
            // otherwise reload all stories.
            if (EnableRefreshResume) {
                if (PartShow.indexOf("MYPOST", 0) >= 0) {
                    UpdateList(false);
                    Data.DownloadString("getStorySocialME", true, "");
                } else
                    Data.DownloadString("getStorySocial", true, "");
                FirstStory = false;
            } else {
                // Light refresh after a detail or invite screen: re-arm the flag, then fetch only
                // stories newer than LAST, or reload the list in own-posts mode.
                EnableRefreshResume = true;
                if (PartShow.indexOf("MYPOST", 0) == -1)
                    Data.DownloadString("getStorySocialNEXT", false, LAST + "`" + PartShow);
                else
                    UpdateList(false);
            }
        } catch (Exception e) {
        }
        AC = MainQ.this;
        Active = true;
        super.onResume();
    }

    public boolean FirstStory = true;
    /**
     * Set false just before opening the detail or invite screen, so the resume that follows does
     * only the light refresh.
     */
    public boolean EnableRefreshResume = true;

    @Override
    public void onActivityResult(int Request, int Res, Intent i) {
        super.onActivityResult(Request, Res, i);
        // Uploads only an accepted crop, sending the cropped file path with the funUpload and
        // DataUpload keys.
        if (Request == 101) {
            CropImage.ActivityResult result = CropImage.getActivityResult(i);
            if (Res == Activity.RESULT_OK && result != null) {
                FileSelect = result.getUri().getPath();
                ToastC.ToastShow(Sync.C, "در حال آپلود پس زمینه...");
                Data.SendMessageAndFile(funUpload, DataUpload, FileSelect, false);
            }
        }
    }

    /**
     * Forces a reload from scratch: clears the block and friend caches and story state, then
     * requests tags, stories and the first page of the list.
     */
    public void UpdateMain() {
        // Emptying BLOCK makes the BLOCKLoad below query the database again.
        BLOCK = "";
        BLOCKLoad();
        Friend = "-";
        LAST = 0;
        FIRSTSTORY = "";
        FirstStory = true;
        Data.DownloadString("getTagSocial", true, "");
        if (PartShow.indexOf("MYPOST", 0) >= 0)
            Data.DownloadString("getStorySocialME", true, "");
        else
            Data.DownloadString("getStorySocial", true, "");
        UpdateList(true);
    }

    boolean Loading = true;
    public List<ListAD.SocialData> Li = new ArrayList<>();
    public String PartShow = "All";
    String LastRecive = "";
    public AdapterR Ar = null;
    String LastRequest = "";
    boolean UpdateList = false;

    /**
     * Resets paging to the first page of PartShow and requests it; p is passed on as the
     * show-progress flag.
     */
    public void UpdateList(boolean p) {
        try {
            ManagmentFRAG.DeActiveAll();
            AC = MainQ.this;
            Active = true;
            First = true;
            LastItem = "999999999";
            LastRecive = "";
            // LastRecive is cleared so the first reply is stored as the new reference for
            // duplicate checks.
            LastRequest = PartShow + "`" + LastItem;
            BLOCKLoad();
            Data.DownloadString("SocialListMain", p, PartShow + "`" + LastItem);
        } catch (Exception e) {
        }
    }

    /**
     * Like UpdateList, but it goes through the offline download call and keeps LastRecive.
     */
    public void UpdateListOFF() {
        try {
            ManagmentFRAG.DeActiveAll();
            AC = MainQ.this;
            Active = true;
            First = true;
            LastItem = "999999999";
            LastRequest = PartShow + "`" + LastItem;
            BLOCKLoad();
            Data.DownloadStringOfflineAccespt("SocialListMain", PartShow + "`" + LastItem);
        } catch (Exception e) {
        }
    }

    /**
     * True until the first online reply since a reset has cleared Li.
     */
    boolean First = true;

    /** Whether id is one of the entries of a comma-joined id list such as BLOCK or Friend ("a,b,"). */
    public static boolean InList(String list, String id) {
        // The list is wrapped in commas to match whole ids. For example, InList("5,7,", "7")
        // checks ",5,7," for ",7," and is true, while "57" is not found.
        return ("," + list).indexOf("," + id + ",", 0) >= 0;
    }

    /**
     * Fills BLOCK from column 1 of TBLOCKP rows with TYPE '2'. A failed query leaves BLOCK as it
     * was, so an empty one is retried next time.
     */
    public static void BLOCKLoad() {
        if (BLOCK.equals("") || !Sync.RUNIDUSER.equals(STARTUSERBLOCK)) {
            STARTUSERBLOCK = Sync.RUNIDUSER;
            Cursor c = null;
            try {
                c = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TBLOCKP where TYPE='2'");
                if (c.getCount() != 0) {
                    c.moveToFirst();
                    StringBuilder sbBLOCK = new StringBuilder();
                    for (int i = 0; i < c.getCount(); i++) {
                        sbBLOCK.append(c.getString(1)).append(",");
                        c.moveToNext();
                    }
                    BLOCK = sbBLOCK.toString();
                } else {
                    // "-" marks an empty table as loaded; it matches no id, because InList needs
                    // commas around the id.
                    BLOCK = "-";
                }
            } catch (Exception e) {
            } finally {
                closeCursor(c);
            }
        }
    }

    /**
     * Handles a list reply: error codes, stale requests and duplicate payloads come first, then
     * rows are parsed with GenrateRow and the adapter is refreshed.
     */
    public void SocialListMain(String Req, String Data, boolean Offline) {
        try {
            // "-100" only shows a right-to-left snackbar in the theme colour; the list is not
            // changed.
            if (Data.equals("-100")) {
                if (getActivity() != null)
                    (getActivity()).runOnUiThread(() -> {
                        Snackbar snackbar = Snackbar
                                .make((getActivity()).getWindow().getDecorView().getRootView(), "اتصال به سرور برقرار نشد", Snackbar.LENGTH_LONG)
                                .setAction("Action", null);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTypeface(font);
                        androidx.core.view.ViewCompat.setLayoutDirection(sbView, androidx.core.view.ViewCompat.LAYOUT_DIRECTION_RTL);
                        snackbar.show();
                    });
                return;
            }
            // "-200" ends loading and shows a toast only if nothing is listed.
            if (Data.equals("-200")) {
                if (Li.size() == 0) {
                    ToastC.ToastShow(getActivity(), "لیست خالی است");
                }
                LoadLine.setVisibility(View.GONE);
                Load.setVisibility(View.GONE);
                return;
            }
            // A reply for an older request (for example, before a tag switch) only redraws the
            // current rows.
            if (!LastRequest.equals(Req)) {
                if (Ar != null) {
                    Ar.setItems(Li);
                    Ar.notifyDataSetChanged();
                }
                UpdateList = true;
                return;
            }
            // LastRecive holds the first payload received since the list was last reset
            // (SelectTAG, Search, UpdateList). A later payload equal to it, such as the online
            // answer to the offline copy already shown, is dropped before it clears the list.
            if (LastRecive.equals("")) {
                LastRecive = Data;
            } else {
                if (LastRecive.equals(Data)) {
                    // A duplicate online reply still marks the first page as handled, so a later
                    // online reply appends instead of clearing.
                    if (!Offline) First = false;
                    return;
                }
            }
            // The first different online reply replaces any rows shown from the offline copy,
            // while offline replies never clear.
            if (First && !Offline) {
                Li.clear();
                First = false;
            }
            // Requests whose key contains "`999999999" or "`0" are treated as a first page: the
            // friend list is loaded before GenrateRow reads it, and Li is emptied.
            if (Req.indexOf("`999999999", 0) >= 0 || Req.indexOf("`0", 0) >= 0) {
                FriendLoad();
                Li.clear();
            }

            // A row that fails to parse, or is filtered to null, is skipped without stopping the
            // rest.
            String[] Box = Data.split("`");
            for (String Row : Box) {
                String[] Part = Row.split("~");
                try {
                    ListAD.SocialData SD = GenrateRow(Part, true);
                    if (SD != null)
                        Li.add(SD);
                } catch (Exception e) {
                }
            }

            // The first reply creates the vertical adapter and hides the centre progress bar that
            // Search shows.
            if (Ar == null) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                Lv.setLayoutManager(linearLayoutManager);
                Ar = new AdapterR(getActivity(), Li, false, 0, false, false);
                Load.setVisibility(View.GONE);
                Lv.setAdapter(Ar);
            } else {
                Ar.setItems(Li);
                Ar.notifyDataSetChanged();
                UpdateList = true;
            }
            LoadLine.setVisibility(View.GONE);
            Loading = false;
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads the friend list once, from column 1 of TFriend. A failed query leaves "-", so the next
     * call tries again.
     */
    public static void FriendLoad() {
        if (Friend.equals("-")) {
            Cursor friendRows = null;
            try {
                friendRows = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TFriend");
                if (friendRows.getCount() != 0) {
                    friendRows.moveToFirst();
                    StringBuilder sbFriend = new StringBuilder();
                    for (int i = 0; i < friendRows.getCount(); i++) {
                        sbFriend.append(friendRows.getString(1)).append(",");
                        friendRows.moveToNext();
                    }
                    Friend = sbFriend.toString();
                } else
                    Friend = "";
            } catch (Exception ignored) {
            } finally {
                closeCursor(friendRows);
            }
        }
    }

    /**
     * Turns one reply row into post data, or returns null for filtered posts. Malformed numeric
     * fields throw to the caller.
     */
    public static ListAD.SocialData GenrateRow(String[] Part, boolean UpdateLastItem) {
        ListAD.SocialData SD = new ListAD.SocialData();
        SD.IDUser1 = Part[2];
        SD.IDUser2 = Part[8];
        // Drops a post when its first user is blocked, or when its second user id is longer than
        // two characters and blocked.
        if (!InList(BLOCK, SD.IDUser1) && !(SD.IDUser2.length() > 2 && InList(BLOCK, SD.IDUser2))) {
            Cursor friendRows = null;
            // TypeFriend1 and TypeFriend2 are set to 1 for users who are neither the viewer nor
            // listed in Friend; a second user of "0" is left unmarked.
            if (!SD.IDUser1.equals(Sync.RUNIDUSER)) {
                if (!InList(Friend, SD.IDUser1))
                    SD.TypeFriend1 = 1;
            }
            if (!SD.IDUser2.equals(Sync.RUNIDUSER)) {
                if (!InList(Friend, SD.IDUser2) && !SD.IDUser2.equals("0"))
                    SD.TypeFriend2 = 1;
            }
            SD.Private = Part[30].equals("1");
            // A private post by others is kept only if TFriend has a type '1' row for either user;
            // the ids are quoted with sqlEscapeString.
            if (SD.Private && !Sync.RUNIDUSER.equals(SD.IDUser1) && !Sync.RUNIDUSER.equals(SD.IDUser2) && !Sync.RUNIDUSER.equals("2146490")) {
                int Count = 0;
                try {
                    friendRows = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TFriend where type='1' and (IDSeter=" + DatabaseUtils.sqlEscapeString(SD.IDUser1) + " or IDSeter=" + DatabaseUtils.sqlEscapeString(SD.IDUser2) + ")");
                    Count = friendRows.getCount();
                } finally {
                    closeCursor(friendRows);
                }
                if (Count == 0) {
                    return null;
                }
            }
            SD.IDPost = Part[0];
            SD.Radif = Part[1];
            // Only rows that pass the filters move the paging cursor, so hidden posts do not
            // advance LastItem.
            if (UpdateLastItem)
                LastItem = SD.Radif;

            SD.Name1 = Part[3];
            SD.City1 = Part[4];
            SD.ImageUser1 = Part[5];
            // "pic#STORY-7" becomes image "pic" with Story1 set to 1 when StoryLoader's code is 0
            // or below 7 (for example 4), and 0 otherwise.
            if (SD.ImageUser1.indexOf("#STORY", 0) >= 0) {
                int Code = StoryLoader.RetCode(SD.IDUser1);
                SD.Story1 = Code == 0 ? 1 : (Code < Integer.parseInt(SD.ImageUser1.split("#STORY-")[1])) ? 1 : 0;
                SD.ImageUser1 = SD.ImageUser1.split("#STORY")[0];
            }
            SD.DegreeImageURL1 = GetDegree(Part[6]);
            SD.Arm1 = Integer.parseInt(Part[7]);

            SD.Name2 = Part[9];
            SD.City2 = Part[10];
            SD.ImageUser2 = Part[11];
            if (SD.ImageUser2.indexOf("#STORY", 0) >= 0) {
                int Code = StoryLoader.RetCode(SD.IDUser2);
                SD.Story2 = Code == 0 ? 1 : (Code < Integer.parseInt(SD.ImageUser2.split("#STORY-")[1])) ? 1 : 0;
                SD.ImageUser2 = SD.ImageUser2.split("#STORY")[0];
            }
            SD.DegreeImageURL2 = GetDegree(Part[12]);
            SD.Arm2 = Integer.parseInt(Part[13]);
            // "url?size" splits into the media URL and its size; without "?" SizeMedia keeps its
            // default value.
            String[] ImagePostArray = Part[14].split("[?]");
            try {
                SD.ImagePost = ImagePostArray[0];
                SD.SizeMedia = Integer.parseInt(ImagePostArray[1]);
            } catch (Exception e) {
            }
            SD.Command = Part[15];
            try
            {
                // Font id "0", or an id not found in CFont, falls back to the asset font at size
                // 15, which is cached on AC.
                if(!Part[16].equals("0"))
                {
                    boolean Find=false;
                    for(int j=0;j<CFont.size();j++)
                    {
                        if(CFont.get(j).ID.equals(Part[16])){
                            SD.Size=CFont.get(j).Size;
                            SD.Color=CFont.get(j).Color;
                            SD.Font=CFont.get(j).TP;
                            Find=true;
                            break;
                        }
                    }
                    if(!Find) {
                        if(AC.font==null)
                            AC.font = Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf");
                        SD.Font = AC.font;
                        SD.Size = 15;
                    }
                }
                else
                {
                    if(AC.font==null)
                        AC.font = Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf");
                    SD.Font =AC.font;
                    SD.Size=15;
                }
            }
            catch (Exception exception){
                // Any error above, such as AC being null, loads the asset font directly at size
                // 15.
                SD.Font = Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf");
                SD.Size=15;
            }
            // Only the exact string "True" marks a top post.
            SD.TOP = Part[17].equals("True");
            // A non-numeric count throws here, and SocialListMain drops the row.
            SD.CountLike = Integer.parseInt(Part[18]);
            SD.CountCommand = Integer.parseInt(Part[19]);
            SD.CountView = Integer.parseInt(Part[20]);
            SD.DateTimeCreate = Part[21];
            SD.DateTimeUpdate = Part[22];
            SD.TAG = Part[23];
            SD.TypeMedia = Part[24];
            SD.Hight = Integer.parseInt(Part[25]);
            SD.EnableEdit = Part[26];
            SD.HidePost = Part[27];
            SD.BackPost = Part[28];
            SD.NameFile = Part[29];

            return SD;
        } else
            return null;
    }

    /**
     * Maps a day count to a band name in 365-day steps. For example, 800 falls below 1095 and
     * gives "c3", 3650 gives "c11", values from 8999999 up give "", and non-numeric text throws.
     */
    static String GetDegree(String Day) {
        int days = Integer.parseInt(Day);
        if (days < 365) {
            return "c1";
        } else if (days < 730) {
            return "c2";
        } else if (days < 1095) {
            return "c3";
        } else if (days < 1460) {
            return "c4";
        } else if (days < 1825) {
            return "c5";
        } else if (days < 2190) {
            return "c6";
        } else if (days < 2555) {
            return "c7";
        } else if (days < 2920) {
            return "c8";
        } else if (days < 3285) {
            return "c9";
        } else if (days < 3650) {
            return "c10";
        } else if (days < 8999999) {
            return "c11";
        }
        return "";
    }

    /**
     * An empty term restores the "All" feed with the tag and story bars; any other term hides the
     * story bar and loads "Search`term" into a blank list.
     */
    public void Search(String Find) {
        LastRecive = "";
        // Li is not cleared here; the "`999999999" first-page check in SocialListMain empties it
        // when the reply arrives.
        if (Find.equals("")) {
            LastItem = "999999999";
            PartShow = "All";
            LastRequest = PartShow + "`" + LastItem;
            BLOCKLoad();
            Data.DownloadString("SocialListMain", true, PartShow + "`" + LastItem);
            recyclerView.setVisibility(View.VISIBLE);
            LinStor.setVisibility(View.VISIBLE);
            Data.DownloadString("getTagSocial", true, "");
        } else {
            PartShow = "Search`" + Find;
            // The story bar is gone, so the top padding it needed is removed.
            Lv.setPadding(0, 0, 0, 0);
            LinStor.setVisibility(View.GONE);
            Li.clear();
            LastItem = "999999999";
            Ar = new AdapterR(getActivity(), Li, false, 0, false, false);
            new ColorDrawable(Color.parseColor("#cce6ff"));
            Lv.setAdapter(Ar);
            // With Ar null, the next SocialListMain creates a fresh adapter and hides the progress
            // bar shown just below.
            Ar = null;
            Load.setVisibility(View.VISIBLE);
            LastRequest = PartShow + "`" + LastItem;
            BLOCKLoad();
            Data.DownloadString("SocialListMain", true, PartShow + "`" + LastItem);
            Active = true;
        }
    }

    /**
     * Stops timers, image loads, video and listeners before dropping every view reference, so late
     * callbacks find nulls rather than detached views.
     */
    @Override
    public void onDestroyView() {
        try {
            // This ends the 7000 ms shake loop, which would otherwise keep using btnInvate after
            // it is nulled below.
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {
        }
        try {
            if (backgroundTarget != null) {
                Glide.with(MainQ.this).clear(backgroundTarget);
                backgroundTarget = null;
            }
        } catch (Exception ignored) {
        }
        try {
            stopInlineVideoIfAny();
        } catch (Exception ignored) {
        }
        try {
            if (Lv != null) {
                if (listScrollListener != null) {
                    Lv.removeOnScrollListener(listScrollListener);
                }
                Lv.clearOnScrollListeners();
                Lv.setAdapter(null);
            }
        } catch (Exception ignored) {
        }
        try {
            if (recyclerViewStory != null)
                recyclerViewStory.setAdapter(null);
        } catch (Exception ignored) {
        }
        try {
            if (recyclerView != null)
                recyclerView.setAdapter(null);
        } catch (Exception ignored) {
        }
        try {
            if (Load != null)
                Load.clearAnimation();
            if (LoadLine != null)
                LoadLine.clearAnimation();
            if (btnInvate != null)
                btnInvate.clearAnimation();
        } catch (Exception ignored) {
        }
        Ar = null;
        adapter = null;
        storyAdapter = null;
        listScrollListener = null;
        backgroundTarget = null;
        Lv = null;
        recyclerView = null;
        recyclerViewStory = null;
        Load = null;
        LoadLine = null;
        Linvate = null;
        btnInvate = null;
        txtInvate = null;
        LinStor = null;
        backgroundLayout = null;
        Send = null;
        Active = false;
        // AC is cleared only if no newer instance has already replaced it.
        if (AC == this)
            AC = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        try {
            // CFont is static, so clearing it affects font lookups in every later GenrateRow call.
            CFont.clear();
            if (Ar != null && Ar.EV != null && Sync.mediaPlayer != null) {
                Sync.mediaPlayer.removeListener(Ar.EV);
            }
        } catch (Exception ignored) {
        }
        try {
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {
        }
        stopInlineVideoIfAny();
        if (AC == this)
            AC = null;
        super.onDestroy();
    }

    public boolean FileManagerSEL = false;

    /**
     * Records the upload key in DataUpload and opens the file picker. FileManagerSEL makes the
     * next onResume read FileExplorer.Result.
     */
    public void SelectFileUpload(String Fun) {
        DataUpload = Fun;
        if (!checkWriteExternalPermission()) {
            REQPermtion.ShowMessage(getActivity(), 1, 19);
            return;
        }
        FileManagerSEL = true;
        Intent intent = new Intent(getActivity(), FileExplorer.class);
        intent.putExtra("EnableAnySelect", false);
        startActivity(intent);
        stopInlineVideoIfAny();
    }

    private static boolean checkWriteExternalPermission() {
        // Always reports the permission as granted.
        return true;
    }

    /**
     * Function key sent with the cropped image in onActivityResult; DataUpload carries the key
     * chosen in SelectFileUpload.
     */
    public String funUpload = "BackGroundPost";
    public String DataUpload = "";
    public String FileSelect = "";
}
