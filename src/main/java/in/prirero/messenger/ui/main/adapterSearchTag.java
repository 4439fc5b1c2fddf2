/*
 * ArrayAdapter for search-tag history rows. getCount and getItem read the items field, so Clear,
 * Remove and setList change what is shown, but none of them calls notifyDataSetChanged. Each row
 * shows the tag text and count in the BHoma font. Rows with EnableRemove show a button that
 * deletes the matching SearchH entry and asks HomeList.AC to refresh the history.
 */
package in.prirero.messenger.ui.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.prirero.messenger.DataBase;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;

import java.util.List;

public class adapterSearchTag extends ArrayAdapter<ListAD.SearchTag> {
    Typeface typeface;
    Context context;

    private List<ListAD.SearchTag> items;


    public adapterSearchTag(Context context, int textViewResourceId,
                            List<ListAD.SearchTag> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
        // The font is loaded once per adapter and reused for every row.
        typeface = Typeface.createFromAsset(context.getAssets(), "Fonts/BHoma.ttf");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListAD.SearchTag getItem(int position) {
        return items.get(position);
    }

    public void Clear() {
        items.clear();
    }

    public void setList(List<ListAD.SearchTag> r) {
        items = r;
    }

    public void Remove(int e) {
        items.remove(e);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            // A recycled row is reused, and only a new one is inflated.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.rowsearchtag, parent, false);
            }
            final ListAD.SearchTag tag = getItem(position);
            TextView Txt = convertView.findViewById(R.id.txt);
            TextView Count = convertView.findViewById(R.id.count);
            ImageView Removall = convertView.findViewById(R.id.removeSearchHis);
            Txt.setTypeface(typeface);
            Count.setTypeface(typeface);


            Txt.setText(tag.Text);
            Count.setText(tag.Count);
            if(Sync.Night){
                Txt.setTextColor(Color.rgb(255,255,255));
                Count.setTextColor(Color.parseColor("#FFF49B"));
            }
            // Rows with EnableRemove get a delete button; other rows hide it.
            if (tag.EnableRemove) {
                Removall.setVisibility(View.VISIBLE);
                Removall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // escape quotes so the text cannot break out of the SQL literal
                            String txt = (tag.Text + tag.AddSearch).replace("'", "''");
                            // The deleted entry is matched on Text followed by AddSearch, the same
                            // concatenation used here.
                            DataBase.RunQuery(Sync.RUNIDUSER,"Delete from SearchH where Txt='" + txt + "'");
                            // The history list is refreshed through HomeList.AC after the delete.
                            HomeList.AC.RefreshTagHistory();
                        } catch (Exception ignored) {

                        }
                    }
                });
            } else {
                Removall.setVisibility(View.GONE);
            }

        } catch (Exception ignored) {

        }
        // A failure while binding is swallowed and the row is returned as far as it was filled.
        return convertView;
    }

}
