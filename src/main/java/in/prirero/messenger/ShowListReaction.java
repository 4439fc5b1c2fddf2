/*
 * Binds ListAD.ListUserGroup items into rowreaction rows. Each row shows a user's name, the item's
 * Message in the reaction view, and an avatar; the date view is hidden. The font is loaded once in
 * the constructor, while the child views are looked up again on every bind. Images are loaded
 * through AdapterALL.SETImage, with an initials tile built from the name.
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

public class ShowListReaction extends ArrayAdapter<ListAD.ListUserGroup> {
    /**
     * The caller's list itself; Clear and Remove change it, and setList replaces what getCount and
     * getItem read.
     */
    private List<ListAD.ListUserGroup> items = new ArrayList<>();
    Context context;
    Typeface typeface;

    public ShowListReaction(Context context, int resourceId, List<ListAD.ListUserGroup> items) {
        super(context, resourceId, items);
        this.items = items;
        this.context = context;
        // Loaded once per adapter, so binds do not read the font asset again.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "Fonts/BHoma.ttf");
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public ListAD.ListUserGroup getItem(int position) {
        return this.items.get(position);
    }

    public void Clear() {
        items.clear();
    }

    public void setList(List<ListAD.ListUserGroup> List) {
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
                convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rowreaction, parent, false);
            }
            ListAD.ListUserGroup Data = getItem(position);
            TextView Name = convertView.findViewById(R.id.txtName);
            TextView Date = convertView.findViewById(R.id.dateTime);
            // Hidden on every bind, so no reaction row shows a date.
            Date.setVisibility(View.GONE);
            ImageView PICTrue = convertView.findViewById(R.id.imageUser);

            TextView Reaction = convertView.findViewById(R.id.reactiontext);
            // The reaction view shows Message as plain text with no typeface change.
            Reaction.setText(Data.Message);
            // Night mode turns the name white; day mode leaves the name colour unchanged.
            if (Sync.Night) {
                Name.setTextColor(Color.WHITE);
                Date.setTextColor(Color.WHITE);
            }
            Name.setText(Data.Name);
            Name.setTypeface(typeface);
            // The initials tile built from the name is passed to AdapterALL.SETImage together with
            // Data.Image.
            TextDrawable drawable1 = TextDrawable.builder().beginConfig().useFont(typeface).fontSize(55).withBorder(4).bold().endConfig().buildRoundRect(DataBase.NAME3(Data.Name), GetColor.ColorSet(Data.Name), 50);
            AdapterALL.SETImage(context, PICTrue, Data.Image, drawable1, 50);
        } catch (Exception e) {
        }
        return convertView;
    }
}
