package in.prirero.messenger.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import in.prirero.messenger.R;

import java.util.List;

/**
 * each row hosts a prebuilt View from mItems inside a LinearLayout; a View may have only one
 * parent, so binding moves it out of its previous container.
 */
public class AdapterR extends RecyclerView.Adapter<AdapterR.ViewHolder> {

    private LayoutInflater mInflater;
    public List<View> mItems;
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }
    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }
    Context context;
    // data is passed into the constructor
    public AdapterR(Context context, List<View> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mItems = data;
        this.context = context;
    }
    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recycle2, parent, false);
        return new ViewHolder(view);
    }
    public void setItems(List<View> z){
        mItems = z;
    }
    // moves the prepared view of each row into its container
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // a recycled holder may still hold another position's view.
            if (holder.v.getChildCount() != 0) {
                holder.v.removeAllViews();
            }
            // addView throws IllegalStateException while the child still has a parent.
            if(mItems.get(position).getParent()!=null) {
                if (mItems.get(position).getParent() instanceof ViewGroup) {
                    ((ViewGroup) mItems.get(position).getParent()).removeView(mItems.get(position));
                }
            }
            holder.v.addView(mItems.get(position));
        }catch (Exception e){
            holder.v.addView(mItems.get(position));
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mItems.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout v;
        ViewHolder(View itemView) {
            super(itemView);
            v = itemView.findViewById(R.id.viewHTYPS);
        }

        @Override
        public void onClick(View view) {
        }
    }

    // convenience method for getting data at click position
    public View getItem(int id) {
        return mItems.get(id);
    }

}
