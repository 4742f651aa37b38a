/*
 * Finds constraints that add nothing to the ordering already implied by other constraints between
 * activities, and reports them as RedundantConstraint entries, either directly or through the
 * dispatcher. A message subscription or a direct call runs two passes, one with hard and one with
 * soft constraints as removal candidates; both passes use every constraint as a possible alternate
 * route. Each pass builds a fresh Graph of instance activities joined by included "FS" temporal
 * constraints. It flags edges implied by longer paths using an ancestor matrix filled in
 * topological order, then attaches a shortest alternate path to each flagged edge. It then adds
 * duplicate edges and self-referential constraints. Graphs are rebuilt per step, so the only state
 * shared between runs is the model, the dispatcher and the offset flag.
 */
package com.drarator.aurora.functions.analysis;

import com.google.common.base.Objects;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.TemporalConstraint;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GraphReducer {
    private static final Logger LOGGER = LoggerFactory.getLogger(GraphReducer.class);

    /**
     * Message names this class listens for and publishes; the reply carries the result list under
     * REDUNDANT_CONSTRAINTS_FIELD.
     */
    public static final String RUN_GRAPH_REDUCTION_MESSAGE = "RunGraphReduction";
    public static final String GRAPH_REDUCTION_COMPLETE_MESSAGE = "GraphReductionComplete";
    public static final String REDUNDANT_CONSTRAINTS_FIELD = "redundantConstraints";

    private final Dispatcher _dispatcher;
    private final CoreModel _model;

    /**
     * Read by includeConstraint on every graph build; while false, only "FS" constraints with an
     * offset of exactly 0.0 become edges.
     */
    private boolean _includeOffsetConstraints = false;

    /**
     * One reported constraint with its endpoints, the alternate path that makes it redundant, and
     * whether the constraint or that path is soft; Serializable so it can travel inside a message
     * field.
     */
    public static class RedundantConstraint implements Serializable {
        private static final long serialVersionUID = 3376895300756622879L;

        public RedundantConstraint(Identifier constraintId, Identifier firstId, Identifier secondId) {
            _constraintId = constraintId;
            _firstId = firstId;
            _secondId = secondId;
        }

        /**
         * Copies every field, but the alternate path list is assigned, not copied, so both objects
         * share one list.
         */
        public RedundantConstraint(RedundantConstraint model) {
            _constraintId = model._constraintId;
            _firstId = model._firstId;
            _secondId = model._secondId;
            _alternatePath = model._alternatePath;
            _constraintSoft = model._constraintSoft;
            _pathIsSoft = model._pathIsSoft;
        }

        public List<Identifier> getAlternatePath() { return _alternatePath; }
        public void setAlternatePath(List<Identifier> alternatePath) { _alternatePath = alternatePath; }

        public Identifier getConstraintId() { return _constraintId; }
        /**
         * Parent and child are the constraint's first and second elements, in the same direction
         * as the graph edge.
         */
        public Identifier getParentId() { return _firstId; }
        public Identifier getChildId() { return _secondId; }

        /**
         * Set only by findAlternatePaths, and only when an alternate path was found.
         */
        public boolean isConstraintSoft() { return _constraintSoft; }
        public void setConstraintIsSoft(boolean constraintIsSoft) { _constraintSoft = constraintIsSoft; }

        public boolean isPathSoft() { return _pathIsSoft; }
        public void setPathIsSoft(boolean pathIsSoft) { _pathIsSoft = pathIsSoft; }

        /**
         * Stays null for entries from findDuplicateConstraints and findSelfReferentialConstraints,
         * which are added after alternate paths are assigned, and for entries whose path search
         * failed.
         */
        private List<Identifier> _alternatePath = null;
        private boolean _constraintSoft = false;
        private boolean _pathIsSoft = false;
        private final Identifier _constraintId;
        private final Identifier _firstId;
        private final Identifier _secondId;
    }

    /**
     * One instance activity; _parents and _children mirror each other, because createGraph always
     * adds both directions of an edge together.
     */
    private static class GraphNode {
        public final Set<GraphNode> _parents = new HashSet<>();
        public final Set<GraphNode> _children = new HashSet<>();

        public Activity _activity = null;
        /**
         * Dense position, 0 to node count minus 1, used as the row and column in the ancestor
         * matrix.
         */
        public int _index = 0;
        /**
         * Scratch counter with two uses: topologicalSort counts parents already emitted, and
         * findAlternatePath stores the search number that last visited the node. Each use
         * therefore needs its own freshly built Graph.
         */
        public int _utility = 0;
    }

    private static class Graph {
        public final Map<Identifier,GraphNode> _nodeMap = new HashMap<>();
        /**
         * Maps an ordered node pair to the ids of every included constraint on that edge, so
         * parallel constraints share one edge but stay individually filterable.
         */
        public Map<Pair<GraphNode,GraphNode>,Set<Identifier>> _constraintMap = new HashMap<>();
    }

    /**
     * With a null dispatcher nothing is subscribed, and the reducer can only be used through the
     * public methods that return results.
     */
    public GraphReducer(CoreModel model, Dispatcher dispatcher) {
        _model = model;
        _dispatcher = dispatcher;

        if (dispatcher != null) {
            dispatcher.subscribe(new Subscriber() {
                @Override
                public boolean receiveMsg(AuroraMessage message) {
                    // Every trigger message starts a separate thread, so the dispatcher is not
                    // blocked, and two messages can run two reductions at once.
                    new Thread("Graph Reduction Thread") {
                        @Override
                        public void run() { runGraphReduction(); }
                    }.start();

                    return true;
                }
            }, RUN_GRAPH_REDUCTION_MESSAGE);
        }
    }

    public void setIncludeOffsetConstraints(boolean includeOffsetConstraints) {
        _includeOffsetConstraints = includeOffsetConstraints;
    }

    /**
     * Computes both passes synchronously, then publishes the combined list through the dispatcher.
     */
    public void runGraphReduction() {
        List<RedundantConstraint> allConstraints = getRedundantConstraints();

        AuroraMessage reply = new AuroraMessage(GRAPH_REDUCTION_COMPLETE_MESSAGE);
        reply.setField(REDUNDANT_CONSTRAINTS_FIELD, allConstraints);
        _dispatcher.acceptMsg(reply);
    }

    /**
     * The hard and soft filters never accept the same constraint, and every report in a pass
     * requires the removal filter. So no constraint is reported by both passes; hard results come
     * first in the list.
     */
    public List<RedundantConstraint> getRedundantConstraints() {
        // Reduction for hard constraints evaluates hard constraints as the redundant constraints but
        // considers all constraints as alternate constraints in the graph
        ConstraintFilter hardConstraintFilter = new HardConstraintFilter();
        ConstraintFilter softConstraintFilter = new SoftConstraintFilter();
        ConstraintFilter allConstraintFilter = new AllConstraintFilter();

        List<RedundantConstraint> allConstraints = new ArrayList<>();

        List<RedundantConstraint> hardConstraints = runGraphReduction(hardConstraintFilter, allConstraintFilter);
        allConstraints.addAll(hardConstraints);

        List<RedundantConstraint> softConstraints = runGraphReduction(softConstraintFilter, allConstraintFilter);
        allConstraints.addAll(softConstraints);

        return allConstraints;
    }

    /**
     * Same order as getRedundantConstraints; the rest of each entry is dropped.
     */
    public List<Identifier> getRedundantConstraintIds() {
        List<RedundantConstraint> allConstraints = getRedundantConstraints();

        List<Identifier> redundantConstraintIds = new ArrayList<>(allConstraints.size());
        for (RedundantConstraint constraint : allConstraints) {
            redundantConstraintIds.add(constraint.getConstraintId());
        }

        return redundantConstraintIds;
    }

    /**
     * Order matters: findAlternatePaths annotates only the entries already in the list, so the
     * transitive ones found first get paths and the later duplicate and self-referential entries
     * do not.
     */
    private List<RedundantConstraint> runGraphReduction(ConstraintFilter considerForRemoval, ConstraintFilter considerAsAlternate) {
        List<RedundantConstraint> processedConstraints = new ArrayList<>();
        findRedundantConstraints(considerForRemoval, considerAsAlternate, processedConstraints);
        findAlternatePaths(considerAsAlternate, processedConstraints);

        findDuplicateConstraints(considerForRemoval, considerAsAlternate, processedConstraints);

        findSelfReferentialConstraints(considerForRemoval, processedConstraints);

        return processedConstraints;
    }

    private void findRedundantConstraints(ConstraintFilter considerForRemoval,
                                              ConstraintFilter considerAsAlternate,
                                              List<RedundantConstraint> processedConstraints) {
        long startTime = System.currentTimeMillis();

        // Fresh graph so _utility starts at zero for topologicalSort.
        Graph graph = createGraph();
        findRedundantConstraints(considerForRemoval, considerAsAlternate, graph, processedConstraints);

        // Elapsed milliseconds are printed as seconds to stdout; for example, 1500 ms prints as
        // "1.50s".
        System.out.println(String.format("GraphReducer: find redundant constraints took %.2fs", (System.currentTimeMillis() - startTime)/1000.0f));
    }

    /**
     * Runs one breadth-first search per reported constraint on a single shared graph and records
     * the path and softness flags on the entry itself.
     */
    private void findAlternatePaths(ConstraintFilter considerAsAlternate,
                                    List<RedundantConstraint> redundantConstraints) {
        long startTime = System.currentTimeMillis();

        Graph graph = createGraph();
        // Starts at 1 and rises by one per search, so it is always above any _utility marker left
        // by an earlier search on this graph (all start at 0).
        int pathIndex = 1;

        SoftConstraintFilter softFilter = new SoftConstraintFilter();
        for (RedundantConstraint redundantConstraint : redundantConstraints) {
            GraphNode parent = graph._nodeMap.get(redundantConstraint.getParentId());
            GraphNode child = graph._nodeMap.get(redundantConstraint.getChildId());
            // An endpoint has no node when it is not an instance activity; such entries are only
            // logged.
            if (parent != null && child != null) {
                List<Identifier> alternatePath = findAlternatePath(graph, parent, child, pathIndex++, considerAsAlternate);
                if (alternatePath != null) {
                    redundantConstraint.setAlternatePath(alternatePath);
                    checkAlternatePathSoft(redundantConstraint, alternatePath, softFilter);

                    // The constraint's own softness is rechecked by id here, separately from
                    // whether its alternate path is soft.
                    if (softFilter.passes(redundantConstraint.getConstraintId())) {
                        redundantConstraint.setConstraintIsSoft(true);
                    }
                } else {
                    LOGGER.error(String.format("GraphReducer.findAlternatePaths could not find alternate path from %s to %s",
                            redundantConstraint.getParentId(), redundantConstraint.getChildId()));
                }
            } else {
                LOGGER.warn(String.format("GraphReducer.findAlternatePaths could not find GraphNodes for both %s and %s", redundantConstraint.getParentId(), redundantConstraint.getChildId()));
            }
        }

        System.out.println(String.format("GraphReducer: determine alternate paths took %.2fs", (System.currentTimeMillis() - startTime)/1000.0f));
    }

    /**
     * Marks the path soft when any consecutive pair of path activities is linked by a soft
     * constraint, as found by getConstraint; the first soft link ends the scan.
     */
    private void checkAlternatePathSoft(RedundantConstraint redundantConstraint, List<Identifier> alternatePath, SoftConstraintFilter softFilter) {
        boolean isPreferencePath = false;

        Identifier prevPathStepActId = null;
        for (Identifier pathStepActId : alternatePath) {
            ModelElement pathStepAct = _model.getCoreElement(pathStepActId);
            if (pathStepAct == null) {
                // Ids missing from the model are skipped without becoming the previous step.
                continue;
            }

            if (prevPathStepActId != null && pathStepAct instanceof Activity) {
                Constraint constraint = getConstraint(prevPathStepActId, pathStepAct);
                if (constraint == null) {
                    // With no linking constraint, prevPathStepActId is left as it was, so the next
                    // step is compared with the same earlier activity.
                    continue;
                }
                if (softFilter.passes(constraint)) {
                    isPreferencePath = true;
                    break;
                }
            }

            prevPathStepActId = pathStepActId;
        }

        redundantConstraint.setPathIsSoft(isPreferencePath);
    }

    /**
     * Scans the successor's "constraints" property and returns the first Constraint whose "first"
     * is prevActId; other properties such as active or relation are not checked.
     */
    private Constraint getConstraint(Identifier prevActId, ModelElement succAct) {
        List<Identifier> constraints = (List<Identifier>) succAct.getPropertyValue("constraints");
        if (constraints == null) {
            return null;
        }

        for (Identifier constraintId : constraints) {
            ModelElement constraintEl = _model.getCoreElement(constraintId);
            if (constraintEl == null || !(constraintEl instanceof Constraint)) {
                continue;
            }

            Identifier firstElId = (Identifier) constraintEl.getPropertyValue("first");
            // Guava's Objects.equal is null-safe, so a constraint with no "first" matches only a
            // null prevActId.
            if (Objects.equal(prevActId, firstElId)) {
                return (Constraint) constraintEl;
            }
        }

        return null;
    }

    /**
     * Breadth-first search from source to destination, so the path found has the fewest edges.
     * Only edges with at least one constraint accepted by considerAsAlternate are followed.
     */
    private List<Identifier> findAlternatePath(Graph graph, GraphNode source, GraphNode destination, int pathIndex, ConstraintFilter considerAsAlternate) {
        Map<GraphNode,GraphNode> parentMap = new HashMap<>();
        Queue<GraphNode> queue = new LinkedList<>();

        queue.add(source);
        while (!queue.isEmpty()) {
            GraphNode node = queue.poll();
            if (node == destination) {
                return buildPath(source, destination, parentMap);
            }

            for (GraphNode child : node._children) {
                // Every constraint on the direct source-to-destination edge is skipped, not only
                // the one being explained, so duplicates on that edge cannot serve as the
                // alternate.
                if (node == source && child == destination) {
                    // do not include the explicit constraint, we're looking for an alternate
                } else if (anyConstraintPasses(graph, node, child, considerAsAlternate)) {
                    // need this to avoid loops
                    if (child._utility < pathIndex) {
                        child._utility = pathIndex;
                        queue.add(child);
                        parentMap.put(child, node);
                    }
                }
            }
        }


        // Queue exhausted without reaching destination.
        return null;
    }

    /**
     * Follows parentMap back from destination and reverses, giving activity ids from source to
     * destination inclusive; for example, A to B to C yields [A, B, C].
     */
    private List<Identifier> buildPath(GraphNode source, GraphNode destination, Map<GraphNode,GraphNode> parentMap) {
        List<Identifier> path = new ArrayList<>();

        GraphNode node = destination;
        while (node != null) {
            path.add(node._activity.getId());

            if (node == source) {
                break;
            }

            node = parentMap.get(node);
        }

        // Reached only when the parent chain ends before source.
        if (node == null) {
            return null;
        } else {
            Collections.reverse(path);  // we built it backwards, fix that
            return path;
        }
    }

    /**
     * Nodes are only activities whose isInstance is TRUE; edges come only from constraints
     * accepted by includeConstraint whose endpoints both have nodes.
     */
    private Graph createGraph() {
        Graph graph = new Graph();

        // Pre-process all of the information we need from the model.
        List<CoreElement> allActivities = _model.getElementsOfType("activity");

        int index = 0;
        for (CoreElement activityEl : allActivities) {
            // Model lists may hold GUI wrappers; the wrapped element is used so casts and property
            // reads work on the model object.
            Activity activity = (Activity) ((activityEl instanceof GuiModelElementWrapper) ? ((GuiModelElementWrapper) activityEl).getModelElement() : activityEl);

            // A null isInstance excludes the activity.
            if (Boolean.TRUE.equals(activity.getIsInstance())) {
                GraphNode node = new GraphNode();
                node._activity = activity;
                // The counter rises only for included activities, keeping indices contiguous for
                // the matrix.
                node._index = index++;
                graph._nodeMap.put(activity.getId(), node);
            }
        }

        List<CoreElement> allConstraints = _model.getElementsOfType("constraint");
        for (CoreElement constraintElement : allConstraints) {
            Constraint constraint = (Constraint) ((constraintElement instanceof GuiModelElementWrapper) ? ((GuiModelElementWrapper) constraintElement).getModelElement() : constraintElement);

            if (includeConstraint(constraint)) {
                Identifier first = constraint.getFirstElement();
                Identifier second = constraint.getSecondElement();

                // Constraints missing an endpoint or linking an activity to itself never become
                // edges; self-references are reported by findSelfReferentialConstraints instead.
                if (first == null || second == null) {
                    // found a half-baked constraint, skip it
                } else if (first.equals(second)) {
                    // self-referential constraints are errors that we handle separately
                } else if (graph._nodeMap.containsKey(first) && graph._nodeMap.containsKey(second)) {
                    GraphNode firstNode = graph._nodeMap.get(first);
                    GraphNode secondNode = graph._nodeMap.get(second);

                    firstNode._children.add(secondNode);
                    secondNode._parents.add(firstNode);

                    // All parallel constraints between the same two nodes collect under this one
                    // key.
                    Pair<GraphNode,GraphNode> constraintMapKey = new Pair<>(firstNode, secondNode);
                    Set<Identifier> constraints = graph._constraintMap.get(constraintMapKey);
                    if (constraints == null) {
                        constraints = new HashSet<>();
                        graph._constraintMap.put(constraintMapKey, constraints);
                    }

                    constraints.add(constraint.getId());
                }
            }
        }

        return graph;
    }

    /**
     * Kahn-style ordering: start with parentless nodes and release a child once all its parents
     * are emitted. Nodes on or below a cycle are never emitted, so findRedundantConstraints
     * ignores them.
     */
    private List<GraphNode> topologicalSort(Graph graph) {
        List<GraphNode> sortedNodes = new ArrayList<>();
        Queue<GraphNode> queue = new LinkedList<>();

        for (GraphNode node : graph._nodeMap.values()) {
            if (node._parents.isEmpty()) {
                queue.add(node);
            }
        }

        while (!queue.isEmpty()) {
            GraphNode node = queue.poll();
            sortedNodes.add(node);

            for (GraphNode child : node._children) {
                // Counts how many parents have been emitted so far; equality with the parent count
                // releases the child exactly once.
                child._utility++;
                if (child._utility == child._parents.size()) {
                    queue.add(child);
                }
            }
        }

        return sortedNodes;
    }

    /**
     * Accepts only active temporal constraints with relation "FS". A missing "active" value counts
     * as active. The offset must be exactly 0.0 unless offset constraints are enabled; for
     * example, an offset of 2 is included only when the flag is set.
     */
    private boolean includeConstraint(Constraint constraint) {
        Boolean isActive = (Boolean) constraint.getPropertyValue("active");
        if (isActive != null && !isActive) {
            return false;
        } else if ("temporalConstraintType".equals(constraint.getConstraintType())) {
            // The cast relies on the constraint type string matching a TemporalConstraint
            // instance.
            TemporalConstraint temporal = (TemporalConstraint) constraint;

            if ("FS".equals(temporal.getRelation())) {
                if (_includeOffsetConstraints) {
                    // include all FS constraints if this parameter is set
                    return true;
                } else if (temporal.getOffset() != null && temporal.getOffset().doubleValue() == 0.0) {
                    // only include zero offset temporal constraints
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Row i of the matrix holds the ancestors of the node with index i, reached through
     * alternate-passing edges. Nodes are processed in topological order, so each parent row is
     * complete before it is merged.
     */
    private void findRedundantConstraints(ConstraintFilter considerForRemoval, ConstraintFilter considerAsAlternate, Graph graph, List<RedundantConstraint> processedConstraints) {
        boolean[][] ancestorMatrix = new boolean[graph._nodeMap.size()][graph._nodeMap.size()];
        List<Identifier> redundantConstraints = new ArrayList<>();

        List<GraphNode> sortedNodes = topologicalSort(graph);

        for (GraphNode node : sortedNodes) {
            boolean[] row = ancestorMatrix[node._index];

            // Inherits the ancestors of each parent whose edge counts as an alternate, but not the
            // parents themselves yet.
            for (GraphNode parent : node._parents) {
                if (anyConstraintPasses(graph, parent, node, considerAsAlternate)) {
                    boolean[] parentRow = ancestorMatrix[parent._index];
                    for (int i = 0; i < parentRow.length; i++) {
                        row[i] = row[i] || parentRow[i];
                    }
                }
            }

            for (GraphNode parent : node._parents) {
                // The parent is already an ancestor through another parent, so a longer path
                // exists. For example, with A to B, B to C and A to C, C inherits {A} from B, and
                // A to C is flagged.
                if (row[parent._index]) {
                    // if this parent already appears in the ancestor set, then we've found a redundant edge
                    Collection<Identifier> toRemove = collectConstraintsPassing(graph, parent, node, considerForRemoval);
                    redundantConstraints.addAll(toRemove);
                } else if (anyConstraintPasses(graph, parent, node, considerAsAlternate)) {
                    // Direct parents are added only after they have been checked, so adding one
                    // cannot make a sibling look redundant.
                    row[parent._index] = true;
                }
            }
        }

        // Turns ids into entries using the model's endpoints; paths and softness are filled in
        // later.
        for (Identifier constraintId : redundantConstraints) {
            Constraint constraint = (Constraint) _model.getCoreElement(constraintId);
            RedundantConstraint processedConstraint = new RedundantConstraint(constraintId, constraint.getFirstElement(), constraint.getSecondElement());
            processedConstraints.add(processedConstraint);
        }
    }

    /**
     * Unlike graph building, this applies no active or relation filter, so any constraint accepted
     * by the removal filter whose endpoints are equal is reported.
     */
    private void findSelfReferentialConstraints(ConstraintFilter considerForRemoval, List<RedundantConstraint> redundantConstraints) {
        List<CoreElement> allConstraints = _model.getElementsOfType("constraint");
        for (CoreElement constraintElement : allConstraints) {
            if (constraintElement instanceof GuiModelElementWrapper) {
                constraintElement = ((GuiModelElementWrapper) constraintElement).getModelElement();
            }

            if (constraintElement instanceof Constraint) {
                Constraint constraint = (Constraint) constraintElement;
                if (considerForRemoval.passes(constraint)) {
                    Identifier first = constraint.getFirstElement();
                    Identifier second = constraint.getSecondElement();

                    if (first != null && second != null && first.equals(second)) {
                        // self-referential constraint
                        RedundantConstraint redundantConstraint = new RedundantConstraint(constraint.getId(), first, second);
                        redundantConstraints.add(redundantConstraint);
                    }
                }
            }
        }
    }

    /**
     * Reports a removal candidate when an earlier constraint in the ordered list, which is
     * alternate-eligible, has the same ordered endpoint pair.
     */
    private void findDuplicateConstraints(ConstraintFilter considerForRemoval, ConstraintFilter considerAsAlternate, List<RedundantConstraint> redundantConstraints) {
        Set<Pair<Identifier,Identifier>> _edges = new HashSet<>();
        LinkedList<Constraint> orderedList = new LinkedList<>();

        List<CoreElement> allConstraints = _model.getElementsOfType("constraint");
        for (CoreElement constraintElement : allConstraints) {
            if (constraintElement instanceof GuiModelElementWrapper) {
                constraintElement = ((GuiModelElementWrapper) constraintElement).getModelElement();
            }

            if (constraintElement instanceof Constraint) {
                Constraint constraint = (Constraint) constraintElement;
                if (includeConstraint(constraint)) {
                    boolean alternate = considerAsAlternate.passes(constraint);
                    boolean removal = considerForRemoval.passes(constraint);

                    // Alternate-only constraints go to the front, so they claim an edge before any
                    // removal candidate. A hard constraint duplicating a soft one is reported, but
                    // not the reverse in the hard pass.
                    if (alternate && !removal) {
                        orderedList.addFirst(constraint);
                    } else if (removal) {
                        orderedList.addLast(constraint);
                    }
                }
            }
        }

        for (Constraint constraint : orderedList) {
            Identifier first = constraint.getFirstElement();
            Identifier second = constraint.getSecondElement();

            if (first != null && second != null) {
                Pair<Identifier,Identifier> key = new Pair<>(first, second);

                // The first removal candidate on an unclaimed pair claims it, as long as it is
                // also alternate-eligible; later candidates on that pair are reported.
                if (_edges.contains(key) && considerForRemoval.passes(constraint)) {
                    redundantConstraints.add(new RedundantConstraint(constraint.getId(), first, second));
                } else if (considerAsAlternate.passes(constraint)) {
                    _edges.add(key);
                }
            }
        }
    }

    /**
     * Returns the ids on the parent-to-child edge accepted by filter, or all ids when filter is
     * null. An absent edge logs a warning and gives an empty list.
     */
    private Collection<Identifier> collectConstraintsPassing(Graph graph, GraphNode parent, GraphNode child, ConstraintFilter filter) {
        List<Identifier> constraints = new ArrayList<>();

        Pair<GraphNode,GraphNode> constraintMapKey = new Pair<>(parent, child);
        Set<Identifier> constraintIds = graph._constraintMap.get(constraintMapKey);

        if (constraintIds != null) {
            for (Identifier constraintId : constraintIds) {
                if (filter == null || filter.passes(constraintId)) {
                    constraints.add(constraintId);
                }
            }
        } else {
            LOGGER.warn(String.format("GraphReducer: Could not find constraint matching redundant relationship %s -> %s",
                    parent._activity.getName(), child._activity.getName()));
        }

        return constraints;
    }

    /**
     * True as soon as one constraint on the edge passes. An absent edge logs a warning and returns
     * false.
     */
    private boolean anyConstraintPasses(Graph graph, GraphNode parent, GraphNode child, ConstraintFilter filter) {
        Pair<GraphNode,GraphNode> constraintMapKey = new Pair<>(parent, child);
        Set<Identifier> constraintIds = graph._constraintMap.get(constraintMapKey);

        if (constraintIds != null) {
            for (Identifier constraintId : constraintIds) {
                if (filter.passes(constraintId)) {
                    return true;    // at least one constraint passes
                }
            }
        } else {
            LOGGER.warn(String.format("GraphReducer: Could not find constraint matching redundant relationship %s -> %s",
                    parent._activity.getName(), child._activity.getName()));
        }

        return false;   // no constraints passed
    }

    /**
     * Inner class so id lookups use the reducer's model; ids missing from the model, or not
     * pointing to a Constraint, fail before the subclass test runs.
     */
    private abstract class ConstraintFilter {
        public boolean passes(Identifier constraintId) {
            ModelElement constraint = _model.getCoreElement(constraintId);
            if (constraint == null) {
                return false;
            } else if (!(constraint instanceof Constraint)) {
                return false;
            } else {
                return passes((Constraint) constraint);
            }
        }

        public abstract boolean passes(Constraint constraint);
    }

    private class HardConstraintFilter extends ConstraintFilter {
        @Override
        public boolean passes(Constraint constraint) {
            // Hard means importance present and at least 1.0; for example, 1.0 is hard, while 0.5
            // or null is not.
            Double importance = constraint.getImportance();
            if (importance != null && importance >= 1.0) {
                return true;
            }

            return false;
        }
    }

    private class SoftConstraintFilter extends ConstraintFilter {
        @Override
        public boolean passes(Constraint constraint) {
            // Soft means importance absent or below 1.0, the exact complement of the hard test for
            // non-NaN values, so no constraint is both.
            Double importance = constraint.getImportance();
            if (importance != null && !(importance < 1.0)) {
                return false;
            }

            return true;
        }
    }

    /**
     * Used as the alternate filter in both passes, so any constraint can serve as an alternate
     * route.
     */
    private class AllConstraintFilter extends ConstraintFilter {
        @Override
        public boolean passes(Constraint constraint) {
            return true;
        }
    }
}
