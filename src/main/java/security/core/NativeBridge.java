package security.core;

import android.content.Context;
import android.util.Pair;

import com.zallador.talsec_security.security.Natives;
import util.ArgChecks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static wrappers over Natives that reject null arguments before calling into it, and the root
 * detector's probes of the process and the file system, in plain Java.
 */
public final class NativeBridge {

    public static final NativeBridge INSTANCE = new NativeBridge();

    /**
     * Default port of the instrumentation server that checkFrida looks for.
     */
    public static final int SERVER_PORT = 27042;

    /**
     * ArgChecks rejects a null path. Otherwise the result of Natives is returned unchanged.
     */
    public static final int nativeCheck(String path) {
        ArgChecks.checkNotNull(path, ObfuscatedStrings.decrypt("BAF578EA87FADDBD4B0DE88BAFF09594D6E823"));
        return Natives.INSTANCE.openReadOnly(path);
    }

    /**
     * Context and sources must be non-null. nativeHash and nativeRead below check both of their
     * arguments the same way.
     */
    public static final Pair nativeScan(Context context, String[] sources) {
        ArgChecks.checkNotNull(context, ObfuscatedStrings.decrypt("A9FB75F583E5CC"));
        ArgChecks.checkNotNull(sources, ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABE46BC987EED08A5D")));
        return Natives.INSTANCE.findUnlistedCertificate(context, sources);
    }

    public static final String nativeHash(Context context, String[] hashes) {
        ArgChecks.checkNotNull(context, ObfuscatedStrings.decrypt("A9FB75F583E5CC"));
        ArgChecks.checkNotNull(hashes, ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABF877EE91F8DCBF4519C99FB0F683")));
        return Natives.INSTANCE.findUnlistedPackageName(context, hashes);
    }

    public static final String nativeRead(Context context, String[] paths) {
        ArgChecks.checkNotNull(context, ObfuscatedStrings.decrypt("A9FB75F583E5CC"));
        ArgChecks.checkNotNull(paths, ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("ABF877EE91F8DCBC5A11F59BAE")));
        return Natives.INSTANCE.findUntrustedInstaller(context, paths);
    }

    /**
     * Uploads the report through Natives and returns the server's answer unchanged.
     */
    public static final byte[] callNativeBytes(String report, String appId, String watcherMail, String hashedReport, String appKey, String message) {

        return Natives.INSTANCE.uploadReport(report, appId, watcherMail, hashedReport, appKey, message);
    }

    /**
     * The packages whose APKs are looked at: the root apps.
     */
    public static final String[] getRootAppNames() {
        return SecurityConstants.ROOT_APP_NAMES.clone();
    }

    /**
     * True when any of the APK paths is a file on disk.
     */
    public static final boolean anyFileExists(String[] paths) {
        for (String path : paths) {
            if (new File(path).isFile()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the mount table that checkSystemMounts scans and gives, once each, the index in
     * SecurityConstants.PROTECTED_PATHS of every protected path mounted read-write. Empty when the
     * table cannot be read.
     */
    public static final int[] getWritableProtectedPaths() {
        List<Integer> codes = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(ObfuscatedStrings.decrypt("E5E469EE85B2D5805B10F38D")))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // device, mount point, type, options, ...
                String[] fields = line.split(" ");
                if (fields.length < 4 || !Arrays.asList(fields[3].split(",")).contains("rw")) {
                    continue;
                }
                for (int i = 0; i < SecurityConstants.PROTECTED_PATHS.length; i++) {
                    if (fields[1].equals(SecurityConstants.PROTECTED_PATHS[i]) && !codes.contains(i)) {
                        codes.add(i);
                    }
                }
            }
        } catch (IOException e) {
            // no table, nothing found
        }
        int[] result = new int[codes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = codes.get(i);
        }
        return result;
    }

    /**
     * True when a method of the root detector has been turned native, as a method hook does: none
     * of them is declared native.
     */
    public static final boolean hasNativeMethods() {
        for (Method method : RootDetector.class.getDeclaredMethods()) {
            if (Modifier.isNative(method.getModifiers())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when something accepts a connection on the loopback port of the instrumentation
     * server.
     */
    public static final boolean isInstrumentationServerListening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), SERVER_PORT), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
