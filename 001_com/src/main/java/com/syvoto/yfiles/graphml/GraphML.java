package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.Obfuscation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.Nullable;

/**
 * Provides metadata that control the GraphML serialization aspects of a type, a method, or
 * a field.
 */
@Target({ElementType.TYPE,
        ElementType.METHOD,
        ElementType.FIELD})
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public @interface GraphML
{
  /**
   * The name that identifies the element when being serialized.
   */
  @Nullable
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  String name() default "";

  /**
   * The xml namespace in which the element shall be serialized.
   */
  @Nullable
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  String xmlNamespace() default "";

  /**
   * A value that determines whether the member should be written with explicit enclosing tags.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  boolean writeEnclosingTag() default true;

  /**
   * A value that determines whether the member should be written as an attribute.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  XamlAttributeWritePolicy writeAsAttribute() default XamlAttributeWritePolicy.AUTO;

  /**
   * A value that controls whether and how multiple usages of the same instance should be handled.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  GraphMLSharingPolicy shareable() default GraphMLSharingPolicy.AUTO;

  /**
   * A value that describes the overall visibility of a member regarding its writing in GraphML.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  GraphMLMemberVisibility visibility() default GraphMLMemberVisibility.AUTO;

  /**
   * The name of the member that holds the content of the element.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  String contentProperty() default "";

  // Object.class stands for no serializer set, since annotation members cannot default to null.
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  Class valueSerializer() default Object.class;

  // Object.class means no converter is given.
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  Class markupExtensionConverter() default Object.class;

  // The single Object.class entry means no singleton containers are given.
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  Class[] singletonContainers() default {Object.class};

}
