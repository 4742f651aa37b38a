package y.G.O;

import java.util.Comparator;

import y.F.RA;
import y.G.GA;
import y.G.ZA;
import y.G.kA;
import y.G.mA;

/**
 * Tree layout that places the subtrees of each node next to each other,
 * as close as their left and right contours allow.
 * Tree edges can get vertical or fan port constraints and orthogonal bends.
 */
class TreeLayouter extends kA {
  private w context;
  private mA graph;
  private double spacing = 20;
  
  private double levelGap = 40;
  private Comparator childComparator = new R();
  
  private y.A.K profiles;
  
  private int bendStyle   = 0;
  private int portStyle   = 0;
  
  public static final int PORT_STYLE_NONE     = 0;
  public static final int PORT_STYLE_VERTICAL = 1;
  public static final int PORT_STYLE_FAN      = 2;
  
  public static final int BEND_STYLE_DIRECT       = 0;
  public static final int BEND_STYLE_ORTHOGONAL   = 1;
  
   
  /**
   * The node map descriptor to specify the root node of the tree layout. 
   */
  public static final Object ROOT_KEY = Y.അ;

  /**
   * Sets the comparator which determines the child order.
   *   
   * @see #getChildComparator
   */
  public void setChildComparator(Comparator childComparator) {
    this.childComparator = childComparator;
  }
  
  /**
   * Returns the comparator used to determine the child order of a node.
   *    
   * @see #setChildComparator(java.util.Comparator)
   */
  public Comparator getChildComparator() {
    return childComparator;
  }
  
  /**
   * Sets one of the port constraint styles to be applied to the tree edges.
   * @param portStyle one of: <code>PORT_STYLE_NONE,
   *  PORT_STYLE_VERTICAL, PORT_STYLE_FAN</code>.
   * @see #getPortStyle
   */
  public void setPortStyle(int portStyle) {
    this.portStyle = portStyle;
  }

  /**
   * Returns one of the port constraint styles to be applied to the tree edges.
   * @return one of: <code>PORT_STYLE_NONE,
   *  PORT_STYLE_VERTICAL, PORT_STYLE_FAN</code>.
   * @see #setPortStyle
   */
  public int getPortStyle() {
    return portStyle;
  }
  
  
  /**
   * Sets a bend style to be applied to the tree edges.
   * @param bendStyle one of <code>
   * BEND_STYLE_DIRECT, BEND_STYLE_ORTHOGONAL
   * </code>
   *  
   */
  public void setBendStyle(int bendStyle) {
    this.bendStyle = bendStyle;
  }

  /**
   * Returns the current bend style for the tree edges.
   * @return
   *  one of: <code>
   *  BEND_STYLE_DIRECT, BEND_STYLE_ORTHOGONAL</code>.
   */
  public int getBendStyle() {
    return bendStyle;
  }
  
  
  /**
   * Sets the minimum distance between two nodes of the same level and the same subtree.
   */
  public void setSpacing(double spacing) {
    this.spacing = spacing;
  }
  
  /**
   * Returns the minimum distance two nodes of the same level and the same subtree.
   */
  public double getSpacing() {
    return spacing;
  }
  
  /**
   * Sets the minimum distance between two levels.
   */
  public void setLevelGap(double levelGap) {
    this.levelGap = levelGap;
  }
  
  /**
   * Returns the minimum distance between two levels.
   */
  public double getLevelGap() {
    return levelGap;
  }
  
 
  public boolean ĵ(mA G) {
    return isTree(G);
  }

  public void Ĵ(mA G) {
    doLayout(G);
  }

  public boolean isTree(mA G) {
    return RA.Ċ(G);
  }
  
  public void doLayout(mA G) {
    if (!isTree(G)) {
      // Every traversal below assumes each node is reached only once, which holds only for a tree.
      throw new y.A.T("Graph is not a tree");
    }

    //find root node
    y.A.V root = r.ā(G, ROOT_KEY);
    if (root == null) {
      root = RA.ă(G);
    }
    
    // This comparator is handed the root before it is used to sort any out edges.
    if (childComparator instanceof j) {
      j cmp = (j) childComparator;
      cmp.setRoot(root);
    }
    
    //collect non-tree edges before transformation 
    y.A.A_2 nonTreeEdges = RA.ā(G, root);

    //transform the tree
    this.graph = G;
    context = new w(G, root);
    ZA.Ć(G);
    
    //map that holds the contour profile of each node
    profiles = G.ē();

    if (!G.Ę()) {
      sortChildren(); 
      computeContours(root); 
      assignPositions(context);
      placeLevels(context);
    }

    //reinsert non-tree edges
    while (!nonTreeEdges.isEmpty()) {
      y.A.J e = nonTreeEdges.ƒ();
      ZA.ā(G.Ē(e));
      G.Ą(e);
    }
    
    G.ā(profiles);
  }


  
  /**
   * Sorts each node's outgoing edges with the child comparator.
   */
  private void sortChildren() {
    if (childComparator != null) {
      y.A.F nodes = graph.Ď();
      while (nodes.ă()) {
        y.A.V node = nodes.ĉ();
        node.sortOutEdges(childComparator);
        nodes.Ă();
      }
    }
  }
  
  
  private void computeLevelWidths(double[] levelWidths, int level, y.A.V root) {
    levelWidths[level] = Math.max(levelWidths[level], graph.ę(root));
    
    y.A.F succIt = root.successors();
    while (succIt.ă()) {
      computeLevelWidths(levelWidths, level+1, succIt.ĉ());
      succIt.Ă();
    }
  }
  
  
  private void placeLevels(w context) {
    y.A.b[] levels = collectLevels(context);
    
    double[] width = new double[levels.length];
    for (int i = 0; i < levels.length; i++) {
      y.A.b list = levels[i];
      double max = 0;
      for (y.A.I it = list.Ɔ(); it.ă(); it.Ă()) {
        y.A.V node = (y.A.V) it.Ą();
        max = Math.max(max, graph.ę(node));
      }
      width[i] = max;
    }
    
    double currentY = -levelGap;
    for (int i = 0; i < levels.length; i++) {
      // Each level's bottom is the previous bottom plus levelGap plus this level's largest
      // graph.ę. Nodes are centred in their level. With values 30 and 50 and levelGap 40, the
      // centres are at 15 and 95.
      currentY += width[i] + levelGap;
      y.A.b list = levels[i];
      
      for (y.A.I it = list.Ɔ(); it.ă(); it.Ă()) {
        y.A.V node = (y.A.V) it.Ą();
        graph.Ą(node, graph.Ĕ(node), currentY - width[i] / 2.0);
      }
    }
    
    if (portStyle == PORT_STYLE_VERTICAL) {
      for (y.A.X eit = graph.ą(); eit.ă(); eit.Ă()) {
        y.A.J e = eit.ċ();
        GA h = graph.ć((Object) e.source());
        // Levels grow in y, so the source port is half the height below the source centre and the
        // target port is half the height above the target centre.
        graph.ā(e, new y.I.O(0, h.getHeight()/2.0));
        
        GA t = graph.ć((Object) e.target());
        graph.ă(e, new y.I.O(0, -t.getHeight()/2.0));
      } 
    } else if (portStyle == PORT_STYLE_FAN) {
      //sites along the node's border where the outgoing edges
      //are attached
      for (y.A.F it = graph.Ď(); it.ă(); it.Ă()) {
        y.A.V node = it.ĉ();
        if (node.outDegree() > 0) {
          // Out-edge ports are spread evenly across the node. With graph.Ē(node) = 60 and three
          // edges, the step is 20 and the offsets are -20, 0 and 20.
          double step = graph.Ē(node)/node.outDegree();
          double offset = -graph.Ē(node) / 2.0 + step / 2.0;
  
          for (y.A.J e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
            graph.ā(e, new y.I.O(offset, graph.ę(node)/2.0));
            graph.ă(e, new y.I.O(0, -graph.ę(e.target())/2.0));
            offset += step;
          }
        }
      } 
    } 

    if (bendStyle == BEND_STYLE_ORTHOGONAL) {
      double currentBottom = 0.0d;
      double currentCenter = width[0];

      for (int i = 0; i < levels.length - 1; i++) {
        y.A.b list = levels[i];
        // currentBottom is the top of level i+1. The bends sit levelGap/2.5 above it, so with
        // level 0 at 30 and a gap of 40 they sit at 54.
        currentBottom = currentCenter + levelGap;
        currentCenter = currentBottom + width[i+1];
        
        for (y.A.I it = list.Ɔ(); it.ă(); it.Ă()) {
          y.A.V node = (y.A.V) it.Ą();
          if (node.outDegree() > 1) {
            for (y.A.X eit = node.outEdges(); eit.ă(); eit.Ă()) {
              y.A.b bends = graph.đ(eit.ċ());
              bends.add(new y.I.O(graph.Ĕ(eit.ċ()).ā(), currentBottom - levelGap/2.5));
              bends.add(new y.I.O(graph.Đ(eit.ċ()).ā(), currentBottom - levelGap/2.5));
              graph.ā(eit.ċ(), bends);
            }
          } 
        }
      }
    }
  }

  /**
   * Collects all nodes in the graph that belong to the same level.
   */
  private y.A.b[] collectLevels(w context) {
    y.A.b[] levels = new y.A.b[context.Ă()];
    for (int i = 0; i < levels.length; i++) {
      levels[i] = new y.A.b();
    }

    y.A.K levelMap = y.E.g.ă();

    int maxLevel = 0;

    y.A.V root = context.getRoot();
    
    levelMap.ā(root, maxLevel);
    levels[maxLevel].ĕ(root); 
    
    y.A.b queue = new y.A.b();
    queue.đ(root);
    while (!queue.isEmpty()) {
      y.A.V node = (y.A.V) queue.Ƈ();
      int level = levelMap.ā(node);
      maxLevel = Math.max(maxLevel, level);
      
      for (y.A.F it = node.successors(); it.ă(); it.Ă()) {
        y.A.V cur = it.ĉ();
        levelMap.ā(cur, level + 1);
        // levels[level+1] is written only for nodes that have successors. The array from
        // context.Ă() must therefore be longer than the deepest parent level.
        levels[level+1].ĕ(cur);
        queue.đ(cur);
      }
    }
    
    return levels;
  }
  
  /**
   * Assigns a position to each node in the tree.
   */
  public void assignPositions(w context) {
    y.A.b queue = new y.A.b();
    
    y.A.V root = context.getRoot();
    if (root != null) {
      queue.đ(root);
      graph.Ą(root, 0, graph.Đ(root)); 
    }
    
    while (!queue.isEmpty()) {
      y.A.V node = (y.A.V) queue.Ƈ();
      
      for (y.A.F it = node.successors(); it.ă(); it.Ă()) {
        y.A.V cur = it.ĉ();
        
        Profile profile = (Profile) profiles.Ą(cur); 
        // Breadth-first order places each parent before its children, because a child's x is the
        // parent's x plus the child's profile offset.
        graph.Ą(cur, graph.Ĕ(node) + profile.offset, 
                     graph.Đ(cur));
        queue.đ(cur);
      }
    }
  }
  
  private void computeContours(y.A.V root) {
    y.A.b queue = new y.A.b();
    if (root != null) {
      queue.add(root);
    }
    
    y.A.K marker = y.E.g.ă();
    while (!queue.isEmpty()) {
      y.A.V node = (y.A.V) queue.Ə();
      // A node is first seen unmarked and gets its successors queued. Its profile is built only on
      // a later, marked visit, because lines 372 and 388 read the successors' profiles.
      if (!marker.Ă(node)) {
        //add all the children of this node to the queue
        node = (y.A.V) queue.Ə();
        for (y.A.F it = node.successors(); it.ă(); it.Ă()) {
          queue.đ(it.ĉ());
        }
        marker.ā(node, true);
      } else {
        queue.Ƈ();
        if (context.ă(node)) { //does the node represent a leaf?
          Profile p = new Profile(node);
          profiles.ā(node, p);
        } else {//compute compound node shape
          y.A.F out = node.successors();
          y.A.W subTrees = new y.A.W(out);

          Profile profile = (Profile) profiles.Ą(subTrees.Ɨ());
          // The new profile shares the first child's contour lists rather than copying them, so
          // slots added to it below also change that child's contour. The child keeps its own
          // offset field.
          profile = new Profile(profile.left, profile.right, 0.0d);

          if (subTrees.size() == 1) {//node has a single child
            profile.left.Ē(new Slot(graph.Ē(node)/2.0, 0.0d)); 
            profile.right.Ē(new Slot(graph.Ē(node)/2.0, 0.0d));
            profiles.ā(node, profile);
          } else {
            //place the subtrees from left to right, each as close to the
            //right contour of the ones before as the spacing allows
            Profile childProfile = (Profile) profiles.Ą(subTrees.Ɨ());
            
            for (y.A.F it = subTrees.Ƙ(); it.ă(); it.Ă()) {
              y.A.V child = it.ĉ();
              
              if (!child.equals(subTrees.Ɨ())) {
                childProfile = (Profile) profiles.Ą(child);
                double wedge = Integer.MAX_VALUE;

                double ls = 0.0;
                double rs = 0.0;
                y.A.I ris = profile.right.Ɔ();
                y.A.I lis = childProfile.left.Ɔ();
                for (; ris.ă() && lis.ă(); ris.Ă(), lis.Ă()) {
                  Slot right = (Slot) ris.Ą();
                  Slot left  = (Slot) lis.Ą();
                  
                  rs += right.offset;
                  ls += left.offset;
                           
                  // Each pass adds one depth level. ls and rs are running sums of slot offsets,
                  // which give the x of that level's slot on the new left contour and on the
                  // accumulated right contour. The gap between them is the distance minus both
                  // half widths, and wedge keeps the smallest gap over the depth they share.
                  wedge = Math.min(wedge, ls - rs - right.halfWidth - left.halfWidth);
                }
                // This shifts the new subtree so its tightest level is exactly spacing apart. For
                // example, half widths 10 and 15 at offsets 0 give wedge -25, so with spacing 20
                // the offset is 45.
                childProfile.offset = spacing - wedge;//reposition node
                ls += childProfile.offset;
                        
                Slot rightSlot = ((Slot)childProfile.right.Ƌ());
                rightSlot.offset = childProfile.offset;
                if (ris.ă() && !lis.ă()) {
                  // This rebases the first appended slot from the end of the right contour so far
                  // onto the end of the new child's right contour. Later slots keep their relative
                  // offsets, which is why offset is reset to 0.
                  double offset = rs - totalOffset(childProfile.right);//may be negative!
                  //append the deeper part of the right contour so far
                  while (ris.ă()) {
                    Slot slot = (Slot) ris.Ą();
                    ris.Ă();
                    childProfile.right.ĕ(new Slot(slot.halfWidth, slot.offset + offset));
                    offset = 0.0d;
                  }
                } else if (!ris.ă() && lis.ă()) {
                  // The same rebasing applies to the left contour, using ls, which already
                  // includes the new subtree's shift.
                  double offset = ls - totalOffset(profile.left);//may be negative!
                  //append the deeper part of the new subtree's left contour
                  while (lis.ă()) {
                    Slot slot = (Slot) lis.Ą();
                    lis.Ă();
                    profile.left.ĕ(new Slot(slot.halfWidth, slot.offset + offset));
                    offset = 0.0d;
                  }
                }
                // The new subtree is now the rightmost one, so its right contour becomes the
                // node's right contour.
                profile.right = childProfile.right;
                profiles.ā(node, profile);
              }
            }
            // Every child is moved back by half the last child's offset so the children straddle
            // the parent. For two children 45 apart, the offsets become -22.5 and 22.5.
            double offset = -childProfile.offset/2.0;
            //reposition node's subtrees
            for (y.A.F it = subTrees.Ƙ(); it.ă(); it.Ă()) {
              y.A.V child = it.ĉ();
              
              Profile p = (Profile) profiles.Ą(child);
              p.offset += offset;
              Slot right = (Slot)p.right.Ƌ();
              right.offset += offset;
              Slot left = (Slot)p.left.Ƌ();
              left.offset += offset;
            }   
            // The parent's own slot goes at the head of both contours with offset 0. The
            // children's head slots then hold their offsets relative to it.
            profile.left.Ē(new Slot(graph.Ē(node) / 2.0, 0.0d));
            profile.right.Ē(new Slot(graph.Ē(node) / 2.0, 0.0d));
          }
        }
      }
    }
  }

  /**
   * The sum is the x of the last slot relative to the head of the contour.
   */
  private double totalOffset(y.A.b list) {
    double result = 0.0;
    for (y.A.I it = list.Ɔ(); it.ă(); it.Ă()) {
      Slot slot = (Slot)it.Ą();
      result += slot.offset;
    }

    return result;
  }

  
  /**
   * This is one level of a contour. Its offset is relative to the previous slot in the list, so
   * sums along the list give x positions.
   */
  static class Slot {
    double halfWidth;
    double offset;
 
    Slot(double halfWidth, double offset) {
      this.halfWidth = halfWidth;
      this.offset    = offset;
    }
    
    public String toString() {
      return "{offset:" + offset + " hw:" + halfWidth + "}";
    }
  }
  
  
  class Profile {
    double offset;    
    y.A.b left;
    y.A.b right;

    Profile() {
      this(new y.A.b(), new y.A.b(), 0.0d);
    }

    Profile(y.A.V leaf) {
      this();

      //update contours
      Slot leftSlot = new Slot(graph.Ē(leaf)/2.0, 0.0d);
      left.Ē(leftSlot);

      Slot rightSlot = new Slot(graph.Ē(leaf) / 2.0, 0.0d);
      right.Ē(rightSlot);
    }
     
    Profile(y.A.b left, y.A.b right, double offset) {
      this.left   = left;
      this.right  = right;
      this.offset = offset;
    }
    
    public String toString() {
      return "offset=" + offset;
    }
  }
}
