/*
 * Binds a list of GIF entries to gallery cells laid out by a flexbox manager, sizing each cell
 * from the GIF's stored width and height. Each bind asks ImageDownload whether the image loads at
 * once or waits behind a size label and download button. It then loads the image with Glide and
 * shows an approval badge chosen from Accept. A tap on an approved GIF sends it into the current
 * chat through chat.IDRome and chat.AC, reports its use through Sync and stamps its row in the
 * local TGifN table. A long press offers deletion through Sync.
 */
package in.prirero.messenger.ui.chat;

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
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.ui.result.AdapterALL;

import java.util.ArrayList;
import java.util.List;

public class AdapterGif extends RecyclerView.Adapter<AdapterGif.ViewHolder>
{

    /**
     * Used only to get the inflater for new cells.
     */
    Context mContext;
    /**
     * Held by reference, so changes the caller makes to this list are what getItemCount and every
     * bind read.
     */
    List<ListAD.GIF> imageList;

    public AdapterGif(List<ListAD.GIF> imageList, Context context) {
        this.imageList = new ArrayList<>();
        this.imageList = imageList;
        this.mContext    =  context;
    }

    /**
     * Only swaps the reference; rows already on screen change when they are next bound or when a
     * notify call is made.
     */
    public void RefList(List<ListAD.GIF> imageList) {
        this.imageList = imageList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater    inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.photogallery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        // The cell's size is a third of the GIF's stored size; for example, w=480 and h=300 give a
        // 160 by 100 pixel cell before flex grow applies.
        viewHolder.REL.getLayoutParams().width = imageList.get(i).w/3;
        viewHolder.REL.getLayoutParams().height = imageList.get(i).h/3;
        // The cast requires this adapter to run under a FlexboxLayoutManager; with a flex grow of
        // 1, cells stretch to fill the leftover space in their row.
        FlexboxLayoutManager.LayoutParams params = (FlexboxLayoutManager.LayoutParams) viewHolder.REL.getLayoutParams();
        params.setFlexGrow(1);
        viewHolder.REL.setLayoutParams(params);

        try {
            // SIZE must parse as an integer. If it does not, Image stays unchanged, the size text
            // and button are hidden, and the load below still runs.
            imageList.get(i).Image = ImageDownload.EnableLoad(imageList.get(i).Image,1,Integer.parseInt(imageList.get(i).SIZE));
            // When the rewritten address contains "x=", the image waits for the user: the size
            // label and download button appear, and the button listener below does the real load.
            if (imageList.get(i).Image.indexOf("x=", 0) >=0) {
                viewHolder.TEXT.setVisibility(View.VISIBLE);
                viewHolder.TEXT.setText(ImageDownload.GETSIZETEXT(Integer.parseInt(imageList.get(i).SIZE)));
                viewHolder.BTN.setVisibility(View.VISIBLE);
                viewHolder.BTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // AcceptLoad rewrites the stored address, so later binds of this row see
                        // the accepted form and skip the button.
                        imageList.get(i).Image = ImageDownload.AcceptLoad( imageList.get(i).Image);
                        viewHolder.BTN.setVisibility(View.GONE);
                        viewHolder.TEXT.setVisibility(View.GONE);
                        Glide.with(viewHolder.itemView)
                                .load(imageList.get(i).Image)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .signature(new ObjectKey("1"))
                                .error(AdapterALL.Loading())
                                .placeholder(AdapterALL.Loading())
                                .into(viewHolder.image);
                    }});
            } else {
                viewHolder.TEXT.setVisibility(View.GONE);
                viewHolder.BTN.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            viewHolder.TEXT.setVisibility(View.GONE);
            viewHolder.BTN.setVisibility(View.GONE);
        }

        // Runs on every bind with whatever address Image now holds. The fixed ObjectKey signature
        // leaves the cache key depending only on the address.
        Glide.with(viewHolder.itemView)
                .load(imageList.get(i).Image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .signature(new ObjectKey("1"))
                .error(AdapterALL.Loading())
                .placeholder(AdapterALL.Loading())
                .into(viewHolder.image);



        // Accept selects the badge: 1 shows approved, 0 shows waiting, and any other value shows
        // rejected.
        if (imageList.get(i).Accept  ==1)
        {
            //تایید شده
            viewHolder.APPROVED.setImageResource(R.drawable.gifapproved);

        } else if (imageList.get(i).Accept ==0)
        {
            //تایید نشده
            viewHolder.APPROVED.setImageResource(R.drawable.gifwait);

        } else
        {
            //رد شده
            viewHolder.APPROVED.setImageResource(R.drawable.gifreject);
        }


        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // While the download button is showing, the image has not been accepted for
                // loading, so a tap does nothing.
                if (viewHolder.BTN.getVisibility() ==View.VISIBLE)
                {
                return;
                }

                // Only 0 and -1 block the send, each with its own toast; any other Accept value,
                // including 1, goes on to send.
                if (imageList.get(i).Accept  == 0)
                {
                    //تایید نشده بوسیله مدیریت
                    ToastC.ToastShow(Sync.C,"پس از تایید مدیریت امکان استفاده از این گیف را خواهید داشت");
                    return;
                } else if (imageList.get(i).Accept  == -1)
                {
                    //رد شده بوسیله مدیریت
                    ToastC.ToastShow(Sync.C,"این گیف مورد تایید برنامه نمیباشد امکان استفاده از آن وجود ندارد");
                    return;
                }



                try {

                    // Steps run in order inside one try block; an exception at any step skips the
                    // rest without notice, so the reply bar may stay open.
                    Sync.Send("GifUSED~" + imageList.get(i).ID);
                    // The message is the room ID, then "GIF-" with the address, width, height and
                    // size joined by "@", a fixed colour field, and the current reply ID, with
                    // backtick separators.
                    Data.DownloadStringChat("send", chat.IDRome + "`GIF-" +imageList.get(i).Image + "@" + imageList.get(i).w + "@" + imageList.get(i).h+"@"+imageList.get(i).SIZE+"@`#000000`" + chat.AC.IDREPLAY);

                    String dtStart = DateTimeCAL.getNowDateTime();
                    // Dashes are removed from the current date-time before it is stored in Sort
                    // for this GIF's row.
                    dtStart = dtStart.replace("-", "");

                    DataBase.RunQuery(Sync.RUNIDUSER, "update TGifN set Sort='" + dtStart + "' where ID=" + DatabaseUtils.sqlEscapeString(String.valueOf(imageList.get(i).ID)));



                    buttonEffect(v);
                    // The reply ID is reset only after it has been put into the sent message; the
                    // value "0" is what the next send carries when no reply is chosen.
                    chat.AC.IDREPLAY = "0";
                    chat.AC.LRepay.setVisibility(View.GONE);

                } catch (Exception e) {

                }
            }
        });





        viewHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // The dialog uses the chat screen as its context, so a long press needs chat.AC to
                // be set.
                AlertDialog alertDialog = new AlertDialog.Builder(in.prirero.messenger.ui.chat.chat.AC)
                        .setTitle("اطلاعات")
                        .setCancelable(true)
                        .setMessage("آیا میخواهید گیف مورد نظر را حذف کنید ؟")
                        .setPositiveButton("حذف", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only asks Sync to remove the GIF; this adapter's list is not
                                // changed here.
                                Sync.Send("RemoveGif~"+imageList.get(i).ID);
                            }
                        })
                        .setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(R.drawable.informaion)
                        .show();

                // These lookups come after show() because an AlertDialog creates its views only
                // when shown; called earlier they would return null.
                TextView messageText = alertDialog.findViewById(android.R.id.message);
                TextView title = alertDialog.findViewById(R.id.alertTitle);
                Button button1 = alertDialog.findViewById(android.R.id.button1);
                Button button2 = alertDialog.findViewById(android.R.id.button2);
                Button button3 = alertDialog.findViewById(android.R.id.button3);
                Typeface MF = Typeface.createFromAsset(messageText.getContext().getAssets(), "Fonts/BHoma.ttf");
                messageText.setTypeface(MF);
                title.setTypeface(MF);
                button2.setTypeface(MF);
                button1.setTypeface(MF);
                button3.setTypeface(MF);

                // In night mode the window background is darkened and the message text turned
                // white to stay readable.
                if (Sync.Night) {
                    alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                    messageText.setTextColor(Color.WHITE);
                }


                // Returning true consumes the long press.
                return true;
            }
        });


    }


    /**
     * Fades the view from full to a tenth of its opacity over 500 ms and vibrates for 10 ms as tap
     * feedback. The vibrator comes from MainFirst.AC, so that activity must exist.
     */
    public static void buttonEffect(View button) {
        AlphaAnimation btnAnimation =new AlphaAnimation(1.0f,0.1f);
        btnAnimation.setDuration(500);
        button.startAnimation(btnAnimation);
        Vibrator vibratorService = (Vibrator) MainFirst.AC.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists only from API 26; older devices use the plain duration call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibratorService.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibratorService.vibrate(10);
        }
    }



    @Override
    public int getItemCount()
    {

        // Counts the list currently held, so after RefList the count follows the new list.
        return imageList.size();
    }

    /**
     * Caches the views of one photogallery cell so each bind reuses them without looking them up
     * again.
     */
    public class ViewHolder  extends  RecyclerView.ViewHolder
    {

        ImageView image , APPROVED;
        ImageButton BTN;
        TextView TEXT;
        RelativeLayout REL;

        public ViewHolder(View itemView)
        {
            super(itemView);

            image = itemView.findViewById(R.id.UserProfile_photoThumb);
            BTN = itemView.findViewById(R.id.BTNMB);
            TEXT = itemView.findViewById(R.id.TEXTMB);
            REL = itemView.findViewById(R.id.GIFLAYOUT);
            APPROVED = itemView.findViewById(R.id.APPROVED);

        }
    }


}
