/*
 * Supplies FRAGShowSticker pages to a pager across a fixed 60000 positions, with each page's
 * position passed as its argument. cachedPages keeps each created fragment keyed by position so it
 * can be returned again. The page currently shown in Calender.AC.VP is always built fresh, and any
 * cached copy of it is dropped. destroyItem removes entries for destroyed fragments, and
 * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
 */
package in.prirero.messenger.ui.CAL;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import in.prirero.messenger.ListAD;

import java.util.ArrayList;
import java.util.List;

public class adapterSticker extends FragmentStatePagerAdapter {
    List<ListAD.FRAG> cachedPages = new ArrayList<>();

    public adapterSticker(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Falls back to 3000 when Calender.AC or its pager cannot be read.
        int currentItem = 3000;
        try {
            currentItem = Calender.AC.VP.getCurrentItem();
        } catch (Exception e) {
            currentItem = 3000;
        }
        try {
            FRAGShowSticker fragment = null;
            // The visible page is always rebuilt; the loop below then removes any older cache
            // entries for it.
            if (currentItem == position) {
                fragment = FRAGShowSticker.newInstance("" + position);
            }


            // Iterates backwards so removing an entry does not skip the next one.
            for (int j = cachedPages.size() - 1; j >= 0; j--)
                if (cachedPages.get(j).p == position) {
                    if (fragment == null) {
                        return cachedPages.get(j).F;
                    } else {
                        cachedPages.remove(j);
                    }
                }

            if (fragment == null) {
                fragment = FRAGShowSticker.newInstance("" + position);
            }
            ListAD.FRAG cacheEntry = new ListAD.FRAG();
            cacheEntry.F = fragment;
            cacheEntry.p = position;
            cachedPages.add(cacheEntry);
            return fragment;
        } catch (Exception e) {
            // On any failure an uncached fragment is returned.
            return FRAGShowSticker.newInstance("" + position);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Matches by object identity, so only the destroyed fragment's entries are removed.
        for (int j = cachedPages.size() - 1; j >= 0; j--)
            if (cachedPages.get(j).F == object) cachedPages.remove(j);
    }

    @Override
    public int getCount() {
        // Fixed count of 60000 pages, independent of cachedPages.
        return 60000;
    }


    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so the pager destroys and requests each page again after
        // notifyDataSetChanged.
        return POSITION_NONE;
    }
}
