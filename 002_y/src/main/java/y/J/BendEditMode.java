/*
 * Lets the user drag one segment of an edge path. begin() records the press as anchorPoint,
 * normalises the path with simplifyBends and fills segments with pairs of ends, either bends or
 * PortEndpoint wrappers, inserting bends where a segment needs them. č() then moves every pair by
 * the pointer's offset through moveHandles. That offset is snapped by the SnapManager helper or,
 * without it, checked by PointSolver against port constraints and the bounds box. Ă() applies the
 * final offset, tidies the path with cleanBends and removes the listeners, while abort() drops the
 * drag instead. The static path helpers also work on a layout outside a drag.
 */
package y.J;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A press, drags and a release arrive through begin, č and Ă; ď forwards to Ă. update() ends a
 * running drag at the last pointer position when the view's Graph2D property changes.
 */
public class BendEditMode extends hB
{
  /**
   * Layout of the dragged edge. begin sets it only once segments is non-empty, and abort and Ă
   * reset it to null, so the edge listener and the final cleanup see it only during a drag.
   */
  private y_2 activeLayout;
  
  private static final double MIN_SEGMENT_LENGTH = 3.0D;
  /**
   * When true, the bends created or used for the drag are selected in begin.
   */
  private boolean selectNewBends = true;
  /**
   * When true, pressing on a segment with no bend nearby inserts new bends even if ā(đ) is false.
   * When false, the first and last segments drag their end port along instead.
   */
  private boolean allowFreeBends = true;
  
  /**
   * Pairs of ends that move together. applyOffset shifts every pair by the same offset from
   * anchorPoint. The list is filled in begin and emptied at the end of each drag.
   */
  private List segments = new ArrayList(3);
  
  /**
   * Created lazily by getHelper. begin configures it, moveHandles asks it to snap, and Ă and abort
   * reset it.
   */
  private SnapManager helper;
  private boolean clearSelectedEdges = true;
  private boolean clearSelectedNodes = true;
  
  /**
   * When false, moveHandles uses PointSolver instead of the helper.
   */
  private boolean useHelper = true;
  
  /**
   * Pointer position at begin; every drag offset is measured from it.
   */
  private y.I.O anchorPoint;
  /**
   * Box that the dragged position is clamped into. It starts unbounded and clampToRealizer narrows
   * it so that attached ports stay within their node's extent.
   */
  private Bounds bounds = new Bounds();
  
  /**
   * When true, Ă calls trimBends after cleanBends.
   */
  private boolean removeUnnecessaryBends;
  
  /**
   * Last pointer position, reused by update().
   */
  private double lastX;
  private double lastY;
  
  /**
   * Registered in begin to abort the drag. It is removed in ċ, or dropped when the graph property
   * changes.
   */
  private y.A.Z edgeListener;
  private PropertyChangeListener graphPropertyListener;
  /**
   * Bit mask tested against MouseEvent.getModifiers(). While an event carries any of these bits,
   * the helper's snapping is bypassed during the drag.
   */
  private int activationModifiers;
  
  public BendEditMode()
  {
    this.activationModifiers = 2;
    
    // Fires for the view's "Graph2D" property, which begin registers. The edge listener is
    // detached from the old value, so the next begin adds a fresh one, and update() then ends a
    // running drag at its last position.
    this.graphPropertyListener = new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent ev)
      {
        if ((BendEditMode.this.edgeListener != null) && ((ev.getOldValue() instanceof gA)))
        {
          ((gA)ev.getOldValue()).Ă(BendEditMode.this.edgeListener);
          BendEditMode.this.edgeListener = null;
        }
        BendEditMode.this.update();
      }
    };
  }
  
  public boolean isRemoveUnnecessaryBends()
  {
    return this.removeUnnecessaryBends;
  }
  
  public void setRemoveUnnecessaryBends(boolean removeUnnecessaryBends)
  {
    this.removeUnnecessaryBends = removeUnnecessaryBends;
  }
  
  public boolean isClearSelectedEdges()
  {
    return this.clearSelectedEdges;
  }
  
  public void setClearSelectedEdges(boolean clearSelectedEdges)
  {
    this.clearSelectedEdges = clearSelectedEdges;
  }
  
  public boolean isClearSelectedNodes()
  {
    return this.clearSelectedNodes;
  }
  
  public void setClearSelectedNodes(boolean clearSelectedNodes)
  {
    this.clearSelectedNodes = clearSelectedNodes;
  }
  
  public int getActivationModifiers()
  {
    return this.activationModifiers;
  }
  
  public void setActivationModifiers(int activationModifiers)
  {
    this.activationModifiers = activationModifiers;
  }
  
  protected boolean isActivationEvent(MouseEvent event)
  {
    // One shared bit is enough. A null event, or a mask of 0, yields false, so snapping stays on.
    return (event != null) && ((event.getModifiers() & getActivationModifiers()) != 0);
  }
  
  public SnapManager getHelper()
  {
    // Lazy: after setHelper(null) the next call builds a fresh helper with createHelper.
    if (this.helper == null) {
      this.helper = createHelper();
    }
    return this.helper;
  }
  
  public void setHelper(SnapManager helper)
  {
    // The replaced helper is reset so that it keeps no state from a running drag.
    if (this.helper != null) {
      this.helper.reset();
    }
    this.helper = helper;
  }
  
  public boolean isUseHelper()
  {
    return this.useHelper;
  }
  
  public void setUseHelper(boolean b)
  {
    this.useHelper = b;
  }
  
  protected SnapManager createHelper()
  {
    // Only segment snapping and bend alignment are switched on; node, extra, free-bend and custom
    // snapping are off.
    SnapManager h = new SnapManager(this.Ď);
    h.setNodeAlignment(false);
    h.setSegmentSnapping(true);
    h.setExtraSnapping(false);
    h.setBendAlignment(true);
    h.setFreeBendSnapping(false);
    h.setCustomSnapping(false);
    return h;
  }
  
  public boolean isAllowFreeBends()
  {
    return this.allowFreeBends;
  }
  
  public void setAllowFreeBends(boolean allowFreeBends)
  {
    this.allowFreeBends = allowFreeBends;
  }
  
  public boolean isSelectNewBends()
  {
    return this.selectNewBends;
  }
  
  public void setSelectNewBends(boolean selectNewBends)
  {
    this.selectNewBends = selectNewBends;
  }
  
  /**
   * Starts a drag at (px, py). A hit bend goes to addBendOnEdge, otherwise a hit edge goes to
   * addBendsAt. If neither yields a pair, the mode ends at once through ċ(). Otherwise the helper
   * receives the moving bends and node ends plus one constraint per port end, the listeners are
   * registered and Ć(true) is called.
   */
  public void begin(double px, double py)
  {
    this.lastX = px;
    this.lastY = py;
    // anchorPoint must be set before the constraints built below run, because they measure offsets
    // from it.
    this.anchorPoint = new y.I.O(px, py);
    
    LC hitInfo = Č(px, py);
    this.activeLayout = null;
    QB bend = hitInfo.firstBend();
    
    if ((isUseHelper()) && (getHelper() != null))
    {
      getHelper().setView(this.Ď);
    }
    // Pairs from an earlier drag are dropped, since the add methods only append.
    this.segments.clear();
    
    if (this.clearSelectedEdges)
    {
      KA c = ē().Ŗ();
      while (c.ă())
      {
        c.Č().setSelected(false);
        c.Ă();
      }
    }
    if (this.clearSelectedNodes)
    {
      y.A.F nodes = ē().ř();
      while (nodes.ă())
      {
        ē().ā(nodes.ĉ(), false);
        nodes.Ă();
      }
    }
    // A new unbounded box for each drag. clampToRealizer only narrows it, so limits from an
    // earlier drag would otherwise remain.
    this.bounds = new Bounds();
    
    // Stays null when nothing was hit, and segments then stays empty.
    y_2 lh = null;
    
    if (bend != null)
    {
      ē().ā(new y.A.A_2(bend.getEdge()).ƕ());
      
      addBendOnEdge(this.bounds, lh = ē().ę(bend.getEdge()), bend, this.segments);
    }
    else
    {
      y.A.J e = hitInfo.firstEdge();
      if (e != null)
      {
        ē().ā(new y.A.A_2(e).ƕ());
        
        addBendsAt(this.bounds, lh = ē().ę(e), px, py, this.segments);
      }
    }
    // Empty when nothing was hit or the add methods produced no pair, for example when
    // addInitialBends finds the source and target points equal.
    if (this.segments.isEmpty())
    {
      this.activeLayout = null;
      ċ();
      
      return;
    }
    this.activeLayout = lh;
    if ((getHelper() != null) && (isUseHelper()))
    {
      getHelper().setView(this.Ď);
      
      Set movingNodes = new HashSet();
      
      Set movingBends = new HashSet();
      // Ends are sorted by type so the helper gets the moving bends and node ends apart; both ends
      // of each pair are checked.
      for (Iterator it = this.segments.iterator(); it.hasNext();)
      {
        SnapManager.M s = (SnapManager.M)it.next();
        if ((s.getSecond() instanceof SnapManager.J)) {
          movingBends.add(s.getSecond());
        } else if ((s.getSecond() instanceof SnapManager.D_2)) {
          movingNodes.add(s.getSecond());
        }
        if ((s.getFirst() instanceof SnapManager.J)) {
          movingBends.add(s.getFirst());
        } else if ((s.getFirst() instanceof SnapManager.D_2)) {
          movingNodes.add(s.getFirst());
        }
      }
      getHelper().begin(this.anchorPoint, Collections.EMPTY_SET, movingBends, movingNodes, y.E.I.ā((Object)null));
      
      // without a port constraint the handle is only kept inside the bounds
      boolean needSetPoint = true;
      // Each pair is registered with the helper. Port ends that hold an fA add an endpoint
      // constraint for the pair's axis from getDirection.
      for (Iterator it = this.segments.iterator(); it.hasNext();)
      {
        SnapManager.M s = (SnapManager.M)it.next();
        getHelper().ā(s);
        byte direction = getDirection(s);
        if ((s.getFirst() instanceof PortEndpoint))
        {
          PortEndpoint bp = (PortEndpoint)s.getFirst();
          if (bp.hasPort())
          {
            getHelper().addItem(createEndpointConstraint(bp, direction));
            needSetPoint = false;
          }
        }
        if ((s.getSecond() instanceof PortEndpoint))
        {
          PortEndpoint bp = (PortEndpoint)s.getSecond();
          if (bp.hasPort())
          {
            getHelper().addItem(createEndpointConstraint(bp, direction));
            needSetPoint = false;
          }
        }
      }
      if (needSetPoint) {
        // Bits 1 and 2 report that x or y was clamped and are ORed into the incoming mask. For
        // example, with maxX 200 a point at (230, 50) becomes (200, 50) and bit 1 is set.
        getHelper().addItem(new UB(Double.MAX_VALUE)
        {
          public byte ā(y.I.O object, Point2D.Double point, byte mask)
          {
            double origX = point.x;
            double origY = point.y;
            BendEditMode.this.bounds.clamp(point);
            return (byte)((origX != point.x ? 1 : 0) | (origY != point.y ? 2 : 0) | mask);
          }
          
          public boolean ā(y.I.O object, y.I.O object1, byte mask)
          {
            return false;
          }
        });
      }
    }
    if (this.edgeListener == null)
    {
      // Events of type 5 whose data is the edited edge abort the drag.
      this.edgeListener = new y.A.Z()
      {
        public void ā(y.A.C_2 ee)
        {
          if ((ee.getType() == 5) && 
            (ee.getData().equals(BendEditMode.this.activeLayout.getEdge()))) {
            BendEditMode.this.abort();
          }
        }
      };
      // Added only when no listener is present, so a second begin does not register a duplicate.
      ē().ā(this.edgeListener);
    }
    // Removed again in ċ.
    this.Ď.addPropertyChangeListener("Graph2D", this.graphPropertyListener);
    
    Ć(true);
  }
  
  public void update()
  {
    // Finishing through Ă ends the drag at the last known pointer position.
    if (isEditing()) {
      Ă(this.lastX, this.lastY);
    }
  }
  
  /**
   * Ends the drag without a final offset, cleanBends or trimBends. Bends already created in begin
   * stay in the path.
   */
  private void abort()
  {
    if ((getHelper() != null) && (isUseHelper())) {
      getHelper().reset();
    }
    Ć(false);
    this.activeLayout = null;
    this.segments.clear();
    ċ();
  }
  
  /**
   * Removes both listeners before the inherited cleanup. It runs at the end of every drag, and
   * also when begin finds nothing to move.
   */
  public void ċ()
  {
    if (this.edgeListener != null)
    {
      ē().Ă(this.edgeListener);
      this.edgeListener = null;
    }
    this.Ď.removePropertyChangeListener("Graph2D", this.graphPropertyListener);
    super.ċ();
  }
  
  /**
   * Builds a constraint that turns the pointer's offset from anchorPoint into the model's port
   * point via pointFor. For direction 0 only y is replaced and for 1 only x, with the anchor plus
   * the port's change, or the anchor itself when that change points against the drag. Other
   * directions leave the point as it is. Bits 1 and 2 of the result mark the axes where the offset
   * and pointFor's result differ.
   */
  private UB createEndpointConstraint(final PortEndpoint bp, final byte direction)
  {
    return new UB(Double.MAX_VALUE)
    {
      public boolean ā(y.I.O object, y.I.O object1, byte mask)
      {
        return false;
      }
      
      public byte ā(y.I.O object, Point2D.Double point, byte mask)
      {
        double px = point.x;
        double py = point.y;
        double dx = px - BendEditMode.this.anchorPoint.ā;
        double dy = py - BendEditMode.this.anchorPoint.Ą;
        y.I.O pointForMP = bp.pointFor(dx, dy);
        // Used only for compute, whose sign test follows the drag from the anchor to (px, py).
        BendEditMode.PointSolver psolver = new BendEditMode.PointSolver(BendEditMode.this.anchorPoint, px, py);
        y.I.O targetPoint = bp.getLocation();
        switch (direction)
        {
        case 0: 
          point.setLocation(px, psolver.yAxis.compute(pointForMP.Ă() - targetPoint.Ă()));
          break;
        case 1: 
          point.setLocation(psolver.xAxis.compute(pointForMP.ā() - targetPoint.ā()), py);
          break;
        default: 
          break;
        }
        if (dx != pointForMP.ā())
        {
          if (dy != pointForMP.Ă()) {
            return 3;
          }
          return 1;
        }
        if (dy != pointForMP.Ă()) {
          return 2;
        }
        return 0;
      }
    };
  }
  
  protected y_2 getActiveLayout()
  {
    return this.activeLayout;
  }
  
  /**
   * Prepares a drag that starts on a bend, with the press position taken from đ through Ď. After
   * the path is normalised, the bend nearest the press is used if it lies within 10. Otherwise the
   * hit segment gets two coinciding bends, and the first becomes the handle. If neither applies,
   * the passed bend is kept. The handle is paired with each neighbour, or with the source or
   * target port at the ends, whose node then narrows bounds. Returns the handle.
   */
  protected QB addBendOnEdge(Bounds bounds, y_2 layout, QB bend, Collection segments)
  {
    double cpX = this.Ď.Ą(đ.getX());
    double cpY = this.Ď.ă(đ.getY());
    int seg = -1;
    
    // The path alternates orientation after simplifyBends, so this one result fixes the
    // orientation of every segment.
    boolean horizontal = simplifyBends(layout);
    
    // a bend close to the press location is reused, otherwise the hit segment gets a new pair of bends
    QB minBend = layout.firstBend();
    double minDist = Double.MAX_VALUE;
    for (int i = 0; i < layout.bendCount(); i++)
    {
      QB b = layout.getBend(i);
      double d = y.I.O.ā(cpX, cpY, b.getX(), b.getY());
      if (d < minDist)
      {
        minDist = d;
        minBend = b;
      }
    }
    // For example, a bend 6 away from the press is reused and one 12 away is not.
    if (minDist < 10.0D) {
      bend = minBend;
    } else {
      seg = layout.containsSeg(cpX, cpY);
    }
    
    // seg stays -1 when a bend was reused, so no bends are added; a segment index of 0 adds none
    // either.
    if (seg > 0)
    {
      // The hit lies past the last bend, so both new bends coincide with the target point. Below,
      // both start on bend seg's location. Either way the path shape is unchanged until the drag
      // moves the handle.
      if (seg > layout.bendCount() - 1)
      {
        y.I.O p = pointAt(layout, layout.bendCount() + 1);
        bend = layout.appendBend(p.ā(), p.Ă());
        layout.appendBend(layout.lastBend().getX(), layout.lastBend().getY());
      }
      else
      {
        QB b = layout.getBend(seg);
        
        bend = layout.createBend(b.getX(), b.getY(), b, 1);
        layout.createBend(b.getX(), b.getY(), b, 1);
      }
    }
    if ((bend != null) && (this.selectNewBends)) {
      bend.setSelected(true);
    }
    // Example with horizontal true: a handle at index 2 gives horizontalThis false, so the
    // neighbour above gets flag 2 and the one below gets flag 1. At index 1 the flags swap.
    if (bend != null)
    {
      int index = indexOfBend(layout, bend);
      boolean hasAbove = index > 0;
      boolean hasBelow = index < layout.bendCount() - 1;
      
      boolean horizontalThis = horizontal == (index % 2 == 1);
      boolean horizontalOther = !horizontalThis;
      SnapManager.J bendEnd = new SnapManager.J(bend, new y.I.O(bend.getX(), bend.getY()), (byte)3);
      if (hasAbove)
      {
        QB above = layout.getBend(index - 1);
        SnapManager.J aboveEnd = new SnapManager.J(above, new y.I.O(above.getX(), above.getY()), horizontalThis ? (byte)1 : (byte)2);
        segments.add(new SnapManager.M(bendEnd, aboveEnd));
      }
      else
      {
        PortEndpoint srcPort = new PortEndpoint(fA.getSourcePort(layout), layout.getSourcePort(), pointAt(layout, 0), horizontalThis ? (byte)1 : (byte)2);
        // clampY and clampX are opposite, so exactly one axis is limited by the source node.
        clampToRealizer(bounds, cpX, cpY, layout.getSourceRealizer(), layout.getSourcePort(), !horizontalThis, horizontalThis);
        segments.add(new SnapManager.M(bendEnd, srcPort));
      }
      if (hasBelow)
      {
        QB below = layout.getBend(index + 1);
        SnapManager.J belowEnd = new SnapManager.J(below, new y.I.O(below.getX(), below.getY()), horizontalOther ? (byte)1 : (byte)2);
        segments.add(new SnapManager.M(bendEnd, belowEnd));
      }
      else
      {
        PortEndpoint tgtPort = new PortEndpoint(fA.getTargetPort(layout), layout.getTargetPort(), pointAt(layout, layout.bendCount() + 1), horizontalOther ? (byte)1 : (byte)2);
        clampToRealizer(bounds, cpX, cpY, layout.getTargetRealizer(), layout.getTargetPort(), !horizontalOther, horizontalOther);
        segments.add(new SnapManager.M(bendEnd, tgtPort));
      }
    }
    ē().Ř();
    return bend;
  }
  
  /**
   * Prepares a drag that starts on an edge away from any bend; a path with no bends goes to
   * addInitialBends. Otherwise idx from containsSeg picks the case. New bend pairs are placed at
   * the press when free bends are allowed or ā(đ) holds. Otherwise an existing bend pair is used
   * when idx is above 1, or else the first or last segment together with its port. With
   * selectNewBends, all bends involved are selected.
   */
  protected void addBendsAt(Bounds bounds, y_2 layout, double cpX, double cpY, Collection segments)
  {
    boolean horizontal = simplifyBends(layout);
    
    if (layout.bendCount() == 0)
    {
      addInitialBends(bounds, layout, cpX, cpY, segments, horizontal);
      return;
    }
    int idx = layout.containsSeg(cpX, cpY);
    // A result below 1 is treated as 1, so the idx >= 1 test below always holds.
    idx = Math.max(1, idx);
    
    double snapX = Ă(cpX);
    double snapY = ā(cpY);
    
    // Orientation alternates along the path, so comparing horizontal with the parity of idx gives
    // the hit segment's axis.
    boolean horizontalBelow = horizontal == (idx % 2 == 0);
    byte direction = horizontalBelow ? (byte)1 : (byte)2;
    QB handleBend = null;
    QB newBend2 = null;
    QB newBend3 = null;
    if (idx >= 1)
    {
      if (idx > layout.bendCount())
      {
        if ((this.allowFreeBends) || (ā(đ)))
        {
          // Any index above bendCount() yields the target point, so p is the target.
          y.I.O p = pointAt(layout, layout.bendCount() + 2);
          if (horizontalBelow)
          {
            handleBend = layout.appendBend(p.ā, snapY);
            direction = 3;
            newBend2 = layout.appendBend(p.ā, snapY);
          }
          else
          {
            handleBend = layout.appendBend(snapX, p.Ą);
            direction = 3;
            newBend2 = layout.appendBend(snapX, p.Ą);
          }
          // The bend before the handle becomes the handle's partner on the other side.
          newBend3 = layout.getBend(indexOfBend(layout, handleBend) - 1);
        }
        else
        {
          // the last segment moves together with the target port
          SnapManager.J lastEnd = new SnapManager.J(layout.lastBend(), pointAt(layout, layout.bendCount()), horizontalBelow ? (byte)1 : (byte)2);
          PortEndpoint tgtPort = new PortEndpoint(fA.getTargetPort(layout), layout.getTargetPort(), pointAt(layout, layout.bendCount() + 1), horizontalBelow ? (byte)1 : (byte)2);
          clampToRealizer(bounds, snapX, snapY, layout.getTargetRealizer(), layout.getTargetPort(), !horizontalBelow, horizontalBelow);
          segments.add(new SnapManager.M(lastEnd, tgtPort));
        }
      }
      else
      {
        // below is the bend at idx - 1, which is pointAt(layout, idx), the point where the hit
        // segment starts.
        QB below = layout.getBend(idx - 1);
        
        if ((ā(đ)) || ((idx == 1) && (this.allowFreeBends)))
        {
          y.I.O p = pointAt(layout, idx);
          // At idx 1 the creation order is swapped, with newBend2 created before the handle, and
          // the handle's other partner is below itself.
          if (idx == 1)
          {
            if (horizontalBelow)
            {
              newBend2 = layout.createBend(p.ā, snapY, below, 1);
              direction = 3;
              handleBend = layout.createBend(p.ā, snapY, below, 1);
            }
            else
            {
              newBend2 = layout.createBend(snapX, p.Ą, below, 1);
              direction = 3;
              handleBend = layout.createBend(snapX, p.Ą, below, 1);
            }
            newBend3 = below;
          }
          else
          {
            if (horizontalBelow)
            {
              handleBend = layout.createBend(p.ā, snapY, below, 1);
              direction = 3;
              newBend2 = layout.createBend(p.ā, snapY, below, 1);
            }
            else
            {
              handleBend = layout.createBend(snapX, p.Ą, below, 1);
              direction = 3;
              newBend2 = layout.createBend(snapX, p.Ą, below, 1);
            }
            newBend3 = layout.getBend(indexOfBend(layout, handleBend) - 1);
          }
        }
        else if (idx > 1)
        {
          handleBend = below;
          newBend3 = layout.getBend(idx - 2);
        }
        else
        {
          // the first segment moves together with the source port
          SnapManager.J firstEnd = new SnapManager.J(layout.firstBend(), pointAt(layout, 1), horizontalBelow ? (byte)1 : (byte)2);
          clampToRealizer(bounds, snapX, snapY, layout.getSourceRealizer(), layout.getSourcePort(), !horizontalBelow, horizontalBelow);
          PortEndpoint srcPort = new PortEndpoint(fA.getSourcePort(layout), layout.getSourcePort(), pointAt(layout, 0), horizontalBelow ? (byte)1 : (byte)2);
          segments.add(new SnapManager.M(firstEnd, srcPort));
        }
      }
    }
    // newBend3 gets the flag matching the hit segment's axis and newBend2 the other one; for
    // example, horizontalBelow true gives 1 and 2.
    if (handleBend != null)
    {
      SnapManager.J handleEnd = new SnapManager.J(handleBend, new y.I.O(handleBend.getX(), handleBend.getY()), direction);
      if (newBend3 != null)
      {
        SnapManager.M addedSegment = new SnapManager.M(handleEnd, new SnapManager.J(newBend3, new y.I.O(newBend3.getX(), newBend3.getY()), horizontalBelow ? (byte)1 : (byte)2));
        segments.add(addedSegment);
      }
      if (newBend2 != null)
      {
        SnapManager.M addedSegment = new SnapManager.M(handleEnd, new SnapManager.J(newBend2, new y.I.O(newBend2.getX(), newBend2.getY()), horizontalBelow ? (byte)2 : (byte)1));
        segments.add(addedSegment);
      }
    }
    // collectBends reads both ends of all pairs, so existing bends used as handles are selected as
    // well.
    if ((this.selectNewBends) && (!segments.isEmpty())) {
      for (Iterator nxt = collectBends(segments).iterator(); nxt.hasNext();)
      {
        QB b = (QB)nxt.next();
        b.setSelected(true);
      }
    }
    ē().Ř();
  }
  
  /**
   * Handles a path with no bends. With free bends or ā(đ), four bends are appended that detour the
   * edge through the press point, and the two middle ones form the moving pair. Otherwise the
   * straight edge moves as a whole with both ports, clamped by both nodes on one axis. If the
   * source and target points are equal, nothing is added.
   */
  private void addInitialBends(Bounds bounds, y_2 layout, double cpX, double cpY, Collection segments, boolean horizontal)
  {
    y.I.O p1 = pointAt(layout, 0);
    y.I.O p2 = pointAt(layout, 1);
    double lastDX = p1.ā - p2.ā;
    double lastDY = p1.Ą - p2.Ą;
    
    if ((this.allowFreeBends) || (ā(đ)))
    {
      QB newBend1;
      QB newBend2;
      if (Math.abs(lastDX) > Math.abs(lastDY))
      {
        // Example: source (0, 0), target (100, 0) and press (50, 30) give x1 25 and x2 75, so the
        // bends are (25, 0), (25, 30), (75, 30), (75, 0). The middle leg passes through the press
        // point.
        double x1 = (p1.ā + cpX) * 0.5D;
        double x2 = (p2.ā + cpX) * 0.5D;
        
        layout.appendBend(x1, p1.Ą);
        newBend1 = layout.appendBend(x1, cpY);
        newBend2 = layout.appendBend(x2, cpY);
        layout.appendBend(x2, p2.Ą);
      }
      else
      {
        double y1 = (p1.Ą + cpY) * 0.5D;
        double y2 = (p2.Ą + cpY) * 0.5D;
        
        layout.appendBend(p1.ā, y1);
        newBend1 = layout.appendBend(cpX, y1);
        newBend2 = layout.appendBend(cpX, y2);
        layout.appendBend(p2.ā, y2);
      }
      SnapManager.M s = new SnapManager.M(
        new SnapManager.J(newBend1, new y.I.O(newBend1.getX(), newBend1.getY()), horizontal ? (byte)2 : (byte)1), new SnapManager.J(newBend2, new y.I.O(newBend2.getX(), newBend2.getY()), horizontal ? (byte)2 : (byte)1));
      segments.add(s);
      if (this.selectNewBends)
      {
        newBend1.setSelected(true);
        newBend2.setSelected(true);
      }
      ē().Ř();
    }
    else if (lastDX != 0.0D)
    {
      // lastDX is not zero here, so only y is clamped against both nodes and both port ends get
      // flag 2.
      clampToRealizer(bounds, cpX, cpY, layout.getSourceRealizer(), layout.getSourcePort(), true, false);
      
      clampToRealizer(bounds, cpX, cpY, layout.getTargetRealizer(), layout.getTargetPort(), true, false);
      
      PortEndpoint srcPort = new PortEndpoint(fA.getSourcePort(layout), layout.getSourcePort(), pointAt(layout, 0), (byte)2);
      
      PortEndpoint tgtPort = new PortEndpoint(fA.getTargetPort(layout), layout.getTargetPort(), pointAt(layout, 1), (byte)2);
      
      SnapManager.M s = new SnapManager.M(srcPort, tgtPort);
      segments.add(s);
    }
    else if (lastDY != 0.0D)
    {
      // Vertical straight edge: only x is clamped and both port ends get flag 1.
      clampToRealizer(bounds, cpX, cpY, layout.getSourceRealizer(), layout.getSourcePort(), false, true);
      
      clampToRealizer(bounds, cpX, cpY, layout.getTargetRealizer(), layout.getTargetPort(), false, true);
      
      PortEndpoint srcPort = new PortEndpoint(fA.getSourcePort(layout), layout.getSourcePort(), pointAt(layout, 0), (byte)1);
      
      PortEndpoint tgtPort = new PortEndpoint(fA.getTargetPort(layout), layout.getTargetPort(), pointAt(layout, 1), (byte)1);
      
      SnapManager.M s = new SnapManager.M(srcPort, tgtPort);
      segments.add(s);
    }
  }
  
  /**
   * Narrows b so that moving the press by the drag offset keeps the port within the node's span on
   * each clamped axis; the max and min against the current limits mean limits only shrink.
   * Example: node y 100, height 40, port y 120 and press y 150 give offset 30 and a y range of 130
   * to 170, so a drag to 130 puts the port at the node's top.
   */
  private void clampToRealizer(Bounds b, double cpX, double cpY, LA realizer, Port node, boolean clampY, boolean clampX)
  {
    if (clampY)
    {
      double offsetY = cpY - node.getY(realizer);
      b.setMinY(Math.max(b.getMinY(), realizer.getY() + offsetY));
      b.setMaxY(Math.min(b.getMaxY(), realizer.getY() + realizer.getHeight() + offsetY));
    }
    if (clampX)
    {
      double offsetX = cpX - node.getX(realizer);
      b.setMinX(Math.max(b.getMinX(), realizer.getX() + offsetX));
      b.setMaxX(Math.min(b.getMaxX(), realizer.getX() + realizer.getWidth() + offsetX));
    }
  }
  
  /**
   * A set, so a bend shared by two pairs, such as the handle, appears once; the iteration order is
   * unspecified.
   */
  private Collection collectBends(Collection segments)
  {
    HashSet movingBends = new HashSet();
    for (Iterator it = segments.iterator(); it.hasNext();)
    {
      SnapManager.M s = (SnapManager.M)it.next();
      if ((s.getSecond() instanceof SnapManager.J)) {
        movingBends.add(((SnapManager.J)s.getSecond()).getBend());
      }
      if ((s.getFirst() instanceof SnapManager.J)) {
        movingBends.add(((SnapManager.J)s.getFirst()).getBend());
      }
    }
    return movingBends;
  }
  
  /**
   * Search by identity; returns -1 if the bend is not in the path.
   */
  private int indexOfBend(y_2 layout, QB queryBend)
  {
    for (int i = 0; i < layout.bendCount(); i++)
    {
      QB b = layout.getBend(i);
      if (b == queryBend) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Drag step: remembers the position for update() and moves the ends. The helper snaps only when
   * the event ć is not an activation event.
   */
  public void č(double x, double y)
  {
    this.lastX = x;
    this.lastY = y;
    moveHandles(x, y, !isActivationEvent(this.ć));
  }
  
  /**
   * Two AxisValues around the anchor plus a validity flag. One conflicting request on an axis
   * makes the whole move invalid, and moveHandles then skips applying it.
   */
  private static final class PointSolver
  {
    final BendEditMode.AxisValue xAxis;
    final BendEditMode.AxisValue yAxis;
    private boolean valid;
    
    PointSolver(y.I.O origPoint, double x, double y)
    {
      this.xAxis = new BendEditMode.AxisValue(this, origPoint.ā(), x);
      this.yAxis = new BendEditMode.AxisValue(this, origPoint.Ă(), y);
      this.valid = true;
    }
    
    boolean isValid()
    {
      return this.valid;
    }
    
    void invalidate()
    {
      this.valid = false;
    }
    
    /**
     * direction 0 sets y and 1 sets x; anything else, such as -1 from getDirection, changes
     * neither.
     */
    void setPosition(double px, double py, byte direction)
    {
      switch (direction)
      {
      case 0: 
        this.yAxis.set(py);
        return;
      case 1: 
        this.xAxis.set(px);
        return;
      default: 
        return;
      }
    }
  }
  
  /**
   * One coordinate: origin is the anchor, delta is the pointer offset whose sign compute follows,
   * and value is the current result.
   */
  private static final class AxisValue
  {
    final BendEditMode.PointSolver owner;
    final double origin;
    final double delta;
    private double value;
    private boolean changed;
    
    AxisValue(BendEditMode.PointSolver point, double origin, double value)
    {
      this.owner = point;
      this.origin = origin;
      this.value = value;
      this.delta = (value - origin);
    }
    
    double current()
    {
      return this.value;
    }
    
    // offsets pointing against the drag direction snap back to the origin
    double compute(double cdiff)
    {
      // Example: origin 100 with the pointer at 130 gives delta 30; then cdiff -5 returns 100 and
      // cdiff 12 returns 112. With delta 0 every cdiff passes.
      if (((cdiff < 0.0D) && (this.delta > 0.0D)) || ((cdiff > 0.0D) && (this.delta < 0.0D))) {
        return this.origin;
      }
      return this.origin + cdiff;
    }
    
    // a second, different value for the same axis makes the whole solution invalid
    void set(double cdiff)
    {
      // Example with origin 100, delta 30: the first set(12) stores 112 and a second set(12) is
      // ignored. A later set(15) invalidates the owner, while value stays 112.
      double nuvalue = compute(cdiff);
      if (this.changed)
      {
        if (this.value == nuvalue) {
          return;
        }
        this.owner.invalidate();
        return;
      }
      this.value = nuvalue;
      this.changed = true;
    }
  }
  
  /**
   * Shifts point on the pair's axis by the gap between anchorPoint and the end's current location.
   * This puts it in the frame in which clampToRealizer built bounds, relative to the press.
   * Example, direction 0: with anchor y 150 and end y 120, a point at y 118 becomes 148. Other
   * directions return point unchanged.
   */
  private y.I.O adjustPoint(y.I.O point, y.I.O target, byte direction)
  {
    switch (direction)
    {
    case 0: 
      return new y.I.O(point.ā(), point.Ă() + this.anchorPoint.Ą - target.Ă());
    case 1: 
      return new y.I.O(point.ā() + this.anchorPoint.ā - target.ā(), point.Ă());
    }
    return point;
  }
  
  /**
   * The tolerance of 0.1 is scaled by Ď.getZoom() when that is above 1. Example at zoom 4: a
   * difference of 0.02 passes (0.08) and 0.03 fails (0.12).
   */
  private boolean isClose(double v1, double v2)
  {
    return Math.abs(v1 - v2) * Math.max(1.0D, this.Ď.getZoom()) <= 0.1D;
  }
  
  /**
   * Returns 1 when both ends share x and differ in y or in Ă(), 0 when they share y and differ in
   * x or in ā(), and -1 otherwise. Ends at one point with equal ā() and Ă() give -1. In this file,
   * 0 leads to changes in y and 1 to changes in x.
   */
  private static byte getDirection(SnapManager.M s)
  {
    SnapManager.B_2 ep1 = s.getFirst();
    SnapManager.B_2 ep2 = s.getSecond();
    double dx = ep1.getLocation().ā - ep2.getLocation().ā;
    double dy = ep1.getLocation().Ą - ep2.getLocation().Ą;
    if ((dx == 0.0D) && ((dy != 0.0D) || (ep1.Ă() != ep2.Ă()))) {
      return 1;
    }
    if ((dy == 0.0D) && ((dx != 0.0D) || (ep1.ā() != ep2.ā()))) {
      return 0;
    }
    return -1;
  }
  
  /**
   * An end bound to a node port. Moving it also sets the fA's model parameter to the one for the
   * offset; without an fA it acts like its superclass.
   */
  private static final class PortEndpoint
    extends SnapManager.D_2
  {
    private final fA port;
    
    PortEndpoint(fA port, Port node, y.I.O relativeCoords, byte constrainedDirection)
    {
      super(node, relativeCoords, constrainedDirection);
      this.port = port;
    }
    
    y.I.O pointFor(double dx, double dy)
    {
      // Round trip through the port's model, from offset to model parameter and back to a point,
      // so the result can differ from the requested offset.
      return this.port.getModelParameter().ā().ā(this.port, modelParameterFor(dx, dy));
    }
    
    boolean hasPort()
    {
      return this.port != null;
    }
    
    public void move(double dx, double dy)
    {
      super.move(dx, dy);
      if (hasPort()) {
        this.port.setModelParameter(modelParameterFor(dx, dy));
      }
    }
    
    private LB modelParameterFor(double dx, double dy)
    {
      fA p = this.port;
      // The candidate position xAt(dx), yAt(dy) is passed with the realizer to obtain the
      // parameter.
      return p.getModelParameter().ā().ā(p.getRealizer(), new y.I.O(xAt(dx), yAt(dy)));
    }
  }
  
  /**
   * Computes the final handle position for (cpX, cpY) and shifts every pair by its offset from
   * anchorPoint. The position is snapped by Ă and ā and then clamped to bounds. With the helper
   * and compensate, it is snapped again and clamped a second time; without the helper, PointSolver
   * checks it against each port end and may reject the move. A rejected move leaves every end
   * where it was.
   */
  private void moveHandles(double cpX, double cpY, boolean compensate)
  {
    if (this.segments.isEmpty())
    {
      if ((getHelper() != null) && (isUseHelper())) {
        getHelper().ĉ();
      }
      return;
    }
    double xsnapped = Ă(cpX);
    double ysnapped = ā(cpY);
    
    Point2D.Double cp = new Point2D.Double(xsnapped, ysnapped);
    this.bounds.clamp(cp);
    xsnapped = cp.x;
    ysnapped = cp.y;
    boolean validUpdate = true;
    if ((getHelper() != null) && (isUseHelper()))
    {
      if (compensate)
      {
        y.I.O p = getHelper().snap(new y.I.O(xsnapped, ysnapped));
        Point2D.Double cp2 = new Point2D.Double(p.ā, p.Ą);
        this.bounds.clamp(cp2);
        xsnapped = cp2.x;
        ysnapped = cp2.y;
      }
      else
      {
        getHelper().ĉ();
      }
    }
    else
    {
      double dx = xsnapped - this.anchorPoint.ā;
      double dy = ysnapped - this.anchorPoint.Ą;
      
      // The solver starts at the clamped position, and ports overwrite only the axis of their
      // pair.
      PointSolver solver = new PointSolver(this.anchorPoint, xsnapped, ysnapped);
      
      segmentLoop:
      for (Iterator it = this.segments.iterator(); it.hasNext();)
      {
        SnapManager.M s = (SnapManager.M)it.next();
        
        byte direction = getDirection(s);
        
        SnapManager.B_2 ep = s.getFirst();
        y.I.O relativePortPosition = null;
        
        if ((ep instanceof PortEndpoint) && (((PortEndpoint)ep).hasPort()))
        {
          relativePortPosition = ((PortEndpoint)ep).pointFor(dx, dy);
          
          // A port point that lies outside bounds, once moved into the press frame, rejects the
          // whole move.
          y.I.O pp = adjustPoint(relativePortPosition, ep.getLocation(), direction);
          if (!this.bounds.contains(pp.ā(), pp.Ă()))
          {
            solver.invalidate();
            break;
          }
        }
        y.I.O relativeSourcePosition = null;
        
        ep = s.getSecond();
        if ((ep instanceof PortEndpoint) && (((PortEndpoint)ep).hasPort()))
        {
          relativeSourcePosition = ((PortEndpoint)ep).pointFor(dx, dy);
          
          y.I.O sp = adjustPoint(relativeSourcePosition, ep.getLocation(), direction);
          if (!this.bounds.contains(sp.ā(), sp.Ă()))
          {
            solver.invalidate();
            break;
          }
        }
        // Both ends are ports, so they must agree within isClose on the moving axis, and the
        // solver gets the mean of their offsets. For example, offsets 10 and 10.04 at zoom 1 give
        // 10.02.
        if ((relativePortPosition != null) && (relativeSourcePosition != null))
        {
          switch (direction)
          {
          case 0: 
            if (!isClose(relativePortPosition.Ă(), relativeSourcePosition.Ă()))
            {
              solver.invalidate();
              break segmentLoop;
            }
            y.I.O source0 = s.getFirst().getLocation();
            y.I.O target0 = s.getSecond().getLocation();
            
            double portY = (relativePortPosition.Ă() - source0.Ă() + relativeSourcePosition.Ă() - target0.Ă()) * 0.5D;
            
            solver.yAxis.set(portY);
            if (!solver.isValid()) {
              break segmentLoop;
            }
            // This break leaves only the switch; the loop goes on with the next pair.
            break;
          case 1: 
            if (!isClose(relativePortPosition.ā(), relativeSourcePosition.ā()))
            {
              solver.invalidate();
              break segmentLoop;
            }
            y.I.O source1 = s.getFirst().getLocation();
            y.I.O target1 = s.getSecond().getLocation();
            
            double portX = (relativePortPosition.ā() - source1.ā() + relativeSourcePosition.ā() - target1.ā()) * 0.5D;
            
            solver.xAxis.set(portX);
            if (!solver.isValid()) {
              break segmentLoop;
            }
            break;
          default: 
            break;
          }
        }
        else if (relativePortPosition != null)
        {
          // Only one end is a port, so its offset goes through setPosition, which touches only the
          // axis chosen by direction.
          y.I.O source2 = s.getFirst().getLocation();
          solver.setPosition(relativePortPosition.ā() - source2.ā(), relativePortPosition.Ă() - source2.Ă(), direction);
          if (!solver.isValid()) {
            // This break ends the loop, as does an invalid solver in the next branch.
            break;
          }
        }
        else if (relativeSourcePosition != null)
        {
          y.I.O target2 = s.getSecond().getLocation();
          solver.setPosition(relativeSourcePosition.ā() - target2.ā(), relativeSourcePosition.Ă() - target2.Ă(), direction);
          if (!solver.isValid()) {
            break;
          }
        }
      }
      // If no end held a port, the solver's axes still hold the clamped position.
      validUpdate = solver.isValid();
      xsnapped = solver.xAxis.current();
      ysnapped = solver.yAxis.current();
    }
    if (validUpdate)
    {
      applyOffset(xsnapped - this.anchorPoint.ā, ysnapped - this.anchorPoint.Ą, this.segments);
      
      ē().Ř();
    }
  }
  
  /**
   * Box with inclusive limits; setX and setY pin an axis to a single value. If min exceeds max on
   * an axis, clamp ends on min because the min test runs last.
   */
  private static class Bounds
  {
    private double minX;
    private double maxX;
    private double minY;
    private double maxY;
    
    public Bounds()
    {
      // Unbounded by default: ±Double.MAX_VALUE on both axes.
      this(-1.7976931348623157E308D, Double.MAX_VALUE, -1.7976931348623157E308D, Double.MAX_VALUE);
    }
    
    public Bounds(double minx, double maxx, double miny, double maxy)
    {
      this.minX = minx;
      this.maxX = maxx;
      this.minY = miny;
      this.maxY = maxy;
    }
    
    public double getMinX()
    {
      return this.minX;
    }
    
    public void setMinX(double minX)
    {
      this.minX = minX;
    }
    
    public double getMaxX()
    {
      return this.maxX;
    }
    
    public void setMaxX(double maxX)
    {
      this.maxX = maxX;
    }
    
    public double getMinY()
    {
      return this.minY;
    }
    
    public void setMinY(double minY)
    {
      this.minY = minY;
    }
    
    public double getMaxY()
    {
      return this.maxY;
    }
    
    public void setMaxY(double maxY)
    {
      this.maxY = maxY;
    }
    
    public void clamp(Point2D d)
    {
      if (d.getX() > getMaxX()) {
        d.setLocation(getMaxX(), d.getY());
      }
      if (d.getX() < getMinX()) {
        d.setLocation(getMinX(), d.getY());
      }
      if (d.getY() > getMaxY()) {
        d.setLocation(d.getX(), getMaxY());
      }
      if (d.getY() < getMinY()) {
        d.setLocation(d.getX(), getMinY());
      }
    }
    
    public void setY(double y)
    {
      setMinY(y);
      setMaxY(y);
    }
    
    public void setX(double x)
    {
      setMinX(x);
      setMaxX(x);
    }
    
    boolean contains(double x, double y)
    {
      return (getMinX() <= x) && (x <= getMaxX()) && (getMinY() <= y) && (y <= getMaxY());
    }
  }
  
  /**
   * Passes the same total offset from anchorPoint to each pair's ā.
   */
  private void applyOffset(double x, double y, List segments)
  {
    for (int i = 0; i < segments.size(); i++) {
      ((SnapManager.M)segments.get(i)).ā(x, y);
    }
  }
  
  /**
   * Release: applies the final position, resets the helper and reports each moved bend to
   * onBendMoved. It then runs cleanBends, plus trimBends with removeUnnecessaryBends, and ends the
   * drag. segments is cleared only after onBendMoved has read it, and cleanup runs only when begin
   * set activeLayout.
   */
  public void Ă(double x, double y)
  {
    super.Ă(x, y);
    
    moveHandles(x, y, !isActivationEvent(this.Ć));
    if ((getHelper() != null) && (isUseHelper())) {
      getHelper().reset();
    }
    for (Iterator nxt = collectBends(this.segments).iterator(); nxt.hasNext();)
    {
      QB b = (QB)nxt.next();
      onBendMoved(b, b.getX(), b.getY());
    }
    if (this.activeLayout != null)
    {
      cleanBends(this.activeLayout);
      if (this.removeUnnecessaryBends) {
        trimBends(this.activeLayout);
      }
      this.activeLayout = null;
    }
    this.segments.clear();
    Ć(false);
    ċ();
  }
  
  /**
   * Called on release once for each bend of the drag, with its final coordinates; it does nothing
   * here.
   */
  protected void onBendMoved(QB bend, double x, double y) {}
  
  /**
   * Forwards to Ă, ending the drag the same way.
   */
  public void ď(double x, double y)
  {
    Ă(x, y);
  }
  
  // index 0 is the source point, bendCount() + 1 the target point
  private static y.I.O pointAt(y_2 layout, int index)
  {
    // Negative indexes also give the source point, and any index above bendCount() gives the
    // target; addBendsAt relies on this when it passes bendCount() + 2.
    gA g = (gA)layout.getEdge().getGraph();
    if (index < 1) {
      return g.Ĕ(layout.getEdge());
    }
    if (index > layout.bendCount()) {
      return g.Đ(layout.getEdge());
    }
    QB b = layout.getBend(index - 1);
    return new y.I.O(b.getX(), b.getY());
  }
  
  // Makes the edge path orthogonal and returns whether its first segment is horizontal.
  public static boolean simplifyBends(y_2 layout)
  {
    // The path is left alone and false returned when getMinBendCount() demands bends or the edge
    // is not in a graph.
    if ((layout.getMinBendCount() > 0) || (layout.getEdge() == null) || (layout.getEdge().getGraph() == null)) {
      return false;
    }
    removeNaNBends(layout);
    
    // globalCount counts every path point: the bends plus the source and target.
    int globalCount = layout.bendCount() + 2;
    globalCount = removeRedundantBends(layout, globalCount);
    
    // Self-loops with no bend or one bend get fixed shapes. A straight self-loop with distinct
    // points gets one corner bend from the source's x and the target's y.
    if (layout.getEdge().isSelfLoop()) {
      if (globalCount == 2)
      {
        y.I.O sp = pointAt(layout, 0);
        y.I.O tp = pointAt(layout, 1);
        if (samePoint(sp, tp)) {
          return true;
        }
        if (sp.ā == tp.ā) {
          return false;
        }
        if (sp.Ą == tp.Ą) {
          return true;
        }
        layout.insertBend(sp.ā, tp.Ą);
        return false;
      }
      // With one bend, that bend is moved so the first leg follows the larger coordinate
      // difference, and a second bend is appended to reach the target.
      if (globalCount == 3)
      {
        y.I.O sp0 = pointAt(layout, 0);
        y.I.O sp1 = pointAt(layout, 1);
        y.I.O sp2 = pointAt(layout, 2);
        
        double lastDX8 = sp1.ā - sp0.ā;
        double lastDY8 = sp1.Ą - sp0.Ą;
        if (Math.abs(lastDX8) < Math.abs(lastDY8))
        {
          layout.getBend(0).setLocation(sp0.ā, sp1.Ą);
          layout.appendBend(sp2.ā, sp1.Ą);
          return false;
        }
        layout.getBend(0).setLocation(sp1.ā, sp0.Ą);
        layout.appendBend(sp1.ā, sp2.Ą);
        return true;
      }
    }
    if (globalCount > 2)
    {
      y.I.O pp = pointAt(layout, globalCount - 1);
      // Bends closer than 3.0 to the target are dropped from the end, re-measuring after each
      // removal. The next loop does the same from the start against the source.
      for (double dist = y.I.O.Ą(pointAt(layout, globalCount - 2), pp); (dist < 3.0D) && (globalCount > 2); dist = y.I.O.Ą(pointAt(layout, globalCount - 2), pp))
      {
        layout.removeBend(layout.lastBend());
        globalCount--;
      }
    }
    if (globalCount > 2)
    {
      y.I.O ps = pointAt(layout, 0);
      for (double dist = y.I.O.Ą(pointAt(layout, 1), ps); (dist < 3.0D) && (globalCount > 2); dist = y.I.O.Ą(pointAt(layout, 1), ps))
      {
        layout.removeBend(layout.firstBend());
        globalCount--;
      }
    }
    y.I.O sp = pointAt(layout, 0);
    y.I.O tp = pointAt(layout, 1);
    
    y.I.H lastVector = new y.I.H(tp, sp);
    // vertical is chosen when |lastVector.Ă()| exceeds |lastVector.ā()|. Its opposite, horizontal,
    // is what the method returns unless a later branch returns something else.
    boolean vertical = Math.abs(lastVector.Ă()) > Math.abs(lastVector.ā());
    boolean horizontal = !vertical;
    // The first bend is lined up with the source so the first leg is axis-parallel, and the
    // expected orientation flips for the next leg.
    if (globalCount > 2)
    {
      QB firstBend = layout.firstBend();
      if (vertical) {
        firstBend.setLocation(sp.ā, firstBend.getY());
      } else {
        firstBend.setLocation(firstBend.getX(), sp.Ą);
      }
      sp = new y.I.O(firstBend.getX(), firstBend.getY());
      vertical = !vertical;
    }
    // Walks the remaining bends with alternating orientation. A bend already in line with the
    // previous point makes the previous bend redundant, so that one is removed. A bend whose
    // dominant direction disagrees gets a new corner bend nb. The i and globalCount changes keep
    // the loop on the right bend after each removal or insertion.
    for (int i = 1; i < layout.bendCount(); i++)
    {
      QB b = layout.getBend(i);
      y.I.O thisPoint = new y.I.O(b.getX(), b.getY());
      y.I.H currentVector = new y.I.H(thisPoint, sp);
      if (((currentVector.Ă() == 0.0D) && (vertical)) || ((currentVector.ā() == 0.0D) && (!vertical)))
      {
        layout.removeBend(layout.getBend(i - 1));
        sp = thisPoint;
        globalCount--;
        i--;
      }
      else
      {
        if ((Math.abs(currentVector.Ă()) > Math.abs(currentVector.ā())) != vertical)
        {
          QB nb = layout.createBend(0.0D, 0.0D, b, 1);
          i++;
          globalCount++;
          if (vertical) {
            nb.setLocation(sp.ā, b.getY());
          } else {
            nb.setLocation(b.getX(), sp.Ą);
          }
          sp = new y.I.O(b.getX(), b.getY());
          vertical = !vertical;
        }
        if (vertical) {
          b.setLocation(sp.ā, b.getY());
        } else {
          b.setLocation(b.getX(), sp.Ą);
        }
        sp = new y.I.O(b.getX(), b.getY());
        vertical = !vertical;
      }
    }
    sp = pointAt(layout, globalCount - 2);
    tp = pointAt(layout, globalCount - 1);
    lastVector = new y.I.H(tp, sp);
    // The last leg lies in line with the previous one, so the last bend is removed. With exactly
    // three points and a positive vmt1.ā()·lastVector.ā() + vmt1.Ă()·lastVector.Ă(), a copy of sp
    // is appended instead and horizontal is returned.
    if (((lastVector.Ă() == 0.0D) && (vertical)) || ((lastVector.ā() == 0.0D) && (!vertical) && (globalCount > 2)))
    {
      if (globalCount == 3)
      {
        y.I.O mp = pointAt(layout, globalCount - 3);
        y.I.H vmt1 = new y.I.H(mp, sp);
        if (vmt1.ā() * lastVector.ā() + vmt1.Ă() * lastVector.Ă() > 0.0D)
        {
          layout.appendBend(sp.ā(), sp.Ă());
          globalCount++;
          return horizontal;
        }
      }
      layout.removeBend(layout.lastBend());
      globalCount--;
      sp = pointAt(layout, globalCount - 2);
      lastVector = new y.I.H(tp, sp);
    }
    // Last legs shorter than 3.0 are removed bend by bend, flipping the orientation each time.
    for (double dist = lastVector.Ą(); (dist < 3.0D) && (layout.bendCount() > 0); dist = lastVector.Ą())
    {
      layout.removeBend(layout.lastBend());
      globalCount--;
      sp = pointAt(layout, globalCount - 2);
      tp = pointAt(layout, globalCount - 1);
      lastVector = new y.I.H(tp, sp);
      vertical = !vertical;
    }
    if (layout.bendCount() == 0)
    {
      // Both coordinates differ, so two bends at the midpoint are added; for example, sp (0, 0)
      // and tp (100, 40) on the second branch give bends (50, 0) and (50, 40) and return true.
      if ((sp.ā != tp.ā) && (sp.Ą != tp.Ą))
      {
        if (Math.abs(lastVector.ā()) < Math.abs(lastVector.Ă()))
        {
          double midY = (sp.Ą + tp.Ą) * 0.5D;
          layout.appendBend(sp.ā, midY);
          layout.appendBend(tp.ā, midY);
          globalCount++;
          return false;
        }
        double midX = (sp.ā + tp.ā) * 0.5D;
        layout.appendBend(midX, sp.Ą);
        layout.appendBend(midX, tp.Ą);
        globalCount++;
        return true;
      }
      return horizontal;
    }
    // A diagonal last leg is made axis-parallel by moving the last bend to the corner between the
    // previous point and the target.
    if ((lastVector.Ă() != 0.0D) && (lastVector.ā() != 0.0D))
    {
      if (!vertical) {
        layout.lastBend().setLocation(sp.ā, tp.Ă());
      } else {
        layout.lastBend().setLocation(tp.ā(), sp.Ą);
      }
    }
    return horizontal;
  }
  
  /**
   * A NaN source or target point is replaced by the constant y.I.O.Ă, and bends with a NaN
   * coordinate are removed.
   */
  private static void removeNaNBends(y_2 layout)
  {
    y.I.O p = layout.getSourcePoint();
    if ((Double.isNaN(p.ā())) || (Double.isNaN(p.Ă()))) {
      layout.setSourcePoint(y.I.O.Ă);
    }
    if (layout.bendCount() > 0)
    {
      KA bends = layout.bends();
      while (bends.ă())
      {
        QB c = bends.Č();
        if ((Double.isNaN(c.getX())) || (Double.isNaN(c.getY()))) {
          layout.removeBend(c);
        }
        bends.Ă();
      }
    }
    p = layout.getTargetPoint();
    if ((Double.isNaN(p.ā())) || (Double.isNaN(p.Ă()))) {
      layout.setTargetPoint(y.I.O.Ă);
    }
  }
  
  /**
   * Removes bends equal to the point before them, then the last bend if it equals the target, and
   * returns the new point count; under the guard, the count comes back unchanged. Example: source
   * (0, 0), bends (0, 0) and (10, 0), target (10, 0), count 4. The first bend goes (count 3), then
   * the final check removes the other (count 2).
   */
  public static int removeRedundantBends(y_2 layout, int globalCount)
  {
    if ((layout.getMinBendCount() > 0) || (layout.getEdge() == null) || (layout.getEdge().getGraph() == null)) {
      return globalCount;
    }
    for (int i = 1; i < globalCount - 1; i++)
    {
      y.I.O p1 = pointAt(layout, i);
      y.I.O p2 = pointAt(layout, i - 1);
      boolean isEqual = samePoint(p1, p2);
      if (isEqual)
      {
        layout.removeBend(layout.getBend(i - 1));
        globalCount--;
        // i-- checks the same position again after the following point slides into it.
        i--;
      }
    }
    if (globalCount > 2)
    {
      y.I.O p1 = pointAt(layout, globalCount - 1);
      y.I.O p2 = pointAt(layout, globalCount - 2);
      boolean isEqual = samePoint(p1, p2);
      if (isEqual)
      {
        layout.removeBend(layout.getBend(globalCount - 3));
        globalCount--;
      }
    }
    return globalCount;
  }
  
  /**
   * Removes zero-length legs left by a drag: first the bends on the source or target point, then
   * consecutive equal bends in twos. Example: bends (0, 10), (20, 10), (20, 10), (40, 10) become
   * (0, 10), (40, 10). It returns early on the same guards as simplifyBends.
   */
  protected void cleanBends(y_2 layout)
  {
    if ((layout.getMinBendCount() > 0) || (layout.getEdge() == null) || (layout.getEdge().getGraph() == null)) {
      return;
    }
    while ((layout.bendCount() > 0) && (samePoint(pointAt(layout, 0), pointAt(layout, 1)))) {
      layout.removeBend(layout.firstBend());
    }
    while ((layout.bendCount() > 0) && (samePoint(pointAt(layout, layout.bendCount()), pointAt(layout, layout.bendCount() + 1)))) {
      layout.removeBend(layout.lastBend());
    }
    // two coinciding bends are removed together to keep the path orthogonal
    for (int i = 1; i < layout.bendCount(); i++)
    {
      if (samePoint(pointAt(layout, i), pointAt(layout, i + 1)))
      {
        layout.removeBend(layout.getBend(i));
        layout.removeBend(layout.getBend(i - 1));
        i--;
      }
    }
  }
  
  /**
   * Applies trimBends to the layout g.ę gives for each edge; the collection must hold y.A.J items.
   */
  static void trimAllBends(gA g, Collection edges)
  {
    for (Iterator it = edges.iterator(); it.hasNext();)
    {
      y.A.J e = (y.A.J)it.next();
      trimBends(g.ę(e));
    }
  }
  
  // removes bends lying inside the source or target node
  static void trimBends(y_2 layout)
  {
    gA g = layout.ć();
    if ((layout.bendCount() <= 0) || (layout.getEdge() == null) || (layout.getEdge().getGraph() == null)) {
      return;
    }
    y.A.J editedEdge = layout.getEdge();
    
    LA sourceRealizer = layout.getSourceRealizer();
    // The count never drops to getMinBendCount() or below. Before each removal, g.Ă or g.Ą gets
    // the edge and the bend's ā(), and a null result from removeBend stops the loop.
    while ((layout.bendCount() > layout.getMinBendCount()) && (sourceRealizer.contains(layout.firstBend().getX(), layout.firstBend().getY())))
    {
      g.Ă(editedEdge, layout.firstBend().ā());
      if (layout.removeBend(layout.firstBend()) == null) {
        break;
      }
    }
    LA targetRealizer = layout.getTargetRealizer();
    while ((layout.bendCount() > layout.getMinBendCount()) && (targetRealizer.contains(layout.lastBend().getX(), layout.lastBend().getY())))
    {
      g.Ą(editedEdge, layout.lastBend().ā());
      if (layout.removeBend(layout.lastBend()) == null) {
        break;
      }
    }
  }
  
  /**
   * Exact comparison through Double.compare with no tolerance: NaN matches NaN, and 0.0 differs
   * from -0.0.
   */
  private static boolean samePoint(y.I.O p1, y.I.O p2)
  {
    return (p1 == p2) || ((Double.compare(p1.ā(), p2.ā()) == 0) && (Double.compare(p1.Ă(), p2.Ă()) == 0));
  }
}
