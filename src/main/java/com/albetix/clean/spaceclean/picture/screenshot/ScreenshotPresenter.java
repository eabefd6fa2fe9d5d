/*
 * Drives the screenshot screen. loadPictures takes the picture list from the activity's intent as
 * the working list. The select, deselect and delete actions then change that list in place, and
 * each pushes the whole list back to the view. While created, it listens on the message bus for
 * photo-list changes, which replace the list's contents. It also serves as the delete dialog's
 * listener, so confirmed deletions are removed from the working list.
 */
package com.albetix.clean.spaceclean.picture.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.matrix.framework.message.MessageBus;
import com.matrix.framework.ui.activity.ActivityPresenter;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.EventActions;
import com.albetix.clean.base.analytics.EventNames;
import com.albetix.clean.base.analytics.EventTracker;
import com.albetix.clean.spaceclean.picture.Picture;
import com.albetix.clean.spaceclean.picture.dialog.PicDelDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * Presenter for the screenshot list. It keeps a snapshot of the pictures from the launching intent
 * and, on destroy, broadcasts the current list only if it differs from that snapshot.
 */
public final class ScreenshotPresenter extends ActivityPresenter<ScreenshotView> implements PicDelDialog.Listener {
    /**
     * Taken from the view at construction; it supplies the launching intent and hosts the delete
     * dialog.
     */
    private final Activity activity;

    /**
     * Working list handed to the view; loadPictures replaces it, and every other method edits its
     * contents or flags in place.
     */
    private ArrayList<Picture> pictures = new ArrayList<>();
    /**
     * Field-by-field copies made in loadPictures; hasChanged reads it, so loadPictures must have
     * run before the presenter is destroyed.
     */
    private ArrayList<Picture> initPicList;

    // One shared receiver, so unregistering matches the registered one
    private final Function2<Context, Intent, Unit> messageReceiver = (context, intent) -> {
        onReceiveMsg(context, intent);
        return Unit.INSTANCE;
    };

    public ScreenshotPresenter(ScreenshotView callback) {
        super(callback);
        activity = callback.getActivity();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registered with the same receiver instance that onDestroy passes to unregister.
        MessageBus.INSTANCE.register(EventActions.INSTANCE.getPhotoListChangedAction(), messageReceiver);
    }

    @Override
    public void onDestroy() {
        // Unregistering before the comparison means no bus message can alter the list after the
        // result is decided.
        MessageBus.INSTANCE.unregister(EventActions.INSTANCE.getPhotoListChangedAction(), messageReceiver);
        sendResultIfChanged();
        super.onDestroy();
    }

    private void onReceiveMsg(Context context, Intent intent) {
        if (Intrinsics.areEqual(intent.getAction(), EventActions.INSTANCE.getPhotoListChangedAction())) {
            // Reads the list under the same key the launching intent uses.
            ArrayList array = intent.getParcelableArrayListExtra(CleanConfig.INSTANCE.getScreenshotKey());
            // Only the contents change; the snapshot is untouched, so a message that alters the
            // list makes onDestroy broadcast it.
            pictures.clear();
            Iterator it = array.iterator();
            while (it.hasNext()) {
                Picture picture = (Picture) it.next();
                pictures.add(picture);
            }
            withView((ScreenshotView view) -> {
                view.showPictures(pictures);
                view.showSelectedPictures(pictures);
                return Unit.INSTANCE;
            });
            // Runs after the refresh so the select-all indicator matches the incoming checked
            // flags.
            updateSelectionState();
        }
    }

    public final void loadPictures() {
        Intent intent = activity.getIntent();
        // The intent's list itself becomes the working list; no copy is made here.
        pictures = intent.getParcelableArrayListExtra(CleanConfig.INSTANCE.getScreenshotKey());
        // Snapshot is taken before any user edits, so it reflects the list as launched.
        copyInitPictures(pictures);
        withView((ScreenshotView view) -> {
            view.showPictures(pictures);
            view.showSelectedPictures(pictures);
            return Unit.INSTANCE;
        });
        updateSelectionState();
    }

    private final void copyInitPictures(ArrayList<Picture> load) {
        initPicList = new ArrayList<>();
        // Pre-sized to the list's size, or to 10 when the argument is not a Collection.
        List<Picture> picList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(load, 10));
        Iterator<Picture> iterator = load.iterator();

        while (iterator.hasNext()) {
            Picture element = iterator.next();
            // New Picture objects, so later setChecked calls on the working list leave the
            // snapshot's flags unchanged.
            picList.add(new Picture(element.getFilePath(), element.getSize(), element.getDateModified(), element.getGrayArray(), element.getDefinition(), element.isChecked(), element.isScreenShot(), element.isBest()));
        }

        iterator = picList.iterator();

        while (iterator.hasNext()) {
            Picture copy = iterator.next();
            initPicList.add(copy);
        }

    }

    private final void sendResultIfChanged() {
        if (hasChanged(pictures)) {
            broadcastPictures(pictures);
        }
    }

    /**
     * Lists of different length count as changed. Equal-length lists are compared position by
     * position on path, size, date modified and definition. Checked state and the other flags are
     * ignored, so toggling selection alone reports no change. Example: a snapshot of 3 and a list
     * of 2 returns true without comparing items.
     */
    private final boolean hasChanged(ArrayList<Picture> loading) {
        if (initPicList.size() == loading.size()) {
            Iterable<Integer> indices = RangesKt.until(0, initPicList.size());
            Collection<Integer> changedIndices = new ArrayList<>();
            Iterator<Integer> indexIterator = indices.iterator();

            while (indexIterator.hasNext()) {
                Integer element = indexIterator.next();
                int it = element.intValue();
                boolean changed = !Intrinsics.areEqual(initPicList.get(it).getFilePath(), loading.get(it).getFilePath()) || initPicList.get(it).getSize() != loading.get(it).getSize() || initPicList.get(it).getDateModified() != loading.get(it).getDateModified() || initPicList.get(it).getDefinition() != loading.get(it).getDefinition();
                if (changed) {
                    changedIndices.add(element);
                }
            }

            // True if at least one index differed; two empty lists give false.
            return changedIndices.iterator().hasNext();
        }

        return true;
    }

    private final void broadcastPictures(ArrayList<Picture> result) {
        Intent intent = new Intent();
        // Sent under the screenshot key with the screenshot-list action, which is a different
        // action from the photo-list one this presenter listens for.
        intent.putParcelableArrayListExtra(CleanConfig.INSTANCE.getScreenshotKey(), result);
        intent.setAction(EventActions.INSTANCE.getScreenshotListChangedAction());
        MessageBus.INSTANCE.send(intent);
    }

    public final void deleteSelected() {
        ArrayList<Picture> array = new ArrayList<>();
        Iterator<Picture> it = pictures.iterator();
        while (it.hasNext()) {
            Picture picture = it.next();
            if (picture.isChecked()) {
                array.add(picture);
            }
        }
        // With nothing checked the tap does nothing: no event is tracked and no dialog opens.
        if (array.size() > 0) {
            EventTracker.INSTANCE.track(EventNames.INSTANCE.getDeleteClickEvent());
            // The dialog reports confirmed deletions back through onPicturesDeleted on this
            // presenter.
            PicDelDialog.Companion.getInstance().show(activity, array, this);
        }

    }

    @Override
    public void onPicturesDeleted(ArrayList<Picture> list) {
        // Drops every working-list entry equal to any deleted entry, removing through the outer
        // iterator so the list can shrink during the scan.
        Iterator<Picture> imageIterator = pictures.iterator();
        while (imageIterator.hasNext()) {
            Picture picture = imageIterator.next();
            Iterator<Picture> deletedIterator = list.iterator();
            while (deletedIterator.hasNext()) {
                Picture deleted = deletedIterator.next();
                if (Intrinsics.areEqual(deleted, picture)) {
                    imageIterator.remove();
                }
            }
        }
        withView((ScreenshotView view) -> {
            view.showPictures(pictures);
            view.showSelectedPictures(pictures);
            return Unit.INSTANCE;
        });

    }

    @Override
    public void onPictureDeleted(Picture pic) {

    }

    public final void selectAll() {
        Iterator<Picture> it = pictures.iterator();
        while (it.hasNext()) {
            Picture picture = it.next();
            if (!picture.isChecked()) {
                // Sets flags on the working list's objects, which the view also holds; the
                // snapshot copies keep their original flags.
                picture.setChecked(true);
            }
        }
        withView((ScreenshotView view) -> {
            view.showPictures(pictures);
            view.showSelectedPictures(pictures);
            return Unit.INSTANCE;
        });
    }

    public final void deselectAll() {
        Iterator<Picture> it = pictures.iterator();
        while (it.hasNext()) {
            Picture picture = it.next();
            if (picture.isChecked()) {
                picture.setChecked(false);
            }
        }

        withView((ScreenshotView view) -> {
            view.showPictures(pictures);
            view.showSelectedPictures(pictures);
            return Unit.INSTANCE;
        });
    }

    public final void updateSelectionState() {
        // Stops at the first unchecked picture; reaching the end, including on an empty list,
        // means all are selected. Example: [checked, unchecked] stops at the second item and shows
        // not-all-selected.
        Iterator<Picture> it = pictures.iterator();
        boolean allSelected;
        while (true) {
            if (!it.hasNext()) {
                allSelected = true;
                break;
            }
            Picture picture = it.next();
            if (!picture.isChecked()) {
                allSelected = false;
                break;
            }
        }
        if (allSelected) {
            withView((ScreenshotView view) -> {
                view.showAllSelected();
                view.showSelectedPictures(pictures);
                return Unit.INSTANCE;
            });
        } else {
            withView((ScreenshotView view) -> {
                view.showNotAllSelected();
                view.showSelectedPictures(pictures);
                return Unit.INSTANCE;
            });
        }
    }
}
