package jpdf.report.form;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Insets;

/**
 * Class FormGridLayout is a trivial extension to the Java 
 * GridLayout Utility, laying out the Components column by column
 * and distributing the leftover pixels of the Container
 * among the first Columns and Rows.
 *
 */
public class FormGridLayout extends GridLayout
{
	/**
	 * Constructs a layout manager with default properties.
	 */
	public FormGridLayout()
	{
		super();
	}


	/**
	 * Constructs a layout manager with the specified number
	 * of rows and columns.
	 *
	 * @param theRows     The number of rows in this Layout
	 * @param theCols     The number of columns in this Layout
	 */
	public FormGridLayout( int theRows, int theCols)
	{
		super( theRows, theCols);
	}


	/**
	 * Constructs a layout manager with the specified number
	 * of rows and columns and the specified gaps.
	 *
	 * @param theRows     The number of rows in this Layout
	 * @param theCols     The number of columns in this Layout
	 * @param theHgap     The horizontal gaps between columns
	 * @param theVgap     The vertical gaps between rows
	 */
	public FormGridLayout( int theRows, int theCols, 
		                    int theHgap, int theVgap)
	{
		super( theRows, theCols, theHgap, theVgap);
	}

       
	/**
	 * Lay out the Components of the specified Container column
	 * by column, giving the first Columns and Rows one extra pixel
	 * each until the excess space of the Container is used up.
	 *
	 * @param theParent the container in which to do the layout.
	 */
	public void  layoutContainer( Container theParent)
	{
		synchronized (theParent.getTreeLock() )
		{
			Insets theInsets         = theParent.getInsets();
			int    theComponentCount = theParent.getComponentCount();
                                          
			int    theAvailableWidth   = 0,   theAvailableHeight  = 0;
			int    theComponentWidth   = 0,   theComponentHeight  = 0;
			int    theExcessWidth      = 0,   theExcessHeight     = 0;
			int    theExtraWidth       = 0,   theExtraHeight      = 0;
			int    theRows = getRows(),       theCols = getColumns();
			int    theHgap = getHgap(),       theVgap = getVgap();
			int    theComponentIndex = -1;
			int    theX = 0, theY = 0;
       
			if (theComponentCount == 0) return;
			// Rows take precedence as in GridLayout; 7 components with 3 rows give 3 columns. With
			// both rows and columns zero this divides by zero.
			if (theRows > 0) theCols = (theComponentCount + theRows - 1) / theRows;
			else theRows = (theComponentCount + theCols - 1) / theCols;
			  
			theAvailableWidth  = theParent.getWidth()  - (theInsets.left + theInsets.right);
			theAvailableHeight = theParent.getHeight() - (theInsets.top + theInsets.bottom);
			// Integer division leaves a remainder of pixels; width 100, 3 columns and a gap of 5
			// give 30 each with 0 spare, while width 102 leaves 2.
			theComponentWidth  = (theAvailableWidth -  (theCols - 1) * theHgap) / theCols;
			theComponentHeight = (theAvailableHeight - (theRows - 1) * theVgap) / theRows;

			theExcessWidth = theAvailableWidth  -  (theComponentWidth * theCols +  (theCols - 1) * theHgap);   
			theExcessHeight = theAvailableHeight -  (theComponentHeight * theRows +  (theRows - 1) * theVgap);
       
			theX = theInsets.left;
       
			for ( int theCol = 0; theCol < theCols; theCol++) 

			{
				theY = theInsets.top;
				// The spare pixels go one each to the first columns; with 2 spare, columns 0 and 1
				// are one pixel wider.
				theExtraWidth = (theCol < theExcessWidth) ? 1 : 0;
         
				for ( int theRow = 0; theRow < theRows; theRow++) 
				{
					// Fill runs down each column before moving right; the last column may be
					// partly empty.
					if ( ++theComponentIndex >= theComponentCount) break;
           
					theExtraHeight = (theRow < theExcessHeight) ? 1 : 0;
					theParent.getComponent( theComponentIndex).setBounds( 
							theX, theY, theComponentWidth + theExtraWidth, theComponentHeight + theExtraHeight);
           
					// The extra height is added to the step so later rows shift down with the
					// widened ones above.
					theY += theComponentHeight + theVgap + theExtraHeight;
				}

				theX += theComponentWidth + theHgap + theExtraWidth;
			}
       
		} // End Sync
   
	} // End LayoutContainer
	
}  // End Class
