/*
 * Callbacks from SexSelectDialog3; onSexConfirmed receives the dialog's stored choice.
 */
package com.zennora.reader.dialog;

public interface SexSelectListener {
    void onMaleSelected();
    void onFemaleSelected();
    void onSexConfirmed(int sex);
    void onClose();
    void onDismiss();
}
