package security.core;

import security.core.BaseTask;
import security.core.DetectionRunner;

public abstract class StateCheckTask extends BaseTask {
    public final DetectionRunner runner;
    public static final String TAG = ObfuscatedStrings.decrypt("");

    public StateCheckTask(SecurityReporter _r, DetectionRunner _runner) {
        super(_r);
        this.runner = _runner;
    }

    @Override
    public boolean isPeriodic() {
        return false;
    }

    public void applyResult(DetectionState _res) {
        this.runner.selectKey(this.runner.getStore().getId());

        storeState(ObfuscatedStrings.decrypt(""), _res);

        if (_res.isIncomplete()) {
            storeText(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")), this.runner.getStore().getId());
        }

        if (_res.shouldBlock()) {
            this.runner.putValue(this.runner.getStore().getId(), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")));
        }
    }
}
