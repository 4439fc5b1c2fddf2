package in.prirero.messenger;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTimeCALTest {
    @Test
    public void comparesTimestampsFieldByField() {
        assertEquals(60, DateTimeCAL.CompareSecound("2024-01-02-00-00-00", "2024-01-01-23-59-00"));
        assertEquals(1, DateTimeCAL.CompareMinuts("2024-01-01-00-01-59", "2024-01-01-00-00-00"));
        assertEquals(99999999, DateTimeCAL.CompareSecound("bad", "2024-01-01-00-00-00"));
    }

    @Test
    public void addsMinutesAcrossMidnight() {
        assertEquals("2024-01-02-00-30-00", DateTimeCAL.AddMinuts("2024-01-01-23-45-00", 45));
    }
}
