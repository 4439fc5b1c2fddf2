package in.prirero.messenger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes a small text file (for example the last notice id in files/notf).
 */
public class DB {

    /** The file's text, or "" when it does not exist or cannot be read. */
    public static String Read(String path) {
        File f = new File(path);
        if (!f.exists())
            return "";
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] b = new byte[(int) f.length()];
            int off = 0;
            while (off < b.length) {
                int n = in.read(b, off, b.length - off);
                if (n < 0) break;
                off += n;
            }
            return new String(b, 0, off, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }

    /** Replaces the file's text. */
    public static void Write(String path, String text) {
        try (FileOutputStream out = new FileOutputStream(path, false)) {
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }
}
