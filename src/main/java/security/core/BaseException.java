/*
 * Adds an int error code to a checked Exception; both constructors set the code and pass the
 * message and optional cause to Exception.
 */
package security.core;

/**
 * Base of the library's checked exceptions: an error code, a message and optionally a cause.
 */
public class BaseException extends Exception {

    public final int errorCode;

    public BaseException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public BaseException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
