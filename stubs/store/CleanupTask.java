// Stand-in for the SDK's event store: deletes the events older than the cutoff and counts them.
package store;

import android.database.sqlite.SQLiteDatabase;

public final class CleanupTask implements StoreFunction {
    public final EventDatabase store;
    public final long cutoff;

    public CleanupTask(final EventDatabase store, final long cutoff) {
        this.store = store;
        this.cutoff = cutoff;
    }

    @Override
    public Object apply(final Object db) {
        return ((SQLiteDatabase)db).delete("events", "timestamp_ms < ?", new String[] { Long.toString(cutoff) });
    }
}
