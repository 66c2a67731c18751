/*
 * Settings for the security runtime, assembled with SecurityConfigBuilder. The builder takes the
 * required app id and certificate hashes, chained setters add the optional lists and flags, and
 * build passes the builder to the SecurityConfig constructor. That constructor rejects a null app
 * id and checks each certificate hash before copying every field into final fields.
 */
package app.security;

import security.core.ObfuscatedStrings;

import android.util.Base64;

public class SecurityConfig {
    public final String appId;
    public final String[] certHashes;
    public final String watcherMail;
    public final String[] allowedStores;
    public final String[] blacklistedApps;
    public final String[] whitelistedApps;
    public final String[][] hashPairs;
    public final String[] suspiciousFiles;
    /**
     * Defaults to true through the builder unless setKillOnBypass(false) is called.
     */
    public final boolean killOnBypass;

    /**
     * Optional fields stay null unless their setter is called, and each setter returns the builder
     * so calls can be chained.
     */
    public static class SecurityConfigBuilder {
        public final String appId;
        public final String[] certHashes;
        public String watcherMail;
        public String[] allowedStores;
        public String[] blacklistedApps;
        public String[] whitelistedApps;
        public String[][] hashPairs;
        public String[] suspiciousFiles;
        public boolean killOnBypass = true;

        /**
         * Nothing is checked here; validation happens when build calls the SecurityConfig
         * constructor.
         */
        public SecurityConfigBuilder(String appId, String[] certHashes) {
           this.appId = appId;
           this.certHashes = certHashes;
    }

    public SecurityConfigBuilder setAllowedStores(String[] allowedStores) {
        this.allowedStores = allowedStores;
        return this;
    }

    public SecurityConfigBuilder setBlacklistedApps(String[] blacklistedApps) {
        this.blacklistedApps = blacklistedApps;
        return this;
    }

    public SecurityConfigBuilder setWhitelistedApps(String[] whitelistedApps) {
        this.whitelistedApps = whitelistedApps;
        return this;
    }

    public SecurityConfigBuilder setKillOnBypass(boolean killOnBypass) {
        this.killOnBypass = killOnBypass;
        return this;
    }

    public SecurityConfigBuilder setSuspiciousFiles(String[] suspiciousFiles) {
        this.suspiciousFiles = suspiciousFiles;
        return this;
    }

    public SecurityConfigBuilder setHashPairs(String[][] hashPairs) {
        this.hashPairs = hashPairs;
        return this;
    }

    public SecurityConfigBuilder setWatcherMail(String watcherMail) {
        this.watcherMail = watcherMail;
        return this;
    }

    /**
     * Throws IllegalArgumentException if the app id is null or if any hash fails validateHashes.
     */
    public SecurityConfig build() {
        return new SecurityConfig(this);
    }
    }

    public SecurityConfig(SecurityConfigBuilder builder) {
        // The app id is checked before the hashes, so a config missing both reports the app id
        // problem.
        if (builder.appId == null) {
            throw new IllegalArgumentException(ObfuscatedStrings.decrypt("8FEC6BE485E9DD8B7E1FE495BCF49594D6E8238D57A3BBD84B4E054A"));
        } else {
            validateHashes(builder.certHashes);
        }
        this.appId = builder.appId;
        // Arrays are kept by reference, so a later change to a caller's array shows through the
        // getters.
        this.certHashes = builder.certHashes;
        this.watcherMail = builder.watcherMail;
        this.allowedStores = builder.allowedStores;
        this.blacklistedApps = builder.blacklistedApps;
        this.whitelistedApps = builder.whitelistedApps;
        this.hashPairs = builder.hashPairs;
        this.suspiciousFiles = builder.suspiciousFiles;
        this.killOnBypass = builder.killOnBypass;
    }

    // Each hash must be Base64 (NO_WRAP) text that decodes to exactly 32 bytes.
    public static void validateHashes(String[] hashes) {
        // A null or empty array skips this block and reaches the throw at the end, so at least one
        // hash is required. For example, 44 Base64 characters ending in one '=' decode to 32 bytes
        // and pass, while a 64-character hex digest decodes to 48 bytes and fails.
        if (hashes != null && hashes.length != 0) {
            for (String hash : hashes) {
                try {
                    // Base64.decode throws IllegalArgumentException when the text is not valid
                    // Base64.
                    if (Base64.decode(hash, Base64.NO_WRAP).length != 32) {
                        throw new IllegalArgumentException(ObfuscatedStrings.decrypt("8FEC6BE485E9DD8B0E2DEE99B3FA9EBD97C623DF4AB9FDDF5D431D017282E1B9A2F168A185F2D69B4F17E9DEB4FD86BBDBEC228D5BBEEFC4470C49213CBEF2B3EAA8") + hash + ObfuscatedStrings.decrypt("F4B472F2C6F3D79B0E2DCFBFF0A1C5EC97F723DD4CB5E8D3505608103BA5EEEAA5F23BF58EF8989C4719E997B3F4D0B9D2F732C458B9F8D74A47490D3CEAC2ABB9F12DB5C8"));
                    }
                } catch (IllegalArgumentException ex) {
                    // Both invalid Base64 and a wrong length end here, because the length
                    // exception thrown inside the try is also an IllegalArgumentException; it
                    // becomes the cause of this one.
                    throw new IllegalArgumentException(ObfuscatedStrings.decrypt("8FEC6BE485E9DD8B0E2DEE99B3FA9EBD97C623DF4AB9FDDF5D431D017282E1B9A2F168A185F2D69B4F17E9DEB4FD86BBDBEC228D5BBEEFC4470C49213CBEF2B3EAA8") + hash + ObfuscatedStrings.decrypt("F4B472F2C6F3D79B0E17E9DE9FF283BF81B166CB51A2F698"), ex);
                }
            }
            // Reached only after every hash has decoded to 32 bytes.
            return;
        }
        throw new IllegalArgumentException(ObfuscatedStrings.decrypt("8FEC6BE485E9DD8B0E2DEE99B3FA9EBD97C623DF4AB9FDDF5D431D017282E1B9A2F168A187EFDDCF4011F3DEB9F696B3D9E0228D57BEBBE25F4E1A013189EFA4ACFD7C"));
    }

    public String[] getWhitelistedApps() {
        return this.whitelistedApps;
    }

    public String[] getBlacklistedApps() {
        return this.blacklistedApps;
    }

    public String getAppId() {
        return this.appId;
    }

    public String[] getCertHashes() {
        return this.certHashes;
    }

    public String[] getAllowedStores() {
        return this.allowedStores;
    }

    public String[][] getHashPairs() {
        return this.hashPairs;
    }

    public String getWatcherMail() {
        return this.watcherMail;
    }

    public String[] getSuspiciousFiles() {
        return this.suspiciousFiles;
    }

    public boolean isKillOnBypass() {
        return this.killOnBypass;
    }
}
