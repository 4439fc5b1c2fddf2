/*
 * Binds file-system entries to list rows in one of two row layouts, highlights active entries, and
 * picks an icon by entry type. Folders and most file types get a fixed drawable. Image and video
 * paths go through AdapterALL.SETImage with an initials tile as fallback. Mp3 and apk paths start
 * a background task that reads embedded album art, or the package icon and label. Both tasks share
 * the CH list as a cache keyed by path, and on the UI thread they compare the ImageView's path tag
 * before drawing, so a row recycled for another entry is left alone.
 */
package in.prirero.messenger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import in.prirero.messenger.ui.result.AdapterALL;

public class ShowListFileExplorer extends ArrayAdapter<ListAD.FileExplrer> {
    /**
     * Holds the caller's list object; getCount and getItem read it, so setList changes which list
     * the rows come from.
     */
    private List<ListAD.FileExplrer> items=new ArrayList<ListAD.FileExplrer>();
    /**
     * 0 selects row_file_explorer and any other value selects row_file_explorer2; the value also
     * decides whether the detail line or the name gets the update-apk color.
     */
    int Layout=0;
    Context c;
    /**
     * Loaded once per adapter and reused for names, details and initials tiles instead of being
     * read from assets on each bind.
     */
    Typeface tf;
    /**
     * Per-path results from the background tasks: album art for mp3 files, or icon plus label for
     * apk files. It grows by one entry per newly decoded path and is searched linearly.
     */
    public List<ListAD.CatchFileExplorer> CH=new ArrayList< >();

    public ShowListFileExplorer(Context context, int textViewResourceId,List<ListAD.FileExplrer> cu,int layout) {
        super(context, textViewResourceId,cu);
        this.items=cu;
        c=context;
        Layout=layout;
        tf = Typeface.createFromAsset(c.getAssets(), "Fonts/BHoma.ttf");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListAD.FileExplrer getItem(int position) {
        return items.get(position);
    }
    public void Clear()
    {
        items.clear();
    }
    public void setList(List<ListAD.FileExplrer> cu){items=cu;}

    public void Remove(int pos)
    {
        items.remove(pos);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        try {

            if (row ==null) {

                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (Layout==0)
                    row = inflater.inflate(R.layout.row_file_explorer, parent, false);
                else
                    row = inflater.inflate(R.layout.row_file_explorer2, parent, false);

            }

            ListAD.FileExplrer s = getItem(position);

            TextView name = row.findViewById(R.id.nameexp);
            TextView detail = row.findViewById(R.id.detail);

            final ImageView imagei=row.findViewById(R.id.imageexp);
            // The tag is rewritten on every bind; background tasks compare it with the path they
            // captured to learn whether the row still shows their entry.
            imagei.setTag(R.id.imageexp, s.PathFull);
            LinearLayout liner=row.findViewById(R.id.lineexplorer);

            // On the first bind of a fresh row view, the layout's own text colors are saved in
            // tags. Later day-mode binds of the recycled row restore them after night mode or the
            // red and green update coloring changed them.
            if (name.getTag(R.id.nameexp)==null)
            {
                name.setTag(R.id.nameexp, name.getTextColors());
                detail.setTag(R.id.detail, detail.getTextColors());
            }
            if (Sync.Night==true)
            {
                name.setTextColor(Color.WHITE);
                detail.setTextColor(Color.parseColor("#D8D8D8"));
            }
            else
            {
                name.setTextColor((ColorStateList) name.getTag(R.id.nameexp));
                detail.setTextColor((ColorStateList) detail.getTag(R.id.detail));
            }
            name.setText(s.Name);
            name.setTypeface(tf);
            detail.setTypeface(tf);
            detail.setText(s.info);

            // Active entries get a highlight whose shade depends on night mode; others get
            // NOCOLOR, which clears a highlight left on a recycled row.
            if (s.Active==true)
            {
               if (Sync.Night==true)
                   liner.setBackgroundColor(Color.parseColor("#2B6800"));
               else
                   liner.setBackgroundColor(Color.parseColor("#B4FF81"));
            }
            else
                liner.setBackgroundResource(R.color.NOCOLOR);

            if (s.Directory==true)
                imagei.setImageResource(R.drawable.folder);
            else {
                // Extension tests use indexOf on the lowercased full path, so they match the text
                // anywhere in the path, not only at its end.
                String lowerPath = s.PathFull.toLowerCase();
                // Paths with none of jpg, jpeg, png, gif or mp4 get a type icon here; paths with
                // one of them go to the thumbnail branch below.
                if (lowerPath.indexOf(".jpg", 0) < 0 && lowerPath.indexOf(".jpeg", 0) < 0 && lowerPath.indexOf(".png", 0) < 0 && lowerPath.indexOf(".gif", 0) < 0 && lowerPath.indexOf(".mp4", 0) < 0)
                {
                    if (lowerPath.indexOf(".mp3", 0) >= 0) {
                        // The music icon shows at once, and the task may replace it later with
                        // embedded album art.
                        imagei.setImageResource(R.drawable.musicexo);
                        SetInBackAsyncTask t = new SetInBackAsyncTask(position,imagei);
                        t.execute();
                    }
                    else if (lowerPath.indexOf(".pdf", 0) >= 0)
                    {
                        imagei.setImageResource(R.drawable.pdf);
                    }
                    else if (lowerPath.indexOf(".apk", 0) >= 0) {
                        imagei.setImageResource(R.drawable.apk);
						
						 // For paths containing UpdateZeeb, the entry at position 0 gets one fixed
						 // label in green and every other position another label in red; layout 0
						 // colors the detail line, the other layout colors the name.
						 if(getItem(position).PathFull.indexOf("UpdateZeeb",0)>=0)
                          {
                              if (position==0)
                              {
                                  detail.setText("آپدیت نوا پیام نسخه آخر");
                                  if (Layout==0)
                                      detail.setTextColor(Color.parseColor("#008000"));
                                  else name.setTextColor(Color.parseColor("#008000"));
                              }
                              else
                              {
                                  detail.setText("نسخه قدیمی");
                                  if (Layout==0)
                                      detail.setTextColor(Color.RED);
                                  else name.setTextColor(Color.RED);
                              }
                          }
                        // Started after the label is set; the task may later overwrite the name
                        // with the package label or a reformatted title.
                        SetInBackAsyncTask2 t = new SetInBackAsyncTask2(position,imagei,name);
                        t.execute();
                    }
                    else if (lowerPath.indexOf(".srt", 0) >= 0)
                    {
                        imagei.setImageResource(R.drawable.srt);
                    }
                    else if (lowerPath.indexOf(".3gp", 0) >= 0)
                    {
                        imagei.setImageResource(R.drawable.voicemessage);
                    }
                    else if (lowerPath.indexOf(".zip", 0) >= 0)
                    {
                        imagei.setImageResource(R.drawable.zip);
                    }
                    else
                    {
                        imagei.setImageResource(R.drawable.paper);
                    }
                }
                else {
                    TextDrawable initialsTile=null;
                    final TextDrawable.IBuilder builder = TextDrawable.builder()
                            .beginConfig()
                            .useFont(tf)
                            .fontSize(55) /* size in px */
                            .withBorder(4) /* border in px */
                            .bold()
                            .endConfig();
                    // Tile text and color come from the entry name, while the image itself is
                    // loaded from the full path.
                    String fileName=s.Name;
                    String initials= DataBase.NAME3(fileName);
                    initialsTile = builder.buildRoundRect(initials, GetColor.ColorSet(fileName),50);
                    AdapterALL.SETImage(c,imagei,s.PathFull,initialsTile,50);
                }

            }
		}
		catch (Exception ex){}
		
        return row;
    }
    /**
     * Returns the cached drawable when CH already has this path. Otherwise it reads the embedded
     * picture and releases the retriever in finally, even when setDataSource throws; that
     * exception still reaches the caller. Only non-null art is cached, so a file without art is
     * read again at every bind.
     */
    private Drawable getAlbumImage(String path) {

        for (int i=0;i<CH.size();i++)
        {
            if (CH.get(i).Path.equals(path))
                return CH.get(i).d;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        byte[] data;
        try {
            mmr.setDataSource(path);
            data = mmr.getEmbeddedPicture();
        } finally {
            try { mmr.release(); } catch (Exception e) {}
        }
        if (data != null) {
            ListAD.CatchFileExplorer cacheEntry=new ListAD.CatchFileExplorer();
            cacheEntry.Path=path;
            // Built with Sync.C's resources rather than the adapter's context.
            cacheEntry.d=new BitmapDrawable(Sync.C.getResources(), BitmapFactory.decodeByteArray(data, 0, data.length));
            CH.add(cacheEntry);

            return cacheEntry.d;
        }

        return null;
    }
    /**
     * Reads an mp3's album art off the UI thread and posts the drawing back; nothing is returned
     * through onPostExecute.
     */
    class SetInBackAsyncTask extends AsyncTask <String,String,String>{
        ImageView IM;
        int pos;
        String pathAtBind;
        SetInBackAsyncTask(int p, ImageView im){
            pos=p;
            IM=im;
            pathAtBind=getItem(p).PathFull;


        }
        protected void OnPreExecute(){

        }
        @Override
        protected String doInBackground(String... params) {
            try
            {
                // Uses the path captured at bind time, so the list is not read from this
                // background thread.
                final Drawable albumArt=getAlbumImage(pathAtBind);
                // Drawing is posted through MainFirst.AC because doInBackground runs off the UI
                // thread. The check inside skips rows rebound to another path and files without
                // art, and those rows keep the music icon.
                MainFirst.AC.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (albumArt!=null && pathAtBind.equals(IM.getTag(R.id.imageexp)))
                        {

                            Glide.with(c).load(albumArt).error(R.drawable.musicexo ).placeholder(R.drawable.musicexo ).circleCrop().into(IM);

                        }
                    }
                });
            }
            catch(Exception ex)
            {

            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

        }

    }
    /**
     * Gets an apk's icon and app label, from CH when cached or else from the archive, and applies
     * them to the row on the UI thread.
     */
    class SetInBackAsyncTask2 extends AsyncTask <String,String,String>{
        ImageView IM;
        TextView title;
        String pathAtBind;
        int pos;
        SetInBackAsyncTask2(int p, ImageView im,TextView tit){
            pos=p;
            pathAtBind=getItem(p).PathFull;
            IM=im;
            title=tit;

        }
        protected void OnPreExecute(){

        }
        @Override
        protected String doInBackground(String... params) {
            try
            {
                String path=pathAtBind;
                // A cache hit posts the update and returns at once, so the package manager is not
                // asked again for this path.
                for (int i=0;i<CH.size();i++)
                {
                    if (CH.get(i).Path.equals(path))
                    {
                        final int finalI = i;
                        MainFirst.AC.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Rows rebound to another entry are skipped, so icon and title go
                                // only to a row still showing this path.
                                if (!path.equals(IM.getTag(R.id.imageexp)))
                                    return;
                                Glide.with(c).load(CH.get(finalI).d).error(R.drawable.apk ).placeholder(R.drawable.apk ).circleCrop().into(IM);
                                // Apks without UpdateZeeb in the path show the package label as
                                // their title; update apks keep their file name, reformatted
                                // below.
                                if (path.indexOf("UpdateZeeb",0)==-1)
                                title.setText(CH.get(finalI).Name);
                                else
                                {
                                    String currentTitle=title.getText().toString();
                                    // Titles already holding the prefix word are left as they are,
                                    // so a title is not wrapped twice.
                                    if (currentTitle.indexOf("آپدیت",0)==-1)
                                    {
                                        // Example: a title ZeebInfoPlas1.2.apk lowercases to
                                        // zeebinfoplas1.2.apk, then loses zeebinfo, then plas,
                                        // then every s, then .apk. That leaves 1.2, which is shown
                                        // inside the fixed prefix and parentheses.
                                        String versionText=title.getText().toString().toLowerCase().replace("zeebinfo","").replace("plas","").replace("s","").replace(".apk","");
                                        title.setText("آپدیت("+versionText+")");
                                    }

                                }
                            }
                        });


                        return "";
                    }
                }
                PackageManager packageManager = Sync.C.getPackageManager();
                // If the archive cannot be parsed and null comes back, the next line throws and
                // the catch swallows it; nothing is cached, and the row keeps the apk icon.
                PackageInfo packageInfo = packageManager.getPackageArchiveInfo( path, 0);

                // Pointing both source directories at the archive lets loadIcon and loadLabel read
                // resources from the file itself rather than from an installed package.
                packageInfo.applicationInfo.sourceDir       = path;
                packageInfo.applicationInfo.publicSourceDir = path;
                Drawable APKicon    = packageInfo.applicationInfo.loadIcon(packageManager);
                final String AppName = (String) packageInfo.applicationInfo.loadLabel(packageManager);


                ListAD.CatchFileExplorer cacheEntry=new ListAD.CatchFileExplorer();
                cacheEntry.Path=path;

                cacheEntry.d=APKicon;
                cacheEntry.Name=AppName;
                // Cached before the post, so later binds of the same path take the cache branch
                // above even if this row was recycled meanwhile.
                CH.add(cacheEntry);




                MainFirst.AC.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Same staleness check as the cache branch, so a recycled row showing
                        // another path is not touched.
                        if (APKicon!=null && path.equals(IM.getTag(R.id.imageexp)))
                        {

                            Glide.with(c).load(APKicon).error(R.drawable.apk ).placeholder(R.drawable.apk ).circleCrop().into(IM);
                            if (path.indexOf("UpdateZeeb",0)==-1)
                                title.setText(AppName);
                            else
                            {
                                String currentTitle=title.getText().toString();
                                if (currentTitle.indexOf("آپدیت",0)==-1)
                                {
                                    String versionText=title.getText().toString().toLowerCase().replace("zeebinfo","").replace("plas","").replace("s","").replace(".apk","");
                                    title.setText("آپدیت("+versionText+")");
                                }

                            }


                        }
                    }
                });
            }
            catch(Exception ex)
            {

            }
            // The result string is not used; all row changes happen through the runOnUiThread
            // posts, and onPostExecute is empty.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

        }

    }
}
