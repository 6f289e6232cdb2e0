/*
 * Holds one payment item: its id, name, unit price and quantity are fixed at construction, while
 * the image URL and description are optional and set afterwards.
 */
package net.talveren.asdk.api.wallet;

/**
 * One item of a payment, as the platform reads it.
 */
public class PaymentItem {
    private final String itemId;
    private final String itemName;
    private final double unitPrice;
    private final int quantity;
    /**
     * Both optional fields stay null until their setter is called.
     */
    private String imageUrl;
    private String description;

    public PaymentItem(String itemId, String itemName, double unitPrice, int quantity) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.unitPrice = unitPrice;
        this.quantity = quantity;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
