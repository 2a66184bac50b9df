/*
 * A Parcelable base whose whole state is one Bundle of extras. The Bundle is copied from a Builder
 * or read from a Parcel, and it is written back out as that same Bundle; subclasses supply
 * getKind.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class BundleParcelable implements Parcelable {

   public final Bundle extras;


   public BundleParcelable(BundleParcelable.Builder builder) {
      // The Bundle copy constructor makes a shallow copy, so later puts on the builder's bundle do
      // not reach this object.
      this.extras = new Bundle(builder.extras);
   }

   public BundleParcelable(Parcel parcel) {
      this.extras = parcel.readBundle();
   }

   public abstract int getKind();

   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeBundle(this.extras);
   }

   public abstract static class Builder<M extends BundleParcelable, B extends Builder> {

      public Bundle extras = new Bundle();


   }
}
