package in.prirero.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import in.prirero.messenger.ui.result.PagerViewImage;
import server.HandlersMedia;
import server.HandlersPlayer;
import server.StandInServer;

/** The video player and its remote control, and background music, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsPlayerTest extends AppHarness {

    @Before
    public void noMonitor() {
        // the remote that watched the last test's film went with its server
        VideoPlay.Monitor = "";
        PagerViewImage.mypage.clear();
    }

    // region helpers

    /** A film's page, opened by the home page's film row. */
    PagerViewImage filmPage(MainFirst main, HandlersPlayer.Film f) {
        tapRow(main, f.title);
        PagerViewImage page = (PagerViewImage) follow(main);
        waitFor("the film's rows", () -> { for (View v : page.aac) if (withText(v, "پخش آنلاین") != null) return true; return false; });
        return page;
    }

    /** Taps the page's "play online" row; the player screen it opens. */
    VideoPlay play(PagerViewImage page) {
        for (View v : page.aac) if (withText(v, "پخش آنلاین") != null) v.performClick();
        return (VideoPlay) follow(page);
    }

    static String language(Tracks.Group g) {
        return g.getMediaTrackGroup().getFormat(0).language;
    }

    static String selectedSound(VideoPlay v) {
        for (Tracks.Group g : v.player.getCurrentTracks().getGroups())
            if (g.getType() == C.TRACK_TYPE_AUDIO && g.isSelected()) return language(g);
        return null;
    }

    /** Another device of the account (a TV): its own message socket to the stand-in, logged in with its own secret. */
    static final class OtherDevice extends org.java_websocket.client.WebSocketClient {
        final String secret;
        final String model;
        final java.util.List<String> received = new java.util.concurrent.CopyOnWriteArrayList<>();

        OtherDevice(StandInServer server, StandInServer.Account a, String model) throws Exception {
            super(new java.net.URI(server.messageUrl()));
            this.secret = server.newSecret(a);
            this.model = model;
            connectBlocking();
            send(StandInServer.encrypt(secret + "~" + model + "-~30.9~0~0~0-[appid-0-0-]~NULL~Login~SES~"));
        }

        @Override public void onOpen(org.java_websocket.handshake.ServerHandshake h) { }
        @Override public void onMessage(String m) { received.add(StandInServer.decrypt(m)); }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception e) { }

        /** Sends Cmd~a~b as the app's message socket does. */
        void command(String cmd) {
            send(StandInServer.encrypt("t" + System.nanoTime() + "`0`" + cmd));
        }

        boolean got(String pushed) {
            return received.contains("event~" + pushed);
        }
    }

    // endregion

    // region the video player

    @Test
    public void aFilmPlaysFromItsPageWithItsDubAndSkipWindowsAndResumesWhereItWasLeft() {
        loggedIn("09120000501", "Taha");
        HandlersPlayer.Film f = HandlersPlayer.addFilm(server, "The Rain", "The.Rain.2020.mp4", 6, "رد کردن تیتراژ~0~4000");
        MainFirst main = start(MainFirst.class, null);
        PagerViewImage page = filmPage(main, f);
        VideoPlay v = play(page);

        // the film the server serves, played; of its two sound tracks the Persian dub is taken
        assertEquals(HandlersPlayer.url(server, f), v.player.getCurrentMediaItem().localConfiguration.uri.toString());
        waitFor("the Persian dub playing", () -> "fa".equals(selectedSound(v)) && v.player.getCurrentPosition() > 0);
        assertEquals(View.VISIBLE, v.BAudio.getVisibility());
        // the skip windows the server keeps for this film (the sound under Robolectric plays faster than the
        // clock, so the film is over before the button's window comes round)
        assertEquals(f.skip, v.SettingNext);

        // leaving keeps the place; opening the film again asks, and "continue" goes back there
        waitFor("the film played", () -> v.player.getCurrentPosition() >= 1000);
        ActivityController<?> screen = started.get(started.size() - 1);
        screen.pause().stop().destroy();
        started.remove(screen);
        android.database.Cursor saved = DataBase.RunQueryWithResultMain("select VAL from TSettingApp where ID='The.Rain.2020.mp4'");
        assertTrue(saved.moveToFirst());
        long at = Long.parseLong(saved.getString(0).split("~")[0]);
        saved.close();
        assertTrue(at >= 1000);
        VideoPlay again = play(page);
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(Player.STATE_IDLE, again.player.getPlaybackState());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertTrue(again.player.getCurrentPosition() >= at - 1); // a place at the very end is the last millisecond
        waitFor("playing on", () -> again.player.getPlaybackState() != Player.STATE_IDLE);

        // a READY or BUFFERING change closes the player's list: open it while playing, as a user sees the film play
        waitFor("playing", again.player::isPlaying);
        // "search and download a subtitle" asks the server for the film's name: its page offers the film's subtitle
        again.findViewById(R.id.subtitle).performClick();
        android.widget.ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage);
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (((ListAD.SelectItemPlayer) rows.getAdapter().getItem(i)).ID == 1000) rows.performItemClick(null, i, i);
        PagerViewImage subtitles = (PagerViewImage) follow(again);
        waitFor("the film's subtitle", () -> { for (View r : subtitles.aac) if (withText(r, "The.Rain.2020.srt") != null) return true; return false; });
    }

    @Test
    public void aSoundPickedFromThePlayersListStaysWhenTheFilmBuffersAgain() {
        loggedIn("09120000504", "Taha");
        HandlersPlayer.Film f = HandlersPlayer.addFilm(server, "The Rain", "The.Rain.2020.mp4", 6, "");
        VideoPlay v = play(filmPage(start(MainFirst.class, null), f));
        waitFor("the Persian dub playing", () -> "fa".equals(selectedSound(v)));
        v.BAudio.performClick();
        android.widget.ListView sounds = ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage);
        sounds.performItemClick(null, 0, 0);
        waitFor("the original sound", () -> "en".equals(selectedSound(v)));
        java.util.List<Integer> states = new java.util.concurrent.CopyOnWriteArrayList<>();
        v.player.addListener(new Player.Listener() {
            @Override public void onPlaybackStateChanged(int state) { states.add(state); }
        });
        v.player.seekTo(0);
        waitFor("buffering, then ready", () -> states.indexOf(Player.STATE_BUFFERING) >= 0 && states.lastIndexOf(Player.STATE_READY) > states.indexOf(Player.STATE_BUFFERING));
        idle(100);
        assertEquals("en", selectedSound(v));
    }

    @Test
    public void aSubtitleDownloadedForTheFilmIsOfferedByItsPlayer() {
        loggedIn("09120000503", "Taha");
        org.robolectric.shadows.ShadowStatFs.registerStats(Process.PathSave(app), 100_000, 100_000, 100_000);
        HandlersPlayer.Film f = HandlersPlayer.addFilm(server, "The Rain", "The.Rain.2020.mp4", 6, "");
        HandlersMedia.Content sub = HandlersMedia.addContent(server, "The Rain subtitle", false, "The.Rain.2020.srt",
                "1\n00:00:01,000 --> 00:00:03,000\nباران\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        MainFirst main = start(MainFirst.class, null);

        // the subtitle's page: its download row saves it where the downloader keeps subtitles
        PagerViewImage page = (PagerViewImage) tapPage(main, sub);
        waitFor("the page's rows", () -> { for (View v : page.aac) if (withText(v, "دانلود") != null) return true; return false; });
        for (View v : page.aac) if (withText(v, "دانلود") != null) v.performClick();
        follow(page);
        waitFor("the download", () -> DataBase.RunQueryWithResultMain("select * from TDownload where State='100'").getCount() == 1);

        // the film's player lists it among the subtitles
        VideoPlay v = play(filmPage(main, f));
        waitFor("the player ready", () -> v.player.getPlaybackState() == Player.STATE_READY || v.player.getPlaybackState() == Player.STATE_ENDED);
        v.BSubtitle.performClick();
        android.widget.ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.selectMessage);
        boolean offered = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            offered |= ((ListAD.SelectItemPlayer) list.getAdapter().getItem(i)).Name.endsWith("The.Rain.2020");
        assertTrue(offered);
    }

    @Test
    public void theRemoteControlReachesThePlayerOfTheOtherDeviceThroughTheServer() throws Exception {
        StandInServer.Account me = loggedIn("09120000502", "Taha");
        HandlersPlayer.Film f = HandlersPlayer.addFilm(server, "The Rain", "The.Rain.2020.mp4", 6, "0");
        MainFirst main = mainWithSocket();
        OtherDevice tv = new OtherDevice(server, me, "SmartTV");
        try {
            waitFor("the TV logged in", () -> tv.received.stream().anyMatch(m -> m.startsWith("event~LoginSuccess")));

            // this phone plays a film it had watched before: it asks where to go on
            DataBase.RunQueryMain("insert into TSettingApp values('The.Rain.2020.mp4','3000~0~0')");
            PagerViewImage page = filmPage(main, f);
            VideoPlay v = play(page);
            assertEquals(Player.STATE_IDLE, v.player.getPlaybackState());

            // the TV takes the phone's player over: the question goes to it, and its answer reaches the player
            tv.command("MyDeviceControll~" + Sync.RUNMD5 + "~Monitor!@" + tv.secret + "!@");
            waitFor("the question on the TV", () -> tv.got("MyDeviceControllACK~QRESUME!@The Rain"));
            assertEquals(tv.secret, VideoPlay.Monitor);
            tv.command("MyDeviceControll~" + Sync.RUNMD5 + "~Resume");
            waitFor("the film going on", () -> v.player.getPlaybackState() != Player.STATE_IDLE);
            assertTrue(v.player.getCurrentPosition() >= 3000);

            // the phone's remote control lists the TV and its buttons reach it
            page.findViewById(R.id.btnControll).performClick();
            Controll c = (Controll) follow(page);
            waitFor("my other device", () -> c.li.size() == 1);
            assertEquals("SmartTV", c.li.get(0).Text);
            waitFor("the TV told it is watched", () -> tv.got("MyDeviceControll~Monitor!@" + Sync.RUNMD5 + "!@"));
            tv.command("MyDeviceControllACK~" + Sync.RUNMD5 + "~FilmAdd!@");
            waitFor("the buttons on", () -> c.pause.isEnabled());
            c.pause.performClick();
            waitFor("pause on the TV", () -> tv.got("MyDeviceControll~pause"));

            // the TV goes off line: the next button says so
            tv.closeBlocking();
            c.pause.performClick();
            waitFor("not connected", () -> c.noconnect.getVisibility() == View.VISIBLE);
            assertEquals("دستگاه مورد نظر به اینترنت متصل نیست", c.noconnect.getText().toString());
            assertFalse(c.pause.isEnabled());
        } finally {
            tv.close();
        }
    }

    // endregion

    // region background music

    static android.widget.ImageButton miniButton(Activity a, String name) {
        java.util.List<View> found = new java.util.ArrayList<>();
        a.findViewById(android.R.id.content).findViewsWithText((java.util.ArrayList<View>) found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : (android.widget.ImageButton) found.get(0);
    }

    @Test
    public void aSongPlaysWithTheMiniPlayerAndTheNotificationAndAHeadsetButtonPauseIt() throws Exception {
        loggedIn("09120000503", "Taha");
        HandlersMedia.Content song = HandlersMedia.addContent(server, "Rain song", false, "rain.wav", HandlersMedia.wav(8000, 30));
        // served slower than it plays, so it is still playing while the buttons are tried
        HandlersMedia.setRate(server, 64_000);
        MainFirst main = start(MainFirst.class, null);

        // the home page's song row plays the song through the app's player, with the mini player on the home page
        tapRow(main, "Rain song");
        waitFor("the song playing", () -> Sync.mediaPlayer != null && Sync.mediaPlayer.getPlayWhenReady() && Sync.mediaPlayer.getCurrentPosition() > 0
                && (Sync.mediaPlayer.getPlaybackState() == Player.STATE_READY || Sync.mediaPlayer.getPlaybackState() == Player.STATE_BUFFERING));
        assertEquals(HandlersMedia.fileUrl(server, song), Sync.mediaPlayer.getCurrentMediaItem().localConfiguration.uri.toString());
        PlayerCheck.Checkplayer(main);
        android.widget.ImageButton play = miniButton(main, "play");
        assertNotNull(play);
        assertNotNull(withText((View) play.getParent(), "Rain song"));

        // the mini player's button pauses it
        play.performClick();
        assertFalse(Sync.mediaPlayer.getPlayWhenReady());
        assertTrue(Sync.PauseMusic);

        // the notification shows the song, with its play/pause button for the music service
        android.app.Notification n = shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(MyNotification.NOTIFICATION_ID);
        assertNotNull(n);
        assertEquals("Rain song", n.extras.getString(android.app.Notification.EXTRA_TITLE));
        boolean toggle = false;
        for (android.app.Notification.Action a : n.actions)
            toggle |= MusicPlayerService.ACTION_PAUSE.equals(shadowOf(a.actionIntent).getSavedIntent().getAction());
        assertTrue(toggle);

        // the music service, as the system runs it: plugging a headset in leaves the song alone, unplugging it closes
        MusicPlayerService service = org.robolectric.Robolectric.buildService(MusicPlayerService.class).create().get();
        java.util.function.BooleanSupplier closed = () -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "ir.ZibInfo.MainZeebInfo.MusicPlayerService".equals(i.getAction()));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle(100);
        assertFalse(closed.getAsBoolean());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(100);
        assertTrue(closed.getAsBoolean());
        service.onDestroy();

        // a headset's play/pause button (the media button receiver) plays it again, and pauses it
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON);
        key.putExtra(Intent.EXTRA_KEY_EVENT, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        try {
            new ButtonBlue().onReceive(app, key);
            assertFalse(Sync.PauseMusic);
            assertTrue(Sync.mediaPlayer.getPlayWhenReady());
            new ButtonBlue().onReceive(app, key);
            assertTrue(Sync.PauseMusic);
            assertFalse(Sync.mediaPlayer.getPlayWhenReady());
        } finally {
            PlayerCheck.Close();
        }
    }

    // endregion
}
