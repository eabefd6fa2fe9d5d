/*
 * Robolectric tests that fake installed packages and APK files through ShadowPackageManager, start
 * AppManagerActivity and drive its views by resource id. await then polls until background work
 * shows on screen. install registers an installed package with a 3000-byte source file and a code
 * size; apk writes a 1000-byte file and registers what parsing it should return. archive builds
 * the PackageInfo both of them use.
 */
package com.albetix.clean.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import com.albetix.clean.appmanager.AppManager.AppGroup;
import com.albetix.clean.appmanager.AppManager.AppInfo;
import com.albetix.clean.appmanager.activity.AppManagerActivity;
import com.albetix.clean.appmanager.adapter.ApkPinExpandableAdapter;
import com.albetix.clean.appmanager.adapter.AppListAdapter;
import com.albetix.clean.appmanager.fragment.AppListFragment;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.spaceclean.SpaceCleanTest;
import com.space.clean.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

/** The app manager's two tabs, driven from AppManagerActivity as the home tile opens it. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

  private Application app;
  private ShadowPackageManager pm;
  private File root;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // Granted before any activity starts, so the code under test finds both storage permissions
    // already held.
    shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    pm = shadowOf(app.getPackageManager());
    root = Environment.getExternalStorageDirectory();
    // Files left by an earlier test are wiped first, so each test sees only the files it writes.
    SpaceCleanTest.wipe(root.toPath());
    root.mkdirs();
    // The root is registered as the mounted primary volume, so code that lists storage volumes
    // finds it.
    shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
        new StorageVolumeBuilder("primary", root, "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
  }

  @Test
  public void appListShowsRegisteredAppsSortedByEachKey() throws Exception {
    // The sizes and install times are chosen so every order differs. By size, largest first: Beta
    // 30000, Alpha 20000, Gamma 10000. By install time, latest first: Alpha 3000, Gamma 2000, Beta
    // 1000. By label: Alpha, Beta, Gamma.
    install("com.test.alpha", "Alpha", 20_000, 3000, 1);
    install("com.test.beta", "Beta", 30_000, 1000, 1);
    install("com.test.gamma", "Gamma", 10_000, 2000, 1);
    AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class,
        new Intent(app, AppManagerActivity.class)).setup().get();
    RecyclerView list = activity.findViewById(R.id.jk);
    // Waits for all three rows and for hl to be GONE before checking the order, because the list
    // fills from work the main looper runs only when idled.
    await(() -> labels(list).size() == 3 && activity.findViewById(R.id.hl).getVisibility() == View.GONE);
    await(() -> labels(list).equals(List.of("Beta", "Alpha", "Gamma")));
    assertTrue(((TextView) activity.findViewById(R.id.me)).getText().toString().contains("3"));

    sortBy(activity, R.id.o5);
    // The expected order is the install-time order, latest first.
    await(() -> labels(list).equals(List.of("Alpha", "Gamma", "Beta")));
    sortBy(activity, R.id.o6);
    // The expected order is by label.
    await(() -> labels(list).equals(List.of("Alpha", "Beta", "Gamma")));
    sortBy(activity, R.id.o7);
    // The expected order is by size again, largest first.
    await(() -> labels(list).equals(List.of("Beta", "Alpha", "Gamma")));
  }

  @Test
  public void appListFillsAgainWhenItsViewIsRecreated() throws Exception {
    install("com.test.alpha", "Alpha", 20_000, 3000, 1);
    AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class,
        new Intent(app, AppManagerActivity.class)).setup().get();
    await(() -> labels(activity.findViewById(R.id.jk)).size() == 1);
    FragmentManager fragments = activity.getSupportFragmentManager();
    Fragment appList = fragments.getFragments().stream().filter(f -> f instanceof AppListFragment).findFirst().get();
    // commitNow runs each transaction immediately, so the detach has finished before the attach
    // begins.
    fragments.beginTransaction().detach(appList).commitNow();
    fragments.beginTransaction().attach(appList).commitNow();
    await(() -> labels(activity.findViewById(R.id.jk)).equals(List.of("Alpha")));
  }

  @Test
  public void backupWritesApkAndListsItUnderInstalled() throws Exception {
    File source = install("com.test.alpha", "Alpha", 20_000, 3000, 7);
    // The backup is expected in backupPath as package_versionCode.apk, so version 7 gives
    // com.test.alpha_7.apk. Its archive info is registered in advance so the listing can parse the
    // file once it is written.
    File backup = new File(CleanConfig.backupPath, "com.test.alpha_7.apk");
    pm.setPackageArchiveInfo(backup.getAbsolutePath(), archive("com.test.alpha", "Alpha", 7));
    AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class,
        new Intent(app, AppManagerActivity.class)).setup().get();
    RecyclerView list = activity.findViewById(R.id.jk);
    ExpandableListView apks = activity.findViewById(R.id.jj);
    await(() -> labels(list).size() == 1 && apks.getExpandableListAdapter() != null);

    // Clicks bf in the first row, then aw on the activity; the await below gives the copy time to
    // finish.
    list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bf).performClick();
    activity.findViewById(R.id.aw).performClick();
    await(() -> installedGroup(apks).size() == 1);
    assertTrue(backup.isFile());
    // The copy must match the length of the 3000-byte source that install wrote.
    assertEquals(source.length(), backup.length());
    AppInfo listed = installedGroup(apks).get(0);
    assertEquals(backup.getAbsolutePath(), listed.getPath());
    assertTrue(listed.isInPackageDir());
  }

  @Test
  public void cleanDeletesExactlyTheCheckedApkFiles() throws Exception {
    File a = apk(new File(root, "a.apk"), "com.test.a", "A", 1);
    File b = apk(new File(root, "Download/b.apk"), "com.test.b", "B", 1);
    File c = apk(new File(root, "Download/c.apk"), "com.test.c", "C", 1);
    // The extra passes CleanConfig.apkType under appManagerTypeKey.
    Intent intent = new Intent(app, AppManagerActivity.class).putExtra(CleanConfig.appManagerTypeKey, CleanConfig.apkType);
    AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class, intent).setup().get();
    ExpandableListView apks = activity.findViewById(R.id.jj);
    await(() -> apks.getExpandableListAdapter() != null);
    ApkPinExpandableAdapter adapter = (ApkPinExpandableAdapter) apks.getExpandableListAdapter();
    // None of these packages is installed, and all three files are expected in group 1.
    assertEquals(3, adapter.getChildrenCount(1));
    // Group 0's view is passed in as convertView for group 1, so a recycled header view must still
    // give a clickable bm.
    View row = adapter.getGroupView(1, false, adapter.getGroupView(0, false, null, apks), apks);
    assertTrue(row.findViewById(R.id.bm).isClickable());
    for (int i = 0; i < 3; i++) {
      // Every file except B gets checked, so a clean that deletes only the checked files can be
      // told apart from one that deletes everything.
      if (!adapter.getChild(1, i).getLabel().equals("B")) {
        adapter.getChildView(1, i, false, null, apks).findViewById(R.id.bm).performClick();
      }
    }
    activity.findViewById(R.id.b1).performClick();
    ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.b0).performClick();
    await(() -> adapter.getChildrenCount(1) == 1);
    assertFalse(a.exists());
    assertTrue(b.exists());
    assertFalse(c.exists());
  }

  @Test
  public void apkTabGroupsByInstalledVersionAndCountsOnlyTheFilesACleanDeleted() throws Exception {
    // Same is installed at version 3 and its file is version 3; Old is installed at version 2
    // while its file is version 3. The expected grouping puts Same in group 0 and Old in group 1.
    install("com.test.same", "Same", 1000, 1000, 3);
    install("com.test.old", "Old", 1000, 1000, 2);
    apk(new File(root, "same.apk"), "com.test.same", "Same", 3);
    File newer = apk(new File(root, "old.apk"), "com.test.old", "Old", 3);
    Intent intent = new Intent(app, AppManagerActivity.class).putExtra(CleanConfig.appManagerTypeKey, CleanConfig.apkType);
    AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class, intent).setup().get();
    ExpandableListView apks = activity.findViewById(R.id.jj);
    await(() -> apks.getExpandableListAdapter() != null);
    ApkPinExpandableAdapter adapter = (ApkPinExpandableAdapter) apks.getExpandableListAdapter();
    assertEquals("Same", adapter.getChild(0, 0).getLabel());
    assertEquals("Old", adapter.getChild(1, 0).getLabel());
    assertEquals(1, adapter.getChildrenCount(0));
    assertEquals(1, adapter.getChildrenCount(1));

    adapter.getChildView(1, 0, false, null, apks).findViewById(R.id.bm).performClick();
    // The checked file is removed beforehand, so the clean fails on it; the result text must be
    // the error string, and the row must stay.
    newer.delete();
    activity.findViewById(R.id.b1).performClick();
    ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.b0).performClick();
    await(() -> ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.of)).getText().toString()
        .equals(app.getString(R.string.progress_dialog_result_clean_error)));
    assertEquals(1, adapter.getChildrenCount(1));

    // b4 in the result dialog is clicked before the second clean.
    ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.b4).performClick();
    adapter.getChildView(0, 0, false, null, apks).findViewById(R.id.bm).performClick();
    activity.findViewById(R.id.b1).performClick();
    ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.b0).performClick();
    // The result must count 1, the one file this clean deleted; the earlier failure adds nothing.
    await(() -> ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.of)).getText().toString()
        .equals(app.getString(R.string.progress_dialog_result_clean, "1")));
  }

  /**
   * size goes only into PackageStats.codeSize, while the source file is always 3000 bytes; flags
   * mark the package as installed.
   */
  private File install(String pkg, String label, long size, long installTime, int versionCode) throws Exception {
    PackageInfo info = archive(pkg, label, versionCode);
    info.firstInstallTime = installTime;
    File source = new File(app.getCacheDir(), pkg + ".apk");
    write(source, 3000);
    info.applicationInfo.sourceDir = source.getAbsolutePath();
    info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
    PackageStats stats = new PackageStats(pkg);
    stats.codeSize = size;
    pm.addPackage(info, stats);
    return source;
  }

  /**
   * versionName is "1." followed by the code, so 7 gives 1.7. The label is non-localized, so no
   * string resource is needed.
   */
  private PackageInfo archive(String pkg, String label, int versionCode) {
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    info.versionName = "1." + versionCode;
    info.versionCode = versionCode;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = pkg;
    info.applicationInfo.nonLocalizedLabel = label;
    return info;
  }

  private File apk(File file, String pkg, String label, int versionCode) throws Exception {
    write(file, 1000);
    pm.setPackageArchiveInfo(file.getAbsolutePath(), archive(pkg, label, versionCode));
    return file;
  }

  private static void write(File file, int size) throws Exception {
    // Parent folders are created so paths such as Download/b.apk work; only the length of the
    // content matters.
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(new byte[size]);
    }
  }

  private void sortBy(AppManagerActivity activity, int item) {
    // Clicks hq, then the given item inside the latest popup window's content.
    activity.findViewById(R.id.hq).performClick();
    shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
  }

  private static List<String> labels(RecyclerView list) {
    List<String> labels = new ArrayList<>();
    // Reads the adapter's list directly, so the order checked is the adapter's own, whether or not
    // rows have been laid out.
    for (AppInfo info : ((AppListAdapter) list.getAdapter()).getAppList()) {
      labels.add(info.getLabel());
    }
    return labels;
  }

  private static List<AppInfo> installedGroup(ExpandableListView apks) {
    AppGroup group = ((ApkPinExpandableAdapter) apks.getExpandableListAdapter()).getGroup(0);
    return group.getList();
  }

  /**
   * Polls for up to 10 seconds of real time. Each round runs every due main-looper task, checks
   * the condition, then sleeps 20 ms so background threads can post their results. A condition
   * still false after the deadline fails with "timed out".
   */
  static void await(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 10_000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) return;
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      Thread.sleep(20);
    }
  }
}
