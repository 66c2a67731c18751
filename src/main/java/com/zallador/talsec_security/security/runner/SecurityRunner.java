/*
 * Wires the security checks together and starts them as a side effect of construction. It loads a
 * native library when the class loads and builds a periodic device-state reporter, a security
 * reporter, a report manager and a timer. The timer is linked to the manager's start and stop
 * events. Construction then runs the enabled checks on the calling thread, starts initialization
 * and a second pass on background threads, and schedules a recurring worker. The start and stop
 * methods only post the manager's events.
 */
package com.zallador.talsec_security.security.runner;

import security.core.BitFlagStore;
import security.core.CheckContext;
import security.core.DeviceInfoCollector;
import security.core.DeviceInfoLists;
import core.EmulatorCheck;
import security.core.ObfuscatedStrings;
import security.core.PeriodicReporter;
import security.core.ReportManager;
import core.ResultLookup;
import security.core.SecurityCheck;
import security.core.SecurityEngine;
import security.core.SecurityInitTask;
import security.core.SecurityReporter;
import security.core.ThreadedTimer;

import app.security.SecurityConfig;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Main security orchestration layer.
 *
 * Starts interval to periodically run security checks and send reports to the reporter.
 *
 */
public final class SecurityRunner implements ResultLookup {
    static {
        // Runs once when the class is first loaded, before any constructor, so the native library
        // is loaded before anything below is built.
        System.loadLibrary(ObfuscatedStrings.decrypt("B9F178F494F4CC96"));
    }

    public final ReportManager controller;
    public final SecurityReporter monitor;
    public final PeriodicReporter deviceState;
    public final TalsecMonitoringReceiver receiver;
    public final Context context;
    /**
     * Static, so a second runner would overwrite the handle to the first runner's schedule.
     */
    public static ScheduledFuture refreshTask;

    public SecurityRunner(
            Context appReinforcementContext,
            BitFlagStore bitFlagStore,
            String identifier,
            CheckContext checkContext,
            ReporterHandle reporter,
            SecurityConfig appReinforcementConfig
    ) {
        context = appReinforcementContext;

        deviceState = new PeriodicReporter(appReinforcementContext);

        RunnerComponents components = new RunnerComponents(new DeviceInfoCollector(appReinforcementContext), deviceState);

        monitor = new SecurityReporter(checkContext, components, identifier, reporter, this);
        // This local sender is shared by the controller and the timer.
        BroadcastSender sender = new BroadcastSender(appReinforcementContext, reporter.getReportSource(), deviceState);
        controller = new ReportManager(appReinforcementContext, bitFlagStore, monitor, checkContext, reporter, sender);


        ThreadedTimer threadedTimer = new ThreadedTimer(monitor, sender);
        // The timer is started and stopped only through these events, so this runner's start and
        // stop control it.
        controller.startEvent.on(threadedTimer::start);
        controller.stopEvent.on(threadedTimer::stop);
        this.receiver = new TalsecMonitoringReceiver(appReinforcementContext, threadedTimer, deviceState);
        // Registered in the constructor rather than in start, so the receiver is active from
        // construction onward.
        this.receiver.register(appReinforcementContext);

        deviceState.start();

        // Startup tasks run on the calling thread, while initialization and cleanup each get a new
        // thread. Those two may therefore finish in either order.
        runStartupTasks(appReinforcementContext);
        initializeAsync(appReinforcementContext, appReinforcementConfig);
        schedulePeriodicTask(appReinforcementContext);
        cleanupAsync(appReinforcementContext);
    }

    public final void runStartupTasks(Context appReinforcementContext) {
        for (SecurityCheck securityCheck : controller.getMonitors()) {
            if (securityCheck != null) {
                if (securityCheck.isEnabled()) {
                    securityCheck.execute(appReinforcementContext);
                }
            }
        }
    }

    public final void initializeAsync(Context appReinforcementContext, SecurityConfig appReinforcementConfig) {
        new Thread(() -> initialize(appReinforcementContext, appReinforcementConfig)).start();
    }

    public final void cleanupAsync(Context appReinforcementContext) {
        new Thread(() -> cleanup(appReinforcementContext)).start();
    }

    public final Runnable createWorker(Context context) {
        return new SecurityInitTask(controller, context);
    }

    /**
     * Schedules worker to run every 3 minutes with 3-minute initial delay.
     *
     * @param appReinforcementContext The application context to pass to SecurityInitTask
     */
    public final void schedulePeriodicTask(Context appReinforcementContext) {
        Runnable task = createWorker(appReinforcementContext);
        // A single-thread pool with a fixed delay means runs never overlap. Each run starts 180
        // seconds after the previous one finishes, so the first run comes at 180 s and later runs
        // drift if one is slow.
        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

        refreshTask = scheduler.scheduleWithFixedDelay(
                task,
                180,  // Initial delay of 3 minutes
                180,  // Period between runs of 3 minutes
                TimeUnit.SECONDS
        );
    }

    private void initialize(Context appReinforcementContext, SecurityConfig appReinforcementConfig) {
        SecurityEngine.INSTANCE.init(appReinforcementContext);

        DeviceInfoLists deviceInfoLists = DeviceInfoLists.create(appReinforcementConfig);
        // Checks start with lists built from the config. The emulator check, if the manager has
        // one, is started afterwards on this same background thread.
        controller.startChecks(deviceInfoLists, null);
        EmulatorCheck emulatorCheck = controller.emulatorCheck;
        if (emulatorCheck != null) {
            emulatorCheck.start(appReinforcementContext);
        }
    }

    private void cleanup(Context appReinforcementContext) {
        // The complement of runStartupTasks: only non-null checks that are disabled are executed
        // here. Device info is reported after the loop finishes.
        for (SecurityCheck securityCheck : controller.getMonitors()) {
            if (securityCheck != null) {
                if (!securityCheck.isEnabled()) {
                    securityCheck.execute(appReinforcementContext);
                }
            }
        }
        monitor.reportDeviceInfo(appReinforcementContext);
    }

    public void start() {
        controller.startEvent.post();
    }

    public void stop() {
        controller.stopEvent.post();
    }


    @Override
    public String lookup(String s) {
        // Returns null for any key.
        return null;
    }
}
