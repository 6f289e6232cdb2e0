/*
 * Downloads the billing history page into the cache directory and serves it from there.
 * getInstance makes the shared instance, and makes it again when the registered context's cache
 * directory differs. On every call it starts a download unless the file exists or one is running.
 * The worker writes a ".part" file and renames it into place, then gives a snapshot of the waiting
 * listeners success or failure. Because a failed download leaves no file, a later getInstance
 * tries again. repeat is a separate retry helper with its own thread.
 */
package net.talveren.asdk.billing;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.talveren.asdk.core.GreeLogger;
import net.talveren.asdk.core.ServiceRegistry;

/**
 * The web resources of the billing screens (the history page), downloaded from the platform server
 * into the cache directory on first use, and again after a failed download.
 */
final class BillingResource {

  private static final String TAG = "BillingResource";
  private static BillingResource sInstance;

  private final File mHistory;
  private final List<ResourceDownloadListener> mListeners = new ArrayList<ResourceDownloadListener>();
  private boolean mDownloading;

  private BillingResource(Context context) {
    mHistory = new File(context.getCacheDir(), "history.html");
  }

  static synchronized BillingResource getInstance() {
    Context context = ServiceRegistry.get(Context.class);
    // A changed cache directory gets a new instance pointing there; listeners waiting on the old
    // instance are still told by the old instance's download thread.
    if (sInstance == null || !sInstance.mHistory.getParentFile().equals(context.getCacheDir())) {
      sInstance = new BillingResource(context);
    }
    sInstance.download();
    return sInstance;
  }

  boolean isReady() {
    return mHistory.exists();
  }

  synchronized void addResourceDownloadListener(ResourceDownloadListener listener) {
    // The download thread takes the same lock before it drains the list, so an added listener is
    // either called here at once or included in that drain.
    if (isReady()) {
      listener.onCompleted();
    } else {
      mListeners.add(listener);
    }
  }

  String getHistoryData() {
    try {
      return new String(Files.readAllBytes(mHistory.toPath()), StandardCharsets.UTF_8);
    } catch (Exception e) {
      GreeLogger.logException(TAG, e);
      // Returns an empty string when the file is missing or unreadable; the exception is only
      // logged.
      return "";
    }
  }

  private synchronized void download() {
    // The flag stops concurrent getInstance calls from starting a second thread.
    if (isReady() || mDownloading) {
      return;
    }
    mDownloading = true;
    new Thread(new Runnable() {
      public void run() {
        boolean done = false;
        try {
          // Writing to a side file and renaming it afterwards keeps a partly written download from
          // making isReady true.
          File part = new File(mHistory.getPath() + ".part");
          InputStream in = new URL(BillingUrl.getHistoryResourceUrl()).openStream();
          FileOutputStream out = new FileOutputStream(part);
          in.transferTo(out);
          out.close();
          in.close();
          // done stays false if any step throws or the rename fails, and every waiting listener
          // then gets onFailure.
          done = part.renameTo(mHistory);
        } catch (Exception e) {
          GreeLogger.logException(TAG, e);
        }
        List<ResourceDownloadListener> listeners;
        // The flag is reset and the list is copied under the lock. The listeners are then called
        // outside it, on this worker thread, so a callback can register again without holding the
        // lock.
        synchronized (BillingResource.this) {
          mDownloading = false;
          listeners = new ArrayList<ResourceDownloadListener>(mListeners);
          mListeners.clear();
        }
        for (ResourceDownloadListener listener : listeners) {
          if (done) {
            listener.onCompleted();
          } else {
            listener.onFailure();
          }
        }
      }
    }).start();
  }

  /** Calls the task on a worker thread until it returns true, waiting 3 seconds between tries. */
  static void repeat(final Callable<Boolean> task) {
    new Thread(new Runnable() {
      public void run() {
        try {
          // An exception from the task ends the loop for good; a false result means wait and call
          // again.
          while (!task.call()) {
            Thread.sleep(3000);
          }
        } catch (Exception e) {
          GreeLogger.logException(TAG, e);
        }
      }
    }).start();
  }
}
