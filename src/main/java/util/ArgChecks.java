/*
 * Holds a static null check that throws NullPointerException carrying the argument's name; the
 * private constructor blocks instances.
 */
package util;

/**
 * Argument checks shared by the security classes.
 */
public final class ArgChecks {

    private ArgChecks() {
    }

    /**
     * Throws NullPointerException naming the argument when value is null.
     */
    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name);
        }
    }
}
