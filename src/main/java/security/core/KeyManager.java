package security.core;

/**
 * A key in the platform keystore whose state can be checked.
 */
public interface KeyManager {

    /**
     * @return {@code true} if the key is usable and protected as required
     * @throws DetectionException if the key cannot be loaded or does not match its configuration
     */
    boolean isKeyValid() throws DetectionException;
}
