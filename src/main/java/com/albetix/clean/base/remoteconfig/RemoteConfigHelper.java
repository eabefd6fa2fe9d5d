/*
 * Keeps one Firebase Remote Config client behind a lazily built singleton, reached through
 * Companion.getInstance(). refreshConfig starts a new thread that loads the XML defaults and then
 * fetches. The fetch's completion listener activates the fetched values only when the task
 * succeeded. The getters read keys from whichever values are active at call time, so before any
 * activation they see the defaults or earlier activated values. getResultConfigs turns the
 * result_config JSON string into ResultCard objects and lets parse errors escape unchecked.
 */
package com.albetix.clean.base.remoteconfig;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.space.clean.R;
import com.albetix.clean.base.CleanBooster;
import com.albetix.clean.base.ad.AdPlacement;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RemoteConfigHelper {

    /**
     * One client serves the helper's whole life; the static getRemoteConfig accessor hands it to
     * the fetch listeners.
     */
    private final FirebaseRemoteConfig remoteConfig;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final RemoteConfigHelper getInstance() {
            // The first call runs InstanceFactory under the lazy's lock, and every later call
            // returns that same object.
            return (RemoteConfigHelper) RemoteConfigHelper.getInstanceLazy().getValue();
        }

    }

    private RemoteConfigHelper() {
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
        // Developer mode lets the client fetch repeatedly without the library's fetch throttling.
        FirebaseRemoteConfigSettings settings = (new FirebaseRemoteConfigSettings.Builder()).setDeveloperModeEnabled(true).build();
        this.remoteConfig.setConfigSettings(settings);
    }

    public RemoteConfigHelper(DefaultConstructorMarker marker) {
        // The marker argument is ignored; this constructor only lets InstanceFactory reach the
        // private one.
        this();
    }

    // Creates the shared instance on first access.
    static final class InstanceFactory extends Lambda implements Function0 {
        public static final InstanceFactory INSTANCE = new InstanceFactory();

        InstanceFactory() {
            super(0);
        }

        @Override
        public Object invoke() {
            return this.create();
        }

        public final RemoteConfigHelper create() {
            return new RemoteConfigHelper(null);
        }
    }

    public static void refreshConfigOf(RemoteConfigHelper helper, long cacheExpiration, int mask, Object marker) {
        // Bit 0 of mask replaces the given expiration with 0. For example, refreshConfigOf(h,
        // 3600, 1, null) refreshes with 0 and takes the plain fetch path, while mask 0 keeps 3600.
        // The marker is unused.
        if ((mask & 1) != 0) {
            cacheExpiration = 0L;
        }
        helper.refreshConfig(cacheExpiration);
    }

    public static final void fetchAndActivateOf(RemoteConfigHelper helper) {
        helper.fetchAndActivate();
    }

    public static final void setDefaultsOf(RemoteConfigHelper helper, int resId) {
        helper.setDefaults(resId);
    }

    public static final void fetchWithCacheExpirationOf(RemoteConfigHelper helper, long cacheExpiration) {
        helper.fetchWithCacheExpiration(cacheExpiration);
    }

    public static final FirebaseRemoteConfig getRemoteConfig(RemoteConfigHelper helper) {
        return helper.remoteConfig;
    }

    public static final Lazy getInstanceLazy() {
        return instanceLazy;
    }

    /**
     * Returns at once. Each call starts its own thread, and separate calls are not serialized.
     */
    public final void refreshConfig(final long cacheExpiration) {
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                // Defaults are set before the fetch, so every key in the XML has a value even when
                // the fetch fails.
                RemoteConfigHelper.setDefaultsOf(RemoteConfigHelper.this, R.xml.remote_config_defaults);
                // Only a positive expiration uses fetch(long); 0 or a negative value uses fetch()
                // with the library's default expiration.
                if (cacheExpiration > 0L) {
                    RemoteConfigHelper.fetchWithCacheExpirationOf(RemoteConfigHelper.this, cacheExpiration);
                } else {
                    RemoteConfigHelper.fetchAndActivateOf(RemoteConfigHelper.this);
                }
            }
        };
        new Thread(runnable).start();
    }

    private final void setDefaults(int resId) {
        this.remoteConfig.setDefaults(resId);
        // The parsed list is discarded. A malformed result_config is ignored here, so it cannot
        // end the refresh thread before the fetch.
        try {
            this.getResultConfigs();
        } catch (Exception e) {
        }
    }

    private final void fetchWithCacheExpiration(long cacheExpiration) {
        // The expiration is in seconds. A failed fetch leaves the active values untouched.
        this.remoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public final void onComplete(Task<Void> it) {
                if (it.isSuccessful()) {
                    RemoteConfigHelper.getRemoteConfig(RemoteConfigHelper.this).activateFetched();
                }

            }
        });
    }

    private final void fetchAndActivate() {
        // Works like fetchWithCacheExpiration but uses the client's default cache expiration.
        this.remoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public final void onComplete(Task<Void> it) {
                if (it.isSuccessful()) {
                    RemoteConfigHelper.getRemoteConfig(RemoteConfigHelper.this).activateFetched();
                }

            }
        });
    }

    public final String getPushConfigTest() {
        return this.remoteConfig.getString("push_config_test");
    }

    /**
     * Expects {"content":[...]}, where each element has string values for type, icon_url, title,
     * desc, bt_text and bt_url; a missing "content" or field throws JSONException. Two elements
     * give two cards in the same order. The list is empty only when both the remote string and the
     * fallback string are empty.
     */
    public final ArrayList<ResultCard> getResultConfigs() {
        try {
            ArrayList<ResultCard> cards = new ArrayList<>();
            String config = this.remoteConfig.getString("result_config");
            if (TextUtils.isEmpty(config)) {
                // An empty remote value, such as no fetch yet and no default for the key, falls
                // back to the bundled string resource.
                config = CleanBooster.instance().getString(R.string.result_config_default);
            }

            if (!TextUtils.isEmpty(config)) {
                JSONObject rootJson = new JSONObject(config);
                JSONArray contentArray = rootJson.getJSONArray("content");
                int size = contentArray.length();

                for(int i = 0; i < size; ++i) {
                        JSONObject json = contentArray.getJSONObject(i);
                        ResultCard resultCard = new ResultCard();
                        resultCard.setType(json.getString("type"));
                        resultCard.setIconUrl(json.getString("icon_url"));
                        resultCard.setTitle(json.getString("title"));
                        resultCard.setDesc(json.getString("desc"));
                        resultCard.setBtText(json.getString("bt_text"));
                        resultCard.setBtUrl(json.getString("bt_url"));
                        cards.add(resultCard);
                }
            }

            return cards;
        } catch (Throwable t) {
            // Rethrows the original exception, such as JSONException, unchanged. setDefaults
            // swallows it; other callers receive it.
            throw sneakyThrow(t);
        }
    }


    /**
     * A placement without a case, including UNKNOWN, yields the empty string. A null position
     * throws NullPointerException at the switch.
     */
    public final String getAdPositionConfig(AdPlacement position) {
        String value = "";
        switch(position) {
            case UNKNOWN:
                value = "";
                break;
            case RESULT_NATIVE_1:
                value = remoteConfig.getString("result_native_1");
                break;
            case RESULT_NATIVE_2:
                value = remoteConfig.getString("result_native_2");
                break;
            case DESKTOP_BOOSTER:
                value = remoteConfig.getString("desktop_booster");
                break;
            case SPACE_CLEANER:
                value = remoteConfig.getString("space_cleaner");
                break;
        }

        return value;
    }

    public final boolean isShowAd() {
        // Returns false when neither the defaults nor the fetched values hold show_ad.
        return this.remoteConfig.getBoolean("show_ad");
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable itself is thrown; the RuntimeException
        // return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    public static final Companion INSTANCE;
    private static final Lazy instanceLazy;

    static {
        INSTANCE = new Companion(null);
        // SYNCHRONIZED ensures that concurrent first calls to getInstance build only one helper.
        instanceLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, InstanceFactory.INSTANCE);
    }

}
