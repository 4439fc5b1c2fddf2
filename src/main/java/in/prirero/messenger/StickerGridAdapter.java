package in.prirero.messenger;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

import java.util.ArrayList;

/**
 * Grid adapter of one sticker set: each cell is a square image loaded from the item's ImageURL
 * (URLSERVER/Sticker/&lt;set&gt;/&lt;n&gt;.&lt;ext&gt;). Taps are handled by the grid's item click listener.
 */
public class StickerGridAdapter extends BaseAdapter {
    FragmentActivity context;
    ArrayList<ListAD.ListSubStiker> list;

    public StickerGridAdapter(FragmentActivity c, ArrayList<ListAD.ListSubStiker> item) {
        super();
        context = c;
        list = item;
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
    public View getView(int position, View row, ViewGroup parent) {
        ImageView image;
        if (row instanceof ImageView) {
            image = (ImageView) row;
        } else {
            image = new ImageView(context);
            int size = (int) (80 * context.getResources().getDisplayMetrics().density);
            image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            int pad = size / 10;
            image.setPadding(pad, pad, pad, pad);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        Glide.with(image).load(list.get(position).ImageURL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .signature(new ObjectKey("1"))
                .placeholder(in.prirero.messenger.ui.result.AdapterALL.Loading())
                .into(image);
        return image;
    }
}
