/*
 * Draws call-history rows from R.layout.rowcall: the name, the call time, a status icon and status
 * text chosen from TypeG and ME, and the avatar set by AdapterALL.SETImage with a letter tile
 * built from the name. getCount and getItem read the items field, so the list-changing methods
 * decide what is drawn, and none of them triggers a redraw. Exceptions inside getView are
 * swallowed and the row is returned as it stands.
 */
package in.prirero.messenger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import java.util.ArrayList;
import java.util.List;

import in.prirero.messenger.ui.result.AdapterALL;

public class ShowListCall extends ArrayAdapter<ListAD.ListCall> {
    private List<ListAD.ListCall> items = new ArrayList<ListAD.ListCall>();
Context c;
    public ShowListCall(Context context, int textViewResourceId,
                            List<ListAD.ListCall> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.c=context;
    }

    public int getCount() {
        return this.items.size();
    }

    public ListAD.ListCall getItem(int index) {
        return this.items.get(index);
    }

    public void Clear() {
        items.clear();
    }

    public void setList(List<ListAD.ListCall> newList) {
        this.items=newList;
    }
    public void Remove(int index) {
        items.remove(index);
    }

    public void SetImage(int index,String img) {
        items.get(index).Image=img;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        try {
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) this.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.rowcall, parent, false);
            }
            final ListAD.ListCall data = getItem(position);
            final TextView txtName = row.findViewById(R.id.txtName);
            final TextView txtcommand = row.findViewById(R.id.txtCommand);
            final TextView txtDateTime = row.findViewById(R.id.dateTime);
            final ImageView itemImageView = row.findViewById(R.id.imageUser);
            final ImageView imgCALLL = row.findViewById(R.id.tickk);
            // Colours are changed only in night mode, so in day mode a recycled row keeps the
            // colours it already had.
            if(Sync.Night) {
                txtName.setTextColor(Color.WHITE);
                txtcommand.setTextColor(Color.parseColor("#9B9B9B"));
                txtDateTime.setTextColor(Color.parseColor("#8E8E8E"));

            }
            // This is the same view as txtcommand (R.id.txtCommand); it shows the call time
            // in every case.
            TextView txtcommand2 = row.findViewById(R.id.txtCommand);
            // The typeface is read from assets on every getView call and applied after all texts
            // are set.
            Typeface tf = Typeface.createFromAsset(txtName.getContext().getAssets(), "Fonts/BHoma.ttf");
            txtcommand2.setText(data.DateTime);
// TypeG "-4" is checked first and wins even when ME is true. Only after that does ME pick the
// outgoing icon. For example, TypeG "-2" with ME false gives the reject icon and its fixed text.
if(data.TypeG.equals("-4")){
    imgCALLL.setImageResource(R.drawable.noconnectcall);
    txtDateTime.setText("عدم اتصال");
}
            else   if(data.ME)
            {
                // For outgoing calls, CountConversion is shown whatever TypeG holds, as long as it
                // is not "-4".
                imgCALLL.setImageResource(R.drawable.outcall);
                txtDateTime.setText( data.CountConversion);}
            else{
                // TypeG "-3" and "0" both map to the missed-call icon and text. "-1" reuses the
                // missed-call icon with its own text.
                if(data.TypeG.equals("-3")||data.TypeG.equals("0")){///میس کال
                    imgCALLL.setImageResource(R.drawable.misscall);
                    txtDateTime.setText("میس کال");
                }
                else if(data.TypeG.equals("-2")){///رد تماس
                    imgCALLL.setImageResource(R.drawable.reject);
                    txtDateTime.setText("رد تماس");
                }
                else if(data.TypeG.equals("1")){///ورودی
                    imgCALLL.setImageResource(R.drawable.incall);
                    txtDateTime.setText(data.CountConversion);
                }
                else if(data.TypeG.equals("-1")){///اشغال
                    // Any other TypeG only clears the text. The icon is not set, so it keeps the
                    // layout's default or what a recycled row last showed.
                    imgCALLL.setImageResource(R.drawable.misscall);
                    txtDateTime.setText("اشغال");
                }
             else{   txtDateTime.setText("");}
            }
            txtcommand.setTypeface(tf);
            txtDateTime.setTypeface(tf);
            txtName.setText(data.Name);

            txtName.setTypeface(tf);

            // The tile uses the initials from DataBase.NAME3 and a colour from GetColor.ColorSet,
            // both computed from Name, so the same name always gets the same tile.
            TextDrawable drawable =TextDrawable.builder()
                    .beginConfig()
                    .useFont(tf)
                    .fontSize(55)
                    .withBorder(4)
                    .bold()
                    .endConfig()
                    .buildRoundRect(DataBase.NAME3(data.Name), GetColor.ColorSet(data.Name), 50);
            // The tile and data.Image are both handed to AdapterALL.SETImage, which sets the
            // avatar view.
            AdapterALL.SETImage(c,itemImageView,data.Image,drawable,50);

            return row;
        } catch (Exception e) {

        }
        return row;
    }
}
