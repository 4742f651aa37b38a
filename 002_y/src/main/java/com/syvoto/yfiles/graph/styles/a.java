/*
 * Renders a port by way of a node style. For each query it builds a fresh node laid out around the
 * port's current location and passes that node, together with the adapter's node style, to that
 * style's renderer, returning whatever comes back. Nothing is cached, so a moved port or a changed
 * size, offset or node style takes effect on the next query. Port styles that are not a
 * NodeStylePortStyleAdapter get the shared empty or never answers.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import javax.annotation.Nonnull;

/**
 * The renderer of a {@link NodeStylePortStyleAdapter}: it draws and tests a port as if it were a
 * node of the adapter's {@link NodeStylePortStyleAdapter#getSize() size}, centered at the port's
 * location moved by the adapter's {@link NodeStylePortStyleAdapter#getOffset() offset}, and hands
 * every request to the renderer of the adapter's node style.
 * <p>
 * Styles of another type get the empty fallbacks.
 * </p>
 */
final class a implements IPortStyleRenderer {

  /**
   * Creates a stand-in node for the port, laid out where the adapter draws it.
   */
  @Nonnull
  private static SimpleNode createNode(@Nonnull IPort port, @Nonnull NodeStylePortStyleAdapter adapter) {
    PointD location = port.getLocation();
    SizeD size = adapter.getSize();
    PointD offset = adapter.getOffset();
    SimpleNode node = new SimpleNode();
    // The size is centered on the moved location. For example, a port at (100, 50) with offset (0,
    // 10) and size 6 by 4 gives a layout at x 100+0-3 = 97 and y 50+10-2 = 58, 6 wide and 4 high.
    node.setLayout(new RectD(location.x + offset.x - size.getWidth() * 0.5,
        location.y + offset.y - size.getHeight() * 0.5, size.getWidth(), size.getHeight()));
    // The node carries the same style that is passed next to it, so a renderer that reads the
    // style from the node sees the adapter's node style.
    node.setStyle(adapter.getNodeStyle());
    return node;
  }

  @Override
  @Nonnull
  public IVisualCreator getVisualCreator(@Nonnull IPort port, @Nonnull IPortStyle style) {
    // The cast below relies on this check; any other style falls through to the empty visual
    // creator.
    if (style instanceof NodeStylePortStyleAdapter) {
      INodeStyle nodeStyle = ((NodeStylePortStyleAdapter) style).getNodeStyle();
      // The node style's own renderer decides how the port looks, and the visual creator is built
      // for this node only.
      return nodeStyle.getRenderer().getVisualCreator(createNode(port, (NodeStylePortStyleAdapter) style), nodeStyle);
    }
    return VoidVisualCreator.INSTANCE;
  }

  @Override
  @Nonnull
  public IBoundsProvider getBoundsProvider(@Nonnull IPort port, @Nonnull IPortStyle style) {
    if (style instanceof NodeStylePortStyleAdapter) {
      INodeStyle nodeStyle = ((NodeStylePortStyleAdapter) style).getNodeStyle();
      // The bounds are those of the node rectangle built above, so a nonzero offset moves them
      // away from the port location.
      return nodeStyle.getRenderer().getBoundsProvider(createNode(port, (NodeStylePortStyleAdapter) style), nodeStyle);
    }
    return IBoundsProvider.EMPTY;
  }

  @Override
  @Nonnull
  public IVisibilityTestable getVisibilityTestable(@Nonnull IPort port, @Nonnull IPortStyle style) {
    if (style instanceof NodeStylePortStyleAdapter) {
      INodeStyle nodeStyle = ((NodeStylePortStyleAdapter) style).getNodeStyle();
      return nodeStyle.getRenderer().getVisibilityTestable(createNode(port, (NodeStylePortStyleAdapter) style), nodeStyle);
    }
    return IVisibilityTestable.NEVER;
  }

  @Override
  @Nonnull
  public IHitTestable getHitTestable(@Nonnull IPort port, @Nonnull IPortStyle style) {
    if (style instanceof NodeStylePortStyleAdapter) {
      INodeStyle nodeStyle = ((NodeStylePortStyleAdapter) style).getNodeStyle();
      // Hits are tested against the node built here, so a click counts as a hit wherever the node
      // style's shape lies around the port.
      return nodeStyle.getRenderer().getHitTestable(createNode(port, (NodeStylePortStyleAdapter) style), nodeStyle);
    }
    return IHitTestable.NEVER;
  }

  @Override
  @Nonnull
  public IMarqueeTestable getMarqueeTestable(@Nonnull IPort port, @Nonnull IPortStyle style) {
    if (style instanceof NodeStylePortStyleAdapter) {
      INodeStyle nodeStyle = ((NodeStylePortStyleAdapter) style).getNodeStyle();
      return nodeStyle.getRenderer().getMarqueeTestable(createNode(port, (NodeStylePortStyleAdapter) style), nodeStyle);
    }
    return IMarqueeTestable.NEVER;
  }

  @Override
  @Nonnull
  public ILookup getContext(@Nonnull IPort port, @Nonnull IPortStyle style) {
    if (style instanceof NodeStylePortStyleAdapter) {
      INodeStyle nodeStyle = ((NodeStylePortStyleAdapter) style).getNodeStyle();
      // The context is looked up for the temporary node rather than for the port, so it answers as
      // the node style's renderer would for a node.
      return nodeStyle.getRenderer().getContext(createNode(port, (NodeStylePortStyleAdapter) style), nodeStyle);
    }
    return ILookup.EMPTY;
  }
}
