package security.core;

import security.core.BaseTask;
import security.core.DetectionRunner;

public abstract class DetectionTask extends BaseTask {
    public static final String TAG = ObfuscatedStrings.decrypt("ABF079C488FCDA834B1A");

    public final DetectionRunner settings;

    public DetectionTask(SecurityReporter reporter, DetectionRunner settings) {
        super(reporter);
        this.settings = settings;
    }

    /**
     * Copies the settings id into the runner first, so the later steps use the current id.
     */
    public void reportResult(DetectionState state) {
        settings.setId(settings.getSettings().getId());

        putState(TAG, state);
        // An incomplete state also records the id under this key.
        if (state.isIncomplete()) {
            putValue(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABF079C488FCDA834B1A")), settings.getSettings().getId());
        }
        // A state that should block stores the id in the runner's store.
        if (state.shouldBlock()) {
            settings.storeValue(
                    settings.getSettings().getId(),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABF079C488FCDA834B1A"))
            );
        }
    }
}
