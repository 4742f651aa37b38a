package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

/**
 * Normalizes the faces of a quasi-orthogonal shape by merging segment patterns
 * along each face boundary.
 */
class OrthogonalFaceNormalizer implements ShapeCompactor {

	private QuasiOrthogonalShape shape;

	private ShapeSide horizontalMap;

	private ShapeSide verticalMap;

	@Override
	public void initialize(QuasiOrthogonalShape shape, ShapeSide horizontalMap,
			ShapeSide verticalMap) {
		this.shape = shape;
		this.horizontalMap = horizontalMap;
		this.verticalMap = verticalMap;

		processAllFaces();

	}

	/**
	 * Normalizes all faces of the shape.
	 */
	public void processAllFaces() {
		for (IFaceCursor faceCursor = shape.faceCursor(); faceCursor.ok(); faceCursor.next()) {
			YList segments = buildFaceSegments(faceCursor.getFace());

			normalizeFace(segments);
		}

	}

	/**
	 * Rotates the segment list of a face and reduces it until no further
	 * reduction applies.
	 */
	private void normalizeFace(YList segments) {
		int size = segments.size();

		int i = 0;
		// Terminates because each reduction shrinks the list by two and, without one, the loop
		// ends after one full rotation. Lists that are empty or have fewer than four segments are
		// only rotated.
		while (i < size) {
			if (reduceFaceSegments(segments)) {
				// After a merge the new tail may combine with earlier segments, so the rotation
				// count starts again and size is reread from the shorter list.
				i = 0;
				size = segments.size();
				continue;
			}

			// Moves the head to the tail so each segment in turn becomes one of the last four that
			// reduceFaceSegments checks.
			segments.add(segments.pop());
			i++;
		}

	}

	/**
	 * Build all face edge segments.
	 */
	private YList buildFaceSegments(Face face) {
		YList segments = new YList();

		for (IEdgeCursor ec = face.edges(); ec.ok(); ec.next()) {

			Edge cEdge = ec.edge();
			// edges of kind 2 contribute no segment
			if (shape.edgeKind(cEdge) == 2) {
				continue;
			}

			ShapeSide side1;
			ShapeSide side2;

			if (shape.flagsOf(cEdge) == EdgeFlags.VERTICAL_FORWARD
					|| shape.flagsOf(cEdge) == EdgeFlags.VERTICAL_BACKWARD) {
				side1 = verticalMap;
				side2 = horizontalMap;
			} else {
				side1 = horizontalMap;
				side2 = verticalMap;
			}

			ShapeChain chain = side2.edgeChain(cEdge);

			int kind = shape.edgeKind(cEdge);
			Node source = cEdge.source();

			// endBend must be built before chain is reassigned to the source's node chain.
			Bend endBend = new Bend(chain);
			chain = side1.nodeChain(source);
			Bend startBend = new Bend(chain);

			switch (kind) {

			case 1:
				segments.add(new BendSegment(startBend, endBend, 0, shape.flagsOf(cEdge), 2));
				break;

			case 3:
				segments.add(new BendSegment(startBend, endBend, 1, shape.flagsOf(cEdge), 2));
				break;

			case 4:
				// Kind 4 adds the edge twice, the reversed copy first, so the face walks it out
				// and back.
				segments.add(new BendSegment(endBend, startBend, 1, shape
						.flagsOf(cEdge).inverse(), 2));
				segments.add(new BendSegment(startBend, endBend, 1, shape.flagsOf(cEdge), 2));
				break;
			}

		}
		return segments;
	}

	/**
	 * Merges the last four segments if they form a reducible pattern.
	 * Returns whether the list was changed.
	 */
	public boolean reduceFaceSegments(YList segments) {

		// we need at least four elements
		if (segments.size() < 4) {
			return false;
		}

		// retrieve pointers to the last four elements
		ListCell cell4 = segments.lastCell();
		BendSegment segment4 = (BendSegment) cell4.getInfo();
		ListCell cell3 = cell4.pred();
		BendSegment segment3 = (BendSegment) cell3.getInfo();
		ListCell cell2 = cell3.pred();
		BendSegment segment2 = (BendSegment) cell2.getInfo();
		ListCell cell1 = cell2.pred();
		BendSegment segment1 = (BendSegment) cell1.getInfo();

		// only a type 1/0/0 pattern is merged
		if (segment1.getType() != 1
				|| segment2.getType() != 0
				|| segment3.getType() != 0) {
			return false;
		}

		// remove the last four elements
		segments.popLast();
		segments.popLast();
		segments.popLast();
		segments.popLast();

		// Four segments become two. The merged kind-0 segment runs from segment1's source to
		// segment3's target, and segment4 is kept unchanged whatever its type.
		segments.add(new BendSegment(segment1.getSource(), segment3.getTarget(),
				0, segment3.getFlags(), 2));
		segments.add(segment4);

		// adjust segment position.
		Bend b1 = segment1.getSource();
		Bend b2 = segment4.getTarget();

		// Segment1's direction picks the map and the order of the two bends. True is returned even
		// if no flag matches, because the list has already changed.
		if (segment1.getFlags().has(EdgeFlags.HORIZONTAL_FORWARD)) {
			Bend.connect(horizontalMap, b1, b2, 1);
			return true;
		}

		if (segment1.getFlags().has(EdgeFlags.HORIZONTAL_BACKWARD)) {
			Bend.connect(horizontalMap, b2, b1, 1);
			return true;
		}

		if (segment1.getFlags().has(EdgeFlags.VERTICAL_BACKWARD)) {
			Bend.connect(verticalMap, b2, b1, 1);
			return true;
		}

		if (segment1.getFlags().has(EdgeFlags.VERTICAL_FORWARD)) {
			Bend.connect(verticalMap, b1, b2, 1);
			return true;
		}

		return true;
	}

}
