/*
 * Lets a report part add its fields directly into an existing report object rather than returning
 * an object of its own.
 */
package security.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part of a report that writes itself into the report's JSON object.
 */
public interface JsonWritable {
    void putInto(JSONObject json) throws JSONException;
}
