/*
 * Defines the per-edge data objects a hierarchic layout reads for each edge: thickness, crossing
 * cost, critical priority, port constraints and candidates, port groups, source and target groups,
 * and a reversed flag. The concrete holders (AbstractEdgeData and its subclasses) keep raw
 * source-side and target-side port values and swap what their getters report while reversed; the
 * grouped holders instead rewrite their group fields when the flag changes. The wrapper types hold
 * another IEdgeData and pass most queries through, while replacing, hiding or swapping one aspect
 * such as the edge, one end's port data, thickness, crossing cost, priority or type.
 * withPortConstraint either builds a new holder that carries the added constraint or updates one
 * in place, and several of its branches depend on NodeDataType's flow flags.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Tuple;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortSide;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * Serves only as a namespace for the nested edge data types; the private constructor keeps it from
 * being instantiated.
 */
class EdgeDataVariants {

  private EdgeDataVariants() {}

  /**
   * Edge data that copies the values of another edge data and is associated with the given edge.
   */
  static class AssociatedEdgeData extends AbstractEdgeData {
    private final Edge edge;

    /**
     * The port groups are passed in raw order. For example, if data stores source S and target T
     * and is reversed, data reports source T and target S. This constructor then stores S as the
     * source value and T as the target value, and setReversed(true) makes the copy report source T
     * again, the same as data.
     */
    AssociatedEdgeData(Edge edge, IEdgeData data) {
      super(data.getEdgeLayoutDescriptor(), data.getThickness(), data.isReversed() ? data.getTargetPortGroup() : data.getSourcePortGroup(),
          data.isReversed() ? data.getSourcePortGroup() : data.getTargetPortGroup(), data.getCrossingCost(),
          data.getCriticalEdgePriority());
      this.edge = edge;
      // This must run after super(...), because the raw port group order chosen above only gives
      // the same view as data once the flag matches data's flag.
      this.setReversed(data.isReversed());
    }

    @Override
    public Edge getAssociatedEdge() {
      return edge;
    }
  }

  /**
   * Concrete base holder that has fixed metrics and swappable port groups. It has no port
   * constraints or candidates, no groups, and no associated edge or node, and its type is NORMAL.
   */
  static class AbstractEdgeData implements MutableEdgeData {
    /**
     * These are the raw values as given at construction. While reversed, getSourcePortGroup
     * returns targetPortGroupValue and getTargetPortGroup returns sourcePortGroupValue, so the
     * stored values are never moved.
     */
    Object sourcePortGroupValue;
    Object targetPortGroupValue;

    /**
     * isUpperSameLayerEdge consults this flag when no north or south port constraint settles the
     * question.
     */
    boolean fallbackUpperSameLayerEdge;
    /**
     * This field is package-visible, so GroupedPortEdgeData's second constructor can set it
     * directly without going through any setReversed group conversion.
     */
    boolean reversed;
    final EdgeLayoutDescriptor descriptor;
    final double thickness;
    final int criticalEdgePriority;
    final double crossingCost;


    @Override
    public boolean isFallbackUpperSameLayerEdge() {
      return fallbackUpperSameLayerEdge;
    }

    @Override
    public void setFallbackUpperSameLayerEdge(boolean fallbackUpperSameLayerEdge) {
      this.fallbackUpperSameLayerEdge = fallbackUpperSameLayerEdge;
    }

    AbstractEdgeData(EdgeLayoutDescriptor descriptor, double thickness, Object sourcePortGroupValue, Object targetPortGroupValue, double crossingCost,
        int criticalEdgePriority) {
      super();
      this.descriptor = descriptor;
      this.sourcePortGroupValue = sourcePortGroupValue;
      this.targetPortGroupValue = targetPortGroupValue;
      this.thickness = thickness;
      this.crossingCost = crossingCost;
      this.criticalEdgePriority = criticalEdgePriority;
    }

    @Override
    public double getThickness() {
      return thickness;
    }

    @Override
    public int getCriticalEdgePriority() {
      return criticalEdgePriority;
    }

    @Override
    public double getCrossingCost() {
      return crossingCost;
    }

    @Override
    public EdgeLayoutDescriptor getEdgeLayoutDescriptor() {
      return descriptor;
    }

    @Override
    public Edge getAssociatedEdge() {
      return null;
    }

    @Override
    public Node getAssociatedNode() {
      return null;
    }

    @Override
    public Object getGroup() {
      return null;
    }

    @Override
    public Object getSourcePortGroup() {
      return reversed ? targetPortGroupValue : sourcePortGroupValue;
    }

    @Override
    public Object getTargetPortGroup() {
      return reversed ? sourcePortGroupValue : targetPortGroupValue;
    }

    @Override
    public Object getSourceGroup() {
      return null;
    }

    @Override
    public Object getTargetGroup() {
      return null;
    }

    @Override
    public @Nonnull EdgeDataType getType() {
      return EdgeDataType.NORMAL;
    }

    @Override
    public boolean isReversed() {
      return reversed;
    }

    @Override
    public void setReversed(boolean reversed) {
      this.reversed = reversed;
    }

    @Override
    public PortConstraint getSourcePortConstraint() {
      return null;
    }

    @Override
    public Collection<Object> getSourcePortCandidates() {
      return null;
    }

    @Override
    public PortConstraint getTargetPortConstraint() {
      return null;
    }

    @Override
    public Collection<Object> getTargetPortCandidates() {
      return null;
    }

    /**
     * This class has no port constraints, so the fallback flag alone decides.
     */
    @Override
    public boolean isUpperSameLayerEdge() {
      return isFallbackUpperSameLayerEdge();
    }

    /**
     * Leaves this object unchanged and returns a new PortedEdgeData. The new object has the same
     * edge, descriptor, metrics, port groups and fallback flag, and it places pc on the requested
     * end and null on the other end.
     */
    @Override
    public IEdgeData withPortConstraint(boolean source, PortConstraint pc) {
      boolean alternateFlow = NodeDataType.isAlternateFlow();
      PortedEdgeData pn;
      // In the reversed branch, the constraint goes into the opposite raw slot and the port groups
      // are passed back in raw order, and the copy is then marked reversed. For example, with
      // source=true, pc lands in slot 2, and the reversed copy's getSourcePortConstraint returns
      // slot 2, which is pc.
      if (this.isReversed()) {
        pn = new PortedEdgeData(getAssociatedEdge(), getEdgeLayoutDescriptor(), source ? null : pc, getTargetPortCandidates(),
            source ? pc : null, getSourcePortCandidates(), this.getTargetPortGroup(), this.getSourcePortGroup(), this.getThickness(), this.getCrossingCost(),
            this.getCriticalEdgePriority());
        pn.setReversed(true);
        // When NodeDataType.isAlternateFlow() reports true, this reversed copy is not returned;
        // control falls through and the unreversed copy built below replaces it.
        if (!alternateFlow) {
          pn.setFallbackUpperSameLayerEdge(isFallbackUpperSameLayerEdge());
          return pn;
        }
      }

      // This builds the unreversed copy, with the port constraint slots and port groups taken in
      // the order they are currently reported.
      pn = new PortedEdgeData(getAssociatedEdge(), getEdgeLayoutDescriptor(), source ? pc : null, getSourcePortCandidates(), source ? null : pc,
          getTargetPortCandidates(), this.getSourcePortGroup(), this.getTargetPortGroup(), this.getThickness(), this.getCrossingCost(),
          this.getCriticalEdgePriority());
      pn.setFallbackUpperSameLayerEdge(isFallbackUpperSameLayerEdge());
      return pn;
    }

  }

  /**
   * Holder that adds a source group and a target group. Unlike the port groups, these fields are
   * rewritten by setReversed rather than being swapped in the getters.
   */
  static class GroupedEdgeData extends AbstractEdgeData {
    Object sourceGroup;
    Object targetGroup;

    GroupedEdgeData(EdgeLayoutDescriptor descriptor, Object sourceGroup, Object targetGroup, Object sourcePortGroupValue, Object targetPortGroupValue,
        double thickness, double crossingCost, int criticalEdgePriority) {
      super(descriptor, thickness, sourcePortGroupValue, targetPortGroupValue, crossingCost, criticalEdgePriority);
      this.sourceGroup = sourceGroup;
      this.targetGroup = targetGroup;
    }

    @Override
    public Object getSourceGroup() {
      return sourceGroup;
    }

    @Override
    public Object getTargetGroup() {
      return targetGroup;
    }

    /**
     * Does nothing to the groups unless the flag actually changes. For example, with groups A and
     * B, reversing gives source (prefix, B) and target (prefix, A). Un-reversing takes the o2 of
     * each tuple across, which restores source A and target B.
     */
    @Override
    public void setReversed(boolean reversed) {
      boolean regularFlow = NodeDataType.isRegularFlow();
      if (this.reversed != reversed) {
        Object tmp;
        // The casts require the stored groups to be Tuple or null while reversed; any other type
        // raises ClassCastException.
        if (this.reversed) {
          // unwrap the groups from their reversed-edge tuples
          tmp = this.sourceGroup;
          this.sourceGroup = this.targetGroup != null ? ((Tuple) this.targetGroup).o2 : null;
          this.targetGroup = tmp != null ? ((Tuple) tmp).o2 : null;
          // When NodeDataType.isRegularFlow() reports false, the restored groups are wrapped again
          // in swapped order. The groups therefore stay in wrapped form even though the flag is
          // then cleared.
          if (!regularFlow) {
            tmp = this.sourceGroup;
            this.sourceGroup = this.targetGroup != null ? Tuple.create("HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX", this.targetGroup) : null;
            this.targetGroup = tmp != null ? Tuple.create("HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX", tmp) : null;
          }
        } else {
          // swap the groups and wrap them in reversed-edge tuples
          tmp = this.sourceGroup;
          this.sourceGroup = this.targetGroup != null ? Tuple.create("HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX", this.targetGroup) : null;
          this.targetGroup = tmp != null ? Tuple.create("HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX", tmp) : null;
        }
      }
      // This call comes last because the branches above test the old value of this.reversed to
      // pick between wrapping and unwrapping.
      super.setReversed(reversed);
    }

    /**
     * Returns a new GroupedPortEdgeData. It carries the groups exactly as stored, whether wrapped
     * or not, the requested constraint on the requested end, and the fallback flag. This object is
     * not changed.
     */
    @Override
    public IEdgeData withPortConstraint(boolean source, PortConstraint pc) {
      boolean regularFlow = NodeDataType.isRegularFlow();
      GroupedPortEdgeData pn;
      if (this.isReversed()) {
        // This uses the constructor that sets reversed=true and groupsAreTuples=true directly. The
        // port groups are passed back in raw order, just as in
        // AbstractEdgeData.withPortConstraint.
        pn = new GroupedPortEdgeData(getAssociatedEdge(), getEdgeLayoutDescriptor(), this.getSourceGroup(), this.getTargetGroup(),
            source ? null : pc, getSourcePortCandidates(), source ? pc : null, getTargetPortCandidates(), this.getTargetPortGroup(), this.getSourcePortGroup(),
            this.getThickness(), this.getCrossingCost(), this.getCriticalEdgePriority(), true, true);
        // The groups passed in above are already swapped and wrapped, and the new data is already
        // reversed, so this call leaves them as they are.
        pn.setReversed(true);
        // When NodeDataType.isRegularFlow() reports false, the reversed copy is dropped and the
        // unreversed copy below is returned.
        if (regularFlow) {
          pn.setFallbackUpperSameLayerEdge(isFallbackUpperSameLayerEdge());
          return pn;
        }
      }

      // The first constructor leaves the copy unreversed, with groupsAreTuples defaulting to true.
      pn = new GroupedPortEdgeData(getAssociatedEdge(), getEdgeLayoutDescriptor(), this.getSourceGroup(), this.getTargetGroup(),
          source ? pc : null, getSourcePortCandidates(), source ? null : pc, getTargetPortCandidates(), this.getSourcePortGroup(), this.getTargetPortGroup(),
          this.getThickness(), this.getCrossingCost(), this.getCriticalEdgePriority());
      pn.setFallbackUpperSameLayerEdge(isFallbackUpperSameLayerEdge());
      return pn;
    }

  }

  /**
   * Holder that adds port constraints and port candidates per raw end. Slot 1 belongs to the raw
   * source end and slot 2 to the raw target end, and the getters swap the two slots while
   * reversed.
   */
  static class PortedEdgeData extends AbstractEdgeData {
    Edge edge;
    PortConstraint pc1, pc2;
    Collection<Object> portCandidates1, portCandidates2;

    PortedEdgeData(Edge edge, EdgeLayoutDescriptor descriptor, PortConstraint pc1, Collection<Object> portCandidates1, PortConstraint pc2,
        Collection<Object> portCandidates2, Object sourcePortGroupValue, Object targetPortGroupValue, double thickness, double crossingCost,
        int criticalEdgePriority) {
      super(descriptor, thickness, sourcePortGroupValue, targetPortGroupValue, crossingCost, criticalEdgePriority);
      this.edge = edge;
      this.portCandidates2 = portCandidates2;
      this.portCandidates1 = portCandidates1;
      this.pc1 = pc1;
      this.pc2 = pc2;
    }

    @Override
    public Edge getAssociatedEdge() {
      return edge;
    }

    /**
     * For example, if pc1 is a west constraint and pc2 is an east constraint, this returns west
     * when not reversed and east when reversed.
     */
    @Override
    public PortConstraint getSourcePortConstraint() {
      return reversed ? pc2 : pc1;
    }

    @Override
    public Collection<Object> getSourcePortCandidates() {
      return reversed ? portCandidates2 : portCandidates1;
    }

    @Override
    public PortConstraint getTargetPortConstraint() {
      return reversed ? pc1 : pc2;
    }

    @Override
    public Collection<Object> getTargetPortCandidates() {
      return reversed ? portCandidates1 : portCandidates2;
    }

    /**
     * The source constraint is checked before the target constraint: north gives true and south
     * gives false. Any other side, or null, passes the decision on. For example, a source
     * constraint on neither north nor south with a target constraint at north returns true. With
     * no deciding constraint, the fallback flag decides.
     */
    @Override
    public boolean isUpperSameLayerEdge() {
      PortConstraint spc = getSourcePortConstraint();
      PortConstraint tpc = getTargetPortConstraint();
      if (spc != null) {
        if (spc.isAtNorth()) {
          return true;
        }
        if (spc.isAtSouth()) {
          return false;
        }
      }
      if (tpc != null) {
        if (tpc.isAtNorth()) {
          return true;
        }
        if (tpc.isAtSouth()) {
          return false;
        }
      }
      return isFallbackUpperSameLayerEdge();
    }

    /**
     * Updates this object in place and returns it. Under regular flow, exactly one slot is
     * written: a source request writes pc2 if reversed and pc1 otherwise, and a target request
     * writes pc1 if reversed and pc2 otherwise.
     */
    @Override
    public IEdgeData withPortConstraint(boolean source, PortConstraint pc) {
      boolean regularFlow = NodeDataType.isRegularFlow();
      if (source) {
        if (reversed) {
          this.pc2 = pc;
          if (regularFlow) {
            return this;
          }
        }
        this.pc1 = pc;
        // When NodeDataType.isRegularFlow() reports false, the early returns are skipped and the
        // later assignments run as well. For example, source=true with reversed=false writes pc1
        // and then pc2, so both slots end up holding pc.
        if (regularFlow) {
          return this;
        }
      }
      if (reversed) {
        this.pc1 = pc;
        if (regularFlow) {
          return this;
        }
      }
      this.pc2 = pc;
      return this;
    }

    /**
     * Sets the raw slot 1 regardless of the reversed flag, so while reversed the value is reported
     * as the target end's candidates.
     */
    void setFirstPortCandidates(Collection<Object> firstPortCandidates) {
      this.portCandidates1 = firstPortCandidates;
    }

    void setSecondPortCandidates(Collection<Object> secondPortCandidates) {
      this.portCandidates2 = secondPortCandidates;
    }
  }

  /**
   * Port-constrained holder that also keeps source and target groups. Like GroupedEdgeData, it
   * converts the groups when the reversed flag changes.
   */
  static class GroupedPortEdgeData extends PortedEdgeData {
    Object sourceGroup;
    Object targetGroup;
    /**
     * When true, reversing wraps the groups in prefix tuples and un-reversing unwraps them. When
     * false, the groups are only swapped.
     */
    boolean groupsAreTuples = true;


    GroupedPortEdgeData(Edge edge, EdgeLayoutDescriptor descriptor, Object sourceGroup, Object targetGroup, PortConstraint pc1,
        Collection<Object> portCandidates1, PortConstraint pc2, Collection<Object> portCandidates2, Object sourcePortGroupValue, Object targetPortGroupValue,
        double thickness, double crossingCost, int criticalEdgePriority) {
      super(edge, descriptor, pc1, portCandidates1, pc2, portCandidates2, sourcePortGroupValue, targetPortGroupValue, thickness, crossingCost,
          criticalEdgePriority);
      this.sourceGroup = sourceGroup;
      this.targetGroup = targetGroup;
    }

    /**
     * Sets the reversed field directly instead of calling setReversed, so no group conversion
     * happens. The caller must pass groups already in the form that matches the given flag.
     */
    GroupedPortEdgeData(Edge edge, EdgeLayoutDescriptor descriptor, Object sourceGroup, Object targetGroup, PortConstraint pc1,
        Collection<Object> portCandidates1, PortConstraint pc2, Collection<Object> portCandidates2, Object sourcePortGroupValue, Object targetPortGroupValue,
        double thickness, double crossingCost, int criticalEdgePriority, boolean groupsAreTuples, boolean reversed) {
      super(edge, descriptor, pc1, portCandidates1, pc2, portCandidates2, sourcePortGroupValue, targetPortGroupValue, thickness, crossingCost,
          criticalEdgePriority);
      this.sourceGroup = sourceGroup;
      this.targetGroup = targetGroup;
      this.groupsAreTuples = groupsAreTuples;
      this.reversed = reversed;
    }

    @Override
    public Object getSourceGroup() {
      return sourceGroup;
    }

    @Override
    public Object getTargetGroup() {
      return targetGroup;
    }

    /**
     * Does nothing to the groups unless the flag changes. Going from reversed to not reversed
     * takes the first branch; going the other way, and the fall-through from the first branch,
     * takes the wrapping block below.
     */
    @Override
    public void setReversed(boolean reversed) {
      boolean alternateFlow = NodeDataType.isAlternateFlow();
      if (this.reversed != reversed) {
        Object tmp;
        if (this.reversed) {
          tmp = sourceGroup;
          // Unwrapping requires both groups to be Tuple or null.
          if (groupsAreTuples) {
            sourceGroup = this.targetGroup != null ? ((Tuple) targetGroup).o2 : null;
            targetGroup = tmp != null ? ((Tuple) tmp).o2 : null;
            // When NodeDataType.isAlternateFlow() reports true, the unwrapped pair is swapped back
            // once more.
            if (alternateFlow) {
              sourceGroup = targetGroup;
              targetGroup = tmp;
            }
          } else {
            sourceGroup = targetGroup;
            targetGroup = tmp;
          }
          // Under non-alternate flow, un-reversing ends here. Otherwise control also runs the
          // wrapping block below before the flag is cleared.
          if (!alternateFlow) {
            super.setReversed(reversed);
            return;
          }
        }
        // With groupsAreTuples true, groups A and B become source (prefix, B) and target (prefix,
        // A). Under alternate flow, the source is then set to (prefix, A) and the target to A
        // itself.
        tmp = sourceGroup;
        if (groupsAreTuples) {
          sourceGroup = this.targetGroup != null ? Tuple.create("HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX", targetGroup) : null;
          targetGroup = tmp != null ? Tuple.create("HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX", tmp) : null;
          if (alternateFlow) {
            sourceGroup = targetGroup;
            targetGroup = tmp;
          }
        } else {
          sourceGroup = targetGroup;
          targetGroup = tmp;
        }
      }
      // This call comes last because the branches above read the old value of this.reversed.
      super.setReversed(reversed);
    }

    /**
     * Uses the same slot choice as PortedEdgeData.withPortConstraint, including the fall-through
     * to later assignments when isRegularFlow() reports false.
     */
    @Override
    public IEdgeData withPortConstraint(boolean source, PortConstraint pc) {
      boolean regularFlow = NodeDataType.isRegularFlow();
      if (source) {
        if (reversed) {
          pc2 = pc;
          if (regularFlow) {
            return this;
          }
        }
        pc1 = pc;
        if (regularFlow) {
          return this;
        }
      }
      if (reversed) {
        pc1 = pc;
        if (regularFlow) {
          return this;
        }
      }
      pc2 = pc;
      return this;
    }
  }

  /**
   * Group holder with fixed defaults: thickness 0, crossing cost 1, critical priority 100 and no
   * port groups. Only the descriptor and the two groups vary.
   */
  static class DefaultGroupEdgeData extends GroupedEdgeData {

    DefaultGroupEdgeData(EdgeLayoutDescriptor edgeLayoutDescriptor, Object sourceGroup, Object targetGroup) {
      super(edgeLayoutDescriptor, sourceGroup, targetGroup, null, null, 0d, 1d, 100);
    }

  }

  /**
   * Wrapper that pins isUpperSameLayerEdge to a fixed value given at construction and passes every
   * other query to the wrapped data.
   */
  static class UpperSameLayerEdgeData implements MutableEdgeData {

    private final boolean upperSameLayer;
    private final IEdgeData data;

    UpperSameLayerEdgeData(IEdgeData source, boolean upperSameLayer) {
      this.data = source;
      this.upperSameLayer = upperSameLayer;
    }

    @Override
    public double getThickness() {
      return data.getThickness();
    }

    @Override
    public int getCriticalEdgePriority() {
      return data.getCriticalEdgePriority();
    }

    @Override
    public double getCrossingCost() {
      return data.getCrossingCost();
    }

    @Override
    public @Nonnull EdgeDataType getType() {
      return data.getType();
    }

    @Override
    public Node getAssociatedNode() {
      return data.getAssociatedNode();
    }

    @Override
    public Edge getAssociatedEdge() {
      return data.getAssociatedEdge();
    }

    @Override
    public PortConstraint getSourcePortConstraint() {
      return data.getSourcePortConstraint();
    }

    @Override
    public Collection<Object> getSourcePortCandidates() {
      return data.getSourcePortCandidates();
    }

    @Override
    public PortConstraint getTargetPortConstraint() {
      return data.getTargetPortConstraint();
    }

    @Override
    public Collection<Object> getTargetPortCandidates() {
      return data.getTargetPortCandidates();
    }

    @Override
    public Object getSourcePortGroup() {
      return data.getSourcePortGroup();
    }

    @Override
    public Object getTargetPortGroup() {
      return data.getTargetPortGroup();
    }

    @Override
    public Object getSourceGroup() {
      return data.getSourceGroup();
    }

    @Override
    public Object getTargetGroup() {
      return data.getTargetGroup();
    }

    @Override
    public Object getGroup() {
      return data.getGroup();
    }

    @Override
    public boolean isReversed() {
      return data.isReversed();
    }

    @Override
    public boolean isUpperSameLayerEdge() {
      return upperSameLayer;
    }

    @Override
    public EdgeLayoutDescriptor getEdgeLayoutDescriptor() {
      return data.getEdgeLayoutDescriptor();
    }

    @Override
    public boolean isFallbackUpperSameLayerEdge() {
      return data.isFallbackUpperSameLayerEdge();
    }

    @Override
    public void setFallbackUpperSameLayerEdge(boolean fallbackUpperSameLayerEdge) {
      // Writes into the wrapped data, so the change is seen by anything else that holds that same
      // object.
      this.data.setFallbackUpperSameLayerEdge(fallbackUpperSameLayerEdge);
    }

    /**
     * The call is silently ignored when the wrapped data is not a MutableEdgeData.
     */
    @Override
    public void setReversed(boolean reversed) {
      if (data instanceof MutableEdgeData) {
        ((MutableEdgeData) data).setReversed(reversed);
      }
    }

    /**
     * Returns the wrapped data's result rather than a new wrapper, so the pinned upper-same-layer
     * value is not carried over. The result is null when the wrapped data is not mutable.
     */
    @Override
    public IEdgeData withPortConstraint(boolean source, PortConstraint pc) {
      if (data instanceof MutableEdgeData) {
        return ((MutableEdgeData) data).withPortConstraint(source, pc);
      }
      return null;
    }
  }

  /**
   * Data for an edge of type GROUP_NODE_INTERCONNECTOR. It has fixed groups and port groups and no
   * port constraints or candidates, and it cannot be reversed or constrained.
   */
  static class GroupNodeConnectorEdgeData implements MutableEdgeData {
    private Object sourceGroup;
    private Object targetGroup;
    private Edge edge;
    private EdgeLayoutDescriptor descriptor;
    private double thickness;
    private double crossingCost;
    private int criticalEdgePriority;
    private Object sourcePortGroup;
    private Object targetPortGroup;

    GroupNodeConnectorEdgeData(Object sourceGroup, Object targetGroup, Object sourcePortGroup, Object targetPortGroup, Edge e, EdgeLayoutDescriptor descriptor,
        double thickness, double crossingCost, int criticalEdgePriority) {
      this.descriptor = descriptor;
      this.sourceGroup = sourceGroup;
      this.targetGroup = targetGroup;
      this.sourcePortGroup = sourcePortGroup;
      this.targetPortGroup = targetPortGroup;
      this.edge = e;
      this.thickness = thickness;
      this.crossingCost = crossingCost;
      this.criticalEdgePriority = criticalEdgePriority;
    }

    @Override
    public double getThickness() {
      return thickness;
    }

    @Override
    public int getCriticalEdgePriority() {
      return criticalEdgePriority;
    }

    @Override
    public double getCrossingCost() {
      return crossingCost;
    }

    @Override
    public EdgeLayoutDescriptor getEdgeLayoutDescriptor() {
      return descriptor;
    }

    @Override
    public Edge getAssociatedEdge() {
      return edge;
    }

    @Override
    public Node getAssociatedNode() {
      return null;
    }

    @Override
    public Object getGroup() {
      return null;
    }

    @Override
    public PortConstraint getSourcePortConstraint() {
      return null;
    }

    @Override
    public Collection<Object> getSourcePortCandidates() {
      return null;
    }

    @Override
    public Object getSourceGroup() {
      return this.sourceGroup;
    }

    @Override
    public Object getSourcePortGroup() {
      return sourcePortGroup;
    }

    @Override
    public Object getTargetPortGroup() {
      return targetPortGroup;
    }

    @Override
    public PortConstraint getTargetPortConstraint() {
      return null;
    }

    @Override
    public Collection<Object> getTargetPortCandidates() {
      return null;
    }

    @Override
    public Object getTargetGroup() {
      return targetGroup;
    }

    @Override
    public @Nonnull EdgeDataType getType() {
      return EdgeDataType.GROUP_NODE_INTERCONNECTOR;
    }

    @Override
    public boolean isReversed() {
      return false;
    }

    /**
     * Callers must never reverse this kind of edge; the call always throws.
     */
    @Override
    public void setReversed(boolean reverse) {
      throw new UnsupportedOperationException();
    }

    /**
     * The fallback flag is always false here, so this method always returns false.
     */
    @Override
    public boolean isUpperSameLayerEdge() {

      return isFallbackUpperSameLayerEdge();
    }

    /**
     * Attempts to add a port constraint are rejected by throwing.
     */
    @Override
    public IEdgeData withPortConstraint(boolean source, PortConstraint pc) {
      throw new UnsupportedOperationException("group node connector may not have portconstraints");
    }

    @Override
    public boolean isFallbackUpperSameLayerEdge() {
      return false;
    }

    /**
     * The setter is ignored, which keeps the fallback flag at false.
     */
    @Override
    public void setFallbackUpperSameLayerEdge(boolean b) {}

  }

  /**
   * Wrapper that replaces the associated edge and hides all port and group data by returning null.
   * Metrics, the descriptor, the reversed flag and the fallback flag come from the wrapped data.
   * Subclasses re-expose one end.
   */
  static class WrappedEdgeData implements MutableEdgeData {
    final Edge edge;
    final IEdgeData data;

    WrappedEdgeData(Edge edge, IEdgeData data) {
      this.edge = edge;
      this.data = data;
    }

    @Override
    public double getThickness() {
      return data.getThickness();
    }

    @Override
    public int getCriticalEdgePriority() {
      return data.getCriticalEdgePriority();
    }

    @Override
    public double getCrossingCost() {
      return data.getCrossingCost();
    }

    @Override
    public EdgeLayoutDescriptor getEdgeLayoutDescriptor() {
      return data.getEdgeLayoutDescriptor();
    }

    @Override
    public Edge getAssociatedEdge() {
      return edge;
    }

    @Override
    public Node getAssociatedNode() {
      return null;
    }

    @Override
    public Object getGroup() {
      return null;
    }

    @Override
    public PortConstraint getSourcePortConstraint() {
      return null;
    }

    @Override
    public Collection<Object> getSourcePortCandidates() {
      return null;
    }

    @Override
    public Object getSourcePortGroup() {
      return null;
    }

    @Override
    public Object getTargetPortGroup() {
      return null;
    }

    @Override
    public Object getSourceGroup() {
      return null;
    }

    @Override
    public PortConstraint getTargetPortConstraint() {
      return null;
    }

    @Override
    public Collection<Object> getTargetPortCandidates() {
      return null;
    }

    @Override
    public Object getTargetGroup() {
      return null;
    }

    @Override
    public @Nonnull EdgeDataType getType() {
      return EdgeDataType.NORMAL;
    }

    @Override
    public boolean isReversed() {
      return data.isReversed();
    }

    @Override
    public boolean isUpperSameLayerEdge() {
      return isFallbackUpperSameLayerEdge();
    }

    /**
     * Always throws here. The Reversible subclasses override this with a flag of their own.
     */
    @Override
    public void setReversed(boolean reversed) {
      throw new UnsupportedOperationException();
    }

    /**
     * Returns a new PortedEdgeData. Port candidates and port groups come from this object's
     * getters, so this class passes nulls and the subclasses pass their exposed end's values.
     */
    @Override
    public IEdgeData withPortConstraint(boolean source, PortConstraint pc) {
      boolean regularFlow = NodeDataType.isRegularFlow();
      PortedEdgeData pn;
      if (isReversed()) {
        pn = new PortedEdgeData(getAssociatedEdge(), getEdgeLayoutDescriptor(), source ? null : pc, getTargetPortCandidates(),
            source ? pc : null, getSourcePortCandidates(), this.getTargetPortGroup(), this.getSourcePortGroup(), this.getThickness(), this.getCrossingCost(),
            this.getCriticalEdgePriority());
        pn.setReversed(true);
        // When NodeDataType.isRegularFlow() reports false, the reversed copy is discarded and the
        // unreversed copy below is returned.
        if (regularFlow) {
          pn.setFallbackUpperSameLayerEdge(isFallbackUpperSameLayerEdge());
          return pn;
        }
      }
      pn = new PortedEdgeData(getAssociatedEdge(), getEdgeLayoutDescriptor(), source ? pc : null, getSourcePortCandidates(), source ? null : pc,
          getTargetPortCandidates(), this.getSourcePortGroup(), this.getTargetPortGroup(), this.getThickness(), this.getCrossingCost(),
          this.getCriticalEdgePriority());
      pn.setFallbackUpperSameLayerEdge(isFallbackUpperSameLayerEdge());
      return pn;
    }

    /**
     * The fallback flag lives in the wrapped data; this wrapper stores no copy of its own.
     */
    @Override
    public boolean isFallbackUpperSameLayerEdge() {
      return data.isFallbackUpperSameLayerEdge();
    }

    @Override
    public void setFallbackUpperSameLayerEdge(boolean fallbackUpperSameLayerEdge) {
      data.setFallbackUpperSameLayerEdge(fallbackUpperSameLayerEdge);
    }
  }

  /**
   * Exposes only the wrapped data's source end: its constraint, candidates, group and port group,
   * plus the overall group. The target end stays null.
   */
  static class SourceEdgeData extends WrappedEdgeData {
    SourceEdgeData(Edge edge, IEdgeData data) {
      super(edge, data);
    }

    @Override
    public PortConstraint getSourcePortConstraint() {
      return data.getSourcePortConstraint();
    }

    @Override
    public Collection<Object> getSourcePortCandidates() {
      return data.getSourcePortCandidates();
    }

    @Override
    public Object getGroup() {
      return data.getGroup();
    }

    @Override
    public Object getSourceGroup() {
      return data.getSourceGroup();
    }

    @Override
    public Object getSourcePortGroup() {
      return data.getSourcePortGroup();
    }

    /**
     * Only the source constraint is considered: north gives true and south gives false. Any other
     * side, or null, falls back to the wrapped data's fallback flag.
     */
    @Override
    public boolean isUpperSameLayerEdge() {
      PortConstraint spc = data.getSourcePortConstraint();
      if (spc != null) {
        if (spc.isAtNorth()) {
          return true;
        }
        if (spc.isAtSouth()) {
          return false;
        }
      }
      return isFallbackUpperSameLayerEdge();
    }

  }

  /**
   * Data for an edge of type BORDER_EDGE. It has zero thickness and priority and a configurable
   * crossing cost, with the source always on the south side and the target always on the north
   * side.
   */
  static class BorderEdgeData implements MutableEdgeData {

    /**
     * Created once and shared by every instance.
     */
    private static final PortConstraint southConstraint = PortConstraint.create(PortSide.SOUTH, false);
    private static final PortConstraint northConstraint = PortConstraint.create(PortSide.NORTH, false);

    private final double crossingCost;

    BorderEdgeData(double crossingCost) {
      this.crossingCost = crossingCost;
    }

    @Override
    public @Nonnull EdgeDataType getType() {
      return EdgeDataType.BORDER_EDGE;
    }

    @Override
    public double getThickness() {
      return 0;
    }

    @Override
    public int getCriticalEdgePriority() {
      return 0;
    }

    @Override
    public double getCrossingCost() {
      return crossingCost;
    }

    @Override
    public Node getAssociatedNode() {
      return null;
    }

    @Override
    public Edge getAssociatedEdge() {
      return null;
    }

    @Override
    public PortConstraint getSourcePortConstraint() {
      return southConstraint;
    }

    @Override
    public Collection<Object> getSourcePortCandidates() {
      return null;
    }

    @Override
    public PortConstraint getTargetPortConstraint() {
      return northConstraint;
    }

    @Override
    public Collection<Object> getTargetPortCandidates() {
      return null;
    }

    @Override
    public Object getSourcePortGroup() {
      return null;
    }

    @Override
    public Object getTargetPortGroup() {
      return null;
    }

    @Override
    public Object getSourceGroup() {
      return null;
    }

    @Override
    public Object getTargetGroup() {
      return null;
    }

    @Override
    public Object getGroup() {
      return null;
    }

    @Override
    public boolean isReversed() {
      return false;
    }

    /**
     * Ignored; isReversed always reports false.
     */
    @Override
    public void setReversed(boolean reversed) {}

    @Override
    public boolean isUpperSameLayerEdge() {
      return false;
    }

    @Override
    public EdgeLayoutDescriptor getEdgeLayoutDescriptor() {
      return null;
    }

    @Override
    public boolean isFallbackUpperSameLayerEdge() {
      return false;
    }

    @Override
    public void setFallbackUpperSameLayerEdge(boolean b) {}

    /**
     * Ignores the given constraint and returns itself, so the fixed south and north constraints
     * remain.
     */
    @Override
    public IEdgeData withPortConstraint(boolean source, PortConstraint pc) {
      return this;
    }


  }

  /**
   * Exposes only the wrapped data's target end: its constraint, candidates, group and port group,
   * plus the overall group. The source end stays null.
   */
  static class TargetEdgeData extends WrappedEdgeData {
    TargetEdgeData(Edge edge, IEdgeData data) {
      super(edge, data);
    }

    @Override
    public PortConstraint getTargetPortConstraint() {
      return data.getTargetPortConstraint();
    }

    @Override
    public Collection<Object> getTargetPortCandidates() {
      return data.getTargetPortCandidates();
    }

    @Override
    public Object getGroup() {
      return data.getGroup();
    }

    @Override
    public Object getTargetGroup() {
      return data.getTargetGroup();
    }

    @Override
    public Object getTargetPortGroup() {
      return data.getTargetPortGroup();
    }

    /**
     * Only the target constraint is considered: north gives true and south gives false. Otherwise
     * the fallback flag decides.
     */
    @Override
    public boolean isUpperSameLayerEdge() {
      PortConstraint tpc = data.getTargetPortConstraint();
      if (tpc != null) {
        if (tpc.isAtNorth()) {
          return true;
        }
        if (tpc.isAtSouth()) {
          return false;
        }
      }
      return isFallbackUpperSameLayerEdge();
    }

  }

  /**
   * Presents the wrapped data's target end as this object's source end and reports the opposite
   * reversed flag. This object's own target end stays null.
   */
  static class TargetAsSourceEdgeData extends WrappedEdgeData {
    TargetAsSourceEdgeData(Edge edge, IEdgeData data) {
      super(edge, data);
    }

    @Override
    public PortConstraint getSourcePortConstraint() {
      return data.getTargetPortConstraint();
    }

    @Override
    public Collection<Object> getSourcePortCandidates() {
      return data.getTargetPortCandidates();
    }

    @Override
    public Object getGroup() {
      return data.getGroup();
    }

    @Override
    public Object getSourceGroup() {
      return data.getTargetGroup();
    }

    @Override
    public Object getSourcePortGroup() {
      return data.getTargetPortGroup();
    }

    /**
     * Reads the wrapped data's target constraint, which is the constraint this object reports as
     * its source.
     */
    @Override
    public boolean isUpperSameLayerEdge() {
      PortConstraint tpc = data.getTargetPortConstraint();
      if (tpc != null) {
        if (tpc.isAtNorth()) {
          return true;
        }
        if (tpc.isAtSouth()) {
          return false;
        }
      }
      return isFallbackUpperSameLayerEdge();
    }

    /**
     * Negated because the ends are presented swapped relative to the wrapped data.
     */
    @Override
    public boolean isReversed() {
      return !data.isReversed();
    }
  }

  /**
   * Presents the wrapped data's source end as this object's target end and reports the opposite
   * reversed flag. This object's own source end stays null.
   */
  static class SourceAsTargetEdgeData extends WrappedEdgeData {
    SourceAsTargetEdgeData(Edge edge, IEdgeData data) {
      super(edge, data);
    }

    @Override
    public PortConstraint getTargetPortConstraint() {
      return data.getSourcePortConstraint();
    }

    @Override
    public Collection<Object> getTargetPortCandidates() {
      return data.getSourcePortCandidates();
    }

    @Override
    public Object getGroup() {
      return data.getGroup();
    }

    @Override
    public Object getTargetGroup() {
      return data.getSourceGroup();
    }

    @Override
    public Object getTargetPortGroup() {
      return data.getSourcePortGroup();
    }

    @Override
    public boolean isReversed() {
      return !data.isReversed();
    }

    /**
     * Reads the wrapped data's source constraint, which is the constraint this object reports as
     * its target.
     */
    @Override
    public boolean isUpperSameLayerEdge() {
      PortConstraint pc = data.getSourcePortConstraint();
      if (pc != null) {
        if (pc.isAtNorth()) {
          return true;
        }
        if (pc.isAtSouth()) {
          return false;
        }
      }
      return isFallbackUpperSameLayerEdge();
    }

  }

  /**
   * SourceEdgeData with a reversed flag of its own, initialized from the wrapped data. While its
   * own flag is set but the wrapped data's flag is not, the exposed source end is reported as the
   * target end instead.
   */
  static class ReversibleSourceEdgeData extends SourceEdgeData {
    private final Edge edge2;
    /**
     * This field is separate from the wrapped data's flag, so setReversed changes only this
     * object.
     */
    private boolean reversed;

    ReversibleSourceEdgeData(Edge edge, IEdgeData data) {
      super(edge, data);
      this.edge2 = edge;
      // This call reaches the override below rather than WrappedEdgeData's setReversed, which
      // would throw.
      this.setReversed(data.isReversed());
    }

    @Override
    public Edge getAssociatedEdge() {
      return edge2;
    }

    @Override
    public boolean isReversed() {
      return reversed;
    }

    @Override
    public void setReversed(boolean reversed) {
      this.reversed = reversed;
    }

    @Override
    public PortConstraint getSourcePortConstraint() {
      // For example, if the wrapped data is not reversed and has a north source constraint, then
      // after setReversed(true) this returns null and getTargetPortConstraint returns north.
      if (reversed && !data.isReversed()) {
        return null;
      }
      return super.getSourcePortConstraint();
    }

    @Override
    public PortConstraint getTargetPortConstraint() {
      if (reversed && !data.isReversed()) {
        return super.getSourcePortConstraint();
      }
      return null;
    }

    @Override
    public Object getSourcePortGroup() {
      return reversed && !data.isReversed() ? null : super.getSourcePortGroup();
    }

    @Override
    public Object getTargetPortGroup() {
      return reversed && !data.isReversed() ? super.getSourcePortGroup() : null;
    }

    @Override
    public Collection<Object> getSourcePortCandidates() {
      return reversed && !data.isReversed() ? null : super.getSourcePortCandidates();
    }

    @Override
    public Collection<Object> getTargetPortCandidates() {
      return reversed && !data.isReversed() ? super.getSourcePortCandidates() : null;
    }

    /**
     * Keeps the other end's constraint as currently reported and puts pc on the requested end. It
     * then builds a new PortedEdgeData and does not change this object.
     */
    @Override
    public IEdgeData withPortConstraint(boolean source, PortConstraint pc) {
      boolean alternateFlow = NodeDataType.isAlternateFlow();
      PortConstraint spc = source ? pc : getSourcePortConstraint();
      PortConstraint tpc = source ? getTargetPortConstraint() : pc;
      PortedEdgeData pn;
      if (this.isReversed()) {
        // The slots are passed in raw order (tpc first) and the copy is then marked reversed, so
        // the copy's getSourcePortConstraint returns spc.
        pn = new PortedEdgeData(getAssociatedEdge(), getEdgeLayoutDescriptor(), tpc, getTargetPortCandidates(), spc, getSourcePortCandidates(),
            this.getTargetPortGroup(), this.getSourcePortGroup(), this.getThickness(), this.getCrossingCost(), this.getCriticalEdgePriority());
        pn.setReversed(true);
        // When NodeDataType.isAlternateFlow() reports true, the reversed copy is replaced by the
        // unreversed one below.
        if (!alternateFlow) {
          pn.setFallbackUpperSameLayerEdge(isFallbackUpperSameLayerEdge());
          return pn;
        }
      }

      pn = new PortedEdgeData(getAssociatedEdge(), getEdgeLayoutDescriptor(), spc, getSourcePortCandidates(), tpc, getTargetPortCandidates(),
          this.getSourcePortGroup(), this.getTargetPortGroup(), this.getThickness(), this.getCrossingCost(), this.getCriticalEdgePriority());
      pn.setFallbackUpperSameLayerEdge(isFallbackUpperSameLayerEdge());
      return pn;
    }
  }

  /**
   * Read-only wrapper of type REDIRECTED_GROUP_EDGE that replaces the associated edge and
   * delegates every other query to the wrapped data.
   */
  static class RedirectedGroupEdgeData implements IEdgeData {
    Edge edge;
    IEdgeData data;

    RedirectedGroupEdgeData(Edge edge, IEdgeData data) {
      this.edge = edge;
      this.data = data;
    }

    @Override
    public double getThickness() {
      return data.getThickness();
    }

    @Override
    public int getCriticalEdgePriority() {
      return data.getCriticalEdgePriority();
    }

    @Override
    public double getCrossingCost() {
      return data.getCrossingCost();
    }

    @Override
    public @Nonnull EdgeDataType getType() {
      return EdgeDataType.REDIRECTED_GROUP_EDGE;
    }

    @Override
    public Node getAssociatedNode() {
      return data.getAssociatedNode();
    }

    @Override
    public Edge getAssociatedEdge() {
      return edge;
    }

    @Override
    public PortConstraint getSourcePortConstraint() {
      return data.getSourcePortConstraint();
    }

    @Override
    public Object getSourcePortGroup() {
      return data.getSourcePortGroup();
    }

    @Override
    public Object getTargetPortGroup() {
      return data.getTargetPortGroup();
    }

    @Override
    public Collection<Object> getSourcePortCandidates() {
      return data.getSourcePortCandidates();
    }

    @Override
    public PortConstraint getTargetPortConstraint() {
      return data.getTargetPortConstraint();
    }

    @Override
    public Collection<Object> getTargetPortCandidates() {
      return data.getTargetPortCandidates();
    }

    @Override
    public Object getSourceGroup() {
      return data.getSourceGroup();
    }

    @Override
    public Object getTargetGroup() {
      return data.getTargetGroup();
    }

    @Override
    public Object getGroup() {
      return data.getGroup();
    }

    @Override
    public boolean isReversed() {
      return data.isReversed();
    }

    @Override
    public boolean isUpperSameLayerEdge() {
      return data.isUpperSameLayerEdge();
    }

    @Override
    public EdgeLayoutDescriptor getEdgeLayoutDescriptor() {
      return data.getEdgeLayoutDescriptor();
    }

    @Override
    public boolean isFallbackUpperSameLayerEdge() {
      return data.isFallbackUpperSameLayerEdge();
    }

    /**
     * Writes into the wrapped data, so the change is shared with every other holder of that
     * object.
     */
    @Override
    public void setFallbackUpperSameLayerEdge(boolean fallbackUpperSameLayerEdge) {
      data.setFallbackUpperSameLayerEdge(fallbackUpperSameLayerEdge);
    }
  }

  /**
   * Overrides only the thickness; everything else comes from the wrapped data.
   */
  static class ThicknessEdgeData extends DelegatingEdgeData {
    private final double thickness;

    ThicknessEdgeData(IEdgeData edgeData, double thickness) {
      super(edgeData);
      this.thickness = thickness;
    }

    @Override
    public double getThickness() {
      return thickness;
    }

  }

  /**
   * Changes only the type, to DIRECT_SAME_LAYER_EDGE. The constructor accepts only mutable data.
   */
  static class SameLayerEdgeData extends DelegatingEdgeData {
    SameLayerEdgeData(MutableEdgeData data) {
      super(data);
    }

    @Override
    public @Nonnull EdgeDataType getType() {
      return EdgeDataType.DIRECT_SAME_LAYER_EDGE;
    }
  }

  /**
   * Overrides only the crossing cost; everything else comes from the wrapped data.
   */
  static class CrossingCostEdgeData extends DelegatingEdgeData {
    private final double crossingCost;

    CrossingCostEdgeData(IEdgeData edgeData, double crossingCost) {
      super(edgeData);
      this.crossingCost = crossingCost;
    }

    @Override
    public double getCrossingCost() {
      return crossingCost;
    }
  }

  /**
   * Overrides only the critical edge priority; everything else comes from the wrapped data.
   */
  static class CriticalPriorityEdgeData extends DelegatingEdgeData {
    private final int criticalEdgePriority;

    CriticalPriorityEdgeData(IEdgeData edgeData, int criticalEdgePriority2) {
      super(edgeData);
      this.criticalEdgePriority = criticalEdgePriority2;
    }

    @Override
    public int getCriticalEdgePriority() {
      return criticalEdgePriority;
    }

  }

  /**
   * TargetEdgeData with a reversed flag of its own. While its own flag is set but the wrapped
   * data's flag is not, the exposed target end is reported as the source end. For example, a south
   * target constraint then appears as the source constraint, and the target constraint reads null.
   */
  static class ReversibleTargetEdgeData extends TargetEdgeData {

    private final Edge edge2;
    private boolean reversed;

    ReversibleTargetEdgeData(Edge e, IEdgeData data) {
      super(e, data);
      this.edge2 = e;
      this.setReversed(data.isReversed());
    }

    @Override
    public Edge getAssociatedEdge() {
      return edge2;
    }

    @Override
    public boolean isReversed() {
      return reversed;
    }

    @Override
    public void setReversed(boolean reversed) {
      this.reversed = reversed;
    }

    @Override
    public PortConstraint getTargetPortConstraint() {
      if (reversed && !data.isReversed()) {
        return null;
      }
      return super.getTargetPortConstraint();
    }

    @Override
    public PortConstraint getSourcePortConstraint() {
      if (reversed && !data.isReversed()) {
        return super.getTargetPortConstraint();
      }
      return null;
    }

    @Override
    public Object getSourcePortGroup() {
      return reversed && !data.isReversed() ? super.getTargetPortGroup() : null;
    }

    @Override
    public Object getTargetPortGroup() {
      return reversed && !data.isReversed() ? null : super.getTargetPortGroup();
    }

    @Override
    public Collection<Object> getTargetPortCandidates() {
      return reversed && !data.isReversed() ? null : super.getTargetPortCandidates();
    }

    @Override
    public Collection<Object> getSourcePortCandidates() {
      return reversed && !data.isReversed() ? super.getTargetPortCandidates() : null;
    }

    /**
     * Works like ReversibleSourceEdgeData.withPortConstraint: the unchanged end keeps its reported
     * constraint, and under alternate flow the reversed copy is replaced by the unreversed one.
     */
    @Override
    public IEdgeData withPortConstraint(boolean source, PortConstraint pc) {
      boolean alternateFlow = NodeDataType.isAlternateFlow();
      PortConstraint spc = source ? pc : getSourcePortConstraint();
      PortConstraint tpc = source ? getTargetPortConstraint() : pc;
      PortedEdgeData pn;
      if (this.isReversed()) {
        pn = new PortedEdgeData(getAssociatedEdge(), getEdgeLayoutDescriptor(), tpc, getTargetPortCandidates(), spc, getSourcePortCandidates(), this
            .getTargetPortGroup(), this.getSourcePortGroup(), this.getThickness(), this.getCrossingCost(), this.getCriticalEdgePriority());
        pn.setReversed(true);
        if (!alternateFlow) {
          pn.setFallbackUpperSameLayerEdge(isFallbackUpperSameLayerEdge());
          return pn;
        }
      }
      pn = new PortedEdgeData(getAssociatedEdge(), getEdgeLayoutDescriptor(), spc, getSourcePortCandidates(), tpc, getTargetPortCandidates(),
          this.getSourcePortGroup(), this.getTargetPortGroup(), this.getThickness(), this.getCrossingCost(), this.getCriticalEdgePriority());
      pn.setFallbackUpperSameLayerEdge(isFallbackUpperSameLayerEdge());
      return pn;
    }
  }

  /**
   * Base class for wrappers that override a single value. Every query is delegated to the wrapped
   * data.
   */
  static abstract class DelegatingEdgeData implements MutableEdgeData {

    /**
     * Not final, because withPortConstraint replaces it with the data that carries the new
     * constraint.
     */
    private IEdgeData data;

    DelegatingEdgeData(IEdgeData edgeData) {
      this.data = edgeData;
    }

    @Override
    public double getThickness() {
      return data.getThickness();
    }

    @Override
    public int getCriticalEdgePriority() {
      return data.getCriticalEdgePriority();
    }

    @Override
    public double getCrossingCost() {
      return data.getCrossingCost();
    }

    @Override
    public EdgeLayoutDescriptor getEdgeLayoutDescriptor() {
      return data.getEdgeLayoutDescriptor();
    }

    @Override
    public @Nonnull EdgeDataType getType() {
      return data.getType();
    }

    @Override
    public Node getAssociatedNode() {
      return data.getAssociatedNode();
    }

    @Override
    public Edge getAssociatedEdge() {
      return data.getAssociatedEdge();
    }

    @Override
    public PortConstraint getSourcePortConstraint() {
      return data.getSourcePortConstraint();
    }

    @Override
    public Collection<Object> getSourcePortCandidates() {
      return data.getSourcePortCandidates();
    }

    @Override
    public PortConstraint getTargetPortConstraint() {
      return data.getTargetPortConstraint();
    }

    @Override
    public Collection<Object> getTargetPortCandidates() {
      return data.getTargetPortCandidates();
    }

    @Override
    public Object getSourceGroup() {
      return data.getSourceGroup();
    }

    @Override
    public Object getTargetGroup() {
      return data.getTargetGroup();
    }

    @Override
    public Object getSourcePortGroup() {
      return data.getSourcePortGroup();
    }

    @Override
    public Object getTargetPortGroup() {
      return data.getTargetPortGroup();
    }

    @Override
    public Object getGroup() {
      return data.getGroup();
    }

    @Override
    public boolean isReversed() {
      return data.isReversed();
    }

    @Override
    public boolean isUpperSameLayerEdge() {
      return data.isUpperSameLayerEdge();
    }

    @Override
    public boolean isFallbackUpperSameLayerEdge() {
      return data.isFallbackUpperSameLayerEdge();
    }

    @Override
    public void setFallbackUpperSameLayerEdge(boolean fallbackUpperSameLayerEdge) {
      data.setFallbackUpperSameLayerEdge(fallbackUpperSameLayerEdge);
    }

    /**
     * Ignored when the wrapped data is not a MutableEdgeData.
     */
    @Override
    public void setReversed(boolean reversed) {
      if (data instanceof MutableEdgeData) {
        ((MutableEdgeData) data).setReversed(reversed);
      }
    }

    /**
     * Replaces the wrapped data with the result and returns this wrapper, so the overridden value
     * survives. For example, a ThicknessEdgeData of 2.0 over a PortedEdgeData still reports 2.0
     * afterwards, along with the new constraint. If the wrapped data is not mutable, pc is
     * dropped.
     */
    @Override
    public IEdgeData withPortConstraint(boolean source, PortConstraint pc) {
      if (data instanceof MutableEdgeData) {
        data=((MutableEdgeData) data).withPortConstraint(source, pc);
      }
      return this;
    }

  }



}
