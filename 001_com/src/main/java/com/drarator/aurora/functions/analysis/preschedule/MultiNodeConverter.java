package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This class converts loops detected in a graph consisting of <code>DirectedGraphMultiNode</code>s
 * into a collection of cycles. This class here is generic, concrete subclasses can change how
 * connections are determined, and hence what loops are, and whether a potential loop should
 * be reported as a warning or an error.
 */
abstract class MultiNodeConverter {

    private final SchedulingDomainModel _domainModel;
    
    public MultiNodeConverter(SchedulingDomainModel model) {
        _domainModel = model;
    }
    
    /**
     * Each detected loop may expand into several ID loops; pairs flagged true go to warningLoops
     * and the rest to realLoops.
     */
    public <NodeClass extends DirectedGraphMultiNode> void convertMultiElementNodes(Collection<List<NodeClass>> loops, Collection<Collection<Identifier>> realLoops, Collection<Collection<Identifier>> warningLoops) {
        
        for (List<NodeClass> loopByNode : loops) { // Convert loop from graph nodes to loop of IDs
            Collection<Pair<Boolean,List<Identifier>>> pairs = convertMultiElementNodes(loopByNode);
            for (Pair<Boolean,List<Identifier>> pair : pairs) {
                if (pair.getFirst()) {
                    warningLoops.add(pair.getSecond());
                } else {
                    realLoops.add(pair.getSecond());
                }
            }
        }
    }
    
    /**
     * Checks the list of nodes for properties associated with subclasses and then
     * potentially converts from list of MultiNodes back into list of IDs
     */
    private <NodeClass extends DirectedGraphMultiNode> Collection<Pair<Boolean,List<Identifier>>> convertMultiElementNodes(List<NodeClass> loopNodes) {
        
        List<Pair<Boolean,List<Identifier>>> loopsByID = new ArrayList<Pair<Boolean,List<Identifier>>>();
        // Starts with a single empty, non-warning loop; branching below multiplies this list.
        loopsByID.add(new Pair<Boolean,List<Identifier>>(false, new ArrayList<Identifier>()));
        
        for (int i = 0 ; i < loopNodes.size() ; i++) {
            
            // Neighbours wrap around because the node list describes a closed loop: for index 0
            // the previous node is the last one, and for the last index the next node is index 0.
            DirectedGraphMultiNode previous = loopNodes.get(i > 0 ? i - 1 : (loopNodes.size() - 1));
            DirectedGraphMultiNode current = loopNodes.get(i);
            DirectedGraphMultiNode next = loopNodes.get(i < (loopNodes.size() - 1) ? i + 1 : 0);
            
            // A multi-ID node contributes only its first ID, appended to every loop built so far.
            if (current.hasMultiple()) {                
                for (Pair<Boolean,List<Identifier>> loopByID : loopsByID) {
                    loopByID.getSecond().add(current.getIDs().iterator().next());
                }
            } else {
                // we have fake-ambiguity when all of the IDs are non-ambiguous but are on paths between ambiguous nodes
                // So walk through the branches from previous node to next node and see if we hit a join.  If so, assume ambiguity
                
                Set<Identifier> incoming = collectIDsWithIncomingLink(current, previous);
                Set<Identifier> outgoing = collectIDsWithOutgoingLink(current, next);

                Collection<List<Identifier>> paths = findConcurrencyPaths(incoming, outgoing);

                // A single-ID node with no internal path from an incoming ID to an outgoing ID
                // adds nothing to any loop.
                if (paths.isEmpty()) {
                    continue;
                }

                // Several distinct paths fork every existing loop: with 2 loops so far and 3 paths
                // the result holds 6 loops, each copied before the path is appended.
                if (paths.size() > 1) {
                    List<Pair<Boolean,List<Identifier>>> newLoopsByID = new ArrayList<Pair<Boolean, List<Identifier>>>();
                    for (List<Identifier> path : paths) {
                        for (Pair<Boolean,List<Identifier>> loopByID : loopsByID) {
                            List<Identifier> newLoopByID = new ArrayList<Identifier>(loopByID.getSecond());
                            newLoopByID.addAll(path);
                            // The warning flag is sticky; once any appended path is non-trivial
                            // the loop stays a warning loop.
                            boolean hasNonTrivialPath = loopByID.getFirst() || isPathNonTrivial(path);
                            newLoopsByID.add(new Pair<Boolean, List<Identifier>>(hasNonTrivialPath, newLoopByID));
                        }
                    }
                    loopsByID = newLoopsByID;
                } else { // simple 1-1 extension
                    // With exactly one path the loops are extended in place instead of copied.
                    for (Pair<Boolean,List<Identifier>> loopByID : loopsByID) {
                        List<Identifier> path = paths.iterator().next();
                        boolean hasNonTrivialPath = loopByID.getFirst() || isPathNonTrivial(path);
                        loopByID.setFirst(hasNonTrivialPath);
                        loopByID.getSecond().addAll(path);
                    }
                }
            }
        }
        
        return loopsByID;
    }
    
    /**
     * Collects IDs of the current node that are reached by a regular link from any ID of the
     * previous node.
     */
    private Set<Identifier> collectIDsWithIncomingLink(DirectedGraphMultiNode current, DirectedGraphMultiNode previous) {
        Set<Identifier> incoming = new HashSet<Identifier>();
        for (Identifier id : current.getIDs()) {
            for (Identifier prevID : previous.getIDs()) {
                if (isRegularLink(prevID, id)) {
                    incoming.add(id);
                }
            }
        }
        return incoming;
    }
    
    /**
     * Collects IDs of the current node that have a regular link to any ID of the next node.
     */
    private Set<Identifier> collectIDsWithOutgoingLink(DirectedGraphMultiNode current, DirectedGraphMultiNode next) {
        Set<Identifier> outgoing = new HashSet<Identifier>();
        for (Identifier id : current.getIDs()) {
            for (Identifier nextID : next.getIDs()) {
                if (isRegularLink(id, nextID)) {
                    outgoing.add(id);
                }
            }
        }
        return outgoing;
    }
    
    private Collection<List<Identifier>> findConcurrencyPaths(Set<Identifier> incoming, Set<Identifier> outgoing) {
        
        // Paths are deduplicated by their ID set, so two orderings over the same activities count
        // once and the first one found is kept.
        Set<Set<Identifier>> pathSets = new HashSet<Set<Identifier>>();
        Collection<List<Identifier>> allPaths = new ArrayList<List<Identifier>>();
        
        for (Identifier id : incoming) {
            // A fresh visited set per starting ID lets different starts share activities.
            Set<Identifier> visited = new HashSet<Identifier>();
            Collection<LinkedList<Identifier>> paths = findConcurrencyPaths(id, outgoing, visited);
            for (List<Identifier> path : paths) {
                Set<Identifier> pathSet = new HashSet<Identifier>(path);
                if (!pathSets.contains(pathSet)) {
                    pathSets.add(pathSet);
                    allPaths.add(path);
                }
            }
        }
        return allPaths;
    }
    
    private Collection<LinkedList<Identifier>> findConcurrencyPaths(Identifier id, Set<Identifier> outgoing, Set<Identifier> visited) {
        
        Collection<LinkedList<Identifier>> newPaths = new ArrayList<LinkedList<Identifier>>();
        // An ID already on the current path ends the walk there, which stops internal link cycles
        // from recursing forever.
        if (visited.contains(id)) {
            return newPaths;
        }
        
        // Reaching an outgoing ID ends the path; the ID is included and no further links from it
        // are followed.
        if (outgoing.contains(id)) {
            LinkedList<Identifier> newPath = new LinkedList<Identifier>();
            newPath.addFirst(id);
            newPaths.add(newPath);
            return newPaths;
        }
        visited.add(id);
        
        // Assumes every ID on the walk is an Activity in the domain model; anything else throws
        // ClassCastException.
        Activity activity = (Activity)_domainModel.getCoreElement(id); 
        for (Identifier constraintID : activity.getConstraints()) {
            Constraint constraint = (Constraint) _domainModel.getCoreElement(constraintID);
            Identifier next = constraint.getOtherElement(id);
            if (isInternalLink(constraint, id, next)) {
                
                Collection<LinkedList<Identifier>> paths = findConcurrencyPaths(next, outgoing, visited);
                if (paths != null) {
                    for (LinkedList<Identifier> path : paths) {
                        path.addFirst(id);
                        newPaths.add(path);
                    }
                }
            }
        }
        
        // Removed on the way back so the same activity may appear in a different branch; this is a
        // backtracking walk that lists every simple path.
        visited.remove(id);
        return newPaths;
    }
    
    /**
     * True when any constraint of the first activity counts as a regular link from first to
     * second.
     */
    private boolean isRegularLink(Identifier first, Identifier second) {
        Activity activity = (Activity)_domainModel.getCoreElement(first);
        for (Identifier constraintID : activity.getConstraints()) {
            Constraint constraint = (Constraint) _domainModel.getCoreElement(constraintID);
            if (isRegularLink(constraint, first, second)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Determines whether the link being considered between the two IDs is a
     * regular ("normal") link e.g. one that represents the regularly-considered
     * link in most modules.  This is used for determining ambiguous loops.
     */
    protected abstract boolean isRegularLink(Constraint constraint, Identifier id1, Identifier id2);
    

    /**
     * Determines if a particular link is an "internal link" between two activities that
     * are wrapped by the same Data Piece or equivalent node.
     */
    protected abstract boolean isInternalLink(Constraint constraint, Identifier id1, Identifier id2);

    /**
     * Determines if the list of intermediate nodes represents a "real" path or one that is
     * controlled by ambiguity e.g. by a data-piece or other converted node.
     */
    protected abstract boolean isPathNonTrivial(List<Identifier> path);
}
