/*
 * Drives page-level behavior for the app's WebView. It shows the activity's progress bar while a
 * page loads and hides it when the load ends. When a matching page finishes, it passes the push
 * token to that page. It keeps the last loaded URL in the view's tag so a blank page can be
 * recovered. It also decides which navigations are handed to other apps. All the state it reads
 * and writes lives on the MainActivity passed to the constructor, including the views, the push
 * token, the pending download URL and the permission launcher.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalravo.tonteacher.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class AppWebViewClient extends WebViewClient {
    /**
     * Shared owner of the views, push token, pending download URL and storage permission launcher
     * that these callbacks read and write.
     */
    public final MainActivity activity;

    public AppWebViewClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView view, String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");

        // 로딩 종료시 로딩 종료 
        View progressBar = activity.progressBar;
        // A null progress bar is skipped rather than dereferenced; onPageStarted makes it visible
        // again on the next load.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        Log.d("ttest", "onPageFinished : " + url);

        // The token goes only to the app's own https pages, never to another site's index.php.
        Uri page = Uri.parse(url);
        // Scheme and host are parsed from the URL rather than matched as text, so a foreign URL
        // that merely mentions one of these host names in its path or query does not count as an
        // own page.
        boolean ownPage = "https".equals(page.getScheme())
                && ("school.example".equals(page.getHost()) || "portal.example".equals(page.getHost()));
        // The fixed teacher URL must match exactly, while any other URL qualifies only when it is
        // an own page whose text contains "/index.php" anywhere, query included; e.g. an own https
        // page at /index.php?x=1 gets the token, an http one does not.
        if (Intrinsics.areEqual(url, "https://school.example/teacher")
                || (ownPage && StringsKt.contains(url, "/index.php", false))) {
            Log.e("setToken", "javascript:setToken(...);");
            WebView webView = activity.webView;
            Intrinsics.checkNotNull(webView);
            // JSONObject.quote wraps the token in double quotes and escapes quotes and
            // backslashes, giving a valid JavaScript string literal; a null token reaches the page
            // as the text "null" through String.valueOf. The script runs on activity.webView, not
            // on the view argument.
            webView.loadUrl("javascript:setToken(" + JSONObject.quote(String.valueOf(activity.pushToken)) + ");");
        }
        else if ("about:blank".equals(url) && view.getTag() != null) {
            view.loadUrl(String.valueOf(view.getTag()));
        } else {
            // Every other finished URL becomes the recovery target; token pages skip this step, so
            // the tag keeps the last non-token page.
            view.setTag(url);
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.d("ttest", "onPageStarted 11 : " + url);
        super.onPageStarted(view, url, favicon);
        
        // Showing the bar on each start pairs with hiding it in onPageFinished.
        View progressBar = this.activity.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        Log.d("ttest", "shouldOverrideUrl start 111");

        // Any null along request, URI or string falls through to return false, which lets the
        // WebView load the URL itself.
        if (request != null) {
            Uri uri = request.getUrl();
            if (uri != null) {
                String str = uri.toString();
                if (str != null) {
                    Log.d("ttest", "shouldOverrideUrl url : " + str);
                    
                    MainActivity mainActivity = this.activity;
                    // tel: links open the dialer with the number filled in instead of loading in
                    // the WebView; ACTION_DIAL needs no call permission.
                    if (str.startsWith("tel:")) {
                        mainActivity.startActivity(new Intent("android.intent.action.DIAL", Uri.parse(str)));
                        return true;
                    }

                    if (Intrinsics.areEqual(Uri.parse(str).getPath(), "/download")) {
                        String targetUrl = Uri.parse(str).getQueryParameter("targeturl");
                        if (!(targetUrl == null || targetUrl.length() == 0)) {
                            Log.d("ttest", "getQueryParameter : " + targetUrl);
                            Log.d("ttest", "path : " + Uri.parse(str).getPath());
                            Log.d("ttest", "host : " + Uri.parse(str).getHost());

                            // The target is parked on the activity so it outlives this call while
                            // the asynchronous storage permission request runs.
                            mainActivity.pendingUrl = targetUrl;

                            Log.d("ttest", "requestStoragePermission start");

                            mainActivity.permissionLauncher.launch(mainActivity.storagePermissions);

                            return true;
                        }
                    }

                    // A URL containing none of these markers is handed to an external app through
                    // ACTION_VIEW. URLs with the internal-link marker or one of the listed sign-in
                    // hosts stay in the WebView via return false. Matching is a case-sensitive
                    // substring test, so a marker anywhere in the URL, query included, keeps it
                    // inside.
                    if (!StringsKt.contains(str, "linkType=INTERNAL_LINK", false)
                            && !StringsKt.contains(str, ".firebaseapp.com", false)
                            && !StringsKt.contains(str, "https://accounts.google.com", false)
                            && !StringsKt.contains(str, "https://m.facebook.com", false)
                            && !StringsKt.contains(str, "https://www.facebook.com", false)
                            && !StringsKt.contains(str, "https://oauth.telegram.org", false)
                            && !StringsKt.contains(str, "https://nid.naver.com", false)
                            && !StringsKt.contains(str, "https://appleid.apple.com", false)
                            && !StringsKt.contains(str, "https://nid.naver.com/nidlogin.login", false)
                            && !StringsKt.contains(str, "https://accounts.youtube.com/accounts", false)
                    ) {

                        try {
                            mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
                        } catch (ActivityNotFoundException ex) {
                            if (str.startsWith("tg://")) {
                                Intent intent = new Intent("android.intent.action.VIEW");
                                intent.addCategory("android.intent.category.DEFAULT");
                                intent.setData(Uri.parse("market://details?id=org.telegram.messenger"));
                                mainActivity.startActivity(intent);
                            }
                        }
                        // Returning true on both the success and failure paths stops the WebView
                        // from loading the external URL itself.
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(failingUrl, "failingUrl");
        // Only checks the arguments and defers to the base WebViewClient.
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(handler, "handler");
        // Defers to the base WebViewClient, which cancels the load on an SSL error; no dialog is
        // shown from here.
        Intrinsics.checkNotNullParameter(error, "error");

        // SSL 인증서 오류 발생 시 호출되는 메소드
        super.onReceivedSslError(view, handler, error);

    }
}
