/*
 * Holds what the runner reads from the config in three parts. A ReportSource carries one reaction
 * value and a security level. A Settings carries the app id, the watcher mail and one send flag. A
 * failure key string completes the set. All fields are final and set only in constructors.
 */
package com.zallador.talsec_security.security.runner;

/**
 * What the runner takes from the config: the reaction of each check and the report settings.
 */
public final class ReporterHandle {

    public final ReportSource reportSource;
    public final Settings settings;
    public final String failureKey;

    public ReporterHandle(ReportSource reportSource, Settings settings, String failureKey) {
        this.reportSource = reportSource;
        this.settings = settings;
        this.failureKey = failureKey;
    }

    public ReportSource getReportSource() {
        return reportSource;
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * The key that reports carry for the failure they describe.
     */
    public String getFailureKey() {
        return failureKey;
    }

    /**
     * The reaction of each check: 0 = nothing, 1 or null = broadcast.
     */
    public static final class ReportSource {
        /**
         * Every flag and mask accessor below returns this same reaction, so the checks cannot be
         * set apart from one another through ReportSource.
         */
        public final Integer reaction;
        /**
         * The security level is the only value here kept apart from the reaction.
         */
        public final Integer securityLevel;

        public ReportSource(Integer reaction, Integer securityLevel) {
            this.reaction = reaction;
            this.securityLevel = securityLevel;
        }

        public Integer threatFlag() { return reaction; }

        public Integer deviceFlag() { return reaction; }

        public Integer getThreatMask() { return reaction; }

        public Integer getConfigMask() { return reaction; }

        public Integer getModeMask() { return reaction; }

        public Integer getExtendedMask() { return reaction; }

        public Integer getKey() { return reaction; }

        public Integer getId() { return reaction; }

        public Integer getValue() { return reaction; }

        public Integer getResultMask() { return reaction; }

        public Integer getEventMask() { return reaction; }

        public Integer getSecurityLevel() { return securityLevel; }
    }

    /**
     * The app id and the watcher mail; whether reports are sent, whether device reports list the
     * accessibility services, and whether sent reports carry their hash.
     */
    public static final class Settings {
        public final String appId;
        public final String watcherMail;
        /**
         * All three boolean accessors return this one value, so turning it off stops sending, the
         * accessibility listing and report hashes together.
         */
        public final boolean sendReports;

        public Settings(String appId, String watcherMail, boolean sendReports) {
            this.appId = appId;
            this.watcherMail = watcherMail;
            this.sendReports = sendReports;
        }

        public String getAppId() { return appId; }

        public String getWatcherMail() { return watcherMail; }

        public boolean shouldSendReports() { return sendReports; }

        public boolean listsAccessibilityServices() { return sendReports; }

        public boolean carriesReportHash() { return sendReports; }
    }
}
