/*
 * Launch screen that blocks screenshots, creates RemoteSettings from a resource URL, starts
 * reading any deep link and posts SplashDelayRunnable one second later. proceed is the step that
 * fetches the settings and hands the result to DispatchCallback(1), and it runs again when the
 * user returns from the store with request 900.
 */
package com.zalravo.tonteacher

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager

import androidx.activity.ComponentActivity

import app.webview.DeepLinkHandler
import app.webview.DispatchCallback
import app.webview.SplashDelayRunnable

import config.RemoteSettings

import links.PendingLink

class Splash : ComponentActivity() {
    /**
     * Set in onCreate; proceed dereferences it with !!, so proceed throws if it runs before
     * onCreate.
     */
    @JvmField var settings: RemoteSettings? = null
    @JvmField var deepLinkUrl: String = ""
    companion object {
        const val DEFAULT_FLAGS: Int =
            WindowManager.LayoutParams.FLAG_SECURE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //set screenshot lock
        this.window.setFlags(
            DEFAULT_FLAGS,
            DEFAULT_FLAGS
        )
        settings = RemoteSettings(getString(R.string.remote_settings_url))
        // A deep link in the launch intent reaches deepLinkUrl before the version gate runs.
        PendingLink.fromIntent(intent).addOnSuccessListener(DispatchCallback(0, DeepLinkHandler(0, this)))
        // The runnable gets this activity and mode 0, on the main looper after 1000 ms.
        Handler(Looper.getMainLooper()).postDelayed(SplashDelayRunnable(this, 0), 1000)
    }

    fun context(): Context = this

    // The remote settings are fetched, then DispatchCallback(1) runs the version gate.
    fun proceed() {
        settings!!.fetch().addOnCompleteListener(DispatchCallback(1, this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the store opened by "update now": the version gate runs again.
        if (requestCode == 900) proceed()
    }
}
