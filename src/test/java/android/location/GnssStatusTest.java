/*
 * Checks that loading android.location.GnssStatus in these tests throws NoClassDefFoundError.
 */
package android.location;

import org.junit.Test;

public class GnssStatusTest {
    @Test(expected = NoClassDefFoundError.class)
    public void loadingFails() throws ClassNotFoundException {
        Class.forName("android.location.GnssStatus");
    }
}
