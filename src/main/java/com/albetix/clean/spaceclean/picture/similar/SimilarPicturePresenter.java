/*
 * Drives a screen of similar-picture groups. Groups arrive from the activity's launch intent
 * through loadFromIntent, which marks one picture per group as best and checks the rest, then
 * keeps a copied snapshot of every picture as a baseline. User actions (unselect all, delete)
 * change the shared similarGroups list in place and push it to the view through withView; deletion
 * goes through PicDelDialog, which calls back onPicturesDeleted. While the presenter lives it
 * listens on MessageBus for photo-list-changed intents that replace the groups, and on destroy it
 * broadcasts the groups only if the pictures differ from the baseline, so loadFromIntent must run
 * before onDestroy.
 */
package com.albetix.clean.spaceclean.picture.similar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.ranges.RangesKt;
import kotlin.reflect.KDeclarationContainer;

import com.matrix.framework.message.MessageBus;
import com.matrix.framework.ui.activity.ActivityPresenter;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.EventActions;
import com.albetix.clean.base.analytics.EventNames;
import com.albetix.clean.base.analytics.EventTracker;
import com.albetix.clean.spaceclean.picture.Picture;
import com.albetix.clean.spaceclean.picture.SimilarPictureGroup;
import com.albetix.clean.spaceclean.picture.dialog.PicDelDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class SimilarPicturePresenter extends ActivityPresenter<SimilarPictureView> implements PicDelDialog.Listener {
    /**
     * Source of the launch intent read by loadFromIntent and the host passed to the delete dialog.
     */
    private final Activity activity;
    /**
     * Live group list shared with the view through setSimilarGroups; most actions mutate these
     * groups and their pictures rather than building a new list.
     */
    private ArrayList<SimilarPictureGroup> similarGroups;
    /**
     * Baseline snapshot of copied pictures taken in resetPicList; it stays null until
     * loadFromIntent has run, and isPicListChanged dereferences it.
     */
    private ArrayList<Picture> initPicList;

    public SimilarPicturePresenter(final SimilarPictureView callback) {
        super(callback);
        activity = callback.getActivity();
        similarGroups = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound reference to onReceiveMsg; equal references let the bus match register and unregister.
        final class OnReceiveMsgReference extends FunctionReference implements Function2 {
            OnReceiveMsgReference(SimilarPicturePresenter presenter) {
                // Arity 2 matches the (Context, Intent) callback, and the presenter is the bound
                // receiver that invoke forwards to.
                super(2, presenter);
            }

            @Override
            public Object invoke(Object p1, Object p2) {
                onReceiveMsg((Context) p1, (Intent) p2);
                return Unit.INSTANCE;
            }

            public final void onReceiveMsg(Context p1, Intent p2) {
                ((SimilarPicturePresenter) receiver).updateGroupsFromIntent(p1, p2);
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(SimilarPicturePresenter.class);
            }

            @Override
            public final String getName() {
                return "onReceiveMsg";
            }

            @Override
            public final String getSignature() {
                return "onReceiveMsg(Landroid/content/Context;Landroid/content/Intent;)V";
            }
        }
        // Every photo-list-changed intent sent on the bus while registered reaches
        // updateGroupsFromIntent.
        MessageBus.INSTANCE.register(EventActions.INSTANCE.getPhotoListChangedAction(), new OnReceiveMsgReference(this));
    }

    @Override
    public void onDestroy() {
        final class OnReceiveMsgReference extends FunctionReference implements Function2 {
            OnReceiveMsgReference(SimilarPicturePresenter presenter) {
                super(2, presenter);
            }

            @Override
            public Object invoke(Object p1, Object p2) {
                onReceiveMsg((Context) p1, (Intent) p2);
                return Unit.INSTANCE;
            }

            public final void onReceiveMsg(Context p1, Intent p2) {
                ((SimilarPicturePresenter) receiver).updateGroupsFromIntent(p1, p2);
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(SimilarPicturePresenter.class);
            }

            @Override
            public final String getName() {
                return "onReceiveMsg";
            }

            @Override
            public final String getSignature() {
                return "onReceiveMsg(Landroid/content/Context;Landroid/content/Intent;)V";
            }
        }
        // A fresh reference built the same way as in onCreate is passed, so the bus must match it
        // to the registered one by equality rather than identity.
        MessageBus.INSTANCE.unregister(EventActions.INSTANCE.getPhotoListChangedAction(), new OnReceiveMsgReference(this));
        // Runs before super.onDestroy, while similarGroups still holds the final state the user
        // left.
        notifyIfChanged();
        super.onDestroy();
    }

    private final void updateGroupsFromIntent(Context context, Intent intent) {
        // Guards against other actions, since only the photo-list-changed payload carries the
        // expected extra.
        if (Intrinsics.areEqual(intent.getAction(), EventActions.INSTANCE.getPhotoListChangedAction())) {
            ArrayList<SimilarPictureGroup> receivedGroups = intent.getParcelableArrayListExtra(CleanConfig.getSimilarPhotoKey());
            // The existing list is cleared and refilled rather than replaced, so the object
            // already handed to the view is the one that changes.
            similarGroups.clear();
            Collection<ArrayList<Picture>> picLists = new ArrayList<>();
            Iterator<SimilarPictureGroup> groupIterator = receivedGroups.iterator();

            while (groupIterator.hasNext()) {
                SimilarPictureGroup it = groupIterator.next();
                ArrayList<Picture> picList = it.getPictures();
                // Groups whose picture list is null are dropped here, so every rebuilt group has a
                // non-null list.
                if (picList != null) {
                    picLists.add(picList);
                }
            }

            Collection<SimilarPictureGroup> rebuiltGroups = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(picLists, 10));
            Iterator<ArrayList<Picture>> picListIterator = picLists.iterator();

            while (picListIterator.hasNext()) {
                ArrayList<Picture> it = picListIterator.next();
                // Each group is rebuilt from its picture list alone, so any other state the
                // received group carried is not kept.
                rebuiltGroups.add(new SimilarPictureGroup(it));
            }

            Iterator<SimilarPictureGroup> rebuiltIterator = rebuiltGroups.iterator();

            while (rebuiltIterator.hasNext()) {
                SimilarPictureGroup element = rebuiltIterator.next();
                similarGroups.add(element);
            }

            // Passing false skips re-marking and leaves the baseline untouched, so the incoming
            // pictures are later compared against the original snapshot.
            updateView(false);
        }
    }


    private final void notifyIfChanged() {
        // Broadcasts only when pictures were deleted or changed; unchecking pictures alone does
        // not count, because checked and best flags are not compared.
        if (this.isPicListChanged(this.flattenPictures())) {
            this.broadcastGroups(this.similarGroups);
        }

    }



    /**
     * 查看还未删除的图片列表是否改变
     *
     * @return true 表示当前图片列表与初始记录的不同
     */
    private final boolean isPicListChanged(ArrayList<Picture> nowPicList) {
        boolean picListChanged = true;
        // A size difference counts as changed at once; for example, a baseline of 5 pictures and 3
        // remaining returns true without comparing any fields.
        if (this.initPicList.size() == nowPicList.size()) {
            Iterable<Integer> indices = RangesKt.until(0, this.initPicList.size());
            Collection<Integer> changedIndices = new ArrayList<>();
            Iterator<Integer> indexIterator = indices.iterator();

            while (indexIterator.hasNext()) {
                Integer index = indexIterator.next();
                int it = index.intValue();
                boolean changed;
                // Pictures are compared by position on path, size, modified date and definition,
                // so the same pictures in a different order count as changed.
                if (Intrinsics.areEqual(this.initPicList.get(it).getFilePath(), nowPicList.get(it).getFilePath()) && this.initPicList.get(it).getSize() == nowPicList.get(it).getSize() && this.initPicList.get(it).getDateModified() == nowPicList.get(it).getDateModified() && this.initPicList.get(it).getDefinition() == nowPicList.get(it).getDefinition()) {
                    changed = false;
                } else {
                    changed = true;
                }

                if (changed) {
                    changedIndices.add(index);
                }
            }

            Iterator<Integer> changedIterator = changedIndices.iterator();
            // The result is false only when sizes match and no index was recorded as differing.
            if (!changedIterator.hasNext()) {
                picListChanged = false;
            }
        }

        return picListChanged;
    }

    /**
     * Sends the whole group list under the similar-photo key with the similar-photo-list-changed
     * action, which is distinct from the action this presenter listens for.
     */
    private final void broadcastGroups(ArrayList<SimilarPictureGroup> groups) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(CleanConfig.getSimilarPhotoKey(), groups);
        intent.setAction(EventActions.INSTANCE.getSimilarPhotoListChangedAction());
        MessageBus.INSTANCE.send(intent);
    }

    private final void updateView(boolean isInitView) {
        if (isInitView) {
            // Marking happens before the snapshot, so the copied pictures carry the checked and
            // best flags that markSimilar just set.
            markSimilar();
            resetPicList(flattenPictures());
        } else {
            // Both set and update are called, so the view receives the current list object even
            // after loadFromIntent has replaced it.
            withView(new Function1() {
                @Override
                public Object invoke(Object o) {
                    invoke((SimilarPictureView) o);
                    return Unit.INSTANCE;
                }

                public final void invoke(SimilarPictureView view) {
                    view.setSimilarGroups(similarGroups);
                    view.updateSimilarGroups(similarGroups);
                }
            });
        }
    }
    /**
     * Only refreshes the view with the current groups; it does not hand over a new list reference.
     */
    public final void showGroups() {
        this.withView(new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((SimilarPictureView) o);
                return Unit.INSTANCE;
            }

            public final void invoke(SimilarPictureView view) {
                view.updateSimilarGroups(similarGroups);
            }
        });
    }

    public final void loadFromIntent() {
        ArrayList<SimilarPictureGroup> receivedGroups = this.activity.getIntent().getParcelableArrayListExtra(CleanConfig.getSimilarPhotoKey());
        // Replaces the list object itself, unlike updateGroupsFromIntent, so the view must be
        // given the new reference by updateView.
        this.similarGroups = receivedGroups;
        this.updateView(true);
    }

    private final void resetPicList(ArrayList<Picture> initList) {
        this.initPicList = new ArrayList<>();
        Iterable<Picture> sourcePictures = initList;
        Collection<Picture> copiedPictures = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sourcePictures, 10));
        Iterator<Picture> sourceIterator = sourcePictures.iterator();

        while (sourceIterator.hasNext())
        {
            Picture it = sourceIterator.next();
            // Each picture is rebuilt field by field, so later setChecked or setBest calls on the
            // live pictures leave the snapshot unchanged.
            copiedPictures.add(new Picture(it.getFilePath(), it.getSize(), it.getDateModified(), it.getGrayArray(), it.getDefinition(), it.isChecked(), it.isScreenShot(), it.isBest()));
        }

        Iterator<Picture> copiedIterator = copiedPictures.iterator();

        while (copiedIterator.hasNext()) {
            Picture element = copiedIterator.next();
            this.initPicList.add(element);
        }

    }

    // Index of the picture with the lowest definition value; on ties the later one wins.
    private final int indexOfBest(ArrayList<Picture> pictures) {
        // The first picture's definition seeds the minimum, so the list must hold at least one
        // picture or get(0) throws.
        int idx = 0;
        double bestScore = pictures.get(0).getDefinition();
        int size = pictures.size();
        int bestIdx = 0;

        while (idx < size) {
            double score = pictures.get(idx).getDefinition();
            // With definitions [5, 3, 3, 7]: index 0 sets best 0, index 1 (3 ≤ 5) sets 1, index 2
            // (3 ≤ 3) sets 2, and index 3 (7 > 3) keeps the minimum at 3, so the result is 2.
            if (score <= bestScore) {
                bestIdx = idx;
            } else {
                // When the current picture is worse, the running minimum is carried forward
                // unchanged by reassigning score before it is stored.
                score = bestScore;
            }
            idx++;
            bestScore = score;
        }

        return bestIdx;
    }
    public final void markSimilar() {
        for(SimilarPictureGroup it : similarGroups) {
            ArrayList<Picture> pictures = it.getPictures();
            if (pictures != null) {
                int  bestIdx = indexOfBest(pictures);
                for(int idx = 0, size = pictures.size(); idx < size; ++idx) {
                    // Exactly one picture per group stays unchecked and flagged best; every other
                    // picture is checked, so a delete right after loading would remove all but one
                    // picture per group.
                    if (idx != bestIdx) {
                        pictures.get(idx).setChecked(true);
                        pictures.get(idx).setBest(false);
                    } else {
                        pictures.get(idx).setChecked(false);
                        pictures.get(idx).setBest(true);
                    }
                }
            }
        }
        this.withView(new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((SimilarPictureView) o);
                return Unit.INSTANCE;
            }

            public final void invoke(SimilarPictureView view) {
                view.setSimilarGroups(similarGroups);
                view.updateSimilarGroups(similarGroups);
            }
        });
    }
    public final void unselectAll() {
        for(SimilarPictureGroup it : similarGroups) {
            ArrayList<Picture>  pictures = it.getPictures();
            if (pictures != null) {
                for(Picture pic : pictures) {
                    // Only the checked flags are cleared; best flags set by markSimilar stay as
                    // they are.
                    pic.setChecked(false);
                }
            }
        }
        this.withView(new Function1() {
            @Override
            public Object invoke(Object o) {
                invoke((SimilarPictureView) o);
                return Unit.INSTANCE;
            }

            public final void invoke(SimilarPictureView view) {
                view.setSimilarGroups(similarGroups);
                view.updateSimilarGroups(similarGroups);
            }
        });
    }

    public final void deleteSelected() {
        // Collects the checked pictures from every group, in group order, as one flat list for the
        // dialog.
        ArrayList<Picture> picDelList = new ArrayList<>();
        for(SimilarPictureGroup it : similarGroups)
        {
            ArrayList<Picture>  pictures = it.getPictures();
            if (pictures != null) {
                for(Picture pic : pictures)
                {
                    if (pic.isChecked()) {
                        picDelList.add(pic);
                    }
                }
            }
        }
        // With nothing checked, no dialog opens and no event is tracked; when a dialog does open,
        // pictures are removed only once it calls back onPicturesDeleted.
        if (picDelList.size() > 0) {
            PicDelDialog.Companion.getInstance()
                    .show(activity, picDelList, this);
            EventTracker.INSTANCE.track(EventNames.INSTANCE.getSPhotoSimDelClick());
        }
    }

    private final ArrayList<Picture> flattenPictures() {
        ArrayList<Picture> tmpList = new ArrayList<>();
        for(SimilarPictureGroup it : similarGroups)
        {
            ArrayList<Picture> pictures = it.getPictures();
            if (pictures != null) {
                Iterator<Picture> picIterator = pictures.iterator();
                while (picIterator.hasNext()) {
                    Picture pic = picIterator.next();
                    // Adds the live picture objects rather than copies, so the result reflects
                    // their current state for comparison with the snapshot.
                    tmpList.add(pic);
                }
            }
        }
        return tmpList;
    }

    @Override
    public void onPicturesDeleted(ArrayList<Picture> list) {
        for (SimilarPictureGroup it : similarGroups) {
            ArrayList<Picture> pictures = it.getPictures();
            if (pictures != null) {
                Iterator<Picture> picIterator = pictures.iterator();
                while (picIterator.hasNext()) {
                    Picture pic = picIterator.next();
                    Iterator<Picture> delIterator = list.iterator();
                    while (delIterator.hasNext()) {
                        Picture delPic = delIterator.next();
                        // Matching uses equals on Picture, so the deleted list may hold different
                        // instances that compare equal.
                        if (Intrinsics.areEqual(delPic, pic)) {
                            picIterator.remove();
                        }
                    }
                }
            }
        }
        Iterator<SimilarPictureGroup> it = this.similarGroups.iterator();
        while (it.hasNext()) {
            ArrayList<Picture> pictures = it.next().getPictures();
            // A group left with fewer than two pictures no longer has anything to compare and is
            // removed; for example, a group of 3 with 2 deleted keeps 1 picture and is dropped,
            // while groups with a null list are kept.
            if (pictures != null && pictures.size() < 2) {
                it.remove();
            }
        }
        // Pushes the pruned list to the view without re-marking or resetting the baseline, so
        // onDestroy can still detect the deletions.
        updateView(false);

    }




    @Override
    public void onPictureDeleted(Picture pic) {
    }

}
