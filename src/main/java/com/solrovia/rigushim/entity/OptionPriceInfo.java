/*
 * Reads an option's price from JSON as a double; a missing or non-numeric price throws
 * JSONException.
 */
package com.solrovia.rigushim.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The price that an option adds.
 */
public class OptionPriceInfo {
    public final double price;

    public OptionPriceInfo(JSONObject json) throws JSONException {
        price = json.getDouble("price");
    }
}
