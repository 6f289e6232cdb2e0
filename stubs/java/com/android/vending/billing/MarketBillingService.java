/*
 * Stand-in for the market app's billing service (bound by the action
 * com.android.vending.billing.MarketBillingService.BIND), which can't be had here. Every purchase
 * is answered unpaid (cancelled by the user) unless a test's own call pay(productId) has marked
 * that product paid; binding a new session drops the marks no purchase used, so none outlives its
 * test. A paid purchase notifies the app, hands the order out in signed data carrying the nonce
 * asked for, and keeps it until the app confirms it. Answers go back by broadcast, as the market's
 * do.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBillingService extends Service {

    private static final Set<String> sPaid = ConcurrentHashMap.newKeySet();
    private static final AtomicLong sIds = new AtomicLong();

    /** Orders notified to the app and not yet confirmed, by notification id. */
    public static final Map<String, JSONObject> notifications = new ConcurrentHashMap<>();

    /** The next purchase of this product in this session is paid. */
    public static void pay(String productId) {
        sPaid.add(productId);
    }

    /** The stand-in's signature of signed data (a digest the platform stand-in checks). */
    public static String sign(String data) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        sPaid.clear();
        return new IMarketBillingService.Stub() {
            @Override
            public Bundle a(Bundle request) {
                return handle(request);
            }
        };
    }

    private Bundle handle(Bundle request) {
        String method = request.getString("BILLING_REQUEST");
        long id = sIds.incrementAndGet();
        boolean purchase = "REQUEST_PURCHASE".equals(method);
        String productId = request.getString("ITEM_ID");
        boolean paid = purchase && sPaid.remove(productId);
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        reply.putLong("REQUEST_ID", id);
        if (!"CHECK_BILLING_SUPPORTED".equals(method)) {
            send(new Intent("com.android.vending.billing.RESPONSE_CODE")
                    .putExtra("request_id", id).putExtra("response_code", purchase && !paid ? 1 : 0));
        }
        try {
            if (purchase) {
                reply.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(this, 0,
                        new Intent("com.android.vending.billing.CHECKOUT"), PendingIntent.FLAG_IMMUTABLE));
                if (paid) {
                    String notifyId = "n" + id;
                    notifications.put(notifyId, new JSONObject().put("notificationId", notifyId)
                            .put("orderId", "order" + id).put("packageName", request.getString("PACKAGE_NAME"))
                            .put("productId", productId).put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", 0).put("developerPayload", request.getString("DEVELOPER_PAYLOAD")));
                    send(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notifyId));
                }
            } else if ("GET_PURCHASE_INFORMATION".equals(method)) {
                JSONArray orders = new JSONArray();
                for (String notifyId : request.getStringArray("NOTIFY_IDS")) {
                    if (notifications.containsKey(notifyId)) {
                        orders.put(notifications.get(notifyId));
                    }
                }
                String data = new JSONObject().put("nonce", request.getLong("NONCE")).put("orders", orders).toString();
                send(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                        .putExtra("inapp_signed_data", data).putExtra("inapp_signature", sign(data)));
            } else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
                for (String notifyId : request.getStringArray("NOTIFY_IDS")) {
                    notifications.remove(notifyId);
                }
            }
        } catch (JSONException e) {
            reply.putInt("RESPONSE_CODE", 6);
        }
        return reply;
    }

    private void send(Intent intent) {
        sendBroadcast(intent.setPackage(getPackageName()));
    }
}
