/*
 * Non-periodic base for state checks that pass a DetectionState to a BroadcastContract runner.
 * applyResult notifies the runner, records the result, then reports an incomplete state and
 * dispatches a blocking event. Each of these steps is keyed by the source's getId, where
 * BaseCheckTask uses getKey.
 */
package security.core;

import com.zallador.talsec_security.security.runner.BroadcastContract;

public abstract class StateCheckTask extends BaseTask {
    public final BroadcastContract runner;
    public static final String TAG = ObfuscatedStrings.decrypt("");

    public StateCheckTask(SecurityReporter reporter, BroadcastContract runner) {
        super(reporter);
        this.runner = runner;
    }

    @Override
    public boolean isPeriodic() {
        return false;
    }

    public void applyResult(DetectionState result) {
        this.runner.onCode(this.runner.getSource().getId());

        recordResult(ObfuscatedStrings.decrypt(""), result);

        if (result.isIncomplete()) {
            reportIncomplete(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")), this.runner.getSource().getId());
        }

        if (result.shouldBlock()) {
            this.runner.dispatchEvent(this.runner.getSource().getId(), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")));
        }
    }
}
