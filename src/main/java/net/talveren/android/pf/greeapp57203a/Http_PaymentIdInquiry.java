/*
 * Sends a purchase inquiry for one or more items to getPayInfo.php and reports the status to
 * native NvResult with the payment id and request tag. Items are collected through addItem, which
 * the first constructor calls once after decoding the item name; execute then sends a single item
 * as one JSON object and several as a JSON array.
 */
package net.talveren.android.pf.greeapp57203a;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Http_PaymentIdInquiry extends HttpTask {
    int requestTag;
    /**
     * Created by the first addItem call; entries with a quantity of zero or less are never added.
     */
    private List<InquiryItem> items = null;
    GreePaymentResult mPaymentResult;

    Http_PaymentIdInquiry(String paymentId, String itemId, byte[] itemName, int quantity,
                          int requestTag) {

        this.requestTag = requestTag;
        String itemName_str = null;
        try {
            // The name bytes are decoded as Shift_JIS; if that charset is unsupported the name
            // stays null and the item is still added.
            itemName_str = new String(itemName, "sjis");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        addItem(paymentId, itemId, itemName_str, quantity);
    }

    Http_PaymentIdInquiry(GreePaymentResult paymentResult) {
        mPaymentResult = paymentResult;
    }

    @Override
    final void execute() {
        String userID = GreeSdkUty.GetUserId();
        JSONArray jsonArry = new JSONArray();
        String paymentId = null;
        String jsonAry = null;
        // Only the single-item form records paymentId; with several items NvResult receives null
        // for it.
        if (items.size() == 1) {
            InquiryItem item = items.get(0);
            Map<String, Object> paymentInf = new HashMap<String, Object>();

            paymentId = item.paymentId;
            paymentInf.put("paymentId", item.paymentId);
            paymentInf.put("user_id", userID);
            paymentInf.put("app_id", GreeSdkUty.GetAppId());
            paymentInf.put("ItemID", item.itemId);
            paymentInf.put("ItemName", item.itemName);
            paymentInf.put("Quantity", item.quantity);
            JSONObject json = new JSONObject(paymentInf);
            jsonAry = json.toString();

        } else {
            for (int idx = 0; idx < items.size(); idx++) {
                InquiryItem item = items.get(idx);
                Map<String, Object> paymentInf = new HashMap<String, Object>();

                paymentInf.put("paymentId", item.paymentId);
                paymentInf.put("user_id", userID);
                paymentInf.put("app_id", GreeSdkUty.GetAppId());
                paymentInf.put("ItemID", item.itemId);
                paymentInf.put("ItemName", item.itemName);
                paymentInf.put("Quantity", item.quantity);
                JSONObject json = new JSONObject(paymentInf);
                jsonArry.put(json);
            }
            jsonAry = jsonArry.toString();

        }
        HttpIf conn = new HttpIf();
        // Mode 2 with key type 1: encrypted under primaryKey when keys are set and HttpIf.mode is
        // 1.
        byte[] recv = conn.httpGet(HttpIf.server("/sla/getPayInfo.php?json="), jsonAry, 2, 1);

        if (recv != null) {
            try {
                String strnRecv = new String(recv);
                JSONObject jobj = new JSONObject(strnRecv);
                String status = jobj.getString("status");
                // Compared ignoring case. Codes: 1 on OK, -1 on any other status, -2 when the
                // reply is not a JSON object or lacks status, -3 when no reply arrived.
                if (status.equalsIgnoreCase("OK")) {
                    NvResult(1, paymentId, requestTag);
                } else {
                    NvResult(-1, paymentId, requestTag);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                NvResult(-2, paymentId, requestTag);
            }
        } else {
            NvResult(-3, paymentId, requestTag);
        }
    }

    public native void NvResult(int result, String paymentId,
                                int responder);

    final void addItem(String paymentId, String itemId, String itemName, int qty) {
        // Quantities of zero or less are ignored, so no item is recorded for them.
        if (qty <= 0) return;

        if (items == null) items = new ArrayList<InquiryItem>();

        InquiryItem item = new InquiryItem();
        item.paymentId = paymentId;
        item.itemId = itemId;
        item.itemName = itemName;
        item.quantity = qty;

        items.add(item);
    }

    /**
     * Holds one item's fields as sent in the inquiry JSON.
     */
    static final class InquiryItem {
        String paymentId;
        String itemId;
        String itemName;
        int quantity;

    }
}
