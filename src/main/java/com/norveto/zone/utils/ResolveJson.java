package com.norveto.zone.utils;

import com.norveto.zone.bean.ReceiveMsg;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Camera link replies: JSON text into beans, and the reply check.
 */
public class ResolveJson {

	/**
	 * Builds a c (no-argument constructor) from the first JSON object in json, setting each field
	 * whose name is a key. Fields of type Object keep the JSON value (String, Integer, JSONArray,
	 * JSONObject). Returns null for null, empty or unparsable text.
	 */
	public static <T> T resolveNormalInfo(String json, Class<T> c) {
		if (json == null || json.trim().length() == 0)
			return null;
		try {
			JSONObject object = new JSONObject(json.trim());
			T bean = c.getDeclaredConstructor().newInstance();
			for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
				for (Field field : k.getDeclaredFields()) {
					int mod = field.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || !object.has(field.getName()))
						continue;
					field.setAccessible(true);
					setField(bean, field, object, field.getName());
				}
			}
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void setField(Object bean, Field field, JSONObject object, String key) throws IllegalAccessException {
		Class<?> t = field.getType();
		Object value = object.isNull(key) ? null : object.opt(key);
		if (t == int.class || t == Integer.class) {
			field.set(bean, object.optInt(key));
		} else if (t == long.class || t == Long.class) {
			field.set(bean, object.optLong(key));
		} else if (t == boolean.class || t == Boolean.class) {
			field.set(bean, object.optBoolean(key));
		} else if (t == double.class || t == Double.class) {
			field.set(bean, object.optDouble(key));
		} else if (t == String.class) {
			field.set(bean, value == null ? null : value.toString());
		} else if (value == null || t.isInstance(value)) {
			field.set(bean, value);
		}
	}

	/** True for a reply to msgId whose rval is 0 or more. */
	public static boolean checkRval(ReceiveMsg msg, int msgId) {
		return msg != null && msg.getMsg_id() == msgId && msg.getRval() >= 0;
	}
}
