package y.G.G.F.A;

import java.util.Comparator;

import y.A.W;
import y.A.X;
import y.E.V;
import y.E.Z;
import y.E.a;
import y.E.g;
import y.E.j;
import y.F.Q;
import y.F.RA;
import y.G.H.d;

/**
 *	Routes the edges of a planar information according to a labeling.
 *
 */
public class B_2 implements P, y.G.G.C.C_2
{

	private y.G.H.F info; //set by ā( y.G.H.F )

	private H labeling = null;

	private y.A.M bendMap = null;

	private y.A.M edgeCosts = null;

	private y.A.M portMap = null;

	private y.A.K nodeMap = null;

	private y.A.M flagMap = null;

	private y.A.A_2 resultEdges; //result of labeling computation

	private boolean enabled = false;

	private boolean recurse = false;

	private int layer = -1;

	//measures the time spent in the phases of the computation
	private V stopwatch = new V();

	private int phaseOneTime = 0, phaseTwoTime = 0, phaseThreeTime = 0;

	private int pendingCount = 0, processedCount = 0;

	//the threshold passed to the routing algorithm
	private int threshold = 50;

	private long startTime;

	private Q checker; //used to allow early cancelling of computation

	//Maximum available time for computation
	private long timeLimit = Long.MAX_VALUE;

	public long ĭ()
	{
		return timeLimit;
	}

	public void ā( long timeLimit )
	{
		this.timeLimit = timeLimit;
	}

	/**
	 *	Sets the planar information.
	 */
	public void ā( y.G.H.F pinfo )
	{
		this.info = pinfo;
	}

	public void setRecurse( boolean recurse )
	{
		this.recurse = recurse;
	}

	public void setLayer( int ll )
	{
		this.layer = ll;
	}

	public int getLayer()
	{
		return this.layer;
	}

	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public int getThreshold()
	{
		return this.threshold;
	}

	public void setThreshold( int threshold )
	{
		this.threshold = threshold;
	}

	/**
	 *	Set the labeling that assigns sides to the edges.
	 *	Has to be called before Ă();
	 */
	public void ā( H labeling )
	{
		this.labeling = labeling;
	}

	/**
	 *	Set the edge costs.
	 */
	public void setEdgeCosts( y.A.M edgeCosts )
	{
		this.edgeCosts = edgeCosts;
	}

	/**
	 *	Set what nodes to process.
	 */
	public void setNodeMap( y.A.K which )
	{
		this.nodeMap = which;
	}

	/**
	 *	Set the bend map.
	 */
	public void setBendMap( y.A.M m )
	{
		this.bendMap = m;
	}

	public void setPortMap( y.A.M portMap )
	{
		this.portMap = portMap;
	}

	/**
	 *	Set the map for the flags of edges.
	 */
	public void setFlagMap( y.A.M flagMap )
	{
		this.flagMap = flagMap;
	}

	public int getPhaseOneTime()
	{
		return this.phaseOneTime;
	}

	public int getPhaseTwoTime()
	{
		return this.phaseTwoTime;
	}

	public int getPhaseThreeTime()
	{
		return this.phaseThreeTime;
	}

	public int getPendingCount()
	{
		return this.pendingCount;
	}

	public int getProcessedCount()
	{
		return this.processedCount;
	}

	/**
	 *	Routes the edges of the planar information according to the labeling.
	 */
	public void Ă()
	{
		if( info == null )
		{
			throw new RuntimeException( "Forgot to set PlanarInformation!" );
		}

		// The labeling has to be set before Ă(); unlike info it is not checked, so a missing
		// labeling fails here with a NullPointerException.
		this.labeling.setInfo( info );

		y.A.E graph = info.getGraph();
		// All time checks measure from here, so time spent in labeling.ā(info) above is not
		// charged against timeLimit.
		startTime = System.currentTimeMillis();

		checker = Q.ą( graph );

		//marks the requested edges
		y.A.M mark = graph.ġ();

		//remember labels because we may need the new labeling
		y.A.L labels = labeling.Ć();

		d routePlanarity = new d( info );
		routePlanarity.Ă();

		//edges labeled 0, used for the recursive switching
		y.A.A_2 ordered = new y.A.A_2();
		// Collected before any phase changes the labeling. The list is used only for the recursive
		// switching when time is left.
		X eit = graph.ą();
		for( ; eit.ă(); eit.Ă() )
		{
			if( labeling.ă( eit.ċ() ) == 0 )
			{
				ordered.add( eit.ċ() );
			}
		}

		if( graph.Ċ() == 0 )
		{
			routePlanarity.ā();
			info.setOuterFace( info.ď().ĕ() );
			// Every return path hands mark back to graph.ā, so a new exit must do the same.
			graph.ā( mark );
			return;
		}

		if( RA.Ċ( graph ) ) //graph is a tree
		{
			orderEdges( graph, labeling );
			routePlanarity.ā();
			graph.ā( mark );
			return; //everything fine
		}

		//remove leaves hanging on edges labeled 1
		a removedNodes= new a( graph );
		W pendingNodes= collectLeaves( graph );
		W connectedNodes= new W();
		// Each pass takes one node. A neighbour is queued only when removing its leaf leaves it
		// with degree 1, so chains of label-1 leaves are peeled off completely. A leaf whose edge
		// has any other label is dropped and stays in the graph.
		for( ; !pendingNodes.isEmpty(); )
		{
			y.A.V leafnode= pendingNodes.ƙ();
			y.A.J leaf= leafnode.edges().ċ();
			if( labeling.ă( leaf ) == 1 )
			{
				connectedNodes.add( leafnode );
				y.A.V node= leaf.opposite( leafnode );
				removedNodes.Ă( leafnode );
				if( node.degree() == 1 )
				{
					pendingNodes.add( node );
				}
			}
		}

		N benicenter= new N( graph, labels, edgeCosts );
		benicenter.Ă();

		stopwatch.ă();

		J benicenterAlg= new I();
		if( ( hasTimeLeft( graph ) ) )
		{
			( (I)benicenterAlg ).setUseIterations( enabled );
			( (I)benicenterAlg ).setMaxIterations( threshold );
		}
		else
		{
			( (I)benicenterAlg ).setUseIterations( false );
		}

		benicenterAlg.ā( labeling );
		benicenterAlg.ā( edgeCosts );
		benicenterAlg.ā( info );

		this.phaseOneTime= (int)stopwatch.Ă();

		// phase two
		y.A.A_2 stitched= new y.A.A_2();
		y.A.A_2 pending= new y.A.A_2();
		eit= benicenterAlg.Ă().ƕ();
		for( ; eit.ă(); eit.Ă() )
		{
			// Uses the labels remembered before routing rather than the live labeling, so the
			// split into stitched and pending follows the original sides.
			if( labels.ā( eit.ċ() ) == 0 )
			{
				stitched.add( eit.ċ() );
			}
			else
			{
				pending.add( eit.ċ() );
			}
		}

		benicenter.ā( info, stitched, pending );
		benicenter.ā();

		//at last phase three
		y.A.A_2 requested= benicenterAlg.Ć();

		for( eit= requested.ƕ(); eit.ă(); eit.Ă() )
		{
			// Both the edge and its info.Ċ counterpart are marked, so EdgeCost and the flow see
			// the mark from either one.
			mark.ā( eit.ċ(), true );
			mark.ā( info.Ċ( eit.ċ() ), true );
		}

		y.G.G.F.A.A_2 pinfo= new y.G.G.F.A.A_2( info, edgeCosts, portMap, mark, bendMap, flagMap );
		// Installed here and taken out again by info.ā(pinfo) at the end of Ă(). Nothing in
		// between may return early.
		info.Ă( pinfo );

		y.A.V portNode= benicenterAlg.ă();
		y.A.V dreiNode= benicenterAlg.ą();
		stopwatch.ă();

		F flow= new F( info, labeling, dreiNode, portNode );

		flow.Ă( edgeCosts );
		flow.ā( mark );

		// Counted before the loop, because flow.ā takes the pending list and may empty it faster
		// than one edge per pass.
		this.pendingCount= pending.size();
		while( !pending.isEmpty() )
		{
			checker.ą();

			y.A.J next= (y.A.J)pending.Ƈ();
			flow.ā( next, pending, requested );
		}

		ā( labeling, mark, dreiNode, portNode );
		propagate( connectedNodes, removedNodes );

		L ll= new L( this.nodeMap, labeling, this.bendMap );

		ll.Ă( info );

		routePlanarity.ā();

		//reset the labels of the edges returned by the algorithm
		initLabels( benicenterAlg.Ą() );

		resultEdges= ll.ā( info );

		// perform final switching of remaining edges
		long now= System.currentTimeMillis();
		// The remaining budget for the final switching can be negative once the limit is passed.
		// Example: timeLimit 5000 with 1200 ms elapsed passes 3800 to y.G.G.H.H. With
		// Long.MAX_VALUE the subtraction cannot overflow, because elapsed time is non-negative.
		long stillDue= timeLimit - ( now - startTime );

		y.G.H.H fbit= new y.G.H.H( info, stillDue );

		EdgeCost lookForCycle= new EdgeCost( mark, info );
		fbit.ā( lookForCycle );

		fbit.ā( stitched );
		this.processedCount= stitched.size();

		this.phaseTwoTime= (int)stopwatch.Ă();

		stopwatch.ă();
		if( ( hasTimeLeft( graph ) ) )
		{
			if( this.recurse )
			{
				fbit.ā( this.layer, ordered );
			}
		}

		this.phaseThreeTime= (int)stopwatch.Ă();

		info.č();

		clearMarks( requested, mark );
		graph.ā( mark );
		info.ā( pinfo );
	}

	/**
	 *	Transfers the labeling for all leaves that point away from a 
	 *	labeled edge.
	 *	Don't check time here
	 */
	private void propagate( W connected, a removed )
	{
		// Leaves are reattached in this order, each next to the edges blnode currently keeps as
		// first or last. The edge's info.Ċ counterpart is then given label 2.
		connected.Ɖ();
		for( y.A.F nodes= connected.Ƙ(); nodes.ă(); nodes.Ă() )
		{
			y.A.V leaf= nodes.ĉ();
			removed.ā( leaf, true );
			y.A.J tree= leaf.edges().ċ();
			boolean bynode= ( tree.source() == leaf );
			y.A.V blnode= ( bynode ? tree.target() : tree.source() );

			//first edge (on orig graph)
			if( bynode )
			{
				labeling.ā( leaf, tree );
				y.A.J less= labeling.Ă( blnode );
				y.A.J more= labeling.ă( blnode );
				if( less != null )
				{
					info.ā( tree, null, info.Ċ( less ) );
				}
				else if( more != null )
				{
					y.A.J upper= info.ĉ( more );
					info.ā( tree, null, info.Ċ( upper ) );
					labeling.Ă( blnode, info.Ċ( tree ) ); //outer swap upper
				}
				else
				{
					info.ď( tree );
					labeling.Ă( blnode, info.Ċ( tree ) ); //inner swap lower
				} // place free
			}
			else
			{
				y.A.J less= labeling.ă( blnode );
				y.A.J more= labeling.Ă( blnode );
				if( less != null )
				{
					info.ā( tree, info.Ċ( less ), null );
				}
				else if( more != null )
				{
					y.A.J upper= info.ĉ( more );
					info.ā( tree, info.Ċ( upper ), null );
					labeling.ā( blnode, tree ); //outer swap upper
				}
				else
				{
					info.ď( tree );
					labeling.ā( blnode, tree ); //outer swap
				}
				labeling.Ă( leaf, info.Ċ( tree ) );
			}
			labeling.ā( info.Ċ( tree ), 2 );
		}
	}

	/**
	 *	Collects the nodes with degree 1 to start the propagate
	 * phase.
	 */
	private static W collectLeaves( y.A.E graph )
	{
		W result= new W();
		for( y.A.F nit= graph.Ď(); nit.ă(); nit.Ă() )
		{
			y.A.V leaf= nit.ĉ();
			if( leaf.degree() == 1 )
			{
				result.add( leaf );
			}
		}
		return result;
	}

	/**
	 *	Returns if there is still time left for computation, or
	 * if this was already triggered by another thread.
	 */
	private boolean hasTimeLeft( y.A.E graph )
	{
		// A checker that has already fired wins over everything else, so a cancelled run reports
		// no time even for small graphs or an unlimited timeLimit.
		if( checker.ą() )
			return false;
		// Graphs with graph.Ċ() below 20, or an unlimited timeLimit, always get time. Otherwise
		// the check is strict: with timeLimit 3000, exactly 3000 ms after startTime returns false.
		if( ( graph.Ċ() < 20 ) || ( this.timeLimit == Long.MAX_VALUE ) )
			return true;
		long now= System.currentTimeMillis();
		return ( this.timeLimit > ( now - startTime ) );
	}

	private static int sideOf( y.A.J e, H fbi )
	{
		// Swaps sides 0 and 1 and maps every other label to 2. Sorting by this key puts label-1
		// edges first, then label-0 edges, then the rest.
		int result= fbi.ă( e );
		if( result == 0 )
			return 1;
		if( result == 1 )
			return 0;
		return 2;
	}

	/**
	Just order the incident edges at all nodes according to
	their labels.
	*/
	private void orderEdges( y.A.E graph, H fbi )
	{
		final y.G.H.F mlist= fbi.getInfo();
		y.A.J mles[]= graph.Đ();
		for( int i= 0; i < mles.length; i++ )
		{
			y.A.J mle= mles[ i ];
			fbi.ā( mlist.Ć( mle ), H.ā( fbi.ă( mle ) ) );
		}

		final y.A.M edge2OrderId= g.Ă();
		for( y.A.F nit= graph.Ď(); nit.ă(); )
		{
			y.A.V node= nit.ĉ();

			//sort edges at this node
			for( X xit= node.outEdges(); xit.ă(); xit.Ă() )
			{
				y.A.J mle= xit.ċ();
				edge2OrderId.ā( mle, sideOf( mle, fbi ) );
			}

			node.sortOutEdges( new Comparator()
			{
				public int compare( Object o1, Object o2 )
				{
					int c1= edge2OrderId.ā( o1 );
					int c2= edge2OrderId.ā( o2 );
					return Z.ā( c1, c2 );
				}
			} );

			//the first edge with order 0 becomes first, the first edge with order 2 becomes last
			boolean partDone= false;
			for( X xit= node.outEdges(); xit.ă(); xit.Ă() )
			{

				y.A.J mle= xit.ċ();
				if( ( edge2OrderId.ā( mle ) == 0 ) && !partDone )
				{
					fbi.ā( node, mle );
					partDone= true;
				}
				else if( edge2OrderId.ā( mle ) == 2 )
				{
					fbi.Ă( node, mle );
					break;
				}
			}

			nit.Ă();
		}

		//final graph is rotation system
		mlist.ē();
		mlist.setOuterFace( mlist.ď().ĕ() );

		return;
	}

	public void ā( H labeling, y.A.M fixed, y.A.V special, y.A.V portNode )
	{
		y.A.E graph= info.getGraph();

		//for each node re-order its edges
		y.A.F nit= graph.Ď();
		for( ; nit.ă(); nit.Ă() )
		{
			y.A.V node= nit.ĉ();
			int a, b;

			//the two special nodes keep their order
			if( !( special.equals( node ) || portNode.equals( node ) ) )
			{
				X xit= node.outEdges();
				//skip the edges on side 0
				for( ; xit.ă(); xit.Ċ() )
				{
					if( labeling.ă( xit.ċ() ) != 0 )
					{
						break;
					}
				}

				a= labeling.ă( xit.ċ() );
				// b is the opposite side of a: a = 2 gives b = 1, and any other a gives b = 2. The
				// side-b edge is placed before the side-a edge, and the walk for a continues from
				// where b was found.
				b= ( ( a == 2 ) ? 1 : 2 );
				//find edge of side b
				for( ; xit.ă(); xit.Ċ() )
				{
					if( labeling.ă( xit.ċ() ) == b )
					{
						break;
					}
				}

				//place edge on right side (first last)
				if( labeling.ă( xit.ċ() ) == 2 )
				{
					labeling.Ă( node, xit.ċ() );
				}
				else
				{
					labeling.ā( node, xit.ċ() );
				}

				//now find edge of side a
				for( ; xit.ă(); xit.Ċ() )
				{
					if( labeling.ă( xit.ċ() ) == a )
					{
						break;
					}
				}

				//place on right side (first / last)
				if( labeling.ă( xit.ċ() ) == 2 )
				{
					labeling.Ă( node, xit.ċ() );
				}
				else
				{
					labeling.ā( node, xit.ċ() );
				}
			} // end of first part

			//a.
			// sort edges with FIRST bit
			y.A.J msec= this.labeling.ă( node );
			if( msec != null )
			{
				this.labeling.ā( node, (y.A.J)null );
				X xit= node.outEdges( msec );
				// Cyclic walk from the current first edge over label-1 edges. It stops at the
				// first edge that is not fixed, at a different label, or back at msec. If every
				// one is fixed, the first edge stays null.
				for( ;; )
				{
					y.A.J nex= xit.ċ();
					if( this.labeling.ă( nex ) != 1 )
					{
						break;
					}
					//the first edge that is not fixed becomes first
					if( !fixed.Ă( nex ) )
					{
						this.labeling.ā( node, nex );
						break;
					}
					xit.Ċ();
					if( xit.ċ() == msec )
					{
						break;
					}
				}
			}

			//b.
			// sort edges with LAST bit
			msec= this.labeling.Ă( node );
			if( msec != null )
			{
				this.labeling.Ă( node, (y.A.J)null );
				X xit= node.outEdges( msec );
				for( ;; )
				{
					y.A.J nex= xit.ċ();
					if( this.labeling.ă( nex ) != 2 )
					{
						break;
					}
					//the first edge that is not fixed becomes last
					if( !fixed.Ă( nex ) )
					{
						this.labeling.Ă( node, nex );
						break;
					}
					xit.Ċ();
					if( xit.ċ() == msec )
					{
						break;
					}
				} //end of for
			} // end of last bit sorting
		} // end of node for

		X xit= graph.ą();
		for( ; xit.ă(); xit.Ă() )
		{
			y.A.J mie= xit.ċ();
			// After the reordering, every fixed edge falls back to label 0.
			if( fixed.Ă( mie ) )
			{
				this.labeling.ā( mie, 0 );
			}
		}
	}

	/**
	 *	Removes flags and reverses actions 
	 */
	private void clearMarks( y.A.A_2 set, y.A.M flags )
	{
		// An empty set skips the info.Ă/info.č pair and leaves the flags untouched. Otherwise
		// flags are cleared on every edge, not only those in set.
		if( set.isEmpty() )
		{
			return;
		}
		info.Ă( set );
		X xit= info.getGraph().ą();
		for( ; xit.ă(); xit.Ă() )
		{
			flags.ā( xit.ċ(), false );
		}
		info.č();
	}

	/**
	 *	Resets the labels of the given edges and their paths and
	 *	re-picks the first and last edges at every node.
	 */
	private void initLabels( X edges )
	{
		for( ; edges.ă(); edges.Ă() )
		{
			y.A.J mle= edges.ċ();
			labeling.ā( mle, 0 );
			for( X nix= info.Ď( mle ); nix.ă(); nix.Ă() )
			{
				labeling.ā( nix.ċ(), 0 );
				labeling.ā( info.Ċ( nix.ċ() ), 0 );
			}
		}

		y.A.E ee= info.getGraph();
		y.A.F node= ee.Ď();
		for( ; node.ă(); node.Ă() )
		{
			y.A.V mln= node.ĉ();
			y.A.J mle= labeling.Ă( mln );
			y.A.J best1= null;
			if( mle != null )
			{
				X xit= mln.outEdges( mle );
				// Stops at the first label-2 edge or after one full turn. With none found the
				// node's last edge becomes null.
				for( ;; )
				{
					y.A.J mie= xit.ċ();
					if( labeling.ă( mie ) == 2 )
					{
						best1= mie;
					}
					xit.Ċ();
					if( ( xit.ċ() == mle ) || ( best1 != null ) )
					{
						break;
					}
				}
			}
			labeling.Ă( mln, best1 );

			mle= labeling.ă( mln );
			y.A.J best2= null;
			if( mle != null )
			{
				X xit= mln.outEdges( mle );
				for( ;; )
				{
					y.A.J mie= xit.ċ();
					if( labeling.ă( mie ) == 1 )
					{
						best2= mie;
					}
					xit.Ċ();
					if( ( xit.ċ() == mle ) || ( best2 != null ) )
					{
						break;
					}
				}
			}
			//set best possible present to current refedge
			labeling.ā( mln, best2 );
		} //node stitching
	}

	public void ā()
	{
		this.info.ĝ();
		this.info.Ē();
		y.A.E graph= info.getGraph();

		if( ( graph == null ) || ( resultEdges == null ) )
		{
			return;
		}

		X xit= resultEdges.ƕ();
		for( ; xit.ă(); xit.Ă() )
		{
			y.A.J edge= xit.ċ();
			// Only edges for which graph.ă still holds are passed to graph.Ĉ, so edges already
			// handled are skipped.
			if( graph.ă( edge ) )
			{
				graph.Ĉ( edge );
			}
		}
	}

	/**
	 *	The cost function for the switching.
	 */
	static class EdgeCost extends j
	{
		private final y.A.M fixed;

		private final y.G.H.F planar;

		public EdgeCost( y.A.M fixedmap, y.G.H.F planar )
		{
			this.fixed= fixedmap;
			this.planar= planar;
		}

		public int ā( Object item )
		{
			// Fixed edges cost 1. Any other edge costs 10 plus planar.đ(edge), for example 13 when
			// đ returns 3.
			if( fixed.Ă( item ) )
				return 1;
			return 10 + planar.đ( (y.A.J)item );
		}
	}

}
