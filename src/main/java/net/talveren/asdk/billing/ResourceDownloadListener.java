package net.talveren.asdk.billing;

/** Told once when the billing resources are downloaded or failed; on any thread. */
interface ResourceDownloadListener {
  void onCompleted();

  void onFailure();
}
