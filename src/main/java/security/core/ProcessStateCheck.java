/*
 * Reports a finding through DetectionTask whenever the native layer says its state is active.
 */
package security.core;

import android.content.Context;

import com.zallador.talsec_security.security.runner.BroadcastContract;

/**
 * Detects a process whose state the native layer flags.
 */
public class ProcessStateCheck extends DetectionTask {
    public ProcessStateCheck(SecurityReporter reporter, BroadcastContract settings) {
        super(reporter, settings);
    }

    @Override
    public void execute(Context context) {
        // Inverted because clean means nothing was found: an active native state gives clean
        // false, which blocks.
        reportResult(evaluate(() -> new DetectionState(!NativeStatus.isNativeActive(), true, true)));
    }
}
