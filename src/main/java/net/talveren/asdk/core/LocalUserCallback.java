/*
 * Wraps an optional GreeUser.UserCallback for loading the local user. On success it stores the
 * first returned user on the Core and saves it as Gson JSON under "GreeLocalUser", then forwards
 * the result. On failure it logs the message and forwards it.
 */
package net.talveren.asdk.core;

import com.google.gson.Gson;

import net.talveren.asdk.api.GreeUser;

import org.apache.http.HeaderIterator;

final class LocalUserCallback implements GreeUser.UserCallback {
   final Core core;
   final GreeUser.UserCallback callback;

   LocalUserCallback(Core core, GreeUser.UserCallback callback) {
      this.core = core;
      this.callback = callback;
   }

   @Override
   public final void onFailure(int serviceErrorCode, HeaderIterator headers, String errorMessage) {
      GreeLogger.e("Gree", errorMessage);
      if(this.callback != null) {
         this.callback.onFailure(serviceErrorCode, headers, errorMessage);
      }

   }

   @Override
   public final void onSuccess(int responseCode, int totalResults, GreeUser[] items) {
      // An empty result leaves the cached local user unchanged, but the result is still forwarded.
      if(items.length > 0) {
         this.core.mLocalUser = items[0];
         String json = ServiceRegistry.get(Gson.class).toJson(items[0]);
         Core.getLocalStorage().put("GreeLocalUser", json);
      }

      if(this.callback != null) {
         this.callback.onSuccess(responseCode, totalResults, items);
      }

   }
}
