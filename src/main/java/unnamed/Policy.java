/*
 * A single-constant enum, so every value of this type is DEFAULT.
 */
package unnamed;

/** The only Policy value in use. */
public enum Policy {
    DEFAULT
}
