/*
 * Callback for when the user dismisses the intent error alert that CallerInfo shows.
 */
package net.talveren.asdk.billing;

interface IntentErrorListener {
  void onError();
}
