/*
 * Lays out the nodes passed in as a ring of placed nodes around an inner cluster. A subset is
 * picked by ring distance, angle or centroid distance and marked in `placed`, then a force run
 * with a radial band and a ring-growing force positions the rest. Picking, sorting by angle and
 * laying out the ring repeat until the outer ring is final. Both entry points, ā(y.A.F, double)
 * and Ă, create `placed` before any helper reads it and hand it back at the end. Eight nodes or
 * fewer go on a plain circle through the superclass.
 */
package y.G.U;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.Iterator;

import y.A.P;
import y.A.V;
import y.A.W;
import y.A.X;
import y.A.b;
import y.E.Z;
import y.E.a;
import y.F.RA;
import y.F.m;
import y.F.y_2;
import y.G.I.A.IA;
import y.G.I.A.__;
import y.G.I.A.e;
import y.G.I.A.n;
import y.G.I.A.r;
import y.G.I.A.s;
import y.G.I.A.t;
import y.G.I.A.x;
import y.G.I.A.z;
import y.G.ZA;
import y.G.mA;
import y.I.M;
import y.I.O;

class PeripheralCircularLayouter extends H
{
  private double minRadius;
  private W peripheral;
  private W nodes;
  private boolean sequential = false;
  
  /**
   * Node map from graph.ē(): true marks a node as part of the ring; unmarked nodes are the
   * interior that the force runs move.
   */
  private y.A.K placed;
  
  /**
   * storeSequence looks this key up on the graph and, if the value is a y.A.H, passes it a copy of
   * the final ring order.
   */
  private static final Object PERIPHERAL_SEQUENCE_KEY = "y.layout.circular.OrganicCyclicLayouter.PERIPHERAL_SEQUENCE_DPKEY";
  /**
   * Filled by WeightedRadial during layoutRing and read by RadialForce as each unplaced node's
   * weight; exists only during that force run.
   */
  private y.A.K nodeWeights;
  private x radial;
  private static final int LIMIT = 5;
  /**
   * Number of ring nodes that fillGaps and the assignPlacements loop aim for; set from graph.Ĝ()
   * in both entry points.
   */
  private int nodeCount;
  
  
  public boolean isSequential()
  {
    return sequential;
  }

  public void setSequential(boolean sequential)
  {
    this.sequential = sequential;
  }

  public void setPeripheral(W peripheral)
  {
    this.peripheral = peripheral;
  }

  public void ā(z layouter,long time) {
    layouter.Ι().setTime(time);
  }
  
  /**
   * Automatic-radius entry point that returns the radius it ends with.
   */
  double ā(y.A.F genus, double baseRadius)
  {
    ă(genus);
    // The circumference must fit the summed extents, so the radius is their sum over 2π; a sum of
    // 628 gives about 100, unless baseRadius is larger.
    double minRadius = getSumExtents();
    minRadius /= (2*Math.PI);
    this.minRadius = Math.max(minRadius,baseRadius);
    
    if (peripheral == null)
    {
      peripheral = new W();
    }
    
    mA graph = getGraph();
    // Minimum ring size grows with the square root of graph.Ĝ(): for 25, 4*(5-1)+1 = 17, unless
    // `peripheral` already holds more.
    int thresh = Math.max(peripheral.size(), (int)(4*(Math.sqrt(graph.Ĝ())-1) + 1));
    nodeCount = graph.Ĝ();
    nodes = new W(genus);
    
    // Below nine nodes, or with fewer than thresh, the force-based path is skipped.
    if (graph.Ĝ() > 8 && graph.Ĝ() > thresh - 1)
    {
      placed = graph.ē();
      
      z layouter = new z(false);
      e ele = new e();
      
      layouter.setConvergence(ele);
      layouter.setConsiderNodeSizes(true);

      // Run time grows with the count outside the ring to the power 0.75: 16 such nodes give
      // 8*1000 = 8000, and the floor is 500.
      double d = (graph.Ĝ() - getNodes().size());
      d = Math.pow(d,0.75)*1000;
      long mils = Math.max((long)d,500);

      y.G.I.A.F leg = new y.G.I.A.F();
      leg.setTime(mils);
      leg.setCoolingRate(0.05d);
      leg.setFinalFactor(0.03d);
      
      layouter.setSchedule(leg);
      layouter.Ĉ(new SizeFromBounds());
      layouter.Ĉ(new UnitSizer());
      
      double radius;
      if (sequential)
      {
        radius = finishLayout(layouter, ele);
      } else {
        radius = layoutRing(layouter,baseRadius,thresh,ele);
      }
      
      // Both branches return a first ring radius, which layoutOuter then refines for the interior
      // and the final ring.
      radius = layoutOuter(layouter,radius,ele,getMinimalNodeDistance());
      storeSequence();
      graph.ā(placed);
      return radius;
    }
    
    //otherwise place the nodes on a plain circle
    setStartAngle(Math.PI / graph.Ĝ());
    setNodes(nodes);
    return super.ā(nodes.Ƙ(), baseRadius);
  }
  
  /**
   * Sequential variant: picks the ring with a y.G.U.E run on a layout centred at the origin and
   * returns the radius it reports.
   */
  private double finishLayout(z layouter, e ele)
  {
    mA graph = getGraph();
    
    // When ହ() is false the current coordinates are not used; a fresh y.G.I.E layout is run first,
    // with the edges from y.F.U.Ć put back afterwards.
    if (!ହ())
    {
      setNodes(new W());
      y.A.A_2 dy = new y.A.A_2();
      if (!y_2.ĉ(graph)) dy = y.F.U.Ć(graph);
        
      y.G.I.E layouter2 = new y.G.I.E();
      layouter2.ħ(0.3d);
      layouter2.setNodeSizeAware(true);
      layouter2.setDeterministic(true);
      layouter2.ĥ(0.5d);
      layouter2.Ĩ((double) getMinimalNodeDistance());
      layouter2.Ĭ(getMinimalNodeDistance());
      layouter2.Ȋ();
      layouter2.Ă(graph);
      
      //reinsert the edges removed before the layout
      if (dy.size() > 0)
      {
        X eit = dy.ƕ();
        while(eit.ă())
        {
          graph.Ĉ(eit.ċ());
          eit.Ă();
        }
      }
      
      // With a fixed radius the fresh layout is scaled by ସ()/maxDistance(), so its farthest node
      // lands at about ସ().
      if (!isAutomaticRadius())
      {
        double radius = maxDistance();
        y.G.P.B_2 sm = new y.G.P.B_2();
        sm.ơ(ସ()/radius);
        sm.Ĵ(graph);
      }
    }

    y.G.U.E layouter2 = new y.G.U.E();
    layouter2.setMarked(placed);
    
    layouter2.setAutomaticRadius(isAutomaticRadius());
    
    // Shifts every node by minus the bounding-box centre, so y.G.U.E sees a layout centred at the
    // origin.
    Rectangle2D pending = ZA.ā(graph, graph.Ď());
    O center = new O(pending.getCenterX(), pending.getCenterY());
    
    double cx = center.ā();
    double cy = center.Ă();
    
    for (y.A.F it = graph.Ď(); it.ă(); ) {
        V node = it.ĉ();
        graph.ă(node, -cx, -cy);
        it.Ă();
    }

    // With existing coordinates the tolerance is half the box diagonal: a 60 by 80 box gives
    // sqrt(30²+40²) = 50.
    if (!ହ())
    {
      layouter2.setTolerance(getMaxExtent());
      layouter2.setFindOnly(false);
    } else {
      double height = pending.getHeight()/2;
      double width = pending.getWidth()/2;
      
      layouter2.setTolerance(Math.sqrt(height*height+width*width));
      layouter2.setFindOnly(false);
    }
    
    if (!isAutomaticRadius())
    {
      layouter2.setRadius(ସ());
    }
    
    layouter2.Ă(graph);
    W un = layouter2.getRing();
    setNodes(un);
    return layouter2.getUsedRadius();
  }
  
  /**
   * Non-sequential ring picking followed by a force run that pushes the interior outward; returns
   * the radius of the re-sorted ring.
   */
  private double layoutRing(z layouter, double baseRadius, int thresh, e ele)
  {
    mA graph = getGraph();
    nodeWeights = graph.ē();
    
    m pag = getSequencer();
    double radius;
    // With usable coordinates and an H.B_2 sequencer, the ring comes from adjustCentroid and
    // starts at the angle of its first node around that sequencer's centre.
    if (ହ() && pag instanceof H.B_2)
    {
      adjustCentroid();
      V vx = getNodes().Ɨ();
      H.B_2 m = (H.B_2)pag;
      double cx = m.getCenter().ā();
      double cy = m.getCenter().Ă();
      
      double ry = graph.Đ(vx) - cy;
      double rx = graph.Ĕ(vx) - cx;
      
      setStartAngle(Math.atan2(ry,rx));
      
      radius = super.ā(getNodes().Ƙ(), baseRadius);
    } else {
      assignPlacements(thresh,graph.Ĝ());
      setStartAngle(Math.PI / getNodes().Ƙ().Ć());
      radius = super.ā(getNodes().Ƙ(), baseRadius);
    }
    
    // Unplaced nodes start at the origin, so the force run grows them outward from the centre.
    zeroUnplaced();
    
    radial = new WeightedRadial();
    radial.setRadius(radius);
    // Tolerance and RadialForce's minimum step are both 20% of the radius: radius 100 gives 20.
    radial.setTolerance(0.2d * radius);
    
    n sizer1 = new n(radial,n.Ļ,0,1.0d);
    sizer1.setWeight(1.0d);
    sizer1.setLimit(n.Į);
    layouter.Ă(sizer1);
    
    RadialForce force = new RadialForce();
    layouter.Ą(force);
    force.setCurrentRadius(radius);
    force.setMinStep(0.2d * radius);
    
    layouter.setEdgeLength(getMinimalNodeDistance());
    layouter.setNodeDistance(getMinimalNodeDistance());
    
    ele.setStartError(2.0d);
    layouter.Ĵ(graph);
    
    layouter.Ć(force);
    layouter.ā(sizer1);
    
    // nodeWeights is only read by WeightedRadial and RadialForce during the run above.
    graph.ā(nodeWeights);
    
    // The farthest node now sets the ring radius, and nodes within max(half the max extent, min
    // distance) of it join the ring.
    double maxRadius = maxDistance();
    double radius2 = Math.max(getMaxExtent()/2.0,getMinimalNodeDistance());
    markAndSortOuter(maxRadius,radius2);
    fillGaps();
    V vx = getNodes().Ɨ();
    double angle = Math.atan2(graph.Đ(vx), graph.Ĕ(vx));
    setStartAngle(angle);
    return super.ā(getNodes().Ƙ(), maxRadius);
  }
  
  /**
   * Places the interior inside a band under the ring, then lays the ring out again and pushes
   * apart boxes that still overlap.
   */
  private double layoutOuter(z layouter, double radius, e ele, double gap)
  {
    mA graph = getGraph();
    if (isAutomaticRadius() && ହ())
    {
      double minRadius = getSumExtents();
      minRadius /= (2*Math.PI);
      radius = Math.max(radius,minRadius);
    }

    // A ring larger than minRadius is shrunk without node sizes: radius 200 with minRadius 50
    // scales all coordinates by 0.25.
    if (isAutomaticRadius())
    {
      if (radius > minRadius)
      {
        y.G.P.B_2 m = new y.G.P.B_2();
        double ratio = minRadius/radius;
        m.ơ(ratio);
        m.setNodeSizeScaling(false);
        m.Ĵ(graph);
        radius = minRadius;
      }
    }
    
    long dt;
    
    ele.setFinalError(3.0);
    
    layouter.setNodeDistance(gap);
    layouter.setEdgeLength(gap);
    
    // Force with gap `gap`, weight 0.25 and a value of at least the max extent, added for this
    // run.
    n sizer2 = new n(new t(),n.Ĵ,0,Math.max(gap,getMaxExtent()));
    ((t)sizer2.getForce()).setGap(gap);
    sizer2.setWeight(0.25);
    sizer2.setLimit(n.ı);
    layouter.Ă(sizer2);

    // The band sits one half-node below the ring: radius 100, gap 10 and max extent 30 give
    // toRadius 15, so radius 85 with tolerance 15.
    radial = new x();
    double toRadius = Math.max(gap/2,getMaxExtent()/2.0);
    radial.setRadius(radius-toRadius);
    radial.setTolerance(toRadius);
    n sizer3 = new n(radial,n.Ļ,0,1.0d);
    layouter.Ă(sizer3);
    sizer3.setWeight(1.0d);

    
    // The run time is read from layouter.Μ() when automatic and not sequential, otherwise from the
    // 0.75 power of the interior count, and never below 200.
    if (isAutomaticRadius() && !sequential)
    {
       dt = layouter.Μ().getTime();
    } else {
      dt = (long)(1000*Math.pow(graph.Ĝ()-getNodes().size(),0.75));
    }
    
    ā(layouter,Math.max(200,dt));
    layouter.Ĵ(graph);
    
    // A fixed seed keeps the y.G.I.O pass repeatable across runs.
    if (isAutomaticRadius())
    {
      y.E.N rand = new y.E.N(42L);
      y.G.I.O relax = new y.G.I.O(rand, gap);
      relax.Ă(graph);
    }
    
    // The old radius is kept to scale the interior once the ring has been laid out again.
    double orgRadius = radius;
    radius = maxDistance();
    double radius2 = getMaxExtent()/2.0;
    markAndSortOuter(radius,radius2);
    V vx = getNodes().Ɨ();
    double angle = Math.atan2(graph.Đ(vx),graph.Ĕ(vx));
    
    if (isAutomaticRadius())
    {
      setStartAngle(angle);
      radius = super.ā(getNodes().Ƙ(), radius);
    } else {
      setStartAngle(angle);
      super.Ă(getNodes().Ƙ(), 0);
    }
    
    // bottom is the largest ƿ() or ǀ() over ring-node bounds, i.e. the depth the ring takes up
    // inward.
    double bottom = 0;
    for (y.A.F it = getNodes().Ƙ(); it.ă(); it.Ă()) {
        V node = it.ĉ();
        M bnd = graph.Ď(node);
        bottom = Math.max(bottom, bnd.ǀ());
        bottom = Math.max(bottom, bnd.ƿ());
    }
    
    // The interior only grows, never shrinks: radius 120, bottom 20 and orgRadius 80 give 1.25.
    double fac = (radius-bottom)/orgRadius;
    if (fac > 1.0)
    {
      scaleUnplaced(fac);
    }
    
    // Grows the radius by max(bottom/5, 5) and rescales all nodes at most five times while
    // overlapping pairs remain; bottom 40 gives steps of 8, so 100 becomes 108 with ratio 1.08.
    if (isAutomaticRadius())
    {
      b bl = collectBoxes(graph.Ď(),gap);
      removeOverlapping(bl,gap);
      double off = Math.max(bottom/LIMIT,LIMIT);
      double limit = radius;
      int iters = 0;
      while(!bl.isEmpty() && iters++ < LIMIT)
      {
        radius += off;
        double ratio = radius/limit;
        scaleNodes(ratio);
        limit = radius;
        removeOverlapping(bl,gap);
      }
    }
    
    return radius;
  }
  
  private void scaleNodes(double ratio)
  {
    mA graph = getGraph();
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă())
    {
      V node = it.ĉ();
      graph.Ą(node, graph.Ĕ(node)*ratio, graph.Đ(node)*ratio);
    }
  }
  
  /**
   * Moves the first two values back by val and adds 2*val to the last two: (0,0,10,10) with val 1
   * gives (-1,-1,12,12).
   */
  private static M inflate(M rect, double val)
  {
    M result = new M(rect.ǁ() - val, rect.ǂ() - val, rect.ƿ() + 2*val, rect.ǀ() + 2*val);
    return result;
  }
  
  /**
   * Pairs for which overlaps(offset) is false go to bl.Ă, so the loop in layoutOuter stops once bl
   * is empty.
   */
  private void removeOverlapping(b bl, double offset)
  {
    for (y.A.I it = bl.Ɔ(); it.ă(); it.Ă())
    {
      NodePair pair = (NodePair)it.Ą();
      if (!pair.overlaps(offset))
      {
        bl.Ă(it);
      }
    }
  }
    
  /**
   * Each box is inflated by half the gap, so two boxes meet when their nodes are `offset` apart;
   * pairs come from y.I.E.ā through PairCollector.
   */
  private b collectBoxes(y.A.F it, double offset)
  {
    b list = new b();
    double off = offset*0.5d;
    mA graph = getGraph();
    while(it.ă())
    {
      V node = it.ĉ();
      M rect = graph.Ď(node);
      list.add(new NodeBounds(node,inflate(rect,off)));
      it.Ă();
    }
    
    PairCollector collect = new PairCollector();
    y.I.E.ā(list,collect);
    return collect.getPairs();
  }
  
  /**
   * The int parameter `placed` hides the field: it is the minimum count to mark, while this.placed
   * is the node map.
   */
  private void assignPlacements(int placed, int nodeCount)
  {
    mA graph = getGraph();
    y.A.K ele = graph.ē();
    int count = graph.Ĝ();
    
    if (peripheral != null)
    {
      for (Iterator it = peripheral.iterator(); it.hasNext(); )
      {
        V node = (V)it.next();
        this.placed.ā(node,true);
      }
    }

    // indices stores each node's position in `nodes`, so ring distance between neighbours can be
    // read off positions.
    V[] node =  nodes.ƚ();
    int index = 0;
    y.A.K indices = graph.ē();

    for (y.A.F it = nodes.Ƙ(); it.ă(); it.Ă())
    {
      indices.ā(it.ĉ(),index++);
    }
    
    boolean isTree = RA.Ċ(graph);
    index = 0;
    
    //rate each node by the ring distance to its neighbors
    for (int next = 0; next < node.length; next++, index = 0)
    {
      V k = node[next];
      // Nodes forced onto the ring by `peripheral` score -1 and tree leaves 0, so both count as
      // picked in the loop below.
      boolean pk = this.placed.Ă(k);
      if (pk)
      {
        ele.ā(k,-1);
        continue;
      }
      
      if (isTree && k.degree() == 1)
      {
        ele.ā(k,0);
        continue;
      }
      
      index = 0;
      X eit = k.edges();
      while(eit.ă())
      {
        V k2 = eit.ċ().opposite(k);
        int nextIndex = indices.ā(k2);
        int delta;
        // Score adds the shorter way round the ring minus one for each edge: count 10, positions 8
        // and 1 give min(7, 3)-1 = 2.
        if (next > nextIndex)
        {
          delta = Math.min(next-nextIndex,nextIndex+count-next)-1;
        } else {
          delta = Math.min(nextIndex-next,count+next-nextIndex)-1;
        }
        index += delta;
        eit.Ă();
      }
      ele.ā(k,index);
    }
    
    Z.ā(node, Z.ā(ele));
    
    int next = 0;
    index = 0;
    
    // The first `placed` entries, plus any later entry scoring 0 or less, are marked until
    // nodeCount entries have been seen.
    for (; index < nodeCount; index++)
    {
      V k = node[index];
      if (next < placed || ele.ā(k) <= 0)
      {
        this.placed.ā(k,true);
        next++;
      }
    }
    
    W mal = new W();
    for (y.A.F it = nodes.Ƙ(); it.ă(); it.Ă())
    {
      V k = it.ĉ();
      if (this.placed.Ă(k))
      {
        mal.add(k);
      }
    }
    
    setNodes(mal);
    
    // The new ring keeps the order of `nodes`.
    if (getNodes().size() <= nodeCount)
    {
      fillGaps();
    }
    
    graph.ā(ele);
    graph.ā(indices);
  }
  
  /**
   * Only nodes with exactly two placed neighbours are inserted; passes repeat until one changes
   * nothing, and it stops once the ring has nodeCount nodes.
   */
  private void fillGaps()
  {
     W mal = getNodes();
     if (mal.size() >= nodeCount)  return;
     
     W any = new W();
     y.A.F it = getGraph().Ď();
     while (it.ă())
     {
       V node = it.ĉ();
       if (!placed.Ă(node)) any.add(node);
       it.Ă();
     }

     //insert unplaced nodes between two adjacent placed neighbors until nothing changes
     boolean changed = true;
     while (changed)
     {
       changed = false;

       it = any.Ƙ(); 
       while(it.ă())
       {
         V node = it.ĉ();
         W list = new W();
         for (y.A.F nit = node.neighbors(); nit.ă(); nit.Ă())
         {
           V target = nit.ĉ();
           if (placed.Ă(target)) list.add(target);
         }
         
         // Insertion happens only when mal.Ć of one neighbour's P is the other neighbour's P,
         // checked both ways.
         if (list.size() == 2)
         {
           V first = list.Ɨ();
           V second = list.Ɩ();
           P pfirst = mal.ē(first);
           P psecond = mal.ē(second);
           
           if (mal.Ć(pfirst) == psecond)
           {
             mal.ā(node,pfirst);
             placed.ā(node,true);
             any.remove(node);
             changed = true;
           }
           else if (mal.Ć(psecond) == pfirst)
           {
             mal.ā(node,psecond);
             placed.ā(node,true);
             any.remove(node);
             changed = true;
           }
         }
         
         if (mal.size() >= nodeCount) return;
         
         it.Ă();
       }
     }
  }
  
  
  private void scaleUnplaced(double ratio)
  {
    mA graph = getGraph();
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă())
    {
      V node = it.ĉ();
      if (!placed.Ă(node))
      {
        graph.Ą(node, graph.Ĕ(node) * ratio, graph.Đ(node) * ratio);
      }
    }
  }
  
  /**
   * Largest distance from the origin over all nodes; returns 0 when the graph has no nodes.
   */
  private double maxDistance()
  {
    double radius = 0.0d;

    mA graph = getGraph();
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
        V node = it.ĉ();
        double x = graph.Ĕ(node);
        double y = graph.Đ(node);
        double r = Math.sqrt(x * x + y * y);
        radius = Math.max(radius, r);
    }

    return radius;
  }
  
  /**
   * Marks nodes within `gap` of `radius` as placed, keeps earlier ring nodes, then sorts all of
   * them by angle: with radius 100 and gap 10, nodes at 90 or beyond join.
   */
  private void markAndSortOuter(double radius, double gap)
  {
    W sort = new W();
    final mA graph = getGraph();
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
        V node = it.ĉ();
        double x = graph.Ĕ(node);
        double y = graph.Đ(node);
        double r = Math.sqrt(x * x + y * y);
        if (r >= radius - gap)
        {
          placed.ā(node,true);
        }

        if (placed.Ă(node))
        {
          sort.add(node);
        }
    }
    
    // atan2 gives angles in (-π, π], so the ring starts at the negative x axis and runs
    // counter-clockwise.
    Z.ā(sort, new Comparator() {

      public int compare(Object o1, Object o2) {
          V v1 = (V) o1;
          V v2 = (V) o2;

          double x1 = graph.Ĕ(v1);
          double y1 = graph.Đ(v1);

          double angle1 = Math.atan2(y1, x1);

          double x2 = graph.Ĕ(v2);
          double y2 = graph.Đ(v2);

          double angle2 = Math.atan2(y2, x2);

          if (angle1 < angle2)
              return -1;
          if (angle1 > angle2)
              return 1;
          return 0;
      }
    });

    setNodes(sort);
  }
  
  /**
   * Fixed-radius entry point; works like ā(y.A.F, double) but starts from ସ() and returns nothing.
   */
  void Ă(y.A.F nodes, double baseRadius)
  {
    mA graph = getGraph();
    placed = graph.ē();
    nodeCount = graph.Ĝ();
    this.nodes = new W(nodes);

    z layouter = new z(false);
    e ele = new e();
    
    layouter.setConvergence(ele);
    layouter.setConsiderNodeSizes(true);
    
    
    layouter.Ĉ(new SizeFromBounds());
    layouter.Ĉ(new UnitSizer());

    double minRadius = ସ();
    this.minRadius = minRadius;
    // Interior spacing shrinks with the square root of graph.Ĝ(): ସ() 200 and 16 nodes give 50.
    double gap = minRadius/Math.sqrt(graph.Ĝ());
    
    if (sequential)
    {
      finishLayout(layouter, ele);
      layoutOuter(layouter, minRadius, ele, gap);
    } else {
      assignPlacements(8, nodeCount);
      // If eight or fewer nodes exist, or all were picked, every node of `nodes` goes on the plain
      // circle, and `placed` is not handed back on that path.
      if (graph.Ĝ() <= 8 || graph.Ĝ() <= getNodes().size())
      {
        setStartAngle(Math.PI / graph.Ĝ());
        super.Ă(this.nodes.Ƙ(), 0);
        setNodes(this.nodes);
        return;
      } else {
        setStartAngle(Math.PI / getNodes().size());
        super.Ă(getNodes().Ƙ(), 0);
        zeroUnplaced();
        layoutOuter(layouter, minRadius, ele, gap);
      }
    }
    
    graph.ā(placed);
    storeSequence();
  }
  
  /**
   * Hands the final ring order to whatever the graph has stored under PERIPHERAL_SEQUENCE_KEY.
   */
  private void storeSequence()
  {
    mA graph = getGraph();
     Object o = graph.Ă(PERIPHERAL_SEQUENCE_KEY);
      if (o instanceof y.A.H)
      {
        ((y.A.H)o).ā(graph, new W(getNodes().Ƙ()));
      }
  }
  
  /**
   * Moves every unplaced node to the origin.
   */
  void zeroUnplaced()
  {
    mA graph = getGraph();
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă())
    {
      V node = it.ĉ();
      if (!placed.Ă(node))
        graph.Ą(node, 0, 0);
    }
  }
  
  /**
   * Picks ring nodes by their distance from the centroid, with outliers kept out of the y.G.U.E
   * search, then orders them with the sequencer.
   */
  private void adjustCentroid()
  {
    mA graph = getGraph();
    O center = averageCenter(graph.Ď());
    
    //mean and standard deviation of the node distances to the centroid
    double sumX, sumXX;
    sumX = sumXX = 0.0d;
    double count = graph.Ĝ();
    for (y.A.F it = graph.Ď(); it.ă(); it.Ă())
    {
      V node = it.ĉ();
      O point = graph.đ(node);
      double val = center.ā(point);
      
      sumX += val;
      sumXX += val*val;
    }
    
    double mean_x = sumX / count;
    // Sample variance from running sums: distances 1, 2, 3 give (3*14 - 36)/(3*2) = 1.
    double var_x = (count * sumXX - sumX * sumX) / (count * (count - 1));
    
    // Rounding can make the difference slightly negative; clamping keeps sqrt from returning NaN.
    if (var_x < 0)
    {
      var_x = 0;
    }

    double stddev = Math.sqrt(var_x);
    
    //nodes more than two standard deviations away from the mean are outliers
    W outliers = new W();
    if (stddev > 0.1)
    {
      for(y.A.F it = graph.Ď(); it.ă(); it.Ă())
      {
        V node = it.ĉ();
        O point = graph.đ(node);
        double val = center.ā(point);
        if (val < mean_x - 2*stddev || val > mean_x + 2*stddev)
        {
          outliers.add(node);
        }
      }
    }
    a excluder = new a(graph);
    excluder.ā(outliers);
    y.G.U.E layouter2 = new y.G.U.E();
    layouter2.setFindOnly(true);
    layouter2.setCenter(center);
    layouter2.setMarked(placed);
    layouter2.setAutomaticRadius(false);
    layouter2.setRadius(mean_x);
    layouter2.setTolerance(mean_x);
    layouter2.setFindOnly(true);
    layouter2.Ă(graph);
    outliers = layouter2.getRing();
    excluder.Ċ();
    
    //recompute centroid
    O center2 = averageCenter(outliers.Ƙ());

    double sum = 0.0d;
    double ocount = outliers.size();
    
    for (y.A.F it = outliers.Ƙ(); it.ă(); it.Ă())
    {
      V node = it.ĉ();
      O point = graph.đ(node);
      sum += center2.ā(point);
    }

    mean_x = sum / ocount;

    for (y.A.F it = graph.Ď(); it.ă(); it.Ă())
    {
       V node = it.ĉ();
       O point = graph.đ(node);
       double val = center2.ā(point);
       // Nodes at least as far out as the mean ring distance minus the max extent join the ring.
       if (val >= mean_x - getMaxExtent())
       {
         placed.ā(node,true);
       }
    }

    if (peripheral != null)
    {
      for (Iterator it = peripheral.iterator(); it.hasNext(); )
      {
        V node = (V)it.next();
        placed.ā(node,true);
      }
    }

    setNodes(new W());
    
    m pag = getSequencer();
    if (pag instanceof H.B_2)
    {
      H.B_2 m = (H.B_2) pag;
      m.setCenter(new O(center2.ā(), center2.Ă()));
    }
    
    nodes = new W(pag.ā(graph));
    for (y.A.F it = nodes.Ƙ(); it.ă(); it.Ă())
    {
      V node = it.ĉ();
      if (placed.Ă(node))
      {
        getNodes().ĕ(node);
      }
    }
  }
  
  private O center()
  {
    mA graph = getGraph();
    Rectangle2D bnd = ZA.ā(graph,graph.Ď());
    return new O(bnd.getCenterX(),bnd.getCenterY());
  }
  
  /**
   * Sums node coordinates over the iterator and divides by it.Ć(); it.ą() is called before
   * reading.
   */
  private O averageCenter(y.A.F it)
  {
    mA graph = getGraph();
    double cx = 0;
    double cy = 0;
    it.ą();
    
    while (it.ă())
    {
      V node = it.ĉ();
      cx += graph.Ĕ(node);
      cy += graph.Đ(node);
      it.Ă();
    }
    
    cx /= it.Ć();
    cy /= it.Ć();

    return new O(cx, cy);
  }

  static class NodeBounds implements y.I.F
  {
    private V node;
    private M bounds;
    
    NodeBounds(V node, M bounds)
    {
      this.node = node;
      this.bounds = bounds;
    }
    
    public V getNode() {
      return node;
    }

    public M ā() {
      return bounds;
    }
  }

  /**
   * Two nodes whose inflated boxes were reported together; overlaps re-checks their current
   * bounds.
   */
  class NodePair
  {
    V first;
    V second;
    
    NodePair(V first, V second)
    {
      this.first = first;
      this.second = second;
    }

    /**
     * With a positive offset compares ltb1.Ć(ltb2) against it; otherwise uses M.Ă on the two
     * bounds.
     */
    boolean overlaps(double offset)
    {
      mA graph = PeripheralCircularLayouter.this.getGraph();
      if (offset > 0.0d)
      {
        M ltb1 = graph.Ď(first);
        M ltb2 = graph.Ď(second);
        return ltb1.Ć(ltb2) < offset;
      } else {
        M ltb1 = graph.Ď(first);
        M ltb2 = graph.Ď(second);
        return M.Ă(ltb1, ltb2);
      }
    }
  }

  /**
   * Callback for y.I.E.ā that keeps a NodePair for each reported pair of NodeBounds.
   */
  class PairCollector implements y.I.E.D_2
  {
    private b pairs;
    
    PairCollector()
    {
      pairs = new b();
    }
    
    public b getPairs() {
      return pairs;
    }

    public void ā(Object o1, Object o2) {
      NodeBounds first = (NodeBounds)o1;
      NodeBounds second = (NodeBounds)o2;
      pairs.add(new NodePair(first.getNode(), second.getNode()));
    }
  }
      
  /**
   * Same result as x, but also records data.ą() per node in nodeWeights for RadialForce.
   */
  class WeightedRadial extends x
  {
    public y.G.I.A.G ā(y.G.I.A.H node, IA ctx, __ data)
    {
      super.ā(node,ctx,data);
      nodeWeights.ā(node.getNode(),data.ą());
      return data;
    }
  }
  
  /**
   * Gives each node the larger of graph.Ē and graph.ę.
   */
  static class SizeFromBounds implements r
  {
    public void ā(IA context, s data) {
      mA graph = data.getGraph();
      for (y.A.F it = graph.Ď(); it.ă(); it.Ă())
      {
        V node = it.ĉ();
        s.A_2 declare = data.Ă(node);
        declare.Ą(Math.max(graph.Ē(node),graph.ę(node)));
      }
    }
  }
  
  /**
   * Gives every current ring node the value 1.0.
   */
  class UnitSizer implements r
  {
    public void ā(IA context, s data) {
      for (y.A.F it = PeripheralCircularLayouter.this.getNodes().Ƙ(); it.ă(); it.Ă())
      {
        V node = it.ĉ(); 
        s.A_2 declare = data.Ă(node);
        declare.Ă(1.0d);
      }
    }
  }
  
  /**
   * Grows the ring while interior nodes keep moving, and moves the ring nodes outward with it.
   */
  class RadialForce implements r
  {
    private double minStep;
    private double currentRadius;
    
    public double getMinStep()
    {
      return minStep;
    }
    
    public void setMinStep(double minStep)
    {
      this.minStep = minStep;
    }

    public double getCurrentRadius()
    {
      return currentRadius;
    }
    
    public void setCurrentRadius(double currentRadius)
    {
      this.currentRadius = currentRadius;
    }
    
    public void ā(IA context, s data)
    {
      mA graph = data.getGraph();
      W mal = PeripheralCircularLayouter.this.getNodes();
      int len = graph.Ĝ() - mal.size();
      // With no interior nodes there is nothing to measure, and the division below would be by
      // zero.
      if (len <= 0)  return;
      
      double sum = 0.0;
      double factor = 1.0 / data.getTemperature();
      for (y.A.F it = graph.Ď(); it.ă(); it.Ă())
      {
        V node = it.ĉ();
        if (!placed.Ă(node))
        {
          double val = data.ā(node).getMovement() * factor;
          sum += nodeWeights.ă(node) * val;
        }
      }
      
      // Mean weighted movement per interior node, scaled by 1/temperature.
      sum /= graph.Ĝ() - mal.size();
      double threshold = minStep;
      double coolDownFactor = (1.0 - context.Č());
      double step = minStep * sum * coolDownFactor;
      
      // The radius only grows when sum*(1 - Č()) is at least 1: minStep 20, sum 2 and Č 0.25 give
      // step 30, so the radius goes from 100 to 130.
      if (sum != 0 && step >= threshold)
      {
        double oldRadius = currentRadius;
        currentRadius += step;
        radial.setRadius(currentRadius);
        // Ring nodes are scaled by the same ratio, here 1.3, so they stay on the enlarged circle.
        double adjust = (currentRadius / oldRadius);
        
        for (y.A.F it = mal.Ƙ(); it.ă(); it.Ă())
        {
          V node = it.ĉ();
          s.A_2 attr = data.Ă(node);
          attr.ā((attr.Ą() * adjust), attr.ĉ() * adjust, 0.0d);
        }
      }
    }
  }
}
