/*
 * Connects INodeStyle objects to TA and LA realizers. register() builds, for each style name not
 * yet listed by the TA factory, a map from TA interface classes to handlers and stores it under
 * that name. The create methods set the same name as the realizer's configuration and attach a
 * StyleState holding a clone of the style as user data. The handlers read that StyleState back,
 * copy the realizer's x, y, width and height onto a helper INode from a NodeSource, and then ask
 * the style's renderer to paint, hit test or intersect. The helper node's bounds are overwritten
 * before each such call, so they match only the realizer handled last, and realizers without a
 * StyleState fall back to their plain rectangle.
 */
package com.syvoto.A.B.G.A;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.MA;
import com.syvoto.yfiles.graph.nB;
import com.syvoto.yfiles.graph.styles.ArrowNodeStyle;
import com.syvoto.yfiles.graph.styles.IShapeGeometry;
import com.syvoto.yfiles.graph.styles.GroupNodeStyle;
import com.syvoto.yfiles.graph.styles.RectangleNodeStyle;
import com.syvoto.yfiles.graph.styles.ShapeNodeStyle;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.WB;
import com.syvoto.yfiles.view.input.lA;
import com.syvoto.yfiles.view.input.qB;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.J.LA;
import y.J.LC;
import y.J.TA;
import y.J.vA;
import y.J.wB;
import y.J.x;

/**
 * Holds only static helpers and nested types; the private constructor prevents instances.
 */
class NodeStyleSupport
{
  /**
   * These names are both the keys under which handler maps are stored in the TA factory and the
   * configuration set on realizers by the create methods, so each pair must stay identical.
   */
  private static final String GROUP_NODE_STYLE = "GroupNodeStyle";
  private static final String ARROW_NODE_STYLE = "ArrowNodeStyle";
  private static final String RECTANGLE_NODE_STYLE = "RectangleNodeStyle";
  private static final String SHAPE_NODE_STYLE = "ShapeNodeStyle";

  private NodeStyleSupport() {
  }

  /**
   * Calling this again skips every name the factory already lists, so existing handler maps are
   * never replaced.
   */
  static void register() {
    // One FreeNodeSource, and so one helper node, is shared by the arrow, rectangle and shape
    // handlers.
    FreeNodeSource freeNodeSource = FreeNodeSource.create();

    // register individual styles
    register(ARROW_NODE_STYLE, freeNodeSource);
    register(RECTANGLE_NODE_STYLE, freeNodeSource);
    register(SHAPE_NODE_STYLE, freeNodeSource);

    // group node style registration differs from other styles. For example, group nodes
    // need an additional hit testable
    final TA.P factory = TA.getFactory();
    if (!factory.ă().contains(GROUP_NODE_STYLE)) {
      // The group handler needs a GraphNodeSource, since GroupStyleHandler.syncBounds casts its
      // source to that type and would throw ClassCastException with a FreeNodeSource.
      final GroupStyleHandler styleHandler = new GroupStyleHandler(GraphNodeSource.create());
      // The same y.J.A.R instance is stored under both y.J.A.T.B_2 and TA.F.
      final y.J.A.R renderer = new y.J.A.R();
      final Map handlerMap = factory.Ă();
      handlerMap.put(TA.K.class, styleHandler);
      handlerMap.put(y.J.A.T.B_2.class, renderer);
      handlerMap.put(TA.F.class, renderer);
      // Compared with the plain styles, the group map adds TA.M, through which GroupStyleHandler
      // supplies its extra hit test.
      handlerMap.put(TA.M.class, styleHandler);
      handlerMap.put(TA.R.class, styleHandler);
      handlerMap.put(TA.L.class, styleHandler);
      handlerMap.put(TA.E.class, new StyleSerializer());
      factory.Ă(GROUP_NODE_STYLE, handlerMap);
    }
  }

  /**
   * Maps TA.K, TA.R and TA.L to one new StyleHandler and TA.E to a new StyleSerializer, then
   * stores the map under styleName.
   */
  private static void register(@NotNull String styleName, @NotNull NodeSource nodeSource) {
    final TA.P factory = TA.getFactory();
    if (!factory.ă().contains(styleName)) {
      final StyleHandler styleHandler = new StyleHandler(nodeSource);

      final Map handlerMap = factory.Ă();
      handlerMap.put(TA.K.class, styleHandler);
      handlerMap.put(TA.R.class, styleHandler);
      handlerMap.put(TA.L.class, styleHandler);
      handlerMap.put(TA.E.class, new StyleSerializer());
      factory.Ă(styleName, handlerMap);
    }
  }

  static LA createArrowNode(@NotNull ArrowNodeStyle style) {
    return createNode(style, ARROW_NODE_STYLE);
  }

  /**
   * Uses y.J.A.T instead of a plain TA; when the style offers no WB insets provider, the minimal
   * insets are left as the realizer's default.
   */
  static LA createGroupNode(V node, GroupNodeStyle style) {
    final y.J.A.T res = new y.J.A.T();
    final y.I.S minimalInsets = minimalInsets(node, style);
    if (minimalInsets != null) {
      res.setMinimalInsets(minimalInsets);
    }
    res.setUserData(StyleState.create(style));
    res.setConfiguration(GROUP_NODE_STYLE);
    return res;
  }

  static LA createRectangleNode(@NotNull RectangleNodeStyle style) {
    return createNode(style, RECTANGLE_NODE_STYLE);
  }

  static LA createShapeNode(@NotNull ShapeNodeStyle style) {
    return createNode(style, SHAPE_NODE_STYLE);
  }

  /**
   * The StyleState holds the object returned by style.clone(), not the passed instance, so later
   * changes to the caller's style object do not reach this realizer.
   */
  private static LA createNode(
      @NotNull com.syvoto.yfiles.graph.styles.INodeStyle style,
      @NotNull String styleName) {
    final TA res = new TA();
    res.setUserData(StyleState.create(style));
    res.setConfiguration(styleName);
    return res;
  }

  /**
   * Returns null for a null style, and a realizer given that null as user data is drawn by the
   * fallback paths.
   */
  static StyleState createState(@Nullable com.syvoto.yfiles.graph.styles.INodeStyle style) {
    return StyleState.create(style);
  }

  static boolean isState(@Nullable Object state) {
    return state instanceof StyleState;
  }

  /**
   * Precondition: state must be a StyleState (check with isState), otherwise the cast throws
   * ClassCastException.
   */
  static com.syvoto.yfiles.graph.styles.INodeStyle styleOf(@NotNull Object state) {
    return ((StyleState) state).style;
  }

  /**
   * Asks the style's renderer for a context for this node and style and looks up type there; the
   * result may be null, so every caller here checks it.
   */
  static <TLookup> TLookup lookup(
      INode node,
      com.syvoto.yfiles.graph.styles.INodeStyle style,
      Class<TLookup> type) {
    return style.getRenderer().getContext(node, style).lookup(type);
  }

  private static boolean isRegistered(String styleName) {
    return TA.getFactory().ă().contains(styleName);
  }

  /**
   * A temporary N receives node.Ą through Č, the same call FreeNodeSource uses to attach its
   * bounds object. The InsetsD fields are passed in top, left, bottom, right order, and null is
   * returned when no WB is found.
   */
  private static y.I.S minimalInsets(V node, GroupNodeStyle style) {
    final com.syvoto.yfiles.graph.N tmp = new com.syvoto.yfiles.graph.N();
    tmp.Č(node.Ą);
    final WB insetsProvider = lookup(tmp, style, WB.class);
    if (insetsProvider != null) {
      final InsetsD insets = insetsProvider.ā(tmp);
      return new y.I.S(insets.top, insets.left, insets.bottom, insets.right);
    }
    return null;
  }

  /**
   * Hit test object handed out by GroupStyleHandler; ą ignores its node argument and tests only
   * the stored hit testable.
   */
  private static final class GroupNodeHitTest extends y.J.A.C_2.A_2
  {
    private final IHitTestable hitTestable;

    GroupNodeHitTest(IHitTestable hitTestable, LA node, y.J.U context) {
      super(node, context);
      this.hitTestable = hitTestable;
    }

    protected boolean ą(LA node, double x, double y) {
      // Uses the static default context l.Ģ rather than the handler's ContextAdapter.
      return hitTestable.isHit(com.syvoto.yfiles.view.input.l.Ģ, new PointD(x, y));
    }
  }

  /**
   * Writes null and reads back null, so a realizer restored from a stream has no StyleState and is
   * drawn and hit tested by the fallback code.
   */
  private static final class StyleSerializer implements TA.E
  {
    public void ā(LA realizer, Object userData, ObjectOutputStream stream) throws
                                                                 IOException {
      stream.writeObject(null);
    }

    public Object ā(LA realizer, ObjectInputStream stream) throws IOException {
      return null;
    }

    /**
     * A copied realizer gets a StyleState with a fresh clone of the style but the same handler;
     * any user data that is not a StyleState becomes null.
     */
    public Object ā(LA source, Object userData, LA target) {
      // the copied realizer gets its own copy of the style state
      if (userData instanceof StyleState) {
        return copy((StyleState) userData);
      }
      return null;
    }

    private static Object copy(StyleState state) {
      return StyleState.copy(state);
    }
  }

  /**
   * Supplies the INode passed to the style's renderer and accepts the realizer's bounds, so
   * handlers can query styles without knowing where that node lives.
   */
  private interface NodeSource
  {
    INode getNode();

    void setBounds(double x, double y, double width, double height);
  }

  // this implementation is used for a transient node that is not part of any graph
  private static final class FreeNodeSource implements NodeSource
  {
    private final com.syvoto.yfiles.graph.N node;
    /**
     * Mutable bounds object attached to the node in create, so setBounds changes what the node
     * reports without replacing anything.
     */
    private final com.syvoto.yfiles.geometry.D_2 bounds;

    private FreeNodeSource(com.syvoto.yfiles.graph.N node, com.syvoto.yfiles.geometry.D_2 bounds) {
      this.node = node;
      this.bounds = bounds;
    }

    public INode getNode() {
      return node;
    }

    public void setBounds(double x, double y, double width, double height) {
      bounds.ģ(x);
      bounds.Ģ(y);
      bounds.ĥ(width);
      bounds.Ĥ(height);
    }

    static FreeNodeSource create() {
      final com.syvoto.yfiles.geometry.D_2 bounds = new com.syvoto.yfiles.geometry.D_2();
      final com.syvoto.yfiles.graph.N node = new com.syvoto.yfiles.graph.N();
      node.Č(bounds);
      return new FreeNodeSource(node, bounds);
    }
  }

  /**
   * Owns a graph with two nodes; the first flag selects which node getNode returns and therefore
   * which one setBounds moves.
   */
  private static final class GraphNodeSource implements NodeSource {
    private final nB graph;
    private boolean first;

    private GraphNodeSource(nB graph) {
      this.graph = graph;
      first = true;
    }

    public INode getNode() {
      return first ? graph.Ө().first() : graph.Ө().last();
    }

    public void setBounds(double x, double y, double width, double height) {
      // Calls getNode, so the current first flag must already be set before bounds are written.
      graph.ā(getNode(), new RectD(x, y, width, height));
    }

    void setFirst(boolean first) {
      this.first = first;
    }

    static GraphNodeSource create() {
      final MA graphRealizer = new com.syvoto.yfiles.graph.T().ă();
      final nB graph = graphRealizer.ਐ();
      graphRealizer.ĵ(graph.Ӣ());
      // the first node serves closed groups, the last one all other groups
      graph.Ӣ();
      return new GraphNodeSource(graph);
    }
  }

  /**
   * Each instance holds its NodeSource, one input context built in the constructor, and a reusable
   * scratch rectangle, so concurrent calls share this mutable state.
   */
  private static class StyleHandler extends y.J.G
      implements TA.K, TA.R
  {
    final NodeSource nodeSource;
    private final com.syvoto.yfiles.view.input.IInputModeContext inputContext;
    /**
     * Scratch rectangle reset by paintFallback on every call instead of allocating a new one.
     */
    private final Rectangle2D bounds;

    StyleHandler(NodeSource nodeSource) {
      this.nodeSource = nodeSource;
      inputContext = createInputContext();
      bounds = new Rectangle2D.Double();
    }

    protected void ā(LA node, Graphics2D gfx, boolean selected) {
      final StyleState state = getStyleState(node);
      // fallback rendering for realizers that carry no style state
      if (state == null) {
        paintFallback(node, gfx);
      } else {
        // Must come before state.paint, because the style reads geometry from the helper node
        // rather than from the realizer.
        syncBounds(node);
        state.paint(nodeSource.getNode(), node, gfx, selected);
      }
    }

    private void paintFallback(LA node, Graphics2D gfx) {
      bounds.setFrame(node.getX(), node.getY(), node.getWidth(), node.getHeight());

      // Selection colors are used only if the node is selected and wB.ą accepts the graphics
      // context.
      final boolean selected = node.isSelected() && wB.ą(gfx);

      // Transparent nodes skip the fill but still get an outline; a null color from Ć or ă skips
      // that part.
      if (!node.isTransparent()) {
        final Color fillColor = Ć(node, selected);
        if (fillColor != null) {
          gfx.setColor(fillColor);
          gfx.fill(bounds);
        }
      }
      final Color lineColor = ă(node, selected);
      if (lineColor != null) {
        gfx.setStroke(node.getLineType());
        gfx.setColor(lineColor);
        gfx.draw(bounds);
      }
    }

    public boolean ā(LA node, double x, double y) {
      final StyleState state = getStyleState(node);
      if (state != null) {
        // check via hittestable
        syncBounds(node);
        // Tests with the ContextAdapter built at construction, after copying the realizer bounds
        // onto the helper node.
        return hitTestableOf(state.style).isHit(inputContext, new PointD(x, y));
      }

      // fallback for realizers that carry no style state
      return isInside(node, x, y);
    }

    private IHitTestable hitTestableOf(com.syvoto.yfiles.graph.styles.INodeStyle style) {
      return style.getRenderer().getHitTestable(nodeSource.getNode(), style);
    }

    /**
     * Bounds are inclusive on all sides: a node at (10, 20) sized 30 by 40 accepts x from 10 to 40
     * and y from 20 to 60, so (40, 60) is a hit.
     */
    private static boolean isInside(LA node, double x, double y) {
      final double nodeX = node.getX();
      final double nodeY = node.getY();
      return nodeX <= x && x <= nodeX + node.getWidth() && nodeY <= y && y <= nodeY + node.getHeight();
    }

    /**
     * Returns true only when a point was found, either by the style geometry or, without a
     * StyleState, by findBoundary.
     */
    public boolean ā(LA node, double sx, double sy, double tx, double ty, Point2D intersection) {
      final StyleState state = getStyleState(node);
      if (state != null) {
        // intersect via the style's shape geometry
        syncBounds(node);
        final PointD res = clipOf(state.style).getIntersection(new PointD(sx, sy), new PointD(tx, ty));
        // With no geometry result, the point is set to the target if both ends are inside the
        // node, to the source if both are outside, and left unchanged if exactly one end is
        // inside; the method then returns false.
        if (res == null) {
          if (node.contains(sx, sy)) {
            if (node.contains(tx, ty)) {
              intersection.setLocation(tx, ty);
            }
          } else if (!node.contains(tx, ty)) {
            intersection.setLocation(sx, sy);
          }
        } else {
          intersection.setLocation(res.ڊ(), res.ڈ());
          return true;
        }
      } else {
        // fallback for realizers that carry no style state
        return findBoundary(node, sx, sy, tx, ty, intersection);
      }
      return false;
    }

    private IShapeGeometry clipOf(com.syvoto.yfiles.graph.styles.INodeStyle style) {
      return style.getRenderer().getShapeGeometry(nodeSource.getNode(), style);
    }

    /**
     * Returns false with the target when both ends are inside and false with the source when both
     * are outside. Otherwise it bisects the segment until the step length is at most 0.1.
     */
    private static boolean findBoundary(LA node, double sx, double sy, double tx, double ty, Point2D intersection) {

      if (node.contains(sx, sy)) {
        if (!node.contains(tx, ty)) {
          // sx|sy is inside, tx|ty is outside
        } else {
          // both inside
          intersection.setLocation(tx, ty);
          return false;
        }
      } else {
        if (node.contains(tx, ty)) {
          // tx|ty is inside, sx|sy is outside
        } else {
          // both outside
          intersection.setLocation(sx, sy);
          return false;
        }
      }

      // A NaN or infinite length, as from infinite coordinates, ends the search with the source
      // point and true.
      double l = Math.sqrt((tx - sx) * (tx - sx) + (ty - sy) * (ty - sy));
      if (Double.isNaN(l) || Double.isInfinite(l)) {
        intersection.setLocation(sx, sy);
        return true;
      }
      double dx = (tx - sx) / 2d;
      double dy = (ty - sy) / 2d;
      double px = sx + dx;
      double py = sy + dy;
      boolean inside;
      final boolean sourceInside = node.contains(sx, sy);
      // Example: source (0, 0) inside, target (10, 0), inside means x at most 4. Probes 5, 2.5,
      // 3.75, 4.375, 4.0625, 3.90625 and 3.984375 move to 4.0234375 after seven halvings. The last
      // point is not tested, so it may lie on either side of the border.
      while (true) {
        if (l > .1) {
          l /= 2;
          dx /= 2;
          dy /= 2;
          inside = node.contains(px, py);
          if (inside == sourceInside) {
            px += dx;
            py += dy;
          } else {
            px -= dx;
            py -= dy;
          }
        } else {
          break;
        }
      }
      intersection.setLocation(px, py);
      return true;
    }

    /**
     * Every style-based path calls this before querying the style; GroupStyleHandler overrides it
     * to choose the graph node first.
     */
    void syncBounds(LA realizer) {
      setNodeBounds(realizer);
    }

    private void setNodeBounds(LA realizer) {
      // bridge realizer bounds to the nodeSource
      nodeSource.setBounds(realizer.getX(), realizer.getY(), realizer.getWidth(), realizer.getHeight());
    }

    /**
     * Returns null for realizers that are not TA or whose user data is not a StyleState, which
     * selects the fallback paths.
     */
    static StyleState getStyleState(LA realizer) {
      if (realizer instanceof TA) {
        final Object state = ((TA) realizer).getUserData();
        if (state instanceof StyleState) {
          return (StyleState) state;
        }
      }
      return null;
    }

    private static com.syvoto.yfiles.view.input.IInputModeContext createInputContext() {
      return new ContextAdapter(new com.syvoto.yfiles.view.input.V(DataFlavor.stringFlavor));
    }
  }

  // input context that returns the given qB and delegates everything else to the default context
  private static final class ContextAdapter implements com.syvoto.yfiles.view.input.IInputModeContext
  {
    private final qB context;

    ContextAdapter(@NotNull qB context) {
      this.context = context;
    }

    @Nullable
    public qB ع() {
      return context;
    }

    /**
     * Zoom, hit test radius, canvas and lookup all come from the static l.Ģ; only ع returns the
     * wrapped context.
     */
    public double ص() {
      return com.syvoto.yfiles.view.input.l.Ģ.getZoom();
    }

    public double ض() {
      return com.syvoto.yfiles.view.input.l.Ģ.getHitTestRadius();
    }

    @Nullable
    public CanvasComponent ط() {
      return com.syvoto.yfiles.view.input.l.Ģ.ط();
    }

    @Nullable
    public <TLookup> TLookup lookup(@NotNull Class<TLookup> type) {
      return com.syvoto.yfiles.view.input.l.Ģ.lookup(type);
    }
  }

  private static final class GroupStyleHandler extends StyleHandler
      implements TA.M
  {
    GroupStyleHandler(NodeSource nodeSource) {
      super(nodeSource);
    }

    /**
     * Returns a GroupNodeHitTest only for a GroupNodeStyle whose renderer context yields an lA and
     * whose getShadow hit testable is hit at (x, y); otherwise it returns null. The result is
     * built first so its own ą performs the test.
     */
    public x ā(
        LA realizer,
        y.J.U context,
        double x,
        double y,
        LC candidate) {
      // only group node styles get the additional hit test
      final StyleState state = getStyleState(realizer);
      if (state != null) {
        final com.syvoto.yfiles.graph.styles.INodeStyle style = state.style;
        if (style instanceof GroupNodeStyle) {
          syncBounds(realizer);
          final lA inputMode = NodeStyleSupport.lookup(nodeSource.getNode(), style, lA.class);
          if (inputMode != null) {
            final IHitTestable hitTestable = inputMode.getShadow();

            final GroupNodeHitTest result = new GroupNodeHitTest(hitTestable, realizer, context);
            if (result.ą(realizer, x, y)) {
              return result;
            }
          }
        }
      }
      return null;
    }

    /**
     * The node choice must be made before super writes bounds, otherwise the bounds land on the
     * node chosen by the previous call.
     */
    void syncBounds(@NotNull LA realizer) {
      ((GraphNodeSource) nodeSource).setFirst(isClosedGroup(realizer));
      super.syncBounds(realizer);
    }

    /**
     * Only y.J.A.H realizers can count as closed; any other realizer uses the last graph node.
     */
    private static boolean isClosedGroup(@NotNull LA realizer) {
      return realizer instanceof y.J.A.H && ((y.J.A.H) realizer).isGroupClosed();
    }
  }

  /**
   * Per-realizer state: the cloned style, the Y handler, the cached visual creator and visual, and
   * the last seen colors and line type used to detect changes.
   */
  static final class StyleState
  {
    final com.syvoto.yfiles.graph.styles.INodeStyle style;
    final com.syvoto.A.B.G.A.Y handler;
    private IVisualCreator visualCreator;
    private com.syvoto.yfiles.view.IVisual visual;
    private Color fillColor;
    private Color fillColor2;
    private Color lineColor;
    private vA lineType;
    /**
     * True until the first updateState call, which only records the realizer values without
     * calling the handler.
     */
    private boolean first;

    private StyleState(@NotNull com.syvoto.yfiles.graph.styles.INodeStyle style,
                       @NotNull com.syvoto.A.B.G.A.Y handler) {
      this.style = style;
      this.handler = handler;
      first = true;
    }

    /**
     * The object returned by the preparing handler.ā call is passed to the cleanup overload in
     * finally, so cleanup runs even if updateVisual throws.
     */
    void paint(INode node, LA realizer, Graphics2D gfx, boolean selected) {
      // sync values
      updateState(realizer);
      // give the handler a chance to prepare rendering
      final Object context = handler.ā(style, realizer, gfx, selected);
      try {
        updateVisual(node, gfx);
      } finally {
        // give the handler a chance to clean up rendering
        handler.ā(style, context);
      }
    }

    private void updateVisual(INode node, Graphics2D gfx) {
      final IVisualCreator oldCreator = visualCreator;
      final IVisualCreator newCreator = style.getRenderer().getVisualCreator(node, style);
      // reset the visual if the visual creator changed
      if (oldCreator != newCreator) {
        visual = null;
        visualCreator = newCreator;
      }
      final IRenderContext context = e.ā(gfx);
      final com.syvoto.yfiles.view.IVisual oldVisual = visual;
      final com.syvoto.yfiles.view.IVisual newVisual = oldVisual == null
                                                 ? newCreator.createVisual(context)
                                                 : newCreator.updateVisual(context, oldVisual);
      // A null visual paints nothing and is stored, so the next call creates a visual again.
      if (newVisual != null) {
        newVisual.paint(context, gfx);
      }
      visual = newVisual;
    }

    /**
     * Colors and line type are compared by reference, so an equal but separate Color instance
     * still triggers the handler call and replaces the stored value.
     */
    void updateState(LA realizer) {
      if (first) {
        first = false;
        fillColor = realizer.getFillColor();
        fillColor2 = realizer.getFillColor2();
        lineColor = realizer.getLineColor();
        lineType = realizer.getLineType();
      } else {
        final Color newFillColor = realizer.getFillColor();
        final Color newFillColor2 = realizer.getFillColor2();
        if (fillColor != newFillColor || fillColor2 != newFillColor2) {
          handler.ā(style, newFillColor, newFillColor2);
          fillColor = newFillColor;
          fillColor2 = newFillColor2;
        }
        final Color newLineColor = realizer.getLineColor();
        final vA newLineType = realizer.getLineType();
        if (lineColor != newLineColor || lineType != newLineType) {
          handler.ā(style, newLineColor, newLineType);
          lineColor = newLineColor;
          lineType = newLineType;
        }
      }
    }

    static StyleState create(@Nullable com.syvoto.yfiles.graph.styles.INodeStyle style) {
      try {
        // Y.ā receives the original style while the state keeps its clone; a null style yields
        // null.
        return style == null ? null : new StyleState((com.syvoto.yfiles.graph.styles.INodeStyle) style.clone(), Y.ā(style));
      }
      catch (Throwable t) {
        throw sneakyThrow(t);
      }
    }

    static StyleState copy(@NotNull StyleState state) {
      try {
        final com.syvoto.yfiles.graph.styles.INodeStyle copy = (com.syvoto.yfiles.graph.styles.INodeStyle) state.style.clone();
        // The copy shares the handler but starts with no cached visual and first set to true.
        return new StyleState(copy, state.handler);
      } catch (Throwable t) {
        throw sneakyThrow(t);
      }
    }

    // rethrows the given throwable unchanged, whether checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast to T is erased at runtime, so the original throwable propagates
      // unchanged; the RuntimeException return type only lets callers write throw.
      throw (T) thrown;
    }
  }
}
