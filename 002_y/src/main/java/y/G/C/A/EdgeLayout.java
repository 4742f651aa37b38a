/*
 * Holds the routing state of one edge part: its source and target obstacle nodes, the forward and
 * backward flag collections, the path built from them, the details with the ports derived from
 * them, and an optional link node. Both public-facing constructors end with a path. One reads both
 * flag collections from a given path. The other stores the collections and builds the path through
 * ensurePath, which setForward and setBackward also call so the path follows later changes.
 * register and unregister move a list of channel handlers between this layout and a registry
 * fetched from the given context.
 */
package y.G.C.A;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Represents the layout for a single edge.
 * 
 */
public class EdgeLayout {
  
  /**
   * The edge this layout belongs to.
   */
  private final y.A.J edge;
  /**
   * Unlike source and target, these obstacle nodes can be replaced later; sourceMatches and
   * targetMatches check whether their data is still the edge's own end vertex.
   */
  private bA sourceNode, targetNode;
  /**
   * Captured from the edge once at construction, so they keep the original ends even when the
   * obstacle nodes change.
   */
  private final y.A.V source;
  private final y.A.V target;
  
  private final BA graphInfo;
  private final h context;
  
  private Collection forward;
  
  private Collection backward;
  private vA path;

  private F link;  
  private QA details;
  private PathState pathState;
  /**
   * Derived in setDetails from the details and the current path; null whenever details are null.
   */
  private pA[] ports;
  /**
   * Filled by register from the registry; null when the registry held nothing, which makes
   * unregister use the per-port branch.
   */
  private ArrayList handlers;
  
  
  /**
   * Common constructor that stores the given objects.
   */
  private EdgeLayout(y.A.J edge, 
                     bA sourceNode, bA targetNode, 
                     h context, BA graphInfo) {
    super();
    this.edge = edge;
    this.sourceNode = sourceNode;
    this.targetNode = targetNode;
    this.source = edge.source();
    this.target = edge.target();
    
    this.context = context;
    this.graphInfo = graphInfo;
  }
  
  /**
   * Constructor for edge layouts with an existing path.
   */
  EdgeLayout(y.A.J edge, bA sourceNode, bA targetNode,
                            h context, BA graphInfo, vA path) {
    this(edge, sourceNode, targetNode, context, graphInfo);
    this.path = path;
    // The same path yields both collections: true selects the forward flags, false the backward
    // flags.
    this.forward = path.Ă(true);
    this.backward = path.Ă(false);
  }
  
  /**
   * Constructor for edge layouts with lists of forward and backward flags.
   */
  EdgeLayout(y.A.J edge, bA sourceNode, bA targetNode,
                            h context, BA graphInfo,
                            Collection forward, Collection backward) {
    this(edge, sourceNode, targetNode, context, graphInfo);
    this.forward = forward;
    this.backward = backward;
    // path is still null here, so this always creates a new path bound to this layout.
    this.ensurePath();    
  }
  
  /**
   * @return the associated edge instance of this layout
   */
  y.A.J getEdge() {
    return this.edge;
  }
  public bA getSourceNode() {
    return this.sourceNode;
  }
  void setSourceNode(bA sourceNode) {
    this.sourceNode = sourceNode;
  }
  public bA getTargetNode() {
    return this.targetNode;
  }
  void setTargetNode(bA targetNode) {
    this.targetNode = targetNode;
  }
  y.A.V getSource() {
    return this.source;
  }
  y.A.V getTarget() {
    return this.target;
  }
  public BA getGraphInfo() {
    return this.graphInfo;
  }
  public Collection getForward() {
    return this.forward;
  }
  void setForward(Collection forward) {
    this.forward = forward;
    this.ensurePath();
  }
  public Collection getBackward() {
    return this.backward;
  }
  void setBackward(Collection backward) {
    this.backward = backward;
    this.ensurePath();
  }
  vA getPath() {
    return this.path;
  }
  h getContext() {
    return this.context;
  }
  
  public QA getDetails() {
    return this.details;
  }
  void setDetails(QA details) {
    this.details = details;
    // Ports reflect the path as it is at this call; later changes to the flag collections do not
    // recompute them.
    this.ports = details != null ? WA.ā(details, this, this.path, null) : null;
  }
  
  boolean sourceMatches() {
    return this.sourceNode.getData() == this.source;
  }
  
  boolean targetMatches() {
    return this.targetNode.getData() == this.target;
  }
  
  boolean linkedToSource() {
    // Requires a non-null sourceNode; the data is compared by identity.
    return this.link != null && this.link.getNode() == this.sourceNode.getData();
  }
  
  boolean linkedToTarget() {
    return this.link != null && this.link.getNode() == this.targetNode.getData();
  }
  
  /**
   * Whether the part starts and ends at the same obstacle, so that no cells lie between its ends.
   */
  boolean getLink() {
    // True only when both nodes are set and hold the very same data object.
    return this.sourceNode != null && this.targetNode != null
        && this.sourceNode.getData() == this.targetNode.getData();
  }

  boolean isLinked() {
    return linkedToSource() || linkedToTarget();
  }

  void setLink(F link) {
    this.link = link;
  }
  
  F Ą() {
    return this.link;
  }
    
  void unregister(y.A.E ctx) {
    // Does nothing when no details were set, since no ports exist.
    if (this.ports != null) {
      if (this.handlers == null) {
        for (int i = 0; i < this.ports.length; ++i) {
          pA port = this.ports[i];
          // Without stored handlers, each port is handed to the channel of its own cell.
          port.getCell().getChannel().ā(port, this, ctx);
        }
      } else {
        for (int i = 0; i < this.handlers.size(); ++i) {
          ChannelPlanner.B_2 registered = (ChannelPlanner.B_2) this.handlers.get(i);
          // Reverses register: each stored handler is re-registered and the list is written back
          // to the registry under this layout.
          registered.register();
        }
        ((y.A.O) ctx.Ă(_A.ᅇ)).ā(this, this.handlers);
      }      
    }
  }
  
  void register(y.A.E ctx) {
    y.A.O registry = (y.A.O) ctx.Ă(_A.ᅇ);
    this.handlers = (ArrayList) registry.Ą(this);
    
    if (this.handlers != null) {
      for (int i = 0; i < this.handlers.size(); ++i) {
        ChannelPlanner.B_2 registered = (ChannelPlanner.B_2) this.handlers.get(i);
        // Each handler the registry stored for this layout is unregistered before the entry is
        // cleared.
        registered.unregister();
      } 
      // Clears the entry so the list is held only in this layout until unregister stores it again.
      registry.ā(this, null);
    }    
  }

  private void ensurePath() {
    if (this.path == null) {
      this.path = new vA(this);
    } else {
      // An existing path is rebound to this layout instead of being replaced.
      this.path.ā(this);
    }
  }

  PathState getPathState() {
    return this.pathState;
  }
  
  void setPathState(PathState pathState) {
    this.pathState = pathState;
  }  
}
