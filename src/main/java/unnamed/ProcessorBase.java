package unnamed;

/** Common base of the handlers; it has no members. */
public abstract class ProcessorBase {
}
