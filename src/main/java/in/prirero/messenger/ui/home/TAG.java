package in.prirero.messenger.ui.home;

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

import java.util.List;

/**
 * one tag at a time is marked active (underlined, bold); a click moves the mark and passes the
 * tag's Command to HomeFragment.AC.SelectTAG.
 */
public class TAG extends RecyclerView.Adapter<TAG.ViewHolder> {
    TextView BackUP = null;
    /**
     * static, so every instance shares the list the latest constructor or setItems stored; SET
     * empties and refills that same list object in place and does not notify the adapter.
     */
    public static List<ListAD.ListTagMessage> mItems;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    public void SET(List<ListAD.ListTagMessage> tags){
        mItems.clear();
        mItems.addAll(tags);
    }
    // data is passed into the constructors
   Context context;
    public TAG(Context context, List<ListAD.ListTagMessage> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mItems = data;
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.tagmessageshow, parent, false);
        return new ViewHolder(view);
    }

    public void setItems(List<ListAD.ListTagMessage> z){
        mItems = z;
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ListAD.ListTagMessage item = mItems.get(position);
        holder.myTextView.setText(item.Show);
        if(item.Count>0){
            holder.Count.setText(""+item.Count);
            holder.Count.setVisibility(View.VISIBLE);
        }else{
            holder.Count.setVisibility(View.GONE);
        }
        Typeface tf = Typeface.createFromAsset(holder.myTextView.getContext().getAssets(), "Fonts/BHoma.ttf");
        if(item.Active) {
            // remembers the view of the last bound active row so a click can restyle it.
            BackUP = holder.myTextView;
            holder.myTextView.setPaintFlags(holder.myTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.myTextView.setTypeface(tf, Typeface.BOLD);
        }else{
            // clears only the underline bit and keeps the other paint flags.
            holder.myTextView.setPaintFlags(holder.myTextView.getPaintFlags() & (~ Paint.UNDERLINE_TEXT_FLAG));
            holder.myTextView.setTypeface(tf, Typeface.NORMAL);
        }
        holder.myTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if no active row has been bound yet, BackUP is null and there is no old row to
                // restyle.
                try {
                    // copies the clicked row's flags before it gains the underline, so the old row
                    // loses its underline unless the clicked row already had one.
                    if (BackUP != null) BackUP.setPaintFlags(holder.myTextView.getPaintFlags());
                    Typeface tf = Typeface.createFromAsset(holder.myTextView.getContext().getAssets(), "Fonts/BHoma.ttf");
                    if (BackUP != null) BackUP.setTypeface(tf, Typeface.NORMAL);
                    holder.myTextView.setPaintFlags(holder.myTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    Typeface tfa = Typeface.createFromAsset(holder.myTextView.getContext().getAssets(), "Fonts/BHoma.ttf");
                    holder.myTextView.setTypeface(tfa, Typeface.BOLD);
                    HomeFragment.AC.SelectTAG(item.Command);
                    // only the model flags change here; other visible rows keep their style until
                    // they are bound again.
                    for (int i = 0; i < mItems.size(); i++) {
                                mItems.get(i).Active = false;
                            }
                    item.Active = true;
                    BackUP = holder.myTextView;
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // VibrationEffect needs API 26; older devices use the plain 5 ms overload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(5, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(5);
                    }
                }catch (Exception ex){}

            }
        });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mItems.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView myTextView,Count;
        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.tagShow);
            myTextView.setTextColor(Color.WHITE);
            Typeface tf = Typeface.createFromAsset(myTextView.getContext().getAssets(), "Fonts/BHoma.ttf");
            myTextView.setTypeface(tf,Typeface.NORMAL);
            Count  = itemView.findViewById(R.id.countmessage);
            Count.setTypeface(tf,Typeface.NORMAL);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // taps on the label go to its own listener, so this fires only for the rest of the
            // row.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public ListAD.ListTagMessage getItem(int id) {
        return mItems.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the caller to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
