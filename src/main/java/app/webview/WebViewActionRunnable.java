package app.webview;

import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

public final class WebViewActionRunnable implements Runnable {
    public final int mode;

    public final WebAppBridge owner;

    public WebViewActionRunnable(WebAppBridge webAppBridge, int i) {
        this.mode = i;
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
                    webView.clearCache(true);
                }
                WebView webView2 = owner.webView;
                if (webView2 != null) {
                    webView2.clearHistory();
                }
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
                WebView webView3 = owner.webView;
                webView3.reload();
                return;
            default:
                Intrinsics.checkNotNullParameter(owner, "this$0");
                WebView webView4 = owner.webView;
                if (webView4 != null) {
                    WebSettings settings = webView4.getSettings();
                    if (settings != null) {
                        settings.setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/56.0.0 Safari/535.19");
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
