package com.syvoto.yfiles.utils;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The short form of {@link Obfuscation} used by the obfuscated part of the library: <code>ā</code>
 * stands for {@link Obfuscation#stripAfterObfuscation()}, <code>Ă</code> for
 * {@link Obfuscation#exclude()} and <code>ă</code> for {@link Obfuscation#applyToMembers()}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface T
{
  /**
   * Whether the annotation itself is removed once the obfuscation step has run.
   */
  boolean ā() default true;

  /**
   * Whether the annotated element keeps its name.
   */
  boolean Ă() default true;

  /**
   * Whether the instruction is also applied to the members of the annotated type.
   */
  boolean ă() default true;
}
