package unnamed;

/**
 * A ResultFactory that also exposes its definition and the chain's next level.
 */
public interface Chainable<S> extends ResultFactory<S> {
    Continuation2 getDefinition();

    Chainable<S> getNextLevel();
}
