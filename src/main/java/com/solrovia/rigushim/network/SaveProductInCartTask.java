/*
 * Posts the cart JSON to the cart path and reports to the listener: true for any 200 answer,
 * whatever its body, and false after a failed request, once ServerTask has shown its error toast.
 */
package com.solrovia.rigushim.network;

import android.content.Context;

import org.json.JSONObject;

/**
 * Posts a cart entry to the shop's server.
 */
public class SaveProductInCartTask extends ServerTask {
    public interface OnSaveProductInCartListner {
        void OnSaveProductInCart(boolean success);
    }

    private final OnSaveProductInCartListner mListener;

    public SaveProductInCartTask(Context context, JSONObject cartJson, boolean showProgress, OnSaveProductInCartListner listener) {
        super(context, "cart", cartJson.toString(), showProgress);
        mListener = listener;
    }

    @Override
    protected void onAnswer(String answer) {
        mListener.OnSaveProductInCart(true);
    }

    @Override
    protected void onFailure() {
        mListener.OnSaveProductInCart(false);
    }
}
