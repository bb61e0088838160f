/*
 * Shows a server-configured promotional dialog built from the custom_dialog_details entry in
 * AppConfigs.APP_DATA. The constructor checks the active flag and hands the details to
 * initCustomDialog. That method inflates dialog_custom and fills the title, description and button
 * text. It wires the button to open url and the cancel text to dismiss, then creates and shows the
 * AlertDialog.
 */
package com.lanlatia.app.ads.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlatia.app.R;
import com.lanlatia.app.utils.AppConfigs;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomDialog {

    /**
     * Assigned only when the dialog is built; the cancel listener reads it at click time, after
     * create has set it.
     */
    private AlertDialog alertDialog;

    /**
     * Shows the dialog at once when custom_dialog_details is active; otherwise nothing.
     */
    public CustomDialog(Activity activity) {
        try {
            JSONObject details = AppConfigs.APP_DATA.getJSONObject("custom_dialog_details");
            if (details.getBoolean("active")) {
                initCustomDialog(activity, details);
            }
        } catch (JSONException e) {
            // A missing key read inside initCustomDialog also lands here, before create and show
            // run, so no dialog appears at all.
            Log.e("CustomDialog", e.toString());
        }
    }

    private void initCustomDialog(Activity activity, JSONObject details) throws JSONException {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogContent = activity.getLayoutInflater().inflate(R.layout.dialog_custom, null);

        TextView title = dialogContent.findViewById(R.id.dc_title);
        TextView description = dialogContent.findViewById(R.id.dc_description);
        Button button = dialogContent.findViewById(R.id.dc_btn_click);
        TextView cancel = dialogContent.findViewById(R.id.dc_cancel);

        title.setText(details.getString("title"));
        description.setText(details.getString("description"));
        button.setText(details.getString("button"));

        String url = details.getString("url");
        // The button opens the link but leaves the dialog open; only cancel dismisses it.
        button.setOnClickListener(view -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        cancel.setOnClickListener(view -> alertDialog.dismiss());

        builder.setView(dialogContent);
        alertDialog = builder.create();
        alertDialog.show();
    }
}
