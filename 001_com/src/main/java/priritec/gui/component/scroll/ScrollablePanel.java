package priritec.gui.component.scroll;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * A {@code JPanel} which implements the {@code Scrollable} interface with
 * the ability to define the unit scroll increment.
 */
public class ScrollablePanel extends JPanel implements Scrollable
{
    /** The scroll increment for both horizontal and vertical scroll bars. */
    private final int UNIT_SCROLL_INCREMENT;

    /** Constructs a {@code ScrollablePanel} with a scroll increment of 5. */
    public ScrollablePanel()
    {
        // Both arrow directions and both orientations scroll 5 pixels per unit.
        this(5);
    }
    
    /**
     * Constructs a {@code ScrollablePanel} with the specified scroll increment.
     *
     * @param theUnitScrollIncrement the scroll increment for both horizontal
     *                               and vertical scroll bars.
     */
    public ScrollablePanel(int theUnitScrollIncrement)
    {
        UNIT_SCROLL_INCREMENT = theUnitScrollIncrement;
    }

    /**
     * Constructs a {@code ScrollablePanel} with the specified scroll increment
     * and the specified layout manager.
     *
     * @param theLayoutManager the layout manager.
     *
     * @param theUnitScrollIncrement the scroll increment for both horizontal
     *                               and vertical scroll bars.
     */
    public ScrollablePanel(LayoutManager theLayoutManager,
                           int theUnitScrollIncrement)
    {
        super(theLayoutManager);
        
        UNIT_SCROLL_INCREMENT = theUnitScrollIncrement;
    }

    /** Returns the preferred size of the viewport for a view component. */
    @Override    
    public Dimension getPreferredScrollableViewportSize()
    {
        // The viewport asks for the panel's whole preferred size, with no limit.
        return getPreferredSize();
    }

    /**
     * Returns the scroll increment of a block scroll.
     *
     * @return the block increment for scrolling in the specified direction.
     */
    @Override    
    public int getScrollableBlockIncrement(Rectangle theVisibleRect,
                                           int theOrientation,
                                           int theDirection)
    {
        // A block scroll moves by one full visible page in the given orientation, whatever the
        // direction.
        return (theOrientation == SwingConstants.VERTICAL) ? theVisibleRect.height
                                                           : theVisibleRect.width;
    }

    /**
     * Indicates whether the {@code JScrollPane}'s viewport should force
     * the height of the {@code JPanel} to be the height of the viewport.
     *
     * @return {@code false} indicating that the height should not be forced.
     *         A value of {@code true} would indicate that the viewport must
     *         always display the entire {@code JPanel} vertically.
     *
     */
    @Override    
    public boolean getScrollableTracksViewportHeight()
    {
        return false;
    }

    /**
     * Indicates whether the {@code JScrollPane}'s viewport should force
     * the width of the {@code JPanel} to be the width of the viewport.
     *
     * @return {@code false} indicating that the width should not be forced.
     *         A value of {@code true} would indicate that the viewport must
     *         always display the entire {@code JPanel} horizontally.
     */
    @Override    
    public boolean getScrollableTracksViewportWidth()
    {
        return false;
    }
    
    /**
     * Returns the unit scroll increment.
     *
     * @return the scroll increment used for each arrow button click and unit
     *         scrolls.  The same value scrolls in both the horizontal
     *         and vertical directions.
     */
    @Override    
    public int getScrollableUnitIncrement(Rectangle theVisibleRect,
                                          int theOrientation,
                                          int theDirection)
    {
        // The same increment applies whatever the visible area, orientation or direction.
        return UNIT_SCROLL_INCREMENT;
    }
}
