package com.syvoto.yfiles.graphml.extensions.shared;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.styles.DefaultLabelStyle;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;

import javax.annotation.Nonnull;

/**
 * Markup extension for a label style that draws a node style behind the text of a label style. The
 * library has no such composed label style, so {@link #provideValue(ILookup)} gives the label style
 * (a copy of it when it is a {@link DefaultLabelStyle}, widened by the label style insets); the node
 * style is read and kept but not drawn.
 */
@XamlHelper
public final class NodeStyleLabelStyleAdapterExtension extends MarkupExtension {
  /**
   * Only the getter reads this field. provideValue never uses it, so the node style has no effect
   * on the result.
   */
  private INodeStyle nodeStyle;
  private ILabelStyle labelStyle = new DefaultLabelStyle();
  /**
   * Empty by default, so without markup insets the label style's own insets stay unchanged.
   */
  private InsetsD labelStyleInsets = InsetsD.EMPTY;

  @XamlHelper
  public NodeStyleLabelStyleAdapterExtension() {
  }

  @XamlHelper
  public final INodeStyle getNodeStyle() {
    return nodeStyle;
  }

  @XamlHelper
  public final void setNodeStyle(INodeStyle value) {
    nodeStyle = value;
  }

  @XamlHelper
  public final ILabelStyle getLabelStyle() {
    return labelStyle;
  }

  @XamlHelper
  public final void setLabelStyle(ILabelStyle value) {
    labelStyle = value;
  }

  @XamlHelper
  public final InsetsD getLabelStyleInsets() {
    return labelStyleInsets;
  }

  @XamlHelper
  public final void setLabelStyleInsets(InsetsD value) {
    labelStyleInsets = value;
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // Only a DefaultLabelStyle takes the extra insets. It is cloned first, so the style object
    // read from the markup is not changed.
    if (labelStyle instanceof DefaultLabelStyle) {
      DefaultLabelStyle result = ((DefaultLabelStyle) labelStyle).clone();
      // If the markup sets the insets to null, the clone keeps its own insets.
      if (labelStyleInsets != null) {
        // The markup insets widen the style's own insets instead of replacing them.
        result.setInsets(result.getInsets().add(labelStyleInsets));
      }
      return result;
    }
    // Any other label style is returned as is, without a copy and without the insets.
    return labelStyle;
  }
}
