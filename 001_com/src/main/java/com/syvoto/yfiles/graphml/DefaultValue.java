package com.syvoto.yfiles.graphml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the default value of a property, so that GraphML writing can omit values that equal it.
 * <p>
 * {@link #valueType()} tells which of the other elements holds the value.
 * </p>
 */
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultValue
{
  /**
   * The kind of the default value, i.e. which element holds it.
   */
  ValueType valueType() default ValueType.OBJECT_TYPE;

  /**
   * The type of the value: the enum type for {@link ValueType#ENUM_TYPE}, the type to convert
   * {@link #stringValue()} to for {@link ValueType#OBJECT_TYPE}.
   */
  Class<?> classValue() default Object.class;

  /**
   * The value as text: the constant name for {@link ValueType#ENUM_TYPE}, the text to convert for
   * {@link ValueType#OBJECT_TYPE}.
   */
  String stringValue() default "";

  /**
   * The value for {@link ValueType#BOOLEAN_TYPE}.
   */
  boolean booleanValue() default false;

  /**
   * The value for {@link ValueType#DOUBLE_TYPE}.
   */
  double doubleValue() default 0;

  /**
   * The value for {@link ValueType#INT_TYPE}.
   */
  int intValue() default 0;

  /**
   * The kinds of default values.
   */
  enum ValueType
  {
    /**
     * The default is null.
     */
    NULL,
    /**
     * The default is {@link DefaultValue#booleanValue()}.
     */
    BOOLEAN_TYPE,
    /**
     * The default is {@link DefaultValue#doubleValue()}.
     */
    DOUBLE_TYPE,
    /**
     * The default is {@link DefaultValue#intValue()}.
     */
    INT_TYPE,
    /**
     * The default is the constant named {@link DefaultValue#stringValue()} of the enum type
     * {@link DefaultValue#classValue()}.
     */
    ENUM_TYPE,
    /**
     * The default is {@link DefaultValue#stringValue()} converted to {@link DefaultValue#classValue()}.
     */
    OBJECT_TYPE,
    /**
     * The default is the text {@link DefaultValue#stringValue()} itself.
     */
    STRING_TYPE,
    /**
     * The default is {@link DefaultValue#stringValue()} converted to {@link DefaultValue#classValue()}
     * by the type's string converter.
     */
    STRING_CONVERTED_TYPE
  }
}
