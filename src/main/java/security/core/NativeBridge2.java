package security.core;

import com.zallador.talsec_security.security.Natives;

public final class NativeBridge2 {
    public static final NativeBridge2 INSTANCE = new NativeBridge2();

    /**
     * Passes six strings to the native call and returns its byte array unchanged.
     */
    public static final byte[] callNativeBytes(String first, String second, String third, String fourth, String fifth, String sixth) {

        return Natives.INSTANCE.e(first, second, third, fourth, fifth, sixth);
    }
}
