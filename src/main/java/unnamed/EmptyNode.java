/*
 * Declares a BaseNode subtype that adds no fields or behaviour of its own.
 */
package unnamed;

public class EmptyNode extends BaseNode {}
