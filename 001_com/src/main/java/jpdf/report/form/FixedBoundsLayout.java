package jpdf.report.form;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.LinkedList;

import priritec.gui.layout.ConstraintLayoutManager2;

/**
 * This class implements the ConstraintLayoutManager2 Interface
 * The Constraints objects for each Layout Component are
 * Rectangle Objects defining the location and size of the Layout Component.
 * Each Rectangle is input to the Layout Manager in the Add Layout Component
 * method.
 * <br>
 * Note: This Class is essentially like a Null Layout Manager, but it also
 * implements the ConstraintLayoutManager Interface when positioning its
 * Components.
 *
 */
public class FixedBoundsLayout implements ConstraintLayoutManager2
{
   /**
    * Pairs a component with its fixed bounds; the Rectangle is kept by reference, so changing it
    * moves the component on the next layout.
    */
   private static class ChildInfo
   {
      Component component;
      Rectangle bounds;

      public ChildInfo(Component theComponent, Rectangle theBounds )
      {
         this.component = theComponent;
         this.bounds    = theBounds;
      }
   }

   /**
    * Holds entries in insertion order; the same component added twice gets two entries, and the
    * later one wins in layoutContainer.
    */
   private LinkedList childList = new LinkedList();

   public FixedBoundsLayout()
   {
   }

   /**
    * Adds the specified component to the layout, using the specified
    * constraint object.
    *
    * @param theComponent the component to be added
    * @param theBounds  the Rectangle defining the location and size
    *                   of the component.
    * @exception IllegalArgumentException if the constraint is not a Rectangle.
    */
   public void addLayoutComponent(Component theComponent, Object theBounds)
   {
      // The null test is implied by instanceof; it is spelled out only for the message.
      if (theBounds == null || !(theBounds instanceof Rectangle) )
      {
         throw new IllegalArgumentException("Cannot add to layout: constraint must be a rectangle.");
      }

      childList.add(new ChildInfo(theComponent, (Rectangle) theBounds) );
   }

   /**
    * For Backward compatibility. The Constraint String object is
    * not used with this class.
    *
    * @exception IllegalArgumentException With each call.
    */
   public void addLayoutComponent(String theName, Component theComponent)
   {
      // Always throws, so the Container.add(String, Component) form cannot be used with this
      // layout.
      throw new IllegalArgumentException("Cannot add to layout: constraint must be a rectangle.");
   }

   /**
    * Returns the alignment along the x axis.  This specifies how
    * the component would like to be aligned relative to other 
    * components.  The value should be a number between 0 and 1
    * where 0 represents alignment along the origin, 1 is aligned
    * the furthest away from the origin, 0.5 is centered, etc.
    *
    * @return zero.
    */
   public float getLayoutAlignmentX(Container target) 
   {
      return 0.0f;
   }

   /**
    * Returns the alignment along the y axis.  This specifies how
    * the component would like to be aligned relative to other 
    * components.  The value should be a number between 0 and 1
    * where 0 represents alignment along the origin, 1 is aligned
    * the furthest away from the origin, 0.5 is centered, etc.
    *
    * @return zero.
    */
   public float getLayoutAlignmentY(Container target) 
   {
      return 0.0f;
   }

   /**
    * Returns the constraints for the specified component.
    *
    * @param theComponent  the component to be queried
    * @return a Rectangle object defining the location and size of
    *         the Component, or null if the Component is not in this Layout.
    */
   public Object getConstraints( Component theComponent )
   {
      ChildInfo theChild;

      Object theConstraints = null;
      Iterator theIterator = childList.listIterator(0);
      theChild = null;

      while (theIterator.hasNext())
      {
         theChild = (ChildInfo) theIterator.next();

         // Compared by identity; the first matching entry is returned, so a duplicate added later
         // is not reported.
         if (theChild.component == theComponent)
         {
            theConstraints = (Object) theChild.bounds;
            break;
         }
      }

      return  theConstraints;
   }
   
   /**
    * Invalidates the layout, indicating that if the layout manager
    * has cached information it should be discarded.
    *
    * @param target the specified component being invalidated.
    */   
   public void invalidateLayout(Container target) 
   {
   }

   /**
    * Calls the layout manager on the Layout Components of
    * the Specified Target Container. Use the Component Bounds
    * Rectangles defining the bounding box for each Component.
    *
    * @param theTargetContainer the specified component being laid out.
    * @see Container
    */   
   public void layoutContainer(Container theTargetContainer) 
   {
      ChildInfo theChild;

      // Held on the tree lock as AWT layout managers require, since child bounds are changed here.
      synchronized (theTargetContainer.getTreeLock() )
      {
         Iterator theIterator = childList.listIterator(0);
         theChild = null;

         while (theIterator.hasNext())
         {
            theChild = (ChildInfo) theIterator.next();
            // Bounds are used as given, not offset by the container's insets, so callers must
            // place children inside any border themselves.
            theChild.component.setBounds(theChild.bounds);
         }
      }
   }

   /**
    * Maximum Size of the Container.
    *
    * @return the maximum dimensions for the container given
    *          the components it contains.
    * @see Component#getMaximumSize()
    */
   public Dimension maximumLayoutSize(Container target) {
      return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
   }

   /**
    * Minimum Size of the Container.
    *
    * @return zero.
    * @see Component#getMinimumSize()
    */
   public Dimension minimumLayoutSize( Container theTargetContainer )
   {
      return  new Dimension(0, 0);
   }

   /**
    * Preferred Size of the Container, based upon the largest X and
    * Y Dimensions of all visible Layout Components in the Container.
    *
    * @return the preferred dimensions for the container
    * @see Component#getPreferredSize()
    */
   public Dimension preferredLayoutSize(Container theTargetContainer)
   {
      Dimension theSize = new Dimension(0, 0);

      ChildInfo theChild = null;
      Insets    theInsets = theTargetContainer.getInsets();
      int theMaxX = 0;
      int theMaxY = 0;

      Iterator  theIterator = childList.listIterator(0);

      while (theIterator.hasNext())
      {
         theChild = (ChildInfo) theIterator.next();

         // Hidden components do not enlarge the preferred size, though they still keep their
         // bounds.
         if (!theChild.component.isVisible() ) continue;

         // The extent is measured from the container origin, so the left and top insets are
         // assumed to be inside the child bounds already.
         theMaxX = theChild.bounds.x + theChild.bounds.width;
         theMaxY = theChild.bounds.y + theChild.bounds.height;

         if ( theMaxX > theSize.width  ) theSize.width  = theMaxX;
         if ( theMaxY > theSize.height ) theSize.height = theMaxY;
      }

      // Add on the Container's Insets
     
      if (theSize.width == 0  && theSize.height == 0)
      {
         theSize.width  = theInsets.left;

         theSize.height = theInsets.top;

         theSize.width  += theInsets.right;

         theSize.height += theInsets.bottom;
      }
      else
      {
         theSize.width  += theInsets.right;
         theSize.height += theInsets.bottom;
      }

      return  theSize;
   }     

   /**
    * Remove the specified Component from this Layout.
    *
    * @param theComponent the Component to be removed.
    */   
   public void removeLayoutComponent(Component theComponent)
   {
      Iterator theIterator = childList.iterator();

      while (theIterator.hasNext())
      {
         if (((ChildInfo) theIterator.next()).component == theComponent)
         {
            // Removes every entry for the component, not just the first, so duplicates are all
            // cleared.
            theIterator.remove();
         }
      }
   }
}
