/*
 * Selection listener that only calls toString on the chosen item and discards the result; clearing
 * a selection does nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class ItemSelectedLogger implements AdapterView.OnItemSelectedListener {
   @Override
   public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      parent.getItemAtPosition(position).toString();
   }

   @Override
   public final void onNothingSelected(AdapterView<?> parent) {
   }
}
