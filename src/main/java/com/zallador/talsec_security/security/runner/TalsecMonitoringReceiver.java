/*
 * Listens for a single broadcast action and calls touch on the ThreadedTimer each time it arrives.
 * register must run before anything is received. The PeriodicReporter is only stored here.
 */
package com.zallador.talsec_security.security.runner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import security.core.ObfuscatedStrings;
import security.core.PeriodicReporter;
import security.core.ThreadedTimer;

/**
 * Receives the heartbeat that PeriodicReporter broadcasts and keeps the timer's watch alive.
 */
public final class TalsecMonitoringReceiver extends BroadcastReceiver {
    public final ThreadedTimer timer;
    public final PeriodicReporter reporter;

    /**
     * The context argument is not kept; register takes its own context.
     */
    public TalsecMonitoringReceiver(Context context, ThreadedTimer timer, PeriodicReporter reporter) {
        this.timer = timer;
        this.reporter = reporter;
    }

    public void register(Context context) {
        // The filter's action is the string decrypt returns at registration time.
        IntentFilter filter = new IntentFilter(ObfuscatedStrings.decrypt("FEA77FE3D6FEDADA1A49E1C9EDA193EDD3B17F9509E3A88F5F400B0061A9B5F2F2AC7FB8DEAF88D61A48E5CEBFF5C3BE8FB572C80EE4A8830F16515234A9B9FE"));
        // From API 33 (TIRAMISU), a receiver registered at run time must state whether it is
        // exported. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Older versions take no export flag.
            context.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the timer is touched; the intent's contents are ignored.
        timer.touch();
    }
}
