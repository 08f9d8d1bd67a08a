/*
 * Runnable posted by the splash screen that calls Splash.proceed when it runs. Both mode values
 * lead to the same call, so mode never changes the outcome. It keeps a strong reference to the
 * splash until it runs.
 */
package app.webview;

import com.zalravo.tonteacher.Splash;

import kotlin.jvm.internal.Intrinsics;

public final class SplashDelayRunnable implements Runnable {
    public final int mode;

    public final Splash splash;

    public SplashDelayRunnable(Splash splash, int mode) {
        this.mode = mode;
        this.splash = splash;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Splash splash = this.splash;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(splash, "this$0");
                splash.proceed();
                return;
            default:
                Intrinsics.checkNotNullParameter(splash, "this$0");
                splash.proceed();
                return;
        }
    }
}
