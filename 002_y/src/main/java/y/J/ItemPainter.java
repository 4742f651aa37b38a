package y.J;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

public class ItemPainter implements S {

	private static final int MAX_SIZE = 250;

	private final OrderSelector plainSelector = new OrderSelector();
	private final OrderSelector sloppySelector = new OrderSelector();

	private int margin = 10;

	private PB obstacleBuffer;
	private Object tag;

	// convenience methods to choose the right selector

	public nB Ă()
	{
		return plainSelector;
	}

	public nB ā()
	{
		return sloppySelector;
	}

	// property access

	public boolean ć()
	{
		return plainSelector.isOrdered();
	}

	public void Ă(boolean ordered)
	{
		plainSelector.setOrdered(ordered);
		sloppySelector.setOrdered(ordered);
	}

	public void ą(boolean reverse)
	{
		plainSelector.setReverse(reverse);
	}

	public boolean Č()
	{
		return plainSelector.isReverse();
	}

	public PB getObstacleBuffer()
	{
		return obstacleBuffer;
	}

	public void setObstacleBuffer(PB buffer)
	{
		obstacleBuffer = buffer;
	}

	public void ă(boolean values)
	{
		plainSelector.setEdgesFirst(values);
		sloppySelector.setEdgesFirst(values);
	}

	public boolean č()
	{
		return plainSelector.isEdgesFirst();
	}

	public void Ć(boolean useFilter)
	{
		plainSelector.setUseFilter(useFilter);
		sloppySelector.setUseFilter(useFilter);
	}

	public boolean Ĉ()
	{
		return plainSelector.isUseFilter();
	}

	public void setMargin(int margin)
	{
		this.margin = margin;
	}

	public int getMargin()
	{
		return margin;
	}

	public void Ą(boolean values)
	{
		sloppySelector.setNodesFirst(values);
	}

	public boolean Ċ()
	{
		return sloppySelector.isNodesFirst();
	}

	/**
	 * Paints all items of <tt>view</tt> which intersect with the clip region of
	 * <tt>graphics</tt>.
	 * @param view the view to paint.
	 * @param graphics the graphics object where to paint to.
	 */
	public void ā(Graphics2D graphics, gA view)
	{
		Object SAVED_GRAPH2D_HINT = null;

		// The clip is widened by margin on each side so items whose borders reach just past the
		// visible area are still painted; with margin 10 a 100x80 clip becomes 120x100.
		Rectangle clip = graphics.getClipBounds();

		// Without a clip the view's own bounds are used instead.
		if (clip == null) {
			clip = view.ĥ();
		}

		clip.x -= margin;
		clip.y -= margin;
		clip.width += 2 * margin;
		clip.height += 2 * margin;

		final PB buffer = obstacleBuffer;

		// The obstacle buffer is filled and published as a rendering hint only for this paint
		// pass; the previous hint is put back afterwards so nested or later passes see their own
		// value.
		if (buffer != null) {
			addObstacles(buffer, view, clip);

			SAVED_GRAPH2D_HINT = graphics.getRenderingHint(PaintKey.KEY);
			graphics.setRenderingHint(
				PaintKey.KEY,
				PaintKey.create(view, buffer));
		}

		paintItems(view, graphics, clip, false);

		if (buffer != null) {
			graphics.setRenderingHint(PaintKey.KEY, SAVED_GRAPH2D_HINT);
		}
	}

	private void paintItems(gA view, Graphics2D g, Rectangle clip, boolean sloppy)
	{
		final nB selector = sloppy ? ā() : Ă();

		Painter painter;

		// Four loops cover the ordered/unordered and tagged/untagged combinations; only ordered
		// painting tracks sublevels and calls the group hooks.
		if (!ć()) {
			if (sloppy) {
				painter = new SloppyPainter();
			} else {
				painter = new PlainPainter();
			}

			// The selector is asked with filter 3 in every branch.
			if (!hasTag()) {
				// Without tag, just iterate through HOOKS of
				// 'selector' (without locking) and paint all intersecting
				// items.

				for (Iterator hooks =
					selector.Ă(view, 3);
					hooks.hasNext();//
					) {
					final Object hook = hooks.next();
					if (hook instanceof y.A.J) {
						final y_2 er = view.ę((y.A.J) hook);
						if (intersects(er, clip)) {
							painter.paintEdge(g, -1, er);
						}
					}
					if (hook instanceof y.A.V) {
						final LA nr = view.Ģ((y.A.V) hook);
						if (intersects(nr, clip)) {
							painter.paintNode(g, -1, nr);
						}
					}
				}

			} else {
				// With tag, paint all intersecting items while holding
				// the lock.

				for (Iterator hooks =
					selector.Ă(view, 3);
					hooks.hasNext();//
					) {

					final Object hook = hooks.next();

					if (hook instanceof y.A.J) {
						final y.A.J edge = (y.A.J) hook;
						final y_2 er = view.ę(edge);
						// The lock is the tag when set, so each item is checked and painted while
						// holding the shared tag.
						synchronized (getLock(edge)) {
							if (intersects(er, clip)) {
								painter.paintEdge(g, -1, er);
							}
						}
					}

					if (hook instanceof y.A.V) {
						final y.A.V node = (y.A.V) hook;
						final LA nr = view.Ģ(node);
						synchronized (getLock(node)) {
							if (intersects(nr, clip)) {
								painter.paintNode(g, -1, nr);
							}
						}
					}

				}

			}

		} else {

			if (sloppy) {
				painter = new SloppyHookPainter();
			} else {
				painter = new HookPainter();
			}

			if (!hasTag()) {
				// -1 means no group is open yet; a group is opened whenever the level changes and
				// the last open one is closed after the loop, so beginGroup and endGroup calls
				// always pair up.
				int lastLevel = -1;

				// Without tag, just paint all items of 'selector' (without
				// locking)
				// and insert group calls when switching sublevels.

				for (Iterator hooks =
					selector.Ă(view, 3);
					hooks.hasNext();//
					) {

					final Object hook = hooks.next();
					final boolean isEdgeHook = hook instanceof y.A.J;

					if (isEdgeHook) {
						final y.A.J edge = (y.A.J) hook;
						final y_2 er = view.ę(edge);
						if (intersects(er, clip)) {
							int currentLevel = getEdgeLevel(view, edge);

							if (currentLevel != lastLevel) {
								if (lastLevel > -1) {
									endGroup(g, lastLevel, sloppy);
								}
								beginGroup(g, currentLevel, sloppy);
							}
							painter.paintEdge(g, currentLevel, er);
							lastLevel = currentLevel;
						}
					}

					if (hook instanceof y.A.V) {
						final y.A.V node = (y.A.V) hook;
						final LA nr = view.Ģ(node);

						if (intersects(nr, clip)) {
							int currentLevel = getNodeLevel(view, node);

							if (currentLevel != lastLevel) {
								if (lastLevel > -1) {
									endGroup(g, lastLevel, sloppy);
								}
								beginGroup(g, currentLevel, sloppy);
							}
							painter.paintNode(g, currentLevel, nr);
							lastLevel = currentLevel;
						}
					}

				}

				if (lastLevel > -1) {
					endGroup(g, lastLevel, sloppy);
				}

			} else {
				int lastLevel = -1;

				// With tag, just paint all items of 'selector' with locking
				// and insert group calls when switching sublevels.

				for (Iterator hooks =
					selector.Ă(view, 3);
					hooks.hasNext();//
					) {
					final Object hook = hooks.next();
					final boolean isEdgeHook = hook instanceof y.A.J;

					if (isEdgeHook) {
						final y.A.J edge = (y.A.J) hook;
						final y_2 er = view.ę(edge);
						synchronized (getLock(edge)) {
							if (intersects(er, clip)) {
								int currentLevel = getEdgeLevel(view, edge);

								if (currentLevel != lastLevel) {
									if (lastLevel > -1) {
										endGroup(g, lastLevel, sloppy);
									}
									beginGroup(g, currentLevel, sloppy);
								}
								painter.paintEdge(g, currentLevel, er);
								lastLevel = currentLevel;
							}
						}
					}

					if (hook instanceof y.A.V) {
						final y.A.V node = (y.A.V) hook;
						final LA nr = view.Ģ(node);
						synchronized (getLock(node)) {
							if (intersects(nr, clip)) {
								int currentLevel = getNodeLevel(view, node);

								if (currentLevel != lastLevel) {
									if (lastLevel > -1) {
										endGroup(g, lastLevel, sloppy);
									}
									beginGroup(g, currentLevel, sloppy);
								}
								painter.paintNode(g, currentLevel, nr);
								lastLevel = currentLevel;
							}
						}
					}

				}

				if (lastLevel > -1) {
					endGroup(g, lastLevel, sloppy);
				}

			}
		}

	}

	/**
	 * Returns the subLevel of an edge.
	 */
	protected int getEdgeLevel(gA view, y.A.J edge)
	{
		return Math
			.max(getNodeLevel(view, edge.source()), getNodeLevel(view, edge
				.target()));
	}

	/**
	 * Returns the subLevel of an node.
	 */
	protected int getNodeLevel(gA view, y.A.V node)
	{
		final y.J.A.A_2 layering = view.getModelFactory();
		int level = 0;
		if (layering != null) {
			// The level counts parents up the layering chain until there is no parent or the
			// parent lies in another graph; with no layering every node is at level 0.
			while (node != null) {
				y.A.V parent = layering.ā(node);
				if (parent != null
					&& parent.getGraph() != node.getGraph()) {
					break;
				}
				node = parent;
				level++;
			}
		}
		return level;
	}

	/**
	 * Hook to be called for the graphical representation of a node during
	 * painting.
	 * @param g the graphics context to paint in.
	 * @param level the sublevel of the node.
	 * @param nr the node realizer to paint.
	 */
	protected void paintNode(Graphics2D g, int level, LA nr)
	{
		drawNode(g, nr);
	}

	/**
	 * Hook to be called for the graphical representation of an edge during
	 * painting.
	 * @param g the graphics context to paint in.
	 * @param level the sublevel of the edge.
	 * @param er the edge realizer to paint.
	 */
	protected void paintEdge(Graphics2D g, int level, y_2 er)
	{
		drawEdge(g, er);
	}

	/**
	 * Hook to be called for the sloppy representation of a node during painting.
	 * @param g the graphics context to paint in.
	 * @param level the sublevel of the node.
	 * @param nr the node realizer to paint.
	 */
	protected void paintNodeSloppy(Graphics2D g, int level, LA nr)
	{
		drawNodeSloppy(g, nr);
	}

	/**
	 * Hook to be called for the sloppy representation of an edge during
	 * painting.
	 * @param g the graphics context to paint in.
	 * @param level the sublevel of the edge.
	 * @param er the edge realizer to paint.
	 */
	protected void paintEdgeSloppy(Graphics2D g, int level, y_2 er)
	{
		drawEdgeSloppy(g, er);
	}

	/**
	 * Hook to be called before the graph elements of a sublevel are painted.
	 * @param g the graphics object to paint to.
	 * @param group the sublevel associated with the following graphic elements
	 * @param isSloppy whether the elements are painted sloppy.
	 */
	protected void beginGroup(Graphics2D g, int group, boolean isSloppy)
	{
	}

	/**
	 * Hook to be called after the graph elements of a sublevel are painted.
	 * @param g the graphics object to paint to.
	 * @param group the sublevel associated with the painted graphic elements
	 * @param isSloppy whether the elements were painted sloppy.
	 */
	protected void endGroup(Graphics2D g, int group, boolean isSloppy)
	{
	}

	public static PB activeBuffer(y_2 er, Graphics2D g)
	{
		// The buffer is returned only when the hint was created for the same graph as the edge, so
		// a hint left by another view is ignored.
		if (er != null && er.getEdge() != null) {
			final Object hint = g.getRenderingHint(PaintKey.KEY);
			if (hint != null
				&& ((PaintKey.Hint) hint).getGraph() == er
					.getEdge().getGraph()) {
				return ((PaintKey.Hint) hint).getBuffer();
			}
		}
		return null;
	}

	public void ā(boolean reverse)
	{
		sloppySelector.setReverse(reverse);
	}

	public boolean ċ()
	{
		return sloppySelector.isReverse();
	}

	/**
	 * Paints all items of <tt>view</tt> sloppy which intersect with the clip
	 * region of <tt>graphics</tt>.
	 * @param view the view to paint.
	 * @param graphics the graphics object where to paint to.
	 */
	public void Ă(Graphics2D graphics, gA view)
	{
		Rectangle clip = graphics.getClipBounds();
		if (clip == null) {
			clip = view.ĥ();
		}

		clip.x -= margin;
		clip.y -= margin;
		clip.width += 2 * margin;
		clip.height += 2 * margin;

		paintItems(view, graphics, clip, true);
	}

	/**
	 * Adds all potential obstacles of <code>view</code> intersected by the
	 * <code>area</code> to the buffer.
	 * The area has to be in world coordinates.
	 * @param buffer the buffer to add the obstacles to.
	 * @param view the view where to find the obstacles.
	 * @param area the area where to search obstacles in (world coordinates).
	 */
	protected void addObstacles(PB buffer, gA view, Rectangle2D area)
	{
		// The buffer is cleared first, then scoped to the area widened once more by margin, i.e.
		// twice the margin around the original clip.
		buffer.reset();

		buffer.setScope(
			area.getMinX() - margin, area.getMinY() - margin, area.getMaxX()
				+ margin, area.getMaxY() + margin);

		// Edge obstacles are only collected when the buffer's crossing mode is nonzero.
		if (buffer.getCrossingMode() != 0) {
			final y.A.X ec = view.ą();

			while (ec.ă()) {
				final y_2 er = view.ę(ec.ċ());
				if (intersects(er, area)) {
					er.registerObstacles(buffer);
				}
				ec.Ă();
			}
		}
	}

	/**
	 * Paints the graphical representation of the given node realizer.
	 * Subclasses may extend its behaviour.
	 * @param g the graphics object to paint to.
	 * @param nr the node realizer to paint.
	 */
	protected void drawNode(Graphics2D g, LA nr)
	{
		nr.paint(g);
	}

	/**
	 * Paints the graphical representation of the given edge realizer.
	 * Subclasses may extend its behaviour.
	 * @param g the graphics object to paint to.
	 * @param er the edge realizer to paint.
	 */
	protected void drawEdge(Graphics2D g, y_2 er)
	{
		er.paint(g);
	}

	/**
	 * Paints the sloppy graphical representation of the given node realizer.
	 * Subclasses may extend its behaviour.
	 * @param g the graphics object to paint to.
	 * @param nr the node realizer to paint.
	 */
	protected void drawNodeSloppy(Graphics2D g, LA nr)
	{
		nr.paintSloppy(g);
	}

	/**
	 * Paints the sloppy graphical representation of the given edge realizer.
	 * Subclasses may extend its behaviour.
	 * @param g the graphics object to paint to.
	 * @param er the edge realizer to paint.
	 */
	protected void drawEdgeSloppy(Graphics2D g, y_2 er)
	{
		er.paintSloppy(g);
	}

	/**
	 * Returns the tag associated with this instance. If a tag is set, it is
	 * used as lock while the nodes and edges are painted. If the tag is null,
	 * no locks are acquired.
	 * @return the tag associated with this instance.
	 */
	public Object getTag()
	{
		return tag;
	}

	/**
	 * Associates a new tag with this instance. If a tag is set, it is used as
	 * lock while the nodes and edges are painted. If the tag is null, no locks
	 * are acquired.
	 * @param tag a tag associated with this instance.
	 */
	public void setTag(Object tag)
	{
		this.tag = tag;
	}

	/**
	 * Indicates whether this instance has a tag associated.
	 * @return <code>true</code> if a non-null tag is associated with this
	 * instance, <code>false</code> otherwise.
	 * @see #getTag()
	 * @see #setTag(Object)
	 */
	protected boolean hasTag()
	{
		return getTag() != null;
	}

	/**
	 * Returns the tag associated with this instance or <code>edge</code> if
	 * no tag is associated.
	 * @see #getTag()
	 * @see #setTag(Object)
	 */
	protected Object getLock(y.A.J edge)
	{
		Object tmp = getTag();
		return tmp == null ? edge : tmp;
	}

	/**
	 * Returns the tag associated with this instance or <code>node</code> if
	 * no tag is associated.
	 * @see #getTag()
	 * @see #setTag(Object)
	 */
	protected Object getLock(y.A.V node)
	{
		Object tmp = getTag();
		return tmp == null ? node : tmp;
	}

	/**
	 * Returns whether the given node <code>nr</code> intersects with
	 * <code>r</code>.
	 */
	protected boolean intersects(LA nr, Rectangle2D r)
	{
		// The rectangle is shared scratch storage; a negative width and height mark it empty so
		// calcUnionRect starts from the node alone rather than from stale bounds.
		final Rectangle2D.Double tmp = Scratch.current().rect2;
		tmp.height = -1;
		tmp.width = -1;
		nr.calcUnionRect(tmp);
		return tmp.intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}

	/**
	 * Returns whether the given edge <code>er</code> intersects with
	 * <code>r</code>.
	 */
	protected boolean intersects(y_2 er, Rectangle2D r)
	{
		return er.intersects(r);
	}

	/**
	 * The interface used for internal painting purposes.
	 */
	private interface Painter {

		void paintEdge(Graphics2D g, int level, y_2 er);

		void paintNode(Graphics2D g, int level, LA nr);

	}

	private final class PlainPainter implements Painter {

		public void paintEdge(Graphics2D g, int level, y_2 edge)
		{
			drawEdge(g, edge);
		}

		public void paintNode(Graphics2D g, int level, LA node)
		{
			drawNode(g, node);
		}

	}

	private final class SloppyPainter implements Painter {

		public void paintEdge(Graphics2D g, int level, y_2 edge)
		{
			drawEdgeSloppy(g, edge);
		}

		public void paintNode(Graphics2D g, int level, LA node)
		{
			drawNodeSloppy(g, node);
		}

	}

	private final class HookPainter implements Painter {

		public void paintEdge(Graphics2D g, int level, y_2 edge)
		{
			ItemPainter.this.paintEdge(g, level, edge);
		}

		public void paintNode(Graphics2D g, int level, LA node)
		{
			ItemPainter.this.paintNode(g, level, node);
		}

	}

	private final class SloppyHookPainter implements Painter {

		public void paintEdge(Graphics2D g, int level, y_2 edge)
		{
			paintEdgeSloppy(g, level, edge);
		}

		public void paintNode(Graphics2D g, int level, LA node)
		{
			paintNodeSloppy(g, level, node);
		}

	}

	/**
	 * Selector that delegates to an ordered or an unordered item selector.
	 */
	private final class OrderSelector implements nB {

		/**
		 * Indicates whether the items are returned ordered by their sublevel.
		 */
		boolean ordered;

		boolean nodesFirst = true;

		boolean reverse;

		boolean edgesFirst;

		/**
		 * Whether the delegate is wrapped in a filtering selector.
		 */
		boolean useFilter;

		/**
		 * The base ItemSelector to get the items from.
		 */
		private nB delegate;

		OrderSelector()
		{
			// The unordered delegate copies the current flags; with the defaults nodes come first,
			// edges not first, and no reverse.
			final VA tmp =
				new VA();

			tmp.setEdgesFirst(edgesFirst);
			tmp.setNodesFirst(nodesFirst);
			tmp.setReverse(reverse);

			delegate = tmp;
		}

		public Iterator Ă(gA view, int filter)
		{
			final nB cs =
				wrapSelector(delegate);

			return cs.Ă(view, filter);
		}

		public Iterator ā(gA view, int filter)
		{
			final nB cs =
				wrapSelector(delegate);

			return cs.ā(view, filter);
		}

		/**
		 * A new filtering wrapper is created on every query so it always reflects the current
		 * useFilter and reverse settings.
		 */
		private nB wrapSelector(nB is)
		{
			nB cs = is;

			if (isUseFilter()) {
				cs = new v.F(
					is,
					isReverse());
			}

			return cs;
		}

		boolean isOrdered()
		{
			return ordered;
		}

		void setOrdered(boolean ordered)
		{
			if (this.ordered != ordered) {
				this.ordered = ordered;

				// Switching to ordered replaces the delegate; only edgesFirst carries over, since
				// ordered items ignore nodesFirst and reverse.
				if (this.ordered) {
					final OrderedItems oi = new OrderedItems();
					oi.edgesFirst = edgesFirst;
					delegate = oi;
				} else {
					final VA tmp =
						new VA();
					tmp.setEdgesFirst(edgesFirst);
					tmp.setNodesFirst(nodesFirst);
					tmp.setReverse(reverse);
					delegate = tmp;
				}
			}
		}

		boolean isNodesFirst()
		{
			return nodesFirst;
		}

		void setNodesFirst(boolean nodesFirst)
		{
			this.nodesFirst = nodesFirst;

			// nodesFirst and reverse reach the delegate only in unordered mode, but are kept so
			// they apply again when ordering is turned off.
			if (ordered == false) {
				((VA) delegate)
					.setNodesFirst(nodesFirst);
			}

		}

		boolean isReverse()
		{
			return reverse;
		}

		void setReverse(boolean reverse)
		{
			this.reverse = reverse;

			if (ordered == false) {
				((VA) delegate)
					.setReverse(reverse);
			}
		}

		boolean isEdgesFirst()
		{
			return edgesFirst;
		}

		void setEdgesFirst(boolean edgesFirst)
		{
			this.edgesFirst = edgesFirst;
			if (ordered == false) {
				((VA) delegate)
					.setEdgesFirst(edgesFirst);
			} else {
				((OrderedItems) delegate).edgesFirst =
					edgesFirst;
			}
		}

		public boolean isUseFilter()
		{
			return useFilter;
		}

		public void setUseFilter(boolean useFilter)
		{
			this.useFilter = useFilter;
		}

	}

	private final class OrderedItems implements nB {

		boolean edgesFirst;

		public Iterator Ă(gA view, int filter)
		{
			final ArrayList sn =
				items(view, filter);
			final Iterator it;
			// Bits in 0x7c make the collected list be wrapped in a further filtering iterator;
			// otherwise the list is iterated as is.
			if ((filter & 0x7c) != 0) {
				it =
					new v.E(view, new v.A_2(sn), filter, true);
			} else {
				it = new v.A_2(sn);
			}
			return it;
		}

		public Iterator ā(gA view, int filter)
		{
			final ArrayList sn =
				items(view, filter);
			final Iterator it;
			if ((filter & 0x7c) != 0) {
				it =
					new v.E(view, new v.C_2(sn), filter, false);
			} else {
				it = new v.C_2(sn);
			}
			return it;
		}

		/**
		 * Returns an ArrayList containing the nodes and/or edges of the given view
		 * according to the given filter.
		 */
		private ArrayList items(y.A.E view, int filter)
		{
			// Bits 0x51 select nodes and bits 0x2e select edges; filter 3 takes both.
			return collect(view, (filter & 0x51) != 0, (filter & 0x2e) != 0);
		}

		/**
		 * Returns an ArrayList containing the nodes and/or edges of the given
		 * graph, grouped by their sublevel. The result is empty unless the
		 * graph is a view.
		 */
		private ArrayList collect(final y.A.E g2d, boolean addNodes, boolean addEdges)
		{
			final ArrayList source =
				new ArrayList(Math.min(MAX_SIZE, g2d.ė()
					+ g2d.Ĝ()));

			// Edges go either before or after the nodes depending on edgesFirst; within each level
			// this relative order is preserved by grouping.
			if (addEdges && edgesFirst) {
				for (final y.A.X ec = g2d.ą(); ec.ă();) {
					source.add(ec.ċ());
					ec.Ă();
				}
			}

			if (addNodes) {
				final y.J.A.A_2 levels =
					y.J.A.A_2.Ą(g2d);

				if (levels != null) {
					levels.Ă(levels.ć(g2d), new y.J.A.A_2.E() {
						public void ā(y.A.V node)
						{
							source.add(node);
						}
					});
				} else {
					for (final y.A.F nc = g2d.Ď(); nc.ă();) {
						source.add(nc.ĉ());
						nc.Ă();
					}
				}
			}

			if (addEdges && !edgesFirst) {
				for (final y.A.X ec = g2d.ą(); ec.ă();) {
					source.add(ec.ċ());
					ec.Ă();
				}
			}

			final ArrayList objects =
				new ArrayList(source.size());

			// Grouping needs sublevels from a gA, so any other graph, or an empty one, yields an
			// empty list.
			if (!source.isEmpty() && g2d instanceof gA) {
				final gA graph = (gA) g2d;
				final ArrayList[] bottomUp =
					groupByLevel(source, graph);

				for (int j = 0; j < bottomUp.length; ++j) {
					final ArrayList level = bottomUp[j];
					if (level != null) {
						for (int i = 0, n = level.size(); i < n; ++i) {
							final Object lastHook = level.get(i);
							objects.add(lastHook);
						}
					}
				}

			}

			return objects;
		}

		private ArrayList[] groupByLevel(ArrayList hooks, gA graph)
		{
			int maxLevel = 0;

			// Levels index the array directly; it grows to currentLevel + 5 when a deeper level
			// appears, e.g. level 12 grows it to 17 slots.
			ArrayList[] bottomUp = new ArrayList[10];

			for (int i = 0, n = hooks.size(); i < n; i++) {
				final Object hook = hooks.get(i);
				final boolean isEdgeHook =
					hook instanceof y.A.V == false;

				final int currentLevel =
					isEdgeHook ? getEdgeLevel(graph, (y.A.J) hook)
						: getNodeLevel(graph, (y.A.V) hook);

				maxLevel = Math.max(currentLevel, maxLevel);

				if (currentLevel >= bottomUp.length) {
					final ArrayList[] copy =
						new ArrayList[currentLevel + 5];
					System.arraycopy(bottomUp, 0, copy, 0,
						bottomUp.length);
					bottomUp = copy;
				}

				if (bottomUp[currentLevel] == null) {
					bottomUp[currentLevel] = new ArrayList(64);
				}

				bottomUp[currentLevel].add(hook);
			}

			// The array is trimmed to maxLevel + 1 entries; slots for levels with no items stay
			// null and are skipped by the caller.
			if (maxLevel < bottomUp.length - 1) {
				final ArrayList[] copy =
					new ArrayList[maxLevel + 1];
				System.arraycopy(bottomUp, 0, copy, 0,
					maxLevel + 1);
				bottomUp = copy;
			}
			return bottomUp;
		}

	}

	static final class PaintKey extends RenderingHints.Key {

		public final static RenderingHints.Key KEY = new PaintKey();

		protected PaintKey()
		{
			super(1764);
		}

		public boolean isCompatibleValue(Object val)
		{
			// null is accepted so the previous, possibly absent, hint can be restored after
			// painting.
			return val instanceof Hint || val == null;
		}

		public static Object create(gA view, PB buffer)
		{
			return new Hint(view, buffer);
		}

		static final class Hint {

			private final gA graph;

			private final PB buffer;

			public Hint(gA view, PB buffer)
			{
				graph = view;
				this.buffer = buffer;
			}

			public gA getGraph()
			{
				return graph;
			}

			public PB getBuffer()
			{
				return buffer;
			}

		}
	}

}
