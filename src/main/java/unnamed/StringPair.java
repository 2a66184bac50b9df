/*
 * Immutable pair of strings that Android can pass through a Parcel, with value equality so pairs
 * can serve as map keys or set members. It also offers a standalone check for ASCII-only text.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class StringPair implements Parcelable {
    public static final Parcelable.Creator<StringPair> CREATOR = new Parcelable.Creator() {
        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel source) {
            return new StringPair(source);
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int size) {
            return new StringPair[size];
        }
    };
    public final String first;
    public final String second;

    public StringPair(Parcel in) {
        // The read order must match writeToParcel, first then second; swapping them would exchange
        // the fields.
        this.first = in.readString();
        this.second = in.readString();
    }

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        // Returns 0 because the pair holds no file descriptors.
        return 0;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof StringPair)) {
            return false;
        }
        StringPair other = (StringPair) o;
        // Two pairs are equal only when both fields match by string equality, in the same
        // positions.
        return this.first.equals(other.first) && this.second.equals(other.second);
    }

    @Override
    public final int hashCode() {
        // Objects.hash accepts null fields and matches equals, so equal pairs hash alike.
        return Objects.hash(this.first, this.second);
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(this.first);
        out.writeString(this.second);
    }

    public static boolean isAscii(String value) {
        // Null and empty strings count as not ASCII.
        if (value == null || value.isEmpty()) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            // Example: café stops at é (233 > 127) and returns false, while cafe passes every
            // check and returns true.
            if (value.charAt(i) > 127) {
                return false;
            }
        }
        return true;
    }
}
