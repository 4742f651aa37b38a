/*
 * Shows a grid of colour swatches, one cell per Color, and lets the user pick one of them,
 * reporting picks and clears to an optional ColorSelectionObserver. Each cell keeps its colour and
 * draws it as an outlined square inset inside its border, and border and opacity change with the
 * selected and hovered states. One mouse listener instance is created before any cell and attached
 * to every cell. Code can also select with selectColor, which matches by Color.equals, and the
 * observer is called only when the caller passes isObserverInformed. The cells sit in a GridLayout
 * with a fixed column count, which addColor may widen.
 */
package priritec.gui.component.select;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class ColorSelectionGridPanel extends AbstractSelectionGridPanel {

// INNER CLASS ===============================================================
	
	private class ColorSelectionCell extends AbstractSelectionGridPanel.SelectionCell {

		// Attributes ==============================================================
		
		private final Color CELL_VALUE;

		/**
		 * Read by setFlyover to choose which border and opacity to restore when the pointer
		 * leaves.
		 */
		private boolean cellSelected = false;

		// Constructor =============================================================
		
		private ColorSelectionCell(Color theCellValue, boolean isToolTipDisplayed) {
			super();
			// Assigned before initializeContents because the tooltip text is built from
			// CELL_VALUE.
			CELL_VALUE = theCellValue;
			initializeContents(isToolTipDisplayed);
		}
	
		// Interface ===============================================================

		@Override
		public boolean isSelected() {
			return cellSelected;
		}

		@Override
		public void paint(Graphics theGraphics) {

			final int SPACE = 3;
			// The extra 1 allows for drawRect covering width+1 by height+1 pixels, so the outline
			// stops SPACE pixels short of the right and bottom insets, just as it starts SPACE
			// pixels in from the left and top.
			final int TWO_SPACE_PLUS_ONE = (2 * SPACE) + 1;
			Insets theInsets = getInsets();
			Dimension theSize = getSize();
			int theXPos = theInsets.left + SPACE;
			int theYPos = theInsets.top + SPACE;
			// Example: an 18x18 cell with 1-pixel insets gives x = y = 4 and width = height = 18 -
			// (2 + 7) = 9, so the outline spans pixels 4 to 13 and leaves 3 pixels before the
			// inset edge at 17.
			int theWidth = theSize.width - (theInsets.left + theInsets.right + TWO_SPACE_PLUS_ONE);
			int theHeight = theSize.height - (theInsets.top + theInsets.bottom + TWO_SPACE_PLUS_ONE);

			// This statement allows us to paint the selected cell in accordance
			// to the plaf.
			super.paint(theGraphics);
		
			// Drawn after super.paint so the swatch lies on top of the background, which shows
			// only while the cell is opaque.
			theGraphics.setColor(CELL_VALUE);
			theGraphics.fillRect(theXPos, theYPos, theWidth, theHeight);
			theGraphics.setColor(Color.BLACK);
			theGraphics.drawRect(theXPos, theYPos, theWidth, theHeight);
			
		}

		@Override
		public void setFlyover(boolean isFlyover) {
			// While hovered, a selected cell turns non-opaque so only the flyover border marks it;
			// leaving restores both opacity and the selected border, while unselected cells just
			// swap borders.
			if (isSelected()) {
				setOpaque(!isFlyover);
				setBorder(isFlyover ? CELL_FLYOVER_BORDER : SELECTED_CELL_BORDER);
			} else {
				setBorder(isFlyover ? CELL_FLYOVER_BORDER : CELL_BORDER);
			}
		}

		@Override
		public void setSelected(boolean isSelected) {
			// Opacity follows selection, so only the selected cell paints its background (white
			// unless setSelectionBackground changed it) around the swatch.
			cellSelected = isSelected;
			setBorder(isSelected ? SELECTED_CELL_BORDER : CELL_BORDER);
			setOpaque(isSelected);
		}

		@Override
		public String toString() {
			return getClass().getName() + " [" + CELL_VALUE + "]";
		}

		// Accessor ================================================================

		private Color getCellValue() {
			return CELL_VALUE;
		}

		// Instance Initializer ====================================================

		private void initializeContents(boolean isToolTipDisplayed) {
			// Starts in the unselected look, matching setSelected(false): plain border, not
			// opaque.
			setBorder(CELL_BORDER);
			setPreferredSize(CELL_SIZE);
			setBackground(DEFAULT_SELECTION_BACKGROUND);
			setOpaque(false);
			if (isToolTipDisplayed) {
				setToolTipText(CELL_VALUE.toString());
			}
	
			// The shared panel listener; setEnabled later removes and re-adds this same instance.
			addMouseListener(SELECTION_MOUSE_LISTENER);
		}
	}

// INNER CLASS ===============================================================
	
	public interface ColorSelectionObserver {
		public void selectedColor(Color theSelectedColor);

		public void unselectedAllColors();
	}

	// Constants ===============================================================

	private static final Color DEFAULT_SELECTION_BACKGROUND = Color.WHITE;
	/**
	 * Six columns, matching the six shades per row in createDefaultColorList.
	 */
	private static final int DEFAULT_COL_COUNT = 6;
	/**
	 * Shared by all three borders, so the empty border takes the same space as the line borders.
	 */
	private static final int BORDER_THICKNESS = 1;

	// Attributes ==============================================================
	
	private final AbstractSelectionGridPanel.CellSelectionMouseListener SELECTION_MOUSE_LISTENER;

	/**
	 * Optional; each notification checks for null first.
	 */
	private ColorSelectionObserver selectionObserver = null;

	// Constructors ============================================================
	
	public ColorSelectionGridPanel() {
		// Passes isObserverInformed false, though with no selected colour nothing would be
		// reported anyway.
		this(null, createDefaultColorList(), DEFAULT_COL_COUNT, null, false, false);
	}
	
	public ColorSelectionGridPanel(Color[] theColorList, int theColCount) {
		this(null, theColorList, theColCount, null, false, false);
	}

	public ColorSelectionGridPanel(ColorSelectionObserver theSelectionObserver) {
		this(theSelectionObserver, createDefaultColorList(), DEFAULT_COL_COUNT, null, false, false);
	}

	public ColorSelectionGridPanel(ColorSelectionObserver theSelectionObserver, Color[] theColorList, int theColCount, Color theSelectedColor, boolean isToolTipDisplayed) {
		// Unlike the shorter constructors, reports the initial selection to the observer.
		this(theSelectionObserver, theColorList, theColCount, theSelectedColor, isToolTipDisplayed, true);
	}

	public ColorSelectionGridPanel(ColorSelectionObserver theSelectionObserver, Color[] theColorList, int theColCount, Color theSelectedColor, boolean isToolTipDisplayed, boolean isObserverInformed) {

		super(theColCount, new Dimension(18, 18), 0, true);

		// Must exist before initializeContents, since every cell constructor registers it.
		SELECTION_MOUSE_LISTENER = new CellSelectionMouseListener();

		// Set before the initial selection so that selectColor can notify it.
		setSelectionObserver(theSelectionObserver);
		initializeContents(theColorList, theColCount, isToolTipDisplayed);
		
		if (theSelectedColor != null) {
			// A colour not in the list leaves the grid unselected and raises no error.
			selectColor(theSelectedColor, isObserverInformed);
		}

	}
	
	// Interface ===============================================================
	
	public void addColor(Color theColor, boolean isToolTipDisplayed) {
		addColor(theColor, isToolTipDisplayed, false);
	}

	public void addColor(Color theColor, boolean isToolTipDisplayed, boolean isToAddFirst) {
		
		GridLayout theLayout = (GridLayout) getLayout();
		int theColCount = theLayout.getColumns();
		int theCellCount = getComponentCount();
		
		// Widens the grid only when the cell count equals the column count: 6 cells in 6 columns
		// become 7 columns, while 42 cells in 6 columns just start a new row.
		if (theCellCount == theColCount) {
			theLayout.setColumns(theColCount + 1);
		}
		
		if (isToAddFirst) {
			// Index 0 puts the new swatch first and shifts the others one place along.
			add(new ColorSelectionCell(theColor, isToolTipDisplayed), 0);
		} else {
			add(new ColorSelectionCell(theColor, isToolTipDisplayed));
		}
		
	}
	
	public Color getSelectedColor() {
		ColorSelectionCell theCell = null;
		Color theSelectedColor = null;
		// A negative index means no selection, so null is returned.
		int theSelectedCellIndex = getSelectedCellIndex();
	
		if (theSelectedCellIndex >= 0) {
			// Relies on every child component being a ColorSelectionCell.
			theCell = (ColorSelectionCell) getComponent(theSelectedCellIndex);
			theSelectedColor = theCell.getCellValue();
		}
		
		return theSelectedColor;
	}

	public ColorSelectionObserver getSelectionObserver() {
		return selectionObserver;
	}

	public boolean selectColor(Color theColor, boolean isObserverInformed) {
		
		ColorSelectionCell theCell = null;
		Component[] theComponentList = null;
		boolean isSelected = false;
		
		if (theColor != null) {
			theComponentList = getComponents();
			// Linear scan by Color.equals; with duplicate colours only the first match is
			// selected, and with no match the current selection stays and false is returned.
			for (int ii = 0; ii < theComponentList.length; ii++) {
				theCell = (ColorSelectionCell) theComponentList[ii];
				if (theColor.equals(theCell.getCellValue())) {
					selectCell(theCell, isObserverInformed);
					isSelected = true;
					break;
				}
			}
		} else {
			// A null colour clears the selection and still returns false.
			unselectAllCells(isObserverInformed);
		}
		
		return isSelected;
			
	}

	@Override
	public void setEnabled(boolean isEnabled) {

		Component[] theComponentList = null;

		// Un-listen to the cells if the panel is about to become disabled.
		// Listen to them if the panel is about to be enabled.

		if (isEnabled != isEnabled()) {
			super.setEnabled(isEnabled);
			theComponentList = getComponents();
			if (isEnabled) {
				for (int ii = 0; ii < theComponentList.length; ii++) {
					// Disabling detaches the shared listener from each cell so clicks no longer
					// reach it; enabling reattaches it.
					theComponentList[ii].addMouseListener(SELECTION_MOUSE_LISTENER);
				}
			} else {
				for (int ii = 0; ii < theComponentList.length; ii++) {
					theComponentList[ii].removeMouseListener(SELECTION_MOUSE_LISTENER);
				}
			}
		}

	}

	public void setSelectionBackground(Color theColor) {

		Component[] theComponentList = getComponents();

		for (int ii = 0; ii < theComponentList.length; ii++) {
			// Shows only on the selected cell, the only opaque one.
			theComponentList[ii].setBackground(theColor);
		}

	}

	public void setSelectionObserver(ColorSelectionObserver theSelectionObserver) {
		selectionObserver = theSelectionObserver;
	}

	@Override
	public void unselectAllCells(boolean isObserverInformed) {

		Component[] theComponentList = getComponents();
		ColorSelectionObserver theSelectionObserver = null;

		for (int ii = 0; ii < theComponentList.length; ii++) {
			((ColorSelectionCell) theComponentList[ii]).setSelected(false);
		}

		// One repaint of the whole panel after all cells are cleared.
		repaint();

		if (isObserverInformed) {
			theSelectionObserver = getSelectionObserver();
			if (theSelectionObserver != null) {
				// Called even if nothing was selected beforehand.
				theSelectionObserver.unselectedAllColors();
			}
		}

	}

	@Override
	protected Border createCellBorder(Color theCellForeground) {
		// An invisible border as thick as the line borders, so switching to the flyover or
		// selected border does not move the swatch.
		return BorderFactory.createEmptyBorder(BORDER_THICKNESS, BORDER_THICKNESS, BORDER_THICKNESS, BORDER_THICKNESS);
	}

	@Override
	protected Border createFlyoverCellBorder() {
		return BorderFactory.createLineBorder(Color.BLACK, BORDER_THICKNESS);
	}

	@Override
	protected Border createSelectedCellBorder(Color theSelectedCellForeground) {
		return BorderFactory.createLineBorder(Color.BLACK, BORDER_THICKNESS);
	}

	@Override
	protected void selectCell(AbstractSelectionGridPanel.SelectionCell theCell, boolean isObserverInformed) {
		// Calls resetAllSelections before marking the new cell; the observer hears only the new
		// colour.
		resetAllSelections();
		theCell.setSelected(true);
		repaint();
		if (isObserverInformed) {
			informSelectionObserver(((ColorSelectionCell) theCell).getCellValue());
		}
	}

	// INSTANCE CREATION =======================================================

	private static Color[] createDefaultColorList() {
		// Seven rows of six: greys, then one row per hue family from dark to pale, laid out for
		// the six-column default.
		return new Color[] {
			// Initialization of a default color set
			Color.BLACK, Color.DARK_GRAY, Color.GRAY, Color.LIGHT_GRAY, new Color(225, 225, 225), Color.WHITE,
			new Color(150, 0, 0), new Color(200, 0, 0), Color.RED, new Color(255, 175, 175), new Color(255, 205, 205), new Color(255, 225, 225),
			new Color(180, 115, 0), new Color(255, 150, 0), Color.ORANGE, Color.YELLOW, new Color(255, 255, 150), new Color(255, 255, 225),
			new Color(0, 150, 0), new Color(0, 200, 0), Color.GREEN, new Color(175, 255, 175), new Color(205, 255, 205), new Color(225, 255, 225),
			new Color(0, 100, 100), new Color(0, 175, 175), Color.CYAN, new Color(150, 255, 255), new Color(205, 255, 255), new Color(225, 255, 255),
			new Color(0, 0, 150), new Color(0, 0, 200), Color.BLUE, new Color(175, 175, 255), new Color(205, 205, 255), new Color(225, 225, 255),
			new Color(100, 0, 100), new Color(175, 0, 175), Color.MAGENTA, new Color(255, 150, 255), new Color(255, 205, 255), new Color(255, 225, 255)
		};
	}

	// Utilities ===============================================================	
	
	private void informSelectionObserver(Color theSelectedColor) {
		ColorSelectionObserver theSelectionObserver = getSelectionObserver();
		if (theSelectionObserver != null) {
			theSelectionObserver.selectedColor(theSelectedColor);
		}
	}

	// INSTANCE INITIALIZATION =================================================

	private void initializeContents(Color[] theColorList, int theColumnCount, boolean isToolTipDisplayed) {
		// Zero rows lets GridLayout add as many rows as the colours need for the fixed column
		// count.
		setLayout(new GridLayout(0, theColumnCount, 0, 0));
		for (int ii = 0; ii < theColorList.length; ii++) {
			add(new ColorSelectionCell(theColorList[ii], isToolTipDisplayed));
		}
	}

}
