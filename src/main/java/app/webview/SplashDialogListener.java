/*
 * Click listener for splash dialogs. Mode 0 closes the dialog and finishes the splash. Any other
 * mode starts MainActivity and then finishes the splash. When forwarding, it passes a non-empty
 * deep-link URL as the "url" extra and copies the incoming "link" extra as it is.
 */
package app.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.BaseBundle;

import com.zalravo.tonteacher.MainActivity;
import com.zalravo.tonteacher.Splash;

import kotlin.jvm.internal.Intrinsics;

public final class SplashDialogListener implements DialogInterface.OnClickListener {
    public final int mode;

    public final Splash splash;

    public SplashDialogListener(Splash splash, int mode) {
        this.mode = mode;
        this.splash = splash;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        Splash splash = this.splash;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(splash, "this$0");
                dialog.dismiss();
                splash.finish();
                return;
            default:
                Intrinsics.checkNotNullParameter(splash, "this$0");
                Intent intent = new Intent(splash.context(), MainActivity.class);
                // FLAG_ACTIVITY_NO_ANIMATION switches straight to the main screen without a
                // transition.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Only an empty string suppresses the extra; any other value, null included, is
                // passed on.
                if (!Intrinsics.areEqual(splash.deepLinkUrl, "")) {
                    intent.putExtra("url", splash.deepLinkUrl);
                }
                BaseBundle extras = splash.getIntent().getExtras();
                // containsKey guards the copy; a "link" key holding a non-string value is copied
                // as null through getString.
                if (extras != null && extras.containsKey("link")) {
                    BaseBundle extras2 = splash.getIntent().getExtras();
                    if (extras2 != null) {
                        intent.putExtra("link", extras2.getString("link"));
                    }
                }
                // Finishing after startActivity takes the splash off the back stack, so Back from
                // MainActivity does not return to it.
                splash.startActivity(intent);
                splash.finish();
                return;
        }
    }
}
