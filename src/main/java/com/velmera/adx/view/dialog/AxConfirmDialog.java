/*
 * Confirm dialog with a title, a message and confirm/cancel buttons that report to an
 * AxConfirmDialogListener. The texts are kept both in fields and in the fragment arguments.
 * onCreateDialog reloads them from the arguments, so an instance rebuilt through the no-argument
 * constructor shows the same texts. show(Context) hosts it as a DialogFragment, posted to the main
 * thread, for a FragmentActivity, or as a bare AlertDialog for any other context. The listener is
 * only a field, so a rebuilt instance has none until it is set again.
 */
package com.velmera.adx.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velmera.adx.util.StringUtils;

public class AxConfirmDialog extends DialogFragment {
    // dialog 标题
    private String title;
    // dialog 内容
    private String content;

    /**
     * May be null; each button handler checks before calling it.
     */
    private AxConfirmDialogListener axConfirmDialogListener;

    /**
     * Used when the fragment manager restores the dialog; the texts come back from the arguments.
     */
    public AxConfirmDialog() {
    }

    public AxConfirmDialog(String title, String content) {
        this.title = title;
        this.content = content;
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("content", content);
        setArguments(arguments);
    }

    /**
     * Used for contexts that are not a FragmentActivity. The AlertDialog is not managed by a
     * fragment manager, and its confirm button reads 下载 rather than the 确认 used by onCreateDialog.
     */
    private void showDialogCompat(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(this.title)
                .setMessage(this.content)
                .setPositiveButton("下载", (dialog, which) -> {
                    if (this.axConfirmDialogListener != null) {
                        this.axConfirmDialogListener.onConfirm();
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    if (this.axConfirmDialogListener != null) {
                        this.axConfirmDialogListener.onCancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void setAxConfirmDialogListener(AxConfirmDialogListener axConfirmDialogListener) {
        this.axConfirmDialogListener = axConfirmDialogListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            title = getArguments().getString("title");
            content = getArguments().getString("content");
        }
        // Throws instead of building the dialog when StringUtils.isEmpty reports either text
        // empty.
        if (StringUtils.isEmpty(title) || StringUtils.isEmpty(content)) {
            throw new RuntimeException("Dialog title or content 不可为空");
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(this.title)
                .setMessage(this.content)
                .setPositiveButton("确认", (dialog, which) -> {
                    if (this.axConfirmDialogListener != null) {
                        this.axConfirmDialogListener.onConfirm();
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    if (this.axConfirmDialogListener != null) {
                        this.axConfirmDialogListener.onCancel();
                    }
                });
        Dialog dialog = builder.create();
        // Outside taps do not close it, and only the two buttons reach the listener.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void show(Context context) {
        if (context instanceof FragmentActivity) {
            // Posting adds the fragment in a later main-thread message, so show can be called from
            // any thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                FragmentActivity activity = ((FragmentActivity) context);

                FragmentManager manager = activity.getSupportFragmentManager();
                // After onSaveInstanceState, a normal commit throws IllegalStateException, so the
                // state-loss variant is used; the dialog may then be lost if the activity is later
                // restored.
                if (manager.isStateSaved()) {
                    showAllowingStateLoss(manager, "DownloadDialog");
                } else {
                    show(manager, "DownloadDialog");
                }
            });
        } else {
            showDialogCompat(context);
        }
    }

    /**
     * Adds this fragment under the tag and commits even after the manager's state is saved; the
     * dialog appears once the transaction executes.
     */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}
