/*
 * Bundles the four config lists that ReportManager.startChecks scans installed packages against;
 * any list may be null, and findReason then skips that rule.
 */
package security.core;

import app.security.SecurityConfig;

/**
 * The config's lists that the installed packages are scanned against.
 */
public final class DeviceInfoLists {
    public final String[] blacklistedApps;
    public final String[] whitelistedApps;
    /**
     * Each inner array is read as a package name at index 0 and a certificate hash at index 1, so
     * it needs at least two entries.
     */
    public final String[][] hashPairs;
    public final String[] suspiciousFiles;

    public DeviceInfoLists(String[] blacklistedApps, String[] whitelistedApps, String[][] hashPairs, String[] suspiciousFiles) {
        this.blacklistedApps = blacklistedApps;
        this.whitelistedApps = whitelistedApps;
        this.hashPairs = hashPairs;
        this.suspiciousFiles = suspiciousFiles;
    }

    /**
     * Stores the arrays the config getters return as they are; no copy is made here.
     */
    public static DeviceInfoLists create(SecurityConfig config) {
        return new DeviceInfoLists(config.getBlacklistedApps(), config.getWhitelistedApps(), config.getHashPairs(),
                config.getSuspiciousFiles());
    }
}
