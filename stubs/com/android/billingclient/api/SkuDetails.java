// Stand-in for Play Billing 1.x's SkuDetails: a product's details read from their JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final JSONObject parsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        parsedJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    public String getType() {
        return parsedJson.optString("type");
    }

    public String getTitle() {
        return parsedJson.optString("title");
    }

    public String getPrice() {
        return parsedJson.optString("price");
    }

    public String getDescription() {
        return parsedJson.optString("description");
    }
}
