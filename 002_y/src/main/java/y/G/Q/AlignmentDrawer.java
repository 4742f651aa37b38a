package y.G.Q;

import y.A.F;
import y.A.K;
import y.A.L;
import y.A.V;
import y.A.W;
import y.E.D_2;
import y.G.GA;
import y.G.mA;

/**
 * Decorator for a {@link g} that tries to align the nodes in each row
 * according to some node specific alignment point. The alignment point is
 * specified by a double value associated as dynamic property with the node.
 * This dynamic property is identified by {@link #NODE_ALIGNMENT_POINT_DPKEY}.
 * An alignment point value for a node specifies the vertical offset from the
 * vertical center of the node to a horizontal line that can serve as
 * an alignment point in a row.
 */
public class AlignmentDrawer implements g 
{
	/**
	 * The DataProvider key that can be used to specify the alignment point for
	 * a node in a row. The alignment point value for a node specifies the
	 * vertical offset from the vertical center of the node to a horizontal
	 * line that can serve as an alignment point in a row. The default value is
	 * 0.
	 */   
	public static final Object NODE_ALIGNMENT_POINT_DPKEY = 
		"y.layout.hierarchic.AlignmentDrawer.NODE_ALIGNMENT_POINT_DPKEY";
  
  /**
   * Delegate implementation.
   */
  private g delegate;

  /**
   * Initializes the <code>delegate</code> layout stage.
   * @param delegate the delegate stage
   * @exception IllegalArgumentException if <code>delegate</code> is 
   * <code>null</code>
   */
  public AlignmentDrawer(final g delegate) {
  	if (delegate == null) {
  		throw new IllegalArgumentException();
  	}
    this.delegate = delegate;
  }
  
	/**
	 * Align the nodes that have previously been placed on vertically
	 * boxed layers or sequences.
	 *
	 * @param graph the graph
	 */
	protected void alignRows(final mA graph, final W[] rows) {
		// Offset adds up how much earlier rows grew, so each later row moves down by that amount
		// and rows stay apart.
		double offset = 0;
		for (int i = 0; i < rows.length; ++i) {
			final F nodeCursor = rows[i].Ƙ();
			double topHeight = 0;
			double bottomHeight = 0;

			// These hold the vertical extent of the row before aligning, which is needed to
			// measure how much it grows.
			double upMinY = Double.MAX_VALUE;
			double upMaxY = -Double.MAX_VALUE;

			for (nodeCursor.ą(); nodeCursor.ă(); nodeCursor.Ă()) {
				final V n = nodeCursor.ĉ();
				final GA nb = graph.ć((Object) n);
				upMinY = Math.min(upMinY, nb.getY());
				upMaxY = Math.max(upMaxY, nb.getY() + nb.getHeight());
				final double ap = getAlignmentPoint(n);
				// topHeight is the largest reach above the common line; with height 20 and point 4
				// it is 10 + 4 = 14.
				topHeight = Math.max(topHeight,
									 nb.getHeight() * 0.5 + ap);
				bottomHeight = Math.max(bottomHeight,
										nb.getHeight() * 0.5 - ap);
			}

			final double totalHeight = topHeight + bottomHeight;
			// The common line sits below the old top of the row by the largest upper reach, so no
			// node rises above that top except through offset.
			final double newAlignmentLineY = upMinY + offset + topHeight;
		
			for (nodeCursor.ą(); nodeCursor.ă(); nodeCursor.Ă()) {
				final V n = nodeCursor.ĉ();
				final double ap = getAlignmentPoint(n);
		
				try {
					// Only y changes; each node's center goes to the line minus its own alignment
					// point, so all alignment points share one line.
					graph.Ą(n, graph.Ĕ(n), newAlignmentLineY - ap);
				} catch (IllegalArgumentException e) {
					throw e;
				}
			}
			// The row grows by its aligned height minus its old extent, and the growth adds up
			// into the shift for later rows.
			offset += totalHeight - (upMaxY - upMinY);
		}
	}

  /**
   * Determines the alignment point for the given node from the
   * <code>NODE_ALIGNMENT_POINT_DPKEY</code>. The
   * {@link #NODE_ALIGNMENT_POINT_DPKEY} dynamic property is expected to be set
   * to the double value of the node alignment point. If this is not present as
   * dynamic property 0.0d is assumed as alignment point. 
   *
   * @return the offset of the alignment point from the node's center
   */
  private static final double getAlignmentPoint(final V node)
  {
    final L ap = node.getGraph().Ă(NODE_ALIGNMENT_POINT_DPKEY);
	try {
		// A graph without this provider uses 0, which aligns node centers.
		return ap == null ? 0.0d : ap.ă(node);
	} catch (IllegalArgumentException e) {
		throw e;
	}
  }
  
  public void ā(final mA graph, final W[] layers,
                         final L map) {
    // The delegate places the nodes first; alignment only moves them vertically afterwards.
    delegate.ā(graph, layers, map);
    alignRows(graph, layers);
	}

  public void ā(final K monitor) {
    delegate.ā(monitor);
  }
  
	/**
	 * Negative distances are rejected before the delegate sees them.
	 */
	public void Ė(final double width) {
		if (width < 0) {
			throw new IllegalArgumentException("Minimum distance should " +
			    "be non-negative: " + width);
		}
		delegate.Ė(width);
	}

	public void ę(final double width) {
	try {
		if (width < 0) {
			throw new IllegalArgumentException("Minimum distance should " +
			    "be non-negative: " + width);
		}
	} catch (IllegalArgumentException e) { throw e; }
		delegate.ę(width);
	}

	public void Ę(final double width) {
		if (width < 0) {
			throw new IllegalArgumentException("Minimum distance should " +
			    "be non-negative: " + width);
		}
		delegate.Ę(width);
	}

	public void ė(final double width) {
		if (width < 0) {
			throw new IllegalArgumentException("Minimum distance should " +
			    "be non-negative: " + width);
		}
		delegate.ė(width);
	}

	/**
	 * Data provider returning the positive half size of a node in the first dimension.
	 */
	public static final class PositiveFirst extends D_2{
		public double ă(final Object dataHandle) {
			final V node = (V)dataHandle;
			return 0.5* ((mA)node.getGraph()).ę(node);
		}
	}
	/**
	 * Data provider returning the positive half size of a node in the second dimension.
	 */
	public static final class PositiveSecond extends D_2{
		public double ă(final Object dataHandle) {
			final V node = (V)dataHandle;
			return 0.5* ((mA)node.getGraph()).Ē(node);
		}
	}

	/**
	 * Data provider returning the negative half size of a node in the first dimension.
	 */
	public static final class NegativeFirst extends D_2{
		public double ă(final Object dataHandle) {
			final V node = (V)dataHandle;
			return -0.5* ((mA)node.getGraph()).ę(node);
		}
	}

	/**
	 * Data provider returning the negative half size of a node in the second dimension.
	 */
	public static final class NegativeSecond extends D_2{
		public double ă(final Object dataHandle) {
			final V node = (V)dataHandle;
			return -0.5 * ((mA)node.getGraph()).Ē(node);
		}
	}
}
