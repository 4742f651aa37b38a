/*
 * Builds a directed graph of activities from the model's finish-to-start and start-to-finish
 * temporal constraints and numbers each activity by its longest distance from a root. It then
 * walks that graph in layer order to count, for every activity, the active activities before and
 * after it, both adjacent ones and those reached through other activities. Those counts decide
 * which inactive activities sit between active ones. Resolving such an activity inserts bridging
 * constraints from its active predecessors to its active successors and records their ids so they
 * can be removed later. The setters must be called before initialize, which must run before any
 * sweep or resolution. The graph maps are built only in initialize, so constraints inserted
 * afterwards take part in traversal only after it runs again.
 */
package com.drarator.boeing.ui.integrations.cmpimport;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Table;
import com.drarator.aurora.model.elements.properties.TemporalConstraintPropertyMap;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.TemporalConstraintWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

/**
 * The main intelligence for determining when two job card activities may be directly or indirectly
 * constrained by virtue of a relationship with an intervening job card activity that has been 
 * marked for suppression.  Responsible for modifying the activity data to reflect the problem
 * condition, the resolution condition, the active predecessor and successor counts, among
 * other properties.
 */
public class ConstraintAssessor implements CmpImportProperties
{
    /**
     * FORWARD follows edges from predecessors to successors; BACKWARD swaps the two maps so the
     * same traversal code walks from successors back to predecessors.
     */
    public enum Direction { FORWARD, BACKWARD }
    
    /**
     * Recursion depth of addActivePredecessors, raised on entry and lowered on exit, so it returns
     * to its earlier value after each top-level call.
     */
    protected int _predDepth = 0;
    
    /**
     * Decides whether an activity counts as active; it drives the active counts, the problem
     * flags, the ancestor table and which neighbours a resolution bridges.
     */
    public interface NodePassCondition
    {
        public boolean nodeIsActive(GuiModelElementWrapper element);
    }
    
    /**
     * Orders a priority queue by layer number, ascending for FORWARD and descending for BACKWARD.
     * Ids with no layer, such as those the layering pass never reached, sort ahead of all others.
     */
    private class LayerOrderComparator implements Comparator<Identifier>
    {
        private final Direction direction;

        public LayerOrderComparator(Direction direction)
        {
            this.direction = direction;
        }

        @Override
        public int compare(Identifier o1, Identifier o2)
        {
            Integer layer1 = _layerOrderingMap.get(o1);
            Integer layer2 = _layerOrderingMap.get(o2);
            if(layer1 == null && layer2 == null) return 0;
            if(layer1 == null) return -1;
            if(layer2 == null) return 1;
            // Example: with layers 2 and 5, FORWARD returns -3 so the layer-2 id is polled first,
            // while BACKWARD returns 3 and polls the layer-5 id first.
            return (direction == Direction.FORWARD ? layer1-layer2 : layer2-layer1);
        }
    }

    // the predecessors/successors are based only on finish-to-start and start-to-finish dependencies
    private Multimap<Identifier, Identifier> _successorMap;
    private Multimap<Identifier, Identifier> _predecessorMap;
    /**
     * Layer of each activity from assignLayerOrdering: 0 for an activity with no predecessor,
     * otherwise one more than its highest predecessor layer.
     */
    private Map<Identifier, Integer> _layerOrderingMap;
    
    /** Represents a discrete mapping of all the ancestors of a node -- the row key is the descendant
     * and the column key is the ancestor.  Any ancestor of a node's predecessor is also an
     * ancestor of that node. 
     */
    private Table<Identifier, Identifier, Boolean> _ancestorTable;
    
    private SchedulingGuiDataModel _dataModel;
    protected NodePassCondition _passCondition;
    /**
     * Holds each activity's counts, problem and resolution state; initialize replaces it with a
     * fresh instance.
     */
    private ConstraintAssessmentData _data;
    /**
     * When true, problem updates notify each element's change handler; the public fullSweep turns
     * it off while it runs.
     */
    private boolean _fireChangeEvents;
    /**
     * Read by buildAncestorTable and resolve; when false the ancestor table stays empty and every
     * predecessor-successor pair gets a bridge.
     */
    private boolean _avoidRedundantConstraints = false;
    
    /**
     * Starts with change events on and the import-property pass condition; initialize must still
     * be called before use.
     */
    public ConstraintAssessor()
    {
        super();
        _fireChangeEvents = true;
        _passCondition = new ActiveNodePassCondition();
    }
    
    /**
     * Must be set before initialize, because the ancestor table is only built there and only when
     * this flag is true.
     */
    public ConstraintAssessor setAvoidRedundantConstraints(boolean avoid)
    {
        _avoidRedundantConstraints = avoid;
        return this;
    }
    
    public ConstraintAssessor setFireChangeEvents(boolean fire)
    {
        _fireChangeEvents = fire;
        return this;
    }
    
    /**
     * The ancestor table is built with whatever condition is set when initialize runs, so
     * replacing it afterwards leaves that table unchanged.
     */
    public ConstraintAssessor setPassCondition(NodePassCondition condition)
    {
        _passCondition = condition;
        return this;
    }
    
    /**
     * Initialize the assessor -- should be called prior to any other assessment/manipulation operations
     * on the assessor.
     */
    public ConstraintAssessor initialize(SchedulingGuiDataModel dataModel)
    {
        _dataModel = dataModel;
        _data = new ConstraintAssessmentData();
        List<Identifier> activities = dataModel.getAllActivityIds();
        
        // this is the tricky part where we figure out the directionality of the constraints,
        // the successors and predecessors
        _successorMap = ArrayListMultimap.create();
        _predecessorMap = ArrayListMultimap.create();
        
        _layerOrderingMap = Maps.newHashMap();
        
        for(Identifier id : activities)
        {
            ActivityWrapper activity = dataModel.getActivity(id);
            List<Identifier> constraints = activity.getConstraints();
            
            for(Identifier constraintID : constraints)
            {
                if(!dataModel.hasElement(constraintID)) continue; // defensive -- ideally not necessary
                ConstraintWrapper constraint = dataModel.getConstraint(constraintID);
                if(!"temporalConstraintType".equals(constraint.getConstraintType()))
                {
                    continue; // only temporal constraints are considered
                }
                TemporalConstraintWrapper temporal = (TemporalConstraintWrapper)constraint;
                if(!("FS".equals(temporal.getRelation()) ||
                     "SF".equals(temporal.getRelation())) )
                {
                    continue;  // only finish to start or start to finish are considered -- all the others are ignorable
                }
                
                // A GEQ qualifier flips which end of the constraint comes first, so the XOR below
                // swaps predecessor and successor.
                boolean reverse = "GEQ".equals(temporal.getQualifier());
                
                // Example: first element A, second B, qualifier LEQ makes A the predecessor, so
                // visiting A records A to B in the successor map and visiting B records A in B's
                // predecessor entry; GEQ swaps the roles. Each visit writes only the visited
                // activity's side, so an edge appears in both maps only when both activities list
                // the constraint.
                boolean thisIsPredecessor = temporal.getFirstElement().equals(id) ^ reverse;
                Identifier other = temporal.getOtherElement(id);
                if(thisIsPredecessor)
                {
                    _successorMap.put(id, other);
                }
                else
                {
                    _predecessorMap.put(id, other);
                }
            }
        }
        
        // the ancestor table maps descendants to their ancestors
        _ancestorTable = HashBasedTable.create(); 
        
        // Layering must come first because the ancestor pass orders its queue by these layers.
        assignLayerOrdering();
        buildAncestorTable();
        
        return this;
    }
    
    public ConstraintAssessmentData getAssessmentData()
    {
        return _data;
    }
    
    /**
     * A TRUE entry exists only when a chain of active activities leads from possibleAncestor to
     * target; with the ancestor table unbuilt this returns false for every pair.
     */
    public boolean wasAlreadyAnAncestor(Identifier target, Identifier possibleAncestor)
    {
        return (Boolean.TRUE.equals(_ancestorTable.get(target, possibleAncestor)));
    }
    
    /**
     * Runs first-in first-out with LayeringCriteria, so a node is queued only once every
     * predecessor has been processed. Nodes on a cycle, or behind a skipped non-instance node, are
     * never reached and get no layer.
     */
    private void assignLayerOrdering()
    {
        fullSweep(Direction.FORWARD, new LayeringOperation(), new LayeringCriteria(), null);
    }
    
    private void buildAncestorTable()
    {
        if(_avoidRedundantConstraints)
        {
            // Ascending layer order lets each predecessor's ancestor row be filled in before its
            // successors copy it.
            fullSweep(Direction.FORWARD, new AncestorOperation(), null, new LayerOrderComparator(Direction.FORWARD));
        }
    }
    
    /**
     * Processes the entire graph, from the starting node(s) to all reachable logical successors.
     */
    public void fullSweep()
    {
        boolean wasFiringChangeEvents = _fireChangeEvents;
        _fireChangeEvents = false;
        // Pass one fills predecessor counts without touching problems, and pass two fills
        // successor counts and then sets problems, which need both counts, so the two cannot swap.
        // Pass three reads those problems to derive resolution states.
        fullSweep(Direction.FORWARD, new PropagationOperation(false), null, 
                new LayerOrderComparator(Direction.FORWARD));
        fullSweep(Direction.BACKWARD, new PropagationOperation(true), null, 
                new LayerOrderComparator(Direction.BACKWARD));
        fullSweep(Direction.FORWARD, new PropagateResolutionOperation(), null,
                new LayerOrderComparator(Direction.FORWARD));
        _fireChangeEvents = wasFiringChangeEvents;
    }
    
    /**
     * Processes the graph for only the node indicated and all reachable logical successors and predecessors.
     */
    public void partialSweep(Identifier id)
    {
        // Unlike fullSweep, change events stay as set, and only nodes reachable from id are
        // updated. The forward pass recounts predecessor totals for id and its descendants, the
        // backward pass recounts successor totals and problems for id and its ancestors, and the
        // last pass revisits id and its descendants.
        sweep(Arrays.asList(id), Direction.FORWARD, new PropagationOperation(false), null,
                new LayerOrderComparator(Direction.FORWARD));
        sweep(Arrays.asList(id), Direction.BACKWARD, new PropagationOperation(true), null,
                new LayerOrderComparator(Direction.BACKWARD));
        sweep(Arrays.asList(id), Direction.FORWARD, new PropagateResolutionOperation(), null,
                new LayerOrderComparator(Direction.FORWARD));
    }
    
    private void fullSweep(Direction direction, TraversalOperation operation, 
            TraversalCriteria criteria, Comparator<Identifier> prioritizer)
    {
        // Start nodes are the activities with no key in this direction's predecessor map: roots
        // for FORWARD, activities without successors for BACKWARD.
        Collection<Identifier> startNodes = new ArrayList<Identifier>();
        for(Identifier activityId : _dataModel.getAllActivityIds())
        {
            if(!getPredecessorMap(direction).containsKey(activityId))
            {
                startNodes.add(activityId);
            }
        }
        sweep(startNodes, direction, operation, criteria, prioritizer);
    }

    private void sweep(Collection<Identifier> startNodes, Direction direction, 
            TraversalOperation operation, TraversalCriteria criteria, 
            Comparator<Identifier> prioritizer)
    {
        Set<Identifier> visited = new HashSet<Identifier>();
        Queue<Identifier> queue;
        // Without a prioritizer the queue is first-in first-out; with one, ids come out in the
        // comparator's order, and 37 is only a minimum initial heap capacity.
        if(prioritizer == null)
        {
            queue = new LinkedList<Identifier>(startNodes);
        }
        else
        {
            queue = new PriorityQueue<Identifier>(Math.max(startNodes.size(), 37), prioritizer);
            queue.addAll(startNodes);
        }
        
        while(!queue.isEmpty())
        {
            Identifier id = queue.poll();
            
            // A node can be queued several times from different predecessors; this check processes
            // it once and also keeps cycles from looping forever.
            if(visited.contains(id)) continue;
            // Missing ids and elements whose isInstance is false are dropped without being marked
            // visited, so no successors are queued from them. The property is unboxed, so it must
            // be non-null on every element reached.
            if(!_dataModel.hasElement(id)) continue;
            GuiModelElementWrapper el = _dataModel.getElement(id);
            Boolean isInstance = (Boolean)el.getPropertyValue("isInstance");
            if(isInstance == false) continue;
            
            operation.processNode(id, direction);
            // Marking the node visited before scanning its successors lets LayeringCriteria count
            // it among the processed predecessors.
            visited.add(id);
            
            Collection<Identifier> successors = getSuccessorMap(direction).get(id);
            for(Identifier successor : successors)
            {
                // Criteria may refuse a successor now; a later predecessor of that successor can
                // still queue it.
                if(!visited.contains(successor) && 
                         (criteria == null || criteria.isNodeAcceptable(id, successor, visited, direction)))
                {
                    queue.add(successor);
                }
            }
        }
    }
    
    
// SUPPRESSION/RESTORATION ETC OPERATIONS    
    public void selectionChanged(GuiModelElementWrapper element, boolean selected)
    {
        // Selecting an ignored or resolved activity clears that state first; unignore and
        // unresolve both end in a partial sweep, so each branch re-sweeps around the element once.
        ConstraintAssessmentData.ActivityData activityData = _data.getActivityData(element.getUniqueName());
        if(selected && activityData._resolutionState == ResolutionState.IGNORED)
        {
            unignore(element);
        }
        else if(selected && activityData._resolutionState == ResolutionState.RESOLVED)
        {
            unresolve(element);
        }
        else
        {
            partialSweep(element.getUniqueName());
        }
    }
    
    public void ignore(GuiModelElementWrapper element)
    {
        ConstraintAssessmentData.ActivityData activityData = _data.getActivityData(element.getUniqueName());
        // IGNORED stops PropagateResolutionOperation from overwriting this state and, being not
        // NONE, does not hold successors back from PREDECESSORS_RESOLVED.
        activityData._resolutionState = ResolutionState.IGNORED;
        partialSweep(element.getUniqueName());
    }
    
    public void unignore(GuiModelElementWrapper element)
    {
        ConstraintAssessmentData.ActivityData activityData = _data.getActivityData(element.getUniqueName());
        activityData._resolutionState = ResolutionState.NONE;
        partialSweep(element.getUniqueName());
    }
    
    public void resolve(GuiModelElementWrapper element)
    {
        // Each call gets a new action, which inserts the bridging constraints into the data model.
        resolve(element, new CreateConstraintResolutionAction());
    }
    
    /**
     * Collects the active neighbours on each side, bridges every predecessor to every successor
     * through the action, then marks the element RESOLVED and re-sweeps around it. Predecessors
     * come only from the element's direct predecessors, since recurse is false there, while
     * successors are found through any chain of inactive successors.
     */
    public void resolve(GuiModelElementWrapper element, ResolutionAction resolutionAction)
    {
        ConstraintAssessmentData.ActivityData activityData = _data.getActivityData(element.getUniqueName());
        resolutionAction.beginResolution(element);
        
        Set<Identifier> predecessors = new HashSet<Identifier>();
        Set<Identifier> successors = new HashSet<Identifier>();
        Set<Identifier> visitedSet = new HashSet<Identifier>();
        Deque<Identifier> currentPath = new ArrayDeque<Identifier>();
        Map<Identifier, List<Identifier>> pathToEachPredecessor = Maps.newHashMap();
        Map<Identifier, List<Identifier>> pathToEachSuccessor = Maps.newHashMap();
        // Both searches share visitedSet, so an id already seen by the predecessor search is
        // skipped by the successor search; push and pop keep currentPath balanced, which the
        // assert checks between the calls.
        addActivePredecessors(element.getUniqueName(), predecessors, visitedSet, 
                Direction.FORWARD, false, currentPath, pathToEachPredecessor);
        assert(currentPath.isEmpty());
        addActivePredecessors(element.getUniqueName(), successors, visitedSet, 
                Direction.BACKWARD, true, currentPath, pathToEachSuccessor);
        
        for(Identifier predecessorID : predecessors)
        {
            for(Identifier successorID : successors)
            {
                // With the flag set, a successor that already has this predecessor as an active
                // ancestor needs no bridge.
                if(_avoidRedundantConstraints && wasAlreadyAnAncestor(successorID, predecessorID))
                {
                    continue;
                }
                
                List<Identifier> pathToPredecessor = pathToEachPredecessor.get(predecessorID);
                List<Identifier> pathToSuccessor = pathToEachSuccessor.get(successorID);
                // A recorded path lists the stack from the found node's parent back to the
                // element. A successor S found through element E and inactive X has path [X, E];
                // reversing gives [E, X] and skipping one leaves [X]. A direct predecessor's path
                // is [E], so the bridge path is [E, X].
                Iterable<Identifier> path = Iterables.concat(pathToPredecessor, 
                        Iterables.skip(Lists.reverse(pathToSuccessor), 1));
                resolutionAction.createBridgingConstraint(element, predecessorID, successorID, path);
            }
        }
        resolutionAction.completeResolution(element);
        
        // The state is set before the sweep so PropagateResolutionOperation sees RESOLVED and
        // leaves it alone.
        activityData._resolutionState = ResolutionState.RESOLVED;
        partialSweep(element.getUniqueName());
    }
    
    /**
     * Callbacks run in a fixed order for each resolution: beginResolution once,
     * createBridgingConstraint once per bridged pair, possibly zero times, then
     * completeResolution.
     */
    public interface ResolutionAction
    {
        public void beginResolution(GuiModelElementWrapper element);
        /** Create a bridging constraint between the given predecessor and successor.  The path lists
         * the inactive job(s) lying between the predecessor and the successor.
         */
        public void createBridgingConstraint(GuiModelElementWrapper element, Identifier predecessorID, 
                Identifier successorID, final Iterable<Identifier> path);
        public void completeResolution(GuiModelElementWrapper element);
    }
    
    /**
     * Inserts each bridge as a finish-to-start LEQ constraint with zero offset and stores the new
     * ids on the element's activity data so unresolve can remove them. Per-resolution state lives
     * in fields, so an instance serves one resolution at a time.
     */
    private class CreateConstraintResolutionAction implements ResolutionAction
    {
        /**
         * Seeded with ids from any earlier resolution of the same element so they are kept when
         * the list is stored again.
         */
        private List<Identifier> _created;
        /**
         * Highest id known so far; each new constraint takes the next value.
         */
        private Identifier _maxID;
        
        @Override
        public void beginResolution(GuiModelElementWrapper element)
        {
            ConstraintAssessmentData.ActivityData activityData = _data.getActivityData(element.getUniqueName());
            if(activityData._createdConstraints == null)
            {
                _created = Lists.newArrayList();
            }
            else
            {
                _created = Lists.newArrayList(activityData._createdConstraints);
            }
            _maxID = getMaxIdentifier();
        }
        
        /**
         * Scans every identifier in the model by Identifier.compareTo and returns null when the
         * model has none.
         */
        private Identifier getMaxIdentifier()
        {
            Identifier maxID = null;
            for(Identifier id : _dataModel.getIdentifiers())
            {
                if(maxID == null || maxID.compareTo(id) < 0)
                {
                    maxID = id;
                }
            }
            return maxID;
        }
        
        /**
         * With FS, LEQ and predecessorID as first element, initialize would read predecessorID as
         * the predecessor of successorID.
         */
        @Override
        public void createBridgingConstraint(GuiModelElementWrapper deletedElement, Identifier predecessorID,
                Identifier successorID, final Iterable<Identifier> deletedDependencies)
        {
            TemporalConstraintPropertyMap propertyMap = new TemporalConstraintPropertyMap();
            propertyMap.setIsInstance(Boolean.TRUE);
            propertyMap.setIsVisible(Boolean.TRUE);
            propertyMap.setConstraintType("temporalConstraintType");
            propertyMap.setRelation("FS");
            propertyMap.setQualifier("LEQ");
            propertyMap.setOffset(0.0);
            propertyMap.setFirstElement(predecessorID);
            propertyMap.setSecondElement(successorID);
            
            // mark the constraint as being bridging
            propertyMap.setIsBridgingConstraint(true);
            
            // elaborate in the information annotation
            propertyMap.setNote(createConstraintNote(deletedElement));
            
            // generate a numeric ID for the constraint
            _maxID = (_maxID == null ? new Identifier(0) : new Identifier(_maxID.getValue()+1));
            // Example: if the largest id in the model was 41, the first bridge gets 42 and the
            // next 43; with no ids at all the first gets 0.
            _dataModel.insertConstraint(_maxID, propertyMap);
            _created.add(_maxID);
        }
        
        /**
         * Uses the terminology manager's display name for the element rather than its id.
         */
        private String createConstraintNote(GuiModelElementWrapper element)
        {
            String name = GuiFacade.getTerminologyManager().getDisplayName(element);
            return String.format("created to bridge deleted job: %s", name);
        }

        /**
         * Hands the list to the activity data and clears the field, so beginResolution must run
         * again before the instance is reused.
         */
        @Override
        public void completeResolution(GuiModelElementWrapper element)
        {
            ConstraintAssessmentData.ActivityData activityData = _data.getActivityData(element.getUniqueName());
            activityData._createdConstraints = _created;
            _created = null;
        }
    }
    
    public void unresolve(GuiModelElementWrapper element)
    {
        // Removes each constraint recorded by resolve for this element; with none recorded only
        // the state reset and the sweep happen.
        ConstraintAssessmentData.ActivityData activityData = _data.getActivityData(element.getUniqueName());
        if(activityData._createdConstraints != null)
        {
            for(Identifier constraintID : activityData._createdConstraints)
            {
                _dataModel.removeConstraint(constraintID);
            }
        }
        activityData._createdConstraints = null;
        activityData._resolutionState = ResolutionState.NONE;
        partialSweep(element.getUniqueName());
    }
    
    
    
    /**
     * Depth-first search in the given direction for the nearest active neighbours. An active
     * neighbour is recorded with a copy of the current stack and not searched past, while an
     * inactive one is entered only when recurse is true and it is not a self-loop. Each neighbour
     * joins visitedSet when first seen, so only the first path found to an active node is kept.
     */
    private void addActivePredecessors(Identifier id, Set<Identifier> predecessors, 
            Set<Identifier> visitedSet, Direction direction, boolean recurse, 
            Deque<Identifier> currentPath, Map<Identifier, List<Identifier>> pathToEachActivePredecessor)
    {
        _predDepth++;
        currentPath.push(id);
        
        Collection<Identifier> predIDs = getPredecessorMap(direction).get(id);
        
        for(Identifier predecessorID : predIDs)
        {
            // The element is null for an id missing from the model; the default pass condition
            // treats null as inactive.
            GuiModelElementWrapper predecessor = _dataModel.getElement(predecessorID);
            if(predecessors.contains(predecessorID) || visitedSet.contains(predecessorID))
            {
                continue;  // already visited
            }
            visitedSet.add(predecessorID);
            if(_passCondition.nodeIsActive(predecessor))
            {
                // The stack holds the element and the inactive nodes leading here, most recent
                // first; copying it fixes the path before later pushes and pops.
                pathToEachActivePredecessor.put(predecessorID, Lists.newArrayList(currentPath));
                predecessors.add(predecessorID);
            }
            else if(recurse && predecessorID.equals(id) == false)
            {
                addActivePredecessors(predecessorID, predecessors, visitedSet, direction, recurse, 
                        currentPath, pathToEachActivePredecessor);
            }
        }
        
        currentPath.pop();
        _predDepth--;
    }
    
    /**
     * Active means the import property is exactly Boolean.TRUE; a missing, null or false value, or
     * a null element, counts as inactive.
     */
    public static class ActiveNodePassCondition implements NodePassCondition
    {
        @Override
        public boolean nodeIsActive(GuiModelElementWrapper element)
        {
            if(element == null) return false;
            boolean active = Boolean.TRUE.equals(element.getPropertyValue("import"));
            return active;
        }
    }
    
    
    
// NODE PROCESSING    
    
    private interface TraversalCriteria
    {
        /**
         * Returns whether next may be queued once current is processed; visited holds the nodes
         * processed so far.
         */
        public boolean isNodeAcceptable(Identifier current, Identifier next, Set<Identifier> visited, Direction direction);
    }
    
    /**
     * Accepts a successor only once all of its predecessors are processed, so its layer is
     * computed from final predecessor layers; a predecessor that is never processed blocks it for
     * good.
     */
    private class LayeringCriteria implements TraversalCriteria
    {
        @Override
        public boolean isNodeAcceptable(Identifier current, Identifier next, Set<Identifier> visitedSet,
                Direction direction)
        {
            Collection<Identifier> predecessors = getPredecessorMap(direction).get(next);
            return visitedSet.containsAll(predecessors);
        }
    }
    
    private interface TraversalOperation
    {
        /**
         * Runs on each node as the sweep polls it, before its successors are queued.
         */
        public void processNode(Identifier id, Direction direction);
    }

    /**
     * Layer is the highest predecessor layer plus one, or 0 without predecessors; it is run only
     * FORWARD here. Example: with A to B, A to C and B to C, A gets 0, B gets 1 and C gets max(1,
     * 2) = 2. Unboxing a predecessor's layer relies on LayeringCriteria having processed every
     * predecessor first.
     */
    private class LayeringOperation implements TraversalOperation
    {
        @Override
        public void processNode(Identifier id, Direction direction)
        {
            int layer = 0;
            Collection<Identifier> predecessors = getPredecessorMap(direction).get(id);
            for(Identifier predecessorID : predecessors)
            {
                int predecessorLayer = _layerOrderingMap.get(predecessorID);
                int newLayer = predecessorLayer+(direction == Direction.FORWARD ? 1 : -1);
                layer = Math.max(layer, newLayer);
            }
            _layerOrderingMap.put(id, layer);
        }
        
    }
    
    /**
     * Gives an active target each active predecessor plus every ancestor already in that
     * predecessor's row. Inactive targets keep an empty row and inactive predecessors are skipped,
     * so ancestry never passes through an inactive activity. Example: active A to B to C gives B
     * the row {A}, then C the row {B, A}.
     */
    private class AncestorOperation implements TraversalOperation
    {
        @Override
        public void processNode(Identifier targetId, Direction direction)
        {
            GuiModelElementWrapper target = _dataModel.getElement(targetId);
            if(_passCondition != null && _passCondition.nodeIsActive(target) == false) return;
            Collection<Identifier> predecessors = getPredecessorMap(direction).get(targetId);
            for(Identifier predecessorId : predecessors)
            {
                GuiModelElementWrapper predecessor = _dataModel.getElement(predecessorId);
                if(_passCondition != null && _passCondition.nodeIsActive(predecessor) == false) continue;
                
                Map<Identifier, Boolean> predecessorsAncestors = _ancestorTable.row(predecessorId);
                for(Map.Entry<Identifier, Boolean> entry : predecessorsAncestors.entrySet())
                {
                    if(entry.getValue().booleanValue() == true)
                    {
                        // an ancestor of the predecessor is also an ancestor of the current node
                        _ancestorTable.put(targetId, entry.getKey(), Boolean.TRUE);
                    }
                }
                
                _ancestorTable.put(targetId, predecessorId, Boolean.TRUE);
            }
            
        }

    }
    
    /**
     * Computes, for one direction, how many adjacent neighbours are active (direct) and how many
     * active nodes lie further back through them (indirect), as sums over paths. Each predecessor
     * adds its own direct plus indirect totals whether or not it is active. Example: active A with
     * A to B, A to C, B to D and C to D, with B and C inactive, gives D direct 0 and indirect 2,
     * since A counts once per route.
     */
    private class PropagationOperation implements TraversalOperation
    {
        /**
         * True only for the backward pass, after which both predecessor and successor counts are
         * current.
         */
        boolean _setErrorState = true;
        
        private PropagationOperation(boolean setErrorState)
        {
            _setErrorState = setErrorState;
        }
        
        @Override
        public void processNode(Identifier id, Direction direction)
        {
            int directlyActiveTotal = 0;
            int indirectlyActiveTotal = 0;
            
            Collection<Identifier> predecessors = getPredecessorMap(direction).get(id);
            for(Identifier predecessorID : predecessors)
            {
                GuiModelElementWrapper predecessor = _dataModel.getElement(predecessorID);
                if(predecessor == null) continue; // invalid constraint target -- should not happen
                boolean active = _passCondition.nodeIsActive(predecessor);
                
                if(active) directlyActiveTotal++;
                
                // Predecessor totals are read as already stored; the layer-ordered queue normally
                // processes predecessors first, so they reflect this pass.
                int directlyActive = getDirectlyActive(direction, predecessor);
                int indirectlyActive = getIndirectlyActive(direction, predecessor);
                indirectlyActiveTotal += directlyActive + indirectlyActive;
            }
            
            GuiModelElementWrapper element = _dataModel.getElement(id);
            if(element == null) return; // couldn't locate the element -- should theoretically not happen
            
            setDirectlyActive(direction, element, directlyActiveTotal);
            setIndirectlyActive(direction, element, indirectlyActiveTotal);
            
            if(_setErrorState == true)
            {
                setErrorState(element);
            }
        }
        
        /**
         * Only an inactive activity with at least one active node before it and one after it gets
         * a problem: DIRECT when an active predecessor is adjacent, INDIRECT when all lie further
         * back. Other instance elements, active ones included, are reset to NONE, while
         * non-instance elements keep their previous problem. Example: active A to inactive B to
         * active C gives B one direct predecessor and one successor, so DIRECT.
         */
        private void setErrorState(GuiModelElementWrapper element)
        {
            if(element == null) return;
            
            Boolean isInstance = (Boolean)element.getPropertyValue("isInstance");
            if(isInstance == false) return;
            
            boolean active = _passCondition.nodeIsActive(element);
            ConstraintAssessmentData.ActivityData activityData = _data.getActivityData(element.getUniqueName());
            ConstraintProblem problem = ConstraintProblem.NONE;
            
            if(active == false)
            {
                if(activityData._directActivePredecessors + activityData._indirectActivePredecessors > 0 &&
                    activityData._directActiveSuccessors + activityData._indirectActiveSuccessors > 0)
                {
                    // this is the interesting condition.  there is an active predecessor and an
                    // active successor.  Mark the activity accordingly.
                    if (activityData._directActivePredecessors > 0)
                    {
                        problem = ConstraintProblem.DIRECT;
                    }
                    else
                    {
                        problem = ConstraintProblem.INDIRECT;
                    }
                }
            }

            activityData._problem = problem;
            if(_fireChangeEvents)
            {
                // The event carries the whole activity data under the name problem.
                element.getChangeHandler().dataChanged("problem", activityData);
            }
        }
        
    }
    
    /**
     * For an INDIRECT problem not already RESOLVED or IGNORED, the state becomes
     * PREDECESSORS_RESOLVED unless some predecessor with a problem is still NONE; predecessors
     * without a problem do not count. Run in layer order, a chain of such activities can each take
     * PREDECESSORS_RESOLVED from the one before. A leftover PREDECESSORS_RESOLVED on an activity
     * that no longer qualifies goes back to NONE, with no change event.
     */
    private class PropagateResolutionOperation implements TraversalOperation
    {        
        @Override
        public void processNode(Identifier id, Direction direction)
        {
            GuiModelElementWrapper element = _dataModel.getElement(id);
            if(element == null) return;
            
            ConstraintAssessmentData.ActivityData activityData = _data.getActivityData(element.getUniqueName());
            if(activityData._problem == ConstraintProblem.INDIRECT
                    && activityData._resolutionState != ResolutionState.RESOLVED
                    && activityData._resolutionState != ResolutionState.IGNORED)
            {
                ResolutionState resolutionState = ResolutionState.PREDECESSORS_RESOLVED;
                Collection<Identifier> predecessors = getPredecessorMap(direction).get(id);
                for(Identifier predecessorID : predecessors)
                {
                    GuiModelElementWrapper predecessor = _dataModel.getElement(predecessorID);
                    if(predecessor == null) continue; // invalid constraint target -- should not happen
                    ConstraintAssessmentData.ActivityData predecessorData = _data.getActivityData(predecessor.getUniqueName());
                    
                    if(predecessorData._problem == ConstraintProblem.NONE) 
                    {
                        continue;
                    }
                    
                    if(predecessorData._resolutionState == ResolutionState.NONE)
                    {
                        resolutionState = ResolutionState.NONE;
                        break;
                    }
                }
                activityData._resolutionState = resolutionState;
                if(_fireChangeEvents)
                {
                    element.getChangeHandler().dataChanged("problem", activityData);
                }
            }
            else if(activityData._resolutionState == ResolutionState.PREDECESSORS_RESOLVED)
            {
                activityData._resolutionState = ResolutionState.NONE;
            }
        }
    }
// ACCESSOR METHODS    
    
    protected Multimap<Identifier, Identifier> getPredecessorMap(Direction direction)
    {
        // BACKWARD swaps the maps, so successors act as predecessors and the same operations
        // compute successor-side values.
        return (direction == Direction.FORWARD ? _predecessorMap : _successorMap);
    }
    
    protected Multimap<Identifier, Identifier> getSuccessorMap(Direction direction)
    {
        return (direction == Direction.FORWARD ? _successorMap : _predecessorMap);
    }
    
    public Collection<Identifier> getPredecessors(Identifier id, Direction direction)
    {
        Multimap<Identifier, Identifier> predMap = getPredecessorMap(direction);
        // Multimap.get returns a view backed by the map, empty rather than null when id has no
        // entries.
        Collection<Identifier> predIDs = predMap.get(id);
        return predIDs;
    }
    
    public Collection<Identifier> getSuccessors(Identifier id, Direction direction)
    {
        Multimap<Identifier, Identifier> succMap = getSuccessorMap(direction);
        Collection<Identifier> succIDs = succMap.get(id);
        return succIDs;
    }
    
    
    private int getDirectlyActive(Direction direction, GuiModelElementWrapper element)
    {
        // FORWARD reads predecessor-side counts and BACKWARD successor-side counts, matching where
        // PropagationOperation stores them.
        ConstraintAssessmentData.ActivityData data = _data.getActivityData(element.getUniqueName());
        return (direction == Direction.FORWARD ? data._directActivePredecessors : data._directActiveSuccessors);
    }

    
    private int getIndirectlyActive(Direction direction, GuiModelElementWrapper element)
    {
        ConstraintAssessmentData.ActivityData data = _data.getActivityData(element.getUniqueName());
        return (direction == Direction.FORWARD ? data._indirectActivePredecessors : data._indirectActiveSuccessors);
    }

    
    private void setDirectlyActive(Direction direction, GuiModelElementWrapper element, int active)
    {
        // A null element leaves the stored counts unchanged.
        if(element == null) return;
        
        ConstraintAssessmentData.ActivityData data = _data.getActivityData(element.getUniqueName());
        if(direction == Direction.FORWARD)
        {
            data._directActivePredecessors = active;
        }
        else
        {
            data._directActiveSuccessors = active;
        }
    }

    
    private void setIndirectlyActive(Direction direction, GuiModelElementWrapper element, int active)
    {
        if(element == null) return;
        
        // FORWARD writes predecessor-side totals and BACKWARD successor-side totals, the same
        // split that setErrorState later adds up.
        ConstraintAssessmentData.ActivityData data = _data.getActivityData(element.getUniqueName());
        if(direction == Direction.FORWARD)
        {
            data._indirectActivePredecessors = active;
        }
        else
        {
            data._indirectActiveSuccessors = active;
        }
    }

    
}
