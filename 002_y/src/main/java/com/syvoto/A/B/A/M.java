/*
 * Identifies where a mapping row takes its values from. Three factories build the kinds: a named
 * data property, the not applicable source, and the whole item as a Document. equals and hashCode
 * use all four fields, so two sources built alike are interchangeable. property() looks up the
 * matching property in the active module at each call, and ā(filter) uses it to offer that
 * property's default value.
 */
package com.syvoto.A.B.A;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;

/**
 * The sources of mapping rows, told apart by kind, item type, name and value class.
 */
public final class M implements L {
  private final A_2 kind;
  private final Class<?> itemType;
  private final String name;
  private final Class<?> valueType;

  /**
   * Private, so only the static factories create instances.
   */
  private M(@NotNull A_2 kind, @NotNull Class<?> itemType, @NotNull String name, @NotNull Class<?> valueType) {
    this.kind = kind;
    this.itemType = itemType;
    this.name = name;
    this.valueType = valueType;
  }

  /**
   * Returns the source reading the data property {@code name} with values of class
   * {@code valueType} of items of type {@code itemType}.
   */
  public static L ā(@NotNull Class<?> itemType, @NotNull String name, @NotNull Class<?> valueType) {
    return new M(A_2.DATA_PROPERTY, itemType, name, valueType);
  }

  /**
   * Returns the source of items of type {@code itemType} that reads no value, so that only a
   * constant can be mapped.
   */
  static L ā(@NotNull Class<?> itemType) {
    // Same as Ă. Its value class Object makes W.ā(source, target) offer only CONSTANT for such a
    // row.
    return Ă(itemType);
  }

  /**
   * Returns the not applicable source of items of type {@code itemType}.
   */
  public static L Ă(@NotNull Class<?> itemType) {
    return new M(A_2.NOT_APPLICABLE, itemType, "NotApplicable", Object.class);
  }

  /**
   * Returns the source yielding the whole data of an item of type {@code itemType} as a document.
   */
  public static L ă(@NotNull Class<?> itemType) {
    return new M(A_2.ITEM, itemType, "Document", Document.class);
  }

  @NotNull
  public String Ă() {
    return name;
  }

  @NotNull
  public Class<?> Ą() {
    return valueType;
  }

  @NotNull
  public Class<?> ă() {
    return itemType;
  }

  @NotNull
  public A_2 ā() {
    return kind;
  }

  /**
   * Offers the default value of the data property in the active document, if the filter accepts a
   * kind of the items of this source.
   */
  @Nullable
  public Collection<Object> ā(@NotNull H.A_2 filter) {
    // Only data property sources can offer a value. Other kinds, and filters rejecting the item
    // type, give null rather than an empty collection.
    if (kind != A_2.DATA_PROPERTY || !acceptsItemType(filter)) {
      return null;
    }
    final com.syvoto.A.D.I<?> property = property();
    // Null when no module is active, it has no registry, no property matches, or the default value
    // is null.
    if (property == null || property.getDefaultValue() == null) {
      return null;
    }
    final Collection<Object> values = new ArrayList<Object>();
    values.add(property.getDefaultValue());
    return values;
  }

  private boolean acceptsItemType(@NotNull H.A_2 filter) {
    // Item type y.A.J is checked against EDGE. Any other item type passes if any of the three node
    // kinds is accepted.
    if (y.A.J.class.equals(itemType)) {
      return filter.ā(H.EDGE);
    }
    return filter.ā(H.NODE_NORMAL) || filter.ā(H.NODE_GROUP) || filter.ā(H.NODE_FOLDER);
  }

  @Nullable
  public com.syvoto.A.D.I<?> property() {
    // Resolved anew at each call, so the result follows the active module and is null while none
    // is active.
    final com.syvoto.A.T.B.B_2 module = com.syvoto.A.T.J.Ą().getActive();
    final com.syvoto.A.D.A_2 registry = module == null ? null : module.Ĵ().ā(com.syvoto.A.D.A_2.class);
    if (registry == null) {
      return null;
    }
    // A property must match both name and value class; one with the same name but another type is
    // skipped. The first match wins.
    for (Object candidate : registry.ā(itemType)) {
      final com.syvoto.A.D.I<?> property = (com.syvoto.A.D.I<?>) candidate;
      if (name.equals(property.getName()) && valueType.equals(property.getType())) {
        return property;
      }
    }
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof M)) {
      return false;
    }
    final M that = (M) o;
    return kind == that.kind
        && itemType.equals(that.itemType)
        && name.equals(that.name)
        && valueType.equals(that.valueType);
  }

  @Override
  public int hashCode() {
    // Built from the same four fields as equals, so equal sources always hash equally.
    int result = kind.hashCode();
    result = 31 * result + itemType.hashCode();
    result = 31 * result + name.hashCode();
    result = 31 * result + valueType.hashCode();
    return result;
  }

  @Override
  public String toString() {
    // Only the name, so the not applicable sources of different item types all print as
    // NotApplicable.
    return name;
  }
}
