/*
 * Keeps the photographer's texts and the logged-in user in static fields that screens read
 * directly, and turns screen and event tracking calls into debug lines through MyLog.
 */
package com.solrovia.rigushim;

import android.app.Application;

import com.solrovia.rigushim.entity.PhotographerInfo;
import com.solrovia.rigushim.entity.UserInfo;
import com.solrovia.rigushim.utils.MyLog;

/**
 * The application. Its analytics calls are a stand-in that writes each screen or event to the log.
 */
public class WZApplication extends Application {
    /** The photographer's texts, in English until the shop's settings replace them. */
    public static PhotographerInfo photographerInfo = new PhotographerInfo();
    /**
     * Null until assigned, as the tests do before opening a screen.
     */
    public static UserInfo userInfo;

    public void handleScreenTrackingAnalytics(String screenName) {
        MyLog.d("Analytics screen: %s", screenName);
    }

    public void handleEventTrackingAnalytics(String category, String action, String label) {
        MyLog.d("Analytics event: %s / %s / %s", category, action, label);
    }
}
