package app.security;

import java.security.SecureRandom;
import java.util.Random;

public abstract class RandomBytes {
    public static final Random random;

    /**
     * A null array is ignored; otherwise every byte is filled from SecureRandom.
     */
    public static void fillRandom(byte[] bArr) {
        if (bArr != null) {
            random.nextBytes(bArr);
        }
    }

    static {
        random = new SecureRandom();
    }
}
