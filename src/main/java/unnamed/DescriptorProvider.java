package unnamed;

public interface DescriptorProvider {
	/**
	 * Implementations return their descriptor of type o00.
	 */
	public o00 getDescriptor();
}
