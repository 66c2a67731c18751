/*
 * Thin wrapper that builds one PlatformState from the context and delegates to it, so each getInfo
 * call queries the policy service again.
 */
package security.core;

import android.content.Context;

/**
 * The storage encryption state for the device report, read on each call.
 */
public final class SystemInfoProvider {

    public final PlatformState platformState;

    public SystemInfoProvider(Context context) {
        platformState = new PlatformState(context);
    }

    public PlatformState.Status getInfo() {
        return platformState.read();
    }
}
