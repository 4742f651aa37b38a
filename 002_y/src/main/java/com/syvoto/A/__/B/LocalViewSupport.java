/*
 * Keeps a separate local view in step with whichever editor is active. When the active editor
 * changes, listeners move from the old editor to the new one, and a ViewHandler made by the
 * abstract newHandler fills the view's graph from the editor's graph. Three non-repeating timers
 * wait TIMER_DELAY after the last graph event, property or selection change, or click before the
 * handler is rebuilt and applied. While the view is hidden, work is put off through needsUpdate,
 * which the next paint turns into one queued updateViews call. Clicks and selections in the local
 * view go the other way and select and zoom to the mapped items in the active editor.
 */
package com.syvoto.A.__.B;

import com.syvoto.A.B.F.IA;
import com.syvoto.A.B.N_2;
import com.syvoto.A.X.s;
import com.syvoto.A.Y_2;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import y.A.F;
import y.A.V;
import y.A.X;
import y.A.Z;
import y.E.w;
import y.G.G_2;
import y.G.XA;
import y.G.mA;
import y.I.O;
import y.J.HA;
import y.J.KA;
import y.J.LA;
import y.J.LC;
import y.J.OA;
import y.J.QB;
import y.J.TB;
import y.J.U;
import y.J.Y;
import y.J.gA;
import y.J.hB;
import y.J.Port;
import y.J.sA;
import y.J.y_2;

/**
 * Base class for local views.
 */
public abstract class LocalViewSupport {
  /**
   * Update trigger value for which the view follows the selection in the active editor.
   */
  public static final byte MODE_NODES = 1;
  /**
   * Update trigger value for which the view follows the items hit by mouse events in the active editor.
   */
  public static final byte MODE_EDGES = 2;

  /**
   * Value of mode when no trigger applies; set when the old editor is released and for any stored
   * trigger other than MODE_NODES or MODE_EDGES.
   */
  private static final byte MODE_NONE = 0;

  /**
   * Key of the application setting to determine whether or not local views are hierarchy aware.
   */
  public static final String LOCAL_VIEWS_HIERARCHY_AWARE = "localViewsHierarchyAware";
  /**
   * Key of the application setting to determine which kind of live updates this view generates.
   */
  private static final String LOCAL_VIEWS_UPDATE_TRIGGER = "localViewsUpdateTrigger";

  /**
   * Name of the property that holds the graph of an editor view.
   */
  private static final String GRAPH2D = "Graph2D";

  /**
   * Delay in milliseconds shared by the three debounce timers; each is non-repeating and restarted
   * on every new trigger, so a burst of events fires once, 100 ms after the last one.
   */
  private static final int TIMER_DELAY = 100;

  /**
   * The local view; its paintComponent override is what flushes an update that was put off while
   * it was hidden.
   */
  final U view;
  /**
   * One instance, installed on the editor's view only in MODE_EDGES; attachClickHandler looks for
   * this exact instance first, so it is never added twice.
   */
  final ClickHandler clickHandler;
  /**
   * Passed to ā of the editor's graph when that editor becomes active or its graph is replaced,
   * and to Ă when it is left or replaced.
   */
  final GraphChangeListener graphListener;

  /**
   * Trigger actually in effect; refresh compares it with the stored setting to detect a change.
   */
  byte mode;
  /**
   * Null while no graph editor is active; every listener checks it before use.
   */
  ViewHandler handler;

  /**
   * Also serves as the selection and view-mode listener, so detaching it in onActiveEditorChanged
   * silences all three sources at once.
   */
  private final EditorPropertyListener propertyListener;
  /**
   * Set when a change arrives while the view is hidden; scheduleUpdate clears it as it queues a
   * single updateViews call.
   */
  private boolean needsUpdate;
  /**
   * Snapshots of the three settings, taken at construction and renewed in refresh, so a later
   * change to any of them is noticed and forces a reapply.
   */
  private boolean hierarchyAware;
  private int maxNodeCount;
  private int maxEdgeCount;

  /**
   * The settings are read before the view exists so refresh has values to compare with. The
   * constructor registers the listeners but fills nothing itself; content first appears on the
   * next "activeEditorComponent" change.
   */
  protected LocalViewSupport() {
    hierarchyAware = isHierarchyAware();
    maxNodeCount = getMaxNodeCount();
    maxEdgeCount = getMaxEdgeCount();
    // Every repaint checks for an update that was put off while the view was hidden;
    // scheduleUpdate returns at once unless needsUpdate is set.
    view = new U() {
      protected void paintComponent(final Graphics g) {
        scheduleUpdate();
        super.paintComponent(g);
      }
    };
    N_2.ā(view);
    view.setFitContentOnResize(true);
    view.ć(21);
    view.Ć(31);
    // Input mode of the local view: a rectangle selection forwards to onSelection, a ċ callback
    // forwards to onClick only when the button of ě is BUTTON1, and a right-button or
    // popup-trigger press opens the context menu.
    view.Ą(new ViewInput() {
      protected void ā(final Rectangle rect, final boolean outside) {
        super.ā(rect, outside);
        // onSelection runs after the inherited handling of the rectangle has finished.
        onSelection(this);
      }

      public void ċ(final double x, final double y) {
        if (ě.getButton() == MouseEvent.BUTTON1) {
          onClick(this, x, y);
        }
      }

      public void mousePressed(final MouseEvent event) {
        super.mousePressed(event);

        // Both tests are used because isPopupTrigger depends on the platform and on whether the
        // press or the release carries it; the right-button test makes the menu open on the press
        // everywhere.
        if (event.isPopupTrigger() || SwingUtilities.isRightMouseButton(event)) {
          showPopup(event);
        }
      }
    });

    clickHandler = new ClickHandler();
    graphListener = new GraphChangeListener();
    propertyListener = new EditorPropertyListener();
    // Nothing in this class removes this listener, so it stays registered for the object's
    // lifetime.
    com.syvoto.A.Q.A.C_2.ā()
        .Ă("activeEditorComponent", new PropertyChangeListener() {
          public void propertyChange(final PropertyChangeEvent event) {
            onActiveEditorChanged(event);
          }
        });
    // Each notification here re-reads the trigger, hierarchy and size settings through refresh.
    com.syvoto.A.Y.A.D_2.ā()
        .Ă(new com.syvoto.A.Y.A.D_2.A_2() {
          public void ĭ() {
            refresh();
          }
        });
  }

  /**
   * needsUpdate is cleared before queuing, so more paints while one update is queued add nothing;
   * updateViews then runs later on the event dispatch thread, outside the paint.
   */
  void scheduleUpdate() {
    if (needsUpdate) {
      needsUpdate = false;
      EventQueue.invokeLater(new Runnable() {
        public void run() {
          updateViews();
        }
      });
    }
  }

  /**
   * Applies mapNode or mapEdge to the items of the local view's graph and selects the results in
   * the active editor. Nodes take precedence: edges are looked at only when the node cursor yields
   * nothing. Results that are null or lie in a graph other than the handler's graph are dropped,
   * and nothing is selected if none remain.
   */
  void onSelection(final ViewInput input) {
    // Read once so the null check and every later use see the same handler.
    final ViewHandler handler = this.handler;

    if (handler != null) {
      final gA graph = input.ē();
      final F nodeCursor = graph.ř();
      final gA hGraph = handler.getGraph();

      if (nodeCursor.ă()) {
        // LinkedHashSet drops duplicate mappings but keeps cursor order.
        final Set nodes = new LinkedHashSet();

        for (; nodeCursor.ă(); nodeCursor.Ă()) {
          final V node = handler.mapNode(nodeCursor.ĉ());

          if (node != null && node.getGraph() == hGraph) {
            nodes.add(node);
          }
        }

        if (!nodes.isEmpty()) {
          // getActiveViewMode may return null, and selectNodes then returns without doing
          // anything.
          selectNodes(getActiveViewMode(), nodes.iterator());
        }
      } else {
        final X cursor = graph.Œ();

        if (cursor.ă()) {
          final Set edges = new LinkedHashSet();

          for (; cursor.ă(); cursor.Ă()) {
            final y.A.J edge = handler.mapEdge(cursor.ċ());

            if (edge != null && edge.getGraph() == hGraph) {
              edges.add(edge);
            }
          }

          if (!edges.isEmpty()) {
            selectEdges(getActiveViewMode(), edges.iterator());
          }
        }
      }
    }
  }

  /**
   * Unlike onSelection, a mapped item in another graph than the handler's graph is kept. Its graph
   * is first passed to ā of the editor's com.syvoto.A.B.P.J component, if the editor has one, and
   * then only that item is selected and zoomed to. When both kinds are hit, nodes win.
   */
  void onClick(final ViewInput input, final double x, final double y) {
    final ViewHandler handler = this.handler;

    if (handler != null) {
      final LC hitInfo = input.Č(x, y);
      final gA hGraph = handler.getGraph();
      final com.syvoto.A.B.J.GraphViewBase<?> viewMode = getActiveViewMode();

      if (viewMode != null) {
        if (hitInfo.hasNodes()) {
          final V node = handler.mapNode(hitInfo.firstNode());

          if (node != null) {
            if (node.getGraph() != hGraph) {
              final com.syvoto.A.B.P.J editor = viewMode.ā(com.syvoto.A.B.P.J.class);
              if (editor != null) {
                editor.ā((gA) node.getGraph());
              }
            }
            selectNodes(viewMode, new SingleIterator(node));
          }
        } else if (hitInfo.hasEdges()) {
          final y.A.J edge = handler.mapEdge(hitInfo.firstEdge());

          if (edge != null) {
            if (edge.getGraph() != hGraph) {
              final com.syvoto.A.B.P.J editor = viewMode.ā(com.syvoto.A.B.P.J.class);
              if (editor != null) {
                editor.ā((gA) edge.getGraph());
              }
            }
            selectEdges(viewMode, new SingleIterator(edge));
          }
        }
      }
    }
  }

  /**
   * Every listener is taken off the old editor before any is added to the new one, so only one
   * editor drives the view. Only editors whose Ĵ() is a com.syvoto.A.B.J.G are handled, and the
   * editor object itself is then cast to GraphViewBase.
   */
  void onActiveEditorChanged(final PropertyChangeEvent event) {
    final com.syvoto.A.T.I oldEditor = (com.syvoto.A.T.I) event.getOldValue();
    if (oldEditor != null) {
      final com.syvoto.A.T.B.B_2 editor = oldEditor.Ɵ();
      if (editor.Ĵ() instanceof com.syvoto.A.B.J.G) {
        final com.syvoto.A.B.J.GraphViewBase viewMode = (com.syvoto.A.B.J.GraphViewBase) editor;
        viewMode.ā("viewModeGroup", propertyListener);
        viewMode.getView()
            .removePropertyChangeListener(GRAPH2D, propertyListener);
        viewMode.getViewModeGroup()
            .removePropertyChangeListener(propertyListener);
        viewMode.ŭ()
            .Ă(graphListener);
        // The click handler is installed only in MODE_EDGES, so it is removed only then.
        if (MODE_EDGES == mode) {
          viewMode.getView()
              .ă(clickHandler);
        }
        // After this reset, mode stays MODE_NONE and handler stays null if the new editor is not a
        // graph editor.
        mode = MODE_NONE;
        resetGraph(viewMode.ŭ());
        handler = null;
      }
    }

    final com.syvoto.A.T.I newEditor = (com.syvoto.A.T.I) event.getNewValue();
    if (newEditor == null) {
      view.getGraph()
          .Ą();
      view.Ċ();
    } else {
      final com.syvoto.A.T.B.B_2 editor = newEditor.Ɵ();
      if (editor.Ĵ() instanceof com.syvoto.A.B.J.G) {
        final com.syvoto.A.B.J.GraphViewBase viewMode = (com.syvoto.A.B.J.GraphViewBase) editor;
        viewMode.Ă("viewModeGroup", propertyListener);
        viewMode.getView()
            .addPropertyChangeListener(GRAPH2D, propertyListener);
        viewMode.getViewModeGroup()
            .addPropertyChangeListener(propertyListener);
        viewMode.ŭ()
            .ā(graphListener);
        final gA graph = viewMode.ŭ();
        handler = createHandler(graph);

        // initially populate graph if the view is visible
        final boolean init = view.isShowing();

        // MODE_NODES copies every node and then every edge from the graph's cursors, but only
        // while the view is showing. MODE_EDGES only installs the click handler and leaves the
        // handler empty until a click arrives. Any other stored value leaves mode at MODE_NONE.
        switch (updateTrigger()) {
          case MODE_NODES: {
            mode = MODE_NODES;
            if (init) {
              for (final F ec = graph.ř(); ec.ă(); ec.Ă()) {
                handler.addNode(ec.ĉ());
              }
              for (final X ec = graph.Œ(); ec.ă(); ec.Ă()) {
                handler.addEdge(ec.ċ());
              }
            }
            break;
          }
          case MODE_EDGES: {
            attachClickHandler(viewMode.getView());
            break;
          }
          default: {
            mode = MODE_NONE;
            break;
          }
        }

        // The handler's layout graph goes to the view in every mode, even when the handler is
        // still empty.
        view.Ă(handler.getLayoutGraph());

        // A hidden view puts off the apply; needsUpdate makes the next paint queue updateViews,
        // and that repopulates only in MODE_NODES.
        if (init) {
          initHandler(handler);
        } else {
          view.getGraph()
              .Ą();
          needsUpdate = true;
        }
      }
    }
  }

  /**
   * When the update trigger changes, the content is cleared and rebuilt. Leaving MODE_EDGES also
   * removes the click handler.
   */
  void refresh() {
    // Without a handler this returns at once, and the stored snapshots stay unchanged.
    if (handler != null) {
      // This local mode hides the field; this.mode keeps the previous trigger until a case below
      // updates it, and attachClickHandler sets it for MODE_EDGES.
      final byte mode = updateTrigger();
      if (mode != this.mode) {
        handler.clearNodes();
        handler.clearEdges();

        // populate graph if the view is visible
        final boolean init = view.isShowing();

        final com.syvoto.A.T.B.B_2 editor = com.syvoto.A.T.J.Ą()
            .getActive();
        if (editor != null && editor.Ĵ() instanceof com.syvoto.A.B.J.G) {
          final com.syvoto.A.B.J.GraphViewBase viewMode = (com.syvoto.A.B.J.GraphViewBase) editor;
          final gA graph = viewMode.ŭ();
          switch (mode) {
            case MODE_NODES: {
              // When leaving MODE_EDGES, the click handler comes off the editor's view before
              // nodes are copied in.
              if (MODE_EDGES == this.mode) {
                viewMode.getView()
                    .ă(clickHandler);
              }
              if (init) {
                for (final F ec = graph.ř(); ec.ă(); ec.Ă()) {
                  handler.addNode(ec.ĉ());
                }
                for (final X ec = graph.Œ(); ec.ă(); ec.Ă()) {
                  handler.addEdge(ec.ċ());
                }
              }
              this.mode = MODE_NODES;
              break;
            }
            case MODE_EDGES: {
              attachClickHandler(viewMode.getView());
              break;
            }
            default: {
              if (MODE_EDGES == this.mode) {
                viewMode.getView()
                    .ă(clickHandler);
              }
              this.mode = MODE_NONE;
              break;
            }
          }
        }

        // Same showing test as init: a visible view is filled at once, a hidden one waits for the
        // next paint.
        if (view.isShowing()) {
          initHandler(handler);
        } else {
          view.getGraph()
              .Ą();
          needsUpdate = true;
        }
      }
      // Even without a trigger change, a change to hierarchy awareness or to either size limit
      // forces a reapply. For example, raising localViewsMaxNodeCount from 50 to 80 makes
      // maxNodeCount differ, so the handler is applied again and populateIfSmall then compares
      // against 80.
      final boolean hierarchyAware = isHierarchyAware();
      final int maxNodeCount = getMaxNodeCount();
      final int maxEdgeCount = getMaxEdgeCount();
      if (this.hierarchyAware != hierarchyAware
          || this.maxNodeCount != maxNodeCount
          || this.maxEdgeCount != maxEdgeCount) {
        if (view.isShowing()) {
          initHandler(handler);
        } else {
          view.getGraph()
              .Ą();
          needsUpdate = true;
        }
        this.hierarchyAware = hierarchyAware;
        this.maxNodeCount = maxNodeCount;
        this.maxEdgeCount = maxEdgeCount;
      }
    }
  }

  /**
   * IA.ā(view) is called before every apply; the hierarchy flag is read fresh from the settings
   * rather than from the snapshot field.
   */
  private void initHandler(final ViewHandler h) {
    IA.ā(view);
    h.setHierarchyAware(isHierarchyAware()); // init according to setting
    h.apply();
  }

  /**
   * Static and read on every call, so refresh, initHandler and populate each see the current
   * setting.
   */
  static boolean isHierarchyAware() {
    return com.syvoto.A.__.A_2.Ę()
        .ă(LOCAL_VIEWS_HIERARCHY_AWARE, Boolean.TRUE)
        .booleanValue();
  }

  /**
   * The menu is shown only when the item found for getDefaultViewPath exists and its ē() is true;
   * the event position goes through view.Ą and view.ă before it is stored as the context's
   * location.
   */
  private void showPopup(final MouseEvent event) {
    final com.syvoto.A.X.X menuItem = s.Ă()
        .Ą(getDefaultViewPath());
    if (menuItem != null && menuItem.ē()) {
      new com.syvoto.A.E.U(menuItem).ċ(createPopupContext(new O(view.Ą(event.getX()), view.ă(event.getY()))))
          .show((Component) event.getSource(), event.getX(), event.getY());
    }
  }

  protected String getDefaultViewPath() {
    return "/gui/popups/application-yfiles/localViews/defaultLocalView";
  }

  /**
   * Entries are keyed by class: this object, the mouse location, and the handler's graph under
   * gA.class only when a handler exists.
   */
  protected com.syvoto.A.a.O createPopupContext(final O mouseLocation) {
    final Map properties = new HashMap();
    properties.put(LocalViewSupport.class, this);
    properties.put(O.class, mouseLocation);

    final ViewHandler handler = this.handler;
    if (handler != null) {
      properties.put(gA.class, handler.getGraph());
    }

    return com.syvoto.A.a.C_2.ā(properties);
  }

  /**
   * Copies the current handler contents into target rather than into the local view. A second
   * handler is built by newHandler over the same origin graph, filled with the same nodes and
   * edges, and then applied. The hierarchy setting picks the id factory: DelegatingFactory when
   * aware, HA.A_2 otherwise, both wrapping target's Ĉ(). Requires a handler; with none,
   * handler.getGraph() throws NullPointerException.
   */
  public void populate(final gA target) {
    w.E nodeIds = target.Ĉ();
    if (isHierarchyAware()) {
      nodeIds = new DelegatingFactory(nodeIds);
    } else {
      nodeIds = new HA.A_2(nodeIds);
    }
    final ViewHandler copyHandler = newHandler(handler.getGraph(), nodeIds, target);

    for (final Iterator it = handler.nodes(); it.hasNext();) {
      copyHandler.addNode((V) it.next());
    }
    for (final Iterator it = handler.edges(); it.hasNext();) {
      copyHandler.addEdge((y.A.J) it.next());
    }
    initHandler(copyHandler);
  }

  /**
   * Read on each call; populateIfSmall uses it as the limit, and refresh compares it with
   * maxNodeCount.
   */
  int getMaxNodeCount() {
    return com.syvoto.A.__.A_2.Ę()
        .ă("localViewsMaxNodeCount", Integer.valueOf(50)).intValue();
  }

  /**
   * Edge limit, read the same way as getMaxNodeCount and compared with maxEdgeCount in refresh.
   */
  int getMaxEdgeCount() {
    return com.syvoto.A.__.A_2.Ę()
        .ă("localViewsMaxEdgeCount", Integer.valueOf(100)).intValue();
  }

  /**
   * Selects the given edges in the editor's graph and zooms its view to their combined bounds. Ğ
   * and č bracket the work in try/finally, so č runs even if a lookup throws, and Ň runs first
   * inside. The box starts with width and height -1, which is empty by Rectangle2D rules.
   */
  private void selectEdges(final com.syvoto.A.B.J.GraphViewBase viewMode, final Iterator<y.A.J> objects) {
    if (viewMode == null) {
      return;
    }

    // select the edges and compute their bounds
    final Rectangle2D.Double bbox = new Rectangle2D.Double(0, 0, -1, -1);
    final gA graph = viewMode.ŭ();
    graph.Ğ();
    try {
      graph.Ň();

      while (objects.hasNext()) {
        final y_2 real = graph.ę(objects.next());
        real.calcUnionRect(bbox);
        real.setSelected(true);
      }
    } finally {
      graph.č();
    }

    zoomTo(viewMode.getView(), bbox);
  }

  /**
   * Node counterpart of selectEdges, using graph.Ģ in place of graph.ę for each item.
   */
  private void selectNodes(final com.syvoto.A.B.J.GraphViewBase viewMode, final Iterator<V> objects) {
    if (viewMode == null) {
      return;
    }

    // select the nodes and compute their bounds
    final Rectangle2D.Double bbox = new Rectangle2D.Double(0, 0, -1, -1);
    final gA graph = viewMode.ŭ();
    graph.Ğ();
    try {
      graph.Ň();

      while (objects.hasNext()) {
        final LA real = graph.Ģ(objects.next());
        real.calcUnionRect(bbox);
        real.setSelected(true);
      }
    } finally {
      graph.č();
    }

    zoomTo(viewMode.getView(), bbox);
  }

  /**
   * Keeps the current zoom when the padded box already fits the component at that zoom, and
   * otherwise picks the largest zoom that fits it in both directions. A component of zero width or
   * height skips the test and keeps the zoom. Example: a 600 by 400 component at zoom 2 shows 300
   * by 200 units; a 380 by 180 box padded to 400 by 200 is too wide, so zoom becomes min(600/400,
   * 400/200) = 1.5, passed to view.ā with the box centre.
   */
  private void zoomTo(final U view, final Rectangle2D bbox) {
    // enlarge by 10 on each side
    bbox.setFrame(bbox.getX() - 10, bbox.getY() - 10, bbox.getWidth() + 20, bbox.getHeight() + 20);

    double zoom = view.getZoom();
    final Dimension size = view.ņ()
        .getSize();

    // if the view has a size
    if (size.width > 0 && size.height > 0) {
      // if not completely in view
      if (size.width / zoom < bbox.getWidth() || size.height / zoom < bbox.getHeight()) {
        // compute zoom specific to view size
        zoom = Math.min(size.width / bbox.getWidth(), size.height / bbox.getHeight());
      }
    }

    view.ā(zoom, new Point2D.Double(bbox.getCenterX(), bbox.getCenterY()), true);
  }

  private void resetGraph(final gA graph) {
    // nothing to reset
  }

  /**
   * Sets mode to MODE_EDGES even when the handler is already present. It adds clickHandler through
   * view.Ą only if no element from view.š() is this same instance, so repeated calls, such as one
   * per view-mode group change, never install it twice.
   */
  private void attachClickHandler(final U view) {
    mode = MODE_EDGES;

    for (final Iterator iterator = view.š(); iterator.hasNext();) {
      if (clickHandler == iterator.next()) {
        return;
      }
    }

    view.Ą(clickHandler);
  }

  /**
   * Returned as a byte; callers treat any value other than MODE_NODES or MODE_EDGES as MODE_NONE.
   */
  private byte updateTrigger() {
    return com.syvoto.A.__.A_2.Ę()
        .ă(LOCAL_VIEWS_UPDATE_TRIGGER, com.syvoto.A.__.A.B_2.Ĕ).byteValue();
  }

  /**
   * Replaces the handler's edges with those from the iterator that belong to the handler's graph,
   * leaves its nodes as they are, and applies at once; edges from another graph are skipped
   * without notice.
   */
  private void addEdges(final Iterator<y.A.J> objects) {
    handler.clearEdges();
    for (; objects.hasNext();) {
      final y.A.J edge = objects.next();
      if (edge.getGraph() == handler.getGraph()) {
        handler.addEdge(edge);
      }
    }
    initHandler(handler);
  }

  /**
   * Node counterpart of addEdges; the handler's edges stay as they are.
   */
  private void addNodes(final Iterator<V> objects) {
    handler.clearNodes();
    for (; objects.hasNext();) {
      final V node = objects.next();
      if (node.getGraph() == handler.getGraph()) {
        handler.addNode(node);
      }
    }
    initHandler(handler);
  }

  /**
   * Acts only in MODE_NODES: it clears the handler and refills it with every node and then every
   * edge of the active editor's graph. If that graph is not the handler's graph, the handler is
   * applied empty. If no graph editor is active, the handler is cleared but not applied.
   */
  private void updateViews() {
    if (handler != null && MODE_NODES == mode) {
      handler.clearNodes();
      handler.clearEdges();

      // populate graph
      final com.syvoto.A.T.B.B_2 editor = com.syvoto.A.T.J.Ą()
          .getActive();
      if (editor != null && editor.Ĵ() instanceof com.syvoto.A.B.J.G) {
        final gA graph = ((com.syvoto.A.B.J.GraphViewBase) editor).ŭ();
        if (handler.getGraph() == graph) {
          for (final F ec = graph.ř(); ec.ă(); ec.Ă()) {
            handler.addNode(ec.ĉ());
          }
          for (final X ec = graph.Œ(); ec.ă(); ec.Ă()) {
            handler.addEdge(ec.ċ());
          }
        }
        initHandler(handler);
      }
    }
  }

  /**
   * Gets the editor from com.syvoto.A.Q.A.C_2, not from com.syvoto.A.T.J as updateViews and
   * refresh do; returns null unless the active object is a com.syvoto.A.T.I whose editor's Ĵ() is
   * a com.syvoto.A.B.J.G.
   */
  private com.syvoto.A.B.J.GraphViewBase getActiveViewMode() {
    final com.syvoto.A.Q.A.D_2 ac = com.syvoto.A.Q.A.C_2.ā()
        .getActive();
    if (ac instanceof com.syvoto.A.T.I) {
      final com.syvoto.A.T.B.B_2 editor = ((com.syvoto.A.T.I) ac).Ɵ();
      if (editor.Ĵ() instanceof com.syvoto.A.B.J.G) {
        return (com.syvoto.A.B.J.GraphViewBase) editor;
      }
    }
    return null;
  }

  public JComponent getComponent() {
    return view;
  }

  /**
   * Contract between this class and its handlers: the support adds and clears items of the
   * underlying graph, and apply, called through initHandler, pushes them into the layout graph the
   * view shows.
   */
  interface ViewHandler {
    /**
     * Returns the underlying graph.
     * @return the underlying graph.
     */
    gA getGraph();

    /**
     * Maps the specified node of the underlying graph to a corresponding node of the local view's graph.
     * @param node The node of the underlying graph.
     * @return The node of the local view's graph.
     */
    V mapNode(final V node);

    /**
     * Maps the specified edge of the underlying graph to a corresponding edge of the local view's graph.
     * @param edge The edge of the underlying graph.
     * @return The edge of the local view's graph.
     */
    y.A.J mapEdge(final y.A.J edge);

    /**
     * Returns the local view's graph.
     * @return the local view's graph.
     */
    gA getLayoutGraph();

    /**
     * Checks whether the local view's graph is to display nodes from the underlying graph.
     * @return <code>true </code> the local view's graph displays nodes from the underlying graph;
     * <code>false </code> otherwise.
     */
    boolean isNodeMode();

    /**
     * Adds the specified node of the underlying graph to the local view's graph.
     * @param node The node of the underlying graph.
     */
    void addNode(final V node);

    /**
     * Returns the iterator over those nodes of the underlying graph that are to be displayed in this handler's view.
     * @return The iterator over those nodes of the underlying graph that are to be displayed in this handler's view.
     */
    Iterator nodes();

    /**
     * Clears the list of nodes of the underlying graph that are to be displayed in this handler's view.
     */
    void clearNodes();

    /**
     * Checks whether the local view's graph is to display edges from the underlying graph.
     * @return <code>true </code> the local view's graph displays edges from the underlying graph;
     * <code>false </code> otherwise.
     */
    boolean isEdgeMode();

    /**
     * Adds the specified edge of the underlying graph to the local view's graph.
     * @param edge The edge of the underlying graph.
     */
    void addEdge(final y.A.J edge);

    /**
     * Returns the iterator over those edges of the underlying graph that are to be displayed in this handler's view.
     * @return The iterator over those edges of the underlying graph that are to be displayed in this handler's view.
     */
    Iterator edges();

    /**
     * Clears the list of edges of the underlying graph that are to be displayed in this handler's view.
     */
    void clearEdges();

    /**
     * Configures this view handler according to the hierarchy awareness setting.
     * @param hierarchyAware A flag indicating whether or not local views are hierarchy aware.
     */
    void setHierarchyAware(boolean hierarchyAware);

    /**
     * Applies all internal data to the view.
     */
    void apply();

  }

  /**
   * Adapts an sA.H to ViewHandler by forwarding each call; the node and edge mode tests compare
   * delegate.ď() directly with MODE_NODES and MODE_EDGES.
   */
  static class WrappingHandler implements ViewHandler {
    final sA.H delegate;

    WrappingHandler(final sA.H delegate) {
      this.delegate = delegate;
    }

    public gA getGraph() {
      return delegate.Ć();
    }

    public V mapNode(final V node) {
      return delegate.ā(node);
    }

    public y.A.J mapEdge(final y.A.J edge) {
      return delegate.ā(edge);
    }

    public gA getLayoutGraph() {
      return delegate.ă();
    }

    public boolean isNodeMode() {
      return MODE_NODES == delegate.ď();
    }

    public void addNode(final V node) {
      delegate.ą(node);
    }

    public Iterator nodes() {
      return delegate.Ď();
    }

    public void clearNodes() {
      delegate.Ċ();
    }

    public boolean isEdgeMode() {
      return MODE_EDGES == delegate.ď();
    }

    public void addEdge(final y.A.J edge) {
      delegate.ą(edge);
    }

    public Iterator edges() {
      return delegate.Č();
    }

    public void clearEdges() {
      delegate.ċ();
    }

    public void setHierarchyAware(final boolean hierarchyAware) {
      // not hierarchy aware
    }

    public void apply() {
      delegate.ā();
    }
  }

  /**
   * The only handler that passes the hierarchy flag on; the cast of delegate always succeeds
   * because the constructor accepts only sA.A_2.
   */
  static final class HierarchyAwareHandler extends WrappingHandler {
    HierarchyAwareHandler(final sA.A_2 _delegate) {
      super(_delegate);
    }

    public void setHierarchyAware(final boolean hierarchyAware) {
      ((sA.A_2) delegate).setHierarchyAware(hierarchyAware);
    }
  }

  /**
   * Layout stage that reports failures of the wrapped layouter as context view errors.
   */
  private static final class SafeLayouter extends XA {
    SafeLayouter(final y.G.y_2 delegate) {
      super(delegate);
    }

    /**
     * Any Throwable from ƀ, errors included, is replaced by what Y_2.ā builds from "CONTEXT_VIEW"
     * and the cause, and that is thrown instead.
     */
    public boolean ā(final mA context) {
      try {
        return ƀ(context);
      } catch (Throwable e) {
        throw Y_2.ā("CONTEXT_VIEW", e);
      }
    }

    /**
     * Same conversion as ā, applied to failures of Ɓ.
     */
    public void Ă(final mA context) {
      try {
        Ɓ(context);
      } catch (Throwable e) {
        throw Y_2.ā("CONTEXT_VIEW", e);
      }
    }
  }

  /**
   * Debounces events of the editor's graph into one updateViews call, 100 ms after the last one.
   * Types 12 and 13 raise and lower depth. Types 1, 5, 7 and 9 restart the timer at depth 0 and
   * otherwise only set pending. For example, the sequence 12, 1, 1, 13 restarts the timer once, at
   * the 13.
   */
  private final class GraphChangeListener implements Z {
    /**
     * The nesting depth of compound events.
     */
    private int depth;
    /**
     * Whether a structural change occurred within a compound event.
     */
    private boolean pending;
    /**
     * Non-repeating; each restart pushes its firing back by TIMER_DELAY.
     */
    private final Timer timer;

    GraphChangeListener() {
      timer = new Timer(TIMER_DELAY, new ActionListener() {
        public void actionPerformed(final ActionEvent event) {
          updateViews();
        }
      });
      timer.setRepeats(false);
    }

    public void ā(final y.A.C_2 event) {
      switch (event.getType()) {
        case 1:
        case 5:
        case 7:
        case 9:
          if (depth == 0) {
            pending = false;
            timer.restart();
          } else {
            // ignore during transactions
            pending = true;
          }
          break;
        case 12:
          ++depth;
          break;
        case 13:
          --depth;
          if (pending && depth == 0) {
            pending = false;
            timer.restart();
          }
          break;
        default:
          // not interested in other events
          break;
      }
    }
  }

  /**
   * Iterator over a single element.
   */
  private static final class SingleIterator<T> implements Iterator<T> {
    private final T element;
    private boolean available;

    SingleIterator(final T element) {
      this.element = element;
      available = true;
    }

    public boolean hasNext() {
      return available;
    }

    /**
     * Yields the element exactly once, null included, because availability is tracked apart from
     * the value.
     */
    public T next() {
      if (available) {
        available = false;
        return element;
      }
      throw new NoSuchElementException();
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Iterator over the nodes of a node cursor.
   */
  private static final class NodeIterator implements Iterator<V> {
    private final F cursor;

    NodeIterator(final F cursor) {
      this.cursor = cursor;
    }

    public boolean hasNext() {
      return cursor.ă();
    }

    /**
     * next reads cursor.ĉ() before calling cursor.Ă(), the same order the for-loops in this class
     * use.
     */
    public V next() {
      if (cursor.ă()) {
        final V node = cursor.ĉ();
        cursor.Ă();
        return node;
      }
      throw new NoSuchElementException();
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Iterator over the edges of an edge cursor.
   */
  private static final class EdgeIterator implements Iterator<y.A.J> {
    private final X cursor;

    EdgeIterator(final X cursor) {
      this.cursor = cursor;
    }

    public boolean hasNext() {
      return cursor.ă();
    }

    /**
     * Same order as NodeIterator.next, with cursor.ċ() for the edge.
     */
    public y.A.J next() {
      if (cursor.ă()) {
        final y.A.J edge = cursor.ċ();
        cursor.Ă();
        return edge;
      }
      throw new NoSuchElementException();
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Both methods only delegate to super and are declared public here, where onSelection and
   * onClick call them.
   */
  private static class ViewInput extends TB {
    public gA ē() {
      return super.ē();
    }

    public LC Č(final double x, final double y) {
      return super.Č(x, y);
    }
  }

  /**
   * Installed on the editor's view in MODE_EDGES. Each Ą(x, y) stores the point after the
   * inherited handling and restarts the timer, so of several quick calls only the last point is
   * evaluated. When the timer fires with a handler present and Ď showing, the item hit there
   * replaces the handler's nodes or edges; otherwise Ą is called on Ď's graph.
   */
  private final class ClickHandler extends hB {
    private final Timer timer;
    private O pendingPoint;

    ClickHandler() {
      timer = new Timer(TIMER_DELAY, new ActionListener() {
        public void actionPerformed(final ActionEvent event) {
          if (pendingPoint != null) {
            final boolean handle = handler != null;
            // The hit test runs when the timer fires, not at click time, so it sees the graph as
            // it is 100 ms later.
            if (handle && Ď.isShowing()) {
              final LC hitInfo = Č(pendingPoint.ā, pendingPoint.Ą);
              if (hitInfo.hasNodes() && handler.isNodeMode()) {
                // Nodes win over edges, and a hit counts only if the handler is in the matching
                // mode; the raw hit item is passed, and addNodes or addEdges drops it unless it is
                // in the handler's graph.
                addNodes(new SingleIterator(hitInfo.firstNode()));
              } else if (hitInfo.hasEdges() && handler.isEdgeMode()) {
                addEdges(new SingleIterator(hitInfo.firstEdge()));
              }
            } else {
              Ď.getGraph()
                  .Ą();
              // |= keeps a flag that is already set; without a handler it stays unchanged.
              needsUpdate |= handle;
            }
            pendingPoint = null;
          }
        }
      });
      timer.setRepeats(false);
    }

    public void Ą(final double x, final double y) {
      super.Ą(x, y);
      // Held until the timer fires and then reset to null, so a firing with no stored point does
      // nothing.
      pendingPoint = new O(x, y);
      timer.restart();
    }
  }

  /**
   * Receives the property events from the sources registered in onActiveEditorChanged and sorts
   * them by source and property name. Selection changes become a PendingUpdate that a 100 ms timer
   * consumes. A view-mode group change reinstalls the click handler, and a GRAPH2D change rebuilds
   * the handler at once.
   */
  private final class EditorPropertyListener implements PropertyChangeListener {
    private final Timer timer;
    /**
     * Only the latest request is kept; a newer scheduleNodes or scheduleEdges call overwrites it
     * before the timer fires.
     */
    private PendingUpdate pending;

    EditorPropertyListener() {
      timer = new Timer(TIMER_DELAY, new ActionListener() {
        public void actionPerformed(final ActionEvent event) {
          if (pending != null) {
            // In MODE_NODES the handler is rebuilt from the pending graph's cursor. In MODE_EDGES
            // the existing entries are only cleared of items now in another graph. A hidden view
            // or a missing handler takes the deferred path.
            final boolean invalidate = handler != null;

            if (invalidate && view.isShowing()) {
              switch (pending.kind) {
                case PendingUpdate.NODES: {
                  if (handler.isNodeMode()) {
                    switch (mode) {
                      case MODE_NODES:
                        // recreate handler contents for the selected nodes
                        addNodes(new NodeIterator(pending.nodeCursor()));
                        break;
                      case MODE_EDGES:
                        // drop nodes that no longer belong to the handler's graph
                        refreshNodes();
                        break;
                      default:
                        break;
                    }
                  }
                  break;
                }
                case PendingUpdate.EDGES: {
                  if (handler.isEdgeMode()) {
                    switch (mode) {
                      case MODE_NODES:
                        // recreate handler contents for the selected edges
                        addEdges(new EdgeIterator(pending.edgeCursor()));
                        break;
                      case MODE_EDGES:
                        // drop edges that no longer belong to the handler's graph
                        refreshEdges();
                        break;
                      default:
                        break;
                    }
                  }
                  break;
                }
                default:
                  break;
              }
            } else {
              view.getGraph()
                  .Ą();
              needsUpdate |= invalidate;
            }
            // Cleared whether or not the update ran, so a request is never applied twice.
            pending = null;
          }
        }
      });
      timer.setRepeats(false);
    }

    /**
     * Ignored without a handler. For a selection event, the handler's mode decides the kind: a
     * node-mode handler schedules a node update and an edge-mode handler an edge update, whichever
     * property changed, as long as that selection is not empty. The same happens when both
     * selections are empty, so clearing the selection reaches the view. An event for an empty
     * selection while the other kind is still selected does nothing.
     */
    public void propertyChange(final PropertyChangeEvent event) {
      if (handler != null) {
        final String propertyName = event.getPropertyName();

        // check for selection changes
        if (event.getSource() instanceof com.syvoto.A.B.I.GraphSelection) {
          final com.syvoto.A.B.I.GraphSelection propertySource = (com.syvoto.A.B.I.GraphSelection) event.getSource();

          if ("selectedNodes".equals(propertyName) && propertySource.hasSelectedNodes()) {
            if (handler.isNodeMode()) {
              scheduleNodes();
            } else if (handler.isEdgeMode()) {
              scheduleEdges();
            }
          } else if ("selectedEdges".equals(propertyName) && propertySource.hasSelectedEdges()) {
            if (handler.isEdgeMode()) {
              scheduleEdges();
            } else if (handler.isNodeMode()) {
              scheduleNodes();
            }
          } else if (!propertySource.hasSelectedNodes() && !propertySource.hasSelectedEdges()) {
            if (handler.isNodeMode()) {
              scheduleNodes();
            } else if (handler.isEdgeMode()) {
              scheduleEdges();
            }
          }
        } else if ("viewModeGroup".equals(propertyName)) {
          // check for a changed view-mode
          onViewModeGroup(event);
        } else if (GRAPH2D.equals(propertyName)) {
          // check for a changed graph
          onGraphChanged(event);
        }
      }
    }

    /**
     * Keeps, in order, the handler's nodes that still belong to its graph, and rebuilds through
     * addNodes only when at least one was dropped. Example: with nodes a, b and c, where b now
     * reports another graph, addNodes gets a and c; if none is dropped, nothing is applied.
     */
    private void refreshNodes() {
      boolean invalid = false;
      final Set nodes = new LinkedHashSet();
      for (final Iterator i = handler.nodes(); i.hasNext();) {
        final V node = (V) i.next();
        if (node.getGraph() == handler.getGraph()) {
          nodes.add(node);
        } else {
          invalid = true;
        }
      }
      if (invalid) {
        addNodes(nodes.iterator());
      }
    }

    /**
     * Edge counterpart of refreshNodes.
     */
    private void refreshEdges() {
      boolean invalid = false;
      final Set edges = new LinkedHashSet();
      for (final Iterator i = handler.edges(); i.hasNext();) {
        final y.A.J edge = (y.A.J) i.next();
        if (edge.getGraph() == handler.getGraph()) {
          edges.add(edge);
        } else {
          invalid = true;
        }
      }
      if (invalid) {
        addEdges(edges.iterator());
      }
    }

    /**
     * Both active modes do the same thing: they remember a node update for the handler's graph and
     * restart the timer. In MODE_NONE a visible view ignores the change, while a hidden view in
     * any mode is marked for the deferred update.
     */
    private void scheduleNodes() {
      if (view.isShowing()) {
        switch (mode) {
          case MODE_NODES:
            pending = PendingUpdate.forNodes(handler.getGraph());
            timer.restart();
            break;
          case MODE_EDGES:
            pending = PendingUpdate.forNodes(handler.getGraph());
            timer.restart();
            break;
          default:
            break;
        }
      } else {
        // schedule pending if not showing
        view.getGraph()
            .Ą();
        needsUpdate = true;
      }
    }

    /**
     * Edge counterpart of scheduleNodes.
     */
    private void scheduleEdges() {
      if (view.isShowing()) {
        switch (mode) {
          case MODE_NODES:
            pending = PendingUpdate.forEdges(handler.getGraph());
            timer.restart();
            break;
          case MODE_EDGES:
            pending = PendingUpdate.forEdges(handler.getGraph());
            timer.restart();
            break;
          default:
            break;
        }
      } else {
        // schedule pending if not showing
        view.getGraph()
            .Ą();
        needsUpdate = true;
      }
    }

    /**
     * Only in MODE_EDGES: the click handler goes onto the view of the event's source, and
     * attachClickHandler skips it if that view already has it.
     */
    private void onViewModeGroup(final PropertyChangeEvent event) {
      if (MODE_EDGES == mode) {
        final Object source = event.getSource();
        if (source instanceof com.syvoto.A.B.J.GraphViewBase) {
          attachClickHandler(((com.syvoto.A.B.J.GraphViewBase) source).getView());
        }
      }
    }

    /**
     * Handles replacement of the editor's graph. graphListener is passed to Ă of the old graph and
     * ā of the new one, the same pair used in onActiveEditorChanged. In MODE_NODES the population
     * done there is repeated; MODE_EDGES only creates a handler and hands its layout graph to the
     * view; in MODE_NONE the handler keeps referring to the old graph.
     */
    private void onGraphChanged(final PropertyChangeEvent event) {
      view.getGraph()
          .Ą();

      final gA oldGraph = (gA) event.getOldValue();
      if (oldGraph != null) {
        oldGraph.Ă(graphListener);
      }

      final gA newGraph = (gA) event.getNewValue();
      if (newGraph != null) {
        newGraph.ā(graphListener);
      }

      switch (mode) {
        case MODE_NODES: {
          // With a null new graph, handler stays null and mode MODE_NONE, so the support stays
          // idle until the next editor change.
          resetGraph(handler.getGraph());
          handler = null;
          mode = MODE_NONE;

          if (newGraph != null) {
            // reset view to new graph
            handler = createHandler(newGraph);

            // initially populate graph if the view is visible
            final boolean init = view.isShowing();

            mode = MODE_NODES;
            if (init) {
              for (final F ec = newGraph.ř(); ec.ă(); ec.Ă()) {
                handler.addNode(ec.ĉ());
              }
              for (final X ec = newGraph.Œ(); ec.ă(); ec.Ă()) {
                handler.addEdge(ec.ċ());
              }
            }

            // show the handler's graph in the view
            view.Ă(handler.getLayoutGraph());

            if (init) {
              initHandler(handler);
            } else {
              // schedule pending if not showing
              view.getGraph()
                  .Ą();
              needsUpdate = true;
            }
          }
          view.Ċ();
          break;
        }
        case MODE_EDGES: {
          // Unlike MODE_NODES, mode stays MODE_EDGES here, so with a null new graph the click
          // handler stays installed while handler is null, and its timer only takes the deferred
          // path.
          handler = null;

          if (newGraph != null) {
            handler = createHandler(newGraph);

            // show the handler's graph in the view
            view.Ă(handler.getLayoutGraph());
          }

          view.Ċ();
          break;
        }
        default: {
          view.Ċ();
          break;
        }
      }
    }
  }

  /**
   * Uses g's Ĉ() as id factory and that factory's ā() result, cast to gA, as target graph.
   */
  ViewHandler createHandler(final gA g) {
    final w.E nodeIds = g.Ĉ();
    return newHandler(g, nodeIds, (gA) nodeIds.ā());
  }

  /**
   * Subclasses supply the handler; createHandler passes the factory's own ā() result as target,
   * and populate passes its caller's graph with a wrapped factory.
   */
  abstract ViewHandler newHandler(final gA origin, final w.E nodeIds, final gA target);

  /**
   * Ą() is called instead of fixGraph when graph.Ć() exceeds getMaxNodeCount() or graph.Ċ()
   * exceeds getMaxEdgeCount(); a count equal to the limit still passes. Example: with limits 50
   * and 100, values of 50 and 101 take the Ą() branch, because only the second test exceeds its
   * limit.
   */
  void populateIfSmall(final gA graph) {
    if (graph.Ć() > getMaxNodeCount() || graph.Ċ() > getMaxEdgeCount()) {
      graph.Ą();
    } else {
      // do some fixes on realizers...
      fixGraph(graph);
    }
  }

  /**
   * Runs only when the item has a layouter and its ā() graph fails the Ę() test. The OA executor
   * updates views and fits them only when init is true, which LayoutItem sets from isFirst(); the
   * layouter always runs wrapped by wrapLayouter.
   */
  void layoutNode(final sA layoutable, final boolean init) {
    final y.G.y_2 layouter = layoutable.getLayouter();
    if (layouter != null) {
      final gA g = layoutable.ă();

      if (!g.Ę()) {
        final OA layoutExecutor = new OA();
        layoutExecutor.setUpdateViews(true);
        layoutExecutor.setFitViews(init);
        layoutExecutor.ā(g, wrapLayouter(layouter));
      }
    }
  }

  /**
   * LayoutItem is an inner class, so each item calls populateIfSmall and layoutNode on this
   * object.
   */
  sA.A_2 newLayoutItem(final gA _origin, final w.E _nodeIds, final gA _target) {
    return new LayoutItem(_origin, _nodeIds, _target);
  }

  /**
   * Wraps the layouter in G_2, passes that through com.syvoto.A.B.B.D_2.Ă, and puts SafeLayouter
   * outermost.
   */
  private static y.G.y_2 wrapLayouter(final y.G.y_2 layouter) {
    return new SafeLayouter(com.syvoto.A.B.B.D_2.Ă(new G_2(layouter)));
  }

  /**
   * Without a model factory, every node from the Ď() cursor goes through fixNode with zeroLayout
   * false. With one, the nodes from hierarchy.Ĕ(hierarchy.ć(graph)) are used, and zeroLayout is
   * true only when both hierarchy.Ę(node) and hierarchy.ă(node).ă() hold. Edges come after all
   * nodes, so fixEdge reads node centres that have already been corrected.
   */
  private static void fixGraph(final gA graph) {
    final y.J.A.A_2 hierarchy = graph.getModelFactory();
    if (hierarchy == null) {
      for (F c = graph.Ď(); c.ă(); c.Ă()) {
        fixNode(graph.Ģ(c.ĉ()), false);
      }
    } else {
      for (final Iterator iterator = hierarchy.Ĕ(hierarchy.ć(graph)); iterator.hasNext();) {
        final V node = (V) iterator.next();
        fixNode(graph.Ģ(node), hierarchy.Ę(node) && hierarchy.ă(node)
            .ă());
      }
    }
    for (X c = graph.ą(); c.ă(); c.Ă()) {
      fixEdge(graph.ę(c.ċ()));
    }
  }

  /**
   * Port offsets that are NaN or infinite become 0. Invalid bend coordinates move, per axis, to
   * the midpoint of the end nodes' centres, and that midpoint itself falls back to 0 when invalid.
   * Example: centres at x 100 and 300 give cx 200, so a bend at (NaN, 40) moves to (200, 40).
   */
  private static void fixEdge(final y_2 edge) {
    fixPortOffset(edge.getSourcePort());
    fixPortOffset(edge.getTargetPort());
    if (edge.bendCount() > 0) {
      final LA sn = edge.getSourceRealizer();
      final LA tn = edge.getTargetRealizer();
      double cx = (sn.getCenterX() + tn.getCenterX()) * 0.5d;
      if (isInvalid(cx)) {
        cx = 0;
      }
      double cy = (sn.getCenterY() + tn.getCenterY()) * 0.5d;
      if (isInvalid(cy)) {
        cy = 0;
      }
      for (KA c = edge.bends(); c.ă(); c.Ă()) {
        final QB b = c.Č();
        boolean inv = false;
        double x = b.getX();
        double y = b.getY();
        if (isInvalid(x)) {
          x = cx;
          inv = true;
        }
        if (isInvalid(y)) {
          y = cy;
          inv = true;
        }
        if (inv) {
          b.setLocation(x, y);
        }
      }
    }
    if (edge.labelCount() > 0) {
      // Counting down means removing label i leaves the indices still to be visited unchanged.
      for (int i = edge.labelCount(); i-- > 0;) {
        if (hasInvalidBox(edge.getLabel(i))) {
          edge.removeLabel(i);
        }
      }
    }
  }

  /**
   * When zeroLayout is set, auto bounds are enabled and any of the four values is invalid, only
   * calcUnionRect is called, with a throwaway rectangle, and no value is replaced. Otherwise
   * invalid x and y become 0 and invalid width and height become 30, and setFrame is called only
   * if something changed. Example: (NaN, 5, 40, Infinity) becomes (0, 5, 40, 30). Labels with
   * invalid boxes are removed in either case.
   */
  private static void fixNode(final LA node, final boolean zeroLayout) {
    double x = node.getX();
    double y = node.getY();
    double w = node.getWidth();
    double h = node.getHeight();
    boolean complete = false;
    final y.J.A.B_2 abf = node.getAutoBoundsFeature();
    if (zeroLayout && abf != null && abf.isAutoBoundsEnabled() &&
        (isInvalid(x) || isInvalid(y) || isInvalid(w) || isInvalid(h))) {
      // invalid bounds of a node with enabled auto bounds
      node.calcUnionRect(new Rectangle2D.Double());
      complete = true;
    }
    if (!complete) {
      boolean inv = false;
      if (isInvalid(x)) {
        x = 0;
        inv = true;
      }
      if (isInvalid(y)) {
        y = 0;
        inv = true;
      }
      if (isInvalid(w)) {
        w = 30;
        inv = true;
      }
      if (isInvalid(h)) {
        h = 30;
        inv = true;
      }
      if (inv) {
        node.setFrame(x, y, w, h);
      }
    }
    if (node.labelCount() > 0) {
      for (int i = node.labelCount(); i-- > 0;) {
        if (hasInvalidBox(node.getLabel(i))) {
          node.removeLabel(i);
        }
      }
    }
  }

  private static void fixPortOffset(final Port port) {
    if (isInvalid(port.getOffsetX())) {
      port.setOffsetX(0);
    }
    if (isInvalid(port.getOffsetY())) {
      port.setOffsetY(0);
    }
  }

  /**
   * A NaN or infinite anchor, size or up-vector value of the oriented box returns true, and so
   * does any exception while reading it; callers then remove the label.
   */
  private static boolean hasInvalidBox(final Y rect) {
    try {
      final y.I.N box = rect.getOrientedBox();
      if (isInvalid(box.getAnchorX())) {
        return true;
      }
      if (isInvalid(box.getAnchorY())) {
        return true;
      }
      if (isInvalid(box.getWidth())) {
        return true;
      }
      if (isInvalid(box.getHeight())) {
        return true;
      }
      if (isInvalid(box.getUpX())) {
        return true;
      }
      if (isInvalid(box.getUpY())) {
        return true;
      }
    } catch (Exception e) {
      // treat failures as invalid
      return true;
    }
    return false;
  }

  /**
   * True for NaN and both infinities; every finite value, including 0 and negatives, passes.
   */
  private static boolean isInvalid(final double d) {
    return Double.isNaN(d) || Double.isInfinite(d);
  }

  /**
   * Records which graph and which kind of update the property timer applies; the cursors are
   * created when the timer fires, from the graph as it is then, not when the update is scheduled.
   */
  private static final class PendingUpdate {
    static final byte NODES = 1;
    static final byte EDGES = 2;

    final gA graph;
    final byte kind;

    PendingUpdate(final gA graph, final byte kind) {
      this.graph = graph;
      this.kind = kind;
    }

    X edgeCursor() {
      return graph.Œ();
    }

    F nodeCursor() {
      return graph.ř();
    }

    static PendingUpdate forNodes(final gA graph) {
      return new PendingUpdate(graph, NODES);
    }

    static PendingUpdate forEdges(final gA graph) {
      return new PendingUpdate(graph, EDGES);
    }
  }

  /**
   * Hooks two steps of sA.A_2: after the inherited ć(), the ă() graph goes through
   * populateIfSmall, and Ą() runs layoutNode, fitting views only when isFirst() is true.
   */
  private final class LayoutItem extends sA.A_2 {
    LayoutItem(final gA _origin, final w.E _idFactory, final gA _target) {
      super(_origin, _idFactory, _target);
    }

    protected void ć() {
      super.ć();
      populateIfSmall(ă());
    }

    protected void Ą() {
      layoutNode(this, isFirst());
    }
  }

  /**
   * Copy factory that delegates the copying of items to a hierarchy-aware copier and additionally copies the group
   * nodes involved in the copied edges whose copies are no group nodes.
   */
  private static final class DelegatingFactory implements w.E {
    /**
     * Used directly only for the two graph-level ā(…, copy, …) calls; node, edge and graph
     * creation go through copier, an HA.A_2 around the same factory.
     */
    final w.E delegate;
    final w.E copier;

    DelegatingFactory(final w.E _delegate) {
      this.delegate = _delegate;
      this.copier = new HA.A_2(_delegate);
    }

    public V ā(final y.A.E ref, final V original) {
      return copier.ā(ref, original);
    }

    public y.A.J ā(final y.A.E ref, final V sNew, final V tNew, final y.A.J original) {
      return copier.ā(ref, sNew, tNew, original);
    }

    public y.A.E ā() {
      return copier.ā();
    }

    public void ā(final y.A.E original, final y.A.E copy) {
      delegate.ā(original, copy);
    }

    /**
     * After the delegate's copy, looks for nodes to copy once more through copier. Candidates are
     * nodes in orgP2cpN that satisfy orgHandler.Ă and are either end nodes of copied edges or have
     * degree 0. For edges where orgHandler.Ć holds, the end nodes come from orgHandler.Ă and
     * orgHandler.ā rather than source() and target().
     */
    public void ā(final y.A.E original, final y.A.E copy, final Map orgP2cpN, final Map orgE2cpE) {
      delegate.ā(original, copy, orgP2cpN, orgE2cpE);

      final y.J.A.A_2 orgHandler = ((gA) original).getModelFactory();
      final y.J.A.A_2 hClone = ((gA) copy).getModelFactory();
      final Set groups = new LinkedHashSet();
      final Set endNodes = new LinkedHashSet();

      // collect the end nodes of the copied edges
      for (final Iterator iter = orgE2cpE.keySet()
          .iterator(); iter.hasNext(); ) {
        final y.A.J orgE = (y.A.J) iter.next();
        if (orgHandler.Ć(orgE)) {
          endNodes.add(orgHandler.Ă(orgE));
          endNodes.add(orgHandler.ā(orgE));
        } else {
          endNodes.add(orgE.source());
          endNodes.add(orgE.target());
        }
      }

      // add copied isolated group nodes
      for (final Iterator iter = orgP2cpN.keySet()
          .iterator(); iter.hasNext(); ) {
        final V node = (V) iter.next();
        if (node.degree() == 0 && orgHandler.Ă(node)) {
          endNodes.add(node);
        }
      }

      for (final Iterator iter = endNodes.iterator(); iter.hasNext(); ) {
        final V node = (V) iter.next();
        if (orgHandler.Ă(node) && orgP2cpN.containsKey(node)) {
          groups.add(node);
        }
      }

      // drop all ancestors of the collected nodes
      for (final Iterator iter = endNodes.iterator(); iter.hasNext(); ) {
        // Each end node's chain of orgHandler.ā results is walked upward. Example: if candidate g
        // is reached from end node n by repeated orgHandler.ā calls, g is removed even though it
        // is a candidate itself, so only candidates above no end node remain.
        for (V parent = orgHandler.ā((V) iter.next()); parent != null; parent = orgHandler.ā(parent)) {
          groups.remove(parent);
        }
      }

      // Shared by every copier call in the loop below, unlike m, which holds a single node pair
      // per group; a group is copied only if hClone.Ă is false for its copy.
      final Map orgE2cpE2 = new HashMap();
      for (final Iterator it2 = groups.iterator(); it2.hasNext(); ) {
        final V orgNode = (V) it2.next();
        final V cpNode = (V) orgP2cpN.get(orgNode);
        if (!hClone.Ă(cpNode)) {
          final Map m = new HashMap();
          m.put(orgNode, cpNode);
          final y.A.E orgSub = orgNode.getGraph();
          final y.A.E cpSub = cpNode.getGraph();
          copier.ā(orgSub, cpSub);
          copier.ā(orgSub, cpSub, m, orgE2cpE2);
        }
      }
    }
  }

}
