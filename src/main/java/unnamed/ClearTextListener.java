/*
 * Click listener that empties the EditText it was built with each time it is clicked.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

public final class ClearTextListener implements View.OnClickListener
{
	public final EditText editText;

	public ClearTextListener(EditText text)
	{
		editText = text;
	}

	@Override
	public void onClick(View view)
	{
		editText.setText("");
	}
}
