/*
 * Drags one table row or column to a new place, either as a child of another stripe or before or
 * after it, and optionally into the table of another node. initializeDrag records the stripe, its
 * parent, its table and the table's node, and shows a source ghost. handleMove hit-tests the
 * pointer for a target subregion, asks the IReparentStripeHandler from the context which gesture
 * is allowed, and shows a drop-target ghost. dragFinished runs setPosition inside one undo group:
 * it reparents, reshapes the affected tables, moves nodes and bends that lay in shifted stripes,
 * and grows tables to fill their nodes. cancelDrag and dragFinished remove the ghosts and clear
 * the per-drag fields.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.geometry.SizeExtensions;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.GroupedGraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IColumn;
import com.syvoto.yfiles.graph.IContextLookup;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IRow;
import com.syvoto.yfiles.graph.IStripe;
import com.syvoto.yfiles.graph.ITable;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.graph.StripeEventArgs;
import com.syvoto.yfiles.graph.StripeExtensions;
import com.syvoto.yfiles.graph.TableExtensions;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.ICanvasObject;
import com.syvoto.yfiles.view.ICanvasObjectDescriptor;
import com.syvoto.yfiles.view.IVisualCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.function.Predicate;

/** 
 A position handler that reparents a stripe of a table to a new location.
*/
public class ReparentStripePositionHandler implements IPositionHandler {
  /**
   * Canvas object showing the dragged stripe; created in initializeDrag and removed when the drag
   * ends or is cancelled.
   */
  private ICanvasObject sourceGhost;
  /**
   * Offset of the pointer from the drag start; it is replaced on each move, never mutated, and
   * reset to the origin when a drag starts or ends.
   */
  private PointD location = new PointD();
  /**
   * Drop-target ghost; it is reused while the target stripe stays the same and rebuilt when the
   * target changes.
   */
  private ICanvasObject targetGhost;
  /**
   * Context wrapped by createHandlerContext and returned by getInputModeContext; it is null
   * outside a drag, so helpers that read it only work while dragging.
   */
  private IInputModeContext modeContext;
  private ITable movedTable;
  private IStripe movedStripe;
  /**
   * Graph node whose ITable lookup is the moved table; without it there is no source ghost and no
   * stripe hit tester.
   */
  private INode sourceTableNode;
  /**
   * Stripe hit tester of the source table node, used for targets inside the same table.
   */
  private StripeHitTester hitTester;
  /**
   * Last gesture from handleMove; the handler context also hands it out to lookups for
   * StripeReparentMode.
   */
  private StripeReparentMode reparentMode = StripeReparentMode.INVALID;
  /**
   * Stripe that the current target ghost was built for; updateTargetVisualization compares against
   * it to decide whether to rebuild.
   */
  private IStripe targetStripe;
  /**
   * Parent of the moved stripe before the move, reported in the stripe-changed event.
   */
  private IStripe originalParentStripe;
  /**
   * When true, targets are searched in any table node under the pointer instead of only the source
   * table.
   */
  private boolean crossTable;
  /**
   * Combined listeners for the stripe-changed event; null while none are registered.
   */
  private IEventListener.Delegate<StripeEventArgs> stripeChangedDelegate;

  /** 
   Gets the offset of the current drag relative to its start.
  */
  public final IPoint getLocation() {
    // Returns the field itself; since it is replaced rather than changed, a caller's reference
    // keeps the old offset.
    return location;
  }

  /** 
   Creates a handler that handles the reparent of the specified stripe.

   @see #getMovedStripe()
   @param stripe the stripe that should be moved
  */
  public ReparentStripePositionHandler(IStripe stripe) {
    setMovedStripe(stripe);
  }

  /** 
   Gets the stripe that should be moved.
  */
  public final IStripe getMovedStripe() {
    return movedStripe;
  }

  /** 
   Sets the stripe that should be moved.

   @param value The stripe to move.
  */
  private void setMovedStripe(IStripe value) {
    movedStripe = value;
  }

  /** 
   Initializes the drag by resolving the table and table node of the moved stripe and creating the source visualization.

   @param inputModeContext The current context.
  */
  public final void initializeDrag(IInputModeContext inputModeContext) {
    // With no moved stripe, as after a finished or cancelled drag, the whole call does nothing.
    if (getMovedStripe() != null) {
      // If the context offers an IModelItemCollector, the moved stripe is added to it.
      final IModelItemCollector selectionModel = LookupExtensions.lookup(IModelItemCollector.class, inputModeContext);
      if (selectionModel != null) {
        selectionModel.add(getMovedStripe());
      }

      // The wrapped context must exist before findTableNode runs, because that method reads the
      // graph from it.
      this.modeContext = createHandlerContext(inputModeContext);

      location = PointD.ORIGIN;

      // Stored before any change so the event fired after the reparent can report where the stripe
      // came from.
      originalParentStripe = StripeExtensions.getParentStripe(getMovedStripe());
      movedTable = getMovedStripe().getTable();
      // Searches every node of the graph, so the cost grows with the node count.
      sourceTableNode = findTableNode(movedTable);
      hitTester = lookupStripeHitTester(sourceTableNode);
      initializeSourceGhost(inputModeContext);
    }
  }

  /**
   * Returns null for a null node, so a table without a node yields no hit tester.
   */
  private static StripeHitTester lookupStripeHitTester(INode tableNode) {
    return tableNode == null ? null : LookupExtensions.lookup(StripeHitTester.class, tableNode);
  }

  /**
   * Returns the first graph node whose ITable lookup is the very same table object (reference
   * equality); null for a null table, when the context has no graph, or when no node matches.
   */
  private INode findTableNode(final ITable table) {
    if (table == null) {
      return null;
    }
    final IGraph graph = GraphExtensions.getGraph(modeContext);
    return graph != null ? IterableExtensions.firstOrDefault(graph.getNodes(), new Function<INode, Boolean>() {
            @Override
            public Boolean apply(INode n) {
              return LookupExtensions.lookup(ITable.class, n) == table;
            }
          }) : null;
  }

  /**
   * Asks the target stripe's IStripeInputVisualizationHelper for a DROP_TARGET visual and adds it
   * to the canvas's input-mode group with an always-dirty descriptor. Returns null when the target
   * is null, has no helper, or the context has no canvas. The helper receives the handler context,
   * so this must run during a drag.
   */
  protected ICanvasObject createTargetGhostVisualization(IInputModeContext inputModeContext, IStripe target) {
    if (target != null) {
      IStripeInputVisualizationHelper tvisualHelper = LookupExtensions.lookup(IStripeInputVisualizationHelper.class, target);
      if (tvisualHelper != null) {
        IVisualCreator visualCreator = tvisualHelper.getVisualCreator(getInputModeContext(), findTableNode(target.getTable()), StripeVisualizationType.DROP_TARGET);
        if (inputModeContext.getCanvasComponent() != null) {
          return inputModeContext.getCanvasComponent().getInputModeGroup().addChild(visualCreator, ICanvasObjectDescriptor.ALWAYS_DIRTY_INSTANCE);
        }
      }
    }
    return null;
  }

  /**
   * The source ghost is skipped when no table node was found, because the visualization helper is
   * given that node.
   */
  private void initializeSourceGhost(IInputModeContext inputModeContext) {
    if (sourceTableNode == null) {
      return;
    }
    sourceGhost = createSourceGhostVisualization(inputModeContext);
  }

  /**
   * Counterpart of the target ghost: a DRAG_SOURCE visual from the moved stripe's helper, or null
   * when there is no helper or no canvas.
   */
  protected ICanvasObject createSourceGhostVisualization(IInputModeContext inputModeContext) {
    IStripeInputVisualizationHelper svisualHelper = LookupExtensions.lookup(IStripeInputVisualizationHelper.class, getMovedStripe());
    if (svisualHelper != null) {
      IVisualCreator visualCreator = svisualHelper.getVisualCreator(getInputModeContext(), sourceTableNode, StripeVisualizationType.DRAG_SOURCE);
      if (inputModeContext.getCanvasComponent() != null) {
        return inputModeContext.getCanvasComponent().getInputModeGroup().addChild(visualCreator, ICanvasObjectDescriptor.ALWAYS_DIRTY_INSTANCE);
      }
    }
    return null;
  }

  final StripeReparentMode getReparentMode() {
    return reparentMode;
  }

  final void setReparentMode(StripeReparentMode value) {
    reparentMode = value;
  }

  /** 
   Updates the drag offset, the reparent gesture and the visualizations for the new location.

   @param inputModeContext The current context.
   @param originalLocation The mouse coordinates when the dragging gesture started.
   @param newLocation The current mouse coordinates.
  */
  public final void handleMove(IInputModeContext inputModeContext, PointD originalLocation, PointD newLocation) {
    // Without a moved stripe the mode is just reset to INVALID.
    if (getMovedStripe() != null) {
      // Example: a drag from (10, 20) to (15, 50) gives the offset (5, 30).
      location = PointD.subtract(newLocation, originalLocation);

      // getTargetSubregion chooses between the same-table and the cross-table search depending on
      // isCrossTable.
      StripeSubregion target = getTargetSubregion(newLocation);
      if (target != null) {
        INode tableNode = target.getTargetTableNode();

        RectD stripeBounds = StripeExtensions.getAbsoluteBounds(target.getStripe(), tableNode, inputModeContext);
        // The gesture is decided from the pointer and the target stripe's absolute bounds, and
        // stored so the context lookup sees it.
        StripeReparentMode reparentMode = determineGesture(inputModeContext, newLocation, getMovedStripe(), target, stripeBounds);
        setReparentMode(reparentMode);

        // The ghost's rectangle depends on the gesture: part of the stripe for an insert, the
        // inner area for adding a child.
        RectD visualizationBounds = updateTargetVisualizationBounds(stripeBounds, reparentMode, target.getStripe());
        targetGhost = updateTargetVisualization(inputModeContext, targetGhost, target.getStripe(), reparentMode, visualizationBounds);
        sourceGhost = updateSourceVisualization(inputModeContext, sourceGhost, getMovedStripe(), reparentMode);
      } else {
        // With no target, the drop ghost is removed or hidden and the mode becomes INVALID.
        updateTargetVisualization(inputModeContext, targetGhost, null, StripeReparentMode.INVALID, RectD.EMPTY);
        updateSourceVisualization(inputModeContext, sourceGhost, null, StripeReparentMode.INVALID);
        setReparentMode(StripeReparentMode.INVALID);
      }
    } else {
      setReparentMode(StripeReparentMode.INVALID);
    }
  }

  /**
   * If a ghost exists for the same stripe it is only shown or hidden according to the mode;
   * otherwise the old ghost is removed from its group (if still in one) and a new one is created
   * for the new stripe. The canvas is taken from the handler context and repainted after each
   * change. Records the stripe so the next call can compare.
   */
  protected ICanvasObject updateTargetVisualization(IInputModeContext inputModeContext, ICanvasObject targetGhost, IStripe targetStripe, StripeReparentMode mode, RectD targetStripeBounds) {
    CanvasComponent canvas = getInputModeContext().getCanvasComponent();

    if (targetGhost != null && targetStripe == this.targetStripe) {
      targetGhost.setVisible(mode != StripeReparentMode.INVALID);
      canvas.repaint();
    } else {
      if (targetGhost != null && targetGhost.getGroup() != null) {
        targetGhost.remove();
      }
      targetGhost = createTargetGhostVisualization(inputModeContext, targetStripe);
      if (targetGhost != null) {
        targetGhost.setVisible(mode != StripeReparentMode.INVALID);
        canvas.repaint();
      }
    }
    this.targetStripe = targetStripe;
    return targetGhost;
  }

  /**
   * Returns the given ghost unchanged, so the source ghost looks the same for every mode; being
   * protected, it can be overridden.
   */
  protected ICanvasObject updateSourceVisualization(IInputModeContext inputModeContext, ICanvasObject sourceGhost, IStripe sourceStripe, StripeReparentMode mode) {
    return sourceGhost;
  }

  final boolean isCrossTable() {
    return crossTable;
  }

  final void setCrossTable(boolean value) {
    crossTable = value;
  }

  /**
   * Cross-table search: finds the first node under the pointer, climbs to the nearest node that
   * has an ITable, then asks that node's stripe hit tester for a suitable subregion. sourceNode is
   * an out parameter that is cleared first and holds the table node of the result.
   */
  private StripeSubregion findNodeSubregion(PointD location, ObjectReference<INode> sourceNode) {
    sourceNode.value = null;

    if (getInputModeContext() == null) {
      return null;
    }

    IEnumerator<INode> nodes = null;
    // An INodeHitTester from the context is preferred; only when none exists are canvas objects
    // hit-tested.
    IHitTester<INode> hitTester = LookupExtensions.lookup(INodeHitTester.class, getInputModeContext());
    if (hitTester != null) {
      IEnumerable<INode> elements = hitTester.enumerateHits(getInputModeContext(), location);
      nodes = CollectionExtensions.getEnumerator(elements);
    }

    CanvasComponent canvas = getInputModeContext().getCanvasComponent();

    if (nodes == null) {
      if (canvas == null) {
        return null;
      }
      // Only canvas objects whose user object is an INode pass, which lets NodeEnumerator cast the
      // user object.
      IEnumerator<ICanvasObject> canvasObjects = CollectionExtensions.getEnumerator(canvas.hitElementsAt(getInputModeContext(), location, canvas.getRootGroup(), new Predicate<ICanvasObject>() {
              public boolean test(ICanvasObject co) {
                return co.getUserObject() instanceof INode;
              }
            }));
      nodes = new NodeEnumerator(canvasObjects);
    }

    // Only the first hit node is examined; nodes below it are ignored.
    if (nodes.moveNext()) {
      INode node = nodes.current();
      ITable nodeTable = LookupExtensions.lookup(ITable.class, node);
      if (nodeTable != null) {
        sourceNode.value = node;
      } else {
        IGraph graph = GraphExtensions.getGraph(getInputModeContext());
        // for grouped nodes recurse the parent nodes
        if (graph != null && graph.contains(node)) {
          // A grouped node without a table uses the first node on its path to the root that has an
          // ITable, and only when the graph contains the hit node.
          for (INode n : GroupedGraphExtensions.getGroupingSupport(graph).getPathToRoot(node)) {
            if (n != null && LookupExtensions.lookup(ITable.class, n) != null) {
              sourceNode.value = n;
              break;
            }
          }
        }
      }
    }
    if (sourceNode.value != null) {
      StripeHitTester stripeHitTester = lookupStripeHitTester(sourceNode.value);
      if (stripeHitTester != null) {
        // A subregion qualifies if it is a stripe body or carries the header flag, and if its
        // stripe is of the same kind as the moved one. For example, a moved row over a column
        // header is rejected.
        return IterableExtensions.firstOrDefault(stripeHitTester.enumerateHits(getInputModeContext(), location, sourceNode.value), new Function<StripeSubregion, Boolean>() {
                @Override
                public Boolean apply(final StripeSubregion c) {
                  return (StripeSubregionTypes.STRIPE.equals(c.getSubregionType()) || !StripeSubregionTypes.NONE.equals(c.getSubregionType().and(StripeSubregionTypes.HEADER))) && (getMovedStripe() instanceof IRow && c.getStripe() instanceof IRow || getMovedStripe() instanceof IColumn && c.getStripe() instanceof IColumn);
                }
              });
      }
    }
    // Reached when no table node was found or it has no stripe hit tester; the out parameter is
    // cleared so no node is reported without a subregion.
    sourceNode.value = null;
    return null;
  }

  /** 
   Gets the subregion at the given location that can be used as a drop target for the currently moved stripe.

   @param mouseLocation The mouse coordinates representing the current location.
   @return A subregion that can be used as the new location for the stripe. The {@link StripeSubregion#getTargetTableNode()}
   indicates the node of that table where this subregion is located.
  */
  protected StripeSubregion getTargetSubregion(PointD mouseLocation) {
    ObjectReference<INode> tableNode = new ObjectReference<>();
    // Same-table search: it uses the hit tester found in initializeDrag, so the source table node
    // must have one.
    if (!isCrossTable()) {
      tableNode.value = sourceTableNode;
      // Same filter as the cross-table search: stripe body or header flag, and rows only over
      // rows, columns only over columns.
      StripeSubregion target = IterableExtensions.firstOrDefault(hitTester.enumerateHits(getInputModeContext(), mouseLocation, tableNode.value), new Function<StripeSubregion, Boolean>() {
              @Override
              public Boolean apply(final StripeSubregion c) {
                return (StripeSubregionTypes.STRIPE.equals(c.getSubregionType()) || !StripeSubregionTypes.NONE.equals(c.getSubregionType().and(StripeSubregionTypes.HEADER))) && (getMovedStripe() instanceof IRow && c.getStripe() instanceof IRow || getMovedStripe() instanceof IColumn && c.getStripe() instanceof IColumn);
              }
            });
      if (target != null) {
        // The table node is stored on the subregion so handleMove and setPosition know in which
        // node the target lies.
        target.setTargetTableNode(tableNode.value);
      }
      return target;
    } else {
      StripeSubregion target = findNodeSubregion(mouseLocation, tableNode);
      if (target != null) {
        target.setTargetTableNode(tableNode.value);
      }
      return target;
    }
  }

  /**
   * Returns RectD.EMPTY for INVALID and for stripes that are neither rows nor columns.
   */
  protected RectD updateTargetVisualizationBounds(RectD stripeBounds, StripeReparentMode gesture, IStripe targetStripe) {
    // make proper target visualization based on the calculated gesture
    switch(gesture) {
      case ADD_CHILD:
          // For a child drop the ghost keeps the stripe's length but excludes its insets across
          // it. Example: a row at x 0 with width 200 and left inset 30 gives a ghost starting at
          // 30 with width 170.
          InsetsD insets = targetStripe.getInsets();
          if (targetStripe instanceof IRow) {
            return stripeBounds.getEnlarged(InsetsD.fromLTRB(-insets.left, 0, -insets.right, 0));
          } else if (targetStripe instanceof IColumn) {
            return stripeBounds.getEnlarged(InsetsD.fromLTRB(0, -insets.top, 0, -insets.bottom));
          }
          break;
      case INSERT_BEFORE:
        if (targetStripe instanceof IRow) {
          // draw rectangle at upper part of target row
          return stripeBounds.getEnlarged(InsetsD.fromLTRB(0, 0, 0, -stripeBounds.height / 2));
        } else if (targetStripe instanceof IColumn) {
          // draw rectangle at left part of target column
          return stripeBounds.getEnlarged(InsetsD.fromLTRB(0, 0, -stripeBounds.width / 2, 0));
        }
        break;
      case INSERT_AFTER:
        if (targetStripe instanceof IRow) {
          // draw rectangle at lower part of target row
          return stripeBounds.getEnlarged(InsetsD.fromLTRB(0, -stripeBounds.height / 2, 0, 0));
        } else if (targetStripe instanceof IColumn) {
          // draw rectangle at right part of target column
          return stripeBounds.getEnlarged(InsetsD.fromLTRB(-stripeBounds.width / 2, 0, 0, 0));
        }
        break;
    }
    return RectD.EMPTY;
  }

  /**
   * Returns INVALID when there is no target, no IReparentStripeHandler in the context, or the
   * handler refuses to reparent the stripe. A stripe-body hit first tries ADD_CHILD; a header hit
   * picks before or after by the pointer's half. Each candidate is checked with isValidParent
   * together with the index it would produce.
   */
  protected StripeReparentMode determineGesture(IInputModeContext inputModeContext, IPoint location, IStripe movedStripe, StripeSubregion targetPair, RectD stripeBounds) {
    if (targetPair != null) {
      IReparentStripeHandler reparentHandler = LookupExtensions.lookup(IReparentStripeHandler.class, inputModeContext);
      if (reparentHandler == null) {
        return StripeReparentMode.INVALID;
      }

      if (!reparentHandler.shouldReparent(inputModeContext, getMovedStripe())) {
        return StripeReparentMode.INVALID;
      }

      IStripe target = targetPair.getStripe();
      StripeReparentMode mode = StripeReparentMode.INVALID;
      if (StripeSubregionTypes.STRIPE.equals(targetPair.getSubregionType())) {
        mode = StripeReparentMode.ADD_CHILD;
      } else {
        mode = chooseInsertMode(target, location, stripeBounds, mode);
      }
      IStripe targetParent = StripeExtensions.getParentStripe(target);
      // The index is computed relative to the target's parent, while isValidParent is passed the
      // target stripe itself.
      int insertIndex = computeInsertIndex(getMovedStripe(), target, mode, targetParent);
      if (reparentHandler.isValidParent(inputModeContext, getMovedStripe(), targetPair.getStripe(), insertIndex, mode)) {
        return mode;
      }

      // adding as child is not allowed, try inserting beside the target instead
      if (mode == StripeReparentMode.ADD_CHILD) {
        // When adding a child is refused, the pointer's half of the target decides between
        // inserting before or after it, and that is checked once more.
        StripeReparentMode eventArgumentsMode = chooseInsertMode(target, location, stripeBounds, mode);
        insertIndex = computeInsertIndex(getMovedStripe(), target, eventArgumentsMode, targetParent);
        if (reparentHandler.isValidParent(inputModeContext, getMovedStripe(), targetPair.getStripe(), insertIndex, eventArgumentsMode)) {
          return eventArgumentsMode;
        }
      }
      return StripeReparentMode.INVALID;
    }
    return StripeReparentMode.INVALID;
  }

  /**
   * Compares the pointer with the stripe center on the stripe's stacking axis; exactly on the
   * center counts as before. Example: a row from y 100 to 140 has its center at 120, so y 120
   * gives INSERT_BEFORE and y 121 gives INSERT_AFTER. For other stripe types the incoming mode is
   * returned.
   */
  private StripeReparentMode chooseInsertMode(IStripe target, IPoint location, RectD stripeBounds, StripeReparentMode mode) {
    if (target instanceof IRow) {
      PointD targetMiddle = RectangleExtensions.getCenter(stripeBounds);
      mode = location.getY() <= targetMiddle.y ? StripeReparentMode.INSERT_BEFORE : StripeReparentMode.INSERT_AFTER;
      return mode;
    }
    if (target instanceof IColumn) {
      PointD targetMiddle = RectangleExtensions.getCenter(stripeBounds);
      mode = location.getX() <= targetMiddle.x ? StripeReparentMode.INSERT_BEFORE : StripeReparentMode.INSERT_AFTER;
    }
    return mode;
  }

  /**
   * The lookup answers three types: the table reshape marker, this handler, and the current
   * reparent mode. Every other type gets null from this lookup.
   */
  private IInputModeContext createHandlerContext(IInputModeContext inputModeContext) {
    return IInputModeContext.create(inputModeContext.getParentInputMode(), inputModeContext, new IContextLookup() {
            public Object lookup(Object forSource, Class type) {
              if (type == TableReshapeHandler.ContextMarker.class) {
                return TableReshapeHandler.ContextMarker.getInstance();
              } else if (type == ReparentStripePositionHandler.class) {
                return ReparentStripePositionHandler.this;
              } else if (type == StripeReparentMode.class) {
                return getReparentMode();
              }
              return null;
            }
          });
  }

  /** 
   Cancels the dragging and removes the visualizations.

   @param inputModeContext The current context.
   @param originalLocation The mouse coordinates when the dragging gesture started.
  */
  public final void cancelDrag(IInputModeContext inputModeContext, PointD originalLocation) {
    // The context is wrapped again for this call, and cleared again at the end.
    modeContext = createHandlerContext(inputModeContext);

    // Ghosts are removed only if they still belong to a group, so one already taken off is not
    // removed twice.
    if (sourceGhost != null && sourceGhost.getGroup() != null) {
      sourceGhost.remove();
    }
    if (targetGhost != null && targetGhost.getGroup() != null) {
      targetGhost.remove();
    }
    targetStripe = null;
    sourceGhost = null;
    location = PointD.ORIGIN;
    targetGhost = null;
    setMovedStripe((IStripe)null);
    setPosition(originalLocation);
    // Per-drag fields are cleared so a later initializeDrag starts without leftovers.
    sourceTableNode = null;
    movedTable = null;
    modeContext = null;
  }

  /** 
   Reparents the stripe at the new location within one undo unit and removes the visualizations.

   @param inputModeContext The current context.
   @param originalLocation Representing the start location.
   @param newLocation The current mouse coordinates.
  */
  public final void dragFinished(IInputModeContext inputModeContext, PointD originalLocation, PointD newLocation) {
    // Rewrapped so the reparent steps below look up the marker, this handler and the mode through
    // the context of this call.
    modeContext = createHandlerContext(inputModeContext);

    if (sourceGhost != null && sourceGhost.getGroup() != null) {
      sourceGhost.remove();
    }
    if (targetGhost != null && targetGhost.getGroup() != null) {
      targetGhost.remove();
    }
    targetStripe = null;
    // The undo group wraps setPosition, so the reparent, the table reshapes and the node and bend
    // moves undo as one step.
    UndoGroup ug = new UndoGroup("Reparent Stripe", "Reparent Stripe");
    ug.begin(getInputModeContext());
    setPosition(newLocation);
    ug.end(getInputModeContext());

    sourceGhost = null;
    location = PointD.ORIGIN;
    targetGhost = null;
    sourceTableNode = null;
    movedTable = null;
    // The moved stripe is cleared only after setPosition, which needs it to find the target.
    setMovedStripe((IStripe)null);
    modeContext = null;
  }

  protected final IInputModeContext getInputModeContext() {
    return modeContext;
  }

  /** 
   Explicitly sets the position of the stripe.

   @param location The new location.
  */
  public final void setPosition(PointD location) {
    // Target and gesture are computed afresh from the given location rather than taken from the
    // last handleMove; INVALID or no target changes nothing.
    if (getMovedStripe() != null) {
      StripeSubregion target = getTargetSubregion(location);
      if (target != null) {
        INode tableNode = target.getTargetTableNode();
        RectD bounds = StripeExtensions.getAbsoluteBounds(target.getStripe(), tableNode);

        StripeReparentMode mode = determineGesture(getInputModeContext(), location, getMovedStripe(), target, bounds);

        switch(mode) {
          case ADD_CHILD:
            reparentAsChild(target.getStripe(), tableNode);
            return;
          case INSERT_BEFORE:
          case INSERT_AFTER:
            reparentBeside(target.getStripe(), mode, tableNode);
            return;
        }
      }
    }
  }

  /**
   * Reshapes the table's node so the content stays put while the accumulated insets change: the
   * new top-left is the old top-left minus (insets now minus insets before), and the size is the
   * table's current layout size. Example: old top-left (100, 50), left inset grown from 10 to 30,
   * gives (80, 50). Does nothing without a reshape handler.
   */
  private static void reshapeTable(ITable table, IReshapeHandler reshapeHandler, RectD oldBounds, InsetsD insets, IInputModeContext inputModeContext) {
    if (reshapeHandler != null) {
      InsetsD accuInsets = TableExtensions.getAccumulatedInsets(table);
      PointD bla = PointD.subtract(oldBounds.getTopLeft(), new PointD(accuInsets.left - insets.left, accuInsets.top - insets.top));
      SizeD ble = SizeExtensions.toSizeD(table.getLayout());
      RectD newBounds = new RectD(bla, new SizeD(ble.width, ble.height));
      reshapeHandler.handleReshape(inputModeContext, oldBounds, newBounds);
      reshapeHandler.reshapeFinished(inputModeContext, oldBounds, newBounds);
    }
  }

  /**
   * Order matters: sibling positions are captured and reshape handlers initialized before the
   * reparent, so old bounds are known. Then the stripe becomes child index 0 of the target, the
   * event fires, both tables are reshaped, shifted content is moved, and tables are grown to their
   * nodes.
   */
  private void reparentAsChild(IStripe targetPair, INode targetTableNode) {
    IReparentStripeHandler reparentHandler = LookupExtensions.lookup(IReparentStripeHandler.class, modeContext);
    if (reparentHandler == null) {
      return;
    }

    // remember old sibling coordinates
    HashMap<IStripe, StripeSnapshot> snapshot = new HashMap<>();
    collectSiblingSnapshots(targetPair, snapshot, modeContext);

    ObjectReference<ITable> targetTable = new ObjectReference<>();
    ObjectReference<IReshapeHandler> targetTableReshapeHandler = new ObjectReference<>();
    ObjectReference<RectD> oldBounds = new ObjectReference<>();
    ObjectReference<InsetsD> movedTableInsets = new ObjectReference<>();
    ObjectReference<RectD> oldBoundsTarget = new ObjectReference<>();
    ObjectReference<InsetsD> newBoundsTarget = new ObjectReference<>();

    IReshapeHandler movedTableReshapeHandler = prepareStripeReshape(targetPair, targetTableNode, targetTable, targetTableReshapeHandler, oldBounds, movedTableInsets, oldBoundsTarget, newBoundsTarget);
    reparentHandler.reparent(modeContext, getMovedStripe(), targetPair, 0, StripeReparentMode.ADD_CHILD);
    onStripeChanged(new StripeEventArgs(getMovedStripe(), originalParentStripe, movedTable));

    reshapeTable(movedTable, movedTableReshapeHandler, oldBounds.value, movedTableInsets.value, modeContext);
    reshapeTable(targetTable.value, targetTableReshapeHandler.value, oldBoundsTarget.value, newBoundsTarget.value, modeContext);
    collectStripeSnapshots(snapshot, sourceTableNode, getMovedStripe(), modeContext);
    fitTableToNode(sourceTableNode, movedTable);
    fitTableToNode(targetTableNode, targetTable.value);
  }

  /**
   * Creates a new column or row next to sourceStripe, in the given direction and with the given
   * size change, inside its own undo group. It uses the same capture, reshape, move and fit steps
   * as a reparent. The private context answers only the table reshape marker.
   */
  static final IStripe addStripe(ITable table, IStripe sourceStripe, int direction, double widthChange, final INode finalTableNode, IInputModeContext inputModeContext) {
    final IInputModeContext context = IInputModeContext.create(inputModeContext.getParentInputMode(), inputModeContext, new IContextLookup() {
            public Object lookup(Object forSource, Class type) {
              if (type == TableReshapeHandler.ContextMarker.class) {
                return TableReshapeHandler.ContextMarker.getInstance();
              }
              return null;
            }
          });

    UndoGroup ug = new UndoGroup("Add Stripe", "Add Stripe");
    ug.begin(context);

    // remember current coordinates
    HashMap<IStripe, StripeSnapshot> snapshot = new HashMap<>();
    collectLeafSnapshots(sourceStripe, finalTableNode, snapshot, context);

    ObjectReference<RectD> tableBounds = new ObjectReference<>();
    ObjectReference<InsetsD> tableInsets = new ObjectReference<>();
    IReshapeHandler reshapeHandler = prepareTableReshape(table, finalTableNode, context, tableBounds, tableInsets);
    IStripe res;
    if (sourceStripe instanceof IColumn) {
      res = TableExtensions.createColumn(table, (IColumn)sourceStripe, direction, widthChange);
    } else {
      res = TableExtensions.createRow(table, (IRow)sourceStripe, direction, widthChange);
    }

    reshapeTable(table, reshapeHandler, tableBounds.value, tableInsets.value, context);
    collectStripeSnapshots(snapshot, finalTableNode, res, context);
    fitTableToNode(finalTableNode, table);

    ug.end(context);
    return res;
  }

  /**
   * Grows the last leaf row or column when the node is bigger than the table; a negative or zero
   * difference leaves the table as is. Example: node height 300, table height 250 and relative y
   * 10 give 60 added to the last leaf row's actual size.
   */
  private static void fitTableToNode(INode node, ITable target) {
    if (node == null || target == null) {
      return;
    }
    IRectangle layout = target.getLayout();
    IRectangle nodeBounds = node.getLayout();

    // see if the table is small enough
    double diffHeight = nodeBounds.getHeight() - layout.getHeight() + target.getRelativeLocation().y;
    double diffWidth = nodeBounds.getWidth() - layout.getWidth() + target.getRelativeLocation().x;

    // try to increase the sizes of some leaf child
    if (diffHeight > 0) {
      IRow childrenWidth = IterableExtensions.lastOrDefault(StripeExtensions.getLeaves(target.getRootRow()));
      if (childrenWidth != null) {
        target.setSize(childrenWidth, StripeExtensions.getActualSize(childrenWidth) + diffHeight);
      }
    }
    if (diffWidth > 0) {
      IColumn childrenHeight = IterableExtensions.lastOrDefault(StripeExtensions.getLeaves(target.getRootColumn()));
      if (childrenHeight != null) {
        target.setSize(childrenHeight, StripeExtensions.getActualSize(childrenHeight) + diffWidth);
      }
    }
  }

  /**
   * Fills the out parameters with empty defaults, then initializes the reshape handler of the
   * moved table's node and records its insets and bounds. A target table is handled only when its
   * node exists and differs from the source node, so a same-table move reshapes a single table.
   * Returns the moved table's handler, which may be null.
   */
  private IReshapeHandler prepareStripeReshape(IStripe targetPair, INode targetTableNode, ObjectReference<ITable> targetTable, ObjectReference<IReshapeHandler> targetTableReshapeHandler, ObjectReference<RectD> oldBounds, ObjectReference<InsetsD> movedTableInsets, ObjectReference<RectD> oldBoundsTarget, ObjectReference<InsetsD> newBoundsTarget) {
    // prepare reshape handlers
    IReshapeHandler movedTableReshapeHandler = null;
    oldBounds.value = RectD.EMPTY;
    movedTableInsets.value = InsetsD.EMPTY;
    targetTableReshapeHandler.value = null;
    newBoundsTarget.value = InsetsD.EMPTY;
    oldBoundsTarget.value = RectD.EMPTY;

    if (movedTable != null && sourceTableNode != null) {
      movedTableInsets.value = TableExtensions.getAccumulatedInsets(movedTable);
      movedTableReshapeHandler = LookupExtensions.lookup(IReshapeHandler.class, sourceTableNode);
      if (movedTableReshapeHandler != null) {
        movedTableReshapeHandler.initializeReshape(getInputModeContext());
        oldBounds.value = RectangleExtensions.toRectD(movedTableReshapeHandler.getBounds());
      }
    }

    targetTable.value = null;
    if (targetTableNode != null && sourceTableNode != targetTableNode) {
      targetTable.value = targetPair.getTable();
    }

    if (targetTable.value != null) {
      newBoundsTarget.value = TableExtensions.getAccumulatedInsets(targetTable.value);
      targetTableReshapeHandler.value = LookupExtensions.lookup(IReshapeHandler.class, targetTableNode);
      if (targetTableReshapeHandler.value != null) {
        targetTableReshapeHandler.value.initializeReshape(getInputModeContext());
        oldBoundsTarget.value = RectangleExtensions.toRectD(targetTableReshapeHandler.value.getBounds());
      }
    }
    return movedTableReshapeHandler;
  }

  /**
   * Single-table variant: initializes the node's reshape handler and records the accumulated
   * insets and old bounds; the out values stay empty when the table, node or handler is missing.
   */
  private static IReshapeHandler prepareTableReshape(ITable table, INode tableNode, IInputModeContext inputModeContext, ObjectReference<RectD> oldBounds, ObjectReference<InsetsD> insets) {
    // prepare reshape handlers
    IReshapeHandler selectedTableReshapeHandler = null;
    oldBounds.value = RectD.EMPTY;
    insets.value = InsetsD.EMPTY;

    if (table != null && tableNode != null) {
      insets.value = TableExtensions.getAccumulatedInsets(table);
      selectedTableReshapeHandler = LookupExtensions.lookup(IReshapeHandler.class, tableNode);
      if (selectedTableReshapeHandler != null) {
        selectedTableReshapeHandler.initializeReshape(inputModeContext);
        oldBounds.value = RectangleExtensions.toRectD(selectedTableReshapeHandler.getBounds());
      }
    }
    return selectedTableReshapeHandler;
  }

  /**
   * Compares each snapshot with the stripe's current bounds and groups stripes that moved by the
   * same offset, then moves each group's nodes and bends once. firstStripe only decides the axis:
   * columns move along x, rows along y.
   */
  private static void collectStripeSnapshots(Map<IStripe, StripeSnapshot> existingSnapshots, INode finalTableNode, IStripe firstStripe, IInputModeContext context) {
    boolean isColumn = firstStripe instanceof IColumn;
    Map<PointD, MoveGroup> moveGroups = new HashMap<>();

    for (IStripe s : existingSnapshots.keySet()) {
      groupSnapshotByOffset(moveGroups, existingSnapshots, s, isColumn, context);
    }

    for (PointD offset : moveGroups.keySet()) {
      applyMoveGroup(offset, moveGroups.get(offset), finalTableNode, context);
    }
  }

  /**
   * Within one table, or for a target without a table, only the moved stripe's sibling leaves are
   * captured, and only if the source node is known. Across tables the target's sibling leaves are
   * captured too, measured against the target table's node.
   */
  private void collectSiblingSnapshots(IStripe newParent, Map<IStripe, StripeSnapshot> snapshot, IInputModeContext inputModeContext) {
    ITable table = newParent.getTable();
    if (table == movedTable || table == null) {
      // same table: only the siblings of the moved stripe are collected
      if (sourceTableNode != null) {
        for (IStripe leaf : StripeExtensions.getSiblingLeafs(getMovedStripe())) {
          snapshot.put(leaf, createStripeSnapshot(leaf, sourceTableNode, inputModeContext));
        }
      } else {
        return;
      }
    } else {
      // in case of cross-table reparent collect source siblings
      if (sourceTableNode != null) {
        for (IStripe leaf : StripeExtensions.getSiblingLeafs(getMovedStripe())) {
          snapshot.put(leaf, createStripeSnapshot(leaf, sourceTableNode, inputModeContext));
        }
      }
      INode targetNode = findTableNode(table);
      if (targetNode != null) {
        for (IStripe s : StripeExtensions.getSiblingLeafs(newParent)) {
          snapshot.put(s, createStripeSnapshot(s, targetNode, inputModeContext));
        }
      }
    }
  }

  /**
   * Captures every sibling leaf of the given stripe against the given table node, used before a
   * stripe is added.
   */
  private static void collectLeafSnapshots(IStripe newParent, INode table, Map<IStripe, StripeSnapshot> snapshot, IInputModeContext inputModeContext) {
    for (IStripe leaf : StripeExtensions.getSiblingLeafs(newParent)) {
      snapshot.put(leaf, createStripeSnapshot(leaf, table, inputModeContext));
    }
  }

  /**
   * Same sequence as reparentAsChild, but the stripe is inserted into the target's parent at the
   * computed index.
   */
  private void reparentBeside(IStripe target, StripeReparentMode mode, INode targetTableNode) {
    IReparentStripeHandler reparentHandler = LookupExtensions.lookup(IReparentStripeHandler.class, modeContext);
    if (reparentHandler == null) {
      return;
    }

    HashMap<IStripe, StripeSnapshot> snapshot = new HashMap<>();
    collectSiblingSnapshots(target, snapshot, modeContext);

    ObjectReference<ITable> targetTable = new ObjectReference<>();
    ObjectReference<IReshapeHandler> targetTableReshapeHandler = new ObjectReference<>();
    ObjectReference<RectD> oldBounds = new ObjectReference<>();
    ObjectReference<InsetsD> movedTableInsets = new ObjectReference<>();
    ObjectReference<RectD> oldBoundsTarget = new ObjectReference<>();
    ObjectReference<InsetsD> newBoundsTarget = new ObjectReference<>();

    IReshapeHandler movedTableReshapeHandler = prepareStripeReshape(target, targetTableNode, targetTable, targetTableReshapeHandler, oldBounds, movedTableInsets, oldBoundsTarget, newBoundsTarget);

    IStripe targetParent = StripeExtensions.getParentStripe(target);
    int insertIndex = computeInsertIndex(getMovedStripe(), target, mode, targetParent);

    reparentHandler.reparent(modeContext, getMovedStripe(), targetParent, insertIndex, mode);
    onStripeChanged(new StripeEventArgs(getMovedStripe(), originalParentStripe, movedTable));

    reshapeTable(movedTable, movedTableReshapeHandler, oldBounds.value, movedTableInsets.value, modeContext);
    reshapeTable(targetTable.value, targetTableReshapeHandler.value, oldBoundsTarget.value, newBoundsTarget.value, modeContext);
    collectStripeSnapshots(snapshot, sourceTableNode, getMovedStripe(), modeContext);
    fitTableToNode(sourceTableNode, movedTable);
    fitTableToNode(targetTableNode, targetTable.value);
  }

  /**
   * Starts from the target's index and corrects it for the moved stripe leaving the same parent.
   * Example with siblings 0 to 3 and the moved stripe at 1: after target 0 gives 1, after target 3
   * gives 3, before target 3 gives 2. Under another parent, after gives index plus one and before
   * gives the index.
   */
  private static int computeInsertIndex(IStripe movedStripe, IStripe targetStripe, StripeReparentMode mode, IStripe stripeParent) {
    int index = StripeExtensions.getIndex(targetStripe);
    if (mode == StripeReparentMode.INSERT_AFTER) {
      if (stripeParent != StripeExtensions.getParentStripe(movedStripe)) {
        index++;
      } else if (index < StripeExtensions.getIndex(movedStripe)) {
        index++;
      }
    }

    if (mode == StripeReparentMode.INSERT_BEFORE && stripeParent == StripeExtensions.getParentStripe(movedStripe) && index > StripeExtensions.getIndex(movedStripe)) {
      index--;
    }
    return index;
  }

  /**
   * Raises the event with this handler as sender; it does nothing without listeners.
   */
  protected void onStripeChanged(StripeEventArgs evt) {
    if (stripeChangedDelegate != null) {
      stripeChangedDelegate.onEvent(this, evt);
    }
  }

  /**
   * Each listener is wrapped and combined into the delegate chain; removal uses a new wrapper
   * around the same listener.
   */
  public final void addStripeChangedListener(IEventListener<StripeEventArgs> listener) {
    stripeChangedDelegate = AbstractDelegate.combine(stripeChangedDelegate, IEventListener.Delegate.create(listener));
  }

  public final void removeStripeChangedListener(IEventListener<StripeEventArgs> listener) {
    stripeChangedDelegate = AbstractDelegate.remove(stripeChangedDelegate, IEventListener.Delegate.create(listener));
  }

  /**
   * Records the stripe's absolute bounds, its table node, and the nodes and bends StripeCollector
   * gathers for that stripe, so they can later be moved by how far the stripe shifted.
   */
  private static StripeSnapshot createStripeSnapshot(IStripe s, INode table, IInputModeContext context) {
    HashSet<INode> processedNodes = new HashSet<>();
    HashSet<IBend> processedBends = new HashSet<>();
    ArrayList<IStripe> initialStripes = new ArrayList<>();
    initialStripes.add(s);

    StripeCollector.collect(context, initialStripes, processedNodes, processedBends, table);

    StripeSnapshot snapshot = new StripeSnapshot();
    snapshot.bounds = StripeExtensions.getAbsoluteBounds(s, table, context);
    snapshot.owningNode = table;
    CollectionExtensions.addAll(snapshot.bends, processedBends);
    CollectionExtensions.addAll(snapshot.nodes, processedNodes);
    return snapshot;
  }

  /**
   * Moves a group's nodes and bends as one drag from the origin to the offset through a composite
   * position handler. Bends are added only if the graph still contains them. The DragUndoGroup
   * wraps drag initialization and is committed after the move.
   */
  private static void applyMoveGroup(PointD offset, MoveGroup moveGroup, INode finalTableNode, IInputModeContext context) {
    // move the collected nodes and bends together by the given offset
    CompositePositionHandler positionHandler = new CompositePositionHandler();

    for (INode n : moveGroup.nodes) {
      positionHandler.addPositionHandler(finalTableNode, n);
    }

    for (IBend bend : moveGroup.bends) {
      IGraph graph = GraphExtensions.getGraph(context);
      if (graph != null && graph.contains(bend)) {
        positionHandler.addPositionHandler(finalTableNode, bend);
      }
    }
    DragUndoGroup suspension = new DragUndoGroup();
    suspension.beginInitialization(context);
    positionHandler.initializeDrag(context);
    suspension.endInitialization(context);

    positionHandler.handleMove(context, PointD.ORIGIN, PointD.add(PointD.ORIGIN, offset));
    positionHandler.dragFinished(context, PointD.ORIGIN, PointD.add(PointD.ORIGIN, offset));

    suspension.commit(context);
  }

  /**
   * Stripes with no snapshot or an unchanged top-left are skipped. The offset keeps only the
   * stacking axis. Example: a row whose top-left moved from (0, 100) to (0, 140) gets the delta
   * (0, 40), and other stripes with that delta join its group.
   */
  private static void groupSnapshotByOffset(Map<PointD, MoveGroup> moveGroups, Map<IStripe, StripeSnapshot> existingSnapshots, IStripe s, boolean isColumn, IInputModeContext inputModeContext) {
    StripeSnapshot snapshot = existingSnapshots.get(s);
    if (snapshot == null) {
      return;
    }

    RectD bounds = StripeExtensions.getAbsoluteBounds(s, snapshot.owningNode, inputModeContext);
    PointD oldLocation = snapshot.bounds.getTopLeft();

    if (PointD.equals(bounds.getTopLeft(), oldLocation)) {
      return;
    }

    PointD delta = null;
    if (isColumn) {
      delta = new PointD(bounds.getTopLeft().x - oldLocation.x, 0.0);
    } else {
      delta = new PointD(0.0, bounds.getTopLeft().y - oldLocation.y);
    }

    ObjectReference<MoveGroup> moveGroupRef = new ObjectReference<>();
    if (!MapExtensions.tryGetValue(moveGroups, delta, moveGroupRef)) {
      moveGroupRef.value = new MoveGroup();
      moveGroups.put(delta, moveGroupRef.value);
    }
    CollectionExtensions.addAll(moveGroupRef.value.nodes, snapshot.nodes);
    CollectionExtensions.addAll(moveGroupRef.value.bends, snapshot.bends);
  }

  /**
   * Nodes and bends that share one move offset.
   */
  private static class MoveGroup {
    public final ArrayList<INode> nodes = new ArrayList<>();

    public final ArrayList<IBend> bends = new ArrayList<>();
  }

  /**
   * bounds are the stripe's absolute bounds when captured; owningNode is the table node used to
   * measure it again afterwards.
   */
  private static class StripeSnapshot {
    public final ArrayList<INode> nodes = new ArrayList<>();

    public final ArrayList<IBend> bends = new ArrayList<>();

    public RectD bounds = new RectD();

    public INode owningNode;
  }

  /**
   * Turns a canvas-object enumerator into a node enumerator by casting each object's user object;
   * the hit filter admits only INode user objects. It also implements Iterator so it can be used
   * in for-each loops.
   */
  private static class NodeEnumerator implements IEnumerator<INode>, Iterator<INode> {
    private final IEnumerator<ICanvasObject> canvasEnumerator;

    public final void dispose() {
      canvasEnumerator.dispose();
    }

    public final boolean moveNext() {
      return canvasEnumerator.moveNext();
    }

    public final void reset() {
      canvasEnumerator.reset();
    }

    public final Object currentObject() {
      return current();
    }

    public final INode current() {
      return (INode)canvasEnumerator.current().getUserObject();
    }

    public NodeEnumerator(IEnumerator<ICanvasObject> canvasEnumerator) {
      this.canvasEnumerator = canvasEnumerator;
    }


    /**
     * advanced notes that moveNext was already called for the pending element, and hasCurrent
     * caches its result, so hasNext can be called repeatedly without skipping elements.
     */
    private boolean advanced;
    private boolean hasCurrent;

    /**
     * Advances only if hasNext has not already done so, then consumes the element; at the end it
     * throws NoSuchElementException.
     */
    public INode next() {
      try {
        if (!advanced) {
          advanced = true;
          hasCurrent = moveNext();
        }
      }
      catch (NoSuchElementException e) {
        throw e;
      }
      try {
        if (hasCurrent) {
          advanced = false;
          return current();
        }
      }
      catch (NoSuchElementException e) {
        throw e;
      }
      throw new NoSuchElementException();
    }

    public boolean hasNext() {
      try {
        if (!advanced) {
          advanced = true;
          hasCurrent = moveNext();
        }
      }
      catch (NoSuchElementException e) {
        throw e;
      }
      return hasCurrent;
    }

    /**
     * Removal is not supported, since the enumerator reads hit results only.
     */
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }
}
