/*
 * Tests two signs that the app's view of its own package is being altered in process. The first is
 * whether PackageInfo.CREATOR's class came from a different class loader than PackageInfo. The
 * second is whether the running code path differs from the installed sourceDir. The context passed
 * in is the only state.
 */
package com.zallador.talsec_security.security.runner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Objects;

/**
 * Tells why the app's view of its own package can't be trusted.
 */
public final class DetectionSource {

    public final Context context;

    public DetectionSource(Context context) {
        this.context = context;
    }

    /**
     * The class of a PackageInfo creator that is not the framework's (one that forges the
     * signatures the app reads), else the APK path the app runs from when the package manager
     * names another one or none, else null.
     */
    public String getReason() {
        Class<?> creator = PackageInfo.CREATOR.getClass();
        // Class loaders are compared by reference. A creator from any other loader is reported by
        // class name, and the code path test is then skipped.
        if (creator.getClassLoader() != PackageInfo.class.getClassLoader()) {
            return creator.getName();
        }
        String codePath = context.getPackageCodePath();
        try {
            String sourceDir = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
            // Objects.equals treats two nulls as equal, so a null code path with a null sourceDir
            // passes.
            return Objects.equals(codePath, sourceDir) ? null : codePath;
        } catch (PackageManager.NameNotFoundException e) {
            return codePath;
        }
    }
}
