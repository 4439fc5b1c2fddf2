/*
 * Binds ListAD.ListUserTag items into row_tag_user rows that show a name and a picture. A row with
 * a null or empty Image shows an initials tile directly. Any other row has AdapterALL.SETImage
 * load the image with no fallback drawable. The font is loaded once per adapter, while the child
 * views are looked up on every bind.
 */
package in.prirero.messenger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import in.prirero.messenger.ui.result.AdapterALL;

import java.util.ArrayList;
import java.util.List;

public class ShowListTagUser extends ArrayAdapter<ListAD.ListUserTag> {
    Context context;
    Typeface typeface;
    /**
     * The caller's list itself; Clear and Remove change it, and setList replaces what getCount and
     * getItem read.
     */
    private List<ListAD.ListUserTag> items = new ArrayList<>();

    public ShowListTagUser(Context context, int resourceId, List<ListAD.ListUserTag> items) {
        super(context, resourceId, items);
        this.items = items;
        this.context = context;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "Fonts/BHoma.ttf");
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public ListAD.ListUserTag getItem(int position) {
        return this.items.get(position);
    }

    public void Clear() {
        items.clear();
    }

    public void setList(List<ListAD.ListUserTag> List) {
        items = List;
    }

    public void Remove(int Loc) {
        items.remove(Loc);
    }

    public void SetImage(int Loc, String path) {
        items.get(Loc).Image = path;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                // Inflates only when there is no recycled row to reuse.
                convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_tag_user, parent, false);
            }
            ListAD.ListUserTag Data = getItem(position);
            TextView Name = convertView.findViewById(R.id.textsingle);
            ImageView PICTrue = convertView.findViewById(R.id.imagesingle);
            // Night mode turns the name white; day mode leaves the name colour unchanged.
            if (Sync.Night) {
                Name.setTextColor(Color.WHITE);
            }
            Name.setText(Data.Name);
            Name.setTypeface(typeface);
            // The tile is built on every bind, even for rows that go on to load an image.
            TextDrawable drawable1 = TextDrawable.builder().beginConfig().useFont(typeface).fontSize(55).withBorder(4).bold().endConfig().buildRoundRect(DataBase.NAME3(Data.Name), GetColor.ColorSet(Data.Name), 50);
            // The null check comes first, so isEmpty is never called on null. An empty path shows
            // the tile without calling the image loader.
            if (Data.Image == null || Data.Image.isEmpty()) {
                PICTrue.setImageDrawable(drawable1);
            } else {
                // Passes null as the fallback, so only the loader decides what shows if the path
                // cannot be loaded.
                AdapterALL.SETImage(context, PICTrue, Data.Image, null, 50);
            }
        } catch (Exception e) {
        }
        return convertView;
    }
}
