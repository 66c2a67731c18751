/*
 * Holds Entry, which adapts a SecurityConfig and the app's package name into the arrays and
 * strings the checks read.
 */
package com.zallador.talsec_security.security.runner;

import app.security.SecurityConfig;

public final class CheckDefinitions {

    /**
     * The app as the config describes it: id, certificate hashes, expected package names and
     * allowed stores.
     */
    public static final class Entry {
        public final SecurityConfig config;
        public final String[] packageNames;
        private final String packageName;

        public Entry(SecurityConfig config, String packageName) {
            this.config = config;
            this.packageName = packageName;
            // packageNames holds one element, the config's app id, and this array is what getPaths
            // returns.
            this.packageNames = new String[] {config.getAppId()};
        }

        public String getId() { return config.getAppId(); }

        /**
         * getItems and getHashes both return the config's certificate hashes.
         */
        public String[] getItems() { return config.getCertHashes(); }

        public String getDescription() { return config.getWatcherMail(); }

        /**
         * getDetail returns the package name given to the constructor, not a value from the
         * config.
         */
        public String getDetail() { return packageName; }

        public String[] getHashes() { return config.getCertHashes(); }

        public String[] getPaths() { return packageNames; }

        public String[] getExtras() { return config.getAllowedStores(); }
    }
}
