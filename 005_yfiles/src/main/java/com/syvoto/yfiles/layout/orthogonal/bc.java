package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YRandom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Compacts the faces of an {@link ExtendedQOS} by applying pattern rules to the
 * segments along the border of each face.
 */
class bc implements of
{

  private ExtendedQOS c;
  private ac e;
  private ac f;
  private YList d = null;
  // random number generator used to compact faces in a randomized way.
  private YRandom b = null;

  /**
   * Sets the list of faces that should not be compacted by this instance.
   */
  public void b(YList excludedFaces)
  {
    this.d = excludedFaces;
  }

  /**
   * Returns a number generator to use with this instance. By default, no random number generator
   * is installed. In that case, this instance will not use random numbers.
   */
  public YRandom b() {
    return b;
  }

  /**
   * Sets a number generator to use with this instance. By default, no random number generator is
   * installed. In that case, this implementation will not use random numbers.
   */
  public void b(YRandom random) {
    this.b = random;
  }

  /**
   * Compacts all faces of <code>shape</code> that are not excluded.
   * <code>shape</code> must be an {@link ExtendedQOS} instance.
   */
  @Override
  public void b(QuasiOrthogonalShape shape, ac leftSide, ac rightSide)
  {
    // The shape and both sides are kept in fields because the rule classes reach them through
    // their bc reference (k.e, j.f, ...). Every call overwrites them.
    this.c = (ExtendedQOS)shape;
    this.e = leftSide;
    this.f = rightSide;
    for (IFaceCursor fc = this.c.o(); fc.ok(); fc.next()) {
      // A null exclusion list means every face is compacted. Exclusion is tested with contains()
      // on the face.
      if (d == null || !d.contains(fc.getFace())) {
        c(fc.getFace());
      }
    }
  }

  // ------------------------------------------------------------------------
  // Actual compaction algorithm
  // ------------------------------------------------------------------------

  /**
   * Compacts the shape of <code>face</code>. First the simple rules are applied
   * to the segments of the face; if more than four segments remain, a path
   * through the segments is built and the chain rules are applied to it.
   */
  private void c(Face face)
  {
    YList segments = this.b(face);
    
    // first try only the three simple compaction rules...
    YList rules = new YList();
    rules.add(new _b(this)); // 0001
    rules.add(new _k(this));  // 1000
    rules.add(new _j(this)); // 1001
    // Passing true applies the simple rules in list order or in random order. The chain rules
    // below pass false and are applied by cost.
    this.b(segments, rules, true);
    
    // A face left with exactly four segments is finished by the four-segment step in b(YList,
    // YList, boolean); only other sizes go on to the chain rules. The path walk rotates this list
    // and then pops from it, and the chain rules work on the list it returns.
    if( segments.size() != 4 ) {
      // pick the start of the path (randomly if a random generator is set) ...
      _l pathStart = this.c(segments);
      
      // ... build the segments along the path ...
      segments = this.b(pathStart, segments);
      
      // ... and apply the rules for chains
      rules = new YList();
      rules.add(new _c(this)); // 001
      rules.add(new _i(this)); // 100
      rules.add(new _h(this)); // 101
      this.b(segments, rules, false);
    }
  }

  /**
   * Builds the list of segments along the border of <code>f</code>.
   */
  private YList b( Face f )
  {
    YList result = new YList();

    // foreach edge of the face ...
    IEdgeCursor ec = f.edges();
    while( ec.ok() ) {
      Edge e = ec.edge();
      // ... except edges of type 2 ...
      if( this.c.l(e) != 2 ) {
        // ... choose the sides depending on the edge direction ...
        ac shapeSide1;
        ac shapeSide2;
        // For edges whose b() is qe.i or qe.f the two sides swap. shapeSide2 always supplies the
        // edge's bend and shapeSide1 the source node's.
        if( this.c.b(e) == qe.i || this.c.b(e) == qe.f ) {
          shapeSide2 = this.e;
          shapeSide1 = this.f;
        } else {
          shapeSide1 = this.e;
          shapeSide2 = this.f;
        }
        
        // ... gather some more information ...
        fb sc = shapeSide2.c(e);
        Node v1 = e.source();
        g b1 = new g(sc);        
        sc = shapeSide1.c(v1);
        g b2 = new g(sc);
        // The kind is 2 unless l(v1) holds. o(v1) is checked last, so it wins when both hold and
        // the kind is 0.
        int nodeKind = 2;
        if( this.c.l(v1) ) {
          nodeKind = 1;
        }
        if( this.c.o(v1) ) {
          nodeKind = 0;
        }
        
        // ... and create the segments
        fc be;
        // Edges where l(e) is 2 were skipped above. Values other than 1, 3 and 4 add no segment.
        switch( this.c.l(e) ) {
          case 1:
            be = new fc(b2, b1, 0, this.c.b(e),
                nodeKind);
            result.add(be);
            break;
            
          case (3):
            be = new fc(b2, b1, 1, this.c.b(e),
                nodeKind);
            // The two extra flags are only set when j(v1) holds; otherwise they keep whatever fc
            // starts with.
            if( this.c.j(v1) ) {
              Edge neighbor = this.c.k(e);
              if( this.c.v(neighbor) ) {
                be.b(true);
              }
              if( this.c.v(this.c.k(this.c.s().cyclicNextEdge(e))) ) {
                be.c(true);
              }
            }
            result.add(be);        
            break;

          case (4): 
           {
            // ... one segment for each direction ...
            qe oppositeFlag = this.c.b(e).i();
            // Both directions of the edge get a segment: first from b1 to b2 with the flags from
            // i(), then the usual one from b2 to b1.
            be = new fc(b1, b2, 1, oppositeFlag,
                nodeKind);
            result.add(be);
            be = new fc(b2, b1, 1, this.c.b(e),
                nodeKind);
            result.add(be);        
           }
            break;
          
        }
      }
      ec.next();
    }
    
    return result;
  }

  /**
   * Helper class that represents a possible start of the path through the 
   * segments of a face.
   */
  static class _l {
    // entry of path
    private final fc c; 
    // segment before the entry
    private final fc b;
    // state of the walk at the entry
    private final int d;
    
    /**
     * direction is the walk state that made this a start. It is 0 for a segment with h() == 2, or
     * 2, 4 or 5 for a d() == 0 segment reached after one, three or four d() == 1 segments.
     */
    _l(fc entry, fc previous, int direction) {
      this.c = entry;
      this.b = previous;
      this.d = direction;
    }
    
    public fc c() {
      return this.c;
    }
    
    public fc b() {
      return this.b;
    }
    
    public int d() {
      return this.d;
    }
  }

  /**
   * Walks along the segments of a face and collects the possible starts of a path.
   * Without a random generator the first possible start is returned, otherwise
   * a randomly chosen one.
   */
  private _l c( YList segments )
  {
    // build up the list of start values to pick from ...
    YList possibleStarts = new YList();
    _l start = null;
    
    fc bs = null;
    int lastDirection = 0;
    
    // ... now start iterating along the path ...
    while( true ) {
      // Each pass moves the head segment to the back, so the list is walked as a cycle. The walk
      // ends once it meets the first start found again.
      fc lastSegment = bs;
      bs = (fc)segments.elementAt(0);
      // ... stop as soon as the walk is back at the first possible start ...
      if( start != null && start.c() == bs ) {
        break;
      }
      // ... move the segment to the end of the list ...
      segments.pop();
      segments.add(bs);
      // A segment with h() == 2 is always a start and resets the state to 0. It still runs through
      // the update below, so if its d() is 0 the state becomes 1.
      if( bs.h() == 2 ) {
        // ... remember possible start positions
        lastDirection = 0;
        _l ps = new _l(bs, lastSegment, 0);
        // Without a generator the first start is taken at once, and the list is left rotated so
        // that this start is its last element.
        if( this.b == null ) {
          return ps;
        } else {
          if( start == null ) {
            start = ps;
          }
          possibleStarts.add(ps);
        }
      }

      // ... and advance the state of the walk:
      if( (bs.d() == 0) && ((lastDirection == 2) || (lastDirection == 4) || (lastDirection == 5))) {
        _l ps = new _l(bs, lastSegment, lastDirection);
        if( this.b == null ) {
          return ps;
        } else {
          if( start == null ) {
            start = ps;
          }
          possibleStarts.add(ps);
        }
        lastDirection = 1;
      } else {
        if( (bs.d() == 1) && (lastDirection == 4) ) {
          lastDirection = 5;
        } else {
          if( (bs.d() == 1) && (lastDirection == 3) ) {
            lastDirection = 4;
          } else {
            if( (bs.d() == 1) && (lastDirection == 2) ) {
              lastDirection = 3;
            } else {
              if( (bs.d() == 1) && (lastDirection == 1) ) {
                lastDirection = 2;
              } else {
                if( bs.d() == 0 ) {
                  lastDirection = 1;
                } else {
                  lastDirection = 0;
                }
              }
            }
          }
        }
      }
    }
    
    // in random mode: return a start of all possible choices
    return (_l)possibleStarts.get(
        this.b.nextInt(possibleStarts.size()));
  }

  /**
   * Picks the segments along the path until the start segment is reached again
   * and returns the merged segments of the path.
   */
  YList b( _l start, YList segments )
  {
    int startDirection = start.d();
    
    // the current pair of elements
    fc first = start.c();
    fc second = start.b();
    
    // ... rotate the list so that it ends with the first segment
    while( segments.last() != first ) {
      segments.add(segments.pop());
    }
    
    // ... and now start building up elements 
    fc last = first;
    g closingBend = null;
    g closingTail = null;
    g head = null;
    qe rb = null;
    
    g middle = new g();
    // A start found in the d() == 0 branch (direction 2, 4 or 5) also takes the end bend of the
    // segment before it.
    if( startDirection != 0 ) {
      middle.b(second.e().d());
    }
    middle.b(first.c().d());
    
    YList resultList = new YList();
    int direction = -1;
    fc bs = null;
    while( bs != last ) {
      int state = 0;
      g tail = null;
      fc previous;
      // Within one run the d() values 0, 1, 1, 0 step the state 0→1→2→3→0. The first segment that
      // changes nothing ends the run, and an h() == 2 segment ends it with state -1. Either way
      // the ending segment is already popped.
      while( true ) {
        previous = bs;
        bs = (fc)segments.elementAt(0);
        segments.pop();
        if( tail == null ) {
          tail = bs.c();
        }
        if( bs.h() == 2 ) {
          state = -1;
          break;
        }
        int oldState = state;
        if( (state == 0) && (bs.d() == 0) ) {
          state = 1;
        } else {
          if( (state == 1) && (bs.d() == 1) ) {
            middle.b(bs.c().d());
            state = 2;
          } else {
            if( (state == 2) && (bs.d() == 1) ) {
              state = 3;
            } else {
              if( (state == 3) && (bs.d() == 0) ) {
                middle.b(bs.c().d());
                state = 0;
              }
            }
          }
        }
        // ... stop as soon as a segment does not change the state
        if( oldState == state ) {
          break;
        }
      }
      
      // The first run's bend is held back and closes the cycle in the last entry after the loop.
      if( closingBend == null ) {
        // ... the first bend closes the path at the end ...
        closingBend = middle;
        closingTail = tail;
      } else {
        // ... or add path to resulting list
        fc nbs = new fc(head, middle, direction, rb, 2);
        resultList.add(nbs);

        // When the run's first and ending segment share the same c() bend, no constraint is added.
        if( tail != bs.c() ) {
          this.b(rb, head, tail);
        }
      }

      head = middle;
      middle = new g();
      // The h() == 2 segment that ended the run opens the next bend and supplies its direction and
      // flags.
      if( state == -1 ) {
        middle.b(bs.c().d());
        direction = bs.d();
        rb = bs.i();
      } else {
        // A run must end in state 2 or 3 or at an h() == 2 segment. Ending in state 0 or 1 aborts
        // the whole compaction.
        if( (state == 0) || (state == 1) ) {
          throw new RuntimeException("Consistency error: State == "
              + state);
        } else {
          if( state == 2 ) {
            middle.b(previous.e().d());
            middle.b(bs.c().d());
            direction = 0;
            rb = bs.i();
          } else {
            // State 3 takes one more segment. A d() == 0 segment is folded into this bend. Any
            // other segment yields an extra direction-1 entry with the opposite flags, and a new
            // bend is built from it and the segment after it.
            if( state == 3 ) {
              middle.b(bs.e().d());
              boolean add = true;
              second = (fc)segments.elementAt(0);
              segments.pop();
              if( second.d() == 0 ) {
                add = false;
                middle.b(second.c().d());
                direction = 1;
                rb = second.i();
                bs = second;
              }
              if( add ) {
                direction = 1;
                rb = bs.i();
                qe oppositeFlags = rb.i();
                fc addBs = new fc(head, middle, 1,
                    oppositeFlags, 2);
                resultList.add(addBs);
                head = middle;
                middle = new g();
                middle.b(bs.c().d());
                second = (fc)segments.elementAt(0);
                segments.pop();
                middle.b(second.c().d());
                bs = second;
              }
            }
          }
        }
      }
    }
    
    // ... last entry
    fc nbs = new fc(head, closingBend, direction, rb,
        2);
    resultList.add(nbs);

    this.b(rb, head, closingTail);
    
    return resultList;
  }

  /**
   * rb is null only while no run has set it, and then nothing is added. The flags are first mapped
   * through i(), the same call that gives the opposite flags above, and each set flag adds one
   * constraint.
   */
  private void b( qe rb, g tail, g head )
  {
    if( rb == null ) {
      return;
    }
    rb = rb.i();
    if( rb.d(qe.i) ) {
      g.b(this.e, tail, head, 1);
    }
    if( rb.d(qe.f) ) {
      g.b(this.e, head, tail, 1);
    }
    if( rb.d(qe.b) ) {
      g.b(this.f, head, tail, 1);
    }
    if( rb.d(qe.d) ) {
      g.b(this.f, tail, head, 1);
    }
  }

  /**
   * Applies <code>rules</code> to <code>members</code> until no rule matches any more.
   * With <code>onlyDefinedRules</code> the rules are tried in order or, if a random
   * generator is set, possibly in random order; otherwise the cheapest matches are
   * applied repeatedly.
   */
  private void b( YList members, YList rules, boolean onlyDefinedRules )
  {
    // nextBoolean() is only drawn when a generator is set. Without a generator the simple rules
    // are always tried in list order.
    if( onlyDefinedRules && ((this.b == null) || !this.b.nextBoolean()) ) {
      this.d(members, rules);
    } else if( onlyDefinedRules ) {
      this.b(members, rules);
    } else {
      this.c(members, rules);
    }

    if( members.size() == 4 ) {
      // exactly four segments are left
      fc[] ga = new fc[4];
      ga[0] = (fc)members.elementAt(0);
      ga[1] = (fc)members.elementAt(1);
      ga[2] = (fc)members.elementAt(2);
      ga[3] = (fc)members.elementAt(3);
      
      if( ga[0].d() == 0 && ga[1].d() == 0 && ga[2].d() == 0 && ga[3].d() == 0 ) {
        // find the segment with flag i ...
        int i = 0;
        // i is the first of the four with flag qe.i; (i + 1) % 4 is its successor and (i + 3) % 4
        // its predecessor. For example, i = 3 constrains ga[0].c() against ga[3].e() on side f and
        // ga[2].e() against ga[3].c() on side e.
        while( i < 4 && !ga[i].i().d(qe.i) ) {
          i++;
        }
        g.b(this.f, ga[(i + 1) % 4].c(),
            ga[i].e(), 1);
        g.b(this.e, ga[(i + 3) % 4].e(), ga[i]
            .c(), 1);
      }
    }
  }

  /**
   * Applies randomly chosen rules until none of them matches any more.
   * 
   * @param members The segments of the face path.
   * @param rules The set of rules
   */
  private void b( YList members, YList rules )
  {
    // i counts rotations since the last change. A full revolution of maxSize pops returns the list
    // to its starting order and marks the current rule as tried.
    _f[] ra = new _f[rules.size()];
    int index = 0;
    for( ListCell lc = rules.firstCell(); lc != null; lc = lc.succ() ) {
      ra[index] = (_f)lc.getInfo();
      index++;
    }

    int i = 0;
    int maxSize = members.size();
    // select a rule
    int ruleId = this.b.nextInt(ra.length);
    _f rule = ra[ruleId];

    boolean[] triedRules = new boolean[ra.length];
    int tried = 0;
    while( i < maxSize ) {
      // After a change every rule counts as untried again.
      if( rule.c(members) ) {
        // the path changed: start again with a random rule
        i = 0;
        maxSize = members.size();
        ruleId = this.b.nextInt(ra.length);
        rule = ra[ruleId];
        triedRules = new boolean[ra.length];
        tried = 0;
        continue;
      }

      // no rule matches yet, advance one ...
      members.add(members.pop());
      i++;
      if( i == maxSize ) {
        // no rule matches at this location, select a new one ...
        triedRules[ruleId] = true;
        tried++;
        if( tried >= ra.length ) {
          // out of luck: no more rules to try.
          break;
        }
        // select one of the non-tried rules for next attempt ...
        i = 0;
        maxSize = members.size();
        // collect indices into an array
        int nrIndex = 0;
        // nr holds the indices not yet tried. For example, with three rules and index 1 tried, nr
        // is {0, 2}.
        int[] nr = new int[ra.length - tried];
        for( int j = 0; j < ra.length; j++ ) {
          if( !triedRules[j] ) {
            nr[nrIndex++] = j;
          }
        }
        // select one
        ruleId = nr[this.b.nextInt(nr.length)];
        rule = ra[ruleId];
      }
    }
  }

  /**
      * Try rules in order and apply them on first match, continue from head of path.
      * 
      * @param members The segments of the face path.
      * @param rules The set of rules
      */
  private void d( YList members, YList rules )
  {
    _f rule;
    int i = 0;
    int maxSize = members.size();
    boolean hasMatch;
    // A match restarts the count, so the loop ends only after a full revolution with no match at
    // any position. Rules are tried in list order, so an earlier rule wins at a position.
    while( i < maxSize ) {
      hasMatch = false;
      for( ICursor m = rules.cursor(); m.ok() && !hasMatch; m.next() ) {
        rule = (_f)m.current();
        if( rule.c(members) ) {
          hasMatch = true;
          break;
        }
      }
      if( hasMatch ) {
        i = 0;
        maxSize = members.size();
      } else {
        members.add(members.pop());
        i++;
      }
    }
  }
  
  /**
   * Collects all matches of all rules and applies the matches of minimal cost,
   * until no rule matches any more.
   */
  private void c( YList members, YList rules ) {
    ICursor rulesList;
    // while there are matches ...
    boolean hasRules = true;
    ArrayList matches = new ArrayList();
    double minCost;
    // Each round rescans every position and applies all matches of the lowest cost. It repeats
    // while the scan found any match.
    while (hasRules) {
      // ... find all possible matches on list of rules
      matches.clear();
      for (rulesList = rules.cursor(); rulesList.ok(); rulesList.next()) {
        matches.addAll( ((_f)rulesList.current()).b(members) );
      }
      // ... select the matches of minimal cost ...
      List possibleMatches = new ArrayList();
      minCost = Double.MAX_VALUE;
      for (Iterator m = matches.iterator(); m.hasNext();) {
        _g match = (_g) m.next();
        // Costs are compared with exact ==, and all tied matches are kept.
        if (minCost > match.b) {
          minCost = match.b;
          possibleMatches.clear();
          possibleMatches.add(match);
        } else if (minCost == match.b) {
          possibleMatches.add(match);
        }
      }
      hasRules = !possibleMatches.isEmpty();
      if (hasRules) {
        // ... and apply each of them if still possible
        for (int i = 0; i < possibleMatches.size(); i++) {
          _g match = (_g) possibleMatches.get(i);
          // Matches applied earlier in this loop may have used segments of later ones; _g.b checks
          // the flags and skips those.
          match.b(members);            
        }
      }
      // Whether to repeat depends on matches, not on possibleMatches.
      hasRules = !matches.isEmpty();
    }
  }

  /**
   * Returns the predecessor cell of a given <code>ListCell</code>. If there is none,
   * the last list cell in the list <code>list</code> will be returned.
   * @param lc The ListCell whose predecessor will be returned.
   * @param list The list lc is a member of.
   * @return The predecessor cell of <code>lc</code> in <code>list</code>.
   */
  final static ListCell b( ListCell lc, YList list )
  {
    // The rules treat the list as a cycle, so the predecessor of the first cell is the last.
    ListCell predCell = lc.pred();
    if( predCell == null ) {
      predCell = list.lastCell();
    }
    return predCell;
  }

  // ============================================================================
  // Concrete compaction rules
  // ============================================================================
  
  /**
   * Base class for the rules used in {@link bc}.
   */
  abstract static class _f
  {
    /**
     * Applies the rule to the end of the given list of segments.
     * 
     * @param elements the segments of the path
     * @return <code>true</code> if a change of the path was done and <code>false</code>
     *         otherwise.
     */
    public abstract boolean c( YList elements );

    /**
     * This default does nothing; only the chain rules override it.
     */
    void b( _g match, YList members )
    {
    
    }

    /**
     * By default nothing matches, so rules that do not override this yield no matches in the
     * cost-based mode.
     */
    boolean b( fc a, fc b, fc c )
    {
      return false;
    }

    _g b( ListCell searchedCell, fc a, fc b,
        fc c )
    {
      if( !this.b(a, b, c) ) {
        return null;
      }
      fc l = (fc)searchedCell.getInfo();      
      _g newMatch = new _g(l, a, b, c, searchedCell, this);
      return newMatch;
    }

    /**
     * @return all matches of this rule along the path.
     */
    List<Object> b( YList members )
    {
      ListCell searchedCell;

      List result = new ArrayList();
      fc a, b, c;
      int i = 0;
      // check each position of the path
      while( i < members.size() ) {
        // a, b and c are the cells 1, 2 and 3 before the last one, read without wrapping, so
        // members needs at least four entries. The last cell itself becomes the match's first
        // entry.
        searchedCell = members.lastCell().pred();
        a = (fc)searchedCell.getInfo();
        searchedCell = searchedCell.pred();
        b = (fc)searchedCell.getInfo();
        searchedCell = searchedCell.pred();
        c = (fc)searchedCell.getInfo();
        
        _g candidate = this.b(members.lastCell(), a, b, c);
        if( candidate != null ) {
          result.add(candidate);
        }
        
        // now advance one ...
        searchedCell = members.lastCell();
        members.removeCell(searchedCell);
        members.addFirstCell(searchedCell);
        i++;
      }
      return result;
    }
  }

  /**
      * Auxiliary struct for {@link _f} that represents one possible
      * occurrence of a rule's pattern.
      */
  static class _g
  {
    final fc g;
    final fc f;
    final fc e;
    final fc d;
    
    /**
     * The cost of this match.
     */
    final double b;
    
    /**
     * The cell of the path this match was found at. 
     */
    final ListCell c;
    
    /**
     * The rule that created this match.
     */
    private final _f h;
    
    /**
     * @param first first entry
     * @param second second entry
     * @param third third entry
     * @param fourth fourth entry
     * @param cell the cell of the path this match was found at
     * @param rule the rule that created this match
     */
    _g(fc first, fc second, fc third, fc fourth,
        ListCell cell, _f rule)
    {
      this.g = first;
      this.f = second;
      this.e = third;
      this.d = fourth;
      this.c = cell;
      this.h = rule;
      
      // The cost is the sum of g() of the two middle entries; for example, 2.0 and 1.5 give 3.5.
      this.b = second.g() + third.g();
    }
    
    /**
     * Applies the rule of this match to the given path if the flag
     * <code>b</code> of all four segments is still set.
     * 
     * @param bendSegments The path of segments
     */
    void b( YList bendSegments )
    {
      // Applying a match clears b on three of its segments, so a later match that shares them in
      // the same round is skipped.
      if( this.g.b && this.f.b && this.e.b && this.d.b ) {
        this.h.b(this, bendSegments);
      }
    }
  }

  // 0001
  static class _b extends _f
  {
    private final bc k;

    @Override
    public boolean c( YList yl )
    {
      if( yl.size() < 4 ) {
        return false;
      }
      ListCell fourthLast = yl.lastCell();
      ListCell thirdLast = bc.b(fourthLast, yl);
      ListCell secondLast = bc.b(thirdLast, yl);
      ListCell first = bc.b(secondLast, yl);

      fc f = (fc)first.getInfo();
      fc s = (fc)secondLast.getInfo();
      fc t = (fc)thirdLast.getInfo();
      fc f2 = (fc)fourthLast.getInfo();
      // In path order the four must have d() 0, 0, 0, 1, with h() 1 on the middle two and 2 on the
      // last. f stays, and the last three collapse into one direction-0 segment from f.c() to
      // f2.c().
      if( !((f.d() == 0) && (s.d() == 0) && (t.d() == 0) && (f2.d() == 1) && (f2.h() == 2)
          && (s.h() == 1) && (t.h() == 1)) ) {
        return false;
      }
      // now remove the last three elements ...
      yl.popLast();
      yl.popLast();
      yl.popLast();
      // ... and add one element ...
      yl.add(new fc(f.c(), f2.c(), 0, f2.i(), 2));
      g bendRight = f.e();
      g bendLeft = f2.c();

      // Only the first set flag of t, checked in the order b, d, f, i, adds a constraint.
      if (t.i().d(qe.b)){
        g.b(k.e, bendRight, bendLeft, 1);
      } else if (t.i().d(qe.d)){
        g.b(k.e, bendLeft, bendRight, 1);
      } else if (t.i().d(qe.f)){
        g.b(k.f, bendLeft, bendRight, 1);
      } else if (t.i().d(qe.i)){
        g.b(k.f, bendRight, bendLeft, 1);
      }
      return true;
    }

    _b(bc compactor){
      this.k = compactor;
    }
    
  }

  // 1000
  static class _k extends _f
  {
    private final bc j;

    @Override
    public boolean c( YList yl )
    {
      if( yl.size() < 4 ) {
        return false;
      }
      ListCell fourthLast = yl.lastCell();
      ListCell thirdLast = bc.b(fourthLast, yl);
      ListCell secondLast = bc.b(thirdLast, yl);
      ListCell first = bc.b(secondLast, yl);

      fc f = (fc)first.getInfo();
      fc s = (fc)secondLast.getInfo();
      fc t = (fc)thirdLast.getInfo();
      fc f2 = (fc)fourthLast.getInfo();
      // The pattern is d() 1, 0, 0, 0, with h() 2 on f and 1 on the middle two. f, s and t become
      // one segment from f.e() to t.c(), and f2 is put back after it.
      if( !( (f.d() == 1) && (s.d() == 0) && (t.d() == 0) && (f2.d() == 0) && (f.h() == 2)
          && (s.h() == 1) && (t.h() == 1)) ) {
        return false;
      }
      // now remove all four elements ...
      yl.popLast();
      yl.popLast();
      yl.popLast();
      yl.popLast();
      // ... and add two elements ...
      yl.add(new fc(f.e(), t.c(), 0, t.i(), 2));
      yl.add(f2);
      g bendRight = f.e();
      g bendLeft = f2.c();
      if (f.i().d(qe.b)){
        g.b(j.e, bendRight, bendLeft, 1);
      } else if (f.i().d(qe.d)){
        g.b(j.e, bendLeft, bendRight, 1);
      } else if (f.i().d(qe.f)){
        g.b(j.f, bendLeft, bendRight, 1);
      } else if (f.i().d(qe.i)){
        g.b(j.f, bendRight, bendLeft, 1);
      }
      return true; 
    }

    _k(bc compactor){
      this.j = compactor;
    }
    
  }

  // 1001
  static class _j extends _f
  {

    private _d h;

    private _e i;
    private final bc g;

    /**
     * Dispatches the 1001 pattern to one of the two 1001 rules depending on
     * the flags of the outer segments.
     */
    @Override
    public boolean c( YList yl )
    {
      // This needs six entries, although both delegates need only four.
      if( yl.size() < 6 ) {
        return false;
      }
      ListCell fourthLast = yl.lastCell();
      ListCell thirdLast = bc.b(fourthLast, yl);
      ListCell secondLast = bc.b(thirdLast, yl);
      ListCell first = bc.b(secondLast, yl);
      fc f = (fc)first.getInfo();
      fc s = (fc)secondLast.getInfo();
      fc t = (fc)thirdLast.getInfo();
      fc f2 = (fc)fourthLast.getInfo();
      if( !( (f.d() == 1) && (s.d() == 0) && (t.d() == 0) && (f2.d() == 1) && (f.h() == 2)
          && (s.h() == 1) && (t.h() == 1) && (f2.h() == 2)) ) {
        return false;
      }
      // f2.f() is checked first, so _e wins when both flags hold. With neither flag set the
      // pattern cannot be dispatched and this throws.
      if( f2.f() ) {
        return this.i.c(yl);
      }
      if( f.b() ) {
        return this.h.c(yl);
      }
      throw new RuntimeException(
          "Cannot dispatch 1001 rule in KanCompactor !");
    }

    public _j(bc compactor) {
      this.g = compactor;
      i = new _e(compactor);
      h = new _d(compactor);
    }
  }

  /**
   * Rule for the 1001 pattern, used by {@link _j}.
   */
  static class _d extends _f
  {
    private final bc c;

    @Override
    public boolean c( YList yl )
    {
      if( yl.size() < 4 ) {
        return false;
      }

      ListCell fourthLast = yl.lastCell();
      ListCell thirdLast = bc.b(fourthLast, yl);
      ListCell secondLast = bc.b(thirdLast, yl);
      ListCell first = bc.b(secondLast, yl);

      fc f = (fc)first.getInfo();
      fc s = (fc)secondLast.getInfo();
      fc t = (fc)thirdLast.getInfo();
      fc f2 = (fc)fourthLast.getInfo();
      if( !( (f.d() == 1) && (s.d() == 0) && (t.d() == 0) && (f2.d() == 1) && (f.h() == 2)
          && (s.h() == 1) && (t.h() == 1) && (f2.h() == 2)) ) {
        return false;
      }
      // now remove all four elements ...
      yl.popLast();
      yl.popLast();
      yl.popLast();
      yl.popLast();
      // ... and add two other elements to list ...
      yl.add(new fc(f.e(), t.c(), 0, t.i(), 2));
      yl.add(f2);

      g bendRight = f.e();
      g bendLeft = f2.c();
      if (t.i().d(qe.b)){
        g.b(c.e, bendLeft, bendRight, 1);
      } else if (t.i().d(qe.d)){
        g.b(c.e, bendRight, bendLeft, 1);
      } else if (t.i().d(qe.f)){
        g.b(c.f, bendRight, bendLeft, 1);
      } else if (t.i().d(qe.i)){
        g.b(c.f, bendLeft, bendRight, 1);
      }
      return true;
    }

    _d(bc compactor){
      this.c = compactor;
    }
    
  }

  /**
   * Rule for the 1001 pattern, used by {@link _j}.
   */
  static class _e extends _f
  {
    private final bc d;

    @Override
    public boolean c( YList yl )
    {
      if( yl.size() < 4 )
        return false;

      ListCell fourthLast = yl.lastCell();
      ListCell thirdLast = bc.b(fourthLast, yl);
      ListCell secondLast = bc.b(thirdLast, yl);
      ListCell first = bc.b(secondLast, yl);

      fc f = (fc)first.getInfo();
      fc s = (fc)secondLast.getInfo();
      fc t = (fc)thirdLast.getInfo();
      fc f2 = (fc)fourthLast.getInfo();
      if( !( (f.d() == 1) && (s.d() == 0) && (t.d() == 0) && (f2.d() == 1) && (f.h() == 2)
          && (s.h() == 1) && (t.h() == 1) && (f2.h() == 2)) ) {
        return false;
      }
  
      // now remove the last three elements ...
      yl.popLast();
      yl.popLast();
      yl.popLast();
      // ... and add one element ...
      yl.add(new fc(f.c(), f2.c(), 0, f2.i(), 2));

      g bendRight = f.e();
      g bendLeft = f2.c();
      if (t.i().d(qe.b)){
        g.b(d.e, bendRight, bendLeft, 1);
      } else if (t.i().d(qe.d)){
        g.b(d.e, bendLeft, bendRight, 1);
      } else if (t.i().d(qe.f)){
        g.b(d.f, bendLeft, bendRight, 1);
      } else if (t.i().d(qe.i)){
        g.b(d.f, bendRight, bendLeft, 1);
      }
      return true; 
    }

    _e(bc compactor){
      this.d = compactor;
    }
    
  }
  
  static class _c extends _f
  {
    private final bc b;

    @Override
    void b( _g m, YList members )
    {
      // m.g stays in the list and is passed the negated g() of m.e. The merged segment's cost is
      // the sum of g() of m.f and m.d.
      m.g.b(-m.e.g());
      double cost = m.f.g() + m.d.g();
      fc newSegment = new fc(m.d.e(), m.f.c(), 0, m.f.i(),
          2, cost);
      // m.c holds m.g. Its predecessor, holding m.f, takes the merged segment, and the two cells
      // before it, holding m.e and then m.d, are removed.
      ListCell searchedCell = bc.b(m.c, members);
      searchedCell.setInfo(newSegment);

      searchedCell = bc.b(searchedCell, members);
      members.removeCell(searchedCell);
      searchedCell = bc.b(searchedCell, members);
      members.removeCell(searchedCell);

      m.f.b = false;
      m.e.b = false;
      m.d.b = false;

      g coregularFront = m.d.e();
      g coregularTail = m.d.c();

      g perpandicularLeft = m.f.c();
      g perpandicularRight = m.e.c();

      if (m.d.i().d(qe.b)){
        g.b(b.e, perpandicularRight, coregularFront, 1);
        g.b(b.f, coregularTail, perpandicularLeft, 1);
        return;
      }
      if (m.d.i().d(qe.d)){
        g.b(b.e, coregularFront, perpandicularRight, 1);
        g.b(b.f, perpandicularLeft, coregularTail, 1);
        return;
      }
      if (m.d.i().d(qe.f)){
        g.b(b.f, coregularFront, perpandicularRight, 1);
        g.b(b.e, coregularTail, perpandicularLeft, 1);
        return;
      }
      if (m.d.i().d(qe.i)){
        g.b(b.f, perpandicularRight, coregularFront, 1);
        g.b(b.e, perpandicularLeft, coregularTail, 1);
      }
    }

    /**
     * @return true if the directions of a, b and c are 0, 0 and 1, respectively
     */
    @Override
    boolean b( fc a, fc b, fc c )
    {
      // a is the cell nearest the last one, so in path order c, b, a must read 1, 0, 0, the same
      // as f, s, t in c(YList).
      return (c.d() == 1) && (b.d() == 0) && (a.d() == 0);
    }

    /**
     * Rule for type <code>001: first.d() = 1, second.d() = 0, third.d() = 0</code>
     */
    @Override
    public boolean c( YList yl )
    {
      if( yl.size() < 4 ) {
        return false;
      }
      ListCell fourthLast = yl.lastCell();
      ListCell thirdLast = bc.b(fourthLast, yl);
      ListCell secondLast = bc.b(thirdLast, yl);
      ListCell first = bc.b(secondLast, yl);

      fc f = (fc)first.getInfo();
      fc s = (fc)secondLast.getInfo();
      fc t = (fc)thirdLast.getInfo();
      fc f2 = (fc)fourthLast.getInfo();
      // Unlike the simple rules, only d() is checked, not h().
      if( !( (f.d() == 1) && (s.d() == 0) && (t.d() == 0)) ) {
        return false;
      }
      // now remove all four elements ...
      yl.popLast();
      yl.popLast();
      yl.popLast();
      yl.popLast();
      // ... and add two other elements ...
      yl.add(new fc(f.e(), t.c(), 0, t.i(), 2));
      yl.add(f2);

      g bendRight = f.e();
      g bendLeft = f.c();
      g bendFront = t.c();
      g bendRear = s.c();
      if (f.i().d(qe.b)){
        g.b(b.e, bendRear, bendRight, 1);
        g.b(b.f, bendLeft, bendFront, 1);
      } else if (f.i().d(qe.d)){
        g.b(b.e, bendRight, bendRear, 1);
        g.b(b.f, bendFront, bendLeft, 1);
      } else if (f.i().d(qe.f)){
        g.b(b.f, bendRight, bendRear, 1);
        g.b(b.e, bendLeft, bendFront, 1);
      } else if (f.i().d(qe.i)){
        g.b(b.f, bendRear, bendRight, 1);
        g.b(b.e, bendFront, bendLeft, 1);
      }
      return true;
    }

    @Override
    public String toString() {
      return "001";
    }
    
    _c(bc compactor){
      this.b = compactor;
    }
  }
  
  static class _i extends _f
  {
    private final bc f;

    /**
     * Rule for type <code>100</code>.
     */
    @Override
    public boolean c( YList yl )
    {
      if( yl.size() < 4 ) {
        return false;
      }
      ListCell fourthLast = yl.lastCell();
      ListCell thirdLast = bc.b(fourthLast, yl);
      ListCell secondLast = bc.b(thirdLast, yl);
      ListCell first = bc.b(secondLast, yl);

      fc f = (fc)first.getInfo();
      fc s = (fc)secondLast.getInfo();
      fc t = (fc)thirdLast.getInfo();
      fc f2 = (fc)fourthLast.getInfo();
      // The cells are passed in reverse, so in path order f, s, t must read 0, 0, 1.
      if( !this.b(t, s, f) ) {
        return false;
      }
      // now remove all four elements ...
      yl.popLast();
      yl.popLast();
      yl.popLast();
      yl.popLast();
      // ... and add two elements ...
      yl.add(new fc(f.e(), t.c(), 0, t.i(), 2));
      yl.add(f2);

      g bendRight = f.e();
      g bendLeft = f.c();
      g bendFront = t.c();
      g bendRear = s.c();

      if (f.i().d(qe.b)){
        g.b(this.f.f, bendLeft, bendFront, 1);
        g.b(this.f.e, bendRear, bendRight, 1);
      } else if (f.i().d(qe.d)){
        g.b(this.f.f, bendFront, bendLeft, 1);
        g.b(this.f.e, bendRight, bendRear, 1);
      } else if (f.i().d(qe.f)){
        g.b(this.f.e, bendLeft, bendFront, 1);
        g.b(this.f.f, bendRight, bendRear, 1);
      } else if (f.i().d(qe.i)){
        g.b(this.f.e, bendFront, bendLeft, 1);
        g.b(this.f.f, bendRear, bendRight, 1);
      }
      return true;
    }

        /**
         * @param a 1 away from last element
         * @param b 2 away from last element
         * @param c 3 away from last element
         * @return true if the directions of a, b and c are 1, 0 and 0, respectively
         */
    @Override
    boolean b( fc a, fc b, fc c )
    {
      return (a.d() == 1) && (b.d() == 0) && (c.d() == 0);
    }

    @Override
    public String toString() {
      return "100";
    }

    _i(bc compactor){
      this.f = compactor;
    }
    
    @Override
    void b( _g m, YList members )
    {
      // Here m.g receives the positive g() of m.e, unlike in _c.
      m.g.b(m.e.g());
      // The cost is clamped at zero; for example, m.d at 1.0 and m.f at 3.0 give 0.0 rather than
      // -2.0.
      double minCost = Math.max(0.0, m.d.g() - m.f.g());
      fc newSegment = new fc(m.d.e(), m.f.c(), 0, m.f.i(),
          2, minCost);
      ListCell searchedCell = bc.b(m.c, members);
      searchedCell.setInfo(newSegment);

      searchedCell = bc.b(searchedCell, members);
      members.removeCell(searchedCell);
      searchedCell = bc.b(searchedCell, members);
      members.removeCell(searchedCell);

      m.f.b = false;
      m.e.b = false;
      m.d.b = false;
  
      g coregularFront = m.d.e();
      g coregularTail = m.d.c();
  
      g perpandicularRight = m.e.c();
      g perpandicularLeft = m.f.c();
  
      if (m.d.i().d(qe.b)){
        g.b(f.f, coregularTail, perpandicularLeft, 1);
        g.b(f.e, perpandicularRight, coregularFront, 1);
        return;
      }
      if (m.d.i().d(qe.d)){
        g.b(f.f, perpandicularLeft, coregularTail, 1);
        g.b(f.e, coregularFront, perpandicularRight, 1);
        return;
      }
      if (m.d.i().d(qe.f)){
        g.b(f.e, coregularTail, perpandicularLeft, 1);
        g.b(f.f, coregularFront, perpandicularRight, 1);
        return;
      }
      if (m.d.i().d(qe.i)){
        g.b(f.e, perpandicularLeft, coregularTail, 1);
        g.b(f.f, perpandicularRight, coregularFront, 1);
      }
      return;
    }
  }

  static class _h extends _f
  {

    private final bc e;
    /**
     * Rule for type <code>101</code>.
     */
    @Override
    public boolean c( YList yl )
    {
      if( yl.size() < 4 ) {
        return false;
      }
      ListCell fourthLast = yl.lastCell();
      ListCell thirdLast = bc.b(fourthLast, yl);
      ListCell secondLast = bc.b(thirdLast, yl);
      ListCell first = bc.b(secondLast, yl);

      fc f = (fc)first.getInfo();
      fc s = (fc)secondLast.getInfo();
      fc t = (fc)thirdLast.getInfo();
      fc f2 = (fc)fourthLast.getInfo();
      // f, s, t must read 1, 0, 1. Unlike in the other rules, the merged segment keeps direction
      // 1.
      if( !this.b(f, s, t) ) {
        return false;
      }
      // now remove all four elements ...
      yl.popLast();
      yl.popLast();
      yl.popLast();
      yl.popLast();
      // ... and add two elements ...
      yl.add(new fc(f.e(), t.c(), 1, t.i(), 2));
      yl.add(f2);

      g bendRight = f.e();
      g bendLeft = f.c();
      g bendFront = t.c();
      g bendRear = s.c();

      if (f.i().d(qe.b)){
        g.b(e.f, bendLeft, bendFront, 1);
        g.b(e.e, bendRear, bendRight, 1);
      } else if (f.i().d(qe.d)){
        g.b(e.f, bendFront, bendLeft, 1);
        g.b(e.e, bendRight, bendRear, 1);
      } else if (f.i().d(qe.f)){
        g.b(e.e, bendLeft, bendFront, 1);
        g.b(e.f, bendRight, bendRear, 1);
      } else if (f.i().d(qe.i)){
        g.b(e.e, bendFront, bendLeft, 1);
        g.b(e.f, bendRear, bendRight, 1);
      }
      return true;
    }

        /**
         * @param a 1 away from last element
         * @param b 2 away from last element
         * @param c 3 away from last element
         * @return true if the directions of a, b and c are 1, 0 and 1, respectively
         */
    @Override
    boolean b( fc a, fc b, fc c )
    {
      return (c.d() == 1) && (b.d() == 0) && (a.d() == 1);
    }

    @Override
    public String toString() {
      return "101";
    }

    _h(bc compactor){
      this.e = compactor;
    }
    
    @Override
    void b( _g m, YList members )
    {
      m.g.b(m.e.g());
      double minCost = m.f.g() + m.d.g();
      fc newSegment = new fc(m.d.e(), m.f.c(), 1, m.f.i(),
          2, minCost);

      ListCell searchedCell = bc.b(m.c, members);
      searchedCell.setInfo(newSegment);

      searchedCell = bc.b(searchedCell, members);
      members.removeCell(searchedCell);
      searchedCell = bc.b(searchedCell, members);
      members.removeCell(searchedCell);

      m.f.b = false;
      m.e.b = false;
      m.d.b = false;

      g coregularFront = m.d.e();
      g coregularTail = m.d.c();

      g perpandicularRight = m.e.c();
      g perpandicularLeft = m.f.c();

      if (m.d.i().d(qe.b)){
        g.b(e.f, coregularTail, perpandicularLeft, 1);
        g.b(e.e, perpandicularRight, coregularFront, 1);
        return;
      }
      if (m.d.i().d(qe.d)){
        g.b(e.f, perpandicularLeft, coregularTail, 1);
        g.b(e.e, coregularFront, perpandicularRight, 1);
        return;
      }
      if (m.d.i().d(qe.f)){
        g.b(e.e, coregularTail, perpandicularLeft, 1);
        g.b(e.f, coregularFront, perpandicularRight, 1);
        return;
      }
      if (m.d.i().d(qe.i)){
        g.b(e.e, perpandicularLeft, coregularTail, 1);
        g.b(e.f, perpandicularRight, coregularFront, 1);
      }
      return;
    }
  }
}
