/*
 * Binds download entries to list rows, showing for each row the title, size, progress, destination
 * path, speed, a status icon and a status label. The constructor keeps the caller's list as the
 * backing items and loads two optional fonts. getView recycles rows through ViewHolder and reads
 * the shared Sync flags for night colours and network state. GetDownload uses getMimeTypeFromName
 * to pick a subfolder under the public Downloads directory from the file's extension and name
 * tokens. The boolean given at construction switches every row between the completed look and the
 * in-progress look.
 */
package in.prirero.messenger.ui.download;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.prirero.messenger.Data;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ui.result.AdapterALL;

import java.util.ArrayList;
import java.util.List;

public class AdapterDownload extends ArrayAdapter <ListAD.Download> {

    private LayoutInflater inflater;
    private Context c;
    /**
     * Chosen once at construction; when true, every row gets the completed label and success icon,
     * and the time-left and network text are skipped.
     */
    private boolean CompleteShow;
    /**
     * Rows are read from this list, not from ArrayAdapter's own storage, so getCount, getItem,
     * Clear and Remove must all work on it.
     */
    private List<ListAD.Download> items = new ArrayList <>();

    public AdapterDownload(Context context, int resource, List <ListAD.Download> list, boolean v) {
        super( context, resource, list );
        c = context;
        CompleteShow = v;
        inflater = LayoutInflater.from( context );
        // Stores the same list reference when it is not null, so later changes the caller makes to
        // the list show up after the next notifyDataSetChanged.
        setList( list );
        // A missing or unreadable font asset is ignored and leaves tf null; getView then keeps the
        // layout's default typeface.
        try {
            tf = Typeface.createFromAsset( context.getAssets(), "Fonts/BHoma.ttf" );
        } catch (Exception ex) {
        }
        try {
            tf2 = Typeface.createFromAsset( c.getAssets(), "Fonts/acem.ttf" );
        } catch (Exception ex) {
        }
    }

    public int getCount() {
        // setList never leaves items null, so the null check only guards against direct field
        // changes.
        return items != null ? items.size() : 0;
    }

    public ListAD.Download getItem(int position) {
        return items.get( position );
    }

    public void Clear() {
        if (items != null)
            items.clear();
    }

    public void setList(List <ListAD.Download> list) {
        if (list == null) {
            items = new ArrayList <>();
        } else {
            items = list;
        }
    }

    public void Remove(int index) {
        // Out-of-range indexes are ignored instead of throwing, so a stale position from a
        // finished download does no harm.
        if (items != null && index >= 0 && index < items.size())
            items.remove( index );
    }


    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static String getMimeTypeFromName(String fileNameOrUrl) {
        // Matching ignores case, so "Clip.MKV" and "clip.mkv" both reach the video branch; a null
        // argument throws NullPointerException.
        String url = fileNameOrUrl.toLowerCase();

        if (url.endsWith( ".mp4" ) || url.endsWith( ".mkv" ) || url.endsWith( ".3gp" )) {

            // ".mkv" is reported as "video/mp4", so "a.mkv" gives "video/mp4", while "a.3gp" gives
            // "video/3gpp".
            return "video/" + (url.endsWith( ".3gp" ) ? "3gpp" : "mp4");
        }
        if (url.endsWith( ".mp3" ))
            return "audio/mpeg";

        if (url.endsWith( ".jpg" ) || url.endsWith( ".jpeg" ))
            return "image/jpeg";

        if (url.endsWith( ".png" ))
            return "image/png";

        if (url.endsWith( ".pdf" ))
            return "application/pdf";

        if (url.endsWith( ".srt" ))
            return "application/x-subrip";

        if (url.endsWith( ".txt" ))
            return "text/plain";

        if (url.endsWith( ".apk" ))
            return "application/vnd.android.package-archive";

        if (url.endsWith( ".zip" ))
            return "application/zip";

        // Any extension not listed, or a name with no extension, falls back to the wildcard type,
        // which GetDownload files under Other.
        return "*/*";
    }

    public String GetDownload(String in) {
        // The saved file name is the last "/"-separated segment; String.split drops trailing empty
        // segments, so a path ending in "/" yields the segment before it.
        String[] parts = in.split( "/" );
        String mimeType = getMimeTypeFromName( in );

        String p = "";
        // "-Messenger" is tested before "-Social", so a name containing both goes under the
        // Messenger subfolder.
        if (in.indexOf( "-Messenger", 0 ) >= 0)
            p = "/Messenger";
        else if (in.indexOf( "-Social", 0 ) >= 0) p = "/Social";

        // "video/3gpp" contains "3gp" at index 6, so .3gp files land in Audio before any video
        // branch is tried; e.g. "x-Messenger/rec.3gp" gives "Download/…/Messenger/Audio/rec.3gp".
        if (mimeType.indexOf( "3gp", 0 ) > 0)
            return Environment.DIRECTORY_DOWNLOADS + "/" + "ZeebInfo" + p + "/Audio/" + parts[parts.length - 1];

        else if (mimeType.startsWith( "video/" ) && (in.indexOf( "480", 0 ) >= 0 || in.indexOf( "720", 0 ) >= 0 || in.indexOf( "1080", 0 ) >= 0 || in.indexOf( "mkv", 0 ) >= 0))
            return Environment.DIRECTORY_DOWNLOADS + "/" + "ZeebInfo" + p + "/Film/" + parts[parts.length - 1];

        else if (mimeType.startsWith( "video/" ))
            return Environment.DIRECTORY_DOWNLOADS + "/" + "ZeebInfo" + p + "/Video/" + parts[parts.length - 1];

        else if (mimeType.startsWith( "audio/" ) && (in.indexOf( "-Ring", 0 ) >= 0))
            return Environment.DIRECTORY_DOWNLOADS + "/" + "ZeebInfo" + p + "/Ringtone/" + parts[parts.length - 1];

        else if (mimeType.startsWith( "audio/" ))
            return Environment.DIRECTORY_DOWNLOADS + "/" + "ZeebInfo" + p + "/Music/" + parts[parts.length - 1];

        else if (mimeType.startsWith( "image/" ))
            return Environment.DIRECTORY_DOWNLOADS + "/" + "ZeebInfo" + p + "/Image/" + parts[parts.length - 1];

        else if (mimeType.equals( "application/pdf" ))
            return Environment.DIRECTORY_DOWNLOADS + "/" + "ZeebInfo" + p + "/PDF/" + parts[parts.length - 1];

        else if (mimeType.equals( "application/vnd.android.package-archive" ) && in.indexOf( "ZeebInfo_", 0 ) >= 0)
            return Environment.DIRECTORY_DOWNLOADS + "/" + "ZeebInfo" + p + "/Update ZeebInfo/" + parts[parts.length - 1];

        else if (mimeType.equals( "application/vnd.android.package-archive" ))
            return Environment.DIRECTORY_DOWNLOADS + "/" + "ZeebInfo" + p + "/APK/" + parts[parts.length - 1];

        else if (mimeType.equals( "application/x-subrip" ))
            return Environment.DIRECTORY_DOWNLOADS + "/" + "ZeebInfo" + p + "/SubTitle/" + parts[parts.length - 1];

        else if (mimeType.equals( "application/zip" ))
            return Environment.DIRECTORY_DOWNLOADS + "/" + "ZeebInfo" + p + "/DATA/" + parts[parts.length - 1];

        else
            return Environment.DIRECTORY_DOWNLOADS + "/" + "ZeebInfo" + p + "/Other/" + parts[parts.length - 1];

    }


    /**
     * Both fonts stay null when their asset fails to load in the constructor, and getView applies
     * each one only when it is non-null.
     */
    private Typeface tf = null, tf2 = null;

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated and its child views looked up only once; recycled rows reuse the
        // ViewHolder stored in the tag.
        if (convertView == null) {

            convertView = inflater.inflate( R.layout.rowdownload, parent, false );
            holder = new ViewHolder();
            holder.rowdownload = convertView.findViewById( R.id.rowdownload );
            holder.tleft = convertView.findViewById( R.id.txttimeleft );
            holder.TTitle = convertView.findViewById( R.id.txtTitle );
            holder.progresstext = convertView.findViewById( R.id.progresstext );
            holder.Tdownload = convertView.findViewById( R.id.txtdownload );
            holder.txtSize = convertView.findViewById( R.id.txtSize );
            holder.txtpath = convertView.findViewById( R.id.txtpath );
            holder.txtSpeed = convertView.findViewById( R.id.txtSpeed );
            holder.Pb = convertView.findViewById( R.id.progrss );
            holder.imageSuccess = convertView.findViewById( R.id.imageSuccess );
            convertView.setTag( holder );
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind so a recycled row always gets the ripple background; failures are
        // ignored.
        try { holder.rowdownload.setBackgroundResource( R.drawable.ripealltv ); } catch (Exception ex) { }

        ListAD.Download item = getItem( position );
        if (tf != null) {
            holder.tleft.setTypeface( tf );
            holder.TTitle.setTypeface( tf );
            holder.Tdownload.setTypeface( tf );
            holder.txtSize.setTypeface( tf );
            holder.progresstext.setTypeface( tf );
            holder.txtpath.setTypeface( tf );
        }

        if (tf2 != null) {
            holder.txtSpeed.setTypeface( tf2 );
        }

        // Only night mode changes the text colours; in day mode the layout's colours stay as they
        // are.
        if (Sync.Night) {
            holder.TTitle.setTextColor( Color.WHITE );
            holder.progresstext.setTextColor( Color.WHITE );
            holder.tleft.setTextColor( Color.parseColor( "#A9A9A9" ) );
            holder.txtSize.setTextColor( Color.parseColor( "#A9A9A9" ) );
            holder.txtpath.setTextColor( Color.parseColor( "#A6D279" ) );
        }

        holder.TTitle.setText( item.Title );
        holder.txtSize.setText( "سایز: " + item.sizeall );
        holder.progresstext.setText( item.progress + "%" );
        holder.txtpath.setText( GetDownload( item.PathSave ) );
        holder.Pb.setProgress( item.progress );
        // Made visible on each bind because the same row view can be reused for any entry.
        holder.imageSuccess.setVisibility( View.VISIBLE );
        // State codes pick the icon: "-1" pause, "-10" error, "1" downloading, "-2" queued (the
        // progress text is also replaced). Any other state in the in-progress list gets an
        // animated loading image.
        if ("-1".equals(item.state)) {
            holder.imageSuccess.setImageResource( R.drawable.pause );
        } else if ("-10".equals(item.state)) {
            holder.imageSuccess.setImageResource( R.drawable.error );
        } else if ("1".equals(item.state)) {
            holder.imageSuccess.setImageResource( R.drawable.downloadicon );
        } else if ("-2".equals(item.state)) {
            holder.imageSuccess.setImageResource( R.drawable.waintdownlod );
            holder.progresstext.setText("در صف دانلود");
        } else if (CompleteShow == false) {
            try { Glide.with( c ).load( AdapterALL.LoadingLoad(c) ).into( holder.imageSuccess ); } catch (Exception ex) { }
        }
        // Runs after the state icons, so in the completed list the success icon always replaces
        // whatever was set above.
        if (CompleteShow) {
            holder.Tdownload.setText( "دانلود تکمیل شده" );
            holder.tleft.setVisibility( View.GONE );
            holder.imageSuccess.setImageResource( R.drawable.success );
        } else {
            holder.tleft.setVisibility( View.VISIBLE );
            holder.tleft.setText( item.TimeLeft );
            // An empty received size shows no speed; otherwise "/s" is appended, e.g. "120KB"
            // becomes "120KB/s".
            holder.txtSpeed.setText( item.sizerecive.equals( "" ) ? "" : item.sizerecive + "/s" );
            // The network status comes before the download state. At -1 it is set to -2 at once,
            // so only the first row bound starts the CheckIP request. While it is -2 the rows fall
            // through to the state labels.
            if (Sync.IranConnection == -1) {
                Sync.IranConnection = -2;
                holder.Tdownload.setText( "در حال بررسی شبکه ..." );
                Data.DownloadString( "CheckIP", false, "" );
            } else if (Sync.IranConnection == 0) {
                holder.Tdownload.setText( "اینترنت خارج" );
            } else if (Sync.IranConnection == 1) {
                holder.Tdownload.setText( "اینترنت داخل" );
            } else if ("-10".equals(item.state)) {
                holder.Tdownload.setText( "خطا در دانلود" );
            } else if ("-2".equals(item.state)) {// منتظر شروع
                holder.Tdownload.setText( "در صف دانلود" );
            } else if ("-1".equals(item.state)) {
                holder.Tdownload.setText( "توقف دانلود" );
            } else if ("1".equals(item.state) || "0".equals(item.state)) {
                holder.Tdownload.setText( "در حال دانلود" );
            }
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        TextView TTitle, Tdownload, txtSize, txtSpeed, txtpath, progresstext, tleft;
        ImageView imageSuccess;
        LinearLayout rowdownload;
        ProgressBar Pb;
    }

}
