package security.core;

import org.json.JSONException;
import org.json.JSONObject;

import com.zallador.talsec_security.security.runner.RunnerComponents;

public class ReportJsonBuilder2 {

    public static final String KEY_NAME = ObfuscatedStrings.decrypt("A8F17AF5A3E5DD8C5B0AEE91B3C084BBC3E0");
    public static final String KEY_VERSION = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FB75F594F2D4AA561BE48BA9FA9FB4E4F127D95B"));

    /**
     * Always returns a JSONObject. It is empty when reporterData or its reporter is null;
     * otherwise it holds the name and version keys.
     */
    public JSONObject build(RunnerComponents reporterData) throws JSONException {
        JSONObject reporterJson = new JSONObject();
        if (reporterData == null) {
            return reporterJson;
        }

        RunnerComponents.Reporter reporter = reporterData.getReporter();
        if (reporter != null) {
            // JSONObject.put with a null value removes the key, so a null name or version is left
            // out.
            reporterJson.put(KEY_NAME, reporter.getName());
            reporterJson.put(KEY_VERSION, reporter.getVersion());
        }

        return reporterJson;
    }
}
