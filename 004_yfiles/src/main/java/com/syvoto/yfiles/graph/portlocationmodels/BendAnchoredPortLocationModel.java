package com.syvoto.yfiles.graph.portlocationmodels;

import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.SingletonSerialization;
import com.syvoto.yfiles.markup.common.BendAnchoredParameterExtension;
import com.syvoto.yfiles.utils.HashSet;
import com.syvoto.yfiles.utils.IListEnumerable;

/**
 * Anchors the port at the coordinates of an existing bend.
 */
@SingletonSerialization
@Obfuscation(
    stripAfterObfuscation = false,
    exclude = true,
    applyToMembers = false)
public final class BendAnchoredPortLocationModel implements
    IPortLocationModel {

  /**
   * Returns the default instance of the {@link BendAnchoredPortLocationModel}.
   */
  @GraphML(name = "Instance")
  @Obfuscation(
      stripAfterObfuscation = false,
      exclude = true)
  public static final BendAnchoredPortLocationModel INSTANCE = new BendAnchoredPortLocationModel();
  /**
   * Returns a port parameter to anchor the port at the first bend in the list of bends,
   * or at the center of source and target port of the edge, if it has no bends.
   */
  @GraphML(name = "FirstBend")
  @Obfuscation(
      stripAfterObfuscation = false,
      exclude = true)
  public static final IPortLocationModelParameter FIRST_BEND = INSTANCE.createFromSource(0);
  /**
   * Returns a port parameter to anchor the port at the last bend in the list of bends,
   * or at the center of source and target port of the edge, if it has no bends.
   */
  @GraphML(name = "LastBend")
  @Obfuscation(
      stripAfterObfuscation = false,
      exclude = true)
  public static final IPortLocationModelParameter LAST_BEND = INSTANCE.createFromTarget(0);


  /**
   * Ports whose location is being computed on this thread; it breaks cycles where the midpoint of
   * an edge without bends resolves back to the same port. It is null whenever no computation is
   * running.
   */
  private static ThreadLocal<HashSet<IPort>> resolvingPorts = new ThreadLocal<HashSet<IPort>>();

  @Override
  public final <TLookup> TLookup lookup(Class<TLookup> lookup) {
    return null;
  }

  @Override
  public final PointD getLocation(IPort port, IPortLocationModelParameter parameter) {
    final boolean controlFlag = FreeNodePortLocationModel.controlFlag;
    // Only parameters created by this model work here; any other type throws a ClassCastException.
    BendIndexParameter par = (BendIndexParameter) parameter;
    final IPortOwner owner = port.getOwner();
    final IEdge edge = owner instanceof IEdge ? (IEdge) owner : null;
    if (edge != null) {
      IListEnumerable<IBend> bends = edge.getBends();
      // Without bends, the port sits at the midpoint of the source and target ports. For example,
      // (0, 0) and (100, 40) give (50, 20).
      if (bends.size() == 0) {
        // prevent stack overflows when bend ports connect to each other
        if (resolvingPorts.get() == null) {
          resolvingPorts.set(new HashSet<IPort>());
          resolvingPorts.get().add(port);
          if (controlFlag && resolvingPorts.get().contains(port)) {
            return PointD.ORIGIN;
          }
        } else if (resolvingPorts.get().contains(port)) {
          return PointD.ORIGIN;
        } else {
          resolvingPorts.get().add(port);
        }
        try {
          return PointD.times(PointD.add(GraphExtensions.getLocation(edge.getSourcePort()), GraphExtensions.getLocation(edge.getTargetPort())), 0.5);
        } finally {
          // The set is dropped once it is empty, so the outermost call leaves the thread-local at
          // null.
          if (resolvingPorts.get() != null) {
            resolvingPorts.get().remove(port);
            if (resolvingPorts.get().size() == 0) {
              resolvingPorts.set(null);
            }
          }
        }
      }
      // Negative indices count from the end, so -1 is the last bend. Out-of-range indices are
      // clamped: with 3 bends, 5 gives 2 and -5 gives 0.
      int index = par.bendIndex;
      if (index < 0) {
        index = Math.max(0, bends.size() + index);
        if (controlFlag) {
          index = Math.min(bends.size() - 1, index);
        }
      } else {
        index = Math.min(bends.size() - 1, index);
      }
      return PointExtensions.toPointD(bends.getItem(index).getLocation());
    }
    return PointD.ORIGIN;
  }

  @SingletonSerialization (BendAnchoredPortLocationModel.class)
  private static final class BendIndexParameter implements IPortLocationModelParameter,
                                                           IMarkupExtensionConverter {
    private final IPortLocationModel model;

    // Non-negative values count from the first bend and negative values from the last, with -1
    // being the last bend.
    final int bendIndex;

    BendIndexParameter(IPortLocationModel model, int value) {
      this.model = model;
      this.bendIndex = value;
    }

    @Override
    public final BendIndexParameter clone() {
      return this;
    }

    @Override
    public final IPortLocationModel getModel() {
      return model;
    }

    @Override
    public final boolean supports(IPortOwner owner) {
      return owner instanceof IEdge;
    }

    @Override
    public final boolean canConvert(IWriteContext context, Object value) {
      return true;
    }

    @Override
    public final MarkupExtension convert(IWriteContext context, Object value) {
      // Written as a non-negative index plus a from-source flag. For example, -1 becomes (0,
      // false) and 2 becomes (2, true).
      return new BendAnchoredParameterExtension(bendIndex < 0 ? -bendIndex - 1 : bendIndex, bendIndex >= 0);
    }

  }


  /**
   * Creates a port parameter that anchors the port at the given bend in the list of bends.
   *
   * @param bendIndex The index of the bend from the list of bends for the edge.
   * @see IEdge#getBends()
   */
  public final IPortLocationModelParameter createFromSource(int bendIndex) {
    return new BendIndexParameter(this, bendIndex);
  }

  /**
   * Creates a port parameter that anchors the port at the given bend in the list of bends.
   *
   * @param bendIndex The index of a bend in the list of bends, where 0 marks the last element of the list.
   * @see IEdge#getBends()
   */
  public final IPortLocationModelParameter createFromTarget(int bendIndex) {
    // 0 maps to -1, 1 maps to -2, and so on, which matches the negative-index handling in
    // getLocation.
    return new BendIndexParameter(this, -(1 + bendIndex));
  }

  /**
   * The obfuscated name of {@link #createFromSource(int)}, used by the markup extension.
   */
  public final IPortLocationModelParameter Ĝ(int bendIndex) {
    return createFromSource(bendIndex);
  }

  /**
   * The obfuscated name of {@link #createFromTarget(int)}, used by the markup extension.
   */
  public final IPortLocationModelParameter ě(int bendIndex) {
    return createFromTarget(bendIndex);
  }

  /**
   * Creates an {@link IPortLocationModelParameter} that anchors the port at the bend closest to the given
   * absolute coordinates.
   *
   * @param absolutePoint The desired port position in world coordinates.
   * @return A parameter that denotes the closest bend to absolutePoint of the owner's bends list, or
   * {@link #FIRST_BEND} if the owner is no edge or has no bends.
   */
  @Override
  public final IPortLocationModelParameter createParameter(IPortOwner owner, PointD absolutePoint) {
    final boolean controlFlag = FreeNodePortLocationModel.controlFlag;
    if (owner instanceof IEdge) {
      IListEnumerable<IBend> bends = ((IEdge) owner).getBends();
      if (bends.size() > 0) {
        double minDistance = Double.MAX_VALUE;
        int minDistanceBendIndex = 0;
        int index = 0;
        int firstComparison = -1;
        for (IBend bend : bends) {
          // Squared distances are enough to compare. Because the comparison is strict, a tie keeps
          // the earlier bend.
          double distance = PointD.subtract(absolutePoint, PointExtensions.toPointD(bend.getLocation())).getSquaredVectorLength();
          if (controlFlag) {
            firstComparison = distance < minDistance ? -1 : distance == minDistance ? 0 : 1;
            break;
          }
          if (distance < minDistance) {
            minDistanceBendIndex = index;
            minDistance = distance;
          }
          index++;
        }
        // The closest bend at index 0 maps to FIRST_BEND and the last one to LAST_BEND. With a
        // single bend, FIRST_BEND wins.
        if ((controlFlag ? firstComparison : minDistanceBendIndex) == 0) {
          return FIRST_BEND;
        } else if (minDistanceBendIndex == bends.size() - 1) {
          return LAST_BEND;
        } else if (minDistanceBendIndex < (bends.size() / 2)) {
          return createFromSource(minDistanceBendIndex);
        } else {
          return createFromTarget(bends.size() - 1 - minDistanceBendIndex);
        }
      } else {
        return FIRST_BEND;
      }
    } else {
      return FIRST_BEND;
    }
  }

  @Override
  public final ILookup getContext(IPort port, IPortLocationModelParameter parameter) {
    return ILookup.EMPTY;
  }
}
