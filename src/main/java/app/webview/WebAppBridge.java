/*
 * Methods exposed to page JavaScript through @JavascriptInterface. They are called on a WebView
 * background thread, so work that touches views is posted to the main looper. They store, return
 * and clear an auto-login string in the activity's preferences. They also reset cache and cookies
 * or change the user agent after a half-second delay. Finally, they hand sign-in to another app
 * through a custom intent action and offer a store link when that app is missing.
 */
package app.webview;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zalravo.tonteacher.MainActivity;
import com.zalravo.tonteacher.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import prefs.CustomPreferences;

import script.EvaluateJsRunnable;

public final class WebAppBridge {

    public final MainActivity activity;
    public final WebView webView;

    public WebAppBridge(MainActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public final void login() {
        // Mode 1 of WebViewActionRunnable changes the user agent on the main thread 500 ms later,
        // after this call has already returned.
        new Handler(Looper.getMainLooper()).postDelayed(new WebViewActionRunnable(this, 1), 500);
    }

    @JavascriptInterface
    public final void logout() {
        // Mode 0 clears cache, history and cookies and reloads, also 500 ms later on the main
        // thread.
        new Handler(Looper.getMainLooper()).postDelayed(new WebViewActionRunnable(this, 0), 500);
    }

    @JavascriptInterface
    public final void callAutoLogin(String autoLoginData) {
        Intrinsics.checkNotNullParameter(autoLoginData, "autoLoginData");
        // Only the length is logged, so the login data itself never reaches logcat.
        Log.d("ttest", "WebBridge callAutoLogin start - autoLoginData length : " + autoLoginData.length());

        CustomPreferences customPreferences = this.activity.preferences;
        if (customPreferences != null) {
            SharedPreferences.Editor editor = customPreferences.editor;
            editor.putString("AUTO_LOGIN_DATA", autoLoginData);
            // commit writes synchronously on this bridge thread and returns once the value is
            // stored, unlike apply.
            editor.commit();
        } else {
            // A null preferences means the activity's onCreate has not run; the helper always
            // throws, so the throw after it is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("customSharedPreferences");
            throw null;
        }
    }

    @JavascriptInterface
    public final void callAutoLoginData() {
        Log.d("ttest", "WebBridge callAutoLoginData start ");
        MainActivity mainActivity = this.activity;
        CustomPreferences customPreferences = mainActivity.preferences;

        if (customPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("customSharedPreferences");
            throw null;
        }
        String autoLoginData = "";
        // A missing key yields "", and a null result is mapped to "" as well, so the next steps
        // always get a string.
        String storedData = customPreferences.provider.getValue().getString("AUTO_LOGIN_DATA", "");
        if (storedData != null) {
            autoLoginData = storedData;
        }

        Log.d("ttest", "WebBridge callAutoLoginData autoLoginData length : " + autoLoginData.length() + " ");

        // Each double quote gets a backslash in front, e.g. {"a":1} becomes {\"a\":1}; existing
        // backslashes and all other characters stay as they are.
        String replacedAutoLoginData = StringsKt.replace(autoLoginData, "\"", "\\\"", false);

        Log.d("ttest", "WebBridge replace autoLoginData length : " + replacedAutoLoginData.length() + " ");

        // A delay of 0 still moves the script to the main thread, where WebView calls must run.
        new Handler(Looper.getMainLooper()).postDelayed(new EvaluateJsRunnable(mainActivity, 1, replacedAutoLoginData), 0);
    }

    @JavascriptInterface
    public final void deleteAutoLogin() {
        Log.d("ttest", "WebBridge deleteAutoLogin start ");

        CustomPreferences customPreferences = this.activity.preferences;
        if (customPreferences != null) {
            SharedPreferences.Editor editor = customPreferences.editor;
            // Clearing stores an empty string instead of removing the key, and callAutoLoginData
            // reads that back the same as no data.
            editor.putString("AUTO_LOGIN_DATA", "");
            editor.commit();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("customSharedPreferences");
            throw null;
        }
    }

    @JavascriptInterface
    public final void callLoginApp(String brandCode) {
        Intrinsics.checkNotNullParameter(brandCode, "brandCode");
        Log.d("ttest", "Teacher callLoginApp start : " + brandCode);

        MainActivity mainActivity = this.activity;
        
        Log.d("ttest", "onCallLearnerApp start! brandCode : " + brandCode);
        try {
            
            // Implicit intent with a custom action and no package, so startActivity throws
            // ActivityNotFoundException when no installed app declares that action. The extras
            // carry the brand code and name the teacher app as host.
            Intent intent = new Intent("com.zalravo.tonymoly.totalLogin");
            intent.putExtra("IS_TOTAL_LOGIN", true);
            intent.putExtra("EXTRA_BRAND_CODE", brandCode);
            intent.putExtra("EXTRA_TOTAL_LOGIN_HOST_APP", "TEACHER");
            mainActivity.startActivity(intent);
            
        } catch (Exception e) {
            // Any exception, not only a missing app, leads to the install prompt.
            Log.e("ttest", "onCallLearnerApp error : " + e.getLocalizedMessage() + " , ActivityNotFoundException : " + (e instanceof ActivityNotFoundException));
            
            // activityContext must be set before this path runs; a null one throws, like the
            // preferences checks.
            Context context = mainActivity.activityContext;
            if (context == null) {
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
            }
            
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(mainActivity.getString(R.string.dialog_learner_app_install));
            // Confirm opens the store listing through the default branch of DialogActionListener;
            // No only dismisses.
            builder.setPositiveButton(mainActivity.getString(R.string.confirm), new DialogActionListener(2, mainActivity));
            builder.setNegativeButton(mainActivity.getString(R.string.no), new DismissDialogListener());
            builder.show();
        }
    }
}
