/*
 * A single-valued enum; DEFAULT is its only constant.
 */
package unnamed;

/** The only Scheme value in use. */
public enum Scheme {
    DEFAULT
}
