/*
 * Builds POST bodies for the endpoint returned by MainApplication.jniUtils.getDom() and sends them
 * through HttpRequestWrapper. Each request starts from a copy of the device-info map captured once
 * by initialize, then adds an "action" key and its own fields.
 */
package com.lanlatia.app.api;

import android.app.Activity;

import com.lanlatia.app.MainApplication;
import com.lanlatia.app.api.network.HTTPRequestListener;
import com.lanlatia.app.api.network.HttpRequestWrapper;
import com.lanlatia.app.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public final class ApiMethods {

    /**
     * Null until initialize runs; the HashMap copy constructor then throws NullPointerException,
     * so any request made earlier fails.
     */
    private static Map<String, String> DeviceInfo;

    public static void initialize(Activity activity){
        DeviceInfo = new DeviceUtils(activity).getDeviceInfo();
    }

    public static void getAppData(Activity activity, HTTPRequestListener listener){
        // Copying keeps per-request keys such as "action" out of the shared map.
        Map<String, String> postData = new HashMap<>(DeviceInfo);
        postData.put("action" , "app_data");
        HttpRequestWrapper.POSTRequest(activity, MainApplication.jniUtils.getDom(), postData, listener);
    }

    public static void setUserContact(Activity activity, boolean blockedSpeed, boolean doNotConnecting
            , boolean adsIssue, boolean serversIssue, boolean applicationIssue, String description, String email,HTTPRequestListener listener){
        Map<String, String> postData = new HashMap<>(DeviceInfo);
        postData.put("action" , "contact");
        // Each flag becomes a string through DeviceUtils.getValueOfBoolean, since the map holds
        // only strings.
        postData.put("speed_issue" , DeviceUtils.getValueOfBoolean(blockedSpeed));
        postData.put("connection_issue" , DeviceUtils.getValueOfBoolean(doNotConnecting));
        postData.put("ads_issue" , DeviceUtils.getValueOfBoolean(adsIssue));
        postData.put("servers_issue" , DeviceUtils.getValueOfBoolean(serversIssue));
        postData.put("application_issue" , DeviceUtils.getValueOfBoolean(applicationIssue));
        postData.put("description" , description);
        postData.put("email" , email);
        HttpRequestWrapper.POSTRequest(activity, MainApplication.jniUtils.getDom(), postData, listener);
    }

}
