package com.syvoto.yfiles.algorithms;

/**
 * Base class of the typed keys under which data providers are registered at a graph. A key knows
 * the type of the values it provides, the type that declares it and a name; keys are compared by
 * identity.
 * @param <TValue> the type of the provided values
 */
public abstract class AbstractDpKey<TValue> {
  /**
   * The value type is null for keys made with the two-argument constructor.
   */
  private final Class<TValue> valueType;
  private final Class<?> declaringType;
  private final String declaringTypeName;
  private final String name;

  /**
   * Creates a key for values of the given type.
   * @param valueType the type of the provided values
   * @param declaringType the type that declares the key
   * @param name the name of the key
   */
  protected AbstractDpKey(Class<TValue> valueType, Class<?> declaringType, String name) {
    // The declaring type name is taken from the simple class name. With no declaring type it is
    // null, and toString then shows only the name.
    this(valueType, declaringType, declaringType != null ? declaringType.getSimpleName() : null, name);
  }

  /**
   * Creates a key whose value type is not specified.
   * @param declaringType the type that declares the key
   * @param name the name of the key
   */
  protected AbstractDpKey(Class<?> declaringType, String name) {
    // With three arguments this call goes to the three-argument constructor, leaving the value
    // type null.
    this(null, declaringType, name);
  }

  /**
   * Creates a key for values of the given type.
   * @param valueType the type of the provided values
   * @param declaringType the type that declares the key
   * @param declaringTypeName the name under which the declaring type is known
   * @param name the name of the key
   */
  protected AbstractDpKey(Class<TValue> valueType, Class<?> declaringType, String declaringTypeName, String name) {
    this.valueType = valueType;
    this.declaringType = declaringType;
    this.declaringTypeName = declaringTypeName;
    this.name = name;
  }

  /**
   * Returns the type of the provided values, or <code>null</code> if it is not specified.
   */
  public final Class<TValue> getValueType() {
    return valueType;
  }

  /**
   * Returns the type that declares the key.
   */
  public final Class<?> getDeclaringType() {
    return declaringType;
  }

  /**
   * Returns the name of the key.
   */
  public final String getName() {
    return name;
  }

  @Override
  public String toString() {
    // For example, declaring type name AbortHandler and name X give "AbortHandler.X". There is no
    // equals override, so keys compare by identity.
    return (declaringTypeName != null ? declaringTypeName + "." : "") + name;
  }
}
