/*
 * An ArrayAdapter that shows ListAD.SelectItemPlayer rows in the same rowselectitem layout, with
 * player-specific text styling. items refers to the caller's list, so Clear, Remove, SetImage and
 * setList act on what getCount, getItem and getView read, and none of them call
 * notifyDataSetChanged. getView sets the text size from whether the name has a line break, loads
 * the font through a three-step fallback, and loads the icon either from a URL or from a drawable
 * resource name. It then chooses the final text colour.
 */
package in.prirero.messenger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;
import java.util.List;

import in.prirero.messenger.ui.result.AdapterALL;

public class ShowItemSelectAlertForPlayer extends ArrayAdapter<ListAD.SelectItemPlayer> {
    private List<ListAD.SelectItemPlayer> items;
    Context context;

    public ShowItemSelectAlertForPlayer(Context context, int textViewResourceId, List<ListAD.SelectItemPlayer> objects) {
        super(context, textViewResourceId, objects);
        items = new ArrayList<ListAD.SelectItemPlayer>();
        items = objects;
        this.context = context;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListAD.SelectItemPlayer getItem(int position) {
        return items.get(position);
    }


    public void Clear() {
        items.clear();
    }

    public void setList(List<ListAD.SelectItemPlayer> List) {
        items = List;
    }

    public void Remove(int Index) {
        items.remove(Index);
    }


    /**
     * Changes only the stored Image; the new picture appears when getView next binds this row.
     */
    public void SetImage(int Index, String Path) {
        ListAD.SelectItemPlayer AD = items.get(Index);
        AD.Image = Path;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // Recycled rows keep their old size, colour and visibility, so each is set again
            // below.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.rowselectitem, parent, false);
            }
            final ListAD.SelectItemPlayer p = getItem(position);
            final TextView tb = ((TextView) convertView.findViewById(R.id.textselect));

            final ImageView imageView = ((ImageView) convertView.findViewById(R.id.imageselec));
            imageView.setVisibility(View.VISIBLE);
            tb.setText(p.Name);
            // Names containing a line break use 12 sp so two lines fit; single-line names use 15
            // sp.
            int lineBreakAt = p.Name.indexOf("\n", 0);
            if (lineBreakAt >= 0) {
                tb.setTextSize(12);
            } else {
                tb.setTextSize(15);
            }
            if (p.Font.equals("BHoma")) {
                tb.setTextColor(Color.parseColor("#DAFF66"));
            } else {
                tb.setTextColor(Color.parseColor("#ffffff"));
            }

            // Font order: a .ttf named by p.Font in the app's data directory, then that Fonts/
            // asset, then the BHoma asset.
            try {
                tb.setTypeface(Typeface.createFromFile("/data/data/in.prirero.messenger/" + p.Font + ".ttf"));
            } catch (Exception ex) {
                try {
                    tb.setTypeface(Typeface.createFromAsset(tb.getContext().getAssets(), "Fonts/" + p.Font + ".ttf"));
                } catch (Exception ignored) {
                    tb.setTypeface(Typeface.createFromAsset(tb.getContext().getAssets(), "Fonts/BHoma.ttf"));
                }
            }

            // An Image containing "http" anywhere is treated as a URL. Any other value is resolved
            // as a drawable name in this package.
            int httpAt = p.Image.indexOf("http", 0);
            if (httpAt == -1) {
                int imageResId = context.getResources().getIdentifier(p.Image, "drawable", context.getPackageName());
                try {
                    // Unlike ShowItemSelectAlert, resource icons here use the full disk cache and
                    // a fixed signature. A failed load hides the icon, and returning true stops
                    // Glide's own error handling.
                    Glide.with(imageView)
                            .load(imageResId)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .signature(new ObjectKey("1"))
                            .placeholder(AdapterALL.Loading())
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    try {
                                        imageView.setVisibility(View.GONE);
                                    } catch (Exception ex) {

                                    }
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            }).into(imageView);
                } catch (Exception ex) {
                }

            } else {
                try {
                    // URL icons are cached under a fixed signature; a failed load shows
                    // R.drawable.error.
                    Glide.with(imageView)
                            .load(p.Image)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .signature(new ObjectKey("1"))
                            .placeholder(AdapterALL.Loading())
                            .error(R.drawable.error).into(imageView);
                } catch (Exception ex) {
                }

            }
            // Resets the colour to white after the icon setup, so the final colour depends only on
            // the marker check below.
            tb.setTextColor(Color.parseColor("#ffffff"));
            // Names containing this fixed marker text are shown in light red (#FF8080); all others
            // stay white.
            int markerAt = p.Name.indexOf("عدم پش", 0);
            if (markerAt >= 0) {
                tb.setTextColor(Color.parseColor("#FF8080"));
            }
        } catch (Exception ex) {

        }

        // Exceptions during binding are swallowed, and the row is returned as far as it was bound.
        return convertView;
    }

}
