/*
 * Callback for confirming the exit dialog. It has a single method, so it can be passed as a
 * lambda.
 */
package jy.sdk.common.abs.innercallbacks;

/**
 * 退出对话框回调
 */
public interface IDialogListener {
    void clickConfirm();
}
