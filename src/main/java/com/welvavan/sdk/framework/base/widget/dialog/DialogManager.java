/*
 * Keeps at most one progress dialog and one ok/cancel dialog for a screen, and reports the user's
 * choice to an OkCancelDialogListener. The progress dialog is created once and reused across show
 * and hide until dismissDialog drops it. Each new ok/cancel dialog dismisses the one before it.
 * Nothing is shown while the given Activity is finishing, and dismissDialog releases both dialogs.
 */
package com.welvavan.sdk.framework.base.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The progress and ok/cancel dialogs of one screen.
 */
public class DialogManager {

    public interface OkCancelDialogListener {
        void onOk();

        void onCancel();
    }

    /**
     * Used for the ok/cancel dialogs and their finishing check; the progress dialog uses the
     * context passed to each call instead.
     */
    private final Context mContext;
    private ProgressDialog mProgressDialog;
    private Dialog mDialog;

    public DialogManager(Context context) {
        mContext = context;
    }

    public void showProgressDialog(Context context, String msg, boolean cancelable) {
        if (isFinishing(context)) {
            return;
        }
        // The first call's context owns the dialog; later calls reuse it even if they pass a
        // different context.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            // hide keeps the instance, so the next showProgressDialog reuses it; only
            // dismissDialog discards it.
            mProgressDialog.hide();
        }
    }

    /** Dismisses the progress dialog and the ok/cancel dialog, whichever is shown. */
    public void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public void showOkCancelDialog(String msg, boolean cancelable, OkCancelDialogListener listener) {
        if (isFinishing(mContext)) {
            return;
        }
        // A null title leaves the dialog without a title.
        showDialog(builder(null, msg, "确定", "取消", cancelable, listener));
    }

    /** As showOkCancelDialog, with a title and the given button texts and colours. */
    public void showOkCancelColorDialog(String title, String msg, String okText, int okColor, String cancelText,
                                        int cancelColor, boolean cancelable, OkCancelDialogListener listener) {
        if (isFinishing(mContext)) {
            return;
        }
        // getButton returns the buttons only after the dialog is shown, so the colours are set
        // after showDialog.
        AlertDialog dialog = showDialog(builder(title, msg, okText, cancelText, cancelable, listener));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(okColor);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(cancelColor);
    }

    /**
     * Both the negative button and a cancel by the back key or an outside touch call
     * listener.onCancel, so the listener sees a cancel either way; listener is dereferenced on
     * click and must be non-null.
     */
    private AlertDialog.Builder builder(String title, String msg, String okText, String cancelText,
                                        boolean cancelable, final OkCancelDialogListener listener) {
        return new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOk();
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                });
    }

    private AlertDialog showDialog(AlertDialog.Builder builder) {
        // Dismisses the previous ok/cancel dialog so only the newest one stays on screen.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        AlertDialog dialog = builder.show();
        mDialog = dialog;
        return dialog;
    }

    private static boolean isFinishing(Context context) {
        // A context that is not an Activity is never treated as finishing.
        return context instanceof Activity && ((Activity) context).isFinishing();
    }
}
