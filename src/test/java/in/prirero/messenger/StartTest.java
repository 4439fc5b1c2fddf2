package in.prirero.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {

    @Test
    public void withNoAccountTheLauncherOpensTheLogin() {
        MainFirst main = start(MainFirst.class, null);
        Activity next = follow(main);
        assertEquals(ActivityLogin.class, next.getClass());
        assertTrue(main.isFinishing());
    }

    @Test
    public void withAnAccountTheLauncherShowsTheMainScreen() {
        loggedIn("09120000001", "Sara");
        MainFirst main = phoneWithSocket();
        assertNotNull(MainFirst.AC);
        assertTrue(!main.isFinishing());
        assertEquals("Sara", main.nameUser);
        // on a phone its tabs show, and the title says the account is connected (the app's name)
        assertEquals(View.VISIBLE, main.tabs.getVisibility());
        assertEquals(7, main.tabs.getTabCount());
        assertEquals(Sync.NameAppm, main.titleView.getText().toString());
    }
}
