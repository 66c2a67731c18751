package security.core;

import com.zallador.talsec_security.security.runner.BroadcastContract;

/**
 * Base class for threat checks whose result is kept in a {@link BitFlagStore}
 * and reported through a {@link BroadcastContract}.
 */
public abstract class ThreatCheck extends BaseTask {

    public static final String TAG = ObfuscatedStrings.decrypt("AEF179F481");

    public final BitFlagStore flagStore;
    public final BroadcastContract checker;

    /**
     * @param preferences store for the check's flag
     * @param checker     checker holding the current threat flags
     */
    public ThreatCheck(SecurityReporter reporter, BitFlagStore preferences, BroadcastContract checker) {
        super(reporter);
        this.flagStore = preferences;
        this.checker = checker;
    }

    /**
     * @return {@code true} if the corresponding threat flag is currently
     *         set in the checker
     */
    @Override
    public boolean isThreatDetected() {
        // Reads the threat flag from the checker rather than from flagStore, so the answer follows
        // the checker's current flags.
        return isMaskEnabled(checker.getSource().threatFlag());
    }

    /**
     * Stores and reports the result of a finished check.
     *
     * @param state result of the check
     */
    public void runChecks(DetectionState state) {
        registerFlag(checker.getReporter(), 2);

        checker.onCode(checker.getSource().threatFlag());
        // The stored bit is written on every run from isIncomplete(), not from shouldBlock(), so a
        // complete result overwrites an earlier incomplete one.
        updateFlag(state.isIncomplete());

        recordResult(ObfuscatedStrings.decrypt("AEF179F481"), state);

        if (state.isIncomplete()) {
            reportIncomplete(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("AEF179F481")), checker.getSource().threatFlag());
        }

        // Notify the checker if blocking
        if (state.shouldBlock()) {
            // Notifying is independent of the incomplete branch above; one run may both report and
            // notify.
            checker.dispatchEvent(checker.getSource().threatFlag(), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("AEF179F481")));
        }
    }

    /**
     * Every ThreatCheck writes the same THREAT_CHECK location, whichever subclass runs.
     */
    public final void updateFlag(boolean threatDetected) {
        flagStore.applyLocation(BitPosition.BitLocation.THREAT_CHECK, threatDetected);
    }

    public void reportIssue(String message) {
        super.report(message, ObfuscatedStrings.decrypt("BEE66EE4"));
    }
}
