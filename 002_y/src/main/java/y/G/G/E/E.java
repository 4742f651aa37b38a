/*
 * Prepares the graph held by a P context for a layout run by M, then scales the node values that
 * run yields by a grid unit. Ă(P) must run first, since it sets context and graph; đ sets the grid
 * unit Զ, which every size computation divides by, and the setters choose style, ring levels and
 * compactness. ɤ does the whole job in order. It rewrites edges along face paths and at nodes
 * found in the NODE_SIZE map through context and delegate, configures M from the settings, and
 * writes scaled values back to the graph. The cyclic helpers and opposite serve ɤ; opposite needs
 * delegate, which only ɤ assigns.
 */
package y.G.G.E;

import java.awt.Dimension;

import y.A.I;
import y.A.J;
import y.A.L;
import y.A.V;
import y.A.X;
import y.G.G.B.H;
import y.G.G.B.M;
import y.G.G.C.G;
import y.G.G.C.N;
import y.G.G.C.P;
import y.G.mA;
import y.I.K;
import y.I.O;

public class E implements N
{
  /**
   * Style values tested by the switch at the end of ɤ; each selects one of three stage classes,
   * and Կ is the default.
   */
  public static final short Կ = 0;
  public static final short Ի = 1;
  public static final short Է = 2;
  /**
   * Set by Ă(P) together with graph; ɤ reads and writes edge data through it throughout.
   */
  private P context;
  private mA graph;
  /**
   * Assigned from context.getPlanarInformation() at the start of ɤ; opposite and every split or
   * insertion in ɤ go through it, so those calls need that assignment to have happened first.
   */
  y.G.H.F delegate;

  private short style = Կ;
  /**
   * Passed unchanged to M at the end of ɤ; defaults to 3.
   */
  private int ringLevels = 3;

  /**
   * Grid unit that divides every node dimension in ɤ and multiplies the values in the final
   * scaling; it stays 0 until đ is called, so đ should run before ɤ.
   */
  public int Զ;
  private boolean compact = false;

  /**
   * Must precede ɤ: graph is the context's Ă() result cast to mA, so a context holding another
   * type fails here with a ClassCastException.
   */
  public void Ă(P context)
  {
    this.context = context;
    graph = (mA) this.context.Ă();
  }

  public void đ(int gridUnit)
  {
    this.Զ = gridUnit;
  }

  public void setStyle(short style)
  {
    this.style = style;
  }

  public void setRingLevels(int levels)
  {
    this.ringLevels = levels;
  }
  
  public int getRingLevels()
  {
    return ringLevels;
  }

  public void setCompact(boolean compact)
  {
    this.compact = compact;
  }
  
  public boolean isCompact()
  {
    return compact;
  }

  /**
   * Splits the edges at fixed size nodes, composes connection groups
   * along the face paths and scales the resulting node sizes to the grid.
   */
  public void ɤ()
  {
    // Each edge of graph.Đ() for which context.đ is false is passed to context.ċ before any
    // splitting starts.
    for (J edge : graph.Đ())
      if (!context.đ(edge))
        context.ċ(edge);

    L nodeFaces = graph.Ă("y.layout.orthogonal.general.NodeSplitter.NODE_FACES");

    delegate = (y.G.H.F) context.getPlanarInformation();
    // Gives every edge the context cursor yields the value 1 in context.Ă(edge, int) before the
    // splits, which set their own values for the pieces they create.
    for (X xe = context.Ă().ą(); xe.ă(); xe.Ă()) {
      context.Ă(xe.ċ(),1);
    }

    L nodeSize = graph.Ă("y.layout.orthogonal.ring.FixedSizeNodeSplitter#NODE_SIZE");
    // Without a NODE_SIZE map all three rewriting passes are skipped, and ɤ goes straight to
    // resetting edge values and configuring M.
    if (nodeSize != null)
    {
      for (I ni = context.Ď(); ni.ă(); ni.Ă())
      {
        y.G.H.P path = (y.G.H.P) ni.Ą();
        // Only paths marked in the NODE_FACES map are rewritten.
        boolean faceNode = nodeFaces.Ă(path);

        if (faceNode)
        {
          for (X xe = path.ā(); xe.ă(); xe.Ă())
          {
            J edge = xe.ċ();
            // Only edges with value 1 from context.ď whose source has more than two out edges are
            // split.
            if (context.ď(edge) == 1 && edge.source().outDegree() > 2)
            { //Split the edge whose flow direction matches the next out edge
              J nextOutEdge = nextOutEdgeCyclic(edge);
              y.G.G.C.A_2 nextOutEdgeInfo = context.Ć(nextOutEdge);
              context.Ć(edge);
              J edgeChangeMainFlowDirection = edge;
              // If the ā() flag of this edge's info differs from that of the next out edge, the
              // split moves to the reverse of the previous out edge, found cyclically around the
              // same source.
              if (context.Ć(edge).ā() != nextOutEdgeInfo.ā())
                edgeChangeMainFlowDirection =
                        opposite(prevOutEdgeCyclic(edge));

              // After the split, the two halves are found at the node delegate.ĕ returns: the edge
              // coming from the original source and the edge going to the original target.
              delegate.Ĕ(edgeChangeMainFlowDirection);
              V sourceNode = delegate.ĕ(edgeChangeMainFlowDirection);
              J sourceToSourceNodeEdge = sourceNode.getEdgeFrom(
                      edgeChangeMainFlowDirection.source());
              J targetToTargetNodeEdge = sourceNode.getEdgeTo(
                      edgeChangeMainFlowDirection.target());
              y.G.G.C.A_2 edgeChangeMainFlowDirectionInfo =
                      context.Ć(edgeChangeMainFlowDirection);

              // Both values are read before the context.ć calls below overwrite values for the new
              // halves.
              int edgeChangeMainFlowDirectionPriority =
                      context.ď(edgeChangeMainFlowDirection);
              int oppositeEdgeChangeMainFlowDirectionPriority =
                      context.ď(opposite(edgeChangeMainFlowDirection));
              //Reset the orientation info of the split edges
              if (edgeChangeMainFlowDirection == edge)
              {
                // When the split edge is edge itself, the source half gets the Ĉ() of the info and
                // the target half the info itself; in the other branch the source half gets the
                // info and the target half its ą().
                context.ā(sourceToSourceNodeEdge,
                                          edgeChangeMainFlowDirectionInfo.Ĉ());
                context.ā(targetToTargetNodeEdge, edgeChangeMainFlowDirectionInfo);
                context.č(sourceToSourceNodeEdge);
                context.č(targetToTargetNodeEdge);

                context.ć(targetToTargetNodeEdge,
                                              1);
                context.ć(sourceToSourceNodeEdge,
                                              2);
                context.ć(opposite(sourceToSourceNodeEdge), 3);
                context.ć(opposite(targetToTargetNodeEdge),
                                              oppositeEdgeChangeMainFlowDirectionPriority);
                context.ć(nextOutEdge, 1);
              } else
              {
                context.ā(sourceToSourceNodeEdge,
                                          edgeChangeMainFlowDirectionInfo);
                context.ā(targetToTargetNodeEdge,
                                          edgeChangeMainFlowDirectionInfo.ą());
                context.č(sourceToSourceNodeEdge);
                context.č(targetToTargetNodeEdge);

                context.ć(targetToTargetNodeEdge, 1);
                context.ć(sourceToSourceNodeEdge,
                                              edgeChangeMainFlowDirectionPriority);

                context.ć(opposite(sourceToSourceNodeEdge), 3);
                context.ć(opposite(targetToTargetNodeEdge), 1);
                context.ć(edge, 2);
              }
              // All four directed halves get 1 in context.Ă, matching the initial reset.
              context.Ă(sourceToSourceNodeEdge, 1);
              context.Ă(targetToTargetNodeEdge, 1);
              context.Ă(opposite(sourceToSourceNodeEdge), 1);
              context.Ă(opposite(targetToTargetNodeEdge), 1);
            }
          }


          // Indexed by context.Ć(edge).ă(), which must lie in 0 to 3; a later edge with the same
          // index overwrites an earlier one, and an index never seen stays null.
          V[] nodesFromFaceNode = new V[4];
          for (X xe = path.ā(); xe.ă(); xe.Ă())
          {
            J edge = xe.ċ();
            if (context.ď(edge) == 1)
            {
              nodesFromFaceNode[context.Ć(edge).ă()] =
                      edge.source();
            }
          }


          //Keep the sides of the face node at least as long as the node size
          Dimension s1 = (Dimension) nodeSize.Ą(path);
          if (s1 != null)
          {
            // Example: width 35 and grid 10 give floor(3.5) + 1 = 4; width 30 also gives 4, since
            // the +1 applies even at exact multiples.
            int widthDiff = (int) Math.floor(
                    ((float) s1.width / (float) Զ)) + 1;
            int heighDiff = (int) Math.floor(
                    ((float) s1.height / (float) Զ)) + 1;

            // seg1 runs from index 1 to index 0 with length widthDiff and seg2 from index 2 to
            // index 1 with heightDiff, each handed to context.ā.
            G seg1 = new G(
                    nodesFromFaceNode[1], nodesFromFaceNode[0], widthDiff, 1,
                    y.G.G.C.A_2.Ă);
            context.ā(seg1);
            G seg2 = new G(
                    nodesFromFaceNode[2], nodesFromFaceNode[1], heighDiff, 1,
                    y.G.G.C.A_2.Ą);
            context.ā(seg2);
          }
        }
      }
    
      //Compose consecutive connection groups along the face paths
      for (I ni = context.Ď(); ni.ă(); ni.Ă())
      {
        y.G.H.P path = (y.G.H.P) ni.Ą();
        boolean faceNode = nodeFaces.Ă(path);

        if (faceNode)
        {
          // pathLength is taken before the cursor moves, so the walk below makes exactly that many
          // steps from the first value-1 edge, advancing with xe.Ċ() each time.
          X xe = path.ā();
          int pathLength = xe.Ć();
          //Move the cursor to the first edge with priority 1
          for (; xe.ă(); xe.Ă())
          {
            J edge = xe.ċ();
            if (context.ď(edge) == 1)
            {
              break;
            }
          }
          J lastSeenEdge = null;
          for (int i = 0; i < pathLength; i++)
          {
            J edge = xe.ċ();
            // edgeEndConnectionGroup is the reverse of the out edge preceding the reverse of edge,
            // and edgeStartConnectionGroup is the out edge after edge; both lookups wrap
            // cyclically around their sources.
            J edgeEndConnectionGroup = opposite(
                    prevOutEdgeCyclic(opposite(edge)));
            J edgeStartConnectionGroup = nextOutEdgeCyclic(edge);
            boolean connectionGroupsHaveSameMainDirection =
                    context.Ć(edgeEndConnectionGroup).Ă()
                    .ā(context.Ć(edgeStartConnectionGroup));

            if (connectionGroupsHaveSameMainDirection)
            {
              y.G.H.P nextPathOfBend = delegate.Ą(
                      edgeEndConnectionGroup);
              // A new edge is added only when the end group's source has degree 2 and either no
              // chain is running and the start group's target has degree 2, or the start group is
              // the edge remembered from the previous step. lastSeenEdge chains consecutive
              // compositions, and a direction mismatch resets it.
              if ((lastSeenEdge == null && edgeStartConnectionGroup.target().degree() == 2 || lastSeenEdge == edgeStartConnectionGroup)
                      && edgeEndConnectionGroup.source().degree() == 2)
              {
                //Start a new connection group
                lastSeenEdge = opposite(edgeEndConnectionGroup);
                J newEdge =
                        graph.ā(
                                edgeStartConnectionGroup.target(),
                                edgeEndConnectionGroup.source());
                delegate.Ĕ(newEdge);
                delegate.ā(
                        nextPathOfBend, newEdge);
                context.ć(newEdge, 1);
                context.ć(opposite(newEdge), 3);
                context.ć(edgeEndConnectionGroup, 1);
                // Lowers the value of the out edge after newEdge by one, e.g. 3 becomes 2.
                context.ć(nextOutEdgeCyclic(newEdge),
                    context.ď(nextOutEdgeCyclic(newEdge))
                    - 1);
                // The new edge copies the info of edge in its forward direction and the info of
                // edge's reverse in its reverse direction.
                context.ā(newEdge,
                                          context.Ć(edge));
                context.ā(opposite(newEdge),
                                          context.Ć(opposite(edge)));
                context.Ă(newEdge, 1);
                context.Ă(opposite(newEdge), 1);
                // These three no-argument context calls follow every insertion, before the walk
                // continues.
                context.Ę();
                context.Č();
                context.ć();
              }
            } else
            {
              //disconnect composition
              lastSeenEdge = null;
            }
            xe.Ċ();
          }
        }
      }

      //Split the edges at the fixed size nodes
      for (y.A.F np = graph.Ď(); np.ă(); np.Ă())
      {
        V node = np.ĉ();
        K nodesize = (K) graph.Ă(
                "y.layout.orthogonal.ring.FixedSizeNodeSplitter#NODE_SIZE").Ą(node);
        if (nodesize != null)
        {
          for (X xe = new y.A.A_2(node.outEdges()).ƕ();
                  xe.ă(); xe.Ă())
          {
            J edge = xe.ċ();
            y.G.G.C.A_2 edgeInfo = context.
                    Ć(edge);
            // The values and the target port string are saved first because the split replaces
            // edge.
            int sourceToSourcePriority = context.ď(edge);
            int targetToTargetPriority = context.ď(opposite(edge));
            String targetTargetPort = context.Ą(edge);

            // When delegate.ć(edge) holds, the split applies to the reverse edge given by
            // delegate.Ċ, otherwise to edge itself; the halves are then looked up by the original
            // endpoints.
            V addedNode = delegate.ĕ(
                    delegate.ć(edge) ? delegate.Ċ(edge) : edge);
            J sourceToSourceNodeEdge =
                    addedNode.getEdgeFrom(edge.source());
            J targetToTargetNodeEdge =
                    addedNode.getEdgeTo(edge.target());

            context.ā(sourceToSourceNodeEdge,
                                      edgeInfo.toString());
            context.č(sourceToSourceNodeEdge);

            context.ā(targetToTargetNodeEdge,
                                      targetTargetPort);
            context.č(targetToTargetNodeEdge);

            // The target half's reverse keeps the old value of the reverse edge and the source
            // half keeps the edge's own value; the other two directions get 2.
            context.ć(delegate.Ċ(
                    targetToTargetNodeEdge), 
                    targetToTargetPriority);
            context.ć(
                    sourceToSourceNodeEdge, 
                    sourceToSourcePriority);
            context.ć(targetToTargetNodeEdge, 
                    2);
            context.ć(
                    delegate.Ċ(
                    sourceToSourceNodeEdge), 2);
            context.ā(sourceToSourceNodeEdge, 1.0);
            context.ā(
                    delegate.Ċ(
                    sourceToSourceNodeEdge),
                    1.0);
            context.ā(targetToTargetNodeEdge, 1.0);
            context.ā(
                    delegate.Ċ(
                    targetToTargetNodeEdge), 1.0);

            double sourceMinConnectionLength = 1.0;
            // The source half must span at least half the node: ʴ is used when edgeInfo.Ć() holds,
            // ʳ otherwise. Example: 30 with grid 10 gives floor(1.5) + 1 = 2, while the target
            // half keeps 1.
            if (edgeInfo.Ć())
            {  
              sourceMinConnectionLength = 
                      Math.floor(0.5 * nodesize.ʴ / (float) Զ)
                      +1.0;
            }           
            else
            {
                sourceMinConnectionLength = 
                        Math.floor(0.5 * nodesize.ʳ / (float) Զ)
                        +1.0;
            }
          
            context.Ă(
                    sourceToSourceNodeEdge, (int)sourceMinConnectionLength);
            context.Ă(
                    delegate.Ċ(
                    sourceToSourceNodeEdge), (int)sourceMinConnectionLength);
            context.Ă(targetToTargetNodeEdge, 1);
            context.Ă(
                    delegate.Ċ(
                    targetToTargetNodeEdge), 1);
          }
          // A node left with a single out edge gets a new node from graph.ć() and an edge to it,
          // with values 2 and 4 in context.ć and the info's Ă().
          if (node.outDegree() == 1 )
          {
            //Add a second edge to a node with a single out edge
            J edge = node.firstOutEdge();
            y.G.H.P path = delegate.Ą(edge);
            y.G.G.C.A_2 edgeInfo =
                    context.Ć(edge);
            V lastNode = graph.ć();
            J newEdge =
                    graph.ā(node, lastNode);
            delegate.Ĕ(newEdge);
            delegate.ā(newEdge, lastNode, path);
            context.ć(newEdge, 2);
            context.ć(opposite(newEdge), 4);
            context.ć(edge, 2);
            context.ā(newEdge,
                                      edgeInfo.Ă());
            context.č(newEdge);

            int widthDiff = (int) Math.floor(
                    0.5 * nodesize.ʴ / (float) Զ) + 1;
            int heightDiff = (int) Math.floor(
                    0.5 * nodesize.ʳ / (float) Զ) + 1;
            // Length uses heightDiff when edgeInfo.ā() holds, else widthDiff; e.g. ʳ 40 and grid
            // 10 give floor(2.0) + 1 = 3.
            if (edgeInfo.ā())
            {
              context.Ă(
                      newEdge, heightDiff);
              context.Ă(
                      opposite(newEdge), heightDiff);
            } else
            {
              context.Ă(newEdge, widthDiff);
              context.Ă(opposite(newEdge), widthDiff);
            }
          }

          //Connect the targets of consecutive out edges around the node
          J previousEdge = node.lastOutEdge();
          // Because previousEdge starts as the last out edge, the first connector joins the last
          // target to the first, so the connectors close a ring around the node.
          for (X xe = new y.A.A_2(node.outEdges()).ƕ(); xe.ă(); xe.Ă())
          {
            J edge = xe.ċ();
            y.G.G.C.A_2 edgeInfo = context.Ć(edge);
            int edgePriority = context.ď(edge);
            context.Ą(edge);
            V targetNode = edge.target();
            V previousTargetNode = previousEdge.target();
            y.G.H.P edgePath = delegate.Ą(edge);
            delegate.Ċ(previousEdge);
            J previousNeighborEdge = opposite(
                    prevOutEdgeCyclic(opposite(previousEdge)));
            J nextAtTargetEdge = nextOutEdgeCyclic(opposite(edge));
            // Read before the connector is inserted, since the branches below derive values from
            // them.
            int nextAtTargetPriority = context.ď(nextAtTargetEdge);
            J oppositePreviousEdge = opposite(previousEdge);
            int oppositePreviousPriority = context.ď(oppositePreviousEdge);
            // Each connector is inserted with edgePath, previousNeighborEdge and edge passed to
            // delegate.ā; a value other than 1, 2 or 3 leaves it unsplit and without assigned
            // values.
            J connector = graph.ā(previousTargetNode, targetNode);
            delegate.Ĕ(connector);
            delegate.ā(edgePath, connector, previousNeighborEdge, edge);

            // Value 1: the connector is split once; the source half copies previousEdge's
            // context.Ă value and the target half copies edge's, each reverse mirroring its
            // forward half.
            if (edgePriority == 1)
            {
              V addedNode = delegate.ĕ(connector);
              J sourceToSourceNodeEdge =
                      addedNode.getEdgeFrom(connector.source());
              J targetToTargetNodeEdge =
                      addedNode.getEdgeTo(connector.target());
              context.ā(sourceToSourceNodeEdge, edgeInfo.toString());
              context.č(sourceToSourceNodeEdge);
              context.ā(targetToTargetNodeEdge, edgeInfo.Ĉ().toString());
              context.č(targetToTargetNodeEdge);
              context.ć(nextAtTargetEdge, 1);
              context.ć(sourceToSourceNodeEdge, 1);
              context.ć(opposite(sourceToSourceNodeEdge), 1);
              context.ć(targetToTargetNodeEdge, 3);
              context.ć(opposite(targetToTargetNodeEdge), 1);
              context.ć(opposite(previousEdge), 1);
              context.Ă(sourceToSourceNodeEdge, context.Ă(previousEdge));
              context.Ă(delegate.Ċ(sourceToSourceNodeEdge),
                      context.Ă(sourceToSourceNodeEdge));
              context.Ă(targetToTargetNodeEdge, context.Ă(edge));
              context.Ă(delegate.Ċ(targetToTargetNodeEdge),
                      context.Ă(targetToTargetNodeEdge));
            } else if (edgePriority == 2)
            {
              // Value 2 asks delegate.Ă for pieces with argument 2 and takes three of them; value
              // 3 below passes 3 and takes four.
              y.A.A_2 segments = delegate.Ă(connector, 2);
              J firstSegment = segments.ƒ();
              J secondSegment = segments.ƒ();
              J thirdSegment = segments.ƒ();
              context.ā(firstSegment, edgeInfo.ą().toString());
              context.č(firstSegment);
              context.ā(secondSegment, edgeInfo.toString());
              context.č(secondSegment);
              context.ā(thirdSegment, edgeInfo.Ĉ().toString());
              context.č(thirdSegment);
              // Both saved values drop by one, e.g. 2 becomes 1.
              context.ć(nextAtTargetEdge, nextAtTargetPriority - 1);
              context.ć(firstSegment, oppositePreviousPriority - 1);
              context.ć(delegate.Ċ(firstSegment), 1);
              context.ć(secondSegment, 3);
              context.ć(delegate.Ċ(secondSegment), 1);
              context.ć(thirdSegment, 3);
              context.ć(delegate.Ċ(thirdSegment), 1);
              context.ć(delegate.Ċ(previousEdge), 1);
              int widthDiff = (int) Math.floor(
                      nodesize.ʴ / (float) Զ) + 1;
              int heightDiff = (int) Math.floor(
                      nodesize.ʳ / (float) Զ) + 1;
              // When edgeInfo.Ć() holds, width and height swap. Example without a swap: ʴ 35, ʳ 20
              // and grid 10 give 4 and 3, so the pieces get 4/2+1 = 3, then 3, then 3.
              if (edgeInfo.Ć())
              {
                int swap = widthDiff;
                widthDiff = heightDiff;
                heightDiff = swap;
              }
              context.Ă(firstSegment, widthDiff / 2 + 1);
              context.Ă(delegate.Ċ(firstSegment), context.Ă(firstSegment));
              context.Ă(secondSegment, heightDiff);
              context.Ă(delegate.Ċ(secondSegment), context.Ă(secondSegment));
              context.Ă(thirdSegment, widthDiff / 2 + 1);
              context.Ă(delegate.Ċ(thirdSegment), context.Ă(thirdSegment));
            } else if (edgePriority == 3)
            {
              y.A.A_2 segments = delegate.Ă(connector, 3);
              J firstSegment = segments.ƒ();
              J secondSegment = segments.ƒ();
              J thirdSegment = segments.ƒ();
              J fourthSegment = segments.ƒ();
              context.ā(firstSegment, edgeInfo.Ă().toString());
              context.č(firstSegment);
              context.ā(secondSegment, edgeInfo.ą().toString());
              context.č(secondSegment);
              context.ā(thirdSegment, edgeInfo.toString());
              context.č(thirdSegment);
              context.ā(fourthSegment, edgeInfo.Ĉ());
              context.č(fourthSegment);
              context.ć(nextAtTargetEdge, 1);
              context.ć(firstSegment, 1);
              context.ć(delegate.Ċ(firstSegment), 1);
              context.ć(secondSegment, 3);
              context.ć(delegate.Ċ(secondSegment), 1);
              context.ć(thirdSegment, 3);
              context.ć(delegate.Ċ(thirdSegment), 1);
              context.ć(fourthSegment, 3);
              context.ć(delegate.Ċ(fourthSegment), 1);
              context.ć(delegate.Ċ(previousEdge), 1);
              int widthDiff = (int) Math.floor(
                      nodesize.ʴ / (float) Զ) + 1;
              int heightDiff = (int) Math.floor(
                      nodesize.ʳ / (float) Զ) + 1;
              if (edgeInfo.Ć())
              {
                int swap = widthDiff;
                widthDiff = heightDiff;
                heightDiff = swap;
              }
              // Example with widthDiff 4 and heightDiff 3: the four lengths are 3/2+1 = 2, 5, 4
              // and 4/2+1 = 3.
              context.Ă(firstSegment, heightDiff / 2 + 1);
              context.Ă(delegate.Ċ(firstSegment), context.Ă(firstSegment));
              context.Ă(secondSegment, widthDiff + 1);
              context.Ă(delegate.Ċ(secondSegment), context.Ă(secondSegment));
              context.Ă(thirdSegment, heightDiff + 1);
              context.Ă(delegate.Ċ(thirdSegment), context.Ă(thirdSegment));
              context.Ă(fourthSegment, widthDiff / 2 + 1);
              context.Ă(delegate.Ċ(fourthSegment), context.Ă(fourthSegment));
            }
            previousEdge = edge;
          }
        }
      }
    }

    // After the rewriting, every edge the context yields gets 1.0 through context.ā(edge, double),
    // including edges created above.
    for (X xe = context.Ă().ą(); xe.ă(); xe.Ă()) {
      context.ā(xe.ċ(),1.0);
    }
    
    //Configure the layout stages according to the style
    M al = new M();
    // ringLevels and one stage class chosen by style go to M, each followed by an H; any other
    // style value adds no stage.
    al.ā(ringLevels);
    switch (style)
    {
    case Կ:
      al.ā(new y.G.G.B.F());
      al.ā(new H());
      break;

    case Ի:
      al.ā(new y.G.G.B.E());
      al.ā(new H());
      break;

    case Է:
      al.ā(new y.G.G.B.I());
      al.ā(new H());
      break;

    default:
    }

    // The scaling below reads what nodeSizes holds after al.ā(nodeSizes); a node without an entry
    // there cannot be scaled.
    y.A.K nodeSizes = graph.ē();
    al.setShape(context);
    al.setCompact(compact);
    al.ā(nodeSizes);
    // Both grid values equal Զ, so scaling is the same on both axes.
    int hgrid = Զ;
    int vgrid = Զ;
    //Scale Nodes to Grid
    for (y.A.F np = graph.Ď(); np.ă(); np.Ă())
    {
      V node = np.ĉ();
      O nodeBB = (O) nodeSizes.Ą(
              node);
      // Stored centers (from M) are in grid units and become absolute here. 4, 3 with grid 10
      // gives 40, 30, written to both the map and the graph.
      O ns = new O(nodeBB.ā() * hgrid,
                              nodeBB.Ă() * vgrid);
      nodeSizes.ā(node, ns);
      graph.Ą(node, ns.ā(), ns.Ă());
    }

    // The scaled map is handed back to graph only after every node has been written.
    graph.ā(nodeSizes);
  }

  J nextOutEdgeCyclic(J edge)
  {
    // Wraps to the source's first out edge at the end of the list; for a node's only out edge this
    // returns the edge itself.
    J nextOutEdge = edge.nextOutEdge();
    if (nextOutEdge == null)
      nextOutEdge = edge.source().firstOutEdge();
    return nextOutEdge;
  }

  J prevOutEdgeCyclic(J edge)
  {
    // Mirror of nextOutEdgeCyclic, wrapping to the source's last out edge at the start of the
    // list.
    J prevOutEdge = edge.prevOutEdge();
    if (prevOutEdge == null)
      prevOutEdge = edge.source().lastOutEdge();
    return prevOutEdge;
  }

  J opposite(J edge)
  {
    // Reverse edge as given by delegate.Ċ; delegate is null until ɤ assigns it.
    return delegate.Ċ(edge);
  }
}
