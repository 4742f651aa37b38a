package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.view.IVisualCreator;

import javax.annotation.Nonnull;

/**
 * A stripe style that paints a stripe with a node style: the node style renders a node that has
 * the layout and the tag of the stripe.
 */
public class NodeStyleStripeStyleAdapter implements IStripeStyle, Cloneable
{
  /**
   * Never null: both the constructor and the setter reject null.
   */
  @Nonnull
  private INodeStyle nodeStyle;

  /**
   * Creates an adapter for a default {@link ShapeNodeStyle}.
   */
  public NodeStyleStripeStyleAdapter()
  {
    // Each adapter made this way gets its own new ShapeNodeStyle instance.
    this(new ShapeNodeStyle());
  }

  /**
   * Creates an adapter for the given node style.
   */
  public NodeStyleStripeStyleAdapter( @Nonnull INodeStyle nodeStyle )
  {
    if(nodeStyle == null)throw ExceptionHelper.createArgumentNullException("nodeStyle");
    this.nodeStyle = nodeStyle;
  }

  /**
   * Gets the node style that paints the stripes.
   */
  @Nonnull
  public final INodeStyle getNodeStyle() {
    return nodeStyle;
  }

  /**
   * Sets the node style that paints the stripes.
   */
  public final void setNodeStyle(@Nonnull INodeStyle value) {
    if(value == null)throw ExceptionHelper.createArgumentNullException("value");
    this.nodeStyle = value;
  }

  @Nonnull
  @Override
  public IStripeStyleRenderer getRenderer() {
    // One stateless renderer serves every adapter; it reads the node style from the style it is
    // handed.
    return Renderer.INSTANCE;
  }

  @Override
  public NodeStyleStripeStyleAdapter clone() {
    try {
      // The copy shares the adapted node style instance, so changing that style affects both
      // copies.
      return (NodeStyleStripeStyleAdapter) super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

  /**
   * Hands the stripe over to the renderer of the adapted node style, as a node with the stripe's
   * layout and tag.
   */
  private static final class Renderer implements IStripeStyleRenderer {
    static final Renderer INSTANCE = new Renderer();

    @Nonnull
    @Override
    public IVisualCreator getVisualCreator(@Nonnull IStripe stripe, @Nonnull IStripeStyle style) {
      // Assumes the style is a NodeStyleStripeStyleAdapter; any other style throws a
      // ClassCastException.
      INodeStyle nodeStyle = ((NodeStyleStripeStyleAdapter) style).getNodeStyle();
      return nodeStyle.getRenderer().getVisualCreator(createNode(stripe, nodeStyle), nodeStyle);
    }

    @Nonnull
    @Override
    public ILookup getContext(@Nonnull IStripe stripe, @Nonnull IStripeStyle style) {
      INodeStyle nodeStyle = ((NodeStyleStripeStyleAdapter) style).getNodeStyle();
      return nodeStyle.getRenderer().getContext(createNode(stripe, nodeStyle), nodeStyle);
    }

    /**
     * A fresh node on every call, carrying the stripe's layout and tag, so the node style sees the
     * stripe's current geometry.
     */
    private static SimpleNode createNode(IStripe stripe, INodeStyle nodeStyle) {
      SimpleNode node = new SimpleNode();
      node.setLayout(stripe.getLayout());
      node.setStyle(nodeStyle);
      node.setTag(stripe.getTag());
      return node;
    }
  }
}
