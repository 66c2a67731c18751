package security.core;

import android.content.Context;
import android.util.Pair;

import com.zallador.talsec_security.security.Natives;
import util.ArgChecks;

/**
 * Static wrappers over Natives that reject null arguments before calling into it.
 */
public final class NativeBridge {

    public static final NativeBridge INSTANCE = new NativeBridge();

    /**
     * ArgChecks rejects a null path. Otherwise the result of Natives is returned unchanged.
     */
    public static final int nativeCheck(String path) {
        ArgChecks.checkNotNull(path, ObfuscatedStrings.decrypt("BAF578EA87FADDBD4B0DE88BAFF09594D6E823"));
        return Natives.INSTANCE.a(path);
    }

    /**
     * Context and sources must be non-null. nativeHash and nativeRead below check both of their
     * arguments the same way.
     */
    public static final Pair nativeScan(Context context, String[] sources) {
        ArgChecks.checkNotNull(context, ObfuscatedStrings.decrypt("A9FB75F583E5CC"));
        ArgChecks.checkNotNull(sources, ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABE46BC987EED08A5D")));
        return Natives.INSTANCE.b(context, sources);
    }

    public static final String nativeHash(Context context, String[] hashes) {
        ArgChecks.checkNotNull(context, ObfuscatedStrings.decrypt("A9FB75F583E5CC"));
        ArgChecks.checkNotNull(hashes, ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABF877EE91F8DCBF4519C99FB0F683")));
        return Natives.INSTANCE.f(context, hashes);
    }

    public static final String nativeRead(Context context, String[] paths) {
        ArgChecks.checkNotNull(context, ObfuscatedStrings.decrypt("A9FB75F583E5CC"));
        ArgChecks.checkNotNull(paths, ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABF877EE91F8DCBC5A11F59BAE")));
        return Natives.INSTANCE.g(context, paths);
    }
}
