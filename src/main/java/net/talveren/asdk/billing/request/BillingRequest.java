package net.talveren.asdk.billing.request;

import android.os.Bundle;
import android.os.RemoteException;

import net.talveren.asdk.billing.BillingReceiver;
import net.talveren.asdk.billing.BillingService;
import net.talveren.asdk.core.GreeLogger;

/**
 * One request to the market's billing service: the method's name and keys go out in a Bundle; a
 * reply with a request id is kept until the market's response code for it arrives.
 */
public abstract class BillingRequest {

  private static final String TAG = "BillingRequest";

  private final String mMethod;

  BillingRequest(String method) {
    mMethod = method;
  }

  void addParams(Bundle request) {
  }

  void onReply(Bundle reply) {
  }

  public void responseCodeReceived(BillingReceiver.ResponseCode code) {
  }

  void run(BillingService service) {
    Bundle request = new Bundle();
    request.putString("BILLING_REQUEST", mMethod);
    request.putInt("API_VERSION", 1);
    request.putString("PACKAGE_NAME", service.getPackageName());
    addParams(request);
    try {
      Bundle reply = service.sendBillingRequest(request);
      if (reply != null) {
        BillingServiceInvoker.addSentRequest(reply.getLong("REQUEST_ID", -1), this);
        onReply(reply);
      }
    } catch (RemoteException e) {
      GreeLogger.logException(TAG, e);
      service.onServiceDisconnected(null);
    }
  }
}
