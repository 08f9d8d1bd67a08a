/*
 * Shows the teacher web portal in a WebView whose window blocks screenshots, with custom chrome
 * and page clients and a JavaScript bridge named AndroidBridge. Intents decide what loads. An
 * https "url" extra on the portal host is loaded directly. Otherwise the Firebase messaging token
 * is fetched and handed to CompleteListener. A push "link" extra is kept in linkFromPush, and a
 * login handoff intent calls the page's callLoginWeb. Back presses close a popup first, then step
 * back through history, and on root pages need a second press within two seconds to finish.
 */
package com.zalravo.tonteacher

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.net.toUri

import app.webview.AppWebViewClient
import app.webview.CustomWebChromeClient
import app.webview.FileChooserActivity
import app.webview.WebAppBridge

import callbacks.CompleteListener

import com.google.firebase.messaging.FirebaseMessaging

import org.json.JSONObject

class MainActivity : FileChooserActivity() {
    lateinit var progressBar: ProgressBar
    lateinit var activityContext: Context
    @JvmField var pushToken: String? = null
    /**
     * Epoch milliseconds of the last press that showed the exit toast. It starts at 0, so the
     * first press after launch only warns.
     */
    var lastBackPressTime: Long = 0
    lateinit var webView: WebView
    /**
     * The empty string means no push link. It is set from the "link" extra in onCreate and
     * onNewIntent.
     */
    var linkFromPush: String = ""
    /**
     * When this is non-null, a back press closes this window instead of navigating.
     */
    @JvmField var popupWebView: WebView? = null
    companion object {
        /**
         * The same value serves as both flags and mask in onCreate, so FLAG_SECURE is the only
         * window flag changed.
         */
        const val DEFAULT_FLAGS: Int =
            WindowManager.LayoutParams.FLAG_SECURE

        fun appendQueryParameter(url: String, parameter: String): String {
            val uri = url.toUri()

            return if ("https://portal.example/main".contains("${uri.host}")) {
                // If the host belongs to the web domain, append the extra parameter with the proper separator
                if (uri.queryParameterNames.isNotEmpty()) "$url&$parameter" else "$url?$parameter"
            } else {
                // Any other host: return the original URL without modification
                url
            }
        }
    }
    override fun onBackPressed() {
        Log.d("ttest", "Teacher onBackPressed start!!")
        // if popup webview is showing, close it first!
        if (popupWebView != null) {
            // The field is cleared straight after asking the page to close, so the next press goes
            // on to normal navigation.
            popupWebView!!.loadUrl("javascript:window.close();")
            popupWebView = null
            return
        }

        val uri = webView.url?.toUri()
        // If no page is loaded yet, the press does nothing: it neither navigates nor exits.
        if(uri ==  null) return
        Log.d("ttest", "uri.path : ${uri.path}, uri.host: ${uri.host}, uri.query : ${uri.query}")

        when {
            "${uri.path}".endsWith("/login") || webView.url == "https://portal.example/main" || "${uri.path}".endsWith("/home") -> exitOnBackPressTwice()
            webView.canGoBack() -> webView.goBack()
            else -> exitOnBackPressTwice()
        }
    }

    /**
     * Trace: lastBackPressTime is 0 and a press comes at 10000 ms. Since 10000 > 2000, the toast
     * shows and 10000 is stored. A press at 11500 is within 12000, so the activity finishes. A
     * press at 12500 would warn again and restart the window.
     */
    fun exitOnBackPressTwice() {
        if (System.currentTimeMillis() > lastBackPressTime + 2000) {
            lastBackPressTime = System.currentTimeMillis()
            Toast.makeText(this, getString(R.string.back_press_finish), Toast.LENGTH_SHORT)
                .show()
        } else if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
            finish()
        }
    }

    /**
     * The window flags are set before setContentView. The WebView is configured before
     * handleLaunchIntent runs, because that call may load a URL into it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //set screenshot lock
        this.window.setFlags(
            DEFAULT_FLAGS,
            DEFAULT_FLAGS
        )
        setContentView(R.layout.activity_main)
        activityContext = this

        webView = findViewById(R.id.webview)
        progressBar = findViewById(R.id.progressBar)
        val webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccess = true
        webSettings.pluginState = WebSettings.PluginState.ON_DEMAND
        // Multiple windows plus automatic window opening let page calls to window.open reach the
        // chrome client.
        webSettings.setSupportMultipleWindows(true)
        webSettings.javaScriptCanOpenWindowsAutomatically = true

        // A fixed user agent replaces the WebView default for every request.
        webSettings.userAgentString = "Mozilla/5.0 AppleWebKit/535.19 Chrome/56.0.0 Mobile Safari/535.19"
        // Https pages will not load http subresources.
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        webSettings.domStorageEnabled = true

        webView.webChromeClient = CustomWebChromeClient(this, this)

        webView.webViewClient = AppWebViewClient(this)
        // The page's JavaScript reaches the bridge as window.AndroidBridge.
        webView.addJavascriptInterface(
            WebAppBridge(
                this,
                webView
            ), "AndroidBridge"
        )

        // find link from push
        val extras = intent.extras
        if(extras != null && extras.containsKey("link"))
            // A null "link" value is stored as the empty string.
            linkFromPush = extras.getString("link") ?: ""

        // get intent
        handleLaunchIntent(intent, null)
    }
    /**
     * Each resume broadcasts a badge count of 0 for this package, naming its launcher activity so
     * receivers can match the icon.
     */
    override fun onResume() {
        super.onResume()
        val initBadgeCount = 0
        val badgeIntent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        badgeIntent.putExtra("badge_count", initBadgeCount)
        badgeIntent.putExtra(
            "badge_count_package_name",
            packageName
        )
        // Component 설정 (기기별 대응)
        var mainActivityClass: String? = null
        val mainIntent = Intent(Intent.ACTION_MAIN)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        val resolveList = applicationContext.packageManager
            .queryIntentActivities(mainIntent, 0)

        for (info in resolveList) {
            val pkgName = info.activityInfo.applicationInfo.packageName
            if (pkgName.equals(packageName, ignoreCase = true)) {
                mainActivityClass = info.activityInfo.name
                break
            }
        }

        // If no launcher activity of this package is found, the class name extra is null.
        badgeIntent.putExtra("badge_count_class_name", mainActivityClass)

        sendBroadcast(badgeIntent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d("ttest", "Teacher onNewIntent : !")
        // Only the first matching extra is handled, with precedence link, then url, then login
        // handoff.
        if (intent.extras != null && intent.extras!!.containsKey("link")) {
            linkFromPush = intent.extras?.getString("link") ?: ""
            Log.d("ttest", "MainActivity onNewIntent pushLinkExist : $linkFromPush")
            handleLaunchIntent(intent, null)
        } else if(intent.hasExtra("url")) {
            val urlValue = intent.getStringExtra("url")
            // srcUrl is the same url extra, so a valid value loads directly and an invalid one
            // reaches CompleteListener as null.
            handleLaunchIntent(intent, urlValue)
        } else if(intent.hasExtra("EXTRA_TOTAL_LOGIN")) {
            Log.d("ttest", "Teacher intent.hasExtra(Constant.EXTRA_TOTAL_LOGIN) : ${intent.hasExtra("EXTRA_TOTAL_LOGIN")}")
            // token과 userData를 웹 로그인 함수로 넘겨줌.
            val totalLoginToken = intent.getStringExtra("TOTAL_LOGIN_TOKEN")
            val totalUserData = intent.getStringExtra("TOTAL_LOGIN_USER_DATA")
            Log.d("ttest", "come back!!! totalLoginToken : ${if (totalLoginToken.isNullOrEmpty()) "empty" else "received"},")
            Log.d("ttest", "come back!!! totalUserData : ${if (totalUserData.isNullOrEmpty()) "empty" else "received"}")
            // Both values must be non-empty. Otherwise nothing is passed to the page.
            if(totalLoginToken.isNullOrEmpty() || totalUserData.isNullOrEmpty())return

            // values are quoted and escaped so they stay plain string arguments
            webView.loadUrl("javascript:callLoginWeb(" + JSONObject.quote(totalLoginToken) + ", " + JSONObject.quote(totalUserData) + ")")
        }
    }

    fun handleLaunchIntent(mainIntent: Intent, srcUrl: String?) {
        // Intent로 넘어오는 URL을 처리한다!
        if(mainIntent.hasExtra("url") && isWebAppUrl(mainIntent.getStringExtra("url"))) {
            Log.e("INTENT", "${mainIntent.getStringExtra("url")}")
            webView.loadUrl("${mainIntent.getStringExtra("url")}")
            mainIntent.removeExtra("url")
        } else {
            mainIntent.removeExtra("url")
            // Otherwise the FCM token is fetched. srcUrl is passed only if it is a web app URL,
            // else null.
            FirebaseMessaging.getInstance().token.addOnCompleteListener(
                CompleteListener(this, 1, srcUrl?.takeIf { isWebAppUrl(it) })
            )
        }
    }

    private fun isWebAppUrl(url: String?): Boolean {
        val uri = url?.toUri() ?: return false
        val webHost = "https://portal.example/main".toUri().host ?: return false
        return uri.scheme.equals("https", ignoreCase = true) && uri.host.equals(webHost, ignoreCase = true)
    }
}
