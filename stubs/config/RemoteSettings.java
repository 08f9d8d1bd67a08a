// Stand-in for the remote-config client: it fetches a JSON object of settings over HTTP from the
// server stand-in (stubs/remote-settings, README) and activates it on refresh().
package config;

import android.util.Log;

import async.AsyncResult;
import async.AsyncResultImpl;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class RemoteSettings {
    public final Values values = new Values();
    private final String url;
    private volatile JSONObject fetched;

    public RemoteSettings(final String url) {
        this.url = url;
    }

    /** Fetches the settings off the main thread; the task fails when the server can't be read. */
    public AsyncResult fetch() {
        final AsyncResultImpl task = new AsyncResultImpl();
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                fetched = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                task.complete(null);
            } catch (Exception ex) {
                Log.w("RemoteSettings", "fetch failed: " + url, ex);
                task.fail(ex);
            }
        }).start();
        return task;
    }

    /** Makes the last fetched settings the active ones. */
    public void refresh() {
        if (fetched != null) {
            values.active = fetched;
        }
    }

    public static final class Values {
        private volatile JSONObject active = new JSONObject();

        /** The active value of key as a string, "" when it is not set. */
        public String valueFor(final String key) {
            return active.optString(key, "");
        }
    }
}
