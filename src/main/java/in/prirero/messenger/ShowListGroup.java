/*
 * Binds group member records into rows of the rowmain layout, showing the name and the Semat text
 * and hiding the count and date views that this layout also holds. The font is loaded once in the
 * constructor and reused for every row. The avatar goes through AdapterALL.SETImage with a text
 * drawable, built from the member's name, as its default image.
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

/**
 * Adapter over items; getCount and getItem read that list, so the editing methods change what
 * is drawn after notifyDataSetChanged.
 */
public class ShowListGroup extends ArrayAdapter<ListAD.ListUserGroup> {
    private List<ListAD.ListUserGroup> items=new ArrayList<>();
    Context c;
    Typeface tf;

    public int getCount()
    {
        return this.items.size();
    }

    public ListAD.ListUserGroup getItem(int index)
    {
        return this.items.get(index);
    }

    public void Clear()
    {
        items.clear();
    }
    public void setList(List<ListAD.ListUserGroup> newList)
    {
        items= newList;

    }

    public void Remove(int index)
    {
        items.remove(index);
    }

    public void SetImage(int index,String newimage)
    {
        items.get(index).Image=newimage;
    }
    public ShowListGroup(Context context, int textViewResourceId, List<ListAD.ListUserGroup> objects) {
        super(context, textViewResourceId, objects);
        c=context;
        items = objects;
        // Loading the font once here avoids reading the asset each time getView binds a row.
        tf =Typeface.createFromAsset (c.getAssets(), "Fonts/BHoma.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        try
        {
            if (convertView== null) {
                LayoutInflater inflater =  (LayoutInflater)this.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                convertView = inflater.inflate(R.layout.rowmain, parent, false);
            }

            ListAD.ListUserGroup h = getItem(position);
            TextView name = convertView.findViewById(R.id.txtName);
            TextView name2 = convertView.findViewById(R.id.txtCount);
            // The count and date views belong to the shared rowmain layout and are hidden on every
            // bind, so a recycled row never shows them.
            name2.setVisibility(View.GONE);
            TextView txtCommand = convertView.findViewById(R.id.txtCommand);
            TextView txtDate = convertView.findViewById(R.id.dateTime);
            txtDate.setVisibility(View.GONE);
            ImageView IMGUSER = convertView.findViewById(R.id.imageUser);
            if (Sync.Night==true)
            {
                name.setTextColor(Color.WHITE);
                name2.setTextColor(Color.WHITE);
                txtDate.setTextColor(Color.WHITE);
                txtCommand.setTextColor(Color.WHITE);
            }
            txtCommand.setText(h.Semat);
            txtCommand.setTypeface(tf);
            name.setText(h.Name);
            name.setTypeface(tf);
            // Clearing the image first keeps a recycled row from showing the previous member's
            // avatar until SETImage sets the new one.
            IMGUSER.setImageDrawable(null);
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .useFont(tf)
                    .fontSize(55)
                    .withBorder(4).bold()
                    .endConfig()
                    .buildRoundRect(DataBase.NAME3(h.Name), GetColor.ColorSet(h.Name), 50);
            // The text drawable, from DataBase.NAME3 and GetColor.ColorSet of the name, is handed
            // to SETImage along with the image source and the value 50; any exception while
            // binding is swallowed and the row is returned as bound so far.
            AdapterALL.SETImage(c,IMGUSER,h.Image,drawable,50);

        }
        catch (Exception ex)
        {

        }
        return convertView;
    }
}
