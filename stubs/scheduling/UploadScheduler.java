// Stand-in for the SDK's scheduling: hands an upload to the platform's AlarmManager.
package scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import transport.DeliveryContext;

public final class UploadScheduler {
    public static final String ACTION_UPLOAD = "scheduling.UPLOAD";
    public final Context context;

    public UploadScheduler(final Context context) {
        this.context = context;
    }

    /** Schedules the upload of context's events, 30 s per attempt from now; force replaces one already scheduled. */
    public void schedule(final DeliveryContext delivery, final int attempt, final boolean force) {
        final Intent intent = new Intent(ACTION_UPLOAD).setPackage(context.getPackageName())
                .putExtra("backendName", delivery.backendName())
                .putExtra("priority", delivery.priority())
                .putExtra("attemptNumber", attempt);
        final int requestCode = delivery.backendName().hashCode() * 31 + delivery.priority();
        if (!force && PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) {
            return;
        }
        final PendingIntent operation = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        context.getSystemService(AlarmManager.class).set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 30_000L * attempt, operation);
    }
}
