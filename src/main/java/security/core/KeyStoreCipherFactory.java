package security.core;

import android.os.Build;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Factory for creating {@link KeyManager} instances based on the
 * current API level.
 *
 * <p>Selection order:</p>
 * <ul>
 *   <li>API 31+: {@link security.core.CipherApi31}</li>
 *   <li>API 28+: {@link security.core.KeyStoreEntryVerifier}</li>
 *   <li>below: {@link security.core.KeyInfoChecker}</li>
 * </ul>
 */
public abstract class KeyStoreCipherFactory {

    public static final String KEY_ALIAS = ObfuscatedStrings.decrypt("F9A578E4D1AFDEDE484BE1CFEAF694B98FB5749406E1A2D30E4408066BFDB8F9A9F72BB1D1A580D64C46B59CECA5C8EB86BC7F9C0FE8FED00A445B5167FFB4F9");
    public static final String PROVIDER  = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("8BD148"));

    /**
     * Creates the appropriate key manager based on the API level.
     *
     * @return a KeyManager for the current API level
     * @throws DetectionException if the keystore fails to load
     */
    public static KeyManager createCipher() throws DetectionException {
        // The keystore is loaded before the API branch, so a load failure throws
        // DetectionException on every API level before any KeyManager is built.
        KeyStore ks = loadKeyStore();

        // Checked from highest level down; S is 31 and P is 28, so API 28 to 30 take the second
        // branch and anything lower the third.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return createCipherForApi31(KEY_ALIAS, ks);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return createCipherForApi28(KEY_ALIAS, ks);
        } else {
            return createStandardCipher(KEY_ALIAS, ks);
        }
    }

    /**
     * Creates a KeyInfoChecker for API levels below 28.
     */
    public static KeyManager createStandardCipher(String alias, KeyStore ks) {
        KeyInfoChecker.KeyConfig spec = buildSpec(alias);
        return new KeyInfoChecker(spec, ks);
    }

    /**
     * Builds the key configuration for the given alias.
     */
    public static KeyInfoChecker.KeyConfig buildSpec(String alias) {
        // All three variants share this one config, so a change here affects every API level.
        return new KeyInfoChecker.KeyConfig(
                alias,
                16,
                PROVIDER,
                KeyProperties.PURPOSE_ENCRYPT,
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89D658")),
                ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("84FB4BE082F9D18149")));
    }

    /**
     * Creates a KeyStoreEntryVerifier for API 28-30.
     */
    public static KeyManager createCipherForApi28(String alias, KeyStore ks) {
        KeyInfoChecker.KeyConfig spec = buildSpec(alias);
        return new KeyStoreEntryVerifier(spec, ks);
    }

    /**
     * Loads the target keystore.
     *
     * @throws DetectionException if the keystore cannot be loaded
     */
    public static KeyStore loadKeyStore() throws DetectionException {
        try {
            KeyStore ks = KeyStore.getInstance(ObfuscatedStrings.decrypt("8BFA7FF389F4DCA44B07D48AB2E195"));
            // Calls load with a null LoadStoreParameter, so no input stream and no password are
            // supplied.
            ks.load(null);
            return ks;
        } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException e) {
            // All four checked exceptions become one DetectionException with code -7772; the cause
            // is kept.
            throw new DetectionException(-7772,
                    ObfuscatedStrings.decrypt("8FE669EE94BDCF874712E2DEB1FC91BEDEEB218D7F9BC8"), e);
        }
    }

    /**
     * Creates a CipherApi31 for API 31+.
     */
    public static KeyManager createCipherForApi31(String alias, KeyStore ks) {
        KeyInfoChecker.KeyConfig spec = buildSpec(alias);
        return new CipherApi31(spec, ks);
    }
}
