/*
 * Maps a data item to a node and, through per-child functions, to nested child nodes joined to
 * their owner by edges that a mapper creates. createChild builds a child NestedBuilder whose
 * defaults and mapper settings are read through suppliers from this parent, then hands it to
 * addChild. addChild stores one creation handler and one update handler per child, and fireCreate
 * and fireUpdate run them in the order the children were added. Each handler asks the child
 * function for the child items, registers the child mapper with the shared MappingContext, and
 * lets the child builder create or update nodes. For each resulting node it then creates, re-links
 * or updates the edge to the owner and reports it through the context's edge callbacks.
 */
package com.syvoto.yfiles.graph.A;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.QA;
import com.syvoto.yfiles.graph.k;
import com.syvoto.yfiles.graph.kB;
import com.syvoto.yfiles.graph.nB;
import com.syvoto.yfiles.graph.s;
import com.syvoto.yfiles.utils.x;

import java.util.ArrayList;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A builder that uses the specified data item to map nested elements.
 * @param <TDataItem> The type of the data item to create a mapping for.
 */
public class NestedBuilder<TDataItem> extends b<TDataItem> {
  /**
   * One entry per addChild call; run by fireCreate for a newly created owner node.
   */
  private final ArrayList<k<MappingContext<O>,INode,Object>> creationHandlers = new ArrayList<>();
  /**
   * Parallel to creationHandlers, same order; run by fireUpdate for an owner node that already
   * exists.
   */
  private final ArrayList<k<MappingContext<O>,INode,Object>> updateHandlers = new ArrayList<>();
  private d<TDataItem> mapper;

  /**
   * Initializes an instance of the {@link NestedBuilder} class.
   * @param builder The builder for the nodes.
   * @param mapper The mapper that creates the edges to the child nodes.
   */
  public NestedBuilder(@Nonnull Y<TDataItem> builder, @Nonnull d<TDataItem> mapper) {
    // Delegates with no template.
    this(builder, mapper, (T<TDataItem>)null);
  }

  /**
   * Initializes an instance of the {@link NestedBuilder} class.
   * @param builder The builder for the nodes.
   * @param mapper The mapper that creates the edges to the child nodes.
   * @param template The template; may be <code>null</code>.
   */
  public NestedBuilder(@Nonnull Y<TDataItem> builder, @Nonnull d<TDataItem> mapper, @Nullable T<TDataItem> template) {
    super(builder, template);
    setMapper(mapper);
  }

  @Nonnull
  public final d<TDataItem> getMapper() {
    return mapper;
  }

  public final void setMapper(@Nonnull d<TDataItem> mapper) {
    this.mapper = mapper;
  }

  @Nonnull
  public final <TChildDataItem> NestedBuilder<TChildDataItem> createChild(@Nonnull final Function<TDataItem, ? extends Iterable<TChildDataItem>> function) {
    return createChild(function, (T<TChildDataItem>)null);
  }

  @Nonnull
  public final <TChildDataItem> NestedBuilder<TChildDataItem> createChild(@Nonnull final Function<TDataItem, ? extends Iterable<TChildDataItem>> function, @Nullable T<TChildDataItem> template) {
    Y<TChildDataItem> childGraphBuilder = new Y<TChildDataItem>();
    // The supplier defers reading the parent's value until C_2 asks for it, so it reflects the
    // parent at that moment instead of a copy taken here.
    childGraphBuilder.setDefaults(new C_2(new Supplier<QA>() {
      @Override
      public QA get() {
        return NestedBuilder.this.ā().ă();
      }
    }));

    d<TChildDataItem> childMapper = new d<TChildDataItem>();
    childMapper.ā(new R(new Supplier<s>() {
      @Override
      public s get() {
        // getMapper is called inside the supplier, so a later setMapper on this parent is seen by
        // the child mapper.
        return NestedBuilder.this.getMapper().Ą();
      }
    }));

    NestedBuilder<TChildDataItem> subBuilder = new NestedBuilder<TChildDataItem>(childGraphBuilder, childMapper, template);
    addChild(function, subBuilder);
    return subBuilder;
  }

  public final <TChildDataItem> void addChild(@Nonnull final Function<TDataItem, ? extends Iterable<TChildDataItem>> childFunction, @Nonnull final NestedBuilder<TChildDataItem> childBuilder) {
    creationHandlers.add(new k<MappingContext<O>,INode,Object>() {
      @Override
      public void ā(MappingContext<O> ctx, INode owner, Object dataItem) {
        // The data item arrives as Object and is cast unchecked to TDataItem; a handler fired with
        // an item of another type fails only when the child function uses it.
        NestedBuilder.this.<TChildDataItem,TDataItem>applyCreate(childFunction::apply, childBuilder, ctx, owner, (TDataItem)dataItem);
      }
    });
    updateHandlers.add(new k<MappingContext<O>,INode,Object>() {
      @Override
      public void ā(MappingContext<O> ctx, INode owner, Object dataItem) {
        NestedBuilder.this.<TChildDataItem,TDataItem>applyUpdate(childFunction::apply, childBuilder, ctx, owner, (TDataItem)dataItem);
      }
    });
  }

  private static <TChildDataItem, TDataItem> void applyCreate(Function<TDataItem, Iterable<TChildDataItem>> function,
      NestedBuilder<TChildDataItem> childBuilder,
      MappingContext<O> ctx,
      INode owner,
      TDataItem dataItem
      ) {
    // A null result means the item has no children; nothing is registered and no nodes or edges
    // are made.
    Iterable<TChildDataItem> children = function.apply(dataItem);
    if (children != null) {
      nB graph;
      graph = ctx.getGraph();

      d<TChildDataItem> childMapper = childBuilder.getMapper();
      // The context skips mappers it already knows, so calling this for every owner item attaches
      // the mapper's listeners only once.
      ctx.register(childMapper);

      // Obtained once per call and reused for every child node the child builder creates below.
      final k<Object,INode,Object> childHandler = ctx.getBuilder().ă(childBuilder);
      childBuilder.ā(ctx, children, new k<Object, INode, Object>() {
        @Override
        public void ā(Object object, INode node, Object tag) {
          // Runs the builder's per-node handling first, so the child node is fully set up before
          // its edge is made.
          childHandler.ā(object, node, tag);
          // The edge joins the owner and the new child node; the child data item, passed as tag,
          // is handed to the mapper.
          IEdge edge = childMapper.ā(graph, owner, node, (TChildDataItem)tag);
          // The edge-created callback gets null as its first argument and the child item as the
          // last.
          ctx.getEdgeCreated().ā(null, edge, tag);
        }
      }, (k<Object, INode, Object>) null);
    }
  }

  private static <TChildDataItem, TDataItem> void applyUpdate(Function<TDataItem, Iterable<TChildDataItem>> function,
      NestedBuilder<TChildDataItem> childBuilder,
      MappingContext<O> ctx,
      INode owner,
      TDataItem dataItem)
  {
    Iterable<TChildDataItem> children = function.apply(dataItem);
    if (children != null) {
      nB graph;
      graph = ctx.getGraph();

      d<TChildDataItem> childMapper = childBuilder.getMapper();
      ctx.register(childMapper);

      // Two handlers, because Ă reports new child nodes and already existing child nodes through
      // separate callbacks.
      final k<Object,INode,Object> childCreator = ctx.getBuilder().ā(childBuilder);
      final k<Object,INode,Object> childUpdater = ctx.getBuilder().Ă(childBuilder);

      childBuilder.Ă(ctx, children,
        new k<Object, INode, Object>() {
          @Override
          public void ā(Object object, INode node, Object tag) {
            childCreator.ā(object, node, tag);

            IEdge edge = childMapper.ā(graph, owner, node, (TChildDataItem)tag);
            // An edge made during an update is reported through edgeFinished, not edgeCreated as
            // in applyCreate.
            ctx.getEdgeFinished().ā(null, edge, tag);
          }
        },
        new k<Object, INode, Object>() {
          @Override
          public void ā(Object object, INode node, Object tag) {
            childUpdater.ā(object, node, tag);

            // An edge already attached to the child node is looked up; a null result sends the
            // node to the else branch, which creates a fresh edge.
            IEdge edge = x.ă(graph.ā(node, kB.ƀ));
            if (edge != null) {
              // Make sure the connected node is still correct
              if (edge.getSourcePort().getOwner() != owner) {
                graph.ā(edge,
                    graph.ā(owner, (com.syvoto.yfiles.graph.portlocationmodels.D_2)null, (com.syvoto.yfiles.graph.styles.IPortStyle)null, null),
                    edge.getTargetPort());
              }

              // The mapper updates the edge for the current child item whether or not it was
              // re-linked above.
              childMapper.Ċ(graph, edge, (TChildDataItem)tag);
              ctx.getEdgeUpdated().ā(null, edge, tag);
            }
            else {
              IEdge updatedEdge = childMapper.ā(graph, owner, node, (TChildDataItem)tag);
              ctx.getEdgeFinished().ā(null, updatedEdge, tag);
            }
          }
        });
    }
  }

  final void fireCreate(MappingContext<O> ctx, INode owner, Object dataItem){
    // Handlers run in addChild order, so earlier children get their nodes and edges before later
    // ones.
    for (k<MappingContext<O>,INode,Object> element : creationHandlers)
    {
      element.ā(ctx, owner, dataItem);
    }
  }

  final void fireUpdate(MappingContext<O> ctx, INode owner, Object dataItem){
    for (k<MappingContext<O>,INode,Object> element : updateHandlers)
    {
      element.ā(ctx, owner, dataItem);
    }
  }
}
