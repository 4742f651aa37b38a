package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.view.IRenderContext;

import javax.annotation.Nonnull;
import javax.swing.JComponent;

/**
 * Base class of the node styles that draw a node with a Swing {@link JComponent} created by
 * {@link #createComponent(IRenderContext, INode)}.
 */
public abstract class AbstractJComponentNodeStyle extends AbstractJComponentStyle implements INodeStyle
{
  /**
   * Final and set once, so clone() shares this renderer with the copy.
   */
  private final JComponentNodeStyleRenderer renderer = new JComponentNodeStyleRenderer();

  /**
   * EMPTY insets keep no room from the border.
   */
  @Nonnull
  private InsetsD insets = InsetsD.EMPTY;

  /**
   * SizeD.EMPTY stands for no minimum, not for a size of zero.
   */
  @Nonnull
  private SizeD minimumSize = SizeD.EMPTY;

  /**
   * Creates the component that shows the given node.
   */
  @Nonnull
  protected abstract JComponent createComponent(@Nonnull IRenderContext context, @Nonnull INode node);

  /**
   * Same as {@link #createComponent(IRenderContext, INode)}.
   */
  @Nonnull
  final JComponent Ă(@Nonnull IRenderContext context, @Nonnull INode node) {
    return createComponent(context, node);
  }

  /**
   * Gets the insets of the node, the room its labels and, for a group, its children keep from the
   * border.
   */
  @Nonnull
  public final InsetsD getInsets() {
    return insets;
  }

  public final void setInsets(@Nonnull InsetsD value) {
    // The annotation is not enforced at run time, so null is rejected here and getInsets() never
    // returns null.
    if (value == null) {
      throw new IllegalArgumentException("value must not be null");
    }
    this.insets = value;
  }

  /**
   * Gets the smallest size the node may be given; {@link SizeD#EMPTY} for no limit.
   */
  @Nonnull
  public final SizeD getMinimumSize() {
    return minimumSize;
  }

  public final void setMinimumSize(@Nonnull SizeD value) {
    // Rejected for the same reason, keeping getMinimumSize() non-null.
    if (value == null) {
      throw new IllegalArgumentException("value must not be null");
    }
    this.minimumSize = value;
  }

  @Nonnull
  @Override
  public JComponentNodeStyleRenderer getRenderer() {
    return renderer;
  }

  @Override
  public AbstractJComponentNodeStyle clone() {
    // The cast cannot fail, since Object.clone keeps the runtime class.
    return (AbstractJComponentNodeStyle) super.clone();
  }
}
