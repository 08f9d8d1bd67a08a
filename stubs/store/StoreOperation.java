// Stand-in for the SDK's event store: mode 0 clears the dropped-event counts once they were sent.
package store;

import android.database.sqlite.SQLiteDatabase;

public final class StoreOperation implements StoreFunction {
    public final EventDatabase store;
    public final int mode;

    public StoreOperation(final EventDatabase store, final int mode) {
        this.store = store;
        this.mode = mode;
    }

    @Override
    public Object apply(final Object db) {
        ((SQLiteDatabase)db).delete("log_event_dropped", null, null);
        return null;
    }
}
