/*
 * Shows a list of ListAD.GIFStore entries as gallery tiles in a Flexbox-laid RecyclerView, each
 * tile sized to a third of the item's w and h and then grown by Flexbox to fill its row. While
 * binding, the item's Image string is passed through ImageDownload.EnableLoad with its SIZE. If
 * the result contains "x=", a size label and a confirm button appear, and pressing the button runs
 * AcceptLoad and reloads the tile. Glide loads every tile with a fixed cache signature and a
 * loading drawable. Tapping a tile with no pending confirmation passes the item's fields to
 * Redirect.slector and plays a fade and a short vibration.
 */
package in.prirero.messenger;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.flexbox.FlexboxLayoutManager;

import in.prirero.messenger.ui.main.Redirect;
import in.prirero.messenger.ui.result.AdapterALL;

import java.util.ArrayList;
import java.util.List;

public class fetchPhotoStore_Adapter extends RecyclerView.Adapter<fetchPhotoStore_Adapter.ViewHolder> {

    /**
     * Backs every position; the constructor or RefList replaces it whole, and binding writes
     * processed Image values back into its items.
     */
    List<ListAD.GIFStore> imageList = new ArrayList<>();
    Context mContext;


    public fetchPhotoStore_Adapter(List<ListAD.GIFStore> imageList, Context context){
        this.imageList = imageList;
        this.mContext = context;
    }
    /**
     * Only swaps the reference and calls no notify method, so the caller must refresh the
     * RecyclerView or the item count and bound tiles can disagree.
     */
    public void RefList(List<ListAD.GIFStore> imageList){
        this.imageList = imageList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.photogallery,viewGroup,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Integer division: an item of 600 by 450 gives a 200 by 150 tile before flex growth; the
        // cast below requires a FlexboxLayoutManager parent.
        viewHolder.REL.getLayoutParams().width = imageList.get(position).w/3;
        viewHolder.REL.getLayoutParams().height = imageList.get(position).h/3;
        FlexboxLayoutManager.LayoutParams Layout = (FlexboxLayoutManager.LayoutParams) viewHolder.REL.getLayoutParams();
        Layout.setFlexGrow(1);
        viewHolder.REL.setLayoutParams(Layout);

        // Recycled holders keep the visibility and listener of their previous item, so all
        // optional views are reset before this item decides what to show; APPROVED stays hidden in
        // this adapter.
        viewHolder.APPROVED.setVisibility(View.GONE);
        viewHolder.TEXT.setVisibility(View.GONE);
        viewHolder.BTN.setVisibility(View.GONE);
        viewHolder.BTN.setOnClickListener(null);

        try{
            // The processed string replaces the stored Image. A non-numeric SIZE makes parseInt
            // throw, and the empty catch leaves the label and button hidden.
            imageList.get(position).Image = ImageDownload.EnableLoad(imageList.get(position).Image, 1, Integer.parseInt(imageList.get(position).SIZE));
            // the download waits until the user confirms it with the button
            if(imageList.get(position).Image.indexOf("x=", 0) >= 0){
                viewHolder.TEXT.setVisibility(View.VISIBLE);
                viewHolder.TEXT.setText(ImageDownload.GETSIZETEXT(Integer.parseInt(imageList.get(position).SIZE)));

                viewHolder.BTN.setVisibility(View.VISIBLE);
                viewHolder.BTN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the accepted string in the item, hides the prompt and reloads the
                        // tile from the new Image.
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
            }else{
                viewHolder.TEXT.setVisibility(View.GONE);
                viewHolder.BTN.setVisibility(View.GONE);
            }
        }catch (Exception ignored){}

        // Runs on both paths; the constant ObjectKey "1" means the cache key varies only with the
        // Image string.
        Glide.with(viewHolder.itemView).
                load(imageList.get(position).Image).
                diskCacheStrategy(DiskCacheStrategy.ALL).
                signature(new ObjectKey("1")).
                error(AdapterALL.Loading()).
                placeholder(AdapterALL.Loading()).
                into(viewHolder.image);
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A visible button means the download still awaits confirmation, so taps on the
                // image are ignored until then.
                if(viewHolder.BTN.getVisibility() == View.VISIBLE) return;


                Redirect.slector(imageList.get(position).Action, imageList.get(position).Funectin,
                        imageList.get(position).Data,"", imageList.get(position).Image,null,
                        imageList.get(position).w,imageList.get(position).h);
                buttonEffect(v);
            }
        });

    }

    /**
     * Fades the view from full to 10% opacity over 500 ms and vibrates for 10 ms, using
     * VibrationEffect from Android O and the millisecond overload below it; any exception, such as
     * a null MainFirst.AC, is swallowed.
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
            APPROVED = view.findViewById(R.id.APPROVED);
        }
    }



}
