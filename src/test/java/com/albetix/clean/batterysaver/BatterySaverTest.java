/*
 * Drives the battery saver screen under Robolectric, from its scan of running services through
 * Hibernate, and the cover overlay that plays each app's hibernate step. setUp installs two
 * packages with one running service each, so every scan finds exactly two apps. startAndScan opens
 * the screen and waits for its grid. idleUntilStarted pulls the next started activity while both
 * the main looper and real background threads move on. The boost flag and the cover overlay are
 * process-wide, so setUp resets the flag and tearDown hides the overlay before the next test.
 */
package com.albetix.clean.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.EventActions;
import com.albetix.clean.batterysaver.overlay.CoverOverlay;
import com.albetix.clean.batterysaver.ui.BatterySaverActivity;
import com.albetix.clean.boost.RunningApps;
import com.albetix.clean.clean.engine.model.ScanItem;
import com.albetix.clean.home.result.ui.ResultActivity;
import com.albetix.clean.powerboost.PowerBoostService;
import com.albetix.clean.powerboost.ui.AccessibilityActivity;
import com.matrix.framework.message.MessageBus;
import com.space.clean.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;

/** The battery saver from the home tile's intent: scan, Hibernate, and the walk over the selected apps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.ShadowHost.class)
public class BatterySaverTest {
  private Application app;
  /**
   * Null in tests that never open the screen, which is why tearDown checks it before taking the
   * screen down.
   */
  private ActivityController<BatterySaverActivity> controller;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // Each package gets a running service, with pids 4000 and 4001, and startAndScan expects
    // exactly these two apps in the grid.
    List<RunningServiceInfo> services = new ArrayList<>();
    for (int i = 0; i < 2; i++) {
      PackageInfo info = new PackageInfo();
      info.packageName = "com.example.app" + i;
      info.applicationInfo = new ApplicationInfo();
      info.applicationInfo.packageName = info.packageName;
      shadowOf(app.getPackageManager()).installPackage(info);
      RunningServiceInfo service = new RunningServiceInfo();
      service.service = new ComponentName(info.packageName, info.packageName + ".Sync");
      service.pid = 4000 + i;
      services.add(service);
    }
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    ShadowSettings.setCanDrawOverlays(true);
    // The flag is static and outlives a test, so it starts false here; the test without
    // accessibility checks that it is still false after Hibernate.
    PowerBoostService.getBoostFlag().set(false);
    // Frames come with the looper's clock at 60 Hz, so the endlessly looping scan animations
    // don't run the clock on by themselves.
    ShadowChoreographer.setPaused(true);
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
  }

  @After
  public void tearDown() {
    if (controller != null) {
      controller.pause().stop().destroy();
    }
    // The cover comes from requireInstance, not from the activity, so it is hidden separately
    // whether a test showed it directly or through the screen.
    if (CoverOverlay.Companion.requireInstance().isShowing()) {
      CoverOverlay.Companion.requireInstance().hide();
    }
  }

  /** Starts the screen as the home tile does and waits (at least the 3 s hold) for the grid. */
  private BatterySaverActivity startAndScan() throws InterruptedException {
    controller = Robolectric.buildActivity(BatterySaverActivity.class, new Intent(app, BatterySaverActivity.class)).setup();
    RecyclerView grid = controller.get().findViewById(R.id.jc);
    // Up to 300 rounds of 100 ms looper time, about 30 s of simulated time, each with a 10 ms real
    // sleep that lets the scan's background work finish and post its adapter.
    for (int i = 0; i < 300 && grid.getAdapter() == null; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(10);
    }
    assertNotNull("the scanned apps are shown", grid.getAdapter());
    assertEquals(2, grid.getAdapter().getItemCount());
    return controller.get();
  }

  /**
   * Returns the next activity the app started within max of real time, skipping one start of the
   * battery saver itself. After the deadline it returns whatever is queued, which may be null and
   * then fails the caller's assertions.
   */
  private Intent idleUntilStarted(Duration max) throws InterruptedException {
    // Bounded in real time: the screen's background steps sleep for real.
    for (long end = System.currentTimeMillis() + max.toMillis(); System.currentTimeMillis() < end; ) {
      Intent next = shadowOf(app).getNextStartedActivity();
      // Robolectric keeps no record of the screen bringing itself back (CLEAR_TOP | SINGLE_TOP).
      if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(BatterySaverActivity.class.getName())) {
        next = shadowOf(app).getNextStartedActivity();
      }
      if (next != null) {
        return next;
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(20);
    }
    return shadowOf(app).getNextStartedActivity();
  }

  @Test
  public void hibernateWithoutAccessibilityOpensSettingsThenGuide() throws Exception {
    BatterySaverActivity activity = startAndScan();
    // With no accessibility service enabled, this click on R.id.b5 first opens the system
    // accessibility settings and, within 3 s more, the guide screen tagged with batteryTypeFrom.
    activity.findViewById(R.id.b5).performClick();
    assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, idleUntilStarted(Duration.ofSeconds(1)).getAction());
    Intent guide = idleUntilStarted(Duration.ofSeconds(3));
    assertEquals(AccessibilityActivity.class.getName(), guide.getComponent().getClassName());
    assertEquals(CleanConfig.batteryTypeFrom, guide.getStringExtra(CleanConfig.typeFromKey));
    assertTrue(!PowerBoostService.getBoostFlag().get());
  }

  @Test
  public void hibernateWalksSelectedAppsOnNextAndEndsOnResult() throws Exception {
    // Turning accessibility on and listing PowerBoostService as "package/class" lets the click go
    // straight to the walk over the apps.
    Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
        app.getPackageName() + "/" + PowerBoostService.class.getName());
    BatterySaverActivity activity = startAndScan();
    activity.findViewById(R.id.b5).performClick();
    List<String> opened = new ArrayList<>();
    // Each round waits for one app's details screen and records its package from the package:
    // URI's scheme-specific part. It then posts powerBoostNextAction on the message bus, which is
    // what moves the walk on to the next app.
    for (int i = 0; i < 2; i++) {
      Intent details = idleUntilStarted(Duration.ofSeconds(5));
      assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
      opened.add(details.getData().getSchemeSpecificPart());
      MessageBus.INSTANCE.send(EventActions.powerBoostNextAction);
    }
    assertTrue(opened.contains("com.example.app0") && opened.contains("com.example.app1"));
    Intent result = idleUntilStarted(Duration.ofSeconds(1));
    assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
    assertEquals(CleanConfig.hibernateType, result.getStringExtra(CleanConfig.typeKey));
    // Here the size extra is the number of apps walked, 2, not a byte size.
    assertEquals(2L, result.getLongExtra(CleanConfig.sizeKey, -1));
    assertTrue(activity.isFinishing());
  }

  /** Each app bound to the cover runs its own action once its hibernate animation ends. */
  @Test
  public void coverRunsTheActionOfEachBoundItem() throws Exception {
    ScanItem first = new ScanItem();
    first.setName("First");
    ScanItem second = new ScanItem();
    second.setName("Second");
    CoverOverlay cover = CoverOverlay.Companion.requireInstance();
    cover.show(new ArrayList<>(List.of(first, second)));
    List<String> ran = new ArrayList<>();
    cover.bindItem(first, () -> {
      ran.add("first");
      return Unit.INSTANCE;
    });
    // until waits for the first action before the second item is bound, so the final list proves
    // one run per binding, in bind order.
    RunningApps.until(() -> ran.size() == 1);
    cover.bindItem(second, () -> {
      ran.add("second");
      return Unit.INSTANCE;
    });
    RunningApps.until(() -> ran.size() == 2);
    assertEquals(List.of("first", "second"), ran);
  }
}
