package com.syvoto.yfiles.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.annotation.Nonnull;

/**
 * Creates instances of types that are known only at run time, with their constructor without
 * parameters.
 */
@Internal
public final class Activator
{
  private Activator() {
  }

  /**
   * Creates an instance with the public constructor without parameters.
   * @throws IllegalArgumentException if the type has no such constructor or cannot be instantiated.
   */
  @Nonnull
  public static Object newInstance(@Nonnull Class<?> type) {
    return newInstance(type, false);
  }

  /**
   * Creates an instance with the constructor without parameters.
   * @param nonPublic Whether a constructor that is not public may be used.
   * @throws IllegalArgumentException if the type has no such constructor or cannot be instantiated.
   */
  @Nonnull
  public static Object newInstance(@Nonnull Class<?> type, boolean nonPublic) {
    try {
      // getConstructor finds only public constructors. getDeclaredConstructor finds one of any
      // access on this class.
      Constructor<?> constructor = nonPublic ? type.getDeclaredConstructor() : type.getConstructor();
      if (nonPublic) {
        // Without this, calling a non-public constructor raises IllegalAccessException.
        constructor.setAccessible(true);
      }
      return constructor.newInstance();
    } catch (NoSuchMethodException | InstantiationException | IllegalAccessException e) {
      // An abstract type fails here as InstantiationException and surfaces as
      // IllegalArgumentException.
      throw new IllegalArgumentException("Cannot create an instance of " + type.getName(), e);
    } catch (InvocationTargetException e) {
      // Unchecked exceptions and errors thrown by the constructor reach the caller as they are.
      // Only checked causes are wrapped.
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      }
      if (cause instanceof Error) {
        throw (Error) cause;
      }
      throw new IllegalArgumentException("Cannot create an instance of " + type.getName(), cause);
    }
  }
}
