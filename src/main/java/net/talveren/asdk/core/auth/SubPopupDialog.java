/*
 * Holds what one open of the entry page needs and opens it by target. open reports a failure only
 * in the browser case, where it returns BrowserLauncher's answer; for 0 and 1 it returns true,
 * although the app case may still fail later by sending message 1 to the handler.
 */
package net.talveren.asdk.core.auth;

import android.content.Context;
import android.os.Handler;

import net.talveren.asdk.core.auth.sso.SsoAppConnector;
import net.talveren.asdk.core.ui.GreeWebView;
import net.talveren.asdk.core.util.BrowserLauncher;

import org.json.JSONArray;

/**
 * Opens a setup page's entry page: 0 in the page's own view, 1 in a platform app from the list,
 * 2 in a browser.
 */
final class SubPopupDialog {
    private final Context context;
    private final String entryUrl;
    private final GreeWebView webView;
    private final JSONArray appList;
    private final Handler handler;

    SubPopupDialog(Context context, String entryUrl, GreeWebView webView, JSONArray appList, Handler handler) {
        this.context = context;
        this.entryUrl = entryUrl;
        this.webView = webView;
        this.appList = appList;
        this.handler = handler;
    }

    boolean open(int target) {
        if (target == 0) {
            webView.loadUrl(entryUrl);
        } else if (target == 1) {
            // With a null package, requestVerifier tries only the apps of the list, in order.
            SsoAppConnector.requestVerifier(context, entryUrl, appList, null, handler);
        } else {
            // Every target other than 0 and 1 opens in the browser, not only 2.
            return BrowserLauncher.open(context, entryUrl);
        }
        return true;
    }
}
