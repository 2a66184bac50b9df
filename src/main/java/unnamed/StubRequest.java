/*
 * ServiceClientBase subclass built from a context and method name with fixed numeric constructor
 * arguments; it ignores any result bundle.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

public final class StubRequest extends ServiceClientBase
{

	public StubRequest(Context context, String method)
	{
		super(context, 65536, 65537, 20121101, method);
	}

	@Override
	public final void onResult(Bundle result)
	{
		// Nothing to add.
	}
}
