/*
 * Casts each untyped node or edge to Node or Edge and asks the given GraphInformationMutable
 * holder for its information; any other object type fails the cast.
 */
package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;

class MutableInformationAdapter extends InformationFactory {

  @Override
  public GraphInformationMutable.NodeInformationMutable nodeInformation(final GraphInformationMutable holder, final Object node) {
    return holder.getNodeInformation((Node) node);
  }

  @Override
  public GraphInformationMutable.EdgeInformationMutable edgeInformation(final GraphInformationMutable holder, final Object edge) {
    return holder.getEdgeInformation((Edge) edge);
  }
}
