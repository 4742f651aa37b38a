package com.syvoto.yfiles.graphml;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type whose instances are written as references to the public static fields that hold
 * them: the fields are looked up in the given container types, or in the type itself if none are
 * given.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
public @interface SingletonSerialization
{
  /**
   * The types whose static fields hold the instances.
   */
  Class<?>[] value() default {};
}
