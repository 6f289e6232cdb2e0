/*
 * Registers a purchase with the platform and runs its confirmation page. request() POSTs the
 * message, the callback URL and the items as JSON. It then reads paymentId and transactionUrl from
 * the reply and opens Confirmation on that URL. The page's close data picks which listener method
 * runs, and any other result goes to the optional Handler as a message code. verify() is a
 * separate status check by payment id.
 */
package net.talveren.asdk.api.wallet;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.talveren.asdk.api.ApiClient;
import net.talveren.asdk.core.ServiceRegistry;
import net.talveren.asdk.core.request.ResponseListener;
import net.talveren.asdk.core.ui.WebViewPopupDialog;

import org.apache.http.HeaderIterator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item purchase paid through the platform. request() registers it (payment/@me/@self) and shows
 * the platform's confirmation page; the page's close data {"result":"succeeded"|"cancelled"|
 * "failed"} goes to the listener with the payment id. Closed with no result, the handler gets what
 * 10 (cancelled); a page that can't load gets what 9 (failed). verify() reads the payment's status:
 * 2 paid, 3 cancelled, any other failed.
 */
public class Payment {
    private final String message;
    private final List<PaymentItem> items;
    private String callbackUrl;
    /**
     * Optional. Without it, close results other than the three named ones are dropped.
     */
    private Handler handler;

    public interface PaymentListener {
        void onSuccess(int statusCode, HeaderIterator headers, String paymentId);

        void onCancel(int statusCode, HeaderIterator headers, String paymentId);

        void onFailure(int statusCode, HeaderIterator headers, String response, String message);
    }

    public interface VerifyListener {
        void onSuccess(int statusCode, HeaderIterator headers, String paymentId);

        void onCancel(int statusCode, HeaderIterator headers, String paymentId);

        void onFailure(int statusCode, HeaderIterator headers, String response, String message);
    }

    public Payment(String message, List<PaymentItem> items) {
        this.message = message;
        this.items = items;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void request(final Context context, final PaymentListener listener) {
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("message", message);
        params.put("callbackUrl", callbackUrl);
        // The item list goes as one JSON string parameter, serialized with the Gson instance from
        // ServiceRegistry.
        params.put("paymentItems", ServiceRegistry.get(Gson.class).toJson(items));
        new ApiClient().request("/payment/@me/@self", "POST", params, new ResponseListener() {
            public void onSuccess(int statusCode, HeaderIterator headers, Object body) {
                try {
                    // The dialog opens only when the reply has entry.paymentId and
                    // entry.transactionUrl. If either is missing, the listener gets onFailure with
                    // the parse message.
                    JSONObject entry = new JSONObject((String) body).getJSONObject("entry");
                    new Confirmation(context, entry.getString("paymentId"), entry.getString("transactionUrl"), listener).show();
                } catch (JSONException e) {
                    listener.onFailure(statusCode, headers, (String) body, e.getMessage());
                }
            }

            public void onFailure(int statusCode, HeaderIterator headers, String body) {
                listener.onFailure(statusCode, headers, body, "payment request failed");
            }
        });
    }

    public static void verify(final String paymentId, final VerifyListener listener) {
        new ApiClient().request("/payment/@me/@self/" + paymentId, "GET", null, new ResponseListener() {
            public void onSuccess(int statusCode, HeaderIterator headers, Object body) {
                String status;
                try {
                    status = new JSONObject((String) body).getJSONObject("entry").getString("status");
                } catch (JSONException e) {
                    status = null;
                }
                // Status is compared as a string, and org.json's getString also turns a numeric 2
                // into "2". A body that fails to parse gives null and ends in onFailure.
                if ("2".equals(status)) {
                    listener.onSuccess(statusCode, headers, paymentId);
                } else if ("3".equals(status)) {
                    listener.onCancel(statusCode, headers, paymentId);
                } else {
                    // The message names the status. For example, status 1 gives "payment status
                    // 1".
                    listener.onFailure(statusCode, headers, (String) body, "payment status " + status);
                }
            }

            public void onFailure(int statusCode, HeaderIterator headers, String body) {
                listener.onFailure(statusCode, headers, body, "payment verify failed");
            }
        });
    }

    /** The platform's confirmation page for one payment. */
    private final class Confirmation extends WebViewPopupDialog {
        private final String paymentId;
        private final String url;
        private final PaymentListener listener;
        private PopupDialogWebViewClient client;

        Confirmation(Context context, String paymentId, String url, PaymentListener listener) {
            super(context);
            this.paymentId = paymentId;
            this.url = url;
            this.listener = listener;
        }

        @Override
        protected String getEndPoint() {
            return url;
        }

        @Override
        protected void createWebViewClient() {
            // Kept in a field so getWebViewClient can return this subclass.
            client = new PopupDialogWebViewClient(getContext()) {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // A load error closes the page with result "error". That matches none of the
                    // three known results, so it reaches the handler as what 9.
                    close("{\"result\":\"error\"}");
                }
            };
        }

        @Override
        protected PopupDialogWebViewClient getWebViewClient() {
            return client;
        }

        @Override
        protected void notifyHandler(int what, Object obj) {
            // Only the close event is handled. Any other event from the page is ignored here.
            if (what != getClosedEvent()) {
                return;
            }
            String result = null;
            try {
                // Close with no data gives null. Data without a result key gives an empty string,
                // from optString.
                result = obj == null ? null : new JSONObject((String) obj).optString("result");
            } catch (JSONException e) {
                // Close data that isn't JSON counts as a failed payment.
                result = "failed";
            }
            if ("succeeded".equals(result)) {
                // Status 200 and null headers are fixed values here, not taken from any response.
                listener.onSuccess(200, null, paymentId);
            } else if ("cancelled".equals(result)) {
                listener.onCancel(200, null, paymentId);
            } else if ("failed".equals(result)) {
                // In this branch, paymentId goes in the response argument and the message is
                // "failed".
                listener.onFailure(200, null, paymentId, result);
            } else if (handler != null) {
                // null (closed with no data) sends 10. Any other unknown result, such as "error"
                // or an empty string, sends 9.
                handler.sendEmptyMessage(result == null ? 10 : 9);
            }
        }
    }
}
