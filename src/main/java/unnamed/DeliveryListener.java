/*
 * Receives notice of each Delivery added or removed.
 */
package unnamed;

public interface DeliveryListener {


	void onRemoved (Delivery delivery);

	void onAdded(Delivery delivery);
}
