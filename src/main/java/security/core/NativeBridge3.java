package security.core;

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
 * The root detector's probes of the process and the file system, in plain Java.
 */
public final class NativeBridge3 {

    /**
     * Default port of the instrumentation server that checkFrida looks for.
     */
    public static final int SERVER_PORT = 27042;

    /**
     * The packages whose APKs are looked at: the root apps.
     */
    public static final String[] getNativeStrings() {
        return SecurityConstants.ROOT_APP_NAMES.clone();
    }

    /**
     * True when any of the APK paths is a file on disk.
     */
    public static final boolean isNativeSafe(String[] paths) {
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
    public static final int[] getNativeInts() {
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
    public static final boolean isNativeHooked() {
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
    public static final boolean isNativeEmulated() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), SERVER_PORT), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
