package com.albetix.clean.batterysaver;

import android.app.ActivityManager;
import android.os.Debug;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/** The host's per-process memory readings, which Robolectric's ActivityManager does not answer. */
@Implements(ActivityManager.class)
public class ProcessMemoryShadow extends ShadowActivityManager {
  @Implementation
  protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
    Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
    for (int i = 0; i < pids.length; i++) {
      infos[i] = new Debug.MemoryInfo();
      infos[i].dalvikPss = 2048;
    }
    return infos;
  }
}
