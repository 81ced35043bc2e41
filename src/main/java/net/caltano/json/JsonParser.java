package net.caltano.json;

import com.selledex.text.json.JsonProperty;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Iterator;

import net.caltano.common.EventLogger;

/**
 * Binds a JSON object onto the @JsonProperty setters of an object, key by key: plain values are
 * converted to the setter's type, objects become new instances of it, and arrays are handed over
 * one element at a time.
 */
public final class JsonParser {

    public void parse(JSONObject json, Object target) {
        // Public methods only, inherited ones included.
        Method[] methods = target.getClass().getMethods();
        // In the order of the keys, so that a later key overrides what an earlier one set.
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            for (Method method : methods) {
                JsonProperty property = method.getAnnotation(JsonProperty.class);
                // Every matching one-argument setter gets the value, so two setters may share a
                // key.
                if (property == null || method.getParameterTypes().length != 1 || !property.value().equals(key)) {
                    continue;
                }
                Object value = json.opt(key);
                if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;
                    // The setter is called once per element, so it must collect the values. An
                    // empty array calls nothing.
                    for (int i = 0; i < array.length(); i++) {
                        set(target, method, array.opt(i));
                    }
                } else {
                    set(target, method, value);
                }
            }
        }
    }

    private void set(Object target, Method method, Object value) {
        Class<?> type = method.getParameterTypes()[0];
        try {
            Object arg;
            if (value == JSONObject.NULL) {
                if (type.isPrimitive()) {
                    // JSON null is skipped for primitive setters and passed as null to all others.
                    return;
                }
                arg = null;
            } else if (value instanceof JSONObject && !type.isInstance(value)) {
                // Needs a public no-argument constructor; the new object is filled by the same
                // rules.
                arg = type.newInstance();
                parse((JSONObject) value, arg);
            } else if (type == String.class) {
                arg = value.toString();
            } else if (type == int.class || type == Integer.class) {
                // Fractions are cut off; 2.9 gives 2.
                arg = value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
            } else if (type == long.class || type == Long.class) {
                arg = value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
            } else if (type == double.class || type == Double.class) {
                arg = value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
            } else if (type == boolean.class || type == Boolean.class) {
                // "1", or "true" in any case, is true; anything else is false.
                arg = value instanceof Boolean ? value : "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
            } else {
                arg = value;
            }
            method.invoke(target, arg);
        } catch (Exception e) {
            // A failing setter is logged, and the remaining keys still bind.
            EventLogger.log(e);
        }
    }
}
