// Stand-in for the analytics SDK's event store (SDK internals): a SQLite database with the plainest
// schema that its steps query.
package store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import codec.PayloadFormat;

import time.TimeSource;

public final class EventDatabase extends SQLiteOpenHelper {
    public static final PayloadFormat DEFAULT_FORMAT = new PayloadFormat("json");
    public final TimeSource clock;
    public final Settings settings;

    public EventDatabase(final Context context, final TimeSource clock, final long retentionMillis) {
        super(context, "events.db", null, 1);
        this.clock = clock;
        this.settings = new Settings(retentionMillis);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, timestamp_ms INTEGER NOT NULL, payload BLOB)");
        db.execSQL("CREATE TABLE event_metadata (event_id INTEGER NOT NULL, name TEXT NOT NULL, value TEXT)");
        db.execSQL("CREATE TABLE transport_contexts (backend_name TEXT NOT NULL, priority INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, events_dropped_count INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    public SQLiteDatabase database() {
        return getWritableDatabase();
    }

    /** Runs function on the database in one transaction, committed only when it returns. */
    public Object runInTransaction(final StoreFunction function) {
        final SQLiteDatabase db = database();
        db.beginTransaction();
        try {
            final Object result = function.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    public static Object withCursor(final Cursor cursor, final StoreFunction function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    public static final class Settings {
        public final long retentionMillis;

        Settings(final long retentionMillis) {
            this.retentionMillis = retentionMillis;
        }
    }
}
