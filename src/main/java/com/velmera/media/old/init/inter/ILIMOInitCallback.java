/*
 * Receives the start result: either success, or a LIMOError carrying the converted code and
 * message.
 */
package com.velmera.media.old.init.inter;

import com.velmera.media.old.common.LIMOError;

/**
 * Outcome of LIMOSDK.init, as the Velmera SDK start reports it.
 */
public interface ILIMOInitCallback {

    void onInitSuccess();

    void onInitFailed(LIMOError error);
}
