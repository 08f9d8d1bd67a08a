package app.webview;

import android.content.DialogInterface;

import com.zalravo.tonteacher.MainActivity;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int defaultFlags = MainActivity.DEFAULT_FLAGS;
        dialog.dismiss();
    }
}
