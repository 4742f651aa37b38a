package com.syvoto.yfiles.graphml.extensions.wpf;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.styles.NodeStylePortStyleAdapter;
import com.syvoto.yfiles.graph.styles.VoidNodeStyle;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;

import javax.annotation.Nonnull;

/**
 * Markup extension for a port style that draws nothing: ports drawn with the
 * {@link VoidNodeStyle}.
 */
@XamlHelper
public final class VoidPortStyleExtension extends MarkupExtension {

  @XamlHelper
  public VoidPortStyleExtension() {
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // Each call gives a new adapter, but all of them share the one VoidNodeStyle instance; there
    // are no properties to read.
    return new NodeStylePortStyleAdapter(VoidNodeStyle.INSTANCE);
  }
}
