package com.syvoto.yfiles.graph;

/**
 * {@code JA} implementation that can map the ports of the representative edge
 * to the new master edge.
 * {@link #Ĕ()} controls this for ends whose node did not change,
 * {@link #ē()} for ends whose node changed.
 */
public class UA extends JA
{
  /**
   * Indicates whether ports at ends with unchanged nodes are mapped.
   */
  public final boolean Ĕ()
  {
    return this.mapUnchangedEnds;
  }
  
  /**
   * Sets whether ports at ends with unchanged nodes are mapped.
   */
  public final void Ċ(boolean value)
  {
    this.mapUnchangedEnds = value;
  }
  private boolean mapUnchangedEnds;
  
  /**
   * Indicates whether ports at ends with changed nodes are mapped.
   */
  public final boolean ē()
  {
    return this.mapChangedEnds;
  }
  
  /**
   * Sets whether ports at ends with changed nodes are mapped.
   */
  public final void ċ(boolean value)
  {
    this.mapChangedEnds = value;
  }
  private boolean mapChangedEnds;
  
  /**
   * Creates a new master edge for the given representative edge.
   * Ports that are not mapped are passed as {@code null}.
   */
  @Override 
  public IEdge ā(final cC creator, final MA mapper, final IEdge edge, final INode oldSourceNode, final boolean changedSource, final INode oldTargetNode, final boolean changedTarget)
  {
    // map each port through the mapper if the flag for its end applies
    final boolean updateSource = changedSource && ē() || !changedSource && Ĕ();
    final boolean updateTarget = changedTarget && ē() || !changedTarget && Ĕ();
    // The mapper is only called for ends that are to be updated; the other ports go to the creator
    // as null.
    return creator.ā(updateSource ? mapper.Č(edge.getSourcePort()) : null, updateTarget ? mapper.Č(edge.getTargetPort()) : null);
  }
}
