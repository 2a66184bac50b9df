package unnamed;

/**
 * An element that also exposes a reset operation and its child elements.
 */
public interface Subscribable<T> extends Element<T> {
	void reset();

	public Element<?> [] getChildren();
	
}
