/*
 * Holds the product list fetched from the server in a static field and answers name and price
 * lookups from it by product id. Ids whose name lookup missed are queued in sNamelessProductIds,
 * and requestUntilSuccess passes BillingResource.repeat a Callable that fetches the list and
 * returns true only when a fetch parsed and every queued id was found. A fetch that resolves at
 * least one queued id calls onUpdate on each registered listener.
 */
package net.talveren.asdk.billing;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import net.talveren.asdk.core.GreeLogger;
import net.talveren.asdk.core.ServiceRegistry;
import net.talveren.asdk.core.auth.AuthFlow;
import net.talveren.asdk.core.request.RequestSender;
import net.talveren.asdk.core.request.ResponseHandler;

import org.apache.http.HeaderIterator;

public class ProductList {

  private static final String TAG = "ProductList";

  /**
   * Null until the first parsed fetch, so every lookup returns null before then.
   */
  static Response sProductList = null;
  /**
   * Guarded by its own monitor; ids leave it as fetches find them.
   */
  static ArrayList<String> sNamelessProductIds = new ArrayList<String>();

  static final Gson gson = new Gson();

  /**
   * Iteration does not take the list's lock by itself, so notifyUpdate holds it explicitly.
   */
  private static List<UpdateListener> sListener =
      Collections.synchronizedList(new ArrayList<UpdateListener>());

  public static void addListener(UpdateListener listener) {
    sListener.add(listener);
  }

  public static String getName(String productId) {
    Product product = getProduct(productId);
    return product == null ? null : product.displayName;
  }

  public static String getPrice(String productId) {
    Product product = getProduct(productId);
    // The price is turned into text with String.valueOf, so 120.0 becomes "120.0".
    return product == null ? null : String.valueOf(product.totalPrice);
  }

  /**
   * Linear scan by exact id; if ids repeat, the first match wins.
   */
  private static Product getProduct(String productId) {
    if (productId == null || sProductList == null) {
      return null;
    }

    for (Product product : sProductList.products) {
      if (productId.equals(product.productId)) {
        return product;
      }
    }

    return null;
  }

  /**
   * Listeners run on the calling thread while the list lock is held.
   */
  static void notifyUpdate() {
    synchronized (sListener) {
      for (final UpdateListener listener : sListener) {
        listener.onUpdate();
      }
    }
  }

  public static void removeListener(UpdateListener listener) {
    sListener.remove(listener);
  }

  public static void requestUntilSuccess() {
    BillingResource.repeat(new Callable<Boolean>() {
      boolean success = false;

      @Override
      public Boolean call() {
        // The flag is reset on each attempt and set only by onSuccess.
        success = false;
        // Without authorization the attempt reports failure without sending anything.
        if (!ServiceRegistry.get(AuthFlow.class).isAuthorized()) {
          return false;
        }

        new RequestSender().send(BillingUrl.getProductListUrl(), 0, null, true, new ResponseHandler<String>() {
          @Override
          public void onSuccess(int statusCode, HeaderIterator headers, String body) {
            List<String> knownIds = new ArrayList<String>();
            try {
              Response response = gson.fromJson(body, Response.class);
              if (response != null) {
                success = true;
                sProductList = response;

                // Found ids are collected first and removed afterwards, so the queue is not
                // changed while it is iterated.
                synchronized (sNamelessProductIds) {
                  for (String productId : sNamelessProductIds) {
                    for (Product product : response.products) {
                      if (productId.equals(product.productId)) {
                        knownIds.add(productId);
                      }
                    }
                  }
                  for (String productId : knownIds) {
                    sNamelessProductIds.remove(productId);
                  }
                }

                // Listeners hear only about fetches that resolved at least one queued id.
                if (!knownIds.isEmpty()) {
                  notifyUpdate();
                }
              }
            } catch (JsonParseException e) {
              GreeLogger.logException(TAG, e);
            }
          }

          @Override
          public void onFailure(int statusCode, HeaderIterator headers, String body) {
          }
        });

        // True only when this attempt parsed a list and no queued id is left without a name.
        return success && sNamelessProductIds.isEmpty();
      }
    });
  }

  /**
   * Queues the id once; asking again for an id already queued returns without starting another
   * fetch.
   */
  public static void requestUntilSuccess(String id) {
    synchronized (sNamelessProductIds) {
      if (sNamelessProductIds.contains(id)) {
        return;
      }
      sNamelessProductIds.add(id);
    }
    GreeLogger.info(TAG, "request product list to get unknown product name.");
    requestUntilSuccess();
  }

  /**
   * Gson fills this from the response body, so the field names must match its JSON keys.
   */
  class Product {
    public String productId;
    public String displayName;
    public double totalPrice;

    private Product() {
    }
  }

  class Response {

    public Product[] products;

    private Response() {
    }
  }

  public interface UpdateListener {

    void onUpdate();
  }
}
