/*
 * Lets a serializer skip chosen fields or whole classes.
 */
package com.velmera.common.serialize.gson;

import com.google.gson.FieldAttributes;

public interface ExclusionStrategy {

    boolean shouldSkipField(FieldAttributes f);

    boolean shouldSkipClass(Class<?> clazz);

}
