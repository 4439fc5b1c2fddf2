package in.prirero.messenger.ui.CAL;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import in.prirero.messenger.ListAD;

import java.util.ArrayList;
import java.util.List;

public class adapterSticker extends FragmentStatePagerAdapter {
    List<ListAD.FRAG> FF = new ArrayList<>();

    public adapterSticker(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // 3000 is used when Calender.AC or its pager is not available.
        int ps = 3000;
        try {
            ps = Calender.AC.VP.getCurrentItem();
        } catch (Exception e) {
            ps = 3000;
        }
        try {
            FRAGShowSticker F = null;
            // The page at the pager's current item is always built fresh and replaces any cached
            // copy; other positions reuse their cached fragment.
            if (ps == position) {
                F = FRAGShowSticker.newInstance("" + position);
            }


            // Walks backwards so remove(j) does not skip the next entry.
            for (int j = FF.size() - 1; j >= 0; j--)
                if (FF.get(j).p == position) {
                    if (F == null) {
                        return FF.get(j).F;
                    } else {
                        FF.remove(j);
                    }
                }

            if (F == null) {
                F = FRAGShowSticker.newInstance("" + position);
            }
            ListAD.FRAG frg = new ListAD.FRAG();
            frg.F = F;
            frg.p = position;
            FF.add(frg);
            return F;
        } catch (Exception e) {
            // On any failure a fresh fragment is returned without caching it.
            return FRAGShowSticker.newInstance("" + position);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        for (int j = FF.size() - 1; j >= 0; j--)
            if (FF.get(j).F == object) FF.remove(j);
    }

    @Override
    public int getCount() {
        // Fixed count of 60000 pages, independent of FF.
        return 60000;
    }


    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;
    }
}
