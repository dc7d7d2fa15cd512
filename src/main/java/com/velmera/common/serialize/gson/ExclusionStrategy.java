package com.velmera.common.serialize.gson;

/**
 * A true result from either method excludes that field or class.
 */
public interface ExclusionStrategy {

    boolean shouldSkipField(FieldAttributes f);

    boolean shouldSkipClass(Class<?> clazz);

}
