/*
 * Presenter for the result screen. onCreate registers onReceive on the MessageBus for the
 * recommend-item-click action and creates the AdLoader. showModule passes that loader to new
 * ResultCards, so it must run after onCreate. A click event finishes the screen and opens the
 * activity for the clicked type. onDestroy destroys the loader and removes the same listener.
 */
package com.albetix.clean.home.result.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.matrix.framework.message.MessageBus;
import com.matrix.framework.ui.activity.ActivityPresenter;
import com.albetix.clean.base.CleanBooster;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.EventActions;
import com.albetix.clean.base.ad.AdLoader;
import com.albetix.clean.batterysaver.ui.BatterySaverActivity;
import com.albetix.clean.boost.cooler.activity.CpuCoolerActivity;
import com.albetix.clean.boost.memory.activity.MemoryBoostActivity;
import com.albetix.clean.clean.ui.ScanActivity;
import com.albetix.clean.home.result.card.ResultCards;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

public final class ResultPresenter extends ActivityPresenter<ResultView> {

    private AdLoader adLoader;
    private ResultCards resultCards;
    private final Activity activity;

    public ResultPresenter(ResultView callback) {
        super(callback);
        // The activity is captured once here and later used to start the follow-up screens.
        activity = callback.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound reference to onReceive; references to the same method on this presenter are equal
        final class OnReceiveReference extends FunctionReference
                implements Function2 {

            OnReceiveReference(ResultPresenter presenter) {
                // Arity 2 matches onReceive(Context, Intent), and the presenter is bound as the
                // receiver that invoke calls on.
                super(2, presenter);
            }

            @Override
            public Object invoke(Object p1, Object p2) {
                ((ResultPresenter) receiver).onReceive((Context) p1, (Intent) p2);
                return Unit.INSTANCE;
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(ResultPresenter.class);
            }

            @Override
            public final String getName() {
                return "onReceive";
            }

            @Override
            public final String getSignature() {
                return "onReceive(Landroid/content/Context;Landroid/content/Intent;)V";
            }
        }
        // Each click event with this action is delivered to this presenter's onReceive until
        // onDestroy unregisters it.
        MessageBus.INSTANCE
                .register(EventActions.INSTANCE.getRecommendItemClickAction(), new OnReceiveReference(this));

        // Uses the application-level context from CleanBooster, not the activity.
        adLoader = new AdLoader(CleanBooster.getContext());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Events with any other action are ignored.
        if (Intrinsics.areEqual(intent.getAction(),
                EventActions.INSTANCE.getRecommendItemClickAction())) {
            // The result screen is finished before the next one starts. For a type that matches no
            // branch below, the screen still closes and nothing opens.
            finishView();
            String type = intent.getStringExtra(CleanConfig.INSTANCE.getTypeKey());
            if (Intrinsics.areEqual(type, CleanConfig.INSTANCE.getCleanType())) {
                activity.startActivity(new Intent(context, ScanActivity.class));
            } else if (Intrinsics.areEqual(type, CleanConfig.INSTANCE.getBoosterType())) {
                activity.startActivity(new Intent(context, MemoryBoostActivity.class));
            } else if (Intrinsics.areEqual(type, CleanConfig.INSTANCE.getCpuType())) {
                activity.startActivity(new Intent(context, CpuCoolerActivity.class));
            } else if (Intrinsics.areEqual(type, CleanConfig.INSTANCE.getHibernateType())) {
                activity.startActivity(new Intent(context, BatterySaverActivity.class));
            }
        }
    }

    /**
     * A new ResultCards replaces any earlier one on each call and renders the cards for the given
     * type into layoutItem.
     */
    public final void showModule(String type, LinearLayout layoutItem) {
        resultCards = new ResultCards(adLoader);
        resultCards.showResults(type, layoutItem);
    }

    @Override
    public void onDestroy() {
        // Destroys the loader that onCreate created.
        adLoader.destroy();
        // Equal to the reference registered in onCreate, so the same listener is removed
        final class OnReceiveReleaseReference extends FunctionReference
                implements Function2 {

            OnReceiveReleaseReference(ResultPresenter presenter) {
                super(2, presenter);
            }

            @Override
            public Object invoke(Object p1, Object p2) {
                ((ResultPresenter) receiver).onReceive((Context) p1, (Intent) p2);
                return Unit.INSTANCE;
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(ResultPresenter.class);
            }

            @Override
            public final String getName() {
                return "onReceive";
            }

            @Override
            public final String getSignature() {
                return "onReceive(Landroid/content/Context;Landroid/content/Intent;)V";
            }
        }
        MessageBus.INSTANCE
                .unregister(EventActions.INSTANCE.getRecommendItemClickAction(), new OnReceiveReleaseReference(this));
        // The base teardown runs last, after this presenter's own resources are released.
        super.onDestroy();
    }
}
