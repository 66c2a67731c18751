/*
 * Keeps an in-memory byte array loaded from a DeviceIdStore and lets callers set or clear single
 * bits in it. setBitValue and applyLocation write the whole array back through flush after each
 * change, while setBit and clearBit on their own change memory only.
 */
package security.core;

public class BitFlagStore {
    public final DeviceIdStore store;
    public final byte[] bytes;

    public BitFlagStore(DeviceIdStore store) {
        this.store = store;
        // The array is loaded once here; every later edit acts on this same array and reaches the
        // store only when flush runs.
        this.bytes = store.loadBytes();
    }

    public final void clearBit(int byteIndex, int bitIndex) {
        // Example: byte 0b1111_0000 with bitIndex 5 uses mask ~0b0010_0000 and leaves 0b1101_0000.
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        bytes[byteIndex] = (byte) (bytes[byteIndex] & ~(1 << bitIndex));
    }

    public final void setBitValue(int valueIndex, int bitIndex, boolean value) {
        if (value) {
            setBit(valueIndex, bitIndex);
        } else {
            clearBit(valueIndex, bitIndex);
        }
        flush();
    }

    public void applyLocation(BitPosition.BitLocation bitLocation, boolean value) {
        setBitValue(bitLocation.byteIndex, bitLocation.bitIndex, value);
    }

    public final void flush() {
        store.saveBytes(this.bytes);
    }

    public final void setBit(int byteIndex, int bitIndex) {
        bytes[byteIndex] = (byte) (bytes[byteIndex] | (1 << bitIndex));
    }
}
