/*
 * Builds and posts one reminder notification per construction, using a custom layout whose title
 * and text are drawn into white bitmaps. The numeric tag serves as both the PendingIntent request
 * code and the notification id, so a later reminder with the same tag replaces the earlier one.
 * The type value picks the compat priority and, on API 26 and newer, a per-type channel. Types
 * below 2 also play a bundled alarm sound and open a dialog window through showPopup. The bitmap
 * and unit helpers at the end match those of the calendar notification.
 */
package in.prirero.messenger.ui.CAL;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import in.prirero.messenger.R;

public class NotificationAlarm extends android.app.Notification {
    /**
     * Holds the builder of the last reminder built, overwritten by each new instance.
     */
    public static NotificationCompat.Builder builder;
    public static ComponentName mReceiverComponent;
    /**
     * The constructor posts the notification as a side effect. Any failure outside the sound
     * block, such as a non-numeric tag or a bad colour, silently drops it.
     */
    public NotificationAlarm(String iduser, Context context, String id, String tag, String color, String day, String pm, int type){
        try {
            Intent intent = new Intent(context.getApplicationContext(), ReminderDetails.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("IDUser",iduser);
            intent.putExtra("ID", id);
            // tag must parse as an int, and the same value is reused as the notification id when
            // it is finally posted.
            PendingIntent contentIntent = PendingIntent.getActivity(context, Integer.parseInt(tag), intent, PendingIntent.FLAG_IMMUTABLE);
            // The tag-based channel id is replaced by type + "T" on API 26 and newer.
            builder = new NotificationCompat.Builder(context,tag + "");
            builder.setOngoing(false);
            // Unlike the calendar entry, a reminder can be swiped away and disappears when tapped.
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.bellcal);
            builder.setContentIntent(contentIntent);
            RemoteViews notificationlayoutExpanded = new RemoteViews(
                    context.getPackageName(),
                    R.layout.notification_alarm);
            notificationlayoutExpanded.setImageViewResource(R.id.imagenumber,R.drawable.bellcal);
            // Newlines become spaces and anything past 40 characters is cut with "..." added. A
            // 50-character note becomes 43 characters, and "0" means no text at all.
            pm=pm.replace("\n"," ");
            if(pm.length()>40){
                pm=pm.substring(0,40)+"...";
            }
            if(pm.equals("0")){
                pm="";
            }
            Bitmap imagePm1 = getFontBitmap(context, day, Color.WHITE, 20, "BHoma");
            Bitmap imagePm2 = getFontBitmap(context, pm, Color.WHITE, 5*3, "BHoma");
            notificationlayoutExpanded.setImageViewBitmap(R.id.txttitle1, imagePm1);
            notificationlayoutExpanded.setImageViewBitmap(R.id.txttitle2, imagePm2);
            // Colours the line view with the caller's colour; an invalid string aborts the post.
            notificationlayoutExpanded.setInt(R.id.LineC,"setBackgroundColor", Color.parseColor(color));
            builder.setCustomContentView(notificationlayoutExpanded);
            // Type 3 gives low priority, type 2 default, and every other value, including 0, 1 or
            // negative numbers, high.
            if(type == 3){
                builder.setPriority(PRIORITY_LOW);
            } else if(type == 2){
                builder.setPriority(PRIORITY_DEFAULT);
            }else{
                builder.setPriority(PRIORITY_HIGH);
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channelSMS2 = null;
                    // One channel per type, for example type 1 uses "1T". Any type other than 2 or
                    // 3 gets its own id but the level-1 settings. Importance only applies when a
                    // channel is first created.
                    String ID = type + "T";
                    if(type == 3){
                        channelSMS2 = new NotificationChannel(ID, "هشدار آلارم LEVEL 3", NotificationManager.IMPORTANCE_LOW);
                        channelSMS2.setImportance(NotificationManager.IMPORTANCE_LOW);
                        channelSMS2.enableVibration(false);
                        channelSMS2.setSound(null, null);
                    } else if(type == 2){
                        // Created as MIN but raised to DEFAULT before registration, so a new "2T"
                        // channel is registered at default importance.
                        channelSMS2 = new NotificationChannel(ID, "هشدار آلارم LEVEL 2", NotificationManager.IMPORTANCE_MIN);
                        channelSMS2.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                        channelSMS2.enableVibration(false);
                        channelSMS2.setSound(null, null);
                    }else{
                        channelSMS2 = new NotificationChannel(ID, "هشدار آلارم LEVEL 1", NotificationManager.IMPORTANCE_HIGH);
                        builder.setPriority(PRIORITY_MAX);
                        // The channel stays silent even at high importance; the sound comes from
                        // the Ringtone played below instead.
                        channelSMS2.setSound(null, null);
                        channelSMS2.enableLights(true);
                        channelSMS2.enableVibration(true);
                        channelSMS2.setLightColor(Color.RED);
                        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            channelSMS2.setAllowBubbles(true);
                        }
                        channelSMS2.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    }
                    channelSMS2.setDescription(day);
                    channelSMS2.setLockscreenVisibility(VISIBILITY_PUBLIC);
                    builder.setChannelId(ID);
                    notificationManager.createNotificationChannel(channelSMS2);
                }
            }catch (Exception ignored){
            }
            // Only types below 2 sound the alarm and show the popup. A type of 5 gets high
            // priority but stays silent. Errors here are printed and do not stop the notify that
            // follows.
            if(type < 2) {
                try {
                    // Points at the bundled raw alarm file through an android.resource URI built
                    // from the package name and resource id.
                    Uri soundUri = Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + R.raw.alarmcal );
                    Ringtone ringtone = RingtoneManager.getRingtone(context,soundUri );
                    ringtone.setStreamType(AudioManager.STREAM_ALARM);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        ringtone.setVolume(100);
                    }
                    ringtone.play();
                    // The popup opens only after playback started without throwing.
                    showPopup(context, day, pm, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Posted last, so the channel already exists when the notification refers to it.
            notificationManager.notify(Integer.parseInt(tag), builder.build());
        } catch (Exception ignored){
        }
    }
    /**
     * Shows an alert dialog with the title and text in the BHoma font and a single close button.
     * With top true it first tries an application-overlay window.
     */
    public static void showPopup(Context context, String title, String pm, boolean top) {
        try{
            final AlertDialog mylist = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.myDialog)).create();
            mylist.setCancelable(true);
            // Buttons are styled in onShow because AlertDialog only creates them once it is shown;
            // earlier they would be null.
            mylist.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Typeface latinFont = Typeface.createFromAsset(context.getAssets(), "Fonts/BHoma.ttf");
                    Button positiveButton = mylist.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setTextSize(15);
                    positiveButton.setBackgroundColor(Color.parseColor("#006335"));
                    positiveButton.setTextColor(Color.parseColor("#FFFFFF"));
                    positiveButton.setTypeface(latinFont);
                    Button negativeButton = mylist.getButton(DialogInterface.BUTTON_NEGATIVE);
                    negativeButton.setTextSize(15);
                    negativeButton.setBackgroundColor(Color.parseColor("#7C1700"));
                    negativeButton.setTextColor(Color.parseColor("#ffffff"));
                    negativeButton.setTypeface(latinFont);
                }
            });
            LayoutInflater inflater =mylist.getLayoutInflater();
            final View dialogLayout = inflater.inflate(R.layout.abb2, null);
            TextView t1 = dialogLayout.findViewById(R.id.t1);
            TextView t2 = dialogLayout.findViewById(R.id.t2);
            Typeface face=Typeface.createFromAsset(t1.getContext().getAssets(),"Fonts/BHoma.ttf");
            t1.setTypeface(face);
            t2.setTypeface(face);
            t1.setText(title);
            t2.setText(pm);
            mylist.setButton(DialogInterface.BUTTON_NEGATIVE, "بستن", new DialogInterface.OnClickListener(){
                @Override
                public void onClick (DialogInterface dialog,int which){
                }
            });
            // Starts as a system-alert window. The overlay type set below replaces it only when
            // top is true.
            mylist.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            try{
                mylist.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                mylist.setView(dialogLayout);
                if(top){
                    mylist.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
                mylist.show();
            }catch (Exception err){
                // If showing as an overlay fails, it retries once with top false. That retry keeps
                // the system-alert type, and a second failure is swallowed with no further
                // recursion.
                if(top) {
                    showPopup(context, title, pm, false);
                }
            }
        }
        catch (Exception error){
        }
    }
    /**
     * Same conversion as in the calendar notification: an existing bitmap is returned, and
     * sizeless drawables fall back to a 1x1 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    /**
     * Text is sized in dp, padded by a ninth of the pixel size on each side, and given a height of
     * size / 0.75 with the baseline at the size. For example, 15 dp at density 3 gives 45 px text,
     * 5 px padding and a height of 60.
     */
    public static Bitmap getFontBitmap(Context context, String text, int color, float fontSizeSP, String fontfamilay) {
        int fontSizePX = convertDiptoPix(context, fontSizeSP);
        int pad = (fontSizePX / 9);
        Paint paint = new Paint();
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Fonts/" + fontfamilay + ".ttf");
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setColor(color);
        paint.setTextSize(fontSizePX);
        int textWidth = (int) (paint.measureText(text) + pad * 2);
        int height = (int) (fontSizePX / 0.75);
        Bitmap bitmap = Bitmap.createBitmap(textWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, pad, fontSizePX, paint);
        return bitmap;
    }
    /**
     * Converts dp to pixels with the display density and truncates the fraction toward zero.
     */
    public static int convertDiptoPix(Context context, float dip) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }
}
