package app.webview;

import android.net.Uri;
import android.util.Log;

import com.zalravo.tonteacher.Splash;

import common.RuntimeChecks;

import functions.UnaryFunction;

import lambdas.BaseLambda;

import linkdata.LinkData;

import links.PendingLink;

import results.FailureResult;
import results.ResultUtils;
import results.UnitValue;

public final class DeepLinkHandler extends BaseLambda implements UnaryFunction {
    public final int kind;
    public final Object payload;

    public DeepLinkHandler(final int kind, final Object payload) {
        super(1);
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object call(Object value) {
        final int kind = this.kind;
        final Object payload = this.payload;
        switch (kind) {
            default: {
                final Throwable exception = (Throwable)value;
                value = null;
                Object result;
                try {
                    // The payload builds a replacement exception; it is kept only if its message
                    // matches the original's message or the original's toString().
                    result = ((UnaryFunction)payload).call(exception);
                    if (!RuntimeChecks.areEqual(exception.getMessage(), ((Throwable)result).getMessage())) {
                        if (!RuntimeChecks.areEqual(((Throwable)result).getMessage(), exception.toString())) {
                            result = null;
                        }
                    }
                }
                catch (Throwable failure) {
                    // A failure inside the factory becomes a FailureResult, which the check below
                    // turns into null.
                    result = ResultUtils.failure(failure);
                }
                if (!(result instanceof FailureResult)) {
                    value = result;
                }
                return (Throwable)value;
            }
            case 0: {
                final PendingLink link = (PendingLink)value;
                Uri uri = null;
                // Any null along link, data or deepLink leaves deepLinkUrl unchanged.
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
                    final String s = uri.toString();
                    RuntimeChecks.requireValue(s, "it.toString()");
                    splash.getClass();
                    // Stored on the splash so the launch path can pass it to the main screen as
                    // the "url" extra.
                    splash.deepLinkUrl = s;
                    Log.e("deepLink", s);
                }
                return UnitValue.INSTANCE;
            }
        }
    }
}
