/*
 * Robolectric tests of Splash's update check. A local HTTP server answers the settings request
 * with `settings`, which launchWith sets before building Splash. The looper is then driven until
 * Splash shows a dialog or starts an activity. The version fields decide between a forced update,
 * an offered one and going straight to MainActivity. The tests press dialog buttons and inspect
 * the started intents.
 */
package com.zalravo.tonteacher

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent

import androidx.core.net.toUri

import com.sun.net.httpserver.HttpServer

import common.RuntimeChecks

import java.net.InetSocketAddress

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    /**
     * The server reads this on each request, so a new value applies to the next launch; "{}" has
     * no version block.
     */
    private var settings = "{}"
    private lateinit var server: HttpServer

    // The remote-settings server of R.string.remote_settings_url, answering with `settings`.
    @Before
    fun serve() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 18080), 0)
        server.createContext("/settings.json") { exchange ->
            val body = settings.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    /**
     * stop(0) closes the listener at once, so the next test's serve() can bind the same port.
     */
    @After
    fun stop() = server.stop(0)

    // The app is 1.0.0 (the manifest's versionName).
    private fun launch(version: String, minVersion: String, intent: Intent = Intent(Intent.ACTION_MAIN)) =
        launchWith("""{"teacher_version_android": {"version": "$version", "minVersion": "$minVersion", "url": "market://details?id=app"}}""", intent)

    /**
     * addCategory changes the passed intent in place. peekNextStartedActivity leaves the intent
     * queued for the test to take. After 10 s with neither a dialog nor a started activity, settle
     * returns anyway.
     */
    private fun launchWith(json: String, intent: Intent = Intent(Intent.ACTION_MAIN)): Splash {
        settings = json
        val splash = Robolectric.buildActivity(Splash::class.java, intent.addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        settle { ShadowAlertDialog.getLatestAlertDialog() != null || shadowOf(splash).peekNextStartedActivity() != null }
        return splash
    }

    /**
     * settle() with no condition idles once, which lets the click's effects run.
     */
    private fun click(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        settle()
    }

    @Test
    fun belowMinVersionForcesTheUpdate() {
        val splash = launch("2.0", "1.1")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(splash.getString(R.string.updateImportant), shadowOf(dialog).message)
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(splash.getString(R.string.updateConfirm), dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        assertEquals("", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        click(dialog, AlertDialog.BUTTON_POSITIVE)
        assertEquals("market://details?id=app", shadowOf(splash).nextStartedActivity.dataString)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun optionalUpdateNowWaitsForTheStoreThenChecksAgain() {
        val splash = launch("1.0.1", "1.0")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(splash.getString(R.string.update), shadowOf(dialog).message)
        click(dialog, AlertDialog.BUTTON_POSITIVE)
        val store = shadowOf(splash).nextStartedActivityForResult
        assertEquals(900, store.requestCode)
        assertFalse(splash.isFinishing)
        shadowOf(splash).receiveResult(store.intent, Activity.RESULT_CANCELED, null)
        settle { ShadowAlertDialog.getLatestAlertDialog() !== dialog }
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun optionalUpdateLaterOpensTheMainScreen() {
        val splash = launch("1.0.1", "1.0", Intent(Intent.ACTION_MAIN).putExtra("link", "https://portal.example/push"))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(splash.getString(R.string.updateLater), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        click(dialog, AlertDialog.BUTTON_NEGATIVE)
        val main = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertEquals("https://portal.example/push", main.getStringExtra("link"))
        assertFalse(main.hasExtra("url"))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun upToDateMissingOrBadSettingsOpenTheMainScreen() {
        for (json in listOf(
            """{"teacher_version_android": {"version": "1.0.0", "minVersion": "0.9", "url": "u"}}""", "{}",
            """{"teacher_version_android": "not json"}""")) {
            val splash = launchWith(json, Intent(Intent.ACTION_MAIN).putExtra("link", "https://portal.example/push"))
            assertNull(json, ShadowAlertDialog.getLatestAlertDialog())
            val main = shadowOf(splash).nextStartedActivity
            assertEquals(json, MainActivity::class.java.name, main.component?.className)
            assertEquals("https://portal.example/push", main.getStringExtra("link"))
            assertTrue(splash.isFinishing)
        }
    }

    @Test
    fun deepLinkOfTheLaunchIntentGoesOnAsUrl() {
        val splash = launch("1.0.0", "1.0.0", Intent(Intent.ACTION_VIEW, "https://portal.example/notice/7".toUri()))
        assertEquals("https://portal.example/notice/7", splash.deepLinkUrl)
        assertEquals("https://portal.example/notice/7", shadowOf(splash).nextStartedActivity.getStringExtra("url"))
    }

    @Test
    fun compareVersionsIsOneOnlyWhenOlder() {
        assertEquals(1, RuntimeChecks.compareVersions("1.0.0", "1.0.1"))
        assertEquals(1, RuntimeChecks.compareVersions("1.2", "1.2.1"))
        assertEquals(1, RuntimeChecks.compareVersions("1.9", "1.10"))
        assertEquals(0, RuntimeChecks.compareVersions("1.2", "1.2.0"))
        assertEquals(-1, RuntimeChecks.compareVersions("1.2.1", "1.2"))
        assertEquals(-1, RuntimeChecks.compareVersions("2.0", "1.99.9"))
    }
}
