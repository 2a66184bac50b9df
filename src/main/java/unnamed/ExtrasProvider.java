/*
 * A callback that supplies its extras Bundle by passing its owner to BundleFactory.create.
 */
package unnamed;

import android.os.Bundle;

public final class ExtrasProvider implements BundleProvider.Callback {

   public final int kind;
   public final BundleFactory owner;


   public ExtrasProvider(BundleFactory owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   public Bundle getExtras() {
      Bundle extras;
      // Every kind value falls to the default branch, so kind does not change the result.
      switch(this.kind) {
      default:
         extras = BundleFactory.create(this.owner);
         return extras;
      }
   }
}
