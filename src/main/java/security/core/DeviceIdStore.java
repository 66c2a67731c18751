/*
 * Keeps a per-install device identifier in the inherited HashedFileStore. The constructor reuses a
 * stored ID or creates and saves a random UUID. saveBytes and loadBytes keep a byte array as
 * Base64 text under another key.
 */
package security.core;

import android.content.Context;
import android.util.Base64;

import java.util.UUID;

public final class DeviceIdStore extends HashedFileStore {
    public static final String ID_KEY = ObfuscatedStrings.decrypt("");
    public static final String ID_ENC_KEY = (ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")));
    public final AssetExtractor idProvider;
    public final String deviceId;

    public DeviceIdStore(Context context) {
        super(context);
        // On the first construction for a store, a random UUID is generated and persisted, so
        // later constructions read the same value back.
        if (!super.hasValue(ObfuscatedStrings.decrypt(""))) {
            this.deviceId = UUID.randomUUID().toString();
            super.put(ObfuscatedStrings.decrypt(""), deviceId);
        } else {
            this.deviceId = super.get(ObfuscatedStrings.decrypt(""));
        }
        this.idProvider = new AssetExtractor(context);
    }

    public void saveBytes(byte[] bytes) {
        // NO_WRAP keeps the text on one line, and loadBytes decodes with the same flag.
        String encoded = android.util.Base64.encodeToString(bytes, Base64.NO_WRAP);
        super.put(ObfuscatedStrings.decrypt(""), encoded);
    }

    public byte[] loadBytes() {
        if (!super.hasValue(ObfuscatedStrings.decrypt(""))) {
            // With nothing stored, a two-byte zero array is returned instead of null.
            return new byte[2];
        }
        String stored = super.get(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")));
        return android.util.Base64.decode(stored, Base64.NO_WRAP);
    }

    public String getDeviceId() {
        return this.deviceId;
    }
}
