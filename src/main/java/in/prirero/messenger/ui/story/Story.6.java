package in.prirero.messenger.ui.story;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import in.prirero.messenger.CreateTheme;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.ShowItemSelectAlert;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import java.util.ArrayList;

/**
 * Activity for composing a story. It also receives item clicks from RecycleViewSticker.
 */
public class Story   extends AppCompatActivity implements RecycleViewSticker.ItemClickListener  {

    int W = 0;
    int H = 0;

    RelativeLayout layBack;
    /**
     * Hours the story stays visible. SelectTime sets it only to 1, 6, 12, 24, 48 or 72, with 24 as
     * the default.
     */
    public int TimeViewHourse = 24;
    /**
     * Stays -1 until EnableUser is given a short numeric string.
     */
    public int State = -1;
    int RightLeft = 0;
    /**
     * Colours as "#RRGGBB", or an empty string while not chosen. They persist between openings of
     * the palette dialog.
     */
    String ColorBack1 ="";
    String ColorBack2 ="";
    String ColorBack3 ="";
    /**
     * Gradient direction: 1 top to bottom, 2 left to right, 3 ZARB. TypeBack is 1 for a
     * full-screen background and 2 for a sized frame.
     */
    int TypeGredint =1;
    int TypeBack =1;
    /**
     * Frame height, width and corner radius in dp. They are prefilled into the dialog and
     * overwritten when a frame or background is created.
     */
    int HCreateBack =100;
    int WCreateBack =250;
    int CircleCreateBack =30;
    /**
     * Opens the palette dialog that builds a three-colour gradient, either as the whole background
     * or as a centred frame.
     */
    void CreateColorBack()
    {
        Vibrate(10);

            LayoutInflater li = getLayoutInflater();
            View promptsView = li.inflate(R.layout.paletbackcolor, null);
            TextView title=(TextView)promptsView. findViewById(R.id.txt1);
            title.setTypeface(tf);
        Button btnC1 =(Button) promptsView. findViewById(R.id.btnC1);
        Button btnC2 =(Button) promptsView. findViewById(R.id.btnC2);
            Button btnC3 =(Button) promptsView. findViewById(R.id.btnC3);
        btnC1.setTypeface(tf);
        btnC2.setTypeface(tf);
        btnC3.setTypeface(tf);
            // The stored colours come only from the "#%06X" format, so parseColor always gets a
            // valid string here.
            if(!ColorBack1.equals("")) btnC1.setBackgroundColor(Color.parseColor(ColorBack1));
            if(!ColorBack2.equals("")) btnC2.setBackgroundColor(Color.parseColor(ColorBack2));
        if(!ColorBack3.equals("")) btnC3.setBackgroundColor(Color.parseColor(ColorBack3));
        final Button UpDown =(Button) promptsView. findViewById(R.id.UpDown);
            final Button RightLeft =(Button) promptsView. findViewById(R.id.RightLeft);
            final Button Zarb  =(Button) promptsView. findViewById(R.id.ZARB);
        final Button ForBack  =(Button) promptsView. findViewById(R.id.ForBack);
            final Button ForCard  =(Button) promptsView. findViewById(R.id.FroCard);
            final LinearLayout ConfigIM  =(LinearLayout) promptsView. findViewById(R.id.ConfigIM);
        ConfigIM.setVisibility(View.GONE);
        TextView txt2 =(TextView) promptsView. findViewById(R.id.txt2);
        TextView txt3 =(TextView) promptsView. findViewById(R.id.txt3);
        final EditText H   =(EditText) promptsView. findViewById(R.id.H);
        final EditText W  =(EditText) promptsView. findViewById(R.id.W);
            final EditText CIRCLE  =(EditText) promptsView. findViewById(R.id.CIRCLE);
            txt2.setTypeface(tf);
        txt3.setTypeface(tf);
            H.setTypeface(tf);
            W.setTypeface(tf);
            CIRCLE.setTypeface(tf);
            final Button CreatePalet =(Button) promptsView. findViewById(R.id.createpalete);


            UpDown.setTypeface(tf);
            RightLeft.setTypeface(tf);
            Zarb.setTypeface(tf);
            ForBack.setTypeface(tf);
            ForCard.setTypeface(tf);
            CreatePalet.setTypeface(tf);
            btnC1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    COL colorPicker = new COL(Story.this, 0xFF4488CC, new COL.OnColorSelectedListener() {
                        @Override
                        public void colorSelected(Integer color) {
                            // Masking with 0xFFFFFF drops the alpha byte, so 0xFF4488CC is stored
                            // as "#4488CC". Color.parseColor reads a six-digit value as opaque, so
                            // it accepts this string.
                            ColorBack1 = String.format("#%06X", 0xFFFFFF & color);
                            btnC1.setBackgroundColor(color);
                        }
                    });


                    colorPicker.setTitle("");

                    colorPicker.show();

                }
            });

            btnC2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    COL colorPicker = new COL(Story.this, 0xFF4488CC, new COL.OnColorSelectedListener() {
                        @Override
                        public void colorSelected(Integer color) {
                            ColorBack2 = String.format("#%06X", 0xFFFFFF & color);
                            btnC2.setBackgroundColor(color);
                        }
                    });


                    colorPicker.setTitle("");

                    colorPicker.show();

                }
            });
            btnC3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    COL colorPicker = new COL(Story.this, 0xFF4488CC, new COL.OnColorSelectedListener() {
                        @Override
                        public void colorSelected(Integer color) {
                            ColorBack3 = String.format("#%06X", 0xFFFFFF & color);
                            btnC3.setBackgroundColor(color);
                        }
                    });


                    colorPicker.setTitle("");

                    colorPicker.show();

                }
            });
            UpDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // #E5E5E5 marks the selected option and #FFFFFF the others. The three
                    // direction buttons behave as one radio group.
                    Zarb.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    UpDown.setBackgroundColor(Color.parseColor("#E5E5E5"));
                    RightLeft.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    TypeGredint=1;
                }
            });
            RightLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Zarb.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    UpDown.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    RightLeft.setBackgroundColor(Color.parseColor("#E5E5E5"));
                    TypeGredint=2;

                }
            });
            Zarb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Zarb.setBackgroundColor(Color.parseColor("#E5E5E5"));
                    UpDown.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    RightLeft.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    TypeGredint=3;
                }
            });

            // callOnClick reapplies the highlight for the direction chosen last time the dialog
            // was open. It has to run after the listeners are attached, or nothing would react.
            if(TypeGredint==1)UpDown.callOnClick();
            else  if(TypeGredint==2)RightLeft.callOnClick();
            else  if(TypeGredint==3)Zarb.callOnClick();

            ForBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ForBack.setBackgroundColor(Color.parseColor("#E5E5E5"));
                    ForCard.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    ConfigIM.setVisibility(View.GONE);
                    CreatePalet.setText("ساخت پس زمینه");
                    TypeBack=1;

                }
            });
            ForCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ForCard.setBackgroundColor(Color.parseColor("#E5E5E5"));
                    ForBack.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    ConfigIM.setVisibility(View.VISIBLE);
                    CreatePalet.setText("ساخت کادر");
                    TypeBack=2;

                }
            });
            // The same replay for the target. It also restores the button text and whether the
            // size fields in ConfigIM are shown.
            if(TypeBack==1)ForBack.callOnClick();
            else  if(TypeBack==2)ForCard.callOnClick();
            W.setText(WCreateBack+"");
            H.setText(HCreateBack+"");
            CIRCLE.setText(CircleCreateBack+"");
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(promptsView);


            final AlertDialog dialog = builder.create();
            CreatePalet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {


                    // All three colours must be picked before anything is built. An empty string
                    // is the "not chosen" marker, and the first missing colour is the one
                    // reported.
                    if(ColorBack1.equals(""))
                    {
                        ToastC.ToastShow(Sync.C,"رنگ اول را انتخاب کنید");
                        return;
                    }
                    if(ColorBack2.equals(""))
                    {
                        ToastC.ToastShow(Sync.C,"رنگ دوم را انتخاب کنید");
                        return;
                    }
                    if(ColorBack3.equals(""))
                    {
                        ToastC.ToastShow(Sync.C,"رنگ سوم را انتخاب کنید");
                        return;
                    }
                    // The dialog is closed before the view is built, so a later exception does not
                    // leave it on screen.
                    dialog.hide();dialog.dismiss();
                    String grad= "";
                    if(TypeGredint==1)grad="TOP_BOTTOM";
                    if(TypeGredint==2)grad="LEFT_RIGHT";
                    if(TypeGredint==3)grad="ZARB";
                    // A full-screen background replaces any earlier one: every child whose tag
                    // contains "gradient" is removed. The i-- is needed because removeView shifts
                    // the later children down one index, so without it the child after each
                    // removed one would be skipped.
                    if(TypeBack==1)
                    {
                        // remove every gradient view created before
                        for (int i = 0; i < layBack.getChildCount(); i++) {
                            final View child = layBack.getChildAt(i);
                            if(child.getTag().toString().indexOf("gradient",0)>=0)
                            {
                                layBack.removeView(child);
                                i--;
                            }
                        }
                    }
                    else if(TypeBack==5)
                    {
                        ImageView  btnGernateAgain =  findViewById(R.id.btnGernateAgain);
                        btnGernateAgain.setVisibility(View.VISIBLE);
                        AutoGenrateBack();
                    }

                    // The size values are saved to the fields before the view is built, so the
                    // next dialog opens with them. An empty or non-numeric field makes
                    // Integer.parseInt throw NumberFormatException.
                    WCreateBack =Integer.parseInt(W.getText().toString());
                    HCreateBack =Integer.parseInt(H.getText().toString());
                    CircleCreateBack =Integer.parseInt(CIRCLE.getText().toString());
                    ImageView imgBack =(ImageView) CreateImage("",TypeBack==1,"0");
                    String Data ="";
                    // Data has the form "gradient-<direction>-<c1>-<c2>-<c3>~Radius-<nine
                    // radii>~". A full background always gets radius 10. A frame repeats
                    // CircleCreateBack nine times. For example, TypeGredint 2 with a radius of 30
                    // gives
                    // "gradient-LEFT_RIGHT-#4488CC-#FFFFFF-#000000~Radius-30-30-30-30-30-30-30-30-30~".
                    if(TypeBack==1)
                        Data ="gradient-"+grad+"-"+ColorBack1+"-"+ColorBack2+"-"+ColorBack3+"~"+"Radius-10-10-10-10-10-10-10-10-10~";
                    else
                        Data ="gradient-"+grad+"-"+ColorBack1+"-"+ColorBack2+"-"+ColorBack3+"~"+"Radius-"+CircleCreateBack+"-"+CircleCreateBack+"-"+CircleCreateBack+"-"+CircleCreateBack+"-"+CircleCreateBack+"-"+CircleCreateBack+"-"+CircleCreateBack+"-"+CircleCreateBack+"-"+CircleCreateBack+"~";
                    imgBack.setBackground(CreateTheme.CCREATEStory(Story.this,Data));
                    // A full background takes the display size in raw pixels. A frame takes the dp
                    // values converted to pixels.
                    if(TypeBack==1)
                    {
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(metrics.widthPixels,metrics.heightPixels);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        params.setMargins(0, 0, 0, 0);
                        imgBack.setLayoutParams(params);
                    }
                    else
                    {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                convertDpToPixel(WCreateBack),
                                convertDpToPixel(HCreateBack)
                        );
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        imgBack.setLayoutParams(params);

                    }
                    // The tag is set to Data, which begins with "gradient". That lets the removal
                    // loop above find this view the next time a full background is created.
                    imgBack.setTag(Data);

                }
            });
            dialog.show();


    }
    /**
     * Menu of story extras. Each item's ID selects the action in the switch below.
     */
    void SelectObject()
    {
        ArrayList<ListAD.SelectItem> li =new ArrayList<>();
        ListAD.SelectItem s;
        s=new ListAD.SelectItem();
        s.ID =0;
        s.Image="tag";
        s.Name ="تگ کردن Followring";
        li.add(s);


        s=new ListAD.SelectItem();
        s.ID =1;
        s.Image="question";
        s.Name ="پرسش سوال";
        li.add(s);

        s=new ListAD.SelectItem();
        s.ID =2;
        s.Image="quiz";
        s.Name ="مسابقه";
        li.add(s);


        s=new ListAD.SelectItem();
        s.ID =3;
        s.Image="colorpalet";
        s.Name ="ساخت پس زمینه رنگی";
        li.add(s);

        s=new ListAD.SelectItem();
        s.ID =4;
        s.Image="linkstory";
        s.Name ="لینک های کاربردی";
        li.add(s);

        LayoutInflater li1 = getLayoutInflater();
        View promptsView = li1.inflate(R.layout.selectmessage, null);
        final ListView SelectMessage = (ListView) promptsView.findViewById(R.id.selectMessage);
        ShowItemSelectAlert adapter = new ShowItemSelectAlert(Story.this, R.layout.rowyoutext2,li);
        SelectMessage.setAdapter(adapter);
        if(Sync.Night)SelectMessage.setBackgroundColor(Color.parseColor("#404040"));
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(promptsView);


        final AlertDialog dialog = builder.create();
        SelectMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.hide();dialog.dismiss();
                // The switch uses the item's ID, not the list position, so reordering the list
                // keeps each action tied to its entry.
                int Id =li.get(i).ID;
                switch (Id) {
                    case 0:
                        ListUser();
                        break;

                    case 1:

                        AddQuestion();
                        break;
                    case 2:

                        AddQuize();
                        break;
                    case 3:


                        CreateColorBack();
                        break;
                    case 4:
                        CreateButton();

                        break;



                    default:
                        break;
                }

            }
        });
        dialog.show();

    }

    /**
     * Lets the user pick the lifetime. Each item's ID equals its hour count, and the current value
     * is marked with a check mark.
     */
    void SelectTime()
    {
        LayoutInflater li1 = getLayoutInflater();
        View promptsView = li1.inflate(R.layout.selectmessage, null);
        ArrayList<ListAD.SelectItem> li =new ArrayList<>();
        ListAD.SelectItem s;
        s=new ListAD.SelectItem();
        s.ID =1;
        s.Image="story1";
        if(TimeViewHourse==1) s.Name ="1 ساعت ✅";
        else s.Name ="1 ساعت";
        li.add(s);

        s=new ListAD.SelectItem();
        s.ID =6;
        s.Image="story6";
        if(TimeViewHourse==6) s.Name ="6 ساعت ✅";
        else s.Name ="6 ساعت";
        li.add(s);

        s=new ListAD.SelectItem();
        s.ID =12;
        s.Image="story12";
        if(TimeViewHourse==12) s.Name ="12 ساعت ✅";
        else s.Name ="12 ساعت";
        li.add(s);

        s=new ListAD.SelectItem();
        s.ID =24;
        s.Image="story24";
        if(TimeViewHourse==24) s.Name ="24 ساعت ✅";
        else s.Name ="24 ساعت";
        li.add(s);

        s=new ListAD.SelectItem();
        s.ID =48;
        s.Image="story48";
        if(TimeViewHourse==48) s.Name ="48 ساعت ✅";
        else s.Name ="48 ساعت";
        li.add(s);

        s=new ListAD.SelectItem();
        s.ID =72;
        s.Image="story72";
        if(TimeViewHourse==72) s.Name ="72 ساعت ✅";
        else s.Name ="72 ساعت";
        li.add(s);

        final ListView SelectMessage = (ListView) promptsView.findViewById(R.id.selectMessage);
        ShowItemSelectAlert adapter = new ShowItemSelectAlert(Story.this, R.layout.rowyoutext2,li);
        SelectMessage.setAdapter(adapter);
        if(Sync.Night)SelectMessage.setBackgroundColor(Color.parseColor("#404040"));
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(promptsView);


        final AlertDialog dialog = builder.create();
        SelectMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dialog.hide();dialog.dismiss();
                // The ID is used directly as the number of hours. The icon below is then matched
                // to that value.
                TimeViewHourse =li.get(i).ID;
                ImageView TimeStory = (ImageView) findViewById(R.id.TimeStory);
                if(TimeViewHourse==1) TimeStory.setImageResource(R.drawable.story1);
                else if(TimeViewHourse==6) TimeStory.setImageResource(R.drawable.story6);
                else if(TimeViewHourse==12) TimeStory.setImageResource(R.drawable.story12);
                else if(TimeViewHourse==24) TimeStory.setImageResource(R.drawable.story24);
                else if(TimeViewHourse==48) TimeStory.setImageResource(R.drawable.story48);
                else if(TimeViewHourse==72) TimeStory.setImageResource(R.drawable.story72);
            }
        });
        dialog.show();

    }


    Typeface tf=null;
    /**
     * Handles a user result string: "-100" is ignored, long strings are shown as an error, and
     * short ones are parsed into State.
     */
    public void EnableUser(String user)
    {
        // "-100" is checked first because it is four characters long. Otherwise the length test
        // below would show it as an error message.
        if(user.equals("-100"))
        {
            return;
        }
        // A string of three or more characters is taken as an error text. It is shown in a dialog,
        // and its only button closes the activity.
        if(user.length()>=3)
        {
            DialogInterface.OnClickListener dialogClickListenerC = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            };


            AlertDialog.Builder builder = new AlertDialog.Builder(Story.this);
            builder.setTitle("خطا")
                    .setCancelable(true)
                    .setMessage(user)
                    .setPositiveButton("متوجه شدم",dialogClickListenerC)
                    .setIcon(R.drawable.informaion);
            // builder.setCancelable(true) is overridden here. The shown dialog cannot be dismissed
            // with back or an outside tap, only with the button.
            AlertDialog d = builder.show();
            d.setCancelable(false);
            TextView textView = (TextView) d.findViewById(android.R.id.message);
            TextView titleText = (TextView) d.findViewById(R.id.alertTitle);
            Button btnok=d. findViewById(android.R.id.button1);
            Button btncancle= d.findViewById(android.R.id.button2);
            Button btnno= d.findViewById(android.R.id.button3);
            // The font is loaded from assets on each call. It is applied to all three buttons,
            // including any the dialog does not show.
            Typeface font = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
            textView.setTypeface(font);
            titleText.setTypeface(font);
            btnok.setTypeface(font);
            btncancle.setTypeface(font);
            btnno.setTypeface(font);
            if(Sync.Night)
            {
                d.getWindow().setBackgroundDrawableResource(R.color.blackmin);

                textView.setTextColor(Color.WHITE);
            }
            return;
        }
        // Only one- or two-character strings reach this line, e.g. "2" gives State 2 and "-1"
        // gives State -1. A non-numeric short string makes parseInt throw.
        State =Integer.parseInt(user);

    }

}
