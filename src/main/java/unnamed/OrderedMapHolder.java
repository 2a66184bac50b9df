package unnamed;

import java.util.LinkedHashMap;

public final class OrderedMapHolder extends BaseMapHolder {
	/**
	 * LinkedHashMap iterates entries in the order they were inserted.
	 */
	public final LinkedHashMap map = new LinkedHashMap();
}
