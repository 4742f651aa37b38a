package com.syvoto.yfiles.algorithms;

/**
 * A key for data providers whose data holders are the nodes of a graph.
 * @param <TValue> the type of the provided values
 */
public class NodeDpKey<TValue> extends AbstractDpKey<TValue> {
  /**
   * Creates a key for values of the given type.
   * @param valueType the type of the provided values
   * @param declaringType the type that declares the key
   * @param name the name of the key
   */
  public NodeDpKey(Class<TValue> valueType, Class<?> declaringType, String name) {
    // Adds nothing to the base key; being a node key is expressed by this class alone, so every
    // constructor only forwards to AbstractDpKey.
    super(valueType, declaringType, name);
  }

  /**
   * Creates a key for values of the given type.
   * @param valueType the type of the provided values
   * @param declaringType the type that declares the key
   * @param declaringTypeName the name under which the declaring type is known
   * @param name the name of the key
   */
  public NodeDpKey(Class<TValue> valueType, Class<?> declaringType, String declaringTypeName, String name) {
    super(valueType, declaringType, declaringTypeName, name);
  }

  /**
   * Creates a key whose value type is not specified.
   * @param declaringType the type that declares the key
   * @param name the name of the key
   */
  public NodeDpKey(Class<?> declaringType, String name) {
    // Unlike the other constructors, no value type is passed on to the base key.
    super(declaringType, name);
  }
}
