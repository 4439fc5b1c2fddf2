package in.prirero.messenger;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.drawable.GradientDrawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGradientDrawable;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Arrays;

/**
 * Host fix for Robolectric: Android reads the first eight corner radii and accepts longer arrays
 * (CreateTheme passes nine), while Robolectric's Path walks the whole array in pairs and fails on
 * an odd length. Hands on the eight values that Android uses.
 */
@Implements(GradientDrawable.class)
public class ShadowGradientDrawableRadii extends ShadowGradientDrawable {
    @RealObject
    private GradientDrawable drawable;

    @Implementation
    protected void setCornerRadii(float[] radii) {
        reflector(Radii.class, drawable).setCornerRadii(radii != null && radii.length > 8 ? Arrays.copyOf(radii, 8) : radii);
    }

    @ForType(GradientDrawable.class)
    interface Radii {
        @Direct
        void setCornerRadii(float[] radii);
    }
}
