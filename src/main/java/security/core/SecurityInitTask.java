package security.core;

import android.content.Context;

/**
 * Runnable that sets up the security modules with the given context.
 */
public final class SecurityInitTask implements Runnable {

    public final ReportManager modules;
    public final Context context;
    public final KeyManager report;

    public SecurityInitTask(ReportManager modules, Context context) {
        this.modules = modules;
        this.context = context;
        // loadReport may return null, so run() checks this field before any key-manager setup.
        this.report = loadReport();
    }

    /**
     * Returns null instead of throwing when cipher creation fails with DetectionException.
     */
    public final KeyManager loadReport() {
        try {
            return KeyStoreCipherFactory.createCipher();
        } catch (DetectionException e) {
            return null;
        }
    }

    @Override
    public void run() {
        modules.networkMonitor.execute(context);

        modules.fileMonitor.execute(context);

        modules.memoryMonitor.execute(context);

        // deviceCheck may be null. prepare runs before any key manager is handed to it below.
        if (modules.deviceCheck != null) {
            modules.deviceCheck.prepare();
        }
        if (report != null) {
            // rootCheck is initialized only when a key manager was created.
            modules.rootCheck.execute(context);
            if (modules.deviceCheck != null) {
                modules.deviceCheck.setKeyManager(report);
                modules.deviceCheck.loadKeys(report);
            }
        }

        modules.storageMonitor.execute(context);

        modules.permissionMonitor.runCheck(context);

        modules.signatureMonitor.execute(context);
    }
}
