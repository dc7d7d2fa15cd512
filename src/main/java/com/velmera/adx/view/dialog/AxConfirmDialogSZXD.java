/*
 * Download confirm dialog hosted as a DialogFragment that fills its window with a
 * DownloadDialogView shown at the bottom of the screen. The constructor packs its five texts into
 * one arguments array, and onCreateDialog unpacks them by position, so a rebuilt instance shows
 * the same prompt and tabs. Each button calls the listener and then dismisses the fragment.
 */
package com.velmera.adx.view.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class AxConfirmDialogSZXD extends DialogFragment {

    private String title;
    private String content;
    private String appMsgUrl;
    private String authorityUrl;
    private String privacyPolicyUrl;

    private DownloadDialogView dialogView;
    private AxConfirmDialogListener listener;

    /**
     * Separate from the top-level AxConfirmDialogListener, though it has the same methods;
     * AdDownloadDialog uses this nested one.
     */
    public interface AxConfirmDialogListener {
        void onConfirm();

        void onCancel();

        void onError();
    }

    /**
     * Used when the fragment manager restores the dialog; the texts come back from the arguments.
     */
    public AxConfirmDialogSZXD() {
    }

    public AxConfirmDialogSZXD(String title, String content, String appMsgUrl, String authorityUrl, String privacyPolicyUrl) {
        this.title = title;
        this.content = content;
        this.appMsgUrl = appMsgUrl;
        this.authorityUrl = authorityUrl;
        this.privacyPolicyUrl = privacyPolicyUrl;
        Bundle arguments = new Bundle();
        // The index order is title, content, appMsgUrl, authorityUrl, privacyPolicyUrl;
        // onCreateDialog reads the same indexes, so both places must change together.
        arguments.putStringArray("texts", new String[]{title, content, appMsgUrl, authorityUrl, privacyPolicyUrl});
        setArguments(arguments);
    }

    public void setAxConfirmDialogListener(AxConfirmDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            String[] texts = getArguments().getStringArray("texts");
            title = texts[0];
            content = texts[1];
            appMsgUrl = texts[2];
            authorityUrl = texts[3];
            privacyPolicyUrl = texts[4];
        }
        Dialog dialog = new Dialog(requireContext());

        dialogView = new DownloadDialogView(requireContext());

        // content, not title, fills the view's title line, which carries the download prompt.
        dialogView.setTitle(content);
        // initTabs takes the URLs in the order authority, privacy, app info, which differs from
        // the constructor's order.
        dialogView.initTabs(authorityUrl, privacyPolicyUrl, appMsgUrl);

        dialog.setContentView(dialogView.getRootView());

        // 事件绑定
        dialogView.getConfirmButton().setOnClickListener(v -> {
            if (listener != null) listener.onConfirm();
            dismiss();
        });

        dialogView.getCancelButton().setOnClickListener(v -> {
            if (listener != null) listener.onCancel();
            dismiss();
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Bottom gravity, full width and a transparent background make the layout sit as a
            // sheet along the lower edge of the screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return dialog;
    }
}
