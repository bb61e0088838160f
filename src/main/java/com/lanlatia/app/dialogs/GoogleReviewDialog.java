package com.lanlatia.app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class GoogleReviewDialog {

    /**
     * Asks Play for the in-app review flow and launches it; Play decides whether anything shows.
     * Without Play the request fails and only a log line is left.
     */
    public GoogleReviewDialog(Context context, Activity activity) {
        try {
            ReviewManager reviewManager = ReviewManagerFactory.create(context);
            // The flow is requested and launched in one step; launchReviewFlow's own result is not
            // awaited.
            reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    reviewManager.launchReviewFlow(activity, task.getResult());
                } else {
                    Log.e("GoogleReviewDialog", String.valueOf(task.getException()));
                }
            });
        } catch (Exception e) {
            // A failure while setting up is only logged; nothing is shown.
            Log.e("GoogleReviewDialog", e.toString());
        }
    }
}
