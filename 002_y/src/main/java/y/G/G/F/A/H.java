/*
 * Stores an int kind per edge in an edge map, and a first and a last edge per node in two node
 * maps. All three maps are obtained from the graph in the constructor and handed back to it by
 * Ĉ(), which must therefore come last. Kinds are written with ā(J, int) and read with ă(J), which
 * treats an unset edge as 0. Ć() copies the kinds of all current edges into a HashMap and wraps
 * that copy as a read-only provider.
 */
package y.G.G.F.A;

import java.util.HashMap;
import java.util.Map;

import y.A.J;
import y.A.V;
import y.A.X;

/**
 * Upward kinds of the edges of a planar information: kind <code>1</code> means the edge points
 * upwards from its source to its target, kind <code>2</code> the other way, and kind
 * <code>0</code> that no direction is fixed yet. For each node it also keeps the first edge and
 * the last edge of its upward order.
 */
public class H {
	private final y.A.E graph;
	private y.G.H.F info;
	/**
	 * Holds Integer values; ă(J) reads any other content as 0.
	 */
	private final y.A.M kinds;
	private final y.A.K firstEdges;
	private final y.A.K lastEdges;

	/**
	 * Creates empty kinds for the edges and nodes of the given graph; {@link #Ĉ()} releases them.
	 */
	public H( y.A.E graph )
	{
		this.graph = graph;
		this.kinds = graph.ġ();
		this.firstEdges = graph.ē();
		this.lastEdges = graph.ē();
	}

	/**
	 * Releases the kinds and the first and last edges.
	 */
	public void Ĉ()
	{
		// Must be the last call on this instance, since every other method reads one of these
		// maps.
		graph.ā( kinds );
		graph.ā( firstEdges );
		graph.ā( lastEdges );
	}

	/**
	 * Sets the planar information whose edges get kinds.
	 */
	public void setInfo( y.G.H.F info )
	{
		this.info = info;
	}

	/**
	 * Returns the planar information whose edges get kinds.
	 */
	public y.G.H.F getInfo()
	{
		return info;
	}

	/**
	 * Returns the kind of the given edge; <code>0</code> if none was set.
	 */
	public int ă( J e )
	{
		Object kind = kinds.Ą( e );
		// An unset entry, or anything that is not an Integer, reads as 0.
		return kind instanceof Integer ? ( (Integer)kind ).intValue() : 0;
	}

	/**
	 * Sets the kind of the given edge.
	 */
	public void ā( J e, int kind )
	{
		kinds.ā( e, Integer.valueOf( kind ) );
	}

	/**
	 * Returns the kind of the reverse of an edge of the given kind: <code>1</code> and
	 * <code>2</code> swap, any other kind stays.
	 */
	public static int ā( int kind )
	{
		// Example: ā(1) gives 2, ā(2) gives 1, and ā(0) or ā(5) returns the input unchanged.
		// Applying it twice always returns the original kind.
		if( kind == 1 )
			return 2;
		if( kind == 2 )
			return 1;
		return kind;
	}

	/**
	 * Returns the current kinds of the edges of the planar information (or of the graph, if no
	 * planar information is set) as a provider of int values. Later changes of the kinds do not
	 * show in it.
	 */
	public y.A.L Ć()
	{
		final Map snapshot = new HashMap();
		// Only the set of edges comes from the planar information's graph; the kinds are still
		// read from the map of the graph given at construction.
		final y.A.E edges = info != null ? info.getGraph() : graph;
		for( X ec = edges.ą(); ec.ă(); ec.Ă() )
		{
			snapshot.put( ec.ċ(), Integer.valueOf( ă( ec.ċ() ) ) );
		}
		// The copy is filled before this returns, so kinds set later are not seen. An edge missing
		// from the copy reads as 0.
		return new y.E.D_2()
		{
			public int ā( Object edge )
			{
				Integer kind = (Integer)snapshot.get( edge );
				return kind != null ? kind.intValue() : 0;
			}

			public Object Ą( Object edge )
			{
				// The object form boxes the int form, so both views always agree.
				return Integer.valueOf( ā( edge ) );
			}
		};
	}

	/**
	 * Returns the first edge of the upward order at the given node, or <code>null</code>.
	 */
	public J ă( V v )
	{
		return (J)firstEdges.Ą( v );
	}

	/**
	 * Sets the first edge of the upward order at the given node.
	 */
	public void ā( V v, J e )
	{
		firstEdges.ā( v, e );
	}

	/**
	 * Returns the last edge of the upward order at the given node, or <code>null</code>.
	 */
	public J Ă( V v )
	{
		return (J)lastEdges.Ą( v );
	}

	/**
	 * Sets the last edge of the upward order at the given node.
	 */
	public void Ă( V v, J e )
	{
		lastEdges.ā( v, e );
	}
}
