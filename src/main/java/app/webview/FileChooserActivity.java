/*
 * Base activity that holds the state WebView uploads and downloads share across asynchronous
 * steps. A chooser or camera request records filePathCallback and related flags, then a permission
 * launcher or a started activity runs. onActivityResult delivers URIs back to the callback and
 * clears that state. The activity registers a receiver for DownloadManager completion while it
 * lives and builds permission lists per API level. It casts itself to MainActivity when creating
 * its launchers and receiver, so only MainActivity can extend it without a ClassCastException.
 */
package app.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.zalravo.tonteacher.MainActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

import prefs.CustomPreferences;

public abstract class FileChooserActivity extends ComponentActivity {

    public WebChromeClient.FileChooserParams fileChooserParams;
    /**
     * Absolute path of the last file created for camera capture; request code 2 in
     * onActivityResult turns it into the result URI and then resets it to "".
     */
    public String cameraFilePath;
    public CustomPreferences preferences;
    /**
     * Selects the multi-select branch in onActivityResult and is reset to false after every
     * result.
     */
    public boolean isUploadMultiple = false;
    public boolean pendingFileChooser = false;
    public boolean pendingMediaPermission = false;
    /**
     * WebView callback for the current chooser request; every branch of onActivityResult answers
     * it when set, then drops it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public boolean pendingCameraCapture = false;
    public Uri pendingUri;
    /**
     * Download target stored by AppWebViewClient before the storage permission request; empty when
     * nothing is pending.
     */
    public String pendingUrl = "";
    public long pendingDownloadId = -1;

    public final String[] cameraPermissions = new String[]{
            Manifest.permission.CAMERA
    };

    /**
     * Download permissions differ by API level: 34+ asks for image and video reads plus partial
     * visual selection, 33 for image and video reads, 29 to 32 for external read only, and 28 and
     * below for external read and write.
     */
    public final String[] storagePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? new String[]{
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
    } : Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO
    } : Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    } : new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Same levels as storagePermissions, except that API 28 and below ask only for external read;
     * no level requests write access.
     */
    public final String[] mediaPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? new String[]{
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
    } : Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO
    } : new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Launchers are registered as field initializers, because registerForActivityResult throws
     * once the lifecycle reaches STARTED. All three share PermissionResultCallback, with distinct
     * modes 0, 1 and 2.
     */
    public final ActivityResultLauncher<String[]> fileChooserLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    new PermissionResultCallback((MainActivity) this, 0));

    public final ActivityResultLauncher<String[]> cameraLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    new PermissionResultCallback((MainActivity) this, 1));

    /**
     * Mode 2 serves the storage request that AppWebViewClient launches for /download links.
     */
    public final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    new PermissionResultCallback((MainActivity) this, 2));

    /**
     * Created once per activity so the same instance can be unregistered in onDestroy.
     */
    public final AppBroadcastReceiver downloadReceiver = new AppBroadcastReceiver((MainActivity) this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // On API 33+ the export flag must be stated; RECEIVER_NOT_EXPORTED limits delivery to the
        // system and this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, intentFilter);
        }

        // Created after super.onCreate because it needs this activity as context; WebAppBridge
        // throws if it is still null.
        preferences = new CustomPreferences(this);
    }

    @SuppressLint("SimpleDateFormat")
    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The timestamp prefix plus the random part createTempFile adds keeps names unique, even
        // for two captures in the same second, e.g. JPEG_yyyyMMdd_HHmmss_ followed by digits and
        // .jpg.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is unavailable, so this throws
        // instead of creating the file somewhere else.
        Intrinsics.checkNotNull(storageDir);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // onActivityResult builds the capture's result URI from this path rather than from the
        // returned intent.
        cameraFilePath = image.getAbsolutePath();
        return image;
    }

    @SuppressLint("SimpleDateFormat")
    public final File createVideoFile() throws IOException {
        // Create a video file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String videoFileName = "MP4_" + timeStamp + "_";
        // Videos go to the same pictures directory with an MP4_ prefix and .mp4 suffix, and their
        // path replaces any earlier camera path.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        Intrinsics.checkNotNull(storageDir);
        File video = File.createTempFile(
                videoFileName,
                ".mp4",
                storageDir
        );

        cameraFilePath = video.getAbsolutePath();
        return video;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ttest", "onActivityResult start requestCode: " + requestCode + " , resultCode : " + resultCode + ", resultCode == RESULT_OK : " + (resultCode == RESULT_OK) + " ");

        // Request code 1 is the chooser and 2 the camera capture; only RESULT_OK reaches these
        // branches, and every other result falls to the final else.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Log.d("ttest", "onActivityResult 2222 isUploadMultiple : " + isUploadMultiple + ", data?.clipData : " + (data != null ? data.getClipData() : null) + ", itemCount : " + (data != null && data.getClipData() != null ? data.getClipData().getItemCount() : null));

            if (filePathCallback != null) {

                ArrayList<Uri> resultList = new ArrayList<>();

                if (isUploadMultiple) {
                    // support multi selection
                    if ((data != null ? data.getClipData() : null) != null) {
                        ClipData clipData = data.getClipData();
                        if (clipData != null) {
                            int itemCount = clipData.getItemCount();
                            for (int i = 0; i < itemCount; i++) {
                                resultList.add(clipData.getItemAt(i).getUri());
                            }
                        }

                        filePathCallback.onReceiveValue(resultList.toArray(new Uri[0]));

                    } else
                        filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));

                } else {
                    if (data != null) {
                        ClipData clipData = data.getClipData();
                        if (clipData != null) {
                            int itemCount = clipData.getItemCount();
                            for (int i = 0; i < itemCount; i++) {
                                Log.d("ttest", "uri.path : " + clipData.getItemAt(i).getUri().getPath());

                                resultList.add(clipData.getItemAt(i).getUri());
                            }
                        }
                    }
                    // Single-select answers with whatever FileChooserParams.parseResult extracts
                    // from the returned intent.
                    filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                }
            }

        } else if (requestCode == 2 && resultCode == RESULT_OK) {

            // The URI comes from cameraFilePath, so createImageFile or createVideoFile must have
            // run before the camera was launched.
            Uri uri = Uri.fromFile(new File(cameraFilePath));
            Log.d("ttest", "onActivityResult uri : : " + uri);

            if (uri != null && filePathCallback != null) {
                filePathCallback.onReceiveValue(new Uri[]{uri});
            }
            // Clearing the path keeps a later result from reusing an old capture.
            cameraFilePath = "";

        } else {
            // Cancels and unknown codes answer null, which releases the page's file input so it
            // can be opened again.
            if (filePathCallback != null)
                filePathCallback.onReceiveValue(null);
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Runs after every branch, so each chooser request starts from clean state.
        isUploadMultiple = false;
        filePathCallback = null;
        fileChooserParams = null;
    }

    @Override
    public final void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

}
