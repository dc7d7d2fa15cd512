/*
 * Looks up values inside object graphs by a path string, using reflection, org.json and
 * Gson-parsed JSON. getNestedFieldValue picks one of three routes. A path containing "/" is walked
 * one step at a time by traverseSlashPath and traverseSingleStep. A dotted path is treated as a
 * class name and searched for depth-first. Any other path is treated as a field name and searched
 * for depth-first. Field lookups for the slash route are cached process-wide in fieldCache. The
 * two depth-first searches each keep their own visited set, so shared or cyclic references are
 * entered only once per search.
 */
package com.velmera;

import com.velmera.utils.GsonUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectFieldResolver {

    /**
     * Class-name prefixes that the depth-first searches refuse to enter. java.util maps and lists
     * also start with "java.", so the Map and Collection branches of findObjectByClassName only
     * ever see implementations outside these prefixes.
     */
    private static final String[] IGNORED_PREFIXES = {"android.", "java.", "javax.", "dalvik.", "com.android."};
    /**
     * Keyed as "className#fieldName", so the same field name in two classes gets separate entries.
     */
    private static final Map<String, Field> fieldCache = new ConcurrentHashMap<>();

    public static Object getNestedFieldValue(Object target, String fieldPath) throws Exception {
        // A null path or "*" is rejected, while an empty path returns the target unchanged.
        if (fieldPath == null || fieldPath.equalsIgnoreCase("*")) {
            throw new Exception("getNestedFieldValue fieldPath is null");
        }
        if (fieldPath.isEmpty()) {
            return target;
        }
        // The "/" test comes first, so "a.b/c" takes the slash route, and its first step "a.b" is
        // looked up as a plain field or key name rather than a class name.
        if (fieldPath.contains("/")) {
            return traverseSlashPath(target, fieldPath);
        } else {
            if (fieldPath.contains(".")) {
                return findFieldByClassName(target, fieldPath);
            } else {
                return findFieldByName(target, fieldPath);
            }
        }
    }

    /**
     * Parts are applied left to right, each to the previous result. A part such as "name-nick"
     * lists alternatives that are tried in order. The first one that yields a non-null value is
     * used, and only the failure of the last alternative is thrown. For example, "user/name-nick"
     * returns user.nick when user.name is missing or null.
     */
    public static Object traverseSlashPath(Object target, String fieldPath) {
        Object result = target;
        for (String part : fieldPath.split("/")) {
            if (part.contains("-")) {
                String[] subParts = part.split("-");
                for (int i = 0; i < subParts.length; i++) {
                    try {
                        result = traverseSingleStep(result, subParts[i]);
                        break;
                    } catch (Exception e) {
                        if (i == subParts.length - 1) {
                            throw e;
                        }
                    }
                }
            } else {
                result = traverseSingleStep(result, part);
            }
        }
        return result;
    }

    /**
     * Every failure ends as one exception with the message "traverseSingleStep <part> get error:
     * ...". This covers a missing key, a null value, an out-of-range index or a bad index string.
     */
    private static Object traverseSingleStep(Object current, String part) {
        try {
            Object nextObject = null;

            if (current instanceof String) {
                // JSON String
                Map<String, Object> jsonMap = GsonUtils.fromJson((String) current, GsonUtils.getMapType(Object.class, Object.class));
                nextObject = jsonMap.get(part);
            } else if (current instanceof JSONObject) {
                // JSONObject
                nextObject = ((JSONObject) current).get(part);
            } else if (part.startsWith("[") && part.endsWith("]")) {
                // Array, List or JSONArray with index
                if (current instanceof Object[]) {
                    // Array
                    int parsedIndex = Integer.parseInt(part.substring(1, part.length() - 1));
                    Object[] array = (Object[]) current;
                    if (parsedIndex >= 0 && parsedIndex < array.length) {
                        nextObject = array[parsedIndex];
                    }
                } else if (current instanceof List) {
                    // List
                    int parsedIndex = Integer.parseInt(part.substring(1, part.length() - 1));
                    List<?> list = (List<?>) current;
                    if (parsedIndex >= 0 && parsedIndex < list.size()) {
                        nextObject = list.get(parsedIndex);
                    }
                } else if (current instanceof JSONArray) {
                    int parsedIndex = Integer.parseInt(part.substring(1, part.length() - 1));
                    JSONArray array = (JSONArray) current;
                    if (parsedIndex >= 0 && parsedIndex < array.length()) {
                        nextObject = array.get(parsedIndex);
                    }
                }
            } else if (part.startsWith("{") && part.endsWith("}")) {
                // Map with dynamic key
                if (current instanceof Map) {
                    // Keys are compared as strings after String.valueOf, so "{3}" finds a value
                    // stored under the Integer key 3.
                    String mapKey = part.substring(1, part.length() - 1);
                    Map<?, ?> map = (Map<?, ?>) current;
                    Map<String, Object> resultMap = new HashMap<>();
                    // Iterating over the entry set
                    for (Map.Entry<?, ?> entry : map.entrySet()) {
                        Object key = entry.getKey();
                        Object value = entry.getValue();
                        // Ensure the key is a String
                        String stringKey = String.valueOf(key); // If the key is not a String, it will be converted to String
                        resultMap.put(stringKey, value);
                    }
                    nextObject = resultMap.get(mapKey);
                }
            } else {
                // A bare name on a Map is used as the key. On any other object it is a field
                // declared in the object's class or a superclass.
                if (!(current instanceof Map)) {
                    // Regular field name
                    Class<?> clazz = current.getClass();
                    Field field = findFieldCached(clazz, part);
                    nextObject = field.get(current);
                } else {
                    Map<?, ?> _map = (Map<?, ?>) current;
                    nextObject = _map.get(part);
                }
            }
            if (nextObject == null) {
                throw new Exception("get obj is null");
            }
            return nextObject;
        } catch (Exception e) {
            // sneakyThrow always throws, so the outer throw never completes; it only lets the
            // method end without returning a value. The checked Exception escapes even though this
            // method's signature does not declare it.
            throw sneakyThrow(new Exception("traverseSingleStep " + part + " get error: " + e.getMessage()));
        }
    }

    private static Field findFieldCached(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        String key = clazz.getName() + "#" + fieldName;
        Field field = fieldCache.get(key);
        if (field != null) {
            return field;
        }
        // The lock is taken only on a cache miss, and the second get stops two threads from
        // resolving the same field twice.
        synchronized (fieldCache) {
            field = fieldCache.get(key);
            if (field == null) {
                field = findDeclaredField(clazz, fieldName);
                field.setAccessible(true);
                fieldCache.put(key, field);
            }
        }
        return field;
    }

    /**
     * Walks from the given class up through its superclasses. A field declared in a subclass
     * therefore hides a same-named field in a parent.
     */
    private static Field findDeclaredField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        throw new NoSuchFieldException(fieldName + " not found in class hierarchy.");
    }

    /**
     * Always takes the slash route, even for a dotted path. Any exception, including from a null
     * path, becomes an empty string.
     */
    public static String getFieldString(Object target, String fieldPath) {
        try {
            Object object = traverseSlashPath(target, fieldPath);
            return object.toString();
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * The className must be a fully qualified name such as "com.velmera.AdapterConfig". It is
     * compared exactly, so subclasses do not match.
     */
    private static Object findFieldByClassName(Object target, String className) throws Exception {
        Set<Object> visited = new HashSet<>();
        Object result = findObjectByClassName(target, className, visited);
        if (result == null) {
            throw new Exception("findFieldByClassName " + className + " get obj error null");
        }
        return result;
    }


    /**
     * Depth-first search that returns the first object whose runtime class name equals className.
     * The visited set is a HashSet, so objects that are equal by equals count as already seen.
     */
    private static Object findObjectByClassName(Object current, String className, Set<Object> visited) throws Exception {
        if (current == null || visited.contains(current)) {
            return null;
        }
        visited.add(current);

        Class<?> currentClass = current.getClass();

        // The system check comes before the name test, so a root object can never match a java.,
        // android. or similar name. A child value is tested by name before its own system check,
        // so a "java.lang.String" field value can still be returned.
        if (isSystemClass(currentClass)) {
            return null;
        }

        if (currentClass.getName().equals(className)) {
            return current;
        }

        if (current instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) current;
            for (Object value : map.values()) {
                if (value != null) {
                    if (value.getClass().getName().equals(className)) {
                        return value;
                    }
                    if (!isSystemClass(value.getClass())) {
                        Object result = findObjectByClassName(value, className, visited);
                        if (result != null) {
                            return result;
                        }
                    }
                }
            }
        } else if (current instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) current;
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                if (value.getClass().getName().equals(className)) {
                    return value;
                }
                if (!isSystemClass(value.getClass())) {
                    Object result = findObjectByClassName(value, className, visited);
                    if (result != null) {
                        return result;
                    }
                }
            }
        } else if (current instanceof Collection) {
            Collection<?> collection = (Collection<?>) current;
            for (Object element : collection) {
                if (element != null) {
                    if (element.getClass().getName().equals(className)) {
                        return element;
                    }
                    if (!isSystemClass(element.getClass())) {
                        Object result = findObjectByClassName(element, className, visited);
                        if (result != null) {
                            return result;
                        }
                    }
                }
            }
        } else if (current.getClass().isArray()) {
            int length = Array.getLength(current);
            for (int i = 0; i < length; i++) {
                Object element = Array.get(current, i);
                if (element != null) {
                    if (element.getClass().getName().equals(className)) {
                        return element;
                    }
                    if (!isSystemClass(element.getClass())) {
                        Object result = findObjectByClassName(element, className, visited);
                        if (result != null) {
                            return result;
                        }
                    }
                }
            }
        } else {
            // 遍历 current 对象的字段
            while (currentClass != null) {
                // The field walk stops at Object, and null is returned once the hierarchy is
                // exhausted without a match.
                try {
                    if (currentClass == Object.class) {
                        return null;
                    }
                    Field[] fields = currentClass.getDeclaredFields();
                    for (Field field : fields) {
                        try {
                            field.setAccessible(true);
                            Object fieldValue = field.get(current);
                            if (fieldValue == null) {
                                continue;
                            }
                            if (fieldValue.getClass().getName().equals(className)) {
                                return fieldValue;
                            }
                            // The name is compared before primitive and enum fields are skipped. A
                            // boxed value can therefore still match, but it is never recursed
                            // into.
                            if (field.getType().isPrimitive()) {
                                continue;
                            }
                            if (field.getType().isEnum()) {
                                continue;
                            }
                            if (isSystemClass(fieldValue.getClass())) {
                                continue;
                            }
                            Object result = findObjectByClassName(fieldValue, className, visited);
                            if (result != null) {
                                return result;
                            }
                        } catch (IllegalAccessException e) {
                            System.err.println("Failed to access field: " + field.getName() + " in class: " + currentClass.getName());
                        }
                    }
                    currentClass = currentClass.getSuperclass();
                } catch (Exception e) {
                    throw new Exception("Error finding field by class name: " + className, e);
                }
            }
        }
        return null;
    }


    /**
     * Returns the object that holds the field, not the field's value. For example, for "timeout",
     * if target.config declares a non-null timeout, then target.config itself is returned.
     */
    private static Object findFieldByName(Object target, String fieldName) throws Exception {
        Set<Object> visited = new HashSet<>();
        Object result = findObjectByFieldName(target, fieldName, visited);
        if (result == null) {
            throw new Exception("findFieldByName " + fieldName + " get obj error null");
        }
        return result;
    }


    /**
     * Same traversal as findObjectByClassName, but it walks fields only; a Map or JSONObject is
     * matched by key when it is a field's value, and is not entered further.
     */
    private static Object findObjectByFieldName(Object current, String fieldName, Set<Object> visited) throws NoSuchFieldException {
        if (current == null || visited.contains(current)) {
            return null;
        }
        visited.add(current);

        Class<?> currentClass = current.getClass();

        if (isSystemClass ( currentClass )) {
            return null;
        }

        // 遍历类层次结构（包括继承）
        while (currentClass != null) {
            try {
                if (currentClass == Object.class) {
                    return null;
                }
                // 遍历所有字段
                Field[] fields = currentClass.getDeclaredFields();
                for (Field field : fields) {
                    try {
                        field.setAccessible(true);

                        Object fieldValue = field.get(current);

                        // A field with the right name but a null value is skipped before the name
                        // test, so it never counts as found.
                        if (fieldValue == null) {
                            continue;
                        }

                        if (field.getName().equals(fieldName)) {
                            return current;
                        }

                        // A Map or JSONObject held in a field counts as a match when it contains
                        // fieldName as a key, and that container is returned.
                        if (fieldValue instanceof Map) {
                            Map<?, ?> map = (Map<?, ?>) fieldValue;
                            if (map.containsKey(fieldName)) {
                                return fieldValue;
                            }
                        } else if (fieldValue instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) fieldValue;
                            if (jsonObject.has(fieldName)) {
                                return fieldValue;
                            }
                        }

                        // 如果不是基本类型、枚举类型或系统类，递归查找
                        if (field.getType().isPrimitive()) {
                            continue;  // 跳过基本类型
                        }

                        if (field.getType().isEnum()) {
                            continue;  // 跳过枚举类型
                        }

                        if (isSystemClass(fieldValue.getClass())) {
                            continue;  // 跳过系统类
                        }

                        // 继续递归查找字段
                        Object result = findObjectByFieldName(fieldValue, fieldName, visited);
                        if (result != null) {
                            return result;
                        }
                    } catch (Exception e) {
                        // Any exception while reading or recursing into one field, including a
                        // NoSuchFieldException from deeper levels, is printed and the loop moves
                        // on to the next field.
                        System.err.print(e.getMessage());
                    }
                }
                currentClass = currentClass.getSuperclass(); // 查找父类
            } catch (Exception e) {
                throw new NoSuchFieldException("Field '" + fieldName + "' not found in object hierarchy");
            }
        }

        return null;
    }

    /**
     * Matches by prefix of the fully qualified name. Array class names begin with "[", so arrays
     * are never treated as system classes here.
     */
    private static boolean isSystemClass(Class<?> clazz) {
        String className = clazz.getName();
        for (String prefix : IGNORED_PREFIXES) {
            if (className.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
