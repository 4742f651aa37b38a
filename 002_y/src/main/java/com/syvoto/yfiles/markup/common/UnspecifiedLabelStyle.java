package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.ILabelStyleRenderer;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import javax.annotation.Nonnull;

/**
 * Marks a label style that was not given in the markup of a label. {@link #UNSPECIFIED_PARAMETER}
 * does the same for the layout parameter. The element factory that creates the label in the
 * graph replaces both with the defaults of the graph; until then they draw nothing.
 */
@Deprecated
@Internal
public final class UnspecifiedLabelStyle implements ILabelStyle {
  /**
   * The placeholder style.
   */
  public static final UnspecifiedLabelStyle INSTANCE = new UnspecifiedLabelStyle();

  /**
   * The placeholder layout parameter.
   */
  public static final ILabelModelParameter UNSPECIFIED_PARAMETER = new UnspecifiedParameter();

  // Private so that INSTANCE stays the only instance.
  private UnspecifiedLabelStyle() {
  }

  @Nonnull
  @Override
  public ILabelStyleRenderer getRenderer() {
    // Every call gives the one shared renderer; it holds no state, so nothing depends on which
    // label or style asks.
    return Renderer.INSTANCE;
  }

  @Override
  public UnspecifiedLabelStyle clone() {
    // The style holds no state, so the shared instance serves as its own copy.
    return this;
  }

  /**
   * Draws nothing and is never hit.
   */
  private static final class Renderer implements ILabelStyleRenderer {
    static final Renderer INSTANCE = new Renderer();

    @Nonnull
    @Override
    public IVisualCreator getVisualCreator(@Nonnull ILabel label, @Nonnull ILabelStyle style) {
      // No visual is created, so the label stays invisible until the factory swaps in the default
      // style of the graph.
      return VoidVisualCreator.INSTANCE;
    }

    @Nonnull
    @Override
    public IBoundsProvider getBoundsProvider(@Nonnull ILabel label, @Nonnull ILabelStyle style) {
      // Empty bounds, so the placeholder claims no area of the canvas.
      return IBoundsProvider.EMPTY;
    }

    @Nonnull
    @Override
    public IVisibilityTestable getVisibilityTestable(@Nonnull ILabel label, @Nonnull ILabelStyle style) {
      // Never visible, so painting skips the label altogether.
      return IVisibilityTestable.NEVER;
    }

    @Nonnull
    @Override
    public IHitTestable getHitTestable(@Nonnull ILabel label, @Nonnull ILabelStyle style) {
      // Never hit by a click, and never caught by a marquee below, so the placeholder cannot be
      // selected.
      return IHitTestable.NEVER;
    }

    @Nonnull
    @Override
    public IMarqueeTestable getMarqueeTestable(@Nonnull ILabel label, @Nonnull ILabelStyle style) {
      return IMarqueeTestable.NEVER;
    }

    @Nonnull
    @Override
    public ILookup getContext(@Nonnull ILabel label, @Nonnull ILabelStyle style) {
      return ILookup.EMPTY;
    }

    @Nonnull
    @Override
    public SizeD getPreferredSize(@Nonnull ILabel label, @Nonnull ILabelStyle style) {
      // An empty preferred size; the model below turns it into an empty rectangle when the label
      // reports it.
      return SizeD.EMPTY;
    }
  }

  /**
   * The placeholder parameter; it supports every label.
   */
  private static final class UnspecifiedParameter implements ILabelModelParameter {
    @Nonnull
    @Override
    public ILabelModel getModel() {
      return UnspecifiedModel.INSTANCE;
    }

    @Override
    public boolean supports(@Nonnull ILabel label) {
      // Accepting every label lets the placeholder be set on any label before the factory replaces
      // it.
      return true;
    }

    @Override
    public UnspecifiedParameter clone() {
      return this;
    }
  }

  /**
   * The model of the placeholder parameter. It places the label with its preferred size at the
   * origin.
   */
  private static final class UnspecifiedModel implements ILabelModel {
    static final UnspecifiedModel INSTANCE = new UnspecifiedModel();

    @Nonnull
    @Override
    public IOrientedRectangle getGeometry(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
      // An empty preferred size gives an empty rectangle.
      SizeD size = label.getPreferredSize();
      // Math.max keeps width and height from going below 0: a preferred size of -5 by 12 gives a
      // rectangle 0 wide and 12 high at (0, 0).
      return new OrientedRectangle(0, 0, Math.max(0, size.width), Math.max(0, size.height));
    }

    @Nonnull
    @Override
    public ILabelModelParameter createDefaultParameter() {
      // The default parameter is the placeholder itself, so model and parameter point at each
      // other.
      return UNSPECIFIED_PARAMETER;
    }

    @Nonnull
    @Override
    public ILookup getContext(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
      return ILookup.EMPTY;
    }

    @Override
    public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
      // The model offers nothing by lookup; every type yields null.
      return null;
    }
  }
}
