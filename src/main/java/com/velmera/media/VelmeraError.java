package com.velmera.media;

/**
 * Minimal error contract. VelmeraAdapterError adds the mediated network's code and message.
 */
public interface VelmeraError {


    int getCode();


    String getMessage();

}
