/*
 * Extends the flow layout so that bends inserted while routing cost 2 plus their edge's
 * accumulated bend count. That count is cached per edge index and computed recursively through the
 * edge's trees. Layout runs in two passes over one PlanarInformation: first with a DefaultSolver,
 * then, only if that succeeds, with a PlanarSolver. resetBendCounts must run before countBends,
 * because it sizes the cache from flowEdges.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Graph;

import java.util.Iterator;

/**
 * Extension of {@link OrthogonalFlowLayout} that caches the bend counts of flow edges.
 */
class BendCountingLayout extends OrthogonalFlowLayout {

	/**
	 * Cached bend counts, indexed by the edge index; -1 if not yet computed.
	 */
	int[] bendCounts;

	/**
	 * Standard empty constructor
	 */
	public BendCountingLayout() {
		super();
	}

	BendCountingLayout(FlowSettings s) {
		super(s);
	}

	/**
	 * @see #bendCounts
	 */
	@Override
	boolean resetBendCounts() {
		boolean result = super.resetBendCounts();
		// Reallocated on each reset so its length follows the current flowEdges array; every entry
		// starts at the -1 marker that countBends tests.
		bendCounts = new int[flowEdges.length];
		for (int i = 0; i < bendCounts.length; i++) {
			bendCounts[i] = -1;
		}
		return result;
	}

	/**
	 * Computes the bend count of an edge, including the bends of all edges in its trees.
	 */
	int countBends(FlowEdge e) {
		// Memoized: only the first call per edge walks its trees, and later calls return the
		// cached sum; a computed 0 is stored as 0, so it is cached too.
		if (bendCounts[e.getIndex()] == -1) {
			int bends = 0;
			if (e.getTrees() != null) {
				for (FlowTree tree : (Iterable<FlowTree>) (Iterable) e.getTrees()) {
					// Walks once around the tree from its first link until it returns to the tree.
					// It adds each link's bends and, for each element passed, that element's own
					// recursive count. Example: links with 1 and 2 bends around one edge whose
					// count is 3 give 1 + 3 + 2 = 6.
					FlowLink edge = tree.getFirstLink();
					FlowElement current = edge.opposite(tree);
					bends += edge.getBends();
					while (current != tree) {
						// The cast requires every element met on this walk, other than the tree
						// itself, to be a FlowEdge.
						bends += countBends((FlowEdge) current);
						edge = current.nextLink(edge);
						bends += edge.getBends();
						current = edge.opposite(current);
					}
				}
			}
			bendCounts[e.getIndex()] = bends;
		}
		return bendCounts[e.getIndex()];
	}

	/**
	 * @see #bendCounts
	 */
	@Override
	protected void addBends(FlowEdge e, int side, int face) {
		// Adds one bend per iteration at the end of the edge's path, for as long as needsBend
		// reports the face still needs one. Example: an edge whose cached count is 4 gets bends of
		// cost 6.
		while (e.needsBend(face)) {
			BendEntry el = (BendEntry) e.insertBend(e.getPath().getEnd(), side ^ 1, side);
			el.setCost(2 + countBends(e));
		}
	}

	/**
	 * Routes the flow around the face of the source edge, choosing for each tree the
	 * side with fewer bends.
	 */
	@Override
	protected boolean routeEdgePair(FlowEdge source, FlowEdge target, FlowLink emptyFlow) {
		// The face is identified by the source edge's index, and a tree whose index equals it ends
		// the routing.
		int face = source.getIndex();
		boolean done = false;
		int numOfEmptyFlows = 0;
		int[] a = new int[2];
		boolean[] isEmpty = new boolean[2];
		FlowEdge currentEdge = target;
		FlowTree previousTree = null;
		int previousTreeDirection = 0;
		sideLinks[0].clear();
		sideLinks[1].clear();
		pendingLinks.clear();
		pendingLinks.add(emptyFlow);

		int currentDirection = 0;
		boolean mixedFaces = false;
		boolean faceReached = false;
		// Each outer round handles one edge; the loop stops when the face's tree is reached, or
		// when both sides hit an edge touching the face first, and then false is returned.
		while (!done && numOfEmptyFlows < 2) {
			// Once true, mixedFaces stays true for the rest of the call, since it is ORed with its
			// previous value and with faceReached.
			mixedFaces = mixedFaces || faceReached || currentEdge.touchesFace(face);
			// Side 1 is always walked; side 0 is skipped when the edge has no first side.
			isEmpty[0] = !currentEdge.hasFirstSide();
			isEmpty[1] = false;
			a[0] = 0;
			a[1] = 0;
			FlowTree currentFirstTree = null;
			int firstTreeDirection = 0;
			if (!mixedFaces && currentEdge.needsBend(face)) {
				addBends(currentEdge, 1, face);
			}

			// walk along both sides
			int direction = 0;
			while (direction < 2) {
				if (!isEmpty[direction]) {
					FlowEdge attachEdge = currentEdge;
					int attachSide = direction;
					FlowElement currentPc;
					FlowLink pc;
					// On side 1 of an unmixed round after a previous tree, the walk starts at the
					// current edge itself through its opposite link, adding no bends for it.
					if (direction == 1 && !mixedFaces && previousTree != null) {
						currentPc = currentEdge;
						currentDirection = direction;
						pc = currentEdge.getLink(direction ^ 1);
					} else {
						pc = currentEdge.getLink(direction);
						currentPc = pc.opposite(currentEdge);
						// a[direction] sums the bends met on this side: the starting link, the
						// current edge's count, and every further edge and link walked.
						a[direction] += pc.getBends();
						a[direction] += countBends(currentEdge);
					}
					boolean skip = false;
					while (!skip && !isEmpty[direction]) {
						if (currentPc instanceof FlowTree) {
							FlowTree currentTree = (FlowTree) currentPc;
							skip = true;
							if (mixedFaces) {
								if (direction == 1 && !isEmpty[0]) {
									// connect on the side with fewer bends
									if (a[0] >= a[1]) {
										OrthogonalFlowLayout.connect(
											currentEdge,
											currentFirstTree,
											0,
											firstTreeDirection,
											a[0]);
										isEmpty[0] = true;
									} else {
										pc = currentFirstTree.nextLink(
											OrthogonalFlowLayout.connect(
												attachEdge,
												currentFirstTree,
												attachSide,
												firstTreeDirection ^ 1,
												a[1]));
										isEmpty[1] = true;
									}
								}
							} else if (direction == 1) {
								// Without mixed faces, if side 0 was empty or a[0] >= a[1], side 0
								// is only marked closed; otherwise side 1 is connected to the
								// first tree found and closed.
								if (isEmpty[0] || a[0] >= a[1]) {
									isEmpty[0] = true;
								} else {
									isEmpty[1] = true;
									pc = currentFirstTree.nextLink(
										OrthogonalFlowLayout.connect(
											attachEdge,
											currentFirstTree,
											attachSide,
											firstTreeDirection ^ 1,
											a[1]));
								}
							} else {
								pc = OrthogonalFlowLayout.connect(attachEdge, currentTree, attachSide, currentTree.sideOf(pc, direction ^ 1), a[0]);
							}
							// the found tree becomes the current tree
							currentFirstTree = currentTree;
							// This side later decides whether pending links go before or after the
							// tree's links, and becomes previousTreeDirection if the walk
							// continues.
							firstTreeDirection = currentTree.sideOf(pc, direction ^ 1);
						} else if (currentPc instanceof FlowEdge) {
							FlowEdge currentEdge2 = (FlowEdge) currentPc;
							a[direction] += countBends(currentEdge2);
							if (currentEdge2.touchesFace(face)) {
								// the face is reached on this side
								numOfEmptyFlows++;
								isEmpty[direction] = true;
								OrthogonalFlowLayout.connect(
									attachEdge,
									currentPc,
									attachSide,
									currentEdge2.sideOf(pc, 1 ^ currentDirection),
									a[direction]);
								a[direction] = 0;
								faceReached = true;
								skip = !isEmpty[0];
							} else {
								if (currentEdge2.isOnFace(face)) {
									currentDirection = currentEdge2.sideOf(pc, currentDirection ^ 1) ^ 1;
									if (currentEdge2.needsBend(face)) {
										addBends(currentEdge2, currentDirection, face);
									}
									if (!currentEdge2.getChildren().isEmpty()) {
										// start a new link at this edge
										FlowLink newLink = currentEdge2.createLink();
										attachSide = currentDirection;
										attachEdge = currentEdge2;
										a[direction] = 0;
										if (attachSide == 1) {
											currentEdge2.attachRight(newLink);
										} else {
											currentEdge2.attachLeft(newLink);
										}
										pc = newLink;
										sideLinks[direction].add(newLink);
										if (mixedFaces) {
											if (direction == 1 && !isEmpty[0]) {
												OrthogonalFlowLayout.connect(
													currentEdge,
													currentFirstTree,
													0,
													firstTreeDirection,
													a[0]);
											}
											if (!isEmpty[direction ^ 1]) {
												numOfEmptyFlows++;
											}
											isEmpty[direction ^ 1] = true;
										}
									}
								}
								// Steps past the element to the next link and the element beyond
								// it, adding that link's bends.
								pc = currentPc.nextLink(pc);
								currentPc = pc.opposite(currentPc);
								a[direction] += pc.getBends();
							}
						}
					}
				} 
				direction++;
			}

			if (numOfEmptyFlows < 2) {
				// setDirection is 1 exactly when side 0 ended closed.
				int setDirection = 0;
				if (isEmpty[0]) {
					setDirection = 1;
				}
				if (previousTree != null) {
					// The previous tree is reversed when its recorded side equals setDirection.
					// Its links are then inserted before the current edge's links for side 0, or
					// appended for side 1.
					if (previousTreeDirection == setDirection) {
						previousTree.reverse();
					}
					if (setDirection == 0) {
						currentEdge.getLinks().insertAllBefore(previousTree.getLinks());
					} else {
						currentEdge.getLinks().appendAll(previousTree.getLinks());
					}
				} else {
					if (setDirection == 0) {
						currentEdge.attachRight(emptyFlow);
					} else {
						currentEdge.attachLeft(emptyFlow);
					}
					currentEdge.createLink();
				}
				// Links created on the chosen side go to the end of pendingLinks; those of the
				// other side go to the front only while faces are unmixed.
				pendingLinks.appendAll(sideLinks[setDirection]);
				if (!mixedFaces) {
					pendingLinks.prependAll(sideLinks[setDirection ^ 1]);
				}
				// The face's own tree ends the routing: each pending link is assigned to it and
				// updated, then inserted before or after its links according to
				// firstTreeDirection.
				if (currentFirstTree.getIndex() == face) {
					done = true;
					for (Iterator e = pendingLinks.iterator(); e
							.hasNext();) {
						FlowLink order = (FlowLink) e.next();
						order.setTree(currentFirstTree);
						order.update();
					}
					if (firstTreeDirection == 0) {
						currentFirstTree.getLinks().insertAllBefore(pendingLinks);
					} else {
						currentFirstTree.getLinks().insertAllAfter(pendingLinks);
					}
					pendingLinks.clear();
				} else {
					// Otherwise the tree is finished, and its edge becomes the next round's
					// current edge with the face-reach count reset.
					currentFirstTree.finishTree();
					previousTree = currentFirstTree;
					previousTreeDirection = firstTreeDirection;
					currentEdge = currentFirstTree.getEdge();
					numOfEmptyFlows = 0;
				}
				sideLinks[0].clear();
				sideLinks[1].clear();
			}
		}
		return done;
	}


	@Override
	public boolean layoutWithInformation(PlanarInformation info) {
		// Only if the DefaultSolver pass succeeds is the layout repeated with a PlanarSolver on
		// the same info; that second result is returned.
		solver = new DefaultSolver();
		if (super.layoutWithInformation(info)) {
			solver = new PlanarSolver(info);
			return super.layoutWithInformation(info);
		}
		return false;
	}

	@Override
	void doLayout(Graph g) {
		this.graph = g;
		solver = new DefaultSolver();
		PlanarInformation info = new PlanarInformation(g);
		if (super.layoutWithInformation(info)) {
			solver = new PlanarSolver(info);
			// Clears counts cached in the first pass so the second pass recomputes them.
			resetBendCounts();
			super.layoutWithInformation(info);
		} else {
			// If the first pass fails, the plain flow layout runs instead; info is disposed in
			// both branches.
			super.doLayout(g);
		}
		info.dispose();
	}
}
