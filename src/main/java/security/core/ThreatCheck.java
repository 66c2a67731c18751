package security.core;

import com.zallador.talsec_security.security.runner.RunnerChecker;
import com.zallador.talsec_security.security.runner.RunnerTask;

/**
 * Base class for threat checks whose result is kept in a {@link BitFlagStore}
 * and reported through a {@link RunnerChecker}.
 */
public abstract class ThreatCheck extends RunnerTask {

    public static final String TAG = ObfuscatedStrings.decrypt("AEF179F481");

    public final BitFlagStore flagStore;
    public final RunnerChecker checker;

    /**
     * @param preferences store for the check's flag
     * @param checker     checker holding the current threat flags
     */
    public ThreatCheck(SecurityReporter reporter, BitFlagStore preferences, RunnerChecker checker) {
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
        return isFlagSet(checker.getFlags().threatFlag());
    }

    /**
     * Stores and reports the result of a finished check.
     *
     * @param state result of the check
     */
    public void runChecks(DetectionState state) {
        updateStatus(checker.getStatus(), 2);

        checker.markChecked(checker.getFlags().threatFlag());
        // The stored bit is written on every run from isIncomplete(), not from shouldBlock(), so a
        // complete result overwrites an earlier incomplete one.
        updateFlag(state.isIncomplete());

        recordResult(ObfuscatedStrings.decrypt("AEF179F481"), state);

        if (state.isIncomplete()) {
            reportThreat(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("AEF179F481")), checker.getFlags().threatFlag(), false);
        }

        // Notify the checker if blocking
        if (state.shouldBlock()) {
            // Notifying is independent of the incomplete branch above; one run may both report and
            // notify.
            checker.notifyThreat(checker.getFlags().threatFlag(), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("AEF179F481")));
        }
    }

    /**
     * Every ThreatCheck writes the same THREAT_CHECK location, whichever subclass runs.
     */
    public final void updateFlag(boolean threatDetected) {
        flagStore.applyLocation(BitPosition.BitLocation.THREAT_CHECK, threatDetected);
    }

    public void reportIssue(String message) {
        super.logIssue(message, ObfuscatedStrings.decrypt("BEE66EE4"));
    }
}
