package in.prirero.messenger.ui.story;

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
 * Adapter that shows sticker images in a grid of circular thumbnails and reports taps through
 * ItemClickListener.
 */
public class RecycleViewSticker extends RecyclerView.Adapter<RecycleViewSticker.ViewHolder> {

    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Static, so all instances share one list: creating another adapter or calling setItems
     * replaces the list every instance reads.
     */
    public static List<ListAD.ListMainStiker> mItems;
    Context context;
    // data is passed into the constructor
    public RecycleViewSticker(Context context, List<ListAD.ListMainStiker> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mItems = data;
        this.context=context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycle, parent, false);
        return new ViewHolder(view);
    }
    public void setItems(List<ListAD.ListMainStiker> Lst)
    {
        // Only swaps the reference; the caller must call notifyDataSetChanged for rows to redraw.
        mItems =Lst;
    }

    // binds the sticker image to each row; inactive stickers are shown in grayscale
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
       ListAD.ListMainStiker L= mItems.get(position);
       if(L.Active==false)
       {
           // The constant signature keeps the cache key stable per URL, so a cached image is
           // reused across binds; changing the key string makes Glide fetch again.
           Glide.with(holder.itemView).load(L.ImageURL).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).circleCrop().into(holder.myTextView);
           ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 removes all color, giving the grayscale look.
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        holder.myTextView.setColorFilter(filter);
       }
       else {
           Glide.with(holder.itemView).load(L.ImageURL).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).circleCrop().into(holder.myTextView);
           try {
                // Cleared on active rows because a recycled holder may still carry the grayscale
                // filter from an inactive row.
                holder.myTextView.setColorFilter(null);
           }
           catch (Exception ex)
           {

           }
       }
    }
    // total number of rows
    @Override
    public int getItemCount() {
        return mItems.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView myTextView;
        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.Stik);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position can be RecyclerView.NO_POSITION (-1) while a layout is pending, and
            // getItem(-1) throws.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }
    // convenience method for getting data at click position
    public ListAD.ListMainStiker getItem(int id) {
        return mItems.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
