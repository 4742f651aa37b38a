/*
 * Carries the folded state of an edge as read from GraphML: its labels, bends, style, source and
 * target ports and user tag. Parsing fills the setters and the two live lists. provideValue then
 * reads the parse context's disable flags for edge styles, edge labels, edge and bend geometry,
 * bend items and edge user tags. It returns either this instance or a new one that leaves out the
 * disabled parts.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.ArrayList;
import java.util.List;

/**
 * Markup extension that holds the folding state of an edge.
 */
@Deprecated
@GraphML(name = "FoldingEdgeState")
@Internal
@Obfuscation(stripAfterObfuscation=false,exclude=true,applyToMembers=false)
@XamlHelper
public final class FoldingEdgeStateExtension extends MarkupExtension {

  /**
   * Like bends, this list has no setter, so parsing adds to the returned live list. A copy
   * receives the same label objects in a new list.
   */
  private final ArrayList<ILabel> labels = new ArrayList<ILabel>();

  /**
   * The labels at the edge.
   * @return the labels
   */
  @GraphML(name = "Labels", visibility = GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation=false,exclude=true)
  @XamlHelper
  public final List<ILabel> getLabels() {
    return labels;
  }

  private final ArrayList<IBend> bends = new ArrayList<IBend>();

  /**
   * Gets the bends of the edge.
   */
  @GraphML(name = "Bends", visibility = GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation=false,exclude=true)
  @XamlHelper
  public final List<IBend> getBends() {
    return bends;
  }

  /**
   * Stays null unless set, and a copy made with styles disabled keeps it null.
   */
  private IEdgeStyle style;

  /**
   * The style of the edge.
   * @return the style
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Style")
  @Obfuscation(stripAfterObfuscation=false,exclude=true)
  @XamlHelper
  public final IEdgeStyle getStyle() {
    return style;
  }

  /**
   * The style of the edge.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Style")
  @Obfuscation(stripAfterObfuscation=false,exclude=true)
  @XamlHelper
  public final void setStyle(IEdgeStyle value) {
    style = value;
  }

  private IPort sourcePort;

  /**
   * The port at the source of the edge.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "SourcePort")
  @Obfuscation(stripAfterObfuscation=false,exclude=true)
  @XamlHelper
  public final IPort getSourcePort() {
    return sourcePort;
  }

  /**
   * The port at the source of the edge.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "SourcePort")
  @Obfuscation(stripAfterObfuscation=false,exclude=true)
  @XamlHelper
  public final void setSourcePort(IPort value) {
    sourcePort = value;
  }

  private IPort targetPort;

  /**
   * The port at the target of the edge.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "TargetPort")
  @Obfuscation(stripAfterObfuscation=false,exclude=true)
  @XamlHelper
  public final IPort getTargetPort() {
    return targetPort;
  }

  /**
   * The port at the target of the edge.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "TargetPort")
  @Obfuscation(stripAfterObfuscation=false,exclude=true)
  @XamlHelper
  public final void setTargetPort(IPort value) {
    targetPort = value;
  }

  /**
   * Starts as NotSetObject.INSTANCE, the same marker named by the default value. Because of this,
   * an unset tag and a tag disabled during reading look the same to callers of getTag.
   */
  private Object tag = NotSetObject.INSTANCE;

  /**
   * The user tag associated with the folded edge.
   */
  @DefaultValue(stringValue = "NotSet", classValue = NotSetObject.class)
  @GraphML(name = "Tag")
  @Obfuscation(stripAfterObfuscation=false,exclude=true)
  @XamlHelper
  public final Object getTag() {
    return tag;
  }

  /**
   * The user tag associated with the folded edge.
   */
  @DefaultValue(stringValue = "NotSet", classValue = NotSetObject.class)
  @GraphML(name = "Tag")
  @Obfuscation(stripAfterObfuscation=false,exclude=true)
  @XamlHelper
  public final void setTag(Object value) {
    tag = value;
  }

  @Override
  public Object provideValue(ILookup serviceProvider) {
    // The lookup result is checked with instanceof, so a provider that returns null or another
    // type leaves every flag false, and the method returns this instance.
    Object parseContext = serviceProvider.lookup(IParseContext.class);
    IParseContext context = parseContext instanceof IParseContext ? (IParseContext) parseContext : null;
    boolean disableStyle = false;
    boolean disableLabels = false;
    boolean disableLayout = false;
    boolean disableTag = false;
    if (context != null) {
      disableStyle = GraphItemTypes.EDGE.equals(context.getDeserializationProperty(SerializationProperties.DISABLE_STYLES).and(GraphItemTypes.EDGE));
      disableLabels = GraphItemTypes.EDGE_LABEL.equals(context.getDeserializationProperty(SerializationProperties.DISABLE_ITEMS).and(GraphItemTypes.EDGE_LABEL));
      // Bends are dropped when any of three settings matches: edge geometry, bend geometry or bend
      // items being disabled. For example, DISABLE_ITEMS containing only BEND leaves styles,
      // labels and tag intact but yields a copy with an empty bend list.
      disableLayout = GraphItemTypes.EDGE.equals(context.getDeserializationProperty(SerializationProperties.DISABLE_GEOMETRY).and(GraphItemTypes.EDGE)) || GraphItemTypes.BEND.equals(context.getDeserializationProperty(SerializationProperties.DISABLE_GEOMETRY).and(GraphItemTypes.BEND)) || GraphItemTypes.BEND.equals(context.getDeserializationProperty(SerializationProperties.DISABLE_ITEMS).and(GraphItemTypes.BEND));
      // User tags are tested only against EDGE, and an omitted tag leaves the copy at its NotSet
      // initial value.
      disableTag = GraphItemTypes.EDGE.equals(context.getDeserializationProperty(SerializationProperties.DISABLE_USER_TAGS).and(GraphItemTypes.EDGE));
    }

    // Source and target ports are always copied into the clone, since no setting here disables
    // them.
    if (disableLabels || disableStyle || disableLayout || disableTag) {
      FoldingEdgeStateExtension clone = new FoldingEdgeStateExtension();
      clone.setSourcePort(getSourcePort());
      clone.setTargetPort(getTargetPort());
      if (!disableLayout) {
        // Bends are copied as references into the copy's own list, so adding to or removing from
        // one list does not affect the other, but the bend objects themselves are shared.
        CollectionExtensions.addAll(clone.bends, this.getBends());
      }
      if (!disableStyle) {
        clone.setStyle(getStyle());
      }

      if (!disableLabels) {
        CollectionExtensions.addAll(clone.labels, this.getLabels());
      }
      if (!disableTag) {
        clone.setTag(tag);
      }
      return clone;
    }
    return this;
  }
}
