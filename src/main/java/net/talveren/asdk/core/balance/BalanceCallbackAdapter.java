/*
 * Bridges ResponseListener to Balance.BalanceCallback: on success the String body is parsed by the
 * ServiceRegistry Gson instance into a BalanceHolder, whose balance is passed on; failures are
 * passed through unchanged.
 */
package net.talveren.asdk.core.balance;

import com.google.gson.Gson;

import net.talveren.asdk.core.ServiceRegistry;
import net.talveren.asdk.core.request.ResponseListener;

import org.apache.http.HeaderIterator;

final class BalanceCallbackAdapter implements ResponseListener
{

  /**
   * May be null, in which case both results are dropped, after any parsing has run.
   */
  final Balance.BalanceCallback callback;

  BalanceCallbackAdapter(final Balance.BalanceCallback callback)
  {
    this.callback = callback;
  }

  @Override
  public final void onFailure(int statusCode, HeaderIterator headerIterator, String response)
  {
    if (this.callback != null)
    {
      this.callback.onFailure(statusCode, headerIterator, response);
    }
  }

  @Override
  public final void onSuccess(int statusCode, HeaderIterator headerIterator, Object response)
  {
    String json = (String)response;
    Balance.BalanceHolder holder = ServiceRegistry.getInstance(Gson.class).fromJson(
        json, Balance.BalanceHolder.class);

    if (this.callback != null)
    {
      this.callback.onSuccess(holder.balance);
    }
  }
}
