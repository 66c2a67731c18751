/*
 * Lazily creates one random UUID string the first time it is asked for and returns the same string
 * on every later call, using double-checked locking on the class.
 */
package security.core;

import java.util.UUID;

public abstract class InstallIdProvider {

    public static volatile String installId = null;

    public static String getInstallId() {
        String id = installId;
        // The volatile read lets later calls skip the lock once the id is set; the second read
        // under the lock stops two threads from creating different ids.
        if (id == null) {
            synchronized (InstallIdProvider.class) {
                id = installId;
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    installId = id;
                }
            }
        }
        return id;
    }
}
