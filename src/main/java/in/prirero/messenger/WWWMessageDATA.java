/*
 * Binds image and video message thumbnails into list rows, one per ListSubMessageData. A URL
 * containing both ".gif" and "VIDEO" shows a video button with the file size, and tapping it opens
 * GallerySHOW for that message. Other URLs are rewritten by ImageDownload.EnableLoad; if the
 * result contains "x=", a download button appears whose tap rewrites the URL through AcceptLoad
 * and reloads it. Every thumbnail loads through Glide at 300x300 with a loading placeholder.
 */
package in.prirero.messenger;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.util.List;

public class WWWMessageDATA extends BaseAdapter
{
    Context context;
    List<ListAD.ListSubMessageData> list;

    public WWWMessageDATA(Context c , List<ListAD.ListSubMessageData> item)
    {
        super();
        context = c;
        list = item;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent)
    {
        View Customview;
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Customview = inflater.inflate(R.layout.imageviewmessagedata, parent, false);
        }
        else Customview = row;
        final ImageView image = Customview.findViewById(R.id.imagemessagedata);
        final ImageButton BTNMB = Customview.findViewById(R.id.BTNMB);
        final TextView TEXTMB = Customview.findViewById(R.id.TEXTMB);
        // Both substrings must be present; a ".gif" without "VIDEO" takes the image branch.
        if ((list.get(position).ImageURL.indexOf(".gif", 0) >= 0) && (list.get(position).ImageURL.indexOf("VIDEO", 0) >= 0))
        {
            BTNMB.setImageResource(R.drawable.videoplay);
            BTNMB.setVisibility(View.VISIBLE);
            TEXTMB.setVisibility(View.VISIBLE);
            // Size must be a decimal integer string, since it is parsed with Integer.parseInt in
            // both branches.
            TEXTMB.setText(ImageDownload.GETSIZETEXT(Integer.parseInt(list.get(position).Size)));
            BTNMB.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The user id and message id are passed as strings, and the activity starts
                    // from MessageDATA.AC rather than the adapter's context.
                    Intent i = new Intent(MessageDATA.AC, GallerySHOW.class);
                    i.putExtra("User", "" + MessageDATA.AC.iduser);
                    i.putExtra("IDMessage", "" + list.get(position).ID);
                    MessageDATA.AC.startActivity(i);
                }
            });
            Glide.with(image).load(list.get(position).ImageURL).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).placeholder(in.prirero.messenger.ui.result.AdapterALL.Loading()).apply(new RequestOptions().override(300, 300)).into(image);
        }
        else
        {
            BTNMB.setImageResource(R.drawable.downloadicon);
            // The rewritten URL is stored back into the list item, so later binds of this position
            // start from the rewritten value.
            list.get(position).ImageURL = ImageDownload.EnableLoad(list.get(position).ImageURL, 2, Integer.parseInt(list.get(position).Size));
            // Only a URL still containing "x=" after EnableLoad gets the download button; any
            // other URL hides both controls.
            if (list.get(position).ImageURL.indexOf("x=", 0) >= 0)
            {
                // The size text is hidden when Size is the exact string "99999999".
                if (!list.get(position).Size.equals("99999999"))
                {
                    TEXTMB.setVisibility(View.VISIBLE);
                    TEXTMB.setText(ImageDownload.GETSIZETEXT(Integer.parseInt(list.get(position).Size)));
                }
                else TEXTMB.setVisibility(View.GONE);
                BTNMB.setVisibility(View.VISIBLE);
                BTNMB.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The accepted URL is stored back into the item so that a rebind loads it
                        // again instead of showing the button.
                        list.get(position).ImageURL = ImageDownload.AcceptLoad(list.get(position).ImageURL);
                        BTNMB.setVisibility(View.GONE);
                        TEXTMB.setVisibility(View.GONE);
                        Glide.with(image).load(list.get(position).ImageURL).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).placeholder(in.prirero.messenger.ui.result.AdapterALL.Loading()).apply(new RequestOptions().override(300, 300)).into(image);
                    }
                });
            }
            else
            {
                BTNMB.setVisibility(View.GONE);
                TEXTMB.setVisibility(View.GONE);
            }
            // Loads whatever URL the item now holds, which is the EnableLoad result while the
            // download is still pending.
            Glide.with(image).load(list.get(position).ImageURL).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).placeholder(in.prirero.messenger.ui.result.AdapterALL.Loading()).apply(new RequestOptions().override(300, 300)).into(image);
        }
        return Customview;
    }

    /**
     * getItem returns null and getItemId returns 0 for every position; only getCount reflects the
     * list.
     */
    @Override
    public final Object getItem(int i)
    {
        return null;
    }

    @Override
    public final long getItemId(int i)
    {
        return 0;
    }

    @Override
    public final int getCount()
    {
        return list.size();
    }
}
