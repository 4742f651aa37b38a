package y.G.C.A;

import java.util.HashSet;
import java.util.List;

/**
 * State object used during the search of a path for a single edge.
 * 
 */
class PathState {

  private final hA keyProvider;
  
  /**
   * Costs and estimate default to 0.
   */
  private double minCost;
  
  private double maxCost;
  
  private double estimate;
  
  /** visited edges. */
  private HashSet visitedEdges;
  
  /** visited objects. */
  private HashSet visitedObjects;
  
  /** blocked objects. */
  private HashSet blockedObjects;
  
  /** blocked edges. */
  private HashSet blockedEdges;
  
  /** levels of objects. */
  private y.A.O levels;
  
  /** special flag set to ignore levels. */
  private boolean ignoreLevels;
  
  private e sourceEdge;
  
  private e targetEdge;

  PathState(hA keyProvider) {
    this.keyProvider = keyProvider;
  }
  
  /**
   * @return the sourceEdge
   */
  public e getSourceEdge() {
    return sourceEdge;
  }

  /**
   * @param sourceEdge the sourceEdge to set
   */
  public void setSourceEdge(e sourceEdge) {
    this.sourceEdge = sourceEdge;
  }

  /**
   * @return the targetEdge
   */
  public e getTargetEdge() {
    return targetEdge;
  }

  /**
   * @param targetEdge the targetEdge to set
   */
  public void setTargetEdge(e targetEdge) {
    this.targetEdge = targetEdge;
  }
  
  /**
   * @return the ignoreLevels
   */
  public boolean isIgnoreLevels() {
    return ignoreLevels;
  }

  /**
   * @param ignoreLevels the ignoreLevels to set
   */
  public void setIgnoreLevels(boolean ignoreLevels) {
    this.ignoreLevels = ignoreLevels;
  }

  /**
   * @return the minCost
   */
  public double getMinCost() {
    return minCost;
  }

  /**
   * @param minCost the minCost to set
   */
  public void setMinCost(double minCost) {
    this.minCost = minCost;
  }

  /**
   * @return the maxCost
   */
  public double getMaxCost() {
    return maxCost;
  }

  /**
   * @param maxCost the maxCost to set
   */
  public void setMaxCost(double maxCost) {
    this.maxCost = maxCost;
  }

  /**
   * @return the estimate
   */
  public double getEstimate() {
    return estimate;
  }

  /**
   * @param estimate the estimate to set
   */
  public void setEstimate(double estimate) {
    this.estimate = estimate;
  }
  
  /**
   * Marks the given edge as visited.
   * @param ve the edge to mark
   */ 
  public void addVisitedEdge(e ve) {
    if (this.visitedEdges == null) {
      this.visitedEdges = new HashSet();
    }
    
    this.visitedEdges.add(ve);
  }
  
  public boolean isVisitedEdge(e ve) {
    return this.visitedEdges != null && this.visitedEdges.contains(ve);
  }
  
  public boolean hasVisitedEdges() {
		// True after the first add even if the set held one element; nothing ever removes it.
		return visitedEdges != null;
	}
  
  public void addBlockedEdge(e ve) {
    if (this.blockedEdges == null) {
      this.blockedEdges = new HashSet();
    }
		this.blockedEdges.add(ve);
  }
  
	public boolean isBlockedEdge(e edge) {
    return blockedEdges != null && blockedEdges.contains(edge);
	}

  public boolean hasBlockedEdges() {
		return blockedEdges != null;
	}
  
  public void addBlockedObject(Object obj) {
    if (this.blockedObjects == null) {
      this.blockedObjects = new HashSet();
    }
    this.blockedObjects.add(obj);
    
	}
  
  public void addVisitedObject(Object object) {
    if (this.visitedObjects == null) {
      this.visitedObjects = new HashSet();
    }
    this.visitedObjects.add(object);
    
	}
	
	public boolean isVisitedObject(Object object) {
		return this.visitedObjects != null && 
        this.visitedObjects.contains(object);
	}
  
  public boolean isBlockedObject(Object object) {
    return this.blockedObjects != null && 
        this.blockedObjects.contains(object);
  }
  
  public boolean allVisited(List objects){
  	// A null or empty list counts as not all visited.
  	if(objects == null || objects.isEmpty())
  		return false;
  	for (int i = 0; i < objects.size(); i++) {
			if(!isVisitedObject(objects.get(i)))
				return false;
		}
  	return true;
  }
		
  public void setLevel(Object node, int level) {
    if (this.levels == null) {
      this.levels = y.E.g.ā();
    }
    this.levels.ā(node, level);
  }  
    
  public int getLevel(e e) {
    // Returns 0 when levels are ignored or none were set. Once any level exists, a node without
    // one gets 1, for example after setLevel(x, 3) an unrelated edge gives 1.
    if (this.ignoreLevels || this.levels == null) {
      return 0;
    } else {
      Object node = this.keyProvider.ā(e);
      
      return this.levels.Ą(node) != null ? 
          this.levels.ā(node) : 1;
    }
  }
  
  public boolean hasPositiveLevel(e e) {
    return !isIgnoreLevels() && this.getLevel(e) > 0; 
  }

  /**
   * Copies the four sets so later adds don't affect the original. Costs, estimate, levels and
   * source and target edges are not copied, so the copy has zero costs and getLevel gives 0.
   */
  static PathState copy(PathState p) {
    PathState ps = new PathState(p.keyProvider);
    ps.ignoreLevels = p.ignoreLevels;
    ps.visitedEdges = p.visitedEdges != null ?
      new HashSet(p.visitedEdges) : null;
    ps.blockedEdges = p.blockedEdges != null ?
        new HashSet(p.blockedEdges) : null;
    ps.visitedObjects = p.visitedObjects != null ?
        new HashSet(p.visitedObjects) : null;
    ps.blockedObjects = p.blockedObjects != null ?
        new HashSet(p.blockedObjects) : null;    
    return ps;
  }
}
