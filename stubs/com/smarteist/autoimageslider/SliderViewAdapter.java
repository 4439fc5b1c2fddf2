// Stand-in for Auto Image Slider's adapter (com.github.smarteist:autoimageslider), which no
// registry serves. Written from the app's adapterSlider: subclasses create a ViewHolder for a page,
// bind it to a position and tell the page count; SliderView shows the pages.
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    public abstract int getCount();

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
