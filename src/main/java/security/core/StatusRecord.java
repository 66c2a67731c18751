/*
 * Holds one check's latest state and optional time under the instance lock, so a writer and
 * serialize never see a half-updated pair.
 */
package security.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The latest result of one check and when it was recorded (CheckResultMap).
 */
public final class StatusRecord {

    public enum State {
        OK,
        INCOMPLETE,
        DETECTED
    }

    public State state;
    /**
     * Null when the state was recorded without a time.
     */
    public Long time;

    public StatusRecord(State state, Long time) {
        this.state = state;
        this.time = time;
    }

    public synchronized void recordAt(State state, long time) {
        this.state = state;
        this.time = time;
    }

    public synchronized void record(State state) {
        this.state = state;
        // Clears any time left by an earlier recordAt, so serialize then leaves it out.
        this.time = null;
    }

    /**
     * The state's name, and the time when there is one.
     */
    public synchronized JSONObject serialize() throws JSONException {
        // Example: after recordAt(DETECTED, 1000) this yields state DETECTED with time 1000.
        JSONObject json = new JSONObject();
        json.put("state", state.name());
        if (time != null) {
            json.put("time", time.longValue());
        }
        return json;
    }
}
