/*
 * Entry points cast payload to the object their branch needs, so each kind must be constructed
 * with the payload type its branch expects. runGuarded does store maintenance inside database
 * transactions. apply either groups cursor rows into a map or performs a gzipped JSON POST upload.
 * mapResult turns a finished registration task into a token string or an IOException.
 * handleCompletion reacts to finished tasks, including the splash-screen version check that either
 * shows an update dialog or moves on to MainActivity, and checked exceptions from apply and
 * mapResult leave unchanged through rethrow.
 */
package app.webview;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import async.AsyncExecutionException;
import async.AsyncResult;
import async.AsyncResultImpl;
import async.CompletionCallback;
import async.ResultMapper;
import async.SuccessCallback;
import async.SuccessChain;

import backend.HttpUploadBackend;
import backend.UploadRequest;
import backend.UploadResponse;

import checks.Checks;

import codec.PayloadFormat;

import com.zalravo.tonteacher.MainActivity;
import com.zalravo.tonteacher.R;
import com.zalravo.tonteacher.Splash;
import com.google.android.gms.internal.measurement.g4;

import common.MessageJob;
import common.MetricsBuilder;
import common.RuntimeChecks;
import common.WakefulIntents;

import config.RemoteSettings;

import encoding.EncodeException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ScheduledFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import metrics.ClientMetrics;

import org.json.JSONObject;

import queries.StoreQuery;

import response.ServerReply;

import rpc.RegistrationRpc;

import scheduling.EventUploader;
import scheduling.StartupScheduler;

import steps.TransactionStep;

import store.CleanupTask;
import store.EventDatabase;
import store.MetadataEntry;
import store.StoreFunction;
import store.StoreOperation;

import sync.GuardedBlock;

import transport.DeliveryContext;

import values.WrappedValue;

// One callback class for several unrelated jobs; "kind" selects the behaviour.
public final class DispatchCallback implements SuccessCallback, CompletionCallback, GuardedBlock, StoreFunction, ResultMapper, SuccessChain {
    /**
     * Only runGuarded, apply and handleCompletion switch on this; chain, mapResult and
     * handleSuccess ignore it and each have a single behaviour.
     */
    public final int kind;
    public final Object payload;

    public DispatchCallback(final int kind, final Object payload) {
        this.kind = kind;
        this.payload = payload;
    }
    
    @Override
    public final Object runGuarded() {
        final int kind = this.kind;
        final Object payload = this.payload;
        switch (kind) {
            case 3: {
                final EventDatabase store = (EventDatabase)payload;
                // CleanupTask is given the current time minus the retention window; for example,
                // now 10,000,000 ms with retention 7,000,000 ms gives a cutoff of 3,000,000 ms.
                final long cutoff = store.clock.now() - store.settings.retentionMillis;
                // runInTransaction must return a non-null Integer here, because unboxing a null
                // throws NullPointerException.
                return ((Integer)store.runInTransaction(new CleanupTask(store, cutoff))).intValue();
            }
            case 4: {
                final EventDatabase store = ((EventUploader)payload).store;
                store.runInTransaction(new StoreOperation(store, 0));
                return null;
            }
            case 5: {
                final EventDatabase store = (EventDatabase)payload;
                final MetricsBuilder builder = new MetricsBuilder(3);
                final HashMap hashMap = new HashMap();
                final SQLiteDatabase database = store.database();
                // The transaction is managed by hand. setTransactionSuccessful is reached only
                // when the query returns normally, and the finally block always ends the
                // transaction, so a throwing query leaves it rolled back.
                database.beginTransaction();
                try {
                    // StoreQuery receives the empty map and the builder along with the rows of log
                    // source, reason and dropped count, and its result is returned as
                    // ClientMetrics.
                    final ClientMetrics metrics = (ClientMetrics)EventDatabase.withCursor(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new StoreQuery(store, hashMap, builder, 3));
                    database.setTransactionSuccessful();
                    return metrics;
                }
                finally {
                    database.endTransaction();
                }
            }
            default: {
                final StartupScheduler startup = (StartupScheduler)payload;
                final EventDatabase store = startup.store;
                // Each DeliveryContext returned by TransactionStep(4) gets its own schedule call
                // with the arguments 1 and false; an empty result schedules nothing.
                for (final DeliveryContext context : (Iterable<DeliveryContext>)store.runInTransaction(new TransactionStep(4))) {
                    startup.scheduler.schedule(context, 1, false);
                }
                return null;
            }
        }
    }
    
    @Override
    public final Object apply(final Object o) {
        try {
            final int kind = this.kind;
            final Object payload = this.payload;
            switch (kind) {
                default: {
                    // The payload map is filled in place and null is returned, so callers read the
                    // grouping from their own map.
                    final Map map = (Map)payload;
                    final Cursor cursor = (Cursor)o;
                    final PayloadFormat format = EventDatabase.DEFAULT_FORMAT;
                    while (cursor.moveToNext()) {
                        final long key = cursor.getLong(0);
                        Set set;
                        // Keys are boxed Long values, so lookups must use Long. Rows sharing a
                        // column-0 key share one set, created the first time the key appears; for
                        // example, rows (7,a,b) and (7,c,d) give key 7 a set holding two entries.
                        if ((set = (Set)map.get(key)) == null) {
                            set = new HashSet();
                            map.put(key, set);
                        }
                        set.add(new MetadataEntry(cursor.getString(1), cursor.getString(2)));
                    }
                    return null;
                }
                case 2: {
                    final HttpUploadBackend backend = (HttpUploadBackend)payload;
                    final UploadRequest request = (UploadRequest)o;
                    final URL url = request.url;
                    final String tag = g4.i("CctTransportBackend");
                    if (Log.isLoggable(tag, Log.INFO)) {
                        Log.i(tag, String.format("Making request to: %s", url));
                    }
                    // Everything is configured before getOutputStream, because HttpURLConnection
                    // rejects request property changes once connected.
                    final HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                    httpURLConnection.setConnectTimeout(30000);
                    httpURLConnection.setReadTimeout(backend.readTimeout);
                    httpURLConnection.setDoOutput(true);
                    // With automatic redirects off, the redirect branch below can return the
                    // Location URL to the caller instead.
                    httpURLConnection.setInstanceFollowRedirects(false);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.8"));
                    httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                    final String apiKey = request.apiKey;
                    if (apiKey != null) {
                        httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
                    }
                    // Getting the output stream opens the connection, so connect and DNS failures
                    // land in the first catch. Resources close in reverse order, gzip before the
                    // raw stream, so the gzip trailer is written before the response is read.
                    try (final OutputStream outputStream = httpURLConnection.getOutputStream();
                         final OutputStream gzipOutputStream = new GZIPOutputStream(outputStream)) {
                        backend.encoder.writeTo(request.body, new BufferedWriter(new OutputStreamWriter(gzipOutputStream)));
                    }
                    catch (ConnectException | UnknownHostException ex) {
                        g4.f("CctTransportBackend", "Couldn't open connection, returning with 500", ex);
                        return new UploadResponse(500, null, 0L);
                    }
                    catch (EncodeException | IOException ex) {
                        g4.f("CctTransportBackend", "Couldn't encode request, returning with 400", ex);
                        return new UploadResponse(400, null, 0L);
                    }
                    // getResponseCode blocks for the reply; an IOException from it is not caught
                    // here and leaves through the outer catch unchanged.
                    final int responseCode = httpURLConnection.getResponseCode();
                    final String statusTag = g4.i("CctTransportBackend");
                    if (Log.isLoggable(statusTag, Log.INFO)) {
                        Log.i(statusTag, String.format("Status Code: %d", responseCode));
                    }
                    g4.d(httpURLConnection.getHeaderField("Content-Type"), "CctTransportBackend", "Content-Type: %s");
                    g4.d(httpURLConnection.getHeaderField("Content-Encoding"), "CctTransportBackend", "Content-Encoding: %s");
                    // Redirects return the Location header as the new target with zero wait; 303
                    // and 308 are not in this list and take the non-200 path.
                    if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
                        final String headerField = httpURLConnection.getHeaderField("Location");
                        return new UploadResponse(responseCode, new URL(headerField), 0L);
                    }
                    // Any other non-200 code, for example 404 or 503, returns with no URL and zero
                    // wait, and the body is never read.
                    if (responseCode != 200) {
                        return new UploadResponse(responseCode, null, 0L);
                    }
                    try (final InputStream inputStream = httpURLConnection.getInputStream();
                         final InputStream responseStream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream) {
                        final long waitMillis = ServerReply.parse(new BufferedReader(new InputStreamReader(responseStream))).waitMillis;
                        return new UploadResponse(responseCode, null, waitMillis);
                    }
                }
            }
        }
        catch (Throwable throwable) {
            // rethrow passes checked exceptions such as IOException to the caller without
            // wrapping.
            throw rethrow(throwable);
        }
    }
    
    @Override
    public final AsyncResultImpl chain(final Object o) {
        // The incoming argument is ignored; the returned task is already complete with the payload
        // value.
        final WrappedValue value = (WrappedValue)this.payload;
        return RuntimeChecks.completedTask(value);
    }
    
    @Override
    public final Object mapResult(final AsyncResult pending) {
        try {
            ((RegistrationRpc)this.payload).getClass();
            final AsyncResultImpl impl = (AsyncResultImpl)pending;
            final Object value;
            // Reading under the task's lock gives a consistent view of complete, canceled, failure
            // and result. Calling this before completion fails requireState.
            synchronized (impl.lock) {
                Checks.requireState("Task is not yet complete", impl.complete);
                if (impl.canceled) {
                    throw new CancellationException("Task is already canceled.");
                }
                // An IOException failure propagates as it is, keeping its message; any other
                // failure is wrapped in AsyncExecutionException.
                if (impl.failure instanceof IOException) {
                    throw (IOException)impl.failure;
                }
                final Exception failure = impl.failure;
                if (failure != null) {
                    throw new AsyncExecutionException(failure);
                }
                value = impl.result;
            }
            final Bundle bundle = (Bundle)value;
            if (bundle == null) {
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
            String s;
            // Lookup order is registration_id, then unregistered, then error. For example, a
            // bundle holding only error="TIMEOUT" throws IOException("TIMEOUT"), error="RST"
            // becomes INSTANCE_ID_RESET, and a bundle with none of the three logs a warning and
            // throws SERVICE_NOT_AVAILABLE.
            if ((s = bundle.getString("registration_id")) == null) {
                if ((s = bundle.getString("unregistered")) == null) {
                    s = bundle.getString("error");
                    if ("RST".equals(s)) {
                        throw new IOException("INSTANCE_ID_RESET");
                    }
                    if (s != null) {
                        throw new IOException(s);
                    }
                    Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }
            }
            return s;
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }
    
    @Override
    public final void handleCompletion(final AsyncResult task) {
        final int kind = this.kind;
        final Object payload = this.payload;
        switch (kind) {
            default: {
                ((ScheduledFuture)payload).cancel(false);
                return;
            }
            case 12: {
                ((MessageJob)payload).completion.complete(null);
                return;
            }
            case 11: {
                WakefulIntents.complete((Intent)payload);
                return;
            }
            case 1: {
                final Splash splash = (Splash)payload;
                Intrinsics.checkNotNullParameter(splash, "this$0");
                Intrinsics.checkNotNullParameter(task, "task");
                int hasLink = 0;
                // When the task did not succeed nothing happens: no dialog is shown, and Splash is
                // neither advanced nor finished.
                if (task.succeeded()) {
                    final RemoteSettings settings = splash.settings;
                    Intrinsics.checkNotNull(settings);
                    settings.refresh();
                    // The setting should hold a JSON object with string fields version, minVersion
                    // and url. Malformed JSON or a missing field makes JSONObject throw
                    // JSONException, which the catch below handles.
                    final String versionJson = settings.values.valueFor("teacher_version_android");
                    Log.e("Version", versionJson);
                    try {
                        final JSONObject jsonObject = new JSONObject(versionJson);
                        final String latestVersion = jsonObject.getString("version");
                        final String minVersion = jsonObject.getString("minVersion");
                        final String updateUrl = jsonObject.getString("url");
                        // A NameNotFoundException from this package lookup is also caught below
                        // and leads to the same MainActivity start.
                        final String versionName = splash.context().getPackageManager().getPackageInfo(splash.context().getPackageName(), 0).versionName;
                        Intrinsics.checkNotNullExpressionValue(versionName, "context.packageManager.g\u2026ckageName, 0).versionName");
                        Log.d("ttest", "myVersionCode : " + versionName + ", versionCode : " + latestVersion + ", minVersionCode : " + minVersion);
                        Intrinsics.checkNotNullExpressionValue(minVersion, "minVersionCode");
                        Log.d("ttest", "versionCompare myVersionCode minVersionCode : " + RuntimeChecks.compareVersions(versionName, minVersion));
                        Intrinsics.checkNotNullExpressionValue(latestVersion, "versionCode");
                        Log.d("ttest", "versionCompare myVersionCode versionCode : " + RuntimeChecks.compareVersions(versionName, latestVersion));
                        AlertDialog.Builder builder;
                        // The minVersion comparison is checked first, so when both comparisons
                        // return 1 the non-dismissable dialog wins. hasLink is still 0 at this
                        // point, so the listener gets mode 0, which opens the URL and finishes
                        // Splash.
                        if (RuntimeChecks.compareVersions(versionName, minVersion) == 1) {
                            builder = new AlertDialog.Builder(splash.context());
                            builder.setMessage(splash.getString(R.string.updateImportant));
                            builder.setCancelable(false);
                            builder.setPositiveButton(splash.getString(R.string.updateConfirm), new UrlDialogClickListener(splash, updateUrl, hasLink));
                            builder.setCancelable(false);
                        }
                        else if (RuntimeChecks.compareVersions(versionName, latestVersion) == 1) {
                            builder = new AlertDialog.Builder(splash.context());
                            builder.setMessage(splash.getString(R.string.update));
                            builder.setCancelable(false);
                            builder.setPositiveButton(splash.getString(R.string.updateNow), new UrlDialogClickListener(splash, updateUrl, 1));
                            builder.setNegativeButton(splash.getString(R.string.updateLater), new SplashDialogListener(splash, 1));
                        }
                        else {
                            // Neither comparison returned 1, so Splash moves straight to
                            // MainActivity and returns before builder.show().
                            final Intent intent = new Intent(splash.context(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            if (!Intrinsics.areEqual(splash.deepLinkUrl, "")) {
                                intent.putExtra("url", splash.deepLinkUrl);
                            }
                            final Bundle extras = splash.getIntent().getExtras();
                            // hasLink is reused as a flag for a link extra on the launching
                            // intent, which is then copied as a string onto the MainActivity
                            // intent.
                            if (extras != null && extras.containsKey("link")) {
                                hasLink = 1;
                            }
                            if (hasLink != 0) {
                                final Bundle extras2 = splash.getIntent().getExtras();
                                if (extras2 != null) {
                                    intent.putExtra("link", extras2.getString("link"));
                                }
                            }
                            // Calling finish() after startActivity takes Splash off the back
                            // stack, so Back does not return to it.
                            splash.startActivity(intent);
                            splash.finish();
                            return;
                        }
                        // This line is reached only from the two dialog branches, both of which
                        // assign builder.
                        builder.show();
                    }
                    catch (Exception ex) {
                        // Any parse or lookup failure falls back to the same navigation as the
                        // no-update branch, so a bad setting does not leave the user on the splash
                        // screen.
                        ex.printStackTrace();
                        final Intent intent2 = new Intent(splash.context(), MainActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        if (!Intrinsics.areEqual(splash.deepLinkUrl, "")) {
                            intent2.putExtra("url", splash.deepLinkUrl);
                        }
                        final Bundle extras3 = splash.getIntent().getExtras();
                        if (extras3 != null && extras3.containsKey("link")) {
                            hasLink = 1;
                        }
                        if (hasLink != 0) {
                            final Bundle extras4 = splash.getIntent().getExtras();
                            if (extras4 != null) {
                                intent2.putExtra("link", extras4.getString("link"));
                            }
                        }
                        splash.startActivity(intent2);
                        splash.finish();
                    }
                }
            }
        }
    }
    
    @Override
    public final void handleSuccess(final Object o) {
        // Passes the success value to the wrapped function and discards its return value.
        final Function1 function = (Function1)this.payload;
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        function.invoke(o);
    }
    
    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged. T is
        // inferred as RuntimeException at call sites, and the return type lets callers write throw
        // rethrow(t) to satisfy the compiler's flow checks.
        throw (T)t;
    }
}
