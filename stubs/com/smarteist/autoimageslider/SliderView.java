// Stand-in for Auto Image Slider's SliderView (com.github.smarteist:autoimageslider), which no
// registry serves. A frame holding a ViewPager that pages the views made by a SliderViewAdapter.
// The app calls none of its setters; setSliderAdapter is the one way to give it pages.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SliderView extends FrameLayout {

    private final ViewPager pager;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSliderAdapter(final SliderViewAdapter<? extends SliderViewAdapter.ViewHolder> adapter) {
        pager.setAdapter(new PagerBridge<>(adapter));
    }

    /** Shows each page of a SliderViewAdapter as a ViewPager page. */
    private static class PagerBridge<VH extends SliderViewAdapter.ViewHolder> extends PagerAdapter {
        private final SliderViewAdapter<VH> adapter;

        PagerBridge(SliderViewAdapter<VH> adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            VH holder = adapter.onCreateViewHolder(container);
            adapter.onBindViewHolder(holder, position);
            container.addView(holder.itemView);
            return holder.itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
