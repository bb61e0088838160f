/*
 * Loads the server list and the connection settings from the servers_details object of the app
 * data into static fields, and keeps one selected server. The selected server's id is saved
 * through PreferencesUtils so that a later load can restore it. The constructor must run before
 * ChangeSelectedServer or selectServer, because both read SERVERS. Servers are matched by their
 * vpn_server_id, which lets the constructor restore a saved pick and lets ChangeSelectedServer
 * step through the list.
 */
package com.lanlatia.app.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServersUtils {

    public static JSONArray SERVERS;
    public static JSONObject SELECTED_SERVER;
    public static String Boost_TITLE_EN, Boost_DESC_EN, NORMAL_CONNECTION_TIME_EN_DIALOG;
    // Seconds.
    public static int NORMAL_CONNECTION_TIME_LIMIT, SUPER_CONNECTION_TIME_LIMIT;
    public static boolean AUTO_SELECT_SERVER_ON_TIMEOUT, IS_ADS_LOADED;

    /**
     * Reads servers_details of AppConfigs.APP_DATA; selectFirst false restores the server saved
     * by the last selectServer (the first one when it is no longer listed).
     */
    public ServersUtils(boolean selectFirst) throws JSONException {
        JSONObject details = AppConfigs.APP_DATA.getJSONObject("servers_details");
        AUTO_SELECT_SERVER_ON_TIMEOUT = details.getBoolean("auto_select_server_on_timeout");
        NORMAL_CONNECTION_TIME_LIMIT = details.getInt("normal_connection_time_limit");
        SUPER_CONNECTION_TIME_LIMIT = details.getInt("super_connection_time_limit");
        NORMAL_CONNECTION_TIME_EN_DIALOG = details.getString("normal_connection_time_en_dialog");
        Boost_TITLE_EN = details.getString("boost_title_en");
        Boost_DESC_EN = details.getString("boost_desc_en");
        SERVERS = details.getJSONArray("servers");

        // The index stays 0 when selectFirst is true, when no id is saved, or when the saved id is
        // no longer listed. When the id is listed, the first matching index wins. With an empty
        // servers array, selectServer(0) throws JSONException.
        int index = 0;
        if (!selectFirst) {
            String savedId = PreferencesUtils.getStringSinglePrefs("selected_server_id", "");
            for (int i = 0; i < SERVERS.length(); i++) {
                if (SERVERS.getJSONObject(i).getString("vpn_server_id").equals(savedId)) {
                    index = i;
                    break;
                }
            }
        }
        selectServer(index);
    }

    // Selects the server after the current one, back to the first after the last.
    public static void ChangeSelectedServer() throws JSONException {
        String currentId = SELECTED_SERVER.getString("vpn_server_id");
        int next = 0;
        for (int i = 0; i < SERVERS.length(); i++) {
            if (SERVERS.getJSONObject(i).getString("vpn_server_id").equals(currentId)) {
                // Wraps around the end of the list: with three servers and the current one at
                // index 2, next is (2 + 1) % 3 = 0. If the current id is no longer listed, next
                // stays 0.
                next = (i + 1) % SERVERS.length();
                break;
            }
        }
        selectServer(next);
    }

    /**
     * Throws JSONException for an index outside SERVERS. Each call overwrites the saved id, so the
     * latest pick is the one a later constructor with selectFirst false restores.
     */
    public static void selectServer(int index) throws JSONException {
        SELECTED_SERVER = SERVERS.getJSONObject(index);
        PreferencesUtils.setStringSinglePref("selected_server_id", SELECTED_SERVER.getString("vpn_server_id"));
    }
}
