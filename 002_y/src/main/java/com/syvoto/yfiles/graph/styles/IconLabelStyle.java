package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.J;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.SimpleLabel;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.graph.labelmodels.ExteriorLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.VisualGroup;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import java.awt.Image;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A label style that draws a label with a wrapped style and an icon next to it. The icon has the
 * icon size and is placed by the icon placement parameter as if it were a label of a node that
 * covers the bounds of the label (by default to the left of the label).
 */
public class IconLabelStyle implements ILabelStyle, Cloneable {
  /**
   * Each instance starts with its own DefaultLabelStyle. Clones share the wrapped style, though.
   */
  @Nonnull
  private ILabelStyle wrapped = new DefaultLabelStyle();
  @Nullable
  private Image icon;
  @Nonnull
  private ILabelModelParameter iconPlacement = ExteriorLabelModel.WEST;
  @Nonnull
  private SizeD iconSize = new SizeD(16, 16);
  private boolean autoFlippingEnabled = true;

  /**
   * Creates a style without an icon that wraps a new {@link DefaultLabelStyle}.
   */
  public IconLabelStyle() {
  }

  /**
   * Creates a style with the given icon that wraps a new {@link DefaultLabelStyle}.
   */
  public IconLabelStyle(@Nullable Image icon) {
    this.icon = icon;
  }

  /**
   * Gets the style that draws the label itself.
   */
  @Nonnull
  public final ILabelStyle getWrapped() {
    return wrapped;
  }

  public final void setWrapped(@Nonnull ILabelStyle value) {
    this.wrapped = value;
  }

  /**
   * Gets the icon image; <code>null</code> draws no icon.
   */
  @Nullable
  public final Image getIcon() {
    return icon;
  }

  public final void setIcon(@Nullable Image value) {
    this.icon = value;
  }

  /**
   * Gets the parameter that places the icon relative to the bounds of the label.
   */
  @Nonnull
  public final ILabelModelParameter getIconPlacement() {
    return iconPlacement;
  }

  public final void setIconPlacement(@Nonnull ILabelModelParameter value) {
    this.iconPlacement = value;
  }

  /**
   * Gets the size the icon is drawn with.
   */
  @Nonnull
  public final SizeD getIconSize() {
    return iconSize;
  }

  public final void setIconSize(@Nonnull SizeD value) {
    this.iconSize = value;
  }

  /**
   * Tells whether the label may be turned by half a turn so that it is not drawn upside down; this
   * is handed on with the style when it is converted for other renderers.
   */
  public final boolean isAutoFlippingEnabled() {
    return autoFlippingEnabled;
  }

  public final void setAutoFlippingEnabled(boolean value) {
    this.autoFlippingEnabled = value;
  }

  @Override
  @Nonnull
  public ILabelStyleRenderer getRenderer() {
    return Renderer.INSTANCE;
  }

  @Override
  public IconLabelStyle clone() {
    try {
      // Shallow copy: the wrapped style, icon, placement parameter and size are shared with the
      // original.
      return (IconLabelStyle) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Draws the label with the wrapped style and the icon on top; everything else (size, context,
   * tests) comes from the wrapped style, with the icon area added to the bounds and hit tests.
   */
  private static final class Renderer implements ILabelStyleRenderer {
    /**
     * Stateless and shared by all IconLabelStyle instances. All per-label data is read from the
     * label and style arguments on each call.
     */
    static final Renderer INSTANCE = new Renderer();

    /**
     * Gets the bounds of the icon for the label, or <code>null</code> when there is no icon.
     */
    @Nullable
    private static RectD getIconBounds(@Nonnull ILabel label, @Nonnull IconLabelStyle style) {
      // Without an icon there are no icon bounds. Bounds, visibility and hit tests then come from
      // the wrapped style alone.
      if (style.getIcon() == null) {
        return null;
      }
      IOrientedRectangle layout = label.getLayout();
      // The icon is placed by letting the placement parameter's label model position a throwaway
      // label on a throwaway node laid out from the label's layout.
      SimpleNode anchor = new SimpleNode();
      anchor.setLayout(J.Ą(layout));
      // The text stays empty; only the preferred size, set from the icon size below, affects the
      // geometry.
      SimpleLabel iconLabel = new SimpleLabel(anchor, "", style.getIconPlacement());
      iconLabel.setPreferredSize(style.getIconSize());
      // Recomputed on every query, so changes to the label layout, placement or icon size take
      // effect at the next call.
      IOrientedRectangle geometry = style.getIconPlacement().getModel().getGeometry(iconLabel, style.getIconPlacement());
      // A negative width or height counts as no placement, so the icon is skipped as if there were
      // none.
      if (geometry.getWidth() < 0 || geometry.getHeight() < 0) {
        return null;
      }
      return J.Ą(geometry);
    }

    @Override
    @Nonnull
    public IVisualCreator getVisualCreator(@Nonnull final ILabel label, @Nonnull ILabelStyle style) {
      // The wrapped creator is fetched once here, so a later setWrapped does not reach this
      // creator. The icon, placement and size are read inside createVisual, so changes to them do.
      final IconLabelStyle iconStyle = (IconLabelStyle) style;
      final ILabelStyle wrapped = iconStyle.getWrapped();
      final IVisualCreator wrappedCreator = wrapped.getRenderer().getVisualCreator(label, wrapped);
      return new IVisualCreator() {
        @Override
        public IVisual createVisual(@Nonnull IRenderContext context) {
          VisualGroup group = new VisualGroup();
          IVisual labelVisual = wrappedCreator.createVisual(context);
          // The wrapped style may yield no visual; the group then holds only the icon.
          if (labelVisual != null) {
            group.add(labelVisual);
          }
          RectD iconBounds = getIconBounds(label, iconStyle);
          if (iconBounds != null) {
            // Added after the label visual, so the icon is drawn on top of it.
            ImageVisual iconVisual = new ImageVisual(iconStyle.getIcon());
            iconVisual.setLocation(new PointD(iconBounds.getX(), iconBounds.getY()));
            iconVisual.setSize(new SizeD(iconBounds.getWidth(), iconBounds.getHeight()));
            group.add(iconVisual);
          }
          return group;
        }

        @Override
        public IVisual updateVisual(@Nonnull IRenderContext context, @Nullable IVisual oldVisual) {
          // Label and icon may both have changed, so the visual is built anew.
          return createVisual(context);
        }
      };
    }

    @Override
    @Nonnull
    public IBoundsProvider getBoundsProvider(@Nonnull final ILabel label, @Nonnull ILabelStyle style) {
      final IconLabelStyle iconStyle = (IconLabelStyle) style;
      final IBoundsProvider wrappedBounds = iconStyle.getWrapped().getRenderer().getBoundsProvider(label, iconStyle.getWrapped());
      return context -> {
        RectD bounds = wrappedBounds.getBounds(context);
        RectD iconBounds = getIconBounds(label, iconStyle);
        // Union of both areas. For example, label 0,0 40x20 and icon -16,2 16x16 give -16,0 56x20.
        return iconBounds != null ? RectD.add(bounds, iconBounds) : bounds;
      };
    }

    @Override
    @Nonnull
    public IVisibilityTestable getVisibilityTestable(@Nonnull final ILabel label, @Nonnull ILabelStyle style) {
      final IconLabelStyle iconStyle = (IconLabelStyle) style;
      final IVisibilityTestable wrappedTest = iconStyle.getWrapped().getRenderer().getVisibilityTestable(label, iconStyle.getWrapped());
      return (context, rectangle) -> {
        // Visible when either part is. The icon is checked only when the label part is not
        // visible.
        if (wrappedTest.isVisible(context, rectangle)) {
          return true;
        }
        RectD iconBounds = getIconBounds(label, iconStyle);
        return iconBounds != null && iconBounds.intersects(rectangle);
      };
    }

    @Override
    @Nonnull
    public IHitTestable getHitTestable(@Nonnull final ILabel label, @Nonnull ILabelStyle style) {
      final IconLabelStyle iconStyle = (IconLabelStyle) style;
      final IHitTestable wrappedTest = iconStyle.getWrapped().getRenderer().getHitTestable(label, iconStyle.getWrapped());
      return (context, location) -> {
        // A hit on the label or on the icon counts. The icon bounds are computed only when the
        // label misses.
        if (wrappedTest.isHit(context, location)) {
          return true;
        }
        RectD iconBounds = getIconBounds(label, iconStyle);
        return iconBounds != null && iconBounds.contains(location);
      };
    }

    @Override
    @Nonnull
    public IMarqueeTestable getMarqueeTestable(@Nonnull ILabel label, @Nonnull ILabelStyle style) {
      // Only the label part is tested, so a marquee that covers just the icon does not select the
      // label.
      ILabelStyle wrapped = ((IconLabelStyle) style).getWrapped();
      return wrapped.getRenderer().getMarqueeTestable(label, wrapped);
    }

    @Override
    @Nonnull
    public ILookup getContext(@Nonnull ILabel label, @Nonnull ILabelStyle style) {
      ILabelStyle wrapped = ((IconLabelStyle) style).getWrapped();
      return wrapped.getRenderer().getContext(label, wrapped);
    }

    @Override
    @Nonnull
    public SizeD getPreferredSize(@Nonnull ILabel label, @Nonnull ILabelStyle style) {
      ILabelStyle wrapped = ((IconLabelStyle) style).getWrapped();
      // The icon is not included, so it sits outside the label bounds instead of enlarging them.
      return wrapped.getRenderer().getPreferredSize(label, wrapped);
    }
  }
}
