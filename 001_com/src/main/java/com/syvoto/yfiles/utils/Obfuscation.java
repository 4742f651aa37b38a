package com.syvoto.yfiles.utils;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Tells the name obfuscator how to treat the annotated type or member.
 * <p>
 * The annotation carries no behaviour at runtime; it only records the instructions that were given
 * to the obfuscation step of the build.
 * </p>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Obfuscation
{
  /**
   * Whether the annotation itself is removed once the obfuscation step has run.
   */
  boolean stripAfterObfuscation() default true;

  /**
   * Whether the annotated element keeps its name, i.e. is excluded from obfuscation.
   */
  boolean exclude() default true;

  /**
   * Whether the instruction is also applied to the members of the annotated type.
   */
  boolean applyToMembers() default true;
}
