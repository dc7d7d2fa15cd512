/*
 * Shows a bottom-anchored download prompt that names the app and can show web pages in tabs, then
 * passes the user's choice to a download action and a listener. With a FragmentActivity it hosts
 * an AxConfirmDialogSZXD under the support fragment manager. With any other Activity it builds a
 * plain Dialog around the same DownloadDialogView. With a non-Activity context it reports onError
 * and shows nothing. In both dialog paths, confirming runs the download action before the listener
 * hears onConfirm, and cancelling only notifies the listener.
 */
package com.velmera.adx.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

public class AdDownloadDialog {

    /**
     * Run on confirm, before the listener's onConfirm; show calls it from the confirm handlers and
     * nowhere else.
     */
    public interface DownloadAction {
        void startDownload();
    }

    /**
     * appName only feeds the prompt text here. If it is null or empty, the generic word 应用 is used
     * instead. The tab URLs, downloadAction and listener may each be null.
     */
    public static void show(Context context,
                            String appName,
                            String appMsgUrl,
                            String authorityUrl,
                            String privacyPolicyUrl,
                            DownloadAction downloadAction,
                            AxConfirmDialogSZXD.AxConfirmDialogListener listener) {

        String title = "下载";
        // For example, appName "Foo" gives 是否开始下载Foo？ and a null appName gives 是否开始下载应用？.
        String content = "是否开始下载" + (TextUtils.isEmpty(appName) ? "应用" : appName) + "？";

        if (context instanceof FragmentActivity) {
            AxConfirmDialogSZXD dialog = new AxConfirmDialogSZXD(
                    title,
                    content,
                    appMsgUrl,
                    authorityUrl,
                    privacyPolicyUrl
            );

            // The wrapper bundles downloadAction and listener into the single callback that
            // AxConfirmDialogSZXD takes; that dialog dismisses itself after calling it.
            dialog.setAxConfirmDialogListener(new AxConfirmDialogSZXD.AxConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    if (downloadAction != null) {
                        downloadAction.startDownload();
                    }
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }

                @Override
                public void onError() {
                    if (listener != null) {
                        listener.onError();
                    }
                }
            });

            // The dialog's texts travel in its fragment arguments, but this wrapper listener is
            // only a field and is not among them.
            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "AxConfirmDialog");
        } else if (context instanceof Activity) {
            // 如果不是 FragmentActivity，直接创建 Dialog 进行显示
            showDialogFallback((Activity) context, content, appMsgUrl, authorityUrl, privacyPolicyUrl, downloadAction, listener);
        } else {
            // No window can host a dialog here, so the download is not started and only the
            // listener hears about it.
            Log.e("AdDownloadDialog", "Context is not an Activity, cannot show dialog.");
            if (listener != null) {
                listener.onError();
            }
        }
    }

    /**
     * 如果不是 FragmentActivity，使用 Dialog 来显示
     */
    private static void showDialogFallback(Activity activity, String content, String appMsgUrl, String authorityUrl, String privacyPolicyUrl,
                                           DownloadAction downloadAction,
                                           AxConfirmDialogSZXD.AxConfirmDialogListener listener) {
        // Builds the same bottom sheet as AxConfirmDialogSZXD, but as a Dialog tied to the
        // Activity and not managed by any fragment manager.
        Dialog dialog = new Dialog(activity);
        DownloadDialogView dialogView = new DownloadDialogView(activity);

        dialogView.setTitle(content);
        dialogView.initTabs(authorityUrl, privacyPolicyUrl, appMsgUrl);

        dialog.setContentView(dialogView.getRootView());

        dialogView.getConfirmButton().setOnClickListener(view -> {
            if (downloadAction != null) {
                downloadAction.startDownload();
            }
            if (listener != null) {
                listener.onConfirm();
            }
            dialog.dismiss();
        });

        dialogView.getCancelButton().setOnClickListener(view -> {
            if (listener != null) {
                listener.onCancel();
            }
            dialog.dismiss();
        });

        // Back presses and outside taps cannot close it, so the dialog ends only through the two
        // buttons, and each of them reports to the listener.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Full width and a transparent window background leave only the inflated layout's own
            // background visible.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        dialog.show();
    }
}
