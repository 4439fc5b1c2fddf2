/*
 * Fills each row of R.layout.rowselectitem from a SelectItemID entry: the name text, a typeface
 * picked by the entry's Font, and an image loaded by Glide, either as a drawable named by Image or
 * as a web address. getView reads entries through getItem, so Clear, Remove, SetImage and setList
 * change what later calls of getView draw. None of these mutators calls notifyDataSetChanged, so
 * the caller must do that before the list redraws. Any exception inside getView is swallowed, and
 * the row is returned in whatever state it reached.
 */
package in.prirero.messenger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import in.prirero.messenger.ui.result.AdapterALL;

/**
 * Adapter for selectable rows. getCount and getItem read the field `items`, not ArrayAdapter's
 * own storage, so the list in this field decides what is shown.
 */
public class ShowItemSelectAlertID extends ArrayAdapter<ListAD.SelectItemID> {
    private List<ListAD.SelectItemID> items = new ArrayList<ListAD.SelectItemID>();
Context c;
    public ShowItemSelectAlertID(Context context, int textViewResourceId,
                            List<ListAD.SelectItemID> objects) {
        super(context, textViewResourceId, objects);
        // The base class also keeps `objects`. setList replaces only this field, so the base class
        // still holds the list given here.
        this.items = objects;
        this.c=context;
    }

    public int getCount() {
        return this.items.size();
    }

    public ListAD.SelectItemID getItem(int index) {
        return this.items.get(index);
    }

    /**
     * Empties the list object in place. Until setList swaps the field, that object is the caller's
     * list and the base class's list, so both are emptied too.
     */
    public void Clear() {
        items.clear();
    }

    /**
     * Keeps the given list itself, not a copy, so later edits the caller makes to it show on the
     * next redraw.
     */
    public void setList(List<ListAD.SelectItemID> newList) {
        this.items=newList;
    }
    /**
     * An index outside 0 to size-1 throws from the list, and nothing here catches it.
     */
    public void Remove(int index) {
        items.remove(index);
    }

    /**
     * Changes the entry in place; getView picks up the new value on the entry's next draw.
     */
    public void SetImage(int index,String img) {
        items.get(index).Image=img;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        try {
            // A recycled row is reused as it is, so every widget that can differ between entries
            // is set again below.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) this.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.rowselectitem, parent, false);
            }
            final ListAD.SelectItemID data = getItem(position);
            final TextView txtName = row.findViewById(R.id.textselect);
            ImageView itemImageView = row.findViewById(R.id.imageselec);

            txtName.setText(data.Name);


            // Fonts are tried in order: a file under the app's data directory named Font plus
            // ".ttf", then the asset Fonts/Font.ttf, then Fonts/BHoma.ttf. Each later step runs
            // only if the one before it throws.
            try {
                Typeface tf = Typeface.createFromFile("/data/data/in.prirero.messenger/" + data.Font + ".ttf");

                txtName.setTypeface(tf);
            } catch (Exception e) {
                try {
                    Typeface tf = Typeface.createFromAsset(txtName.getContext().getAssets(), "Fonts/" + data.Font + ".ttf");

                    txtName.setTypeface(tf);

                } catch (Exception e0) {
                    Typeface tf = Typeface.createFromAsset(txtName.getContext().getAssets(), "Fonts/BHoma.ttf");

                    txtName.setTypeface(tf);

                }
            }
            // Text colour is set only in night mode, so in day mode the row keeps whatever colour
            // its view already had.
            if(Sync.Night)
            txtName.setTextColor(Color.WHITE);
            // A recycled row may have been hidden by an earlier failed load, so the image is made
            // visible again before every new load.
            itemImageView.setVisibility(View.VISIBLE);
            // Any value with no "http" in it is treated as a drawable resource name. getIdentifier
            // gives 0 when no drawable has that name.
            if(data.Image.indexOf("http",0)==-1){
                int standardResId = c.getResources().getIdentifier(data.Image, "drawable", c.getPackageName());
                Glide.with(itemImageView).load(standardResId).placeholder(AdapterALL.Loading()).addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        try {
                            itemImageView.setVisibility(View.GONE);
                        }catch (Exception ex){

                        }
                        // Returning true marks the failure as handled, so Glide does not put an
                        // error drawable in the view. The view stays hidden instead.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide place the loaded drawable into the view as
                        // usual.
                        return false;
                    }
                }).into(itemImageView);
            }else {
                // For a web address, a failed load shows R.drawable.error and the view stays
                // visible.
                Glide.with(itemImageView).load(data.Image).placeholder(AdapterALL.Loading()).error(R.drawable.error).into(itemImageView);
            }

        } catch (Exception e) {

        }
        return row;
    }
}
