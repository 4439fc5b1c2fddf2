/*
 * Binds story entries to avatar cells and routes taps to the story screens. Glide loads each
 * avatar. A Type 4 image keeps its shape and every other type is circle-cropped. Type 1 gets an
 * animated ring, Type 0 a static ring, and other types get no ring. A tap on row 0 with Type -1 or
 * 4 opens the story activity. A tap on any other row that is not Type 4 opens StoryView with every
 * non-negative entry's user id. Any other Type 4 row opens StoryView for the current user, focused
 * on that row's user.
 */
package in.prirero.messenger.ui.social;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ui.result.AdapterALL;
import in.prirero.messenger.ui.story.StoryView;

import java.util.List;

/**
 * Adapter for the story avatar strip. mItems is static, so every instance shares one list and
 * each constructor replaces it.
 */
public class Story extends RecyclerView.Adapter<Story.ViewHolder> {

    public static List<ListAD.ListStoryQM> mItems;
      private ItemClickListener mClickListener;
    private LayoutInflater mInflater;
    TextView BackUP = null;
    Context context = null;
    // data is passed into the constructor
    public Story(Context context, List<ListAD.ListStoryQM> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mItems = data;
        this.context = context;

    }

    /**
     * Both this and setItems only swap the shared list. Neither calls a notify method.
     */
    public void StoryUPDATE(List<ListAD.ListStoryQM> data) {
        mItems = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.tagstory, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    public void setItems(List<ListAD.ListStoryQM> l) {
        mItems = l;
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ListAD.ListStoryQM data=mItems.get(position);
        // The constant signature adds nothing per item, so Glide's cache entry is keyed by the
        // image address alone.
        if(data.Type == 4){
            Glide.with(holder.itemView)
                    .load(data.ImageUser).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey(("1"))).placeholder(AdapterALL.LoadingLoad(context)).into(holder.avatar);
        }

        else {
            Glide.with(holder.itemView)
                    .load(data.ImageUser).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey(("1"))).placeholder(AdapterALL.LoadingLoad(context)).circleCrop().into(holder.avatar);
        }

        holder.TName.setText(data.NameUser);
        if(Sync.Night) {
            holder.TName.setTextColor(Color.WHITE);
        }

        // The 7dp padding makes room for the ring background. The last branch clears padding and
        // background because a recycled holder may still carry a previous row's ring.
        if(data.Type==1)
        {
            holder.avatar.setPadding(dpToPx(7),dpToPx(7),dpToPx(7),dpToPx(7));
            holder.avatar.setBackgroundResource(R.drawable.storyd);
            AnimationDrawable mAnimationDrawable = (AnimationDrawable) holder.avatar.getBackground();
            mAnimationDrawable.start();
        }
        else if(data.Type == 0)
        {
            holder.avatar.setPadding(dpToPx(7),dpToPx(7),dpToPx(7),dpToPx(7));
            holder.avatar.setBackgroundResource(R.drawable.storyd100);


        }
        else
        {

            holder.avatar.setPadding(0,0,0,0);
            holder.avatar.setBackground(null);


        }

        holder.avatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // On other rows, returning false leaves the long press unconsumed, so the click
                // listener can fire as well.
                if(position == 0)
                {
                    Intent intent=new Intent(MainFirst.AC, in.prirero.messenger.ui.story.Story.class);
                    context.startActivity(intent);
                    return true;
                }

                return false;
            }
        });
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // When MainQ is running, its EnableRefreshResume flag is turned off before any
                 // branch runs. This includes Type 4 taps.
                 if(MainQ.AC!=null ){
                    MainQ.AC.EnableRefreshResume = false;
                }
                if(position == 0 && (data.Type == -1 || data.Type == 4))
                {
                    Intent intent=new Intent(MainFirst.AC, in.prirero.messenger.ui.story.Story.class);
                    context.startActivity(intent);
                }
                else if(data.Type != 4) {
                    // startIndex becomes the tapped row's index within userIds, which skips negative types.
                    // For example, types [-1,1,0] tapped at 2 give userIds "b~c~" and startIndex=1.
                    int startIndex = position;

                    String userIds = "";
                    // Entries of Type 4 are non-negative, so they are included in the id list too.
                    for (int i=0;i<mItems.size();i++){
                        if(mItems.get(i).Type >= 0)
                            userIds += mItems.get(i).IDUSER + "~";
                        else if (i < position)
                            startIndex--;

                    }
                    Intent in = new Intent(context, StoryView.class);
                    in.putExtra("ID", userIds);
                    in.putExtra("START", startIndex);
                    context.startActivity(in);
                }
                else{
                    // Only a Type 4 row at a position other than 0 reaches this branch.
                    Intent in = new Intent(context, StoryView.class);

                    in.putExtra("ID", Sync.RUNIDUSER);
                    in.putExtra("FOCUSE", mItems.get(position).IDUSER);
                    context.startActivity(in);
                }
            }
        });
    }

    /**
     * Uses the system display density and truncates. Example: 7dp at density 2.75 is 19.25, which
     * becomes 19px.
     */
    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }
    // total number of rows
    @Override
    public int getItemCount() {
        return mItems.size();
    }


    // stores and recycles views as they are scrolled off screen
      public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView avatar;
        TextView TName;
        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.tagShowStory);
            TName = itemView.findViewById(R.id.textstoryq);
            // The bundled font is loaded from assets again for every holder created.
            Typeface tf = Typeface.createFromAsset( Sync.C.getAssets(),  "Fonts/" + "BHoma.ttf");
            TName.setTypeface(tf);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION (-1) for a holder whose item is gone, and it
            // is passed on unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public ListAD.ListStoryQM getItem(int id) {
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
