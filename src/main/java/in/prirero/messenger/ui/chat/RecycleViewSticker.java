package in.prirero.messenger.ui.chat;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;

import java.util.List;

/**
 * Adapter for a list of round sticker images. Clicks are passed to an optional listener along with
 * the adapter position.
 */
public class RecycleViewSticker extends RecyclerView.Adapter<RecycleViewSticker.ViewHolder> {
   /**
    * This field is static, so every instance reads the same list. A new adapter or a call to
    * setItems replaces the data for all of them.
    */
   public static List<ListAD.ListMainStiker> mItems;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    Context C;

    // data is passed into the constructor
    public RecycleViewSticker(Context context, List<ListAD.ListMainStiker> data) {

        this.mInflater = LayoutInflater.from(context);
        RecycleViewSticker.mItems = data;
        this.C = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycle, parent, false);
        return new ViewHolder(view);
    }

    public void setItems(List<ListAD.ListMainStiker> data) {
        // This does not notify the adapter, so the caller must do that before the new list is
        // shown.
        mItems = data;
    }

    // binds the sticker image to the ImageView in each row; inactive stickers are shown in grayscale
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ListAD.ListMainStiker listMainStiker = mItems.get(position);

        // Both branches load the same image. The filter must be set or cleared on every bind
        // because holders are reused; otherwise gray would carry over to active stickers.
        if (!listMainStiker.Active) {

            // The fixed signature gives one cache entry per URL. Changing the key string forces
            // every sticker to reload.
            Glide.with(holder.itemView)
                    .load(listMainStiker.ImageURL).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey("1"))
                    .circleCrop()
                    .into(holder.myTextView);


            ColorMatrix matrix = new ColorMatrix();
            // Zero saturation renders the image in grayscale.
            matrix.setSaturation(0);
            ColorMatrixColorFilter matrixFilter = new ColorMatrixColorFilter(matrix);
            holder.myTextView.setColorFilter(matrixFilter);


        } else {

            Glide.with(holder.itemView)
                    .load(listMainStiker.ImageURL).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey("1"))
                    .circleCrop()
                    .into(holder.myTextView);

            try {
                holder.myTextView.setColorFilter(null);
            } catch (Exception err) {

            }

        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mItems.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
        ImageView myTextView;


        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.Stik);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // If the item is gone before the click is handled, the position may be NO_POSITION
            // (-1), and it is passed on unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public ListAD.ListMainStiker getItem(int id) {
        // Ids outside the shared list throw IndexOutOfBoundsException.
        return mItems.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the listener to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


}
