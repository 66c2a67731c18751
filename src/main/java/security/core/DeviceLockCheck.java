/*
 * Turns the keyguard's secure state into a threat-mask result: a device without a secure lock
 * counts as found, so it is both reported and signalled.
 */
package security.core;

import android.content.Context;

import com.zallador.talsec_security.security.runner.BroadcastContract;

/**
 * Detects a device that has no secure lock screen.
 */
public class DeviceLockCheck extends ThreatMaskCheck {
    public DeviceLockCheck(SecurityReporter reporter, BroadcastContract runner) {
        super(reporter, runner);
    }

    @Override
    public void execute(Context context) {
        applyResult(evaluate(() -> new DetectionState(KeyguardChecker.from(context).isSecure(), true, true)));
    }
}
