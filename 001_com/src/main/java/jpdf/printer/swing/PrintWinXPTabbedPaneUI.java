/*
 * Paints XP-style tab borders: paintTabBorder moves the origin to the tab's corner, hands off to
 * one routine for top and bottom tabs and one for left and right tabs, then restores the saved
 * transform. Each routine draws a top or left tab, and for bottom or right placement it first
 * mirrors the graphics so the same coordinates land flipped. A selected tab gets a white face with
 * gold lines on its outer edge and is joined to the content area, while other tabs use the button
 * background colour.
 */
package jpdf.printer.swing;

import com.sun.java.swing.plaf.windows.WindowsTabbedPaneUI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.SwingConstants;

class PrintWinXPTabbedPaneUI extends WindowsTabbedPaneUI {
	private static final Color BORDER_COLOR = new Color(148, 166, 181);
	private static final Color GOLD_COLOR = new Color(255, 199, 57);
	private static final Color DARK_GOLD_COLOR = new Color(231, 138, 41);
	
	private static final int ARC = 6;

	// The tab border is painted with absolute coordinates relative to the tab origin
	protected void paintTabBorder(
		Graphics theGraphics,
		int theTabPlacement,
		int theTabIndex,
		int theX, int theY,
		int theWidth, int theHeight,
		boolean isSelected
	) {
		Graphics2D the2DGraphics = (Graphics2D) theGraphics;
		// Saved so the translate and any mirroring can be undone at the end; without the restore
		// the next tab would be drawn offset.
		AffineTransform theOriginalTransform = the2DGraphics.getTransform();
		
		the2DGraphics.translate(theX, theY);
		
		// Tab Content Area Border
		if ((theTabPlacement == SwingConstants.TOP) || (theTabPlacement == SwingConstants.BOTTOM)) {
			paintTabBorderTopBottom(
				the2DGraphics, 	theTabPlacement, theTabIndex,
				theX, theY,
				theWidth, theHeight,
				isSelected
			);
		} else {
			paintTabBorderLeftRight(
				the2DGraphics, 	theTabPlacement, theTabIndex,
				theX, theY,
				theWidth, theHeight,
				isSelected
			);			
		}
		
		the2DGraphics.setTransform(theOriginalTransform);		
	}

	private void paintTabBorderLeftRight(
		Graphics2D the2DGraphics,
		int theTabPlacement,
		int theTabIndex,
		int theX, int theY,
		int theWidth, int theHeight,
		boolean isSelected
	) {
		if (theTabPlacement == SwingConstants.RIGHT) {
			// Together these map (x, y) to (theWidth - x, y), a left-right mirror, so the gold
			// lines drawn at x 0 to 2 end up on a right tab's outer edge.
			the2DGraphics.translate(theWidth, 0);
		    the2DGraphics.scale(1, -1);
		    the2DGraphics.rotate(Math.toRadians(180));
		}
		
		// ---------------------------------------------------------------------
		// From The Root Absolute Coordinates
		// ---------------------------------------------------------------------
		if (isSelected) {
			// Background Tab
			the2DGraphics.setColor(Color.WHITE);
			the2DGraphics.fillRoundRect(0,0,theWidth+1,theHeight,ARC,ARC);
	
			// Tab Border		
			the2DGraphics.setColor(BORDER_COLOR);
			the2DGraphics.drawRoundRect(0,0,theWidth+1,theHeight,ARC,ARC);
			
			// Tab Orange Border Line
			the2DGraphics.setColor(DARK_GOLD_COLOR);
			the2DGraphics.drawLine(0,2,0,theHeight-4);
			the2DGraphics.setColor(GOLD_COLOR);
			the2DGraphics.drawLine(1,1,1,theHeight-2);
			the2DGraphics.drawLine(2,0,2,theHeight);
	
			// Extend Border to Content View
			the2DGraphics.setColor(Color.WHITE);
			// The white band over x theWidth-1 to theWidth+1 covers the border between tab and
			// content; for the first tab it starts one row lower.
			if (theTabIndex == 0) {
				the2DGraphics.fillRect(theWidth-1, 1, 3, theHeight+1);
			} else {
				the2DGraphics.fillRect(theWidth-1, 0, 3, theHeight+1);
			}
		} else {
			// All Tabs Background
			the2DGraphics.setColor(PrintWinXPButtonUI.BACKGROUND_COLOR);
			// The shape is shifted one pixel and is wider than the tab, so its far rounded side
			// lies past x theWidth, where the white strip and the one-pixel border line below hide
			// it.
			the2DGraphics.fillRoundRect(1,0,theWidth+2,theHeight,ARC,ARC);
					
			// All Tabs Border
			the2DGraphics.setColor(BORDER_COLOR);
			the2DGraphics.drawRoundRect(1,0,theWidth+2,theHeight,ARC,ARC);
					
			// Draw White for Space Between Tabs and Other Components
			the2DGraphics.setColor(Color.WHITE);
			the2DGraphics.fillRect(theWidth,0,4,theHeight+1);
			the2DGraphics.setColor(BORDER_COLOR);
			the2DGraphics.fillRect(theWidth,0,1,theHeight+1);
		}		
	}

	private void paintTabBorderTopBottom(
		Graphics2D the2DGraphics,
		int theTabPlacement,
		int theTabIndex,
		int theX, int theY,
		int theWidth, int theHeight,
		boolean isSelected
	) {
		if (theTabPlacement == SwingConstants.BOTTOM) {
			// Together these map (x, y) to (x, theHeight - y), an up-down mirror, so the gold
			// lines drawn at the top land on a bottom tab's lower edge.
			the2DGraphics.translate(0, theHeight);
		    the2DGraphics.scale(-1, 1);
		    the2DGraphics.rotate(Math.toRadians(180));
		}
		
		// ---------------------------------------------------------------------
		// From The Root Absolute Coordinates
		// ---------------------------------------------------------------------
		if (isSelected) {
			// Background Tab
			the2DGraphics.setColor(Color.WHITE);
			// Four pixels taller than the tab, so the lower rounded corners fall below it, where
			// the white band from y theHeight-1 hides them and merges the tab with the content.
			the2DGraphics.fillRoundRect(0,0,theWidth,theHeight+4,ARC,ARC);
	
			// Tab Border		
			the2DGraphics.setColor(BORDER_COLOR);
			the2DGraphics.drawRoundRect(0,0,theWidth,theHeight+4,ARC,ARC);
			
			// Tab Orange Border Line
			the2DGraphics.setColor(DARK_GOLD_COLOR);
			the2DGraphics.drawLine(2,0,theWidth-4,0);
			the2DGraphics.setColor(GOLD_COLOR);
			the2DGraphics.drawLine(1,1,theWidth-2,1);
			the2DGraphics.drawLine(0,2,theWidth,2);
	
			// Extend Border to Content View
			the2DGraphics.setColor(Color.WHITE);
			// Index 0 starts its band at x 1 instead of -1, so the first tab paints nothing left
			// of its own origin.
			if (theTabIndex == 0) {
				the2DGraphics.fillRect(1, theHeight-1, theWidth+3, 6);				
			} else {
				the2DGraphics.fillRect(-1, theHeight-1, theWidth+4, 6);
			}
		} else {
			// All Tabs Background
			the2DGraphics.setColor(PrintWinXPButtonUI.BACKGROUND_COLOR);
			// With theHeight 20 this shape spans rows 0 to 26; the white rows 21 to 26 hide its
			// lower corners and the border line on row 20 gives the tab a straight bottom edge.
			the2DGraphics.fillRoundRect(1,0,theWidth-1,theHeight+6,ARC,ARC);
					
			// All Tabs Border
			the2DGraphics.setColor(BORDER_COLOR);
			the2DGraphics.drawRoundRect(1,0,theWidth-1,theHeight+6,ARC,ARC);
					
			// Draw White for Space Between Tabs and Other Components
			the2DGraphics.setColor(Color.WHITE);
			if (theTabIndex == 0) {
				the2DGraphics.fillRect(0,theHeight+1,theWidth+3,6);
			} else {
				the2DGraphics.fillRect(-1,theHeight+1,theWidth+4,6);
			}
			the2DGraphics.setColor(BORDER_COLOR);
			the2DGraphics.fillRect(0,theHeight,theWidth,1);
		}
	}
}
