/*
 * Requests properties for one product id through ServerTask and parses the answer for the
 * listener. Each element of the options array yields both an OptionInfo and an OptionPriceInfo, so
 * the two lists are the same length and index i of each describes the same option. A missing field
 * throws JSONException, which ServerTask turns into the error toast and onFailure, so the listener
 * is never called then.
 */
package com.solrovia.rigushim.network;

import android.content.Context;

import com.solrovia.rigushim.entity.ColorItem;
import com.solrovia.rigushim.entity.OptionInfo;
import com.solrovia.rigushim.entity.OptionPriceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks the shop's server for a product's properties: its options, their prices, its colour and price.
 */
public class GetPropertiesTask extends ServerTask {
    public interface OnGetPropertieslistener {
        void onResponse(ArrayList<OptionInfo> options, ArrayList<OptionPriceInfo> optionPrices, ColorItem colorSelected, double totalPrice);
    }

    private final OnGetPropertieslistener mListener;

    public GetPropertiesTask(Context context, long productId, boolean showProgress, OnGetPropertieslistener listener) {
        super(context, "properties?productId=" + productId, null, showProgress);
        mListener = listener;
    }

    @Override
    protected void onAnswer(String answer) throws JSONException {
        JSONObject json = new JSONObject(answer);
        JSONArray array = json.getJSONArray("options");
        ArrayList<OptionInfo> options = new ArrayList<>();
        ArrayList<OptionPriceInfo> optionPrices = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            options.add(new OptionInfo(array.getJSONObject(i)));
            optionPrices.add(new OptionPriceInfo(array.getJSONObject(i)));
        }
        mListener.onResponse(options, optionPrices, new ColorItem(json.getJSONObject("color")), json.getDouble("totalPrice"));
    }
}
