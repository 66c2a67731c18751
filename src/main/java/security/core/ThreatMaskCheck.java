/*
 * Base for checks whose result is tied to the runner's threat mask: it flags the reporter, sends
 * the mask code, records the state under NAME, then reports and dispatches as the state requires.
 */
package security.core;

import com.zallador.talsec_security.security.runner.BroadcastContract;

public abstract class ThreatMaskCheck extends BaseTask {

    public static final String NAME = ObfuscatedStrings.decrypt("AEF16DE885F8FA86401AEE90BA");

    public final BroadcastContract runner;

    public ThreatMaskCheck(SecurityReporter reporter, BroadcastContract runner) {
        super(reporter);
        this.runner = runner;
    }

    /**
     * Flag and start come first, then the report, then the incomplete and blocking signals against
     * the threat mask.
     */
    public void applyResult(DetectionState state) {
        // The flag value 128 and the mask code are sent on every call, even when nothing was
        // found.
        registerFlag(runner.getReporter(), 128);
        runner.onCode(runner.getSource().getThreatMask());
        recordResult(NAME, state);

        // Incomplete and blocking are checked independently, so both can fire for one state.
        if (state.isIncomplete()) {
            reportIncomplete(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("AEF16DE885F8FA86401AEE90BA")), runner.getSource().getThreatMask());
        }

        // Example: state (false, true, true) fires both the incomplete report and this dispatch;
        // state (true, false, true) fires only the report.
        if (state.shouldBlock()) {
            runner.dispatchEvent(runner.getSource().getThreatMask(), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("AEF16DE885F8FA86401AEE90BA")));
        }
    }
}
