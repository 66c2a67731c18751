/*
 * Creates one DeviceIdStore per instance at construction and hands out the same store on every
 * getStorage call.
 */
package security.core;

import android.content.Context;

/**
 * The stores the runner is built on.
 */
public final class SecurityComponents {
    public final DeviceIdStore storage;

    public SecurityComponents(Context context) {
        this.storage = new DeviceIdStore(context);
    }

    public DeviceIdStore getStorage() {
        return storage;
    }
}
