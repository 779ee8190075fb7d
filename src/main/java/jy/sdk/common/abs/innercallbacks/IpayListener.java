/*
 * Payment result, reported as success or failure with a message string.
 */
package jy.sdk.common.abs.innercallbacks;

/**
 * 支付回调
 */
public interface IpayListener {
    void onPaySuc(String msg);

    void onPayFail(String msg);
}
