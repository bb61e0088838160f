/*
 * Yes/no prompt, shown as soon as it is constructed, asking whether to connect to a newly selected
 * server; it reuses the shared yes-or-no layout with its ad holder hidden.
 */
package com.lanlatia.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanlatia.app.R;

public class ChangeServerDialog {

    /**
     * Assigned by create before show, so it is set before any click can reach the listeners that
     * dismiss it.
     */
    private AlertDialog alertDialog;

    public ChangeServerDialog(Activity activity , Runnable buttonAction) {
        initChangeServerDialog(activity , buttonAction);
    }

    private void initChangeServerDialog(Activity activity, Runnable buttonAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogContent = activity.getLayoutInflater().inflate(R.layout.dialog_yes_or_no , null);

        TextView description = dialogContent.findViewById(R.id.dyn_tv_description);

        Button yes_btn = dialogContent.findViewById(R.id.dyn_btn_yes);
        Button no_btn = dialogContent.findViewById(R.id.dyn_btn_no);

        FrameLayout native_ads_holder = dialogContent.findViewById(R.id.dyn_native_ads_holder);
        // Hidden because this prompt shows no native ad.
        native_ads_holder.setVisibility(View.GONE);

        description.setText("Select Server Has been Changed, Do you want to connect to new server?");

        no_btn.setText("No");
        yes_btn.setText("Yes, Connect");

        no_btn.setOnClickListener(view -> {
            alertDialog.dismiss();
        });

        yes_btn.setOnClickListener(view -> {
            // The action runs before the dialog closes; No, back or an outside tap only dismiss,
            // as the dialog is cancelable.
            buttonAction.run();
            alertDialog.dismiss();
        });

        builder.setView(dialogContent);
        builder.setCancelable(true);

        alertDialog = builder.create();
        alertDialog.show();
    }
}
