package in.prirero.messenger.ui.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

/**
 * Colour picker dialog: a preview strip over a grid of swatches (hues in rows of shades, then
 * greys). Tapping a swatch selects it; the positive button (android.R.id.button1) hands the
 * selected colour to the listener, the negative one (button2) closes without a choice. The
 * dialog opens with the initial colour selected.
 */
public class COL extends AlertDialog {

    public interface OnColorSelectedListener {
        void colorSelected(Integer color);
    }

    private static final int COLUMNS = 8;
    private int selectedColor;
    private final View preview;

    public COL(Activity activity, int initialColor, final OnColorSelectedListener listener) {
        super(activity);
        selectedColor = initialColor;
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        int swatch = (int) (32 * density);
        int margin = (int) (3 * density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        preview = new View(activity);
        preview.setBackgroundColor(selectedColor);
        LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * density));
        pl.bottomMargin = pad;
        root.addView(preview, pl);

        int[] colors = palette();
        LinearLayout row = null;
        for (int i = 0; i < colors.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                root.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            final int color = colors[i];
            View v = new View(activity);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(color);
            bg.setCornerRadius(4 * density);
            bg.setStroke(Math.max(1, (int) density), 0xFF9E9E9E);
            v.setBackground(bg);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedColor = color;
                    preview.setBackgroundColor(color);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(swatch, swatch);
            lp.setMargins(margin, margin, margin, margin);
            row.addView(v, lp);
        }

        ScrollView scroll = new ScrollView(activity);
        scroll.addView(root);
        setView(scroll);

        setButton(DialogInterface.BUTTON_POSITIVE, "تایید", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.colorSelected(selectedColor);
            }
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, "انصراف", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /** One row per shade of eight hues (four rows), then a row of eight greys from white to black; all opaque. */
    private static int[] palette() {
        float[] hues = {0, 30, 55, 120, 175, 210, 260, 310};
        float[][] shades = {{0.35f, 1f}, {0.7f, 1f}, {1f, 0.85f}, {1f, 0.55f}};
        int[] out = new int[hues.length * shades.length + 8];
        int k = 0;
        for (float[] sv : shades)
            for (float h : hues)
                out[k++] = Color.HSVToColor(new float[]{h, sv[0], sv[1]});
        for (int g = 0; g < 8; g++) {
            int v = 255 - g * 255 / 7;
            out[k++] = Color.rgb(v, v, v);
        }
        return out;
    }
}
