/*
 * A RecyclerView adapter that shows a row of text labels for choosing the story camera's capture
 * type and highlights the chosen one. Each row binds one entry of the shared static list: an
 * Active entry is drawn underlined and bold, and the rest plain. Tapping a label clears Active on
 * every entry, sets it on the tapped one and rebinds all rows. It then sets TypeSelect and
 * switches the camera and capture button reached through the static Story.AC between picture and
 * video.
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

import com.otaliastudios.cameraview.controls.Mode;

import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;

import java.util.List;

public class TAG extends RecyclerView.Adapter<TAG.ViewHolder> {
    /**
     * This list is static, so every TAG instance shares it. Constructing another adapter or
     * calling setItems replaces it for all of them.
     */
    public static List<ListAD.ListTagSocial> mItems;
    private LayoutInflater mInflater;
    Context C;
    TextView BackUP = null;
    /**
     * Set by taps to 1 for "pic", 3 for "boom" and 2 for any other command, and starts at 1; being
     * static, one value is shared by every TAG instance.
     */
    public static int TypeSelect =1;
    private ItemClickListener mClickListener;

    public TAG(Context context, List<ListAD.ListTagSocial> data) {
        this.mInflater = LayoutInflater.from(context);
        TAG.mItems = data;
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
        final ListAD.ListTagSocial data = mItems.get(position);
        holder.myTextView.setText(data.Show);
        // The font is loaded from assets on each bind, so both branches below style the same font
        // file, bold or normal.
        Typeface itemFont = Typeface.createFromAsset(holder.myTextView.getContext().getAssets(), "Fonts/BHoma.ttf");
        if (data.Active) {
            BackUP = holder.myTextView;
            // OR sets only the underline bit and keeps other paint flags, and the else branch
            // clears only that bit with AND NOT. Both are needed because holders are recycled, so
            // a view once underlined for an active entry would stay underlined when rebound to an
            // inactive one.
            holder.myTextView.setPaintFlags(holder.myTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.myTextView.setTypeface(itemFont, Typeface.BOLD);
        }
        else {
            holder.myTextView.setPaintFlags(holder.myTextView.getPaintFlags() &(~ Paint.UNDERLINE_TEXT_FLAG));
            holder.myTextView.setTypeface(itemFont, Typeface.NORMAL);
        }
        holder.myTextView.setTextSize(16);

        // Replaced on each bind so it captures this position's entry; it sits on the TextView
        // itself, apart from the itemView listener in ViewHolder that forwards to mClickListener.
        holder.myTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (data.Command.equals("pic")){
                        // Clearing every entry before setting the tapped one leaves exactly one
                        // Active entry after a tap, whatever state the list arrived in.
                        for (int i2 = 0; i2< mItems.size(); i2++) {
                                mItems.get(i2).Active = false;
                        }
                        data.Active = true;
                        // Rebinds all rows so the previously chosen label loses its underline and
                        // bold style.
                        notifyDataSetChanged();
                        TypeSelect=1;
                        Story.AC.camera.setMode(Mode.PICTURE);
                        Story.AC.takepic.setImageResource(R.drawable.storycamera);

                    }
                    else if (data.Command.equals("boom")){
                        for (int i2 = 0; i2< mItems.size(); i2++) {
                            mItems.get(i2).Active = false;
                        }
                        data.Active = true;
                        TypeSelect=3;
                        notifyDataSetChanged();
                        Story.AC.camera.setMode(Mode.VIDEO);
                        Story.AC.takepic.setImageResource(R.drawable.recvideo);

                    }
                    else {
                        for (int i2 = 0; i2< mItems.size(); i2++) {
                            mItems.get(i2).Active = false;
                        }
                        data.Active = true;
                        TypeSelect=2;
                        notifyDataSetChanged();
                        Story.AC.camera.setMode(Mode.VIDEO);
                        Story.AC.takepic.setImageResource(R.drawable.recvideo);
                    }


                }
                catch (Exception e){

                }
            }
        });


    }


    // total number of rows
    @Override
    public int getItemCount() {
        // The count comes from the static list, so it reflects whichever list was assigned last by
        // a constructor or setItems.
        return mItems.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView myTextView;
        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.tagShow);

            // White text and the normal font are set once per holder; onBindViewHolder then sets
            // style and size again on every bind.
            myTextView.setTextColor(Color.WHITE);

            Typeface itemFont = Typeface.createFromAsset(myTextView.getContext().getAssets(), "Fonts/BHoma.ttf");
            myTextView.setTypeface(itemFont, Typeface.NORMAL);



            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is no
            // longer bound, and that value is passed on to the listener as is.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public ListAD.ListTagSocial getItem(int id) {
        // Throws IndexOutOfBoundsException for an id outside 0 to size minus one.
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
