/*
 * Adds nothing to KeyInfoChecker; it only binds the config and key store for the API 28 to 30
 * path.
 */
package security.core;

import java.security.KeyStore;

/**
 * Key check for API 28 to 30. KeyInfo.isInsideSecureHardware still answers there, so the check is
 * KeyInfoChecker's.
 */
public class KeyStoreEntryVerifier extends KeyInfoChecker {

    public KeyStoreEntryVerifier(KeyConfig config, KeyStore keyStore) {
        super(config, keyStore);
    }
}
