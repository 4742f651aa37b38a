/*
 * Records the last size and location of each component it is registered on as a listener, and
 * gives them back as the embedded-editor component initializer. Values are recorded only after a
 * resize or move event arrives. Before that it falls back to 300x500, and to a location centred on
 * the owner window, or (0, 0) when there is no owner window. The component type argument is
 * ignored.
 */
package com.drarator.aurora.ui.view.dynamicslots.embedded;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public class EditorInitializer
    extends ComponentAdapter
    implements EmbeddedEditorComponentListener.ComponentInitializer
{
    // Instance fields
    // -----------------------------------------------------------
    protected Point     _location;
    protected Dimension _size;


    public EditorInitializer() {
        // nop
    }


    //
    // componentResized
    // ------------------------------------------------------
    @Override
    public void componentResized(ComponentEvent ce) {
        // Only the last size is kept, so a second registered component overwrites the first's
        // value.
        _size = ce.getComponent().getSize();
    }
    
    //
    // componentMoved
    // ------------------------------------------------------
    @Override
    public void componentMoved(ComponentEvent ce) {
        _location = ce.getComponent().getLocation();
    }

    
    //
    // getComponentSize
    // ------------------------------------------------------
    @Override
    public Dimension getComponentSize(Component c, int type) {
        if (_size != null) return _size;
      
        // Default used until the first resize event arrives.
        return new Dimension(300, 500);
    }

    
    //
    // getComponentLocation
    // ------------------------------------------------------
    @Override
    public Point getComponentLocation(Component c, int type) {
        if (_location != null) return _location;
      
        if (c instanceof Window && ((Window)c).getOwner() != null) {
            Window parent = ((Window)c).getOwner();
            // Centres c on its owner, e.g. an owner at (100, 100) of size 800x600 and a 300x500
            // child gives (100 + 400 - 150, 100 + 300 - 250) = (350, 150).
            return new Point(parent.getX() + parent.getWidth() / 2 - c.getWidth() / 2,
                             parent.getY() + parent.getHeight() / 2 - c.getHeight() / 2);
        }
 
        // Components that are not windows, or have no owner, are placed at the origin.
        return new Point(0, 0);
    }
}
