/*
 * Carries on once the user answers a permission request made for a file input, a camera capture or
 * a download. If granted, it starts the picker (request 1), the camera (request 2) or a
 * DownloadManager job whose id AppBroadcastReceiver later matches. If refused, or if the camera
 * file can't be made, it answers the page's pending file input with null. It reads state that
 * CustomWebChromeClient and MainActivity left on the activity: fileChooserParams,
 * isUploadMultiple, filePathCallback and pendingUrl.
 */
package app.webview;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.URLUtil;

import androidx.activity.result.ActivityResultCallback;

import com.zalravo.tonteacher.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

/** The answer to a permission request; mode 0 opens the file picker, 1 the camera, 2 the download. */
public final class PermissionResultCallback implements ActivityResultCallback<Map<String, Boolean>> {
    public final MainActivity activity;
    public final int mode;

    public PermissionResultCallback(final MainActivity activity, final int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onActivityResult(final Map<String, Boolean> result) {
        final MainActivity activity = this.activity;
        // Every asked permission must be granted: {camera: true, storage: false} is a refusal. An
        // empty map, which the permission contract gives when the request is cancelled, counts as
        // refused too.
        final boolean granted = !result.isEmpty() && !result.containsValue(false);
        if (granted) {
            try {
                switch (mode) {
                    case 0: {
                        final Intent intent = activity.fileChooserParams.createIntent();
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, activity.isUploadMultiple);
                        // Request code 1 is the picker result the activity matches in
                        // onActivityResult.
                        activity.startActivityForResult(intent, 1);
                        return;
                    }
                    case 1: {
                        // The camera writes into the file that onActivityResult's request 2 reads back.
                        final boolean video = Arrays.toString(activity.fileChooserParams.getAcceptTypes()).contains("video");
                        final File file = video ? activity.createVideoFile() : activity.createImageFile();
                        final Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        activity.startActivityForResult(intent, 2);
                        return;
                    }
                    // Any mode other than 0 and 1 downloads pendingUrl into the public Downloads
                    // folder, under a file name that URLUtil guesses from the URL.
                    default: {
                        final String url = activity.pendingUrl;
                        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, null, null));
                        // The enqueued id is kept so AppBroadcastReceiver can pick out this
                        // download's completion broadcast.
                        activity.pendingDownloadId = ((DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                        return;
                    }
                }
            }
            catch (IOException ex) {
                // Only the camera file creation throws IOException here; after it, control falls
                // through to the null answer below.
                ex.printStackTrace();
            }
        }
        // A refused chooser or camera, or no file for the camera: the page's file input gets null
        // and can ask again. A refused download changes nothing.
        if (mode != 2 && activity.filePathCallback != null) {
            activity.filePathCallback.onReceiveValue(null);
            activity.filePathCallback = null;
        }
    }
}
