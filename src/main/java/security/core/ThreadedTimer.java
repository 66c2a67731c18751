/*
 * Detects when touch has not been called for more than ten seconds. start schedules periodicCheck
 * on one background thread, which compares lastTime with the clock. The result is published
 * through recordResult, plus reportIncomplete when the state is incomplete. startAsync instead
 * reports a given value from a new thread. Both paths synchronize on this instance, so only one
 * state is evaluated and published at a time. stop cancels the schedule and shuts the executor
 * down.
 */
package security.core;

import android.content.Context;

import com.zallador.talsec_security.security.runner.BroadcastContract;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ThreadedTimer extends BaseTask {

    public final BroadcastContract listener;
    public static final String TAG = ObfuscatedStrings.decrypt("");
    public static final String TAG_ENC = (ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")));

    public ScheduledExecutorService executor;
    public ScheduledFuture future;

    /**
     * Set at construction. It is volatile so that a touch from another thread is seen by the
     * scheduler thread.
     */
    public volatile long lastTime = System.currentTimeMillis();

    public ThreadedTimer(SecurityReporter reporter, BroadcastContract listener) {
        super(reporter);
        this.listener = listener;
    }

    private void scheduleCheck(String value) {
        synchronized (this) {
            DetectionState state = super.evaluate(() -> runAsyncCheck(value));
            publishResult(state);
        }
    }

    /**
     * Reports the value and returns the same fixed state that PeriodicRetryCheck applies.
     */
    private DetectionState runAsyncCheck(String value) {
        super.report(ObfuscatedStrings.decrypt(""), value);
        return new DetectionState(false, true, true);
    }

    public void startAsync(String value) {
        // A null value is ignored without starting a thread.
        if (value == null) {
            return;
        }

        new Thread(() -> this.scheduleCheck(value)).start();
    }

    public final void periodicCheck() {
        synchronized (this) {
            DetectionState state = super.evaluate(this::checkNow);
            publishResult(state);
        }
    }

    public final void publishResult(DetectionState state) {
        recordResult(ObfuscatedStrings.decrypt(""), state);

        if (state.isIncomplete()) {
            reportIncomplete(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")), this.listener.getSource().getValue());
        }

        state.shouldBlock();
    }

    private DetectionState checkNow() {
        boolean stillValid = isStillValid();
        return new DetectionState(stillValid, true, true);
    }

    public final boolean isStillValid() {
        long last = this.lastTime;
        long now = System.currentTimeMillis();
        // A clock that moved backwards still counts as valid, so no finding is raised for it.
        if (last > now) {
            // device time has changed
            ObfuscatedStrings.decrypt("");
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes(""));
            return true;
        } else if ((now - last) > 10000) {
            String message = (ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")));
            super.report(ObfuscatedStrings.decrypt(""), message);
            return false;
        }
        return true;
    }

    public void touch() {
        this.lastTime = System.currentTimeMillis();
    }

    public void start() {
        this.executor = Executors.newScheduledThreadPool(1);
        // The first run comes 15 seconds after start, then each later run 10 seconds after the
        // previous one ends, on a single thread.
        this.future = this.executor.scheduleWithFixedDelay(this::periodicCheck, 15, 10, TimeUnit.SECONDS);
    }

    @Override
    public boolean isPeriodic() {
        return false;
    }

    @Override
    public void execute(Context context) {
    }

    public void stop() {
        if (this.future != null) {
            // cancel(true) may interrupt a running check, and clearing the future lets stop be
            // called more than once.
            this.future.cancel(true);
            this.future = null;
        }
        if (this.executor != null) {
            this.executor.shutdown();
        }
    }

}
