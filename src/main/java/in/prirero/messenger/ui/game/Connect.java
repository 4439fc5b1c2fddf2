/*
 * Runs the screen that joins or sets up a multiplayer game session and shows its players. onCreate
 * reads the session, game type and asset links from the intent. It leaves at once if a local
 * settings row matches the session, and otherwise waits for the account to be online before
 * calling Start. Start either asks the user to pick public, luxury or private play (session "0")
 * or sends connect requests through Syncer. From then on, public methods such as SetText, SetCoin,
 * NameGame and ShowMessage update the views, and the static AC field points at the live instance
 * from onCreate until finish.
 */
package in.prirero.messenger.ui.game;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.snackbar.Snackbar;

import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.DateTimeCAL;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.R;
import in.prirero.messenger.ShowItemSelectAlert;
import in.prirero.messenger.ShowListGroup;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.ui.CAL.InnerListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose state is shared with other code through the static AC field, so the public fields
 * and methods here are read and called while it is alive.
 */
public class Connect extends AppCompatActivity {

    public TextView Ping;
    /**
     * Defaults that stay in place when the "TYPES" extra is missing or cannot be parsed as
     * "game-type", for example "3-1" gives IDGame 3 and TypeGame 1.
     */
    public int IDGame = 1;
    public int TypeGame = 2;
    TextView txt1gameconnect;
    InnerListView listUSERGame;
    Typeface typeface;
    /**
     * Private and Private2 are sent as "1" or "0" in the Connect message and are set only by the
     * mode chosen in SELECTPrivate.
     */
    boolean Private = false;
    boolean Private2 = false;
    /**
     * Set by ShowCoin; only an admin can open the kick dialog from the player list.
     */
    boolean Admin = false;
    TextView countCoin;
    /**
     * Player entries with the newest first; an entry of the form "ID!Name" can be clicked to kick
     * that player.
     */
    List<String> LISTDATA = new ArrayList<>();
    ShowListUser userAdapter = null;
    /**
     * Set in onCreate and cleared in finish, so code using it must check for null once the screen
     * is closing.
     */
    public static Connect AC;
    /**
     * "0" means no session yet, which makes Start open the mode picker instead of connecting.
     */
    public String Seation = "0";
    boolean EnableConnect = true;

    /**
     * Countadd is the share of the progress bar given to each asset link, and CountPR is the
     * running total, both in percent.
     */
    double Countadd = 0, CountPR = 0;
    ImageButton cancellgame;

    /**
     * Clears the static reference first so nothing reaches this activity through AC after it
     * starts closing.
     */
    @Override
    public void finish() {
        AC = null;
        super.finish();
    }

    /**
     * Must run after the dialog is shown, because the message, title and button views only exist
     * then; any view that is missing is skipped, and any exception is swallowed so styling never
     * blocks the dialog.
     */
    private void applyDialogTypeface(AlertDialog dialog) {
        try {
            TextView msg = dialog.findViewById(android.R.id.message);
            TextView titleView = dialog.findViewById(R.id.alertTitle);
            Button btn1 = dialog.findViewById(android.R.id.button1);
            Button btn2 = dialog.findViewById(android.R.id.button2);
            Button btn3 = dialog.findViewById(android.R.id.button3);

            // Falls back to loading the font again when onCreate has not yet set the shared
            // typeface.
            Typeface tf = typeface != null ? typeface :
                    Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");

            if (msg != null) msg.setTypeface(tf);
            if (titleView != null) titleView.setTypeface(tf);
            if (btn1 != null) btn1.setTypeface(tf);
            if (btn2 != null) btn2.setTypeface(tf);
            if (btn3 != null) btn3.setTypeface(tf);

            if (Sync.Night && dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                if (msg != null) msg.setTextColor(Color.WHITE);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Sends the join message as "Connect~IDGame~TypeGame~Session~Private~Private2", for example
     * "Connect~1~2~57~1~0"; a send failure is swallowed.
     */
    private void safeSendConnect() {
        try {
            Syncer.Send("Connect~" + AC.IDGame + "~" + AC.TypeGame + "~" + AC.Seation + "~" + (Private ? "1" : "0") + "~" + (Private2 ? "1" : "0"));
        } catch (Exception ignored) {}
    }

    /**
     * Prefetches every backtick-separated asset link and then shows the first one as the
     * background. Each link advances the bar when its download is submitted, not when it finishes.
     * With four links, Countadd is 25 and the bar reaches about 100 after the fourth.
     */
    public void LoadingGame(String Link) {

        String[] ALLLink = Link.split("`");
        Countadd = (100.00) / (double) ALLLink.length;
        for (int i = 0; i < ALLLink.length; i++) {
            // Links containing ".mp3" go to the music downloader, and every other link is fetched
            // into Glide's disk cache.
            if (ALLLink[i].indexOf(".mp3", 0) >= 0)
                Game.DownloadMusic(ALLLink[i], false);
            else
                Glide.with(this).downloadOnly()
                        .load(ALLLink[i])
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(new ObjectKey("1"))
                        .submit();

            AddProgress();

        }

        // Uses the same cache strategy and ObjectKey signature as the prefetch, so this load can
        // be served from the file cached above.
        ImageView img = findViewById(R.id.backgroundGame);
        Glide.with(this)
                .load(ALLLink[0])
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .signature(new ObjectKey("1"))
                .into(img);

    }

    /**
     * Shows (int)CountPR plus one and hides the bar once the shown value plus one reaches 100. For
     * example, with three links CountPR is 99.99 after the third, v is 99, the bar is set to 100
     * and then hidden.
     */
    public void AddProgress() {
        ProgressBar progressBar = findViewById(R.id.progressgameload);
        CountPR = CountPR + Countadd;

        int v = (int) CountPR;
        progressBar.setProgress(v + 1);

        if (progressBar.getProgress() + 1 >= 100)
            progressBar.setVisibility(View.GONE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);

        AC = this;
        listUSERGame = findViewById(R.id.listUSERGame);
        typeface = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
        txt1gameconnect = findViewById(R.id.txt1gameconnect);
        txt1gameconnect.setTypeface(typeface);
        Ping = findViewById(R.id.ping);
        Ping.setTypeface(typeface);
        countCoin = findViewById(R.id.countCoin);
        countCoin.setTypeface(typeface);
        Intent intent = getIntent();
        // The session arrives under the "Seasion" key; the game type and links come from "TYPES"
        // and "Link".
        Seation = intent.getStringExtra("Seasion");
        String Type = intent.getStringExtra("TYPES");
        String Link = intent.getStringExtra("Link");

        // A settings row whose ID equals this session marks the user as kicked from it, so the
        // screen only shows a toast, prunes rows and closes. The single quotes are doubled to keep
        // the value inside the SQL literal.
        Cursor settingRows = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='" + String.valueOf(Seation).replace("'", "''") + "'");
        if (settingRows.getCount() != 0) {
            settingRows.close();
            ToastC.ToastShow(Sync.C, "شما از این بازی KICK شده اید");

            settingRows = DataBase.RunQueryWithResultMain("Select * from TSettingApp");
            settingRows.moveToFirst();
            for (int i = 0; i < settingRows.getCount(); i++) {
                try {
                    // Only rows with IDs longer than 26 characters are pruned, and only when the
                    // minute difference between now and the time in column 1 is 60 or more.
                    if (settingRows.getString(0).length() > 26) {
                        String d = DateTimeCAL.getNowDateTime();
                        long Minut = DateTimeCAL.CompareMinuts(d, settingRows.getString(1));

                        if (Minut >= 60) {
                            DataBase.RunQueryMain("delete from TSettingApp where ID='" + settingRows.getString(0).replace("'", "''") + "'");
                        }

                    }
                } catch (Exception ignored) {
                }

                // The cursor moves even when a row throws, so a bad row is skipped instead of
                // stalling the loop.
                settingRows.moveToNext();
            }
            settingRows.close();

            // The return stops onCreate here so that nothing below runs on a closing activity.
            finish();
            return;
        }
        settingRows.close();


        try {
            // If parsing fails partway, IDGame may already be updated while TypeGame keeps its
            // default.
            IDGame = Integer.parseInt(Type.split("-")[0]);
            TypeGame = Integer.parseInt(Type.split("-")[1]);
        } catch (Exception ignored) {
        }

        // Keeps the display awake while the user waits in the lobby.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // When offline, Start runs only from the dialog's second button, after the online request;
        // the first button closes the screen and the dialog cannot be cancelled.
        if (!Sync.Online) {
            AlertDialog ac = new AlertDialog.Builder(AC)
                    .setTitle("آفلاین")
                    .setCancelable(false)
                    .setMessage(" اکانت شما آفلاین است در هنگام آفلاین بودن اکانت امکان ورود به بازی امکان پذیر نیست")
                    .setPositiveButton("بازگشت", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("آنلاین شم !", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            in.prirero.messenger.Process.BackOnline(Sync.RUNIDUSER, Sync.RUNMD5);
                            Start(Link);
                        }
                    })
                    .setIcon(R.drawable.informaion)
                    .show();
            applyDialogTypeface(ac);
            return;
        }

        Start(Link);
    }

    /**
     * Picks one of three entry paths. Session "0" opens the mode picker, a session with a link
     * joins that existing session, and a session without a link sends Connect directly. When
     * Syncer is not yet connected, this method only creates the socket client and sends nothing.
     * It then wires the lobby buttons.
     */
    void Start(String Link) {
        ImageView searchconnect = findViewById(R.id.searchconnect);
        if (Seation.equals("0"))
            SELECTPrivate();
        else if (Link != null) {

            // Joining through a link sends LoadDataGame and GetInfoConnect instead of a Connect
            // message.
            EnableConnect = false;
            if (Syncer.InConnect) {
                Syncer.Send("LoadDataGame~" + IDGame + "~" + TypeGame);
                Syncer.Send("GetInfoConnect~" + Seation);
            } else
                Syncer.createWebSocketClient();

        } else {
            if (Syncer.InConnect) {
                Syncer.Send("LoadDataGame~" + IDGame + "~" + TypeGame);
                // Uses the same message format as safeSendConnect, but without its exception
                // guard.
                Syncer.Send("Connect~" + AC.IDGame + "~" + AC.TypeGame + "~" + AC.Seation + "~" + (Private ? "1" : "0") + "~" + (Private2 ? "1" : "0"));
            } else
                Syncer.createWebSocketClient();
        }


        // Spins the search icon around its center, one turn per second; the second setRepeatCount
        // replaces INFINITE with 10000 repeats.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatCount(1000 * 10);

        searchconnect.setAnimation(rotate);
        cancellgame = findViewById(R.id.ExitGame);
        Button backgroundGameload = findViewById(R.id.backgroundGameload);
        backgroundGameload.setTypeface(typeface);
        // Closes the screen without calling Syncer.DisConnect, unlike Exit.
        backgroundGameload.setOnClickListener(view -> {
            finish();
        });

        Button friendaddgame = findViewById(R.id.friendaddgame);
        friendaddgame.setTypeface(typeface);
        friendaddgame.setOnClickListener(view -> {
            ListUser2();

        });

        Button Linkgame = findViewById(R.id.Linkgame);
        Linkgame.setTypeface(typeface);
        Linkgame.setOnClickListener(view -> {

            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Copies "<session-name>" with the newlines removed from the name, for example session
            // 57 and name "Chess\nRoom" give "<57-ChessRoom>".
            ClipData clip = ClipData.newPlainText("label", "<" + Seation + "-" + txt1gameconnect.getText().toString().replace("\n", "") + ">");
            clipboard.setPrimaryClip(clip);
            ToastC.ToastShow(getApplicationContext(), "کپی شد !");
        });

        // In the exit dialog, the neutral button disconnects and closes through Exit, while the
        // positive button only closes the screen and leaves the connection open.
        cancellgame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog ac = new AlertDialog.Builder(Connect.this)
                        .setTitle("خروج از اتصال")
                        .setCancelable(true)
                        .setMessage("میخوای بازی کنی یا نکنی ؟!")
                        .setNeutralButton("خروج", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Exit();

                            }
                        }).setPositiveButton("بریم بگردیم تا شروع بشه",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                        finish();


                                    }
                                })
                        .setIcon(R.drawable.informaion)
                        .show();


                // Button views exist only after show(), so the buttons are styled here; button1 is
                // the positive button and button3 is the neutral one.
                Button b1 = ac.findViewById(android.R.id.button1);
                Button b3 = ac.findViewById(android.R.id.button3);
                if (b1 != null) {
                    b1.setBackgroundResource(R.drawable.ripelogin4);
                    b1.setTextColor(Color.WHITE);
                }
                if (b3 != null) {
                    b3.setBackgroundResource(R.drawable.ripelogin1);
                    b3.setTextColor(Color.WHITE);
                }
                applyDialogTypeface(ac);
            }
        });
    }

    /**
     * DisConnect errors are swallowed so that finish always runs.
     */
    void Exit() {
        try {
            Syncer.DisConnect(0);
        } catch (Exception ignored) {
        }

        finish();
    }

    /**
     * Offers three modes with IDs 0, 1 and 2. Each one sets InConnect false before creating a new
     * socket client, and the two private modes also open the coin panel with 100 and make this
     * user admin. Any exception while building the dialog is swallowed, which leaves the screen
     * without a picker.
     */
    public void SELECTPrivate() {
        try {
            final List<ListAD.SelectItem> li = new ArrayList<ListAD.SelectItem>();
            ListAD.SelectItem Select;

            Select = new ListAD.SelectItem();
            Select.ID = 0;
            Select.Image = "publicgame";
            Select.Name = "بازی مبتدی عمومی 100 سکه";
            li.add(Select);

            Select = new ListAD.SelectItem();
            Select.ID = 1;
            Select.Image = "friendgame";
            Select.Name = "بازی لوکس تا 5000 سکه";
            li.add(Select);

            Select = new ListAD.SelectItem();
            Select.ID = 2;
            Select.Image = "private2";
            Select.Name = "بازی خصوصی کارمزد 15 درصد";
            li.add(Select);

            LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = factory.inflate(R.layout.selectmessage, null);

            final ListView selectMessage = v.findViewById(R.id.selectMessage);
            if (Sync.Night)
                selectMessage.setBackgroundColor(Color.parseColor("#404040"));

            selectMessage.setAdapter(new ShowItemSelectAlert(this, R.layout.rowyoutext2, li));

            final AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setView(v);

            // Cancelling the picker closes the screen, because without a mode there is nothing to
            // connect.
            adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });

            if (Sync.Night)
                selectMessage.setBackgroundColor(Color.parseColor("#404040"));
            // The dialog is created before the item listener so that the listener can close it.
            final AlertDialog dialog = adb.create();

            selectMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    dialog.hide();
                    dialog.dismiss();

                    // ID 0 sends both flags as "0", ID 1 sends Private only, and ID 2 sends both
                    // as "1".
                    switch (li.get(position).ID) {
                        case 0: {
                            Syncer.InConnect = false;
                            Private = false;
                            Private2 = false;
                            Syncer.createWebSocketClient();
                            break;
                        }
                        case 1: {
                            Syncer.InConnect = false;
                            Private = true;
                            Private2 = false;
                            Syncer.createWebSocketClient();
                            ShowCoin("100");
                            break;
                        }
                        case 2: {
                            Syncer.InConnect = false;
                            Private = true;
                            Private2 = true;
                            Syncer.createWebSocketClient();
                            ShowCoin("100");
                            break;
                        }

                    }
                }
            });

            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Marks this user as admin and shows the stake editor filled with C. Accept sends
     * "SetCoin~session~amount" using the text exactly as typed.
     */
    public void ShowCoin(String C) {
        Admin = true;
        LinearLayout Layout = findViewById(R.id.privatelayoutgame);
        Layout.setVisibility(View.VISIBLE);

        TextView TEXT1 = findViewById(R.id.txtprivategame1);
        TextView TEXT2 = findViewById(R.id.txtprivategame2);
        TEXT1.setTypeface(typeface);
        TEXT2.setTypeface(typeface);

        EditText CountCoinGame = findViewById(R.id.CountCoinGame);
        CountCoinGame.setTypeface(typeface);
        CountCoinGame.setText(C);

        ImageButton AcceptCoinGame = findViewById(R.id.AcceptCoinGame);
        try {
            AcceptCoinGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Syncer.Send("SetCoin~" + AC.Seation + "~" + CountCoinGame.getText());
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Only updates the field; nothing is sent.
     */
    public void SetCoin(String S) {
        EditText CountCoinGame = findViewById(R.id.CountCoinGame);
        CountCoinGame.setText(S);
    }

    /**
     * Adds names to the top of the player list. An "@"-joined value is split, and parts shorter
     * than three characters are dropped. For example, "12!Ali@7!Sara" gives ["7!Sara", "12!Ali"].
     * A value without "@" is added whole, whatever its length.
     */
    public void SetText(String Name) {
        try {

            if (Name.indexOf("@", 0) >= 0) {
                String[] AllName = Name.split("@");
                for (int i = 0; i < AllName.length; i++) {
                    if (AllName[i].length() >= 3)
                        LISTDATA.add(0, AllName[i]);
                }
            } else
                LISTDATA.add(0, Name);

            // The adapter and its click listener are installed only once; later calls only refresh
            // the same list.
            if (userAdapter == null) {
                userAdapter = new ShowListUser(Connect.this, LISTDATA);

                listUSERGame.setAdapter(userAdapter);
                listUSERGame.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A click acts only on "ID!Name" entries, only for an admin and never on
                        // the user's own ID; for example, "12!Ali" gives ID 12 and Name Ali, and
                        // confirming sends "KICK~session~12".
                        if (LISTDATA.get(position).indexOf("!", 0) == -1)
                            return;

                        if (!Admin)
                            return;
                        String[] g = LISTDATA.get(position).split("!");

                        if (g.length < 2)
                            return;

                        String Name = g[1];
                        String ID = g[0];

                        if (ID.equals(Sync.RUNIDUSER))
                            return;

                        AlertDialog ac = new AlertDialog.Builder(Connect.this)
                                .setTitle("KICK")
                                .setCancelable(false)
                                .setMessage("آیا میخواهید کاربر " + Name + " رو خارج کنید ؟")
                                .setPositiveButton("KICK کن", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Syncer.Send("KICK~" + Seation + "~" + ID);
                                    }
                                })
                                .setNegativeButton("بازگشت", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setIcon(R.drawable.informaion)
                                .show();

                        Button b1 = ac.findViewById(android.R.id.button1);
                        if (b1 != null) {
                            b1.setBackgroundResource(R.drawable.ripelogin1);
                            b1.setTextColor(Color.WHITE);
                        }
                        applyDialogTypeface(ac);
                    }
                });
            } else {
                // Passes the same list object back and redraws, since LISTDATA was changed in
                // place.
                userAdapter.setList(LISTDATA);
                userAdapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Empties the player list, creating the adapter if SetText has not run yet.
     */
    public void Clear() {
        LISTDATA.clear();
        if (userAdapter == null) {
            userAdapter = new ShowListUser(Connect.this, LISTDATA);

            listUSERGame.setAdapter(userAdapter);
        } else {
            userAdapter.setList(LISTDATA);
            userAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Once Start has wired the exit button, back opens the exit dialog; before that, for example
     * while the offline dialog is showing, back behaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (cancellgame != null)
            cancellgame.callOnClick();
        else
            super.onBackPressed();

    }

    /**
     * This name also appears in the copied link, in the friend confirmation and in RequestFriend.
     */
    public void NameGame(String S) {
        txt1gameconnect.setText(S);
    }

    public void countCoin(String S) {
        countCoin.setText(S);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainFirst.RemRam(this);
    }

    /**
     * Lists friends from TFriend with type '1', newest ID first. When there are none, it sends a
     * Follower request, shows a snackbar and returns, so the list opens only on a later press
     * after rows exist.
     */
    public void ListUser2() {
        ArrayList<ListAD.ListUserGroup> li = new ArrayList<ListAD.ListUserGroup>();
        ListAD.ListUserGroup lis;

        Cursor friendRows = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "Select * from TFriend where type='1' order by ID desc");
        if (friendRows.getCount() == 0) {
            friendRows.close();
            try {


                Sync.Send("Follower~" + Data.TokenFriend());


                Snackbar snackbar = Snackbar.make(getWindow().getDecorView().getRootView(), "در حال دریافت Following", Snackbar.LENGTH_LONG).setAction("Action", null);
                TextView tx = snackbar.getView().findViewById(R.id.snackbar_text);
                Typeface tf2 = Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf");
                tx.setTypeface(tf2);
                ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                snackbar.show();


            } catch (Exception ignored) {
            }
            return;
        }


        friendRows.moveToFirst();
        for (int i = 0; i < friendRows.getCount(); i++) {
            lis = new ListAD.ListUserGroup();
            // Column 1 holds the user ID, column 3 the name and column 2 the image; the row with
            // ID "1015182" is left out.
            lis.iduser = friendRows.getString(1);
            if (lis.iduser.equals("1015182")) {
                friendRows.moveToNext();
                continue;
            }
            lis.Name = friendRows.getString(3);
            lis.Image = friendRows.getString(2);
            li.add(lis);
            friendRows.moveToNext();
        }
        friendRows.close();

        LayoutInflater factory = getLayoutInflater();
        View v = factory.inflate(R.layout.selectmessage, null);
        final ListView selectMessage = v.findViewById(R.id.selectMessage);
        selectMessage.setAdapter(new ShowListGroup(getApplicationContext(), R.layout.rowyoutext2, li));
        if (Sync.Night)
            selectMessage.setBackgroundColor(Color.parseColor("#404040"));

        // One confirm builder is reused for every click; its positive button is rebound on each
        // click to the friend at that position.
        final AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this)
                .setTitle("سوال")
                .setCancelable(false)
                .setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .setIcon(R.drawable.informaion);


        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setView(v);
        // show() both builds and displays the list dialog, and the listener closes it before the
        // confirmation appears.
        final AlertDialog listDialog = adb.show();
        selectMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listDialog.hide();
                listDialog.dismiss();
                confirmBuilder.setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Asks the server to check the friend, as
                                // "CheckFriend~session~friendID".
                                Syncer.Send("CheckFriend~" + Seation + "~" + li.get(position).iduser);
                            }
                        });
                confirmBuilder.setMessage("آیا میخوای با کاربر  " + li.get(position).Name + " " + txt1gameconnect.getText() + " بازی کنید ؟");
                AlertDialog d = confirmBuilder.show();

                Button b1 = d.findViewById(android.R.id.button1);
                Button b3 = d.findViewById(android.R.id.button3);
                if (b1 != null) {
                    b1.setBackgroundResource(R.drawable.ripelogin4);
                    b1.setTextColor(Color.WHITE);
                }
                if (b3 != null) {
                    b3.setBackgroundResource(R.drawable.ripelogin1);
                    b3.setTextColor(Color.WHITE);
                }
                applyDialogTypeface(d);

            }
        });
    }

    /**
     * Sends an invite to user S, carrying the session, "game-type", the game name and coin count
     * joined by a newline. For example: "OtherDevicePlay~S~2~57#@!1-2~0~0~Name\n100~0".
     */
    public void RequestFriend(String S) {
        Sync.Send("OtherDevicePlay~" + S + "~2~" + Seation + "#@!" + IDGame + "-" + TypeGame + "~0~0~" + txt1gameconnect.getText() + "\n" + countCoin.getText() + "~0");
    }

    /**
     * The only button disconnects and closes when Exit is true; otherwise it just dismisses the
     * dialog.
     */
    public void ShowMessage(String Title, String Message, boolean Exit) {
        AlertDialog ac = new AlertDialog.Builder(this)
                .setTitle(Title)
                .setCancelable(false)
                .setMessage(Message)
                .setPositiveButton("متوجه شدم", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (Exit) {
                            Exit();
                        }

                    }
                })
                .setIcon(R.drawable.informaion)
                .show();

        Button b1 = ac.findViewById(android.R.id.button1);
        Button b3 = ac.findViewById(android.R.id.button3);
        if (b1 != null) {
            b1.setBackgroundResource(R.drawable.ripelogin4);
            b1.setTextColor(Color.WHITE);
        }
        if (b3 != null) {
            b3.setBackgroundResource(R.drawable.ripelogin1);
            b3.setTextColor(Color.WHITE);
        }
        applyDialogTypeface(ac);
    }

    /**
     * The positive button sends the Connect message again with the current flags, and the neutral
     * button leaves through Exit; the dialog cannot be cancelled, so one of the two must be
     * chosen.
     */
    public void ShowMessageREQ(String Title, String Message) {
        AlertDialog ac = new AlertDialog.Builder(this)
                .setTitle(Title)
                .setCancelable(false)
                .setMessage(Message)
                .setPositiveButton("میخوام بازی کنم", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        safeSendConnect();
                    }
                })
                .setNeutralButton("انصراف", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Exit();
                    }
                })
                .setIcon(R.drawable.informaion)
                .show();

        Button b1 = ac.findViewById(android.R.id.button1);
        Button b3 = ac.findViewById(android.R.id.button3);
        if (b1 != null) {
            b1.setBackgroundResource(R.drawable.ripelogin4);
            b1.setTextColor(Color.WHITE);
        }
        if (b3 != null) {
            b3.setBackgroundResource(R.drawable.ripelogin1);
            b3.setTextColor(Color.WHITE);
        }
        applyDialogTypeface(ac);
    }

}
