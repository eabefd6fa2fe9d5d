/*
 * Fakes running apps and their host for the app's cleaners. run installs packages and lists their
 * processes in the shadow activity manager. ShadowHost answers memory queries and records kills.
 * until advances the main looper while real threads catch up. Tests install ShadowHost through
 * @Config and call run before opening a screen, since run also clears the kill list.
 */
package com.albetix.clean.boost;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Running apps for the process scan: installed packages with running processes (pid n uses n KB,
 * so ProcessCleaner sizes it (n + 1) * 1024 bytes), and the host's kills recorded in order.
 */
public final class RunningApps {

  /** The host's process memory and kills, which ShadowActivityManager leaves unanswered. */
  @Implements(ActivityManager.class)
  public static class ShadowHost extends ShadowActivityManager {
    /**
     * Static and synchronized because kills are recorded while the test polls the list from its
     * own thread; it outlives each test, and only run clears it.
     */
    public static final List<String> killed = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
      Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
      for (int i = 0; i < pids.length; i++) {
        infos[i] = new Debug.MemoryInfo();
        // otherPss is in KB, so a pid of 100 reports 100 KB.
        infos[i].otherPss = pids[i];
      }
      return infos;
    }

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
      killed.add(packageName);
    }
  }

  private RunningApps() {}

  /** Installs and runs each package with the pid given after it: ("com.a", 100, "com.b", 200). */
  public static void run(Object... pkgAndPid) {
    Application app = RuntimeEnvironment.getApplication();
    ShadowHost.killed.clear();
    List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
    // Arguments are read in pairs: an odd count throws on the missing pid, and a pid that is not
    // an Integer fails the cast.
    for (int i = 0; i < pkgAndPid.length; i += 2) {
      String pkg = (String) pkgAndPid[i];
      PackageInfo info = new PackageInfo();
      info.packageName = pkg;
      info.applicationInfo = new ApplicationInfo();
      info.applicationInfo.packageName = pkg;
      info.applicationInfo.nonLocalizedLabel = pkg;
      shadowOf(app.getPackageManager()).installPackage(info);
      processes.add(new ActivityManager.RunningAppProcessInfo(pkg, (Integer) pkgAndPid[i + 1], new String[] {pkg}));
    }
    ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    // setProcesses replaces the whole process list, so run() with no arguments leaves nothing
    // running.
    shadowOf(am).setProcesses(processes);
  }

  /** Runs the main looper (animations, posts from the background pool) until done, at most 20 s. */
  public static void until(BooleanSupplier done) throws InterruptedException {
    // Up to 1000 rounds, each of 50 ms looper time and a 20 ms real sleep. The check after the
    // loop lets a success in the last round still pass.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
      Thread.sleep(20);
    }
    if (!done.getAsBoolean()) {
      throw new AssertionError("timed out");
    }
  }
}
