/*
 * Shows the story folders in a ListView, one row per folder with its name, a round image and, for
 * most folders, a delete button. The rows come from folderList, which the constructor and setList
 * set and which Clear, Remove and SetImage change in place. None of these methods call
 * notifyDataSetChanged, so the list redraws only when the caller asks for it. Deleting from a row
 * sends a request to the server, removes the folder from folderList and redraws the list itself.
 */
package in.prirero.messenger.ui.story;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import in.prirero.messenger.DataBase;
import in.prirero.messenger.GetColor;
import in.prirero.messenger.ListAD;
import in.prirero.messenger.R;
import in.prirero.messenger.Sync;

import java.util.ArrayList;
import java.util.List;

public class ShowListFolder extends ArrayAdapter<ListAD.ListUserGroup> {
    private List<ListAD.ListUserGroup> folderList = new ArrayList<>();
    Context context;
    Typeface tf;
    public ShowListFolder(Context context, int resource, List<ListAD.ListUserGroup> Lst) {
        super(context, resource, Lst);
        // getCount and getItem read folderList rather than the superclass list. After setList, the
        // rows follow the new list while ArrayAdapter keeps the old one.
        this.folderList = Lst;
        this.context=context;
        tf=Typeface.createFromAsset(context.getAssets(),  "Fonts/BHoma.ttf");
    }
    @Override
    public int getCount() {
        return folderList.size();
    }

    @Override
    public ListAD.ListUserGroup getItem(int position) {
        return folderList.get(position);

    }
    /**
     * Empties the list the caller passed in, since folderList is that same list object.
     */
    public void Clear()
    {
      folderList.clear();
    }

    public void setList(List<ListAD.ListUserGroup> Lst)
    {
        folderList=Lst;
    }
    /**
     * Removes by index, because an int argument picks List.remove(int). For example, Remove(0)
     * drops the first row rather than a folder whose value is 0.
     */
    public void Remove(int Id)
    {
        folderList.remove(Id);
    }

    /**
     * Changes the Image field of the folder at index Idu. The new image is shown on the next
     * getView for that row.
     */
    public void SetImage(int Idu,String Img)
    {
        folderList.get(Idu).Image=Img;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        try {
            // A recycled row reuses its view, so only a new row inflates rowfolder.
            if (v == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.rowfolder, parent, false);
            }

            final ListAD.ListUserGroup folderItem = getItem(position);
            TextView txtName = v.findViewById(R.id.txtName);
            ImageView imageProfile = v.findViewById(R.id.imageUser);
            ImageView Delete = v.findViewById(R.id.Delete);

            // Sync.Night is read again on every bind, so a redraw picks up the current night-mode
            // setting.
            if(Sync.Night ==true){
                txtName.setTextColor(Color.WHITE);
            }

            txtName.setText(folderItem.Name);
            txtName.setTypeface(tf);
            // A folder whose iduser is "-1" gets no delete button. Every other row shows the
            // button again, because a recycled view may still have it hidden.
            if(folderItem.iduser.equals("-1")){
                Delete.setVisibility(View.GONE);
            }
            else {
                Delete.setVisibility(View.VISIBLE);
                // The listener is replaced on each bind. A recycled view therefore deletes the
                // folder it shows now, not the one it showed before.
                Delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for confirmation before deleting. Only the positive button acts,
                        // and the negative button just closes the dialog.
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context)
                                .setTitle("سوال")
                                .setMessage("آیا مطمان به حذف این پوشه هستید ؟");
                        builder.setPositiveButton("حذف", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The server request is issued first. The folder this row was
                                // bound to is then dropped locally and the list redrawn.
                                in.prirero.messenger.Data.DownloadString("StoryRemoveFolder",false,folderItem.iduser);
                                folderList.remove(folderItem);
                                notifyDataSetChanged();
                            }
                        });
                        builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setIcon(R.drawable.informaion);
                        // The dialog's message, title and button views are looked up only after
                        // show(), because AlertDialog creates its content views when it is shown.
                        androidx.appcompat.app.AlertDialog alertDialog=  builder.show();

                        TextView textView = alertDialog.findViewById(android.R.id.message);
                        TextView Title = alertDialog.findViewById(R.id.alertTitle);
                        Button b1 = alertDialog.findViewById(android.R.id.button1);
                        Button b2 = alertDialog.findViewById(android.R.id.button2);
                        Button b3 = alertDialog.findViewById(android.R.id.button3);
                        Typeface font=Typeface.createFromAsset(textView.getContext().getAssets(),  "Fonts/BHoma.ttf");
                        textView.setTypeface(font);
                        Title.setTypeface(font);
                        b1.setTypeface(font);
                        b2.setTypeface(font);
                        b3.setTypeface(font);
                        if(Sync.Night ==true) {
                            alertDialog.getWindow().setBackgroundDrawableResource(R.color.blackmin);
                            textView.setTextColor(Color.WHITE);
                        }
                    }
                });
            }
            // The placeholder is built from the folder name with the same font as the row text. It
            // stands in while the image loads and also when the load fails or the image is empty.
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .useFont(tf)
                    .fontSize(55)
                    .withBorder(4) /* thickness in px */
                    .bold()
                    .endConfig()
                    .buildRoundRect(DataBase.NAME3(folderItem.Name),
                            GetColor.ColorSet(folderItem.Name),50);

            {
                // With no disk cache, each bind loads folderItem.Image again, so an image changed
                // through SetImage appears on the next redraw.
                Glide.with(imageProfile).load(folderItem.Image)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(drawable)
                        .error(drawable)
                        .circleCrop()
                        .into(imageProfile);
            }

        } catch (Exception e) {
        }
        return v;
    }
}
