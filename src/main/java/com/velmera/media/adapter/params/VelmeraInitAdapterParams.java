package com.velmera.media.adapter.params;

/**
 * 初始化参数
 */
public interface VelmeraInitAdapterParams extends VelmeraAdapterParams {

}
