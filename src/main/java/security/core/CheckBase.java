package security.core;

import com.zallador.talsec_security.security.runner.a_2;
import com.zallador.talsec_security.security.runner.i_2;

/**
 * Shared submission path that records each check result in preferences and in the engine.
 */
public abstract class CheckBase extends a_2 {

    public final BitFlagStore preferences;
    public final i_2 securityEngine;

    public static final String RESULT_STATE_KEY = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BAE672F78FF1DD884B1AC69DBEF683A9"));
    public static final String RESULT_KEY = ObfuscatedStrings.decrypt("B8FB74F5");

    public CheckBase(RunnerComponents runnerComponents, BitFlagStore preferences, i_2 securityEngine) {
        super(runnerComponents);
        this.preferences = preferences;
        this.securityEngine = securityEngine;
    }

    @Override
    public boolean c() {
        return m(securityEngine.a().d());
    }

    public void submitResult(DetectionState result) {
        // The engine is updated before the result is persisted and stored.
        b(securityEngine.b(), 1);
        securityEngine.c(securityEngine.a().d());
        persistFlag(result.isTriggered());
        d(ObfuscatedStrings.decrypt("BAE672F78FF1DD884B1AC69DBEF683A9"), result);
        // The engine value is stored under the state key only when the result asks for saving.
        if (result.shouldSave()) {
            e(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("BAE672F78FF1DD884B1AC69DBEF683A9")), securityEngine.a().d());
        }
        // Triggered results are also sent to the engine under the result key.
        if (result.isTriggered()) {
            securityEngine.e(securityEngine.a().d(), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B8FB74F5")));
        }
    }

    public final void persistFlag(boolean active) {
        preferences.applyLocation(BitPosition.BitLocation.CHECK_RESULT, active);
    }
}
