/*
 * Robolectric tests for the game booster flow. setUp installs one launchable game and one
 * non-launchable app that owns a running service, resets the shared boost flag and pauses
 * Choreographer frames. Every test opens GameListActivity through openList, because tearDown uses
 * list without a null check and removes the game from the GameDbHelper singleton shared across
 * tests. Tests then drive the selection screen, remove mode, or a tap that passes through the
 * overlay and accessibility settings into PowerBoostActivity, sending the MessageBus events the
 * boost service sends. nextStarted and assertStarted read the queue of started activities while
 * skipping the list's relaunch of itself, and await polls conditions that background loading fills
 * in.
 */
package com.albetix.clean.gamebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.EventActions;
import com.albetix.clean.boost.RunningApps;
import com.albetix.clean.gamebooster.db.GameDbHelper;
import com.albetix.clean.gamebooster.ui.GameListActivity;
import com.albetix.clean.gamebooster.ui.GameSelectionActivity;
import com.albetix.clean.powerboost.PowerBoostService;
import com.albetix.clean.powerboost.ui.AccessibilityActivity;
import com.albetix.clean.powerboost.ui.PowerBoostActivity;
import com.matrix.framework.message.MessageBus;
import com.space.clean.R;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The game booster from the home tile's intent: the grid, the selection list, the tap and the power boost. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.ShadowHost.class)
public class GameBoosterTest {
  /**
   * The only package that is both launchable and ever stored in the game database, so every grid
   * and selection count below is 0 or 1.
   */
  private static final String GAME = "com.example.game";
  private Application app;
  /**
   * Assigned by openList and torn down in tearDown.
   */
  private ActivityController<GameListActivity> list;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // Only the launchable package counts as a game candidate, which is why the selection list
    // later shows exactly one row.
    install(GAME, true);
    install("com.example.chat", false);
    // The non-launchable app gets a running service, so the boost finds it as the one other app to
    // stop; its details screen is the first one the boost opens.
    RunningServiceInfo chat = new RunningServiceInfo();
    chat.service = new ComponentName("com.example.chat", "com.example.chat.Sync");
    chat.pid = 4100;
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(java.util.List.of(chat));
    // The flag outlives a single test, so a boost left marked running by an earlier test would
    // otherwise change this test's tap handling.
    PowerBoostService.getBoostFlag().set(false);
    // Frames come with the looper's clock at 60 Hz, so the endlessly looping scan animations
    // don't run the clock on by themselves.
    ShadowChoreographer.setPaused(true);
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
  }

  @After
  public void tearDown() {
    list.pause().stop().destroy();
    // Without this removal the game inserted by one test would still be listed when the next test
    // opens the grid.
    GameDbHelper.Companion.getInstance().removeGame(GAME);
  }

  /**
   * A launchable package also gets a MAIN activity with a MAIN/LAUNCHER filter, so package-manager
   * queries for launchable apps and for the package's launch intent find it.
   */
  private void install(String pkg, boolean launchable) {
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = pkg;
    shadowOf(app.getPackageManager()).installPackage(info);
    if (launchable) {
      ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
      shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
      IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
      filter.addCategory(Intent.CATEGORY_LAUNCHER);
      shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }
  }

  /**
   * Up to 300 rounds, each advancing the main looper's clock 100 ms and sleeping 10 ms of real
   * time for background threads; that is about 30 s of looper time, and the final assert fails the
   * test if the condition never held.
   */
  private static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(10);
    }
    assertTrue(done.getAsBoolean());
  }

  /**
   * An exact 1080x1920 pass makes the RecyclerView bind its first holder; with an empty adapter
   * findViewHolderForAdapterPosition returns null and this throws.
   */
  private static View row(Activity activity, int recyclerId, int viewId) {
    RecyclerView grid = activity.findViewById(recyclerId);
    grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    grid.layout(0, 0, 1080, 1920);
    return grid.findViewHolderForAdapterPosition(0).itemView.findViewById(viewId);
  }

  private static int count(Activity activity, int recyclerId) {
    RecyclerView grid = activity.findViewById(recyclerId);
    // A list that is not visible counts as empty, so an empty-state screen that only hides the
    // list still reads 0.
    return grid.getVisibility() == View.VISIBLE ? grid.getAdapter().getItemCount() : 0;
  }

  private GameListActivity openList() throws InterruptedException {
    list = Robolectric.buildActivity(GameListActivity.class, new Intent(app, GameListActivity.class)).setup();
    // 500 ms of looper time lets the list's initial load and its posted updates run before callers
    // look at it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    return list.get();
  }

  /** The next started screen; Robolectric keeps no record of the list bringing itself back (CLEAR_TOP | SINGLE_TOP). */
  private Intent nextStarted() {
    Intent next = shadowOf(app).getNextStartedActivity();
    // Only one such relaunch is skipped; the intent after it is returned as is, or null if the
    // queue is empty.
    if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(GameListActivity.class.getName())) {
      next = shadowOf(app).getNextStartedActivity();
    }
    return next;
  }

  /**
   * With an action given only the action is compared; otherwise only the component class is
   * compared.
   */
  private void assertStarted(String action, Class<?> activity) {
    Intent next = nextStarted();
    assertNotNull(next);
    if (action != null) {
      assertEquals(action, next.getAction());
    } else {
      assertEquals(activity.getName(), next.getComponent().getClassName());
    }
  }

  @Test
  public void gameAddedFromSelectionShowsInGridAndDb() throws Exception {
    GameListActivity grid = openList();
    assertEquals(0, count(grid, R.id.jo));
    // The add button starts the selection screen, which is built from that exact intent so it sees
    // the same extras.
    grid.findViewById(R.id.gb).performClick();
    Intent add = shadowOf(app).getNextStartedActivity();
    GameSelectionActivity selection = Robolectric.buildActivity(GameSelectionActivity.class, add).setup().get();
    await(() -> count(selection, R.id.jn) == 1);
    // Tapping the row stores the game and takes it off the selection list, which is why the count
    // drops to 0 at once.
    row(selection, R.id.jn, R.id.dx).performClick();
    assertEquals(0, count(selection, R.id.jn));
    assertTrue(GameDbHelper.Companion.getInstance().containsGame(GAME));

    // A pause and resume makes the list reload on resume, and the new row appears once that load
    // finishes.
    list.pause().resume();
    await(() -> count(grid, R.id.jo) == 1);
  }

  @Test
  public void removeModeDeletesFromGridAndDb() throws Exception {
    GameDbHelper.Companion.getInstance().insertGame(GAME, "Game");
    GameListActivity grid = openList();
    await(() -> count(grid, R.id.jo) == 1);
    // A long press puts the grid into remove mode; the row is then looked up again and a plain tap
    // on it deletes the game.
    View cell = row(grid, R.id.jo, R.id.h4);
    cell.performLongClick();
    row(grid, R.id.jo, R.id.h4).performClick();
    // Reads the adapter directly, since count would also report 0 if the list were merely hidden.
    assertEquals(0, grid.<RecyclerView>findViewById(R.id.jo).getAdapter().getItemCount());
    assertFalse(GameDbHelper.Companion.getInstance().containsGame(GAME));
    assertEquals(0, GameDbHelper.Companion.getInstance().loadGames().size());
  }

  @Test
  public void tapWithoutPermissionsOpensTheirSettingsThenBoostsOnStart() throws Exception {
    GameDbHelper.Companion.getInstance().insertGame(GAME, "Game");
    GameListActivity grid = openList();
    await(() -> count(grid, R.id.jo) == 1);
    // Without overlay permission the tap goes to the overlay settings first and starts no boost.
    ShadowSettings.setCanDrawOverlays(false);
    row(grid, R.id.jo, R.id.h4).performClick();
    assertStarted(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, null);

    // Overlay granted but the accessibility service is not enabled, so the next stop is
    // accessibility settings, followed after a delay by the guide screen.
    ShadowSettings.setCanDrawOverlays(true);
    row(grid, R.id.jo, R.id.h4).performClick();
    assertStarted(Settings.ACTION_ACCESSIBILITY_SETTINGS, null);
    await(() -> shadowOf(app).peekNextStartedActivity() != null);
    Intent guide = shadowOf(app).getNextStartedActivity();
    assertEquals(AccessibilityActivity.class.getName(), guide.getComponent().getClassName());
    // The guide is told it was opened from the game booster through the type-from extra.
    assertEquals(CleanConfig.gameTypeFrom, guide.getStringExtra(CleanConfig.typeFromKey));

    // Once the user turns the service on, it connects and sends START: the boost goes ahead.
    MessageBus.INSTANCE.send(EventActions.powerBoostStartAction);
    Intent boost = nextStarted();
    assertEquals(PowerBoostActivity.class.getName(), boost.getComponent().getClassName());
    assertEquals(GAME, boost.getStringExtra(CleanConfig.gamePkgKey));
  }

  @Test
  public void tapWithPermissionsBoostsOtherAppsThenLaunchesTheGame() throws Exception {
    // With only the one other app to stop, NEXT leaves no app left, so the boost launches the game
    // and finishes itself.
    ActivityController<PowerBoostActivity> boost = boostWithPermissions();
    MessageBus.INSTANCE.send(EventActions.powerBoostNextAction);
    await(() -> shadowOf(app).peekNextStartedActivity() != null);
    Intent game = nextStarted();
    assertEquals(GAME, game.getComponent().getPackageName());
    assertTrue(boost.get().isFinishing());
    boost.pause().stop().destroy();
  }

  /** The game reached while an app's timeout is pending ends the boost: nothing opens after the game. */
  @Test
  public void exitDuringBoostLaunchesTheGameAndNothingAfter() throws Exception {
    ActivityController<PowerBoostActivity> boost = boostWithPermissions();
    MessageBus.INSTANCE.send(EventActions.powerBoostExitAction);
    // EXIT still launches the game at once instead of dropping it.
    assertEquals(GAME, nextStarted().getComponent().getPackageName());
    // The overlay gives way to the boost result, which goes 2 s later.
    ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
    // The overlay holding R.id.nz is found among the window manager's views, which is where the
    // boost result lives, not in any activity.
    await(() -> windows.getViews().stream().anyMatch(v -> v.findViewById(R.id.nz) != null));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertTrue(windows.getViews().stream().noneMatch(v -> v.findViewById(R.id.nz) != null));
    assertNull(nextStarted());
    boost.pause().stop().destroy();
  }

  /** Both permissions given, a tap on the game starts the boost, which opens the first app's details. */
  private ActivityController<PowerBoostActivity> boostWithPermissions() throws Exception {
    // The service is enabled the way Settings expects: the enabled flag set to 1 and a
    // "package/class" entry for PowerBoostService.
    ShadowSettings.setCanDrawOverlays(true);
    Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
        app.getPackageName() + "/" + PowerBoostService.class.getName());
    GameDbHelper.Companion.getInstance().insertGame(GAME, "Game");
    GameListActivity grid = openList();
    await(() -> count(grid, R.id.jo) == 1);
    row(grid, R.id.jo, R.id.h4).performClick();
    Intent boostIntent = nextStarted();
    assertEquals(PowerBoostActivity.class.getName(), boostIntent.getComponent().getClassName());
    // Cleared so the waits below see only activities that PowerBoostActivity starts.
    shadowOf(app).clearNextStartedActivities();

    ActivityController<PowerBoostActivity> boost = Robolectric.buildActivity(PowerBoostActivity.class, boostIntent).setup();
    await(() -> shadowOf(app).peekNextStartedActivity() != null);
    Intent details = nextStarted();
    // The details intent carries a "package:" URI, whose scheme-specific part is the package name
    // of the app to stop.
    assertEquals(String.valueOf(details), Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
    assertEquals("com.example.chat", details.getData().getSchemeSpecificPart());
    return boost;
  }
}
