/*
 * An extended-mask check whose isEnabled always answers false. applyResult still notifies the
 * runner with the extended mask, records the result under NAME, reports an incomplete run and
 * dispatches an event when the state asks to block. Unlike ConfigCheck it holds no flag store,
 * sets no bit and does no null checks.
 */
package security.core;

import com.zallador.talsec_security.security.runner.BroadcastContract;

public abstract class ExtendedCheck extends BaseTask {

    public static final String NAME = ObfuscatedStrings.decrypt("B9F769E483F3CB87410A");

    public final BroadcastContract runner;

    public ExtendedCheck(SecurityReporter reporter, BroadcastContract runner) {
        super(reporter);
        this.runner = runner;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    public void applyResult(DetectionState detectionResult) {
        // onCode comes before recordResult, the same order as in the config and mode checks.
        runner.onCode(runner.getSource().getExtendedMask());
        recordResult(NAME, detectionResult);

        if (detectionResult.isIncomplete()) {
            reportIncomplete(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9F769E483F3CB87410A")), runner.getSource().getExtendedMask());
        }

        if (detectionResult.shouldBlock()) {
            runner.dispatchEvent(runner.getSource().getExtendedMask(), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9F769E483F3CB87410A")));
        }
    }
}
