package priritec.gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * Abstract layout manager for managing the vertical arrangement of components
 * in a container.
 *
 */
public abstract class AbstractColLayout extends AbstractLayoutManager
{

    // Amount of vertical gap between components when layed out.
    private int verticalGap = 0;


    /**
     * Constructor to create a col layout manager with a specified vertical gap.
     *
     * @param theVerticalGap     Amount of vertical gap between components.
     */
    public AbstractColLayout(int theVerticalGap)
    {
        // The gap is not checked. A negative value makes components overlap.
        setVerticalGap(theVerticalGap);
    }


    /**
     * Accessor to return the amount of vertical gap between components.
     *
     * @return Amount of vertical gap between components.
     */
    public int getVerticalGap()
    {
        return verticalGap;
    }

    /**
     * Method to calculate the minimum size of the specified container.
     *
     * @return Minimum size of the container using the col layout manager.
     */
    public Dimension minimumLayoutSize(Container theContainer)
    {
        // The tree lock keeps the child list and the sizes stable while they are summed.
        synchronized (theContainer.getTreeLock())
        {
            Component[] theComponentList = theContainer.getComponents();
            Dimension theRequiredSize = new Dimension(0, 0);
            Dimension theMinimumSize = null;
            Insets theInsets = theContainer.getInsets();
            int theVerticalGap = getVerticalGap();

            for (int ii = 0; ii < theComponentList.length; ii++)
            {
                // Hidden components add neither size nor a gap.
                if (theComponentList[ii].isVisible())
                {
                    // Get the required size for this component
                    theMinimumSize = theComponentList[ii].getMinimumSize();

                    // Update the width by selecting the maximum minimum size
                    theRequiredSize.width = Math.max(theRequiredSize.width,
                                                     theMinimumSize.width);

                    // Update the total minimum size required by this component.
                    if (theRequiredSize.height > 0)
                    {
                        // A gap is added only between visible components, never before the first
                        // one. Three 20-high children with gap 5 give 70. A visible child of
                        // height 0 at the start adds no gap after it.
                        theRequiredSize.height += theVerticalGap;
                    }

                    theRequiredSize.height += theMinimumSize.height;
                }
            }

            // Calculate the size including the inset information
            theRequiredSize.width += theInsets.left + theInsets.right;
            // The insets are added once, after the loop. If no child is visible, the result is
            // just the insets.
            theRequiredSize.height += theInsets.top + theInsets.bottom;

            return theRequiredSize;
        }
    }

    /**
     * Method to calculate the preferred size of the specified container.
     *
     * @return Preferred size of the container using the col layout manager.
     */
    public Dimension preferredLayoutSize(Container theContainer)
    {
        // This mirrors minimumLayoutSize but sums preferred sizes: the widest child width plus the
        // total height with gaps.
        synchronized (theContainer.getTreeLock())
        {
            Component[] theComponentList = theContainer.getComponents();
            Dimension theRequiredSize = new Dimension(0, 0);
            Dimension thePreferredSize = null;
            Insets theInsets = theContainer.getInsets();
            int theVerticalGap = getVerticalGap();

            for (int ii = 0; ii < theComponentList.length; ii++)
            {
                if (theComponentList[ii].isVisible())
                {
                    // Get the preferred size for this component
                    thePreferredSize = theComponentList[ii].getPreferredSize();

                    // Update the width by selecting the maximum preferred size
                    theRequiredSize.width = Math.max(theRequiredSize.width,
                                                     thePreferredSize.width);

                    // Update the total preferred size required by this component.
                    if (theRequiredSize.height > 0)
                    {
                        // The gap is added only after some height is already used. Children of 10,
                        // 30 and 20 with gap 4 give 68.
                        theRequiredSize.height += theVerticalGap;
                    }

                    theRequiredSize.height += thePreferredSize.height;
                }
            }

            // Calculate the size including the inset information
            theRequiredSize.width += theInsets.left + theInsets.right;
            theRequiredSize.height += theInsets.top + theInsets.bottom;

            return theRequiredSize;
        }
    }

    /**
     * Mutator to set the amount of vertical gap between components.
     *
     * @param theVerticalGap     Amount of vertical gap between components.
     */
    public void setVerticalGap(int theVerticalGap)
    {
        verticalGap = theVerticalGap;
    }

    /**
     * Method to return a string representation of this layout manager.
     *
     * @return String representation of this layout manager.
     */
    public String toString()
    {
        return getClass().getName() + "[vgap=" + getVerticalGap() + "]";
    }

} // End AbstractColLayout class
