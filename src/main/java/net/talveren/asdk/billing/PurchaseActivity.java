/*
 * Runs an in-app purchase screen and reports results. start() creates the billing helper and then
 * does one of three things: it resends an order stored as uncommitted, it answers a check-only
 * request with a broadcast, or it shows the purchase dialog. The inner observer turns billing
 * responses into a progress dialog, error alerts or the completion page, and it is registered with
 * BillingResponseHandler between onStart and onStop. In check-only mode, outcomes go out as
 * broadcasts that carry a state number and the caller's check id. Dismissing the purchase dialog
 * finishes the activity.
 */
package net.talveren.asdk.billing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import net.talveren.asdk.core.ResourceUtil;
import net.talveren.asdk.core.util.SchemeUtil;

public class PurchaseActivity extends AbstractAuthorizeActivity {
    /**
     * Id for showDialog; onCreateDialog builds the PurchaseDialog only for this value.
     */
    private static final int PURCHASE_DIALOG_ID = 0;

    /**
     * Read from the "check_uncommitted_order_only" extra in setup and onNewIntent, and false when
     * absent; when true, results are broadcast to the requester rather than only shown.
     */
    boolean mNeedCheckOnly = false;

    /**
     * Stays null until onCreateDialog runs, so the resend callbacks use it to tell whether the
     * purchase dialog already exists.
     */
    PurchaseDialog mDialog;

    /**
     * Latch set by onSystemError so that only the first system error raises an alert; nothing in
     * this class clears it.
     */
    private boolean mIsShowingSystemError = false;
    private PurchaseObserver mObserver;

    /**
     * The scheme string is placed into the localized message, so the text carries a link that the
     * TextView's movement method can match. The message is wrapped in html/body with a leading
     * line break before Html.fromHtml parses it.
     */
    private Spanned createResendErrorHtml(String scheme) {
        String linkMessage = getString(ResourceUtil.getResourceId("gree_alert_resend_uncommitted_order_error_message"));
        String message = String.format(linkMessage, scheme);
        return Html.fromHtml("<html><body><br>" + message + "</body></html>");
    }

    /**
     * Needs mDialog to be non-null; the observer calls this only after a purchase it was tracking
     * completes.
     */
    final void loadPurchaseCompletedPage(final String productId) {
        this.mDialog.loadUrl(BillingUrl.getPurchaseCompletedUrl(productId));
    }

    /**
     * Starts the resend through the billing service, and the listener decides what follows; the
     * outcome arrives through the listener, and the return value is false in every case.
     */
    final boolean resendUncommitedOrder() {
        new UncommittedOrderResender().execute(this.mGreeBilling.getService(), new UncommittedOrderResender.ResendListener() {

            public void onCompleted() {
                // In check-only mode a finished resend is broadcast as state 1, and the activity
                // closes only if no purchase dialog is open. In normal mode the purchase dialog is
                // shown once the backlog is cleared, unless it was already created.
                if (mNeedCheckOnly) {
                    sendBroadcast(1);

                    if (mDialog == null) {
                        finish();
                    }

                } else if (mDialog == null) {
                    showDialog(PURCHASE_DIALOG_ID);
                }
            }

            // Nothing pending is reported as state 0 to a check-only requester; in normal mode
            // this callback does nothing.
            public void onNotFound() {
                if (mNeedCheckOnly) {
                    sendBroadcast(0);

                    if (mDialog == null) {
                        finish();
                    }

                }
            }

            // The failed receipt is handed to the alert so the user can retry or open the history
            // for its order id.
            public void onFailed(ReceiptData receipt) {
                showCommitErrorAlertDialog(receipt);
            }

        });

        return false;
    }

    /**
     * Echoes the check id from the launching intent so the requester can match the reply. States
     * sent: 0 nothing pending, 1 resent, 2 cancelled or history opened, 3 error.
     */
    private void sendBroadcast(int state) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("GREEApp/CheckUncommittedOrder");
        intent.putExtra("uncommitted_order_state", state);
        intent.putExtra("uncommitted_order_check_id", getIntent().getStringExtra("uncommitted_order_check_id"));
        sendBroadcast(intent);
    }

    final void showCommitErrorAlertDialog(final ReceiptData receipt) {

        // For example "<app scheme>://gree-wallet-deposit-history-launch". The same string is put
        // in the message and compared on click, so both must match exactly for the link to work.
        final String scheme = new StringBuilder(SchemeUtil.getAppScheme()).append("://gree-wallet-deposit-history-launch").toString();
        ListenableLinkMovementMethod method = new ListenableLinkMovementMethod();
        method.setOnUrlClickListener(new ListenableLinkMovementMethod.OnUrlClickListener() {

            public void onUrlClick(TextView view, Uri uri) {
                if (uri.toString().equals(scheme)) {
                    if (mNeedCheckOnly) {
                        sendBroadcast(2);
                    }
                    // The activity finishes first and is then used only as the context that starts
                    // the history screen for this order.
                    finish();
                    PurchaseHistoryActivity.launch(PurchaseActivity.this, receipt.getOrderId());
                }
            }
        });

        TextView text = new TextView(this);
        text.setMovementMethod(method);
        text.setText(createResendErrorHtml(scheme));

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(text)
                .setPositiveButton(ResourceUtil.getResourceId("gree_button_retry_commit_order"), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Retry runs the resend again; another failure reaches onFailed and opens
                        // a fresh alert.
                        resendUncommitedOrder();
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // In check-only mode, cancel reports state 2 and finishes. In normal mode
                        // with the purchase dialog open, it only dismisses the dialog, whose
                        // dismiss listener then finishes the activity. Otherwise it finishes
                        // directly.
                        if (mNeedCheckOnly) {
                            sendBroadcast(2);
                        } else if (mDialog != null) {
                            mDialog.dismiss();
                            return;
                        }
                        finish();
                    }
                });
        // Not cancelable, so Back cannot close the alert; the user must pick retry, cancel or the
        // history link.
        builder.setCancelable(false).create().show();
    }

    @Override
    protected void cancel() {
        // Tells a check-only requester the flow was cancelled (state 2) before closing.
        if (mNeedCheckOnly) {
            sendBroadcast(2);
        }

        finish();
    }

    @Override
    protected void error() {
        // Tells a check-only requester an error ended the flow (state 3) before closing.
        if (mNeedCheckOnly) {
            sendBroadcast(3);
        }

        finish();
    }

    GreeBilling getGreeBilling() {
        return this.mGreeBilling;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than PURCHASE_DIALOG_ID returns whatever mDialog already holds, which may
        // be null.
        switch (id) {
        case PURCHASE_DIALOG_ID: {
            this.mDialog = new PurchaseDialog(this);
            this.mDialog.setTitleType(0);
            // The cancel path in the commit error alert relies on this listener to end the
            // activity after it dismisses the dialog.
            this.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            break;
        }
        }
        return this.mDialog;
    }

    @Override
    protected void onDestroy() {

        if (this.mGreeBilling != null) {
            this.mGreeBilling.destroy();
        }

        // Dismisses a progress dialog that may still be showing for a request in flight, so it
        // does not outlive the activity.
        if (this.mObserver != null) {
            this.mObserver.onRequestPurchaseAborted();
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        PurchaseDatabase database = new PurchaseDatabase(this);
        setIntent(intent);
        // The flag is re-read from the new intent; only check-only mode triggers a resend, and
        // otherwise the running screen is left unchanged.
        this.mNeedCheckOnly = intent.getBooleanExtra("check_uncommitted_order_only", false);
        if (mNeedCheckOnly) {
            resendUncommitedOrder();
        }
        database.close();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The observer gets billing responses only while the activity is started; onStop
        // unregisters it.
        BillingResponseHandler.register(this.mObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BillingResponseHandler.unregister();
    }

    @Override
    protected boolean setup() {

        // If the caller info in the intent is rejected, an error is shown that finishes on
        // acknowledgement, and false reports that setup failed.
        if (!CallerInfo.initialize(getIntent())) {
            CallerInfo.showIntentError(this, new IntentErrorListener() {

                public void onError() {
                    finish();
                }
            });
            return false;
        }

        this.mObserver = new PurchaseObserver();
        this.mNeedCheckOnly = getIntent().getBooleanExtra("check_uncommitted_order_only", false);

        return true;
    }

    void showAlertDialog(int icon, int title, int message, DialogInterface.OnClickListener listener) {
        showAlertDialog(icon, title, getString(message), listener);
    }

    /**
     * Single-button, non-cancelable alert; a null listener, as in onConnectionError, just lets the
     * button close it.
     */
    void showAlertDialog(int icon, int title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setIcon(icon)
                .setTitle(getString(title))
                .setMessage(message)
                .setPositiveButton(getString(android.R.string.ok), listener)
                .setCancelable(false)
                .create()
                .show();
    }

    void showBillingUnsupportedAlertDialog() {

        showAlertDialog(android.R.drawable.ic_dialog_alert,
                ResourceUtil.getResourceId("gree_alert_error_title"),
                ResourceUtil.getResourceId("gree_billing_not_supported_message"),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    @Override
    protected void start() {
        // Created before any resend, because resendUncommitedOrder reads its service.
        this.mGreeBilling = new GreeBilling(this);

        PurchaseDatabase purchaseDatabase = new PurchaseDatabase(this);
        // Pending orders take priority over a new purchase. With none pending, a check-only
        // request gets state 0 and ends without any UI.
        if (purchaseDatabase.hasUncompletedOrder()) {
            resendUncommitedOrder();

        } else if (this.mNeedCheckOnly) {
            sendBroadcast(0);
            finish();
        } else {
            showDialog(PURCHASE_DIALOG_ID);
        }
        purchaseDatabase.close();
    }

    /**
     * Responses may arrive off the UI thread, so alerts and page loads are posted with
     * runOnUiThread. A non-null mProgressDialog marks a purchase request started from this screen.
     */
    class PurchaseObserver {

        private ProgressDialog mProgressDialog;

        /**
         * The localized prefix gets a code suffix, for example RESULT_ERROR gives prefix + "003";
         * any other response code returns the prefix alone.
         */
        final String getErrorCodeString(BillingReceiver.ResponseCode code) {
            String errorCodeString = getString(ResourceUtil.getResourceId("gree_cannot_connect_market_error_code"));
            if (code == BillingReceiver.ResponseCode.RESULT_BILLING_UNAVAILABLE) {
                errorCodeString += "002";
            } else if (code == BillingReceiver.ResponseCode.RESULT_ERROR) {
                errorCodeString += "003";
            } else if (code == BillingReceiver.ResponseCode.RESULT_DEVELOPER_ERROR) {
                errorCodeString += "004";
            }
            return errorCodeString;
        }

        /**
         * Clears the field so a later request can create a new dialog and callers can test whether
         * one was showing.
         */
        private void dismissProgressDialog() {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }

        /**
         * The null check stops repeated start events from stacking several progress dialogs.
         */
        private void launchProgressDialog() {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(PurchaseActivity.this);
                mProgressDialog.setMessage(getString(ResourceUtil.getResourceId("gree_billing_progress_message")));
                mProgressDialog.show();
            }
        }

        public void onBillingSupported(final BillingReceiver.ResponseCode code) {
            // Only a non-OK response acts; the alert shows the market message followed by the code
            // string, and OK finishes the activity.
            if (code != BillingReceiver.ResponseCode.RESULT_OK) {
                PurchaseActivity.this.runOnUiThread(new Runnable() {

                    public void run() {
                        showAlertDialog(android.R.drawable.ic_dialog_alert,
                                ResourceUtil.getResourceId("gree_alert_error_title"),
                                getString(ResourceUtil.getResourceId("gree_cannot_connect_market_message")) + getErrorCodeString(code),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                    }
                });
            }
        }

        public void onConnectionError() {
            // Checked before dismissing, so the alert appears only when a request from this screen
            // was in progress.
            boolean showDialog = mProgressDialog != null;
            dismissProgressDialog();
            if (showDialog) {
                PurchaseActivity.this.runOnUiThread(new Runnable() {

                    public void run() {
                        showAlertDialog(android.R.drawable.ic_dialog_alert,
                                ResourceUtil.getResourceId("gree_alert_error_title"),
                                ResourceUtil.getResourceId("gree_alert_connection_error_message"),
                                null);
                    }
                });
            }
        }

        public void onRequestPurchaseAborted() {
            dismissProgressDialog();
        }

        public void onRequestPurchaseCompleted(final String productId, BillingService.PurchaseState state) {
            boolean showDialog = mProgressDialog != null;
            dismissProgressDialog();
            // The completion page is shown only for a non-refunded result of a request tracked
            // here. It sets RESULT_OK and broadcasts a reload request.
            if (state != BillingService.PurchaseState.REFUNDED && showDialog) {
                PurchaseActivity.this.runOnUiThread(new Runnable() {

                    public void run() {
                        setResult(RESULT_OK);
                        loadPurchaseCompletedPage(productId);
                        sendBroadcast(new Intent(Intent.ACTION_SEND)
                                .setType("GREEApp/Reload"));
                    }
                });
            }
        }

        public void onRequestPurchaseStarted() {
            launchProgressDialog();
        }

        public void onSystemError() {
            dismissProgressDialog();
            // Only the first system error shows an alert; dismissing the progress dialog still
            // happens every time.
            if (!mIsShowingSystemError) {
                mIsShowingSystemError = true;
                PurchaseActivity.this.runOnUiThread(new Runnable() {

                    public void run() {
                        showAlertDialog(android.R.drawable.ic_dialog_alert,
                                ResourceUtil.getResourceId("gree_alert_error_title"),
                                ResourceUtil.getResourceId("gree_alert_system_error_message"),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                    }
                });
            }
        }
    }
}
