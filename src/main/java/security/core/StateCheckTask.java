package security.core;

import com.zallador.talsec_security.security.runner.BroadcastContract;

public abstract class StateCheckTask extends BaseTask {
    public final BroadcastContract runner;
    public static final String TAG = ObfuscatedStrings.decrypt("");

    public StateCheckTask(SecurityReporter _r, BroadcastContract _runner) {
        super(_r);
        this.runner = _runner;
    }

    @Override
    public boolean isPeriodic() {
        return false;
    }

    public void applyResult(DetectionState _res) {
        this.runner.onCode(this.runner.getSource().getId());

        recordResult(ObfuscatedStrings.decrypt(""), _res);

        if (_res.isIncomplete()) {
            reportIncomplete(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")), this.runner.getSource().getId());
        }

        if (_res.shouldBlock()) {
            this.runner.dispatchEvent(this.runner.getSource().getId(), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")));
        }
    }
}
