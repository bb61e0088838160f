/*
 * Shows or hides a server-configured banner image taken from AppConfigs.APP_DATA.
 */
package com.lanlatia.app.ads.custom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lanlatia.app.api.network.HttpRequestWrapper;
import com.lanlatia.app.utils.AppConfigs;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomBanner {

    /**
     * Shows custom_banner_details' image in the holder when active (a click opens its url);
     * otherwise the holder is hidden.
     */
    public CustomBanner(Activity activity, ImageView holder) {
        try {
            JSONObject details = AppConfigs.APP_DATA.getJSONObject("custom_banner_details");
            // A missing key or wrong type in custom_banner_details throws JSONException and ends
            // in the hidden holder.
            if (details.getBoolean("active")) {
                // Read before the view is touched, so a missing url hides the banner instead of
                // showing an image with no click target.
                String url = details.getString("url");
                holder.setVisibility(View.VISIBLE);
                // The image loads on a worker thread; until it arrives the holder keeps whatever
                // it already showed.
                HttpRequestWrapper.LoadImageFromURL(activity, details.getString("image"), holder);
                holder.setOnClickListener(view -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
            } else {
                holder.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            holder.setVisibility(View.GONE);
            Log.e("CustomBanner", e.toString());
        }
    }
}
