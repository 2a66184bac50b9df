/*
 * A key-to-long preference store with one lookup by key and one insert.
 */
package unnamed;

/**
 * Reads and writes WorkManager's key/long preferences (PreferenceDao implements it over Room).
 */
public interface PreferenceStore {
    Long getLongValue(String key);

    void insert(StringLongKey preference);
}
