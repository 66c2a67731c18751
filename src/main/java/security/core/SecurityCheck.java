package security.core;

import android.content.Context;

/**
 * Interface for security check.
 */
public interface SecurityCheck {
    /**
     * Indicates whether this check is enabled.
     */
    boolean isEnabled();

    /**
     * Executes security check.
     *
     * @param context Android context.
     */
    void execute(Context context);
}
