/*
 * Sends a GET on cart with the user's GUID through ServerTask and fills a ListView built in code
 * with one line per entry once the answer arrives; a failed or unparsable answer leaves the list
 * empty beside the error toast.
 */
package com.solrovia.rigushim.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solrovia.rigushim.WZApplication;
import com.solrovia.rigushim.network.ServerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart screen: the user's cart entries that the shop's server holds, a line each.
 */
public class UserCartActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView listView = new ListView(this);
        setContentView(listView);

        new ServerTask(this, "cart?uguid=" + Uri.encode(WZApplication.userInfo.GUID), null, true) {
            @Override
            protected void onAnswer(String answer) throws JSONException {
                JSONArray entries = new JSONArray(answer);
                List<String> lines = new ArrayList<>();
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    // A line reads id, two-decimal price and picture text, e.g. 7  25.00  {[...;
                    // without picture the pictures field is used, and an empty string if neither
                    // exists.
                    lines.add(String.format("%s  %.2f  %s", entry.getString("productID"), entry.getDouble("totalPrice"),
                            entry.optString("picture", entry.optString("pictures"))));
                }
                listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, lines));
            }
        }.execute();
    }
}
