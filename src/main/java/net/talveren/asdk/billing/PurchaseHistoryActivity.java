/*
 * Shows the purchase history dialog, optionally for one order id. launch() marks its intent as an
 * internal call, so setup skips the caller check and does not create the billing helper. Outside
 * launches validate caller info first. start shows the dialog at once if billing resources are
 * ready; otherwise it shows a spinner until their download completes. The activity listens to
 * ProductList from setup until onDestroy and refreshes stored names and the dialog on each update.
 */
package net.talveren.asdk.billing;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import net.talveren.asdk.core.ui.ProgressDialog;

public class PurchaseHistoryActivity extends AbstractAuthorizeActivity implements ProductList.UpdateListener {

    /**
     * Set only by launch(); its presence makes setup skip the caller check and the billing helper
     * creation.
     */
    private final static String KEY_IS_INSIDE_CALL = "isInsideCall";
    private final static String KEY_ORDER_ID = "orderId";
    private final static int PURCHASE_HISTORY_DIALOG_ID = 1;
    PurchaseHistoryDialog mHistoryDialog;
    private String mOrderId;

    ProgressDialog mProgressDialog;

    static void launch(final Context context) {
        launch(context, null);
    }

    /**
     * A null orderId leaves out the extra, so mOrderId stays null and the dialog gets no order.
     */
    static void launch(final Context context, final String orderId) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_INSIDE_CALL, true);

        if (orderId != null) {
            bundle.putString(KEY_ORDER_ID, orderId);
        }

        context.startActivity(new Intent().setClass(context, PurchaseHistoryActivity.class)
                .putExtras(bundle));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case PURCHASE_HISTORY_DIALOG_ID: {
            // The order id from the intent, possibly null, goes to the dialog; dismissing the
            // dialog finishes the activity.
            mHistoryDialog = new PurchaseHistoryDialog(this, mOrderId);
            mHistoryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                public void onDismiss(final DialogInterface dialog) {
                    finish();
                }
            });
            break;
        }
        }
        return mHistoryDialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProductList.removeListener(this);
    }

    @Override
    public void onUpdate() {
        // Product names are rewritten in the database before the refresh so the dialog reads the
        // new names; the refresh is posted to the UI thread.
        final PurchaseDatabase db = new PurchaseDatabase(this);
        db.updateProductNames();
        db.close();
        if (mHistoryDialog != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    mHistoryDialog.refresh();
                }
            });
        }
    }

    @Override
    protected boolean setup() {
        final Intent intent = getIntent();
        if (!intent.getBooleanExtra(KEY_IS_INSIDE_CALL, false)) {
            if (!CallerInfo.initialize(getIntent())) {
                CallerInfo.showIntentError(this, new IntentErrorListener() {

                    public void onError() {
                        finish();
                    }
                });
                return false;
            }

            mGreeBilling = new GreeBilling(this);
        }

        if (intent.hasExtra(KEY_ORDER_ID)) {
            mOrderId = intent.getStringExtra(KEY_ORDER_ID);
        }
        ProductList.addListener(this);
        return true;
    }

    @Override
    protected void start() {
        if (BillingResource.getInstance().isReady()) {
            showDialog(PURCHASE_HISTORY_DIALOG_ID);
        } else {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.init(null, null, true);
            mProgressDialog.show();
            // On completion the spinner is dismissed and the history dialog is shown, both on the
            // UI thread.
            BillingResource.getInstance().addResourceDownloadListener(new ResourceDownloadListener() {

                public void onCompleted() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressDialog.dismiss();
                            showDialog(PURCHASE_HISTORY_DIALOG_ID);
                        }
                    });
                }

                public void onFailure() {
                }

            });
        }
    }
}
