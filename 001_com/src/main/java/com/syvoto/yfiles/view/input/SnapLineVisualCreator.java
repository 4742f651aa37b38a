package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.ResourceKey;
import com.syvoto.yfiles.view.VisualGroup;
import com.syvoto.yfiles.view.VoidVisualCreator;

class SnapLineVisualCreator
  implements ISnapLineVisualCreator
{
  /**
   * Gets the snap context that provides the visualization.
   * @return The context that provides the visualization.
   */
  @Override
  public final SnapLineCandidate getSnapContext()
  {
    return snapContext;
  }

  /**
   * Sets the snap context that provides the visualization.
   * @param value The context that provides the visualization.
   */
  @Override
  public final void setSnapContext(SnapLineCandidate value)
  {
    snapContext = value;
  }

  /**
   * Creates a {@link VisualGroup} containing a SnapResultVisual that fits
   * the snap line of {@link #getSnapContext() the stored snap context}.
   * @see {@link VisualGroup}
   * @return the created visual
   */
  @Override
  public final IVisual createVisual(IRenderContext context)
  {
    SnapLineCandidate snapLineCandidate = getSnapContext();
    // A missing context or snap line yields null. An unrecognized resource key below yields the
    // void visual instead.
    if (snapLineCandidate == null) {
      return null;
    }
    SnapLine candidateSnapLine = snapLineCandidate.getSnapLine();
    if (candidateSnapLine == null) {
      return null;
    }

    ResourceKey snapLineResourceKey = candidateSnapLine.getResourceKey();
    SnapResultVisual usedSnapResultVisual = null;
    // Keys are compared by reference, so only these exact SnapLine constants match. Any other key
    // falls through to the void visual.
    if (snapLineResourceKey == SnapLine.SNAP_LINE_FIXED_LINE_KEY ||
        snapLineResourceKey == SnapLine.GRID_LINE_FIXED_LINE_KEY ||
        snapLineResourceKey == SnapLine.SNAP_LINE_VARIABLE_LINE_KEY ||
        snapLineResourceKey == SnapLine.SNAP_LINE_BLANK_VARIABLE_LINE_KEY ||
        snapLineResourceKey == SnapLine.SNAP_LINE_EXTENDED_VARIABLE_LINE_KEY) {
      usedSnapResultVisual = new SingleLineSnapResultVisual();
    } else if (snapLineResourceKey == SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY) {
      usedSnapResultVisual = new FixedDistanceSnapResultVisual();
    } else if (snapLineResourceKey == SnapLine.SNAP_LINE_CENTER_BETWEEN_CENTERS_KEY ||
      snapLineResourceKey == SnapLine.SNAP_LINE_CENTER_BETWEEN_BOUNDS_KEY ||
      snapLineResourceKey == SnapLine.SNAP_LINE_EQUAL_DISTANCE_BETWEEN_CENTERS_KEY ||
      snapLineResourceKey == SnapLine.SNAP_LINE_EQUAL_DISTANCE_BETWEEN_BOUNDS_KEY) {
      usedSnapResultVisual = new InBetweenSnapResultVisual();
    } else if (snapLineResourceKey == SnapLine.SNAP_LINE_EDGE_SEGMENT_KEY) {
      usedSnapResultVisual = new EdgeSegmentSnapResultVisual();
    }
    if (usedSnapResultVisual == null) {
      return VoidVisualCreator.INSTANCE.createVisual(context);
    }
    // The pen is resolved against this render context only at creation. updateVisual does not
    // refresh it.
    usedSnapResultVisual.setPen(usedSnapResultVisual.getPen(context));
    usedSnapResultVisual.updateValues(context, snapLineCandidate);

    // Wrapping the visual in a one-child group is what lets updateVisual recognize and reuse it,
    // and it lets the transform be set on the group.
    VisualGroup g = new VisualGroup();
    g.getChildren().add(usedSnapResultVisual);
    applyTransform(context, g);
    return g;
  }

  /**
   * Tries to update the given visual with the current snap context.
   * If the visual is not a group with a single child, calls
   * <code>createVisual(context)</code> instead.
   * @see {@link #createVisual(IRenderContext)}
   * @param context the render context to be used during rendering
   * @param oldVisual the old visual
   * @return the updated or newly created visual
   */
  @Override
  public IVisual updateVisual(IRenderContext context, IVisual oldVisual)
  {
    // Any one-child group is reused and its child cast to SnapResultVisual. The visual type is not
    // reselected if the snap line's key has changed since creation.
    if (oldVisual instanceof VisualGroup &&
      ((VisualGroup)oldVisual).getChildren().size() == 1) {
      VisualGroup g = (VisualGroup)oldVisual;
      ((SnapResultVisual)g.getChildren().get(0)).updateValues(context, getSnapContext());
      applyTransform(context, g);
      return g;
    }
    return createVisual(context);
  }

  // Sets the group's transform to the context's intermediate transform.
 private static void applyTransform(IRenderContext context, VisualGroup g)
  {
    // This is reapplied on every update so the group follows the context's current intermediate
    // transform.
    g.setTransform(context.getToIntermediateTransform());
  }

  private SnapLineCandidate snapContext;
}
