package security.core;

import com.zallador.talsec_security.security.runner.BroadcastContract;

/**
 * Base class for device-level checks whose result is reported through
 * a {@link BroadcastContract}.
 */
public abstract class DeviceCheck extends BaseTask {

    public static final String TAG = ObfuscatedStrings.decrypt("A5F67DF495FED99B4711E9B7AEE085BFC4");

    public final BroadcastContract checker;

    /**
     * @param checker checker holding the current threat flags
     */
    public DeviceCheck(SecurityReporter reporter, BroadcastContract checker) {
        super(reporter);
        this.checker = checker;
    }

    /**
     * @return {@code true} if the corresponding threat flag is currently
     *         set in the checker
     */
    @Override
    public boolean isThreatDetected() {
        return isMaskEnabled(checker.getSource().deviceFlag());
    }

    /**
     * Records and reports the result of a finished device-level check.
     *
     * @param state result of the check
     */
    public void runChecks(DetectionState state) {
        // Unlike ThreatCheck, no flag store is written; only the checker is updated.
        registerFlag(this.checker.getReporter(), 64);

        checker.onCode(checker.getSource().deviceFlag());

        recordResult(ObfuscatedStrings.decrypt("A5F67DF495FED99B4711E9B7AEE085BFC4"), state);

        if (state.isIncomplete()) {
            reportIncomplete(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A5F67DF495FED99B4711E9B7AEE085BFC4")), this.checker.getSource().deviceFlag());
        }

        // Notify the checker if blocking
        if (state.shouldBlock()) {
            // Runs whether or not the state is incomplete, so one run may both report and notify.
            checker.dispatchEvent(checker.getSource().deviceFlag(), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A5F67DF495FED99B4711E9B7AEE085BFC4")));
        }
    }
}
