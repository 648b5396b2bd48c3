/*
 * Runs one request with AsyncTask: the optional progress dialog opens in onPreExecute,
 * doInBackground returns the body or null, and onPostExecute closes the dialog before handing the
 * body to onAnswer. Subclasses implement onAnswer and may override onFailure, which runs after the
 * toast.
 */
package com.solrovia.rigushim.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solrovia.rigushim.R;
import com.solrovia.rigushim.utils.MyLog;

import org.json.JSONException;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * One request to the shop's server off the main thread: a GET, or a POST of a JSON body. Its answer
 * goes to onAnswer on the main thread; a failed request gives a toast and onFailure.
 */
public abstract class ServerTask extends AsyncTask<Void, Void, String> {
    private final Context mContext;
    private final String mPath;
    private final String mBody;
    private final ProgressDialog mProgress;

    protected ServerTask(Context context, String path, String body, boolean showProgress) {
        mContext = context;
        mPath = path;
        mBody = body;
        mProgress = showProgress ? new ProgressDialog(context) : null;
    }

    @Override
    protected void onPreExecute() {
        if (mProgress != null) {
            mProgress.show();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // The path goes after the server_url resource as is, so callers encode query values
            // themselves.
            HttpURLConnection connection = (HttpURLConnection) new URL(mContext.getString(R.string.server_url) + mPath).openConnection();
            // Setting doOutput turns HttpURLConnection's default GET into a POST, so a body means
            // a POST.
            if (mBody != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(mBody.getBytes("UTF-8"));
            }
            // Any other status, even another 2xx, counts as failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The \A delimiter makes next return the whole body as one token; an empty body makes
            // next throw, which the catch turns into null.
            return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            MyLog.d("Request %s failed: %s", mPath, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String answer) {
        if (mProgress != null) {
            mProgress.dismiss();
        }
        // A JSONException from onAnswer falls through to the same toast and onFailure as a null
        // answer.
        try {
            if (answer != null) {
                onAnswer(answer);
                return;
            }
        } catch (JSONException e) {
            MyLog.d("Request %s answered %s: %s", mPath, answer, e);
        }
        Toast.makeText(mContext, R.string.server_error, Toast.LENGTH_SHORT).show();
        onFailure();
    }

    protected abstract void onAnswer(String answer) throws JSONException;

    protected void onFailure() {
    }
}
