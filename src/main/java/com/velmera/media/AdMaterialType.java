/*
 * Lists three kinds of creative media: video, a single image or multiple images.
 */
package com.velmera.media;

public enum AdMaterialType {

    VIDEO,
    IMAGE,
    MULTIPLE_IMAGE

}
