package net.talveren.android.pf.greeapp57203a;

/**
 * Reports a purchase's end to the engine. A verified payment (3) first gets PaymentStart with the
 * payment id, so the engine can have the game server grant it; every end gets PaymentFinish with
 * the result (3 verified, -1 failure, -2 cancel) and the response (the payment id, or the reason).
 */
class GreePaymentResult {
	String mItemId;
	String mItemName;
	int mQuantity;
	int mResponder;

	void setParam(String itemId, String itemName, int quantity, int responder) {
		mItemId = itemId;
		mItemName = itemName;
		mQuantity = quantity;
		mResponder = responder;
	}

	void PaymentResult(int result, String response) {
		byte[] data = response == null ? new byte[0] : response.getBytes();
		if (result == 3) {
			GreeSdkUty.PaymentStart(data, mQuantity, mResponder);
		}
		GreeSdkUty.PaymentFinish(result, data, mQuantity, mResponder);
	}
}
