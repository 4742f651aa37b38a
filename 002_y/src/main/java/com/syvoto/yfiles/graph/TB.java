/*
 * Wraps a candidate so that its node and port are replaced by representatives found through the
 * mapper, both resolved once in the constructor. Plain queries are forwarded to the wrapped
 * candidate. The two ā methods that take a context give the candidate an A_2 context and map what
 * comes back. A_2 forwards everything to the real context except some lookups, which it answers
 * from the mapper or blocks.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.portlocationmodels.FreeNodePortLocationModel;
import com.syvoto.yfiles.view.CanvasComponent;

import javax.annotation.Nonnull;

/**
 * Wraps a port candidate and maps its node and port to their representatives
 * by means of the given mapper.
 */
final class TB implements com.syvoto.yfiles.view.input.hC
{
  private final EA mapper;
  private final com.syvoto.yfiles.view.input.hC candidate;
  private INode representativeNode;
  private IPort representativePort;
  
  public TB(final EA mapper, final com.syvoto.yfiles.view.input.hC candidate) {
    super();
    this.mapper = mapper;
    final com.syvoto.yfiles.utils.w ref = new com.syvoto.yfiles.utils.w<>();
    try {
      // The mapper writes the representative node into ref, which is read back right after; the
      // candidate's ă() result must be an INode or the cast fails.
      mapper.Ă((INode)candidate.ă(), ref);
    } catch (UnsupportedOperationException e) {
      throw e;
    }
    this.representativeNode = (INode)ref.ą;
    this.candidate = candidate;
    IPort port = null;
    try {
      // A candidate without a port leaves representativePort null, which lets the location query
      // below build new candidates instead of returning this.
      port = candidate.ā() != null ? mapper.Č(candidate.ā()) : null;
    } catch (UnsupportedOperationException e) {
      throw e;
    }
    this.representativePort = port;
  }
  
  @Override 
  public final Object Ą()
  {
    return candidate.Ą();
  }
  
  @Nonnull
  @Override 
  public final com.syvoto.yfiles.view.input.UC ą()
  {
    return candidate.ą();
  }
  
  @Override 
  public final com.syvoto.yfiles.view.input.hC ā(final com.syvoto.yfiles.view.input.l context, @Nonnull final PointD location)
  {
    try {
      if (this.representativePort != null) {
        // A known port means the candidate is fixed, so the location is ignored.
        return this;
      }
    } catch (UnsupportedOperationException e) {
      throw e;
    }
    // The location is first moved from the representative node's frame to the candidate's node.
    // The candidate then answers under an A_2 context, and its result is wrapped again so callers
    // keep seeing representatives.
    final PointD adjustedLocation = TB.ā(this.representativeNode, location, this.candidate);
    
    final com.syvoto.yfiles.view.input.hC c = this.candidate.ā(new TB.A_2(this.mapper, context), adjustedLocation);
    return new TB(this.mapper, c);
  }
  
  @Override 
  public final com.syvoto.yfiles.graph.portlocationmodels.D_2 Ă()
  {
    return this.candidate.Ă();
  }
  
  /**
   * Adjusts the location for the candidate's node.
   * <p>
   * If the layouts of the given node and the candidate's node differ, the location
   * is expressed with the free node model relative to the given node and evaluated
   * at the candidate's node.
   * </p>
   */
  @Nonnull
  static final PointD ā(final INode node, @Nonnull final PointD location, final com.syvoto.yfiles.view.input.hC candidate)
  {
    final RectD nodeBounds = com.syvoto.yfiles.geometry.b.Ć(node.getLayout());
    final RectD candidateBounds = com.syvoto.yfiles.geometry.b.Ć(((INode)candidate.ă()).getLayout());
    // Identical bounds need no conversion, so the location is returned unchanged.
    if (RectD.Ą(nodeBounds, candidateBounds)) {
      return location;
    }
    
    final com.syvoto.yfiles.graph.portlocationmodels.D_2 model = FreeNodePortLocationModel.INSTANCE.ă(node, location);
    return xA.Ă(new SA(candidate.ă(), model));
  }
  
  @Override 
  public final Q ă()
  {
    return this.representativeNode;
  }
  
  @Override 
  public final IPort ā()
  {
    return this.representativePort;
  }
  
  @Override 
  public final IPort ā(final com.syvoto.yfiles.view.input.l context)
  {
    final IPort master = this.candidate.ā(new TB.A_2(this.mapper, context));
    // The master port comes back through the wrapped context and is then mapped. A null mapping
    // raises UnsupportedOperationException; a successful one is cached, so later ā() and location
    // calls see it.
    final IPort port = this.mapper.Č(master);
    try {
      if (port == null) {
        throw new UnsupportedOperationException("Could not map master port to representative.");
      }
    } catch (UnsupportedOperationException e) {
      throw e;
    }
    this.representativePort = port;
    return port;
  }
  
  static final class A_2 implements com.syvoto.yfiles.view.input.l
  {
    private final EA mapper;
    private final com.syvoto.yfiles.view.input.l context;
    
    public A_2(final EA mapper, final com.syvoto.yfiles.view.input.l context) {
      super();
      this.mapper = mapper;
      this.context = context;
    }
    
    /**
     * These accessors pass straight through to the wrapped context.
     */
    @Override 
    public final double ص()
    {
      return this.context.ص();
    }
    
    @Override 
    public final double ض()
    {
      return this.context.ض();
    }
    
    @Override 
    public final <TLookup> TLookup lookup(final Class<TLookup> type)
    {
      // For nB the object from mapper.ਓ().Ĉ() is returned itself, and f is looked up on that same
      // object instead of on the wrapped context; every unlisted type falls through to the wrapped
      // context.
      if (type == nB.class) {
        return (TLookup) this.mapper.ਓ().Ĉ();
      } else if (type == MA.class) {
        // This type and IGraphSelection are hidden on purpose: returning null makes those services unavailable
        // to the wrapped candidate.
        return null;
      } else if (type == f.class) {
        return this.mapper.ਓ().Ĉ().lookup(type);
      } else if (type == com.syvoto.yfiles.view.IGraphSelection.class) {
        return null;
      } else {
        return this.context.lookup(type);
      }
    }
    
    @Override 
    public final CanvasComponent ط()
    {
      return this.context.ط();
    }
    
    @Override 
    public final com.syvoto.yfiles.view.input.qB ع()
    {
      return this.context.ع();
    }
  }
}
