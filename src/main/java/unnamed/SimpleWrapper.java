/*
 * ObjectWrapper subclass adding nothing; its constructor passes the object straight to super.
 */
package unnamed;

public class SimpleWrapper extends ObjectWrapper
{
	public SimpleWrapper(Object paramObject)
	{
		super(paramObject);
	}
}
