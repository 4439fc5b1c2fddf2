/*
 * Adapter that shows StatusBean statuses in a spinner. Both the closed view and the dropdown rows
 * go through getCustomView, which inflates an itemspan row and applies the BHoma font at size 14,
 * with white-on-black colors in night mode.
 */
package in.prirero.messenger.ui.sms;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ui.support.StatusBean;

import java.util.ArrayList;

public class AdapterSpan extends ArrayAdapter<StatusBean>{
    private Context context;
    private ArrayList<StatusBean> statuses;
    public Resources res;
    StatusBean currRowVal= null;
    LayoutInflater inflater;
    Typeface tf;
    /**
     * Only the four-argument constructor sets the list, inflater and font that getCustomView
     * reads.
     */
    public AdapterSpan(Context context,
                         int textViewResourceId) {
        super(context, textViewResourceId);


    }
    public AdapterSpan(Context context, int textViewResourceId, ArrayList<StatusBean>   statuses, Resources res) {
        super(context, textViewResourceId, statuses);

        this.context = context;
        this.statuses = statuses;

        this.res = res;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The font is loaded once for each adapter from Sync.C's assets, not once for each row.
        tf = Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf");

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a fresh row, and position must be a valid
        // index into statuses.
        View row = inflater.inflate(R.layout.itemspan, parent, false);
        currRowVal = null;
        currRowVal = statuses.get(position);
        TextView label = row.findViewById(R.id.spinnerItem);
        label.setTypeface(tf);
        label.setTextSize(14);
        // Colors are changed only in night mode; otherwise the layout's own colors stay.
        if(Sync.Night)
        {
            label.setTextColor(Color.WHITE);
            label.setBackgroundColor(Color.BLACK);
        }
        if (position == 0) {

            label.setText(currRowVal.getStatus());
        } else {

            label.setText(currRowVal.getStatus());
        }

        return row;
    }



}
