/*
 * Looks up each name in RuleLists.packageNames through the current application's PackageManager
 * and returns the name and version of those installed. The application comes from
 * ActivityThread.currentApplication, not from a passed Context.
 */
package security.core;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds which of the listed emulator packages are installed, through the application of this
 * process.
 */
public final class AppScanner {

    /**
     * The installed packages of RuleLists.packageNames, in list order; empty when the process has
     * no application yet.
     */
    public List<ScannedApp> scan() {
        List<ScannedApp> apps = new ArrayList<>();
        Application application = ActivityThread.currentApplication();
        if (application == null) {
            return apps;
        }
        PackageManager pm = application.getPackageManager();
        // A package that is not installed throws NameNotFoundException and is skipped, so the
        // result can be shorter than the list; a name listed twice gives two entries.
        for (String packageName : RuleLists.packageNames) {
            try {
                // Flags 0 ask for basic info only, which is enough for the name and versionName.
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                apps.add(new ScannedApp(info.packageName, info.versionName));
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return apps;
    }

    /**
     * An immutable pair of package name and version name; the version may be null when a package
     * declares none.
     */
    public static final class ScannedApp {
        public final String packageName;
        public final String version;

        public ScannedApp(String packageName, String version) {
            this.packageName = packageName;
            this.version = version;
        }

        public String getVersion() {
            return version;
        }
    }
}
