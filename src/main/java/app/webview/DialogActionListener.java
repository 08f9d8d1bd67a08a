/*
 * One click listener serves several dialogs, and mode decides how target is cast and used. Modes 0
 * and 1 treat target as an SslErrorHandler and resume or cancel the pending load. Any other mode
 * treats target as MainActivity and opens a store listing. Mode and target must agree, or the cast
 * throws ClassCastException.
 */
package app.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.SslErrorHandler;

import com.zalravo.tonteacher.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int mode;

    public final Object target;

    public DialogActionListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                SslErrorHandler sslErrorHandler = (SslErrorHandler) target;
                Intrinsics.checkNotNullParameter(sslErrorHandler, "$handler");
                sslErrorHandler.proceed();
                return;
            case 1:
                SslErrorHandler sslErrorHandler2 = (SslErrorHandler) target;
                Intrinsics.checkNotNullParameter(sslErrorHandler2, "$handler");
                sslErrorHandler2.cancel();
                return;
            default:
                MainActivity mainActivity = (MainActivity) target;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Uri uri = Uri.parse("market://details?id=".concat("com.zalravo.tonymoly"));
                mainActivity.startActivity(new Intent("android.intent.action.VIEW", uri));
                dialog.dismiss();
                return;
        }
    }
}
