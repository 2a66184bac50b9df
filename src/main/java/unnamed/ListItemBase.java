/*
 * Abstract list entry: subclasses build its view from an int and report selectability.
 */
package unnamed;

import android.view.View;

public abstract class ListItemBase
{
	public abstract View getItemView(int p);

	public abstract boolean isSelectable();
}
