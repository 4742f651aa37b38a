package y.G.Q;

import java.util.Comparator;

import y.G.mA;

/**
 * Provides methods to sort the edges and
 * place them on the node's boundary.
 */
public class q{

	/**
	 * Sorts the in and out edges of each node of the graph by the
	 * position of the opposite node within its layer. Then the edges are
	 * placed.
	 * @param g the graph
	 * @param sequence the layers that define the node positions
	 * @param replaced nodes mapped to a non-null value
	 *                 get no edge placement
	 */
	static public void ā(mA g, y.A.W[] sequence, y.A.L replaced){

		// Positions restart at 0 in each layer, so they are comparable only within one layer.
		int[] indexMap = new int[g.Ć()];
		for(int i = 0; i < sequence.length; i++){
			int index = 0;
			for(y.A.F nc = sequence[i].Ƙ(); nc.ă(); nc.Ă()){
				indexMap[nc.ĉ().index()] = index++;
			}
		}

		IndexComparator sc = new IndexComparator(indexMap, true);
		IndexComparator tc = new IndexComparator(indexMap, false);

		// Out edges are ordered by target position and in edges by source position. Edge ends then
		// follow the left-to-right order of the opposite nodes.
		for(y.A.F nc = g.Ď(); nc.ă(); nc.Ă()){
			nc.ĉ().sortOutEdges(tc);
			nc.ĉ().sortInEdges(sc);
		}

		placeEdges(g, replaced);
	}

	/**
	 * Orients the edges at the same side of
	 * the node in the order given by the parameters.
	 * @param g the graph
	 * @param replaced nodes mapped to a non-null value
	 *                 get no edge placement
	 * @param inComparator used to sort in edges
	 * @param outComparator used to sort out edges
	 */
	static public void ā(mA g, y.A.L replaced, Comparator inComparator, Comparator outComparator){

		y.A.J[] edges = new y.A.J[g.Ċ()];
		for(y.A.F nc = g.Ď(); nc.ă(); nc.Ă()){
			y.A.V n = nc.ĉ();
			double width = g.Ē(n);

			// Nodes mapped to a non-null value in replaced are skipped.
			if(n.outDegree() > 0 && replaced.Ą(n)==null ){
				// Ports are spread evenly with a half step of margin. Width 60 with three edges
				// gives offsets 10, 30 and 50 from g.Ė(n).
				double inc = width / n.outDegree();
				double x = g.Ė(n) + inc/2;
				int count = 0;
				for(y.A.X ec = n.outEdges(); ec.ă(); ec.Ă()){
					edges[count++] = ec.ċ();
				}
				// Only the copy in edges is sorted, so the node's own edge order is left
				// unchanged.
				y.E.Z.ā(edges, 0, count, outComparator);
				for(int i = 0; i < count; i++){
					g.Ă(edges[i], new y.I.O(x, g.ď(n)+g.ę(n)));
					x += inc;
				}
			}
			if(n.inDegree() > 0 && replaced.Ą(n)==null){
				double inc = width / n.inDegree();
				double x = g.Ė(n) + inc/2;
				int count = 0;
				for(y.A.X ec = n.inEdges(); ec.ă(); ec.Ă()){
					edges[count++] = ec.ċ();
				}
				y.E.Z.ā(edges, 0, count, inComparator);
				for(int i = 0; i < count; i++){
					g.Ą(edges[i], new y.I.O(x, g.ď(n)));
					x += inc;
				}
			}
		}
	}

	/** compares edges by the layer position of their source or target node */
	static class IndexComparator implements Comparator{
		int[] indices;
		boolean bySource;

		IndexComparator(int[] indices, boolean bySource){
			this.indices = indices;
			this.bySource = bySource;
		}

		public int compare(Object e1, Object e2){
			if(bySource){
				return y.E.Z.ā(indices[((y.A.J)e1).source().index()],
					indices[((y.A.J)e2).source().index()]);
			}
			else{
				return y.E.Z.ā(indices[((y.A.J)e1).target().index()],
					indices[((y.A.J)e2).target().index()]);
			}
		}
	}

	/**
	 * Spreads the edges evenly over the lower (out edges) and upper
	 * (in edges) border of each node, in their current order.
	 */
	static private void placeEdges(mA g, y.A.L replaced){
		// Places edges in their current order, so the sorting in ā has to happen before this call.
		for(y.A.F nc = g.Ď(); nc.ă(); nc.Ă()){
			y.A.V n = nc.ĉ();
			double width = g.Ē(n);

			if(n.outDegree() > 0 && replaced.Ą(n)==null ){
				double inc = width / n.outDegree();
				double x = g.Ė(n) + inc/2;
				for(y.A.X ec = n.outEdges(); ec.ă(); ec.Ă()){
					g.Ă(ec.ċ(), new y.I.O(x, g.ď(n)+g.ę(n)));
					x += inc;
				}
			}
			if(n.inDegree() > 0 && replaced.Ą(n)==null){
				double inc = width / n.inDegree();
				double x = g.Ė(n) + inc/2;
				for(y.A.X ec = n.inEdges(); ec.ă(); ec.Ă()){
					g.Ą(ec.ċ(), new y.I.O(x, g.ď(n)));
					x += inc;
				}
			}
		}
	}

}
