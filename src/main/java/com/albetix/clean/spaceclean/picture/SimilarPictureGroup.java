/*
 * Wraps a mutable, possibly null list of Picture objects and makes it Parcelable. The list is
 * written with writeList and read back with readArrayList using Picture's class loader, so each
 * element is rebuilt through Picture's CREATOR. The no-argument and parcel constructors both start
 * from a null list.
 */
package com.albetix.clean.spaceclean.picture;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class SimilarPictureGroup
implements Parcelable {
    public static final SimilarPictureGroupCreator CREATOR = new SimilarPictureGroupCreator(null);
    /**
     * Null after the no-argument constructor. getPictures hands out this same list, not a copy.
     */
    private ArrayList<Picture> pictures;

    public final ArrayList<Picture> getPictures() {
        return this.pictures;
    }

    public final void setPictures(ArrayList<Picture> arrayList) {
        this.pictures = arrayList;
    }

    public SimilarPictureGroup(Parcel parcel) {
        this(null, 1, null);
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // Picture's class loader lets the reader find the Picture CREATOR for each element. The
        // list read here replaces the null set by this(null, 1, null).
        this.pictures = parcel.readArrayList(Picture.class.getClassLoader());
    }

    public SimilarPictureGroup(ArrayList<Picture> pictures) {
        this.pictures = pictures;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A null parcel is ignored and nothing is written.
        if (parcel != null) {
            parcel.writeList(this.pictures);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public SimilarPictureGroup() {
        // A defaults value of 1 makes the synthetic constructor pass null as the list.
        this(null, 1, null);
    }

    // bit 0 of defaults set means the list argument falls back to null
    public SimilarPictureGroup(ArrayList pictures, int defaults, DefaultConstructorMarker marker) {
        this((defaults & 1) != 0 ? null : pictures);
    }

    public static final class SimilarPictureGroupCreator
    implements Parcelable.Creator {
        public SimilarPictureGroup[] createArray(int size) {
            return new SimilarPictureGroup[size];
        }

        @Override
        public Object[] newArray(int size) {
            return this.createArray(size);
        }

        private SimilarPictureGroupCreator() {
        }

        public SimilarPictureGroupCreator(DefaultConstructorMarker marker) {
            this();
        }

        public SimilarPictureGroup readGroup(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "parcel");
            return new SimilarPictureGroup(parcel);
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return this.readGroup(parcel);
        }
    }
}
