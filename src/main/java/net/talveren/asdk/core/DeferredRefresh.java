/*
 * Captures a LocalStorage and a refresh flag so that LocalStorage.performRefresh can be handed off
 * as a Runnable.
 */
package net.talveren.asdk.core;

final class DeferredRefresh implements Runnable {
   final LocalStorage owner;
   final boolean refresh;


   DeferredRefresh(LocalStorage owner, boolean refresh) {
      this.owner = owner;
      this.refresh = refresh;
   }

   @Override
   public final void run() {
      LocalStorage.performRefresh(this.owner, this.refresh);
   }
}
