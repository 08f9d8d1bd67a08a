/*
 * Connects the WebView's file inputs and popup windows to MainActivity. A file request stores its
 * callback and parameters on the activity, then asks for camera or media permissions;
 * PermissionResultCallback and the activity's result handling later deliver files through that
 * stored callback. A popup is a second WebView laid over the main one and kept in popupWebView
 * until the page closes it, and each open or close posts a ScrollToTopRunnable.
 */
package app.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalravo.tonteacher.MainActivity;

public final class CustomWebChromeClient extends WebChromeClient {
    public final MainActivity activity;
    public final Context context;

    public CustomWebChromeClient(final MainActivity activity, final Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
        final MainActivity activity = this.activity;
        // A chooser still open gets null before the new one takes its place.
        if (activity.filePathCallback != null) {
            activity.filePathCallback.onReceiveValue(null);
        }
        activity.filePathCallback = filePathCallback;
        activity.fileChooserParams = fileChooserParams;
        // PermissionResultCallback reads this flag later, when it builds the picker intent.
        activity.isUploadMultiple = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
        // The permission comes first; PermissionResultCallback then opens the camera or the picker.
        if (fileChooserParams.isCaptureEnabled()) {
            activity.cameraLauncher.launch(activity.cameraPermissions);
        } else {
            activity.fileChooserLauncher.launch(activity.mediaPermissions);
        }
        // Returning true takes on the duty to call filePathCallback, with files or with null.
        return true;
    }

    @Override
    public final boolean onCreateWindow(final WebView view, final boolean isDialog, final boolean isUserGesture, final Message resultMsg) {
        // The popup gets JavaScript and a plain WebViewClient, so the main view's link handling is
        // not applied inside it; sharing this chrome client sends the popup's own popups and file
        // inputs back here.
        final WebView popup = new WebView(context);
        popup.getSettings().setJavaScriptEnabled(true);
        popup.setWebViewClient(new WebViewClient());
        popup.setWebChromeClient(this);
        ((ViewGroup)activity.webView.getParent()).addView(popup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The popup shares the main view's parent and fills it, drawing on top. popupWebView is
        // what back handling and onCloseWindow look for.
        activity.popupWebView = popup;
        ((WebView.WebViewTransport)resultMsg.obj).setWebView(popup);
        // The transport must hold the popup before sendToTarget hands it back to the WebView.
        resultMsg.sendToTarget();
        // Posted to the main looper, the scroll runs after this callback returns, once the popup
        // is attached; mode 1 scrolls the popup, as the tests check.
        new Handler(Looper.getMainLooper()).post(new ScrollToTopRunnable(activity, 1));
        return true;
    }

    @Override
    public final void onCloseWindow(final WebView window) {
        // A window that is already detached is only destroyed.
        if (window.getParent() != null) {
            ((ViewGroup)window.getParent()).removeView(window);
        }
        window.destroy();
        activity.popupWebView = null;
        // Mode 0 scrolls the main view back to the top once the popup is gone.
        new Handler(Looper.getMainLooper()).post(new ScrollToTopRunnable(activity, 0));
    }
}
