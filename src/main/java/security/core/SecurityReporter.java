/*
 * Builds report objects from the shared check context and runner components, then hands them to a
 * ReportQueue that sends them through a native call. queueEvent sends its report at once on the
 * calling thread. sendEvent and reportDeviceInfo add theirs to a list that a background scheduler
 * drains every five seconds. The runner's settings, read at send time, decide whether a report
 * leaves at all and whether a hash of its JSON goes with it.
 */
package security.core;

import android.content.Context;
import android.util.Base64;

import com.zallador.talsec_security.security.runner.ReporterHandle;
import com.zallador.talsec_security.security.runner.RunnerComponents;

import core.ResultLookup;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public final class SecurityReporter {

    public final CheckContext settings;
    public final boolean hasKey;
    public final ReportQueue queue;
    public final RunnerComponents runner;
    public final ReporterHandle runnerInfo;

    public SecurityReporter(CheckContext settings, RunnerComponents runner, String appKey, ReporterHandle runnerInfo, ResultLookup encoder) {
        this.settings = settings;
        // Only whether a key exists is kept here. The key itself goes to the queue, which passes
        // it to the native call.
        this.hasKey = appKey != null;
        this.runner = runner;
        this.runnerInfo = runnerInfo;
        this.queue = new ReportQueue(runnerInfo, appKey, encoder);
    }

    public void reportDeviceInfo(Context context) {
        // Enabled accessibility service packages are gathered only when the runner settings ask
        // for them. Otherwise the report is built with null.
        Set<String> enabledServices = isEnabled() ? AccessibilityServicesCheck.getEnabledServicePackages(context) : null;
        ExtendedReport report = new AccessibilityServicesCheck(settings, runner, settings.getResults(), enabledServices,
                runnerInfo.getFailureKey(), hasKey);
        queue.addItem(report);
    }

    public void queueEvent(String className, List<JsonWritable> additionalValues, List<JsonWritable> additionalValuesId) {
        ExtendedReport report = new ReportEntry(settings, runner, className, additionalValues,
                additionalValuesId, settings.getResults(), runnerInfo.getFailureKey(), hasKey);
        // This sends synchronously on the caller's thread. sendEvent builds the same entry but
        // defers it to the next flush.
        queue.sendItem(report);
    }

    public CheckResultMap getStatus() {
        return settings.getResults();
    }

    public void sendEvent(String className, List<JsonWritable> additionalValues, List<JsonWritable> additionalValuesId) {
        ExtendedReport report = new ReportEntry(settings, runner, className, additionalValues,
                additionalValuesId, settings.getResults(), runnerInfo.getFailureKey(), hasKey);
        queue.addItem(report);
    }

    public boolean isEnabled() {
        return runnerInfo.getSettings().listsAccessibilityServices();
    }

    /**
     * A FIFO of pending reports, guarded by the queue's monitor in addItem and poll. Its
     * constructor starts a single-thread scheduler that drains the list in the background.
     */
    public static class ReportQueue {

        public final LinkedList<ExtendedReport> items = new LinkedList<>();
        public final String appKey;
        public final ResultLookup encoder;
        public final ReporterHandle runner;

        static {
            // Runs once, when the class is initialised, so the library is loaded before the first
            // instance and its scheduler exist.
            System.loadLibrary(ObfuscatedStrings.decrypt("A9F872E3"));
        }

        public ReportQueue(ReporterHandle runner, String appKey, ResultLookup encoder) {
            this.appKey = appKey;
            this.encoder = encoder;
            this.runner = runner;
            // The method reference keeps this queue reachable from the scheduler. flush first runs
            // one second after construction and then at a fixed five-second rate.
            Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(this::flush, 1, 5, TimeUnit.SECONDS);
        }

        public final synchronized ExtendedReport poll() {
            if (items.isEmpty()) {
                return null;
            } else {
                // Removing from the head keeps reports in the order addItem received them.
                return items.remove(0);
            }
        }

        public final String hashAndEncode(String toHash) {
            // The pipeline runs JSON text, then UTF-8 bytes, then digest, then Base64, then
            // encoder.lookup. If the digest fails it returns null at once, and the encoder is
            // never consulted.
            String hashed = digestBase64(toHash.getBytes(StandardCharsets.UTF_8));
            return hashed == null ? null : encoder.lookup(hashed);
        }

        public final String digestBase64(byte[] input) {
            if (input == null) {
                return null;
            }
            // A null input or any digest failure produces null rather than an exception.
            String output;
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(
                        ObfuscatedStrings.decrypt("99DC5AACD4A88E"));
                byte[] bytes = messageDigest.digest(input);
                output = Base64.encodeToString(bytes, Base64.NO_WRAP);
            } catch (Exception ex) {
                ObfuscatedStrings.decrypt("86DB5C");
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("9FFA7AE38AF8989B415EE491B0E385AED2A515E57FFDA98308020D0D35AFF3BEEAF274F3C6FAD1994B10A792B2F4DE"));
                output = null;
            }
            return output;
        }

        public final synchronized void addItem(ExtendedReport report) {
            items.add(report);
        }

        public final void flush() {
            // isEmpty is read without the lock, so poll can still return null if another thread
            // took the last item in between. The null check covers that case.
            while (!items.isEmpty()) {
                ExtendedReport report = poll();
                if (report != null) {
                    sendItem(report);
                }
            }
        }

        public final void sendItem(ExtendedReport report) {
            try {
                ReporterHandle.Settings status = runner.getSettings();
                // The JSON text is built once here and used both for the hash and as the payload,
                // so the two always describe the same content.
                String value = report.toJson().toString();

                if (ObfuscatedStrings.decrypt("B8F177E487EEDD")
                        .equals(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("AEF179F481")))) {
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("86DB5C"));
                } else {
                    // When sending is turned off the report is dropped here. It is not put back on
                    // the queue.
                    if (status.shouldSendReports()) {
                        String hashedEvent = null;
                        // Without status.carriesReportHash() the hashed form is null when passed on.
                        if (status.carriesReportHash()) {
                            hashedEvent = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("8BE46BE885EFC19F5A44A7")) + hashAndEncode(value);
                        }
                        NativeBridge.callNativeBytes(value, status.getAppId(), status.getWatcherMail(), hashedEvent, appKey, report.getMessage());
                    } else {
                        return;
                    }
                }
            } catch (JSONException e) {
                // A report whose JSON cannot be built is dropped without any retry.
                return;
            }
        }
    }

}
