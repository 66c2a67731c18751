/*
 * A config-mask check: it reports itself enabled according to the runner source's config mask. In
 * applyResult it turns a DetectionState into effects in a fixed order: register flag 4 with the
 * runner's reporter, notify onCode, set the CONFIG bit in the shared BitFlagStore, record the
 * result, report an incomplete run, and dispatch an event when the state asks to block. The
 * constructor rejects a null reporter, flags or runner.
 */
package security.core;

import com.zallador.talsec_security.security.runner.BroadcastContract;
import util.ArgChecks;

public abstract class ConfigCheck extends BaseTask {

    public static final String MODULE_NAME = ObfuscatedStrings.decrypt("AFF96EED87E9D79D");
    public static final String LABEL = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9FD76F48AFCCC805C"));

    public final BitFlagStore flags;
    public final BroadcastContract runner;

    /**
     * Creates new instance.
     *
     * @param reporter security reporter
     * @param flags    bitset flags
     * @param runner   check runner
     */
    public ConfigCheck(SecurityReporter reporter, BitFlagStore flags, BroadcastContract runner) {
        // super receives reporter before the null checks below run.
        super(reporter);
        ArgChecks.checkNotNull(reporter, ObfuscatedStrings.decrypt("A6FB7CE683EF"));
        ArgChecks.checkNotNull(flags, ObfuscatedStrings.decrypt("AFF072F589EF"));
        ArgChecks.checkNotNull(runner, ObfuscatedStrings.decrypt("B8F17AE292F4D781"));

        this.flags = flags;
        this.runner = runner;
    }

    @Override
    public boolean isEnabled() {
        return isMaskEnabled(runner.getSource().getConfigMask());
    }

    /**
     * The DetectionState must be non-null; the CONFIG bit is written from shouldBlock before the
     * result is recorded, so the bit reflects this state even if a later step throws.
     */
    public final void applyResult(DetectionState detectionState) {
        ArgChecks.checkNotNull(detectionState, ObfuscatedStrings.decrypt("B8F168F48AE9"));
        registerFlag(runner.getReporter(), 4);
        runner.onCode(runner.getSource().getConfigMask());

        setFlag(detectionState.shouldBlock());

        recordResult(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9FD76F48AFCCC805C")), detectionState);

        if (detectionState.isIncomplete()) {
            reportIncomplete(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9FD76F48AFCCC805C")), runner.getSource().getConfigMask());
        }

        // A blocking state both sets the CONFIG bit above and dispatches an event carrying the
        // config mask.
        if (detectionState.shouldBlock()) {
            runner.dispatchEvent(runner.getSource().getConfigMask(), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("AFF96EED87E9D79D")));
        }
    }

    /**
     * Writes only the CONFIG location: true for a blocking result and false otherwise, when called
     * from applyResult.
     */
    public final void setFlag(boolean lock) {
        flags.applyLocation(BitPosition.BitLocation.CONFIG, lock);
    }

    public static final class Marker {
    }

    public static final Marker MARKER = new Marker();
}
