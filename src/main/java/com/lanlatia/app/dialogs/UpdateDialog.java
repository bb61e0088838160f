/*
 * Reads update_details from the app data, stores its store link for other code, and offers an
 * update when the server's version code is higher than BuildConfig.VERSION_CODE. initUpdateDialog
 * inflates dialog_update and fills the version name, size and description. The update-now button
 * opens UPDATE_LINK and dismisses; the later button only dismisses.
 */
package com.lanlatia.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlatia.app.BuildConfig;
import com.lanlatia.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDialog {

    /**
     * The store link from update_details, used in the share texts.
     */
    public static String UPDATE_LINK = "";

    private AlertDialog alertDialog;

    /**
     * Shows the dialog at once when update_details names a newer version code than this build.
     */
    public UpdateDialog(Activity activity, JSONObject appData) {
        try {
            JSONObject details = appData.getJSONObject("update_details");
            // Stored before the version check, so the share link is set even when no update is
            // offered; a missing link throws and skips the check.
            UPDATE_LINK = details.getString("link");
            // Example: a server version_code of 12 against a build of 11 shows the dialog; 11 or
            // lower shows nothing.
            if (details.getInt("version_code") > BuildConfig.VERSION_CODE) {
                initUpdateDialog(activity, details);
            }
        } catch (JSONException e) {
            // Missing keys read inside initUpdateDialog also land here; the dialog is only created
            // after every field is read, so nothing half-filled appears.
            Log.e("UpdateDialog", e.toString());
        }
    }

    private void initUpdateDialog(Activity activity, JSONObject details) throws JSONException {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogContent = activity.getLayoutInflater().inflate(R.layout.dialog_update, null);

        TextView title = dialogContent.findViewById(R.id.du_update_title);
        TextView version = dialogContent.findViewById(R.id.du_update_version);
        TextView size = dialogContent.findViewById(R.id.du_update_size);
        TextView description = dialogContent.findViewById(R.id.du_update_description);

        Button update_now = dialogContent.findViewById(R.id.du_update_now);
        Button update_later = dialogContent.findViewById(R.id.du_update_later);

        title.setText("New version available");
        version.setText("Version: " + details.getString("version_name"));
        size.setText("Size: " + details.getString("size"));
        description.setText(details.getString("description"));

        update_now.setOnClickListener(view -> {
            // Reads the static field at click time, so a later UpdateDialog that changed
            // UPDATE_LINK changes this target too.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UPDATE_LINK)));
            alertDialog.dismiss();
        });

        update_later.setOnClickListener(view -> alertDialog.dismiss());

        builder.setView(dialogContent);
        alertDialog = builder.create();
        alertDialog.show();
    }
}
