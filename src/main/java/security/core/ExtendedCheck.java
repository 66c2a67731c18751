package security.core;

import com.zallador.talsec_security.security.runner.BaseCheck;
import com.zallador.talsec_security.security.runner.CheckRunner;

public abstract class ExtendedCheck extends BaseCheck {

    public static final String NAME = ObfuscatedStrings.decrypt("B9F769E483F3CB87410A");

    public final CheckRunner runner;

    public ExtendedCheck(SecurityReporter reporter, CheckRunner runner) {
        super(reporter);
        this.runner = runner;
    }

    /**
     * Always disabled here. A subclass must override this for the check to count as enabled.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * Unlike the other checks, no flag is registered before markStarted. Only the extended mask is
     * used.
     */
    public void applyResult(DetectionState detectionResult) {
        runner.markStarted(runner.getConfig().getExtendedMask());
        reportState(NAME, detectionResult);

        if (detectionResult.isIncomplete()) {
            reportIncomplete(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9F769E483F3CB87410A")), runner.getConfig().getExtendedMask());
        }

        if (detectionResult.shouldBlock()) {
            runner.markDetected(runner.getConfig().getExtendedMask(), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9F769E483F3CB87410A")));
        }
    }
}
