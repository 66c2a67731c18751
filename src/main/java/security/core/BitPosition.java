/*
 * Names the byte and bit each flag occupies and builds one BitFlagStore over the given
 * DeviceIdStore.
 */
package security.core;

/**
 * Where each flag of the BitFlagStore sits, and the flag store built on the device id store.
 */
public final class BitPosition {

    /**
     * All five flags sit in byte 0, bits 0 to 4, so together they fit in one byte.
     */
    public enum BitLocation {
        CHECK_RESULT(0, 0),
        CONFIG(0, 1),
        MODE_ENABLED(0, 2),
        MODE_LOCK(0, 3),
        THREAT_CHECK(0, 4);

        public final int byteIndex;
        public final int bitIndex;

        BitLocation(int byteIndex, int bitIndex) {
            this.byteIndex = byteIndex;
            this.bitIndex = bitIndex;
        }
    }

    public final BitFlagStore flagStore;

    public BitPosition(DeviceIdStore store) {
        // The store is made once per BitPosition, and getFlagStore always returns that same one.
        this.flagStore = new BitFlagStore(store);
    }

    public BitFlagStore getFlagStore() {
        return flagStore;
    }
}
