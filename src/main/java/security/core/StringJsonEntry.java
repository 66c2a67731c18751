/*
 * Holds one key and a JSON object, which putInto writes into a parent object.
 */
package security.core;

import org.json.JSONException;
import org.json.JSONObject;

public class StringJsonEntry implements JsonWritable {

    public final String key;
    public final JSONObject value;

    public StringJsonEntry(String key, JSONObject value) {
        this.key = key;
        // A null value becomes an empty object, so putInto always adds the key; org.json's put
        // would remove the key if given null.
        this.value = value == null ? new JSONObject() : value;
    }

    @Override
    public void putInto(JSONObject object) throws JSONException {
        object.put(this.key, this.value);
    }
}
