package security.core;

public abstract class StringMatcher {

    /**
     * Compares value with the decoded string. A null value throws NullPointerException.
     */
    public static boolean matches(String encoded, String value) {
        return value.equals(ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes(encoded)));
    }
}
