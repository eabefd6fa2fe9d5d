/*
 * Runs the junk scan and clean screen on a fake primary volume. It checks each category's
 * findings, what cleaning deletes and reports, how ignored and killed processes stay out of later
 * process scans, and two view details of the result list and the progress text. setUp registers
 * external storage as the primary volume and waits for the residual database the app copies at
 * start. layOutJunk then writes one entry for every category. The static helpers waitForResults,
 * group, sizeOf and clickRow read and drive the screen's expandable list.
 */
package com.albetix.clean.clean;

import static com.albetix.clean.notificationclean.NotificationServiceTest.installApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ApplicationPackageManager;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.boost.RunningApps;
import com.albetix.clean.clean.engine.CleanEngine.ResultItem;
import com.albetix.clean.clean.engine.ProcessCleaner;
import com.albetix.clean.clean.engine.model.ScanCategory;
import com.albetix.clean.clean.engine.model.ScanItem;
import com.albetix.clean.clean.residual.ScanDbHelper;
import com.albetix.clean.clean.ui.PinExpandableAdapter;
import com.albetix.clean.clean.ui.ScanActivity;
import com.albetix.clean.clean.view.PinnedExpandableListView;
import com.albetix.clean.clean.view.TextProgress;
import com.albetix.clean.home.result.ui.ResultActivity;
import com.space.clean.R;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.ShadowHost.class)
public class ScanCleanTest {
  /**
   * Process sizes follow RunningApps: pid 4242 reports 4242 KB and is counted as 4243 * 1024 =
   * 4344832 bytes.
   */
  static final long PROCESS_SIZE = (4242 + 1) * 1024; // com.demo.proc runs as pid 4242


  private Application app;
  private File root;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    root = Environment.getExternalStorageDirectory();
    // The volume points at the same directory that layOutJunk writes to, so the scan sees those
    // files.
    shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
        new StorageVolumeBuilder("primary", root, "sd", Process.myUserHandle(), "mounted").build());
    // The app's start copies the bundled residual database; wait for it.
    RunningApps.until(() -> app.getDatabasePath("app_residual.db").length() > 0);
  }

  /** Lays out one entry of every category; returns the tree's APK. */
  private File layOutJunk() throws IOException {
    // The cache folder belongs to an installed package, so it is reported as cache, while
    // WhatsApp's folder, whose package is missing, counts as residual.
    installApp("com.demo.cached", "com.demo.cached");
    write(new File(root, "Android/data/com.demo.cached/cache/c.bin"), 3000);
    File apk = write(new File(root, "Download/old.apk"), 2000);
    PackageInfo archive = new PackageInfo();
    archive.packageName = "com.demo.old";
    archive.applicationInfo = new ApplicationInfo();
    archive.applicationInfo.packageName = "com.demo.old";
    archive.applicationInfo.nonLocalizedLabel = "Old";
    // The archive info makes old.apk read as com.demo.old, labelled Old, the label that
    // clickCheckBox later looks for.
    shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
    // This replaces any earlier process list, so com.demo.proc is the only running app.
    RunningApps.run("com.demo.proc", 4242);
    write(new File(root, "WhatsApp/Media/m.bin"), 4000); // com.whatsapp is not installed
    write(new File(root, "logs/app.log"), 500);
    write(new File(root, "tmp/x.tmp"), 700);
    write(new File(root, "LOST.DIR/12345"), 300);
    assertTrue(new File(root, "emptydir").mkdirs());
    return apk;
  }

  @Test
  public void scanFindsEachCategoryAndCleanDeletesTheCheckedOnes() throws Exception {
    File apk = layOutJunk();
    // A second known entry (another uninstalled package) for each folder still makes one item.
    File residualDb = app.getDatabasePath("app_residual.db");
    // setUp only waited for a non-empty file; this waits until the copy has the asset's full
    // length before the database is opened and written to.
    long bundled = app.getAssets().open("app_residual.db").available();
    RunningApps.until(() -> residualDb.length() == bundled);
    try (SQLiteDatabase db = SQLiteDatabase.openDatabase(residualDb.getPath(), null, 0)) {
      // Every row is copied with ".old" appended to its package, so each known folder now has two
      // uninstalled packages.
      db.execSQL("insert into app_residual select pkg || '.old', name, dir, version from app_residual");
    }
    ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, new Intent(app, ScanActivity.class)).setup().get();
    List<ResultItem> groups = waitForResults(activity);

    assertEquals(3000L, sizeOf(groups, ScanCategory.CATEGORY_CACHE));
    assertEquals(2000L, sizeOf(groups, ScanCategory.CATEGORY_APK));
    assertEquals(PROCESS_SIZE, sizeOf(groups, ScanCategory.CATEGORY_PROCESS));
    // Still 4000, not 8000: the doubled entries for the WhatsApp folder yield a single item.
    assertEquals(4000L, sizeOf(groups, ScanCategory.CATEGORY_RESIDUAL));
    // Four junk items: the log, tmp and LOST.DIR files (500, 700 and 300 bytes) and a 1024-byte
    // entry, 2524 bytes in all.
    assertEquals(500L + 700L + 1024L + 300L, sizeOf(groups, ScanCategory.CATEGORY_JUNK));
    assertEquals("com.demo.cached", group(groups, ScanCategory.CATEGORY_CACHE).getItems().get(0).getDescription());
    assertEquals(4, group(groups, ScanCategory.CATEGORY_JUNK).getItems().size());

    // Uncheck the APK through its row's check box, then clean.
    clickCheckBox(activity, "Old");
    // R.id.b0 cleans every row still checked.
    activity.findViewById(R.id.b0).performClick();
    Intent result = waitForStart();

    assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
    // Everything but the unchecked 2000-byte APK: 3000 + 4344832 + 4000 + 2524 = 4354356 bytes.
    assertEquals(3000L + PROCESS_SIZE + 4000L + 2524L, result.getLongExtra(CleanConfig.INSTANCE.getSizeKey(), -1));
    // The unchecked APK stays on disk, while every checked path is gone, including the whole
    // WhatsApp folder and the empty directory.
    assertTrue(apk.exists());
    assertFalse(new File(root, "Android/data/com.demo.cached/cache").exists());
    assertFalse(new File(root, "WhatsApp").exists());
    assertFalse(new File(root, "logs/app.log").exists());
    assertFalse(new File(root, "tmp/x.tmp").exists());
    assertFalse(new File(root, "LOST.DIR/12345").exists());
    assertFalse(new File(root, "emptydir").exists());
  }

  @Test
  public void dialogIgnoreKeepsTheProcessOutOfTheNextScan() throws Exception {
    layOutJunk();
    // Replaces the process list from layOutJunk, so the first scan's process group holds only
    // com.demo.ignored.
    RunningApps.run("com.demo.ignored", 4343); // a package no other test kills (a kill skips it for 5 minutes)
    ScanActivity first = Robolectric.buildActivity(ScanActivity.class).setup().get();
    assertEquals(1, group(waitForResults(first), ScanCategory.CATEGORY_PROCESS).getItems().size());
    // Clicking the row itself, not its box, opens the dialog whose R.id.dt action ignores the
    // package.
    clickRow(first, "com.demo.ignored", true);
    ShadowDialog.getLatestDialog().findViewById(R.id.dt).performClick();

    // A new screen scans again and reads the ignore table, so its process group comes back empty.
    ScanActivity second = Robolectric.buildActivity(ScanActivity.class).setup().get();
    List<ResultItem> groups = waitForResults(second);
    assertTrue(group(groups, ScanCategory.CATEGORY_PROCESS).getItems().isEmpty());

    // A group row first bound to the empty process group keeps a clickable box for the cache group.
    PinnedExpandableListView list = second.findViewById(R.id.i4);
    PinExpandableAdapter adapter = (PinExpandableAdapter) list.getExpandableListAdapter();
    // getGroupView is called by hand to reuse the process group's row for the cache group, as a
    // list recycling its rows would.
    View row = adapter.getGroupView(groups.indexOf(group(groups, ScanCategory.CATEGORY_PROCESS)), false, null, list);
    adapter.getGroupView(groups.indexOf(group(groups, ScanCategory.CATEGORY_CACHE)), false, row, list);
    assertTrue(row.findViewById(R.id.bm).isClickable());
  }

  @Test
  public void processScanKeepsIgnoreRowsReopensItsFallbacksAndListsAPackageOnce() throws Exception {
    // An expired temporary row of a package takes only itself out of the ignore table.
    ScanDbHelper db = ScanDbHelper.companion.getInstance();
    db.updateIgnore("com.demo.kept", true, 0L);
    db.updateIgnore("com.demo.kept", false, 1L);
    db.loadIgnoreItems();
    assertTrue(db.loadIgnoredPkgs().contains("com.demo.kept"));

    // A package killed a moment ago stops the fallbacks of the scan that meets it, not of the next.
    ProcessCleaner cleaner = new ProcessCleaner(app);
    RunningApps.run("com.demo.killed", 4444);
    ScanItem killed = new ScanItem();
    killed.setDescription("com.demo.killed");
    cleaner.killProcess(killed);
    assertTrue(cleaner.collectProcesses(true).isEmpty());
    RunningApps.run("com.demo.next", 4545);
    // The same cleaner scans again with com.demo.next running and finds it, so the stop applied
    // only to the scan that met the kill.
    assertEquals(1, cleaner.collectProcesses(true).size());

    // With nothing running, usage stats of two daily buckets list their package once.
    RunningApps.run();
    PackageInfo used = new PackageInfo();
    used.packageName = "com.demo.used";
    used.applicationInfo = new ApplicationInfo();
    used.applicationInfo.packageName = "com.demo.used";
    used.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
    // addPackage with PackageStats gives the package a size record, and FLAG_INSTALLED marks it as
    // installed.
    shadowOf(app.getPackageManager()).addPackage(used, new PackageStats("com.demo.used"));
    // Two daily buckets for the same package, from 4 to 3 hours ago and from 1 hour ago to now.
    useStats("com.demo.used", 4, 3);
    useStats("com.demo.used", 1, 0);
    List<ScanItem> items = new ProcessCleaner(app).collectProcesses(true);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, items.size());
  }

  /** Size queries fail, as they do on Android 8 and later. */
  @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
  public static class SizeQueriesFail extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    protected void getPackageSizeInfoAsUser(String pkg, int uid,
        @ClassName("android.content.pm.IPackageStatsObserver") Object observer) {
      // Throwing here makes every package size query fail, including those of the usage-stats
      // fallback.
      throw new UnsupportedOperationException("no package sizes");
    }
  }

  @Test
  @Config(shadows = {RunningApps.ShadowHost.class, SizeQueriesFail.class})
  public void scanEndsWhenTheUsageStatsSizeQueryFails() throws Exception {
    RunningApps.run(); // nothing runs, so the process scan falls back to usage stats
    installApp("com.demo.used", "com.demo.used");
    useStats("com.demo.used", 1, 0);
    ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
    // waitForResults returns only once the list is visible, so the scan still ends after the
    // failed size query, with an empty process group.
    assertTrue(group(waitForResults(activity), ScanCategory.CATEGORY_PROCESS).getItems().isEmpty());
  }

  @Test
  public void progressMeasuredOnceShowsItsPercent() {
    // The view is measured once at 400 x 40 before progress is set, and the first text it draws is
    // the percent label.
    TextProgress progress = new TextProgress(app, Robolectric.buildAttributeSet().build());
    progress.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
    progress.setProgress(25f);
    Canvas canvas = new Canvas();
    progress.draw(canvas);
    assertEquals("SCANNING 25%", shadowOf(canvas).getDrawnTextEvent(0).text);
  }

  // ---------- helpers ----------

  /** Records a daily usage of pkg from fromHours to toHours before now. */
  private void useStats(String pkg, int fromHours, int toHours) {
    long now = System.currentTimeMillis();
    ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
    // Multiplying by the long 3600_000L keeps the conversion in long arithmetic; fromHours 4 gives
    // now minus 14400000 ms.
    usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder().setPackageName(pkg)
        .setFirstTimeStamp(now - fromHours * 3600_000L).setLastTimeStamp(now - toHours * 3600_000L).build());
  }

  private static File write(File file, int size) throws IOException {
    // mkdirs creates any missing parents, and the file is filled with size zero bytes, so its
    // length is exactly size.
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(new byte[size]);
    }
    return file;
  }

  static List<ResultItem> waitForResults(ScanActivity activity) throws InterruptedException {
    PinnedExpandableListView list = activity.findViewById(R.id.i4);
    // The list turns visible when results are shown; the further 500 ms of looper time lets
    // pending posts run before the groups are read.
    RunningApps.until(() -> list.getVisibility() == View.VISIBLE);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    return ((PinExpandableAdapter) list.getExpandableListAdapter()).getGroups();
  }

  private Intent waitForStart() throws InterruptedException {
    // peek leaves the intent queued, so getNextStartedActivity then takes that same start.
    RunningApps.until(() -> shadowOf(app).peekNextStartedActivity() != null);
    return shadowOf(app).getNextStartedActivity();
  }

  static ResultItem group(List<ResultItem> groups, ScanCategory category) {
    for (ResultItem group : groups) {
      if (group.getCategory() == category) {
        return group;
      }
    }
    // A missing category fails the test instead of returning null.
    throw new AssertionError("no group " + category);
  }

  static long sizeOf(List<ResultItem> groups, ScanCategory category) {
    long size = 0;
    // An empty group sums to 0, while a missing one throws through group.
    for (ScanItem item : group(groups, category).getItems()) {
      size += item.getSize();
    }
    return size;
  }

  /** Clicks the check box (or, with row true, the row) of the list row that shows name. */
  static void clickRow(ScanActivity activity, String name, boolean row) {
    ViewGroup list = activity.findViewById(R.id.i4);
    // An AdapterView creates child rows only during layout, so the list is measured and laid out
    // first. The 4000-pixel height leaves room for every row of these small scans.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 4000);
    for (int i = 0; i < list.getChildCount(); i++) {
      View child = list.getChildAt(i);
      TextView title = child.findViewById(R.id.nh);
      // contentEquals compares with the CharSequence text directly, and the first matching row is
      // the one clicked.
      if (title != null && name.contentEquals(title.getText())) {
        (row ? child : child.findViewById(R.id.bm)).performClick();
        return;
      }
    }
    throw new AssertionError("no row " + name);
  }

  private static void clickCheckBox(ScanActivity activity, String name) {
    clickRow(activity, name, false);
  }
}
