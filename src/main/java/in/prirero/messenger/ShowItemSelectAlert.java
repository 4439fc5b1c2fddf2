/*
 * An ArrayAdapter that shows ListAD.SelectItem rows using the rowselectitem layout: the name in
 * the item's font and an icon. items refers to the caller's list, and getCount, getItem and
 * getView all read it. So Clear, Remove and SetImage change the caller's list, and setList changes
 * which list the rows come from. None of these methods call notifyDataSetChanged.
 */
package in.prirero.messenger;

import android.content.Context;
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

public class ShowItemSelectAlert extends ArrayAdapter<ListAD.SelectItem> {
    private List<ListAD.SelectItem> items;
    Context context;

    public ShowItemSelectAlert(Context context, int textViewResourceId, List<ListAD.SelectItem> objects) {
        super(context, textViewResourceId, objects);
        items = new ArrayList<ListAD.SelectItem>();
        items = objects;
        this.context = context;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListAD.SelectItem getItem(int position) {
        return items.get(position);
    }


    public void Clear() {
        items.clear();
    }

    public void setList(List<ListAD.SelectItem> List) {
        items = List;
    }

    public void Remove(int Index) {
        items.remove(Index);
    }


    /**
     * Changes only the stored Image; the row shows the new picture the next time getView binds it.
     */
    public void SetImage(int Index, String Path) {
        ListAD.SelectItem AD = items.get(Index);
        AD.Image = Path;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // Recycled rows are reused, so every view property below is set again for the new
            // item.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.rowselectitem, parent, false);
            }
            final ListAD.SelectItem p = getItem(position);
            final TextView tb = ((TextView) convertView.findViewById(R.id.textselect));
            final ImageView imageView = ((ImageView) convertView.findViewById(R.id.imageselec));
            tb.setText(p.Name);
            imageView.setVisibility(View.VISIBLE);
            // Fonts are tried in order: a .ttf named by p.Font in the app's data directory, then
            // the Fonts/ asset with that name, then the BHoma asset.
            try {
                tb.setTypeface(Typeface.createFromFile("/data/data/in.prirero.messenger/" + p.Font + ".ttf"));
            } catch (Exception ex) {
                try {
                    tb.setTypeface(Typeface.createFromAsset(tb.getContext().getAssets(), "Fonts/" + p.Font + ".ttf"));
                } catch (Exception ignored) {
                    tb.setTypeface(Typeface.createFromAsset(tb.getContext().getAssets(), "Fonts/BHoma.ttf"));
                }
            }

            // Only night mode sets the text colour here; otherwise the colour is left unchanged.
            if (Sync.Night) {
                tb.setTextColor(android.graphics.Color.WHITE);
            }
            // An Image containing "http" anywhere is loaded as a URL. Any other value is looked up
            // as a drawable resource name in this package.
            int httpAt = p.Image.indexOf("http", 0);
            if (httpAt == -1) {
                int imageResId = context.getResources().getIdentifier(p.Image, "drawable", context.getPackageName());
                Glide.with(imageView).load(imageResId).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(AdapterALL.Loading()).addListener(new RequestListener<Drawable>() {
                    // Returning true hides the icon and stops Glide from applying its own error
                    // handling.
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

            } else {
                // A URL load uses a fixed signature and the full disk cache, so a URL loaded once
                // is served from cache afterwards. A failed load shows R.drawable.error.
                Glide.with(imageView)
                        .load(p.Image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(new ObjectKey("1"))
                        .placeholder(AdapterALL.Loading())
                        .error(R.drawable.error).into(imageView);
            }
        } catch (Exception ex) {

        }

        // If binding throws, the exception is swallowed and the row is returned only partly
        // updated.
        return convertView;
    }

}
