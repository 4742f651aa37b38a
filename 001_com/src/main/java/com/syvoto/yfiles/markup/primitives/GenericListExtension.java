package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLMemberVisibility;
import com.syvoto.yfiles.graphml.GraphMLSharingPolicy;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlAttributeWritePolicy;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Activator;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.TypeExtensions;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a typed List object, where the item type is determined by the given type.
 * This makes it possible to provide generic List objects.
 * @see ListExtension
 */
@GraphML(name = "GenericList", contentProperty = "Items")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
@Deprecated
public class GenericListExtension extends MarkupExtension {
  private List list;
  private Class elementType;

  /**
   * Creates a new instance with the given elementType.
   */
  @XamlHelper
  public GenericListExtension(Class elementType) {
    this.elementType = elementType;
    // The list is built from the element type at once so items can be added during construction.
    this.list = createList(this.elementType);
  }

  /**
   * Creates a new instance with the given elementType and items.
   */
  @XamlHelper
  public GenericListExtension(Iterable items, Class elementType) {
    this(elementType);
    for (Object object : items) {
      list.add(object);
    }
  }

  /**
   * Creates a new instance with the element type Object.
   */
  @XamlHelper
  public GenericListExtension() {
    this(Object.class);
  }

  /**
   * Returns the items of this list, creating the list if necessary.
   */
  @GraphML(name = "Items", visibility = GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final List getItems() {
    if (list == null) {
      list = createList(elementType);
    }
    return list;
  }

  private List createList(Class type) {
    Object o = Activator.newInstance(getCollectionType(type));
    // If the created collection is not a List the result is null, and getItems retries creation on
    // each call.
    return o instanceof List ? (List) o : null;
  }

  /**
   * The element type of this List.
   *
   * @return type
   */
  @GraphML(shareable = GraphMLSharingPolicy.NEVER, writeAsAttribute = XamlAttributeWritePolicy.ALWAYS, name = "Type")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final Class getType() {
    return elementType;
  }

  @GraphML(shareable = GraphMLSharingPolicy.NEVER, writeAsAttribute = XamlAttributeWritePolicy.ALWAYS, name = "Type")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setType(Class type) {
    // Changing the type rebuilds the list as the new collection type and moves over the existing
    // items in order.
    this.elementType = type;
    if (list != null) {
      List oldlist = this.list;
      // The field is cleared first so getItems inside copyItems creates a fresh list for the new
      // type.
      this.list = null;
      copyItems(oldlist);
    }
  }

  /**
   * @param list the list to copy the items from.
   */
  @XamlHelper
  protected void copyItems(List list) {
    List items = getItems();
    for (int i = 0; i < list.size(); i++) {
      items.add(list.get(i));
    }
  }

  /**
   * Returns the type of the list to create for the given element type.
   *
   * @param elementType the element type of this List.
   * @return the generic list type
   */
  @XamlHelper
  protected Class getCollectionType(Class elementType) {
    return TypeExtensions.makeGenericType(ArrayList.class, elementType);
  }

  @Override
  @XamlHelper
  public Object provideValue(
      ILookup serviceProvider) {
    // Returns the internal list itself, not a copy; later changes to the items are visible to the
    // receiver.
    return list;
  }
}
