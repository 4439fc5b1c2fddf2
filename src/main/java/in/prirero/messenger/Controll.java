/*
 * Remote-control screen that picks one of the account's online devices and sends it playback
 * commands. Each command goes to Sync.Send as "MyDeviceControll~<device id>~<command>", and any
 * arguments follow after "!@". The chosen device id is stored in the TSettingApp table under the
 * ID 'DeviceControll', so the screen can reopen on the same device. ListDevice takes the
 * device-list reply, fills the spinner and starts a monitor request that repeats every 5 seconds.
 * Controller takes status messages, which enable or disable buttons, update the seek bar and open
 * the resume, audio and subtitle dialogs. All scheduled handlers are kept in HAND so that
 * onDestroy can cancel them.
 */
package in.prirero.messenger;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.prirero.messenger.ui.chat.COL;
import in.prirero.messenger.ui.main.Redirect;

import java.util.ArrayList;
import java.util.List;

public class Controll extends AppCompatActivity {
    /**
     * Static reference to the live screen. It is set in onCreate once the stored device is
     * resolved and cleared in finish, so it is null whenever no controller screen is open.
     */
    public static Controll AC;

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, that is, while the user
     * drags the seek bar. During that time Controller leaves the bar alone.
     */
    boolean Chenging = false;
    /**
     * Seek bar value taken at touch start and updated while dragging. It is sent as the SEEK
     * target when the finger lifts.
     */
    int Chenge = 0;

    /**
     * Id of the device that every command is addressed to. It comes from the intent, from the
     * stored setting, or from the first listed device.
     */
    public String SelectDeviceID = "";
    Spinner SP;

    ImageButton resize;
    ImageButton Exit, Mute, micSearch, subtitle, back, pause, next, volumeup, volumedown, brightnessup, brightnessdown;
    Button NEXT;
    TextView noconnect;
    SeekBar progressvideo;
    TextView exo_position, exo_duration, liveplay;
    /**
     * Set by the NoFilm message and cleared by NOTCONNECT. While it is true, a CONNECT message
     * does not re-enable the controls.
     */
    boolean NoFilm = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controll);

        // Device id passed by the caller. An empty value means "reuse the last stored device".
        SelectDeviceID = getIntent().getStringExtra("device");


        // An empty id is replaced by the stored value in column 1 of TSettingApp, if a row exists.
        // A non-empty id overwrites the stored row, or creates it, so it becomes the next default.
        if (SelectDeviceID.equals("")) {
            Cursor CC = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='DeviceControll'");
            if (CC.getCount() != 0) {
                CC.moveToFirst();
                SelectDeviceID=CC.getString(1);
            }
            CC.close();
        } else {
            Cursor CC = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='DeviceControll'");
            if (CC.getCount() != 0) {
                // Single quotes are doubled so the id stays inside the SQL string literal.
                DataBase.RunQueryMain("update TSettingApp set VAL='" + SelectDeviceID.replace("'", "''") + "' where ID='DeviceControll'");
            } else {
                DataBase.RunQueryMain("insert into TSettingApp values('DeviceControll','"+SelectDeviceID.replace("'", "''")+"')");
            }
            CC.close();
        }
        // The static reference is published only after the device id has been settled.
        AC = this;
        setTheme("کنترل هوشمند پخش کننده ویستارو");


        SP = findViewById(R.id.spinnerselectdevice);

        Exit = findViewById(R.id.Exit);
        Mute = findViewById(R.id.Mute);
        micSearch = findViewById(R.id.micSearch);
        subtitle = findViewById(R.id.subtitle);
        back = findViewById(R.id.back);
        pause = findViewById(R.id.pause);
        next = findViewById(R.id.next);
        volumeup = findViewById(R.id.volumeup);
        volumedown = findViewById(R.id.volumedown);
        resize = findViewById(R.id.resize);
        brightnessup = findViewById(R.id.brightnessup);
        brightnessdown = findViewById(R.id.brightnessdown);
        NEXT = findViewById(R.id.NEXT);
        noconnect = findViewById(R.id.noconnect);

        // The same asset font is loaded for every text view and dialog on this screen.
        Typeface tf = Typeface.createFromAsset(NEXT.getContext().getAssets(), "Fonts/BHoma.ttf");
        NEXT.setTypeface(tf);
        // The NEXT button stays hidden until a NEXTVis message supplies its label.
        NEXT.setVisibility(View.GONE);

        progressvideo = findViewById(R.id.progressvideo);
        exo_position = findViewById(R.id.exo_position);
        exo_duration = findViewById(R.id.exo_duration);
        liveplay = findViewById(R.id.liveplay);
        exo_position.setTypeface(tf);
        exo_duration.setTypeface(tf);
        liveplay.setTypeface(tf);
        noconnect.setTypeface(tf);
        noconnect.setVisibility(View.GONE);


        // The drag value is only tracked locally. A single SEEK command carrying the final value
        // is sent when the touch ends, not on every progress change.
        progressvideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (Chenging)
                    Chenge = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Chenge = seekBar.getProgress();
                Chenging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Chenging = false;
                // Chenge is in the same units as the position field of the incoming SEEK message,
                // because Controller sets the bar's max and progress directly from those numbers.
                Sync.Send("MyDeviceControll~" + SelectDeviceID + "~SEEK!@" + Chenge);
            }
        });

        // The time labels, seek bar and live marker stay hidden until the first SEEK message says
        // whether the content is live or has a position.
        exo_position.setVisibility(View.GONE);
        exo_duration.setVisibility(View.GONE);
        progressvideo.setVisibility(View.GONE);
        liveplay.setVisibility(View.GONE);


        // Each control button below follows the same pattern: it ignores the click while disabled,
        // plays the fade and vibration feedback, then sends its one-word command to the selected
        // device.
        micSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!micSearch.isEnabled()) return;
                buttonEffect(view);
                Sync.Send("MyDeviceControll~" + SelectDeviceID + "~Audio");
            }
        });


        subtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!subtitle.isEnabled()) return;
                buttonEffect(view);
                Sync.Send("MyDeviceControll~" + SelectDeviceID + "~subtitle");
            }
        });

        Exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Exit.isEnabled()) return;
                buttonEffect(view);
                Sync.Send("MyDeviceControll~" + SelectDeviceID + "~Exit");
            }
        });

        Mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Mute.isEnabled()) return;
                buttonEffect(view);
                Sync.Send("MyDeviceControll~" + SelectDeviceID + "~Mute");
            }
        });


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!back.isEnabled()) return;
                buttonEffect(view);
                Sync.Send("MyDeviceControll~" + SelectDeviceID + "~back");
            }
        });

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!pause.isEnabled()) return;
                buttonEffect(view);
                Sync.Send("MyDeviceControll~" + SelectDeviceID + "~pause");
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!next.isEnabled()) return;
                buttonEffect(view);
                Sync.Send("MyDeviceControll~" + SelectDeviceID + "~next");
            }
        });

        volumeup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!volumeup.isEnabled()) return;
                buttonEffect(view);
                Sync.Send("MyDeviceControll~" + SelectDeviceID + "~volumeup");
            }
        });

        volumedown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!volumedown.isEnabled()) return;
                buttonEffect(view);
                Sync.Send("MyDeviceControll~" + SelectDeviceID + "~volumedown");
            }
        });

        resize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!resize.isEnabled()) return;
                buttonEffect(view);
                Sync.Send("MyDeviceControll~" + SelectDeviceID + "~resize");
            }
        });


        brightnessup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!brightnessup.isEnabled()) return;
                buttonEffect(view);
                Sync.Send("MyDeviceControll~" + SelectDeviceID + "~brightnessup");
            }
        });

        brightnessdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!brightnessdown.isEnabled()) return;
                buttonEffect(view);
                Sync.Send("MyDeviceControll~" + SelectDeviceID + "~brightnessdown");
            }
        });

        NEXT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NEXT.isEnabled()) return;
                buttonEffect(view);
                Sync.Send("MyDeviceControll~" + SelectDeviceID + "~NEXT");
            }
        });


        // All controls start disabled under a status message. They come back only through CONNECT,
        // FilmAdd or ActiveAll in Controller.
        DisableAll("در حال اتصال به سرور ...");


        // Requests the list of devices on the account. The spinner and monitoring are only set up
        // once ListDevice receives a reply.
        Data.DownloadString("GetListDevice", false, "");


    }


    /**
     * Spinner entries, one per listed device, each holding its display name and device id. The
     * index into this list matches the spinner position.
     */
    List<ListAD.SPinner> li = new ArrayList<>();


    /**
     * Parses the device-list reply, fills the spinner, and starts monitoring the selected device.
     * The reply "0" means no device, and the user can only close the screen.
     */
    void ListDevice(String reply) {
        // The dialog cannot be cancelled, so its close button, which calls finish, is the only way
        // out.
        if (reply.equals("0")) {
            AlertDialog ff = new AlertDialog.Builder(this).create();
            ff.setCancelable(false);
            ff.setTitle("دیوایسی یافت نشد");
            ff.setMessage("هیچ دیوایس آنلاینی یافت نشد\n" +
                    "این سرویس برای ارسال پخش یا دانلود بر روی تلویزیون هوشمند یا اندروید باکس و یا تبلت شماست\n" +
                    "شما به راحتی از طریق این سرویس با انتخاب یکی از دستگاه های متصل به اکانت خود پخش آنلاین یا دانلود را به صورت اتوماتیک بر روی تلویزیون یا دیوایس دیگر خود انجام میدهید\n" +
                    "در صورتی که دیوایس های متصل به اکانت خود را نمیتوانید مشاهده کنید ابتدا نسخه جدید ویستارو را بر روی دیوایس های خود نصب نمایید سپس از آنلاین بودن دیوایس و اتصال به این اکانت خود اطمینان حاصل نمایید");
            ff.setButton(AlertDialog.BUTTON_POSITIVE, "بستن", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            ff.show();


            // The dialog's text and button views only exist after show(), which is why the font is
            // applied afterwards.
            TextView messageText = ff.findViewById(android.R.id.message);
            TextView titleText = ff.findViewById(R.id.alertTitle);
            Button bt1 = ff.findViewById(android.R.id.button1);
            Button bt2 = ff.findViewById(android.R.id.button2);
            Button bt3 = ff.findViewById(android.R.id.button3);
            Typeface tf = Typeface.createFromAsset(messageText.getContext().getAssets(), "Fonts/BHoma.ttf");
            messageText.setTypeface(tf);
            titleText.setTypeface(tf);
            bt1.setTypeface(tf);
            bt2.setTypeface(tf);
            bt3.setTypeface(tf);
            // With Sync.Night set, the dialog gets a dark background and white message text.
            if (Sync.Night) {
                ff.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                messageText.setTextColor(Color.WHITE);
            }
            return;
        }


        // Records are separated by "!!" and fields by "~". Field 0 is the device id and field 2 is
        // the label shown. For example, with "B" stored, the reply "A~x~Phone!!B~y~TV!!" yields
        // two entries, and no becomes 1, the position of "TV".
        li.clear();
        String[] deviceRecords = reply.split("!!");
        int no = 0;
        for (int s1 = 0; s1 < deviceRecords.length; s1++) {
            if (!deviceRecords[s1].equals("")) {
                String[] deviceFields = deviceRecords[s1].split("~");
                // no ends as the index of the stored device among the listed devices, or 0 when it
                // is absent.
                if (deviceFields[0].equals(SelectDeviceID))
                    no = li.size();
                // With nothing stored, the first listed device becomes the controlled device.
                if (li.size() == 0 && SelectDeviceID.equals(""))
                    SelectDeviceID = deviceFields[0];
                li.add(new ListAD.SPinner(deviceFields[2], deviceFields[0]));
            }
        }

        // A non-"0" reply that holds only empty records, such as "!!", leaves the list empty. The
        // controls are then disabled and the list is requested again after 50 seconds.
        if (li.size() == 0) {

            final Handler handler = new Handler();
            HAND.add(handler);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The retry is skipped when Message.MAC is null.
                    if (null == Message.MAC) return;
                    Data.DownloadString("GetListDevice", false, "");
                }
            }, 50000);


            DisableAll("هیچ دستگاه دیگری به اکانت شما متصل نیست !");
            return;
        }

        // Position 0 is already the default after setAdapter, so only a non-zero index has to be
        // selected.
        SpinnerText adapter = new SpinnerText(this, li);
        SP.setAdapter(adapter);
        if (no != 0) SP.setSelection(no);
        // Selecting a different device moves monitoring to it and stores it. If the stored id was
        // not in the list, no stays 0. The spinner's initial selection of entry 0 then differs
        // from SelectDeviceID and switches to that device right away.
        SP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    String pickedDeviceId = li.get(SP.getSelectedItemPosition()).Value;

                    // Reselecting the current device does nothing, so no duplicate Monitor request
                    // is sent.
                    if (pickedDeviceId.equals(SelectDeviceID)) return;
                    // DisMonitor goes to the old id before SelectDeviceID is replaced. Reversing
                    // the order would address both commands to the new device.
                    Sync.Send("MyDeviceControll~" + SelectDeviceID + "~DisMonitor");

                    SelectDeviceID = pickedDeviceId;

                    Sync.Send("MyDeviceControll~" + SelectDeviceID + "~Monitor!@" + Sync.RUNMD5 + "!@");

                    // Same update-or-insert as in onCreate, so the choice survives a restart. Any
                    // exception in this handler is dropped by the empty catch.
                    Cursor CC = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='DeviceControll'");
                    if (CC.getCount() != 0) {
                        DataBase.RunQueryMain("update TSettingApp set VAL='" + SelectDeviceID.replace("'", "''") + "' where ID='DeviceControll'");
                    } else {
                        DataBase.RunQueryMain("insert into TSettingApp values('DeviceControll','"+SelectDeviceID.replace("'", "''")+"')");
                    }
                    CC.close();
                } catch (Exception ex) {
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Sends the first Monitor request at once, carrying Sync.RUNMD5, then starts the 5-second
        // repeat.
        Sync.Send("MyDeviceControll~" + SelectDeviceID + "~Monitor!@" + Sync.RUNMD5 + "!@");
        RefreshMonitor();
    }


    /**
     * Every Handler that schedules delayed work for this screen is added here so that onDestroy
     * can cancel its pending callbacks.
     */
    List<Handler> HAND = new ArrayList<>();

    /**
     * Re-sends the Monitor request every 5 seconds to whatever SelectDeviceID is at that moment.
     * Each run schedules the next one on a new Handler that is appended to HAND, so the chain only
     * stops when onDestroy clears every handler in the list.
     */
    void RefreshMonitor() {
        final Handler handler = new Handler();
        HAND.add(handler);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Sync.Send("MyDeviceControll~" + SelectDeviceID + "~Monitor!@" + Sync.RUNMD5 + "!@");
                RefreshMonitor();
            }
        }, 5000);

    }


    /**
     * Clears the static reference before the activity finishes, so AC is null as soon as closing
     * starts.
     */
    @Override
    public void finish() {
        AC = null;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Tells the device to stop monitoring and cancels every pending repeat or retry, so no
        // Monitor request fires after the screen is gone.
        Sync.Send("MyDeviceControll~" + SelectDeviceID + "~DisMonitor");
        try {
            for (int i = 0; i < HAND.size(); i++)
                HAND.get(i).removeCallbacksAndMessages(null);
            HAND.clear();
        } catch (Exception ex) {
        }
        super.onDestroy();
        MainFirst.RemRam(this);
    }

    /**
     * Applies the colour theme from Sync.Theme, a "~"-separated string. Index 0 is the toolbar
     * colour and index 1 the status and navigation bar colour, and x is the toolbar title. Each
     * block swallows its own errors, so a bad colour in the first block does not stop the toolbar
     * setup.
     */
    public void setTheme(String x) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Navigation bar colours can only be set from Lollipop on, hence the version
                // check.
                getWindow().setNavigationBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception ignored) {
        }

        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[0]));
            // The default title is cleared, and the text is shown in the toolbar's own
            // toolbarMessage view so the custom font can be used.
            setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            Typeface tf = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
            TextView mTitle = toolbar.findViewById(R.id.toolbarMessage);
            mTitle.setText(x);
            mTitle.setTypeface(tf);

            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.parseColor(Sync.Theme.split("~")[1]));
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Click feedback: the view fades from full to 10 % opacity over 500 ms, and the device
     * vibrates for 10 ms. The vibrator is taken from MainFirst.AC, so that reference must be set
     * when a button is pressed. From API 26 the VibrationEffect form is used, and before that the
     * plain duration call.
     */
    public static void buttonEffect(View button) {
        AlphaAnimation As = new AlphaAnimation(1.0f, 0.1f);
        As.setDuration(500);
        button.startAnimation(As);
        Vibrator v = (Vibrator) MainFirst.AC.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(10);
        }
    }


    /**
     * Formats milliseconds as [HH:]MM:SS, and the hour part appears only when it is non-zero. For
     * example, 3725000 gives 1 h, remainder 125000, so 2 min and 5 s, which is "01:02:05". 65000
     * gives "01:05".
     */
    private String getTimeString(long milliseconds) {
        StringBuffer buf = new StringBuffer();
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60) / (1000 * 60));
        int seconds = (int) (((milliseconds % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
        if (hours != 0)
            buf.append(String.format("%02d", hours)).append(":");
        buf
                .append(String.format("%02d", minutes))
                .append(":")
                .append(String.format("%02d", seconds));
        return buf.toString();
    }

    /**
     * The resume dialog currently shown, kept so that a REMCLEAR message can close it.
     * ListDevice's own dialog uses a separate local variable, so REMCLEAR does not close that one.
     */
    AlertDialog ff = null;

    /**
     * Handles one status message from the controlled device. Parts are separated by "!@", and the
     * first part picks the action. Any exception, such as a missing part or a bad number, is
     * swallowed. Changes made before the failure stay in place.
     */
    void Controller(String S) {
        try {
            String[] SS = S.split("!@");
            switch (SS[0]) {
                // Hides and forgets the resume dialog, if one is open. Doing it twice does
                // nothing.
                case "REMCLEAR":
                    if (ff != null) {
                        ff.hide();
                        ff = null;
                    }
                    break;
                // The second part is "LIVE" or the duration text. Otherwise the third part is the
                // position in milliseconds and the fourth is the seek bar maximum. For example,
                // "SEEK!@1:30:00!@3725000!@5400000" shows "01:02:05" next to "1:30:00".
                case "SEEK"://پوزیشن تایم
                    if (SS[1].equals("LIVE")) {
                        exo_position.setVisibility(View.GONE);
                        exo_duration.setVisibility(View.GONE);
                        progressvideo.setVisibility(View.GONE);
                        liveplay.setVisibility(View.VISIBLE);
                    } else {
                        exo_position.setText(getTimeString(Long.parseLong(SS[2])));
                        exo_duration.setText(SS[1]);
                        // While the user drags, the position label still updates but the bar keeps
                        // the finger's value.
                        if (!Chenging) {
                            progressvideo.setMax(Integer.parseInt(SS[3]));
                            progressvideo.setProgress(Integer.parseInt(SS[2]));
                        }
                        exo_position.setVisibility(View.VISIBLE);
                        exo_duration.setVisibility(View.VISIBLE);
                        progressvideo.setVisibility(View.VISIBLE);
                        liveplay.setVisibility(View.GONE);
                    }
                    break;
                // Asks whether to resume the film named in the second part. Resume, Exit and
                // Fistload are the three answers sent back, and the dialog can only close through
                // a button or REMCLEAR.
                case "QRESUME":

                    ff = new AlertDialog.Builder(this)
                            .setTitle(SS[1])
                            .setCancelable(false)
                            .setMessage("آیا میخواهید ادامه فیلم را مشاهده کنید")
                            .setPositiveButton("ادامه فیلم", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Sync.Send("MyDeviceControll~" + SelectDeviceID + "~Resume");
                                }
                            }).setNeutralButton("خروج", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Sync.Send("MyDeviceControll~" + SelectDeviceID + "~Exit");
                                }
                            })
                            .setNegativeButton("نمایش از اول", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Sync.Send("MyDeviceControll~" + SelectDeviceID + "~Fistload");
                                }
                            })
                            .setIcon(R.drawable.informaion).show();


                    TextView messageText = ff.findViewById(android.R.id.message);
                    TextView titleText = ff.findViewById(R.id.alertTitle);
                    Button bt1 = ff.findViewById(android.R.id.button1);
                    Button bt2 = ff.findViewById(android.R.id.button2);
                    Button bt3 = ff.findViewById(android.R.id.button3);
                    Typeface tf = Typeface.createFromAsset(messageText.getContext().getAssets(), "Fonts/BHoma.ttf");
                    messageText.setTypeface(tf);
                    titleText.setTypeface(tf);
                    bt1.setTypeface(tf);
                    bt2.setTypeface(tf);
                    bt3.setTypeface(tf);
                    // Styling is applied after show(), because the dialog's views only exist from
                    // then on.
                    titleText.setBackgroundColor(Color.parseColor("#000000"));
                    titleText.setTextColor(Color.parseColor("#FF678C"));
                    ff.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                    messageText.setTextColor(Color.WHITE);


                    break;
                // Shows the second part as a toast.
                case "Toast":
                    ToastC.ToastShow(Sync.C, SS[1]);
                    break;
                // Disabled buttons get 0.3 opacity. Only ActiveAll restores these two buttons,
                // because CONNECT and FilmAdd do not touch them.
                case "AudioSubDisable":
                    micSearch.setEnabled(false);
                    micSearch.setAlpha(0.3f);
                    subtitle.setEnabled(false);
                    subtitle.setAlpha(0.3f);
                    break;
                // The second part becomes the NEXT button's label.
                case "NEXTVis":
                    NEXT.setVisibility(View.VISIBLE);
                    NEXT.setText(SS[1]);
                    break;
                case "HideNext":
                    NEXT.setVisibility(View.GONE);
                    break;
                // The second part is the film path, and the third part lists options separated by
                // "!!!". Each option is "ID##Font##Name##Image", for example "3##f##English##img".
                // Empty entries are skipped, and a non-numeric ID throws and drops the whole
                // message.
                case "SELAudio": {
                    List<ListAD.SelectItemPlayer> li = new ArrayList<>();
                    String[] entries = SS[2].split("!!!");
                    for (int w = 0; w < entries.length; w++) {
                        if (!entries[w].equals("")) {
                            String[] itemFields = entries[w].split("##");
                            ListAD.SelectItemPlayer option = new ListAD.SelectItemPlayer();
                            option.ID = Integer.parseInt(itemFields[0]);
                            option.Font = itemFields[1];
                            option.Name = itemFields[2];
                            option.Image = itemFields[3];
                            li.add(option);
                        }
                    }
                    SelectAudioSub(li, SS[1], true);

                }
                break;

                // Same option format as SELAudio, but the dialog is opened in subtitle mode.
                case "SELsubtitle": {
                    List<ListAD.SelectItemPlayer> li = new ArrayList<>();
                    String[] entries = SS[2].split("!!!");
                    for (int w = 0; w < entries.length; w++) {
                        if (!entries[w].equals("")) {
                            String[] itemFields = entries[w].split("##");
                            ListAD.SelectItemPlayer option = new ListAD.SelectItemPlayer();
                            option.ID = Integer.parseInt(itemFields[0]);
                            option.Font = itemFields[1];
                            option.Name = itemFields[2];
                            option.Image = itemFields[3];
                            li.add(option);
                        }
                    }
                    SelectAudioSub(li, SS[1], false);

                }
                break;
                case "VolumeDis":
                    volumeup.setEnabled(false);
                    volumeup.setAlpha(0.3f);
                    volumedown.setEnabled(false);
                    volumedown.setAlpha(0.3f);
                    break;
                case "BritDis":
                    brightnessup.setEnabled(false);
                    brightnessup.setAlpha(0.3f);
                    brightnessdown.setEnabled(false);
                    brightnessdown.setAlpha(0.3f);
                    break;
                // Clears NoFilm, so a later CONNECT can re-enable the controls.
                case "NOTCONNECT":
                    NoFilm = false;
                    DisableAll("دستگاه مورد نظر به اینترنت متصل نیست");

                    break;
                // Marks that nothing is playing. Until FilmAdd arrives, CONNECT messages are
                // ignored.
                case "NoFilm":
                    NoFilm = true;
                    DisableAll("فیلمی در حال نمایش نیست\nابتدا یک فیلم برای دیوایس مورد نظر ارسال یا پخش نمایید");
                    break;
                // Re-enables the container and the main buttons and hides the status text.
                // micSearch and subtitle are not re-enabled here, and buttons dimmed by earlier
                // disable messages keep their 0.3 opacity.
                case "CONNECT":
                case "FilmAdd":
                    if (SS[0].equals("CONNECT"))
                        if (NoFilm) return;
                    LinearLayout allList = findViewById(R.id.alllist);
                    allList.setEnabled(true);
                    allList.setAlpha(1f);
                    noconnect.setVisibility(View.GONE);
                    Exit.setEnabled(true);
                    Mute.setEnabled(true);

                    back.setEnabled(true);
                    pause.setEnabled(true);
                    next.setEnabled(true);
                    volumeup.setEnabled(true);
                    volumedown.setEnabled(true);
                    resize.setEnabled(true);
                    brightnessup.setEnabled(true);
                    brightnessdown.setEnabled(true);
                    NEXT.setEnabled(true);
                    break;
                // Enables every button and resets its opacity to 1. Unlike CONNECT, it leaves the
                // container's state and the status text unchanged.
                case "ActiveAll":
                    Exit.setEnabled(true);
                    Exit.setAlpha(1f);

                    Mute.setEnabled(true);
                    Mute.setAlpha(1f);

                   micSearch.setEnabled(true);
                  micSearch.setAlpha(1f);
                   subtitle.setEnabled(true);
                   subtitle.setAlpha(1f);

                    back.setEnabled(true);
                    back.setAlpha(1f);

                    pause.setEnabled(true);
                    pause.setAlpha(1f);

                    next.setEnabled(true);
                    next.setAlpha(1f);

                    volumeup.setEnabled(true);
                    volumeup.setAlpha(1f);

                    volumedown.setEnabled(true);
                    volumedown.setAlpha(1f);

                    resize.setEnabled(true);
                    resize.setAlpha(1f);

                    brightnessup.setEnabled(true);
                    brightnessup.setAlpha(1f);

                    brightnessdown.setEnabled(true);
                    brightnessdown.setAlpha(1f);

                    NEXT.setEnabled(true);
                    NEXT.setAlpha(1f);
                    break;

                // Only the mute button is disabled and dimmed.
                case "MuteDisable":
                    Mute.setEnabled(false);
                    Mute.setAlpha(0.3f);
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Every menu item, including the toolbar's up arrow, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }


    /**
     * Shows x as the status text and dims the whole control container to 0.3. Every button is
     * disabled, but their own opacity is kept, so CONNECT can restore them without resetting
     * alpha.
     */
    void DisableAll(String x) {
        noconnect.setText(x);
        LinearLayout allList = findViewById(R.id.alllist);
        allList.setEnabled(false);
        allList.setAlpha(0.3f);
        noconnect.setVisibility(View.VISIBLE);
        Exit.setEnabled(false);
        Mute.setEnabled(false);
        micSearch.setEnabled(false);
        subtitle.setEnabled(false);
        back.setEnabled(false);
        pause.setEnabled(false);
        next.setEnabled(false);
        volumeup.setEnabled(false);
        volumedown.setEnabled(false);
        resize.setEnabled(false);
        brightnessup.setEnabled(false);
        brightnessdown.setEnabled(false);
        NEXT.setEnabled(false);
    }

    /**
     * State of the subtitle timing panel. TimeZir is the change in milliseconds not yet sent, and
     * ShowTimeZir is the total already sent. Both are shown together in seconds.
     */
    ProgressBar progresszirnevis = null;
    TextView panelZirtexttime;
    int TimeZir = 0;
    int ShowTimeZir = 0;

    /**
     * Opens the subtitle timing panel and wires its buttons. Each opening resets both counters to
     * 0, so the displayed offset starts again from "0 s".
     */
    void EditZirNevisPanel() {
        final LinearLayout editZir = findViewById(R.id.paneleditZir);
        editZir.setVisibility(View.VISIBLE);

        ImageButton ClosepaneleditZir = findViewById(R.id.ClosepaneleditZir);
        ClosepaneleditZir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editZir.setVisibility(View.GONE);
            }
        });

        TextView panelZirtext1 = findViewById(R.id.panelZirtext1);
        TextView HelpZir1 = findViewById(R.id.HelpZir1);
        TextView HelpZir2 = findViewById(R.id.HelpZir2);

        panelZirtexttime = findViewById(R.id.panelZirtexttime);
        Button mins = findViewById(R.id.mins);
        Button plas = findViewById(R.id.plas);
        progresszirnevis = findViewById(R.id.progressZir);
        TimeZir = 0;
        ShowTimeZir = 0;
        panelZirtexttime.setText("0 s");


        Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "Fonts/BHoma.ttf");
        panelZirtext1.setTypeface(tf);
        panelZirtexttime.setTypeface(tf);
        mins.setTypeface(tf);
        plas.setTypeface(tf);
        HelpZir2.setTypeface(tf);
        HelpZir1.setTypeface(tf);

        // Each press moves the pending offset by 500 ms in one direction, and the change is sent
        // after a pause of 2 seconds.
        mins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimeZir -= 500;
                StartCheckZir();
            }
        });

        plas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimeZir += 500;
                StartCheckZir();
            }
        });

    }

    /**
     * Shows the combined offset in seconds and sends the pending change once the user has stopped
     * pressing for 2 seconds.
     */
    void StartCheckZir() {
        double totalSeconds = TimeZir + ShowTimeZir;
        totalSeconds /= 1000;
        // Zero is shown plain, positive values in green and negative in red. The ".0" removal
        // turns 1.0 into "1 s", while 1.5 stays "1.5 s".
        if (totalSeconds == 0)
            panelZirtexttime.setText((totalSeconds + " s").replace(".0", ""));
        else if (totalSeconds > 0)
            panelZirtexttime.setText(Html.fromHtml("<font color='#22AD44'>" + (totalSeconds + " s").replace(".0", "") + "</font>"));
        else
            panelZirtexttime.setText(Html.fromHtml("<font color='#CE3629'>" + (totalSeconds + " s").replace(".0", "") + "</font>"));

        // Remembers the pending value at this press, so the delayed check can tell whether another
        // press followed.
        final int TimeSEL = TimeZir;

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the run whose saved value still matches sends anything. For example, three
                // quick plus presses schedule checks for 500, 1000 and 1500. Only the last one
                // matches, and it sends 1500 once, then moves it into ShowTimeZir and clears
                // TimeZir.
                if (TimeZir == TimeSEL) {
                    try {
                        ShowTimeZir += TimeZir;
                        TimeZir = 0;
                    } catch (Exception ignored) {
                    }
                    Sync.Send("MyDeviceControll~" + SelectDeviceID + "~SubtitleEdit!@" + TimeSEL);
                }
            }
        }, 2000);

    }

    /**
     * Shows a list dialog for choosing audio, when Audio is true, or subtitles. A normal option
     * sends its list position and ID. IDs 1005, 1001 and 1000 open the timing panel, the colour
     * picker and the subtitle search instead.
     */
    void SelectAudioSub(final List<ListAD.SelectItemPlayer> Li, final String PathFilm, final boolean Audio) {

        View checkBoxView = getLayoutInflater().inflate(R.layout.selectmessage, null);
        ListAD.SelectItemPlayer ff = new ListAD.SelectItemPlayer();
        final ListView listView = checkBoxView.findViewById(R.id.selectMessage);

        // The list uses the same order as Li, so the position sent back matches the order of the
        // options in the message.
        listView.setAdapter(new ShowItemSelectAlertForPlayer(getApplicationContext(), R.layout.rowyoutext2, Li));
        listView.setBackgroundColor(Color.parseColor("#404040"));

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(checkBoxView);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        final AlertDialog dialog = builder.create();
        if (Audio)
            dialog.setTitle("انتخاب صدا و دوبله فیلم");
        else
            dialog.setTitle("زیرنویس را انتخاب کنید");


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // ID 1005 closes this dialog and opens the subtitle timing panel.
                if (Li.get(position).ID == 1005) {
                    dialog.hide();
                    dialog.dismiss();
                    EditZirNevisPanel();
                    return;
                }

                // ID 1001 opens a colour picker whose starting colour is 0xFF4488CC.
                if (Li.get(position).ID == 1001) {
                    dialog.hide();
                    dialog.dismiss();


                    final COL cp = new COL(Controll.this, 0xFF4488CC, new COL.OnColorSelectedListener() {
                        @Override
                        public void colorSelected(Integer color) {
                            Typeface tf = Typeface.createFromAsset(getApplication().getAssets(), "Fonts/BHoma.ttf");
                            // toHexString of the ARGB int gives, for example, "ffff0000" for
                            // opaque red, so "#ffff0000" is saved under ColorSub. The device
                            // receives the int itself.
                            String ColorSTR = "#" + Integer.toHexString(color);
                            Cursor CC = DataBase.RunQueryWithResultMain("select * from TSettingApp where ID='ColorSub'");
                            if (CC.getCount() == 0) {
                                DataBase.RunQueryMain("Insert into TSettingApp values('ColorSub','" + ColorSTR + "')");
                            } else {
                                DataBase.RunQueryMain("Update TSettingApp set VAL='" + ColorSTR + "' where ID='ColorSub'");
                            }
                            CC.close();
                            Sync.Send("MyDeviceControll~" + SelectDeviceID + "~ColorSubtitle!@" + color);
                        }

                    });
                    cp.setTitle("رنگ خود را انتخاب نمایید");
                    cp.show();
                    return;
                }

                // ID 1000 builds two search titles from the film's file name and hands them to
                // Redirect.slector.
                if (Li.get(position).ID == 1000) {
                    String titleNoYear = "";
                    String titleWithYear = "";
                    // The last path segment has its dots turned into spaces. The quality and
                    // format tags and underscores are then removed, and the result is split into
                    // words. For example, "Red_Sky.mp4" gives the words "Red" and "Sky", and with
                    // no year word both titles come out as "Red Sky".
                    String[] s = PathFilm.split("/");
                    String fileName = s[s.length - 1].replace(".", " ");

                    s = fileName.replace("480p", "").replace("720p", "").replace("DUBLE", "").replace("Vistaro", "").replace(" ", " ").replace("_", " ").replace(".", " ").replace("mp4", "").replace("mkv", "").split(" ");
                    for (int r = 0; r < s.length; r++) {

                        // The first word containing "20" or "19" ends the scan. It goes into titleWithYear
                        // but not titleNoYear, so the example gives titleNoYear "Some Movie" and titleWithYear "Some Movie
                        // 2019 ".
                        if (s[r].indexOf("20") >= 0 || s[r].indexOf("19") >= 0) {
                            titleWithYear += s[r] + " ";
                            break;
                        }
                        titleNoYear += s[r] + " ";
                        titleWithYear += s[r] + " ";
                    }
                    titleNoYear = titleNoYear.trim();

                    // ActivityRun is set before slector is called, so Redirect can reach this
                    // screen.
                    Redirect.ActivityRun = Controll.this;
                    Redirect.slector("ShowRN", "SubTitleShow", titleNoYear + "FORAIR", titleWithYear, "", null, 0, 0);


                    dialog.dismiss();

                    return;
                }

                // The position and the option's ID go back with AudioSelect or SubSelect,
                // depending on the mode, and the dialog closes.
                if (Audio) {
                    Sync.Send("MyDeviceControll~" + SelectDeviceID + "~AudioSelect!@" + position + "!@" + Li.get(position).ID);
                    dialog.dismiss();
                } else {
                    Sync.Send("MyDeviceControll~" + SelectDeviceID + "~SubSelect!@" + position + "!@" + Li.get(position).ID);
                    dialog.dismiss();
                }
            }
        });
        // The title and button views only exist after show(), so the font and colours are applied
        // after it.
        dialog.show();

        TextView messageText = dialog.findViewById(android.R.id.message);
        TextView titleText = dialog.findViewById(R.id.alertTitle);
        Button bt1 = dialog.findViewById(android.R.id.button1);
        Button bt2 = dialog.findViewById(android.R.id.button2);
        Button bt3 = dialog.findViewById(android.R.id.button3);
        Typeface tf = Typeface.createFromAsset(messageText.getContext().getAssets(), "Fonts/BHoma.ttf");
        messageText.setTypeface(tf);
        titleText.setTypeface(tf);
        titleText.setTextSize(20);
        titleText.setTextColor(Color.parseColor("#AAC500"));
        bt1.setTypeface(tf);
        bt2.setTypeface(tf);
        bt3.setTypeface(tf);
        titleText.setBackgroundColor(Color.parseColor("#000000"));
        dialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
    }

}
