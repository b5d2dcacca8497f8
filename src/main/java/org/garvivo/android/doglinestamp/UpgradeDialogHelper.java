/*
 * Shows an upgrade dialog inside a CustomDialog that the back key and outside touches cannot
 * close; the close button dismisses it.
 */
package org.garvivo.android.doglinestamp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.garvivo.android.doglinestamp.util.CustomDialog;

/**
 * アップグレードダイアログの表示を行う
 *
 */
public class UpgradeDialogHelper {

    /**
     * アップグレードダイアログを表示する.
     *
     * @param activity アクティビティ.
     */
    @SuppressLint("InflateParams")
    public static void showUpgradeDialog(Activity activity) {
        View dialogBaseView = LayoutInflater.from(activity).inflate(R.layout.dialog_upgrade, null);
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setContent(dialogBaseView);

        // setCancelable(false) blocks only back-key and outside-touch cancellation, so the close
        // button's explicit cancel() still works.
        dialog.setCancelable(false);
        dialogBaseView.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }
}
