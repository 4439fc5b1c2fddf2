/*
 * Feeds a list of menu results into an auto image slider. Each page shows the item's title in a
 * bundled font and loads the first "###" field of its image string with Glide. The constructor
 * measures the screen width in dp once, from the main activity, and binding uses that value to
 * widen the image to 800 dp on screens wider than 800 dp. Tapping a page hands the item's action
 * fields, a target image and a size to Redirect.slector.
 */
package in.prirero.messenger.ui.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import in.prirero.messenger.ListAD;
import in.prirero.messenger.MainFirst;
import in.prirero.messenger.R;
import in.prirero.messenger.ui.result.AdapterALL;

import java.util.ArrayList;
import java.util.List;

public class adapterSlider extends SliderViewAdapter<adapterSlider.SliderAdapterVH> {
    private Context context;
    private List<ListAD.MenuResult> mSliderItems = new ArrayList<>();

    /**
     * Screen width in dp. It stays 400 if the measurement in the constructor throws, and 400 never
     * passes the width checks in binding.
     */
    double width=400;
    public adapterSlider(Context context, List<ListAD.MenuResult> sliderDataArrayList) {
        this.context = context;
        // The caller's list is kept rather than copied, so later changes to it change what
        // getCount and binding see.
        mSliderItems = sliderDataArrayList;
        // For example, a display 1920 px wide at density 2.0 gives 960 dp. Any exception here,
        // such as MainFirst.AC being null, is swallowed and leaves the default.
        try {
            Display display = MainFirst.AC.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = MainFirst.AC.getResources().getDisplayMetrics().density;
            width = outMetrics.widthPixels / density;
        }catch (Exception e){}
        tf= Typeface.createFromAsset( context.getAssets(), "Fonts/BHoma.ttf" );

    }


    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {

        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderAdapterVH(inflate);
    }
    /**
     * Uses the system display density rather than the context's, and the cast truncates: 10 dp at
     * density 2.75 is 27.5, which gives 27 px.
     */
    public static int dpToPx(int dp) {
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density);
    }
    Typeface tf;
    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {

        final ListAD.MenuResult sliderItem = mSliderItems.get(position);

        viewHolder.textViewDescription.setText(sliderItem.Title);
        viewHolder.textViewDescription.setTextSize(13);
        viewHolder.textViewDescription.setTypeface(tf);
        // The next line replaces the parsed item colour with white, so the text shows white. The
        // parse still runs, so a colour string that parseColor rejects throws here.
        viewHolder.textViewDescription.setTextColor(Color.parseColor(sliderItem.Color));
        viewHolder.textViewDescription.setTextColor(Color.WHITE);

        viewHolder.imageViewBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        // Without "###" the whole string is s[0], so the slide still loads.
        String[] s=sliderItem.URLImage.split("###");
        Glide.with(viewHolder.itemView)
                .load(s[0])
                .placeholder(AdapterALL.Loading())
                .into(viewHolder.imageViewBackground);

        // Only widths above 800 dp change the layout. At 960 dp and density 2.0 the image becomes
        // 1600 px wide; at or below 800 dp the inflated width is kept.
        if (width>500)
        {
            if (width>800)
            {
                viewHolder.imageViewBackground.getLayoutParams().width=dpToPx(800);
            }
        }


        // A failure to set the ripple background is ignored so that binding carries on.
        try {
            viewHolder.itemView.setBackgroundResource(R.drawable.ripealltv);
        }catch (Exception e){}
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String[] s=sliderItem.URLImage.split("###");
                // With fewer than four fields, the item's own Width and Hight are passed, and the
                // second field, if present, is the target image. Otherwise the second field is the
                // target image, and the third and fourth are its width and height in dp, converted
                // to pixels. parseInt throws if either is not a number.
                if (s.length<4)
                Redirect.slector(sliderItem.Action,sliderItem.Funection, sliderItem.Data, sliderItem.Title,s[s.length<2?0:1],viewHolder.imageViewBackground,sliderItem.Width,sliderItem.Hight);
                else
                    Redirect.slector(sliderItem.Action,sliderItem.Funection, sliderItem.Data, sliderItem.Title,s[1],viewHolder.imageViewBackground,dpToPx(Integer.parseInt(s[2])),dpToPx(Integer.parseInt(s[3])));
            }
        });


    }

    @Override
    public int getCount() {
        return mSliderItems.size();
    }

    /**
     * Looks up the page's views once per inflated page, so binding does not repeat findViewById.
     */
    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        View itemView;
        ImageView imageViewBackground;
        ImageView imageGifContainer;
        TextView textViewDescription;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
            imageGifContainer = itemView.findViewById(R.id.iv_gif_container);
            textViewDescription = itemView.findViewById(R.id.tv_auto_image_slider);
            this.itemView = itemView;
        }
    }

}
