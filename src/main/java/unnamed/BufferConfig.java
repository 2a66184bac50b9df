/*
 * Exposes one shared CacheSpec, created once when the class loads.
 */
package unnamed;

public final class BufferConfig
{
	public static final CacheSpec config = new CacheSpec(2048, 4098);
}
