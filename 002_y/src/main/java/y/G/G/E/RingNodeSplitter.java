/*
 * Builds a second graph from the wrapped one in which every node with out-degree at most
 * degreeLimit keeps one counterpart, while a node above the limit gets one new node per out edge,
 * and these are linked into a ring. doLayout must run after setWrapper and setContext. It fills
 * nodeMap, edgeMap, sourceMap, targetMap and insets, and placeNodes reads them afterwards.
 * placeNodes takes the coordinates of the counterparts and turns them into positions for the
 * original nodes. In MODE_2 or MODE_3 it also carries edge bends back to the original edges.
 */
package y.G.G.E;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.util.Comparator;

import y.A.I;
import y.A.J;
import y.A.K;
import y.A.M;
import y.A.V;
import y.A.X;
import y.A.b;
import y.E.g;
import y.G.H.P;
import y.G.H.Z;
import y.G.RA;
import y.G.mA;
import y.I.O;

public class RingNodeSplitter implements y.G.G.C.F {

  /**
   * doLayout passes this key to newGraph twice: first with nodeSizes, then with a MixedMap that
   * wraps nodeSizes and insets.
   */
  public final static String NODE_SIZE_KEY = "y.layout.orthogonal.ring.FixedSizeNodeSplitter#NODE_SIZE";
  /**
   * placeNodes sets positions for the original nodes only when mode equals MODE_2 or MODE_3.
   * MODE_2 adjusts the edge ends against each node's box, and MODE_3 rebuilds the bends side by
   * side. Any other mode, including the default 0, sets no positions and copies no bends.
   */
  public final static short MODE_2 = 2;
  public final static short MODE_3 = 3;

  private mA graph;
  private y.G.H.A_2 wrapper;

  private mA newGraph;
  private y.G.H.F splitWrapper;

  private short mode;
  private int spacing;
  private K nodeMap;
  private M edgeMap;
  private M sourceMap;
  private M targetMap;
  /**
   * Nodes whose out-degree exceeds this limit are split, with one new node per out edge. Nodes at
   * or below it keep a single counterpart. There is no setter, so the limit stays at 4.
   */
  private int degreeLimit = 4;

  /**
   * Serve as EdgeOrder axis values for sides 0 to 3. KIND_0 to KIND_2 also mark whether an edge
   * point lies before, within or beyond the node's extent.
   */
  private final static int KIND_0 = 0;
  private final static int KIND_1 = 1;
  private final static int KIND_2 = 2;
  private final static int KIND_3 = 3;

  /**
   * Created from the split graph in doLayout and filled only for unsplit nodes whose ʴ or ʳ is
   * positive. placeNodes hands it back to the split graph and then sets it to null.
   */
  private K insets;
  private y.G.G.C.D_2 context;

  public void setWrapper(final y.G.H.F graph) {
    this.graph=(mA)graph.getGraph();
    this.wrapper=graph;
  }

  public void setContext(final y.G.G.C.D_2 context) {
    this.context=context;
  }

  public void setMode(final short mode) {
    this.mode=mode;
  }

  public void setSpacing(final int spacing) {
    this.spacing=spacing;
  }

  public y.G.H.F getSplitWrapper() {
    return splitWrapper;
  }

  public void doLayout() {
    // The edge is read before anything is built. Its counterpart in edgeMap later picks the outer
    // face of splitWrapper.
    final J primaryEdge = wrapper.getOuterFace().ā().ċ();

    newGraph = new RA();
    splitWrapper = new y.G.H.F(newGraph);

    nodeMap = g.ā(new Object[graph.Ĝ()]);
    edgeMap = g.Ă(new Object[graph.ė()]);

    for (y.A.F nc = graph.Ď(); nc.ă(); nc.Ă()) {
      final V n = nc.ĉ();
      // Split nodes get no entry here; nodeOf creates their per-edge nodes inside copyEdgeMaps.
      if (n.outDegree() <= degreeLimit) {
        V node = newGraph.ć();
        nodeMap.ā(n, node);
      }
    }

    sourceMap = g.Ă(new Object[graph.ė()]);
    targetMap = g.Ă(new Object[graph.ė()]);
    // This call must follow the loop above, because nodeOf reads nodeMap for sources that are not
    // split.
    copyEdgeMaps(sourceMap,targetMap);

    // connect the split nodes of each node in the cyclic order of its out edges
    for (y.A.F nc = graph.Ď(); nc.ă(); nc.Ă()) {
      final V n = nc.ĉ();
      // A node with no out edges has no counterparts to link, so it is skipped.
      if (n.outDegree() == 0) {
        continue;
      }
      X oes = n.outEdges();
      J oe0 = oes.ċ();
      // last starts as oe0's counterpart. The loop breaks only on reaching oe0 again, so oe0 is
      // handled last and its iteration closes the ring from the previous edge's counterpart back
      // to oe0's.
      V last = (V)sourceMap.Ą(oe0);
      for (oes.Ċ(); oes.ă(); oes.Ċ()) {
        final J oe = oes.ċ();
        final V s = (V)sourceMap.Ą(oe);
        final V t = (V)targetMap.Ą(oe);

        // For a node that is not split, every out edge shares one counterpart, so last equals s
        // and createEdge returns null without creating an edge.
        final J newOutEdge = createEdge(last,s);
        // This runs on every pass for a split node, so nodeMap ends up holding the edge made in
        // the final pass, the one for oe0.
        if ((n.outDegree() > degreeLimit)) {
          nodeMap.ā(n,newOutEdge);
        }
        last = (V)sourceMap.Ą(oe);
        // The edge's counterpart runs from the node given by sourceMap to the node given by
        // targetMap.
        J newEdge = newGraph.ā(s,t);
        edgeMap.ā(oe,newEdge);

        if (oe == oe0) {
          break;
        }
      }
    }

    // transfer the edge flags and the reverse edge links to the split graph
    for(X es=graph.ą();es.ă();es.Ă()){
      J e = es.ċ();
      if(wrapper.ć(e)){
        splitWrapper.Č((J)edgeMap.Ą(e));
      }else{
        splitWrapper.Ĕ((J)edgeMap.Ą(e));
      }
      // The partner edge from wrapper is linked to e's counterpart, so the pairing of the original
      // graph carries over to the split graph.
      J other = wrapper.Ċ(e);
      splitWrapper.ā((J)edgeMap.Ą(e),
                    (J)edgeMap.Ą(other));
    }

    // ring contraction management
    y.G.H.D_2 nodeFaces = splitWrapper.Ď();
    newGraph.ā("y.layout.orthogonal.general.NodeSplitter.NODE_FACES",nodeFaces);
    y.G.H.D_2 nodeSizes = splitWrapper.Ď();
    newGraph.ā(NODE_SIZE_KEY,nodeSizes);
    insets = splitWrapper.getGraph().ē();
    // The MixedMap answers P keys from nodeSizes and V keys from insets.
    newGraph.ā(NODE_SIZE_KEY,new MixedMap(nodeSizes,insets));

    splitWrapper.ē();

    J primarySplitEdge = (J)edgeMap.Ą(primaryEdge);

    // The outer face is the P that splitWrapper.Ą returns for the counterpart of primaryEdge.
    splitWrapper.setOuterFace(splitWrapper.Ą(primarySplitEdge));

    // Every P starts out false; only the P of split nodes are set to true below.
    for(Z nit=splitWrapper.ď();nit.ă();nit.Ă()){
      nodeFaces.ā(nit.ĕ(),false);
    }

    for (y.A.F nc = graph.Ď(); nc.ă(); nc.Ă()) {
      final V n = nc.ĉ();
      if (n.outDegree() > degreeLimit) {
        // contracted.
        J contractionEdge = (J)nodeMap.Ą(n);
        P newNode = splitWrapper.Ą(contractionEdge);
        nodeMap.ā(n, newNode);
        nodeFaces.ā(newNode, true);
        double w = graph.Ē(n);
        double h = graph.ę(n);

        // The Dimension truncates each size, so a width of 30.7 is stored as 30.
        nodeSizes.ā(newNode, new Dimension((int)w, (int)h));
      } else {
        y.I.K nInsets = graph.ĕ(n);
        if (nInsets.ʴ > 0 || nInsets.ʳ > 0) {
          // does not need to be contracted, but has insets that need to be kept!

          final V v = (V)nodeMap.Ą(n);
          insets.ā(v, graph.ĕ(n));
        }
      }
    }

    // update the edges around each ring face
    for(Z nit=splitWrapper.ď();nit.ă();nit.Ă()){
      P cp = (P)nit.Ą();
      if(nodeFaces.Ă(cp)){
        for(X eit=cp.ā();eit.ă();eit.Ă()){
          J e = eit.ċ();
          J o = splitWrapper.Ċ(e);
          splitWrapper.Č(o);
          splitWrapper.Ĕ(e);
        }
      }
    }

  }

  // creates an edge and its reverse edge and links them
  private J createEdge(V s, V t) {
    // A self loop creates nothing and yields null, which is the case doLayout relies on for nodes
    // that are not split.
    if (s.equals(t)) {
      return null;
    }
    J edge = newGraph.ā(s, t);

    J reverseEdge;
    X outs = t.outEdges();
    // If t has no out edges, the two-argument call is used. Otherwise the six-argument call gets
    // the edge that t's cursor reads after one Ċ step.
    if (!outs.ă()) {
      reverseEdge =newGraph.ā(t,s);
    } else {
      outs.Ċ();
      J an = outs.ċ();
      reverseEdge = newGraph.ā(t,an,s,null,1,0);
    }
    // The result is the reverse edge t to s. doLayout keeps this edge, not the forward one, for
    // split nodes.
    splitWrapper.ā(edge,reverseEdge);
    return reverseEdge;
  }

  // maps each edge to the split node at its source and, via the reverse edge, at its target
  private void copyEdgeMaps(M source, M target){
    for(y.A.F nit=graph.Ď();nit.ă();nit.Ă()){
      V node = nit.ĉ();
      // The first pass gives each out edge the counterpart of its source. Because nodeOf creates a
      // fresh node for every edge of a split source, it must be called once per edge.
      for(X eit=node.outEdges();eit.ă();eit.Ă()){
        J edge = eit.ċ();
        source.ā(edge,nodeOf(edge));
      }
    }
    for(X es=graph.ą();es.ă();es.Ă()){
     J e = es.ċ();
     J other = wrapper.Ċ(e);
     // An edge's target counterpart is the source counterpart of its partner edge, set in both
     // directions for each pair.
     target.ā(e,source.Ą(other));
     target.ā(other,source.Ą(e));
    }
   }

  private V nodeOf(J e){
    V node;
    // Each call for a split source creates a new node, so calling it twice for one edge would
    // leave an extra unconnected node.
    if(e.source().outDegree() > degreeLimit){
      node = newGraph.ć();
    }else{
      node = (V)nodeMap.Ą(e.source());
    }
    return node;
  }

  public void placeNodes() {

   for(y.A.F nc = newGraph.Ď();nc.ă();nc.Ă()){
     // The point is read before the 10.0 by 10.0 call and passed back right after it with the same
     // object.
     final O point = newGraph.đ(nc.ĉ()) ;
     //new graph has no yet node sizes
     newGraph.ā(nc.ĉ(),10.0,10.0);
     newGraph.Ă(nc.ĉ(),point);
   }

    // collect the positions of the split nodes of each node
    K nodeLists = graph.ē();
    for(y.A.F nc = graph.Ď();nc.ă();nc.Ă()){
      final V n = nc.ĉ();
      // For a split node, the list gets one source point per edge of its P; for an unsplit node,
      // it gets the single counterpart's point.
      final b nodes = new b();
      if (n.outDegree() > degreeLimit) {
        P contraction = (P)nodeMap.Ą(n);
        for(X eit = contraction.ā();eit.ă();eit.Ă()){
          J e = eit.ċ();
          nodes.add(newGraph.đ(e.source()));
        }
      }else{
         V ne = (V)nodeMap.Ą(n);
        nodes.add(newGraph.đ(ne));
      }
      nodeLists.ā(n,nodes);
    }

    for(y.A.F nc = graph.Ď();nc.ă();nc.Ă()){
      final V n = nc.ĉ();
      // These int bounds are filled by truncating casts. For an unsplit node, min and max
      // coincide.
      int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
      int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
      final b nodes = (b)nodeLists.Ą(n);
      for(I nlit = nodes.Ɔ();nlit.ă();nlit.Ă()){
       final O o = (O)nlit.Ą();
        if (o.ā() < minX)
          minX = (int)o.ā();
        if (o.Ă() < minY)
          minY = (int)o.Ă();
        if (o.ā() > maxX)
          maxX = (int)o.ā();
        if (o.Ă() > maxY)
          maxY = (int)o.Ă();
      }
      if(mode==MODE_3||mode==MODE_2){
        int width = (int)graph.Ē(n);
        int height = (int)graph.ę(n);

        // Four lists are gathered: x values of points lying exactly on row minY and on row maxY,
        // and y values of points lying exactly on column minX and on column maxX. These are the
        // median candidates for each axis.
        b leftSourcesX = new b();
        b leftTargetsX = new b();
        b upSourcesY = new b();
        b upTargetsY = new b();

        if (n.outDegree() > degreeLimit) {
          for (X eit = ((P) nodeMap.Ą(n)).ā(); eit.ă(); eit.Ă()) {
            J e = eit.ċ();
            O o = newGraph.đ(e.source());
            if (o.ā() >= minX && o.ā() <= maxX) {
              if (o.Ă() == minY) {
                leftSourcesX.add(new Integer((int) o.ā()));
              }
              if (o.Ă() == maxY) {
                leftTargetsX.add(new Integer((int) o.ā()));
              }
            }
            if (o.Ă() >= minY && o.Ă() <= maxY) {
              if (o.ā() == minX) {
                upSourcesY.add(new Integer((int) o.Ă()));
              }
              if (o.ā() == maxX) {
                upTargetsY.add(new Integer((int) o.Ă()));
              }
            }
          }
          // For example, with minX 0, maxX 100, width 30 and candidates {10, 80, 95}, the median
          // is 80, and 80 + 15 ≤ 100 keeps it. With candidates {90, 95, 99}, the median 95 is
          // clamped to 85.
          int x = clampedMedian(leftSourcesX, leftTargetsX,
                                minX, maxX,
                                width  );
          int y = clampedMedian(upSourcesY, upTargetsY,
                                minY, maxY,
                                height);
          graph.Ą(n,x,y);
        }else{
          // With one counterpart, the minimum and maximum coincide, so this midpoint is that
          // counterpart's own coordinate.
          int x = (minX+maxX)/2;
          int y = (minY+maxY)/2;
          graph.Ą(n,x,y);
        }
      }
    }

    splitWrapper.ĝ();

   if( mode==MODE_2 ){
     final Rectangle2D.Double rect = new Rectangle2D.Double();
     for(X es = graph.ą();es.ă();es.Ă()){
       J e = es.ċ();
       V s = e.source();
       final b bPoints = newGraph.đ((J) edgeMap.Ą(e));
       if (s.outDegree() > degreeLimit) {
         final O bf = newGraph.đ((V) sourceMap.Ą(e));
         // The box is the node grown by 1 on each side. For a node at (10, 20) sized 30 by 40,
         // Rectangle2D contains x from 9 up to but not including 41, and y from 19 up to but not
         // including 61.
         rect.setFrame(graph.Ė(s)-1,
                       graph.ď(s)-1,
                       graph.Ē(s)+2,
                       graph.ę(s)+2);
         if(rect.contains(bf.ā,bf.Ą)){
           graph.Ă(e,bf);
         }else{
           O af = graph.Ĕ(e);
           // bf is added to bPoints only when it differs from af in both x and y. If they share a
           // coordinate, the segment between them is already axis-parallel.
           if(af.ā()!=bf.ā()&&af.Ă()!=bf.Ă()) {
             bPoints.Ē(bf);
           }
         }
       }
       V t = e.target();
       if (t.outDegree() > degreeLimit) {
         final O hf = newGraph.đ((V)targetMap.Ą(e));
         rect.setFrame(graph.Ė(t)-1,
                       graph.ď(t)-1,
                       graph.Ē(t)+2,
                       graph.ę(t)+2);
         if(rect.contains(hf.ā,hf.Ą)){
           graph.Ą(e,hf);
         }else{
           O df = graph.Đ(e);
           if(df.ā()!=hf.ā()&&df.Ă()!=hf.Ă()) {
             bPoints.ĕ(hf);
           }
         }
       }
       //copy bend points of split edge
       graph.ā(e,bPoints);

     }
   }else if(mode==MODE_3){
    // copy the bends of the split edges
    final Rectangle2D.Double rect = new Rectangle2D.Double();
    for(X es = graph.ą();es.ă();es.Ă()){
      J e = es.ċ();
      b bPoints = newGraph.č((J) edgeMap.Ą(e));
      // Only edges whose wrapper.ć is false are passed here. setBends writes the list to e and the
      // reversed list to e's partner.
      if(!wrapper.ć(e)) {
        setBends(e, bPoints);
      }
    }

      EdgeOrder defaultOrder = new EdgeOrder();
      defaultOrder.graph=graph;

    for(y.A.F nc = graph.Ď();nc.ă();nc.Ă()){
      final V n = nc.ĉ();
      final double nodeX = graph.Ė(n);
      final double nodeY = graph.ď(n);
      final double nodeX2 = nodeX+graph.Ē(n);
      final double nodeY2 = nodeY+graph.ę(n);

      if (n.outDegree() > degreeLimit){
        // The first index is a side from 0 to 3, and the second is a KIND_0 to KIND_2 position
        // along that side.
        y.A.A_2 sides[][]=new y.A.A_2[4][3];
        //1. find out which edges should go where
        for(int i=0;i<sides.length;i++){
          for(int j=0;j<sides[i].length;j++){
            sides[i][j]=new y.A.A_2();
          }
        }
        for(X eit=n.outEdges();eit.ă();eit.Ă()){
          J e = eit.ċ();
          b bPoints = graph.č(e);
          // The two points come from consecutive Ƈ calls. If their x values differ by less than
          // 0.1, the first segment counts as vertical.
          O add = (O)bPoints.Ƈ();
          O oth = (O)bPoints.Ƈ();
          if(Math.abs(add.ā-oth.ā)<0.1){
            // For example, with a node spanning x from 100 to 160, an add.ā of 90 gives KIND_0,
            // 130 gives KIND_1, and 170 gives KIND_2.
            int horSide = (add.ā<nodeX)?KIND_0:(add.ā>nodeX2)?KIND_2:KIND_1;
            if(add.Ą>oth.Ą){
              sides[0][horSide].add(e);
            }else{
              sides[2][horSide].add(e);
            }
          }else{
            int vertSide = (add.Ą<nodeY)?0:(add.Ą>nodeY2)?2:1;
            if(add.ā>oth.ā){
              sides[1][vertSide].add(e);
            }else{
              sides[3][vertSide].add(e);
            }
          }
        }

        //2. now we sort each list according to its side
        for(int i=0;i<sides.length;i++){
          for(int j=0;j<sides[i].length;j++){
            // The side index selects the comparison. Axis 0 compares the x of p1 with that of p2,
            // and axis 2 does the same with the arguments swapped; axes 3 and 1 do likewise for y.
            defaultOrder.axis=i;
            sides[i][j].sort(defaultOrder);
          }
        }

        //3. edges in the middle of a side start at the node border
        for(int i=0;i<sides.length;i++){
          for(X eit=sides[i][1].ƕ();eit.ă();eit.Ă()){
            J e = eit.ċ();
            b bPoints = graph.č(e);
            O add = (O)bPoints.Ƈ();
            // A point is inserted on the node border matching side i, keeping add's other
            // coordinate: side 0 uses nodeY, side 1 nodeX, side 2 nodeY2, and side 3 nodeX2.
            if(i==0){
              bPoints.đ(new O(add.ā,nodeY));
            }else if(i==1){
              bPoints.đ(new O(nodeX,add.Ą));
            }else if(i==2){
              bPoints.đ(new O(add.ā,nodeY2));
            }else if(i==3){
              bPoints.đ(new O(nodeX2,add.Ą));
            }
            setBends(e,bPoints);
          }
        }

        //4. spread the corner edges and move them to the neighbouring side
        y.A.A_2 coList = sides[0][0];
        if(!coList.isEmpty()){
          y.A.A_2 neighbours = sides[1][1];
          // For example, with height 60 and three corner edges and no neighbours, delta is 20 and
          // the new rows fall at nodeY + 50, + 30 and + 10. With neighbours, the span ends at the
          // y of one end element's Ĕ point instead.
          double corner = nodeY2-nodeY;
          if(!neighbours.isEmpty()){
            corner = graph.Ĕ(neighbours.Ɠ()).Ą-nodeY;
          }
          final double delta = corner/coList.size();
          double ajc = nodeY+corner-0.5*delta;
          while(!coList.isEmpty()){
            J e = coList.ƒ();
            b bPoints = graph.č(e);
            O add = (O)bPoints.Ƈ();
            bPoints.đ(new O(add.ā,ajc));
            bPoints.đ(new O(nodeX,ajc));
            setBends(e,bPoints);
            // Each moved edge joins the neighbour list. Since several of these blocks share a
            // neighbour list (for example, sides[0][1] is shared by the blocks for sides[1][0] and
            // sides[3][0]), a later block sees the edges added by an earlier one, so their order
            // matters.
            neighbours.ĕ(e);
            ajc-=delta;
          }
        }
        coList = sides[0][2];
        if(!coList.isEmpty()){
          y.A.A_2 neighbours = sides[3][1];
          double corner = nodeY2-nodeY;
          if(!neighbours.isEmpty()){
            corner = graph.Ĕ(neighbours.Ɣ()).Ą-nodeY;
          }
          final double delta = corner/coList.size();
          double ajc = nodeY+corner-0.5*delta;
          while(!coList.isEmpty()){
            J e = (J)coList.Ɗ();
            b bPoints = graph.č(e);
            O add = (O)bPoints.Ƈ();
            bPoints.đ(new O(add.ā,ajc));
            bPoints.đ(new O(nodeX2,ajc));
            setBends(e,bPoints);
            neighbours.Ē(e);
            ajc-=delta;
          }
        }
        coList = sides[1][0];
        if(!coList.isEmpty()){
          y.A.A_2 neighbours = sides[0][1];
          double corner = nodeX2-nodeX;
          if(!neighbours.isEmpty()){
            corner = graph.Ĕ(neighbours.Ɣ()).ā-nodeX;
          }
          final double delta = corner/coList.size();
          double ajc = nodeX+corner-0.5*delta;
          while(!coList.isEmpty()){
            J e = (J)coList.Ɗ();
            b bPoints = graph.č(e);
            O add = (O)bPoints.Ƈ();
            bPoints.đ(new O(ajc,add.Ą));
            bPoints.đ(new O(ajc,nodeY));
            setBends(e,bPoints);
            neighbours.Ē(e);
            ajc-=delta;
          }
        }
        coList = sides[1][2];
        if(!coList.isEmpty()){
          y.A.A_2 neighbours = sides[2][1];
          double corner = nodeX2-nodeX;
          if(!neighbours.isEmpty()){
            corner = graph.Ĕ(neighbours.Ɠ()).ā-nodeX;
          }
          final double delta = corner/coList.size();
          double ajc = nodeX+corner-0.5*delta;
          while(!coList.isEmpty()){
            J e = (J)coList.Ƈ();
            b bPoints = graph.č(e);
            O add = (O)bPoints.Ƈ();
            bPoints.đ(new O(ajc,add.Ą));
            bPoints.đ(new O(ajc,nodeY2));
            setBends(e,bPoints);
            neighbours.ĕ(e);
            ajc-=delta;
          }
        }
        coList = sides[3][0];
        if(!coList.isEmpty()){
          y.A.A_2 neighbours = sides[0][1];
          double corner = nodeX2-nodeX;
          if(!neighbours.isEmpty()){
            corner = nodeX2-graph.Ĕ(neighbours.Ɠ()).ā;
          }
          final double delta = corner/coList.size();
          // On these sides, the spread starts near nodeX2 - corner and ajc grows by delta for each
          // edge.
          double ajc = nodeX2-corner+0.5*delta;
          while(!coList.isEmpty()){
            J e = (J)coList.Ƈ();
            b bPoints = graph.č(e);
            O add = (O)bPoints.Ƈ();
            bPoints.đ(new O(ajc,add.Ą));
            bPoints.đ(new O(ajc,nodeY));
            setBends(e,bPoints);
            neighbours.ĕ(e);
            ajc+=delta;
          }
        }
        coList = sides[3][2];
        if(!coList.isEmpty()){
          y.A.A_2 neighbours = sides[2][1];
          double corner = nodeX2-nodeX;
          if(!neighbours.isEmpty()){
            corner = nodeX2-graph.Ĕ(neighbours.Ɣ()).ā;
          }
          final double delta = corner/coList.size();
          double ajc = nodeX2-corner+0.5*delta;
          while(!coList.isEmpty()){
            J e = (J)coList.Ɗ();
            b bPoints = graph.č(e);
            O add = (O)bPoints.Ƈ();
            bPoints.đ(new O(ajc,add.Ą));
            bPoints.đ(new O(ajc,nodeY2));
            setBends(e,bPoints);
            neighbours.ĕ(e);
            ajc+=delta;
          }
        }
        coList = sides[2][0];
        if(!coList.isEmpty()){
          y.A.A_2 neighbours = sides[1][1];
          double corner = nodeY2-nodeY;
          if(!neighbours.isEmpty()){
            corner = nodeY2-graph.Ĕ(neighbours.Ɣ()).Ą;
          }
          final double delta = corner/coList.size();
          double ajc = nodeY2-corner+0.5*delta;
          while(!coList.isEmpty()){
            J e = (J)coList.Ɗ();
            b bPoints = graph.č(e);
            O add = (O)bPoints.Ƈ();
            bPoints.đ(new O(add.ā,ajc));
            bPoints.đ(new O(nodeX,ajc));
            setBends(e,bPoints);
            neighbours.ĕ(e);
            ajc+=delta;
          }
        }
        coList = sides[2][2];
        if(!coList.isEmpty()){
          y.A.A_2 neighbours = sides[3][1];
          double corner = nodeY2-nodeY;
          if(!neighbours.isEmpty()){
            corner = nodeY2-graph.Ĕ(neighbours.Ɠ()).Ą;
          }
          final double delta = corner/coList.size();
          double ajc = nodeY2-corner+0.5*delta;
          while(!coList.isEmpty()){
            J e = (J)coList.Ƈ();
            b bPoints = graph.č(e);
            O add = (O)bPoints.Ƈ();
            bPoints.đ(new O(add.ā,ajc));
            bPoints.đ(new O(nodeX2,ajc));
            setBends(e,bPoints);
            neighbours.ĕ(e);
            ajc+=delta;
          }
        }
      }
    }
  }

   graph.ā(nodeLists);
   // After the hand-back, insets is null, so a second call skips this step.
   if(insets!=null){
     splitWrapper.getGraph().ā(insets);
     insets = null;
   }
  }

  void setBends(final J e, final b bPoints){
    graph.Ă(e,bPoints);
    J other = wrapper.Ċ(e);
    // the reverse edge gets the reversed bends
    bPoints.Ɖ();
    graph.Ă(other,bPoints);
  }

  private int medianOf(final b srcs,
                              final b tgts,
                              final int min,
                              final int max) {
    b concate = new b();
    concate.addAll(srcs);
    concate.addAll(tgts);
    // With no candidates, the result is the midpoint: for min 0 and max 101, it is 50.
    if (concate.size() == 0) {
      return (max+min)/2;
    }
    concate.ƈ();
    return medianValue(concate);
  }

  private int clampedMedian(final b srcs,
                            final b tgts,
                            final int min,
                            final int max,
                            final int nodesize) {
    // If the node is at least as wide as the span, it starts at min. For example, a size of 120 on
    // a span from 0 to 100 gives 60.
    if (nodesize >= max-min) {
      // no space to move.
      return min+nodesize/2;
    }
      int median = medianOf(srcs,tgts,min,max);
      if (median-nodesize / 2 < min) {
        median = min+nodesize/2;
      }
      if (median+nodesize / 2 > max) {
        median = max-nodesize/2;
      }
      return median;

  }

  private int medianValue(final b sorted) {
    Comparator cmp = new Comparator() {
      public int compare(Object o1, Object o2) {
        Integer i1 = (Integer)o1;
        Integer i2 = (Integer)o2;
        return y.E.Z.ā(i1.intValue(), i2.intValue());
      }
    };
    sorted.sort(cmp);
    I it = sorted.Ɔ();
    // The cursor advances size/2 times. A list of 3 yields the element at index 1, and a list of 4
    // the one at index 2. medianOf guarantees the list is not empty.
    for(int i=0;i<sorted.size()/2;i++,it.Ă());
    Integer integer = (Integer)it.Ą();
    return integer.intValue();
  }

  // orders edges by their source points along the given side
  class EdgeOrder implements Comparator{

    y.A.E graph;
    int axis;

    public int compare(Object o1, Object o2) {
      // Both points come from the outer class's graph through Ĕ. Any axis value outside 0 to 3
      // makes the edges compare as equal.
      final O p1 = RingNodeSplitter.this.graph.Ĕ((J)o1);
      final O p2 = RingNodeSplitter.this.graph.Ĕ((J)o2);
      switch(axis){
        case RingNodeSplitter.KIND_0:
          return y.E.Z.ā(p1.ā,p2.ā);
        case RingNodeSplitter.KIND_1:
          return y.E.Z.ā(p2.Ą,p1.Ą);
        case RingNodeSplitter.KIND_2:
          return y.E.Z.ā(p2.ā,p1.ā);
        case RingNodeSplitter.KIND_3:
          return y.E.Z.ā(p1.Ą,p2.Ą);
        default:
          return 0;
      }
    }
  }

  static class MixedMap extends y.E.D_2 {
    y.G.H.D_2 pointMap;
    K nodeMap;

    MixedMap(final y.G.H.D_2 pointMap, final K nodeMap) {
      this.pointMap = pointMap;
      this.nodeMap = nodeMap;
    }

    /**
     * P keys are checked first. Any key that is neither a P nor a V raises IllegalStateException
     * naming the key.
     */
    public Object Ą(final Object o) {
      if (o instanceof P) {
        return pointMap.Ą(o);
      }
      if (o instanceof V) {
        return nodeMap.Ą(o);
      }
      throw new IllegalStateException("Illegal Type "+o );
    }
  }


}
