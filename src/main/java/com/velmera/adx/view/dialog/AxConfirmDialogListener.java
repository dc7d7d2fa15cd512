/*
 * Callbacks for the confirm, cancel and error outcomes of a confirm dialog.
 */
package com.velmera.adx.view.dialog;

public interface AxConfirmDialogListener {
    void onConfirm();

    void onCancel();

    void onError();
}
