/*
 * Binds a list of GIF entries into a flexbox grid. Each cell is sized from the GIF's own
 * dimensions, loaded through Glide, and marked with an icon for its Accept state. When
 * ImageDownload.EnableLoad leaves an "x=" marker in the URL, a size label and a button are shown,
 * and the button rewrites the URL through AcceptLoad. A tap on a usable GIF while online posts it
 * into the conversation held by the static MainQR.AC, then reports the use through Sync and
 * updates the local TGifN sort key. A long press asks for confirmation and then sends a removal
 * request.
 */
package in.prirero.messenger.ui.socialResult;

import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.flexbox.FlexboxLayoutManager;

import in.prirero.messenger.Data;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.DateTimeCAL;
import in.prirero.messenger.ImageDownload;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.ui.result.AdapterALL;

import java.util.ArrayList;
import java.util.List;

public class AdapterGif extends RecyclerView.Adapter<AdapterGif.ViewHolder> {
    /**
     * Replaced wholesale by RefList; binding also writes each entry's Image field back in place,
     * so the list holds rewritten URLs after a cell is shown.
     */
    List<ListAD.GIF> imageList = new ArrayList<>();
    Context mContext;

    public AdapterGif(List<ListAD.GIF> imageList, Context context) {
        this.imageList = imageList;
        mContext = context;
    }

    /**
     * Only swaps the reference, and getItemCount and later binds read from the new list.
     */
    public void RefList(List<ListAD.GIF> List) {
        imageList = List;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.photogallery, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Cell size is a third of the GIF's w and h with integer division; a 480×270 GIF gives a
        // 160×90 cell. Flex grow 1 then lets the cell stretch into spare row space, and the params
        // are set again so the grow value takes effect.
        viewHolder.REL.getLayoutParams().width = imageList.get(position).w / 3;
        viewHolder.REL.getLayoutParams().height = imageList.get(position).h / 3;
        FlexboxLayoutManager.LayoutParams lp = (FlexboxLayoutManager.LayoutParams) viewHolder.REL.getLayoutParams();
        lp.setFlexGrow(1);
        viewHolder.REL.setLayoutParams(lp);
        try {
            // SIZE must parse as an int. If it does not, the catch hides TEXT/BTN. The image
            // still loads below.
            imageList.get(position).Image = ImageDownload.EnableLoad(imageList.get(position).Image, 1, Integer.parseInt(imageList.get(position).SIZE));
            // An "x=" in the URL from EnableLoad is the marker that shows the size label, taken
            // from SIZE, and the accept button for this entry.
            if (imageList.get(position).Image.indexOf("x=", 0) >= 0) {
                viewHolder.TEXT.setVisibility(View.VISIBLE);
                viewHolder.TEXT.setText(ImageDownload.GETSIZETEXT(Integer.parseInt(imageList.get(position).SIZE)));
                viewHolder.BTN.setVisibility(View.VISIBLE);
                viewHolder.BTN.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Stores the AcceptLoad result back into the entry, hides the prompt and
                        // reloads the cell from the new URL with the same Glide options as the
                        // main load.
                        imageList.get(position).Image = ImageDownload.AcceptLoad(imageList.get(position).Image);
                        viewHolder.BTN.setVisibility(View.GONE);
                        viewHolder.TEXT.setVisibility(View.GONE);
                        // The fixed ObjectKey("1") signature is the same for every load, so the
                        // Glide cache entry depends only on the URL.
                        Glide.with(viewHolder.itemView).load(imageList.get(position).Image).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).error(AdapterALL.Loading()).placeholder(AdapterALL.Loading()).into(viewHolder.image);
                    }
                });
            } else {
                viewHolder.TEXT.setVisibility(View.GONE);
                viewHolder.BTN.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            viewHolder.TEXT.setVisibility(View.GONE);
            viewHolder.BTN.setVisibility(View.GONE);
        }
        // Runs whether or not the try block finished, so a cell with an unparsable SIZE still
        // loads whatever URL Image holds.
        Glide.with(viewHolder.itemView).load(imageList.get(position).Image).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).error(AdapterALL.Loading()).placeholder(AdapterALL.Loading()).into(viewHolder.image);

        // Accept 1 shows the approved icon and 0 the waiting icon; any other value, such as -1,
        // shows the reject icon.
        if (imageList.get(position).Accept == 1) {
            viewHolder.APPROVED.setImageResource(R.drawable.gifapproved);
        } else if (imageList.get(position).Accept == 0) {
            viewHolder.APPROVED.setImageResource(R.drawable.gifwait);
        } else {
            viewHolder.APPROVED.setImageResource(R.drawable.gifreject);
        }


        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // While the accept button is showing, taps are ignored, so a GIF whose download
                // has not been accepted cannot be sent.
                if (viewHolder.BTN.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Accept 0 and -1 each show a toast and stop; every other value goes on to the
                // send path.
                if (imageList.get(position).Accept == 0) {
                    ToastC.ToastShow(Sync.C, "پس از تایید مدیریت امکان استفاده از این گیف را خواهید داشت");
                    return;
                } else if (imageList.get(position).Accept == -1) {
                    ToastC.ToastShow(Sync.C, "این گیف مورد تایید برنامه نمیباشد امکان استفاده از آن وجود ندارد");
                    return;
                }
                // Offline users get a dialog instead of a send; its second button calls
                // Process.BackOnline with the stored user id and hash, and nothing else happens on
                // this tap.
                if (!Sync.Online) {
                    AlertDialog dialog = new AlertDialog.Builder(MainQR.AC)
                            .setTitle("آفلاین")
                            .setCancelable(true)
                            .setMessage(" اکانت شما آفلاین است در هنگام آفلاین بودن امکان ارسال کامنت امکان پذیر نمیباشد")
                            .setPositiveButton("بازگشت", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .setNegativeButton("آنلاین شم !", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    in.prirero.messenger.Process.BackOnline(Sync.RUNIDUSER, Sync.RUNMD5);
                                }
                            }).setIcon(R.drawable.informaion)
                            .show();
                    // The dialog's views are looked up after show(), because an AlertDialog builds
                    // its content views when it is shown.
                    TextView textView = dialog.findViewById(android.R.id.message);
                    TextView alertTitle = dialog.findViewById(R.id.alertTitle);
                    Button button1 = dialog.findViewById(android.R.id.button1);
                    Button button2 = dialog.findViewById(android.R.id.button2);
                    Button button3 = dialog.findViewById(android.R.id.button3);
                    Typeface face = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
                    textView.setTypeface(face);
                    alertTitle.setTypeface(face);
                    button1.setTypeface(face);
                    button2.setTypeface(face);
                    button3.setTypeface(face);
                    // Night mode swaps the dialog background and makes the message text white so
                    // it stays readable.
                    if (Sync.Night == true) {
                        dialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                        textView.setTextColor((Color.WHITE));
                    }
                    return;
                }
                try {
                    // The flag is set before ClickTextBox runs, and any exception from setting it
                    // is ignored.
                    MainQR.AC.SendGifSticker = true;
                } catch (Exception ex) {
                }
                MainQR.AC.ClickTextBox();
                String BodyText = MainQR.AC.txtText.getText().toString();
                // Each mention's Name in the typed text is replaced by that user's iduser before
                // sending.
                for (int x = 0; x < MainQR.AC.UserAdd.size(); x++) {
                    BodyText = BodyText.replace(MainQR.AC.UserAdd.get(x).Name, MainQR.AC.UserAdd.get(x).iduser);
                }
                // Swaps the two Persian letters for their Arabic counterparts and strips single
                // quotes from the caption.
                BodyText = BodyText.replace("ی", "ي").replace("ک", "ك").replace("'", "");

                Sync.Send("GifUSED~" + imageList.get(position).ID);
                // Payload is CodeQ, a backtick, "GIF-", then URL, w, h and SIZE joined by "@",
                // then "@!!", the caption and FontSelect. For example, CodeQ "Q1", URL "u", 480,
                // 270, SIZE "900", caption "hi" and font "F" give "Q1`GIF-u@480@270@900@!!hiF".
                Data.DownloadString("ReciveQR", false, MainQR.AC.CodeQ + "`GIF-" + imageList.get(position).Image + "@" + imageList.get(position).w + "@" + imageList.get(position).h + "@" + imageList.get(position).SIZE + "@!!" + BodyText + MainQR.AC.FontSelect);
                MainQR.AC.txtText.setText("");

                // The current date-time with its dashes removed becomes this GIF's Sort value in
                // TGifN; both values pass through sqlEscapeString.
                String today = DateTimeCAL.getNowDateTime().replace("-", "");
                DataBase.RunQuery(Sync.RUNIDUSER, "update TGifN set Sort=" + DatabaseUtils.sqlEscapeString(today) + " where ID=" + DatabaseUtils.sqlEscapeString(String.valueOf(imageList.get(position).ID)));
                buttonEffect(v);

            }
        });
        viewHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(MainQR.AC)
                        .setTitle("اطلاعات")
                        .setCancelable(true)
                        .setMessage("آیا میخواهید گیف مورد نظر را حذف کنید ؟")
                        .setPositiveButton("حذف", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Only sends the removal request; the adapter's list is not
                                // changed here.
                                Sync.Send("RemoveGif~" + imageList.get(position).ID);
                            }
                        })
                        .setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).setIcon(R.drawable.informaion)
                        .show();
                TextView textView = dialog.findViewById(android.R.id.message);
                TextView alertTitle = dialog.findViewById(R.id.alertTitle);
                Button button1 = dialog.findViewById(android.R.id.button1);
                Button button2 = dialog.findViewById(android.R.id.button2);
                Button button3 = dialog.findViewById(android.R.id.button3);
                Typeface face = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
                textView.setTypeface(face);
                alertTitle.setTypeface(face);
                button2.setTypeface(face);
                button1.setTypeface(face);
                button3.setTypeface(face);
                if (Sync.Night == true) {
                    dialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                    textView.setTextColor((Color.WHITE));
                }


                // Returning true consumes the long press so the click listener does not also fire.
                return true;
            }
        });
    }

    /**
     * Fades the view from full to 0.1 alpha over 500 ms and vibrates for 10 ms, using
     * VibrationEffect on API 26 and above. Any exception from getting or using the vibrator is
     * swallowed, so the fade still plays.
     */
    public static void buttonEffect(View button) {
        final AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.1F);
        buttonClick.setDuration(500);
        button.startAnimation(buttonClick);
        try {
            Vibrator vibrator = (Vibrator) MainQR.AC.getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(10);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }


    /**
     * Holds the views of one R.layout.photogallery cell: the GIF image, the accept button and size
     * text, the flex-sized container and the approval icon.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageButton BTN;
        RelativeLayout REL;
        ImageView APPROVED;
        TextView TEXT;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.UserProfile_photoThumb);
            BTN = itemView.findViewById(R.id.BTNMB);
            TEXT = itemView.findViewById(R.id.TEXTMB);
            REL = itemView.findViewById(R.id.GIFLAYOUT);
            APPROVED = itemView.findViewById(R.id.APPROVED);
        }
    }

}
