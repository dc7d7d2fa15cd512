/*
 * Maps each reflected field to its serialized name, plus optional alternate names, none by
 * default.
 */
package com.velmera.common.serialize.gson;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

public interface FieldNamingStrategy {
  String translateName(Field f);

  default List<String> alternateNames(Field f) {
    return Collections.emptyList();
  }

}
