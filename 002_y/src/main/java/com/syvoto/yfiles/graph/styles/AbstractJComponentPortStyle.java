package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.view.IRenderContext;

import javax.annotation.Nonnull;
import javax.swing.JComponent;

/**
 * Base class of the port styles that draw a port with a Swing {@link JComponent} created by
 * {@link #createComponent(IRenderContext, IPort)}, in a box of the {@link #getRenderSize() render
 * size} placed at the port location moved by the {@link #getOffset() offset}.
 */
public abstract class AbstractJComponentPortStyle extends AbstractJComponentStyle implements IPortStyle
{
  /**
   * Final and set once, so clones share this renderer.
   */
  private final JComponentPortStyleRenderer renderer = new JComponentPortStyleRenderer();

  /**
   * A new style draws in a 5 by 5 box, centered on the port because the offset starts at ORIGIN.
   */
  @Nonnull
  private SizeD renderSize = new SizeD(5, 5);

  @Nonnull
  private PointD offset = PointD.ORIGIN;

  /**
   * Creates the component that shows the given port.
   */
  @Nonnull
  protected abstract JComponent createComponent(@Nonnull IRenderContext context, @Nonnull IPort port);

  /**
   * Gets the size of the box the component is drawn in.
   */
  @Nonnull
  public final SizeD getRenderSize() {
    return renderSize;
  }

  public final void setRenderSize(@Nonnull SizeD value) {
    // Checked at run time because the annotation is not; getRenderSize() never returns null.
    if (value == null) {
      throw new IllegalArgumentException("value must not be null");
    }
    this.renderSize = value;
  }

  /**
   * Gets how far the box is moved from being centered on the port location.
   */
  @Nonnull
  public final PointD getOffset() {
    return offset;
  }

  public final void setOffset(@Nonnull PointD value) {
    // Checked for the same reason; getOffset() never returns null.
    if (value == null) {
      throw new IllegalArgumentException("value must not be null");
    }
    this.offset = value;
  }

  @Nonnull
  @Override
  public JComponentPortStyleRenderer getRenderer() {
    return renderer;
  }

  @Override
  public AbstractJComponentPortStyle clone() {
    // The cast cannot fail, since Object.clone keeps the runtime class.
    return (AbstractJComponentPortStyle) super.clone();
  }
}
