/*
 * Builds a graph from collections of node and edge data items, and later brings that graph back in
 * line with changed data. The sources registered through the factory methods are replayed by
 * build, which fills id-keyed maps of the created elements and their data items. They are also
 * replayed by update, which marks every id it reaches and then deletes the elements whose ids went
 * unmarked. The sources reach back into this builder through a dispatcher set up in the
 * constructor, whose callbacks, keyed by MethodId, call the private register, update and remove
 * methods. Two reverse lookups are built on first query and kept in step afterwards, and listeners
 * are told of each created, updated or removed element or label.
 */
package com.syvoto.yfiles.graph.A;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.PA;
import com.syvoto.yfiles.graph.QA;
import com.syvoto.yfiles.graph.f;
import com.syvoto.yfiles.graph.k;
import com.syvoto.yfiles.graph.nB;
import com.syvoto.yfiles.graph.s;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.XA;
import com.syvoto.yfiles.utils.g;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.w;
import com.syvoto.yfiles.utils.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class GraphBuilder {
   /**
    * Current node for each id, and the record of which ids are live: registerNode writes it, build
    * empties it and deleteNode prunes it.
    */
   private final Map<Object,INode> nodesById;
   private final Map<Object,IEdge> edgesById;
   /**
    * Reverse index from node to data item. It stays null until getNodeDataItem first needs it, and
    * build resets it to null. The register, update and delete methods keep it in step only while
    * it is non-null.
    */
   private Map<INode,Object> dataItemsByNode;
   private Map<IEdge,Object> dataItemsByEdge;
   /**
    * Ids reached during the current update pass; removeStaleNodes treats any node id missing here
    * as stale, updatedEdgeIds plays the same role for removeStaleEdges, and clearUpdatedIds
    * empties both at the end of update.
    */
   private final HashSet<Object> updatedNodeIds;
   private final HashSet<Object> updatedEdgeIds;
   /**
    * Data item for each node id, keyed like nodesById; the lazy reverse indexes are rebuilt from
    * this map together with nodesById, and edgeDataItems does the same for edges.
    */
   private final Map<Object,Object> nodeDataItems;
   private final Map<Object,Object> edgeDataItems;
   /**
    * Reverse index from data item to node, built on first getNodeByDataItem call and reset to null
    * by build.
    */
   private Map<Object,INode> nodesByDataItem;
   private Map<Object,IEdge> edgesByDataItem;
   /**
    * Registered sources in insertion order, which is the order in which build and update replay
    * them.
    */
   private final ArrayList<B_2> nodeSources;
   private final ArrayList<S> edgeSources;
   private final nB graph;
   /**
    * Set only when build runs to its end; while it is false, update calls build instead of
    * syncing.
    */
   private boolean built;
   private final e delayedCreation;
   /**
    * Holds this builder, its graph and one callback per MethodId below; every source receives it
    * in build and update.
    */
   private final a<GraphBuilder> dispatcher;

   /**
    * Keys for the dispatcher callbacks. Each factory below compares its key by reference on every
    * call and runs the matching builder method. A key the factory does not handle makes that
    * callback throw IllegalArgumentException.
    */
   static final MethodId GET_NODE_CALLBACK =MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#GetNodeCallback(java.lang.Object)objectyWorks.Graph.INode");

   static final MethodId GET_EDGE_CALLBACK =MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#GetEdgeCallback(java.lang.Object)objectyWorks.Graph.IEdge");

   static final MethodId NODE_ID_UPDATED =MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#NodeIdWasUpdated(java.lang.Object)objectbool");

   static final MethodId EDGE_ID_UPDATED =MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#EdgeIdWasUpdated(java.lang.Object)objectbool");

   static final MethodId EDGE_CREATED_CALLBACK =MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#EdgeCreatedCallback(java.lang.Object,com.syvoto.yfiles.graph.IEdge,java.lang.Object)objectyWorks.Graph.IEdgeobject");

   static final MethodId EDGE_UPDATED_CALLBACK =MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#EdgeUpdatedCallback(java.lang.Object,com.syvoto.yfiles.graph.IEdge,java.lang.Object)objectyWorks.Graph.IEdgeobject");

   static final MethodId EDGE_REMOVED_CALLBACK =MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#EdgeRemovedCallback(java.lang.Object,com.syvoto.yfiles.graph.IEdge,java.lang.Object)objectyWorks.Graph.IEdgeobject");

   static final MethodId UPDATE_GRAPH_EDGE_CREATED_CALLBACK =MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#UpdateGraphEdgeCreatedCallback(java.lang.Object,com.syvoto.yfiles.graph.IEdge,java.lang.Object)objectyWorks.Graph.IEdgeobject");

   static final MethodId SCHEDULE_DELAYED_CREATION =MethodId.create("com.syvoto.yfiles.graph.builder.DelayedCreationHelper#ScheduleDelayedCreation(java.lang.Object,java.lang.Object,java.util.function.Consumer)objectobjectSystem.Action<yWorks.Graph.INode>");

   static final MethodId ON_LABEL_ADDED =MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#OnLabelAdded(com.syvoto.yfiles.graph.ILabel,java.lang.Object)yWorks.Graph.ILabelobject");

   static final MethodId ON_LABEL_UPDATED =MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#OnLabelUpdated(com.syvoto.yfiles.graph.ILabel,java.lang.Object)yWorks.Graph.ILabelobject");

   static final MethodId ON_LABEL_REMOVED =MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#OnLabelRemoved(com.syvoto.yfiles.graph.ILabel,java.lang.Object)yWorks.Graph.ILabelobject");

   static final MethodId NODE_CREATED_CALLBACK =MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#NodeCreatedCallback(java.lang.Object,com.syvoto.yfiles.graph.INode,java.lang.Object)objectyWorks.Graph.INodeobject");

   static final MethodId UPDATE_GRAPH_NODE_CREATED_CALLBACK =MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#UpdateGraphNodeCreatedCallback(java.lang.Object,com.syvoto.yfiles.graph.INode,java.lang.Object)objectyWorks.Graph.INodeobject");

   static final MethodId NODE_UPDATED_CALLBACK =MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#NodeUpdatedCallback(java.lang.Object,com.syvoto.yfiles.graph.INode,java.lang.Object)objectyWorks.Graph.INodeobject");

   /**
    * Listener chains stay null until the first listener is added, and each fire method checks for
    * null and does nothing then.
    */
   private com.syvoto.yfiles.utils.W.A_2<com.syvoto.yfiles.graph.A.U<INode,Object>> nodeCreatedListeners;

   private com.syvoto.yfiles.utils.W.A_2<com.syvoto.yfiles.graph.A.U<INode,Object>> nodeUpdatedListeners;

   private com.syvoto.yfiles.utils.W.A_2<com.syvoto.yfiles.graph.A.U<INode,Object>> nodeRemovedListeners;

   private com.syvoto.yfiles.utils.W.A_2<com.syvoto.yfiles.graph.A.U<IEdge,Object>> edgeCreatedListeners;

   private com.syvoto.yfiles.utils.W.A_2<com.syvoto.yfiles.graph.A.U<IEdge,Object>> edgeUpdatedListeners;

   private com.syvoto.yfiles.utils.W.A_2<com.syvoto.yfiles.graph.A.U<IEdge,Object>> edgeRemovedListeners;

   private com.syvoto.yfiles.utils.W.A_2<com.syvoto.yfiles.graph.A.U<com.syvoto.yfiles.graph.ILabel,Object>> labelAddedListeners;

   private com.syvoto.yfiles.utils.W.A_2<com.syvoto.yfiles.graph.A.U<com.syvoto.yfiles.graph.ILabel,Object>> labelUpdatedListeners;

   private com.syvoto.yfiles.utils.W.A_2<com.syvoto.yfiles.graph.A.U<com.syvoto.yfiles.graph.ILabel,Object>> labelRemovedListeners;

   /**
    * Wraps getNodeForCallback as a Function for the dispatcher; the key is checked on each apply,
    * so a Function made with any key other than GET_NODE_CALLBACK throws on every call.
    */
   static Function<Object,INode> nodeCallback(final GraphBuilder builder,final MethodId method)
   {
      return new Function<Object, com.syvoto.yfiles.graph.INode>() {
        @Override
        public INode apply(Object newValue) {
          try {
            if (method == GraphBuilder.GET_NODE_CALLBACK) {
              return builder.getNodeForCallback(newValue);
            }
          } catch (IllegalArgumentException e) {
            throw e;
          }
          throw new IllegalArgumentException();
        }
      };
   }

   /**
    * Edge counterpart of nodeCallback, routing to getEdgeForCallback only for GET_EDGE_CALLBACK.
    */
   static Function<Object,IEdge> edgeCallback(final GraphBuilder builder,final MethodId method)
   {
      return new Function<Object, com.syvoto.yfiles.graph.IEdge>() {
        @Override
        public IEdge apply(Object newValue) {
          try {
            if (method == GraphBuilder.GET_EDGE_CALLBACK) {
              return builder.getEdgeForCallback(newValue);
            }
          } catch (IllegalArgumentException e) {
            throw e;
          }
          throw new IllegalArgumentException();
        }
      };
   }

   /**
    * One factory serves both visited-id questions: the key decides whether updatedEdgeIds or
    * updatedNodeIds is asked, and the answer is boxed to Boolean.
    */
   static Function<Object,Boolean> idUpdatedCallback(final GraphBuilder builder,final MethodId method)
   {
      return new Function<Object, Boolean>() {
        @Override
        public Boolean apply(Object newValue) {
          try {
            if (method == GraphBuilder.EDGE_ID_UPDATED) {
              return ((Boolean)(builder.isEdgeIdUpdated(newValue)));
            }
          } catch (IllegalArgumentException e) {
            throw e;
          }
          try {
            if (method == GraphBuilder.NODE_ID_UPDATED) {
              return ((Boolean)(builder.isNodeIdUpdated(newValue)));
            }
          } catch (IllegalArgumentException e) {
            throw e;
          }
          throw new IllegalArgumentException();
        }
      };
   }

   /**
    * Edge data callbacks route by key to one of four builder methods; for example,
    * EDGE_CREATED_CALLBACK reaches registerEdge, while EDGE_REMOVED_CALLBACK reaches
    * removeEdgeCallback, which ignores the data item argument.
    */
   static k<Object,IEdge,Object> edgeDataCallbacks(final GraphBuilder builder,final MethodId method)
   {
      return new k<Object,IEdge,Object>() {
        @Override
        public void ā(Object id, IEdge edge, Object dataItem) {
          try {
            if (method == GraphBuilder.UPDATE_GRAPH_EDGE_CREATED_CALLBACK) {
              {
                builder.registerUpdatedEdge(id, edge, dataItem);
                return;
              }
            }
          } catch (IllegalArgumentException e) {
            throw e;
          }
          try {
            if (method == GraphBuilder.EDGE_REMOVED_CALLBACK) {
              {
                builder.removeEdgeCallback(id, edge, dataItem);
                return;
              }
            }
          } catch (IllegalArgumentException e) {
            throw e;
          }
          try {
            if (method == GraphBuilder.EDGE_UPDATED_CALLBACK) {
              {
                builder.updateEdge(id, edge, dataItem);
                return;
              }
            }
          } catch (IllegalArgumentException e) {
            throw e;
          }
          try {
            if (method == GraphBuilder.EDGE_CREATED_CALLBACK) {
              {
                builder.registerEdge(id, edge, dataItem);
                return;
              }
            }
          } catch (IllegalArgumentException e) {
            throw e;
          }
          throw new IllegalArgumentException();
        }
      };
   }

   /**
    * Holds the delayedCreation object rather than the builder and passes its three arguments
    * unchanged to helper.ā when built with SCHEDULE_DELAYED_CREATION.
    */
   static k<Object,Object,Consumer<INode>> delayedCreationCallback(final e helper,final MethodId method)
   {
      return new k<Object,Object,Consumer<INode>>() {
        @Override
        public void ā(Object param0, Object param1, Consumer<INode> param2) {
          try {
            if (method == GraphBuilder.SCHEDULE_DELAYED_CREATION) {
              {
                helper.ā(param0, param1, param2);
                return;
              }
            }
          } catch (IllegalArgumentException e) {
            throw e;
          }
          throw new IllegalArgumentException();
        }
      };
   }

   /**
    * Label callbacks only raise events; adding, updating or removing a label leaves every map of
    * this builder untouched.
    */
   static BiConsumer<com.syvoto.yfiles.graph.ILabel,Object> labelCallbacks(final GraphBuilder builder,final MethodId method)
   {
      return new BiConsumer<com.syvoto.yfiles.graph.ILabel, Object>() {
        @Override
        public void accept(com.syvoto.yfiles.graph.ILabel label, Object dataItem) {
          try {
            if (method == GraphBuilder.ON_LABEL_REMOVED) {
              {
                builder.fireLabelRemoved(label, dataItem);
                return;
              }
            }
          } catch (IllegalArgumentException e) {
            throw e;
          }
          try {
            if (method == GraphBuilder.ON_LABEL_UPDATED) {
              {
                builder.fireLabelUpdated(label, dataItem);
                return;
              }
            }
          } catch (IllegalArgumentException e) {
            throw e;
          }
          try {
            if (method == GraphBuilder.ON_LABEL_ADDED) {
              {
                builder.fireLabelAdded(label, dataItem);
                return;
              }
            }
          } catch (IllegalArgumentException e) {
            throw e;
          }
          throw new IllegalArgumentException();
        }
      };
   }

   /**
    * A null target makes the other constructor create the graph itself.
    */
   public GraphBuilder() {
      this(((nB)(null)));
   }

   public GraphBuilder(@Nullable final nB targetGraph) {
      int guard = b.Ą;
      nodesById = new HashMap<>();
      edgesById = new HashMap<>();
      updatedNodeIds = new HashSet<>();
      updatedEdgeIds = new HashSet<>();
      nodeDataItems = new HashMap<>();
      edgeDataItems = new HashMap<>();
      nodeSources = new ArrayList<>();
      edgeSources = new ArrayList<>();
      delayedCreation = new e();
      {
         // With a null targetGraph a new f instance becomes the graph, so graph is set in every
         // case and getGraph returns non-null.
         this.graph = targetGraph != null ? targetGraph : new f();
         // The dispatcher is filled completely here, before any source can run, because build and
         // update pass the same instance to every source and its callbacks call back into this
         // builder.
         a callbacks = new a<>();
         callbacks.ā(this);
         callbacks.ā(this.getGraph());
         callbacks.ā(GraphBuilder.nodeCallback(this, GraphBuilder.GET_NODE_CALLBACK));
         callbacks.Ă(GraphBuilder.edgeCallback(this, GraphBuilder.GET_EDGE_CALLBACK));
         callbacks.Ą(GraphBuilder.idUpdatedCallback(this, GraphBuilder.NODE_ID_UPDATED));
         callbacks.ă(GraphBuilder.idUpdatedCallback(this, GraphBuilder.EDGE_ID_UPDATED));
         callbacks.ă(GraphBuilder.<IEdge>edgeDataCallbacks(this, GraphBuilder.EDGE_CREATED_CALLBACK));
         callbacks.Ă(GraphBuilder.<IEdge>edgeDataCallbacks(this, GraphBuilder.EDGE_UPDATED_CALLBACK));
         callbacks.Ą(GraphBuilder.<IEdge>edgeDataCallbacks(this, GraphBuilder.EDGE_REMOVED_CALLBACK));
         callbacks.ą(GraphBuilder.<IEdge>edgeDataCallbacks(this, GraphBuilder.UPDATE_GRAPH_EDGE_CREATED_CALLBACK));
         callbacks.ā(GraphBuilder.delayedCreationCallback(this.delayedCreation, GraphBuilder.SCHEDULE_DELAYED_CREATION));
         callbacks.ă(GraphBuilder.labelCallbacks(this, GraphBuilder.ON_LABEL_ADDED));
         callbacks.Ă(GraphBuilder.labelCallbacks(this, GraphBuilder.ON_LABEL_UPDATED));
         callbacks.ā(GraphBuilder.labelCallbacks(this, GraphBuilder.ON_LABEL_REMOVED));
         this.dispatcher = callbacks;
      }
      if (guard != 0) {
         int counter = y.A.E.ĉ;
         counter++;
         y.A.E.ĉ = counter;
      }
   }

   @Nonnull
   public final nB getGraph() {
      return graph;
   }

   /**
    * Same as the two-argument form with no id provider.
    */
   @Nonnull
   public final <TDataItem extends Object> b<TDataItem> nodeSource(@Nonnull final Iterable<TDataItem> dataItems) {
      return this.nodeSource(dataItems, ((com.syvoto.yfiles.graph.A.T<TDataItem>)(null)));
   }

   @Nonnull
   public final <TDataItem extends Object> b<TDataItem> nodeSource(@Nonnull final Iterable<TDataItem> dataItems,@Nullable final com.syvoto.yfiles.graph.A.T<TDataItem> idProvider) {
      Y creator = new Y<TDataItem>();
      creator.setDefaults(new C_2(new Supplier<QA>() {
      @Override
      public QA get() {
        return GraphBuilder.this.getGraph().ӹ();
      }
      }));
      final b<TDataItem> source = new b<TDataItem>(creator, idProvider);
      this.addNodeSource(dataItems, source);
      return source;
   }

   @Nonnull
   public final <TDataItem extends Object> b<TDataItem> filteredNodeSource(@Nonnull final Iterable<TDataItem> dataItems) {
      return this.filteredNodeSource(dataItems, ((com.syvoto.yfiles.graph.A.T<TDataItem>)(null)));
   }

   /**
    * Differs from nodeSource in taking its defaults from graph.Ӫ() and in setting a group
    * predicate that accepts every data item.
    */
   @Nonnull
   public final <TDataItem extends Object> b<TDataItem> filteredNodeSource(@Nonnull final Iterable<TDataItem> dataItems,@Nullable final com.syvoto.yfiles.graph.A.T<TDataItem> idProvider) {
      Y creator = new Y<TDataItem>();
      final Supplier<QA> layoutQuerySupplier = new Supplier<QA>() {
      @Override
      public QA get() {
        return GraphBuilder.this.getGraph().Ӫ();
      }
      };
      ((Y<TDataItem>)(creator)).setDefaults(new C_2(layoutQuerySupplier));
      creator.setGroupPredicate(new Predicate<TDataItem>() {
      @Override
      public boolean test(TDataItem dataItem) {
        return true;
      }
      });
      final b<TDataItem> source = new b<TDataItem>(((Y<TDataItem>)(creator)), idProvider);
      this.addNodeSource(dataItems, source);
      return source;
   }

   /**
    * Only appends, with no duplicate check: the same source added twice is replayed twice on each
    * build or update.
    */
   public final <TDataItem extends Object> void addNodeSource(@Nonnull final Iterable<TDataItem> dataItems,@Nonnull final b<TDataItem> source) {
      this.nodeSources.add(new F(dataItems, source));
   }

   /**
    * Finds the wrapper holding this exact source instance, comparing by reference rather than
    * equals, and stores the new iterable in it. Nothing is rebuilt here; the change takes effect
    * on the next build or update.
    */
   public final <TDataItem extends Object> void setNodeSource(@Nonnull final b<TDataItem> source,@Nonnull final Iterable<TDataItem> dataItems) {
      F existing = (F) x.č(nodeSources, new Function<B_2,Boolean>() {
      @Override
      public Boolean apply(B_2 source2) {
        if (!(source2 instanceof F)) {
          return false;
        }
        return ((F) source2).Ă == source;
      }
      });
      // A source with no matching wrapper, such as one created by another GraphBuilder, is
      // rejected rather than added.
      if (existing == null) {
        throw ExceptionHelper.createIllegalArgumentException("nodesSource not part of this GraphBuilder", "nodesSource");
      }
      existing.ā = dataItems;
   }

   @Nonnull
   public final <TDataItem extends Object> H<TDataItem> edgeSource(@Nonnull final Iterable<TDataItem> dataItems,@Nonnull final Function<TDataItem,Object> sourceIdProvider,@Nonnull final Function<TDataItem,Object> targetIdProvider) {
      return this.edgeSource(dataItems, sourceIdProvider, targetIdProvider, ((com.syvoto.yfiles.graph.A.T<TDataItem>)(null)));
   }

   /**
    * Edge counterpart of nodeSource: the creator's defaults come from graph.ӵ(), and both end-id
    * providers are stored with the source next to the optional edge id provider.
    */
   @Nonnull
   public final <TDataItem extends Object> H<TDataItem> edgeSource(@Nonnull final Iterable<TDataItem> dataItems,@Nonnull final Function<TDataItem,Object> sourceIdProvider,@Nonnull final Function<TDataItem,Object> targetIdProvider,@Nullable final com.syvoto.yfiles.graph.A.T<TDataItem> idProvider) {
      d creator = new d<TDataItem>();
      final Supplier<s> layoutQuerySupplier = new Supplier<s>() {
      @Override
      public s get() {
        return GraphBuilder.this.getGraph().ӵ();
      }
      };
      ((d<TDataItem>)(creator)).ā(new com.syvoto.yfiles.graph.A.R(layoutQuerySupplier));
      final H<TDataItem> source = new H<TDataItem>(((d<TDataItem>)(creator)), sourceIdProvider, targetIdProvider, idProvider);
      this.addEdgeSource(dataItems, source);
      return source;
   }

   /**
    * Appends without a duplicate check, like addNodeSource.
    */
   public final <TDataItem extends Object> void addEdgeSource(@Nonnull final Iterable<TDataItem> dataItems,@Nonnull final H<TDataItem> source) {
      this.edgeSources.add(new E(dataItems, source));
   }

   /**
    * Matches by source instance like setNodeSource and only swaps the iterable used by the next
    * build or update.
    */
   public final <TDataItem extends Object> void setEdgeSource(@Nonnull final H<TDataItem> source,@Nonnull final Iterable<TDataItem> dataItems) {
      E existing = (E) x.č(edgeSources, new Function<S,Boolean>() {
      @Override
      public Boolean apply(S source2) {
        if (!(source2 instanceof E)) {
          return false;
        }
        return ((E) source2).ā == source;
      }
      });
      if (existing == null) {
        throw ExceptionHelper.createIllegalArgumentException("edgesSource not part of this GraphBuilder", "edgesSource");
      }
      existing.Ă = dataItems;
   }

   /**
    * Starts from empty bookkeeping rather than merging. Node maps and both node reverse indexes
    * are dropped before any node source runs, and the edge maps only after all node sources and
    * the delayed-creation steps, so every node id is registered before edges are made. This method
    * itself removes nothing from the graph; only the maps that track elements are cleared.
    */
   @Nonnull
   public nB build() {
      int guard = b.Ą;
      nodesById.clear();
      nodeDataItems.clear();
      this.dataItemsByNode = null;
      this.nodesByDataItem = null;
      // delayedCreation.Ă() runs before the node sources and ă then ā after all of them; in
      // between, registerNode hands each new node to delayedCreation.ā.
      delayedCreation.Ă();
      for (B_2 source : nodeSources) {
        {
          // NODE_CREATED_CALLBACK routes each node a source creates to registerNode, which fills
          // nodesById and nodeDataItems.
          source.ā(this.dispatcher, GraphBuilder.nodeDataCallbacks(this, GraphBuilder.NODE_CREATED_CALLBACK));
          if ((guard) != 0) {
            break;
          }
        }
      }
      if ((guard) == 0 || nodeSources.isEmpty()) {
        {
          delayedCreation.ă();
          delayedCreation.ā();
          edgesById.clear();
          edgeDataItems.clear();
          this.dataItemsByEdge = null;
          this.edgesByDataItem = null;
        }
      }
      for (S source : edgeSources) {
        {
          // Edge sources receive only the dispatcher; edges reach registerEdge through the
          // EDGE_CREATED_CALLBACK it holds.
          source.Ă(this.dispatcher);
          if ((guard) != 0) {
            break;
          }
        }
      }
      if ((guard) == 0 || edgeSources.isEmpty()) {
        {
          // dispatcher.ć() runs once after all sources, and built is then set so that later update
          // calls take the incremental path.
          this.dispatcher.ć();
          this.built = true;
        }
      }
      return this.graph;
   }

   /**
    * Node data callbacks: NODE_CREATED_CALLBACK goes to registerNode in build, while
    * UPDATE_GRAPH_NODE_CREATED_CALLBACK and NODE_UPDATED_CALLBACK go to registerUpdatedNode and
    * updateNode in update.
    */
   static k<Object,INode,Object> nodeDataCallbacks(final GraphBuilder builder,final MethodId method)
   {
      return new k<Object,INode,Object>() {
        @Override
        public void ā(Object id, INode node, Object dataItem) {
          try {
            if (method == GraphBuilder.NODE_UPDATED_CALLBACK) {
              {
                builder.updateNode(id, node, dataItem);
                return;
              }
            }
          } catch (IllegalArgumentException e) {
            throw e;
          }
          try {
            if (method == GraphBuilder.UPDATE_GRAPH_NODE_CREATED_CALLBACK) {
              {
                builder.registerUpdatedNode(id, node, dataItem);
                return;
              }
            }
          } catch (IllegalArgumentException e) {
            throw e;
          }
          try {
            if (method == GraphBuilder.NODE_CREATED_CALLBACK) {
              {
                builder.registerNode(id, node, dataItem);
                return;
              }
            }
          } catch (IllegalArgumentException e) {
            throw e;
          }
          throw new IllegalArgumentException();
        }
      };
   }

   /**
    * Every id a source still yields is marked, whether its element is new or already existed, and
    * whatever stays unmarked is deleted. For example, after a build with node ids 1, 2 and 3, an
    * update whose data yields only 1 and 3 marks those two. removeStaleNodes then drops id 2, and
    * notifyNodesRemoved later takes its node out of the graph and reports it.
    */
   public void update() {
      int guard = b.Ą;
      // The first call goes through build, so update never syncs against maps that were never
      // filled.
      if (!built) {
        this.build();
        return;
      }
      // re-run all node sources; the visited ids are recorded so that stale items can be removed afterwards
      delayedCreation.Ă();
      for (B_2 nodesSource : nodeSources) {
        {
          // Ids the source treats as new go to registerUpdatedNode, ids it already knows go to
          // updateNode; both mark the id.
          nodesSource.ā(this.dispatcher, GraphBuilder.nodeDataCallbacks(this, GraphBuilder.UPDATE_GRAPH_NODE_CREATED_CALLBACK), 
                  GraphBuilder.nodeDataCallbacks(this, GraphBuilder.NODE_UPDATED_CALLBACK));
          if ((guard) != 0) {
            break;
          }
        }
      }
      if ((guard) == 0 || nodeSources.isEmpty()) {
        {
          delayedCreation.ă();
          delayedCreation.ā();
        }
      }
      // remove all stale nodes
      Iterable<G<INode,Object>> removedNodesAndData = this.removeStaleNodes();
      // update edges
      for (S source : edgeSources) {
        {
          // Edge sources are driven through ā here, where build uses Ă.
          source.ā(this.dispatcher);
          if ((guard) != 0) {
            return;
          }
        }
      }
      // remove all stale edges
      // removeStaleEdges needs to be executed AFTER updateEdge calls.
      this.removeStaleEdges();
      // Stale nodes leave the graph and are reported only after stale edges have been removed and
      // reported.
      this.notifyNodesRemoved(removedNodesAndData);
      // Emptying the visited sets makes each update begin with no id marked, so a mark from one
      // pass never keeps an element alive in the next.
      clearUpdatedIds();
      dispatcher.ć();
   }

   /**
    * Reads nodesById only and returns null for an id that is not registered.
    */
   @Nullable
   public <TId extends Object> INode getNode(@Nonnull final TId id) {
      w<INode> tmp = new w<INode>();
      return (g.ā(this.nodesById, id, tmp)) ? tmp.ą : null;
   }

   /**
    * The first call builds nodesByDataItem from nodeDataItems, keeping only ids still present in
    * nodesById, and later calls reuse it. If two ids share one data item, the index keeps
    * whichever node the HashMap iteration visits last. For example, with {1:"a", 2:"b"} and only
    * id 1 in nodesById, the index is {"a":n1}, and a query for "b" returns null.
    */
   @Nullable
   public <TDataItem extends Object> INode getNodeByDataItem(@Nonnull final TDataItem dataItem) {
      int guard = b.Ą;
      w<INode> tmp = new w<INode>();
      if (nodesByDataItem == null) {
        {
          nodesByDataItem = new HashMap<Object,INode>();
          for (Iterator<Map.Entry<Object,Object>> it = nodeDataItems.entrySet().iterator(); it.hasNext();) {
            {
              Map.Entry<Object,Object> pair = it.next();
              Object id = pair.getKey();
              Object itemData = pair.getValue();
              boolean result = g.ā(this.nodesById, id, tmp);
              if ((guard) != 0) {
                return (result) ? tmp.ą : null;
              }
              if (result) {
                {
                  nodesByDataItem.put(itemData, tmp.ą);
                }
              }
              if ((guard) == 0) {
                continue;
              }
              break;
            }
          }
        }
      }
      return (g.ā(nodesByDataItem, dataItem, tmp)) ? tmp.ą : null;
   }

   /**
    * Builds dataItemsByNode lazily from nodeDataItems and nodesById, so the first call costs one
    * pass over all registered nodes. A node this builder did not register, for instance one added
    * to the graph directly, yields null.
    */
   @Nullable
   public Object getNodeDataItem(@Nonnull final INode node) {
      int guard = b.Ą;
      if (dataItemsByNode == null) {
        {
          dataItemsByNode = new HashMap<INode,Object>();
          for (Iterator<Map.Entry<Object,Object>> it = nodeDataItems.entrySet().iterator(); it.hasNext();) {
            {
              Map.Entry<Object,Object> pair = it.next();
              Object id = pair.getKey();
              Object dataItem = pair.getValue();
              final w tmp = new w<>();
              if ((guard) != 0) {
                return (g.ā(this.dataItemsByNode, node, tmp)) ? tmp.ą : null;
              }
              if (g.ā(this.nodesById, id, tmp)) {
                {
                  dataItemsByNode.put((INode) tmp.ą, dataItem);
                }
              }
              if ((guard) == 0) {
                continue;
              }
              break;
            }
          }
        }
      }
      final w<Object> tmp = new w<Object>();
      return (g.ā(this.dataItemsByNode, node, tmp)) ? tmp.ą : null;
   }

   /**
    * Reads edgesById only and returns null for an id that is not registered.
    */
   @Nullable
   public <TId extends Object> IEdge getEdge(@Nonnull final TId id) {
      w<IEdge> tmp = new w<IEdge>();
      return (g.ā(this.edgesById, id, tmp)) ? tmp.ą : null;
   }

   /**
    * Edge form of getNodeByDataItem, with the same lazy build and the same last-visited-wins rule
    * for shared data items.
    */
   @Nullable
   public <TDataItem extends Object> IEdge getEdgeByDataItem(@Nonnull final TDataItem dataItem) {
      int guard = b.Ą;
      w<IEdge> tmp = new w<IEdge>();
      if (edgesByDataItem == null) {
        {
          edgesByDataItem = new HashMap<Object,IEdge>();
          for (Iterator<Map.Entry<Object,Object>> it = edgeDataItems.entrySet().iterator(); it.hasNext();) {
            {
              Map.Entry<Object,Object> pair = it.next();
              Object id = pair.getKey();
              Object itemData = pair.getValue();
              boolean result = g.ā(this.edgesById, id, tmp);
              if ((guard) != 0) {
                return (result) ? tmp.ą : null;
              }
              if (result) {
                {
                  edgesByDataItem.put(itemData, tmp.ą);
                }
              }
              if ((guard) == 0) {
                continue;
              }
              break;
            }
          }
        }
      }
      return (g.ā(edgesByDataItem, dataItem, tmp)) ? tmp.ą : null;
   }

   /**
    * Edge form of getNodeDataItem; returns null for an edge this builder did not register.
    */
   @Nullable
   public Object getEdgeDataItem(@Nonnull final IEdge edge) {
      int guard = b.Ą;
      if (dataItemsByEdge == null) {
        {
          dataItemsByEdge = new HashMap<IEdge,Object>();
          for (Iterator<Map.Entry<Object,Object>> it = edgeDataItems.entrySet().iterator(); it.hasNext();) {
            {
              Map.Entry<Object,Object> pair = it.next();
              Object id = pair.getKey();
              Object dataItem = pair.getValue();
              final w tmp = new w<>();
              if ((guard) != 0) {
                return (g.ā(this.dataItemsByEdge, edge, tmp)) ? tmp.ą : null;
              }
              if (g.ā(this.edgesById, id, tmp)) {
                {
                  dataItemsByEdge.put((IEdge) tmp.ą, dataItem);
                }
              }
              if ((guard) == 0) {
                continue;
              }
              break;
            }
          }
        }
      }
      final w<Object> tmp = new w<Object>();
      return (g.ā(this.dataItemsByEdge, edge, tmp)) ? tmp.ą : null;
   }

   /**
    * Records id to edge and id to data item; a repeated id overwrites both and leaves the earlier
    * edge untracked. The reverse indexes are written only if already built, since a null index is
    * rebuilt in full on its next query.
    */
   private void registerEdge(final Object id,@Nonnull final IEdge edge,final Object dataItem) {
      edgesById.put(id, edge);
      edgeDataItems.put(id, dataItem);
      if (dataItemsByEdge != null) {
        dataItemsByEdge.put(edge, dataItem);
      }
      if (edgesByDataItem != null) {
        edgesByDataItem.put(dataItem, edge);
      }
      fireEdgeCreated(edge, dataItem);
   }

   /**
    * Used for edges created during update: the id is marked before registering, so
    * removeStaleEdges keeps the new edge.
    */
   private void registerUpdatedEdge(final Object id,@Nonnull final IEdge edge,final Object dataItem) {
      updatedEdgeIds.add(id);
      registerEdge(id, edge, dataItem);
   }

   /**
    * For an edge kept by update: marks its id, swaps in the new data item and fires an updated
    * event, without touching the edge itself. The old data item is known only when dataItemsByEdge
    * is built, and only then is it removed from edgesByDataItem.
    */
   private void updateEdge(final Object id,@Nonnull final IEdge edge,final Object dataItem) {
      // mark the id as visited
      updatedEdgeIds.add(id);
      edgeDataItems.put(id, dataItem);
      Object oldDataItem = null;
      if (dataItemsByEdge != null) {
        oldDataItem = dataItemsByEdge.get(edge);
        dataItemsByEdge.put(edge, dataItem);
      }
      if (edgesByDataItem != null) {
        if (oldDataItem != null) {
          edgesByDataItem.remove(oldDataItem);
        }
        edgesByDataItem.put(dataItem, edge);
      }
      fireEdgeUpdated(edge, dataItem);
   }

   /**
    * Answers the dispatcher's node lookup by id. If graph.ċ rejects the stored node, its entries
    * are purged, a removed event is fired and null is returned, the same answer as for an id that
    * was never registered.
    */
   private INode getNodeForCallback(final Object id) {
      w<INode> entryValue = new w<INode>();
      if (g.ā(this.nodesById, id, entryValue)) {
        {
          if (graph.ċ((PA) entryValue.ą)) {
            return entryValue.ą;
          }
          // has been removed, continue creating a node
          Object data = deleteNode(id, entryValue.ą);
          // the node has been removed, so notify about this...
          fireNodeRemoved(entryValue.ą, data);
        }
      }
      return null;
   }

   /**
    * Removes the id and the node from all four maps together and returns the stored data item, or
    * null if none was stored. It neither changes the graph nor fires events; callers do both.
    */
   private Object deleteNode(final Object id,final INode node) {
      nodesById.remove(id);
      forgetNodeData(node);
      Object nodeData = nodeDataItems.get(id);
      nodeDataItems.remove(id);
      forgetNodeDataItem(nodeData);
      return nodeData;
   }

   private void forgetNodeData(final INode node) {
      // a node has been deleted
      if (dataItemsByNode != null) {
        dataItemsByNode.remove(node);
      }
   }

   private void forgetNodeDataItem(final Object nodeData) {
      if (nodesByDataItem != null) {
        nodesByDataItem.remove(nodeData);
      }
   }

   /**
    * Answer for NODE_ID_UPDATED: whether the id was reached in the current update pass. Outside
    * update the set is empty, so the answer is false.
    */
   private boolean isNodeIdUpdated(final Object id) {
      return updatedNodeIds.contains(id);
   }

   private boolean isEdgeIdUpdated(final Object id) {
      return updatedEdgeIds.contains(id);
   }

   /**
    * Same bookkeeping as registerEdge, followed by the created event and then the hand-off to
    * delayedCreation.
    */
   private void registerNode(final Object id,@Nonnull final INode node,final Object dataItem) {
      nodesById.put(id, node);
      nodeDataItems.put(id, dataItem);
      if (dataItemsByNode != null) {
        dataItemsByNode.put(node, dataItem);
      }
      if (nodesByDataItem != null) {
        nodesByDataItem.put(dataItem, node);
      }
      fireNodeCreated(node, dataItem);
      // Runs after fireNodeCreated, so listeners see the node before delayedCreation.ā receives it
      // with its id.
      delayedCreation.ā(id, node);
   }

   /**
    * Node form of registerUpdatedNode's edge twin: marks the id first so removeStaleNodes keeps
    * the new node.
    */
   private void registerUpdatedNode(final Object id,@Nonnull final INode node,final Object dataItem) {
      updatedNodeIds.add(id);
      registerNode(id, node, dataItem);
   }

   /**
    * For a node kept by update: marks the id, stores the new data item and fires an updated event.
    * As with edges, the old item is removed from nodesByDataItem only when dataItemsByNode is
    * built.
    */
   private void updateNode(final Object id,@Nonnull final INode node,final Object dataItem) {
      // mark the id as visited
      updatedNodeIds.add(id);
      nodeDataItems.put(id, dataItem);
      Object oldDataItem = null;
      if (dataItemsByNode != null) {
        oldDataItem = dataItemsByNode.get(node);
        dataItemsByNode.put(node, dataItem);
      }
      if (nodesByDataItem != null) {
        if (oldDataItem != null) {
          nodesByDataItem.remove(oldDataItem);
        }
        nodesByDataItem.put(dataItem, node);
      }
      fireNodeUpdated(node, dataItem);
   }

   private void clearUpdatedIds() {
      updatedNodeIds.clear();
      updatedEdgeIds.clear();
   }

   /**
    * Any edge id left unmarked in this pass is removed from both the graph and the maps. An edge
    * whose id a source yielded again survives even if its data item changed.
    */
   private void removeStaleEdges() {
      int guard = b.Ą;
      for (Map.Entry<Object,IEdge> entry : x.Ą(edgesById.entrySet())) {
        {
          Object id = entry.getKey();
          IEdge edge = entry.getValue();
          if (!updatedEdgeIds.contains(id)) {
            removeEdge(id, edge);
          }
          if ((guard) != 0) {
            break;
          }
        }
      }
   }

   /**
    * Takes the edge out of the graph only when graph.ċ accepts it, but always purges the
    * bookkeeping and fires the removed event, so listeners also hear of edges already gone from
    * the graph.
    */
   private void removeEdge(final Object id,@Nonnull final IEdge edge) {
      // remove the edge from the graph if it is still there
      if (graph.ċ((PA) edge)) {
        graph.Ċ((PA) edge);
      }
      Object data = deleteEdge(id, edge);
      // the edge has been removed, so notify about this...
      fireEdgeRemoved(edge, data);
   }

   private void forgetEdgeData(final IEdge edge) {
      // an edge has been deleted
      if (dataItemsByEdge != null) {
        dataItemsByEdge.remove(edge);
      }
   }

   private void forgetEdgeDataItem(final Object edgeData) {
      if (edgesByDataItem != null) {
        edgesByDataItem.remove(edgeData);
      }
   }

   /**
    * Purges the bookkeeping for unmarked node ids and returns each node with its data item. This
    * lets the later graph removal and removed event still carry the data after the maps have
    * forgotten it.
    */
   private Iterable<G<INode,Object>> removeStaleNodes() {
      int guard = b.Ą;
      ArrayList<G<INode,Object>> staleNodes = new ArrayList<>();
      for (Map.Entry<Object,INode> entry : x.Ą(nodesById.entrySet())) {
        {
          Object id = entry.getKey();
          INode node = entry.getValue();
          if (!updatedNodeIds.contains(id)) {
            {
              Object data = deleteNode(id, node);
              staleNodes.add(new G<INode,Object>(node, data));
            }
          }
          if ((guard) != 0) {
            break;
          }
        }
      }
      return staleNodes;
   }

   /**
    * Calls graph.Ċ only for nodes that graph.ċ accepts, then fires a removed event for every pair
    * in the list.
    */
   private void notifyNodesRemoved(final Iterable<G<INode,Object>> staleNodes) {
      int guard = b.Ą;
      for (G<INode,Object> pair : staleNodes) {
        {
          // this node has not been visited, so remove it
          Object data = pair.getSecond();
          INode node = pair.getFirst();
          if (graph.ċ((PA) node)) {
            graph.Ċ((PA) node);
          }
          // the node has been removed, so notify about this...
          fireNodeRemoved(node, data);
          if ((guard) != 0) {
            break;
          }
        }
      }
   }

   /**
    * Target of EDGE_REMOVED_CALLBACK: the data item passed in is ignored, and the event carries
    * the one deleteEdge finds stored under the id.
    */
   private void removeEdgeCallback(final Object id,@Nonnull final IEdge edge,final Object dataItem) {
      removeEdge(id, edge);
   }

   /**
    * Edge form of getNodeForCallback: an entry that graph.ċ rejects is purged and reported as
    * removed, and null is returned.
    */
   private IEdge getEdgeForCallback(final Object id) {
      w<IEdge> entryValue = new w<IEdge>();
      if (g.ā(this.edgesById, id, entryValue)) {
        {
          if (graph.ċ((PA) entryValue.ą)) {
            return entryValue.ą;
          }
          // has been removed, continue creating an edge
          Object data = deleteEdge(id, entryValue.ą);
          // the edge has been removed, so notify about this...
          fireEdgeRemoved(entryValue.ą, data);
        }
      }
      return null;
   }

   /**
    * Mirrors deleteNode for the edge maps and returns the stored data item, or null if none was
    * stored.
    */
   private Object deleteEdge(final Object id,final IEdge edge) {
      edgesById.remove(id);
      forgetEdgeData(edge);
      Object edgeData = edgeDataItems.get(id);
      edgeDataItems.remove(id);
      forgetEdgeDataItem(edgeData);
      return edgeData;
   }

   /**
    * Each event carries the graph, the element and its data item; with no listener added, the
    * method does nothing. The other fire methods follow the same pattern.
    */
   protected void fireNodeCreated(@Nonnull final INode node,@Nonnull final Object dataItem) {
      if (nodeCreatedListeners != null) {
        nodeCreatedListeners.ā(this, new com.syvoto.yfiles.graph.A.U<INode,Object>(this.getGraph(), node, dataItem));
      }
   }

   protected void fireNodeUpdated(@Nonnull final INode node,@Nonnull final Object dataItem) {
      if (nodeUpdatedListeners != null) {
        nodeUpdatedListeners.ā(this, new com.syvoto.yfiles.graph.A.U<INode,Object>(this.getGraph(), node, dataItem));
      }
   }

   protected void fireNodeRemoved(@Nonnull final INode node,@Nonnull final Object dataItem) {
      if (nodeRemovedListeners != null) {
        nodeRemovedListeners.ā(this, new com.syvoto.yfiles.graph.A.U<INode,Object>(this.getGraph(), node, dataItem));
      }
   }

   protected void fireEdgeCreated(@Nonnull final IEdge edge,@Nonnull final Object dataItem) {
      if (edgeCreatedListeners != null) {
        edgeCreatedListeners.ā(this, new com.syvoto.yfiles.graph.A.U<IEdge,Object>(this.getGraph(), edge, dataItem));
      }
   }

   protected void fireEdgeUpdated(@Nonnull final IEdge edge,@Nonnull final Object dataItem) {
      if (edgeUpdatedListeners != null) {
        edgeUpdatedListeners.ā(this, new com.syvoto.yfiles.graph.A.U<IEdge,Object>(this.getGraph(), edge, dataItem));
      }
   }

   protected void fireEdgeRemoved(@Nonnull final IEdge edge,@Nonnull final Object dataItem) {
      if (edgeRemovedListeners != null) {
        edgeRemovedListeners.ā(this, new com.syvoto.yfiles.graph.A.U<IEdge,Object>(this.getGraph(), edge, dataItem));
      }
   }

   /**
    * Label events are raised only through the label callbacks in the dispatcher; this class keeps
    * no record of labels.
    */
   protected void fireLabelAdded(@Nonnull final com.syvoto.yfiles.graph.ILabel label,@Nonnull final Object dataItem) {
      if (labelAddedListeners != null) {
        labelAddedListeners.ā(this, new com.syvoto.yfiles.graph.A.U<com.syvoto.yfiles.graph.ILabel,Object>(this.getGraph(), label, dataItem));
      }
   }

   protected void fireLabelUpdated(@Nonnull final com.syvoto.yfiles.graph.ILabel label,@Nonnull final Object dataItem) {
      if (labelUpdatedListeners != null) {
        labelUpdatedListeners.ā(this, new com.syvoto.yfiles.graph.A.U<com.syvoto.yfiles.graph.ILabel,Object>(this.getGraph(), label, dataItem));
      }
   }

   protected void fireLabelRemoved(@Nonnull final com.syvoto.yfiles.graph.ILabel label,@Nonnull final Object dataItem) {
      if (labelRemovedListeners != null) {
        labelRemovedListeners.ā(this, new com.syvoto.yfiles.graph.A.U<com.syvoto.yfiles.graph.ILabel,Object>(this.getGraph(), label, dataItem));
      }
   }

   /**
    * Each add or remove reassigns the chain field from XA.ā or XA.ą applied to the current chain
    * and the wrapped listener, so the fire methods see the change on their next null check.
    */
   public final void addNodeCreatedListener(@Nonnull final com.syvoto.yfiles.utils.W<com.syvoto.yfiles.graph.A.U<INode, Object>> listener) {
      nodeCreatedListeners = XA.ā(nodeCreatedListeners, com.syvoto.yfiles.utils.W.A_2.ā(listener));
   }

   public final void removeNodeCreatedListener(@Nonnull final com.syvoto.yfiles.utils.W<com.syvoto.yfiles.graph.A.U<INode, Object>> listener) {
      nodeCreatedListeners = XA.ą(nodeCreatedListeners, com.syvoto.yfiles.utils.W.A_2.ā(listener));
   }

   public final void addNodeUpdatedListener(@Nonnull final com.syvoto.yfiles.utils.W<com.syvoto.yfiles.graph.A.U<INode, Object>> listener) {
      nodeUpdatedListeners = XA.ā(nodeUpdatedListeners, com.syvoto.yfiles.utils.W.A_2.ā(listener));
   }

   public final void removeNodeUpdatedListener(@Nonnull final com.syvoto.yfiles.utils.W<com.syvoto.yfiles.graph.A.U<INode, Object>> listener) {
      nodeUpdatedListeners = XA.ą(nodeUpdatedListeners, com.syvoto.yfiles.utils.W.A_2.ā(listener));
   }

   public final void addNodeRemovedListener(@Nonnull final com.syvoto.yfiles.utils.W<com.syvoto.yfiles.graph.A.U<INode, Object>> listener) {
      nodeRemovedListeners = XA.ā(nodeRemovedListeners, com.syvoto.yfiles.utils.W.A_2.ā(listener));
   }

   public final void removeNodeRemovedListener(@Nonnull final com.syvoto.yfiles.utils.W<com.syvoto.yfiles.graph.A.U<INode, Object>> listener) {
      nodeRemovedListeners = XA.ą(nodeRemovedListeners, com.syvoto.yfiles.utils.W.A_2.ā(listener));
   }

   public final void addEdgeCreatedListener(@Nonnull final com.syvoto.yfiles.utils.W<com.syvoto.yfiles.graph.A.U<IEdge, Object>> listener) {
      edgeCreatedListeners = XA.ā(edgeCreatedListeners, com.syvoto.yfiles.utils.W.A_2.ā(listener));
   }

   public final void removeEdgeCreatedListener(@Nonnull final com.syvoto.yfiles.utils.W<com.syvoto.yfiles.graph.A.U<IEdge, Object>> listener) {
      edgeCreatedListeners = XA.ą(edgeCreatedListeners, com.syvoto.yfiles.utils.W.A_2.ā(listener));
   }

   public final void addEdgeUpdatedListener(@Nonnull final com.syvoto.yfiles.utils.W<com.syvoto.yfiles.graph.A.U<IEdge, Object>> listener) {
      edgeUpdatedListeners = XA.ā(edgeUpdatedListeners, com.syvoto.yfiles.utils.W.A_2.ā(listener));
   }

   public final void removeEdgeUpdatedListener(@Nonnull final com.syvoto.yfiles.utils.W<com.syvoto.yfiles.graph.A.U<IEdge, Object>> listener) {
      edgeUpdatedListeners = XA.ą(edgeUpdatedListeners, com.syvoto.yfiles.utils.W.A_2.ā(listener));
   }

   public final void addEdgeRemovedListener(@Nonnull final com.syvoto.yfiles.utils.W<com.syvoto.yfiles.graph.A.U<IEdge, Object>> listener) {
      edgeRemovedListeners = XA.ā(edgeRemovedListeners, com.syvoto.yfiles.utils.W.A_2.ā(listener));
   }

   public final void removeEdgeRemovedListener(@Nonnull final com.syvoto.yfiles.utils.W<com.syvoto.yfiles.graph.A.U<IEdge, Object>> listener) {
      edgeRemovedListeners = XA.ą(edgeRemovedListeners, com.syvoto.yfiles.utils.W.A_2.ā(listener));
   }

   public final void addLabelAddedListener(@Nonnull final com.syvoto.yfiles.utils.W<com.syvoto.yfiles.graph.A.U<com.syvoto.yfiles.graph.ILabel, Object>> listener) {
      labelAddedListeners = XA.ā(labelAddedListeners, com.syvoto.yfiles.utils.W.A_2.ā(listener));
   }

   public final void removeLabelAddedListener(@Nonnull final com.syvoto.yfiles.utils.W<com.syvoto.yfiles.graph.A.U<com.syvoto.yfiles.graph.ILabel, Object>> listener) {
      labelAddedListeners = XA.ą(labelAddedListeners, com.syvoto.yfiles.utils.W.A_2.ā(listener));
   }

   public final void addLabelUpdatedListener(@Nonnull final com.syvoto.yfiles.utils.W<com.syvoto.yfiles.graph.A.U<com.syvoto.yfiles.graph.ILabel, Object>> listener) {
      labelUpdatedListeners = XA.ā(labelUpdatedListeners, com.syvoto.yfiles.utils.W.A_2.ā(listener));
   }

   public final void removeLabelUpdatedListener(@Nonnull final com.syvoto.yfiles.utils.W<com.syvoto.yfiles.graph.A.U<com.syvoto.yfiles.graph.ILabel, Object>> listener) {
      labelUpdatedListeners = XA.ą(labelUpdatedListeners, com.syvoto.yfiles.utils.W.A_2.ā(listener));
   }

   public final void addLabelRemovedListener(@Nonnull final com.syvoto.yfiles.utils.W<com.syvoto.yfiles.graph.A.U<com.syvoto.yfiles.graph.ILabel, Object>> listener) {
      labelRemovedListeners = XA.ā(labelRemovedListeners, com.syvoto.yfiles.utils.W.A_2.ā(listener));
   }

   public final void removeLabelRemovedListener(@Nonnull final com.syvoto.yfiles.utils.W<com.syvoto.yfiles.graph.A.U<com.syvoto.yfiles.graph.ILabel, Object>> listener) {
      labelRemovedListeners = XA.ą(labelRemovedListeners, com.syvoto.yfiles.utils.W.A_2.ā(listener));
   }
}
