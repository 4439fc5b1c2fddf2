/*
 * Shows one category of a user's media messages inside a tabbed host. The "msg" argument picks
 * images and videos in a grid (0), music in a list (1) or voice recordings in a list (2).
 * onCreateView queries TMessages for MessageDATA.AC.iduser and pulls each message's URL out of its
 * "[src=@...@" marker into ListSubMessageData items. It then hands these items to WWWMessageDATA
 * or WWW2MessageDATA. The tab index is kept in position so setMenuVisibility can report it to
 * MessageDATA.AC, which therefore has to be set before this fragment builds its view or becomes
 * visible.
 */
package in.prirero.messenger;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class FRAGShowMessageDATA extends Fragment{
    boolean menuShown=false;
    /**
     * Static, so every music or voice view that is built replaces the adapter seen by all
     * instances; adapter21 holds music and adapter22 holds voice.
     */
    public static WWW2MessageDATA adapter21 = null;
    public static WWW2MessageDATA adapter22 = null;

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        menuShown=menuVisible;
        if (menuShown==true && position!=-1){
            MessageDATA.AC.onItemClick(null,position);
        }
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.showdatamessagedata, container, false);
        try{
            mediaGrid=rootView.findViewById(R.id.myGrid2);
            LV=rootView.findViewById(R.id.ListShowDataMESSAGE);
            final TextView notfoundtext=rootView.findViewById(R.id.notfoundTxt);
            final ImageView notfound=rootView.findViewById(R.id.notfound);
            notfoundtext.setVisibility(View.GONE);
            notfound.setVisibility(View.GONE);
            // Index i maps straight into mediaMessages, which must stay in the adapter's order.
            mediaGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, long l) {
                    try{
                        Intent intent = new Intent(MessageDATA.AC, GallerySHOW.class);
                        intent.putExtra("User",""+MessageDATA.AC.iduser);
                        intent.putExtra("IDMessage",""+mediaMessages.get(i).ID);
                        MessageDATA.AC.startActivity(intent);
                    }catch (Exception ex){}
                }
            });
            // The argument must be a numeric string. A non-number throws, and the outer catch
            // returns the bare layout; values other than 0, 1 or 2 load nothing.
            int msg=Integer.parseInt(this.getArguments().getString("msg"));
            position=msg;
            if (msg==0){//Image
                // The user ID is quoted by doubling single quotes. Rows marked [ONEONCE] are
                // excluded, and only messages that begin with an http src marker and name an image
                // or video extension are kept (gif counts only when video also appears). Results
                // come newest ID first.
                Cursor c= DataBase.RunQueryWithResult(Sync.RUNIDUSER,"select * from TMessages where IDUser='"+
                        String.valueOf(MessageDATA.AC.iduser).replace("'","''")+"' and Message Not Like'%[ONEONCE]%' and Message like '[src=@http%'and (Message like '%mp4%' or Message like '%png%' or Message like '%jpg%' or Message like '%jpeg%' or (Message like '%gif%' and Message like '%video%')) order by ID desc");//Message SRC
                try{
                c.moveToFirst();
                mediaMessages.clear();
                for (int i=0;i<c.getCount();i++) {
                    ListAD.ListSubMessageData SMS=new ListAD.ListSubMessageData();
                    // Column 3 holds the message text; the URL is the text between "src=@" and the
                    // next "@".
                    SMS.ImageURL=c.getString(3).split("src=@")[1].split("@")[0];
                    try{
                        // A query after "?" is split off into Size; for example "a.jpg?120" gives
                        // URL "a.jpg" and Size "120". Without "?", the index 1 access throws and
                        // the URL stays whole.
                        String[]urlParts =SMS.ImageURL.split("[?]");
                        SMS.ImageURL=urlParts[0];
                        SMS.Size=urlParts[1];
                    }catch (Exception ex){}
                    SMS.ID=c.getString(0);
                    mediaMessages.add(SMS);
                    c.moveToNext();
                }
                // An empty result shows the not-found image and text, with the text set in the
                // BHoma font.
                if (c.getCount()==0) {
                    notfoundtext.setVisibility(View.VISIBLE);
                    Typeface tf = Typeface.createFromAsset(notfoundtext.getContext().getAssets(), "Fonts/BHoma.ttf");
                    notfoundtext.setTypeface(tf);
                    notfound.setVisibility(View.VISIBLE);
                }
                }finally{c.close();}
                WWWMessageDATA gridAdapter=new WWWMessageDATA(getActivity(),mediaMessages);
                mediaGrid.setVisibility(View.VISIBLE);
                LV.setVisibility(View.GONE);
                mediaGrid.setAdapter(gridAdapter);
            }
            if (msg==1) {//Music
                Cursor c= DataBase.RunQueryWithResult(Sync.RUNIDUSER,"select * from TMessages where IDUser='"+
                        String.valueOf(MessageDATA.AC.iduser).replace("'","''")+"' and Message Not Like'%[ONEONCE]%' and Message like '[src=@http%'and (Message like '%mp3%') order by ID desc");//Message SRC
                c.moveToFirst();
                mediaMessages.clear();
                // LSM is filled in step with mediaMessages, so the adapter's two lists line up by
                // index.
                List<ListAD.LSMusic>LSM=new ArrayList<ListAD.LSMusic>();
                try{
                for (int i=0;i<c.getCount();i++) {
                    ListAD.ListSubMessageData SMS=new ListAD.ListSubMessageData();
                    SMS.ImageURL=c.getString(3).split("src=@")[1].split("@")[0];
                    // The cover image URL is the audio URL with .mp3 replaced by .jpg.
                    SMS.ImageMusic=SMS.ImageURL.replace(".mp3",".jpg");
                    String[] urlParts = SMS.ImageURL.split("/");
                    // The save name is the last path segment with each dot turned into
                    // "-Messenger.", so "song.mp3" becomes "song-Messenger.mp3".
                    SMS.TextNameMedia=urlParts[urlParts.length-1].replace(".","-Messenger.");
                    try{
                        // Fields 1 and 2 of the text split on "!!" give the title and the save
                        // name. If field 2 is missing, the exception replaces the title already
                        // read with the music label plus the row ID.
                        SMS.Text=c.getString(3).split("!!")[1];
                        SMS.TextNameMedia=c.getString(3).split("!!")[2].replace(".","-Messenger.");
                    }catch (Exception ex) {
                        SMS.Text = "موزیک " + c.getString(0);
                    }
                    // Titles shorter than three characters also fall back to the label plus the
                    // row ID.
                    if (SMS.Text.length()<3)//to if lenght smaller
                        SMS.Text="موزیک "+c.getString(0);
                    SMS.ID=c.getString(0);
                    mediaMessages.add(SMS);
                    ListAD.LSMusic track=new ListAD.LSMusic();
                    track.Name=SMS.Text;
                    track.NameSave=SMS.TextNameMedia;
                    track.Title=SMS.Text;
                    track.Link=SMS.ImageURL;
                    track.Image=SMS.ImageMusic;
                    LSM.add(track);
                    c.moveToNext();
                }
                if (c.getCount()==0) {
                    notfoundtext.setVisibility(View.VISIBLE);
                    Typeface tf = Typeface.createFromAsset(notfoundtext.getContext().getAssets(), "Fonts/BHoma.ttf");
                    notfoundtext.setTypeface(tf);
                    notfound.setVisibility(View.VISIBLE);
                }
                }finally{c.close();}
                adapter21=new WWW2MessageDATA(getActivity(),mediaMessages,LSM);
                mediaGrid.setVisibility(View.GONE);
                LV.setVisibility(View.VISIBLE);
                LV.setAdapter(adapter21);
            }
            if (msg==2) {//Voice
                Cursor c= DataBase.RunQueryWithResult(Sync.RUNIDUSER,"select * from TMessages where IDUser='"+
                        String.valueOf(MessageDATA.AC.iduser).replace("'","''")+"' and Message Not Like'%[ONEONCE]%' and Message like '[src=@http%'and (Message like '%3gp%') order by ID desc");//Message SRC
                c.moveToFirst();
                mediaMessages.clear();
                List<ListAD.LSMusic>LSM=new ArrayList<ListAD.LSMusic>();
                try{
                for (int i=0;i<c.getCount();i++) {
                    ListAD.ListSubMessageData SMS=new ListAD.ListSubMessageData();
                    SMS.ImageURL=c.getString(3).split("src=@")[1].split("@")[0];
                    try{
                    // Column 6 is split into a "/"-separated date and a ":"-separated time, and
                    // its date parts go to DateTime.gregorianToPersian. The label is the voice
                    // prefix, the converted year/month/day, hour:minute and the third
                    // space-separated token. Any parse failure falls back to the prefix plus the
                    // row ID.
                    String[]Tmp=c.getString(6).split(" ");
                    String[]Date=Tmp[0].split("/");
                    String[]Hor=Tmp[1].split(":");
                    DateTime DT = new DateTime();
                    Integer CDAY=Integer.parseInt(Date[0]);
                    Integer CMOUNTH =Integer.parseInt(Date[1]);
                    DT.gregorianToPersian(Integer.parseInt(Date[2]),CDAY,CMOUNTH);
                    SMS.Text="صدا "+DT.getYear()+"/"+DT.getMonth()+"/"+DT.getDay()+" "+Hor[0]+":"+Hor[1]+" "+Tmp[2];
                    }catch (Exception ex) {
                        SMS.Text = "صدا " + c.getString(0);
                    }
                    String[] urlParts = SMS.ImageURL.split("/");
                    SMS.TextNameMedia=urlParts[urlParts.length-1].replace(".","-Messenger.");
                    // When column 2 is longer than two characters, no avatar is set. Otherwise the
                    // partner's image is used, unless column 1 is "ME"; in that case
                    // MainFirst.AC's image is used only when that activity exists and has one, and
                    // otherwise ImageMusic is left as created.
                    if(c.getString(2).length()>2){
                        SMS.ImageMusic="";
                    }else{
                        if (!c.getString(1).equals("ME")) {
                            SMS.ImageMusic = MessageDATA.AC.imageuser;
                        }else if (MainFirst.AC != null && !MainFirst.AC.ImageUser.equals("")) {
                            SMS.ImageMusic = MainFirst.AC.ImageUser;
                        }
                    }
                    SMS.ID=c.getString(0);
                    mediaMessages.add(SMS);
                    ListAD.LSMusic track=new ListAD.LSMusic();
                    track.Name=SMS.Text;
                    track.NameSave=SMS.TextNameMedia;
                    track.Title=SMS.Text;
                    track.Link=SMS.ImageURL;
                    track.Image=SMS.ImageMusic;
                    LSM.add(track);
                    c.moveToNext();
                }
                if (c.getCount()==0) {
                    notfoundtext.setVisibility(View.VISIBLE);
                    Typeface tf = Typeface.createFromAsset(notfoundtext.getContext().getAssets(), "Fonts/BHoma.ttf");
                    notfoundtext.setTypeface(tf);
                    notfound.setVisibility(View.VISIBLE);
                }
                }finally{c.close();}
                adapter22=new WWW2MessageDATA(getActivity(),mediaMessages,LSM);
                mediaGrid.setVisibility(View.GONE);
                LV.setVisibility(View.VISIBLE);
                LV.setAdapter(adapter22);
            }
        }catch (Exception ignored){}
        return rootView;
    }

    /**
     * Tab index copied from the argument; it stays -1 until onCreateView runs.
     */
    int position=-1;
    public static FRAGShowMessageDATA newInstance(String text) {
        FRAGShowMessageDATA f = new FRAGShowMessageDATA();
        Bundle b = new Bundle();
        b.putString("msg", text);
        f.setArguments(b);
        return f;
    }
    GridView mediaGrid=null;
    ListView LV=null;
    ArrayList<ListAD.ListSubMessageData> mediaMessages = new ArrayList<ListAD.ListSubMessageData>();
    /**
     * Fades the view from full to 10% opacity over 500 ms and vibrates for 10 ms. It uses
     * VibrationEffect on API 26 and later and the older vibrate(long) below that. The vibrator
     * comes from Message.MAC, which must be non-null.
     */
    public static void buttonEffect(View button) {
        AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.10F);
        alpha.setDuration(500);
        button.startAnimation(alpha);
        Vibrator vibrator = (Vibrator) Message.MAC.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(10);
        }
    }
}
