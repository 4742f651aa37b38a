package y.F;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Calculates node labels for nodes of a graph. The computation is done
 * according to the label propagation algorithm.
 */
class LabelPropagation {

	/**
	 * A label which can be distinguished by its id.
	 */
	private static class Label {
		private final int		id;
		private double			weight;
		/**
		 * Stays -1 until countLabels assigns a rank.
		 */
		private int				rank		= -1;


		Label(final int id) {
			this.id = id;
		}
	}

	static final int MAX_ROUNDS = 100;
	// seed of the random order in which nodes are processed
	private static final long SEED = 42L;

	private LabelPropagation() {
		// no instances
	}

	/**
	 * Computes labels for all nodes of the graph using the label
	 * propagation algorithm.
	 * @param graph the graph on which to compute node labels
	 * @return the number of different labels
	 * @see #labels(y.A.E, y.A.L, y.A.K)
	 */
	public static int labels( final y.A.E graph ) {
		return labels( graph, null, null, null, null, null, MAX_ROUNDS );
	}

	/**
	 * Computes labels for all nodes of the graph using the label
	 * propagation algorithm.
	 * @param graph the graph on which to compute node labels.
	 * @param fixed optional map which
	 * defines initial labels for some or all of the nodes of
	 * the graph. The values in this map act as label IDs. Nodes with a
	 * negative value start without a label.
	 * @param out node map to store the computed node labels. If <code>fixed</code>
	 * is <code>null</code>, the values in this map will be compact label IDs that
	 * represent the determined clusters of the input graph, otherwise they are the
	 * label IDs. Nodes without a label get <code>-1</code>.
	 * @return the number of different labels
	 */
	public static int labels( final y.A.E graph, final y.A.L fixed, final y.A.K out ) {
		return labels( graph, fixed, null, null, null, out, MAX_ROUNDS );
	}

	/**
	 * Computes labels for all nodes of the graph using the label
	 * propagation algorithm.
	 * @param graph the graph on which to compute node labels
	 * @param fixed optional map which
	 * defines initial labels for some or all of the nodes of
	 * the graph. The values in this map act as label IDs. Nodes with a
	 * negative value start without a label.
	 * @param nodeWeight optional node weight map.
	 * @param edgeWeight optional edge weight map.
	 * @param edgeBound optional map to enforce edge directions.
	 * A zero value means that the edge is considered undirected. For a positive
	 * value labels only propagate from the source to the target of the edge,
	 * for a negative value only from the target to the source.
	 * @param out node map to store the computed node labels. If <code>fixed</code>
	 * is <code>null</code>, the values in this map will be compact label IDs that
	 * represent the determined clusters of the input graph, otherwise they are the
	 * label IDs. Nodes without a label get <code>-1</code>.
	 * @param maxRounds the maximum number of rounds to run the
	 * phase of the label propagation algorithm that traverses the
	 * graph and computes node labels.
	 * @return the number of different labels
	 */
	public static int labels( final y.A.E graph, final y.A.L fixed, final y.A.L nodeWeight,
		final y.A.L edgeWeight, final y.A.L edgeBound, final y.A.K out, final int maxRounds )
	{
		// Indexed by node index; a null entry means the node has no label.
		final Label[] labels = new Label[graph.Ć()];
		// make sure that we have only a single instance of label per ID
		final Map unique = new HashMap();
		final y.A.V[] nodes = graph.ğ();

		final double[] nodesW = new double[nodes.length];

		for( int i = 0; i < nodes.length; ++i ) {
			final y.A.V node = nodes[i];
			nodesW[node.index()] = nodeWeight == null ? 1 : nodeWeight.ă(node);
			if( fixed == null ) {
				// initialize labels to unique IDs that equal to the nodes' indices
				labels[node.index()] = new Label( node.index() );
			}
			else {
				final int fixedLabel = fixed.ā( node );
				// Negative fixed values leave the entry null, so the node starts unlabeled.
				if( fixedLabel >= 0 ) {
					labels[node.index()] = labelFor( fixedLabel, unique );
				}
			}
		}

		// Stays null without edgeBound, and isUsable then accepts every edge.
		final double[] mustFlowW = edgeBound == null ? null : new double[graph.Ċ()];

		final double[] edgeW = new double[graph.Ċ()];


		for( final y.A.X eic = graph.ą(); eic.ă(); eic.Ă() ) {
			final y.A.J e = eic.ċ();
			edgeW[e.index()] = edgeWeight == null ? 1 : edgeWeight.ă(e);
			if( mustFlowW != null ) {
				mustFlowW[e.index()] = edgeBound.ă( e );
			}
		}

		// A fixed seed gives the same node order, tie breaks and labels for the same input on
		// every run.
		final y.E.N rng = new y.E.N( SEED );
		final Q checker = Q.ą( graph );
		for( int round = 0; round < maxRounds; ++round ) {
			final boolean isStable = isStable( graph, labels, nodesW, edgeW, mustFlowW );
			// Stability is checked before each round, so an input that is already stable runs zero
			// rounds.
			if( isStable || checker.ą() ) {
				// terminate if solution is stable or the checker requests it
				break;
			}

			// randomize the order of nodes
			// that is, a different processing order for each round
			rng.ā( nodes );
			for( final y.A.V node : nodes ) {
				final Label newLabel = pickCandidate( node, labels, nodesW, edgeW, mustFlowW, rng );
				// Null means no usable labelled neighbour, so the node keeps its current label.
				if( newLabel != null ) {
					// Labels change in place, so later nodes in the same round already see this
					// new label.
					labels[node.index()] = newLabel;
				}
			}
		}

		return countLabels( graph, labels, out, fixed == null );
	}

	/**
	 * Determines the Label for the specified id. Makes sure that only a single instance of label
	 * is created for each id so that a simple comparison of two label instances can be made.
	 * @param id the id to look for.
	 * @param unique cache to look for the label per id.
	 * @return the label for the given id.
	 */
	private static Label labelFor( final int id, final Map unique ) {
		final Integer key = new Integer( id );
		// Labels are compared by identity in candidates.contains, so each id must map to exactly
		// one instance.
		Label result = (Label) unique.get( key );
		if( result == null ) {
			result = new Label( id );
			unique.put( key, result );
		}
		return result;
	}

	private static int countLabels(
		final y.A.E graph, final Label[] labels, final y.A.K out, final boolean useRanks )
	{
		int number = 0;

		final HashSet unique = new HashSet();
		for( final y.A.F nc = graph.Ď(); nc.ă(); nc.Ă() ) {
			final y.A.V node = nc.ĉ();
			final Label label = labels[node.index()];
			// Ranks follow the order in which labels are first met, giving compact values 0 to k-1
			// for k labels.
			if( label != null && unique.add( new Integer( label.id ) ) ) {
				label.rank = number++;
			}
			if( out != null ) {
				if( label == null ) {
					out.ā( node, -1 );
				}
				else {
					out.ā( node, useRanks ? label.rank : label.id);
				}
			}
		}
		return unique.size();
	}

	private static boolean isStable( final y.A.E graph, final Label[] labels, final double[] nodeW, final double[] edgeW,
		final double[] mustFlowW )
	{
		for( final y.A.F nc = graph.Ď(); nc.ă(); nc.Ă() ) {
			final y.A.V node = nc.ĉ();
			if( !isNodeStable( node, labels, nodeW, edgeW, mustFlowW ) ) {
				return false;
			}
		}
		return true;
	}

	private static boolean isNodeStable( final y.A.V node, final Label[] labels, final double[] nodeW, final double[] edgeW,
		final double[] mustFlowW )
	{
		// A node without edges has no candidates, so it counts as stable.
		if( node.degree() == 0 ) {
			// ignore orphan nodes
			return true;
		}

		final List candidates = candidates( node, labels, nodeW, edgeW, mustFlowW );
		final Label label = labels[node.index()];
		if( label == null ) {
			// a node without label is stable if there are no neighbors with labels
			return isEmpty( candidates );
		}
		// stable if no neighbor offers a label or the own label is among the best candidates
		return isEmpty( candidates ) || candidates.contains( label );
	}

	private static boolean isUsable( final y.A.J edge, final y.A.V node, final double[] mustFlowW ) {
		if( mustFlowW == null ) {
			return true;
		}
		final double rev = mustFlowW[edge.index()];
		// A positive bound makes the edge usable only from its target, so labels flow from source
		// to target; a negative one does the reverse.
		return rev == 0d || (rev < 0d && edge.source() == node) || (rev > 0d && edge.target() == node);
	}

	private static List candidates(
		final y.A.V node, final Label[] labels, final double[] nodeW, final double[] edgeW, final double[] mustFlowW )
	{
		// label.weight acts as a scratch sum: it must be 0 on entry and is reset to 0 for every
		// label collected in result.
		double weight = 0;

		final List result = new ArrayList();
		for( final y.A.X eic = node.edges(); eic.ă(); eic.Ă() ) {
			final y.A.J edge = eic.ċ();
			if( !isUsable( edge, node, mustFlowW ) ) {
				continue;
			}
			final y.A.V oe = edge.opposite( node );
			final Label label = labels[oe.index()];
			if( label == null ) {
				// ignore nodes without labels
				continue;
			}
			if( label.weight == 0 ) {
				// first time we see this label, record it as interesting
				result.add( label );
			}
			// A neighbour's contribution is its node weight times the edge weight; node weight 2
			// over edge weight 3 adds 6.
			final double nexti = nodeW[oe.index()] * edgeW[edge.index()];
			label.weight += nexti;
			weight = Math.max( weight, label.weight );
		}

		// result is empty only when no neighbour had a label, so no label weights were changed and
		// none need a reset.
		if( weight <= 0 && result.isEmpty() ) {
			// no weight (and, just in case, no interesting candidates)
			return null;
		}

		final List candidates = new ArrayList();
		for( final Iterator it = result.iterator(); it.hasNext(); ) {
			final Label label = (Label) it.next();
			// Exact equality holds because weight is the maximum of these same sums; label A with
			// sums 1 + 2 and label B with 3 are both kept.
			if( weight == label.weight ) {
				// pick only the labels with maximum weight contribution
				candidates.add( label );
			}
			label.weight = 0;
		}

		return candidates;
	}

	private static boolean isEmpty( final List list ) {
		return list == null || list.isEmpty();
	}

	private static Label pickCandidate(
		final y.A.V node, final Label[] labels, final double[] nodeW, final double[] edgeW, final double[] mustFlowW, final y.E.N rng )
	{
		final List candidates = candidates( node, labels, nodeW, edgeW, mustFlowW );
		// Ties are broken uniformly at random through the seeded generator.
		return isEmpty( candidates ) ? null : (Label) candidates.get(rng.nextInt(candidates.size()));
	}
}
