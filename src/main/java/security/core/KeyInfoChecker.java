/*
 * Checks that a secret key held in a KeyStore sits in secure hardware and matches the configured
 * size, purposes and algorithm. KeyConfig carries those expectations. buildEntry, buildProtection,
 * getKeyClass and extractKey supply the entry, protection parameter, entry type and key extraction
 * that the KeyStoreManager base class asks for. fetchKeyInfo loads the key through the base class,
 * reads its KeyInfo from a SecretKeyFactory of a named provider and verifies it against the
 * config. isKeyValid then reads only the secure-hardware flag.
 */
package security.core;

import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProtection;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

public class KeyInfoChecker extends KeyStoreManager {

    /**
     * Same object handed to super, kept here with its KeyConfig type so the size, purpose, block
     * mode and padding getters are reachable.
     */
    public final KeyConfig config;

    public KeyInfoChecker(KeyConfig config, KeyStore keyStore) {
        super(config, keyStore);
        this.config = config;
    }

    @Override
    public boolean isKeyValid() throws DetectionException {
        // fetchKeyInfo throws when the key is missing or differs from the config, so a false
        // return means the key exists and matches but is not inside secure hardware.
        KeyInfo info = fetchKeyInfo();
        return info.isInsideSecureHardware();
    }

    @Override
    public KeyStore.Entry buildEntry(Date date) {
        // The key array is getKeySize() bytes long and its algorithm name is the primary alias,
        // the same two values verifyKeyInfo later compares against.
        return new KeyStore.SecretKeyEntry(new SecretKeySpec(new byte[config.getKeySize()], config.getPrimaryAlias()));
    }

    @Override
    public KeyStore.ProtectionParameter buildProtection(Date date) {
        // Purposes, block mode and padding all come from the config, so the purposes bitmask
        // stored here is the one verifyKeyInfo expects; the key is usable without user
        // authentication.
        return new KeyProtection.Builder(config.getPurposes())
                .setBlockModes(config.getBlockMode())
                .setEncryptionPaddings(config.getPadding())
                .setUserAuthenticationRequired(false)
                .setUserAuthenticationValidityDurationSeconds(Integer.MAX_VALUE)
                .build();
    }

    public KeyInfo fetchKeyInfo() throws DetectionException {
        Key key = loadKey();
        // The cast assumes the loaded key is a SecretKey; any other Key type fails here with
        // ClassCastException rather than DetectionException.
        KeyInfo keyInfo = getKeyInfo((SecretKey) key);

        // Verification happens before returning, so a caller never receives KeyInfo for a key that
        // disagrees with the config.
        verifyKeyInfo(key, keyInfo);
        return keyInfo;
    }

    public final KeyInfo getKeyInfo(SecretKey key) throws DetectionException {
        KeyInfo keyInfo = null;
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance(
                    key.getAlgorithm(), ObfuscatedStrings.decrypt("8BFA7FF389F4DCA44B07D48AB2E195")
            );

            // A key the factory cannot describe maps to keyMissingError, while a missing algorithm
            // or provider maps to invalidKeyError.
            keyInfo = (KeyInfo) factory.getKeySpec(key, KeyInfo.class);
        } catch (InvalidKeySpecException e) {
            throw keyMissingError(e);
        } catch (NoSuchAlgorithmException | NoSuchProviderException | ProviderException e) {
            throw invalidKeyError(e);
        }
        return keyInfo;
    }

    public final void verifyKeyInfo(Key key, KeyInfo info) throws DetectionException {
        // KeyInfo gives the size in bits while KeyConfig holds bytes: a 256-bit key gives 256 / 8
        // = 32, which must equal a getKeySize() of 32.
        int foundSize = info.getKeySize() / 8;
        int foundPurposes = info.getPurposes();
        String foundAlgorithm = key.getAlgorithm();

        // Purposes are compared as a whole bitmask, so a key with one extra purpose bit fails; the
        // primary alias doubles as the expected algorithm name.
        if (foundPurposes != config.getPurposes() ||
                foundSize != config.getKeySize() ||
                !config.getPrimaryAlias().equals(foundAlgorithm)) {
            throw new DetectionException(-7779, null);
        }

    }

    @Override
    public void initCipher(Key key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        String transformation = ObfuscatedStrings.decrypt("8BD148AEA5DFFBC06011D79FB9F799B4D0");
        Cipher cipher = Cipher.getInstance(transformation);
        // The cipher is built and initialised for encryption only to see whether init accepts the
        // key; exceptions propagate to the caller and the cipher is not kept.
        cipher.init(Cipher.ENCRYPT_MODE, key);
    }

    /**
     * Pairs the two aliases with the expected key size in bytes, purposes bitmask, block mode and
     * padding; the primary alias also serves as the key algorithm name in buildEntry and
     * verifyKeyInfo.
     */
    public static class KeyConfig extends KeyStoreManager.AliasPair {
        public final int keySize;
        public final int purposes;
        public final String blockMode;
        public final String padding;

        public KeyConfig(String primaryAlias, int keySize, String secondaryAlias,
                         int purposes, String blockMode, String padding) {
            super(primaryAlias, secondaryAlias);
            // Rejecting zero or negative sizes keeps the array length in buildEntry positive and
            // the size comparison meaningful.
            if (keySize <= 0) {
                throw new IllegalArgumentException(ObfuscatedStrings.decrypt("A6F175E692F5989F4F0CE693FDFE85A9C3A524C81EB7E9D35F560C1672BEE8ABA4B42B"));
            }
            this.keySize = keySize;
            this.purposes = purposes;
            this.blockMode = blockMode;
            this.padding = padding;
        }

        public int getKeySize() {
            return keySize;
        }

        public int getPurposes() {
            return purposes;
        }

        public String getBlockMode() {
            return blockMode;
        }

        public String getPadding() {
            return padding;
        }
    }

    @Override
    public Class getKeyClass() {
        return KeyStore.SecretKeyEntry.class;
    }

    @Override
    public Key extractKey(KeyStore.Entry entry) {
        KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) entry;
        return secretKeyEntry.getSecretKey();
    }
}
