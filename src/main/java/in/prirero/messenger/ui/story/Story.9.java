package in.prirero.messenger.ui.story;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.ui.result.AdapterALL;

public class Story extends AppCompatActivity implements RecycleViewSticker.ItemClickListener {

    /**
     * Typeface for the image-settings labels. While null, the views keep their default font.
     */
    Typeface tf = null;
    float d = 0.0F;
    AlertDialog dialogButton = null;
    boolean ISMAP=false;

    View.OnClickListener ClickButton() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener needs dialogButton to be set when it runs. It closes that picker
                // and clears the field before acting on the chosen kind.
                Story.this.dialogButton.hide();
                Story.this.dialogButton.dismiss();
                Story.this.dialogButton = null;
                android.app.AlertDialog dialog = null;
                // The clicked button's tag names the kind of story button to add, such as "link"
                // or "coin".
                String xx = ((Button) view).getTag().toString();
                Typeface typeface = Typeface.createFromAsset(Story.this.getAssets(), "Fonts/BHoma.ttf");
                View inputView = LayoutInflater.from(Story.this).inflate(in.prirero.messenger.R.layout.q, null);
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Story.this);
                builder.setView(inputView);
                TextView T = (TextView) inputView.findViewById(in.prirero.messenger.R.id.txttxt);
                T.setTypeface(typeface);
                builder.setPositiveButton("\u0627\u0636\u0627\u0641\u0647 \u06a9\u0646",
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        Story.this.ButtonAC(xx, T.getText().toString().trim());
                    }
                });
                TextView titleView = new TextView(Story.this);
                titleView.setTypeface(typeface);
                titleView.setTextSize(16.0F);
                titleView.setTextColor(Color.parseColor("#660000"));
                titleView.setPadding(0, 15, 15, 0);
                if (Sync.Night) {
                    T.setTextColor(Color.WHITE);
                    T.setBackgroundColor(Color.parseColor("#404040"));
                    titleView.setTextColor(Color.WHITE);
                }
                builder.setCustomTitle(titleView);
                builder.setIcon(in.prirero.messenger.R.drawable.informaion);
                // Buttons without input are added at once; the others ask for a link or text first
                switch (xx) {
                    case "follow":
                    case "tamdid":
                    case "profile":
                    case "coin":
                        Story.this.ButtonAC(xx, "");
                        break;
                    case "game":
                        // The custom title view is already attached to the builder, so setting its
                        // text after show() still updates the visible dialog.
                        dialog = builder.show();
                        titleView.setText("\u0644\u06cc\u0646\u06a9 \u0628\u0627\u0632\u06cc \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        titleView.setHint("<-------.------>");
                        break;
                    case "link":
                        dialog = builder.show();
                        titleView.setText("\u0644\u06cc\u0646\u06a9 \u062e\u0648\u062f \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        titleView.setHint("https://....");
                        break;
                    case "post":
                        dialog = builder.show();
                        titleView.setText("\u0644\u06cc\u0646\u06a9 \u067e\u0633\u062a \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        titleView.setHint("https://messenger.example/post/");
                        break;
                    case "raye":
                        dialog = builder.show();
                        titleView.setText("\u0644\u06cc\u0646\u06a9 \u0631\u0627\u06cc \u06af\u06cc\u0631\u06cc \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        titleView.setHint("<L.------>");
                        break;
                    case "group":
                        dialog = builder.show();
                        titleView.setText("\u0644\u06cc\u0646\u06a9 \u06af\u0631\u0648\u0647 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        titleView.setHint("https://....");
                        break;
                    case "share":
                        dialog = builder.show();
                        titleView.setText("\u0645\u062a\u0646 Share \u06a9\u067e\u06cc \u0634\u062f\u0647 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        titleView.setHint("...\n...\n...");
                        break;
                    case "location": {
                        // Marks that the map picker was launched from here.
                        Story.this.ISMAP = true;
                        Intent intent = new Intent(Story.this, RLocation.class);
                        intent.putExtra("x", "35.717890");
                        intent.putExtra("y", "51.386044");
                        intent.putExtra("z", "6");
                        intent.putExtra("r", "0");
                        Story.this.startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
                // Only the kinds that need input leave a dialog. Its standard views exist only
                // after show(), so they are looked up here rather than on the builder.
                if (dialog != null) {
                    TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                    TextView dialogTitleView = (TextView) dialog.findViewById(android.R.id.title);
                    Button positiveButton = (Button) dialog.findViewById(android.R.id.button1);
                    Button negativeButton = (Button) dialog.findViewById(android.R.id.button2);
                    Button neutralButton = (Button) dialog.findViewById(android.R.id.button3);
                    if (Sync.Night) {
                        dialog.getWindow().setBackgroundDrawableResource(in.prirero.messenger.R.color.blackmin);
                        messageView.setTextColor(Color.WHITE);
                    }
                    // findViewById returns null for parts this dialog lacks, such as the message
                    // or the negative and neutral buttons. Each style step has its own try so one
                    // missing view does not stop the others.
                    try {
                        messageView.setTypeface(typeface);
                    } catch (Exception e) {}
                    try {
                        dialogTitleView.setTypeface(typeface);
                    } catch (Exception e) {}
                    try {
                        positiveButton.setTypeface(typeface);
                        positiveButton.setTextColor(Color.WHITE);
                        positiveButton.setBackgroundColor(Color.parseColor("#006C00"));
                    } catch (Exception e) {}
                    try {
                        negativeButton.setTypeface(typeface);
                    } catch (Exception e) {}
                    try {
                        neutralButton.setTypeface(typeface);
                    } catch (Exception e) {}
                }
            }
        };
    }

    /**
     * Builds a story button whose tag has the form "Action-Sub-Arg". It returns null for an
     * unknown kind, for input that fails the prefix check (after a toast), and for any exception
     * while parsing.
     */
    Button ButtonAC(String kind, String input) {
        try {
            switch (kind) {
                case "group": {
                    if (input.indexOf("http", 0) == -1) {
                        ToastC.ToastShow(Sync.C,
                                "\u0644\u06cc\u0646\u06a9 \u06af\u0631\u0648\u0647 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        return null;
                    }
                    String[] ss = input.split("/");
                    return CreateButton("\ud83d\udd17 \u0639\u0636\u0648 \u06af\u0631\u0648\u0647 \u0634\u0648",
                            "GroupOpen-0-" + ss[ss.length - 1], "#1A75FF");
                }
                case "game":
                    if (input.indexOf("<", 0) == -1) {
                        ToastC.ToastShow(Sync.C,
                                "\u0644\u06cc\u0646\u06a9 \u0628\u0627\u0632\u06cc \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        return null;
                    }
                    // Expects "<id-title>", e.g. "<123-Chess>" gives the label "Chess" and the
                    // argument "123". A title containing "-" keeps only its first piece. Malformed
                    // text throws, and the outer catch turns that into null with no toast.
                    return CreateButton("\ud83c\udfae " + input.split("-")[1].split(">")[0],
                            "RequestServer-LinkClick-" + input.split("<")[1].split("-")[0], "#1A75FF");
                case "link":
                    if (input.indexOf("http", 0) == -1) {
                        ToastC.ToastShow(Sync.C,
                                "\u0644\u06cc\u0646\u06a9 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\u06cc \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        return null;
                    }
                    return CreateButton("\ud83d\udd17 " + input.split("://")[1].split("/")[0],
                            "OpenLink-0-" + Sync.Code(input.trim()).replace("=", "!"), "#1A75FF");
                case "share": {
                    // First line is the title, second line the share link
                    String[] ss = input.split("\n");
                    if (ss[1].indexOf("https://messenger.example/share/", 0) == -1) {
                        ToastC.ToastShow(Sync.C,
                                "\u0645\u062a\u0646 Share \u0628\u0647 \u062f\u0631\u0633\u062a\u06cc \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        return null;
                    }
                    return CreateButton("\ud83d\udd17 " + ss[0]
                            .replace("\u062f\u0631 \u0645\u0633\u0646\u062c\u0631 \u0628\u0628\u06cc\u0646",
                            ""), "RequestServer-LinkClick-" + ss[1].replace("https://messenger.example/share/", "").trim(),
                            "#1A75FF");
                }
                case "tamdid":
                    return CreateButton("\u0627\u0634\u062a\u0631\u0627\u06a9 \u0647\u062f\u06cc\u0647 \ud83c\udf81",
                            "List-TamdidMainNoSearchUpdate-" + Sync.RUNIDUSER, "#CD7C00");
                case "coin":
                    return CreateButton("\u0633\u06a9\u0647 \u0647\u062f\u06cc\u0647 \ud83e\ude99",
                            "InputText-TrainCoinNumber-" + Sync.RUNIDUSER + "`", "#CD7C00");
                case "profile":
                    return CreateButton("\u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u0645\u0646\u0648 \u0628\u0628\u06cc\u0646 \ud83d\udc41",
                            "ShowRN-ProfileShow-" + Sync.RUNIDUSER, "#00A404");
                case "follow":
                    return CreateButton("\u0641\u0627\u0644\u0648 \u06a9\u0646 \u2764",
                            "RequestServer-FollowAdd-" + Sync.RUNIDUSER, "#1D00A4");
                case "post":
                    if (input.indexOf("https://messenger.example/post/", 0) == -1) {
                        ToastC.ToastShow(Sync.C,
                                "\u0644\u06cc\u0646\u06a9 \u067e\u0633\u062a \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        return null;
                    }
                    return CreateButton("\u0627\u06cc\u0646 \u067e\u0633\u062a \u0631\u0648 \u0628\u0628\u06cc\u0646 \ud83d\udc41",
                            "ShowQR-0-" + input.replace("https://messenger.example/post/", ""), "#00A404");
                case "raye":
                    if (input.indexOf("<L.", 0) == -1) {
                        ToastC.ToastShow(Sync.C,
                                "\u0644\u06cc\u0646\u06a9 \u0631\u0627\u06cc \u06af\u06cc\u0631\u06cc \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
                        return null;
                    }
                    // Same parsing as "game" with an "<L." prefix, e.g. "<L.5-Vote>" gives the
                    // label "Vote" and the argument "L.5".
                    return CreateButton("\ud83d\uddf3 " + input.split("-")[1].split(">")[0],
                            "RequestServer-LinkClick-" + input.split("<")[1].split("-")[0], "#1A75FF");
                default:
                    break;
            }
        } catch (Exception e) {}
        return null;
    }

    /**
     * Changes only the visible text of the button. Its tag, and so its action, stays as it was.
     */
    void ChangeTextButton(View target) {
        // Buttons whose tag contains "OpenLink", or both "ATS" and "ProfileShow", keep their text.
        // All others may be relabelled.
        if (target.getTag().toString().indexOf("OpenLink", 0) >= 0) {
            return;
        }
        if (target.getTag().toString().indexOf("ATS", 0) >= 0 && target.getTag().toString().indexOf("ProfileShow", 0) >= 0) {
            return;
        }
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Fonts/BHoma.ttf");
        View inputView = LayoutInflater.from(this).inflate(in.prirero.messenger.R.layout.q, null);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setView(inputView);
        TextView T = (TextView) inputView.findViewById(in.prirero.messenger.R.id.txttxt);
        T.setTypeface(typeface);
        T.setText(((Button) target).getText().toString());
        TextView titleView = new TextView(this);
        titleView.setTypeface(typeface);
        titleView.setTextSize(16.0F);
        titleView.setTextColor(Color.parseColor("#660000"));
        titleView.setPadding(0, 15, 15, 0);
        titleView.setText("\u0645\u062a\u0646 \u0631\u0627 \u0627\u0635\u0644\u0627\u062d \u06a9\u0646\u06cc\u062f");
        builder.setPositiveButton("\u0627\u0635\u0644\u0627\u062d \u0645\u062a\u0646",
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                ((Button) target).setText(T.getText().toString());
            }
        });
        titleView.setTypeface(typeface);
        titleView.setTextSize(16.0F);
        titleView.setTextColor(Color.parseColor("#660000"));
        titleView.setPadding(0, 15, 15, 0);
        if (Sync.Night) {
            T.setTextColor(Color.WHITE);
            T.setBackgroundColor(Color.parseColor("#404040"));
            titleView.setTextColor(Color.WHITE);
        }
        builder.setCustomTitle(titleView);
        builder.setIcon(in.prirero.messenger.R.drawable.informaion);
        // show() comes before the lookups below because the dialog's views exist only after it is
        // shown.
        android.app.AlertDialog dialog = builder.show();
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        TextView dialogTitleView = (TextView) dialog.findViewById(android.R.id.title);
        Button positiveButton = (Button) dialog.findViewById(android.R.id.button1);
        Button negativeButton = (Button) dialog.findViewById(android.R.id.button2);
        Button neutralButton = (Button) dialog.findViewById(android.R.id.button3);
        if (Sync.Night) {
            dialog.getWindow().setBackgroundDrawableResource(in.prirero.messenger.R.color.blackmin);
            messageView.setTextColor(Color.WHITE);
        }
        try {
            messageView.setTypeface(typeface);
        } catch (Exception e) {}
        try {
            dialogTitleView.setTypeface(typeface);
        } catch (Exception e) {}
        try {
            positiveButton.setTypeface(typeface);
            positiveButton.setTextColor(Color.WHITE);
            positiveButton.setBackgroundColor(Color.parseColor("#006C00"));
        } catch (Exception e) {}
        try {
            negativeButton.setTypeface(typeface);
        } catch (Exception e) {}
        try {
            neutralButton.setTypeface(typeface);
        } catch (Exception e) {}
    }

    /**
     * Opens a dialog to edit an image's corner radius and transparency. Any failure while building
     * the dialog, such as a malformed tag, means nothing is shown.
     */
    void ChangeImageSetting(View target) {
        try {
            View settingsView = getLayoutInflater().inflate(in.prirero.messenger.R.layout.storyimageedit, null);
            // Tag format: url?cornerRadius?alpha?extra
            String[] gg = target.getTag().toString().split("[?]");
            SeekBar t1 = (SeekBar) settingsView.findViewById(in.prirero.messenger.R.id.txt1);
            SeekBar t2 = (SeekBar) settingsView.findViewById(in.prirero.messenger.R.id.txt2);
            TextView radiusLabel = (TextView) settingsView.findViewById(in.prirero.messenger.R.id.lab1);
            TextView alphaLabel = (TextView) settingsView.findViewById(in.prirero.messenger.R.id.lab2);
            Button acceptButton = (Button) settingsView.findViewById(in.prirero.messenger.R.id.AcceptChangeImage);
            radiusLabel.setTypeface(tf);
            alphaLabel.setTypeface(tf);
            acceptButton.setTypeface(tf);
            // The bar's default maximum is 100 at this point, so a stored radius above 100 is
            // clamped here. That is why the progress is set again after setMax(3000).
            t1.setProgress(Integer.parseInt(gg[1]));
            // setMin exists only from API 26. On older devices both bars still start at 0, and the
            // accept handler checks the ranges itself.
            if (Build.VERSION.SDK_INT >= 26) {
                t1.setMin(1);
            }
            t1.setMax(3000);
            t1.setProgress(Integer.parseInt(gg[1]));
            if (Build.VERSION.SDK_INT >= 26) {
                t2.setMin(20);
            }
            t2.setMax(100);
            // Alpha is stored as a fraction and shown as a whole percent, e.g. "0.5" becomes 50.0,
            // then "50.0", then 50.
            t2.setProgress(Integer.parseInt(("" + Float.parseFloat(gg[2]) * 100.0F).split("[.]")[0]));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(settingsView);
            // This reuses the same field that ClickButton reads. Cancelling clears it, but the
            // accept path only dismisses, and dismissing does not run the cancel listener.
            dialogButton = builder.create();
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int progress;
                    try {
                        int alphaProgress = t2.getProgress();
                        // These checks also cover devices below API 26, where the bars can reach
                        // 0.
                        if (alphaProgress < 20 || alphaProgress > 100) {
                            ToastC.ToastShow("\u0634\u0641\u0627\u0641\u06cc\u062a \u0628\u0627\u06cc\u062f \u0628\u06cc\u0646 20 \u062a\u0627 100 \u0628\u0627\u0634\u0647");
                            return;
                        }
                        if (t1.getProgress() < 1) {
                            ToastC.ToastShow("\u062d\u0627\u0634\u06cc\u0647 \u0628\u0627\u06cc\u062f \u0628\u0627\u0644\u0627\u062a\u0631 \u0627\u0632 \u0639\u062f\u062f 1 \u0628\u0627\u0634\u0647");
                            return;
                        }
                        progress = t2.getProgress();
                    } catch (Exception ex) {
                        ToastC.ToastShow(ex.getMessage());
                        return;
                    }
                    // A progress of 45 gives alpha 0.45, applied both to the view and to the
                    // stored tag.
                    double alpha = progress / 100.0;
                    try {
                        target.setAlpha((float) alpha);
                        Glide.with(Story.this).load(gg[0])
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .signature(new ObjectKey("1"))
                                .placeholder(AdapterALL.Loading())
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(t1.getProgress())))
                                .into((ImageView) target);
                        // The tag is rewritten in the same url?radius?alpha?extra form so the next
                        // edit reopens with these values, e.g. radius 40 and progress 45 give
                        // "url?40?0.45?extra". A tag without a fourth part throws here after the
                        // image has already changed, and the exception message is shown as a
                        // toast.
                        target.setTag(gg[0] + "?" + t1.getProgress() + "?" + alpha + "?" + gg[3]);
                        Story.this.dialogButton.hide();
                        Story.this.dialogButton.dismiss();
                    } catch (Exception ex) {
                        ToastC.ToastShow(ex.getMessage());
                    }
                }
            });
            dialogButton.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface di) {
                    Story.this.dialogButton = null;
                }
            });
            dialogButton.show();
        } catch (Exception e) {}
    }
}
