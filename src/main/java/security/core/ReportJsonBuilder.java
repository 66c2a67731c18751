/*
 * Turns a DeviceInfoCollector's results into one JSON report and, separately, turns runner
 * components into a small object with the reporter's name and version. toJson calls each collector
 * getter exactly once, in a fixed order. It puts most values at the top level and groups six
 * lookup, file and property values into a nested object. build does not depend on toJson and can
 * be called on its own.
 */
package security.core;

import org.json.JSONException;
import org.json.JSONObject;

import com.zallador.talsec_security.security.runner.RunnerComponents;

/**
 * Builds one report object, with the detail values nested in a separate object under KEY_DETAILS,
 * and the reporter's object.
 */
public class ReportJsonBuilder {

    public static final String KEY_TOP_ID = ObfuscatedStrings.decrypt("B9F178F494F4CC96");
    public static final String KEY_SOURCE = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A8FD74EC83E9CA864D0D"));
    public static final String KEY_BUILD = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A2E359E085F6DD8B651BFE9DB5F299B4"));
    public static final String KEY_SIGNATURE = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A3E75AE584D8D68E4C12E29A"));
    public static final String KEY_FLAGS_A = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A2F568C689F2DF834B33E89CB4FF9589D2F730C45DB5E8"));
    public static final String KEY_FLAGS_B = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A2F568C993FCCF8A4733E89CB4FF9589D2F730C45DB5E8"));
    public static final String KEY_EXTRA = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9F178F494F4CC967E1FF39DB5"));
    public static final String KEY_DETAIL_A = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A8E172ED82CEDD834710F2868DE19FAAD2F732D4"));
    public static final String KEY_DETAIL_B = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A8FB74F5B5F8D486400BFFAEAFFC80BFC5F13F"));
    public static final String KEY_DETAIL_C = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9F177E888E8C0A2411AE2"));
    public static final String KEY_DETAIL_D = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9F177E888E8C0AA4018E88CBEF69DBFD9F100C452B5D8D950560C0A26"));
    public static final String KEY_DETAIL_E = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9F177E888E8C0AA401FE592B8F7A2BFD1E923CE4A"));
    public static final String KEY_DETAIL_F = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9F177E888E8C0AA4018E88CBEF69488D2E32AC85DA4"));
    public static final String KEY_DETAILS = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9F177E888E8C0BF5C11F79BAFE799BFC4"));
    public static final String KEY_NAME = ObfuscatedStrings.decrypt("A8F17AF5A3E5DD8C5B0AEE91B3C084BBC3E0");
    public static final String KEY_VERSION = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FB75F594F2D4AA561BE48BA9FA9FB4E4F127D95B"));

    /**
     * Two values are checked for null before being put, because JSONObject.put with a null value
     * removes the key instead of storing it. All other getters are stored as returned.
     */
    public JSONObject toJson(DeviceInfoCollector collector) throws JSONException {
        JSONObject report = new JSONObject();

        report.put(KEY_TOP_ID, collector.getDeviceState());

        // The biometric value is optional: when it is null, KEY_SOURCE is absent from the report
        // rather than present with a null value.
        String bioMetrics = collector.getBiometricStatus();
        if (bioMetrics != null) {
            report.put(KEY_SOURCE, bioMetrics);
        }

        report.put(KEY_BUILD, collector.getSystemInfo());
        report.put(KEY_SIGNATURE, collector.getGlobalSettingEnabledString());

        report.put(KEY_FLAGS_A, collector.isPlayServicesAvailable());
        report.put(KEY_FLAGS_B, collector.isPackageInstalled());

        JSONObject deviceInfo = new JSONObject();
        // These six values go into the nested object, not the top level. The secondary lookup is
        // stored under KEY_DETAIL_C and the tertiary lookup under KEY_DETAIL_B.
        deviceInfo.put(KEY_DETAIL_A, collector.getLookupPrimary());
        deviceInfo.put(KEY_DETAIL_C, collector.getLookupSecondary());
        deviceInfo.put(KEY_DETAIL_B, collector.getLookupTertiary());
        deviceInfo.put(KEY_DETAIL_D, collector.getFileState());
        deviceInfo.put(KEY_DETAIL_E, collector.getPropertyFlagA());
        deviceInfo.put(KEY_DETAIL_F, collector.getPropertyFlagB());

        report.put(KEY_DETAILS, deviceInfo);

        // The security patch value goes under KEY_EXTRA and, like the biometric value, is left out
        // when it is null.
        String oemFlag = collector.getSecurityPatch();
        if (oemFlag != null) {
            report.put(KEY_EXTRA, oemFlag);
        }

        return report;
    }

    /**
     * Returns an empty object, never null, when reporterData is null or has no reporter. Otherwise
     * it puts both name and version, and a null for either one leaves that key out.
     */
    public JSONObject build(RunnerComponents reporterData) throws JSONException {
        JSONObject reporterJson = new JSONObject();
        if (reporterData == null) {
            return reporterJson;
        }

        RunnerComponents.Reporter reporter = reporterData.getReporter();
        if (reporter != null) {
            reporterJson.put(KEY_NAME, reporter.getName());
            reporterJson.put(KEY_VERSION, reporter.getVersion());
        }

        return reporterJson;
    }
}
