/*
 * Minimal string key-value contract: put stores a value and get reads it.
 */
package security.core;

public interface KeyValueStore {
    void put(String key, String value);

    String get(String key);
}
