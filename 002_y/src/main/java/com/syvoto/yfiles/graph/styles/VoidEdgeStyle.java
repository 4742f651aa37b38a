package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Obfuscation;

import javax.annotation.Nonnull;

/**
 * An edge style that shows nothing: edges with it are invisible and cannot be hit.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@GraphML(name = "VoidEdgeStyle", singletonContainers = {}, xmlNamespace = "http://www.syvoto.com/xml/yfiles-common/3.0")
public final class VoidEdgeStyle implements IEdgeStyle {

  /**
   * The shared instance.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @GraphML(name = "Instance")
  public static final VoidEdgeStyle INSTANCE = new VoidEdgeStyle();

  // Private so that INSTANCE stays the only instance.
  private VoidEdgeStyle() {
  }

  @Override
  @Nonnull
  public VoidEdgeStyleRenderer getRenderer() {
    // Every edge with this style shares the single renderer instance.
    return VoidEdgeStyleRenderer.INSTANCE;
  }

  // Returning this keeps INSTANCE the only object, so identity comparisons hold for copies too.
  @Override
  public VoidEdgeStyle clone() {
    // The style holds no state, so the shared instance serves as its own copy.
    return this;
  }
}
