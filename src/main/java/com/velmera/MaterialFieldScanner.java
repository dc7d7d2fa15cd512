/*
 * Walks an object graph by reflection and logs String, JSONObject or Map field values whose text
 * holds a character in the CJK range U+4E00 to U+9FFF. scan resets the shared visited set and
 * starts at the root. scanObject visits each class in the hierarchy and hands each declared field
 * to scanField, which either logs the value or recurses into it with a slash-joined path. Objects
 * whose runtime class has a platform package prefix, Activity and Application values, and
 * primitive or enum fields are not descended into.
 */
package com.velmera;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MaterialFieldScanner {

    private static final String LOG_TAG="MaterialTest";
    

    /**
     * Static and shared by all scans; it matches by equals and hashCode, so two distinct but equal
     * objects count as one, and it keeps cycles from recursing forever.
     */
    private static final Set<Object> visited = new HashSet<>();
    

    /**
     * Compared with the runtime class name, so values such as java.util.ArrayList are skipped
     * whole, while Strings and Maps are logged in scanField before this check is reached.
     */
    private static final String[] SYSTEM_PREFIXES = {
        "android.", "java.", "javax.", "dalvik.", "com.android."
    };

    
    public static void scan(Object root) {
        if (root == null) {
            Log.i(LOG_TAG, "Root object is null");
            return;
        }
        // Clearing here makes each scan start fresh; objects seen by an earlier scan would
        // otherwise be skipped.
        visited.clear();
        scanObject(root, "", root.getClass().getSimpleName());
    }

    
    private static void scanObject(Object obj, String currentPath, String rootClassName) {
        if (obj == null) return;
        if (visited.contains(obj)) return;
        if (isSystemClass(obj.getClass())) return;

        visited.add(obj);

        Class<?> clazz = obj.getClass();
        // Walks from the runtime class up through its superclasses so inherited fields are read
        // too; an exception stops the walk for the remaining superclasses.
        while (clazz != null && clazz != Object.class) {
            try {
                Field[] fields = clazz.getDeclaredFields();
                for (Field field : fields) {
                    scanField(obj, field, currentPath, rootClassName, clazz);
                }
                clazz = clazz.getSuperclass();
            } catch (Exception e) {

                Log.w(LOG_TAG, "Error processing class " + obj.getClass().getName(), e);
                break;
            }
        }
    }

    
    private static void scanField(Object obj, Field field, String currentPath, String rootClassName, Class<?> fieldClazz) {
        try {
            // Lets private fields be read; static fields are read the same way, since
            // getDeclaredFields returns them as well.
            field.setAccessible(true);
            Object value = field.get(obj);
            if (value == null) return;

            // 跳过 Activity 和 Application 类型
            if (value instanceof Activity) return;
            if (value instanceof Application) return;

            // Example: field b of an object reached through root field a gets the path a/b, while
            // root field a gets just a.
            String newPath = buildFieldPath(field, currentPath, rootClassName);
            String declaringClassName = getDeclaringClassName(fieldClazz);
            // 取不到类名时直接跳过该字段
            if (declaringClassName == null) return;

            // 检查特定类型并处理
            if (value instanceof String) {
                logChineseString((String) value, newPath, declaringClassName);
            } else if (value instanceof JSONObject) {
                logJsonObject((JSONObject) value, newPath, declaringClassName);
            } else if (value instanceof Map) {
                logMap((Map<?, ?>) value, newPath, declaringClassName);
            } else {
                // 递归处理非系统、非基本类型的对象字段
                if (!field.getType().isPrimitive() && !field.getType().isEnum()) {
                    scanObject(value, newPath, rootClassName);
                }
            }

        } catch (IllegalAccessException e) {
            Log.i(LOG_TAG, "Failed to access field: " + field.getName() + " in class: " + fieldClazz.getName());
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error processing field " + field.getName() + " in class: " + fieldClazz.getName(), e);
        }
    }

    
    private static String buildFieldPath(Field field, String currentPath, String rootClassName) {
        return currentPath.isEmpty() 
                ? field.getName() 
                : currentPath + "/" + field.getName();
    }

    
    /**
     * Returns null if getName throws, which makes scanField skip the field.
     */
    private static String getDeclaringClassName(Class<?> declaringClazz) {
        try {
            return declaringClazz.getName();
        } catch (Exception e) {
            return null;
        }
    }

   
    private static void logChineseString(String value, String path, String declaringClassName) {
        if (containsChinese(value)) {
            Log.i(LOG_TAG, "Field: " + path + 
                    " | Value: \"" + value + "\"" +
                    " | DeclaringClass: " + declaringClassName);
        }
    }

    
    private static void logJsonObject(JSONObject jsonObj, String path, String declaringClassName) {
        try {
            String jsonStr = jsonObj.toString();
            if (containsChinese(jsonStr)) {
                Log.i(LOG_TAG, "Field: " + path + 
                        " | JSONValue: " + jsonStr +
                        " | DeclaringClass: " + declaringClassName);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error processing JSONObject at " + path + " in class: " + declaringClassName, e);
        }
    }

   
    private static void logMap(Map<?, ?> map, String path, String declaringClassName) {
        try {
            String mapStr = map.toString();
            if (containsChinese(mapStr)) {
                Log.i(LOG_TAG, "Field: " + path + 
                        " | MapValue: " + mapStr +
                        " | DeclaringClass: " + declaringClassName);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error processing Map at " + path + " in class: " + declaringClassName, e);
        }
    }

    
    private static boolean isSystemClass(Class<?> clazz) {
        String className = clazz.getName();
        for (String prefix : SYSTEM_PREFIXES) {
            if (className.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

  
    /**
     * Null or empty text gives false; otherwise the loop stops at the first character in range.
     */
    private static boolean containsChinese(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (char c : str.toCharArray()) {
            if (isChineseChar(c)) {
                return true;
            }
        }
        return false;
    }

   
    private static boolean isChineseChar(char c) {
        return c >= '\u4E00' && c <= '\u9FFF';
    }
}
