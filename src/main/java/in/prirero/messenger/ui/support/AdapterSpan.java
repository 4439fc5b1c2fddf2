package in.prirero.messenger.ui.support;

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

import java.util.ArrayList;

/**
 * Spinner adapter for StatusBean items in the asset font. The closed view and the dropdown rows
 * are both built by getCustomView; every position shows its own status text.
 */
public class AdapterSpan extends ArrayAdapter<StatusBean> {

    private Context context;
    private ArrayList<StatusBean> statuses;
    LayoutInflater inflater;
    StatusBean currRowVal = null;
    public Resources res;
    Typeface tf;

    public AdapterSpan(Context context, int layoutResourceId,
                       ArrayList<StatusBean> statuses, Resources resLocal) {
        super(context, layoutResourceId, statuses);
        this.context = context;
        this.statuses = statuses;
        this.res = resLocal;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tf = Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf");
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }

    public View getCustomView(final int position, View convertView, ViewGroup parent) {
        View v = inflater.inflate(R.layout.itemspan, parent, false);
        currRowVal = statuses.get(position);

        TextView label = v.findViewById(R.id.spinnerItem);
        label.setTypeface(tf);
        label.setTextSize(14);
        if (Sync.Night) {
            label.setTextColor(Color.WHITE);
            label.setBackgroundColor(Color.BLACK);
        }
        label.setText(currRowVal.status);
        return v;
    }
}
