/*
 * Base for init-phase adapter params; it adds nothing to the shared base.
 */
package com.velmera.impl.params;

import com.velmera.media.adapter.params.VelmeraInitAdapterParams;

public abstract class VelmeraInitAdapterParamsImpl extends VelmeraAdapterParamsBaseImpl implements VelmeraInitAdapterParams {

}
