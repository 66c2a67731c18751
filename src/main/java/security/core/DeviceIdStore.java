package security.core;

import android.content.Context;
import android.util.Base64;

import java.util.UUID;

public final class DeviceIdStore extends HashedFileStore {
    public static final String ID_KEY = ObfuscatedStrings.decrypt("");
    public static final String ID_ENC_KEY = (ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")));
    public final AssetExtractor idProvider;
    public final String deviceId;

    public DeviceIdStore(Context _ctx) {
        super(_ctx);
        if (!super.hasValue(ObfuscatedStrings.decrypt(""))) {
            this.deviceId = UUID.randomUUID().toString();
            super.put(ObfuscatedStrings.decrypt(""), deviceId);
        } else {
            this.deviceId = super.get(ObfuscatedStrings.decrypt(""));
        }
        this.idProvider = new AssetExtractor(_ctx);
    }

    public void saveBytes(byte[] _k) {
        String _plain = android.util.Base64.encodeToString(_k, Base64.NO_WRAP);
        super.put(ObfuscatedStrings.decrypt(""), _plain);
    }

    public byte[] loadBytes() {
        if (!super.hasValue(ObfuscatedStrings.decrypt(""))) {
            return new byte[2];
        }
        String _stored = super.get(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("")));
        return android.util.Base64.decode(_stored, Base64.NO_WRAP);
    }

    public String getDeviceId() {
        return this.deviceId;
    }
}
