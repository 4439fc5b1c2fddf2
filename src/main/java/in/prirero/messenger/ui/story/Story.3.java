package in.prirero.messenger.ui.story;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.bumptech.glide.Glide;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import in.prirero.messenger.CreateTheme;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import java.util.ArrayList;
import java.util.List;

public class Story extends AppCompatActivity implements RecycleViewSticker.ItemClickListener {
    /**
     * Instance passed to hideKeyboard when text is submitted.
     */
    public static Story AC;
    public LinearLayout mDynamicLayoutsContainer;
    View secondLayout;
    Typeface tf = null;
    boolean ShowSticker = false;
    AdapterGif adaptergif = null;
    /**
     * Index into LColor; it is kept when the panel reopens.
     */
    int SELECTTextColor = 0;
    // 0: coloured background, 1: inverted colours, 2: no background
    int STATETextColor = 0;
    /**
     * 0 centre, 1 left, 2 right.
     */
    int RightLeft = 0;
    float RoteTextEdit = 0;
    float xScallTextEdit = 0;
    float yScallTextEdit = 0;
    Button GifStickerAdd;
    ImageView gifselect, stickerselect;
    RecyclerView recyclerGif;
    boolean Gif = false;
    List<ListAD.CatchFont> LF = new ArrayList<>();
    List<co> LColor = new ArrayList<>();

    void GifSelect() {
        Gif = true;
        GifStickerAdd.setText("گیف جدید");
        // Stores GIFM as '1', inserting the row the first time and updating it after that.
        Cursor C = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TSettingApp where ID='GIFM'");
        if (C.getCount() == 0) {
            DataBase.RunQuery(Sync.RUNIDUSER, "Insert into TSettingApp values('GIFM','1')");
        } else {
            DataBase.RunQuery(Sync.RUNIDUSER, "update TSettingApp  set VAL='1' where ID='GIFM'");
        }
        C.close();
        stickerselect.setImageResource(R.drawable.stmenu);
        // grey out the sticker tab
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        stickerselect.setColorFilter(filter);
        // Clears any grey filter from the GIF tab so only the sticker tab looks inactive.
        gifselect.setColorFilter(null);
        ViewPager pager = secondLayout.findViewById(R.id.viewPager2);
        pager.setVisibility(View.GONE);
        RecyclerView stickers = secondLayout.findViewById(R.id.rvAnimals);
        stickers.setVisibility(View.GONE);
        recyclerGif = secondLayout.findViewById(R.id.userPhotos_recycler);
        recyclerGif.setVisibility(View.VISIBLE);
        // Wrapping rows let GIFs of different widths flow into lines.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getApplicationContext());
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setAlignItems(AlignItems.STRETCH);
        recyclerGif.setLayoutManager(layoutManager);
        SetGif();
    }

    public void SetGif() {
        try {
            // Does nothing until GifSelect has set up the GIF list.
            if (recyclerGif == null) return;
            List<ListAD.GIF> gifs = new ArrayList<>();
            // Highest Sort first. Columns used: 0 ID, 1 Image, 2 w, 3 h, 5 SIZE, 6 Accept.
            Cursor C = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TGifN order by Sort desc");
            C.moveToFirst();
            // With no cached GIFs a fetch is requested and an empty list is shown; the list fills
            // only when SetGif runs again.
            if (C.getCount() == 0) {
                Sync.Send("ListGif");
                ToastC.ToastShow(this, "در حال دریافت گیف ها");
            } else {
                in.prirero.messenger.Process.AcceptGif(Sync.RUNIDUSER, false);
            }
            for (int cout = 0; cout < C.getCount(); cout++) {
                ListAD.GIF G = new ListAD.GIF();
                G.SIZE = C.getString(5);
                G.ID = C.getString(0);
                G.Image = C.getString(1);
                G.w = C.getInt(2);
                G.h = C.getInt(3);
                G.Accept = C.getInt(6);
                gifs.add(G);
                C.moveToNext();
            }
            C.close();
            // The adapter is created once; later calls swap its data and refresh.
            if (adaptergif == null) {
                adaptergif = new AdapterGif(gifs, getApplicationContext());
                recyclerGif.setAdapter(adaptergif);
            } else {
                adaptergif.RefList(gifs);
                adaptergif.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    void TextPanel(final TextView S) {
        RoteTextEdit = S.getRotation();
        xScallTextEdit = S.getScaleX();
        yScallTextEdit = S.getScaleY();
        // Resets the editor to its defaults first, so every line below must run after it to load
        // the chosen text's state over those defaults.
        TextPanel();
        final EditText edittext = findViewById(R.id.edittext);

        edittext.setText(S.getText());
        edittext.setBackground(S.getBackground());
        edittext.setTextColor(S.getTextColors());
        edittext.setGravity(S.getGravity());

        LinearLayout barL = findViewById(R.id.GRAVITYTEXTEDIT);
        barL.setGravity(S.getGravity());
        // The rvTAG tag holds an index into LF, not a font ID, so it must be an Integer below
        // LF.size().
        edittext.setTypeface(LF.get((Integer) S.getTag(R.id.rvTAG)).TP);
        edittext.setTag(R.id.rvTAG, ((Integer) S.getTag(R.id.rvTAG)));
        edittext.setSelection(edittext.getText().length());
        // The plain tag carries the background spec string, or "0" for none, so the edit can
        // rebuild the same background.
        edittext.setTag(S.getTag());
        SeekBar S2 = (SeekBar) findViewById(R.id.seekSizeText);
        // The seek bar counts in dp while getTextSize returns pixels; 45 px at 480 dpi gives 45 /
        // 3 = 15.
        S2.setProgress((int) convertPixelsToDp(S.getTextSize()));
        // Must follow setProgress: the seek bar listener applies its value as sp, and this line
        // puts back the exact pixel size of the source text.
        edittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, S.getTextSize());
    }

    /**
     * Pair of colour strings: Color for the text, BackColor for the background; both go through
     * Color.parseColor.
     */
    class co {
        public String Color, BackColor;

        public co(String Color, String BackColor) {
            this.Color = Color;
            this.BackColor = BackColor;
        }
    }

    void SubmitText() {
        final RelativeLayout r = findViewById(R.id.TextEdit);
        hideKeyboard(AC);
        EditText e = findViewById(R.id.edittext);
        r.setVisibility(View.GONE);
        // The editor is hidden before this check, so empty text just closes the panel without
        // creating a view.
        if (e.getText().toString().equals("")) return;
        TextView show = CreateText(e);
        // A non-zero rotation marks an edit of existing text; only then are rotation and scale
        // copied back, and all three fields are then reset to 0.
        if (RoteTextEdit != 0) {
            show.setRotation(RoteTextEdit);
            show.setScaleX(xScallTextEdit);
            show.setScaleY(yScallTextEdit);
            RoteTextEdit = 0;
            xScallTextEdit = 0;
            yScallTextEdit = 0;
        }
    }

    void TextPanel() {
        ButtonColor();
        FontText();

        final SeekBar S = (SeekBar) findViewById(R.id.seekSizeText);
        final RelativeLayout r = findViewById(R.id.TextEdit);
        final EditText e = findViewById(R.id.edittext);
        e.setText("");
        e.setTextSize(15);
        S.setProgress(15);
        // Depends on ButtonColor having filled LColor just above; entry 0 has background
        // "#FFFFFF", so new text starts white with no background.
        e.setTextColor(Color.parseColor(LColor.get(0).BackColor));
        e.setBackgroundResource(R.color.NOCOLOR);
        // "0" matches STATETextColor 2, meaning no background.
        e.setTag("0");
        STATETextColor = 2;
        e.requestFocus();
        InputMethodManager inputMethodManager =
                (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(e, InputMethodManager.SHOW_IMPLICIT);
        r.setVisibility(View.VISIBLE);
        // long press pastes the clipboard text
        r.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = clipboard.getPrimaryClip();
                    // An empty clipboard throws here and is ignored by the catch.
                    ClipData.Item item = clip.getItemAt(0);
                    String text = String.valueOf(item.getText());
                    e.setText(e.getText().toString() + text);
                    e.setSelection(e.getText().length());
                } catch (Exception t) {
                }
                return true;
            }
        });
        // Tapping the overlay outside the controls submits the text, just like the submit button.
        r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate(10);
                SubmitText();
            }
        });
        Button SubmitText = (Button) findViewById(R.id.SubmitText);
        SubmitText.setTypeface(tf);
        SubmitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate(10);
                SubmitText();
            }
        });

        ImageView RightLeft = (ImageView) findViewById(R.id.RightLeftText);
        // cycles alignment: center -> left -> right -> center
        RightLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText edittext = findViewById(R.id.edittext);
                ImageView RightLeft = (ImageView) findViewById(R.id.RightLeftText);
                if (Story.this.RightLeft == 0) {
                    Story.this.RightLeft = 1;
                    LinearLayout barL = findViewById(R.id.GRAVITYTEXTEDIT);
                    barL.setGravity(Gravity.LEFT);
                    edittext.setGravity(Gravity.LEFT);
                    RightLeft.setImageResource(R.drawable.lefttext);
                } else if (Story.this.RightLeft == 1) {
                    Story.this.RightLeft = 2;
                    edittext.setGravity(Gravity.RIGHT);
                    RightLeft.setImageResource(R.drawable.righttext);
                    LinearLayout barL = findViewById(R.id.GRAVITYTEXTEDIT);
                    barL.setGravity(Gravity.RIGHT);
                } else if (Story.this.RightLeft == 2) {
                    Story.this.RightLeft = 0;
                    edittext.setGravity(Gravity.CENTER);
                    RightLeft.setImageResource(R.drawable.centertxt);
                    LinearLayout barL = findViewById(R.id.GRAVITYTEXTEDIT);
                    barL.setGravity(Gravity.CENTER);
                }
            }
        });

        S.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                EditText edittext = findViewById(R.id.edittext);
                // setTextSize(int) reads the value as sp.
                edittext.setTextSize(S.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    void FontText() {
        // Fonts and their buttons are built once per activity; later panel openings reuse LF and
        // add no duplicate buttons.
        if (LF.size() != 0) return;
        Cursor C = DataBase.RunQueryWithResultMain("select * from TFont2");
        C.moveToFirst();
        for (int cout = 0; cout < C.getCount(); cout++) {
            // A font whose file fails to load is skipped, so LF positions can differ from table
            // row order.
            try {
                ListAD.CatchFont FT = new ListAD.CatchFont();
                FT.ID = C.getString(0);
                FT.Name = C.getString(1);
                FT.Size = C.getInt(5);
                FT.Color = C.getString(6);
                FT.TP = Typeface.createFromFile("/data/data/in.prirero.messenger/" + FT.ID + ".ttf");
                LF.add(FT);
            } catch (Exception T) {
            }
            C.moveToNext();
        }
        C.close();
        LinearLayout back = findViewById(R.id.FontText);
        for (int C2 = 0; C2 < LF.size(); C2++) {
            // The first loaded font becomes the editor's default.
            if (C2 == 0) {
                final EditText edittext = findViewById(R.id.edittext);
                edittext.setTypeface(LF.get(C2).TP);
                edittext.setTag(R.id.rvTAG, C2);
            }
            final int i2 = C2;
            Button Bt = new Button(this);
            Bt.setText(LF.get(C2).Name);
            Bt.setTypeface(LF.get(C2).TP);
            Bt.setBackground(null);
            Bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText edittext = findViewById(R.id.edittext);
                    edittext.setTypeface(LF.get(i2).TP);
                    edittext.setTag(R.id.rvTAG, i2);
                }
            });
            back.addView(Bt);
        }
    }

    void ButtonColor() {
        // Rebuilt on every panel opening; removeAllViews below keeps the swatches from piling up.
        LColor.clear();
        LColor.add(new co("#000000", "#FFFFFF"));
        LColor.add(new co("#FFFFFF", "#000000"));
        LColor.add(new co("#C70074", "#FFFFFF"));
        LColor.add(new co("#EA0000", "#FFFFFF"));
        LColor.add(new co("#EA5E00", "#FFFFFF"));
        LColor.add(new co("#EA8D00", "#FFFFFF"));
        LColor.add(new co("#EABC00", "#FFFFFF"));
        LColor.add(new co("#E9EA00", "#FFFFFF"));
        LColor.add(new co("#9AD300", "#FFFFFF"));
        LColor.add(new co("#00BC06", "#FFFFFF"));
        LColor.add(new co("#008BBC", "#FFFFFF"));
        LColor.add(new co("#004BBC", "#FFFFFF"));
        LColor.add(new co("#2200BC", "#FFFFFF"));
        LColor.add(new co("#8200BC", "#FFFFFF"));
        LColor.add(new co("#C80070", "#FFFFFF"));
        LinearLayout Back = findViewById(R.id.ImageAddColor);
        Back.removeAllViews();
        for (int cou = 0; cou < LColor.size(); cou++) {
            ImageView imageView = new ImageView(this);
            imageView.setPadding(convertDpToPixel(2), convertDpToPixel(2), convertDpToPixel(2), convertDpToPixel(2));
            Drawable myDrawable = new ColorDrawable(Color.parseColor(LColor.get(cou).Color));
            Glide.with(this)
                    .load(myDrawable).circleCrop().into(imageView);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(convertDpToPixel(40), convertDpToPixel(40)));
            final int x = cou;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText edittext = findViewById(R.id.edittext);
                    SELECTTextColor = x;
                    if (STATETextColor == 0) {
                        edittext.setTextColor(Color.parseColor(LColor.get(SELECTTextColor).Color));
                        // The spec string is kept as the tag so a later edit of this text can
                        // restore the same background.
                        String Stt = "back-" + LColor.get(SELECTTextColor).BackColor + "~Radius-40-40-40-40-40-40-40-40-40";
                        edittext.setBackground(CreateTheme.CCREATEStory(Story.this, Stt));
                        edittext.setTag(Stt);
                    } else if (STATETextColor == 1) {
                        edittext.setTextColor(Color.parseColor(LColor.get(SELECTTextColor).BackColor));
                        String Stt = "back-" + LColor.get(SELECTTextColor).Color + "~Radius-40-40-40-40-40-40-40-40-40";
                        edittext.setBackground(CreateTheme.CCREATEStory(Story.this, Stt));
                        edittext.setTag(Stt);
                    } else if (STATETextColor == 2) {
                        edittext.setTextColor(Color.parseColor(LColor.get(SELECTTextColor).Color));
                        edittext.setBackgroundResource(R.color.NOCOLOR);
                        edittext.setTag("0");
                    }
                }
            });
            Back.addView(imageView);
        }
        ImageView ChangeStateText = findViewById(R.id.ChangeStateText);
        ChangeStateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText edittext = findViewById(R.id.edittext);
                // Advances the state first, then reapplies the selected colour under the new
                // state.
                if (STATETextColor == 0) STATETextColor = 1;
                else if (STATETextColor == 1) STATETextColor = 2;
                else if (STATETextColor == 2) STATETextColor = 0;
                if (STATETextColor == 0) {
                    edittext.setTextColor(Color.parseColor(LColor.get(SELECTTextColor).Color));
                    String Stt = "back-" + LColor.get(SELECTTextColor).BackColor + "~Radius-40-40-40-40-40-40-40-40-40";
                    edittext.setBackground(CreateTheme.CCREATEStory(Story.this, Stt));
                    edittext.setTag(Stt);
                } else if (STATETextColor == 1) {
                    edittext.setTextColor(Color.parseColor(LColor.get(SELECTTextColor).BackColor));
                    String Stt = "back-" + LColor.get(SELECTTextColor).Color + "~Radius-40-40-40-40-40-40-40-40-40";
                    edittext.setBackground(CreateTheme.CCREATEStory(Story.this, Stt));
                    edittext.setTag(Stt);
                } else if (STATETextColor == 2) {
                    edittext.setTextColor(Color.parseColor(LColor.get(SELECTTextColor).Color));
                    edittext.setBackgroundResource(R.color.NOCOLOR);
                    edittext.setTag("0");
                }
            }
        });
    }

    public int convertDpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The +0.5 rounds to the nearest pixel: 2 dp at density 1.33 gives 3.16, so 3 px.
        float px = dp * metrics.density + 0.5f;
        return (int) px;
    }

    public void showKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles only when the keyboard is not already taking input, since toggling an open
            // keyboard would hide it.
            if (!imm.isAcceptingText()) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } catch (Exception k) {
        }
    }

    public float convertPixelsToDp(float px){
        // densityDpi / 160 is the scale factor; 480 dpi gives 3.
        float dp = px / (getResources().getDisplayMetrics().densityDpi / 160f);
        return dp;
    }

    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            // With nothing focused a detached view is used, so getWindowToken is never called on
            // null.
            if (view == null) {
                view = new View(activity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception u) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back first submits an open text editor, then closes the sticker panel, and only then
        // asks to leave.
        final RelativeLayout r = findViewById(R.id.TextEdit);
        if (r.getVisibility() == View.VISIBLE) {
            SubmitText();
            return;
        }
        if (ShowSticker) {
            mDynamicLayoutsContainer.setVisibility(View.GONE);
            // Removing the panel view lets it be added again the next time stickers are shown.
            mDynamicLayoutsContainer.removeView(secondLayout);
            ShowSticker = false;
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage("آیا میخواهید از این بخش خارج شوید ؟\n\n");
        // The buttons exist only once the dialog is shown, so they are styled here.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Typeface Bhoma = Typeface.createFromAsset(getBaseContext().getAssets(), "Fonts/BHoma.ttf");
                Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnPositive.setTextSize(13);
                btnPositive.setBackgroundResource(R.drawable.ripelogin1);
                btnPositive.setTextColor(Color.parseColor("#FFFFFF"));
                btnPositive.setTypeface(Bhoma);
                Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                btnNegative.setTextSize(13);
                btnNegative.setTextColor(Color.parseColor("#14CB79"));
                btnNegative.setTypeface(Bhoma);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "خروج", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Story.this.finish();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "بازگشت", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
        // These lookups run after show(), because the dialog's views exist only from then on.
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        TextView titleText = (TextView) alertDialog.findViewById(R.id.alertTitle);
        Button b = (Button) alertDialog.findViewById(android.R.id.button1);
        Button b2 = (Button) alertDialog.findViewById(android.R.id.button2);
        Button b3 = (Button) alertDialog.findViewById(android.R.id.button3);
        Typeface tp = Typeface.createFromAsset(messageText.getContext().getAssets(), "Fonts/BHoma.ttf");
        messageText.setTypeface(tp);
        titleText.setTypeface(tp);
        b.setTypeface(tp);
        b2.setTypeface(tp);
        b3.setTypeface(tp);
        // In night mode the dialog gets a dark background and white message text.
        if (Sync.Night) {
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
            messageText.setTextColor(Color.WHITE);
        }
    }
}
