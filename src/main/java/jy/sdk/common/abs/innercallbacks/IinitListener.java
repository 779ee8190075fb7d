/*
 * Reports the outcome of init: success with a string map, or failure with a reason.
 */
package jy.sdk.common.abs.innercallbacks;

import java.util.Map;

/**
 * 初始化回调
 */
public interface IinitListener {
    void initSuc(Map<String, String> param);

    void initFailed(String reason);
}
