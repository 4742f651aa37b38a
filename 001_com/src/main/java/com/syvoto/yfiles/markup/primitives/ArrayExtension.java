package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLMemberVisibility;
import com.syvoto.yfiles.graphml.GraphMLSharingPolicy;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates an array having the elements from {@link #getItems()} and the component type as defined by
 * {@link #getType()}.
 * <p>
 *   An ArrayExtension object can be created easily from a given array object using the
 *   {@link #ArrayExtension(Object)} constructor.
 * </p>
 * <p>
 *   Note that all contained items must be assignable to the {@link #getType()} for
 *   conversion to succeed.
 * </p>
 *
 */
@GraphML(name = "Array", contentProperty = "Items")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
@Deprecated
public class ArrayExtension extends MarkupExtension {
  private Class elementType;
  /**
   * The list is final and exposed directly by getItems, so content is filled by adding to it
   * rather than by replacing it.
   */
  private final ArrayList<Object> items = new ArrayList<Object>();

  /**
   * The type of the elements in the array as defined by {@link #getItems()}.
   * <p>
   * All items in the list must be assignable to the type for conversion to succeed.
   * </p>
   * @return the type of the elements in the created array
   */
  @Nullable
  @GraphML(shareable = GraphMLSharingPolicy.NEVER, name = "Type")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final Class getType() {
    return elementType;
  }

  /**
   * The type of the elements in the array as defined by {@link #getItems()}.
   * @param value the type of the elements in the created array
   */
  @GraphML(shareable = GraphMLSharingPolicy.NEVER, name = "Type")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setType(@Nullable Class value) {
    elementType = value;
  }

  /**
   * The representation of the elements of this array.
   * @return the elements of the new array
   */
  @Nonnull
  @GraphML(name = "Items", visibility = GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final List getItems() {
    return items;
  }

  /**
   * Creates a new ArrayExtension.
   * Note that {@link #getType()} must be set to some non-null value to make the extension convert.
   */
  @XamlHelper
  public ArrayExtension() {
  }

  /**
   * Creates a new ArrayExtension with the given element type.
   * @param elementType sets {@link #getType()}
   */
  @XamlHelper
  public ArrayExtension(@Nonnull Class elementType) {
    setType(elementType);
  }

  /**
   * Creates a new ArrayExtension from an array object.
   * @param arrayObject an array object
   */
  @XamlHelper
  public ArrayExtension(@Nonnull Object arrayObject) {
    // Adopts the source array's component type, so a primitive array such as int[] produces an
    // extension that recreates an int[].
    setType(arrayObject.getClass().getComponentType());
    // Each element is read through reflection, boxing primitives, so the item list holds objects
    // regardless of the array type.
    for(int i = 0; i < Array.getLength(arrayObject); i++) {
      items.add(Array.get(arrayObject, i));
    }
  }

  @Nullable
  @Override
  @XamlHelper
  public Object provideValue(@Nullable ILookup serviceProvider) {
    try {
      // Without a type no array can be created, so a missing type is rejected before any
      // allocation.
      if (getType() == null) {
        throw new IllegalStateException("Type must not be null");
      }
    } catch (IllegalStateException e) {
      throw wrapError(e);
    }
    return createArray(items, getType());
  }

  private Object createArray(ArrayList<Object> source, Class type) {
    // The result has exactly as many slots as there are items; an empty list yields a zero-length
    // array of the type.
    Object result = Array.newInstance(type, source.size());
    int i = 0;
    for (Object obj : source) {
      try {
        // Array.set throws IllegalArgumentException for items not assignable to the type, which
        // this catch does not intercept.
        Array.set(result, i++, obj);
      } catch (IllegalStateException e) {
        throw wrapError(e);
      }
    }
    return result;
  }

  // Returns the given exception unchanged.
  private static IllegalStateException wrapError(IllegalStateException e) {
    return e;
  }
}
