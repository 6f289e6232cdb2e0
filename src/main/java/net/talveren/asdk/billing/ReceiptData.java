package net.talveren.asdk.billing;

/** A stored receipt as the help page receives it (as JSON): an order id, the signed data, its signature. */
final class ReceiptData {

  private final String orderId;
  final String json;
  final String signature;

  ReceiptData(String orderId, String json, String signature) {
    this.orderId = orderId;
    this.json = json;
    this.signature = signature;
  }

  String getOrderId() {
    return orderId;
  }
}
