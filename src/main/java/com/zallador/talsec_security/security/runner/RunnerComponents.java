package com.zallador.talsec_security.security.runner;

import security.core.DeviceInfoCollector;

/**
 * Holds the device info collector and the reporter used by the security runner.
 * Defines the interfaces shared by the monitoring implementations.
 */
public class RunnerComponents {

    /**
     * Both fields are final and set only in the constructor, so the getters always return the
     * references passed in.
     */
    public final DeviceInfoCollector info;
    public final Reporter reporter;

    public RunnerComponents(DeviceInfoCollector info, Reporter reporter) {
        this.info = info;
        this.reporter = reporter;
    }

    public DeviceInfoCollector getInfo() {
        return info;
    }

    public Reporter getReporter() {
        return reporter;
    }

    /**
     * Common interface for device state reporting.
     */
    public interface Reporter {
        /**
         * SecurityRunner passes a PeriodicReporter as this Reporter, so it receives these integer
         * event codes.
         */
        void report(int eventType);

        String getName();

        String getVersion();
    }

    /**
     * Common interface for tasks.
     */
    public interface Task {
        void run();
    }
}
