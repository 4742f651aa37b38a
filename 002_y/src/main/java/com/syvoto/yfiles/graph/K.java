package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class K {
  private final Map<Object, Object> cache = new IdentityHashMap<>();
  private A_2 cloneTypes = A_2.ů.Ą(A_2.Ų.ă());

  /**
   * Determines the component types that are cloned if they implement {@link com.syvoto.yfiles.utils.M}.
   * <p>
   * The value of this Property is initially set to all types except {@link com.syvoto.yfiles.graph.K.A_2#Ų}.
   * </p>
   * @see #Ă(com.syvoto.yfiles.graph.K.A_2)
   */
  @com.syvoto.yfiles.graphml.DefaultValue(
    valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.ENUM_TYPE,
    classValue = A_2.class,
    stringValue = "CloneTypes.All&~CloneTypes.Tags"
  )
  @Nonnull
  public final A_2 ă() {
    return this.cloneTypes;
  }

  /**
   * Sets the component types that are cloned if they implement {@link com.syvoto.yfiles.utils.M}.
   * @see #ă()
   */
  @com.syvoto.yfiles.graphml.DefaultValue(
    valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.ENUM_TYPE,
    classValue = A_2.class,
    stringValue = "CloneTypes.All&~CloneTypes.Tags"
  )
  public final void Ă(@Nonnull A_2 ors) {
    this.cloneTypes = ors;
  }

  private A_2 referentialIdentityTypes = A_2.ů;

  /**
   * Determines the component types for which all items referencing the same original instance share a single copy.
   * <p>
   * The value of this Property is initially set to {@link com.syvoto.yfiles.graph.K.A_2#ů}.
   * </p>
   * @see #ā(com.syvoto.yfiles.graph.K.A_2)
   */
  @com.syvoto.yfiles.graphml.DefaultValue(
    valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.ENUM_TYPE,
    classValue = A_2.class,
    stringValue = "ALL"
  )
  @Nonnull
  public final A_2 Ă() {
    return this.referentialIdentityTypes;
  }

  /**
   * Sets the component types for which all items referencing the same original instance share a single copy.
   * @see #Ă()
   */
  @com.syvoto.yfiles.graphml.DefaultValue(
    valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.ENUM_TYPE,
    classValue = A_2.class,
    stringValue = "ALL"
  )
  public final void ā(@Nonnull A_2 ors) {
    this.referentialIdentityTypes = ors;
  }

  /**
   * <p>
   * For internal use only - Callees must ensure that the generic parameters map to each other.
   * </p>
   */
  @Nullable
  private <T> T copyComponent(final Class<T> c1, @Nonnull A_2 ors, @Nullable final T o) {
    final com.syvoto.yfiles.utils.w<T> result = new com.syvoto.yfiles.utils.w<T>();
    // A component counts as shared only when every bit of ors is also set in
    // referentialIdentityTypes; a partial overlap does not qualify. With the default value 0xFF
    // every type qualifies.
    final boolean coreComponent = this.referentialIdentityTypes.Ą(ors).equals(ors);
    // A cached copy for the same original instance is reused, so all items that reference one
    // style or parameter end up sharing one copy in the target graph.
    if (coreComponent == true && this.ā(c1, o, result)) {
      return result.ą;
    }

    // Cloning follows the same all-bits rule against cloneTypes, and applies only to values that
    // implement M; any other value is passed through as is.
    if(this.cloneTypes.Ą(ors).equals(ors) && o instanceof com.syvoto.yfiles.utils.M) {
      com.syvoto.yfiles.utils.M clonable = (com.syvoto.yfiles.utils.M) o;
      result.ą = (T) clonable.clone();
      if (xA.ā) {
        result.ą = o;
      }
    } else {
      result.ą = o;
    }

    // The result is cached even when it is the original itself, so later items that reference the
    // same instance take the fast path and raise no event.
    if (coreComponent == true) {
      ā(o, result.ą);
    }
    // The objectCopied event fires only when a distinct object was produced, never for a value
    // that was passed through unchanged.
    if (result.ą != o) {
      ā(new vA<Object>(o, result.ą));
    }
    return result.ą;
  }

  protected void ā(@Nonnull vA<Object> args) {
    if (this.objectCopied != null)
      this.objectCopied.ā(this, args);
  }

  /**
   * Returns the label model parameter to use for the copy of the given label.
   * @param sourceGraph The source graph.
   * @param label The label whose parameter is copied.
   * @return The parameter for the target label.
   */
  @Nonnull
  public com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter Ă(@Nonnull nB sourceGraph, @Nonnull ILabel label) {
    
    return this.copyComponent(com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter.class, A_2.ŭ, label.getLayoutParameter());
  }

  /**
   * Returns the port location model parameter to use for the copy of the given port.
   * @param sourceGraph The source graph.
   * @param port The port whose parameter is copied.
   * @return The parameter for the target port.
   */
  @Nonnull
  public com.syvoto.yfiles.graph.portlocationmodels.D_2 ā(@Nonnull nB sourceGraph, @Nonnull IPort port) {
    
    return this.copyComponent(com.syvoto.yfiles.graph.portlocationmodels.D_2.class, A_2.ū, port.Ҳ());
  }

  /**
   * Returns the style to use for the copy of the given node.
   * @param sourceGraph The source graph.
   * @param node The node whose style is copied.
   * @return The style for the target node.
   */
  @Nonnull
  public com.syvoto.yfiles.graph.styles.Y ā(@Nonnull nB sourceGraph, @Nonnull INode node) {
    
    return this.copyComponent(com.syvoto.yfiles.graph.styles.Y.class, A_2.Ů, node.getStyle());
  }

  /**
   * Returns the style to use for the copy of the given edge.
   * @param sourceGraph The source graph.
   * @param edge The edge whose style is copied.
   * @return The style for the target edge.
   */
  @Nonnull
  public com.syvoto.yfiles.graph.styles.m ā(@Nonnull nB sourceGraph, @Nonnull IEdge edge) {
    
    return this.copyComponent(com.syvoto.yfiles.graph.styles.m.class, A_2.Ŭ, edge.getStyle());
  }

  /**
   * Returns the style to use for the copy of the given port.
   * @param sourceGraph The source graph.
   * @param port The port whose style is copied.
   * @return The style for the target port.
   */
  @Nonnull
  public com.syvoto.yfiles.graph.styles.O Ă(@Nonnull nB sourceGraph, @Nonnull IPort port) {
    
    return this.copyComponent(com.syvoto.yfiles.graph.styles.O.class, A_2.ű, port.getStyle());
  }

  /**
   * Returns the style to use for the copy of the given label.
   * @param sourceGraph The source graph.
   * @param label The label whose style is copied.
   * @return The style for the target label.
   */
  @Nonnull
  public com.syvoto.yfiles.graph.styles.n ā(@Nonnull nB sourceGraph, @Nonnull ILabel label) {
    
    return this.copyComponent(com.syvoto.yfiles.graph.styles.n.class, A_2.Ū, label.getStyle());
  }

  private boolean copyGrouping = true;

  /**
   * Determines whether the grouping hierarchy of the nodes is copied.
   * <p>
   * The value of this Property is initially set to <code>true</code>.
   * </p>
   * @see #ā(boolean)
   */
  public final boolean ā() {
    return this.copyGrouping;
  }

  /**
   * Determines whether the grouping hierarchy of the nodes is copied.
   * <p>
   * The value of this Property is initially set to <code>true</code>.
   * </p>
   * @see #ā()
   */
  public final void ā(boolean value) {
    this.copyGrouping = value;
  }

  private boolean copyViewStates = true;

  /**
   * Determines whether the view states provided by the {@link com.syvoto.yfiles.graph.T} lookups of the source and
   * target graph are copied as well.
   * <p>
   * The value is initially set to <code>true</code>.
   * </p>
   * @see #Ă(boolean)
   */
  public final boolean ą() {
    return this.copyViewStates;
  }

  /**
   * Determines whether the view states provided by the {@link com.syvoto.yfiles.graph.T} lookups of the source and
   * target graph are copied as well.
   * <p>
   * The value is initially set to <code>true</code>.
   * </p>
   * @see #ą()
   */
  public final void Ă(boolean value) {
    this.copyViewStates = value;
  }

  /**
   * Copies the entire source graph into the target graph.
   */
  public void ā(@Nonnull nB returnSourceGraph, @Nonnull nB sourceGraph) {
    this.ā(
      returnSourceGraph,
      (Predicate<PA>) pa_1 -> true,
      sourceGraph,
      null,
      PointD.ORIGIN,
      new com.syvoto.yfiles.graph.A_2() {
        @Override
        public void ā(PA q1, PA p1) {
        }
      }
    );
  }

  /**
   * Copies the given source graph into the given target graph.
   * @param sourceGraph The source graph to copy.
   * @param srcPredicate a {@link java.util.function.Predicate} which returns false for all items which are not designated to be copied.
   * @param targetGraph The target graph.
   * @param targetTranslate A vector by which each copied node will be translated from its original location in the source graph.
   */
  public final void ā(@Nonnull nB sourceGraph, @Nonnull Predicate<PA> srcPredicate, @Nonnull nB targetGraph, @Nonnull PointD targetTranslate) {
    this.ā(sourceGraph, srcPredicate, targetGraph, targetTranslate, (com.syvoto.yfiles.graph.A_2)null);
  }

  /**
   * Copies the given source graph into the given target graph.
   * @param sourceGraph The source graph to copy.
   * @param srcPredicate A {@link java.util.function.Predicate} which returns false for all items which are not designated to be copied.
   * @param targetGraph The target graph.
   */
  public final void ā(@Nonnull nB sourceGraph, @Nonnull Predicate<PA> srcPredicate, @Nonnull nB targetGraph) {
    this.ā(sourceGraph, srcPredicate, targetGraph, new PointD(), (com.syvoto.yfiles.graph.A_2)null);
  }

  /**
   * Copies the given source graph into the given target graph.
   * @param sourceGraph The source graph to copy.
   * @param srcPredicate A {@link java.util.function.Predicate} which returns false for all items which are not designated to be copied.
   * @param targetGraph The target graph.
   * @param targetTranslate A vector by which each copied node will be translated from its original location in the source graph.
   * @param callback Callback which is called for each source item, together with its copy.
   */
  public void ā(@Nonnull nB sourceGraph, @Nonnull Predicate<PA> srcPredicate, @Nonnull nB targetGraph, @Nonnull PointD targetTranslate, @Nullable com.syvoto.yfiles.graph.A_2 callback) {
    this.ā(sourceGraph, srcPredicate, targetGraph, null, targetTranslate, callback);
  }

  /**
   * Collects all nodes of the graph so that each parent precedes its children.
   */
  private static Iterable<INode> collectNodes(@Nonnull nB graph) {
    ArrayList<INode> nodes = new ArrayList<INode>();

    ArrayList<INode> unvisited = new ArrayList<INode>();
    // This works as a stack: children are pushed after their parent has been emitted, so every
    // parent is listed before any of its descendants. Siblings therefore come out in reverse push
    // order.
    com.syvoto.yfiles.utils.B_2.ā(unvisited, com.syvoto.yfiles.utils.x.č(graph.ě((INode)null)));
    while (unvisited.size() > 0) {
      INode current = unvisited.get(unvisited.size() - 1);
      unvisited.remove(unvisited.size() - 1);
      nodes.add(current);
      // Only group nodes are expanded, so leaf nodes never add entries to the stack.
      if (graph.Ę(current)) {
        if (graph.ě(current).size() > 0)
          com.syvoto.yfiles.utils.B_2.ā(unvisited, com.syvoto.yfiles.utils.x.č(graph.ě(current)));
      }
    }

    return nodes;
  }

  /**
   * Copies the given source graph into the given target graph.
   * @param sourceGraph The source graph to copy.
   * @param srcPredicate a {@link java.util.function.Predicate} which returns false for all items which are not designated to be copied.
   * @param targetGraph The target graph.
   * @param targetRootNode The node of the target graph that becomes the parent of the copied top level nodes, or null.
   * @param targetTranslate A vector by which each copied node will be translated from its original location in the source graph.
   */
  public final void ā(@Nonnull nB sourceGraph, @Nonnull Predicate<PA> srcPredicate, @Nonnull nB targetGraph, @Nullable INode targetRootNode, @Nonnull PointD targetTranslate) {
    this.ā(sourceGraph, srcPredicate, targetGraph, targetRootNode, targetTranslate, (com.syvoto.yfiles.graph.A_2)null);
  }

  /**
   * Copies the given source graph into the given target graph.
   * @param sourceGraph The source graph to copy.
   * @param srcPredicate a {@link java.util.function.Predicate} which returns false for all items which are not designated to be copied.
   * @param targetGraph The target graph.
   * @param targetRootNode The node of the target graph that becomes the parent of the copied top level nodes, or null.
   * A non-null node must be contained in the target graph.
   */
  public final void ā(@Nonnull nB sourceGraph, @Nonnull Predicate<PA> srcPredicate, @Nonnull nB targetGraph, @Nullable INode targetRootNode) {
    this.ā(sourceGraph, srcPredicate, targetGraph, targetRootNode, new PointD(), (com.syvoto.yfiles.graph.A_2)null);
  }

  /**
   * Copies the given source graph into the given target graph.
   * @param sourceGraph The source graph to copy.
   * @param srcPredicate a {@link java.util.function.Predicate} which returns false for all items which are not designated to be copied.
   * @param targetGraph The target graph.
   * @param targetRootNode The node of the target graph that becomes the parent of the copied top level nodes, or null.
   * A non-null node must be contained in the target graph.
   * @param targetTranslate A vector by which each copied node will be translated from its original location in the source graph.
   * @param callback Callback which is called for each source item, together with its copy.
   */
  public void ā(@Nonnull nB sourceGraph, @Nonnull Predicate<PA> srcPredicate, @Nonnull nB targetGraph, @Nullable INode targetRootNode, @Nonnull PointD targetTranslate, @Nullable com.syvoto.yfiles.graph.A_2 callback) {
    // The target root node is checked before any state is reset or any item is created, so a bad
    // argument leaves both the graph and the cache untouched.
    if (targetRootNode != null && !targetGraph.ċ(targetRootNode)) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("Target root node is not in target graph.", "targetRootNode");
    }

    // The identity cache is cleared at the start of every copy run, so shared copies are never
    // reused across separate runs.
    this.Ą();
    ZB<IPort, IPort> portMap = new u<IPort, IPort>(IPort.class);
    ZB<INode, INode> nodeMap = new u<INode, INode>(INode.class);
    ZB<IEdge, IEdge> edgeMap = new u<IEdge, IEdge>(IEdge.class);
    ZB<PA, PA> elementMap = new u<PA, PA>(PA.class);

    T sourceSelection = null;
    T targetSelection = null;
    if (this.ą()) {
      sourceSelection = this.ă(sourceGraph);
      targetSelection = this.ā(targetGraph);
    }

    // View states are copied only when both the source and the target lookup return a selection;
    // if only one is present, neither side is used.
    if (sourceSelection == null || targetSelection == null) {
      sourceSelection = null;
      targetSelection = null;
    }

    // With grouping enabled, nodes are visited parents first, so a parent's copy is already in
    // nodeMap when its children look it up.
    Iterable<INode> nodes = this.ā() == true
      ? collectNodes(sourceGraph)
      : sourceGraph.Ө();

    if (this.ā() == true) {
      // A null key stands for the top level, so source nodes without a parent land under the
      // target root node whenever that node belongs to the target graph.
      if (targetGraph.ċ(targetRootNode)) {
        nodeMap.ā((INode)null, targetRootNode);
        if (xA.ā) {
          nodeMap.ā((INode)null, (INode)null);
        }
      } else {
        nodeMap.ā((INode)null, (INode)null);
      }
    }

    Predicate<INode> oldPredicate = null;
    ExpandedPredicateHelper expandedPredicate = new ExpandedPredicateHelper();
    ZB<INode, Boolean> defaultExpansionStates = null;
    V pli = sourceGraph.lookup(V.class);
    if (pli != null) {
      defaultExpansionStates = pli.ă(INode.class, Boolean.class, "yWorks.yFiles.UI.Model.GraphClipboard.DefaultExpansionState");
    }

    // The target's predicate is replaced temporarily so that group nodes created during the copy
    // take their expansion state from the DefaultExpansionState mapper. The finally block restores
    // the original predicate even if the copy throws.
    if (targetSelection != null) {
      oldPredicate = targetSelection.ā();
      if (defaultExpansionStates != null) {
        targetSelection.ā(expandedPredicate::predicate);
      }
    }

    zA portOnTextLookup = sourceGraph.lookup(zA.class);
    CB callbackFuncs = sourceGraph.lookup(CB.class);
    try {
      HashSet<INode> expandedNodes = new HashSet<INode>();
      for (INode node : nodes) {
        if (srcPredicate.test(node)) {
          INode targetNode;
          if (this.ā() == true) {
            INode parent = sourceGraph.ė(node);
            INode newParent = nodeMap.Ă(parent);
            if (parent != null) {
              // walk up the hierarchy until an ancestor with a copy is found
              INode ancestor = parent;
              // If the direct parent was not copied, the loop climbs to the nearest copied
              // ancestor. The result is cached under the parent so its siblings skip this walk. A
              // null ancestor ends the climb, and the node then becomes top level unless a
              // callback supplies a parent.
              while (newParent == null) {
                if (ancestor == null) {
                  break;
                }
                ancestor = sourceGraph.ė(ancestor);
                newParent = nodeMap.Ă(ancestor);
              }

              nodeMap.ā(parent, newParent);
            }

            INode targetParent = newParent;
            if (newParent == null && callbackFuncs != null)
              targetParent = callbackFuncs.ā(node);

            if (!sourceGraph.Ę(node)) {
              targetNode = this.ā(sourceGraph, targetGraph, node, targetParent, targetTranslate);
            } else {
              if (defaultExpansionStates != null)
                expandedPredicate.expanded = defaultExpansionStates.Ă(node);
              targetNode = this.Ă(sourceGraph, targetGraph, node, targetParent, targetTranslate);
            }

            // The non-short-circuit & evaluates both sides. A parent supplied by the callback,
            // rather than by the mapping, is recorded so it can be marked expanded once all nodes
            // exist.
            if (newParent == null & targetParent != null)
              expandedNodes.add(targetParent);

          } else {
            targetNode = this.ā(sourceGraph, targetGraph, node, targetTranslate);
          }

          if (targetNode != null) {
            nodeMap.ā(node, targetNode);
            for (ILabel label : com.syvoto.yfiles.utils.E.ā(node.getLabels())) {
              this.copyLabel(targetNode, label, sourceGraph, targetGraph, srcPredicate, callback, callbackFuncs);
            }

            for (IPort port : com.syvoto.yfiles.utils.E.ā(node.getPorts())) {
              this.copyPort(targetNode, port, portMap, sourceGraph, targetGraph, srcPredicate, callback, callbackFuncs);
            }

            if (portOnTextLookup != null) {
              for (PA item : portOnTextLookup.ā(node)) {
                if (item instanceof ILabel)
                  this.copyLabel(targetNode, (ILabel)item, sourceGraph, targetGraph, srcPredicate, callback, callbackFuncs);
                if (item instanceof IPort)
                  this.copyPort(targetNode, (IPort)item, portMap, sourceGraph, targetGraph, srcPredicate, callback, callbackFuncs);
              }
            }

            if (sourceSelection != null && sourceSelection.ą(node)) {
              this.copyNodeViewState(targetSelection, targetNode, sourceSelection.Ċ(node), callback, targetTranslate);
            }

            if (callback != null)
              callback.ā(node, targetNode);

            this.ā(node, targetNode);
          }

        } else {
          // A node that is not copied can still have labels and ports that pass the predicate.
          // These are offered with a null owner, so the callback can choose where they go.
          for (ILabel label : com.syvoto.yfiles.utils.E.ā(node.getLabels())) {
            this.copyLabel(null, label, sourceGraph, targetGraph, srcPredicate, callback, callbackFuncs);
          }

          for (IPort port : com.syvoto.yfiles.utils.E.ā(node.getPorts())) {
            this.copyPort(null, port, portMap, sourceGraph, targetGraph, srcPredicate, callback, callbackFuncs);
          }

          if (portOnTextLookup != null) {
            for (PA item : portOnTextLookup.ā(node)) {
              if (item instanceof ILabel)
                this.copyLabel(null, (ILabel)item, sourceGraph, targetGraph, srcPredicate, callback, callbackFuncs);
              if (item instanceof IPort)
                this.copyPort(null, (IPort)item, portMap, sourceGraph, targetGraph, srcPredicate, callback, callbackFuncs);
            }
          }
        }
      }

      this.markParentNodes(targetGraph, expandedNodes, callbackFuncs != null ? callbackFuncs.ā() : null);

    } finally {
      if (targetSelection != null) {
        targetSelection.ā(oldPredicate);
      }
    }

    // Edges that fail the predicate are removed from the work list right away. Only their labels,
    // bends and ports are offered for copying, with a null owner.
    com.syvoto.yfiles.utils.WA edgesToHandle = new com.syvoto.yfiles.utils.WA<>(sourceGraph.ӣ());
    com.syvoto.yfiles.utils.R location = edgesToHandle.ա();
    while (location != null) {
      com.syvoto.yfiles.utils.R next = location;
      location = location.ā();
      if (!srcPredicate.test((PA)next.ă())) {
        edgesToHandle.Ă(next);
        IEdge originalEdge = (IEdge)next.ă();
        IEdge replacedEdge = callbackFuncs != null ? callbackFuncs.ā(originalEdge, null) : originalEdge;
        IEdge edge = replacedEdge != null ? replacedEdge : originalEdge;

        for (ILabel label : com.syvoto.yfiles.utils.E.ā(edge.getLabels())) {
          this.copyLabel(null, label, sourceGraph, targetGraph, srcPredicate, callback, callbackFuncs);
        }

        int bendIndex = 0;
        for (Y bend : com.syvoto.yfiles.utils.E.ā(edge.getBends())) {
          this.copyBend(null, bend, bendIndex++, sourceGraph, targetGraph, srcPredicate, targetTranslate, callback, callbackFuncs);
        }

        for (IPort port : com.syvoto.yfiles.utils.E.ā(edge.getPorts())) {
          this.copyPort(null, port, portMap, sourceGraph, targetGraph, srcPredicate, callback, callbackFuncs);
        }

        if (portOnTextLookup != null) {
          for (PA item : portOnTextLookup.ā(originalEdge)) {
            if (item instanceof ILabel)
              this.copyLabel(null, (ILabel)item, sourceGraph, targetGraph, srcPredicate, callback, callbackFuncs);
            if (item instanceof IPort)
              this.copyPort(null, (IPort)item, portMap, sourceGraph, targetGraph, srcPredicate, callback, callbackFuncs);
            if (item instanceof Y)
              this.copyBend(null, (Y)item, -1, sourceGraph, targetGraph, srcPredicate, targetTranslate, callback, callbackFuncs);
          }
        }
      }
    }

    boolean addedNodes = true;
    // Edges are retried in rounds until every edge is placed or a full pass creates no new edge.
    // An edge whose ports are still unmapped stays pending and may succeed once an earlier edge
    // has created those ports.
    while (edgesToHandle.size() > 0 && addedNodes) {
      addedNodes = false;
      location = edgesToHandle.ա();
      while (location != null) {
        com.syvoto.yfiles.utils.R next = location;
        location = location.ā();

        IEdge edge = (IEdge)next.ă();
        IPort sourcePort = portMap.Ă(edge.getSourcePort());
        IPort targetPort = portMap.Ă(edge.getTargetPort());

        if (sourcePort == null && callbackFuncs != null) {
          sourcePort = callbackFuncs.ā(edge, true);
          if (sourcePort != null) {
            // When the callback supplies a replacement port, its owner's ancestors are paired with
            // the source owner's ancestors level by level. The target side stops climbing at its
            // top node, so extra source ancestors all map to that node.
            elementMap.ā(edge.getSourcePort().getOwner(), sourcePort.getOwner());
            INode oldOwner = edge.getSourcePort().getOwner() instanceof INode
              ? (INode)edge.getSourcePort().getOwner()
              : null;
            INode newOwner = sourcePort.getOwner() instanceof INode
              ? (INode)sourcePort.getOwner()
              : null;
            if (oldOwner != null && newOwner != null && this.ā() == true) {
              while ((oldOwner = sourceGraph.ė(oldOwner)) != null) {
                INode newOwnerParent = targetGraph.ė(newOwner);
                if (newOwnerParent != null) {
                  newOwner = newOwnerParent;
                }

                elementMap.ā(oldOwner, newOwner);
              }
            }
          }
        }

        if (targetPort == null && callbackFuncs != null) {
          targetPort = callbackFuncs.ā(edge, false);
          if (targetPort != null) {
            elementMap.ā(edge.getTargetPort().getOwner(), targetPort.getOwner());
            INode oldOwner = edge.getTargetPort().getOwner() instanceof INode
              ? (INode)edge.getTargetPort().getOwner()
              : null;
            INode newOwner = targetPort.getOwner() instanceof INode
              ? (INode)targetPort.getOwner()
              : null;
            if (oldOwner != null && newOwner != null && this.ā() == true) {
              while ((oldOwner = sourceGraph.ė(oldOwner)) != null) {
                INode newOwnerParent = targetGraph.ė(newOwner);
                if (newOwnerParent != null) {
                  newOwner = newOwnerParent;
                }

                elementMap.ā(oldOwner, newOwner);
              }
            }
          }
        }

        // An edge is created only when both of its ports resolve; otherwise it stays in the list
        // for the next round.
        if (sourcePort != null && targetPort != null) {
          IEdge updatedEdge = edge;
          if (callbackFuncs != null)
            updatedEdge = callbackFuncs.ā(edge, null);
          if (updatedEdge == null) {
            updatedEdge = edge;
          }
          IEdge targetEdge = this.ā(sourceGraph, targetGraph, updatedEdge, sourcePort, targetPort);
          if (targetEdge != null) {
            addedNodes = true;
            edgeMap.ā(edge, targetEdge);

            for (ILabel label : com.syvoto.yfiles.utils.E.ā(updatedEdge.getLabels())) {
              this.copyLabel(targetEdge, label, sourceGraph, targetGraph, srcPredicate, callback, callbackFuncs);
            }

            int bendIndex = 0;
            for (Y bend : com.syvoto.yfiles.utils.E.ā(updatedEdge.getBends())) {
              this.copyBend(targetEdge, bend, bendIndex++, sourceGraph, targetGraph, srcPredicate, targetTranslate, callback, callbackFuncs);
            }

            for (IPort port : com.syvoto.yfiles.utils.E.ā(updatedEdge.getPorts())) {
              this.copyPort(targetEdge, port, portMap, sourceGraph, targetGraph, srcPredicate, callback, callbackFuncs);
            }

            if (portOnTextLookup != null) {
              for (PA item : portOnTextLookup.ā(edge)) {
                if (item instanceof ILabel)
                  this.copyLabel(targetEdge, (ILabel)item, sourceGraph, targetGraph, srcPredicate, callback, callbackFuncs);
                if (item instanceof IPort)
                  this.copyPort(targetEdge, (IPort)item, portMap, sourceGraph, targetGraph, srcPredicate, callback, callbackFuncs);
                if (item instanceof Y)
                  this.copyBend(targetEdge, (Y)item, -1, sourceGraph, targetGraph, srcPredicate, targetTranslate, callback, callbackFuncs);
              }
            }

            if (sourceSelection != null) {
              for (Map.Entry<OB, DB> entry : sourceSelection.ā(edge)) {
                OB oldPath = entry.getKey();
                INode oldSource = oldPath.ą();
                INode sourceNode = nodeMap.Ă(oldSource);
                // nodeMap is checked first, and elementMap supplies owners that the callback
                // introduced through replacement ports.
                if (sourceNode == null) {
                  PA mappedSource = elementMap.Ă(oldSource);
                  sourceNode = mappedSource instanceof INode ? (INode)mappedSource : null;
                }
                INode oldTarget = oldPath.Ą();
                INode targetNode = nodeMap.Ă(oldTarget);
                if (targetNode == null) {
                  PA mappedTarget = elementMap.Ă(oldTarget);
                  targetNode = mappedTarget instanceof INode ? (INode)mappedTarget : null;
                }
                if (sourceNode != null && targetNode != null) {
                  OB path = new OB(targetEdge, sourceNode, oldPath.ā(), targetNode, oldPath.ă());
                  IEdge newEdge = entry.getValue().Ċ();
                  if (callbackFuncs != null)
                    newEdge = callbackFuncs.ā(edge, entry.getKey());
                  if (newEdge == null)
                    newEdge = entry.getValue().Ċ();
                  this.copyEdgeViewState(targetSelection, path, newEdge, callback, targetTranslate);
                }
              }
            }
            if (callback != null)
              callback.ā(edge, targetEdge);

            this.ā(edge, targetEdge);
            // Only edges that were actually created are removed from the list, which lets the
            // outer loop detect that a round made no progress.
            edgesToHandle.Ă(next);
          }
        }
      }
    }
    this.Ă(sourceGraph, targetGraph);
    // The cache is cleared again at the end so the instance holds no references to source or
    // target objects between runs.
    this.Ą();  
  }

  private void markParentNodes(
    @Nonnull nB targetGraph,
    @Nonnull Iterable<INode> addedNodes,
    @Nullable com.syvoto.yfiles.view.input.IInputModeContext callbackState
  ) {
    // Returns at once when there are no nodes to mark.
    if (!com.syvoto.yfiles.utils.x.Č(addedNodes)) {
      return;
    }

    ArrayList<INode> sorted = com.syvoto.yfiles.utils.E.ā(addedNodes);
    // Ancestors are sorted before their descendants, so outer groups are expanded first. The
    // comparator returns 0 for unrelated nodes, so it imposes only a partial order.
    Collections.sort(sorted, new Comparator<INode>() {
      @Override
      public int compare(INode n1, INode n2) {
        if (dA.ă(targetGraph).ā(n1, n2)) { return -1; }
        if (dA.ă(targetGraph).ā(n2, n1)) { return 1; }
        return 0;
      }
    });
    for (INode node : sorted) {
      if (callbackState != null) {
        dA.ă(targetGraph).ā(callbackState, node, true);
      } else {
        dA.ă(targetGraph).ā(node, true);
      }
    }
  }

  /**
   * Supplies the expansion state for group nodes created in the target view.
   */
  private static class ExpandedPredicateHelper {
    boolean expanded;

    public final boolean predicate(INode node) {
      return this.expanded;
    }
  }

  private void copyBend(
    IEdge sourceEdge,
    Y bend,
    int bendIndex,
    nB sourceGraph,
    nB targetGraph,
    Predicate<PA> predicate,
    @Nonnull PointD targetTranslate,
    @Nullable com.syvoto.yfiles.graph.A_2 callback,
    CB callbackState
  ) {
    if (predicate.test(bend)) {
      // A bend without an owning edge is given to the callback. If the returned edge exposes a DB
      // view state, the bend is appended to the end of that state instead of to the graph.
      if (sourceEdge == null && callbackState != null) {
        sourceEdge = callbackState.ā(bend);
        if (sourceEdge != null) {
          DB sourceSelection = sourceEdge.lookup(DB.class);
          if (sourceSelection != null) {
            Y newBend = sourceSelection.ā(PointD.đ(com.syvoto.yfiles.geometry.L.ā(bend.Ҭ()), targetTranslate), sourceSelection.ċ().size()).Ą();
            if (callback != null)
              callback.ā(bend, newBend);

            this.ā(bend, newBend);
            return;
          }
        }
      }
      if (sourceEdge != null) {
        // A bend index of -1, used for items reported by the lookup, appends the bend after the
        // existing bends.
        Y newBend = this.ā(sourceGraph, targetGraph, sourceEdge, bend, targetTranslate, bendIndex > -1 ? bendIndex : sourceEdge.getBends().size());
        if (newBend != null) {
          if (callback != null) {
            callback.ā(bend, newBend);
          }
          this.ā(bend, newBend);
        }
      }
    }
  }

  private void copyPort(Q sourceEdge, IPort port, ZB<IPort, IPort> portMap, nB sourceGraph, nB targetGraph, Predicate<PA> predicate,
               @Nullable com.syvoto.yfiles.graph.A_2 callback, CB callbackState) {
    if (predicate.test(port)) {
      if (sourceEdge == null && callbackState != null)
        sourceEdge = callbackState.ā(port);

      if (sourceEdge == null)
        return;

      DB sourceSelection = sourceEdge.lookup(DB.class);
      Q labelParent = sourceEdge;

      t ports = sourceEdge.lookup(t.class);
      if (sourceSelection != null) {
        // When a view state is present, the new port is attached to the owner found through the OB
        // path lookup rather than to sourceEdge itself.
        labelParent = sourceEdge.lookup(OB.class).Ă();
      } else if (ports != null) {
        labelParent = ports.ć();
      }

      IPort newPort = this.ā(sourceGraph, targetGraph, labelParent, port);
      if (newPort != null) {
        portMap.ā(port, newPort);
        for (ILabel portLabel : com.syvoto.yfiles.utils.E.ā(port.getLabels())) {
          this.copyLabel(newPort, portLabel, sourceGraph, targetGraph, predicate, callback, callbackState);
        }

        if (ports != null) {
          // the port states are stored in the same order as the owner's ports
          try (com.syvoto.yfiles.utils.r location = com.syvoto.yfiles.utils.B_2.ā(ports.ą());
               com.syvoto.yfiles.utils.r destination = com.syvoto.yfiles.utils.B_2.ā(newPort.getOwner().getPorts())) {
            // This advances both sequences together and writes only the state entry that sits at
            // the new port's position. The loop stops when the state entries run out before the
            // ports do.
            while (destination.У()) {
              if (!location.У()) {
                break;
              }
              if (destination.Т() != newPort) {
                continue;
              }
              I dometops = (I)location.Т();
              dometops.Ă(callbackState != null
                ? callbackState.ā(this, targetGraph, port, newPort.getOwner())
                : this.ā(sourceGraph, port));
              dometops.ă(this.Ă(targetGraph, port));
              for (ILabel portLabel : port.getLabels()) {
                dometops.Ă(portLabel.getText(), portLabel.getLayoutParameter(), portLabel.getStyle(),
                  portLabel.getPreferredSize(), portLabel.getTag());
              }
            }
          } catch (Throwable e) {
            throw sneakyRethrow(e);
          }
        }

        if (callback != null)
          callback.ā(port, newPort);

        this.ā(port, newPort);
      }
    } else {
      for (ILabel portLabel : com.syvoto.yfiles.utils.E.ā(port.getLabels())) {
        this.copyLabel(null, portLabel, sourceGraph, targetGraph, predicate, callback, callbackState);
      }
    }
  }

  private void copyLabel(AC sourceLabel, ILabel label, nB sourceGraph, nB targetGraph, Predicate<PA> predicate,
               @Nullable com.syvoto.yfiles.graph.A_2 callback, CB callbackState) {
    // Labels that fail the predicate are skipped entirely; unlike ports, they have no children to
    // offer for copying.
    if (predicate.test(label)) {
      if (sourceLabel == null && callbackState != null) {
        sourceLabel = callbackState.ā(label);
        if (sourceLabel != null) {
          // An owner returned by the callback is filled through its view-state lookup when it has
          // one: t for nodes, DB for edges, and S or _C for ports. Only if none of these applies
          // is the label added to the graph.
          if (sourceLabel instanceof INode) {
            t ports = sourceLabel.lookup(t.class);
            if (ports != null) {
              ILabel newLabel = ports
                .Ă(
                  label.getText(),
                  callbackState.ā(this, targetGraph, label, sourceLabel),
                  this.ā(targetGraph, label),
                  label.getPreferredSize(),
                  this.ā(label, label.getTag()))
                .ă();
              if (callback != null)
                callback.ā(label, newLabel);

              this.ā(label, newLabel);
              return;
            }
          }
          if (sourceLabel instanceof IEdge) {
            DB elabels = sourceLabel.lookup(DB.class);
            if (elabels != null) {
              ILabel newLabel = elabels
                .Ă(
                  label.getText(),
                  callbackState.ā(this, targetGraph, label, sourceLabel),
                  this.ā(targetGraph, label),
                  label.getPreferredSize(),
                  this.ā(label, label.getTag()))
                .ă();
              if (callback != null)
                callback.ā(label, newLabel);

              this.ā(label, newLabel);
              return;
            }
          }
          if (sourceLabel instanceof IPort) {
            I dometops = sourceLabel.lookup(S.class);
            if (dometops == null)
              dometops = sourceLabel.lookup(_C.class);
            if (dometops != null) {
              ILabel newLabel = dometops
                .Ă(
                  label.getText(),
                  callbackState.ā(this, targetGraph, label, sourceLabel),
                  this.ā(targetGraph, label),
                  label.getPreferredSize(),
                  this.ā(label, label.getTag()))
                .ă();
              if (callback != null)
                callback.ā(label, newLabel);

              this.ā(label, newLabel);
              return;
            }
          }
        }
      }
      if (sourceLabel != null) {
        ILabel newLabel = this.ā(sourceGraph, targetGraph, sourceLabel, label);
        if (newLabel != null) {
          if (callback != null) {
            callback.ā(label, newLabel);
          }
          this.ā(label, newLabel);
        }
      }
    }
  }

  @Nullable
  protected T ā(@Nonnull nB graph) {
    return graph.lookup(T.class);
  }

  @Nullable
  protected T ă(@Nonnull nB graph) {
    return graph.lookup(T.class);
  }

  protected void Ą() {
    nullCopy = null;
    nullCopySet = false;
    cache.clear();
  }

  @Nullable
  protected Y ā(@Nonnull nB sourceGraph, @Nonnull nB targetGraph, @Nonnull IEdge
edge, @Nonnull Y bend, @Nonnull PointD targetTranslate, int bendIndex) {
    Y newBend = targetGraph.ā(edge, PointD.đ(com.syvoto.yfiles.geometry.L.ā(bend.Ҭ()), targetTranslate), bendIndex);
    // The tag is copied only when the new bend's tag differs by reference from the original.
    if (newBend.getTag() != bend.getTag())
      newBend.setTag(this.ā(bend, bend.getTag()));
    return newBend;
  }

  @Nullable
  protected IEdge ā(@Nonnull nB sourceGraph, @Nonnull nB targetGraph, @Nonnull IEdge
sourceEdge, @Nonnull IPort newSourcePort, @Nonnull IPort newTargetPort) {
    return targetGraph.ā(newSourcePort, newTargetPort,
      this.ā(sourceGraph, sourceEdge),
      this.ā(sourceEdge, sourceEdge.getTag()));
  }

  @Nullable
  protected IPort ā(@Nonnull nB sourceGraph, @Nonnull nB targetGraph, @Nonnull Q labelParent, @Nonnull IPort
port) {
    CB callbackState = sourceGraph.lookup(CB.class);
    return targetGraph.ā(labelParent,
      callbackState != null
        ? callbackState.ā(this, targetGraph, port, labelParent)
        : this.ā(sourceGraph, port),
      this.Ă(sourceGraph, port),
      this.ā(port, port.getTag()));
  }

  @Nullable
  protected ILabel ā(@Nonnull nB sourceGraph, @Nonnull nB targetGraph, @Nonnull AC
newLabelParent, @Nonnull ILabel label) {
    CB callbackState = sourceGraph.lookup(CB.class);
    com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter newModelParameter = callbackState != null
      ? callbackState.ā(this, targetGraph, label, newLabelParent)
      : this.Ă(sourceGraph, label);

    return targetGraph.ā(newLabelParent, label.getText(), newModelParameter,
      this.ā(sourceGraph, label), label.getPreferredSize(), this.ā(label, label.getTag()));
  }

  @Nullable
  protected INode ā(@Nonnull nB sourceGraph, @Nonnull nB targetGraph, @Nonnull INode node, @Nonnull PointD targetTranslate) {
    return targetGraph.ā(com.syvoto.yfiles.geometry.b.Ć(node.getLayout()).Ķ(targetTranslate),
      this.ā(sourceGraph, node),
      this.ā(node, node.getTag()));
  }

  @Nullable
  protected INode Ă(@Nonnull nB sourceGraph, @Nonnull nB targetGraph, @Nonnull INode sourceNode, @Nullable INode targetParentNode, @Nonnull PointD targetTranslate) {
    return targetGraph.ā(targetParentNode,
      com.syvoto.yfiles.geometry.b.Ć(sourceNode.getLayout()).Ķ(targetTranslate),
      this.ā(sourceGraph, sourceNode),
      this.ā(sourceNode, sourceNode.getTag()));
  }

  @Nullable
  protected INode ā(@Nonnull nB sourceGraph, @Nonnull nB targetGraph, @Nonnull INode sourceNode, @Nullable INode targetParentNode,
                    @Nonnull PointD targetTranslate) {
    return targetGraph.Ă(targetParentNode,
      com.syvoto.yfiles.geometry.b.Ć(sourceNode.getLayout()).Ķ(targetTranslate),
      this.ā(sourceGraph, sourceNode),
      this.ā(sourceNode, sourceNode.getTag()));
  }

  @Nullable
  protected Object ā(@Nonnull ILabel sourceLabel, @Nullable Object callbackItem) {
    return this.ā((PA)sourceLabel, callbackItem);
  }

  @Nullable
  protected Object ā(@Nonnull IEdge sourceEdge, @Nullable Object callbackItem) {
    return this.ā((PA)sourceEdge, callbackItem);
  }

  @Nullable
  protected Object ā(@Nonnull IPort sourcePort, @Nullable Object callbackItem) {
    return this.ā((PA)sourcePort, callbackItem);
  }

  @Nullable
  protected Object ā(@Nonnull INode sourceNode, @Nullable Object callbackItem) {
    return this.ā((PA)sourceNode, callbackItem);
  }

  @Nullable
  protected Object ā(@Nonnull PA sourceItem, @Nullable Object callbackItem) {
    return this.copyComponent(Object.class, A_2.Ų, callbackItem);
  }

  private Object nullCopy;
  private boolean nullCopySet;

  /**
   * <p>
   * For internal use only - Callees must ensure that the generic parameters map to each other.
   * </p>
   */
  @Nullable
  public final <T> T ā(Class<T> c1, @Nullable T o, @Nonnull Function<T, T> callbackFunc) {
    com.syvoto.yfiles.utils.w<T> result = new com.syvoto.yfiles.utils.w<T>();
    if (this.ā(c1, o, result)) {
      return result.ą;
    }
    result.ą = callbackFunc.apply(o);
    this.ā(o, result.ą);
    return result.ą;
  }

  /**
   * Returns whether a copy is cached for o. Null is handled through a separate slot because
   * IdentityHashMap would treat it as a normal key. A cached value of the wrong type is reported
   * as found but yields null.
   */
  protected <T> boolean ā(Class<T> c1, @Nullable T o, @Nullable com.syvoto.yfiles.utils.w<T> result) {
    com.syvoto.yfiles.utils.w tobjectResult = new com.syvoto.yfiles.utils.w();

    if (o == null) {
      // nullCopySet tells an explicitly cached null copy apart from having no entry at all.
      result.ą = c1.isInstance(this.nullCopy) ? (T)this.nullCopy : null;
      return this.nullCopySet;
    } else if (com.syvoto.yfiles.utils.g.ā(cache, o, tobjectResult)) {
      result.ą = c1.isInstance(tobjectResult.ą) ? (T)tobjectResult.ą : null;
      return true;
    } else {
      result.ą = null;
      return false;
    }
  }

  protected <T> void ā(@Nullable T o, @Nullable T tObject) {
    if (o == null) {
      this.nullCopy = tObject;
      this.nullCopySet = true;
      return;
    }
    cache.put(o, tObject);
  }

  private void copyEdgeViewState(T source, OB originPath, IEdge newEdge, @Nullable com.syvoto.yfiles.graph.A_2 callback, @Nonnull PointD targetTranslate) {
    DB originState = newEdge.lookup(DB.class);
    DB newState = source.ā(originPath,
      originState.Ĕ() == VB.MASTER_PORT
        ? originPath.Ă().getSourcePort()
        : null,
      originState.đ() == VB.MASTER_PORT
        ? originPath.Ă().getTargetPort()
        : null);

    // The new state is emptied before it is filled, so any entries it had before do not remain
    // next to the copies.
    newState.ā();
    newState.ĕ();

    newState.Ă(this.ā(source.Ĉ(), newEdge));
    newState.ă(newEdge.getTag());

    // The source port tag is written only when the source end is not a master port; the target
    // end is handled by the separate check below.
    if (newState.Ĕ() != VB.MASTER_PORT) {
      newState.ď().Ą(newEdge.getSourcePort().getTag());

      newState.ď().ă(this.Ă(source.Ĉ(), newEdge.getSourcePort()));
      newState.ď().Ă(this.ā(source.Ĉ(), newEdge.getSourcePort()));

      this.copyLabelViewStates(source, newEdge.getSourcePort(), newState.ď(), callback);
      if (newState.Ĕ() == VB.DUMMY_EDGE_PORT) {
        if (callback != null)
          callback.ā(newEdge.getSourcePort(), newState.ď().Ę());
        this.ā(newEdge.getSourcePort(), newState.ď().Ę());
      }
    }

    if (newState.đ() != VB.MASTER_PORT) {
      newState.Đ().Ą(newEdge.getTargetPort().getTag());
      newState.Đ().ă(this.Ă(source.Ĉ(), newEdge.getTargetPort()));
      newState.Đ().Ă(this.ā(source.Ĉ(), newEdge.getTargetPort()));

      this.copyLabelViewStates(source, newEdge.getTargetPort(), newState.Đ(), callback);
      if (newState.đ() == VB.DUMMY_EDGE_PORT) {
        if (callback != null)
          callback.ā(newEdge.getTargetPort(), newState.Đ().Ę());
        this.ā(newEdge.getTargetPort(), newState.Đ().Ę());
      }
    }

    for (int bendIndex = 0; bendIndex < newEdge.getBends().size(); bendIndex++) {
      Y oldBend = newEdge.getBends().getItem(bendIndex);
      Y newBend = newState
        .ā(PointD.đ(com.syvoto.yfiles.geometry.L.ā(oldBend.Ҭ()), targetTranslate), bendIndex)
        .Ą();
      if (callback != null)
        callback.ā(oldBend, newBend);
      this.ā(oldBend, newBend);
    }

    this.copyLabelViewStates(source, newEdge, newState, callback);
  }

  private void copyLabelViewStates(T targetLabelSelection, AC owner, nA labelSelection, @Nullable com.syvoto.yfiles.graph.A_2 callback) {
    for (ILabel oldLabel : owner.getLabels()) {
      SizeD oldPreferredSize = oldLabel.getPreferredSize();
      ILabel newLabel = labelSelection
        .Ă(oldLabel.getText(),
          this.Ă(targetLabelSelection.Ĉ(), oldLabel),
          this.ā(targetLabelSelection.Ĉ(), oldLabel),
          oldPreferredSize,
          this.ā(oldLabel, oldLabel.getTag()))
        .ă();
      if (callback != null)
        callback.ā(oldLabel, newLabel);
      this.ā(oldLabel, newLabel);
    }
  }

  private void copyNodeViewState(T targetLabelSelection, INode oldNode, t oldPorts, @Nullable com.syvoto.yfiles.graph.A_2 callback, @Nonnull PointD targetTranslate) {
    t newPorts = targetLabelSelection.Ċ(oldNode);
    newPorts.ā();
    newPorts.Ă(this.ā(targetLabelSelection.Ĉ(), oldPorts.Ĉ()));
    newPorts.ā((com.syvoto.yfiles.geometry.N)com.syvoto.yfiles.geometry.b.Ć(oldPorts.ă()).Ķ(targetTranslate));

    for (QB label : oldPorts.Ă()) {
      ILabel oldLabel = label.ă();
      SizeD preferredSize = label.Ć();

      ILabel newLabel = newPorts
        .Ă(label.ĉ(),
          this.Ă(targetLabelSelection.Ĉ(), oldLabel),
          this.ā(targetLabelSelection.Ĉ(), oldLabel),
          preferredSize,
          this.ā(oldLabel, label.ā()))
        .ă();
      if (callback != null)
        callback.ā(oldLabel, newLabel);
      this.ā(oldLabel, newLabel);
    }

    try (com.syvoto.yfiles.utils.r targetEntries = com.syvoto.yfiles.utils.B_2.ā(newPorts.ą());
         com.syvoto.yfiles.utils.r originEntries = com.syvoto.yfiles.utils.B_2.ā(oldPorts.ą())) {
      // Entries are paired by position and pairing stops at the shorter sequence, so any surplus
      // entries on either side are left unchanged.
      while (originEntries.У()) {
        if (!targetEntries.У()) {
          break;
        }
        I originEntry = (I)originEntries.Т();
        I targetEntry = (I)targetEntries.Т();

        targetEntry.Ă(this.ā(targetLabelSelection.Ĉ(), originEntry.Ę()));
        targetEntry.ă(this.Ă(targetLabelSelection.Ĉ(), originEntry.Ę()));

        this.copyLabelViewStates(targetLabelSelection, originEntry.Ę(), targetEntry, callback);
      }
    } catch (Throwable e) {
      throw sneakyRethrow(e);
    }
  }

  /**
   * Rethrows the given throwable unchanged, even if it is a checked exception.
   */
  @SuppressWarnings("unchecked")
  private static <X extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws X {
    // Unchecked generic cast lets a checked exception escape without a throws clause; the return
    // type only allows writing "throw sneakyRethrow(e)".
    throw (X) thrown;
  }

  /**
   * An event fired whenever a node has been copied.
   */
  private com.syvoto.yfiles.utils.W.A_2<vA<INode>> nodeCopied;

  /**
   * An event fired whenever a node has been copied.
   */
  public final void č(@Nonnull com.syvoto.yfiles.utils.W<vA<INode>> handler) {
    this.nodeCopied = com.syvoto.yfiles.utils.XA.ā(this.nodeCopied, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  /**
   * An event fired whenever a node has been copied.
   */
  public final void Ć(@Nonnull com.syvoto.yfiles.utils.W<vA<INode>> handler) {
    this.nodeCopied = com.syvoto.yfiles.utils.XA.ą(this.nodeCopied, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  /**
   * An event fired whenever a bend has been copied.
   */
  private com.syvoto.yfiles.utils.W.A_2<vA<Y>> bendCopied;

  /**
   * An event fired whenever a bend has been copied.
   */
  public final void Č(@Nonnull com.syvoto.yfiles.utils.W<vA<Y>> handler) {
    this.bendCopied = com.syvoto.yfiles.utils.XA.ā(this.bendCopied, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  /**
   * An event fired whenever a bend has been copied.
   */
  public final void ą(@Nonnull com.syvoto.yfiles.utils.W<vA<Y>> handler) {
    this.bendCopied = com.syvoto.yfiles.utils.XA.ą(this.bendCopied, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  /**
   * An event fired whenever a component such as a style, parameter or tag has been replaced by a copy.
   */
  private com.syvoto.yfiles.utils.W.A_2<vA<Object>> objectCopied;

  /**
   * An event fired whenever a component such as a style, parameter or tag has been replaced by a copy.
   */
  public final void Ĉ(@Nonnull com.syvoto.yfiles.utils.W<vA<Object>> handler) {
    this.objectCopied = com.syvoto.yfiles.utils.XA.ā(this.objectCopied, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  /**
   * An event fired whenever a component such as a style, parameter or tag has been replaced by a copy.
   */
  public final void ć(@Nonnull com.syvoto.yfiles.utils.W<vA<Object>> handler) {
    this.objectCopied = com.syvoto.yfiles.utils.XA.ą(this.objectCopied, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  /**
   * An event fired whenever an edge has been copied.
   */
  private com.syvoto.yfiles.utils.W.A_2<vA<IEdge>> edgeCopied;

  /**
   * An event fired whenever an edge has been copied.
   */
  public final void Ă(@Nonnull com.syvoto.yfiles.utils.W<vA<IEdge>> handler) {
    this.edgeCopied = com.syvoto.yfiles.utils.XA.ā(this.edgeCopied, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  /**
   * An event fired whenever an edge has been copied.
   */
  public final void ċ(@Nonnull com.syvoto.yfiles.utils.W<vA<IEdge>> handler) {
    this.edgeCopied = com.syvoto.yfiles.utils.XA.ą(this.edgeCopied, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  /**
   * An event fired whenever a port has been copied.
   */
  private com.syvoto.yfiles.utils.W.A_2<vA<IPort>> portCopied;

  /**
   * An event fired whenever a port has been copied.
   */
  public final void ă(@Nonnull com.syvoto.yfiles.utils.W<vA<IPort>> handler) {
    this.portCopied = com.syvoto.yfiles.utils.XA.ā(this.portCopied, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  /**
   * An event fired whenever a port has been copied.
   */
  public final void Ď(@Nonnull com.syvoto.yfiles.utils.W<vA<IPort>> handler) {
    this.portCopied = com.syvoto.yfiles.utils.XA.ą(this.portCopied, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  /**
   * An event fired whenever a label has been copied.
   */
  private com.syvoto.yfiles.utils.W.A_2<vA<ILabel>> labelCopied;

  /**
   * An event fired whenever a label has been copied.
   */
  public final void ĉ(@Nonnull com.syvoto.yfiles.utils.W<vA<ILabel>> handler) {
    this.labelCopied = com.syvoto.yfiles.utils.XA.ā(this.labelCopied, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  /**
   * An event fired whenever a label has been copied.
   */
  public final void ā(@Nonnull com.syvoto.yfiles.utils.W<vA<ILabel>> handler) {
    this.labelCopied = com.syvoto.yfiles.utils.XA.ą(this.labelCopied, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  /**
   * An event fired whenever a graph has been copied.
   */
  private com.syvoto.yfiles.utils.W.A_2<vA<nB>> graphCopied;

  /**
   * An event fired whenever a graph has been copied.
   */
  public final void Ċ(@Nonnull com.syvoto.yfiles.utils.W<vA<nB>> handler) {
    this.graphCopied = com.syvoto.yfiles.utils.XA.ā(this.graphCopied, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  /**
   * An event fired whenever a graph has been copied.
   */
  public final void Ą(@Nonnull com.syvoto.yfiles.utils.W<vA<nB>> handler) {
    this.graphCopied = com.syvoto.yfiles.utils.XA.ą(this.graphCopied, com.syvoto.yfiles.utils.W.A_2.ā(handler));
  }

  protected void ā(@Nonnull INode node, @Nonnull INode newCopy) {
    if (this.nodeCopied != null)
      this.nodeCopied.ā(this, new vA<INode>(node, newCopy));
  }

  protected void ā(@Nonnull Y bend, @Nonnull Y newCopy) {
    if (this.bendCopied != null)
      this.bendCopied.ā(this, new vA<Y>(bend, newCopy));
  }

  protected void ā(@Nonnull IEdge edge, @Nonnull IEdge newCopy) {
    if (this.edgeCopied != null)
      this.edgeCopied.ā(this, new vA<IEdge>(edge, newCopy));
  }

  protected void ā(@Nonnull ILabel label, @Nonnull ILabel newCopy) {
    if (this.labelCopied != null)
      this.labelCopied.ā(this, new vA<ILabel>(label, newCopy));
  }

  protected void ā(@Nonnull IPort port, @Nonnull IPort newCopy) {
    if (this.portCopied != null)
      this.portCopied.ā(this, new vA<IPort>(port, newCopy));
  }

  protected void Ă(@Nonnull nB source, @Nonnull nB newCopy) {
    if (this.graphCopied != null)
      this.graphCopied.ā(this, new vA<nB>(source, newCopy));
  }

  static final com.syvoto.yfiles.utils.MethodId Ć = com.syvoto.yfiles.utils.MethodId.create("com.syvoto.yfiles.graph.GraphCopier.ExpandedPredicateHelper#Predicate(com.syvoto.yfiles.graph.INode)yWorks.Graph.INode");

  static Predicate<INode> ā(final ExpandedPredicateHelper def, final com.syvoto.yfiles.utils.MethodId implicitInstance) {
    return new Predicate<INode>() {
      @Override
      public boolean test(INode node) {
        if (implicitInstance == K.Ć) {
          return def.predicate(node);
        }
        // Only the registered MA token is accepted; any other instance throws
        // IllegalArgumentException.
        throw new IllegalArgumentException();
      }
    };
  }

  /**
   * The component types a copier distinguishes.
   */
  public static final class A_2 extends com.syvoto.yfiles.utils.C_2<A_2> {
    /**
     * Node styles.
     */
    public static final A_2 Ů = new A_2(0x1, "NODE_STYLE");

    /**
     * Edge styles.
     */
    public static final A_2 Ŭ = new A_2(0x2, "EDGE_STYLE");

    /**
     * Port styles.
     */
    public static final A_2 ű = new A_2(0x4, "PORT_STYLE");

    /**
     * Label styles.
     */
    public static final A_2 Ū = new A_2(0x8, "LABEL_STYLE");

    /**
     * Label model parameters.
     */
    public static final A_2 ŭ = new A_2(0x10, "LABEL_MODEL_PARAMETER");

    /**
     * Port location model parameters.
     */
    public static final A_2 ū = new A_2(0x20, "PORT_LOCATION_MODEL_PARAMETER");

    /**
     * The tags of nodes, edges, ports, bends and labels.
     */
    public static final A_2 Ų = new A_2(0x40, "TAGS");

    /**
     * The combination of all component types.
     */
    public static final A_2 ů = new A_2(0xFF, "ALL");

    private A_2(int id, String name) {
      super(id, name);
    }

    /**
     * Returns the types set both in this value and in <code>other</code>.
     */
    public final A_2 Ą(A_2 other) {
      return and(other);
    }

    /**
     * Returns the types not set in this value.
     */
    public final A_2 ă() {
      return inverse();
    }

    /**
     * Returns the bit pattern of this value.
     */
    public final int ā() {
      return ordinal();
    }

    
    private static final A_2[] Ű = new A_2[] { Ů, Ŭ, ű, Ū, ŭ, ū, Ų, ů };

    @Override
    protected final A_2[] getItems() {
      return Ű;
    }

    @Override
    protected final A_2 fromOrdinalImpl(int i) {
      return Ġ(i);
    }

    
    public static final A_2 Ġ(int ordinal) {
      switch (ordinal) {
        case 1: return Ů;
        case 2: return Ŭ;
        case 4: return ű;
        case 8: return Ū;
        case 16: return ŭ;
        case 32: return ū;
        case 64: return Ų;
        case 255: return ů;
      }
      // Values that are not single flags or 255 create a new unnamed instance, so combined values
      // never compare by identity with the constants.
      return new A_2(ordinal, null);
    }

    
    public static final A_2 Đ(String name) {
      for (A_2 o : Ű) {
        if (o.toString().compareToIgnoreCase(name) == 0) {
          return o;
        }
      }
      // Returns null when no constant matches; the name match ignores case.
      return null;
    }

    
    public int Ħ() {
      return this.ā();
    }
  }
}
