/*
 * Shows a non-cancelable explanation dialog for one integer permission code and, when its positive
 * button is pressed, starts the matching runtime permission request or system settings screen.
 * ShowMessage uses the code twice: a first switch picks the layout, image and text, and a listener
 * switch picks the request. The two private helpers decide between prompting again and sending the
 * user to the app's settings page. State is shared through the static StartAccessFile30 flag and
 * through static members read from Sync, NumberLogin and MainFirst, which must be set before a
 * dialog is shown.
 */
package in.prirero.messenger;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * All members are static, so the class only groups the dialog builder and its two storage-request
 * helpers.
 */
public class REQPermtion {
    /**
     * Set to true only when the code 30 positive button is pressed, just before the all-files
     * access screen or its fallback request opens; nothing here resets it, so it stays true for
     * the rest of the process.
     */
    public static boolean StartAccessFile30=false;

    /**
     * Must run on a thread with a Looper, normally the UI thread, because it builds a dialog and,
     * for code -1, a Handler bound to the current thread. REQCode is passed through to most
     * permission requests, so the grant result reaches the activity's onRequestPermissionsResult
     * under that code. For code 7 it also chooses which string is copied.
     */
    public static void ShowMessage(final Activity activity,int Permission,final int REQCode){
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "Fonts/BHoma.ttf");
        LayoutInflater inflater=activity.getLayoutInflater();
        View dialogview;

        // Both layouts must contain loadmessageimage and loadmessagetext; a missing id would make
        // findViewById return null and the setTypeface call below throw.
        if(Permission==-1){
            dialogview=inflater.inflate(R.layout.messageboximage3,null);
        }else {
            dialogview=inflater.inflate(R.layout.messageboximage2,null);
        }
        AlertDialog.Builder builder=new AlertDialog.Builder(activity);
        builder.setView(dialogview);
        ImageView MessageImage=dialogview.findViewById(R.id.loadmessageimage);
        TextView MessageText=dialogview.findViewById(R.id.loadmessagetext);
        MessageText.setTypeface(typeface);
        // The dialog is created before the text switch so that case 7 can attach its neutral
        // button to it. Making it non-cancelable means back presses and outside touches do not
        // close it; only a button or the notification poll does.
        AlertDialog alertDialog=builder.create();
        alertDialog.setCancelable(false);
        String MessageFix="";
        int imageResId=0;
        // Maps each code to an image and fixed text. Codes 30 and 32 share the same case. An
        // unlisted code falls to default with image 0 and empty text.
        switch (Permission){
            case -1://notification
                imageResId=R.drawable.nothelp;
                MessageFix="پدبرای کارکرد صحیح برنامه و دریافت نوتیفکیشن بروز رسانی ها دسترسی نوتیفیکشن را فعال نمایید";
                break;
            case 0://writefile
                imageResId=R.drawable.fileaccess;
                MessageFix="برای دانلود فایل ، باید باید دسترسی برای ذخیره سازی در کارت حافظه فعال شود این دسترسی به زیب اینفو این قابلیت را خواهد داد که فایل های درخواستی شما را در کارت حافظه در پوشه Zeebinfo+ ذخیره نماید تا شما به صورت آفلاین به آن دسترسی داشته باشید";
                break;
            case 1://readfile
                imageResId=R.drawable.fileaccess;
                MessageFix="برای انتخاب فایل از کارت حافظه باید دسترسی کارت حافظه را فعال نمایید";
                break;
            case 2://mic
                imageResId=R.drawable.micaccess;
                MessageFix="برای ضبط صدا شما باید دسترسی به میکروفن را تایید نمایید";
                break;
            case 3://camera
                imageResId=R.drawable.ameraaccess;
                MessageFix="برای عکس گرفتن آنی باید دسترسی به دوربین را فعال نمایید";
                break;
            case 4://qrc
                imageResId=R.drawable.qrcameraaccess;
                MessageFix="برای اسکن QR کد باید دسترسی به دوربین را تایید نمایید";
                break;
            case 5://phone call
                imageResId=R.drawable.callaccess;
                MessageFix="برای برقرار تماس اجازه دسترسی به میکروفن لازم است تا بتوانید صحبت نمایید دسترسی به میکروفن را تایید نمایید";
                break;
            case 6://sharefile
                imageResId=R.drawable.fileaccess;
                MessageFix="برای اشتراک گذاری فایل باید دسترسی به کارت حافظه را فعال کنید تا فایل انتخاب شده توسط برنامه ارسال شود";
                break;
            case 7://ussd
                imageResId=R.drawable.ussdaccess;
                MessageFix="برای شماره گیری اتوماتیک کد USSD نیاز به دسترسی به کالر تماس میباشد همچنین شما میتوانید بدون دادن دسترسی به صورت دستی کد را شماره گیری نمایید";
                // Only code 7 gets a neutral copy button. Its listener reads the static
                // NumberLogin.AC, so that instance must exist when the button is pressed.
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "کپی کد", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For example, ShowMessage(a, 7, 27) copies RequestCodeUSSD, and any other
                        // request code copies USSD. The confirmation toast follows in both cases.
                        if(REQCode==27){
                            ClipboardManager clipboard = (ClipboardManager) Sync.C.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("label", NumberLogin.AC.RequestCodeUSSD);
                            clipboard.setPrimaryClip(clip);
                        }else {
                            ClipboardManager clipboard = (ClipboardManager) Sync.C.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("label", NumberLogin.AC.USSD);
                            clipboard.setPrimaryClip(clip);
                        }
                        ToastC.ToastShow(Sync.C,"کپی شد ! \n" +
                                "در قسمت کالر آیدی شماره گیری نمایید");
                    }
                });
                break;
            case 8://readcontact
                imageResId=R.drawable.contactlarge;
                MessageFix="برای مشاهده لیست مخاطبین شما نیاز به تایید دسترسی مخاطبین میباشد";
                break;
            case 9://barcode
                MessageFix="برای اسکن بارکد کد باید دسترسی به دوربین را تایید نمایید";
                imageResId=R.drawable.qrcameraaccess;
                break;
            case 10:
                imageResId=R.drawable.locaccess;
                MessageFix="برای دسترسی به موقعیت مکانی فعلی دسترسی به لوکشن را فعال کنید";
                break;
            case 30://manage all files
            case 32://read storage
                imageResId=R.drawable.fileaccess;
                MessageFix="برای دانلود فایل ، باید باید دسترسی برای ذخیره سازی در کارت حافظه فعال شود این دسترسی به برنامه این قابلیت را خواهد داد که فایل های درخواستی شما را در کارت حافظه در پوشه Zeebinfo+ ذخیره نماید تا شما به صورت آفلاین به آن دسترسی داشته باشید";
                break;
            case 31:
                imageResId=R.drawable.battery;
                MessageFix="برای اطلاع رسانی به موقع محتوا و عملکرد صحیح تمام بخش های برنامه حالت بدون محدودیت باطری را تایید کنید ";

                break;
            default:
                imageResId=0;
                MessageFix="";

                break;
        }
        // Resource id 0 leaves the image view without an image, which is what the default case
        // produces.
        MessageImage.setImageResource(imageResId);
        MessageText.setText(MessageFix);

        // Button styling waits for onShow because AlertDialog builds its button views only when
        // the dialog is shown. Positive and neutral get white 13sp text on custom backgrounds,
        // while the negative button keeps its default background with 11sp text.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "Fonts/BHoma.ttf");

                Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                neutralButton.setTextSize(13);
                neutralButton.setBackgroundResource(R.drawable.ripelogin2);
                neutralButton.setTextColor(Color.parseColor("#FFFFFF"));
                neutralButton.setTypeface(typeface);

                Button positiveButton= alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextSize(13);
                positiveButton.setBackgroundResource(R.drawable.ripelogin4);
                positiveButton.setTextColor(Color.parseColor("#FFFFFF"));
                positiveButton.setTypeface(typeface);

                Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setTextSize(11);
                negativeButton.setTypeface(typeface);
            }
        });

        // Each branch requests a different permission group: 0, 1 and 6 go through
        // requestPermission; 2 and 5 ask for RECORD_AUDIO; 3, 4 and 9 ask for CAMERA; 10 asks for
        // fine and coarse location together; 7 asks for CALL_PHONE; 8 asks for READ_CONTACTS. A
        // code with no branch makes the button only close the dialog.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "فعال سازی", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (Permission){
                    case 0://writeFile:
                    case 1://readFile:
                    case 6://shareFile:
                        requestPermission(activity,REQCode);
                        break;
                    case 2:
                    case 5://recordSound :
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                REQCode);
                        break;
                    case 3://camera :
                    case 9:
                    case 4://reqcode qr
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.CAMERA},
                                REQCode);
                        break;
                    case 10:
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                REQCode);
                        break;
                    case 7://ussd
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.CALL_PHONE},
                                REQCode);
                        break;
                    case 8://READ_PERMISSION_CONTACTS:
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_CONTACTS},
                                REQCode);
                        break;
                    case 30:
                        // The flag is set before any launch, so it is true whichever branch below
                        // runs.
                        StartAccessFile30=true;
                        // From API 30 all-files access is a settings toggle, not a runtime
                        // permission. The per-app page is tried first, and if starting it throws,
                        // the general all-files access list is opened. Either result comes back
                        // through onActivityResult with request code 2296. Below API 30 the two
                        // storage permissions are requested normally under request code 16, not
                        // REQCode.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse(String.format("package:%s", activity.getPackageName())));
                                activity.startActivityForResult(intent, 2296);
                            } catch (Exception e) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                activity.startActivityForResult(intent, 2296);
                            }
                        } else {
                            ActivityCompat.requestPermissions(
                                    activity,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    16
                            );
                        }
                        break;
                        case 32:
                        requestPermissionREAD(activity,REQCode);
                        break;
                    case 31:
                        // The package URI makes the system ask about exempting this app from
                        // battery optimization. The package name comes from Sync.C and the
                        // activity is started from MainFirst.AC, not from the activity parameter.
                        String packageNameAC3 = Sync.C.getPackageName();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            intent.setData(Uri.parse("package:" + packageNameAC3));
                            MainFirst.AC.startActivity(intent);
                        break;
                    case -1:
                        // Requests POST_NOTIFICATIONS through MainFirst.AC with request code 99,
                        // whatever REQCode was passed.
                        ActivityCompat.requestPermissions(MainFirst.AC,new String[]{Manifest.permission.POST_NOTIFICATIONS},99);

                        break;
                }
            }
        });
        // Code -1 gets no cancel button; every other code gets one whose empty listener relies on
        // AlertDialog closing itself after any button click.
        if(Permission!=-1) {
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "انصراف", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }else {
            // Poll until notification permission is granted, then hide the dialog
            final Handler handler=new Handler();
           // First check runs 500 ms after this call. While the permission is still missing, the
           // runnable reposts itself every 500 ms; once it is granted, the dialog is hidden and
           // polling stops. An exception is swallowed without reposting, which also ends the
           // polling.
           handler.postDelayed(new Runnable() {
               @Override
               public void run() {
                   try {
                       if (ContextCompat.checkSelfPermission(MainFirst.AC, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED){
                           alertDialog.hide();
                       }else {
                           handler.postDelayed(this,500);
                       }
                   }catch (Exception e){
                   }
               }
           },500);
        }
        // The dialog must be shown before the lookups below, because its views exist only after
        // show.
        alertDialog.show();
        TextView textView = alertDialog.findViewById(android.R.id.message);
        TextView alertTitle = alertDialog.findViewById(R.id.alertTitle);
        // button1, button2 and button3 are the platform ids of the positive, negative and neutral
        // buttons. All of these lookups must return views, since each result is used immediately.
        Button button1 = alertDialog.findViewById(android.R.id.button1);
        Button button2 = alertDialog.findViewById(android.R.id.button2);
        Button button3= alertDialog.findViewById(android.R.id.button3);
        Typeface typeface3 = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
        textView.setTypeface(typeface3);
        alertTitle.setTypeface(typeface3);
        button1.setTypeface(typeface3);
        button2.setTypeface(typeface3);
        button3.setTypeface(typeface3);

        // In night mode only the window background and the message text color change; the custom
        // view's texts keep their layout colors.
        if(Sync.Night){
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
            textView.setTextColor(Color.WHITE);}
    }

    /**
     * On API 33 and higher the granular media permissions are used, and the call returns at once
     * when all three are already granted. shouldShowRequestPermissionRationale returns false both
     * before the first request and after a permanent denial. A stored flag separates those two
     * cases.
     */
    private static void requestPermission(final Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 (API 33) or higher

            // Check if all three permissions are already granted
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                // All permissions are granted, no need to request permissions again
                return;
            }

            // Check if the permission has been denied before
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_MEDIA_IMAGES)) {
                // If the permission has been denied before, request the permission
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VIDEO,
                                Manifest.permission.READ_MEDIA_AUDIO},
                        requestCode);
            } else {
                // Check SharedPreferences for whether permission has been requested before
                SharedPreferences prefs = activity.getSharedPreferences("permission_prefs", Context.MODE_PRIVATE);
                // Only the READ_MEDIA_IMAGES key is stored, and it stands for all three media
                // permissions. Example: first call, rationale false and flag false, so the flag is
                // saved and the dialog is requested. If the user then denies permanently, the next
                // call finds rationale false and flag true and opens settings.
                boolean hasRequestedBefore = prefs.getBoolean(Manifest.permission.READ_MEDIA_IMAGES + "_requested_before", false);

                // Once the system will no longer show its own prompt, the app details page is the
                // only place the user can grant the permission, so settings open with a toast
                // explaining what to enable.
                if (hasRequestedBefore) {
                    // If permission has been requested before, direct the user to the settings
                    // The user needs to manually enable the permissions from the settings page
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package-scheme URI with this app's package name makes
                    // ACTION_APPLICATION_DETAILS_SETTINGS open this app's own page.
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivity(intent);
                    ToastC.ToastShow("از بخش دسترسی ها Permissions گزینه های عکس و ویدئو و موزیک Photo And Video فعال کنید");
                } else {
                    // Save that permission has been requested before
                    prefs.edit().putBoolean(Manifest.permission.READ_MEDIA_IMAGES + "_requested_before", true).apply();
                    // Request the permissions for the first time
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                                    Manifest.permission.READ_MEDIA_VIDEO,
                                    Manifest.permission.READ_MEDIA_AUDIO},
                            requestCode);
                }
            }

        } else {
            // Android 12 (API 32) or lower
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Below API 33 only WRITE_EXTERNAL_STORAGE is checked and requested. When it is
                // already granted, nothing happens. Otherwise rationale true leads to a request,
                // and rationale false leads to the settings page.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // If the permission has been denied before, request the permission
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            requestCode);
                } else {
                    // Otherwise direct the user to the settings
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivity(intent);
                    ToastC.ToastShow("از بخش دسترسی ها Permissions گزینه های عکس و ویدئو و موزیک Photo And Video فعال کنید");
                }
            }
        }
    }
    /**
     * Used by code 32, with the same decision as the pre-API-33 branch above but for
     * READ_EXTERNAL_STORAGE only. It checks no API level and keeps no stored flag. When the
     * permission is already granted it does nothing.
     */
    private static void requestPermissionREAD(final Activity activity, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Rationale true means an earlier prompt was denied and the system will still show
            // one, so the permission is requested again under requestCode.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // If the permission has been denied before, request the permission
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        requestCode);
            } else {
                // Otherwise direct the user to the settings
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
                ToastC.ToastShow("از بخش دسترسی ها Permissions گزینه های عکس و ویدئو و موزیک Photo And Video فعال کنید");
            }
        }
    }

}
