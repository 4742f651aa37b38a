/*
 * Carries the layout, labels and style of a folder node as read from GraphML; parsing fills them
 * through the setters and the live label list. When the parser resolves the extension,
 * provideValue reads the parse context's disable flags for node styles, node labels and node
 * geometry. It then returns either this same instance or a fresh copy in which each disabled part
 * stays at its initial value.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Markup extension that holds the state of a folder node.
 */

@Deprecated
@GraphML(name = "FolderNodeState")
@Internal
@Obfuscation(stripAfterObfuscation=false,exclude=true,applyToMembers=false)
@XamlHelper
public class FolderNodeStateExtension extends MarkupExtension {


  /**
   * The initial layout sits at the origin with width and height -1, and a copy made with geometry
   * disabled keeps this value.
   */
  private RectD layout = new RectD(0, 0, -1, -1);

  /**
   * The layout of the folder node.
   */
  @DefaultValue(stringValue = "Empty", classValue = RectD.class)
  @GraphML(name = "Layout")
  @Nonnull
  @Obfuscation(stripAfterObfuscation=false,exclude=true)
  @XamlHelper
  public final RectD getLayout() {
    return layout;
  }

  /**
   * The layout of the folder node.
   */
  @DefaultValue(stringValue = "Empty", classValue = RectD.class)
  @GraphML(name = "Layout")
  @Obfuscation(stripAfterObfuscation=false,exclude=true)
  @XamlHelper
  public final void setLayout(@Nonnull RectD value) {
    layout = value;
  }

  /**
   * No setter exists: the getter hands out this live list, so parsed labels are added to it
   * directly, and provideValue copies its elements into the copy's own list.
   */
  private final ArrayList<ILabel> labels = new ArrayList<ILabel>();

  /**
   * The labels of the folder node.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Labels", visibility = GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation=false,exclude=true)
  @XamlHelper
  public final List<ILabel> getLabels() {
    return labels;
  }

  private INodeStyle style;

  /**
   * The style of the folder node.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Style")
  @Obfuscation(stripAfterObfuscation=false,exclude=true)
  @XamlHelper
  public final INodeStyle getStyle() {
    return style;
  }

  /**
   * The style of the folder node.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Style")
  @Obfuscation(stripAfterObfuscation=false,exclude=true)
  @XamlHelper
  public final void setStyle(INodeStyle value) {
    style = value;
  }

  @Override
  public Object provideValue(ILookup serviceProvider) {
    Object parseContext = serviceProvider.lookup(IParseContext.class);
    IParseContext context = parseContext instanceof IParseContext ? (IParseContext) parseContext : null;
    boolean disableStyle = false;
    boolean disableLabels = false;
    boolean disableLayout = false;
    if (context != null) {
      // Each flag masks the property with the item type and compares the result to that type, so
      // it is true only when the property includes the type. For example, DISABLE_STYLES holding
      // NODE and EDGE gives NODE after the and, so disableStyle becomes true.
      disableStyle = GraphItemTypes.NODE.equals(context.getDeserializationProperty(SerializationProperties.DISABLE_STYLES).and(GraphItemTypes.NODE));
      disableLabels = GraphItemTypes.NODE_LABEL.equals(context.getDeserializationProperty(SerializationProperties.DISABLE_ITEMS).and(GraphItemTypes.NODE_LABEL));
      disableLayout = GraphItemTypes.NODE.equals(context.getDeserializationProperty(SerializationProperties.DISABLE_GEOMETRY).and(GraphItemTypes.NODE));
    }

    // With nothing disabled, or with no parse context found, the instance itself is returned. A
    // copy shares the layout, style and label objects; only the label list is new.
    if (disableLabels || disableStyle || disableLayout) {
      FolderNodeStateExtension clone = new FolderNodeStateExtension();
      if (!disableLayout) {
        clone.setLayout(getLayout());
      }
      if (!disableStyle) {
        clone.setStyle(getStyle());
      }

      if (!disableLabels) {
        CollectionExtensions.addAll(clone.labels, this.getLabels());
      }
      return clone;
    }
    return this;
  }
}
