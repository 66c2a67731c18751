package security.core;

import com.zallador.talsec_security.security.runner.BroadcastContract;

public abstract class BaseCheckTask extends BaseTask {
    public final BroadcastContract runner;
    public static final String TAG = ObfuscatedStrings.decrypt("");

    public BaseCheckTask(SecurityReporter _r, BroadcastContract myRunner) {
        super(_r);
        this.runner = myRunner;
    }

    public void applyResult(DetectionState _res) {
        this.runner.onCode(this.runner.getSource().getKey());

        recordResult(ObfuscatedStrings.decrypt(""), _res);

        if (_res.isIncomplete()) {
            reportIncomplete(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")), this.runner.getSource().getKey());
        }

        if (_res.shouldBlock()) {
            this.runner.dispatchEvent(this.runner.getSource().getKey(), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")));
        }
    }
}
