package priritec.gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * Layout manager for implementing col layouts.
 *
 */
public class ColLayout extends AbstractColLayout
{

    // Component used for adjusting sizing when preferred sizes exceed
    // the size of the container.
    private Component shrinkingComponent = null;

    // Flag indicating if "excess" component width should be bounded by the container.
    private boolean widthLimiting = true;

    // Specifies how to align components vertically.
    private int verticalAligment = CENTER;

    // Specifies how to align components horizontally.
    private int horizontalAligment = LEFT;


    // Constructors

    public ColLayout()
    {
        this(CENTER, LEFT, 0, false);
    }

    public ColLayout(int theVerticalAlignment)
    {
        this(theVerticalAlignment, LEFT, 0, false);
    }

    public ColLayout(int theVerticalAlignment, int theVerticalGap)
    {
        this(theVerticalAlignment, LEFT, theVerticalGap, false);
    }

    public ColLayout(int theVerticalAlignment, int theHorizontalAlignment, int theVerticalGap)
    {
        this(theVerticalAlignment, theHorizontalAlignment, theVerticalGap, false);
    }

    public ColLayout(int theVerticalAlignment, int theVerticalGap, boolean isWidthLimiting)
    {
        this(theVerticalAlignment, LEFT, theVerticalGap, isWidthLimiting);
    }

    public ColLayout(int theVerticalAlignment, int theHorizontalAlignment,
                     int theVerticalGap, boolean isWidthLimiting)
    {
        super(theVerticalGap);
        setVerticalAlignment(theVerticalAlignment);
        setHorizontalAlignment(theHorizontalAlignment);
        setWidthLimiting(isWidthLimiting);
    }


    // Accessors

    /**
     * Accessor used to get the horizontal alignment type for this layout manager.
     *
     * @return Horizontal alignment type for this layout manager.
     */
    public int getHorizontalAlignment()
    {
        return horizontalAligment;
    }

    /**
     * Accessor for getting the shrinking component used by this layout manager.
     *
     * @return Shrinking component used by this layout manager.
     */
    public Component getShrinkingComponent()
    {
        return shrinkingComponent;
    }

    /**
     * Accessor to get the current vertical alignment type of the layout.  The
     * alignment types are defined in the SwingConstants interface.
     *
     * @return Vertical alignment type of the layout.
     */
    public int getVerticalAlignment()
    {
        return verticalAligment;
    }

    /**
     * Method to return the width limiting setting of this layout manager.
     *
     * @return Width limiting setting.
     */
    public boolean isWidthLimiting()
    {
        return widthLimiting;
    }

    /**
     * Method which sets the size and location of the Component objects
     * in the specified container.
     *
     * @param theContainer Container to create the layout for.
     */
    public void layoutContainer(Container theContainer)
    {
        synchronized (theContainer.getTreeLock())
        {
            Component[] theComponentList = theContainer.getComponents();
            Component theShrinkingComponent = null;
            Dimension thePreferredSize = null;
            Insets theInsets = theContainer.getInsets();
            boolean isWidthLimiting = isWidthLimiting();
            int theVerticalGap = getVerticalGap();
            // The available height and width can be negative when the insets exceed the
            // container's size.
            int theMaxHeight =  theContainer.getHeight() - (theInsets.top + theInsets.bottom);
            int theMaxWidth = theContainer.getWidth() - (theInsets.left + theInsets.right);
            int theUsedHeight = 0;      // Vertical distance used by the components
            int theColWidth = 0;
            int theExcessHeight = 0;    // Extra (negative) height (beyond what minimum need for components).

            // Adjust the size of components, if needed
            for (int ii = 0; ii < theComponentList.length; ii++)
            {
                if (theComponentList[ii].isVisible())
                {
                    // Get the preferred size for this component
                    thePreferredSize = theComponentList[ii].getPreferredSize();

                    // Make sure the width doesn't go beyond the specified width
                    // of the container.
                    if (isWidthLimiting && (thePreferredSize.width > theMaxWidth))
                    {
                        // The width is clamped only when width limiting is on. The change is made
                        // to the copy returned by getPreferredSize.
                        thePreferredSize.width = theMaxWidth;
                    }

                    // Assign the new size
                    if (thePreferredSize.width <= 0)
                    {
                        // A non-positive width, including a clamp to a non-positive available
                        // width, falls back to the full available width.
                        theComponentList[ii].setSize(theMaxWidth, thePreferredSize.height);
                    }
                    else
                    {
                        theComponentList[ii].setSize(thePreferredSize.width, thePreferredSize.height);
                    }

                    // Update the total height required by this component.
                    if (theUsedHeight > 0)
                    {
                        // Gaps are counted only between visible components, the same way as in
                        // preferredLayoutSize.
                        theUsedHeight += theVerticalGap;
                    }

                    theUsedHeight += thePreferredSize.height;
                    theColWidth = Math.max(theColWidth, thePreferredSize.width);
                }
            }

            // Check if we need to adjust the component sizing because
            // of excess vertical height used by the column of components.
            // Negative theExcessHeight value means we have less space
            // than is required for the the components in this container.
            theExcessHeight = theMaxHeight - theUsedHeight;

            // The shortfall is taken only from the shrinking component. The others keep their
            // preferred heights, so overflow remains if there is none.
            if (theExcessHeight < 0)
            {
                // Check if we have a shrinking component.
                theShrinkingComponent = getShrinkingComponent();

                // The shrinking component is used only if it is one of this container's visible
                // children. It is not checked here.
                if (theShrinkingComponent != null)
                {
                    // Collapse the shrinking component, if present
                    thePreferredSize = theShrinkingComponent.getPreferredSize();

                    // Example: preferred height 100 with 30 missing gives 70. With 120 missing,
                    // the height becomes 0 instead of negative.
                    if (thePreferredSize.height > -theExcessHeight)
                    {
                        // Its width is reset to the preferred width, which undoes any width limit
                        // or full-width fallback applied above.
                        theShrinkingComponent.setSize(thePreferredSize.width,
                                                      thePreferredSize.height + theExcessHeight);
                        theUsedHeight += theExcessHeight;
                    }
                    else
                    {
                        // The missing height is at least its preferred height.
                        // Make it disappear.
                        theShrinkingComponent.setSize(thePreferredSize.width, 0);
                        theUsedHeight -= thePreferredSize.height;
                    }

                }
            }

            // Move the components.
            moveComponents(theComponentList, theInsets.left, theInsets.top, theMaxWidth,
                           (theMaxHeight - theUsedHeight), theColWidth);
        }
    }



    /**
     * Method to set the horizontal alignment type for this layout.
     *
     * @param theAlignment Horizontal alignment type for this layout.
     */
    public void setHorizontalAlignment(int theAlignment)
    {
        horizontalAligment = theAlignment;
    }

    /**
     * Method to set the shrinking component for this layout.
     *
     * @param theComponent Shrinking component for this layout.
     */
    public void setShrinkingComponent(Component theComponent)
    {
        shrinkingComponent = theComponent;
    }

    /**
     * Method to change the vertical alignment type of the layout.  The
     * alignment type must be defined in the SwingConstants interface.
     *
     * @param theAlignment     New vertical alignment type of the layout.
     */
    public void setVerticalAlignment(int theAlignment)
    {
        verticalAligment = theAlignment;
    }

    /**
     * Method to set the width limiting setting of this layout manager.
     *
     * @param isWidthLimiting     Width limiting setting.
     */
    public void setWidthLimiting(boolean isWidthLimiting)
    {
        widthLimiting = isWidthLimiting;
    }


    /**
     * Method to return the string representation of the ColLayout object.
     * The output string includes:
     * <ul>
     * <li>Class name</li>
     * <li>Vertical gap</li>
     * <li>Vertical alignment</li>
     * </ul>
     *
     * @return String representation of the ColLayout object.
     */
    public String toString()
    {
        String theAlignmentString = null;

        switch (getVerticalAlignment())
        {
            // An alignment other than these three leaves the string null, and it prints as "null".
            case CENTER:
                theAlignmentString = ",valign=center";
                break;
            case TOP:
                theAlignmentString = ",valign=top";
                break;
            case BOTTOM:
                theAlignmentString = ",valign=bottom";
                break;

        }
        return(getClass().getName() + "[vgap=" + getVerticalGap() + theAlignmentString + "]");
    }



    // Private Methods

    /**
     * Method to move the components in the specified container.
     * <br><br>
     * <b>Pre-Condition:</b>The specified container has valid locations, sizes,
     * and preferred sizes.
     * <br>
     * <b>Post-Condition:</b>The specified container has its components located at
     * the correct position.
     *
     * @param theComponentList     Components to move.
     * @param theStartXPos         Starting horizontal position to layout the components.
     * @param theExcessHeight      Adjustment in used height necessary for vertical
     *                             alignment of the components.
     */
    private void moveComponents(Component[] theComponentList, int theStartXPos, int theStartYPos,
                                int theAvailableWidth, int theExcessHeight,
                                int theColWidth)
    {
        Dimension theComponentSize = new Dimension();
        int theHorizontalAlignment = getHorizontalAlignment();
        int theVerticalGap = getVerticalGap();
        int theXPos = 0;
        int theYPos = 0;

        // Adjust the starting position vertically for the layout's
        // vertical alignment type.
        switch (getVerticalAlignment())
        {
            case CENTER:
                // Integer division. An excess of 7 starts 3 below the top, and -7 starts 3 above
                // it.
                theYPos = theStartYPos + (theExcessHeight / 2);
                break;
            case TOP:
                theYPos = theStartYPos;
                break;
            case BOTTOM:
                // With an alignment other than CENTER, TOP or BOTTOM, theYPos stays 0 and ignores
                // the top inset.
                theYPos = theStartYPos + theExcessHeight;
                break;
        }

        // Set the location of the components based on the specified x positions
        // and the horizontal alignment.
        if (theHorizontalAlignment == RIGHT)
        {
            // Place the components so they are aligned on the right boundary.
            for (int ii = 0; ii < theComponentList.length; ii++)
            {
                if (theComponentList[ii].isVisible())
                {
                    // The sizes set in layoutContainer are read back, so shrunk components take up
                    // their reduced height.
                    theComponentList[ii].getSize(theComponentSize);
                    // A component wider than the space gets a negative offset and spills past the
                    // left inset.
                    theXPos = theStartXPos + (theAvailableWidth - theComponentSize.width);
                    theComponentList[ii].setLocation(theXPos, theYPos);
                    theYPos += (theComponentSize.height + theVerticalGap);
                }
            }
        }
        else if (theHorizontalAlignment == CENTER)
        {
            // Place components horizontally centered in the container.
            for (int ii = 0; ii < theComponentList.length; ii++)
            {
                if (theComponentList[ii].isVisible())
                {
                    theComponentList[ii].getSize(theComponentSize);
                    // The remainder is rounded toward zero, so an odd leftover puts the extra
                    // pixel on the right.
                    theXPos = theStartXPos + ((theAvailableWidth - theComponentSize.width) / 2);
                    theComponentList[ii].setLocation(theXPos, theYPos);
                    theYPos += (theComponentSize.height + theVerticalGap);
                }
            }
        }
        else // left alignment
        {
            // Place the components so they are aligned on the left boundary.
            for (int ii = 0; ii < theComponentList.length; ii++)
            {
                // Any alignment other than RIGHT or CENTER, including LEFT, lands here.
                if (theComponentList[ii].isVisible())
                {
                    theComponentList[ii].getSize(theComponentSize);
                    theComponentList[ii].setLocation(theStartXPos, theYPos);
                    theYPos += (theComponentSize.height + theVerticalGap);
                }
            }
        }
    }


} // End ColLayout class
