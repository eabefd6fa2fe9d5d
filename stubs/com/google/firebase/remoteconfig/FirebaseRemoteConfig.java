// Stand-in for Firebase's com.google.firebase.remoteconfig.FirebaseRemoteConfig (legacy API:
// fetch/activateFetched). The console is a file here: the system property
// "remoteconfig.published" names a file in the <defaultsMap><entry><key/><value/></entry></defaultsMap>
// format of the app's defaults resource, and fetch() reads the values published there (none when the
// property or the file is missing). activateFetched() makes the last fetch active; reads answer the
// active value, then the defaults set through setDefaults(xmlResId).
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";

    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static final Pattern TRUE_PATTERN = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    /** Replaced as a whole, never changed in place, so readers on other threads see a full map. */
    private volatile Map<String, String> defaults = Collections.emptyMap();
    private volatile Map<String, String> active = Collections.emptyMap();
    /** The values of the last fetch not yet activated; null when there is none. */
    private volatile Map<String, String> fetched;
    private volatile FirebaseRemoteConfigSettings settings =
            new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        // Creates the instance on first call without any FirebaseApp, unlike the library, whose
        // getInstance throws IllegalStateException when no FirebaseApp is initialized.
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        // Stored but never read in this stub, so developer mode changes nothing here, whereas the
        // library uses these settings to throttle fetches.
        this.settings = settings;
    }

    /** Replaces the defaults with the entries of the given XML resource. */
    public void setDefaults(int resourceId) {
        Context context = applicationContext();
        if (context == null) {
            Log.w(TAG, "No application context; defaults not set");
            return;
        }
        Map<String, String> parsed = new HashMap<>();
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(resourceId);
            readDefaults(parser, parsed);
        } catch (Resources.NotFoundException | XmlPullParserException | IOException e) {
            Log.e(TAG, "Could not read defaults from resource " + resourceId, e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        defaults = Collections.unmodifiableMap(parsed);
    }

    /** Reads each entry's key and value text; an entry missing either is skipped. */
    private static void readDefaults(XmlPullParser parser, Map<String, String> into)
            throws XmlPullParserException, IOException {
        String tag = null;
        String key = null;
        String value = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
                if ("entry".equals(tag)) {
                    key = null;
                    value = null;
                } else if ("key".equals(tag)) {
                    key = "";
                } else if ("value".equals(tag)) {
                    value = "";
                }
            } else if (event == XmlPullParser.TEXT) {
                if ("key".equals(tag)) {
                    key += parser.getText();
                } else if ("value".equals(tag)) {
                    value += parser.getText();
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("entry".equals(parser.getName())) {
                    if (key != null && !key.isEmpty() && value != null) {
                        into.put(key, value);
                    } else {
                        Log.w(TAG, "Skipped a defaults entry without key or value");
                    }
                    key = null;
                    value = null;
                }
                tag = null;
            }
        }
    }

    /** The app's Context, as Firebase itself would get it from FirebaseApp. */
    private static Context applicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "Could not get the application", e);
            return null;
        }
    }

    /** Reads the published values; a missing setting or file publishes none. */
    public Task<Void> fetch() {
        // Reads the file on the calling thread and returns a task that is already complete, unlike
        // the library, which fetches over the network and completes its task later.
        Map<String, String> values = new HashMap<>();
        String path = System.getProperty("remoteconfig.published");
        if (path != null && new File(path).isFile()) {
            try (Reader reader = new FileReader(path)) {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(reader);
                readDefaults(parser, values);
            } catch (XmlPullParserException | IOException e) {
                Log.e(TAG, "Could not read the published values from " + path, e);
            }
        }
        fetched = Collections.unmodifiableMap(values);
        return new CompletedTask();
    }

    /**
     * The expiration is ignored and the file is read on every call, whereas the library answers
     * from its cache while the cached values are younger than this many seconds.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return fetch();
    }

    /** Makes the last fetch's values active; false when there is no fetch left to activate. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    private String value(String key) {
        String value = active.get(key);
        return value != null ? value : defaults.get(key);
    }

    public String getString(String key) {
        String value = value(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }

    public boolean getBoolean(String key) {
        String value = value(key);
        return value != null ? TRUE_PATTERN.matcher(value).matches() : DEFAULT_VALUE_FOR_BOOLEAN;
    }

    /** A fetch that has already finished successfully. */
    private static final class CompletedTask extends Task<Void> {
        @Override
        public boolean isSuccessful() {
            return true;
        }

        @Override
        public Task<Void> addOnCompleteListener(OnCompleteListener<Void> listener) {
            // Calls the listener at once on the caller's thread, whereas the library's Task
            // delivers to the main thread.
            listener.onComplete(this);
            return this;
        }
    }
}
