/*
 * Holds three strings taken from a ReportStrings and writes them into a JSON object, leaving out
 * any that are null.
 */
package security.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {
    public static final String KEY_NAME = ObfuscatedStrings.decrypt("ABFA7FF389F4DCA64A");
    public static final String KEY_VERSION = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A7F17FE887D9CA82"));
    public static final String KEY_HASH = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ACFD75E683EFC89D4710F3A8EE"));
    public final String name;
    public final String version;
    public final String hash;

    public DeviceInfo(ReportStrings reportStrings) {
        // Name, version and hash come from getPrimary, getSecondary and getTertiary, in that
        // order.
        this.name = reportStrings.getPrimary();
        this.version = reportStrings.getSecondary();
        this.hash = reportStrings.getTertiary();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject root = new JSONObject();
        // Each field is put only when non-null, so if all three getters returned null the result
        // is an empty object with no null entries. The keys are decoded again at each call here
        // rather than read from the KEY_ constants.
        if (name != null) {
            root.put(ObfuscatedStrings.decrypt("ABFA7FF389F4DCA64A"), this.name);
        }
        if (version != null) {
            root.put(ObfuscatedStrings.decrypt("A7F17FE887D9CA82"), this.version);
        }
        if (hash != null) {
            root.put(ObfuscatedStrings.decrypt("ACFD75E683EFC89D4710F3A8EE"), this.hash);
        }
        return root;
    }
}
