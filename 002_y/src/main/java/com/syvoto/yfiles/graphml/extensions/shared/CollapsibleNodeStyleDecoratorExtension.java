package com.syvoto.yfiles.graphml.extensions.shared;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.styles.CollapsibleNodeStyleDecorator;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;

import javax.annotation.Nonnull;

/**
 * Markup extension for a {@link CollapsibleNodeStyleDecorator}: the properties read from the markup
 * are set on a style that starts with the style's own defaults, and {@link #provideValue(ILookup)}
 * gives a copy of it.
 */
@XamlHelper
public final class CollapsibleNodeStyleDecoratorExtension extends MarkupExtension {
  /**
   * The only style the setters write to. It is only ever returned as a clone, so setters called
   * later do not reach a style already given out.
   */
  private final CollapsibleNodeStyleDecorator style = new CollapsibleNodeStyleDecorator();

  @XamlHelper
  public CollapsibleNodeStyleDecoratorExtension() {
  }

  @XamlHelper
  public final INodeStyle getWrapped() {
    return style.getWrapped();
  }

  @XamlHelper
  public final void setWrapped(INodeStyle value) {
    style.setWrapped(value);
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // Each call makes a new clone, so two uses of this extension never share one style instance.
    return style.clone();
  }
}
