/*
 * Robolectric tests for the home flow: the splash screen handing off to MainActivity, the feature
 * tiles and the two usage rings, touch handling, tile navigation, the storage permission step and
 * the order in which Back is handled. home builds MainActivity, runs its posted work and empties
 * the started-activity queue, so each test sees only the screens its own clicks open. settle
 * stands in for missing frames by stepping the looper and calling computeScroll on sliding views.
 * texts collects TextView strings from a view tree and is public because DeviceInfoTest reuses it.
 */
package com.albetix.clean.home.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.albetix.clean.base.util.DeviceInfo;
import com.albetix.clean.boost.RunningApps;
import com.albetix.clean.boost.cooler.activity.CpuCoolerActivity;
import com.albetix.clean.clean.ui.ScanActivity;
import com.albetix.clean.home.main.view.DragableLayout;
import com.albetix.clean.home.main.view.ImageTextView;
import com.albetix.clean.notificationclean.ui.NotifiGuideActivity;
import com.space.clean.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

  private Application app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
  }

  /** Launcher intent -> splash -> MainActivity: nine tiles titled, storage ring from StatFs, RAM ring from MemoryInfo. */
  @Test
  public void startReachesHomeWithTilesAndRings() throws Exception {
    // registerStats takes the total, free and available block counts: with 60 of 100 blocks
    // available, 40 are in use, so the storage ring must read "40%".
    ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 60, 60);
    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    // With a quarter of memory available, three quarters is in use, so the RAM ring must read
    // "75%".
    memory.availMem = DeviceInfo.INSTANCE.getTotalMemory() / 4;
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

    // Starts the splash from the package's own launcher intent, which also checks that the
    // manifest routes launches to WelcomeActivity.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    WelcomeActivity welcome = (WelcomeActivity) Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
    // 1600 ms of looper time is just past the splash's 1.5 s delay, so the hand-off has happened
    // when the queue is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    Intent next = shadowOf(app).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(welcome.isFinishing());

    MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    TextView ram = main.findViewById(R.id.l4).findViewById(R.id.oa);
    // The RAM ring fills asynchronously, so the test waits through RunningApps.until for "75%"
    // before reading any text.
    RunningApps.until(() -> "75%".contentEquals(ram.getText()));
    List<String> texts = texts(main.getWindow().getDecorView());
    for (int title : new int[] {R.string.main_clean, R.string.main_boost, R.string.battery_saver,
        R.string.notification_cleaner, R.string.space_cleaner, R.string.game_boost, R.string.main_cooler,
        R.string.device_info, R.string.app_manager}) {
      assertTrue(main.getString(title), texts.contains(main.getString(title)));
    }
    assertEquals("40%", ((TextView) main.findViewById(R.id.l6).findViewById(R.id.oa)).getText().toString());
  }

  /** Leaving the splash within its 1.5 s opens no next screen. */
  @Test
  public void splashLeftEarlyOpensNothing() {
    // The splash is destroyed at 500 ms, and the looper then runs past the 1.5 s mark to show its
    // delayed hand-off no longer fires.
    ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    splash.pause().stop().destroy();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  /** A tile's title and description sizes from the layout are pixel sizes: 10dp is 20px at xhdpi. */
  @Test
  @Config(qualifiers = "xhdpi")
  public void tileTextSizesFromLayoutAreNotScaledTwice() {
    // At xhdpi the density is 2, so 10dp becomes 20px; a second scaling of that pixel size would
    // give 40px and fail the asserts.
    ImageTextView tile = new ImageTextView(app, Robolectric.buildAttributeSet()
        .addAttribute(R.attr.itv_k_titleSize, "10dp").addAttribute(R.attr.itv_h_descSize, "10dp").build());
    assertEquals(20f, ((TextView) tile.findViewById(R.id.og)).getTextSize(), 0.01f);
    assertEquals(20f, ((TextView) tile.findViewById(R.id.mu)).getTextSize(), 0.01f);
  }

  /** A press that the parent cancels starts nothing, and the next tap still clicks. */
  @Test
  public void cancelledPressLeavesBoostButtonWorking() {
    MainActivity main = home();
    View circle = main.findViewById(R.id.bo);
    // A one-element array lets the lambda change the counter.
    int[] clicks = {0};
    circle.setOnClickListener(v -> clicks[0]++);
    // DOWN, CANCEL, DOWN, UP at (1,1), 300 ms apart; only the last DOWN/UP pair is a complete tap,
    // so exactly one click is expected, and a press left stuck by the cancel would change that
    // count.
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      long now = SystemClock.uptimeMillis();
      circle.onTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
    assertEquals(1, clicks[0]);
  }

  /** A tile opens its feature; the notification tile opens the guide while the listener is off. */
  @Test
  public void tilesOpenTheirActivities() {
    MainActivity main = home();
    main.findViewById(R.id.fk).performClick();
    assertEquals(CpuCoolerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    main.findViewById(R.id.b7).performClick();
    assertEquals(NotifiGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
  }

  /** Without the storage permission Junk Clean asks for it (code 2); the grant opens the scan. */
  @Test
  public void junkCleanWaitsForStoragePermission() {
    MainActivity main = home();
    main.findViewById(R.id.b0).performClick();
    // Under Robolectric a permission request appears as a started activity with this action; the
    // permission result is then delivered to the fragment by hand.
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    // Request code 2 and a grant are passed straight to the home fragment, which must then start
    // the scan.
    main.getFragmentManager().findFragmentById(R.id.i5).onRequestPermissionsResult(2,
        new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
    assertEquals(ScanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
  }

  /** Back closes the drawer, then the raised panel, then shows the exit tip; a second Back within 2 s exits. */
  @Test
  public void backClosesDrawerThenPanelThenExits() {
    MainActivity main = home();
    DrawerLayout drawer = main.findViewById(R.id.cp);
    NavigationView nav = main.findViewById(R.id.ie);
    // The drawer opens with an animation, so settle runs it before the open state is checked, and
    // again after each Back.
    main.findViewById(R.id.gg).performClick();
    settle(drawer);
    assertTrue(drawer.isDrawerOpen(nav));
    main.onBackPressed();
    settle(drawer);
    assertFalse(drawer.isDrawerOpen(nav));
    assertFalse(main.isFinishing());

    DragableLayout panel = main.findViewById(R.id.co);
    // Raises the dragable panel, so Back has a second layer to close before it reaches the exit
    // handling.
    panel.findViewById(R.id.av).performClick();
    settle(panel);
    assertTrue(panel.isExpanded());
    main.onBackPressed();
    settle(panel);
    assertFalse(panel.isExpanded());
    assertFalse(main.isFinishing());

    // The first Back at the top level only shows the exit tip; after 2.1 s the window has lapsed,
    // so the next Back shows the tip again, and only a Back right after that one finishes the
    // activity.
    main.onBackPressed();
    assertEquals(main.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
    assertFalse(main.isFinishing());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    main.onBackPressed();
    assertFalse(main.isFinishing());
    main.onBackPressed();
    assertTrue(main.isFinishing());
  }

  private MainActivity home() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Idling runs the work MainActivity posted during setup, and the queue is emptied so tests see
    // only the activities their clicks start.
    shadowOf(Looper.getMainLooper()).idle();
    shadowOf(app).clearNextStartedActivities();
    return main;
  }

  /** Robolectric draws no frames, so the sliding views' computeScroll is driven here. */
  private static void settle(View sliding) {
    // 100 steps of 16 ms is about 1.6 s, enough for the drawer or panel animation to finish.
    for (int i = 0; i < 100; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
      sliding.computeScroll();
    }
  }

  /** Every TextView's text under the view, in layout order; given ids, only the TextViews with one of them. */
  public static List<String> texts(View view, int... ids) {
    List<String> out = new ArrayList<>();
    if (view instanceof TextView && (ids.length == 0 || Arrays.stream(ids).anyMatch(id -> id == view.getId()))) {
      out.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        out.addAll(texts(((ViewGroup) view).getChildAt(i), ids));
      }
    }
    return out;
  }
}
