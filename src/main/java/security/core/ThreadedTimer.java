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

    public volatile long lastTime = System.currentTimeMillis();

    public ThreadedTimer(SecurityReporter reporter, BroadcastContract listener) {
        super(reporter);
        this.listener = listener;
    }

    private void scheduleCheck(String _str) {
        synchronized (this) {
            DetectionState _ret = super.evaluate(() -> runAsyncCheck(_str));
            publishResult(_ret);
        }
    }

    private DetectionState runAsyncCheck(String _str) {
        super.report(ObfuscatedStrings.decrypt(""), _str);
        return new DetectionState(false, true, true);
    }

    public void startAsync(String _str) {
        if (_str == null) {
            return;
        }

        new Thread(() -> this.scheduleCheck(_str)).start();
    }

    public final void periodicCheck() {
        synchronized (this) {
            DetectionState _ret = super.evaluate(this::checkNow);
            publishResult(_ret);
        }
    }

    public final void publishResult(DetectionState _ret) {
        recordResult(ObfuscatedStrings.decrypt(""), _ret);

        if (_ret.isIncomplete()) {
            reportIncomplete(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")), this.listener.getSource().getValue());
        }

        _ret.shouldBlock();
    }

    private DetectionState checkNow() {
        boolean stillValid = isStillValid();
        return new DetectionState(stillValid, true, true);
    }

    public final boolean isStillValid() {
        long _last = this.lastTime;
        long _curr = System.currentTimeMillis();
        if (_last > _curr) {
            // device time has changed
            ObfuscatedStrings.decrypt("");
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes(""));
            return true;
        } else if ((_curr - _last) > 10000) {
            String _msg = (ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")));
            super.report(ObfuscatedStrings.decrypt(""), _msg);
            return false;
        }
        return true;
    }

    public void touch() {
        this.lastTime = System.currentTimeMillis();
    }

    public void start() {
        this.executor = Executors.newScheduledThreadPool(1);
        this.future = this.executor.scheduleWithFixedDelay(this::periodicCheck, 15, 10, TimeUnit.SECONDS);
    }

    @Override
    public boolean isPeriodic() {
        return false;
    }

    @Override
    public void execute(Context _ctx) {
    }

    public void stop() {
        if (this.future != null) {
            this.future.cancel(true);
            this.future = null;
        }
        if (this.executor != null) {
            this.executor.shutdown();
        }
    }

}
