/*
 * Base for detection tasks that hold a BroadcastContract and turn a DetectionState into calls on
 * it and on the inherited recording methods.
 */
package security.core;

import com.zallador.talsec_security.security.runner.BroadcastContract;

public abstract class DetectionTask extends BaseTask {
    public static final String TAG = ObfuscatedStrings.decrypt("ABF079C488FCDA834B1A");

    public final BroadcastContract settings;

    public DetectionTask(SecurityReporter reporter, BroadcastContract settings) {
        super(reporter);
        this.settings = settings;
    }

    public void reportResult(DetectionState state) {
        // onCode gets the source id before anything is recorded, so it runs for every result,
        // clean ones included.
        settings.onCode(settings.getSource().getId());

        recordResult(TAG, state);
        // The incomplete and blocking cases are tested separately, so one state can cause both the
        // incomplete report and the dispatched event.
        if (state.isIncomplete()) {
            reportIncomplete(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABF079C488FCDA834B1A")), settings.getSource().getId());
        }
        if (state.shouldBlock()) {
            settings.dispatchEvent(
                    settings.getSource().getId(),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABF079C488FCDA834B1A"))
            );
        }
    }
}
