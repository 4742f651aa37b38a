package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.Obfuscation;

import javax.annotation.Nonnull;

/**
 * A node style that shows nothing: nodes with it are invisible and cannot be hit.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@GraphML(name = "VoidNodeStyle", singletonContainers = {}, xmlNamespace = "http://www.syvoto.com/xml/yfiles-common/3.0")
public final class VoidNodeStyle implements INodeStyle {

  /**
   * The shared instance.
   */
  @Nonnull
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @GraphML(name = "Instance")
  public static final VoidNodeStyle INSTANCE = new VoidNodeStyle();

  // Private so that INSTANCE stays the only instance.
  private VoidNodeStyle() {
  }

  @Override
  @Nonnull
  public VoidNodeStyleRenderer getRenderer() {
    // The renderer holds no fields, so one instance is shared by every node with this style.
    return VoidNodeStyleRenderer.INSTANCE;
  }

  @Override
  public VoidNodeStyle clone() {
    // The style holds no state, so the shared instance serves as its own copy.
    return this;
  }
}
