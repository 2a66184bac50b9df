package unnamed;

/** One delivery that listeners are told about. */
public class Delivery {
}
