/*
 * Runs the battery saver screen. It scans running processes on a background thread and shows the
 * list once the scan has finished and 3 s have passed since a category started. It then works
 * through the apps the user selected: boostSelected binds the first selected item to the cover
 * overlay and opens that app's system details page. Start, next and exit actions arrive over the
 * message bus into onReceive, and a fallback runnable repeats boostSelected after 2 s unless a
 * next or exit action cancels it. The scanner callbacks, the handler and the bus callbacks share
 * the item lists and the two scan flags, and both flags are changed only under the presenter's
 * monitor.
 */
package com.albetix.clean.batterysaver.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import com.matrix.framework.log.LogUtils;
import com.matrix.framework.message.MessageBus;
import com.matrix.framework.ui.activity.ActivityPresenter;
import com.matrix.framework.util.DelayKt;
import com.space.clean.R;
import com.albetix.clean.base.CleanBooster;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.EventActions;
import com.albetix.clean.base.analytics.EventNames;
import com.albetix.clean.base.analytics.EventTracker;
import com.albetix.clean.base.util.PermissionUtils;
import com.albetix.clean.base.util.ShortcutHelper;
import com.albetix.clean.batterysaver.overlay.CoverOverlay;
import com.albetix.clean.clean.engine.ProcessCleaner;
import com.albetix.clean.clean.engine.listener.ScanListener;
import com.albetix.clean.clean.engine.model.ScanCategory;
import com.albetix.clean.clean.engine.model.ScanItem;
import com.albetix.clean.home.result.ui.ResultActivity;
import com.albetix.clean.powerboost.PowerBoostService;
import com.albetix.clean.powerboost.ui.AccessibilityActivity;

import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.WeakHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class BatterySaverPresenter extends ActivityPresenter<BatterySaverView> implements ScanListener {
private final Activity activity;
/**
 * The full scan result, null until onScanFinished stores it; startBoost rebuilds the selection
 * from it.
 */
private ArrayList<ScanItem> scannedItems;
/**
 * The items picked for boosting; boostSelected always works on element 0, and an empty list sends
 * the flow to the result screen.
 */
private ArrayList<ScanItem> selectedItems;
/**
 * The scan-finished flag and sendWhenReady pair up so that message 0 is sent by whichever of scan
 * completion or the 3 s delay happens second.
 */
private boolean scanFinished;
private boolean sendWhenReady;
/**
 * The selection size captured when boosting starts, passed to the result screen as its size extra.
 */
private int selectedCount;
/**
 * The fallback that calls boostSelected again 2 s after a details page opens; next and exit
 * actions remove it first.
 */
private final Runnable daemonRunnable;
/**
 * Bound to the constructing thread's looper; message 0 pushes scannedItems to the view.
 */
private final Handler handler;

@Override
public void onReceive(Context context, Intent intent) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(intent, "intent");
    String action = intent.getAction();
    if (Intrinsics.areEqual(action, EventActions.INSTANCE.getPowerBoostStartAction())) {
        startBoost();
    } else if (Intrinsics.areEqual(action, EventActions.INSTANCE.getPowerBoostNextAction())) {
        LogUtils.INSTANCE.d("kachem", "POWER_BOOST_NEXT");
        // Cancel the pending fallback so the same item is not boosted twice, once by it and once
        // by this action.
        this.handler.removeCallbacks(this.daemonRunnable);
        ArrayList<ScanItem> selected = this.selectedItems;
        if (selected == null) {
            Intrinsics.throwNpe();
        }
        // With items left, the next one starts after a 600 ms pause; with none, the flow ends.
        if (selected.size() > 0) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    LogUtils.INSTANCE.d("kachem", "postDelayed boostNext");
                    BatterySaverPresenter.this.boostSelected();
                }
            }, 600);
        } else {
            skipToResult();
        }
    } else if (Intrinsics.areEqual(action, EventActions.INSTANCE.getPowerBoostExitAction())) {
        // Exit stops the fallback before leaving, or it could reopen a details page after the
        // result screen.
        this.handler.removeCallbacks(this.daemonRunnable);
        skipToResult();
    }
}

/**
 * Builds the selection from the scan, then checks overlay permission (API 24+ only) and then the
 * accessibility service. Each missing permission only opens its request screen and returns, so
 * boosting starts only on a later call where both checks pass.
 */
public final void startBoost() {
    List<ScanItem> list;
    ArrayList<ScanItem> scanned = this.scannedItems;
    if (scanned != null) {
        Collection<ScanItem> collection = new ArrayList<>();
        for (ScanItem item : scanned) {
            if (item.isSelected()) {
                collection.add(item);
            }
        }
        list = (List<ScanItem>) collection;
    } else {
        list = null;
    }
    // A null scan (not finished yet) leaves any earlier selection in place; on a first call that
    // means selectedItems stays null and the toast below shows.
    if (list != null) {
        this.selectedItems = (ArrayList<ScanItem>) list;
    }
    if (this.selectedItems != null) {
        ArrayList<ScanItem> selected = this.selectedItems;
        if (selected == null) {
            Intrinsics.throwNpe();
        }
        if (selected.size() > 0) {
            // Below API 24 the overlay check is skipped and only accessibility is tested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !PermissionUtils.INSTANCE.canDrawOverlays(CleanBooster.getContext())) {
                PermissionUtils.INSTANCE.requestOverlayPermission(this.activity);
            } else if (!PermissionUtils.INSTANCE.isAccessibilityServiceEnabled()) {
                try {
                    PermissionUtils.INSTANCE.openAccessibilitySettings(this.activity);
                    // Shortly after the settings screen opens, show the accessibility guide on top of it.
                    AsyncKt.doAsync$default(this, null, new Function1<WeakHolder<BatterySaverPresenter>, Unit>() {
                        @Override
                        public Unit invoke(WeakHolder<BatterySaverPresenter> receiver) {
                            Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                            // Sleeps 500 ms on the background thread; runIfAlive then runs the
                            // block only if the weakly held presenter is still reachable.
                            DelayKt.delay(500L, false);
                            AsyncKt.runIfAlive(receiver, new Function1<BatterySaverPresenter, Unit>() {
                                @Override
                                public Unit invoke(BatterySaverPresenter it) {
                                    Intrinsics.checkParameterIsNotNull(it, "it");
                                    Intent intent = new Intent(BatterySaverPresenter.this.activity, AccessibilityActivity.class);
                                    intent.putExtra(CleanConfig.INSTANCE.getTypeFromKey(), CleanConfig.INSTANCE.getBatteryTypeFrom());
                                    // NEW_TASK is added because the guide is launched while the
                                    // settings screen is in front.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    BatterySaverPresenter.this.activity.startActivity(intent);
                                    return Unit.INSTANCE;
                                }
                            });
                            return Unit.INSTANCE;
                        }
                    }, 1, null);
                } catch (Exception e) {
                }
            } else {
                if (this.selectedItems != null) {
                    ArrayList<ScanItem> toBoost = this.selectedItems;
                    if (toBoost == null) {
                        Intrinsics.throwNpe();
                    }
                    // The count is fixed here, before any boosting, so the result screen reports
                    // the starting selection size.
                    this.selectedCount = toBoost.size();
                    CoverOverlay instance = CoverOverlay.Companion.requireInstance();
                    ArrayList<ScanItem> toCover = this.selectedItems;
                    if (toCover == null) {
                        Intrinsics.throwNpe();
                    }
                    // The overlay gets the whole selection before boostSelected binds its first
                    // item.
                    instance.show(toCover);
                }
                boostSelected();
            }
        } else {
            // The filter found nothing selected.
            Toast.makeText(this.activity, this.activity.getString(R.string.clean_no_selected_tip), Toast.LENGTH_SHORT).show();
        }
    } else {
        Toast.makeText(this.activity, this.activity.getString(R.string.clean_no_selected_tip), Toast.LENGTH_SHORT).show();
    }
}

@Override
public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // The scan runs on a plain new thread, so scanner callbacks may arrive off the main thread;
    // that is why state changes are synchronized and the UI update goes through the handler.
    new Thread(new Runnable() {
        @Override
        public final void run() {
            new ProcessCleaner(CleanBooster.getContext()).scanProcesses(BatterySaverPresenter.this, true, true, true);
        }
    }).start();
    LogUtils.INSTANCE.d("kachem", "onCreate");
    // Each action gets its own reference object; onDestroy relies on these comparing equal to
    // newly built ones.
    MessageBus.INSTANCE.register(EventActions.INSTANCE.getPowerBoostStartAction(), new OnReceiveReference(this));
    MessageBus.INSTANCE.register(EventActions.INSTANCE.getPowerBoostNextAction(), new OnReceiveReference(this));
    MessageBus.INSTANCE.register(EventActions.INSTANCE.getPowerBoostExitAction(), new OnReceiveReference(this));
}

@Override
public void onDestroy() {
    LogUtils.INSTANCE.d("kachem", "onDestroy");
    // Unregistering with fresh objects works through FunctionReference equality, which compares
    // receiver, owner, name and signature, not identity.
    MessageBus.INSTANCE.unregister(EventActions.INSTANCE.getPowerBoostStartAction(), new OnReceiveReference(this));
    MessageBus.INSTANCE.unregister(EventActions.INSTANCE.getPowerBoostNextAction(), new OnReceiveReference(this));
    MessageBus.INSTANCE.unregister(EventActions.INSTANCE.getPowerBoostExitAction(), new OnReceiveReference(this));
    super.onDestroy();
}

@Override
public void onCategoryStart(ScanCategory category) {
    Intrinsics.checkParameterIsNotNull(category, "category");
    // Holds the list back at least 3 s after a category starts. Whichever comes last, this
    // runnable or onScanFinished, sends message 0.
    this.handler.postDelayed(new Runnable() {
        @Override
        public final void run() {
            // The lock pairs with onScanFinished. If the scan ended at 2 s, this run at 3 s sends
            // the message; if the scan ends at 5 s, this run only sets the flag and onScanFinished
            // sends it.
            synchronized (BatterySaverPresenter.this) {
                if (BatterySaverPresenter.this.scanFinished) {
                    BatterySaverPresenter.this.handler.sendEmptyMessage(0);
                }
                BatterySaverPresenter.this.sendWhenReady = true;
            }
        }
    }, 3000);
}

/**
 * Progress, path and size callbacks are not used by this screen; only category start and scan
 * finish drive it.
 */
@Override
public void onProgress(float progress) {
}

@Override
public void onPathScanned(String path) {
    Intrinsics.checkParameterIsNotNull(path, "path");
}

@Override
public void onSizeFound(ScanCategory category, long size) {
    Intrinsics.checkParameterIsNotNull(category, "category");
}

@Override
public void onScanFinished(ScanCategory category, ArrayList<ScanItem> list, long size) {
    Intrinsics.checkParameterIsNotNull(category, "category");
    Intrinsics.checkParameterIsNotNull(list, "list");
    // The list and flag are stored together under the lock, so the delayed runnable never sees
    // scanFinished true while scannedItems is still null.
    synchronized (this) {
        this.scanFinished = true;
        this.scannedItems = list;
        if (this.sendWhenReady) {
            this.handler.sendEmptyMessage(0);
        }
    }
}

/**
 * Boosts the first selected item: raises the boost flag, binds the item to the overlay and, when
 * the overlay calls back, opens its app details page and arms the 2 s fallback. A null or empty
 * selection goes straight to the result screen.
 */
public final void boostSelected() {
        LogUtils logUtils = LogUtils.INSTANCE;
        StringBuilder sb = new StringBuilder();
        sb.append("");
        sb.append(this.selectedItems != null);
        sb.append("   ");
        ArrayList<ScanItem> selected = this.selectedItems;
        sb.append(selected != null && !selected.isEmpty());
        logUtils.d("kachem", sb.toString());
        if (this.selectedItems != null) {
            ArrayList<ScanItem> pending = this.selectedItems;
            if (pending == null) {
                Intrinsics.throwNpe();
            }
            if (!pending.isEmpty()) {
                // Sets the flag only when it is false, so a run already in progress keeps its flag
                // as is.
                PowerBoostService.Companion.getBoostFlag().compareAndSet(false, true);
                CoverOverlay instance = CoverOverlay.Companion.requireInstance();
                ArrayList<ScanItem> queue = this.selectedItems;
                if (queue == null) {
                    Intrinsics.throwNpe();
                }
                ScanItem scanItem = queue.get(0);
                Intrinsics.checkExpressionValueIsNotNull(scanItem, "selectedList!![0]");
                // The overlay calls this block after binding; it does nothing once something else
                // has cleared the boost flag.
                instance.bindItem(scanItem, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        if (PowerBoostService.Companion.getBoostFlag().get()) {
                            ArrayList current = BatterySaverPresenter.this.selectedItems;
                            if (current == null) {
                                Intrinsics.throwNpe();
                            }
                            // The item's description is used as the package name for the details
                            // page.
                            String description = ((ScanItem) current.get(0)).getDescription();
                            if (description == null) {
                                Intrinsics.throwNpe();
                            }
                            Intent detailsIntent = BatterySaverPresenter.this.createAppDetailsIntent(description);
                            // CLEAR_TOP makes each new details page replace the previous one
                            // instead of piling up.
                            detailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The pause flag is cleared just before the page opens, so the service
                            // handles this page.
                            PowerBoostService.Companion.getPauseFlag().set(false);
                            BatterySaverPresenter.this.activity.startActivity(detailsIntent);
                            StringBuilder sb = new StringBuilder();
                            sb.append("");
                            ArrayList remaining = BatterySaverPresenter.this.selectedItems;
                            if (remaining == null) {
                                Intrinsics.throwNpe();
                            }
                            sb.append(remaining.size());
                            LogUtils.INSTANCE.d("kachem", sb.toString());
                            // If no next or exit action arrives within 2 s, the fallback runs
                            // boostSelected again on the current first item.
                            BatterySaverPresenter.this.handler.postDelayed(BatterySaverPresenter.this.daemonRunnable, 2000);
                        }
                        return Unit.INSTANCE;
                    }
                });
                return;
            }
        }
        skipToResult();
    }

/**
 * Builds an app-details settings intent; for example "com.example.app" becomes the data URI
 * package:com.example.app.
 */
private final Intent createAppDetailsIntent(String packageName) {
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.setData(Uri.fromParts("package", packageName, null));
    return intent;
}

/**
 * Brings the existing battery saver screen forward, opens the result screen with the hibernate
 * type and selectedCount, finishes this view, and hides the overlay 2 s later.
 */
private final void skipToResult() {
    LogUtils.INSTANCE.d("kachem", "skip2Result");
    Intent intent = new Intent(this.activity, BatterySaverActivity.class);
    // CLEAR_TOP with SINGLE_TOP reuses the existing BatterySaverActivity instead of stacking a new
    // one.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    this.activity.startActivity(intent);
    Intent resultIntent = new Intent(this.activity, ResultActivity.class);
    resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    resultIntent.putExtra(CleanConfig.INSTANCE.getTypeKey(), CleanConfig.INSTANCE.getHibernateType());
    // Sent as a long; for example, three selected apps become 3L.
    resultIntent.putExtra(CleanConfig.INSTANCE.getSizeKey(), (long) this.selectedCount);
    this.activity.startActivity(resultIntent);
    finishView();
    // The delay keeps the overlay up while the result screen opens; BoostStopRunnable hides it
    // only if it is still showing.
    this.handler.postDelayed(BoostStopRunnable.INSTANCE, 2000);
}

/**
 * Uses a pinned shortcut on API 26+ and the legacy helper below that, and records the creation
 * event in both cases.
 */
public final void createShortcut() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        String name = this.activity.getString(R.string.battery_saver);
        Intrinsics.checkExpressionValueIsNotNull(name, "activity.getString(R.string.battery_saver)");
        ShortcutHelper.requestPinnedShortcut(name, R.mipmap.ic_shortcut_battery, ShortcutHelper.INSTANCE.getBatterySaverShortcutId(), "com.albetix.clean.batterysaver.ui.BatterySaverActivity");
    } else {
        String name = this.activity.getString(R.string.battery_saver);
        Intrinsics.checkExpressionValueIsNotNull(name, "activity.getString(R.string.battery_saver)");
        ShortcutHelper.installLegacyShortcut(name, R.mipmap.ic_shortcut_battery, new Intent(CleanBooster.getContext(), BatterySaverActivity.class));
    }
    EventTracker.INSTANCE.track(EventNames.INSTANCE.getShortcutCreatedEvent());
}

public BatterySaverPresenter(final BatterySaverView callback) {
    super(callback);
    Intrinsics.checkParameterIsNotNull(callback, "callback");
    this.activity = callback.getActivity();
    // Looper.myLooper() ties the handler to the constructing thread, so the presenter must be
    // built on a thread with a looper, normally the main thread.
    this.handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Intrinsics.checkParameterIsNotNull(msg, "msg");
            LogUtils.INSTANCE.d("hibernate", "handleMessage  msg.what-->" + msg.what);
            // Message 0: the scanned items are ready to be shown.
            if (msg.what == 0) {
                BatterySaverPresenter.this.withView(new Function1<BatterySaverView, Unit>() {
                    @Override
                    public Unit invoke(BatterySaverView receiver) {
                        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                        // This is non-null here because message 0 is sent only after
                        // onScanFinished has set scannedItems under the lock.
                        ArrayList scanned = BatterySaverPresenter.this.scannedItems;
                        if (scanned == null) {
                            Intrinsics.throwNpe();
                        }
                        receiver.showScanItems(scanned);
                        return Unit.INSTANCE;
                    }
                });
            }
        }
    };
    // Used only as the 2 s fallback, and removed by reference in onReceive, which is why it is a
    // single stored instance.
    this.daemonRunnable = new Runnable() {
        @Override
        public final void run() {
            LogUtils.INSTANCE.d("kachem", "daemonRunnable");
            BatterySaverPresenter.this.boostSelected();
        }
    };
}

/** Bound callable reference to {@link #onReceive(Context, Intent)} used for message bus subscriptions. */
private static final class OnReceiveReference extends FunctionReference implements Function2 {
    OnReceiveReference(BatterySaverPresenter presenter) {
        // Arity 2 with the presenter as the bound receiver, matching onReceive(Context, Intent).
        super(2, presenter);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // The bus must pass a non-null context and intent; the casts assume it delivers exactly
        // those types.
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        Intrinsics.checkParameterIsNotNull(p2, "p2");
        ((BatterySaverPresenter) this.receiver).onReceive((Context) p1, (Intent) p2);
        return Unit.INSTANCE;
    }

    @Override
    public final KDeclarationContainer getOwner() {
        // The owner, name and signature below identify the reference, and equality uses them to
        // match registrations with unregistrations.
        return Reflection.getOrCreateKotlinClass(BatterySaverPresenter.class);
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
