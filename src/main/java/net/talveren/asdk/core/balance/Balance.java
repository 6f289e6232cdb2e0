package net.talveren.asdk.core.balance;

import java.util.TreeMap;

import net.talveren.asdk.api.ApiClient;

import org.apache.http.HeaderIterator;

public final class Balance
{
  /**
   * Stays null until the JSON reply fills it.
   */
  private String balance = null;

  public static interface BalanceCallback
  {
    public abstract void onSuccess(Balance balance);

    public abstract void onFailure(int statusCode, HeaderIterator headerIterator, String response);
  }

  protected class BalanceHolder
  {
    public Balance balance;
  }

  /**
   * Get `balance` from server.
   * @param callback
   *      the callback to notify when finished, or null if not needed.
   */
  public static void requestBalance(final BalanceCallback callback) {
    TreeMap<String, Object> params = new TreeMap<String, Object>();
    params.put("platform", "android");

    new ApiClient().request(
      "/balance/@me/@self",
      "GET",
      params,
      new BalanceCallbackAdapter(callback));
  }

  /**
   * Returns the balance.
   */
  public final long getBalance()
  {
    // Long.parseLong throws NumberFormatException when the balance is null or not a decimal
    // integer, e.g. when read before a server reply has set it.
    return Long.parseLong(this.balance);
  }
}
