/*
 * Lays out plot arrangeables as a layered directed graph. Each arrangeable becomes a node, and
 * each enabled constraint between two in-scope arrangeables becomes an edge. Cycles are broken,
 * and a hierarchical layout is run that favours critical-chain nodes. The resulting coordinates
 * are then scaled and written back as positions and polylines. Built graphs are cached per
 * identifier set, and plot events that name a flow identifier evict every cached graph whose key
 * contains it. Progress is reported per stage with fixed weights; a DOT dump helper and two node
 * size rulers complete the file.
 */
package com.drarator.aurora.ui.view.arrangement;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.Polyline;
import com.drarator.aurora.ui.logic.element.TemporalConstraintWrapper;
import com.drarator.aurora.ui.logic.graph.ConnectedComponentFinder;
import com.drarator.aurora.ui.logic.graph.DirectedGraph;
import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;
import com.drarator.aurora.ui.logic.graph.GraphEdge;
import com.drarator.aurora.ui.logic.graph.GraphNode;
import com.drarator.aurora.ui.logic.graph.I_DirectedGraphNode;
import com.drarator.aurora.ui.logic.graph.autolayout.GraphNodeSizeRuler;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.DefaultGraphNodeLocator;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.DefaultHierarchyOrganizer;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.GraphNodeData;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.HierarchicalLayout;
import com.drarator.aurora.ui.logic.graph.autolayout.hierarchical.HierarchyOrganizer;
import com.drarator.aurora.ui.plugins.plot.constraints.ArrangerConstraintCriteria;
import com.drarator.aurora.ui.plugins.plot.constraints.PlotConstraintProvider;
import com.drarator.aurora.ui.plugins.plot.events.EditPlotElementEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEntityEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEvent;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventMethod;
import com.drarator.aurora.ui.plugins.plot.events.PlotVisibleConstraintsEvent;
import com.drarator.aurora.ui.plugins.plot.events.RecreateConstraintsForEntityEvent;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingBuffer;

import java.awt.Point;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * determine activity placement in the graphical PERT by partitioning groups into horizontal rows and determine the order
 * to prevent line crossings.
 */
public class HierarchicalFlowArranger extends AbstractArranger {
  /**
   * Stage indices passed to fireArrangeUpdate and used as keys in getProgressModules; MODULE_COUNT
   * is the number of stages, not a stage itself.
   */
  public interface ArrangeProgressModule {
    int PREPARATION = 0;
    int CHECK_LOOPS = 1;
    int ORGANIZE_LAYERS = 2;
    int PROPERIZE = 3;
    int REDUCE_CROSSINGS = 4;
    int ASSIGN_COORDS = 5;
    int SET_POSITIONS = 6;
    int MODULE_COUNT = 7;
  }

  private static final Logger LOGGER = LoggerFactory.getLogger(HierarchicalFlowArranger.class);  
  private final PlotEventHandler _eventHandler;

  /** the cached layout graph for several arrange requests **/
  private final Map<Set<Object>, DirectedGraph> _cachedGraph = Maps.newHashMap();

  /** the smallest offset observed for the flows **/
  private double _minX = 0;

  /** the max offset observed for the flows **/
  private double _maxY = 0;

  /** the object responsible for measuring the size of each node **/
  private final GraphNodeSizeRuler _ruler;
  private final HierarchyOrganizer _hierarchyOrganizer;
  /**
   * Supplies the strongly connected components that checkForLoops inspects and breaks on each
   * pass.
   */
  private final ConnectedComponentFinder<DirectedGraph, DirectedGraphNode> _sccFinder;

  /**
   * The default setup measures nodes with ArrangeableSizeRuler2, so nodes have zero width and a
   * fixed height, rather than the label-based widths of ArrangeableSizeRuler.
   */
  public HierarchicalFlowArranger(PlotEventHandler eventHandler) {
    this(new ArrangeableSizeRuler2(), new DefaultHierarchyOrganizer(), eventHandler);
  }

  public HierarchicalFlowArranger(GraphNodeSizeRuler ruler, HierarchyOrganizer hierarchyOrganizer, PlotEventHandler eventHandler) {
    _ruler = ruler;
    _hierarchyOrganizer = hierarchyOrganizer;
    _sccFinder = new ConnectedComponentFinder<DirectedGraph, DirectedGraphNode>();
    _eventHandler = eventHandler;
    // A null handler is allowed; the arranger still works, and postEvent then silently drops
    // events.
    if(_eventHandler != null) {
      _eventHandler.attachListeners(this);
    }
  }

  public void postEvent(PlotEvent ev) {
    if(_eventHandler != null) {
      _eventHandler.postEvent(ev);
    }
  }
  
  /**
   * The lookup needs an equal identifier set, so a subset or superset of a cached scope does not
   * count as a hit.
   */
  @Override
  public boolean hasCache(Set<Object> identifiers) {
    return _cachedGraph.containsKey(identifiers);
  }
  
  private void clearCache(Object identifier) {
    // The keys are copied first because entries are removed while looping, which would otherwise
    // modify the key set during its own iteration.
    List<Set<Object>> keys = new ArrayList<Set<Object>>(_cachedGraph.keySet());
    for(Set<Object> key : keys) {
      if(key.contains(identifier)) {
        _cachedGraph.remove(key);    
      }      
    }
  }
  
  /**
   * Reuses a cached graph only when useCache is true and an entry exists for exactly this
   * identifier set. Otherwise it builds, cycle-checks and lays out a new graph, then applies
   * positions. The method returns null on every path, including when it gives up because of loops.
   */
  @Override
  protected Object arrange0(Set<Object> identifiers, ArrangeableCollection arrangeables, boolean useCache, ArrangerConstraintCriteria constraintCriteria, ArrangerGroupingCriteria groupingCriteria) {
    
    DirectedGraph graph;    
    DirectedGraph cachedGraph = _cachedGraph.get(identifiers);    
    // A cache miss with useCache true still builds a fresh graph; that graph is stored below for
    // later requests.
    if(useCache && cachedGraph != null) {
      graph = cachedGraph;
    }
    else {
      fireArrangeUpdate("Creating graph", ArrangeProgressModule.PREPARATION, 0);      
      graph = createGraph(arrangeables.getAll(), constraintCriteria, groupingCriteria);
      fireArrangeUpdate("Creating graph", ArrangeProgressModule.PREPARATION, 100);      
      
      fireArrangeUpdate("Checking for loops", ArrangeProgressModule.CHECK_LOOPS, 0);
      final Collection<Collection<DirectedGraphNode>> loops = checkForLoops(graph);
      
      // checkForLoops has already removed edges to break cycles; a non-empty result still aborts
      // the arrangement without changing any positions.
      if(!loops.isEmpty()) {
        final String warning = 
          new StringBuilder("Unable to arrange PERT chart with loops:\n ")
            .append(Joiner.on("\n ").join(loops))
            .toString();
        LOGGER.warn(warning);
        return null;
      }      
      fireArrangeUpdate("Checking for loops", ArrangeProgressModule.CHECK_LOOPS, 100);
      layoutGraph(graph);
      
      // A graph built with useCache false is not stored, so an older cached graph for the same key
      // stays in place.
      if(useCache) {
        _cachedGraph.put(identifiers, graph);
      }    
    }

    fireArrangeUpdate("Setting node positions", ArrangeProgressModule.SET_POSITIONS, 0);
    // When canceled, nothing is written back, but the final progress update is still fired so the
    // stage reaches 100.
    if(!isCanceled()) {
      // Both bounds must be set before setActivityPosition, because calcNodePosition2 reads them
      // to shift every node.
      _minX = graph.getMinX(_ruler);
      _maxY = graph.getMaxY(_ruler);
      setActivityPosition(graph);
      // Existing polylines are cleared first because the next step only writes polylines for edges
      // that pass through dummy nodes; without this, stale routes would remain on direct edges.
      clearActivityPolylineCoords(graph);
      setActivityPolylineCoords(graph);
    }
    fireArrangeUpdate("Setting node positions", ArrangeProgressModule.SET_POSITIONS, 100);
    
    return null;  
  }

  /**
   * The weights add up to 100 (six stages of 5 plus 70 for crossing reduction). The layout, rather
   * than this class, fires the four middle stages, which is why it is handed this arranger.
   */
  @Override
  public Map<Integer, Integer> getProgressModules() {
    Map<Integer, Integer> modules = new HashMap<Integer, Integer>();
    modules.put(ArrangeProgressModule.PREPARATION,            5);
    modules.put(ArrangeProgressModule.CHECK_LOOPS,            5);
    modules.put(ArrangeProgressModule.ORGANIZE_LAYERS,        5);
    modules.put(ArrangeProgressModule.PROPERIZE,              5);
    modules.put(ArrangeProgressModule.REDUCE_CROSSINGS,       70);
    modules.put(ArrangeProgressModule.ASSIGN_COORDS,          5);
    modules.put(ArrangeProgressModule.SET_POSITIONS,          5);
    return modules;
  }
  
  /**
   * Evicts cached graphs for the flow an entity belongs to, so the next arrange rebuilds them.
   */
  @PlotEventMethod(PlotEntityEvent.class)
  public void handleEntitiesChanged(PlotEntityEvent ev) { 
    
    // Constraint recreation events leave the cache untouched.
    if(ev instanceof RecreateConstraintsForEntityEvent) {
      return;
    }    
    
    final LinkedPlotEntity entity = (LinkedPlotEntity) ev.getEntity();    
    // The entity is cast to LinkedPlotEntity, and its "flow" property value is taken as the
    // identifier to evict; entities without a flow leave the cache as is.
    final Identifier flowID = (Identifier) entity.getGuiModelElement().getPropertyValue("flow");
    if(flowID != null) {
      clearCache(flowID);
    }
  }    
  
  /**
   * Any change to visible constraints for a flow invalidates every cached graph whose key set
   * contains that flow identifier.
   */
  @PlotEventMethod(PlotVisibleConstraintsEvent.class)
  public void handleVisibleConstraintsEvent(PlotVisibleConstraintsEvent ev) {    
    clearCache(ev.getFlowId());    
  }
  
  /**
   * When an element moves from one flow to another, both the old and the new flow's graphs are
   * evicted, since each one gains or loses a node.
   */
  @PlotEventMethod(EditPlotElementEvent.class)  
  public void handleEditPlotElementEvent(EditPlotElementEvent ev) {
    
    if("flow".equals(ev.getAttribute())) {
      
      Identifier oldFlow = (Identifier) ev.getOldValue();
      if(oldFlow != null) {
        clearCache(oldFlow);    
      }
      
      Identifier newFlow = (Identifier) ev.getNewValue();
      if(newFlow != null) {
        clearCache(newFlow);    
      }      
    }    
  }
  
  /**
   * Repeats until a pass removes no edge. On each pass it recomputes the strongly connected
   * components and, for each component, removes at most one edge per buffer node, or else one edge
   * from the component's first node. The components from the final, unchanged pass are returned,
   * so a caller sees whatever remained unbroken.
   */
  private Collection<Collection<DirectedGraphNode>> checkForLoops(DirectedGraph g) {
    while(true) {
      Collection<Collection<DirectedGraphNode>> loops = _sccFinder.getStronglyConnectedComponents(g);
      boolean done = true;
      
      loopLoop : for(Collection<? extends I_DirectedGraphNode> loop: loops) {
        boolean removedBuffer = false;
        
        // check if the loop contains a buffer, in which case, we want to just remove the connection to the buffer
        for(I_DirectedGraphNode inode: loop) {
          DirectedGraphNode node = (DirectedGraphNode)inode;

          if(node.getUserObject() instanceof PlotEntity && ((PlotEntity)node.getUserObject()).getGuiModelElement().getModelElement() instanceof BoeingBuffer) {
            // Breaking the buffer's edge from a parent inside the cycle splits the cycle without touching
            // real activity links; the whole component set is recomputed on the next pass.
            for(DirectedGraphNode parent : node.getParents()) {
              if(loop.contains(parent)) {
                DirectedGraph.removeEdge(parent, node);
                done = false;
                removedBuffer = true;
                // The break only leaves the parent loop; other buffer nodes in the same component
                // are still checked, so one pass can cut several buffer edges.
                break;
              }
            }
          }          
        }

        // if no buffers were found, break one of the connections
        if(removedBuffer) {
          continue loopLoop;
        }
        
        // take the first node and delete its first edge within the loop
        I_DirectedGraphNode inode = loop.iterator().next();
        DirectedGraphNode node = (DirectedGraphNode)inode;
        // If the first node has no child inside the component, no edge is removed here and this
        // component does not set done to false.
        for(DirectedGraphNode child : node.getChildren()) {
          if(loop.contains(child)) {
            DirectedGraph.removeEdge(node, child);
            done = false;
            break;
          }
        }
      }
      
      if(done) {
        return loops;
      }
      // The edge set is refreshed after direct node edge removals so the next component search
      // sees the reduced graph.
      g.updateEdges();
    }
  }
  
  /**
   * Configures a hierarchical layout with the critical-chain comparators and locator, runs it on
   * the graph in place, and prints the elapsed time in seconds to standard output.
   */
  protected void layoutGraph(DirectedGraph graph) {

    // This arranger is passed in so the layout can report progress for the organize, properize,
    // crossing and coordinate stages.
    HierarchicalLayout layout = new HierarchicalLayout(_ruler, _hierarchyOrganizer, this);

    // prioritize the placement of elements in the critical chain/path
    layout.setDownPositionPriorityComparator(new ActivityDownPositionPriorityComparator());
    layout.setUpPositionPriorityComparator(new ActivityUpPositionPriorityComparator());
    // Axis 1 makes the locator average Y coordinates; see fromParents and fromChildren.
    layout.setGraphNodeLocator(new ActivityLocator(1));

  
    long t = System.currentTimeMillis();
    
    layout.layoutGraph(graph);
    
    long t2 = System.currentTimeMillis();
    
    System.out.println("layout graph took " + ((t2 - t) / 1000.0));
  }  

  /**
   * True only when the user object is an arrangeable whose GUI element has the property set to
   * Boolean true. A node with a null user object, a missing property or a null value returns
   * false.
   */
  private boolean isCriticalChainElement(DirectedGraphNode node) {
    Arrangeable arr = (Arrangeable) node.getUserObject();
    ActivityWrapper act = arr != null ? (ActivityWrapper) arr.getGuiModelElement() : null;
    String key = "active critical chain";
    if(act != null && act.hasProperty(key)) {
      if(act.getPropertyValue(key) != null && (Boolean)act.getPropertyValue(key)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Orders nodes for the downward pass: critical nodes first, then dummy nodes that lead down to a
   * critical node nearer than others.
   */
  class ActivityDownPositionPriorityComparator implements Comparator<DirectedGraphNode> {
    @Override
    public int compare(DirectedGraphNode n1, DirectedGraphNode n2) {
      
      // check for critical chain priority
      boolean c1 = isCriticalChainElement(n1);
      boolean c2 = isCriticalChainElement(n2);
      
      if(c1 && !c2) {
        return -1;
      }
      else if(!c1 && c2) {
        return 1;
      }
      
      // check if either of the nodes are NOT activities
      if(((GraphNodeData)n1.ds).dummy && ((GraphNodeData)n2.ds).dummy) {
        // Both values are at least 1, so the subtraction cannot overflow. For example, distances 2
        // and 5 give -3, which puts the dummy closer to a critical child first, and two
        // unreachable dummies compare equal.
        return distanceToCriticalChild(n1) - distanceToCriticalChild(n2);
      }

      // A real, non-critical node ranks after a dummy that leads to a critical child; if the dummy
      // leads nowhere critical, the two count as equal.
      if(!((GraphNodeData)n1.ds).dummy && ((GraphNodeData)n2.ds).dummy) {
        if(distanceToCriticalChild(n2) < Integer.MAX_VALUE) {
          return 1;
        }
        else {
          return 0;
        }
      }

      if(((GraphNodeData)n1.ds).dummy && !((GraphNodeData)n2.ds).dummy) {
        if(distanceToCriticalChild(n1) < Integer.MAX_VALUE) {
          return -1;
        }
        else {
          return 0;
        }
      }
      
      // default case
      return 0;
    }        
  }
  
  /**
   * Same ordering as the downward comparator, but it measures dummy chains upward to the nearest
   * real parent.
   */
  class ActivityUpPositionPriorityComparator implements Comparator<DirectedGraphNode> {
    @Override
    public int compare(DirectedGraphNode n1, DirectedGraphNode n2) {
      
      // check for critical chain priority
      boolean c1 = isCriticalChainElement(n1);
      boolean c2 = isCriticalChainElement(n2);
      
      if(c1 && !c2) {
        return -1;
      }
      else if(!c1 && c2) {
        return 1;
      }
      
      // check if either of the nodes are NOT activities
      if(((GraphNodeData)n1.ds).dummy && ((GraphNodeData)n2.ds).dummy) {
        return distanceToCriticalParent(n1) - distanceToCriticalParent(n2);
      }

      if(!((GraphNodeData)n1.ds).dummy && ((GraphNodeData)n2.ds).dummy) {
        if(distanceToCriticalParent(n2) < Integer.MAX_VALUE) {
          return 1;
        }
        else {
          return 0;
        }
      }

      if(((GraphNodeData)n1.ds).dummy && !((GraphNodeData)n2.ds).dummy) {        
        if(distanceToCriticalParent(n1) < Integer.MAX_VALUE) {
          return -1;
        }
        else {
          return 0;
        }
      }
      
      // default case
      return 0;
    }        
  }
  
  /**
   * Walks up through the first parent of each dummy until it reaches a real node. For example,
   * dummy, dummy, then a critical activity gives 2. Integer.MAX_VALUE marks a chain that ends at a
   * non-critical node. Each dummy must have at least one parent.
   */
  private int distanceToCriticalParent(DirectedGraphNode dummy) {
    DirectedGraphNode parent = dummy.getParents().get(0);
    if(!((GraphNodeData)parent.ds).dummy) {
      if(isCriticalChainElement(parent)) {
        return 1;
      }
      return Integer.MAX_VALUE;
    }
    int d = distanceToCriticalParent(parent);
    if(d < Integer.MAX_VALUE) {
      return d + 1;
    }
    return Integer.MAX_VALUE;
  }

  /**
   * Mirror of distanceToCriticalParent along first children: 1 if the first real node below is
   * critical, plus 1 for each dummy passed, otherwise Integer.MAX_VALUE.
   */
  private int distanceToCriticalChild(DirectedGraphNode dummy) {
    DirectedGraphNode child = dummy.getChildren().get(0);
    if(!((GraphNodeData)child.ds).dummy) {
      if(isCriticalChainElement(child)) {
        return 1;
      }
      return Integer.MAX_VALUE;
    }
    int d = distanceToCriticalChild(child);
    if(d < Integer.MAX_VALUE) {
      return d + 1;
    }
    return Integer.MAX_VALUE;
  }
  
  /**
   * Places a critical node at the average coordinate of its critical neighbours on the pass's
   * side, so chains line up; all other cases defer to the default locator.
   */
  class ActivityLocator extends DefaultGraphNodeLocator {
    private final int _axis;

    public ActivityLocator(int axis) {
      super(axis);
      _axis = axis;
    }
    
    @Override
    public double fromParents(DirectedGraphNode node) {
      if(isCriticalChainElement(node)) {
        int criticalParents = 0;
        double numerator = 0;
        
        for(DirectedGraphNode parent : node.getParents()) {
          if(isCriticalChainElement(parent)) {
            // Axis 0 reads X and any other axis reads Y; this arranger builds the locator with
            // axis 1.
            numerator += _axis == 0 ? parent.getX() : parent.getY();
            criticalParents++;    
          }                    
        }
           
        if(criticalParents > 0) {
          // For example, critical parents at Y 40 and 80 give 60. With no critical parent, the
          // default parent-based placement applies.
          return numerator / criticalParents;
        }
      }      
      return super.fromParents(node);
    }
    
    @Override
    public double fromChildren(DirectedGraphNode node) {
      if(isCriticalChainElement(node)) {
        int criticalChildren = 0;
        double numerator = 0;
        
        for(DirectedGraphNode child : node.getChildren()) {
          if(isCriticalChainElement(child)) {
            numerator+= _axis == 0 ? child.getX() : child.getY();
            criticalChildren++;              
          }                    
        }
         
        if(criticalChildren > 0) {
          return numerator / criticalChildren;
        }
        // When no critical child exists, the child-based default is used.
        return super.fromChildren(node);
      }
      // The child-based default is also used for non-critical nodes in this child-based pass.
      return super.fromChildren(node);      
    }        
  }

  /**
   * translates each Arrangeable to a graph node and adds an edge for each enabled constraint whose elements are both
   * contained in the arrange scope.
   * 
   * @param arrangeables
   * @param constraintCriteria
   * @param groupingCriteria
   * @return
   */
  private DirectedGraph createGraph(List<Arrangeable> arrangeables, ArrangerConstraintCriteria constraintCriteria,
      ArrangerGroupingCriteria groupingCriteria) {
    
    // Nodes are added for every arrangeable, but only those with a unique name enter the map, so
    // unnamed ones can never get edges.
    DirectedGraph graph = new DirectedGraph();
    Map<Identifier, DirectedGraphNode> map = new HashMap<Identifier, DirectedGraphNode>();

    for(Arrangeable s : arrangeables) {
      ArrangerGraphNode node = new ArrangerGraphNode(s);
      graph.addNode(node);
      Identifier id = s.getUniqueName();
      if(id != null) {
        map.put(id, node);
      }
    }
    
    // establish groupings
    if(groupingCriteria != null) {      
      // Groups are assigned after all named nodes exist, so the criteria can look up any node by
      // identifier.
      groupingCriteria.assignGroups(arrangeables, map);
    }
    
    // only add constraints where both elements are contained in the arrange scope
    for(Arrangeable s : arrangeables) {
      
      // get the constraints for the Arrangeable (e.g., an Activity or PlotLink)
      Iterable<ConstraintWrapper> constraints =
          constraintCriteria.getConstraints(s.getGuiModelElement(), PlotConstraintProvider.Situation.ARRANGEMENT);

      if(constraints != null) {
        for(ConstraintWrapper c : constraints) {
          
          Identifier firstID = c.getFirstElement();
          Identifier secondID = c.getSecondElement();          
          // An edge is added only while visiting the constraint's first element. A constraint
          // returned for both of its ends therefore yields one edge, and constraints to elements
          // outside the scope or to the element itself are skipped.
          if(isEdgeAllowed(firstID, secondID, map) && constraintCriteria.isConstraintEnabled(c) && s.getUniqueName().equals(firstID)) {
                        
            DirectedGraphNode node1 = map.get(firstID);
            DirectedGraphNode node2 = map.get(secondID);
            
            // A GEQ temporal constraint points from the second element to the first; every other
            // constraint points from first to second.
            if(isReverseConstraint(c)) {
              DirectedGraph.addEdge(node2, node1);
            }
            else {
              DirectedGraph.addEdge(node1, node2);
            }
          }          
        }
      }
    }
  
    graph.updateEdges();  // gathers edges from the added nodes
    
    // debug
    System.out.println("No. of nodes = " + graph.getNodeCount());
    System.out.println("No. of edges = " + graph.getEdgeCount());
    
    return graph;
  }

  /**
   * Rejects self-constraints and any constraint whose ends are not both in the arrange scope.
   * endID must be non-null because equals is called on it.
   */
  private boolean isEdgeAllowed(Identifier startID, Identifier endID, Map<Identifier, DirectedGraphNode> map) {
    if(endID.equals(startID)) {
      return false;
    }       
    if(map.containsKey(startID) && map.containsKey(endID)) {
      return true;
    }    
    return false;
  }
  
  /**
   * Only temporal constraints with qualifier exactly "GEQ" are reversed; a null qualifier or any
   * other constraint type keeps its direction.
   */
  private boolean isReverseConstraint(ConstraintWrapper constraint) {
    
    if(constraint instanceof TemporalConstraintWrapper) {
      String qualifier = ((TemporalConstraintWrapper) constraint).getQualifier();
      return "GEQ".equals(qualifier);
    }
    
    return false;
  }
  
  /**
   * Writes scaled layout coordinates back to every node whose user object is an arrangeable; dummy
   * nodes without one are skipped.
   */
  private void setActivityPosition(DirectedGraph graph) {
    for(DirectedGraphNode node: graph.getNodes()) {
      Object userObject = node.getUserObject();
      if(userObject != null && userObject instanceof Arrangeable) {
        Arrangeable arrangeable = (Arrangeable) userObject;
        Point position = calcNodePosition2(node);
        arrangeable.setPosition(position.x, position.y);
      }
    }
  }
  
  /**
   * X is scaled by 150 from the left bound, and Y is flipped around the top bound without scaling.
   * For example, X 2.0 with _minX 0.5 gives 225, and Y 40 with _maxY 100 gives 60, so the node
   * with the highest layout Y lands at 0.
   */
  private Point calcNodePosition2(DirectedGraphNode node) {
    int x = (int)(150.0 * (node.getX() - _minX));
    int y = (int)-(node.getY() - _maxY);
    return new Point(x, y);    
  }

  private void clearActivityPolylineCoords(DirectedGraph graph) {
    for(DirectedGraphNode node: graph.getNodes()) {
      Object userObject = node.getUserObject();
      if(userObject != null && userObject instanceof Arrangeable) {
        Arrangeable arrangeable = (Arrangeable) userObject;
        arrangeable.clearPolylineCoords();
      }
    }
  }  
  
  /**
   * For each real node, each outgoing edge is traced through its dummy chain to collect a route.
   */
  private void setActivityPolylineCoords(DirectedGraph graph) {
    for(DirectedGraphNode node: graph.getNodes()) {      
      // Iteration stops entirely at the first dummy node it meets; nodes listed after it get no
      // polylines from this loop.
      if(((GraphNodeData)node.ds).dummy) {
        break;
      }
      for(DirectedGraphNode child : node.getChildren()) {
        setPolylineCoords(node, child, new Polyline());      
      }
    }
  }
  
  /**
   * Follows the first child of each dummy, appending that dummy's screen position, until a real
   * node is reached. The collected points are then stored on the root keyed by the target's
   * arrangeable.
   */
  private void setPolylineCoords(DirectedGraphNode root, DirectedGraphNode node, Polyline coords) {
    if(((GraphNodeData)node.ds).dummy) {
      coords.addPoint(calcNodePosition2(node));
      setPolylineCoords(root, node.getChildren().get(0), coords);
    }
    else {
      // A direct edge with no dummy in between collects no points and stores nothing, so its
      // earlier polyline stays cleared.
      if(coords.size() > 0) {
        Arrangeable arrangeable1 = (Arrangeable) root.getUserObject();
        Arrangeable arrangeable2 = (Arrangeable) node.getUserObject();        
        arrangeable1.putPolylineCoords(arrangeable2.getArrangeable(), coords); 
      }
    }
  }

  /**
   * Dumps the graph in Dot format, which can be fed into graph visualizers for debugging.
   */
  public void dotExportGraph(PrintStream out, DirectedGraph graph) {
    out.println("digraph G {");
    out.println("\tnodesep=.1;");
    out.println("\tnode[fontsize=8];");
       
    // All edges are scanned for each node, so each edge is printed once, under the node it starts
    // from; the cost grows with nodes times edges.
    for(DirectedGraphNode node : graph.getNodes()) {
      dotExportNode(out, node);    
      for(GraphEdge edge : graph.getEdges()) {
        if(edge.getNode1().equals(node)) {
          dotExportEdge(out, edge);
        }
      }      
    }
    
    out.println("}");
  }

  /**
   * Nodes get a blank label, and critical-chain nodes are filled red so the chain stands out in
   * the rendered graph.
   */
  private void dotExportNode(PrintStream out, DirectedGraphNode node) {
    out.print("\t\"");    
    out.print(getNodeString(node));
    out.print("\" [");
    out.print("label=\" \"");
     
    if(isCriticalChainElement(node)) {
      out.print(", fillcolor=red, style=filled");
    }
    
    out.println("];");
  }
  
  private void dotExportEdge(PrintStream out, GraphEdge edge) {
    out.print("\t\"");
    out.print(getNodeString(edge.getNode1()));
    out.print("\"");
    out.print(edge.isDirected() ? " -> " : " -- ");
    out.print("\"");
    out.print(getNodeString(edge.getNode2()));    
    out.println("\";");
  }
  
  
  /**
   * One leading and one trailing double quote are stripped, because the result is wrapped in
   * quotes by the DOT writers.
   */
  private String getNodeString(GraphNode node) {
    String s = node.getUserObject().toString().trim();
    if(s.startsWith("\"")) {
      s = s.substring(1);
    }
    if(s.endsWith("\"")) {
      s = s.substring(0, s.length() - 1);
    }
    return s.trim();
  }

  /**
   * always returns the width in terms of pixels (determined by the gui label), but 0 for the height.
   */
  static class ArrangeableSizeRuler implements GraphNodeSizeRuler {

    public double getHeight(GraphNode node) {
      return 0;
    }

    /**
     * The separation is the same for every pair, regardless of node type.
     */
    public double getMinimumDistance(GraphNode node1, GraphNode node2) {
      return 10;   // activity separation of 10 pixels
    }

    /**
     * Only activities and flows get a label; other arrangeables measure an empty string. For
     * example, a label 80 px wide gives 100, and a zero width stays 0 with no padding.
     */
    public double getWidth(GraphNode node) {      
      Arrangeable a = (Arrangeable)node.getUserObject();
      String label = "";      
      if(a instanceof ActivityWrapper) {
        label = ((ActivityWrapper)a).getDescriptiveName();
      }
      else if (a instanceof FlowWrapper) {
        label = ((FlowWrapper)a).getDescriptiveName();
      }
      int w = GuiUtil.calculateStringSize(label).width;
      
      if(w > 0) {
        // add extra padding of 20 px, but only for nodes with a label
        w += 20;   
      } 
      return w;
    }
  }

  /**
   * always returns 0 for the width, and 30 for the height of non-dummy nodes (0 for dummy nodes).
   */
  static class ArrangeableSizeRuler2 implements GraphNodeSizeRuler {

    public double getWidth(GraphNode node) {
      return 0;
    }
    
    public double getHeight(GraphNode node) {
      // Dummy nodes take no vertical space, so routed edges add height only through the minimum
      // distances.
      if(((GraphNodeData)node.ds).dummy) {
        return 0;
      }
      return 30;
    }

    /**
     * Spacing shrinks as more dummies are involved: 10 between two real nodes, 5 for a mixed pair,
     * and 1 between two dummies. A null side falls back to 10.
     */
    public double getMinimumDistance(GraphNode node1, GraphNode node2) {
      if(node1 == null || node2 == null) {
        return 10;   // activity separation of 10 pixels
      }
      boolean node1IsDummy, node2IsDummy;
      
      node1IsDummy = ((GraphNodeData)node1.ds).dummy;
      node2IsDummy = ((GraphNodeData)node2.ds).dummy;
      
      if(node1IsDummy && node2IsDummy) {
        return 1;
      }
      if(!node1IsDummy && !node2IsDummy) {
        return 10;
      }
      return 5;      
    }
  }
}
