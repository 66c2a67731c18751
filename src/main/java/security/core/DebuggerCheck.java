/*
 * Runs debugging-related checks on the app and hands the combined result to the ThreatCheck base
 * class. collectState calls each check in turn, and a check that finds something calls reportIssue
 * itself. The booleans are folded into a DetectionState, which runChecks stores and dispatches.
 * execute delegates to checkAll, which wraps collectState in the base class's evaluate before
 * calling runChecks.
 */
package security.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import com.zallador.talsec_security.security.runner.BroadcastContract;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class DebuggerCheck extends ThreatCheck {

    public DebuggerCheck(SecurityReporter reporter, BitFlagStore preferences, BroadcastContract checker) {
        super(reporter, preferences, checker);
    }

    private DetectionState collectState(Context context) {
        boolean detected;
        detected = this.checkDebuggerConnected();
        // Uses |= rather than || so every check still runs, and reports, after an earlier one has
        // already matched.
        detected |= this.checkDebuggable(context);
        detected |= this.isHookDetected();
        boolean incomplete = false;
        // The file check only marks the state incomplete, never detected; DetectionState receives
        // the negations of both flags.
        incomplete |= this.checkFileValue();
        return new DetectionState(!detected, !incomplete, true);
    }

    public void checkAll(Context context) {
        super.runChecks(this.evaluate(() -> this.collectState(context)));
    }

    /**
     * Reads a file line by line and reports an issue if the value after the
     * searched prefix is greater than zero.
     */
    public final boolean checkFileValue() {
        BufferedReader br = null;
        String line;
        final String prefix = ObfuscatedStrings.decrypt("9EE67AE283EFE8864A");
        try {
            br = new BufferedReader(
                    new InputStreamReader(
                            new FileInputStream(
                                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("E5E469EE85B2CB8A4218A88DA9F284AFC4"))
                            )
                    ), 1000
            );

            while ((line = br.readLine()) != null) {
                if (line.length() > prefix.length()) {
                    // The prefix match ignores case. The value starts one character past the
                    // prefix, skipping a separator, and is then trimmed and parsed with
                    // Integer.decode, which also accepts hex such as 0x1F. For example, with
                    // prefix "P" and the line "P:\t42", the substring is "\t42", which parses to
                    // 42; since that is above 0, the issue is reported.
                    if (line.substring(0, prefix.length()).equalsIgnoreCase(prefix)) {
                        if (Integer.decode(line.substring(prefix.length() + 1).trim()) > 0) {
                            this.reportIssue(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A2F568D594FCDB8A5C2EEE9A")));
                            return true;
                        }

                        // Only the first line that starts with the prefix is examined; a value of
                        // zero or less ends the scan and leads to false.
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            // file could not be read or the value has an unexpected format
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached when no matching line has a positive value, or when opening, reading or parsing
        // threw; each of these counts as not found.
        return false;
    }

    public final boolean isHookDetected() {
        return false;
    }


    public final boolean checkDebuggerConnected() {
        if (Debug.isDebuggerConnected()) {
            this.reportIssue(ObfuscatedStrings.decrypt("A3E75FE484E8DF884B0CC491B3FD95B9C3E022"));
            return true;
        }
        return false;
    }

    @Override
    public void execute(Context ctx) {
        this.checkAll(ctx);
    }

    public final boolean checkDebuggable(Context context) {
        // Tests the debuggable bit in the app's own ApplicationInfo flags; any non-zero result of
        // the AND counts as detected.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            this.reportIssue(ObfuscatedStrings.decrypt("A3E75AF196F1D18C4F0AEE91B3D59CBBD0C028CC5CBCFED2"));
            return true;
        }
        return false;
    }
}
