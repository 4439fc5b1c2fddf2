/*
 * List adapter that renders each string entry as a row. A plain entry shows its whole text. An
 * entry containing "!" is split into a name (second field) and an image reference (third field),
 * and the image is loaded through AdapterALL.SETImage. Every call inflates a new row and ignores
 * the recycled view.
 */
package in.prirero.messenger.ui.game;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.prirero.messenger.R;
import in.prirero.messenger.ui.result.AdapterALL;

import java.util.ArrayList;
import java.util.List;

public class ShowListUser extends BaseAdapter {
    List<String> list = new ArrayList<>();
    Context context;


    public ShowListUser(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        try {
            String t = list.get(position);
            LayoutInflater mInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // For example, "x!Ali!pic" shows text "Ali" with image "pic", and the first field is
            // unused. With fewer than three fields the index error is caught, and the partly
            // filled row is still returned.
            if (t.indexOf("!", 0) == -1) {
                view = mInflater.inflate(R.layout.textgameuseradd2, parent, false);
                TextView tv = view.findViewById(R.id.txtline);
                // The typeface is created from assets again for every row bound.
                tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "Fonts/BHoma.ttf"));
                tv.setText(t);
            } else {
                view = mInflater.inflate(R.layout.textgameuseradd1, parent, false);
                TextView tv = view.findViewById(R.id.txtline);
                tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "Fonts/BHoma.ttf"));
                tv.setText(t.split("!")[1]);
                ImageView iv = view.findViewById(R.id.iconuseraddgame);
                AdapterALL.SETImage(context, iv, t.split("!")[2], null, 50);
            }
        } catch (Exception ex) {
        }
        return view;
    }
}
