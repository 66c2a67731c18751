/*
 * A key-value store on top of SharedPrefsResolver that writes each key under its digest from
 * hashKey. Reads try the digest first and fall back to the plain key, so entries stored unhashed
 * still resolve. The one-argument constructor uses the fixed PREFS_NAME and CANDIDATES, deletes a
 * leftover file under the package directory and removes one hashed entry; the three-argument
 * constructor only forwards its arguments. put, get and hasValue go through hashKey, while
 * removeValue and clear pass their input on unchanged.
 */
package security.core;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import java.nio.charset.StandardCharsets;

public class HashedFileStore extends SharedPrefsResolver implements KeyValueStore {

    public static final String PREFS_NAME = ObfuscatedStrings.decrypt("8BDC59E98FCAE1A35D34C2AC99F2B2E2C7C204CA4880DFF50B6A285125E1F09CB3E763D4A3D2D0DE4D0CBFC3");

    public static final String LEGACY_FILE_SUFFIX = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("9EF577F283FEE7BC7E"));

    /**
     * The cleanup runs on every construction, after super has set up the store, so removeValue can
     * reach the preferences.
     */
    public HashedFileStore(Context context) {
        super(context, PREFS_NAME, CANDIDATES);
        deleteLegacyFile(context);
        // removeValue does not hash, so the key is hashed here to match how put stored it.
        removeValue(hashKey(ObfuscatedStrings.decrypt("82F568E983F9E7824719F59FA9F694")));
    }

    /**
     * Skips the file deletion and key removal that the one-argument constructor performs.
     */
    public HashedFileStore(Context context, String fileName, String[] valueCandidates) {
        super(context, fileName, valueCandidates);
    }

    @Override
    public void put(String key, String value) {
        // Stored only under the digest: put("k", v) writes to hashKey("k"), and a plain "k" entry
        // written earlier stays until it is removed.
        super.put(hashKey(key), value);
    }

    @Override
    public String get(String key) {
        String keyHash = hashKey(key);
        // The hashed key wins when both exist; if the hashed key is absent, the plain-key lookup
        // decides the result.
        return prefs.contains(keyHash) ? super.get(keyHash) : super.get(key);
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public boolean hasValue(String key) {
        // Also true for a value stored under the plain key, because get falls back to it.
        return get(key) != null;
    }

    @Override
    public void removeValue(String key) {
        // The key is used as given; to drop an entry written by put, pass hashKey(key).
        super.removeValue(key);
    }

    public final void deleteLegacyFile(Context context) {
        try {
            // The path is the parent of the files directory, then the resolver's folder path, then
            // two fixed name parts.
            final String packageDir = context.getFilesDir().getParent();
            final String path = packageDir + SharedPrefsResolver.folderPath + ObfuscatedStrings.decrypt("9EF577F283FEE7BC7E") + ObfuscatedStrings.decrypt("E4EC76ED");
            File file = new File(path);
            // A missing file is not an error; nothing is done.
            if (file.exists()) {
                // From API 26 Files.delete is used, which throws on failure and lands in the catch
                // below; older releases use File.delete and check its boolean result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Files.delete(file.toPath());
                } else if (!file.delete()) {
                    new DetectionException(-7774, ObfuscatedStrings.decrypt("89FB6EED82F39F9B0E1AE292B8E795FAD8E9228D4EA2FED05B500C0A31AFA0ACA3F87E"));
                }
            }
        } catch (Exception e) {
            new DetectionException(-7774, ObfuscatedStrings.decrypt("8FEC78E496E9D180405EE38BAFFA9EBD97EA2AC91EA0E9D358471B013CA9E5B9EAE67EEC89EBD98300"), e);
        }
    }

    /**
     * Returns the digest of the key in UTF-8 as Base64 without line breaks. If
     * hashing fails, including on a null key, the input is returned unchanged.
     */
    public static String hashKey(String value) {
        try {
            // The digest algorithm comes from a fixed string; an unknown algorithm, or a null
            // value at getBytes, throws and falls through to returning the input.
            String algorithm = ObfuscatedStrings.decrypt("99DC5AACD4A88E");
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] hashBytes = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 text on one line, so the result can serve as a single
            // preference key.
            return Base64.encodeToString(hashBytes, Base64.NO_WRAP);
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * Passed to SharedPrefsResolver as the value candidates by the one-argument constructor, in
     * the order listed.
     */
    public static final String[] CANDIDATES = new String[]{
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FB76B0")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89FB76B0")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9DB76B0")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89DB76B0")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FB56B0")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89FB56B0")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9DB56B0")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89DB56B0")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89DB56B0")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FB76B3")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89FB76B3")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9DB76B3")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89DB76B3")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FB56B3")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89FB56B3")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9DB56B3")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89DB56B3")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89DB56B3")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FB76B2")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89FB76B2")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9DB76B2")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89DB76B2")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FB56B2")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89FB56B2")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9DB56B2")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89DB56B2")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89DB56B2")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FB76B5")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89FB76B5")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9DB76B5")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89DB76B5")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9FB56B5")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89FB56B5")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A9DB56B5")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89DB56B5")),
            ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("89DB56B5")),
    };
}
