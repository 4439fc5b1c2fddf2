/*
 * Draws member rows from R.layout.rowmain: the name, Semat as the second line, and an avatar that
 * is either a loaded picture or a letter tile built from the name. The typeface is loaded once in
 * the constructor and reused by every row. getCount and getItem read the items field, so Clear,
 * Remove, SetImage and setList decide what is drawn, and none of them triggers a redraw.
 * Exceptions inside getView are swallowed and the row is returned as it stands.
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
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ShowListAction extends ArrayAdapter<ListAD.ListUserGroup> {
    private List<ListAD.ListUserGroup> items = new ArrayList<ListAD.ListUserGroup>();
Context c;
Typeface tf;
    public ShowListAction(Context context, int textViewResourceId,
                            List<ListAD.ListUserGroup> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.c=context;
        // Loading the font once here saves an asset read on every getView call.
        tf = Typeface.createFromAsset(c.getAssets(), "Fonts/BHoma.ttf");

    }


    public int getCount() {
        return this.items.size();
    }

    public ListAD.ListUserGroup getItem(int index) {
        return this.items.get(index);
    }

    public void Clear() {
        items.clear();
    }

    public void setList(List<ListAD.ListUserGroup> newList) {
        this.items=newList;
    }
    public void Remove(int index) {
        items.remove(index);
    }

    public void SetImage(int index,String img) {
        items.get(index).Image=img;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        try {
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) this.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.rowmain, parent, false);
            }
            final ListAD.ListUserGroup data = getItem(position);
            final TextView txtName = row.findViewById(R.id.txtName);
            final TextView txtcount = row.findViewById(R.id.txtCount);
            // This layout is shared with other lists. The unread badge and the date are hidden
            // because these rows do not use them.
            txtcount.setVisibility(View.GONE);
            final TextView txtcommand = row.findViewById(R.id.txtCommand);
            final TextView txtDateTime = row.findViewById(R.id.dateTime);
            txtDateTime.setVisibility(View.GONE);
            final ImageView itemImageView = row.findViewById(R.id.imageUser);


                // Colours are set only in night mode, so in day mode a row keeps the colours its
                // view already had.
                if (Sync.Night) {
                    txtName.setTextColor(Color.WHITE);
                    txtcount.setTextColor(Color.WHITE);
                    txtDateTime.setTextColor(Color.WHITE);
                    txtcommand.setTextColor(Color.WHITE);

                }

                    {

                        txtcommand.setText(data.Semat);
                        txtcommand.setTypeface(tf);

                    }

                txtName.setText(data.Name);
                txtName.setTypeface(tf);
            // A null Image or one shorter than 5 characters counts as no picture. The letter tile
            // is then built from Name.
            if (data.Image == null || data.Image.length() < 5) {
                TextDrawable drawable =TextDrawable.builder()
                        .beginConfig()
                        .useFont(tf)
                        .fontSize(55)
                        .withBorder(4)
                        .bold()
                        .endConfig()
                        .buildRoundRect(DataBase.NAME3(data.Name), GetColor.ColorSet(data.Name), 50);
                // Loading an empty model makes Glide show the tile as placeholder and as error.
                // The call also replaces any request still tied to a recycled view, so an earlier
                // row's picture does not appear.
                Glide.with(itemImageView).load("").placeholder(drawable).error(drawable).into(itemImageView);


            } else {
                    TextDrawable drawable =TextDrawable.builder()
                            .beginConfig()
                            .useFont(tf)
                            .fontSize(55)
                            .withBorder(4)
                            .bold()
                            .endConfig()
                            .buildRoundRect(DataBase.NAME3(data.Name), GetColor.ColorSet(data.Name), 50);
                    // The picture is cropped to a circle. A failed load shows the letter tile, and
                    // no placeholder is set while the load runs.
                    Glide.with(itemImageView).load(data.Image).error(drawable).circleCrop().into(itemImageView);

            }

            return row;
        } catch (Exception e) {

        }
        return row;
    }
}
