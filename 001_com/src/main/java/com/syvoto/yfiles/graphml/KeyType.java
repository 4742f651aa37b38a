package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;

/**
 * The type of the values of a GraphML key, as written in the <code>attr.type</code> attribute of
 * its key definition. {@link #COMPLEX} values are written as XML content and have no
 * <code>attr.type</code>.
 */
public enum KeyType
{
  /**
   * Boolean values.
   */
  BOOLEAN("boolean"),
  /**
   * 32 bit integer values.
   */
  INT("int"),
  /**
   * 64 bit integer values.
   */
  LONG("long"),
  /**
   * Single precision floating point values.
   */
  FLOAT("float"),
  /**
   * Double precision floating point values.
   */
  DOUBLE("double"),
  /**
   * Text values.
   */
  STRING("string"),
  /**
   * Values written as XML content.
   */
  COMPLEX(null);

  private final String graphMLName;

  KeyType(String graphMLName)
  {
    this.graphMLName = graphMLName;
  }

  /**
   * Gets the name of the type in <code>attr.type</code>, null for {@link #COMPLEX}.
   */
  public String getGraphMLName()
  {
    // Null only for COMPLEX, so callers must leave out attr.type rather than write a null value.
    return graphMLName;
  }

  /**
   * Gets the key type for values of the given class: the simple type for booleans, numbers and
   * strings, otherwise {@link #COMPLEX}.
   */
  @Nonnull
  public static KeyType fromValueType(@Nonnull Class<?> valueType)
  {
    // Primitive and wrapper classes both match, for example int.class and Integer.class both give
    // INT.
    if (valueType == Boolean.class || valueType == boolean.class) {
      return BOOLEAN;
    } else if (valueType == Integer.class || valueType == int.class) {
      return INT;
    } else if (valueType == Long.class || valueType == long.class) {
      return LONG;
    } else if (valueType == Float.class || valueType == float.class) {
      return FLOAT;
    } else if (valueType == Double.class || valueType == double.class) {
      return DOUBLE;
    } else if (valueType == String.class) {
      return STRING;
    }
    // Every other class falls through to here, including Short, Byte and Character. For example,
    // Short.class gives COMPLEX, not INT.
    return COMPLEX;
  }
}
