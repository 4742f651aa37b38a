package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.TypeExtensions;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A property of a type as GraphML sees it: a bean property or a public field, named by its
 * {@link GraphML} annotation if that gives a name, else by the member's name.
 */
public final class Property
{
  /**
   * Exactly one of propertyInfo and field is non-null; getMember, getType and the accessors branch
   * on field.
   */
  private final PropertyInfo propertyInfo;
  private final Field field;
  private final Class ownerType;
  private final boolean isStatic;
  private final String name;

  /**
   * Creates the property for a bean property.
   * @param propertyInfo The bean property.
   * @param ownerType The type the property belongs to.
   * @param isStatic Whether the property is read and written without an instance.
   * @param registry The registry that creates and caches the properties.
   */
  Property(@Nonnull PropertyInfo propertyInfo, @Nonnull Class ownerType, boolean isStatic, @Nonnull PropertyRegistry registry) {
    this.propertyInfo = propertyInfo;
    this.field = null;
    this.ownerType = ownerType;
    this.isStatic = isStatic;
    this.name = nameOf(propertyInfo.getGetter(), propertyInfo.getName());
  }

  /**
   * Creates the property for a field.
   * @param field The field.
   * @param ownerType The type the property belongs to.
   * @param isStatic Whether the property is read and written without an instance.
   * @param registry The registry that creates and caches the properties.
   */
  Property(@Nonnull Field field, @Nonnull Class ownerType, boolean isStatic, @Nonnull PropertyRegistry registry) {
    this.propertyInfo = null;
    this.field = field;
    this.ownerType = ownerType;
    this.isStatic = isStatic;
    this.name = nameOf(field, field.getName());
  }

  /**
   * An annotation with an empty name counts as none, so the member name is used.
   */
  private static String nameOf(AnnotatedElement member, String memberName) {
    GraphML annotation = member.getAnnotation(GraphML.class);
    return annotation != null && annotation.name().length() > 0 ? annotation.name() : memberName;
  }

  /**
   * Gets the name of the property.
   */
  @Nonnull
  public String getName() {
    return name;
  }

  /**
   * Gets the type the property belongs to.
   */
  @Nonnull
  public Class getOwnerType() {
    return ownerType;
  }

  /**
   * Gets the underlying member: the {@link Field}, or the bean property.
   */
  @Nonnull
  public Member getMember() {
    // PropertyInfo implements Member, so both kinds of property answer as a Member.
    return field != null ? field : propertyInfo;
  }

  /**
   * Gets the type of the values of the property.
   */
  @Nonnull
  public Type getType() {
    // The generic type, e.g. List<String> rather than List.
    return field != null ? field.getGenericType() : propertyInfo.getGetter().getGenericReturnType();
  }

  /**
   * Whether the value can be read.
   */
  public boolean isReadable() {
    // A field is always readable.
    return field != null || propertyInfo.getGetter() != null;
  }

  /**
   * Whether the value can be set.
   */
  public boolean isWritable() {
    // A final field is read-only; a bean property is writable only with a setter.
    return field != null ? !Modifier.isFinal(field.getModifiers()) : propertyInfo.getSetter() != null;
  }

  /**
   * Gets the value of the property of the given instance (ignored and may be null for a static
   * property).
   */
  @Nullable
  public Object getValue(@Nullable Object instance) {
    // Static members ignore the instance, so callers may pass null.
    Object target = isStatic ? null : instance;
    try {
      return field != null ? field.get(target) : propertyInfo.getGetter().invoke(target);
    } catch (IllegalAccessException e) {
      // Access failures become unchecked exceptions that name the property.
      throw new IllegalStateException("Cannot read property " + name + " of " + ownerType.getName(), e);
    } catch (InvocationTargetException e) {
      // rethrow may itself throw an Error; otherwise its result is thrown here.
      throw rethrow(e);
    }
  }

  /**
   * Sets the value of the property of the given instance (ignored and may be null for a static
   * property).
   * @throws IllegalStateException if the property is not writable.
   */
  public void setValue(@Nullable Object instance, @Nullable Object value) {
    // Checked first, so a read-only property fails with this message rather than with a reflection
    // error.
    if (!isWritable()) {
      throw new IllegalStateException("Property " + name + " of " + ownerType.getName() + " is read-only");
    }
    Object target = isStatic ? null : instance;
    try {
      if (field != null) {
        field.set(target, value);
      } else {
        propertyInfo.getSetter().invoke(target, value);
      }
    } catch (IllegalAccessException e) {
      throw new IllegalStateException("Cannot write property " + name + " of " + ownerType.getName(), e);
    } catch (InvocationTargetException e) {
      throw rethrow(e);
    }
  }

  private static RuntimeException rethrow(InvocationTargetException e) {
    // A runtime exception from the getter or setter passes through unwrapped, and an Error is
    // thrown as it is. A checked cause is wrapped in IllegalStateException.
    Throwable cause = e.getCause();
    if (cause instanceof RuntimeException) {
      return (RuntimeException) cause;
    }
    if (cause instanceof Error) {
      throw (Error) cause;
    }
    return new IllegalStateException(cause);
  }

  /**
   * Whether values of the given type are collections or maps, whose content can be filled in even
   * when the property itself is read-only.
   */
  public static boolean isCollectionCore(@Nullable Type type) {
    // A null type is not a collection. For example, List<String> resolves to List and counts,
    // while String does not.
    Class rawType = type != null ? TypeExtensions.getClassFromType(type) : null;
    return rawType != null && (Collection.class.isAssignableFrom(rawType) || Map.class.isAssignableFrom(rawType));
  }

  @Override
  public String toString() {
    return ownerType.getName() + "." + name;
  }
}
