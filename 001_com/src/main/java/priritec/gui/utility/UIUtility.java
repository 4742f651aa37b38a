package priritec.gui.utility;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.lang.reflect.Array;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import priritec.system.manage.ApplicationException;
import priritec.system.manage.BasicApplicationManager;

/**
 * Contains UI related functions that are 'helpful' or 'convenient' but where 
 * utility functions available from within the Java language itself may require 
 * more code than is desirable.
 */
public class UIUtility {

	/**
	 * Compute the location for a popup menu based on the mouse click location
	 * that opened the popup menu, and will keep all the menu on screen.
	 * @param thePopup is the popup menu.
	 * @param thePopupMouseEvent is the mouse event that caused the popup to be
	 * displayed.
	 * @param theXOffsetFromClick is an amount to add to the x click location to
	 * position the popup.
	 * @param theYOffsetFromClick is an amount to add to the y click location to
	 * position the popup.
	 * @return a Point (java.awt.Point) with the x,y coordinates of the location at
	 * which to display the popup.
	 */
	public static Point computePopupLocation(JPopupMenu thePopup
			, MouseEvent thePopupMouseEvent
			, int theXOffsetFromClick, int theYOffsetFromClick) {
		int SCREEN_MARGIN = 5;
		int theXLocation = 0, theYLocation = 0;
		Point theClickedPoint = thePopupMouseEvent.getPoint();
		Point theScreenPoint=null;
		Dimension theScreenSize = getScreenSize();
		Dimension thePopupSize = thePopup.getPreferredSize();
		Component theClickedComponent = (Component) thePopupMouseEvent.getSource();
		
		theXLocation = theClickedPoint.x + theXOffsetFromClick;
		theYLocation = theClickedPoint.y + theYOffsetFromClick;
		//The location is relative to the clicked component; compute its screen equivalent.
		theScreenPoint = theClickedComponent.getLocationOnScreen();
		theScreenPoint.translate(theXLocation, theYLocation); //Translated using requested relative point.
		
		//Adjust the popup location so the menu stays within the screen margins.
		if(theScreenPoint.x < SCREEN_MARGIN) {
			theXLocation += (SCREEN_MARGIN - theScreenPoint.x);
		}
		if(theScreenPoint.y < SCREEN_MARGIN) {
			theYLocation += (SCREEN_MARGIN - theScreenPoint.y);
		}
		// The right and bottom checks come after the left and top ones and win, so a popup larger
		// than the screen ends up pushed back past the top-left margin.
		if(theScreenPoint.x + thePopupSize.width + SCREEN_MARGIN > theScreenSize.width) {
			theXLocation -= (theScreenPoint.x + thePopupSize.width + SCREEN_MARGIN - theScreenSize.width);
		}
		if(theScreenPoint.y + thePopupSize.height + SCREEN_MARGIN > theScreenSize.height) {
			theYLocation -= (theScreenPoint.y + thePopupSize.height + SCREEN_MARGIN - theScreenSize.height);
		}
		
		return new Point(theXLocation,theYLocation);
	}

	/**
	 * Compute the required pixel height of this container based on its 
	 * components.
	 * @param theContainer is the container to compute the required height for.
	 * @return the height required for the container.
	 */
	public static int computeRequiredHeight(Container theContainer) {
		Component[] theComponentList = theContainer.getComponents();
		Rectangle theBounds = null;
		int theMaxBottom = 0, theBottom = 0;
		
		for(int ii = 0; ii < theComponentList.length; ii++) {
			theBounds = theComponentList[ii].getBounds();
			theBottom = theBounds.y + theBounds.height;
			if(theBottom > theMaxBottom) {
				theMaxBottom = theBottom;
			}
		}
		// Component bounds already include the top inset, so only the bottom inset is added; an
		// empty container yields just that inset.
		return theMaxBottom + theContainer.getInsets().bottom;
	}
	
	/**
	 * Widely useful.  Finds the provided component's nearest ancestor that
	 * is an instance of the specified class.
	 * @param theComponent is the component to search for the ancestor.
	 * @param theAncestorClass is the type of component being sought.
	 * @return the ancestor if one could be found, else null.
	 */
	public static Container getAncestorInstanceOfClass(Component theComponent, Class theAncestorClass) {
		Container theParent = theComponent.getParent();
		
		if(theParent==null) return null;
		if(theAncestorClass.isInstance(theParent)) return theParent;
		return getAncestorInstanceOfClass(theParent, theAncestorClass);
	}
	
	/**
	 * Widely useful.  Finds the provided component's parent of specified class.
	 * @param theComponent is the component to search for the ancestor.
	 * @param theAncestorClass is the type of component being sought.  This
	 * must be an actual class (e.g. that is not an interface).  The ancestor
	 * component must actually be of this type (not a sub-class).
	 * @return the ancestor if one could be found, else null.
	 */
	public static Container getAncestorOfClass(Component theComponent, Class theAncestorClass) {
		Container theParent = theComponent.getParent();
		
		if(theParent==null) return null;
		// Unlike the instance search, a subclass of the requested class does not match here.
		if(theAncestorClass.equals(theParent.getClass())) return theParent;
		return getAncestorOfClass(theParent, theAncestorClass);
	}
	
	/**
	 * Sees whether the specified UI component is part of a scroll pane.
	 * @param theComponent is the component to test.
	 * @return the nearest enclosing scroll pane if the component is part of a
	 * scroll pane, else null.
	 */
	public static JScrollPane getAncestorScrollPane(Component theComponent) {
		return(JScrollPane) getAncestorInstanceOfClass(theComponent, JScrollPane.class);
	}

	/**
	 * Get the suggested cursor for resizing a UI component in the direction
	 * given.
	 * @param theResizeDirection is a value from SwingConstants:  NORTH, NORTH_EAST, EAST, SOUTH_EAST, SOUTH, SOUTH_WEST, WEST, NORTH_WEST.
	 * @return the cursor as a static object - this can be given to a panel, pane, etc. as the cursor to use when it should be resized.
	 */
	public static Cursor getDirectionalResizeCursor(int theResizeDirection) {
		Cursor theResizeCursor = null;
		
		switch(theResizeDirection) {
		case SwingConstants.NORTH:
			theResizeCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
			break;
		case SwingConstants.NORTH_EAST:
			theResizeCursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
			break;
		case SwingConstants.EAST:
			theResizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
			break;
		case SwingConstants.SOUTH_EAST:
			theResizeCursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
			break;
		case SwingConstants.SOUTH:
			theResizeCursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
			break;
		case SwingConstants.SOUTH_WEST:
			theResizeCursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
			break;
		case SwingConstants.WEST:
			theResizeCursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
			break;
		case SwingConstants.NORTH_WEST:
			theResizeCursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
			break;
		default:
			theResizeCursor = Cursor.getDefaultCursor();
		}
		return theResizeCursor;
	}
	
	/**
	 * Widely useful.  Finds the first of theElementClass 
	 * instance nested on the provided popup menu, searching sub-menus too.
	 * @param theMenu contains the menu to search for the element on.
	 * @param theElementClass is the type of menu element being sought.
	 * @return the menu element if one could be found, else null.
	 */
	public static Object getMenuElement(JPopupMenu theMenu, Class theElementClass) {
		Component[] theMenuComponentList = theMenu.getComponents();
		Object theMenuElement = null;
		
		for(int ii = 0; ii < theMenuComponentList.length; ii++) {
			if(theElementClass.isInstance(theMenuComponentList[ii])) {
				theMenuElement = theMenuComponentList[ii];
				break;
			}
			else if(theMenuComponentList[ii] instanceof JMenu) {
				theMenuElement = getMenuElement((JMenu) theMenuComponentList[ii], theElementClass);
				if(theMenuElement != null) {
					break;
				}
			}
		}
		return theMenuElement;
	}
	
	/**
	 * Widely useful.  Finds the first of theElementClass 
	 * instance nested on the provided menu, searching sub-menus too.
	 * @param theMenu contains the menu to search for the element on.
	 * @param theElementClass is the type of menu element being sought.
	 * @return the menu element if one could be found, else null.
	 */
	public static Object getMenuElement(JMenu theMenu, Class theElementClass) {
		Component[] theMenuComponentList = theMenu.getMenuComponents();
		Object theMenuElement = null;
		
		for(int ii = 0; ii < theMenuComponentList.length; ii++) {
			if(theElementClass.isInstance(theMenuComponentList[ii])) {
				theMenuElement = theMenuComponentList[ii];
				break;
			}
			else if(theMenuComponentList[ii] instanceof JMenu) {
				theMenuElement = getMenuElement((JMenu) theMenuComponentList[ii], theElementClass);
				if(theMenuElement != null) {
					break;
				}
			}
		}
		return theMenuElement;
	}
	
	/**
	 * Find the first non-transparent container.  This determines the
	 * 'opaque' state of a component, and if false the parent component
	 * of this component is then tested.  The procedure is repeated until
	 * an opaque component is found or until there are no more ancestors.
	 * @param theComponent is the component for which the first opaque
	 * ancestor (or null) is desired.
	 * @return an opaque ancestor, or null.
	 */
	public static Container getOpaqueParentContainer(Component theComponent) {
		Container theParentContainer = theComponent.getParent();
		Container theOpaqueContainer = null;
		
		while(theParentContainer != null) {
			if(theParentContainer.isOpaque()) {
				theOpaqueContainer = theParentContainer;
				break;
			}
			theParentContainer = theParentContainer.getParent();
		}
		return theOpaqueContainer;
	}
	
	/**
	 * Sees whether the specified UI component is part of a scroll pane.
	 * @param theComponent is the component to test.
	 * @return the scroll pane if the component is part of a scroll pane, else null.
	 */
	public static JScrollPane getParentScrollPane(Component theComponent) {
		Container theParent = theComponent.getParent();
		
		// Only a direct view inside a scroll pane's viewport matches; deeper descendants return
		// null.
		if(theParent instanceof JViewport) {
			theParent = theParent.getParent();
			if(theParent instanceof JScrollPane) return (JScrollPane) theParent;
		}
		return null;
	}
	
	/**
	 * Return the screen size of the default toolkit.
	 * @return Dimension object (java.awt.Dimension) containing the 
	 * width and height attributes of the default toolkit screen size.
	 */
	public static Dimension getScreenSize() {
		return Toolkit.getDefaultToolkit().getScreenSize();
	}
	
	/**
	 * Create or recreate mnemonics for the text items in the string array;
	 * this method is intended to find unique 'accelerator/mnemonic' keys for 
	 * strings in a list.  
	 * This returns an array of chars uniquely identifying the characters to use
	 * as keys.  NOTE AGAIN: the char[] array elements corresponding to strings
	 * for which no unique char could be found will contain '?' -- the calling
	 * class should check if the char is set to this value and take some
	 * appropriate action.
	 * @param theTextArray is a set of strings to find unique accelerator keys for.
	 * @return a char array containing the set of unique keys for the provided text
	 * strings.  NOTE AGAIN: the char[] array elements corresponding to strings
	 * for which no unique char could be found will contain '?' -- the calling
	 * class should check if the char is set to this value and take some
	 * appropriate action.
	 */
	public static char[] getUniqueMnemonicArray(String[] theTextArray) {
		char[] theMnemonicArray = new char[theTextArray.length];
		char theChar = '?';
		int theLength = 0;
		boolean isBeingUsed = false;
		
		for(int ii = 0; ii < theTextArray.length; ii++) {
			//Find the first character of the text that isn't in use yet...
			theMnemonicArray[ii] = '?';
			theLength = theTextArray[ii].length();
			for(int jj = 0; jj < theLength; jj++) {
				theChar = theTextArray[ii].charAt(jj);//theChar is a character in the text string.
				//See if another text item has the same character as its mnemonic...
				isBeingUsed = false;//Assume this character hasn't been used before...
				for(int kk = 0; kk < ii; kk++) { //Check only mnemonics of prior text items.
					// Comparison is case sensitive, so 'a' and 'A' count as different mnemonics.
					if(theMnemonicArray[kk] == theChar) {
						isBeingUsed = true;
						break;
					}
				}
				if(!isBeingUsed) {//If the character hasn't been used by another item then we'll use it.
					theMnemonicArray[ii] = theChar;//NOTE: if we're using a character then we ignore the rest of the text...
					break;
				}
			}//End of inner for loop
		}//End of outer for loop
		
		return theMnemonicArray;
	}
	
	/**
	 * Maximize an internal frame.
	 * @param theFrame is the internal frame to maximize.
	 * @precondition: meant to be called from within the UI thread.
	 */
	public static void maximizeInternalFrame(JInternalFrame theFrame) {
		try {
			theFrame.setMaximum(true);
		}
		catch(PropertyVetoException theEx) {
			handlePropertyVetoException(theEx, "Internal Frame maximization vetoed.");
		}
	}
	
	/**
	 * Minimize an internal frame by clearing its maximized state.
	 * @param theFrame is the internal frame to minimize.
	 * @precondition: meant to be called from within the UI thread.
	 */
	public static void minimizeInternalFrame(JInternalFrame theFrame) {
		try {
			theFrame.setMaximum(false);
		}
		catch(PropertyVetoException theEx) {
			handlePropertyVetoException(theEx, "Internal Frame minimization vetoed.");
		}
	}
	
	/**
	 * Refresh the display of a UI component, using whatever means are available.
	 * @param theComponent is the component to refresh.
	 */
	public static void refreshComponentDisplay(Component theComponent) {
		Component theParentComponent = null;
		
		if(theComponent == null) return;
		theParentComponent = theComponent.getParent();
		// A component with no parent falls back to its window; if it has neither, nothing is
		// refreshed.
		if(theParentComponent == null) theParentComponent = SwingUtilities.getWindowAncestor(theComponent);
		if(theParentComponent != null) {
			theComponent.invalidate();
			theParentComponent.validate();//Recompute layout for affected component.
			theParentComponent.repaint();
		}
	}

	/**
	 * Reorder objects of a given row count and column count organized 
	 * in a vertical grid into row/columns that work for grids by row 
	 * not for grids by columns, which is what a GridLayout typically manages.
	 * @param theObjectArray is an array of objects that will be placed on the
	 * respective grid rows and/or columns.
	 * @param theRowCount is the number of rows in the grid.
	 * @param theColCount is the number of columns in the grid.
	 * @param theComponentClass is the class of UI component for which an array
	 * will be initialized.  For example this could be javax.swing.JComponent
	 * for generic UI components, or javax.swing.JTextField if the array will
	 * be composed of generic text fields.  The array MUST be composed of
	 * components of this type.
	 * @return reordered version of theObjectArray suitable for placement on
	 * a grid with the given number of rows and columns.  If the reordered
	 * array can't be created then the original object array is returned.
	 */
	public static Object[] reorderForColumnarGrid(Object[] theObjectArray
			, int theRowCount, int theColCount, Class theComponentClass) {
		// Cells past the end of the input stay null and are copied into the result as nulls.
		Object[][] theTransformArray = new Object[theRowCount][theColCount];
		Object[] theReorderedArray = null;
		int theIndex = 0;
		
		try {
			theReorderedArray = (Object[]) Array.newInstance(theComponentClass, theRowCount*theColCount);
			theIndex = 0;
		}
		catch(Exception theEx) {
			// An invalid class or negative size returns the input array unchanged.
			return theObjectArray;
		}
			
		// Filling goes down each column before moving right, then reading goes across each row.
		// Example: 2 rows, 2 columns, input A,B,C,D gives A,C,B,D.
		for(int theColNo = 0; theColNo < theColCount && theObjectArray.length > 0; theColNo++) {
			for(int theRowNo = 0; theRowNo < theRowCount; theRowNo++) {
				// An input longer than rows times columns overruns the grid and throws.
				theTransformArray[theRowNo][theColNo] = theObjectArray[theIndex];
				theIndex++;
				if(theIndex >= theObjectArray.length) break;
			}
			if(theIndex >= theObjectArray.length) break;
		}
		
		theIndex = 0;
		for(int theRowNo = 0; theRowNo < theRowCount; theRowNo++) {
			for(int theColNo = 0; theColNo < theColCount; theColNo++) {
				theReorderedArray[theIndex] = theTransformArray[theRowNo][theColNo];
				theIndex++;
			}	
		}
		
		return theReorderedArray;
	}
	
	/**
	 * Reorient a split pane and maintain the same fractional 
	 * location of the divider.
	 * @param theSplitPane is the split pane to reorient.
	 * @param isVertical set to true, the split pane will be
	 * vertically oriented, else it will now be horizontally oriented.
	 */
	public static void reorientSplitPane(JSplitPane theSplitPane
			, boolean isVertical) {
		Dimension theSize = null;
		double theLocationFraction = 0d; //Ratio of location to range.
		int theNewOrientation = 0;//JSplitPane.VERTICAL_SPLIT
		int theNewLocation = 0;
		
		theNewOrientation = (isVertical) ? JSplitPane.VERTICAL_SPLIT
				: JSplitPane.HORIZONTAL_SPLIT;
		if(theSplitPane.getOrientation() != theNewOrientation) {
			// The size is read before reorienting so both the old and new extents come from the
			// same dimensions.
			theSize = theSplitPane.getSize();
			// The divider location is taken as a fraction of the current width when changing to
			// vertical, then applied to the height. Example: divider 200 of width 400 in a 400 by
			// 300 pane gives 0.5, so the new divider is at 150.
			theLocationFraction = 
				 (double)theSplitPane.getDividerLocation()/
				 ((isVertical) ? theSize.width
						 : theSize.height);
	
			theSplitPane.setOrientation(theNewOrientation);
			
			theNewLocation = (int)(theLocationFraction*
				((isVertical) ? theSize.height
						: theSize.width));
			theSplitPane.setDividerLocation(theNewLocation);
		}
	}
	
	/**
	 * Restore an internal frame to the 'normal' state - neither maximized
	 * nor minimized.
	 * @param theFrame is the frame to restore.
	 * @precondition: meant to be called from within the UI thread.
	 */
	public static void restoreInternalFrameState(JInternalFrame theFrame) {
		try {
			// De-iconifying comes first so the frame is visible before its maximized state is
			// cleared; a veto on either step skips the rest.
			theFrame.setIcon(false);
		    theFrame.setMaximum(false);
		}
		catch(PropertyVetoException theEx) {
			handlePropertyVetoException(theEx, "Internal Frame state restore vetoed.");
		}
	}
	
	/**
	 * Select an internal frame.
	 * @param theInternalFrame is the frame to select.
	 * @param isSelected if set to true the frame is selected.
	 * @precondition: meant to be called from within the UI thread.
	 */
	public static void selectInternalFrame(JInternalFrame theInternalFrame, boolean isSelected) {
		try {
			theInternalFrame.setSelected(isSelected);
		}
		catch(PropertyVetoException theEx) {
			handlePropertyVetoException(theEx, "Internal Frame selection vetoed.");
		}
	}
	
	/**
	 * Set a fixed size on a JComponent.
	 * 
	 * @param theComponent  is the component to set the size of.
	 * @param theWidth is the width to set the component to.
	 * @param theHeight is the height to set the component to.
	 */
	public static void setFixedSize(JComponent theComponent, int theWidth, int theHeight) {
		setFixedSize(theComponent, new Dimension(theWidth, theHeight));
	}
	
	/**
	 * Set a fixed size on a JComponent.
	 * 
	 * @param theComponent  is the component to set the size of.
	 * @param theSize is the size to set the component to.
	 */
	public static void setFixedSize(JComponent theComponent, Dimension theSize) {
		theComponent.setSize(theSize);
		theComponent.setMaximumSize(theSize);
		theComponent.setMinimumSize(theSize);
		theComponent.setPreferredSize(theSize);
	}
	
	/**
	 * Set a fixed size based on the computed minimum size.
	 * 
	 * @param theComponent  is the component to set the size of.
	 */
	public static void setFixedSizeMinimum(JComponent theComponent) {
		Dimension theSize = theComponent.getMinimumSize();
		theComponent.setSize(theSize);
		theComponent.setMaximumSize(theSize);
		theComponent.setPreferredSize(theSize);
	}
	
	/**
	 * Set a fixed size based on the computed preferred size.
	 * 
	 * @param theComponent  is the component to set the size of.
	 */
	public static void setFixedSizePreferred(JComponent theComponent) {
		Dimension theSize = theComponent.getPreferredSize();
		theComponent.setSize(theSize);
		theComponent.setMaximumSize(theSize);
		theComponent.setMinimumSize(theSize);
	}
	
	/**
	 * Enables or disables a container and its JComponents, recursing into
	 * child JPanels and Box objects.
	 * @param theContainer is the root container to enable or disable.
	 * @param isEnabled if set true the container and all sub-containers, panels and boxes are 
	 * enabled, or disabled if false.
	 */
	public static void setInputEnabled(Container theContainer, boolean isEnabled) {
		Component[] theComponents = theContainer.getComponents();
		
		if(theContainer instanceof JComponent) {
			((JComponent) theContainer).setEnabled(isEnabled);
		}
		for(int ii = 0; ii < theComponents.length; ii++) {
			// Only panels and boxes are recursed into; other containers are enabled or disabled
			// themselves but their children are not.
			if((theComponents[ii] instanceof JPanel) || (theComponents[ii] instanceof Box)) {
				setInputEnabled(((Container)theComponents[ii]), isEnabled);
			}
			else if(theComponents[ii] instanceof JComponent) {
				((JComponent)theComponents[ii]).setEnabled(isEnabled);
			}
		}
	}
	
	/**
	 * Helper function for some of the internal frame functions that throw a property veto
	 * exception.
	 * @param theException is the exception information.
	 * @param theMsg is an error message to associate with the exception.
	 */
	private static void handlePropertyVetoException(PropertyVetoException theException, String theMsg) {
		// Vetoes are reported as warnings rather than rethrown, so callers continue with the frame
		// unchanged.
		BasicApplicationManager.handleError(ApplicationException.createWarning(theException, theMsg), false);
	}
}
