/*
 * Background body for SpaceScanHelper.scanSimilarPictures and, through it, for scanAll. It starts
 * a scan on PictureScanner's instance with the stored context. Each added picture, each interim
 * group update and the screenshots callback are ignored. On completion, it hands a notifier to
 * AsyncKt.runIfAlive with the doAsync receiver, and that notifier forwards the final groups and
 * the picture list together to the listener's onPicturesScanned.
 */
package com.albetix.clean.spaceclean;

import android.content.Context;

import com.albetix.clean.spaceclean.callback.ScanListener;
import com.albetix.clean.spaceclean.picture.Picture;
import com.albetix.clean.spaceclean.picture.PictureScanner;
import com.albetix.clean.spaceclean.picture.SimilarPictureGroup;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.WeakHolder;

final class SimilarPictureScanTask extends Lambda implements Function1 {
    final Context context;
    final ScanListener listener;

    @Override
    public Object invoke(Object receiver) {
        this.runPictureScan((WeakHolder)receiver);
        return Unit.INSTANCE;
    }

    public final void runPictureScan(final WeakHolder<SpaceScanHelper> receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        // Takes the scanner from PictureScanner.Companion.getInstance rather than building one per
        // run.
        PictureScanner scanner = PictureScanner.Companion.getInstance();
        scanner.scan(this.context, new PictureScanner.PictureScanListener() {
            @Override
            public void onPictureAdded(Picture picture) {
                Intrinsics.checkParameterIsNotNull(picture, "picture");
            }

            @Override
            public void onSimilarGroupsUpdated(ArrayList<SimilarPictureGroup> groups) {
            }

            @Override
            public void onScreenshotsFound(ArrayList<Picture> screenshots) {
            }

            @Override
            public void onScanCompleted(final ArrayList<SimilarPictureGroup> groups, final ArrayList<Picture> pictures) {
                class PicturesFoundNotifier extends Lambda implements Function1 {
                    PicturesFoundNotifier() {
                        super(1);
                    }

                    @Override
                    public Object invoke(Object helper) {
                        this.notifyListener((SpaceScanHelper)helper);
                        return Unit.INSTANCE;
                    }

                    public final void notifyListener(SpaceScanHelper it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        // Both lists go out in one call, so the listener gets the groups and the
                        // pictures from the same completed scan.
                        SimilarPictureScanTask.this.listener.onPicturesScanned(groups, pictures);
                    }
                }

                AsyncKt.runIfAlive(receiver, new PicturesFoundNotifier());
            }
        });
    }

    /**
     * Arity 1 for the receiver argument; the context is used when the scan starts.
     */
    SimilarPictureScanTask(Context context, ScanListener listener) {
        super(1);
        this.context = context;
        this.listener = listener;
    }
}
