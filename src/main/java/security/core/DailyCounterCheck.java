/*
 * Runs a rate-limited report. It clears counter A when stored time B is more than a day old,
 * reports and increments while the counter is below 10, and then applies the fixed
 * DetectionState(false, true, true) whether or not it reported.
 */
package security.core;

import android.content.Context;
import android.text.format.DateUtils;

import com.zallador.talsec_security.security.runner.BroadcastContract;

public class DailyCounterCheck extends StateCheckTask {

    public static final String CHECK_NAME = ObfuscatedStrings.decrypt("AEF16FE485E9DD8B");

    public final CheckCounterStore counterStore;

    public DailyCounterCheck(SecurityReporter runnerComponents, BroadcastContract securityEngine, CheckCounterStore counterStore) {
        super(runnerComponents, securityEngine);
        this.counterStore = counterStore;
    }

    public void runCheck() {
        long now = System.currentTimeMillis();

        // Reset the counter once more than a day has passed
        Long timeB = counterStore.getTimeB();
        // With no stored time the counter is never reset here.
        if (timeB != null && (now - timeB) > DateUtils.DAY_IN_MILLIS) {
            counterStore.resetCounterA();
        }

        if (counterStore.getCounterA() < 10) {
            counterStore.incrementCounterA();
            report(
                    ObfuscatedStrings.decrypt("AEF16FE485E9DD8B"),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BEE66EE4"))
            );
        }

        super.applyResult(new DetectionState(false, true, true));
    }

    @Override
    public void execute(Context context) {
        runCheck();
    }
}
