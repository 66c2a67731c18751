/*
 * Keeps one StatusRecord per key, creating it on the first put and updating it in place
 * afterwards, and turns the whole map into a JSON object of serialized records. putValue and
 * toJson share one lock, on the map object.
 */
package security.core;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckResultMap {

    /**
     * The initial capacity of 10 only sizes the table and does not limit the number of keys.
     */
    public final Map<String, StatusRecord> values = new HashMap<>(10);

    public synchronized JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        for (Map.Entry<String, StatusRecord> entry : values.entrySet()) {
            obj.put(entry.getKey(), entry.getValue().serialize());
        }
        return obj;
    }

    /**
     * A repeated key never replaces its record: the existing StatusRecord object stays and
     * receives the new state.
     */
    public synchronized void putValue(String key, StatusRecord.State value, Long time) {
        StatusRecord currentResult = values.get(key);
        if (currentResult != null) {
            applyValue(currentResult, value, time);
        } else {
            currentResult = new StatusRecord(value, time);
            values.put(key, currentResult);
        }
    }

    /**
     * A null time records the state with record, otherwise recordAt stamps it with the given time;
     * the method is not synchronized itself, so within this class it runs under putValue's lock.
     */
    public final void applyValue(StatusRecord result, StatusRecord.State state, Long time) {
        if (time != null) {
            result.recordAt(state, time);
        } else {
            result.record(state);
        }
    }
}
