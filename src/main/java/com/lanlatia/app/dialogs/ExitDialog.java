/*
 * Cancelable yes/no prompt, shown as soon as it is constructed, that finishes the activity on Yes;
 * it reuses the shared yes-or-no layout with the native ad holder hidden.
 */
package com.lanlatia.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanlatia.app.R;

public class ExitDialog {
    /**
     * Set by create before show, so both click handlers can dismiss it.
     */
    private AlertDialog alertDialog;

    public ExitDialog(Activity activity) {
        initExitDialog(activity);
    }

    private void initExitDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogContent = activity.getLayoutInflater().inflate(R.layout.dialog_yes_or_no , null);

        TextView description = dialogContent.findViewById(R.id.dyn_tv_description);

        Button yes_btn = dialogContent.findViewById(R.id.dyn_btn_yes);
        Button no_btn = dialogContent.findViewById(R.id.dyn_btn_no);

        FrameLayout native_ads_holder = dialogContent.findViewById(R.id.dyn_native_ads_holder);
        native_ads_holder.setVisibility(View.GONE);

        description.setText("Are you want exit application?");

        no_btn.setText("No, Cancel");
        yes_btn.setText("Yes, Exit");

        // No, back or an outside tap only close the prompt.
        no_btn.setOnClickListener(view -> {
            alertDialog.dismiss();
        });

        yes_btn.setOnClickListener(view -> {
            // Dismissed before finish so the dialog does not outlive its activity's window.
            alertDialog.dismiss();
            activity.finish();
        });

        builder.setView(dialogContent);
        builder.setCancelable(true);

        alertDialog = builder.create();
        alertDialog.show();
    }
}
