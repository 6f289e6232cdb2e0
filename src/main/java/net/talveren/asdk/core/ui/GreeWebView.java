/*
 * Turns on JavaScript for every page and keeps command listeners in a list. dispatch is called by
 * WebViewPopupDialog's page client and calls each listener in the order added, so a listener added
 * twice runs twice.
 */
package net.talveren.asdk.core.ui;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The WebView of the SDK's pages; it hands the commands a page sends to its listeners.
 */
public class GreeWebView extends WebView implements CommandInterface {
    private final List<WebViewPopupDialog.OnPopupCommandListener> listeners = new ArrayList<WebViewPopupDialog.OnPopupCommandListener>();

    public GreeWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public void addNewListener(WebViewPopupDialog.OnPopupCommandListener listener) {
        listeners.add(listener);
    }

    void dispatch(String command, JSONObject data) {
        for (WebViewPopupDialog.OnPopupCommandListener listener : listeners) {
            listener.onCommand(this, command, data);
        }
    }
}
