/*
 * Extends N's node ordering with a counter per node in ċ, which counts the type-1 edges, taken
 * from the map Ċ, that point into that node. A node is only eligible while its counter is zero,
 * and placing a node lowers the counters of its unvisited neighbours. Ċ must be set, and ā(graph)
 * must size ċ, before the reset in ā() fills it.
 */
package y.G.G.F.A;

import java.util.ArrayList;

import y.A.J;
import y.A.V;
import y.A.W;
import y.A.X;
import y.G.H.N;

public class E extends N {

	protected int[] ċ;
	protected y.A.L Ċ;

	public void ā(y.A.E graph) {
		super.ā ( graph );
		ċ = new int[graph.Ć()];
	}

	public void ā(y.A.L edgeType) {
		this.Ċ = edgeType;
	}

	protected void ā() {
		super.ā ();
		for ( int i = 0; i < Ĉ.Ĝ (); i ++ )
			ċ[i] = 0;

		for ( X ec = Ĉ.ą(); ec.ă (); ec.Ă () ) {
			J e = ec.ċ();
			if ( Ċ.ā (e) == 1 )
				ċ[e.target ().index ()] ++;
		}
	}
	
	/**
	 * Keeps only candidates whose counter is zero and, among those, every one with the smallest Ă
	 * value. For example, (counter, Ă) pairs (0,3), (1,1), (0,3), (0,5) give the first and third.
	 * The result is empty when every candidate has a positive counter.
	 */
	protected void ā(ArrayList bestSet, ArrayList result) {
		result.clear ();
		int min = Integer.MAX_VALUE;
		for ( int i = 0; i < bestSet.size (); i ++ ) {
			V v = (V) bestSet.get (i);
			
			int dist = Ă[v.index ()];
			
			if ( ċ[v.index ()] > 0 )
				continue;
			if ( dist < min ) {
				min = dist;
				result.clear ();
			}
			if ( dist == min )
				result.add (v);
		}
	}
	
	public void ā(ArrayList queue, ArrayList adjacencies, ArrayList nextQueue, W ordering) {
		V next;
		if ( ą )
			next = ā (adjacencies);
		else
			next = (V) adjacencies.get(0);
		
		int queuePos = queue.indexOf(next);
		if (queuePos >= 0)
			queue.remove(queuePos);
		ordering.add (next);
		
		nextQueue.clear ();
		ă[next.index ()] = true;
		
		X ec = next.edges ();
		for (; ec.ă (); ec.Ă ()) {
			J e = ec.ċ();
			V adj = e.opposite (next);
			int adjIndex = adj.index ();
			if ( ă[adjIndex] )
				continue;
			// adjacent nodes
			if ( Ċ.ā (e) == 1 )
				ċ[adjIndex] --;
			Ă[adjIndex] --;
			nextQueue.add (adj);
		}
	}
}
