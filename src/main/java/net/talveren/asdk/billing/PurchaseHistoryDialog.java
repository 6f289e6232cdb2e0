package net.talveren.asdk.billing;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Date;

import net.talveren.asdk.core.GreeLogger;
import net.talveren.asdk.core.ResourceUtil;
import net.talveren.asdk.core.analytics.event.AnalyticsEvents;
import net.talveren.asdk.core.ui.CommandInterface;
import net.talveren.asdk.core.ui.GreeWebView;
import net.talveren.asdk.core.ui.WebViewPopupDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryDialog extends WebViewPopupDialog {
    /**
     * Returned by getOpenedEvent and getClosedEvent as this dialog's event codes.
     */
    public static final int OPENED = 0;
    public static final int CLOSED = 1;

    private static final String TAG = PurchaseHistoryDialog.class
            .getSimpleName();
    private final static String GREE_IAP_RNT_TYPE = "6,69";
    /**
     * JSON key from which onContactForDeposit reads the order id to inquire about.
     */
    private static final String CONTACT_FOR_DEPOSIT_KEY_ID = "id";
    private GreeWebView mWebView;
    /**
     * A null value selects history mode and a non-null value selects inquiry mode; inquiries
     * started from the history page take their id from the page command instead.
     */
    private String mOrderId;
    private PurchaseHistoryDialogWebViewClient mWebViewClient;
    /**
     * Always ends with "/", so it serves both as the page's base URL and as the prefix that
     * identifies the history page.
     */
    private final String mCacheDir;

    /**
     * @param context
     *            context Activity
     * @param orderId
     *            orderId that you would like inquiring of deposition problems.
     */
    public PurchaseHistoryDialog(Context context, String orderId) {
        super(context);
        mPerformData = mManager.createPerformData(AnalyticsEvents.Category.PAYMENT_HISTORY);

        mWebView = getWebView();

        mWebView.addNewListener(new OnPurchaseHistoryDialogCommandListener());
        mCacheDir = "file://" + context.getCacheDir().getAbsolutePath() + "/";
        
        // Kept hidden until its page has loaded; onPageFinished shows it, and there localizes the
        // local history page and fills its first rows.
        mWebView.setVisibility(View.INVISIBLE);

        setTitleType(2);
        // This null check fixes the mode for the dialog's lifetime, because show() and getEndPoint
        // test the same field.
        if (orderId != null) {
            setTitle(context.getString(ResourceUtil.getStringId("gree_billing_contact_title")));
            setRequestType(2);
            mOrderId = orderId;
            // Reads the order's stored receipt from the database while the dialog is being
            // constructed, so a receipt row for orderId must already exist.
            setPostData(getPostData(mOrderId));
        } else {
            setTitle(context.getString(ResourceUtil.getStringId("gree_billing_history_title")));
        }
    }

    @Override
    public void show() {
        super.show();
    
        // Inquiry mode loads nothing here, and getEndPoint supplies the help URL for it instead.
        if (mOrderId == null) {
            mManager.addEvent(mPerformData, "history_start");
            loadHistoryPage();
        }
    }

    @Override
    protected void createWebViewClient() {
        // The client built here is the one getWebViewClient returns, and its onPageFinished fills
        // in the history page.
        mWebViewClient = new PurchaseHistoryDialogWebViewClient(getContext());
    }

    @Override
    protected PopupDialogWebViewClient getWebViewClient() {
        return mWebViewClient;
    }

    protected class OnPurchaseHistoryDialogCommandListener extends
            OnPopupCommandListener {
        @Override
        public void onContactForDeposit(CommandInterface wv, JSONObject data) {
            // A command without an id is ignored and starts no inquiry.
            if (data.has(CONTACT_FOR_DEPOSIT_KEY_ID)) {
                mManager.addEvent(mPerformData, "contact_start");
                try {
                    inquiry(data.getString(CONTACT_FOR_DEPOSIT_KEY_ID));
                } catch (JSONException e) {
                    GreeLogger.printStackTrace(TAG, e);
                }
            }
        }
        
        @Override
        public void onSeeMore(CommandInterface wv, JSONObject data) {
            try {
                // The page sends the offset of its next row and its page size; if either key is
                // missing, the error is logged and no rows are added.
                int offset = data.getInt("offset");
                int count = data.getInt("limit");
                updateList(offset, count);
            } catch (JSONException e) {
                GreeLogger.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Uses the first row of the receipt query, with column 1 as the receipt JSON and column 2 as
     * its signature, and wraps both with the order id in a ReceiptData.
     */
    private String getPostData(String inquiredOrderId) {
        PurchaseDatabase db = new PurchaseDatabase(getContext());
        Cursor cursor = db.queryJSONRow(inquiredOrderId);
        cursor.moveToFirst();
        String inquiredJson = cursor.getString(1);
        String inquiredSignature = cursor.getString(2);
        cursor.close();
        db.close();
        
        // Body is rnt_type plus the URL-encoded string from gson.toJson(data), e.g.
        // "rnt_type=6,69&payment_receiptdata=<encoded>".
        String postData = "rnt_type=" + GREE_IAP_RNT_TYPE + "&payment_receiptdata=";
        ReceiptData data = new ReceiptData(inquiredOrderId, inquiredJson,
                inquiredSignature);
        Gson gson = new Gson();
        // URL-encoding keeps the JSON's quotes, ampersands and equals signs from breaking the
        // form-encoded body.
        postData += URLEncoder.encode(gson.toJson(data));
        return postData;
    }

    private void inquiry(String inquiredOrderId) {
        String postData = getPostData(inquiredOrderId);
        // Posts to the same help URL that inquiry mode uses, but here the body comes from the
        // order the page chose.
        mWebView.postUrl(BillingUrl.getHelpUrl(), postData.getBytes());
    }

    @Override
    protected int getOpenedEvent() {
        return OPENED;
    }

    @Override
    protected int getClosedEvent() {
        return CLOSED;
    }

    @Override
    protected String getEndPoint() {
        // In history mode there is no remote endpoint, because the page comes from local data in
        // loadHistoryPage.
        return mOrderId == null ? null : BillingUrl.getHelpUrl();
    }

    private void loadHistoryPage() {
        // mCacheDir (file://<cache dir>/) is the base URL for relative paths
        // in the html contents.
        mWebView.loadDataWithBaseURL(mCacheDir, BillingResource.getInstance().getHistoryData(),
                "text/html", "utf-8",
                null);
    }
    
    private void setupHistoryPage() {
        // Each value is formatted into a single-quoted JavaScript literal, and the two collation
        // fields are left empty.
        String s = String.format("javascript:localize({"
                + "'collation-message':'%s',"
                + "'collation-button':'%s',"
                + "'sub-title':'%s',"
                + "'sub-message':'%s',"
                + "'see-more-message':'%s',"
                + "'see-more-loading-message':'%s',"
                + "})", "",
                "",
                getContext().getString(ResourceUtil.getStringId("gree_billing_history_subtitle")),
                getContext().getString(ResourceUtil.getStringId("gree_billing_history_description")),
                getContext().getString(ResourceUtil.getStringId("gree_billing_history_see_more")),
                getContext().getString(ResourceUtil.getStringId("gree_billing_history_see_more_loading_message")));
        mWebView.loadUrl(s);

        // Runs after localize, so the collation section it hides is already filled with the empty
        // strings.
        s = "javascript:hideCollation()";
        mWebView.loadUrl(s);
    }
    
    private boolean isDisplayingHistoryPage() {
        // The local history page is loaded under mCacheDir; any other URL counts as a page reached
        // from it.
        return mWebView.getUrl().startsWith(mCacheDir);
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        // Null passes through, and String.format then writes the text "null" into the script.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again; for example, a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private void appendItem(String orderId, String productId, String title,
            String state, long orderTimestamp) {
        String timestamp;
        // orderTimestamp is in milliseconds since the epoch and is shown in the default locale's
        // date-time format.
        DateFormat format = DateFormat.getDateTimeInstance();
        Date date = new Date(orderTimestamp);
        timestamp = format.format(date);

        // set title instead of product id.
        if (TextUtils.isEmpty(title)) {
            ProductList.requestUntilSuccess(productId);
        } else {
            productId = title;
        }

        // The order id, title and state go through escapeJs, while the timestamp and button label
        // are inserted as formatted.
        String s = String.format("javascript:appendItem({"
                + "'id':'%s',"
                + "'title':'%s',"
                + "'status':'%s',"
                + "'date':'%s',"
                + "'button-title':'%s'"
                + "})", escapeJs(orderId),
                escapeJs(productId),
                escapeJs(state),
                timestamp,
                getContext().getString(ResourceUtil.getStringId("gree_billing_history_button_title")));
        mWebView.loadUrl(s);
    }
    
    /**
     * Walks all history rows in timestamp order and counts in index only those that isMyOrder
     * accepts. A row is appended only once index passes offset, and offset then advances. For
     * example, with offset 10 and count 10, own orders 1 to 10 are skipped, orders 11 to 20 are
     * appended, and the loop stops with offset at 20.
     */
    private void updateList(int offset, int count) {
        PurchaseDatabase db = new PurchaseDatabase(getContext());
        Cursor history = db.queryAllOrderHistoryItemOrderByTimeStamp();
        int index = 0;
        if (null != history) {
            int end = offset + count;
            while (offset < end && history.moveToNext()) {
                String orderId = history.getString(0);

                Cursor cursor = db.queryJSONRow(orderId);
                if (null != cursor) {
                    cursor.moveToFirst();
                    String orderJson = cursor.getString(1);
                    // Rows that fail this check are neither counted nor shown, so offsets refer to
                    // the user's own orders only.
                    if (PurchaseDatabase.isMyOrder(orderId, orderJson)) {
                        index += 1;
                        if (offset < index) {
                            appendItem(history.getString(0),
                                    history.getString(1),
                                    history.getString(2),
                                    history.getString(3), history.getLong(4));
                            offset += 1;
                        }
                    }
                    cursor.close();
                }
            }

            // True when any row follows the last one read, whether or not it belongs to the user.
            boolean seeMore = history.moveToNext();
            history.close();
            
            // Sends the page the next start offset, the page size and the flag, for example
            // updateSeeMore(20, 10, true).
            String cs = String.format("javascript:updateSeeMore(%d, %d, %s)",
                    offset, count, seeMore);
            mWebView.loadUrl(cs);
        }
        db.close();

        // index also counts orders skipped before offset, so the message appears only when no own
        // order was seen at all, or when the history query returned null.
        if (index == 0) {
            addNoHistoryDescription();
        }
    }

    private void addNoHistoryDescription() {
        // Replaces everything in the page's container element with a single centered message row.
        String js = "javascript:document.getElementById(\"container\").innerHTML=\"" + 
                    "<div class='list-item more center'>"
                    + getContext().getString(ResourceUtil.getStringId("gree_billing_history_no_history"))
                    + "</div>\";";
        mWebView.loadUrl(js);
    }

    public void reloadHistoryPage() {
        // Does nothing while the web view shows a page reached from the history page.
        if (mWebView.getUrl().startsWith(mCacheDir)) {
            loadHistoryPage();
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is always consumed: it steps back through the web pages, returns to the
        // history page, or dismisses the dialog when the history page is already showing or there
        // is nothing to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack() && !isDisplayingHistoryPage()) {
                // In case of "index == 0", current page is about:blank.
                // In case of "index == 1", current page is top-page of history. note that this
                // page is not "cached" page, so it needs to go back one more.
                if (1 < mWebView.copyBackForwardList().getCurrentIndex()) {
                    mWebView.goBack();
                    
                    // If the step back landed on a remote page, that page stays and the key is
                    // handled.
                    if (!isDisplayingHistoryPage()) {
                        return true;
                    }
                }
                
                // Otherwise the local history page is rebuilt from scratch rather than restored
                // from history.
                loadHistoryPage();
                // Drops the back entries of the remote pages that were just left.
                mWebView.clearHistory();

            } else {
                dismiss();
            }
        } else {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }
    
    private class PurchaseHistoryDialogWebViewClient extends PopupDialogWebViewClient {
        /**
         * Holds at most one pending dontResend message, which is answered when the next
         * resubmission prompt arrives.
         */
        private Message mDontResend;

        public PurchaseHistoryDialogWebViewClient(Context context) {
            super(context);
        }

        @Override
        protected void onDialogClose(String url) {
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // A stored dontResend answers its own request once. A resend message is always sent;
            // dontResend is kept only when resend is null.
            if (mDontResend != null) {
                mDontResend.sendToTarget();
            }
            mDontResend = dontResend;
            if (resend != null) {
                resend.sendToTarget();
                mDontResend = null;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only the local history page is localized and filled with its first ten rows, and
            // pages reached from it are left as they load.
            if (url.startsWith(mCacheDir)) {
                setupHistoryPage();
                updateList(0, 10);
                mWebView.setVisibility(View.VISIBLE);
            }
        }
    }
}
