/*
 * An enum with a single constant, used as a fixed mode value.
 */
package unnamed;

/** The only Mode value in use. */
public enum Mode {
    DEFAULT
}
