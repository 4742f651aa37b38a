/*
 * Presents another instance of the same interface as if it were this one. Every query and mutation
 * is passed straight to wrappedGraph, while each event the wrapped instance raises is caught by a
 * small binding object and raised again from this instance's own handler fields. Exchanging the
 * wrapped instance goes through setWrappedGraph, which lets onGraphChanged remove all bindings
 * from the old instance and add fresh ones to the new, so listeners registered here stay in place
 * across the exchange. Each binding carries a static event key that selects its forward method,
 * and each forward method drops the wrapped sender and calls the matching raise method. The tag
 * and the lookup provider live here rather than on the wrapped instance.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.utils.D_2;
import com.syvoto.yfiles.utils.IA;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.MA;
import com.syvoto.yfiles.utils.UA;
import com.syvoto.yfiles.utils.W;
import com.syvoto.yfiles.utils.XA;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base implementation of {@link com.syvoto.yfiles.graph.nB} that forwards all calls to another (wrapped)
 * <code>nB</code> instance.
 * <p>
 * The events of the wrapped graph are re-raised by this instance, with this instance as the sender.
 * </p>
 * <p>
 * Implementations should invoke {@link #setWrappedGraph(nB)} whenever the wrapped instance is exchanged,
 * so that the event listeners are moved from the old to the new instance.
 * </p>
 * <p>
 * {@link #Р} releases the wrapped graph instance.
 * </p>
 *
 * @see nB
 */
public abstract class AbstractGraphWrapper implements nB, IA {
  /**
   * Creates an instance to work on the specified underlying (wrapped) graph.
   * @param wrappedGraph The underlying graph instance.
   */
  protected AbstractGraphWrapper( @Nullable nB wrappedGraph) {
    // wrappedGraph is still null at this point, so a null argument changes nothing, while a
    // non-null one runs onGraphChanged and therefore attachListeners. Because onGraphChanged can
    // be overridden, a subclass override runs inside this constructor, before the subclass's own
    // field initializers and constructor body, and must not rely on them.
    setWrappedGraph( wrappedGraph );
  }

  /**
   * Releases the wrapped graph instance and detaches from its events.
   */
  public void Р() {
    // Removes all bindings from the current wrapped instance through onGraphChanged but keeps the
    // listeners registered on this wrapper, so a later setWrappedGraph call resumes forwarding to
    // them. Until a new instance is set, the delegating methods, and lookup without a provider,
    // have no target and need one set first.
    setWrappedGraph( null );
  }

  /**
   * Returns the wrapped graph, or <code>null</code> if there is none.
   * @see #setWrappedGraph
   */
  @Nullable
  public final nB getWrappedGraph() {
    return wrappedGraph;
  }

  /**
   * Sets the underlying wrapped graph instance to another graph instance.
   * This method can be called, after construction to reinitialize the graph wrapper with another backing
   * graph instance. Moreover, implementers can override {@link #onGraphChanged} to react or perform additional initialization operations
   * as soon as the backing <code>nB</code> instance changes.
   * @param newValue The backing <code>nB</code> instance for this graph wrapper instance.
   */
  protected final void setWrappedGraph( @Nullable nB newValue ) {
    // Compares by reference, so passing the current instance again does nothing. Without this
    // guard the same instance would be detached and attached again, and an overriding
    // onGraphChanged would run for a change that never happened.
    if( wrappedGraph != newValue ) {
      nB oldGraph = wrappedGraph;
      // The field is updated before onGraphChanged runs, so an override that calls getWrappedGraph
      // already sees the new instance rather than the old one.
      wrappedGraph = newValue;
      onGraphChanged( oldGraph, wrappedGraph );
    }
  }

  /**
   * Called whenever the {@link #getWrappedGraph() wrapped graph} instance changed.
   * This method is provided so concrete implementations of this graph wrapper can react or perform
   * additional initialization operations as soon as the backing <code>nB</code> instance changes.
   * <p>
   * The <code>AbstractGraphWrapper</code> implementation calls {@link #attachListeners} on the new <code>nB</code> and {@link #detachListeners} on the old <code>nB</code> instance to register or unregister
   * for the respective graph events.
   * </p>
   * @param oldGraph The previous backing <code>nB</code> instance or <code>null</code> if there wasn't one.
   * @param newGraph The new backing <code>nB</code> instance or <code>null</code> if there is no one anymore.
   * @see #setWrappedGraph
   */
  protected void onGraphChanged( @Nullable nB oldGraph, @Nullable nB newGraph ) {
    // Old bindings are removed before new ones are added, so this wrapper is never bound to both
    // instances at once. Either side may be null: the constructor's first assignment has no old
    // instance and Р has no new one. An override that skips the super call must do this work
    // itself, or events of the old instance keep arriving here.
    if( oldGraph != null ) {
      detachListeners( oldGraph );
    }
    if( newGraph != null ) {
      attachListeners( newGraph );
    }
  }

  /**
   * Calls {@link #attachCreationListeners}, {@link #attachChangeListeners}, and {@link #attachRemovalListeners} for the given <code>nB</code> instance.
   */
  protected void attachListeners( @Nonnull nB g) {
    // The three groups do not depend on one another's order. What matters is that detachListeners
    // removes exactly the same set, so a binding added in any attach helper needs a matching
    // removal in its detach counterpart.
    attachCreationListeners( g );
    attachChangeListeners( g );
    attachRemovalListeners( g );
  }


  /**
   * Each call registers on g a new binding that holds this wrapper and a static key. In this class
   * ĕ extends bendAdded and Ď is its partner, and detachCreationListeners calls g.Ď with a binding
   * built the same way. The other four calls are paired likewise.
   */
  void attachCreationListeners(@Nonnull nB g) {
    g.ĕ(
        AbstractGraphWrapper.bindBendAdded(
            this, AbstractGraphWrapper.BEND_ADDED));
    g.ď(
        AbstractGraphWrapper.bindPortAdded(
            this, AbstractGraphWrapper.PORT_ADDED));
    g.Ė(
        AbstractGraphWrapper.bindLabelAdded(
            this, AbstractGraphWrapper.LABEL_ADDED));
    g.đ(
        AbstractGraphWrapper.bindNodeCreated(
            this, AbstractGraphWrapper.NODE_CREATED));
    g.İ(
        AbstractGraphWrapper.bindEdgeCreated(
            this, AbstractGraphWrapper.EDGE_CREATED));
  }

  /**
   * Builds the binding used for BEND_ADDED. The anonymous handler captures owner and event through
   * the final parameters and compares the key by reference before forwarding. Every bind method
   * below has this shape. A key that does not match throws IllegalArgumentException only when the
   * wrapped instance fires the event, not when the binding is built, so a wrong key passed here
   * goes unnoticed until then.
   */
  static W.A_2<UA<Y>> bindBendAdded(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<UA<Y>>(owner, event, new W<UA<Y>>() {
      // Invoked with the wrapped instance as sender. sender is handed on to the forward method,
      // which ignores it, and args passes through unchanged, so listeners of this wrapper receive
      // the same args object.
      public void ā(Object sender,UA<Y> args) {
        if(event==AbstractGraphWrapper.BEND_ADDED) {
          owner.forwardBendAdded(sender, args);
          return;
        }
        // Reached only when this binder was built with a key other than BEND_ADDED.
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Port additions follow the same pattern as bindBendAdded. The handler's type argument has to
   * match the registration method g.ď that attachCreationListeners passes it to.
   */
  static W.A_2<UA<jB>> bindPortAdded(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<UA<jB>>(owner, event, new W<UA<jB>>() {
      public void ā(Object sender,UA<jB> args) {
        if(event==AbstractGraphWrapper.PORT_ADDED) {
          owner.forwardPortAdded(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Label additions. The binding is built anew on each attach and each detach, and no reference to
   * it is kept.
   */
  static W.A_2<UA<F>> bindLabelAdded(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<UA<F>>(owner, event, new W<UA<F>>() {
      public void ā(Object sender,UA<F> args) {
        if(event==AbstractGraphWrapper.LABEL_ADDED) {
          owner.forwardLabelAdded(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Node creation. The args object the wrapped instance built reaches this wrapper's listeners
   * unchanged; only the sender differs.
   */
  static W.A_2<UA<INode>> bindNodeCreated(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<UA<INode>>(owner, event, new W<UA<INode>>() {
      public void ā(Object sender,UA<INode> args) {
        if(event==AbstractGraphWrapper.NODE_CREATED) {
          owner.forwardNodeCreated(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Edge creation, the last of the creation binders used by attachCreationListeners and
   * detachCreationListeners.
   */
  static W.A_2<UA<EC>> bindEdgeCreated(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<UA<EC>>(owner, event, new W<UA<EC>>() {
      public void ā(Object sender,UA<EC> args) {
        if(event==AbstractGraphWrapper.EDGE_CREATED) {
          owner.forwardEdgeCreated(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * One binding for each of the nineteen change keys. Ă is called twice. Overload resolution picks
   * by argument type, so the vB.A_2 from bindBendLocationChanged and the BB.A_2 from
   * bindNodeLayoutChanged go to different registrations, matching this class's own Ă(vB) and
   * Ă(BB).
   */
  void attachChangeListeners(@Nonnull nB g) {
    g.Ă(
        AbstractGraphWrapper.bindBendLocationChanged(
            this, AbstractGraphWrapper.BEND_LOCATION_CHANGED));
    g.Ģ(
        AbstractGraphWrapper.bindBendTagChanged(this, AbstractGraphWrapper.BEND_TAG_CHANGED));
    g.Ħ(
        AbstractGraphWrapper.bindPortStyleChanged(
            this, AbstractGraphWrapper.PORT_STYLE_CHANGED));
    g.Ě(
        AbstractGraphWrapper.bindPortLocationModelParameterChanged(
            this, AbstractGraphWrapper.PORT_LOCATION_MODEL_PARAMETER_CHANGED));
    g.ĝ(
        AbstractGraphWrapper.bindPortTagChanged(this, AbstractGraphWrapper.PORT_TAG_CHANGED));
    g.ķ(
        AbstractGraphWrapper.bindLabelStyleChanged(
            this, AbstractGraphWrapper.LABEL_STYLE_CHANGED));
    g.Ľ(
        AbstractGraphWrapper.bindLabelTextChanged(this, AbstractGraphWrapper.LABEL_TEXT_CHANGED));
    g.Ń(
        AbstractGraphWrapper.bindLabelModelParameterChanged(
            this, AbstractGraphWrapper.LABEL_MODEL_PARAMETER_CHANGED));
    g.Ĭ(
        AbstractGraphWrapper.bindLabelPreferredSizeChanged(
            this, AbstractGraphWrapper.LABEL_PREFERRED_SIZE_CHANGED));
    g.ě(
        AbstractGraphWrapper.bindLabelTagChanged(this, AbstractGraphWrapper.LABEL_TAG_CHANGED));
    g.ĩ(
        AbstractGraphWrapper.bindNodeStyleChanged(this, AbstractGraphWrapper.NODE_STYLE_CHANGED));
    g.Ă(
        AbstractGraphWrapper.bindNodeLayoutChanged(
            this, AbstractGraphWrapper.NODE_LAYOUT_CHANGED));
    g.ġ(
        AbstractGraphWrapper.bindNodeTagChanged(this, AbstractGraphWrapper.NODE_TAG_CHANGED));
    g.Ĵ(
        AbstractGraphWrapper.bindEdgeStyleChanged(
            this, AbstractGraphWrapper.EDGE_STYLE_CHANGED));
    // bindEdgeEvents serves two events. Here EDGE_PORTS_CHANGED selects forwardEdgePortsChanged,
    // while attachRemovalListeners passes EDGE_REMOVED to the same binder.
    g.Ŀ(
        AbstractGraphWrapper.bindEdgeEvents(
            this, AbstractGraphWrapper.EDGE_PORTS_CHANGED));
    g.Ę(
        AbstractGraphWrapper.bindEdgeTagChanged(this, AbstractGraphWrapper.EDGE_TAG_CHANGED));
    // bindNodeStructureEvents is shared by three keys. PARENT_CHANGED here and
    // IS_GROUP_NODE_CHANGED in the next call select different forward methods from one handler
    // type. NODE_REMOVED is added among the removal bindings.
    g.ĸ(
        AbstractGraphWrapper.bindNodeStructureEvents(
            this, AbstractGraphWrapper.PARENT_CHANGED));
    g.ŀ(
        AbstractGraphWrapper.bindNodeStructureEvents(
            this, AbstractGraphWrapper.IS_GROUP_NODE_CHANGED));
    g.ĵ(
        AbstractGraphWrapper.bindDisplaysInvalidated(
            this, AbstractGraphWrapper.DISPLAYS_INVALIDATED));
  }

  /**
   * Bend moves use the three-argument handler type vB instead of W. The bend and its old location
   * arrive as separate arguments and are handed unchanged to forwardBendLocationChanged.
   */
  static vB.A_2 bindBendLocationChanged(final AbstractGraphWrapper owner, final MA event) {
    return new vB.A_2(owner, event, new vB() {

      public void ā(Object sender,Y bend,PointD oldLocation) {
        if(event==AbstractGraphWrapper.BEND_LOCATION_CHANGED) {
          owner.forwardBendLocationChanged(sender, bend, oldLocation);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * The single-key binders from here to bindEdgeTagChanged repeat bindBendAdded. They differ only
   * in the handler's type argument, which must fit the registration method on the wrapped
   * instance, and in the key checked and the forward method called, which must name the same
   * event.
   */
  static W.A_2<v<Y,Object>> bindBendTagChanged(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<v<Y,Object>>(owner, event, new W<v<Y,Object>>() {
      public void ā(Object sender,v<Y,Object> args) {
        if(event==AbstractGraphWrapper.BEND_TAG_CHANGED) {
          owner.forwardBendTagChanged(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * The type argument fixes the value type carried by the event, so this binding fits only the
   * registration method for PORT_STYLE_CHANGED.
   */
  static W.A_2<v<jB,com.syvoto.yfiles.graph.styles.O>> bindPortStyleChanged(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<v<jB,com.syvoto.yfiles.graph.styles.O>>(owner, event, new W<v<jB,com.syvoto.yfiles.graph.styles.O>>() {
      public void ā(Object sender,v<jB,com.syvoto.yfiles.graph.styles.O> args) {
        if(event==AbstractGraphWrapper.PORT_STYLE_CHANGED) {
          owner.forwardPortStyleChanged(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Port location model parameter changes; forwarded to raisePortLocationModelParameterChanged
   * through its forward method.
   */
  static W.A_2<v<jB,com.syvoto.yfiles.graph.portlocationmodels.D_2>> bindPortLocationModelParameterChanged(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<v<jB,com.syvoto.yfiles.graph.portlocationmodels.D_2>>(owner, event, new W<v<jB,com.syvoto.yfiles.graph.portlocationmodels.D_2>>() {
      public void ā(Object sender,v<jB,com.syvoto.yfiles.graph.portlocationmodels.D_2> args) {
        if(event==AbstractGraphWrapper.PORT_LOCATION_MODEL_PARAMETER_CHANGED) {
          owner.forwardPortLocationModelParameterChanged(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Port tag changes. These are items' tags on the wrapped instance, unrelated to this wrapper's
   * own tag field.
   */
  static W.A_2<v<jB,Object>> bindPortTagChanged(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<v<jB,Object>>(owner, event, new W<v<jB,Object>>() {
      public void ā(Object sender,v<jB,Object> args) {
        if(event==AbstractGraphWrapper.PORT_TAG_CHANGED) {
          owner.forwardPortTagChanged(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Label style changes. The first of five label change binders that the attach and detach helpers
   * register in the same order.
   */
  static W.A_2<v<F,com.syvoto.yfiles.graph.styles.n>> bindLabelStyleChanged(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<v<F,com.syvoto.yfiles.graph.styles.n>>(owner, event, new W<v<F,com.syvoto.yfiles.graph.styles.n>>() {
      public void ā(Object sender,v<F,com.syvoto.yfiles.graph.styles.n> args) {
        if(event==AbstractGraphWrapper.LABEL_STYLE_CHANGED) {
          owner.forwardLabelStyleChanged(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Label text changes. The event type carries a String as its value type.
   */
  static W.A_2<v<F,String>> bindLabelTextChanged(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<v<F,String>>(owner, event, new W<v<F,String>>() {
      public void ā(Object sender,v<F,String> args) {
        if(event==AbstractGraphWrapper.LABEL_TEXT_CHANGED) {
          owner.forwardLabelTextChanged(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Label model parameter changes.
   */
  static W.A_2<v<F,com.syvoto.yfiles.graph.labelmodels.A_2>> bindLabelModelParameterChanged(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<v<F,com.syvoto.yfiles.graph.labelmodels.A_2>>(owner, event, new W<v<F,com.syvoto.yfiles.graph.labelmodels.A_2>>() {
      public void ā(Object sender,v<F,com.syvoto.yfiles.graph.labelmodels.A_2> args) {
        if(event==AbstractGraphWrapper.LABEL_MODEL_PARAMETER_CHANGED) {
          owner.forwardLabelModelParameterChanged(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Label preferred size changes, with SizeD as the value type.
   */
  static W.A_2<v<F,SizeD>> bindLabelPreferredSizeChanged(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<v<F,SizeD>>(owner, event, new W<v<F,SizeD>>() {
      public void ā(Object sender,v<F,SizeD> args) {
        if(event==AbstractGraphWrapper.LABEL_PREFERRED_SIZE_CHANGED) {
          owner.forwardLabelPreferredSizeChanged(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Label tag changes. Like the other tag binders, this forwards item tags only.
   */
  static W.A_2<v<F,Object>> bindLabelTagChanged(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<v<F,Object>>(owner, event, new W<v<F,Object>>() {
      public void ā(Object sender,v<F,Object> args) {
        if(event==AbstractGraphWrapper.LABEL_TAG_CHANGED) {
          owner.forwardLabelTagChanged(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Node style changes.
   */
  static W.A_2<v<INode,com.syvoto.yfiles.graph.styles.Y>> bindNodeStyleChanged(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<v<INode,com.syvoto.yfiles.graph.styles.Y>>(owner, event, new W<v<INode,com.syvoto.yfiles.graph.styles.Y>>() {
      public void ā(Object sender,v<INode,com.syvoto.yfiles.graph.styles.Y> args) {
        if(event==AbstractGraphWrapper.NODE_STYLE_CHANGED) {
          owner.forwardNodeStyleChanged(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Node layout changes use their own three-argument handler type BB, passing the node and old
   * layout as separate arguments, like bend moves.
   */
  static BB.A_2 bindNodeLayoutChanged(final AbstractGraphWrapper owner, final MA event) {
    return new BB.A_2(owner, event, new BB() {

      public void ā(Object sender,INode node,RectD oldLayout) {
        if(event==AbstractGraphWrapper.NODE_LAYOUT_CHANGED) {
          owner.forwardNodeLayoutChanged(sender, node, oldLayout);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Node tag changes.
   */
  static W.A_2<v<INode,Object>> bindNodeTagChanged(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<v<INode,Object>>(owner, event, new W<v<INode,Object>>() {
      public void ā(Object sender,v<INode,Object> args) {
        if(event==AbstractGraphWrapper.NODE_TAG_CHANGED) {
          owner.forwardNodeTagChanged(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Edge style changes.
   */
  static W.A_2<v<EC,com.syvoto.yfiles.graph.styles.m>> bindEdgeStyleChanged(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<v<EC,com.syvoto.yfiles.graph.styles.m>>(owner, event, new W<v<EC,com.syvoto.yfiles.graph.styles.m>>() {
      public void ā(Object sender,v<EC,com.syvoto.yfiles.graph.styles.m> args) {
        if(event==AbstractGraphWrapper.EDGE_STYLE_CHANGED) {
          owner.forwardEdgeStyleChanged(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Dispatches on the key it was built with: EDGE_REMOVED goes to forwardEdgeRemoved and
   * EDGE_PORTS_CHANGED to forwardEdgePortsChanged. Both events take the argument type iA, which is
   * why one binder serves both. Any further key needs its own branch, or it throws when its event
   * fires.
   */
  static W.A_2<iA> bindEdgeEvents(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<iA>(owner, event, new W<iA>() {
      public void ā(Object sender,iA args) {
        if(event==AbstractGraphWrapper.EDGE_REMOVED) {
          owner.forwardEdgeRemoved(sender, args);
          return;
        }
        if(event==AbstractGraphWrapper.EDGE_PORTS_CHANGED) {
          owner.forwardEdgePortsChanged(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Edge tag changes.
   */
  static W.A_2<v<EC,Object>> bindEdgeTagChanged(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<v<EC,Object>>(owner, event, new W<v<EC,Object>>() {
      public void ā(Object sender,v<EC,Object> args) {
        if(event==AbstractGraphWrapper.EDGE_TAG_CHANGED) {
          owner.forwardEdgeTagChanged(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Key dispatch for the three events whose argument type is w. Each registration gets its own
   * binding instance, so a wrapped instance holds three of these at once, each forwarding to a
   * different raise method.
   */
  static W.A_2<w> bindNodeStructureEvents(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<w>(owner, event, new W<w>() {
      public void ā(Object sender,w args) {
        if(event==AbstractGraphWrapper.NODE_REMOVED) {
          owner.forwardNodeRemoved(sender, args);
          return;
        }
        if(event==AbstractGraphWrapper.IS_GROUP_NODE_CHANGED) {
          owner.forwardIsGroupNodeChanged(sender, args);
          return;
        }
        if(event==AbstractGraphWrapper.PARENT_CHANGED) {
          owner.forwardParentChanged(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * An invalidation raised by the wrapped instance reaches this wrapper's listeners with this
   * wrapper as sender. Ӹ raises the same event directly.
   */
  static W.A_2<D_2> bindDisplaysInvalidated(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<D_2>(owner, event, new W<D_2>() {
      public void ā(Object sender,D_2 args) {
        if(event==AbstractGraphWrapper.DISPLAYS_INVALIDATED) {
          owner.forwardDisplaysInvalidated(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Removal bindings. NODE_REMOVED and EDGE_REMOVED reuse the shared dispatching binders, so the
   * key argument, not the binder, decides which event is raised again here.
   */
  void attachRemovalListeners(@Nonnull nB g) {
    g.ļ(
        AbstractGraphWrapper.bindBendRemoved(
            this, AbstractGraphWrapper.BEND_REMOVED));
    g.ĭ(
        AbstractGraphWrapper.bindPortRemoved(
            this, AbstractGraphWrapper.PORT_REMOVED));
    g.ł(
        AbstractGraphWrapper.bindLabelRemoved(
            this, AbstractGraphWrapper.LABEL_REMOVED));
    g.Ĥ(
        AbstractGraphWrapper.bindNodeStructureEvents(
            this, AbstractGraphWrapper.NODE_REMOVED));
    g.Đ(
        AbstractGraphWrapper.bindEdgeEvents(
            this, AbstractGraphWrapper.EDGE_REMOVED));
  }

  /**
   * Bend removal, with its own argument type fA.
   */
  static W.A_2<fA> bindBendRemoved(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<fA>(owner, event, new W<fA>() {
      public void ā(Object sender,fA args) {
        if(event==AbstractGraphWrapper.BEND_REMOVED) {
          owner.forwardBendRemoved(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Port removal, with argument type AB.
   */
  static W.A_2<AB> bindPortRemoved(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<AB>(owner, event, new W<AB>() {
      public void ā(Object sender,AB args) {
        if(event==AbstractGraphWrapper.PORT_REMOVED) {
          owner.forwardPortRemoved(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Label removal, with argument type ZA.
   */
  static W.A_2<ZA> bindLabelRemoved(final AbstractGraphWrapper owner, final MA event) {
    return new W.A_2<ZA>(owner, event, new W<ZA>() {
      public void ā(Object sender,ZA args) {
        if(event==AbstractGraphWrapper.LABEL_REMOVED) {
          owner.forwardLabelRemoved(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Calls {@link #detachCreationListeners}, {@link #detachChangeListeners}, and {@link #detachRemovalListeners} for the given <code>nB</code> instance.
   */
  protected void detachListeners( @Nonnull nB oldValue) {
    // Mirrors attachListeners group by group. No reference to an attached binding is stored, so
    // each detach call can only build a new one from the same binder, owner and key as its attach
    // counterpart. Keep binder and key identical on both sides.
    detachCreationListeners( oldValue );
    detachChangeListeners( oldValue );
    detachRemovalListeners( oldValue );
  }

  /**
   * Partner methods of attachCreationListeners: Ď for ĕ, Ł for ď, ľ for Ė, Ğ for đ and Ē for İ.
   */
  void detachCreationListeners(@Nonnull nB g) {
    g.Ď(
        AbstractGraphWrapper.bindBendAdded(
            this, AbstractGraphWrapper.BEND_ADDED));
    g.Ł(
        AbstractGraphWrapper.bindPortAdded(
            this, AbstractGraphWrapper.PORT_ADDED));
    g.ľ(
        AbstractGraphWrapper.bindLabelAdded(
            this, AbstractGraphWrapper.LABEL_ADDED));
    g.Ğ(
        AbstractGraphWrapper.bindNodeCreated(
            this, AbstractGraphWrapper.NODE_CREATED));
    g.Ē(
        AbstractGraphWrapper.bindEdgeCreated(
            this, AbstractGraphWrapper.EDGE_CREATED));
  }

  /**
   * Partner methods of attachChangeListeners, in the same order. ā is called twice: with a vB.A_2
   * it resolves to the bend move removal, and with a BB.A_2 to the node layout one, matching this
   * class's ā(vB) and ā(BB).
   */
  void detachChangeListeners(@Nonnull nB g) {
    g.ā(
        AbstractGraphWrapper.bindBendLocationChanged(
            this, AbstractGraphWrapper.BEND_LOCATION_CHANGED));
    g.Į(
        AbstractGraphWrapper.bindBendTagChanged(this, AbstractGraphWrapper.BEND_TAG_CHANGED));
    g.Ĕ(
        AbstractGraphWrapper.bindPortStyleChanged(
            this, AbstractGraphWrapper.PORT_STYLE_CHANGED));
    g.Ĺ(
        AbstractGraphWrapper.bindPortLocationModelParameterChanged(
            this, AbstractGraphWrapper.PORT_LOCATION_MODEL_PARAMETER_CHANGED));
    g.į(
        AbstractGraphWrapper.bindPortTagChanged(this, AbstractGraphWrapper.PORT_TAG_CHANGED));
    g.ē(
        AbstractGraphWrapper.bindLabelStyleChanged(
            this, AbstractGraphWrapper.LABEL_STYLE_CHANGED));
    g.ħ(
        AbstractGraphWrapper.bindLabelTextChanged(this, AbstractGraphWrapper.LABEL_TEXT_CHANGED));
    g.ı(
        AbstractGraphWrapper.bindLabelModelParameterChanged(
            this, AbstractGraphWrapper.LABEL_MODEL_PARAMETER_CHANGED));
    g.ī(
        AbstractGraphWrapper.bindLabelPreferredSizeChanged(
            this, AbstractGraphWrapper.LABEL_PREFERRED_SIZE_CHANGED));
    g.ĳ(
        AbstractGraphWrapper.bindLabelTagChanged(this, AbstractGraphWrapper.LABEL_TAG_CHANGED));
    g.ė(
        AbstractGraphWrapper.bindNodeStyleChanged(this, AbstractGraphWrapper.NODE_STYLE_CHANGED));
    g.ā(
        AbstractGraphWrapper.bindNodeLayoutChanged(
            this, AbstractGraphWrapper.NODE_LAYOUT_CHANGED));
    g.Ĳ(
        AbstractGraphWrapper.bindNodeTagChanged(this, AbstractGraphWrapper.NODE_TAG_CHANGED));
    g.ğ(
        AbstractGraphWrapper.bindEdgeStyleChanged(
            this, AbstractGraphWrapper.EDGE_STYLE_CHANGED));
    g.Ĩ(
        AbstractGraphWrapper.bindEdgeEvents(
            this, AbstractGraphWrapper.EDGE_PORTS_CHANGED));
    g.ģ(
        AbstractGraphWrapper.bindEdgeTagChanged(this, AbstractGraphWrapper.EDGE_TAG_CHANGED));
    g.Ļ(
        AbstractGraphWrapper.bindNodeStructureEvents(
            this, AbstractGraphWrapper.PARENT_CHANGED));
    g.Ġ(
        AbstractGraphWrapper.bindNodeStructureEvents(
            this, AbstractGraphWrapper.IS_GROUP_NODE_CHANGED));
    g.Ĝ(
        AbstractGraphWrapper.bindDisplaysInvalidated(
            this, AbstractGraphWrapper.DISPLAYS_INVALIDATED));
  }

  /**
   * Partner methods of attachRemovalListeners: ę for ļ, č for ĭ, Ķ for ł, ĺ for Ĥ and ĥ for Đ.
   */
  void detachRemovalListeners(@Nonnull nB g) {
    g.ę(
        AbstractGraphWrapper.bindBendRemoved(
            this, AbstractGraphWrapper.BEND_REMOVED));
    g.č(
        AbstractGraphWrapper.bindPortRemoved(
            this, AbstractGraphWrapper.PORT_REMOVED));
    g.Ķ(
        AbstractGraphWrapper.bindLabelRemoved(
            this, AbstractGraphWrapper.LABEL_REMOVED));
    g.ĺ(
        AbstractGraphWrapper.bindNodeStructureEvents(
            this, AbstractGraphWrapper.NODE_REMOVED));
    g.ĥ(
        AbstractGraphWrapper.bindEdgeEvents(
            this, AbstractGraphWrapper.EDGE_REMOVED));
  }

  /**
   * Event keys, each created once at class initialization from its descriptor string. The binders
   * compare keys with ==, so a binding must be built with one of these very fields to select a
   * branch.
   */
  static final MA BEND_ADDED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_BendAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IBend>"
      
  );
  static final MA PORT_ADDED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_PortAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IPort>"
      
  );
  static final MA LABEL_ADDED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_LabelAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.ILabel>"
      
  );
  static final MA NODE_CREATED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_NodeCreated(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.INode>"
      
  );
  static final MA EDGE_CREATED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_EdgeCreated(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IEdge>"
      
  );
  /**
   * Keys for the nineteen change events. Their order here matches neither the attach order nor the
   * order of the handler fields, and no code depends on it.
   */
  static final MA BEND_LOCATION_CHANGED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_BendLocationChanged(java.lang.Object,com.syvoto.yfiles.graph.IBend,com.syvoto.yfiles.geometry.PointD)"
      
  );
  static final MA BEND_TAG_CHANGED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_BendTagChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IBend, object>"
      
  );
  static final MA PORT_STYLE_CHANGED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_PortStyleChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IPort, yWorks.Graph.Styles.IPortStyle>"
      
  );
  static final MA PORT_LOCATION_MODEL_PARAMETER_CHANGED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_PortLocationModelParameterChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IPort, yWorks.Graph.PortLocationModels.IPortLocationModelParameter>"
      
  );
  static final MA PORT_TAG_CHANGED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_PortTagChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IPort, object>"
      
  );
  static final MA LABEL_STYLE_CHANGED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_LabelStyleChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.ILabel, yWorks.Graph.Styles.ILabelStyle>"
      
  );
  static final MA LABEL_TEXT_CHANGED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_LabelTextChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.ILabel, string>"
      
  );
  static final MA LABEL_MODEL_PARAMETER_CHANGED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_LabelModelParameterChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.ILabel, yWorks.Graph.LabelModels.ILabelModelParameter>"
      
  );
  static final MA LABEL_PREFERRED_SIZE_CHANGED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_LabelPreferredSizeChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.ILabel, yWorks.Geometry.SizeD>"
      
  );
  static final MA LABEL_TAG_CHANGED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_LabelTagChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.ILabel, object>"
      
  );
  static final MA NODE_STYLE_CHANGED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_NodeStyleChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.INode, yWorks.Graph.Styles.INodeStyle>"
      
  );
  static final MA NODE_LAYOUT_CHANGED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_NodeLayoutChanged(java.lang.Object,com.syvoto.yfiles.graph.INode,com.syvoto.yfiles.geometry.RectD)"
      
  );
  static final MA NODE_TAG_CHANGED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_NodeTagChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.INode, object>"
      
  );
  static final MA EDGE_STYLE_CHANGED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_EdgeStyleChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IEdge, yWorks.Graph.Styles.IEdgeStyle>"
      
  );
  static final MA EDGE_PORTS_CHANGED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_EdgePortsChanged(java.lang.Object,com.syvoto.yfiles.graph.EdgeEventArgs)yWorks.Graph.EdgeEventArgs"
      
  );
  static final MA EDGE_TAG_CHANGED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_EdgeTagChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IEdge, object>"
      
  );
  static final MA PARENT_CHANGED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_ParentChanged(java.lang.Object,com.syvoto.yfiles.graph.NodeEventArgs)yWorks.Graph.NodeEventArgs"
      
  );
  static final MA IS_GROUP_NODE_CHANGED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_IsGroupNodeChanged(java.lang.Object,com.syvoto.yfiles.graph.NodeEventArgs)yWorks.Graph.NodeEventArgs"
      
  );
  static final MA DISPLAYS_INVALIDATED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_DisplaysInvalidated(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs"
      
  );
  /**
   * The five removal keys. NODE_REMOVED and EDGE_REMOVED are checked by the shared dispatching
   * binders alongside change keys.
   */
  static final MA BEND_REMOVED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_BendRemoved(java.lang.Object,com.syvoto.yfiles.graph.BendEventArgs)yWorks.Graph.BendEventArgs"
      
  );
  static final MA PORT_REMOVED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_PortRemoved(java.lang.Object,com.syvoto.yfiles.graph.PortEventArgs)yWorks.Graph.PortEventArgs"
      
  );
  static final MA LABEL_REMOVED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_LabelRemoved(java.lang.Object,com.syvoto.yfiles.graph.LabelEventArgs)yWorks.Graph.LabelEventArgs"
      
  );
  static final MA NODE_REMOVED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_NodeRemoved(java.lang.Object,com.syvoto.yfiles.graph.NodeEventArgs)yWorks.Graph.NodeEventArgs"
      
  );
  static final MA EDGE_REMOVED = MA.ā("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_EdgeRemoved(java.lang.Object,com.syvoto.yfiles.graph.EdgeEventArgs)yWorks.Graph.EdgeEventArgs"
      
  );

  /**
   * When non-null, lookup answers from this provider alone and never consults wrappedGraph or this
   * instance.
   */
  private wA lookupProvider;

  /**
   * Tag of the wrapper itself. getTag and setTag never touch the wrapped instance, and no binding
   * forwards any tag change of the wrapped instance into graphTagChanged.
   */
  private Object tag;

  /**
   * Delegation target for every query and mutation. It is null before the first non-null
   * setWrappedGraph call and after Р, and it is assigned only in setWrappedGraph, so the bindings
   * always follow it.
   */
  private nB wrappedGraph;

  /**
   * Handlers for this wrapper's tag. Within this class only setTag raises them, through
   * raiseGraphTagChanged.
   */
  private W.A_2<v<nB,Object>> graphTagChanged;

  /**
   * Each handler field here starts null and is reassigned by its pair of registration methods.
   * Each raise method skips the call while its field is null. Every field except graphTagChanged
   * is also fed by one of the bindings.
   */
  private W.A_2<UA<INode>> nodeCreated;

  private W.A_2<w> nodeRemoved;

  private W.A_2<v<INode,com.syvoto.yfiles.graph.styles.Y>> nodeStyleChanged;

  /**
   * Declared as BB.A_2 rather than W.A_2 because node layout handlers take the node and old layout
   * as separate arguments. bendLocationChanged does the same with vB.A_2.
   */
  private BB.A_2 nodeLayoutChanged;

  private W.A_2<v<INode,Object>> nodeTagChanged;

  private W.A_2<UA<EC>> edgeCreated;

  private W.A_2<iA> edgeRemoved;

  private W.A_2<v<EC,com.syvoto.yfiles.graph.styles.m>> edgeStyleChanged;

  private W.A_2<iA> edgePortsChanged;

  private W.A_2<v<EC,Object>> edgeTagChanged;

  private W.A_2<UA<Y>> bendAdded;

  private W.A_2<fA> bendRemoved;

  private vB.A_2 bendLocationChanged;

  private W.A_2<v<Y,Object>> bendTagChanged;

  private W.A_2<UA<F>> labelAdded;

  private W.A_2<ZA> labelRemoved;

  private W.A_2<v<F,com.syvoto.yfiles.graph.styles.n>> labelStyleChanged;

  private W.A_2<v<F,SizeD>> labelPreferredSizeChanged;

  private W.A_2<v<F,String>> labelTextChanged;

  private W.A_2<v<F,com.syvoto.yfiles.graph.labelmodels.A_2>> labelModelParameterChanged;

  private W.A_2<v<F,Object>> labelTagChanged;

  private W.A_2<UA<jB>> portAdded;

  private W.A_2<AB> portRemoved;

  private W.A_2<v<jB,com.syvoto.yfiles.graph.styles.O>> portStyleChanged;

  private W.A_2<v<jB,com.syvoto.yfiles.graph.portlocationmodels.D_2>> portLocationModelParameterChanged;

  private W.A_2<v<jB,Object>> portTagChanged;

  private W.A_2<D_2> displaysInvalidated;

  private W.A_2<w> parentChanged;

  private W.A_2<w> isGroupNodeChanged;


  /**
   * Uses the lookup provider if one is set; otherwise queries the wrapped graph and falls back to this instance.
   * @see IA
   */
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    // A set provider takes over completely: its answer is returned even when null, with no
    // fall-back to the wrapped instance or to this wrapper.
    if(lookupProvider!=null) {
      return lookupProvider.lookup(type);
    }

    // Without a provider, wrappedGraph answers first and must be set. Only a null result falls
    // through, and only when this wrapper is itself an instance of the requested type. For
    // example, asking for AbstractGraphWrapper.class when the wrapped instance returns null yields
    // this wrapper, while asking for an unrelated class yields null.
    TLookup instance = wrappedGraph.lookup(type);
    if(instance==null && type.isInstance(this)) {
      // The unchecked cast is backed by the isInstance test just above, so it cannot fail at run
      // time.
      instance = (TLookup) this;
    }
    return instance;
  }

  /**
   * Sets the lookup/query provider instance that forwards query calls to retrieve objects specified
   * by the given type from this instance.
   * @param lookupProvider The query/lookup provider to act as service provider for this instance.
   * @see IA
   */
  public void setLookupProvider(@Nullable wA lookupProvider) {
    // Passing null restores the default path through wrappedGraph and then this instance.
    this.lookupProvider = lookupProvider;
  }

  /**
   * Gets the current lookup/query provider instance that forwards query calls to retrieve objects specified
   * by the given type from this instance.
   * @see IA
   */
  @Nullable
  public wA getLookupProvider() {
    return lookupProvider;
  }

  /**
   * From here through ā(INode, boolean), each method passes its arguments unchanged to
   * wrappedGraph and returns its result, without reading or writing any state of this wrapper. Any
   * events the wrapped instance raises for these calls reach this wrapper's listeners through the
   * bindings, with this wrapper as sender.
   */
  public IListEnumerable<INode> Ө() {
    return wrappedGraph.Ө();
  }

  public IListEnumerable<EC> ӣ() {
    return wrappedGraph.ӣ();
  }

  public IListEnumerable<F> ӯ() {
    return wrappedGraph.ӯ();
  }

  public IListEnumerable<jB> ө() {
    return wrappedGraph.ө();
  }

  public s ӵ() {
    return wrappedGraph.ӵ();
  }

  /**
   * The value is stored on the wrapped instance, not here, so after setWrappedGraph exchanges the
   * instance, ӵ returns the new instance's value and this one is left behind with the old
   * instance.
   */
  public void ā( s value) {
    wrappedGraph.ā(value);
  }

  public QA ӹ() {
    return wrappedGraph.ӹ();
  }

  /**
   * Like the setter above, this writes to the wrapped instance only, and a later exchange of
   * wrappedGraph does not carry the value over.
   */
  public void ā( QA value) {
    wrappedGraph.ā(value);
  }

  /**
   * Two creation overloads, chosen at compile time by the static types of the first two arguments:
   * the sourcePort/targetPort one here and the sourceNode/targetNode one next. The returned object
   * is whatever the wrapped instance created.
   */
  public EC ā( jB sourcePort,  jB targetPort,  com.syvoto.yfiles.graph.styles.m edgeStyle,  Object tag) {
    return wrappedGraph.ā(sourcePort, targetPort, edgeStyle, tag);
  }

  public EC ā( INode sourceNode,  INode targetNode,  com.syvoto.yfiles.graph.styles.m edgeStyle,  Object tag) {
    return wrappedGraph.ā(sourceNode, targetNode, edgeStyle, tag);
  }

  public void Ċ( PA callback) {
    wrappedGraph.Ċ(callback);
  }

  public void ā( EC edge,  jB newSourcePort,  jB newTargetPort) {
    wrappedGraph.ā(edge, newSourcePort, newTargetPort);
  }

  /**
   * Overloads chosen by the static type of the first argument, jB here and Q in the next method.
   * The direction argument is non-null by annotation and passed on as is.
   */
  public IListEnumerable<EC> ā( jB portOfInterest,  @Nonnull kB direction) {
    return wrappedGraph.ā(portOfInterest, direction);
  }

  public IListEnumerable<EC> ā( Q nodeOfInterest,  @Nonnull kB direction) {
    return wrappedGraph.ā(nodeOfInterest, direction);
  }

  public void Ą( INode node,  com.syvoto.yfiles.graph.styles.Y newStyle) {
    wrappedGraph.Ą(node, newStyle);
  }

  public void Ą( F label,  com.syvoto.yfiles.graph.styles.n newStyle) {
    wrappedGraph.Ą(label, newStyle);
  }

  public void ă( EC edge,  com.syvoto.yfiles.graph.styles.m newStyle) {
    wrappedGraph.ă(edge, newStyle);
  }

  public void ā( jB port,  com.syvoto.yfiles.graph.styles.O newStyle) {
    wrappedGraph.ā(port, newStyle);
  }

  public boolean ċ( PA context) {
    return wrappedGraph.ċ(context);
  }

  /**
   * location is non-null by annotation, and index is handed on without any range check here.
   */
  public Y ā( EC edge,  @Nonnull PointD location,  int index) {
    return wrappedGraph.ā(edge, location, index);
  }

  public jB ā( Q owner,  com.syvoto.yfiles.graph.portlocationmodels.D_2 portLocationModelParameter,  com.syvoto.yfiles.graph.styles.O style,  Object tag) {
    return wrappedGraph.ā(owner, portLocationModelParameter, style, tag);
  }

  /**
   * size may be null, as annotated, and is passed on unchanged, so any default for a missing size
   * is decided by the wrapped instance.
   */
  public F ā( AC labelOwner,  String text,  com.syvoto.yfiles.graph.labelmodels.A_2 layoutParameter,  com.syvoto.yfiles.graph.styles.n style,  @Nullable SizeD size,  Object tag) {
    return wrappedGraph.ā(labelOwner, text, layoutParameter, style, size, tag);
  }

  public void ā( F label,  String newText) {
    wrappedGraph.ā(label, newText);
  }

  public void ā( Y bend,  @Nonnull PointD newLocation) {
    wrappedGraph.ā(bend, newLocation);
  }

  public void ā( F label,  @Nonnull SizeD newSize) {
    wrappedGraph.ā(label, newSize);
  }

  public void ā( F label,  com.syvoto.yfiles.graph.labelmodels.A_2 newParameter) {
    wrappedGraph.ā(label, newParameter);
  }

  public void ā( jB port,  com.syvoto.yfiles.graph.portlocationmodels.D_2 newParameter) {
    wrappedGraph.ā(port, newParameter);
  }

  public void ā( INode node,  @Nonnull RectD newLayout) {
    wrappedGraph.ā(node, newLayout);
  }

  public V ӧ() {
    return wrappedGraph.ӧ();
  }

  public INode ā( @Nonnull RectD layout,  com.syvoto.yfiles.graph.styles.Y style,  Object tag) {
    return wrappedGraph.ā(layout, style, tag);
  }

  /**
   * layout may be null here, unlike the overload above, whose layout is non-null by annotation.
   * The null reaches the wrapped instance unchanged.
   */
  public INode ā( INode parent,  @Nullable RectD layout,  com.syvoto.yfiles.graph.styles.Y style,  Object tag) {
    return wrappedGraph.ā(parent, layout, style, tag);
  }

  public QA Ӫ() {
    return wrappedGraph.Ӫ();
  }

  /**
   * Writes the value to the wrapped instance, like the two setters above; nothing is kept on this
   * wrapper.
   */
  public void Ă( QA value) {
    wrappedGraph.Ă(value);
  }

  public void Ă( INode child, INode newParent) {
    wrappedGraph.Ă(child, newParent);
  }

  public INode Ă( INode child, @Nullable RectD layout, com.syvoto.yfiles.graph.styles.Y style, Object tag) {
    return wrappedGraph.Ă(child, layout, style, tag);
  }

  public IListEnumerable<INode> ě( INode root) {
    return wrappedGraph.ě(root);
  }

  public INode ė( INode root) {
    return wrappedGraph.ė(root);
  }

  public boolean Ę( INode node) {
    return wrappedGraph.Ę(node);
  }

  public void ā( INode node,  boolean folderNode) {
    wrappedGraph.ā(node, folderNode);
  }

  /**
   * Registration methods from here on come in pairs on one field. The first of each pair replaces
   * the field with XA.ā of the field and the listener wrapped by W.A_2.ā, and the second uses
   * XA.ą. The attach helpers call the first member on the wrapped instance and the detach helpers
   * the second, for example ĸ and Ļ for parentChanged. They are final, so subclasses cannot
   * override them.
   */
  public final void ĸ( @Nonnull W<w> listener) {
    parentChanged = XA.ā(parentChanged, W.A_2.ā(listener));
  }

  public final void Ļ( @Nonnull W<w> listener) {
    parentChanged = XA.ą(parentChanged, W.A_2.ā(listener));
  }

  public final void ŀ( @Nonnull W<w> listener) {
    isGroupNodeChanged = XA.ā(isGroupNodeChanged, W.A_2.ā(listener));
  }

  public final void Ġ( @Nonnull W<w> listener) {
    isGroupNodeChanged = XA.ą(isGroupNodeChanged, W.A_2.ā(listener));
  }

  /**
   * Called to emit the IsGroupNodeChanged event.
   */
  protected void raiseIsGroupNodeChanged( @Nonnull w evt) {
    // The raise methods are the only paths to a handler field, both for forwarded events and for
    // events a subclass raises itself. Each passes this wrapper as sender, so listeners cannot
    // tell the two sources apart.
    if(isGroupNodeChanged!=null) {
      isGroupNodeChanged.ā(this, evt);
    }
  }

  /**
   * Called to emit the ParentChanged event.
   */
  protected void raiseParentChanged( @Nonnull w evt) {
    if(parentChanged!=null) {
      parentChanged.ā(this, evt);
    }
  }

  /**
   * Within this class no binding adds to this field, so its listeners run only when setTag or a
   * subclass calls raiseGraphTagChanged.
   */
  public final void ń( @Nonnull W<v<nB,Object>> listener) {
    graphTagChanged = XA.ā(graphTagChanged, W.A_2.ā(listener));
  }

  public final void Ī( @Nonnull W<v<nB,Object>> listener) {
    graphTagChanged = XA.ą(graphTagChanged, W.A_2.ā(listener));
  }

  public final void đ( @Nonnull W<UA<INode>> listener) {
    nodeCreated = XA.ā(nodeCreated, W.A_2.ā(listener));
  }

  public final void Ğ( @Nonnull W<UA<INode>> listener) {
    nodeCreated = XA.ą(nodeCreated, W.A_2.ā(listener));
  }

  public final void Ĥ( @Nonnull W<w> listener) {
    nodeRemoved = XA.ā(nodeRemoved, W.A_2.ā(listener));
  }

  public final void ĺ( @Nonnull W<w> listener) {
    nodeRemoved = XA.ą(nodeRemoved, W.A_2.ā(listener));
  }

  public final void ĩ( @Nonnull W<v<INode,com.syvoto.yfiles.graph.styles.Y>> listener) {
    nodeStyleChanged = XA.ā(nodeStyleChanged, W.A_2.ā(listener));
  }

  public final void ė( @Nonnull W<v<INode,com.syvoto.yfiles.graph.styles.Y>> listener) {
    nodeStyleChanged = XA.ą(nodeStyleChanged, W.A_2.ā(listener));
  }

  /**
   * Wraps the listener with BB.A_2.ā instead of W.A_2.ā, matching the BB.A_2 field type. Ā below
   * is its partner and is what detachChangeListeners calls on the wrapped instance.
   */
  public final void Ă( @Nonnull BB listener) {
    nodeLayoutChanged = XA.ā(nodeLayoutChanged, BB.A_2.ā(listener));
  }

  public final void ā( @Nonnull BB listener) {
    nodeLayoutChanged = XA.ą(nodeLayoutChanged, BB.A_2.ā(listener));
  }

  public final void ġ( @Nonnull W<v<INode,Object>> listener) {
    nodeTagChanged = XA.ā(nodeTagChanged, W.A_2.ā(listener));
  }

  public final void Ĳ( @Nonnull W<v<INode,Object>> listener) {
    nodeTagChanged = XA.ą(nodeTagChanged, W.A_2.ā(listener));
  }

  public final void İ( @Nonnull W<UA<EC>> listener) {
    edgeCreated = XA.ā(edgeCreated, W.A_2.ā(listener));
  }

  public final void Ē( @Nonnull W<UA<EC>> listener) {
    edgeCreated = XA.ą(edgeCreated, W.A_2.ā(listener));
  }

  public final void Đ( @Nonnull W<iA> listener) {
    edgeRemoved = XA.ā(edgeRemoved, W.A_2.ā(listener));
  }

  public final void ĥ( @Nonnull W<iA> listener) {
    edgeRemoved = XA.ą(edgeRemoved, W.A_2.ā(listener));
  }

  public final void Ĵ( @Nonnull W<v<EC,com.syvoto.yfiles.graph.styles.m>> listener) {
    edgeStyleChanged = XA.ā(edgeStyleChanged, W.A_2.ā(listener));
  }

  public final void ğ( @Nonnull W<v<EC,com.syvoto.yfiles.graph.styles.m>> listener) {
    edgeStyleChanged = XA.ą(edgeStyleChanged, W.A_2.ā(listener));
  }

  public final void Ŀ( @Nonnull W<iA> listener) {
    edgePortsChanged = XA.ā(edgePortsChanged, W.A_2.ā(listener));
  }

  public final void Ĩ( @Nonnull W<iA> listener) {
    edgePortsChanged = XA.ą(edgePortsChanged, W.A_2.ā(listener));
  }

  public final void Ę( @Nonnull W<v<EC,Object>> listener) {
    edgeTagChanged = XA.ā(edgeTagChanged, W.A_2.ā(listener));
  }

  public final void ģ( @Nonnull W<v<EC,Object>> listener) {
    edgeTagChanged = XA.ą(edgeTagChanged, W.A_2.ā(listener));
  }

  public final void ĕ( @Nonnull W<UA<Y>> listener) {
    bendAdded = XA.ā(bendAdded, W.A_2.ā(listener));
  }

  public final void Ď( @Nonnull W<UA<Y>> listener) {
    bendAdded = XA.ą(bendAdded, W.A_2.ā(listener));
  }

  public final void ļ( @Nonnull W<fA> listener) {
    bendRemoved = XA.ā(bendRemoved, W.A_2.ā(listener));
  }

  public final void ę( @Nonnull W<fA> listener) {
    bendRemoved = XA.ą(bendRemoved, W.A_2.ā(listener));
  }

  /**
   * Uses vB.A_2.ā to fit the vB.A_2 field. This overload and Ă(BB) share a name, and the
   * argument's static type decides between them.
   */
  public final void Ă( @Nonnull vB listener) {
    bendLocationChanged = XA.ā(bendLocationChanged, vB.A_2.ā(listener));
  }

  public final void ā( @Nonnull vB listener) {
    bendLocationChanged = XA.ą(bendLocationChanged, vB.A_2.ā(listener));
  }

  public final void Ģ( @Nonnull W<v<Y,Object>> listener) {
    bendTagChanged = XA.ā(bendTagChanged, W.A_2.ā(listener));
  }

  public final void Į( @Nonnull W<v<Y,Object>> listener) {
    bendTagChanged = XA.ą(bendTagChanged, W.A_2.ā(listener));
  }

  public final void Ė( @Nonnull W<UA<F>> listener) {
    labelAdded = XA.ā(labelAdded, W.A_2.ā(listener));
  }

  public final void ľ( @Nonnull W<UA<F>> listener) {
    labelAdded = XA.ą(labelAdded, W.A_2.ā(listener));
  }

  public final void ł( @Nonnull W<ZA> listener) {
    labelRemoved = XA.ā(labelRemoved, W.A_2.ā(listener));
  }

  public final void Ķ( @Nonnull W<ZA> listener) {
    labelRemoved = XA.ą(labelRemoved, W.A_2.ā(listener));
  }

  public final void ķ( @Nonnull W<v<F,com.syvoto.yfiles.graph.styles.n>> listener) {
    labelStyleChanged = XA.ā(labelStyleChanged, W.A_2.ā(listener));
  }

  public final void ē( @Nonnull W<v<F,com.syvoto.yfiles.graph.styles.n>> listener) {
    labelStyleChanged = XA.ą(labelStyleChanged, W.A_2.ā(listener));
  }

  public final void Ĭ( @Nonnull W<v<F,SizeD>> listener) {
    labelPreferredSizeChanged = XA.ā(labelPreferredSizeChanged, W.A_2.ā(listener));
  }

  public final void ī( @Nonnull W<v<F,SizeD>> listener) {
    labelPreferredSizeChanged = XA.ą(labelPreferredSizeChanged, W.A_2.ā(listener));
  }

  public final void Ľ( @Nonnull W<v<F,String>> listener) {
    labelTextChanged = XA.ā(labelTextChanged, W.A_2.ā(listener));
  }

  public final void ħ( @Nonnull W<v<F,String>> listener) {
    labelTextChanged = XA.ą(labelTextChanged, W.A_2.ā(listener));
  }

  public final void Ń( @Nonnull W<v<F,com.syvoto.yfiles.graph.labelmodels.A_2>> listener) {
    labelModelParameterChanged = XA.ā(labelModelParameterChanged, W.A_2.ā(listener));
  }

  public final void ı( @Nonnull W<v<F,com.syvoto.yfiles.graph.labelmodels.A_2>> listener) {
    labelModelParameterChanged = XA.ą(labelModelParameterChanged, W.A_2.ā(listener));
  }

  public final void ě( @Nonnull W<v<F,Object>> listener) {
    labelTagChanged = XA.ā(labelTagChanged, W.A_2.ā(listener));
  }

  public final void ĳ( @Nonnull W<v<F,Object>> listener) {
    labelTagChanged = XA.ą(labelTagChanged, W.A_2.ā(listener));
  }

  public final void ď( @Nonnull W<UA<jB>> listener) {
    portAdded = XA.ā(portAdded, W.A_2.ā(listener));
  }

  public final void Ł( @Nonnull W<UA<jB>> listener) {
    portAdded = XA.ą(portAdded, W.A_2.ā(listener));
  }

  public final void ĭ( @Nonnull W<AB> listener) {
    portRemoved = XA.ā(portRemoved, W.A_2.ā(listener));
  }

  public final void č( @Nonnull W<AB> listener) {
    portRemoved = XA.ą(portRemoved, W.A_2.ā(listener));
  }

  public final void Ħ( @Nonnull W<v<jB,com.syvoto.yfiles.graph.styles.O>> listener) {
    portStyleChanged = XA.ā(portStyleChanged, W.A_2.ā(listener));
  }

  public final void Ĕ( @Nonnull W<v<jB,com.syvoto.yfiles.graph.styles.O>> listener) {
    portStyleChanged = XA.ą(portStyleChanged, W.A_2.ā(listener));
  }

  public final void Ě( @Nonnull W<v<jB,com.syvoto.yfiles.graph.portlocationmodels.D_2>> listener) {
    portLocationModelParameterChanged = XA.ā(portLocationModelParameterChanged, W.A_2.ā(listener));
  }

  public final void Ĺ( @Nonnull W<v<jB,com.syvoto.yfiles.graph.portlocationmodels.D_2>> listener) {
    portLocationModelParameterChanged = XA.ą(portLocationModelParameterChanged, W.A_2.ā(listener));
  }

  public final void ĝ( @Nonnull W<v<jB,Object>> listener) {
    portTagChanged = XA.ā(portTagChanged, W.A_2.ā(listener));
  }

  public final void į( @Nonnull W<v<jB,Object>> listener) {
    portTagChanged = XA.ą(portTagChanged, W.A_2.ā(listener));
  }

  /**
   * The displaysInvalidated field is fed both by forwarded invalidations and by Ӹ.
   */
  public final void ĵ( @Nonnull W<D_2> listener) {
    displaysInvalidated = XA.ā(displaysInvalidated, W.A_2.ā(listener));
  }

  public final void Ĝ( @Nonnull W<D_2> listener) {
    displaysInvalidated = XA.ą(displaysInvalidated, W.A_2.ā(listener));
  }

  /**
   * Called to emit the GraphTagChanged event.
   */
  protected void raiseGraphTagChanged( @Nonnull v<nB,Object> evt) {
    if(graphTagChanged!=null) {
      graphTagChanged.ā(this, evt);
    }
  }

  /**
   * Called to emit the BendAdded event.
   */
  protected void raiseBendAdded( @Nonnull UA<Y> evt) {
    if(bendAdded!=null) {
      bendAdded.ā(this, evt);
    }
  }

  /**
   * Called to emit the BendRemoved event.
   */
  protected void raiseBendRemoved( @Nonnull fA evt) {
    if(bendRemoved!=null) {
      bendRemoved.ā(this, evt);
    }
  }

  /**
   * Called to emit the BendLocationChanged event.
   */
  protected void raiseBendLocationChanged( @Nonnull Y bend, @Nonnull PointD oldLocation) {
    // Takes the bend and old location directly and passes them as separate handler arguments
    // instead of one event object.
    if(bendLocationChanged!=null) {
      bendLocationChanged.ā(this, bend, oldLocation);
    }
  }

  /**
   * Called to emit the BendTagChanged event.
   */
  protected void raiseBendTagChanged( @Nonnull v<Y,Object> evt) {
    if(bendTagChanged!=null) {
      bendTagChanged.ā(this, evt);
    }
  }

  /**
   * Called to emit the PortAdded event.
   */
  protected void raisePortAdded( @Nonnull UA<jB> evt) {
    if(portAdded!=null) {
      portAdded.ā(this, evt);
    }
  }

  /**
   * Called to emit the PortRemoved event.
   */
  protected void raisePortRemoved( @Nonnull AB evt) {
    if(portRemoved!=null) {
      portRemoved.ā(this, evt);
    }
  }

  /**
   * Called to emit the LabelAdded event.
   */
  protected void raiseLabelAdded( @Nonnull UA<F> evt) {
    if(labelAdded!=null) {
      labelAdded.ā(this, evt);
    }
  }

  /**
   * Called to emit the LabelRemoved event.
   */
  protected void raiseLabelRemoved( @Nonnull ZA evt) {
    if(labelRemoved!=null) {
      labelRemoved.ā(this, evt);
    }
  }

  /**
   * Called to emit the NodeRemoved event.
   */
  protected void raiseNodeRemoved( @Nonnull w evt) {
    if(nodeRemoved!=null) {
      nodeRemoved.ā(this, evt);
    }
  }

  /**
   * Called to emit the EdgeRemoved event.
   */
  protected void raiseEdgeRemoved( @Nonnull iA evt) {
    if(edgeRemoved!=null) {
      edgeRemoved.ā(this, evt);
    }
  }

  /**
   * Called to emit the EdgePortsChanged event.
   */
  protected void raiseEdgePortsChanged( @Nonnull iA evt) {
    if(edgePortsChanged!=null) {
      edgePortsChanged.ā(this, evt);
    }
  }

  /**
   * Called to emit the NodeCreated event.
   */
  protected void raiseNodeCreated( @Nonnull UA<INode> evt) {
    if(nodeCreated!=null) {
      nodeCreated.ā(this, evt);
    }
  }

  /**
   * Called to emit the EdgeStyleChanged event.
   */
  protected void raiseEdgeStyleChanged( @Nonnull v<EC,com.syvoto.yfiles.graph.styles.m> evt) {
    if(edgeStyleChanged!=null) {
      edgeStyleChanged.ā(this, evt);
    }
  }

  /**
   * Called to emit the EdgeTagChanged event.
   */
  protected void raiseEdgeTagChanged( @Nonnull v<EC,Object> evt) {
    if(edgeTagChanged!=null) {
      edgeTagChanged.ā(this, evt);
    }
  }

  /**
   * Called to emit the EdgeCreated event.
   */
  protected void raiseEdgeCreated( @Nonnull UA<EC> evt) {
    if(edgeCreated!=null) {
      edgeCreated.ā(this, evt);
    }
  }

  /**
   * Called to emit the NodeStyleChanged event.
   */
  protected void raiseNodeStyleChanged( @Nonnull v<INode,com.syvoto.yfiles.graph.styles.Y> evt) {
    if(nodeStyleChanged!=null) {
      nodeStyleChanged.ā(this, evt);
    }
  }

  /**
   * Called to emit the NodeLayoutChanged event.
   */
  protected void raiseNodeLayoutChanged( @Nonnull INode node, @Nonnull RectD oldLayout) {
    // Like raiseBendLocationChanged, passes the node and old layout as separate handler arguments.
    if(nodeLayoutChanged!=null) {
      nodeLayoutChanged.ā(this, node, oldLayout);
    }
  }

  /**
   * Called to emit the NodeTagChanged event.
   */
  protected void raiseNodeTagChanged( @Nonnull v<INode,Object> evt) {
    if(nodeTagChanged!=null) {
      nodeTagChanged.ā(this, evt);
    }
  }

  /**
   * Called to emit the PortStyleChanged event.
   */
  protected void raisePortStyleChanged( @Nonnull v<jB,com.syvoto.yfiles.graph.styles.O> evt) {
    if(portStyleChanged!=null) {
      portStyleChanged.ā(this, evt);
    }
  }

  /**
   * Called to emit the PortLocationModelParameterChanged event.
   */
  protected void raisePortLocationModelParameterChanged( @Nonnull v<jB,com.syvoto.yfiles.graph.portlocationmodels.D_2> evt) {
    if(portLocationModelParameterChanged!=null) {
      portLocationModelParameterChanged.ā(this, evt);
    }
  }

  /**
   * Called to emit the PortTagChanged event.
   */
  protected void raisePortTagChanged( @Nonnull v<jB,Object> evt) {
    if(portTagChanged!=null) {
      portTagChanged.ā(this, evt);
    }
  }

  /**
   * Called to emit the LabelStyleChanged event.
   */
  protected void raiseLabelStyleChanged( @Nonnull v<F,com.syvoto.yfiles.graph.styles.n> evt) {
    if(labelStyleChanged!=null) {
      labelStyleChanged.ā(this, evt);
    }
  }

  /**
   * Called to emit the LabelTextChanged event.
   */
  protected void raiseLabelTextChanged( @Nonnull v<F,String> evt) {
    if(labelTextChanged!=null) {
      labelTextChanged.ā(this, evt);
    }
  }

  /**
   * Called to emit the LabelModelParameterChanged event.
   */
  protected void raiseLabelModelParameterChanged( @Nonnull v<F,com.syvoto.yfiles.graph.labelmodels.A_2> evt) {
    if(labelModelParameterChanged!=null) {
      labelModelParameterChanged.ā(this, evt);
    }
  }

  /**
   * Called to emit the LabelPreferredSizeChanged event.
   */
  protected void raiseLabelPreferredSizeChanged( @Nonnull v<F,SizeD> evt) {
    if(labelPreferredSizeChanged!=null) {
      labelPreferredSizeChanged.ā(this, evt);
    }
  }

  /**
   * Called to emit the LabelTagChanged event.
   */
  protected void raiseLabelTagChanged( @Nonnull v<F,Object> evt) {
    if(labelTagChanged!=null) {
      labelTagChanged.ā(this, evt);
    }
  }

  /**
   * Called to emit the DisplaysInvalidated event.
   */
  protected void raiseDisplaysInvalidated( @Nonnull D_2 evt) {
    if(displaysInvalidated!=null) {
      displaysInvalidated.ā(this, evt);
    }
  }

  public final Object getTag() {
    return tag;
  }

  public final void setTag( Object newValue) {
    // Reference comparison: setting the same object again raises nothing, while an equal but
    // distinct object does raise. oldValue is read before the assignment, so the event built from
    // this wrapper and oldValue reports the value that was replaced.
    if(tag!=newValue) {
      Object oldValue = tag;
      tag = newValue;
      raiseGraphTagChanged(new v<nB,Object>(this, oldValue));
    }
  }

  /**
   * The forward methods are called only by the bindings. Each ignores sender, which is the wrapped
   * instance, and calls the matching raise method, which puts this wrapper in its place while args
   * passes through unchanged. Because the raise methods are protected and not final, a subclass
   * override also intercepts the forwarded events.
   */
  private void forwardBendAdded(Object sender,UA<Y> args) {
    raiseBendAdded(args);
  }

  private void forwardPortAdded(Object sender,UA<jB> args) {
    raisePortAdded(args);
  }

  private void forwardLabelAdded(Object sender,UA<F> args) {
    raiseLabelAdded(args);
  }

  private void forwardNodeCreated(Object sender,UA<INode> args) {
    raiseNodeCreated(args);
  }

  private void forwardEdgeCreated(Object sender,UA<EC> args) {
    raiseEdgeCreated(args);
  }

  /**
   * Keeps the bend and old location as separate arguments because both the raise method and the
   * handler type take them that way.
   */
  private void forwardBendLocationChanged(Object sender,Y bend,@Nonnull PointD oldLocation) {
    raiseBendLocationChanged(bend, oldLocation);
  }

  private void forwardBendTagChanged(Object sender,v<Y,Object> args) {
    raiseBendTagChanged(args);
  }

  private void forwardPortStyleChanged(Object sender,v<jB,com.syvoto.yfiles.graph.styles.O> args) {
    raisePortStyleChanged(args);
  }

  private void forwardPortLocationModelParameterChanged(Object sender,v<jB,com.syvoto.yfiles.graph.portlocationmodels.D_2> args) {
    raisePortLocationModelParameterChanged(args);
  }

  private void forwardPortTagChanged(Object sender,v<jB,Object> args) {
    raisePortTagChanged(args);
  }

  private void forwardLabelStyleChanged(Object sender,v<F,com.syvoto.yfiles.graph.styles.n> args) {
    raiseLabelStyleChanged(args);
  }

  private void forwardLabelTextChanged(Object sender,v<F,String> args) {
    raiseLabelTextChanged(args);
  }

  private void forwardLabelModelParameterChanged(Object sender,v<F,com.syvoto.yfiles.graph.labelmodels.A_2> args) {
    raiseLabelModelParameterChanged(args);
  }

  private void forwardLabelPreferredSizeChanged(Object sender,v<F,SizeD> args) {
    raiseLabelPreferredSizeChanged(args);
  }

  private void forwardLabelTagChanged(Object sender,v<F,Object> args) {
    raiseLabelTagChanged(args);
  }

  private void forwardLabelRemoved(Object sender,ZA args) {
    raiseLabelRemoved(args);
  }

  private void forwardEdgeStyleChanged(Object sender,v<EC,com.syvoto.yfiles.graph.styles.m> args) {
    raiseEdgeStyleChanged(args);
  }

  /**
   * EDGE_REMOVED and EDGE_PORTS_CHANGED both arrive through bindEdgeEvents and split here into two
   * raise methods, so their listeners stay separate.
   */
  private void forwardEdgeRemoved(Object sender,iA args) {
    raiseEdgeRemoved(args);
  }

  private void forwardEdgePortsChanged(Object sender,iA args) {
    raiseEdgePortsChanged(args);
  }

  private void forwardEdgeTagChanged(Object sender,v<EC,Object> args) {
    raiseEdgeTagChanged(args);
  }

  /**
   * The three forward methods for w events separate the keys that bindNodeStructureEvents
   * dispatched on, each going to its own handler field.
   */
  private void forwardNodeRemoved(Object sender,w args) {
    raiseNodeRemoved(args);
  }

  private void forwardIsGroupNodeChanged(Object sender,w args) {
    raiseIsGroupNodeChanged(args);
  }

  private void forwardParentChanged(Object sender,w args) {
    raiseParentChanged(args);
  }

  private void forwardPortRemoved(Object sender,AB args) {
    raisePortRemoved(args);
  }

  /**
   * Passes the node and old layout separately, matching raiseNodeLayoutChanged and the BB handler
   * type.
   */
  private void forwardNodeLayoutChanged(Object sender,INode node,@Nonnull RectD oldLayout) {
    raiseNodeLayoutChanged(node, oldLayout);
  }

  private void forwardNodeTagChanged(Object sender,v<INode,Object> args) {
    raiseNodeTagChanged(args);
  }

  private void forwardNodeStyleChanged(Object sender,v<INode,com.syvoto.yfiles.graph.styles.Y> args) {
    raiseNodeStyleChanged(args);
  }

  private void forwardBendRemoved(Object sender,fA args) {
    raiseBendRemoved(args);
  }

  /**
   * Forwarded invalidations pass on the wrapped instance's args object, whereas Ӹ raises with the
   * shared D_2.ā value.
   */
  private void forwardDisplaysInvalidated(Object sender,D_2 args) {
    raiseDisplaysInvalidated(args);
  }

  /**
   * Raises DisplaysInvalidated on this wrapper only and does not call the wrapped instance's Ӹ, so
   * listeners registered directly on the wrapped instance are not notified by this call.
   */
  public void Ӹ() {
    raiseDisplaysInvalidated(D_2.ā);
  }
}

//End of file AbstractGraphWrapper.java
