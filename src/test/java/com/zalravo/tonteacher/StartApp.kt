/*
 * Holds settle(), the looper driver shared with SplashTest, and a test that launches Splash once
 * with data from system properties. The test prints the dialog shown or the activity started. A
 * started MainActivity is then built from that intent, and its first loaded web address is
 * printed.
 */
package com.zalravo.tonteacher

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper

import androidx.core.net.toUri

import java.time.Duration

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Runs the main looper, clock included, until done() holds or 10 s have passed. */
fun settle(done: () -> Boolean = { true }) {
    // This is a wall-clock deadline; idleFor advances the looper's own clock, not this one.
    val deadline = System.currentTimeMillis() + 10_000
    // The do-while runs at least one pass, so settle() with no condition still idles 500 ms.
    do {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Lets the fetch and server threads post to the main looper.
        Thread.sleep(20)
    } while (!done() && System.currentTimeMillis() < deadline)
}

/**
 * The start command (README): launches Splash as a launcher does, with -Ddeeplink=URI and
 * -Dextras=key=value;key=value, and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        System.getProperty("deeplink")?.let { intent.data = it.toUri() }
        // The key is the text before the first '=' and the value the text after it; an item
        // without '=' becomes both, so "a" gives a=a.
        System.getProperty("extras")?.split(';')?.forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=')) }
        val splash = Robolectric.buildActivity(Splash::class.java, intent).setup().get()
        settle { ShadowAlertDialog.getLatestAlertDialog() != null || shadowOf(splash).peekNextStartedActivity() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        if (dialog != null) {
            println("Dialog: " + shadowOf(dialog).message)
            // mapNotNull drops absent buttons, and the filter drops unlabelled ones, such as the
            // forced update's second button.
            listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE).mapNotNull { dialog.getButton(it) }
                .filter { it.text.isNotEmpty() }.forEach { println("Button: " + it.text) }
            return
        }
        val next = shadowOf(splash).nextStartedActivity
            ?: return println("Nothing started: is the remote-settings server running (README)?")
        println("Started: " + next.component?.className + " " + next.extras?.let { e -> e.keySet().associateWith { e.getString(it) } })
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        settle { shadowOf(main.webView).lastLoadedUrl != null }
        println("MainActivity loads: " + shadowOf(main.webView).lastLoadedUrl)
    }
}
