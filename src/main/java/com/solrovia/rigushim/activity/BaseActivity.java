/*
 * Base of the app's screens: onCreate stores the application cast to WZApplication for tracking
 * calls, so subclasses must call super.onCreate before using it; startOver only finishes the
 * screen, and the top-bar handlers do nothing unless a subclass overrides them.
 */
package com.solrovia.rigushim.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solrovia.rigushim.WZApplication;

public class BaseActivity extends Activity {
    protected WZApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (WZApplication) getApplication();
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * A user who is not logged in leaves the screen, back to the login screens.
     */
    public void startOver() {
        finish();
    }

    public void onTopLeftClick(View v) {
    }

    public void onTopRightClick(View v) {
    }
}
