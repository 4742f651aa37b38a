/*
 * Holds one complete mapping row, as returned by O.ĉ. All four fields are final and set once by
 * the constructor, and the getters return them as stored. The W passed in keeps its mutable model,
 * so later edits to that model show through this object.
 */
package com.syvoto.A.B.A;

import org.jetbrains.annotations.NotNull;

/**
 * The data of one complete mapping row: item type, source conversion, target property and the
 * value mapping.
 */
public class U {
  private final Class<?> type;
  private final L conversion;
  private final ElementStyle target;
  private final W data;

  public U(@NotNull Class<?> type, @NotNull L conversion, @NotNull ElementStyle target, @NotNull W data) {
    this.type = type;
    this.conversion = conversion;
    this.target = target;
    this.data = data;
  }

  /**
   * Returns the type of the items.
   */
  @NotNull
  public Class<?> getType() {
    return type;
  }

  /**
   * Returns the source conversion.
   */
  @NotNull
  public L getConversion() {
    return conversion;
  }

  /**
   * Returns the target property.
   */
  @NotNull
  public ElementStyle getTarget() {
    return target;
  }

  /**
   * Returns the value mapping.
   */
  @NotNull
  public W getData() {
    return data;
  }
}
