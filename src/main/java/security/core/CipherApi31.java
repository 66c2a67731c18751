/*
 * Decides key validity on API 31 and later only from where the key lives, using the KeyInfo that
 * KeyInfoChecker fetches for the configured key.
 */
package security.core;

import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

/**
 * Key check for API 31 and up, where KeyInfo reports the security level in place of the deprecated
 * isInsideSecureHardware.
 */
public class CipherApi31 extends KeyInfoChecker {

    public CipherApi31(KeyConfig config, KeyStore keyStore) {
        super(config, keyStore);
    }

    /**
     * Valid if the key matches KeyConfig and lives in a trusted environment or StrongBox.
     */
    @Override
    public boolean isKeyValid() throws DetectionException {
        // A DetectionException from fetchKeyInfo is not caught here, so it reaches the caller in
        // place of a true or false answer.
        KeyInfo info = fetchKeyInfo();
        int level = info.getSecurityLevel();
        // Any other level, software-backed or unknown, gives false; only these two hardware-backed
        // levels pass.
        return level == KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT
                || level == KeyProperties.SECURITY_LEVEL_STRONGBOX;
    }
}
