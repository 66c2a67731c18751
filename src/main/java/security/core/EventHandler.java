/*
 * Sends a detection outcome to a broadcast sink and to the base reporting logic. The sink first
 * receives its source's event mask as a code. The outcome is then recorded under a fixed key, and
 * its state decides whether it is also reported as incomplete or dispatched.
 */
package security.core;

import com.zallador.talsec_security.security.runner.BroadcastContract;

public abstract class EventHandler extends BaseTask {

    public static final String eventKey = ObfuscatedStrings.decrypt("B9ED68F583F0EEBF60");
    public final BroadcastContract sink;

    public EventHandler(SecurityReporter callback, BroadcastContract sink) {
        super(callback);
        this.sink = sink;
    }

    public void handleResult(DetectionState state) {
        sink.onCode(sink.getSource().getEventMask());
        recordResult(ObfuscatedStrings.decrypt("B9ED68F583F0EEBF60"), state);
        // The incomplete report and the dispatch are checked separately, so one state can trigger
        // both, either or neither. Both reuse the same mask read fresh from the sink's source.
        if (state.isIncomplete()) {
            reportIncomplete(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9ED68F583F0EEBF60")),
                    sink.getSource().getEventMask());
        }
        if (state.shouldBlock()) {
            sink.dispatchEvent(sink.getSource().getEventMask(),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9ED68F583F0EEBF60")));
        }
    }
}
