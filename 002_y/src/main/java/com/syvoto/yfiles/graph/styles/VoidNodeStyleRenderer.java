/*
 * Gives VoidNodeStyle a renderer whose methods ignore the node and style and return shared
 * constants. So one stateless instance serves every node with that style, and repeated queries get
 * the same answers.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import javax.annotation.Nonnull;

/**
 * The renderer of {@link VoidNodeStyle}: nothing is shown, nothing is hit, and the bounds are empty.
 */
public final class VoidNodeStyleRenderer implements INodeStyleRenderer {

  /**
   * The shared instance.
   */
  public static final VoidNodeStyleRenderer INSTANCE = new VoidNodeStyleRenderer();

  /**
   * Private, so the INSTANCE above stays the only object of this class.
   */
  private VoidNodeStyleRenderer() {
  }

  @Override
  @Nonnull
  public IVisualCreator getVisualCreator(@Nonnull INode node, @Nonnull INodeStyle style) {
    return VoidVisualCreator.INSTANCE;
  }

  @Override
  @Nonnull
  public IBoundsProvider getBoundsProvider(@Nonnull INode node, @Nonnull INodeStyle style) {
    // Empty bounds, the same object for every node whatever its layout.
    return IBoundsProvider.EMPTY;
  }

  @Override
  @Nonnull
  public IVisibilityTestable getVisibilityTestable(@Nonnull INode node, @Nonnull INodeStyle style) {
    return IVisibilityTestable.NEVER;
  }

  @Override
  @Nonnull
  public IHitTestable getHitTestable(@Nonnull INode node, @Nonnull INodeStyle style) {
    return IHitTestable.NEVER;
  }

  @Override
  @Nonnull
  public IMarqueeTestable getMarqueeTestable(@Nonnull INode node, @Nonnull INodeStyle style) {
    return IMarqueeTestable.NEVER;
  }

  @Override
  @Nonnull
  public ILookup getContext(@Nonnull INode node, @Nonnull INodeStyle style) {
    return ILookup.EMPTY;
  }

  @Override
  @Nonnull
  public IShapeGeometry getShapeGeometry(@Nonnull INode node, @Nonnull INodeStyle style) {
    // Like the other queries, the shape geometry is one shared instance that does not depend on
    // the node's layout.
    return VoidShapeGeometry.INSTANCE;
  }
}
