/*
 * Base for check tasks that hand a DetectionState to a BroadcastContract runner. applyResult
 * notifies the runner with its source key, records the result, then reports an incomplete state
 * and dispatches a blocking event, all under that same key.
 */
package security.core;

import com.zallador.talsec_security.security.runner.BroadcastContract;

public abstract class BaseCheckTask extends BaseTask {
    public final BroadcastContract runner;
    public static final String TAG = ObfuscatedStrings.decrypt("");

    public BaseCheckTask(SecurityReporter reporter, BroadcastContract runner) {
        super(reporter);
        this.runner = runner;
    }

    /**
     * Subclasses call this once a check has produced its state; the runner is notified before
     * anything is recorded.
     */
    public void applyResult(DetectionState result) {
        this.runner.onCode(this.runner.getSource().getKey());

        recordResult(ObfuscatedStrings.decrypt(""), result);

        if (result.isIncomplete()) {
            reportIncomplete(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")), this.runner.getSource().getKey());
        }

        if (result.shouldBlock()) {
            this.runner.dispatchEvent(this.runner.getSource().getKey(), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")));
        }
    }
}
