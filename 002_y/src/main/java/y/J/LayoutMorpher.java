/*
 * Morphs a graph view from its current geometry to a target layout over a series of steps.
 * LayoutMorpher keeps the settings and, in init, copies them into a fresh MorphState.
 * MorphState.ā() takes a snapshot of node boxes, bends, port offsets and label boxes and matches
 * them to the target. Each ā(percent) call then blends every value toward the target, the first
 * call at 1.0 or above applies the final layout, and ă() restores the view. Setters also write
 * through to a live MorphState, and MixedLayout supplies target geometry, falling back to the
 * graph for elements it does not know.
 */
package y.J;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import y.G.J_2;
import y.G.N_2;
import y.G.T_2;

/**
 * Implements y.C.B_2 by passing ā(), ā(double) and ă() on to the current MorphState. Each of them
 * does nothing before init or after ă(), because morphState is null then.
 */
public class LayoutMorpher implements y.C.B_2 {
	/**
	 * Duration handed to MorphState and, when zoomToFit is set, to the view animation built in
	 * MorphState.ā().
	 */
	private static final long DEFAULT_DURATION = 300L;
	private static final boolean DEFAULT_FLAG_A = true;
	private static final boolean DEFAULT_FLAG_B = true;

	/**
	 * When not null, the view center moves toward the center of this node's target box. This is
	 * checked before zoomToFit, so it wins over it.
	 */
	private y.A.V centerNode;
	private boolean zoomToFit;
	private boolean resetView;
	private long duration = DEFAULT_DURATION;
	private boolean animate = DEFAULT_FLAG_A;
	private boolean updateNodeLabels = DEFAULT_FLAG_A;
	private boolean updateEdgeLabels = DEFAULT_FLAG_A;
	/**
	 * Null until init and set back to null by ă(). Every setter writes through to it while it
	 * exists.
	 */
	private MorphState morphState;

	public LayoutMorpher() {
	}

	public LayoutMorpher(final U view, final y.G.X layout) {
		init(view, layout);
	}

	public boolean isAnimate() {
		return animate;
	}

	public void setAnimate(final boolean animate) {
		this.animate = animate;
		if (morphState != null) {
			morphState.setAnimate(animate);
		}
	}

	public long Ă() {
		return duration;
	}

	/**
	 * The zoom-to-fit view animation is built in MorphState.ā() with the duration in effect at
	 * that moment, so changing it later does not affect a view animation already created.
	 */
	public void setDuration(final long duration) {
		this.duration = duration;
		if (morphState != null) {
			morphState.setDuration(duration);
		}
	}

	public y.A.V getCenterNode() {
		return centerNode;
	}

	public void setCenterNode(final y.A.V centerNode) {
		this.centerNode = centerNode;
		if (morphState != null) {
			morphState.setCenterNode(centerNode);
		}
	}

	public boolean isZoomToFit() {
		return zoomToFit;
	}

	public void setZoomToFit(final boolean zoomToFit) {
		this.zoomToFit = zoomToFit;
		if (morphState != null) {
			morphState.setZoomToFit(zoomToFit);
		}
	}

	/**
	 * Takes the snapshot and matches it to the target layout. It must follow init or start and
	 * come before any ā(percent) step.
	 */
	public void ā() {

		if (morphState != null) {
			morphState.ā();
		}

	}

	/**
	 * Grows bounds to cover every node box, every node label box, each edge's end points and
	 * bends, and every edge label box, all in the target layout. A negative width marks bounds as
	 * empty: with bounds width -1 and a first node box (10,20,30,40), setFrame makes bounds
	 * exactly (10,20,30,40), and later boxes only widen it.
	 */
	protected Rectangle2D calculateBounds(final y.A.E graph, final y.G.X layout, final Rectangle2D bounds) {

		final boolean flag = LA.ĵ;
		// Nodes and their labels
		{y.A.F nc = graph.Ď();

		while (nc.ă()) {
			final y.G.GA box = layout.ć(nc.ĉ());

			if (bounds.getWidth() < 0) {
				bounds.setFrame(box.getX(), box.getY(), box.getWidth(), box.getHeight());
			}
			bounds.add(box.getX(), box.getY());
			bounds.add(box.getX() + box.getWidth(), box.getY() + box.getHeight());

			final y.G.x[] labels = layout.ĉ(nc.ĉ());
			// The | binds tighter than &&, so with LA.ĵ unset this skips labels that are null or
			// empty.
			if (flag | labels != null && labels.length > 0) {
				for (int i = 0; i < labels.length; i++) {
					// Each label box is asked from the label's own model, using the label's size,
					// the node box and its parameter. Two opposite corners of the result are then
					// added.
					final y.I.M lBounds = labels[i].getLabelModel()
					.ā(labels[i].getOrientedBox().ǎ(), box, labels[i].getModelParameter()).ā();
					bounds.add(lBounds.ʵ, lBounds.ʷ);
					bounds.add(lBounds.ʵ + lBounds.ʴ, lBounds.ʷ + lBounds.ʳ);
				}
			}
			nc.Ă();
			if (flag) {
				break;
			}
		}
		}
		y.A.X ec = graph.ą();

		while (ec.ă()) {

			final J_2[] m_edgeLabels = layout.Ĉ(ec.ċ());
			final T_2 el = layout.Ċ(ec.ċ());
			final y.G.GA sourceBox = layout.ć(ec.ċ().source());
			final y.G.GA targetBox = layout.ć(ec.ċ().target());

			// End points are stored relative to the node center, so center plus offset gives the
			// absolute point. For example, box (0,0,40,20) and offset (5,-3) give (25,7).
			bounds.add(sourceBox.getX() + sourceBox.getWidth() * 0.5 + el.getSourcePoint().ā,
					sourceBox.getY() + sourceBox.getHeight() * 0.5 + el.getSourcePoint().Ą);

			if (flag) {
				break;
			}

			bounds.add(targetBox.getX() + targetBox.getWidth() * 0.5 + el.getTargetPoint().ā,
					targetBox.getY() + targetBox.getHeight() * 0.5 + el.getTargetPoint().Ą);

			// Bend points are absolute and are added as they are.
			for (int i = 0; i < el.pointCount(); ++i) {
				final y.I.O p = el.getPoint(i);
				bounds.add(p.ā, p.Ą);

				if (flag) {
					break;
				}
			}

			if (flag | m_edgeLabels != null && m_edgeLabels.length > 0) {
				for (int i = 0; i < m_edgeLabels.length; i++) {
					final y.I.M lBounds = m_edgeLabels[i].getLabelModel()
					.ā(m_edgeLabels[i].getOrientedBox().ǎ(), el, sourceBox, targetBox,
							m_edgeLabels[i].getModelParameter()).ā();
					bounds.add(lBounds.ʵ, lBounds.ʷ);
					bounds.add(lBounds.ʵ + lBounds.ʴ, lBounds.ʷ + lBounds.ʳ);
				}
			}
			ec.Ă();
			if (flag) {
				break;
			}

		}

		return bounds;
	}

	public void ā(final double percent) {

		if (morphState != null) {
			morphState.ā(percent);
		}

	}

	/**
	 * Finishes the run and drops the state, so later setters no longer reach it and a new init or
	 * start is needed for another run.
	 */
	public void ă() {

		if (morphState != null) {
			morphState.ă();
			morphState = null;
		}

	}

	/**
	 * Plays this morpher on the state's view through a y.C.K player. A listener on that player
	 * calls graph.Ř() whenever an event of type 4 arrives. Does nothing without a state.
	 */
	public void runAnimation() {
		if (morphState != null) {
			final U view = morphState.view;
			final gA graph = morphState.graph;

			final y.C.K as = new y.C.K();
			as.ā(view);
			as.ā(new y.C.F() {
				public void ā(final y.C.H event) {
					if (event.getType() == 4) {
						graph.Ř();
					}
				}
			});
			// When animate is true the player gets this morpher wrapped by y.C.E.Ă. With LA.ĵ
			// unset it returns here, so the plain morpher below is played only when animate is
			// false.
			if (animate) {
				as.ă(y.C.E.Ă(this));
				if (!LA.ĵ) {
					return;
				}
			}
			as.ă(this);
		}
	}

	/**
	 * Each call builds a new MorphState, replacing any earlier one, and plays it at once.
	 */
	public void start(final U view, final y.G.X layout) {

		init(view, layout);
		runAnimation();
	}

	/**
	 * Settings changed before this call reach the state only through these copies; settings
	 * changed after it reach the state through the setters.
	 */
	protected void init(final U view, final y.G.X layout) {
		morphState = new MorphState(view, layout, this);
		morphState.setResetView(isResetView());
		morphState.setCenterNode(getCenterNode());
		morphState.setAnimate(isAnimate());
		morphState.setDuration(Ă());
		morphState.setZoomToFit(isZoomToFit());
		morphState.setUpdateEdgeLabels(isUpdateEdgeLabels());
		morphState.setUpdateNodeLabels(isUpdateNodeLabels());
	}

	public boolean isResetView() {
		return resetView;
	}

	public void setResetView(final boolean resetView) {
		this.resetView = resetView;
		if (morphState != null) {
			morphState.setResetView(resetView);
		}
	}

	public boolean isUpdateEdgeLabels() {
		return updateEdgeLabels;
	}

	public void setUpdateEdgeLabels(final boolean updateEdgeLabels) {
		this.updateEdgeLabels = updateEdgeLabels;
		if (morphState != null) {
			morphState.setUpdateEdgeLabels(updateEdgeLabels);
		}
	}

	public boolean isUpdateNodeLabels() {
		return updateNodeLabels;
	}

	public void setUpdateNodeLabels(final boolean updateNodeLabels) {
		this.updateNodeLabels = updateNodeLabels;
		if (morphState != null) {
			morphState.setUpdateNodeLabels(updateNodeLabels);
		}
	}

	/**
	 * Model parameter that moves a label from one oriented box to another. update rewrites current
	 * in place, and InterpolationFactory hands out copies of current as the label's box.
	 */
	private static final class LabelInterpolation {
		final y.I.N current;
		private final y.I.N from;
		private final y.I.N to;
		private final double startAngle;
		private final double angleDelta;

		LabelInterpolation(final y.I.N from, final y.I.N to) {
			this.from = from;
			this.startAngle = from.Ǉ();
			this.to = to;

			// shortest signed rotation from the start angle to the target angle
			double ad = to.Ǉ() - startAngle;
			// Picks the shortest signed turn. Example: start 0 and target 3π/2 give ad = 3π/2,
			// which is greater than π, so it becomes π/2. Since ge is true and negative is false,
			// the sign flips and the turn is -π/2. A target of -3π/2 comes out as +π/2.
			if (ad != 0.0) {
				final boolean negative = ad < 0.0;
				if (negative) {
					ad = -ad;
				}
				// Removes whole turns, so 5π becomes π. Exactly π is not greater than π and stays
				// a positive half turn.
				if (ad > Math.PI * 2.0) {
					ad -= 2.0 * Math.PI * Math.floor(ad / (Math.PI * 2.0));
				}
				boolean ge = ad > Math.PI;
				if (ge) {
					ad = Math.PI * 2.0 - ad;
				}
				if (ge ^ negative) {
					ad = -ad;
				}
			}
			angleDelta = ad;
			// current starts as a copy of from, so the label does not move before the first
			// update.
			current = new y.I.N(from);
		}

		/**
		 * q is 1 - p. If 0 < p < 1, the anchor is blended linearly and the angle is set to
		 * startAngle + angleDelta·p; for example, anchors (0,0) and (100,40) at p = 0.25 give
		 * (25,10). If p ≥ 1, current takes the target anchor and up vector; if p ≤ 0, it takes the
		 * start ones.
		 */
		void update(final double q, final double p) {
			final boolean flag = LA.ĵ;
			boolean gt;

			gt = 0.0 < p;

			// The | binds tighter than &&, so this reads (gt or LA.ĵ) and p below 1.
			if (gt | flag && p < 1.0) {
				current.ĉ(from.getAnchorX() * q + to.getAnchorX() * p, from.getAnchorY() * q
						+ to.getAnchorY() * p);
				current.Đ(startAngle + angleDelta * p);
			} else {
				if (gt | flag) {
					current.ĉ(to.getAnchorX(), to.getAnchorY());
					current.Ĉ(to.getUpX(), to.getUpY());
					if (!flag) {
						return;
					}
				}

				current.ĉ(from.getAnchorX(), from.getAnchorY());
				current.Ĉ(from.getUpX(), from.getUpY());
			}
		}
	}

	/**
	 * Label model for both node and edge labels. Every placement request returns a fresh copy of
	 * the parameter's current box and ignores the geometry passed in. Parameter-creating methods
	 * wrap the given box as both start and end, so such a label stays where it is.
	 */
	private static final class InterpolationFactory implements y.G.d,
	y.G.k {
		public Object ā(final y.I.N box, final T_2 edgeLayout, final y.G.GA source,
				final y.G.GA target) {

			return new LabelInterpolation(box, box);
		}

		public Object ā() {

			// The default parameter is a zero-size box at the origin.
			final y.I.N zeroBox = new y.I.N(0.0D, 0.0D, 0.0D, 0.0D);
			return new LabelInterpolation(zeroBox, zeroBox);
		}

		public y.I.N ā(final y.I.K layoutSize, final T_2 edgeLayout,
				final y.G.GA source, final y.G.GA target, final Object modelParam) {

			// A copy is returned so callers cannot change the shared current box.
			return new y.I.N(((LabelInterpolation) modelParam).current);
		}

		public y.A.b ā(final J_2 label, final T_2 edgeLayout,
				final y.G.GA source, final y.G.GA target) {

			return new y.A.b();
		}

		public Object ā(final y.I.N oldBox, final y.G.GA nodeLayout) {

			return new LabelInterpolation(oldBox, oldBox);
		}

		public y.I.N ā(final y.I.K layoutSize, final y.G.GA nodeLayout,
				final Object modelParam) {

			return new y.I.N(((LabelInterpolation) modelParam).current);
		}

		public y.A.b ā(final y.G.x label, final y.G.GA nodeLayout) {

			return new y.A.b();
		}
	}

	/**
	 * Port model parameter holding start and end offsets relative to the node center, plus the
	 * current offset that update blends. For example, start (10,0), end (-10,20) and p = 0.5 give
	 * (0,10).
	 */
	private static final class PortOffsetParameter implements LB {
		private final PortOffsetFactory factory;
		private final double sourceX, sourceY, targetX, targetY;
		double offsetX, offsetY;

		PortOffsetParameter(final PortOffsetFactory factory, final y.I.O source,
				final y.I.O target) {

			this.factory = factory;
			sourceX = source.ā();
			sourceY = source.Ă();
			offsetX = sourceX;
			offsetY = sourceY;
			targetX = target.ā();
			targetY = target.Ă();
		}

		/**
		 * The factory that created this parameter serves as its model.
		 */
		public m ā() {

			return factory;
		}

		void update(final double q, final double p) {
			offsetX = sourceX * q + targetX * p;
			offsetY = sourceY * q + targetY * p;
		}
	} // PortOffsetParameter

	private static final class PortOffsetFactory
	implements m {

		/**
		 * Blends from the port's old end point to the one in the layout.
		 */
		public LB create(final y.I.O oldEndPoint, final y.I.O newEndPoint) {

			return new PortOffsetParameter(this, oldEndPoint, newEndPoint);
		}

		/**
		 * Turns an absolute location into a fixed offset from the owner's center. For example,
		 * center (50,50) and location (60,45) give offset (10,-5) as both start and end.
		 */
		public LB ā(final LA owner,
				final y.I.O location) {

			final y.I.O offsets = new y.I.O(location.ā() - owner.getCenterX(), location.Ă() - owner.getCenterY());
			return new PortOffsetParameter(this, offsets, offsets);
		}

		/**
		 * Places the port at the realizer's current center plus the parameter's current offset, so
		 * the port follows the node while it moves.
		 */
		public y.I.O ā(final fA port,
				final LB param) {

			final PortOffsetParameter param0 = (PortOffsetParameter) param;
			final LA realizer = port.getRealizer();
			final y.I.O location = new y.I.O(realizer.getCenterX()
					+ param0.offsetX,
					realizer.getCenterY() + param0.offsetY);
			return location;
		}
	} // PortOffsetFactory

	/**
	 * State of one morph run. Every per-node and per-edge array is sized in ā() and indexed by
	 * iteration position, so the graph's nodes and edges must keep their count and order until the
	 * run ends.
	 */
	static final class MorphState implements y.C.B_2 {
		final gA graph;
		final y.G.X layout;
		Point2D startViewCenter, endViewCenter;
		double[] startX, startY, startWidth, startHeight;
		/**
		 * Only nodes whose size differs from the target are resized in each step.
		 */
		boolean[] sizeChanged;
		/**
		 * Total displacement of each bend per edge. Each step moves a bend by its delta times the
		 * growth in percent since the last step.
		 */
		double[][] bendDeltaX, bendDeltaY;
		/**
		 * Port end point offsets at the start, blended toward the layout's end points in each
		 * step.
		 */
		y.I.O[] sourceOffsets, targetOffsets;
		double progress;
		y.A.V centerNode;
		U view;
		boolean zoomToFit;
		boolean resetView;
		/**
		 * Temporary per-edge map from one polyline's point index to a matched index in the other;
		 * -1 means unmatched. It is cleared per edge once bends have been inserted.
		 */
		int[][] pointIndices;
		/**
		 * Maps each port to its model parameter from before the run. Iteration order follows
		 * insertion.
		 */
		Map savedPortModels;
		long duration;
		boolean updateEdgeLabels;
		boolean updateNodeLabels;
		private boolean animate;
		private final LayoutMorpher owner;
		private y.C.B_2 viewAnimation;

		/**
		 * Hold the view's getVerticalPolicy() and getHorizontalPolicy() results from ā(), given
		 * back to view.ā in ă().
		 */
		int viewX, viewY;

		/**
		 * The graph is taken from the view now. The target layout is wrapped in MixedLayout over
		 * that graph, so later lookups for nodes or edges added after this point come from the
		 * graph.
		 */
		public MorphState(final U view, final y.G.X layout, final LayoutMorpher owner) {
			this.owner = owner;
			this.graph = view.getGraph();
			this.view = view;
			this.layout = new MixedLayout(graph, layout);
			duration = LayoutMorpher.DEFAULT_DURATION;
			animate = LayoutMorpher.DEFAULT_FLAG_B;
			updateEdgeLabels = LayoutMorpher.DEFAULT_FLAG_B;
			updateNodeLabels = LayoutMorpher.DEFAULT_FLAG_B;
		}

		public boolean isAnimate() {
			return animate;
		}

		public void setAnimate(final boolean animate) {
			this.animate = animate;
		}

		public long Ă() {
			return duration;
		}

		public void setDuration(final long duration) {
			this.duration = duration;
		}

		public void setCenterNode(final y.A.V centerNode) {
			this.centerNode = centerNode;
		}

		public boolean isZoomToFit() {
			return zoomToFit;
		}

		public void setZoomToFit(final boolean zoomToFit) {
			this.zoomToFit = zoomToFit;
		}

		boolean isUpdateEdgeLabels() {
			return updateEdgeLabels;
		}

		void setUpdateEdgeLabels(final boolean updateEdgeLabels) {
			this.updateEdgeLabels = updateEdgeLabels;
		}

		boolean isUpdateNodeLabels() {
			return updateNodeLabels;
		}

		void setUpdateNodeLabels(final boolean updateNodeLabels) {
			this.updateNodeLabels = updateNodeLabels;
		}

		public void setResetView(final boolean resetView) {
			this.resetView = resetView;
		}

		public boolean isResetView() {
			return resetView;
		}

		/**
		 * Records the starting view and geometry and prepares every element for blending. Node
		 * label parameters are set or swapped for interpolations. With LA.ĵ unset, edge ports get
		 * PortOffsetParameters, bend counts are matched, bend deltas are computed and edge labels
		 * are prepared. Finally the view target is chosen.
		 */
		public void ā() {

			final boolean flag = LA.ĵ;
			startViewCenter = view.ř();

			// progress starts at 0, so the first step's bend movement equals its percent.
			progress = 0;

			viewX = view.getVerticalPolicy();
			viewY = view.getHorizontalPolicy();

			final int nodeCount = graph.Ć();

			startX = new double[nodeCount];
			startY = new double[nodeCount];
			startWidth = new double[nodeCount];
			startHeight = new double[nodeCount];
			sizeChanged = new boolean[nodeCount];
			final N_2 realizerBBox = new N_2();
			final InterpolationFactory factory = new InterpolationFactory();

			{
				// With node label updating off, differing label parameters are set to their target
				// at once instead of being animated.
				final boolean om = !isUpdateNodeLabels();
				{y.A.F nc = graph.Ď();

				int i = 0;
				while (nc.ă()) {
					{
						final y.A.V node = nc.ĉ();
						final y.G.GA box = layout.ć(nc.ĉ());
						startX[i] = graph.Ė(node);
						startY[i] = graph.ď(node);
						startWidth[i] = graph.Ē(node);
						startHeight[i] = graph.ę(node);
						// A node is marked when its width or its height differs from the target
						// box.
						sizeChanged[i] = (flag | box.getWidth() != startWidth[i])
						| box.getHeight() != startHeight[i];
					}

					{
						final y.G.x[] _nodeLabels = layout.ĉ(nc.ĉ());
						if (flag | _nodeLabels != null) {
							final LA _nodeRealizer = graph.Ģ(nc.ĉ());
							// realizerBBox holds the node's current box, against which the label's
							// current placement is checked below.
							realizerBBox.setSize(_nodeRealizer.getWidth(),
									_nodeRealizer.getHeight());
							realizerBBox.setLocation(_nodeRealizer.getX(),
									_nodeRealizer.getY());

							// Labels are paired by index up to the shorter of the two label
							// counts; extra labels on either side are left alone.
							for (int _i = 0, _s = Math.min(_nodeRealizer
									.labelCount(), _nodeLabels.length); _i < _s; ++_i) {

								final aB label = _nodeRealizer.getLabel(_i);

								if (!equal(label.getModelParameter(),
										_nodeLabels[_i].getModelParameter())) {
									if (flag | om) {
										label.setModelParameter(_nodeLabels[_i]
										                                    .getModelParameter());
									} else {
										final y.I.N oldBox = label
										.getOrientedBox();
										final y.I.K oldSize = new y.I.K(
												oldBox.getWidth(), oldBox.getHeight());
										// Animates only if the label currently sits exactly where
										// its model places it for the current node box. If it does
										// not, the target parameter is assigned directly with no
										// animation.
										if (label.getLabelModel().ā(oldSize,
												realizerBBox,
												label.getModelParameter())
												.equals(oldBox)) {
											final y.I.N newBox = _nodeLabels[_i]
											                                 .getLabelModel()
											                                 .ā(
											                                		 oldSize,
											                                		 layout.ć(nc.ĉ()),
											                                		 _nodeLabels[_i]
											                                		             .getModelParameter());
											label.setLabelModel(
													factory,
													new LabelInterpolation(
															oldBox, newBox));
											if (flag) {
												label.setModelParameter(_nodeLabels[_i]
												                                    .getModelParameter());
											}
										} else {
											label.setModelParameter(_nodeLabels[_i]
											                                    .getModelParameter());
										}
									}
								}
								if (flag) {
									break;
								}

							}
						}
					}
					nc.Ă();
					++i;

					if (flag) {
						break;
					}
				}
				}
			}

			// The whole edge part runs only while LA.ĵ is unset.
			if (!flag) {
				final int edgeCount = graph.Ċ();
				bendDeltaX = new double[edgeCount][];
				bendDeltaY = new double[edgeCount][];
				pointIndices = new int[edgeCount][];
				sourceOffsets = new y.I.O[edgeCount];
				targetOffsets = new y.I.O[edgeCount];
				final PortOffsetFactory portFactory = new PortOffsetFactory();
				{
					// Because null is already a key, a null port makes containsKey true and is
					// skipped. The null key is removed below, before any step iterates the map.
					savedPortModels = new LinkedHashMap();
					// placeholder entry, removed once all edges are processed
					savedPortModels.put(null, null);
					final boolean om = !isUpdateEdgeLabels();
					int i = 0;
					final Rectangle2D.Double box = new Rectangle2D.Double();
					// i also advances for edges skipped by continue, so array slots stay aligned
					// with edge order and skipped edges keep null entries.
					for (y.A.X ec = graph.ą(); ec.ă(); ec.Ă(), ++i) {
						final y.A.J edge = ec.ċ();
						final y_2 edgeRealizer = graph.ę(edge);
						edgeRealizer.calcUnionRect(box);

						final T_2 edgeLayout = layout.Ċ(edge);
						if (!flag & edgeLayout == null) {
							y.E.R.ā((Object) ("EdgeLayout is null! " + edge));
							continue;
						}

						final int m_bendCount = edgeRealizer.bendCount();
						final int newBendCount = edgeLayout.pointCount();
						// The realizer's current end points are the start values for port offset
						// blending.
						sourceOffsets[i] = edgeRealizer.getSourcePoint();
						targetOffsets[i] = edgeRealizer.getTargetPoint();

						{
							final fA sp = fA
							.getSourcePort(edgeRealizer);
							// A port shared by several edges is saved and replaced only once,
							// using the first edge's end points.
							if (!savedPortModels.containsKey(sp)) {
								savedPortModels.put(sp, sp.getModelParameter());
								sp.setModelParameter(portFactory.create(
										sourceOffsets[i], edgeLayout
										.getSourcePoint()));
							}
						}
						{
							final fA tp = fA.getTargetPort(edgeRealizer);
							if (!savedPortModels.containsKey(tp)) {
								savedPortModels.put(tp, tp.getModelParameter());
								tp.setModelParameter(portFactory.create(
										targetOffsets[i], edgeLayout
										.getTargetPoint()));
							}
						}

						// The layout has more bends. Existing bends are matched to layout points
						// in order, the missing layout points are inserted as new bends between
						// matches, and deltas are then taken index by index.
						if (newBendCount > m_bendCount) {
							bendDeltaX[i] = new double[newBendCount];
							bendDeltaY[i] = new double[newBendCount];
							pointIndices[i] = new int[newBendCount];
							Arrays.fill(pointIndices[i], -1);
							int lastBendIndex = -1;
							int lastPointIndex = 0;
							final int bCount = edgeRealizer.pointCount();
							// map each existing bend to its nearest point of the new layout
							for (int _i = 0; _i < bCount; ++_i) {
								final y.I.O p = edgeRealizer
								.getPoint(_i);
								// The reserve of bCount - _i - 1 leaves one layout point for each
								// remaining bend. With 5 layout points and 2 bends, the first bend
								// is searched among points 0 to 3.
								lastPointIndex = nearestPointIndex(p,
										edgeLayout, lastPointIndex,
										bCount - _i - 1);
								// Marks that layout point as taken by bend _i. The next search
								// starts after it, which keeps matches in order.
								pointIndices[i][lastPointIndex++] = _i;
								if (flag) {
									break;
								}
							}

							for (int _i = 0; _i < pointIndices[i].length; ++_i) {
								// intervall start, end
								if (pointIndices[i][_i] > -1) {
									// it's an interval
									insertBends(edgeRealizer, edgeLayout, i,
											lastBendIndex, _i);
									lastBendIndex = _i;
								}
								if (flag) {
									break;
								}
							}

							// Fills the last gap, up to the target end, marked by endIndex equal
							// to the layout point count.
							insertBends(edgeRealizer, edgeLayout, i,
									lastBendIndex, newBendCount);
							{
								int _i = 0;
								// After insertion the realizer has as many bends as the layout, so
								// bend _i is paired with layout point _i.
								for (KA eCur = edgeRealizer
								.bends(); eCur.ă(); eCur.Ă(), ++_i) {
									final y.I.O lBend = edgeLayout.getPoint(_i);
									bendDeltaX[i][_i] = lBend.ā
									- eCur.Č().getX();
									bendDeltaY[i][_i] = lBend.Ą
									- eCur.Č().getY();
									if (flag) {
										break;
									}
								}
							}

							pointIndices[i] = null; // gc
						} else {
							// The layout has fewer bends. Each layout point is matched to its
							// nearest existing bend and gets a direct delta; unmatched bends get
							// deltas from computeBendDeltas along the layout segment between their
							// matched neighbours.
							if (newBendCount < m_bendCount) {
								bendDeltaX[i] = new double[m_bendCount];
								bendDeltaY[i] = new double[m_bendCount];
								pointIndices[i] = new int[m_bendCount];
								Arrays.fill(pointIndices[i], -1);
								int lastBendIndex = 0;
								// -1 marks the gap that starts at the source end.
								int lastPointIndex = -1;
								// map each new layout point to its nearest existing bend
								for (int _i = 0; _i < newBendCount; ++_i) {
									final y.I.O lPoint = edgeLayout
									.getPoint(_i);
									lastBendIndex = nearestPointIndex(lPoint,
											edgeRealizer, lastBendIndex,
											newBendCount - _i - 1);
									pointIndices[i][lastBendIndex++] = _i;
									{
										final QB lBend = edgeRealizer
										.getBend(lastBendIndex - 1);
										bendDeltaX[i][lastBendIndex - 1] = lPoint
										.ā()
										- lBend.getX();
										bendDeltaY[i][lastBendIndex - 1] = lPoint
										.Ă()
										- lBend.getY();
										if (flag) {
											break;
										}
									}
									if (flag) {
										break;
									}
								}

								for (int _i = 0; _i < pointIndices[i].length; ++_i) {
									// intervall start, end
									if (pointIndices[i][_i] > -1) {
										// it's an interval
										computeBendDeltas(edgeLayout,
												edgeRealizer, i, lastPointIndex,
												_i);
										lastPointIndex = _i;
									}
									if (flag) {
										break;
									}
								}

								// The last gap runs to the target end, marked by endIndex equal to
								// the realizer's point count.
								computeBendDeltas(edgeLayout, edgeRealizer, i,
										lastPointIndex, edgeRealizer
										.pointCount());

							} else {
								// Same bend count: bend j moves to layout point j.
								bendDeltaX[i] = new double[m_bendCount];
								bendDeltaY[i] = new double[m_bendCount];

								int j = 0;
								for (KA eCur = edgeRealizer
								.bends(); eCur.ă(); eCur.Ă(), ++j) {
									final y.I.O lBend = edgeLayout.getPoint(j);
									bendDeltaX[i][j] = lBend.ā()
									- eCur.Č().getX();
									bendDeltaY[i][j] = lBend.Ă()
									- eCur.Č().getY();
									if (flag) {
										break;
									}
								}
							}
						}

						{
							final J_2[] _edgeLabels = layout
							.Ĉ(edge);
							// Edge labels follow the node label rule, except that there is no
							// check that the current box matches its model before interpolating.
							if (flag | _edgeLabels != null) {
								for (int _i = 0, _s = Math.min(edgeRealizer
										.labelCount(), _edgeLabels.length); _i < _s; ++_i) {

									final SA label = edgeRealizer
									.getLabel(_i);

									if (!equal(label.getModelParameter(),
											_edgeLabels[_i].getModelParameter())) {
										if (flag | om) {
											label.setModelParameter(_edgeLabels[_i]
											                                    .getModelParameter());
										} else {
											final y.I.N oldBox = label
											.getOrientedBox();
											final y.I.N newBox = _edgeLabels[_i]
											                                 .getLabelModel()
											                                 .ā(
											                                		 new y.I.K(
											                                				 oldBox
											                                				 .getWidth(),
											                                				 oldBox
											                                				 .getHeight()),
											                                				 edgeLayout,
											                                				 layout
											                                				 .ć(edge.source()),
											                                				 layout
											                                				 .ć(edge.target()),
											                                				 _edgeLabels[_i]
											                                				             .getModelParameter());

											label.setLabelModel(factory,
													new LabelInterpolation(
															oldBox, newBox));
										}
									}
									if (flag) {
										break;
									}
								}
							}
						}

					}
					savedPortModels.remove(null);
				}

			}

			// Picks the view target. With a center node, the view scrolls toward that node's
			// target center in each step. With zoomToFit, a separate view animation is started.
			// Otherwise the view is fitted to the layout bounds at once, unless resetView is set.
			if (centerNode != null) {
				final y.G.GA box = layout.ć(centerNode);
				endViewCenter = new Point2D.Double(box.getX() + box.getWidth()
						* 0.5, box.getY() + box.getHeight() * 0.5);

			} else if (zoomToFit) {
				view.ā(21, 31);
				view.ĵ();

				final Rectangle bounds = layout.ĥ();
				calculateBounds(graph, layout, bounds);
				endViewCenter = new Point2D.Double(bounds.getX()
						+ bounds.getWidth() * 0.5, bounds.getY()
						+ bounds.getHeight() * 0.5);

				// Applies the fit only to read the zoom it would need, then puts back the visible
				// rectangle and zoom so the view animation starts from the unchanged view.
				final Rectangle viewRect = view.getVisibleRect();
				final double oldZoom = view.getZoom();
				view.ć(bounds);
				final double newZoom = view.getZoom();
				view.ć(viewRect);
				view.ċ(oldZoom);

				viewAnimation = new u(view).ā(newZoom, y.E.r
						.Ă(endViewCenter), duration);
				viewAnimation.ā();
			} else {
				// With resetView, the method returns after the policy call and skips the immediate
				// bounds fit below.
				if (resetView) {
					view.ā(21, 31);
					view.ĵ();
					if (!flag) {
						return;
					}
				}
				final Rectangle bounds = layout.ĥ();
				if (bounds != null) {

					calculateBounds(graph, layout, bounds);
					view.ā(21, 31);
					view.ĵ();

					view.ć(bounds);
				}
			}

		}

		/**
		 * Null-safe equality: two nulls are equal, null and non-null are not, and anything else
		 * uses a.equals(b).
		 */
		private static boolean equal(final Object a, final Object b) {
			if (a == null) {
				return a == b;
			} else {
				return a.equals(b);
			}
		}

		/**
		 * Adds new bends for layout points strictly between startIndex and endIndex, each placed
		 * from its layout point and the existing start and end points. startIndex -1 stands for
		 * the source end, and endIndex equal to the layout point count stands for the target end.
		 * For example, start -1 and end 2 insert layout points 0 and 1.
		 */
		private void insertBends(final y_2 edgeRealizer, final T_2 edgeLayout,
				final int index, final int startIndex, final int endIndex) {

			final boolean flag = LA.ĵ;
			// Neighbouring indices such as 1 and 2 leave no gap, so nothing is added.
			if (startIndex >= endIndex - 1) {
				return;
			}

			y.I.O start;
			if (startIndex == -1) {
				final LA sourceRealizer = edgeRealizer
				.getSourceRealizer();
				final y.I.O sc = edgeRealizer.getSourcePoint();
				// The source point is an offset from the source node's center, so adding the
				// center gives an absolute start.
				start = new y.I.O(sc.ā()
						+ sourceRealizer.getCenterX(), sc.Ă()
						+ sourceRealizer.getCenterY());
				if (flag) {
					start = edgeRealizer
					.getPoint(pointIndices[index][startIndex]);
				}
			} else {
				start = edgeRealizer.getPoint(pointIndices[index][startIndex]);
			}

			y.I.O end;
			if (edgeLayout.pointCount() == endIndex) {
				final LA targetRealizer = edgeRealizer
				.getTargetRealizer();
				final y.I.O tc = edgeRealizer.getTargetPoint();
				end = new y.I.O(tc.ā()
						+ targetRealizer.getCenterX(), tc.Ă()
						+ targetRealizer.getCenterY());
				if (flag) {
					end = edgeRealizer
					.getPoint(pointIndices[index][endIndex]);
				}
			} else {
				end = edgeRealizer.getPoint(pointIndices[index][endIndex]);
			}

			// With no bends yet, or when the gap runs to the target, the new bends are appended at
			// the end, which keeps them in order.
			if (edgeRealizer.bendCount() == 0
					| edgeLayout.pointCount() == endIndex) {
				for (int lbi = startIndex + 1; lbi < endIndex; ++lbi) {
					final y.I.O lbt = edgeLayout.getPoint(lbi);
					final y.I.O newP = interpolatePoint(lbt, start, end);
					final QB newBend = edgeRealizer
					.appendBend(newP.ā(), newP.Ă());

					if (!flag & newBend == null) {
						break;
					}
					if (flag) {
						break;
					}
				}
				if (!flag) {
					return;
				}
			}

			// Otherwise each new bend is created next to the bend matched at endIndex, so the new
			// points land between the two matches.
			final QB nextBend = edgeRealizer
			.getBend(pointIndices[index][endIndex]);
			int cnt = 0;
			for (int lbi = startIndex + 1; lbi < endIndex; ++lbi) {
				final y.I.O lbt = edgeLayout.getPoint(lbi);
				final y.I.O newP = interpolatePoint(lbt, start, end);
				final QB newBend = edgeRealizer.createBend(
						newP.ā(), newP.Ă(),
						nextBend, 1);

				if (flag | newBend != null) {
					++cnt;
				} else {
					break;
				}
				if (flag) {
					break;
				}
			}
			// Existing bends from the next bend onward moved back by cnt places. For example, next
			// bend 2 with cnt 2 turns stored indices 2 and 3 into 4 and 5.
			if (cnt > 0) {
				// update point indices
				final int pti = pointIndices[index][endIndex];
				for (int i = 0; i < pointIndices[index].length; ++i) {
					if (pointIndices[index][i] >= pti) {
						pointIndices[index][i] += cnt;
					}
					if (flag) {
						break;
					}
				}
			}
		}

		/**
		 * For realizer bends strictly between two matched ones, the target position is derived
		 * from the bend's own position and the layout segment between the matches. The delta is
		 * that target minus the bend. startIndex -1 and endIndex equal to the realizer's point
		 * count stand for the layout's source and target ends.
		 */
		private void computeBendDeltas(final T_2 edgeLayout,
				final y_2 edgeRealizer, final int index, final int startIndex, final int endIndex) {

			final boolean flag = LA.ĵ;
			if (startIndex >= endIndex - 1) {
				return;
			}
			y.I.O start;
			if (-1 == startIndex) {
				final y.G.GA sourceBox = layout.ć(edgeRealizer
						.getEdge().source());
				final y.I.O sc = edgeLayout.getSourcePoint();
				// The layout's source point is relative to its node center, so the box center is
				// added. The target end below is built the same way.
				start = new y.I.O(sc.ā() + sourceBox.getX() + 0.5
						* sourceBox.getWidth(), sc.Ă()
						+ sourceBox.getY() + 0.5 * sourceBox.getHeight());
				if (flag) {
					start = edgeLayout.getPoint(pointIndices[index][startIndex]);
				}
			} else {
				start = edgeLayout.getPoint(pointIndices[index][startIndex]);
			}
			y.I.O end;
			if (edgeRealizer.pointCount() == endIndex) {
				final y.G.GA targetBox = layout.ć(edgeRealizer
						.getEdge().target());
				final y.I.O tc = edgeLayout.getTargetPoint();
				end = new y.I.O(tc.ā() + targetBox.getX() + 0.5
						* targetBox.getWidth(), tc.Ă() + targetBox.getY()
						+ 0.5 * targetBox.getHeight());
				if (flag) {
					end = edgeLayout.getPoint(pointIndices[index][endIndex]);
				}
			} else {
				end = edgeLayout.getPoint(pointIndices[index][endIndex]);
			}

			for (int lbi = startIndex + 1; lbi < endIndex; ++lbi) {
				final QB bend = edgeRealizer.getBend(lbi);
				final y.I.O lbt = interpolatePoint(bend.getX(),
						bend.getY(), start, end);
				bendDeltaX[index][lbi] = lbt.ā() - bend.getX();
				bendDeltaY[index][lbi] = lbt.Ă() - bend.getY();
				if (flag) {
					break;
				}
			}
		}

		/**
		 * Returns the index, from lastPointIndex on, of the layout point nearest to pointToMatch
		 * by squared distance. Candidates stop early enough to leave reserve points after them,
		 * and ties keep the earlier index. If there is no candidate, lastPointIndex itself is
		 * returned.
		 */
		private int nearestPointIndex(final y.I.O pointToMatch,
				final T_2 edgeLayout, final int lastPointIndex,
				final int reserve) {

			final boolean flag = LA.ĵ;
			double min = Double.MAX_VALUE;
			int minIndex = lastPointIndex;
			for (int _i = lastPointIndex, _s = edgeLayout
			.pointCount(); flag | _i + reserve < _s; ++_i) {
				if (flag | _i < _s) {
					final y.I.O p = edgeLayout.getPoint(_i);

					final double vx = pointToMatch.ā() - p.ā();
					final double vy = pointToMatch.Ă() - p.Ă();
					final double distSq = vx * vx + vy * vy;
					if (min > distSq) {
						minIndex = _i;
						min = distSq;
					}
					if (flag) {
						break;
					}
				} else {
					break;
				}
			}
			return minIndex;
		}

		Rectangle2D calculateBounds(final y.A.E graph, final y.G.X layout, final Rectangle2D bounds) {

			return owner.calculateBounds(graph, layout, bounds);
		}

		/**
		 * One step. Below 1, nodes, ports, bends and labels are blended toward the target, with q
		 * = 1 - percent. At 1 or above, label models and ports are replaced and the layout is
		 * handed to y.G.ZA.ā. View movement is applied in both cases.
		 */
		public void ā(final double percent) {
			final boolean flag = LA.ĵ;

			// Bends move by increments. With a delta of 40, steps at 0.5 and 0.8 move 20 and then
			// 12, so the bend has moved 32, which is 0.8 × 40.
			final double percentDiff = percent - progress;
			final double q = 1.0 - percent;

			progress = percent;
			if (percent < 1.0) {

				final boolean om = !isUpdateNodeLabels();

				{int i = 0;

				{y.A.F nc = graph.Ď();

				while (nc.ă()) {
					{
						final y.A.V node = nc.ĉ();
						final y.G.GA box = layout.ć(node);
						final LA realizer = graph.Ģ(node);

						if (!flag & sizeChanged[i]) {
							realizer.setSize(startWidth[i] * q + box.getWidth()
									* percent, (startHeight[i] * q)
									+ (box.getHeight() * percent));
						}
						// For example, start x 0, target x 100 and percent 0.25 give x 25.
						realizer.setLocation((startX[i] * q) + (box.getX() * percent),
								(startY[i] * q) + (box.getY() * percent));

						if (!flag & !om) {
							for (int _i = 0, _s = realizer.labelCount(); _i < _s; ++_i) {

								final aB label = realizer.getLabel(_i);

								final Object modelParameter = label
								.getModelParameter();

								if (modelParameter instanceof LabelInterpolation) {

									((LabelInterpolation) modelParameter).update(q,
											percent);

									// The parameter changed in place, so the label is flagged to
									// have its placement recomputed.
									label.setOffsetDirty();
								}
								if (flag) {
									break;
								}

							}
						}
					}

					nc.Ă();
					++i;

					if (flag) {
						break;
					}
				}
				}
				}

				final boolean em = !isUpdateEdgeLabels();

				{int i = 0;

				for (y.A.X ec = graph.ą(); ec.ă(); ec
						.Ă(), ++i) {
					final y.A.J edge = ec.ċ();
					final T_2 el = layout.Ċ(edge);
					final y_2 edgeRealizer = graph.ę(edge);

					{
						final y.I.O sp = el.getSourcePoint();
						final y.I.O spo = sourceOffsets[i];
						// Blends the saved start offset with the layout's end point; the target
						// end below is handled the same way.
						edgeRealizer.getSourcePort().setOffsets(
								spo.ā() * q + sp.ā() * percent,
								spo.Ă() * q + sp.Ă() * percent);
					}

					{
						final y.I.O tp = el.getTargetPoint();
						final y.I.O tpo = targetOffsets[i];
						edgeRealizer.getTargetPort().setOffsets(
								tpo.ā() * q + tp.ā() * percent,
								tpo.Ă() * q + tp.Ă() * percent);
					}

					{
						int _i = 0;
						// The move happens in the loop's update clause, so every bend is moved by
						// its slot in bendDeltaX and bendDeltaY before the cursor advances.
						for (KA bCur = edgeRealizer
						.bends(); flag | bCur.ă(); bCur
						.Č().moveBy(bendDeltaX[i][_i]
						                          * percentDiff, bendDeltaY[i][_i] * percentDiff), bCur
						                          .Ă(), ++_i) {
							if (flag) {
								break;
							}
						}
					}
					// With edge label updating off, the label loop is skipped.
					if (em) {
						if (flag) {
							break;
						}
					} else {
						for (int _i = 0, _s = edgeRealizer.labelCount(); _i < _s; ++_i) {
							final SA label = edgeRealizer
							.getLabel(_i);

							final Object modelParameter = label
							.getModelParameter();

							if (modelParameter instanceof LabelInterpolation) {
								((LabelInterpolation) modelParameter).update(q,
										percent);
								label.setOffsetDirty();
							}
							if (!flag) {
								continue;
							}
							break;
						}
					}
					if (flag) {
						break;
					}
				}
				}

				// Each saved port's PortOffsetParameter is blended too, so PortOffsetFactory
				// places the port at the current offset.
				if (!savedPortModels.isEmpty()) {
					for (final Iterator it = savedPortModels.keySet()
							.iterator(); it.hasNext();) {
						((PortOffsetParameter) ((fA) it.next()).getModelParameter())
						.update(q, percent);
						if (flag) {
							break;
						}
					}
				}
			} else {

				// Installs the layout's real label model and parameter, replacing any
				// InterpolationFactory left from ā(). With updating off, the parameters were
				// already set in ā().
				if (flag | isUpdateNodeLabels()) {
					for (y.A.F nc = graph.Ď(); nc.ă(); nc.Ă()) {
						final y.A.V node = nc.ĉ();
						final y.G.x[] labels = layout.ĉ(node);
						if (flag | labels != null) {
							final LA m_nodeRealizer = graph.Ģ(node);
							for (int _i = 0, _s = Math.min(m_nodeRealizer.labelCount(),
									labels.length); _i < _s; ++_i) {
								m_nodeRealizer.getLabel(_i).setLabelModel(labels[_i].getLabelModel(), labels[_i].getModelParameter());
								if (!flag) {
									continue;
								}
								break;
							}
						}
						if (flag) {
							break;
						}
					}
				}
				if (flag | isUpdateEdgeLabels()) {
					for (y.A.X ec = graph.ą(); ec.ă(); ec
							.Ă()) {
						final y.A.J edge = ec.ċ();
						final J_2[] labels = layout.Ĉ(edge);
						if (flag | labels != null) {

							final y_2 _edgeRealizer = graph
							.ę(edge);
							for (int _i = 0, _s = Math.min(_edgeRealizer.labelCount(),
									labels.length); _i < _s; ++_i) {
								_edgeRealizer.getLabel(_i).setLabelModel(labels[_i].getLabelModel(), labels[_i].getModelParameter());
								if (!flag) {
									continue;
								}
								break;
							}

						}
						if (flag) {
							break;
						}
					}
				}

				y.G.ZA.ā(graph, layout);

				// Each port is moved to its target offset first. The saved original parameter's
				// model then builds a new parameter from the port's current location, so the old
				// model comes back at the new position.
				if (!savedPortModels.isEmpty()) {
					for (final Iterator it = savedPortModels.entrySet()
							.iterator(); it.hasNext();) {
						final java.util.Map.Entry entry = (java.util.Map.Entry) it
						.next();
						final fA port = (fA) entry
						.getKey();

						((PortOffsetParameter) port.getModelParameter()).update(
								0.0, 1.0);
						port
						.setModelParameter(((LB) entry.getValue())
								.ā().ā(port.getRealizer(),
										port.getLocation()));
						if (flag) {
							break;
						}
					}
				}
			}

			// The view center is blended between the saved start center and the target center.
			if (centerNode != null) {
				view.Ą((startViewCenter.getX() * q)
						+ (endViewCenter.getX() * percent),
						(startViewCenter.getY() * q)
						+ (endViewCenter.getY() * percent));
			} else if (zoomToFit) {
				if (viewAnimation != null) {
					viewAnimation.ā(percent);
				}
			}

		}

		/**
		 * Ends the run: drops the port map, finishes the view animation if one exists, puts back
		 * the scroll policies saved in ā(), and makes further calls on the view.
		 */
		public void ă() {

			savedPortModels = null;
			if (viewAnimation != null) {
				viewAnimation.ă();
			}
			view.ŕ();
			view.Ŝ();
			view.ā(viewX, viewY);
			view.Ŏ();
			view.ĵ();
		}

		private static y.I.O interpolatePoint(final y.I.O a, final y.I.O b, final y.I.O p) {

			return y.I.Q.ā(a.ā(), a.Ă(), b.ā(), b.Ă(), p.ā(), p.Ă());
		}

		private static y.I.O interpolatePoint(final double aX, final double aY, final y.I.O b, final y.I.O p) {

			return y.I.Q.ā(aX, aY, b.ā(), b.Ă(), p.ā(), p.Ă());
		}

		/**
		 * Target layout that answers for nodes and edges present at construction from the wrapped
		 * layout and for all others from the graph. A NullPointerException from the wrapped layout
		 * also falls back to the graph.
		 */
		final static class MixedLayout implements y.G.X {
			private final Map nodes;
			private final Map edges;
			private final gA graph;
			private final y.G.X layout;

			MixedLayout(final gA graph, final y.G.X layout) {
				final boolean flag = LA.ĵ;
				this.graph = graph;
				this.layout = layout;
				// The WeakHashMap key set serves as a membership set; its weak keys do not keep
				// removed nodes or edges alive.
				nodes = new WeakHashMap();
				for (y.A.F nc = graph.Ď(); flag | nc.ă(); nc.Ă()) {
					nodes.put(nc.ĉ(), null);
					if (flag) {
						break;
					}
				}
				edges = new WeakHashMap();
				for (y.A.X ec = graph.ą(); flag | ec.ă(); ec.Ă()) {
					edges.put(ec.ċ(), null);
					if (flag) {
						break;
					}
				}
			}

			public y.G.GA ć(final Object nodeObj) {

				if (nodes.containsKey(nodeObj)) {
					try {
						return layout.ć(nodeObj);
					} catch (final NullPointerException npe) {
						return graph.ć(nodeObj);
					}
				} else {
					return graph.ć(nodeObj);
				}
			}

			public T_2 Ċ(final Object edgeObj) {

				if (edges.containsKey(edgeObj)) {
					try {
						return layout.Ċ(edgeObj);
					} catch (final NullPointerException npe) {
						return graph.Ċ(edgeObj);
					}
				} else {
					return graph.Ċ(edgeObj);
				}
			}

			public y.G.x[] ĉ(final Object nodeObj) {

				if (nodes.containsKey(nodeObj)) {
					try {
						return layout.ĉ(nodeObj);
					} catch (final NullPointerException npe) {
						return graph.ĉ(nodeObj);
					}
				} else {
					return graph.ĉ(nodeObj);
				}
			}

			public J_2[] Ĉ(final Object edgeObj) {

				if (edges.containsKey(edgeObj)) {
					try {
						return layout.Ĉ(edgeObj);
					} catch (final NullPointerException npe) {
						return graph.Ĉ(edgeObj);
					}
				} else {
					return graph.Ĉ(edgeObj);
				}
			}

			/**
			 * Starts from the wrapped layout's bounds and unions in the current bounds of every
			 * node and edge not known at construction.
			 */
			public Rectangle ĥ() {
				final boolean flag = LA.ĵ;
				final Rectangle r = layout.ĥ();
				for (y.A.F nc = graph.Ď(); nc.ă(); nc
						.Ă()) {
					try {
						if (!nodes.containsKey(nc.ĉ())) {
							graph.Ģ(nc.ĉ()).calcUnionRect(r);
						}
					} catch (final NullPointerException npe) {
						throw npe;
					}
					if (flag) {
						break;
					}
				}
				for (y.A.X ec = graph.ą(); ec.ă(); ec.Ă()) {
					try {
						if (!edges.containsKey(ec.ċ())) {
							graph.ę(ec.ċ()).calcUnionRect(r);
						}
					} catch (final NullPointerException npe) {
						throw npe;
					}
					if (flag) {
						break;
					}
				}
				return r;
			}
		}
	}
}
