/*
 * Abstract type combining BaseNode with TickListener; it declares no members of its own.
 */
package unnamed;

public abstract class BaseContainer extends BaseNode implements TickListener
{
}
