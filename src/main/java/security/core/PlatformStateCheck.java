/*
 * Reads the platform status once per run and turns it into an enabled flag passed to
 * BaseTask.applyEnabled. The PlatformState is built from the constructor's context, so execute
 * ignores its own context argument.
 */
package security.core;

import android.content.Context;

import com.zallador.talsec_security.security.runner.BroadcastContract;

public class PlatformStateCheck extends BaseTask {

    public final PlatformState platformState;

    public PlatformStateCheck(Context context, BitFlagStore flags, BroadcastContract runner) {
        super(flags, runner);
        platformState = new PlatformState(context);
    }

    public void evaluate() {
        PlatformState.Status value = platformState.read();
        boolean enabled = true;
        // ACTIVE and ACTIVE_RESTRICTED keep enabled true; INACTIVE, UNAVAILABLE and any other
        // status set it false, so UNAVAILABLE leads to applyEnabled(false).
        switch (value) {
            case ACTIVE:
            case ACTIVE_RESTRICTED:
                break;

            default:
                {
                    // Diagnostic values are built but not used; falls through to disabled
                    ObfuscatedStrings.decrypt("81F162F292F2CA8A7E0CE88EB8E184B3D2F6");
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("9FFA7EF996F8DB9B4B1AA788BCFF85BF8DA5"));
                    value.toString();
                }
            case INACTIVE:
            case UNAVAILABLE:
                enabled = false;
                break;
        }

        super.applyEnabled(enabled);
    }

    @Override
    public void execute(Context context) {
        evaluate();
    }
}
