package com.veldanix.yx.callback;

/**
 * Result callback for async loads; exactly one of onSuccess2 or onFailure2 is expected per
 * request.
 */
public interface LoadCallback<T> {

  /**
   * 成功时回调
   *
   * @param t 结果对象
   */
  void onSuccess2(T t);

  /**
   * 失败时回调
   *
   * @param code    错误码
   * @param errMsg  错误描述
   */
  void onFailure2(int code, String traceId, String errMsg);
}
