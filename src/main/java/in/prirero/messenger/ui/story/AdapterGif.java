/*
 * Shows the user's GIFs in a Flexbox grid and lets each be used in a story or removed. On bind,
 * each item's Image string goes through ImageDownload.EnableLoad and the result is written back
 * into the item. A result containing "x=" shows a size label and a download button, and tapping
 * that button runs AcceptLoad and reloads through Glide. A badge shows the Accept state. Tapping
 * an accepted GIF tells the server through Sync, hands the image to Story.AC, closes its sticker
 * panel and stamps the GIF's Sort column in the local TGifN table. A long press asks for
 * confirmation and then sends a removal request. The code depends on the static activity
 * references Story.AC and MainQR.AC being set.
 */
package in.prirero.messenger.ui.story;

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

import in.prirero.messenger.DataBase;
import in.prirero.messenger.DateTimeCAL;
import in.prirero.messenger.ImageDownload;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ToastC;
import in.prirero.messenger.ui.result.AdapterALL;
import in.prirero.messenger.ui.socialResult.MainQR;

import java.util.ArrayList;
import java.util.List;

public class AdapterGif extends RecyclerView.Adapter<AdapterGif.ViewHolder> {

    List<ListAD.GIF> imageList=new ArrayList<>();
    Context mContext;


    public AdapterGif(List<ListAD.GIF> imageList, Context context) {
        this.imageList = imageList;
        this.mContext = context;
    }
    /**
     * Replaces the list without notifying. The caller must refresh the RecyclerView.
     */
    public void RefList(List<ListAD.GIF> imageList) {
        this.imageList = imageList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.photogallery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Each cell is a third of the GIF's stored size in pixels, using integer division. For
        // example, w=480 and h=271 give 160 by 90.
        viewHolder.REL.getLayoutParams().width=imageList.get(position).w/3;
        viewHolder.REL.getLayoutParams().height=imageList.get(position).h/3;;
        // The cast needs the RecyclerView to use a FlexboxLayoutManager. A flex grow of 1 lets the
        // cells stretch to fill each row.
        FlexboxLayoutManager.LayoutParams layoutParams=(FlexboxLayoutManager.LayoutParams)viewHolder.REL.getLayoutParams();
        layoutParams.setFlexGrow(1.0f);
        viewHolder.REL.setLayoutParams(layoutParams);
        // The converted string is stored back in the item, so later binds pass the already
        // converted value to EnableLoad.
        try {
            // A non-numeric SIZE throws here. The catch then hides the size text and button, and
            // the load below still runs.
            imageList.get(position).Image = ImageDownload.EnableLoad(imageList.get(position).Image,1, Integer.parseInt(this.imageList.get(position).SIZE));
            // When the converted string contains "x=", the row shows the size label and the
            // download button instead of treating the image as ready.
            if(imageList.get(position).Image.indexOf("x=",0)>=0)
            {
                viewHolder.TEXT.setVisibility(View.VISIBLE);
                viewHolder.TEXT.setText(ImageDownload.GETSIZETEXT(Integer.parseInt(this.imageList.get(position).SIZE)));
                viewHolder.BTN.setVisibility(View.VISIBLE);

                viewHolder.BTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The accepted string replaces the item's Image, so later binds and the
                        // use path work with it.
                        imageList.get(position).Image = ImageDownload.AcceptLoad(imageList.get(position).Image);
                        viewHolder.BTN.setVisibility(View.GONE);
                        viewHolder.TEXT.setVisibility(View.GONE);

                        // Reloads at once with the accepted string. The earlier load below used
                        // the string from before the tap.
                        Glide.with(viewHolder.itemView)
                                .load(imageList.get(position).Image)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .signature(new ObjectKey( "1"))
                                .error(AdapterALL.Loading())
                                .placeholder(AdapterALL.Loading())
                                .into(viewHolder.image);
                    }
                });
            }
            else {
                viewHolder.TEXT.setVisibility(View.GONE);
                viewHolder.BTN.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            viewHolder.TEXT.setVisibility(View.GONE);
            viewHolder.BTN.setVisibility(View.GONE);
        }
        // This load runs in every case, including when the button is showing. AdapterALL.Loading()
        // is both the placeholder and the error image.
        Glide.with(viewHolder.itemView)
                .load(this.imageList.get(position).Image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .signature(new ObjectKey( "1"))
                .error(AdapterALL.Loading())
                .placeholder(AdapterALL.Loading())
                .into(viewHolder.image);
        // Accept 1 shows the approved badge and 0 shows the waiting badge. Any other value, such
        // as -1, shows the rejected badge.
        if(imageList.get(position).Accept==1){
            viewHolder.APPROVED.setImageResource(R.drawable.gifapproved);
        }
        else if(imageList.get(position).Accept==0){
            viewHolder.APPROVED.setImageResource(R.drawable.gifwait);
        }
        else {
            viewHolder.APPROVED.setImageResource(R.drawable.gifreject);
        }
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While the download button is visible, taps on the image do nothing until the
                // user accepts the download.
                if(viewHolder.BTN.getVisibility()==View.VISIBLE)
                {
                    return;
                }

                // Accept 0 and -1 only show a toast. Every other value reaches the use branch.
                if (imageList.get(position).Accept== 0) {

                    ToastC.ToastShow(Sync.C, "پس از تایید مدیریت امکان استفاده از این گیف را خواهید داشت");

                } else if(imageList.get(position).Accept==-1) {

                    ToastC.ToastShow(Sync.C, "این گیف مورد تایید برنامه نمیباشد امکان استفاده از آن وجود ندارد");
                }
                else {
                    // The server is told first. Then the story screen creates the image and its
                    // sticker panel is hidden and detached.
                    Sync.Send("GifUSED~" + imageList.get(position).ID);
                    Story.AC.CreateImage(imageList.get(position).Image, false,imageList.get(position).SIZE);
                    Story.AC.mDynamicLayoutsContainer.setVisibility(View.GONE);
                    Story.AC.mDynamicLayoutsContainer.removeView(Story.AC.secondLayout);
                    Story.AC.ShowSticker = false;
                    // The current date-time string with its dashes removed becomes the GIF's new
                    // Sort value.
                    String sort = DateTimeCAL.getNowDateTime().replace("-","");
                    // quotes in the ID are doubled so it stays inside the SQL literal
                    String id = String.valueOf(imageList.get(position).ID).replace("'", "''");
                    DataBase.RunQuery(Sync.RUNIDUSER,"update TGifN set Sort='"+sort+"' where ID='"+id+"'");

                    buttonEffect(v);
                }
            }
        });
        viewHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Built on MainQR.AC, so that activity reference must be live when the long press
                // happens.
                AlertDialog alert = new AlertDialog.Builder(MainQR.AC).setTitle("اطلاعات").setCancelable(true).
                        setMessage("آیا میخواهید گیف مورد نظر را حذف کنید ؟").
                        setPositiveButton("حذف", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only a removal request is sent. The list here is not changed, so
                                // the item stays until the list is replaced.
                                Sync.Send("RemoveGif~"+imageList.get(position).ID);
                            }
                        }).setNegativeButton("انصراف", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setIcon(R.drawable.informaion).show();

                // The dialog's views exist only after show(), so they are looked up here to apply
                // the BHoma font.
                TextView messageView = alert.findViewById(android.R.id.message);
                TextView titleView = alert.findViewById(R.id.alertTitle);
                Button deleteButton = alert.findViewById(android.R.id.button1);
                Button cancelButton = alert.findViewById(android.R.id.button2);
                Button neutralButton = alert.findViewById(android.R.id.button3);
                Typeface face = Typeface.createFromAsset(messageView.getContext().getAssets(), "Fonts/" + "BHoma.ttf");
                messageView.setTypeface(face);
                titleView.setTypeface(face);
                cancelButton.setTypeface(face);
                deleteButton.setTypeface(face);
                neutralButton.setTypeface(face);
                if(Sync.Night) {
                    alert.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                    messageView.setTextColor(Color.WHITE);
                }
                // Returning true consumes the long press, so releasing the finger does not run
                // the tap handler.
                return true;
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image , APPROVED;
        ImageButton BTN;
        TextView TEXT;
        RelativeLayout REL;
        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.UserProfile_photoThumb);
            BTN= itemView.findViewById(R.id.BTNMB);
            TEXT= itemView.findViewById(R.id.TEXTMB);
            REL= itemView.findViewById(R.id.GIFLAYOUT);
            APPROVED= itemView.findViewById(R.id.APPROVED);
        }
    }
    /**
     * Fades the view from full to 10% opacity over 500 ms and vibrates for 10 ms. A failure while
     * getting or using the vibrator, for example when Story.AC is null, is ignored.
     */
    public static void buttonEffect(View button){
        AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.1F);
        buttonClick.setDuration(500);
        button.startAnimation(buttonClick);
        try {

            Vibrator v = (Vibrator) Story.AC.getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(10);
            }
        } catch (Exception e) {

        }
    }
    @Override
    public int getItemCount() {
        return imageList.size();
    }
}
