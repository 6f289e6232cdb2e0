package net.talveren.asdk.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.talveren.asdk.core.Injector;
import net.talveren.asdk.core.ServiceRegistry;
import net.talveren.asdk.core.analytics.tracking.AnalyticsEvent;
import net.talveren.asdk.core.analytics.tracking.AnalyticsTracker;
import net.talveren.asdk.core.auth.AuthFlow;
import net.talveren.asdk.core.util.SchemeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A platform page in a dialog: a title bar with a dismiss button over a GreeWebView. show() loads
 * getEndPoint() (POSTing the post data for request type 2) and sends getOpenedEvent() to the
 * handler; closing sends getClosedEvent() with the page's close data (JSON text) as obj.
 * A page sends commands by loading <app scheme>://<command>?<JSON>: "close" closes the dialog,
 * others go to the web view's command listeners.
 */
public abstract class WebViewPopupDialog extends Dialog {
    protected final Context mContext;
    protected final AnalyticsTracker mManager = Injector.get(AnalyticsTracker.class);
    protected AnalyticsEvent mPerformData;
    protected final AuthFlow mAuthorizer = ServiceRegistry.get(AuthFlow.class);
    private PopupDialogWebViewClient client;
    private final GreeWebView webView;
    private final LinearLayout titleBar;
    private final TextView title;
    private final Button dismissButton;
    private Handler handler;
    private int requestType;
    private String postData;
    private String closeData;

    public WebViewPopupDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        createWebViewClient();
        webView = new GreeWebView(context);
        webView.setWebViewClient(getWebViewClient());
        title = new TextView(context);
        dismissButton = new Button(context);
        dismissButton.setText("Close");
        dismissButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        titleBar = new LinearLayout(context);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(dismissButton);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleBar);
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    protected abstract String getEndPoint();

    protected void createWebViewClient() {
        client = new PopupDialogWebViewClient(getContext());
    }

    protected PopupDialogWebViewClient getWebViewClient() {
        return client;
    }

    protected int getOpenedEvent() {
        return 1;
    }

    protected int getClosedEvent() {
        return 2;
    }

    public GreeWebView getWebView() {
        return webView;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    /** Type 0 shows no title bar. */
    public void setTitleType(int type) {
        titleBar.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
    }

    /** Type 2 POSTs the post data to the end point; any other loads it. */
    public void setRequestType(int type) {
        requestType = type;
    }

    public void setPostData(String data) {
        postData = data;
    }

    public void switchDismissButton(boolean on) {
        dismissButton.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    public void refresh() {
        webView.reload();
    }

    @Override
    public void show() {
        super.show();
        notifyHandler(getOpenedEvent(), null);
        String endPoint = getEndPoint();
        if (endPoint != null) {
            if (requestType == 2) {
                webView.postUrl(endPoint, postData == null ? new byte[0] : postData.getBytes());
            } else {
                webView.loadUrl(endPoint);
            }
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
            notifyHandler(getClosedEvent(), closeData);
        }
    }

    /** Closes with the close data (JSON text) the handler gets. */
    protected void close(String data) {
        closeData = data;
        dismiss();
    }

    protected void notifyHandler(int what, Object obj) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }

    /** Reads the page's commands. */
    public class PopupDialogWebViewClient extends WebViewClient {
        public PopupDialogWebViewClient(Context context) {
        }

        /** Told when the page asks to close, before the dialog closes. */
        protected void onDialogClose(String url) {
        }

        /** Shows the page once it has loaded. */
        @Override
        public void onPageFinished(WebView view, String url) {
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.startsWith(SchemeUtil.getAppScheme() + "://")) {
                return false;
            }
            Uri uri = Uri.parse(url);
            String query = uri.getQuery();
            if ("close".equals(uri.getHost())) {
                onDialogClose(url);
                close(query);
            } else {
                JSONObject data;
                try {
                    data = new JSONObject(query == null ? "{}" : query);
                } catch (JSONException e) {
                    data = new JSONObject();
                }
                webView.dispatch(uri.getHost(), data);
            }
            return true;
        }
    }

    /** Gets the commands other than close that a page sends. */
    protected static class OnPopupCommandListener {
        public void onContactForDeposit(CommandInterface view, JSONObject data) {
        }

        public void onSeeMore(CommandInterface view, JSONObject data) {
        }

        final void onCommand(CommandInterface view, String command, JSONObject data) {
            if ("contact_for_deposit".equals(command)) {
                onContactForDeposit(view, data);
            } else if ("see_more".equals(command)) {
                onSeeMore(view, data);
            }
        }
    }
}
