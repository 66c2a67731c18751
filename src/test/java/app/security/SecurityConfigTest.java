/*
 * Tests SecurityConfig.SecurityConfigBuilder: what it is given comes back from the built config,
 * and a null app id or a bad certificate hash list makes build throw IllegalArgumentException.
 */
package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityConfigTest {
    /**
     * Thirty-two bytes in Base64 without line breaks; the 31-byte case below shows that the length
     * is what the builder checks.
     */
    static final String HASH = Base64.encodeToString(new byte[32], Base64.NO_WRAP);

    @Test
    public void builderKeepsWhatItWasGiven() {
        SecurityConfig config = new SecurityConfig.SecurityConfigBuilder("id", new String[] {HASH})
                .setBlacklistedApps(new String[] {"bad.app"}).setKillOnBypass(false).build();
        assertEquals("bad.app", config.getBlacklistedApps()[0]);
        assertFalse(config.isKillOnBypass());
    }

    @Test
    public void invalidConfigsThrow() {
        // Rejected hash lists: null, empty, one hash a byte short of 32, and text that is not
        // Base64.
        String[][] hashes = {null, {}, {Base64.encodeToString(new byte[31], Base64.NO_WRAP)}, {"not base64!"}};
        for (String[] certHashes : hashes) {
            assertThrows(() -> new SecurityConfig.SecurityConfigBuilder("id", certHashes).build());
        }
        assertThrows(() -> new SecurityConfig.SecurityConfigBuilder(null, new String[] {HASH}).build());
    }

    /**
     * Wraps JUnit's assertThrows so each case is one line expecting IllegalArgumentException.
     */
    static void assertThrows(Runnable build) {
        org.junit.Assert.assertThrows(IllegalArgumentException.class, build::run);
    }
}
