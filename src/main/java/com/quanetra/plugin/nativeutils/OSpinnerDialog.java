/*
 * Shows and hides one full-screen, transparent loading spinner with an optional tip text, shared
 * through a static instance. The static methods post to the activity's UI thread, create the
 * dialog on demand for each activity, and set its text. onCreate inflates the layout and
 * configures the window.
 */
package com.quanetra.plugin.nativeutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

class OSpinnerDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView tipView;

    /**
     * Shared across calls; it is replaced when a different activity asks to show, and kept after
     * dismiss so the next show reuses it.
     */
    private static OSpinnerDialog instance;

    public static void setSpinnerVisble(final Activity activity, final boolean visble) {
        activity.runOnUiThread(new Runnable() {
            public void run() {

                if (visble) {
                    if (instance == null || instance.getOwnerActivity() != activity) {
                        // The dialog is bound to the activity that shows it; another activity
                        // gets a new one.
                        instance = new OSpinnerDialog(activity);
                        instance.setOwnerActivity(activity);
                    }
                    if (!instance.isShowing()) {
                        instance.show();
                    }
                } else {
                    if (instance != null) {
                        instance.dismiss();
                        // Clearing the text on hide means the next show starts without the old
                        // tip.
                        instance.setText(null);
                    }
                }
            }
        });
    }

    public static void setSpinnerText(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Text sent before the first show is dropped, because no instance exists yet.
                if (instance != null)
                    instance.setText(text);
            }
        });
    }

    public OSpinnerDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spinner_dialog);
        progressBar = findViewById(R.id.pgb_spinner);
        tipView = findViewById(R.id.tv_tip);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window is transparent and sized to match its parent, and touches outside it do not
        // dismiss the spinner; only setSpinnerVisble with false hides it.
        setCanceledOnTouchOutside(false);

        getWindow().setType(WindowManager.LayoutParams.LAST_SUB_WINDOW);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setText(String text) {
        tipView.setText(text);
    }
}
