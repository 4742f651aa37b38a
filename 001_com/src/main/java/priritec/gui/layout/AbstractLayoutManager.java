package priritec.gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.io.Serializable;

import javax.swing.SwingConstants;

/**
 * Abstract layout manager for common functionality for JPDF layout managers.
 *
 */
public abstract class AbstractLayoutManager implements LayoutManager, SwingConstants, Serializable
{

    /** Serial stream version identifier. */
    private static final long serialVersionUID = 120L;


    /**
     * Method for informing the layout manager of a new component.
     * Adding a component is not supported.
     */
    public void addLayoutComponent(String theName, Component theComponent)
    {
    }


    /**
     * Method to calculate the minimum size of the specified container.
     *
     * @return Minimum size of the container using the layout manager.
     */
    public Dimension minimumLayoutSize(Container theContainer)
    {
        // By default the minimum size equals the preferred size.
        return preferredLayoutSize(theContainer);
    }

    /**
     * Method to calculate the preferred size of the specified container.
     *
     * @return Preferred size of the container using the layout manager.
     */
    public Dimension preferredLayoutSize(Container theContainer)
    {
        synchronized (theContainer.getTreeLock())
        {
            // This asks the container for its preferred size. If the container's own
            // getPreferredSize defers to this layout, that recursion never ends, so subclasses are
            // expected to override this method.
            return(theContainer.getPreferredSize());
        }
    }


    /**
     * Method for informing the layout manager a component has been removed.
     * Removing a component is not tracked.
     *
     * @param theComponent     Component to be removed from the managed set.
     */
    public void removeLayoutComponent(Component theComponent)
    {
    }

} // End AbstractLayoutManager class
