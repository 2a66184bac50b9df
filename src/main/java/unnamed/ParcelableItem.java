/*
 * Parcelable value holding a Uri, two ParcelableUri images, a title and a description. CREATOR
 * rebuilds it through the Parcel constructor, which must read the fields in the same order that
 * writeToParcel writes them.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableItem implements Parcelable {
	public static final Parcelable.Creator<ParcelableItem> CREATOR = new Parcelable.Creator() {
		public @Override Object createFromParcel(Parcel source) {
			return new ParcelableItem(source);
		}

		public @Override ParcelableItem [] newArray(int i) {
			return new ParcelableItem[i];
		}
	};

	public final Uri uri;
	public final ParcelableUri thumbnail;
	public final ParcelableUri preview;
	public final String title;
	public final String description;

	public @Override void writeToParcel(Parcel dest, int flags) {
		// The order title, description, uri, thumbnail, preview must match the constructor's
		// reads; changing one side alone misreads every later field.
		dest.writeString(title);
		dest.writeString(description);
		dest.writeParcelable(uri, flags);
		dest.writeParcelable(thumbnail, flags);
		dest.writeParcelable(preview, flags);
	}

	public @Override int describeContents() {
		return 0;
	}

	public ParcelableItem(Parcel src) {
		title = src.readString();
		description = src.readString();
		// Each nested parcelable is read with its own class's loader so the framework can
		// instantiate that type.
		uri = src.readParcelable(Uri.class.getClassLoader());
		thumbnail = (ParcelableUri) src.readParcelable(ParcelableUri.class.getClassLoader());
		preview = (ParcelableUri) src.readParcelable(ParcelableUri.class.getClassLoader());
	}
}
