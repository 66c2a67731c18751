/*
 * Builds every security check once from the shared reporter, flags and sender, and exposes them to
 * the runner as a fixed list. startChecks then scans installed packages against the config's
 * lists, broadcasts and reports the matches, and finally creates the emulator check on top of the
 * environment scanner. The two Events carry the start and stop actions that the runner posts.
 */
package security.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import app.security.InstalledPackage;
import com.zallador.talsec_security.security.Natives;
import com.zallador.talsec_security.security.runner.BroadcastSender;
import com.zallador.talsec_security.security.runner.DetectionSource;
import com.zallador.talsec_security.security.runner.ReporterHandle;
import core.EmulatorCheck;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates every check once and holds them; scans the installed packages against the config's
 * lists.
 */
public final class ReportManager {

    public final Context context;
    public final SecurityReporter reporter;
    public final BroadcastSender sender;

    public final InstallerSourceCheck installerCheck;
    public final EnvironmentScanner environmentScanner;
    public final DebuggerCheck debuggerCheck;
    public final KeyCheck deviceCheck;
    public final RootDetector rootCheck;
    public final PlatformStateCheck platformStateCheck;
    public final SecureSettingCheck secureSettingCheck;
    public final SignatureVerifier signatureVerifier;
    public final DailyCounterCheck dailyCounterCheck;
    public final PeriodicRetryCheck retryCheck;
    public final ProcessStateCheck processCheck;
    public final DeviceLockCheck lockCheck;
    public final AccessibilityCheck accessibilityCheck;

    /**
     * Null until startChecks runs; each call replaces it with a new EmulatorCheck over the same
     * environmentScanner.
     */
    public EmulatorCheck emulatorCheck;

    /**
     * Posted by the runner's start and stop: they start and stop what runs on its own.
     */
    public final Event startEvent = new Event();
    public final Event stopEvent = new Event();

    public ReportManager(Context context, BitFlagStore flags, SecurityReporter reporter, CheckContext checkContext,
            ReporterHandle handle, BroadcastSender sender) {
        this.context = context;
        this.reporter = reporter;
        this.sender = sender;
        // Taken from the flags' store, so the daily counter and retry checks count against the
        // same counters.
        CheckCounterStore counters = CheckCounterStore.getInstance(flags.store);
        PackageManager pm = context.getPackageManager();
        // Built once and shared by installerCheck and signatureVerifier, so both see the same
        // package name, entry and installer.
        CheckResult checkResult = new CheckResult(context.getPackageName(), checkContext.getEntry(),
                pm.getInstallerPackageName(context.getPackageName()), null);

        installerCheck = new InstallerSourceCheck(reporter, flags, sender, checkResult);
        environmentScanner = new EnvironmentScanner(reporter, flags, sender);
        debuggerCheck = new DebuggerCheck(reporter, flags, sender);
        deviceCheck = new KeyCheck(reporter, sender);
        rootCheck = new RootDetector(reporter, flags, sender, new PreferenceStore(context));
        platformStateCheck = new PlatformStateCheck(context, flags, sender);
        secureSettingCheck = new SecureSettingCheck(reporter, sender);
        signatureVerifier = new SignatureVerifier(reporter, flags, sender, checkResult, new DetectionSource(context));
        dailyCounterCheck = new DailyCounterCheck(reporter, sender, counters);
        retryCheck = new PeriodicRetryCheck(reporter, sender, counters);
        processCheck = new ProcessStateCheck(reporter, sender);
        lockCheck = new DeviceLockCheck(reporter, sender);
        accessibilityCheck = new AccessibilityCheck(reporter, sender);
    }

    /**
     * Fixed order and fixed size, since Arrays.asList rejects add and remove; emulatorCheck is not
     * part of this list.
     */
    public List<SecurityCheck> getMonitors() {
        return Arrays.asList(installerCheck, environmentScanner, debuggerCheck, deviceCheck, rootCheck, platformStateCheck,
                secureSettingCheck, signatureVerifier, dailyCounterCheck, retryCheck, processCheck, lockCheck,
                accessibilityCheck);
    }

    /**
     * Scans the installed packages against the lists: a listed app, a listed (package, certificate
     * hash) pair, or an app whose files hold a listed file is found, unless it is whitelisted. The
     * findings are broadcast with their list and reported.
     */
    public void startChecks(DeviceInfoLists lists, List<PackageInfo> installed) {
        if (installed == null) {
            // GET_SIGNATURES fills info.signatures, which the hash-pair rule needs; without it
            // that field stays null and the rule is skipped.
            installed = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        }
        List<String> whitelisted = lists.whitelistedApps == null ? new ArrayList<>() : Arrays.asList(lists.whitelistedApps);
        ArrayList<InstalledPackage> found = new ArrayList<>();
        for (PackageInfo info : installed) {
            // The whitelist is tested first, so a whitelisted package escapes all three rules.
            String reason = whitelisted.contains(info.packageName) ? null : findReason(lists, info);
            if (reason != null) {
                found.add(new InstalledPackage(info, reason));
            }
        }
        // When nothing matches, nothing is broadcast or reported, but the emulator check below is
        // still created.
        if (!found.isEmpty()) {
            sender.broadcastWithList(ObfuscatedStrings.decrypt("A7F577F687EFDD"), found);
            // Lambdas compare by object identity, so the set removes no duplicates and each found
            // package gives exactly one item.
            Set<ReportItem> items = new HashSet<>();
            for (InstalledPackage item : found) {
                items.add(() -> new JSONObject().put(item.packageInfo.packageName, item.packageName));
            }
            reporter.sendEvent(ObfuscatedStrings.decrypt("A7F577F687EFDD"),
                    Collections.singletonList(new ReportListJsonWriter(items)), null);
        }
        emulatorCheck = new EmulatorCheck(environmentScanner);
    }

    /**
     * The list entry that matches the package, or null.
     */
    public final String findReason(DeviceInfoLists lists, PackageInfo info) {
        // Rules are tried in order and the first hit wins: the blacklist returns the package name,
        // a hash pair returns its hash, a file returns its relative path. Example: a blacklisted
        // package that also holds a listed file yields its package name.
        if (lists.blacklistedApps != null && Arrays.asList(lists.blacklistedApps).contains(info.packageName)) {
            return info.packageName;
        }
        if (lists.hashPairs != null && info.signatures != null) {
            for (String[] pair : lists.hashPairs) {
                for (Signature signature : info.signatures) {
                    // Every pair is compared with every signature, and pair[0] must also equal the
                    // package name, so a listed hash on some other package does not match.
                    if (pair[0].equals(info.packageName) && pair[1].equals(Natives.certificateHash(signature))) {
                        return pair[1];
                    }
                }
            }
        }
        if (lists.suspiciousFiles != null && info.applicationInfo != null && info.applicationInfo.dataDir != null) {
            for (String file : lists.suspiciousFiles) {
                // Each entry is resolved under the package's data directory, and the first that
                // exists is returned.
                if (new File(info.applicationInfo.dataDir, file).exists()) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * Runs what was registered for it, in order.
     */
    public static final class Event {
        /**
         * CopyOnWriteArrayList lets an action register another one during post without a
         * ConcurrentModificationException; the new action only runs on the next post.
         */
        public final List<Runnable> actions = new CopyOnWriteArrayList<>();

        public void on(Runnable action) {
            actions.add(action);
        }

        /**
         * Actions run on the caller's thread; one registered twice runs twice, and an exception
         * stops the actions after it.
         */
        public void post() {
            for (Runnable action : actions) {
                action.run();
            }
        }
    }
}
