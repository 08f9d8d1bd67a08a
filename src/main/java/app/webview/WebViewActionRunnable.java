/*
 * Main-thread action posted by WebAppBridge, with mode 0 queued by logout and mode 1 by login.
 * Mode 0 wipes the WebView's cache including disk files, its back history and every cookie, then
 * reloads the page. Mode 1 replaces the user agent with a fixed string, which applies to requests
 * made after the change.
 */
package app.webview;

import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

public final class WebViewActionRunnable implements Runnable {
    public final int mode;

    public final WebAppBridge owner;

    public WebViewActionRunnable(WebAppBridge webAppBridge, int mode) {
        this.mode = mode;
        this.owner = webAppBridge;
    }

    @Override // java.lang.Runnable
    public final void run() {
        WebAppBridge owner = this.owner;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                WebView webView = owner.webView;
                if (webView != null) {
                    // Passing true deletes the disk cache files as well as the memory cache.
                    webView.clearCache(true);
                    webView.clearHistory();
                }
                // removeAllCookies works asynchronously; flush then writes the cookie store to
                // persistent storage.
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
                // Reloading fetches the current page again without the cleared cookies and cache.
                webView.reload();
                return;
            default:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                WebView view = owner.webView;
                if (view != null) {
                    WebSettings settings = view.getSettings();
                    if (settings != null) {
                        // The new string holds only for this WebView's settings and stays until
                        // something sets it again.
                        settings.setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/56.0.0 Safari/535.19");
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
