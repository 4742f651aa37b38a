/*
 * Accepts the id read for a graph, node, edge or port and discards it, storing nothing. Since it
 * keeps no state, the shared NO_OP instance can serve every caller that needs an acceptor but no
 * id bookkeeping.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;

/**
 * An implementation of the {@link IGraphElementIdAcceptor} interface that
 * does nothing.
 */
final class NoOpIdAcceptor implements IGraphElementIdAcceptor {
  public static final NoOpIdAcceptor NO_OP = new NoOpIdAcceptor();

  @Override
  public final void storeId(IParseContext pc, IGraph owner, String id) {
  }

  @Override
  public final void storeId(IParseContext pc, INode node, String id) {
  }

  @Override
  public final void storeId(IParseContext pc, IEdge edge, String id) {
  }

  @Override
  public final void storeId(IParseContext pc, IPort port, String id) {
  }
}
