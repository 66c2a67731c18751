/*
 * Reads one integer from Settings.Secure and turns it into a DetectionState that goes through
 * BaseCheckTask.evaluate and applyResult; when the value is 1 it also reports a message and a
 * threat name. isEnabled always returns false, but execute and runCheck still run the check.
 */
package security.core;

import android.content.Context;
import android.provider.Settings;

import com.zallador.talsec_security.security.runner.BroadcastContract;

public class SecureSettingCheck extends BaseCheckTask {

    public SecureSettingCheck(SecurityReporter reporter, BroadcastContract runner) {
        super(reporter, runner);
    }

    private DetectionState buildResult(Context context) {
        DetectionState res;
        // The two states differ only in the first argument: false when the setting is on, true
        // when it is off.
        if (isSecureSettingEnabled(context)) {
            res = new DetectionState(false, true, true);
        } else {
            res = new DetectionState(true, true, true);
        }
        return res;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void execute(Context context) {
        runCheck(context);
    }

    public void runCheck(Context context) {
        // buildResult is passed as a lambda, so evaluate decides when the settings read happens.
        super.applyResult(this.evaluate(() -> buildResult(context)));
    }

    public final boolean isSecureSettingEnabled(Context context) {
        String setting = ObfuscatedStrings.decrypt("AEF16DE48AF2C8824B10F3A1AEF684AEDEEB21DE61B5F5D75C4E0C00");
        // The default of 0 makes a missing setting count as off; only exactly 1 counts as on, so a
        // value of 2 is off.
        if (Settings.Secure.getInt(context.getContentResolver(), setting,0) == 1) {
            String message = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A3E75FE490F8D4805E1BF5B3B2F7959FD9E424C15BB4"));
            String threat = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BEE66EE4"));
            // Reported every time the setting reads 1, before buildResult picks its state.
            report(message, threat);
            return true;
        } else {
            return false;
        }
    }
}
