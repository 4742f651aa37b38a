package com.syvoto.yfiles.markup.primitives;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLMemberVisibility;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Creates a List object with the items from {@link #getItems()}.
 * Note that the resulting list is not of a specific generic type,
 * to create generic list objects please use {@link GenericListExtension}.
 */
@GraphML(name = "List", contentProperty = "Items")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
@Deprecated
public class ListExtension extends MarkupExtension {
  /**
   * Both collection constructors copy into a fresh list, so later changes to the source are not
   * reflected here.
   */
  private final ArrayList<Object> items;

  /**
   * Creates a new ListExtension.
   */
  @XamlHelper
  public ListExtension() {
    this.items = new ArrayList<Object>();
  }

  /**
   * Creates a new ListExtension from the given collection.
   */
  @XamlHelper
  public ListExtension(@Nonnull Collection coll) {
    this.items = new ArrayList<Object>();
    for (Object object : coll) {
      items.add(object);
    }
  }

  /**
   * Creates a new ListExtension from the given iterable.
   */
  @XamlHelper
  public ListExtension(@Nonnull Iterable iterable) {
    this.items = new ArrayList<Object>();
    for (Object object : iterable) {
      items.add(object);
    }
  }

  /**
   * The representation of the elements of this list.
   */
  @Nonnull
  @GraphML(name = "Items", visibility = GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final List getItems() {
    return items;
  }

  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // The same list that getItems exposes is handed out, with no element type attached.
    return items;
  }
}
