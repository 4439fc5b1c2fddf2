package in.prirero.messenger.ui.result;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import in.prirero.messenger.CreateTheme;
import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MyApp;
import in.prirero.messenger.R;
import in.prirero.messenger.ShimmerDrawable;
import in.prirero.messenger.Sync;
import in.prirero.messenger.opener;
import in.prirero.messenger.ui.social.MainQ;
import in.prirero.messenger.ui.story.StoryLoader;
import in.prirero.messenger.ui.story.StoryView;
import java.util.Random;

public class AdapterALL extends ArrayAdapter<ListAD.MenuResult> {


    /**
     * Refresh loops started by FunUpdate keep running only for views whose TAGTET tag ID equals
     * this value. A new random value is drawn each time the process starts.
     */
    public static int KEYS = new Random().nextInt();

    public Handler handler;
    double width;

    /**
     * Polls by re-posting itself every TimeSec milliseconds. The loop ends when the activity is
     * finishing, when the tag ID differs from KEYS, or on any exception, including a context that
     * is not an Activity or a tag that is not a TAGTET. Each call stores a new Handler in the
     * field, so the field holds only the latest one.
     */
    public void FunUpdate(final TextView t, final int TimeSec, final String Fun, final String data) {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {

                    // Checked first so that a closed screen ends the loop before any download
                    // starts.
                    if ((((Activity) t.getContext())).isFinishing()) {
                        return;
                    }
                    ListAD.TAGTET mTag = (ListAD.TAGTET) t.getTag();
                    // A view retagged with a different ID ends its loop here.
                    if (mTag.ID != KEYS) return;

                    // While the app is inactive the download is skipped, but the loop still
                    // re-arms, so refreshing resumes once the app is active again.
                    if (MyApp.ActiveApp)
                        Data.DownloadStringSetTextView(Fun, data, t);

                    // Re-arms the loop. It continues only as long as this line is reached.
                    FunUpdate(t, TimeSec, Fun, data);
                } catch (Exception ignored) {

                }


            }
        }, TimeSec);
    }


    /**
     * Loads src into v with Glide and returns the user ID taken from the URL. It returns "0" for
     * non-user images or when parsing fails before the ID is set. Round 0 means plain, 50 means
     * circle crop, and any other value is a corner radius.
     */
    public static String SETImage(Context c, final ImageView v, String src, Drawable front, int Round) {

        String finalIDUser = "0";
        try {
            if (src.indexOf("/ImageUser/", 0) < 0) finalIDUser = "0";
            else {
                int width = v.getLayoutParams().width;
                // user avatars are always drawn as circles
                Round = 50;
                double d = (double) width;
                // Padding is 10% of the layout-param width, for example a width of 200 gives 20 on
                // each side.
                final int finalPadding = (int) ((double) (d / 100.0D) * 10.0D);
                int type;

                AppCompatResources.getDrawable(c, R.drawable.avatar);
                String[] arr = src.split("/");

                // For ".../ImageUser/123_abc.jpg#STORY-5", the last segment is
                // "123_abc.jpg#STORY-5", so the ID is "123".
                finalIDUser = (arr[arr.length - 1]).split("_")[0];
                final String ID = finalIDUser;

                // type 1 is an unseen story with an animated ring, 0 is a seen story with a static
                // ring, and -1 means no ring and a click opens the profile.
                if (src.indexOf("#STORY", 0) >= 0) {

                    int ret = StoryLoader.RetCode(ID);

                    // A RetCode of 0 counts as unseen. Otherwise ret is compared with the number
                    // after "#STORY-", and ret >= that number counts as seen. A blocked ID always
                    // gets -1. A missing or non-numeric suffix throws into the outer catch, which
                    // skips the ring, the click handler and the suffix removal below.
                    if (ret != 0) {
                        // The block list is loaded lazily when empty, and the match is a substring
                        // test against the whole list.
                        if (MainQ.BLOCK.equals("")) MainQ.BLOCKLoad();
                        if (MainQ.BLOCK.indexOf(ID, 0) < 0) {
                            if (ret >= Integer.parseInt((src.split("#STORY-"))[1]))
                                type = 0;
                            else type = 1;
                        }
                        else
                            type = -1;
                    }
                    else type = 1;

                    // Strips the marker so that Glide loads and caches the plain URL.
                    src = (src.split("#STORY"))[0];


                    if (type == 1) {
                        v.setPadding(finalPadding, finalPadding, finalPadding, finalPadding);
                        v.setBackgroundResource(R.drawable.storyd);
                        // The background just set must be an AnimationDrawable, or this cast
                        // throws.
                        AnimationDrawable drawable = (AnimationDrawable) v.getBackground();
                        drawable.start();
                    } else if (type == 0) {
                        v.setPadding(finalPadding, finalPadding, finalPadding, finalPadding);
                        v.setBackgroundResource(R.drawable.storyd100);
                    } else {
                        v.setPadding(0, 0, 0, 0);
                        v.setBackground(null);
                    }
                } else {
                    type = -1;
                    v.setPadding(0, 0, 0, 0);
                    v.setBackground(null);
                }

                final Context finalContext = c;
                final int finalType = type;
                try {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            try {
                                // Opening a story switches the ring to the static seen drawable
                                // right away.
                                if (finalType == 1 || finalType == 0) {
                                    v.setPadding(finalPadding, finalPadding, finalPadding, finalPadding);
                                    v.setBackgroundResource(R.drawable.storyd100);
                                    Intent i = new Intent(finalContext, StoryView.class);
                                    i.putExtra("ID", ID + "");
                                    finalContext.startActivity(i);
                                } else opener.OpenProfile(ID);
                            } catch (Exception ignored) {

                            }
                        }
                    });
                } catch (Exception ignored) {

                }

            }
        } catch (Exception ignored) {

        }
        try {
            // Every load uses the constant signature "1", so changing it changes the cache key of
            // every image loaded here.
            if (Round == 0) {
                Glide.with(c)
                        .load(src)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(new ObjectKey("1"))
                        .placeholder(Loading())
                        .into(v);
            } else if (Round == 50) {

                Glide.with(c)
                        .load(src)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(new ObjectKey("1"))
                        .placeholder(LoadingLoad(c))
                        .circleCrop()
                        .into(v);

            } else {
                Glide.with(c)
                        .load(src)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(new ObjectKey("1"))
                        .placeholder(Loading())
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(Round)))
                        .into(v);

            }
        } catch (Exception ignored) {

        }

        return finalIDUser;
    }


    public static Drawable Loading() {

        return ShimmerDrawable.create();
    }


    public static CircularProgressDrawable LoadingLoad(Context c) {
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(c);

        try {
            // On Q and above the BlendMode filter is used, and below it the PorterDuff overload.
            // The spinner is white in night mode and black otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                circularProgressDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Sync.Night ? Color.WHITE : Color.BLACK, BlendModeCompat.SRC_ATOP));
            else
                circularProgressDrawable.setColorFilter(Sync.Night ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_ATOP);

        } catch (Exception ignored) {

        }

        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();
        return circularProgressDrawable;
    }

    /**
     * Column 5 of the TFriend row decides the dialog: "3" is our own pending request, "2" is an
     * incoming request, and anything else is treated as following. With no row, a request is sent
     * and a row with state '1' is inserted, so the next click offers Unfollow.
     */
    View.OnClickListener ClickButtonFollow(String id, TextView bcc) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonEffect(view);

                // quotes doubled so the id stays inside its SQL literal
                String sqlId = String.valueOf(id).replace("'", "''");

                Cursor cl = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TFriend where IDSeter='" + sqlId + "'");
                AlertDialog dialog;
                if (cl.getCount() != 0) {
                    cl.moveToFirst();

                    if (cl.getString(5).equals("3")) {
                        // own pending request: offer to cancel it
                        dialog = new AlertDialog.Builder(getContext())
                                .setTitle("سوال").setCancelable(false)
                                .setMessage("آیا میخواهید درخواست را لغو کنید")
                                .setNegativeButton("لغو درخواست", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Sync.Send("AcceptFriend~" + id + "~0~");

                                        DataBase.RunQuery(Sync.RUNIDUSER, "delete from TFriend where IDSeter='" + sqlId + "'");

                                        bcc.setBackground(CreateTheme.CCREATEStory(null, "back-#0056CB~Radius-80-80-80-80-80-80-80-80-80"));
                                        bcc.setText("Follow");
                                        bcc.setTextColor(Color.parseColor("#ffffff"));

                                    }
                                })
                                .setIcon(R.drawable.informaion).show();


                    } else if (cl.getString(5).equals("2")) {
                        // incoming follow request: accept, refuse or leave pending
                        dialog = new AlertDialog.Builder(getContext())
                                .setTitle("سوال").setCancelable(false)
                                .setMessage("آیا میخواهید درخواست Follow را تایید کنید ؟")
                                .setPositiveButton("Accept Follow",

                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Only the type-2 row is removed. The re-query then
                                                // shows "following" if another row for this ID
                                                // remains, and "Follow" otherwise.
                                                DataBase.RunQuery(Sync.RUNIDUSER, "delete from TFriend where IDSeter='" + sqlId + "' and Type='2'");

                                                Sync.Send("AcceptFriend~" + id + "~1~");


                                                Cursor c1 = DataBase.RunQueryWithResult(Sync.RUNIDUSER, "select * from TFriend where IDSeter='" + sqlId + "'");

                                                if (c1.getCount() != 0) {
                                                    bcc.setBackground(CreateTheme.CCREATEStory(null, "back-#ffffff~Radius-80-80-80-80-80-80-80-80-80"));
                                                    bcc.setText("following");
                                                    bcc.setTextColor(Color.parseColor("#0056CB"));

                                                } else {
                                                    bcc.setBackground(CreateTheme.CCREATEStory(null, "back-#0056CB~Radius-80-80-80-80-80-80-80-80-80"));
                                                    bcc.setText("Follow");
                                                    bcc.setTextColor(Color.parseColor("#ffffff"));

                                                }

                                            }
                                        }).setNegativeButton("unFollow", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Sync.Send("AcceptFriend~" + id + "~0~");

                                        DataBase.RunQuery(Sync.RUNIDUSER, "delete from TFriend where IDSeter='" + sqlId + "'");

                                        bcc.setBackground(CreateTheme.CCREATEStory(null, "back-#0056CB~Radius-80-80-80-80-80-80-80-80-80"));
                                        bcc.setText("Follow");
                                        bcc.setTextColor(Color.parseColor("#ffffff"));
                                    }
                                }).setNeutralButton("در انتظار", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(R.drawable.informaion).show();


                    } else {
                        // already following: offer to unfollow
                        dialog = new AlertDialog.Builder(getContext())
                                .setTitle("سوال").setCancelable(false)
                                .setMessage("آیا میخواهید Unfollow کنید ؟")
                                .setPositiveButton("Unfollow",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Sync.Send("RemoveFriend~" + id + "~1~");

                                                DataBase.RunQuery(Sync.RUNIDUSER, "delete from TFriend where IDSeter='" + sqlId + "'");

                                                bcc.setBackground(CreateTheme.CCREATEStory(null, "back-#0056CB~Radius-80-80-80-80-80-80-80-80-80"));
                                                bcc.setText("Follow");
                                                bcc.setTextColor(Color.parseColor("#ffffff"));

                                            }
                                        }).setNegativeButton("لغو", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(R.drawable.informaion).show();


                    }

                } else {

                    Sync.Send("REQFriend~" + id);
                    // The row is written right after sending, without waiting for a reply, so the
                    // next click already finds it.
                    DataBase.RunQuery(Sync.RUNIDUSER, "insert into TFriend VALUES('-1','" + sqlId + "',' ',' ',' ','1')");
                    bcc.setBackground(CreateTheme.CCREATEStory(null, "back-#ffffff~Radius-80-80-80-80-80-80-80-80-80"));
                    bcc.setText("Requested...");
                    bcc.setTextColor(Color.parseColor("#0056CB"));
                    // Returns early because no dialog was built, and the styling below needs one.
                    return;
                }

                // Styling runs after show(), since AlertDialog views can be found only once the
                // dialog is shown.
                TextView textView = dialog.findViewById(android.R.id.message);
                TextView textView1 = dialog.findViewById(R.id.alertTitle);

                Button btn1 = dialog.findViewById(android.R.id.button1);
                Button btn2 = dialog.findViewById(android.R.id.button2);
                Button btn3 = dialog.findViewById(android.R.id.button3);


                // The font is loaded from assets on every click.
                Typeface font = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
                textView.setTypeface(font);
                textView1.setTypeface(font);

                btn1.setTypeface(font);
                btn2.setTypeface(font);
                btn3.setTypeface(font);

                if (Sync.Night) {
                    dialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                    textView.setTextColor(Color.WHITE);
                }
            }
        };
    }


    /**
     * Uses system resources, so this is the full display width regardless of window size.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }


    /**
     * Divides the value by densityDpi/160, for example at 320 dpi 100 becomes 50.
     */
    public static float convertPixelsToDp(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
