package security.core;

import com.zallador.talsec_security.security.runner.a_2;
import com.zallador.talsec_security.security.runner.i_2;

public abstract class EventHandler extends a_2 {

    public static final String eventKey = ObfuscatedStrings.decrypt("B9ED68F583F0EEBF60");
    public final i_2 sink;

    public EventHandler(SecurityReporter callback, i_2 sink) {
        super(callback);
        this.sink = sink;
    }

    /**
     * The state is stored under the event key on every call. The report and notify steps are
     * checked independently and may both run.
     */
    public void handleResult(DetectionState state) {
        sink.c(sink.a().h());
        d(ObfuscatedStrings.decrypt("B9ED68F583F0EEBF60"), state);
        if (state.shouldReport()) {
            e(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9ED68F583F0EEBF60")),
                    sink.a().h());
        }
        if (state.shouldNotify()) {
            sink.e(sink.a().h(),
                    ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9ED68F583F0EEBF60")));
        }
    }
}
