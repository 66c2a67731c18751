/*
 * One report list element that builds its own JSON object on demand.
 */
package security.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One element of a report list (ReportListJsonWriter).
 */
public interface ReportItem {
    JSONObject toJson() throws JSONException;
}
