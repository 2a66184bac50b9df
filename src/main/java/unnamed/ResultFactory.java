package unnamed;

/**
 * Receives a result and creates an S from a callback.
 */
public interface ResultFactory<S> extends Continuation2.Key {
    void onResult(Object result);

    S create(Continuation2 callback);
}
