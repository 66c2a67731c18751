/*
 * Check that reports only while a stored counter is low. runPeriodicCheck first clears counter B
 * when more than a day has passed since time A. It then reports and increments while the counter
 * is below ten. Either way it ends by applying a fixed DetectionState through the inherited
 * applyResult.
 */
package security.core;

import android.content.Context;
import android.text.format.DateUtils;

import com.zallador.talsec_security.security.runner.BroadcastContract;

public class PeriodicRetryCheck extends ExtendedCheck {
    public final CheckCounterStore retryState;
    public final static String TAG = ObfuscatedStrings.decrypt("");

    public PeriodicRetryCheck(SecurityReporter reporter, BroadcastContract runner, CheckCounterStore retryState) {
        super(reporter, runner);
        this.retryState = retryState;
    }

    @Override
    public void execute(Context context) {
        runPeriodicCheck();
    }

    public void runPeriodicCheck() {
        long now = System.currentTimeMillis();
        Long lastTimeA = this.retryState.getTimeA();
        // A null time A means no reset. With a day being 86,400,000 ms, a gap of 86,400,001 ms
        // clears the counter, while an exact day does not.
        if (lastTimeA != null && (now - lastTimeA) > DateUtils.DAY_IN_MILLIS) {
            this.retryState.resetCounterB();
        }

        int counterB = this.retryState.getCounterB();
        if (counterB < 10) {
            this.retryState.incrementCounterB();
            super.report(ObfuscatedStrings.decrypt(""), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")));
        }
        super.applyResult(new DetectionState(false, true, true));
    }
}
