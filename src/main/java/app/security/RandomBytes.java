/*
 * Fills caller-supplied byte arrays from one shared SecureRandom and skips null arrays.
 */
package app.security;

import java.security.SecureRandom;
import java.util.Random;

public abstract class RandomBytes {
    public static final Random random;

    public static void fillRandom(byte[] bytes) {
        if (bytes != null) {
            random.nextBytes(bytes);
        }
    }

    static {
        random = new SecureRandom();
    }
}
