package jpdf.gui.controller;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.print.PrintService;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import jpdf.manage.ResourceAdministrator;
import jpdf.printer.swing.DoNotPrintConfigure;
import jpdf.utility.PrintUtility;

import priritec.gui.ability.InputFocusable;
import priritec.gui.layout.RowLayout;
import priritec.gui.plaf.PlafPainter;
import priritec.gui.utility.UIUtility;
import priritec.system.utility.ImageUtility;

/**
 * This class implements the abstract base class of gui components with selectable 
 * printer icons.
 */
public abstract class AbstractPrinterIconSelectionPanel extends AbstractPrintServiceSelectorPanel
	implements FocusListener, InputFocusable {
	
	/** The gap width of the icons. */
	private static final int GAP_WIDTH = 3;
	
	/**
	 * This class represents an internal container class for easy alignment 
	 * of the containing scroll pane.
	 */
	private static class ContainingPanel extends JPanel {
		
		/**
		 * Default constructor.
		 */
		private ContainingPanel(AbstractPrinterIconSelectionPanel thePrinterSelectionPanel) {
			super(new RowLayout(2, 1, 0));
			setOpaque(true);
			setBackground(thePrinterSelectionPanel.getBackground());
			// Clicks on the free area around the icon grid also request focus for the selection
			// panel.
			addMouseListener(thePrinterSelectionPanel.MOUSE_PRESS_LISTENER);
			add(thePrinterSelectionPanel);
		}
	}
	
	/**
	 * This component listener scrolls to the current icon after a re-layout.
	 */
	private class ComponentSizedListener extends ComponentAdapter {
		/**
		 * Scroll to the selected icon once and unregister this listener afterwards.
		 * @param theEvent The original component event.
		 */
		public void componentResized(final ComponentEvent theEvent) {
			int theSelectedIconIndex = getSelectedIconIndex();
		
			// No scroll happens when nothing is selected, since getSelectedIconIndex then returns
			// -1.
			if (theSelectedIconIndex >= 0) {
				scrollVericallyToIcon(true, theSelectedIconIndex);
			}
			// The listener removes itself so that the scroll to the selected icon happens only
			// after the first resize, not on later user resizes.
			removeComponentListener(this);
		}
	}
	
	/**
	 * This keyboard input listener allows to navigate over the currently selectable
	 * printer icons.
	 */
	private class IconNavigationKeyListener extends KeyAdapter {
		
		/**
		 * Process the arrow keys for navigating over the available icons.
		 * @param theEvent The original key event.
		 */
		public void keyPressed(final KeyEvent theEvent) {
			int theKeyCode = theEvent.getKeyCode();
			
			if (theKeyCode == KeyEvent.VK_LEFT) {
				selectIcon(-1);
				theEvent.consume();
			}
			else if (theKeyCode == KeyEvent.VK_RIGHT) {
				selectIcon(+1);
				theEvent.consume();
			}
			else if (theKeyCode == KeyEvent.VK_DOWN) {
				// Moving down or up skips one full row, using the current column count as the
				// index offset.
				selectIcon(getColumnCount());
				theEvent.consume();
			}
			else if (theKeyCode == KeyEvent.VK_UP) {
				selectIcon(-getColumnCount());
				theEvent.consume();
			}
		}
	}
	
	/**
	 * This mouse listener is responsible to set the focus after a mouse click 
	 * onto the currently selected printer.
	 */
	private class MousePressListener extends MouseAdapter {
		/**
		 * Called after the mouse was pressed.
		 * @param theEvent The original mouse event.
		 */
		public void mousePressed(MouseEvent theEvent) {
			requestFocus();
		}
	}
	
	/**
	 * This class represents a single selection event listener that
	 * transports the user's selection into the controller instance.
	 */
	private class IconSelectionListener extends MouseAdapter {
	
		/**
		 * Called when the mouse cursor is inside the bounds of the attached
		 * individual select button and changes the border.
		 * @param theEvent The original mouse select event.
		 */
		public void mouseEntered(final MouseEvent theEvent) {
			AbstractPrinterIconLabel thePrinterLabel = 
				((AbstractPrinterIconLabel)theEvent.getSource());
			thePrinterLabel.setBorder(thePrinterLabel.ROLLOVER_BORDER);
		}
		
		/**
		 * Called when the mouse cursor leaves the bounds of the attached
		 * individual select button and changes the border.
		 * @param theEvent The original mouse select event.
		 */
		public void mouseExited(final MouseEvent theEvent) {
			AbstractPrinterIconLabel thePrinterLabel = 
				((AbstractPrinterIconLabel)theEvent.getSource());
			thePrinterLabel.setBorder(thePrinterLabel.DEFAULT_BORDER);
		}
		
		/**
		 * Called whenever an a mouse select event occurs.
		 * @param theEvent The original mouse select event.
		 */
		public void mousePressed(final MouseEvent theEvent) {
			AbstractPrinterIconLabel thePrinterLabel = 
				((AbstractPrinterIconLabel)theEvent.getSource());	
			requestFocus();
			// Pressing the already selected label only takes focus and does not inform the
			// observers again.
			if (!thePrinterLabel.isSelected()) {
				setSelectedIcon(thePrinterLabel);
			}
		}
	}

	/**
	 * This class represents a simple icon and text containing abstract printer label
	 * component.
	 */
	protected static abstract class AbstractPrinterIconLabel extends JLabel
		implements DoNotPrintConfigure {
		
		/** Additional information for simplifying selection processing. */
		protected final PrintService PRINT_SERVICE;
		/** The rollover border. */
		protected final Border ROLLOVER_BORDER = 
			BorderFactory.createLineBorder(
				PlafPainter.SELECTION_BACKGROUND_COLOR, 1);
		/** The default border. */
		protected final Border DEFAULT_BORDER = 
			BorderFactory.createEmptyBorder(1, 1, 1, 1);
		/** A flag indicating,arther this instance represents a default printer. */
		protected final boolean DEFAULT;
		
		
		/**
		 * Constructor. Initialize the single printer label using the passed
		 * on data.
		 * @param theContainingPanel The containing panel.
		 * @param thePrintService The print service represented by this label.
		 * @param thePrinterIcon The current printer icon.
		 * @param theLabelText The textual label.
		 */
		protected AbstractPrinterIconLabel(
			AbstractPrinterIconSelectionPanel theContainingPanel,
			PrintService thePrintService, 
			ImageIcon thePrinterIcon, 
			String theLabelText) {
			
			super(theLabelText, thePrinterIcon, SwingConstants.CENTER);
			PRINT_SERVICE = thePrintService;
			// A label is marked as default only when its service equals the panel's default
			// service; a null service here throws.
			DEFAULT = thePrintService.equals(theContainingPanel.DEFAULT_PRINT_SERVICE);
			
			initializeContents(theContainingPanel, thePrintService, thePrinterIcon);
			
			if (DEFAULT) {
				// The default label starts selected, drawn in the unfocused colors because focus
				// is not yet known.
				setSelected(false, true);
			}
		}
		
		/**
		 * Return the currently default state.
		 * @return The currently default state.
		 */
		protected boolean isDefault() {
			return DEFAULT;
		}
		
		/**
		 * Return the currently selected state.
		 * @return The currently selected state.
		 */
		protected boolean isSelected() {
			// Selection is kept as the opaque flag: a selected label paints its background, an
			// unselected one is transparent.
			return isOpaque();
		}
		
		/**
		 * Paint the check circle according to the passed on size and position
		 * location.
		 * @param theGraphics The current graphics context.
		 * @param theCircleSize The size of the check circle.
		 * @param theXPos1 The x location.
		 * @param theYPos1 The y location.
		 */
		protected void paintCheckCircle(
			Graphics theGraphics,  
			int theCircleSize,
			int theXPos1, 
			int theYPos1) {
		
			// The tick inside the circle is built from two double-width lines whose lengths scale
			// with half the circle size.
			int theCircleHalfSize = theCircleSize / 2;
			int theXPos2 = 0;
			int theYPos2 = 0;

			theGraphics.setColor(Color.RED);
			theGraphics.fillOval(theXPos1, theYPos1, theCircleSize, theCircleSize);
			theGraphics.setColor(Color.WHITE);		
			
			theXPos1 += 2;
			theYPos1 += theCircleHalfSize + 1;
			theXPos2 = theXPos1 + theCircleHalfSize - 4;
			theYPos2 = theYPos1 + theCircleHalfSize - 3;	
			theGraphics.drawLine(theXPos1, theYPos1, theXPos2, theYPos2);
			++theXPos1;
			++theXPos2;
			theGraphics.drawLine(theXPos1, theYPos1, theXPos2, theYPos2);
			
			theXPos1 += theCircleHalfSize;
			theYPos1 -= (theCircleHalfSize - 2);
			++theXPos2;
			theGraphics.drawLine(theXPos1, theYPos1, theXPos2, theYPos2);	
			--theXPos1;
			--theXPos2;
			theGraphics.drawLine(theXPos1, theYPos1, theXPos2, theYPos2);	
		}
		
		/**
		 * Set the selection state depending on the focus ownership and the 
		 * selection state.
		 * @param isFocussed The current focus ownership of the implementing component.
		 * @param isSelected The selection state.
		 */
		protected void setSelected(boolean isFocussed, boolean isSelected) {
			setOpaque(isSelected);
			if (isFocussed) {
				// The selection foreground is used only while focused; without focus every label
				// shows black text.
				setForeground(isSelected ? PlafPainter.SELECTION_FOREGROUND_COLOR : Color.BLACK); 
			}
			else {
				setForeground(Color.BLACK);
			}
			repaint();
		}
		
		/**
		 * Initialize all gui elements of this class.
		 * @param theContainingPanel The containing panel.
		 * @param thePrintService The print service represented by this label.
		 * @param thePrinterIcon The current printer icon.
		 */
		private void initializeContents(
			AbstractPrinterIconSelectionPanel theContainingPanel,
			PrintService thePrintService, 
			ImageIcon thePrinterIcon) {
			
			PrinterIsAcceptingJobs theAcceptingJobsAttribute = null;
			
			theAcceptingJobsAttribute = 
				thePrintService.getAttribute(PrinterIsAcceptingJobs.class);
			
			setOpaque(false);
			setBorder(DEFAULT_BORDER);
			// Printers that report not accepting jobs get a localized tooltip and a faded icon; a
			// missing attribute leaves the label unchanged.
			if ((theAcceptingJobsAttribute != null) && 
				(theAcceptingJobsAttribute == PrinterIsAcceptingJobs.NOT_ACCEPTING_JOBS)) {
				setToolTipText(
					ResourceAdministrator.getLocalizedString(
						theAcceptingJobsAttribute.toString()));
				setIcon(ImageUtility.createTransparentImageIcon(thePrinterIcon, 128));
			}
			addMouseListener(theContainingPanel.SELECTION_LISTENER);
		}
	}
	
	/**
	 * This class implements a single printer icon panel that wraps a printer
	 * icon label inside a FlowLayout.
	 */
	protected static class PrinterIconPanel extends JPanel {

		/**
		 * Default constructor. Initialize the gui component using the passed on
		 * icon label.
		 * @param thePrinterIconLabel The printer icon label. 
		 * @param isCenterAligned A flag indicating, it the containing icon should be centered.
		 */
		protected PrinterIconPanel(
			AbstractPrinterIconLabel thePrinterIconLabel, 
			boolean isCenterAligned) {
			
			super(new FlowLayout(isCenterAligned ? FlowLayout.CENTER : FlowLayout.LEFT, 0, 0));
			setOpaque(false);
			add(thePrinterIconLabel);
		}

		/**
		 * Return the containing printer icon label.
		 * @return The containing printer icon label.
		 */
		protected AbstractPrinterIconLabel getIconLabel() {
			return (AbstractPrinterIconLabel)getComponent(0);
		}
		
		/**
		 * Return the attached print service. 
		 * @return The print service of the containing printer label.
		 */
		protected PrintService getPrintService() {
			return ((AbstractPrinterIconLabel)getComponent(0)).PRINT_SERVICE;
		}
		
		/**
		 * Return the current default state.
		 * @return The current default state.
		 */
		protected boolean isDefault() {
			return ((AbstractPrinterIconLabel)getComponent(0)).isDefault();
		}
		
		/**
		 * Return the current selection state.
		 * @return The current selection state.
		 */
		protected boolean isSelected() {
			return ((AbstractPrinterIconLabel)getComponent(0)).isSelected();
		}
		
		/**
		 * Set the icon background to the passed on color.
		 * @param theColor The icon background color.
		 */
		protected void setIconBackground(Color theColor) {
			((AbstractPrinterIconLabel)getComponent(0)).setBackground(theColor);
		}
		
		/**
		 * Set the icon foreground to the passed on color.
		 * @param theColor The icon foreground color.
		 */
		protected void setIconForeground(Color theColor) {
			((AbstractPrinterIconLabel)getComponent(0)).setForeground(theColor);
		}
		
		/**
		 * Set the selection to the passed on state.
		 * @param isFocussed A flag indicating <CODE>true</CODE>, if the container has the focus,
		 * 		otherwise <CODE>false</CODE>.
		 * @param isSelected A flag indiating <CODE>true</CODE>, if the containing label is
		 * 		currently selected, otherwise <CODE>false</CODE>.
		*/
		protected void setSelected(boolean isFocussed, boolean isSelected) {
			((AbstractPrinterIconLabel)getComponent(0)).setSelected(isFocussed, isSelected);
		}
	}

	/** A singleton instance of the selection listener. */
	protected final IconSelectionListener SELECTION_LISTENER = new IconSelectionListener();
	/** The mouse listener for handling the focus. */
	private final MousePressListener MOUSE_PRESS_LISTENER = new MousePressListener();
	/** The empty border acting as a gap between the individual printers. */
	private final Border SPACE_BORDER = 
		BorderFactory.createEmptyBorder(
			GAP_WIDTH, GAP_WIDTH, GAP_WIDTH, GAP_WIDTH);
	/** The default system printer. */
	protected final PrintService DEFAULT_PRINT_SERVICE;
	/** The number of rows to be displayed inside the viewport relative to the number of columns. */
	private final int VIEWPORT_ROW_COUNT;
	

	
	/** 
	 * Create a new controller instance. Initialize all single values of this controller
	 * and setup all containing panels and individual components accordingly.
	 * @param theLocale The current locale defining all localized information.
	 * @param theName A mandantory internal name of the implementing controller.
	 * @param theDefaultPrintService A mandantory default print service to be used for
	 * 		initialization of this panel.
	 * @param theColCount The number of columns taken into account for initializing this container.
	 * @param theViewportRowCount The number of rows to be calculated for establishing 
	 * 		the whole viewport columns and initializing the preferred size of the implementing 
	 * 		controller.
	 */
	public AbstractPrinterIconSelectionPanel(
			Locale theLocale,
			String theName, 
			PrintService theDefaultPrintService,
			int theColCount,
			int theViewportRowCount) {
		
		super(theLocale, theName);
		
		DEFAULT_PRINT_SERVICE = theDefaultPrintService;
		VIEWPORT_ROW_COUNT = theViewportRowCount;
		
		initializeContents(theColCount);
	}
	
	/**
	 * Return a new scroll pane containing the this controller as the
	 * displayed view.
	 * @return The created scroll pane.
	 */
	public JScrollPane createContainingScrollPane() {
		JScrollPane theScrollPane = null;
		JScrollBar theScrollBar = null;
		
		theScrollPane = new JScrollPane(new ContainingPanel(this));
		theScrollPane.setFocusable(false);
		
		theScrollBar = theScrollPane.getVerticalScrollBar();
		theScrollBar.setFocusable(false);
		// Scrolling one unit moves by the gap width, the same spacing used between icons.
		theScrollBar.setUnitIncrement(GAP_WIDTH);
		
		theScrollBar = theScrollPane.getHorizontalScrollBar();
		theScrollBar.setFocusable(false);
		theScrollBar.setUnitIncrement(GAP_WIDTH);
		
		return theScrollPane;
	}

	/**
	 * Called when focus is gained.
	 * @param theEvent The original focus event.
	 */
	public void focusGained(final FocusEvent theEvent) {
		setIconColors(true);
	}

	/**
	 * Called when focus is lost.
	 * @param theEvent The original focus event.
	 */
	public void focusLost(final FocusEvent theEvent) {
		setIconColors(false);
	}
	
	/**
	 * Initialize the list of printer selection icons by handing in the list of 
	 * valid print services and optionally handing in a default print service to
	 * take into account.
	 * @param thePrintServiceList A list of available valid print services.
	 */
	public void initializeSelectionList(PrintService[] thePrintServiceList) {
		JScrollPane theContainingScrollPane = null;
		Dimension theSize = null;
		Insets theInsets = null;
		int theDefaultIconIndex = 0;
		
		// Sorting happens before icons are loaded, so the icon order and the index returned by
		// loadPrinterIcons follow the sorted list.
		PrintUtility.sortPrintServiceList(thePrintServiceList);
		removeAll();
		
		theDefaultIconIndex = loadPrinterIcons(thePrintServiceList, DEFAULT_PRINT_SERVICE);
		// A negative index means the default printer is not among the listed services, so no
		// selection is made and observers are not informed.
		if (theDefaultIconIndex >= 0) {
			super.setSelectedPrintService(DEFAULT_PRINT_SERVICE);
		}
		
		theContainingScrollPane = UIUtility.getAncestorScrollPane(this);
		if (theContainingScrollPane != null) {
			theInsets = theContainingScrollPane.getInsets(); 
			theSize = theContainingScrollPane.getPreferredSize();
			// Preferred height is enough for VIEWPORT_ROW_COUNT rows plus the panel's own border
			// gaps and the scroll pane insets; e.g. 2 rows of 60 pixels, gap 3 and insets 1+1 give
			// 120 + 6 + 2 = 128.
			theSize.height = 
				(VIEWPORT_ROW_COUNT * getRowHeight()) + (2 * GAP_WIDTH) +
				(theInsets.top + theInsets.bottom);
			theContainingScrollPane.setPreferredSize(theSize);
		}
	}

	/**
	 * Set the column count of the implementing layout.
	 */
	public void setColCountToFit() {
		// Requires at least one icon and a parent; the first icon's current width is taken as the
		// width of every cell.
		Component theFirstIconPanel = getComponent(0);
		GridLayout theLayout = ((GridLayout)getLayout());
		int theCellWidth = theFirstIconPanel.getSize().width + GAP_WIDTH;
		int theContainerWidth = 0;
		int theFitCols = 0;
	
		theContainerWidth = getParent().getWidth();
		// Integer division gives the number of whole cells that fit; the floor of one keeps
		// GridLayout valid when the parent is narrower than a single cell.
		theFitCols = theContainerWidth / theCellWidth;
		if (theFitCols < 1) {
			theFitCols = 1;
		}
		theLayout.setColumns(theFitCols);
	}
	
	/**
	 * Set the enable state of the implementing GUI component.
	 * @param isEnabled The enable state of the GUI component. 
	 */
	public void setEnabled(boolean isEnabled) {
		Component[] theComponentList = getComponents();
		Container theParent = null;
		
		// The listeners are only added or removed on a real state change, so repeated calls with
		// the same value cannot register duplicates.
		if (isEnabled != isEnabled()) {
			super.setEnabled(isEnabled);
			theParent = getParent();
			
			if (isEnabled) {
				setOpaque(true);
				addMouseListener(MOUSE_PRESS_LISTENER);
				// The wrapping ContainingPanel is switched along with this panel so clicks in the
				// surrounding space focus or ignore the panel consistently.
				if (theParent instanceof ContainingPanel) {
					theParent.addMouseListener(MOUSE_PRESS_LISTENER);
					((JPanel)theParent).setOpaque(true);
				}
				for (int ii = 0; ii < theComponentList.length; ii++) {
					if (theComponentList[ii] instanceof PrinterIconPanel) {
						((PrinterIconPanel)theComponentList[ii]).getIconLabel().
							addMouseListener(SELECTION_LISTENER);
					}
				}
			}
			else {
				setOpaque(false);
				removeMouseListener(MOUSE_PRESS_LISTENER);
				if (theParent instanceof ContainingPanel) {
					theParent.removeMouseListener(MOUSE_PRESS_LISTENER);
					((JPanel)theParent).setOpaque(false);
				}
				for (int ii = 0; ii < theComponentList.length; ii++) {
					if (theComponentList[ii] instanceof PrinterIconPanel) {
						((PrinterIconPanel)theComponentList[ii]).getIconLabel().
							removeMouseListener(SELECTION_LISTENER);
					}
				}
			}
		}
	}
	
	/**
	 * Set the selection of the implementing printer selector.
	 * @param thePrintService The print service to be selected.
	 */
	public PrintService setSelectedPrintService(PrintService thePrintService) {
		// Unlike the parent method, a null argument is not replaced by the default service here.
		setSelectedIcon(thePrintService);
		return thePrintService;
	}

	
	//######################################
	//# Helper methods
	//######################################

	/**
	 * Return the currently used column count.
	 * @return The currently used column count.
	 */
	protected int getColumnCount() {
		return ((GridLayout)getLayout()).getColumns();
	}

	/**
	 * Return the currently used row count (depending on the currently set column count).
	 * @return The currently used row count.
	 */
	protected int getRowCount() {
		// Ceiling of component count over columns without a zero row, e.g. 7 icons in 3 columns
		// give (6/3)+1 = 3 rows. With no components this yields (-1/3)+1 = 1, because the float
		// cast truncates toward zero.
		return (int)((float)(getComponentCount() - 1) / getColumnCount()) + 1;
	}

	/**
	 * Return the height of a single row derived from the preferred height.
	 * @return The height of a single row.
	 */
	protected int getRowHeight() {
		int theRowCount = getRowCount();
		// The preferred height includes the top and bottom SPACE_BORDER gaps, which are removed
		// before dividing by the row count.
		int theAvailableHeight = getPreferredSize().height - 2 * GAP_WIDTH;
		if (theRowCount == 0) {
			return 0;
		}
		return theAvailableHeight / theRowCount;
	}

	/**
	 * Initialize the gui part of this control using the passed on print service list
	 * from the current system and returns the index of the currently default print
	 * service within the passed on list. If the printer could not be found within the list 
	 * of valid print services, <code>-1</code> is returned.
	 * @param thePrintServiceList The list of valid print services.
	 * @param theDefaultPrintService The print service marked as the default printer.
	 * @return The index of the default printer. If the printer cannot be found, 
	 * 		<code>-1</code> is returned.
	 */
	protected abstract int loadPrinterIcons(
		PrintService[] thePrintServiceList,
		PrintService theDefaultPrintService);
	
	/**
	 * Return the index of the currently selected printer icon.
	 * @return The index of the currently selected printer icon.
	 */
	private int getSelectedIconIndex() {
		PrinterIconPanel theIconPanel = null;
		Component[] theComponentList = getComponents();
		int theSelectedIconIndex = -1;
		
		for (int ii = 0; ii < theComponentList.length; ii++) {
			if (theComponentList[ii] instanceof PrinterIconPanel) {
				theIconPanel = (PrinterIconPanel)theComponentList[ii];
				if (theIconPanel.isSelected()) {
					theSelectedIconIndex = ii;
					break;
				}
			}
		}
		
		return theSelectedIconIndex;
	}
	
	/**
	 * Initialize all gui elements of this panel.
	 * @param theColCount The number of columns to be initialized.
	 */
	private void initializeContents(int theColCount) {
		// Zero rows lets GridLayout add as many rows as the icons need for the given column count.
		setLayout(new GridLayout(0, theColCount, GAP_WIDTH, GAP_WIDTH));
		setBackground(Color.WHITE);
		setOpaque(true);
		setBorder(SPACE_BORDER);
		
		setFocusable(true);
		setRequestFocusEnabled(true);
		addFocusListener(this);
		addKeyListener(new IconNavigationKeyListener());
		addMouseListener(MOUSE_PRESS_LISTENER);
		addComponentListener(new ComponentSizedListener());
	}

	/**
	 * Scroll the enclosing viewport if necessary to make the passed on icon completely visible.
	 * @param isInitialScroll <CODE>true</CODE>, if the icon row is to be aligned at the top.
	 * @param theIconIndex The index of the icon to be aligned.
	 */
	private void scrollVericallyToIcon(boolean isInitialScroll, int theIconIndex) {		
		JScrollPane theContainingScrollPane = UIUtility.getAncestorScrollPane(this);
		JViewport theContainingViewport = null;
		int theColCount = 0;
		int theIconRowIndex = 0;
		int theRowHeight = 0;
		int theViewYPos = 0;
		int theViewHeight = 0;
		int theIconYPos = 0;
		
		if ((theContainingScrollPane != null) && 
			(theContainingScrollPane.getVerticalScrollBar().isVisible())) {
			
			theColCount = getColumnCount();
			// Grid cells fill row by row, so the row is the index divided by the column count,
			// e.g. index 7 with 3 columns lies in row 2.
			theIconRowIndex = theIconIndex / theColCount;
			theRowHeight = getRowHeight();
			theIconYPos = theRowHeight * theIconRowIndex;
			
			theContainingViewport = theContainingScrollPane.getViewport();
			theViewYPos = theContainingViewport.getViewPosition().y;		
			theViewHeight = theContainingViewport.getHeight();
			
			// An icon above the visible area is aligned to the top; an icon already fully visible
			// leaves the view position unchanged.
			if (theIconYPos < theViewYPos) {
				theViewYPos = theIconYPos;
			}
			else if (theIconYPos + theRowHeight > theViewYPos + theViewHeight) {
				// On the first scroll, or when the view shows fewer than two rows, the icon row is
				// aligned at the top; otherwise it is aligned at the bottom edge of the view.
				if (isInitialScroll || (theViewHeight < (2 * theRowHeight))) {
					theViewYPos = theIconYPos;
				}
				else {
					theViewYPos = 
						(theIconYPos - theViewHeight + theRowHeight) + (2 * GAP_WIDTH);
				}
			}
			// Only the vertical position is kept; the horizontal position is always reset to zero.
			theContainingViewport.setViewPosition(new Point(0, theViewYPos));
		}
	}
	
	/**
	 * Select the index of the icon that is the returned index of the selected icon 
	 * displaced by the passed on index offset (positive to the right, negative to the left)
	 * @param theIndexOffset The passed on offset to be applied to the selected index.
	 */
	private void selectIcon(int theIndexOffset) {
		PrinterIconPanel theIconPanel = null;
		Component[] theComponentList = getComponents();
		int theOldSelectedIconIndex = getSelectedIconIndex();
		int theNewSelectedIconIndex = 0;

		theNewSelectedIconIndex = theOldSelectedIconIndex + theIndexOffset;
		// Offsets that leave the list, such as moving up from the first row or right from the last
		// icon, are ignored instead of wrapping.
		if ((theNewSelectedIconIndex >= 0) &&
			(theNewSelectedIconIndex < theComponentList.length)) {
			// This cast assumes every child of this panel is a PrinterIconPanel.
			theIconPanel = (PrinterIconPanel)theComponentList[theNewSelectedIconIndex];
			setSelectedIcon(theIconPanel.getIconLabel());
			
			// The view scrolls only when there was no earlier selection or the new icon lies on
			// another row, so horizontal moves within a row keep the view still.
			if ((theOldSelectedIconIndex < 0) ||
				(theComponentList[theNewSelectedIconIndex].getY() != 
				theComponentList[theOldSelectedIconIndex].getY())) {
				scrollVericallyToIcon(false, theNewSelectedIconIndex);
			}
		}
	}

	/**
	 * Set the currently set icon colors in dependency of the passed on 
	 * focus state parameter.
	 * @param isFocussed <CODE>true</CODE>, if the controller is currently focussed,
	 * 		otherwise <CODE>false</CODE>.
	 */
	private void setIconColors(boolean isFocussed) {
		PrinterIconPanel theIconPanel = null;
		Component[] theComponentList = getComponents();
		Color theIconBackground = null;
		Color theSelectedIconForeground = null;
		Color theUnselectedIconForeground = Color.BLACK;
		
		if (isFocussed) {
			theSelectedIconForeground = PlafPainter.SELECTION_FOREGROUND_COLOR;
			theIconBackground = PlafPainter.SELECTION_BACKGROUND_COLOR;
		}
		else {
			theSelectedIconForeground = Color.BLACK;
			theIconBackground = PlafPainter.CONTROL_COLOR;
		}
		
		for (int ii = 0; ii < theComponentList.length; ii++) {
			if (theComponentList[ii] instanceof PrinterIconPanel) {
				theIconPanel = (PrinterIconPanel)theComponentList[ii];
				
				// Only selected icons get the focus-dependent foreground; the background color is
				// applied to every icon.
				if (theIconPanel.isSelected()) {
					theIconPanel.setIconForeground(theSelectedIconForeground);
				}
				else {
					theIconPanel.setIconForeground(theUnselectedIconForeground);
				}
				theIconPanel.setIconBackground(theIconBackground);
			}
		}
	}
	
	/**
	 * Set the currently selected icon to the one belonging to the passed on
	 * print service.
	 * @param thePrintService The print service to be selected.
	 */
	private void setSelectedIcon(PrintService thePrintService) {
		PrinterIconPanel theIconPanel = null;
		Component[] theComponentList = getComponents();
		boolean isFocussed = isFocusOwner();
		
		for (int ii = 0; ii < theComponentList.length; ii++) {
			if (theComponentList[ii] instanceof PrinterIconPanel) {
				theIconPanel = (PrinterIconPanel)theComponentList[ii];
				theIconPanel.setSelected(
					isFocussed,
					theIconPanel.getPrintService().equals(thePrintService));
			}
		}
		// The icon state is updated before the parent stores the service and informs observers, so
		// observers see a consistent display.
		super.setSelectedPrintService(thePrintService);		
	}
	
	/**
	 * Set the selection to the passed on printer label component.
	 * @param thePrinterLabel The printer label to be selected.
	 */
	private void setSelectedIcon(AbstractPrinterIconLabel thePrinterLabel) {
		Component[] theComponentList = getComponents();
		boolean isFocussed = isFocusOwner();
		
		for (int ii = 0; ii < theComponentList.length; ii++) {
			if (theComponentList[ii] instanceof PrinterIconPanel) {
				((PrinterIconPanel)theComponentList[ii]).setSelected(isFocussed, false); 
			}
		}
		// All labels are cleared first so exactly one label remains selected, even if several were
		// marked before.
		thePrinterLabel.setSelected(isFocussed, true);
		super.setSelectedPrintService(thePrinterLabel.PRINT_SERVICE);
	}
}
