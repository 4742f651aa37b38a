/*
 * Builds the snap feedback by placing the visual given to the constructor into a group that
 * carries the render context's to-view transform. Updates reuse that group and only refresh the
 * values and the transform. The snap result must be set before either call, because both pass it
 * to the visual.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.VisualGroup;
import com.syvoto.yfiles.view.VoidVisualCreator;

import java.awt.geom.AffineTransform;

/**
 * A visual creator that creates and updates the visualization of the snap result.
 */
class SnapResultVisualCreator implements ISnapResultVisualCreator {
  
  private SnapLineResult2 snapResult;
  private SnapResultVisual visual;

  @Override
  public final SnapLineResult2 getSnapResult() {
    return this.snapResult;
  }

  @Override
  public final void setSnapResult(SnapLineResult2 value) {
    this.snapResult = value;
  }

  @Override
  public IVisual createVisual(IRenderContext context) {
    if (this.visual == null) {
      // When no visual was supplied, an empty visual from the void creator is returned instead of
      // a group.
      return VoidVisualCreator.INSTANCE.createVisual(context);
    }
    this.visual.setPen(this.visual.getPen(context));
    this.visual.updateValues(context, this.snapResult);
    VisualGroup group = new VisualGroup();
    group.getChildren().add(this.visual);
    AffineTransform toViewTransform = context.getToViewTransform();
    if (toViewTransform != null) {
      group.setTransform(toViewTransform);
    }
    return group;
  }

  @Override
  public IVisual updateVisual(IRenderContext context, IVisual oldVisual) {
    // Only a group with exactly one child is treated as one built by createVisual; anything else
    // is rebuilt from scratch.
    if (oldVisual instanceof VisualGroup && ((VisualGroup) oldVisual).getChildren().size() == 1) {
      VisualGroup group = (VisualGroup) oldVisual;
      final SnapResultVisual line = (SnapResultVisual) group.getChildren().get(0);
      line.updateValues(context, this.getSnapResult());
      // The transform is read again on each update so that the group follows changes to the view
      // transform.
      AffineTransform toViewTransform = context.getToViewTransform();
      if (toViewTransform != null) {
        group.setTransform(toViewTransform);
      }
      return group;
    }
    return createVisual(context);
  }

  public SnapResultVisual getVisual() {
    return this.visual;
  }

  public SnapResultVisualCreator(SnapResultVisual visual) {
    this.visual = visual;
  }
}
