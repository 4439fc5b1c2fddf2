/*
 * Builds sticker pages for a ViewPager from the static cursor CDS. Page 0 is fixed and gets the
 * argument "0~~0". Each later page n reads the first column of cursor row n-1. CDS must be set
 * before the pager asks for the count, because getCount is outside any try.
 */
package in.prirero.messenger.ui.socialResult;

import android.database.Cursor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class adapterSticker extends FragmentStatePagerAdapter {
    public adapterSticker(FragmentManager fm) {
        super(fm);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        try {
            if (position == 0) {
                return FRAGShowSticker.newInstance(position + "~~0");
            } else {
                // The rows are shifted by one page. For example, page 3 reads row 2 and passes
                // "3~~" plus that row's first column.
                CDS.moveToPosition(position - 1);
                return FRAGShowSticker.newInstance(position + "~~" + CDS.getString(0));
            }

        } catch (Exception e) {
            // Any cursor failure gives an empty Fragment instead of a crash.
            return new Fragment();
        }

    }

    @Override
    public int getCount() {

        return CDS.getCount() + 1;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so pages
        // follow a replaced cursor.
        return POSITION_NONE;

    }

    public static Cursor CDS;

}
