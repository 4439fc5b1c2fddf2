/*
 * Builds sticker pager pages from the shared cursor CDS: page 0 is a fixed entry and each later
 * page is built from one cursor row.
 */
package in.prirero.messenger.ui.story;

import android.database.Cursor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class adapterSticker extends FragmentStatePagerAdapter
{

	/**
	 * Must be set before the pager asks for pages, since getCount reads it without a null check.
	 */
	public static Cursor CDS = null;

	public adapterSticker(final FragmentManager fm)
	{
		super(fm);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(final int position)
	{
		try
		{
			if (position == 0)
				return FRAGShowSticker.newInstance(position + "~~" + "0");
			else
			{
				// Page n shows cursor row n-1, passed as "position~~value". Any failure returns
				// an empty page.
				CDS.moveToPosition(position - 1);
				return FRAGShowSticker.newInstance(position + "~~" + CDS.getString(0));
			}

		}
		catch (Exception e)
		{
			return new Fragment();
		}
	}

	@Override
	public int getCount()
	{
		// One extra page for the fixed page 0, so a cursor with 3 rows gives 4 pages.
		return CDS.getCount() + 1;
	}

	@Override
	public int getItemPosition(final Object object)
	{
		// Marks every page as changed, so notifyDataSetChanged rebuilds all pages from the current
		// cursor.
		return POSITION_NONE;
	}

}
