/*
 * Builds the JSON incident report by starting from the serialized check context and adding device,
 * reporter, check and install details; subclasses extend toJson.
 */
package security.core;

import com.zallador.talsec_security.security.runner.RunnerComponents;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base report: the app's entry, the device, the reporter, the check results, the install id
 * and the failure key. Subclasses add their own parts to toJson.
 */
public class ExtendedReport {

    public final CheckContext context;
    public final RunnerComponents components;
    public final CheckResultMap results;
    public final String failureKey;
    /**
     * Whether the reporter was given an app key.
     */
    public final boolean hasKey;

    public ExtendedReport(CheckContext context, RunnerComponents components, CheckResultMap results, String failureKey,
            boolean hasKey) {
        this.context = context;
        this.components = components;
        this.results = results;
        this.failureKey = failureKey;
        this.hasKey = hasKey;
    }

    public JSONObject toJson() throws JSONException {
        // Each later put replaces any same-named key the serializer already wrote, so the fields
        // below always win.
        JSONObject json = new ReportSerializer().toJson(context);
        json.put("device", new ReportJsonBuilder().toJson(components.getInfo()));
        json.put("reporter", new ReportJsonBuilder().build(components));
        json.put("checks", results.toJson());
        // DeviceInfo, the install id and the results are read again on each call, so two calls can
        // differ if any of them changed in between.
        json.put("deviceInfo", new DeviceInfo(new ReportStrings()).toJson());
        json.put("installId", InstallIdProvider.getInstallId());
        // With org.json a null value removes the key, so a report built without a failure key has
        // no failureKey field.
        json.put("failureKey", failureKey);
        json.put("hasKey", hasKey);
        return json;
    }

    /**
     * The message sent beside the report: its failure key.
     */
    public String getMessage() {
        return failureKey;
    }
}
