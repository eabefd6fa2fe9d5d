/*
 * Holds one scanned image's path, size, modification time, an int array, a double score and three
 * flags, and carries them between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order, and the platform rebuilds instances through CREATOR.
 * Only the checked and best flags can change after construction. isSameContent and equals compare
 * different sets of fields.
 */
package com.albetix.clean.spaceclean.picture;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class Picture
implements Parcelable {
    /**
     * Android looks up this public static CREATOR field by name when unparcelling. The null
     * argument only selects the public constructor that forwards to the private one.
     */
    public static final PictureCreator CREATOR = new PictureCreator(null);
    private final String filePath;
    private final long size;
    private final long dateModified;
    /**
     * The same array is stored and returned without a copy, so changes made through getGrayArray
     * show up in this object and in its hashCode.
     */
    private final int[] grayArray;
    private final double definition;
    /**
     * checked and best have setters, while screenShot is fixed at construction.
     */
    private boolean checked;
    private boolean screenShot;
    private boolean best;

    public static final class PictureCreator
    implements Parcelable.Creator {
        public Picture[] createArray(int size) {
            return new Picture[size];
        }

        public Picture readPicture(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "parcel");
            return new Picture(parcel);
        }

        private PictureCreator() {
        }

        @Override
        public Object[] newArray(int size) {
            return this.createArray(size);
        }

        public PictureCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return this.readPicture(parcel);
        }
    }

    /**
     * Both object parameters are checked first and the constructor throws on null, so filePath and
     * grayArray are never null in a built object.
     */
    public Picture(String filePath, long size, long dateModified, int[] grayArray, double definition, boolean checked, boolean screenShot, boolean best) {
        Intrinsics.checkParameterIsNotNull(filePath, "filePath");
        Intrinsics.checkParameterIsNotNull(grayArray, "grayArray");
        this.filePath = filePath;
        this.size = size;
        this.dateModified = dateModified;
        this.grayArray = grayArray;
        this.definition = definition;
        this.checked = checked;
        this.screenShot = screenShot;
        this.best = best;
    }

    public final String getFilePath() {
        return this.filePath;
    }

    public final long getSize() {
        return this.size;
    }

    public final long getDateModified() {
        return this.dateModified;
    }

    public final int[] getGrayArray() {
        return this.grayArray;
    }

    public final double getDefinition() {
        return this.definition;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public final boolean isScreenShot() {
        return this.screenShot;
    }

    public final void setBest(boolean best) {
        this.best = best;
    }

    public final boolean isBest() {
        return this.best;
    }

    /**
     * Java evaluates constructor arguments left to right, so the reads happen in the write order:
     * a string, two longs, an int array, a double, then three bytes, each read as true when
     * nonzero.
     */
    public Picture(Parcel parcel) {
        // arguments are read in the order they were written by writeToParcel
        this(readFilePath(parcel), parcel.readLong(), parcel.readLong(), readGrayArray(parcel), parcel.readDouble(), parcel.readByte() != 0, parcel.readByte() != 0, parcel.readByte() != 0);
    }

    /**
     * Throws instead of returning null when the parcel holds a null string at this position.
     */
    private static String readFilePath(Parcel parcel) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        String filePath = parcel.readString();
        Intrinsics.checkExpressionValueIsNotNull(filePath, "parcel.readString()");
        return filePath;
    }

    /**
     * Like readFilePath, this throws rather than pass a null array on to the main constructor.
     */
    private static int[] readGrayArray(Parcel parcel) {
        int[] grayArray = parcel.createIntArray();
        Intrinsics.checkExpressionValueIsNotNull(grayArray, "parcel.createIntArray()");
        return grayArray;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.filePath);
        parcel.writeLong(this.size);
        parcel.writeLong(this.dateModified);
        parcel.writeIntArray(this.grayArray);
        parcel.writeDouble(this.definition);
        // Each boolean is written as a single byte, 1 or 0, and read back with != 0.
        parcel.writeByte((byte)(this.checked ? 1 : 0));
        parcel.writeByte((byte)(this.screenShot ? 1 : 0));
        parcel.writeByte((byte)(this.best ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    /**
     * Compares path, size, date, the score, and the checked and screenShot flags, but ignores
     * grayArray and best. The score is compared with ==, so two NaN scores never match while 0.0
     * and -0.0 do.
     */
    public final boolean isSameContent(Picture picture) {
        Intrinsics.checkParameterIsNotNull(picture, "picture");
        return Intrinsics.areEqual(this.filePath, picture.filePath) && this.size == picture.size && this.dateModified == picture.dateModified && this.definition == picture.definition && this.checked == picture.checked && this.screenShot == picture.screenShot;
    }

    @Override
    public boolean equals(Object object) {
        Picture picture;
        if (this == object) {
            return true;
        }
        // Checks every field. grayArray goes through Intrinsics.areEqual, which falls back to
        // Object.equals and so matches only the same array instance. The score uses
        // Double.compare, under which NaN equals NaN and 0.0 differs from -0.0.
        if (object instanceof Picture && Intrinsics.areEqual(this.filePath, (picture = (Picture)object).filePath) && this.size == picture.size && this.dateModified == picture.dateModified && Intrinsics.areEqual(this.grayArray, picture.grayArray) && Double.compare(this.definition, picture.definition) == 0 && this.checked == picture.checked && this.screenShot == picture.screenShot && this.best == picture.best) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        String path = this.filePath;
        int arrayHash = 0;
        // Uses the usual multiply-by-31 mix. Each long is folded to an int by XOR of its upper and
        // lower 32 bits: for example, 2^32+1 gives 1^1 = 0.
        int result = ((path != null ? path.hashCode() : 0) * 31 + (int)(this.size ^ this.size >>> 32)) * 31 + (int)(this.dateModified ^ this.dateModified >>> 32);
        int[] gray = this.grayArray;
        if (gray != null) {
            // This is a content hash, so equal arrays hash alike. Pictures that are equal share
            // one array and therefore have one hash.
            arrayHash = Arrays.hashCode(gray);
        }
        result = result * 31 + arrayHash;
        // Folds in the score's bit pattern, then each flag as 1 or 0, multiplying by 31 before
        // each addition.
        result = (result = (result = (result = (result = (result = (result * 31 + (int)(Double.doubleToLongBits(this.definition) ^ Double.doubleToLongBits(this.definition) >>> 32)) * 31 + (this.checked ? 1 : 0)) * 31) + (this.screenShot ? 1 : 0)) * 31) + (this.best ? 1 : 0));
        return result;
    }

    @Override
    public String toString() {
        return "Picture(filePath=" + this.filePath + ", size=" + this.size + ", dateModified=" + this.dateModified + ", grayArray=" + Arrays.toString(this.grayArray) + ", definition=" + this.definition + ", isChecked=" + this.checked + ", isScreenShot=" + this.screenShot + ", isBest=" + this.best + ")";
    }
}
