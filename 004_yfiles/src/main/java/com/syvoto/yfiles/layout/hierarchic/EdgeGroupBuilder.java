package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.WrappedObjectDataProvider;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Creates group nodes for edge groups.
 * For every layer, a layer of source group nodes is inserted below it for the source groups of the
 * edges leaving the layer, and a layer of target group nodes is inserted above the next layer for the
 * target groups of the edges entering that layer.
 * Edges are re-routed to go through their corresponding group nodes; group nodes of the same
 * group on different layers are linked by connector edges.
 */
class EdgeGroupBuilder {
  //maximum ratio of the minor to the major extent of a segment that is treated as horizontal or vertical
  private final static double slopeTolerance = 0.001;
  //the minimum octilinear segment length is divided by this value before it is scaled
  private final static double SQRT_TWO = Math.sqrt(2d);

  /**
   * Edge groups for which a source group node has been inserted
   */
  private YList sourceGroups;
  /**
   * Edge groups for which a target group node has been inserted
   */
  private YList targetGroups;

  /**
   * Maps each source group node to its edge group.
   */
  private Map<Object, Object> sourceNodeGroups;
  /**
   * Maps each target group node to its edge group.
   */
  private Map<Object, Object> targetNodeGroups;

  /** The swim lanes that group nodes are assigned to, if any. */
  private SwimlaneLookup swimlaneDescriptors;

  public EdgeGroupBuilder() {
  }

  SwimlaneLookup getSwimlaneDescriptors() {
    return swimlaneDescriptors;
  }

  void setSwimlaneDescriptors(SwimlaneLookup swimlaneDescriptors) {
    this.swimlaneDescriptors = swimlaneDescriptors;
  }

  /**
   * True only if every edge of the group has a SEQUENCE_INCREMENTALLY hint; a null map or a
   * missing hint gives false.
   */
  private static boolean isSequenceIncremental(final EdgeGroupInfo egi, final HierarchicLayoutCore.IncrementalHintMap ihm) {
    if (ihm == null) {
      return false;
    }
    ICursor ec = egi.edges.cursor();
    while (ec.ok()) {
      HierarchicLayoutCore.IncrementalHint ih =
              (HierarchicLayoutCore.IncrementalHint) ihm.get(ec.current());
      if (ih == null
              || (byte) ih.getType().value() != (byte) IncrementalHintType.SEQUENCE_INCREMENTALLY.value()) {
        return false;
      }
      ec.next();
    }
    return true;
  }

  /**
   * Inserts group nodes for each edge group into a layout graph.
   *
   * @param graph the layout graph
   * @param layers the collection of layers
   * @param layoutDataProvider the layout data provider which maps edge groups to edges and nodes
   * @param itemFactory the item factory that is used to create the group nodes and dummy edges
   * @param edgeLabelMap map of labels
   * @param labelDataProvider provider for labeling of graph elements that keep their labels
   * during crossing minimization.
   * @param ihm the incremental hints of the edges, may be {@code null}
   */
  public void insertEdgeGroupNodes(LayoutGraph graph, ILayers layers,
                                   ILayoutDataProvider layoutDataProvider, IItemFactory itemFactory,
                                   IEdgeMap edgeLabelMap, WrappedObjectDataProvider labelDataProvider,
                                   HierarchicLayoutCore.IncrementalHintMap ihm) {
    IDataProvider grpDP = graph.getDataProvider(HierarchicLayoutCore.GROUPING_KEY);
    GroupingSupport gs = grpDP != null ? (GroupingSupport) grpDP.get(graph) : null;
    boolean swimlanesEnabled = gs != null && gs.isGroupingActive() && swimlaneDescriptors != null;
    SequenceConstraintSupport scs = SequenceConstraintSupport.fromGraph(graph);
    boolean allowsSeqCons = scs != null && scs.hasConstraints();

    graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);

    sourceNodeGroups = new HashMap<>();
    targetNodeGroups = new HashMap<>();

    //the original edges of all groups, they are hidden at the end
    List newEdges = new ArrayList(255);

    //used to avoid duplicate entries in newEdges list
    Set tempEdges = new HashSet();

    //list of source groups
    sourceGroups = new YList();

    //list of target groups
    targetGroups = new YList();

    //the map of open source groups, keyed by group descriptor
    Map openSourceGroups = new HashMap();

    //the map of last target group of particular key
    Map lastGroups = new HashMap();

    Map groups = new HashMap();

    //we store all groups for a layer in a list. In a later stage the dummy nodes for these groups are created
    List groupList = new ArrayList(255);

    List fixedSourceLabels = new ArrayList();
    List targetLabels = new ArrayList();
    List midLabels = new ArrayList();

    for (int defaultLayerIndex = 0; defaultLayerIndex < layers.size() - 1; defaultLayerIndex++) {
      ILayer layer = layers.getLayer(defaultLayerIndex);
      ILayer nextLayer = layers.getLayer(defaultLayerIndex + 1);

      groups.clear();
      groupList.clear();

      //---------------
      //collect source groups of the edges leaving this layer downwards
      //------------
      for (ListCell node = layer.getList().firstCell(); node != null; node = node.succ()) {
        for (Edge adjEdge = ((Node) node.getInfo()).firstOutEdge(); adjEdge != null; adjEdge = adjEdge.nextOutEdge()) {
          if (layoutDataProvider.getNodeData(adjEdge.target()).getLayer() > layer.getIndex()
                  && (!allowsSeqCons || !scs.isConstraintEdge(adjEdge))) {
            Object key = layoutDataProvider.getEdgeData(adjEdge).getSourceGroup();
            if (key != null) {
              EdgeGroupInfo egi = (EdgeGroupInfo) groups.get(key);
              if (egi == null) {
                egi = new EdgeGroupInfo(key);
                groups.put(key, egi);
                groupList.add(egi);
              }
              egi.edges.add(adjEdge);
            }
          }
        }
      }

      //---------------
      //create source group nodes for all groups in groupList
      //------------
      if (groups.size() > 0) {
        // The new layer is inserted right after the current one, and the loop index is moved onto
        // it, so the group layer is not scanned again as a source layer.
        defaultLayerIndex++;
        ILayer groupLayer = layers.insert(LayerType.SOURCE_GROUP_NODES, defaultLayerIndex);
        // Groups are handled in reverse order of discovery; every group gets its own node in the
        // new layer.
        for (int i = groupList.size() - 1; i >= 0; i--) {
          EdgeGroupInfo egi = (EdgeGroupInfo) groupList.get(i);
          //check if this refers to a sequence of incremental additions
          boolean sequenceIncremental = isSequenceIncremental(egi, ihm);
          //order of links is not important here
          sourceGroups.add(egi);
          Node groupNode = itemFactory.createEdgeGroupNode(groupLayer, egi.groupKey);
          egi.groupNode = groupNode;
          sourceNodeGroups.put(groupNode, egi);

          //find open group with the same source key
          EdgeGroupInfo previous = (EdgeGroupInfo) openSourceGroups.get(egi.groupKey);
          if (previous != null) {
            //create connecting edge
            //use arbitrary unassigned edge as representative
            Edge edge = previous.unassignedEdges.isEmpty() ? null : (Edge) previous.unassignedEdges.iterator().next();
            Edge conn = itemFactory.createGroupNodeConnectorEdge(previous.groupNode, groupNode, edge);
            //check if this refers to a sequence of incremental additions
            if (sequenceIncremental) {
              ihm.setHint(conn, HierarchicLayoutCore.IncrementalHint.EDGE_HINT);
            }
            egi.exitConnector = conn;
            previous.entryConnector = conn;

            //take over all unassigned edges of the previous group
            egi.nextGroup = previous;
            previous.previousGroup = egi;
            // The open edges move to the new group, so only the most recent group node of a key
            // keeps open edges; assignedEdges keeps each of them from being added twice.
            for (Object o : previous.unassignedEdges) {
              Edge unassigned = (Edge) o;
              if (egi.assignedEdges.add(unassigned)) {
                egi.unassignedEdges.add(unassigned);
              }
            }
            // The previous group gives up its open edge sets for good; from now on it is reached
            // only through nextGroup and previousGroup.
            previous.unassignedEdges.clear();
            previous.unassignedEdges = null;
            previous.assignedEdges.clear();
            previous.assignedEdges = null;
          }

          //
          //create all the dummy edges
          //
          SwimlaneDescriptor sourceLaneMin = null;
          SwimlaneDescriptor sourceLaneMax = null;
          SwimlaneDescriptor targetLaneMin = null;
          SwimlaneDescriptor targetLaneMax = null;
          Edge sourceConnectorEdge = null;
          fixedSourceLabels.clear();
          for (ListCell tec = egi.edges.firstCell(); tec != null; tec = tec.succ()) {
            Edge e1 = (Edge) tec.getInfo();
            boolean isReversed = layoutDataProvider.getEdgeData(e1).isReversed();
            midLabels.clear();

            Node nodeOfEdge = e1.source();
            //new dummy edge to be created?
            if (sourceConnectorEdge == null || nodeOfEdge != sourceConnectorEdge.source()) {
              if (fixedSourceLabels.size() > 0 && sourceConnectorEdge != null) {
                edgeLabelMap.set(sourceConnectorEdge, fixedSourceLabels.toArray(new LabelLayoutData[fixedSourceLabels.size()]));
                fixedSourceLabels.clear();
              }
              sourceConnectorEdge = itemFactory.createDummyEdge(nodeOfEdge, groupNode, e1, true, false);
              //check if this refers to a sequence of incremental additions
              if (sequenceIncremental) {
                ihm.setHint(sourceConnectorEdge, HierarchicLayoutCore.IncrementalHint.EDGE_HINT);
              }
              if (swimlanesEnabled) {
                INodeData dp = layoutDataProvider.getNodeData(nodeOfEdge);
                if (dp != null) {
                  SwimlaneDescriptor laneDescr = dp.getSwimLaneDescriptor();
                  if (laneDescr != null) {
                    int laneIndex = laneDescr.getComputedLaneIndex();
                    if (sourceLaneMin == null || sourceLaneMin.getComputedLaneIndex() > laneIndex) {
                      sourceLaneMin = laneDescr;
                    }
                    if (sourceLaneMax == null || sourceLaneMax.getComputedLaneIndex() < laneIndex) {
                      sourceLaneMax = laneDescr;
                    }
                  }
                }
              }
            }

            //labels placed at the source side of the edge go to the source connector,
            //all others to the edge that leaves the group node
            if (edgeLabelMap != null) {
              LabelLayoutData[] lls = (LabelLayoutData[]) labelDataProvider.get(e1);
              if (lls != null && lls.length > 0) {
                for (int l = lls.length - 1; l >= 0; l--) {
                  PreferredPlacementDescriptor ppl = lls[l].getPreferredPlacementDescriptor();
                  if ((!isReversed && ppl.isAtSource()) || (isReversed && ppl.isAtTarget())) {
                    fixedSourceLabels.add(lls[l]);
                  } else {
                    midLabels.add(lls[l]);
                  }
                }
              }
            }

            // Without a target group the edge goes directly from the group node to its target;
            // with one it stays open until the matching target group node is built on a later
            // layer.
            if (layoutDataProvider.getEdgeData(e1).getTargetGroup() == null) {
              //create a dummy edge from the group node to the true target
              Edge tildaEdge = itemFactory.createDummyEdge(groupNode, e1.target(), e1, false, true);
              //store the dummy edge for later routing
              egi.dummyEdges.put(e1, tildaEdge);

              if (ihm != null) {
                ihm.setHint(tildaEdge, (HierarchicLayoutCore.IncrementalHint) ihm.get(e1));
              }

              if (midLabels.size() > 0) {
                edgeLabelMap.set(tildaEdge, midLabels.toArray(new LabelLayoutData[midLabels.size()]));
              }
            } else if (egi.assignedEdges.add(e1)) {
              //the edge still has to be connected to its target group node
              egi.unassignedEdges.add(e1);
            }

            if (swimlanesEnabled) {
              INodeData dp = layoutDataProvider.getNodeData(e1.target());
              if (dp != null) {
                SwimlaneDescriptor laneDescr = dp.getSwimLaneDescriptor();
                if (laneDescr != null) {
                  int laneIndex = laneDescr.getComputedLaneIndex();
                  if (targetLaneMin == null || targetLaneMin.getComputedLaneIndex() > laneIndex) {
                    targetLaneMin = laneDescr;
                  }
                  if (targetLaneMax == null || targetLaneMax.getComputedLaneIndex() < laneIndex) {
                    targetLaneMax = laneDescr;
                  }
                }
              }
            }

            //the original edge will be hidden at the end
            if (tempEdges.add(e1)) {
              newEdges.add(e1);
            }
          }
          if (fixedSourceLabels.size() > 0 && sourceConnectorEdge != null) {
            edgeLabelMap.set(sourceConnectorEdge, fixedSourceLabels.toArray(new LabelLayoutData[fixedSourceLabels.size()]));
            fixedSourceLabels.clear();
          }
          //push this group to open source groups if there are open dummy edges
          if (!egi.unassignedEdges.isEmpty()) {
            openSourceGroups.put(egi.groupKey, egi);
          }
          //the group node lies between two layers,
          //place it inside an appropriate swim lane
          if (swimlanesEnabled) {
            int swimLaneIndex;
            if (targetLaneMin != null) {
              // The group node goes into the lane in the middle of its targets' lanes, kept within
              // the range of its sources' lanes; e.g. targets in lanes 4 to 6 and sources in 0 to
              // 2 give the middle lane 5, which is then set to 2.
              swimLaneIndex = (targetLaneMin.getComputedLaneIndex() + targetLaneMax.getComputedLaneIndex()) / 2;
              if (sourceLaneMin != null) {
                if (swimLaneIndex < sourceLaneMin.getComputedLaneIndex()) {
                  swimLaneIndex = sourceLaneMin.getComputedLaneIndex();
                } else if (swimLaneIndex > sourceLaneMax.getComputedLaneIndex()) {
                  swimLaneIndex = sourceLaneMax.getComputedLaneIndex();
                }
              }
            } else if (sourceLaneMin != null) {
              swimLaneIndex = sourceLaneMin.getComputedLaneIndex();
            } else {
              // -1 marks that no lane is known, and then no lane is assigned.
              swimLaneIndex = -1;
            }
            if (swimLaneIndex > -1) {
              SwimlaneDescriptor swimLaneDescriptor = swimlaneDescriptors.getDescriptor(swimLaneIndex);
              if (swimLaneDescriptor != null) {
                ((HierarchicLayoutCore.SwimlaneNodeData) layoutDataProvider.getNodeData(groupNode))
                        .setSwimLaneDescriptor(swimLaneDescriptor);
              }
            }
          }
        }
      }

      groups.clear();
      groupList.clear();

      //---------------
      //collect target groups of the edges entering the next layer from above
      //------------
      for (ListCell node = nextLayer.getList().firstCell(); node != null; node = node.succ()) {
        for (Edge adjEdge = ((Node) node.getInfo()).firstInEdge(); adjEdge != null; adjEdge = adjEdge.nextInEdge()) {
          if (layoutDataProvider.getNodeData(adjEdge.source()).getLayer() < nextLayer.getIndex()
                  && (!allowsSeqCons || !scs.isConstraintEdge(adjEdge))) {
            Object key = layoutDataProvider.getEdgeData(adjEdge).getTargetGroup();
            if (key != null) {
              EdgeGroupInfo egi = (EdgeGroupInfo) groups.get(key);
              if (egi == null) {
                egi = new EdgeGroupInfo(key);
                groups.put(key, egi);
                groupList.add(egi);
              }
              egi.edges.add(adjEdge);
            }
          }
        }
      }

      //---------------
      //create target group nodes for all groups in groupList
      //------------
      if (groups.size() > 0) {
        // The target group layer comes right before nextLayer; the loop increment that follows
        // then moves the index onto nextLayer, which becomes the next source layer.
        defaultLayerIndex++;
        ILayer groupLayer = layers.insert(LayerType.TARGET_GROUP_NODES, defaultLayerIndex);
        for (int i = groupList.size() - 1; i >= 0; i--) {
          EdgeGroupInfo egi = (EdgeGroupInfo) groupList.get(i);
          //check if this refers to a sequence of incremental additions
          boolean sequenceIncremental = isSequenceIncremental(egi, ihm);
          //order of links is not important here
          targetGroups.add(egi);
          Node groupNode = itemFactory.createEdgeGroupNode(groupLayer, egi.groupKey);
          egi.groupNode = groupNode;
          targetNodeGroups.put(groupNode, egi);

          //link to the last group with the same target key
          EdgeGroupInfo previous = (EdgeGroupInfo) lastGroups.get(egi.groupKey);
          if (previous != null) {
            previous.previousGroup = egi;
            egi.nextGroup = previous;
          }

          //store this group for later searches
          lastGroups.put(egi.groupKey, egi);

          SwimlaneDescriptor sourceLaneMin = null;
          SwimlaneDescriptor sourceLaneMax = null;
          SwimlaneDescriptor targetLaneMin = null;
          SwimlaneDescriptor targetLaneMax = null;
          Edge targetConnectorEdge = null;
          targetLabels.clear();
          for (ListCell tec = egi.edges.firstCell(); tec != null; tec = tec.succ()) {
            midLabels.clear();
            fixedSourceLabels.clear();
            Edge e1 = (Edge) tec.getInfo();
            boolean isReversed = layoutDataProvider.getEdgeData(e1).isReversed();
            //new dummy edge to be created?
            Node nodeOfEdge = e1.target();
            if (targetConnectorEdge == null || nodeOfEdge != targetConnectorEdge.target()) {
              if (targetLabels.size() > 0 && targetConnectorEdge != null) {
                edgeLabelMap.set(targetConnectorEdge, targetLabels.toArray(new LabelLayoutData[targetLabels.size()]));
                targetLabels.clear();
              }
              targetConnectorEdge = itemFactory.createDummyEdge(groupNode, nodeOfEdge, e1, false, true);
              //check if this refers to a sequence of incremental additions
              if (sequenceIncremental) {
                ihm.setHint(targetConnectorEdge, HierarchicLayoutCore.IncrementalHint.EDGE_HINT);
              }
              if (swimlanesEnabled) {
                INodeData dp = layoutDataProvider.getNodeData(nodeOfEdge);
                if (dp != null) {
                  SwimlaneDescriptor laneDescr = dp.getSwimLaneDescriptor();
                  if (laneDescr != null) {
                    int laneIndex = laneDescr.getComputedLaneIndex();
                    if (targetLaneMin == null || targetLaneMin.getComputedLaneIndex() > laneIndex) {
                      targetLaneMin = laneDescr;
                    }
                    if (targetLaneMax == null || targetLaneMax.getComputedLaneIndex() < laneIndex) {
                      targetLaneMax = laneDescr;
                    }
                  }
                }
              }
            }

            //labels placed at the target side go to the target connector, labels placed at the
            //source side and all others are distributed to the edges created below
            if (edgeLabelMap != null) {
              LabelLayoutData[] lls = (LabelLayoutData[]) labelDataProvider.get(e1);
              if (lls != null && lls.length > 0) {
                for (int l = lls.length - 1; l >= 0; l--) {
                  PreferredPlacementDescriptor ppl = lls[l].getPreferredPlacementDescriptor();
                  // Reversed edges point the other way in the layering, so source and target
                  // placements are swapped.
                  if ((!isReversed && ppl.isAtTarget()) || (isReversed && ppl.isAtSource())) {
                    targetLabels.add(lls[l]);
                  } else if ((!isReversed && ppl.isAtSource()) || (isReversed && ppl.isAtTarget())) {
                    fixedSourceLabels.add(lls[l]);
                  } else {
                    midLabels.add(lls[l]);
                  }
                }
              }
            }

            Object tildaKey = layoutDataProvider.getEdgeData(e1).getSourceGroup();
            EdgeGroupInfo tgt = egi;
            if (tildaKey == null) {
              //create a dummy edge from the true source to the group node
              Edge tildaEdge = itemFactory.createDummyEdge(e1.source(), tgt.groupNode, e1, true, false);
              //check if this refers to a sequence of incremental additions
              if (ihm != null) {
                ihm.setHint(tildaEdge, (HierarchicLayoutCore.IncrementalHint) ihm.get(e1));
              }
              //store the dummy edge for later routing
              tgt.dummyEdges.put(e1, tildaEdge);

              if (midLabels.size() > 0) {
                // Labels at the source side and in the middle both go on the dummy edge from the
                // true source, because it is the only new edge on that side.
                if (fixedSourceLabels.size() > 0) {
                  fixedSourceLabels.addAll(midLabels);
                  edgeLabelMap.set(tildaEdge, fixedSourceLabels.toArray(new LabelLayoutData[fixedSourceLabels.size()]));
                } else {
                  edgeLabelMap.set(tildaEdge, midLabels.toArray(new LabelLayoutData[midLabels.size()]));
                }
              } else if (fixedSourceLabels.size() > 0) {
                edgeLabelMap.set(tildaEdge, fixedSourceLabels.toArray(new LabelLayoutData[fixedSourceLabels.size()]));
              }
            } else {
              //the edge leaves a source group node
              //use it as starting point for a segment of a bundle
              EdgeGroupInfo srcGrp = (EdgeGroupInfo) openSourceGroups.get(tildaKey);
              int grpLayer = layoutDataProvider.getNodeData(srcGrp.groupNode).getLayer();

              //first connect intermediate groups if required
              while (tgt.nextGroup != null
                      && layoutDataProvider.getNodeData(tgt.nextGroup.groupNode).getLayer() > grpLayer) {
                if (tgt.exitConnector == null) {
                  tgt.exitConnector = tgt.nextGroup.entryConnector =
                          itemFactory.createGroupNodeConnectorEdge(tgt.nextGroup.groupNode, tgt.groupNode, e1);
                  //check if this refers to a sequence of incremental additions
                  if (sequenceIncremental) {
                    ihm.setHint(tgt.exitConnector, HierarchicLayoutCore.IncrementalHint.EDGE_HINT);
                  }
                }
                tgt = tgt.nextGroup;
              }

              // Edges of the same source and target group share a single connector edge; middle
              // labels of later edges are added to the labels it already has.
              Edge tmpEdge = srcGrp.groupNode.getEdgeTo(tgt.groupNode);
              if (tmpEdge == null) {
                tmpEdge = itemFactory.createGroupNodeConnectorEdge(srcGrp.groupNode, tgt.groupNode, e1);
                if (sequenceIncremental) {
                  ihm.setHint(tmpEdge, HierarchicLayoutCore.IncrementalHint.EDGE_HINT);
                }
                if (midLabels.size() > 0) {
                  edgeLabelMap.set(tmpEdge, midLabels.toArray(new LabelLayoutData[midLabels.size()]));
                }
              } else if (midLabels.size() > 0) {
                LabelLayoutData[] labels = (LabelLayoutData[]) edgeLabelMap.get(tmpEdge);
                if (labels != null) {
                  for (int l = labels.length - 1; l >= 0; l--) {
                    midLabels.add(labels[l]);
                  }
                }
                edgeLabelMap.set(tmpEdge, midLabels.toArray(new LabelLayoutData[midLabels.size()]));
              }
              srcGrp.dummyEdges.put(e1, tmpEdge);
              tgt.dummyEdges.put(e1, tmpEdge);

              //remove that edge from the open edges of the source group
              srcGrp.unassignedEdges.remove(e1);
              srcGrp.assignedEdges.remove(e1);

              //remove the source group from the list of open groups if all targets have been assigned
              if (srcGrp.unassignedEdges.isEmpty()) {
                openSourceGroups.remove(tildaKey);
              }
            }

            if (swimlanesEnabled) {
              INodeData dp = layoutDataProvider.getNodeData(e1.source());
              if (dp != null) {
                SwimlaneDescriptor laneDescr = dp.getSwimLaneDescriptor();
                if (laneDescr != null) {
                  int laneIndex = laneDescr.getComputedLaneIndex();
                  if (sourceLaneMin == null || sourceLaneMin.getComputedLaneIndex() > laneIndex) {
                    sourceLaneMin = laneDescr;
                  }
                  if (sourceLaneMax == null || sourceLaneMax.getComputedLaneIndex() < laneIndex) {
                    sourceLaneMax = laneDescr;
                  }
                }
              }
            }
            //the original edge will be hidden at the end
            if (tempEdges.add(e1)) {
              newEdges.add(e1);
            }
          }
          if (targetLabels.size() > 0 && targetConnectorEdge != null) {
            edgeLabelMap.set(targetConnectorEdge, targetLabels.toArray(new LabelLayoutData[targetLabels.size()]));
            targetLabels.clear();
          }

          //the group node lies between two layers,
          //place it inside an appropriate swim lane
          if (swimlanesEnabled) {
            int swimLaneIndex;
            if (sourceLaneMin != null) {
              // Mirrors the source group case: the middle of the source lanes, kept within the
              // range of the target lanes.
              swimLaneIndex = (sourceLaneMin.getComputedLaneIndex() + sourceLaneMax.getComputedLaneIndex()) / 2;
              if (targetLaneMin != null) {
                if (swimLaneIndex < targetLaneMin.getComputedLaneIndex()) {
                  swimLaneIndex = targetLaneMin.getComputedLaneIndex();
                } else if (swimLaneIndex > targetLaneMax.getComputedLaneIndex()) {
                  swimLaneIndex = targetLaneMax.getComputedLaneIndex();
                }
              }
            } else if (targetLaneMin != null) {
              swimLaneIndex = targetLaneMin.getComputedLaneIndex();
            } else {
              swimLaneIndex = -1;
            }
            if (swimLaneIndex > -1) {
              SwimlaneDescriptor swimLaneDescriptor = swimlaneDescriptors.getDescriptor(swimLaneIndex);
              if (swimLaneDescriptor != null) {
                ((HierarchicLayoutCore.SwimlaneNodeData) layoutDataProvider.getNodeData(groupNode))
                        .setSwimLaneDescriptor(swimLaneDescriptor);
              }
            }
          }
        }
      }
    }

    //hide the original edges of the groups
    for (int i = newEdges.size() - 1; i >= 0; i--) {
      Edge e = (Edge) newEdges.get(i);
      graph.hide(e);
    }
  }

  private static boolean usesOctilinearRouting(final ILayoutDataProvider ldp, final Edge e) {
    if (ldp != null && ldp.getEdgeData(e) != null
            && ldp.getEdgeData(e).getEdgeLayoutDescriptor() != null) {
      // Both octilinear and polyline group routing count as octilinear here.
      byte els = (byte) ldp.getEdgeData(e).getEdgeLayoutDescriptor().getRoutingStyle().getEdgeGroupRoutingStyle().value();
      return els == (byte) EdgeRoutingStyle.OCTILINEAR.value() || els == (byte) EdgeRoutingStyle.POLYLINE.value();
    }
    return false;
  }

  private static double getMinOctilinearSegmentLength(final ILayoutDataProvider ldp, final Edge e) {
    if (ldp != null && ldp.getEdgeData(e) != null
            && ldp.getEdgeData(e).getEdgeLayoutDescriptor() != null) {
      return ldp.getEdgeData(e).getEdgeLayoutDescriptor().getMinimumOctilinearSegmentLength();
    }
    return 0.0;
  }

  /**
   * Restores the original edges of the edge groups, merges the paths of their dummy and connector edges
   * into them and removes the group nodes from the layout graph.
   *
   * @param graph the layout graph
   * @param layers the layers
   * @param layoutDataProvider the layout data provider
   */
  public void removeEdgeGroupNodes(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutDataProvider) {
    List route = new ArrayList(50);

    //edges of source groups
    for (ListCell gec = sourceGroups.firstCell(); gec != null; gec = gec.succ()) {
      EdgeGroupInfo sourceGroup = (EdgeGroupInfo) gec.getInfo();
      for (ListCell tec = sourceGroup.edges.firstCell(); tec != null; tec = tec.succ()) {
        Edge e = (Edge) tec.getInfo();
        IEdgeLayout pl;
        // An edge is restored once; if it is already visible, the points it already has are kept.
        if (!graph.contains(e)) {
          graph.unhide(e);
          //reset path
          pl = graph.getEdgeLayout(e);
          pl.clearPoints();
        } else {
          pl = graph.getEdgeLayout(e);
        }

        //get the path of the dummy edge that leads from the source node to the group node
        Edge sge = sourceGroup.groupNode.getEdgeFrom(e.source());
        route.clear();
        // Follow dummy and connector edges from the source node through the chain of source group
        // nodes until the real target or the end of the chain is reached.
        while (sge != null) {
          IEdgeLayout pl2 = graph.getEdgeLayout(sge);

          Node src = sge.source();
          Node tgt = e.source();

          if (src != tgt) {
            route.add(graph.getSourcePointAbs(sge));
          } else {
            //the dummy edge starts at the real source, take over its source point
            pl.setSourcePoint(pl2.getSourcePoint());
          }

          //append the dummy edge's bends to the real edge's route
          for (int i = 0; i < pl2.pointCount(); i++) {
            route.add(pl2.getPoint(i));
          }

          if (sge.target() == e.target()) {
            //the dummy edge ends at the real target, take over its target point
            pl.setTargetPoint(pl2.getTargetPoint());
          } else {
            route.add(graph.getTargetPointAbs(sge));
          }

          //get the next group node - connector edge
          sge = findSourceConnectorEdge(sge.target(), e);
        }

        //copy the route, skipping duplicate points
        YPoint prev = graph.getSourcePointAbs(e);
        for (int i = 0; i < route.size(); i++) {
          YPoint p = (YPoint) route.get(i);
          if (!prev.equals(p)) {
            pl.addPoint(p.x, p.y);
          }
          prev = p;
        }
      }
    }

    //edges of target groups
    for (ListCell gec = targetGroups.firstCell(); gec != null; gec = gec.succ()) {
      EdgeGroupInfo targetGroup = (EdgeGroupInfo) gec.getInfo();
      for (ListCell tec = targetGroup.edges.firstCell(); tec != null; tec = tec.succ()) {
        Edge e = (Edge) tec.getInfo();
        IEdgeLayout pl;
        if (!graph.contains(e)) {
          graph.unhide(e);
          //reset path
          pl = graph.getEdgeLayout(e);
          pl.clearPoints();
        } else {
          pl = graph.getEdgeLayout(e);
        }

        //get the path of the dummy edge that leads from the group node to the target node
        Edge tge = targetGroup.groupNode.getEdgeTo(e.target());
        route.clear();
        while (tge != null) {
          IEdgeLayout pl2 = graph.getEdgeLayout(tge);

          Node src = tge.target();
          Node tgt = e.target();

          if (src != tgt) {
            route.add(graph.getTargetPointAbs(tge));
          } else {
            //the dummy edge ends at the real target, take over its target point
            pl.setTargetPoint(pl2.getTargetPoint());
          }

          //append the dummy edge's bends to the real edge's route in reverse order
          for (int i = pl2.pointCount() - 1; i >= 0; i--) {
            route.add(pl2.getPoint(i));
          }

          if (tge.source() == e.source()) {
            //the dummy edge starts at the real source, take over its source point
            pl.setSourcePoint(pl2.getSourcePoint());
          } else {
            route.add(graph.getSourcePointAbs(tge));
          }

          //get the next group node - connector edge
          tge = findTargetConnectorEdge(tge.source(), e);
        }

        //append the route to the existing points, skipping duplicate points
        YPoint prev = pl.pointCount() > 0 ? pl.getPoint(pl.pointCount() - 1) : graph.getSourcePointAbs(e);
        for (int i = route.size() - 1; i >= 0; i--) {
          YPoint p = (YPoint) route.get(i);
          if (!prev.equals(p)) {
            pl.addPoint(p.x, p.y);
          }
          prev = p;
        }
      }
    }

    //remove group nodes from graph
    for (ListCell gec = sourceGroups.firstCell(); gec != null; gec = gec.succ()) {
      Node n = ((EdgeGroupInfo) gec.getInfo()).groupNode;
      if (graph.contains(n)) {
        graph.removeNode(n);
      }
    }
    for (ListCell gec = targetGroups.firstCell(); gec != null; gec = gec.succ()) {
      Node n = ((EdgeGroupInfo) gec.getInfo()).groupNode;
      if (graph.contains(n)) {
        graph.removeNode(n);
      }
    }
  }

  private static boolean isNearVerticalDescending(YPoint p1, YPoint p2) {
    return isNearVertical(p1, p2) && p1.y > p2.y;
  }

  private static boolean isNearVerticalAscending(YPoint p1, YPoint p2) {
    return isNearVertical(p1, p2) && p1.y < p2.y;
  }

  private static boolean isNearVertical(YPoint p1, YPoint p2) {
    double dx = Math.abs(p1.getX() - p2.getX());
    double dy = Math.abs(p1.getY() - p2.getY());
    // dx < dy is checked first so that the division by dy can never be by zero; a segment of
    // length zero is neither vertical nor horizontal.
    return dx < dy && dx / dy < slopeTolerance;
  }

  private static boolean isNearHorizontal(YPoint p1, YPoint p2) {
    double dx = Math.abs(p1.getX() - p2.getX());
    double dy = Math.abs(p1.getY() - p2.getY());
    // dx > dy guards the division; with dx = 100 and dy = 0.05 the ratio 0.0005 lies below the
    // tolerance of 0.001.
    return dx > dy && dy / dx < slopeTolerance;
  }

  /**
   * Smooths the paths of all edges that belong to an edge group, do not connect nodes in the same layer
   * and use octilinear or polyline group routing.
   */
  public void routeEdgeGroupPaths(LayoutGraph graph,
                                  ILayoutDataProvider layoutDataProvider,
                                  EdgeLengthScaler scaler) {
    IEdgeData ed;
    Edge e;
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      e = ec.edge();
      ed = layoutDataProvider.getEdgeData(e);
      if ((!e.isSelfLoop())
              && (!isSameLayer(e, layoutDataProvider))
              && (ed.getSourceGroup() != null || ed.getTargetGroup() != null)
              && usesOctilinearRouting(layoutDataProvider, e)
              )
      {
        smoothEdgePath(e,
                graph,
                layoutDataProvider,
                scaler
                );
      }
    }
  }

  private static boolean isSameLayer(Edge e, ILayoutDataProvider pc) {
    return pc.getNodeData(e.source()).getLayer() == pc.getNodeData(e.target()).getLayer();
  }

  /**
   * only add the point if it differs from the last point of {@code pl}
   */
  private static void addDistinctPoint(final YList pl, final YPoint projectedDirection) {
    if (pl.isEmpty() || !pl.last().equals(projectedDirection)) {
      pl.add(projectedDirection);
    }
  }

  /**
   * only add the point given in coordinates if they differ from the last point in the path list
   */
  private static void addCoordinatePoint(final YList pl, double x, double y) {
    YPoint lp = (YPoint) pl.last();
    if (lp == null || lp.x != x || lp.y != y) {
      pl.add(new YPoint(x, y));
    }
  }

  /**
   * Tries to smooth an edge path:
   * nearly straight vertical or horizontal runs are joined, and corners between nearly vertical and
   * nearly horizontal segments are cut by short diagonal segments whose length is based on the
   * minimum octilinear segment length.
   */
  private static void smoothEdgePath(Edge e,
                             LayoutGraph graph,
                             ILayoutDataProvider layoutDataProvider,
                             EdgeLengthScaler scaler) {

    YList pl = graph.getPathList(e);
    // Paths with fewer than four points have no inner pair of corners, so they are left as they
    // are.
    if (pl.size() < 4) {
      return;
    }
    YPoint[] p = pl.toArray(new YPoint[pl.size()]);

    final boolean usesOctilinearRouting = usesOctilinearRouting(layoutDataProvider, e);
    // The minimum segment length is divided by the square root of two, so that a diagonal whose
    // horizontal and vertical offsets both equal this value has about the minimum length; e.g. a
    // minimum of 20 gives offsets of about 14.14 before scaling.
    final double octiSegmentLengthThreshold = scaler.scale(getMinOctilinearSegmentLength(layoutDataProvider, e) / SQRT_TWO);

    YList newPoints = new YList();
    YPoint lastPoint = p[0];
    YPoint tempMainPoint = null;
    boolean fastForward = false;
    int i = 1;
    // The window always needs pj, pj1 and pj2, so the loop stops two points before the end of the
    // array.
    while (i + 2 < p.length) {
      // While fast-forwarding, the start of the joined horizontal run stands in for the current
      // point.
      YPoint pj = fastForward ? tempMainPoint : p[i];
      YPoint pj1 = p[i + 1];
      YPoint pj2 = p[i + 2];
      fastForward = false;
      boolean ok = false;
      if (isNearVertical(lastPoint, pj) && isNearVertical(pj, pj1)) {
        //both near vertical
        if (isNearVerticalAscending(lastPoint, pj) && isNearVerticalAscending(pj, pj1)) {
          addDistinctPoint(newPoints, lastPoint);
          lastPoint = pj;
        } else if (isNearVerticalAscending(lastPoint, pj) && isNearVerticalDescending(pj, pj1)) {
          //changed from 'ascending' to 'descending' will be kept
          addDistinctPoint(newPoints, lastPoint);
        }
        ok = true;
      } else if (isNearHorizontal(pj, pj1) && isNearHorizontal(pj1, pj2)) {
        //both near horizontal, keep this point as the start of the next segment
        fastForward = true;
        tempMainPoint = pj;
        ok = true;
      } else if (usesOctilinearRouting) {
        if (isNearVertical(lastPoint, pj) && isNearHorizontal(pj, pj1)) {
          double vertSegLength = Math.abs(lastPoint.y - pj.y);
          double horiSegLength = Math.abs(pj.x - pj1.x);

          if (isNearVerticalAscending(lastPoint, pj)) {
            // An ascending, descending, ascending wiggle right after the horizontal run is skipped
            // by taking the following point as the next corner; the index is advanced once more to
            // match.
            YPoint pj3 = i + 3 < p.length ? p[i + 3] : null;
            if (isNearVerticalDescending(pj1, pj2)
                    && pj3 != null
                    && isNearVerticalAscending(pj2, pj3)
                    ) {
              // From here on pj2 stands for the point after the wiggle, so the check below sees
              // one straight ascending run.
              pj2 = pj3;
              ++i;
            }
            if (isNearVerticalAscending(pj1, pj2)) {
              //case |
              //     -----
              //          |
              //if the segments are long enough, the corners are replaced by short segments harmonizing
              //with the minimum segment length of the octilinear edge router.
              if (horiSegLength >= 3 * octiSegmentLengthThreshold
                      && vertSegLength >= 2 * octiSegmentLengthThreshold
                      ) {
                addDistinctPoint(newPoints, lastPoint);
                addCoordinatePoint(newPoints, pj.x, pj.y - octiSegmentLengthThreshold);
                if (pj.x < pj1.x) {
                  addCoordinatePoint(newPoints, pj.x + octiSegmentLengthThreshold, pj.y);
                  addCoordinatePoint(newPoints, pj1.x - octiSegmentLengthThreshold, pj1.y);
                } else {
                  addCoordinatePoint(newPoints, pj.x - octiSegmentLengthThreshold, pj.y);
                  addCoordinatePoint(newPoints, pj1.x + octiSegmentLengthThreshold, pj1.y);
                }
                lastPoint = new YPoint(pj1.x, pj1.y + octiSegmentLengthThreshold);
                addDistinctPoint(newPoints, lastPoint);
              } else {
                //half the length of the horizontal segment
                double y = horiSegLength / 2.0;
                addDistinctPoint(newPoints, lastPoint);
                double vertSegLengthNoPrecis = Math.abs(lastPoint.y - pj.y);
                if (y > vertSegLengthNoPrecis) {
                  //add a slight bend due to the long horizontal and short vertical lines
                  double tinyLen = vertSegLengthNoPrecis * 0.8;
                  // The bend is cut at 80% of the vertical run so it stays inside that run and the
                  // path does not turn back on itself.
                  addCoordinatePoint(newPoints, pj.x, pj.y - tinyLen);
                  if (pj.x < pj1.x) {
                    addCoordinatePoint(newPoints, pj.x + tinyLen, pj.y);
                    addCoordinatePoint(newPoints, pj1.x - tinyLen, pj1.y);
                  } else {
                    addCoordinatePoint(newPoints, pj.x - tinyLen, pj.y);
                    addCoordinatePoint(newPoints, pj1.x + tinyLen, pj1.y);
                  }
                  lastPoint = new YPoint(pj1.x, pj1.y + tinyLen);
                  addDistinctPoint(newPoints, lastPoint);
                } else {
                  addCoordinatePoint(newPoints, pj.x, pj.y - y);
                  lastPoint = new YPoint(pj1.x, pj1.y + y);
                }
              }
              ok = true;
              // Together with the increment at the end of the loop, this steps past pj1, which was
              // already handled as the second corner of the step.
              ++i;
            }
          }
          // This general corner cut is only used when the staircase case above did not apply.
          if (!ok && vertSegLength >= 2 * octiSegmentLengthThreshold && horiSegLength >= 3 * octiSegmentLengthThreshold) {
            //cut the corner between the vertical and the horizontal segment
            addDistinctPoint(newPoints, lastPoint);

            if (lastPoint.y < pj.y) {
              addCoordinatePoint(newPoints, pj.x, pj.y - octiSegmentLengthThreshold);
            } else {
              addCoordinatePoint(newPoints, pj.x, pj.y + octiSegmentLengthThreshold);
            }

            if (pj.x < pj1.x) {
              lastPoint = new YPoint(pj.x + octiSegmentLengthThreshold, pj.y);
            } else {
              lastPoint = new YPoint(pj.x - octiSegmentLengthThreshold, pj.y);
            }
            addDistinctPoint(newPoints, lastPoint);

            ok = true;
          }
        } else if (isNearHorizontal(lastPoint, pj) && isNearVertical(pj, pj1)) {
          double horiSegLength = Math.abs(lastPoint.x - pj.x);
          double vertSegLength = Math.abs(pj.y - pj1.y);

          //cut the corner between the horizontal and the vertical segment if both are long enough
          if (horiSegLength > 2 * octiSegmentLengthThreshold && vertSegLength > 3 * octiSegmentLengthThreshold) {
            addDistinctPoint(newPoints, lastPoint);

            if (lastPoint.x < pj.x) {
              addCoordinatePoint(newPoints, pj.x - octiSegmentLengthThreshold, pj.y);
            } else {
              addCoordinatePoint(newPoints, pj.x + octiSegmentLengthThreshold, pj.y);
            }

            if (pj.y < pj1.y) {
              lastPoint = new YPoint(pj.x, pj.y + octiSegmentLengthThreshold);
            } else {
              lastPoint = new YPoint(pj.x, pj.y - octiSegmentLengthThreshold);
            }

            addDistinctPoint(newPoints, lastPoint);

            ok = true;
          }
        }
      }

      if (!ok) {
        //just add the parent point and advance
        addDistinctPoint(newPoints, lastPoint);
        lastPoint = pj;
      }
      //finish with the remaining points of the original poly line
      if (i + 3 >= p.length) {
        addDistinctPoint(newPoints, lastPoint);
        addDistinctPoint(newPoints, p[i + 1]);
        if (i + 2 < p.length) {
          addDistinctPoint(newPoints, p[i + 2]);
        }
      }

      ++i;
    }
    graph.setPath(e, newPoints);
  }

  /**
   * Returns the next edge on the way from a source group node towards the target of the given edge,
   * or {@code null} if there is none.
   */
  private Edge findSourceConnectorEdge(Node node, Edge edge) {
    // The walk ends at the edge's real target.
    if (node == edge.target()) {
      return null;
    }
    EdgeGroupInfo egi = (EdgeGroupInfo) sourceNodeGroups.get(node);
    if (egi == null) {
      return null;
    }
    // Without a dummy edge for this edge, the path goes on along the connector to the source group
    // node on the next layer.
    Edge edgeTo = (Edge) egi.dummyEdges.get(edge);
    if (edgeTo == null) {
      edgeTo = egi.entryConnector;
    }
    return edgeTo;
  }

  /**
   * Returns the next edge on the way from a target group node back towards the source of the given edge,
   * or {@code null} if there is none or if it starts at a source group node.
   */
  private Edge findTargetConnectorEdge(Node node, Edge edge) {
    if (node == edge.source()) {
      return null;
    }
    EdgeGroupInfo egi = (EdgeGroupInfo) targetNodeGroups.get(node);
    if (egi == null) {
      return null;
    }
    Edge edgeFrom = (Edge) egi.dummyEdges.get(edge);
    if (edgeFrom == null) {
      edgeFrom = egi.exitConnector;
    }
    // Stopping at a source group node avoids adding the connector between the two group nodes a
    // second time, because the source side has already added it.
    if (edgeFrom != null && sourceNodeGroups.containsKey(edgeFrom.source())) {
      //this part of the path has already been added from the source group side
      return null;
    }
    return edgeFrom;
  }

  /**
   * Drops the mappings between runs; removeEdgeGroupNodes cannot be called after this.
   */
  public void clearState(LayoutGraph l) {
    sourceNodeGroups = null;
    targetNodeGroups = null;
    sourceGroups = null;
    targetGroups = null;
  }

  /**
   * Record for temporary group information.
   */
  static final class EdgeGroupInfo {
    public Object groupKey; //key of the edge group
    public YList edges = new YList(); //edges of the group
    public List<Object> unassignedEdges = new ArrayList<>(); //edges that still have to be connected to their target group node
    public Set<Object> assignedEdges = new HashSet<>(); //edges that have been added to unassignedEdges
    public Node groupNode; //group node
    public Edge entryConnector; //connector edge from this group node to the group node of previousGroup
    public Edge exitConnector; //connector edge from the group node of nextGroup to this group node
    public EdgeGroupInfo nextGroup; //group with the same key on an earlier layer
    public EdgeGroupInfo previousGroup; //group with the same key on a later layer
    public Map<Object, Object> dummyEdges = new HashMap<>(); // original edge -> dummy edge

    /**
     * Creates a new instance of <code>EdgeGroupInfo</code> with the specified group key.
     */
    public EdgeGroupInfo(Object groupKey) {
      this.groupKey = groupKey;
    }

  }

}
