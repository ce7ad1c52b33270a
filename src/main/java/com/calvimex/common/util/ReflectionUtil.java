package com.calvimex.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Collection of (Java) reflection-based helper methods.
 */
public class ReflectionUtil {
	private ReflectionUtil() {
	}

	/**
	 * Obtain the value of a public field from a reference to an object instance.
	 *
	 * @param ref reference to an object instance
	 * @param fieldName the name of the field of interest in the {@code ref} class
	 * @param setAccessible whether to disable the access checks of the field
	 * @return the value of the field
	 * @throws NoSuchFieldException if no field with the specified name can be found
	 * @throws IllegalAccessException if the field cannot be accessed
	 */
	public static Object getFieldValue(Object ref, String fieldName,
		boolean setAccessible) throws NoSuchFieldException, IllegalAccessException {
		// getField finds only public fields, inherited ones included. setAccessible does not
		// change which field is found, and a non-public field still throws NoSuchFieldException.
		Field f = ref.getClass().getField(fieldName);
		if (setAccessible) {
			f.setAccessible(setAccessible);
		}
		return f.get(ref);
	}

	/**
	 * Obtain the value of a public field from a reference to an object instance.
	 *
	 * @param ref reference to an object instance
	 * @param fieldName the name of the field of interest in the {@code ref} class
	 * @return the value of the field
	 * @throws NoSuchFieldException if no field with the specified name can be found
	 * @throws IllegalAccessException if the field cannot be accessed
	 */
	public static Object getFieldValue(Object ref, String fieldName)
		throws NoSuchFieldException, IllegalAccessException {
		return getFieldValue(ref, fieldName, false);
	}

	/**
	 * Obtain the value of a (non-inherited) field (may be private) from a reference to an
	 * object instance.
	 *
	 * @param ref reference to an object instance
	 * @param fieldName the name of the field of interest in the {@code ref} class
	 * @param setAccessible whether to enable access to a non-public field
	 * @return the value of the field
	 * @throws NoSuchFieldException if no field with the specified name can be found
	 * @throws IllegalAccessException if the field cannot be accessed
	 */
	public static Object getDeclaredFieldValue(Object ref, String fieldName,
		boolean setAccessible) throws NoSuchFieldException, IllegalAccessException {
		// getDeclaredField searches only the runtime class of ref, not its superclasses. A field
		// declared in a parent class throws NoSuchFieldException even though ref inherits it.
		Field f = ref.getClass().getDeclaredField(fieldName);
		if (setAccessible) {
			f.setAccessible(setAccessible);
		}
		return f.get(ref);
	}

	/**
	 * Set the value of a public field on an object instance.
	 *
	 * @param ref reference to an object instance
	 * @param fieldName the name of the field of interest in the {@code ref} class
	 * @param value the new value of the field
	 * @param setAccessible whether to disable the access checks of the field
	 * @throws NoSuchFieldException if no field with the specified name can be found
	 * @throws IllegalArgumentException if the {@code value} is not compatible with the type
	 * of the field
	 * @throws IllegalAccessException if the field cannot be accessed
	 */
	public static void setFieldValue(Object ref, String fieldName,
		Object value, boolean setAccessible)
		throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		// Uses the same lookup rule as getFieldValue: public fields only, inherited ones included.
		Field f = ref.getClass().getField(fieldName);
		if (setAccessible) {
			f.setAccessible(setAccessible);
		}
		// For a primitive field, Field.set unwraps the value. A null or mismatched value throws
		// IllegalArgumentException.
		f.set(ref, value);
	}

	/**
	 * Set the value of a public field on an object instance.
	 *
	 * @param ref reference to an object instance
	 * @param fieldName the name of the field of interest in the {@code ref} class
	 * @param value the new value of the field
	 * @throws NoSuchFieldException if no field with the specified name can be found
	 * @throws IllegalArgumentException if {@code value} mismatches the type of the field
	 * @throws IllegalAccessException if the field cannot be accessed
	 */
	public static void setFieldValue(Object ref, String fieldName,
		Object value)
		throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		setFieldValue(ref, fieldName, value, false);
	}

	/**
	 * Set a public enum field to the constant with the given name.
	 */
	public static void setFieldValueWithEnum(Object ref,
		String fieldName, String enumValueName, boolean setAccessible)
		throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		// The field's declared type supplies the enum class, so callers only pass the constant
		// name.
		Field f = ref.getClass().getField(fieldName);
		if (setAccessible) {
			f.setAccessible(setAccessible);
		}
		// Enum.valueOf is case-sensitive. It throws IllegalArgumentException when no constant has
		// this name or the field type is not an enum.
		f.set(ref, Enum.valueOf((Class<Enum>) f.getType(), enumValueName));
	}

	/**
	 * This overload does not change access, so it reaches public enum fields only.
	 */
	public static void setFieldValueWithEnum(Object ref, String fieldName,
		String enumValueName)
		throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		setFieldValueWithEnum(ref, fieldName, enumValueName, false);
	}

	/**
	 * Attempt to find all methods from a list that have a specific name.
	 *
	 * @param methods the list of methods to be searched, which may contain zero (returns
	 * empty list), one or more matching methods; must not be {@code null}
	 * @param methodName the name of the method to be found; must not be {@code null}
	 * @return all methods from the list that have name same as the provided one; empty
	 * if there is no such method
	 */
	public static List<Method> findAllMethods(Method[] methods, String methodName) {
		ArrayList<Method> result = new ArrayList<>();
		// Keeps the input order with no deduplication, so every overload with the name is
		// returned.
		for (Method m : methods) {
			if (methodName.equals(m.getName())) {
				result.add(m);
			}
		}
		return result;
	}

	/**
	 * Wrapper over {@code findAllMethods(source.getMethods(), methodName)}. <em>Only</em>
	 * the {@code public} methods of class {@code source} are searched; For searches that comprise
	 * non-{@code public} members, use {@link #findAllDeclaredMethods(Class, String)}.
	 *
	 * @param source the class to be examined for the presence of the method; it is the caller's
	 * responsibility to verify the validity of the provided reference (if not {@code null} then it
	 * is valid)
	 * @param methodName the name of the method to be found; it is the caller's responsibility to
	 * verify the validity of the provided reference (if not {@code null} then it is valid)
	 * @return all (public) methods with name {@code methodName} on class {@code source}
	 */
	public static List<Method> findAllMethods(Class<?> source, String methodName) {
		return findAllMethods(source.getMethods(), methodName);
	}

	/**
	 * Wrapper over {@code findAllMethods(source.getDeclaredMethods(), methodName)}.
	 * Both the {@code public} and non-{@code public} methods of class {@code source}
	 * are searched; for a search that comprises only public methods, use
	 * {@link #findAllMethods(Class, String)}.
	 *
	 * @param source the class to be examined for the presence of the method; it is the caller's
	 * responsibility to verify the validity of the provided reference (if not {@code null} then it
	 * is valid)
	 * @param methodName the name of the method to be found; it is the caller's responsibility to
	 * verify the validity of the provided reference (if not {@code null} then it is valid)
	 * @return all methods with name {@code methodName} on class {@code source}
	 */
	public static List<Method> findAllDeclaredMethods(Class<?> source, String methodName) {
		return findAllMethods(source.getDeclaredMethods(), methodName);
	}

	/**
	 * Attempt to find a method from a list which has a specific name. The search is simple in that
	 * no comparison on the argument types is attempted.
	 *
	 * @param methods the list of methods to be searched, which may or may not contain a matching
	 * method; must not be {@code null}
	 * @param methodName the name of the method to be found; must not be {@code null}
	 * @return a reference to the first method from the list that has the same name as the provided
	 * one; may be {@code null} if no such method exists in the list; it is the client's
	 * responsibility to consult the return
	 */
	public static Method findMethod(Method[] methods, String methodName) {
		Method result = null;
		// Returns the first match in array order. getMethods and getDeclaredMethods give no
		// particular order, so when a name is overloaded, which method comes back is not fixed.
		for (Method m : methods) {
			if (methodName.equals(m.getName())) {
				result = m;
				break;
			}
		}
		return result;
	}

	/**
	 * Wrapper over {@link #findMethod(Method[], String)} with the provided class' public methods.
	 * Only the {@code public} methods of class {@code source} are searched; for searches that
	 * comprise non-{@code public} members, use {@link #findDeclaredMethod(Class, String)}.
	 *
	 * @param source the class to be examined for the presence of the method; it is the caller's
	 * responsibility to verify the validity of the provided reference (if not {@code null} then it
	 * is valid)
	 * @param methodName the name of the method to be found; it is the caller's responsibility to
	 * verify the validity of the provided reference (if not {@code null} then it is valid)
	 * @return a reference to the (public) method with the specified name; if no such method can be
	 * found, returns {@code null} as opposed to throw a
	 * {@link NoSuchMethodException} and it is the
	 * client's responsibility to consult the return and act accordingly
	 */
	public static Method findMethod(Class<?> source, String methodName) {
		// Inherited public methods are searched too.
		return findMethod(source.getMethods(), methodName);
	}

	/**
	 * Wrapper over {@code findMethod(Class)} which attempts to lazily create a reference
	 * to the class specified by its fully-qualified name.
	 *
	 * @param className the fully-qualifies <em>name</em> of some class; must not be {@code null}
	 * @param methodName the method to be located in class {@code className}; must not be
	 * {@code null}
	 * @return same as {@code findMethod(Class.forName(className), methodName)} and
	 * {@code null} if no such class can be found, as opposed
	 * to throwing a {@code ClassNotFoundException}
	 */
	public static Method findMethod(String className, String methodName) {
		try {
			// Only ClassNotFoundException becomes null. Class.forName also initializes the class,
			// and errors from that still propagate.
			return findMethod(Class.forName(className), methodName);
		}
		catch (ClassNotFoundException ex) {
			//implicitly return null
		}
		return null;
	}

	/**
	 * Wrapper over {@link #findMethod(Method[], String)} with the provided class'
	 * declared methods (non-inherited). Call {@code findMethod()} with
	 * {@code source.getMethods()} for search of the {@code public} methods only.
	 *
	 * @param source the class to be examined for the presence of the method; it is the caller's
	 * responsibility to verify the validity of the provided reference (if not {@code null} then it
	 * is valid)
	 * @param methodName the name of the "declared" (non-inherited) method to be found;
	 * it is the caller's responsibility to verify the validity of the provided reference (if not
	 * {@code null} then it is valid)
	 * @return a reference to the (declared) method with the specified name; if no such method can
	 * be found, returns {@code null} as opposed to throwing a
	 * {@link NoSuchMethodException} and it is the
	 * client's responsibility to consult the return and act accordingly
	 */
	public static Method findDeclaredMethod(Class<?> source, String methodName) {
		// Covers every access level but not inherited methods. The returned method is not made
		// accessible.
		return findMethod(source.getDeclaredMethods(), methodName);
	}

	/**
	 * Returns null when the class cannot be loaded or declares no method with that name.
	 */
	public static Method findDeclaredMethod(String className, String methodName) {
		try {
			return findDeclaredMethod(Class.forName(className), methodName);
		}
		catch (ClassNotFoundException ex) {
			//implicitly return null
		}
		return null;
	}
}
