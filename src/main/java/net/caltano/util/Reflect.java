/*
 * Reflection helpers that reach private and inherited members. invoke and invokeStatic derive
 * parameter types from the argument values and resolve the method through findMethod. getField,
 * setField and getOuterField work through findField or the enclosing class. Every failure is
 * swallowed and comes back as null or no effect.
 */
package net.caltano.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class Reflect {

	public static Object invokeStatic(final Class<?> cls, final String method,
			final Object... vals) {
		return invokeOn(null, cls, method, vals);
	}

	private static Object invokeOn(final Object obj, final Class<?> cls,
			final String method, Object... vals) {
		Object objReturn = null;
		try {
			if (vals == null)
				vals = new Object[0];
			final Class<?>[] types = new Class<?>[vals.length];
			for (int i = 0; i < vals.length; i++) {
				// A null argument throws here and the call returns null. Integer, Long, Boolean
				// and Float map to primitives so int, long, boolean or float parameters match;
				// other types must match their exact runtime class.
				types[i] = vals[i].getClass();
				if (Integer.class.equals(types[i])) {
					types[i] = int.class;
				} else if (Long.class.equals(types[i])) {
					types[i] = long.class;
				} else if (Boolean.class.equals(types[i])) {
					types[i] = boolean.class;
				} else if (Float.class.equals(types[i])) {
					types[i] = float.class;
				}
			}
			final Method m = findMethod(cls, method, types);
			// A null result looks the same as a failed lookup or an exception from the target.
			objReturn = m.invoke(obj, vals);
		} catch (final Exception e) {
		}
		return objReturn;
	}

	public static Object getField(Object obj, final String fieldName) {
		if (obj != null) {
			final Class<?> clazz = obj.getClass();
			final Field field = findField(
					obj instanceof Class ? (Class<?>) obj : clazz, fieldName);
			if (field != null) {
				try {
					return field.get(obj);
				} catch (final Exception e) {
				}
			}
		}
		return null;
	}

	public static Object invoke(final Object obj, final String method,
			final Object... vals) {
		return obj == null ? null : invokeOn(obj, obj.getClass(), method, vals);
	}

	private static Field findField(Class<?> clazz, final String fieldName) {
		Field field = null;
		try {
			field = clazz.getDeclaredField(fieldName);
			field.setAccessible(true);
		} catch (final Exception e) {
			// Walks up the superclasses until a declared field matches, ending at Object with
			// null.
			if (!clazz.equals(Object.class)) {
				return findField(clazz.getSuperclass(), fieldName);
			}
		}
		return field;
	}

	private static Method findMethod(Class<?> clazz, final String methodName,
			final Class<?>... parameterTypes) {
		Method method = null;
		try {
			method = clazz.getDeclaredMethod(methodName, parameterTypes);
			method.setAccessible(true);
		} catch (final Exception e) {
			// Same superclass walk for methods; parameter types must match exactly.
			if (!clazz.equals(Object.class)) {
				return findMethod(clazz.getSuperclass(), methodName,
						parameterTypes);
			}
		}
		return method;
	}

	public static void setField(final Object obj, final String fieldName,
			final Object value) {
		if (obj != null) {
			// Unlike getField, a Class argument gets no special handling.
			final Field field = findField(obj.getClass(), fieldName);
			if (field != null) {
				try {
					field.set(obj, value);
				} catch (final Exception e) {
				}
			}
		}
	}

	public static Object getOuterField(final Object obj, final String fieldName) {
		Object objReturn = null;
		if (obj != null) {
			try {
				// Only the directly enclosing class is searched, not its superclasses.
				final Class<?> cls = obj.getClass().getEnclosingClass();
				final Field f = cls.getDeclaredField(fieldName);
				f.setAccessible(true);
				// An instance field is read from the enclosing instance, which javac keeps in this$0.
				Object outer = obj;
				if (!Modifier.isStatic(f.getModifiers())) {
					final Field outerField = obj.getClass().getDeclaredField("this$0");
					outerField.setAccessible(true);
					outer = outerField.get(obj);
				}
				objReturn = f.get(outer);
			} catch (final Exception e) {
			}
		}
		return objReturn;
	}
}
