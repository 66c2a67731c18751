/*
 * Wraps a KeyManager in a device check: an invalid key is a finding, while a key that cannot be
 * checked leaves the evaluation incomplete.
 */
package security.core;

import android.content.Context;

import com.zallador.talsec_security.security.runner.BroadcastContract;

/**
 * The device check: whether the app's key in the key store is still valid. Without a key manager
 * (no key store) the evaluation cannot complete.
 */
public class KeyCheck extends DeviceCheck {
    /**
     * Null after prepare until setKeyManager runs; execute then records an incomplete evaluation
     * instead of checking any key.
     */
    public KeyManager keyManager;

    public KeyCheck(SecurityReporter reporter, BroadcastContract checker) {
        super(reporter, checker);
    }

    public void prepare() {
        keyManager = null;
    }

    public void setKeyManager(KeyManager keyManager) {
        this.keyManager = keyManager;
    }

    /**
     * Uses its parameter, not the field: isKeyValid returning false blocks, and a
     * DetectionException only marks the evaluation as failed.
     */
    public void loadKeys(KeyManager keyManager) {
        runChecks(evaluate(() -> {
            try {
                return new DetectionState(keyManager.isKeyValid(), true, true);
            } catch (DetectionException e) {
                return new DetectionState(true, true, false);
            }
        }));
    }

    @Override
    public void execute(Context context) {
        if (keyManager != null) {
            loadKeys(keyManager);
        } else {
            runChecks(new DetectionState(true, true, false));
        }
    }
}
