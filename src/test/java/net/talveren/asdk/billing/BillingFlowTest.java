/*
 * Drives coin purchases end to end under Robolectric. Main is started, a local platform server
 * holds tokens, balances and committed orders, and the market billing service is bound through the
 * shadow application. Tests move through the purchase and history dialogs by feeding app-scheme
 * URLs to their WebView clients, then check the local PurchaseDatabase and the server's committed
 * orders. Every wait goes through until, which starts each requested BillingService and idles the
 * engine for up to 15 seconds. start and started consume started-activity intents in order, so
 * later waits only see newer ones.
 */
package net.talveren.asdk.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.vending.billing.MarketBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.talveren.android.pf.greeapp57203a.Engine;
import net.talveren.android.pf.greeapp57203a.GreeSdkTest;
import net.talveren.android.pf.greeapp57203a.Main;
import net.talveren.asdk.core.ServiceRegistry;
import net.talveren.asdk.core.balance.Balance;
import net.talveren.asdk.core.balance.CoinPurchase;
import net.talveren.asdk.core.notifications.Notifications;
import net.talveren.asdk.core.storage.JsonDataStore;
import net.talveren.asdk.core.ui.WebViewPopupDialog;
import net.talveren.asdk.core.url.SetupUrls;
import net.talveren.asdk.core.urls.Schemes;
import net.talveren.asdk.core.util.SchemeUtil;

import org.apache.http.HeaderIterator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.PlatformBilling;
import stubs.server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class BillingFlowTest {

	private Application app;
	private Main main;
	private PlatformServer platform;
	/**
	 * Holds the listener results of check() in the order the callbacks arrive. It is shared by
	 * every check call within one test.
	 */
	private final List<String> results = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		main = Engine.startMain().get();
		app = RuntimeEnvironment.getApplication();
		platform = PlatformServer.start();
		// A user signed in by an earlier login.
		platform.accessTokens.put("tok", "u1");
		// The token, secret and user id in the Gree preferences match the server's token map, so
		// the billing code sees u1 as signed in.
		app.getSharedPreferences("Gree", 0).edit().putString("token", "tok").putString("tokenSecret", "sec")
				.putString("userid", "u1").commit();
		// Cleared so that market notifications pending from another test cannot spoil the
		// emptiness waits.
		MarketBillingService.notifications.clear();
		// The market app and the platform app are installed.
		new BillingService().onServiceDisconnected(null);
		// The market bind intent resolves to MarketBillingService's binder, so the billing code
		// can reach the market.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName(app, MarketBillingService.class),
				Robolectric.setupService(MarketBillingService.class).onBind(null));
		// Registering PurchaseActivity under the platform package makes the platform app count as
		// installed; one test removes it again.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("net.talveren.android.platform", PurchaseActivity.class.getName()));
	}

	@After
	public void tearDown() {
		platform.stop();
	}

	@Test
	public void paidPurchaseIsCommittedAndShownInHistory() {
		CoinPurchase.launch(main);
		PurchaseActivity purchase = start(PurchaseActivity.class);
		// Marks coin_100 as paid in the market before the page asks to buy it.
		MarketBillingService.pay("coin_100");
		command(purchase.mDialog, "purchase?{\"product_id\":\"coin_100\"}");
		// Done once the dialog has loaded the completed page and the market has no pending
		// notifications left.
		until(() -> BillingUrl.getPurchaseCompletedUrl("coin_100")
				.equals(shadowOf(purchase.mDialog.getWebView()).getLastLoadedUrl())
				&& MarketBillingService.notifications.isEmpty());
		// The test does not fix the order id, so the first committed key is taken and reused
		// below.
		String orderId = PlatformBilling.committed.keySet().iterator().next();
		assertEquals("u1", PlatformBilling.committed.get(orderId));
		// coin_100 credits u1 with 100 coins.
		assertEquals(100L, (long) PlatformBilling.balances.get("u1"));

		command(purchase.mDialog, "gree-wallet-deposit-history-launch");
		PurchaseHistoryActivity history = start(PurchaseHistoryActivity.class);
		until(() -> history.mHistoryDialog != null && history.mHistoryDialog.isShowing());
		List<String> page = show(history.mHistoryDialog);
		// The last two loaded URLs are the appended history item for this order, then the see-more
		// update.
		assertTrue(page.toString(), page.get(page.size() - 2).startsWith("javascript:appendItem({'id':'" + orderId + "',"));
		assertEquals("javascript:updateSeeMore(1, 10, false)", page.get(page.size() - 1));
		// The product list names the order.
		until(() -> "100 Coins".equals(query(0, 2)));
	}

	@Test
	public void unpaidPurchaseEndsInItsCancelPath() {
		// A mark an earlier test left unused is dropped when a new market session starts.
		MarketBillingService.pay("coin_100");
		// A new binding starts a new market session here, before the purchase is asked for.
		Robolectric.setupService(MarketBillingService.class).onBind(null);
		CoinPurchase.launch(main);
		PurchaseActivity purchase = start(PurchaseActivity.class);
		command(purchase.mDialog, "purchase?{\"product_id\":\"coin_100\"}");
		// The purchase shows a progress dialog. It closes while the store dialog stays open, which
		// marks the cancel path.
		until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		until(() -> !progress.isShowing());
		assertTrue(purchase.mDialog.isShowing());
		// The cancel path leaves no history row and nothing committed on the server.
		assertNull(query(0, 0));
		assertTrue(PlatformBilling.committed.isEmpty());
	}

	@Test
	public void checkOnlyBroadcastsTheStateOfUncommittedOrders() {
		// With nothing stored, the first check reports notFound.
		check();
		until(() -> results.equals(List.of("notFound")));

		String paid = receipt("order1", "u1", 1);
		// A correctly signed receipt left uncommitted is committed by the next check, which
		// reports completed.
		store(paid, MarketBillingService.sign(paid));
		check();
		until(() -> results.size() == 2);
		assertEquals("completed", results.get(1));
		assertEquals("u1", PlatformBilling.committed.get("order1"));

		String forged = receipt("order2", "u1", 2);
		// A bad signature makes the check stop at an alert instead of committing the order.
		store(forged, "forged");
		check();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// A second call while the first waits at its alert: each listener hears its own result.
		check();
		// The wait ends on the second check's alert. Its negative click adds a single cancelled,
		// so the first alert's listener has not been called yet.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(List.of("notFound", "completed", "cancelled"), results);
		// Closing the first alert later gives the fourth result.
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		until(() -> results.size() == 4);
		assertEquals("cancelled", results.get(3));
		// The history opens at the order, to ask about it.
		PurchaseHistoryActivity.launch(main, "order2");
		PurchaseHistoryActivity inquiry = start(PurchaseHistoryActivity.class);
		until(() -> inquiry.mHistoryDialog != null && inquiry.mHistoryDialog.isShowing());
		assertEquals(BillingUrl.getHelpUrl(), inquiry.mHistoryDialog.getEndPoint());
		WebView help = inquiry.mHistoryDialog.getWebView();
		// Finishing the help page load is expected to make the WebView visible.
		inquiry.mHistoryDialog.getWebViewClient().onPageFinished(help, BillingUrl.getHelpUrl());
		assertEquals(View.VISIBLE, help.getVisibility());
		// order2 stays uncommitted both locally and on the server.
		assertTrue(new PurchaseDatabase(app).hasUncompletedOrder());
		assertFalse(PlatformBilling.committed.containsKey("order2"));
	}

	@Test
	public void balanceReadsTheServersCoins() {
		PlatformBilling.balances.put("u1", 250L);
		// -1 means no answer yet and -2 a failure, so the wait ends on either callback and the
		// assert tells them apart.
		long[] balance = {-1};
		Balance.requestBalance(new Balance.BalanceCallback() {
			public void onSuccess(Balance result) {
				balance[0] = result.getBalance();
			}

			public void onFailure(int statusCode, HeaderIterator headers, String response) {
				balance[0] = -2;
			}
		});
		until(() -> balance[0] != -1);
		assertEquals(250, balance[0]);
	}

	@Test
	public void reloginMarksNotificationsReadAndOpensTheBillingLogin() throws Exception {
		// One unread notification on the server, loaded into the local JSON store.
		PlatformBilling.notify("u1", "sns", "hello");
		Notifications.Loader.load(app);
		until(() -> unread(1));
		// With no live session the store page links to relogin; the store dialog follows the link.
		CoinPurchase.launch(main);
		PurchaseActivity purchase = start(PurchaseActivity.class);
		// Fetches the store page and keeps only the href of its link.
		String link = GreeSdkTest.visit(BillingUrl.getPurchaseUrl()).replaceAll("(?s).*href='([^']*)'.*", "$1");
		assertEquals(SchemeUtil.getAppScheme() + "://relogin", link);
		assertTrue(purchase.mDialog.getWebViewClient().shouldOverrideUrlLoading(purchase.mDialog.getWebView(), link));
		// Following the relogin link starts BillingSetupActivity with the default setup URL.
		assertEquals(SetupUrls.getDefaultUrl(), start(BillingSetupActivity.class).getIntent().getStringExtra("setupUrl"));
		// The login page ends its setup.
		WebView web = ((WebViewPopupDialog) ShadowDialog.getLatestDialog()).getWebView();
		// The setup scheme ends that setup. The next BillingSetupActivity then carries the relogin
		// URL with a context and the user id.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Schemes.getSetupScheme()));
		String url = started(BillingSetupActivity.class).getStringExtra("setupUrl");
		assertTrue(url, url.startsWith(BillingUrl.getReloginUrl() + "&context=") && url.endsWith("&user_id=u1"));
		// Relogin marks the notification read in both the local store and on the server.
		until(() -> unread(0) && PlatformBilling.notifications.get("u1").get(0).optInt("unread") == 0);
		// Signed in again, the user gets the store.
		assertTrue(GreeSdkTest.visit(BillingUrl.getPurchaseUrl()).contains(SchemeUtil.getAppScheme() + "://purchase?"));
	}

	@Test
	public void withoutThePlatformAppCoinPurchaseOffersGooglePlay() {
		shadowOf(app.getPackageManager()).removeActivity(
				new ComponentName("net.talveren.android.platform", PurchaseActivity.class.getName()));
		CoinPurchase.launch(main);
		click(DialogInterface.BUTTON_POSITIVE);
		// Skips other started activities until the VIEW intent to the market.
		Intent market;
		do {
			market = shadowOf(app).getNextStartedActivity();
		} while (!Intent.ACTION_VIEW.equals(market.getAction()));
		assertEquals("market://details?id=net.talveren.android.platform", market.getDataString());
		// With no app that opens the market either, the click only closes the dialog.
		shadowOf(app).checkActivities(true);
		CoinPurchase.launch(main);
		click(DialogInterface.BUTTON_POSITIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void purchaseErrorsEndInTheirAlerts() {
		// The server refuses a receipt bought for another user than the one signed in.
		PurchaseActivity other = Robolectric.buildActivity(PurchaseActivity.class, new Intent().putExtra("user_id", "u2"))
				.setup().get();
		// The market receipt is paid, but the activity names u2 rather than the signed-in u1.
		MarketBillingService.pay("coin_500");
		command(other.mDialog, "purchase?{\"product_id\":\"coin_500\"}");
		until(() -> alert("gree_alert_connection_error_message"));
		// After the connection-error alert, the order stays uncommitted locally.
		assertTrue(new PurchaseDatabase(app).hasUncompletedOrder());
		assertTrue(PlatformBilling.committed.isEmpty());

		// A caller that does not name its user.
		PurchaseActivity bare = Robolectric.buildActivity(PurchaseActivity.class, new Intent()).setup().get();
		assertTrue(alert("gree_alert_system_error_message"));
		click(DialogInterface.BUTTON_POSITIVE);
		// Confirming the system-error alert finishes the activity.
		assertTrue(bare.isFinishing());

		// No market to bind.
		new BillingService().onServiceDisconnected(null);
		// Once the service is told it was disconnected, the bind action is declared unbindable, so
		// the next activity cannot reach the market.
		shadowOf(app).declareActionUnbindable("com.android.vending.billing.MarketBillingService.BIND");
		Robolectric.buildActivity(PurchaseActivity.class, new Intent().putExtra("user_id", "u1")).setup();
		assertTrue(alert("gree_billing_not_supported_message"));
	}

	@Test
	public void purchaseStateChangesOnlyForNoncesTheAppAskedFor() {
		// Nonce 42 did not come from generateNonce, so order8 is expected to be ignored.
		app.sendBroadcast(changed(receipt("order8", "u1", 42)));
		for (int i = 0; i < 12; i++) {
			// Twelve receipts use nonces from generateNonce.
			app.sendBroadcast(changed(receipt("order9" + i, "u1", BillingService.Security.generateNonce())));
		}
		// Every receipt the server committed ends marked committed.
		until(() -> PlatformBilling.committed.size() == 12 && query(11, 0) != null && !uncommitted());
		// There are 12 history rows at indexes 0 to 11 and none at 12, and order8 never reached
		// the server.
		assertFalse(PlatformBilling.committed.containsKey("order8"));
		assertNull(query(12, 0));
	}

	/**
	 * Builds the market's state-change broadcast for this package, with the data and a matching
	 * signature.
	 */
	private Intent changed(String data) {
		return new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(app.getPackageName())
				.putExtra("inapp_signed_data", data).putExtra("inapp_signature", MarketBillingService.sign(data));
	}

	/**
	 * Clicks a button of the newest alert, then idles so its handlers run.
	 */
	private void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Engine.idle();
	}

	/** Whether an alert with this message shows. */
	private boolean alert(String message) {
		// Resolves the message name to its string resource and compares it with the text of each
		// showing alert.
		String text = app.getString(app.getResources().getIdentifier(message, "string", app.getPackageName()));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				return true;
			}
		}
		return false;
	}

	/** Whether the stored notification has this unread mark. */
	private boolean unread(int unread) {
		// Only the first row of the JSON store is checked.
		Cursor cursor = ServiceRegistry.get(JsonDataStore.class).getDatabase().rawQuery("SELECT _json_string FROM json_data", null);
		boolean found = cursor.moveToFirst() && cursor.getString(0).contains("\"unread\":" + unread);
		cursor.close();
		return found;
	}

	/**
	 * Starts the uncommitted-order check and the PurchaseActivity it asks for. Each call adds one
	 * listener result to results.
	 */
	private void check() {
		CoinPurchase.checkUncommittedOrder(main, new CoinPurchase.ResultListener() {
			public void onCompleted() {
				results.add("completed");
			}

			public void onCancelled() {
				results.add("cancelled");
			}

			public void onNotFound() {
				results.add("notFound");
			}

			public void onFailed() {
				results.add("failed");
			}
		});
		start(PurchaseActivity.class);
	}

	/** Signed data of one paid order, as the market hands it out. */
	static String receipt(String orderId, String userId, long nonce) {
		// A receipt with one coin_100 order. The nonce is inserted as given, so callers choose a
		// known or an issued one, and developerPayload holds the user id.
		return "{\"nonce\":" + nonce + ",\"orders\":[{\"notificationId\":\"n-" + orderId + "\",\"orderId\":\"" + orderId
				+ "\",\"packageName\":\"p\",\"productId\":\"coin_100\",\"purchaseTime\":1,\"purchaseState\":0,"
				+ "\"developerPayload\":\"" + userId + "\"}]}";
	}

	/** Stores a receipt whose commit did not go through. */
	void store(String json, String signature) {
		PurchaseDatabase db = new PurchaseDatabase(app);
		// The order id is cut out of the JSON by regex. The order row is marked Sending and points
		// at the row id that insertJSON returns.
		db.insertOrder(json.replaceAll(".*\"orderId\":\"([^\"]*)\".*", "$1"), "coin_100", null, "Sending", 1,
				db.insertJSON(json, signature));
		db.close();
	}

	/** Whether a stored receipt is marked uncommitted. */
	boolean uncommitted() {
		PurchaseDatabase db = new PurchaseDatabase(app);
		boolean found = db.hasUncompletedOrder();
		db.close();
		return found;
	}

	/** Column of the history row, newest first. */
	String query(int row, int column) {
		PurchaseDatabase db = new PurchaseDatabase(app);
		Cursor cursor = db.queryAllOrderHistoryItemOrderByTimeStamp();
		// Returns null when the row does not exist; for example, query(12, 0) with 12 rows is
		// null.
		String value = cursor.moveToPosition(row) ? cursor.getString(column) : null;
		cursor.close();
		db.close();
		return value;
	}

	/** The page sends a command, as the store page's links do. */
	void command(PurchaseDialog dialog, String command) {
		WebView web = dialog.getWebView();
		// Asserts that the client takes over the URL, as it would for a link on the page.
		assertTrue(dialog.getWebViewClient().shouldOverrideUrlLoading(web, SchemeUtil.getAppScheme() + "://" + command));
	}

	/** The history page finishes loading; returns what the dialog then loads into it. */
	List<String> show(PurchaseHistoryDialog dialog) {
		List<String> urls = new ArrayList<>();
		WebView web = dialog.getWebView();
		// Replaces the WebView's client with a recorder so the loads the dialog issues are
		// collected. The dialog's own client is called directly below.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				urls.add(url);
			}
		});
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		// Simulates the history page finishing at the cache-directory URL, which triggers the
		// dialog's follow-up loads.
		dialog.getWebViewClient().onPageFinished(web, "file://" + dialog.getContext().getCacheDir().getAbsolutePath() + "/");
		Engine.idle();
		return urls;
	}

	/** Starts the next activity of this class that was asked for, as Android would. */
	<T extends Activity> T start(Class<T> type) {
		// Builds the activity with the exact intent that was requested, so its extras reach it.
		return Robolectric.buildActivity(type, started(type)).setup().get();
	}

	/** The next activity of this class that was asked for. */
	Intent started(Class<?> type) {
		Intent[] found = {null};
		until(() -> {
			// Other started activities are consumed and dropped while searching.
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
				found[0] = intent;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Runs the looper and the started billing services until done. */
	void until(BooleanSupplier done) {
		// Fails after 15 seconds. Pending service starts are run before each idle, because
		// Robolectric only records them.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				// Each requested BillingService is created and started once with its own intent.
				Robolectric.buildService(BillingService.class, intent).create().startCommand(0, 1);
			}
			Engine.idle();
		}
	}
}
