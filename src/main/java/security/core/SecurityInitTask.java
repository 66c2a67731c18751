/*
 * Runs the startup checks of a ReportManager in a fixed order, on the thread that calls run. The
 * key manager is created when the task is constructed; root checking and device-check key loading
 * run only if that succeeded, while the other checks run regardless.
 */
package security.core;

import android.content.Context;

/**
 * Runnable that sets up the security modules with the given context.
 */
public final class SecurityInitTask implements Runnable {

    public final ReportManager modules;
    public final Context context;
    public final KeyManager keyManager;

    public SecurityInitTask(ReportManager modules, Context context) {
        this.modules = modules;
        this.context = context;
        // loadKeyManager may return null, so run() checks this field before any key-manager setup.
        this.keyManager = loadKeyManager();
    }

    public final KeyManager loadKeyManager() {
        try {
            // A DetectionException means there is no key manager; any other exception propagates
            // out of the constructor.
            return KeyStoreCipherFactory.createCipher();
        } catch (DetectionException e) {
            return null;
        }
    }

    @Override
    public void run() {
        modules.installerCheck.execute(context);

        modules.environmentScanner.execute(context);

        modules.debuggerCheck.execute(context);

        // prepare runs even without a key manager, before any keys are set.
        if (modules.deviceCheck != null) {
            modules.deviceCheck.prepare();
        }
        if (keyManager != null) {
            modules.rootCheck.execute(context);
            if (modules.deviceCheck != null) {
                // The key manager is set before loadKeys receives it.
                modules.deviceCheck.setKeyManager(keyManager);
                modules.deviceCheck.loadKeys(keyManager);
            }
        }

        modules.platformStateCheck.execute(context);

        // runCheck is called instead of execute; in SecureSettingCheck, execute only forwards to
        // it.
        modules.secureSettingCheck.runCheck(context);

        modules.signatureVerifier.execute(context);
    }
}
