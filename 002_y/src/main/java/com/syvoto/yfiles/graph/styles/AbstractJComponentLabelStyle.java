package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.view.IRenderContext;

import javax.annotation.Nonnull;
import javax.swing.JComponent;

/**
 * Base class of the label styles that draw a label with a Swing {@link JComponent} created by
 * {@link #createComponent(IRenderContext, ILabel)}.
 */
public abstract class AbstractJComponentLabelStyle extends AbstractJComponentStyle implements ILabelStyle
{
  /**
   * Final and set once, so clone() hands the same renderer instance to the copy.
   */
  private final JComponentLabelStyleRenderer renderer = new JComponentLabelStyleRenderer();

  /**
   * Auto flipping is on for a new style.
   */
  private boolean autoFlippingEnabled = true;

  /**
   * Creates the component that shows the given label.
   */
  @Nonnull
  protected abstract JComponent createComponent(@Nonnull IRenderContext context, @Nonnull ILabel label);

  /**
   * Same as {@link #createComponent(IRenderContext, ILabel)}.
   */
  @Nonnull
  final JComponent ă(@Nonnull IRenderContext context, @Nonnull ILabel label) {
    // A package-level route to the protected factory; it is final, so subclasses cannot change the
    // indirection.
    return createComponent(context, label);
  }

  /**
   * Gets whether a label that would be upside down is turned by 180 degrees to stay readable.
   */
  public final boolean isAutoFlippingEnabled() {
    return autoFlippingEnabled;
  }

  public final void setAutoFlippingEnabled(boolean value) {
    this.autoFlippingEnabled = value;
  }

  @Nonnull
  @Override
  public JComponentLabelStyleRenderer getRenderer() {
    return renderer;
  }

  @Override
  public AbstractJComponentLabelStyle clone() {
    // The cast cannot fail, since Object.clone keeps the runtime class.
    return (AbstractJComponentLabelStyle) super.clone();
  }
}
