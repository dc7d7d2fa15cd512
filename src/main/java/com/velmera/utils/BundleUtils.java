/*
 * Null-tolerant helpers for android.os.Bundle: put methods that skip null values, typed getters
 * that coerce stored values and fall back to a default, and converters between Bundle, Map and
 * JSONObject. Each getter with a default first checks isValidKey, so an empty key, a null bundle
 * or an absent key yields the default without reading the bundle. toMap and toJSONObject recurse
 * into nested Bundles directly and, through their private list helpers, into Bundles held inside
 * collections or Parcelable arrays. mapToBundle goes the other way but copies only a few scalar
 * types.
 */
package com.velmera.utils;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velmera.media.VelmeraConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundleUtils {
    /**
     * A null value is skipped, so any entry already stored under the key is left as it was; the
     * bundle must be non-null whenever the value is non-null.
     */
    public static void putString(String key,String value,Bundle bundle){
        if (value != null){
            bundle.putString(key,value);
        }
    }

    /**
     * Same null-skip rule; a non-null Boolean is unboxed and stored as a primitive boolean.
     */
    public static void putBoolean(String key,Boolean value,Bundle bundle){
        if (value != null){
            bundle.putBoolean(key,value);
        }
    }

    /**
     * Same null-skip rule, storing the unboxed int.
     */
    public static void putInt(String key,Integer value,Bundle bundle){
        if (value != null){
            bundle.putInt(key, value);
        }
    }

    /**
     * @param key    Key
     * @param bundle Bundle
     * @return boolean value
     */
    public static boolean getBoolean(String key,  Bundle bundle) {
        // Delegates with a default of false, so a missing key or an unrecognised stored type reads
        // as false.
        return getBoolean(key, false, bundle);
    }

    /**
     * 根据key,从Bundle中获取对应的boolean值
     *
     * @param key          Key
     * @param defaultValue Default value
     * @param bundle       Bundle
     * @return boolean value
     */
    public static boolean getBoolean(String key, boolean defaultValue, Bundle bundle) {
        if (!isValidKey(key, bundle)) {
            return defaultValue;
        }
        Object object = bundle.get(key);
        // Coerces by type: a Number is truncated first, so 0.5 gives false and 2 gives true; a
        // String is true only for "true" or "1" in any letter case, so "yes" gives false rather
        // than the default. Other types, and a key stored with a null value, give the default.
        if (object instanceof Boolean) {
            return (Boolean) object;
        } else if (object instanceof Number) {
            return ((Number) object).intValue() != 0;
        } else if (object instanceof String) {
            String stringValue = (String) object;
            // Treat "true" and "1" as true
            return stringValue.equalsIgnoreCase("true") || stringValue.equalsIgnoreCase("1");
        } else {
            return defaultValue;
        }
    }

    /**
     * 根据key,从Bundle中获取对应的int值
     *
     * @param key    Key
     * @param bundle Bundle
     * @return int value
     */
    public static int getInt(String key,  Bundle bundle) {
        return getInt(key, 0, bundle);
    }

    /**
     * 根据key,从Bundle中获取对应的String值
     *
     * @param key    Key
     * @param bundle Bundle
     * @return String value
     */
    public static String getString(String key,  Bundle bundle) {
        // Delegates with a null default, so a missing key returns null.
        return getString(key, null, bundle);
    }

    /**
     * 根据key,从Bundle中获取对应的String值
     *
     * @param key          Key
     * @param defaultValue Default value
     * @param bundle       Bundle
     * @return String value
     */
    public static String getString(String key,String defaultValue, Bundle bundle) {
        if (!isValidKey(key, bundle)) {
            return defaultValue;
        }
        Object object = bundle.get(key);
        if (object instanceof String) {
            return (String) object;
        } else if (object != null) {
            // Non-string values are stringified, so an Integer 5 becomes "5"; only a stored null
            // falls back to the default.
            return String.valueOf(object);
        } else {
            return defaultValue;
        }
    }

    /**
     * 根据key,从Bundle中获取对应的int值
     *
     * @param key          Key
     * @param defaultValue Default value
     * @param bundle       Bundle
     * @return int value
     */
    public static int getInt(String key, int defaultValue,Bundle bundle) {
        if (!isValidKey(key, bundle)) {
            return defaultValue;
        }
        Object value = bundle.get(key);
        // Numbers are narrowed by intValue, so 3.9 gives 3 and a Long past the int range wraps;
        // strings must parse exactly, so " 5" or "5.0" give the default, as do booleans and stored
        // nulls.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        } else if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException ignored) {
                // Fall through to default
            }
        }
        return defaultValue;
    }

    /**
     * Check if the key,bundle is valid.
     *
     * @param key    Key
     * @param bundle Bundle
     * @return if the key,bundle is vaild return true.
     */
    private static boolean isValidKey(String key,Bundle bundle) {
        return !TextUtils.isEmpty(key) && bundle != null && bundle.containsKey(key);
    }

    public static Map<String, Object> toMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if (bundle == null) return map;

        // Each call builds a fresh HashMap; nested Bundles become nested maps, Collections and
        // Parcelable arrays become ArrayLists, and every other value, including primitive arrays,
        // is stored as it is.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                map.put(key, toMap((Bundle) value));
            } else if (value instanceof Collection || value instanceof Parcelable[]) {
                map.put(key, convertCollectionToList(value));
            } else {
                map.put(key, value);
            }
        }
        return map;
    }

    private static List<Object> convertCollectionToList(Object value) {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                // Only Bundle elements are converted; a collection nested inside a collection is
                // added as a single element, unchanged.
                list.add(item instanceof Bundle ? toMap((Bundle) item) : item);
            }
        } else if (value instanceof Parcelable[]) {
            for (Parcelable item : (Parcelable[]) value) {
                list.add(item instanceof Bundle ? toMap((Bundle) item) : item);
            }
        }
        return list;
    }

    public static JSONObject toJSONObject(Bundle bundle) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (bundle == null) return jsonObject;

        // Mirrors toMap but builds org.json types; a key whose value is null is dropped, since
        // JSONObject.put removes the mapping for a null value, and a JSONException thrown by put
        // propagates to the caller.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                jsonObject.put(key, toJSONObject((Bundle) value));
            } else if (value instanceof Collection || value instanceof Parcelable[]) {
                jsonObject.put(key, convertCollectionToJSONArray(value));
            } else {
                jsonObject.put(key, value);
            }
        }
        return jsonObject;
    }

    private static JSONArray convertCollectionToJSONArray(Object value) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                // Elements other than Bundles are added as they are, so JSONArray decides how they
                // serialize.
                jsonArray.put(item instanceof Bundle ? toJSONObject((Bundle) item) : item);
            }
        } else if (value instanceof Parcelable[]) {
            for (Parcelable item : (Parcelable[]) value) {
                jsonArray.put(item instanceof Bundle ? toJSONObject((Bundle) item) : item);
            }
        }
        return jsonArray;
    }

    private static void log(String s) {
        System.out.println("BundleUtils: " + s);
    }
    /**
     * 将 Map 转换为 Bundle 的工具函数
     * @param map 待转换的 Map，支持 String, Integer, Double, Long 等基本类型
     * @return 转换后的 Bundle
     */
    public static Bundle mapToBundle(Map<String, Object> map) {
        Bundle bundle = new Bundle();

        if (map == null) {
            return bundle; // 返回空 Bundle
        }

        // 遍历 Map 的每个键值对
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // 根据值的类型进行处理
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            }
        }

        return bundle;
    }

    /**
     * 从 Bundle 中解析 isMuted 参数
     * @param bundle 输入的 Bundle 对象
     * @return boolean - 返回 isMuted 的值，缺少该键时默认返回 true
     */
    public static boolean isMuted(Bundle bundle) {
        if (bundle != null) {
            // 返回 Bundle 中静音键对应的布尔值
            return bundle.getBoolean(VelmeraConfig.KEY.IS_MUTED, true);
        }
        return false; // bundle 为 null 时返回 false
    }

    public static String getRequestUrl(Bundle bundle) {
        // Bundle.getString returns null both when "request_url" is absent and when it holds a
        // non-String value.
        if (bundle!= null)
            return bundle.getString("request_url");
        else return null;

    }
}
