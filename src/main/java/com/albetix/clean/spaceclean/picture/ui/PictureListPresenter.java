/*
 * Presenter for a picture list screen that keeps two lists, groups of similar photos and
 * screenshots, and hands them to the PictureListView. loadData fills both lists from the intent
 * that started the activity and shows them. onCreate subscribes to two MessageBus actions whose
 * broadcasts carry a replacement list, and onReceiveMsg swaps in the matching list and refreshes
 * only that part of the view. openSimilarPhotos and openScreenshots pass the current list on to a
 * detail activity and record an analytics event. The lambdas reach the private fields through
 * static accessors, so they always read the fields' values at the moment they run.
 */
package com.albetix.clean.spaceclean.picture.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import com.matrix.framework.message.MessageBus;
import com.matrix.framework.ui.activity.ActivityPresenter;
import com.matrix.framework.ui.activity.ActivityView;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.EventActions;
import com.albetix.clean.base.analytics.EventNames;
import com.albetix.clean.base.analytics.EventTracker;
import com.albetix.clean.spaceclean.picture.Picture;
import com.albetix.clean.spaceclean.picture.SimilarPictureGroup;
import com.albetix.clean.spaceclean.picture.view.PictureListView;
import com.albetix.clean.spaceclean.picture.screenshot.ScreenshotActivity;
import com.albetix.clean.spaceclean.picture.similar.SimilarPhotoActivity;

import java.util.ArrayList;

public final class PictureListPresenter extends ActivityPresenter<PictureListView> {
  /**
   * Null until loadData or a similar-list broadcast sets it, and null again if the intent holds no
   * such extra; it is passed on unchanged to the view and to SimilarPhotoActivity.
   */
  private ArrayList<SimilarPictureGroup> similarGroups;
  /**
   * Screenshot list with the same lifecycle as similarGroups, keyed by the screenshot extra
   * instead.
   */
  private ArrayList<Picture> pictures;
  /**
   * Taken once from the view in the constructor; used to read the starting intent and to launch
   * the detail screens.
   */
  private final Activity activity;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Function reference to onReceiveMsg, used as the message bus callback.
    final class SimilarSubscribeRef extends FunctionReference implements Function2 {
      @Override
      public Object invoke(Object o, Object o1) {
        invoke((Context) o, (Intent) o1);
        return Unit.INSTANCE;
      }

      public final void invoke(Context p1, Intent p2) {
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        Intrinsics.checkParameterIsNotNull(p2, "p2");
        PictureListPresenter.invokeOnReceiveMsg((PictureListPresenter) this.receiver, p1, p2);
      }

      SimilarSubscribeRef(PictureListPresenter presenter) {
        super(2, presenter);
      }

      @Override
      public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(PictureListPresenter.class);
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
    // Both subscriptions route to the same onReceiveMsg, which tells the two broadcasts apart by
    // intent action.
    MessageBus.INSTANCE.register(EventActions.INSTANCE.getSimilarPhotoListChangedAction(), new SimilarSubscribeRef(this));
    // Same bound reference as SimilarSubscribeRef, kept separate so each action has its own
    // callback object.
    final class ScreenshotSubscribeRef extends FunctionReference implements Function2 {
      @Override
      public Object invoke(Object o, Object o1) {
        invoke((Context) o, (Intent) o1);
        return Unit.INSTANCE;
      }

      public final void invoke(Context p1, Intent p2) {
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        Intrinsics.checkParameterIsNotNull(p2, "p2");
        PictureListPresenter.invokeOnReceiveMsg((PictureListPresenter) this.receiver, p1, p2);
      }

      ScreenshotSubscribeRef(PictureListPresenter presenter) {
        super(2, presenter);
      }

      @Override
      public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(PictureListPresenter.class);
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
    MessageBus.INSTANCE.register(EventActions.INSTANCE.getScreenshotListChangedAction(), new ScreenshotSubscribeRef(this));
  }

  @Override
  public void onDestroy() {
    // These are fresh objects, but FunctionReference equality is based on owner, name, signature
    // and bound receiver, which match the objects registered in onCreate.
    final class SimilarUnsubscribeRef extends FunctionReference implements Function2 {
      @Override
      public Object invoke(Object o, Object o1) {
        invoke((Context) o, (Intent) o1);
        return Unit.INSTANCE;
      }

      public final void invoke(Context p1, Intent p2) {
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        Intrinsics.checkParameterIsNotNull(p2, "p2");
        PictureListPresenter.invokeOnReceiveMsg((PictureListPresenter) this.receiver, p1, p2);
      }

      SimilarUnsubscribeRef(PictureListPresenter presenter) {
        super(2, presenter);
      }

      @Override
      public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(PictureListPresenter.class);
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
    // Unregisters both actions before super.onDestroy so the presenter stops getting list updates
    // before base teardown.
    MessageBus.INSTANCE.unregister(EventActions.INSTANCE.getSimilarPhotoListChangedAction(), new SimilarUnsubscribeRef(this));
    final class ScreenshotUnsubscribeRef extends FunctionReference implements Function2 {
      @Override
      public Object invoke(Object o, Object o1) {
        invoke((Context) o, (Intent) o1);
        return Unit.INSTANCE;
      }

      public final void invoke(Context p1, Intent p2) {
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        Intrinsics.checkParameterIsNotNull(p2, "p2");
        PictureListPresenter.invokeOnReceiveMsg((PictureListPresenter) this.receiver, p1, p2);
      }

      ScreenshotUnsubscribeRef(PictureListPresenter presenter) {
        super(2, presenter);
      }

      @Override
      public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(PictureListPresenter.class);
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
    MessageBus.INSTANCE.unregister(EventActions.INSTANCE.getScreenshotListChangedAction(), new ScreenshotUnsubscribeRef(this));
    super.onDestroy();
  }

  /**
   * Any action other than the two list-changed actions is ignored, and a broadcast without the
   * expected extra sets the matching field to null.
   */
  private final void onReceiveMsg(Context context, Intent intent) {
    if (Intrinsics.areEqual(intent.getAction(), EventActions.INSTANCE.getSimilarPhotoListChangedAction())) {
      // For example, a similar-list broadcast replaces only similarGroups; pictures keeps the
      // value loadData or an earlier screenshot broadcast gave it.
      this.similarGroups = intent.getParcelableArrayListExtra(CleanConfig.INSTANCE.getSimilarPhotoKey());
      final class SimilarGroupsRefresh extends Lambda implements Function1 {
        @Override
        public Object invoke(Object o) {
          invoke((PictureListView) o);
          return Unit.INSTANCE;
        }

        public final void invoke(PictureListView view) {
          Intrinsics.checkParameterIsNotNull(view, "$receiver");
          // Reads the field through the static accessor, so the view gets whatever the field holds
          // when withView runs this lambda.
          view.showSimilarPictures(PictureListPresenter.getSimilarGroups(PictureListPresenter.this));
          // Called after each list update so the empty state is recomputed every time either list
          // changes.
          view.showEmptyState();
        }

        SimilarGroupsRefresh() {
          super(1);
        }
      }
      this.withView(new SimilarGroupsRefresh());
    } else if (Intrinsics.areEqual(intent.getAction(), EventActions.INSTANCE.getScreenshotListChangedAction())) {
      // Mirror of the similar branch: only pictures changes and only the screenshot part of the
      // view is redrawn.
      this.pictures = intent.getParcelableArrayListExtra(CleanConfig.INSTANCE.getScreenshotKey());
      final class PicturesRefresh extends Lambda implements Function1 {
        @Override
        public Object invoke(Object o) {
          invoke((PictureListView) o);
          return Unit.INSTANCE;
        }

        public final void invoke(PictureListView view) {
          Intrinsics.checkParameterIsNotNull(view, "$receiver");
          view.showScreenshots(PictureListPresenter.getPictures(PictureListPresenter.this));
          view.showEmptyState();
        }

        PicturesRefresh() {
          super(1);
        }
      }
      this.withView(new PicturesRefresh());
    }

  }

  /**
   * Both fields must be assigned before withView runs AllDataRefresh, since the lambda reads them
   * through the accessors.
   */
  public final void loadData() {
    this.similarGroups = activity.getIntent().getParcelableArrayListExtra(CleanConfig.INSTANCE.getSimilarPhotoKey());
    this.pictures = activity.getIntent().getParcelableArrayListExtra(CleanConfig.INSTANCE.getScreenshotKey());
    final class AllDataRefresh extends Lambda implements Function1 {
      @Override
      public Object invoke(Object o) {
        invoke((PictureListView) o);
        return Unit.INSTANCE;
      }

      /**
       * Unlike the broadcast handlers, this pushes both lists and then the empty state in one
       * pass.
       */
      public final void invoke(PictureListView view) {
        Intrinsics.checkParameterIsNotNull(view, "$receiver");
        view.showSimilarPictures(PictureListPresenter.getSimilarGroups(PictureListPresenter.this));
        view.showScreenshots(PictureListPresenter.getPictures(PictureListPresenter.this));
        view.showEmptyState();
      }

      AllDataRefresh() {
        super(1);
      }
    }
    this.withView(new AllDataRefresh());
  }

  /**
   * Passes the current similarGroups under the same key loadData reads it from, then tracks the
   * similar-photo event after the activity is started.
   */
  public final void openSimilarPhotos() {
    Intent intent = new Intent(this.activity, SimilarPhotoActivity.class);
    intent.putParcelableArrayListExtra(CleanConfig.INSTANCE.getSimilarPhotoKey(), this.similarGroups);
    this.activity.startActivity(intent);
    EventTracker.INSTANCE.track(EventNames.INSTANCE.getSimilarPhotoEvent());
  }

  /**
   * Same flow as openSimilarPhotos, for the screenshot list and ScreenshotActivity.
   */
  public final void openScreenshots() {
    Intent intent = new Intent(this.activity, ScreenshotActivity.class);
    intent.putParcelableArrayListExtra(CleanConfig.INSTANCE.getScreenshotKey(), this.pictures);
    this.activity.startActivity(intent);
    EventTracker.INSTANCE.track(EventNames.INSTANCE.getScreenshotEvent());
  }

  /**
   * Static accessor that lets the local lambda classes read the private similarGroups field.
   */
  public static final ArrayList getSimilarGroups(PictureListPresenter presenter) {
    return presenter.similarGroups;
  }

  /**
   * Gives the function-reference classes a way to call the private onReceiveMsg on their bound
   * presenter.
   */
  public static final void invokeOnReceiveMsg(PictureListPresenter presenter, Context context, Intent intent) {
    presenter.onReceiveMsg(context, intent);
  }

  public static final ArrayList getPictures(PictureListPresenter presenter) {
    return presenter.pictures;
  }

  /**
   * The callback must not be null, and its activity is read once here and kept for the presenter's
   * lifetime.
   */
  public PictureListPresenter(PictureListView callback) {
    super(callback);
    Intrinsics.checkParameterIsNotNull(callback, "callback");
    this.activity = callback.getActivity();
  }
}
