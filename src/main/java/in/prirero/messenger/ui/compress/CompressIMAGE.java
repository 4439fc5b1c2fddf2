/*
 * Scales an image file down so its longer side becomes 800 pixels while keeping its aspect ratio.
 * The result is written as a JPEG at quality 99 into the app cache under a random name, and that
 * path is returned. Images already within 800x800, or any failure, return the input path
 * unchanged.
 */
package in.prirero.messenger.ui.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class CompressIMAGE {
    public static String Image(String Path) {
        String outputFile;
        try {
            File file = new File(Path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            final int REQUIRED_HEIGHT = 800;
            final int REQUIRED_WIDTH = 800;
            int h = bmp.getHeight(), w = bmp.getWidth();
            if (h > REQUIRED_HEIGHT || w > REQUIRED_WIDTH) {
                Bitmap expImg;
                if (w > h) {
                    // Width is the longer side, so height scales in proportion and integer
                    // division truncates; for example 1600x1200 becomes 800x600.
                    int reqHeight = (h * REQUIRED_WIDTH) / w;
                    expImg = Bitmap.createScaledBitmap(bmp, REQUIRED_WIDTH, reqHeight, true);
                } else {
                    // This branch also covers square images; for example 1000x2000 becomes
                    // 400x800.
                    int reqWidth = (w * REQUIRED_HEIGHT) / h;
                    expImg = Bitmap.createScaledBitmap(bmp, reqWidth, REQUIRED_HEIGHT, true);
                }

                outputFile = "/data/data/in.prirero.messenger/cache/Compress-" + new Random().nextInt() + ".jpg";

                try (FileOutputStream fOut = new FileOutputStream(outputFile)) {
                    expImg.compress(Bitmap.CompressFormat.JPEG, 99, fOut);
                }

                return outputFile;
            }
        } catch (Exception e) {
            // on any failure the original path is returned
        }
        return Path;
    }
}
