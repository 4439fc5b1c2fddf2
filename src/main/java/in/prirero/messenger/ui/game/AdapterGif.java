/*
 * Shows a user's GIFs as flexbox tiles, each sized to a third of the GIF's stored width and height
 * and loaded through Glide, with a status icon chosen by the Accept value. When
 * ImageDownload.EnableLoad returns a URL containing "x=", the tile shows a size label and a
 * button. Tapping that button rewrites the URL through AcceptLoad and reloads the image. Tapping
 * the tile sends a usage message through Sync and a GIFSTICK or GIFSTICKGuest message through
 * Syncer, closes the sticker panel on Game.ACTIV and updates the GIF's Sort column in TGifN. A
 * long press offers deletion by sending RemoveGif with the GIF's ID.
 */
package in.prirero.messenger.ui.game;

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
import com.bumptech.glide.RequestBuilder;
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

import java.util.ArrayList;
import java.util.List;

public class AdapterGif extends RecyclerView.Adapter<AdapterGif.ViewHolder> {

    /**
     * Replaced by the constructor and by RefList; getItemCount reads its size, and every bind and
     * listener reads entries from it by index.
     */
    List<ListAD.GIF> imageList=new ArrayList<>();
    Context mContext;

    public AdapterGif(List<ListAD.GIF> imageList, Context context) {
        this.imageList = imageList;
        this.mContext = context;
    }
    /**
     * Swaps the list reference only, with no notify call, so the RecyclerView keeps its current
     * rows until the caller notifies the adapter.
     */
    public void RefList(List<ListAD.GIF> imageList)
    {
        this.imageList = imageList;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent lets RecyclerView create the layout params through its layout
        // manager, which the cast to FlexboxLayoutManager.LayoutParams in the bind relies on;
        // attachToRoot is false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.photogallery,
                viewGroup, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Any exception in the bind is swallowed, leaving the row only as far as it had been set
        // up.
        try {

            // Integer division by three, so a 480 by 270 GIF gives a 160 by 90 tile; flexGrow 1
            // then lets tiles stretch to fill the rest of each flex row.
            viewHolder.REL.getLayoutParams().width=imageList.get(position).w/3;
            viewHolder.REL.getLayoutParams().height=imageList.get(position).h/3;
            FlexboxLayoutManager.LayoutParams params = (FlexboxLayoutManager.LayoutParams) viewHolder.REL.getLayoutParams();
            params.setFlexGrow(1);
            viewHolder.REL.setLayoutParams(params);

            try {
                // The URL from EnableLoad is written back into the entry, so later binds and the
                // click handlers use it. A SIZE that is not a number throws here, and the catch
                // below hides the label and button while the image still loads from the stored
                // URL.
                imageList.get(position).Image = ImageDownload.EnableLoad(imageList.get(position).Image, 1, Integer.parseInt(imageList.get(position).SIZE));
                // A URL containing "x=" is the case that shows the size text and the button; any
                // other URL hides both.
                if (imageList.get(position).Image.indexOf("x=", 0) >= 0) {
                    viewHolder.TEXT.setVisibility(View.VISIBLE);
                    viewHolder.TEXT.setText(ImageDownload.GETSIZETEXT(Integer.parseInt(imageList.get(position).SIZE)));
                    viewHolder.BTN.setVisibility(View.VISIBLE);
                     viewHolder.BTN.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             // The rewritten URL is stored in the entry, so a later rebind loads
                             // it and no longer shows the button.
                             imageList.get(position).Image= ImageDownload.AcceptLoad(imageList.get(position).Image);
                             viewHolder.BTN.setVisibility(View.GONE);
                             viewHolder.TEXT.setVisibility(View.GONE);
                             Glide.with(viewHolder.itemView)
                                     .load(imageList.get(position).Image)
                                     .diskCacheStrategy(DiskCacheStrategy.ALL)
                                     .signature(new ObjectKey("1"))
                                     .error(AdapterALL.Loading())
                                     .placeholder(AdapterALL.Loading())
                                     .into(viewHolder.image);
                         }
                     });
                }else {
                    viewHolder.TEXT.setVisibility(View.GONE);
                    viewHolder.BTN.setVisibility(View.GONE);

                }
            }catch (Exception ex)
            {
                viewHolder.TEXT.setVisibility(View.GONE);
                viewHolder.BTN.setVisibility(View.GONE);
            }
            // Loads whatever URL the entry holds after the steps above; AdapterALL.Loading()
            // supplies both the placeholder and the error image.
            Glide.with(viewHolder.itemView)
                    .load(imageList.get(position).Image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey("1"))
                    .error(AdapterALL.Loading())
                    .placeholder(AdapterALL.Loading())
                    .into(viewHolder.image);
            // Only 1, 0 and -1 set an icon; any other value leaves the icon the recycled view
            // showed before.
            if (imageList.get(position).Accept==1)
            {
                viewHolder.APPROVED.setImageResource(R.drawable.gifapproved);
            }else if (imageList.get(position).Accept==0)
            {
                viewHolder.APPROVED.setImageResource(R.drawable.gifwait);
            }else if (imageList.get(position).Accept==-1)
            {
                viewHolder.APPROVED.setImageResource(R.drawable.gifreject);
            }



            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While the download button is showing, taps on the image do nothing, so a GIF
                    // whose download was not accepted cannot be sent.
                    if (viewHolder.BTN.getVisibility()==View.VISIBLE)
                    {
                        return;
                    }
                    // A waiting (0) or rejected (-1) GIF shows a toast and stops; every other
                    // value goes on to send.
                    if (imageList.get(position).Accept==0)
                    {
                        ToastC.ToastShow(Sync.C,"پس از تایید مدیریت امکان استفاده از این گیف را خواهید داشت");
                        return;
                    }else if (imageList.get(position).Accept==-1)
                    {
                        ToastC.ToastShow(Sync.C,"این گیف مورد تایید برنامه نمیباشد امکان استفاده از آن وجود ندارد");
                        return;
                    }
                    // The Syncer message joins the game type and session with "~", then the URL,
                    // w, h and SIZE with "@"; Game.ViewGame chooses the guest form.
                    Sync.Send("GifUSED~"+imageList.get(position).ID);
                    if (!Game.ViewGame) {
                    Syncer.Send("GIFSTICK~" + Game.TypeGame + "~" + Game.Seasion + "~" + imageList.get(position).Image+"@"+imageList.get(position).w+"@"+imageList.get(position).h+"@"+imageList.get(position).SIZE);
                    }else
                    {
                        Syncer.Send("GIFSTICKGuest~" + Game.TypeGame + "~" + Game.Seasion + "~" + imageList.get(position).Image+"@"+imageList.get(position).w+"@"+imageList.get(position).h+"@"+imageList.get(position).SIZE);
                    }
                    // Closing the panel is wrapped so that a failure there still lets the database
                    // update below run.
                    try {
                        Game.ACTIV.DStartShowGif= DateTimeCAL.getNowDateTime();
                        Game.ACTIV.mDynamicLayoutsContainer.setVisibility(View.GONE);
                        Game.ACTIV.mDynamicLayoutsContainer.removeView(Game.ACTIV.secondLayout);
                        Game.ACTIV.ShowSticker=false;
                    }catch (Exception ex)
                    {

                    }
                    // Stores the current time, with hyphens removed, as this GIF's Sort value.
                    String NDT= DateTimeCAL.getNowDateTime().replace("-","");
                    DataBase.RunQuery(Sync.RUNIDUSER,"update TGifN set Sort='"+NDT+"' where ID="+sqlText(imageList.get(position).ID));
                    buttonEffect(view);

                }
            });

            viewHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick( View v) {
                    // The dialog is built on Game.ACTIV rather than mContext; choosing delete only
                    // sends RemoveGif with the ID and leaves the local list unchanged.
                    AlertDialog alert = new AlertDialog.Builder(Game.ACTIV)
                            .setTitle("اطلاعات")
                            .setCancelable(true)
                            .setMessage("آیا میخواهید گیف مورد نظر را حذف کنید ؟")
                            .setPositiveButton("حذف", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Sync.Send("RemoveGif~"+imageList.get(position).ID);
                                }
                            })
                            .setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                            .setIcon(R.drawable.informaion).show();
                    // These views are looked up after show(), because the dialog creates them only
                    // when it is shown.
                    TextView textView = alert.findViewById(android.R.id.message);
                    TextView alertTitle = alert.findViewById(R.id.alertTitle);
                    Button button1 = alert.findViewById(android.R.id.button1);
                    Button button2 = alert.findViewById(android.R.id.button2);
                    Button button3 = alert.findViewById(android.R.id.button3);
                    Typeface face = Typeface.createFromAsset(textView.getContext().getAssets(), "Fonts/BHoma.ttf");
                    textView.setTypeface(face);
                    alertTitle.setTypeface(face);
                    button1.setTypeface(face);
                    button2.setTypeface(face);
                    button3.setTypeface(face);

                    // In night mode the dialog gets a dark background and white message text.
                    if (Sync.Night) {
                        alert.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                        textView.setTextColor(Color.WHITE);
                    }
                    // Returning true consumes the press, so lifting the finger does not run the
                    // click handler.
                    return true;
                }
            });
        }catch (Exception ex)
        {

        }
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    /**
     * Holds the views found once in the photogallery layout so each bind reuses them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        RelativeLayout REL;
        ImageButton BTN;
        TextView TEXT;
        ImageView APPROVED;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.UserProfile_photoThumb);
            BTN =view.findViewById(R.id.BTNMB);
            TEXT =view.findViewById(R.id.TEXTMB);
            REL=view.findViewById(R.id.GIFLAYOUT);
            APPROVED=view.findViewById(R.id.APPROVED);
        }
    }
    /**
     * Quotes and escapes the value with sqlEscapeString; a null becomes the quoted text null.
     */
    private static String sqlText(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
    /**
     * Fades the view from full to 0.1 opacity over 500 ms and vibrates for 10 ms, using
     * VibrationEffect on API 26 and later. The animation starts before the try, so it plays even
     * when getting the vibrator throws and is ignored.
     */
    public static void buttonEffect(View button){
        AlphaAnimation alpha = new AlphaAnimation(1F, 0.1F);
        alpha.setDuration(500);
        button.startAnimation(alpha);
        try {
            Vibrator vibrator = (Vibrator) Game.ACTIV.getSystemService(Context.VIBRATOR_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(10);
            }
        }catch (Exception ex)
        {

        }
    }
}
