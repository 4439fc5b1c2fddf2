/*
 * Adapter for a row of tags, each with display text, an Active flag and a command string. Binding
 * underlines and bolds the active tag and records its view in BackUP. A tap on a "PAGE`" command
 * hands its fields to Redirect.slector. Any other command sends a post request, moves the styling
 * from BackUP to the tapped view, tells MainQ.AC about the selection and vibrates briefly. Every
 * exception in the tap handler is swallowed.
 */
package in.prirero.messenger.ui.social;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.prirero.messenger.Data;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.R;
import in.prirero.messenger.ui.main.Redirect;

import java.util.List;

/**
 * Tag bar in which only the active tag is underlined and bold. BackUP holds the view of the active
 * tag so a tap can restyle it. mItems is static and shared by all instances.
 */
public class TAG extends RecyclerView.Adapter<TAG.ViewHolder> {

     public static List<ListAD.ListTagSocial> mItems;
    private ItemClickListener mClickListener;
    private LayoutInflater mInflater;
    TextView BackUP = null;
    Context context = null;
    // data is passed into the constructor
    public TAG(Context context, List<ListAD.ListTagSocial> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mItems = data;
        this.context=context;

    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.tagsocialshow, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Replaces the shared list without calling a notify method.
     */
    public void setItems(List<ListAD.ListTagSocial> l) {
        mItems=l;
    }
    // binds the data to the textview in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ListAD.ListTagSocial data=mItems.get(position);
        holder.myTextView.setText(data.Show);
        Typeface tf = Typeface.createFromAsset(holder.myTextView.getContext().getAssets(), "Fonts/" + "BHoma.ttf");
        // Underline is set or cleared by bitmask in both branches because a recycled holder keeps
        // the flags of the last row it showed.
        if(data.Active)
        {
            BackUP = holder.myTextView;
            holder.myTextView.setPaintFlags(holder.myTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.myTextView.setTypeface(tf, Typeface.BOLD);
        }
        else
        {    holder.myTextView.setPaintFlags(holder.myTextView.getPaintFlags() & (~ Paint.UNDERLINE_TEXT_FLAG));
            holder.myTextView.setTypeface(tf, Typeface.NORMAL);
        }
        holder.myTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A "PAGE`" command needs at least four backtick fields, and fields 1 to 3
                    // plus the tag text go to Redirect.slector. With fewer fields the index throws
                    // and the catch ends the tap with no effect.
                    if (data.Command.indexOf("PAGE`", 0) >= 0) {
                        String arr[] = data.Command.split("`");

                       Redirect.ActivityRun= MainFirst.AC;
                     Redirect.slector(arr[1], arr[2], arr[3], data.Show, "", null,0,0);

                    } else {
                        // "MYPOST" matches anywhere in the command, not just as the whole command.
                        if (data.Command.indexOf("MYPOST", 0) >= 0) {
                            Data.DownloadString("getStorySocialME", true, "");
                        } else {

                           // Sends MainQ.AC.LAST and the command joined by a backtick. If MainQ.AC
                           // is null this throws, and the catch ends the tap silently.
                           Data.DownloadString("getStorySocialNEXT", true, MainQ.AC.LAST + "`" + data.Command);
                        }
                        // The request has already been sent at this point. If BackUP is null,
                        // because no active tag was bound, this throws and the styling and
                        // selection steps are skipped. Otherwise the old view takes the tapped
                        // view's flags, which still lack the underline, so its underline is
                        // removed.
                        BackUP.setPaintFlags(holder.myTextView.getPaintFlags());
                        Typeface tf2 = Typeface.createFromAsset(holder.myTextView.getContext().getAssets(), "Fonts/" + "BHoma.ttf");
                        BackUP.setTypeface(tf2, Typeface.NORMAL);

                        holder.myTextView.setPaintFlags(holder.myTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        Typeface tf3 = Typeface.createFromAsset(holder.myTextView.getContext().getAssets(), "Fonts/" + "BHoma.ttf");
                        holder.myTextView.setTypeface(tf3, Typeface.BOLD);

                        // After MainQ is told, every Active flag is cleared and only the tapped
                        // tag is marked. So later binds style exactly this one tag as active.
                        MainQ.AC.SelectTAG(data.Command);
                          for (int i = 0; i < mItems.size(); i++) {
                            mItems.get(i).Active = false;
                        }
                        data.Active = true;
                        BackUP = holder.myTextView;

                        Log.d("vibreate", "vibre 30");
                        // Vibrates for 5 ms. API 26 and later use VibrationEffect, and older
                        // versions use vibrate(long).
                        Vibrator vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(5, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            vibrator.vibrate(5);
                        }

                    }

                }
                catch (Exception ignored)
                {

                }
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
        TextView myTextView;
        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.tagShow);
            // Each new holder starts with white text in the normal font weight. Binding then sets
            // the weight from Active.
            myTextView.setTextColor(Color.WHITE);
            Typeface tf = Typeface.createFromAsset(myTextView.getContext().getAssets(), "Fonts/" + "BHoma.ttf");
            myTextView.setTypeface(tf, Typeface.NORMAL);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // This item-level listener is separate from the text-view listener set during binding.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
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
