/*
 * Wraps the platform keyguard service so callers can ask whether a PIN, pattern or password
 * secures the device.
 */
package security.core;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Whether the device is protected by a PIN, pattern or password.
 */
public final class KeyguardChecker {

    public final KeyguardManager keyguard;

    public KeyguardChecker(KeyguardManager keyguard) {
        this.keyguard = keyguard;
    }

    /**
     * Null when the keyguard service is not available.
     */
    public static KeyguardChecker from(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Callers must handle the null result before calling isSecure, which needs a non-null
        // keyguard.
        return keyguard == null ? null : new KeyguardChecker(keyguard);
    }

    public boolean isSecure() {
        return keyguard.isDeviceSecure();
    }
}
