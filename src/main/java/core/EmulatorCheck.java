/*
 * Wraps an EnvironmentScanner; start forwards the given context straight to its execute.
 */
package core;

import android.content.Context;

import security.core.EnvironmentScanner;

/**
 * Runs the environment scan (emulator and device traits) once the malware lists are handled.
 */
public final class EmulatorCheck {
    public final EnvironmentScanner scanner;

    public EmulatorCheck(EnvironmentScanner scanner) {
        this.scanner = scanner;
    }

    public void start(Context context) {
        scanner.execute(context);
    }
}
