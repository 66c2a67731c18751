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
    public String d() {
        return failureKey;
    }

    /**
     * The reaction of each check: 0 = nothing, 1 or null = broadcast.
     */
    public static final class ReportSource {
        public final Integer reaction;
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

        public Integer d() { return reaction; }

        public Integer h() { return reaction; }

        public Integer getSecurityLevel() { return securityLevel; }
    }

    /**
     * a(): the app id, e(): the watcher mail; b(): reports are sent, c(): device reports list the
     * accessibility services, d(): sent reports carry their hash.
     */
    public static final class Settings {
        public final String appId;
        public final String watcherMail;
        public final boolean sendReports;

        public Settings(String appId, String watcherMail, boolean sendReports) {
            this.appId = appId;
            this.watcherMail = watcherMail;
            this.sendReports = sendReports;
        }

        public String a() { return appId; }

        public String e() { return watcherMail; }

        public boolean b() { return sendReports; }

        public boolean c() { return sendReports; }

        public boolean d() { return sendReports; }
    }
}
