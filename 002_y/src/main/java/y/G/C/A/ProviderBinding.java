/*
 * Temporarily replaces the graph's data provider under the node's selected-edges key and later
 * puts the previous one back. validate only checks that a provider exists for the key that scope 2
 * or scope 4 needs. bind saves the scope, forces scope 2 and registers a transition provider, or
 * the binder's provider when the node has no state. unbind relies on the values saved by bind, so
 * it must follow it.
 */
package y.G.C.A;

/**
 * Handles the different data provider combinations of a node.
 * 
 */
class ProviderBinding {

  private final y.G.mA graph;
  private final _A node;
  
  private byte savedState;
  private y.A.L previousProvider;
  private ZA binder;
  
  /**
   * Creates a new handler instance for the specified node.
   */
  ProviderBinding(y.G.mA graph, _A node) {
    this.graph = graph;
    this.node = node;
  }

  ZA getBinder() {
    return this.binder;
  }
  
  void validate() {
    if (this.node.getScope() == 2) {
      Object k = this.node.getSelectedEdgesKey();
      y.A.L provider = this.graph.Ă(k);
      if (provider == null) {
        throw new IllegalStateException(
            "No DataProvider " + k + " registered with graph!");      
      }
    } else if (this.node.getScope() == 4) {
      Object k = this.node.getSelectedNodesKey();
      y.A.L provider = this.graph.Ă(k);
      if (provider == null) {
        throw new IllegalStateException(
            "No DataProvider " + k + " registered with graph!");      
      }      
    }
  }
  
  void bind() {
    // Saved before the scope is overwritten so unbind can restore it.
    this.savedState = this.node.getScope();
    this.node.ĵ((byte) 2);
    
    Object k = this.node.getSelectedEdgesKey();
    this.previousProvider = this.graph.Ă(k);
    
    // Built before the key is overwritten, so it wraps the provider that was registered before.
    v transition = new v(this.savedState,
                                                this.graph.Ă(
                                                    this.node.getSelectedNodesKey()),
                                                    this.previousProvider);
    this.graph.ā(k, transition);
    // The binder's provider, if any, replaces the transition under the same key.
    if (this.node.getState() == null) {
      this.binder = new ZA(this.node);      
      y.A.L binderProvider = this.binder.Ă(this.graph, 
                                                                this.node,
                                                                transition);
      if (binderProvider != null) {
        this.graph.ā(k, binderProvider);
      }
    
    }
  }
  
  void unbind() {
    Object k = this.node.getSelectedEdgesKey();
    if (this.previousProvider != null) {
      this.graph.ā(k, this.previousProvider);
    } else {
      // When bind found no provider, the key is removed instead of being set to null.
      this.graph.ą(k);
    }
    this.node.ĵ(this.savedState);
    if (this.binder != null) {
      // binder is set only when bind found the node without state.
      this.binder.ā(this.graph);
    }
  }
}
