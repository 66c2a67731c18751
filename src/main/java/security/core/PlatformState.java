/*
 * Maps the device policy service's storage encryption status onto four coarse states used by the
 * device report.
 */
package security.core;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

/**
 * The encryption state of the device's storage.
 */
public final class PlatformState {

    public enum Status {
        ACTIVE,
        /**
         * Encrypted, but with a key that the user's credential does not protect.
         */
        ACTIVE_RESTRICTED,
        INACTIVE,
        UNAVAILABLE
    }

    public final DevicePolicyManager policy;

    public PlatformState(Context context) {
        // May be null on devices without the service; read then returns UNAVAILABLE instead of
        // failing.
        policy = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * Read anew on each call. A storage still being encrypted counts as INACTIVE; no policy
     * service or an unsupported encryption gives UNAVAILABLE.
     */
    public Status read() {
        if (policy == null) {
            return Status.UNAVAILABLE;
        }
        switch (policy.getStorageEncryptionStatus()) {
            case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE:
            // Per-user file encryption counts the same as whole-storage encryption.
            case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER:
                return Status.ACTIVE;
            case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY:
                // The default-key status is kept apart from ACTIVE so the report can tell the two
                // kinds of encryption apart.
                return Status.ACTIVE_RESTRICTED;
            case DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE:
            case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVATING:
                return Status.INACTIVE;
            // Covers ENCRYPTION_STATUS_UNSUPPORTED and any status value the platform adds later.
            default:
                return Status.UNAVAILABLE;
        }
    }
}
