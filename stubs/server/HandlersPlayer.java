// Stands in for the app's server: handlers of the functions that the player jobs call (films, devices, waveforms), and its films.
package server;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.PCMMP4MuxerTrack;

/**
 * Handlers added by the player jobs; registered by StandInServer.
 * Films: a film page (Fun "FilmShow", Data = film id) answers rows in the format Redirect.GenrateRow reads: a 100 row,
 * a 601 row (the title), the cover and the row that plays the film online (OpenVideo, with the film's URL under /Files/).
 * NextFilmShow (Data = the film's URL) answers the film's skip windows ("label~start~end[~label~start~end]", ms) or "0".
 * Devices: every message socket of an account is one of its devices (its id is the secret the device logged in with,
 * the app's RUNMD5; its name the model of its login frame). GetListDevice lists the other devices
 * ("id~image~name!!…", or "0"); MyDeviceControll~device~command goes to that device as a MyDeviceControll push, and
 * MyDeviceControllACK~device~answer as a MyDeviceControllACK push; a command for a device that is not online is
 * answered to its sender with MyDeviceControllACK "NOTCONNECT".
 * GetWav (Data = a file's URL) answers the waveform of a stored WAV file: 50 peak levels (0…100), comma-separated.
 */
public final class HandlersPlayer {

    private HandlersPlayer() {
    }

    /** One film. */
    public static final class Film {
        public String id;
        public String title;
        public String fileName;
        public String fileId;
        /** Skip windows as NextFilmShow answers them, or "0". */
        public volatile String skip = "0";
        /** Id of the film's subtitle file (SRT, one cue a second). */
        public String subtitleId;
    }

    /** Per server: films by id. */
    static final class State {
        final Map<String, Film> films = new ConcurrentHashMap<>();
    }

    private static final Map<StandInServer, State> STATES = Collections.synchronizedMap(new java.util.WeakHashMap<>());

    static State state(StandInServer s) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(s, k -> new State());
        }
    }

    static void register(StandInServer s) {
        s.api("FilmShow", HandlersPlayer::filmPage);
        s.api("SubTitleShow", HandlersPlayer::subtitlePage);
        s.api("NextFilmShow", HandlersPlayer::nextFilm);
        s.api("GetListDevice", HandlersPlayer::devices);
        s.api("GetWav", HandlersPlayer::wave);
        s.cmd("MyDeviceControll", HandlersPlayer::toDevice);
        s.cmd("MyDeviceControllACK", HandlersPlayer::toDevice);
    }

    // region state the tests set up

    /** Adds a film made by film(seconds), with its skip windows ("0" for none); returns it. */
    public static Film addFilm(StandInServer s, String title, String fileName, int seconds, String skip) {
        Film f = new Film();
        f.id = String.valueOf(500 + state(s).films.size());
        f.title = title;
        f.fileName = fileName;
        f.fileId = s.storeFile(film(seconds));
        f.skip = skip;
        StringBuilder srt = new StringBuilder();
        for (int i = 0; i < seconds; i++)
            srt.append(String.format("%d\n00:%02d:%02d,000 --> 00:%02d:%02d,900\n", i + 1, i / 60, i % 60, i / 60, i % 60)).append(title).append(" ").append(i + 1).append("\n\n");
        f.subtitleId = s.storeFile(srt.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        state(s).films.put(f.id, f);
        return f;
    }

    /** The film added last (the home page's film row), or null. */
    static Film newestFilm(StandInServer s) {
        Film last = null;
        for (Film f : state(s).films.values()) if (last == null || Integer.parseInt(f.id) > Integer.parseInt(last.id)) last = f;
        return last;
    }

    /** URL of a film's file. */
    public static String url(StandInServer s, Film f) {
        return s.httpUrl() + "/Files/" + f.fileId + "/" + f.fileName;
    }

    /** A WAV file stored on the server under the given name; returns its URL. */
    public static String addTrack(StandInServer s, String fileName, byte[] wav) {
        return s.httpUrl() + "/Files/" + s.storeFile(wav) + "/" + fileName;
    }

    // endregion

    // region functions

    /** FilmShow: Data = film id. */
    static String filmPage(StandInServer s, StandInServer.Account a, String fun, String data, WebSocket conn) {
        Film f = state(s).films.get(data.trim());
        if (f == null) return "ERRORS MESSAGEفیلم یافت نشد";
        List<String> rows = new ArrayList<>();
        rows.add("100~1~0~0~0~0~0~0~0~0~0");
        rows.add("601~" + f.title.replace("~", " ") + "~0~0~0~0~0~0~0~0~0");
        rows.add(Handlers.row("t" + f.id, "", "", "#212121", s.httpUrl() + "/Image/" + f.id + ".png", "", "0", "0"));
        rows.add(Handlers.row("v" + f.id, "پخش آنلاین", f.title, "#2E7D32", "", "OpenVideo", f.title, url(s, f)));
        return String.join("!#", rows);
    }

    /**
     * SubTitleShow: Data = the film's name as the player reads it from its file ("name```path", or "nameFORAIR" from the
     * remote control). A page with a Download row for the subtitle of each film whose title or file name holds that name.
     */
    static String subtitlePage(StandInServer s, StandInServer.Account a, String fun, String data, WebSocket conn) {
        String name = data.split("```")[0].replace("FORAIR", "").trim().toLowerCase();
        List<String> rows = new ArrayList<>();
        rows.add("601~زیرنویس " + name.replace("~", " ") + "~0~0~0~0~0~0~0~0~0");
        for (Film f : state(s).films.values()) {
            String file = f.fileName.replaceAll("[._]", " ").toLowerCase();
            if (name.isEmpty() || !(file.contains(name) || f.title.toLowerCase().contains(name))) continue;
            String srt = f.fileName.substring(0, f.fileName.lastIndexOf('.') < 0 ? f.fileName.length() : f.fileName.lastIndexOf('.')) + ".srt";
            rows.add(Handlers.row("s" + f.id, srt, f.title, "#1565C0", "", "Download", "0", s.httpUrl() + "/Files/" + f.subtitleId + "/" + srt));
        }
        if (rows.size() == 1) rows.add(Handlers.row("s0", "زیرنویسی یافت نشد", "", "#757575", "", "0", "0", "0"));
        return String.join("!#", rows);
    }

    /** NextFilmShow: Data = the film's URL; its skip windows by the file it names. */
    static String nextFilm(StandInServer s, StandInServer.Account a, String fun, String data, WebSocket conn) {
        for (Film f : state(s).films.values()) if (data.endsWith("/" + f.fileId + "/" + f.fileName)) return f.skip;
        return "0";
    }

    /** GetListDevice: the account's devices other than the asking one. */
    static String devices(StandInServer s, StandInServer.Account a, String fun, String data, WebSocket conn) {
        String me = ((SocketPart.Conn) conn.getAttachment()).secret;
        StringBuilder out = new StringBuilder();
        for (WebSocket w : s.messageSockets(a.uid)) {
            SocketPart.Conn c = w.getAttachment();
            if (!w.isOpen() || c.secret == null || c.secret.equals(me) || !a.secrets.contains(c.secret)) continue;
            out.append(c.secret).append("~").append(s.httpUrl()).append("/Logo.gif~").append(c.device).append("!!");
        }
        return out.length() == 0 ? "0" : out.toString();
    }

    /** MyDeviceControll / MyDeviceControllACK: device, then the command (which may hold "~"). */
    static String toDevice(StandInServer s, StandInServer.Account a, String cmd, String[] args, WebSocket conn) {
        if (args.length < 2) return null;
        String command = String.join("~", java.util.Arrays.copyOfRange(args, 1, args.length));
        boolean sent = false;
        for (WebSocket w : s.messageSockets(a.uid)) {
            SocketPart.Conn c = w.getAttachment();
            if (w.isOpen() && w != conn && args[0].equals(c.secret)) {
                w.send(StandInServer.encrypt("event~" + cmd + "~" + command));
                sent = true;
            }
        }
        if (!sent && cmd.equals("MyDeviceControll")) conn.send(StandInServer.encrypt("event~MyDeviceControllACK~NOTCONNECT!@"));
        return null;
    }

    /** GetWav: Data = a file's URL under /Files/; "0" when it is not a stored WAV. */
    static String wave(StandInServer s, StandInServer.Account a, String fun, String data, WebSocket conn) {
        int at = data.indexOf("/Files/");
        if (at < 0) return "0";
        String id = data.substring(at + 7).split("/")[0];
        byte[] b = s.file(id);
        if (b == null || b.length < 46 || !new String(b, 0, 4, java.nio.charset.StandardCharsets.US_ASCII).equals("RIFF")) return "0";
        ByteBuffer pcm = ByteBuffer.wrap(b, 44, b.length - 44).slice().order(ByteOrder.LITTLE_ENDIAN);
        int samples = pcm.remaining() / 2, bars = 50;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < bars; i++) {
            int peak = 0;
            for (int j = i * samples / bars; j < (i + 1) * samples / bars; j++) peak = Math.max(peak, Math.abs(pcm.getShort(j * 2)));
            out.append(i == 0 ? "" : ",").append(peak * 100 / 32768);
        }
        return out.toString();
    }

    // endregion

    /**
     * An MP4 film made here (written to a temp file by the muxer): a 64x48 H.264 picture at 5 frames a second,
     * and two PCM sound tracks (the original English, then a Persian dub), of the given length.
     */
    public static byte[] film(int seconds) {
        try {
            File f = File.createTempFile("film", ".mp4");
            int fps = 5, w = 64, h = 48, rate = 4000;
            SeekableByteChannel ch = NIOUtils.writableChannel(f);
            MP4Muxer mux = MP4Muxer.createMP4MuxerToChannel(ch);
            MuxerTrack video = mux.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(new Size(w, h), ColorSpace.YUV420J));
            PCMMP4MuxerTrack[] sound = {mux.addPCMAudioTrack(AudioFormat.MONO_S16_LE(rate)), mux.addPCMAudioTrack(AudioFormat.MONO_S16_LE(rate))};
            H264Encoder enc = H264Encoder.createH264Encoder();
            // second by second, the picture's frames then each sound track's second (interleaved, as a film is streamed)
            for (int sec = 0; sec < seconds; sec++) {
                for (int i = sec * fps; i < (sec + 1) * fps; i++) {
                    Picture p = Picture.create(w, h, ColorSpace.YUV420J);
                    for (byte[] plane : p.getData()) java.util.Arrays.fill(plane, (byte) (i * 5 - 100));
                    VideoEncoder.EncodedFrame ef = enc.encodeFrame(p, ByteBuffer.allocate(enc.estimateBufferSize(p)));
                    video.addFrame(Packet.createPacket(ef.getData(), i, fps, 1, i, ef.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
                }
                for (int t = 0; t < sound.length; t++) {
                    ByteBuffer pcm = ByteBuffer.allocate(rate * 2).order(ByteOrder.LITTLE_ENDIAN);
                    for (int i = sec * rate; i < (sec + 1) * rate; i++) pcm.putShort((short) (Math.sin(2 * Math.PI * (440 + 220 * t) * i / rate) * 8000));
                    pcm.flip();
                    sound[t].addSamples(pcm);
                }
            }
            mux.finish();
            ch.close();
            byte[] data = Files.readAllBytes(f.toPath());
            f.delete();
            // the muxer leaves the tracks' language empty: the sound tracks are English and Persian (mdhd, ISO 639-2)
            String[] lang = {"und", "eng", "per"};
            for (int i = 0, t = 0; i + 4 <= data.length && t < lang.length; i++) {
                if (data[i] != 'm' || data[i + 1] != 'd' || data[i + 2] != 'h' || data[i + 3] != 'd') continue;
                int at = i + 4 + (data[i + 4] == 1 ? 32 : 20);
                int code = ((lang[t].charAt(0) - 0x60) << 10) | ((lang[t].charAt(1) - 0x60) << 5) | (lang[t].charAt(2) - 0x60);
                data[at] = (byte) (code >> 8);
                data[at + 1] = (byte) code;
                t++;
            }
            return data;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
