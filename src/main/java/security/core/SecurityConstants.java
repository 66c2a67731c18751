package security.core;

/**
 * The lists the root checks iterate. Their entries are hidden strings; a list whose entries the
 * code does not show is empty.
 */
public final class SecurityConstants {

    /**
     * Package names matched only in strict mode, reported as warnings.
     */
    public static final String[] STRICT_APP_NAMES = {};

    /**
     * Package names of root apps: installed, running, named by a command or used recently.
     */
    public static final String[] ROOT_APP_NAMES = {};

    /**
     * File names of the root binary, looked up in each of BINARY_DIRECTORIES.
     */
    public static final String[] BINARY_NAMES = {
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9E1"))
    };

    /**
     * Commands that print something when given the name of a binary that is present.
     */
    public static final String[] LOOKUP_PREFIXES = {};

    /**
     * Files whose presence marks a rooted device.
     */
    public static final String[] ROOT_FILE_PATHS = {};

    /**
     * Directories (with their trailing separator) where a root binary may be placed.
     */
    public static final String[] BINARY_DIRECTORIES = {};

    /**
     * System paths that the app must not be able to write to.
     */
    public static final String[] PROTECTED_PATHS = {};
}
