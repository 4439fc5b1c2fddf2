/*
 * A RecyclerView adapter that shows a row of text labels for camera filters and highlights the
 * chosen one. Rows are bound from TAG2's own static list, with an Active entry drawn underlined
 * and bold and the rest plain. A tap clears Active on every entry, marks the tapped one, rebinds
 * all rows, and then maps the entry's Command string, "0" to "20", to a camera filter that it
 * applies through the static Story.AC. A command outside that table moves the highlight but leaves
 * the current filter in place.
 */
package in.prirero.messenger.ui.story;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.otaliastudios.cameraview.filter.Filters;

import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;

import java.util.List;

public class TAG2 extends RecyclerView.Adapter<TAG2.ViewHolder> {
    /**
     * This list is static and separate from TAG.mItems. Every TAG2 instance shares it, and
     * setItems replaces it without notifying the adapter.
     */
    public static  List<ListAD.ListTagSocial> mItems;
    private LayoutInflater mInflater;
    Context C;
    TextView BackUP = null;
    public static int TypeSelect =1;
    private ItemClickListener mClickListener;

    public TAG2(Context context, List<ListAD.ListTagSocial> data) {
        this.mInflater = LayoutInflater.from(context);
        TAG2.mItems = data;
        this.C = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.tagsocialshow, parent, false);
        return new ViewHolder(view);
    }
    public void setItems(List<ListAD.ListTagSocial> data) {
        mItems = data;
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Reads TAG2.mItems, so the labels here are independent of TAG's list even though both
        // adapters use the same row layout.
        final ListAD.ListTagSocial data = mItems.get(position);
        holder.myTextView.setText(data.Show);
        Typeface itemFont = Typeface.createFromAsset(holder.myTextView.getContext().getAssets(), "Fonts/BHoma.ttf");
        // Underline and bold mark the Active entry; since holders are recycled, the else branch
        // must clear the underline bit explicitly or it would carry over to the next entry bound
        // to this view.
        if (data.Active) {
            BackUP = holder.myTextView;
            holder.myTextView.setPaintFlags(holder.myTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.myTextView.setTypeface(itemFont, Typeface.BOLD);
        }
        else {
            holder.myTextView.setPaintFlags(holder.myTextView.getPaintFlags() &(~ Paint.UNDERLINE_TEXT_FLAG));
            holder.myTextView.setTypeface(itemFont, Typeface.NORMAL);
        }
        // Set on each bind after the typeface, so any size applied elsewhere to a recycled view is
        // overwritten with 13.
        holder.myTextView.setTextSize(13);

        // Replaced on each bind so it closes over this position's entry; it is attached to the
        // TextView, not to the itemView that forwards to mClickListener.
        holder.myTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all flags first means exactly one entry is Active after a tap.
                for(int i2=0;i2<mItems.size();i2++){
                   mItems.get(i2).Active=false;
                }
                data.Active=true;
                // notifyDataSetChanged only schedules the rebind, so the highlight moves on the
                // next layout pass while setFilter below runs at once.
                notifyDataSetChanged();

                // Command picks the filter by exact string match: "1" gives BLACK_AND_WHITE and
                // "20" gives VIGNETTE, while a string such as "21" or "01" matches no case and the
                // camera keeps its previous filter. Switching on a null String throws
                // NullPointerException, by which point the Active flags have already been changed.
                // Each case calls newInstance, so every tap creates a fresh filter object.
                switch (data.Command){
                    case "0":
                        // "0" sets the NONE filter, which is how a tap returns the camera to an
                        // unfiltered image.
                        Story.AC.camera.setFilter(Filters.NONE.newInstance()); break;
                    case "1":
                        Story.AC.camera.setFilter(Filters.BLACK_AND_WHITE.newInstance()); break;
                    case "2":
                        Story.AC.camera.setFilter(Filters.BRIGHTNESS.newInstance()); break;
                    case "3":
                        Story.AC.camera.setFilter(Filters.CONTRAST.newInstance()); break;
                    case "4":
                        Story.AC.camera.setFilter(Filters.CROSS_PROCESS.newInstance()); break;
                    case "5":
                        Story.AC.camera.setFilter(Filters.DOCUMENTARY.newInstance()); break;
                    case "6":
                        Story.AC.camera.setFilter(Filters.DUOTONE.newInstance()); break;
                    case "7":
                        Story.AC.camera.setFilter(Filters.FILL_LIGHT.newInstance()); break;
                    case "8":
                        Story.AC.camera.setFilter(Filters.GAMMA.newInstance()); break;
                    case "9":
                        Story.AC.camera.setFilter(Filters.GRAIN.newInstance()); break;
                    case "10":
                        Story.AC.camera.setFilter(Filters.GRAYSCALE.newInstance()); break;
                    case "11":
                        Story.AC.camera.setFilter(Filters.HUE.newInstance()); break;
                    case "12":
                        Story.AC.camera.setFilter(Filters.INVERT_COLORS.newInstance()); break;
                    case "13":
                        Story.AC.camera.setFilter(Filters.LOMOISH.newInstance()); break;
                    case "14":
                        Story.AC.camera.setFilter(Filters.POSTERIZE.newInstance()); break;
                    case "15":
                        Story.AC.camera.setFilter(Filters.SATURATION.newInstance()); break;
                    case "16":
                        Story.AC.camera.setFilter(Filters.SEPIA.newInstance()); break;
                    case "17":
                        Story.AC.camera.setFilter(Filters.SHARPNESS.newInstance()); break;
                    case "18":
                        Story.AC.camera.setFilter(Filters.TEMPERATURE.newInstance()); break;
                    case "19":
                        Story.AC.camera.setFilter(Filters.TINT.newInstance()); break;
                    case "20":
                        Story.AC.camera.setFilter(Filters.VIGNETTE.newInstance()); break;
                }


            }
        });


    }


    // total number of rows
    @Override
    public int getItemCount() {
        // Size of the static list, so it follows whichever list a constructor or setItems last
        // assigned.
        return mItems.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView myTextView;
        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.tagShow);

            myTextView.setTextColor(Color.WHITE);

            Typeface itemFont = Typeface.createFromAsset(myTextView.getContext().getAssets(), "Fonts/BHoma.ttf");
            myTextView.setTypeface(itemFont, Typeface.NORMAL);



            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position passed on may be RecyclerView.NO_POSITION (-1) if the holder was
            // unbound when the tap arrived.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public ListAD.ListTagSocial getItem(int id) {
        // Indexes the static list directly; an id outside 0 to size minus one throws
        // IndexOutOfBoundsException.
        return mItems.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // receives click events on items
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
