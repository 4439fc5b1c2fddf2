/*
 * Builds pager pages from the shared static cursor CDS, which must be assigned before the pager
 * asks for its count. Page 0 is a fixed page built from the string "0~~0", and each later page n
 * uses "n~~" plus the first column of cursor row n-1, so the count is cursor rows plus one.
 * Returning POSITION_NONE makes the pager rebuild every page when notified.
 */
package in.prirero.messenger.ui.chat;

import android.database.Cursor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class adapterSticker extends FragmentStatePagerAdapter {

    public static Cursor CDS;

    public adapterSticker(FragmentManager fm) {
        super(fm);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        try {
            if (position == 0)
                return FRAGShowSticker.newInstance(position + "~~" + "0");
            else {
                // Pages are shifted by one because page 0 has no cursor row, so for example page 3
                // reads row 2.
                CDS.moveToPosition(position - 1);
                return FRAGShowSticker.newInstance(position + "~~" + CDS.getString(0));
            }
        } catch (Exception err) {
            return new Fragment();
        }
    }

    @Override
    public int getCount() {
        return (CDS.getCount() + 1);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
