/*
 * Holds a bend's location and tag as read from markup and builds a new qB from them in
 * provideValue. The setters fill the fields first, and provideValue then reads them. The tag is
 * applied only when the parse context does not turn off user tags for bends.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.qB;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.graphml.SerializationProperties;
import com.syvoto.yfiles.graphml.IParseContext;
import com.syvoto.yfiles.graphml.NotSetObject;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.T;

import javax.annotation.Nonnull;

/**
 * Serialization support for {@link qB} instances.
 */
@Deprecated
@GraphML(name = "Bend")
@Internal
@T(ā = false, Ă = true, ă = false)
@XamlHelper
public final class BendExtension extends MarkupExtension {
  private PointD location = new PointD();
  /**
   * NotSetObject.INSTANCE matches the NotSet default on the Tag accessors and marks a tag that was
   * never given.
   */
  private Object tag = NotSetObject.INSTANCE;

  /**
   * Package-private; the given location replaces the default point.
   */
  BendExtension(@Nonnull PointD location) {
    this.location = location;
  }

  /**
   * Creates a new instance initialized to point zero.
   */
  @XamlHelper
  public BendExtension() {
  }

  /**
   * @inheritDoc
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup context) {
    Object found = context.lookup(IParseContext.class);
    IParseContext g = found instanceof IParseContext ? (IParseContext) found : null;
    // Without an IParseContext in the lookup, isClassic stays false and the tag is applied.
    boolean isClassic = false;
    if(g != null) {
      // The bend is classic when the DISABLE_USER_TAGS property, masked with BEND, equals BEND.
      isClassic = GraphItemTypes.BEND.equals(g.getDeserializationProperty(SerializationProperties.DISABLE_USER_TAGS).and(GraphItemTypes.BEND));
    }
    // Only the x and y of location are read, so a null location throws NullPointerException here;
    // the Nonnull annotation on setLocation performs no check.
    qB bend = new qB(null, new com.syvoto.yfiles.geometry.C_2(location.x, location.y));
    if(!isClassic) {
      bend.setTag(tag);
    }
    return bend;
  }

  /**
   * Gets the location.
   */
  @GraphML(name = "Location")
  @Nonnull
  @T(ā = false, Ă = true)
  @XamlHelper
  public final PointD getLocation() {
    return location;
  }

  /**
   * Sets the location.
   */
  @GraphML(name = "Location")
  @T(ā = false, Ă = true)
  @XamlHelper
  public final void setLocation(@Nonnull PointD location) {
    this.location = location;
  }

  /**
   * Gets the tag.
   */
  @DefaultValue(stringValue = "NotSet", classValue = NotSetObject.class)
  @GraphML(name = "Tag")
  @T(ā = false, Ă = true)
  @XamlHelper
  public final Object getTag() {
    return tag;
  }

  /**
   * Sets the tag.
   */
  @DefaultValue(stringValue = "NotSet", classValue = NotSetObject.class)
  @GraphML(name = "Tag")
  @T(ā = false, Ă = true)
  @XamlHelper
  public final void setTag(Object tag) {
    this.tag = tag;
  }
}
