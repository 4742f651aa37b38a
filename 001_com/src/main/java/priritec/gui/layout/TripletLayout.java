package priritec.gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.Serializable;

/**
 This class defines a layout manager that arranges a container's child
 components into at most three categories: (1)left hand side (LHS),
 (2)center, and (3)right hand side (RHS).

 This class works similarly to java.awt.BorderLayout.  However,
 the regions are along a single dimension (horizontal) instead of two
 dimensions.  This provides the capability to align components in any
 single alignment:  LHS, Center, RHS.

 Components that are not visible are ignored during layout.

 The container controls the bounds of each component.  Each component
 is centered vertically within the container.  The LHS and RHS
 components keep their preferred widths; the Center component fills
 the remaining horizontal space.
 */

public class TripletLayout
implements ConstraintLayoutManager, Serializable {

    /**
     Constraint argument used to influence how an added component is
     laid out.
     The component will be positioned on the 'left hand side'.
     */
    public static final String LEFT = "Left";
    
    /**
     Constraint argument used to influence how an added component is
     laid out.
     The component will centered in the default area (i.e. container).
     This is the default, if no constraint is specified.
     */
    public static final String CENTER = "Center";
    
    /**
     Constraint argument used to influence how an added component is
     laid out.
     The component will be positioned on the 'right hand side'.
     */
    public static final String RIGHT = "Right";

    private static final long serialVersionUID = 120L;

    /**
     This instance variable stores the component that is positioned
     on the LHS of the default area (i.e. container).
     */
    private Component leftComponent = null;
    
    /**
     This instance variable stores the component that is positioned
     in the center of the default area (i.e. container).
     */
    private Component centerComponent = null;

    /**
     This instance variable stores the component that is positioned
     on the RHS of the default area (i.e. container).
     */
    private Component rightComponent = null;

    /**
     This instance variable stores the horizontal gap between any
     two children of this triplet layout.
     */
    private int horizontalGap = 0;
    
    /**
     Default constructor.
     */
    public TripletLayout() { this( 0 ); }
    
    /**
     Constructs this layout with the specified gap between any two
     children of this triplet layout.
     @param theHorizontalGap Horizontal gap between children.
     */
    public TripletLayout( int theHorizontalGap ) {
        setHorizontalGap( theHorizontalGap );
    }

    /**
     Modifies the specified component to the area specified by the
     constraint parameter.  Areas are specified with the static LEFT,
     CENTER, or RIGHT constants.  If null, the default CENTER is used.

     It is meant for only one component to be added to an area (i.e.
     LEFT, CENTER, or RIGHT).  If multiple components are assigned to
     the same area, then the last component added will be used.

     Components can be swapped by removing and then re-adding them
     into the newly desired constraint area.

     @param theConstraint Area to move existing component or new component into.
     @param theComponent Existing component to move or new component to add.
     @throws IllegalArgumentException Cannot add new component because constraint is unknown.
     */
    public void addLayoutComponent( String theConstraint, Component theComponent ) {
        String theMsg = null;

        // The lock comes from the component, so a null component fails here with a
        // NullPointerException before any constraint is checked.
        synchronized( theComponent.getTreeLock() ) {
            // convert null constraint to default center
            if ( theConstraint == null ) theConstraint = CENTER;

            // update appropriate component placements
            if ( theConstraint.equals( CENTER ) ) {
                // specified component is to be placed in center
                centerComponent = theComponent;
            }
            else if ( theConstraint.equals( LEFT ) ) {
                // specified component is to be placed on LHS
                leftComponent = theComponent;
            }
            else if ( theConstraint.equals( RIGHT ) ) {
                // specified component is to be placed on RHS
                rightComponent = theComponent;
            }
            else {
                // not a legal constraint
                theMsg = new StringBuilder ("Cannot add to layout")
                             .append( " - Unknown Constraint" )
                             .append( ": " )
                             .append( theConstraint ).toString();
                // An unknown constraint leaves all three slots unchanged, because the throw
                // happens before any assignment.
                throw new IllegalArgumentException( theMsg );
            }
        } // sync with tree lock
    }

    /**
     Returns the general location where the specified child component has been placed in this layout.
     Only one child component is allowed per location.  For example, if the center component is 'JButton'
     object, then the following code will return CENTER:
     <pre>
      TripletLayout layout = new TripletLayout();
      container.setLayout( layout );
      JButton button = new JButton( "Center Button" );
      container.add( button, TripletLayout.CENTER );
      String constraints = layout.getConstraints( button );
     </pre>
     <p>If the specified component has not been added via TripletLayout,
     then null is returned.</p>
     @param theComponent Child component contained within this container.
     @return Constraint location of the specified component.
     */
    public Object getConstraints( Component theComponent ) {
        // Checks use identity, not equals, so only the exact instance stored in a slot is matched;
        // if one instance sits in two slots, LEFT wins over CENTER and CENTER over RIGHT.
        if ( theComponent == leftComponent ) {
            return LEFT;
        }
        else if ( theComponent == centerComponent ) {
            return CENTER;
        }
        else if ( theComponent == rightComponent ) {
            return RIGHT;
        }
        else {
            // Null covers components added through another layout and components already removed,
            // since removal clears the slot.
            return null;
        }
    }
    
    /**
     Returns the horizontal gap between any two children of this triplet layout.
     @return Horizontal gap between children.
     @see #setHorizontalGap(int)
     */
    public int getHorizontalGap() { return this.horizontalGap; }

    /**
     Lays out the children of the specified container.

     @param theContainer Container whose children are to be laid out.      
     */
    public void layoutContainer( Container theContainer ) {
        // Sizes and bounds are read and set under the AWT tree lock, so that children cannot be
        // added or removed while the layout is running.
        synchronized( theContainer.getTreeLock() ) {
            // get comparable size data
            Dimension theContainerSize = theContainer.getSize();
            Dimension thePreferredSize = null;
            Component theComponent = null;
            Insets theInsets = theContainer.getInsets();

            // determine container bounds of child components
            int theTop = theInsets.top;
            // Right and bottom are edges in container coordinates, not widths; for a width of 300
            // and a right inset of 5, the right edge is 295.
            int theBottom = theContainerSize.height - theInsets.bottom;
            int theLeft = theInsets.left;
            int theRight = theContainerSize.width - theInsets.right;

            // gap between components
            int theHorizontalGap = getHorizontalGap();

            // position RHS components first
            int theOffset = 0;
            // The usable height between the insets; every visible child is centred within it using
            // its own preferred height.
            int theCenterHeight = ( theBottom - theTop );
            
            // Place 'Right' component
            if ( ( theComponent = getChildComponent( RIGHT ) ) != null ) {
                // The right component is placed before the centre one because the centre width is
                // whatever is left after both sides are taken out.
                thePreferredSize = theComponent.getPreferredSize();
                // When a child is taller than the usable height, the offset is negative and the
                // child overflows above and below equally; integer division puts an odd leftover
                // pixel below the child.
                theOffset = ( theCenterHeight - thePreferredSize.height ) / 2;
                theComponent.setBounds(
                    theRight - thePreferredSize.width,
                    theTop + theOffset,
                    thePreferredSize.width,
                    thePreferredSize.height
                );

                // subtract size and gap
                theRight -= ( thePreferredSize.width + theHorizontalGap );
            }
            // Place 'Left' component
            if ( ( theComponent = getChildComponent( LEFT ) ) != null ) {
                // The left component keeps its preferred width and pushes the centre's left edge
                // in by that width plus the gap.
                thePreferredSize = theComponent.getPreferredSize();
                theOffset = ( theCenterHeight - thePreferredSize.height ) / 2;
                theComponent.setBounds(
                    theLeft,
                    theTop + theOffset,
                    thePreferredSize.width,
                    thePreferredSize.height
                );

                // add size and gap
                theLeft += ( thePreferredSize.width + theHorizontalGap );
            }
            
            // Place 'Center' component
            if ( ( theComponent = getChildComponent( CENTER ) ) != null ) {
                // The centre gets a gap on a side only if that side's component is visible; with
                // width 300, no insets, a gap of 5, a right width of 50 and a left width of 40,
                // the centre covers 45 to 245, a width of 200.
                thePreferredSize = theComponent.getPreferredSize();
                theOffset = ( theCenterHeight - thePreferredSize.height ) / 2;
                // When the side components are wider than the container, theRight - theLeft goes
                // negative and the centre is given a negative width.
                theComponent.setBounds(
                    theLeft,
                    theTop + theOffset,
                    theRight - theLeft,
                    thePreferredSize.height
                );
            }
        } // synch with tree lock
    }

    /**
     Calculates the minimum size dimensions for the specified
     container, given the components it contains.

     @param theContainer Container whose minimum size is to be calculated.
     @return Minimum size that can effectively hold this container's children.
     */
    public Dimension minimumLayoutSize( Container theContainer ) {
        Dimension theLayoutSize;
        // This mirrors preferredLayoutSize, using minimum sizes in place of preferred ones.
        synchronized( theContainer.getTreeLock() ) {
            theLayoutSize = new Dimension( 0, 0 );
            // Create a temporary variable to store minimum size of
            // any child component.
            Dimension theComponentSize = null;
            // Create a temporary variable for each component
            Component theComponent = null;
            Insets theInsets = theContainer.getInsets();

            // determine gaps between components
            int theHorizontalGap = getHorizontalGap();

            // find minimum size for RHS components
            if ( ( theComponent = getChildComponent( RIGHT ) ) != null ) {
                // determine the minimum size of the right hand side (RHS) component
                theComponentSize = theComponent.getMinimumSize();
                // add the width of the component
                theLayoutSize.width += ( theComponentSize.width + theHorizontalGap );
                // update overall height
                theLayoutSize.height = Math.max( theComponentSize.height, theLayoutSize.height );
            }
            // find minimum size for LHS components
            if ( ( theComponent = getChildComponent( LEFT ) ) != null ) {
                // determine the minimum size of the left hand side (LHS) component
                theComponentSize = theComponent.getMinimumSize();
                // add the width of the component
                theLayoutSize.width += ( theComponentSize.width + theHorizontalGap );
                // update overall height
                theLayoutSize.height = Math.max( theComponentSize.height, theLayoutSize.height );
            }
            // find minimum size for Center component
            if ( ( theComponent = getChildComponent( CENTER ) ) != null ) {
                // determine the minimum size of the center component
                theComponentSize = theComponent.getMinimumSize();
                // add the width of the component
                theLayoutSize.width += theComponentSize.width;
                // update overall height
                theLayoutSize.height = Math.max( theComponentSize.height, theLayoutSize.height );
            }
            
            // add margins
            theLayoutSize.width += ( theInsets.left + theInsets.right );
            // Height is the tallest visible child plus the vertical insets; a container with no
            // visible children comes to the insets alone.
            theLayoutSize.height += ( theInsets.top + theInsets.bottom );

        } // synch with tree lock

        return theLayoutSize;
    }

    /**
     Calculates the preferred size dimensions for the specified
     container, given the components it contains.

     @param theContainer Container whose preferred size is to be calculated.
     @return Preferred size that can effectively hold this container's children.
     */
    public Dimension preferredLayoutSize( Container theContainer ) {
        Dimension theLayoutSize;
        synchronized( theContainer.getTreeLock() ) {
            // A gap is added after each visible side component, even when the centre is hidden; a
            // gap of 5 with only a 40-wide left child gives a width of 45 plus the insets.
            theLayoutSize = new Dimension( 0, 0 );
            // Create a temporary variable to store preferred sizes of
            // any child component.
            Dimension theComponentSize = null;
            // Create a temporary variable for each component
            Component theComponent = null;
            Insets theInsets = theContainer.getInsets();

            // determine gaps between components
            int theHorizontalGap = getHorizontalGap();

            // find preferred size for RHS components
            if ( ( theComponent = getChildComponent( RIGHT ) ) != null ) {
                // determine the preferred size of the right hand side (RHS) component
                theComponentSize = theComponent.getPreferredSize();
                // add the width of the component
                theLayoutSize.width += ( theComponentSize.width + theHorizontalGap );
                // update overall height
                theLayoutSize.height = Math.max( theComponentSize.height, theLayoutSize.height );
            }
            // find preferred size for LHS components
            if ( ( theComponent = getChildComponent( LEFT ) ) != null ) {
                // determine the preferred size of the left hand side (LHS) component
                theComponentSize = theComponent.getPreferredSize();
                // add the width of the component
                theLayoutSize.width += ( theComponentSize.width + theHorizontalGap );
                // update overall height
                theLayoutSize.height = Math.max( theComponentSize.height, theLayoutSize.height );
            }
            // find preferred size for Center component
            if ( ( theComponent = getChildComponent( CENTER ) ) != null ) {
                // determine the preferred size of the center component
                theComponentSize = theComponent.getPreferredSize();
                // add the width of the component
                theLayoutSize.width += theComponentSize.width;
                // update overall height
                theLayoutSize.height = Math.max( theComponentSize.height, theLayoutSize.height );
            }
            
            // add margins
            theLayoutSize.width += ( theInsets.left + theInsets.right );
            theLayoutSize.height += ( theInsets.top + theInsets.bottom );

        } // synch with tree lock

        return theLayoutSize;
    }

    /**
     Removes the specified component from the layout.

     @param theComponent Component to remove from this layout.
     */
    public void removeLayoutComponent( Component theComponent ) {
        // Only the first slot that matches is cleared, checking centre, then left, then right, so
        // an instance stored in two slots stays in the other one.
        synchronized( theComponent.getTreeLock() ) {
            if ( theComponent == centerComponent ) {
                centerComponent = null;
            }
            else if ( theComponent == leftComponent ) {
                leftComponent = null;
            }
            else if ( theComponent == rightComponent ) {
                rightComponent = null;
            }
        } // synch with tree lock
    }

    /**
     Set the horizontal gap between any two children of this triplet layout.
     @param theHorizontalGap Horizontal gap between children.
     @see #getHorizontalGap()
    */
    public void setHorizontalGap( int theHorizontalGap ) {
        // Any int is stored unchecked; a negative gap makes neighbouring components overlap by
        // that many pixels.
        this.horizontalGap = theHorizontalGap;
    }

    /**
     @return String representation of this layout.
     */
    public String toString() {
        return new StringBuilder( getClass().getName() )
                   .append( "[hgap=" ).append( this.horizontalGap )
                   .append( "]" ).toString();
    }

    /**
     Returns the visible child component identified by the specified constraint area.
     @param theConstraint Constraint area of the component to be retrieved.
     @return Child component if it exists and is visible, null otherwise.
     */
    private Component getChildComponent( String theConstraint ) {
        Component theChildComponent = null;

        // Reference comparison works because every caller in this class passes the LEFT, CENTER or
        // RIGHT constants; an equal string built elsewhere would match no slot and return null.
        if ( theConstraint == LEFT ) {
            theChildComponent = leftComponent;
        }
        else if ( theConstraint == CENTER ) {
            theChildComponent = centerComponent;
        }
        else if ( theConstraint == RIGHT ) {
            theChildComponent = rightComponent;
        }

        // Hidden children are treated as absent, so they take no space and add no gap in either
        // the layout or the size calculations.
        if ( theChildComponent != null && ! theChildComponent.isVisible() ) {
            theChildComponent = null;
        }

        return theChildComponent;
    }

}
