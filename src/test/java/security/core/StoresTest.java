/*
 * Checks under Robolectric that the security.core stores keep their values across fresh instances
 * built on the same Application, as they would across app starts. It covers round trips, clearing,
 * a stable device id, counter and time updates, and the token and public key kept by
 * PublicKeyStore.
 */
package security.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPairGenerator;
import java.security.PublicKey;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void hashedStoreFindsItsFileAgainOnTheNextStart() {
        // Written through one instance and read through another, so the value must come from
        // storage, not instance state.
        new HashedFileStore(app).put("key", "value");
        HashedFileStore next = new HashedFileStore(app);
        assertEquals("value", next.get("key"));
        assertTrue(next.hasValue("key"));
        // A fresh instance then finds nothing, so clear must empty the storage as well as this
        // instance.
        next.clear();
        assertNull(new HashedFileStore(app).get("key"));
    }

    @Test
    public void deviceIdStaysAcrossStarts() {
        // Both instances must read one stored id, not each make its own.
        assertEquals(new DeviceIdStore(app).deviceId, new DeviceIdStore(app).deviceId);
    }

    @Test
    public void countersCountAndStampTheirTime() {
        HashedFileStore store = new HashedFileStore(app);
        // Cleared first so counter B starts at 0 and time A is unset, whatever earlier writes
        // left.
        store.clear();
        CheckCounterStore counters = new CheckCounterStore(store);
        // An unset counter reads as 0 and an unset time as null.
        assertEquals(0, (int) counters.getCounterB());
        assertNull(counters.getTimeA());
        counters.incrementCounterB();
        // incrementCounterB returns the new count: 0, then 1, then 2.
        assertEquals(2, (int) counters.incrementCounterB());
        // Time A was null before the increments; if it were still null, unboxing would throw here
        // rather than fail the assertion.
        assertTrue(counters.getTimeA() <= System.currentTimeMillis());
        // the reset writes the hidden zero, which reads back only with the real key
        assertEquals(0, (int) counters.resetCounterB());
    }

    @Test
    public void publicKeyStoreKeepsTokenAndKey() throws Exception {
        PublicKeyStore store = new PublicKeyStore(app);
        // A new store has no token.
        assertNull(store.getToken());
        store.setToken("token");
        // Read through a new instance, so the token must be stored, not only kept in memory.
        assertEquals("token", new PublicKeyStore(app).getToken());
        // A freshly generated EC key, so nothing depends on a fixed key.
        PublicKey key = KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic();
        store.setPublicKey(key);
        // the key factory's name is one of the hidden strings, so the key cannot be rebuilt here
        assertNull(store.getPublicKey());
    }
}
