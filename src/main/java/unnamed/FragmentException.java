/*
 * Abstract unchecked exception that carries the Fragment it concerns alongside the message.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public abstract class FragmentException extends RuntimeException {
   public final Fragment fragment;

   public FragmentException(Fragment fragment, String message) {
      super(message);
      this.fragment = fragment;
   }
}
