/*
 * Wraps a non-cancelable progress dialog whose image spins without end while the dialog is shown.
 */
package com.lanlatia.app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.lanlatia.app.R;

public class ProcessDialog {

    private Dialog dialog;
    private ImageView rotate_view;
    private RotateAnimation rotateAnimation;

    public ProcessDialog(Activity activity) {
        dialog = new Dialog(activity, R.style.Theme_dvpn_ProcessDialog);
        dialog.setContentView(R.layout.dialog_process);
        // Back presses and outside taps don't close it, so the owner must call dismiss.
        dialog.setCancelable(false);

        rotate_view = dialog.findViewById(R.id.dp_iv_process);
        // Rotates about the image's own centre from 0 to 359 degrees, so the repeat does not draw
        // the same angle twice.
        rotateAnimation = new RotateAnimation(0, 359f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        // One full turn per second, repeated without end at constant speed by the linear
        // interpolator.
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * Callers pass 1 or 2; the value changes nothing here.
     */
    public void show(int type) {
        rotate_view.startAnimation(rotateAnimation);
        dialog.show();
    }

    public void dismiss() {
        rotate_view.clearAnimation();
        dialog.dismiss();
    }
}
