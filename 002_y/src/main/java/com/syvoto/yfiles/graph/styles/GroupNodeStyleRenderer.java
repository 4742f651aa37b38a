/*
 * Renders, measures and hit-tests a group node drawn from a GroupNodeStyle, with an optional tab
 * on one side, a content area, an icon and a shadow. Each get...(node, style) entry point stores
 * the style and node in the renderer's own fields, usually refreshes the cached tab geometry
 * through updateLayoutCache, and returns the renderer itself, so every answer reflects the node
 * and style set last. Drawing builds a ContentVisual whose children keep a fixed stacking order,
 * and attaches a TabState and an IconState so updateVisual can rebuild only the parts whose inputs
 * changed. Tab outlines are computed in one frame, with the width measured along the tab side, and
 * createTabTransform moves them onto the real side. Lookups hand out size, insets and interaction
 * helpers that call back into this same renderer and its shared state.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.N;
import com.syvoto.yfiles.geometry.O;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.MA;
import com.syvoto.yfiles.graph.PA;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.ImageSupport;
import com.syvoto.yfiles.utils.NA;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.$C;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.WB;
import com.syvoto.yfiles.view.input.gC;
import com.syvoto.yfiles.view.input.lA;
import com.syvoto.yfiles.view.input.qB;
import com.syvoto.yfiles.view.input.uC;

import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Internal renderer for GroupNodeStyle.
 */
public class GroupNodeStyleRenderer implements INodeStyleRenderer, IShapeGeometry,
    com.syvoto.yfiles.view.IBoundsProvider, IVisibilityTestable, IMarqueeTestable, IHitTestable, com.syvoto.yfiles.view.input.ILassoTestable, ILookup, IVisualCreator {

  /**
   * Static, so every renderer instance shares one cache of shadow images;
   * ContentVisual.createShadow asks it for images matching a corner radius.
   */
  private static final ShadowImageCache cache = new ShadowImageCache();

  ///region Properties
  private double cornerRadius;
  /**
   * Radius for the two arcs where the tab slope meets the body, set in updateLayoutCache to the
   * corner radius but at most half the tab height.
   */
  private double tabInnerRadius;
  /**
   * Node width and height as seen from the tab: updateLayoutCache swaps them for left and right
   * tabs, so the outline code can always measure the tab span along layoutWidth.
   */
  private double layoutWidth;
  private double layoutHeight;
  private double tabHeight;
  /**
   * Length of the tab along its side; equals layoutWidth for centered tabs and for NONE.
   */
  private double tabSpan;
  /**
   * tabStartX through curveY2 are outputs of updateTabGeometry, computed in the top trailing frame
   * at the start point passed to it; the square variant zeroes the arc and curve values it does
   * not use.
   */
  private double tabStartX;
  private double tabEndX;
  private double tabBottomY;
  private double arcStartX;
  private double arcStartY;
  private double arcEndX;
  private double arcEndY;
  private double curveX1;
  private double curveY1;
  private double curveX2;
  private double curveY2;
  /**
   * Cached copy of the style's tab position taken by updateLayoutCache; geometry helpers such as
   * getIconBounds, isTabless and buildOutline switch on this field rather than on the style.
   */
  private GroupNodeStyleTabPosition tabPosition = GroupNodeStyleTabPosition.NONE;

  /**
   * style and node are overwritten by every entry point below, so one renderer answers for one
   * node at a time and its results hold only until the next call sets other values.
   */
  private GroupNodeStyle style;
  private INode node;

  @Nonnull
  protected final GroupNodeStyle getStyle() {
    return style;
  }

  protected final void setStyle(@Nonnull GroupNodeStyle value) {
    style = value;
  }

  @Nonnull
  protected final INode getNode() {
    return node;
  }

  protected final void setNode(@Nonnull INode value) {
    node = value;
  }

  /**
   * Reads through the current node, so setNode must have been called first.
   */
  @Nonnull
  public final N getLayout() {
    return getNode().getLayout();
  }
  ///endregion

  ///region CreateVisual implementation
  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public IVisualCreator getVisualCreator(INode node, INodeStyle style) {
    // Any style that is not a GroupNodeStyle yields VoidVisualCreator.INSTANCE and leaves the
    // renderer's fields untouched; otherwise the cache is refreshed before the renderer is
    // returned, which updateVisual relies on because it never refreshes the cache itself.
    GroupNodeStyle groupNodeStyle = style instanceof GroupNodeStyle ? (GroupNodeStyle) style : null;
    if (groupNodeStyle != null) {
      setStyle(groupNodeStyle);
      setNode(node);
      updateLayoutCache();
      return this;
    }
    return VoidVisualCreator.INSTANCE;
  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public com.syvoto.yfiles.view.IBoundsProvider getBoundsProvider(INode node, INodeStyle style) {
    // Same pattern as getVisualCreator, falling back to IBoundsProvider.EMPTY for foreign styles.
    GroupNodeStyle groupNodeStyle = style instanceof GroupNodeStyle ? (GroupNodeStyle) style : null;
    if (groupNodeStyle != null) {
      setStyle(groupNodeStyle);
      setNode(node);
      updateLayoutCache();
      return this;
    }
    return com.syvoto.yfiles.view.IBoundsProvider.EMPTY;
  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public IHitTestable getHitTestable(INode node, INodeStyle style) {
    // The hit tests read cornerRadius, tabPosition and the tab geometry fields, which is why the
    // cache is refreshed before the renderer is handed out.
    GroupNodeStyle groupNodeStyle = style instanceof GroupNodeStyle ? (GroupNodeStyle) style : null;
    if (groupNodeStyle != null) {
      setStyle(groupNodeStyle);
      setNode(node);
      updateLayoutCache();
      return this;
    }
    return IHitTestable.NEVER;
  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style) {
    GroupNodeStyle groupNodeStyle = style instanceof GroupNodeStyle ? (GroupNodeStyle) style : null;
    if (groupNodeStyle != null) {
      setStyle(groupNodeStyle);
      setNode(node);
      updateLayoutCache();
      return this;
    }
    return IMarqueeTestable.NEVER;
  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style) {
    // No cache refresh here: isVisible goes through getVisualBounds, which needs only the layout
    // and the shadow setting.
    GroupNodeStyle groupNodeStyle = style instanceof GroupNodeStyle ? (GroupNodeStyle) style : null;
    if (groupNodeStyle != null) {
      setStyle(groupNodeStyle);
      setNode(node);
      return this;
    }
    return IVisibilityTestable.NEVER;
  }

  @Override
  public IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {
    GroupNodeStyle groupNodeStyle = style instanceof GroupNodeStyle ? (GroupNodeStyle) style : null;
    if (groupNodeStyle != null) {
      setStyle(groupNodeStyle);
      setNode(node);
      updateLayoutCache();
      return this;
    }
    return VoidShapeGeometry.INSTANCE;
  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public ILookup getContext(INode node, INodeStyle style) {
    // Also skips the cache refresh; lookup refreshes it only on the branch that returns the
    // renderer itself.
    GroupNodeStyle groupNodeStyle = style instanceof GroupNodeStyle ? (GroupNodeStyle) style : null;
    if (groupNodeStyle != null) {
      setStyle(groupNodeStyle);
      setNode(node);
      return this;
    }
    return ILookup.EMPTY;
  }

  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    // Each helper type gets a fresh object holding the current style; types are compared by
    // identity, so any other requested type falls through to the isInstance branch or to null.
    if (type == com.syvoto.yfiles.view.input.k.class) {
      return (TLookup) new SizeProvider(getStyle(), this);
    } else if (type == WB.class) {
      return (TLookup) new InsetsProvider(getStyle(), this);
    } else if (type == lA.class) {
      return (TLookup) new InteractionHandler(this);
    } else if (type == GroupNodeStyle.class) {
      return (TLookup) getStyle();
    } else if (type.isInstance(this)) {
      updateLayoutCache();
      return (TLookup) this;
    } else {
      return null;
    }
  }

  @Override
  public com.syvoto.yfiles.view.IVisual createVisual(IRenderContext context) {
    // Reads the layout once; all child shapes are built at the origin and placed by the group's
    // translate transform below.
    final N layout = getLayout();
    final double x = layout.ڊ();
    final double y = layout.ڈ();
    final double width = layout.ڛ();
    final double height = layout.ڜ();
    // A node with zero or negative width or height gets no visual at all.
    if (width <= 0 || height <= 0) return null;
    
    final double r = cornerRadius;
    final GroupNodeStyleTabPosition tabPosition = this.tabPosition;
    final double tabHeight = this.tabHeight;
    // Computed once and reused both for the content area decision and for choosing the group or
    // folder icon.
    boolean isGroupNode = isGroup(getNode());

    // create our group node container
    final ContentVisual group = new ContentVisual();

    // set a translate transform to the origin of the layout
    group.setTransform(new AffineTransform(1d, 0d, 0d, 1d, x, y));

    // create shadow shape first
    boolean showShadow = isShadowDrawingEnabled();
    // ContentVisual.setShadow always inserts the shadow at index 0, so it stays beneath the other
    // parts whatever order they are set in.
    if (showShadow) {
      com.syvoto.yfiles.view.VisualGroup shadowPath = new com.syvoto.yfiles.view.VisualGroup();
      // The shadow covers only the body below or beside the tab, because the tab strip is excluded
      // for all side tabs.
      layoutTabContainer(group, shadowPath, width, height, r);
      group.setShadow(shadowPath);
    }

    // add background behind the tab
    Paint tabPaint = getTabBackground();
    // A null tab paint means no background child; a non-null one fills the whole rounded box,
    // which also makes isTabless report true.
    if (tabPaint != null) {
      group.setTabBackground(createRectShape(width, height, r, tabPaint));
    }

    // centered tabs reuse the background shape, filled with the tab paint
    if (isCentered(tabPosition)) {
      Paint foreGroundPaint = getTabForeground();
      group.setTabForeground(createRectShape(width, height, r, foreGroundPaint));
    } else if (tabHeight > 0) {
      // all other tabs need their own outline path
      group.setTabForeground(createTabOutline());
    }

    // Group nodes always ask for the content area; folders only when the style enables it.
    boolean shouldShowFolderContent = isShowingFolderContentAreaEnabled() || isGroupNode;
    if(shouldShowFolderContent) {
      // last step is to add the content area
      group.setContentArea(createContentArea());
    }
    // Icon bounds depend on the cached tabPosition, which getVisualCreator refreshed before this
    // method could be reached.
    group.setIconVisual(createIconVisual(context, isGroupNode, getIconBounds(getIconType(isGroupNode), getIconPosition())));
    // we could also support text in the tabs, but this is not the responsibility of the style

    // make sure to save the properties we might animate
    TabState tab = new TabState();
    // Every value passed here is later compared by the TabState predicates in updateVisual, so a
    // setting left out of this call could never trigger a rebuild.
    tab.save(layout, r, tabPosition,
             tabSpan, tabHeight, getTabSlope(), getTabInset(), isTabless(), shouldShowFolderContent, showShadow);
    group.tabState = tab;

    return group;
  }

  private void layoutTabContainer(ContentVisual group, com.syvoto.yfiles.view.VisualGroup shadowPath,
                                  double width, double height, double r) {
    // Starts from the full box and cuts away the tab strip for side tabs. Example: height 100, tab
    // height 20 and TOP_LEADING give ty 20 and th 80; BOTTOM_TRAILING keeps ty 0 and only shrinks
    // th to 80.
    double tx = 0;
    double ty = 0;
    double tw = width;
    double th = height;
    if (!isTabless()) {
      final double tabHeight = this.tabHeight;
      switch (tabPosition) {
        case TOP_LEADING:
        case TOP_TRAILING:
          ty = tabHeight;
          th = height - tabHeight;
          break;
        case LEFT_LEADING:
        case LEFT_TRAILING:
          tx = tabHeight;
          tw = width - tabHeight;
          break;
        case BOTTOM_LEADING:
        case BOTTOM_TRAILING:
          th = height - tabHeight;
          break;
        case RIGHT_LEADING:
        case RIGHT_TRAILING:
          tw = width - tabHeight;
          break;
        // Centered tabs and NONE fall here and keep the whole box for the shadow.
        default:
          break;
      }
    }
    // Both branches end in createShadow, which clears the group and adds a fresh shadow visual.
    if (shadowPath.getChildren().size() > 0) {
      group.updateShadow(shadowPath, tx, ty, tw, th, r);
    } else {
      group.createShadow(shadowPath, tx, ty, tw, th, r);
    }
  }

  // the content area is a rounded rectangle inside the tab inset
  private com.syvoto.yfiles.view.ShapeVisual createContentArea() {
    // A negative tab inset is treated as zero so the content area is never larger than the node.
    double padding = Math.max(getTabInset(), 0.0);
    RectD bounds = getContentBounds(padding);
    // A node too small for the insets and the tab yields no content area; returning null makes
    // setContentArea remove the old one.
    if (bounds.width > 0 && bounds.height > 0) {
      double r = getContentCornerRadius(padding);
      RoundRectangle2D.Double path;
      // RoundRectangle2D takes the arc diameter, hence twice the radius.
      path = new RoundRectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height, 2 * r, 2 * r);

      return new com.syvoto.yfiles.view.ShapeVisual(path, null, getContentAreaBackground());
    }
    return null;
  }

  /**
   * Keeps a smaller inner rounding while never dropping to a sharp corner. Example: radius 10 with
   * padding 4 gives 6; padding 12 gives 0, raised to 2; radius 1.5 with padding 3 gives 0, raised
   * to 0.75.
   */
  private double getContentCornerRadius(double padding) {
    double r = this.cornerRadius;
    double contentRadius = Math.max(r - padding, 0.0d);
    if(r > 2) {
      contentRadius = Math.max(contentRadius, 2);
    }
    else {
      contentRadius = Math.max(contentRadius, r * 0.5d);
    }
    return contentRadius;
  }


  // constructs a round rect shape
  private com.syvoto.yfiles.view.ShapeVisual createRectShape(double w, double h, double r, Paint paint) {
    com.syvoto.yfiles.geometry.S path;
    // With no rounding, the corner points (0,0), (w,0), (w,h) and (0,h) are given in that order.
    if (r > 0) {
      // rounded rect
      path = com.syvoto.yfiles.geometry.S.ă(0d, 0d, w, h, r);
    } else {
      // poly rect
      path = new com.syvoto.yfiles.geometry.S(4);
      path.ė(0d, 0d);
      path.Ė(w, 0d);
      path.Ė(w, h);
      path.Ė(0d, h);
      path.ପ();
    }
    // The style's pen outlines every rectangle built here, including the centered tab foreground.
    return new com.syvoto.yfiles.view.ShapeVisual(path.Ą(null), getPen(), paint);
  }

  @Nullable
  protected com.syvoto.yfiles.view.IVisual createIconVisual(@Nonnull IRenderContext context, boolean isGroup, @Nonnull RectD iconBounds) {
    if (iconBounds.ڶ()) {
      return null;
    }

    GroupNodeStyleIconType iconType = getIconType(isGroup);

    // we draw the icons in "world coordinates"
    RectD layout = new RectD(0, 0, iconBounds.width, iconBounds.height);
    // Both parts are built in a local box of the icon's size at the origin; the container
    // transform set below moves them to the icon position.
    com.syvoto.yfiles.view.ShapeVisual bg = createIconBackground(layout);
    com.syvoto.yfiles.view.ShapeVisual fg = createIconGlyph(iconType, layout);

    IconVisual container = new IconVisual();
    // The background is always added before the glyph; the update path relies on that order,
    // treating child 0 as background and child 1 as glyph when both exist.
    if(bg!=null & fg!=null) {
      container.getChildren().add(bg);
      container.getChildren().add(fg);
    }
    else if(bg!=null) {
      container.getChildren().add(bg);
    }
    else if(fg!=null) {
      container.getChildren().add(fg);
    }
    // When neither part was made, for example icon type NONE with no background, the container
    // stays empty and no icon visual is returned.
    if (container.getChildren().size() > 0) {
      container.setTransform(AffineTransform.getTranslateInstance(iconBounds.ڊ(), iconBounds.ڈ()));
    } else {
      return null;
    }

    // store changeable flags
    IconState iconState = new IconState();
    // Stores whether each paint exists rather than the paints, so a later color change is applied
    // by setFill instead of a rebuild.
    iconState.update(iconType, getIconBackgroundShape(), iconBounds, getIconBackground(), getIconForeground());
    container.iconState = iconState;
    return container;
  }

  @Nonnull
  private GroupNodeStyleIconType getIconType(boolean isGroup) {
    // Group nodes use the group icon and folders the folder icon; isGroup decides which.
    return isGroup ? getGroupIcon() : getFolderIcon();
  }

  private com.syvoto.yfiles.view.ShapeVisual createIconGlyph(@Nonnull GroupNodeStyleIconType iconType, @Nonnull RectD iconBounds) {
    Paint foreground = getIconForeground();
    if (iconType != GroupNodeStyleIconType.NONE && foreground != null) {
      double size =20d; // the glyph shapes are defined in a 20x20 box
      PointD translate = new PointD(size * 0.5d, size * 0.5d);
      // Example: a 16 wide icon gives a scale of 0.8 from the 20 unit glyph box.
      double scale = iconBounds.width / size;
      double rotation = getIconRotation(iconType);

      // apply transformations to the foreground path
      com.syvoto.yfiles.geometry.K transform = new com.syvoto.yfiles.geometry.K();
      // The four steps are appended in the order glyph-box shift, scale, rotation, shift to
      // iconBounds.getCenter(); reordering them would change where and how large the glyph lands.
      transform.ā(PointD.Ļ(translate), O.APPEND);
      transform.ā(scale, scale, O.APPEND);
      transform.ā(rotation, O.APPEND);
      transform.ā(iconBounds.getCenter(), O.APPEND);

      com.syvoto.yfiles.view.ShapeVisual glyphPath = new com.syvoto.yfiles.view.ShapeVisual();
      glyphPath.setShape(KA.ā(iconType).Ą(transform));
      glyphPath.setFill(foreground);
      return glyphPath;
    }
    return null;
  }

  /**
   * Down variants get a quarter turn, left variants a half turn and up variants a negative quarter
   * turn; every other type is drawn unrotated.
   */
  private static double getIconRotation(@Nonnull GroupNodeStyleIconType iconType) {
    switch (iconType) {
      case TRIANGLE_DOWN:
      case CHEVRON_DOWN:
        return Math.PI/2d;
      case TRIANGLE_LEFT:
      case CHEVRON_LEFT:
        return Math.PI;
      case TRIANGLE_UP:
      case CHEVRON_UP:
        return -Math.PI/2d;
      default:
        return 0d;
    }
  }

  private com.syvoto.yfiles.view.ShapeVisual createIconBackground(@Nonnull RectD iconBounds) {
    GroupNodeStyleIconBackgroundShape shape = getIconBackgroundShape();
    Paint background = getIconBackground();
    if (shape != GroupNodeStyleIconBackgroundShape.NONE && background != null) {
      // create a background shape with about 5% padding to the icon glyph shape
      double pad = iconBounds.width * 0.05d;
      com.syvoto.yfiles.geometry.K transform = new com.syvoto.yfiles.geometry.K();
      // Example: a 16 wide icon gets a pad of 0.8 on both axes.
      transform.ĕ(pad, pad);

      com.syvoto.yfiles.view.ShapeVisual glyph = new com.syvoto.yfiles.view.ShapeVisual();
      Path2D glyphShape = KA.ā(shape).Ą(transform);
      // Even-odd winding lets an inner subpath of the background shape cut a hole instead of
      // filling over it.
      glyphShape.setWindingRule(Path2D.WIND_EVEN_ODD);
      glyph.setShape(glyphShape);
      glyph.setFill(background);
      return glyph;
    }
    return null;
  }

  @Nonnull
  private RectD getIconBounds(@Nonnull GroupNodeStyleIconType iconType, @Nonnull GroupNodeStyleIconPosition position) {
    // early exit for no icon
    if (iconType == GroupNodeStyleIconType.NONE) {
      return RectD.EMPTY;
    }

    // early exit for no icon size
    double size = getIconSize();
    // A zero or negative icon size behaves like no icon.
    if (size <= 0) {
      return RectD.EMPTY;
    }

    double offset = getIconOffset();
    double offsetX = offset;
    double offsetY = offset;

    // the icon position can be either leading or trailing - independent from the tab position
    double x;
    double y;
    boolean isLeading = GroupNodeStyleIconPosition.LEADING == position;
    N layout = getLayout();
    double w = layout.ڛ();
    double h = layout.ڜ();
    // The tab inset is used unclamped here, unlike in createContentArea.
    double padding = getTabInset();

    // depending on the side of the node where the tab is, the icon needs different offsets
    switch (tabPosition) {
      // Left tabs keep the icon at the left edge; leading puts it at the top, trailing at the
      // bottom.
      case LEFT:
      case LEFT_LEADING:
      case LEFT_TRAILING:
        x = padding + offsetX;
        y = isLeading ? padding + offsetY : h - padding - offsetY - size;
        return new RectD(x, y, size, size);
      // Bottom tabs keep the icon on the bottom edge; leading puts it at the left, trailing at the
      // right.
      case BOTTOM:
      case BOTTOM_LEADING:
      case BOTTOM_TRAILING:
        x = isLeading ? padding + offsetX : w - padding - offsetX - size;
        y = h - padding - offsetY - size;
        return new RectD(x, y, size, size);
      // Right tabs keep the icon at the right edge; leading puts it at the top, trailing at the
      // bottom.
      case RIGHT:
      case RIGHT_LEADING:
      case RIGHT_TRAILING:
        x = w - padding - offsetX - size;
        y = isLeading ? padding + offsetY : h - padding - offsetY - size;
        return new RectD(x, y, size, size);
      // Top tabs and NONE place the icon on the top edge. Example: width 200, inset 4, offset 2,
      // size 16 and a trailing icon give x = 200 - 4 - 2 - 16 = 178 and y = 6.
      default:
        x = isLeading ? padding + offsetX : w - padding - offsetX - size;
        y = padding + offsetY;
        return new RectD(x, y, size, size);
    }
  }

  @Nonnull
  private RectD getContentBounds(double inset) {
    // Works in node local coordinates starting at 0,0, matching the translated visual.
    N layout = getLayout();
    double w = layout.ڛ();
    double h = layout.ڜ();

    double tabHeight = this.tabHeight;
    double x = inset;
    double y = inset;
    double width = w - 2 * inset;
    double height = h - 2 * inset;

    // create bounds for the folder preview
    final GroupNodeStyleTabPosition position = this.tabPosition;
    // For NONE nothing is subtracted; the cached tabHeight is 0 in that case anyway.
    if (GroupNodeStyleTabPosition.NONE != position) {
      if (isVerticalTab(position)) {
        width -= tabHeight;
      }else {
        height -= tabHeight;
      }
    }
    // Only left and top tabs move the origin; right and bottom tabs just shorten the box. Example:
    // 200 by 100, inset 4 and TOP_LEADING with tab height 20 give (4, 24, 192, 72).
    switch (position) {
      case LEFT_LEADING:
      case LEFT_TRAILING:
      case LEFT:
        x += tabHeight;
        break;
      case TOP_LEADING:
      case TOP_TRAILING:
      case TOP:
        y += tabHeight;
        break;
      default:
        break;
    }
    return new RectD(x, y, width, height);
  }

  @Override
  public com.syvoto.yfiles.view.IVisual updateVisual(IRenderContext context, com.syvoto.yfiles.view.IVisual oldNode) {
    // Reuses the old ContentVisual when it carries a TabState; anything else, including a visual
    // made elsewhere, is rebuilt from scratch by createVisual at the end.
    ContentVisual groupNode = oldNode instanceof ContentVisual ? (ContentVisual) oldNode : null;
    if(groupNode!= null) {
      TabState tabState = groupNode.tabState;
      if(tabState != null) {
        N layout = getLayout();
        double w = layout.ڛ();
        double h = layout.ڜ();

        boolean update = false;
        boolean isGroupNode = isGroup(getNode());

        // The existing transform is reset in place, so moving a node only changes this
        // translation.
        groupNode.getTransform().setToTranslation(layout.ڊ(), layout.ڈ());

        double cornerRadius = this.cornerRadius;
        GroupNodeStyleTabPosition tabPosition = getTabPosition();
        double tabSpan = this.tabSpan;
        double tabHeight = this.tabHeight;
        boolean noTab = isTabless();
        boolean shadowEnabled = isShadowDrawingEnabled();

        // check whether the shadow needs to be rebuilt
        final boolean isBackgroundChanged = tabState.isBackgroundChanged(layout, cornerRadius, tabPosition, tabHeight, noTab, shadowEnabled);
        // Turning the shadow off removes it; otherwise an existing shadow group is refilled in
        // place and a missing one is created.
        if (isBackgroundChanged) {
          if (shadowEnabled) {
            com.syvoto.yfiles.view.VisualGroup shadowPath = groupNode.getShadow();
            if (shadowPath == null) {
              shadowPath = new com.syvoto.yfiles.view.VisualGroup();
            }
            layoutTabContainer(groupNode, shadowPath, w, h, cornerRadius);
            groupNode.setShadow(shadowPath);
          } else {
            // no shadow
            groupNode.setShadow(null);
          }
        }

        // if a tab background is rendered we can simply update the size
        Paint tabPaint = getTabBackground();
        Pen pen = getPen();
        // Without a tab paint the background child is dropped; with one, a changed size or radius
        // rebuilds the shape and anything else only swaps fill and pen.
        if (tabPaint == null) {
          groupNode.setTabBackground(null);
        } else {
          com.syvoto.yfiles.view.ShapeVisual tabBackground = groupNode.getTabBackground();
          // recreate the tab background if it is missing or the size changed
            if (tabBackground == null || tabState.isSizeChanged(layout, cornerRadius)) {
              groupNode.setTabBackground(createRectShape(w, h, cornerRadius, tabPaint));
          } else {
            tabBackground.setFill(tabPaint);
            tabBackground.setPen(pen);
          }
        }

        double tabSlope = getTabSlope();

        // check if we currently use a simple tab or the non-centered tab that consists of an outline
        boolean isTabChanged = tabState.isTabChanged(layout, cornerRadius, tabPosition, tabSpan, tabHeight, tabSlope);
        // Centered tabs redraw as a full rounded rectangle; other positions need the outline path,
        // or no foreground when the tab height is 0.
        if (isTabChanged) {
          if (isCentered(tabPosition)) {
            groupNode.setTabForeground(createRectShape(w, h, cornerRadius, getTabForeground()));
          } else {
            if (tabHeight > 0) {
              // build an outline tab shape
              groupNode.setTabForeground(createTabOutline());
            } else {
              groupNode.setTabForeground(null);
            }
          }
        } else {
          // otherwise only update the paint and pen
          com.syvoto.yfiles.view.ShapeVisual tabForeground = groupNode.getTabForeground();
          // Paint and pen are updated in place, so a color change costs no new shape.
          if (tabForeground != null) {
            tabForeground.setFill(getTabForeground());
            tabForeground.setPen(pen);
          }
        }

        boolean shouldShowFolderContent = isShowingFolderContentAreaEnabled() || isGroupNode;
        double tabInset = getTabInset();

        // check if the content rect has any changes in size or position
        update = tabState.isContentChanged(layout, cornerRadius, tabPosition, tabHeight, tabInset, shouldShowFolderContent);
        // The content area is rebuilt when its geometry or visibility changed; otherwise only its
        // fill is refreshed, which may be a normalized gradient.
        if (update) {
          if (shouldShowFolderContent) {
            groupNode.setContentArea(createContentArea());
          } else {
            groupNode.setContentArea(null);
          }
        }
        else {
          com.syvoto.yfiles.view.ShapeVisual contentArea = groupNode.getContentArea();
          if(contentArea != null) {
            contentArea.setFill(getContentAreaBackground());
          }
        }
        // The four argument createIconVisual patches the old icon container when its IconState
        // still matches.
        groupNode.setIconVisual(createIconVisual(context, isGroupNode, getIconBounds(getIconType(isGroupNode), getIconPosition()), groupNode.getIconVisual()));
        // we could also support text in the tabs, but this is not the responsibility of the style

        // make sure to always store all painting relevant settings
        tabState.save(layout, cornerRadius, tabPosition, tabSpan, tabHeight, tabSlope, tabInset,
                        noTab, shouldShowFolderContent, shadowEnabled);

        // The TabState saved just above now holds this pass's values, so the next update compares
        // against them.
        return groupNode;
      }
    }

    // create new visual if old one was not a styled group node
    return createVisual(context);
  }

  @Nullable
  protected com.syvoto.yfiles.view.IVisual createIconVisual(@Nonnull IRenderContext context, boolean isGroup,
                                                   @Nonnull RectD iconBounds,
                                                   @Nullable com.syvoto.yfiles.view.IVisual oldContainer) {
    // Only an IconVisual with an IconState can be patched; a null or foreign old container falls
    // back to a full rebuild.
    IconVisual container = oldContainer instanceof IconVisual ? (IconVisual) oldContainer : null;
    if (container != null && container.iconState != null) {
      GroupNodeStyleIconType iconType = getIconType(isGroup);
      GroupNodeStyleIconBackgroundShape shape = getIconBackgroundShape();
      Paint bg = getIconBackground();
      Paint fg = getIconForeground();
      // A changed type, background shape, size or paint presence rebuilds the icon; a moved icon
      // of the same size is only retranslated.
      if (container.iconState.isChanged(iconType, shape, iconBounds, bg, fg)) {
        return createIconVisual(context, isGroup, iconBounds);
      }else {
        container.setTransform(AffineTransform.getTranslateInstance(iconBounds.ڊ(), iconBounds.ڈ()));
        // Two children mean background at index 0 and glyph at index 1, as createIconVisual added
        // them.
        if (container.getChildren().size() == 2) {
          for (Object visual : container.getChildren()) {
            if (visual == container.getChildren().get(0)) {
              ((com.syvoto.yfiles.view.ShapeVisual) container.getChildren().get(0)).setFill(bg);
            } else if (visual == container.getChildren().get(1)) {
              ((com.syvoto.yfiles.view.ShapeVisual) container.getChildren().get(1)).setFill(fg);
            }
          }
        } else {
          // With a single child, the current shape and background paint decide whether it is the
          // background or the glyph; isChanged has already ruled out a change in shape or paint
          // presence.
          if (shape != GroupNodeStyleIconBackgroundShape.NONE && bg != null) {
            ((com.syvoto.yfiles.view.ShapeVisual) container.getChildren().get(0)).setFill(bg);
          } else {
            ((com.syvoto.yfiles.view.ShapeVisual) container.getChildren().get(0)).setFill(fg);
          }
        }
      }
      return oldContainer;
    } else {
      return createIconVisual(context, isGroup, iconBounds);
    }
  }
  ///endregion

  ///region Hit test
  @Override
  public boolean isHit(com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull PointD p) {
    // The frame-only rule applies just to group nodes whose style makes the content area hit
    // transparent; folders and other settings test the full geometry.
    if (!isContentAreaHitTransparent() || !isGroup(getNode())) {
      return isHitGeometry(p, context.getHitTestRadius());
    }

    // For the event kinds recognised below, the whole geometry still counts, so the content area
    // stays hittable for them.
    qB event = context.ع();
    if (!isFirstInput(event) && !isSecondInput(event) && !(event instanceof com.syvoto.yfiles.view.input.V)) {
      // the content area itself does not count as a hit
      return !isContentAreaHit(p, context.getHitTestRadius()) && isHitGeometry(p, context.getHitTestRadius());
    } else {
      return isHitGeometry(p, context.getHitTestRadius());
    }
  }

  private static boolean isFirstInput(qB event) {
    uC e = event instanceof uC ? (uC) event : null;
    return e != null && e.Ν();
  }

  private static boolean isSecondInput(qB event) {
    $C e = event instanceof $C ? ($C) event : null;
    return e != null && e.ɣ();
  }

  /**
   * Uses the same padding, bounds and radius as createContentArea, so the excluded region matches
   * the drawn area; the hit radius is passed negated, the opposite sign of the frame test's
   * tolerance.
   */
  private boolean isContentAreaHit(@Nonnull PointD p, double hitTestRadius) {
    double padding = Math.max(getTabInset(), 0.0d);
    RectD bounds = getContentBounds(padding);
    double r = getContentCornerRadius(padding);
    N layout = getLayout();
    PointD local = PointD.Ċ(p, com.syvoto.yfiles.geometry.b.Ą(layout));
    return isRoundedBoxHit(bounds, r, local, -hitTestRadius);
  }

  @Override
  @Nullable
  public PointD getIntersection(@Nonnull PointD inner, @Nonnull PointD outer) {
    // Tabless shapes never build the outline path; the corner radius picks between two helpers
    // that take only the layout.
    if(isTabless()) {
      double r = cornerRadius;
      return r > 0 ? com.syvoto.yfiles.geometry.F.ā(inner, outer, getLayout(), r)
              : com.syvoto.yfiles.geometry.b.Ć(getLayout()).Ĉ(inner, outer);
    }
    // Tabbed shapes use the outline path; an infinite parameter is reported as null.
    double t = getOutlinePath().Ą(inner, outer, 0);
    if (Double.isInfinite(t)) {
      return null;
    }
    return PointD.đ(inner, PointD.ē(PointD.Ċ(outer, inner), t));
  }

  @Override
  public boolean isInside(@Nonnull PointD p) {
    // Zero tolerance; the icon area also counts as inside, because isHitGeometry includes it.
    return isHitGeometry(p, 0);
  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public boolean isInBox(com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull RectD rectangle) {
    // With a transparent content area on a group node, touching the box is not enough: both layout
    // points must lie in the rectangle.
    if (!isContentAreaHitTransparent() || !isGroup(getNode())) {
      return intersectsBox(rectangle, context.getHitTestRadius());
    }
    N layout = getLayout();
    boolean contained = rectangle.ď(com.syvoto.yfiles.geometry.b.Ą(layout), 0.0d) && rectangle.ď(com.syvoto.yfiles.geometry.b.Ċ(layout), 0.0d);
    return contained;
  }

  /**
   * The cheap box test runs first; the outline path is only built when the shape has a tab
   * outline.
   */
  private boolean intersectsBox(@Nonnull RectD rectangle, double tolerance) {
    return boxIntersects(getLayout(), rectangle, tolerance) &&
           (isTabless() || intersectsOutlineBox(rectangle, tolerance));
  }

  private boolean intersectsOutlineBox(@Nonnull RectD rectangle, double tolerance) {
    return getOutlinePath().ā(rectangle, tolerance);
  }

  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public final boolean isInPath(com.syvoto.yfiles.view.input.IInputModeContext context, com.syvoto.yfiles.geometry.GeneralPath selection) {
    // Reuses the selection when it is already an S, otherwise builds a new S from it.
    com.syvoto.yfiles.geometry.S path = selection instanceof com.syvoto.yfiles.geometry.S ? (com.syvoto.yfiles.geometry.S) selection : new com.syvoto.yfiles.geometry.S(selection);
    if (!isContentAreaHitTransparent() || !isGroup(getNode())) {
      return intersectsPath(path, context.getHitTestRadius());
    }
    N layout = getLayout();
    // With a transparent content area, the path must contain the top left corner with tolerance
    // 0.5 and its outline must not meet the node bounds, so the whole node lies inside the path.
    boolean contains = path.Ě(com.syvoto.yfiles.geometry.b.Ą(layout), 0.5d) && !path.Ą(com.syvoto.yfiles.geometry.b.Ć(layout), 0.5d);
    return contains;
  }

  private boolean intersectsPath(com.syvoto.yfiles.geometry.S path, double tolerance) {
    // Box test first, then the outline only for shapes with a tab outline, mirroring
    // intersectsBox.
    return path.ā(getLayout(), tolerance) &&
           (isTabless() || outlineIntersectsPath(path, tolerance));
  }

  private boolean outlineIntersectsPath(com.syvoto.yfiles.geometry.S path, double tolerance) {
    return getOutlinePath().ă(path, tolerance);
  }

  /**
   * Builds into the shared scratchPath, so the returned object is overwritten by the next outline
   * build or createTabOutline call; callers use it at once and do not keep it.
   */
  private com.syvoto.yfiles.geometry.S getOutlinePath() {
    final N layout = getLayout();
    com.syvoto.yfiles.geometry.S outlineShape = scratchPath;
    buildOutline(outlineShape, layout.ڊ(), layout.ڈ());
    return outlineShape;
  }
  ///endregion

  ///region Other region
  @Override
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public boolean isVisible(com.syvoto.yfiles.view.ICanvasContext context, @Nonnull RectD rectangle) {
    // Uses the shadow-padded bounds, so a node whose shadow alone enters the rectangle still
    // counts as visible.
    return boxIntersects(getVisualBounds(), rectangle, 0.0d);
  }

  @Override
  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  public RectD getBounds(com.syvoto.yfiles.view.ICanvasContext context) {
    return getVisualBounds();
  }

  @Nonnull
  private RectD getVisualBounds() {
    // The padding of 16 is added to width and height only, so the bounds grow to the right and
    // downward. Example: a 100 by 60 node with a shadow reports 116 by 76.
    double padding = isShadowDrawingEnabled() ? 16 : 0;
    N layout = getLayout();
    return new RectD(layout.ڊ(), layout.ڈ(), layout.ڛ() + padding, layout.ڜ() + padding);
  }

  @Override
  public com.syvoto.yfiles.geometry.S getOutline() {
    N layout = getLayout();
    // Tabless shapes are built straight from the layout and radius; others are built into a new S
    // rather than scratchPath, so this outline is not shared with later builds.
    if (isTabless()) {
      double r = cornerRadius;
      if (r > 0) {
        return com.syvoto.yfiles.geometry.S.ă(layout.ڊ(), layout.ڈ(), layout.ڛ(), layout.ڜ(), r);
      } else {
        com.syvoto.yfiles.geometry.S polyBorder = new com.syvoto.yfiles.geometry.S(4);
        polyBorder.ā(layout, false);
        return polyBorder;
      }
    }

    com.syvoto.yfiles.geometry.S border = new com.syvoto.yfiles.geometry.S(16);
    buildOutline(border, layout.ڊ(), layout.ڈ());
    return border;
  }

  /**
   * Must run before any outline, hit or icon placement code, since those read the fields set at
   * its end rather than the style.
   */
  protected void updateLayoutCache() {
    N layout = getLayout();
    double w = layout.ڛ();
    double h = layout.ڜ();

    // check if we have to invert the layout because we have a vertical tab position
    GroupNodeStyleTabPosition position = getTabPosition();
    // After the swap, w is the length of the side carrying the tab and h the depth across it.
    if (isVerticalTab(position)) {
      double t = w;
      w = h;
      h = t;
    }

    boolean noTab = GroupNodeStyleTabPosition.NONE == position;
    boolean centered = isCentered(position);

    // calculate the tab width
    double tabWidth = Math.max(getTabWidth(), 0d);

    // calculate the tab height
    double tabHeight = noTab ? 0d : Math.max(Math.min(getTabHeight(), h), 0d);

    // adjust corner radius in case it is too large to be drawn
    double r = getCornerRadius();
    // Centered tabs only limit the radius to half the shorter side. Other tabs also limit it by
    // half the body depth below the tab, a quarter of the span side and half the tab width.
    // Example: 100 by 60, tab height 20, tab width 50, radius 10 gives min(10, 20, 25, 25) = 10.
    if (centered) {
      // adjust corner radius in respect to the node size, if the tab would not add restrictions
      r = Math.max(Math.min(r, Math.min(w, h)*0.5d), 0d);
    } else {
      r = Math.max(Math.min(Math.min(Math.min(r, (h - tabHeight) * 0.5d), w * 0.25d), tabWidth * 0.5d), 0d);
    }
    // calculate the tab inner radius, which is the radius used when drawing the outline/fill/quad
    double innerCurveRadius = r;
    // The inner radius never exceeds half the tab height; example radius 10 with tab height 12
    // gives 6.
    if (tabHeight > 0) {
      innerCurveRadius = Math.min(r, tabHeight * 0.5d);
    }

    // calculate the tab span
    double tabSpan;
    // Continuing the example: the span is max(50, 10 + 10) = 50, then capped at 100 - 10 - 10 =
    // 80, so it stays 50.
    if ((noTab) || centered) {
      tabSpan = w;
    } else {
      // adjust tab width for rounded tabs, so the minimum width is similar to simple tabs
      // use either specified width or minimum size (whatever is bigger)
      tabSpan = Math.max(tabWidth, r + innerCurveRadius);
      // limit the width so the tab does not overlap the starting corner
      tabSpan = Math.min(tabSpan, w - r - innerCurveRadius);
    }

    // store all changed values
    this.cornerRadius = r;
    // Written together at the end; from here on the geometry helpers switch on the cached
    // tabPosition, not on the style.
    this.tabInnerRadius = innerCurveRadius;
    this.tabHeight = tabHeight;
    this.tabSpan = tabSpan;
    this.tabPosition = position;
    this.layoutWidth = w;
    this.layoutHeight = h;
  }

  // computes the tab area of the given node, optionally reduced by the tab inset and the icon space
  @Deprecated
  @com.syvoto.yfiles.utils.Internal
  public final com.syvoto.yfiles.geometry.H getTabRectangle(
          INode node, GroupNodeStyle style,
          boolean applyTabInset, boolean includeIconSpace)
  {
    // adjust the style to retrieve the other tab settings
    this.setStyle(style);
    // Overwrites the shared style, node and cache, and also computes tab geometry at offset 0,0 so
    // tabEndX is relative to the node's own edge.
    setNode(node);
    updateLayoutCache();
    updateTabGeometry(0d, 0d);
    final N layout = getLayout();

    // The inset trims both ends of the range, and labelHeight below is the tab height minus one
    // inset.
    double inset = applyTabInset ? getTabInset() : 0d;
    double span = tabSpan;
    double height = this.tabHeight;
    double tabEnd = this.tabEndX;

    GroupNodeStyleIconPosition iconPosition = getIconPosition();
    boolean isLeadingIconPosition = GroupNodeStyleIconPosition.LEADING == iconPosition;
    boolean isTrailingIconPosition = GroupNodeStyleIconPosition.TRAILING == iconPosition;

    // Icon bounds are in node local coordinates, matching the start and end values computed here.
    RectD iconRect = getIconBounds(isGroup(node) ? getGroupIcon() : getFolderIcon(), iconPosition);
    boolean hasIcon = !iconRect.ڶ();
    // Leading or trailing icon positions only matter when an icon is really there.
    isLeadingIconPosition &= hasIcon;
    isTrailingIconPosition &= hasIcon;
    double labelHeight = height - inset;

    double w = layout.ڛ();
    double h = layout.ڜ();
    double start;
    double end;

    switch (tabPosition) {
      // Example for width 100, span 50, tab end 40, inset 2 and no icon: with includeIconSpace,
      // TOP_LEADING spans 2 to 48 and TOP_TRAILING 52 to 98; without it, they span 62 to 98 and 2
      // to 38.
      case TOP_LEADING:
        if (includeIconSpace) {
          start = (isLeadingIconPosition ? iconRect.ڵ() : 0d) + inset;
          end = (isTrailingIconPosition ? Math.min(iconRect.x, span) : span) - inset;
        } else {
          start = (isLeadingIconPosition ? Math.max(iconRect.ڵ(), w - tabEnd) : w - tabEnd) + inset;
          end = (isTrailingIconPosition ? iconRect.x : w) - inset;
        }
        return new com.syvoto.yfiles.geometry.Q(layout.ڊ() + start, layout.ڈ() + height,
                Math.max(end - start, 0d), labelHeight, 0d, -1d);
      case TOP_TRAILING:
        if (includeIconSpace) {
          start = (isLeadingIconPosition ? Math.max(iconRect.ڵ(), w - span) : w - span) + inset;
          end = (isTrailingIconPosition ? iconRect.x : w) - inset;
        } else {
          start = (isLeadingIconPosition ? iconRect.ڵ() : 0d) + inset;
          end = (isTrailingIconPosition ? Math.min(iconRect.x, tabEnd) : tabEnd) - inset;
        }
        return new com.syvoto.yfiles.geometry.Q(layout.ڊ() + start, layout.ڈ() + height,
                Math.max(end - start, 0d), labelHeight, 0d, -1d);
      // Left and right tabs measure start and end along the node height h, comparing against
      // iconRect.y instead of iconRect.x.
      case LEFT_LEADING:
        if (includeIconSpace) {
          start = (isLeadingIconPosition ? iconRect.ڲ() : 0d) + inset;
          end = (isTrailingIconPosition ? Math.min(iconRect.y, span) : span) - inset;
        } else {
          start = (isLeadingIconPosition ? Math.max(iconRect.ڲ(), h - tabEnd) : h - tabEnd) + inset;
          end = (isTrailingIconPosition ? iconRect.y : h) - inset;
        }
        // For left tabs the second coordinate is layout y plus end and the last two arguments are
        // -1 and 0; top and bottom tabs pass 0 and -1, right tabs 1 and 0.
        return new com.syvoto.yfiles.geometry.Q(layout.ڊ() + height, layout.ڈ() + end,
                Math.max(end - start, 0d), labelHeight, -1d, 0d);
      case LEFT_TRAILING:
        if (includeIconSpace) {
          start = (isLeadingIconPosition ? Math.max(iconRect.ڲ(), h - span) : h - span) + inset;
          end = (isTrailingIconPosition ? iconRect.y : h) - inset;
        } else {
          start = (isLeadingIconPosition ? iconRect.ڲ() : 0d) + inset;
          end = (isTrailingIconPosition ? Math.min(iconRect.y, tabEnd) : tabEnd) - inset;
        }
        return new com.syvoto.yfiles.geometry.Q(layout.ڊ() + height, layout.ڈ() + end,
                Math.max(end - start, 0d), labelHeight, -1d, 0d);
      case BOTTOM_LEADING:
        if (includeIconSpace) {
          start = (isLeadingIconPosition ? iconRect.ڵ() : 0d) + inset;
          end = (isTrailingIconPosition ? Math.min(iconRect.x, span) : span) - inset;
        } else {
          start = (isLeadingIconPosition ? Math.max(iconRect.ڵ(), w - tabEnd) : w - tabEnd) + inset;
          end = (isTrailingIconPosition ? iconRect.x : w) - inset;
        }
        return new com.syvoto.yfiles.geometry.Q(layout.ڊ() + start, layout.ڈ() + h - inset,
                Math.max(end - start, 0d), labelHeight, 0d, -1d);
      case BOTTOM_TRAILING:
        if (includeIconSpace) {
          start = (isLeadingIconPosition ? Math.max(iconRect.ڵ(), w - span) : w - span) + inset;
          end = (isTrailingIconPosition ? iconRect.x : w) - inset;
        } else {
          start = (isLeadingIconPosition ? iconRect.ڵ() : 0d) + inset;
          end = (isTrailingIconPosition ? Math.min(iconRect.x, tabEnd) : tabEnd) - inset;
        }
        return new com.syvoto.yfiles.geometry.Q(layout.ڊ() + start, layout.ڈ() + h - inset,
                Math.max(end - start, 0d), labelHeight, 0d, -1d);
      // Centered positions have no span, so the range runs across the whole side minus icon and
      // inset.
      case BOTTOM:
        start = (isLeadingIconPosition ? iconRect.ڵ() : 0d) + inset;
        end = (isTrailingIconPosition ? iconRect.x : w) - inset;
        return new com.syvoto.yfiles.geometry.Q(layout.ڊ() + start, layout.ڈ() + h - inset,
                Math.max(end - start, 0d), labelHeight, 0d, -1d);
      case LEFT:
        start = (isLeadingIconPosition ? iconRect.ڲ() : 0d) + inset;
        end = (isTrailingIconPosition ? iconRect.y : h) - inset;
        return new com.syvoto.yfiles.geometry.Q(layout.ڊ() + height, layout.ڈ() + end,
                Math.max(end - start, 0d), labelHeight, -1d, 0d);
      case RIGHT_LEADING:
        if (includeIconSpace) {
          start = (isLeadingIconPosition ? iconRect.ڲ() : 0d) + inset;
          end = (isTrailingIconPosition ? Math.min(iconRect.y, span) : span) - inset;
        } else {
          start = (isLeadingIconPosition ? Math.max(iconRect.ڲ(), h - tabEnd) : h - tabEnd) + inset;
          end = (isTrailingIconPosition ? iconRect.y : h) - inset;
        }
        return new com.syvoto.yfiles.geometry.Q(layout.ڊ() + w - height, layout.ڈ() + start,
                Math.max(end - start, 0d), labelHeight, 1d, 0d);
      case RIGHT_TRAILING:
        if (includeIconSpace) {
          start = (isLeadingIconPosition ? Math.max(iconRect.ڲ(), h - span) : h - span) + inset;
          end = (isTrailingIconPosition ? iconRect.y : h) - inset;
        } else {
          start = (isLeadingIconPosition ? iconRect.ڲ() : 0d) + inset;
          end = (isTrailingIconPosition ? Math.min(iconRect.y, tabEnd) : tabEnd) - inset;
        }
        return new com.syvoto.yfiles.geometry.Q(layout.ڊ() + w - height, layout.ڈ() + start,
                Math.max(end - start, 0d), labelHeight, 1d, 0d);
      case RIGHT:
        start = (isLeadingIconPosition ? iconRect.ڲ() : 0d) + inset;
        end = (isTrailingIconPosition ? iconRect.y : h) - inset;
        return new com.syvoto.yfiles.geometry.Q(layout.ڊ() + w - height, layout.ڈ() + start,
                Math.max(end - start, 0d), labelHeight, 1d, 0d);
      case TOP:
        start = (isLeadingIconPosition ? iconRect.ڵ() : 0d) + inset;
        end = (isTrailingIconPosition ? iconRect.x : w) - inset;
        return new com.syvoto.yfiles.geometry.Q(layout.ڊ() + start, layout.ڈ() + height,
                Math.max(end - start, 0d), labelHeight, 0d, -1d);
      // NONE uses the full height minus two insets as the rectangle height instead of labelHeight.
      default:
        start = (isLeadingIconPosition ? iconRect.ڵ() : 0d) + inset;
        end = (isTrailingIconPosition ? iconRect.x : w) - inset;
        return new com.syvoto.yfiles.geometry.Q(layout.ڊ() + start, layout.ڈ() + h - inset,
                Math.max(end - start, 0d), h - inset * 2d, 0d, -1d);
    }
  }

  @Nonnull
  private SizeD getPreferredSize(INode node, GroupNodeStyle style) {
    // Resets the shared style, node and cache, so calling it through SizeProvider changes what the
    // renderer answers afterwards.
    setStyle(style);
    setNode(node);
    updateLayoutCache();

    GroupNodeStyleTabPosition position = tabPosition;
    if (position == GroupNodeStyleTabPosition.NONE) {
      return getIconOnlySize(node);
    } else {
      return getTabPreferredSize(node, position);
    }
  }

  @Nonnull
  private SizeD getIconOnlySize(INode node) {
    // Example: icon size 16, offset 2 and inset 4 give 16 + 2 + 8 = 26 in both directions; without
    // an icon the result is 0 by 0.
    double size = Math.max(getIconSize(), 0);
    boolean isGroupNode = isGroup(node);
    if (getIconType(isGroupNode) != GroupNodeStyleIconType.NONE && size > 0) {
      double padding = Math.max(getTabInset(), 0d);
      double offset = Math.max(size + getIconOffset(), 0d);
      size = offset + padding * 2;
      return new SizeD(size, size);
    }
    return new SizeD(0d, 0d);
  }

  @Nonnull
  private SizeD getTabPreferredSize(INode node, @Nonnull GroupNodeStyleTabPosition tabPosition) {
    // Relies on tabSpan and tabHeight cached by getPreferredSize just before, while the radius is
    // read fresh from the style.
    double tabSlope = Math.max(getTabSlope(), 0d);
    double inset = Math.max(getTabInset(), 0d);
    double tabSpan = this.tabSpan;
    double tabHeight = this.tabHeight;
    double r = Math.max(getCornerRadius(), 0);
    // Mirrors updateLayoutCache's radius plus inner radius, but is at least the inset.
    double capSize = Math.max(inset, r+Math.min(r, tabHeight*0.5d));

    // use insets in case of a centered tab
    boolean isCentered = isCentered(tabPosition);
    // Example for a top trailing tab with slope 0.5, inset 4, span 50, height 20 and radius 10:
    // capSize is max(4, 10 + 10) = 20, so spanSize is 50 + 10 + 20 = 80 and tabSize is 28.
    double spanSize = isCentered
                              ? 2*inset
                              : Math.max(tabSpan, inset) + (tabSlope * tabHeight) + capSize;
    double tabSize = tabHeight + 2*inset;

    double iconSize = getIconSize();
    boolean isGroupNode = isGroup(node);
    if (getIconType(isGroupNode) != GroupNodeStyleIconType.NONE && iconSize > 0) {
      // the icon fits into the cap if the tab is centered or icon and tab are on the same side
      boolean iconFitsInCap = isCentered || isLeadingSide(tabPosition) == (getIconPosition() == GroupNodeStyleIconPosition.LEADING);
      // Continuing with a trailing icon of size 16 and offset 2: tab and icon sides match,
      // iconSize becomes 18 and iconCapSize 26, so the result stays 80 by 28; an icon on the other
      // side adds 18 to the span instead, giving 98.
      iconSize = Math.max(iconSize + getIconOffset(), 0);
      double iconCapSize = iconSize + inset*2;
      spanSize = iconFitsInCap ? Math.max(spanSize, iconCapSize) : Math.max(spanSize, inset*2) + iconSize;
      tabSize = Math.max(tabSize, iconCapSize);
    }
    // Vertical tabs swap the pair, because spanSize runs along the tab side.
    return isVerticalTab(tabPosition) ? new SizeD(tabSize, spanSize) : new SizeD(spanSize, tabSize);
  }

  @SuppressWarnings("SuspiciousNameCombination")
  @Nonnull
  private InsetsD getContentInsets(INode node, GroupNodeStyle style) {
    setStyle(style);
    setNode(node);
    // Does not refresh the cache and reads the tab height from the style, clamped only at zero,
    // rather than the cached value that is limited to the node size.
    InsetsD insets = getContentAreaInsets();
    double inset = getTabInset();
    GroupNodeStyleTabPosition position = getTabPosition();
    double tabHeight = GroupNodeStyleTabPosition.NONE == position ? 0d : Math.max(getTabHeight(), 0d);
    switch (position) {
    case LEFT_LEADING:
    case LEFT_TRAILING:
    case LEFT:
      // Example: zero content insets, tab inset 4, tab height 20 and a left tab give 24 for the
      // left value and 4 for the other three.
      return InsetsD.ć(insets.left + inset + tabHeight, insets.top + inset, insets.right + inset, insets.bottom + inset);
    case TOP_LEADING:
    case TOP_TRAILING:
    case TOP:
      return InsetsD.ć(insets.left + inset, insets.top + inset + tabHeight, insets.right + inset, insets.bottom + inset);
    case RIGHT_LEADING:
    case RIGHT_TRAILING:
    case RIGHT:
      return InsetsD.ć(insets.left + inset, insets.top + inset, insets.right + inset + tabHeight, insets.bottom + inset);
    case BOTTOM_LEADING:
    case BOTTOM_TRAILING:
    case BOTTOM:
      return InsetsD.ć(insets.left + inset, insets.top + inset, insets.right + inset, insets.bottom + inset + tabHeight);
    case NONE:
    default:
      return InsetsD.ć(insets.left + inset, insets.top + inset, insets.right + inset, insets.bottom + inset);
    }
  }

  /**
   * lookup hands out InteractionHandler without refreshing the cache, so the position is read from
   * the style before getIconBounds switches on it; only the icon counts as a hit here.
   */
  private boolean isTabHit(@Nonnull com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull PointD p) {
    // before we can check geometry stuff, we need to find the current tab position
    tabPosition = getTabPosition();
    return isIconHit(p, context.getHitTestRadius());
  }

  private boolean isIconHit(@Nonnull PointD p, double tolerance) {
    // An icon with neither paint draws nothing and cannot be hit.
    boolean hasContent = getIconBackground() != null || getIconForeground() != null;
    return hasContent && getIconBounds(getIconType(isGroup(getNode())), getIconPosition())
            .ď(PointD.Ċ(p, com.syvoto.yfiles.geometry.b.Ą(getLayout())), tolerance);
  }

  private void handleIconAction(@Nonnull com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull PointD location) {
    gC.ĝ.Ă(getNode(), context.getCanvasComponent());
  }

  ///endregion
  ///region StyleProperty helper

  /**
   * Gets the inset of the node content area.
   * <p>
   * The content area inset is the area reserved between the border of the node and the content area.
   * </p>
   * @return the inset for the content space.
   */
  @Nonnull
  protected InsetsD getContentAreaInsets() {
    return getStyle().getContentAreaInsets();
  }

  /**
   * Refer to {@link GroupNodeStyle#getCornerRadius()} getter.
   * @return the value returned by the style.
   */
  protected double getCornerRadius() {
    return getStyle().getCornerRadius();
  }

  /**
   * Refer to {@link GroupNodeStyle#getTabInset()} getter.
   * @return the value returned by the style.
   */
  protected double getTabInset() {
    return getStyle().getTabInset();
  }

  /**
   * Refer to {@link GroupNodeStyle#getTabWidth()} getter.
   * @return the value returned by the style.
   */
  protected double getTabWidth() {
    return getStyle().getTabWidth();
  }

  /**
   * Refer to {@link GroupNodeStyle#getTabHeight()} getter.
   * @return the value returned by the style.
   */
  protected double getTabHeight() {
    return getStyle().getTabHeight();
  }

  /**
   * Refer to {@link GroupNodeStyle#getTabSlope()} getter.
   * @return the value returned by the style.
   */
  protected double getTabSlope() {
    return getStyle().getTabSlope();
  }

  /**
   * Refer to {@link GroupNodeStyle#getTabPosition()} getter.
   * @return the value returned by the style.
   */
  @Nonnull
  protected GroupNodeStyleTabPosition getTabPosition() {
    return getStyle().getTabPosition();
  }

  /**
   * Refer to {@link GroupNodeStyle#getTabBackgroundPaint()} getter.
   * @return the value returned by the style.
   */
  @Nullable
  protected Paint getTabBackgroundPaint() {
    return getStyle().getTabBackgroundPaint();
  }

  @Nullable
  private Paint getTabBackground() {
    // Tab paints are normalized against the node box and icon paints against the icon box; see
    // getPaintBounds.
    return normalizePaint(getTabBackgroundPaint(), false);
  }

  /**
   * Refer to {@link GroupNodeStyle#getContentAreaPaint()} getter.
   * @return the value returned by the style.
   */
  @Nullable
  protected Paint getContentAreaPaint() {
    return getStyle().getContentAreaPaint();
  }

  @Nullable
  private Paint getContentAreaBackground() {
    Paint paint = getContentAreaPaint();
    // Content gradients use the content bounds and a separate helper, unlike normalizePaint.
    if (isNormalizingGradientsEnabled() && paint instanceof MultipleGradientPaint) {
      return NA.ā((MultipleGradientPaint) paint,
                                                  getContentBounds(Math.max(getTabInset(), 0.0d)));
    }
    return paint;
  }

  /**
   * Refer to {@link GroupNodeStyle#getTabPaint()} getter.
   * @return the value returned by the style.
   */
  @Nullable
  protected Paint getTabPaint() {
    return getStyle().getTabPaint();
  }

  @Nullable
  private Paint getTabForeground() {
    return normalizePaint(getTabPaint(), false);
  }

  /**
   * Refer to {@link GroupNodeStyle#getPen()} getter.
   * @return the value returned by the style.
   */
  @Nullable
  protected Pen getPen() {
    return getStyle().getPen();
  }

  /**
   * Refer to {@link GroupNodeStyle#isShadowDrawingEnabled()} getter.
   * @return the value returned by the style.
   */
  protected boolean isShadowDrawingEnabled() {
    return getStyle().isShadowDrawingEnabled();
  }

  /**
   * Refer to {@link GroupNodeStyle#getIconBackgroundPaint()} getter.
   * @return the value returned by the style.
   */
  @Nullable
  protected Paint getIconBackgroundPaint() {
    return getStyle().getIconBackgroundPaint();
  }

  @Nullable
  private Paint getIconBackground() {
    return normalizePaint(getIconBackgroundPaint(), true);
  }

  /**
   * Refer to {@link GroupNodeStyle#getIconForegroundPaint()} getter.
   * @return the value returned by the style.
   */
  @Nullable
  protected Paint getIconForegroundPaint() {
    return getStyle().getIconForegroundPaint();
  }

  @Nullable
  private Paint getIconForeground() {
    return normalizePaint(getIconForegroundPaint(), true);
  }

  /**
   * Refer to {@link GroupNodeStyle#getIconBackgroundShape()} getter.
   * @return the value returned by the style.
   */
  @Nonnull
  protected GroupNodeStyleIconBackgroundShape getIconBackgroundShape() {
    return getStyle().getIconBackgroundShape();
  }

  /**
   * Refer to {@link GroupNodeStyle#getGroupIcon()} getter.
   * @return the value returned by the style.
   */
  @Nonnull
  protected GroupNodeStyleIconType getGroupIcon() {
    return getStyle().getGroupIcon();
  }

  /**
   * Refer to {@link GroupNodeStyle#getFolderIcon()} getter.
   * @return the value returned by the style.
   */
  @Nonnull
  protected GroupNodeStyleIconType getFolderIcon() {
    return getStyle().getFolderIcon();
  }

  /**
   * Refer to {@link GroupNodeStyle#getIconPosition()} getter.
   * @return the value returned by the style.
   */
  @Nonnull
  protected GroupNodeStyleIconPosition getIconPosition() {
    return getStyle().getIconPosition();
  }

  /**
   * Refer to {@link GroupNodeStyle#getIconSize()} getter.
   * @return the value returned by the style.
   */
  protected double getIconSize() {
    return getStyle().getIconSize();
  }

  /**
   * Refer to {@link GroupNodeStyle#getIconOffset()} getter.
   * @return the value returned by the style.
   */
  protected double getIconOffset() {
    return getStyle().getIconOffset();
  }

  /**
   * Refer to {@link GroupNodeStyle#isContentAreaHitTransparent()} getter.
   * @return the value returned by the style.
   */
  protected boolean isContentAreaHitTransparent() {
    return getStyle().isContentAreaHitTransparent();
  }

  /**
   * Refer to {@link GroupNodeStyle#isShowingFolderContentAreaEnabled()} getter.
   * @return the value returned by the style.
   */
  protected boolean isShowingFolderContentAreaEnabled() {
    return getStyle().isShowingFolderContentAreaEnabled();
  }

  ///endregion

  private boolean isHitGeometry(@Nonnull PointD p, double tolerance) {
    // By Java precedence this reads (box and (tabless or outline)) or icon, so an icon hit counts
    // on its own.
    return isRoundedBoxHit(getLayout(), cornerRadius, p, tolerance) &&
           (isTabless() || isOutlineHit(p, tolerance)) || isIconHit(p, tolerance);
  }

  /**
   * A radius of 0 or less skips the radius-based test and passes the layout's four values and the
   * point to the other helper.
   */
  private static boolean isRoundedBoxHit(N layout, double r, @Nonnull PointD p, double tolerance) {
    return r > 0 ? com.syvoto.yfiles.geometry.F.ā(p, layout, r, tolerance)
          : com.syvoto.yfiles.geometry.b.ā(layout.ڊ(), layout.ڈ(), layout.ڛ(), layout.ڜ(), p.x, p.y, tolerance);
  }

  // the whole layout box counts as outline if a tab background is painted or the tab spans a whole side
  private boolean isTabless() {
    // A tab background fills the whole box, so hit tests and the shadow treat the node as the full
    // box.
    if(getTabBackground()!=null){
      return true;
    }
    switch (tabPosition) {
      case TOP:
      case LEFT:
      case RIGHT:
      case BOTTOM:
      case NONE:
        return true;
      default:
        return false;
    }
  }

  private boolean isOutlineHit(@Nonnull PointD p, double tolerance) {
    // Either of the two tests on the outline is enough for a hit.
    com.syvoto.yfiles.geometry.S shape = getOutlinePath();
    return shape.Ě(p, tolerance)
           || shape.ę(p, tolerance);
  }

  private static boolean boxIntersects(N layout, @Nonnull RectD rectangle, double tolerance) {
    // The rectangle is grown by the tolerance on every side first; example tolerance 2 turns a 10
    // by 10 rectangle at (5,5) into 14 by 14 at (3,3).
    return com.syvoto.yfiles.geometry.b.Ă(layout.ڊ(), layout.ڈ(), layout.ڛ(), layout.ڜ(),
                                                          rectangle.x - tolerance,
                                                          rectangle.y - tolerance,
                                                          rectangle.width + 2 * tolerance,
                                                          rectangle.height + 2 * tolerance);
  }

  private com.syvoto.yfiles.view.ShapeVisual createTabOutline() {
      // Built at 0,0 because the ContentVisual's transform already moves everything to the layout
      // origin.
      Pen tabPen = getPen();
      buildOutline(scratchPath, 0d, 0d);
      return new com.syvoto.yfiles.view.ShapeVisual(scratchPath.Ą(null), tabPen, getTabForeground());
  }

  private void buildOutline(com.syvoto.yfiles.geometry.S tabOutline, double startX, double startY) {
    // updateTabGeometry must fill the geometry fields before either path builder reads them, and
    // the transform is applied only after the path is complete.
    final double width = this.layoutWidth;
    final double height = this.layoutHeight;
    updateTabGeometry(startX, startY);
    if (cornerRadius > 0) {
      addRoundedTabPath(tabOutline, startX, startY, width, height);
    } else {
      addSquareTabPath(tabOutline, startX, startY, width, height);
    }
    // the outline is built for a top trailing tab, all other positions are transformations of it
    com.syvoto.yfiles.geometry.K tabTransform = createTabTransform(tabPosition, startX, startY);
    if (tabTransform != null) {
      tabOutline.ą(tabTransform);
    }
  }

  private com.syvoto.yfiles.geometry.K createTabTransform(final @Nonnull GroupNodeStyleTabPosition tabPosition, final double dx , final double dy) {
    // TOP_TRAILING and TOP already match the built frame, so null is returned and no transform is
    // applied.
    if (GroupNodeStyleTabPosition.TOP_TRAILING != tabPosition && GroupNodeStyleTabPosition.TOP != tabPosition) {
      // Leading tabs are mirrored horizontally and bottom or left tabs vertically; combined with
      // the quarter turn for vertical tabs this reaches every side.
      double scaleX = isLeadingSide(tabPosition) ? -1 : 1;
      double scaleY = isNegativeSide(tabPosition) ? -1 : 1;
      // for tabs that are not top trailing, we need to modify the path by some transformation
      N layout = getLayout();
      // calculate some shortcuts
      double halfWidth = layout.ڛ() * 0.5d;
      double halfHeight = layout.ڜ() * 0.5d;
      com.syvoto.yfiles.geometry.K outlineTransform = new com.syvoto.yfiles.geometry.K();
      if (isVerticalTab(tabPosition)) {
        // move the center of the built path to the origin
        PointD translatePointToMakeTranslationZero = new PointD(-dx - halfHeight, -dy - halfWidth);
        // For vertical tabs the path was built with the node height as its width, so its center
        // lies halfHeight, halfWidth from the start point; the final shift uses the node's real
        // center.
        outlineTransform.ā(translatePointToMakeTranslationZero, O.APPEND);
        outlineTransform.ā(scaleX, scaleY, O.APPEND);

        outlineTransform.ā(Math.PI/2, O.APPEND);
      }
      else {
        // move the center of the built path to the origin
        PointD translatePointToMakeTranslationZero = new PointD(-dx - halfWidth, -dy - halfHeight);
        outlineTransform.ā(translatePointToMakeTranslationZero, O.APPEND);
        outlineTransform.ā(scaleX, scaleY, O.APPEND);
      }
      // Both branches finish with the shift to dx + halfWidth, dy + halfHeight.
      outlineTransform.ā(new PointD(dx + halfWidth, dy + halfHeight), O.APPEND);

      return outlineTransform;
    }
    return null;
  }

  private void addSquareTabPath(com.syvoto.yfiles.geometry.S tabOutline, double x, double y, double width, double height) {
    // The points given in order are (tx,th), (tx,bottomY), (endX,bottomY), (startX,ty), (tw,ty)
    // and (tw,th), so the strip above bottomY from the left edge to the slope is left outside the
    // shape.
    double tx = x;
    double ty = y;
    double tw = x + width;
    double th = y + height;

    double startX = tabStartX;
    double endX = tabEndX;
    double bottomY = tabBottomY;

    tabOutline.ଝ();
    tabOutline.ė(tx, th);
    tabOutline.Ė(tx, bottomY);
    tabOutline.Ė(endX, bottomY);
    tabOutline.Ė(startX, ty);
    tabOutline.Ė(tw, ty);
    tabOutline.Ė(tw, th);
    tabOutline.ପ();
  }

  private void addRoundedTabPath(final com.syvoto.yfiles.geometry.S tabOutline, double x, double y, double width, double height) {
    // Same walk as the square path with rounded corners: from the middle of the bottom edge round
    // the bottom left corner, up to the tab bottom, through the lower arc, along the slope,
    // through the upper arc and round both right corners.
    final double r = cornerRadius;

    double tx = x;
    double ty = y;
    double tw = x + width;
    double th = y + height;

    double tabStartX = this.tabStartX;
    double cX = curveX1;
    double cY = curveY1;
    double cX2 = curveX2;
    double cY2 = curveY2;
    double endX = tabEndX;
    double bottomY = tabBottomY;
    double arcStartX = this.arcStartX;
    double arcStartY = this.arcStartY;
    double arcEndX = this.arcEndX;
    double arcEndY = this.arcEndY;

    // Both slope arcs use the inner radius, not the corner radius.
    double curvePixels = tabInnerRadius;

    tabOutline.ଝ();
    // create a rectangle path
    tabOutline.ė(x + (width * 0.5d), th);
    tabOutline.Ė(tx + r, th);
    addCorner(tabOutline, tx + r, th, tx, th - r);
    tabOutline.Ė(tx, bottomY + r);
    addCorner(tabOutline, tx, bottomY + r, tx + r, bottomY);
    // line to the lower arc of the tab slope
    tabOutline.Ė(arcStartX, arcStartY);
    // lower arc
    W.ā(tabOutline, curvePixels, arcStartX, arcStartY, endX, bottomY, arcEndX, arcEndY);
    // along the tab slope
    tabOutline.Ė(cX, cY);
    // upper arc
    W.ā(tabOutline, curvePixels, cX, cY, tabStartX, ty, cX2, cY2);
    // top right corner
    tabOutline.Ė(tw - r, ty);
    addCorner(tabOutline, tw - r, ty, tw, ty + r);
    tabOutline.Ė(tw, th - r);
    addCorner(tabOutline, tw, th - r, tw - r, th);

    // close shape
    tabOutline.ପ();
  }

  private void updateTabGeometry(double x, double y) {
    // Nothing is computed for a tab height of 0, which also keeps the divisions by the tab height
    // in both variants away from zero.
    if (tabHeight > 0.0d) {
      if (cornerRadius > 0) {
        updateRoundedTabGeometry(x, y);
      } else {
        updateSquareTabGeometry(x, y);
      }
    }
  }

  private void updateSquareTabGeometry(double sx, double sy) {
    // Example: width 100, span 50, tab height 20, slope 0.5: the maximum slope is 50 / 20 = 2.5,
    // so 0.5 stays; the tab starts at 50, the slope foot is at 50 - 10 = 40 and the tab bottom at
    // 20, all offset by sx and sy.
    double slope = getTabSlope();
    double w = layoutWidth;
    final double start = tabSpan;
    final double h = tabHeight;

    // calculate maximum possible with of the tab slopes
    double slope2 = (w - start) / h;
    // limit the side slope to the available space, make sure the slope is >= 0
    slope = Math.max(Math.min(slope2, slope), 0);
    double tabStartX = w - start;
    tabStartX = sx + tabStartX;
    double tabEndX = w - start - (h * slope);
    tabEndX = sx + tabEndX;
    double tabBottomY = sy;
    tabBottomY = tabBottomY + h;

    this.tabStartX = tabStartX;
    this.tabEndX = tabEndX;
    this.tabBottomY = tabBottomY;
    // The square path never reads the arc and curve values, so they are reset to 0.
    this.arcStartX = 0;
    this.arcStartY = 0;
    this.arcEndX = 0;
    this.arcEndY = 0;
    this.curveX1 = 0;
    this.curveY1 = 0;
    this.curveX2 = 0;
    this.curveY2 = 0;
  }

  private void updateRoundedTabGeometry(double sx, double sy) {
    // The slope limit also leaves room for the corner and inner arcs. Example: width 100, radius
    // 10, inner radius 10, span 50, height 20: (100 - 10 - 10 - 50) / 20 = 1.5, so a style slope
    // of 0.5 stays.
    double r = this.cornerRadius;
    double lw = layoutWidth;
    double right = sx + lw;
    double tir = this.tabInnerRadius;
    double start = tabSpan;
    double h = this.tabHeight;

    // calculate maximum possible with of the tab slopes
    double slope2 = (lw - r - tir - Math.max(r + tir, start)) / h;
    // limit the side slope to the available space, make sure the slope is >= 0
    double slope = Math.max(Math.min(slope2, getTabSlope()), 0d);
    double tabSpanStart = lw - start;
    double tabStartX = sx + tabSpanStart;
    double tabEndX = sx + (tabSpanStart - h * slope);
    double tabBottomY = sy + h;
    double top = sy + tir;

    // the tab slope line
    double lineStartX = tabStartX;
    double lineStartY = sy;
    double lineEndX = tabEndX;
    double lineEndY = tabBottomY;

    // normal of the tab slope line, scaled to the inner radius
    double dx = -(lineStartY - lineEndY);
    // (dx, dy) is perpendicular to the slope line and has positive length because the tab height
    // is positive; the example above gives (20, 10) and a scale of 10 / sqrt(500), about 0.45.
    double dy = lineStartX - lineEndX;
    double scale = tir / length(dx, dy);

    // the upper arc center lies on the slope line shifted by the inner radius, one inner radius below the top
    PointD center = intersectLines(sx, top, right, top,
            lineStartX + scale * dx, lineStartY + scale * dy, lineEndX + scale * dx, lineEndY + scale * dy);
    // The arc center lies on the horizontal line one inner radius below the top, where it meets
    // the slope line shifted by the inner radius along its perpendicular.
    double centerX = center.x;
    double centerY = center.y;

    // project the arc center onto the tab slope
    PointD slopePoint = intersectLines(lineStartX, lineStartY, lineEndX, lineEndY, centerX, centerY, centerX + dx, centerY + dy);
    double slopeX = slopePoint.x;
    double slopeY = slopePoint.y;

    // project the arc center onto the top side
    PointD topPoint = intersectLines(sx, sy, sx + lw, sy, centerX, centerY, centerX, centerY + 1.0d);
    double topX = topPoint.x;
    double topY = topPoint.y;

    // the lower arc mirrors the upper arc at the bottom of the slope
    double arcStartX = lineEndX - topX + tabStartX;
    // Each lower arc point is the matching upper arc point reflected through the middle of the
    // slope: its offset from the slope foot is the negated offset of the upper point from the
    // slope top.
    double arcStartY = lineEndY;
    double arcEndX = lineEndX + tabStartX - slopeX;
    double arcEndY = lineEndY + sy - slopeY;

    // shift the tab if it would overlap the starting corner
    double shiftX = Math.max(sx + r - arcStartX, 0d);
    // shiftX is positive only when the lower arc would start left of sx + r, where the corner at
    // the tab bottom ends; all x values move together so the shape keeps its form.
    this.tabStartX = tabStartX + shiftX;
    this.tabEndX = tabEndX + shiftX;
    this.tabBottomY = tabBottomY;

    // adjust all arcs
    this.arcStartX = arcStartX + shiftX;
    this.arcStartY = arcStartY;
    this.arcEndX = arcEndX + shiftX;
    this.arcEndY = arcEndY;

    this.curveX1 = slopeX + shiftX;
    this.curveY1 = slopeY;
    this.curveX2 = topX + shiftX;
    this.curveY2 = topY;
  }

  private static void addCorner(com.syvoto.yfiles.geometry.S tabOutline, double startX, double startY, double endX, double endY) {
    W.ā(tabOutline, startX, startY, endX, endY);
  }

  // calculates the intersection point of two lines
  @Nonnull
  private static PointD intersectLines(
          double line1start1, double line1start2, double line1end1, double line1end2, double line2start1, double line2start2, double line2end1, double line2end2)
  {
    // The result lies on the second line at parameter ua, equal to line2start at 0 and line2end at
    // 1.
    double ua = com.syvoto.yfiles.geometry.F.Ă(
                                                                line1start1, line1start2, line1end1, line1end2,
                                                                line2start1, line2start2, line2end1, line2end2);
    return new PointD(line2start1 + (ua * (line2end1 - line2start1)), line2start2 + (ua * (line2end2 - line2start2)));
  }
  
  private static double length(double fromX, double fromY) {
    return Math.sqrt((fromX * fromX) + (fromY * fromY));
  }

  private static boolean isGroup(INode node) {
    MA ga = node.lookup(MA.class);
    // without grouping information every node is treated as a group
    if (ga != null && ga.ਐ().ċ((PA)node)) {
      return ga.ĳ(node);
    }
    return true;
  }

  private static boolean isVerticalTab(@Nonnull GroupNodeStyleTabPosition position) {
    // This relies on the enum order: every LEFT and RIGHT value must sort after the BOTTOM ones.
    return position.ordinal() > GroupNodeStyleTabPosition.BOTTOM_TRAILING.ordinal();
  }

  private static boolean isLeadingSide(@Nonnull GroupNodeStyleTabPosition tabLocation) {
    // Leading positions, mirrored horizontally by createTabTransform and used for the icon side
    // test in getTabPreferredSize.
    switch (tabLocation) {
      case TOP_LEADING:
      case LEFT_LEADING:
      case BOTTOM_LEADING:
      case RIGHT_LEADING:
        return true;
      default:
        return false;
    }
  }

  private static boolean isNegativeSide(@Nonnull GroupNodeStyleTabPosition tabPosition) {
    // Bottom and left positions, mirrored vertically by createTabTransform.
    switch (tabPosition) {
      case LEFT_LEADING:
      case LEFT_TRAILING:
      case BOTTOM_LEADING:
      case BOTTOM_TRAILING:
      case BOTTOM:
      case LEFT:
        return true;
      default:
        return false;
    }
  }

  private static boolean isCentered(@Nonnull GroupNodeStyleTabPosition tabPosition) {
    // Centered positions reuse the full rectangle as the tab shape and have no slope or span.
    switch (tabPosition) {
      case BOTTOM:
      case LEFT:
      case RIGHT:
      case TOP:
        return true;
      default:
        return false;
    }
  }

  //region Invariant gradient painting
  /**
   * Refer to {@link GroupNodeStyle#isNormalizingGradientsEnabled()} getter.
   * @return the value returned by the style.
   */
  protected boolean isNormalizingGradientsEnabled() {
    return getStyle().isNormalizingGradientsEnabled();
  }

  private Paint normalizePaint(Paint paint, boolean isIcon) {
    // Only MultipleGradientPaint is transformed, and only when the style enables normalization;
    // other paints pass through unchanged.
    if (isNormalizingGradientsEnabled() && paint instanceof MultipleGradientPaint) {
      N bounds = getPaintBounds(isIcon);
      return ImageSupport.getTransformedGradient((MultipleGradientPaint) paint, bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    }
    return paint;
  }

  private N getPaintBounds(boolean isIcon) {
    // Icon gradients span the icon box at the origin, matching createIconVisual's local drawing;
    // all others span a rectangle at the origin built from the layout.
    if (isIcon) {
      double size = Math.max(0.0d, getIconSize());
      return new RectD(0.0d, 0.0d, size, size);
    } else {
      return new RectD(PointD.ORIGIN, getLayout().ښ());
    }
  }
  //endregion

  //region InteractionHandler implementation
  private static class InteractionHandler implements lA, IHitTestable {

    /**
     * Holds the renderer, so its answers follow whatever node and style the renderer has at call
     * time, not at creation.
     */
    private final GroupNodeStyleRenderer owner;
    public InteractionHandler(GroupNodeStyleRenderer renderer) {
      owner = renderer;
    }

    @Override
    public IHitTestable getShadow() {
      // Serves as its own hit testable.
      return this;
    }

    @Override
    public boolean isHit(@Nonnull com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull PointD p) {
      // Hit only on the icon.
      return owner.isTabHit(context, p);
    }

    @Override
    public void ā(com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull PointD location) {
      // Forwards to handleIconAction, which does not use the location.
      owner.handleIconAction(context, location);
    }
  }
  //endregion

  //region ContentVisual implementation
  private static final class ContentVisual extends com.syvoto.yfiles.view.VisualGroup {
    /**
     * Keeps the parts in a fixed child order: shadow, tab background, tab foreground, content
     * area, icon. Each setter counts the parts present before its slot to find the index, so parts
     * can be set in any order and the stacking stays the same.
     */
    private com.syvoto.yfiles.view.VisualGroup shadow;
    private com.syvoto.yfiles.view.ShapeVisual tabBackground;
    private com.syvoto.yfiles.view.ShapeVisual tabForeground;
    private com.syvoto.yfiles.view.ShapeVisual contentArea;
    private com.syvoto.yfiles.view.IVisual iconVisual;

    /**
     * Shadow images for the last radius, fetched from the shared cache only when the radius no
     * longer matches.
     */
    private ShadowImages cachedPath;
    /**
     * Set by createVisual and read by updateVisual; a container without it is rebuilt.
     */
    public TabState tabState;


    public final com.syvoto.yfiles.view.VisualGroup getShadow() {
      return shadow;
    }

    public final void setShadow(com.syvoto.yfiles.view.VisualGroup value) {
      // Setting the same instance again is a no-op, so handing back an existing part never
      // reorders children.
      if(shadow == value) {
        return;
      }
      if(shadow!=null) {
        this.getChildren().remove(shadow);
      }
      this.shadow = value;
      if(this.shadow!=null) {
        this.getChildren().add(0, shadow);
      }
    }

    public final com.syvoto.yfiles.view.ShapeVisual getTabBackground() {
      return tabBackground;
    }

    public final void setTabBackground(com.syvoto.yfiles.view.ShapeVisual value) {
      if(tabBackground == value) {
        return;
      }
      if(tabBackground!=null){
        this.getChildren().remove(tabBackground);
      }
      this.tabBackground = value;
      if(this.tabBackground!=null) {
        // Index 1 when a shadow exists, placing the background right above it.
        int index = shadow!=null ? 1 : 0;
        this.getChildren().add(index, tabBackground);
      }
    }

    public final com.syvoto.yfiles.view.ShapeVisual getTabForeground() {
      return tabForeground;
    }

    public final void setTabForeground(com.syvoto.yfiles.view.ShapeVisual value) {
      if(tabForeground == value) {
        return;
      }
      if(tabForeground!=null){
        this.getChildren().remove(tabForeground);
      }
      this.tabForeground = value;
      if(this.tabForeground!=null) {
        int index = 0;
        if (shadow != null) { index++; }
        if (tabBackground != null) { index++; }
        this.getChildren().add(index, tabForeground);
      }
    }

    public final com.syvoto.yfiles.view.ShapeVisual getContentArea() {
      return contentArea;
    }

    public final void setContentArea(com.syvoto.yfiles.view.ShapeVisual value) {
      if(contentArea == value) {
        return;
      }
      if(contentArea!=null){
        this.getChildren().remove(contentArea);
      }
      this.contentArea = value;
      if(this.contentArea!=null) {
        int index = 0;
        if (shadow != null) { index++; }
        if (tabBackground != null) { index++; }
        if (tabForeground != null) { index++; }
        this.getChildren().add(index, contentArea);
      }
    }

    public final com.syvoto.yfiles.view.IVisual getIconVisual() {
      return iconVisual;
    }

    public final void setIconVisual(com.syvoto.yfiles.view.IVisual value) {
      if(iconVisual == value) {
        return;
      }
      if(iconVisual!=null){
        this.getChildren().remove(iconVisual);
      }
      this.iconVisual = value;
      if(this.iconVisual!=null) {
        // Counting all four earlier parts puts the icon last, above everything else.
        int index = 0;
        if (shadow != null) { index++; }
        if (tabBackground != null) { index++; }
        if (tabForeground != null) { index++; }
        if (contentArea != null) { index++; }
        this.getChildren().add(index, iconVisual);
      }
    }

    public final void createShadow(com.syvoto.yfiles.view.VisualGroup shadow, double tx, double ty, double tw, double th, double r) {
      // Images are reused while matchesSize accepts r; the first call or a different radius
      // fetches new ones.
      if(null == cachedPath) {
        cachedPath = cache.getShadowImages(r);
      }
      else{
        if (!cachedPath.matchesSize(r)) {
          cachedPath = cache.getShadowImages(r);
        }
      }
      // The group is cleared and refilled, and its transform moves the shadow to the body origin
      // tx, ty.
      shadow.getChildren().clear();
      shadow.setTransform(AffineTransform.getTranslateInstance(tx, ty));
      shadow.getChildren().add(cachedPath.createVisual(tw, th));
    }

    public final void updateShadow(com.syvoto.yfiles.view.VisualGroup shadow, double tx, double ty, double tw, double th, double r) {
      // The shadow images only come for whole sizes, so a new size is drawn anew from the cached
      // images; only a radius they do not fit fetches other images.
      createShadow(shadow, tx, ty, tw, th, r);
    }
  }
  //endregion

  //region SizeProvider implementation
  private static final class SizeProvider implements com.syvoto.yfiles.view.input.k {

    /**
     * Captures the style at lookup time but calls into the shared renderer, whose state
     * getPreferredSize then overwrites.
     */
    private final GroupNodeStyleRenderer owner;
    private final GroupNodeStyle style;

    public SizeProvider(GroupNodeStyle style, GroupNodeStyleRenderer renderer) {
      this.style = style;
      owner = renderer;
    }

    @Override
    @Nonnull
    public final SizeD ă(INode item) {
      return owner.getPreferredSize(item, style);
    }

    @Override
    @Nonnull
    public final SizeD Ă(INode item) {
      // The other two answers are fixed: SizeD.INFINITE here and RectD.EMPTY below, whatever the
      // node.
      return SizeD.INFINITE;
    }

    @Override
    @Nonnull
    public final RectD ā(INode item) {
      return RectD.EMPTY;
    }
  }
  //endregion

  //region InsetsProvider implementation
  private static final class InsetsProvider implements WB {
    /**
     * Same arrangement as SizeProvider, forwarding to getContentInsets with the captured style.
     */
    private final GroupNodeStyleRenderer owner;
    private final GroupNodeStyle style;

    /// Initializes a new instance of the InsetsProvider class.
    InsetsProvider(GroupNodeStyle style, GroupNodeStyleRenderer renderer) {
      this.style = style;
      owner = renderer;
    }

    /// Gets the content area insets.
    @Override
    @Nonnull
    public final InsetsD ā(INode item) {
      return owner.getContentInsets(item, style);
    }
  }
  //endregion

  //region Icon implementation
  private static class IconVisual extends com.syvoto.yfiles.view.VisualGroup {
    /**
     * Marks containers made by createIconVisual so the update path can recognise and patch them.
     */
    public IconState iconState;
  }

  private static final class IconState {
    /**
     * Remembers what decides the icon's structure: type, background shape, size and whether each
     * paint exists.
     */
    GroupNodeStyleIconType iconType = GroupNodeStyleIconType.NONE;
    GroupNodeStyleIconBackgroundShape shape = GroupNodeStyleIconBackgroundShape.NONE;
    double width;
    double height;
    boolean hasBackground;
    boolean hasForeground;

    final void update(@Nonnull GroupNodeStyleIconType iconType, @Nonnull GroupNodeStyleIconBackgroundShape shape,
                            @Nonnull RectD bounds, Paint bg, Paint fg) {
      this.iconType = iconType;
      this.shape = shape;
      width = bounds.width;
      height = bounds.height;
      hasBackground = isPresent(bg);
      hasForeground = isPresent(fg);
    }

    final boolean isChanged(@Nonnull GroupNodeStyleIconType iconType, @Nonnull GroupNodeStyleIconBackgroundShape shape, @Nonnull RectD bounds,
                                  Paint bg, Paint fg) {
      // With type NONE nothing is drawn, so the only change that matters is coming from another
      // type.
      if (GroupNodeStyleIconType.NONE == iconType) {
        return GroupNodeStyleIconType.NONE != this.iconType;
      }
      return this.iconType != iconType || this.shape != shape ||
             width != bounds.width || height != bounds.height ||
             hasBackground != isPresent(bg) || hasForeground != isPresent(fg);
    }

    private static boolean isPresent(Paint paint) {
      return paint != null;
    }
  }
  //endregion
  
  //region The scratch path
  private final com.syvoto.yfiles.geometry.S scratchPath = new com.syvoto.yfiles.geometry.S(16);
  //endregion

  //region TabState class
  private static final class TabState {
    /**
     * Snapshot of the values a ContentVisual was last drawn with; each predicate returns true when
     * a part must be rebuilt.
     */
    private double width;
    private double height;
    private double cornerRadius;
    private GroupNodeStyleTabPosition tabPosition = GroupNodeStyleTabPosition.NONE;
    private double tabSpan;
    private double tabHeight;
    private double tabSlope;
    private double tabInset;
    private boolean noTab;
    private boolean showingFolderContent;
    private boolean shadowEnabled;

    /**
     * Updates the state with new values.
     */
    final void save(N layout, double cornerRadius, @Nonnull GroupNodeStyleTabPosition tabPosition, double span,
                          double tabHeight, double slope, double inset, boolean noTab,
                          boolean showFolderContent, boolean showShadow) {
      this.width = layout.ڛ();
      this.height = layout.ڜ();
      this.cornerRadius = cornerRadius;
      this.tabPosition = tabPosition;
      this.tabSpan = span;
      this.tabHeight = tabHeight;
      this.tabSlope = slope;
      this.tabInset = inset;
      this.noTab = noTab;
      this.showingFolderContent = showFolderContent;
      this.shadowEnabled = showShadow;
    }

    /**
     * Are size or corner radius relevant properties and have they changed?
     */
    final boolean isSizeChanged(N layout, double cornerRadius) {
      // Exact double comparison: any change in width, height or radius counts.
      return width != layout.ڛ() || height != layout.ڜ() || this.cornerRadius != cornerRadius;
    }

    /**
     * Are tab properties relevant and have they changed?
     */
    final boolean isTabChanged(N layout, double cornerRadius, @Nonnull GroupNodeStyleTabPosition tabPosition,
                                     double span, double height, double slope)
    {
      // As in IconState, NONE only reports a change coming from another position.
      if (GroupNodeStyleTabPosition.NONE == tabPosition) {
        return GroupNodeStyleTabPosition.NONE != this.tabPosition;
      }

      // Centered tabs ignore span, height and slope, since they are drawn as the full rectangle.
      return this.tabPosition != tabPosition ||
             this.width != layout.ڛ() ||
             this.height != layout.ڜ() ||
             this.cornerRadius != cornerRadius ||
             !isCentered(tabPosition) && (this.tabSpan != span ||
                                          this.tabHeight != height ||
                                          this.tabSlope != slope);
    }

    /**
     * Are content properties/fill relevant and have they changed?
     */
    final boolean isContentChanged(N layout, double cornerRadius, @Nonnull GroupNodeStyleTabPosition tabPosition,
                                         double tabHeight, double tabInset, boolean showFolderContent)
    {
      // When the content area is off now, a rebuild is needed only to remove one that was showing.
      if (!showFolderContent) {
        return showingFolderContent;
      }

      // Positions on the same side count as the same placement, since getContentBounds depends
      // only on the side and the tab height; TOP_LEADING to TOP keeps the area if nothing else
      // changed.
      return !showingFolderContent ||
             width != layout.ڛ() || height != layout.ڜ() ||
             this.cornerRadius != cornerRadius || this.tabInset != tabInset ||
             !isSamePlacement(this.tabPosition, tabPosition) ||
             !isNone(tabPosition) && this.tabHeight != tabHeight;
    }

    /**
     * Are background properties/fill relevant and have they changed?
     */
    final boolean isBackgroundChanged(N layout, double cornerRadius, @Nonnull GroupNodeStyleTabPosition tabPosition,
                                            double tabHeight, boolean noTab, boolean showShadow) {
      // Shadow off now means a rebuild only to remove an existing shadow.
      if (!showShadow) {
        return shadowEnabled;
      }

      // Tab height and the noTab flag matter only for side tabs, because layoutTabContainer keeps
      // the full box for NONE and centered tabs.
      return !shadowEnabled ||
             width != layout.ڛ() || height != layout.ڜ() ||
             this.cornerRadius != cornerRadius ||
             this.tabPosition != tabPosition ||
             !isNoneOrCentered(tabPosition) && (this.tabHeight != tabHeight || this.noTab != noTab);
    }

    private static boolean isNone(@Nonnull GroupNodeStyleTabPosition tabPosition) {
      return GroupNodeStyleTabPosition.NONE == tabPosition;
    }

    private static boolean isNoneOrCentered(@Nonnull GroupNodeStyleTabPosition tabPosition) {
      return isNone(tabPosition) || isCentered(tabPosition);
    }

    private static boolean isSamePlacement(@Nonnull GroupNodeStyleTabPosition tabPosition, @Nonnull GroupNodeStyleTabPosition pos) {
      // Each side has its own test, and NONE matches only NONE.
      return isNone(tabPosition) && isNone(pos) ||
             isTopTab(tabPosition) && isTopTab(pos) ||
             isBottomTab(tabPosition) && isBottomTab(pos) ||
             isLeftTab(tabPosition) && isLeftTab(pos) ||
             isRightTab(tabPosition) && isRightTab(pos);
    }

    private static boolean isTopTab(@Nonnull GroupNodeStyleTabPosition position) {
      switch (position) {
        case TOP_LEADING:
        case TOP_TRAILING:
        case TOP:
          return true;
        default:
          return false;
      }
    }

    private static boolean isBottomTab(@Nonnull GroupNodeStyleTabPosition position) {
      switch (position) {
        case BOTTOM_LEADING:
        case BOTTOM_TRAILING:
        case BOTTOM:
          return true;
        default:
          return false;
      }
    }

    private static boolean isLeftTab(@Nonnull GroupNodeStyleTabPosition position) {
      switch (position) {
        case LEFT_LEADING:
        case LEFT_TRAILING:
        case LEFT:
          return true;
        default:
          return false;
      }
    }

    private static boolean isRightTab(@Nonnull GroupNodeStyleTabPosition position) {
      switch (position) {
        case RIGHT_LEADING:
        case RIGHT_TRAILING:
        case RIGHT:
          return true;
        default:
          return false;
      }
    }
  }
  //endregion

}
