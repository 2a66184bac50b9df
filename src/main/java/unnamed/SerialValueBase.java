package unnamed;

/** Common base of serial values; it has no members. */
public abstract class SerialValueBase {
}
