/*
 * Inflates a status layout and fills four meters: CPU usage, battery temperature, RAM use and data
 * storage use. Each meter is a progress bar on a 0 to 100 scale with a text label. onCreateView
 * loads the settings first. It then runs four bind methods, which look up their views, take one
 * initial reading and store the RAM and storage totals. After that it starts a background loop
 * that samples fresh values and writes them into the same views through nested lambda classes,
 * which reach the private state via the static accessors. Four action labels open other screens
 * and record an analytics event. onDestroyView cancels the loop.
 */
package com.albetix.clean.deviceinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.space.clean.R;
import com.albetix.clean.base.CleanConfig;
import com.albetix.clean.base.analytics.EventNames;
import com.albetix.clean.base.analytics.EventTracker;
import com.albetix.clean.base.config.SettingsConfig;
import com.albetix.clean.base.util.DataFormatter;
import com.albetix.clean.base.util.DeviceInfo;
import com.albetix.clean.batterysaver.ui.BatterySaverActivity;
import com.albetix.clean.boost.cooler.activity.CpuCoolerActivity;
import com.albetix.clean.boost.memory.activity.MemoryBoostActivity;
import com.albetix.clean.clean.ui.ScanActivity;

import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.WeakHolder;

import java.util.HashMap;
import java.util.concurrent.Future;

public final class DeviceStatusFragment
   extends DeviceBaseFragment
   implements View.OnClickListener
{
  /**
   * Source of the CPU percentage: getCpuUsage is read once during binding and again on every loop
   * pass, and its int result goes straight into the CPU bar and label without scaling.
   */
  private BatteryInfo cpuUsageTracker = new BatteryInfo();
  /**
   * Only touched by clearCache, which empties it when it exists and otherwise does nothing.
   */
  private HashMap viewCache;
  /**
   * Handle of the background loop started at the end of onCreateView; onDestroyView cancels it
   * with interruption, so it is expected to be set by the time the view is destroyed.
   */
  private Future<Unit> refreshLoop;
  private ProgressBar cpuProcessBar;
  private ProgressBar batteryProcessBar;
  private ProgressBar ramProcessBar;
  private ProgressBar sdcardProcessBar;
  private TextView cpuData;
  private TextView batteryData;
  private TextView ramData;
  private TextView sdcardData;
  private TextView batteryCoolDown;
  private TextView cpuCoolDown;
  private TextView ramBoost;
  private TextView sdcardClean;
  /**
   * Totals captured once by bindRamViews and bindSdcardViews; the loop reuses them and samples
   * only the free amounts, so used is always computed as stored total minus fresh free.
   */
  private long ramTotal;
  private long sdcardTotal;
  /**
   * Read by the CPU and battery binding and by every labelled loop pass; it has to be assigned
   * before the bind calls, because those paths throw while it is still null.
   */
  private SettingsConfig config;

  /**
   * These static helpers let the nested RefreshLoop and ViewUpdate classes reach this fragment's
   * private methods and fields through an explicit instance.
   */
  public static final float convertSize(DeviceStatusFragment fragment, Long bytes) {
    return fragment.bytesToUnit(bytes);
  }

  public static final int toPercent(DeviceStatusFragment fragment, float used, float total) {
    return fragment.percentOf(used, total);
  }

  public static final BatteryInfo getCpuUsageTracker(DeviceStatusFragment fragment) {
    return fragment.cpuUsageTracker;
  }

  /**
   * Each view or config getter throws UninitializedPropertyAccessException naming the field while
   * it is still null, that is, before onCreateView has bound it; the two total getters have no
   * such check and return 0 instead.
   */
  public static final ProgressBar getCpuProcessBar(DeviceStatusFragment fragment) {
    ProgressBar bar = fragment.cpuProcessBar;
    if (bar == null) {
      Intrinsics.throwUninitializedPropertyAccessException("cpuProcessBar");
    }
    return bar;
  }

  public static final ProgressBar getBatteryProcessBar(DeviceStatusFragment fragment) {
    ProgressBar bar = fragment.batteryProcessBar;
    if (bar == null) {
      Intrinsics.throwUninitializedPropertyAccessException("batteryProcessBar");
    }
    return bar;
  }

  public static final ProgressBar getRamProcessBar(DeviceStatusFragment fragment) {
    ProgressBar bar = fragment.ramProcessBar;
    if (bar == null) {
      Intrinsics.throwUninitializedPropertyAccessException("ramProcessBar");
    }
    return bar;
  }

  public static final long getRamTotal(DeviceStatusFragment fragment) {
    return fragment.ramTotal;
  }

  public static final ProgressBar getSdcardProcessBar(DeviceStatusFragment fragment) {
    ProgressBar bar = fragment.sdcardProcessBar;
    if (bar == null) {
      Intrinsics.throwUninitializedPropertyAccessException("sdcardProcessBar");
    }
    return bar;
  }

  public static final long getSdcardTotal(DeviceStatusFragment fragment) {
    return fragment.sdcardTotal;
  }

  public static final TextView getCpuData(DeviceStatusFragment fragment) {
    TextView label = fragment.cpuData;
    if (label == null) {
      Intrinsics.throwUninitializedPropertyAccessException("cpuData");
    }
    return label;
  }

  public static final SettingsConfig getConfig(DeviceStatusFragment fragment) {
    SettingsConfig settings = fragment.config;
    if (settings == null) {
      Intrinsics.throwUninitializedPropertyAccessException("config");
    }
    return settings;
  }

  public static final TextView getBatteryData(DeviceStatusFragment fragment) {
    TextView label = fragment.batteryData;
    if (label == null) {
      Intrinsics.throwUninitializedPropertyAccessException("batteryData");
    }
    return label;
  }

  public static final TextView getRamData(DeviceStatusFragment fragment) {
    TextView label = fragment.ramData;
    if (label == null) {
      Intrinsics.throwUninitializedPropertyAccessException("ramData");
    }
    return label;
  }

  public static final TextView getSdcardData(DeviceStatusFragment fragment) {
    TextView label = fragment.sdcardData;
    if (label == null) {
      Intrinsics.throwUninitializedPropertyAccessException("sdcardData");
    }
    return label;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (inflater == null) {
      Intrinsics.throwNpe();
    }

    // Inflation comes first because every bind method looks its views up inside this view.
    View view = inflater.inflate(R.layout.bk, container, false);
    Intrinsics.checkExpressionValueIsNotNull(view, "inflater!!.inflate(R.lay…status, container, false)");
    // Must run before the bind calls: bindCpuViews and bindBatteryViews throw if config is still
    // null.
    this.config = SettingsConfig.Companion.getInstance();
    this.bindCpuViews(view);
    this.bindBatteryViews(view);
    this.bindRamViews(view);
    this.bindSdcardViews(view);

    // Refreshes the status values every three seconds in the background
    final class RefreshLoop extends Lambda implements Function1 {
      @Override
      public Object invoke(Object receiver) {
        // Bridges Function1's Object signature to the typed overload and returns Unit.INSTANCE as
        // the lambda result.
        this.invoke((WeakHolder) receiver);
        return Unit.INSTANCE;
      }

      /**
       * Runs on the background thread started by doAsync. Each pass samples all four values into
       * locals, then passes a ViewUpdate, which only reads those locals and writes views, to
       * runIfAlive.
       */
      public final void invoke(WeakHolder<DeviceStatusFragment> receiver) {
        try {
          Intrinsics.checkParameterIsNotNull(receiver, "$receiver");

          // This loop has no exit condition. It ends only when something throws, for example when
          // onDestroyView interrupts Thread.sleep.
          while(true) {
            // Fresh samples for this pass; ramTotal and sdcardTotal are not read again here.
            int cpuPercent = DeviceStatusFragment.getCpuUsageTracker(DeviceStatusFragment.this).getCpuUsage();
            double batteryTemp = DeviceStatusFragment.this.getBatteryTemperature();
            FragmentActivity activity = DeviceStatusFragment.this.getActivity();
            // If getActivity() returns null because the fragment has been detached, this check
            // throws and the loop ends through the catch below.
            Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
            long ramFree = DeviceInfo.INSTANCE.getAvailableMemory(activity);
            // false asks for the free amount, matching bindSdcardViews, where the total comes from
            // getDataSpace(true).
            long sdcardFree = DeviceInfo.INSTANCE.getDataSpace(false);

            final class ViewUpdate extends Lambda implements Function1 {
              @Override
              public Object invoke(Object fragment) {
                this.invoke((DeviceStatusFragment) fragment);
                return Unit.INSTANCE;
              }

              public final void invoke(DeviceStatusFragment it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                DeviceStatusFragment.getCpuProcessBar(DeviceStatusFragment.this).setProgress(cpuPercent);
                // The battery value is divided by 10 and truncated, so a reading of 357 gives a
                // progress of 35; the bar's max of 100 then clips anything above it.
                DeviceStatusFragment.getBatteryProcessBar(DeviceStatusFragment.this).setProgress((int)(batteryTemp / 10));
                // Example: a ramTotal of 4294967296 bytes is 4096.0 MB, and a ramFree of
                // 3221225472 leaves 1073741824 bytes used, which is 1024.0 MB, so percentOf gives
                // 100*1024/4096 = 25.
                DeviceStatusFragment.getRamProcessBar(DeviceStatusFragment.this).setProgress(DeviceStatusFragment.toPercent(DeviceStatusFragment.this, DeviceStatusFragment.convertSize(DeviceStatusFragment.this, Long.valueOf(DeviceStatusFragment.getRamTotal(DeviceStatusFragment.this) - ramFree)), DeviceStatusFragment.convertSize(DeviceStatusFragment.this, Long.valueOf(DeviceStatusFragment.getRamTotal(DeviceStatusFragment.this)))));
                DeviceStatusFragment.getSdcardProcessBar(DeviceStatusFragment.this).setProgress(DeviceStatusFragment.toPercent(DeviceStatusFragment.this, DeviceStatusFragment.convertSize(DeviceStatusFragment.this, Long.valueOf(DeviceStatusFragment.getSdcardTotal(DeviceStatusFragment.this) - sdcardFree)), DeviceStatusFragment.convertSize(DeviceStatusFragment.this, Long.valueOf(DeviceStatusFragment.getSdcardTotal(DeviceStatusFragment.this)))));
                // Only the labels depend on isAdded(). The bars are updated on every pass regardless.
                if (DeviceStatusFragment.this.isAdded()) {
                  // getString needs the fragment to be attached, which is why these label writes
                  // sit behind isAdded(); the CPU label reads as the cpu string, a colon, then for
                  // example "27%".
                  DeviceStatusFragment.getCpuData(DeviceStatusFragment.this).setText(DeviceStatusFragment.this.getString(R.string.cpu) + ": " + cpuPercent + "%");
                  // formatTemperature gets the Fahrenheit setting and the same reading divided by
                  // 10 as a double, so 357 becomes 35.7 here while the bar shows 35.
                  DeviceStatusFragment.getBatteryData(DeviceStatusFragment.this).setText(DeviceStatusFragment.this.getString(R.string.battery) + ": " + CleanConfig.INSTANCE.formatTemperature(DeviceStatusFragment.getConfig(DeviceStatusFragment.this).getTemperFahrenheit(), batteryTemp / 10));
                  // The RAM and storage labels show "used / total", with formatSize applied to raw
                  // byte counts rather than to the megabyte values used for the bars.
                  DeviceStatusFragment.getRamData(DeviceStatusFragment.this).setText(DataFormatter.INSTANCE.formatSize(Long.valueOf(DeviceStatusFragment.getRamTotal(DeviceStatusFragment.this) - ramFree)) + " / " + DataFormatter.INSTANCE.formatSize(Long.valueOf(DeviceStatusFragment.getRamTotal(DeviceStatusFragment.this))));
                  DeviceStatusFragment.getSdcardData(DeviceStatusFragment.this).setText(DataFormatter.INSTANCE.formatSize(Long.valueOf(DeviceStatusFragment.getSdcardTotal(DeviceStatusFragment.this) - sdcardFree)) + " / " + DataFormatter.INSTANCE.formatSize(Long.valueOf(DeviceStatusFragment.getSdcardTotal(DeviceStatusFragment.this))));
                }
              }

              ViewUpdate() {
                super(1);
              }
            }
            // The update goes to runIfAlive together with the weak holder, and the next sample is
            // taken only after the sleep below.
            AsyncKt.runIfAlive(receiver, new ViewUpdate());
            // If the thread is interrupted during or before this sleep, it throws
            // InterruptedException at once, and the catch rethrows it unchanged.
            Thread.sleep(3000L);
          }
        } catch (Throwable thrown) {
          // sneakyThrow never returns; the throw keyword only lets this statement end the method
          // under Java's flow rules, and the original throwable leaves invoke as it was.
          throw sneakyThrow(thrown);
        }
      }

      RefreshLoop() {
        // super(1) gives the Lambda an arity of one, matching Function1.
        super(1);
      }

      // Rethrows checked exceptions such as InterruptedException without declaring them
      private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so no ClassCastException occurs and the original
        // throwable propagates as it is.
        throw (T) thrown;
      }
    }
    // doAsync runs RefreshLoop in the background with this fragment as receiver; the returned
    // Future is kept so onDestroyView can cancel it.
    this.refreshLoop = AsyncKt.doAsync(this, null, new RefreshLoop());
    return view;
  }

  /**
   * Binds the CPU bar and label with one initial reading, and also registers this fragment as
   * click listener for the four action labels that onClick handles.
   */
  private final void bindCpuViews(View view) {
    View found = view.findViewById(R.id.j2);
    Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.process_cpu)");
    this.cpuProcessBar = (ProgressBar)found;
    found = view.findViewById(R.id.l2);
    Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.status_cpu)");
    this.cpuData = (TextView)found;
    int cpuPercent = this.cpuUsageTracker.getCpuUsage();
    ProgressBar bar = this.cpuProcessBar;
    if (this.cpuProcessBar == null) {
      Intrinsics.throwUninitializedPropertyAccessException("cpuProcessBar");
    }

    // A max of 100 lets the CPU percentage be used directly as progress.
    bar.setMax(100);
    bar = this.cpuProcessBar;
    if (this.cpuProcessBar == null) {
      Intrinsics.throwUninitializedPropertyAccessException("cpuProcessBar");
    }

    bar.setProgress(cpuPercent);
    TextView label = this.cpuData;
    if (this.cpuData == null) {
      Intrinsics.throwUninitializedPropertyAccessException("cpuData");
    }

    StringBuilder builder = (new StringBuilder()).append(this.getString(R.string.cpu)).append(": ");
    // config is checked here although the CPU label does not use it, so this method throws unless
    // onCreateView has already set config.
    if (this.config == null) {
      Intrinsics.throwUninitializedPropertyAccessException("config");
    }

    label.setText(builder.append(cpuPercent).append("%").toString());
    found = view.findViewById(R.id.ah);
    Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.battery_cool_down)");
    this.batteryCoolDown = (TextView)found;
    label = this.batteryCoolDown;
    if (this.batteryCoolDown == null) {
      Intrinsics.throwUninitializedPropertyAccessException("batteryCoolDown");
    }

    label.setOnClickListener(this);
    found = view.findViewById(R.id.c3);
    Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.cpu_cool_down)");
    this.cpuCoolDown = (TextView)found;
    label = this.cpuCoolDown;
    if (this.cpuCoolDown == null) {
      Intrinsics.throwUninitializedPropertyAccessException("cpuCoolDown");
    }

    label.setOnClickListener(this);
    found = view.findViewById(R.id.ja);
    Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.ram_boost)");
    this.ramBoost = (TextView)found;
    label = this.ramBoost;
    if (this.ramBoost == null) {
      Intrinsics.throwUninitializedPropertyAccessException("ramBoost");
    }

    label.setOnClickListener(this);
    found = view.findViewById(R.id.k6);
    Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.sdcard_clean)");
    this.sdcardClean = (TextView)found;
    TextView cleanLabel = this.sdcardClean;
    if (this.sdcardClean == null) {
      Intrinsics.throwUninitializedPropertyAccessException("sdcardClean");
    }

    cleanLabel.setOnClickListener(this);
  }

  /**
   * Mirrors the loop: the temperature reading is divided by 10, truncated for the bar and kept
   * fractional for the label.
   */
  private final void bindBatteryViews(View view) {
    View found = view.findViewById(R.id.j1);
    Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.process_battery)");
    this.batteryProcessBar = (ProgressBar)found;
    found = view.findViewById(R.id.l1);
    Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.status_battery)");
    this.batteryData = (TextView)found;
    double temp = this.getBatteryTemperature();
    ProgressBar bar = this.batteryProcessBar;
    if (this.batteryProcessBar == null) {
      Intrinsics.throwUninitializedPropertyAccessException("batteryProcessBar");
    }

    bar.setMax(100);
    ProgressBar progressBar = this.batteryProcessBar;
    if (this.batteryProcessBar == null) {
      Intrinsics.throwUninitializedPropertyAccessException("batteryProcessBar");
    }

    progressBar.setProgress((int)(temp / (double)10));
    TextView label = this.batteryData;
    if (this.batteryData == null) {
      Intrinsics.throwUninitializedPropertyAccessException("batteryData");
    }

    StringBuilder builder = (new StringBuilder()).append(this.getString(R.string.battery)).append(": ");
    SettingsConfig settings = this.config;
    if (this.config == null) {
      Intrinsics.throwUninitializedPropertyAccessException("config");
    }

    label.setText(builder.append(CleanConfig.INSTANCE.formatTemperature(settings.getTemperFahrenheit(), temp / (double)10)).toString());
  }

  /**
   * Stores ramTotal for the loop, then shows used as total minus available memory from one initial
   * sample.
   */
  private final void bindRamViews(View view) {
    View found = view.findViewById(R.id.j3);
    Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.process_ram)");
    this.ramProcessBar = (ProgressBar)found;
    found = view.findViewById(R.id.l4);
    Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.status_ram)");
    this.ramData = (TextView)found;
    this.ramTotal = DeviceInfo.INSTANCE.getTotalMemory();
    long ramUsed = this.ramTotal;
    FragmentActivity activity = this.getActivity();
    Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
    ramUsed -= DeviceInfo.INSTANCE.getAvailableMemory(activity);
    ProgressBar bar = this.ramProcessBar;
    if (this.ramProcessBar == null) {
      Intrinsics.throwUninitializedPropertyAccessException("ramProcessBar");
    }

    // Progress is set before setMax here; ProgressBar's default max is already 100, so the value
    // lands on the same percentage scale.
    bar.setProgress(this.percentOf(this.bytesToUnit(Long.valueOf(ramUsed)), this.bytesToUnit(Long.valueOf(this.ramTotal))));
    bar = this.ramProcessBar;
    if (this.ramProcessBar == null) {
      Intrinsics.throwUninitializedPropertyAccessException("ramProcessBar");
    }

    bar.setMax(100);
    TextView label = this.ramData;
    if (this.ramData == null) {
      Intrinsics.throwUninitializedPropertyAccessException("ramData");
    }

    label.setText(DataFormatter.INSTANCE.formatSize(Long.valueOf(ramUsed)) + " / " + DataFormatter.INSTANCE.formatSize(Long.valueOf(this.ramTotal)));
  }

  private final void bindSdcardViews(View view) {
    View found = view.findViewById(R.id.j4);
    Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.process_sdcard)");
    this.sdcardProcessBar = (ProgressBar)found;
    found = view.findViewById(R.id.l5);
    Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.status_sdcard)");
    this.sdcardData = (TextView)found;
    // true yields the total and false the free amount; their difference is the used space shown as
    // "used / total" and as the bar percentage.
    this.sdcardTotal = DeviceInfo.INSTANCE.getDataSpace(true);
    long sdcardUsed = this.sdcardTotal - DeviceInfo.INSTANCE.getDataSpace(false);
    ProgressBar bar = this.sdcardProcessBar;
    if (this.sdcardProcessBar == null) {
      Intrinsics.throwUninitializedPropertyAccessException("sdcardProcessBar");
    }

    bar.setProgress(this.percentOf(this.bytesToUnit(Long.valueOf(sdcardUsed)), this.bytesToUnit(Long.valueOf(this.sdcardTotal))));
    bar = this.sdcardProcessBar;
    if (this.sdcardProcessBar == null) {
      Intrinsics.throwUninitializedPropertyAccessException("sdcardProcessBar");
    }

    bar.setMax(100);
    TextView label = this.sdcardData;
    if (this.sdcardData == null) {
      Intrinsics.throwUninitializedPropertyAccessException("sdcardData");
    }

    label.setText(DataFormatter.INSTANCE.formatSize(Long.valueOf(sdcardUsed)) + " / " + DataFormatter.INSTANCE.formatSize(Long.valueOf(this.sdcardTotal)));
  }

  @Override
  public void onClick(View view) {
    // A null view gives a null id and no branch runs; each matching id starts one screen from the
    // hosting activity and then records its matching status event.
    Integer clickedId = view != null ? view.getId() : null;
    if (clickedId != null && clickedId == R.id.ah) {
      this.getActivity().startActivity(new Intent(this.getActivity(), BatterySaverActivity.class));
      EventTracker.INSTANCE.track(EventNames.INSTANCE.getStatusBatteryEvent());
    } else if (clickedId != null && clickedId == R.id.c3) {
      this.getActivity().startActivity(new Intent(this.getActivity(), CpuCoolerActivity.class));
      EventTracker.INSTANCE.track(EventNames.INSTANCE.getStatusCpuEvent());
    } else if (clickedId != null && clickedId == R.id.ja) {
      this.getActivity().startActivity(new Intent(this.getActivity(), MemoryBoostActivity.class));
      EventTracker.INSTANCE.track(EventNames.INSTANCE.getStatusRamEvent());
    } else if (clickedId != null && clickedId == R.id.k6) {
      this.getActivity().startActivity(new Intent(this.getActivity(), ScanActivity.class));
      EventTracker.INSTANCE.track(EventNames.INSTANCE.getStatusSdcardEvent());
    }

  }

  // Megabytes, so that both values handed to percentOf are in the same unit
  private final float bytesToUnit(Long bytes) {
    // Example: 3221225472 bytes divided by 1048576 gives 3072.0; a null argument gives 0, which
    // percentOf turns into a result of 0.
    return bytes != null ? (float)((double)bytes / (double)1048576) : (float)0;
  }

  // The first value is the used amount and the second the total, both in megabytes
  private final int percentOf(float used, float total) {
    // When either value is zero the result is 0, which also prevents division by zero. For
    // example, a used 900.0 against a total of 2048.0 gives 100*900/2048 = 43.
    if (used != (float)0 && total != (float)0) {
      return (int)(100 * used / total);
    } else {
      return 0;
    }
  }

  @Override
  public void clearCache() {
    if (this.viewCache != null) {
      this.viewCache.clear();
    }

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // cancel(true) interrupts the loop thread, so its next Thread.sleep throws and the loop ends
    // instead of sampling forever; the cache is cleared afterwards.
    this.refreshLoop.cancel(true);
    this.clearCache();
  }

}
