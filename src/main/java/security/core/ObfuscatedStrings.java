package security.core;

public abstract class ObfuscatedStrings {
    public static byte[] KEY = {0x17, 0x18};

    public static String decrypt(String _ev) {
        return xorDecode(hexToBytes(_ev));
    }

    public static String xorDecode(byte[] _enc) {
        byte[] _dec = new byte[_enc.length];
        for (int i = 0; i < _enc.length; i++) {
            _dec[i] = (byte) (_enc[i] ^ KEY[i % KEY.length]);
        }
        return new String(_dec);
    }

    public static byte[] hexToBytes(String _hex) {
        byte[] _bytes = new byte[_hex.length() / 2];
        for (int j = 0, i = 0; j < _hex.length(); i++, j += 2) {
            _bytes[i] = (byte) (Character.digit(_hex.charAt(j), 16) << 4);
            _bytes[i] = (byte) (_bytes[i] + ((byte) Character.digit(_hex.charAt(j + 1), 16)));
        }
        return _bytes;
    }
}
