/*
 * Process-wide holder for the key store, with every method locking the single instance. configure
 * needs attach or init to have run first, since store starts as null.
 */
package security.core;

import android.content.Context;

/**
 * Keeps the key given to SecurityGuard.setup in the public key store of the attached context.
 */
public final class SecurityEngine {
    public static final SecurityEngine INSTANCE = new SecurityEngine();

    public PublicKeyStore store;

    public synchronized void attach(Context context) {
        store = new PublicKeyStore(context);
    }

    public synchronized void configure(String key) {
        store.setToken(key);
    }

    /**
     * Attaches the runner's context unless setup already attached one.
     */
    public synchronized void init(Context context) {
        // Keeps any earlier store, so the context passed to setup wins over the one the runner
        // passes here.
        if (store == null) {
            attach(context);
        }
    }
}
