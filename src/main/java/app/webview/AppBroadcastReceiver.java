/*
 * Shows a toast when DownloadManager reports that the download whose id MainActivity keeps in
 * pendingDownloadId has finished; broadcasts for any other download are ignored.
 */
package app.webview;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zalravo.tonteacher.MainActivity;
import com.zalravo.tonteacher.R;

/** Reports the end of the download that PermissionResultCallback handed to DownloadManager. */
public final class AppBroadcastReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public AppBroadcastReceiver(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // A broadcast without the extra yields -1, which never matches, because -1 is also the
        // value that means no download is pending.
        final long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (id != -1 && id == activity.pendingDownloadId) {
            // Clearing the id first means a repeated broadcast for the same download shows no
            // second toast.
            activity.pendingDownloadId = -1;
            Toast.makeText(context, R.string.download_complete, Toast.LENGTH_SHORT).show();
        }
    }
}
