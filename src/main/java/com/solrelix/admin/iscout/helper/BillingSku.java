package com.solrelix.admin.iscout.helper;

/**
 * A product or subscription offered in BuyProducts, as the billing client described it.
 */
public class BillingSku {

    private String sku;
    private String title;
    private String price;
    private String description;
    private String billingType;

    public BillingSku(String sku, String title, String price, String description, String billingType) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.description = description;
        this.billingType = billingType;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    /**
     * BillingClient.SkuType.INAPP or SUBS.
     */
    public String getBillingType() {
        return billingType;
    }
}
