// Stand-in for ViewPagerTransforms' CubeOutTransformer (com.ToxicBakery.viewpager.transforms), whose
// served build targets the old support library; this one implements androidx ViewPager.PageTransformer.
// Pages turn like the outer faces of a cube, hinged on their shared edge.
package com.ToxicBakery.viewpager.transforms;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class CubeOutTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(@NonNull View page, float position) {
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(90f * position);
    }
}
