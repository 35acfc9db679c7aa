package com.tellelin.framework.listener;

/**
 * The answer of a confirmation dialog.
 */
public interface MDialogListener {
    void onYes();

    void onNO();
}
