/*
 * ViewModel that owns one LinkedHashMap, which iterates in insertion order.
 */
package unnamed;

import androidx.lifecycle.ViewModel;

import java.util.LinkedHashMap;

public final class OrderedMapHolder extends ViewModel {
	public final LinkedHashMap map = new LinkedHashMap();
}
