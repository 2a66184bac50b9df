/*
 * AppRuntimeException subclass whose two constructors pass either no message or the given message
 * to the superclass.
 */
package unnamed;

public final class ServiceException extends AppRuntimeException
{
	public static final long serialVersionUID = 1L;

	public ServiceException()
	{
		super();
	}

	public ServiceException(String paramString)
	{
		super(paramString);
	}
}
