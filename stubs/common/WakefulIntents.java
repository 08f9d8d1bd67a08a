// Stand-in for the push SDK's wakeful intents: a partial wake lock held from acquire() until
// complete() for the same intent.
package common;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

public final class WakefulIntents {
    private static final String EXTRA_ID = "wakeful_id";
    private static final Map<Integer, PowerManager.WakeLock> LOCKS = new HashMap<>();
    private static int nextId = 1;

    public static synchronized Intent acquire(final Context context, final Intent intent) {
        final PowerManager.WakeLock lock = context.getSystemService(PowerManager.class)
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeful:" + nextId);
        lock.acquire(60_000L);
        LOCKS.put(nextId, lock);
        return intent.putExtra(EXTRA_ID, nextId++);
    }

    /** Releases the wake lock held for intent; false when none is. */
    public static synchronized boolean complete(final Intent intent) {
        final PowerManager.WakeLock lock = LOCKS.remove(intent.getIntExtra(EXTRA_ID, 0));
        if (lock == null) {
            return false;
        }
        lock.release();
        return true;
    }
}
