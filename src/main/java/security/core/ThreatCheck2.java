package security.core;

import com.zallador.talsec_security.security.runner.BaseCheck;
import com.zallador.talsec_security.security.runner.CheckRunner;

public abstract class ThreatCheck2 extends BaseCheck {

    public static final String NAME = ObfuscatedStrings.decrypt("AEF16DE885F8FA86401AEE90BA");

    public final CheckRunner runner;

    public ThreatCheck2(SecurityReporter reporter, CheckRunner runner) {
        super(reporter);
        this.runner = runner;
    }

    /**
     * Flag and start come first, then the report, then the incomplete and blocking signals against
     * the threat mask.
     */
    public void applyResult(DetectionState state) {
        registerFlag(runner.getState(), 128);
        runner.markStarted(runner.getConfig().getThreatMask());
        reportState(NAME, state);

        // Incomplete and blocking are checked independently, so both can fire for one state.
        if (state.isIncomplete()) {
            reportIncomplete(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("AEF16DE885F8FA86401AEE90BA")), runner.getConfig().getThreatMask());
        }

        if (state.shouldBlock()) {
            runner.markDetected(runner.getConfig().getThreatMask(), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("AEF16DE885F8FA86401AEE90BA")));
        }
    }
}
