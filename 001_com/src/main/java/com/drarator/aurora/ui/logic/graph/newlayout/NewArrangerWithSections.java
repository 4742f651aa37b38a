/*
 * Lays out arrangeables that are split into sections: each non-empty section gets its own digraph,
 * and a meta graph over them carries the constraint edges between sections. Cycle breaking,
 * layering, the layering manipulators, properizing and horizontal coordinates run once on the
 * whole meta graph, while crossing minimization and vertical coordinates run per section.
 * Collections without sections, and graphs that are not meta graphs, fall back to the inherited
 * arranger.
 */
package com.drarator.aurora.ui.logic.graph.newlayout;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.PolylineTable;
import com.drarator.aurora.ui.logic.graph.newlayout.sparse.CompactionGraph;
import com.drarator.aurora.ui.plugins.plot.constraints.ArrangerConstraintCriteria;
import com.drarator.aurora.ui.plugins.plot.constraints.PlotConstraintProvider;
import com.drarator.aurora.ui.view.arrangement.ArrangeableCollection;
import com.drarator.aurora.ui.view.arrangement.ArrangeableCollectionWithSections;
import com.drarator.aurora.ui.view.arrangement.ArrangerGroupingCriteria;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class NewArrangerWithSections extends NewArranger {

  @Override
  protected Object arrange0(Set<Object> rebuild, ArrangeableCollection arrangeables, boolean allowLabelOverlap,
      ArrangerConstraintCriteria constraintCriteria, ArrangerGroupingCriteria groupingCriteria) {
    // Only sectioned collections take the section path; the rebuild set, the label-overlap flag
    // and the grouping criteria are not used on it.
    if (arrangeables instanceof ArrangeableCollectionWithSections) {
      return arrangeWithSections((ArrangeableCollectionWithSections) arrangeables, constraintCriteria);
    } else {
      return super.arrange0(rebuild, arrangeables, allowLabelOverlap, constraintCriteria, groupingCriteria);
    }
  }

  private Object arrangeWithSections(ArrangeableCollectionWithSections arrangeables,
      ArrangerConstraintCriteria constraintCriteria) {
    ImmutableList<Arrangeable> allArrangeables = arrangeables.getAll();
    // One node map over all arrangeables is passed to every section graph and reused below to find
    // the ends of cross-section constraints.
    Map<Identifier, ArrangeableNode> nodeMap = createNodes(allArrangeables);

    List<Digraph<ArrangeableNode>> subgraphs = Lists.newArrayList();
    for (ImmutableList<Arrangeable> arrangeablesForSection : arrangeables.getBySection()) {
      if (arrangeablesForSection.isEmpty()) continue;
      Digraph<ArrangeableNode> graph = createGraph(arrangeablesForSection, nodeMap, constraintCriteria);
      subgraphs.add(graph);
    }

    MetaDigraph<ArrangeableNode> metaGraph = new MetaDigraph<ArrangeableNode>(subgraphs);

    for (Arrangeable s : arrangeables.getAll()) {
      for (ConstraintWrapper constraint : constraintCriteria.getConstraints(s.getGuiModelElement(),
          PlotConstraintProvider.Situation.ARRANGEMENT)) {
        // Only constraints whose first element is this arrangeable are taken, so a constraint
        // reported for both of its elements is added once, from its first element.
        if (constraint.getFirstElement().equals(s.getUniqueName()) && constraintCriteria.isConstraintEnabled(constraint)) {

          ArrangeableNode node1 = nodeMap.get(constraint.getFirstElement());
          ArrangeableNode node2 = nodeMap.get(constraint.getSecondElement());

          // Ends outside this collection have no node and are skipped, and constraints whose two
          // ends share a section are not added to the meta graph here.
          if (node1 != null && node2 != null && !metaGraph.isSameSubgraph(node1, node2)) {
            metaGraph.addNode(node1);
            metaGraph.addNode(node2);
            metaGraph.addEdge(node1, node2);
          }
        }
      }
    }

    _cycleBreaker.breakCycles(metaGraph);

    Layering<ArrangeableNode> layering = _layerCalc.buildLayeredGraph(metaGraph);
    for (LayeringManipulator manipulator : _layeringManipulators) {
      layering = manipulator.manipulateLayering(metaGraph, layering);
    }
    _properizer.properize(metaGraph, layering);

    for (Digraph<ArrangeableNode> subgraph : subgraphs) {
      // Per-section work reads back the layers that the meta-graph steps stored on the nodes, so
      // it has to run after layering and properizing.
      Layering<ArrangeableNode> sublayering = createSubLayering(subgraph);
      CompactionGraph compactionGraph = _crossingMin.minimizeCrossings(subgraph, sublayering);
      _verticalCoordAssigner.assignCoordinates(subgraph, compactionGraph);
    }

    /**
     * horizontal assignment uses the whole meta graph
     */
    _horizontalCoordAssigner.assignCoordinates(metaGraph);
    setCoordinates(arrangeables.getAll(), metaGraph, nodeMap);

    return null;
  }

  @Override
  protected PolylineTable buildPolylineTable(Digraph<ArrangeableNode> digraph, ArrangeableNode startpoint) {
    // A meta graph is narrowed to the subgraph holding the start node, so the table covers that
    // section only; a start node in no subgraph gives an empty table.
    if (digraph instanceof MetaDigraph) {
      Digraph<ArrangeableNode> subgraph = (((MetaDigraph<ArrangeableNode>) digraph)
          .getSubgraphContainingNode(startpoint));
      if (subgraph == null) return PolylineTable.EMPTY;
      return buildPolylineTable(subgraph, startpoint);
    } else {
      return super.buildPolylineTable(digraph, startpoint);
    }
  }

  /**
   * Groups the subgraph's nodes by their stored layer number, so the layer order comes from the
   * meta-graph layering.
   */
  private Layering<ArrangeableNode> createSubLayering(Digraph<ArrangeableNode> subgraph) {
    Layering<ArrangeableNode> sublayering = new Layering<ArrangeableNode>();
    for (ArrangeableNode node : subgraph.getNodes()) {
      sublayering.add(node.getLayer(), node);
    }
    return sublayering;
  }


}
