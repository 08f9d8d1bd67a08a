/*
 * Handles a dialog button press by opening the stored URL with an ACTION_VIEW intent and
 * dismissing the dialog. Mode 0 also finishes the Splash activity. Any other mode starts the
 * viewer for a result with request code 900 and leaves Splash running.
 */
package app.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zalravo.tonteacher.Splash;

import kotlin.jvm.internal.Intrinsics;

public final class UrlDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 finishes Splash after the URL opens; any other value keeps Splash alive.
     */
    public final int mode;
    public final Splash activity;
    public final String url;

    public UrlDialogClickListener(final Splash activity, final String url, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.url = url;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final int mode = this.mode;
        final Splash activity = this.activity;
        final String url = this.url;
        switch (mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullExpressionValue(url, "url");
                // If no installed activity handles the VIEW intent for this Uri, startActivity
                // throws ActivityNotFoundException before the dismiss runs.
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                dialogInterface.dismiss();
                activity.finish();
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullExpressionValue(url, "url");
                // Unlike mode 0, Splash is not finished here, so it is still alive to receive the
                // result for request code 900.
                activity.startActivityForResult(new Intent("android.intent.action.VIEW", Uri.parse(url)), 900);
                dialogInterface.dismiss();
                return;
            }
        }
    }
}
