/*
 * Computes label boxes for port labels. getGeometry finds the border of the port's owning node
 * that lies closest to the port location and takes it as the outward direction. For the inside
 * parameter it reverses that direction, then centers an unrotated label box at the model's
 * distance plus half the label's extent from the port. Each model creates its two parameters once,
 * and the create methods, createDefaultParameter and getParameters all hand out those same
 * objects. Geometry reads the distance through the parameter's model at call time, so setDistance
 * moves every label already using these parameters.
 */
package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.IEnumerable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * A label model for labels of node ports that places a label next to the port, either inside of
 * the node or outside of it, on the side of the node's border that is nearest to the port.
 */
public class InsideOutsidePortLabelModel implements ILabelModel, ILabelModelParameterProvider {
  /**
   * Default gap of 5 between the port location and the label's nearer border.
   */
  private double distance = 5;
  /**
   * Created once per model, so createInsideParameter and getParameters return this same object on
   * every call.
   */
  private final ILabelModelParameter insideParameter = new InsideOutsideParameter(this, false);
  private final ILabelModelParameter outsideParameter = new InsideOutsideParameter(this, true);

  public InsideOutsidePortLabelModel() {
  }

  /**
   * Gets the distance between the port location and the nearer border of the label.
   */
  public double getDistance() {
    return distance;
  }

  public void setDistance(double value) {
    this.distance = value;
  }

  /**
   * Returns the parameter that places the label inside of the node.
   */
  @Nonnull
  public ILabelModelParameter createInsideParameter() {
    return insideParameter;
  }

  /**
   * Returns the parameter that places the label outside of the node.
   */
  @Nonnull
  public ILabelModelParameter createOutsideParameter() {
    return outsideParameter;
  }

  @Override
  @Nonnull
  public ILabelModelParameter createDefaultParameter() {
    return insideParameter;
  }

  @Override
  @Nonnull
  public IOrientedRectangle getGeometry(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    // Parameters of other models and labels not owned by a port get the EMPTY rectangle instead of
    // an exception.
    if (!(parameter instanceof InsideOutsideParameter) || !(label.getOwner() instanceof IPort)) {
      return IOrientedRectangle.EMPTY;
    }
    InsideOutsideParameter p = (InsideOutsideParameter) parameter;
    IPort port = (IPort) label.getOwner();
    PointD location = port.getLocation();
    double width = label.getPreferredSize().width;
    double height = label.getPreferredSize().height;
    // the outward direction: towards the border of the node that is nearest to the port
    double dirX = 0;
    // Fallback direction points up (negative y) when the port's owner is not a node, so the
    // outside parameter places the label above the port and the inside one below it.
    double dirY = -1;
    if (port.getOwner() instanceof INode) {
      IRectangle layout = ((INode) port.getOwner()).getLayout();
      double toLeft = location.getX() - layout.getX();
      double toRight = layout.getX() + layout.getWidth() - location.getX();
      double toTop = location.getY() - layout.getY();
      double toBottom = layout.getY() + layout.getHeight() - location.getY();
      // Ties are settled in the order top, bottom, left, right: for a port at the node's top left
      // corner, toTop and toLeft are both 0 and the label goes to the top side. Example: a node at
      // (0,0) sized 100x50 with a port at (100,25) gives 100, 0, 25, 25, so right wins and the
      // direction is (1,0).
      double min = Math.min(Math.min(toLeft, toRight), Math.min(toTop, toBottom));
      if (min == toTop) {
        dirX = 0;
        dirY = -1;
      } else if (min == toBottom) {
        dirX = 0;
        dirY = 1;
      } else if (min == toLeft) {
        dirX = -1;
        dirY = 0;
      } else {
        dirX = 1;
        dirY = 0;
      }
    }
    // Inside means pointing from the nearest border back into the node.
    if (!p.outside) {
      dirX = -dirX;
      dirY = -dirY;
    }
    // Only one term is non-zero: half the width for a horizontal direction, half the height for a
    // vertical one. Example: a 40x20 label, direction (1,0) and distance 5 give extent 20 and
    // shift 25, so the center lies 25 right of the port and the left border 5 right of it.
    double extent = Math.abs(dirX) * width * 0.5 + Math.abs(dirY) * height * 0.5;
    double shift = p.model.distance + extent;
    // The up vector (0,-1) keeps the label unrotated; setCenter then moves the anchor so the box
    // is centered on the computed point.
    OrientedRectangle result = new OrientedRectangle(0, 0, width, height, 0, -1);
    OrientedRectangleExtensions.setCenter(result, new PointD(location.getX() + dirX * shift, location.getY() + dirY * shift));
    return result;
  }

  @Override
  @Nonnull
  public ILookup getContext(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter) {
    return ILookup.EMPTY;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(@Nonnull Class<TLookup> type) {
    // Any other type yields null.
    if (type == ILabelModelParameterProvider.class) {
      return (TLookup) this;
    }
    if (type == ILabelModelParameterFinder.class) {
      return (TLookup) DefaultLabelModelParameterFinder.INSTANCE;
    }
    return null;
  }

  @Override
  @Nonnull
  public IEnumerable<ILabelModelParameter> getParameters(@Nonnull ILabel label, @Nonnull ILabelModel model) {
    // Falls back to this model when the given one is of another type; the list holds the model's
    // two shared parameters, inside first.
    InsideOutsidePortLabelModel portModel = model instanceof InsideOutsidePortLabelModel ? (InsideOutsidePortLabelModel) model : this;
    ArrayList<ILabelModelParameter> list = new ArrayList<ILabelModelParameter>();
    list.add(portModel.createInsideParameter());
    list.add(portModel.createOutsideParameter());
    return Bridge.wrapIterable(list);
  }

  /**
   * Bound to one model and one side; both fields are final, so clone can return the instance
   * itself.
   */
  private static final class InsideOutsideParameter implements ILabelModelParameter {
    final InsideOutsidePortLabelModel model;
    final boolean outside;

    InsideOutsideParameter(InsideOutsidePortLabelModel model, boolean outside) {
      this.model = model;
      this.outside = outside;
    }

    @Override
    @Nonnull
    public ILabelModel getModel() {
      return model;
    }

    @Override
    public boolean supports(@Nonnull ILabel label) {
      // Only checks that the owner is a port, not that the port belongs to a node; geometry
      // handles that case with the upward fallback.
      return label.getOwner() instanceof IPort;
    }

    @Override
    public InsideOutsideParameter clone() {
      // immutable instance
      return this;
    }

    @Override
    public String toString() {
      return outside ? "Outside" : "Inside";
    }
  }

  /**
   * Same as {@link #createOutsideParameter()}.
   */
  @Nonnull
  public final ILabelModelParameter গ() {
    return createOutsideParameter();
  }

  /**
   * Same as {@link #createInsideParameter()}.
   */
  @Nonnull
  public final ILabelModelParameter ঘ() {
    return createInsideParameter();
  }
}
