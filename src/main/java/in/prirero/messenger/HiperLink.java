/*
 * Turns text containing "<url-label>rest" markers into a SpannableString in which each label is
 * clickable. A click stores the activity in AC and passes the url to Data.DownloadString with the
 * key "LinkClick". Marker positions are collected first and applied once the final text is built.
 */
package in.prirero.messenger;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class HiperLink {
    /**
     * Set to the calling activity just before each DownloadString call, both from a span click and
     * from CLick.
     */
    public static Activity AC;
    public static SpannableString STR(final Activity C,String TEXT){
        //<www.google.com-کلیک کنید>

        try{
            int find =TEXT.indexOf("<",0);
            if(find==-1) return new SpannableString(TEXT);


            List<SPAN> linkSpans = new ArrayList<>();
            // Example: "Hi <a.com-Click>now" splits into "Hi " and "a.com-Click>now", giving "Hi
            // Click now" with a span from 3 to 8 that carries a.com.
            String[] tagPieces = TEXT.split("<");
            String txt = tagPieces[0];
            for(int i=1;i<tagPieces.length;i++){
                try {
                    String[] c = tagPieces[i].split(">", 2);
                    // The url is the piece before the first "-" and the label is the second piece;
                    // a marker with no "-" throws here and is caught below.
                    String[] link = c[0].split("-");
                    int Start=txt.length();
                    txt+=link[1];
                    int End=txt.length();
                    ClickableSpan clickSpan =  new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            AC=C;
                            Data.DownloadString("LinkClick",false,link[0]);
                        }
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // This only delegates, so the default ClickableSpan link color and
                            // underline are kept.
                            super.updateDrawState(ds);
                        }
                    };
                    SPAN linkSpan = new SPAN();linkSpan.c=clickSpan;linkSpan.End=End;linkSpan.start=Start;
                    linkSpans.add(linkSpan);
                    // All text after the first ">" is kept, and a space is inserted before it
                    // when it is not empty.
                    if(c.length>=2 && !c[1].isEmpty()) txt+=" "+c[1];
                }catch (Exception ignored){
                    // A malformed piece is appended raw, without its leading "<", and no span is
                    // made for it.
                    txt+=tagPieces[i];
                }
            }
            SpannableString mySpannableString = new SpannableString(txt);
            for(int i=0;i<linkSpans.size();i++){
                mySpannableString.setSpan(linkSpans.get(i).c , linkSpans.get(i).start, linkSpans.get(i).End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return mySpannableString;
        }catch (Exception ignored){
            // Any failure outside a single piece returns the original text with no links.
            return new SpannableString(TEXT);
        }
    }
    public static class SPAN{
        public ClickableSpan c;
        public int start=0;
        public int End=0;
    }
    /**
     * Performs the same action as a span click, but for a url given directly.
     */
    public static void CLick(Activity C,String url){
        AC=C;
        Data.DownloadString("LinkClick",false,url);
    }
}
