/*
 * Process-wide holder for one SecurityRunner. The first getInstance call builds the shared
 * storage, a reporter from the config and the check context, then constructs the runner, which
 * begins its own work at once. The start and stop methods only forward to the runner.
 */
package com.zallador.talsec_security.security.runner;

import security.core.BitPosition;
import core.DefaultCheckContext;
import security.core.SecurityComponents;

import app.security.SecurityConfig;

import android.content.Context;

/**
 * Singleton manager for security runner.
 * Controls lifecycle and provides global access point.
 */
public final class RunnerManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager to
     * other threads.
     */
    public static volatile RunnerManager instance;

    public final SecurityRunner runner;
    public final BitPosition storage;

    public RunnerManager(Context context, SecurityConfig config) {
        SecurityComponents components = new SecurityComponents(context);
        storage = new BitPosition(components.getStorage());
        ReporterHandle reporter = ReporterFactory.create(config);
        DefaultCheckContext checkContext = DefaultCheckContext.getInstance(components, config, context, reporter.getSettings());

        // Security orchestrator
        runner = new SecurityRunner(
                context,
                storage.getFlagStore(),
                components.getStorage().getDeviceId(),
                checkContext,
                reporter,
                config
        );
    }

    public static RunnerManager getInstance(Context context, SecurityConfig config) {
        // Only the first call's context and config are used; later calls return the same instance
        // and ignore their arguments.
        if (instance == null) {
            synchronized (RunnerManager.class) {
                if (instance == null) {
                    instance = new RunnerManager(context, config);
                }
            }
        }
        return instance;
    }

    /**
     * Stop all security operations.
     */
    public void stop() {
        if (runner != null) {
            runner.stop();
        }
    }

    /**
     * Start security runner.
     */
    public void start() {
        if (runner != null) {
            runner.start();
        }
    }
}
