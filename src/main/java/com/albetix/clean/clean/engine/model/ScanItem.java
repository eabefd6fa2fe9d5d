/*
 * Models one scan result (name, path, description, category, selection flag, size, icon and nested
 * child items) and lets it travel through a Parcel. writeToParcel and the Parcel constructor must
 * keep the same field order: name, path, description, selected byte, size, children list. Category
 * and icon are not written, so a rebuilt item has no category until setCategory is called, and
 * getCategory throws until then.
 */
package com.albetix.clean.clean.engine.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class ScanItem implements Parcelable {


    private String name;
    private String path;
    private String description;
    public ScanCategory category;
    /**
     * Defaults to true for items built with the no-argument constructor; the Parcel constructor
     * overwrites it with the stored value.
     */
    private boolean selected = true;
    private long size;

    private Drawable icon;
    private ArrayList<ScanItem> children;

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setCategory(ScanCategory category) {
        // Rejects null, because getCategory treats a null field as never assigned.
        Intrinsics.checkParameterIsNotNull(category, "<set-?>");
        this.category = category;
    }

    public final ScanCategory getCategory() {
        ScanCategory result = this.category;
        // The field is public and may still be unset; reading it before assignment throws instead
        // of returning null.
        if (result == null) {
            Intrinsics.throwUninitializedPropertyAccessException("category");
        }

        return result;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final long getSize() {
        return this.size;
    }

    public final void setChildren(ArrayList<ScanItem> children) {
        this.children = children;
    }

    public final ArrayList<ScanItem> getChildren() {
        return this.children;
    }

    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public final Drawable getIcon() {
        return this.icon;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.name);
        parcel.writeString(this.path);
        parcel.writeString(this.description);
        // The flag is stored as one byte, 1 for true and 0 for false; the constructor treats any
        // nonzero byte as true.
        parcel.writeByte(this.selected ? (byte) 1 : (byte) 0);
        parcel.writeLong(this.size);
        // Each child is itself a ScanItem and so a Parcelable, which lets the constructor rebuild
        // the list with readArrayList.
        parcel.writeList(this.children);
    }

    public static final Creator CREATOR = new Creator(null);

    /**
     * createFromParcel and newArray delegate to the typed helpers createItem and createArray.
     */
    public static final class Creator implements Parcelable.Creator {
        private Creator() {
        }

        public Creator(DefaultConstructorMarker marker) {
            this();
        }

        public ScanItem createItem(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "parcel");
            return new ScanItem(parcel);
        }

        public ScanItem[] createArray(int size) {
            // Returns an array of nulls of the requested length, so size 3 gives three empty
            // slots.
            return new ScanItem[size];
        }


        @Override
        public Object createFromParcel(Parcel parcel) {
            return this.createItem(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return this.createArray(size);
        }
    }


    public ScanItem(Parcel parcel) {
        // Chains to the no-argument constructor first, so field defaults apply before the reads
        // below replace them.
        this();
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        this.name = parcel.readString();
        this.path = parcel.readString();
        this.description = parcel.readString();
        this.selected = parcel.readByte() != 0;
        this.size = parcel.readLong();
        // Passes ScanItem's class loader so the nested child items can be instantiated while the
        // list is read.
        this.children = parcel.readArrayList(ScanItem.class.getClassLoader());
    }

    public ScanItem() {
    }

}
