package com.drarator.aurora.model.propmg;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This simple annotation can be applied to JavaBeans-style methods or fields,
 * and will be picked up by the property system so that the fields and methods
 * in the class can be accessed as properties.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface IngrainedProperty
{
	/**
	 * Name of the property, used as the key in the property dictionary.
	 */
	String name();
	
	/**
	 * Type of the property, using the Aurora naming scheme (e.g. "float").
	 */
	String type();
	
	/**
	 * Whether or not the property is an array of objects (true) or a single object (false).
	 */
	boolean aggregate() default false;
	
	/**
	 * Whether or not the property can be edited in the property editor.
	 */
	boolean editable() default true;
	
	/**
	 * Whether or not the property is visible in the property table.
	 */
	boolean visible() default true;

	/**
	 * Whether or not the property should be inherited by objects that inherit 
	 * the object that owns this property.
	 */
	boolean inheritable() default true;
}
