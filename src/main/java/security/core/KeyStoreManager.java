/*
 * Loads one key under the primary alias, creating it on first use, then proves it usable by
 * initialising a cipher with it. Subclasses supply the entry and protection to store, the expected
 * entry type, how to pull the key out and which cipher to try. Every listed store or cipher
 * failure leaves loadKey as one of two DetectionException codes, so callers can tell a key that is
 * absent or unreadable from one that is unusable.
 */
package security.core;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.UnrecoverableEntryException;
import java.util.Date;

import javax.crypto.NoSuchPaddingException;

/**
 * A key kept in a {@link KeyStore} under the primary alias. Subclasses say how the entry is built,
 * protected, read back and tried with a cipher.
 */
public abstract class KeyStoreManager implements KeyManager {

    public final AliasPair aliases;
    public final KeyStore keyStore;

    public KeyStoreManager(AliasPair aliases, KeyStore keyStore) {
        this.aliases = aliases;
        this.keyStore = keyStore;
    }

    public abstract KeyStore.Entry buildEntry(Date date);

    public abstract KeyStore.ProtectionParameter buildProtection(Date date);

    public abstract void initCipher(Key key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException;

    public abstract Class getKeyClass();

    public abstract Key extractKey(KeyStore.Entry entry);

    /**
     * Returns the key under the primary alias, first storing a new entry if the alias is absent.
     * The key must be of getKeyClass and must initialise a cipher.
     */
    public final Key loadKey() throws DetectionException {
        String alias = aliases.getPrimaryAlias();
        try {
            // An existing entry is never replaced here, so an entry that fails the later checks
            // fails the same way on every call.
            if (!keyStore.containsAlias(alias)) {
                // One timestamp feeds both the entry and its protection, so the two describe the
                // same moment.
                Date now = new Date();
                keyStore.setEntry(alias, buildEntry(now), buildProtection(now));
            }
            KeyStore.Entry entry = keyStore.getEntry(alias, null);
            if (entry == null) {
                throw keyMissingError(null);
            }
            // The type test runs on the entry, not on the key, so getKeyClass must name a
            // KeyStore.Entry type.
            if (!getKeyClass().isInstance(entry)) {
                throw invalidKeyError(null);
            }
            Key key = extractKey(entry);
            initCipher(key);
            return key;
        } catch (UnrecoverableEntryException e) {
            throw keyMissingError(e);
        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchPaddingException
                 | InvalidKeyException | ProviderException e) {
            throw invalidKeyError(e);
        }
    }

    public DetectionException keyMissingError(Exception cause) {
        return new DetectionException(-7777, null, cause);
    }

    public DetectionException invalidKeyError(Exception cause) {
        return new DetectionException(-7778, null, cause);
    }

    /**
     * A primary alias, under which the key is stored, and a secondary one.
     */
    public static class AliasPair {
        public final String primaryAlias;
        public final String secondaryAlias;

        public AliasPair(String primaryAlias, String secondaryAlias) {
            this.primaryAlias = primaryAlias;
            this.secondaryAlias = secondaryAlias;
        }

        public String getPrimaryAlias() {
            return primaryAlias;
        }
    }
}
