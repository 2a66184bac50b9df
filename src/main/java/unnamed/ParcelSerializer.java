/*
 * VersionedParcel backed by an android.os.Parcel, in which each field is stored as a block: size
 * int, field id, then value. setOutputField opens a block with a placeholder size of 0. closeField
 * goes back to the start of that block, recorded in offsets, and writes the real size. readField
 * walks the blocks from readPosition to dataEnd, jumping by each stored size until it reaches the
 * wanted id. Sub-parcels share the same parcel and the three method and class caches.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;
import androidx.versionedparcelable.VersionedParcel;

import java.lang.reflect.Method;

public final class ParcelSerializer extends VersionedParcel {
	public final Parcel parcel;
	/**
	 * dataStart and dataEnd bound the region this instance reads, and readPosition is the start of
	 * the next block to be read.
	 */
	public final int dataStart;
	public final int dataEnd;
	public int readPosition;
	public final String prefix;
	public final SparseIntArray offsets = new SparseIntArray();
	/**
	 * -1 means no field is open, and closeField then does nothing.
	 */
	public int currentWriteField = -1;
	public int currentReadField = -1;

	public ParcelSerializer(final Parcel parcel) {
		// Reads from the parcel's current position up to its data size, with new empty caches.
		this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<String, Method>(),
				new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
	}

	public ParcelSerializer(final Parcel parcel, final int start, final int end,
                             final String prefix, final ArrayMap<String, Method> a,
                             final ArrayMap<String, Method> b, final ArrayMap<String, Class> c) {
		super(a, b, c);
		this.parcel = parcel;
		dataStart = start;
		dataEnd = end;
		readPosition = start;
		this.prefix = prefix;
	}

	@Override
	public final ParcelSerializer createSubParcel() {
		// The child starts at the parcel's current position. It ends at the parent's next block
		// start, or at the parent's dataEnd if the parent has not yet moved past dataStart. Its
		// prefix gains two spaces.
		return new ParcelSerializer(parcel, parcel.dataPosition(),
				readPosition == dataStart ? dataEnd
						: readPosition, prefix + "  ",
				mReadCache, mWriteCache, mParcelizerCache);
	}

	@Override
	public final String readString() {
		return parcel.readString();
	}

	@Override
	public final boolean readBoolean() {
		return parcel.readInt() != 0;
	}

	@Override
	public final <T extends Parcelable> T readParcelable() {
		return parcel.readParcelable(ParcelSerializer.class
				.getClassLoader());
	}

	@Override
	public final CharSequence readCharSequence() {
		return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
	}

	@Override
	public final byte[] readByteArray() {
		// A negative length, which writeByteArray stores for null, reads back as null.
		int length = parcel.readInt();
		if (length < 0) return null;
		final byte[] result = new byte[length];
		parcel.readByteArray(result);
		return result;
	}

	@Override
	public final int readInt() {
		return parcel.readInt();
	}

	@Override
	public final long readLong() {
		return parcel.readLong();
	}

	@Override
	public final float readFloat() {
		return parcel.readFloat();
	}

	@Override
	public final double readDouble() {
		return parcel.readDouble();
	}

	@Override
	public final IBinder readStrongBinder() {
		return parcel.readStrongBinder();
	}

	@Override
	public final Bundle readBundle() {
		return parcel.readBundle(ParcelSerializer.class.getClassLoader());
	}

	@Override
	public final boolean readField(final int field) {
		while (true) {
			if (readPosition >= dataEnd) return currentReadField == field;
			if (currentReadField == field) return true;
			// Field ids are compared by their decimal text
			if (String.valueOf(currentReadField).compareTo(String.valueOf(field)) > 0) {
				// Example: when the current field is 3 and the wanted field is 12, "3" sorts after
				// "12", so the search stops with false.
				return false;
			}
			// Each step seeks to the next block and reads its size and id. readPosition then
			// advances by the size, which includes both ints. The parcel is left just after the
			// id, ready to read the value.
			parcel.setDataPosition(readPosition);
			int size = parcel.readInt();
			currentReadField = parcel.readInt();
			readPosition += size;
		}
	}

	@Override
	public final void setOutputField(final int field) {
		// Opening a field first closes the one before it, so every block gets its size patched.
		closeField();
		currentWriteField = field;
		// offsets records where the size placeholder sits so that closeField can find it later.
		offsets.put(field, parcel.dataPosition());
		writeInt(0);
		writeInt(field);
	}

	// Writes the size of the field just finished at the place where it started
	@Override
	public final void closeField() {
		if (currentWriteField < 0) return;
		int idx = offsets.get(currentWriteField);
		final int pos = parcel.dataPosition();
		parcel.setDataPosition(idx);
		// Example: with the placeholder at 100 and the position at 124 after the value, 24 is
		// stored, covering the size int, the id int and 16 bytes of value.
		parcel.writeInt(pos - idx);
		parcel.setDataPosition(pos);
	}

	@Override
	public final void writeBoolean(boolean value) { parcel.writeInt(value ? 1 : 0); }

	@Override
	public final void writeByteArray(final byte[] value) {
		if (value != null) {
			// -1 marks null, so readByteArray can tell null apart from an empty array.
			parcel.writeInt(value.length);
			parcel.writeByteArray(value);
		} else parcel.writeInt(-1);
	}

	@Override
	public final void writeParcelable(final Parcelable value) {
		parcel.writeParcelable(value, 0);
	}

	@Override
	public final void writeString(final String value) {
		parcel.writeString(value);
	}

	@Override
	public final void writeCharSequence(final CharSequence value) {
		TextUtils.writeToParcel(value, parcel, 0);
	}

	@Override
	public final void writeInt(final int value) {
		parcel.writeInt(value);
	}

	// Same layout as writeByteArray: the whole array's length, then the chosen part.
	@Override
	public final void writeByteArray(final byte[] value, final int offset, final int length) {
		if (value != null) {
			parcel.writeInt(value.length);
			parcel.writeByteArray(value, offset, length);
		} else parcel.writeInt(-1);
	}

	@Override
	public final void writeLong(final long value) {
		parcel.writeLong(value);
	}

	@Override
	public final void writeFloat(final float value) {
		parcel.writeFloat(value);
	}

	@Override
	public final void writeDouble(final double value) {
		parcel.writeDouble(value);
	}

	@Override
	public final void writeStrongBinder(final IBinder value) {
		parcel.writeStrongBinder(value);
	}

	@Override
	public final void writeStrongInterface(final IInterface value) {
		parcel.writeStrongInterface(value);
	}

	@Override
	public final void writeBundle(final Bundle value) {
		parcel.writeBundle(value);
	}
}
