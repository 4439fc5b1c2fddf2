/*
 * Supplies the rows of the first menu list from a list of ListAD.MenuFirst entries that the
 * adapter shares with its caller rather than copying. getView binds each entry by its Type. Type 1
 * shows an icon, a title and a count, and the count is refreshed from DataBase for the "payam"
 * action. Other types show one large title, which turns into an update notice when Sync.NewVersion
 * is set. The row background depends on the entry's Active flag and on Sync.Night, with colors
 * taken from the tilde-separated Sync.Theme string. Clear, Remove and setList change the data
 * without notifying the view, so a redraw needs notifyDataSetChanged from the caller.
 */
package in.prirero.messenger.ui.MenuFirst;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

import in.prirero.messenger.CreateTheme;
import in.prirero.messenger.DataBase;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;
import in.prirero.messenger.ui.result.AdapterALL;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the first menu's rows. items holds the caller's list itself, not a copy, so
 * changes the caller makes show up on the next redraw. Type 1 rows use the type1 layout (icon,
 * title, count); any other Type uses the type2 large-title layout.
 */
public class adapter extends ArrayAdapter<ListAD.MenuFirst> {
    private List<ListAD.MenuFirst> items= new ArrayList<ListAD.MenuFirst>();
    Context c;
    /**
     * tf (BHoma) is used for titles and counts; tf2 (katibeh) is used only for the large title of
     * rows whose Type is not 1.
     */
    Typeface tf,tf2;

    public adapter(Context context, int resource, List<ListAD.MenuFirst> objects) {
        super(context, resource, objects);
        this.items = objects;
        this.c = context;
        // Both fonts are loaded once per adapter here rather than on every getView call.
        tf=Typeface.createFromAsset(context.getAssets(),"Fonts/BHoma.ttf");
        tf2=Typeface.createFromAsset(this.c.getAssets(),"Fonts/katibeh.ttf");
    }

    /**
     * getCount and getItem read items, not the list held by ArrayAdapter, so the rows follow
     * whatever setList last assigned.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListAD.MenuFirst getItem(int position) {
        return items.get(position);
    }

    /**
     * This clears the caller's list as well, since items is that same object.
     */
    public void Clear()
    {
        items.clear();
    }

    /**
     * Only the adapter's own reference changes; the list passed to the ArrayAdapter constructor
     * stays with the superclass.
     */
    public void setList(List<ListAD.MenuFirst> elms){
        items = elms;
    }

    /**
     * Removes by index from the shared list; an index outside 0..size-1 throws from List.remove.
     */
    public void Remove(int i)
    {
        items.remove(i);
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row may still carry the other layout's state, so both branches below set the
        // visibility of both layouts.
        View v = convertView;
        // Any exception while binding ends the method with the row only as far as it was filled
        // in, instead of breaking the list.
        try{
            if (v == null) {
                LayoutInflater layoutInflater = (android.view.LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = layoutInflater.inflate(R.layout.rowmenufirst, parent, false);
            }
            ListAD.MenuFirst p = getItem(position);

            LinearLayout type1Layout=v.findViewById(R.id.type1);
            LinearLayout type2Layout=v.findViewById(R.id.type2);
            LinearLayout mainLayout=v.findViewById(R.id.MainG);
            if (p.Active)
            {
                // Active rows use the fourth tilde-separated field of Sync.Theme as a solid color;
                // for example, "a~b~c~#FF0000" gives red.
                mainLayout.setBackgroundColor(Color.parseColor(Sync.Theme.split("~")[3]));
            }
            else
            {
                // Inactive rows take a drawable from CreateTheme, with a separate key for night
                // mode.
                if (Sync.Night)
                {
                    mainLayout.setBackground(CreateTheme.customView("a50n"));
                }
                else
                {
                    mainLayout.setBackground(CreateTheme.customView("a50"));
                }

            }
            if(p.Type==1)
            {
                type1Layout.setVisibility(View.VISIBLE);
                type2Layout.setVisibility(View.GONE);
                TextView txtCount=v.findViewById(R.id.txtCount);
                txtCount.setText(p.Title);
                txtCount.setTypeface(tf);
                // txtCount2 is the same view as txtCount, so the title written above is then
                // replaced by the count or hidden.
                TextView txtCount2=v.findViewById(R.id.txtCount);
                switch (p.Acttion){
                    // For "payam" the count is recomputed from DataBase on each draw; if that
                    // throws, the previous p.Count stays.
                    case "payam":
                        try{
                            p.Count= DataBase.getCountNoReadDataBASE(Sync.RUNIDUSER);
                        }
                        catch (Exception e){}
                        break;


                }
                try {
                    // A count of "0" hides the view, and any other value, such as "3", is shown as
                    // text. A null Count throws here and is swallowed, leaving the view as it was.
                    if (p.Count.equals("0")) {

                        txtCount2.setVisibility(View.GONE);

                    } else {
                        txtCount2.setVisibility(View.VISIBLE);

                        txtCount2.setText("" + p.Count);
                        txtCount2.setTypeface(tf);

                    }
                }
                catch (Exception x)
                {

                }
                TextView txtTitle=v.findViewById(R.id.titlemenu);
                txtTitle.setTypeface(tf);
                txtTitle.setText(p.Title);
                ImageView im= v.findViewById(R.id.imageView4);
                // Glide combines the constant signature with p.Icon in its cache key, so a cached
                // icon is reused until p.Icon itself changes.
                Glide.with(im).load(p.Icon).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey("1")).placeholder(AdapterALL.Loading()).error(R.drawable.error).into(im);


            }
            else
            {
                type1Layout.setVisibility(View.GONE);
                type2Layout.setVisibility(View.VISIBLE);
                TextView txtCount=v.findViewById(R.id.titlelarge);
                // The title is shown as is unless a new version is known and the title contains
                // "VER". For example, NewVersion "" with Title "Version VER" gives "Version 30.9"
                // at size 28, while a non-empty NewVersion with that title gives the three-line
                // update text at size 18.
                if (Sync.NewVersion.equals("") || p.Title.indexOf("VER",0)<0)
                {
                    txtCount.setText(p.Title.replace("VER", "30.9"));
                    txtCount.setTypeface(tf2);
                    txtCount.setTextSize(28);
                }
                else
                {
                    txtCount.setText("نیازمند بروز رسانی\n"+"ورژن شما : " + "30.9"+"\n"+"برای نصب کلیک کنید");
                    txtCount.setTypeface(tf);
                    txtCount.setTextSize(18);
                }
                txtCount.setBackgroundResource(R.drawable.background);
                // The title view takes neither focus nor clicks, so both go to the row itself.
                txtCount.setFocusable(false);
                txtCount.setClickable(false);

            }
        }
        catch (Exception e)
        {
        }
        return v;

    }

    /**
     * Making the view focusable in touch mode lets a touch give focus too, so the listener runs
     * for touch as well as key navigation. A focused view grows to 108% over 120 ms and shrinks
     * back when it loses focus.
     */
    public void applyFocusEffect(View root) {
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);

        float unfocusedScale = 1.0f;
        float focusedScale = 1.08f;

        root.setOnFocusChangeListener((v, hasFocus) -> {
            float scale = hasFocus ? focusedScale : unfocusedScale;
            v.animate()
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(120)
                    .start();
        });


    }
}
