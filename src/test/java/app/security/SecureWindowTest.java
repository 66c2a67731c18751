/*
 * Checks that SecurityGuard.setSecureWindow sets and clears FLAG_SECURE on an Activity's window,
 * reading the bit back by masking the window's attribute flags, and that a non-Activity context is
 * rejected.
 */
package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureWindowTest {

    @Test
    public void setsAndClearsFlagSecure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SecurityGuard.setSecureWindow(activity, true);
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE,
                activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        SecurityGuard.setSecureWindow(activity, false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        // The Application context is not an Activity, so an IllegalArgumentException is expected.
        assertThrows(IllegalArgumentException.class,
                () -> SecurityGuard.setSecureWindow(RuntimeEnvironment.getApplication(), true));
    }
}
