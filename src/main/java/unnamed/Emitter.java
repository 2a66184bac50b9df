package unnamed;

public interface Emitter {
	/**
	 * The result is delivered through the continuation passed as the last argument.
	 */
	public Object emit(RequestBuilder builder, Continuation<? super Result> continuation);
}
