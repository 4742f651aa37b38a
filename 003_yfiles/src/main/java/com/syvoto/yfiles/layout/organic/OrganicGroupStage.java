/*
 * Adds partition-grid constraints and optional force-based grouping to an organic force layout.
 * configure registers a single PartitionGridLayouter in two roles. As graph preparer it adds a
 * border node for every column and row boundary and later writes the grid geometry back; as init
 * stage it binds each node to the slots around its cell. configure also adds three grid force
 * rules and a GridCompactor final stage that repositions invalid slots and clamps movable nodes
 * into their cells. PartitionGridState holds the state these helpers share between prepare and
 * restore. With hideGroups set, GroupForces' steps and forces take over from the pipeline's group
 * hiding.
 */
package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Cycles;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphChecker;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.RankAssignments;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.ColumnDescriptor;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.PartitionCellId;
import com.syvoto.yfiles.layout.PartitionGrid;
import com.syvoto.yfiles.layout.RowDescriptor;
import com.syvoto.yfiles.layout.organic.GraphInformationMutable.NodeInformationMutable;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Layout stage for the organic layout that keeps nodes inside the cells of a partition grid and, optionally, takes
 * grouping into account when calculating forces.
 */
class OrganicGroupStage extends LayoutStage {

  /**
   * Shared grid state. Besides the helpers registered in configure, EdgeLengthForce reads its
   * slots through its owner reference to lengthen edges between distant cells.
   */
  private final PartitionGridState partitions;
  /**
   * Created in every instance, but wired into the pipeline only when hideGroups is true.
   */
  private final GroupForces groups;
  private final boolean hideGroups;


  /**
   * Creates a new instance.
   * @param hideGroups <code>true</code> if groups are handled by the group forces of this stage instead of the
   * pipeline's group hiding stage
   */
  public OrganicGroupStage(boolean hideGroups) {
    this.hideGroups = hideGroups;
    groups = new GroupForces();
    partitions = new PartitionGridState();
  }

  /**
   * The grid helpers are registered unconditionally. The layouter, the compactor and
   * BorderNodeForce return early when prepare found no partition grid on the graph.
   */
  @Override
  public void configure(OrganicLayoutPipeline pln) {
    super.configure(pln);
    
    // getGraphPreparer and getLayouter return the same PartitionGridLayouter object, so its
    // prepare, apply and restore share the border node arrays. prepare must run before apply for
    // those arrays to exist.
    pln.addGraphProcessor(partitions.getGraphPreparer());  
    pln.addInitStage(partitions.getLayouter());
    pln.addFinalStage(partitions.getPlacer());
    
    // Each grid force gets the default weighting and the same 0 and 200 arguments as every other
    // rule added here.
    pln.addRule(new WeightedCalculator(partitions.getRepulsion(), WeightedCalculator.DEFAULT_WEIGHTING, 0, 200));
    pln.addRule(new WeightedCalculator(partitions.getSpacing(), WeightedCalculator.DEFAULT_WEIGHTING, 0, 200));
    pln.addRule(new WeightedCalculator(partitions.getBorderForce(), WeightedCalculator.DEFAULT_WEIGHTING, 0, 200));
    
    // Turning off the pipeline's group hiding stage leaves the group nodes to these forces. The
    // updater computes group radii at init and the smoother refreshes them every iteration. The
    // parent force and the child attraction read those radii, and the disposer releases the
    // GroupingSupport.
    if(hideGroups) {
      pln.setHideGroupsStageEnabled(false); 
      pln.addInitStage(groups.getUpdater());
      pln.addIterationStage(groups.getSmoother());
      pln.addBeforeStage(groups.createDisposer());
      pln.addRule(new WeightedCalculator(groups.getParentForce(), WeightedCalculator.DEFAULT_WEIGHTING, 0, 200));
      pln.addRule(new WeightedCalculator(groups.getChildAttraction(), WeightedCalculator.DEFAULT_WEIGHTING, 0, 200));
    } 
  }

  /**
   * Returns the grid- and group-aware spring. It keeps a reference to this stage to reach the
   * partition slots.
   */
  @Override
  ForceCalculator createEdgeForce() {
    return new EdgeLengthForce(this);
  }
  
  /**
   * Returns the repulsion that ignores border nodes, fixed group nodes and ancestor pairs.
   */
  @Override
  ForceCalculator createNodeRepulsion() {
    return new NodeRepulsionForce();
  }
  
  @Override
  public int getRepulsionExponent() {
    // The cast assumes nodeRepulsion still wraps the calculator made by createNodeRepulsion; any
    // other calculator there makes this throw ClassCastException. The edge accessors below rely on
    // the same assumption for edgeForce.
    NodeRepulsionForce nf = (NodeRepulsionForce) nodeRepulsion.getCalculator();
    return nf.getExponent();
  }

  @Override
  public void setRepulsionExponent(int exponent) {
    NodeRepulsionForce nf = (NodeRepulsionForce) nodeRepulsion.getCalculator();
    nf.setExponent(exponent);
  }
  
  @Override
  public int getEdgeExponent() {
    // The edge exponent is EdgeLengthForce's edge mode. 1 gives a linear spring and 2 a quadratic
    // one. 0 switches the force off for edges using that mode, and any other value is used as a
    // power.
    EdgeLengthForce ef = (EdgeLengthForce) edgeForce.getCalculator();
    return ef.getEdgeMode();
  }
  
  @Override
  public void setEdgeExponent(int exponent) {
    EdgeLengthForce ef = (EdgeLengthForce) edgeForce.getCalculator();
    ef.setEdgeMode(exponent);
  }
  

  // utility
  
  static final boolean hasUnitInertia(ForceNode fn) {
    // Exact comparison with 1. Nodes that pass bound the slot ranges in GridSlot, form the content
    // chain of the compactor and are left out of clampToCells.
    return fn.getInertia() == 1;
  }
  
  /**
   * Border nodes are the auxiliary boundary nodes that PartitionGridLayouter.apply marks.
   */
  static final boolean isBorderNode(ForceNode fn) {
    return fn.isColumnBorderNode() || fn.isRowBorderNode();
  }
  
  /**
   * Walks upward from the parent of v, so v never counts as its own ancestor, and returns false at
   * once when test is not a group node. Example: if v's parent is p and p's parent is test, the
   * loop stops at test and the result is true. If the chain runs out of parents first, cur ends
   * null and the result is false.
   */
  static final boolean isGroupAncestor(ForceNode test, ForceNode v) {
    if(!test.isGroupNode()) return false;
    ForceNode cur = v.getParent();
    while(cur != null && cur != test) cur = cur.getParent();
    return cur != null;
  }
  
 
  /**
   * Spring force along every edge of v; the desired length starts at the edge's cumulated
   * preferred length. Ends in different partition cells add cell distance to it and use
   * intraGroupMode. Ends in the same cell range but with different parents scale it by
   * interGroupFactor and use interGroupMode. All other edges use edgeMode, quadratic by default.
   */
  static final class EdgeLengthForce implements ForceCalculator {
    private int edgeMode = 2;
    private int interGroupMode = 1;
    private int intraGroupMode = 1;
    private double interGroupFactor = 1;
    /**
     * Each unit of cell distance from groupDistance adds this much to the desired length. Nodes in
     * horizontally adjacent cells are 1 unit apart, so their edges get 100 more.
     */
    private static final int GROUP_LENGTH_SCALE = 100;
    private final OrganicGroupStage owner;

    public final int getEdgeMode() {
      return edgeMode;
    }

    public final void setEdgeMode(int edgeMode) {
      this.edgeMode = edgeMode;
    }

    public final int getInterGroupMode() {
      return interGroupMode;
    }

    public final void setInterGroupMode(int interGroupMode) {
      this.interGroupMode = interGroupMode;
    }

    public final int getIntraGroupMode() {
      return intraGroupMode;
    }

    public final void setIntraGroupMode(int intraGroupMode) {
      this.intraGroupMode = intraGroupMode;
    }

    public final double getInterGroupFactor() {
      return interGroupFactor;
    }

    public final void setInterGroupFactor(double interGroupFactor) {
      this.interGroupFactor = interGroupFactor;
    }

    /**
     * Counts the slot steps that separate the cell ranges of two nodes. For columns, a's left slot
     * at or after b's right slot gives al - br + 1, the mirrored case works the same, and
     * overlapping ranges give 0; rows follow the same rule. Example: a in column 3 (slots 3 and 4)
     * and b in column 0 (slots 0 and 1) give xd = 3. Returns 0 while no grid is active or either
     * node has no binding.
     */
    private double groupDistance(ForceNode a, ForceNode b) {
      if(owner.partitions.columnSlots == null)
        return 0;
      final PartitionGridState.CellBinding ba = owner.partitions.getCellBinding(a);
      final PartitionGridState.CellBinding bb = owner.partitions.getCellBinding(b);
      if(ba == null || bb == null)
        return 0;
      int xd, yd;
      {
        final int al = ba.getLeftColumn().getIndex();
        final int ar = ba.getRightColumn().getIndex();
        final int bl = bb.getLeftColumn().getIndex();
        final int br = bb.getRightColumn().getIndex();
        if(al >= br) {
          xd = al - br + 1;
        }
        else if(bl >= ar) {
          xd = bl - ar + 1;
        }
        else {
          xd = 0;
        }
      }
      {
        final int at = ba.getTopRow().getIndex();
        final int ab = ba.getBottomRow().getIndex();
        final int bt = bb.getTopRow().getIndex();
        final int bb0 = bb.getBottomRow().getIndex();
        if(at >= bb0) {
          yd = at - bb0 + 1;
        }
        else if(bt >= ab) {
          yd = bt - ab + 1;
        }
        else {
          yd = 0;
        }
      }
      // A gap on one axis only is returned as is, and gaps on both axes combine as a Euclidean
      // distance; xd = 3 and yd = 4 give 5.
      return yd == 0 ? xd : xd == 0 ? yd : Math.sqrt(xd*xd + yd*yd);
    }
    
    /**
     * Resets the accumulator, then adds one vector per edge, pointing from v toward the neighbour.
     * In mode 1 the vector length is dist / desired, in mode 2 dist^2 / desired^2, otherwise (dist
     * / desired)^mode. Example: desired 50 and dist 100 give a length of 2 in mode 1 and 4 in mode
     * 2. Edges between a group and one of its descendants add nothing.
     */
    @Override
    public final ForceResult calculate(ForceNode v, ForceContext ctx, ForceAccumulator acc) {
      final Node vn = v.getNode();
      final GraphInformation mi = ctx.getGraphInformation();       

      final ForceResult vp = v.getCenter();
      ForceNode w;
      acc.reset();

      final IEdgeCursor ec = vn.getEdgeCursor();
      while(ec.ok()) {
        final Edge e = ec.edge();
        final Node wn = e.opposite(vn);
        // A self-loop has v on both ends and no direction, so it is skipped.
        if(wn != vn) {
          w = mi.getNodeInfo(wn);
          if(!isGroupAncestor(v, w) && !isGroupAncestor(w, v)) {
            double desiredLength = mi.getEdgeInfo(e).getPreferredLengthCumulated();
            int mode = edgeMode;
            // The cell test takes precedence over the parent test: ends in different cells never
            // get interGroupFactor, even when their parents differ.
            double dd = groupDistance(v, w);
            if(dd > 0) {
              desiredLength += dd * GROUP_LENGTH_SCALE;
              mode = intraGroupMode;
            }
            else {
              if(v.getParent() != w.getParent()) {
                desiredLength *= interGroupFactor;
                mode = interGroupMode;
              }
            }
            // Mode 0 turns the force for this edge off entirely.
            if (mode != 0) {
              final ForceResult wp = w.getCenter();
              double dx = wp.getX() - vp.getX();
              double dy = wp.getY() - vp.getY();
              double dz = wp.getZ() - vp.getZ();
              double dist = Math.sqrt( dx*dx + dy*dy + dz*dz);
              // Below 0.001 the direction is undefined, and the default branch would divide by
              // dist.
              if (dist < 0.001) {
                // no force for coincident nodes
              } else {
                if (desiredLength == 0) {
                  //if there is no desired length uses minimum value
                  desiredLength = 0.001;
                }
                
                //depending on the intended edge length mode, the force is calculated
                double force = 1;
                switch (mode) {
                  //linear spring force
                  case 1:
                    force = 1.0 / desiredLength;
                    break;
                  //quadratic spring force
                  case 2:
                    force = dist / (desiredLength * desiredLength);
                    break;
                  //power of the edge mode exponent
                  default:
                    force = ForceMath.pow(dist/desiredLength, mode) / dist;
                }
                
                
                //the calculated forces are added to corresponding force result
                // for node v
                dx *= force;
                dy *= force;
                dz *= force;
                acc.add(dx, dy, dz);
              }
            }
          }
        }
        ec.next();
      }
      return acc;
    }

    EdgeLengthForce(OrganicGroupStage owner) {
      this.owner = owner;
    }
  }
  
  /**
   * Pushes v away from every other node of the graph, scanning all nodes for each v. Border nodes
   * neither feel nor exert this force, fixed group nodes do not exert it, and groups do not repel
   * their own descendants. The distance used is the gap between the two circles, floored at 0.001,
   * and ctx.getRepulsionDistance() sets the scale q.
   */
  static final class NodeRepulsionForce implements ForceCalculator {
    private int exponent = 3; 

    public final int getExponent() {
      return exponent;
    }

    public final void setExponent(int exponent) {
      this.exponent = exponent;
    }

    /**
     * The vector points from w to v. Its length is q^2 / gap^2 with exponent 2, q / gap with 1,
     * and (q / gap)^exponent otherwise. Example: q = 40, centres 100 apart and radii 15 and 25
     * give a gap of 60, so exponent 3 yields about 0.30 and exponent 2 about 0.44. Vectors are
     * added to acc without resetting it first.
     */
    @Override
    public final ForceResult calculate(ForceNode v, ForceContext ctx, ForceAccumulator acc) {
      if(isBorderNode(v)) {
        return acc;
      }
      
      final Node vn = v.getNode();
      final ForceResult vp = v.getCenter();
      final GraphInformation mi = ctx.getGraphInformation();       

      final double vr = v.getRadius();
      
      Node wn;
      ForceNode w;
      ForceResult wp;
      double dx, dy, dz, m, r;
      
      final INodeCursor nc = mi.getGraph().getNodeCursor();
      // calculate repulsive forces for each node against each 
      // other node
      while(nc.ok()) {
        wn = nc.node();
        if(wn != vn) {
          w = mi.getNodeInfo(wn);
          if(!w.isFixedGroupNode()) {
            if(!isBorderNode(w)) {
              // Ancestor pairs are skipped, so a group does not repel its own descendants.
              if(!isGroupAncestor(v, w) && !isGroupAncestor(w, v)) {
            
                wp = w.getCenter();
                
                dx = vp.getX() - wp.getX();
                dy = vp.getY() - wp.getY();
                dz = vp.getZ() - wp.getZ();
                
                m = Math.sqrt(dx*dx + dy*dy + dz*dz);
                
                // Coincident centres have no direction and would divide by zero.
                if(m != 0) {
                  r = w.getRadius();
                  // Overlapping circles give a negative gap. The floor keeps the force finite,
                  // though very large.
                  double distance = Math.max(m - (vr + r), 0.001);
                  double factor = 1;
                  
                  double q = ctx.getRepulsionDistance(); 
                  
                  switch(exponent) {
                  case 2:
                    factor = q * q / (distance*distance*m);
                    break;
                  case 1:
                    factor = q / (distance*m);
                    break;
                  default:
                    factor = ForceMath.pow(q / distance, exponent) / m;
                  }
                  
                  dx *= factor;
                  dy *= factor;
                  dz *= factor;
                  acc.add(dx, dy, dz);
                } // coincident centers produce no force
              }
            }
          }
        }
        nc.next();
      }
      return acc;
    }
  }

  
  /**
   * Helper class to manage necessary components related to the enforcement of
   * layouts involving grouping.
   */
  static final class GroupForces {
    /**
     * Holds the group steps and forces together with the per-run grouping data they share.
     * GroupBoundsUpdater fills groupingSupport and descendants at init, and GroupDisposer releases
     * them. GroupRadiusSmoother and GroupChildAttraction read that data and return early while
     * groupingSupport is null.
     */
    private ForceStep smoother;
    private ForceStep updater;
    private ForceCalculator childAttraction;
    private GroupParentForce parentForce;
    
    /**
     * Null before the first update, for an ungrouped graph, and after GroupDisposer has run.
     */
    GroupingSupport groupingSupport;
    /**
     * All descendants of the grouping root. The updater and the smoother both walk this list from
     * its last cell backwards.
     */
    private NodeList descendants;
    
    public GroupForces() {
      smoother = new GroupRadiusSmoother(this);
      updater = new GroupBoundsUpdater(this);
      childAttraction = new GroupChildAttraction(this);
      parentForce = new GroupParentForce();
    }
    
    public final ForceStep getSmoother() {
      return smoother;
    }

    public final ForceStep getUpdater() {
      return updater;
    }

    public final ForceCalculator getChildAttraction() {
      return childAttraction;
    }

    public final GroupParentForce getParentForce() {
      return parentForce;
    }

    /**
     * Makes a new disposer on each call, while the other getters return the instances made in the
     * constructor.
     */
    public final ForceStep createDisposer() {
      return new GroupDisposer(this);
    }
    
    /**
     * Pulls v toward its parent group's centre once v lies farther out than half the group's
     * preferred radius. Nodes without a parent, or inside a fixed group, get no force.
     */
    static final class GroupParentForce implements ForceCalculator {
      private int exponent = 1;

      public final int getExponent() {
        return exponent;
      }

      public final void setExponent(int exponent) {
        this.exponent = exponent;
      }

      /**
       * Let r be half the preferred radius and d the distance beyond r. The vector length is d / r
       * for exponent 1, d^2 / r^2 for 2 and (d / r)^exponent otherwise. A group larger than its
       * preferred radius strengthens the pull by the square root of the ratio. Example: preferred
       * radius 200 gives r = 100, and at distance 150 exponent 1 gives 0.5; a current radius of
       * 450 multiplies this by 1.5 to 0.75. acc.set replaces acc's content instead of adding to
       * it.
       */
      @Override
      public final ForceResult calculate(ForceNode v, ForceContext ctx, ForceAccumulator acc) {
        ForceNode gn = v.getParent();
        if(gn == null || gn.isFixedGroupNode()) {
          return acc;
        }
        final ForceResult vp = v.getCenter();
        final ForceResult gp = gn.getCenter();
        double dx = gp.getX() - vp.getX();
        double dy = gp.getY() - vp.getY();
        double dz = gp.getZ() - vp.getZ();
        
        double m = Math.sqrt(dx*dx + dy*dy + dz*dz);
        
        double d = m - 0.5 * gn.getPreferredRadius();
        // Nodes within the half-radius zone, or less than 0.001 beyond it, get no pull at all.
        if(d < 0.001) {
          return acc;
        }
        double f;
        double r = 0.5 * gn.getPreferredRadius();
        // A zero preferred radius would otherwise divide by zero below.
        r = r == 0 ? 0.001 : r;
        switch(exponent) {
        case 2:
          f = d*d / (r*r * m);
          break;
        case 1:
          f = d/ (r * m);
          break;
        default:
          f = ForceMath.pow(d / r, exponent) / m;
        }
        
        // strengthen the force when the group is larger than its preferred size
        if(gn.getRadius() > gn.getPreferredRadius()) {
          f *= Math.sqrt(gn.getRadius() / gn.getPreferredRadius());
        }
        
        dx *= f;
        dy *= f;
        dz *= f;
        acc.set(dx, dy, dz);
        return acc;
      }
      
    }
    
    /**
     * Each iteration resizes every non-fixed group toward the box around its immediate children.
     * The target is half the largest box extent, at least 50, blended as 40 percent of the old
     * radius plus 60 percent of the target. Example: old radius 100 and a 300 by 200 box give a
     * target of 150, blended to 130. A group without children keeps the min and max sentinels, its
     * extents come out negative, and the target is 50.
     */
    static final class GroupRadiusSmoother implements ForceStep {
      private final GroupForces owner;

      @Override
      public final void apply(ForceContext ctx, GraphInformationMutable mi) {
        // Without grouping data there is nothing to smooth: the graph is ungrouped, the updater
        // has not run yet, or the disposer has already run.
        if(owner.groupingSupport == null) return;
        
        ListCell c = owner.descendants.lastCell();
        while(c != null) {
          Node current = (Node) c.getInfo();
          if(owner.groupingSupport.isGroupNode(current) && !mi.getNodeInfo(current).isFixedGroupNode()) {
            NodeList l = owner.groupingSupport.getChildren(current);
            // compute the bounds of the immediate children
            double minX, minY, minZ;
            double maxX, maxY, maxZ;
            minX = minY = minZ = Double.MAX_VALUE;
            maxX = maxY = maxZ = - Double.MAX_VALUE;
            
            ListCell lc = l.firstCell();
            while(lc != null) {
              ForceNode child = mi.getNodeInfo((Node) lc.getInfo());
              double cx, cy, cz;
              cx = child.getCenterX();
              cy = child.getCenterY();
              cz = child.getCenterZ();
              double r = child.getRadius();
              minX = Math.min(minX, cx - r);
              maxX = Math.max(maxX, cx + r);
              minY = Math.min(minY, cy - r);
              maxY = Math.max(maxY, cy + r);
              minZ = Math.min(minZ, cz - r);
              maxZ = Math.max(maxZ, cz + r);
              
              lc = lc.succ();
            }
            
            NodeInformationMutable g = mi.getMutableNodeInfo(current);
            double newRadius = Math.max(50, Math.max(Math.max((maxX - minX)/2, (maxY - minY)/2), (maxZ - minZ)/2));
            // Blending damps how far a radius can change in one iteration.
            newRadius = 0.4 * g.getRadius() + 0.6 * newRadius;
            g.setRadius(newRadius);
          }
          
          c = c.pred();
        }
        
      }

      GroupRadiusSmoother(GroupForces owner) {
        this.owner = owner;
      }
    }
    
    /**
     * Pulls a group node toward each of its immediate children, one vector per child, scaled by
     * the group's current radius r. The vector length is d / r for exponent 1, d^2 / r^2 for 2 and
     * (d / r)^exponent otherwise. Example: r = 100 and a child 50 away add 0.5. Non-group nodes
     * and ungrouped graphs get nothing.
     */
    static final class GroupChildAttraction implements ForceCalculator {
      private final GroupForces owner;
      
      private int exponent = 1;

      public final int getExponent() {
        return exponent;
      }

      public final void setExponent(int exponent) {
        this.exponent = exponent;
      }

      @Override
      public final ForceResult calculate(ForceNode v, ForceContext ctx, ForceAccumulator acc) {
        final Node n = v.getNode();
        
        if(owner.groupingSupport == null || !owner.groupingSupport.isGroupNode(n)) return acc;
        
        final ForceResult gp = v.getCenter();
        
        ForceResult vp;
        final GraphInformation mi = ctx.getGraphInformation();
        double r = v.getRadius();
        double d;
        Node vn;
        double dx,dy,dz;
        ListCell c;
        
        final NodeList children = owner.groupingSupport.getChildren(n);
        c = children.firstCell();
        // attract the group node towards each of its children
        while(c != null) {
          vn = (Node) c.getInfo();
          vp = mi.getNodeInfo(vn).getCenter();
          
          dx = vp.getX() - gp.getX();
          dy = vp.getY() - gp.getY();
          dz = vp.getZ() - gp.getZ();
          
          d = Math.sqrt(dx*dx + dy*dy + dz*dz);
          
          if(d < 0.001) {
            // no force for coincident nodes
          } else {
            // Guards against a zero radius. r is read once before the loop, so the replacement
            // also holds for the remaining children.
            r = r == 0 ? 0.001 : r;
            
            double force = 1;
            switch (exponent) {
            //linear spring force
            case 1:
              force = 1.0 / r;
              break;
            //quadratic spring force
            case 2:
              force = d / (r*r);
              break;
            //power of the exponent
            default:
              force = ForceMath.pow(d/r, exponent) / d;
            }
            
            dx *= force;
            dy *= force;
            dz *= force;
            acc.add(dx, dy, dz);
          }
          
          c = c.succ();
        }
        
        return acc;
      }
      
      GroupChildAttraction(GroupForces owner) {
        this.owner = owner;
      }
    }
    
    /**
     * Init step that rebuilds the grouping data for the current graph. It marks the group nodes
     * and links each node to its parent group unless that parent is the root. For every non-fixed
     * group it then sets a preferred radius from the children's radii and the context distances,
     * and a starting radius from the children's bounding box. Nodes directly under the root keep
     * no parent, so GroupParentForce leaves them alone.
     */
    static final class GroupBoundsUpdater implements ForceStep {
      private final GroupForces owner;
      
      @Override
      public final void apply(ForceContext ctx, GraphInformationMutable mi) {
        // Clearing first means an ungrouped graph leaves both fields null instead of keeping data
        // from an earlier run.
        owner.groupingSupport = null;
        owner.descendants = null;
        
        LayoutGraph g = mi.getGraph();
        if(GroupingSupport.isGrouped(g)) {
          owner.groupingSupport = new GroupingSupport(g);
          INodeCursor nc = g.getNodeCursor();
          Node n;
          while(nc.ok()) {
            n = nc.node();
            NodeInformationMutable gm = mi.getMutableNodeInfo(n);
            if(owner.groupingSupport.isGroupNode(n)) {
              gm.setGroupNode(true);
            }
            if(owner.groupingSupport.getParent(n) != owner.groupingSupport.getRoot()) {
              // only set the parent node if it is not the root node of the graph
              gm.setParent(mi.getNodeInfo(owner.groupingSupport.getParent(n)));
            }
            nc.next();
          }
          
          owner.descendants = owner.groupingSupport.getDescendants(owner.groupingSupport.getRoot());
          
          ListCell c;
          final double defChildWeight = 3; 
          
          // The mean of the preferred and repulsion distances, used as extra space in the
          // preferred radius below.
          final double spreadCost = 0.5 * ctx.getPreferredDistance() + 0.5 * ctx.getRepulsionDistance();
          double avgW;
          Node gn;
          Node vn;
          NodeInformationMutable gm;
          ForceNode vm;
          double mx, my, mz, Mx, My, Mz;
          double maxRad;
          
          c = owner.descendants.lastCell();
          while(c != null) {
            gn = (Node) c.getInfo();
            if(owner.groupingSupport.isGroupNode(gn)) {
              if(!mi.getNodeInfo(gn).isFixedGroupNode()) {
                NodeList children = owner.groupingSupport.getChildren(gn);
                double d, w;
                d = 0;
                
                mx = my = mz = Double.MAX_VALUE;
                Mx = My = Mz = - Double.MAX_VALUE;
                
                ListCell lc = children.firstCell();
                while(lc != null) {
                  vn = (Node) lc.getInfo();
                  vm = mi.getNodeInfo(vn);
                  
                  w = vm.getRadius();
                  d += w*w*defChildWeight;
                  
                  double cx = vm.getCenterX();
                  double cy = vm.getCenterY();
                  double cz = vm.getCenterZ();
                  double rad = vm.getRadius();
                  mx = Math.min(mx, cx - rad);
                  Mx = Math.max(Mx, cx + rad);
                  my = Math.min(my, cy - rad);
                  My = Math.max(My, cy + rad);
                  mz = Math.min(mz, cz - rad);
                  Mz = Math.max(Mz, cz + rad);

                  lc = lc.succ();
                }
                
                // For n children with radii ri, avgW = sqrt(3 * sum of ri^2 / (n + 1)) and d =
                // avgW + 0.9 * spreadCost; the preferred radius is 0.9 * (0.5 * sqrt(d^2 * n) +
                // spreadCost). Example: three children of radius 10 and spreadCost 50 give avgW =
                // 15, d = 60, then 0.9 * (51.96 + 50), about 91.8. The + 1 keeps an empty group
                // defined; it gets 0.9 * spreadCost.
                avgW = Math.sqrt(d / (children.size() + 1));
                
                d = avgW + spreadCost*0.9;
                
                d = 0.5 * Math.sqrt(d * d * children.size()) + spreadCost;
                
                gm = mi.getMutableNodeInfo(gn);
                gm.setPreferredRadius(d*0.9);
                
                // The same starting radius as GroupRadiusSmoother's target, but without blending:
                // half the largest extent of the children's box, at least 50.
                maxRad = Math.max(50, Math.max(Math.max((Mx - mx)/2, (My - my)/2), (Mz - mz)/2));
                
                gm.setRadius(maxRad);
              }
            }
            c = c.pred();
          }
        }
      }
      
      GroupBoundsUpdater(GroupForces owner) {
        this.owner = owner;
      }
    }
        
    /**
     * Releases the GroupingSupport and clears the field, so the smoother and the child attraction
     * return early afterwards.
     */
    private static final class GroupDisposer implements ForceStep {
      private final GroupForces owner;

      public GroupDisposer(GroupForces owner) {
        this.owner = owner;
      }

      @Override
      public final void apply(ForceContext ctx, GraphInformationMutable mi) {
        if(owner.groupingSupport != null) {
          owner.groupingSupport.dispose();
          owner.groupingSupport = null;
        }
      }
    }
  }
  
  
  /**
   * Grid data shared by the layouter, the three grid forces and the compactor. prepare fills grid
   * and the descriptor arrays, and apply builds the slots, the cell bindings and padding. restore
   * writes the geometry back and clears the arrays and the grid. A null grid means no partition
   * grid was found.
   */
  static final class PartitionGridState {

    private PartitionGrid grid;
    /**
     * The largest radius among nodes bound to a non-spanning cell. getColumnWidth and getRowHeight
     * reserve it as a margin on each side.
     */
    private double padding;
    /**
     * Slot i is the left boundary of column i and the right boundary of column i - 1, so there is
     * one more slot than columns. EdgeLengthForce tests this field for null to see whether a grid
     * is active.
     */
    ColumnSlot[] columnSlots;
    private RowSlot[] rowSlots;
    private ColumnDescriptor[] columns;
    private RowDescriptor[] rows;
    /**
     * Maps each ForceNode to its CellBinding; border nodes map to bindings on their own slot.
     */
    private HashMap cellBindings;

    private final GridCompactor placer;
    private final PartitionGridLayouter layouter;
    private final GridRepulsionForce repulsion;
    private final GridSpacingForce spacing;
    private final BorderNodeForce borderForce;
    
    /**
     * Creates a new instance.
     */
    public PartitionGridState() {
      placer = new GridCompactor(this);
      repulsion = new GridRepulsionForce(this);
      spacing = new GridSpacingForce(this);
      layouter = new PartitionGridLayouter(this);
      borderForce = new BorderNodeForce(this);
    }

    /**
     * A {@link com.syvoto.yfiles.layout.organic.ForceStep}
     * that places the row and column border nodes and keeps nodes inside their cells.
     * @return a {@link com.syvoto.yfiles.layout.organic.ForceStep}
     * that places the row and column border nodes and keeps nodes inside their cells
     */
    public final ForceStep getPlacer() {
      return placer;
    }
    
    /**
     * A {@link com.syvoto.yfiles.layout.organic.ForceStep}
     * that creates the row and column slots and binds every node to its
     * partition cell.
     * @return a {@link com.syvoto.yfiles.layout.organic.ForceStep}
     * that creates the row and column slots
     */
    public final ForceStep getLayouter() {
      return layouter;
    }
    
    /**
     * The same as {@link #getLayouter()}
     * but as a {@link com.syvoto.yfiles.layout.organic.GraphPreparer} that
     * creates and removes the auxiliary border nodes.
     * @return the same as {@link #getLayouter()}
     */
    public final GraphPreparer getGraphPreparer() {
      return layouter;
    }
    
    /**
     * A {@link com.syvoto.yfiles.layout.organic.ForceCalculator}
     * that models repulsive forces in between adjacent cells.
     * @return a {@link com.syvoto.yfiles.layout.organic.ForceCalculator}
     * that models repulsive forces in between adjacent cells
     */
    public final ForceCalculator getRepulsion() {
      return repulsion;
    }
    
    /**
     * A {@link com.syvoto.yfiles.layout.organic.ForceCalculator}
     * that models forces to keep nodes inside their cells.
     * @return a {@link com.syvoto.yfiles.layout.organic.ForceCalculator}
     * that models forces to keep nodes inside their cells
     */
    public final BorderNodeForce getBorderForce() {
      return borderForce;
    }

    /**
     * A {@link ForceCalculator} that models desired
     * major distances in between cells and control borders.
     * @return a {@link com.syvoto.yfiles.layout.organic.ForceCalculator}
     * that models desired major distances in between cells and control
     * borders
     */
    public final GridSpacingForce getSpacing() {
      return spacing;
    }
    
    /**
     * Indexes outside the grid give null. The outermost slots take this as a missing neighbour
     * with zero inset.
     */
    final ColumnDescriptor getColumn(final int i) {
      return i < 0 || i >= columns.length ? null : columns[i];
    }
    
    final RowDescriptor getRow(final int i) {
      return i < 0 || i >= rows.length ? null : rows[i];
    }
    
    final double getSpan(int index, boolean vertical) {
      return vertical ? getRowHeight(index) : getColumnWidth(index);
    }

    /**
     * The width is the column's minimum width or its two insets plus padding on each side,
     * whichever is larger. Example: minimum 80, insets 10 and 10 and padding 25 give max(80, 70) =
     * 80, while padding 40 gives 100. A missing column has width 0.
     */
    final double getColumnWidth(int index) {
      final ColumnDescriptor cd = getColumn(index);
      if(cd == null) {
        return 0;
      }
      return Math.max(cd.getMinimumWidth(), cd.getLeftInset() + cd.getRightInset() + 2*padding);
    }
    
    final double getRowHeight(int index) {
      final RowDescriptor rd = getRow(index);
      if(rd == null) {
        return 0;
      }
      return Math.max(rd.getMinimumHeight(), rd.getTopInset() + rd.getBottomInset() + 2*padding);
    }

    
    /**
     * Returns null for nodes without a binding; the map is only filled once
     * PartitionGridLayouter.apply has run.
     */
    final CellBinding getCellBinding(ForceNode g) {
      return (CellBinding) cellBindings.get(g);
    }
    
    /**
     * Checks that every column slot lies within its bounds and sits far enough past the previous
     * slot. The required gap is the left and right insets of the column between them, or that
     * column's minimum width if larger; insets 10 and 15 with a minimum width of 60 require 60.
     * Assumes at least one slot.
     */
    final boolean areColumnsValid() {
      ColumnSlot lastCol = columnSlots[0];
      if(!lastCol.isInRange()) {
        return false;
      }
      ColumnSlot curCol;
      double d;
      for(int i = 1; i < columnSlots.length; ++i) {
        curCol = columnSlots[i];
        // the actual distance is, to avoid node overlap:
        // more than the insets immediately adjacent to the given slots
        d = curCol.getPreviousInset() + lastCol.getNextInset();
        // and it has a hard lower bound to leave room for adjacent cell's user data
        d = Math.max(d, columns[i - 1].getMinimumWidth());
        
        if(!curCol.isInRange() || curCol.getCoordinate() < lastCol.getCoordinate() + d) {
          return false;
        }
        lastCol = curCol;
      }
      return true;
    }

    /**
     * The same test for row slots, using each row's top and bottom insets and its minimum height.
     */
    final boolean areRowsValid() {
      RowSlot lastRow = rowSlots[0];
      if(!lastRow.isInRange()) {
        return false;
      }
      RowSlot curRow;
      double d;
      for(int i = 1; i < rowSlots.length; ++i) {
        curRow = rowSlots[i];
        // the actual distance is, to avoid node overlap:
        // more than the insets immediately adjacent to the given slots
        d = curRow.getPreviousInset() + lastRow.getNextInset();
        // and it has a hard lower bound to leave room for adjacent cell's user data
        d = Math.max(d, rows[i - 1].getMinimumHeight());
        
        if(!curRow.isInRange() || curRow.getCoordinate() < lastRow.getCoordinate() + d) {
          return false;
        }
        lastRow = curRow;
      }
      return true;
    }
    
    /**
     * Horizontal boundary between row index - 1 above and row index below; its coordinate is the
     * centre y of its border node.
     */
    static final class RowSlot extends GridSlot {
      private final RowDescriptor previousRow;
      private final RowDescriptor nextRow;

      RowSlot(NodeInformationMutable g, int index, RowDescriptor previousRow, RowDescriptor nextRow) {
        super(g, index);
        this.previousRow = previousRow;
        this.nextRow = nextRow;
      }
      
      @Override
      public double getCoordinate() {
        return node.getCenterY();
      }
      
      @Override
      public void setCoordinate(double y) {
        node.setY(y);
      }
      
      @Override
      public double getPreviousInset() {
        return previousRow == null ? 0 : previousRow.getBottomInset();
      }
      
      @Override
      public double getNextInset() {
        return nextRow == null ? 0 : nextRow.getTopInset();
      }

      /**
       * Nodes added here must stay above the slot. A unit-inertia node raises the upper bound to
       * its bottom edge plus the bottom inset of the row above; maxY 120 and an inset of 10 give a
       * bound of 130. Other nodes are only listed.
       */
      @Override
      public void addUpperNode(ForceNode n) {
        if(hasUnitInertia(n)) {
          upperBound = Math.max(upperBound, n.getMaxY() + getPreviousInset());
        }
        upperNodes.add(n);
      }

      /**
       * Nodes added here must stay below the slot. A unit-inertia node lowers the lower bound to
       * its top edge minus the top inset of the row below.
       */
      @Override
      public void addLowerNode(ForceNode n) {
        if(hasUnitInertia(n)) {
          lowerBound = Math.min(lowerBound, n.getMinY() - getNextInset());
        }
        lowerNodes.add(n);
      }
    }

    /**
     * Vertical boundary between column index - 1 on the left and column index on the right. Its
     * coordinate is the centre x of its border node, and its bounds follow RowSlot's rules along
     * x.
     */
    static final class ColumnSlot extends GridSlot {
      final ColumnDescriptor previousColumn;
      final ColumnDescriptor nextColumn;

      ColumnSlot(NodeInformationMutable g, int index, ColumnDescriptor previousColumn,
          ColumnDescriptor nextColumn)
      {
        super(g, index);
        this.nextColumn = nextColumn;
        this.previousColumn = previousColumn;
      }

      @Override
      public double getCoordinate() {
        return getNode().getCenterX();
      }

      @Override
      public void setCoordinate(double x) {
        getNode().setX(x);
      }

      @Override
      public double getPreviousInset() {
        return previousColumn == null ? 0 : previousColumn.getRightInset();
      }

      @Override
      public double getNextInset() {
        return nextColumn == null ? 0 : nextColumn.getLeftInset();
      }

      @Override
      public void addUpperNode(ForceNode n) {
        if(hasUnitInertia(n)) {
          upperBound = Math.max(upperBound, n.getMaxX() + getPreviousInset());
        }
        upperNodes.add(n);
      }

      @Override
      public void addLowerNode(ForceNode n) {
        if(hasUnitInertia(n)) {
          lowerBound = Math.min(lowerBound, n.getMinX() - getNextInset());
        }
        lowerNodes.add(n);
      }
    }

    
    /**
     * An abstract base class that provides convenience accessors for the various row/column slots used
     * by the grid compactor.
     */
    abstract static class GridSlot {
      /**
       * The border node whose position stands for this slot.
       */
      protected final NodeInformationMutable node;
      protected final YList upperNodes;
      protected final YList lowerNodes;

      protected int index;
      
      /**
       * The range allowed for the slot coordinate. Starting at -MAX_VALUE and MAX_VALUE leaves a
       * slot with no unit-inertia neighbours unconstrained.
       */
      protected double upperBound;
      protected double lowerBound;

      GridSlot(NodeInformationMutable g, int index) {
        this.node = g;
        
        this.index = index;
        
        upperBound = - Double.MAX_VALUE;
        upperNodes = new YList();

        lowerBound = Double.MAX_VALUE;
        lowerNodes = new YList();
      }

      /**
       * Returns the index in the collection that contains this slot instance.
       * @return the index in the collection that contains this slot instance
       */
      public int getIndex() {
        return index;
      }

      /**
       * A closed interval test. The bounds are only tightened through addUpperNode and
       * addLowerNode.
       */
      public boolean isInRange() {
        final double c = getCoordinate();
        return c >= upperBound && c <= lowerBound; 
      }

      public NodeInformationMutable getNode() {
        return node;
      }
      

      public abstract double getCoordinate();

      /**
       * Returns the coordinate value, clamped to the valid range of this slot.
       * @return the coordinate value, clamped to the valid range of this slot
       */
      public double getClampedCoordinate() {
        // Example: bounds 100 and 300 turn 350 into 300 and 50 into 100.
        final double z = getCoordinate();
        if(z < upperBound) {
          return upperBound;
        } else if(z > lowerBound) {
          return lowerBound;
        }
        return z;
      }
      
      public abstract void setCoordinate(double v);
      
      public abstract double getPreviousInset();
      
      public abstract double getNextInset();

      /**
       * List of nodes that need to be above this row coordinate.
       * @return the nodes that need to be above this coordinate
       */
      public YList getUpperNodes() {
        return upperNodes;
      }

      /**
       * List of nodes that need to be below this row coordinate.
       * @return the nodes that need to be below this coordinate
       */
      public YList getLowerNodes() {
        return lowerNodes;
      }
      
      
      /**
       * To be called after construction but before anything else, adds a force node to the left or up of this
       * coordinate.
       * @param n the node to add
       */
      public abstract void addUpperNode(ForceNode n);
      
      /**
       * To be called after construction but before anything else, adds a force node to the right or down of this
       * coordinate.
       * @param n the node to add
       */
      public abstract void addLowerNode(ForceNode n); 
    }


    /**
     * Binds ForceNodes to cells of the partition grid, for fast access. Internal structure.
     */
    static final class CellBinding {
      /**
       * KIND_COLUMN and KIND_ROW mark the bindings of border nodes, whose two slots are the same
       * slot. KIND_CELL marks regular nodes bound to the slots around their cell range.
       */
      public static final byte KIND_COLUMN = 0;
      public static final byte KIND_ROW = 1;
      public static final byte KIND_CELL = 2;

      private final ForceNode node;
      private ColumnSlot leftColumn;
      private ColumnSlot rightColumn;
      private RowSlot topRow;
      private RowSlot bottomRow;
      private final byte kind;
      private final PartitionGridState owner;

      CellBinding(
        PartitionGridState owner,
        ForceNode node,
        ColumnSlot leftColumn,
        ColumnSlot rightColumn)
      {
        this.owner = owner;
        this.leftColumn = leftColumn;
        this.rightColumn = rightColumn;
        this.node = node;
        // A column binding leaves both rows null, so the row getters return null for column border
        // nodes; row bindings do the same for columns.
        this.bottomRow = topRow = null;
        kind = KIND_COLUMN;
      }
      
      CellBinding(
        PartitionGridState owner,
        ForceNode node,
        RowSlot topRow,
        RowSlot bottomRow)
      {
        this.owner = owner;
        this.bottomRow = bottomRow;
        this.topRow = topRow;
        this.node = node;
        this.rightColumn = leftColumn = null;
        kind = KIND_ROW;
      }

      /**
       * Takes the smallest and largest column and row index over all cells of cellId and binds to
       * the slots just outside that range. Example: cells in columns 1 and 2 of row 0 bind to
       * column slots 1 and 3 and row slots 0 and 1. The slot arrays must exist before this runs.
       */
      CellBinding(PartitionGridState owner, ForceNode node, PartitionCellId cellId) {
        this.owner = owner;
        this.node = node;
        kind = KIND_CELL;
        if(cellId != null) {
          int mincol = Integer.MAX_VALUE;
          int maxcol = Integer.MIN_VALUE;
          int minrow = Integer.MAX_VALUE;
          int maxrow = Integer.MIN_VALUE;
          
          for(Iterator it = cellId.getCells().iterator(); it.hasNext(); ) {
            final PartitionCellId.Cell c = (PartitionCellId.Cell) it.next();
            int ix;
            ix = c.getColumn().getIndex();
            mincol = Math.min(mincol, ix);
            maxcol = Math.max(maxcol, ix);
            ix = c.getRow().getIndex();
            minrow = Math.min(minrow, ix);
            maxrow = Math.max(maxrow, ix);
            
          }
          // The right boundary of column maxcol is slot maxcol + 1, and likewise for rows.
          leftColumn = this.owner.columnSlots[mincol];
          rightColumn = this.owner.columnSlots[maxcol + 1];
          topRow = this.owner.rowSlots[minrow];
          bottomRow = this.owner.rowSlots[maxrow + 1];
          
          // Only a cellId that reports no spanning widens padding, and getColumnWidth then gives
          // every column room for that radius on each side.
          if(!cellId.isSpanning()) {
            this.owner.padding = Math.max(this.owner.padding, node.getRadius());
          }
        }
        else {
          // no row/column constraint, node has the entire alley at hand
          leftColumn = this.owner.columnSlots[0];
          rightColumn = this.owner.columnSlots[this.owner.columnSlots.length - 1];
          topRow = this.owner.rowSlots[0];
          bottomRow = this.owner.rowSlots[this.owner.rowSlots.length - 1];
        }
        
        // Registering the node with its four slots tightens their bounds and fills the node lists
        // that BorderNodeForce and the compactor read.
        leftColumn.addLowerNode(node);
        rightColumn.addUpperNode(node);
        topRow.addLowerNode(node);
        bottomRow.addUpperNode(node);
      }

      public final boolean isColumnBinding() {
        return kind == KIND_COLUMN;
      }

      public final boolean isRowBinding() {
        return kind == KIND_ROW;
      }

      public final ForceNode getNode() {
        return node;
      }

      public final ColumnSlot getLeftColumn() {
        return leftColumn;
      }

      public final RowSlot getTopRow() {
        return topRow;
      }

      public final RowSlot getBottomRow() {
        return bottomRow;
      }

      public final ColumnSlot getRightColumn() {
        return rightColumn;
      }
    }

    
    /**
     * For a row or column border node, pushes its slot away from the nodes listed on each side of
     * it. For a regular node, pushes the node away from the four slots around its cell. Group
     * nodes, and runs without a grid, get nothing. Results replace acc's content, and border nodes
     * move along one axis only.
     */
    static final class BorderNodeForce implements ForceCalculator {
      private static final double ZERO = 0;
      private int exponent = 3;
      private final PartitionGridState owner;

      public final int getExponent() {
        return exponent;
      }

      public final void setExponent(int exponent) {
        this.exponent = exponent;
      }
      
      /**
       * Computes a force component along one axis between a coordinate and
       * a reference coordinate.
       * 
       * @param nodeCoordinate the coordinate to compute the force for
       * @param slotCoordinate the coordinate to compute the force against
       * @param nodeRadius the influence (safety) margin
       * @param localRadius the distance of influence
       * @param checkUpper whether <code>nodeCoordinate</code> has to stay below <code>slotCoordinate</code>
       * @return the computed force
       */
      private double computeBorderForce(
        double nodeCoordinate,
        double slotCoordinate,
        double nodeRadius,
        double localRadius,
        boolean checkUpper)
      {
        // dx runs from slotCoordinate to nodeCoordinate. With checkUpper set, nodeCoordinate must
        // stay less than slotCoordinate; otherwise it must stay greater. A distance of 0 counts as
        // the wrong side, so the division by m below never sees zero.
        double dx = nodeCoordinate - slotCoordinate;
        boolean change = checkUpper && dx >= 0 || !checkUpper && dx <= 0;
        double m = Math.abs(dx);
        double d;
        
        
        // On the wrong side, a vector of length (distance + nodeRadius + localRadius)^exponent
        // pushes back. On the right side, it points away from the slot with length (localRadius /
        // gap)^exponent, where gap is distance minus nodeRadius floored at 0.001. Example:
        // exponent 3, localRadius 10, nodeRadius 20. A node 50 past the slot gives (10/30)^3,
        // about 0.037, away; 5 on the wrong side gives 35^3 = 42875 back.
        if(change) {
          double p = m + nodeRadius + localRadius; 
          p = ForceMath.pow(p, exponent);
          return checkUpper ? -p : p;
        }
        else {
          d = Math.max(m - nodeRadius, 0.001);
          switch(exponent) {
            case 2: d = (localRadius*localRadius) / (d*d*m); break;
            case 1: d = localRadius / (d*m); break;
            default: d = ForceMath.pow(localRadius / d, exponent) / m;
          }
          return d*dx;
        }
      }
      
      
      @Override
      public final ForceResult calculate(ForceNode v, ForceContext ctx, ForceAccumulator acc) {
        if(owner.grid == null || v.isGroupNode()) {
          // uninitialized or group node => can't participate in partition force
          return acc;
        }

        final double vx = v.getCenterX();
        final double vy = v.getCenterY();
        double dx = ZERO, dy = ZERO;
        double sj;
        CellBinding cb;
        double dj;
        // Here the slot is the moving coordinate. Nodes listed above the slot push it to larger y
        // than theirs, and nodes listed below push it to smaller y. The insets of the rows on
        // either side serve as influence radii.
        if(v.isRowBorderNode()) {
          // forces only in vertical direction
          cb = owner.getCellBinding(v);
          // top row
          RowSlot topRow = cb.getTopRow();
          dj = topRow.getPreviousInset() + ZERO;
          
          for(final ICursor cur = topRow.getUpperNodes().cursor(); cur.ok(); cur.next()) {
            final ForceNode fn = ((ForceNode)cur.current());            
            dy += computeBorderForce(vy, fn.getCenterY(), fn.getRadius(), dj, false);
          }

          
          dj = topRow.getNextInset() + ZERO;
          
          for(final ICursor cur = topRow.getLowerNodes().cursor(); cur.ok(); cur.next()) {
            final ForceNode fn = ((ForceNode)cur.current());
            dy += computeBorderForce(vy, fn.getCenterY(), fn.getRadius(), dj, true);
          }
          acc.set(0, dy, 0);
          return acc;
        }
        else if(v.isColumnBorderNode()) {
          // forces only in horizontal direction
          cb = owner.getCellBinding(v);
          // left column
          ColumnSlot leftColumn = cb.getLeftColumn();
          dj = leftColumn.getPreviousInset() + ZERO;
          
          for(final ICursor cur = leftColumn.getUpperNodes().cursor(); cur.ok(); cur.next()) {
            final ForceNode fn = ((ForceNode)cur.current());
            dx += computeBorderForce(vx, fn.getCenterX(), fn.getRadius(), dj, false);
          }
          
          dj = leftColumn.getNextInset() + ZERO;
          
          for(final ICursor cur = leftColumn.getLowerNodes().cursor(); cur.ok(); cur.next()) {
            final ForceNode fn = ((ForceNode)cur.current());
            dx += computeBorderForce(vx, fn.getCenterX(), fn.getRadius(), dj, true);
          }
          acc.set(dx, 0, 0);
          return acc;
        }
        else { // a regular node is pushed away from the borders of its cell
          // A regular node must stay after its left and top slots and before its right and bottom
          // slots. The inner inset of each side is the influence radius, and the node's radius is
          // the margin.
          cb = owner.getCellBinding(v);
          sj = cb.getLeftColumn().getCoordinate();
          dx += computeBorderForce(vx, sj, v.getRadius(), ZERO + cb.getLeftColumn().getNextInset(), false);

          sj = cb.getRightColumn().getCoordinate();
          dx += computeBorderForce(vx, sj, v.getRadius(), ZERO + cb.getRightColumn().getPreviousInset(), true);

          sj = cb.getTopRow().getCoordinate();
          dy += computeBorderForce(vy, sj, v.getRadius(), ZERO + cb.getTopRow().getNextInset(), false);

          sj = cb.getBottomRow().getCoordinate();
          dy += computeBorderForce(vy, sj, v.getRadius(), ZERO + cb.getBottomRow().getPreviousInset(), true);
          
          acc.set(dx, dy, 0);
          return acc;
        }
      }

      BorderNodeForce(PartitionGridState owner) {
        this.owner = owner;
      }
    }

    /**
     * Keeps each border slot spaced from its neighbouring slots and pushes it back hard once it
     * crosses one. The influence radius toward a neighbour is the size of the column or row
     * between them, at least MIN_SPACING. Regular nodes are left untouched.
     */
    static final class GridSpacingForce implements ForceCalculator {
      private static final double MIN_SPACING = 30;
      
      private int exponent = 3;
      private final PartitionGridState owner;

      public final int getExponent() {
        return exponent;
      }

      public final void setExponent(int exponent) {
        this.exponent = exponent;
      }
      
      /**
       * Computes the "desired distance to slot" force, dependant on the slot's base coordinate and the influence
       * radius.
       */
      private double computeSpacingForce(
        double coordinate,
        double slotHeadCoordinate,
        double influenceRadius,
        boolean checkLower)
      {
        // Like computeBorderForce without a node radius. On the wrong side, or exactly on the
        // slot, the result is (distance + influenceRadius)^exponent back; otherwise
        // (influenceRadius / distance)^exponent away. Example: width 100, exponent 3 and a slot 60
        // past its left neighbour give about 4.63 away from it. A slot 10 before that neighbour
        // gets 110^3 = 1331000 back.
        final double dx = coordinate - slotHeadCoordinate;
        final boolean change = checkLower && dx >= 0 || !checkLower && dx <= 0;
        final double m = Math.abs(dx);
        double d;
        
        if(change) {
          d = m + influenceRadius;
          d = ForceMath.pow(d, exponent);
          return checkLower ? -d : d;
        }
        
        switch(exponent) {
          case 2: d = (influenceRadius*influenceRadius) / (m*m*m); break;
          case 1: d = influenceRadius / (m*m); break;
          default: d = ForceMath.pow(influenceRadius / m, exponent) / m;
        }
        return dx * d;
      }
      
      /**
       * The binding of a border node has its own slot on both sides, so j is its own index. Slot j
       * - 1 lies across column j - 1 and slot j + 1 across column j, and the outermost slots have
       * only one neighbour.
       */
      private double horizontalSpacingForce(ForceNode v) {
        double sum = 0;
        
        final CellBinding cb = owner.getCellBinding(v);
        int j = cb.getLeftColumn().getIndex();
        // distance to left border
        if(j > 0) {
          sum += computeSpacingForce(
            v.getCenterX(), owner.columnSlots[j - 1].getCoordinate(),
            Math.max(MIN_SPACING, owner.getColumnWidth(j - 1)), false);
        }
        
        // distance to right border
        if(j + 1 < owner.columnSlots.length) {
          sum += computeSpacingForce(
            v.getCenterX(), owner.columnSlots[j + 1].getCoordinate(),
            Math.max(MIN_SPACING, owner.getColumnWidth(j)), true);
        }
        
        return sum;
      }
      
      private double verticalSpacingForce(ForceNode v) {
        double sum = 0;
        
        final CellBinding cb = owner.getCellBinding(v);
        int j = cb.getTopRow().getIndex();
        // distance to top border
        if(j > 0) {
          sum += computeSpacingForce(
            v.getCenterY(), owner.rowSlots[j - 1].getCoordinate(),
            Math.max(MIN_SPACING * 1, owner.getRowHeight(j - 1)), false);
        }
        
        // distance to bottom border
        if(j + 1 < owner.rowSlots.length) {
          sum += computeSpacingForce(
            v.getCenterY(), owner.rowSlots[j + 1].getCoordinate(),
            Math.max(MIN_SPACING * 1, owner.getRowHeight(j)), true);
        }
        
        return sum;
      }
      
      /**
       * Row border nodes fall through to the same return. Regular nodes get acc back unchanged.
       */
      @Override
      public final ForceResult calculate(ForceNode v, ForceContext ctx, ForceAccumulator acc) {
        if(v.isColumnBorderNode()) {
          acc.set(horizontalSpacingForce(v), 0, 0);
          return acc;
        }
        if(v.isRowBorderNode()) {
          acc.set(0, verticalSpacingForce(v), 0);
        }        
        return acc;
      }

      GridSpacingForce(PartitionGridState owner) {
        this.owner = owner;
      }
    }

    /**
     * Draws each border slot toward its neighbouring slots, acting opposite to GridSpacingForce's
     * push.
     */
    static final class GridRepulsionForce implements ForceCalculator {
      
      /**
       * Ideal minimal distance between two adjacent slots.
       */
      private static final double MIN_DISTANCE = 300;
      /**
       * Exponent of the force function.
       */
      private int exponent = 2;
      private final PartitionGridState owner;

      public final int getExponent() {
        return exponent;
      }

      public final void setExponent(int exponent) {
        this.exponent = exponent;
      }
      
      /**
       * Computes the repulsion force from or towards the slot. 
       */
      private double computeRepulsion(
        double coordinate,
        double slotHeadCoordinate,
        double influenceRadius)
      {
        // Let k be the influence radius, at least MIN_DISTANCE, and m the distance. The vector
        // points toward the slot, with length m^2 / k^2 for exponent 2, m / k for 1 and (m /
        // k)^exponent otherwise. Example: a neighbour 600 away across a width of 100 gives k =
        // 300, and exponent 2 gives 4. Distances under 0.001 give 0.
        final double dx = slotHeadCoordinate - coordinate;
        
        final double m = Math.abs(dx);
        
        if(m < 0.001) {
          return 0;
        }
        
        final double k = Math.max(MIN_DISTANCE, influenceRadius);
        double d;
        
        switch(exponent) {
          case 2: d = m / (k * k); break;
          case 1: d = 1 / k; break;
          default: d = ForceMath.pow(m / k, exponent) / m;
        }
        return dx * d;
      }
      
      /**
       * Neighbour slots and sizes are chosen as in GridSpacingForce, but without the MIN_SPACING
       * floor.
       */
      private double verticalRepulsion(ForceNode v) {
        double sum = 0;
        
        final CellBinding cb = owner.getCellBinding(v);
        int j = cb.getTopRow().getIndex();
        // distance to top border
        if(j > 0) {
          sum += computeRepulsion(
            v.getCenterY(), owner.rowSlots[j - 1].getCoordinate(),
            owner.getRowHeight(j - 1));
        }
        
        // distance to bottom border
        if(j + 1 < owner.rowSlots.length) {
          sum += computeRepulsion(
            v.getCenterY(), owner.rowSlots[j + 1].getCoordinate(),
            owner.getRowHeight(j));
        }
        return sum;
      }

      private double horizontalRepulsion(ForceNode v) {
        double sum = 0;
        final CellBinding cb = owner.getCellBinding(v);
        int j = cb.getLeftColumn().getIndex();
        // distance to left border
        if(j > 0) {
          sum += computeRepulsion(
            v.getCenterX(), owner.columnSlots[j - 1].getCoordinate(),
            owner.getColumnWidth(j - 1));
        }
        
        // distance to right border
        if(j + 1 < owner.columnSlots.length) {
          sum += computeRepulsion(
            v.getCenterX(), owner.columnSlots[j + 1].getCoordinate(),
            owner.getColumnWidth(j));
        }
        
        return sum; 
      }
      
      /**
       * Only border nodes get a force, each along its own axis.
       */
      @Override
      public final ForceResult calculate(ForceNode v, ForceContext ctx, ForceAccumulator acc) {
        if(v.isColumnBorderNode()) {
          acc.set(horizontalRepulsion(v), 0, 0);
          return acc;
        }
        if(v.isRowBorderNode()) {
          acc.set(0, verticalRepulsion(v), 0);
        }
        
        return acc;
      }

      GridRepulsionForce(PartitionGridState owner) {
        this.owner = owner;
      }
    }

    
    /**
     * Works in three phases on one object. prepare adds plain nodes, apply marks them as border
     * nodes and builds the slots and bindings, and restore writes the slot positions into the
     * descriptors, removes the nodes and clears the state. Each phase returns early when no grid
     * was found.
     */
    static final class PartitionGridLayouter implements ForceStep, GraphPreparer {
      
      /**
       * Created in prepare, read in apply and restore, then nulled.
       */
      private Node[] rowBorderNodes;
      private Node[] columnBorderNodes;
      /**
       * Set to true once any node with unit inertia is seen in apply, and passed to
       * LayoutHelper.postProcess in restore.
       */
      private boolean hasGroupNodes;
      /**
       * A unit-inertia flag per node, written in apply.
       */
      private INodeMap borderFlags;
      private final PartitionGridState owner;
      
      
      // writes the computed row and column geometry back to the partition grid
      // and removes the border nodes
      @Override
      public final void restore(LayoutGraph accessor) {
        // A null grid means prepare found no partition grid, so there are no border
        // nodes to remove or geometry to write back.
        if(owner.grid == null) return;

        // Column i starts at slot i and ends at slot i + 1, both clamped to their bounds; a
        // negative width is stored as 0.
        double cmin;
        // update the position and extent of each column
        for(int i = 0; i < owner.columns.length; ++i) {
          final ColumnDescriptor column =  owner.columns[i];
          
          // Position
          column.setComputedPosition(owner.columnSlots[i].getClampedCoordinate());

          // Width
          double w = owner.columnSlots[i + 1].getClampedCoordinate() - owner.columnSlots[i].getClampedCoordinate();
          column.setComputedWidth(Math.max(0, w));
          
          
          // corrections if bounds were correct but do not make sense
          if(w < column.getMinimumWidth()) {
            // in-range, but too narrow cell assigned
            // forcibly recompute position of right column to make room for this column's
            // insets
            cmin = owner.columnSlots[i].getClampedCoordinate() + column.getMinimumWidth();
            // Example: slot i at 100, slot i + 1 at 150 and a minimum width of 80 give w = 50 and
            // cmin = 180. If 180 is under slot i + 1's lower bound, the slot moves there and the
            // width becomes 80. The next iteration reads slot i + 1 again, so the moved slot also
            // sets the next column's position.
            if(cmin < owner.columnSlots[i + 1].lowerBound) {
              owner.columnSlots[i + 1].setCoordinate(cmin);
              column.setComputedWidth(Math.max(0, column.getMinimumWidth()));
            }
          }
        }

        // update the position and extent of each row
        for(int i = 0; i < owner.rows.length; ++i) {
          // Rows follow the same steps as columns, along y.
          final RowDescriptor row =  owner.rows[i];
          
          // Position
          row.setComputedPosition(owner.rowSlots[i].getClampedCoordinate());

          // Height
          double w = owner.rowSlots[i + 1].getClampedCoordinate() - owner.rowSlots[i].getClampedCoordinate();
          row.setComputedHeight(Math.max(0, w));
          
          
          // corrections if bounds were correct but do not make sense
          if(w < row.getMinimumHeight()) {
            // in-range, but too narrow cell assigned
            // forcibly recompute position of next row to make room for this row's
            // insets
            cmin = owner.rowSlots[i].getClampedCoordinate() + row.getMinimumHeight();
            if(cmin < owner.rowSlots[i + 1].lowerBound) {
              owner.rowSlots[i + 1].setCoordinate(cmin);
              row.setComputedHeight(Math.max(0, row.getMinimumHeight()));
            }
          }
        }
        
        // The border nodes are removed before the bounding box is taken, so the box covers only
        // the real nodes and edges.
        for(int i = 0; i < columnBorderNodes.length; ++i) {
          accessor.removeNode(columnBorderNodes[i]);
        }
        for(int i = 0; i < rowBorderNodes.length; ++i) {
          accessor.removeNode(rowBorderNodes[i]);
        }
        
        Rectangle2D bounds = LayoutGraphUtilities.getBoundingBox(accessor, accessor.getNodeCursor(), accessor.getEdgeCursor(), true);
         
        // The first column keeps its right edge and grows left to cover the box's left side plus
        // its left inset, never narrower than its minimum width. Example: right edge 100, box minX
        // 20, inset 30 and minimum 60 give a start of min(-10, 40) = -10 and a width of 110.
        ColumnDescriptor firstColumn = owner.columns[0];
        double max = firstColumn.getComputedPosition() + firstColumn.getComputedWidth();
        cmin = Math.min(bounds.getMinX() - firstColumn.getLeftInset(), max - firstColumn.getMinimumWidth());
        firstColumn.setComputedPosition(cmin);
        firstColumn.setComputedWidth(Math.max(0, max - cmin));
        
        // The last column keeps its position and is widened to reach the box's right side plus its
        // right inset, at least to its minimum width.
        ColumnDescriptor lastColumn = owner.columns[owner.columns.length - 1];
        lastColumn.setComputedWidth(Math.max(lastColumn.getMinimumWidth(), bounds.getMaxX() + lastColumn.getRightInset() - lastColumn.getComputedPosition()));

        // The first and last rows are adjusted the same way along y, using the top and bottom
        // insets.
        RowDescriptor firstRow = owner.rows[0];
        max = firstRow.getComputedPosition() + firstRow.getComputedHeight();
        cmin = Math.min(bounds.getMinY() - firstRow.getTopInset(), max - firstRow.getMinimumHeight());
        firstRow.setComputedPosition(cmin);
        firstRow.setComputedHeight(Math.max(0, max - cmin));
        
        RowDescriptor lastRow = owner.rows[owner.rows.length - 1];
        lastRow.setComputedHeight(Math.max(lastRow.getMinimumHeight(), bounds.getMaxY() + lastRow.getBottomInset() - lastRow.getComputedPosition()));

        LayoutHelper.postProcess(accessor, hasGroupNodes, null, null);
        
        // cleanup state
        columnBorderNodes = null;
        // Clearing the arrays and the grid returns the helpers to their no-grid state until the
        // next prepare.
        rowBorderNodes = null;
        owner.columns = null;
        owner.rows = null;
        owner.columnSlots = null;
        owner.rowSlots = null;
        owner.grid = null;
        borderFlags = null;
      }
      
      
      // creates the auxiliary nodes for the rows and columns
      @Override
      public final void prepare(LayoutGraph graph) {
        // Fetches the grid from the graph and copies its descriptors into arrays indexed by their
        // own getIndex. Those indexes must therefore cover 0 to count - 1 without gaps.
        ColumnDescriptor cd = null;
        RowDescriptor rd = null;
        int i;
        owner.grid = PartitionGrid.getPartitionGrid(graph);
        if(owner.grid == null) {
          return;
        }
        
        int columnCount = owner.grid.getColumnsInternal().size();
        owner.columns = new ColumnDescriptor[columnCount];
        for(final ICursor cur = owner.grid.getColumnsInternal().cursor(); cur.ok(); cur.next()) {
          cd = (ColumnDescriptor) cur.current();
          owner.columns[cd.getIndex()] = cd;
        }

        int rowCount = owner.grid.getRowsInternal().size();
        owner.rows = new RowDescriptor[rowCount];
        for(final ICursor cur = owner.grid.getRowsInternal().cursor(); cur.ok(); cur.next()) {
          rd = (RowDescriptor) cur.current();
          owner.rows[rd.getIndex()] = rd;
        }
        
        // n columns or rows need n + 1 boundaries, so each axis gets one more border node than
        // descriptors.
        columnBorderNodes = new Node[columnCount + 1];
        for(i = 0; i < columnBorderNodes.length; ++i) {
          columnBorderNodes[i] = graph.createNode();
        }
        rowBorderNodes = new Node[rowCount + 1];
        for(i = 0; i < rowBorderNodes.length; ++i) {
          rowBorderNodes[i] = graph.createNode();
        }
      }
      
      /**
       * Slot i takes columns i - 1 and i as neighbours, so the first and last slots have a null
       * neighbour and zero inset on their outer side. All slots must exist before any cell
       * binding, since the CellBinding constructor indexes into both slot arrays and tightens
       * their bounds.
       */
      @Override
      public final void apply(ForceContext ctx, GraphInformationMutable mi) {
        int i;
        ColumnSlot cs;
        RowSlot rs;
        if(owner.grid == null) {
          return;
        }
        
        owner.cellBindings = new HashMap();
        
        owner.columnSlots = new ColumnSlot[columnBorderNodes.length];
        for(i = 0; i < columnBorderNodes.length; ++i) {
          NodeInformationMutable mn = mi.getMutableNodeInfo(columnBorderNodes[i]);
          mn.markAsColumnBorderNode();
          cs = new ColumnSlot(mn, i, owner.getColumn(i - 1), owner.getColumn(i));
          owner.columnSlots[i] = cs;
          owner.cellBindings.put(mn, new CellBinding(owner, mn, cs, cs));
        }

        
        owner.rowSlots = new RowSlot[rowBorderNodes.length];
        for(i = 0; i < rowBorderNodes.length; ++i) {
          NodeInformationMutable mn = mi.getMutableNodeInfo(rowBorderNodes[i]);
          mn.markAsRowBorderNode();
          rs = new RowSlot(mn, i, owner.getRow(i - 1), owner.getRow(i));
          owner.rowSlots[i] = rs;
          owner.cellBindings.put(mn, new CellBinding(owner, mn, rs, rs));
        }
        // Reset before the bindings below, which can only raise it.
        owner.padding = 0;
        
        // create cell bindings and estimate pixel margin for each cell 
        final LayoutGraph g = mi.getGraph();
        final IDataProvider pcid = g.getDataProvider(PartitionGrid.PARTITION_CELL_ID_DPKEY);
        
        Node node;
        PartitionCellId cid;

        borderFlags = Maps.createHashedNodeMap();

        for(final INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
          node = nc.node();
          final NodeInformationMutable nmi = mi.getMutableNodeInfo(node);
          
          boolean inertia1 = OrganicGroupStage.hasUnitInertia(nmi);
          borderFlags.setBool(node, inertia1);
          hasGroupNodes = hasGroupNodes || inertia1;
          
          // Each regular node looks up its PartitionCellId; a null id binds the node to the whole
          // grid.
          if(!isBorderNode(nmi)) {
            cid = (PartitionCellId) pcid.get(node);
            owner.cellBindings.put(nmi, new CellBinding(owner, nmi, cid));
          }
        }
      }

      PartitionGridLayouter(PartitionGridState owner) {
        this.owner = owner;
      }
    }

    /**
     * Final step that repairs slot positions and keeps movable nodes inside their cells. When the
     * column or row slots break their bounds or spacing, it rebuilds that axis with a rank
     * assignment anchored on the unit-inertia nodes. clampToCells then moves every other regular
     * node back into its cell.
     */
    static final class GridCompactor implements ForceStep {
      private final PartitionGridState owner;
      
      /**
       * Breaks the cycles of the given graph: for each cycle, the edges of the first flagged node that leads to an
       * unflagged node are hidden, then restored and removed while the graph is still cyclic.
       */
      private void breakCycles(Graph g, IDataProvider leftSide) {
        // Repeatedly finds a directed cycle and takes its first edge that leads from a flagged
        // node to an unflagged one. It hides that edge, plus every incoming edge of the same
        // source that starts at an unflagged node, and records them under the source. Hidden edges
        // take no part in the next findCycle.
        if(GraphChecker.isAcyclic(g)) return;

        final INodeMap p = Maps.createHashedNodeMap();
        final NodeList t = new NodeList();
        final LayoutGraphHider gh = new LayoutGraphHider(g);
        for(;;) {
          final EdgeList cycle = Cycles.findCycle(g, true);
          final boolean isEmpty = cycle.isEmpty();
          if(isEmpty) break;

          Node n;
          Edge e;
          IEdgeCursor ec, ic;
          cycles: for(ec = cycle.edges(); ec.ok(); ec.next()) {
            e = ec.edge();
            n = e.source();
            if(leftSide.getBool(n) && !leftSide.getBool(e.target())) {
              t.add(n);
              
              final EdgeList l = new EdgeList();
              p.set(n, l);
              
              l.add(e);
              gh.hide(e);
              
              for(ic = n.getInEdgeCursor((Edge) null); ic.ok(); ic.next()) {
                e = ic.edge();
                if(!leftSide.getBool(e.source())) {
                  l.add(e);
                  gh.hide(e);
                }
              }
              // only one edge set per cycle
              break cycles;
            }
          }
        }

        // restore the hidden edges and remove them again while the graph is still cyclic
        for(INodeCursor nc = t.nodes(); nc.ok(); nc.next()) {
          final EdgeList l = (EdgeList) p.get(nc.node());
          gh.unhideEdges(l);
          if(!GraphChecker.isAcyclic(g)) {
            for(IEdgeCursor ec = l.edges(); ec.ok(); ec.next()) {
              g.removeEdge(ec.edge());
            }
          }
        }        
      }

      /**
       * Lays the slots out back to back from x0, each at the previous one plus the span of the
       * column or row in between, and moves each border node's centre there, with 0 on the other
       * axis. Example: x0 = 0 and widths 100 and 80 put three slots at 0, 100 and 180.
       */
      private void placeSlots(LayoutGraph g, boolean vertical, double x0) {
        double coord = x0;
        GridSlot g0 = null;
        
        GridSlot[] slots = vertical ? (GridSlot[])owner.rowSlots : owner.columnSlots;
        for(int i = 0; i < slots.length; ++i) {
          g0 = slots[i];
          g0.setCoordinate(coord);
          if(vertical) {
            g.setCenter(g0.getNode().getNode(), 0, coord);
          } else {
            g.setCenter(g0.getNode().getNode(), coord, 0);
          }
          coord = (coord + owner.getSpan(i, vertical));
        }
      }
      
      /*
       * Runs the compactor on a set of slots, runs longest-path assignment to align the slots into a 0-based
       * coordinate system
       */
      private void placeSlotChain(LayoutGraph accessor, YList borderNodes, boolean rank) {
        // Builds an auxiliary graph along the axis chosen by rank, true for y. Unit-inertia nodes
        // are chained by their rounded-up gaps, and slot nodes by the span of the column or row
        // between them. Each slot also gets edges from the nodes that must precede it and to the
        // nodes that must follow it, each as long as inset plus radius. Without unit-inertia
        // nodes, the slots are simply placed from 0.
        if(borderNodes.isEmpty()) {
          placeSlots(accessor, rank, 0);
          return;
        }
        Graph tmp = new Graph();
        Node tnt;
        int totalWidth = 0;
        IEdgeMap segmentWeight = Maps.createHashedEdgeMap();
        INodeMap temp = Maps.createHashedNodeMap();
        HashMap nodeMap = new HashMap();

        GridSlot g0 = null;
        
        // The chain follows the sort by centre coordinate, and each chain edge stores the
        // rounded-up gap between neighbours.
        borderNodes.sort(new CoordinateComparator(rank));
        
        Node lastNode = null;
        ForceNode last2 = null;
        for(ICursor cur = borderNodes.cursor(); cur.ok(); cur.next()) {
          NodeInformationMutable mn = (NodeInformationMutable) cur.current();
          tnt = tmp.createNode();
          temp.set(tnt, new CellInfo(this, mn, CellInfo.KIND_NODE));
          nodeMap.put(mn, tnt);
          
          if(lastNode != null) {
            segmentWeight.setInt(tmp.createEdge(lastNode, tnt), 
                rank ? (int) Math.ceil(mn.getCenterY() - last2.getCenterY()) : 
                       (int) Math.ceil(mn.getCenterX() - last2.getCenterX()));
          }
          
          lastNode = tnt;
          last2 = mn;
        }
        
        Node lastSlot = null;
        Node lastNodeNode;
        Node ownNode;
        ICursor cur;
        GridSlot[] slots;
        lastNodeNode = lastNode;
        
        
        slots = rank ? (GridSlot[])owner.rowSlots : owner.columnSlots;
        for(int k = 0; k < slots.length; ++k) {
          g0 = slots[k];
          ownNode = tmp.createNode();
          temp.set(ownNode, new CellInfo(this, g0.getNode(), CellInfo.KIND_SLOT));
          nodeMap.put(g0.getNode(), ownNode);
          
          // connect the last slot to the current slot
          if(k > 0) {
            final Edge sxcr = tmp.createEdge(lastSlot, ownNode);
            // If the slot has height, ranks of subsequent content get displaced
            final int shiftCost = (int) Math.ceil(owner.getSpan(k - 1, rank));
            segmentWeight.setInt(sxcr, shiftCost);
            
            totalWidth += shiftCost;
          }
          
          // connect all content nodes to the current node        
          boolean cc = false;
          
          // Nodes listed above the slot must come before it by inset plus radius. Only
          // unit-inertia nodes get edges, because only they are in nodeMap.
          cur = g0.getUpperNodes().cursor();
          while(cur.ok()) {
            final ForceNode fn = (ForceNode) cur.current(); 
            cc = hasUnitInertia(fn);
            if(cc) {
              segmentWeight.setInt(tmp.createEdge((Node) nodeMap.get(fn), ownNode),
                  (int) Math.ceil(g0.getPreviousInset() + fn.getRadius()));
            }
            cur.next();
          }
          
          // Nodes listed below the slot must come after it, with the mirrored edge from the slot
          // to the node.
          cur = g0.getLowerNodes().cursor();
          while(cur.ok()) {
            final ForceNode fn = (ForceNode) cur.current();
            cc = hasUnitInertia(fn);
            if(cc) {
              // keep slot at least n pixels apart
              segmentWeight.setInt(tmp.createEdge(ownNode, (Node) nodeMap.get(fn)),
                  (int) Math.ceil(g0.getNextInset() + fn.getRadius()));
            }
            cur.next();
          }
          
          lastSlot = ownNode;
        }
        
        
        // CellFlagProvider flags the content nodes. Every node of tmp has a CellInfo at this
        // point, because edges are split only later.
        breakCycles(tmp, new CellFlagProvider(temp));
        // A disconnected auxiliary graph falls back to placeSlots, starting at the first sorted
        // node's minimum coordinate.
        if(!GraphConnectivity.isConnected(tmp)) {
          // avoid the complication of feeding a forest
          final ForceNode t = (ForceNode) borderNodes.first();
          placeSlots(accessor, rank, rank ?
              t.getMinY() : t.getMinX());
          return;
        }
        
        // ensure slot nodes get ranked properly
        IEdgeMap seg2 = Maps.createHashedEdgeMap();
        // Content-to-content edges get twice the sum of all slot spans as weight, far more than
        // the 0 or 1 given to the edges made by splitEdge.
        int maxWeight = 2 * totalWidth;
          Edge e;
          CellInfo ci1, ci2;
  
          Edge[] edges = tmp.getEdgeArray();
          for(int i = 0; i < edges.length; ++i) {
            e = edges[i];
            
            ci1 = (CellInfo) temp.get(e.source());
            ci2 = (CellInfo) temp.get(e.target());
            // each content node edge has maximum weight
            // to ensure they get aligned with each other
            if(ci1.isNode() && ci2.isNode()) {
              seg2.setInt(e, maxWeight);
                          
            } else {
              // Every edge touching a slot node is split, and the original is then left with
              // length and weight 0.
              splitEdge(tmp, e, segmentWeight, seg2);
              segmentWeight.setInt(e, 0);
              seg2.setInt(e, 0);
              
            }
          }
        
        INodeMap r = Maps.createHashedNodeMap();
        long w = Long.MAX_VALUE;
        RankAssignments.simplex(tmp, r, seg2, segmentWeight, w);
        // Ranks are relative, so offset maps the last content node back to its own coordinate.
        // Example: that node at x = 420 with rank 37 gives an offset of 383, and a slot with rank
        // 0 then lands at 383.
        CellInfo ci0 = (CellInfo) temp.get(lastNodeNode);
        double offset = (rank ? ci0.getNodeInfo().getCenterY() : ci0.getNodeInfo().getCenterX()) -
              r.getInt(lastNodeNode);
        
          // lets assign the layout to all ranked slot nodes
          Node nn;
          int rv;
          for(INodeCursor nc = tmp.getNodeCursor(); nc.ok(); nc.next()) {
            nn = nc.node();
            ci1 = (CellInfo) temp.get(nc.node());
            // Content nodes keep their positions, and split nodes have no CellInfo, so only slot
            // nodes are moved.
            if(ci1 == null || ci1.isNode()) 
              continue;
            rv = r.getInt(nn);
            
          if(rank) {
            ci1.getNodeInfo().setY(rv + offset);
          }
          else {
            ci1.getNodeInfo().setX(rv + offset);
          }
        }
      }
      
      /**
       * Replaces the constraint of e from u to v with a new node nn. The edge u to nn carries e's
       * length with weight 0, and the edge v to nn has length 0 with weight 1. nn must lie at
       * least e's length after u and not before v, and the weight rewards keeping v close to nn. v
       * is thus drawn toward u plus the length without being forced there.
       */
      private void splitEdge(Graph tmp, Edge e, IEdgeMap segmentWeight, IEdgeMap seg2) {
        Node nn;
        Edge r;
        nn = tmp.createNode();
        
        r = tmp.createEdge(e.source(), nn);
        segmentWeight.setInt(r, segmentWeight.getInt(e));
        seg2.setInt(r, 0);
        
        r = tmp.createEdge(e.target(), nn);
        segmentWeight.setInt(r, 0);
        seg2.setInt(r, 1);
      }
      
      
      /**
       * Tags each auxiliary node as a content node or a slot node and keeps the node information
       * whose coordinate it stands for.
       */
      static class CellInfo {
        public static final byte KIND_NODE = 0;
        public static final byte KIND_SLOT = 1;
        
        private final NodeInformationMutable nodeInfo;
        private final byte kind;
        private final GridCompactor owner;
        
        CellInfo(GridCompactor owner, NodeInformationMutable g, byte kind) {
          this.owner = owner;
          this.nodeInfo = g;
          this.kind = kind;
        }
  
        public NodeInformationMutable getNodeInfo() {
          return nodeInfo;
        }
  
        public boolean isNode() {
          return kind == KIND_NODE;
        }
      }

      /**
       * Slots are rebuilt only on an axis whose current positions break the bounds or spacing;
       * valid slots keep the positions the forces gave them. Clamping runs in every case.
       */
      @Override
      public final void apply(ForceContext ctx, GraphInformationMutable mi) {
        if(owner.grid == null) return;
        
        final LayoutGraph g = ctx.getGraphInformation().getGraph();

        final YList borderNodes = collectBorderCells(mi);
        if(!owner.areColumnsValid()) {
          // rebuild columns layout from node slots
          placeSlotChain(g, borderNodes, false);
        }

        if(!owner.areRowsValid()) {
          // rebuild rows layout from node slots
          placeSlotChain(g, borderNodes, true);
        }
        clampToCells(mi);
      }

      /**
       * The unit-inertia nodes bound the slots and anchor the rebuilt chains.
       */
      private YList collectBorderCells(GraphInformationMutable mi) {
        YList l = new YList(); 
        ForceNode g0;
        for(INodeCursor cur = mi.getGraph().getNodeCursor(); cur.ok(); cur.next()) {
          g0 = mi.getMutableNodeInfo(cur.node());
          if(OrganicGroupStage.hasUnitInertia(g0)) {
            l.add(g0);
          }
        }
        return l;
      }
      
      
      /**
       * Clamps all nodes that are allowed to move inside their enclosing cells coordinates, both horizontally and
       * vertically, to allow only locations within the corresponding enclosed cell. 
       */
      public final void clampToCells(GraphInformationMutable mi) {
        // Clamps against the inner cell range: from the left slot plus its next inset to the right
        // slot minus its previous inset, and likewise vertically. A circle crossing an edge is
        // moved to touch it, but never past the midpoint, and only the first crossed edge per axis
        // is handled. Example: range 100 to 300, radius 30 and centre 110 give 130. A range of 100
        // to 140 gives the midpoint 120.
        for(INodeCursor cur = mi.getGraph().getNodeCursor(); cur.ok(); cur.next()) {
          final NodeInformationMutable g0 = mi.getMutableNodeInfo(cur.node());
          if(!g0.isGroupNode() && !isBorderNode(g0) && !OrganicGroupStage.hasUnitInertia(g0)) {
            CellBinding gZ = owner.getCellBinding(g0);
            double ll = 0;
            double ww = 0;
            double tt = 0;
            double hh = 0;
            
            // clamp horizontally
            ll = gZ.getLeftColumn().getCoordinate();
            ll += gZ.getLeftColumn().getNextInset(); 
            
            ww = gZ.getRightColumn().getCoordinate();
            ww -= gZ.getRightColumn().getPreviousInset(); 
            
            
            final double cx = 0.5 * (ww + ll);
            
            if(ll > g0.getCenterX() - g0.getRadius()) {
              g0.setX(Math.min(cx, ll + g0.getRadius()));
            }
            else if(ww < g0.getCenterX() + g0.getRadius()) {
              g0.setX(Math.max(cx, ww - g0.getRadius()));
            }
            
            // clamp vertically
            tt = gZ.getTopRow().getCoordinate();
            tt += gZ.getTopRow().getNextInset(); 
            
            hh = gZ.getBottomRow().getCoordinate();
            hh -= gZ.getBottomRow().getPreviousInset(); 
            
            
            final double cy = 0.5 * (hh + tt);
            
            if(tt > g0.getCenterY() - g0.getRadius()) {
              g0.setY(Math.min(cy, tt + g0.getRadius()));
            }
            else if(hh < g0.getCenterY() + g0.getRadius()) {
              g0.setY(Math.max(cy, hh - g0.getRadius()));
            }
          }
        }
      }
  
      
      GridCompactor(PartitionGridState owner) {
        this.owner = owner;
      }
      
      /**
       * Sorts by centre y when the flag is true and by centre x otherwise; placeSlotChain passes
       * true for rows.
       */
      private static final class CoordinateComparator implements Comparator<Object> {
        private final boolean horizontal;

        public CoordinateComparator(boolean horizontal) {
          this.horizontal = horizontal;
        }
        
        @Override
        public final int compare(Object o1, Object o2) {
          ForceNode n1 = (ForceNode) o1;
          ForceNode n2 = (ForceNode) o2;
          
          return horizontal ? Comparators.compare(n1.getCenterY(), n2.getCenterY()) :
            Comparators.compare(n1.getCenterX(), n2.getCenterX());
        }
      }
      

      /**
       * Reports true for content nodes and false for slot nodes; breakCycles uses this as its
       * flag.
       */
      private static final class CellFlagProvider extends DataProviderAdapter {
        private final INodeMap nodeMap;

        public CellFlagProvider(INodeMap nodeMap) {
          this.nodeMap = nodeMap;
        }

        @Override
        public boolean getBool(Object dataHolder) {
          return ((CellInfo) nodeMap.get(dataHolder)).isNode();
        }
      }
    }
    
  }

}
