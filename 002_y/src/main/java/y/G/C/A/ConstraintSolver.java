/*
 * Places a sequence of model items, taken as model.Ă(0) to model.Ă(Ć()-1), by computing a lower
 * position for each one. That position respects the item's location range, the position of the
 * item before it and, in later passes, a gap to earlier items linked in a proximity graph.
 * computeSolution runs up to four passes of increasing strength, and each pass returns a Solution
 * holding per-item Bound flags, a summed weight and candidate reorderings. solve applies these
 * reorderings greedily to model.getOrder(), keeping a reorder only when the recomputed Solution is
 * better. optimize turns a Solution into final positions, placing the item with the least slack
 * first, while the static layoutAll separately pushes items toward their preferred direction. The
 * nodes, sizes and flagged fields are shared scratch state: computeSolution rebuilds the first
 * two, and every evaluate call overwrites flagged.
 */
package y.G.C.A;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Constraint solver that orders the nodes of a model and assigns their positions.
 */ 
class ConstraintSolver {
  /**
   * When true, computeStep adds half a unit of depth for each end of the span that runs past the
   * first or last item; when false it uses the raw depths.
   */
  private boolean weighted = true;
  
  
  /**
   * Read once from the model here and passed to every boundary call.
   */
  private final boolean cyclic;
 
  /**
   * Taken from the router at construction. When null, computeSolution skips the chain pass and
   * pickValue skips all boundary snapping.
   */
  private final TA boundary;

  /**
   * Tolerance for a fixed item that its predecessor pushes slightly past its limit, for crossed
   * lower and upper bounds in optimize, for final positions outside their range, and for
   * computeStep's test of no remaining slack.
   */
  private static final double EPSILON = 1e-6;
  
  /**
   * In the channel pass, evaluate adds this to the highest neighbour bound and uses it as the
   * per-item gap.
   */
  private static final double DEFAULT_GAP = 2.5;
  

  private final m model;
  private final L layoutData;
  private final Neighbors neighbors;
  private final SwapNeighbors swapNeighbors;
  
  /**
   * One Node per item, indexed by model order as it stood when computeSolution last ran; it is
   * rebuilt on each call because solve reorders the model between calls.
   */
  private Node[] nodes;
  private double[] sizes;
  
  private final y.F.Q progress;
  /**
   * Every assign call sets this to the tight result of the bound it just computed. findBestMove
   * reads it straight after an evaluate call, so no other evaluate may run in between.
   */
  private boolean flagged;
  
  
  
  /**
   * The SwapNeighbors arrays are sized from model.Ć() here and cannot grow, so the item count must
   * stay as it is for the solver's lifetime.
   */
  ConstraintSolver(m model, L layoutData) {
    this.model = model;
    this.layoutData = layoutData; 
    this.cyclic = model.isCyclic();
    this.boundary = layoutData.getRouter().getGrid();
    this.neighbors = new Neighbors();
    this.swapNeighbors = new SwapNeighbors();
    this.progress = y.F.Q.ą(layoutData.getGraph());
  }

  public boolean isWeighted() {
    return weighted;
  }

  public void setWeighted(boolean weighted) {
    this.weighted = weighted;
  }
  

  /**
   * Improves the node order by local moves and returns the best solution found.
   */ 
  public Solution solve () {     
    // Moves are applied to this order and undone on it in place, so when the loop ends it holds
    // the last accepted reorder.
    y.E.M order = model.getOrder();
    Solution best = computeSolution(false);
    y.E.M bestMoves = null;
    
    // This local flag shadows the progress field, which the loop conditions reach as
    // this.progress. The outer loop ends once a whole sweep of valid moves brings no improvement.
    boolean progress = true;
    while ( best.hasMove() && progress && !this.progress.ą() && layoutData.Ą() != 0) {
      progress = false;

      bestMoves = best.moves;
      // Skip ahead to the first valid move. Moves in which findBestMove found neither relocation
      // have both ends set to -1 and are never tried.
      Move move = (Move) bestMoves.Ă(0);
      int current = 1;
      while (move != null && !move.isValid()) {
        move = current < bestMoves.ă() ? (Move) bestMoves.Ă(current++) : null;
      }
      
      int count = 0;
      while (move != null) {
        count++;
        // check for cancellation only on every second move
        if (count % 2 == 0 && (this.progress.ą() || layoutData.Ą() == 0)) {
          break;
        }
        
        // When end2 is -1 the item at start1 goes to end1; otherwise the second relocation is
        // used. findBestMove sets end2 only to -1 or to a value above start2, so a valid move
        // always takes one of the first two branches.
        int src = 0, dst = 0;
        
        if (move.end2 < 0) {
          src = move.start1;
          dst = move.end1;
        } else if (move.start2 < move.end2) {
          src = move.start2;
          dst = move.end2;
        }
        
        // Apply the relocation. The undo in the else branch makes the same pair of calls with src
        // and dst exchanged.
        order.ā(dst, (uA) order.ā(src));
        
        // Recompute from scratch, because computeSolution rebuilds the node graph and the sizes
        // for the new order.
        Solution solution = computeSolution(false);
        // Accept the first improving move and restart from the new best solution's own move list.
        if (solution.isBetterThan(best) ) {
          best = solution;
          progress = true;
          break;
        } else {
          //undo move
          order.ā(src, (uA) order.ā(dst));
          
          // Advance to the next valid move of the same best solution, which has not changed.
          move = current < bestMoves.ă() ? (Move) bestMoves.Ă(current++) : null;
          while (move != null && !move.isValid()) {
            move = current < bestMoves.ă() ? (Move) bestMoves.Ă(current++) : null;
          }
          
        }
      }
    }

    // Every rejected move was undone, so the returned Solution matches the order now in the model.
    return best;
  }
  
  
  /**
   * Each pass is tried only when the pass before it produced no PRED bound. With forOptimization
   * false the furthest pass reached is returned. With it true, a later pass that introduces PRED
   * bounds is dropped in favour of the pass before it.
   */
  private Solution computeSolution(boolean forOptimization) {
    buildNodeGraph();
    initSizes();
    
    //standard case
    Solution solution = buildSolution(null, false, false);
    
    // In the plain pass every non-PRED bound carries FLAG_LOWER, which isAdmissible rejects, so
    // moves are collected here only for PRED conflicts.
    if (solution.moves.ă() != 0) {
      return solution;
    }
      
    // Channel pass: items linked in the graph must stay DEFAULT_GAP apart.
    Solution withChannels = buildSolution(null, false, true);
      
    if (withChannels.hasPred) {
      if (forOptimization) {
        return solution;
      } else {
        return withChannels;
      }
    }
      
    // Size pass: linked items are separated by the larger of their two widths.
    Solution withUp = buildSolution(null, true, true);
      
    //chain case
    if (boundary != null && !withUp.hasPred) {
      // The chain pass runs only when a boundary exists and the size pass is free of conflicts.
      Solution sol2 = buildSolution(boundary, true, true);
      if (forOptimization && sol2.hasPred) {
        return withUp;
      } else {
        return sol2;
      }
    }
    // Falling back to the channel pass keeps the size pass's PRED conflicts out of optimize.
    if (forOptimization && withUp.hasPred) {
      return withChannels;
    }
    return withUp;
  }
  
  
  /**
   * Fills bounds from index 0 upward. evaluate reads the bound of the previous slot and of earlier
   * neighbours, so this order is required. rank records the pass (0 plain, 1 channels, 2 chain, 3
   * sizes without a chain boundary), and isBetterThan compares it first.
   */
  private Solution buildSolution(TA chainBoundary, boolean allowUp, boolean useChannels) {
    Bound[] bounds = new Bound[model.Ć()];
    int count = 0;
    boolean hasPred = false;
    y.E.M moves = new y.E.M();

    for (int i = 0; i < model.Ć(); i++) {
      progress.ą();
      
      // A PRED bound adds -1000 to count, so a single conflict outweighs many well-placed items.
      int weight = evaluate(i, bounds, true, false, chainBoundary, 
          allowUp, useChannels, neighbors);
      count += weight;
      
      if (bounds[i].isPred()) {
        hasPred = true;
      } 
      
      // findBestMove runs while bounds above i are still empty, and its probes only look at slots
      // up to i.
      if (isAdmissible(bounds[i], chainBoundary, allowUp, useChannels) ) {
        moves.Ą(findBestMove(i, bounds, chainBoundary, allowUp, useChannels, weight));
      }
    }

    int rank;
    if (!useChannels) {
      rank = 0;
    } else if (!allowUp) {
      rank = 1;
    } else if (chainBoundary != null) {
      rank = 2;
    } else {
      rank = 3;
    }

    return new Solution(bounds, rank, count, hasPred, moves);
  }
  

  /**
   * PRED bounds always get a move and chain bounds never do. Shift bounds get one only in the
   * chain pass and only when not fixed. Upper and lower bounds get one only when the pass has
   * allowUp or channels, respectively. In the channel pass, for example, only PRED bounds and
   * bounds carrying FLAG_LOWER alone pass.
   */
  private boolean isAdmissible(Bound bnd, TA chainBoundary, 
      boolean allowUp, boolean useChannels) {
    if (bnd.isPred()) return true;
    if (bnd.isChain()) return false;
    if (bnd.isShift() && !(chainBoundary != null && !bnd.isFixed())) return false;
    if (bnd.isUpper() && !allowUp) return false;
    if (bnd.isLower() && !useChannels) return false;
    return true;
  }



  /**
   * Builds two alternative relocations. The first moves the item at index down to the lowest slot
   * where the summed weight of that slot through index rises. The second moves the item at
   * candidate up to the first slot where the summed weight of candidate through index rises.
   * Either end is -1 when no slot qualifies.
   */
  private Move findBestMove(int index, 
      Bound[] bounds, TA chainBoundary, 
      boolean allowUp, boolean useChannels, int weight)
    {
      // index_start is the first earlier slot whose bound value reaches this item's range maximum,
      // or index itself if there is none. For example, bounds 3, 8 and 14 with a maximum of 10
      // give 2.
      double x = model.Ă(index).getLocationRange().getMax();
      int index_start = index;
     
      for (int k = 0; k < index; k++) {
        if (bounds[k].value >= x) {
          index_start = k;
          break;
        }
      }
      
      int candidate = 0;
      
      // Walks downward, scoring the item as if it sat in each slot with stored bounds untouched
      // (updateBound false), until it beats its current weight. If nothing beats it, position ends
      // at 0 and candidate stays 0.
      int position = index_start;
      for (; position >= 1; position--) {
        swapNeighbors.swap(index, position);
        int swappedWeight = evaluate(position, bounds, false, false, chainBoundary, 
            allowUp, useChannels, swapNeighbors);
        
        if (swappedWeight > weight) {
          candidate = position;
          // flagged holds the tight result of this probe. When it is tight, candidate stays at
          // this slot; otherwise candidate moves back to the nearest earlier slot with a tight
          // stored bound, or to 0.
          if (this.flagged) break;
          
          for (int j = position - 1; j >= 0; j--) {
            candidate = j;
            if (bounds[j].tight) break;
          }
          
          break;
        }
      }
      
      int bestIndex = candidate;
      for (; bestIndex <= position; bestIndex++) {
        progress.ą();
        
        swapNeighbors.swap(index, bestIndex);
        // Both sums cover bestIndex through index. sumEvaluate writes only pending values, so the
        // stored bounds survive the probe.
        int num1 = sumEvaluate(bounds, bestIndex, index, chainBoundary, allowUp, useChannels, swapNeighbors);
        int num2 = sumEvaluate(bounds, bestIndex, index, chainBoundary, allowUp, useChannels, neighbors);
        
        if (num1 > num2) {
          break;
        }
      }
      
      if (bestIndex > position) bestIndex = -1;
       
      // Baseline for the second alternative: the summed weight of candidate through index in the
      // current order.
      int num1 = sumEvaluate(bounds, candidate, index, chainBoundary, allowUp, useChannels, neighbors);
     
      int target = candidate + 1;
      for (; target <= index; target++) {
        // Here the item at candidate moves up to target, and the items in between shift down by
        // one.
        swapNeighbors.swap(candidate, target);
        int num2 = sumEvaluate(bounds, candidate, index, chainBoundary, allowUp, useChannels, swapNeighbors);

        if (num2 > num1) {
          break;
        }
      }
      
      if (target > index) target = -1;
      
      return new Move(index, bestIndex, candidate, target);
    }

  
  /**
   * Sums the weights of slots index_start through index_end under a mapping without replacing any
   * Bound. Pending values below the range are first reset to the stored values, so each probe
   * starts from the committed state. Every Bound in the range must already exist, because assign
   * writes its pending field.
   */
  private int sumEvaluate(Bound[] bounds, 
      int index_start, int index_end, TA chainBoundary, 
      boolean allowUp, boolean useChannels, Neighbors mapping) 
  {
    for (int i = 0; i < index_start; i++) {
      bounds[i].pending = bounds[i].value;
    }
    
    int num = 0;
    for (int k = index_start; k <= index_end; k++) {
      num += evaluate(k, bounds, true, true, chainBoundary, allowUp, useChannels, mapping);
    }
    return num;
  }
  
  

  
  /**
   * Computes and records the lower position of the item in slot i. A predecessor beyond the item's
   * limit gives PRED. A channel gap that cannot fit under the limit gives LOWER, and a size gap
   * that cannot fit gives UPPER. Otherwise the result is SHIFT, or CHAIN when the boundary value
   * still fits.
   */
  private int evaluate(int i, Bound[] bounds, boolean updateBound, boolean usePending,
      TA chainBoundary, boolean allowUp, boolean useChannels, Neighbors nb) 
  {
    // map turns the slot into a model index: sizes and the item come from that index, while bounds
    // stay indexed by slot.
    int node = nb.map(i);
    
    uA layoutNode = model.Ă(node);
    boolean fixed = isFixedNode(layoutNode);
    byte fixedFlag = fixed ? Bound.FLAG_FIXED : 0;
    
    // Gap this item asks for: its width in the size pass, DEFAULT_GAP in the channel pass, and
    // nothing in the plain pass.
    double currentGap = allowUp ? sizes[node] : useChannels ? DEFAULT_GAP : 0.0;

    double coord = layoutNode.getLocationRange().getMin();
    double limit = layoutNode.getLocationRange().getMax();      
     
    // Slot 0 gets -Double.MAX_VALUE, so no predecessor ever pushes the first item.
    double fromPredLower = i > 0 ? 
        (usePending ? bounds[i-1].pending : bounds[i-1].value) 
        : -Double.MAX_VALUE;

    
    // A fixed item within EPSILON of its limit is clamped to the limit as LOWER; anything else
    // becomes a PRED conflict at the predecessor's value. For example, limit 20 and predecessor
    // 20.0000005 on a fixed item give LOWER at 20.
    if (fromPredLower > limit) {
      if (fixed && fromPredLower < limit + EPSILON) {
        return assign(i, bounds, updateBound, usePending, 
            (byte)(fixedFlag | Bound.FLAG_LOWER), 
            limit, false);        
      }
        
      return assign(i, bounds, updateBound, usePending, 
          (byte)(fixedFlag | Bound.FLAG_PRED), 
          fromPredLower, false);        
    }
    
    byte flags = (byte)(fixedFlag | Bound.FLAG_LOWER);

    // Plain pass: tight is true only when the item's own minimum exceeds the predecessor's bound.
    if (!useChannels) {
      boolean tight = coord > fromPredLower;
      return assign(i, bounds, updateBound, usePending, flags, 
          tight ? coord : fromPredLower, tight);
    }
 
    double lower = Math.max(fromPredLower, coord);

    double fromNeighbors = -Double.MAX_VALUE;
    double fromNeighborsWithGap = -Double.MAX_VALUE;

    
    // The list is the shared buffer, or null, and holds model indices: unmap turns each into a
    // slot for reading bounds, while sizes uses the model index directly.
    IntList nbs = nb.predecessors(i);
 
    if (nbs != null && nbs.count > 0) {
      for (int j = 0; j < nbs.count; j++) {
        int index = nbs.items[j];
        int index_nb = nb.unmap(index);
                
        // A neighbour slot that has no Bound yet counts as 0.0.
        double bound = (bounds[index_nb] != null) ? 
            (usePending ? bounds[index_nb].pending : bounds[index_nb].value)
            : 0.0;               
        
        if (bound > fromNeighbors) {
          fromNeighbors = bound;
        }
        
        // Required separation is the larger of the two gaps; for example, widths 4 and 6 in the
        // size pass give 6.
        bound += Math.max( (allowUp ? sizes[index] : useChannels ? DEFAULT_GAP : 0.0), currentGap);
        
        if (bound > fromNeighborsWithGap) {
          fromNeighborsWithGap = bound;
        }
      }
    }  

    // With no neighbours, fromNeighbors plus DEFAULT_GAP stays near -Double.MAX_VALUE, so
    // fromPredLower decides.
    double fromChannels = Math.max(fromPredLower, 
        fromNeighbors + DEFAULT_GAP);
    
    
    if (fromChannels > limit) {
      return assign(i, bounds, updateBound, usePending, flags, 
          lower, false);
    }
    
    flags |= Bound.FLAG_UPPER;
 
    // Channel pass result, weight 10. For example, minimum 10, predecessor 12 and no neighbours
    // give 12 with tight false.
    if (!allowUp) {
      return assign(i, bounds, updateBound, usePending, flags, 
          Math.max(coord, fromChannels), coord > fromChannels);
    }
    
    double shiftedLower = Math.max(fromChannels, lower);
    double fromSizes = Math.max(fromPredLower, fromNeighborsWithGap);
    
    // The size gap cannot fit under the limit, so the channel-separated value is kept as an UPPER
    // bound.
    if (fromSizes > limit) {  
      return assign(i, bounds, updateBound, usePending, flags, 
          shiftedLower, false);
    }

    boolean tight = coord > fromSizes;
    flags |= Bound.FLAG_SHIFT;
    
    // For a non-fixed item in the chain pass, the value chainBoundary.ā returns for start becomes
    // a CHAIN bound when it stays within the limit; otherwise the item stays a SHIFT bound at
    // start.
    if (chainBoundary != null && !fixed) {
      double start = Math.max(fromSizes, shiftedLower);
      double onChain = chainBoundary.ā(start, 
          new o(start, Double.MAX_VALUE), cyclic);
      
      if (onChain > limit) {
        return assign(i, bounds, updateBound, usePending, flags, 
            start, tight);
      }

      return assign(i, bounds, updateBound, usePending, 
          (byte)(flags | Bound.FLAG_CHAIN), 
          onChain, tight);
    }
             
    // Size pass without a chain: the own minimum when it clears all neighbours, otherwise the
    // size-separated value, weight 15.
    return assign(i, bounds, updateBound, usePending, flags, 
        tight ? coord : fromSizes, tight);
  }


  /**
   * With updateBounds false nothing is stored, which findBestMove's probes rely on. With
   * usePending only the existing pending field changes; otherwise a new Bound replaces the slot.
   */
  private int assign(int i, Bound[] bounds, boolean updateBounds, 
      boolean usePending, byte flags, double value, boolean flag) {
    
    int weight = Bound.weightOf(flags);
    
    if (updateBounds) {
      if (usePending) {
        bounds[i].pending = value;
        this.flagged = flag;
        return weight;
      }
      bounds[i] = new Bound(value, flags, flag, weight);
    }
          
    this.flagged = flag;
    return weight;
  }

 
  /**
   * Creates one Node per item, records its model index, and passes each pair closer than
   * DEFAULT_GAP to ā with the lower index first.
   */
  private void buildNodeGraph() {
    NodeGraph assignments = new NodeGraph();
    nodes = new Node[model.Ć()];
    
    for (int i = 0; i < model.Ć(); ++i) {
      Node node = assignments.createNode();
      nodes[i] = node;
      node.index = i;
    }

    o pos[] = new o[model.Ć()];
 
    for (int k = 0; k < model.Ć(); ++k) {
      uA node_k = this.model.Ă(k);
      o pos_k = node_k.getExtension();
      pos[k] = pos_k;
      Node source = nodes[k];
      for (int l = 0; l < k; ++l) {
        double gap = pos_k.Ć(pos[l]);
        // only connect nodes that are closer than the default gap
        if (gap < DEFAULT_GAP) {
          // Pairs in which both items report isFixed are skipped; isAtStrongPort is not consulted
          // here.
          if  (!(!node_k.isFixed() || !this.model.Ă(l).isFixed())) continue;
          assignments.ā(this.nodes[l], source);
        }
      }
    }

  }

   
  
  /**
   * Assigns the final positions within the bounds of the computed solution.
   */ 
  public void optimize () {
    // The optimize variant drops passes that introduce PRED conflicts before any positions are
    // assigned.
    Solution solution = computeSolution(true);

    progress.ą();
    
    double[] minSol = lowerBounds(solution);
    double[] maxSol = upperBounds(solution);
    
    double[] weight = new double[model.Ć()];
    
    for (int i = 0; i < model.Ć(); i++) {
      double space = maxSol[i] - minSol[i];
      // Crossed bounds: a gap of EPSILON or more resets the item to its own location range, and a
      // smaller gap collapses onto the lower value. For example, min 10 and max 9.9999995 give
      // space 0 with both set to 10.
      if (space < 0) {
        if (-space >= EPSILON) {
          o pos = this.model.Ă(i).getLocationRange();
          
          minSol[i] = pos.getMin();
          maxSol[i] = pos.getMax();
          space = maxSol[i] - minSol[i];
        } else {
          maxSol[i] = minSol[i];
          space = 0.0;
        }
      } 
      weight[i] = Math.max(0, space);
    }
    
    progress.ą();
    
    t.A_2[] entries = new t.A_2[model.Ć()];
    // entries[i] keeps item i's queue handle until the item is placed, then null, so later updates
    // skip placed items.
    t pq = createQueue(weight, entries);
    
    for (;;) {
      
      if (pq.isEmpty()) {
        break;
      }

      //get item with minimum weight
      t.A_2 entry = pq.peek();
      pq.ā(entry);

      int index = ((Integer) entry.getKey()).intValue();
      entries[index] = null;

      // computeStep picks a point between the nearest items without slack on either side, scaled
      // by graph depth.
      double step = computeStep(index, minSol, maxSol, weight);

      uA node = model.Ă(index);
      double position = pickValue(index, step, minSol, maxSol, solution);

      o ranges = node.getLocationRange();
      
      // check whether the new position conforms to the constraints 
      if (ranges.getMin() > position  + EPSILON || ranges.getMax() + EPSILON < position) {
        position = ranges.Ă();
      }
      
      model.ā(node, position);
 
      // The placed item now has zero slack, so it bounds computeStep's walks in later rounds.
      maxSol[index] = minSol[index] = position;
      weight[index] = 0;
      
      //update the queue, and min/max solutions
      {
        // Backward sweep from index-1 over a copy of maxSol whose entry at index now holds the
        // placed position. Only tightened entries are written back and requeued.
        double[] positions = new double[model.Ć()];
        for (int i=0; i<model.Ć(); ++i) {
          positions[i] = maxSol[i];
        }
        
        computeUpper(positions, index-1, solution);
        for (int j = 0; j < index; j++) {
          if (positions[j] < maxSol[j]) {
            maxSol[j] = positions[j];
            weight[j] = maxSol[j] - minSol[j];
            if (entries[j] != null) {
              pq.Ă(entries[j], new Integer(j));              
            }
          }
        }
      }
      
      {
        double[] positions = new double[model.Ć()];
        for (int i=0; i<model.Ć(); ++i) {
          positions[i] = minSol[i];
        }
        // Forward sweep raising the lower bounds of later items. At either end of the sequence the
        // matching sweep does nothing.
        computeLower(positions, index + 1, solution);
        for (int j = index + 1; j < model.Ć(); j++) {
          if (positions[j] > minSol[j]) {
            minSol[j] = positions[j];
            weight[j] = maxSol[j] - minSol[j];
            if (entries[j] != null) {
              pq.Ă(entries[j], new Integer(j));
            }
          }
        }
      }
    }
  }
  
  
  
  private void initSizes() {
    sizes = new double[model.Ć()];
    
    for (int i = 0; i < model.Ć(); i++) {
      sizes[i] = model.Ă(i).getWidth();
    }
  }

  
  /**
   * Items at a strong port count as fixed in evaluate and layoutAll, but not in buildNodeGraph.
   */
  private static boolean isFixedNode(uA node) {
    return node.isFixed() || node.isAtStrongPort();
  }
  
  private double[] lowerBounds(Solution solution) {
    double[] positions = new double[model.Ć()];

    for (int i = 0; i < model.Ć(); i++) {
      positions[i] = solution.bounds[i].value;
    }
    
    return positions;
  }


  private double[] upperBounds(Solution solution) {
    double[] positions = new double[model.Ć()];
    
    // Each slot reads only slots after it, which are already written, so the array's initial
    // contents are never used.
    computeUpper(positions, positions.length - 1, solution);
    
    return positions;
  }
  
  /**
   * Computes, from startIndex down to 0, the highest position of each item. Fixed items keep their
   * range maximum. Other items are capped by the next slot, by shift successors minus the larger
   * width, by their own maximum and, for chain bounds, by the value boundary.ā returns for that
   * cap.
   */
  private void computeUpper(final double[] topPositions, int startIndex, 
      Solution solution) {
    
    for (int i = startIndex; i >= 0; --i) {
      Bound bound = solution.bounds[i];
      
      if (bound.isFixed()) {
        topPositions[i] = model.Ă(i).getLocationRange().getMax();
      } else {
        double upper = Double.MAX_VALUE;
        
        if (i < model.Ć() - 1) {
          upper = lowerFromSucc(i, topPositions[i+1], topPositions, solution);
        }
  
        upper = Math.min(upper, model.Ă(i).getLocationRange().getMax());
        
        if (bound.isChain()) {
          upper = boundary.ā(upper, 
              new o(-Double.MAX_VALUE, upper), cyclic);
        }
        
        topPositions[i] = upper;
      }
    }
  }
  
  /**
   * Mirror of computeUpper from startIndex to the end: each item is raised to at least the
   * previous slot, its shift predecessors plus the larger width, and its own minimum.
   */
  private void computeLower(final double[] bottomPositions, int startIndex, 
      Solution solution) {
    
    for (int i = startIndex; i < model.Ć(); ++i) {
      Bound bound = solution.bounds[i];
      
      if (bound.isFixed()) {
        bottomPositions[i] = model.Ă(i).getLocationRange().getMin();
      } else {
        double lower = -Double.MAX_VALUE;
        
        if (i > 0) {
          lower = upperFromPred(i, bottomPositions[i-1], bottomPositions, solution);
        }
        
        lower = Math.max(lower, model.Ă(i).getLocationRange().getMin());
        
        if (bound.isChain()) {
          lower = boundary.ā(lower, 
              new o(lower, Double.MAX_VALUE), cyclic);
        }
        
        bottomPositions[i] = lower;
      }
    }
  }
  
  
  /**
   * Only an item with FLAG_SHIFT is raised by its graph predecessors. For example, predecessor at
   * 10, widths 4 and 6 and pred 8 give 16.
   */
  private double upperFromPred(int i, double pred, double[] values, 
      Solution solution) {
    if (!solution.bounds[i].isShift()) {
      return pred;
    }
    double node_upper = sizes[i];
    IntList edges = neighbors.predecessors(i);
    
    if (edges == null) {
      return pred;
    }
    
    for (int j = 0; j < edges.count; j++) {
      int index = edges.items[j];
      pred = Math.max(pred, 
          values[index] + Math.max(node_upper, sizes[index]));
    }
    return pred;
  }
  
  
  /**
   * Only successors whose own bound is a shift bound pull the value down, so in both directions
   * the later item's flag decides. For example, a successor at 30 with widths 4 and 6 caps 35 at
   * 24.
   */
  private double lowerFromSucc(int i, double succ, double[] values, 
      Solution solution) {
    double node_lower = sizes[i];
    IntList edges = neighbors.successors(i);

    if (edges == null) {
      return succ;
    }
    
    for (int j = 0; j < edges.count; j++) {
      int index = edges.items[j];
      if (solution.bounds[index].isShift()) {
        succ = Math.min(succ,
            values[index] - Math.max(node_lower, sizes[index]));
      }
    }
    
    return succ;
  }
  
  
  
  /**
   * The comparator reads weight at compare time, so optimize calls pq.Ă on an entry whenever that
   * item's weight changes.
   */
  private t createQueue(final double[] weight, t.A_2[] entries) {
    t pq = new t(model.Ć(),
        new Comparator() {
      
      public int compare(final Object o1, final Object o2) {
        int index1 = ((Integer) o1).intValue();
        int index2 = ((Integer) o2).intValue();
        double weight1 = weight[index1];
        double weight2 = weight[index2];
        
        if (weight1 < weight2) {
          return -1;
        } else if (weight1 > weight2) {
          return 1;
        }
          return 0;
      }
    });
    
    for (int i = 0; i < model.Ć(); ++i) {
      entries[i] = pq.add(new Integer(i), model.Ă(i));
    }    
    return pq;
  }
  
  
  /**
   * Spans from the nearest slack-free item below index to the nearest one above, or to the
   * sequence ends, and returns the point at the fraction d_minus/d_plus of that span.
   */
  private double computeStep(int index, double[] minSol, double[] maxSol,
      double[] weight) {
    double lowerConstraint = minSol[index]; 
    int minIndex = index;
    
    // walk down to the nearest node without remaining space
    int k1 = index - 1;
    for (; k1 >= 0; --k1) {
      lowerConstraint = minSol[k1];
      minIndex = k1;
      if (weight[k1] <= EPSILON) {
        break;
      }
    }
    
    // These record that a walk ran off an end without meeting a slack-free item.
    boolean reachedFirst = (k1 == -1);
    
    double upperConstraint = maxSol[index];
    int maxIndex = index;
    
    // walk up to the nearest node without remaining space
    int k2 = index + 1;
    for (; k2 < model.Ć(); ++k2) {
      upperConstraint = maxSol[k2]; 
      maxIndex = k2;
      if (weight[k2] <= EPSILON) {
        break;
      }
    }
    boolean reachedLast = (k2 == model.Ć());
    
    // depth[i] is the longest edge chain ending at i from sources inside the span, made
    // non-decreasing by also taking depth[i-1].
    int[] depth = new int[model.Ć()];
    
    for (int i=minIndex;i<=maxIndex;++i) {
      for (y.A.J e=nodes[i].firstInEdge();e!=null;e=e.nextInEdge()) {
        int j = ((Node) e.source()).index; 
        if (j >= minIndex) depth[i] = Math.max(depth[i], depth[j]+1);
      }            
      if (i > 0) depth[i] = Math.max(depth[i], depth[i-1]);
    }
    
    
    int d_minus = depth[index];
    int d_plus = depth[maxIndex];
    
    //set weight factors 
    double d_plus_starif = (weighted) ? d_plus 
        + (reachedFirst ? 0.5 : 0.0)
        + (reachedLast ? 0.5 : 0.0)
        : d_plus;
    
    double d_minus_star_if = (weighted) ? d_minus 
        + (reachedFirst ? 0.5 : 0.0)
        : d_minus;

    // A zero divisor, which happens with no edges and no open ends, places the item at the middle
    // of the span.
    if (d_plus_starif == 0.0) {
      return lowerConstraint + (upperConstraint - lowerConstraint) / 2.0;
    }
  
    // Example: span 0 to 30, d_plus 2 and d_minus 1, weighted with only reachedFirst, gives 30 /
    // 2.5 * 1.5 = 18; unweighted it gives 15.
    return lowerConstraint + (upperConstraint - lowerConstraint) 
        / d_plus_starif  * d_minus_star_if;
  }

  
  /**
   * Chain bounds go straight to the boundary value within minSol to maxSol. Other items pass
   * through ranges.ă, then through the interval between the predecessor and successor limits when
   * that interval is not empty, and finally, for non-fixed items with a boundary, through the
   * boundary call when its integer result is non-negative.
   */
  private double pickValue(int index, double center,
      double[] minSol, double[] maxSol, Solution solution)
  {
    Bound info = solution.bounds[index];
   
    o ranges = new o(minSol[index], maxSol[index]);
    
    if (info.isChain()) {
      return this.boundary.ā(center, ranges, cyclic);
    } 
    
    double value = ranges.ă(center);
    
    double fromPredLower = upperFromPred(index, value, minSol, solution);
    
    double fromPredUpper = lowerFromSucc(index, value, maxSol, solution);

    // When the neighbour limits cross, the interval is ignored and the first range stays.
    if (fromPredUpper >= fromPredLower) {
      ranges = new o(
        fromPredLower,
          fromPredUpper
        );
      value = ranges.ă(value);
    }
    
    
    // conform to a Chain if requested
    if (this.boundary != null && !info.isFixed()) {
      int modulus = this.boundary.ā(ranges, this.cyclic, 2);
      
      if (modulus >= 0) {
        value = this.boundary.ā(value, ranges, this.cyclic,
            modulus);
      }
    }
    
    return value;
  }
  
  
  /**
   * Pushes items that prefer direction 1 up as far as later close items allow, and items that
   * prefer -1 down as far as earlier ones allow. A position only ever moves in the preferred
   * direction.
   */
  public static void layoutAll(m model, L layoutData) {
    
    boolean cyclic = model.isCyclic();
    TA boundary = layoutData.getRouter().getGrid();

    int modelCount = model.Ć();

    int i = modelCount - 1;
    
    // Running from the last item down means later items are already pushed when an earlier one
    // measures its room.
    for ( ; i >= 0; i--) {
      //push coordinate in positive direction
      uA node = model.Ă(i);
      int direction = node.getPreferredDirection();
      
      if (direction == 1) {
        double value =  node.getLocationRange().getMax();
        
        double limit = limitOf(node, layoutData);
        
        for (int j = i + 1; j < modelCount; j++) {
          
          uA node2 = model.Ă(j);
          
          // Clearance is the larger limit of the two items. For example, another item at 50 with
          // limits 3 and 5 caps value at 45.
          double currentMax = Math.max(limit, limitOf(node2, layoutData));
          
          if (node.getExtension().Ć(node2.getExtension()) < currentMax) {
             value = Math.min(value, 
                 model.Ă(node2) - currentMax);
          }
        }
  
        double currentPosition = model.Ă(node);
        double newPosition;
        
        // snap to the chain boundary where possible
        if (boundary == null 
            || isFixedNode(node)) {
          newPosition = value;
        } else if (boundary.ā(new o(currentPosition, value), cyclic)) {
          newPosition = boundary.ā(value, 
              new o(currentPosition, value), cyclic);
        } else {
          newPosition = currentPosition;
        }
        
        if (newPosition > currentPosition) {
          //push up
          model.ā(node, newPosition);
        }
      }     
    }
    
    
    // Forward order mirrors the first loop for downward pushes.
    for (i = 0; i < modelCount; i++) {
      //push coordinate in negative direction
      uA node = model.Ă(i);
      int direction = node.getPreferredDirection();
      if (direction == -1) {      
        double value = node.getLocationRange().getMin();
        
        double limit = limitOf(node, layoutData);
        
        for (int j = i - 1; j >= 0; j--) {
          uA node2 = model.Ă(j);  
          
          double currentMax = Math.max(limit, limitOf(node2, layoutData));
          
          if (node.getExtension().Ć(node2.getExtension()) < currentMax) {
            value = Math.max(value, 
                model.Ă(node2) + currentMax);
          }
        }
        
        double currentPosition = model.Ă(node);
        double newPosition;
    
        // snap to the chain boundary where possible
        if (boundary == null 
            || isFixedNode(node)) {
          newPosition = value;
        } else if (boundary.ā(new o(currentPosition, value), cyclic)) {
          newPosition = boundary.ā(value, 
              new o(currentPosition, value), cyclic);
        } else {
          newPosition = currentPosition;
        }
        
        if (newPosition < currentPosition) {
          //push down
          model.ā(node, newPosition);
        }
      }
    }
  }
  
  /**
   * Clearance is the router's value for the item's edge, or otherwise the largest such value in
   * its group.
   */
  private static double limitOf(uA node, L layoutData2) {
    _A graphData = layoutData2.getRouter();
    
    if (node.getEdge() != null) {
      return graphData.ħ(node.getEdge()).Ă();
    }
    
    return maxOf(node.getGroup(), layoutData2);
  }
  
  /**
   * Depth-first search over nested groups using an explicit stack. The result starts at 0, so it
   * is never negative and stays 0 for a null group or one without edges.
   */
  private static double maxOf(k hierarchy, L layoutData2) {
    if (hierarchy == null) {
      return 0.0;
    }
    
    double maxValue = 0;
    
    _A graphData = layoutData2.getRouter();
    
    List worklist = new ArrayList();
    
    worklist.add(hierarchy);
    
    while (!worklist.isEmpty()) {
      k hierarchy2 = (k) worklist.remove(worklist.size()-1);
      
      Iterator labeliter = hierarchy2.getSegments().iterator();
      
      while (labeliter.hasNext()) {
        uA node = (uA) labeliter.next();

        Object label = node.getEdge();
        
        if (label != null) {
          double value = graphData.ħ(node.getEdge()).Ă();
          maxValue = Math.max(maxValue, value);
        } else if (node.getGroup() != null && node.getGroup() != hierarchy2) {
          worklist.add(node.getGroup());
        }
      }
    }
    
    return maxValue;
  }
  

  /**
   * A solution of the constraint solving problem.
   */
  static final class Solution {
    final Bound[] bounds;
    final boolean hasPred;
    /**
     * Sum of the weights of all bounds; higher is better.
     */
    final int count;
    final y.E.M moves;
    final int rank;

    Solution(Bound[] bounds, int rank, int count, boolean hasPred, y.E.M moves) {
      this.bounds = bounds;
      this.count = count;
      this.hasPred = hasPred;
      this.moves = moves;
      this.rank = rank;
    }

    /**
     * Compares rank first, then the higher count, then the smaller moves.ă(). Equal solutions
     * return false, so solve accepts only strict improvements.
     */
    public boolean isBetterThan(Solution other) {
      if (rank > other.rank) return true;
      if (rank < other.rank) return false;
      
      // the higher the total weight, the better
      if (count > other.count) return true;
      if (count < other.count) return false;
      
      return moves.ă() < other.moves.ă();      
    }
    
    /**
     * Invalid moves stay in the list, so a solution whose moves are all invalid stops solve.
     */
    public boolean hasMove() {
      for (int i = 0; i < moves.ă(); i++) {
        if (((Move)moves.Ă(i)).isValid()) return true;
      }
      return false;
    }
  }  

  /**
   * value is the computed position, flags name the rule that produced it, and tight means the
   * item's own minimum beat its neighbours' limit.
   */
  private static final class Bound {
    final double value;
    final byte flags;
    final boolean tight;
    /**
     * The weight of this bound.
     */
    final int weight;
    /**
     * Scratch value for sumEvaluate probes; it is reset from value before each probe and never
     * replaces value.
     */
    double pending;

    static final byte FLAG_PRED = 32;
    static final byte FLAG_FIXED = 1;
    static final byte FLAG_LOWER = 2;
    static final byte FLAG_UPPER = 4;
    static final byte FLAG_SHIFT = 8;
    static final byte FLAG_CHAIN = 16;
    
    Bound(double value, byte flags, boolean tight, int weight) {
      this.value = value;
      this.flags = flags;
      this.weight = weight;
      this.tight = tight;
    }

    
    /**
     * Only the highest flag counts: a CHAIN bound that also carries SHIFT and UPPER scores 16. For
     * example, two chain items and one PRED item sum to -968.
     */
    public static int weightOf(byte flags) {
      if (Bound.hasPredFlag(flags)) {
        return -1000;
      } else if (Bound.hasChainFlag(flags)) {
        return 16;
      } else if (Bound.hasShiftFlag(flags)) {
        return 15;
      } else if (Bound.hasUpperFlag(flags)) {
        return 10;
      }
      return 0;
    }
    
    
    public boolean isPred() {
      return hasPredFlag(flags);
    }

    public static boolean hasPredFlag(byte flags) {
      return (flags & FLAG_PRED) != 0;
    }  
    
    /**
     * Whether the bound is fixed.
     */
    public boolean isFixed() {
      return (flags & FLAG_FIXED) != 0;
    }
    
    /**
     * Whether the bound is a lower bound.
     */
    public boolean isLower() {
      return (flags & FLAG_LOWER) != 0;
    }
    
    /**
     * Whether the bound is an upper bound.
     */
    public boolean isUpper() {
      return hasUpperFlag(flags);
    }

    public static boolean hasUpperFlag(byte flags) {
      return (flags & FLAG_UPPER) != 0;
    }
    
    /**
     * Whether the bound is a shift bound.
     */
    public boolean isShift() {
      return hasShiftFlag(flags);
    }

    
    public static boolean hasShiftFlag(byte flags) {
      return (flags & FLAG_SHIFT) != 0;
    }

    
    /**
     * Whether the bound is a chain bound.
     */
    public boolean isChain() {
      return hasChainFlag(flags);
    }  
    
    public static boolean hasChainFlag(byte flags) {
      return (flags & FLAG_CHAIN) != 0;
    }
  }
  
  
  /**
   * clear resets count only, so entries past count are stale; capacity doubles when full.
   */
  static final class IntList {
    int[] items;
    int count;
    
    IntList(int capacity) {
      items = new int[capacity];
    }
    
    void add(int item) {
      if (count == items.length) {
        int[] old = items;
        items = new int[2*old.length];
        System.arraycopy(old, 0, items, 0, old.length);
      }
      items[count] = item;
      ++count;
    }
    
    void clear() {
      count = 0;
    }
  }

  static final class NodeGraph extends y.A.E {
    Node createNode() {
      return new Node(this);
    }
  }
  
  static final class Node extends y.A.V {
    int index;
    
    Node(y.A.E graph) {
      super(graph);
    }
  }

  class Neighbors {
    /**
     * Each call to predecessors or successors on the same instance reuses this buffer, so a
     * returned list is valid only until the next call.
     */
    private final IntList buffer = new IntList(5 * model.Ć());

    public int map(int i) {
      return i;
    }
    
    public int unmap(int i) {
      return i;
    }
    
    public IntList predecessors(int i) {
      return adjacent(i, true);
    }

    public IntList successors(int i) {
      return adjacent(i, false);
    }
    
    /**
     * Collects in- and out-edge neighbours whose slot lies before or after index, stores their
     * model indices, and returns null when none match.
     */
    private IntList adjacent(int index, boolean predecessors) {
      IntList ret = null;
      
      int i = map(index);
      Node node = nodes[i];
      
      for (y.A.J e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
        int source = ((Node)e.source()).index;
        int source_nb = unmap(source);
        
        if (predecessors && source_nb < index || !predecessors && source_nb > index) {
          if (ret == null) {
            ret = buffer;
            ret.clear();
          }
          ret.add(source); 
        }
      }
      
      for (y.A.J e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
        int target = ((Node)e.target()).index;
        int target_nb = unmap(target);
        
        if (predecessors && target_nb < index || !predecessors && target_nb > index) {
          if (ret == null) {
            ret = buffer;
            ret.clear();
          } 
          ret.add(target);
        }
      }
      return ret;
    }
  }
  

  /**
   * Scores a single hypothetical relocation without touching the model: forward maps a slot to a
   * model index and backward maps the reverse.
   */
  class SwapNeighbors extends Neighbors {
    private final int[] forward;
    private final int[] backward;
    
    SwapNeighbors() {
      forward = new int[model.Ć()];
      backward = new int[model.Ć()];
    }
    
    /**
     * Example: swap(5, 2) makes slots 2 to 5 hold model indices 5, 2, 3 and 4, and backward maps 5
     * to 2, 2 to 3, 3 to 4 and 4 to 5.
     */
    public void swap(int index, int index_new) {
      boolean increase = index > index_new;
      
      for (int i=0;i<model.Ć();++i) {
        if ((i < index && i < index_new) ||
            (i > index && i > index_new)) {
          forward[i] = i;
          backward[i] = i;
          continue;
        }
        if (i != index && i != index_new) {
          forward[i] = increase ? i-1 : i+1;
          backward[i] = increase ? i+1 : i-1;
        }
      }
      
      forward[index] = (increase) ? index-1 : index+1;
      backward[index] = index_new;
      
      forward[index_new] = index;
      backward[index_new] = (increase) ? index_new+1 : index_new-1;
    }
    
    public int map(int i) {
      return forward[i];
    }
 
    public int unmap(int i) {
      return backward[i];
    }
  }
  
  /**
   * An end of -1 marks that relocation as absent.
   */
  static class Move {
    int start1, end1, start2, end2;
    
    Move(int start1, int end1, int start2, int end2) {
      this.start1 = start1;
      this.end1 = end1;
      this.start2 = start2;
      this.end2 = end2;
    }
    
    boolean isValid() {
      return (end1 != -1 || end2 != -1);
    }
    
  }

}
