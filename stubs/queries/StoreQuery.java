// Stand-in for the SDK's event store: reads the dropped-event rows into ClientMetrics.
package queries;

import android.database.Cursor;

import common.MetricsBuilder;

import java.util.HashMap;
import java.util.Map;

import store.EventDatabase;
import store.StoreFunction;

public final class StoreQuery implements StoreFunction {
    public final EventDatabase store;
    public final Map<String, Map<Integer, Long>> bySource;
    public final MetricsBuilder builder;
    public final int mode;

    public StoreQuery(final EventDatabase store, final Map<String, Map<Integer, Long>> bySource, final MetricsBuilder builder, final int mode) {
        this.store = store;
        this.bySource = bySource;
        this.builder = builder;
        this.mode = mode;
    }

    /** Rows of (log_source, reason, events_dropped_count): per source, each reason with its count. */
    @Override
    public Object apply(final Object input) {
        final Cursor cursor = (Cursor)input;
        while (cursor.moveToNext()) {
            bySource.computeIfAbsent(cursor.getString(0), source -> new HashMap<>())
                    .merge(cursor.getInt(1), cursor.getLong(2), Long::sum);
        }
        return builder.build(bySource);
    }
}
