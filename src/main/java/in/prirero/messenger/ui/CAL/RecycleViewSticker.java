package in.prirero.messenger.ui.CAL;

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

public  class    RecycleViewSticker extends RecyclerView.Adapter<RecycleViewSticker.ViewHolder> {

    /**
     * Static, holding the list most recently passed to the constructor or setItems. Each
     * adapter instance binds its own list in mItems.
     */
    public static List<ListAD.ListMainStiker> sharedItems;
    private List<ListAD.ListMainStiker> mItems;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycle, parent, false);
        return new ViewHolder(view);
    }

    public void setItems(   List<ListAD.ListMainStiker> items)
    {
        sharedItems=items;
        mItems=items;
    }
    // binds the sticker image in each row; inactive stickers are shown in grayscale
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ListAD.ListMainStiker stickerItem = mItems.get(position);
        // Inactive stickers load the same way as active ones, then get a zero-saturation filter
        // that renders them in grayscale.
        if (stickerItem.Active==false){
        Glide.with(holder.itemView)
                .load(stickerItem.ImageURL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .signature(new ObjectKey("1"))
                .circleCrop()
                  .into(holder.myTextView);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.myTextView.setColorFilter(filter);
        }
        else
        {
            Glide.with(holder.itemView)
                    .load(stickerItem.ImageURL)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey("1"))
                    .circleCrop()
                    .into(holder.myTextView);
            try {
                // Views are recycled, so the grayscale filter left by an inactive row must be
                // cleared here.
                holder.myTextView.setColorFilter(null);

            }catch (Exception ee){}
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
            // Clicks are ignored until a listener is set. The position passed may be
            // RecyclerView.NO_POSITION during a layout change.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public ListAD.ListMainStiker getItem(int id) {
        return mItems.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this. mClickListener = itemClickListener;
    }

    // callback for item clicks
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // data is passed into the constructor
    public RecycleViewSticker (Context context, List<ListAD.ListMainStiker> data) {
        this.mInflater = LayoutInflater.from(context);
        RecycleViewSticker.sharedItems = data;
        this.mItems = data;
        this.C = context;
    }
    Context C;

    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
}
