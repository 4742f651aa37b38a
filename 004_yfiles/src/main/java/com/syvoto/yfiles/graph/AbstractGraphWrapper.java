package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IDisposable;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.MethodId;

/**
 * An abstract base class that helps implementing the {@link IGraph} interface by delegating all calls
 * to a wrapped graph and forwarding the wrapped graph's events as events of this wrapper.
 */
public abstract class AbstractGraphWrapper implements IGraph, IDisposable {
  /**
   * Initializes a new instance of the {@link AbstractGraphWrapper} class with the specified wrapped graph.
   *
   * @param wrappedGraph the graph to wrap.
   */
  protected AbstractGraphWrapper(IGraph wrappedGraph) {
    // This call runs onGraphChanged and addEventHandlers while the constructor is still executing.
    // Any subclass override of these methods therefore runs before the subclass's own fields are
    // initialized.
    setWrappedGraph(wrappedGraph);
  }

  /**
   * Cleans this wrapper by unsubscribing all event handlers from the wrapped graph.
   */
  public void dispose() {
    // Passing null only unsubscribes from the old graph, because onGraphChanged skips the
    // new-graph branch for null. After this call, every method that delegates to the wrapped graph
    // dereferences null.
    setWrappedGraph(null);
  }

  /**
   * Gets the underlying graph instance.
   *
   * @return the underlying graph instance.
   */

  public final IGraph getWrappedGraph() {
    return this.wrappedGraph;
  }

  private IGraph wrappedGraph;

  /**
   * Sets the underlying graph and unsubscribes all event handlers from the old graph and subscribes them to the new graph.
   *
   * @param wrappedGraph the new graph instance.
   */
  protected final void setWrappedGraph(IGraph wrappedGraph) {
    // The graphs are compared by reference, so setting the current graph again does not
    // unsubscribe and resubscribe the handlers. This keeps each forwarding handler registered once
    // per graph.
    if (this.wrappedGraph != wrappedGraph) {
      // The old graph is captured before the field is overwritten, because onGraphChanged needs
      // both graphs to move the subscriptions from one to the other.
      final IGraph oldGraph = this.wrappedGraph;
      this.wrappedGraph = wrappedGraph;
      onGraphChanged(oldGraph, wrappedGraph);
    }
  }

  /**
   * Callback for when the underlying graph has changed.
   * The default implementation unsubscribes all event handlers from the old graph and subscribes them to the new graph.
   *
   * @param oldGraph the old graph
   * @param newGraph the new graph
   */
  protected void onGraphChanged(IGraph oldGraph, IGraph newGraph) {
    // The old and new graphs are each checked for null, because the wrapper starts with no graph
    // and dispose sets the graph back to null.
    if (oldGraph != null) {
      removeEventHandlers(oldGraph);
    }
    if (newGraph != null) {
      addEventHandlers(newGraph);
    }
  }

  /**
   * Subscribes all event handlers to the graph.
   *
   * @param graph the graph to subscribe to.
   */
  protected void addEventHandlers(IGraph graph) {
    // Each listener pairs this wrapper with one method id. The remove call for that event in
    // removeEventHandlers builds a delegate from the same factory and the same id, so the two
    // lists have to stay in step event for event.
    graph.addBendAddedListener(createBendAddedDelegate(this, bendAddedMethodId));
    graph.addBendRemovedListener(createBendRemovedDelegate(this, bendRemovedMethodId));
    graph.addBendLocationChangedListener(createBendLocationChangedHandler(this, bendLocationChangedMethodId));
    graph.addBendTagChangedListener(createBendTagChangedDelegate(this, bendTagChangedMethodId));
    graph.addPortAddedListener(createPortAddedDelegate(this, portAddedMethodId));
    graph.addPortRemovedListener(createPortRemovedDelegate(this, portRemovedMethodId));
    graph.addPortStyleChangedListener(createPortStyleChangedDelegate(this, portStyleChangedMethodId));
    graph.addPortLocationParameterChangedListener(createPortLocationParameterChangedDelegate(this, portLocationParameterChangedMethodId));
    graph.addPortTagChangedListener(createPortTagChangedDelegate(this, portTagChangedMethodId));
    graph.addLabelAddedListener(createLabelAddedDelegate(this, labelAddedMethodId));
    graph.addLabelRemovedListener(createLabelRemovedDelegate(this, labelRemovedMethodId));
    graph.addLabelStyleChangedListener(createLabelStyleChangedDelegate(this, labelStyleChangedMethodId));
    graph.addLabelTextChangedListener(createLabelTextChangedDelegate(this, labelTextChangedMethodId));
    // The id for this event is labelModelParameterChangedMethodId, and the matching remove call
    // has to use the same id.
    graph.addLabelLayoutParameterChangedListener(createLabelLayoutParameterChangedDelegate(this, labelModelParameterChangedMethodId));
    graph.addLabelPreferredSizeChangedListener(createLabelPreferredSizeChangedDelegate(this, labelPreferredSizeChangedMethodId));
    graph.addLabelTagChangedListener(createLabelTagChangedDelegate(this, labelTagChangedMethodId));
    graph.addNodeCreatedListener(createNodeCreatedDelegate(this, nodeCreatedMethodId));
    // The node removed, parent changed and is-group-node changed events all use the same factory,
    // and only the method id decides which handler a delegate calls.
    graph.addNodeRemovedListener(createNodeEventDelegate(this, nodeRemovedMethodId));
    graph.addNodeStyleChangedListener(createNodeStyleChangedDelegate(this, nodeStyleChangedMethodId));
    graph.addNodeLayoutChangedListener(createNodeLayoutChangedHandler(this, nodeLayoutChangedMethodId));
    graph.addNodeTagChangedListener(createNodeTagChangedDelegate(this, nodeTagChangedMethodId));
    graph.addEdgeCreatedListener(createEdgeCreatedDelegate(this, edgeCreatedMethodId));
    // The edge removed and edge ports changed events share one factory and are told apart by the
    // method id.
    graph.addEdgeRemovedListener(createEdgeEventDelegate(this, edgeRemovedMethodId));
    graph.addEdgeStyleChangedListener(createEdgeStyleChangedDelegate(this, edgeStyleChangedMethodId));
    graph.addEdgePortsChangedListener(createEdgeEventDelegate(this, edgePortsChangedMethodId));
    graph.addEdgeTagChangedListener(createEdgeTagChangedDelegate(this, edgeTagChangedMethodId));
    graph.addParentChangedListener(createNodeEventDelegate(this, parentChangedMethodId));
    graph.addIsGroupNodeChangedListener(createNodeEventDelegate(this, isGroupNodeChangedMethodId));
    graph.addDisplaysInvalidatedListener(createDisplaysInvalidatedDelegate(this, displaysInvalidatedMethodId));
  }

  static IEventListener.Delegate<ItemEventArgs<IBend>> createBendAddedDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<ItemEventArgs<IBend>>(wrapper, methodId, new IEventListener<ItemEventArgs<IBend>>() {
      /**
       * Forwards the bend added event of the wrapped graph to the wrapper.
       *
       * @param sender The sender instance.
       * @param args The event data.
       */
      public void onEvent(Object sender, ItemEventArgs<IBend> args) {
        try {
          // A delegate built with any other method id falls through to the
          // IllegalArgumentException below, so each factory accepts only the id it checks.
          if (methodId == bendAddedMethodId) {
            wrapper.handleBendAdded(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        // This throw is reached only when the method id does not match the id this delegate
        // forwards.
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<BendEventArgs> createBendRemovedDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<BendEventArgs>(wrapper, methodId, new IEventListener<BendEventArgs>() {
      /**
       * Forwards the bend removed event of the wrapped graph to the wrapper.
       *
       * @param sender The sender instance.
       * @param args The event data.
       */
      public void onEvent(Object sender, BendEventArgs args) {
        try {
          if (methodId == bendRemovedMethodId) {
            wrapper.handleBendRemoved(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IBendLocationChangedHandler.Delegate createBendLocationChangedHandler(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IBendLocationChangedHandler.Delegate(wrapper, methodId, new IBendLocationChangedHandler() {
      /**
       * Forwards the bend location changed event of the wrapped graph to the wrapper.
       *
       * @param sender The sender instance.
       * @param item The bend that has been changed.
       * @param oldLocation The location of the bend before this change.
       */
      public void onBendLocationChanged(Object sender, IBend item, PointD oldLocation) {
        try {
          if (methodId == bendLocationChangedMethodId) {
            wrapper.handleBendLocationChanged(sender, item, oldLocation);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<ItemChangedEventArgs<IBend, Object>> createBendTagChangedDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<ItemChangedEventArgs<IBend, Object>>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<IBend, Object>>() {
      /**
       * Forwards the bend tag changed event of the wrapped graph to the wrapper.
       *
       * @param sender The sender instance.
       * @param args The event data.
       */
      public void onEvent(Object sender, ItemChangedEventArgs<IBend, Object> args) {
        try {
          if (methodId == bendTagChangedMethodId) {
            wrapper.handleBendTagChanged(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<ItemEventArgs<IPort>> createPortAddedDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<ItemEventArgs<IPort>>(wrapper, methodId, new IEventListener<ItemEventArgs<IPort>>() {
      /**
       * Forwards the port added event of the wrapped graph to the wrapper.
       *
       * @param sender The sender instance.
       * @param args The event data.
       */
      public void onEvent(Object sender, ItemEventArgs<IPort> args) {
        try {
          if (methodId == portAddedMethodId) {
            wrapper.handlePortAdded(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<PortEventArgs> createPortRemovedDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<PortEventArgs>(wrapper, methodId, new IEventListener<PortEventArgs>() {
      /**
       * Forwards the port removed event of the wrapped graph to the wrapper.
       *
       * @param sender The sender instance.
       * @param args The event data.
       */
      public void onEvent(Object sender, PortEventArgs args) {
        try {
          if (methodId == portRemovedMethodId) {
            wrapper.handlePortRemoved(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<ItemChangedEventArgs<IPort, IPortStyle>> createPortStyleChangedDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<ItemChangedEventArgs<IPort, IPortStyle>>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<IPort, IPortStyle>>() {
      /**
       * Forwards the port style changed event of the wrapped graph to the wrapper.
       *
       * @param sender The sender instance.
       * @param args The event data.
       */
      public void onEvent(Object sender, ItemChangedEventArgs<IPort, IPortStyle> args) {
        try {
          if (methodId == portStyleChangedMethodId) {
            wrapper.handlePortStyleChanged(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<ItemChangedEventArgs<IPort, IPortLocationModelParameter>> createPortLocationParameterChangedDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<ItemChangedEventArgs<IPort, IPortLocationModelParameter>>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<IPort, IPortLocationModelParameter>>() {
      /**
       * Forwards the port location parameter changed event of the wrapped graph to the wrapper.
       *
       * @param sender The sender instance.
       * @param args The event data.
       */
      public void onEvent(Object sender, ItemChangedEventArgs<IPort, IPortLocationModelParameter> args) {
        try {
          if (methodId == portLocationParameterChangedMethodId) {
            wrapper.handlePortLocationParameterChanged(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<ItemChangedEventArgs<IPort, Object>> createPortTagChangedDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<ItemChangedEventArgs<IPort, Object>>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<IPort, Object>>() {
      /**
       * Forwards the port tag changed event of the wrapped graph to the wrapper.
       *
       * @param sender The sender instance.
       * @param args The event data.
       */
      public void onEvent(Object sender, ItemChangedEventArgs<IPort, Object> args) {
        try {
          if (methodId == portTagChangedMethodId) {
            wrapper.handlePortTagChanged(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<ItemEventArgs<ILabel>> createLabelAddedDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<ItemEventArgs<ILabel>>(wrapper, methodId, new IEventListener<ItemEventArgs<ILabel>>() {
      /**
       * Forwards the label added event of the wrapped graph to the wrapper.
       *
       * @param sender The event source.
       * @param args The event data.
       */
      public void onEvent(Object sender, ItemEventArgs<ILabel> args) {
        try {
          if (methodId == labelAddedMethodId) {
            wrapper.handleLabelAdded(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<LabelEventArgs> createLabelRemovedDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<LabelEventArgs>(wrapper, methodId, new IEventListener<LabelEventArgs>() {
      /**
       * Forwards the label removed event of the wrapped graph to the wrapper.
       *
       * @param sender The event source.
       * @param args The event data.
       */
      public void onEvent(Object sender, LabelEventArgs args) {
        try {
          if (methodId == labelRemovedMethodId) {
            wrapper.handleLabelRemoved(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<ItemChangedEventArgs<ILabel, ILabelStyle>> createLabelStyleChangedDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<ItemChangedEventArgs<ILabel, ILabelStyle>>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<ILabel, ILabelStyle>>() {
      /**
       * Forwards the label style changed event of the wrapped graph to the wrapper.
       *
       * @param sender The event source.
       * @param args The event data.
       */
      public void onEvent(Object sender, ItemChangedEventArgs<ILabel, ILabelStyle> args) {
        try {
          if (methodId == labelStyleChangedMethodId) {
            wrapper.handleLabelStyleChanged(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<ItemChangedEventArgs<ILabel, String>> createLabelTextChangedDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<ItemChangedEventArgs<ILabel, String>>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<ILabel, String>>() {
      /**
       * Forwards the label text changed event of the wrapped graph to the wrapper.
       *
       * @param sender The event source.
       * @param args The event data.
       */
      public void onEvent(Object sender, ItemChangedEventArgs<ILabel, String> args) {
        try {
          if (methodId == labelTextChangedMethodId) {
            wrapper.handleLabelTextChanged(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<ItemChangedEventArgs<ILabel, ILabelModelParameter>> createLabelLayoutParameterChangedDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<ItemChangedEventArgs<ILabel, ILabelModelParameter>>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<ILabel, ILabelModelParameter>>() {
      /**
       * Forwards the label layout parameter changed event of the wrapped graph to the wrapper.
       *
       * @param sender The event source.
       * @param args The event data.
       */
      public void onEvent(Object sender, ItemChangedEventArgs<ILabel, ILabelModelParameter> args) {
        try {
          if (methodId == labelModelParameterChangedMethodId) {
            wrapper.handleLabelLayoutParameterChanged(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<ItemChangedEventArgs<ILabel, SizeD>> createLabelPreferredSizeChangedDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<ItemChangedEventArgs<ILabel, SizeD>>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<ILabel, SizeD>>() {
      /**
       * Forwards the label preferred size changed event of the wrapped graph to the wrapper.
       *
       * @param sender The event source.
       * @param args The event data.
       */
      public void onEvent(Object sender, ItemChangedEventArgs<ILabel, SizeD> args) {
        try {
          if (methodId == labelPreferredSizeChangedMethodId) {
            wrapper.handleLabelPreferredSizeChanged(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<ItemChangedEventArgs<ILabel, Object>> createLabelTagChangedDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<ItemChangedEventArgs<ILabel, Object>>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<ILabel, Object>>() {
      /**
       * Forwards the label tag changed event of the wrapped graph to the wrapper.
       *
       * @param sender The event source.
       * @param args The event data.
       */
      public void onEvent(Object sender, ItemChangedEventArgs<ILabel, Object> args) {
        try {
          if (methodId == labelTagChangedMethodId) {
            wrapper.handleLabelTagChanged(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<ItemEventArgs<INode>> createNodeCreatedDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<ItemEventArgs<INode>>(wrapper, methodId, new IEventListener<ItemEventArgs<INode>>() {
      /**
       * Forwards the node created event of the wrapped graph to the wrapper.
       *
       * @param sender The sender instance.
       * @param args The event data.
       */
      public void onEvent(Object sender, ItemEventArgs<INode> args) {
        try {
          if (methodId == nodeCreatedMethodId) {
            wrapper.handleNodeCreated(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<NodeEventArgs> createNodeEventDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<NodeEventArgs>(wrapper, methodId, new IEventListener<NodeEventArgs>() {
      /**
       * Forwards the is-group-node changed, parent changed or node removed event of the wrapped graph
       * to the wrapper, depending on the method id of this delegate.
       *
       * @param sender The sender instance.
       * @param args The event data.
       */
      public void onEvent(Object sender, NodeEventArgs args) {
        // The method id is tested against the three node events in turn, and only one branch runs
        // per delegate. A delegate with an id outside these three throws IllegalArgumentException.
        try {
          if (methodId == isGroupNodeChangedMethodId) {
            wrapper.handleIsGroupNodeChanged(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        try {
          if (methodId == parentChangedMethodId) {
            wrapper.handleParentChanged(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        try {
          if (methodId == nodeRemovedMethodId) {
            wrapper.handleNodeRemoved(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        // This throw is reached only when the id is none of the three node event ids.
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<ItemChangedEventArgs<INode, INodeStyle>> createNodeStyleChangedDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<ItemChangedEventArgs<INode, INodeStyle>>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<INode, INodeStyle>>() {
      /**
       * Forwards the node style changed event of the wrapped graph to the wrapper.
       *
       * @param sender The sender instance.
       * @param args The event data.
       */
      public void onEvent(Object sender, ItemChangedEventArgs<INode, INodeStyle> args) {
        try {
          if (methodId == nodeStyleChangedMethodId) {
            wrapper.handleNodeStyleChanged(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static INodeLayoutChangedHandler.Delegate createNodeLayoutChangedHandler(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new INodeLayoutChangedHandler.Delegate(wrapper, methodId, new INodeLayoutChangedHandler() {
      /**
       * Forwards the node layout changed event of the wrapped graph to the wrapper.
       *
       * @param sender The sender instance.
       * @param node The node that has been changed.
       * @param oldLayout The layout of the node before this change.
       */
      public void onNodeLayoutChanged(Object sender, INode node, RectD oldLayout) {
        try {
          if (methodId == nodeLayoutChangedMethodId) {
            wrapper.handleNodeLayoutChanged(sender, node, oldLayout);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<ItemChangedEventArgs<INode, Object>> createNodeTagChangedDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<ItemChangedEventArgs<INode, Object>>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<INode, Object>>() {
      /**
       * Forwards the node tag changed event of the wrapped graph to the wrapper.
       *
       * @param sender The sender instance.
       * @param args The event data.
       */
      public void onEvent(Object sender, ItemChangedEventArgs<INode, Object> args) {
        try {
          if (methodId == nodeTagChangedMethodId) {
            wrapper.handleNodeTagChanged(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<ItemEventArgs<IEdge>> createEdgeCreatedDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<ItemEventArgs<IEdge>>(wrapper, methodId, new IEventListener<ItemEventArgs<IEdge>>() {
      /**
       * Forwards the edge created event of the wrapped graph to the wrapper.
       *
       * @param sender The sender instance.
       * @param args The event data.
       */
      public void onEvent(Object sender, ItemEventArgs<IEdge> args) {
        try {
          if (methodId == edgeCreatedMethodId) {
            wrapper.handleEdgeCreated(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<EdgeEventArgs> createEdgeEventDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<EdgeEventArgs>(wrapper, methodId, new IEventListener<EdgeEventArgs>() {
      /**
       * Forwards the edge ports changed or edge removed event of the wrapped graph to the wrapper,
       * depending on the method id of this delegate.
       *
       * @param sender The sender instance.
       * @param args The event data.
       */
      public void onEvent(Object sender, EdgeEventArgs args) {
        // Only the edge ports changed and edge removed ids are accepted here, and any other id
        // throws IllegalArgumentException.
        try {
          if (methodId == edgePortsChangedMethodId) {
            wrapper.handleEdgePortsChanged(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        try {
          if (methodId == edgeRemovedMethodId) {
            wrapper.handleEdgeRemoved(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<ItemChangedEventArgs<IEdge, IEdgeStyle>> createEdgeStyleChangedDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<ItemChangedEventArgs<IEdge, IEdgeStyle>>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<IEdge, IEdgeStyle>>() {
      /**
       * Forwards the edge style changed event of the wrapped graph to the wrapper.
       *
       * @param sender The sender instance.
       * @param args The event data.
       */
      public void onEvent(Object sender, ItemChangedEventArgs<IEdge, IEdgeStyle> args) {
        try {
          if (methodId == edgeStyleChangedMethodId) {
            wrapper.handleEdgeStyleChanged(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<ItemChangedEventArgs<IEdge, Object>> createEdgeTagChangedDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<ItemChangedEventArgs<IEdge, Object>>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<IEdge, Object>>() {
      /**
       * Forwards the edge tag changed event of the wrapped graph to the wrapper.
       *
       * @param sender The sender instance.
       * @param args The event data.
       */
      public void onEvent(Object sender, ItemChangedEventArgs<IEdge, Object> args) {
        try {
          if (methodId == edgeTagChangedMethodId) {
            wrapper.handleEdgeTagChanged(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventListener.Delegate<IEventArgs> createDisplaysInvalidatedDelegate(final AbstractGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<IEventArgs>(wrapper, methodId, new IEventListener<IEventArgs>() {
      /**
       * Forwards the displays invalidated event of the wrapped graph to the wrapper.
       *
       * @param sender The sender instance.
       * @param args The event data.
       */
      public void onEvent(Object sender, IEventArgs args) {
        try {
          if (methodId == displaysInvalidatedMethodId) {
            wrapper.handleDisplaysInvalidated(sender, args);
            return;
          }
        } catch (IllegalArgumentException dex) {
          throw dex;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Unsubscribes all event handlers from the given graph.
   *
   * @param graph the graph to unsubscribe from.
   */
  protected void removeEventHandlers(IGraph graph) {
    // Each delegate built here is a new instance with the same wrapper and method id that
    // addEventHandlers used for the same event. The pairs must match, or the old graph keeps
    // calling into this wrapper.
    graph.removeBendAddedListener(createBendAddedDelegate(this, bendAddedMethodId));
    graph.removeBendRemovedListener(createBendRemovedDelegate(this, bendRemovedMethodId));
    graph.removeBendLocationChangedListener(createBendLocationChangedHandler(this, bendLocationChangedMethodId));
    graph.removeBendTagChangedListener(createBendTagChangedDelegate(this, bendTagChangedMethodId));
    graph.removePortAddedListener(createPortAddedDelegate(this, portAddedMethodId));
    graph.removePortRemovedListener(createPortRemovedDelegate(this, portRemovedMethodId));
    graph.removePortStyleChangedListener(createPortStyleChangedDelegate(this, portStyleChangedMethodId));
    graph.removePortLocationParameterChangedListener(createPortLocationParameterChangedDelegate(this, portLocationParameterChangedMethodId));
    graph.removePortTagChangedListener(createPortTagChangedDelegate(this, portTagChangedMethodId));
    graph.removeLabelAddedListener(createLabelAddedDelegate(this, labelAddedMethodId));
    graph.removeLabelRemovedListener(createLabelRemovedDelegate(this, labelRemovedMethodId));
    graph.removeLabelStyleChangedListener(createLabelStyleChangedDelegate(this, labelStyleChangedMethodId));
    graph.removeLabelTextChangedListener(createLabelTextChangedDelegate(this, labelTextChangedMethodId));
    graph.removeLabelLayoutParameterChangedListener(createLabelLayoutParameterChangedDelegate(this, labelModelParameterChangedMethodId));
    graph.removeLabelPreferredSizeChangedListener(createLabelPreferredSizeChangedDelegate(this, labelPreferredSizeChangedMethodId));
    graph.removeLabelTagChangedListener(createLabelTagChangedDelegate(this, labelTagChangedMethodId));
    graph.removeNodeCreatedListener(createNodeCreatedDelegate(this, nodeCreatedMethodId));
    graph.removeNodeRemovedListener(createNodeEventDelegate(this, nodeRemovedMethodId));
    graph.removeNodeStyleChangedListener(createNodeStyleChangedDelegate(this, nodeStyleChangedMethodId));
    graph.removeNodeLayoutChangedListener(createNodeLayoutChangedHandler(this, nodeLayoutChangedMethodId));
    graph.removeNodeTagChangedListener(createNodeTagChangedDelegate(this, nodeTagChangedMethodId));
    graph.removeEdgeCreatedListener(createEdgeCreatedDelegate(this, edgeCreatedMethodId));
    graph.removeEdgeRemovedListener(createEdgeEventDelegate(this, edgeRemovedMethodId));
    graph.removeEdgeStyleChangedListener(createEdgeStyleChangedDelegate(this, edgeStyleChangedMethodId));
    graph.removeEdgePortsChangedListener(createEdgeEventDelegate(this, edgePortsChangedMethodId));
    graph.removeEdgeTagChangedListener(createEdgeTagChangedDelegate(this, edgeTagChangedMethodId));
    graph.removeParentChangedListener(createNodeEventDelegate(this, parentChangedMethodId));
    graph.removeIsGroupNodeChangedListener(createNodeEventDelegate(this, isGroupNodeChangedMethodId));
    graph.removeDisplaysInvalidatedListener(createDisplaysInvalidatedDelegate(this, displaysInvalidatedMethodId));
  }

  /**
   * The sender from the wrapped graph is dropped here. The re-raised event names this wrapper as
   * its sender, as do all the other handle methods.
   */
  private void handleParentChanged(Object sender, NodeEventArgs e) {
    onParentChanged(e);
  }

  private void handleIsGroupNodeChanged(Object sender, NodeEventArgs e) {
    onIsGroupNodeChanged(e);
  }

  private void handleBendLocationChanged(Object sender, IBend item, PointD oldLocation) {
    onBendLocationChanged(item, oldLocation);
  }

  private void handleBendTagChanged(Object sender, ItemChangedEventArgs<IBend, Object> e) {
    onBendTagChanged(e);
  }

  private void handleDisplaysInvalidated(Object sender, IEventArgs e) {
    onInvalidateDisplays(e);
  }

  private void handleBendRemoved(Object sender, BendEventArgs e) {
    onBendRemoved(e);
  }

  private void handleBendAdded(Object sender, ItemEventArgs<IBend> e) {
    onBendAdded(e);
  }

  private void handleNodeStyleChanged(Object sender, ItemChangedEventArgs<INode, INodeStyle> e) {
    onNodeStyleChanged(e);
  }

  private void handleNodeLayoutChanged(Object sender, INode item, RectD oldLayout) {
    onNodeLayoutChanged(item, oldLayout);
  }

  private void handleNodeTagChanged(Object sender, ItemChangedEventArgs<INode, Object> e) {
    onNodeTagChanged(e);
  }

  private void handleNodeRemoved(Object sender, NodeEventArgs e) {
    onNodeRemoved(e);
  }

  private void handleNodeCreated(Object sender, ItemEventArgs<INode> e) {
    onNodeCreated(e);
  }

  private void handlePortStyleChanged(Object sender, ItemChangedEventArgs<IPort, IPortStyle> e) {
    onPortStyleChanged(e);
  }

  private void handlePortLocationParameterChanged(Object sender, ItemChangedEventArgs<IPort, IPortLocationModelParameter> e) {
    onPortLocationParameterChanged(e);
  }

  private void handlePortTagChanged(Object sender, ItemChangedEventArgs<IPort, Object> e) {
    onPortTagChanged(e);
  }

  private void handlePortRemoved(Object sender, PortEventArgs e) {
    onPortRemoved(e);
  }

  private void handlePortAdded(Object sender, ItemEventArgs<IPort> e) {
    onPortAdded(e);
  }

  private void handleLabelStyleChanged(Object sender, ItemChangedEventArgs<ILabel, ILabelStyle> e) {
    onLabelStyleChanged(e);
  }

  private void handleLabelTextChanged(Object sender, ItemChangedEventArgs<ILabel, String> e) {
    onLabelTextChanged(e);
  }

  private void handleLabelLayoutParameterChanged(Object sender, ItemChangedEventArgs<ILabel, ILabelModelParameter> e) {
    onLabelLayoutParameterChanged(e);
  }

  private void handleLabelPreferredSizeChanged(Object sender, ItemChangedEventArgs<ILabel, SizeD> e) {
    onLabelPreferredSizeChanged(e);
  }

  private void handleLabelTagChanged(Object sender, ItemChangedEventArgs<ILabel, Object> e) {
    onLabelTagChanged(e);
  }

  private void handleLabelRemoved(Object sender, LabelEventArgs e) {
    onLabelRemoved(e);
  }

  private void handleLabelAdded(Object sender, ItemEventArgs<ILabel> e) {
    onLabelAdded(e);
  }

  private void handleEdgeStyleChanged(Object sender, ItemChangedEventArgs<IEdge, IEdgeStyle> e) {
    onEdgeStyleChanged(e);
  }

  private void handleEdgePortsChanged(Object sender, EdgeEventArgs e) {
    onEdgePortsChanged(e);
  }

  private void handleEdgeTagChanged(Object sender, ItemChangedEventArgs<IEdge, Object> e) {
    onEdgeTagChanged(e);
  }

  private void handleEdgeRemoved(Object sender, EdgeEventArgs e) {
    onEdgeRemoved(e);
  }

  private void handleEdgeCreated(Object sender, ItemEventArgs<IEdge> e) {
    onEdgeCreated(e);
  }

  /**
   * Notifies all listeners of this wrapper that some of the displays
   * in the view need to be refreshed.
   */
  public void invalidateDisplays() {
    // This event is raised on this wrapper only. The wrapped graph is not told about the
    // invalidation.
    onInvalidateDisplays(IEventArgs.EMPTY);
  }

  /**
   * A collection containing all nodes in this graph.
   */

  public IListEnumerable<INode> getNodes() {
    // Collections come straight from the wrapped graph, so they reflect the graph being wrapped at
    // the time of the call.
    return wrappedGraph.getNodes();
  }

  /**
   * A collection containing all edges in this graph.
   */

  public IListEnumerable<IEdge> getEdges() {
    return wrappedGraph.getEdges();
  }

  /**
   * A collection containing all labels in this graph.
   */

  public IListEnumerable<ILabel> getLabels() {
    return wrappedGraph.getLabels();
  }

  /**
   * A collection containing all ports in this graph.
   */

  public IListEnumerable<IPort> getPorts() {
    return wrappedGraph.getPorts();
  }

  /**
   * Gets the implementation that provides the default styles and the default label parameters for edges.
   */

  public IEdgeDefaults getEdgeDefaults() {
    return wrappedGraph.getEdgeDefaults();
  }

  /**
   * Sets the implementation that provides the default styles and the default label parameters for edges.
   */
  public void setEdgeDefaults(IEdgeDefaults value) {
    // Defaults are stored on the wrapped graph, so they change for every user of that graph, not
    // only for this wrapper.
    wrappedGraph.setEdgeDefaults(value);
  }

  /**
   * Gets the implementation that provides the default styles, the default size, and the default label parameters for nodes.
   */

  public INodeDefaults getNodeDefaults() {
    return wrappedGraph.getNodeDefaults();
  }

  /**
   * Sets the implementation that provides the default styles, the default size, and the default label parameters for nodes.
   */
  public void setNodeDefaults(INodeDefaults value) {
    wrappedGraph.setNodeDefaults(value);
  }

  /**
   * Creates an edge in this graph with the specified source and target
   * ports, style, and a tag.
   *
   * @param sourcePort The source port for the new edge.
   * @param targetPort The target port for the new edge.
   * @param style The {@link IEdgeStyle} instance that describes the style for the new edge.
   * @param tag A user object that should be associated with the new edge.
   * @return The newly created edge.
   */
  public IEdge createEdge(IPort sourcePort, IPort targetPort, IEdgeStyle style, Object tag) {
    return wrappedGraph.createEdge(sourcePort, targetPort, style, tag);
  }

  /**
   * Creates an edge in this graph from the specified source to the specified target node, using
   * style and a tag.
   *
   * @param sourceNode The source node for the new edge.
   * @param targetNode The target node for the new edge.
   * @param style The {@link IEdgeStyle} instance that describes the style for the new edge.
   * @param tag A user object that should be associated with the new edge.
   * @return The newly created edge.
   */
  public IEdge createEdge(INode sourceNode, INode targetNode, IEdgeStyle style, Object tag) {
    return wrappedGraph.createEdge(sourceNode, targetNode, style, tag);
  }

  /**
   * Removes the element from the graph.
   *
   * @param item The element that should be removed from this graph.
   */
  public void remove(IModelItem item) {
    // The removal happens in the wrapped graph. Listeners on this wrapper hear of it only through
    // the forwarded removed events.
    wrappedGraph.remove(item);
  }

  /**
   * Sets new source and target ports for an edge.
   *
   * @param edge The edge whose new ports should be set.
   * @param newSourcePort The new source port.
   * @param newTargetPort The new target port.
   */
  public void setEdgePorts(IEdge edge, IPort newSourcePort, IPort newTargetPort) {
    wrappedGraph.setEdgePorts(edge, newSourcePort, newTargetPort);
  }

  /**
   * Gets the edges that connect to <c>port</c> specified.
   *
   * @param port the port to search the connected edges for.
   * @param adjacencyTypes determines whether to return output, input or both sets of edges of the port.
   * @return a collection containing the edges that connect to <c>port</c>.
   */
  public IListEnumerable<IEdge> edgesAt(IPort port, AdjacencyTypes adjacencyTypes) {
    return wrappedGraph.edgesAt(port, adjacencyTypes);
  }

  /**
   * Gets the edges that connect to <c>owner</c> specified.
   *
   * @param owner the owner to search the connected edges for.
   * @param adjacencyTypes determines whether to return output, input or both sets of edges of the owner.
   * @return a collection containing the edges that connect to <c>owner</c>.
   */
  public IListEnumerable<IEdge> edgesAt(IPortOwner owner, AdjacencyTypes adjacencyTypes) {
    return wrappedGraph.edgesAt(owner, adjacencyTypes);
  }

  /**
   * Sets a new style for this node.
   *
   * @param node The node whose style should be changed.
   * @param style The new style.
   */
  public void setStyle(INode node, INodeStyle style) {
    wrappedGraph.setStyle(node, style);
  }

  /**
   * Sets a new style for this label.
   *
   * @param label The label whose style should be changed.
   * @param style The new style.
   */
  public void setStyle(ILabel label, ILabelStyle style) {
    wrappedGraph.setStyle(label, style);
  }

  /**
   * Sets a new style for this edge.
   *
   * @param edge The edge whose style should be changed.
   * @param style The new style.
   */
  public void setStyle(IEdge edge, IEdgeStyle style) {
    wrappedGraph.setStyle(edge, style);
  }

  /**
   * Sets a new style for this port.
   *
   * @param port The port whose style should be changed.
   * @param style The new style.
   */
  public void setStyle(IPort port, IPortStyle style) {
    wrappedGraph.setStyle(port, style);
  }

  /**
   * Checks if an item is contained in this graph.
   *
   * @param item The item for which this should be tested.
   * @return True, if the item is contained in this graph, otherwise false.
   */
  public boolean contains(IModelItem item) {
    return wrappedGraph.contains(item);
  }

  /**
   * Inserts a new bend at the specified position into the bend list of the specified edge with the given
   * location.
   *
   * @param edge The edge the bend will be added to.
   * @param location The location that will be used for the newly created bend.
   * @param index The 0 based position in the edge's bend list.
   * @return Returns a new bend instance.
   */
  public IBend addBend(IEdge edge, PointD location, int index) {
    return wrappedGraph.addBend(edge, location, index);
  }

  /**
   * Adds a port with the given owner, style, and tag to this graph, using
   * the specified location model parameter.
   *
   * @param owner The node or edge that will own the newly created port.
   * @param locationParameter The parameter that describes the location of the new port.
   * @param style The {@link IPortStyle} instance that describes the style for the new port.
   * @param tag A user object that should be associated with the new port.
   * @return Returns a new port instance.
   */
  public IPort addPort(IPortOwner owner, IPortLocationModelParameter locationParameter, IPortStyle style, Object tag) {
    return wrappedGraph.addPort(owner, locationParameter, style, tag);
  }

  /**
   * Adds a label with the specified text, owner, style, preferred size and tag to this graph,
   * using the specified layout parameter.
   *
   * @param owner The label's owner.
   * @param text The text.
   * @param layoutParameter The layout parameter that describes the location of the new label.
   * @param style The {@link ILabelStyle} that describes the style of the new label.
   * @param preferredSize The new label's preferred size.
   * @param tag A user object that should be associated with the new label.
   * @return Returns a new {@link ILabel} instance.
   */
  public ILabel addLabel(ILabelOwner owner, String text, ILabelModelParameter layoutParameter, ILabelStyle style, SizeD preferredSize, Object tag) {
    return wrappedGraph.addLabel(owner, text, layoutParameter, style, preferredSize, tag);
  }

  /**
   * Changes a label's text.
   *
   * @param label The label whose text should be changed.
   * @param text The new text.
   */
  public void setLabelText(ILabel label, String text) {
    wrappedGraph.setLabelText(label, text);
  }

  /**
   * Sets the location of a bend.
   *
   * @param bend The bend whose position should be changed.
   * @param location The new location.
   */
  public void setBendLocation(IBend bend, PointD location) {
    wrappedGraph.setBendLocation(bend, location);
  }

  /**
   * Changes the preferred size of a label.
   *
   * @param label The label whose size should be changed.
   * @param preferredSize The new preferred size.
   */
  public void setLabelPreferredSize(ILabel label, SizeD preferredSize) {
    wrappedGraph.setLabelPreferredSize(label, preferredSize);
  }

  /**
   * Sets the layout parameter associated with a label.
   *
   * @param label The label whose parameter should be changed.
   * @param layoutParameter The new parameter.
   */
  public void setLabelLayoutParameter(ILabel label, ILabelModelParameter layoutParameter) {
    wrappedGraph.setLabelLayoutParameter(label, layoutParameter);
  }

  /**
   * Sets the location parameter of a port.
   *
   * @param port The port whose location parameter should be changed.
   * @param locationParameter The new parameter.
   */
  public void setPortLocationParameter(IPort port, IPortLocationModelParameter locationParameter) {
    wrappedGraph.setPortLocationParameter(port, locationParameter);
  }

  /**
   * Sets new layout rectangle for a node.
   * The new rectangle determines the location and size of the node.
   *
   * @param node The node whose rectangle should be changed.
   * @param layout The new layout.
   */
  public void setNodeLayout(INode node, RectD layout) {
    wrappedGraph.setNodeLayout(node, layout);
  }

  /**
   * Gets a factory that can be used to obtain mappers for the members of the graph.
   */

  public IMapperRegistry getMapperRegistry() {
    return wrappedGraph.getMapperRegistry();
  }

  /**
   * An optional {@link ILookup} that, when set, answers all lookup requests instead of the wrapped graph.
   */
  private ILookup lookupService;

  /**
   * A null value turns off the override, and lookup then goes back to the wrapped graph.
   */
  public void setLookup(ILookup value) {
    this.lookupService = value;
  }

  public ILookup getLookup() {
    return this.lookupService;
  }

  /**
   * Attempts to acquire an object of the specified type.
   * If a lookup has been set, its result is returned. Otherwise this method returns the wrapped graph's
   * {@link #lookup(Class)} result; if that result is <code>null</code> and this wrapper is an instance
   * of the specified type, this wrapper will be returned.
   *
   * @param type the type to resolve.
   * @return an instance of the specified <code>type</code> that provides the requested feature,
   * <code>null</code> if no such instance can be found.
   */
  @SuppressWarnings("unchecked")

  public <TLookup> TLookup lookup(Class<TLookup> type) {
    // A set lookup answers every request on its own, even when it returns null; the wrapped graph
    // and the fallback to this wrapper are then never consulted.
    if (lookupService != null) {
      return lookupService.lookup(type);
    }
    Object result = wrappedGraph.lookup(type);
    // This wrapper is returned only when the wrapped graph yields null. For example,
    // lookup(IGraph.class) gives the wrapped graph's answer first, and this wrapper only if that
    // answer is null.
    if (result == null && type.isInstance(this)) {
      return (TLookup) this;
    }
    // The result of the wrapped graph is cast without a check, and a null result is passed through
    // when this wrapper is not of the requested type.
    return (TLookup) result;
  }

  /**
   * Notifies about changes of the tag of this graph.
   */
  private IEventListener.Delegate<ItemChangedEventArgs<IGraph, Object>> graphTagChangedDelegate;

  /**
   * Listeners on this wrapper are kept separately from those on the wrapped graph, and only on*
   * methods of this wrapper raise them.
   */
  public final void addGraphTagChangedListener(final IEventListener<ItemChangedEventArgs<IGraph, Object>> addValue) {
    graphTagChangedDelegate = AbstractDelegate.combine(graphTagChangedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeGraphTagChangedListener(final IEventListener<ItemChangedEventArgs<IGraph, Object>> removeValue) {
    // Removal builds a fresh delegate around the given listener, so the caller has to pass the
    // same listener that was added.
    graphTagChangedDelegate = AbstractDelegate.remove(graphTagChangedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /**
   * Fired when a node has been created.
   */
  private IEventListener.Delegate<ItemEventArgs<INode>> nodeCreatedDelegate;

  public final void addNodeCreatedListener(final IEventListener<ItemEventArgs<INode>> addValue) {
    nodeCreatedDelegate = AbstractDelegate.combine(nodeCreatedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeNodeCreatedListener(final IEventListener<ItemEventArgs<INode>> removeValue) {
    nodeCreatedDelegate = AbstractDelegate.remove(nodeCreatedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /**
   * Fired when a node has been removed.
   */
  private IEventListener.Delegate<NodeEventArgs> nodeRemovedDelegate;

  public final void addNodeRemovedListener(final IEventListener<NodeEventArgs> addValue) {
    nodeRemovedDelegate = AbstractDelegate.combine(nodeRemovedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeNodeRemovedListener(final IEventListener<NodeEventArgs> removeValue) {
    nodeRemovedDelegate = AbstractDelegate.remove(nodeRemovedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /** Fired when the style of a node is changed. */
  private IEventListener.Delegate<ItemChangedEventArgs<INode, INodeStyle>> nodeStyleChangedDelegate;

  public final void addNodeStyleChangedListener(final IEventListener<ItemChangedEventArgs<INode, INodeStyle>> addValue) {
    nodeStyleChangedDelegate = AbstractDelegate.combine(nodeStyleChangedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeNodeStyleChangedListener(final IEventListener<ItemChangedEventArgs<INode, INodeStyle>> removeValue) {
    nodeStyleChangedDelegate = AbstractDelegate.remove(nodeStyleChangedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /**
   * Fired when the layout of a node is changed.
   */
  private INodeLayoutChangedHandler.Delegate nodeLayoutChangedHandler;

  public final void addNodeLayoutChangedListener(final INodeLayoutChangedHandler addValue) {
    nodeLayoutChangedHandler = AbstractDelegate.combine(nodeLayoutChangedHandler, INodeLayoutChangedHandler.Delegate.create(addValue));
  }

  public final void removeNodeLayoutChangedListener(final INodeLayoutChangedHandler removeValue) {
    nodeLayoutChangedHandler = AbstractDelegate.remove(nodeLayoutChangedHandler, INodeLayoutChangedHandler.Delegate.create(removeValue));
  }

  /** Fired when the tag of a node has been changed. */
  private IEventListener.Delegate<ItemChangedEventArgs<INode, Object>> nodeTagChangedDelegate;

  public final void addNodeTagChangedListener(final IEventListener<ItemChangedEventArgs<INode, Object>> addValue) {
    nodeTagChangedDelegate = AbstractDelegate.combine(nodeTagChangedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeNodeTagChangedListener(final IEventListener<ItemChangedEventArgs<INode, Object>> removeValue) {
    nodeTagChangedDelegate = AbstractDelegate.remove(nodeTagChangedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /** Fired after the creation of the new edge. */
  private IEventListener.Delegate<ItemEventArgs<IEdge>> edgeCreatedDelegate;

  public final void addEdgeCreatedListener(final IEventListener<ItemEventArgs<IEdge>> addValue) {
    edgeCreatedDelegate = AbstractDelegate.combine(edgeCreatedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeEdgeCreatedListener(final IEventListener<ItemEventArgs<IEdge>> removeValue) {
    edgeCreatedDelegate = AbstractDelegate.remove(edgeCreatedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /** Fired when an edge has been removed. */
  private IEventListener.Delegate<EdgeEventArgs> edgeRemovedDelegate;

  public final void addEdgeRemovedListener(final IEventListener<EdgeEventArgs> addValue) {
    edgeRemovedDelegate = AbstractDelegate.combine(edgeRemovedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeEdgeRemovedListener(final IEventListener<EdgeEventArgs> removeValue) {
    edgeRemovedDelegate = AbstractDelegate.remove(edgeRemovedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /** Fired when the style of an edge has been changed. */
  private IEventListener.Delegate<ItemChangedEventArgs<IEdge, IEdgeStyle>> edgeStyleChangedDelegate;

  public final void addEdgeStyleChangedListener(final IEventListener<ItemChangedEventArgs<IEdge, IEdgeStyle>> addValue) {
    edgeStyleChangedDelegate = AbstractDelegate.combine(edgeStyleChangedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeEdgeStyleChangedListener(final IEventListener<ItemChangedEventArgs<IEdge, IEdgeStyle>> removeValue) {
    edgeStyleChangedDelegate = AbstractDelegate.remove(edgeStyleChangedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /** Fired when the source and/or the target port of an edge is replaced. */
  private IEventListener.Delegate<EdgeEventArgs> edgePortsChangedDelegate;

  public final void addEdgePortsChangedListener(final IEventListener<EdgeEventArgs> addValue) {
    edgePortsChangedDelegate = AbstractDelegate.combine(edgePortsChangedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeEdgePortsChangedListener(final IEventListener<EdgeEventArgs> removeValue) {
    edgePortsChangedDelegate = AbstractDelegate.remove(edgePortsChangedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /** Fired when the tag of an edge has been changed. */
  private IEventListener.Delegate<ItemChangedEventArgs<IEdge, Object>> edgeTagChangedDelegate;

  public final void addEdgeTagChangedListener(final IEventListener<ItemChangedEventArgs<IEdge, Object>> addValue) {
    edgeTagChangedDelegate = AbstractDelegate.combine(edgeTagChangedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeEdgeTagChangedListener(final IEventListener<ItemChangedEventArgs<IEdge, Object>> removeValue) {
    edgeTagChangedDelegate = AbstractDelegate.remove(edgeTagChangedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /** Fired when a new bend has been added to an edge. */
  private IEventListener.Delegate<ItemEventArgs<IBend>> bendAddedDelegate;

  public final void addBendAddedListener(final IEventListener<ItemEventArgs<IBend>> addValue) {
    bendAddedDelegate = AbstractDelegate.combine(bendAddedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeBendAddedListener(final IEventListener<ItemEventArgs<IBend>> removeValue) {
    bendAddedDelegate = AbstractDelegate.remove(bendAddedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /** Fired when an existing bend has been removed from an edge. */
  private IEventListener.Delegate<BendEventArgs> bendRemovedDelegate;

  public final void addBendRemovedListener(final IEventListener<BendEventArgs> addValue) {
    bendRemovedDelegate = AbstractDelegate.combine(bendRemovedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeBendRemovedListener(final IEventListener<BendEventArgs> removeValue) {
    bendRemovedDelegate = AbstractDelegate.remove(bendRemovedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /**
   * Fired when the location of a bend has changed.
   */
  private IBendLocationChangedHandler.Delegate bendLocationChangedHandler;

  public final void addBendLocationChangedListener(final IBendLocationChangedHandler addValue) {
    bendLocationChangedHandler = AbstractDelegate.combine(bendLocationChangedHandler, IBendLocationChangedHandler.Delegate.create(addValue));
  }

  public final void removeBendLocationChangedListener(final IBendLocationChangedHandler removeValue) {
    bendLocationChangedHandler = AbstractDelegate.remove(bendLocationChangedHandler, IBendLocationChangedHandler.Delegate.create(removeValue));
  }

  /** Fired when the tag of a bend has been changed. */
  private IEventListener.Delegate<ItemChangedEventArgs<IBend, Object>> bendTagChangedDelegate;

  public final void addBendTagChangedListener(final IEventListener<ItemChangedEventArgs<IBend, Object>> addValue) {
    bendTagChangedDelegate = AbstractDelegate.combine(bendTagChangedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeBendTagChangedListener(final IEventListener<ItemChangedEventArgs<IBend, Object>> removeValue) {
    bendTagChangedDelegate = AbstractDelegate.remove(bendTagChangedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /**
   * Fired after a label has been added to a label owner.
   */
  private IEventListener.Delegate<ItemEventArgs<ILabel>> labelAddedDelegate;

  public final void addLabelAddedListener(final IEventListener<ItemEventArgs<ILabel>> addValue) {
    labelAddedDelegate = AbstractDelegate.combine(labelAddedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeLabelAddedListener(final IEventListener<ItemEventArgs<ILabel>> removeValue) {
    labelAddedDelegate = AbstractDelegate.remove(labelAddedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /**
   * Fired when a label has been removed from a label owner.
   */
  private IEventListener.Delegate<LabelEventArgs> labelRemovedDelegate;

  public final void addLabelRemovedListener(final IEventListener<LabelEventArgs> addValue) {
    labelRemovedDelegate = AbstractDelegate.combine(labelRemovedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeLabelRemovedListener(final IEventListener<LabelEventArgs> removeValue) {
    labelRemovedDelegate = AbstractDelegate.remove(labelRemovedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /** Fired when the style of a label changes. */
  private IEventListener.Delegate<ItemChangedEventArgs<ILabel, ILabelStyle>> labelStyleChangedDelegate;

  public final void addLabelStyleChangedListener(final IEventListener<ItemChangedEventArgs<ILabel, ILabelStyle>> addValue) {
    labelStyleChangedDelegate = AbstractDelegate.combine(labelStyleChangedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeLabelStyleChangedListener(final IEventListener<ItemChangedEventArgs<ILabel, ILabelStyle>> removeValue) {
    labelStyleChangedDelegate = AbstractDelegate.remove(labelStyleChangedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /** Fired when the preferred size of a label changes. */
  private IEventListener.Delegate<ItemChangedEventArgs<ILabel, SizeD>> labelPreferredSizeChangedDelegate;

  public final void addLabelPreferredSizeChangedListener(final IEventListener<ItemChangedEventArgs<ILabel, SizeD>> addValue) {
    labelPreferredSizeChangedDelegate = AbstractDelegate.combine(labelPreferredSizeChangedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeLabelPreferredSizeChangedListener(final IEventListener<ItemChangedEventArgs<ILabel, SizeD>> removeValue) {
    labelPreferredSizeChangedDelegate = AbstractDelegate.remove(labelPreferredSizeChangedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /** Fired when the text of a label changes. */
  private IEventListener.Delegate<ItemChangedEventArgs<ILabel, String>> labelTextChangedDelegate;

  public final void addLabelTextChangedListener(final IEventListener<ItemChangedEventArgs<ILabel, String>> addValue) {
    labelTextChangedDelegate = AbstractDelegate.combine(labelTextChangedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeLabelTextChangedListener(final IEventListener<ItemChangedEventArgs<ILabel, String>> removeValue) {
    labelTextChangedDelegate = AbstractDelegate.remove(labelTextChangedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /** Fired when the layout parameter of a label changes. */
  private IEventListener.Delegate<ItemChangedEventArgs<ILabel, ILabelModelParameter>> labelLayoutParameterChangedDelegate;

  public final void addLabelLayoutParameterChangedListener(final IEventListener<ItemChangedEventArgs<ILabel, ILabelModelParameter>> addValue) {
    labelLayoutParameterChangedDelegate = AbstractDelegate.combine(labelLayoutParameterChangedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeLabelLayoutParameterChangedListener(final IEventListener<ItemChangedEventArgs<ILabel, ILabelModelParameter>> removeValue) {
    labelLayoutParameterChangedDelegate = AbstractDelegate.remove(labelLayoutParameterChangedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /** Fired when the tag of a label has been changed. */
  private IEventListener.Delegate<ItemChangedEventArgs<ILabel, Object>> labelTagChangedDelegate;

  public final void addLabelTagChangedListener(final IEventListener<ItemChangedEventArgs<ILabel, Object>> addValue) {
    labelTagChangedDelegate = AbstractDelegate.combine(labelTagChangedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeLabelTagChangedListener(final IEventListener<ItemChangedEventArgs<ILabel, Object>> removeValue) {
    labelTagChangedDelegate = AbstractDelegate.remove(labelTagChangedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /** Fired after a port has been added to a graph. */
  private IEventListener.Delegate<ItemEventArgs<IPort>> portAddedDelegate;

  public final void addPortAddedListener(final IEventListener<ItemEventArgs<IPort>> addValue) {
    portAddedDelegate = AbstractDelegate.combine(portAddedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removePortAddedListener(final IEventListener<ItemEventArgs<IPort>> removeValue) {
    portAddedDelegate = AbstractDelegate.remove(portAddedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /** Fired when a port has been removed from a graph. */
  private IEventListener.Delegate<PortEventArgs> portRemovedDelegate;

  public final void addPortRemovedListener(final IEventListener<PortEventArgs> addValue) {
    portRemovedDelegate = AbstractDelegate.combine(portRemovedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removePortRemovedListener(final IEventListener<PortEventArgs> removeValue) {
    portRemovedDelegate = AbstractDelegate.remove(portRemovedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /** Fired when the style of a port has been changed. */
  private IEventListener.Delegate<ItemChangedEventArgs<IPort, IPortStyle>> portStyleChangedDelegate;

  public final void addPortStyleChangedListener(final IEventListener<ItemChangedEventArgs<IPort, IPortStyle>> addValue) {
    portStyleChangedDelegate = AbstractDelegate.combine(portStyleChangedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removePortStyleChangedListener(final IEventListener<ItemChangedEventArgs<IPort, IPortStyle>> removeValue) {
    portStyleChangedDelegate = AbstractDelegate.remove(portStyleChangedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /** Fired when the location parameter of a port has been changed. */
  private IEventListener.Delegate<ItemChangedEventArgs<IPort, IPortLocationModelParameter>> portLocationParameterChangedDelegate;

  public final void addPortLocationParameterChangedListener(final IEventListener<ItemChangedEventArgs<IPort, IPortLocationModelParameter>> addValue) {
    portLocationParameterChangedDelegate = AbstractDelegate.combine(portLocationParameterChangedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removePortLocationParameterChangedListener(final IEventListener<ItemChangedEventArgs<IPort, IPortLocationModelParameter>> removeValue) {
    portLocationParameterChangedDelegate = AbstractDelegate.remove(portLocationParameterChangedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /** Fired when the tag of a port has been changed. */
  private IEventListener.Delegate<ItemChangedEventArgs<IPort, Object>> portTagChangedDelegate;

  public final void addPortTagChangedListener(final IEventListener<ItemChangedEventArgs<IPort, Object>> addValue) {
    portTagChangedDelegate = AbstractDelegate.combine(portTagChangedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removePortTagChangedListener(final IEventListener<ItemChangedEventArgs<IPort, Object>> removeValue) {
    portTagChangedDelegate = AbstractDelegate.remove(portTagChangedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /** Fired to indicate that some of the displays in the view need to be refreshed. */
  private IEventListener.Delegate<IEventArgs> displaysInvalidatedDelegate;

  public final void addDisplaysInvalidatedListener(final IEventListener<IEventArgs> addValue) {
    displaysInvalidatedDelegate = AbstractDelegate.combine(displaysInvalidatedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeDisplaysInvalidatedListener(final IEventListener<IEventArgs> removeValue) {
    displaysInvalidatedDelegate = AbstractDelegate.remove(displaysInvalidatedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /**
   * Creates a node with the given layout, style, and tag.
   *
   * @param layout The rectangle that describes the location and size of the node.
   * @param style The {@link INodeStyle} instance that describes the style for the new node.
   * @param tag A user object that should be associated with the new node.
   * @return Returns a new node instance.
   */
  public INode createNode(RectD layout, INodeStyle style, Object tag) {
    return wrappedGraph.createNode(layout, style, tag);
  }

  /**
   * Creates a group node with the given parent, layout, style, and tag.
   *
   * @param parent The parent for this node instance.
   * @param layout The rectangle that describes the location and size of the node.
   * @param style The {@link INodeStyle} instance that describes the style for the new node.
   * @param tag A user object that should be associated with the new node.
   * @return Returns a new group node instance.
   */
  public INode createGroupNode(INode parent, RectD layout, INodeStyle style, Object tag) {
    return wrappedGraph.createGroupNode(parent, layout, style, tag);
  }

  /** Gets the instance providing the defaults for group nodes. */
  public INodeDefaults getGroupNodeDefaults() {
    return wrappedGraph.getGroupNodeDefaults();
  }

  public void setGroupNodeDefaults(INodeDefaults value) {
    wrappedGraph.setGroupNodeDefaults(value);
  }

  /**
   * Sets the parent of a node.
   *
   * @param node the node whose owner will be changed
   * @param newOwner the new owner of the node.
   */
  public void setParent(INode node, INode newOwner) {
    wrappedGraph.setParent(node, newOwner);
  }

  /**
   * Creates a node with the given parent, layout, style, and tag.
   *
   * @param parent The owner for this node instance.
   * @param layout The rectangle that describes the location and size of the node.
   * @param style The {@link INodeStyle} instance that describes the style for the new node.
   * @param tag A user object that should be associated with the new node.
   * @return Returns a new node instance.
   */
  public INode createNode(INode parent, RectD layout, INodeStyle style, Object tag) {
    return wrappedGraph.createNode(parent, layout, style, tag);
  }

  /**
   * Gets the direct children of a group node.
   *
   * @param group The group node.
   * @return A collection containing all children.
   */
  public IListEnumerable<INode> getChildren(INode group) {
    return wrappedGraph.getChildren(group);
  }

  /**
   * Gets the parent of <c>node</c>.
   *
   * @param node A node for which the parent should be queried.
   * @return The parent of the node specified.
   */
  public INode getParent(INode node) {
    return wrappedGraph.getParent(node);
  }

  /**
   * Determines whether the node is a group node.
   *
   * @param node The node to check.
   * @return <c>true</c> if {@code node} is a group node, otherwise <c>false</c>
   */
  public boolean isGroupNode(INode node) {
    return wrappedGraph.isGroupNode(node);
  }

  /**
   * Sets the group node flag of the node.
   *
   * @param node The node to modify.
   * @param isGroupNode The new value of the flag.
   */
  public void setIsGroupNode(INode node, boolean isGroupNode) {
    wrappedGraph.setIsGroupNode(node, isGroupNode);
  }

  /** Fired when the owner of a node is replaced. */
  private IEventListener.Delegate<NodeEventArgs> parentChangedDelegate;

  public final void addParentChangedListener(final IEventListener<NodeEventArgs> addValue) {
    parentChangedDelegate = AbstractDelegate.combine(parentChangedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeParentChangedListener(final IEventListener<NodeEventArgs> removeValue) {
    parentChangedDelegate = AbstractDelegate.remove(parentChangedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /** Fired when a node is converted from simple to group node or vice versa. */
  private IEventListener.Delegate<NodeEventArgs> isGroupNodeChangedDelegate;

  public final void addIsGroupNodeChangedListener(final IEventListener<NodeEventArgs> addValue) {
    isGroupNodeChangedDelegate = AbstractDelegate.combine(isGroupNodeChangedDelegate, IEventListener.Delegate.create(addValue));
  }

  public final void removeIsGroupNodeChangedListener(final IEventListener<NodeEventArgs> removeValue) {
    isGroupNodeChangedDelegate = AbstractDelegate.remove(isGroupNodeChangedDelegate, IEventListener.Delegate.create(removeValue));
  }

  /** Called when a node is converted from simple to group node or vice versa.
   * @see #addIsGroupNodeChangedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onIsGroupNodeChanged(NodeEventArgs e) {
    // With no listeners the delegate field is null, and the event is silently dropped.
    if (isGroupNodeChangedDelegate != null) {
      isGroupNodeChangedDelegate.onEvent(this, e);
    }
  }

  /** Called when the owner of a node is replaced.
   * @see #addParentChangedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onParentChanged(NodeEventArgs e) {
    if (parentChangedDelegate != null) {
      parentChangedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called when the tag of this graph has been changed.
   * @see #addGraphTagChangedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onGraphTagChanged(ItemChangedEventArgs<IGraph, Object> e) {
    if (graphTagChangedDelegate != null) {
      graphTagChangedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called when a new bend has been added to an edge.
   * @see #addBendAddedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onBendAdded(ItemEventArgs<IBend> e) {
    if (bendAddedDelegate != null) {
      bendAddedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called when an existing bend has been removed from an edge.
   * @see #addBendRemovedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onBendRemoved(BendEventArgs e) {
    if (bendRemovedDelegate != null) {
      bendRemovedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called when the location of a bend has changed.
   * @see #addBendLocationChangedListener(IBendLocationChangedHandler)
   */
  protected void onBendLocationChanged(IBend bend, PointD oldLocation) {
    // Location changes use a handler type of their own, which passes the bend and its old location
    // instead of an event-args object.
    if (bendLocationChangedHandler != null) {
      bendLocationChangedHandler.onBendLocationChanged(this, bend, oldLocation);
    }
  }

  /**
   * Called when a tag of a bend has been changed.
   * @see #addBendTagChangedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onBendTagChanged(ItemChangedEventArgs<IBend, Object> e) {
    if (bendTagChangedDelegate != null) {
      bendTagChangedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called after a port has been added to a graph.
   * @see #addPortAddedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onPortAdded(ItemEventArgs<IPort> e) {
    if (portAddedDelegate != null) {
      portAddedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called when a port has been removed from a graph.
   * @see #addPortRemovedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onPortRemoved(PortEventArgs e) {
    if (portRemovedDelegate != null) {
      portRemovedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called after a label has been added to a label owner.
   * @see #addLabelAddedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onLabelAdded(ItemEventArgs<ILabel> e) {
    if (labelAddedDelegate != null) {
      labelAddedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called when a label has been removed from a label owner.
   * @see #addLabelRemovedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onLabelRemoved(LabelEventArgs e) {
    if (labelRemovedDelegate != null) {
      labelRemovedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called when a node has been removed.
   * @see #addNodeRemovedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onNodeRemoved(NodeEventArgs e) {
    if (nodeRemovedDelegate != null) {
      nodeRemovedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called when an edge has been removed.
   * @see #addEdgeRemovedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onEdgeRemoved(EdgeEventArgs e) {
    if (edgeRemovedDelegate != null) {
      edgeRemovedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called after the creation of the new node.
   * @see #addNodeCreatedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onNodeCreated(ItemEventArgs<INode> e) {
    if (nodeCreatedDelegate != null) {
      nodeCreatedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called after the creation of the new edge.
   * @see #addEdgeCreatedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onEdgeCreated(ItemEventArgs<IEdge> e) {
    if (edgeCreatedDelegate != null) {
      edgeCreatedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called when the style of an edge has been changed.
   * @see #addEdgeStyleChangedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onEdgeStyleChanged(ItemChangedEventArgs<IEdge, IEdgeStyle> e) {
    if (edgeStyleChangedDelegate != null) {
      edgeStyleChangedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called when the source and/or target port of an edge is replaced.
   * @see #addEdgePortsChangedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onEdgePortsChanged(EdgeEventArgs e) {
    if (edgePortsChangedDelegate != null) {
      edgePortsChangedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called when the tag of an edge has been changed.
   * @see #addEdgeTagChangedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onEdgeTagChanged(ItemChangedEventArgs<IEdge, Object> e) {
    if (edgeTagChangedDelegate != null) {
      edgeTagChangedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called when the style of a node is changed.
   * @see #addNodeStyleChangedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onNodeStyleChanged(ItemChangedEventArgs<INode, INodeStyle> e) {
    if (nodeStyleChangedDelegate != null) {
      nodeStyleChangedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called when the layout of a node is changed.
   * @see #addNodeLayoutChangedListener(INodeLayoutChangedHandler)
   */
  protected void onNodeLayoutChanged(INode node, RectD oldLayout) {
    // The old layout is passed on unchanged, so listeners can compare it with the node's current
    // layout.
    if (nodeLayoutChangedHandler != null) {
      nodeLayoutChangedHandler.onNodeLayoutChanged(this, node, oldLayout);
    }
  }

  /**
   * Called when the tag of a node has been changed.
   * @see #addNodeTagChangedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onNodeTagChanged(ItemChangedEventArgs<INode, Object> e) {
    if (nodeTagChangedDelegate != null) {
      nodeTagChangedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called when the style of a port has been changed.
   * @see #addPortStyleChangedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onPortStyleChanged(ItemChangedEventArgs<IPort, IPortStyle> e) {
    if (portStyleChangedDelegate != null) {
      portStyleChangedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called when the location parameter of a port has been changed.
   * @see #addPortLocationParameterChangedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onPortLocationParameterChanged(ItemChangedEventArgs<IPort, IPortLocationModelParameter> e) {
    if (portLocationParameterChangedDelegate != null) {
      portLocationParameterChangedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called when the tag of a port has been changed.
   * @see #addPortTagChangedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onPortTagChanged(ItemChangedEventArgs<IPort, Object> e) {
    if (portTagChangedDelegate != null) {
      portTagChangedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called when the style of a label changes.
   * @see #addLabelStyleChangedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onLabelStyleChanged(ItemChangedEventArgs<ILabel, ILabelStyle> e) {
    if (labelStyleChangedDelegate != null) {
      labelStyleChangedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called when the text of a label changes.
   * @see #addLabelTextChangedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onLabelTextChanged(ItemChangedEventArgs<ILabel, String> e) {
    if (labelTextChangedDelegate != null) {
      labelTextChangedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called when the layout parameter of a label changes.
   * @see #addLabelLayoutParameterChangedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onLabelLayoutParameterChanged(ItemChangedEventArgs<ILabel, ILabelModelParameter> e) {
    if (labelLayoutParameterChangedDelegate != null) {
      labelLayoutParameterChangedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called when the preferred size of a label changes.
   * @see #addLabelPreferredSizeChangedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onLabelPreferredSizeChanged(ItemChangedEventArgs<ILabel, SizeD> e) {
    if (labelPreferredSizeChangedDelegate != null) {
      labelPreferredSizeChangedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called when the tag of a label has been changed.
   * @see #addLabelTagChangedListener(com.syvoto.yfiles.utils.IEventListener)
   */
  protected void onLabelTagChanged(ItemChangedEventArgs<ILabel, Object> e) {
    if (labelTagChangedDelegate != null) {
      labelTagChangedDelegate.onEvent(this, e);
    }
  }

  /**
   * Called to notify that some of the displays in the view need to be refreshed.
   */
  protected void onInvalidateDisplays(IEventArgs e) {
    if (displaysInvalidatedDelegate != null) {
      displaysInvalidatedDelegate.onEvent(this, e);
    }
  }

  /** An object that may be used to associate user data with this graph instance. */

  public final Object getTag() {
    return this.userTag;
  }

  public final void setTag(Object value) {
    // The tag is compared by reference, and the event fires only when the tag really changes. The
    // event arguments carry the previous tag.
    if (this.userTag != value) {
      final Object oldTag = this.userTag;
      this.userTag = value;
      // The event names this wrapper as the changed item. The wrapped graph's tag is neither read
      // nor changed.
      onGraphTagChanged(new ItemChangedEventArgs<IGraph, Object>(this, oldTag));
    }
  }

  private Object userTag;

  /**
   * Each id is a static constant, and the forwarding delegates check their id against these
   * constants with ==, so the same instances must be used for adding and for removing.
   */
  static final MethodId bendAddedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_BendAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IBend>");

  static final MethodId bendRemovedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_BendRemoved(java.lang.Object,com.syvoto.yfiles.graph.BendEventArgs)yWorks.Graph.BendEventArgs");

  static final MethodId bendLocationChangedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_BendLocationChanged(java.lang.Object,com.syvoto.yfiles.graph.IBend,com.syvoto.yfiles.geometry.PointD)");

  static final MethodId bendTagChangedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_BendTagChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IBend, object>");

  static final MethodId portAddedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_PortAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IPort>");

  static final MethodId portRemovedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_PortRemoved(java.lang.Object,com.syvoto.yfiles.graph.PortEventArgs)yWorks.Graph.PortEventArgs");

  static final MethodId portStyleChangedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_PortStyleChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IPort, yWorks.Graph.Styles.IPortStyle>");

  static final MethodId portLocationParameterChangedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_PortLocationModelParameterChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IPort, yWorks.Graph.PortLocationModels.IPortLocationModelParameter>");

  static final MethodId portTagChangedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_PortTagChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IPort, object>");

  static final MethodId labelAddedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_LabelAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.ILabel>");

  static final MethodId labelRemovedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_LabelRemoved(java.lang.Object,com.syvoto.yfiles.graph.LabelEventArgs)yWorks.Graph.LabelEventArgs");

  static final MethodId labelStyleChangedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_LabelStyleChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.ILabel, yWorks.Graph.Styles.ILabelStyle>");

  static final MethodId labelTextChangedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_LabelTextChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.ILabel, string>");

  static final MethodId labelModelParameterChangedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_LabelModelParameterChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.ILabel, yWorks.Graph.LabelModels.ILabelModelParameter>");

  static final MethodId labelPreferredSizeChangedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_LabelPreferredSizeChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.ILabel, yWorks.Geometry.SizeD>");

  static final MethodId labelTagChangedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_LabelTagChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.ILabel, object>");

  static final MethodId nodeCreatedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_NodeCreated(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.INode>");

  static final MethodId nodeRemovedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_NodeRemoved(java.lang.Object,com.syvoto.yfiles.graph.NodeEventArgs)yWorks.Graph.NodeEventArgs");

  static final MethodId nodeStyleChangedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_NodeStyleChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.INode, yWorks.Graph.Styles.INodeStyle>");

  static final MethodId nodeLayoutChangedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_NodeLayoutChanged(java.lang.Object,com.syvoto.yfiles.graph.INode,com.syvoto.yfiles.geometry.RectD)");

  static final MethodId nodeTagChangedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_NodeTagChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.INode, object>");

  static final MethodId edgeCreatedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_EdgeCreated(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IEdge>");

  static final MethodId edgeRemovedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_EdgeRemoved(java.lang.Object,com.syvoto.yfiles.graph.EdgeEventArgs)yWorks.Graph.EdgeEventArgs");

  static final MethodId edgeStyleChangedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_EdgeStyleChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IEdge, yWorks.Graph.Styles.IEdgeStyle>");

  static final MethodId edgePortsChangedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_EdgePortsChanged(java.lang.Object,com.syvoto.yfiles.graph.EdgeEventArgs)yWorks.Graph.EdgeEventArgs");

  static final MethodId edgeTagChangedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_EdgeTagChanged(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IEdge, object>");

  static final MethodId parentChangedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_ParentChanged(java.lang.Object,com.syvoto.yfiles.graph.NodeEventArgs)yWorks.Graph.NodeEventArgs");

  static final MethodId isGroupNodeChangedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_IsGroupNodeChanged(java.lang.Object,com.syvoto.yfiles.graph.NodeEventArgs)yWorks.Graph.NodeEventArgs");

  static final MethodId displaysInvalidatedMethodId = MethodId.create("com.syvoto.yfiles.graph.AbstractGraphWrapper#graph_DisplaysInvalidated(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");
}
