/*
 * Runs a fixed series of checks for signs of root access, hooking and instrumentation; each one
 * reports a labelled finding through report or reportWarning and returns whether it hit. execute
 * calls startChecks, which runs collectResults inside evaluate, stores the DetectionState in
 * result and passes it to submitResult. collectResults ORs the outcomes into three groups and
 * builds DetectionState from their negations. A PreferenceStore remembers a package flagged by the
 * launcher scan so the next run can recheck it directly. Checks with an isStricterFlag scan
 * STRICT_APP_NAMES first and raise warnings; collectResults passes false to each.
 */
package security.core;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.zallador.talsec_security.security.runner.BroadcastContract;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RootDetector extends CheckBase {

    /**
     * Last DetectionState produced by startChecks; null until the first run.
     */
    public DetectionState result;

    /**
     * Read from the runner's source at construction; only the values 2 and 3 enable the extra
     * checkBinaryPath call in collectResults, and null skips it.
     */
    public final Integer securityLevel;
    /**
     * When false, findings carry a fixed string in place of package, process or property names.
     */
    public final boolean reportDetails;
    /**
     * Holds a single package name set by checkHomeLauncher and cleared by checkSavedPackage once
     * that package no longer matches.
     */
    public final PreferenceStore packageCache;


    public RootDetector(SecurityReporter reporter, BitFlagStore flagStore, BroadcastContract runner, PreferenceStore manager) {
        super(reporter, flagStore, runner);
        this.securityLevel = runner.getSource().getSecurityLevel();
        this.reportDetails = reporter.isEnabled();
        this.packageCache = manager;
    }

    /**
     * Uses |= rather than ||, so every check runs and reports even after an earlier hit. Each
     * DetectionState flag is true when its group found nothing: if only checkFrida hits, the
     * result is (false, true, true).
     */
    private DetectionState collectResults(Context context, PackageManager pm) {
        boolean isolated = false;
        boolean splittable = false;
        boolean excluded = false;

        isolated |= checkBuildTags();
        isolated |= checkApkPaths(context);
        String label = "B8FB35F283FECD9D4B";
        String value = "FA";
        isolated |= checkSystemProperty(ObfuscatedStrings.decrypt(label), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes(value)));
        isolated |= checkFilePaths();
        isolated |= checkSuPaths();
        isolated |= checkSuInPath();
        // The null check comes first because comparing the Integer to 2 or 3 unboxes it.
        if (this.securityLevel != null && (this.securityLevel == 2 || this.securityLevel == 3)) {
            label = "B9E1";
            isolated |= checkBinaryPath(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes(label)));
        }
        isolated |= checkMissingFile();
        isolated |= checkWritableSystemPaths();
        isolated |= checkRunningProcesses(context, false);
        // Passing false to these four checks skips their STRICT_APP_NAMES scans, so they can only
        // report, never warn.
        isolated |= checkBuildProps(false);
        isolated |= checkInstalledPackages(context, false);
        isolated |= checkUsageStats(context, false);
        isolated |= checkFrida();
        // This guard only combines constant inputs, so it takes the same branch on every call. The
        // two guards below repeat it.
        if (StringMatcher.matches("A8F568E885", ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A8F568E885")))) {
            isolated |= checkSavedPackage(pm);
        }
        // Second group: native hook detection, a name resolved through the lookup prefixes, and
        // the package-directory properties.
        splittable |= checkXposed();
        splittable |= checkPathWithSuffix(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9E1")));
        splittable |= checkPackageDirs();
        if (StringMatcher.matches("A8F568E885", ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A8F568E885")))) {
            excluded |= checkPathSuffix(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A8E168F884F2C0")));
            excluded |= checkBinaryPath(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A8E168F884F2C0")));
            excluded |= checkPathWithSuffix(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A8E168F884F2C0")));
            excluded |= checkSecureFlag();
        }
        if (StringMatcher.matches("A8F568E885", ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A8F568E885")))) {
            excluded |= checkMounts();
        }

        return new DetectionState(!isolated, !splittable, !excluded);
    }

    /**
     * The strict list is scanned only when the flag is set. The first installed match reports once
     * and returns, so a call yields at most one finding.
     */
    public final boolean checkInstalledPackages(Context context, boolean isStricterFlag) {
        String label = "A2F568D389F2CC864019D79FBEF891BDD2F60FC34DA4FADA52470D";
        if (isStricterFlag) {
            for (String packageName : SecurityConstants.STRICT_APP_NAMES) {
                if (getAppInfo(context, packageName) != null) {
                    reportWarning(ObfuscatedStrings.decrypt(label), reportDetails ? packageName : ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BEE66EE4")));
                    return true;
                }
            }
        }
        for (String packageName : SecurityConstants.ROOT_APP_NAMES) {
            if (getAppInfo(context, packageName) != null) {
                report(ObfuscatedStrings.decrypt(label), reportDetails ? packageName : ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BEE66EE4")));
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves every activity for a fixed intent action with MATCH_ALL and tests each owning
     * package with isSuspiciousPackage. The first match is saved in packageCache for
     * checkSavedPackage to test directly next time. Any exception ends the scan with false.
     */
    public final boolean checkHomeLauncher(PackageManager pm) {
        try {
            String label = "ABFA7FF389F4DCC14710F39BB3E7DEBBD4F12FC250FED6F7776C";
            Intent intent = new Intent(ObfuscatedStrings.decrypt(label));

            List<ResolveInfo> apps = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL);
            if (apps == null) {
                return false;
            }

            for (ResolveInfo info : apps) {
                // Entries without activity info or a package name cannot be checked, so they are
                // skipped rather than failing the whole scan.
                if (info.activityInfo == null) {
                    continue;
                }

                String pkg = info.activityInfo.packageName;
                if (pkg == null) {
                    continue;
                }

                if (isSuspiciousPackage(pm, pkg)) {
                    packageCache.setValue(pkg);
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Matches a fingerprint: a non-system app with exactly 2 activities, 2 services, 1 receiver
     * and 1 provider that requests every permission in either set and whose APK size falls in one
     * of two ranges.
     */
    public final boolean isSuspiciousPackage(PackageManager pm, String packageName) {
        try {
            int flags = PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS |
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS;
            PackageInfo pkg = pm.getPackageInfo(packageName, flags);
            if (pkg == null || pkg.applicationInfo == null) {
                return false;
            }

            // System apps never match, whatever their components or permissions.
            if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return false;
            }

            // A null component array means the package declares none of that kind, so the exact
            // counts below cannot hold.
            if (pkg.activities == null || pkg.services == null || pkg.receivers == null || pkg.providers == null) {
                return false;
            }

            if (pkg.activities.length != 2 || pkg.services.length != 2 || pkg.receivers.length != 1 || pkg.providers.length != 1) {
                return false;
            }

            Set<String> perms1 = new HashSet<>(Arrays.asList(
                    ObfuscatedStrings.decrypt("ABFA7FF389F4DCC15E1BF593B4E083B3D8EB68E47084DEE470673D"),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABFA7FF389F4DCC15E1BF593B4E083B3D8EB68EB7182DEF16C6D3C2A1695D38F98C252C2A3")),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABFA7FF389F4DCC15E1BF593B4E083B3D8EB68F86D95C4F4776D24210698C989")),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABFA7FF389F4DCC15E1BF593B4E083B3D8EB68FC6B95C9EF616325280D9AC18981D55CC4B5")),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABFA7FF389F4DCC15E1BF593B4E083B3D8EB68EC7D93DEE56D7D2721069DCF9881CB48D5A7C9FD")),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABFA7FF389F4DCC15E1BF593B4E083B3D8EB68E57794DEE971742C361E8BD9959DDD55C5A9CAEB")),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABFA7FF389F4DCC15E1BF593B4E083B3D8EB68F86D95C4F0776C2E21009AD28384C0")),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABFA7FF389F4DCC15E1BF593B4E083B3D8EB68F86E94DAE27B7D39251181C18D8FC744D6AFC9F0A07B2AD8AB8ED6A285F6C612E4719E")),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABFA7FF389F4DCC15E1BF593B4E083B3D8EB68FF7B81CEF36D76362D1C99D48B86D844D1A7DEF3AE693BD4"))
            ));

            Set<String> perms2 = new HashSet<>(Arrays.asList(
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABFA7FF389F4DCC15E1BF593B4E083B3D8EB68E47084DEE470673D")),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABFA7FF389F4DCC15E1BF593B4E083B3D8EB68EB7182DEF16C6D3C2A1695D38F98C252C2A3")),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABFA7FF389F4DCC15E1BF593B4E083B3D8EB68EB7182DEF16C6D3C2A1695D38F98C252C2A3C2FCAE7A3FD8AD84DDB3")),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABFA7FF389F4DCC15E1BF593B4E083B3D8EB68FC6B95C9EF616325280D9AC18981D55CC4B5")),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABFA7FF389F4DCC15E1BF593B4E083B3D8EB68EC7D93DEE56D7D2721069DCF9881CB48D5A7C9FD")),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABFA7FF389F4DCC15E1BF593B4E083B3D8EB68E57794DEE971742C361E8BD9959DDD55C5A9CAEB")),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABFA7FF389F4DCC15E1BF593B4E083B3D8EB68FD7183CFE9706D3D2D1483C38B9EDD54CFB5")),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABFA7FF389F4DCC15E1BF593B4E083B3D8EB68F86E94DAE27B7D39251181C18D8FC744D6AFC9F0A07B2AD8AB8ED6A285F6C612E4719E")),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABFA7FF389F4DCC15E1BF593B4E083B3D8EB68FF7B81CEF36D76362D1C99D48B86D844D1A7DEF3AE693BD4"))
            ));

            // Rejects cheaply before building a set when the package requests fewer permissions
            // than perms1 holds.
            if (pkg.requestedPermissions == null || pkg.requestedPermissions.length < perms1.size()) {
                return false;
            }

            Set<String> found = new HashSet<>(Arrays.asList(pkg.requestedPermissions));
            if (found.containsAll(perms1) || found.containsAll(perms2)) {
                // Integer division truncates to whole kB: a 30,720-byte APK gives 30 and lands in
                // the first range, and the second range spans 9,216 to 20,480 kB.
                long size = new File(pkg.applicationInfo.sourceDir).length() / 1024;
                // APK size in kB must fall into one of two ranges
                if ((20 <= size && size <= 40) || (9*1024 <= size && size <= 20*1024)) {
                    report(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A2F568CC87FAD19C452DF38BBF")), reportDetails ? packageName : ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BEE66EE4")));
                    return true;
                }
            }

            return false;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Packages that are not installed are skipped, so the result can be shorter than the input or
     * empty.
     */
    public final String[] getSourceDirs(Context context, String[] packages) {
        ArrayList<String> dirs = new ArrayList<>();
        for (String pkg: packages) {
            ApplicationInfo info = getAppInfo(context, pkg);
            if (info != null) {
                dirs.add(info.sourceDir);
            }
        }

        return dirs.toArray(new String[dirs.size()]);
    }

    public final ApplicationInfo getAppInfo(Context context, String packageName) {
        ApplicationInfo app;
        try {
            // API 33 and later use the ApplicationInfoFlags overload and older releases the int
            // one; both pass no extra flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app = context.getPackageManager().getApplicationInfo(
                        packageName,
                        PackageManager.ApplicationInfoFlags.of(0));
            }
            else {
                app = context.getPackageManager().getApplicationInfo(packageName, 0);
            }
            return app;
        }
        catch(PackageManager.NameNotFoundException nameNotFoundException) {
            return null;
        }
    }

    /**
     * A null list from the native side yields false. Names of packages that are not installed are
     * dropped before the native call, and a true result from anyFileExists is treated as a hit.
     */
    public final boolean checkApkPaths(Context context) {

        String[] pathsToCheck = NativeBridge.getRootAppNames();
        if (pathsToCheck == null) {
            return false;
        }

        String[] dirsToCheck = getSourceDirs(context, pathsToCheck);
        boolean bad = NativeBridge.anyFileExists(dirsToCheck);
        if (bad) {
            // The finding carries a fixed detail string rather than the matched paths.
            report(ObfuscatedStrings.decrypt("ABE67EC096F6CBAE581FEE92BCF19CBF"), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A4F56FE890F8")));
        }
        return bad;
    }

    /**
     * For each named process, substrings are tested in order: strict names if enabled, then
     * ROOT_APP_NAMES, then one further fixed name. The first hit reports and returns.
     */
    public final boolean checkRunningProcesses(Context context, boolean isStricterFlag) {
        String label = "A3E749F488F3D181492DF2AEAFFC93BFC4F623DE7FB3EFDF484B1D1D1FABEEABADF169";
        ActivityManager manager = (ActivityManager) context.getSystemService(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABF76FE890F4CC96")));

        // A missing service or process list is treated as nothing found.
        if (manager == null) return false;

        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) return false;

        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName == null) continue;

            if (isStricterFlag) {
                for (String name : SecurityConstants.STRICT_APP_NAMES) {
                    if (info.processName.contains(name)) {
                        reportWarning(ObfuscatedStrings.decrypt(label), reportDetails ? info.processName : ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BEE66EE4")));
                        return true;
                    }
                }
            }

            for (String name : SecurityConstants.ROOT_APP_NAMES) {
                if (info.processName.contains(name)) {
                    report(ObfuscatedStrings.decrypt(label), reportDetails ? info.processName : ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BEE66EE4")));
                    return true;
                }
            }

            if (info.processName.contains(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A7F57CE895F6")))) {
                report(ObfuscatedStrings.decrypt(label), reportDetails ? info.processName : ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BEE66EE4")));
                return true;
            }
        }
        return false;
    }

    /**
     * A cached package is rechecked first. If it no longer matches, the cache is cleared and the
     * full scan runs. With no cache or no stored name, the full scan runs directly.
     */
    public final boolean checkSavedPackage(PackageManager pm) {
        if (packageCache != null) {
            String pkg = packageCache.getValue();
            if (pkg != null) {
                if (isSuspiciousPackage(pm, pkg)) {
                    return true;
                } else {
                    packageCache.clear();
                }
            }
        }

        return checkHomeLauncher(pm);
    }

    /**
     * Reads three property keys and checks each value for the same names, in the same order, as
     * checkRunningProcesses. With reportDetails set, the detail is key, separator and matched
     * name; otherwise it is the key only.
     */
    public final boolean checkBuildProps(boolean isStricterFlag) {
        String label = "A3E749F488F3D181492DF2AEAFFC93BFC4F623DE6E83";
        String[] props = {
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BAE7")),
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BAE73BACA7")),
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BAE73BAC83"))
        };

        for (String key : props) {
            String val = SystemQuery.query(key);
            // Missing properties are skipped rather than ending the scan.
            if (val == null) continue;

            if (isStricterFlag) {
                for (String name : SecurityConstants.STRICT_APP_NAMES) {
                    if (val.contains(name)) {
                        reportWarning(ObfuscatedStrings.decrypt(label), reportDetails ? (key + ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("EA")) + name) : key);
                        return true;
                    }
                }
            }

            for (String name : SecurityConstants.ROOT_APP_NAMES) {
                if (val.contains(name)) {
                    report(ObfuscatedStrings.decrypt(label), reportDetails ? (key + ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("EA")) + name) : key);
                    return true;
                }
            }

            if (val.contains(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A7F57CE895F6")))) {
                report(ObfuscatedStrings.decrypt(label), reportDetails ? (key + ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("EA")) + ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A7F57CE895F6"))) : key);
                return true;
            }
        }
        return false;
    }

    public void startChecks(Context context) {
        PackageManager pm = context.getPackageManager();
        // collectResults is passed to evaluate as a lambda. The field is assigned before
        // submitResult, so it always holds the state that was submitted.
        this.result = evaluate(() -> RootDetector.this.collectResults(context, pm));
        super.submitResult(this.result);
    }

    /**
     * Matches package names from usage statistics against the same name lists as the process
     * check; a null service or list yields false.
     */
    public final boolean checkUsageStats(Context context, boolean isStricterFlag) {
        String label = "A3E749F488F3D181492DF2AEAFFC93BFC4F623DE6DA4FAC24D6F080A33ADE5B8";

        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BFE77AE683EECC8E5A0D")));

        if (manager == null) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        // The window covers the last 100,000,000 ms, about 27.8 hours, queried in daily buckets.
        List<UsageStats> apps = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTime - 100000000, currentTime);
        if (apps == null) {
            return false;
        }

        for (UsageStats app : apps) {
            String packageName = app.getPackageName();
            if (packageName == null) continue;

            if (isStricterFlag) {
                for (String name : SecurityConstants.STRICT_APP_NAMES) {
                    if (packageName.contains(name)) {
                        reportWarning(ObfuscatedStrings.decrypt(label), reportDetails ? packageName : ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BEE66EE4")));
                        return true;
                    }
                }
            }

            for (String name : SecurityConstants.ROOT_APP_NAMES) {
                if (packageName.contains(name)) {
                    report(ObfuscatedStrings.decrypt(label), reportDetails ? packageName : ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BEE66EE4")));
                    return true;
                }
            }
            if (packageName.contains(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A7F57CE895F6")))) {
                report(ObfuscatedStrings.decrypt(label), reportDetails ? packageName : ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BEE66EE4")));
                return true;
            }
        }

        return false;
    }

    /**
     * Hits when SystemQuery.resolve returns anything for the name; the name itself is the reported
     * detail.
     */
    public final boolean checkBinaryPath(String binaryName) {
        boolean result = checkResolvable(binaryName);
        if (result) {
            report(ObfuscatedStrings.decrypt("A9F575C49EF8DB9A5A1BC491B0FE91B4D3"), binaryName);
        }
        return result;
    }

    public final boolean checkSystemProperty(String key, String value) {
        // The key gets a fixed prefix before the query; only an exact equal value counts, and a
        // missing property never matches.
        String prop = SystemQuery.query(ObfuscatedStrings.decrypt("ADF16FF194F2C8CF") + key);
        boolean result = (prop != null && prop.equals(value));

        if (result) {
            report(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A3E748F895E9DD827E0CE88EB8E184A3F2F433CC5284F4")), key + ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("EAAE3B")) + value);
        }

        return result;
    }

    /**
     * Tries each BINARY_NAMES entry in every BINARY_DIRECTORIES entry and stops at the first
     * existing file.
     */
    public final boolean checkSuPaths() {
        for (String suffix : SecurityConstants.BINARY_NAMES) {
            if (checkPathSuffix(suffix)) return true;
        }
        return false;
    }

    public final boolean checkPathWithSuffix(String suffix) {
        for (String path : SecurityConstants.LOOKUP_PREFIXES) {
            // Each LOOKUP_PREFIXES entry is joined to the suffix with a separator; any non-null
            // answer counts as present.
            String val = SystemQuery.query(path + ObfuscatedStrings.decrypt("EA") + suffix);
            if (val != null) {
                report(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9F575C49EF8DB9A5A1BC491B0FE91B4D3D035C450B7CCDE574101")), path + ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("EA")) + suffix);
                return true;
            }
        }
        return false;
    }

    /**
     * Reports only the first existing path.
     */
    public final boolean checkFilePaths() {
        for (String path : SecurityConstants.ROOT_FILE_PATHS) {
            File file = new File(path);
            if (file.exists()) {
                report(ObfuscatedStrings.decrypt("ABE67EC78FF1DD9C7E0CE28DB8FD84"), path);
                return true;
            }
        }
        return false;
    }

    public final boolean checkPathSuffix(String suffix) {
        for (String rootDir : SecurityConstants.BINARY_DIRECTORIES) {
            // Directory and suffix are concatenated with no separator added, so each directory
            // entry must already end in one.
            File file = new File(rootDir + suffix);
            if (file.exists()) {
                report(ObfuscatedStrings.decrypt("ABE67EC38FF3D99D471BF4AEAFF683BFD9F1"), rootDir + suffix);
                return true;
            }
        }
        return false;
    }

    public final boolean checkWritableSystemPaths() {
        for (String path : SecurityConstants.PROTECTED_PATHS) {
            File file = new File(path);
            // canWrite is true only when the path exists and this process may write to it.
            if (file.canWrite()) {
                report(ObfuscatedStrings.decrypt("ABE67EC789F1DC8A5C0DD08CB4E791B8DBE0"), path);
                return true;
            }
        }
        return false;
    }

    /**
     * Any exception from resolve counts as not resolvable.
     */
    public final boolean checkResolvable(String path) {
        boolean result = false;
        try {
            result = SystemQuery.resolve(path) != null;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Four property checks joined by ||, so evaluation stops at the first match, which
     * checkSystemProperty has already reported. The first three expect one value and the fourth
     * another.
     */
    public final boolean checkPackageDirs() {
        return (
                checkSystemProperty(ObfuscatedStrings.decrypt("A3FA72F5C8EECE8C0013E699B4E09B85C7E335"), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9E074F196F8DC"))) ||
                        checkSystemProperty(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A3FA72F5C8EECE8C0013E699B4E09B85C7E335C9")), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9E074F196F8DC"))) ||
                        checkSystemProperty(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A3FA72F5C8EECE8C0013E699B4E09B85C4E034DB57B3FE")), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9E074F196F8DC"))) ||
                        checkSystemProperty(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BAF169F28FEECCC1431FE097AEF8DEB2DEE123")), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("FB")))
        );
    }

    public final boolean checkKernelFlag() {
        String label = "B9F169F78FFEDDC14F1AE5D0AFFC9FAE";
        String flag = ObfuscatedStrings.decrypt(label);
        Integer val = SystemQuery.queryInt(flag);
        // Only the value 1 counts; a hit is a warning, yet it still makes checkMounts return true.
        if (val.equals(1)) {
            reportWarning(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A3E748F895E9DD827E0CE88EB8E184A3F2F433CC5284F4")), flag + ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("EAAE3B")) + val);
            return true;
        }
        return false;
    }

    public final boolean checkMounts() {
        // The native side returns codes for protected paths found writable; a non-empty array
        // reports all of them together.
        int[] mounts = NativeBridge.getWritableProtectedPaths();
        boolean result = false;
        if (mounts.length > 0) {
            reportCodes(mounts);
            result = true;
        }
        // the kernel flag check always runs so that it gets reported
        return result | checkKernelFlag();
    }

    public final boolean checkMissingFile() {
        File file = new File(ObfuscatedStrings.decrypt("E5F16FE2C9EEDD8C5B0CEE8AA4BC9FAED6E623DF4AA3B5CC5752"));
        // Inverted test: the hit is a fixed file being absent, not present.
        boolean result = !file.exists();
        if (result) {
            report(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A3E754F587DEDD9D5A17E197BEF284BFFAEC35DE57BEFC")), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("E5F16FE2C9EEDD8C5B0CEE8AA4BC9FAED6E623DF4AA3B5CC5752")));
        }
        return result;
    }

    public final boolean checkSecureFlag() {
        String flag = ObfuscatedStrings.decrypt("B8FB35E583FFCD88491FE592B8");
        Integer val = SystemQuery.queryInt(flag);
        // Only the value 1 counts as a hit.
        boolean result = val.equals(1);
        if (result) {
            report(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FC7EE28DCDCA805E1BF58AA4D795B8C2E221CC5CBCFE")), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BEE66EE4")));
        }
        return result;
    }

    public final boolean checkSuInPath() {
        // An environment variable is split into directories, and each is tested for a fixed file
        // name; the first directory holding it is reported.
        String[] pathParts = System.getenv(ObfuscatedStrings.decrypt("9AD54FC9")).split(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("F0")));
        for (String part : pathParts) {
            File file = new File(part, ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9E1")));
            if (file.exists()) {
                report(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A3E748F4A9F3E88E5A16")), part);
                return true;
            }
        }
        return false;
    }

    public final boolean checkBuildTags() {
        String tags = Build.TAGS;
        // A null Build.TAGS counts as no match; otherwise a fixed substring is searched for.
        boolean result = tags != null && tags.contains(ObfuscatedStrings.decrypt("BEF168F5CBF6DD965D"));
        if (result) {
            report(ObfuscatedStrings.decrypt("ABE67ED583EECCA44B07F4BBB3F292B6D2E1"), tags);
        }
        return result;
    }

    public final boolean checkXposed() {
        // The answer comes entirely from the native side; only the fixed detail string is
        // reported.
        boolean result = NativeBridge.hasNativeMethods();
        if (result) {
            report(ObfuscatedStrings.decrypt("B8FB74F5A8FCCC86581B"), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BEE66EE4")));
        }
        return result;
    }

    public final boolean checkFrida() {
        // Decided entirely by the native side; on a hit only the fixed detail string is reported.
        boolean result = NativeBridge.isInstrumentationServerListening();
        if (result) {
            report(ObfuscatedStrings.decrypt("B9FC7AEC8FF6D7A7471AE28C93F284B3C1E0"), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BEE66EE4")));
        }
        return result;
    }

    @Override
    public void execute(Context context) {
        startChecks(context);
    }
}
