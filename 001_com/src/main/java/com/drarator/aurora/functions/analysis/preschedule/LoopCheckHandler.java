package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.model.elements.Inheritable;
import com.drarator.aurora.model.elements.TemporalConstraint;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.ui.logic.graph.ConnectedComponentFinder;
import com.drarator.aurora.ui.logic.graph.DirectedGraph;
import com.drarator.aurora.ui.logic.graph.DirectedGraphNode;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class LoopCheckHandler implements LoopDetectorConstants{
	
	private static final Logger LOGGER = LoggerFactory.getLogger(LoopCheckHandler.class);

	private final DomainModel _domainModel;
	private final Dispatcher _dispatcher;
	private final LoopClassifier _classifier;
	private final MultiNodeConverter _multiConverter;

	/**
	 * Constructs the object and registers a message handler with the dispatcher
	 * 
	 * @param domainModel
	 *            The domain model object containing the elements to check
	 * @param dispatcher
	 *            The dispatcher from which to receive the check for loops requests
	 *            and to which to send the loop check completion message
	 */
	public LoopCheckHandler(SchedulingDomainModel domainModel,
			Dispatcher dispatcher) {
		_domainModel = domainModel;
		_dispatcher = dispatcher;
		_classifier = new LoopClassifier();
		// Loop conversion uses the Tarjan criteria defined in the inner class below, so the
		// converter is bound to this handler's model.
		_multiConverter = new TarjanNodeConverter(domainModel);
		
		// Register subscriber for the check for loops message
		dispatcher.subscribe(new Subscriber() {
			// Always returns true, whatever the outcome of the check; failures are reported
			// through the resolver as a completion message instead.
			public boolean receiveMsg(AuroraMessage msg) {
				handleCheckForLoopsRequest(msg);
				return true;
			}
		}, getTriggerMessage());
	}

	/**
	 * Returns the domain model for this object.
	 * @return  The domain model used by this object.
	 */
	protected DomainModel getDomainModel(){
		return _domainModel;
	}
	
	/**
	 * Returns the name of the message that this object listens for.
	 * @return  The name of the message that triggers this object.
	 */
	protected String getTriggerMessage(){
		return CHECK_LOOPS_MSG;
	}
	
	/**
	 * Performs the loop check operation.
	 * 
	 * @param msg
	 *            The message received from the dispatcher that triggered this
	 *            handler
	 */
	private void handleCheckForLoopsRequest(AuroraMessage msg) {
		// The resolver is registered only for the length of the check, so any exception handled
		// centrally meanwhile yields a completion message flagged with an error.
		CentralExceptionHandler ceHandler = CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER);
		CheckForLoopsResolver resolver = new CheckForLoopsResolver();
		ceHandler.registerTemporalDelegate(resolver);
		doCheckForLoops(msg);
		// Removal is not in a finally block, so if doCheckForLoops throws past the central handler
		// the resolver stays registered.
		ceHandler.removeTemporalDelegate(resolver);
	}
	
	/**
	 * Does the work of loop checking.  Assumes that if propagated exceptions are handled by client.
	 * 
	 * @param msg
	 *            The message received from the dispatcher that triggered this
	 *            handler
	 */
	private void doCheckForLoops(AuroraMessage msg) {
		@SuppressWarnings("unchecked")
		Collection<Identifier> idsToCheck = (Collection<Identifier>) msg
				.getField(ACTIVITIES_PARAM);
		@SuppressWarnings("unchecked")
		Collection<Identifier> constraintsToCheck = (Collection<Identifier>) msg
		.getField(CONSTRAINTS_PARAM);
		
		// Null activity or constraint collections in the message mean the whole model; createGraph
		// and addAdjacencies treat null that way.
		DirectedGraph graph = createGraph(idsToCheck,constraintsToCheck);

		ConnectedComponentFinder<DirectedGraph,DirectedGraphNode> sccFinder = new ConnectedComponentFinder<DirectedGraph,DirectedGraphNode>();
		Collection<Collection<DirectedGraphNode>> stronglyConnectedComponents = sccFinder.getStronglyConnectedComponents(graph);
		// Nodes in the graph are DirectedGraphMultiNode instances built by createGraph, which is
		// what makes the casts below hold.
		Collection<Collection<DirectedGraphNode>> classifiedLoops = classifyLoops(stronglyConnectedComponents);
		Collection<List<DirectedGraphMultiNode>> multiNodeLoops = new LinkedList<List<DirectedGraphMultiNode>>();
		for (Collection<DirectedGraphNode> loop : classifiedLoops) {
			List<DirectedGraphMultiNode> multiNodeLoop = new ArrayList<DirectedGraphMultiNode>();
			for (DirectedGraphNode node : loop) {
				multiNodeLoop.add((DirectedGraphMultiNode) node);
			}
			multiNodeLoops.add(multiNodeLoop);
		}
		Collection<Collection<DirectedGraphMultiNode>> multiNodeSCCs = new LinkedList<Collection<DirectedGraphMultiNode>>();
		for (Collection<DirectedGraphNode> scc : stronglyConnectedComponents) {
			Collection<DirectedGraphMultiNode> multiNodeSCC = new LinkedList<DirectedGraphMultiNode>();
			for (DirectedGraphNode node : scc) {
				multiNodeSCC.add((DirectedGraphMultiNode) node);
			}
			multiNodeSCCs.add(multiNodeSCC);
		}
		
		Collection<Collection<Identifier>> realLoops = new ArrayList<Collection<Identifier>>();
		Collection<Collection<Identifier>> warningLoops = new ArrayList<Collection<Identifier>>();
		// Fills realLoops and warningLoops from the node loops, expanding each multi-node into its
		// activity identifiers.
		_multiConverter.convertMultiElementNodes(multiNodeLoops,realLoops,warningLoops);

		// Activities inside a strongly connected component that fall on no classified loop are
		// reported separately.
		Collection<Identifier> unclassified = findUnclassified(multiNodeLoops,multiNodeSCCs);
		
		Set<Identifier> allLoopElements = new HashSet<Identifier>();
		for (Collection<Identifier> realLoop : realLoops) {
			allLoopElements.addAll(realLoop);
		}
		for (Collection<Identifier> warningLoop : warningLoops) {
			allLoopElements.addAll(warningLoop);
		}
		allLoopElements.addAll(unclassified);
		// Sent even when no activity is in any loop, so loop marks from an earlier check are cleared.
		markLoopActivities(allLoopElements);
		
		AuroraMessage loopMessage = new AuroraMessage(LOOP_CHECK_COMPLETE_MSG);
		// The caller decides pass or fail from this flag; warning loops alone do not make it true.
		loopMessage.setField(LOOPS_EXIST_PARAM, !realLoops.isEmpty());
		loopMessage.setField(WARNING_LOOPS_EXIST_PARAM, !warningLoops.isEmpty());
		loopMessage.setField(LOOP_LIST_PARAM, realLoops);
		loopMessage.setField(WARNING_LOOP_LIST_PARAM, warningLoops);
		loopMessage.setField(UNCLASSIFIED_ACTIVITIES_PARAM, unclassified);
		_dispatcher.acceptMsg(loopMessage);		
	}

	/**
	 * Gathers the loops in the given strongly connected components and
	 * classifies them.
	 * 
	 * @param stronglyConnectedComponents
	 *            The list of all strongly connected components to check and
	 *            whose loops to classify
	 * @return The list of all loops represented in the connected components,
	 *         each loop represented as an ordered list of the activities in
	 *         their arcs
	 */
	private <NodeClass extends DirectedGraphNode> Collection<Collection<DirectedGraphNode>> classifyLoops(
			Collection<Collection<NodeClass>> stronglyConnectedComponents) {
		Collection<Collection<DirectedGraphNode>> allClassifiedLoops = new LinkedList<Collection<DirectedGraphNode>>();
		for (Collection<NodeClass> stronglyConnectedComponent : stronglyConnectedComponents) {
			
			// Each component is classified on its own graph, so a loop found here never spans two
			// components.
			Collection<Collection<DirectedGraphNode>> classifiedLoops = _classifier
					.findAllLoops(new DirectedGraph(stronglyConnectedComponent));
			// findAllLoops as shown never returns null; the check only guards other classifiers.
			if (classifiedLoops != null) {
				allClassifiedLoops.addAll(classifiedLoops);
			}
		}
		return allClassifiedLoops;
	}

	/**
	 * Creates the directed graph for loop checking
	 * 
	 * @param idsToCheck
	 *            The list of identifiers for the activities to graph
	 * @param constraintsToCheck
	 * 			  The list of identifiers for the constraints to graph
	 * @return The directed graph to use to check for loops
	 */
	private DirectedGraph createGraph(Collection<Identifier> idsToCheck,Collection<Identifier> constraintsToCheck) {
		// The annotation has no effect here because no unchecked conversion happens in this
		// declaration.
		@SuppressWarnings("unchecked")
		List<ModelElement> activities;
		if (idsToCheck != null) {
			activities = new ArrayList<ModelElement>();
			for (Identifier idToCheck : idsToCheck) {
				ModelElement coreElement = getDomainModel().getCoreElement(idToCheck);
				// Identifiers that resolve to no element are dropped rather than failing the
				// check.
				if (coreElement != null) {
					activities.add(coreElement);
				}
			}
		} else {
			activities = getDomainModel()
					.getElementsOfType("activity");
		}

		Set<Identifier> constraintSet = null;
		if (constraintsToCheck != null){
			constraintSet = new HashSet<Identifier>(constraintsToCheck);
		}
		Map<Identifier, DirectedGraphMultiNode> nodeMap = new HashMap<Identifier, DirectedGraphMultiNode>();
		for (ModelElement activity : activities) {
			// Only instance activities become nodes; every element here is cast to Inheritable, so
			// a non-Inheritable element throws ClassCastException. Activities already covered by a
			// concurrent group are skipped so each group is built once.
			if (Boolean.TRUE.equals(((Inheritable)activity).getIsInstance())
					&& !nodeMap.containsKey(activity.getId())) {
				Collection<Identifier> concurrentIDs = collectConcurrentTasks(
						activity.getId(),constraintSet);
				DirectedGraphMultiNode node = new DirectedGraphMultiNode(concurrentIDs);
				for(Identifier concurrentID : concurrentIDs){
					// All members of a concurrent group share one node, so edges into or out of
					// any member attach to the group.
					nodeMap.put(concurrentID, node);
				}
			}
		}

		addAdjacencies(nodeMap,constraintSet);
		return new DirectedGraph(nodeMap.values());
	}
	
	/**
	 * Adds adjacent nodes to the given graph
	 * 
	 * @param nodeMap
	 *            The map from IDs to their corresponding graph nodes
	 * @param constraintSet 
	 * 			  The set of constraints to check for the adjacencies or null for all constraints in the domain model
	 */
	private void addAdjacencies(Map<Identifier, DirectedGraphMultiNode> nodeMap, Set<Identifier> constraintSet) {
		// Every activity in the model is scanned, not just the requested ones; edges to activities
		// without a node are dropped in addAdjacency.
		for(ModelElement element : getDomainModel().getElementsOfType("activity")){
			Activity activity = (Activity) element;
			for (Identifier constraintID : activity.getConstraints()) {
				if (constraintSet == null || constraintSet.contains(constraintID)){
					ModelElement coreElement = getDomainModel().getCoreElement(constraintID);
					if(coreElement instanceof TemporalConstraint){
						TemporalConstraint constraint = (TemporalConstraint)coreElement;
						addAdjacency(nodeMap, activity, constraint);
					}
				}
			}
		}

	}
	/**
	 * Adds and adjacent node to the given graph
	 * 
	 * @param nodeMap
	 *            The map from IDs to their corresponding graph nodes
	 * @param activity
	 *            The activity in question (must be the first element of the
	 *            constraint)
	 * @param constraint
	 *            The constraint that defines the relationship between the
	 *            activity and its successor; only 'FS' and 'SF' relations
	 *            without a nonzero offset add an adjacency
	 */
	private void addAdjacency(Map<Identifier, DirectedGraphMultiNode> nodeMap,
			Activity activity, TemporalConstraint constraint) {
		Identifier first = constraint.getFirstElement();
		// Each constraint is seen from both of its activities; acting only from the first element
		// adds each edge once.
		if (first.equals(activity.getId())) {
			Identifier second = constraint.getSecondElement();

			if ("FS".equals(constraint.getRelation()) ||
				"SF".equals(constraint.getRelation())){
				// A constraint with a nonzero offset adds no edge; a null offset counts as zero.
				if(constraint.getOffset() != null && constraint.getOffset().doubleValue() != 0.0){
					return;
				}
				// A GEQ qualifier reverses the edge, so the second element becomes the parent.
				if ("GEQ".equals(constraint.getQualifier())){
					Identifier temp = first;
					first = second;
					second = temp;
				}
				addAdjacency(nodeMap, first, second);
			}
		}
	}

	/**
	 * Adds the given node as a child node to the other given node
	 * 
	 * @param nodeMap
	 *            The map from IDs to their corresponding graph nodes
	 * @param first
	 *            The parent node
	 * @param second
	 *            The child node
	 */
	private void addAdjacency(Map<Identifier, DirectedGraphMultiNode> nodeMap,
			Identifier first, Identifier second) {
		DirectedGraphNode firstNode = nodeMap.get(first);
		DirectedGraphNode secondNode = nodeMap.get(second);
		if (firstNode != null && secondNode != null){
			// An edge between two members of the same concurrent group would be a self-loop on the
			// shared node, so it is logged and skipped.
			if(firstNode.equals(secondNode)){
				LOGGER.warn(String.format("LoopCheckHandler.addAdjancency: ignoring self-link for %s",firstNode));
			}else{
				firstNode.getChildren().add(secondNode);
				secondNode.getParents().add(firstNode);
			}
		}
	}
	
	/**
	 * Collects all activities that are concurrent to the given activity,
	 * directly or indirectly.
	 * 
	 * @param activityID
	 *            The identifier for the desired activity
	 * @param constraintSet 
	 * 			  The set of constraints to check for the adjacencies or null for all constraints in the domain model
	 * @return The list of identifiers for all concurrent activities including
	 *         the ID of the given activity
	 */
	private Collection<Identifier> collectConcurrentTasks(Identifier activityID, Set<Identifier> constraintSet) {
		Collection<Identifier> concurrentTasks = new ArrayList<Identifier>();
		collectConcurrentTasks(activityID, constraintSet, concurrentTasks,
				new HashSet<Identifier>());
		return concurrentTasks;
	}

	/**
	 * Populates a list with all activities that are concurrent to the given
	 * activity, directly or indirectly.
	 * 
	 * @param activityID
	 *            The identifier for the desired activity
	 * @param concurrentTasks
	 *            The list of concurrent activities to be populated
	 * @param visited
	 *            The set of activities that have already been visited and added
	 */
	private void collectConcurrentTasks(Identifier activityID,
			Set<Identifier> constraintSet, Collection<Identifier> concurrentTasks,
			Set<Identifier> visited) {
		visited.add(activityID);
		concurrentTasks.add(activityID);
		// Assumes every identifier reached is an activity in the model; a missing one gives a
		// NullPointerException.
		Activity activity = (Activity) getDomainModel().getCoreElement(activityID);
		for (Identifier constraintID : activity.getConstraints()) {
			if(constraintSet!=null && !constraintSet.contains(constraintID)){
				continue;
			}
			ModelElement element = getDomainModel().getCoreElement(constraintID);
			if (element instanceof TemporalConstraint){
				TemporalConstraint constraint = (TemporalConstraint)element;
				// CC links are followed in both directions, so the group is the whole connected
				// set of CC-linked activities. Example: A-CC-B and C-CC-B gives the group A, B, C
				// from any start.
				if("CC".equals(constraint.getRelation())){
					Identifier otherID = constraint.getFirstElement().equals(
						activityID) ? constraint.getSecondElement()
						: constraint.getFirstElement();
					// The visited set stops recursion on cycles of CC constraints.
					if (!visited.contains(otherID)) {
						collectConcurrentTasks(otherID, constraintSet, concurrentTasks, visited);
					}
				}
			}
		}
	}

	/**
	 * Determines which activities in the strongly connected components were not
	 * classified as part of a loop.
	 * 
	 * @param classifiedLoops
	 *            The list of all classified loops
	 * @param stronglyConnectedComponents
	 *            The list of all strongly connected components
	 * @return The set of all activities that were not a part of any loop
	 */
	private Collection<Identifier> findUnclassified(
			Collection<List<DirectedGraphMultiNode>> classifiedLoops,
			Collection<Collection<DirectedGraphMultiNode>> stronglyConnectedComponents) {
		Set<Identifier> unclassified = new HashSet<Identifier>();

		for (Collection<DirectedGraphMultiNode> stronglyConnectedComponent : stronglyConnectedComponents) {
			for (DirectedGraphMultiNode node : stronglyConnectedComponent) {
				for(Identifier id : node.getIDs()){
					unclassified.add(id);
				}
			}
		}

		for (Collection<DirectedGraphMultiNode> classifiedLoop : classifiedLoops) {
			for (DirectedGraphMultiNode classifiedNode : classifiedLoop) {
				for(Identifier id : classifiedNode.getIDs()){
					unclassified.remove(id);
				}
			}
		}
		
		return unclassified;
	}

	/**
	 * Marks every activity for GUI display according to whether it is part of a loop.
	 * 
	 * @param loopSet
	 *            The set of identifiers of activities that are part of a loop
	 */
	private void markLoopActivities(Set<Identifier> loopSet) {

		for (ModelElement activity : getDomainModel().getElementsOfType(
				"activity")) {
			// Activities not in the set are explicitly cleared, so one pass resets old marks as
			// well as setting new ones.
			boolean inLoop = loopSet.contains(activity.getId());
			List<AttributeValue> array = new ArrayList<AttributeValue>(2);
			array.add(new AttributeValue("loop el", inLoop));
			array.add(new AttributeValue("active loop el", inLoop));

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put(EditSchedulable.ID_PROP, activity.getId());
			params.put("slotsChangedArray", array);
			// The edits are sent as unmarked and non-inheriting.
			params.put("mark edits", false);
			params.put("inherit", false);
			AuroraMessage message = new AuroraMessage("GuiEditActivity",
					params);
			_dispatcher.acceptMsg(message);
		}
	}
	
	/**
	 * Exception filter for handling errors
	 */
	private class CheckForLoopsResolver implements CentralExceptionHandler.I_ExceptionHandlingDelegate{

		@Override
		public void handleException(Throwable thr, String optionalDesc) {
			// Sends a completion message with only the error flag set, so receivers see no loop
			// lists.
			AuroraMessage loopMessage = new AuroraMessage(LoopDetectorConstants.LOOP_CHECK_COMPLETE_MSG);
			loopMessage.setField(LoopDetectorConstants.ERROR_OCCURRED_PARAM,Boolean.TRUE);
			_dispatcher.acceptMsg(loopMessage);		

		}
		
	}
	
	/**
	 * An implementor of the {@link MultiNodeConverter} class that uses Tarjan
	 * criteria for deciding whether links or paths represent loops or warning paths.
	 */
	private class TarjanNodeConverter extends MultiNodeConverter{
		
		/**
		 * @see MultiNodeConverter#MultiNodeConverter(SchedulingDomainModel)
		 */
		public TarjanNodeConverter(SchedulingDomainModel model){
			super(model);
		}
		
		@Override
		protected boolean isInternalLink(Constraint constraint, Identifier first,
				Identifier second) {
			TemporalConstraint tConstraint = (TemporalConstraint)constraint;
			return "CC".equals(tConstraint.getRelation());
		}
		@Override
		protected boolean isRegularLink(Constraint constraint,
				Identifier first, Identifier second) {
			if (constraint instanceof TemporalConstraint){
				TemporalConstraint tConstraint = (TemporalConstraint)constraint;
				if (("FS".equals(tConstraint.getRelation())
					&& first.equals(tConstraint.getFirstElement())
					&& second.equals(tConstraint.getSecondElement())) ||
					("SF".equals(tConstraint.getRelation())
					&& first.equals(tConstraint.getSecondElement())
					&& second.equals(tConstraint.getFirstElement()))){

					return true;
				}
			}
			return false;
		}
		

		@Override
		protected boolean isPathNonTrivial(List<Identifier> path) {
			// A path of two identifiers is just the start and end; only a longer path passes
			// through some other activity.
			if(path.size() > 2){
				// Does the path contain anything besides the start and end node?
				return true;
			}
			return false;
		}	
	}
}
