/*
 * Drives one full-screen, non-cancelable progress dialog with a status text and an optional skip
 * button. The static methods run on the activity's UI thread and share the dialog through a weak
 * reference. showProgressDialog creates and shows it when needed and updates the progress,
 * setDialogCallback installs the skip handler, and closeProgressDialog dismisses it and drops the
 * reference. Skipping asks for confirmation and then reports true to the BoolCallback.
 */
package com.quanetra.plugin.nativeutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class SubpkgProgressDialog extends AlertDialog {
    private ProgressBar progressBar;
    private TextView contentView;
    private Button skipButton;
    private BoolCallback callback = null;
    /**
     * Progress bar resolution: a fraction from 0 to 1 is scaled by this, so 0.375 shows as 375 of
     * 1000.
     */
    private int maxProgress = 1000;
    public SubpkgProgressDialog(Context context) {
        super(context);
    }

    /**
     * Weak, so this static field alone does not keep the dialog or its activity alive; once it is
     * collected, the next show call builds a new one.
     */
    private static WeakReference<SubpkgProgressDialog> dialogRef;

    private void updateSkipButton() {
        // INVISIBLE keeps the button's space in the layout, so nothing shifts when a callback is
        // set later.
        skipButton.setVisibility(callback != null ? View.VISIBLE : View.INVISIBLE);
    }

    public static void closeProgressDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (dialogRef != null) {
                    SubpkgProgressDialog dialog = dialogRef.get();

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialogRef.clear(); // 可选
                    dialogRef = null;
                }
            }
        });
    }

    public static void setDialogCallback(final Activity activity, final BoolCallback callback) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                SubpkgProgressDialog dialog;
                if (dialogRef != null)
                    dialog = dialogRef.get();
                else
                    dialog = null;

                // A callback sent before the dialog exists is dropped, so showProgressDialog must
                // come first.
                if (dialog != null) {
                    dialog.SetCallback(callback);
                }
            }
        });
    }

    public static void showProgressDialog(final Activity activity, final float progress, final String text) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                SubpkgProgressDialog dialog;
                if (dialogRef != null)
                    dialog = dialogRef.get();
                else
                    dialog = null;

                if (dialog == null) {
                    dialog = new SubpkgProgressDialog(activity);
                    // show() runs onCreate, so the views exist before the update below; otherwise
                    // update would return early at its null check.
                    dialog.show();

                    dialogRef = new WeakReference<>(dialog);
                }

                dialog.update(progress, text);
            }
        });
    }

    public void SetCallback(BoolCallback cb) {
        this.callback = cb;
        // Relies on onCreate having set skipButton; setDialogCallback only reaches dialogs that
        // were already shown, which meets this.
        updateSkipButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subpkg_progress_dialog);
        progressBar = findViewById(R.id.pgb_main);
        progressBar.setIndeterminate(false);
        progressBar.setMax(maxProgress);
        progressBar.setProgress(0);
        progressBar.setInterpolator(new BounceInterpolator());

        contentView = findViewById(R.id.tv_content);

        skipButton = findViewById(R.id.btn_skip);
        // The skip button does not close this dialog; only Yes in the confirmation reports true,
        // and closing is left to the caller.
        skipButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (callback != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.progress_confirm_title);
                        builder.setMessage(R.string.progress_confirm_msg);
                        builder.setPositiveButton(R.string.progress_confirm_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                callback.onCallback(true);
                            }
                        });
                        builder.setNegativeButton(R.string.progress_confirm_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        Dialog dlg = builder.create();
                        dlg.show();
                        // Applied after show; touches outside the confirmation do not dismiss it.
                        dlg.setCanceledOnTouchOutside(false);
                    }
                }
            }
        );

        // The back key cannot dismiss the progress dialog; only closeProgressDialog does.
        setCancelable(false);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        // Sets the initial button visibility from any callback that was set before the views
        // existed.
        updateSkipButton();
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getWindow();
        // FLAG_NOT_FOCUSABLE lets key input go to the window behind, and FLAG_FULLSCREEN hides the
        // status bar; the mask names the same two flags, so no other flags change.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
                WindowManager.LayoutParams.FLAG_FULLSCREEN,

                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        View decorView = window.getDecorView(); // 顶级布局
        // Hides the status and navigation bars on the dialog's decor view, and the black
        // background then covers the activity below.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().setBackgroundDrawableResource(android.R.color.black);
    }

    public void update(float progress, String text) {
        if (progressBar == null) return;

        // The cast truncates, so 0.9999 becomes 999; values outside 0 to 1 are clamped by
        // ProgressBar to its range, so 1.2 shows as full.
        progressBar.setProgress((int)(progress * maxProgress));
        contentView.setText(text);
    }
}
