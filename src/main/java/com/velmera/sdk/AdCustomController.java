package com.velmera.sdk;

/**
 * Controller for overseas networks, handed to adapters through
 * VelmeraAdapterParams.getOverseasCustomController().
 */
public interface AdCustomController extends ICustomControl {
}
