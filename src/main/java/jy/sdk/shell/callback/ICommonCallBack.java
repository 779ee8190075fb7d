package jy.sdk.shell.callback;

/**
 * 通用回调（闪屏代理onCreate时传入）
 */
public interface ICommonCallBack {
}
