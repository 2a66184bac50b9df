package unnamed;

import kotlin.jvm.internal.markers.KMutableMap;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

/**
 * An entry with a key and value.
 */
public final class KeyValueEntry<Key, Value> implements Map.Entry<Key, Value>, KMutableMap.Entry {

  public final Key key;
  public Value value;

  public KeyValueEntry(Key key, Value value) {
    this.key = key;
    this.value = value;
  }

  @Override
  public Key getKey() {
    return key;
  }

  @Override
  public Value getValue() {
    return value;
  }

  /**
   * Equal to any Map.Entry, not only this class, when key and value both match through
   * Intrinsics.areEqual.
   */
  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof Map.Entry<?, ?>)) {
      return false;
    }

    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;

    return Intrinsics.areEqual(entry.getKey(), key)
        && Intrinsics.areEqual(entry.getValue(), value);
  }

  @Override
  public int hashCode() {
    // XOR of both hash codes, with 0 for a null key or value, as Map.Entry specifies.
    int ret = key == null ? 0 : key.hashCode();
    return (value == null ? 0 : value.hashCode()) ^ ret;
  }

  @Override
  public String toString() {
    return key + "=" + value;
  }

  @Override
  public Value setValue(Value value) {
    // Set the value on this entry only.
    Value old = this.value;
    this.value = value;
    return old;
  }
}
