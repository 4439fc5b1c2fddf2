/*
 * Shows a row of social tags in a RecyclerView and lets the user pick one. The picked tag is drawn
 * underlined, bold and in the katibeh asset font, and the others in regular BHoma. Selection lives
 * in two fields: selected, the item, restores the style when rows are rebound, and BackUP, the
 * view last styled as selected, lets a tap reset the old view without a rebind. A tap passes
 * "Show`Command" to socialsend.AC.SelectTag and gives a short vibration. The item list is static,
 * so the constructor and setItems replace it for every instance.
 */
package in.prirero.messenger.ui.socialSend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;

import java.util.List;

public class TAG extends RecyclerView.Adapter<TAG.ViewHolder> {

    public static List<ListAD.ListTagSocial> mItems;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    Context context;
    /**
     * The TextView currently styled as selected. The next tap resets it directly.
     */
    TextView BackUP=null;
    /**
     * Compared by reference in onBindViewHolder. A new list holding equal but distinct objects
     * shows no tag as selected.
     */
    ListAD.ListTagSocial selected=null;
    TAG(Context context, List<ListAD.ListTagSocial> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mItems = data;
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.tagsocialshow, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Does not notify. The caller must trigger a redraw.
     */
    public void setItems(List<ListAD.ListTagSocial> items){
        this.mItems=items;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        ListAD.ListTagSocial item = mItems.get(position);
        holder.myTextView.setText(item.Show);
        // Example: if the second item object is the one stored in selected, only the row bound to
        // it gets the underline and bold face.
        boolean sel = item == selected;
        // Both branches are needed because a recycled holder may still carry the underline from an
        // earlier selected row.
        holder.myTextView.setPaintFlags(sel ? holder.myTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG : holder.myTextView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        holder.myTextView.setTypeface(Typeface.createFromAsset(holder.myTextView.getContext().getAssets(), "Fonts/" + (sel ? "katibeh.ttf" : "BHoma.ttf")), sel ? Typeface.BOLD : Typeface.NORMAL);
        if(sel) BackUP=holder.myTextView;
        // Only night mode sets a colour here. Otherwise the text keeps the colour it already has.
        if(Sync.Night)
        {
            holder.myTextView.setTextColor(Color.WHITE);
        }

        // This listener is on the text view, separate from the itemView listener in ViewHolder.
        // Taps on the text do the selection here, and taps elsewhere on the row go to
        // mClickListener.
        holder.myTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(BackUP!=null){
                    // The tapped view is normally not yet underlined, so copying its flags removes
                    // the underline from the old selection. If the same tag is tapped again,
                    // BackUP is that view and it stays underlined.
                    BackUP.setPaintFlags(holder.myTextView.getPaintFlags());
                    Typeface defaultFace = Typeface.createFromAsset(holder.myTextView.getContext().getAssets(), "Fonts/" + "BHoma.ttf");
                    BackUP.setTypeface(defaultFace,Typeface.NORMAL);

                }

                holder.myTextView.setPaintFlags(holder.myTextView.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
                Typeface boldFace = Typeface.createFromAsset(holder.myTextView.getContext().getAssets(), "Fonts/" + "katibeh.ttf");
                holder.myTextView.setTypeface(boldFace,Typeface.BOLD);
                // The tag is sent as one string joined by a backquote. For example, Show "news"
                // and Command "n" give "news`n".
                socialsend.AC.SelectTag(item.Show+"`"+item.Command);
                BackUP=holder.myTextView;
                // Recording the item lets a later rebind of this row, or of a recycled holder,
                // restore the selected style.
                selected=item;
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // VibrationEffect needs API 26. The pulse lasts 5 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(5, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    v.vibrate(5);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }



    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView myTextView;


        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.tagShow);
            Typeface face = Typeface.createFromAsset(myTextView.getContext().getAssets(), "Fonts/" + "BHoma.ttf");
            myTextView.setTypeface(face, Typeface.NORMAL);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Reports taps that land on the row outside the text view, which has its own listener.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public ListAD.ListTagSocial getItem(int id) {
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
