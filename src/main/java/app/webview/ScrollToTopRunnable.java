/*
 * Posted runnable that scrolls one of the activity's two WebViews back to the origin. Mode 0
 * targets webView and any other mode targets popupWebView. The chosen view must exist when this
 * runs, or checkNotNull throws.
 */
package app.webview;

import android.view.View;

import com.zalravo.tonteacher.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ScrollToTopRunnable implements Runnable {
    public final int mode;

    public final MainActivity activity;

    public ScrollToTopRunnable(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                View view = mainActivity.webView;
                Intrinsics.checkNotNull(view);
                // scrollTo(0, 0) resets both the horizontal and the vertical offset.
                view.scrollTo(0, 0);
                return;
            default:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                View view2 = mainActivity.popupWebView;
                Intrinsics.checkNotNull(view2);
                view2.scrollTo(0, 0);
                return;
        }
    }
}
