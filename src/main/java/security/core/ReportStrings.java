/*
 * Supplies three build values for DeviceInfo, read from android.os.Build, which stay fixed for a
 * given system build.
 */
package security.core;

import android.os.Build;

/**
 * The device's model, Android release and build id, as DeviceInfo writes them.
 */
public final class ReportStrings {

    public String getPrimary() {
        return Build.MODEL;
    }

    public String getSecondary() {
        return Build.VERSION.RELEASE;
    }

    public String getTertiary() {
        return Build.ID;
    }
}
