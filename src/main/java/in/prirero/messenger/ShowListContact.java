/*
 * Binds contact entries to list rows, reusing a recycled row view or inflating rowcontact. Each
 * row gets a display name, a second name, the bundled font, and an avatar. The avatar is either
 * loaded from the item's image path through AdapterALL.SETImage, with a rounded initials tile as
 * fallback, or is the initials tile alone, circle-cropped by Glide. Clear, Remove and SetImage act
 * on the held list in place.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import in.prirero.messenger.ui.result.AdapterALL;

/**
 * Adapter over a caller-supplied list. getCount and getItem read the items field, so after
 * setList the rows come from the new list.
 */
public class ShowListContact extends ArrayAdapter<ListAD.ListContact> {
    Context c;
	private List<ListAD.ListContact> items=new ArrayList<ListAD.ListContact>();

    public ShowListContact(Context context, int textViewResourceId,List<ListAD.ListContact> cu) {
        super(context, textViewResourceId,cu);
        // The caller's list object itself is kept, not a copy, so Clear and Remove change that
        // same list.
        this.items=cu;
        c=context;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListAD.ListContact getItem(int position) {
        return items.get(position);
    }
    public void Clear()
    {
        this.items.clear();
    }
    public void setList(List<ListAD.ListContact> cu){items=cu;}
    public void Remove(int pos){items.remove(pos);}
    /**
     * Only the stored path changes; the row shows the new image the next time getView binds this
     * position.
     */
    public void SetImage(int pos,String path)
    {
        items.get(pos).Image=path;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        try {

            // A recycled row view is reused as it is; only a null convertView causes rowcontact to
            // be inflated.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.rowcontact, parent, false);
            }

            ListAD.ListContact s = getItem(position);

            TextView name = row.findViewById(R.id.txtName);
            TextView nocommand = row.findViewById(R.id.txtCommand);
            ImageView imagei=row.findViewById(R.id.imageUser);

            // Night mode turns the name white; otherwise the name keeps whatever color the row
            // view already has.
            if (Sync.Night==true)
            {
                name.setTextColor(Color.WHITE);
            }
			
            RelativeLayout Myview = row.findViewById(R.id.SearchGloble);
            // The search block inside the shared row layout is hidden on every contact row.
            Myview.setVisibility(View.GONE);

            Typeface typeface = Typeface.createFromAsset(name.getContext().getAssets(), "Fonts/BHoma.ttf");


            name.setText(s.NameSave);
            nocommand.setText(s.Name);
            name.setTypeface(typeface);
            nocommand.setTypeface(typeface);



            TextDrawable initialsTile=null;
            final TextDrawable.IBuilder builder = TextDrawable.builder()
                    .beginConfig()
                    .useFont(typeface)
                    .fontSize(55) /* size in px */
                    .withBorder(4) /* border in px */
                    .bold()
                    .endConfig();
            // Tile text comes from DataBase.NAME3 on s.Name and its color from GetColor.ColorSet
            // on the same name, drawn with a 55 px bold font and a 4 px border.
            String initials= DataBase.NAME3(s.Name);
            initialsTile = builder.buildRoundRect(initials, GetColor.ColorSet(s.Name),50);

            // With a stored image path the tile is handed over as the fallback; without one Glide
            // draws the tile itself, circle-cropped.
            if (s.Image!=null)
            {
                AdapterALL.SETImage(c,imagei, s.Image,initialsTile,50);
            }
            else
                Glide.with(imagei).load(initialsTile).circleCrop().into(imagei);

        }
		catch (Exception ex){}
		
        // Any exception during binding is swallowed, so the row comes back partly filled, or null
        // if inflation itself failed.
        return row;
    }





}
