/*
 * Lists font choices in a spinner or list, drawing each item's Name in its own size, colour and
 * typeface. The typeface comes from a .ttf file in the app's data directory named after the item's
 * Font, with a bundled asset font as the fallback. getCount and getItem are overridden to read the
 * fontList field, so Clear, Remove, SetImage and setList act on what the adapter reports. None of
 * these methods notifies the view, so callers must call notifyDataSetChanged afterwards.
 */
package in.prirero.messenger.ui.socialSend;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;

import java.util.ArrayList;
import java.util.List;

public class FontList extends ArrayAdapter<ListAD.SelectItem> {
    private List<ListAD.SelectItem> fontList = new ArrayList<>();
    Context context;
    public FontList(Context context, int textViewResourceId, List<ListAD.SelectItem> objects) {
        super(context, textViewResourceId, objects);
        // Keeps its own reference to the list. After setList, getCount and getItem report the new
        // list.
        this.fontList = objects;
        this.context=context;
    }

    @Override
    public int getCount() {
        return this.fontList.size();
    }

    @Override
    public ListAD.SelectItem getItem(int position) {
        return this.fontList.get(position);
    }

    public void Clear() {
        fontList.clear();
    }

    /**
     * Replaces only this adapter's field. The list passed to the super constructor is left as it
     * was.
     */
    public void setList(List<ListAD.SelectItem> newList) {
        this.fontList = newList;
    }

    public void Remove(int Pos) {
        this.fontList.remove(Pos);
    }

    /**
     * Changes the item in place. A row already on screen shows the change only after it is
     * redrawn.
     */
    public void SetImage(int pos, String Image) {
        this.fontList.get(pos).Image = Image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        try {
            // A recycled row is reused as-is. Only a new row is inflated.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                row = inflater.inflate(R.layout.rowselectitemfont, parent, false);
            }

            ListAD.SelectItem current = getItem(position);
            TextView text = row.findViewById(R.id.textselect);

            // Night mode ignores the item's colour and draws every row in white.
            if (Sync.Night) {
                text.setTextColor(Color.WHITE);
            } else {
                // parseColor throws on an unparsable colour string. The outer catch then clears
                // the row's text so no earlier item's data is shown.
                text.setTextColor(Color.parseColor(current.Color));
            }

            // The one-argument setTextSize takes scaled pixels (sp), so size follows the user's
            // font scale.
            text.setTextSize(current.size);

            text.setText(current.Name);

                try {
                    // For example, a Font value of X reads /data/data/in.prirero.messenger/X.ttf.
                    // If that file cannot be loaded, the catch below uses the bundled BHoma font.
                    Typeface face = Typeface.createFromFile("/data/data/in.prirero.messenger/" + current.Font + ".ttf");
                    text.setTypeface(face);

                } catch (Exception ignored) {

                    Typeface face = Typeface.createFromAsset(text.getContext().getAssets(), "Fonts/" + "BHoma.ttf");
                    text.setTypeface(face);
                }
            // Any failure while binding returns the row with its text cleared.
            return row;
        } catch (Exception ignored) {
            // row is null here only when inflation itself failed, so a null row is returned.
            if (row != null) {
                ((TextView) row.findViewById(R.id.textselect)).setText("");
            }
        }
        return row;
    }
}
