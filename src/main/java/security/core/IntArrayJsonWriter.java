/*
 * Writes the held int array into a JSON object as one JSON array under a constant key, replacing
 * any value already stored under that key.
 */
package security.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IntArrayJsonWriter implements JsonWritable {

    public final int[] values;

    public IntArrayJsonWriter(int[] values) {
        // The array is kept by reference, so later changes to it appear in the next putInto.
        util.ArgChecks.checkNotNull(values, ObfuscatedStrings.decrypt("ACF17AF593EFDDBB4B0DF397B3F4B9B4D4EC22C850A4E8"));
        this.values = values;
    }

    @Override
    public void putInto(JSONObject json) throws JSONException {
        util.ArgChecks.checkNotNull(json, ObfuscatedStrings.decrypt("A0E774EF"));
        // A fresh JSONArray is built on every call, in the array's order, so repeated calls write
        // equal arrays unless the caller has changed the elements in between.
        JSONArray arr = new JSONArray();
        for (int val : values) {
            arr.put(val);
        }
        json.put(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A2F568C783FCCC9A5C1BD39BAEE799B4D0C127D95F")), arr);
    }
}
