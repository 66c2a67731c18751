/*
 * Serializes a set of report items into one JSON array under a constant key of the given object.
 * Null items, and items whose toJson returns null, are skipped, and a null set yields an empty
 * array.
 */
package security.core;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportListJsonWriter implements JsonWritable {

    public final Set items;

    public ReportListJsonWriter(Set items) {
        this.items = items;
    }

    @Override
    public void putInto(JSONObject json) throws JSONException {
        util.ArgChecks.checkNotNull(json, ObfuscatedStrings.decrypt("A0E774EF"));

        JSONArray arr = new JSONArray();
        if (items != null) {
            Iterator it = items.iterator();
            while (it.hasNext()) {
                // The raw Set is cast one element at a time, so an element that is not a
                // ReportItem throws ClassCastException out of putInto. Array order follows the
                // set's iteration order.
                ReportItem item = (ReportItem) it.next();
                if (item != null) {
                    JSONObject obj = item.toJson();
                    if (obj != null) {
                        arr.put(obj);
                    }
                }
            }
        }

        json.put(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A7F577F687EFDDBF4F1DEC9FBAF683")), arr);
    }
}
