/*
 * Builds a JSON object from a CheckContext's entry: its id, the first item, a JSONArray of any
 * remaining items, a label taken from the description and a detail field. A null description or
 * detail is replaced by a fixed string, so both of those keys are always written. The item keys
 * are left out when items are null or empty.
 */
package security.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportSerializer {
    public static final String KEY_ENTRY_ID = ObfuscatedStrings.decrypt("ABE46BC882F8D69B4718EE9BAF");
    public static final String KEY_FIRST_VALUE = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9F169F5AEFCCB87"));
    public static final String KEY_EXTRA_VALUES = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABF86FE494F3D99B4708E2BDB8E18492D6F62EC84D"));
    public static final String KEY_DETAIL = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A3FA68F587F1D48E5A17E8908EFC85A8D4E0"));
    public static final String KEY_LABEL = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABE46BD783EFCB864110"));

    /**
     * Any JSONException from put propagates to the caller, and no partial object is returned.
     */
    public JSONObject toJson(CheckContext context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_ENTRY_ID, context.getEntry().getId());
        String[] suspiciousItems = context.getEntry().getItems();
        // Example: items [a, b, c] put a under the first-value key and [b, c] under the extras
        // key; a single item writes no array.
        if (suspiciousItems != null && suspiciousItems.length >= 1) {
            json.put(KEY_FIRST_VALUE, suspiciousItems[0]);
            if (suspiciousItems.length > 1) {
                JSONArray array = new JSONArray();
                for (int i = 1; i < suspiciousItems.length; i++) {
                    array.put(suspiciousItems[i]);
                }
                json.put(KEY_EXTRA_VALUES, array);
            }
        }

        String description = context.getEntry().getDescription();
        if (description == null) {
            description = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes(""));
        }
        json.put(KEY_LABEL, description);

        String detail = context.getEntry().getDetail();
        if (detail == null) {
            detail = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABF079"));
        }
        json.put(KEY_DETAIL, detail);
        return json;
    }
}
