/*
 * Broadcast receiver that forwards intents carrying the close action to the listener given at
 * construction; intents with any other action are ignored.
 */
package com.velmera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velmera.media.Logger;

public class AxCloseReceiver extends BroadcastReceiver {
  public static final String ACTION_AX_CLOSE = "com.yeahmobi.AxCloseBroadcastReceiver";
  private final CloseListener listener;

  public AxCloseReceiver(CloseListener listener) {
    this.listener = listener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Calling equals on the constant keeps a null action from throwing.
    if (ACTION_AX_CLOSE.equals(intent.getAction())) {
      Logger.iInner("AdxDexSdk","AxCloseBroadcastReceiver Package" +context.getPackageName());
      listener.onClose();
    }
  }
}
