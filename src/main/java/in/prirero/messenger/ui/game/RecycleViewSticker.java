/*
 * Adapter that shows sticker images in a RecyclerView, loading each item's ImageURL with Glide as
 * a circle. Inactive items are greyed out with a zero-saturation colour filter. Clicks go through
 * the ViewHolder to an optional ItemClickListener, which receives the adapter position.
 */
package in.prirero.messenger.ui.game;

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

public class RecycleViewSticker extends RecyclerView.Adapter<RecycleViewSticker.ViewHolder> {
    private LayoutInflater mInflater;
    Context context;
    /**
     * This list is static, so the constructor or setItems replaces it for every instance.
     * setItems does not notify the adapter; the caller has to.
     */
    public static List<ListAD.ListMainStiker> mItems;

    public RecycleViewSticker(Context context, List<ListAD.ListMainStiker> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mItems = data;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycle, parent, false);
        return new ViewHolder(view);
    }

    public void setItems(List<ListAD.ListMainStiker> data) {
        this.mItems = data;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ListAD.ListMainStiker item = mItems.get(position);
        if (item.Active) {
            // The constant ObjectKey signature makes the Glide cache key depend on the URL plus
            // "1". A changed image at the same URL keeps showing the cached copy until that
            // signature changes.
            Glide.with(holder.itemView).load(item.ImageURL).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).circleCrop().into(holder.myTextView);
            try {
                // An active item must clear the filter, because a recycled holder may still carry
                // the grey filter from an inactive item bound earlier.
                holder.myTextView.setColorFilter(null);
            } catch (Exception ex) {
            }
        } else {
            Glide.with(holder.itemView).load(item.ImageURL).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).circleCrop().into(holder.myTextView);
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 turns each pixel grey while keeping its brightness.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.myTextView.setColorFilter(filter);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public ListAD.ListMainStiker getItem(int id) {
        return mItems.get(id);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView myTextView;

        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.Stik);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION (-1) while the holder is not bound, and that
            // value is passed to the listener unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    private ItemClickListener mClickListener;

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Clicks are ignored while no listener is set, including after passing null.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
}
