/*
 * A check that adds each enabled accessibility service package as a finding under eventKey. It
 * builds a state whose second argument is true only when no service is enabled.
 */
package security.core;

import android.content.Context;

import com.zallador.talsec_security.security.runner.BroadcastContract;

import java.util.Set;

/**
 * Notes the enabled accessibility services, which can read the screen: they go into a report,
 * and the app is not told.
 */
public class AccessibilityCheck extends EventHandler {
    public AccessibilityCheck(SecurityReporter callback, BroadcastContract sink) {
        super(callback, sink);
    }

    @Override
    public void execute(Context context) {
        // evaluate turns a RuntimeException from the lookup into an error note and a fallback
        // state, and handleResult gets whichever state results.
        handleResult(evaluate(() -> {
            Set<String> services = AccessibilityServicesCheck.getEnabledServicePackages(context);
            for (String service : services) {
                report(eventKey, service);
            }
            return new DetectionState(true, services.isEmpty(), true);
        }));
    }
}
