/*
 * Names the two ad sources, Velmera and Adx.
 */
package com.velmera;

public enum AdSource {
    Velmera,
    Adx,
    ;
}
