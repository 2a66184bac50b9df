/*
 * The two calls the counting service makes on the current-order screen.
 */
package unnamed;

/**
 * What the counting service calls on the current-order screen: the downtime dialog and the fare text.
 */
public interface ServiceCallbacks {
    void showDowntimeDialog();

    void setFareText(String price);
}
