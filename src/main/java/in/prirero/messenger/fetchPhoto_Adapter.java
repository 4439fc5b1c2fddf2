/*
 * Shows ListAD.GIF entries as gallery tiles for the Message screen, with the same sizing, Glide
 * loading and EnableLoad / "x=" / AcceptLoad confirmation step as the store adapter. When
 * Message.MAC.Types is "2" or "3", each tile gets an approval badge from Accept, and a tap on an
 * item with Accept 0 or -1 shows a toast instead of sending. A tap sends GifUSED and SendMessage
 * through Sync, stores the current time as the item's Sort in TGifN and clears the reply state on
 * Message.MAC. A long press opens a dialog whose delete button sends RemoveGif. One outer catch
 * wraps the whole bind, so a failure at any step silently stops the rest of that tile's setup.
 */
package in.prirero.messenger;

import android.content.Context;
import android.content.DialogInterface;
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

import in.prirero.messenger.ui.result.AdapterALL;

import java.util.ArrayList;
import java.util.List;

public class fetchPhoto_Adapter extends RecyclerView.Adapter<fetchPhoto_Adapter.ViewHolder> {

    List<ListAD.GIF> imageList = new ArrayList<>();
    Context mContext;
    /**
     * Created once from the constructor's context and reused for every inflation.
     */
    LayoutInflater inflater;


    public fetchPhoto_Adapter(List<ListAD.GIF> imageList, Context context){
        this.imageList = imageList;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }
    /**
     * Only swaps the reference; the caller must notify the RecyclerView itself.
     */
    public void RefList(List<ListAD.GIF> imageList){
        this.imageList = imageList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.photogallery,viewGroup,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Any exception, including one from a null Message.MAC at the badge check, ends binding
        // for this tile without a report.
        try {

            // Integer division: 600 by 450 gives a 200 by 150 tile before flex growth; the cast
            // below requires a FlexboxLayoutManager parent.
            viewHolder.REL.getLayoutParams().width = imageList.get(position).w / 3;
            viewHolder.REL.getLayoutParams().height = imageList.get(position).h / 3;
            FlexboxLayoutManager.LayoutParams Layout = (FlexboxLayoutManager.LayoutParams) viewHolder.REL.getLayoutParams();
            Layout.setFlexGrow(1);
            viewHolder.REL.setLayoutParams(Layout);


            try {

                // Writes the processed string back into the item. A non-numeric SIZE throws, and
                // the inner catch leaves the label and button as the recycled holder had them.
                imageList.get(position).Image = ImageDownload.EnableLoad(imageList.get(position).Image, 1, Integer.parseInt(imageList.get(position).SIZE));
                // the download waits until the user confirms it with the button
                if (imageList.get(position).Image.indexOf("x=", 0) >= 0) {
                    viewHolder.TEXT.setVisibility(View.VISIBLE);
                    viewHolder.TEXT.setText(ImageDownload.GETSIZETEXT(Integer.parseInt(imageList.get(position).SIZE)));

                    viewHolder.BTN.setVisibility(View.VISIBLE);
                    viewHolder.BTN.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stores the accepted string in the item, hides the prompt and reloads
                            // the tile from it.
                            imageList.get(position).Image = ImageDownload.AcceptLoad(imageList.get(position).Image);
                            viewHolder.BTN.setVisibility(View.GONE);
                            viewHolder.TEXT.setVisibility(View.GONE);
                            Glide.with(viewHolder.itemView).
                                    load(imageList.get(position).Image).
                                    diskCacheStrategy(DiskCacheStrategy.ALL).
                                    signature(new ObjectKey("1")).
                                    error(AdapterALL.Loading()).
                                    placeholder(AdapterALL.Loading()).
                                    into(viewHolder.image);

                        }
                    });
                } else {
                    viewHolder.TEXT.setVisibility(View.GONE);
                    viewHolder.BTN.setVisibility(View.GONE);
                }
            } catch (Exception ignored) {
            }


            // Runs on both paths; the constant signature makes the cache key depend only on the
            // Image string.
            Glide.with(viewHolder.itemView).
                    load(imageList.get(position).Image).
                    diskCacheStrategy(DiskCacheStrategy.ALL).
                    signature(new ObjectKey("1")).
                    error(AdapterALL.Loading()).
                    placeholder(AdapterALL.Loading()).
                    into(viewHolder.image);

            // The chain maps Accept 1 to the approved badge, 0 to the waiting badge and any other
            // value, such as -1, to the rejected badge.
            if (Message.MAC.Types.equals("2") || Message.MAC.Types.equals("3")) {
                if (imageList.get(position).Accept == 1) {
                    viewHolder.APPROVED.setImageResource(R.drawable.gifapproved);
                } else if (imageList.get(position).Accept == 0) {
                    viewHolder.APPROVED.setImageResource(R.drawable.gifwait);
                } else {
                    viewHolder.APPROVED.setImageResource(R.drawable.gifreject);
                }
            } else {
                viewHolder.APPROVED.setVisibility(View.GONE);
            }

            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Taps are ignored while the download still awaits confirmation.
                    if (viewHolder.BTN.getVisibility() == View.VISIBLE) return;

                    if(Message.MAC.Types.equals("2") || Message.MAC.Types.equals("3"))
                    {
                        // Only 0 and -1 block the send. Other values that are not 1 still show the
                        // rejected badge but fall through and send.
                        if(imageList.get(position).Accept == 0){
                            ToastC.ToastShow(Sync.C,"پس از تایید مدیریت امکان استفاده از این گیف را در گروه ها خواهید داشت");
                            return;
                        }else if(imageList.get(position).Accept == -1){
                            ToastC.ToastShow(Sync.C,"این گیف مورد تایید برنامه نمیباشد امکان استفاده از آن در گروه ها وجود ندارد");
                            return;
                        }
                    }

                    // Image "a.gif", w 300, h 200 and SIZE "5000" give
                    // "[src=@a.gif@@300-200-5000@]".
                    String Path = "[src=@" + imageList.get(position).Image + "@@" +imageList.get(position).w+ "-" +imageList.get(position).h+ "-" +imageList.get(position).SIZE+ "@]";

                    // GifUSED carries the item ID. SendMessage then carries the chat MD5, the tag,
                    // the reply id and "0", separated by "~".
                    Sync.Send("GifUSED~"+imageList.get(position).ID);
                    Sync.Send("SendMessage~" + Message.MAC.MD5 + "~" + Path + "~" + Message.MAC.IDMessageReplay + "~0~");
                    // Dashes are removed before the timestamp is stored as this GIF's Sort, so the
                    // value records its last use.
                    String time = DateTimeCAL.getNowDateTime().replace("-","");
                    DataBase.RunQuery(Sync.RUNIDUSER, "update TGifN set Sort='"+sqlText(time)+"' where ID='"+sqlText(imageList.get(position).ID)+"'");
                    try {
                        // After sending, the reply bar is hidden and the reply id is reset to "0"
                        // so the next message is not sent as a reply.
                        if (Message.MAC != null) {
                            Message.MAC.SoundSendMessage();
                            Message.MAC.LinReplay.setVisibility(View.GONE);
                            Message.MAC.IDMessageReplay = "0";
                            Message.MAC.TextMessageReplay = "";
                        }
                    }catch (Exception ignored){}

                    buttonEffect(v);
                }
            });


            viewHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The dialog uses Message.MAC as its context. show() must come before the
                    // findViewById calls below, because the dialog's views exist only once it is
                    // shown.
                    AlertDialog dialog = new AlertDialog.Builder(Message.MAC)
                            .setTitle("اطلاعات")
                            .setCancelable(true)
                            .setMessage("آیا میخواهید گیف مورد نظر را حذف کنید ؟")

                            .setPositiveButton("حذف", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Only sends the removal request; the local list is not
                                    // changed here.
                                    Sync.Send("RemoveGif~"+imageList.get(position).ID);
                                }
                            }).setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(R.drawable.informaion)
                            .show();
                    TextView messageText = dialog.findViewById(android.R.id.message);
                    TextView AlertTitle = dialog.findViewById(R.id.alertTitle);
                    Button Option1 = dialog.findViewById(android.R.id.button1);
                    Button Option2 = dialog.findViewById(android.R.id.button2);
                    Button Option3 = dialog.findViewById(android.R.id.button3);
                    // The BHoma font is loaded from assets on each long press and applied to the
                    // message, the title and all three buttons.
                    Typeface typeface = Typeface.createFromAsset(messageText.getContext().getAssets(), "Fonts/BHoma.ttf");
                    messageText.setTypeface(typeface);
                    AlertTitle.setTypeface(typeface);
                    Option2.setTypeface(typeface);
                    Option1.setTypeface(typeface);
                    Option3.setTypeface(typeface);


                    // Night mode gives the dialog a dark background and white message text.
                    if (Sync.Night == true) {
                        dialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                        messageText.setTextColor(Color.WHITE);
                    }

                    // Returning true consumes the long press, so the tap listener does not also
                    // send the GIF.
                    return true;
                }
            });
        }catch (Exception ignored){

        }
    }

    /**
     * Doubles single quotes so a value like it's becomes it''s and stays inside the quoted SQL
     * literal; a null value becomes the text "null".
     */
    private static String sqlText(Object value){
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Fades the view to 10% opacity over 500 ms and vibrates for 10 ms, using VibrationEffect from
     * Android O and the millisecond overload below it; any exception is swallowed.
     */
    public static void buttonEffect(View button){
        try{
            AlphaAnimation buttonClick=new AlphaAnimation(1F,0.1F);
            buttonClick.setDuration(500);
            button.startAnimation(buttonClick);
            Vibrator vibrator = (Vibrator) MainFirst.AC.getSystemService(Context.VIBRATOR_SERVICE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                vibrator.vibrate(VibrationEffect.createOneShot(10,VibrationEffect.DEFAULT_AMPLITUDE));
            else
                vibrator.vibrate(10);
        }catch (Exception e){};
    }




    @Override
    public int getItemCount() {
        return imageList.size();
    }

    /**
     * Looks up the tile's views once for each inflated photogallery layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageButton BTN;
        TextView TEXT;
        RelativeLayout REL;
        ImageView APPROVED;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.UserProfile_photoThumb);
            BTN = view.findViewById(R.id.BTNMB);
            TEXT = view.findViewById(R.id.TEXTMB);
            REL    = view.findViewById(R.id.GIFLAYOUT);
            APPROVED   = view.findViewById(R.id.APPROVED);
        }
    }



}
