/*
 * Draws an Icon at one end of an edge, in place of the default port drawing. findIntersection
 * moves the edge end point away from the node by the icon size and stores half that move in
 * offsetX/offsetY. paint and contains read these offsets, so their results depend on
 * findIntersection having run first. Serialization writes a version byte and the icon only when it
 * is Serializable.
 */
package y.J;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.Icon;

/**
 * A port interface for the edge that paints an icon at the attached node.
 */
public class InterfacePort
extends Port
{
  Icon icon;
  /**
   * Zero until findIntersection shifts a point, and not copied or serialized.
   */
  float offsetX, offsetY;

  public InterfacePort()
  {
    icon = null;
  }

  public InterfacePort(Icon icon)
  {
    this.icon = icon;
  }

  /**
   * Copy constructor.
   */
  public InterfacePort(Port port)
  {
    super(port);
    icon = null;
    // Only another InterfacePort has an icon to copy; any other port leaves it null.
    if (port instanceof InterfacePort) {
      this.icon = ((InterfacePort)port).icon;
    }
  }

  /**
   * Creates a copy of this port.
   */
  public Port createCopy()
  {
    return new InterfacePort(this);
  }


  /**
   * Sets the icon for this port.
   */
  public void setIcon(Icon icon)
  {
    this.icon = icon;
    // calcUnionRect depends on the icon size, so bounds are refreshed after each change.
    updateBounds();
  }

  /**
   * Returns the icon for this port.
   */
  public Icon getIcon()
  {
    return icon;
  }

  /**
   * Calculates the bounding box of this interface.
   */
  public void calcUnionRect(Rectangle2D rect, LA realizer)
  {
    // Encloses an icon-sized box centred on the port location; for a 16x10 icon at (100,50) it
    // spans x 92..108 and y 45..55, and without an icon it is 1 by 1.
    double width = iconWidth(), height = iconHeight();
    double x = getX(realizer) - width/2.0;
    double y = getY(realizer) - height/2.0;

    rect.add(x, y);
    rect.add(x + width, y + height);
    rect.add(x, y + height);
    rect.add(x + width, y);
  }

  /**
   * Calculates whether the line from (x1, y1) to (x2, y2) intersects with
   * this port.
   */
  public boolean findIntersection(LA realizer,
                                  double x1, double y1, double x2, double y2,
                                  Point2D intersection)
  {
    if (realizer.findIntersection(x1, y1, x2, y2, intersection)) {
      // Example: a 16x10 icon gives maxLength 16; with the hit at (0,0) and (x2,y2) at (30,40), d
      // is 50, the point moves by (9.6,12.8) and the offset becomes (4.8,6.4).
      double maxLength = Math.max(iconWidth(), iconHeight());
      double dx = x2 - intersection.getX();
      double dy = y2 - intersection.getY();
      double d2 = dx*dx + dy*dy;
      // If the far end equals the hit point there is no direction to shift along, so the point and
      // the offsets stay unchanged and division by zero is avoided.
      if (d2 > 0.0) {
        double d = Math.sqrt(d2);
        dx = dx*maxLength/d;
        dy = dy*maxLength/d;
        intersection.setLocation(intersection.getX() + dx,
                                 intersection.getY() + dy);
        offsetX = (float)(dx/2.0);
        offsetY = (float)(dy/2.0);

      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Draws this interface.
   */
  public void paint(Graphics2D gfx, LA realizer)
  {
    if (icon != null) {
      // Uses the intersection for whichever end of the edge this port is attached to, then moves
      // the icon centre back by the offset.
      Point2D point = edge.getSourcePort() == this ?
        edge.getSourceIntersection() :
        edge.getTargetIntersection();

      icon.paintIcon(null, gfx,
                     (int)(point.getX() - iconWidth()/2.0 - offsetX),
                     (int)(point.getY() - iconHeight()/2.0 - offsetY));

      // The default port drawing appears on top of the icon only for a selected edge, and always
      // when no icon is set.
      if (edge.isSelected()) {
        super.paint(gfx, realizer);
      }
    } else {
      super.paint(gfx, realizer);
    }
  }

  /**
   * Falling back to 1 keeps bounds and hit boxes at 1 by 1 when no icon is set.
   */
  double iconWidth()
  {
    return icon != null ? icon.getIconWidth() : 1.0;
  }

  double iconHeight()
  {
    return icon != null ? icon.getIconHeight() : 1.0;
  }

  /**
   * Checks whether this interface contains the point (x, y).
   */
  public boolean contains(double x, double y)
  {
    final Point2D point = edge.getSourcePort() == this ?
                          edge.getSourceIntersection() :
                          edge.getTargetIntersection();

    final double px = point.getX() - offsetX;
    final double py = point.getY() - offsetY;
    // First test: the icon box, centred exactly as paint draws it.
    if (px - iconWidth()/2.0 <= x &&
        px + iconWidth()/2.0 >= x &&
        py - iconHeight()/2.0 <= y &&
        py + iconHeight()/2.0 >= y) {
      return true;
    } else if (!edge.isSelected()) {
      return false;
    } else {
      final LA realizer = edge.getSourcePort() == this ?
                            edge.getSourceRealizer() :
                            edge.getTargetRealizer();

      final double realizerX = getX(realizer);
      final double realizerY = getY(realizer);
      return (realizerX - iconWidth()/2.0 <= x &&
              realizerX + iconWidth()/2.0 >= x &&
              realizerY - iconHeight()/2.0 <= y &&
              realizerY + iconHeight()/2.0 >= y);
    }
  }

  /**
   * Writes this interface.
   */
  public void write(ObjectOutputStream oos) throws IOException
  {
    oos.writeByte(0);
    super.write(oos);
    // If the icon cannot be serialized only a false flag is written, and read then leaves the icon
    // unchanged.
    if (icon != null && icon instanceof Serializable)
    {
      oos.writeBoolean(true);
      oos.writeObject(icon);
    }
    else
    {
      oos.writeBoolean(false);
    }
  }

  /**
   * Reads this interface.
   */
  public void read(ObjectInputStream ois)
    throws IOException, ClassNotFoundException
  {
    int version = ois.readByte();
    // Only version 0 is understood; any other byte throws y.H.K.
    switch (version) {
    case 0:
      super.read(ois);
      if (ois.readBoolean()) {
        icon = (Icon)ois.readObject();
      }
      break;
    default:
      throw new y.H.K();
    }
  }

  public String toString()
  {
    return "InterfacePort: (" + getOffsetX() + ',' + getOffsetY() + ')';
  }
}
