package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates the graph elements that the parser reads from node, edge and port elements, in the
 * context of the current parse.
 */
public interface IGraphElementFactory
{
    /*
        Creates a {@link com.syvoto.yfiles.graph.INode} as parsed from the &lt;node&gt; element.
     */
    @Nonnull
    INode createNode(@Nonnull IParseContext context);


    /*
        Creates an {@link com.syvoto.yfiles.graph.IEdge} as parsed from the &lt;edge&gt; element.
     */
    @Nonnull
    IEdge createEdge(
            @Nonnull IParseContext context,
            @Nonnull INode sourceNode,
            @Nullable IPort sourcePort,
            @Nonnull INode targetNode,
            @Nullable IPort targetPort);

    /**
     * Adds a port to the given owner, which the parser reads from a port element.
     */
    @Nonnull
    IPort addPort(@Nonnull IParseContext context, @Nonnull IPortOwner owner);
}
