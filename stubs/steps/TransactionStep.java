// Stand-in for the SDK's event store: mode 4 reads every delivery context.
package steps;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import store.StoreFunction;

import transport.DeliveryContext;

public final class TransactionStep implements StoreFunction {
    public final int mode;

    public TransactionStep(final int mode) {
        this.mode = mode;
    }

    @Override
    public Object apply(final Object db) {
        final List<DeliveryContext> contexts = new ArrayList<>();
        try (Cursor cursor = ((SQLiteDatabase)db).rawQuery("SELECT backend_name, priority FROM transport_contexts", new String[0])) {
            while (cursor.moveToNext()) {
                contexts.add(new DeliveryContext(cursor.getString(0), cursor.getInt(1)));
            }
        }
        return contexts;
    }
}
