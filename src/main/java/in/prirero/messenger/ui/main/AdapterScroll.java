/*
 * Binds ListAD.MenuResult items into RecyclerView rows that each hold an image, a title and two
 * optional overlay texts. onBindViewHolder sizes the image from Width and Hight, then reads
 * key=value options after '?' in URLImage to show a top image and style the overlay texts. It then
 * loads the main image through AdapterALL.SETImage, sends clicks to Redirect.slector, and colors
 * the row from the theme string given to the constructor. Each ViewHolder records its inflated
 * defaults so that every bind can restore them first. The title font depends on the first item and
 * is fixed in the constructor before any holder is created.
 */
package in.prirero.messenger.ui.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

import in.prirero.messenger.CreateTheme;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ui.result.AdapterALL;

import java.util.List;

public class AdapterScroll extends RecyclerView.Adapter<AdapterScroll.ViewHolder> {

    public List<ListAD.MenuResult> mItems;
    public LayoutInflater mInflater;
    public AdapterScroll.ItemClickListener mClickListener;
    public Context C;
    /**
     * Parts of the theme string split on '-'. A single part selects the default look; otherwise
     * Theme[0] names the row background and Theme[1] the title style, with "n" appended to both in
     * night mode.
     */
    public  String[] Theme;
    /**
     * Asset name of the title font, read by each ViewHolder's tf0 initializer as Fonts/<Font>.ttf,
     * so it must be settled before holders exist.
     */
    String Font = "font2";
    public AdapterScroll(Context context, List<ListAD.MenuResult> data, String Theme) {
        this.mInflater = LayoutInflater.from(context);
        this.mItems = data;
        this.Theme = Theme.split("-");
        try {
            // A first item with zero Hight switches titles to BHoma. An empty or null list throws
            // here, and the catch keeps font2.
            if (this.mItems.get(0).Hight == 0) {
                Font = "BHoma";
            }
        }catch (Exception e){}
        this.C=context;
    }

    // inflates the row layout from xml when needed
    @Override
    public AdapterScroll.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rowscrollmain, parent, false);
        return new AdapterScroll.ViewHolder(view);
    }

    /**
     * Only swaps the list reference; it does not notify the adapter, so rows change only after the
     * caller refreshes.
     */
    public void setItems(List<ListAD.MenuResult> z){
        mItems = z;
    }

    @Override
    public void onBindViewHolder(final AdapterScroll.ViewHolder holder, final int position) {
        final ListAD.MenuResult menuItem = mItems.get(position);
        String Data = menuItem.URLImage;
        // A nonzero Width means the image is shown at Width by Hight pixels. The container gets
        // back the layout params and padding captured at holder creation, undoing what the
        // text-only branch may have set on this recycled row.
        if(menuItem.Width!=0){
            holder.Imagec.getLayoutParams().height=menuItem.Hight;
            holder.Imagec.getLayoutParams().width=menuItem.Width;
            holder.Title.setMaxWidth(menuItem.Width);
            holder.LinSC.setLayoutParams(holder.linParams);
            holder.LinSC.setPadding(holder.linPad[0], holder.linPad[1], holder.linPad[2], holder.linPad[3]);
        }else{
            holder.Imagec.getLayoutParams().height=0;
            holder.Imagec.getLayoutParams().width=0;
            LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params2.setMargins(Redirect.dpToPx(5),Redirect.dpToPx(5),Redirect.dpToPx(5),Redirect.dpToPx(5));
            holder.LinSC.setLayoutParams(params2);
            holder.LinSC.setPadding(13,5,13,5);
        }
        holder.Title.setText(menuItem.Title);
        String[] imageperam,ba,Main,parma;
        // Hides the extra image and texts and restores their captured defaults, so options from an
        // item earlier bound to this recycled holder do not carry over.
        holder.imageTop.setVisibility(View.GONE);
        holder.textImageB.setVisibility(View.GONE);
        holder.textImageB2.setVisibility(View.GONE);
        holder.imageTop.setLayoutParams(holder.topParams);
        resetText(holder.textImageB, holder.col1, holder.size1, holder.back1, holder.pad1);
        resetText(holder.textImageB2, holder.col2, holder.size2, holder.back2, holder.pad2);
        // Options follow the first '?' as key=value pairs joined by '&'. For example,
        // "p.png?im=a.png&wh=40-20&txt=Hi&top&co=#FF0000" loads p.png as the main image, shows
        // a.png at 40x20 dp, puts "Hi" in the first overlay text and colors the second overlay
        // text red.
        if(menuItem.URLImage.indexOf("?",0)>=0) {
            Main = menuItem.URLImage.split("[?]");
            Data = Main[0];
            try {
                parma = Main[1].split("&");

                // once "top" appears, the following text parameters apply to the second text view
                boolean mator = false;
                // The catch sits outside the loop, so a bad option stops all later options while
                // those already applied stay in effect.
                for (int i = 0; i < parma.length; i++) {
                    String[] h = parma[i].split("\\=");
                    switch (h[0]) {
                        case "top":
                            mator = true;
                            break;
                        case "im":
                            holder.imageTop.setVisibility(View.VISIBLE);
                            Glide.with(holder.itemView)
                                    .load(h[1])
                                     .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .signature(new ObjectKey("1"))
                                    .placeholder(AdapterALL.Loading())
                                    .into(holder.imageTop);
                            break;
                        case "wh":
                            // wh=W-H sets the top image size in dp, replacing topParams until the
                            // next bind restores them.
                            imageperam = h[1].split("-");
                            holder.imageTop.setLayoutParams(new RelativeLayout.LayoutParams(Redirect.dpToPx(Integer.parseInt(imageperam[0])), Redirect.dpToPx(Integer.parseInt(imageperam[1]))));
                            break;
                        // Sizes are given in sp, since setTextSize without a unit uses sp.
                        case "si":
                            if (mator) {
                                holder.textImageB2.setTextSize(Integer.parseInt(h[1]));
                            } else {
                                holder.textImageB.setTextSize(Integer.parseInt(h[1]));
                            }
                            break;
                        case "co":
                            if (mator) {
                                holder.textImageB2.setTextColor(Color.parseColor(h[1]));
                            } else {
                                holder.textImageB.setTextColor(Color.parseColor(h[1]));
                            }
                            break;
                        case "txt":
                            if (mator) {
                                holder.textImageB2.setVisibility(View.VISIBLE);
                                holder.textImageB2.setText(Html.fromHtml(h[1]));
                            } else {
                                holder.textImageB.setVisibility(View.VISIBLE);
                                holder.textImageB.setText(Html.fromHtml(h[1]));
                            }
                            break;
                        // ba needs thirteen '-'-separated values: the first four follow
                        // "gradient-" and the other nine follow "~Radius-" in the spec passed to
                        // CreateTheme.CCREATEStory. Fewer values throw and end option parsing.
                        case "ba":
                            ba = h[1].split("-");
                            if (mator) {
                                holder.textImageB2.setBackground(CreateTheme.CCREATEStory(null, "gradient-" + ba[0] + "-" + ba[1] + "-" + ba[2] + "-" + ba[3] + "~Radius-" + ba[4] + "-" + ba[5] + "-" + ba[6] + "-" + ba[7] + "-" + ba[8] + "-" + ba[9] + "-" + ba[10] + "-" + ba[11] + "-" + ba[12] + "~"));
                            } else {
                                holder.textImageB.setBackground(CreateTheme.CCREATEStory(null, "gradient-" + ba[0] + "-" + ba[1] + "-" + ba[2] + "-" + ba[3] + "~Radius-" + ba[4] + "-" + ba[5] + "-" + ba[6] + "-" + ba[7] + "-" + ba[8] + "-" + ba[9] + "-" + ba[10] + "-" + ba[11] + "-" + ba[12] + "~"));
                            }
                            break;
                        // pa=H-V pads the chosen text with H dp on the left and right and V dp on
                        // the top and bottom.
                        case "pa":
                            imageperam = h[1].split("-");
                            if (mator) {
                                holder.textImageB2.setPadding(Redirect.dpToPx(Integer.parseInt(imageperam[0])), Redirect.dpToPx(Integer.parseInt(imageperam[1])), Redirect.dpToPx(Integer.parseInt(imageperam[0])), Redirect.dpToPx(Integer.parseInt(imageperam[1])));
                            } else {
                                holder.textImageB.setPadding(Redirect.dpToPx(Integer.parseInt(imageperam[0])), Redirect.dpToPx(Integer.parseInt(imageperam[1])), Redirect.dpToPx(Integer.parseInt(imageperam[0])), Redirect.dpToPx(Integer.parseInt(imageperam[1])));
                            }
                            break;
                    }
                }
            } catch (Exception ignored) {
            }
            }
            // Data is the part of URLImage before '?', or the whole URLImage when there is no '?'.
            AdapterALL.SETImage(C, holder.Imagec, Data,null,menuItem.Round);
        holder.LinSC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click passes the full URLImage, options included, along with the sizes and
                // the image view.
                Redirect.slector(menuItem.Action, menuItem.Funection, menuItem.Data, menuItem.Title,menuItem.URLImage, holder.Imagec,menuItem.Width,menuItem.Hight);
            }
        });
        // On TV the container must be focusable to receive D-pad focus; the focus foreground is
        // set only on API 23 and later, where View.setForeground exists.
        if (Sync.ISTV()) {
            // محیط تلویزیون: فوکوس + حاشیه
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.LinSC.setForeground(
                        androidx.core.content.ContextCompat.getDrawable(
                                holder.itemView.getContext(),
                                R.drawable.item_focus
                        )
                );
            }

            holder.LinSC.setFocusable(true);
            holder.LinSC.setFocusableInTouchMode(true);

            holder.LinSC.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    // زوم نرم وقتی فوکوس می‌ره روی آیتم
                    v.animate()
                            .scaleX(1.08f)
                            .scaleY(1.08f)
                            .setDuration(120)
                            .start();
                } else {
                    // برگشت عادی
                    v.animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(120)
                            .start();
                }
            });
        }
        // with the default look, night mode forces a white title; otherwise menuItem.Color goes
        // through Color.parseColor, which throws on an unparsable value.
        if (Theme.length == 1) {
            if (Sync.Night) {
                holder.Title.setTextColor(Color.WHITE);
            } else {
                holder.Title.setTextColor(Color.parseColor(menuItem.Color));
            }
            try {
                holder.LinSC.setBackgroundResource(R.drawable.ripealltv);
            }catch (Exception e){}
        } else {
            // Night mode looks up the same theme names with "n" appended, and the theme sets the
            // title's color, size and typeface.
            if(Sync.Night){
                holder.LinSC.setBackground(CreateTheme.customView(Theme[0] + "n"));
                CreateTheme.Themes t = CreateTheme.getTheme(Theme[1] + "n");
                holder.Title.setTextColor(t.color);
                holder.Title.setTextSize(t.Size);
                holder.Title.setTypeface(t.font);
            }else{
                holder.LinSC.setBackground(CreateTheme.customView(Theme[0]));
                CreateTheme.Themes t = CreateTheme.getTheme(Theme[1]);
                holder.Title.setTextColor(t.color);
                holder.Title.setTextSize(t.Size);
                holder.Title.setTypeface(t.font);
            }
        }
    }

    /**
     * Order is left, top, right, bottom, which matches the argument order of setPadding where
     * these arrays are replayed.
     */
    private static int[] padOf(View v) {
        return new int[]{v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom()};
    }

    /**
     * The size is restored in pixels because getTextSize, which captured it, returns pixels, while
     * the option code sets sizes in sp.
     */
    private static void resetText(TextView t, ColorStateList color, float size, Drawable back, int[] pad) {
        t.setTextColor(color);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        t.setBackground(back);
        t.setPadding(pad[0], pad[1], pad[2], pad[3]);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mItems.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Field initializers run before the constructor body and read the outer adapter's C and
         * Font, both set by the adapter constructor.
         */
        Typeface tf0 = Typeface.createFromAsset( C.getAssets(), "Fonts/"+ Font +".ttf");
        Typeface tf2 = Typeface.createFromAsset( C.getAssets(), "Fonts/BHoma.ttf");
        public TextView Title,textImageB,textImageB2;
        public ImageView Imagec,imageTop;
        public RelativeLayout LinSC;
        ViewGroup.LayoutParams linParams, topParams;
        int[] linPad, pad1, pad2;
        ColorStateList col1, col2;
        float size1, size2;
        Drawable back1, back2;
        ViewHolder(final View itemView) {
            super(itemView);
            imageTop=itemView.findViewById(R.id.imageTop);
            textImageB=itemView.findViewById(R.id.textImageB);
            textImageB2=itemView.findViewById(R.id.textImageB2);
            Imagec = itemView.findViewById(R.id.imageShow);
            Title=itemView.findViewById(R.id.TextShow);
            LinSC=itemView.findViewById(R.id.LinSC);
            // Defaults captured from the freshly inflated row before any bind changes them;
            // onBindViewHolder restores them on every bind.
            linParams = LinSC.getLayoutParams();
            topParams = imageTop.getLayoutParams();
            linPad = padOf(LinSC);
            pad1 = padOf(textImageB);
            pad2 = padOf(textImageB2);
            col1 = textImageB.getTextColors();
            col2 = textImageB2.getTextColors();
            size1 = textImageB.getTextSize();
            size2 = textImageB2.getTextSize();
            back1 = textImageB.getBackground();
            back2 = textImageB2.getBackground();
            Title.setTypeface(tf0,Typeface.NORMAL);
            textImageB.setTypeface(tf2);
            textImageB2.setTypeface(tf2);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Stays silent until setClickListener supplies a listener.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public ListAD.MenuResult getItem(int id) {
        return mItems.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the caller to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
