package in.prirero.messenger.ui;

import in.prirero.messenger.MainFirst;
import in.prirero.messenger.ui.call.HomeFragmentCall;
import in.prirero.messenger.ui.contact.HomeFragmentContact;
import in.prirero.messenger.ui.gallery.GalleryFragment;
import in.prirero.messenger.ui.home.HomeFragment;
import in.prirero.messenger.ui.main.Home;
import in.prirero.messenger.ui.slideshow.SlideshowFragment;
import in.prirero.messenger.ui.social.MainQ;

/**
 * Bookkeeping for the tab fragments of MainFirst. Only one of them is "Active" at a time: each
 * fragment calls DeActiveAll and then marks itself. TitleShow records the title of the tab that
 * is showing; MainFirst.setTitles shows it once the connection is up.
 */
public class ManagmentFRAG {

    /** Title of the tab that is showing; empty until a tab has set one. */
    public static String Title = "";

    /**
     * Clears the Active flag of every tab fragment that exists. Each is guarded on its own so a
     * missing fragment does not stop the rest.
     */
    public static void DeActiveAll() {
        try { if (Home.AC != null) Home.AC.Active = false; } catch (Exception ignored) { }
        try { if (HomeFragment.AC != null) HomeFragment.AC.Active = false; } catch (Exception ignored) { }
        try { if (HomeFragmentCall.AC != null) HomeFragmentCall.AC.Active = false; } catch (Exception ignored) { }
        try { if (HomeFragmentContact.AC != null) HomeFragmentContact.AC.Active = false; } catch (Exception ignored) { }
        try { if (SlideshowFragment.AC != null) SlideshowFragment.AC.Active = false; } catch (Exception ignored) { }
        try { if (GalleryFragment.AC != null) GalleryFragment.AC.Active = false; } catch (Exception ignored) { }
        try { if (MainQ.AC != null) MainQ.AC.Active = false; } catch (Exception ignored) { }
    }

    /**
     * Records the title of the tab now showing and refreshes MainFirst's title line.
     */
    public static void TitleShow(String title) {
        Title = title == null ? "" : title;
        try {
            if (MainFirst.AC != null)
                MainFirst.AC.setTitles("");
        } catch (Exception ignored) {
        }
    }
}
