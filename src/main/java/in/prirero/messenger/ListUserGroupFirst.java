/*
 * Shows each ListSubStiker in a list as a round image in an adapter-backed view. The constructor
 * keeps the supplied list and loads a typeface once, and getView builds an ImageView per position
 * that Glide fills from the entry's ImageURL.
 */
package in.prirero.messenger;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ListUserGroupFirst extends BaseAdapter {
    Context context;
    List<ListAD.ListSubStiker> list = new ArrayList<>();
    Typeface tf = null;

    public ListUserGroupFirst(Context context, List<ListAD.ListSubStiker> Data) {
        this.context = context;
        this.list = Data;
        tf = Typeface.createFromAsset(this.context.getAssets(), "Fonts/BHoma.ttf");
    }

    @Override
    public final int getCount() {
        return list.size();
    }

    /**
     * getItem and getItemId return null and 0 for every position, so items are reached only
     * through the list passed in.
     */
    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        ImageView img = null;

        // convertView is never reused: each call creates a new ImageView from Sync.C, not from the
        // stored context.
        img = new ImageView(Sync.C);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img.setPadding(5, 5, 5, 5);

        try {
            // The placeholder is a 130 by 130 rounded rectangle with corner radius 50 whose text
            // and color both come from IDTable.
            TextDrawable drawable = TextDrawable.builder().beginConfig()
                    .width(130).height(130).useFont(tf).fontSize(55).withBorder(4).bold().endConfig()
                    .buildRoundRect(DataBase.NAME3(list.get(position).IDTable), GetColor.ColorSet(list.get(position).IDTable), 50);
            // The same drawable serves as placeholder and error image. Any exception is caught, so
            // the view is returned even if no image was set.
            Glide.with(img).load(list.get(position).ImageURL).placeholder(drawable).error(drawable).circleCrop().into(img);
        } catch (Exception e) {

        }

        return img;

    }
}
