/*
 * Places components side by side in one row at explicit bounds, keeping a running row width that
 * decides where the next component starts.
 */
package jpdf.report.form;

import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class RowPanel extends FixedFormPanel {
	private final int ROW_HEIGHT;
	private final int GAP_WIDTH;
	
	private int rowWidth = 0;
	
	public RowPanel(int theRowHeight) {
		this(theRowHeight, 0);
	}
	
	public RowPanel(int theRowHeight, int theGapWidth) {
		ROW_HEIGHT = theRowHeight;
		GAP_WIDTH = theGapWidth;
	}
	
	public int addToRow(JComponent theComponent, int theWidth) {
		Rectangle theBounds = null;
		Insets theInsets = getInsets();
		int theRowWidth = getRowWidth();
		int theXOffsetWidth = 0;
		// The first component starts after the left inset, later ones after GAP_WIDTH; with left
		// inset 3 and gap 5, widths 40 then 30 give x=3 and x=48, and the row width grows to 43
		// then 78.
		theXOffsetWidth = (theRowWidth == 0) ? theInsets.left : GAP_WIDTH;
		
		// Every component starts below the top inset and is shortened by it, so a row height of 20
		// with top inset 2 gives components 18 high.
		theBounds = new Rectangle(theRowWidth + theXOffsetWidth, theInsets.top, theWidth, 
			(ROW_HEIGHT - theInsets.top));
		
		add(theComponent, theBounds);
		
		return addToRowWidth(theWidth + theXOffsetWidth);
	}
	
	public int getRowHeight() {
		return ROW_HEIGHT;
	}
	
	public int getRowWidth() {
		return rowWidth;
	}

	private int addToRowWidth(int theWidth) {
		rowWidth += theWidth;
		return rowWidth;
	}
}
