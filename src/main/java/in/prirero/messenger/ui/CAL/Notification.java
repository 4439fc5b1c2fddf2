/*
 * Builds and keeps showing an ongoing calendar notification for the current day. It uses a custom
 * RemoteViews layout where the date texts are drawn into bitmaps with fonts from the app assets.
 * The static IDDAY remembers the id last posted, so repeat calls on the same day return early and
 * a new day cancels the old entry first. The small icon is picked by day number and the colours by
 * the night-mode setting. The result is posted only when a Service is passed: through
 * startForeground, or through a plain notify when the app is exempt from battery optimization.
 */
package in.prirero.messenger.ui.CAL;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import in.prirero.messenger.DateTimeCAL;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;

public class Notification extends android.app.Notification {
    /**
     * Id of the notification posted last, shared by every call in the process. It starts at 0, so
     * after a process restart the first call never returns early.
     */
    public static int IDDAY;
    /**
     * Builder of the most recent calendar notification, replaced on every call that gets past the
     * early return.
     */
    public static NotificationCompat.Builder builder;
    public static ComponentName mReceiverComponent;
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean getActiveNotification(Context context,int idnotifi) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
        for(StatusBarNotification notification : activeNotifications) {
            if(notification.getId() == idnotifi) {
                return true;
            }
        }
        return false;
    }
    /**
     * day must be an integer (1 to 31 selects an icon) and pm must contain at least one '-'. Any
     * failure in the outer try, such as a bad number or colour string, silently drops the whole
     * update.
     */
    public static void Notification(Context context,String day, String color, String month, String pm, Bitmap image, Service ser){
        try {
            // The notification id is the integer in the third '-' separated field of the current
            // date string, so a value whose third field is 17 gives id 17. If that field holds
            // anything more than digits, parseInt throws and nothing is posted.
            int idCustom = Integer.parseInt((DateTimeCAL.getNowDateTime()).split("-")[2]);
            /////////کنترل روی ارسال مجدد نوتیفی///////////////////////////////////
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Returns early only when both hold: the same id is still showing and IDDAY
                    // matches it. If the user dismissed it, or the process restarted, it is
                    // rebuilt. Errors here fall through to a repost.
                    if (getActiveNotification(context, idCustom)) {
                        if (IDDAY == idCustom) {
                            return;
                        }
                    }
                }
            } catch (Exception ignored){
            }
            Intent intent = new Intent(context.getApplicationContext(), Calender.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                NotificationManagerCompat notificationManager2 = NotificationManagerCompat.from(context);
                // Cancels the previous day's entry before IDDAY is overwritten. Moving this after
                // the assignment would cancel the new id instead, leaving yesterday's notification
                // on screen.
                notificationManager2.cancel(IDDAY);
            } catch (Exception ignored){
            }
            IDDAY = idCustom;
            // The day id doubles as the request code, so each day gets its own PendingIntent.
            // FLAG_IMMUTABLE keeps the intent fixed once created.
            PendingIntent contentIntent = PendingIntent.getActivity(context, idCustom, intent, PendingIntent.FLAG_IMMUTABLE);
            // This per-day channel id is replaced by "99" further down on API 26 and newer.
            builder = new NotificationCompat.Builder(context,idCustom + "");
            int type=0;
            builder.setOngoing(true);
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            // A day outside 1 to 31 matches no case and leaves imagCAL at 0 for both the status
            // icon and the layout image.
            type= Integer.parseInt(day);
            int imagCAL=0;
            switch(type) {
                case (1):
                    imagCAL=R.drawable.a1;
                    break;
                case (2):
                    imagCAL=R.drawable.a2;
                    break;
                case (3):
                    imagCAL=R.drawable.a3;
                    break;
                case (4):
                    imagCAL=R.drawable.a4;
                    break;
                case (5):
                    imagCAL=R.drawable.a5;
                    break;
                case (6):
                    imagCAL=R.drawable.a6;
                    break;
                case (7):
                    imagCAL=R.drawable.a7;
                    break;
                case (8):
                    imagCAL=R.drawable.a8;
                    break;
                case (9):
                    imagCAL=R.drawable.a9;
                    break;
                case (10):
                    imagCAL=R.drawable.a10;
                    break;
                case (11):
                    imagCAL=R.drawable.a11;
                    break;
                case (12):
                    imagCAL=R.drawable.a12;
                    break;
                case (13):
                    imagCAL=R.drawable.a13;
                    break;
                case (14):
                    imagCAL=R.drawable.a14;
                    break;
                case (15):
                    imagCAL=R.drawable.a15;
                    break;
                case (16):
                    imagCAL=R.drawable.a16;
                    break;
                case (17):
                    imagCAL=R.drawable.a17;
                    break;
                case (18):
                    imagCAL=R.drawable.a18;
                    break;
                case (19):
                    imagCAL=R.drawable.a19;
                    break;
                case (20):
                    imagCAL=R.drawable.a20;
                    break;
                case (21):
                    imagCAL=R.drawable.a21;
                    break;
                case (22):
                    imagCAL=R.drawable.a22;
                    break;
                case (23):
                    imagCAL=R.drawable.a23;
                    break;
                case (24):
                    imagCAL=R.drawable.a24;
                    break;
                case (25):
                    imagCAL=R.drawable.a25;
                    break;
                case (26):
                    imagCAL=R.drawable.a26;
                    break;
                case (27):
                    imagCAL=R.drawable.a27;
                    break;
                case (28):
                    imagCAL=R.drawable.a28;
                    break;
                case (29):
                    imagCAL=R.drawable.a29;
                    break;
                case (30):
                    imagCAL=R.drawable.a30;
                    break;
                case (31):
                    imagCAL=R.drawable.a31;
                    break;
            }
            builder.setSmallIcon(imagCAL);
            builder.setContentIntent(contentIntent);
            RemoteViews notificationlayoutExpanded = new RemoteViews(
                    context.getPackageName(),
                    R.layout.notification_calender);
            notificationlayoutExpanded.setImageViewResource(R.id.imagenumber,imagCAL);
            // pm is split on '-': the first part is drawn with the acem font and the second with
            // BHoma. A value without '-' makes pmdata[1] throw and aborts the post.
            String[] pmdata = pm.split("-");
            int colortheme;
            Bitmap imageCal;
            //*************************************************************************************************** روز
            if (!isDarkThemeOn()) {
                colortheme = Sync.C.getResources().getColor(android.R.color.primary_text_light);
                notificationlayoutExpanded.setInt(R.id.imagenumber, "setBackgroundResource", R.drawable.calenderblack);
                // Color.parseColor throws on a malformed colour string, which ends the whole
                // method through the outer catch.
                imageCal = getFontBitmap(context, month, Color.parseColor(color), 20, "BHoma");
                notificationlayoutExpanded.setInt(R.id.backno, "setBackgroundResource", R.drawable.calenderallback);
            }else{
                colortheme = Sync.C.getResources().getColor(android.R.color.primary_text_dark);
                notificationlayoutExpanded.setInt(R.id.imagenumber, "setBackgroundResource", R.drawable.calenderwhite);
                imageCal = getFontBitmap(context, month, colortheme, 20, "BHoma");
                notificationlayoutExpanded.setInt(R.id.backno, "setBackgroundResource", R.drawable.calenderallbackblack);
            }
            //*************************************************************************************************** متا دیتا
            Bitmap imagePm1 = getFontBitmap(context, pmdata[0], colortheme, 13, "acem");
            // 5 * 3 is simply 15 dp, slightly larger than the 13 dp used for the first part.
            Bitmap imagePm2 = getFontBitmap(context, pmdata[1], colortheme, 5 * 3, "BHoma");
            //*************************************************************************************************** حمل بیت مد
            notificationlayoutExpanded.setImageViewBitmap(R.id.txttitle1, imageCal);
            notificationlayoutExpanded.setImageViewBitmap(R.id.txttitle3, imagePm1);
            notificationlayoutExpanded.setImageViewBitmap(R.id.txttitle2, imagePm2);
            // Tints the day-number image with the caller's colour in both themes.
            notificationlayoutExpanded.setInt(R.id.imagenumber, "setColorFilter", Color.parseColor(color));
            if(image!=null) {
                notificationlayoutExpanded.setImageViewBitmap(R.id.imagenumber2, image);
            }
            // The same RemoteViews serves as both the collapsed and the expanded view, so both
            // look identical.
            builder.setCustomContentView(notificationlayoutExpanded);
            builder.setCustomBigContentView(notificationlayoutExpanded);
            // 2 equals PRIORITY_MAX. It only matters below API 26, where there are no channels.
            builder.setPriority(2);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name ="تقویم Acme";
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Channel "99" is created silently with no lights and no vibration.
                    // Re-creating an existing channel id does not change its importance, which the
                    // user may already have edited.
                    NotificationChannel channelSMS = new NotificationChannel("99", name, NotificationManager.IMPORTANCE_DEFAULT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        channelSMS.setBlockable(true);
                    }
                    channelSMS.setSound(null, null);
                    channelSMS.setDescription("نمایش تقویم");
                    channelSMS.enableLights(false);
                    channelSMS.enableVibration(false);
                    channelSMS.setLockscreenVisibility(VISIBILITY_PUBLIC);
                    builder.setChannelId("99");
                    notificationManager.createNotificationChannel(channelSMS);
                }
            }catch (Exception ignored){
            }
            // Without a Service nothing is posted; only the static builder is refreshed.
            if(ser!=null) {
                String packageName = ser.getPackageName();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // API 34 requires a foreground service type on startForeground; data sync is
                    // the one used here.
                    ser.startForeground(idCustom, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PowerManager powerManager = (PowerManager) ser.getSystemService(Context.POWER_SERVICE);
                    // When the app is exempt from battery optimization a normal notify is enough.
                    // Otherwise the service is promoted to the foreground with the same
                    // notification, so it keeps running.
                    if (powerManager.isIgnoringBatteryOptimizations(packageName))
                        notificationManager.notify(idCustom, builder.build());
                    else
                        ser.startForeground(idCustom, builder.build());
                } else {
                    ser.startForeground(idCustom, builder.build());
                }
            }
        } catch (Exception ignored){
        }
    }
    /**
     * Reads the night bit of the uiMode through Sync.C's resources. Any exception counts as light
     * mode.
     */
    static boolean isDarkThemeOn() {
        try {
            if ((Sync.C.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                return true;
            }else{
                return false;
            }
        } catch (Exception e) { }
        return false;
    }
    /**
     * A BitmapDrawable that already holds a bitmap returns it directly. Other drawables are
     * rendered onto a new ARGB bitmap at their intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        // Drawables without an intrinsic size, such as a ColorDrawable reporting -1, get a 1x1
        // bitmap, because createBitmap rejects sizes of zero or less.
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
     * fontSizeSP is converted as dp, not sp, so the user's font-scale setting has no effect.
     * Example at density 2.0 with 20: 40 px text, 4 px padding each side, height 53 px, baseline
     * at y = 40, leaving 13 px below it for descenders.
     */
    public static Bitmap getFontBitmap(Context context, String text, int color, float fontSizeSP, String fontfamilay) {
        int fontSizePX = convertDiptoPix(context, fontSizeSP);
        int pad = (fontSizePX / 9);
        Paint paint = new Paint();
        // The font is loaded from assets "Fonts/<name>.ttf" on every call. A missing file throws,
        // and the caller's catch drops the notification.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Fonts/" + fontfamilay + ".ttf");
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setColor(color);
        paint.setTextSize(fontSizePX);
        int textWidth = (int) (paint.measureText(text) + pad * 2);
        int height = (int) (fontSizePX / 0.75);
        // The width is the measured text plus both paddings. Empty text with a pixel size under 9
        // gives width 0, which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(textWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, pad, fontSizePX, paint);
        return bitmap;
    }
    /**
     * Truncates toward zero, for example 13 dp at density 1.5 gives 19.5, returned as 19.
     */
    public static int convertDiptoPix(Context context, float dip) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }
}
