package com.syvoto.yfiles.layout.organic;

/**
 * Gives the changeable state a {@link GraphInformationMutable} holds for a node or an edge of the
 * graph, for items given in the form a layout step knows them.
 */
abstract class InformationFactory {

  /**
   * Returns the changeable state of the given node.
   */
  public abstract GraphInformationMutable.NodeInformationMutable nodeInformation(GraphInformationMutable holder, Object node);

  /**
   * Returns the changeable state of the given edge.
   */
  public abstract GraphInformationMutable.EdgeInformationMutable edgeInformation(GraphInformationMutable holder, Object edge);
}
