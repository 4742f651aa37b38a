/*
 * Finds the graph items under a point and filters them by requested item kinds in priority order.
 * An IHitTester yields the raw candidates; it is a DefaultHitTester created lazily unless one is
 * set. pickItem and HitEnumerator then test each candidate against each entry of a types array in
 * turn, so the array order, not the candidate order, decides which item wins. isHitOfType can swap
 * a hit node or edge for a port or bend found by that item's selection tester. HitTestContext
 * wraps the mode's input context and falls back to the canvas context for lookups, zoom and hit
 * test radius.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.GroupedGraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.IGraphSelection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

/**
 * Helper class for iterating the items in the view.
 */
class ItemHitTester extends GraphInputModeBase {
  /**
   * Lazy sequence of filtered hits: each call to enumerator asks the owner's current hit tester
   * afresh, so a hit tester set after this sequence was created is used by later enumerations.
   */
  static final class HitEnumerable implements IEnumerable<IModelItem> {
    private final ItemHitTester owner;
    private final PointD location;
    private final GraphItemTypes[] types;
    private final Predicate<IModelItem> predicate;
    private final IInputModeContext context;

    public HitEnumerable(ItemHitTester owner, PointD location, GraphItemTypes[] types, Predicate<IModelItem> predicate, IInputModeContext context) {
      this.owner = owner;
      this.location = location;
      this.types = types;
      this.predicate = predicate;
      this.context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final IEnumerator<IModelItem> enumerator() {
      IEnumerator<IModelItem> enumerator = CollectionExtensions.getEnumerator(owner.getHitTester().enumerateHits(context, location));
      return new HitEnumerable.HitEnumerator(enumerator, location, types, predicate, context);
    }
    /**
     * Walks the raw hits once per entry of the types array, yielding each hit that matches the
     * current entry and the predicate, so an item matching several entries is yielded once for
     * each. It also works as a java.util.Iterator through a one-step look-ahead.
     */
    static class HitEnumerator implements IEnumerator<IModelItem>, Iterator<IModelItem> {
      private final IEnumerator<IModelItem> hits;
      private final PointD location;
      private final Predicate<IModelItem> predicate;
      private IModelItem current;
      private final IEnumerator typeEnumerator;
      /**
       * NONE marks that no type entries are left; an empty types array starts in this state, so
       * moveNext returns false at once.
       */
      private GraphItemTypes currentTypes = GraphItemTypes.NONE;
      private final IInputModeContext context;
      /**
       * True when hasNext or next has already advanced the enumerator; hasPeekedValue keeps that
       * result until next consumes it.
       */
      private boolean peeked;
      private boolean hasPeekedValue;

      public HitEnumerator(IEnumerator<IModelItem> hits, PointD location, GraphItemTypes[] types, Predicate<IModelItem> predicate, IInputModeContext context) {
        this.hits = hits;
        this.location = location;
        this.predicate = predicate;
        typeEnumerator = CollectionExtensions.getEnumerator(Bridge.wrapIterable(types));
        if (typeEnumerator.moveNext()) {
          currentTypes = (GraphItemTypes) typeEnumerator.current();
        } else {
          currentTypes = GraphItemTypes.NONE;
        }
        this.context = context;
      }

      @Override
      public final void dispose() {
        hits.dispose();
      }

      @Override
      public final boolean moveNext() {
        // Scans the remaining raw hits for the current type entry and stops at the first match or
        // when the hits run out.
        while (!GraphItemTypes.NONE.equals(currentTypes)) {
          if (hits.moveNext()) {
            // The reference lets isHitOfType replace the hit with a port or bend, which then
            // becomes current instead of the node or edge.
            ObjectReference<IModelItem> currentItem = new ObjectReference<IModelItem>(hits.current());
            if (isHitOfType(currentItem.value, currentTypes, location, currentItem, context) &&
                    (predicate == null || predicate.test(currentItem.value))) {
              // set current
              current = currentItem.value;
              return true;
            }
          } else {
            break;
          }
        }
        // Hits for this entry are exhausted, so the hits are rewound and the scan restarts for the
        // next type entry; the recursion grows one level per entry that yields no further match.
        if (typeEnumerator.moveNext()) {
          hits.reset();
          currentTypes = (GraphItemTypes) typeEnumerator.current();
          return moveNext();
        } else {
          return false;
        }
      }

      /**
       * Rewinds both the hits and the type entries to the first entry; current keeps its last
       * value until the next successful moveNext.
       */
      @Override
      public final void reset() {
        hits.reset();
        typeEnumerator.reset();
        if (typeEnumerator.moveNext()) {
          currentTypes = (GraphItemTypes) typeEnumerator.current();
        } else {
          currentTypes = GraphItemTypes.NONE;
        }
      }

      @Override
      public final IModelItem current() {
        return current;
      }

      public final Object getCurrentObject() {
        return current;
      }

      /**
       * Advances only if hasNext did not already do so, so mixing hasNext and next consumes each
       * element once; past the end it throws NoSuchElementException.
       */
      @Override
      public IModelItem next() {
        if (!peeked) {
          peeked = true;
          hasPeekedValue = moveNext();
        }
        if (hasPeekedValue) {
          peeked = false;
          return current();
        }
        throw new NoSuchElementException();
      }

      @Override
      public boolean hasNext() {
        if (!peeked) {
          peeked = true;
          hasPeekedValue = moveNext();
        }
        return hasPeekedValue;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }

  }

  /**
   * Fallback hit tester that, unless the context supplies its own IHitTester, tests the items of
   * the owner's graph whose kinds are set in types.
   */
  private static class DefaultHitTester implements IHitTester<IModelItem> {
    private final ItemHitTester owner;
    private final GraphItemTypes types;

    public DefaultHitTester(ItemHitTester owner, GraphItemTypes types) {
      this.owner = owner;
      this.types = types;
    }

    @Override
    public final IEnumerable<IModelItem> enumerateHits(IInputModeContext context, PointD location) {
      // A hit tester found in the context takes over entirely, and the owner's graph is then not
      // scanned.
      IHitTester<IModelItem> hitTester = LookupExtensions.lookup(IHitTester.class, context);
      if (hitTester != null) {
        return hitTester.enumerateHits(context, location);
      }

      // The passed context is not used for the scan; hit tests run against a fresh HitTestContext
      // of the owner.
      return collectHits(location, owner.createHitContext());
    }

    /**
     * Collects hits in a fixed kind order: nodes, then edges with their bends, then node labels,
     * edge labels, ports and bends. Within one type entry, pickItem therefore sees nodes before
     * labels.
     */
    private IEnumerable<IModelItem> collectHits(PointD location, IInputModeContext context) {
      List<IModelItem> items = new ArrayList<IModelItem>();
      IGraph graph = owner.getGraph();
      GraphItemTypes requested = types;

      if (GraphItemTypes.NODE.equals(requested.and(GraphItemTypes.NODE))) {
        // prefer inner nodes
        Iterable<INode> nodes;
        // With group nodes present, descendants come bottom-up, so inner nodes are tested before
        // the group nodes that contain them.
        if (GroupedGraphExtensions.getGroupingSupport(graph).hasGroupNodes()) {
          nodes = GroupedGraphExtensions.getGroupingSupport(graph).getDescendantsBottomUp(null);
        } else {
          nodes = graph.getNodes();
        }
        addHits(location, nodes, items);
      }
      // Edges are tested only when a canvas component exists, as in addHits, which adds nothing
      // without one.
      if (GraphItemTypes.EDGE.equals(requested.and(GraphItemTypes.EDGE)) && owner.getCanvasComponent() != null) {
        // hit test edges
        double hitTestRadius = context.getHitTestRadius();
        for (IEdge edge : graph.getEdges()) {
          IHitTestable hitTestable = edge.lookup(IHitTestable.class);
          if (hitTestable != null && hitTestable.isHit(context, location)) {
            items.add(edge);
          }
          // For each edge, adds a bend reported by its IBendSelectionTester and every bend within
          // the hit test radius of the location.
          if (GraphItemTypes.BEND.equals(requested.and(GraphItemTypes.BEND))) {
            IBendSelectionTester bendSelectionTester = edge.lookup(IBendSelectionTester.class);
            if (bendSelectionTester != null) {
              IBend bend = bendSelectionTester.getHitBend(context, location);
              if (bend != null) {
                items.add(bend);
              }
            }
            for (IBend bend : edge.getBends()) {
              if (location.hits(PointExtensions.toPointD(bend.getLocation()), hitTestRadius)) {
                items.add(bend);
              }
            }
          }
        }
      }
      if (GraphItemTypes.NODE_LABEL.equals(requested.and(GraphItemTypes.NODE_LABEL))) {
        addHits(location, GraphExtensions.getNodeLabels(graph), items);
      }
      if (GraphItemTypes.EDGE_LABEL.equals(requested.and(GraphItemTypes.EDGE_LABEL))) {
        addHits(location, GraphExtensions.getEdgeLabels(graph), items);
      }
      if (GraphItemTypes.PORT.equals(requested.and(GraphItemTypes.PORT))) {
        addHits(location, graph.getPorts(), items);

      }
      // Bends are also tested through their own IHitTestable and by distance to the location
      // within the hit test radius.
      if (GraphItemTypes.BEND.equals(requested.and(GraphItemTypes.BEND))) {
        double hitTestRadius = context.getHitTestRadius();
        for (IEdge edge : graph.getEdges()) {
          addHits(location, edge.getBends(), items);
          for (IBend bend : edge.getBends()) {
            if (location.hits(PointExtensions.toPointD(bend.getLocation()), hitTestRadius)) {
              items.add(bend);
            }
          }
        }
      }
      return Bridge.wrapIterable(items);
    }


    /**
     * Adds each item whose IHitTestable reports a hit; an item without an IHitTestable is never a
     * hit. A fresh HitTestContext is built on each call.
     */
    private <T extends IModelItem> void addHits(PointD location, Iterable<T> items, Collection<IModelItem> result) {
      if (owner.getCanvasComponent() == null) {
        return;
      }
      HitTestContext context = owner.createHitContext();
      for (IModelItem item : items) {
        IHitTestable hitTestable = item.lookup(IHitTestable.class);
        if (hitTestable != null && hitTestable.isHit(context, location)) {
          result.add(item);
        }
      }
    }
  }

  /**
   * Context that forwards to the mode's context and fills gaps from the canvas: lookups fall back
   * to the canvas context, and zoom and hit test radius default to 1.0 and 3.0 when there is no
   * canvas component.
   */
  static final class HitTestContext implements IInputModeContext {
    private final IInputModeContext wrapped;

    public HitTestContext(IInputModeContext wrapped) {
      this.wrapped = wrapped;
    }

    @Override
    public final <TLookup> TLookup lookup(Class<TLookup> type) {
      // Asking for the context type returns the wrapped context itself, not this wrapper.
      if (type == IInputModeContext.class) {
        return (TLookup) wrapped;
      }
      TLookup result = wrapped.lookup(type);
      if (result != null) {
        return result;
      }
      // Reached only when the wrapped lookup found nothing; the parent input mode then answers.
      if (type == IInputMode.class) {
        return (TLookup) wrapped.getParentInputMode();
      }
      // Last fallback: the canvas context, or null when there is no canvas component.
      return wrapped.getCanvasComponent() != null ?
              (TLookup) wrapped.getCanvasComponent().getCanvasContext().lookup(type) :
              null;
    }

    @Override
    public final double getZoom() {
      return wrapped.getCanvasComponent() != null ? wrapped.getCanvasComponent().getCanvasContext().getZoom() : 1.0;
    }

    @Override
    public final double getHitTestRadius() {
      return wrapped.getCanvasComponent() != null ? wrapped.getCanvasComponent().getCanvasContext().getHitTestRadius() : 3.0;
    }

    @Override
    public final CanvasComponent getCanvasComponent() {
      return wrapped.getCanvasComponent();
    }

    @Override
    public final IInputMode getParentInputMode() {
      return wrapped.getParentInputMode();
    }
  }

  /**
   * Creates a new instance.
   */
  public ItemHitTester() {
  }

  /**
   * Creates a new instance for the given graph.
   * @param graph The graph to hit test
   */
  public ItemHitTester(IGraph graph) {
    super(graph);
  }

  /**
   * Creates a new instance using an existing selection model.
   * @param selection The model used to keep track of the selected items
   * @param graph The graph to hit test
   */
  public ItemHitTester(IGraphSelection selection, IGraph graph) {
    super(selection, graph);
  }

  private IHitTester<IModelItem> hitTester;

  /**
   * Created on first access through createDefaultHitTester; after setting null, the next call
   * creates a new default.
   */
  public final IHitTester<IModelItem> getHitTester() {
    if (hitTester == null) {
      hitTester = createDefaultHitTester();
    }
    return hitTester;
  }

  public final void setHitTester(IHitTester<IModelItem> value) {
    hitTester = value;
  }

  /**
   * Returns the first hit that matches a type entry and the predicate, trying the entries in array
   * order and rescanning all hits for each one. With types [PORT, NODE] and a node whose port
   * selection tester reports a port at the location, the first pass returns that port rather than
   * the node. Returns null when nothing matches or the array is empty.
   */
  public IModelItem pickItem(PointD location, GraphItemTypes[] types, Predicate<IModelItem> predicate, IInputModeContext context) {
    IEnumerator<IModelItem> hitEnumerator = CollectionExtensions.getEnumerator(getHitTester().enumerateHits(context, location));
    // The raw hits use the caller's context, but the type checks use the owner's hit context;
    // enumerateItems passes the caller's context to both.
    HitTestContext hitTestContext = createHitContext();
    // the types are checked in the given order
    for (GraphItemTypes type : types) {
      // Needed because the previous type entry left the enumerator at its end.
      hitEnumerator.reset();
      while (hitEnumerator.moveNext()) {
        ObjectReference<IModelItem> currentItem = new ObjectReference<IModelItem>(hitEnumerator.current());
        if (isHitOfType(currentItem.value, type, location, currentItem, hitTestContext) && (predicate == null || predicate.test(currentItem.value))) {
          return currentItem.value;
        }
      }
    }
    return null;
  }

  final HitTestContext createHitContext() {
    return new ItemHitTester.HitTestContext(getInputModeContext());
  }

  /**
   * No hit testing happens here; it runs when the returned sequence is enumerated, and again on
   * each enumeration.
   */
  public IEnumerable<IModelItem> enumerateItems(PointD location, GraphItemTypes[] type, Predicate<IModelItem> predicate, IInputModeContext context) {
    return new HitEnumerable(this, location, type, predicate, context);
  }

  /**
   * Tells whether an item counts as a hit of the given kinds and may write a more specific item
   * into hitItem. A type holding all bits of ALL accepts any item unchanged and skips the port and
   * bend substitution.
   */
  private static boolean isHitOfType(IModelItem currentItem, GraphItemTypes type, PointD location, ObjectReference<IModelItem> hitItem, IInputModeContext context) {
    if (GraphItemTypes.ALL.equals(type.and(GraphItemTypes.ALL))) {
      return true;
    }
    if (currentItem instanceof INode) {
      // With PORT requested and a context given, a port reported by the node's port selection
      // tester replaces the node. With NODE and PORT requested, a node with no port at the
      // location returns true and stays the hit; over a port it returns true with hitItem set to
      // the port.
      if (GraphItemTypes.PORT.equals(type.and(GraphItemTypes.PORT)) && context != null) {
        IPortSelectionTester portSelectionTester = ((INode) currentItem).lookup(IPortSelectionTester.class);
        if (portSelectionTester != null) {
          IPort hitPort = portSelectionTester.getHitPort(context, location);
          if (hitPort != null) {
            hitItem.value = hitPort;
            return true;
          }
        }
      }
      return GraphItemTypes.NODE.equals(type.and(GraphItemTypes.NODE));
    } else if (currentItem instanceof IEdge) {
      // The same substitution for edges: a bend at the location replaces the edge when BEND is
      // requested.
      if (GraphItemTypes.BEND.equals(type.and(GraphItemTypes.BEND)) && context != null) {
        IBendSelectionTester bendSelectionTester = ((IEdge) currentItem).lookup(IBendSelectionTester.class);
        if (bendSelectionTester != null) {
          IBend hitBend = bendSelectionTester.getHitBend(context, location);
          if (hitBend != null) {
            hitItem.value = hitBend;
            return true;
          }
        }
      }
      return GraphItemTypes.EDGE.equals(type.and(GraphItemTypes.EDGE));
    } else if (currentItem instanceof ILabel) {
      ILabel currentLabel = (ILabel) currentItem;
      // A label is classified by its owner's kind; a label whose owner is neither a node nor an
      // edge never matches.
      if (currentLabel.getOwner() instanceof INode) {
        return GraphItemTypes.NODE_LABEL.equals(type.and(GraphItemTypes.NODE_LABEL));
      } else if (currentLabel.getOwner() instanceof IEdge) {
        return GraphItemTypes.EDGE_LABEL.equals(type.and(GraphItemTypes.EDGE_LABEL));
      } else {
        return false;
      }
    } else if (currentItem instanceof IPort) {
      return GraphItemTypes.PORT.equals(type.and(GraphItemTypes.PORT));
    } else if (currentItem instanceof IBend) {
      return GraphItemTypes.BEND.equals(type.and(GraphItemTypes.BEND));
    } else {
      return false;
    }
  }

  /**
   * The default covers all item kinds; subclasses can override this to restrict or replace the
   * scan.
   */
  protected IHitTester<IModelItem> createDefaultHitTester() {
    return new DefaultHitTester(this, GraphItemTypes.ALL);
  }
}
