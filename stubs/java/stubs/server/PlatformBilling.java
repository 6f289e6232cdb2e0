/*
 * Part of the platform server stand-in (see PlatformServer): coins. The product list, the commit
 * of market receipts (checked against the market stand-in's signature; each order bought for the
 * signing user adds its product's coins to that user's balance), the balance, the user's
 * notifications and their read mark, and the billing pages (store, completed, help, relogin, the
 * history page resource); asked for without a live session, the store, completed and help pages
 * answer a page whose link sends the app's relogin command. Its state lives here, fresh for each
 * started server.
 */
package stubs.server;

import com.android.vending.billing.MarketBillingService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlatformBilling {

	/** Product id to name, price and coins. */
	private static final String[][] PRODUCTS = {{"coin_100", "100 Coins", "120", "100"}, {"coin_500", "500 Coins", "550", "500"}};

	/** Committed order id to the user it was bought for. */
	public static final Map<String, String> committed = new ConcurrentHashMap<>();
	/** User id to coins. */
	public static final Map<String, Long> balances = new ConcurrentHashMap<>();
	/** User id to notifications ({id, type, text, unread}). */
	public static final Map<String, List<JSONObject>> notifications = new ConcurrentHashMap<>();

	private PlatformBilling() {}

	/** A new unread notification for the user. */
	public static void notify(String userId, String type, String text) throws Exception {
		List<JSONObject> list = notifications.computeIfAbsent(userId, u -> new ArrayList<>());
		list.add(new JSONObject().put("id", String.valueOf(list.size() + 1)).put("type", type).put("text", text).put("unread", 1));
	}

	static void register(PlatformServer platform) {
		committed.clear();
		balances.clear();
		notifications.clear();
		StubServer server = platform.server;
		server.handle("/api/rest/billing/products", call -> {
			if (PlatformAuth.userOf(platform, call) == null) {
				return new StubServer.Reply(401, "{}");
			}
			JSONArray products = new JSONArray();
			for (String[] product : PRODUCTS) {
				products.put(new JSONObject().put("productId", product[0]).put("displayName", product[1]).put("totalPrice", Double.parseDouble(product[2])));
			}
			return new StubServer.Reply(200, new JSONObject().put("products", products).toString());
		});
		server.handle("/api/rest/billing/commit", call -> {
			String userId = PlatformAuth.userOf(platform, call);
			if (userId == null) {
				return new StubServer.Reply(401, "{}");
			}
			Map<String, String> form = StubServer.parse(call.bodyText());
			String data = form.get("signed_data");
			if (data == null || !MarketBillingService.sign(data).equals(form.get("signature"))) {
				return new StubServer.Reply(200, "{\"code\":-3}");
			}
			JSONArray orders = new JSONObject(data).getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				if (!userId.equals(order.optString("developerPayload"))) {
					return new StubServer.Reply(200, "{\"code\":-3}");
				}
			}
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				if (order.getInt("purchaseState") == 0 && committed.putIfAbsent(order.getString("orderId"), userId) == null) {
					balances.merge(userId, coins(order.getString("productId")), Long::sum);
				}
			}
			return new StubServer.Reply(200, "{\"code\":0}");
		});
		server.handle("/api/rest/balance/@me/@self", call -> {
			String userId = PlatformAuth.userOf(platform, call);
			return userId == null ? new StubServer.Reply(401, "{}")
					: new StubServer.Reply(200, "{\"balance\":{\"balance\":\"" + balances.getOrDefault(userId, 0L) + "\"}}");
		});
		server.handle("/api/rest/notifications/@me/@self", call -> {
			String userId = PlatformAuth.userOf(platform, call);
			if (userId == null) {
				return new StubServer.Reply(401, "{}");
			}
			List<JSONObject> list = notifications.getOrDefault(userId, new ArrayList<>());
			if (call.path.endsWith("/read")) {
				for (JSONObject note : list) {
					note.put("unread", 0);
				}
			}
			return new StubServer.Reply(200, new JSONObject().put("entry", new JSONArray(list)).toString());
		});
		server.handle("/billing/", call -> {
			String scheme = "greeapp" + call.query.get("app_id");
			StringBuilder page = new StringBuilder("<html><body>");
			if (List.of("/billing/purchase", "/billing/completed", "/billing/help").contains(call.path)
					&& PlatformAuth.sessionUserOf(platform, call) == null) {
				page.append("<a href='").append(scheme).append("://relogin'>Sign in again</a>");
			} else switch (call.path) {
				case "/billing/purchase":
					for (String[] product : PRODUCTS) {
						page.append("<p><a href='").append(scheme).append("://purchase?{\"product_id\":\"").append(product[0]).append("\"}'>")
								.append(product[1]).append(" ").append(product[2]).append("</a></p>");
					}
					page.append("<a href='").append(scheme).append("://gree-wallet-deposit-history-launch'>History</a>");
					break;
				case "/billing/completed":
					page.append(name(call.query.get("product_id"))).append(" purchased.");
					break;
				case "/billing/help":
					page.append("Your inquiry about this receipt was received: ")
							.append(StubServer.parse(call.bodyText()).get("payment_receiptdata"));
					break;
				case "/billing/relogin":
					page.append("<a href='").append(scheme).append("://start-authorization?target=self'>Sign in</a>");
					break;
				case "/billing/history.html":
					page.append("<h3 id='title'></h3><p id='message'></p><div id='container'></div><p id='more'></p><script>"
							+ "var L={};function send(c,d){location.href='" + scheme + "://'+c+'?'+JSON.stringify(d);}"
							+ "function localize(t){L=t;document.getElementById('title').textContent=t['sub-title'];"
							+ "document.getElementById('message').textContent=t['sub-message'];}function hideCollation(){}"
							+ "function appendItem(i){var e=document.createElement('div'),b=document.createElement('button');"
							+ "e.className='list-item';e.textContent=i.title+' '+i.status+' '+i.date+' ';b.textContent=i['button-title'];"
							+ "b.onclick=function(){send('contact_for_deposit',{id:i.id});};e.appendChild(b);"
							+ "document.getElementById('container').appendChild(e);}"
							+ "function updateSeeMore(o,c,m){var e=document.getElementById('more');e.textContent=m?L['see-more-message']:'';"
							+ "e.onclick=function(){e.textContent=L['see-more-loading-message'];send('see_more',{offset:o,limit:c});};}</script>");
					break;
				default:
					return new StubServer.Reply(404, "{}");
			}
			return new StubServer.Reply(200, page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
		});
	}

	private static long coins(String productId) {
		for (String[] product : PRODUCTS) {
			if (product[0].equals(productId)) {
				return Long.parseLong(product[3]);
			}
		}
		return 0;
	}

	private static String name(String productId) {
		for (String[] product : PRODUCTS) {
			if (product[0].equals(productId)) {
				return product[1];
			}
		}
		return productId;
	}
}
