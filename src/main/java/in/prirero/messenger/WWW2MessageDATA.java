/*
 * Binds audio messages to list rows, each showing a rounded cover image, a title, a play/pause
 * toggle and a download button. Playback state lives in static fields on Sync: the one ExoPlayer,
 * the path now playing, and the play icon and title of the last started row. Rebinding a row can
 * therefore restore its pause icon, and a tap on one row can reset another row's icon. Tapping
 * play either stops the current track, saving its position when it is long, or builds a new player
 * for the row's URL. That player's listener starts playback once it is buffering or ready and
 * refreshes PlayerCheck and PagerViewImage.
 */
package in.prirero.messenger;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import in.prirero.messenger.ui.download.Downloader;
import in.prirero.messenger.ui.download.FRAGShowDownload;
import in.prirero.messenger.ui.result.PagerViewImage;

import java.util.ArrayList;
import java.util.List;

public class WWW2MessageDATA extends BaseAdapter
{
    Context context;
    List<ListAD.ListSubMessageData> list = new ArrayList<>();
    /**
     * Copied into Sync.ListMusic on every play tap, replacing whatever queue was there before.
     */
    List<ListAD.LSMusic> musicList;

    public WWW2MessageDATA(Context c , List<ListAD.ListSubMessageData> item , List<ListAD.LSMusic> Music)
    {
        super();
        context = c;
        list = item;
        musicList = Music;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent)
    {
        // A recycled row arrives with the listeners and icons of its previous position, so every
        // view below is looked up again and reset on each bind.
        final View Customview;
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Customview = inflater.inflate(R.layout.t12messenger, parent, false);
        }
        else Customview = row;
        final String URL = list.get(position).ImageURL;
        final String Text = list.get(position).Text;
        final String Text2 = list.get(position).TextNameMedia;
        Sync.LastStateMEDIA = -100;
        final RelativeLayout root = Customview.findViewById(R.id.Type12);
        final ImageView play = Customview.findViewById(R.id.Play);
        // The tag records which URL this row view currently shows; the player listener compares it
        // with its own URL so that a recycled row now showing another track keeps its icon.
        play.setTag(URL);
        final ImageView download = Customview.findViewById(R.id.download);
        final ImageView image = Customview.findViewById(R.id.BackImage);
        // The constant signature "1" keeps Glide's cache key tied only to the ImageMusic address;
        // corners are rounded with a radius of 100 pixels.
        Glide.with(image).load(list.get(position).ImageMusic).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).apply(RequestOptions.bitmapTransform(new RoundedCorners(100))).into(image);
        final TextView title = Customview.findViewById(R.id.text);
        final TextView subtitle = Customview.findViewById(R.id.text2);
        subtitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "Fonts/BHoma.ttf"));
        title.setText(Text);
        subtitle.setText("");
        // Any ".mp3" in the URL picks the music icon, anything else the voice icon: ".../a.mp3"
        // gives play, ".../v.ogg" gives voiceplay. The same test is repeated wherever an icon is
        // reset.
        if (URL.indexOf(".mp3", 0) >= 0) play.setImageResource(R.drawable.play); else play.setImageResource(R.drawable.voiceplay);
        // Tapping the title selects and focuses it, the same state given below to the row that is
        // playing.
        title.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                title.setSelected(true);
                title.requestFocus();
            }
        });
        // When this row's URL is the shared playing path, its views are stored in Sync while
        // playing, so a tap on another row can later reset this icon.
        if (Sync.PATHPLAYMEDIA.equals(URL))
        {
           title.setSelected(true);
           title.requestFocus();
           if (Sync.mediaPlayer.isPlaying())
           {
               Sync.LastPlaye = play;
               Sync.LastTextPlaye = title;
               play.setImageResource(R.drawable.pause);
           }
           else play.setImageResource(R.drawable.pause);
        }
        try { play.setBackgroundResource(R.drawable.ripealltv); } catch (Exception ignored) {}
        try { download.setBackgroundResource(R.drawable.ripealltv); } catch (Exception ignored) {}
        // The three keys select the background, title and subtitle themes; in night mode each gets
        // "n" appended, so "a23" becomes "a23n".
        String[] d = "a23-b15-b16".split("-");
        if (Sync.Night)
        {
            root.setBackground(CreateTheme.customView(d[0] + "n"));
            CreateTheme.Themes Theme1 = CreateTheme.getTheme(d[1] + "n");
            title.setTextColor(Theme1.color);
            title.setTextSize(Theme1.Size);
            title.setTypeface(Theme1.font);
            CreateTheme.Themes Theme2 = CreateTheme.getTheme(d[2] + "n");
            subtitle.setTextColor(Theme2.color);
            subtitle.setTextSize(Theme2.Size);
            subtitle.setTypeface(Theme2.font);
        }
        else
        {
            root.setBackground(CreateTheme.customView(d[0]));
            CreateTheme.Themes Theme1 = CreateTheme.getTheme(d[1]);
            title.setTextColor(Theme1.color);
            title.setTextSize(Theme1.Size);
            title.setTypeface(Theme1.font);
            CreateTheme.Themes Theme2 = CreateTheme.getTheme(d[2]);
            subtitle.setTextColor(Theme2.color);
            subtitle.setTextSize(Theme2.Size);
            subtitle.setTypeface(Theme2.font);
        }
        play.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Sync.ListMusic.clear();
                Sync.ListMusic.addAll(musicList);
                // Resets the icon of the row that played last; the try covers LastPlaye still
                // being null before anything has played.
                try {
                    if (Sync.PATHPLAYMEDIA.indexOf(".mp3", 0) >= 0) Sync.LastPlaye.setImageResource(R.drawable.play); else Sync.LastPlaye.setImageResource(R.drawable.voiceplay);
                } catch (Exception ignored) { }
                // A tap on the row that is currently playing acts as stop.
                if (Sync.mediaPlayer != null && Sync.mediaPlayer.isPlaying() && Sync.PATHPLAYMEDIA.equals(URL))
                {
                    // The resume point is saved only for tracks over 300 seconds. With a duration
                    // of 400000 ms and a position of 100000 ms, the value stored under the path is
                    // "100000-25%".
                    if (Sync.mediaPlayer.getDuration()/1000 > 300)
                    {
                        double duration = Sync.mediaPlayer.getDuration();
                        double currentPosition = Sync.mediaPlayer.getCurrentPosition();
                        DataBase.UpdateTSetting(Sync.PATHPLAYMEDIA, Sync.mediaPlayer.getCurrentPosition() + "-" + (int)(100 / duration * currentPosition) + "%");
                    }
                    Sync.mediaPlayer.stop();
                    Sync.mediaPlayer.release();
                    Sync.mediaPlayer = null;
                    // PlayerCheck is refreshed after the player is released and set to null.
                    PlayerCheck.Checkplayer(MessageDATA.AC);
                    try
                    {
                        if (URL.indexOf(".mp3", 0) >= 0) play.setImageResource(R.drawable.play); else play.setImageResource(R.drawable.voiceplay);
                        // Clearing the path stops a later rebind from showing this row as playing.
                        Sync.PATHPLAYMEDIA = "";
                    } catch (Exception ignored) { }
                }
                else
                {
                    // Any other tap starts this row's track. A playing player is stopped first so
                    // that only one ExoPlayer stays in Sync.mediaPlayer.
                    play.setImageResource(R.drawable.pause);
                    if (Sync.mediaPlayer != null && Sync.mediaPlayer.isPlaying())
                    {
                        Sync.mediaPlayer.stop();
                        Sync.mediaPlayer.release();
                        Sync.mediaPlayer = null;
                    }
                    // When switching from another track, the icon goes back to play or voice until
                    // the listener sets pause once playback starts.
                    if (!Sync.PATHPLAYMEDIA.equals(URL))
                    {
                        try
                        {
                            if (URL.indexOf(".mp3", 0) >= 0) play.setImageResource(R.drawable.play); else play.setImageResource(R.drawable.voiceplay);
                        } catch (Exception ignored) {}
                    }
                    DefaultTrackSelector TrackSelector = new DefaultTrackSelector(context);
                    // Also releases a player that exists but is paused, which the isPlaying check
                    // above skips.
                    if (Sync.mediaPlayer != null)
                    {
                        Sync.mediaPlayer.stop();
                        Sync.mediaPlayer.release();
                        Sync.mediaPlayer = null;
                    }
                    Sync.mediaPlayer = new ExoPlayer.Builder(context).setTrackSelector(TrackSelector).build();
                    // The shared fields are set before notifyDataSetChanged so that the rebind and
                    // the listener see this row as current. Starting at -1 lets the first
                    // buffering or ready event pass the check in the listener.
                    Sync.LastStateMEDIA = -1;
                    Sync.PATHPLAYMEDIA = URL;
                    Sync.NameSaveMEDIA = Text2;
                    Sync.NameMEDIA = Text;
                    Sync.ImageMEDIA = list.get(position).ImageMusic;
                    Sync.LastPlaye = play;
                    Sync.LastTextPlaye = title;
                    Sync.PauseMusic = false;
                    MediaItem mediaItem = new MediaItem.Builder().setUri(URL).build();
                    Sync.mediaPlayer.setMediaItem(mediaItem);
                    // Rebinding every row lets the check on PATHPLAYMEDIA above move the pause
                    // state onto this row and clear it from the old one.
                    notifyDataSetChanged();
                    Sync.mediaPlayer.prepare();
                    Player.Listener listener = new Player.Listener()
                    {
                        @Override
                        public void onPlaybackStateChanged(int playbackState)
                        {
                            // When LastStateMEDIA holds 100, the next event only records the
                            // state, refreshes PlayerCheck and restores this row's pause icon,
                            // without calling play.
                            if (Sync.LastStateMEDIA == 100)
                            {
                                Sync.LastStateMEDIA = playbackState;
                                try
                                {
                                    PlayerCheck.Checkplayer(MessageDATA.AC);
                                    if (URL.equals(play.getTag())) play.setImageResource(R.drawable.pause);
                                } catch (Exception ignored) { }
                                return;
                            }
                            // When playback ends, the icon is reset only if the row view still
                            // shows this URL.
                            if (playbackState == ExoPlayer.STATE_ENDED)
                            {
                                if (URL.equals(play.getTag()))
                                {
                                    if (URL.indexOf(".mp3", 0) >= 0) play.setImageResource(R.drawable.play); else play.setImageResource(R.drawable.voiceplay);
                                }
                            }
                            else
                            {
                                // States 2 and 3 are ExoPlayer's STATE_BUFFERING and STATE_READY.
                                // Comparing with LastStateMEDIA makes each change to one of them
                                // start play only once, and play is called only if audio focus is
                                // granted.
                                if ((playbackState == 3 || playbackState == 2) && Sync.LastStateMEDIA != playbackState)
                                {
                                    Sync.LastStateMEDIA = playbackState;
                                    if (PlayerCheck.requestAudioFocus()) Sync.mediaPlayer.play();
                                    // The old waveform is dropped and a new one is requested for
                                    // this URL under the "GetWav" key.
                                    Sync.Wave = null;
                                    Data.DownloadStringOfflineAccespt("GetWav", URL);
                                    if (URL.equals(play.getTag())) play.setImageResource(R.drawable.pause);
                                    try
                                    {
                                        Sync.EnableDragMusic = true;
                                        try
                                        {
                                            PlayerCheck.Checkplayer(MessageDATA.AC);
                                        } catch (Exception ignored) { }
                                        // PagerViewImage is refreshed only when an instance
                                        // exists; if anything here throws, PlayerCheck is still
                                        // refreshed in the catch.
                                        if (PagerViewImage.AC != null) PagerViewImage.AC.Update(false, false);
                                    }
                                    catch (Exception ignored)
                                    {
                                        try
                                        {
                                            PlayerCheck.Checkplayer(MessageDATA.AC);
                                        } catch (Exception ignored2) { }
                                    }
                                }
                            }
                        }
                    };
                    Sync.mediaPlayer.addListener(listener);
                }
            }
        });
        download.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // FLAG_ACTIVITY_NEW_TASK is required when the context given to the adapter is not
                // an Activity. The download is queued right after Downloader is asked to open.
                Intent i = new Intent(context, Downloader.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                FRAGShowDownload.RequestDownload(Text, URL, Text2);
            }
        });
        download.setVisibility(View.VISIBLE);
        return Customview;
    }

    /**
     * Rows are not exposed as items: getItem returns null and getItemId returns 0, and only
     * getCount reads the list.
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
