/*
 * Sells one item through the SDK's Payment flow and reports each outcome to GreePaymentResult. The
 * constructor stores the item and result parameters, then queues a PaymentEvt on
 * GreeSdkUty.m_Handler. That event calls run, which builds the Payment, installs a handler for SDK
 * messages and sends the request. Failures report -1, cancels report -2, and a verified success
 * reports 3.
 */
package net.talveren.android.pf.greeapp57203a;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import net.talveren.asdk.api.wallet.Payment;
import net.talveren.asdk.api.wallet.PaymentItem;

import org.apache.http.HeaderIterator;

class GreePayment
{
	Context m_Cntext;
	String m_CallbackUrl;
	GreePaymentResult m_Res;
	
	List<PaymentItem> m_ItemList = new ArrayList<PaymentItem>();
	
	public GreePayment(Context cntx, String callbackurl, String name, String identifier, int price, String image_url, String description, int quantity, int res)
	{
		PaymentItem item = new PaymentItem(name, identifier, price, quantity);
		item.setImageUrl(image_url);
		item.setDescription(description);

		m_ItemList.add(item);

		m_Res = new GreePaymentResult();
		m_Res.setParam(name, identifier, quantity, res);

		m_Cntext = cntx;
		m_CallbackUrl = callbackurl;
		
		PaymentEvt evt = new PaymentEvt();
		// payobj must be set before SendEVT, because the event's run calls back into this
		// instance.
		evt.payobj = this;
		GreeSdkUty.m_Handler.SendEVT(evt);
	}

	private void run()
	{
		// The payment title comes from the greesdk_payment string resource.
		String title = m_Cntext.getResources().getString(R.string.greesdk_payment);
		Payment payment = new Payment(title, m_ItemList);
		payment.setCallbackUrl(m_CallbackUrl);
		payment.setHandler(new Handler()
		{
            public void handleMessage(Message msg) 
            {
            	// Messages 9 and 10 report -1 and -2 with response "1"; any other message is
            	// ignored.
            	switch(msg.what)
            	{
                	case 9:
                		m_Res.PaymentResult(-1, "1");
                		break;
                	case 10:
                		m_Res.PaymentResult(-2, "1");
                		break;
	    			}
            }
		});

		payment.request(m_Cntext, new Payment.PaymentListener() {
			public void onSuccess(int code, HeaderIterator headers, String response) {
				// A successful request alone reports nothing; its response goes through
				// Payment.verify, and only verify's onSuccess reports 3.
				Payment.verify(response, new Payment.VerifyListener() {
					public void onFailure(int code, HeaderIterator headers, String response, String message) {
						m_Res.PaymentResult(-1, response);
					}
					public void onSuccess(int code, HeaderIterator headers, String response) {
						m_Res.PaymentResult(3, response); 
					}
					public void onCancel(int code, HeaderIterator headers, String response) {
						m_Res.PaymentResult(-2, response); 
					}
				});
			}
			public void onFailure(int code, HeaderIterator headers, String response, String message) {
				m_Res.PaymentResult(-1, response); 
			}
			public void onCancel(int code, HeaderIterator headers, String response) {
				m_Res.PaymentResult(-2, response); 
			}
		}); 
	}
	
	private class PaymentEvt extends GreeSdkUty.GreeSdkUtyHandler.Evt
	{
		GreePayment payobj;
		protected void run()
		{
			payobj.run();
		}
	}
}
