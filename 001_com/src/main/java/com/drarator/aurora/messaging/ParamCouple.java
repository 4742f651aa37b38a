/*
 * Describes one required message field: its name and its expected class, where a trailing [] marks
 * an array. classesMatch accepts null and rejects array/non-array mismatches. Otherwise it accepts
 * the same class, a subclass, or a class directly implementing the expected interface.
 */
package com.drarator.aurora.messaging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParamCouple {
	private static final Logger LOGGER = LoggerFactory.getLogger(ParamCouple.class);

	private static final boolean STORE_CLASS_OBJECT = false;

	public ParamCouple(String fieldName, String className) {
		// Example: "java.lang.String[]" sets array and loads java.lang.String; getClassName adds
		// the [] back.
		array = className.endsWith("[]");
		if (array)
			className = className.substring(0, className.length() - 2);

		this.fieldName = fieldName;
		try {
			fieldClass = Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			LOGGER.error("Unable to load class " + className + " for field " + fieldName, cnfe);
		}
	}

	public String getName() {
		return fieldName;
	}

	public String getClassName() {
		return fieldClass.getName() + (array ? "[]" : "");
	}

	public boolean classesMatch(Object candidate) {
		if (candidate == null)
			return true;

		Class candClass = candidate.getClass();

		if (candClass.isArray()) {
			if (!array)
				return false;
			String className = candClass.getName();
			// "[Ljava.lang.String;" loses its first two characters and its last one, which gives
			// java.lang.String as the element class to compare.
			className = className.substring(2, className.length() - 1);
			try {
				candClass = Class.forName(className);
			} catch (ClassNotFoundException cnfe) {
				System.out.println("gaugh!");
			}
		} else if (array) {
			return false;
		}

		return classesMatchRec(candClass);
	}

	/**
	 * Walks up the superclass chain. At each step only the interfaces that class declares itself
	 * are checked, not interfaces those extend.
	 */
	public boolean classesMatchRec(Class candClass) {
		if (fieldClass.equals(candClass))
			return true;

		if (implementsInterface(candClass, fieldClass))
			return true;

		Class superClass = candClass.getSuperclass();
		if (superClass == null)
			return false;
		return classesMatchRec(superClass);
	}

	protected boolean implementsInterface(Class candClass, Class fieldClass) {
		Class[] interfaceClasses = candClass.getInterfaces();
		for (int i = 0; i < interfaceClasses.length; i++) {
			if (fieldClass.equals(interfaceClasses[i]))
				return true;
		}
		return false;
	}

	String fieldName;
	Class fieldClass;
	boolean array = false;
}
