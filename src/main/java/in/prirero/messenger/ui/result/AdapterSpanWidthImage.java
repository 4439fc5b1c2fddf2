/*
 * Spinner adapter that shows each status entry as a label in a bundled font, optionally preceded
 * by an image of a fixed size. Both the closed view and the drop-down views are built by
 * getCustomView. That method inflates a new row on every call and styles it from the entry and the
 * global night flag.
 */
package in.prirero.messenger.ui.result;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ui.support.StatusBean;

import java.util.ArrayList;

public class AdapterSpanWidthImage extends ArrayAdapter<StatusBean> {
    private ArrayList<StatusBean> statuses;
    private Context context;
    public Resources res;
    LayoutInflater inflater;
    Typeface tf;
    /**
     * Sets only the superclass, so statuses and inflater stay null; getCustomView needs the
     * four-argument constructor.
     */
    public AdapterSpanWidthImage(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public AdapterSpanWidthImage(Context context, int textViewResourceId, ArrayList<StatusBean> statuses, Resources resLocal) {
        super(context, textViewResourceId, statuses);
        this.context = context;
        this.statuses = statuses;
        res = resLocal;
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        // The font is read from the assets of Sync.C, not from those of the context passed in.
        tf= Typeface.createFromAsset(Sync.C.getAssets(), "Fonts/BHoma.ttf");
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Shared by every call to getCustomView; it only ever holds the entry of the row being built.
     */
    StatusBean currRowVal = null;

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call inflates a fresh row.
        View row = inflater.inflate(R.layout.itemspanwithimage, parent, false);
        currRowVal = null;

        currRowVal = statuses.get(position);

        TextView label=row.findViewById(R.id.spinnerItemtxt);
        ImageView img=row.findViewById(R.id.ImageSpan);
        // An Image of "0" means no image; equals throws if Image is null.
        if (currRowVal.Image.equals("0"))
        {
            img.setVisibility(View.GONE);
        }
        else {
            img.setVisibility(View.VISIBLE);
            // W and H are in pixels, because LinearLayout.LayoutParams takes pixel sizes.
            img.setLayoutParams(new LinearLayout.LayoutParams(currRowVal.W,currRowVal.H));
            // The fixed signature key "1" gives every load of a given URL the same cache key.
            // Corners are rounded with a 20 px radius.
            Glide.with(img).load(currRowVal.Image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(new ObjectKey("1"))
                    .placeholder(AdapterALL.Loading())
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(20)))
                    .into(img);
        }

        label.setText(currRowVal.status);
        label.setTypeface(tf);
        label.setTextSize(currRowVal.Sizetext);

        LinearLayout lin=row.findViewById(R.id.linspinner);
        // Only the first entry is centred.
        if(position==0){
            lin.setGravity(Gravity.CENTER);
        }else{
            lin.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        // In day mode the row uses the entry's own text and background colours, which parseColor
        // must accept. At night it is always white text on black.
        if (!Sync.Night) {
            label.setTextColor(Color.parseColor( currRowVal.Color));
            lin.setBackgroundColor(Color.parseColor( currRowVal.ColorBack));
        }
        else

        {
            label.setTextColor(Color.WHITE);
            lin.setBackgroundColor(Color.BLACK);
        }
        return row;
    }


}
