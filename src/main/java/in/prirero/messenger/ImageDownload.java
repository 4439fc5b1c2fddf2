/*
 * Decides, for each media kind and connection, whether a URL is loaded directly or rewritten to a
 * fixed proxy address carrying the original after "x=", and measures remote file sizes for
 * display. EnableLoad lazily reads a "mode-limit" setting from TSettingApp, keyed by kind plus
 * TYPECONNECTION, and caches it in static fields that IP resets to -1 on network checks.
 * AcceptLoad strips the prefix and records the URL in TImageAccept, so later EnableLoad calls
 * return it directly. GetSizeImage looks up or fetches the content length, caches it in TSizeFile
 * and writes formatted text into a tagged view.
 */
package in.prirero.messenger;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class ImageDownload {
    /**
     * Mode -1 means not loaded yet, 0 rewrites by size, and 1 always loads directly. Any other
     * value makes EnableLoad return "". The paired field is the byte limit.
     */
    static int TYPEImage = -1;
    static int TYPEImageMAXSizeAuto;

    static int TYPEGif = -1;
    static int TYPEGifMAXSizeAuto;

    static int TYPEVideo = -1;
    static int TYPEVideoMAXSizeAuto;

    /**
     * "WIFI" or "MOB", appended to the setting key, e.g. "TYPEImageMOB".
     */
    static String TYPECONNECTION = "WIFI";

    /**
     * URLs already containing "x=" come back unchanged, so a rewritten URL is never wrapped twice.
     * TYPE is 1 for GIF, 2 for image and 3 for video; any other TYPE returns "".
     */
    public static String EnableLoad(String URL, int TYPE, int SIZE) {
        if (URL.indexOf("x=", 0) >= 0)
            return URL;

        if (TYPE == 1) {
            //Gif

            if (TYPEGif == -1) {
                String INDEX = "TYPEGif" + TYPECONNECTION;
                // The stored value has the form "mode-limit". For example, "0-2097152" gives mode
                // 0 with a 2 MiB limit. With no row, the defaults are mode 0 and 1 MiB. A
                // malformed value throws, and nothing here catches it.
                Cursor curs = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='" + INDEX + "'");
                if (curs.getCount() == 0) {
                    TYPEGif = 0;
                    TYPEGifMAXSizeAuto = 1024 * 1024;
                } else {
                    curs.moveToFirst();
                    String[] sep = curs.getString(1).split("-");
                    TYPEGif = Integer.parseInt(sep[0]);
                    TYPEGifMAXSizeAuto = Integer.parseInt(sep[1]);
                }
            }
            if (TYPEGif == 1)
                return URL;
            if (TYPEGif == 0) {
                // The limit is inclusive: with the default 1048576, a size of 1048576 or 2000000
                // is rewritten unless the URL is in TImageAccept, while 500000 loads directly.
                if (SIZE >= TYPEGifMAXSizeAuto) {
                    // Single quotes are doubled so the URL fits inside the SQL string literal.
                    Cursor cur = DataBase.RunQueryWithResultMain("Select * from TImageAccept where URL='" + URL.replace("'", "''") + "'");
                    if (cur.getCount() == 0) {
                        return "https://dl9.media.example/COM.ashx?x=" + URL;
                    } else
                        return URL;
                } else
                    return URL;
            }

        } else if (TYPE == 2) {
            //Image

            if (TYPEImage == -1) {
                String INDEX = "TYPEImage" + TYPECONNECTION;
                Cursor curs = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='" + INDEX + "'");
                if (curs.getCount() == 0) {
                    TYPEImage = 0;
                    TYPEImageMAXSizeAuto = 1024 * 1024;
                } else {
                    curs.moveToFirst();
                    String[] sep = curs.getString(1).split("-");
                    TYPEImage = Integer.parseInt(sep[0]);
                    TYPEImageMAXSizeAuto = Integer.parseInt(sep[1]);
                }
            }

            if (TYPEImage == 1)
                return URL;
            if (TYPEImage == 0) {
                if (SIZE >= TYPEImageMAXSizeAuto) {
                    Cursor cur = DataBase.RunQueryWithResultMain("Select * from TImageAccept where URL='" + URL.replace("'", "''") + "'");
                    if (cur.getCount() == 0) {
                        return "https://dl9.media.example/COM.ashx?x=" + URL;
                    } else
                        return URL;
                } else
                    return URL;
            }
        } else if (TYPE == 3) {
            //Video
            if (TYPEVideo == -1) {
                String INDEX = "TYPEVideo" + TYPECONNECTION;
                Cursor curs = DataBase.RunQueryWithResultMain("Select * from TSettingApp where ID='" + INDEX + "'");
                if (curs.getCount() == 0) {
                    TYPEVideo = 0;
                    // Videos default to a 10 MiB limit instead of 1 MiB.
                    TYPEVideoMAXSizeAuto = 1024 * 1024 * 10;
                } else {
                    curs.moveToFirst();
                    String[] sep = curs.getString(1).split("-");
                    TYPEVideo = Integer.parseInt(sep[0]);
                    TYPEVideoMAXSizeAuto = Integer.parseInt(sep[1]);
                }
            }

            if (TYPEVideo == 1)
                return URL;
            if (TYPEVideo == 0) {
                if (SIZE >= TYPEVideoMAXSizeAuto) {
                    Cursor cur = DataBase.RunQueryWithResultMain("Select * from TImageAccept where URL='" + URL.replace("'", "''") + "'");
                    if (cur.getCount() == 0) {
                        return "https://dl9.media.example/COM.ashx?x=" + URL;
                    } else
                        return URL;
                } else
                    return URL;
            }

        }

        return "";
    }

    public static String AcceptLoad(String URL) {
        try {
            URL = URL.split("x=")[1];
            Cursor cur = DataBase.RunQueryWithResultMain("Select * from TImageAccept where URL='" + URL.replace("'", "''") + "'");
            if (cur.getCount() == 0) {
                DataBase.RunQueryMain("insert into TImageAccept values('" + URL.replace("'", "''") + "')");
            }
        } catch (Exception err) {
        }
        return URL;
    }


    /**
     * Sizes below 1024 KB are shown in KB, larger ones in MB, with at most one decimal. For
     * example, 1536 gives "1.5 KB", 1048576 gives "1 MB" and 2621440 gives "2.5 MB".
     */
    public static String GETSIZETEXT(int SIZE) {
        DecimalFormat precision = new DecimalFormat("#.#");
        Double sizeKb = SIZE / 1024.0;

        if (sizeKb < 1024)
            return precision.format(sizeKb) + " KB";

        return precision.format(sizeKb / 1024) + " MB";
    }

    public static class GetSizeImage extends AsyncTask<String, String, String> {

        View C = null;
        String URL;
        String TXT;
        String BTN;

        public GetSizeImage(View view, String url, String txtTag, String btnTag) {
            // The URL must contain "x=", otherwise construction throws. Only the original address
            // after the prefix is measured and cached.
            URL = url.split("x=")[1];
            TXT = txtTag;
            BTN = btnTag;
            C = view;
        }

        protected void OnPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            int SIZE = 0;

            // A cached size is reported without any network access; an unparsable cached value
            // falls through to a fresh fetch.
            Cursor cur = DataBase.RunQueryWithResultMain("Select * from TSizeFile where URL='" + URL.replace("'", "''") + "'");
            try {
                if (cur.getCount() != 0) {
                    cur.moveToFirst();
                    SIZE = Integer.parseInt(cur.getString(1));
                    publishProgress("" + SIZE);
                    return "";
                }
            } catch (Exception err) {
            }

            try {
                URL url = new URL(URL);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                // getContentLength returns -1 when the server gives no length, and that value is
                // stored and shown like any other.
                SIZE = urlConnection.getContentLength();
                DataBase.RunQueryMain("Insert into TSizeFile values('" + URL.replace("'", "''") + "','" + SIZE + "')");

                publishProgress("" + SIZE);

            } catch (Exception err) {
            }

            return "";
        }

        // The size is shown on the main thread, which owns the views.
        @Override
        protected void onProgressUpdate(String... size) {
            try {
                int SIZE = Integer.parseInt(size[0]);
                ((TextView) C.findViewWithTag(TXT)).setText(GETSIZETEXT(SIZE));
                // The tagged button is clicked when the size is at most TYPEGifMAXSizeAuto,
                // whatever the media kind. With a limit of 1048576, a size of 500000 clicks and
                // 2000000 does not. A missing or mistyped view is ignored.
                if (TYPEGifMAXSizeAuto >= SIZE)
                    ((ImageButton) C.findViewWithTag(BTN)).callOnClick();
            } catch (Exception err) {
            }
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
