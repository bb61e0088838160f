/*
 * Non-cancelable bottom sheet that shows the selected server's IP with the boost title and
 * description from ServersUtils, plus a spinning image, while ConnectionTimeDialog waits for an ad
 * to load.
 */
package com.lanlatia.app.dialogs;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatia.app.R;
import com.lanlatia.app.utils.ServersUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONException;

public class BoostTimeDialog {

    private BottomSheetDialog bottomSheetDialog;
    private TextView title , description , ip;

    private ImageView rotate_view;
    private RotateAnimation rotateAnimation;

    /**
     * Throws JSONException when ServersUtils.SELECTED_SERVER has no "vpn_server_ip".
     */
    public BoostTimeDialog(Activity activity) throws JSONException {
        initBoostTimeDialog(activity);
    }

    private void initBoostTimeDialog(Activity activity) throws JSONException {
        bottomSheetDialog = new BottomSheetDialog(activity , R.style.BottomSheetDialog);
        bottomSheetDialog.setContentView(R.layout.dialog_boost_time);

        ip = bottomSheetDialog.findViewById(R.id.dbt_ip);
        title = bottomSheetDialog.findViewById(R.id.dbt_title);
        description = bottomSheetDialog.findViewById(R.id.dbt_description);

        rotate_view = bottomSheetDialog.findViewById(R.id.dbt_iv_process);
        // One full turn about the view's center every 1300 ms, repeated without end at constant
        // speed.
        rotateAnimation = new RotateAnimation(0, 359f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotateAnimation.setDuration(1300);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // Only dismiss closes it; back presses and outside taps are ignored.
        bottomSheetDialog.setCancelable(false);

        // Each lookup may return null if the layout lacks that view, so a view is filled only when
        // found.
        if (ip!=null){
            ip.setText(ServersUtils.SELECTED_SERVER.getString("vpn_server_ip"));
        }

        if (title!=null){
            title.setText(ServersUtils.Boost_TITLE_EN);
        }

        if (description!=null){
            description.setText(ServersUtils.Boost_DESC_EN);
        }

    }

    public void show(){
        // The animation is attached on every show and cleared in dismiss, so the image spins only
        // while the sheet is up.
        rotate_view.setAnimation(rotateAnimation);
        bottomSheetDialog.show();
    }

    public void dismiss(){
        if (rotateAnimation!=null)
            rotate_view.clearAnimation();
        bottomSheetDialog.dismiss();
    }

}
