/*
 * Runs when the push-token task ends, whether it succeeded or not. It keeps the token if there is
 * one, then loads the first page into the main WebView, so a page loads even when no token came.
 */
package callbacks;

import async.AsyncResult;
import async.AsyncResultImpl;
import async.CompletionCallback;

import com.zalravo.tonteacher.MainActivity;

public final class CompleteListener implements CompletionCallback {
    public final MainActivity activity;
    public final int kind;
    public final String src;

    public CompleteListener(final MainActivity activity, final int kind, final String src) {
        this.activity = activity;
        this.kind = kind;
        this.src = src;
    }

    @Override
    public final void handleCompletion(final AsyncResult task) {
        final MainActivity activity = this.activity;
        // The push token is kept for setToken, which reads it once the teacher page loads.
        if (task.succeeded()) {
            // On failure pushToken keeps its earlier value; the cast assumes the task is an
            // AsyncResultImpl holding a String.
            activity.pushToken = (String)((AsyncResultImpl)task).result;
        }
        // The page to open: the web-app URL handed in, else the push link, else the portal.
        final String url = src != null ? src
                : !activity.getLinkFromPush().isEmpty() ? activity.getLinkFromPush()
                : "https://portal.example/main";
        // With src null and an empty push link, this loads the portal main page.
        activity.webView.loadUrl(url);
    }
}
