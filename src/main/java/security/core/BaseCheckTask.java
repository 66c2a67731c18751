package security.core;

import security.core.BaseTask;
import security.core.DetectionRunner;

public abstract class BaseCheckTask extends BaseTask {
    public final DetectionRunner runner;
    public static final String TAG = ObfuscatedStrings.decrypt("");

    public BaseCheckTask(SecurityReporter _r, DetectionRunner myRunner) {
        super(_r);
        this.runner = myRunner;
    }

    public void applyResult(DetectionState _res) {
        this.runner.selectKey(this.runner.getStore().getKey());

        storeState(ObfuscatedStrings.decrypt(""), _res);

        if (_res.isIncomplete()) {
            storeValue(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")), this.runner.getStore().getKey());
        }

        if (_res.shouldBlock()) {
            this.runner.putValue(this.runner.getStore().getKey(), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")));
        }
    }
}
