package priritec.gui.component.scroll;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * A {@code JPanel} which supports vertical scroll bars.
 * <p>
 * The vertical scroll bar is only visible if the components require it,
 * and components can be laid out again when the scroll bar switches
 * visibility states.  For example, see the method {@code addChildResizeListener}.
 * <p>
 * When using this class, it is recommended to use this parent heirarchy.
 *
 * <blockquote><pre>
 *     JScrollPane.getViewport().add(VerticallyScrollablePanel)
 * </pre></blockquote>
 * 
 * @see ScrollablePanel
 */
public class VerticallyScrollablePanel extends ScrollablePanel
{
    /**
     * The width of a vertical scroll bar as defined by the look and feel,
     * or 20 if it is not defined.
     */
    private static int SCROLL_BAR_WIDTH;
    
    /**
     * Read once when the class loads, so a look and feel installed later does not change the
     * width.
     */
    static
    {
        Object theWidth = UIManager.get("ScrollBar.width");

        // Any value that is not an Integer falls back to 20.
        if (theWidth != null && theWidth instanceof Integer)
        {
            SCROLL_BAR_WIDTH = ((Integer)theWidth).intValue();
        }
        else
        {
           SCROLL_BAR_WIDTH = 20;
        }
    }

    private class VerticalScrollBar extends JScrollBar
    {
        private VerticalScrollBar()
        {
            // The scroll bar starts hidden.
            super.setVisible(false);
        }

        @Override
        public void setVisible(boolean isVisible)
        {
            // XOR is true only when the requested state differs from the current one, so repeated
            // calls with the same value record no change.
            boolean isVisibilityChanged = isVisible ^ isVisible();

            super.setVisible(isVisible);
            // Every call overwrites the flag, so it describes only the most recent visibility
            // update.
            setScrollBarVisibilityChanged(isVisibilityChanged);
        }
    }

    private class HideBorderVerticalScrollBar extends VerticalScrollBar
    {            
        /**
         * The border is captured at construction; a border set on the scroll pane later is lost
         * when the bar hides.
         */
        private JScrollPane SCROLL_PANE;
        private Border SCROLL_PANE_BORDER;
        
        private HideBorderVerticalScrollBar(JScrollPane theScrollPane)
        {                
            SCROLL_PANE = theScrollPane;
            SCROLL_PANE_BORDER = theScrollPane.getBorder();
        }

        @Override
        public void setVisible(boolean isVisible)
        {
            // The flag is updated before the border changes, because the border change can resize
            // the pane and the parent listener reads the flag.
            super.setVisible(isVisible);
            SCROLL_PANE.setBorder(isVisible ? SCROLL_PANE_BORDER
                                            : null);
        }
    }
            
    /**
     * This adapter lays out and repaints the resized parent container
     * when the visibility of the vertical scroll bar has changed.
     */
    private class ParentResizeListener extends ComponentAdapter
    {
        @Override
        public void componentResized(ComponentEvent theEvent)
        {
            Container theResizedContainer = null;
            
            // Without a visibility change the resize is left to normal layout, which avoids a
            // second validate on every resize.
            if (isScrollBarVisibilityChanged())
            {
                theResizedContainer = (Container)theEvent.getSource();
                
                // The panel is invalidated first, so the container's validate also lays out the
                // panel again.
                invalidate();
                theResizedContainer.validate();
                theResizedContainer.repaint();
            }
        }
    }

    /**
     * This adapter ensures that the parent container repaints when
     * the {@code VerticallyScrollablePanel} changes size.
     */
    private class ChildResizeListener extends ComponentAdapter
    {
        private final Container PARENT_CONTAINER;
            
        private ChildResizeListener(Container theParentContainer)
        {
            PARENT_CONTAINER = theParentContainer;
        }
        
        @Override
        public void componentResized(ComponentEvent theEvent)
        {            
            invalidate();
            PARENT_CONTAINER.validate();
            PARENT_CONTAINER.repaint();
        }
    }

    /** The reused storage for the preferred viewport size including the scroll bar. */
    private final Dimension SIZE = new Dimension();
    
    /**
     * Indicates whether the last visibility update of the vertical scroll
     * bar changed its visibility.
     */
    private boolean scrollBarVisibilityChanged = false;

    /** Constructs a {@code VerticallyScrollablePanel}. */
    public VerticallyScrollablePanel() {};
    
    public VerticallyScrollablePanel(int theUnitScrollIncrement)
    {
        super(theUnitScrollIncrement);
    }

    public VerticallyScrollablePanel(LayoutManager theLayoutManager,
                                     int theUnitScrollIncrement)
    {
        super(theLayoutManager, theUnitScrollIncrement);
    }

    /**
     * Adds a component listener to this panel so that the parent
     * container is laid out and repainted whenever this panel is resized.
     */
    public void addChildResizeListener(Container theParentContainer)
    {        
        addComponentListener(new ChildResizeListener(theParentContainer));
    }

    /**
     * Adds a component listener to the parent container so that it is
     * laid out and repainted when it is resized after the visibility of
     * the vertical scroll bar has changed.
     */
    public void addParentResizeListener(Container theParentContainer)
    {
        theParentContainer.addComponentListener(new ParentResizeListener());
    }

    /**
     * Returns a {@code JScrollPane} containing this panel and a
     * {@code JScrollBar}.
     *
     * @param isWithAutoHidingBorder If {@code true} the border
     *                               of the scroll pane is only visible
     *                               when the vertical scroll bar is displayed;
     *                               if {@code false} the border
     *                               remains visible permanently.
     *
     * @return a {@code JScrollPane} containing this panel and a vertical
     *         scroll bar.
     * @throws IllegalArgumentException if this panel has a parent container.
     */
    public JScrollPane createContainingScrollPane(boolean isWithAutoHidingBorder)
    {
        JScrollPane theScrollPane = null;
        
        // The panel becomes the scroll pane's view, so it must not already belong to another
        // container.
        if (getParent() != null)
        {            
            String theMsg = "A containing Scroll cannot be created because this panel already has a parent container.";
            
            throw new IllegalArgumentException(theMsg);
        }

        // Horizontal scrolling is disabled; only the vertical bar is replaced with the tracking
        // subclass.
        theScrollPane = new JScrollPane(this, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                   ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        if (isWithAutoHidingBorder)
        {
            theScrollPane.setVerticalScrollBar(new HideBorderVerticalScrollBar(theScrollPane));
        }
        else
        {
            theScrollPane.setVerticalScrollBar(new VerticalScrollBar());
        }

        return theScrollPane;
    }

    /** Returns the preferred size of the viewport for a view component. */
    @Override
    public Dimension getPreferredScrollableViewportSize()
    {
        Dimension thePreferredSize = getPreferredSize();
        Dimension theVisibleSize = null;
        Container theParent = getParent();
        
        if (theParent instanceof JViewport)
        {
            theVisibleSize = ((JViewport)theParent).getExtentSize();

            // Width is added only when the content is taller than the viewport, that is, when the
            // vertical bar will show. Example: preferred 300x800 in a 400 high extent gives
            // 320x800 with the default width of 20.
            if (theVisibleSize.height < thePreferredSize.height)
            {
                SIZE.width = thePreferredSize.width + SCROLL_BAR_WIDTH;
                SIZE.height = thePreferredSize.height;
                
                thePreferredSize = SIZE;
            }
        }
        
        return thePreferredSize;
    }

    /**
     * Returns whether the last visibility update of the vertical scroll bar
     * changed its visibility.
     */
    public boolean isScrollBarVisibilityChanged()
    {
        return scrollBarVisibilityChanged;
    }
   
    /**
     * Manages the scrolling of the viewport in order to try to ensure a view Y
     * coordinate is visible with at least the specified amount of height.
     */
    public void scrollToVisible(int theY, int theRequiredVisability)
    {
        JViewport theViewport = null;
        Container theParent = getParent();
        Rectangle theViewRectangle = null;
        Point theViewPoint = null;        
        int theRectangleBottom = 0;
        // -1 means no scroll is needed; any value of 0 or more is applied.
        int theViewTopY = -1;
        int theBottomY = 0;
        int theHeight = 0;
        
        if (theParent instanceof JViewport)
        {
            theViewport = (JViewport)theParent;
            
            theViewRectangle = theViewport.getViewRect();
            
            // If the desired y coordinate is above the visible rectangle, then
            //  set the top of the destination view to the y coordinate.
            if (theY < theViewRectangle.y)
            {
                theViewTopY = theY;        
            }
            else
            {                                
                // If the desired visibility is too big
                //  to be displayed, then make it the full view height.
                theRectangleBottom = theViewRectangle.y + theViewRectangle.height;
                // The requested height is capped at the viewport height, so a region taller than
                // the view is aligned to its top.
                if (theRequiredVisability > theViewRectangle.height)
                {
                    theRequiredVisability = theViewRectangle.height;
                }

                // If the bottom of the desired area is below the current view,
                //  then move the view top so that the bottom, limited to the
                //  panel height, becomes visible.
                theBottomY = theY + theRequiredVisability;
                // A region already inside the view leaves theViewTopY at -1, so the view does not
                // move.
                if (theBottomY > theRectangleBottom)
                {
                    theHeight = getHeight();
                    // The bottom is capped at the panel height so the view is not moved past the
                    // end. Example: y 900, required 50, panel 920, view 200 high: bottom 950 is
                    // capped to 920 and the top becomes 720.
                    if (theBottomY > theHeight)
                    {
                        theBottomY = theHeight;
                    }
                    theViewTopY = theBottomY - theViewRectangle.height;
                }
            }
            
            // Scroll only when a valid new view top was determined.
            if (theViewTopY >= 0)
            {                                                
                theViewPoint = theViewport.getViewPosition();
                theViewPoint.y = theViewTopY;
                theViewport.setViewPosition(theViewPoint);
            }
        }
    }

    private void setScrollBarVisibilityChanged(boolean isChanged)
    {
        scrollBarVisibilityChanged = isChanged;
    }
}
