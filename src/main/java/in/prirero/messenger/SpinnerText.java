/*
 * Drives a spinner whose entries are the Text of ListAD.SPinner items, parsed as HTML. Every
 * getView call builds a new centred TextView in code, with the BHoma font, 16sp text and colours
 * chosen by Sync.Night. Entries are told apart by position, since the list itself is indexed
 * directly.
 */
package in.prirero.messenger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SpinnerText extends BaseAdapter {
    Context context;
    Typeface font;
    List<ListAD.SPinner> list;

    public SpinnerText(Context c, List<ListAD.SPinner> list) {
        this.context = c;
        this.list = list;
        // Loaded once per adapter from the assets folder.
        this.font = Typeface.createFromAsset(c.getAssets(), "Fonts/BHoma.ttf");
    }

    public final int getCount() {
        return list.size();
    }

    public final Object getItem(int i) {
        return null;
    }

    public final long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Builds a new view on every call; the recycled view argument is not used.
        TextView textView = new TextView(context);
        // Parsing as HTML turns markup in Text into styling instead of literal characters.
        textView.setText(Html.fromHtml(list.get(position).Text));
        // setPadding takes pixels, so the padding is 3 px at any screen density.
        textView.setPadding(3, 3, 3, 3);
        // Night mode also adds the blackmin background; day mode sets only black text.
        if (Sync.Night) {
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundResource(R.color.blackmin);
        } else {
            textView.setTextColor(Color.BLACK);
        }
        // The one-argument setTextSize uses sp units.
        textView.setTextSize(16.0f);
        textView.setTypeface(font);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }
}
