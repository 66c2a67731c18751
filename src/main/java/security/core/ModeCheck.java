/*
 * A mode-mask check that follows the same pattern as ConfigCheck: isEnabled follows the mode mask,
 * and applyResult registers flag 16, notifies onCode, records the result, reports an incomplete
 * run and dispatches an event when blocking. applyResult writes no bit itself; MODE_LOCK and
 * MODE_ENABLED in the shared BitFlagStore are set by the separate setLocked and setEnabledFlag
 * calls. The constructor does no null checks.
 */
package security.core;

import com.zallador.talsec_security.security.runner.BroadcastContract;

public abstract class ModeCheck extends BaseTask {

    public static final String MODULE_NAME = ObfuscatedStrings.decrypt("BEF576F183EF");
    public static final String LABEL = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABE46BC888E9DD885C17F387"));

    public final BitFlagStore flags;
    public final BroadcastContract runner;

    public ModeCheck(SecurityReporter reporter, BitFlagStore flags, BroadcastContract runner) {
        super(reporter);
        this.flags = flags;
        this.runner = runner;
    }

    @Override
    public boolean isEnabled() {
        return isMaskEnabled(runner.getSource().getModeMask());
    }

    public void applyResult(DetectionState state) {
        registerFlag(runner.getReporter(), 16);
        runner.onCode(runner.getSource().getModeMask());

        recordResult(ObfuscatedStrings.decrypt("ABE46BC888E9DD885C17F387"), state);

        if (state.isIncomplete()) {
            reportIncomplete(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABE46BC888E9DD885C17F387")), runner.getSource().getModeMask());
        }

        if (state.shouldBlock()) {
            runner.dispatchEvent(runner.getSource().getModeMask(), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BEF576F183EF")));
        }
    }

    /**
     * The lock and enabled flags live in two separate locations, so each can be set independently
     * of the other.
     */
    public void setLocked(boolean lock) {
        flags.applyLocation(BitPosition.BitLocation.MODE_LOCK, lock);
    }

    public void setEnabledFlag(boolean status) {
        flags.applyLocation(BitPosition.BitLocation.MODE_ENABLED, status);
    }
}
