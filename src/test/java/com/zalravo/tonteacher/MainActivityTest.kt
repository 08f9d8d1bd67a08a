/*
 * Drives MainActivity under Robolectric: launch intents, back presses, new intents, page events,
 * link taps, downloads, file inputs, popups and the JavaScript bridge. The helpers read the
 * WebView's shadow for the last loaded URL, the clients and the bridge. They also fake a
 * main-frame request and file chooser parameters, and answer permission requests. Each test then
 * calls the activity's callbacks in the order the system would and checks the resulting intents,
 * toasts and URLs.
 */
package com.zalravo.tonteacher

import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.view.View
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.core.net.toUri

import app.webview.DialogActionListener
import app.webview.WebAppBridge

import java.io.File

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup() runs create, start and resume; settle() follows so that tests read the page chosen
     * after the token step.
     */
    private fun start(intent: Intent = Intent()): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { settle() }

    private val MainActivity.loaded get() = shadowOf(webView).lastLoadedUrl
    private val MainActivity.client get() = shadowOf(webView).webViewClient
    private val MainActivity.chrome get() = shadowOf(webView).webChromeClient
    /**
     * The bridge is the object the activity registered under the JavaScript name AndroidBridge.
     */
    private val MainActivity.bridge get() = shadowOf(webView).getJavascriptInterface("AndroidBridge") as WebAppBridge

    /**
     * A main-frame GET with a user gesture, as shouldOverrideUrlLoading receives for a link tap.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = url.toUri()
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private class Params(private val mode: Int, private val capture: Boolean) : WebChromeClient.FileChooserParams() {
        override fun getMode() = mode
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = capture
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        /**
         * The picker branch starts this intent after adding its multiple flag.
         */
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
    }

    // The system's answer to the last permission request; returns what was asked.
    private fun answer(main: MainActivity, grant: Boolean): Array<String> {
        // The same result goes to every permission asked, so a grant here means all were granted.
        val ask = shadowOf(main).lastRequestedPermission
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size) { result })
        return ask.requestedPermissions
    }

    // Only resolvable activities start from here on, and the store is installed.
    private fun onlyStoreInstalled(main: MainActivity) {
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, as on a device without the app.
        shadowOf(main.application).checkActivities(true)
        val store = ComponentName("com.android.vending", "Store")
        shadowOf(main.packageManager).addActivityIfNotPresent(store)
        // The store component answers ACTION_VIEW on market: URIs, so store links resolve while
        // other app schemes do not.
        shadowOf(main.packageManager).addIntentFilterForActivity(store, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("market")
        })
    }

    @Test
    fun startLoadsAPortalUrlAtOnce() {
        // A url extra on the portal host is loaded during setup itself, before anything settles.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("url", "https://portal.example/notice/7")).setup().get()
        assertEquals("https://portal.example/notice/7", main.loaded)
        assertTrue(main.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        assertTrue(main.webView.settings.javaScriptEnabled)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, main.webView.settings.mixedContentMode)
        settle()
        // This path never sets a push token.
        assertNull(main.pushToken)
    }

    @Test
    fun startOtherwiseFetchesTheTokenThenLoadsThePushLinkOrThePortal() {
        val pushed = start(Intent().putExtra("link", "https://portal.example/push"))
        // The token step ran before the push link loaded.
        assertFalse(pushed.pushToken.isNullOrEmpty())
        assertEquals("https://portal.example/push", pushed.loaded)
        // A url extra on another host is ignored; with no push link, the portal main page loads.
        assertEquals("https://portal.example/main", start(Intent().putExtra("url", "https://other.example/x")).loaded)
    }

    @Test
    fun backClosesThePopupThenExitsOnASecondPressOrGoesBack() {
        val main = start()
        val popup = WebView(main)
        main.popupWebView = popup
        // An open popup is closed through its own window.close() and dropped from popupWebView.
        main.onBackPressed()
        assertNull(main.popupWebView)
        assertEquals("javascript:window.close();", shadowOf(popup).lastLoadedUrl)
        // The first press on the start page only shows the toast; the activity keeps running.
        main.onBackPressed()
        assertEquals(main.getString(R.string.back_press_finish), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.webView.loadUrl("https://portal.example/notice/7")
        shadowOf(main.webView).setCanGoBack(true)
        // On a page with history, back goes back once.
        main.onBackPressed()
        assertEquals(1, shadowOf(main.webView).goBackInvocations)
        main.webView.loadUrl("https://portal.example/home")
        // On the home page the press finishes the activity, although canGoBack is still set.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun resumeResetsTheBadge() {
        val main = start()
        // Resuming broadcasts a badge count of 0 for this package, with Splash as the class.
        val badge = shadowOf(main.application).broadcastIntents.last { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }
        assertEquals(0, badge.getIntExtra("badge_count", -1))
        assertEquals(main.packageName, badge.getStringExtra("badge_count_package_name"))
        assertEquals(Splash::class.java.name, badge.getStringExtra("badge_count_class_name"))
    }

    @Test
    fun newIntentsLoadTheLinkTheUrlOrCallTheWebLogin() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent()).setup()
        val main = controller.get()
        controller.newIntent(Intent().putExtra("link", "https://portal.example/push"))
        settle()
        assertEquals("https://portal.example/push", main.loaded)
        controller.newIntent(Intent().putExtra("url", "https://portal.example/notice/7"))
        assertEquals("https://portal.example/notice/7", main.loaded)
        val login = Intent().putExtra("EXTRA_TOTAL_LOGIN", true).putExtra("TOTAL_LOGIN_TOKEN", "t'1\"")
        controller.newIntent(Intent(login).putExtra("TOTAL_LOGIN_USER_DATA", "u"))
        // Only the token's double quote is escaped; its single quote stays as it is.
        assertEquals("javascript:callLoginWeb(\"t'1\\\"\", \"u\")", main.loaded)
        // Empty user data loads nothing, so the previous login URL is still the last one.
        controller.newIntent(Intent(login).putExtra("TOTAL_LOGIN_USER_DATA", ""))
        assertEquals("javascript:callLoginWeb(\"t'1\\\"\", \"u\")", main.loaded)
    }

    @Test
    fun pageLoadsShowProgressSetTheTokenAndLeaveBlankPages() {
        val main = start()
        main.client.onPageStarted(main.webView, "https://portal.example/main", null)
        assertEquals(View.VISIBLE, main.progressBar.visibility)
        main.client.onPageFinished(main.webView, "https://portal.example/main")
        assertEquals(View.GONE, main.progressBar.visibility)
        main.pushToken = "t'1"
        // A teacher page on the school host gets the stored token through setToken.
        main.client.onPageFinished(main.webView, "https://school.example/teacher")
        assertEquals("javascript:setToken(\"t'1\");", main.loaded)
        // about:blank leads back to the portal main page, and the index.php page leaves that as
        // the last load too.
        main.client.onPageFinished(main.webView, "about:blank")
        assertEquals("https://portal.example/main", main.loaded)
        main.client.onPageFinished(main.webView, "https://other.example/index.php")
        assertEquals("https://portal.example/main", main.loaded)
    }

    @Test
    fun linksDialOpenOutsideOrStay() {
        val main = start()
        // tel: links are taken out of the WebView and open the dialer.
        assertTrue(main.client.shouldOverrideUrlLoading(main.webView, request("tel:0101234")))
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).nextStartedActivity.action)
        // Other hosts open outside the app, with a view intent for the same URL.
        assertTrue(main.client.shouldOverrideUrlLoading(main.webView, request("https://other.example/x")))
        assertEquals("https://other.example/x", shadowOf(main).nextStartedActivity.dataString)
        // The sign-in host stays inside the WebView.
        assertFalse(main.client.shouldOverrideUrlLoading(main.webView, request("https://accounts.google.com/o")))
        onlyStoreInstalled(main)
        // An app scheme whose app is not installed falls back to that app's store page.
        assertTrue(main.client.shouldOverrideUrlLoading(main.webView, request("tg://resolve?domain=x")))
        assertEquals("market://details?id=org.telegram.messenger", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun downloadAsksForStorageThenDownloadsAndReportsTheEnd() {
        val main = start()
        val link = "https://portal.example/download?targeturl=https%3A%2F%2Ffiles.example%2Fa.pdf"
        // A link carrying targeturl is taken over, and storage permissions are asked first.
        assertTrue(main.client.shouldOverrideUrlLoading(main.webView, request(link)))
        assertArrayEquals(main.storagePermissions, answer(main, true))
        val download = shadowOf(main.getSystemService(DownloadManager::class.java)).getRequest(main.pendingDownloadId)
        // The download goes to the decoded targeturl, not to the portal link.
        assertEquals("https://files.example/a.pdf", shadowOf(download).uri.toString())
        // setPackage keeps the broadcast inside the app; its id matches pendingDownloadId, which
        // brings the completion toast.
        main.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(main.packageName)
            .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, main.pendingDownloadId))
        settle()
        assertEquals(main.getString(R.string.download_complete), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fileChooserAsksThenOpensThePickerAndHandsBackTheUris() {
        val main = start()
        val received = mutableListOf<Array<Uri>?>()
        main.chrome.onShowFileChooser(main.webView, { received += it }, Params(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE, false))
        // Without capture, media permissions are asked, and granting them opens the picker with
        // request code 1.
        assertArrayEquals(main.mediaPermissions, answer(main, true))
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(1, picker.requestCode)
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        val chosen = ClipData.newRawUri("", "content://media/1".toUri()).apply { addItem(ClipData.Item("content://media/2".toUri())) }
        main.onActivityResult(1, Activity.RESULT_OK, Intent().apply { clipData = chosen })
        // Both clip items arrive in one array, in order.
        assertEquals(listOf("content://media/1", "content://media/2"), received.single()!!.map { it.toString() })
    }

    @Test
    fun cameraCapturesIntoAFileAndRefusalOrCancelGivesNull() {
        val main = start()
        val received = mutableListOf<Array<Uri>?>()
        main.chrome.onShowFileChooser(main.webView, { received += it }, Params(WebChromeClient.FileChooserParams.MODE_OPEN, true))
        // With capture, camera permissions come first, and the image capture writes into
        // cameraFilePath.
        assertArrayEquals(main.cameraPermissions, answer(main, true))
        val camera = shadowOf(main).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val photo = Uri.fromFile(File(main.cameraFilePath))
        assertEquals(photo, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java))
        // A camera result with no data still hands back the file URI the camera was told to write.
        main.onActivityResult(2, Activity.RESULT_OK, null)
        assertEquals(listOf(photo), received.removeAt(0)!!.toList())
        main.chrome.onShowFileChooser(main.webView, { received += it }, Params(WebChromeClient.FileChooserParams.MODE_OPEN, true))
        // A refused camera permission answers the file input with null.
        answer(main, false)
        main.chrome.onShowFileChooser(main.webView, { received += it }, Params(WebChromeClient.FileChooserParams.MODE_OPEN, false))
        answer(main, true)
        // A cancelled picker also answers null, which gives the two nulls below.
        main.onActivityResult(1, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(null, null), received)
    }

    @Test
    fun popupsOpenScrollToTopAndClose() {
        val main = start()
        val message = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = main.webView.WebViewTransport() }
        // The popup goes back through the transport and is attached beside the main WebView.
        assertTrue(main.chrome.onCreateWindow(main.webView, false, true, message))
        val popup = main.popupWebView!!
        assertSame(popup, (message.obj as WebView.WebViewTransport).webView)
        assertSame(main.webView.parent, popup.parent)
        popup.scrollTo(0, 300)
        // The posted scroll runs on settling and brings the popup to the top.
        settle()
        assertEquals(0, popup.scrollY)
        main.webView.scrollTo(0, 300)
        // Closing detaches the popup, clears popupWebView and scrolls the main view to the top.
        main.chrome.onCloseWindow(popup)
        settle()
        assertNull(main.popupWebView)
        assertNull(popup.parent)
        assertEquals(0, main.webView.scrollY)
    }

    @Test
    fun bridgeLogsInAndOutAndKeepsTheAutoLoginData() {
        val main = start()
        // login switches the WebView to a user agent containing X11.
        main.bridge.login()
        settle()
        assertTrue(main.webView.settings.userAgentString.contains("X11"))
        // logout clears the cache and history and reloads once.
        main.bridge.logout()
        settle()
        assertTrue(shadowOf(main.webView).wasClearCacheCalled() && shadowOf(main.webView).wasClearHistoryCalled())
        assertEquals(1, shadowOf(main.webView).reloadInvocations)
        main.bridge.callAutoLogin("""{"id":"t1"}""")
        // The stored JSON comes back, with its quotes escaped, inside setAutoLoginData.
        main.bridge.callAutoLoginData()
        settle()
        assertEquals("""setAutoLoginData("{\"id\":\"t1\"}");""", shadowOf(main.webView).lastEvaluatedJavascript)
        main.bridge.deleteAutoLogin()
        // After deleteAutoLogin, the page gets an empty string.
        main.bridge.callAutoLoginData()
        settle()
        assertEquals("""setAutoLoginData("");""", shadowOf(main.webView).lastEvaluatedJavascript)
    }

    @Test
    fun callLoginAppStartsTheLearnerAppOrOffersTheStore() {
        val main = start()
        // Before onlyStoreInstalled every intent starts, so callLoginApp launches the learner
        // app's action with the brand code.
        main.bridge.callLoginApp("B1")
        val login = shadowOf(main).nextStartedActivity
        assertEquals("com.zalravo.tonymoly.totalLogin", login.action)
        assertEquals("B1", login.getStringExtra("EXTRA_BRAND_CODE"))
        onlyStoreInstalled(main)
        // With only the store installed, a dialog offers the install, and its positive button
        // opens the learner app's store page.
        main.bridge.callLoginApp("B1")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(main.getString(R.string.dialog_learner_app_install), shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("market://details?id=com.zalravo.tonymoly", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun sslDialogListenersProceedOrCancel() {
        var calls = ""
        val handler = object : SslErrorHandler() {
            override fun proceed() { calls += "proceed " }
            override fun cancel() { calls += "cancel" }
        }
        // Listener 0 proceeds and listener 1 cancels, even with no dialog passed.
        DialogActionListener(0, handler).onClick(null, 0)
        DialogActionListener(1, handler).onClick(null, 0)
        assertEquals("proceed cancel", calls)
    }
}
