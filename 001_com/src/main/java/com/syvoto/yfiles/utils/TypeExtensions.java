package com.syvoto.yfiles.utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers.
 */
public final class TypeExtensions
{
  private TypeExtensions() {
  }

  /**
   * Gets the class of a type: the raw class of a parameterized type, the array class of a generic
   * array, the (first) bound of a type variable or wildcard.
   */
  public static Class getClassFromType(Type type) {
    if (type instanceof Class) {
      return (Class) type;
    } else if (type instanceof ParameterizedType) {
      return getClassFromType(((ParameterizedType) type).getRawType());
    } else if (type instanceof GenericArrayType) {
      Class component = getClassFromType(((GenericArrayType) type).getGenericComponentType());
      // A zero-length array is made only for its class; for example, List<String>[] gives the
      // class of List[].
      return Array.newInstance(component, 0).getClass();
    } else if (type instanceof TypeVariable) {
      Type[] bounds = ((TypeVariable<?>) type).getBounds();
      // Only the first bound is used, so <T extends Number & Comparable<T>> gives Number.
      return bounds.length > 0 ? getClassFromType(bounds[0]) : Object.class;
    } else if (type instanceof WildcardType) {
      Type[] bounds = ((WildcardType) type).getUpperBounds();
      return bounds.length > 0 ? getClassFromType(bounds[0]) : Object.class;
    }
    // Any other Type implementation falls back to Object.
    return Object.class;
  }

  /**
   * Gets the fully qualified name of the class.
   */
  public static String getFullName(Class type) {
    return type.getName();
  }

  /**
   * Gets the class of the generic type with the given type arguments. Java erases type arguments at
   * runtime, so this is the generic class itself.
   */
  public static Class makeGenericType(Class genericType, Type... typeArguments) {
    // typeArguments does not affect the result.
    return genericType;
  }

  /**
   * Whether the class is a primitive type or the wrapper of one (objects of primitive values are
   * always of a wrapper class).
   */
  public static boolean isPrimitive(Class type) {
    // Wrappers count as well, because primitive values read through reflection arrive boxed.
    return type.isPrimitive()
        || type == Integer.class || type == Long.class || type == Short.class || type == Byte.class
        || type == Double.class || type == Float.class || type == Boolean.class || type == Character.class;
  }

  /**
   * Whether instances of the class are values rather than identities: primitives, their wrappers
   * and types marked with {@link IStruct}.
   */
  public static boolean isValueType(Class type) {
    return isPrimitive(type) || IStruct.class.isAssignableFrom(type);
  }

  /**
   * Gets the annotations of the given type on the class; with <code>inherit</code>, those of its
   * superclasses as well, nearest first.
   */
  @SuppressWarnings("unchecked")
  public static <A extends Annotation> A[] getCustomAnnotations(Class type, Class<A> annotationType, boolean inherit) {
    List<A> result = new ArrayList<>();
    // Without inherit the loop runs once. With it, the loop walks up to Object, so results come
    // nearest class first. Interfaces are never visited.
    for (Class c = type; c != null; c = inherit ? c.getSuperclass() : null) {
      // getDeclaredAnnotation ignores @Inherited, so each class contributes only its own
      // annotation and none is counted twice.
      A annotation = (A) c.getDeclaredAnnotation(annotationType);
      if (annotation != null) {
        result.add(annotation);
      }
    }
    // The array has the annotation's own type, not Object[], so the cast to A[] holds for the
    // caller.
    return result.toArray((A[]) Array.newInstance(annotationType, result.size()));
  }
}
