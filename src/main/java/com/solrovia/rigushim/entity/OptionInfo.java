/*
 * Reads an option's name from JSON; a missing name throws JSONException.
 */
package com.solrovia.rigushim.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's option.
 */
public class OptionInfo {
    public final String name;

    public OptionInfo(JSONObject json) throws JSONException {
        name = json.getString("name");
    }
}
