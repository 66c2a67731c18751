/*
 * Turns hex text into bytes and XORs them against the repeating KEY, so decrypt(hex) gives the
 * same result as xorDecode(hexToBytes(hex)).
 */
package security.core;

public abstract class ObfuscatedStrings {
    public static byte[] KEY = {0x17, 0x18};

    public static String decrypt(String encoded) {
        return xorDecode(hexToBytes(encoded));
    }

    public static String xorDecode(byte[] encoded) {
        byte[] decoded = new byte[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            // KEY repeats by index modulo its length, so byte 2 reuses KEY[0].
            decoded[i] = (byte) (encoded[i] ^ KEY[i % KEY.length]);
        }
        return new String(decoded);
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int j = 0, i = 0; j < hex.length(); i++, j += 2) {
            // High nibble first: for "4f", 4 shifted left by 4 gives 0x40, and adding 0xf gives
            // 0x4f.
            bytes[i] = (byte) (Character.digit(hex.charAt(j), 16) << 4);
            bytes[i] = (byte) (bytes[i] + ((byte) Character.digit(hex.charAt(j + 1), 16)));
        }
        return bytes;
    }
}
