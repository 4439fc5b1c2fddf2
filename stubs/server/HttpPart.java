// Stands in for the app's server: its HTTP endpoints (uploads, device report, login, QR, captcha, static images and pages, tracker).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import server.StandInServer.Account;
import server.StandInServer.PendingLogin;
import server.StandInServer.Upload;

/** The HTTP side of the stand-in: one context on "/", dispatched by path. */
class HttpPart {

    static final String OK_TEXT = "ارسال با موفقیت انجام شد";

    private static final byte[] GIF = {
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff,
            '!', (byte) 0xf9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};

    final StandInServer s;
    final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ExecutorService pool;

    HttpPart(StandInServer s) {
        this.s = s;
    }

    void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> p = params(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                p.putAll(params(new String(body, StandardCharsets.UTF_8)));
            Map<String, Part> parts = type != null && type.startsWith("multipart/") ? multipart(type, body) : new HashMap<>();

            if (path.endsWith("report.ashx")) {
                text(ex, s.trackerAnswer());
            } else if (path.endsWith("/AppNotfic2")) {
                bytes(ex, "text/xml; charset=utf-8", s.noticeAnswer(p.get("Last")).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/Messenger/Login.ashx")) {
                text(ex, login(p));
            } else if (path.equals("/Messenger/Token.ashx")) {
                Account a = s.find(p.get("iduser"));
                if (a != null && p.get("data") != null) a.devices.add(p.get("data"));
                // the device's type (TYPEZEEBINFO): 0, a plain device, which polls the server's notices (Sync AppNotfic2)
                text(ex, "0");
            } else if (path.equals("/Setting/GetAppCheck.ashx")) {
                text(ex, "");
            } else if (path.equals("/Zeeb/Upload.ashx")) {
                String[] x = (p.getOrDefault("x", "") + "~~~~~").split("~", -1);
                Upload u = upload(path, s.bySecret(x[0]), p, parts);
                if ("UploadSender".equals(x[1])) HandlersAccount.shareUploaded(s, u, x[2]);
                // ProfileComplete's photo (Fun "ProfileImage-png-jpg-jpeg") becomes the account's image
                if (x[1].startsWith("ProfileImage") && u.uid != null && u.fileId != null) s.find(u.uid).image = s.httpUrl() + "/Files/" + u.fileId;
                boolean address = "Support".equals(x[1]) || "Report".equals(x[1]);
                text(ex, u.uid == null ? "-100" : address && u.fileId != null ? s.httpUrl() + "/Files/" + u.fileId : OK_TEXT);
            } else if (path.equals("/Upload.ashx")) {
                Upload u = upload(path, s.bySecret(p.get("K")), p, parts);
                HandlersChat.uploaded(s, u);
                text(ex, u.uid == null ? "-100" : "");
            } else if (path.equals("/Setting/Upload.ashx")) {
                Account a = s.bySecret(p.get("K"));
                Upload u = upload(path, a, p, parts);
                if (a != null && "CI".equals(p.get("Fun")) && u.fileId != null)
                    a.image = s.httpUrl() + "/Files/" + u.fileId;
                if (a != null && "CG".equals(p.get("Fun")) && u.fileId != null)
                    HandlersPeople.groupImage(s, a, p.get("ID"), s.httpUrl() + "/Files/" + u.fileId);
                text(ex, a == null ? "-100" : OK_TEXT);
            } else if (path.equals("/Setting/QR.ashx")) {
                Account a = s.bySecret(p.get("K"));
                text(ex, HandlersPeople.qr(s, a, p.getOrDefault("Type", ""), p.getOrDefault("S", "")));
            } else if (path.equals("/Setting/CAP.ashx")) {
                String code = s.randomDigits(5);
                Account a = s.bySecret(p.get("x"));
                s.captchas.put(a != null ? a.uid : p.getOrDefault("x", ""), code);
                bytes(ex, "image/png", image(code, 160, 60, "png"));
            } else if (path.equals("/Logo.gif")) {
                bytes(ex, "image/gif", GIF);
            } else if (path.startsWith("/Files/") && HandlersMedia.serve(s, ex, path.substring(7))) {
                // served (with Range support) by HandlersMedia
            } else if (path.startsWith("/Sticker/") || path.startsWith("/TypeFilm/") || path.startsWith("/Image/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "png";
                if (!ext.equals("gif") && !ext.equals("jpg")) ext = "png";
                bytes(ex, "image/" + (ext.equals("jpg") ? "jpeg" : ext), image(name.replaceAll("\\..*", ""), 128, 128, ext));
            } else if (path.startsWith("/Location/")) {
                bytes(ex, "text/html; charset=utf-8", ("<html><body><div id='map'>" + esc(p.get("lat")) + "," + esc(p.get("lng"))
                        + " (" + esc(p.get("zoom")) + ")</div></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            StandInServer.log("HTTP error: " + e);
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /**
     * Login (NumberLogin): Type=0 Number=phone number, Type=1 Number=user code (the uid). Without Code: 0 unknown,
     * -2 expelled, -4 unavailable, or a 32-character token = the code was sent (printed to the log); the token
     * becomes the account's secret (the app's MD5) once Token=that token and Code=the code match: LoginSuccess~uid.
     * Type=SetZeebLand Code=backup code: the same answer as the SetZeebLand socket function.
     */
    String login(Map<String, String> p) {
        if ("SetZeebLand".equals(p.get("Type")))
            return Handlers.setBackupCode(s, null, "SetZeebLand", p.getOrDefault("Code", ""), null);
        if (!s.available) return "-4";
        String token = p.get("Token");
        if (token != null) {
            Account a = null;
            PendingLogin pl = null;
            for (Map.Entry<String, PendingLogin> e : s.pending.entrySet())
                if (e.getValue().secret.equals(token)) {
                    a = s.accountsByUid.get(e.getKey());
                    pl = e.getValue();
                }
            if (a == null) return "کد منقضی شده است";
            if (!pl.code.equals(p.getOrDefault("Code", "").trim())) {
                if (++pl.tries >= 5) s.pending.remove(a.uid);
                return "کد وارد شده اشتباه است";
            }
            s.pending.remove(a.uid);
            a.secrets.add(pl.secret);
            s.accountsBySecret.put(pl.secret, a);
            return "LoginSuccess~" + a.uid;
        }
        String n = p.getOrDefault("Number", "").trim();
        Account a = "1".equals(p.get("Type")) ? s.accountsByUid.get(n) : s.accountsByNumber.get(n.replaceAll("[^0-9]", ""));
        if (a == null) return "0";
        if (a.expelled) return "-2";
        PendingLogin pl = new PendingLogin();
        pl.code = s.randomDigits(5);
        pl.secret = s.randomHex(32);
        s.pending.put(a.uid, pl);
        s.lastCodes.put(a.number, pl.code);
        s.lastCodes.put(n, pl.code);
        StandInServer.log("login code for " + n + ": " + pl.code);
        return pl.secret;
    }

    private Upload upload(String path, Account a, Map<String, String> p, Map<String, Part> parts) {
        Upload u = new Upload();
        u.path = path;
        u.uid = a == null ? null : a.uid;
        u.params = p;
        for (Map.Entry<String, Part> e : parts.entrySet()) {
            if (e.getValue().fileName != null) {
                u.fileId = s.storeFile(e.getValue().data);
                u.fileName = e.getValue().fileName;
            } else {
                u.fields.put(e.getKey(), new String(e.getValue().data, StandardCharsets.UTF_8));
            }
        }
        if (a != null) uploads.add(u);
        return u;
    }

    /** A PNG/GIF/JPEG with the text drawn on it (captcha, stickers, icons). */
    static byte[] image(String text, int w, int h, String format) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE0F0FF));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x203060));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h / 2));
        g.drawString(text, 8, h * 2 / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    static class Part {
        String fileName;
        byte[] data;
    }

    /** Splits a multipart/form-data body into its parts by name. */
    static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            int dataEnd = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4;
            part.data = java.util.Arrays.copyOfRange(body, headEnd + 4, dataEnd);
            String name = attr(head, "name");
            part.fileName = attr(head, "filename");
            if (name != null) parts.put(name, part);
            pos = next;
        }
        return parts;
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v.replace("+", "%2B"), "UTF-8"));
            } catch (Exception e) {
                m.put(k, v);
            }
        }
        return m;
    }

    private static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void text(HttpExchange ex, String t) throws Exception {
        bytes(ex, "text/plain; charset=utf-8", t.getBytes(StandardCharsets.UTF_8));
    }

    private static void bytes(HttpExchange ex, String type, byte[] data) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(data);
            }
        }
    }
}
