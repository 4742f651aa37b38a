package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.ConstraintGroup;
import com.drarator.aurora.model.elements.TemporalConstraint;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Records pairs of dependency-cycle edges that cannot both hold, because their constraints sit in
 * the same constraint group with disjoint options. A cycle holding any such pair is not a real
 * cycle.
 */
public class DependencyCycleExclusivityMap {

	private final Map<DependencyCycleGraph.Edge, Set<DependencyCycleGraph.Edge>> _linkMap = new HashMap<>();
	
	private final CoreModel _domainModel;
	
	public DependencyCycleExclusivityMap(CoreModel domainModel, DependencyCycleGraph graph) {
		_domainModel = domainModel;
		buildConstraintExclusivityMap(graph);
	}
	
	/**
	 * Stores the link in both directions, so a lookup finds it whichever edge is passed first.
	 * Adding an existing pair again changes nothing, since the values are sets.
	 */
	public void addMutuallyExclusive(DependencyCycleGraph.Edge e1, DependencyCycleGraph.Edge e2) {
		// Make sure the edges are in the map
		if (!_linkMap.containsKey(e1)) {
			_linkMap.put(e1, new HashSet<DependencyCycleGraph.Edge>());
		}
		if (!_linkMap.containsKey(e2)) {
			_linkMap.put(e2, new HashSet<DependencyCycleGraph.Edge>());
		}
		
		// Add mutually exclusive values
		_linkMap.get(e1).add(e2);
		_linkMap.get(e2).add(e1);
	}
	
	/**
	 * Returns false for an edge never linked, rather than failing on a missing key.
	 */
	public boolean mutuallyExclusiveLinks(DependencyCycleGraph.Edge e1, DependencyCycleGraph.Edge e2) {
		
		if (_linkMap.containsKey(e1)) {
			if (_linkMap.get(e1).contains(e2)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only edges whose user object is an Identifier take part, and that identifier is looked up as
	 * a constraint in the domain model.
	 */
	private void buildConstraintExclusivityMap(DependencyCycleGraph graph) {
		
		Map<Identifier, Collection<DependencyCycleGraph.Edge>> constraintEdgeMap = new HashMap<>();
		List<Identifier> constraintsToCheck = new ArrayList<>();
		
		// Find the constraints that are used in edges
		for (DependencyCycleGraph.Edge edge : graph.getEdges()) {
			
			if (edge.getUserObject() instanceof Identifier) {
				
				Identifier constraintId = (Identifier) edge.getUserObject();
				
				if (!constraintEdgeMap.containsKey(constraintId)) {
					constraintEdgeMap.put(constraintId, new ArrayList<>());
				}
				constraintEdgeMap.get(constraintId).add(edge);
				// An identifier shared by several edges is added once per edge, so the constraint
				// list can hold repeats. The repeats only redo the same set inserts.
				constraintsToCheck.add(constraintId);
			}
		}
		List<Constraint> constraintList = new ArrayList<>();
		if (constraintsToCheck != null) {
			System.out.println("Num Constraints to check " + constraintsToCheck.size());
			for (Identifier id : constraintsToCheck) {
				
				ModelElement el = _domainModel.getCoreElement(id);
				
				if (el instanceof Constraint) {
					constraintList.add((Constraint) el);
				}
			}
			
			// Construct the duplicate map
			ConstraintDuplicateMap duplicateMap = buildDuplicateMap(constraintList);
			
			// Iterate through constraints and find mutually exclusive pairs
			for (Constraint constraint : constraintList) {
				
				// If the constraint is not included in a constraint
				// group then it is ignored. Constraints that are
				// mutually exclusive are part of a constraint group
				Identifier groupId = constraint.getConstraintGroup();
				// A constraint with no group, or whose group id does not resolve to a
				// ConstraintGroup, is skipped.
				ModelElement el = _domainModel.getCoreElement(groupId);
				
				// This constraint belongs to a constraint group
				if (el instanceof ConstraintGroup) {
					
					// Find all of the duplicate constraints
					Set<Constraint> constraints = findDuplicateConstraints(constraint, duplicateMap);
					System.out.println("Duplicate Constraints:  " + constraint.getId() + " - " + constraints);
					
					// The set of constraint groups that contain
					// any of the duplicate constraints
					Set<ConstraintGroup> groups = findConstraintGroups(constraints);
					
					// The duplicate constraints only belong to a
					// single constraint group
					if (groups.size() == 1) {
						
						// The list of constraint options for this
						// constraint (may be empty)
						List<Identifier> options = findConstraintOptions(groups, constraints);
						System.out.println("Options Constraints:  " + constraints + " - " + options);
						
						// Check against all the other constraints
						for (Constraint otherConstraint : constraintList) {
							
							// Do not check against the duplicates
							if (!constraints.contains(otherConstraint)) {
								
								// Find the duplicates of the other constraint
								Set<Constraint> otherConstraints = findDuplicateConstraints(otherConstraint, duplicateMap);
								
								// Find the constraints groups for the other constraints it sets
								Set<ConstraintGroup> otherGroupIds = findConstraintGroups(otherConstraints);
								
								// Only one constraint group - Also must be the same as the constraint group
								// set used by the constraint under comparison
								if (otherGroupIds.size() == 1 && otherGroupIds.equals(groups)) {
									
									// Get the options for the other constraints
									List<Identifier> optionsOther = findConstraintOptions(otherGroupIds, otherConstraints);
									
									// A null entry marks a constraint with no options in the
									// group. Such constraints are never treated as exclusive,
									// because no option set exists to compare.
									if (!options.contains(null) && !optionsOther.contains(null)) {
										
										// No shared options - This is the rule of
										// exclusion
										if (!sharedOptions(options, optionsOther)) {
											
											// Add mutual exclusive edges
											addMutuallyExclusive(constraint, otherConstraint, constraintEdgeMap);
										}
									}
								}
							} 
						}
					}
				}
			}
		}
	}
	
	/**
	 * Links every edge of one constraint with every edge of the other. With 2 edges each, that
	 * makes 4 links, stored both ways.
	 */
	private void addMutuallyExclusive(Constraint constraint, Constraint otherConstraint, Map<Identifier, Collection<DependencyCycleGraph.Edge>> constraintEdgeMap) {
		
		// Find the edges that contain this constraint
		for (DependencyCycleGraph.Edge edge1 : constraintEdgeMap.get(constraint.getId())) {
			
			// Find the edges that contain the other constraint
			for (DependencyCycleGraph.Edge edge2 : constraintEdgeMap.get(otherConstraint.getId())) {
				
				// Set these two edges as mutually exclusive
				addMutuallyExclusive(edge1, edge2);
			}
		}
	}
	
	/**
	 * Adds one null for each constraint-group pair that has no options, so callers can spot a
	 * missing option set. Options from every duplicate are gathered into one list, which may hold
	 * repeats.
	 */
	private List<Identifier> findConstraintOptions(Set<ConstraintGroup> groups, Set<Constraint>constraints) {
		List<Identifier> ret = new ArrayList<>();
		for (Constraint constraint : constraints) {
			
			for (ConstraintGroup group : groups) {
				
				List<Identifier> options = group.getConstraintOptions(constraint.getId());			
				if (!options.isEmpty()) {
					
					ret.addAll(options);
				} else {
					ret.add(null);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Duplicates that share a group collapse to one entry. Constraints whose group does not
	 * resolve add nothing, so the result can be empty.
	 */
	private Set<ConstraintGroup> findConstraintGroups(Set<Constraint> constraints) {
		Set<ConstraintGroup> ret = new HashSet<>();
		for (Constraint constraint : constraints) {
			Identifier groupID = constraint.getConstraintGroup();
			ModelElement el = _domainModel.getCoreElement(groupID);
			if (el instanceof ConstraintGroup) {
				ConstraintGroup group = (ConstraintGroup) el;
				ret.add(group);						
			}
		}
		return ret;
	}
	
	/**
	 * Falls back to a set holding only the constraint itself when the map has no entry. This
	 * always happens when the duplicate map was built empty.
	 */
	private Set<Constraint> findDuplicateConstraints(Constraint constraint, ConstraintDuplicateMap table) {	
		Set<Constraint> ret =  table.get(constraint);
		if (ret == null) {
			ret = new HashSet<Constraint>();
			ret.add(constraint);
		}
		return ret;
	}
	
	/**
	 * True as soon as any identifier in the first list also appears in the second. An empty list
	 * shares nothing.
	 */
	private boolean sharedOptions(List<Identifier> startList, List<Identifier> otherList) {
		boolean ret = false;
		for (Identifier id1: startList) {
			if (otherList.contains(id1)) {
				ret = true;
				break;
			}
		}
		return ret;		
	}
	
	// The constraint key is the one for which the set of duplicates is associated
	private class ConstraintDuplicateMap extends HashMap<Constraint, Set<Constraint>> {

		private static final long serialVersionUID = 7063519401594663422L;
		
	}
	
	/**
	 * Left empty when the model has no constraint group options. Every constraint then counts only
	 * as a duplicate of itself.
	 */
	public ConstraintDuplicateMap buildDuplicateMap(List<Constraint> constraints) {
		
		ConstraintDuplicateMap duplicateMap = new ConstraintDuplicateMap();
		if (hasMutuallyExclusiveConstraints()) {
			for (Constraint constraint : constraints) {
				duplicateMap.put(constraint, findDuplicateConstraints(constraint, constraints));
			}
			return duplicateMap;
			
		} else {
			return duplicateMap;
		}
	}
	
	private boolean hasMutuallyExclusiveConstraints() {
		// Currently based on the existence of Constraint Group Options
		return !_domainModel.getElementsOfType("constraint_group_option").isEmpty();
	}
	
	/**
	 * A temporal constraint's duplicates are the equivalent temporal constraints. Any other
	 * constraint matches only those equal to it. The result includes the constraint itself
	 * whenever it is in the list.
	 */
	private Set<Constraint> findDuplicateConstraints(Constraint constraint, List<Constraint> constraintList) {
		Set<Constraint> ret = new HashSet<Constraint> ();
		if (constraint instanceof TemporalConstraint) {

			TemporalConstraint constraint1 = (TemporalConstraint) constraint;

			for (Constraint other : constraintList) {
				if (other instanceof TemporalConstraint) {
					if (equivalentTemporalConstraint(constraint1, (TemporalConstraint) other)) {
						ret.add(other);
					}
				}
			}
		} else {
			for (Constraint other : constraintList) {
				if (constraint.equals(other)) {
					ret.add(other);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Puts both elements in one direction so equivalent constraints compare equal. A GEQ
	 * constraint is swapped outright. An EQ constraint is ordered by identifier value, smaller
	 * first. Any other qualifier is left unchanged.
	 */
	private Pair <Identifier, Identifier> orderConstraint(TemporalConstraint constraint) {
		Identifier const1Start = constraint.getFirstElement();
		Identifier const1End = constraint.getSecondElement();

		if (constraint.getQualifier().equals("GEQ")) {
			Identifier temp = const1Start;
			const1Start = const1End;
			const1End = temp;			

		} else if (constraint.getQualifier().equals("EQ")) {
			if (const1End.getValue() < const1Start.getValue()) {
				Identifier temp = const1Start;
				const1Start = const1End;
				const1End = temp;		
			}
		}
		return new Pair<Identifier, Identifier>(const1Start, const1End);
	}
	
	/**
	 * Two temporal constraints are equivalent when they are equal, or when their ordered element
	 * pairs match. Relation and offset are not compared.
	 */
	private boolean equivalentTemporalConstraint(TemporalConstraint constraint1, TemporalConstraint constraint2) {
		boolean ret = false;
		if (constraint1 == null || constraint2 == null) {
			ret = false;	
		} else {
			if (constraint1.equals(constraint2)) {
				ret = true;
			} else {
				Pair<Identifier, Identifier> orderConst1 = orderConstraint(constraint1);
				Pair<Identifier, Identifier> orderConst2 = orderConstraint(constraint2);
				ret = (orderConst1.getFirst().equals(orderConst2.getFirst()) && orderConst1.getSecond().equals(orderConst2.getSecond()));
			}
		}
		return ret;
	}
	
/**
 * Checks every unordered pair exactly once. For n edges that is n(n-1)/2 lookups, so 4 edges give
 * 6.
 */
public boolean areAnyTwoEdgesMutuallyExclusive(List<DependencyCycleGraph.Edge> cycle) {
		
		for (int i=0; i < cycle.size(); i++) {
			for (int j=i+1; j < cycle.size(); j++) {
				if (mutuallyExclusiveLinks(cycle.get(i), cycle.get(j))) {
					return true;
				}
			}
		}
		return false;
	}
	
    
}
