/*
 * A Runnable that, when run, passes data to the page's setAutoLoginData inside double quotes; the
 * null callback discards the script's result.
 */
package script;

import com.zalravo.tonteacher.MainActivity;

public final class EvaluateJsRunnable implements Runnable {
    public final MainActivity activity;
    public final int mode;
    public final String data;

    public EvaluateJsRunnable(final MainActivity activity, final int mode, final String data) {
        this.activity = activity;
        this.mode = mode;
        this.data = data;
    }

    @Override
    public final void run() {
        // The stored auto-login data goes back to the page; the bridge has escaped its quotes.
        activity.webView.evaluateJavascript("setAutoLoginData(\"" + data + "\");", null);
    }
}
