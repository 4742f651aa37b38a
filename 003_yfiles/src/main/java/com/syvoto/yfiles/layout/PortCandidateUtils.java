package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.utils.ArrayListHelper;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Utility functionality to assist in the process of collecting and adding port candidates
 * for a specific edge.
 * @see PortCandidate
 */
final class PortCandidateUtils
{

  private PortCandidateUtils()
  {
  }

  /**
   * Looks up the port candidates from the given data provider for the given edge and initializes the list to be
   * returned.
   *
   * @param edge the edge to get the port candidate list for
   * @param pccImpl the data provider that keeps track of port candidates for the various edges
   * @return the list of port candidates associated with edge or <code>null</code> if either there are no
   *    port candidates at all or none for the given edge.
   */
  static final Collection<Object> getEdgeValues( final Edge edge, final IDataProvider pccImpl )
  {
	if( pccImpl != null )
	{
	  // A stored value must be Iterable, or the cast throws.
	  Iterable edgeCandidateList = (Iterable) pccImpl.get( edge );
	  if( edgeCandidateList != null )
	  {
		return ArrayListHelper.createArrayList( edgeCandidateList  );
	  }
	}
	// The null result is accepted by addPortCandidate as the candidates argument.
	return null;
  }


  /**
   * Conditionally adds a new port constraint to the list of port candidates.
   *
   * @param graph the graph that contains the layout of the given edge
   * @param e the edge to add the port constraint to
   * @param ppc the port constraint to add
   * @param candidates the list of existing port candidates
   * @param sourcePort indicates whether the candidate is to be added to the source port. If <code>false</code>
   *    the candidates is expected to be added to the target port.
   * @return the given list unchanged if the port constraint is <code>null</code>; otherwise the given list, or a
   *    new list if it was <code>null</code>, with the port candidate derived from the port constraint added.
   *    If the constraint is strong, then the candidate is placed at the current location of the appropriate port.
   */
  static final Collection<Object> addPortCandidate( final LayoutGraph graph, final Edge e,
	  final PortConstraint ppc, Collection<Object> candidates,
	  final boolean sourcePort )
  {
	// A null constraint returns the list untouched, possibly still null.
	if( ppc != null )
	{
	  PortCandidate pc = PortCandidate.createCandidate( ppc );
	  if( ppc.isStrong() )
	  {
		// A strong constraint pins the candidate to the current source or target point, keeping
		// only the direction from the candidate built above.
		YPoint p = sourcePort ? graph.getEdgeLayout( e ).getSourcePoint() : graph.getEdgeLayout( e ).getTargetPoint();
		pc = PortCandidate.createCandidate( p.x, p.y, pc.getDirection(), 0.0d );
	  }
	  // A new list is created only when none was passed, so callers must use the returned
	  // collection.
	  if(candidates == null)
	  {
		  candidates = new ArrayList<>(1);
	  }
	  candidates.add( pc );
	}
	return candidates;
  }
}
