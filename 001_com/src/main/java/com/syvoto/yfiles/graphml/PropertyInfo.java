package com.syvoto.yfiles.graphml;

import java.lang.reflect.Member;
import java.lang.reflect.Method;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A bean property of a type: a getter (<code>getX</code> or <code>isX</code>) and, for a writable
 * property, the matching setter (<code>setX</code>), found by {@link MemberScanner}.
 */
final class PropertyInfo implements Member
{
  private final String name;
  private final int memberKind;
  private final Class<?> declaringClass;
  private final Method getter;
  private final Method setter;

  /**
   * Creates the property.
   * @param name The name without the get/is/set prefix.
   * @param memberKind The kind of member; 1 for a property.
   * @param declaringClass The class that declares the getter.
   * @param getter The getter.
   * @param setter The setter, or null for a read-only property.
   */
  PropertyInfo(@Nonnull String name, int memberKind, @Nonnull Class<?> declaringClass, @Nonnull Method getter, @Nullable Method setter) {
    this.name = name;
    this.memberKind = memberKind;
    this.declaringClass = declaringClass;
    this.getter = getter;
    this.setter = setter;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Class<?> getDeclaringClass() {
    // The class that declares the getter.
    return declaringClass;
  }

  /**
   * The modifiers of the getter.
   */
  @Override
  public int getModifiers() {
    // The getter's modifiers stand for the whole property, so Modifier.isStatic on it reports
    // whether the getter is static.
    return getter.getModifiers();
  }

  @Override
  public boolean isSynthetic() {
    return getter.isSynthetic();
  }

  /**
   * Gets the getter.
   */
  @Nonnull
  Method getGetter() {
    return getter;
  }

  /**
   * Gets the setter, or null for a read-only property.
   */
  @Nullable
  Method getSetter() {
    // Null marks a read-only property; Property.isWritable depends on this.
    return setter;
  }

  @Override
  public String toString() {
    // Shows the declaring class and the property name, not the getter signature.
    return declaringClass.getName() + "." + name;
  }
}
