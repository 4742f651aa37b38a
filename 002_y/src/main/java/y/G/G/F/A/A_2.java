/*
 * Copies five boolean edge marks (top, bottom, middle, side and edge) from one edge onto the edges
 * that replace it, and keeps the marks of each edge's reverse in step. Both replacement handlers
 * first read the marks of a source edge and of its reverse, found through graph.Ċ. They then write
 * those marks onto each new edge and onto that edge's reverse. The middle mark is taken from the
 * forward edge only and is written to both directions.
 */
package y.G.G.F.A;

import y.A.J;
import y.A.M;
import y.G.H.F;
import y.G.H.P;
import y.G.H.c;

public class A_2 implements c{
	private M topMarks, bottomMarks, middleMarks, sideMarks, edgeMarks;
	private F graph;
	
	public A_2 (F graph, M topMarks, M bottomMarks, M middleMarks, M sideMarks, M edgeMarks)
	{
		this.topMarks = topMarks;
		this.bottomMarks = bottomMarks;
		this.middleMarks = middleMarks;
		this.sideMarks = sideMarks;
		this.edgeMarks = edgeMarks;
		this.graph = graph;
	}
	
	/**
	 * Copies the marks of e onto every edge of path, and the marks of e's reverse onto each path
	 * edge's reverse. If e has no reverse, its top, bottom, side and edge marks count as false for
	 * the reverse side. All marks are read before the loop, so writes inside the loop cannot
	 * change the values being copied.
	 */
	public void ā (J e, J[] path)
	{
		boolean top  = topMarks.Ă (e);
		boolean bottom = bottomMarks.Ă (e);
		boolean middle = middleMarks.Ă (e);
		boolean side = sideMarks.Ă (e);
		boolean edge = edgeMarks.Ă (e);
		J revEdge = graph.Ċ (e);
		boolean revTop = revEdge != null && topMarks.Ă (revEdge);
		boolean revBottom = revEdge != null && bottomMarks.Ă (revEdge);
		boolean revSide = revEdge != null && sideMarks.Ă (revEdge);
		boolean revEdge2 = revEdge != null && edgeMarks.Ă (revEdge);
		
		for (int i=0; i < path.length; i++)
		{
			J currentEdge = path[i];
			J currentRev = graph.Ċ (currentEdge);
			
			topMarks.ā (currentEdge, top);
			topMarks.ā (currentRev, revTop);
			
			sideMarks.ā (currentEdge, side);
			sideMarks.ā (currentRev, revSide);
			
			bottomMarks.ā (currentEdge, bottom);
			bottomMarks.ā (currentRev, revBottom);
			
			edgeMarks.ā (currentEdge, edge);
			edgeMarks.ā (currentRev, revEdge2);
			
			middleMarks.ā (currentEdge, middle);
			middleMarks.ā (currentRev, middle);	
		}
	}

	/**
	 * Gives result the marks of bundle[0], and gives result's reverse the marks of bundle[0]'s
	 * reverse. Later entries of bundle are never read, so bundle needs at least one edge.
	 */
	public void ā (J[] bundle, J result)
	{
		//marks of the init edges
		boolean firstTop  = topMarks.Ă (bundle[0]);
		boolean firstMiddle = middleMarks.Ă (bundle[0]);
		boolean firstSide = sideMarks.Ă (bundle[0]);
		boolean firstBottom = bottomMarks.Ă (bundle[0]);
		boolean firstEdge = edgeMarks.Ă (bundle[0]);
		//marks for the rev-init edges
		J firstRev = graph.Ċ (bundle[0]);
		boolean firstRevTop = topMarks.Ă (firstRev);
		boolean firstRevSide = sideMarks.Ă (firstRev);
		boolean firstRevBottom = bottomMarks.Ă (firstRev);
		boolean firstRevEdge = edgeMarks.Ă (firstRev);
		
		
		//marks for the result edge
		J resultRev = graph.Ċ (result);
		
		topMarks.ā (result, firstTop);
		topMarks.ā (resultRev, firstRevTop);
		
		bottomMarks.ā (result, firstBottom);
		bottomMarks.ā (resultRev, firstRevBottom);

		sideMarks.ā (result, firstSide);
		sideMarks.ā (resultRev, firstRevSide);
		
		middleMarks.ā (result, firstMiddle);
		// Middle comes from the forward edge for both directions, so result and its reverse end
		// with the same middle mark.
		middleMarks.ā (resultRev, firstMiddle);
		
		edgeMarks.ā (result, firstEdge);
		edgeMarks.ā (resultRev, firstRevEdge);
		
	}
	
	public void ā (J bef, P[] p1, P[] p2){}

	public void Ă (J aft, P[] p1, P[] p2){}
	

}
