/*
 * Static entry points for the security runtime. init loads native support and stores a
 * RunnerManager in the inherited RunnerHolder.runner slot. After that, startRunner and stopRunner
 * control the runner; before it exists they throw IllegalStateException. setup attaches the shared
 * SecurityEngine to a Context and configures it with a key, and setSecureWindow toggles
 * FLAG_SECURE on an Activity window and records the last choice.
 */
package app.security;

import security.core.ObfuscatedStrings;
import security.core.SecurityEngine;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.zallador.talsec_security.security.Natives;
import com.zallador.talsec_security.security.runner.RunnerManager;

public abstract class SecurityGuard extends RunnerHolder {
    /**
     * Holds the last value set through setSecureWindow and starts false. It is never read back
     * from the window, so flags changed elsewhere are not reflected.
     */
    public static boolean secureWindow;

    public static void setup(Context context, String key) {
        if (key != null) {
            // Uses the singleton engine, attaching the context before configuring it with the key.
            SecurityEngine securityEngine = SecurityEngine.INSTANCE;
            securityEngine.attach(context);
            securityEngine.configure(key);
            return;
        }
        throw new IllegalArgumentException(ObfuscatedStrings.decrypt("9AF578EA87FADDA14F13E2DEBEF29EB4D8F166CF5BF0F5C3524E47"));
    }

    public static void setSecureWindow(Context context, boolean secure) {
        // Only an Activity has a window that can be flagged; any other context gets
        // IllegalArgumentException.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.getWindow() != null) {
                if (secure) {
                    // Passing FLAG_SECURE as both value and mask sets only that bit and leaves the
                    // window's other flags alone.
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                    secureWindow = true;
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    secureWindow = false;
                }
            } else {
                throw new IllegalStateException(ObfuscatedStrings.decrypt("8BF76FE890F4CC960E09EE90B9FC87FADEF666C351A4BBD74843000833A8ECAFE4"));
            }
        } else {
            throw new IllegalArgumentException(ObfuscatedStrings.decrypt("89FB75F583E5CCCF430BF48AFDF195FAD6EB66EC5DA4F2C05756104A"));
        }
    }

    public static boolean isSecureWindow() {
        return secureWindow;
    }

    public static void startRunner() {
        RunnerManager runnerManager = RunnerHolder.runner;
        if (runnerManager != null) {
            runnerManager.start();
        } else {
            throw new IllegalStateException(ObfuscatedStrings.decrypt("9EF577F283FE98865D5EE991A9B382AFD9EB2FC359FE"));
        }
    }

    public static void stopRunner() {
        RunnerManager runnerManager = RunnerHolder.runner;
        if (runnerManager != null) {
            runnerManager.stop();
        } else {
            throw new IllegalStateException(ObfuscatedStrings.decrypt("9EF577F283FE98865D5EE991A9B382AFD9EB2FC359FE"));
        }
    }

    public static void init(Context context, SecurityConfig securityConfig) {
        if (context == null) {
            throw new IllegalArgumentException(ObfuscatedStrings.decrypt("89FB75F583E5CCCF4D1FE990B2E7D0B8D2A528D852BCB5"));
        } else if (RunnerHolder.runner != null || securityConfig != null) {
            Natives.INSTANCE.init(context);
            RunnerHolder.runner = RunnerManager.getInstance(context, securityConfig);
        } else {
            throw new IllegalArgumentException(ObfuscatedStrings.decrypt("9EF577F283FE98AC4110E197BAB393BBD9EB29D91EB2FE96505705087C"));
        }
    }
}
