package security.core;

/**
 * Keeps two counters and two timestamps in KeyValueStore as decimal strings.
 */
public class CheckCounterStore {

    public static final String TIME_A_KEY = ObfuscatedStrings.decrypt("A6F568F5B9EEDB9D4B1BE98DB5FC8485D3E432C8");
    public static final String TIME_B_KEY = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("A6F568F5B9EFDD8C410CE397B3F4AFBED6F123"));
    public static final String COUNTER_B_KEY = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B9F769E483F3CB87410AD89DB2E69EAED2F7"));
    public static final String COUNTER_A_KEY = ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("B8F178EE94F9D1814921E491A8FD84BFC5"));
    public static volatile CheckCounterStore instance;
    public final KeyValueStore storage;

    public CheckCounterStore(KeyValueStore storage) {
        this.storage = storage;
    }

    /**
     * Double-checked locking on a volatile field. Only the storage passed on the first call is
     * used; later arguments are ignored.
     */
    public static CheckCounterStore getInstance(KeyValueStore storage) {
        if (instance == null) {
            synchronized (CheckCounterStore.class) {
                if (instance == null) {
                    instance = new CheckCounterStore(storage);
                }
            }
        }
        return instance;
    }

    /**
     * @return Stored time B as Long, or {@code null} if none is stored
     */
    public Long getTimeB() {
        String timeString = storage.get(ObfuscatedStrings.decrypt("A6F568F5B9EFDD8C410CE397B3F4AFBED6F123"));
        // A stored value that is not a valid long throws NumberFormatException.
        return timeString != null ? Long.parseLong(timeString) : null;
    }

    /**
     * @return Stored time A as Long, or {@code null} if none is stored
     */
    public Long getTimeA() {
        String timeString = storage.get(ObfuscatedStrings.decrypt("A6F568F5B9EEDB9D4B1BE98DB5FC8485D3E432C8"));
        return timeString != null ? Long.parseLong(timeString) : null;
    }

    /**
     * @return Value of counter A as Integer
     */
    public Integer getCounterA() {
        String counterString = storage.get(ObfuscatedStrings.decrypt("B8F178EE94F9D1814921E491A8FD84BFC5"));
        // A missing counter reads as 0, while a missing time reads as null.
        return counterString != null ? Integer.parseInt(counterString) : 0;
    }

    /**
     * @return Value of counter B as Integer
     */
    public Integer getCounterB() {
        String counterString = storage.get(ObfuscatedStrings.decrypt("B9F769E483F3CB87410AD89DB2E69EAED2F7"));
        return counterString != null ? Integer.parseInt(counterString) : 0;
    }

    /**
     * Increment counter A and record time B
     *
     * @return Incremented counter A as Integer
     */
    public Integer incrementCounterA() {
        // Counter A is paired with time B, and counter B with time A. The time is written before
        // the counter.
        recordTimeB();
        int counterA = getCounterA();
        // At Integer.MAX_VALUE this wraps to Integer.MIN_VALUE.
        counterA++;
        storage.put(ObfuscatedStrings.decrypt("B8F178EE94F9D1814921E491A8FD84BFC5"), String.valueOf(counterA));
        return counterA;
    }

    /**
     * Increment counter B and record time A
     *
     * @return Incremented counter B as Integer
     */
    public Integer incrementCounterB() {
        recordTimeA();
        int counterB = getCounterB();
        counterB++;
        storage.put(ObfuscatedStrings.decrypt("B9F769E483F3CB87410AD89DB2E69EAED2F7"), String.valueOf(counterB));
        return counterB;
    }

    /**
     * Reset counter A back to zero
     *
     * @return Counter A value
     */
    public Integer resetCounterA() {
        storage.put(ObfuscatedStrings.decrypt("B8F178EE94F9D1814921E491A8FD84BFC5"), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("FA")));
        // Returns 0 without reading the stored value back.
        return 0;
    }

    /**
     * Reset counter B back to zero
     *
     * @return Counter B value
     */
    public Integer resetCounterB() {
        storage.put(ObfuscatedStrings.decrypt("B9F769E483F3CB87410AD89DB2E69EAED2F7"), ObfuscatedStrings.xorDecode(ObfuscatedStrings.hexToBytes("FA")));
        return 0;
    }

    /**
     * @return Stored timestamp as Long
     */
    public Long recordTimeB() {
        // Wall-clock milliseconds since the epoch; the value moves if the device clock is changed.
        long time = System.currentTimeMillis();
        storage.put(ObfuscatedStrings.decrypt("A6F568F5B9EFDD8C410CE397B3F4AFBED6F123"), String.valueOf(time));
        return time;
    }

    /**
     * @return Stored timestamp as Long
     */
    public Long recordTimeA() {
        long time = System.currentTimeMillis();
        storage.put(ObfuscatedStrings.decrypt("A6F568F5B9EEDB9D4B1BE98DB5FC8485D3E432C8"), String.valueOf(time));
        return time;
    }
}
