/*
 * Binds group rows from ListAD.ListGroup items into the rowfriend layout. Each row shows the group
 * name, its Comand text, a group icon in the tick view, and an avatar loaded by
 * AdapterALL.SETImage with an initials tile as its fallback. It keeps no view holder, so every
 * bind looks up the child views again and loads the font asset again.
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

public class ShowListMainGroup extends ArrayAdapter<ListAD.ListGroup> {
    /**
     * Holds the caller's list. getCount and getItem read it, so setList changes the rows shown,
     * and Clear and Remove change the caller's list.
     */
    private List<ListAD.ListGroup> items = new ArrayList<>();
    Context context;

    public ShowListMainGroup(Context context, int resourceId, List<ListAD.ListGroup> items) {
        super(context, resourceId, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public ListAD.ListGroup getItem(int position) {
        return this.items.get(position);
    }

    public void Clear() {
        items.clear();
    }

    public void setList(List<ListAD.ListGroup> List) {
        items = List;
    }

    public void Remove(int Loc) {
        // Index-based removal; an index outside the list throws IndexOutOfBoundsException.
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
                convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rowfriend, parent, false);
            }
            ListAD.ListGroup Data = getItem(position);
            TextView Name = convertView.findViewById(R.id.txtName);
            TextView CODE = convertView.findViewById(R.id.txtCommand);
            ImageView PICTrue = convertView.findViewById(R.id.imageUser);
            Typeface typeface = Typeface.createFromAsset(Name.getContext().getAssets(), "Fonts/BHoma.ttf");
            // Night mode sets a white name and the night command colour; day mode leaves both
            // colours unchanged.
            if (Sync.Night) {
                Name.setTextColor(Color.WHITE);
                CODE.setTextColor(Color.parseColor("#8E8E8E"));
            }
            CODE.setText(Data.Comand);
            CODE.setTypeface(typeface);
            ImageView Tick = convertView.findViewById(R.id.tickk);
            // The tick view always shows the group icon in these rows.
            Tick.setImageResource(R.drawable.group);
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
