/*
 * Static helpers that read device state for the checks; query delegates to ListLookup.lookup, so
 * failures and empty output both come back as null.
 */
package security.core;

import android.os.SystemProperties;

import java.io.File;

/**
 * Reads the device's state: the output of a command, a system property, the location of a binary.
 */
public final class SystemQuery {

    /**
     * The output of the command line, or null when it printed nothing or could not be run.
     */
    public static String query(String command) {
        return ListLookup.lookup(command);
    }

    /**
     * The system property as a number; 0 when it is unset or not a number.
     */
    public static Integer queryInt(String key) {
        // Boxed to Integer but never null, since the default 0 stands in for a missing or
        // unparsable value.
        return SystemProperties.getInt(key, 0);
    }

    /**
     * The binary of that name in the first entry of the search path that holds it, or null. Throws
     * when the search path is unset.
     */
    public static File resolve(String name) {
        // Directories are tried in search-path order and only a regular file matches, so a
        // directory bearing the name is skipped.
        for (String dir : System.getenv(ObfuscatedStrings.decrypt("9AD54FC9")).split(File.pathSeparator)) {
            File file = new File(dir, name);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }
}
