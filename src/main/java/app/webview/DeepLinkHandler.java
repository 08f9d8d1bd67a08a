/*
 * Implements a one-argument Kotlin function whose behaviour depends on the kind given at
 * construction, with payload holding the object that behaviour needs. Kind 0 takes a pending link,
 * parses its deep-link string into a Uri and stores the text form on the Splash activity. Any
 * other kind treats the argument as a Throwable and asks the payload function for a replacement,
 * keeping the replacement only when its message matches.
 */
package app.webview;

import android.net.Uri;
import android.util.Log;

import com.zalravo.tonteacher.Splash;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import linkdata.LinkData;

import links.PendingLink;

public final class DeepLinkHandler extends Lambda implements Function1 {
    /**
     * Chooses the branch in invoke: 0 for the deep-link case, any other value for the throwable
     * case.
     */
    public final int kind;
    /**
     * Cast per branch: the Splash for kind 0, a Throwable-producing function otherwise, so a
     * mismatched pair fails with ClassCastException inside invoke.
     */
    public final Object payload;

    public DeepLinkHandler(final int kind, final Object payload) {
        super(1);
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object value) {
        final int kind = this.kind;
        final Object payload = this.payload;
        switch (kind) {
            default: {
                final Throwable exception = (Throwable)value;
                value = null;
                Object result;
                try {
                    result = ((Function1)payload).invoke(exception);
                    // The replacement is kept when its message equals the original's message or
                    // the original's toString(). For example, original IOException("x") has
                    // toString "java.io.IOException: x", so a replacement whose message is "x" or
                    // that full string is accepted and anything else yields null.
                    if (!Intrinsics.areEqual(exception.getMessage(), ((Throwable)result).getMessage())) {
                        if (!Intrinsics.areEqual(((Throwable)result).getMessage(), exception.toString())) {
                            result = null;
                        }
                    }
                }
                catch (Throwable failure) {
                    // A failure inside the factory becomes a Result.Failure, which the check below
                    // turns into null.
                    result = ResultKt.createFailure(failure);
                }
                // A factory that throws produces a Failure, and a rejected message produces null;
                // in both cases value stays null and null is returned.
                if (!(result instanceof Result.Failure)) {
                    value = result;
                }
                return (Throwable)value;
            }
            case 0: {
                final PendingLink link = (PendingLink)value;
                Uri uri = null;
                // A null at any step (link, data or deepLink) leaves uri null, and the Splash is
                // then left unchanged.
                if (link != null) {
                    final LinkData data = link.data;
                    if (data != null) {
                        final String deepLink = data.deepLink;
                        if (deepLink != null) {
                            uri = Uri.parse(deepLink);
                        }
                    }
                }
                if (uri != null) {
                    final Splash splash = (Splash)payload;
                    final String url = uri.toString();
                    Intrinsics.checkNotNullExpressionValue(url, "it.toString()");
                    splash.deepLinkUrl = url;
                    Log.e("deepLink", url);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
