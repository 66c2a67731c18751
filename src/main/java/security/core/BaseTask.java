/*
 * Gives every check shared tooling: a guarded evaluate, a mapping from DetectionState to a stored
 * StatusRecord state, and buffers of findings, warnings and notes that reportIncomplete sends as
 * one event. A task is built in one of two modes: with a SecurityReporter, or with a BitFlagStore
 * and a BroadcastContract. The other mode's fields stay null, so recordResult and reportIncomplete
 * need the first mode and applyEnabled needs the second. The note methods and reportIncomplete
 * lock the task, so a note added by another thread is not lost between the flush and the reset.
 */
package security.core;

import android.content.Context;

import com.zallador.talsec_security.security.runner.BroadcastContract;
import com.zallador.talsec_security.security.runner.RunnerComponents;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every check: runs it safely, records its result and turns what it noted into an
 * incident report.
 */
public abstract class BaseTask implements SecurityCheck {

    public final SecurityReporter reporter;
    public final BitFlagStore flags;
    public final BroadcastContract runner;

    /**
     * Findings and warnings noted since the last incident report, and the writers of the other
     * notes (codes, certificates, lists).
     */
    public JSONObject findings = new JSONObject();
    /**
     * warnings also receives reportError notes.
     */
    public JSONObject warnings = new JSONObject();
    public List<JsonWritable> notes = new ArrayList<>();

    public BaseTask(SecurityReporter reporter) {
        this.reporter = reporter;
        this.flags = null;
        this.runner = null;
    }

    public BaseTask(BitFlagStore flags, BroadcastContract runner) {
        this.reporter = null;
        this.flags = flags;
        this.runner = runner;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Does nothing by default; subclasses override it.
     */
    @Override
    public void execute(Context context) {
    }

    public boolean isPeriodic() {
        return true;
    }

    public boolean isThreatDetected() {
        return false;
    }

    /**
     * A failing evaluation is noted as an error and gives a state whose third group is false.
     */
    public DetectionState evaluate(Supplier<DetectionState> evaluation) {
        try {
            return evaluation.get();
        } catch (RuntimeException e) {
            // The exception's class name is the key and its message the value; a null message is
            // stored as the string "null".
            reportError(e.getClass().getName(), String.valueOf(e.getMessage()));
            return new DetectionState(true, true, false);
        }
    }

    /**
     * A reaction of 0 does nothing, so the check is off; 1, null or any other value keeps it on.
     */
    public boolean isMaskEnabled(Integer reaction) {
        // Example: null gives true, 0 gives false and 3 gives true. The Integer is unboxed for !=
        // 0 only after the null test.
        return reaction == null || reaction != 0;
    }

    public void registerFlag(RunnerComponents.Reporter state, int bit) {
        state.report(bit);
    }

    public void recordResult(String name, DetectionState state) {
        // Blocking wins over incompleteness, so a state that both blocks and is incomplete is
        // stored as DETECTED.
        StatusRecord.State value = state.shouldBlock() ? StatusRecord.State.DETECTED
                : state.isIncomplete() ? StatusRecord.State.INCOMPLETE : StatusRecord.State.OK;
        reporter.getStatus().putValue(name, value, System.currentTimeMillis());
    }

    /**
     * Queues an incident report with everything noted since the last one.
     */
    public synchronized void reportIncomplete(String name, Integer reaction) {
        // The notes are copied and the findings added last, so the first list is notes then
        // findings; warnings go in a separate list.
        List<JsonWritable> first = new ArrayList<>(notes);
        first.add(new StringJsonEntry(name, findings));
        reporter.sendEvent(name, first, Collections.singletonList(new StringJsonEntry(name, warnings)));
        // New objects replace the old ones instead of clearing them, so notes added later do not
        // change what was handed to sendEvent.
        findings = new JSONObject();
        warnings = new JSONObject();
        notes = new ArrayList<>();
    }

    public synchronized void report(String key, String value) {
        accumulate(findings, key, value);
    }

    public synchronized void reportWarning(String key, String value) {
        accumulate(warnings, key, value);
    }

    public synchronized void reportError(String key, String value) {
        accumulate(warnings, key, value);
    }

    public synchronized void reportHashes(String key, List<String> hashes) {
        accumulate(findings, key, new JSONArray(hashes));
    }

    public synchronized void reportCodes(int[] codes) {
        notes.add(new IntArrayJsonWriter(codes));
    }

    public synchronized void reportCertificate(String key, X509Certificate certificate) {
        notes.add(new CertificateEntry(key, certificate));
    }

    public synchronized void reportCertificates(String key, List<X509Certificate> certificates) {
        notes.add(new CertificateListField(key, certificates));
    }

    public void applyEnabled(boolean enabled) {
        // Needs the flags constructor; MODE_ENABLED is bit 2 of byte 0.
        flags.applyLocation(BitPosition.BitLocation.MODE_ENABLED, enabled);
    }

    private static void accumulate(JSONObject json, String key, Object value) {
        try {
            // The first value for a key is stored as it is, and a second one turns the entry into
            // an array. Example: "a" then "b" under key k gives k: ["a","b"].
            json.accumulate(key, value);
        } catch (JSONException e) {
            // a null key is not noted
        }
    }
}
