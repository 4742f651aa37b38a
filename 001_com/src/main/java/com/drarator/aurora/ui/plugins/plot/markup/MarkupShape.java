package com.drarator.aurora.ui.plugins.plot.markup;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Represents data for a shape drawn on a markup layer. This class mostly represents the shapes internal data (like its location, size, color
 * etc.) and presents an interface for moving, resizing and recoloring it. This class implements Externalizable. See
 * MarkupShapeTransferable for methods of transferring these over clipboards.
 */
public abstract class MarkupShape implements Externalizable {
    /**
     * Externalizable instances are rebuilt through the public no-argument constructor, so every
     * concrete subclass needs one.
     */
    private static final long serialVersionUID = -5511880225433516880L;

    /** Flavor used when copy-pasting markup shapes. */
    public static final DataFlavor DATA_FLAVOR =
            new DataFlavor(MarkupShape.class, "MarkupShape");

    /** Click buffer size for controls */
    protected final static int CLICK_BUFFER = 5;

    /**
     * Bounds are kept as untyped objects so a shape can be placed in whatever value space the plot
     * axes use; this class never interprets them.
     */
    private Object _x1;
    private Object _x2;
    private Object _y1;
    private Object _y2;
    private int _z;
    private Object _anchorKey;
    private boolean _visible;
    private boolean _autoCreatedForLabelOverflow;

    /**
     * Listeners are kept in insertion order and duplicates are allowed, so a listener added twice
     * is notified twice.
     */
    private final List<MarkupShapeListener> _listeners = new ArrayList<MarkupShapeListener>();

    /** Adds a listener for events from the shape */
    public void addMarkupShapeListener(MarkupShapeListener listener) {
        _listeners.add(listener);
    }

    /** Removes a listener from the shape */
    public void removeMarkupShapeListener(Object listener) {
        // Takes an Object and removes only the first matching entry by equals; removing a listener
        // that was never added has no effect.
        _listeners.remove(listener);
    }

    /** Convenience method for setting all our data points */
    public void setLogicalBounds(Object x1, Object y1, Object x2, Object y2) {
        // All four points are assigned before a single notification, so listeners never see a
        // half-updated rectangle.
        _x1 = x1;
        _y1 = y1;
        _x2 = x2;
        _y2 = y2;
        notifyBoundsChanged();
    }

    /** Returns our bounds x value start */
    public Object getX1() {
        return _x1;
    }

    /** Sets our bounds x start value itself */
    public void setX1(Object x1) {
        _x1 = x1;
        notifyBoundsChanged();
    }

    /** Returns our bounds x value end */
    public Object getX2() {
        return _x2;
    }

    /** Sets our bounds x end value itself */
    public void setX2(Object x2) {
        _x2 = x2;
        notifyBoundsChanged();
    }

    /** Returns our bounds y value start */
    public Object getY1() {
        return _y1;
    }

    /** Sets our bounds y start value itself */
    public void setY1(Object y1) {
        _y1 = y1;
        notifyBoundsChanged();
    }

    /** Returns our bounds y value end */
    public Object getY2() {
        return _y2;
    }

    /** Sets our bounds y end value itself */
    public void setY2(Object y2) {
        _y2 = y2;
        notifyBoundsChanged();
    }

    /**
     * The z order is part of the copied and serialized state but changing it sends no
     * notification.
     */
    public int getZ() {
        return _z;
    }

    /**
     * Unlike the bound setters, this fires no boundsChanged event, so callers must repaint or
     * reorder themselves.
     */
    public void setZ(int z) {
        _z = z;
    }

    /**
     * Listeners are called on the live list, so a listener that adds or removes listeners during
     * the callback causes a ConcurrentModificationException.
     */
    protected void notifyBoundsChanged() {
        for (MarkupShapeListener listener : _listeners) {
            listener.boundsChanged(this);
        }
    }

    protected void notifyAppearanceChanged() {
        for (MarkupShapeListener listener : _listeners) {
            listener.appearanceChanged(this);
        }
    }

    /**
     * Draws this shape. This method should draw the shape as it is. MarkupLayer may pass a context to the graphics (like setting its size
     * and its offset).
     * 
     * @param g The graphics data.
     * @param size The size of the markup graphic data.
     * @param flipX Indicates whether to horizontally flip the markup graphic data.
     * @param flipY Indicates whether to vertically flip the markup graphic data.
     * @param selected Indicates whether this is currently selected or not.
     */
    protected abstract void draw(Graphics2D g, Dimension size, boolean flipX, boolean flipY, boolean selected);

    /**
     * Returns whether this shape's internal geometric shape contains the specified point. Determines the hotspot for a mouse click to select
     * this shape.
     * 
     * @param x The x coordinate of the point.
     * @param y The y coordinate of the point.
     * @param size The size of the markup graphic data.
     * @param flipX Indicates whether to horizontally flip the markup graphic data.
     * @param flipY Indicates whether to vertically flip the markup graphic data.
     * @param selected Indicates whether this is currently selected or not.
     */
    public abstract boolean contains(int x, int y, Dimension size, boolean flipX, boolean flipY, boolean selected);

    /**
     * Creates a visual component for in-place editing of this shape. For text shapes, for example, this would return a text component. The
     * returned component is stored as long as it is not disposed. After disposal, a new one may be created if and when the need arises (like
     * a shape having started editing). By default, returns null, which is the correct return value for shapes which do not use an editor
     * component.
     */
    public JComponent createEditor() {
        return null;
    }

    /**
     * Dispose of the editor for this shape. By default this has no effect. This is called when in-place editing is canceled or committed
     * *in any way*. Shapes that create an editor should override this.
     */
    public void disposeEditor() {
    }

    /**
     * Sets an anchor key for sticking this shape to the graphics it is drawn over. Any non-null key marks the shape as anchored.
     */
    public void setAnchorKey(Object anchorKey) {
        _anchorKey = anchorKey;
    }

    /**
     * Returns whether this shape is anchored, i.e. whether an anchor key has been set through MarkupShape.setAnchorKey.
     */
    public boolean isAnchored() {
        // The key's value is never inspected; only null versus non-null matters.
        if (_anchorKey != null) {
            return true;
        }
        return false;
    }

    /** Get the anchor key. */
    public Object getAnchorKey() {
        return _anchorKey;
    }

    /** Returns an indication as to whether this markup element is currently visible. */
    public boolean isVisible() {
        return _visible;
    }

    /** Changes the visibility of this markup element. */
    public void setVisible(boolean visible) {
        // Visibility changes send no event to listeners.
        _visible = visible;
    }

    /** Returns whether this markup shape object was automatically created for label overflow. */
    public boolean isAutoCreatedForLabelOverflow() {
        return _autoCreatedForLabelOverflow;
    }

    /** Sets whether this markup shape object was automatically created for label overflow. */
    public void setAutoCreatedForLabelOverflow(boolean autoCreated) {
        this._autoCreatedForLabelOverflow = autoCreated;
    }

    /** Creates a copy of this markup shape, using a shallow copy. This method won't usually be overridden. */
    public MarkupShape copy() {
        // The copy shares the bound, anchor key and subclass field objects with this shape;
        // listeners are not copied.
        MarkupShape copy = createInstance();
        copyInto(copy);
        return copy;
    }

    /**
     * This method is called to help in the creation of shallow copy instances. It should simply instantiate the correct class which must be
     * a subclass of this markup shape.
     */
    protected abstract MarkupShape createInstance();

    /**
     * Sets the fields of the specified copy to those of this instance. Subclasses that add fields needing copying override this and must
     * call the base implementation.
     */
    protected void copyInto(MarkupShape copy) {
        // Listeners are deliberately left out so the copy starts with none.
        copy._x1 = _x1;
        copy._y1 = _y1;
        copy._x2 = _x2;
        copy._y2 = _y2;
        copy._z = _z;

        copy._anchorKey = _anchorKey;

        copy._visible = _visible;
        copy._autoCreatedForLabelOverflow = _autoCreatedForLabelOverflow;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The read order must match writeExternal exactly, field for field, or every later value
        // is read into the wrong slot.
        _x1 = in.readObject();
        _y1 = in.readObject();
        _x2 = in.readObject();
        _y2 = in.readObject();
        _z = in.readInt();
        _anchorKey = in.readObject();
        _visible = in.readBoolean();
        _autoCreatedForLabelOverflow = in.readBoolean();

    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Subclasses append their own fields after these, so inserting a field here breaks every
        // subclass stream.
        out.writeObject(_x1);
        out.writeObject(_y1);
        out.writeObject(_x2);
        out.writeObject(_y2);
        out.writeInt(_z);
        out.writeObject(_anchorKey);
        out.writeBoolean(_visible);
        out.writeBoolean(_autoCreatedForLabelOverflow);
    }

    public interface ForegroundColorShape {
        public Color getForegroundColor();

        public void setForegroundColor(Color color);
    }

    public interface BackgroundColorShape {
        public Color getBackgroundColor();

        public void setBackgroundColor(Color color);
    }

    public interface FontShape {
        public Font getFont();

        public void setFont(Font font);
    }

    public interface LineWeightShape {
        public float getLineWeight();

        public void setLineWeight(float weight);
    }
}
