/*
 * Callback that AxCloseReceiver invokes when it receives the close broadcast.
 */
package com.velmera;

public interface CloseListener {

  /** 收到关闭广播时调用 */
  void onClose();
}
