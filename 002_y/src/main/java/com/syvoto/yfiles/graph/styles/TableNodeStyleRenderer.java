/*
 * Draws a table node and answers geometry and hit questions for it. Each get method stores the
 * given node and style and returns the renderer itself, so every view handed out reads the most
 * recently stored node and style. Styles other than TableNodeStyle get an empty or never variant
 * instead. createVisual builds a root group that holds a background visual and a group with one
 * visual per row or column offering a visual creator, walked in the style's rendering order.
 * updateVisual walks that same order to update those visuals in place, and rebuilds when the
 * recorded table state no longer matches. A reused scratch node drives the background style, and a
 * nested provider sums insets along nested rows and columns.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.TC;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.wB;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.RenderContextExtensions;
import com.syvoto.yfiles.view.input.IMarqueeTestable;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.WB;
import com.syvoto.yfiles.view.input.ZC;

import java.awt.geom.AffineTransform;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Renders the {@link TableNodeStyle} and provides information about
 * the table.
 */
public class TableNodeStyleRenderer implements INodeStyleRenderer, IShapeGeometry, com.syvoto.yfiles.view.IBoundsProvider, IVisibilityTestable, IMarqueeTestable, IHitTestable, ILookup, IVisualCreator {
  /**
   * Set by the most recent get call; every instance method reads these fields, so a later call for
   * another node redirects the views handed out earlier.
   */
  private TableNodeStyle tableNodeStyle;
  private INode node;
  /**
   * Scratch node that drives the background style. It is created on first use and reused, and it
   * holds the real node's data only while a background visual is being created or updated.
   */
  private com.syvoto.yfiles.graph.N backgroundNode;
  /**
   * Identifies the child disposal method of a visual group.
   */
  static final MethodId disposeChildrenMethod = MethodId.create("com.syvoto.yfiles.view.VisualGroup#DisposeChildren(com.syvoto.yfiles.view.IRenderContext,com.syvoto.yfiles.view.IVisual,boolean)");


  /**
   * Gets the table node style that is associated with the current {@link #getNode()}.
   * @return The associated table node style
   * <br/>
   * @protected
   * @see TableNodeStyle
   */
  @Nonnull
  protected final TableNodeStyle getTableNodeStyle() {
    return tableNodeStyle;
  }

  /**
   * Sets the {@link TableNodeStyle} that is associated with the current {@link #getNode()}.
   * @param tableNodeStyle The given table node style
   * <br/>
   * @protected
   * @see TableNodeStyle
   */
  protected final void setTableNodeStyle(@Nonnull TableNodeStyle tableNodeStyle) {
    this.tableNodeStyle = tableNodeStyle;
  }

  /**
   * Gets the {@link INode} that is associated with the current table style.
   * @return The associated table node 
   * <br/>
   * @protected
   */
  @Nonnull
  protected final INode getNode() {
    return node;
  }

  /**
   * Sets the {@link INode} that is associated with the current table style.
   * @param node The given table node
   * <br/>
   * @protected
   */
  protected final void setNode(@Nonnull INode node) {
    this.node = node;
  }

  /**
   * Is invoked when a new {@link INode} and {@link TableNodeStyle} is associated
   * with this {@link TableNodeStyleRenderer}.
   * <br/>
   * @protected
   * @see TableNodeStyle
   * @see #getTableNodeStyle()
   * @see #getNode()
   */
  protected void initialize() {
  }


  /**
   * Non-table styles get VoidVisualCreator.INSTANCE and leave the stored node and style unchanged;
   * the other get methods below follow the same pattern.
   */
  public IVisualCreator getVisualCreator(INode node, INodeStyle style) {
    TableNodeStyle tableNodeStyle1 = style instanceof TableNodeStyle ? (TableNodeStyle) style : null;
    if (null != tableNodeStyle1) {
      setTableNodeStyle(tableNodeStyle1);
      setNode(node);
      // initialize runs after both fields are set, so an override can already read getNode() and
      // getTableNodeStyle().
      initialize();
      return this;
    }
    return VoidVisualCreator.INSTANCE;
  }


  public com.syvoto.yfiles.view.IBoundsProvider getBoundsProvider(INode node, INodeStyle style) {
    TableNodeStyle tableNodeStyle1 = style instanceof TableNodeStyle ? (TableNodeStyle) style : null;
    if (null != tableNodeStyle1) {
      setTableNodeStyle(tableNodeStyle1);
      setNode(node);
      initialize();
      return this;
    }
    return com.syvoto.yfiles.view.IBoundsProvider.EMPTY;
  }


  public IHitTestable getHitTestable(INode node, INodeStyle style) {
    TableNodeStyle tableNodeStyle1 = style instanceof TableNodeStyle ? (TableNodeStyle) style : null;
    if (null != tableNodeStyle1) {
      setTableNodeStyle(tableNodeStyle1);
      setNode(node);
      initialize();
      return this;
    }
    return IHitTestable.NEVER;
  }


  public IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style) {
    TableNodeStyle tableNodeStyle1 = style instanceof TableNodeStyle ? (TableNodeStyle) style : null;
    if (null != tableNodeStyle1) {
      setTableNodeStyle(tableNodeStyle1);
      setNode(node);
      initialize();
      return this;
    }
    return IMarqueeTestable.NEVER;
  }


  /**
   * This method and getContext store the node and style without calling initialize.
   */
  public IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style) {
    TableNodeStyle tableNodeStyle1 = style instanceof TableNodeStyle ? (TableNodeStyle) style : null;
    if (null != tableNodeStyle1) {
      setTableNodeStyle(tableNodeStyle1);
      setNode(node);
      return this;
    }
    return IVisibilityTestable.NEVER;
  }


  /**
   * Returns the shape geometry for the given node and style.
   */
  public IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {
    TableNodeStyle tableNodeStyle1 = style instanceof TableNodeStyle ? (TableNodeStyle) style : null;
    if (null != tableNodeStyle1) {
      setTableNodeStyle(tableNodeStyle1);
      setNode(node);
      initialize();
      return this;
    }
    return VoidShapeGeometry.INSTANCE;
  }


  public ILookup getContext(INode node, INodeStyle style) {
    TableNodeStyle tableNodeStyle1 = style instanceof TableNodeStyle ? (TableNodeStyle) style : null;
    if (null != tableNodeStyle1) {
      setTableNodeStyle(tableNodeStyle1);
      setNode(node);
      return this;
    }
    return ILookup.EMPTY;
  }


  @Nonnull
  public RectD getBounds(com.syvoto.yfiles.view.ICanvasContext context) {
    // The bounds are derived from the node layout only, independent of the table content and the
    // background style.
    return com.syvoto.yfiles.geometry.b.Ć(node.getLayout());
  }


  public boolean isVisible(com.syvoto.yfiles.view.ICanvasContext context, @Nonnull RectD clip) {
    // Visibility here and marquee selection in isInBox both test the same layout-derived bounds
    // against the given rectangle.
    return this.getBounds(context).Ď(clip);
  }


  public boolean isHit(com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull PointD p) {
    // getOutline returns null in this class, so the layout fallback runs unless a subclass
    // supplies an outline. With an outline, a point is a hit when it lies inside the outline or
    // within the hit test radius of it.
    com.syvoto.yfiles.geometry.S gp = this.getOutline();
    if (gp == null) {
      return com.syvoto.yfiles.geometry.b.Ć(node.getLayout()).į(context.getHitTestRadius()).ď(p, 0);
    } else {
      return (gp.ŋ(p) || gp.ę(p, context.getHitTestRadius()));
    }
  }


  public boolean isInBox(com.syvoto.yfiles.view.input.IInputModeContext context, @Nonnull RectD box) {
    return this.getBounds(context).Ď(box);
  }


  /**
   * Finds the intersection of the line from p1 to p2 with the node's outline.
   */
  @Nullable
  public PointD getIntersection(@Nonnull PointD p1, @Nonnull PointD p2) {
    com.syvoto.yfiles.geometry.S gp = this.getOutline();
    if (gp == null) {
      return com.syvoto.yfiles.geometry.b.Ć(node.getLayout()).Ĉ(p1, p2);
    }
    // The search runs from p2 towards p1. A finite parameter locates the crossing, which is built
    // from p2, the parameter and the two points; an infinite parameter means no crossing and gives
    // null.
    double param = gp.Ą(p2, p1, 0.5d);
    if (param < Double.POSITIVE_INFINITY) {
      return PointD.đ(p2, PointD.Ă(param, PointD.Ċ(p1, p2)));
    }
    return null;
  }


  /**
   * Checks whether the given point lies inside the node's shape.
   */
  public boolean isInside(@Nonnull PointD p) {
    com.syvoto.yfiles.geometry.S gp = this.getOutline();
    if (gp == null) {
      return com.syvoto.yfiles.geometry.b.Ć(node.getLayout()).ď(p, 0);
    } else {
      // Inside testing uses containment alone, without the hit test radius that isHit adds.
      return gp.ŋ(p);
    }
  }


  /**
   * Returns the outline shape, or <code>null</code> to use the layout rectangle.
   */
  public com.syvoto.yfiles.geometry.S getOutline() {
    // A subclass can override this to give the table a non-rectangular outline, which isHit,
    // getIntersection and isInside then use.
    return null;
  }

  /**
   * Creates the visual for the table node.
   */
  public com.syvoto.yfiles.view.IVisual createVisual(IRenderContext context) {
    // abort reads P.z once and is checked after each loop step below; the same pattern recurs in
    // the other walks.
    boolean abort = P.z;

    // The table may be null. Then the root group keeps its default state and only the background
    // and an empty children group are built.
    com.syvoto.yfiles.graph.o table = getTable();
    TableVisualGroup rootGroup = new TableVisualGroup();
    initializeGroup(rootGroup, table);
    // The translation is built from the node layout and set on the root group, so updateVisual can
    // refresh it without rebuilding the children.
    rootGroup.Ă(AffineTransform.getTranslateInstance(node.getLayout().ڊ(), node.getLayout().ڈ()));

    // background
    rootGroup.add(createBackgroundVisual(context));
    // appending table content
    com.syvoto.yfiles.view.VisualGroup childrenGroup = new com.syvoto.yfiles.view.VisualGroup();
    // updateVisual later reads the background at child index 0 and this group at index 1, so this
    // order of children must be kept.
    rootGroup.ă(childrenGroup);

    if (table != null) {
      // visualIndex counts the child visuals added so far. For example, two columns with creators
      // and one row without one yield a final index of 2.
      int visualIndex = 0;
      // The order decides whether column or row visuals come first in childrenGroup. updateVisual
      // must walk the same order so that the indices match.
      switch (getRenderingOrder()) {
        case COLUMNS_FIRST:
          //render columns
          for (Object column : table.থ().Ӗ()) {
            visualIndex = appendTree((com.syvoto.yfiles.graph.H) column, childrenGroup, context, visualIndex);
            if (abort) break;
          }
          //render rows
          for (Object row : table.প().ә()) {
            visualIndex = appendTree((wB) row, childrenGroup, context, visualIndex);
            if (abort) break;
          }
          break;
        case ROWS_FIRST:
          //render rows
          for (Object row : table.প().ә()) {
            visualIndex = appendTree((wB) row, childrenGroup, context, visualIndex);
            if (abort) break;
          }
          //render columns
          for (Object column : table.থ().Ӗ()) {
            visualIndex = appendTree((com.syvoto.yfiles.graph.H) column, childrenGroup, context, visualIndex);
            if (abort) break;
          }
          break;
      }
    }
    // add a dispose override so that child visuals will be removed correctly
    //noinspection ConstantConditions
    RenderContextExtensions.registerForChildrenIfNecessary(context, childrenGroup, wrapForDispose(childrenGroup, disposeChildrenMethod));
    // Both the children group and the root group get a callback that disposes their children
    // through VisualGroup.disposeChildren.
    RenderContextExtensions.registerForChildrenIfNecessary(context,rootGroup,wrapForDispose(rootGroup,disposeChildrenMethod));
    return rootGroup;
  }


  /**
   * Creates a dispose override that delegates child disposal to the given group.
   */
  static com.syvoto.yfiles.view.IDisposeVisualCallback wrapForDispose(
          final com.syvoto.yfiles.view.VisualGroup visualGroup,
          final MethodId method) {
    // Only disposeChildrenMethod is handled. Any other MethodId makes dispose throw
    // IllegalArgumentException, which the catch block rethrows unchanged.
    return new com.syvoto.yfiles.view.IDisposeVisualCallback() {
      @Override
      public com.syvoto.yfiles.view.IVisual dispose(IRenderContext context, com.syvoto.yfiles.view.IVisual oldVisual, boolean disposing) {
        try {
          if (method == disposeChildrenMethod) {
            return visualGroup.disposeChildren(context, oldVisual, disposing);
          } else
            throw new IllegalArgumentException();
        } catch (IllegalArgumentException e) {
          throw e;
        }
      }
    };
  }


  /**
   * Updates the visual for the table node, or recreates it if it is stale.
   */
  public com.syvoto.yfiles.view.IVisual updateVisual(IRenderContext context, com.syvoto.yfiles.view.IVisual oldVisual) {
    boolean abort = P.z;
    com.syvoto.yfiles.graph.o table = getTable();
    TableVisualGroup rootGroup = (oldVisual instanceof TableVisualGroup) ? (TableVisualGroup) oldVisual : null;
    // Without a table, or with an old visual this renderer did not build, the old visual is
    // reported removed and a fresh one is created.
    if (table == null || rootGroup == null) {
      RenderContextExtensions.childVisualRemoved(context, oldVisual);
      return createVisual(context);
    }
    // A change of rendering order, table version, table identity or background style also forces a
    // full rebuild, since the child indices or the background could no longer line up.
    if (isGroupStale(rootGroup, table)) {
      RenderContextExtensions.childVisualRemoved(context, oldVisual);
      return createVisual(context);
    }
    //update background visual
    com.syvoto.yfiles.view.IVisual background = rootGroup.getChildren().get(0);
    com.syvoto.yfiles.view.IVisual newBackground = updateBackgroundVisual(context, background);
    // A replaced background goes into the same slot, and the old one is reported removed.
    if (newBackground != background) {
      int backgroundIndex = rootGroup.getChildren().indexOf(background);
      rootGroup.getChildren().set(backgroundIndex, newBackground);
      RenderContextExtensions.childVisualRemoved(context, background);
    }
    //update table content
    com.syvoto.yfiles.view.VisualGroup childrenGroup = (com.syvoto.yfiles.view.VisualGroup) rootGroup.getChildren().get(1);
    // Indices restart at 0 and advance exactly as in createVisual, pairing each row or column with
    // the visual it produced.
    int visualIndex = 0;
    switch (getRenderingOrder()) {
      case COLUMNS_FIRST:
        //update column visuals
        for (Object column : table.থ().Ӗ()) {
          visualIndex = updateTree((com.syvoto.yfiles.graph.H) column, childrenGroup, context, visualIndex);
          if (abort) break;
        }
        //update row visuals
        for (Object row : table.প().ә()) {
          visualIndex = updateTree((wB) row, childrenGroup, context, visualIndex);
          if (abort) break;
        }
        break;
      case ROWS_FIRST:
        //update row visuals
        for (Object row : table.প().ә()) {
          visualIndex = updateTree((wB) row, childrenGroup, context, visualIndex);
          if (abort) break;
        }
        //update column visuals
        for (Object column : table.থ().Ӗ()) {
          visualIndex = updateTree((com.syvoto.yfiles.graph.H) column, childrenGroup, context, visualIndex);
          if (abort) break;
        }
        break;
    }
    // The translation is reapplied on every update, so moving the node needs no rebuild.
    rootGroup.Ă(AffineTransform.getTranslateInstance(node.getLayout().ڊ(), node.getLayout().ڈ()));
    //noinspection ConstantConditions
    RenderContextExtensions.registerForChildrenIfNecessary(context, childrenGroup, wrapForDispose(childrenGroup, disposeChildrenMethod));
    RenderContextExtensions.registerForChildrenIfNecessary(context,rootGroup,wrapForDispose(rootGroup,disposeChildrenMethod));
    return rootGroup;
  }


  private void initializeGroup(final TableVisualGroup rootGroup, com.syvoto.yfiles.graph.o table) {
    // The version and the other state are recorded only when the table offers a BA lookup.
    // Otherwise the group keeps its defaults: no table and COLUMNS_FIRST.
    com.syvoto.yfiles.graph.BA versionSupport = table != null ? table.lookup(com.syvoto.yfiles.graph.BA.class) : null;
    if (versionSupport != null) {
      rootGroup.setVersion(versionSupport.ā());
      rootGroup.setTable(table);
      rootGroup.setBackgroundStyle(getBackgroundStyle());
      rootGroup.setRenderingOrder(getRenderingOrder());
    }
  }


  /**
   * Checks if the visual representation that rootGroup represents needs to be
   * updated or created entirely.
   *
   * @param rootGroup The root group that we test against
   * @param table     The table for which we determine the stale status
   * @return <code>True</code> if the root group's visual needs to be rebuilt, <code>false</code>
   *         otherwise
   */
  private boolean isGroupStale(TableVisualGroup rootGroup, com.syvoto.yfiles.graph.o table) {
    // The group is stale when its recorded rendering order, version or table differs from the
    // current one, or when the background styles differ. Two null background styles count as
    // equal, while a recorded null with a current non-null style counts as stale.
    com.syvoto.yfiles.graph.BA ba = table.lookup(com.syvoto.yfiles.graph.BA.class);
    return !rootGroup.getRenderingOrder().equals(getRenderingOrder()) ||
           (rootGroup.getVersion() != ba.ā()) ||
           (rootGroup.getTable() == null || !rootGroup.getTable().equals(table)) ||
           ((rootGroup.getBackgroundStyle() != null || getBackgroundStyle() != null) &&
            (rootGroup.getBackgroundStyle() == null ||
             !rootGroup.getBackgroundStyle().equals(getBackgroundStyle())));
  }


  /**
   * The walk is depth-first: the container's own visual is appended before those of the children
   * from FA.Ď, so each parent precedes its descendants in the group.
   */
  private int appendTree(TC container, com.syvoto.yfiles.view.VisualGroup group, IRenderContext context, int visualIndex) {
    boolean abort = P.z;
    int updatedIndex = appendChildVisual(container, group, context, visualIndex);
    for (Object child : com.syvoto.yfiles.graph.FA.Ď(container)) {
      updatedIndex = appendTree((TC) child, group, context, updatedIndex);
      if (abort) break;
    }
    return updatedIndex;
  }


  /**
   * Containers must be visited in exactly the order appendTree used, or visuals would be updated
   * by the wrong creators.
   */
  private int updateTree(TC container, com.syvoto.yfiles.view.VisualGroup group, IRenderContext context, int visualIndex) {
    boolean abort = P.z;
    int updatedIndex = updateChildVisual(container, group, context, visualIndex);
    for (Object child : com.syvoto.yfiles.graph.FA.Ď(container)) {
      updatedIndex = updateTree((TC) child, group, context, updatedIndex);
      if (abort) break;
    }
    return updatedIndex;
  }

  private int appendChildVisual(TC container, com.syvoto.yfiles.view.VisualGroup group, IRenderContext context, int visualIndex) {
    // A container without a visual creator adds nothing and leaves the index unchanged.
    IVisualCreator creator = container.lookup(IVisualCreator.class);
    if (creator != null) {
      group.add(creator.createVisual(context));
      visualIndex++;
    }
    return visualIndex;
  }

  private int updateChildVisual(TC container, com.syvoto.yfiles.view.VisualGroup group, IRenderContext context, int visualIndex) {
    // Reads the slot only for a stripe with a creator; the index was advanced only for stripes that
    // had a creator when the visual was built.
    IVisualCreator creator = container.lookup(IVisualCreator.class);
    if (creator != null) {
      com.syvoto.yfiles.view.IVisual oldVisual = group.getChildren().get(visualIndex);
      com.syvoto.yfiles.view.IVisual visual = creator.updateVisual(context, oldVisual);
      // A new visual from the creator replaces the old one in the same slot, and the old one is
      // reported removed; a returned unchanged visual simply stays.
      if (visual != oldVisual) {
        group.getChildren().set(visualIndex, visual);
        RenderContextExtensions.childVisualRemoved(context, oldVisual);
      }
      visualIndex++;
    }
    return visualIndex;
  }


  private com.syvoto.yfiles.view.IVisual createBackgroundVisual(IRenderContext context) {
    // With no background style the method returns null, which createVisual passes to rootGroup.add
    // as is.
    INodeStyle backgroundStyle = getBackgroundStyle();
    if (backgroundStyle != null) {
      // The scratch node is loaded with the real node's data just for this call and cleared right
      // after, so the background renderer sees the table node's layout, tag and labels.
      updateBackgroundNode(backgroundStyle);
      IVisualCreator icl = backgroundStyle.getRenderer().getVisualCreator(backgroundNode, backgroundStyle);
      com.syvoto.yfiles.view.IVisual visual = icl.createVisual(context);
      resetBackgroundNode();
      return visual;
    }
    return null;
  }


  private void updateBackgroundNode(INodeStyle backgroundStyle) {
    if (backgroundNode == null) {
      // The scratch node is created once. Its lookup answers requests for the table type with this
      // renderer's current getTable() and returns null for any other type.
      backgroundNode = new com.syvoto.yfiles.graph.N();
      backgroundNode.Č(new com.syvoto.yfiles.geometry.D_2(PointD.ORIGIN, SizeD.EMPTY));
      backgroundNode.ă(wA.ā(backgroundNode.ҹ(),
                            new com.syvoto.yfiles.graph.KA(new com.syvoto.yfiles.graph.LA() {
                              public Object Ă(Object forObject, Class type) {
                                return type == com.syvoto.yfiles.graph.o.class ? TableNodeStyleRenderer.this.getTable() : null;
                              }
                            })));
    }

    ((com.syvoto.yfiles.geometry.D_2) backgroundNode.getLayout()).Ą(com.syvoto.yfiles.geometry.b.ċ(node.getLayout()));
    // Tag, style and labels are copied from the real node on every call, because the scratch node
    // is shared across nodes.
    backgroundNode.setTag(node.getTag());
    backgroundNode.ĉ(backgroundStyle);
    backgroundNode.Ă(node.getLabels());
    backgroundNode.ă(node.ұ());
  }


  private void resetBackgroundNode() {
    // Clearing drops the last node's tag and labels and sets VoidNodeStyle.INSTANCE until the next
    // use.
    backgroundNode.setTag(null);
    backgroundNode.ĉ(VoidNodeStyle.INSTANCE);
    backgroundNode.Ă(com.syvoto.yfiles.utils.J.EMPTY);
    backgroundNode.ă(com.syvoto.yfiles.utils.J.EMPTY);
  }


  private com.syvoto.yfiles.view.IVisual updateBackgroundVisual(IRenderContext context, com.syvoto.yfiles.view.IVisual oldVisual) {
    INodeStyle backgroundStyle = getBackgroundStyle();
    if (backgroundStyle != null) {
      updateBackgroundNode(backgroundStyle);

      IVisualCreator icl = backgroundStyle.getRenderer().getVisualCreator(backgroundNode, backgroundStyle);
      com.syvoto.yfiles.view.IVisual oldBackgroundVisual = oldVisual;
      // The background style's renderer decides whether the old visual is kept or replaced;
      // updateVisual compares the result by identity to detect a replacement.
      oldBackgroundVisual = icl.updateVisual(context, oldBackgroundVisual);
      resetBackgroundNode();

      return oldBackgroundVisual;
    }
    return null;
  }


  @Nullable
  protected com.syvoto.yfiles.graph.o getTable() {
    // The table is read from the stored style, so a get method must have stored one first.
    return getTableNodeStyle().getTable();
  }


  @Nonnull
  protected TableRenderingOrder getRenderingOrder() {
    return tableNodeStyle.getTableRenderingOrder();
  }


  @Nullable
  protected INodeStyle getBackgroundStyle() {
    return tableNodeStyle.getBackgroundStyle();
  }


  /**
   * Any requested type this renderer implements is answered with the renderer itself after
   * initialize. The table type, ZC and WB are handled next, and every other type gives null.
   */
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    if (type.isInstance(this)) {
      initialize();
      //noinspection unchecked
      return (TLookup) this;
    }
    if (type == com.syvoto.yfiles.graph.o.class) {
      return type.cast(getTable());
    }
    // ZC is offered only when the table is non-null; otherwise the lookup falls through and
    // returns null.
    if (type == ZC.class) {
      com.syvoto.yfiles.graph.o table = this.getTable();
      if (null != table) {
        return type.cast(new ZC(table, getRenderingOrder()));
      }
    }
    if (type == WB.class) {
      // A new insets provider is made on each request. It finds the table through the given item's
      // own lookup, not through this renderer's stored state.
      return type.cast(new TableInsetsProvider());
    }

    return null;
  }
  

  private static class TableInsetsProvider implements WB {
    /**
     * Calculates the table's insets plus the insets accumulated along the
     * outermost nested rows and columns.
     *
     * @param forItem The item to calculate insets for
     * @return The combined insets
     */
    @Nonnull
    public final InsetsD ā(INode forItem) {
      boolean abort = P.z;
      // When the item has no table, the method returns InsetsD.れ.
      com.syvoto.yfiles.graph.o table = forItem.lookup(com.syvoto.yfiles.graph.o.class);
      if (table != null) {
        com.syvoto.yfiles.utils.GA rows = table.প().ә();
        com.syvoto.yfiles.utils.GA columns = table.থ().Ӗ();
        // skip the computation if there are no rows or columns
        if (com.syvoto.yfiles.utils.B_2.ā(rows).У() && com.syvoto.yfiles.utils.B_2.ā(columns).У()) {
          InsetsD result = com.syvoto.yfiles.graph.D_2.ą(table);

          //top: descend along the first rows
          wB lastVisitedRowNode = (wB) com.syvoto.yfiles.utils.x.Ċ(rows);
          wB lastRowNode = (wB) com.syvoto.yfiles.utils.x.Ć(rows);
          wB nextVisitedRowNode;
          // top starts at the top inset of the row taken from rows and adds the top inset of one
          // nested row per deeper level. For example, 5 on the outer row and 3 on the nested one
          // give 8.
          double top = lastVisitedRowNode.ӂ().top;
          for (com.syvoto.yfiles.utils.GA inner = lastVisitedRowNode.ә(); (nextVisitedRowNode = (wB) com.syvoto.yfiles.utils.x.ă(inner)) != null; inner = lastVisitedRowNode.ә()) {
            top += nextVisitedRowNode.ӂ().top;
            lastVisitedRowNode = nextVisitedRowNode;
            if (abort) break;
          }
          //bottom: descend along the last rows
          double bottom = lastRowNode.ӂ().bottom;
          for (com.syvoto.yfiles.utils.GA inner = lastRowNode.ә(); (nextVisitedRowNode = (wB) com.syvoto.yfiles.utils.x.Ď(inner)) != null; inner = nextVisitedRowNode.ә()) {
            bottom += nextVisitedRowNode.ӂ().bottom;
            if (abort) break;
          }

          //left: descend along the first columns
          com.syvoto.yfiles.graph.H lastVisitedColumnNode = (com.syvoto.yfiles.graph.H) com.syvoto.yfiles.utils.x.Ċ(columns);
          com.syvoto.yfiles.graph.H lastColumnNode = (com.syvoto.yfiles.graph.H) com.syvoto.yfiles.utils.x.Ć(columns);
          com.syvoto.yfiles.graph.H nextVisitedColumnNode;
          // left and right follow the same scheme on columns, using left and right insets.
          double left = lastVisitedColumnNode.ӂ().left;
          com.syvoto.yfiles.utils.GA innerColumns = lastVisitedColumnNode.Ӗ();
          while ((nextVisitedColumnNode = (com.syvoto.yfiles.graph.H) com.syvoto.yfiles.utils.x.ă(innerColumns)) != null) {
            left += nextVisitedColumnNode.ӂ().left;
            lastVisitedColumnNode = nextVisitedColumnNode;
            innerColumns = lastVisitedColumnNode.Ӗ();
            if (abort) break;
          }
          //right: descend along the last columns
          double right = lastColumnNode.ӂ().right;

          innerColumns = lastColumnNode.Ӗ();
          while ((nextVisitedColumnNode = (com.syvoto.yfiles.graph.H) com.syvoto.yfiles.utils.x.Ď(innerColumns)) != null) {
            right += nextVisitedColumnNode.ӂ().right;
            innerColumns = nextVisitedColumnNode.Ӗ();
            if (abort) break;
          }
          // The four sums are combined with the table's own insets from D_2.ą.
          return result.ć(InsetsD.ć(left, top, right, bottom));
        }
      }
      return InsetsD.れ;
    }
  }


  /**
   * The internally used subclass of <code>{@link com.syvoto.yfiles.view.VisualGroup VisualGroup}</code> that is used as root node for table nodes.
   */
  private static class TableVisualGroup extends com.syvoto.yfiles.view.VisualGroup {

    /**
     * These fields record the state the visual was built with, so that isGroupStale can compare
     * against it.
     */
    private long version;
    private com.syvoto.yfiles.graph.o table;
    private INodeStyle backgroundStyle;
    /**
     * The rendering order stays COLUMNS_FIRST when initializeGroup skips setup.
     */
    private TableRenderingOrder renderingOrder = TableRenderingOrder.COLUMNS_FIRST;


    public final long getVersion() {
      return version;
    }

    public final void setVersion(long value) {
      version = value;
    }

    public final com.syvoto.yfiles.graph.o getTable() {
      return table;
    }

    public final void setTable(com.syvoto.yfiles.graph.o value) {
      table = value;
    }

    public final INodeStyle getBackgroundStyle() {
      return backgroundStyle;
    }

    public final void setBackgroundStyle(INodeStyle value) {
      backgroundStyle = value;
    }


    @Nonnull
    public final TableRenderingOrder getRenderingOrder() {
      return renderingOrder;
    }

    public final void setRenderingOrder(@Nonnull TableRenderingOrder value) {
      renderingOrder = value;
    }

    @Override
    public boolean equals(Object obj) {
      // Two groups are equal when rendering order, version, table and background style all match;
      // two null tables or two null styles count as equal.
      TableVisualGroup tableVisualGroup = obj instanceof TableVisualGroup ? (TableVisualGroup) obj : null;
      if (tableVisualGroup == null) {
        return false;
      } else {
        return (getRenderingOrder().equals(tableVisualGroup.getRenderingOrder()) &&
                getVersion() == tableVisualGroup.getVersion() &&
                ((tableVisualGroup.getTable() == null && getTable() == null) || (getTable() != null && getTable().equals(tableVisualGroup.getTable()))) &&
                ((tableVisualGroup.getBackgroundStyle() == null && getBackgroundStyle() == null) || (tableVisualGroup.getBackgroundStyle() != null && tableVisualGroup.getBackgroundStyle().equals(getBackgroundStyle()))));
      }
    }
  }
}
