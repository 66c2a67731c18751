/*
 * Base for checks that take their enabled state from the engine's result mask and pass a finished
 * DetectionState to the engine, a flag store and the base task's recording methods. submitResult
 * handles one result in a fixed order. It registers flag 1 with the engine's reporter, sends the
 * mask as a code, stores the block flag and records the result. It then reports an incomplete
 * result and dispatches a blocking event only when those states hold.
 */
package security.core;

import com.zallador.talsec_security.security.runner.BroadcastContract;

public abstract class CheckBase extends BaseTask {

    public final BitFlagStore preferences;
    public final BroadcastContract securityEngine;

    public static final String RESULT_STATE_KEY = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BAE672F78FF1DD884B1AC69DBEF683A9"));
    public static final String RESULT_KEY = ObfuscatedStrings.decrypt("B8FB74F5");

    public CheckBase(SecurityReporter runnerComponents, BitFlagStore preferences, BroadcastContract securityEngine) {
        super(runnerComponents);
        this.preferences = preferences;
        this.securityEngine = securityEngine;
    }

    @Override
    public boolean isEnabled() {
        // The enabled state follows the engine source's current result mask through isMaskEnabled,
        // so it changes whenever that mask changes.
        return isMaskEnabled(securityEngine.getSource().getResultMask());
    }

    public void submitResult(DetectionState result) {
        registerFlag(securityEngine.getReporter(), 1);
        securityEngine.onCode(securityEngine.getSource().getResultMask());
        // The stored CHECK_RESULT bit mirrors shouldBlock, so a later read of the preferences
        // shows whether the last submitted result asked to block.
        persistFlag(result.shouldBlock());
        recordResult(ObfuscatedStrings.decrypt("BAE672F78FF1DD884B1AC69DBEF683A9"), result);
        if (result.isIncomplete()) {
            reportIncomplete(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BAE672F78FF1DD884B1AC69DBEF683A9")), securityEngine.getSource().getResultMask());
        }
        if (result.shouldBlock()) {
            securityEngine.dispatchEvent(securityEngine.getSource().getResultMask(), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B8FB74F5")));
        }
    }

    public final void persistFlag(boolean active) {
        preferences.applyLocation(BitPosition.BitLocation.CHECK_RESULT, active);
    }
}
