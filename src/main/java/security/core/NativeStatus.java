/*
 * Exposes the native debugger probe through a static method; the INSTANCE singleton holds no
 * state, and isNativeActive does not use it.
 */
package security.core;

import com.zallador.talsec_security.security.Natives;

public final class NativeStatus {
    public static final NativeStatus INSTANCE = new NativeStatus();

    /**
     * Returns the native debugger probe directly.
     */
    public static final boolean isNativeActive() {

        return Natives.INSTANCE.isDebuggerConnected();
    }
}
