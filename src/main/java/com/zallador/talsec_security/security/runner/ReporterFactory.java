/*
 * Builds the ReporterHandle from a SecurityConfig in one static step.
 */
package com.zallador.talsec_security.security.runner;

import app.security.SecurityConfig;

public final class ReporterFactory {

    /**
     * Every check broadcasts what it detects; killOnBypass raises the security level.
     */
    public static ReporterHandle create(SecurityConfig config) {
        // The reaction is always 1, and the security level is 3 with killOnBypass or 1 without.
        ReporterHandle.ReportSource source = new ReporterHandle.ReportSource(1, config.isKillOnBypass() ? 3 : 1);
        // sendReports is fixed at true, so every Settings flag that reads it is on.
        ReporterHandle.Settings settings = new ReporterHandle.Settings(config.getAppId(), config.getWatcherMail(), true);
        // The failure key is the app id.
        return new ReporterHandle(source, settings, config.getAppId());
    }
}
