/*
 * Reads a colour's name from a JSON object; a missing name throws JSONException.
 */
package com.solrovia.rigushim.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's colour.
 */
public class ColorItem {
    public final String name;

    public ColorItem(JSONObject json) throws JSONException {
        name = json.getString("name");
    }
}
