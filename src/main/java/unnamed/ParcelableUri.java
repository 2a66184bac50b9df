/*
 * Wraps a Uri so it can go into intents or bundles. writeToParcel stores the Uri as a nested
 * Parcelable, and CREATOR reads it back in the same order.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/** A Uri that travels in a Parcel. */
public final class ParcelableUri implements Parcelable {
    public static final Parcelable.Creator<ParcelableUri> CREATOR = new Parcelable.Creator<ParcelableUri>() {
        @Override
        public ParcelableUri createFromParcel(Parcel source) {
            // Uri's class loader is needed to rebuild the nested Uri; a null Uri written out reads
            // back as null.
            return new ParcelableUri(source.readParcelable(Uri.class.getClassLoader()));
        }

        @Override
        public ParcelableUri[] newArray(int size) {
            return new ParcelableUri[size];
        }
    };
    public final Uri uri;

    public ParcelableUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }
}
