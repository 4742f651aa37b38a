package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YRandom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * In this class, various other rules for size reductions of faces are
 * implemented.
 */
class FaceCompactor implements Compactor {

	/**
	 * The <code>QuasiOrthogonalShape</code>.
	 */
	private ExtendedQOS shape;
	
	/**
	 * The horizontal axis.
	 */
	private EdgeSlotMap horizontalAxis;
	
	/**
	 * The vertical axis.
	 */
	private EdgeSlotMap verticalAxis;

	/**
	 * The list of visited faces.
	 */
	private YList visitedFaces;
	
	/**
	 * The random generator. 
	 */
	private YRandom random;
	
	/**
	 * Sets the list of visited faces.
	 * Faces contained in this list are skipped when compacting the shape.
	 * @param faces the list of the visited faces. 
	 * Defaults to null <code>(indicating that all faces are compacted)</code>.
	 */
	public void setVisitedFaces(YList faces) {
	  this.visitedFaces = faces;
	}
	
	/**
	 * Gets the random generator currently used from this instance. 
	 * @return value of the random generator or null if none set.
	 */
	public YRandom getRandom() {
	  return random;
	}

	/**
	 * Sets the random generator to use.
	 * Sets the <code>YRandom</code> to use for creating random numbers
	 * when deciding which compacting rule has to be applied first.
	 * @param random the new <code>YRandom</code> to use for this algorithm.
	 * Defaults to null <code>(indicating that no random decisions will 
	 * be made)</code>.
	 */
	public void setRandom(YRandom random) {
	  this.random = random;
	}
	/**
	 * Compacts the specified <code>QuasiOrthogonalShape</code> by applying
	 * rules with different pattern recognitions which operate on faces.
	 * @param shape              the <code>QuasiOrthogonalShape</code> to be
	 *                           compacted.
	 * @param horizontalAxis     the horizontal axis.
	 * @param verticalAxis       the vertical axis.
	 */
	@Override
	public void compact(QuasiOrthogonalShape shape,
		EdgeSlotMap horizontalAxis, EdgeSlotMap verticalAxis) {
		
		// The cast requires the given shape to be an ExtendedQOS. Any other QuasiOrthogonalShape
		// fails here with a ClassCastException.
		this.shape = (ExtendedQOS) shape;
		this.horizontalAxis = horizontalAxis;
		this.verticalAxis = verticalAxis;

		// ...for all faces of the shape:
		for (IFaceCursor facesCursor = this.shape.faces(); 
			facesCursor.ok(); 
			facesCursor.next()) {
			
			// skip visited faces
			if (visitedFaces != null) {
				// Only faces contained in the visited list are skipped. A null list means every
				// face is compacted.
				if (visitedFaces.contains(facesCursor.getFace())) {
					continue;	
				}
			}
				
			Face currentFace = facesCursor.getFace();

			// ...compact the face
			compactFace(currentFace);

		}
	} 
	
	

	/**
	 * Compacts a face.
	 * The face is converted to a list of <code>FaceEdge</code>s and is
	 * compacted with the 0001, 1000 and 1001 rules first.
	 * Afterwards, if the face has still more or less than 4 sides, a
	 * candidate is expanded and the 001, 100 and 101 rules are applied.
	 */
	private void compactFace(Face currentFace) {


		// ...transform the face to an easier to handle structure
		YList facesEdges = createFaceEdges(currentFace);
		
		// ...list of rules which can be applied to a face
		YList originalRules = new YList();

		
		// Start with the ones which cannot create new sides for the face.
		
		// ...add reduction rules
		originalRules.add(new Rule0001(this));
		// The first rule set only merges sides and never adds one, so it runs before any candidate
		// is expanded.
		originalRules.add(new Rule1000(this));

		originalRules.add(new Rule1001Dispatcher(this));

		// ...apply reduction rules
		applyRules(facesEdges, originalRules, true);
		
	
		
		// Are we finished?
		if (facesEdges.size() == 4)
			return;
	
		
		// create the list of rules which can be applied -- now we
		// need new rules which can create another side for the face
		YList newRules = new YList();
		// ...pick a candidate
		StepInfo candidate = pickCandidate(facesEdges);
		
		// ...expand the facesEdges list starting at the candidate
		facesEdges = expandCandidate(candidate, facesEdges);

		// ...add reduction rules
		newRules.add(new Rule001(this));
		newRules.add(new Rule100(this));
		newRules.add(new Rule101(this));

		// ...apply reduction rules greedily
		applyRules(facesEdges, newRules, false);

		
		
	}

	/**
	 * Converts a single face to a list of <code>FaceEdge</code> instances.
	 * <ul>
	 * 	<li>Edges of type 2 are skipped.
	 *  <li>Edges of type 1 are represented as a <code>FaceEdge</code> of type 0.
	 *  <li>Edges of type 3 are represented as a <code>FaceEdge</code> of type 1.
	 *  <li>Edges of type 4 are represented as two <code>FaceEdge</code>s of
	 *      type 1 with opposite directions.
	 * </ul>
	 * @param currentFace     The face whose edges are to be converted into a
	 *                        list.
	 * @return                A <code>YList</code> of <code>FaceEdge</code>
	 *                        instances corresponding to this <code>Face</code>.
	 */
	private YList createFaceEdges(Face currentFace) {
		
		// Builds the cyclic side list of the face in the order of its edge cursor. Each entry's
		// start and end coordinates come from the edge's own slot and the slot of its source node.
		YList faceEdges = new YList();
		
		for (IEdgeCursor edgesCursor = currentFace.edges();
			edgesCursor.ok();
			edgesCursor.next()) {
			
			Edge currentEdge = edgesCursor.edge();
			
			// Edges of type 2 do not appear in the list at all.
			if ( shape.getEdgeType(currentEdge) == 2) {
			  continue;
			}
			
			EdgeSlotMap newHorizontalAxis;

			EdgeSlotMap newVerticalAxis;
			
			
			// slot it
			if (shape.getDirection(currentEdge) == Direction2.EAST ||
				shape.getDirection(currentEdge) == Direction2.WEST){
				// For east or west edges the axes are used as given. For north or south edges they
				// are swapped, so the edge slot is always looked up on the axis along the edge and
				// the node slot on the axis across it.
				newVerticalAxis = this.verticalAxis;
				newHorizontalAxis = this.horizontalAxis;
			}else{
				newVerticalAxis = this.horizontalAxis;
				newHorizontalAxis = this.verticalAxis;				
			}
			
			EdgeSlot edgeSlot = newHorizontalAxis.getEdgeSlot(currentEdge);
			
			
			Node src = currentEdge.source();
			Coordinate from = new Coordinate(edgeSlot);
			
			EdgeSlot nodeSlot = newVerticalAxis.getNodeSlot(src);
			
			Coordinate to = new Coordinate(nodeSlot);

			// node type is 1 if the node is an end node
			int leftNodeType = 2;
			// The outer-face test runs second, so a node that is both an end node and an outer
			// node gets type 0. Type 2 is left only for nodes that are neither.
			if (shape.isEndNode(src)){
				 leftNodeType = 1;
			}
			// node type is 0 if the node lies on the outer face
			if (shape.isOuterNode(src)){
				leftNodeType = 0;
			}

			switch (shape.getEdgeType(currentEdge)) {
				case 1:
					faceEdges.add(new FaceEdge(to, from, 0, shape.getDirection(currentEdge),
												leftNodeType));
					break;
				case 3:
					FaceEdge faceEdge = new FaceEdge(to, from, 1,
						shape.getDirection(currentEdge), leftNodeType);
					
					// The parallel flags are set only for type-3 edges whose source is an expanded
					// node. Rule1001Dispatcher reads them to choose between Rule1001A and
					// Rule1001B.
					if(shape.isExpandedNode(src)){
				       Edge newOutEdge1 = shape.getOriginalEdge(currentEdge);
				        // and if this newOutEdge1 is a parallel edge
				        if (shape.isParallelEdge(newOutEdge1)){
				          faceEdge.setSourceParallel(true);
				        }
				        // The target flag comes from the edge that follows this one cyclically in
				        // the embedding, not from the edge itself.
				        Edge newOutEdge2 = shape.getEmbedding().cyclicNextEdge(currentEdge);
				        newOutEdge2 = shape.getOriginalEdge(newOutEdge2);
				        if ((shape.isParallelEdge(newOutEdge2))){
				          faceEdge.setTargetParallel(true);
				        }
				      }
					
					faceEdges.add(faceEdge);
					break;
				// A type-4 edge yields two reserved entries: first the reverse traversal, with
				// swapped end points and the opposite direction, then the forward one.
				case 4:
					// the opposite direction of the edge...
					Direction2 oppositeDirection = shape.getDirection(currentEdge).opposite();
					faceEdges.add(new FaceEdge(from, to, 1, 
						oppositeDirection, leftNodeType));
					// ...and its direction
					faceEdges.add(new FaceEdge(to, from, 1,
						shape.getDirection(currentEdge), leftNodeType));
					break;
			}
			
		}
		
		return faceEdges; 
	}

	/**
	 * Searches for a candidate pattern to expand.
	 * The list is rotated while the patterns are recognized.
	 * If the <code>random</code> field is null then the first candidate
	 * is returned, otherwise all candidates are collected during one full
	 * rotation and one of them is chosen randomly.
	 * @param facesEdges        The face to look for patterns.
	 * @return                  the selected <code>StepInfo</code> pattern.
	 */
	private StepInfo pickCandidate(YList facesEdges) {
		
		// create a list for the candidate patterns
		YList candidatesList = new YList();
		
		// A small automaton over side types. State 1 follows a type-0 side; states 2, 3 and 4
		// count the type-1 sides that follow it, and state 5 is reached after four or more. A
		// type-0 side seen in state 2, 4 or 5 closes a candidate, and the automaton then restarts
		// in state 1.
		int state = 0;
		
		// The first candidate pattern found.
		StepInfo firstCandidate = null;
		
		FaceEdge previous = null;
		FaceEdge current = null;
		
		// Each pass moves the head to the tail, so the list is rotated as it is scanned. Without a
		// random generator, the first candidate returns at once and the list stays in its rotated
		// order.
		while (true) {
			previous = current;
			// ...check current facesEdges
			current = (FaceEdge) facesEdges.elementAt(0);
			if (firstCandidate != null){
				// Seeing the first stored candidate at the head again means a full turn has been
				// made. Every candidate has then been collected exactly once.
				if (firstCandidate.getFirst() == current){
					// we saw all the patterns...
					break;
				}
			}
			
			facesEdges.pop();
			facesEdges.add(current);

			// are we at an interior edge?
			if (current.getNodeType() == 2) {
			  // ...store it
			  state = 0;
			  StepInfo candidate =
			    new StepInfo(current, previous, state);
			  if (random == null) {
				 return candidate;
			  }
			  // if some random is present then we have to store all patterns
			  // in order to choose some of them randomly afterwards
			  if (firstCandidate == null) {
				 firstCandidate = candidate;
			  }
			  candidatesList.add(candidate);
			}

			if (current.getType() == 0 &&
				(state == 2 || state == 4 || state == 5)) {
				// ...store it
				StepInfo candidate =
					new StepInfo(current, previous, state);
				if (random == null) {
					return candidate;
				}
				// if some random is present then we have to store all patterns
				// in order to choose some of them randomly afterwards
				if (firstCandidate == null) {
					firstCandidate = candidate;
				}
				candidatesList.add(candidate);
				state = 1;
				continue;
			}
			if (current.getType() == 1 && state == 4) {
				state = 5;
				continue;
			}
			if (current.getType() == 1 && state == 3) {
				state = 4;
				continue;
			}
			if (current.getType() == 1 && state == 2) {
				state = 3;
					continue;
			}
			if (current.getType() == 1 && state == 1) {
				state = 2;
				continue;
			}
			if (current.getType() == 0) {
				state = 1;
				continue;
			}
			state = 0;
		}

		// Reached only with a random generator set. The choice is uniform over all candidates
		// collected in the full turn.
		return (StepInfo) (candidatesList.get(random.nextInt(candidatesList.size())));
	}
	
	/**
	 * Builds a new list of <code>FaceEdge</code>s for the face, starting
	 * at the given candidate. Sequences of edges are merged into single
	 * sides and the end points of the sides are aligned by constraints.
	 * @param candidate        The candidate to expand.
	 * @param facesEdges 	   list of the FaceEdges of the face.
	 * @return                 The new facesEdges <code>YList</code>.
	 */
	YList expandCandidate(StepInfo candidate, YList facesEdges) {
		
		int state = candidate.getState();
		FaceEdge first = candidate.getFirst();
		FaceEdge second = candidate.getSecond();
	
		// Rotate the list until the candidate is its last element.
		while (facesEdges.last() != first)
			facesEdges.add(facesEdges.pop());
				
		Coordinate firstPoint, secondPoint, rootPoint;
		Coordinate rootStart = null;
		FaceEdge current, previous, next;
		Direction2 direction = null;
		YList expandedList = new YList();
		int prevLeftType = -1;
		secondPoint = null;
		rootPoint = null;
		previous = null;
		
		// The first point...
		firstPoint = new Coordinate();
		// For a state-0 candidate only its own start is used. Otherwise the end of the preceding
		// edge is merged into the same corner point.
		if(state != 0){
			firstPoint.addSlots(second.getEnd().getSlots());
		}
		firstPoint.addSlots(first.getStart().getSlots());

		current = null;
		// Each pass consumes edges while the automaton changes state. It stops at the first
		// interior edge (state -1) or at the first edge that leaves the state unchanged.
		while (current != first) {
			
			state = 0;
			Coordinate segmentStart = null;
			// consume FaceEdges as long as the state changes
			while (true) {
				previous = current;
				current = (FaceEdge) facesEdges.elementAt(0);
				facesEdges.pop();

				// remember the start of this segment
				if(segmentStart == null){
					segmentStart = current.getStart();
				}
				
				// ...current FaceEdge is an interior one
				if (current.getNodeType() == 2) {
					state = -1;
					break;
				}
				int oldState = state;
				if (state == 0 && current.getType() == 0) {
					state = 1;
				} else if (state == 1 && current.getType() == 1) {
					// ...store the current point
					firstPoint.addSlots(current.getStart().getSlots());
					state = 2;
				} else if (state == 2 && current.getType() == 1) {
					state = 3;
				} else if (state == 3 && current.getType() == 0) {
					// ...store the current point
					firstPoint.addSlots(current.getStart().getSlots());
					state = 0;
				}
				if (oldState == state) {
					break;
				}
			}

			// The first corner is kept as the root so the final side can close the cycle back to
			// it.
			if (rootPoint == null) {
				rootPoint = firstPoint;
				rootStart = segmentStart;
			} else {
					// A side is emitted only once both of its corners are known. The type stored
					// for it is the one recorded by the previous pass.
					expandedList.add(new FaceEdge(secondPoint, firstPoint,
						prevLeftType, direction, 2));

					// assign correct directions if an adjacent vertex needs it
					if (segmentStart != current.getStart())
						assignDirections(direction, secondPoint, segmentStart);

			}

			secondPoint = firstPoint;

			// allocate a new Point
			firstPoint = new Coordinate();

			// check the state
			if (state == -1) {
				firstPoint.addSlots(current.getStart().getSlots());
				direction = current.getDirection();
				prevLeftType = current.getType();
			} else if (state == 2) {
				firstPoint.addSlots(previous.getEnd().getSlots());
				firstPoint.addSlots(current.getStart().getSlots());
				direction = current.getDirection();
				prevLeftType = 0;
			} else if (state == 3) {
				// In state 3 one more edge is taken. If it is type 0, it and the current edge
				// share a corner. Otherwise a reserved side in the opposite direction is emitted
				// first, producing a double border between the two.
				firstPoint.addSlots(current.getEnd().getSlots());
				next = (FaceEdge) facesEdges.elementAt(0);
				facesEdges.pop();
				if (next.getType() == 0) {
					firstPoint.addSlots(next.getStart().getSlots());
					prevLeftType = 1;
					direction = next.getDirection();
					// set current to next
					current = next;
				} else {
					// double border between these two
					prevLeftType = 1;
					direction = current.getDirection();
					Direction2 secondDirection = direction.opposite();
					expandedList.add(new FaceEdge(secondPoint, firstPoint, 1,
							secondDirection, 2));

					secondPoint = firstPoint;
					firstPoint = new Coordinate();
					firstPoint.addSlots(current.getStart().getSlots());
					next = (FaceEdge) facesEdges.elementAt(0);
					facesEdges.pop();
					firstPoint.addSlots(next.getStart().getSlots());
					// don't forget to set current
					current = next;
				}
			} else
				throw new RuntimeException("Consistency error: State == " +
					state);
		}

		// last edge...
		expandedList.add(new FaceEdge(secondPoint, rootPoint,
			prevLeftType, direction, 2));
		// assign correct directions if an adjacent vertex needs it
		assignDirections(direction, secondPoint, rootStart);

		return expandedList;
	}
	
	/**
	 * Adds the constraints between two points depending on the opposite
	 * of the given direction. Nothing is done if the direction is null.
	 * @param direction         The <code>Direction2</code> which determines the 
	 * 							constraints.
	 * @param firstEndPoint     The <code>Coordinate</code> the first end point.
	 * @param secondEndPoint    The <code>Coordinate</code> the second end point.
	 */
	private void assignDirections(Direction2 direction,
			Coordinate firstEndPoint, Coordinate secondEndPoint) {
		
		// A null direction occurs when the closing side is built before any direction was
		// recorded; no constraint is added then.
		if (direction == null){
			return;
		}
		
		Direction2 reverse = direction.opposite(); 
		
		
		// The constraints follow the reverse of the side's direction. A direction that includes
		// two compass points adds one constraint on each axis, each with minimum distance 1.
		if (reverse.includes(Direction2.EAST)) {
			Coordinate.addConstraint(horizontalAxis, firstEndPoint, secondEndPoint, 1);
		}
		
		if (reverse.includes(Direction2.WEST)) {
			Coordinate.addConstraint(horizontalAxis, secondEndPoint, firstEndPoint, 1);
		}

		if (reverse.includes(Direction2.NORTH)) {
			Coordinate.addConstraint(verticalAxis, secondEndPoint, firstEndPoint, 1);
		}
		
		if (reverse.includes(Direction2.SOUTH)) {
			Coordinate.addConstraint(verticalAxis, firstEndPoint, secondEndPoint, 1);
		}

	}
	

	/**
	 * This method applies the rules in the <code>rules</code> list.
	 * If <code>allowRandom</code> is true, the rules are applied in random
	 * order when a random generator is set and it decides so, otherwise the
	 * first matching rule is applied. If <code>allowRandom</code> is false,
	 * the rules are applied greedily.
	 * If the resulting face has 4 unreserved sides, its opposite sides are
	 * aligned.
	 * @param facesEdges     The facesEdges list on which these rules will be applied.
	 * @param rules      	 The list of compaction rules.
	 * @param allowRandom	 Whether this method may apply the rules randomly.
	 */
	private void applyRules(YList facesEdges, YList rules, boolean allowRandom) {

		// flag indicating if a random generator is set
		boolean randomEnabled = random != null;
		
		if (allowRandom) {
			if (randomEnabled && random.nextBoolean()) {
				applyRandomRule(facesEdges, rules);
			} else {
				applyFirstMatch(facesEdges, rules);
			}
		} else {
			applyRulesGreedily(facesEdges, rules);
		}
		
		
		// Only faces reduced to exactly four sides are aligned. Any other size returns with no
		// further constraints.
		if (facesEdges.size() != 4) {
		return;
		}
		
		FaceEdge sides[] = new FaceEdge[4];

		sides[0] = (FaceEdge) facesEdges.elementAt(0);
		sides[1] = (FaceEdge) facesEdges.elementAt(1);
		sides[2] = (FaceEdge) facesEdges.elementAt(2);
		sides[3] = (FaceEdge) facesEdges.elementAt(3);

		// If there are reserved sides, the 4-Face cannot be made into
		// a rectangle
		if (sides[0].getType() != 0) {
		return;
		}
		if (sides[1].getType() != 0) {
		return;
		}
		if (sides[2].getType() != 0) {
		return;
		}
		if (sides[3].getType() != 0) {
		return;
		}
		
		// find the side pointing east
		int i = 0;
		// If no side includes EAST, i ends at 4 and the index below is out of bounds. A four-sided
		// face is expected to always have one.
		while (i < 4 && !sides[i].getDirection().includes(Direction2.EAST))
		i++;

		// Indices wrap around the four sides. For i = 3, side (i + 1) % 4 is 0 and side (i + 3) %
		// 4 is 2. The start of the side after the east side is held on the vertical axis against
		// the east side's end, and the end of the side before it on the horizontal axis against
		// its start.
		Coordinate.addConstraint(verticalAxis, sides[(i + 1) % 4].getStart(), sides[i].getEnd(),
			1);
		Coordinate.addConstraint(horizontalAxis, sides[(i + 3) % 4].getEnd(), sides[i].getStart(),
			1);

	}


	/**
	 * Picks a random rule and tries it at every rotation of the list. A failed rule is marked as
	 * used and another unused one is drawn; the method returns once every rule has failed at every
	 * rotation. A success clears all marks and draws a fresh random rule, because the list has
	 * changed.
	 */
	private void applyRandomRule(YList facesEdges, YList rules) {
		CompactionRule ruleList[] = new CompactionRule[rules.size()];
	
		// Transform rules list to array
		int index = 0;
		for (ListCell p = rules.firstCell(); p != null; p = p.succ()) {
			ruleList[index++] = (CompactionRule) p.getInfo();
		}
	
		int attempts = 0;
		int facesEdgesSize = facesEdges.size();
	
		// Choose a random rule
		index = random.nextInt(ruleList.length);
	
		// Stores which rules have already been tried without success.
		boolean usedRules[] = new boolean[ruleList.length];
		int nUsedRules = 0;
		CompactionRule currentRule = ruleList[index];
	
		// facesEdgesSize is read again after every success, because rules change the list length.
		// Fewer than facesEdgesSize failed rotations in a row means some position has not been
		// tried yet.
		while (attempts < facesEdgesSize) {
			// Check whether the current rule is applicable
			if (!currentRule.tryApply(facesEdges)) {
				// Shift queue left
				facesEdges.add(facesEdges.pop());
		
				attempts++;
				// Try the current rule on all rotations first
				if (attempts != facesEdgesSize)
					continue;
		
				usedRules[index] = true;
				nUsedRules++;
				if (nUsedRules >= ruleList.length) {
					// All rules have been tried
					return;
				}
				// Choose a random rule, which has not been tried yet
				attempts = 0;
				facesEdgesSize = facesEdges.size();
		
				index = 0;
				// Holds exactly the indices not yet marked. nUsedRules is below ruleList.length
				// here, so the array is never empty.
				int[] usableRuleIndices = new int[ruleList.length - nUsedRules];
				int usableRulesCount = 0;
				for (int i = 0; i < ruleList.length; i++) {
					if (usedRules[i] == true) {
						continue;
					}
					usableRuleIndices[usableRulesCount++] = i;
				}
				index = usableRuleIndices[
					random.nextInt(usableRuleIndices.length)];
		
				currentRule = ruleList[index];
			} else {
				// Reset whole loop, i.e. next rule is chosen
				// randomly now
				attempts = 0;
				facesEdgesSize = facesEdges.size();
				index = random.nextInt(ruleList.length);
				currentRule = ruleList[index];
		
				// Reset array storing which rules have already been tried
				usedRules = new boolean[ruleList.length];
				nUsedRules = 0;
			}
		}
	}

	/**
	 * Applies the first matching rule of the <code>rules</code> list
	 * repeatedly until none of them is applicable.
	 * If no rule is applicable, the list is rotated by one element.
	 * @param facesEdges     The <code>YList</code> containing the reduced 
	 * 						 edges to which the rules are to be applied. 
	 * @param rules  		 The <code>YList</code> of <code>CompactionRule</code>s.
	 */
	private void applyFirstMatch(YList facesEdges, 
								 YList rules) {
		// Same rotation scheme as applyRandomRule, but in the fixed order of the rule list. The
		// first rule that applies wins, and the scan restarts after every success. The method ends
		// after one full turn with no success.
		int attempts = 0;
		int facesEdgesSize = facesEdges.size();
	
		while (attempts < facesEdgesSize) {
	
			// Try to apply some rule otherwise continue
			boolean ruled = false;
			for (ICursor rulesCursor = rules.cursor(); rulesCursor.ok() && !ruled;
				rulesCursor.next()) {
			  CompactionRule compactionRule = (CompactionRule) rulesCursor.current();
			  ruled = compactionRule.tryApply(facesEdges);
			}
	
			if (ruled) {
				// Reset whole loop, i.e. first applicable rule is
				// applied again
				attempts = 0;
				facesEdgesSize = facesEdges.size();
			} else {
				// Shift facesEdges-Queue left
				facesEdges.add(facesEdges.pop());
				attempts++;
			}
		
		}
	}

	/**
	 * Applies the rules greedily to the <code>facesEdges</code>
	 * list of <code>FaceEdge</code> instances.
	 * In each step all matches of all rules are collected and the
	 * matches with the minimal cost are applied.
	 * This is repeated until no rule matches anymore.
	 * @param facesEdges     The <code>YList</code> containing the reduced
	 * 						 edges to which the rules are to be applied.
	 * @param rules          The <code>YList</code> of <code>CompactionRule</code>s.
	 */
	private void applyRulesGreedily(YList facesEdges,
		YList rules) {
	
		// Flat set of all rule matches
		ArrayList matches = new ArrayList();
	
		while (true) {
			matches.clear();
			
			// ...collect the matches of all rules
			for (ICursor rulesCursor = rules.cursor();rulesCursor.ok(); 
				rulesCursor.next()) {
				final CompactionRule p =
				(CompactionRule) rulesCursor.current();
				// findMatches rotates the list through a full turn and returns it to its prior
				// order, so every rule sees the same arrangement.
				matches.addAll(p.findMatches(facesEdges));
			}

			// Find the matches with minimal cost
			double minCost = Double.MAX_VALUE;
			ArrayList selected = new ArrayList();
			
			for (Iterator it = matches.iterator(); it.hasNext();) {
			  RuleMatch match = (RuleMatch) it.next();
			  // Keeps every match tied at the lowest cost. With costs 3, 2, 2, 5 both matches of
			  // cost 2 are selected.
			  if (minCost > match.cost) {
				minCost = match.cost;
				selected.clear();
				selected.add(match);
			  }else if (minCost == match.cost) {
				selected.add(match);
			  }
			}
			
			// ...apply all selected matches in sequence
			if (!selected.isEmpty()) {
				// Matches are found before any is applied. A match whose edges were already used
				// by an earlier one in this batch is skipped by applyIfFree, so overlapping
				// matches never both apply.
				for (int k = 0; k < selected.size(); k++) {
				  ((RuleMatch) selected.get(k)).applyIfFree(facesEdges);
				}
			}
			
			// If no rules found matches, stop
			if(matches.isEmpty()){
				return;
			}
		
				
		}
	
	}

	/**
	 * Returns the predecessor of a cell or the last cell of the list if
	 * the cell has no predecessor, i.e. the list is treated as circular.
	 * @param cell         The <code>ListCell</code> to get its predecessor
	 * 					   cell.
	 * @param list         The <code>YList</code> containing the cell.
	 * @return A <code>ListCell</code> 
	 * 						  representing the predecessor of the provided
	 * 						  <code>cell</code> in the provided <code>list</code>.
	 */
	static final ListCell predecessorCell(ListCell cell, YList list) {
	  // Wraps from the first cell to the last so that patterns can span the end of the list.
	  ListCell result = cell.pred();
	  if (result == null) {
		result = list.lastCell();
	  }
	  return result;
	}


	/**
	 * Rule 1001.
	 * Dispatches the 1001 pattern to the <code>Rule1001B</code> or
	 * <code>Rule1001A</code> rule.
	 */
	static class Rule1001Dispatcher extends CompactionRule {

		private Rule1001B ruleB;
		private Rule1001A ruleA;
		private final FaceCompactor owner;

		/**
		 * Initializes 1001A and 1001B rules.
		 */
		public Rule1001Dispatcher(FaceCompactor owner) {
			this.owner = owner;
			ruleB = new Rule1001B(owner);
			ruleA = new Rule1001A(owner);
		}

		/**
		 * Determines to which of the 1001A and 1001B rules the list is
		 * dispatched and applies this rule.
		 */
		@Override
		public boolean tryApply(YList facesEdges) {

			// Unlike the rules it dispatches to, this check needs at least six sides.
			if (facesEdges.size() < 6) {
				return false;
			}

			ListCell tailCell = facesEdges.lastCell();// tail
			FaceEdge tail = (FaceEdge) tailCell.getInfo();

			ListCell upCell = tailCell.pred(); // up
			FaceEdge up = (FaceEdge) upCell.getInfo();

			ListCell rightCell = upCell.pred();
			FaceEdge right = (FaceEdge) rightCell.getInfo();

			FaceEdge nextNeighbor = (FaceEdge) rightCell.pred().getInfo();

			// Matches the four last sides of types 1, 0, 0, 1 with node types 2, 1, 1, 2. Only
			// then is one of the two variants chosen.
			if (!(nextNeighbor.getType() == 1 && right.getType() == 0
				&& up.getType() == 0 && tail.getType() == 1
				&& nextNeighbor.getNodeType() == 2
				&& right.getNodeType() == 1
				&& up.getNodeType() == 1 && tail.getNodeType() == 2)) {
			return false;
			}

			// The target flag of the tail is checked before the source flag of the fourth-to-last
			// side, so Rule1001B wins when both are set.
			if(tail.isTargetParallel()){
				return ruleB.tryApply(facesEdges);
			}
			
			if(nextNeighbor.isSourceParallel()){
				return ruleA.tryApply(facesEdges);
			}
	
			
			// A match with neither parallel flag set stops with this exception instead of
			// returning false.
			throw new RuntimeException("Cannot dispatch 1001 rule in KanCompactor !");

		}
	}


	/**
	 * Rule 1001, first variant. The last four sides are replaced by one new side followed by the
	 * tail again. The constraint compares the end of the fourth-to-last side with the tail's start
	 * across the up side's direction.
	 */
	static class Rule1001A extends CompactionRule {
		private final FaceCompactor owner;

		Rule1001A(FaceCompactor owner) {
			this.owner = owner;
		}

		/**
		 * Transforms the 1001 pattern at the end of the list.
		 * The four last FaceEdges are replaced by a new side and the
		 * last FaceEdge.
		 */
		@Override
		public boolean tryApply(YList facesEdges) {
	
			if (facesEdges.size() < 4) {
				return false;
			}
	
			ListCell tailCell = facesEdges.lastCell();// tail
			FaceEdge tail = (FaceEdge) tailCell.getInfo();

			ListCell upCell = tailCell.pred(); // up
			FaceEdge up = (FaceEdge) upCell.getInfo();

			ListCell rightCell = upCell.pred();
			FaceEdge right = (FaceEdge) rightCell.getInfo();
	
			// With exactly four sides, this cell wraps to the first one. Fewer than four returns
			// false above, because the pred chain would end in null.
			FaceEdge nextNeighbor = (FaceEdge) rightCell.pred().getInfo();
	
			if (!(nextNeighbor.getType() == 1 && right.getType() == 0
					&& up.getType() == 0 && tail.getType() == 1)) {
				return false;
			}
			
			if (!(nextNeighbor.getNodeType() == 2
				&& right.getNodeType() == 1
				&& up.getNodeType() == 1 && tail.getNodeType() == 2)) {
				return false;
			}
	
	
			// remove and replace border
			facesEdges.popLast();
			facesEdges.popLast();
			facesEdges.popLast();
			facesEdges.popLast();
			facesEdges.add(new FaceEdge(nextNeighbor.getEnd(), up.getStart(), 0, up
					.getDirection(), 2));
			// add holdover
			facesEdges.add(tail);
	
			// change alignment of this patch
	
			Coordinate tailC = nextNeighbor.getEnd();
			Coordinate fncC = tail.getStart();
	
			if (up.getDirection().includes(Direction2.NORTH)) {
				Coordinate.addConstraint(owner.horizontalAxis, fncC, tailC, 1);
				return true;
			}
			if (up.getDirection().includes(Direction2.SOUTH)) {
				Coordinate.addConstraint(owner.horizontalAxis, tailC, fncC, 1);
				return true;
			}

			if (up.getDirection().includes(Direction2.WEST)) {
			    Coordinate.addConstraint(owner.verticalAxis, tailC, fncC, 1);
			    return true;
		    }

			if (up.getDirection().includes(Direction2.EAST)) {
				Coordinate.addConstraint(owner.verticalAxis, fncC, tailC, 1);
			}
	
			return true;
		}
	}
	
	
	/**
	 * Rule 1001, second variant. The last three sides are replaced by one side from the start of
	 * the fourth-to-last side to the tail's start. The constraint directions are the reverse of
	 * Rule1001A's.
	 */
	static class Rule1001B extends CompactionRule {

		private final FaceCompactor owner;

		Rule1001B(FaceCompactor owner) {
			this.owner = owner;
		}

		/**
		 * Transforms the 1001 pattern at the end of the list.
		 * The three last FaceEdges are replaced by a new side.
		 */
		@Override
		public boolean tryApply(YList facesEdges) {
	
			if (facesEdges.size() < 4) {
				return false;
			}
	
			ListCell tailCell = facesEdges.lastCell();
			FaceEdge	tail = (FaceEdge) tailCell.getInfo();

			ListCell upCell = tailCell.pred();
			FaceEdge	up = (FaceEdge) upCell.getInfo();

			ListCell rightCell = upCell.pred();
			FaceEdge	right = (FaceEdge) rightCell.getInfo();
	
			FaceEdge nextNeighbor = (FaceEdge) rightCell.pred().getInfo();
	
			if (!(nextNeighbor.getType() == 1 && right.getType() == 0
				&& up.getType() == 0 && tail.getType() == 1)) {
				return false;
			}
	
			if (!(nextNeighbor.getNodeType() == 2
				&& right.getNodeType() == 1
				&& up.getNodeType() == 1 && tail.getNodeType() == 2)) {
				return false;
			}
	
			// remove and replace border
			facesEdges.popLast();
			facesEdges.popLast();
			facesEdges.popLast();
			facesEdges.add(new FaceEdge(nextNeighbor.getStart(), tail.getStart(), 0, tail
										.getDirection(), 2));
			// change alignment of this patch
	
			Coordinate tailC = nextNeighbor.getEnd();
			Coordinate fncC = tail.getStart();
	
			if (up.getDirection().includes(Direction2.NORTH)) {
				Coordinate.addConstraint(owner.horizontalAxis, tailC, fncC, 1);
				return true;
			}
			if (up.getDirection().includes(Direction2.SOUTH)) {
				Coordinate.addConstraint(owner.horizontalAxis, fncC, tailC, 1);
				return true;
			}

			if (up.getDirection().includes(Direction2.WEST)) {
				Coordinate.addConstraint(owner.verticalAxis, fncC, tailC, 1);
				return true;
			}

			if (up.getDirection().includes(Direction2.EAST)) {
				Coordinate.addConstraint(owner.verticalAxis, tailC, fncC, 1);
			}
	
			return true;
		}
	}
	
	
	/**
	 * Rule 1000.
	 * The four last FaceEdges are replaced by a new side and the
	 * last FaceEdge.
	 */
	static class Rule1000 extends CompactionRule {

	  private final FaceCompactor owner;
		
	  @Override
	  public boolean tryApply(YList facesEdges) {
			
			if (facesEdges.size() < 4) {
					return false;
			}
	
			ListCell tailCell = facesEdges.lastCell();// tail
			FaceEdge tail = (FaceEdge) tailCell.getInfo();

			ListCell upCell = tailCell.pred(); // up
			FaceEdge up = (FaceEdge) upCell.getInfo();

			ListCell rightCell = upCell.pred();
			FaceEdge right = (FaceEdge) rightCell.getInfo();
	
			FaceEdge nextNeighbor = (FaceEdge) rightCell.pred()
								.getInfo();
	
			if (!(nextNeighbor.getType() == 1 && right.getType() == 0
					&& up.getType() == 0 && tail.getType() == 0)) {
				return false;
			}
	
			if (!(nextNeighbor.getNodeType() == 2
				&& right.getNodeType() == 1
				&& up.getNodeType() == 1)) {
				return false;
			}
	
			// remove and replace border
			facesEdges.popLast();
			facesEdges.popLast();
			facesEdges.popLast();
			facesEdges.popLast();
			facesEdges.add(new FaceEdge(nextNeighbor.getEnd(), up.getStart(), 0, up
					.getDirection(), 2));
			// add holdover
			facesEdges.add(tail);
	
			// change alignment of this patch
			Coordinate tailC, fncC;
			tailC = nextNeighbor.getEnd();
			fncC = tail.getStart();

			if (nextNeighbor.getDirection().includes(Direction2.NORTH)) {
			Coordinate.addConstraint(owner.horizontalAxis, tailC, fncC, 1);
				return true;
			}
			if (nextNeighbor.getDirection().includes(Direction2.SOUTH)) {
			Coordinate.addConstraint(owner.horizontalAxis, fncC, tailC, 1);
				return true;
			}

			if (nextNeighbor.getDirection().includes(Direction2.WEST)) {
			Coordinate.addConstraint(owner.verticalAxis, fncC, tailC, 1);
				return true;
			}

			if (nextNeighbor.getDirection().includes(Direction2.EAST)) {
			Coordinate.addConstraint(owner.verticalAxis, tailC, fncC, 1);
			}
			return true;
		}

		  Rule1000(FaceCompactor owner) {
		    this.owner=owner;
		  }
	}
	
	
	/**
	 * Rule 0001.
	 * The three last FaceEdges are replaced by a new side.
	 */
	static class Rule0001 extends CompactionRule {

	  private final FaceCompactor owner;
		
		@Override
		public boolean tryApply(YList facesEdges) {
	
			if (facesEdges.size() < 4) {
				return false;
			}
	
			ListCell tailCell = facesEdges.lastCell();// tail
			FaceEdge	tail = (FaceEdge) tailCell.getInfo();

			ListCell upCell = tailCell.pred(); // up
			FaceEdge	up = (FaceEdge) upCell.getInfo();

			ListCell rightCell = upCell.pred();
			FaceEdge	right = (FaceEdge) rightCell.getInfo();

			FaceEdge nextNeighbor = (FaceEdge) rightCell.pred()
								.getInfo();
	
			if (!(nextNeighbor.getType() == 0 && right.getType() == 0
						&& up.getType() == 0 && tail.getType() == 1)) {
				return false;
			}
	
			if (!(	tail.getNodeType() == 2
				&& right.getNodeType() == 1
				&& up.getNodeType() == 1)) {
				return false;
			}
			// remove and replace border
			facesEdges.popLast();
			facesEdges.popLast();
			facesEdges.popLast();
			facesEdges.add(new FaceEdge(nextNeighbor.getStart(), tail.getStart(), 0, tail
						.getDirection(), 2));
		
			// change alignment of this patch
			Coordinate tailC, fncC;
			tailC = nextNeighbor.getEnd();
			fncC = tail.getStart();

			if (up.getDirection().includes(Direction2.NORTH)) {
				Coordinate.addConstraint(owner.horizontalAxis, tailC, fncC, 1);
				return true;
			}
			if (up.getDirection().includes(Direction2.SOUTH)) {
				Coordinate.addConstraint(owner.horizontalAxis, fncC, tailC, 1);
				return true;
			}

			if (up.getDirection().includes(Direction2.WEST)) {
				Coordinate.addConstraint(owner.verticalAxis, fncC, tailC, 1);
				return true;
			}

			if (up.getDirection().includes(Direction2.EAST)) {
				Coordinate.addConstraint(owner.verticalAxis, tailC, fncC, 1);
			}
				return true;
			}

		Rule0001(FaceCompactor owner) {
	    this.owner=owner;
	  }
	}
	
	
	/**
	 * Data Structure for information of a pattern.
	 */
	static class StepInfo {
	  private final FaceEdge first, second;
		private final int state;

		StepInfo(FaceEdge first, FaceEdge second, int state) {
		   this.first = first;
		   this.second = second;
		   this.state = state;
		}

		public FaceEdge getFirst(){
			return first;
		}
		
		public FaceEdge getSecond(){
			return second;
		}
		
		public int getState(){
			return state;
		}
	}
	
	/**
	 * Data Structure for information of matched rules
	 */
	static class RuleMatch {

		/**
		 * Field names are shifted against the list. first is the edge of the anchor cell, and
		 * second, third and fourth are its first, second and third predecessors.
		 */
		final FaceEdge first, second, third, fourth;

		final ListCell cell;
		
		final double cost;
		
		private final CompactionRule rule;

		RuleMatch(final FaceEdge first, final FaceEdge second,
				  final FaceEdge third, final FaceEdge fourth,
				  final ListCell cell, final CompactionRule rule) {
			this.first = first;
			this.second = second;
			this.third = third;
			this.fourth = fourth;
			this.cell = cell;
			this.rule = rule;
			// The cost is the combined length of the two middle sides. For lengths 2 and 3 the
			// cost is 5.
			this.cost = second.getLength() + third.getLength();
		}

		/**
		 * Applies this rule if all of its facesEdges are free.
		 * @param facesEdges a list of edges of a face.
		 */
		void applyIfFree(final YList facesEdges) {
			// The anchor edge must be free as well, even though apply only adjusts its length and
			// does not reserve it.
			if (first.free && second.free && third.free && fourth.free) {
				rule.apply(this, facesEdges);
			}
		}
	}

	/**
	 * Base class for face compaction rules.
	 */
	abstract static class CompactionRule {

		/**
		 * Tries to apply a rule and returns true, if it was applied. 
		 * @param facesEdges a list of edges of a face.
		 * @return true if the rule was applied to the edges. 
		 */
		abstract public boolean tryApply(final YList facesEdges);

		/**
		 * The base class matches nothing, so findMatches finds nothing for rules that do not
		 * override this.
		 */
		boolean matchesPattern(FaceEdge first, FaceEdge second, FaceEdge third) {
			return false;
		}

		/**
		 * Creates a match of this rule and the given edges or returns null
		 * if the edges do not match the pattern of this rule.
		 */
		RuleMatch createMatch(ListCell cell, FaceEdge first, FaceEdge second,
				FaceEdge third) {
			if (!this.matchesPattern(first, second, third)) {
				return null;
			}
			FaceEdge fourth = (FaceEdge) cell.getInfo();
			// Arguments are reordered so that the anchor cell's edge becomes match.first.
			return new RuleMatch(fourth, first, second, third, cell, this);
		}
		
		/**
		 * Finds all matches of this rule in the list of edges of a face.
		 * @param facesEdges List of edges of a face.
		 * @return List of matches.
		 */
		List<Object> findMatches(final YList facesEdges) {
			List matches = new ArrayList();
			if (facesEdges.size() < 4) {
				return matches;
			}
			// Each step takes the three predecessors of the last cell, then moves the last cell to
			// the front. After size steps every cell has been the anchor once and the list is back
			// in its original order. The list must hold at least four cells for the three
			// predecessors to exist.
			for (int i = 0; i < facesEdges.size(); i++) {
				ListCell cell = facesEdges.lastCell().pred();
				FaceEdge first = (FaceEdge) cell.getInfo();
				cell = cell.pred();
				FaceEdge second = (FaceEdge) cell.getInfo();
				cell = cell.pred();
				FaceEdge third = (FaceEdge) cell.getInfo();
				final RuleMatch match = this.createMatch(facesEdges.lastCell(), 
														 first,
														 second,
														 third);
				if (match != null) {
					matches.add(match);
				}
				ListCell p = facesEdges.lastCell();
				facesEdges.removeCell(p);
				facesEdges.addFirstCell(p);
			}
			return matches;
		}

		/**
		 * Applies this rule to the edges.
		 * @param match Match of this rule.
		 * @param facesEdges List of edges of a face.
		 */
		void apply(final RuleMatch match, YList facesEdges) {
		}

	}
	
	
	/**
	 * Rule 001.
	 */
	static class Rule001 extends CompactionRule {

	  private final FaceCompactor owner;
		
		@Override
		boolean matchesPattern(FaceEdge first, FaceEdge second, FaceEdge third) {
			return (third.getType() == 1 && second.getType() == 0 && first.getType() == 0);
		}

		@Override
		public boolean tryApply(YList facesEdges) {
	
			if (facesEdges.size() < 4) {
				return false;
			}
	
			ListCell tailCell = facesEdges.lastCell();// tail
			FaceEdge	tail = (FaceEdge) tailCell.getInfo();

			ListCell upCell = tailCell.pred(); // up
			FaceEdge	up = (FaceEdge) upCell.getInfo();

			ListCell rightCell = upCell.pred();
			FaceEdge	right = (FaceEdge) rightCell.getInfo();

			FaceEdge nextNeighbor = (FaceEdge) rightCell.pred().getInfo();
	
			// Any tail type is accepted; only the three sides before it are checked.
			if (!(nextNeighbor.getType() == 1 && right.getType() == 0
				&& up.getType() == 0)) {
				return false;
			}
	
			// remove and replace border
			facesEdges.popLast();
			facesEdges.popLast();
			facesEdges.popLast();
			facesEdges.popLast();
	
			facesEdges.add(new FaceEdge(nextNeighbor.getEnd(), up.getStart(), 0, up
					.getDirection(), 2));
			facesEdges.add(tail);
	
			// change alignment of this patch
			Coordinate tailC, qtrC, fncC, pennultiC;
			tailC = nextNeighbor.getEnd();
			qtrC = nextNeighbor.getStart();
			fncC = up.getStart();
			pennultiC = right.getStart();
	
			if (nextNeighbor.getDirection().includes(Direction2.NORTH)) {
				Coordinate.addConstraint(owner.horizontalAxis, pennultiC, tailC, 1);
				Coordinate.addConstraint(owner.verticalAxis, qtrC, fncC, 1);
				return true;
			}
			if (nextNeighbor.getDirection().includes(Direction2.SOUTH)) {
				Coordinate.addConstraint(owner.horizontalAxis, tailC, pennultiC, 1);
				Coordinate.addConstraint(owner.verticalAxis, fncC, qtrC, 1);
				return true;
			}
			if (nextNeighbor.getDirection().includes(Direction2.WEST)) {
				Coordinate.addConstraint(owner.verticalAxis, tailC, pennultiC, 1);
				Coordinate.addConstraint(owner.horizontalAxis, qtrC, fncC, 1);
				return true;
			}
			if (nextNeighbor.getDirection().includes(Direction2.EAST)) {
				Coordinate.addConstraint(owner.verticalAxis, pennultiC, tailC, 1);
				Coordinate.addConstraint(owner.horizontalAxis, fncC, qtrC, 1);
			}
	
			return true;
		}
		
	  Rule001(FaceCompactor owner) {
	    this.owner = owner;
	  }	

		@Override
		void apply(final RuleMatch match, final YList facesEdges) {
			// The anchor side is shortened by the length of the middle side. For lengths 7 and 3
			// it becomes 4.
			match.first.addLength(-match.third.getLength());
			
			final double cost =
			match.second.getLength() + match.fourth.getLength();
			// ...Step 1: create the new side
			FaceEdge newSide = new FaceEdge(match.fourth.getEnd(), 
											match.second.getStart(), 
											0,
											match.second.getDirection(), 
											2, 
											cost);
	
			// ...Step 2: put the new side into the list
			ListCell pred = predecessorCell(match.cell, facesEdges);
			pred.setInfo(newSide);

			// ...Step 3: remove the replaced cells
			pred = predecessorCell(pred, facesEdges);
			facesEdges.removeCell(pred);
			pred = predecessorCell(pred, facesEdges);
			facesEdges.removeCell(pred);
	
			// ...Step 4: mark the used edges
			match.second.free = false;
			match.third.free = false;
			match.fourth.free = false;
	
			// ...Step 5: add the alignment constraints
			Coordinate tailC, qtrC, fncC, pennultiC;
			tailC = match.fourth.getEnd();
			qtrC = match.fourth.getStart();
			fncC = match.second.getStart();
			pennultiC = match.third.getStart();
	
			if (match.fourth.getDirection().includes(Direction2.NORTH)) {
				Coordinate.addConstraint(owner.horizontalAxis, pennultiC, tailC, 1);
				Coordinate.addConstraint(owner.verticalAxis, qtrC, fncC, 1);
				return;
			}
			if (match.fourth.getDirection().includes(Direction2.SOUTH)) {
				Coordinate.addConstraint(owner.horizontalAxis, tailC, pennultiC, 1);
				Coordinate.addConstraint(owner.verticalAxis, fncC, qtrC, 1);
				return;
			}
			if (match.fourth.getDirection().includes(Direction2.WEST)) {
				Coordinate.addConstraint(owner.verticalAxis, tailC, pennultiC, 1);
				Coordinate.addConstraint(owner.horizontalAxis, qtrC, fncC, 1);
				return;
			}
			if (match.fourth.getDirection().includes(Direction2.EAST)) {
				Coordinate.addConstraint(owner.verticalAxis, pennultiC, tailC, 1);
				Coordinate.addConstraint(owner.horizontalAxis, fncC, qtrC, 1);
			}
		}
		
	
		/**
		 * Returns a string representation of this rule.
		 */
		@Override
		public String toString() {
		   return "001";
		}
	}

	/**
	 * Rule 100.
	 */
	static class Rule100 extends CompactionRule {

		private final FaceCompactor owner;

		@Override
		boolean matchesPattern(FaceEdge first, FaceEdge second, FaceEdge third) {
			return (third.getType() == 0 && second.getType() == 0 && first.getType() == 1);
		}

		/**
		 * Applies the 100 operation to the end of the list if it matches.
		 */
		@Override
		public boolean tryApply(YList facesEdges) {
			
			if (facesEdges.size() < 4) {
				return false;
			}
			
			ListCell tailCell = facesEdges.lastCell();
			// tail
			FaceEdge tail = (FaceEdge) tailCell.getInfo();

			ListCell upCell = tailCell.pred();
			// up
			FaceEdge up = (FaceEdge) upCell.getInfo();

			ListCell rightCell = upCell.pred();
			FaceEdge right = (FaceEdge) rightCell.getInfo();

			FaceEdge nextNeighbor = (FaceEdge) rightCell.pred()
																		.getInfo();
		
			if (matchesPattern(up,right,nextNeighbor))	{
			
				// remove and replace border
				facesEdges.popLast();
				facesEdges.popLast();
				facesEdges.popLast();
				facesEdges.popLast();

				facesEdges.add(new FaceEdge(nextNeighbor.getEnd(),
											up.getStart(),
											0,
											up.getDirection(),
											2));
				facesEdges.add(tail);

				// change alignment of this patch
				Coordinate tailC;
				Coordinate qtrC;
				Coordinate fncC;
				Coordinate pennultiC;
				
				tailC = nextNeighbor.getEnd();
				qtrC = nextNeighbor.getStart();
				pennultiC = right.getStart();
				fncC = up.getStart();

				if (nextNeighbor.getDirection().includes(Direction2.NORTH)) {
					Coordinate.addConstraint(owner.verticalAxis, qtrC, fncC, 1);
					Coordinate.addConstraint(owner.horizontalAxis, pennultiC, tailC, 1);
					return true;
				}
				if (nextNeighbor.getDirection().includes(Direction2.SOUTH)) {
					Coordinate.addConstraint(owner.verticalAxis, fncC, qtrC, 1);
					Coordinate.addConstraint(owner.horizontalAxis, tailC, pennultiC, 1);
					return true;
				}
				if (nextNeighbor.getDirection().includes(Direction2.WEST)) {
					Coordinate.addConstraint(owner.horizontalAxis, qtrC, fncC, 1);
					Coordinate.addConstraint(owner.verticalAxis, tailC, pennultiC, 1);
					return true;
				}
				if (nextNeighbor.getDirection().includes(Direction2.EAST)) {
					Coordinate.addConstraint(owner.horizontalAxis, fncC, qtrC, 1);
					Coordinate.addConstraint(owner.verticalAxis, pennultiC, tailC, 1);
				}
				return true;
			}
			return false;
		}
		
		
		
		
		@Override
		void apply(RuleMatch match, YList facesEdges) {
			// Unlike Rule001, the anchor side grows by the middle length. Lengths 7 and 3 give 10.
			match.first.addLength(match.third.getLength());
	
			// The cost is clamped at zero. Lengths 5 and 3 give 2, and 3 and 5 give 0.
			final double cost =
				Math.max(0,
					(match.fourth.getLength() - match.second.getLength()));
			// ...Step 1: create the new side
			FaceEdge newSide = new FaceEdge(match.fourth.getEnd(), 
				match.second.getStart(), 
				0,
				match.second.getDirection(), 
				2, 
				cost);
	
			// ...Step 2: put the new side into the list
			ListCell pred = predecessorCell(match.cell, facesEdges);
			pred.setInfo(newSide);
	
			// ...Step 3: remove the replaced cells
			pred = predecessorCell(pred, facesEdges);
			facesEdges.removeCell(pred);
			pred = predecessorCell(pred, facesEdges);
			facesEdges.removeCell(pred);
	
			// ...Step 4: mark the used edges
			match.second.free = false;
			match.third.free = false;
			match.fourth.free = false;
	
			// ...Step 5: add the alignment constraints
			Coordinate tailC, qtrC, fncC, pennultiC;
			tailC = match.fourth.getEnd();
			qtrC = match.fourth.getStart();
			pennultiC = match.third.getStart();
			fncC = match.second.getStart();
	
			Direction2 dir = match.fourth.getDirection();
			if (dir.includes(Direction2.NORTH)) {
				Coordinate.addConstraint(owner.verticalAxis, qtrC, fncC, 1);
				Coordinate.addConstraint(owner.horizontalAxis, pennultiC, tailC, 1);
				return;
			}
			if (dir.includes(Direction2.SOUTH)) {
				Coordinate.addConstraint(owner.verticalAxis, fncC, qtrC, 1);
				Coordinate.addConstraint(owner.horizontalAxis, tailC, pennultiC, 1);
				return;
			}
			if (dir.includes(Direction2.WEST)) {
				Coordinate.addConstraint(owner.horizontalAxis, qtrC, fncC, 1);
				Coordinate.addConstraint(owner.verticalAxis, tailC, pennultiC, 1);
				return;
			}
			if (dir.includes(Direction2.EAST)) {
				Coordinate.addConstraint(owner.horizontalAxis, fncC, qtrC, 1);
				Coordinate.addConstraint(owner.verticalAxis, pennultiC, tailC, 1);
			}
		}

		/**
			* Returns a string representation of this rule.
			*/
		@Override
		public String toString() {
		   return "100";
		}
		
	  Rule100(FaceCompactor owner) {
	    this.owner = owner;
		}
	}
	
	
	/**
	 * Rule 101.
	 */
	static class Rule101 extends CompactionRule {

		private final FaceCompactor owner;
		
		@Override
		boolean matchesPattern(FaceEdge first, FaceEdge second, FaceEdge third) {
			return (third.getType() == 1 && second.getType() == 0 && first.getType() == 1);
		}


		/**
		 * Applies the 101 operation to the end of the list if it matches.
		 */
		@Override
		public boolean tryApply(YList facesEdges) {
			
			if (facesEdges.size() < 4) {
				return false;
			}
			
			ListCell tailCell = facesEdges.lastCell();
			// tail
			FaceEdge tail = (FaceEdge) tailCell.getInfo();

			ListCell upCell = tailCell.pred();
			// up
			FaceEdge up = (FaceEdge) upCell.getInfo();
		
			ListCell rightCell = upCell.pred();
			FaceEdge right = (FaceEdge) rightCell.getInfo();

			FaceEdge nextNeighbor = (FaceEdge) rightCell.pred()
																		.getInfo();
		
			if (matchesPattern(up,right,nextNeighbor))	{
				// remove and replace border
				facesEdges.popLast();
				facesEdges.popLast();
				facesEdges.popLast();
				facesEdges.popLast();
				facesEdges.add(new FaceEdge(nextNeighbor.getEnd(), up.getStart(), 1, up
											.getDirection(), 2));
				facesEdges.add(tail);

				// change alignment of this patch
				Coordinate tailC;
				Coordinate qtrC;
				Coordinate fncC;
				Coordinate pennultiC;
				tailC = nextNeighbor.getEnd();
				qtrC = nextNeighbor.getStart();
				pennultiC = right.getStart();
				fncC = up.getStart();
				Direction2 dir = nextNeighbor.getDirection();

				if (dir.includes(Direction2.NORTH)) {
					Coordinate.addConstraint(owner.verticalAxis, qtrC, fncC, 1);
					Coordinate.addConstraint(owner.horizontalAxis, pennultiC, tailC, 1);
					return true;
				}
				if (dir.includes(Direction2.SOUTH)) {
					Coordinate.addConstraint(owner.verticalAxis, fncC, qtrC, 1);
					Coordinate.addConstraint(owner.horizontalAxis, tailC, pennultiC, 1);
					return true;
				}
				if (dir.includes(Direction2.WEST)) {
					Coordinate.addConstraint(owner.horizontalAxis, qtrC, fncC, 1);
					Coordinate.addConstraint(owner.verticalAxis, tailC, pennultiC, 1);
					return true;
				}
				if (dir.includes(Direction2.EAST)) {
					Coordinate.addConstraint(owner.horizontalAxis, fncC, qtrC, 1);
					Coordinate.addConstraint(owner.verticalAxis, pennultiC, tailC, 1);
				}
	
				return true;	
	    }
			return false;
		}
		
		@Override
		void apply(RuleMatch match, YList facesEdges) {
	
			match.first.addLength(match.third.getLength());
	
			final double cost =
					match.second.getLength() + match.fourth.getLength();
			// ...Step 1: create the new side
			FaceEdge newSide = new FaceEdge(match.fourth.getEnd(), 
				match.second.getStart(), 
				1,
				match.second.getDirection(), 
				2, 
				cost);
	
			// ...Step 2: put the new side into the list
			ListCell pred = predecessorCell(match.cell, facesEdges);
			pred.setInfo(newSide);
	
			// ...Step 3: remove the replaced cells
			pred = predecessorCell(pred, facesEdges);
			facesEdges.removeCell(pred);
			pred = predecessorCell(pred, facesEdges);
			facesEdges.removeCell(pred);
	
			// ...Step 4: mark the used edges
			match.second.free = false;
			match.third.free = false;
			match.fourth.free = false;
	
			// ...Step 5: add the alignment constraints
			Coordinate tailC, qtrC, fncC, pennultiC;
			tailC = match.fourth.getEnd();
			qtrC = match.fourth.getStart();
			pennultiC = match.third.getStart();
			fncC = match.second.getStart();
	
			Direction2 dir = match.fourth.getDirection();
			if (dir.includes(Direction2.NORTH)) {
				Coordinate.addConstraint(owner.verticalAxis, qtrC, fncC, 1);
				Coordinate.addConstraint(owner.horizontalAxis, pennultiC, tailC, 1);
				return;
			}
			if (dir.includes(Direction2.SOUTH)) {
				Coordinate.addConstraint(owner.verticalAxis, fncC, qtrC, 1);
				Coordinate.addConstraint(owner.horizontalAxis, tailC, pennultiC, 1);
				return;
			}
			if (dir.includes(Direction2.WEST)) {
				Coordinate.addConstraint(owner.horizontalAxis, qtrC, fncC, 1);
				Coordinate.addConstraint(owner.verticalAxis, tailC, pennultiC, 1);
				return;
			}
			if (dir.includes(Direction2.EAST)) {
				Coordinate.addConstraint(owner.horizontalAxis, fncC, qtrC, 1);
				Coordinate.addConstraint(owner.verticalAxis, pennultiC, tailC, 1);
			}
		}

		/**
			* Returns a string representation of this rule.
			*/
		@Override
		public String toString() {
		   return "101";
		}

	  Rule101(FaceCompactor owner) {
	    this.owner = owner;
		}
		
	
	}

}
