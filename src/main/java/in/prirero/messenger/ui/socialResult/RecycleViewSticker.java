/*
 * Shows sticker images in a RecyclerView, loading each item's ImageURL with Glide as a circle and
 * greying out items whose Active flag is false. The item list is held in a static field, so the
 * constructor and setItems replace it for every instance. getItemCount, onBindViewHolder and
 * getItem all index into that one list. A tap on a row goes from the ViewHolder to the listener
 * given to setClickListener, together with the adapter position.
 */
package in.prirero.messenger.ui.socialResult;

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

    /**
     * This field is static, so every instance shares one list. Constructing an adapter or calling
     * setItems replaces the list for all of them.
     */
    public static List<ListAD.ListMainStiker> mItems;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    Context context;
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

    /**
     * Only swaps the list and does not notify, so the RecyclerView redraws only after the caller
     * calls one of the notify methods.
     */
    public void setItems(List<ListAD.ListMainStiker> m){
        this.mItems=m;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ListAD.ListMainStiker item = mItems.get(position);
        // Inactive items are shown desaturated. Active items go through the else branch.
        if(!item.Active)
        {
            // The signature is always the constant "1", so every load adds the same key part and
            // cached copies stay valid until that constant changes.
            Glide.with(holder.itemView)
                    .load(item.ImageURL)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey( "1"))
                    .circleCrop()
                    .into(holder.myTextView);

            ColorMatrix colorMatrix = new ColorMatrix();
            // A saturation of 0 removes all colour, so the sticker appears in greyscale.
            colorMatrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            holder.myTextView.setColorFilter(filter);
        }

        else{

            Glide.with(holder.itemView)
                    .load(item.ImageURL)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey( "1"))
                    .circleCrop()
                    .into(holder.myTextView);

            try {
                // Holders are recycled, so a holder last bound to an inactive item would keep its
                // grey filter unless it is cleared here.
                holder.myTextView.setColorFilter(null);
            } catch (Exception e) {
            }


        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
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
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is being
            // removed or the layout is pending, so listeners can receive -1.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Reads the shared static list. An id outside 0..size-1 throws IndexOutOfBoundsException.
     */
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
