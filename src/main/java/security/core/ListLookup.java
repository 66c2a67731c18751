/*
 * Runs an external command and gathers its standard output into one trimmed string; find throws on
 * failure, while lookup folds both failure and empty output into null.
 */
package security.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs a command line and reads what it prints.
 */
public final class ListLookup {

    /**
     * The output of the command, trimmed; empty when it printed nothing. Throws when the command
     * cannot be run.
     */
    public static String find(String command) throws IOException {
        // Runtime.exec(String) splits the command on whitespace and starts no shell, so pipes,
        // quotes and redirections arrive as plain arguments.
        Process process = Runtime.getRuntime().exec(command);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            StringBuilder output = new StringBuilder();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                output.append(line).append('\n');
            }
            // Lines are joined with newlines and the outer whitespace is trimmed, so an output of
            // a and b on two lines becomes a, newline, b with no trailing newline.
            return output.toString().trim();
        } finally {
            // The process is destroyed even when reading throws.
            process.destroy();
        }
    }

    /**
     * As find, but null when the command printed nothing or could not be run.
     */
    public static String lookup(String command) {
        try {
            String value = find(command);
            return value.isEmpty() ? null : value;
        } catch (Exception e) {
            return null;
        }
    }
}
