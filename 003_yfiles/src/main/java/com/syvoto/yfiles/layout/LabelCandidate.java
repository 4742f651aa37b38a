package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YRectangle;

/**
 * A possible placement of a label: its box, the model parameter that describes it, and the
 * penalties a labeling algorithm found for it.
 */
public class LabelCandidate implements IPlaneObject {

  /**
   * The box is kept as the given reference, so later changes to it show in this candidate.
   */
  private final YOrientedRectangle box;
  private final Object modelParameter;
  private final ILabelLayout owner;
  private final boolean internal;
  /**
   * The penalties and the custom profit start at 0 until a labeling algorithm sets them.
   */
  private double nodeOverlapPenalty;
  private double edgeOverlapPenalty;
  private double customProfit;

  /**
   * Creates a candidate for the label.
   *
   * @param box            the box of the label at this placement
   * @param modelParameter the parameter of the label model for this placement
   * @param owner          the label layout this is a candidate for
   * @param internal       whether the placement lies inside the node (or on the edge)
   */
  public LabelCandidate(YOrientedRectangle box, Object modelParameter, ILabelLayout owner, boolean internal) {
    this.box = box;
    this.modelParameter = modelParameter;
    this.owner = owner;
    this.internal = internal;
  }

  public YOrientedRectangle getBox() {
    return box;
  }

  public YRectangle getBoundingBox() {
    return box.getBoundingBox();
  }

  public Object getModelParameter() {
    return modelParameter;
  }

  public ILabelLayout getOwner() {
    return owner;
  }

  public boolean isInternal() {
    return internal;
  }

  /**
   * Width and height are those of the oriented box. For a rotated box they differ from those of
   * getBoundingBox.
   */
  public double getWidth() {
    return box.getWidth();
  }

  public double getHeight() {
    return box.getHeight();
  }

  /**
   * The penalty for overlapping nodes, set by the labeling algorithm.
   */
  public double getNodeOverlapPenalty() {
    return nodeOverlapPenalty;
  }

  public void setNodeOverlapPenalty(double penalty) {
    this.nodeOverlapPenalty = penalty;
  }

  /**
   * The penalty for overlapping edges, set by the labeling algorithm.
   */
  public double getEdgeOverlapPenalty() {
    return edgeOverlapPenalty;
  }

  public void setEdgeOverlapPenalty(double penalty) {
    this.edgeOverlapPenalty = penalty;
  }

  /**
   * An additional profit of this candidate, for example from the preferred placement.
   */
  public double getCustomProfit() {
    return customProfit;
  }

  public void setCustomProfit(double profit) {
    this.customProfit = profit;
  }

  @Override
  public String toString() {
    return "LabelCandidate[" + box + ", " + modelParameter + (internal ? ", internal" : "") + "]";
  }
}
