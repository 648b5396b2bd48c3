package com.solrovia.rigushim.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The price that an option adds.
 */
public class OptionPriceInfo {
    public final String name;
    public final double price;

    public OptionPriceInfo(JSONObject json) throws JSONException {
        name = json.getString("name");
        price = json.getDouble("price");
    }
}
