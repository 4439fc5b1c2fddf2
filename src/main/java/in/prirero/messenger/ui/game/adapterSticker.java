/*
 * Feeds a fragment pager from the shared static cursor CDS, which must be assigned before the
 * pager asks for a count. Page 0 always gets the argument "0~~0", and each later page i gets "i~~"
 * plus column 0 of cursor row i-1, so there is one more page than there are rows.
 */
package in.prirero.messenger.ui.game;

import android.database.Cursor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class adapterSticker extends FragmentStatePagerAdapter {
    public static Cursor CDS;

    public adapterSticker(FragmentManager fragmentManager) {
        super(fragmentManager);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int i) {
        try {
            if (i == 0) {
                return FRAGShowSticker.newInstance(i + "~~" + "0");
            }
            CDS.moveToPosition(i - 1);
            return FRAGShowSticker.newInstance(i + "~~" +CDS.getString(0));
        } catch (Exception e) {
            return new Fragment();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager rebuild every page whenever the data set
        // changes.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return (CDS.getCount() + 1);
    }


}
