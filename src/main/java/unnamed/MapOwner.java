/*
 * Subclasses supply the map through getMap.
 */
package unnamed;

import java.util.AbstractMap;

/** Owner of one map that subclasses supply. */
public abstract class MapOwner {
    public abstract AbstractMap getMap();
}
