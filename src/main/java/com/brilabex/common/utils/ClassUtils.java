package com.brilabex.common.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class ClassUtils {

	public final static <T> T newInstance(final String className)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, NoSuchMethodException {
		return newInstance(className, null, null, null, true);
	}

	public final static <T> T newInstance(final String className, final Class<? super T> ancestorClass)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, NoSuchMethodException {
		return newInstance(className, null, null, ancestorClass, true);
	}

	public final static <T> T newInstance(final String className, final Class<?>[] parameterTypes,
			final Object[] parameterValues) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
		return newInstance(className, parameterTypes, parameterValues, null, true);
	}

	public final static <T> T newInstance(final String className, final Class<?>[] parameterTypes,
			final Object[] parameterValues, final Class<? super T> ancestorClass)
					throws ClassNotFoundException, InstantiationException, IllegalAccessException,
					IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
		return newInstance(className, parameterTypes, parameterValues, ancestorClass, true);
	}

	@SuppressWarnings("unchecked")
	private final static <T> T newInstance(final String className, final Class<?>[] parameterTypes,
			final Object[] parameterValues, final Class<? super T> ancestorClass, final boolean makeAccessible)
					throws ClassNotFoundException, IllegalAccessException, InvocationTargetException, InstantiationException,
					NoSuchMethodException {
		// Ensure valid argument state
		if ((null == className) || (0 == className.trim().length())) {
			throw new IllegalArgumentException(
					"Parameter [className] can not be null, empty or contain only whitespace.");
		}

		// Retrieve the constructor using reflection
		Class<T> clazz;
		// Loads and initializes the class through the caller's class loader, so static
		// initializers run even if the ancestor check then fails.
		clazz = (Class<T>) Class.forName(className);
		if (null != ancestorClass) {
			// The result is discarded. The call only serves to throw ClassCastException when the
			// class is not a subtype of ancestorClass, before any constructor is looked up.
			clazz.asSubclass(ancestorClass);
		}
		Constructor<T> constructor = null;
        try {
        	// A null parameterTypes array looks up the no-argument constructor.
        	constructor = findExactConstructor(clazz, parameterTypes);
		} catch (NoSuchMethodException e) {
			constructor = findClosestConstructor(clazz, parameterTypes);
			if (null == constructor) {
				// Rethrows the exact-match failure so the caller sees the signature that was
				// requested.
				throw e;
			}
		}

		// Check and account for forced accessibility
		boolean accessiblityChanged = false;
		final boolean accessible = constructor.isAccessible();

		// If we currently don't have access to this constructor and we are allowed to change the accessiblity of this
		// constructor temporarily we do so. After we create the instance we revert back to the original accessiblity flag.
		if (!accessible && makeAccessible) {
			// Every public overload passes makeAccessible as true, so private and package-private
			// constructors are reachable.
			constructor.setAccessible(true);
			accessiblityChanged = true;
		}

		// Create and return a new instance of the given class using the found constructor. If the
		// accessible flag was not set, we set it temporarily so we can access that constructor.
		T newInstance = null;
		try {
			newInstance = constructor.newInstance(parameterValues);
		} finally {
			// Try to reset the accessiblity flag back to the way it was before we used it.
			if (accessiblityChanged) {
				try {
					// A failure to restore is swallowed so it cannot hide the result or the
					// exception from newInstance.
					constructor.setAccessible(accessible);
				} catch (@SuppressWarnings("unused") final Throwable consume) {
					// Do nothing
				}
			}
		}
		return newInstance;
	}

	private final static <T> Constructor<T> findExactConstructor(Class<T> clazz, Class<?>[] parameterTypes) throws NoSuchMethodException {
		return clazz.getDeclaredConstructor(parameterTypes);
	}

	private final static <T> Constructor<T> findClosestConstructor(Class<T> clazz, Class<?>[] parameterTypes) {
		// Find a declared constructor with the same number of parameters whose declared parameter types
		// accept the given parameter types.
		Constructor<T> closestConstructor = null;

		try {
			final int parameterCount = null != parameterTypes ? parameterTypes.length : 0;
			Constructor<T>[] constructors = (Constructor<T>[]) clazz.getDeclaredConstructors();
			// getDeclaredConstructors has no defined order, so when several constructors fit,
			// which one is chosen is not fixed.
			for (Constructor<T> constructor : constructors) {
				closestConstructor = constructor;
				if (constructor.getParameterTypes().length == parameterCount) {
					Class<?>[] declaredParameterTypes = constructor.getParameterTypes();
					for (int i = 0; i < declaredParameterTypes.length; i++) {
						// Matching uses assignability only, so a boxed argument type never matches
						// a primitive parameter, for example Integer against int. A null entry
						// here throws and is caught below, which gives no match.
						if (!declaredParameterTypes[i].isAssignableFrom(parameterTypes[i])) {
							closestConstructor = null;
							break;
						}
					}
				} else {
					closestConstructor = null;
				}
				if (null != closestConstructor) {
					break;
				}
			}
		} catch (@SuppressWarnings("unused") Throwable consume) {
			closestConstructor = null;
		}

		return closestConstructor;
	}

	// Prevent construction
	private ClassUtils() {
		// Throwing here also stops instantiation through reflection.
		throw new UnsupportedOperationException("Default construction is disallowed.");
	}
}
