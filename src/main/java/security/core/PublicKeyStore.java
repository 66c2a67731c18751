/*
 * Stores an opaque token and a public key in a HashedFileStore. The key is saved as unwrapped
 * Base64 of its encoded bytes and rebuilt through a KeyFactory when read. Both getters return null
 * when their entry is absent.
 */
package security.core;

import android.content.Context;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public class PublicKeyStore {

    public static final String tokenKey = ObfuscatedStrings.decrypt("A8FD75E58FF3DFB04F10E38CB2FA9485DEE1");
    public static final String publicKeyKey = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A8FD75E58FF3DFB05E0BE592B4F0AFB1D2FC"));
    public final HashedFileStore prefs;

    public PublicKeyStore(Context context) {
        prefs = new HashedFileStore(context);
    }

    public void setToken(String token) {
        prefs.put(tokenKey, token);
    }

    public void setPublicKey(PublicKey key) {
        // For standard public keys getEncoded yields X.509 SubjectPublicKeyInfo bytes, which is
        // the form getPublicKey parses back with X509EncodedKeySpec. NO_WRAP keeps the stored
        // value on a single line with no line breaks.
        String base64Format = Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
        prefs.put(ObfuscatedStrings.decrypt("A8FD75E58FF3DFB05E0BE592B4F0AFB1D2FC"), base64Format);
    }

    public boolean hasToken() {
        return prefs.hasValue(tokenKey);
    }

    public String getToken() {
        if (!prefs.hasValue(tokenKey)) {
            return null;
        }
        return prefs.get(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A8FD75E58FF3DFB04F10E38CB2FA9485DEE1")));
    }

    public PublicKey getPublicKey() {
        if (!prefs.hasValue(ObfuscatedStrings.decrypt("A8FD75E58FF3DFB05E0BE592B4F0AFB1D2FC"))) {
            return null;
        }
        var encodedKey = prefs.get(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A8FD75E58FF3DFB05E0BE592B4F0AFB1D2FC")));
        // The decode uses the same NO_WRAP flag as setPublicKey, so the bytes come back exactly as
        // they were encoded.
        byte[] decodedKey = Base64.decode(encodedKey, Base64.NO_WRAP);
        try {
            var keyFactory = KeyFactory.getInstance(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("98C75A")));
            var keySpec = new X509EncodedKeySpec(decodedKey);
            return keyFactory.generatePublic(keySpec);
        } catch (Exception ex) {
            return null;
        }
    }
}
