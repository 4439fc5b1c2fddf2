package in.prirero.messenger;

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

import java.util.List;

/**
 * Adapter for circle-cropped sticker images; inactive ones are shown in greyscale.
 */
public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    /**
     * Static, so every instance shares one list. The constructor and setItems replace it for
     * all of them.
     */
    public static List<ListAD.ListMainStiker> mItems;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    Context C;

    // data is passed into the constructor
    public MyRecyclerViewAdapter(Context context, List<ListAD.ListMainStiker> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mItems = data;
        this.C = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycle, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Does not notify the adapter; the caller must request a refresh.
     */
    public void setItems(List<ListAD.ListMainStiker> mItems) {
        this.mItems = mItems;
    }

    // binds the image to the ImageView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        ListAD.ListMainStiker gifAd = mItems.get(position);

        if (gifAd.Active==false)
        {

            // Inactive images are cached under the fixed signature "1". Changing the key makes
            // Glide fetch and cache them again. Active images load without it, so their cache keys
            // differ.
            Glide.with(holder.itemView).load(gifAd.ImageURL)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).
                    signature(new ObjectKey("1")).circleCrop().into(holder.myTextView);


            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 renders the image in greyscale.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.myTextView.setColorFilter(filter);

        }
        else
        {
            Glide.with(holder.itemView).load(gifAd.ImageURL)
                    .circleCrop().into(holder.myTextView);


try {
    // Clears a grey filter left by an inactive item bound to this holder before.
    holder.myTextView.setColorFilter(null);

}catch (Exception ex){}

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
            // The position can be -1 (NO_POSITION) while an item is being removed; it is passed on
            // unchanged.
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
