package in.prirero.messenger.ui.story;
import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AppCompatActivity;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;

import in.prirero.messenger.CreateTheme;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.GetColor;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ui.result.AdapterALL;

import java.io.File;

/**
 * Story editor screen. AddQuestion and AddQuize inflate a widget into lay, so lay must already be
 * set before either is called.
 */
public class Story extends AppCompatActivity implements RecycleViewSticker.ItemClickListener{
    RelativeLayout lay;
  /**
   * Treats the last colon-separated part of the uri path as a MediaStore image _ID and returns
   * that row's DATA column. For example, "/document/image:42" gives the id "42". A path with no
   * colon is used whole as the id. Any exception falls back to getPath.
   */
  public   String getImageFilePath(Uri uri) {
        try {
            File file = new File(uri.getPath());
            String filePath = file.getPath();
            String[] split = filePath.split(":");
            String fileName = split[split.length - 1];

            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Images.Media._ID + " = ? ", new String[]{fileName}, null);

            if (cursor != null) {
                // The moveToFirst result is not checked. If no row matches, getString throws, and
                // the catch falls back to getPath.
                cursor.moveToFirst();
                // getColumnIndex returns -1 when DATA is absent. The annotation only silences the
                // lint check on that.
                @SuppressLint("Range") String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();
                return imagePath;
            } else {
                cursor.close();
                return getPath(getApplicationContext(), uri);
            }
        } catch (Exception e) {
            return getPath(getApplicationContext(), uri);
        }
    }


   /**
    * Resolves a uri to a file path. A document uri is first turned into a media table query by id.
    * A content uri then reads its _data column, and a file uri returns its own path. Any other
    * scheme, a failed query or an empty result gives null.
    */
   public String getPath(Context context, Uri uri) {
        // DocumentsContract exists only from API 19, so both guards keep isDocumentUri off older
        // devices.
        final boolean needToCheckUri = Build.VERSION.SDK_INT >= 19;
        String selection = null;
        String[] selectionArgs = null;
        if (Build.VERSION.SDK_INT >= 19 && needToCheckUri && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            // document id has the form "type:id"; query the matching media table by id
            final String docId = DocumentsContract.getDocumentId(uri);
            final String[] split = docId.split(":");
            final String type = split[0];
            // A document type other than image, video or audio keeps the document uri itself,
            // which is still queried with _id=?.
            if ("image".equals(type)) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            selection = "_id=?";
            // The document id must contain ':'. Otherwise split has one element and this line
            // throws outside any catch.
            selectionArgs = new String[]{split[1]};
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection2 = {"_data"};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection2, selection, selectionArgs, null);
                // A null cursor or a missing _data column throws here, and the catch returns null.
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
                return null;
            } catch (Exception e2) {
                return null;
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        } else {
            return null;
        }
    }

    /**
     * Left null here, which makes the text fields below use the default typeface unless tf is set
     * before a widget is built.
     */
    Typeface tf=null;
    /**
     * Adds the question card tagged "QUESTION", 370dp wide and centred in lay. Touching the card,
     * its answer field or its avatar drags the whole card.
     */
    void AddQuestion(){


        final View dialoglayout = getLayoutInflater().inflate(R.layout.questionstory, null);
        dialoglayout.setTag("QUESTION");
     LinearLayout LinQ=dialoglayout.findViewById(R.id.linQ);
        LinQ.setBackground(CreateTheme.CCREATEStory(Story.this,"back-#FFFFFF~Radius-40-40-40-40-40-40-40-40-40"));

   ImageView stickerImageView =dialoglayout.findViewById(R.id.ImageUSER);
        try {

            // Columns 2 and 3 are read by position from select *. Column 2 gives the initials and
            // colour, column 3 the avatar source, so reordering TUser's columns changes what is
            // shown.
            Cursor cursor= DataBase.RunQueryWithResultMain("Select * from TUser where ID='"+Sync.RUNIDUSER+"'");
            cursor.moveToFirst();
            // This drawable is both placeholder and error image, so an avatar that fails to load
            // shows the initials badge.
            TextDrawable drawable = TextDrawable.builder()

                    .beginConfig()
                    .useFont(tf)
                    .fontSize(55)
                    .withBorder(4)
                    .bold()
                    .endConfig()
                    .buildRoundRect(DataBase.NAME3(cursor.getString(2)), GetColor.ColorSet(cursor.getString(2)), 50);
            Glide.with(Story.this).
                    load(cursor.getString(3))
                    .error(drawable).
                    placeholder(drawable).
                    circleCrop().
                    into(stickerImageView);
        }
        catch (Exception yy)
        {

            // Reached when the user row or the badge can't be built, for example on an empty
            // cursor. The loading image is shown instead.
            Glide.with(Story.this)
                    .load(AdapterALL.LoadingLoad(Story.this))
                    .into(stickerImageView);


        }



        final EditText d1 =  dialoglayout.findViewById(R.id.txt1Qstory);
        final   EditText d2 =  dialoglayout.findViewById(R.id.txt2Qstory);

        d2.setBackground(CreateTheme.CCREATEStory(Story.this,"back-#E5E5E5~Radius-30-30-30-30-30-30-30-30-30"));

        d1.setTypeface(tf);
        d2.setTypeface(tf);

        RelativeLayout.LayoutParams layoutParamsQ = new RelativeLayout.LayoutParams(convertDpToPixel(370), ViewGroup.LayoutParams.WRAP_CONTENT);

        // -1 is the value RelativeLayout.TRUE, which switches the rule on.
        layoutParamsQ.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
        dialoglayout.setLayoutParams(layoutParamsQ);

        lay.addView(dialoglayout);
        // Keyboard and focus are cleared before moving, so a drag never leaves an editor active.
        // Returning true consumes the whole gesture.
        dialoglayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard(Story.this);
                d1.clearFocus();
                d2.clearFocus();
                view.bringToFront();
                viewTransformation(view,event,3);
                return true;
            }
        });

        // Touches on the answer field move the card rather than the field. Because the event is
        // consumed, the field never takes focus from a touch.
        d2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard(Story.this);
                d1.clearFocus();
                d2.clearFocus();
                dialoglayout.bringToFront();
                viewTransformation(dialoglayout,event,3);
                return true;
            }
        });

        stickerImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard(Story.this);
                d1.clearFocus();
                d2.clearFocus();

                dialoglayout.bringToFront();
                viewTransformation(dialoglayout,event,3);
                return true;
            }
        });




    }

    /**
     * Adds the quiz card: question dtxt, options d1 to d4 and selector buttons b1 to b4. It starts
     * with two options, and ADDQuize reveals the third and then the fourth.
     */
    void AddQuize(){


        View dialoglayout = getLayoutInflater().inflate(R.layout.quizstroy, null);
        dialoglayout.setTag("QUIZE");

        final LinearLayout layquize=dialoglayout.findViewById(R.id.LayQuize);
        final LinearLayout layquize2=dialoglayout.findViewById(R.id.LayQuize2);

        layquize.setBackground(CreateTheme.CCREATEStory(Story.this ,"back-#FFFFFF~Radius-40-40-40-40-40-40-40-40-40"));
        layquize2.setBackground(CreateTheme.CCREATEStory(Story.this,"back-#000000~Radius-40-40-40-40-0-0-0-0-0"));
        final EditText dtxt  = dialoglayout.findViewById(R.id.txtUpQuizestory);
        final EditText d1 =dialoglayout.findViewById(R.id.quizeOptionstory1);
        final EditText d2 = dialoglayout.findViewById(R.id.quizeOptionstory2);
        final EditText d3 = dialoglayout.findViewById(R.id.quizeOptionstory3);
        final EditText d4 = dialoglayout.findViewById(R.id.quizeOptionstory4);
        final Button  ADDQuize = dialoglayout.findViewById(R.id.ADDQuize);
        // Stays hidden until the first two options both have text.
        ADDQuize.setVisibility(View.GONE);
        dtxt.setTypeface(tf);
        d1.setTypeface(tf);
        d2.setTypeface(tf);
        d3.setTypeface(tf);
        d4.setTypeface(tf);
        ADDQuize.setTypeface(tf);

        d3.setVisibility(View.GONE);
        d4.setVisibility(View.GONE);

        d1.setBackground(CreateTheme.CCREATEStory(Story.this,"back-#FFFFFF~Radius-60-60-60-60-60-60-60-60-60~Stroke-1-#001F1F-0-0"));
        d2.setBackground(CreateTheme.CCREATEStory(Story.this,"back-#FFFFFF~Radius-60-60-60-60-60-60-60-60-60~Stroke-1-#001F1F-0-0"));
        d3.setBackground(CreateTheme.CCREATEStory(Story.this,"back-#FFFFFF~Radius-60-60-60-60-60-60-60-60-60~Stroke-1-#001F1F-0-0"));
        d4.setBackground(CreateTheme.CCREATEStory(Story.this,"back-#FFFFFF~Radius-60-60-60-60-60-60-60-60-60~Stroke-1-#001F1F-0-0"));
        ADDQuize.setBackground(CreateTheme.CCREATEStory(Story.this,"back-#FFFFFF~Radius-60-60-60-60-60-60-60-60-60~Stroke-1-#001F1F-0-0"));

        final Button  b1 = dialoglayout.findViewById(R.id.SA);
        final Button  b2 = dialoglayout.findViewById(R.id.SB);
        final Button  b3 = dialoglayout.findViewById(R.id.SC);
        b3.setVisibility(View.GONE);
        final Button  b4 = dialoglayout.findViewById(R.id.SD);
        b4.setVisibility(View.GONE);

       b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
Vibrate(10);
// Every selector rewrites all four tags, including on hidden buttons, so exactly one button is
// "ACTIVE" at a time.
b1.setTag("ACTIVE");
b2.setTag("");
b3.setTag("");
b4.setTag("");

b1.setTextColor(Color.WHITE);
b1.setBackgroundResource(R.drawable.circle_shape_quize2);
b2.setTextColor(Color.BLACK);
b2.setBackgroundResource(R.drawable.circle_shape_quize1);
b3.setTextColor(Color.BLACK);
b3.setBackgroundResource(R.drawable.circle_shape_quize1);
b4.setTextColor(Color.BLACK);
b4.setBackgroundResource(R.drawable.circle_shape_quize1);
            }
        });

        // Must come after b1's listener is set, or nothing happens. It starts the quiz with b1
        // selected and also vibrates once on creation.
        b1.callOnClick();

        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate(10);
                b1.setTag("");
                b2.setTag("ACTIVE");
                b3.setTag("");
                b4.setTag("");

                b1.setTextColor(Color.BLACK);
                b1.setBackgroundResource(R.drawable.circle_shape_quize1);
                b2.setTextColor(Color.WHITE);
                b2.setBackgroundResource(R.drawable.circle_shape_quize2);
                b3.setTextColor(Color.BLACK);
                b3.setBackgroundResource(R.drawable.circle_shape_quize1);
                b4.setTextColor(Color.BLACK);
                b4.setBackgroundResource(R.drawable.circle_shape_quize1);
            }
        });

        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate(10);
                b1.setTag("");
                b2.setTag("");
                b3.setTag("ACTIVE");
                b4.setTag("");

                b1.setTextColor(Color.BLACK);
                b1.setBackgroundResource(R.drawable.circle_shape_quize1);
                b2.setTextColor(Color.BLACK);
                b2.setBackgroundResource(R.drawable.circle_shape_quize1);
                b3.setTextColor(Color.WHITE);
                b3.setBackgroundResource(R.drawable.circle_shape_quize2);
                b4.setTextColor(Color.BLACK);
                b4.setBackgroundResource(R.drawable.circle_shape_quize1);
            }
        });

        b4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Vibrate(10);
                b1.setTag("");
                b2.setTag("");
                b3.setTag("");
                b4.setTag("ACTIVE");

                b1.setTextColor(Color.BLACK);
                b1.setBackgroundResource(R.drawable.circle_shape_quize1);
                b2.setTextColor(Color.BLACK);
                b2.setBackgroundResource(R.drawable.circle_shape_quize1);
                b3.setTextColor(Color.BLACK);
                b3.setBackgroundResource(R.drawable.circle_shape_quize1);
                b4.setTextColor(Color.WHITE);
                b4.setBackgroundResource(R.drawable.circle_shape_quize2);
            }
        });


        d1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The watchers only ever show the button. Clearing an option does not hide it
                // again.
                if(d1.getText().length()>=1 && d2.getText().length()>=1){
                    ADDQuize.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        d2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(d1.getText().length()>=1 && d2.getText().length()>=1){
                    ADDQuize.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        d3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // d4 has no watcher. Once the fourth option is shown, only an edit to d1, d2 or d3
                // with all three filled brings the button back, and clicking it again only reshows
                // d4.
                if(d1.getText().length()>=1 && d2.getText().length()>=1 && d3.getText().length()>=1){
                    ADDQuize.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ADDQuize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
// when the button click already 3 question go to D4 if not go to D3
                Vibrate(10);


                ADDQuize.setVisibility(View.GONE);
                if(d1.getText().length()>=1 && d2.getText().length()>=1 && d3.getText().length()>=1){
                    d4.setVisibility(View.VISIBLE);
                    // Select-all on focus makes typing replace any text already in the new option.
                    d4.setSelectAllOnFocus(true); d4.requestFocus();  d4.selectAll(); b4.setVisibility(View.VISIBLE); }
                else {
                    if(d1.getText().length()>=1 && d2.getText().length()>=1){
                        d3.setVisibility(View.VISIBLE);
                        d3.setSelectAllOnFocus(true);   d3.requestFocus();  d3.selectAll();
                        b3.setVisibility(View.VISIBLE);}
                }

            }
        });


        // 300dp wide and centred horizontally with a 20dp top margin. The bottom margin of 7 is
        // raw pixels, not dp.
        RelativeLayout.LayoutParams layoutParamsQ = new RelativeLayout.LayoutParams(convertDpToPixel(300), ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParamsQ.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
        layoutParamsQ.setMargins(0, convertDpToPixel(20),0,7);
        dialoglayout.setLayoutParams(layoutParamsQ);

        lay.addView(dialoglayout);
        // Only the card root drags here. The option fields keep normal touch handling so they stay
        // editable.
        dialoglayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                hideKeyboard(Story.this);
                dtxt.clearFocus();
                d1.clearFocus();
                d2.clearFocus();
                d3.clearFocus();
                d4.clearFocus();

                view.bringToFront();
                viewTransformation(view,event,3);
                return true;
            }
        });



    }





}
