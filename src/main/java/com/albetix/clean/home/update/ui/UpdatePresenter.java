/*
 * Drives the update screen. onCreate takes the current item from UpdateHelper, and loadUpdate
 * shows it through the view and records it as shown in UpdateStore. The button opens the item's
 * bt_url. To leave, the screen either opens MainActivity and finishes, or, for a mandatory apk
 * update, finishes without opening it.
 */
package com.albetix.clean.home.update.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.matrix.framework.ui.activity.ActivityPresenter;
import com.matrix.framework.ui.activity.ActivityView;
import com.matrix.framework.util.ToastsKt;
import com.albetix.clean.base.util.StoreNavigator;
import com.albetix.clean.home.main.MainActivity;
import com.albetix.clean.home.update.UpdateHelper;
import com.albetix.clean.home.update.UpdateItem;
import com.albetix.clean.home.update.UpdateStore;

public final class UpdatePresenter extends ActivityPresenter<UpdateView> {
   /**
    * Set once in onCreate; null means there is no update to show.
    */
   private UpdateItem update;
   private final UpdateView view;

   public static final UpdateItem getUpdate(UpdatePresenter presenter) {
      return presenter.update;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.update = UpdateHelper.Companion.getInstance().getCurrentItem();
   }

   public final void loadUpdate() {
      // With nothing to show, the screen goes straight to the main activity.
      if(this.update == null) {
         this.goToMain();
      } else {
         final class ShowUpdate extends Lambda<Unit> implements Function1<UpdateView, Unit> {
            @Override
            public Unit invoke(UpdateView arg) {
               this.show(arg);
               return Unit.INSTANCE;
            }

            public final void show(UpdateView updateView) {
               Intrinsics.checkParameterIsNotNull(updateView, "$receiver");
               // Reads update through the static accessor; loadUpdate has already checked it for
               // null, so throwNpe fires only if it has become null since.
               UpdateItem item = UpdatePresenter.getUpdate(UpdatePresenter.this);
               if(item == null) {
                  Intrinsics.throwNpe();
               }

               updateView.showUpdate(item);
            }

            ShowUpdate() {
               super(1);
            }
         }
         Function1<UpdateView, Unit> showFunc = new ShowUpdate();
         // Showing comes before saving, so the view receives the item before it is marked as
         // shown.
         this.withView(showFunc);
         UpdateItem item = this.update;
         if(item != null) {
            // Setting has_shown to 1 and replacing the stored row keeps getAllUpdates from
            // returning this item again.
            item.setHasShown(Integer.valueOf(1));
         }

         UpdateStore.Companion companion = UpdateStore.companion;
         UpdateStore store = companion.getInstance();
         UpdateItem current = this.update;
         if(current == null) {
            Intrinsics.throwNpe();
         }

         // replace deletes the rows of this type before it inserts, so the item is not stored
         // twice.
         store.replace(current);
      }

   }

   public final void jumpToUrl() {
      // The toast appears before navigation, even when the url is missing and the call then
      // throws.
      ToastsKt.showToast(this.view.getActivity(), "jump to url by btn", Toast.LENGTH_SHORT);
      StoreNavigator navigator = StoreNavigator.INSTANCE;
      UpdateItem item = this.update;
      String url;
      if(item != null) {
         url = item.getBtUrl();
      } else {
         url = null;
      }

      // A missing item or bt_url ends in a NullPointerException instead of navigation.
      if(url == null) {
         Intrinsics.throwNpe();
      }

      navigator.openUrl(url);
   }

   public final void checkApkUpdate() {
      // Reads UpdateHelper's current item again instead of using the update field.
      UpdateItem item = UpdateHelper.Companion.getInstance().getCurrentItem();
      Integer mandatory;
      if(item != null) {
         mandatory = item.getIsMandatory();
      } else {
         mandatory = null;
      }

      // Both conditions must hold to stay off the main screen: mandatory 1 with type "update_apk"
      // finishes; mandatory 1 with any other type, or mandatory 0, goes to main.
      if(mandatory != null && mandatory.intValue() == 1) {
         UpdateItem current = UpdateHelper.Companion.getInstance().getCurrentItem();
         String type;
         if(current != null) {
            type = current.getType();
         } else {
            type = null;
         }

         // A mandatory apk update keeps the user out of the main screen.
         if(Intrinsics.areEqual("update_apk", type)) {
            this.finishView();
            return;
         }
      }

      this.goToMain();
   }

   public final void goToMain() {
      Intent intent = new Intent(this.view.getActivity(), MainActivity.class);
      this.view.getActivity().startActivity(intent);
      this.finishView();
   }

   public UpdatePresenter(UpdateView callback) {
      super(callback);
      this.view = callback;
   }
}
