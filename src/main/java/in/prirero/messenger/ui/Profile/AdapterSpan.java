/*
 * Feeds a spinner of StatusBean entries, drawing both the closed view and each drop-down row
 * through getCustomView. Row 0 always shows a fixed prompt text instead of its entry's status, so
 * the list's first element acts as a placeholder.
 */
package in.prirero.messenger.ui.Profile;

import android.content.Context;
import android.content.res.Resources;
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

public class AdapterSpan extends ArrayAdapter<StatusBean> {

    private Context context;
    private ArrayList<StatusBean> statuses;
    LayoutInflater inflater;
    StatusBean currRowVal = null;
    public Resources res;
    Typeface tf;

    /**
     * This constructor sets no list, inflater or font, yet getCustomView uses all three, so rows
     * can only be drawn by an adapter built with the four-argument constructor.
     */
    public AdapterSpan(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
    }


    public AdapterSpan(Context context, int layoutResourceId,
                       ArrayList<StatusBean> statuses, Resources resLocal) {

        super(context, layoutResourceId, statuses);
        this.context = context;
        this.statuses = statuses;
        this.res = resLocal;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The font comes from Sync.C's assets, not from the context passed in.
        tf=Typeface.createFromAsset(Sync.C.getAssets(),"Fonts/BHoma.ttf");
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

        // A new view is inflated on every call, and convertView is never reused.
        View v = inflater.inflate(R.layout.itemspan, parent, false);
        currRowVal = null;
        // currRowVal is overwritten for each row and is read only within this call.
        currRowVal = statuses.get(position);

        TextView label = v.findViewById(R.id.spinnerItem);
        label.setTypeface(tf);
        label.setTextSize(14);
        if (position==0)
            label.setText("موضوع درخواست  را انتخاب نمایید");
        else
         label.setText(currRowVal.status);
        return v;
    }

}
