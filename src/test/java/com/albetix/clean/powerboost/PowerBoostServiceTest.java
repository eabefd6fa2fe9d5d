/*
 * Feeds PowerBoostService window-state events built from small node trees and checks what it
 * clicks and which MessageBus actions it sends. setUp creates the service, registers a recorder
 * for the next action, turns the static boost flag on and the pause flag off. tearDown undoes the
 * registration and the boost flag and destroys the service, since both flags and the bus are
 * static and outlive a test. Each fake window is a root with one Button child whose performed
 * actions the shadow records, and NodeSearchShadow lets the service's text and id searches work on
 * these trees.
 */
package com.albetix.clean.powerboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.EventActions;
import com.matrix.framework.message.MessageBus;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The accessibility service on App-info and dialog windows built as the device would send them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NodeSearchShadow.class)
public class PowerBoostServiceTest {
  private final List<String> sent = new ArrayList<>();
  /**
   * Records each intent's action in arrival order; the lambda returns Unit because Kotlin's
   * Function2 must return a value.
   */
  private final Function2<Context, Intent, Unit> recorder = (context, intent) -> {
    sent.add(intent.getAction());
    return Unit.INSTANCE;
  };
  private ServiceController<PowerBoostService> controller;
  private PowerBoostService service;

  @Before
  public void setUp() {
    controller = Robolectric.buildService(PowerBoostService.class).create();
    service = controller.get();
    MessageBus.INSTANCE.register(EventActions.powerBoostNextAction, recorder);
    PowerBoostService.getBoostFlag().set(true);
    PowerBoostService.getPauseFlag().set(false);
  }

  @After
  public void tearDown() {
    MessageBus.INSTANCE.unregister(EventActions.powerBoostNextAction, recorder);
    PowerBoostService.getBoostFlag().set(false);
    controller.destroy();
  }

  private static AccessibilityNodeInfo window(String label, boolean enabled, String viewId) {
    AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
    AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
    button.setClassName(Button.class.getName());
    button.setText(label);
    button.setEnabled(enabled);
    button.setViewIdResourceName(viewId);
    // The shadow keeps the added child, so getChild(0) returns the button later.
    shadowOf(root).addChild(button);
    return root;
  }

  private static AccessibilityEvent event(String className, AccessibilityNodeInfo root) {
    AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    event.setClassName(className);
    // Every event claims the settings package, so only the class name separates the App-info
    // screen from a dialog.
    event.setPackageName("com.android.settings");
    // The source node lets the service reach the fake tree through the event.
    shadowOf(event).setSourceNode(root);
    return event;
  }

  private static List<Integer> clicks(AccessibilityNodeInfo root) {
    // The actions performed on the button so far, e.g. a list holding ACTION_CLICK after one
    // click.
    return shadowOf(root.getChild(0)).getPerformedActions();
  }

  @Test
  public void clicksForceStopOnAppInfoThenOkOnTheDialogAndAsksForNext() {
    AccessibilityNodeInfo appInfo = window("Force stop", true, null);
    service.onAccessibilityEvent(event("com.android.settings.applications.InstalledAppDetailsTop", appInfo));
    assertEquals(List.of(AccessibilityNodeInfo.ACTION_CLICK), clicks(appInfo));
    assertTrue("a click waits for the dialog", sent.isEmpty());

    // A label in no word list: the button is found by its id.
    AccessibilityNodeInfo dialog = window("Jawohl", true, "android:id/button1");
    // Only confirming the dialog sends the next action and sets the pause flag.
    service.onAccessibilityEvent(event("android.app.AlertDialog", dialog));
    assertEquals(List.of(AccessibilityNodeInfo.ACTION_CLICK), clicks(dialog));
    assertEquals(List.of(EventActions.powerBoostNextAction), sent);
    assertTrue(PowerBoostService.getPauseFlag().get());
  }

  @Test
  public void disabledOrMissingForceStopMovesOnWithoutClicking() {
    AccessibilityNodeInfo stopped = window("Force stop", false, null);
    service.onAccessibilityEvent(event("com.android.settings.applications.InstalledAppDetailsTop", stopped));
    assertTrue(clicks(stopped).isEmpty());
    // A disabled button is not clicked, yet the next action is sent at once.
    assertEquals(List.of(EventActions.powerBoostNextAction), sent);

    // The first event set the pause flag, which would make the service ignore the second event, as
    // the paused test shows.
    PowerBoostService.getPauseFlag().set(false);
    AccessibilityNodeInfo other = window("Uninstall", true, null);
    service.onAccessibilityEvent(event("com.android.settings.applications.InstalledAppDetailsTop", other));
    assertTrue(clicks(other).isEmpty());
    // A window without the button also moves on, giving a second send.
    assertEquals(2, sent.size());
  }

  @Test
  public void doesNothingWhileBoostIsOffOrPaused() {
    AccessibilityNodeInfo appInfo = window("Force stop", true, null);
    PowerBoostService.getBoostFlag().set(false);
    // With the boost flag off the event is ignored; then it is ignored again while paused, so
    // neither click nor send occurs.
    service.onAccessibilityEvent(event("com.android.settings.applications.InstalledAppDetailsTop", appInfo));
    PowerBoostService.getBoostFlag().set(true);
    PowerBoostService.getPauseFlag().set(true);
    service.onAccessibilityEvent(event("com.android.settings.applications.InstalledAppDetailsTop", appInfo));
    assertTrue(clicks(appInfo).isEmpty());
    assertTrue(sent.isEmpty());
  }

  @Test
  public void reachingTheGameEndsTheBoostWithExit() {
    List<String> exits = new ArrayList<>();
    Function2<Context, Intent, Unit> exitRecorder = (context, intent) -> {
      exits.add(intent.getAction());
      return Unit.INSTANCE;
    };
    MessageBus.INSTANCE.register(EventActions.powerBoostExitAction, exitRecorder);
    // Tells the service which package is the game; an event from that package then sends the exit
    // action and clears the boost flag.
    MessageBus.INSTANCE.send(EventActions.powerBoostPkgAction, CleanConfig.gamePkgKey, "com.example.game");
    AccessibilityEvent launched = event("com.example.game.MainActivity", window("Force stop", true, null));
    launched.setPackageName("com.example.game");
    service.onAccessibilityEvent(launched);
    // Unregistering before the assertions keeps a failing assertion from leaving the recorder on
    // the bus.
    MessageBus.INSTANCE.unregister(EventActions.powerBoostExitAction, exitRecorder);
    assertEquals(List.of(EventActions.powerBoostExitAction), exits);
    assertTrue(!PowerBoostService.getBoostFlag().get());
  }

  /** Hidden on the main thread, the overlay shows its result at once and takes it off 2 s later. */
  @Test
  public void overlayHiddenOnMainThreadShowsTheResultForTwoSeconds() {
    // The window manager's shadow lists the views added to it, so the overlay's presence reads as
    // the view count.
    ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
    BoostOverlay.Companion.getInstance().show(new ArrayList<>(), "com.example.game");
    // Robolectric runs the test on the main thread, so hide(0L) shows the result at once, keeping
    // one view until two seconds of looper time have passed.
    BoostOverlay.Companion.getInstance().hide(0L);
    assertEquals(1, windows.getViews().size());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertTrue(windows.getViews().isEmpty());
  }
}
