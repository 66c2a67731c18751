/*
 * Extends the base report with the set of package names of the accessibility services that are
 * switched on. The static helper collects those names from the system accessibility manager.
 * toJson adds them as a JSON array, under a key decoded from the same string as ACCESSIBILITY_KEY,
 * whenever the set is non-null.
 */
package security.core;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.zallador.talsec_security.security.runner.RunnerComponents;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessibilityServicesCheck extends ExtendedReport {

    public static final String ACCESSIBILITY_KEY = ObfuscatedStrings.decrypt("ABF778E495EED18D4712EE8AA4D280AAC4");

    /**
     * This is a raw Set, but toJson casts it to Set<String>, so any element that is not a String
     * throws ClassCastException during serialization.
     */
    public final Set enabledServices;

    public AccessibilityServicesCheck(
            CheckContext context,
            RunnerComponents components,
            CheckResultMap results,
            Set enabledServices,
            String failureKey,
            boolean blocking) {
        super(context, components, results, failureKey, blocking);
        this.enabledServices = enabledServices;
    }

    /**
     * Returns an empty HashSet when the manager is unavailable or no service is enabled.
     * FEEDBACK_ALL_MASK asks for services of every feedback type, and several services from one
     * package collapse into a single entry because the result is a set.
     */
    public static Set getEnabledServicePackages(Context context){
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(ObfuscatedStrings.decrypt("ABF778E495EED18D4712EE8AA4"));

        if (manager == null){
            return new HashSet();
        }
        List<AccessibilityServiceInfo> enabledServices= manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);

        if(enabledServices == null || enabledServices.isEmpty()){
            return new HashSet();
        }

        Set services = new HashSet(enabledServices.size());
        for (AccessibilityServiceInfo service : enabledServices){
            services.add(service.getResolveInfo().serviceInfo.applicationInfo.packageName);
        }

        return services;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        final JSONObject json = super.toJson();
        // A null set leaves the key out of the JSON entirely, while an empty set writes an empty
        // array.
        if(enabledServices != null){
            JSONArray packages = new JSONArray();
            for(String component : (Set<String>) enabledServices){
                packages.put(component);
            }
            json.put(ObfuscatedStrings.decrypt("ABF778E495EED18D4712EE8AA4D280AAC4"), packages);
        }
        return json;
    }
}
