/*
 * Adds a penalty to route extensions whose first segment at the source, or last segment at the
 * target, would be shorter than the required gap. onPrepare reads the penalty and the two gaps
 * from the context's requirements and decides whether the component is enabled. It also builds
 * leftRange, rightRange and bounds around the source node. computeCosts then sets applies once per
 * batch, and the base class calls computeCost for each extension, which may add the penalty once
 * for the source side and once for the target side. The two public ā callbacks add split target
 * intervals near the source and keep each path's bent flag current.
 */
package y.G.C.A;

import java.util.List;

/**
 * A cost model component that penalizes first and last segments
 * that are shorter than the required minimal segment length.
 */
class q extends r implements w, X {
  /**
   * Tolerance of one millionth, used by the ā(range, EPSILON) comparisons in computeCost and clip.
   */
  private final static double EPSILON = 1.0d * (1.0d / 1000000.0d);

  /**
   * Built in onPrepare from the source node's bounds, widened by gapLeft and the sourceDir
   * offsets; they stay null when the source check is not needed, and reset clears them.
   */
  private o leftRange;
  private o rightRange;
  private y.I.M bounds;
  private double penalty;
  private y.G.nA sourceDir;
  private y.G.nA targetDir;
  /**
   * Set in computeCosts for the whole batch, so computeCost skips the source-side checks per
   * extension when it is false.
   */
  private boolean applies;
  private double gapLeft;
  private double gapRight;
  /**
   * True only when penalty is positive and either a gap is positive or an end has a direction
   * other than nA.ă. For example, penalty 0 disables it whatever the gaps.
   */
  private boolean enabled;

  /**
   * Clears only geometry and directions; penalty, gaps and enabled are recomputed by each
   * onPrepare.
   */
  protected void reset() {
    super.reset();
    bounds = null;
    leftRange = null;
    rightRange = null;
    sourceDir = null;
    targetDir = null;
  }

  protected void onInstall(KA context) {
    super.onInstall(context);
    context.getPathSearch().Ă((X) this);
  }

  protected void onPrepare(KA context) {
    super.onPrepare(context);
    y.G.mA info = getGraph().getGraph();
    EdgeLayout edgeInfo = context.getCurrentPart();
    // An end that does not match gets nA.ă, which the enabled test and the gap conditions treat as
    // having no direction requirement.
    sourceDir = edgeInfo.sourceMatches() ? y.G.nA.Ă(info,(y.A.V)edgeInfo.getSourceNode().getData()) : y.G.nA.ă;
    targetDir = edgeInfo.targetMatches() ? y.G.nA.Ă(info, (y.A.V)edgeInfo.getTargetNode().getData()) : y.G.nA.ă;
    BA reqs = context.ď();

    penalty = reqs.ą().Ē();
    gapLeft = reqs.Ċ();
    gapRight = reqs.ă();
    enabled = penalty > 0
        && (gapRight > 0d
            || gapLeft > 0d
            || !y.G.nA.ă.equals(sourceDir)
            || !y.G.nA.ă.equals(targetDir));

    if (enabled && context.getCurrentPart().sourceMatches()) {
      if (gapLeft > 0 || !y.G.nA.ă.equals(sourceDir)) {
        y.I.M sourceRect = context.getCurrentPart().getSourceNode().getBounds();
        // Example: with ǁ() = 100, ƿ() = 40, gapLeft = 10 and zero sourceDir offsets, leftRange
        // spans 90 to 150; rightRange is built the same way from ǂ() and ǀ().
        leftRange = new o(
                sourceRect.ǁ() - gapLeft - sourceDir.ą,
                 sourceRect.ǁ() + sourceRect.ƿ() + gapLeft + sourceDir.Ą);

        rightRange = new o(
                 sourceRect.ǂ() - gapLeft - sourceDir.Ć,
                 sourceRect.ǂ() + sourceRect.ǀ() + gapLeft + sourceDir.Ă);

        bounds = new y.I.M(leftRange.getMin(), rightRange.getMin(), leftRange.ă(),
                 rightRange.ă());

      }
      // Passed to ā only for a matching source; onExit and onVisit pass it to Ă under the same
      // condition.
      context.getPathSearch().ā((w) this);
    }
  }

  protected void onExit(KA context) {
    super.onExit(context);
    if (enabled && context.getCurrentPart().sourceMatches()) {
      context.getPathSearch().Ă((w) this);
    }
  }

  protected void onEnter(KA context) {
    super.onEnter(context);
    context.getPathSearch().ā((X) this);
  }

  protected void onVisit(QA data) {
    super.onVisit(data);
    if (enabled && getContext().getCurrentPart().sourceMatches()) {
      getContext().getPathSearch().Ă((w) this);
    }
  }

  protected void onLeave(KA context) {
    super.onLeave(context);
    context.getPathSearch().Ă((X) this);
  }

  void computeCosts(a path, e edge, i[] ranges,
      pA[] ports, double[] costs, double[] baseCosts) {
    // When disabled, the base computeCosts is not called, so the costs array is not written for
    // this batch.
    if(!enabled) {
      accumulate("minimal first/last segment length penalty", 0, false);
      if(!flag) {
        return;
      }
    }
    // The gap and direction test mirrors the one under which onPrepare built the ranges and
    // bounds, so those are non-null whenever applies becomes true. Bent paths, linked sources and
    // enter intervals failing i.Ă(bounds, ...) get no source penalty.
    applies = getContext().getCurrentPart().sourceMatches()
        && (gapLeft > 0d
            || !y.G.nA.ă.equals(sourceDir))
        && path.getEnterInterval() != null
        && !isBlocked(true)
        && !path.isBent()
        && i.Ă(bounds, path.getEnterInterval());
    super.computeCosts(path, edge, ranges, ports, costs, baseCosts);
  }

  protected double computeCost(a path, e edge, i range,
      pA sourcePort, double baseCost) {
    double cost = 0.0d;
    check: {
      if (applies) {
        // Port kind Ē() = 1: penalty when Ă of leftRange (for a vertical range) or of rightRange
        // (otherwise) accepts the range's location.
        if (sourcePort.Ē() == 1) {
          if (!(range.isVertical() ? leftRange : rightRange).Ă(range.getLocation())) {
            break check;
          }
          cost = penalty;
          if (!flag) {
            break check;
          }
        }
        // Ē() = 2 swaps the two ranges and compares the whole extent using ā with EPSILON, instead
        // of a single location.
        if (sourcePort.Ē() == 2) {
          if (!range.getRange().ā(range.isVertical() ? rightRange : leftRange, EPSILON)) {
            break check;
          }
          cost = penalty;
          if (!flag) {
            break check;
          }
        }
        // Ē() = 3 tests the path's cell: a vertical enter interval checks Ą() and ć() against
        // leftRange, a horizontal one checks Ć() and Ĉ() against rightRange; both ends must pass.
        if (sourcePort.Ē() == 3 && path.getEnterInterval() != null) {
          e targetEdge = path.getCell();
          boolean bad = false;
          if (path.getEnterInterval().isVertical()) {
            bad = leftRange.Ă(targetEdge.Ą())
                && leftRange.Ă(targetEdge.ć());
            if(flag) {
            bad = rightRange.Ă(targetEdge.Ć())
                && rightRange.Ă(targetEdge.Ĉ());
            }
          } else {
            bad = rightRange.Ă(targetEdge.Ć())
                && rightRange.Ă(targetEdge.Ĉ());
          }
          if (bad) {
            cost = penalty;
          }
        }
      }
    }
    //second, check for penalty of the target range
    if (getContext().getCurrentPart().targetMatches()
        && (gapRight > 0d
            || !y.G.nA.ă.equals(targetDir))
        && getContext().Ă(edge)) {
      // The target penalty is added to any source penalty, so with penalty 5 an extension failing
      // both checks costs 10.
      if (!isBlocked(false) && isBeyond(path, sourcePort, range)) {
        cost += penalty;
      }
    }
    record("minimal first/last segment length penalty", cost, false);
    return cost;
  }

  /**
   * The threshold last is gapRight plus the targetDir offset picked by the exit direction: ā gives
   * Ă, Ă gives Ą, ă gives Ć, and any other direction gives ą.
   */
  private boolean isBeyond(a path, pA port, i range) {
    double last;
    y.G.YA targetPort = port.getExitDirection();
    last = gapRight;
    offset: {
      if (y.G.YA.ā.equals(targetPort)) {
        last += targetDir.Ă;
        if(!flag) {
          break offset;
        }
      }
      if (y.G.YA.Ă.equals(targetPort)) {
        last += targetDir.Ą;
        if(!flag) {
          break offset;
        }
      }
      if (y.G.YA.ă.equals(targetPort)) {
        last += targetDir.Ć;
        if(flag) {
        last += targetDir.ą;
        }
      } else {
        last += targetDir.ą;
      }
    }
    //skip the leading paths whose port has type 0
    pA curPort = port;
    // Walks back through getPrevious, taking getPreviousPassage as the port at each step, while
    // the port's Ē() is 0; the first earlier path with a non-zero port decides the result.
    a cur = path;
    while (true) {
      pA checkPort;
      skip: {
        if (cur != null) {
          checkPort = curPort;
          if (flag) {
            break skip;
          }
          if (checkPort != null && curPort.Ē() == 0) {
            curPort = cur.getPreviousPassage();
            cur = cur.getPrevious();
            if (!flag) {
              continue;
            }
          }
        }
        if (cur == null) {
          break;
        }
        checkPort = curPort;
      }
      if (checkPort != null) {
        switch (curPort.Ē()) {
          case 1:
          case 3: {
            e targetEdge = cur.getCell();
            o targetRange = range.isVertical() ? new o(
                targetEdge.Ą(), targetEdge.ć())
              : new o(
                targetEdge.Ć(), targetEdge.Ĉ());
            // Example: last = 12, ā(location) = 4 and ă() = 5 give 9 < 12, so this returns true
            // and computeCost adds the penalty.
            return targetRange.ā(range.getLocation()) + targetRange.ă() < last;
          }
          case 2: {
            i projRange = cur.getEnterInterval();
            return projRange.getRange().ā(range.getLocation()) + projRange.Ĉ() < last;
          }
          default:
            return true;
        }
      }
      break;
    }
    // Reached when the walk stops on a null port or runs out of paths. Only ā(location) is then
    // compared with last, on the path's cell or on the context's ē() when no path is left.
    e sourceEdge;
    if (cur != null) {
      sourceEdge = cur.getCell();
      if(flag) {
        sourceEdge = getContext().ē();
      }
    } else {
      sourceEdge = getContext().ē();
    }
    o sourceRange = range.isVertical() ? new o(
      sourceEdge.Ą(), sourceEdge.ć())
    : new o(
      sourceEdge.Ć(), sourceEdge.Ĉ());
    return sourceRange.ā(range.getLocation()) < last;
  }

  private boolean isBlocked(boolean source) {
    EdgeLayout edgeInfo = getContext().getCurrentPart();
    if ((source && edgeInfo.linkedToSource()) || (!source && edgeInfo.linkedToTarget())) {
      return true;
    }
    return false;
  }

  /**
   * Adds to sourceTargets the interval from i.Ă(prevRange, target) when the extension keeps the
   * enter direction and the crossing range accepts the target's location. It then adds the part of
   * target clipped against the range lying along it.
   */
  public void ā(a path, e edge,
      i target, List sourceTargets, KA context) {
    if (!enabled) {
      return;
    }
    boolean left = !target.isVertical();
    i prevRange = path.getEnterInterval();
    if (!path.isBent() && prevRange != null && (gapLeft > 0d || !y.G.nA.ă.equals(sourceDir))) {
      //first edge starting at source that arrives at correct port
      if (DA.ā(path, edge) == path.getEnterDirection()) {
        if ((left ? rightRange : leftRange).Ă(target.getLocation())) {
          if (!target.getRange().ā(prevRange.getRange())) {
            i check = null;
            check = i.Ă(prevRange, target);
            // A null combination ends the call, so the clipped part below is not added either.
            if (check == null) {
              return;
            }
            sourceTargets.add(check);
          }
        }
      }
      //add the clipped part of the target range
      if (prevRange.isVertical() == left) {
        o test = clip(target.getRange(),
            left ? leftRange : rightRange);
        if (test != null) {
          sourceTargets.add(new i(test.getMin(), test.getMax(),
              target.getLocation(), target.isVertical()));
        }
      }
    }
  }

  /**
   * Yields the part of a lying below or above b, or null unless a.ā(b, EPSILON) holds and a.ā(b)
   * does not. Example: a from 0 to 50 with b from 20 to 80 gives 0 to 20; a from 30 to 100 gives
   * 80 to 100.
   */
  private o clip(o a, o b) {
    o result = null;
    if (a.ā(b, EPSILON) && !a.ā(b)) {
      if (a.getMin() < b.getMin()) {
        result = new o(a.getMin(), b.getMin());
      } else {
        result = new o(b.getMax(), a.getMax());
      }
    }
    return result;
  }

  /**
   * Sets the bent flag from the predecessor. It is false without a predecessor or its enter
   * interval, and true when the predecessor is bent, the enter directions differ, Ă of the
   * intervals fails, or the predecessor's passage has bends. Once a path is bent, every later path
   * is bent; onBehalfOf 0 leaves the flag unchanged.
   */
  public void ā(a path, KA context, byte onBehalfOf) {
    if (onBehalfOf != 0) {
      a nextPath = path.getPrevious();
      if (nextPath == null || nextPath.getEnterInterval() == null) {
        path.setBent(false);
        if(!flag) {
        return;
        }
      }
      if (nextPath.isBent()) {
        path.setBent(true);
        if(!flag) {
        return;
        }
      }
      if (nextPath.getEnterDirection() != path.getEnterDirection()
          || !nextPath.getEnterInterval().Ă(path.getEnterInterval())
          || (nextPath.getPreviousPassage() != null
              && nextPath.getPreviousPassage().getBendCount() > 0)) {
        path.setBent(true);
        if(!flag) {
        return;
        }
      }
      path.setBent(false);
    }
  }
}
