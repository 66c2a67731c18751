/*
 * An exception carrying a numeric error code with a message and an optional cause, both passed
 * straight to BaseException.
 */
package security.core;

public class DetectionException extends BaseException {
    public DetectionException(int errorCode, String message) {
        super(errorCode, message);
    }

    public DetectionException(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
