// Stand-in for Android Image Cropper's crop screen (com.theartofdev.edmodo:android-image-cropper),
// which no registry serves. Shows the centre crop of the picked image at the asked aspect ratio
// (the whole image when no ratio is fixed); the crop button writes it as a JPEG in the cache
// directory and returns its uri (read with CropImage.getActivityResult). UI is built in code.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(CropImage.EXTRA_SOURCE);
        int aspectX = in.getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
        int aspectY = in.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
        boolean fixed = in.getBooleanExtra(CropImage.EXTRA_FIXED, false);
        int iconColor = in.getIntExtra(CropImage.EXTRA_ICON_COLOR, 0);
        int cropIcon = in.getIntExtra(CropImage.EXTRA_CROP_ICON, 0);

        try {
            Bitmap full;
            try (InputStream stream = getContentResolver().openInputStream(source)) {
                full = BitmapFactory.decodeStream(stream);
            }
            if (full == null) throw new IllegalArgumentException("cannot decode " + source);
            cropped = fixed && aspectX > 0 && aspectY > 0 ? centreCrop(full, aspectX, aspectY) : full;
        } catch (Exception e) {
            fail();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);

        ImageView preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        preview.setImageBitmap(cropped);
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);

        ImageButton cancel = new ImageButton(this);
        cancel.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        cancel.setBackgroundColor(Color.TRANSPARENT);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        ImageButton crop = new ImageButton(this);
        crop.setImageResource(cropIcon != 0 ? cropIcon : android.R.drawable.ic_menu_crop);
        crop.setBackgroundColor(Color.TRANSPARENT);
        crop.setOnClickListener(v -> save());

        if (iconColor != 0) {
            cancel.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
            crop.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        bar.addView(cancel, new LinearLayout.LayoutParams(size, size));
        bar.addView(crop, new LinearLayout.LayoutParams(size, size));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    /** The largest centred part of the bitmap with the ratio aspectX:aspectY. */
    static Bitmap centreCrop(Bitmap src, int aspectX, int aspectY) {
        int w = src.getWidth();
        int h = src.getHeight();
        int cw = w;
        int ch = (int) ((long) w * aspectY / aspectX);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * aspectX / aspectY);
        }
        cw = Math.max(1, cw);
        ch = Math.max(1, ch);
        return Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    private void save() {
        try {
            File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            Intent result = new Intent();
            result.putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(out));
            setResult(RESULT_OK, result);
            finish();
        } catch (Exception e) {
            fail();
        }
    }

    private void fail() {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent());
        finish();
    }
}
