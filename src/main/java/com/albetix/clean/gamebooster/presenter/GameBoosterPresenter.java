/*
 * Drives the game booster screen: it shows the stored games and, when the user picks one, gets the
 * needed permissions before starting the power boost for it. On each resume it reloads the games
 * from GameDbHelper on a background thread, drops uninstalled ones and hands the list to the view.
 * selectPackage records the chosen package, then either sends the user to grant overlay or
 * accessibility permission or calls openGameList. openGameList is also reached when the message
 * bus delivers the power boost start action to onReceive, and it reads the package stored by the
 * last selectPackage call.
 */
package com.albetix.clean.gamebooster.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;

import com.matrix.framework.message.MessageBus;
import com.matrix.framework.ui.activity.ActivityPresenter;
import com.matrix.framework.ui.activity.ActivityView;
import com.matrix.framework.util.DelayKt;
import com.albetix.clean.base.CleanBooster;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.EventActions;
import com.albetix.clean.base.analytics.EventNames;
import com.albetix.clean.base.analytics.EventTracker;
import com.albetix.clean.base.util.PackageHelper;
import com.albetix.clean.base.util.PermissionUtils;
import com.albetix.clean.gamebooster.callback.GameListView;
import com.albetix.clean.gamebooster.db.GameDbHelper;
import com.albetix.clean.gamebooster.model.Game;
import com.albetix.clean.gamebooster.ui.GameListActivity;
import com.albetix.clean.powerboost.ui.AccessibilityActivity;
import com.albetix.clean.powerboost.ui.PowerBoostActivity;

import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.WeakHolder;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

public final class GameBoosterPresenter extends ActivityPresenter<GameListView> {
    /**
     * Holds the package chosen by the last selectPackage call and stays empty until then;
     * openGameList passes whatever it holds.
     */
    private String selectedPackage;
    /**
     * Taken from the view once in the constructor and used as the context for every intent and
     * activity start.
     */
    private final Activity activity;
    private final GameListView callback;

    public GameBoosterPresenter(GameListView callback) {
        super(callback);
        this.callback = callback;
        this.activity = this.callback.getActivity();
        this.selectedPackage = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes to the power boost start action so that onReceive runs when it is posted;
        // onDestroy unregisters for the same action.
        MessageBus.INSTANCE.register(EventActions.INSTANCE.getPowerBoostStartAction(), new GameBoosterPresenter.ReceiverStart(this));
        Intent intent = this.activity.getIntent();
        // Throws if the activity has no intent, because its action is read next.
        Intrinsics.checkExpressionValueIsNotNull(intent, "activity.intent");
        String action = intent.getAction();
        // Counts a shortcut launch only when the activity was started with the configured shortcut
        // action; other launches, including a null action, are not tracked.
        if (action != null && Intrinsics.areEqual(action, CleanConfig.getShortcutAction()))
            EventTracker.INSTANCE.track(EventNames.INSTANCE.getShortcutEvent());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up packages that were uninstalled while the screen was
        // in the background.
        this.loadGames();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageBus.INSTANCE.unregister(EventActions.INSTANCE.getPowerBoostStartAction(), new GameBoosterPresenter.ReceiverStop(this));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        // Other actions are ignored; the start action leads to openGameList with the current
        // selectedPackage.
        if (Intrinsics.areEqual(intent.getAction(), EventActions.INSTANCE.getPowerBoostStartAction())) {
            this.openGameList();
        }

    }

    private final void loadGames() {
        // Drops games that are no longer installed and refreshes the icons of the rest
        final class LoadGamesTask extends Lambda implements Function1 {
            LoadGamesTask() {
                super(1);
            }

            @Override
            public Object invoke(Object context) {
                this.load(((WeakHolder) context));
                return Unit.INSTANCE;
            }

            /**
             * Runs on the doAsync background thread and checks each stored game against the
             * installed packages, so a stale entry is deleted from the database in the same pass
             * that builds the list.
             */
            public final void load(WeakHolder<GameBoosterPresenter> receiver) {
                Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                ArrayList gameList = new ArrayList();
                Iterator<Game> iterator = GameDbHelper.Companion.getInstance().loadGames().iterator();
                while (iterator.hasNext()) {
                    Game game = iterator.next();
                    if (PackageHelper.Companion.create().isPackageInstalled(game.getPackageName())) {
                        ApplicationInfo applicationInfo = PackageHelper.Companion.create().getApplicationInfo(game.getPackageName());
                        // When the application info is null, the game keeps its current icon and
                        // is still listed.
                        if (applicationInfo != null) {
                            game.setIcon(applicationInfo.loadIcon(PackageHelper.Companion.create().getPackageManager()));
                        }
                        gameList.add(game);
                    } else {
                        GameDbHelper.Companion.getInstance().removeGame(game.getPackageName());
                    }
                }
                // Wraps the list in GameListDelivery and passes it to withView, which takes a
                // function of the view.
                GameBoosterPresenter.this.withView(new GameListDelivery(gameList));
            }
        }
        // doAsync runs the task off the main thread with a weak reference to this presenter; the
        // null argument means no exception handler is supplied.
        AsyncKt.doAsync(this, null, new LoadGamesTask());
    }

    public final void selectPackage(String pkgName) {
        Intrinsics.checkParameterIsNotNull(pkgName, "pkgName");
        EventTracker.INSTANCE.track(EventNames.INSTANCE.getSelectPackageEvent());
        // Stored before the permission checks so that openGameList uses it even when it is reached
        // later through onReceive.
        this.selectedPackage = pkgName;
        // Permissions are checked in order: overlay first (API 23 and up only), then
        // accessibility. Each call deals with at most one missing permission and opens the list
        // only when none is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.INSTANCE.canDrawOverlays(CleanBooster.getContext())) {
            PermissionUtils.INSTANCE.requestOverlayPermission(this.activity);
        } else if (!PermissionUtils.INSTANCE.isAccessibilityServiceEnabled()) {
            PermissionUtils.INSTANCE.openAccessibilitySettings(this.activity);
            // Shows the accessibility guide shortly after the settings screen has opened
            final class OpenAccessibilityGuideTask extends Lambda implements Function1 {
                OpenAccessibilityGuideTask() {
                    super(1);
                }

                @Override
                public Object invoke(Object context) {
                    this.launch(((WeakHolder) context));
                    return Unit.INSTANCE;
                }

                /**
                 * The 500 ms wait blocks only the doAsync background thread, and the activity is
                 * started from that thread afterwards.
                 */
                public final void launch(WeakHolder<GameBoosterPresenter> receiver) {
                    Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                    DelayKt.delay(500L, false);
                    Intent intent = new Intent(GameBoosterPresenter.this.activity, AccessibilityActivity.class);
                    // Tags the guide with the game booster origin under the configured type-from
                    // key.
                    intent.putExtra(CleanConfig.getTypeFromKey(), CleanConfig.getGameTypeFrom());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    GameBoosterPresenter.this.activity.startActivity(intent);
                }
            }
            AsyncKt.doAsync(this, null, new OpenAccessibilityGuideTask());
        } else {
            // Both permissions are present, so the list and boost screens open directly.
            this.openGameList();
        }

    }

    /**
     * Starts GameListActivity, reusing an existing instance and clearing any activities above it,
     * then starts PowerBoostActivity for selectedPackage; the second start comes last so the boost
     * screen ends up in front.
     */
    private final void openGameList() {
        Intent intent = new Intent(this.activity, GameListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.activity.startActivity(intent);
        intent = new Intent(this.activity, PowerBoostActivity.class);
        intent.putExtra(CleanConfig.getGamePkgKey(), this.selectedPackage);
        this.activity.startActivity(intent);
    }

    // Bound reference to onReceive, handed to the message bus on registration
    private static final class ReceiverStart extends FunctionReference implements Function2 {
        ReceiverStart(GameBoosterPresenter presenter) {
            // Arity 2 matches the two parameters of onReceive, and the presenter is kept as the
            // bound receiver.
            super(2, presenter);
        }

        @Override
        public Object invoke(Object context, Object intent) {
            this.invoke((Context) context, (Intent) intent);
            return Unit.INSTANCE;
        }

        /**
         * The null checks run before forwarding, so a null context or intent fails here rather
         * than inside onReceive.
         */
        public final void invoke(Context p1, Intent p2) {
            Intrinsics.checkParameterIsNotNull(p1, "p1");
            Intrinsics.checkParameterIsNotNull(p2, "p2");
            ((GameBoosterPresenter) receiver).onReceive(p1, p2);
        }

        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(GameBoosterPresenter.class);
        }

        @Override
        public final String getName() {
            return "onReceive";
        }

        /**
         * JVM descriptor of onReceive(Context, Intent) returning void, used by Kotlin reflection
         * to identify this reference.
         */
        @Override
        public final String getSignature() {
            return "onReceive(Landroid/content/Context;Landroid/content/Intent;)V";
        }
    }

    // Bound reference to onReceive, handed to the message bus on unregistration
    private static final class ReceiverStop extends FunctionReference implements Function2 {
        ReceiverStop(GameBoosterPresenter presenter) {
            super(2, presenter);
        }

        @Override
        public Object invoke(Object context, Object intent) {
            this.invoke((Context) context, (Intent) intent);
            return Unit.INSTANCE;
        }

        public final void invoke(Context p1, Intent p2) {
            Intrinsics.checkParameterIsNotNull(p1, "p1");
            Intrinsics.checkParameterIsNotNull(p2, "p2");
            ((GameBoosterPresenter) receiver).onReceive(p1, p2);
        }

        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(GameBoosterPresenter.class);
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
}
