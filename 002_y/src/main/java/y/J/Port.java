/*
 * Holds an edge end point as an offset from the center of a node realizer (LA), so its world
 * position is the realizer center plus the offset and follows the node when it moves. The owning
 * edge, set through setOwner, supplies the realizer for contains and getEndpoint, and it is marked
 * dirty before any offset change. A port can paint and hit-test a small square handle, copy or
 * rotate itself, and write or read its offsets behind a leading version byte.
 */
package y.J;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Port {
    /**
     * Offsets are relative to the realizer's center, not its corner; (0, 0) puts the port at the
     * center.
     */
    protected double offsetX;
    protected double offsetY;
    protected y_2 edge;

    public Port() {
        this(0.0d, 0.0d);
    }

    public Port(double d, double d2) {
        this.offsetX = d;
        this.offsetY = d2;
    }

    public Port(Port port) {
        this(port.offsetX, port.offsetY);
    }

    public Port createCopy() {
        return new Port(this.offsetX, this.offsetY);
    }

    /**
     * Turns the offset a quarter turn: (x, y) becomes (y, -x), so an offset of (2, 5) becomes (5,
     * -2).
     */
    public Port createRotatedPort() {
        return new Port(getOffsetY(), -getOffsetX());
    }

    void setOwner(y_2 owner) {
        this.edge = owner;
    }

    public y_2 getOwner() {
        return this.edge;
    }

    public boolean findIntersection(LA la, double d, double d2, double d3, double d4, Point2D point2D) {
        return la.findIntersection(d, d2, d3, d4, point2D);
    }

    public void paint(Graphics2D graphics2D, LA la) {
        if (y_2.ā(this.edge, graphics2D)) {
            // The rectangle is shared scratch from Scratch.current() and is overwritten here on
            // each call, so it must not be kept.
            Rectangle2D.Double rect = Scratch.current().rect;
            rect.height = 6.0d;
            rect.width = 6.0d;
            // A 6 by 6 square centered on the port; 3 is half its side.
            rect.x = getX(la) - 3.0d;
            rect.y = getY(la) - 3.0d;
            graphics2D.setColor(Color.black);
            graphics2D.fill(rect);
        }
    }

    /**
     * Tells the owning edge that the bounds of this port changed.
     */
    protected void updateBounds() {
        markDirty();
    }

    protected void markDirty() {
        if (this.edge != null) {
            this.edge.setDirty();
        }
    }

    public boolean contains(double d, double d2) {
        // Needs an owner, and only ports of a selected edge can be hit.
        if (this.edge.isSelected()) {
            LA realizer;
            // The source port is measured against the source realizer (or the target one when LA.ĵ
            // is set), and any other port against the target realizer.
            if (this.edge.getSourcePort() == this) {
                realizer = this.edge.getSourceRealizer();
                if (LA.ĵ) {
                    realizer = this.edge.getTargetRealizer();
                }
            } else {
                realizer = this.edge.getTargetRealizer();
            }
            double x = getX(realizer);
            double y = getY(realizer);
            // Inclusive test on the 6 by 6 handle: a port at (10, 10) contains (13, 7) but not
            // (13.5, 10).
            return x - 3.0d <= d && x + 3.0d >= d && y - 3.0d <= d2 && y + 3.0d >= d2;
        }
        return false;
    }

    /**
     * Returns the location of this port in world coordinates.
     */
    public y.I.O getEndpoint() {
        // Picks the realizer the same way as contains and adds the offsets to its center.
        LA realizer;
        if (this.edge.getSourcePort() == this) {
            realizer = this.edge.getSourceRealizer();
            if (LA.ĵ) {
                realizer = this.edge.getTargetRealizer();
            }
        } else {
            realizer = this.edge.getTargetRealizer();
        }
        return new y.I.O(getX(realizer), getY(realizer));
    }

    public void calcUnionRect(Rectangle2D rectangle2D, LA la) {
        rectangle2D.add(getX(la), getY(la));
    }

    public double getOffsetX() {
        return this.offsetX;
    }

    public double getOffsetY() {
        return this.offsetY;
    }

    public double getX(LA la) {
        return la.getCenterX() + this.offsetX;
    }

    public double getY(LA la) {
        return la.getCenterY() + this.offsetY;
    }

    public void setOffsetX(double d) {
        // The edge is marked dirty before the value changes; setOffsets does the same once for
        // both values.
        markDirty();
        this.offsetX = d;
    }

    public void setOffsetY(double d) {
        markDirty();
        this.offsetY = d;
    }

    public void setOffsets(double d, double d2) {
        markDirty();
        this.offsetX = d;
        this.offsetY = d2;
    }

    public void write(ObjectOutputStream objectOutputStream) throws IOException {
        // Version byte 1 precedes the offsets, which are stored as floats, so double precision is
        // lost on a round trip.
        objectOutputStream.writeByte(1);
        objectOutputStream.writeFloat((float) this.offsetX);
        objectOutputStream.writeFloat((float) this.offsetY);
    }

    public void read(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        boolean z = LA.ĵ;
        // leading byte is the format version
        switch (objectInputStream.readByte()) {
            // Version 0 has one extra byte ahead of the offsets, which is read and ignored; an
            // unknown version byte throws y.H.K.
            case 0:
                objectInputStream.readByte();
                this.offsetX = objectInputStream.readFloat();
                this.offsetY = objectInputStream.readFloat();
                if (!z) {
                    break;
                }
            case 1:
                this.offsetX = objectInputStream.readFloat();
                this.offsetY = objectInputStream.readFloat();
                if (!z) {
                    break;
                }
            default:
                throw new y.H.K();
        }
    }

    public String toString() {
        return new StringBuffer().append("Port: (").append(getOffsetX()).append(',').append(getOffsetY()).append(')').toString();
    }
}
