/*
 * RecyclerView adapter that shows each ListMainMessageData as a row with a Glide-loaded image and
 * its name in the BHoma font. Inactive items are drawn greyscale with grey text and the selection
 * line hidden; active ones are drawn in colour with the line shown. Row clicks go to the
 * registered ItemClickListener with the adapter position, and getItem maps that position back to
 * an item in the shared static list.
 */
package in.prirero.messenger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class MyRecyclerMessageDATA extends RecyclerView.Adapter<MyRecyclerMessageDATA.ViewHolder> {

    /**
     * Static, so every instance shares one list. The constructor and setItems replace it for
     * all of them.
     */
    public static List<ListAD.ListMainMessageData> mItems;
    private LayoutInflater mInflater;
    /**
     * Optional; while null, row clicks do nothing.
     */
    private MyRecyclerMessageDATA.ItemClickListener mClickListener;

    Context C;

    // data is passed into the constructor
    public MyRecyclerMessageDATA(Context context, List<ListAD.ListMainMessageData> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mItems = data;
        this.C = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public MyRecyclerMessageDATA.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclemessagedata, parent, false);
        return new MyRecyclerMessageDATA.ViewHolder(view);
    }


    public void setItems(List<ListAD.ListMainMessageData> mItems) {
        this.mItems = mItems;
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(MyRecyclerMessageDATA.ViewHolder holder, int position) {


        ListAD.ListMainMessageData gifAd = mItems.get(position);

        // Init Name
        holder.txtMessageDATA.setText(gifAd.Name);


        // Holders are reused across rows, so each branch sets the filter, text colour and line
        // visibility itself; otherwise a reused active row could keep an earlier inactive row's
        // grey look.
        if (gifAd.Active == false) {

            Glide.with(holder.itemView).load(gifAd.ImageURL).into(holder.myTextView);


            // A saturation of 0 maps every pixel to its grey level.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.myTextView.setColorFilter(filter);
            holder.txtMessageDATA.setTextColor(Color.parseColor("#5B5B5B"));

            holder.VSEL.setVisibility(View.GONE);

        } else {
            Glide.with(holder.itemView).load(gifAd.ImageURL).into(holder.myTextView);

            holder.txtMessageDATA.setTextColor(Color.parseColor("#005C7A"));
            holder.VSEL.setVisibility(View.VISIBLE);

try {
    holder.myTextView.setColorFilter(null);

}catch (Exception ex){}

        }


    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Reads the shared list, so mItems must be non-null before the adapter is attached.
        return mItems.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView myTextView;
        TextView txtMessageDATA;
        View VSEL;

        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.Stik);
            txtMessageDATA=  itemView.findViewById(R.id.txtMessageDATA);

            VSEL=  itemView.findViewById(R.id.linesel);
            // The font is read from assets once per created holder, not on every bind.
            Typeface myCustomFont = Typeface.createFromAsset(txtMessageDATA.getContext().getAssets(), "Fonts/BHoma.ttf");

            txtMessageDATA.setTypeface(myCustomFont);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
            // removed, and that value is passed on unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position


    public ListAD.ListMainMessageData getItem(int id) {
        // Throws IndexOutOfBoundsException for an id outside the list, such as -1.
        return mItems.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(MyRecyclerMessageDATA.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
