package unnamed;

/** Marks a handler. */
public interface Processor {
}
